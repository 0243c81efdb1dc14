/*
 * Wraps a list of QuestionResponse objects. getQuestions turns a null list into an immutable empty
 * list, so callers can iterate without a null check.
 */
package com.welriza.app.bean.exercise;

import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class MultiQuestionsResponse extends BaseResponse {

    private List<QuestionResponse> questions;

    public List<QuestionResponse> getQuestions() {
        if (questions==null) {
            return Collections.emptyList();
        }
        return questions;
    }

    public void setQuestions(List<QuestionResponse> questions) {
        this.questions = questions;
    }
}
