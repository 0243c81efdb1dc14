/*
 * Extends BaseResponse with two integer amounts, the needed proton and the user's proton. Gson
 * fills them from the need_proton and user_proton keys.
 */
package com.welriza.app.bean.learnmap;

import com.google.gson.annotations.SerializedName;

import base.BaseResponse;

public class LearnPriceResponse extends BaseResponse {
    @SerializedName("need_proton")
    private int needProton;
    @SerializedName("user_proton")
    private int userProton;

    public int getNeedProton() {
        return needProton;
    }

    public int getUserProton() {
        return userProton;
    }

    public void setNeedProton(int needProton) {
        this.needProton = needProton;
    }

    public void setUserProton(int userProton) {
        this.userProton = userProton;
    }
}
