/*
 * Stand-in for the Aliyun VOD downloader's DownloaderConfig (the SDK is not served here).
 */
package com.aliyun.downloader;

public class DownloaderConfig {

    /**
     * Connect timeout in seconds.
     */
    public int mConnectTimeoutS;
    /**
     * Network timeout in milliseconds.
     */
    public long mNetworkTimeoutMs;
}
