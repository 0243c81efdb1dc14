/*
 * Response listing VIP cards: data holds a total and a list of card entries, and each entry has
 * begin and end values, type codes, a price, a title and owning ids. The SerializedName
 * annotations map each camelCase field to its snake_case key. Renaming a Java field therefore
 * leaves binding intact, but changing an annotation string leaves that field unfilled. The getters
 * and setters only store and return values, and the lists and objects are null when absent.
 */
package com.welriza.app.bean.vip_card;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import base.BaseResponse;

public class VipCardBean extends BaseResponse {


    @SerializedName("data")
    private DataBean data;

    /**
     * Returns null when no data object was set, so reading the list through it needs a null check
     * first.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * total is a separate field and is not derived from list, and nothing here keeps it equal
         * to list.size().
         */
        @SerializedName("total")
        private int total;
        @SerializedName("list")
        private List<ListBean> list;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * Unlike CollectsResponse.getCollects, this returns the raw list, which is null when the
         * key was absent.
         */
        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {

            /**
             * begin_at and end_at are held as int values, with no check that the begin value is
             * below the end value.
             */
            @SerializedName("begin_at")
            private int beginAt;
            @SerializedName("course_belong")
            private String courseBelong;
            @SerializedName("end_at")
            private int endAt;
            /**
             * goods_type and vip_type are bare int codes, and no constants or checks here restrict
             * their values.
             */
            @SerializedName("goods_type")
            private int goodsType;
            @SerializedName("id")
            private int id;
            /**
             * price is kept as a plain int with no conversion applied.
             */
            @SerializedName("price")
            private int price;
            @SerializedName("title")
            private String title;
            /**
             * user_id, vip_card_id and id are stored independently, and nothing here links them.
             */
            @SerializedName("user_id")
            private int userId;
            @SerializedName("vip_card_id")
            private int vipCardId;
            @SerializedName("vip_type")
            private int vipType;

            public int getBeginAt() {
                return beginAt;
            }

            public void setBeginAt(int beginAt) {
                this.beginAt = beginAt;
            }

            public String getCourseBelong() {
                return courseBelong;
            }

            public void setCourseBelong(String courseBelong) {
                this.courseBelong = courseBelong;
            }

            public int getEndAt() {
                return endAt;
            }

            public void setEndAt(int endAt) {
                this.endAt = endAt;
            }

            public int getGoodsType() {
                return goodsType;
            }

            public void setGoodsType(int goodsType) {
                this.goodsType = goodsType;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getPrice() {
                return price;
            }

            public void setPrice(int price) {
                this.price = price;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getUserId() {
                return userId;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }

            public int getVipCardId() {
                return vipCardId;
            }

            public void setVipCardId(int vipCardId) {
                this.vipCardId = vipCardId;
            }

            public int getVipType() {
                return vipType;
            }

            public void setVipType(int vipType) {
                this.vipType = vipType;
            }
        }
    }
}
