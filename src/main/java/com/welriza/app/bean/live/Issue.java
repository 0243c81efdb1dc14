/*
 * Serializable question-and-answer record whose nine fields are all strings, including ids and
 * times. getIssue and getAnswer return an empty string instead of null, so their results can be
 * shown or measured directly. Every other getter returns its field as stored, which may be null.
 */
package com.welriza.app.bean.live;

import java.io.Serializable;

public class Issue implements Serializable {

    private String andswer_at;
    private String answer;
    private String answer_id;
    private String asked_at;
    private String asked_id;
    private String id;
    private String issue;
    private String state;
    private String subclass_id;

    public String getAndswer_at() {
        return andswer_at;
    }

    public String getAnswer() {
        return answer == null ? "" : answer;
    }

    public String getAnswer_id() {
        return answer_id;
    }

    public String getAsked_at() {
        return asked_at;
    }

    public String getAsked_id() {
        return asked_id;
    }

    public String getId() {
        return id;
    }

    public String getIssue() {
        return issue == null ? "" : issue;
    }

    public String getState() {
        return state;
    }

    public String getSubclass_id() {
        return subclass_id;
    }

    public void setAndswer_at(String andswer_at) {
        this.andswer_at = andswer_at;
    }

    /**
     * A null set here, or through setIssue, still reads back as an empty string from the matching
     * getter.
     */
    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAnswer_id(String answer_id) {
        this.answer_id = answer_id;
    }

    public void setAsked_at(String asked_at) {
        this.asked_at = asked_at;
    }

    public void setAsked_id(String asked_id) {
        this.asked_id = asked_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSubclass_id(String subclass_id) {
        this.subclass_id = subclass_id;
    }
}
