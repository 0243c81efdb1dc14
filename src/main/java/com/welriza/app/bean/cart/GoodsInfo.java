/*
 * Serializable bean describing one goods item in a cart: many private fields, each mapped
 * one-to-one to a getter and setter, plus a few derived helpers. canBuy applies a stock-and-price
 * rule only to goods_type 5 and returns true for other types. getTimeCycle parses the time_cycle
 * JSON string with Gson into TimeCycle entries and joins the first begin value to the last end
 * value. The getters for chapters, materials_info and material return an immutable empty list in
 * place of null, while the remaining plain getters return their fields unchanged.
 */
package com.welriza.app.bean.cart;

import android.text.TextUtils;

import com.welriza.app.bean.order.Order3;
import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GoodsInfo implements Serializable {
    /**
     * goods_type selects the rule in canBuy, and only the value 5 gets the stock and price checks.
     */
    private int goods_type;
    private int online;
    private String union_id;
    private String intro_text;
    private String intro_link;
    private String voice_intro;
    private String ad_pic;
    private String qr_code;
    private String camp_detail_link;
    private String title; //标题
    private String grade; //级别
    private int exam_id;
    /**
     * type is an int separate from goods_type, and no logic in this class reads it.
     */
    private int type;
    private int is_activity;
    private String subject_type;
    /**
     * Time values come in mixed widths: begin_at, end_at, deadline_at and order_begin_at are long,
     * while order_deadline_at and begin_mail_at below are int.
     */
    private long begin_at;
    private long end_at;
    private long deadline_at;
    private int order_deadline_at;
    private long order_begin_at;

    private int begin_mail_at;

    /**
     * Two int fields share one declaration, and each has its own getter and setter.
     */
    private int boarding_price,limit_score;

    private String desp;

    private long in_cart_at;
    /**
     * price is an int, while virtual_price further down is kept as a String.
     */
    private int price;
    private int discount_number;
    private int discount_end;

    private int adCid;
    private int can_refund;

    private int coupon_type;

    private int order_state;

    private String class_id;
    private int class_group_id;
    private String subject;
    private String module_name;
    private String teachers;
    /**
     * cycle is compared against a fixed literal in getTimeCycle, and time_cycle holds the JSON
     * array that method parses.
     */
    private String cycle;
    private int periods;
    private String cntype;
    private String time_cycle;
    /**
     * need_address, tuition_service_charge and live_class_id share one int declaration.
     */
    private   int need_address,tuition_service_charge,live_class_id;
    private long update_cart_at;
    private long sort;
    private String detail_link;
    private int is_allot_ap;
    /**
     * For both lists here, the getter replaces null with an empty list and otherwise returns the
     * stored list itself, so changes made through it affect this object.
     */
    private List<Chapters> chapters;
    private List<Order3.MaterialInfo> materials_info;
    private int semester;

    private int id;
    private String short_desp;
    private String city;
    /**
     * goods_id is a String, while id above is an int; they are separate fields.
     */
    private String goods_id;
    private int if_overdue;
    /**
     * is_invalid equal to 0 is one of canBuy's type-5 conditions and also the only condition
     * CartResponse's count uses for other types.
     */
    private int is_invalid;
    private String place;
    private String qq_group_num;
    private String virtual_price;


    /**
     * Each list entry is a map from Integer to Integer, and getMaterial replaces only a null list,
     * not null entries.
     */
    private List<Map<Integer,Integer>> material;
    private String cover;
    private int subclass_count;
    /**
     * ordered is int and quota is long, so canBuy's quota > ordered compares after widening
     * ordered to long.
     */
    private int ordered;
    private long quota;

    // 类型5的商品需未失效、有余量且剩余价格大于0
    public boolean canBuy() {
        // Example: is_invalid 0, quota 5, ordered 4 and left_sub_price 100 gives true, while
        // ordered 5 or left_sub_price 0 gives false.
        if (goods_type == 5) {
            return is_invalid == 0 && quota > ordered && left_sub_price > 0;
        }
        // Any other goods_type returns true without reading is_invalid, quota or left_sub_price.
        return true;
    }

    public String getShort_desp() {
        return short_desp;
    }

    public void setShort_desp(String short_desp) {
        this.short_desp = short_desp;
    }

    public List<Order3.MaterialInfo> getMaterials_info() {
        return materials_info ==null? Collections.emptyList(): materials_info;
    }

    public void setMaterials_info(List<Order3.MaterialInfo> materials_info) {
        this.materials_info = materials_info;
    }

    public int getIs_allot_ap() {
        return is_allot_ap;
    }

    public void setIs_allot_ap(int is_allot_ap) {
        this.is_allot_ap = is_allot_ap;
    }

    public long getUpdate_cart_at() {
        return update_cart_at;
    }

    public void setUpdate_cart_at(long update_cart_at) {
        this.update_cart_at = update_cart_at;
    }

    public int getBegin_mail_at() {
        return begin_mail_at;
    }

    public void setBegin_mail_at(int begin_mail_at) {
        this.begin_mail_at = begin_mail_at;
    }

    public int getTuition_service_charge() {
        return tuition_service_charge;
    }

    public int getNeed_address() {
        return need_address;
    }

    public int getLive_class_id() {
        return live_class_id;
    }

    public String getModule_name() {
        return module_name;
    }

    public String getTime_cycle() {
        return time_cycle;
    }

    public List<Map<Integer, Integer>> getMaterial() {
        // Same rule as the other list getters: null becomes an immutable empty list, so adding to
        // that result throws.
        return material == null? Collections.emptyList(): material;
    }

    public void setMaterial(List<Map<Integer, Integer>> material) {
        this.material = material;
    }

    public long getSort() {
        return sort;
    }

    public long getIn_cart_at() {
        return in_cart_at;
    }

    public int getOrder_state() {
        return order_state;
    }

    public void setOrder_state(int order_state) {
        this.order_state = order_state;
    }

    public int getSemester() {
        return semester;
    }

    public void setSemester(int semester) {
        this.semester = semester;
    }

    public void setIn_cart_at(long in_cart_at) {
        this.in_cart_at = in_cart_at;
    }

    public long getBegin_at() {
        return begin_at;
    }

    public void setBegin_at(long begin_at) {
        this.begin_at = begin_at;
    }

    public long getEnd_at() {
        return end_at;
    }

    public void setEnd_at(long end_at) {
        this.end_at = end_at;
    }

    public void setLive_class_id(int live_class_id) {
        this.live_class_id = live_class_id;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public void setTime_cycle(String time_cycle) {
        this.time_cycle = time_cycle;
    }

    public int getBoarding_price() {
        return boarding_price;
    }

    public void setBoarding_price(int boarding_price) {
        this.boarding_price = boarding_price;
    }

    public void setNeed_address(int need_address) {
        this.need_address = need_address;
    }

    public void setTuition_service_charge(int tuition_service_charge) {
        this.tuition_service_charge = tuition_service_charge;
    }

    public int getClasno_id() {
        return clasno_id;
    }

    public void setClasno_id(int clasno_id) {
        this.clasno_id = clasno_id;
    }

    /**
     * left_sub_price must be above 0 for a type-5 item to pass canBuy; clasno_id shares this
     * declaration and is only stored.
     */
    private int left_sub_price,clasno_id;
    /**
     * left_sub_count is only stored, and neither canBuy nor getTimeCycle reads it.
     */
    private int left_sub_count;

    public List<Chapters> getChapters() {
        return chapters==null? Collections.emptyList(): chapters;
    }
    public void setChapters(List<Chapters> chapters) {
        this.chapters = chapters;
    }

    public int getSubclass_count() {
        return subclass_count;
    }

    public void setSubclass_count(int subclass_count) {
        this.subclass_count = subclass_count;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTeachers() {
        return teachers;
    }

    public void setTeachers(String teachers) {
        this.teachers = teachers;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public int getLeft_sub_count() {
        return left_sub_count;
    }


    public long getQuota() {
        return quota;
    }

    public void setQuota(long quota) {
        this.quota = quota;
    }
    public void setLeft_sub_count(int left_sub_count) {
        this.left_sub_count = left_sub_count;
    }
    public int getOrdered() {
        return ordered;
    }
    public void setOrdered(int ordered) {
        this.ordered = ordered;
    }

  public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getGoods_type() {
        return goods_type;
    }

    public void setGoods_type(int goods_type) {
        this.goods_type = goods_type;
    }

    public String getAd_pic() {
        return ad_pic;
    }

    public void setAd_pic(String ad_pic) {
        this.ad_pic = ad_pic;
    }

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public String getCamp_detail_link() {
        return camp_detail_link;
    }

    public void setCamp_detail_link(String camp_detail_link) {
        this.camp_detail_link = camp_detail_link;
    }

    public int getLimit_score() {
        return limit_score;
    }

    public void setLimit_score(int limit_score) {
        this.limit_score = limit_score;
    }

    public String getCntype() {
        return cntype;
    }

    public void setCntype(String cntype) {
        this.cntype = cntype;
    }


    public int getClass_group_id() {
        return class_group_id;
    }

    public void setClass_group_id(int class_group_id) {
        this.class_group_id = class_group_id;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getDetail_link() {
        return detail_link;
    }

    public void setDetail_link(String detail_link) {
        this.detail_link = detail_link;
    }

    public String getIntro_text() {
        return intro_text;
    }

    public void setIntro_text(String intro_text) {
        this.intro_text = intro_text;
    }

    public String getIntro_link() {
        return intro_link;
    }

    public void setIntro_link(String intro_link) {
        this.intro_link = intro_link;
    }

    public String getVoice_intro() {
        return voice_intro;
    }

    public void setVoice_intro(String voice_intro) {
        this.voice_intro = voice_intro;
    }

    public int getDiscount_number() {
        return discount_number;
    }

    public void setDiscount_number(int discount_number) {
        this.discount_number = discount_number;
    }

    public int getDiscount_end() {
        return discount_end;
    }

    public void setDiscount_end(int discount_end) {
        this.discount_end = discount_end;
    }

    public int getAdCid() {
        return adCid;
    }

    public void setAdCid(int adCid) {
        this.adCid = adCid;
    }

    public int getCan_refund() {
        return can_refund;
    }

    public void setCan_refund(int can_refund) {
        this.can_refund = can_refund;
    }

    public int getCoupon_type() {
        return coupon_type;
    }

    public void setCoupon_type(int coupon_type) {
        this.coupon_type = coupon_type;
    }

    public int getLeft_sub_price() {
        return left_sub_price;
    }

    public void setLeft_sub_price(int left_sub_price) {
        this.left_sub_price = left_sub_price;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public int getExam_id() {
        return exam_id;
    }

    public void setExam_id(int exam_id) {
        this.exam_id = exam_id;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIs_activity() {
        return is_activity;
    }

    public void setIs_activity(int is_activity) {
        this.is_activity = is_activity;
    }

    public int getIs_invalid() {
        return is_invalid;
    }

    public void setIs_invalid(int is_invalid) {
        this.is_invalid = is_invalid;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public long getOrder_begin_at() {
        return order_begin_at;
    }

    public void setOrder_begin_at(long order_begin_at) {
        this.order_begin_at = order_begin_at;
    }

    public int getOrder_deadline_at() {
        return order_deadline_at;
    }

    public void setOrder_deadline_at(int order_deadline_at) {
        this.order_deadline_at = order_deadline_at;
    }

    public int getPeriods() {
        return periods;
    }

    public void setPeriods(int periods) {
        this.periods = periods;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getSubject_type() {
        return subject_type;
    }

    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVirtual_price() {
        return virtual_price;
    }

    public void setVirtual_price(String virtual_price) {
        this.virtual_price = virtual_price;
    }

public String getUnion_id() {
        return union_id;
    }

    public void setUnion_id(String union_id) {
        this.union_id = union_id;
    }

    public String getTimeCycle() { // 时间周期
        // Parsing is skipped when cycle equals the literal compared here or time_cycle is null or
        // empty, and both cases return an empty string.
        if (!"无周期".equals(cycle) && !TextUtils.isEmpty(time_cycle)){
            // A new Gson instance parses time_cycle as a JSON array of TimeCycle objects;
            // malformed JSON makes Gson throw JsonSyntaxException, which propagates out of this
            // method.
            List<TimeCycle> timeCycleList = new Gson().fromJson(time_cycle, new TypeToken<List<TimeCycle>>() {}.getType());
            // A JSON null or an empty array yields null or an empty list, and both fall through to
            // the empty string.
            if(timeCycleList != null && timeCycleList.size() > 0){
                // Example: entries with begin_at 8:00, end_at 9:00 and begin_at 10:00, end_at
                // 11:00 give 8:00-11:00; middle entries are ignored, and a missing value prints as
                // null.
                return timeCycleList.get(0).begin_at + "-" + timeCycleList.get(timeCycleList.size() - 1).end_at;
            }
        }
        return "";
    }

    public String getQq_group_num() {
        return qq_group_num;
    }

    public void setQq_group_num(String qq_group_num) {
        this.qq_group_num = qq_group_num;
    }

    public int getIf_overdue() {
        return if_overdue;
    }

    public void setIf_overdue(int if_overdue) {
        this.if_overdue = if_overdue;
    }

    public int getTerm_of_validity() {
        return term_of_validity;
    }

    public void setTerm_of_validity(int term_of_validity) {
        this.term_of_validity = term_of_validity;
    }

    /**
     * term_of_validity is declared after its accessors and behaves as a plain int field.
     */
    private int term_of_validity;

    public String getGoods_id() {
        return goods_id;
    }
    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }
    /**
     * deadline_at is long, unlike order_deadline_at, which is an int.
     */
    public long getDeadline_at() {
        return deadline_at;
    }
    public void setDeadline_at(long deadline_at) {
        this.deadline_at = deadline_at;
    }
}
