/*
 * Wraps one page of Collect entries and the page position, on top of the BaseResponse fields.
 */
package com.welriza.app.bean.user.collection;

import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class CollectsResponse extends BaseResponse {
    private List<Collect> collects;
    /**
     * Both page values are Strings, so parse them before comparing them or doing arithmetic.
     */
    private String currentPage;
    private String totalPage;

    public List<Collect> getCollects() {
        // Returns a shared immutable empty list instead of null when no list was set, so callers
        // can loop without a null check but cannot add to the result in that case.
        return collects == null ? Collections.<Collect>emptyList() : collects;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public String getTotalPage() {
        return totalPage;
    }

    public void setCollects(List<Collect> collects) {
        this.collects = collects;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public void setTotalPage(String totalPage) {
        this.totalPage = totalPage;
    }
}
