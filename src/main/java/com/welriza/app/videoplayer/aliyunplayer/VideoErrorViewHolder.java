/*
 * Wraps an already inflated error overlay and uses a VideoError to choose its tip text and whether
 * the retry button appears. The return button shows only in the landscape layout. The layout is
 * fixed at construction and can be switched later with landLayout or portraitLayout. The overlay
 * starts hidden and is toggled with show and hide.
 */
package com.welriza.app.videoplayer.aliyunplayer;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class VideoErrorViewHolder {

    public TextView tipTv;
    public Button retryBtn;
    public Button returnBtn;
    private boolean isPortrait;
    private boolean isFullScreen;
    public View mRoot;
    private boolean isLivePad;

    /**
     * On a live pad the full-screen flag picks the layout; everywhere else the portrait flag does.
     * The root click handler only reports the click to the Sensors Data tracking helper.
     */
    public VideoErrorViewHolder(View root, boolean isLivePad, boolean isPortrait, boolean isFullScreen) {

        this.isPortrait = isPortrait;
        this.isLivePad = isLivePad;
        this.isFullScreen = isFullScreen;

        tipTv = (TextView) root.findViewById(R.id.tv_tip);
        retryBtn = (Button) root.findViewById(R.id.btn_confirm);
        returnBtn = (Button) root.findViewById(R.id.btn_cancel);
        // consumes clicks so they do not reach the views below
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        mRoot = root;

        if (isLivePad) {
            if (isFullScreen) {
                landLayout();
            } else {
                portraitLayout();
            }
        } else {
            if (isPortrait) {
                portraitLayout();
            } else {
                landLayout();
            }
        }


        // The overlay stays invisible until show is called.
        hide();
    }

    public void hide() {
        mRoot.setVisibility(View.GONE);
    }

    public void landLayout() {
        isPortrait = false;
        returnBtn.setVisibility(View.VISIBLE);
    }

    public void portraitLayout() {
        isPortrait = true;
        returnBtn.setVisibility(View.GONE);

    }

    /**
     * NO_VIDEO hides the retry button, while NETWORK_ERROR and STORAGE_SPACES_SHORT show a fixed
     * message with retry. Any other value, null included, shows retry and uses errorTip only when
     * it is non-empty; otherwise the earlier tip text stays.
     */
    public void setErrorTip(VideoError videoError, @Nullable String errorTip) {

        if (videoError == VideoError.NO_VIDEO) {
            setTip(R.string.video_no_video_tip);
            retryBtn.setVisibility(View.GONE);
        } else if (videoError == VideoError.NETWORK_ERROR) {
            setTip(R.string.video_network_error_tip);
            retryBtn.setVisibility(View.VISIBLE);
        } else if (videoError == VideoError.STORAGE_SPACES_SHORT) {
            setTip(R.string.video_storage_spaces_tip);
            retryBtn.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(errorTip)) {
                setTip(errorTip);
            }
            retryBtn.setVisibility(View.VISIBLE);
        }

    }

    public void setTip(int resId) {
        tipTv.setText(resId);
    }

    public void setTip(String tip) {
        tipTv.setText(tip);
    }

    public void show() {
        mRoot.setVisibility(View.VISIBLE);
    }
}
