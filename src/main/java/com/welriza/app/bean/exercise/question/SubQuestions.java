/*
 * Serializable holder for one sub-question's state: its answer text, whether it was answered and
 * is right, three separate difficulty values, the option count and the type. Unset int fields stay
 * 0 and answer stays null.
 */
package com.welriza.app.bean.exercise.question;

import java.io.Serializable;

public class SubQuestions implements Serializable {
    private String answer;
    private int answered;
    private int difficult;
    /**
     * difficult, difficult_cur and difficult_ori are stored independently; no method here derives
     * one from another.
     */
    private int difficult_cur;
    private int difficult_ori;
    private int is_right;
    private int option_num;
    /**
     * QuestionOperateResponse.getRightAnswers treats type 4 specially, showing fixed text instead
     * of the right answer.
     */
    private int type;

    public String getAnswer() {
        return this.answer;
    }

    public int getAnswered() {
        return this.answered;
    }

    public int getDifficult() {
        return this.difficult;
    }

    public int getDifficult_cur() {
        return this.difficult_cur;
    }

    public int getDifficult_ori() {
        return this.difficult_ori;
    }

    public int getIs_right() {
        return this.is_right;
    }

    public int getOption_num() {
        return this.option_num;
    }

    public int getType() {
        return this.type;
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

    public void setDifficult_cur(int difficult_cur) {
        this.difficult_cur = difficult_cur;
    }

    public void setDifficult_ori(int difficult_ori) {
        this.difficult_ori = difficult_ori;
    }

    public void setIs_right(int is_right) {
        this.is_right = is_right;
    }

    public void setOption_num(int option_num) {
        this.option_num = option_num;
    }

    public void setType(int type) {
        this.type = type;
    }
}
