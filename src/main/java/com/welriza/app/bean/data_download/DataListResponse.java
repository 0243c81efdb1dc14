/*
 * Holds one page of a paged result: the current page number, the total page count and the items on
 * that page. Each Item pairs an int id and a name with a long date, a string done value and an int
 * proton value, all filled through setters.
 */
package com.welriza.app.bean.data_download;

import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class DataListResponse extends BaseResponse{

    private int currentPage;
    private List<Item> reslist;
    private int totalPage;

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Never returns null. A list that was never set comes back as an immutable empty list, so
     * callers can loop without a null check but must not add to it in that case.
     */
    public List<Item> getReslist() {
        if (reslist == null) {
            return Collections.emptyList();
        }
        return reslist;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setReslist(List<Item> reslist) {
        this.reslist = reslist;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    /**
     * Static nested class, so an Item can be created without an enclosing DataListResponse.
     */
    public static class Item {

        private long date;
        private String done;
        private int id;
        private int proton;
        private String res_name;

        public long getDate() {
            return date;
        }

        public String getDone() {
            return done;
        }

        public int getId() {
            return id;
        }

        public int getProton() {
            return proton;
        }

        public String getRes_name() {
            return res_name;
        }

        public void setDate(long date) {
            this.date = date;
        }

        public void setDone(String done) {
            this.done = done;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setProton(int proton) {
            this.proton = proton;
        }

        public void setRes_name(String res_name) {
            this.res_name = res_name;
        }
    }
}
