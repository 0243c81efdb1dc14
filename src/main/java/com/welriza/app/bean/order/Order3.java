package com.welriza.app.bean.order;

import android.os.Parcel;
import android.text.TextUtils;

import com.welriza.app.bean.cart.TimeCycle;
import com.welriza.app.bean.live.GetUnionResponse;
import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * Holds an order split into SubOrder entries, each of which carries its own Various items, with
 * int state codes and prices in cents. Only getProductType sits on the outer class; state, refund,
 * timeout, seat and cycle logic live in SubOrder and work on that sub-order's fields. The STATE_*
 * values here match the raw codes 1 to 8, so SubOrder.getOrderState mostly passes the code
 * through, except that a pending order can turn into a timeout. Outer and SubOrder getProductType
 * read code 5 differently, so results from the two levels are not interchangeable.
 */
public class Order3 implements Serializable {
    //状态(1待支付,2已支付,3已超时,4已退款,5兑换码兑换,6已取消)
    public static final int STATE_UNKNOWN = 0;
    // 待支付
    public static final int STATE_ORDERED = 1;
    //已支付
    public static final int STATE_PAYED = 2;
    //已超时
    public static final int STATE_TIMEOUT = 3;
    //已退款
    public static final int STATE_REFUNDED = 4;
    //兑换码兑换
    public static final int STATE_REDEEM_CODE = 5;
    //已取消
    public static final int STATE_CANCELED = 6;
    //已转班
    public static final int STATE_CHANGED_CLASS = 7;
    //退费中
    public static final int STATE_REFUNDING = 8;
    //处理中
    public static final int STATE_PROCESSING = 9;
    //订单类型(点播课，直播课，直播课组队，直播课系列课，知新币)
    public static enum ProductType{
        OnlineClass,//点播课,
        LiveClass,//直播课,
        SubLiveClass,//直播课系列课,
        ZhixinCoin,// 知新币,
        OfflineClass,//线下课
        MixRoomAndBoard,//学员间混合订单)
        MultiOrder,//混合订单
        Other//其他)
    }

    /**用户ID */
    public String user_id;
    /**
     * Union data, kept as parsed.
     */
    public List<GetUnionResponse.Data> union_info;
    /** [logistics 商品购买数量]*/
    public int suborder_num;
    /**订单编号 */
    public String order_no;
    /** active_order_no */
    public String payment_no;
    /** 用户地址信息 */
    public AddressSnapshot address_snapshot;
    /** 订单实际价格 单位：分 */
    public int total_price;
    /** 订单原价 单位：分 */
    public int real_price;
    /** 优惠券价格 */
    public int coupon_price;
    /** 订单状态(1待支付,2已支付,3已超时,4已退款,5兑换码兑换,6已取消) */
    public int state;
    /**
     * Decoded by the outer getProductType; for 7 the first SubOrder's product_type decides.
     */
    public int product_type;
    /** 退款状态: 1:退款中 2:已退款 */
    public int refund_state;
    public String channel;
    public long in_cart_at;
    public long order_at;
    public long charge_at;
    /** info of sub order */
    public List<SubOrder> various;
    public String title;

    /**
     * Outer-level mapping, which differs from SubOrder's: 5 becomes MultiOrder rather than
     * OfflineClass, and a 7 inside a 7 also becomes MultiOrder.
     */
    public ProductType getProductType() {
        ProductType productType = ProductType.Other;
        switch (product_type) {
            case 1:
                productType = ProductType.OnlineClass;
                break;

            case 2:
                productType = ProductType.LiveClass;
                break;

            case 3:
                productType = ProductType.SubLiveClass;
                break;

            // At the outer level 5 means MultiOrder; SubOrder.getProductType maps the same code to
            // OfflineClass.
            case 5:
                productType = ProductType.MultiOrder;
                break;

            case 7:
                // Only the first sub-order is inspected; with none, the result stays Other.
                if(various != null && various.size() > 0){
                    int type = various.get(0).product_type;
                    switch (type){
                        case 2:
                            productType = ProductType.LiveClass;
                            break;
                        case 3:
                            productType = ProductType.SubLiveClass;
                            break;
                        // A first sub-order that is itself code 7 marks the whole order as
                        // MultiOrder.
                        case 7:
                            productType = ProductType.MultiOrder;
                            break;
                        case 9:
                            productType = ProductType.MixRoomAndBoard;
                            break;
                    }
                }
                break;
            case 9:
                productType = ProductType.MixRoomAndBoard;
                break;
            case 10:
                productType = ProductType.MultiOrder;
                break;
            case 11:
                productType = ProductType.ZhixinCoin;
                break;
        }
        return productType;
    }

    /**
     * One purchased item of the order, with its own state, timing, seat and refund data and a list
     * of Various items.
     */
    public static class SubOrder implements Serializable {
        public String order_no;
        /** 商品 ID */
        public String class_id;

        /** 商品名称 */
        public String subject;
        //活动id
        public int activity_id;
        /** int 点播课传1 直播课传2 知新币传11 */
        public int product_type;
        /**
         * Seconds since the epoch; canRefundForLive uses it only when various is null or empty.
         */
        public long begin_at;
        public long end_at;

        /**
         * Kept as received; no method here reads it.
         */
        public long deadline_at;
        /** 主要信息 */
        public String cycle;
        /** 开课地点  */
        public String place;
        /**
         * 商品类别 1.正式课,2.直播课，3.直播课系列课, 5.线下课,
         */
        public int class_type = -1;
        //warring!!!! 服务器返回多个子订单的时候，有一个（不知道哪个订单，有可能是类型混合）过期了，退费状态全部是不可退
        public List<Various> various;
        //线下课座位
        public int seat_x, seat_y;
        public String channel;
        public long in_cart_at;
        /** int 商品数量 */
        public int subclasses_count;
       /** boolean true已填写 false未填写 */
        public boolean can_watch;
        public String course_belong;
        public int cancel_at;
        public String cancel_reason;
        public int address_id;

        public int coupon_id;
        public int coupon_price;
        /** 订单价格，已超出四舍五入 单位：分 */
        public int real_price;
        public int refund_at;
        public int refund_money;
        /** 订单实际价格 单位：分 */
        public int total_price;
        public int refund_state;
        /**
         * Raw code 1 to 8, decoded by getOrderState.
         */
        public int state;
        /** 退款状态 1.可退款 0.不可退款*/
        public int can_refund;
        public int activity_type;
        /** activity_info info */
        public ActivityInfo activity_info;
        /** material_info info */
        public List<MaterialInfo>  material_info;
        public int chapter_order_num;
        /**
         * Creation time in seconds, used by isTimeout.
         */
        public long order_at;
        public long charge_at;
        /** goods_type*/
        public int goods_type;
        public int user_id;
        /** goods id */
        public String goods_id;
        public String time_cycle;
        public String cover;

        /**
         * Unlike Order2, the refund flag is this sub-order's own can_refund, and it is read only
         * when Various items exist; with none, refundState stays true and only begin_at > now
         * decides. Otherwise any item starting more than 1800 s ahead makes notExpired true.
         * Example: now=1000 and item begin_at 3000 give 1200 > 1000, so true.
         */
        public boolean canRefundForLive() {
            long now = System.currentTimeMillis()/1000;
            boolean notExpired = begin_at > now;
            boolean refundState = true;
            if(various != null && various.size() > 0){
                // Reads this object's field rather than one from the first item.
                refundState = can_refund == 1;
                for(Various variou : various){
                    // Each item overwrites notExpired, and the loop stops at the first one that
                    // qualifies.
                    notExpired = variou.begin_at -  1800 > now;
                    if(notExpired){
                        break;
                    }
                }
            }
            // Group-buy sub-orders also need the activity's own refund flag.
            if(activity_type == 1 && activity_info != null){
                return activity_info.can_refund==1 && notExpired && refundState;
            }
            return notExpired && refundState;
        }

        /**
         * The int code maps directly to the constant of the same value; codes outside 1 to 8 give
         * STATE_UNKNOWN.
         */
        public int getOrderState(){
            int orderState = STATE_UNKNOWN;
            switch (state)
            {
                case 1:
                    // Uses this sub-order's getProductType, not the outer one; this type is never
                    // reported as timed out.
                    if(getProductType() == ProductType.MixRoomAndBoard){
                        orderState = STATE_ORDERED;
                    }
                    else{
                        // A pending sub-order more than 1800 s old is reported as timed out
                        // locally.
                        if(isTimeout()){
                            orderState = STATE_TIMEOUT;
                        }
                        else{
                            orderState = STATE_ORDERED;
                        }
                    }
                    break;
                case 2:
                    orderState = STATE_PAYED;
                    break;
                case 3:
                    orderState = STATE_TIMEOUT;
                    break;
                case 4 :
                    orderState = STATE_REFUNDED;
                    break;
                case 5 :
                    orderState = STATE_REDEEM_CODE;
                    break;
                case 6 :
                    orderState = STATE_CANCELED;
                    break;
                case 7 :
                    orderState = STATE_CHANGED_CLASS;
                    break;
                case 8 :
                    orderState = STATE_REFUNDING;
                    break;
            }
            return orderState;
        }

        /**
         * Code 7 looks at the first Various item's product_type; items with 2, 3 or 9 map, and
         * anything else, or no items, gives Other.
         */
        public ProductType getProductType() {
            ProductType productType = ProductType.Other;
            switch (product_type) {
                case 1:
                    productType = ProductType.OnlineClass;
                    break;

                case 2:
                    productType = ProductType.LiveClass;
                    break;

                case 3:
                    productType = ProductType.SubLiveClass;
                    break;

                case 5:
                    productType = ProductType.OfflineClass;
                    break;

                case 7:
                    if(various != null && various.size() > 0){
                        int type = various.get(0).product_type;
                        switch (type){
                            case 2:
                                productType = ProductType.LiveClass;
                                break;
                            case 3:
                                productType = ProductType.SubLiveClass;
                                break;
                            case 9:
                                productType = ProductType.MixRoomAndBoard;
                                break;
                        }
                    }
                    break;
                case 9:
                    productType = ProductType.MixRoomAndBoard;
                    break;
                case 10:
                    productType = ProductType.MultiOrder;
                    break;
                case 11:
                    productType = ProductType.ZhixinCoin;
                    break;
            }
            return productType;
        }

        /**
         * (0,0) means unset; the column is shown one-based, so seat_y=1, seat_x=0 gives row 1,
         * column 1.
         */
        public String getSeatInfo(){
            if(seat_y == 0 && seat_x == 0){
                return "未知";
            }
            return String.format("第%1$d排第%2$d列", seat_y, (seat_x+1));
        }

        /**
         * True only when more than 1800 s have passed since order_at.
         */
        public boolean isTimeout(){
            long now = System.currentTimeMillis()/1000;
            return now - order_at > 1800;
        }

        public int have_materials;
        /**
         * Unlike CycleInfo.getTimeCycle, there is no "无周期" check; an empty string or list gives
         * "", and malformed JSON makes Gson throw uncaught.
         */
        public String getTimeCycle() {
           if(!TextUtils.isEmpty(time_cycle)){
                Gson gson = new Gson();
                List<TimeCycle> list = gson.fromJson(time_cycle, new TypeToken<List<TimeCycle>>(){}.getType());
                if(list != null && list.size() > 0){
                    return list.get(0).begin_at+"-"+list.get(list.size()-1).end_at;
                }
            }
            return  "";
        }
    }

    /**
     * Group-buy details; can_refund feeds SubOrder.canRefundForLive when activity_type is 1.
     */
    public static class ActivityInfo implements Serializable {
        /** 团ID */
        public int group_id;
        public int is_drop;
        public long create_at;
        public long end_at;
        public int duration;
        /** 商品价格 单位：分 */
        public long price;
        /** 拼团情况 */
        public long group_num;
        /** goods_order_id info */
        public String goods_order_id;
        /** order_no info */
        public String order_no;
        /** state 0 进行中， 1 拼团成功， 2 拼团失败， 3 已成团 */
        public int state;
        /** 是否退款 */
        public int can_refund;
    }

    /**
     * Gson also accepts gift_id, subject and num for these fields.
     */
    public static class MaterialInfo implements Serializable {
        public MaterialInfo() {
        }

        /**
         * Reads an int, a String, then an int; the writer must use the same order.
         */
        public MaterialInfo(Parcel in) {
            material_id = in.readInt();
            name = in.readString();
            quantity = in.readInt();
        }

        /** 礼品 ID/物料 ID */
        @SerializedName(alternate = {"gift_id"}, value = "material_id")
        public int material_id;
        /** 礼品名称／名称 */
        @SerializedName(alternate = {"subject"}, value = "name")
        public String name;
        /** 数量 */
        @SerializedName(alternate = {"num"},value = "quantity")
        public int quantity;
    }

    /**
     * Returns "" for cycle "无周期" or empty data; otherwise it joins the first begin_at and the last
     * end_at with "-".
     */
    public static class CycleInfo implements Serializable {
        public String time_cycle;
        public String cycle;

        public String getTimeCycle() {
            if("无周期".equals(cycle)){
                return  "";
            }
            if(!TextUtils.isEmpty(time_cycle)){
                Gson gson = new Gson();
                List<TimeCycle> list = gson.fromJson(time_cycle, new TypeToken<List<TimeCycle>>(){}.getType());
                if(list != null && list.size() > 0){
                    return list.get(0).begin_at+"-"+list.get(list.size()-1).end_at;
                }
            }
            return  "";
        }
    }

    /**
     * The shipping address captured with the order.
     */
    public static class AddressSnapshot implements Serializable {
        /** 地址 */
        public String address;
        /** 电话 */
        public String mobile;
        /** 接收者 */
        public String receiver;
        /** 省 */
        public String province;
        /** 城市 */
        public String city;
        /** 区域 */
        public String district;
    }

    /**
     * A line item inside a SubOrder; its begin_at and product_type drive SubOrder's refund and
     * type checks.
     */
    public static class Various implements Serializable{
        /** 课时ID */
        public long goods_id;
        /** int 点播课传1 直播课传2 知新币传11 */
        public int product_type;
        /** 商品名称 */
        public String subject;
        /** 原价 */
        public int real_price;
        /**
         * Seconds since the epoch; SubOrder.canRefundForLive needs it to be more than 1800 s
         * ahead.
         */
        public long begin_at;
        /** [logistics 商品购买数量]课时是否独家发行 默认0（0：非独家，1独家） */
        public int goods_type;
        public int state;
        /** 退款状态: 1:退款中 2:已退款 */
        public int refund_state;
        public int chapter_id;
        /** 课时总价 */
        public int total_price;
        public int product_id;
    }
}
