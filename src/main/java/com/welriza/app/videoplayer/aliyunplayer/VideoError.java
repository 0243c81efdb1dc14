package com.welriza.app.videoplayer.aliyunplayer;

/**
 * Kinds of playback failure; VideoErrorViewHolder picks the tip text and the retry button
 * visibility from these.
 */
public enum VideoError {
    NO_VIDEO,              //无视频播放
    NETWORK_ERROR,         //网络错误
    STORAGE_SPACES_SHORT,  //磁盘空间不足
    OTHERS                 //其他错误
}
