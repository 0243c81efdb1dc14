/*
 * Collects the editable profile fields as public fields ready to be posted.
 */
package com.welriza.app.bean.edit_user;

import com.welriza.app.bean.user.UserInfo;

public class PostData {
    public String real_name;
    public String nickname;
    public int gender;
    public String birthdate;
    public String graduation_year;
    public String province;
    public String school;
    public String signature;

    /**
     * Copies each of the eight fields from the matching UserInfo getter. A null userInfo throws
     * NullPointerException on the first call, and String values are shared with the source object,
     * not duplicated.
     */
    public static PostData create(UserInfo userInfo) {
        PostData data = new PostData();
        data.real_name = userInfo.getReal_name();
        data.nickname = userInfo.getNickname();
        data.gender = userInfo.getGender();
        data.birthdate = userInfo.getBirthdate();
        data.graduation_year = userInfo.getGraduation_year();
        data.province = userInfo.getProvince();
        data.school = userInfo.getSchool();
        data.signature = userInfo.getSignature();
        return data;
    }
}
