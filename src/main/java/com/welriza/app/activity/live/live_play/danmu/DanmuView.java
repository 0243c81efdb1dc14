/*
 * Contract for a danmu overlay covering its lifecycle, visibility, seeking, loading from a path or
 * single items, styling by type, and seek notification.
 */
package com.welriza.app.activity.live.live_play.danmu;

public interface DanmuView{

    void init() ;

    void restart();

    void seek(long position);

    void show();

    void hide();

    void pause();

    void release();

    void start3();

    void resume();

    void loadDanmu(String url,boolean autoStart,boolean goPosStart);

    void addDanmu(String message,long position);

    void setDanmuType(DanmuController.DanmuType danmuType);

    boolean isShown();

    void setSeekListener(DanmuSeekListener seekListener);
}
