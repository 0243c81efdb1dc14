/*
 * Switches a status overlay between fixed states such as loading, error, live finished, live not
 * yet started, no video and fetching video info. Each public method sets the visibility of the
 * icon, message text, retry button and progress bar for one state, and most also show the root.
 * The constructor looks up the child views by id and hides the back view on a pad.
 */
package com.welriza.app.videoplayer.aliyunplayer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welriza.app.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class LiveStateViewHolder {

    public ImageView stateIconIv;
    public View backView;
    public TextView titleView;
    public View retryBtn;

    private TextView stateInfoTv;
    private View mRoot;
    private Context mContext;
    private ProgressBar progressBar;
    private boolean isLivePad;

    public LiveStateViewHolder(Context context, View rootView, boolean isLivePad) {
        mContext = context;
        mRoot = rootView;
        this.isLivePad = isLivePad;
        // A clickable root consumes taps, so they do not fall through to views beneath the
        // overlay. The handler only records the click.
        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        stateIconIv = mRoot.findViewById(R.id.iv_state_icon);
        stateInfoTv = mRoot.findViewById(R.id.tv_state_info);
        progressBar = mRoot.findViewById(R.id.live_video_progress);
        backView = mRoot.findViewById(R.id.iv_back);
        titleView = mRoot.findViewById(R.id.tv_title);
        retryBtn = mRoot.findViewById(R.id.btn_retry);
        // Records the click only. No retry action is started here.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        if (isLivePad) {
            backView.setVisibility(View.GONE);
        }
    }

    /**
     * canPlayback, empty and liveLoading change only the children, so they take effect only if the
     * root is already visible.
     */
    public void canPlayback() {
        stateInfoTv.setVisibility(View.GONE);
        stateIconIv.setVisibility(View.VISIBLE);
    }

    public void empty() {
        stateIconIv.setVisibility(View.GONE);
        stateInfoTv.setVisibility(View.GONE);
        retryBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    public void error() {
        mRoot.setVisibility(View.VISIBLE);
        stateIconIv.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        stateInfoTv.setVisibility(View.VISIBLE);
        stateInfoTv.setText("直播信号中断，请耐心等待");
        retryBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Same as error() but with caller-supplied text.
     */
    public void error(String message) {
        mRoot.setVisibility(View.VISIBLE);
        stateIconIv.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        stateInfoTv.setVisibility(View.VISIBLE);
        stateInfoTv.setText(message);
        retryBtn.setVisibility(View.VISIBLE);
    }

    public void liveFinish() {
        mRoot.setVisibility(View.VISIBLE);
        stateIconIv.setImageResource(R.drawable.img_finish_live);
        stateIconIv.setVisibility(View.VISIBLE);
        stateInfoTv.setText("直播已结束");
        stateInfoTv.setVisibility(View.VISIBLE);
        retryBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    public void noVideoPlay() {
        mRoot.setVisibility(View.VISIBLE);
        stateIconIv.setVisibility(View.GONE);
        stateInfoTv.setText("暂无视频，请等待视频上传");
        stateInfoTv.setVisibility(View.VISIBLE);
        retryBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    public void liveLoading() {
        stateIconIv.setVisibility(View.GONE);
        stateInfoTv.setVisibility(View.GONE);
        retryBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void liveWillStart() {
        mRoot.setVisibility(View.VISIBLE);
        stateIconIv.setImageResource(R.drawable.img_loading_live);
        stateIconIv.setVisibility(View.VISIBLE);
        stateInfoTv.setText("直播即将开始");
        stateInfoTv.setVisibility(View.VISIBLE);
        retryBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Hides the whole overlay and leaves each child as it was, so the next state method must set
     * every child it needs.
     */
    public void none() {
        mRoot.setVisibility(View.GONE);
    }

    /**
     * Loads the play icon but keeps it hidden, so the icon is ready when canPlayback later reveals
     * it.
     */
    public void playBack() {
        mRoot.setVisibility(View.VISIBLE);
        stateIconIv.setImageResource(R.drawable.icon_video_play);
        stateIconIv.setVisibility(View.GONE);
        stateInfoTv.setText("正在获取课程视频信息...");
        stateInfoTv.setVisibility(View.VISIBLE);
        retryBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }
}
