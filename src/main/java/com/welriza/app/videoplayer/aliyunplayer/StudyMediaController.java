/*
 * Drives the study video player's control panel, built on a StudyViewHolder, for an AliyunPlayer.
 * A main-thread Handler runs two messages: a repeating SHOW_PROGRESS tick that copies the player's
 * position into the views while the panel is visible, and a delayed FADE_OUT that hides the panel.
 * Clicks on the play buttons toggle playback, and seek bar drags pause the tick and seek when the
 * drag ends. mIsPortrait tracks the orientation this controller last requested; setFullscreen and
 * backpress switch between portrait window mode and landscape fullscreen, and screenChange shows
 * or hides the landscape-only controls to match.
 */
package com.welriza.app.videoplayer.aliyunplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;

import com.welriza.app.util.DensityUtil;
import com.welriza.app.videoplayer.baseplayer.IZXMediaController;
import com.welriza.app.videoplayer.util.ScreenUtil;

public class StudyMediaController implements IZXMediaController {

	/**
	 * Milliseconds the panel stays visible after show() before FADE_OUT hides it.
	 */
	private static final int    sDefaultTimeout     = 3000;
	private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    /**
     * Debounce delay for seeks during a drag; only used when mInstantSeeking is true.
     */
    private static final int SEEK_TO_POST_DELAY_MILLIS = 200;
    private StudyViewHolder viewHolder;
    
	private AliyunPlayer mPlayer;
	private Activity mActivity;
	
	private boolean mShowing;
    private boolean mDragging;
    /**
     * When true, seeks follow the thumb while dragging; when false, the only seek happens on
     * release in onStopTrackingTouch.
     */
    private boolean mInstantSeeking = false;
    private boolean mIsPortrait;
    
    /**
     * Last duration read by setProgress. It stays 0 until the first progress tick, so a drag
     * before that computes position 0.
     */
    private long mDuration;
    private Runnable mLastSeekBarRunnable;
    
    //==============================Constructors=================================
    public StudyMediaController(Activity activity) {
    	
        // The views must be inflated before listeners are attached and before screenChange touches
        // them, hence this order.
        mActivity = activity;
        viewHolder = new StudyViewHolder(activity);
        //创建viewHolder
        viewHolder.makeControllerView();
        //设置监听
        initViewHolderListener();
        //true：竖屏，false:横屏
        mIsPortrait = ScreenUtil.getScreenOrientation(mActivity) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        screenChange(mIsPortrait);
    }
    //==============================Constructors=================================
    
    
    
    @Override
	public void setEnabled(boolean enabled) {
    	
	}


	@Override
	public void setAnchorView(View view) {
		
	}
	
	/**
     * 设置播放操作
     */
    @Override
    public void setMediaPlayer(AliyunPlayer player) {
        // Shows the panel immediately so the progress tick starts against the new player.
        mPlayer = player;
        updatePausePlay();
        //更新进度条
        show();
    }

    @Override
    public void show() {
        show(sDefaultTimeout);
    }
    
    /**
     * 设置可见性
     */
    @Override
    public void show(int timeout) {

        // The mShowing check avoids re-showing an already visible panel; the progress tick and the
        // fade timer are still refreshed on every call.
        if (!mShowing) {
            viewHolder.show();
            mShowing = true;
        }
        updatePausePlay();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        // A timeout of 0 keeps the panel up with no auto-hide; otherwise any pending fade is
        // dropped and rescheduled, so repeated calls extend visibility.
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
        }
    }
	
    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void hide() {
    	if (mShowing) {
    		
    		viewHolder.hide();
            mShowing = false;
        }
    }
    
    /**
     * 主线程handler
     */
    @SuppressLint("HandlerLeak")
	private  Handler mHandler = new Handler() {
        // Runs on the thread that built the controller, since the Handler is created with that
        // thread's looper.
        @Override
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case FADE_OUT:
                    hide();//设置不可见
                    break;
                case SHOW_PROGRESS:
                    pos = setProgress();//更新进度条
                    if (!mDragging && mShowing) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Schedules the next tick at the next whole second of playback, e.g.
                        // position 12345 ms gives a delay of 1000 − 345 = 655 ms; the loop stops
                        // while dragging or once hidden.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        updatePausePlay();
                    }
                    break;

            }
        }
    };
	
	/**
	 * Portrait hides the return, definition and speed controls and pads the title on both sides;
	 * landscape shows them and pads only the right side.
	 */
	private void screenChange(boolean isPortrait) {
        
        if(isPortrait){
        	viewHolder.getmReturnView().setVisibility(View.GONE);
        	viewHolder.getmDefinitionView().setVisibility(View.GONE);
        	viewHolder.getmSpeedView().setVisibility(View.GONE);
        	viewHolder.getTitleView().setPadding(DensityUtil.dp2px(mActivity, 8F), 0, DensityUtil.dp2px(mActivity, 8F), 0);
        }else{
        	viewHolder.getmReturnView().setVisibility(View.VISIBLE);
        	viewHolder.getmDefinitionView().setVisibility(View.VISIBLE);
        	viewHolder.getmSpeedView().setVisibility(View.VISIBLE);
        	viewHolder.getTitleView().setPadding(0, 0, DensityUtil.dp2px(mActivity, 8F), 0);
        }
        
    }
	
	public boolean isPortrait(){
		return mIsPortrait;
	}
	
	private void initViewHolderListener() {
		if(viewHolder == null){
			return;
		}
		//设置点击事件:点击停止、开始
		if(viewHolder.getmPlayToggleView() !=null){
			viewHolder.getmPlayToggleView().setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	
	            	doPauseResume();
	            	
	            }
	        });
		}
		//设置点击事件:点击全屏与窗口切换
		if(viewHolder.getmFullScreenView() !=null){
			// Asks for the opposite of the current orientation, so each click flips between window
			// and fullscreen.
			viewHolder.getmFullScreenView().setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                if (mIsPortrait) {
	                	setFullscreen(true);
	                }else {
	                	setFullscreen(false);
	                }
	            }
	        });
		}
		//设置移动进度触摸事件
		if(viewHolder.getmSeekBar() !=null){
			viewHolder.getmSeekBar().setOnSeekBarChangeListener(mSeekListener);
		}
		//设置点击事件:点击停止、开始
		if(viewHolder.getCenterPausePlayView() !=null){
			viewHolder.getCenterPausePlayView().setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	doPauseResume();
	            }
	        });
		}
	}
	
	private void doPauseResume() {
		if(mPlayer==null){
			return;
		}
		if (mPlayer.isPlaying()) {
			//暂停
			mPlayer.pause();
		} else {
			//开始播放
			mPlayer.start();
		}
		updatePausePlay();
	}
	
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Stops progress ticks so they don't move the thumb under the finger, and keeps the
            // panel up for an hour (3600000 ms) while dragging.
            mDragging = true;
            show(3600000);
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        	if (!fromuser) {
                return;
            }
        	// Scales the 0–1000 progress by the cached duration, e.g. 250 of a 200000 ms video
        	// gives 50000 ms.
        	long newPosition = (mDuration * progress) / 1000L;
			if (mInstantSeeking) {
				// Drops the previous pending seek so only the last thumb position within 200 ms is
				// sent to the player.
				mHandler.removeCallbacks(mLastSeekBarRunnable);				
				mLastSeekBarRunnable = new Runnable() {
					@Override
					public void run() {
						mPlayer.seekTo((int) newPosition);
					}
				};
				mHandler.postDelayed(mLastSeekBarRunnable, SEEK_TO_POST_DELAY_MILLIS);
			}
			if(viewHolder!=null){
				if(viewHolder.getmCurrentTimeView()!=null){
					viewHolder.getmCurrentTimeView().setText(viewHolder.stringForTime((int) newPosition));
				}
			}
			
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Without instant seeking this is the single seek for the whole drag.
            if (!mInstantSeeking){
            	mPlayer.seekTo((int) ((mDuration * bar.getProgress()) / 1000L));
            }
            show(sDefaultTimeout);
            mHandler.removeMessages(SHOW_PROGRESS);
            mDragging = false;
            // Restarts the progress loop one second after release.
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
        }
	};
	
	
	public StudyViewHolder getViewHolder() {
		return viewHolder;
	}

	/**
	 * Returns 0 without touching the views while dragging or before a player or holder exists;
	 * otherwise it returns the position in milliseconds that the handler uses to align the next
	 * tick.
	 */
	private long setProgress() {
		
		if (mPlayer == null || mDragging || viewHolder == null) {
			return 0;
		}
		//播放位置
        int position = mPlayer.getCurrentPosition();
        //视频总时长
        int duration = mPlayer.getDuration();
        int percent = mPlayer.getBufferPercentage();
        viewHolder.updateProgress(position, duration, percent);
        // Caches the duration for seek bar maths, because seek callbacks receive only the 0–1000
        // progress.
        mDuration = duration;
        return position;
    }
    
    private void updatePausePlay() {
		if (mPlayer != null&&viewHolder!=null) {
			viewHolder.updatePausePlay(mPlayer.isPlaying());
		}
	}
    
    //==============================业务方法==================================
    public void showCenterPausePlayView(boolean isVisibility) {
		if (viewHolder != null && viewHolder.getCenterPausePlayView() != null) {
			viewHolder.getCenterPausePlayView().setVisibility(isVisibility ? View.VISIBLE : View.GONE);
		}
	}
    /**
     * 全屏切换
     */
    public void setFullscreen(boolean fullScreen) {
    	// Acts only on a real change: going fullscreen from portrait or back from landscape; any
    	// other combination does nothing.
    	if(fullScreen && mIsPortrait){
    		//设置横屏
    		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    		//设置全屏
    		ScreenUtil.setFullScreen(mActivity,true);
    		screenChange(false);
    		mIsPortrait = false;
    	}else if(!fullScreen && !mIsPortrait){
    		//设置竖屏
    		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		//设置窗口
            ScreenUtil.setFullScreen(mActivity,false);
            screenChange(true);
            mIsPortrait = true;
    	}
    	
    }
    
    /**
     * 返回处理
     * 全屏时退出全屏，竖屏时结束activity，均返回true
     */
    public boolean backpress(){
    	
    	// Always returns true: in landscape it only leaves fullscreen, and in portrait it finishes
    	// the activity.
    	if(!mIsPortrait){
    		setFullscreen(false);
    		return true;
    	}else{
    		mActivity.finish();
    		return true;
    		
    	}
    }

    //==============================业务方法==================================
}
