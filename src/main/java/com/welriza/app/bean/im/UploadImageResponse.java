package com.welriza.app.bean.im;

import base.BaseResponse;

/**
 * URLs of the uploaded chat images, in upload order.
 */
public class UploadImageResponse extends BaseResponse {
    private String[] data;

    public String[] getData() {
        return data;
    }
}
