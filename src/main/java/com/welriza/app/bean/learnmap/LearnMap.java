/*
 * Holds one node of a learning map: difficulty, priority, text, lock flags and nested Question and
 * Video progress. getLearnState folds three of these fields into one LearnState; every other
 * member is a plain getter or setter.
 */
package com.welriza.app.bean.learnmap;

import java.io.Serializable;

public class LearnMap implements Serializable {

    private int can_learn;
    private int difficult;
    /**
     * Only zero versus nonzero matters to getLearnState.
     */
    private int end_at;
    private int id;
    private int priority;
    private Question question;
    private String text;
    private int type;
    private int unlocked;
    private Video video;

    public enum LearnState {
        LEARNING,   //学习中
        FINISHED,   //已经完成
        FINISHED_FORCE, //强制完成
        LOCKED      //锁定
    }

    public int getCan_learn() {
        return can_learn;
    }

    public int getDifficult() {
        return difficult;
    }

    public int getEnd_at() {
        return end_at;
    }

    public int getId() {
        return id;
    }

    /**
     * Checks run in a fixed order and the first match wins. A nonzero end_at means FINISHED even
     * if unlocked or can_learn are set. Otherwise unlocked == 1 gives FINISHED_FORCE, then
     * can_learn == 1 gives LEARNING, and anything else gives LOCKED. For example, end_at 0,
     * unlocked 1 and can_learn 1 give FINISHED_FORCE. Flag values other than 1, such as 2, count
     * as off.
     */
    public LearnState getLearnState() {
        LearnState ret;
        if (end_at != 0)
            ret = LearnState.FINISHED;
        else if (unlocked == 1)
            ret = LearnState.FINISHED_FORCE;
        else if (can_learn == 1)
            ret = LearnState.LEARNING;
        else
            ret = LearnState.LOCKED;
        return ret;
    }

    public int getPriority() {
        return priority;
    }

    public Question getQuestion() {
        return question;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public int getUnlocked() {
        return unlocked;
    }

    public Video getVideo() {
        return video;
    }

    public void setCan_learn(int can_learn) {
        this.can_learn = can_learn;
    }

    public void setDifficult(int difficult) {
        this.difficult = difficult;
    }

    public void setEnd_at(int end_at) {
        this.end_at = end_at;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnlocked(int unlocked) {
        this.unlocked = unlocked;
    }

    public void setVideo(Video video) {
        this.video = video;
    }
}
