/*
 * User profile that serves both as a network response, through BaseResponse, and as an ORMLite row
 * in user_info keyed by user_id. Only fields marked @DatabaseField are persisted. The rest, such
 * as auths, awards, tasks, counters and VIP entries, live in memory only and come back null, empty
 * or zero after a load from the table. Several getters reshape raw values for display: slashes in
 * the birthdate, gender and role labels, a school without line feeds, and an empty graduation year
 * in place of 0.
 */
package com.welriza.app.bean.user;

import android.text.TextUtils;

import com.welriza.app.bean.Award;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import base.BaseResponse;

/**
 * ORMLite needs a no-argument constructor, which the implicit default supplies here; adding a
 * constructor with parameters would require an explicit empty one as well.
 */
@DatabaseTable(tableName = "user_info")
public class UserInfo extends BaseResponse {
    //userid
    @DatabaseField(columnName = "user_id", id = true)
    private String user_id;
    //*用户昵称
    @DatabaseField(columnName = "nick_name")
    private String nickname;
    @DatabaseField(columnName = "real_name")
    private String real_name;
    //*用户性别(0-未知 1-男 2-女)
    @DatabaseField(columnName = "gender")
    private int gender;
    //*用户头像l
    @DatabaseField(columnName = "avatar")
    private String avatar;
    //*出生日期
    @DatabaseField(columnName = "birthdate")
    private String birthdate;
    //我的心情log
    @DatabaseField(columnName = "signature")
    private String signature;
    //*用户手机号
    @DatabaseField(columnName = "mobile")
    private String mobile;
    //用户身份(1-管理员 2-老师 3-学生 4-家长 其余-游客)
    @DatabaseField(columnName = "role")
    private int role;
    //就读的学校名称
    @DatabaseField(columnName = "school")
    private String school;
    //省名称
    @DatabaseField(columnName = "province")
    private String province;
    //年级
    @DatabaseField(columnName = "graduation_year")
    private String graduation_year;
    //1为已完善个人信息
    private int is_complete;

    /**
     * auths is not a column, so a copy read from user_info has it null, and getAuths turns that
     * into an empty list.
     */
    private List<AuthItem> auths;

    /**
     * awards has no null guard in its getter, unlike auths and vip_plus.
     */
    private List<Award> awards;

    private int proton;

    private int neutron;

    private String  is_tester;

    /**
     * An array rather than a list, so getExam_result may return null.
     */
    private Exam_result[] exam_result;

    //是否可以通知
    private String can_notify;

    //成就通知提醒
    private String[] achievements_notify;

    private int quark;

    private List<VipPlus> vip_plus;

    private String subject_type;

    private int question_answed;

    private int question_total;

    private String server_time;

    private List<Task> task;

    private int video_total;

    private int video_watched;

    private List<GetAllAchievement> getAllAchievement;

    /**
     * The capitalised name is matched literally, and the count is held as a String, not a number.
     */
    private String UnreadMessageCount;


    /**
     * These accessors sit above their field declarations, which Java allows because fields resolve
     * at class level.
     */
    public String getSkill_count() {
        return skill_count;
    }

    public String getState_record() {
        return state_record;
    }

    public void setSkill_count(String skill_count) {
        this.skill_count = skill_count;
    }

    public void setState_record(String state_record) {
        this.state_record = state_record;
    }

    private String state_record;

    private String skill_count;

    private int withdraw_num;// 可提现数

    private long modify_mobile_at;// 上次修改手机号的时间

    private boolean is_vip_plus;// 是否是vip


    public int getQuark() {
        return quark;
    }

    public List<VipPlus> getVip_plus() {
        // The raw EMPTY_LIST stands in for a missing vip_plus, so callers can loop over the result
        // but cannot add to it.
        return vip_plus == null ? Collections.EMPTY_LIST : vip_plus;
    }

    public void setQuark(int quark) {
        this.quark = quark;
    }

    public void setVip_plus(List<VipPlus> vip_plus) {
        this.vip_plus = vip_plus;
    }

    public String[] getAchievements_notify() {
        return achievements_notify;
    }

    public String getCan_notify() {
        return can_notify;
    }

    public void setAchievements_notify(String[] achievements_notify) {
        this.achievements_notify = achievements_notify;
    }

    public void setCan_notify(String can_notify) {
        this.can_notify = can_notify;
    }

    public String getIs_tester() {
        return is_tester;
    }

    public void setIs_tester(String is_tester) {
        this.is_tester = is_tester;
    }

    public int getNeutron() {
        return neutron;
    }

    public int getProton() {
        return proton;
    }

    public void setNeutron(int neutron) {
        this.neutron = neutron;
    }

    public void setProton(int proton) {
        this.proton = proton;
    }

    public Exam_result[] getExam_result() {
        return exam_result;
    }

    public void setExam_result(Exam_result[] exam_result) {
        this.exam_result = exam_result;
    }

    public List<AuthItem> getAuths() {
        // The typed empty list avoids the raw-type warning that getVip_plus draws, and both
        // results are immutable.
        return auths == null ? Collections.<AuthItem>emptyList() : auths;
    }

    public List<Award> getAwards() {
        // Returns null if awards was never set, which includes any copy loaded from the table.
        return awards;
    }

    public void setAuths(List<AuthItem> auths) {
        this.auths = auths;
    }

    public void setAwards(List<Award> awards) {
        this.awards = awards;
    }



    public String getAvatar() {
        return avatar;
    }

    public String getBirthdate() {
        // Dashes become slashes, so a value shaped YYYY-MM-DD becomes YYYY/MM/DD, and null gives
        // an empty string.
        return birthdate == null ? "" : birthdate.replaceAll("-", "/");
    }

    public int getGender() {
        return gender;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }


    public String getSignature() {
        return signature;
    }


    public String getGenderStr() {
        // 0 maps to an empty label, 1 to 男, and every other value, not only 2, to 女.
        if (gender == 0) {
            return "";
        } else if (gender == 1) {
            return "男";
        } else {
            return "女";
        }
    }

    //2：老师；3：学生；4：家长；1：管理员；其余为游客
    public String getRoleStr() {
        // Each case is a distinct value, so the check order does not matter; role 0, 5 or a
        // negative number falls through to 游客.
        if (role == 2) {
            return "老师";
        } else if (role == 3) {
            return "学生";

        } else if (role == 4) {
            return "家长";

        } else if (role == 1) {
            return "管理员";

        } else {
            return "游客";

        }
    }

    public String getSchool() {
        // Only a non-empty school has its line feeds removed, joining a value split across lines
        // into one; null or empty is returned unchanged.
        if (!TextUtils.isEmpty(school)) {
            return school.replaceAll("\n", "");
        }

        return school;
    }


    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }


    public void setSignature(String signature) {
        this.signature = signature;
    }


    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }



    public boolean is_complete() {
        // Any value other than 1 reads as incomplete, and since is_complete is not a column, a
        // copy loaded from user_info reports false until setIs_complete(1) is called.
        return is_complete == 1;
    }

    public void setIs_complete(int is_complete) {
        this.is_complete = is_complete;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getGraduation_year() {
        // Null, empty or 0 become an empty string that is written back into the field, so this
        // getter changes stored state, and if the object is saved afterwards the column holds an
        // empty string.
        if (TextUtils.isEmpty(graduation_year) || graduation_year.equals("0")) {
            graduation_year = "";
        }
        return graduation_year;
    }

    public void setGraduation_year(String graduation_year) {
        this.graduation_year = graduation_year;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getServer_time() {
        return server_time;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }

    public int getQuestion_answed() {
        return question_answed;
    }

    public void setQuestion_answed(int question_answed) {
        this.question_answed = question_answed;
    }

    public int getQuestion_total() {
        return question_total;
    }

    public void setQuestion_total(int question_total) {
        this.question_total = question_total;
    }

    public String getSubject_type() {
        return subject_type;
    }

    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
    }

    public List<GetAllAchievement> getGetAllAchievement() {
        // Returns an empty typed list when the value is missing, and because this list is not
        // persisted, a copy loaded from the table yields empty until setGetAllAchievement is
        // called.
        return getAllAchievement == null ? Collections.<GetAllAchievement>emptyList() : getAllAchievement;
    }

    public String getUnreadMessageCount() {
        return UnreadMessageCount;
    }

    public void setUnreadMessageCount(String unreadMessageCount) {
        UnreadMessageCount = unreadMessageCount;
    }

    public List<Task> getTask() {
        // Returns null when the task key is missing, with no empty-list fallback.
        return task;
    }

    public void setTask(List<Task> task) {
        this.task = task;
    }

    public long getModify_mobile_at() {
        return modify_mobile_at;
    }

    public int getVideo_total() {
        return video_total;
    }

    public int getVideo_watched() {
        return video_watched;
    }

    public int getWithdraw_num() {
        return withdraw_num;
    }

    public boolean isIs_vip_plus() {
        // Named isIs_vip_plus after the field; is_vip_plus is in memory only and reads false after
        // a table load.
        return is_vip_plus;
    }

    public void setModify_mobile_at(long modify_mobile_at) {
        this.modify_mobile_at = modify_mobile_at;
    }

    public void setVideo_total(int video_total) {
        this.video_total = video_total;
    }

    public void setVideo_watched(int video_watched) {
        this.video_watched = video_watched;
    }

    public void setGetAllAchievement(List<GetAllAchievement> getAllAchievement) {
        this.getAllAchievement = getAllAchievement;
    }

    public void setIs_vip_plus(boolean is_vip_plus) {
        this.is_vip_plus = is_vip_plus;
    }

    public void setWithdraw_num(int withdraw_num) {
        this.withdraw_num = withdraw_num;
    }

    /**
     * msg is inherited from BaseResponse and must be accessible to subclasses for these overrides
     * to compile, and both overrides read and write that same field.
     */
    @Override
    public String getMsg() {
        return msg;
    }

    @Override
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTarget_university() {
        return target_university;
    }

    public void setTarget_university(String target_university) {
        this.target_university = target_university;
    }

    @DatabaseField(columnName = "target_university")
    private String target_university;

    /**
     * One element of the vip_plus list, holding a subject with begin_at and end_at values.
     */
    public static class VipPlus implements Serializable {

        public long begin_at;

        public String subject;

        public long end_at;

        // end_at 为秒级时间戳
        public boolean isValidityForUI(){
            // Integer division turns the current milliseconds into seconds before comparing, so
            // end_at itself still counts as valid; for example, with end_at 1000, a time of
            // 1000999 ms gives 1000 <= 1000 and true, while 1001000 ms gives 1001 and false.
            // begin_at is not checked, so an entry whose start lies ahead still reads as valid.
            return System.currentTimeMillis()/1000 <= end_at;
        }
    }
}
