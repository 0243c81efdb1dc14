/*
 * Holds a video address with an optional name and definition. Gson maps the JSON key definition
 * into a string field, which is parsed to an int on demand.
 */
package com.welriza.app.videoplayer.baseplayer;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class VideoUrl {
    private String name;
    private String url;

    //清晰度
    @SerializedName("definition")
    private String definitionStr;
    private int definition_;

    public VideoUrl( String url) {
        this.url = url;
    }

    /**
     * A non-empty definitionStr is reparsed on every call and overrides any int that was set:
     * "720" gives 720, while "HD" logs a stack trace and gives 0. With no string, the stored int
     * is returned.
     */
    public int getDefinition() {
        if (!TextUtils.isEmpty(definitionStr)) {
            try {
                definition_ = Integer.valueOf(definitionStr);
            } catch (Exception e) {
                e.printStackTrace();
                definition_ = 0;
            }
        }

        return definition_;
    }

    public String getDefinitionS() {
        return definitionStr;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setDefinition(int definition) {
        this.definition_ = definition;
    }

    public void setDefinitionS(String definitionS) {
        this.definitionStr = definitionS;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Prints the stored int, which reflects definitionStr only after getDefinition has run.
     */
    @Override
    public String toString() {
        return "VideoUrl{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", definition=" + definition_ +
                '}';
    }

    public VideoUrl(String name, String url) {
        this.name = name;
        this.url = url;
    }


    public VideoUrl(String name, String url, int definition) {
        this.name = name;
        this.url = url;
        this.definition_ = definition;
    }


}
