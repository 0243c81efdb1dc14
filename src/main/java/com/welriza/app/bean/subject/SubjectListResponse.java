/*
 * Response whose subject array is read into a list of Subject entries.
 */
package com.welriza.app.bean.subject;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class SubjectListResponse extends BaseResponse {

    @SerializedName("subject")
    private List<Subject> subjects;

    public List<Subject> getSubjects() {
        // Gives the raw immutable EMPTY_LIST when the key was missing, so callers can loop over it
        // but cannot add to it.
        return subjects == null ? Collections.EMPTY_LIST : subjects;
    }

    public void setSubjects(List<Subject> subjects) {
        this.subjects = subjects;
    }

}
