/*
 * Holds a list of question Items read from the JSON key item, each with a question id, text, note,
 * online flag, creation time and integer type. getTypeName turns the type into a Chinese label,
 * and getItemList substitutes an immutable empty list when the list is missing.
 */
package com.welriza.app.bean.questions;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class WrongQuestionListResponse extends BaseResponse {

    public static class Item implements Serializable {

        private long create_at;
        private String note;
        private int online;
        private String question_id;
        private String text;
        private int type;

        public long getCreate_at() {
            return create_at;
        }

        public String getNote() {
            return note;
        }

        public int getOnline() {
            return online;
        }

        public String getQuestion_id() {
            return question_id;
        }

        public String getText() {
            return text;
        }

        public int getType() {
            return type;
        }

        /**
         * Maps 0 to the Chinese label for question practice, 2 to knowledge point and 1 to exam;
         * any other type, such as 3, yields an empty string rather than null.
         */
        public String getTypeName() {
            if (getType() == 0) {
                return "刷题";
            } else if (getType() == 2) {
                return "知识点";
            } else if (getType() == 1) {
                return "考试";
            }
            return "";
        }

        public void setCreate_at(long create_at) {
            this.create_at = create_at;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public void setOnline(int online) {
            this.online = online;
        }

        public void setQuestion_id(String question_id) {
            this.question_id = question_id;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    @SerializedName("item")
    private List<Item> itemList;

    public List<Item> getItemList() {
        // A non-null list is returned as the same object, so changes made to it alter this
        // response.
        return itemList == null ? Collections.<Item>emptyList() : itemList;
    }

    public void setItemList(List<Item> itemList) {
        this.itemList = itemList;
    }
}
