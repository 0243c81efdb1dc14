/*
 * Response carrying a question id and index.
 */
package com.welriza.app.bean.contest;

import base.BaseResponse;

public class SetDiffcultResponse extends BaseResponse {
    /**
     * question_id : 5d5492753013c2cf3b000001
     * question_index : 222
     */

    private String question_id;
    private int question_index;

    /**
     * Overrides the base code getter to return the inherited result field instead, so anything
     * that reads getCode sees that value.
     */
    @Override
    public int getCode() {
        return result;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public int getQuestion_index() {
        return question_index;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public void setQuestion_index(int question_index) {
        this.question_index = question_index;
    }
}
