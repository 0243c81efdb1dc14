/*
 * Plays a downloaded lesson video full screen and keeps its stored progress up to date. onCreate
 * takes the record passed by start, reloads the matching database row by c_id and parent_id, sets
 * up the player and starts playback. It then starts two Rx interval tasks. One seeks once to the
 * saved percentage as soon as the player is playing. The other, for "liveback" items only, writes
 * the position to the database every 60 seconds and sends it to the server when a network is
 * available. onDestroy stores the final percentage before it releases the player.
 */
package com.welriza.app.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import api.CrmPositionApi;

import com.welriza.app.R;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.bean.db.OfflieVideoBean;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.NetworkUtil;
import com.welriza.app.util.DeviceUtils;
import com.welriza.app.videoplayer.aliyunplayer.AliyunStudyVideoView;
import com.welriza.app.videoplayer.baseplayer.VideoUrl;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import base.BaseResponse;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ZXPlayerActivity extends BaseActivity {

    /**
     * Assigned in initVideoView, so it stays null if onCreate finishes early; the lifecycle
     * methods check for that.
     */
    private AliyunStudyVideoView videoView;
    private int screenWidth;
    private int screenHeight;
    /**
     * Player height in portrait, computed once in initVideoView and reused by
     * onConfigurationChanged.
     */
    private int videoHeight;
    public Subscription progressSubscription;
    public Subscription saveSubscription;
    /**
     * The database row for this video, not the copy from the intent, so it carries the stored
     * progress and type.
     */
    public OfflieVideoBean offlineVideo;
    public String title;
    public String filePath;


    /**
     * 开启定时保存播放进度任务
     */
    private void startPeriodicSave() {
        // Emits at once and then every 60 seconds, and is unbound with the activity lifecycle
        // through bindToLifecycle.
        saveSubscription = Observable.interval(0, 60, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        saveSubscription.unsubscribe();

                    }

                    @Override
                    public void onNext(Long aLong) {

                        // Only "liveback" items have their position saved and sent to the server;
                        // other types tick without doing anything.
                        if (!"liveback".equals(offlineVideo.getType())) {
                            return;
                        }
                        // A duration of 0 means the player has no media length yet, so nothing
                        // would be saved.
                        if (videoView.getDuration() == 0) {
                            return;
                        }

                        String parentId = String.valueOf(offlineVideo.getParent_id());
                        String cId = String.valueOf(offlineVideo.getC_id());
                        // The player reports milliseconds; positions are saved and uploaded in
                        // whole seconds.
                        int pos = videoView.getCurrentPosition() / 1000;
                        int duration = videoView.getDuration() / 1000;
                        // Formats the seconds with two decimals for the upload, so 125 is sent as
                        // "125.00".
                        DecimalFormat df = new DecimalFormat("#.00");

                        LogUtil.debug(String.format("zxplayeractivity : polling : [duration=%s, pos=%s]", duration, pos));

                        //更新数据库
                        OfflieVideoBean offlieVideoBean = DataSupport.where("c_id=? and parent_id=?", cId, parentId)
                                .findFirst(OfflieVideoBean.class);

                        // The row may have been deleted while the video was playing; in that case
                        // nothing is written or uploaded.
                        if (offlieVideoBean == null) {
                            return;
                        }
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("video_duration", duration);

                        // The furthest position only moves forward. Setting flag_upload_crm_pos to
                        // 0 marks it as not yet confirmed by the server, and uploadPlayPosition
                        // sets it back to 1.
                        if (pos > offlieVideoBean.getCrm_need_position()) {
                            contentValues.put("crm_need_position", pos);
                            contentValues.put("flag_upload_crm_pos", 0);
                        }
                        DataSupport.updateAll(OfflieVideoBean.class, contentValues,
                                "c_id=? and parent_id=?", cId, parentId);

                        // When offline, the flag stays 0 and only the database row is updated.
                        if (NetworkUtil.isNetworkAvailable(App.getInstance())) {
                            uploadPlayPosition(parentId, cId, df.format(pos), df.format(duration));
                        }
                    }
                });
    }


    /**
     * 恢复观看进度
     */
    private void restoreProgress() {
        // Checks every second on the main thread until the player is playing, because seeking
        // earlier would use a duration that is not yet known.
        progressSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        progressSubscription.unsubscribe();
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (videoView == null || !videoView.isPlaying()) {
                            return;
                        }
                        // Progress is stored as a percentage, so for progress 25 and a duration of
                        // 200000 ms this seeks to 50000 ms.
                        int seekTo = (int) (((offlineVideo.getProgress()) * 1.0f / 100) * videoView.getDuration());
                        if (seekTo > 0)
                            videoView.seekTo(seekTo);
                        // Unsubscribes after the first tick that finds the player playing, so the
                        // seek happens once whether or not seekTo was called.
                        if (!progressSubscription.isUnsubscribed())
                            progressSubscription.unsubscribe();
                    }
                });
    }


    /**
     * Passes the record as a Serializable extra under "bean". onCreate uses only its c_id and
     * parent_id to look up the row.
     */
    public static void start(Context context, OfflieVideoBean offlieVideoBean) {
        Intent intent = new Intent(context, ZXPlayerActivity.class);
        intent.putExtra("bean", offlieVideoBean);
        context.startActivity(intent);
    }


    /**
     * 上传crm播放位置
     */
    private void uploadPlayPosition(String parentId, String cId, String pos, String duration) {
        // Sends parent, lesson, position and duration, with an empty string as the last argument.
        ApiClient.createRetrofit(ServerUrls.getLapiUrl())
                .create(CrmPositionApi.class)
                .keepLivePlayback(parentId, cId, pos, duration, "")
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // Only a response code of 1 counts as success. A failure or error leaves
                        // flag_upload_crm_pos at 0.
                        if (response == null || response.getCode() != 1) {
                            return;
                        }
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("flag_upload_crm_pos", 1);
                        DataSupport.updateAll(
                                OfflieVideoBean.class,
                                contentValues,
                                "c_id=? and parent_id=?",
                                cId,
                                parentId
                        );
                    }
                });
    }

    private void initVideoView() {
        Point point = DeviceUtils.getScreenSize();
        screenWidth = point.x;
        screenHeight = point.y;
        videoView = findViewById(R.id.video_view);
        // Fits a 16:9 frame to the short side of the screen; on 1080x1920 this gives 1080 / 1.777…
        // = 607 px.
        videoHeight = (int) (Math.min(screenWidth, screenHeight) / (16f / 9));
        videoView.getLayoutParams().height = videoHeight;
        // The gesture area gets width and height in the current orientation; in landscape the
        // screen's height is the wide side.
        if (videoView.isPortrait()) {
            videoView.updateGestureWH(screenWidth, videoHeight);
        } else {
            videoView.updateGestureWH(screenHeight, screenWidth);
        }
        videoView.setOnReturnClickListener(new AliyunStudyVideoView.OnReturnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                // Reports the click to the Sensors Data analytics SDK after closing.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        videoView.setTitle(title);
        // Both calls set the player to full screen only.
        videoView.setFullScreen(true);
        videoView.setOnlyFullScreen(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoView == null) {
            return;
        }
        // Portrait goes back to the 16:9 height. Landscape uses the short screen side as the
        // height, so the video fills the height. The full-screen button shows only in portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
            layoutParams.height = videoHeight;
            videoView.setLayoutParams(layoutParams);
            videoView.updateGestureWH(screenWidth, videoHeight);
            videoView.portHandle();

            if (videoView.getViewHolder() != null)
                videoView.getViewHolder().getmFullScreenView().setVisibility(View.VISIBLE);

        } else {

            ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
            layoutParams.height = Math.min(screenWidth, screenHeight);
            videoView.setLayoutParams(layoutParams);
            videoView.updateGestureWH(screenHeight, screenWidth);
            videoView.landHandle();

            if (videoView.getViewHolder() != null)
                videoView.getViewHolder().getmFullScreenView().setVisibility(View.GONE);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zx_player);
        Intent intent = getIntent();
        if (!intent.hasExtra("bean")) {
            finish();
            return;
        }
        // Only c_id and parent_id are taken from the extra. The fields that are used come from the
        // database row read next.
        OfflieVideoBean offlieVideoBean = (OfflieVideoBean) intent.getSerializableExtra("bean");
        String cVideoId = offlieVideoBean.getC_id() + "";
        offlineVideo = DataSupport.where("c_id=? and parent_id=?", cVideoId, String.valueOf(offlieVideoBean.getParent_id())).findFirst(OfflieVideoBean.class);
        // With no matching row there is nothing to play or save to, so the activity closes before
        // any player setup.
        if (offlineVideo == null) {
            finish();
            return;
        }
        this.title = offlineVideo.getName();
        this.filePath = offlineVideo.getFile_path();
        // The view must exist before URLs are set, and restoreProgress must start after play,
        // since it waits for isPlaying.
        initVideoView();
        List<VideoUrl> urlList = new ArrayList<>();
        urlList.add(new VideoUrl(this.filePath));
        videoView.setVideoUrlList(urlList);
        videoView.play();
        restoreProgress();
        startPeriodicSave();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (videoView != null) {

            // Stops the periodic save before the final write, so a tick cannot overwrite it.
            if (saveSubscription != null && !saveSubscription.isUnsubscribed())
                saveSubscription.unsubscribe();

            // A duration of 0 would divide by zero, so no progress is written then.
            if (offlineVideo != null && videoView.getDuration() > 0) {
                // Stores a percentage: 30000 ms of 120000 ms gives 25.0.
                float progress = (1.0f * videoView.getCurrentPosition()) / (float) (videoView.getDuration()) * 100f;
                Log.d("aaa", "progress = " + progress);
                // A finished video is stored as 0 so it starts from the beginning next time.
                if (progress >= 100f) {
                    progress = 0;
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("progress", progress);
                DataSupport.updateAll(OfflieVideoBean.class, contentValues, "c_id=? and parent_id=?", String.valueOf(offlineVideo.getC_id()), String.valueOf(offlineVideo.getParent_id()));
            }

            // Released last, because the lines above still read position and duration from the
            // player.
            videoView.release();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null)
            videoView.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoView != null)
            videoView.onStop();
    }
}
