/*
 * Response listing uploaded image answers, where each Item ties a question id and index to a list
 * of image strings.
 */
package com.welriza.app.bean.contest;

import java.util.List;

import base.BaseResponse;

public class ImageAnswerResponse extends BaseResponse {
    private List<Item> data;

    /**
     * Unlike most responses here, it returns null when data was never set, so callers must check
     * before iterating.
     */
    public List<Item> getData() {
        return data;
    }

    public void setData(List<Item> data) {
        this.data = data;
    }

    public static class Item{
        private List<String> images;
        private String question_id;
        private int question_index;

        /**
         * Also returns null when unset, with no empty-list default here.
         */
        public List<String> getImages() {
            return images;
        }

        public String getQuestion_id() {
            return question_id;
        }

        public int getQuestion_index() {
            return question_index;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }

        public void setQuestion_id(String question_id) {
            this.question_id = question_id;
        }

        public void setQuestion_index(int question_index) {
            this.question_index = question_index;
        }
    }
}
