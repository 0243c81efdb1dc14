package com.welriza.app.bean.main;

import com.google.gson.annotations.SerializedName;

import base.BaseResponse;

/**
 * Function switch (v3/systemswitch/funcSwitch): switch state plus an extra JSON string.
 */
public class SwitchBean extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /** "switch" is a Java keyword, so the field takes another name. */
        @SerializedName("switch")
        private Integer switchValue;
        private String extra;

        public Integer getSwitch() {
            return switchValue;
        }

        public String getExtra() {
            return extra;
        }
    }
}
