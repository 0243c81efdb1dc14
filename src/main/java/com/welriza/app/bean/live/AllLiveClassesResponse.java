/*
 * Extends BaseResponse with a public list of LiveClass entries, null if never set.
 */
package com.welriza.app.bean.live;

import java.util.List;

import base.BaseResponse;

public class AllLiveClassesResponse extends BaseResponse {
    public List<LiveClass> classes;
}
