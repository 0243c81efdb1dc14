/*
 * Gson-mapped, Serializable model of an offline class and its nested activity, sub-class and goods
 * entries, with helpers that turn raw epoch-second fields into display state. getCourseOrderStatus
 * and getState compare the current clock with the order window (orderBeginAt, preDays,
 * orderDeadLineAt); getCourseOrderStatus also weighs seat counts (quota, ordered), and getState
 * scans subsInfo for the latest sub-class start. getClassState and getClassState_ place the class
 * relative to beginAt and endAt, and getTimeCycle parses the stored time_cycle JSON text on each
 * call. The static array...FromData methods parse JSON arrays into lists of each type.
 */
package com.welriza.app.bean.offline;

import android.text.TextUtils;
import android.util.Log;

import com.welriza.app.bean.cart.Teachers_info;
import com.welriza.app.bean.cart.TimeCycle;
import com.welriza.app.bean.ldl.CourseOrderStatus;
import com.welriza.app.util.PriceFormatter;
import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class OfflineClassInfo implements Serializable{

    @SerializedName("activity_type")
    private int activityType;
    /**
     * beginAt and endAt are epoch seconds: getClassState_ compares them with
     * System.currentTimeMillis()/1000.
     */
    @SerializedName("begin_at")
    private int beginAt;
    @SerializedName("class_id")
    private int classId;
    @SerializedName("end_at")
    private int endAt;
    private int price;
    @SerializedName("real_price")
    private int realPrice;
    @SerializedName("sub_type")
    private int subType;
    @SerializedName("subject_type")
    private String subjectType;
    private String title;
    @SerializedName("user_state")
    private int userState;
    @SerializedName("activity_info")
    private ActivityInfoBean activityInfo;
    /**
     * getState takes Collections.max over this list, so it must be non-null and hold at least one
     * entry before that method is called.
     */
    @SerializedName("subs_info")
    private List<SubsInfoBean> subsInfo;
    /**
     * May arrive null from JSON; getTeachersInfo substitutes an empty list so callers can iterate
     * without a null check.
     */
    @SerializedName("teachers_info")
    private List<Teachers_info> teachersInfo;
    private int service_type;
    /**
     * ordered and quota feed the seat-ratio rules in getCourseOrderStatus; a quota of 0 makes that
     * method report the class as full.
     */
    private int ordered;
    private int quota;
    private String module;
    @SerializedName("course_belong")
    private String courseBelong;
    private String grade;
    /**
     * orderDeadLineAt and orderBeginAt are epoch seconds like beginAt; a non-positive orderBeginAt
     * turns off the not-started override in getCourseOrderStatus.
     */
    @SerializedName("order_dead_line_at")
    private int orderDeadLineAt;
    @SerializedName("order_begin_at")
    private int orderBeginAt;
    /**
     * Days before orderBeginAt during which both status methods treat the course as open for early
     * sign-up.
     */
    @SerializedName("pre_days")
    private int preDays;
    @SerializedName("goods_id")
    private String goodsId;
    /**
     * These leftSubClass fields and cart_exist have no name annotations, so Gson fills them only
     * from JSON keys spelled exactly like the field names.
     */
    private int leftSubClassPrice;
    private int leftSubClassGroupPrice;
    private List<Integer> leftSubClassIds;
    private boolean cart_exist;
    @SerializedName("order_no")
    private String orderNo;
    @SerializedName("order_state")
    private int orderState;
    private String city;
    private String season;
    private String desp;
    private int online;
    private String cycle;
    private int difficult;
    private String teacher;
    /**
     * Holds raw JSON array text, not a display string; getTimeCycle parses it into TimeCycle
     * entries.
     */
    @SerializedName("time_cycle")
    private String timeCycle;
    //表示是否购买该课
    private boolean isBuy;
    private int buySubCount;

    public boolean isBuy() {
        return isBuy;
    }

    public void setBuy(boolean buy) {
        isBuy = buy;
    }
    public int getBuySubCount() {
        return buySubCount;
    }

    public void setBuySubCount(int buySubCount) {
        this.buySubCount = buySubCount;
    }

    /**
     * 课程是否可购买
     */
    public CourseOrderStatus getCourseOrderStatus(){
        // A fresh status is built on every call from the live clock; the quota rules set text and
        // colorState first, then a future order start overrides both.
        CourseOrderStatus courseOrderStatus=new CourseOrderStatus();
        Calendar startTime= Calendar.getInstance();
        // curTime is in milliseconds and is divided by 1000 before comparison with the
        // second-based orderBeginAt; days truncates toward zero, so an order start 3.5 days away
        // gives days = 3, and with preDays = 5 isHot is true.
        long curTime=startTime.getTimeInMillis();
        //距开始报名的天数
        long days=(this.getOrderBeginAt()-curTime/1000)/(24*60*60);
        //是否提前开卖了
        boolean isHot =days<this.getPreDays();
        // Stays 0 when quota is 0, so the division below never divides by zero; that case falls
        // into the full branch anyway.
        float ordered_percent=0;
        if(this.getQuota()!=0){
            ordered_percent=(float) this.getOrdered()/this.getQuota();
        }
        // 按已报名比例决定提示文字和颜色：0 正常，1 名额紧张，2 已满
        if(this.getQuota()!=0 && ordered_percent!=1 && this.getQuota()-this.getOrdered()>=0) {
            // Checks run in this order and the first match wins: quota 100, ordered 95 gives ratio
            // 0.95 and '剩余名额：5'; quota 50, ordered 42 gives 0.84 but only 8 left, so also a
            // remaining count; quota 100, ordered 75 gives '即将满员'; quota 100, ordered 30 gives
            // '正在热报' with colorState 0.
            if (ordered_percent > 0.9) {
                courseOrderStatus.text = "剩余名额：" + (this.getQuota() - this.getOrdered());
                courseOrderStatus.colorState = 1;
            } else if (this.getQuota()-this.getOrdered()<10){
                courseOrderStatus.text = "剩余名额：" + (this.getQuota() - this.getOrdered());
                courseOrderStatus.colorState = 1;
            } else if (ordered_percent > 0.7) {
                courseOrderStatus.text = "即将满员";
                courseOrderStatus.colorState = 1;
            } else {
                courseOrderStatus.text = "正在热报";
                courseOrderStatus.colorState = 0;
            }
        }else{
            // Reached when quota is 0, when ordered equals quota (ratio exactly 1), or when
            // ordered exceeds quota.
            courseOrderStatus.text = "名额已满";
            courseOrderStatus.colorState = 2;
        }
        // Applies only to a set order start that is still in the future, and replaces whatever the
        // quota branch chose: inside the preDays window the text gains '可提前报名' and colorState
        // becomes 0, otherwise colorState is 2.
        if (this.getOrderBeginAt()>0&&this.getOrderBeginAt()>curTime/1000) {
            String tip=isHot?"可提前报名":"";
            courseOrderStatus.text = "报名未开始"+tip;
            courseOrderStatus.colorState = !isHot?2:0;
        }
        return courseOrderStatus;
    }

    /**
     * Returns 1 during early sign-up, or from orderBeginAt until the latest sub-class begins; 0
     * before the order window opens and outside the preDays window; 2 once the latest sub-class
     * start has passed.
     */
    public int getState() {
        // Collections.max throws on an empty subsInfo, and a null list fails as well. The
        // comparator never returns 0: equal begin times compare as -1.
        long curTime = System.currentTimeMillis()/1000;
        // 最晚开始的小课
        SubsInfoBean lastSub = Collections.max(getSubsInfo(), new Comparator<SubsInfoBean>() {
            @Override
            public int compare(SubsInfoBean first, SubsInfoBean second) {
                return first.getBeginAt() - second.getBeginAt() > 0 ? 1 : -1;
            }
        });
        Log.d("livedetail", "最大小课开始时间： " + lastSub.getBeginAt());
        // Before the order start: with orderBeginAt two days ahead, preDays = 3 puts now plus
        // three days past it and returns 1, while preDays = 1 falls short and returns 0.
        if (curTime < orderBeginAt) {
            if (preDays > 0) {
                Calendar vipStart = Calendar.getInstance();
                // 86400L keeps the multiplication in long; the Calendar round trip yields the same
                // second value, curTime + preDays * 86400.
                vipStart.setTime(new Date((curTime + preDays * 86400L) * 1000L));
                Log.d("livedetail", "vip 开始时间" + vipStart.toString());
                if (vipStart.getTimeInMillis()/1000 >= orderBeginAt) {
                    return 1;
                }
            }
            return 0;
        }
        // At this point curTime is already at or past orderBeginAt, so this returns 1 for any time
        // before the latest sub-class begins.
        if (curTime >= orderBeginAt && curTime < lastSub.getBeginAt()) {
            return 1;
        }
        if (curTime < lastSub.getBeginAt()) {
            if ((orderDeadLineAt <= 0 || curTime < orderDeadLineAt) && realPrice != 0) {
                return 0;
            }
        }
        // Reached only when the current time is at or past both orderBeginAt and the latest
        // sub-class start.
        return 2;
    }

    /**
     * Parses the stored JSON with a new Gson on every call. For entries [a, …, z] it returns
     * a.begin_at + "-" + z.end_at, and an empty string for a null or empty field or an empty
     * array. Malformed text makes Gson throw JsonSyntaxException.
     */
    public String getTimeCycle() {
        if (!TextUtils.isEmpty(timeCycle)) {
            List<TimeCycle> timeCycleList= new Gson().fromJson(timeCycle, new TypeToken<List<TimeCycle>>(){}.getType());
            if (timeCycleList!= null && timeCycleList.size()>0) {
                return timeCycleList.get(0).begin_at + "-" + timeCycleList.get(timeCycleList.size() - 1).end_at;
            }
        }
        return "";
    }

    /**
     * The anonymous TypeToken keeps the generic element type, so Gson builds OfflineClassInfo
     * instances rather than maps.
     */
    public static List<OfflineClassInfo> arrayOfflineClassInfoFromData(String str) {

        Type listType = new TypeToken<ArrayList<OfflineClassInfo>>(){}.getType();

        return new Gson().fromJson(str, listType);
    }

    public int getActivityType() {
        return activityType;
    }
    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }
    public boolean isCart_exist() {
        return cart_exist;
    }

    public void setCart_exist(boolean cart_exist) {
        this.cart_exist = cart_exist;
    }

    public int getBeginAt() {
        return beginAt;
    }

    public void setBeginAt(int beginAt) {
        this.beginAt = beginAt;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getEndAt() {
        return endAt;
    }

    public void setEndAt(int endAt) {
        this.endAt = endAt;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(int realPrice) {
        this.realPrice = realPrice;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUserState() {
        return userState;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    public ActivityInfoBean getActivityInfo() {
        return activityInfo;
    }

    public void setActivityInfo(ActivityInfoBean activityInfo) {
        this.activityInfo = activityInfo;
    }

    public List<SubsInfoBean> getSubsInfo() {
        return subsInfo;
    }

    public void setSubsInfo(List<SubsInfoBean> subsInfo) {
        this.subsInfo = subsInfo;
    }

    public List<Teachers_info> getTeachersInfo() {
        // Never returns null: a missing teachers_info array becomes an immutable empty list, so
        // callers must not add to the result.
        return teachersInfo==null? Collections.<Teachers_info>emptyList():teachersInfo;
    }

    public void setTeachersInfo(List<Teachers_info> teachersInfo) {
        this.teachersInfo = teachersInfo;
    }

    public int getService_type() {
        return service_type;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
    }

    public int getOrdered() {
        return ordered;
    }

    public void setOrdered(int ordered) {
        this.ordered = ordered;
    }

    public int getQuota() {
        return quota;
    }

    public void setQuota(int quota) {
        this.quota = quota;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getCourseBelong() {
        return courseBelong;
    }

    public void setCourseBelong(String courseBelong) {
        this.courseBelong = courseBelong;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public int getOrderDeadLineAt() {
        return orderDeadLineAt;
    }

    public void setOrderDeadLineAt(int orderDeadLineAt) {
        this.orderDeadLineAt = orderDeadLineAt;
    }

    public int getOrderBeginAt() {
        return orderBeginAt;
    }

    public void setOrderBeginAt(int orderBeginAt) {
        this.orderBeginAt = orderBeginAt;
    }

    public int getPreDays() {
        return preDays;
    }

    public void setPreDays(int preDays) {
        this.preDays = preDays;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public int getLeftSubClassPrice() {
        return leftSubClassPrice;
    }

    public void setLeftSubClassPrice(int leftSubClassPrice) {
        this.leftSubClassPrice = leftSubClassPrice;
    }

    public int getLeftSubClassGroupPrice() {
        return leftSubClassGroupPrice;
    }

    public void setLeftSubClassGroupPrice(int leftSubClassGroupPrice) {
        this.leftSubClassGroupPrice = leftSubClassGroupPrice;
    }

    public List<Integer> getLeftSubClassIds() {
        return leftSubClassIds;
    }

    public void setLeftSubClassIds(List<Integer> leftSubClassIds) {
        this.leftSubClassIds = leftSubClassIds;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public int getDifficult() {
        return difficult;
    }

    public void setDifficult(int difficult) {
        this.difficult = difficult;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    /**
     * Maps the numeric code from getClassState_ to a label; a code outside 0 to 3 keeps the
     * default '未开始'.
     */
    public String getClassState() {

        String ret = "未开始";
        switch (getClassState_()) {
            case 0:
                ret = "未开始";
                break;
            case 1:
                ret = "进行中";
                break;
            case 2:
                ret = "已结束";
                break;
            case 3:
                ret = "已过期";
                break;
        }

        return ret;
    }

    /**
     * Uses strict comparisons, so at exactly beginAt or endAt neither later branch matches and the
     * result stays 0. For example, now = endAt returns 0, while now = endAt + 1 returns 2.
     */
    public int getClassState_() {
        long curstamp = System.currentTimeMillis()/1000;
        int st = 0;
        if(curstamp < beginAt){
            st=0;
        }else if(curstamp>beginAt&&curstamp<endAt){
            st=1;
        }else if(curstamp>endAt){
            st=2;
        }
        return st;
    }

    /**
     * Promotion data mapped from activity_info; the block below lists its JSON keys with sample
     * zero values. Annotated fields map from snake_case keys, and the public snake_case fields map
     * by their own names.
     */
    public static class ActivityInfoBean {
        /**
         * group_num : 0
         * group_set : 0
         * group_set_id : 0
         * title :
         * group_price : 0
         * can_open : 0
         * duration : 0
         * goods_list : []
         * is_drop : 0
         * group_end_time : 0
         */

        @SerializedName("group_num")
        private int groupNum;
        @SerializedName("group_set")
        private int groupSet;
        @SerializedName("group_set_id")
        private int groupSetId;
        @SerializedName("group_price")
        private int groupPrice;
        @SerializedName("can_open")
        private int canOpen;
        @SerializedName("goods_list")
        private List<GoodsListBean> goodsList;
        @SerializedName("is_drop")
        private int isDrop;
        @SerializedName("group_end_time")
        private int groupEndTime;
        private int duration;
        private String title;

        /**
         * Public fields read directly by getDiscountStr; discount_type selects how discount_val is
         * rendered.
         */
        public int discount_type;
        public int end_at;
        public String desp;
        public long begin_at;

        public int total_price;
        public int discount_val;


        /**
         * For discount_type 1, discount_val is divided by 10: 80 gives '联报8折' through integer
         * division, and 85 gives '联报8.5折' through one-decimal formatting that follows the default
         * locale. Any other type shows '联报直减' plus the currency symbol and PriceFormatter's
         * rendering of discount_val.
         */
        public String getDiscountStr(){
            String result="";
            if(this.discount_type==1){
                if(this.discount_val%10==0){
                    result="联报"+this.discount_val/10+"折";
                }else{
                    result="联报" + String.format("%.1f", this.discount_val * 1.0F / 10) + "折";
                }
            }else{
                result="联报直减"+ PriceFormatter.CURRENCY_SYMBOL+PriceFormatter.format(this.discount_val);
            }
            return result;
        }

        /**
         * Same TypeToken-based array parsing as arrayOfflineClassInfoFromData, producing activity
         * entries.
         */
        public static List<ActivityInfoBean> arrayActivityInfoBeanFromData(String str) {

            Type listType = new TypeToken<ArrayList<ActivityInfoBean>>(){}.getType();

            return new Gson().fromJson(str, listType);
        }

        public int getGroupNum() {
            return groupNum;
        }

        public void setGroupNum(int groupNum) {
            this.groupNum = groupNum;
        }

        public int getGroupSet() {
            return groupSet;
        }

        public void setGroupSet(int groupSet) {
            this.groupSet = groupSet;
        }

        public int getGroupSetId() {
            return groupSetId;
        }

        public void setGroupSetId(int groupSetId) {
            this.groupSetId = groupSetId;
        }

        public int getGroupPrice() {
            return groupPrice;
        }

        public void setGroupPrice(int groupPrice) {
            this.groupPrice = groupPrice;
        }

        public int getCanOpen() {
            return canOpen;
        }

        public void setCanOpen(int canOpen) {
            this.canOpen = canOpen;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public List<GoodsListBean> getGoodsList() {
            return goodsList;
        }

        public void setGoodsList(List<GoodsListBean> goodsList) {
            this.goodsList = goodsList;
        }

        public int getIsDrop() {
            return isDrop;
        }

        public void setIsDrop(int isDrop) {
            this.isDrop = isDrop;
        }

        public int getGroupEndTime() {
            return groupEndTime;
        }

        public void setGroupEndTime(int groupEndTime) {
            this.groupEndTime = groupEndTime;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * One goods entry in goods_list; goods_id is a long here, unlike the String goodsId on
         * OfflineClassInfo.
         */
        public static class GoodsListBean {

            @SerializedName("class_id")
            private int classId;
            @SerializedName("goods_id")
            private long goodsId;
            @SerializedName("goods_type")
            private int goodsType;

            public static List<GoodsListBean> arrayGoodsListBeanFromData(String str) {
                Type listType = new TypeToken<ArrayList<GoodsListBean>>(){}.getType();
                return new Gson().fromJson(str, listType);
            }

            public int getClassId() {
                return classId;
            }

            public void setClassId(int classId) {
                this.classId = classId;
            }

            public long getGoodsId() {
                return goodsId;
            }

            public void setGoodsId(long goodsId) {
                this.goodsId = goodsId;
            }

            public int getGoodsType() {
                return goodsType;
            }

            public void setGoodsType(int goodsType) {
                this.goodsType = goodsType;
            }
        }
    }

    /**
     * One sub-class of the course; its beginAt is in epoch seconds, and getState scans these
     * values to find the latest session.
     */
    public static class SubsInfoBean {
        @SerializedName("price")
        private int price;
        @SerializedName("begin_at")
        private int beginAt;
        @SerializedName("end_at")
        private int endAt;
        @SerializedName("sub_index")
        private int subIndex;
        @SerializedName("subclass_id")
        private int subclassId;
        @SerializedName("teacher_id")
        private int teacherId;
        @SerializedName("teacher_name")
        private String teacherName;
        //表示是否购买该课
        private boolean isBuy;

        public boolean isBuy() {
            return isBuy;
        }

        public void setBuy(boolean buy) {
            isBuy = buy;
        }

        /**
         * Public and unannotated, so default Gson naming fills it from a JSON key spelled
         * overTimeInterval.
         */
        public long[] overTimeInterval;
        private boolean cart_exist;

        /**
         * Same array parsing pattern, producing sub-class entries.
         */
        public static List<SubsInfoBean> arraySubsInfoBeanFromData(String str) {

            Type listType = new TypeToken<ArrayList<SubsInfoBean>>(){}.getType();

            return new Gson().fromJson(str, listType);
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getBeginAt() {
            return beginAt;
        }

        public void setBeginAt(int beginAt) {
            this.beginAt = beginAt;
        }

        public int getEndAt() {
            return endAt;
        }

        public void setEndAt(int endAt) {
            this.endAt = endAt;
        }

        public int getSubIndex() {
            return subIndex;
        }

        public long[] getOverTimeInterval() {
            return overTimeInterval;
        }

        public void setOverTimeInterval(long[] overTimeInterval) {
            this.overTimeInterval = overTimeInterval;
        }

        public void setSubIndex(int subIndex) {
            this.subIndex = subIndex;
        }

        public int getSubclassId() {
            return subclassId;
        }

        public void setSubclassId(int subclassId) {
            this.subclassId = subclassId;
        }

        public int getTeacherId() {
            return teacherId;
        }

        public void setTeacherId(int teacherId) {
            this.teacherId = teacherId;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }
    }
}
