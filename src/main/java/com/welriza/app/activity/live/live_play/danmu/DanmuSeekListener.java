/*
 * Receives the position that the danmu overlay was just seeked to.
 */
package com.welriza.app.activity.live.live_play.danmu;

public interface DanmuSeekListener {
    void seek(long position);
}
