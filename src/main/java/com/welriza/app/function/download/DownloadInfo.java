package com.welriza.app.function.download;

import java.io.Serializable;

/**
 * 用来填充下载信息
 */
public abstract class DownloadInfo implements DownloadInfo2, Serializable {

}
