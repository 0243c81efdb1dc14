/*
 * Update-check response carrying version codes, prompt text and a download URL.
 */
package com.welriza.app.bean.update;

import base.BaseResponse;

public class UpdateBean extends BaseResponse {
    /**
     最新应用版本号
     */
    public int version_code;

    public String version_name;

    /**
     允许最低的版本,不大于此值的版本被强制升级
     */
    public int must_update_code;

    /**
     更新时的提示语
     */
    public String content;

    /**
     下载地址
     */
    public String url;

    private String must_update;

    /**
     是否强制升级
     */
    @Deprecated
    public boolean isForce() {
        // Only the exact string Y counts as forced, so null, lowercase y or any other value gives
        // false.
        return "Y".equals(must_update);
    }
}
