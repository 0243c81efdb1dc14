/*
 * Test host for AliyunStudyVideoView. It measures the screen once and sizes the player to a 16:9
 * strip across the shorter side. Whenever the orientation changes, it resizes the player and its
 * gesture area. Back presses, resume, stop and destroy are forwarded to the view, and the play
 * button starts it.
 */
package com.welriza.app.activity.test;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.welriza.app.R;
import com.welriza.app.util.DeviceUtils;
import com.welriza.app.videoplayer.aliyunplayer.AliyunStudyVideoView;

public class TestAliyunPlayerAty extends AppCompatActivity {

    private static final String TAG = "TestAliyunPlayerAty";


    public static final String SAMPLE_VIDEO_URL_1 = "http://211.162.174.19/hc.yinyuetai.com/uploads/videos/common/8CBB015F71B24D6CD9BAB5FF36C196FF.mp4?sc=d10d44e920daeefd&br=777&vid=3078571&aid=351&area=ML&vst=0&ptp=mv&rd=yinyuetai.com";
    public static final String SAMPLE_VIDEO_URL_2 = "http://211.162.174.19/sh.yinyuetai.com/uploads/videos/common/AA84015F71D195B09F4E9C19AE534F5D.mp4?sc=066fd85fc8efab8d&br=6144&vid=3078571&aid=351&area=ML&vst=0&ptp=mv&rd=yinyuetai.com&start=23.687";
    public static final String SAMPLE_VIDEO_URL_3 = "https://YOUR_APP_ID.vod2.myqcloud.com/516a8fb3vodtransgzpYOUR_APP_ID/f4d755f99031868223435430115/v.f20.mp4";
    public static final String LOCAL_VIDEO_PATH = "/sdcard/黑钱胜地01-片头.mp4";

    /**
     * Measured once in onCreate and not refreshed on rotation; the landscape branch relies on
     * swapping them.
     */
    private int screenWidth;
    private int screenHeight;
    private int videoHeight;

    private AliyunStudyVideoView videoView;
    @Override
    public void onBackPressed() {

        if (videoView != null) {
            boolean handleBack = videoView.backpress();

            if (handleBack) {
                // 截获了返回事件
                return;
            }
        }
        // 没有截获返回事件，使用Activity默认的back事件
        super.onBackPressed();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (videoView == null) {
            return;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            final ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            // Portrait restores the 16:9 height computed in onCreate and gives gestures the full
            // width by that height.
            lp.height = videoHeight;
            videoView.setLayoutParams(lp);
            videoView.updateGestureWH(screenWidth, videoHeight);
            videoView.portHandle();

        } else {
            final ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            // In landscape the shorter stored side is the full screen height, so the player fills
            // the screen; the gesture size swaps the stored width and height to match.
            lp.height = Math.min(screenWidth, screenHeight);
            videoView.setLayoutParams(lp);
            videoView.updateGestureWH(screenHeight, screenWidth);
            videoView.landHandle();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_aliyunplayer);

        final Point size = DeviceUtils.getScreenSize();
        screenWidth = size.x;
        screenHeight = size.y;

        videoView = (AliyunStudyVideoView) findViewById(R.id.video_view);
        /* 16:9 video height based on the shorter screen side */
        float ratio = 16.0f / 9;
        // For a 1080 by 1920 screen: 1080 / 1.777… = 607.5, truncated to 607 pixels.
        videoHeight = (int) (Math.min(screenWidth, screenHeight) / ratio);
        // Set directly on the existing params before the first layout pass, so no setLayoutParams
        // call is needed here.
        videoView.getLayoutParams().height = videoHeight;

        // Gesture bounds follow the view's own orientation state at creation, using the same sizes
        // as onConfigurationChanged.
        if (videoView.isPortrait()) {
            videoView.updateGestureWH(screenWidth, videoHeight);
        } else {
            videoView.updateGestureWH(screenHeight, screenWidth);
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        /*释放player*/
        videoView.release();

    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        videoView.onStop();
    }

    public void play(View view) {
        videoView.start();
    }
}
