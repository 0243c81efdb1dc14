/*
 * Wraps an already inflated replay overlay with a tip, a replay button and a return button; it
 * starts hidden and is toggled with show and hide. The return button is shown only in landscape.
 * The constructor picks the layout from isPortrait, and landLayout or portraitLayout switch it
 * later.
 */
package com.welriza.app.videoplayer.aliyunplayer;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welriza.app.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class VideoReplayViewHolder {

    public TextView tipTv;
    public Button replayBtn;
    public Button returnBtn;
    private boolean isPortrait;
    public View mRoot;

    /**
     * The root click handler only passes the click to the Sensors Data tracking helper.
     */
    public VideoReplayViewHolder(View root, boolean isPortrait) {

        this.isPortrait = isPortrait;

        tipTv = (TextView)root.findViewById(R.id.tv_tip);
        replayBtn = (Button)root.findViewById(R.id.btn_confirm);
        returnBtn = (Button)root.findViewById(R.id.btn_cancel);
        // consumes clicks so they do not reach the views below
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        mRoot = root;

        if (isPortrait) {
            portraitLayout();
        } else {
            landLayout();
        }

        // Hidden right after setup, so nothing shows until show is called.
        hide();
    }

    public void hide() {
        mRoot.setVisibility(View.GONE);
    }

    public void show() {
        mRoot.setVisibility(View.VISIBLE);
    }

    public void landLayout() {
        isPortrait = false;
        returnBtn.setVisibility(View.VISIBLE);
    }

    public void portraitLayout() {
        isPortrait = true;
        returnBtn.setVisibility(View.GONE);

    }

}
