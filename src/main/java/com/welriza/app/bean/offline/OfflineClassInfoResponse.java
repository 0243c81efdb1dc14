/*
 * Response wrapper carrying one OfflineClassInfo as its data payload on top of BaseResponse.
 */
package com.welriza.app.bean.offline;

import base.BaseResponse;

public class OfflineClassInfoResponse extends BaseResponse {
    private OfflineClassInfo data;

    public OfflineClassInfo getData() {
        return data;
    }

    public void setData(OfflineClassInfo data) {
        this.data = data;
    }
}
