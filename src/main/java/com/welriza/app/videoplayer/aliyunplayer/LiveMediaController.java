/*
 * Drives the player's on-screen controls, for both live streams and on-demand video, on phones and
 * on pads. The constructors build the controller view, wire its click and seek listeners, and lay
 * out the widgets for the current orientation and fullscreen flag. After setMediaPlayer, show()
 * makes the controls visible and starts a handler loop that refreshes progress and the play/pause
 * icon about once a second until the controls hide. The fullscreen button, back press and seek bar
 * all go through setFullscreen, screenChange and the handler, which share the mShowing, mDragging,
 * mIsPortrait and isFullscreen flags.
 */
package com.welriza.app.videoplayer.aliyunplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.videoplayer.baseplayer.IZXMediaController;
import com.welriza.app.videoplayer.util.ScreenUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class LiveMediaController implements IZXMediaController {
    private static final int sDefaultTimeout = 3000;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int SEEK_TO_POST_DELAY_MILLIS = 200;
    private AliyunPlayer mPlayer;
    private Activity mActivity;
    private boolean mShowing;
    private boolean mDragging;
    private long mDuration;
    private boolean mInstantSeeking = false;
    private LiveViewHolder viewHolder;
    private Runnable mLastSeekBarRunnable;
    private boolean isLive;
    private boolean mIsPortrait;
    private boolean isPad;
    private onPadFullscreen onPadFullscreen;
    private boolean isFullscreen;
    /**
     * Runs on the thread that creates the controller. FADE_OUT hides the controls. SHOW_PROGRESS
     * refreshes the UI and re-queues itself only while the controls are showing and no drag is
     * active, so the loop stops on hide or during a drag.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    pos = setProgress();
                    if (!mDragging && mShowing) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Aims the next tick just past the next whole second: at position 12345
                        // the delay is 1000 - 345 = 655. When setProgress returns 0 the delay is a
                        // full 1000.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        updatePausePlay();
                    }
                    break;
            }
        }
    };

    /**
     * Live playback swaps the stop icon's image to signal the state. On-demand playback shows or
     * hides the center pause/play view instead.
     */
    public void showCenterPausePlayView(boolean isShow) {
        if (isLive) {
            if (viewHolder != null && viewHolder.getIvStop() != null) {
                viewHolder.getIvStop().setImageResource(isShow ? R.drawable.btn_play_live : R.drawable.btn_video_stop_play);
            }
        } else {
            if (viewHolder != null && viewHolder.getCenterPausePlayView() != null) {
                viewHolder.getCenterPausePlayView().setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    public interface onPadFullscreen {
        void onPadFullscreen(boolean fullscreen);
    }

    /**
     * makeControllerView must run before initViewHolderListener, which reads the views it creates.
     * The starting layout comes from the device's current orientation and the fullscreen flag kept
     * on App.
     */
    public LiveMediaController(Activity activity, boolean isPad, boolean isLive, LiveViewHolder controllerHolder, onPadFullscreen onPadFullscreen) {
        mActivity = activity;
        this.isLive = isLive;
        viewHolder = controllerHolder;
        viewHolder.makeControllerView();
        this.onPadFullscreen = onPadFullscreen;
        this.isPad = isPad;
        initViewHolderListener();
        mIsPortrait = ScreenUtil.getScreenOrientation(mActivity) == Configuration.ORIENTATION_PORTRAIT;
        isFullscreen = App.getInstance().isOnline();
        screenChange(mIsPortrait, isFullscreen);
    }

    /**
     * Same setup as the other constructor but leaves onPadFullscreen unset.
     */
    public LiveMediaController(Activity activity, boolean isPad, boolean isLive, LiveViewHolder controllerHolder) {
        mActivity = activity;
        this.isLive = isLive;
        viewHolder = controllerHolder;
        viewHolder.makeControllerView();
        this.isPad = isPad;
        initViewHolderListener();
        mIsPortrait = ScreenUtil.getScreenOrientation(mActivity) == Configuration.ORIENTATION_PORTRAIT;
        isFullscreen = App.getInstance().isOnline();
        screenChange(mIsPortrait, isFullscreen);
    }

    /**
     * Always returns true, so the back press is always consumed. A pad in fullscreen leaves
     * fullscreen and reports it. A phone in landscape rotates back to portrait. Otherwise the
     * activity is finished.
     */
    public boolean backpress() {
        if (isPad && isFullscreen) {
            isFullscreen = false;
            setFullscreen(false);
            App.getInstance().setOnline(false);
            onPadFullscreen.onPadFullscreen(false);
        } else if (!isPad && !mIsPortrait) {
            setFullscreen(false);
        } else {
            mActivity.finish();
        }
        return true;
    }

    public LiveViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    public void hide() {
        // mShowing guards against hiding twice. Any queued SHOW_PROGRESS stops re-queuing once
        // this flag is false.
        if (mShowing) {
            viewHolder.hide();
            mShowing = false;
        }
    }

    public boolean isPortrait() {
        return mIsPortrait;
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }


    @Override
    public void setAnchorView(View view) {

    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    /**
     * On a pad fullscreen only swaps the layout and window flags, without rotating. On a phone,
     * fullscreen means landscape and normal means portrait. A call that asks for the state already
     * in effect does nothing.
     */
    public void setFullscreen(boolean fullscreen) {
        if (isPad) {
            screenChange(false, fullscreen);
            ScreenUtil.setFullScreen(mActivity, fullscreen);
        } else {
            if (fullscreen && mIsPortrait) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                ScreenUtil.setFullScreen(mActivity, true);
                mIsPortrait = false;
                screenChange(false, true);
            } else if (!fullscreen && !mIsPortrait) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ScreenUtil.setFullScreen(mActivity, false);
                mIsPortrait = true;
                screenChange(true, false);
            }
        }
    }

    @Override
    public void setMediaPlayer(AliyunPlayer player) {
        // Refreshes the play icon and shows the controls at once, starting the progress loop.
        mPlayer = player;
        updatePausePlay();
        show();
    }

    /**
     * A timeout of 0 keeps the controls up with no auto-hide. Any other value drops a pending
     * FADE_OUT first, so each call restarts the countdown instead of stacking hides.
     */
    @Override
    public void show(int timeout) {
        if (!mShowing) {
            viewHolder.show();
            mShowing = true;
        }
        updatePausePlay();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
        }
    }

    @Override
    public void show() {
        show(sDefaultTimeout);
    }

    /**
     * Toggles between playing and paused, then refreshes the icon. Nothing happens before a player
     * is attached.
     */
    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    /**
     * Each listener is attached only when the holder supplies that view, so layouts without a
     * given button still work.
     */
    private void initViewHolderListener() {
        if (viewHolder == null) {
            return;
        }
        if (viewHolder.getPlayToggleView() != null) {
            viewHolder.getPlayToggleView().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doPauseResume();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        if (viewHolder.getFullScreenView() != null) {
            viewHolder.getFullScreenView().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The toggled flag is stored on App so a new controller starts in the same
                    // mode. On a phone the current orientation picks the direction: portrait goes
                    // to fullscreen landscape, landscape goes back.
                    isFullscreen = !isFullscreen;
                    App.getInstance().setOnline(isFullscreen);
                    if (isPad) {
                        setFullscreen(isFullscreen);
                        onPadFullscreen.onPadFullscreen(isFullscreen);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    } else {
                        setFullscreen(mIsPortrait);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                }
            });
        }

        if (viewHolder.getSeekBar() != null) {
            viewHolder.getSeekBar().setOnSeekBarChangeListener(mSeekListener);
        }

        if (viewHolder.getCenterPausePlayView() != null) {
            viewHolder.getCenterPausePlayView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doPauseResume();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

    }

    /**
     * Layout for landscape or pad fullscreen. Live streams hide seeking and time views with
     * INVISIBLE, which keeps their space, and show the stop icon. On-demand shows definition,
     * speed and seeking. Both show the return button and the right bar, and the danmu and grade
     * widgets follow the config flags.
     */
    private void landscapeUI(boolean showDanmu, boolean showGrade) {
        viewHolder.getReturnView().setVisibility(View.VISIBLE);
        viewHolder.getIvShare().setVisibility(View.GONE);
        if (isLive) {
            viewHolder.getTvGrade().setVisibility(showGrade ? View.VISIBLE : View.GONE);
            viewHolder.getDefinitionView().setVisibility(View.GONE);
            viewHolder.getSpeedView().setVisibility(View.GONE);
            viewHolder.getIvStop().setVisibility(View.VISIBLE);
            viewHolder.getPlayToggleView().setVisibility(View.INVISIBLE);
            viewHolder.getCurrentTimeView().setVisibility(View.INVISIBLE);
            viewHolder.getEndTimeView().setVisibility(View.INVISIBLE);
            viewHolder.getSeekBar().setVisibility(View.INVISIBLE);
            viewHolder.getBtnDanmu().setVisibility(showDanmu ? View.VISIBLE : View.GONE);
            viewHolder.getTvGrade2().setVisibility(View.GONE);
            viewHolder.getRightBar().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getTvGrade().setVisibility(showGrade ? View.VISIBLE : View.GONE);
            viewHolder.getDefinitionView().setVisibility(View.VISIBLE);
            viewHolder.getSpeedView().setVisibility(View.VISIBLE);
            viewHolder.getIvStop().setVisibility(View.GONE);
            viewHolder.getPlayToggleView().setVisibility(View.VISIBLE);
            viewHolder.getCurrentTimeView().setVisibility(View.VISIBLE);
            viewHolder.getEndTimeView().setVisibility(View.VISIBLE);
            viewHolder.getSeekBar().setVisibility(View.VISIBLE);
            viewHolder.getBtnDanmu().setVisibility(showDanmu ? View.VISIBLE : View.GONE);
            viewHolder.getTvGrade2().setVisibility(View.GONE);
            viewHolder.getRightBar().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Layout for portrait or a pad that is not fullscreen. The return view is hidden on a pad. The
     * danmu button and right bar are always gone, and the second grade view replaces the first.
     */
    private void portraitUI(boolean showGrade) {
        viewHolder.getReturnView().setVisibility(isPad ? View.GONE : View.VISIBLE);
        viewHolder.getIvShare().setVisibility(View.GONE);
        if (isLive) {
            viewHolder.getTvGrade().setVisibility(View.GONE);
            viewHolder.getDefinitionView().setVisibility(View.GONE);
            viewHolder.getSpeedView().setVisibility(View.GONE);
            viewHolder.getIvStop().setVisibility(View.VISIBLE);
            viewHolder.getPlayToggleView().setVisibility(View.INVISIBLE);
            viewHolder.getCurrentTimeView().setVisibility(View.INVISIBLE);
            viewHolder.getEndTimeView().setVisibility(View.INVISIBLE);
            viewHolder.getSeekBar().setVisibility(View.INVISIBLE);
            viewHolder.getBtnDanmu().setVisibility(View.GONE);
            viewHolder.getTvGrade2().setVisibility(showGrade ? View.VISIBLE : View.GONE);
            viewHolder.getRightBar().setVisibility(View.GONE);
        } else {
            viewHolder.getTvGrade().setVisibility(View.GONE);
            viewHolder.getDefinitionView().setVisibility(View.GONE);
            viewHolder.getSpeedView().setVisibility(View.GONE);
            viewHolder.getIvStop().setVisibility(View.GONE);
            viewHolder.getPlayToggleView().setVisibility(View.VISIBLE);
            viewHolder.getCurrentTimeView().setVisibility(View.VISIBLE);
            viewHolder.getEndTimeView().setVisibility(View.VISIBLE);
            viewHolder.getSeekBar().setVisibility(View.VISIBLE);
            viewHolder.getBtnDanmu().setVisibility(View.GONE);
            viewHolder.getTvGrade2().setVisibility(showGrade ? View.VISIBLE : View.GONE);
            viewHolder.getRightBar().setVisibility(View.GONE);
        }
    }

    /**
     * Each widget flag defaults to true and is overridden only by a non-null entry in the holder's
     * widgetConfig. A pad picks its layout by fullscreen and ignores isPortrait, passing false so
     * the grade stays hidden outside fullscreen. A phone picks its layout by orientation.
     */
    private void screenChange(boolean isPortrait, boolean isFullscreen) {
        boolean showDanmu = true;
        boolean showGrade = true;
        boolean showComment = true;
        HashMap<String, Boolean> widgetConfig = viewHolder.widgetConfig;
        if (widgetConfig != null) {
            if (viewHolder.widgetConfig.get("showDanmu") != null) {
                showDanmu = viewHolder.widgetConfig.get("showDanmu");
            }
            if (viewHolder.widgetConfig.get("showGrade") != null) {
                showGrade = viewHolder.widgetConfig.get("showGrade");
            }
            if (viewHolder.widgetConfig.get("showComment") != null) {
                showComment = viewHolder.widgetConfig.get("showComment");
            }
        }
        if (isPad) {
            if (isFullscreen) {
                landscapeUI(showDanmu, showGrade);
            } else {
                portraitUI(false);
            }
        } else {
            if (isPortrait) {
                portraitUI(showGrade);
            } else {
                landscapeUI(showDanmu, showGrade);
            }
        }
    }

    /**
     * Returns 0 without touching the UI when there is no player or holder, or while the user
     * drags, so the thumb is not moved under the finger. Also caches the duration that seek math
     * uses.
     */
    private long setProgress() {
        if (mPlayer == null || mDragging || viewHolder == null) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        viewHolder.updateProgress(position, duration, mPlayer.getBufferPercentage());
        mDuration = duration;
        return position;
    }

    private void updatePausePlay() {
        if (mPlayer != null && viewHolder != null) {
            viewHolder.updatePausePlay(mPlayer.isPlaying());
        }
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        // A one-hour timeout keeps the controls up for the whole drag, and removing SHOW_PROGRESS
        // stops the loop from moving the thumb.
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            show(3600000);
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                return;
            }
            // Progress is read as thousandths of the cached duration: with a duration of 600000
            // and progress 250, the new position is 150000. Only the time label updates here, so
            // the label tracks the finger before any seek.
            final long newposition = (mDuration * progress) / 1000L;
            if (mInstantSeeking) {
                mHandler.removeCallbacks(mLastSeekBarRunnable);
                mLastSeekBarRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mPlayer.seekTo((int) newposition);
                    }
                };
                // Each move cancels the previously posted seek, so only a position held for 200 ms
                // is sought.
                mHandler.postDelayed(mLastSeekBarRunnable, SEEK_TO_POST_DELAY_MILLIS);
            }
            if (null != viewHolder && null != viewHolder.getCurrentTimeView()) {
                viewHolder.getCurrentTimeView().setText(viewHolder.stringForTime((int) newposition));
            }
        }

        @Override
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar bar) {
            if (!mInstantSeeking) {
                // Seeks once, on release, using the same thousandths formula, then posts the
                // EC_10012 event on the default EventBus.
                mPlayer.seekTo((int) ((mDuration * bar.getProgress()) / 1000L));
                EventBus.getDefault().post(new Event<>(C.EventCode.EC_10012));
            }
            show(sDefaultTimeout);

            // mDragging must clear before the loop restarts, or setProgress would keep returning
            // 0. The one-second delay gives the seek time to land before progress is read again.
            mHandler.removeMessages(SHOW_PROGRESS);
            mDragging = false;
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
            SensorsDataAutoTrackHelper.trackViewOnClick(bar);
        }
    };
}
