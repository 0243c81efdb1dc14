/*
 * Paged list response made of BaseResponse2 plus a Data payload holding the current page number,
 * the total page count and that page's OfflineClassItem entries.
 */
package com.welriza.app.bean.ldl;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import base.BaseResponse2;

public class OfflineListResponse extends BaseResponse2 {

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Data data;

    public class Data implements Serializable {
        public int current_page;
        public List<OfflineClassItem> data;

        public int total_pages;

        public int getCurrent_page() {
            return current_page;
        }

        public List<OfflineClassItem> getData() {
            // A null item list comes back as an immutable empty list, so a page whose list was
            // never filled still iterates as zero items.
            return data == null ? Collections.<OfflineClassItem>emptyList() : data;
        }

        public int getTotal_pages() {
            return total_pages;
        }

        public void setCurrent_page(int current_page) {
            this.current_page = current_page;
        }

        public void setData(List<OfflineClassItem> data) {
            this.data = data;
        }

        public void setTotal_pages(int total_pages) {
            this.total_pages = total_pages;
        }
    }
}
