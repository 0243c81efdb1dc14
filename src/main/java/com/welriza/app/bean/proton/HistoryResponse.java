/*
 * Models a history of order records: the response holds one Data object, which holds a list of
 * Item records and a total kept as a string. Each Item gives one order's number, order_no,
 * channel, price, user and version, plus charged and created timestamps. Every field is private
 * and reached only through a getter and setter, and no getter substitutes a default for a missing
 * value.
 */
package com.welriza.app.bean.proton;

import java.util.List;

import base.BaseResponse;

public class HistoryResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Item {
        private String channel;
        /**
         * charged_at and created_at are the only long fields in Item; this class does not fix
         * their unit.
         */
        private long charged_at;
        private long created_at;
        private String number;
        private String order_no;
        /**
         * price is a string, so it must be parsed before any arithmetic.
         */
        private String price;
        private String user_id;
        private String version;

        public String getChannel() {
            return channel;
        }

        public long getCharged_at() {
            return charged_at;
        }

        public long getCreated_at() {
            return created_at;
        }

        public String getNumber() {
            return number;
        }

        public String getOrder_no() {
            return order_no;
        }

        public String getPrice() {
            return price;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getVersion() {
            return version;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setCharged_at(long charged_at) {
            this.charged_at = charged_at;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    public static class Data {

        private List<Item> list;
        /**
         * total is a string, not a number, so it needs parsing before numeric use.
         */
        private String total;

        /**
         * May return null when no list was set; unlike the question responses, no empty-list
         * fallback is applied here.
         */
        public List<Item> getList() {
            return list;
        }

        public String getTotal() {
            return total;
        }

        public void setList(List<Item> list) {
            this.list = list;
        }

        public void setTotal(String total) {
            this.total = total;
        }
    }
}
