/*
 * Maps the JSON key questions_count to a list of int arrays; the getter returns an immutable empty
 * list instead of null when the key was absent.
 */
package com.welriza.app.bean.questions;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class QuestionsCountResponse extends BaseResponse {

    @SerializedName("questions_count")
    private List<int[]> qusetionsCount;

    public List<int[]> getQusetionsCount() {
        return qusetionsCount == null ? Collections.<int[]>emptyList() : qusetionsCount;
    }

    public void setQusetionsCount(List<int[]> qusetionsCount) {
        this.qusetionsCount = qusetionsCount;
    }
}
