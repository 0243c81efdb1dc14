/*
 * Holds a weekly ranking as a list of RankUser entries plus a separate luckUser entry. The list
 * comes from the JSON key ranking, and its getter never returns null.
 */
package com.welriza.app.bean.questions;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class QuestionWeekRankResponse extends BaseResponse {

    public static class RankUser implements Serializable {

        public String avatar;
        public int brush_num;
        public int is_check;
        @SerializedName("id")
        public String rankInfoId;
        public int ranking;
        public String rate;
        public int top;
        public String user_id;
        public String user_name;
        public String user_profile;
    }

    @SerializedName("ranking")
    private List<RankUser> rankUserList;
    private RankUser luckUser;

    /**
     * Unlike the ranking list, this may return null when no lucky user was set.
     */
    public RankUser getLuckUser() {
        return luckUser;
    }

    public List<RankUser> getRankUserList() {

        // The empty fallback is immutable, so adding to the result for a missing list throws
        // UnsupportedOperationException.
        return rankUserList == null ? Collections.<RankUser>emptyList() : rankUserList;
    }

    public void setLuckUser(RankUser luckUser) {
        this.luckUser = luckUser;
    }

    public void setRankUserList(List<RankUser> rankUserList) {
        this.rankUserList = rankUserList;
    }
}
