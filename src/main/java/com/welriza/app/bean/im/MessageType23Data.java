/*
 * Holds a message payload: a class list, union state, links and LiveQuestion items, plus ids,
 * duration, point and type numbers. The list getters return an empty list instead of null, so
 * callers can iterate at once. The union object and its keys are mapped with Gson's
 * SerializedName.
 */
package com.welriza.app.bean.im;

import com.welriza.app.bean.ldl.liveroom.LiveQuestion;
import com.welriza.app.bean.live.UnionInfoBean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class MessageType23Data {

    private List<ClassListItem> class_list;

    public List<ClassListItem> getClass_list() {
        // Collections.EMPTY_LIST is raw and immutable, so the returned list must not be added to
        // when nothing was set.
        return class_list==null?Collections.EMPTY_LIST:class_list;
    }

    public void setClass_list(List<ClassListItem> class_list) {
        this.class_list = class_list;
    }

    /**
     * One class entry: price and virtual_price as ints, begin_at and end_at as longs, a goods id,
     * and a cart_exist flag read through isCart_exist.
     */
    public static class ClassListItem {

        private int price;
        private int class_id;
        private long begin_at;
        private long end_at;
        private String subject;
        private int virtual_price;
        private String goods_id;
        private boolean cart_exist;

        public long getBegin_at() {
            return begin_at;
        }

        public int getClass_id() {
            return class_id;
        }

        public long getEnd_at() {
            return end_at;
        }

        public String getGoods_id() {
            return goods_id;
        }

        public int getPrice() {
            return price;
        }

        public String getSubject() {
            return subject;
        }

        public int getVirtual_price() {
            return virtual_price;
        }

        public boolean isCart_exist() {
            return cart_exist;
        }

        public void setBegin_at(long begin_at) {
            this.begin_at = begin_at;
        }

        public void setCart_exist(boolean cart_exist) {
            this.cart_exist = cart_exist;
        }

        public void setClass_id(int class_id) {
            this.class_id = class_id;
        }

        public void setEnd_at(long end_at) {
            this.end_at = end_at;
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setVirtual_price(int virtual_price) {
            this.virtual_price = virtual_price;
        }
    }

    /**
     * SerializedName maps the key live_union onto a camelCase field; without it the field would not be
     * filled.
     */
    @SerializedName(value = "live_union")
    private Union liveUnion;
    /**
     * May return null; unlike the list getters here, it has no empty fallback.
     */
    public Union getUnion() {
        return liveUnion;
    }

    /**
     * Union state; each field is mapped from its snake_case key by SerializedName.
     */
    public static class Union {

        /**
         * expireTime, unionDuration and unionId are ints with getters only.
         */
        @SerializedName(value = "expire_time")
        private int expireTime;
        @SerializedName(value = "union_quota")
        private int unionQuota;
        @SerializedName(value = "union_info")
        private UnionInfoBean unionInfo;
        @SerializedName(value = "union_duration")
        private int unionDuration;
        @SerializedName(value = "union_id")
        private int unionId;

        public int getExpireTime() {
            return expireTime;
        }

        public int getUnionDuration() {
            return unionDuration;
        }

        public int getUnionId() {
            return unionId;
        }

        public UnionInfoBean getUnionInfo() {
            return unionInfo;
        }

        public int getUnionQuota() {
            return unionQuota;
        }

        /**
         * unionQuota is the only Union field with a setter, so callers can change the quota but
         * not the other union values through this class.
         */
        public void setUnionQuota(int unionquota){this.unionQuota=unionquota;}
    }

    private List<Link> link;

    public List<Link> getLink() {
        return link==null?Collections.EMPTY_LIST:link;
    }

    public void setLink(List<Link> link) {
        this.link = link;
    }

    /**
     * A title and url pair; both are null until set.
     */
    public static class Link {

        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }
    private List<LiveQuestion> question;
    public List<LiveQuestion> getQuestion() {
        return question==null?Collections.EMPTY_LIST:question;
    }

    public void setQuestion(List<LiveQuestion> question) {
        // Unlike the other setters, this one replaces null with the empty list when storing, so
        // the field is never null after this call.
        this.question = question==null?Collections.EMPTY_LIST:question;
    }

    /**
     * Pairs an answer string with a count, using public fields and no methods.
     */
    public static class AnswerCount implements Serializable {

        public int count;
        public String answer;
    }
    private int duration;
    private int subclass_id;
    private int class_id;
    private int point;
    /**
     * messageType is camelCase while the neighbouring ids are snake_case, and none of these fields
     * has SerializedName applied.
     */
    private int messageType;
    private int id;
    private int type;

    public int getClass_id() {
        return class_id;
    }

    public int getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getPoint() {
        return point;
    }

    public int getSubclass_id() {
        return subclass_id;
    }

    public int getType() {
        return type;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setSubclass_id(int subclass_id) {
        this.subclass_id = subclass_id;
    }

    public void setType(int type) {
        this.type = type;
    }
}
