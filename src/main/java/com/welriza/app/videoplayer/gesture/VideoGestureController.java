/*
 * Turns touch gestures on the player's root view into player and system changes. A GestureDetector
 * feeds VideoGestureListener, whose callbacks here change window brightness or music-stream
 * volume, record a pending seek position, or toggle the controller and playback. Progress slides
 * only store mNewTime and update FFView; the seek itself is done by a handler message sent when
 * the finger lifts. mVolume, mBrightness and mNewTime hold per-gesture values and are set back to
 * -1 when the gesture ends or the seek runs, so the next drag reads fresh baselines. Overlays are
 * hidden one second after a gesture ends.
 */
package com.welriza.app.videoplayer.gesture;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.welriza.app.R;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.videoplayer.aliyunplayer.AliyunPlayer;
import com.welriza.app.videoplayer.baseplayer.IZXMediaController;
import com.welriza.app.videoplayer.util.TimeUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 处理播放器上的手势：滑动调节进度、音量、亮度，单击显示/隐藏控制器，双击暂停/播放
 */
public class VideoGestureController {

    /**
     * 播放器
     */
    private AliyunPlayer mPlayer;
    /**
     * 滑动时新进度
     */
    private long mNewTime = -1;
    /**
     * 当前activity
     */
    private Activity mActivity;
    /**
     * 音频服务
     */
    private AudioManager mAudioManager;
    /**
     * 音频最大播放音量
     */
    private int mMaxVolume;
    /**
     * 初始音量
     */
    private int mVolume = -1;
    /**
     * 屏幕亮度
     */
    private float mBrightness = -1f;
    /**
     * 消息：seek新进度，{@link #MESSAGE_SEEK_NEW_POSITION}
     */
    private static final int MESSAGE_SEEK_NEW_POSITION = 200;
    /**
     * Hides both overlays; it is posted with a one-second delay at each gesture end, after
     * removing any pending copy so the delay restarts.
     */
    private static final int MESSAGE_BRIGHTNESS_VOLUME_FADE_OUT = 201;
    /**
     * 处理音量和亮度的视图
     */
    private VBView mVBView;
    /**
     * 处理进度变化视图
     */
    private FFView mFFView;
    /**
     * 手势监听
     */
    private VideoGestureListener gestureListener;
    /**
     * 保存控制器引用
     */
    private IZXMediaController mMediaController;

    /**
     * When true, progress slides do nothing and double taps are reported handled without toggling
     * playback.
     */
    private boolean isLive;

    /**
     * 根view，接收触摸事件
     */
    private View mRoot;

    /**
     * @param activity        保存用于屏幕亮度控制
     * @param root            xml 的 根view，直接交互滑动事件
     * @param player          视频播放器引用
     * @param mediaController 播放控制器视图
     * @param isLive          是否直播，直播时不响应进度滑动和双击
     */
    public VideoGestureController(Activity activity, View root, AliyunPlayer player,
            IZXMediaController mediaController, boolean isLive) {
        mActivity = activity;
        mPlayer = player;
        mMediaController = mediaController;
        this.isLive = isLive;
        mRoot = root;
        // Both overlays must exist under root with these ids, since the callbacks call them
        // directly.
        mFFView = mRoot.findViewById(R.id.ffview);
        mVBView = mRoot.findViewById(R.id.vbview);
        gestureListener = new VideoGestureListener();
        gestureListener.setOnVideoGestureListener(onVideoGestureListener);
        GestureDetector gestureDetector = new GestureDetector(activity, gestureListener);
        // Being clickable lets the root's own onTouchEvent consume ACTION_DOWN when the detector
        // does not, so the rest of the gesture keeps reaching this listener.
        mRoot.setClickable(true);
        mRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumed gestures return here, so the cleanup below runs only for ACTION_UP
                // and ACTION_CANCEL events the detector leaves unconsumed.
                if (gestureDetector.onTouchEvent(event))
                    return true;
                // 处理手势结束
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Clearing the baselines makes the next slide reread the current volume
                        // and brightness.
                        mVolume = -1;
                        mBrightness = -1f;
                        // A progress slide left a target, so one seek message is queued, replacing
                        // any already queued, and the controller is shown again.
                        if (mNewTime >= 0) {
                            mHandler.removeMessages(MESSAGE_SEEK_NEW_POSITION);
                            mHandler.sendEmptyMessage(MESSAGE_SEEK_NEW_POSITION);
                            mMediaController.show();
                        }
                        mHandler.removeMessages(MESSAGE_BRIGHTNESS_VOLUME_FADE_OUT);
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(MESSAGE_BRIGHTNESS_VOLUME_FADE_OUT), 1000);
                        break;
                }
                return false;
            }
        });
        mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The stream maximum scales slide fractions into volume steps and the displayed
        // percentage.
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Scrolls are ignored until this is given a positive width and height, because the listener
     * checks width * height > 0.
     */
    public void updateGestureWH(int width, int height) {
        if (gestureListener != null)
            gestureListener.setCurrentWH(width, height);
    }

    /**
     * 手势回调处理
     */
    private VideoGestureListener.OnVideoGestureListener onVideoGestureListener = new VideoGestureListener.OnVideoGestureListener() {
        @Override
        public void onBrightnessSlide(float percent) {// 亮度

            // Only the first slide of a gesture reads the window brightness; later slides add
            // their total fraction to that same baseline, because percent is measured from the
            // drag start.
            if ((mBrightness < 0)) {
                mBrightness = mActivity.getWindow().getAttributes().screenBrightness;
                // 当前亮度值无效时设置为中间值
                if (mBrightness < 0.00f) {
                    mBrightness = 0.50f;
                } else if (mBrightness < 0.01f) {
                    mBrightness = 0.01f;
                }
            }

            // 调节亮度
            WindowManager.LayoutParams attributes = mActivity.getWindow().getAttributes();
            // Example: baseline 0.5 plus percent 0.7 gives 1.2, clamped to 1.0 and shown as 100%.
            attributes.screenBrightness = mBrightness + percent;
            // 对过量亮度进行限制
            if (attributes.screenBrightness > 1.0f) {
                attributes.screenBrightness = 1.0f;
            } else if (attributes.screenBrightness < 0.01f) {
                attributes.screenBrightness = 0.01f;
            }
            mActivity.getWindow().setAttributes(attributes);
            mVBView.setIcon(R.drawable.icon_video_light);
            mVBView.setText(
                    "亮度 " + (int) (attributes.screenBrightness * 100) + "%");
            mVBView.setVisibility(View.VISIBLE);
            // 隐藏进度view
            mFFView.setVisibility(View.GONE);
        }

        @Override
        public boolean onDoubleTap() {
            // Returning true here still marks the double tap as handled.
            if (isLive) return true;
            if ((mPlayer != null && mPlayer.isPlaying())) {
                mPlayer.pause();
            } else if (mPlayer != null) {
                mPlayer.start();
            }
            return true;
        }

        @Override
        public void onProgressSlide(float percent) {
            if (isLive) return;
            if (mPlayer == null) return;
            long position = mPlayer.getCurrentPosition();
            long duration = mPlayer.getDuration();
            if (duration <= 0) return;
            // 新的进度
            long delta = (long) (Math.min(100000L, duration - position) * percent);
            mNewTime = delta + position;
            // Clamps the target to the media's length. When it clamps at 0, delta becomes minus
            // the position, so the overlay shows the real jump back.
            if (mNewTime > duration) {
                mNewTime = duration;
            } else if (mNewTime <= 0) {
                mNewTime = 0;
                // 回到开头时，变化量为当前进度的负值
                delta = -position;
            }
            // 除以1000得到秒，用于ui显示
            int showDelta = (int) (delta / 1000);
            if (showDelta != 0) {
                mFFView.setIcon(showDelta > 0 ? R.drawable.icon_video_forward : R.drawable.icon_video_back);
                mFFView.setTime(TimeUtil.formatTime(mNewTime) + "/" + TimeUtil.formatTime(duration));
                mFFView.setTimeChange((showDelta > 0 ? "+" : "") + showDelta + "s");
                // 设置360000界面就不会自动消fade
                mMediaController.show(360000);
                mFFView.setVisibility(View.VISIBLE);
                mVBView.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onSingleTapConfirmed() {
            if (mMediaController.isShowing())
                mMediaController.hide();
            else
                mMediaController.show();
            return true;
        }

        @Override
        public void onVolumeSlide(float percent) {

            // Read once per gesture, so each slide applies its total fraction to the volume at
            // drag start.
            if (mVolume == -1) {
                mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (mVolume < 0)
                    mVolume = 0;
            }
            // Example: maximum 15, baseline 5 and percent 0.4 gives 6 + 5 = 11, clamped to 0..15
            // and shown as 73%.
            int index = (int) (percent * mMaxVolume) + mVolume;
            index = index > mMaxVolume ? mMaxVolume : index < 0 ? 0 : index;
            // Flags 0 leaves the system volume panel hidden, since VBView shows the level instead.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
            mVBView.setIcon(R.drawable.icon_video_volume);
            mVBView.setText(
                    "声音 " + (int) (index * 1.0f / mMaxVolume * 100.0f) + "%");
            mVBView.setVisibility(View.VISIBLE);
            // 隐藏进度view
            mFFView.setVisibility(View.GONE);

        }

    };

    /**
     * The default Handler constructor binds to the constructing thread's looper, so both messages
     * are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 这里seek新位置
                case MESSAGE_SEEK_NEW_POSITION:
                    // Seeks once and then clears mNewTime, so a repeated message does nothing. The
                    // target is cast to int milliseconds, and an event is posted on the default
                    // EventBus after the seek.
                    if (mNewTime >= 0) {
                        mPlayer.seekTo((int) mNewTime);
                        mNewTime = -1;
                        EventBus.getDefault().post(new Event<>(C.EventCode.EC_10013));
                    }
                    break;
                case MESSAGE_BRIGHTNESS_VOLUME_FADE_OUT:
                    // 隐藏view
                    mFFView.setVisibility(View.GONE);
                    mVBView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

}
