/*
 * Extends BaseResponse with one bundle offer: its class list, prices, discount rule, time window,
 * id, title, description and material list. List getters substitute an empty immutable list for
 * null, so callers must not modify what they return. getDiscountStr turns the discount type and
 * value into display text and uses PriceFormatter for the money case.
 */
package com.welriza.app.bean.live;

import com.welriza.app.bean.cart.GoodsInfo;
import com.welriza.app.bean.order.Order3;
import com.welriza.app.util.PriceFormatter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class GetUnionResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        private List<GoodsInfo> class_list;
        @Expose
        private int real_price;
        private int discount_type;
        private int discount_val;
        private int total_price;
        private long begin_at;
        private long end_at;
        private String union_id;
        private String title;
        private String desp;
        /**
         * Filled from materials_info or from gift_list; if both keys appear, Gson keeps the one it
         * reads last.
         */
        @SerializedName(value = "materials_info", alternate = {"gift_list"})
        private List<Order3.MaterialInfo> materials_info;

        public long getBegin_at() {
            return begin_at;
        }

        public void setBegin_at(long begin_at) {
            this.begin_at = begin_at;
        }

        public List<GoodsInfo> getClass_list() {
            return class_list == null ? Collections.emptyList() : class_list;
        }

        public void setClass_list(List<GoodsInfo> class_list) {
            this.class_list = class_list;
        }

        public String getDesp() {
            return desp;
        }

        public void setDesp(String desp) {
            this.desp = desp;
        }

        /**
         * Type 1 keeps the value in tenths. A multiple of ten prints as an integer, so 80 gives
         * "8". Any other value goes through %.1f, so 85 gives "8.5", using the default locale's
         * decimal mark. Every other type is a reduction, and the value is formatted by
         * PriceFormatter after the currency symbol.
         */
        public String getDiscountStr() {
            if (discount_type == 1) { //折扣
                if (discount_val % 10 == 0) {
                    return "" + discount_val / 10;
                } else {
                    return String.format("%.1f", discount_val * 1.0f / 10f);
                }
            } else { //减免
                return PriceFormatter.CURRENCY_SYMBOL  + PriceFormatter.format(discount_val);
            }
        }

        public int getDiscount_type() {
            return discount_type;
        }

        public void setDiscount_type(int discount_type) {
            this.discount_type = discount_type;
        }

        public int getDiscount_val() {
            return discount_val;
        }

        public void setDiscount_val(int discount_val) {
            this.discount_val = discount_val;
        }

        public long getEnd_at() {
            return end_at;
        }

        public void setEnd_at(long end_at) {
            this.end_at = end_at;
        }

        public List<Order3.MaterialInfo> getMaterials_info() {
            return materials_info == null ? Collections.emptyList() : materials_info;
        }

        public void setMaterials_info(List<Order3.MaterialInfo> materials_info) {
            this.materials_info = materials_info;
        }

        public int getReal_price() {
            return real_price;
        }

        public void setReal_price(int real_price) {
            this.real_price = real_price;
        }

        public int getTotal_price() {
            return total_price;
        }

        public void setTotal_price(int total_price) {
            this.total_price = total_price;
        }

        public String getUnion_id() {
            return union_id;
        }

        public void setUnion_id(String union_id) {
            this.union_id = union_id;
        }
    }
}
