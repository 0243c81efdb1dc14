/*
 * Extends BaseResponse with one UserRankInfo that holds a brush count, correctRate as a string and
 * a ranking; its getter returns null when the field is unset.
 */
package com.welriza.app.bean.questions;

import java.io.Serializable;

import base.BaseResponse;

public class QuestionWeekUserRankResponse extends BaseResponse {

    public static class UserRankInfo implements Serializable {

        public int brushNum;
        public String correctRate;
        public int ranking;
    }

    private UserRankInfo userRankInfo;

    public UserRankInfo getUserRankInfo() {
        return userRankInfo;
    }

    public void setUserRankInfo(UserRankInfo userRankInfo) {
        this.userRankInfo = userRankInfo;
    }
}
