/*
 * Models cart contents: the nested Data holds goods, materials, teachers and goods unions as
 * public lists, and each list has a getter that swaps null for an immutable empty list.
 * getCanBuyCount builds on the goods getter to count purchasable goods, taking its rule from the
 * first goods entry's type and applying that rule to every entry.
 */
package com.welriza.app.bean.cart;

import com.welriza.app.bean.live.GetUnionResponse;

import java.util.Collections;
import java.util.List;

import base.BaseResponse2;

/**
 * 购物车中的商品
 */
public class CartResponse extends BaseResponse2 {
    public Data data;

    /**
     * The lists are public fields as well as getters, so direct field reads can still see null;
     * only the getters guarantee a non-null list.
     */
    public static class Data {
        public List<GoodsInfo> goods_info;
        public List<MaterialInfo> material_info;
        public List<Teachers_info> teachers_info;

        public void setGoods_info(List<GoodsInfo> goods_info) {
            this.goods_info = goods_info;
        }

        /**
         * goods_union holds GetUnionResponse.Data entries and, like the other lists, reads back as
         * an empty list when unset.
         */
        public List<GetUnionResponse.Data> getGoods_union() {
            return goods_union == null ? Collections.emptyList() : goods_union;
        }

        public void setGoods_union(List<GetUnionResponse.Data> goods_union) {
            this.goods_union = goods_union;
        }

        public List<GetUnionResponse.Data> goods_union;

        public void setMaterial_info(List<MaterialInfo> material_info) {
            this.material_info = material_info;
        }

        public void setTeachers_info(List<Teachers_info> teachers_info) {
            this.teachers_info = teachers_info;
        }

        public List<GoodsInfo> getGoods_info() {
            return goods_info==null? Collections.emptyList() :goods_info;
        }

        public List<MaterialInfo> getMaterial_info() {
            return material_info==null? Collections.emptyList() :material_info;
        }

        public List<Teachers_info> getTeachers_info() {
            return teachers_info==null? Collections.emptyList() :teachers_info;
        }

        // 类型由第一件商品决定：类型5需未失效、有余量且剩余价格大于0，其他类型只需未失效
        public int getCanBuyCount() {
            // An empty or unset goods list returns 0 early, which also keeps get(0) below from
            // throwing.
            if(getGoods_info().size() == 0){
                return 0;
            }
            int count = 0;
            if(getGoods_info().get(0).getGoods_type() == 5) {
                for (GoodsInfo goodsInfo : getGoods_info()) {
                    // Example: quota 10 and ordered 10 fails even when valid and priced, because
                    // 10 > 10 is false; quota 10, ordered 9 and left_sub_price 1 counts.
                    if (goodsInfo.getIs_invalid() == 0 && goodsInfo.getQuota() > goodsInfo.getOrdered() && goodsInfo.getLeft_sub_price() > 0) {
                        count++;
                    }
                }
            } else {
                for(GoodsInfo goodsInfo :getGoods_info()){
                    // Outside type 5, quota and price are ignored, and is_invalid equal to 0 is
                    // the sole condition.
                    if(goodsInfo.getIs_invalid() == 0 ){
                        count ++;
                    }
                }
            }
            return count;
        }
    }

}
