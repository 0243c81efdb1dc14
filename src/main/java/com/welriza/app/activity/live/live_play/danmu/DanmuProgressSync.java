/*
 * Keeps a sliding ten-minute danmu window loaded around playback. A seek from DanmuController
 * reaches seek, which recentres the window through loadWindow. After start, a one-second
 * main-thread ticker checks whether playback is within 20 s of windowEnd and, if so, loads the
 * next window. Both paths write the shared windowStart and windowEnd and call source.loadRange
 * with seconds. release stops the ticker and clears the source, so the owner must call setSource
 * again before reuse.
 */
package com.welriza.app.activity.live.live_play.danmu;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 弹幕窗口加载：监听seek，调用 loadRange
 */
public class DanmuProgressSync implements DanmuSeekListener {

    /**
     * Supplied by the owner. loadRange receives window bounds in seconds, while getPositionMs
     * reports playback in milliseconds.
     */
    public interface DanmuSource {
        void loadRange(long startSec, long endSec);
        long getPositionMs();
    }

    private static final long WINDOW_SECONDS = 10 * 60; // 10分钟

    private Subscription subscription;

    //弹幕窗口开始时间
    private long windowStart;

    private long windowEnd;

    private DanmuSource source;

    /**
     * Zeroing windowEnd also stops the ticker's reload condition until a new seek or setWindow.
     */
    public void release() {
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
        windowStart = 0 ;
        windowEnd = 0;
        source = null ;
    }


    public void setSource(DanmuSource source) {
        this.source = source;
    }

    //加载窗口
    private void loadWindow(long timeMs) {

        if (source == null) return;

        // The window starts 20 s before the seek point and is clamped at 0. For example, a seek to
        // 95000 ms loads seconds 75 to 675, and a seek to 5000 ms loads 0 to 600.
        windowStart = timeMs/1000 - 20;

        if(windowStart<0){
            windowStart = 0;
        }

        windowEnd = windowStart + WINDOW_SECONDS;

        source.loadRange(windowStart, windowEnd);
    }

    /**
     * Records bounds loaded elsewhere without calling loadRange, so the ticker knows when to
     * advance.
     */
    public void setWindow(long start,long end) {
        windowStart = start;
        windowEnd = end;
    }

    /**
     * Does nothing while a ticker is already running, so repeated calls never stack timers.
     */
    public void start() {

        if (subscription == null || subscription.isUnsubscribed()) {

            subscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Long>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Long aLong) {
                            if (source == null) return;

                            // The check needs windowEnd > 0, so nothing loads before the first
                            // window. For example, windowEnd 675 and position 660000 ms leave 15
                            // s, so seconds 660 to 1260 load. It also fires if playback has
                            // already passed windowEnd.
                            if (windowEnd>0&&windowEnd - source.getPositionMs() / 1000 < 20) {
                                windowStart = source.getPositionMs() / 1000;
                                windowEnd = windowStart + WINDOW_SECONDS;
                                source.loadRange(windowStart, windowEnd);
                            }

                        }
                    });
        }
    }

    @Override
    public void seek(long timeMs) {
        loadWindow(timeMs);
    }

}
