/*
 * Extends BaseResponse2 with the result of submitting an answer: a right or wrong flag, the
 * submitted answer and the correct answer.
 */
package com.welriza.app.bean.ldl.liveroom;

import java.util.Collections;
import java.util.List;

import base.BaseResponse2;

public class LiveSubmitQuestionResponse extends BaseResponse2{


    public Data data;

    public static class Data {

        private boolean is_right;
        private List<String> answer;
        private List<String> right_answer;

        /**
         * This getter and getAnswer return an empty immutable list instead of null when the field
         * is unset. Callers may iterate the result freely but must not add to it.
         */
        public List<String> getRight_answer() {
            return right_answer == null ? Collections.emptyList() : right_answer;
        }

        public void setRight_answer(List<String> right_answer) {
            this.right_answer = right_answer;
        }

        public boolean isIs_right() {
            return is_right;
        }

        public void setIs_right(boolean is_right) {
            this.is_right = is_right;
        }

        public List<String> getAnswer() {
            return answer == null ? Collections.emptyList() : answer;
        }

        public void setAnswer(List<String> answer) {
            this.answer = answer;
        }
    }
}
