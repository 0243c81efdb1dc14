/*
 * Carries one download URL string on top of the shared response fields.
 */
package com.welriza.app.bean.data_download;

import base.BaseResponse;

public class DataDownloadUrlResponse extends BaseResponse {
    public String download_url;
}
