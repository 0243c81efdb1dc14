/*
 * Hosts an Aliyun player inside a RelativeLayout, with a TextureView at child index 0 beneath
 * gesture, controller, error and replay overlays. Construction requires an Activity, starts a
 * network watcher and builds the player. initPlayer runs again on every switchSource call and
 * rebuilds all children and listeners. Playback waits for a SurfaceTexture: prepareAsyncAndStart
 * either prepares at once or sets prepareToPlay, which onSurfaceTextureAvailable consumes. Player
 * callbacks drive the spinner and the overlays, and positions saved in switchPos or errorPos are
 * sought on the next prepare. The host should forward onResume, onStop and release.
 */
package com.welriza.app.videoplayer.aliyunplayer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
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
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.NetWatchDog;
import com.welriza.app.util.NetworkUtil;
import com.welriza.app.videoplayer.baseplayer.VideoUrl;
import com.welriza.app.videoplayer.gesture.VideoGestureController;
import com.welriza.app.videoplayer.surface.IZXSurfaceView;
import com.welriza.app.videoplayer.surface.ZXTextureView;

import java.util.ArrayList;
import java.util.List;

/**
 * The view owns the player, so a released view (mPlayer null) makes the public getters return
 * defaults and the player calls do nothing.
 */
public class AliyunStudyVideoView extends RelativeLayout {

    private static final String TAG = AliyunStudyVideoView.class.getSimpleName();

    /**
     * Replaced by initPlayer on each rebuild and set to null by release, which is why most public
     * methods check it.
     */
    private AliyunPlayer mPlayer;
    private StudyMediaController mMediaController;
    private VideoGestureController mGestureController;
    private ZXTextureView mTextureView;
    private ProgressBar mProgressBar;
    private VideoErrorViewHolder mErrorViewHolder;
    private VideoReplayViewHolder mReplayViewHolder;
    private StudyViewHolder mStudyViewHolder;
    private String mTitle;

    private Activity mActivity;
    private NetWatchDog mNetWatchDog;
    private boolean isOnlyFullScreen;
    // 播放地址
    private String currentUrl;
    /**
     * Stays -1 until setVideoUrlList picks an entry, and the definition dialog does nothing while
     * it is -1.
     */
    private int currentUrlIndex = -1;
    private List<VideoUrl> videoUrlList = new ArrayList<>();
    /**
     * Holds the display names in the same order as videoUrlList, so one index selects both the URL
     * and its label.
     */
    private String[] definitions;
    /**
     * The dialog shows these labels and Float.valueOf parses the chosen one into currentSpeed.
     */
    private String[] speeds = new String[]{"1.0", "1.25", "1.5", "2.0"};
    private float currentSpeed = 1;
    private int currentSpeedIndex = 0;
    /**
     * The last size given to updateGestureWH is kept here so that a rebuilt gesture controller
     * gets it again; it is zero until that call.
     */
    private int videoViewWidth;
    private int videoVideoHeight;
    // 进度
    private int switchPos, errorPos;
    private OnReturnClickListener onReturnClickListener;

    public interface OnReturnClickListener {
        void onClick(View v);
    }

    public AliyunStudyVideoView(Context context) {
        super(context);
        init(context);
    }

    public AliyunStudyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AliyunStudyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Throws if the context is not an Activity. The watcher started here is stopped only by
     * release.
     */
    private void init(Context context) {
        if (!(context instanceof Activity)) {
            throw new RuntimeException("context must be activity");
        }
        mActivity = (Activity) context;
        mNetWatchDog = new NetWatchDog(mActivity);
        mNetWatchDog.start();
        initPlayer();
    }

    /**
     * Runs on every initPlayer call, so each rebuild wires the fresh holders and sets the watcher
     * listener again.
     */
    private void initListeners() {

        mNetWatchDog.setListener(new NetWatchDog.NetWatchDogListener() {
            @Override
            public void onWifiTo4G() {
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                }
            }

            @Override
            public void onNetDisconnected() {

            }

            @Override
            public void on4GToWifi() {
            }
        });

        mStudyViewHolder.getmReturnView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener set by the host takes precedence; without one, the view falls back to
                // the controller's back handling.
                if (onReturnClickListener != null) {
                    onReturnClickListener.onClick(v);
                } else {
                    backpress();
                }
            }
        });

        mStudyViewHolder.getmDefinitionView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until setVideoUrlList has chosen an index and built the names.
                if (videoUrlList == null || currentUrlIndex == -1 || definitions == null) {
                    return;
                }
                new AlertDialog.Builder(getContext())
                        .setSingleChoiceItems(definitions, currentUrlIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Picking the entry already in use only closes the dialog, so
                                // playback is not restarted.
                                if (currentUrlIndex == which) {
                                    dialog.dismiss();
                                    return;
                                }
                                currentUrlIndex = which;
                                currentUrl = videoUrlList.get(currentUrlIndex).getUrl();
                                mStudyViewHolder.getmDefinitionView().setText(definitions[currentUrlIndex]);
                                setDefinitionText();
                                // The position is read from the old player before switchSource
                                // releases it and rebuilds, and it comes back as switchPos in
                                // onPrepared.
                                switchSource(currentUrl, mPlayer.getCurrentPosition());
                                mMediaController.hide();
                                dialog.dismiss();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mMediaController.hide();
                            }
                        })
                        .show();
                // The controller is shown with 144 * 250, that is 36000, while the dialog is open,
                // and the dismiss listener hides it again.
                mMediaController.show(144 * 250);
            }
        });

        mStudyViewHolder.getmSpeedView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setSingleChoiceItems(speeds, currentSpeedIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == currentSpeedIndex) {
                                    dialog.dismiss();
                                    return;
                                }
                                currentSpeedIndex = which;
                                // For example, choosing index 2 parses "1.5" to 1.5f. The value is
                                // kept in currentSpeed so that initSomeInfo can apply it to a
                                // rebuilt player.
                                currentSpeed = Float.valueOf(speeds[currentSpeedIndex]);
                                mPlayer.setPlaySpeed(currentSpeed);
                                mMediaController.hide();
                                dialog.dismiss();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mMediaController.hide();
                            }
                        })
                        .show();
                mMediaController.show(144 * 250);
            }
        });

        // play reads currentUrl again, hides both overlays and prepares from the start or from
        // errorPos.
        mErrorViewHolder.retryBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });

        mErrorViewHolder.returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In only-full-screen mode the Activity is finished; otherwise the controller
                // handles back, as the replay overlay does too.
                if (isOnlyFullScreen) {
                    mActivity.finish();
                } else {
                    mMediaController.backpress();
                }
            }
        });

        mReplayViewHolder.replayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replay();
            }
        });

        mReplayViewHolder.returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnlyFullScreen) {
                    mActivity.finish();
                } else {
                    mMediaController.backpress();
                }
            }
        });

    }

    private void initPlayer() {
        // Clears the previous children because a source switch calls this again; the texture view
        // is added last at index 0 so it sits under every overlay.
        removeAllViews();

        mPlayer = new AliyunPlayer(getContext(), null);
        mMediaController = new StudyMediaController(mActivity);
        mMediaController.setMediaPlayer(mPlayer);
        mStudyViewHolder = mMediaController.getViewHolder();

        View gestureView = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_gesture, this, false);
        mGestureController = new VideoGestureController(mActivity, gestureView, mPlayer, mMediaController, false);
        // Before updateGestureWH is called, both stored sizes are zero.
        mGestureController.updateGestureWH(videoViewWidth, videoVideoHeight);

        mProgressBar = new ProgressBar(getContext());
        mProgressBar.setVisibility(GONE);
        addView(mProgressBar);
        // After addView the RelativeLayout has supplied RelativeLayout params, so the spinner
        // becomes 30dp square and centred; -1 is the value of RelativeLayout.TRUE.
        ViewGroup.LayoutParams progressBarLayoutParams = mProgressBar.getLayoutParams();
        if (progressBarLayoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBarLayoutParams;
            layoutParams.height = DensityUtil.dp2px(getContext(), 30);
            layoutParams.width = DensityUtil.dp2px(getContext(), 30);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        }

        View errorView = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_error, this, false);
        // The holder receives whether the app is a non-release build and the controller's
        // orientation at creation time.
        mErrorViewHolder = new VideoErrorViewHolder(errorView, !App.getInstance().isReleaseBuild(), mMediaController.isPortrait(), false);

        View replayView = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_replay, this, false);
        mReplayViewHolder = new VideoReplayViewHolder(replayView, mMediaController.isPortrait());

        addView(gestureView);
        addView(mStudyViewHolder.getRoot());
        // Adding the replay view after the error view puts it on top of the error layer as well.
        addView(errorView);// error layer must be overlap the mediaController
        addView(replayView);

        // The order matters: initSomeInfo and the listeners need the holders and player made
        // above, and initTextureView must run last so that index 0 is free for the texture view.
        initSomeInfo();
        initListeners();
        initVideoListener();
        initTextureView();
    }

    private void initSomeInfo() {
        // The title set before a rebuild is kept in mTitle and shown again on the new controller.
        if (!TextUtils.isEmpty(mTitle)) {
            mStudyViewHolder.getTitleView().setText(mTitle);
        }

        setDefinitionText();

        // Applies the speed chosen earlier to the new player, so a quality switch keeps the speed.
        mPlayer.setPlaySpeed(currentSpeed);
    }

    private void initTextureView() {
        // Drops a texture view still at index 0. After removeAllViews in initPlayer there is none,
        // but the old SurfaceTexture is still released below.
        if (getChildAt(0) != null && getChildAt(0) instanceof ZXTextureView) {
            removeViewAt(0);
        }
        if (mTextureView != null) {
            mTextureView = null;
        }
        // Releasing and clearing the old texture makes onSurfaceTextureAvailable adopt the new
        // view's texture as the first one.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        mTextureView = new ZXTextureView(getContext());
        mTextureView.setAspectRatio(0);
        mTextureView.setSurfaceTextureListener(surfaceTextureListener);
        addView(mTextureView, 0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTextureView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTextureView.setLayoutParams(layoutParams);
        // The screen stays on while this texture view is attached.
        mTextureView.setKeepScreenOn(true);
        // On detach the view and its texture are dropped, so a later onResume has nothing to
        // reattach.
        mTextureView.setDetachedFromWindowListener(new IZXSurfaceView.DetachedFromWindowListener() {
            @Override
            public void onDetached() {
                mTextureView = null;
                if (mSurfaceTexture != null) {
                    mSurfaceTexture.release();
                    mSurfaceTexture = null;
                }
            }
        });
    }

    private void initVideoListener() {
        mPlayer.setOnPreparedListener(new AliyunPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // The spinner is hidden 200 ms later rather than at once.
                mProgressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(GONE);
                    }
                }, 200);
                // Example: switching quality at 42000 ms stores switchPos 42000, the new player
                // seeks there, and both positions reset to zero before start.
                if (switchPos > 0) {
                    mPlayer.seekTo(switchPos);
                }
                if (errorPos > 0) {
                    mPlayer.seekTo(errorPos);
                }
                switchPos = 0;
                errorPos = 0;
                start();
            }
        });

        mPlayer.setOnInfoListener(new AliyunPlayer.OnInfoListener() {
            @Override
            public void onInfo(int i) {
                // Only info codes 1001, 1002 and 1003 change the spinner. 1001 hides it unless a
                // switch seek is still pending, 1002 shows it, 1003 hides it, and other codes are
                // ignored.
                switch (i) {
                    case 1001:
                        if (switchPos == 0) {
                            mProgressBar.setVisibility(GONE);
                        }
                        break;

                    case 1002:
                        mProgressBar.setVisibility(VISIBLE);
                        break;

                    case 1003:
                        mProgressBar.setVisibility(GONE);
                        break;

                    default:
                        break;
                }
            }
        });
        mPlayer.setOnStateListener(new AliyunPlayer.OnStateListener() {
            @Override
            public void onState(int state) {
                // The centre pause view is visible only in state 4. States 1, 2, -1, 3 and 7 each
                // affect the spinner or the video size as shown.
                if (state == 4) {
                    mMediaController.showCenterPausePlayView(true);
                } else {
                    mMediaController.showCenterPausePlayView(false);
                }

                if (state == 1) {
                    mProgressBar.setVisibility(VISIBLE);
                } else if (state == 2) {
                    // The size is passed on only when width times height is positive, so a zero
                    // dimension, as in 0x720, leaves the texture view unchanged.
                    if (mPlayer.getVideoWidth() * mPlayer.getVideoHeight() > 0) {
                        mTextureView.setVideoSize(mPlayer.getVideoWidth(), mPlayer.getVideoHeight());
                    }
                    LogUtil.debug(TAG, "VideoSize  width: " + mPlayer.getVideoWidth() + "  height: " + mPlayer.getVideoHeight());
                } else if (state == -1 || state == 3 || state == 7) {
                    mProgressBar.setVisibility(GONE);
                }
            }
        });

        mPlayer.setOnCompletedListener(new AliyunPlayer.OnCompletedListener() {
            @Override
            public void onCompleted() {
                // Completion shows the replay overlay, which also hides the error overlay.
                showReplayView();
            }
        });

        mPlayer.setOnErrorListener(new AliyunPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                ErrorCode code = errorInfo.getCode();
                int errorType = errorInfo.getCode().getValue();

                // A positive position is kept so that the retry button's play() resumes there
                // through onPrepared.
                if (mPlayer.getCurrentPosition() > 0) {
                    errorPos = mPlayer.getCurrentPosition();
                }
                mPlayer.stop();
                // No connectivity counts as a network error before the code is checked. The two
                // network codes also map to a network error, value 4110 to low storage, and
                // anything else to OTHERS with a fixed message.
                if (!NetworkUtil.isNetworkAvailable(mActivity)) {
                    showErrorView(VideoError.NETWORK_ERROR, null);
                } else if (code == ErrorCode.ERROR_NETWORK_UNKNOWN
                        || code == ErrorCode.ERROR_NETWORK_COULD_NOT_CONNECT) {
                    showErrorView(VideoError.NETWORK_ERROR, null);
                } else if (errorType == 4110) {
                    showErrorView(VideoError.STORAGE_SPACES_SHORT, null);
                } else {
                    showErrorView(VideoError.OTHERS, "未知错误");
                }
            }
        });
    }

    /**
     * Set by runInBackground; onSurfaceTextureAvailable reads it to replace the kept texture and
     * then clears it.
     */
    private boolean isFromBackground;

    /**
     * Called from onStop: pauses playback and hides the texture view; the SurfaceTexture itself is
     * kept.
     */
    private void runInBackground() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
        if (mTextureView != null) {
            mTextureView.setVisibility(INVISIBLE);
        }
        isFromBackground = true;
    }

    private void runInForeground() {
        // If the view lost its texture while stopped, the kept SurfaceTexture is attached again
        // before the view is shown.
        if (mTextureView != null && !mTextureView.isAvailable() && mSurfaceTexture != null) {
            mTextureView.setSurfaceTexture(mSurfaceTexture);
        }
        if (mTextureView != null) {
            mTextureView.setVisibility(VISIBLE);
        }
    }

    /**
     * With no names, the label is hidden. In landscape it is hidden for one URL or none and shown
     * for more, while portrait leaves visibility alone. Otherwise it shows
     * definitions[currentUrlIndex]; an index out of range, such as -1 with an empty list, throws
     * and is caught here.
     */
    private void setDefinitionText() {
        try {
            if (videoUrlList != null) {
                if (definitions == null) {
                    mStudyViewHolder.getmDefinitionView().setVisibility(GONE);
                    return;
                }
                if (!mMediaController.isPortrait()) {
                    if (videoUrlList.size() <= 1) {
                        mStudyViewHolder.getmDefinitionView().setVisibility(GONE);
                        return;
                    } else {
                        mStudyViewHolder.getmDefinitionView().setVisibility(VISIBLE);
                    }
                }
                mStudyViewHolder.getmDefinitionView().setText(definitions[currentUrlIndex]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever the controller reports for back handling.
     */
    public boolean backpress() {
        return mMediaController.backpress();
    }

    public int getCurrentPosition() {
        if (mPlayer != null) {
            return mPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (mPlayer != null) {
            return mPlayer.getDuration();
        }
        return 0;
    }

    public StudyViewHolder getViewHolder() {
        return mStudyViewHolder;
    }

    public boolean isPlaying() {
        if (mPlayer != null) {
            return mPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Reports portrait until a controller exists.
     */
    public boolean isPortrait() {
        if (mMediaController != null) {
            return mMediaController.isPortrait();
        }
        return true;
    }

    /**
     * Passes the orientation change to both overlays; portHandle below does the reverse.
     */
    public void landHandle() {
        mReplayViewHolder.landLayout();
        mErrorViewHolder.landLayout();
    }

    public void onResume() {
        runInForeground();
    }

    public void onStop() {
        runInBackground();
    }

    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * An empty URL shows the NO_VIDEO error instead of preparing the player.
     */
    public void play() {
        if (TextUtils.isEmpty(currentUrl)) {
            showErrorView(VideoError.NO_VIDEO, null);
            return;
        }
        mErrorViewHolder.hide();
        mReplayViewHolder.hide();
        prepareAsyncAndStart(currentUrl);
    }

    public void portHandle() {
        mReplayViewHolder.portraitLayout();
        mErrorViewHolder.portraitLayout();
    }

    /**
     * Set when a start is asked for before any SurfaceTexture exists, and cleared when
     * onSurfaceTextureAvailable starts playback.
     */
    private boolean prepareToPlay = false;

    /**
     * The URL is stored in both branches so that a deferred start uses the latest one. Preparing
     * needs both a player and a SurfaceTexture.
     */
    public void prepareAsyncAndStart(String url) {
        this.currentUrl = url;
        if (mPlayer != null && mSurfaceTexture != null) {
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
            mProgressBar.setVisibility(VISIBLE);
        } else {
            prepareToPlay = true;
        }
    }

    /**
     * After this the player and watcher are null; exceptions are printed instead of thrown.
     */
    public void release() {
        try {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            mNetWatchDog.stop();
            mNetWatchDog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops, rewinds to zero, then play() prepares again, so playback begins from the start unless
     * errorPos is set.
     */
    public void replay() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.seekTo(0);
        }
        play();
    }

    public void seekTo(int pos) {
        if (mPlayer != null) {
            mPlayer.seekTo(pos);
        }
    }

    public void setFullScreen(boolean isFullScreen) {
        if (mMediaController != null) {
            mMediaController.setFullscreen(isFullScreen);
        }
    }

    public void setOnReturnClickListener(OnReturnClickListener onReturnClickListener) {
        this.onReturnClickListener = onReturnClickListener;
    }

    public void setOnlyFullScreen(boolean onlyFullScreen) {
        isOnlyFullScreen = onlyFullScreen;
    }

    public void setTitle(String title) {
        this.mTitle = title;
        if (mStudyViewHolder != null) {
            mStudyViewHolder.getTitleView().setText(title);
        }
    }

    /**
     * The list is copied. One entry selects index 0, and two or more select index 1, e.g. three
     * entries start on the second URL. An empty list keeps the previous URL and index but empties
     * the names.
     */
    public void setVideoUrlList(List<VideoUrl> videoUrlList) {
        this.videoUrlList = new ArrayList<>(videoUrlList);
        if (videoUrlList.size() == 1) {
            this.currentUrl = videoUrlList.get(0).getUrl();
            this.currentUrlIndex = 0;
        } else if (videoUrlList.size() >= 2) {
            this.currentUrl = videoUrlList.get(1).getUrl();
            this.currentUrlIndex = 1;
        }

        int i = 0;
        definitions = new String[this.videoUrlList.size()];
        for (VideoUrl vu : this.videoUrlList) {
            // Null names become empty strings so the dialog items are never null.
            definitions[i++] = vu.getName() == null ? "" : vu.getName();
        }
        setDefinitionText();
    }

    /**
     * The error and replay overlays exclude each other: showing one hides the other.
     */
    public void showErrorView(VideoError videoError, String info) {
        if (mErrorViewHolder != null) {
            mErrorViewHolder.setErrorTip(videoError, info);
            mErrorViewHolder.show();
        }
        if (mReplayViewHolder != null) {
            mReplayViewHolder.hide();
        }
    }

    public void showReplayView() {
        if (mReplayViewHolder != null) {
            mReplayViewHolder.show();
        }
        if (mErrorViewHolder != null) {
            mErrorViewHolder.hide();
        }
    }

    public void start() {
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    /**
     * Does nothing once released. Otherwise the old player is stopped and released and the whole
     * view tree is rebuilt. Because the new texture view has no texture yet, play() normally
     * defers through prepareToPlay, and onPrepared seeks to switchPos.
     */
    public void switchSource(String url, int pos) {
        if (mPlayer != null) {
            switchPos = pos;
            mPlayer.stop();
            mPlayer.release();
            initPlayer();
            currentUrl = url;
            play();
        }
    }

    /**
     * Stored so that a player rebuilt later gets the same size.
     */
    public void updateGestureWH(int videoViewWidth, int videoVideoHeight) {
        this.videoViewWidth = videoViewWidth;
        this.videoVideoHeight = videoVideoHeight;
        if (mGestureController != null) {
            mGestureController.updateGestureWH(videoViewWidth, videoVideoHeight);
        }
    }

    /**
     * The texture is kept across stop and resume. mSurface is the Surface wrapper last given to
     * the player and is released when it is replaced.
     */
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

            // Coming back from the background, the kept texture is released and the new one
            // adopted; on a first creation the next check adopts it.
            if (mSurfaceTexture != null && isFromBackground) {
                mSurfaceTexture.release();
                mSurfaceTexture = surface;
            }

            if (mSurfaceTexture == null) {
                mSurfaceTexture = surface;
            }

            // Each call wraps the texture in a new Surface for the player and then frees the
            // previous wrapper.
            if (mPlayer != null) {
                Surface sSurface = new Surface(mSurfaceTexture);
                mPlayer.setSurface(sSurface);
                if (mSurface != null) {
                    mSurface.release();
                }
                mSurface = sSurface;
                // Runs a start that prepareAsyncAndStart deferred because no texture existed yet.
                if (prepareToPlay) {
                    prepareToPlay = false;
                    prepareAsyncAndStart(currentUrl);
                }
            }

            isFromBackground = false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returns true, letting the TextureView release the texture, only when none is held
            // here; otherwise false keeps it for runInForeground to reattach.
            return mSurfaceTexture == null;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

}
