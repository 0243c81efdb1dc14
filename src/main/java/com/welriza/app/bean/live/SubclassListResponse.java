/*
 * Carries a list of sub-classes; the public field may be null.
 */
package com.welriza.app.bean.live;

import java.util.List;

import base.BaseResponse;

public class SubclassListResponse extends BaseResponse {

    public List<LiveSubClass> subclass;

}
