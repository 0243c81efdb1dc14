package com.welriza.app.bean.offline;

import java.io.Serializable;

import base.BaseResponse2;

/**
 * Sign-up form of an offline class, as cached on the server (v1/charge/getCacheOfflineOrder).
 */
public class OfflineOrderResponse extends BaseResponse2 {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The form; also the body posted to v1/charge/cacheOfflineOrder.
     */
    public static class DataBean implements Serializable {
        public String student_name;
        public int grade;
        public String school;
        public String phone;
        public String parent_phone;
        public String city;
        public int class_id;
        public String goods_id;
        public int goods_type;
        public int activity_id;
        public int activity_type;
    }
}
