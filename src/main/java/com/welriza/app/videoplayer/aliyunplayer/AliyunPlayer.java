/*
 * Wraps a single Aliyun AliPlayer behind simpler controls, its own listener interfaces and its own
 * numeric codes. The constructor creates the SDK player and registers SDK callbacks. These
 * callbacks cache the state and the buffered and current positions, and they pass prepare,
 * completion, rendering, loading, error and state events to whichever wrapper listeners are set at
 * that moment. A caller sets a source with setDataSource and then calls prepareAsync, which builds
 * either a plain URL source or a VidAuth source parsed from an "[encrypt]" JSON string. After
 * release the SDK reference is null, so each control method does nothing, while the cached getters
 * still return their last values.
 */
package com.welriza.app.videoplayer.aliyunplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.welriza.app.util.LogUtil;
import com.cicada.player.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阿里云播放器
 */
public class AliyunPlayer {
    private static final String TAG = "AliyunPlayer";

    //状态
    public static final int STATE_UNKNOW = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_COMPLETION = 6;
    public static final int STATE_ERROR = 7;

    //错误码
    public static final int ERROR_TIMEOUT = 2001;
    public static final int ERROR_INVALID_INPUT = 2002;
    public static final int ERROR_NO_SUPPORT_CODEC = 2003;
    public static final int ERROR_NO_INPUT = 2004;
    public static final int ERROR_READ = 2005;
    public static final int ERROR_UNKNOWN = 2006;

    //缓冲信息：1001 开始播放 1002开始缓冲,1003结束缓冲
    public static final int INFO_START = 1001;
    public static final int INFO_BUFFER_START = 1002;
    public static final int INFO_BUFFER_END = 1003;

    //清晰度
    public static final String QUALITY_STAND = "SD";//标清
    public static final String QUALITY_FLUENT = "FD";//流畅
    public static final String QUALITY_HIGH = "HD";
    public static final String QUALITY_LOW = "LD";
    public static final String QUALITY_2K = "2K";
    public static final String QUALITY_4K = "4K";

    /**
     * Set once in the constructor and nulled by release, which is why every method that touches it
     * checks for null first.
     */
    private AliPlayer mAliPlayer;
    /**
     * Read only by prepareAsync, so a new value takes effect only when prepareAsync runs again.
     */
    private String mUrl;
    private String mPlayAuth;
    private String mVid;
    private String region;

    /**
     * Written by the SDK state callback and by the JSON failure path in prepareAsync; it stays
     * STATE_IDLE until one of them runs.
     */
    private int mStateCode = STATE_IDLE;
    /**
     * Both positions are set only from SDK info events and are never reset, so they keep their
     * last values across prepare and release.
     */
    private int bufferedPosition;
    private int currentPosition;
    private int videoHeight;
    private int videoWidth;

    /**
     * Each listener field is read when a callback fires rather than captured at registration, so a
     * listener set or replaced later still receives events; while one is null, its event is only
     * logged or dropped.
     */
    private OnStateListener stateListener;// 状态改变的监听
    private OnPreparedListener preparedListener;// 播放器准备好的监听
    private OnErrorListener errorListener;//播放器错误信息的监听
    private OnInfoListener infoListener;//播放器缓冲信息监听
    private OnWillSeekToListener willSeekToListener;//跳转的监听
    private OnCompletedListener completedListener;//播放完成的监听

    /**
     * A null surface is skipped during setup, so output can be attached later through setSurface
     * or setDisplay.
     */
    public AliyunPlayer(Context ctx, Surface surface) {
        mAliPlayer = AliPlayerFactory.createAliPlayer(ctx);
        initPlayer(ctx, surface);
    }

    /**
     * 初始化阿里播放器
     *
     * @param ctx
     * @param surface
     */
    private void initPlayer(Context ctx, Surface surface) {
        //设置log级别
        Logger.getInstance(ctx).setLogLevel(Logger.LogLevel.AF_LOG_LEVEL_DEBUG);
        Logger.getInstance(ctx).enableConsoleLog(true);

        if (surface != null) {
            mAliPlayer.setSurface(surface);
        }

        //配置播放器请求时超时时间
        PlayerConfig config = mAliPlayer.getConfig();
        config.mNetworkTimeout = 60 * 1000;
        mAliPlayer.setConfig(config);

        initPlayerListener();
    }

    /**
     * 阿里播放器设置监听
     */
    private void initPlayerListener() {
        mAliPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                LogUtil.debug(TAG, "视频准备监听------>");
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });

        mAliPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                LogUtil.debug(TAG, "视频播放完成监听------>");
                if (completedListener != null) {
                    completedListener.onCompleted();
                }
            }
        });

        // The first rendered frame reaches the info listener as INFO_START (1001).
        mAliPlayer.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                if (infoListener != null) {
                    infoListener.onInfo(INFO_START);
                }
            }
        });

        mAliPlayer.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                LogUtil.debug(TAG, "视频加载监听------>onLoadingBegin");
                if (infoListener != null) {
                    infoListener.onInfo(INFO_BUFFER_START);
                }
            }

            @Override
            public void onLoadingProgress(int i, float v) {

            }

            @Override
            public void onLoadingEnd() {
                LogUtil.debug(TAG, "视频加载监听------>onLoadingEnd");
                if (infoListener != null) {
                    infoListener.onInfo(INFO_BUFFER_END);
                }
            }
        });

        mAliPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                // Only the buffered and current position codes are stored, and all other info
                // codes are ignored; the long extra value is narrowed to int, so a value above
                // Integer.MAX_VALUE would wrap.
                switch (infoBean.getCode()) {
                    case BufferedPosition: {
                        //缓冲进度
                        bufferedPosition = (int) infoBean.getExtraValue();
                        break;
                    }
                    case CurrentPosition: {
                        //当前播放进度
                        currentPosition = (int) infoBean.getExtraValue();
                        break;
                    }
                }
            }
        });

        mAliPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                LogUtil.debug(TAG, "错误监听------->" + errorInfo.getCode().getValue());
                if (errorListener != null) {
                    errorListener.onError(errorInfo);
                }
            }
        });

        mAliPlayer.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int newState) {
                LogUtil.debug(TAG, "视频状态改变监听------>" + newState);
                // The state is cached before listeners are notified, so a listener that calls
                // isPlaying or getCurrentState inside onState sees the new value.
                mStateCode = newState;
                if (stateListener != null) {
                    stateListener.onState(newState);
                }
            }
        });
    }

    /**
     * 是否正在播放
     *
     * @return
     */
    public boolean isPlaying() {
        // Compares the cached code instead of querying the SDK, and returns false once release has
        // nulled the player.
        boolean isPlaying = false;
        if (mAliPlayer != null) {
            isPlaying = (mStateCode == STATE_PLAYING);
        }
        return isPlaying;
    }

    /**
     * 获取缓冲位置
     *
     * @return
     */
    public int getBufferPercentage() {
        // Returns the last BufferedPosition info value, which is a position rather than a
        // percentage, or 0 before any such event.
        return bufferedPosition;
    }

    /**
     * 获取当前的视频播放位置
     *
     * @return
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * 获取视频总时长
     *
     * @return
     */
    public int getDuration() {
        int dur = 0;
        if (mAliPlayer != null) {
            // The SDK duration is narrowed to int, and the result is 0 after release.
            dur = (int) mAliPlayer.getDuration();
        }
        return dur;
    }

    /**
     * 设置url地址
     * 1.如果使用URL播放方式：直接传入视频地址
     * 2.如果使用vid+playauth方式播放，并且带有加密内容的话则格式如下：
     * mUrl = "[encrypt]{"vid":"xxx","playauth":"xxx","region":"cn-shanghai"}";
     *
     * @param url
     */
    public void setDataSource(String url) {
        // Only stores the string; nothing reaches the SDK until prepareAsync.
        mUrl = url;
    }

    /**
     * 准备播放
     */
    public void prepareAsync() {
        // Does nothing, and fires no listener, when the player has been released or the URL is
        // null or empty.
        if (mAliPlayer != null && !TextUtils.isEmpty(mUrl)) {
            // 加密内容带有 playauth，不写入日志
            LogUtil.error("视频播放地址--------->" + (mUrl.startsWith("[encrypt]") ? "[encrypt]" : mUrl));

            if (mUrl.startsWith("[encrypt]")) {
                //如果使用vid+playauth方式播放，并且带有加密内容的话则格式如下：
                String result = mUrl.substring(9, mUrl.length());
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    // getString throws JSONException when vid or playauth is absent; the catch
                    // below then skips prepare and reports the error to the state and error
                    // listeners.
                    mVid = jsonObject.getString("vid");
                    mPlayAuth = jsonObject.getString("playauth");

                    VidAuth vidAuth = new VidAuth();
                    vidAuth.setVid(mVid);
                    vidAuth.setPlayAuth(mPlayAuth);
                    // Region is optional: setRegion is called only when the key exists, is not
                    // JSON null and is not empty.
                    if (jsonObject.has("region") && !jsonObject.isNull("region")) {
                        region = jsonObject.getString("region");
                        if (!TextUtils.isEmpty(region)) {
                            vidAuth.setRegion(region);
                        }
                    }
                    // Asks for the QUALITY_LOW ("LD") stream and sets an auth timeout of 5 * 60 *
                    // 60 = 18000.
                    vidAuth.setQuality(QUALITY_LOW, false);
                    vidAuth.setAuthTimeout(5 * 60 * 60);
                    mAliPlayer.setDataSource(vidAuth);
                    mAliPlayer.prepare();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Posted like an SDK callback, so it arrives after prepareAsync has returned.
                    final ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setCode(ErrorCode.ERROR_GENERAL_UNKNOWN);
                    errorInfo.setMsg(e.getMessage());
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Drops the report if release ran before this task executed.
                            if (mAliPlayer == null) {
                                return;
                            }
                            // The state is updated and the state listener notified before the
                            // error listener, which is the same order the SDK state callback uses
                            // for caching.
                            mStateCode = STATE_ERROR;
                            if (stateListener != null) {
                                stateListener.onState(STATE_ERROR);
                            }
                            if (errorListener != null) {
                                errorListener.onError(errorInfo);
                            }
                        }
                    });
                }

            } else {
                //如果使用URL播放方式
                UrlSource urlSource = new UrlSource();
                urlSource.setUri(mUrl);
                mAliPlayer.setDataSource(urlSource);
                mAliPlayer.prepare();
            }
        }
    }

    /**
     * 释放
     */
    public void release() {
        // Runs stop, reset and release in that order before clearing the reference; after that
        // this wrapper cannot prepare again, because prepareAsync needs a non-null player.
        if (mAliPlayer != null) {
            mAliPlayer.stop();
            mAliPlayer.reset();
            mAliPlayer.release();
            mAliPlayer = null;
        }
    }

    /**
     * 重置surface
     *
     * @param surface
     */
    public void setSurface(Surface surface) {
        if (mAliPlayer != null) {
            mAliPlayer.setSurface(surface);
        }
    }

    /**
     * 停止
     */
    public void stop() {
        if (mAliPlayer != null) {
            mAliPlayer.stop();
        }
    }

    /**
     * 开始播放
     */
    public void start() {
        if (mAliPlayer != null) {
            mAliPlayer.start();
        }
    }

    /**************************接口*******************************/

    /**
     * 设置播放器准备好的监听
     *
     * @param preparedListener
     */
    public void setOnPreparedListener(OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    /**
     * 设置错误监听
     *
     * @param errorListener
     */
    public void setOnErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * 设置状态改变监听
     *
     * @param stateListener
     */
    public void setOnStateListener(OnStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * 设置播放完成监听
     *
     * @param completedListener
     */
    public void setOnCompletedListener(OnCompletedListener completedListener) {
        this.completedListener = completedListener;
    }

    /**
     * 设置跳转播放位置的监听
     *
     * @param seekToListener
     */
    public void setOnWillSeekToListener(OnWillSeekToListener seekToListener) {
        this.willSeekToListener = seekToListener;
    }

    /**
     * 播放器缓冲信息监听
     *
     * @param infoListener
     */
    public void setOnInfoListener(OnInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    /**
     * 设置surfaceView
     *
     * @param surfaceHolder
     */
    public void setDisplay(SurfaceHolder surfaceHolder) {
        if (mAliPlayer != null) {
            mAliPlayer.setDisplay(surfaceHolder);
        }
    }

    /**
     * 设置播放速率
     *
     * @param speed
     */
    public void setPlaySpeed(float speed) {
        if (mAliPlayer != null) {
            mAliPlayer.setSpeed(speed);
        }
    }

    /**
     * 更改分辨率
     *
     * @param trackInfo
     */
    public void changeQuality(TrackInfo trackInfo) {
        if (mAliPlayer != null) {
            // Selects the track by its index; a null trackInfo throws NullPointerException.
            mAliPlayer.selectTrack(trackInfo.getIndex());
        }
    }

    /**
     * 获取视频信息
     *
     * @return
     */
    public MediaInfo getMediaInfo() {
        MediaInfo mediaInfo = null;
        if (mAliPlayer != null) {
            mediaInfo = mAliPlayer.getMediaInfo();
        }
        return mediaInfo;
    }

    /**
     * 获取视频高
     *
     * @return
     */
    public int getVideoHeight() {
        // Read from the SDK on each call, or 0 after release.
        int videoHeight = 0;
        if (mAliPlayer != null) {
            videoHeight = mAliPlayer.getVideoHeight();
        }
        return videoHeight;
    }

    /**
     * 获取视频宽
     *
     * @return
     */
    public int getVideoWidth() {
        int videoWidth = 0;
        if (mAliPlayer != null) {
            videoWidth = mAliPlayer.getVideoWidth();
        }
        return videoWidth;
    }

    /**
     * 获取当前状态
     *
     * @return
     */
    public int getCurrentState() {
        // May hold an SDK state value or STATE_ERROR set by a JSON failure in prepareAsync.
        return mStateCode;
    }

    /**
     * 暂停
     */
    public void pause() {
        if (mAliPlayer != null) {
            mAliPlayer.pause();
        }
    }

    /**
     * 跳转到改播放的位置
     *
     * @param mesc
     */
    public void seekTo(int mesc) {
        // The listener gets the same value after the request is passed to the SDK, and is skipped
        // entirely after release.
        if (mAliPlayer != null) {
            mAliPlayer.seekTo(mesc);
            if (willSeekToListener != null) {
                willSeekToListener.onWillSeekTo(mesc);
            }
        }
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    /**
     * Receives either the SDK's ErrorInfo or one built by prepareAsync with ERROR_GENERAL_UNKNOWN
     * and the JSON exception message.
     */
    public interface OnErrorListener {
        /**
         * 当在播放中发生错误就会调用此方法
         *
         * @param errorInfo 错误信息
         */
        void onError(ErrorInfo errorInfo);
    }

    public interface OnCompletedListener {
        void onCompleted();
    }

    public interface OnWillSeekToListener {
        void onWillSeekTo(int mesc);
    }

    /**
     * Receives the SDK's state codes as delivered, plus STATE_ERROR from a parse failure in
     * prepareAsync.
     */
    public interface OnStateListener {
        /**
         * 状态改变监听
         *
         * @param state
         */
        void onState(int state);
    }

    /**
     * This class sends it only INFO_START, INFO_BUFFER_START and INFO_BUFFER_END.
     */
    public interface OnInfoListener {
        /**
         * 缓冲改变
         * 1001 开始播放，1002开始缓冲，1003缓冲结束
         *
         * @param bufferInfoStatus
         */
        void onInfo(int bufferInfoStatus);
    }
}
