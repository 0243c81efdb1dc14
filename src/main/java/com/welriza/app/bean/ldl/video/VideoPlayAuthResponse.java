/*
 * Extends BaseResponse2, carrying a same-named class from another package as its data payload.
 */
package com.welriza.app.bean.ldl.video;

import base.BaseResponse2;

public class VideoPlayAuthResponse extends BaseResponse2 {

    public com.welriza.app.bean.video.VideoPlayAuthResponse data;

}
