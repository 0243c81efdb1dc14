/*
 * Holds one order with raw codes: a state string, an int product_type, and price fields the
 * getters divide by 100, and turns those codes into display values. getOrderState maps the state
 * string to State, and for pending orders it also calls getProductType and isTimeout.
 * getProductType maps product_type and, for code 7, looks at the first Variou sub-order.
 * canRefundForLive combines start times with the refund flags from the sub-orders and the
 * group-buy activity. getDeadline_at prefers the first sub-order's value, while getClassId prefers
 * the top-level class_id and falls back to the sub-order.
 */
package com.welriza.app.bean.order;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {
    //状态(1待支付,2已支付,3已超时,4已退款,5兑换码兑换,6已取消)
    public static enum State{
        /**
         * getOrderState returns this when the state string matches no known code, including a null
         * state.
         */
        Init,
        Ordered,//待支付,
        Payed,//已支付,
        TimeOut,//已超时,
        Refunded,//已退款,
        /**
         * Produced only from state "8".
         */
        Refunding,//退费中,
        ByRedeemCode,//兑换码兑换,
        Canceled,//已取消
        Processing,//处理中,
        ChangedClass,//已转班
    }
    //订单类型(点播课，直播课，直播课组队，直播课系列课，知新币)
    public static enum ProductType{
        OnlineClass,//点播课,
        LiveClass,//直播课,
        SubLiveClass,//直播课系列课,
        ZhixinCoin,// 知新币,
        OfflineClass,//线下课
        /**
         * Produced only for product_type 7 whose first sub-order has type 2 or 3.
         */
        MixLive,//直播课混合订单)
        /**
         * Produced for product_type 9, or for 7 whose first sub-order is 9; getOrderState never
         * reports a pending order of this type as timed out.
         */
        MixRoomAndBoard,//学员间混合订单
        /**
         * Fallback for any unmapped code, including 7 when there are no sub-orders or the first
         * one has another type.
         */
        Other//其他)
    }
    /**
     * One sub-order entry; its private price and deadline_at are read through getPrice and through
     * Order.getDeadline_at.
     */
    public static class Variou implements Serializable{
        /** 商品ID */
        public String subclass_id;
        /** 商品名称 */
        public String subject;
        /** 原价 */
        private float price;
        /** 直播间id */
        public String class_id;
        /** 直播间标题 */
        public String live_subject;
        public long end_at;
        /**
         * Seconds since the epoch; canRefundForLive needs it to be more than 1800 s ahead of now.
         */
        public long begin_at;
        public long charge_at;
        /** 创建订单时间 */
        public long order_at;
        private long deadline_at;
        public String order_no;
        /** 退款状态 1.可退款 0.不可退款*/
        public int can_refund;
        /**
         * Read by Order.getProductType from the first entry only, when the outer code is 7.
         */
        public int product_type;
        /** > –1  检查是否已经全部下载（-1全未下载，0部分未下载，1全部下载, 2:检查后转班不符合条件的班级） */
        public int have_materials = -1;
        /**
         * Float division, so a stored 1999 gives 19.99.
         */
        public float getPrice() {
            return price/100.0f;
        }
    }

    public static class ActivityInfo implements Serializable{
        /** activity_info info */
        public long create_at;
        public long end_at;
        public int is_drop;
        public int duration;
        /** 团ID */
        public int group_id;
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

    public String address_id;
    //活动id
    public int activity_id;
    /**
     * The value 1 makes canRefundForLive also require activity_info.can_refund == 1.
     */
    public int activity_type;
    /** activity_info info */
    public ActivityInfo activity_info;
    /** 订单编号 */
    public String order_no;
    /** 商品ID */
    public String subclass_id;
    /** 商品名称 */
    public String subject;
    /** 主播 */
    public String live_subject;
    /** 原价 */
    private float price;
    /** 负数是优惠券->抵扣显示使用此值falsa,整数->实付 */
    private float dec_quark;
    /** 兑换码  */
    public String charge_at;
    /**
     * Used only when various is null or empty; otherwise getDeadline_at takes the first
     * sub-order's value.
     */
    private long deadline_at;
    /**
     * Order creation time in seconds, which isTimeout compares against now.
     */
    public long order_at;
    public long begin_at;
    public long end_at;
    public String user_id;
    /** 商品 ID */
    public String class_id;
    /** 开课地点  */
    public String place;
    /**
     * 商品类别 1.正式课,2.直播课，3.直播课系列课, 5.线下课,
     */
    public int class_type;
    private int product_type;

    //警告!!!! 服务器返回多个子订单的时候，有一个（不知道哪个订单，有可能是类型混合）过期了，退费状态全部是不可退
    public List<Variou> various;
    //线下课座位
    private int seat_x, seat_y;
    /**
     * Raw status: both the numeric codes "1" to "8" and the words "waiting", "finish" and "cancel"
     * are recognised by getOrderState.
     */
    public String state;

    /**
     * With sub-orders, the top-level begin_at is ignored: the loop keeps overwriting notExpired
     * until some sub-order starts more than 1800 s from now, so one such entry is enough. The
     * refund flag comes from the first sub-order only. Example: now=10000 and begin_at values
     * 11000 and 12000 give 9200 (false), then 10200 (true).
     */
    public boolean canRefundForLive() {
        long now = System.currentTimeMillis()/1000;
        boolean notExpired = begin_at > now;
        boolean refundState = true;
        if(various != null && various.size() > 0){
            // Only the first entry's can_refund counts, even when there are several sub-orders.
            refundState = various.get(0).can_refund == 1;
            for(Variou variou : various){
                notExpired = variou.begin_at -  1800 > now;
                if(notExpired){
                    break;
                }
            }
        }
        // Group-buy orders also need the activity's own refund flag.
        if(activity_type == 1 && activity_info != null){
            return activity_info.can_refund==1 && notExpired && refundState;
        }
        return notExpired && refundState;
    }

    /**
     * Pending orders are checked against the local clock, so state "1" can come back as TimeOut
     * before the status string changes.
     */
    public State getOrderState(){
        State state = State.Init;
        if("1".equals(this.state) || "waiting".equals(this.state)){
            if(getProductType() == ProductType.MixRoomAndBoard){
                state = State.Ordered;
            }
            else{
                // Example: order_at=1000 and now=2801 give a difference of 1801 > 1800, so
                // TimeOut.
                if(isTimeout()){
                    state = State.TimeOut;
                }
                else{
                    state = State.Ordered;
                }
            }
        }
        else if("2".equals(this.state) || "finish".equals(this.state)){
            state = State.Payed;
        }
        else if("3".equals(this.state)){
            state = State.TimeOut;
        }
        else if("4".equals(this.state) ){
            state = State.Refunded;
        }
        else if("5".equals(this.state)){
            state = State.ByRedeemCode;
        }
        else if( "6".equals(this.state) || "cancel".equals(this.state)){
            state = State.Canceled;
        }
        else if("7".equals(this.state)){
            state = State.ChangedClass;
        }
        else if("8".equals(this.state)){
            state = State.Refunding;
        }
        return state;
    }

    /**
     * After this, getOrderState returns Canceled; it returns this so calls can be chained.
     */
    public Order setCancelState(){
        state = "6";
        return this;
    }

    /**
     * Codes not listed (e.g. 4, 6, 8, 10) stay Other.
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
                        case 3:
                            productType = ProductType.MixLive;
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
            case 11:
                productType = ProductType.ZhixinCoin;
                break;
        }
        return productType;
    }

    /**
     * price is a float, so this is float division: 2500 gives 25.0.
     */
    public float getPrice(){
        return price / 100;
    }

    public float getDec_quark(){
        return Math.abs(dec_quark);
    }

    /**
     * Strictly greater than 30 minutes in seconds; at exactly 1800 s it is still false.
     */
    public boolean isTimeout(){
        long now = System.currentTimeMillis()/1000;
        return now - order_at > 1800;
    }

    public String getClassId() {
        // The top-level id wins; otherwise the first sub-order's id is used; null if both are
        // empty.
        if (null != class_id && !TextUtils.isEmpty(class_id)) {
            return class_id;
        }
        if(various != null && various.size() > 0){
            String id = various.get(0).class_id;
            if(!TextUtils.isEmpty(id)){
                return id;
            }
        }
        return null;
    }

    /**
     * Row 0 with column 0 counts as unset; otherwise the column is printed one higher than stored.
     * Example: seat_y=3, seat_x=0 gives row 3, column 1.
     */
    public String getSeatInfo(){
        if(seat_y == 0 && seat_x == 0){
            return "未知";
        }
        return String.format("第%1$d排第%2$d列", seat_y, (seat_x+1));
    }

    /**
     * Returns the first sub-order's deadline whenever one exists, even if that value is 0.
     */
    public long getDeadline_at(){
        if(various != null && various.size() > 0){
            return various.get(0).deadline_at;
        }
        else{
            return deadline_at;
        }
    }
}
