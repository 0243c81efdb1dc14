/*
 * Holds an order whose sub-orders in various are themselves Order2 objects, with prices as whole
 * cents and a raw string state. getOrderState maps that string to the int STATE_* constants, and
 * for pending orders it uses getProductType and isTimeout. getProductType resolves code 7 through
 * the first nested order. canRefundForLive combines sub-order start times with refund flags. The
 * nested types hold material, cycle, group-buy and flat sub-order data; CycleInfo parses its JSON
 * time ranges with Gson on each call.
 */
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

public class Order2 implements Serializable {
    //状态(1待支付,2已支付,3已超时,4已退款,5兑换码兑换,6已取消)
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_ORDERED = 1;//待支付,
    public static final int STATE_PAYED = 2;//已支付,
    public static final int STATE_TIMEOUT = 3;//已超时,
    public static final int STATE_REFUNDED = 4;//已退款,
    /**
     * The constant values do not equal the raw codes: "8" maps to 5 here and "5" maps to
     * STATE_REDEEM_CODE (6), so never compare getOrderState with the raw state.
     */
    public static final int STATE_REFUNDING = 5;//退费中,
    public static final int STATE_REDEEM_CODE = 6;//兑换码兑换,
    public static final int STATE_CANCELED = 7;//已取消
    public static final int STATE_PROCESSING = 8;//处理中,
    public static final int STATE_CHANGED_CLASS = 9;//已转班

    public static enum ProductType{
        //订单类型(点播课，直播课，直播课组队，直播课系列课，知新币)
        OnlineClass,//点播课,
        LiveClass,//直播课,
        SubLiveClass,//直播课系列课,
        ZhixinCoin,// 知新币,
        OfflineClass,//线下课
        MixRoomAndBoard,//学员间混合订单)
        /**
         * Produced only for product_type 10.
         */
        MultiOrder,//批量下单
        Other//其他)
    }

    public int address_id;
    public String address;
    public String province;
    public String district;
    public String receiver;
    public String receiver_mobile;
    public String contact_id;
    //活动id
    public int activity_id;
    /**
     * The value 1 adds the activity_info.can_refund check in canRefundForLive.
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
    public String payment_no;
    /** 原价 */
    public String original_amount;
    /** 订单价格，已超出四舍五入 单位：分 */
    public int real_price;
    /** 优惠价格  四舍五入  单位：分 */
    public int dec_quark;
    /** 优惠券金额, 单位：分 */
    public int coupon_price;
    /** 订单实际价格 单位：分 */
    public int total_price;
    /**
     * Held as long; unlike Order, no getter here divides it.
     */
    public long price;
    /** 兑换码  */
    public int charge_at;
    public long deadline_at;
    public long order_at;
    /**
     * Seconds since the epoch; canRefundForLive uses it only when various is null or empty.
     */
    public long begin_at;
    public long end_at;
    public int user_id;
    /** 商品 ID */
    public String class_id;
    public String class_group_id;
    public String goods_id;
    public String goods_type;
    public String exam_id;
    /** 主要信息 */
    public CycleInfo cycle_info;
    /** 开课地点  */
    public String place;
    public String school;
    /**
     * 商品类别 1.正式课,2.直播课，3.直播课系列课, 5.线下课,
     */
    public int class_type;
    /**
     * Interpreted by getProductType; for 7 the first nested order's own product_type decides.
     */
    public int product_type;

    //警告!!!! 服务器返回多个子订单的时候，有一个（不知道哪个订单，有可能是类型混合）过期了，退费状态全部是不可退
    public List<Order2> various;
    //线下课座位
    public int seat_x, seat_y;
    /**
     * Raw status string, read only by getOrderState.
     */
    public String state;
    public String channel;
    public long in_cart_at;
    /** int 商品数量 */
    public int subclasses_count;
    /** 订单所属主商品班级个数  */
    public int suborder_num;
    /** 选班次数 */
    public String seat_change_count;
    /** int 后台自动填入 */
    public int have_materials;
    /**
     * Filled from JSON using the alternate key names declared on MaterialInfo.
     */
    public List<MaterialInfo> material_info;
    /** 授课老师信息 */
    public String desp;
    public String boarding_no;
    public String boarding_price;
    public String boarding_state;
    /** 所属班级 id 所属班级组 id 所属班级 title／所属班级组 title 适用课程 */
    public String subject_type;
    /** 所属班级id */
    public String team_id;
    /** 所属班级名称 */
    public String title;
    public String city;
    public String grade;
    public int can_refund;
    public int refund_money;
    public long refund_state;
    public String check_in_comments;
    public String is_check_in;
    public String is_home_camp;
    public String comments;
    public String student_name;
    public Object hasPolicy;
    public List<GetUnionResponse.Data> union_info;


    /**
     * Same rule as Order: any nested order that starts more than 1800 s ahead makes notExpired
     * true, while the refund flag comes from the first nested order's can_refund alone. The nested
     * orders' own various lists are not consulted. Example: now=5000 and a nested begin_at of 7000
     * give 5200 > 5000, so true.
     */
    public boolean canRefundForLive() {
        long now = System.currentTimeMillis()/1000;
        boolean notExpired = begin_at > now;
        boolean refundState = true;
        if(various != null && various.size() > 0){
            // The flags of later nested orders are ignored.
            refundState = various.get(0).can_refund == 1;
            for(Order2 variou : various){
                notExpired = variou.begin_at -  1800 > now;
                if(notExpired){
                    break;
                }
            }
        }
        // Group-buy orders must also have the activity's can_refund set to 1.
        if(activity_type == 1 && activity_info != null){
            return activity_info.can_refund==1 && notExpired && refundState;
        }
        return notExpired && refundState;
    }

    /**
     * Accepts numeric and word codes; unmatched values give STATE_UNKNOWN.
     */
    public int getOrderState(){
        int state = STATE_UNKNOWN;
        if("1".equals(this.state) || "waiting".equals(this.state)){
            // Pending orders of this type skip the local 30-minute timeout check.
            if(getProductType() == ProductType.MixRoomAndBoard){
                state = STATE_ORDERED;
            }
            else{
                // A pending order more than 1800 s old is reported as timed out before the server
                // state changes.
                if(isTimeout()){
                    state = STATE_TIMEOUT;
                }
                else{
                    state = STATE_ORDERED;
                }
            }
        }
        else if("2".equals(this.state) || "finish".equals(this.state)){
            state = STATE_PAYED;
        }
        else if("3".equals(this.state)){
            state = STATE_TIMEOUT;
        }
        else if("4".equals(this.state) ){
            state = STATE_REFUNDED;
        }
        else if("5".equals(this.state)){
            state = STATE_REDEEM_CODE;
        }
        else if( "6".equals(this.state) || "cancel".equals(this.state)){
            state = STATE_CANCELED;
        }
        else if("7".equals(this.state)){
            state = STATE_CHANGED_CLASS;
        }
        else if("8".equals(this.state)){
            state = STATE_REFUNDING;
        }
        return state;
    }

    /**
     * Unlike Order, code 7 here maps a first nested type of 2 or 3 to LiveClass or SubLiveClass;
     * other first types, or no nested orders, leave Other.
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
                // An empty or null various leaves the result as Other.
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
     * Compares in seconds; exactly 1800 s old is not yet timed out.
     */
    public boolean isTimeout(){
        long now = System.currentTimeMillis()/1000;
        return now - order_at > 1800;
    }

    /**
     * (0,0) means unset; the column is printed as seat_x+1, so seat_y=2, seat_x=4 gives row 2,
     * column 5.
     */
    public String getSeatInfo(){
        if(seat_y == 0 && seat_x == 0){
            return "未知";
        }
        return String.format("第%1$d排第%2$d列", seat_y, (seat_x+1));
    }

    public static class MaterialInfo implements Serializable {
        public MaterialInfo() {
        }

        /**
         * Reads an int, a String, then an int; the writer must use the same order or the values
         * shift.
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
     * Holds the cycle label and a JSON string of TimeCycle entries.
     */
    public static class CycleInfo implements Serializable {
        public String time_cycle;
        public String cycle;

        /**
         * Returns "" when cycle is "无周期", when time_cycle is empty, or when the parsed list is
         * empty. Otherwise it joins the first entry's begin_at and the last entry's end_at with
         * "-". Malformed JSON makes fromJson throw, and that is not caught here.
         */
        public String getTimeCycle() {
            if("无周期".equals(cycle)){
                return  "";
            }
            if(!TextUtils.isEmpty(time_cycle)){
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the List<TimeCycle> element type for
                // Gson.
                List<TimeCycle> list = gson.fromJson(time_cycle, new TypeToken<List<TimeCycle>>(){}.getType());
                if(list != null && list.size() > 0){
                  return list.get(0).begin_at+"-"+list.get(list.size()-1).end_at;
                }
            }
            return  "";
        }
    }

    /**
     * A flat sub-order layout with int times and a single MaterialInfo; unlike its siblings it is
     * not Serializable.
     */
    public static class VariousItem{
        /** 年龄段，模式，年级 */
        public String course_belong;
        public int cancel_at;
        public String cancel_reason;
        public int address_id;
        public int product_type;

        public int coupon_id;
        public int coupon_price;
        /** 订单价格，已超出四舍五入 单位：分 */
        public int real_price;
        public int refund_at;
        public int refund_money;
        /** 订单实际价格 单位：分 */
        public int total_price;
        public int refund_state;
        public int state;
        public String channel;
        public int can_refund;

        public int activity_id;
        public int activity_type;
        /** activity_info info */
        public ActivityInfo activity_info;
        /** material_info info */
        public MaterialInfo material_info;
        public int chapter_order_num;

        public int order_at;
        public int deadline_at;
        public int begin_at;
        public int end_at;
        public int charge_at;

        public int goods_id;
        public int goods_type;
        public int user_id;
        public int seat_x, seat_y;
        public String place;
        public String subject;
        public String time_cycle;
        public String cover;
        public int subclasses_count;
        public int class_id;
    }

    /**
     * Group-buy details; can_refund feeds canRefundForLive when activity_type is 1.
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

}
