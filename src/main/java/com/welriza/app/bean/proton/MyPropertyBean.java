/*
 * Read-only nested holders. Data carries one list of PropertyInfo records plus total. Each
 * PropertyInfo maps the JSON keys changed_num and created_at onto camelCase fields through
 * SerializedName.
 */
package com.welriza.app.bean.proton;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import base.BaseResponse;

/**
 * Paged proton records of the user (v3/userProperty/myProperty).
 */
public class MyPropertyBean extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<PropertyInfo> list;
        private int total;

        public List<PropertyInfo> getList() {
            return list;
        }

        public int getTotal() {
            return total;
        }

        /**
         * One record: a positive changed_num is income, otherwise spending; created_at in seconds.
         */
        public static class PropertyInfo {
            /**
             * Integer rather than int, so a key missing from the JSON leaves the field null under
             * Gson. Callers must check it before unboxing.
             */
            @SerializedName("changed_num")
            private Integer changedNum;
            @SerializedName("created_at")
            private Integer createdAt;
            private String title;

            public Integer getChangedNum() {
                return changedNum;
            }

            public Integer getCreatedAt() {
                return createdAt;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
