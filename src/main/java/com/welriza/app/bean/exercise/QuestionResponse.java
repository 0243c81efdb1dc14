/*
 * Describes one exercise question as parsed into a BaseResponse. It holds HTML fragments for the
 * head, parameters, sub-questions and analysis, the right answers, question-type and difficulty
 * arrays, assorted int and boolean status fields, and the user's answers. Three static nested
 * Serializable classes hold the analysis, each sub-question's options and each user answer. The
 * sub-question and user-answer getters replace null with an immutable empty list, and
 * getUserAnswer searches the user answers by question index.
 */
package com.welriza.app.bean.exercise;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class QuestionResponse extends BaseResponse{

    private String attributes;
    /**
     * Backs two accessor pairs, getDiffcult/getDifficult and setDiffcult/setDifficult, which read
     * and write this same field.
     */
    private int difficult;
    /**
     * Kept separate from html_analysis; nothing here ties this flag to whether html_analysis is
     * null.
     */
    private boolean hasAnalysis;
    private Analysis html_analysis;
    private String html_head;
    private String html_parameters;
    private List<SubQuestion> html_subquestion;
    private int interesting;
    private int is_right;
    private String module;
    private int paid_result;
    /**
     * The getter returns this same array, not a copy, so a caller changing its elements changes
     * this object. The same holds for question_type.
     */
    private int[] predifficult;
    private int price;
    private String question_id;
    private int[] question_type;
    /**
     * Unlike the two list fields with fallbacks, getRight_answer can return null.
     */
    private List<String> right_answer;
    private int self_interesting;
    private int self_step;
    private int self_top;
    private int skipped;
    private int step;
    private String subject;
    private boolean submitted;

    private int top;
    private int total_mark;

    public String getAttributes() {
        return attributes;
    }

    public int getDiffcult() {
        return difficult;
    }

    public int getDifficult() {
        return difficult;
    }

    public Analysis getHtml_analysis() {
        return html_analysis;
    }

    public String getHtml_head() {
        return html_head;
    }

    public String getHtml_parameters() {
        return html_parameters;
    }

    /**
     * Returns an immutable empty list when unset, so adding to the result fails in that case.
     */
    public List<SubQuestion> getHtml_subquestion() {
        if (html_subquestion==null) {
            return Collections.emptyList();
        }
        return html_subquestion;
    }

    public int getInteresting() {
        return interesting;
    }

    public int getIs_right() {
        return is_right;
    }

    public String getModule() {
        return module;
    }

    public int getPaid_result() {
        return paid_result;
    }

    public int[] getPredifficult() {
        return predifficult;
    }

    public int getPrice() {
        return price;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public int[] getQuestion_type() {
        return question_type;
    }

    public List<String> getRight_answer() {
        return right_answer;
    }

    public int getSelf_interesting() {
        return self_interesting;
    }

    public int getSelf_step() {
        return self_step;
    }

    public int getSelf_top() {
        return self_top;
    }

    public int getSkipped() {
        return skipped;
    }

    public int getStep() {
        return step;
    }

    public String getSubject() {
        return subject;
    }

    public int getTop() {
        return top;
    }

    public int getTotal_mark() {
        return total_mark;
    }

    /**
     * Scans the user answers in order and returns the first one whose question_index equals the
     * argument, so duplicates resolve to the earliest entry. For indices [0, 2], asking for 2
     * returns the second entry, while asking for 1 returns null, which callers must check.
     */
    public UserAnswer getUserAnswer(int questionIndex) {
        for (int i = 0; i < getUser_answer().size(); i++) {
            if (questionIndex == getUser_answer().get(i).getQuestion_index()) { // 获取对应题号的答案
                return getUser_answer().get(i);
            }
        }
        return null;
    }

    /**
     * Never null: a missing list becomes an immutable empty list, which also lets getUserAnswer
     * loop safely.
     */
    public List<UserAnswer> getUser_answer() {
        if (user_answer==null) {
            return Collections.emptyList();
        }
        return user_answer;
    }

    /**
     * Declared among the methods but an ordinary field like the others; getUser_answer and
     * setUser_answer read and write it.
     */
    private List<UserAnswer> user_answer;

    public boolean isHasAnalysis() {
        return hasAnalysis;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    /**
     * Same effect as setDifficult; either spelling updates the one difficult field.
     */
    public void setDiffcult(int difficult) {
        this.difficult = difficult;
    }

    public void setDifficult(int difficult) {
        this.difficult = difficult;
    }

    public void setHasAnalysis(boolean hasAnalysis) {
        this.hasAnalysis = hasAnalysis;
    }

    public void setHtml_analysis(Analysis html_analysis) {
        this.html_analysis = html_analysis;
    }

    public void setHtml_head(String html_head) {
        this.html_head = html_head;
    }

    public void setHtml_parameters(String html_parameters) {
        this.html_parameters = html_parameters;
    }

    public void setHtml_subquestion(List<SubQuestion> html_subquestion) {
        this.html_subquestion = html_subquestion;
    }

    public void setInteresting(int interesting) {
        this.interesting = interesting;
    }

    public void setIs_right(int is_right) {
        this.is_right = is_right;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setPaid_result(int paid_result) {
        this.paid_result = paid_result;
    }

    public void setPredifficult(int[] predifficult) {
        this.predifficult = predifficult;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public void setQuestion_type(int[] question_type) {
        this.question_type = question_type;
    }

    public void setRight_answer(List<String> right_answer) {
        this.right_answer = right_answer;
    }

    public void setSelf_interesting(int self_interesting) {
        this.self_interesting = self_interesting;
    }

    public void setSelf_step(int self_step) {
        this.self_step = self_step;
    }

    public void setSelf_top(int self_top) {
        this.self_top = self_top;
    }

    public void setSkipped(int skipped) {
        this.skipped = skipped;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setTotal_mark(int total_mark) {
        this.total_mark = total_mark;
    }

    public void setUser_answer(List<UserAnswer> user_answer) {
        this.user_answer = user_answer;
    }

    /**
     * Static, so an Analysis holds no reference to an enclosing QuestionResponse and can be
     * serialized on its own.
     */
    public static class Analysis implements Serializable {
        private String analysis;
        private String answer;

        public String getAnalysis() {
            return analysis;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnalysis(String analysis) {
            this.analysis = analysis;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }

    public static class SubQuestion implements Serializable {

        /**
         * Returned as stored with no empty-list fallback, so it may be null.
         */
        private List<String> options;
        private String result_name;
        private String result_unit;
        private String sub;

        public List<String> getOptions() {
            return options;
        }

        public String getResult_name() {
            return result_name;
        }

        public String getResult_unit() {
            return result_unit;
        }

        public String getSub() {
            return sub;
        }

        public void setOptions(List<String> options) {
            this.options = options;
        }

        public void setResult_name(String result_name) {
            this.result_name = result_name;
        }

        public void setResult_unit(String result_unit) {
            this.result_unit = result_unit;
        }

        public void setSub(String sub) {
            this.sub = sub;
        }
    }

    /**
     * One answer entry. Its question_id is an int, while the enclosing class stores question_id as
     * a String, so comparing the two needs a conversion.
     */
    public static class UserAnswer implements Serializable {

        private String answer;
        private int answered;
        private int difficult;
        /**
         * Returned as stored, so it may be null when no image answers were set.
         */
        private List<String> img_answer;
        private int is_right;
        private int question_id;
        /**
         * The key that getUserAnswer matches against its argument.
         */
        private int question_index;

        public String getAnswer() {
            return answer;
        }

        public int getAnswered() {
            return answered;
        }

        public int getDifficult() {
            return difficult;
        }

        public List<String> getImg_answer() {
            return img_answer;
        }

        public int getIs_right() {
            return is_right;
        }

        public int getQuestion_id() {
            return question_id;
        }

        public int getQuestion_index() {
            return question_index;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setAnswered(int answered) {
            this.answered = answered;
        }

        public void setDifficult(int difficult) {
            this.difficult = difficult;
        }

        public void setImg_answer(List<String> img_answer) {
            this.img_answer = img_answer;
        }

        public void setIs_right(int is_right) {
            this.is_right = is_right;
        }

        public void setQuestion_id(int question_id) {
            this.question_id = question_id;
        }

        public void setQuestion_index(int question_index) {
            this.question_index = question_index;
        }
    }

}
