/*
 * Wraps a reply list of tracking configurations, each pairing an id and page type with four utm_
 * string fields.
 */
package com.welriza.app.bean.main;

import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class UtmListBean extends BaseResponse {


    private List<UtmConfig> list;

    /**
     * Returns an immutable empty list when nothing was set, so callers can loop without a null
     * check but must not add to the result.
     */
    public List<UtmConfig> getList() {
        return list == null ? Collections.emptyList() : list;
    }

    public void setList(List<UtmConfig> list) {
        this.list = list;
    }

    public static class UtmConfig {

        public int id;
        public int page_type;
        public String utm_source;
        public String utm_medium;
        public String utm_campaign;
        public String utm_content;
    }

}
