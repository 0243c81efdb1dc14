/*
 * Serializable course record filled from server JSON, with can_learn and end_at mapped by
 * SerializedName. Its status is not stored; getLearnState derives it from endAt, unlocked and
 * canLearn, and the list providers use that state for labels, colours and the add button.
 */
package com.welriza.app.bean;

import com.welriza.app.bean.learnmap.Question;
import com.welriza.app.bean.learnmap.Video;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Course implements Serializable {
    private int id;

    private String text;

    private int type;

    private String desp;

    @SerializedName("can_learn")
    private int canLearn;

    @SerializedName("end_at")
    private int endAt;

    private Question question;

    private Video video;

    private int difficult;

    // 课程的状态是根据服务器返回的数据推导出来的
    public enum LearnState {
        LEARNING,
        FINISHED,       //通过学习获得的完成状态
        FINISHED_FORCE, //强制完成，当前用于服务器解锁后的状态
        LOCKED;
    }

    /**
     * Priority runs as follows: any non-zero endAt wins, then unlocked equal to 1, then canLearn
     * equal to 1, otherwise LOCKED. Example: endAt 0, unlocked 1 and canLearn 1 give
     * FINISHED_FORCE, not LEARNING. Values other than 1, such as 2, count as not set.
     */
    public LearnState getLearnState() {
        if (endAt != 0){
            return LearnState.FINISHED;
        }else if (unlocked == 1){
            return LearnState.FINISHED_FORCE;
        }else if (canLearn == 1){
            return LearnState.LEARNING;
        }else {
            return LearnState.LOCKED;
        }
    }

    /**
     * Only the value 1 affects getLearnState.
     */
    private int unlocked;

    public int getCanLearn() {
        return canLearn;
    }

    public String getDesp() {
        return desp;
    }

    /**
     * Reads the difficult field, although the getter and setter are spelled differently from it.
     */
    public int getDiffcult() {
        return difficult;
    }

    public int getEndAt() {
        return endAt;
    }

    public int getId() {
        return id;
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

    public int getUnlocked(){
        return unlocked;
    }

    public Video getVideo() {
        return video;
    }

    public void setCanLearn(int canLearn) {
        this.canLearn = canLearn;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public void setDiffcult(int difficult) {
        this.difficult = difficult;
    }

    public void setEndAt(int endAt) {
        this.endAt = endAt;
    }

    public void setId(int id) {
        this.id = id;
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
