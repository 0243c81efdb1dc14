/*
 * Extends BaseResponse with a public list of Issue records, null if never set.
 */
package com.welriza.app.bean.live;

import java.util.List;

import base.BaseResponse;

public class IssuesResponse extends BaseResponse {

    public List<Issue> issues;

}
