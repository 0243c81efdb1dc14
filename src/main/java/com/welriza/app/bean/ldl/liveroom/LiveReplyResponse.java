/*
 * Extends BaseResponse2 with a nested data block holding a video id, a cloud string and an
 * encryption code.
 */
package com.welriza.app.bean.ldl.liveroom;

import base.BaseResponse2;

public class LiveReplyResponse extends BaseResponse2{

    public Data data;

    public static class Data {

        public String video_id;
        public String video_cloud;
        public int video_encryption;
    }

}
