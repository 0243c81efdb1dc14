/*
 * Inflates the live-stream player overlay layout, looks up its controls and exposes them through
 * getters, so a separate controller can wire behaviour to them. makeControllerView must run first:
 * it inflates the layout and calls initView, and until then every view getter returns null. After
 * the views are found, the optional widgetConfig map decides which optional controls are visible.
 * stringForTime and updateProgress turn player positions in milliseconds into seek bar positions
 * and clock text. The inner DanmuBtnController recolours the danmaku switch between its open and
 * closed looks.
 */
package com.welriza.app.videoplayer.aliyunplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welriza.app.R;
import com.welriza.app.util.DensityUtil;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 云直播视图布局
 */
public class LiveViewHolder {
	private Context context;
	private View mRoot;//根View
	private ViewGroup viewGroup;//父布局
	//面板容器
	private View mPanelView;//所有控件的容器
	private View mReturnView;//左上角返回控件
	private TextView mTitleView;//顶部title
	
	private ImageView mPlayToggleView;//暂停，播放切换
	private ImageView mFullScreenView;//全屏切换
	private TextView mDefinitionView;//清晰度选择按钮
	private TextView mSpeedView;
	private SeekBar mSeekBar;
	private TextView mCurrentTimeView;
	private TextView mEndTimeView;
	private View centerPausePlayView;
	private ImageView pauseCoverView;
	
	/**
	 * One shared buffer behind mFormatter, reused by every stringForTime call instead of
	 * allocating a new string builder each time.
	 */
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	
	private TextView mTvGrade;//浮层，点赞总数
	private ImageView mIvMore;//浮层，更多
	private ImageView mIvShare;//浮层，分享
	private ImageView mIvStop;//浮层，停止观看按钮
	private View mBtnDanmu;//浮层，弹幕开关居右
	private LinearLayout mLeftBar;//左栏容器
	private TextView mTvOnlineAmount;//左栏，在线人数
	
	private LinearLayout mRightBar;//右栏容器
	private ImageView mIvComment;//右栏，发弹幕浮层按钮
	private TextView mTvGrade2;//右栏，点赞
	private ImageView mIvAsk;//右栏，提问按钮

	private DanmakuView mDanmakuView;//弹幕播放器

	private DanmuBtnController danmuBtnController;
	/**
	 * Only stores the context and parent and prepares the formatter; no view exists until
	 * makeControllerView is called.
	 */
	public LiveViewHolder(Context context,ViewGroup viewGroup) {
		this.context = context;
		this.viewGroup = viewGroup;
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	}
	
	/**
	 * Called only from makeControllerView with the freshly inflated root; the ids must exist in
	 * layout_ijk_live_play, since the casts and the setMax, setVisibility and openState calls
	 * below fail on a missing view.
	 */
	private void initView(View mRoot) {
		mPanelView = mRoot.findViewById(R.id.panel_container);
		mReturnView = mRoot.findViewById(R.id.id_videoplayer_return);
		mTitleView = (TextView) mRoot.findViewById(R.id.id_videoplayer_title);
		mPlayToggleView = (ImageView) mRoot.findViewById(R.id.id_videoplayer_playtoggle);
		mFullScreenView = (ImageView) mRoot.findViewById(R.id.id_videoplayer_fullscreen);
		mSeekBar = (SeekBar) mRoot.findViewById(R.id.id_videoplayer_seekbar);
		mCurrentTimeView = (TextView) mRoot.findViewById(R.id.id_videoplayer_currenttime);
		mEndTimeView = (TextView) mRoot.findViewById(R.id.id_videoplayer_endtime);
		mSpeedView = (TextView) mRoot.findViewById(R.id.id_videoplayer_speed);
		mDefinitionView = (TextView) mRoot.findViewById(R.id.id_videoplayer_definition);
		centerPausePlayView = mRoot.findViewById(R.id.iv_center_play);
		pauseCoverView = (ImageView) mRoot.findViewById(R.id.iv_pause_cover);
		// The seek bar works on a 0–1000 scale, which updateProgress relies on when it maps
		// position and buffer percentage onto it.
		mSeekBar.setMax(1000);
		mTvGrade = (TextView) mRoot.findViewById(R.id.tv_grade); //浮层，点赞总数显示
		mIvMore = (ImageView) mRoot.findViewById(R.id.iv_more); //浮层，更多
		// The "more" button is hidden unconditionally; configWidget has no key that shows it
		// again.
		mIvMore.setVisibility(View.GONE);
		mIvShare = (ImageView) mRoot.findViewById(R.id.iv_share); //浮层，分享
		mIvStop = (ImageView) mRoot.findViewById(R.id.iv_stop); //浮层，停止观看按钮
		mBtnDanmu = mRoot.findViewById(R.id.btn_danmu_container); //浮层，弹幕开关居右
		
		mLeftBar = (LinearLayout) mRoot.findViewById(R.id.left_bar);
		// The left bar starts hidden as well, and configWidget never changes it.
		mLeftBar.setVisibility(View.GONE);
		
		mTvOnlineAmount = (TextView) mRoot.findViewById(R.id.tv_online_amount);
		
		mRightBar = (LinearLayout) mRoot.findViewById(R.id.right_bar);
		mIvComment = (ImageView) mRoot.findViewById(R.id.iv_comment); //右栏，发弹幕浮层按钮
		mIvAsk = (ImageView) mRoot.findViewById(R.id.iv_ask); //右栏，提问按钮
		mTvGrade2 = (TextView) mRoot.findViewById(R.id.tv_grade2); //右栏，点赞数显示
		
		mDanmakuView = (DanmakuView) mRoot.findViewById(R.id.danmaku_view);
		// DanmuBtnController is a non-static inner class, so it is created through this instance;
		// it receives the switch view and finds its dot and label inside it.
		danmuBtnController = this.new DanmuBtnController(mRoot.findViewById(R.id.btn_danmu));
		// The danmaku switch always starts with the open colours.
		danmuBtnController.openState();
		// Runs last so that every view it may hide has already been found.
		configWidget();
	}

	/**
	 * Applies widgetConfig to the optional controls; a null map or a missing key leaves that
	 * control's visibility as the layout set it. Inflation applies the map only if setWidget was
	 * called earlier; otherwise call this again after setWidget.
	 */
	public void configWidget(){
		if (widgetConfig != null){ //界面控件显示配置
			Boolean showComment = widgetConfig.get("showComment");
			Boolean showGrade = widgetConfig.get("showGrade");
			Boolean showDanmu = widgetConfig.get("showDanmu");
			Boolean showAsk = widgetConfig.get("showAsk");
			if (showComment != null && getIvComment() != null){
				getIvComment().setVisibility(showComment ?  View.VISIBLE : View.GONE); //右栏，发弹幕浮层按钮
			}
			if (showGrade != null){
				if (mTvGrade2 != null)
					mTvGrade2.setVisibility(showGrade ? View.VISIBLE : View.GONE); //浮层，显示点赞的总数
				if (mTvGrade != null)
					mTvGrade.setVisibility(showGrade ? View.VISIBLE : View.GONE);
			}
			if (showDanmu != null) {
				if (mBtnDanmu != null)
					mBtnDanmu.setVisibility(showDanmu ? View.VISIBLE : View.GONE); //浮层，弹幕开关居右
			}
			if (showAsk != null){
				if (mIvAsk != null)
					getIvAsk().setVisibility(showAsk ? View.VISIBLE : View.GONE); //浮层，发布提问
			}
		}
	}
	
	public View getBtnDanmu() {
		return mBtnDanmu;
	}

	public View getCenterPausePlayView() {
		return centerPausePlayView;
	}

	public TextView getCurrentTimeView() {
		return mCurrentTimeView;
	}

	public DanmakuView getDanmakuView() {
		return mDanmakuView;
	}

	public DanmuBtnController getDanmuBtnController() {
		return danmuBtnController;
	}

	public TextView getDefinitionView() {
		return mDefinitionView;
	}

	public TextView getEndTimeView() {
		return mEndTimeView;
	}

	public ImageView getFullScreenView() {
		return mFullScreenView;
	}

	public ImageView getIvAsk() {
		return mIvAsk;
	}

	public ImageView getIvComment() {
		return mIvComment;
	}

	public ImageView getIvMore() {
		return mIvMore;
	}

	public ImageView getIvShare() {
		return mIvShare;
	}

	public ImageView getIvStop() {
		return mIvStop;
	}

	public LinearLayout getLeftBar() {
		return mLeftBar;
	}

	public View getPanelView() {
		return mPanelView;
	}

	public ImageView getPauseCoverView() {
		return pauseCoverView;
	}

	public ImageView getPlayToggleView() {
		return mPlayToggleView;
	}

	public View getReturnView() {
		return mReturnView;
	}

	public LinearLayout getRightBar() {
		return mRightBar;
	}

	public View getRoot() {
		return mRoot;
	}

	public SeekBar getSeekBar() {
		return mSeekBar;
	}

	public TextView getSpeedView() {
		return mSpeedView;
	}

	public TextView getTitleView() {
		return mTitleView;
	}

	public TextView getTvGrade() {
		return mTvGrade;
	}

	public TextView getTvGrade2() {
		return mTvGrade2;
	}

	public TextView getTvOnlineAmount() {
		return mTvOnlineAmount;
	}

	public void hide() {
		if (mPanelView != null)
			mPanelView.setVisibility(View.GONE);
	}
	
	/**
	 * Inflates without attaching to viewGroup (the last argument is false), so the caller must add
	 * the returned root to its parent itself.
	 */
	public View makeControllerView() {
		mRoot = LayoutInflater.from(context).inflate(R.layout.layout_ijk_live_play, viewGroup, false);
		initView(mRoot);
		return mRoot;
	}
	
	/**
	 * Visibility switches keyed by "showComment", "showGrade", "showDanmu" and "showAsk";
	 * "showGrade" drives both like counters together.
	 */
	public HashMap<String, Boolean> widgetConfig;
	public void setWidget(HashMap<String, Boolean> widgetConfig){
		this.widgetConfig = widgetConfig;
	}
	
	public void show() {
		if (mPanelView != null) 
			mPanelView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Truncates to whole seconds and prints hours only when they are non-zero. For example,
	 * 3725000 ms gives 3725 s, which is 1 h 2 min 5 s, shown as "1:02:05"; 65000 ms gives "01:05".
	 */
	public String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours   = totalSeconds / 3600;
		
		// Clears the shared buffer; without this, each result would still hold the text of all
		// earlier calls.
		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}
	
	public void updatePausePlay(boolean isPlaying) {
		if(mPlayToggleView == null){
			return;
		}
		if (isPlaying) {
			mPlayToggleView.setImageResource(R.drawable.btn_pause_live);//btn_pause_live
		} else {
			mPlayToggleView.setImageResource(R.drawable.btn_play_live);//btn_play_live
		}
	}
	
	/**
	 * Maps positions in milliseconds onto the 0–1000 seek bar and writes both clock labels. When
	 * duration is zero or negative, the bar is left untouched, but the labels are still updated.
	 */
	public void updateProgress(int currentPosition,int duration,int bufferPercentage) {
		//设置滑动条
		if (mSeekBar != null) {
			if (duration > 0) {
				//计算滑动条的位置
				float pos = currentPosition * 1.0F / duration * 1000.0F;
				// For example, a position of 30000 of 120000 ms gives 0.25 × 1000 = 250.
				mSeekBar.setProgress((int) pos);
				// A buffer percentage of 0–100 is multiplied by 10 to fit the 0–1000 scale, so 40%
				// becomes 400.
				mSeekBar.setSecondaryProgress(bufferPercentage * 10);
			}
		}
		//设置当前播放时间
		if (mCurrentTimeView != null) {
			mCurrentTimeView.setText(stringForTime(currentPosition));
		}
		//设置总时间
		if (mEndTimeView != null) {
			mEndTimeView.setText(stringForTime(duration));
		}
	}

	/**
	 * Toggles only colours: the dot's background and the label's text colour; visibility and click
	 * handling stay with the caller.
	 */
	public class DanmuBtnController {
		private View rootView, dotView;
		private TextView textView;
		public DanmuBtnController(View rootView) {
			this.rootView = rootView;
			this.dotView = rootView.findViewById(R.id.view_dot);
			this.textView = (TextView) rootView.findViewById(R.id.tv_state);
		}

		public void closeState(){
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setShape(GradientDrawable.RECTANGLE);
			// A 100 dp corner radius is larger than a small dot, so the rectangle is drawn fully
			// rounded.
			gradientDrawable.setCornerRadius(DensityUtil.dp2px(rootView.getContext(), 100.0F));
			gradientDrawable.setColor(Color.parseColor("#bcc1ce"));
			dotView.setBackgroundDrawable(gradientDrawable);
			textView.setTextColor(Color.parseColor("#bcc1ce"));
		}

		/**
		 * Same drawable as closeState with the other colour; a new GradientDrawable is built on
		 * every call rather than shared.
		 */
		public void openState(){
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setShape(GradientDrawable.RECTANGLE);
			gradientDrawable.setCornerRadius(DensityUtil.dp2px(rootView.getContext(), 100.0F));
			gradientDrawable.setColor(Color.parseColor("#59d1cc"));
			dotView.setBackgroundDrawable(gradientDrawable);
			textView.setTextColor(Color.parseColor("#59d1cc"));
		}
	}
	
}
