/*
 * Hosts an AliyunPlayer inside a RelativeLayout and stacks its overlays on top: a TextureView at
 * child index 0, a progress spinner, a gesture layer, the control bar, and error, replay and
 * live-state panels. Callers first store definition codes and URLs with setQualities and then call
 * play(), which picks a URL by currentQualityIndex and prepares asynchronously; onPrepared seeks
 * back to any saved switch or error position and starts playback. Player callbacks post messages
 * to a main-looper Handler, which shows exactly one of the error, replay or live-state panels and
 * hides the other two. For live content, play() and switchSource tear down and rebuild the player
 * and every overlay through initPlayer, and some errors start a 30-second polling loop that calls
 * play() until a prepare succeeds. onStop releases the live player or pauses a recorded one, and
 * onResume reattaches the kept SurfaceTexture.
 */
package com.welriza.app.videoplayer.aliyunplayer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.live.live_play.danmu.DanmuView;
import com.welriza.app.activity.live.live_play.danmu.DanmuController;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.NetworkUtil;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.videoplayer.gesture.VideoGestureController;
import com.welriza.app.videoplayer.surface.IZXSurfaceView;
import com.welriza.app.videoplayer.surface.ZXTextureView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * 阿里云视频播放View
 * <p>
 * 用法说明：
 * 1. 更新宽度或高度，通知手势更新 {@link #updateGestureWidthHeight }
 * 2. 配置清晰度及播放地址 {@link #setQualities}
 * 3. 播放 {@link #play}
 * 4. 生命周期 {@link #onResume}、{@link #onStop}、{@link #release}
 */
public class AliyunLiveVideoView extends RelativeLayout {

    private final static String TAG = AliyunLiveVideoView.class.getSimpleName();

    /**
     * Bundle keys that carry a VideoError and an optional tip string from the player callbacks to
     * the MSG_SHOW_ERROR_VIEW case of mHandler.
     */
    private static final String BUNDLE_KEY_VIDEO_ERROR = "video_error";
    private static final String BUNDLE_KEY_VIDEO_ERROR_INFO = "video_error_info";

    /**
     * Message codes switched on in mHandler; the only requirement is that the three values differ.
     */
    private static final int MSG_SHOW_ERROR_VIEW = 0xca;
    private static final int MSG_SHOW_LIVESTATE_VIEW = 0xcc;
    private static final int MSG_SHOW_REPLAY_VIEW = 0xce;
    /**
     * Gate for live playback: play() returns early for live content while this is false. init()
     * and release() reset it, so setLiveEnable(true) is needed after each of them.
     */
    private boolean isLiveEnable = false;
    /**
     * Compared against System.currentTimeMillis() / 1000, so both bounds are expected in seconds;
     * a zero in either one is treated in onError as "no schedule configured".
     */
    private long classStartTime;
    private long classEndTime;
    /**
     * Definition codes such as "LD", index-aligned with qualityUrls. A null value makes play()
     * show the no-video state. In video-id mode onPrepared clears and refills this same list from
     * the track infos.
     */
    private List<String> qualities;
    /**
     * Fetched only on the first prepare in video-id mode; once it is non-null, later prepares skip
     * rebuilding the quality list.
     */
    private MediaInfo aliyunMediaInfo;
    /**
     * Same list as aliyunMediaInfo's track infos. The quality dialog ignores selections until it
     * is set, then passes the chosen entry to changeQuality.
     */
    private List<TrackInfo> trackInfoList;
    /**
     * Index into both qualities and qualityUrls. setQualities and onPrepared move it to the "LD"
     * entry when one exists; otherwise it keeps its previous value.
     */
    private int currentQualityIndex = 0;
    private boolean isVideoIdMode = false;
    private List<String> qualityUrls;
    /**
     * Maps definition codes to the labels shown on the definition button and in the dialog; a code
     * missing from this map yields a null label.
     */
    private Map<String, String> qualitieMap = new HashMap<>();

    /**
     * Filled from XML attributes before init(), so initPlayer can hand it to
     * LiveViewHolder.setWidget. It stays empty when the single-argument constructor is used.
     */
    private HashMap<String, Boolean> widgetConfigMap = new HashMap<>();

    /**
     * Kept separately from the TextureView so a texture that survives a background trip can be
     * handed back to the view in runInForeground.
     */
    private SurfaceTexture mSurfaceTexture;
    private ZXTextureView mTextureView;
    /**
     * The Surface currently given to the player; it is released only after a newer one has
     * replaced it.
     */
    private Surface mSurface;
    private ProgressBar mProgressBar;
    private VideoErrorViewHolder mErrorViewHolder;
    private VideoReplayViewHolder mReplayViewHolder;
    private LiveMediaController mMediaController;
    private LiveStateViewHolder mLiveStateViewHolder;
    private LiveViewHolder mLiveViewHolder;
    /**
     * Recreated on every initPlayer; play() releases the old one before a live rebuild.
     */
    private DanmuView danmuControl;
    private int videoVideoHeight;
    private int videoViewWidth;

    /**
     * Shown as dialog labels and also parsed with Float.valueOf, so each entry must be a valid
     * number string.
     */
    private String[] speeds = new String[]{"1.0", "1.25", "1.5", "2.0"};
    private float currentSpeed = 1.0f;
    private int currentSpeedIndex = 0;
    /**
     * -1 marks "not set yet"; initSomeInfo reapplies the price and online count after a rebuild
     * only when both have been set.
     */
    private int mPrice = -1;
    private int mOnLineAmount = -1;
    /**
     * Set by runInBackground. The next onSurfaceTextureAvailable then releases the stored texture
     * and adopts the new one instead of keeping the old one.
     */
    private boolean isFromBackground;
    /**
     * Position to seek to after a quality switch. onPrepared applies it and then resets it to 0.
     */
    private int switchPos;
    /**
     * Position captured in onError, only when it is greater than 0. The next successful prepare
     * seeks to it and then clears it.
     */
    private int errorPos;
    /**
     * Set to null only by release(). Every player callback checks for null and returns early, and
     * the public getters then fall back to defaults.
     */
    private AliyunPlayer mPlayer;
    private Activity mActivity;
    /**
     * The user's danmu choice, kept across rebuilds; initSomeInfo reapplies it to the new
     * controller and button.
     */
    private boolean isDanmuEnable = true;
    private VideoGestureController mGestureController;
    private OnPlayAuthRefreshCallback mPlayAuthRefreshCallback;
    private OnPlayCallback playCallback;
    private String mTitle;
    private boolean _isPlayAuthExpired = false;

    /**
     * The 30-second polling subscription. It is disposed on a successful prepare, in
     * runInBackground and in release().
     */
    private Subscription pullVideo;
    private OnDanmuControlInitListener onDanmuControlInitListener;
    private OnSpecialViewClickListener onSpecialViewClickListener;
    private LiveMediaController.onPadFullscreen onPadFullscreen;
    /**
     * True once polling has started. runInBackground disposes the subscription but leaves this
     * flag set, so runInForeground knows to restart polling; onPrepared and release() clear it.
     */
    private boolean isPull;

    /**
     * Static, so one value is shared by every instance. initPlayer and initListeners read it while
     * building the views, and release() resets it to false for all instances.
     */
    public static boolean isLive = false;

    public DanmuView getDanmuControl() {
        return danmuControl;
    }

    /**
     * Bound to the main looper, so panel changes requested from player callbacks are always
     * applied on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_ERROR_VIEW:
                    // A message without a Bundle is ignored, so no error panel appears.
                    Bundle data = msg.getData();
                    if (data != null) {
                        String errorInfo = data.getString(BUNDLE_KEY_VIDEO_ERROR_INFO);
                        VideoError error = (VideoError) data.getSerializable(BUNDLE_KEY_VIDEO_ERROR);
                        showErrorView(error, errorInfo);
                    }
                    break;
                case MSG_SHOW_REPLAY_VIEW:
                    showReplayView();
                    break;
                case MSG_SHOW_LIVESTATE_VIEW:
                    // Callers pass a boxed Integer (0 or 2) as obj; the cast unboxes it, and
                    // showLiveStateView treats any other value as "none".
                    int type = (int) msg.obj;
                    showLiveStateView(type);
                    break;
            }
        }
    };

    /**
     * Without attributes widgetConfigMap stays empty, so LiveViewHolder receives no widget flags.
     */
    public AliyunLiveVideoView(Context context) {
        super(context);
        init(context);
    }

    public AliyunLiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The TypedArray is recycled inside initParamsValue, which runs before init() so the
        // widget flags exist when the views are built.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AliyunLiveVideoView);
        initParamsValue(a, context);
        init(context);
    }

    public AliyunLiveVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AliyunLiveVideoView);
        initParamsValue(a, context);
        init(context);
    }

    /**
     * Throws a RuntimeException when the context is not an Activity, because the controllers and
     * dialogs are built around mActivity. The label map is filled before initPlayer because
     * initSomeInfo calls setDefinitionText, which reads it.
     */
    private void init(Context context) {
        isLiveEnable = false;
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        } else {
            throw new RuntimeException("context must be activity");
        }

        qualitieMap.put("FD", "流畅");
        qualitieMap.put("LD", "标清");
        qualitieMap.put("SD", "高清");

        qualitieMap.put("HD", "超清");
        initPlayer();
    }

    /**
     * Wires click handlers onto the holders created in initPlayer. initPlayer calls this on every
     * rebuild, because each rebuild inflates new views without listeners.
     */
    private void initListeners() {

        mLiveViewHolder.getBtnDanmu().setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Toggles based on the danmu view's current visibility and records the result in
                // isDanmuEnable, so a later rebuild restores the same choice.
                if (danmuControl.isShown()) {
                    danmuControl.hide();
                    mLiveViewHolder.getDanmuBtnController().closeState();
                    isDanmuEnable = false;
                } else {
                    danmuControl.show();
                    mLiveViewHolder.getDanmuBtnController().openState();
                    isDanmuEnable = true;
                }
                // Each handler reports the click to the Sensors helper as its last step, including
                // on early-return paths such as the null-qualities case below.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        mLiveViewHolder.getReturnView().setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                mMediaController.backpress();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mLiveViewHolder.getIvStop().setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // 状态 4、5 时重播，否则播放中则暂停
                if (mPlayer.getCurrentState() == 4
                        || mPlayer.getCurrentState() == 5) {
                    // Either of the two listed states takes the replay path: stop, seek to 0 and
                    // prepare again through play(). In any other state a click only pauses
                    // playback, and only while playing.
                    replay();
                } else if (mPlayer.isPlaying()) {
                    pause();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mLiveViewHolder.getDefinitionView().setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // With no definitions stored there is nothing to offer, so no dialog is opened.
                if (qualities == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Labels come from qualitieMap, e.g. codes ["SD","LD"] become ["高清","标清"]; a code
                // missing from the map shows as a null entry.
                String[] definitionValues = new String[qualities.size()];
                for (int i = 0; i < qualities.size(); i++) {
                    definitionValues[i] = qualitieMap.get(qualities.get(i));
                }

                new AlertDialog.Builder(getContext())
                        .setSingleChoiceItems(definitionValues, currentQualityIndex,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Choosing the current entry, or choosing before the first
                                        // prepare has filled trackInfoList in video-id mode, only
                                        // closes the dialog.
                                        if (currentQualityIndex == which || (isVideoIdMode && trackInfoList == null)) {
                                            dialog.dismiss();
                                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);

                                            return;
                                        }
                                        // The index is updated before the switch because play(),
                                        // which switchSource calls, reads currentQualityIndex to
                                        // pick the URL.
                                        currentQualityIndex = which;
                                        setDefinitionText();
                                        if (isVideoIdMode) {
                                            // In video-id mode the track is switched inside the
                                            // existing player, without a rebuild.
                                            mPlayer.changeQuality(trackInfoList.get(which));
                                        } else {
                                            // In URL mode the whole player is rebuilt; the current
                                            // position is passed so onPrepared can seek back to
                                            // it.
                                            switchSource(qualityUrls.get(which), mPlayer.getCurrentPosition());
                                        }
                                        mMediaController.hide();
                                        danmuControl.pause();

                                        dialog.dismiss();
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);

                                    }

                                })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface arg0) {
                                mMediaController.hide();
                            }
                        }).show();
                // hide() 前半写个很大值，当选择后，呼出dialog直到dialog消失的时间不知道
                mMediaController.show(36000);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });

        mLiveViewHolder.getSpeedView().setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                new AlertDialog.Builder(getContext()).setSingleChoiceItems(speeds, currentSpeedIndex,
                        new DialogInterface.OnClickListener() {

                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == currentSpeedIndex) {
                                    dialog.dismiss();
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);

                                    return;
                                }
                                currentSpeedIndex = which;
                                // The label is parsed as the rate, e.g. index 2 gives "1.5" and a
                                // speed of 1.5f; initSomeInfo reapplies it to every rebuilt
                                // player.
                                currentSpeed = Float.valueOf(speeds[currentSpeedIndex]);
                                mPlayer.setPlaySpeed(currentSpeed);
                                mMediaController.hide();
                                dialog.dismiss();
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);

                            }

                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mMediaController.hide();
                            }
                        }).show();
                // hide() 前半写个很大值，当选择后，呼出dialog直到dialog消失的时间不知道
                mMediaController.show(36000);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mLiveViewHolder.getIvMore().setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (onSpecialViewClickListener != null) {
                    onSpecialViewClickListener.onMoreClickListener(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        //分享播控
        mLiveViewHolder.getIvShare().setVisibility(View.GONE);
        // The share button is hidden just above, but it still gets a listener in case other code
        // makes it visible.
        mLiveViewHolder.getIvShare().setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (onSpecialViewClickListener != null) {
                    onSpecialViewClickListener.onShareClickListener(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mLiveViewHolder.getTvGrade().setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (onSpecialViewClickListener != null) {
                    onSpecialViewClickListener.onGradeClickListener(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mLiveViewHolder.getTvGrade2().setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (onSpecialViewClickListener != null) {
                    onSpecialViewClickListener.onGradeClickListener(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        //留言区
        mLiveViewHolder.getIvComment().setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (onSpecialViewClickListener != null) {
                    onSpecialViewClickListener.onCommentClickListener(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        //提问区
        mLiveViewHolder.getIvAsk().setVisibility(View.GONE);
        // Hidden just above like the share button; its listener is still attached.
        mLiveViewHolder.getIvAsk().setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (onSpecialViewClickListener != null) {
                    onSpecialViewClickListener.onAskClickListener(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        //重试播放
        mErrorViewHolder.retryBtn.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                play();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        //返回
        mErrorViewHolder.returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                mMediaController.backpress();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 重播
        mReplayViewHolder.replayBtn.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                replay();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 重播返回
        mReplayViewHolder.returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                mMediaController.backpress();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 直播状态点击返回
        mLiveStateViewHolder.backView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                mMediaController.backpress();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // isLive is read when the views are built. Live content starts in the waiting state, with
        // a refresh button that calls play(); recorded content shows the playback state, whose
        // icon calls play().
        if (isLive) {
            // 如果是直播， 当前状态为等待直播状态
            mLiveStateViewHolder.liveLoading();
            // 直播只有刷新
            mLiveStateViewHolder.retryBtn.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    play();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            // Recorded content: play() is triggered from the state icon rather than a retry
            // button.
            mLiveStateViewHolder.playBack();
            mLiveStateViewHolder.stateIconIv.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    play();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

    }

    /**
     * Attribute indexes follow the order of R.styleable.AliyunLiveVideoView. Missing attributes
     * default to true. The TypedArray is recycled here, so callers must not use it afterwards.
     */
    private void initParamsValue(TypedArray a, Context context) {
        boolean showComment = a.getBoolean(1, true);
        boolean showGrade = a.getBoolean(3, true);
        boolean showAsk = a.getBoolean(0, true);
        boolean showDanmu = a.getBoolean(2, true);

        widgetConfigMap.put("showComment", showComment);
        widgetConfigMap.put("showGrade", showGrade);
        widgetConfigMap.put("showAsk", showAsk);
        widgetConfigMap.put("showDanmu", showDanmu);

        a.recycle();
    }

    /**
     * Builds a fresh player with all its overlays and listeners; it is called from init(), from
     * play() for live content and from switchSource. Children are added in drawing order, with the
     * progress bar at the bottom and the live-state panel on top; initTextureView finally inserts
     * the video view at index 0, beneath all of them.
     */
    private void initPlayer() {
        // Clears the previous overlays so a rebuild does not stack duplicates. Removing the old
        // TextureView triggers its detach listener, which releases the stored SurfaceTexture.
        this.removeAllViews();
        mPlayer = new AliyunPlayer(getContext(), null);

        mLiveViewHolder = new LiveViewHolder(mActivity, this);
        mLiveViewHolder.setWidget(widgetConfigMap);

        // Non-release builds get the controller variant with a pad-fullscreen callback. That
        // callback forwards to whatever onPadFullscreen is set at the moment it fires.
        if (!App.getInstance().isReleaseBuild()) {
            mMediaController = new LiveMediaController(mActivity, true, isLive, mLiveViewHolder, new LiveMediaController.onPadFullscreen() {
                @Override
                public void onPadFullscreen(boolean isFullscreen) {
                    if (onPadFullscreen != null) {
                        onPadFullscreen.onPadFullscreen(isFullscreen);
                    }
                }
            });
        } else {
            mMediaController = new LiveMediaController(mActivity, false, isLive, mLiveViewHolder);
        }
        mMediaController.setMediaPlayer(mPlayer);

        danmuControl = new DanmuController(mLiveViewHolder.getDanmakuView());
        // Posted so the listener runs after the constructor has returned, which lets a listener
        // set right after construction still receive the controller; every rebuild posts it again
        // with the new controller.
        post(new Runnable() {
            @Override
            public void run() {
                if (onDanmuControlInitListener != null) {
                    onDanmuControlInitListener.onInit(danmuControl);
                }
            }
        });

        View gestureView = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_gesture, this, false);

        // The gesture controller receives the width and height stored by updateGestureWidthHeight;
        // these are 0 until that method has been called, and rebuilds reuse the last stored
        // values.
        mGestureController = new VideoGestureController(
                mActivity,
                gestureView,
                mPlayer,
                mMediaController,
                isLive);

        // 必须调用此方法更新 surface width和height（否则取不到）
        mGestureController.updateGestureWH(videoViewWidth, videoVideoHeight);

        mProgressBar = new ProgressBar(getContext());
        mProgressBar.setVisibility(View.GONE);
        // addView generates default RelativeLayout.LayoutParams for the bar, which are then
        // changed in place to 30dp square and centred.
        addView(mProgressBar);
        ViewGroup.LayoutParams params = mProgressBar.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams){
            ((RelativeLayout.LayoutParams) params).height = DensityUtil.dp2px(getContext(), 30.0F);
            ((RelativeLayout.LayoutParams) params).width = DensityUtil.dp2px(getContext(), 30.0F);
            ((RelativeLayout.LayoutParams) params).addRule(CENTER_IN_PARENT, TRUE);
        }

        // 错误展示
        final View errorView = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_error, this, false);
        // The error panel's flags are fixed here: build type, the controller's orientation at
        // build time, and App's online flag.
        mErrorViewHolder = new VideoErrorViewHolder(
                errorView,
                !App.getInstance().isReleaseBuild(),
                mMediaController.isPortrait(),
                App.getInstance().isOnline());

        // 重播展示
        final View replayView = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_replay, this, false);
        mReplayViewHolder = new VideoReplayViewHolder(
                replayView,
                mMediaController.isPortrait());

        //播放状态
        final View liveStateView = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_live_state, this, false);
        mLiveStateViewHolder = new LiveStateViewHolder(getContext(), liveStateView, !App.getInstance().isReleaseBuild());

        //添加播放器
        addView(gestureView);
        // Added after the gesture layer so the controls draw over it; the error, replay and state
        // panels follow, so each covers the ones before it.
        addView(mLiveViewHolder.getRoot());
        addView(errorView);
        addView(replayView);
        addView(liveStateView);

        // Cached title, price, definition, speed and danmu state are pushed into the newly built
        // views and player.
        initSomeInfo();

        initListeners();

        initVideoListener();

        // Runs last so the video view ends up at index 0, beneath every overlay.
        initTextureView(); // 初始化surface
    }

    /**
     * Restores view state that lives in fields rather than in the recreated views, so a rebuild
     * looks the same as before it.
     */
    private void initSomeInfo() {

        if (!TextUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
        }
        // Both values must have been set (neither still at -1) for the online count to be
        // reapplied.
        if (mPrice != -1 && mOnLineAmount != -1) {
            setOnLineAmount(mPrice, mOnLineAmount);
        }
        setDefinitionText();
        // Reapplies the chosen rate, because every rebuild creates a new player.
        mPlayer.setPlaySpeed(currentSpeed);

        // The branch compares the stored choice with the new controller's visibility and only
        // touches the view and button when they differ.
        if (isDanmuEnable){
            if (!danmuControl.isShown()) {
                danmuControl.show();
                mLiveViewHolder.getDanmuBtnController().openState();
            }
        }else {
            if (danmuControl.isShown()) {
                danmuControl.hide();
                mLiveViewHolder.getDanmuBtnController().closeState();
            }
        }
    }

    /**
     * Replaces any previous video view and releases a stored SurfaceTexture, so the next
     * onSurfaceTextureAvailable stores the new texture rather than an old one.
     */
    private void initTextureView() {

        // After removeAllViews and the overlay additions, child 0 is usually the progress bar, so
        // this check only removes an existing TextureView that still sits at index 0.
        if (getChildAt(0) != null && getChildAt(0) instanceof ZXTextureView) {
            removeViewAt(0);
        }
        if (mTextureView != null) {
            mTextureView = null;
        }

        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }

        // The view is centred at wrap_content size, and state 2 later gives it the video's size.
        mTextureView = new ZXTextureView(getContext());
        mTextureView.setAspectRatio(0);
        mTextureView.setSurfaceTextureListener(surfaceTextureListener);
        addView(mTextureView, 0);
        // LayoutParams here resolves to RelativeLayout.LayoutParams, which is the type addView
        // generated for this child.
        LayoutParams layoutParams = (LayoutParams) mTextureView.getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTextureView.setLayoutParams(layoutParams);
        // Keeps the display on while the video view is attached.
        mTextureView.setKeepScreenOn(true);

        // On detach the view reference is dropped and the stored texture released, so nothing
        // keeps pointing at a view that is no longer shown.
        mTextureView.setDetachedFromWindowListener(new IZXSurfaceView.DetachedFromWindowListener() {
            @Override
            public void onDetached() {
                LogUtil.debug(TAG, "TextureView DetachedFromWindow");
                mTextureView = null;
                if (mSurfaceTexture != null) {
                    mSurfaceTexture.release();
                    mSurfaceTexture = null;
                }
            }
        });
    }

    /**
     * Registers every player callback on the current mPlayer; initPlayer calls this again for each
     * new player, because callbacks belong to the player instance.
     */
    private void initVideoListener() {

        mPlayer.setOnPreparedListener(new AliyunPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                if (mPlayer == null) {
                    return;
                }
                // The spinner is hidden with a 200 ms delay rather than immediately.
                mProgressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }, 200);
                // The switch position is applied first and the error position second, so when both
                // are set the error position wins, e.g. switchPos 30000 with errorPos 45000 ends
                // at 45000.
                if (switchPos > 0) {
                    mPlayer.seekTo(switchPos);
                }
                if (errorPos > 0) {
                    mPlayer.seekTo(errorPos);
                }
                // Both are cleared so the next prepare starts from the position the player chooses
                // unless one of them is set again.
                switchPos = 0;
                errorPos = 0;
                // On the first prepare in video-id mode, the list passed to setQualities is
                // cleared in place and refilled with the track definitions. currentQualityIndex
                // moves to an "LD" track; if several match, the last one wins.
                if (mPlayer != null && isVideoIdMode && null == aliyunMediaInfo) {
                    aliyunMediaInfo = mPlayer.getMediaInfo();
                    qualities.clear();
                    @SuppressWarnings("UnnecessaryLocalVariable")
                    List<TrackInfo> infos = trackInfoList = aliyunMediaInfo.getTrackInfos();
                    for (int i = 0; i < infos.size(); i++) {
                        qualities.add(infos.get(i).getVodDefinition());
                        if (infos.get(i).getVodDefinition().equals("LD")) {
                            currentQualityIndex = i;
                        }
                    }
                    setDefinitionText();
                }

                // A successful prepare ends the polling started by onError.
                if (isPull && pullVideo != null) {
                    pullVideo.unsubscribe();
                    pullVideo = null;
                    isPull = false;
                }
                // Playback starts right after preparing; callers do not call start() themselves.
                AliyunLiveVideoView.this.start();
            }
        });

        //信息回调：1002 显示加载，1003 隐藏加载
        AliyunPlayer.OnInfoListener onInfoListener = new AliyunPlayer.OnInfoListener() {
            @Override
            public void onInfo(int state) {
                if (mPlayer == null) {
                    return;
                }
                switch (state) {
                    case 1002: {
                        mProgressBar.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 1003: {
                        mProgressBar.setVisibility(View.GONE);
                        break;
                    }
                }

            }
        };
        mPlayer.setOnInfoListener(onInfoListener);

        //状态改变
        AliyunPlayer.OnStateListener onStateListener = new AliyunPlayer.OnStateListener() {

            @Override
            public void onState(int state) {
                if (mPlayer == null) {
                    return;
                }
                // Only state 4 shows the centre pause button; every other state hides it.
                if (state == 4) {
                    mMediaController.showCenterPausePlayView(true);

                } else {
                    mMediaController.showCenterPausePlayView(false);
                }
                // Numeric player states: -1 and 7 hide the spinner, 1 shows it, 2 sizes the view
                // and starts danmu, 3 hides the spinner and resumes danmu, and 4 pauses danmu.
                switch (state) {
                    case -1:
                    case 7:
                        mProgressBar.setVisibility(View.GONE);
                        break;
                    case 1:
                        mProgressBar.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        // The width*height product is positive only when both are non-zero, e.g.
                        // 1280*720, so a zero size is never passed to the view.
                        if ((mPlayer.getVideoWidth() * mPlayer.getVideoHeight() > 0) && mTextureView != null) {
                            mTextureView.setVideoSize(mPlayer.getVideoWidth(), mPlayer.getVideoHeight());
                        }
                        LogUtil.debug(TAG, "VideoSize  width: " + mPlayer.getVideoWidth() + "  height: " + mPlayer.getVideoHeight());
                        danmuControl.start3();
                        break;
                    case 3:
                        mProgressBar.setVisibility(View.GONE);
                        danmuControl.resume();
                        break;
                    case 4:
                        danmuControl.pause();
                        break;
                    default:
                        break;
                }

                // Every state, handled or not, is forwarded to the caller's callback.
                if (playCallback != null) {
                    playCallback.callback(state);
                }

            }

        };
        mPlayer.setOnStateListener(onStateListener);

        //即将拖动回调
        AliyunPlayer.OnWillSeekToListener onWillSeekToListener = new AliyunPlayer.OnWillSeekToListener() {

            @Override
            public void onWillSeekTo(int position) {
                if (mPlayer == null) {
                    return;
                }
                danmuControl.seek(position);
            }
        };
        mPlayer.setOnWillSeekToListener(onWillSeekToListener);

        //正常完成回调
        AliyunPlayer.OnCompletedListener onCompletedListener = new AliyunPlayer.OnCompletedListener() {
            @Override
            public void onCompleted() {
                if (mPlayer == null) {
                    return;
                }
                //播放完成
                if (isLive) {
                    // Seconds, to match classStartTime and classEndTime.
                    long nowTime = System.currentTimeMillis() / 1000;
                    // Example with start 1000 and end 4600: now 900 sends the waiting state (0),
                    // now 5000 sends the finished state (2), and now 2000 sends the live error
                    // tip.
                    if (nowTime <= classStartTime) {
                        //等待直播
                        mHandler.obtainMessage(MSG_SHOW_LIVESTATE_VIEW, 0)
                                .sendToTarget();

                    } else if (nowTime >= classEndTime) {
                        //播放结束
                        mHandler.obtainMessage(MSG_SHOW_LIVESTATE_VIEW, 2)
                                .sendToTarget();
                    } else {
                        //直播观看完成, 当前视频数据加载异常
                        Message msg = mHandler.obtainMessage(MSG_SHOW_ERROR_VIEW);
                        Bundle data = new Bundle();
                        data.putSerializable(BUNDLE_KEY_VIDEO_ERROR, VideoError.OTHERS);
                        data.putString(BUNDLE_KEY_VIDEO_ERROR_INFO, mActivity.getResources().getString(R.string.video_live_error_tip));
                        msg.setData(data);
                        msg.sendToTarget();
                    }

                } else {
                    //录播播放完成
                    mHandler.obtainMessage(MSG_SHOW_REPLAY_VIEW)
                            .sendToTarget();
                }

                // Completion is reported to the callback as 6, after the panel message has been
                // queued.
                if (playCallback != null) {
                    playCallback.callback(6);
                }
            }
        };
        mPlayer.setOnCompletedListener(onCompletedListener);

        //错误回调
        AliyunPlayer.OnErrorListener onErrorListener = new AliyunPlayer.OnErrorListener() {
            @SuppressWarnings("UnusedAssignment")
            @Override
            public void onError(ErrorInfo errorInfo) {
                Message msg;
                Bundle data;
                if (mPlayer == null) {
                    return;
                }
                //错误回调的时候,记录播放位置并先关闭播放器
                if(mPlayer.getCurrentPosition() > 0){
                    errorPos = mPlayer.getCurrentPosition();
                }
                // The player is stopped before any panel is shown, so the next attempt has to
                // prepare again through play().
                mPlayer.stop();
                int status = errorInfo.getCode().getValue();
                ErrorCode errorCode = errorInfo.getCode();
                String errorMessage = String.format("错误码：%1$d", status);
                LogUtil.debug(TAG, errorMessage);
                // Checks run in this order: no network at all, then network error codes, then
                // general error codes, then the live schedule, and finally a generic message with
                // the numeric code.
                if (!NetworkUtil.isNetworkAvailable(mActivity)) {
                    msg = mHandler.obtainMessage(MSG_SHOW_ERROR_VIEW);
                    data = new Bundle();
                    data.putSerializable(BUNDLE_KEY_VIDEO_ERROR, VideoError.NETWORK_ERROR);
                    data.putString(BUNDLE_KEY_VIDEO_ERROR_INFO, null);
                    msg.setData(data);
                    msg.sendToTarget();
                } else if (errorCode == ErrorCode.ERROR_NETWORK_UNKNOWN || errorCode == ErrorCode.ERROR_NETWORK_COULD_NOT_CONNECT) {
                    msg = mHandler.obtainMessage(MSG_SHOW_ERROR_VIEW);
                    data = new Bundle();
                    data.putSerializable(BUNDLE_KEY_VIDEO_ERROR, VideoError.NETWORK_ERROR);
                    data.putString(BUNDLE_KEY_VIDEO_ERROR_INFO, null);
                    msg.setData(data);
                    msg.sendToTarget();
                    // The isPull guard keeps more than one polling loop from starting; pollVideo
                    // itself does nothing for recorded content.
                    if (!isPull) pollVideo();
                } else if (errorCode == ErrorCode.ERROR_GENERAL_EPERM || errorCode == ErrorCode.ERROR_GENERAL_UNKNOWN) {
                    msg = mHandler.obtainMessage(MSG_SHOW_ERROR_VIEW);
                    data = new Bundle();
                    data.putSerializable(BUNDLE_KEY_VIDEO_ERROR, VideoError.OTHERS);
                    data.putString(BUNDLE_KEY_VIDEO_ERROR_INFO, mActivity.getResources().getString(R.string.video_live_error_tip));
                    msg.setData(data);
                    msg.sendToTarget();
                    if (!isPull) pollVideo();
                } else if (isLive) {
                    long nowTime = System.currentTimeMillis() / 1000;
                    // A zero bound means no schedule is configured, so the live error tip is shown
                    // and polling starts.
                    if (classStartTime == 0 || classEndTime == 0) {
                        // 标识没有配置时间
                        // 直播观看完成, 当前视频数据加载异常
                        msg = mHandler.obtainMessage(MSG_SHOW_ERROR_VIEW);
                        data = new Bundle();
                        data.putSerializable(BUNDLE_KEY_VIDEO_ERROR, VideoError.OTHERS);
                        data.putString(BUNDLE_KEY_VIDEO_ERROR_INFO, mActivity.getResources().getString(R.string.video_live_error_tip));
                        msg.setData(data);
                        msg.sendToTarget();
                        // 轮询
                        if (!isPull) pollVideo();
                    } else {
                        // When now lies strictly between the two bounds no panel message is sent
                        // here; only the callback below reports 7.
                        if (nowTime <= classStartTime) {
                            //等待直播
                            mHandler.obtainMessage(MSG_SHOW_LIVESTATE_VIEW, 0)
                                    .sendToTarget();
                        } else if (nowTime >= classEndTime) {
                            //播放结束
                            mHandler.obtainMessage(MSG_SHOW_LIVESTATE_VIEW, 2)
                                    .sendToTarget();
                        }
                    }
                } else {
                    //其他错误,提示错误信息
                    msg = mHandler.obtainMessage(MSG_SHOW_ERROR_VIEW);
                    data = new Bundle();
                    data.putSerializable(BUNDLE_KEY_VIDEO_ERROR, VideoError.OTHERS);
                    data.putString(BUNDLE_KEY_VIDEO_ERROR_INFO, errorMessage);
                    msg.setData(data);
                    msg.sendToTarget();

                }

                // Errors are reported to the callback as 7, after any panel message has been
                // queued.
                if (playCallback != null) {
                    playCallback.callback(7);
                }

            }
        };
        mPlayer.setOnErrorListener(onErrorListener);
    }

    /**
     * Only video-id mode consults the expiry flag; URL mode always reports not expired.
     */
    private boolean isPlayAuthExpired() {
        if (isVideoIdMode) {
            System.err.println("----------check playauth expired");
            return getIsPlayAuthExpired();
        }
        return false;
    }

    /**
     * Live content only. Every 30 seconds play() runs again, which rebuilds the player, until
     * onPrepared, runInBackground or release() disposes the subscription.
     */
    private void pollVideo() {
        if (!isLive) return;
        // Observable.interval emits its first tick after 30 seconds, not immediately.
        pullVideo = Observable
                .interval(30, TimeUnit.SECONDS)
                .compose(RxSchedulers.applySchedulers())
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
                        play();
                    }
                });
        // Set after subscribing, so callers that check isPull do not start a second loop.
        isPull = true;
    }

    /**
     * Returns whether a refresh callback was registered; play() ignores the result and returns
     * either way.
     */
    private boolean refreshPlayAuth() {
        if (mPlayAuthRefreshCallback != null) {
            System.err.println("----------refreshPlayAuth");
            mPlayAuthRefreshCallback.onPlayAuthRefresh();
            return true;
        }
        System.err.println("----------refreshPlayAuth false");
        return false;
    }

    /**
     * Live content releases the player outright, without nulling it, because runInForeground calls
     * play() and rebuilds it. Recorded content is only paused. In both cases the video view is
     * hidden.
     */
    private void runInBackground() {
        if (isLive) {
            if (mPlayer != null) {
                mPlayer.release();
            }
            if (mTextureView != null) {
                mTextureView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (null != mPlayer) {
                mPlayer.pause();
            }
            if (null != mTextureView) {
                mTextureView.setVisibility(View.INVISIBLE);
            }
        }

        // Polling stops while in the background; isPull stays set so runInForeground can restart
        // it.
        if (pullVideo != null) {
            pullVideo.unsubscribe();
            pullVideo = null;
        }

        // Tells the next onSurfaceTextureAvailable to swap in the fresh texture.
        isFromBackground = true;

    }

    /**
     * If the view lost its texture while hidden, the stored one is handed back. Live content then
     * restarts polling when it had been polling and calls play(); recorded content stays paused.
     */
    private void runInForeground() {
        if (isLive) {
            if (mTextureView != null) {
                if (!mTextureView.isAvailable() && mSurfaceTexture != null) {
                    mTextureView.setSurfaceTexture(mSurfaceTexture);
                }
            }

            if (mTextureView != null) {
                mTextureView.setVisibility(View.VISIBLE);
            }

            // pullVideo is null here after a background trip, so isPull alone decides whether
            // polling resumes.
            if (isPull && pullVideo == null) {
                pollVideo();
            }
            play();
        } else {
            if (mTextureView != null) {
                if (!mTextureView.isAvailable() && mSurfaceTexture != null) {
                    mTextureView.setSurfaceTexture(mSurfaceTexture);
                }
            }
            if (mTextureView != null) {
                mTextureView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Bridges the TextureView's texture to the player and keeps a SurfaceTexture that outlives the
     * view across background trips.
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // After a background trip the stored texture is released and replaced by the one the
            // view has just created.
            if (mSurfaceTexture != null && isFromBackground) {
                mSurfaceTexture.release();
                mSurfaceTexture = surfaceTexture;
            }
            if (mSurfaceTexture == null) {
                mSurfaceTexture = surfaceTexture;
            }
            if (mPlayer != null) {
                // The new Surface is given to the player before the previous one is released, so
                // the player is never left holding a released Surface.
                Surface surface = new Surface(mSurfaceTexture);
                mPlayer.setSurface(surface);
                if (mSurface != null) {
                    mSurface.release();
                }
                mSurface = surface;
            }
            isFromBackground = false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        // Returning false keeps the SurfaceTexture alive (under the TextureView contract the app
        // must release it) so it can be reattached; true lets the view release it when none is
        // stored.
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (mSurfaceTexture == null) {
                return true;
            }
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    /**
     * In landscape the definition button is hidden when there are one or fewer definitions; in
     * portrait its visibility is left unchanged and only the text is set. Exceptions, such as an
     * index outside qualities, are printed and swallowed.
     */
    private void setDefinitionText() {
        try {
            if (qualities != null) {
                if (!mMediaController.isPortrait()) {
                    if (qualities.size() <= 1) {
                        mLiveViewHolder.getDefinitionView().setVisibility(View.GONE);
                        return;
                    } else {
                        mLiveViewHolder.getDefinitionView().setVisibility(View.VISIBLE);
                    }
                }
                // e.g. qualities ["SD","LD"] with index 1 shows "标清".
                mLiveViewHolder.getDefinitionView().setText(qualitieMap.get(qualities.get(currentQualityIndex)));
            } else {
                mLiveViewHolder.getDefinitionView().setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //////////////////////////////////////////////////////////
    // 以下为对外提供方法
    ///////////////////////////////////////////////////////////

    /**
     * 返回Back事件
     * @return 消费了Back事件返回 true
     *
     */
    public boolean backpress() {
        // Delegates to the media controller, which decides whether the back event is consumed.
        return mMediaController.backpress();
    }

    /**
     * 允许回看后修改状态
     */
    public void canPlayback() {
        if (mLiveStateViewHolder != null) mLiveStateViewHolder.canPlayback();
    }

    /**
     * 获取当前播放位置
     * @return 当前播放位置
     *
     */
    public int getCurrentPosition() {
        // Returns 0 after release(), when mPlayer is null.
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    /**
     * 获取视频时长
     * @return 视频时长信息
     *
     */
    public int getDuration() {
        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    /**
     * PlayAuth是否已经过期
     * @return true过期 false未过期
     *
     */
    public boolean getIsPlayAuthExpired() {
        return _isPlayAuthExpired;
    }

    /**
     * 获取播放状态
     * @return 播放状态
     *
     */
    public int getPlayerState() {
        return mPlayer != null ? mPlayer.getCurrentState() : 0;
    }

    /**
     * 是否在播放
     * @return true播放中 false未播放
     */
    public boolean isPlaying() {
        return mPlayer != null ? mPlayer.isPlaying() : false;
    }

    /**
     * 当前视频画面方向是否竖直
     * @return true竖直 false水平
     *
     */
    public boolean isPortrait() {
        // Defaults to portrait when no controller exists.
        return mMediaController != null ? mMediaController.isPortrait() : true;
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * 开始播放
     */
    public void play() {
        // With an expired auth in video-id mode, play() only asks the host to refresh and returns.
        // setIsPlayAuthExpired(false) must be called before a later play() gets past this check.
        if (isVideoIdMode && isPlayAuthExpired()) {
            refreshPlayAuth();
            return;
        }

        // Live playback waits until setLiveEnable(true) has been called.
        if (isLive && !isLiveEnable) return;

        // Without definitions there is no URL to play; recorded content shows the no-video state,
        // while live content just returns.
        if (qualities == null) {
            // 显示某个视频播放的状态
            if (!isLive && mLiveStateViewHolder != null) mLiveStateViewHolder.noVideoPlay();
            return;
        }

        // 如果是直播 先初始化播放器，reset直播地址
        if (isLive) {
            // Live playback always starts from a new player and views. The old player and danmu
            // controller are released first, and listener wiring is redone.
            if (mPlayer != null) {
                mPlayer.release();
            }
            // The old danmu controller is released before initPlayer creates a new one for the
            // rebuilt views.
            danmuControl.release();
            initPlayer();
        }

        //隐藏错误view
        mErrorViewHolder.hide();
        //隐藏重播view
        mReplayViewHolder.hide();
        //隐藏播放状态view
        mLiveStateViewHolder.none();

        // Video-id mode always loads the first entry; the definition is chosen later through
        // changeQuality on the prepared player.
        if (isVideoIdMode) {
            mPlayer.setDataSource(qualityUrls.get(0));
        } else {
            int qualityIndex = currentQualityIndex;
            // An index outside qualityUrls sets no data source, but prepareAsync is still called
            // below.
            if (qualityIndex >= 0 && qualityIndex < qualityUrls.size()) {
                mPlayer.setDataSource(qualityUrls.get(qualityIndex));
            }
        }
        // Preparation is asynchronous; onPrepared performs the seek and the start.
        mPlayer.prepareAsync();

        // 如果是直播，播放开始后,需要把播放按钮变为停止按钮
        if (isLive) {
            mLiveViewHolder.getIvStop().setImageResource(R.drawable.btn_video_stop_play);
        }
    }

    /**
     * Activity切换为竖屏
     */
    public void portHandle() {
        mReplayViewHolder.portraitLayout();
    }

    /**
     * Activity切换为横屏
     */
    public void landHandle() {
        mReplayViewHolder.landLayout();
    }

    /**
     * 回到前台
     */
    public void onResume() {
        runInForeground();
    }

    /**
     * 进入后台
     */
    public void onStop() {
        runInBackground();
    }

    /**
     * 用户手动释放播放器
     */
    public void release() {
        // Nulls the player so callbacks return early and getters return defaults. It also resets
        // the static isLive for every instance and stops polling. Exceptions are printed and
        // swallowed.
        try {
            if (mPlayer != null) {
                //释放播放器
                mPlayer.release();
                mPlayer = null;
            }
            // isLive is static, so this also resets live mode for any other instance.
            isLive = false;
            isLiveEnable = false;
            isPull = false;
            danmuControl.release();
            if (pullVideo != null) {
                pullVideo.unsubscribe();
                pullVideo = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重播
     */
    public void replay() {

        // Stops and rewinds before play() sets the data source again and prepares.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.seekTo(0);
        }
        play();
    }

    /**
     * 拖动至指定位置
     * @param position 指定位置
     */
      public void seekTo(int position) {
          if (mPlayer != null) {
              mPlayer.seekTo(position);
          }
    }

    /**
     * 设置是否播放过期
     * @param b 是为true
     */
    public void setIsPlayAuthExpired(boolean b) {
        _isPlayAuthExpired = b;
    }

    /**
     * 设置直播播放起始时间
     * @param start 开始时间
     * @param end 结束时间
     */
    public void setLiveClassTime(long start, long end) {
        // Both values are compared with the current time in seconds; a zero in either one means no
        // schedule.
        this.classStartTime = start;
        this.classEndTime = end;
    }

    /**
     * 设置是否直播可播放
     */
    public void setLiveEnable(boolean b) {
        isLiveEnable = b;
    }

    /**
     * 设置弹幕初始化监听
     * @param onDanmuControlInitListener 监听接口
     */
    public void setOnDanmuControlInitListener(OnDanmuControlInitListener onDanmuControlInitListener) {
        this.onDanmuControlInitListener = onDanmuControlInitListener;
    }

    /**
     * 设置在线人数以及单价
     * @param price 单价
     * @param onLineAmount 在线人数
     */
    public void setOnLineAmount(int price, int onLineAmount) {
        // Cached so initSomeInfo can reapply them after a rebuild.
        mPrice = price;
        mOnLineAmount = onLineAmount;

        if (mLiveViewHolder != null) {
            // A price of 0 hides the online count; any other price shows onLineAmount as text.
            if (price == 0) {
                mLiveViewHolder.getTvOnlineAmount().setVisibility(View.GONE);
            } else {
                mLiveViewHolder.getTvOnlineAmount().setVisibility(VISIBLE);
                mLiveViewHolder.getTvOnlineAmount().setText(onLineAmount + "");
            }
        }
    }

    /**
     * 设置全屏
     * @param onPadFullscreen 全屏接口
     */
    public void setOnPadFullscreen(LiveMediaController.onPadFullscreen onPadFullscreen) {
        this.onPadFullscreen = onPadFullscreen;
    }

    /**
     * 设置播放凭证刷新回调接口
     * @param callback 播放凭证刷新回调接口
     */
    public void setOnPlayAuthRefreshCallback(OnPlayAuthRefreshCallback callback) {
        mPlayAuthRefreshCallback = callback;
    }

    /**
     * 设置特殊视图被点击回调
     * @param specialViewClickListener 特殊视图被点击回调接口
     */
    public void setOnSpecialViewClickListener(OnSpecialViewClickListener specialViewClickListener) {
        onSpecialViewClickListener = specialViewClickListener;
    }

    /**
     * 播放回调
     * @param call 播放回调事件
     */
    public void setPlayCallback(OnPlayCallback call) {
        playCallback = call;
    }

    /**
     * 设置视频清晰度与路径
     * @param urlQualities 视频清晰度
     * @param urlList 视频路径
     */
    public void setQualities(List<String> urlQualities, List<String> urlList) {

        // If either list is null, the no-video state is shown and any previously stored lists are
        // kept.
        if (urlQualities == null || urlList == null) {
            // 显示某个视频播放的状态
            if (mLiveStateViewHolder != null) {
                mLiveStateViewHolder.noVideoPlay();
            }
            return;
        }
        // The lists are stored by reference, and in video-id mode onPrepared clears and refills
        // the qualities list in place.
        this.qualities = urlQualities;
        this.qualityUrls = urlList;

        // Picks the first "LD" entry, e.g. ["HD","LD","SD"] gives index 1; without an "LD" entry
        // the previous index is kept.
        for (int i = 0; i < urlQualities.size(); i++) {
            if ("LD".equals(urlQualities.get(i))) {
                currentQualityIndex = i;
                break;
            }
        }

        // Refreshes the button immediately, since the views may already exist.
        setDefinitionText();


    }

    /**
     * 设置标题
     * @param title 标题
     */
    public void setTitle(String title) {
        // Cached so initSomeInfo can restore the title after a rebuild.
        mTitle = title;
        if (mLiveViewHolder != null) {
            mLiveViewHolder.getTitleView().setText(title);
        }
        if (mLiveStateViewHolder != null) {
            mLiveStateViewHolder.titleView.setText(title);
        }
    }

    /**
     * 设置是否vid形式播放
     * @param b vid播放设置为true
     *
     */
    public void setVideoIdMode(boolean b) {
        isVideoIdMode = b;
    }

    /**
     * 显示错误视频相关状态
     * @param info 错误存在的相关信息
     */
    public void showErrorVideoStateView(String info) {
        if (mLiveStateViewHolder != null) {
            mLiveStateViewHolder.error(info);
        }
    }

    /**
     * 显示错误视频信息
     * @param error 错误类型
     * @param info 错误信息
     */
    public void showErrorView(VideoError error, String info) {
        // The three panels are mutually exclusive: showing the error panel hides the replay and
        // live-state panels, and the two methods below follow the same pattern.
        if (mErrorViewHolder != null) {
            mErrorViewHolder.setErrorTip(error, info);
            mErrorViewHolder.show();
        }
        if (mReplayViewHolder != null) {
            mReplayViewHolder.hide();
        }

        if (mLiveStateViewHolder != null) {
            mLiveStateViewHolder.none();
        }
    }

    /**
     * 播放状态结束或者等待开始
     * @param type 0 等待开始，2 已结束
     */
    public void showLiveStateView(int type) {
        // 0 shows the waiting state, 2 the finished state, and any other value clears the panel;
        // the replay and error panels are hidden either way.
        if (mLiveStateViewHolder != null) {
            if (type == 0) {
                mLiveStateViewHolder.liveWillStart();
            } else if (type == 2) {
                mLiveStateViewHolder.liveFinish();
            } else {
                mLiveStateViewHolder.none();
            }
        }

        if (mReplayViewHolder != null) {
            mReplayViewHolder.hide();
        }

        if (mErrorViewHolder != null) {
            mErrorViewHolder.hide();
        }
    }

    /**
     * 显示无视频播放
     */
    public void showNoVideoStateView() {
        if (mLiveStateViewHolder != null) {
            mLiveStateViewHolder.noVideoPlay();
        }
    }

    /**
     * 展示重播View
     */
    public void showReplayView() {

        // Shown when recorded content completes; the error and state panels are hidden so only the
        // replay panel is visible.
        if (mReplayViewHolder != null) {
            mReplayViewHolder.show();
        }
        if (mErrorViewHolder != null) {
            mErrorViewHolder.hide();
        }

        if (mLiveStateViewHolder != null) {
            mLiveStateViewHolder.none();
        }
    }

    /**
     * 开始播放
     */
    public void start() {
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    /**
     * 更换视频清晰度
     * @param url 播放路径
     * @param position 拖动到指定位置
     */
    public void switchSource(String url, int position) {
        // Does nothing when mPlayer is null. Otherwise it saves the position, tears down the
        // player, rebuilds everything and calls play(), which loads the URL at
        // currentQualityIndex; for live content play() rebuilds a second time.
        if (mPlayer != null) {
            switchPos = position;
            mPlayer.stop();
            mPlayer.release();
            initPlayer();
            play();
        }
    }

    /**
     * 更新宽度和高度
     * @param width 宽
     * @param height 高
     */
    public void updateGestureWidthHeight(int width, int height) {
        // Stored so every rebuild can pass the size to its new gesture controller; it is also
        // applied at once to the current controller if one exists.
        this.videoViewWidth = width;
        this.videoVideoHeight = height;
        if (mGestureController != null) {
            mGestureController.updateGestureWH(videoViewWidth, videoVideoHeight);
        }
    }

    /**
     * Invoked by refreshPlayAuth when play() finds the auth expired in video-id mode.
     */
    public interface OnPlayAuthRefreshCallback {
        void onPlayAuthRefresh();
    }

    /**
     * Receives every player state, plus 6 on completion and 7 on error.
     */
    public interface OnPlayCallback {
        void callback(int state);
    }

    /**
     * Called once after construction and again after each rebuild, each time with the newly
     * created danmu controller.
     */
    public interface OnDanmuControlInitListener {
        void onInit(DanmuView danmuControl);
    }

    /**
     * Receives clicks from the more, share, grade (both grade views), comment and ask buttons;
     * nothing is called while no listener is set.
     */
    public interface OnSpecialViewClickListener {
        void onMoreClickListener(View view);
        void onShareClickListener(View view);
        void onGradeClickListener(View view);
        void onCommentClickListener(View view);
        void onAskClickListener(View view);
    }

}
