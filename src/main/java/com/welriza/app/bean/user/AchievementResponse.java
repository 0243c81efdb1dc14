/*
 * Response holding profile strings, monthly, daily and total counters, sign-in counts, four ranks,
 * proton and neutron totals, and a list of GetAllAchievement entries, each exposed through a plain
 * getter and setter.
 */
package com.welriza.app.bean.user;

import java.util.List;

import base.BaseResponse;

public class AchievementResponse extends BaseResponse {

    /**
     * gender and role are Strings here but ints in UserInfo, so values copied between the two need
     * converting, and this class does no mapping.
     */
    private String gender;

    private String head_icon;

    private String nickname;

    private String school;

    private String role;


    private int skillPerMonth;

    private int questionPerMonth;

    private int skillPerDay;

    private int questionPerDay;

    private int skillNum;

    private int questionNum;

    /**
     * The two sign-in counters are independent, and nothing here keeps signinContinuous within
     * signinOfMonth.
     */
    private int signinOfMonth;

    private int signinContinuous;

    /**
     * Ranks are plain ints that read 0 when absent, so a 0 cannot be told apart from a missing
     * value.
     */
    private int skill_rank;

    private int question_rank;

    private int proton_rank;

    private int neutron_rank;

    /**
     * proton and neutron are stored as given, and nothing here derives them from or ties them to
     * their rank fields.
     */
    private int proton;

    private int neutron;

    /**
     * The field name begins with get, which is why its accessors are getGetDoneAchievement and
     * setGetDoneAchievement, and the key it maps to is getDoneAchievement.
     */
    private List<GetAllAchievement> getDoneAchievement;

    public String getGender() {
        return gender;
    }

    /**
     * Returns null when the list is missing, unlike UserInfo.getGetAllAchievement, which
     * substitutes an empty list.
     */
    public List<GetAllAchievement> getGetDoneAchievement() {
        return getDoneAchievement;
    }

    public String getHead_icon() {
        return head_icon;
    }

    public int getNeutron() {
        return neutron;
    }

    public int getNeutron_rank() {
        return neutron_rank;
    }

    public String getNickname() {
        return nickname;
    }

    public int getProton() {
        return proton;
    }

    public int getProton_rank() {
        return proton_rank;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public int getQuestionPerDay() {
        return questionPerDay;
    }

    public int getQuestionPerMonth() {
        return questionPerMonth;
    }

    public int getQuestion_rank() {
        return question_rank;
    }

    public String getRole() {
        return role;
    }

    public String getSchool() {
        return school;
    }

    public int getSigninContinuous() {
        return signinContinuous;
    }

    public int getSigninOfMonth() {
        return signinOfMonth;
    }

    public int getSkillNum() {
        return skillNum;
    }

    public int getSkillPerDay() {
        return skillPerDay;
    }

    public int getSkillPerMonth() {
        return skillPerMonth;
    }

    public int getSkill_rank() {
        return skill_rank;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGetDoneAchievement(List<GetAllAchievement> getDoneAchievement) {
        this.getDoneAchievement = getDoneAchievement;
    }

    public void setHead_icon(String head_icon) {
        this.head_icon = head_icon;
    }

    public void setNeutron(int neutron) {
        this.neutron = neutron;
    }

    public void setNeutron_rank(int neutron_rank) {
        this.neutron_rank = neutron_rank;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setProton(int proton) {
        this.proton = proton;
    }

    public void setProton_rank(int proton_rank) {
        this.proton_rank = proton_rank;
    }

    public void setQuestionNum(int questionNum) {
        this.questionNum = questionNum;
    }

    public void setQuestionPerDay(int questionPerDay) {
        this.questionPerDay = questionPerDay;
    }

    public void setQuestionPerMonth(int questionPerMonth) {
        this.questionPerMonth = questionPerMonth;
    }

    public void setQuestion_rank(int question_rank) {
        this.question_rank = question_rank;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setSigninContinuous(int signinContinuous) {
        this.signinContinuous = signinContinuous;
    }

    public void setSigninOfMonth(int signinOfMonth) {
        this.signinOfMonth = signinOfMonth;
    }

    public void setSkillNum(int skillNum) {
        this.skillNum = skillNum;
    }

    public void setSkillPerDay(int skillPerDay) {
        this.skillPerDay = skillPerDay;
    }

    public void setSkillPerMonth(int skillPerMonth) {
        this.skillPerMonth = skillPerMonth;
    }

    public void setSkill_rank(int skill_rank) {
        this.skill_rank = skill_rank;
    }
}
