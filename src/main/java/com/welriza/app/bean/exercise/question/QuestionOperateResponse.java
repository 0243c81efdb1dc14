/*
 * Holds the server's reply for an operation on a question: difficulty, interest, step and top
 * counts, the user's own values, the analysis HTML, the raw right answers and the sub-questions.
 * getRightAnswers pairs right_answer with sub_questions by position to build display entries, and
 * RightAnswer.getAnswerForUser turns one entry into text for the user. getMsg, getResult and their
 * setters override BaseResponse members and work on its msg and result fields.
 */
package com.welriza.app.bean.exercise.question;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import base.BaseResponse;

public class QuestionOperateResponse extends BaseResponse {

    private String attributes;
    private int difficult;
    private String html_analysis;
    private int interesting;
    private int is_right;
    private int paid_result;
    private int price;
    /**
     * Raw answers in sub-question order; position i belongs to sub_questions entry i.
     */
    private List<String> right_answer;
    private int self_interesting;
    private int self_step;
    private int self_top;
    private int skipped;
    private int step;
    private List<SubQuestions> sub_questions;
    private String subject;
    private int top;

    public String getAttributes() {
        return attributes;
    }

    public int getDifficult() {
        return difficult;
    }

    public String getHtml_analysis() {
        return html_analysis;
    }

    public int getInteresting() {
        return interesting;
    }

    public int getIs_right() {
        return is_right;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    public int getPaid_result() {
        return paid_result;
    }

    public int getPrice() {
        return price;
    }

    @Override
    public int getResult() {
        return result;
    }

    /**
     * Walks sub_questions with a running index, so each entry reads right_answer at its own
     * position. The index also advances past type 4 entries, so those still use up a slot in
     * right_answer. Returns an empty list if either list is null. It skips non-type-4 entries
     * whose position is past the end of right_answer, so the result can be shorter than
     * sub_questions. Example: types [1, 4, 2] with answers ["12", "x", "3"] give "12", the fixed
     * proof text, then "3".
     */
    public List<RightAnswer> getRightAnswers() {
        List<RightAnswer> result = new ArrayList<>();
        if (right_answer != null && sub_questions != null) {
            int index = 0;
            for (SubQuestions item : sub_questions) {
                if (item.getType() == 4) {
                    //证明题不显示答案
                    RightAnswer rightAnswer = new RightAnswer();
                    rightAnswer.subject = subject;
                    rightAnswer.type = item.getType();
                    rightAnswer.answer = "证明题无需回答";
                    result.add(rightAnswer);
                } else if (index < right_answer.size()) {
                    RightAnswer rightAnswer = new RightAnswer();
                    rightAnswer.subject = subject;
                    rightAnswer.type = item.getType();
                    rightAnswer.answer = right_answer.get(index);
                    result.add(rightAnswer);
                }
                index++;
            }
        }
        return result;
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

    public List<SubQuestions> getSub_questions() {
        return sub_questions;
    }

    public String getSubject() {
        return subject;
    }

    public int getTop() {
        return top;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public void setDifficult(int difficult) {
        this.difficult = difficult;
    }

    public void setHtml_analysis(String html_analysis) {
        this.html_analysis = html_analysis;
    }

    public void setInteresting(int interesting) {
        this.interesting = interesting;
    }

    public void setIs_right(int is_right) {
        this.is_right = is_right;
    }

    @Override
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPaid_result(int paid_result) {
        this.paid_result = paid_result;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    @Override
    public void setResult(int result) {
        this.result = result;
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

    public void setSub_questions(List<SubQuestions> sub_questions) {
        this.sub_questions = sub_questions;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * One displayable answer, carrying the subject and sub-question type that getAnswerForUser
     * uses to choose how to format it.
     */
    public static class RightAnswer implements Serializable {
        public String answer;
        public String subject;
        public int type;

        /**
         * Only subject PHY with type 2 is reformatted; every other case returns answer unchanged,
         * which may be null.
         */
        public String getAnswerForUser() {
            String result = "";
            if ("PHY".equals(subject)) {
                if (type == 2) {
                    // answer is a bit mask; each set bit maps to an option letter starting at A
                    char c = 'A';
                    int value = 1;
                    try{
                        // If answer is null or not an integer, the exception is caught and value
                        // stays 1, so the output becomes "A ".
                        value = Integer.valueOf(answer);
                    }catch (Exception e){e.printStackTrace();}
                    // Only the low 8 bits are checked, giving letters A through H, and each chosen
                    // letter is followed by a space. Example: answer "5" is binary 101, so the
                    // result is "A C ".
                    for (int i = 0; i < 8; i++) {
                        int t = 0x01 << i;
                        boolean tag = (value & t) == t;
                        if (tag) {
                            result += c + " ";
                        }
                        c++;
                     }
                } else
                    result= answer;
            } else  if ("BIO".equals(subject)) {
                result= answer;
            }else{
                result= answer;
            }
            return result;
        }
    }
}
