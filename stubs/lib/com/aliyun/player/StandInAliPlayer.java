/*
 * Stand-in for the Aliyun player SDK's native player (the SDK is not served here). It decodes and
 * draws no video. It walks the SDK's states and reports them through the listeners on the main
 * thread: prepare gives loading begin/end, the prepared state and onPrepared; start gives the
 * started state, rendering start and, once a second, the current and buffered position; reaching
 * the duration gives the completion state and onCompletion. There is no media to measure, so
 * every source lasts DURATION_MS. A VidAuth source has one track, of the quality it asks for.
 */
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;

/**
 * Plays nothing, unlike the SDK's player, which decodes and renders the source: states and
 * positions come from a main-thread timer, every prepared source lasts DURATION_MS whatever its
 * media, and no error is ever reported, since errorListener is stored but never called.
 */
class StandInAliPlayer implements AliPlayer {

    static final long DURATION_MS = 60 * 1000;
    private static final long TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private PlayerConfig config = new PlayerConfig();
    private Object source;
    private MediaInfo mediaInfo;
    private int state = idle;
    private long position;
    private long duration;
    private float speed = 1f;
    private int selectedTrack = -1;
    private boolean renderingStarted;

    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnRenderingStartListener renderingStartListener;
    private OnLoadingStatusListener loadingStatusListener;
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private OnStateChangedListener stateChangedListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != started) {
                return;
            }
            position = Math.min(duration, position + (long) (TICK_MS * speed));
            reportPosition();
            if (position >= duration) {
                changeState(completion);
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    /**
     * The surface here and the display holder below are ignored, whereas the SDK's player draws
     * its video onto them.
     */
    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public PlayerConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    @Override
    public void setDataSource(UrlSource source) {
        setSource(source);
    }

    @Override
    public void setDataSource(VidAuth source) {
        setSource(source);
    }

    private void setSource(Object source) {
        this.source = source;
        position = 0;
        duration = 0;
        mediaInfo = null;
        renderingStarted = false;
        changeState(initalized);
    }

    @Override
    public void prepare() {
        if (source == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (source == null) {
                    return;
                }
                if (loadingStatusListener != null) {
                    loadingStatusListener.onLoadingBegin();
                    loadingStatusListener.onLoadingProgress(100, 0f);
                    loadingStatusListener.onLoadingEnd();
                }
                duration = DURATION_MS;
                mediaInfo = new MediaInfo();
                if (source instanceof VidAuth) {
                    mediaInfo.getTrackInfos().add(new TrackInfo(0, ((VidAuth) source).getQuality()));
                }
                changeState(prepared);
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
    }

    @Override
    public void start() {
        if (state != prepared && state != paused && state != completion) {
            return;
        }
        if (state == completion) {
            position = 0;
        }
        changeState(started);
        if (!renderingStarted) {
            renderingStarted = true;
            if (renderingStartListener != null) {
                renderingStartListener.onRenderingStart();
            }
        }
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    @Override
    public void pause() {
        if (state == started) {
            handler.removeCallbacks(tick);
            changeState(paused);
        }
    }

    @Override
    public void stop() {
        handler.removeCallbacks(tick);
        if (state != idle && state != stopped) {
            changeState(stopped);
        }
    }

    @Override
    public void reset() {
        handler.removeCallbacks(tick);
        source = null;
        mediaInfo = null;
        position = 0;
        duration = 0;
        changeState(idle);
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        source = null;
        preparedListener = null;
        completionListener = null;
        renderingStartListener = null;
        loadingStatusListener = null;
        infoListener = null;
        errorListener = null;
        stateChangedListener = null;
    }

    @Override
    public void seekTo(long position) {
        this.position = Math.max(0, Math.min(duration, position));
        reportPosition();
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Only records the index and no stream changes, unlike the SDK's player, which switches to
     * that track.
     */
    @Override
    public void selectTrack(int index) {
        selectedTrack = index;
    }

    @Override
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /**
     * Always 0 here and in getVideoHeight, as nothing is decoded; the SDK's player gives the
     * video's size once it is known.
     */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    private void changeState(int newState) {
        state = newState;
        if (stateChangedListener != null) {
            stateChangedListener.onStateChanged(newState);
        }
    }

    private void reportPosition() {
        if (infoListener == null) {
            return;
        }
        InfoBean current = new InfoBean();
        current.setCode(InfoCode.CurrentPosition);
        current.setExtraValue(position);
        infoListener.onInfo(current);
        InfoBean buffered = new InfoBean();
        buffered.setCode(InfoCode.BufferedPosition);
        buffered.setExtraValue(duration);
        infoListener.onInfo(buffered);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnRenderingStartListener(OnRenderingStartListener listener) {
        renderingStartListener = listener;
    }

    @Override
    public void setOnLoadingStatusListener(OnLoadingStatusListener listener) {
        loadingStatusListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        stateChangedListener = listener;
    }
}
