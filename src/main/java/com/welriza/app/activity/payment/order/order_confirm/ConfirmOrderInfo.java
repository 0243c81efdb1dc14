/*
 * Serializable holder for one order on the confirm-order step: its list of ConfirmOrderItem goods,
 * two price totals, course labels, a source value, a group id and union data. It only stores what
 * its setters receive; no total is computed from the items.
 */
package com.welriza.app.activity.payment.order.order_confirm;

import com.welriza.app.bean.live.GetUnionResponse;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

// 一单内包含的内容
public class ConfirmOrderInfo implements Serializable {

    /**
     * Kept separate from price. Nothing here derives one from the other or from the items.
     */
    private int total_price;
    private List<ConfirmOrderItem> items;
    private int price;
    private String courseType;
    private String courseBelong;
    private int from;

    public String getCourseBelong() {
        // Returns "未知" instead of null when no belong label was set.
        return null == courseBelong ? "未知" : courseBelong;
    }

    public String getCourseType() {
        return courseType;
    }

    public int getFrom() {
        return from;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Stays -1 until setGroupId is called.
     */
    private int groupId = -1;

    public List<ConfirmOrderItem> getItems() {
        return items;
    }

    public int getPrice() {
        return price;
    }

    public int getTotalPrice() {
        return total_price;
    }

    public List<GetUnionResponse.Data> getUnionInfos() {
        // A missing list returns the shared immutable Collections.EMPTY_LIST. Callers can read it
        // without a null check but must not add to it.
        return null == unionInfos ? Collections.EMPTY_LIST : unionInfos;
    }

    public boolean isHasStartedOrFinishedSubClass() {
        return hasStartedOrFinishedSubClass;
    }

    private List<GetUnionResponse.Data> unionInfos;
    private boolean hasStartedOrFinishedSubClass = false;

    public void setCourseBelong(String courseBelong) {
        this.courseBelong = courseBelong;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setHasStartedOrFinishedSubClass(boolean hasStartedOrFinishedSubClass) {
        this.hasStartedOrFinishedSubClass = hasStartedOrFinishedSubClass;
    }

    public void setItems(List<ConfirmOrderItem> items) {
        this.items = items;
    }

    public void setUnionInfos(List<GetUnionResponse.Data> unionInfos) {
        this.unionInfos = unionInfos;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setTotalPrice(int total_price) {
        this.total_price = total_price;
    }
}
