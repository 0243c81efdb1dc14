/*
 * Serializable holder for one item on the confirm-order step: class id and title, teachers, three
 * prices, sub-class counts with the remaining sub-class ids, union grouping data, a material list,
 * several int flags and a class time range. It only stores and returns the values set on it, and
 * no field is derived from another. The fields union_id, union_sort and in_cart_at are exposed as
 * getUnionId, getUnionSort and getInCartAt.
 */
package com.welriza.app.activity.payment.order.order_confirm;

import com.welriza.app.bean.order.Order3;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

//单个的商品
public class ConfirmOrderItem implements Serializable {

    private String classId;
    private String title;
    private String teachers;
    /**
     * The three prices are independent ints. Nothing here checks how groupPrice or realPrice
     * relate to originalPrice.
     */
    private int originalPrice;
    private int groupPrice;// 团购价
    private int realPrice;// 真实价格
    private String timeCycle;
    /**
     * isGroup, needAddress and canRefund are stored as int rather than boolean, and their values
     * pass through unchanged.
     */
    private int isGroup;
    private int goodsType;
    /**
     * totalSubCount and leftSubCount are set separately from leftSubClassIds; the count is not
     * taken from the list size.
     */
    private int totalSubCount;
    private int leftSubCount;
    /**
     * unionGroupSort is a long, distinct from the int union_sort, and each has its own setter.
     */
    private long unionGroupSort;
    private List<Integer> leftSubClassIds;
    private String goodsId;
    private int union_sort;
    private String union_id;
    private List<Order3.MaterialInfo> materialInfoList;
    private int needAddress;
    private int canRefund;
    private long in_cart_at;

    public String getUnionId() {
        return union_id;
    }

    public int getUnionSort() {
        return union_sort;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    /**
     * A normal instance field even though it is declared after its setter; it is 0 until set.
     */
    private int activityType;

    public void setCanRefund(int canRefund) {
        this.canRefund = canRefund;
    }

    public void setClassEndTime(long classEndTime) {
        this.classEndTime = classEndTime;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClassStartTime(long classStartTime) {
        this.classStartTime = classStartTime;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public void setGroupPrice(int groupPrice) {
        this.groupPrice = groupPrice;
    }

    public void setInCartAt(long in_cart_at) {
        this.in_cart_at = in_cart_at;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    public void setLeftSubClassIds(List<Integer> leftSubClassIds) {
        this.leftSubClassIds = leftSubClassIds;
    }

    public void setLeftSubCount(int leftSubCount) {
        this.leftSubCount = leftSubCount;
    }

    public void setMaterialInfoList(List<Order3.MaterialInfo> materialInfoList) {
        this.materialInfoList = materialInfoList;
    }

    public void setNeedAddress(int needAddress) {
        this.needAddress = needAddress;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setRealPrice(int realPrice) {
        this.realPrice = realPrice;
    }

    public void setTeachers(String teachers) {
        this.teachers = teachers;
    }

    public void setTimeCycle(String timeCycle) {
        this.timeCycle = timeCycle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalSubCount(int totalSubCount) {
        this.totalSubCount = totalSubCount;
    }

    public void setUnionGroupSort(long unionGroupSort) {
        this.unionGroupSort = unionGroupSort;
    }

    public void setUnionId(String union_id) {
        this.union_id = union_id;
    }

    public void setUnionSort(int union_sort) {
        this.union_sort = union_sort;
    }

    public int getActivityType() {
        return activityType;
    }

    public int getCanRefund() {
        return canRefund;
    }

    public long getClassEndTime() {
        return classEndTime;
    }

    public String getClassId() {
        return classId;
    }

    public long getClassStartTime() {
        return classStartTime;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public int getGroupPrice() {
        return groupPrice;
    }

    public long getInCartAt() {
        return in_cart_at;
    }

    public int getIsGroup() {
        return isGroup;
    }

    public List<Integer> getLeftSubClassIds() {
        // Unlike getMaterialInfoList, this returns null when no ids were set.
        return leftSubClassIds;
    }

    public int getLeftSubCount() {
        return leftSubCount;
    }

    public List<Order3.MaterialInfo> getMaterialInfoList() {
        // Returns the shared immutable Collections.EMPTY_LIST when no materials were set. Callers
        // can iterate without a null check but cannot add to the result.
        return null != materialInfoList ? materialInfoList : Collections.EMPTY_LIST;
    }

    public int getNeedAddress() {
        return needAddress;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public int getRealPrice() {
        return realPrice;
    }

    public String getTeachers() {
        return teachers;
    }

    public String getTimeCycle() {
        return timeCycle;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalSubCount() {
        return totalSubCount;
    }

    public long getUnionGroupSort() {
        return unionGroupSort;
    }

    /**
     * Both times are 0 until their setters run, and nothing enforces that start comes before end.
     */
    private long classStartTime;
    private long classEndTime;

}
