/*
 * Holds replay video fields and a list of stream entries. urls has no fallback and may be null.
 */
package com.welriza.app.bean.live;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import base.BaseResponse;

public class LiveReplyResponse extends BaseResponse {

    public String video_cloud;
    public String app_id;
    public String file_id;
    public String sign;
    public String video_id;
    public String t;
    public String us;
    public int video_encryption;
    public List<Url> urls;

    public class Url implements Serializable {
        /**
         * Gson maps the JSON key "definition" onto the field spelled defination. The annotation
         * keeps that mapping even if the field is renamed.
         */
        @SerializedName("definition")
        public int defination;
        public String vbitrate;
        public String url;
        public int vWidth;
        public int vheight;
    }
}
