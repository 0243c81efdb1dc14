/*
 * Holds a set of per-user counters, ranks and flags, on top of the common fields inherited from
 * BaseResponse, with a plain getter and setter for each value. The field names keep their
 * snake_case spelling and carry no name annotations, so any mapper that binds by field name needs
 * keys spelled exactly the same way. Nothing here validates or derives a value: every getter
 * returns what was last stored. Unset ints read as 0, booleans as false and strings as null.
 */
package com.welriza.app.bean.user;

import base.BaseResponse;

/**
 * Extending BaseResponse lets these statistics travel in one object with the shared response
 * fields.
 */
public class UserShareInfoResponse extends BaseResponse {
    private int finish_question_number;
    private int finish_question_rank;
    private int finish_skill_number;
    private int finish_skill_rank;
    private int get_proton_number;
    /**
     * live_hour is kept as a String, unlike the integer counters around it, so callers get the
     * text as given and must parse it themselves if they need a number.
     */
    private String live_hour;
    private int live_number;
    private int live_price;
    private int live_rank;
    /**
     * Both tree fields are strings rather than counts, and they read as null when never set.
     */
    private String max_question_tree;
    private String max_skill_tree;
    private int spend_proton_number;
    private int unlock_question_number;
    private int unlock_video_number;


    /**
     * These three fields follow the same store-and-return pattern as the counters above, and their
     * setters are listed together with the rest.
     */
    private int exam_number;
    /**
     * Booleans default to false, so an unset flag cannot be told apart from an explicit false.
     */
    private boolean is_summer_camp;
    private boolean is_winter_camp;


    public int getFinish_question_number() {
        return finish_question_number;
    }

    public int getFinish_question_rank() {
        return finish_question_rank;
    }

    public int getFinish_skill_number() {
        return finish_skill_number;
    }

    public int getFinish_skill_rank() {
        return finish_skill_rank;
    }

    public int getGet_proton_number() {
        return get_proton_number;
    }

    public String getLive_hour() {
        return live_hour;
    }

    public int getLive_number() {
        return live_number;
    }

    public int getLive_price() {
        return live_price;
    }

    public int getLive_rank() {
        return live_rank;
    }

    public String getMax_question_tree() {
        return max_question_tree;
    }

    public String getMax_skill_tree() {
        return max_skill_tree;
    }

    public int getSpend_proton_number() {
        return spend_proton_number;
    }

    public int getUnlock_question_number() {
        return unlock_question_number;
    }

    public int getUnlock_video_number() {
        return unlock_video_number;
    }

    public int getExam_number() {
        return exam_number;
    }

    /**
     * The accessor name is the field name with "is" in front, which gives isIs_summer_camp, so
     * keep the two in step if either is renamed.
     */
    public boolean isIs_summer_camp() {
        return is_summer_camp;
    }

    public boolean isIs_winter_camp() {
        return is_winter_camp;
    }

    /**
     * Each setter overwrites its one field with no range check, so negative counts or ranks are
     * stored as given.
     */
    public void setExam_number(int exam_number) {
        this.exam_number = exam_number;
    }

    public void setFinish_question_number(int finish_question_number) {
        this.finish_question_number = finish_question_number;
    }

    public void setFinish_question_rank(int finish_question_rank) {
        this.finish_question_rank = finish_question_rank;
    }

    public void setFinish_skill_number(int finish_skill_number) {
        this.finish_skill_number = finish_skill_number;
    }

    public void setFinish_skill_rank(int finish_skill_rank) {
        this.finish_skill_rank = finish_skill_rank;
    }

    public void setGet_proton_number(int get_proton_number) {
        this.get_proton_number = get_proton_number;
    }

    public void setIs_summer_camp(boolean is_summer_camp) {
        this.is_summer_camp = is_summer_camp;
    }

    public void setIs_winter_camp(boolean is_winter_camp) {
        this.is_winter_camp = is_winter_camp;
    }

    public void setLive_hour(String live_hour) {
        this.live_hour = live_hour;
    }

    public void setLive_number(int live_number) {
        this.live_number = live_number;
    }

    public void setLive_price(int live_price) {
        this.live_price = live_price;
    }

    public void setLive_rank(int live_rank) {
        this.live_rank = live_rank;
    }

    public void setMax_question_tree(String max_question_tree) {
        this.max_question_tree = max_question_tree;
    }

    public void setMax_skill_tree(String max_skill_tree) {
        this.max_skill_tree = max_skill_tree;
    }

    public void setSpend_proton_number(int spend_proton_number) {
        this.spend_proton_number = spend_proton_number;
    }

    public void setUnlock_question_number(int unlock_question_number) {
        this.unlock_question_number = unlock_question_number;
    }

    public void setUnlock_video_number(int unlock_video_number) {
        this.unlock_video_number = unlock_video_number;
    }
}
