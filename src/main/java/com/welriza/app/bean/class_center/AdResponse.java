/*
 * Response wrapping a single advertisement. Ad holds an image string and link, a type, begin and
 * end times, a class id, an ad_utm_config string map, and a SplashAd with one image per device
 * kind: Android phone, Android pad, iPhone and iPad. Ad keeps its fields private behind plain
 * getters and setters, while SplashAd exposes public fields.
 */
package com.welriza.app.bean.class_center;

import java.io.Serializable;
import java.util.Map;

import base.BaseResponse;

public class AdResponse extends BaseResponse {
    private Ad ad;

    public Ad getAd() {
        return ad;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    public static class Ad implements Serializable {

        private int id;
        private String img_src;
        private int type;
        private String img_href;

        private long begin_at;
        private long end_at;
        private int class_id;
        private long created_at;
        /**
         * Returned as is, so this map is null when absent; no empty-map substitution happens here.
         */
        private Map<String, String> ad_utm_config;
        private String subject_type;
        /**
         * Holds a nested SplashAd object, separate from the plain img_src string above.
         */
        private SplashAd img_src_json;
        private String product_name;
        private int is_deleted;

        public Map<String, String> getAd_utm_config() {
            return ad_utm_config;
        }

        public long getBegin_at() {
            return begin_at;
        }

        public int getClass_id() {
            return class_id;
        }

        public long getCreated_at() {
            return created_at;
        }

        public long getEnd_at() {
            return end_at;
        }

        public int getId() {
            return id;
        }

        public String getImg_href() {
            return img_href;
        }

        public String getImg_src() {
            return img_src;
        }

        public SplashAd getImg_src_json() {
            return img_src_json;
        }


        public String getProduct_name() {
            return product_name;
        }

        public String getSubject_type() {
            return subject_type;
        }

        public int getType() {
            return type;
        }

        public int getIs_deleted() {
            return is_deleted;
        }


        public void setId(int id) {
            this.id = id;
        }

        public void setImg_src(String img_src) {
            this.img_src = img_src;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setImg_href(String img_href) {
            this.img_href = img_href;
        }


        public void setAd_utm_config(Map<String, String> ad_utm_config) {
            this.ad_utm_config = ad_utm_config;
        }

        public void setBegin_at(long begin_at) {
            this.begin_at = begin_at;
        }

        public void setClass_id(int class_id) {
            this.class_id = class_id;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }

        public void setEnd_at(long end_at) {
            this.end_at = end_at;
        }

        public void setIs_deleted(int is_deleted) {
            this.is_deleted = is_deleted;
        }

        public void setImg_src_json(SplashAd img_src_json) {
            this.img_src_json = img_src_json;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public void setSubject_type(String subject_type) {
            this.subject_type = subject_type;
        }

    }

    /**
     * Four public image strings, one per device kind; any of them may be null when the payload
     * leaves it out.
     */
    public static class SplashAd implements Serializable {
        public String android_phone_img;
        public String android_pad_img;
        public String iphone_img;
        public String ipad_img;
    }
}
