/*
 * Ranking result for one exam: the user's rank and beat percentage, per-question marks and
 * statistics, and forecast entries, all held in public fields.
 */
package com.welriza.app.bean.contest;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import base.BaseResponse;

public class RankResponse extends BaseResponse {
    /**
     * 你打败的同学百分比
     */
    public double beat_percent;
    public int rank;
    public int self_total;
    public int time;

    public String title;
    public String biref;
    /**
     * 考试开始时间
     */
    public long start_at;
    /**
     * 考试上线时间
     */
    public long online_at;
    /**
     * 考试下线时间
     */
    public long offline_at;

    /**
     * A plain array with no accessor, so a missing value stays null.
     */
    public int[] self_marks;
    /**
     * 喝彩的人数
     */
    @SerializedName("all_given_mark")
    public int allGivenMark;
    /**
     * Neither statistic nor forecasts has a null-to-empty getter, so either list can be null.
     */
    public List<Statistic> statistic;

    public static class Statistic{
        public float average;
        public int exam_id;
        public int full;
        public int question_id;
    }

    public List<Forecast> forecasts;
    public static class Forecast{
        public int exam_id;
        public String forecast;
        public String earth_story;
        public int mark;
        public int user_count;
    }



}
