/*
 * Extends the charge response with a data block describing the created order: its number, price,
 * order time and expiry time. The inherited chargeData accessors still work; this class adds only
 * the data field and plain accessors for it.
 */
package com.welriza.app.bean.charge;

public class ProtonChargeResponse extends ChargeResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        private long order_at;
        private String order_no;
        private int price;
        private long time_expire;

        public long getOrder_at() {
            return order_at;
        }

        public void setOrder_at(long order_at) {
            this.order_at = order_at;
        }

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public long getTime_expire() {
            return time_expire;
        }

        public void setTime_expire(long time_expire) {
            this.time_expire = time_expire;
        }
    }
}
