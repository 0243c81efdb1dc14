/*
 * Models the reply to a cart price calculation. DataBean holds the cart-wide totals, the per-goods
 * discounts, and union entries given both as a list and as a string-keyed map. The list getters on
 * DataBean return an empty list when a field is absent, so callers can loop without null checks.
 * GoodsDiscount and GoodsDiscountsBean both describe a priced good with its chapters.
 * ChapterInfoBean carries per-chapter prices and can also be built from a raw JSON string by key.
 */
package com.welriza.app.bean.cart.ldl;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import base.BaseResponse2;

public class CalCartPriceResponse extends BaseResponse2 {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private List<GoodsDiscount> goods_discounts;
        private List<UnionMapItem> union_list;
        /**
         * Unlike union_list, this map has no getter, so it is null whenever the payload leaves it
         * out.
         */
        public Map<String, UnionMapItem> union_map;
        public int original_price;
        public int cart_price;
        public int coupon_id;

        public List<GoodsDiscount> getGoods_discounts() {
            // Collections.EMPTY_LIST is a shared immutable raw list, so calling add on the result
            // throws UnsupportedOperationException when the field was null.
            return goods_discounts == null ? Collections.EMPTY_LIST : goods_discounts;
        }

        public void setGoods_discounts(List<GoodsDiscount> goods_discounts) {
            this.goods_discounts = goods_discounts;
        }

        public List<UnionMapItem> getUnion_list() {
            return union_list == null ? Collections.EMPTY_LIST : union_list;
        }

        public void setUnion_list(List<UnionMapItem> union_list) {
            this.union_list = union_list;
        }
    }

    public static class UnionMapItem {
        public String union_id;
        /**
         * Maps a string key to an integer price; it is null when absent, since nothing here
         * substitutes an empty map.
         */
        public Map<String, Integer> goods_price;
        public int original_price;
        public int real_price;
    }

    public static class GoodsDiscount implements Serializable {
        public long goods_id;
        public int product_type;
        private List<ChapterInfoBean> chapter_info;
        public int activity_id; // 活动ID
        public int activity_type; // 活动类型
        public int original_price; // 原价
        public int real_price; // 实付价格
        public int coupon_id;

        /**
         * Returns the field as it stands, so the value is still null when the field was filled
         * without going through setChapter_info.
         */
        public List<ChapterInfoBean> getChapter_info() {
            return chapter_info;
        }

        public void setChapter_info(List<ChapterInfoBean> chapter_info) {
            // Only this setter swaps null for an empty immutable list; the getter adds no guard of
            // its own.
            this.chapter_info = chapter_info == null ? Collections.EMPTY_LIST : chapter_info;
        }
    }

    public static class ChapterInfoBean implements Serializable {
        private int original_price;
        private int real_price;
        private int chapter_id;
        private int subclass_id;
        private int product_type;

        /**
         * Parses str as a JSON object, reads the value under key as a string, and hands that
         * string to Gson as a JSON array of chapters. For example, str
         * {"c":"[{\"chapter_id\":3}]"} with key "c" yields one bean whose chapter_id is 3.
         * Malformed str or a missing key raises JSONException, which is printed and turned into an
         * empty list. A Gson parse error is not caught here, so it propagates to the caller.
         */
        public static List<ChapterInfoBean> arrayChapterInfoBeanFromData(String str, String key) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                // The anonymous TypeToken subclass keeps the generic element type at runtime.
                // Without it, Gson would fill the list with maps instead of ChapterInfoBean
                // objects.
                Type listType = new TypeToken<ArrayList<ChapterInfoBean>>() {
                }.getType();
                return new Gson().fromJson(jsonObject.getString(key), listType);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only after a JSONException; the caller gets a fresh, mutable, empty list.
            return new ArrayList<ChapterInfoBean>();
        }

        public int getOriginal_price() {
            return original_price;
        }

        public void setOriginal_price(int original_price) {
            this.original_price = original_price;
        }

        public int getReal_price() {
            return real_price;
        }

        public void setReal_price(int real_price) {
            this.real_price = real_price;
        }

        public int getChapter_id() {
            return chapter_id;
        }

        public void setChapter_id(int chapter_id) {
            this.chapter_id = chapter_id;
        }

        public int getSubclass_id() {
            return subclass_id;
        }

        public void setSubclass_id(int subclass_id) {
            this.subclass_id = subclass_id;
        }

        public int getProduct_type() {
            return product_type;
        }

        public void setProduct_type(int product_type) {
            this.product_type = product_type;
        }
    }


    /**
     * Carries the same price fields as GoodsDiscount, but goods_id is an int here, there is no
     * coupon_id, the class is not Serializable, and setChapter_info stores null as given.
     */
    public static class GoodsDiscountsBean {

        private int activity_id;
        private int activity_type;
        private int original_price;
        private int product_type;
        private int real_price;
        private int goods_id;
        private List<ChapterInfoBean> chapter_info;

        public int getActivity_id() {
            return activity_id;
        }

        public void setActivity_id(int activity_id) {
            this.activity_id = activity_id;
        }

        public int getActivity_type() {
            return activity_type;
        }

        public void setActivity_type(int activity_type) {
            this.activity_type = activity_type;
        }

        public int getOriginal_price() {
            return original_price;
        }

        public void setOriginal_price(int original_price) {
            this.original_price = original_price;
        }

        public int getProduct_type() {
            return product_type;
        }

        public void setProduct_type(int product_type) {
            this.product_type = product_type;
        }

        public int getReal_price() {
            return real_price;
        }

        public void setReal_price(int real_price) {
            this.real_price = real_price;
        }

        public int getGoods_id() {
            return goods_id;
        }

        public void setGoods_id(int goods_id) {
            this.goods_id = goods_id;
        }

        public List<ChapterInfoBean> getChapter_info() {
            return chapter_info;
        }

        public void setChapter_info(List<ChapterInfoBean> chapter_info) {
            this.chapter_info = chapter_info;
        }


    }
}
