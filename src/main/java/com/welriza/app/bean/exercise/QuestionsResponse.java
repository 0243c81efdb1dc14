/*
 * Lighter response holding a list of question status entries. Each Question carries a String id,
 * the ints is_right, paid_result and skipped, and a submitted flag. getQuestions returns an
 * immutable empty list when the list was never set.
 */
package com.welriza.app.bean.exercise;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class QuestionsResponse extends BaseResponse{

    private List<Question> questions;

    public List<Question> getQuestions() {
        if (questions==null) {
            return Collections.emptyList();
        }
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    /**
     * A non-static inner class, so every Question holds a hidden reference to the
     * QuestionsResponse that created it. Building one from outside needs an existing outer object,
     * as in response.new Question(), and Java serialization of a Question also covers that hidden
     * reference.
     */
    public class Question implements Serializable{

        private int is_right;
        private int paid_result;
        /**
         * Kept as a String, so comparing it with int ids used elsewhere needs a conversion.
         */
        private String question_id;
        private int skipped;
        private boolean submitted;

        public int getIs_right() {
            return is_right;
        }

        public int getPaid_result() {
            return paid_result;
        }

        public String getQuestion_id() {
            return question_id;
        }

        public int getSkipped() {
            return skipped;
        }

        public boolean isSubmitted() {
            return submitted;
        }

        public void setIs_right(int is_right) {
            this.is_right = is_right;
        }

        public void setPaid_result(int paid_result) {
            this.paid_result = paid_result;
        }

        public void setQuestion_id(String question_id) {
            this.question_id = question_id;
        }

        public void setSkipped(int skipped) {
            this.skipped = skipped;
        }

        public void setSubmitted(boolean submitted) {
            this.submitted = submitted;
        }
    }

}
