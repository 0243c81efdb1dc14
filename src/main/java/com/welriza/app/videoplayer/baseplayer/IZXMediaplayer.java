/*
 * Abstract player that extends Android's MediaPlayerControl with a data source, async prepare,
 * surface and display setup, play speed, quality switching through Aliyun TrackInfo, live mode and
 * listener setters. It also defines the shared codes: quality labels, lifecycle states, error
 * codes in the 2000s and info codes in the 1000s. Debug output goes through ZLog, gated by
 * isDebug.
 */
package com.welriza.app.videoplayer.baseplayer;

import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.MediaController;

import com.aliyun.player.nativeclass.TrackInfo;

/**
 * 播放器控制器
 */
public abstract class IZXMediaplayer implements MediaController.MediaPlayerControl {

    /**
     * The labels are plain strings, so comparisons need equals rather than identity.
     */
    public static final String QUALITY_4K = "4K";
    public static final String QUALITY_2K = "2K";
    public static final String QUALITY_FLUENT = "FD";
    public static final String QUALITY_HIGH = "HD";
    public static final String QUALITY_STAND = "SD";
    public static final String QUALITY_LOW = "LD";

    //state
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_STOPED = 6;
    /**
     * The error state is -1, outside the 0 to 6 run of the other lifecycle values.
     */
    public static final int STATE_ERROR = -1;

    /**
     * Error codes sit in the 2001..2006 block and info codes in 1001..1003, so the two sets never
     * overlap.
     */
    public static final int ERROR_TIMEOUT = 2001;
    public static final int ERROR_INVALID_INPUT = 2002;
    public static final int ERROR_NO_SUPPORT_CODEC = 2003;
    public static final int ERROR_NO_INPUT = 2004;
    public static final int ERROR_READ = 2005;
    public static final int ERROR_UNKNOWN = 2006;

    public static final int INFO_START = 1001;//Player is started.
    public static final int INFO_BUFFER_START = 1002;//Player is start buffering
    public static final int INFO_BUFFER_END = 1003;

    /**
     * Defaults to true, so ZLog writes to logcat until a caller sets it to false.
     */
    public boolean isDebug = true;


    /**
     * Tag and message go straight to Log.d; nothing is logged when isDebug is false.
     */
    public void ZLog(String TAG, String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Each listener receives the player as its first argument, so one listener object can serve
     * several players.
     */
    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(IZXMediaplayer mp, int percent);
    }

    public interface OnCompletedListener {
        void onCompleted(IZXMediaplayer mp);
    }

    public interface OnErrorListener {
        void onError(IZXMediaplayer mp, int errorCode);
    }

    public interface OnInfoListener {
        void onInfo(IZXMediaplayer mp, int what);
    }

    public interface OnPreparedListener {
        void onPrepared(IZXMediaplayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(IZXMediaplayer mp);
    }

    public interface OnWillSeekToListener {
        void onWillSeekTo(IZXMediaplayer mp, int toMsec);
    }

    public interface OnStateListener {
        void onState(IZXMediaplayer mp, int state);
    }

    /**
     * Takes an Aliyun TrackInfo, not one of the QUALITY string labels.
     */
    public abstract void changeQuality(TrackInfo trackInfo);

    public abstract String getDataSource();

    public abstract void prepareAsync();

    public abstract void release();

    public abstract void setDataSource(String path);

    public abstract void setDisplay(SurfaceHolder sh);

    public abstract void setOnBufferingUpdateListener(OnBufferingUpdateListener l);

    public abstract void setOnCompletedListener(OnCompletedListener l);

    public abstract void setOnErrorListener(OnErrorListener l);

    public abstract void setOnInfoListener(OnInfoListener l);

    public abstract void setOnPreparedListener(OnPreparedListener l);

    public abstract void setOnSeekCompleteListener(OnSeekCompleteListener l);

    public abstract void setOnStateListener(OnStateListener l);

    public abstract void setOnWillSeekToListener(OnWillSeekToListener l);

    public abstract void setPlaySpeed(float speed);

    public abstract void setSurface(Surface surface);

    public abstract void stop();

    public abstract void setLive();

    public abstract int getCurrentState();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

}
