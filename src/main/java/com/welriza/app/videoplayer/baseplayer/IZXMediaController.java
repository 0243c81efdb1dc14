/*
 * Contract for a playback control overlay tied to an anchor view and an AliyunPlayer, which can be
 * shown with an optional timeout, hidden or disabled.
 */
package com.welriza.app.videoplayer.baseplayer;

import android.view.View;

import com.welriza.app.videoplayer.aliyunplayer.AliyunPlayer;

/**
 * 视频播放器UI控制器
 */
public interface IZXMediaController {

    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(AliyunPlayer zxMediaplayer);

    void show();

    void show(int timeout);
}
