/*
 * Response holding three lists: image entries read from the cycleplays key, articles, and
 * recommended classes read from recommend_class. Each list getter returns a shared empty list when
 * its field is null, so callers can iterate without checks, though that empty list rejects
 * changes. RecommendClass nests a ClassInfo whose labels and teachers lists are guarded the same
 * way. Images.AdUtmConfig is reused by RecommendClass and Article for their ad_utm_config fields.
 */
package com.welriza.app.bean.class_center;

import com.welriza.app.bean.cart.Teachers_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class InfoResponse extends BaseResponse {
    /**
     * This field is public, so reading it directly skips the null-to-empty substitution that
     * getImages performs.
     */
    @SerializedName("cycleplays")
    public List<Images> images;
    private List<Article> articles;
    @SerializedName("recommend_class")
    private List<RecommendClass> recommendClass;


    public List<Article> getArticles() {
        return articles == null ? Collections.EMPTY_LIST : articles;
    }

    public List<Images> getImages() {
        return images == null ? Collections.EMPTY_LIST : images;
    }

    public List<RecommendClass> getRecommendClass() {
        return recommendClass == null ? Collections.EMPTY_LIST : recommendClass;
    }

    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }

    public void setImages(List<Images> images) {
        this.images = images;
    }

    public void setRecommendClass(List<RecommendClass> recommendClass) {
        this.recommendClass = recommendClass;
    }

    public static class RecommendClass implements Serializable {

        public int id;
        public String ad_name;
        public int rank_sort;
        public int class_id;
        public String href;
        public String img_url;
        public ClassInfo class_info;
        public Images.AdUtmConfig ad_utm_config;
        /**
         * An object made with the implicit no-argument constructor starts with this preset image
         * string. Anything that assigns app_img_url afterwards replaces the preset, even with
         * null.
         */
        public String app_img_url = "https://lanhu.oss-cn-beijing.aliyuncs.com/SketchPng1fd8c820729815594ca32583af0451f7bab752fd4381d14ff0c420a3d68b2589";
        public String subject_type;

        public static class ClassInfo implements Serializable {

            public int bj_can_see;
            public int begin_at;
            public int end_at;
            public int if_overdue;
            public String subject;
            public int price;
            public String cover;
            public int adCid;
            public int online;
            public int ordered;
            public int sort;
            public int need_address;
            public String ad_pic;
            public int subclass_count;
            public String course_object;
            public String course_belong;
            public String desp;
            public int clasno_id;
            public int goods_type;
            public int class_id;
            public String teachers;
            public int type;
            public int is_allot_ap;
            public String module_name;
            /**
             * Unlike the neighbouring public fields, these two lists are private and reached
             * through getters that turn null into an empty list.
             */
            private List<Labels> labels;
            private List<Teachers_info> teachers_info;
            public String subject_type;
            public long goods_id;
            public int term_of_validity;
            public int class_end_time;
            public int begin_mail_at;

            /**
             * A single label with its id and display name.
             */
            public static class Labels {

                public int id;
                public String label_name;
            }

            public List<Labels> getLabels() {
                return labels == null ? Collections.EMPTY_LIST : labels;
            }

            public void setLabels(List<Labels> labels) {
                this.labels = labels;
            }

            public List<Teachers_info> getTeachers_info() {
                return teachers_info == null ? Collections.EMPTY_LIST : teachers_info;
            }

            public void setTeachers_info(List<Teachers_info> teachers_info) {
                this.teachers_info = teachers_info;
            }
        }
    }

    public static class Article implements Serializable {

        public int id;
        public String title;
        public String img_src;
        public String img_href;
        public Images.AdUtmConfig ad_utm_config;
        public String subject_type;

        /**
         * The only constructor takes a title, an image and a link. The id, ad_utm_config and
         * subject_type fields are left at 0 or null.
         */
        public Article(String title, String img_url, String link) {
            this.title = title;
            this.img_src = img_url;
            this.img_href = link;
        }
    }

    public static class Images implements Serializable {

        public int id;
        public String img_src;
        public String img_href;
        public int class_id;
        public String title;
        public String subject_type;

        public AdUtmConfig ad_utm_config;

        /**
         * Plain string holder shared by Images, Article and RecommendClass; every field is null
         * when absent.
         */
        public static class AdUtmConfig {
            public String utm_source;
            public String utm_medium;
            public String utm_campaign;
            public String utm_content;
            public String type;
        }
    }
}
