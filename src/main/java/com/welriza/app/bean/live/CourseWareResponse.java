/*
 * Extends BaseResponse with a presence flag, a CourseWare object and a separate URL string.
 */
package com.welriza.app.bean.live;

import base.BaseResponse;

public class CourseWareResponse extends BaseResponse {

    public boolean hasCourseware;
    public CourseWare courseware;
    public String courseware_url;

}
