/*
 * Response whose nested AuthData holds the playback authorisation values for one video, all of
 * them Strings.
 */
package com.welriza.app.bean.video;

import base.BaseResponse;

public class VideoPlayAuthResponse extends BaseResponse {


    public AuthData data;

    public static class AuthData{
        public String play_auth;
        public String auth_timeout;
        public String region;
        public String video_id;
    }

}
