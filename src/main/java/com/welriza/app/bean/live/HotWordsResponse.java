package com.welriza.app.bean.live;

import java.util.List;

import base.BaseResponse;

/**
 * Hot search words of the live course search.
 */
public class HotWordsResponse extends BaseResponse {
    private List<Items> items;

    public List<Items> getItems() {
        return items;
    }

    public static class Items {
        private String keywords;

        public String getKeywords() {
            return keywords;
        }
    }
}
