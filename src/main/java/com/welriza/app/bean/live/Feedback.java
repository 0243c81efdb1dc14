/*
 * Serializable feedback record with id and content strings, integer ratings and a total score.
 */
package com.welriza.app.bean.live;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Feedback implements Serializable {

    public String id;
    public String user_id;
    public String subclass_id;
    public String content;
    public String created_at;
    public int rhythm; //节奏
    public int smooth;
    /**
     * The Java field is spelled diffcult, but Gson reads it from the difficult key.
     */
    @SerializedName("difficult")
    public int diffcult;
    public int score; //总分
}
