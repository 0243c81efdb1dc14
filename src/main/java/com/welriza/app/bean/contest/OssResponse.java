/*
 * Response wrapping a single StsResponse in data; getData returns null when data was never set.
 */
package com.welriza.app.bean.contest;

import com.welriza.app.bean.oss.StsResponse;

import base.BaseResponse;

public class OssResponse extends BaseResponse {

    private StsResponse data;

    public StsResponse getData() {
        return data;
    }

    public void setData(StsResponse data) {
        this.data = data;
    }
}
