/*
 * Plays a class replay, or a live class when launched with the live flag, inside an
 * AliyunLiveVideoView. onCreate reads the intent extras, builds the view and calls loadLiveReply.
 * For an encrypted replay that call also fetches a play auth and gives the player one "LD" source
 * made from that auth. A replay's saved progress percent is read when the replay loads, applied by
 * a one-second poll once playback starts, and written back in onStop. When the view reports an
 * expired auth, refreshPlayAuth fetches a new one and restarts playback, while a network listener
 * shows a toast when the connection moves to mobile data.
 */
package com.welriza.app.activity.live.live_play;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.NetType;
import com.welriza.app.bean.db.VideoProgress;
import com.welriza.app.bean.ldl.liveroom.LiveReplyResponse;
import com.welriza.app.bean.video.VideoPlayAuthResponse;
import com.welriza.app.function.share.ShareActionExecutor;
import com.welriza.app.function.share.ShareCallback;
import com.welriza.app.function.share.ShareContent;
import com.welriza.app.function.share.ShareDialogHelper;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.receiver.NetworkChangeReceiver;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.DeviceUtils;
import com.welriza.app.videoplayer.aliyunplayer.AliyunLiveVideoView;
import com.welriza.app.videoplayer.baseplayer.VideoUrl;

import api.CrmPositionApi;
import api.LiveClassApi;
import api.VideoApi;

import base.BaseResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Serves as the share dialog's callback and as the view's play-auth refresh callback, so both
 * hooks land in this activity.
 */
public class OfflinePlayActivity extends BaseActivity implements ShareCallback, AliyunLiveVideoView.OnPlayAuthRefreshCallback {
    private AliyunLiveVideoView videoView;
    private String title;
    private String classId;
    private String subClassId;
    /**
     * Set once the first status-2 callback of a non-live session arrives, so the duration report
     * below is sent at most once per activity instance.
     */
    private boolean prepared;
    /**
     * Percent watched, 0 to 100, loaded from the local VideoProgress row; only values strictly
     * between 0 and 100 lead to a seek.
     */
    private float progressPercent = 0;
    /**
     * Passed as the string "5" as goods_type to every getVideoPlayAuthBySubclass request; nothing in this class reassigns it.
     */
    private int retryCount = 5;
    public List<VideoUrl> videoUrls = new ArrayList<>();
    /**
     * Screen size in pixels, read once in initVideoView; landscape handling swaps width and
     * height.
     */
    private int screenWidth;
    private int screenHeight;
    
    /**
     * Portrait player height, 220dp in pixels, reused when the device returns to portrait.
     */
    private int videoHeight;
    /**
     * Holds the most recent successful play-auth response.
     */
    private VideoPlayAuthResponse playAuthResponse;
    /**
     * Last successful replay response, null until loadLiveReply succeeds; onPlayAuthRefresh and
     * refreshPlayAuth need its video_id and video_encryption.
     */
    private LiveReplyResponse liveReply;

    /**
     * Copied from the "islive" extra; when true, progress saving, seeking, the duration report and
     * auth refresh are all skipped.
     */
    private boolean isLive;

    /**
     * Given to the view only when it holds exactly two values, passed in order as the two
     * arguments of setLiveClassTime.
     */
    private long[] classTime;



    /**
     * Network type from the previous listener call, null until the first one, so the very first
     * change never shows a toast.
     */
    private NetType netType;
    //-----------------------监听网络----------------------------------
    private NetworkChangeReceiver networkChangeReceiver;

    /**
     * 加载直播回放的直播视频的信息和播放权限
     */
    private void loadLiveReply(String classId, final String subClassId) {
        // The classId argument is not used; only subClassId and the constant 5 go to the request,
        // and the lifecycle binding drops results that arrive after the activity is torn down.
        ApiClient.getLapiRetrofit().create(LiveClassApi.class).getReplayInfoByGoods(subClassId, 5)
                .compose(this.bindToLifecycle()).compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<LiveReplyResponse>() {
                    @Override
                    public void onNext(LiveReplyResponse resp) {
                        super.onNext(resp);
                        // Code 1 marks success; any other code goes to the else branch.
                        if (resp.getCode() == 1) {
                            liveReply = resp;
                            final LiveReplyResponse.Data data = resp.data;
                            // Looks up the row by subClassId and type "offline_replay", the same
                            // key onStop writes, so progress is remembered for each sub class.
                            VideoProgress progress = DataSupport.where("c_id = ? and type = ?", subClassId, "offline_replay").findFirst(VideoProgress.class);
                            if (progress != null) {
                                progressPercent = progress.getProgress();
                            }
                            // 加密视频
                            if (data.video_encryption == 1) {
                                // video_id为空, 直接显示暂无直播回放的视图
                                if (TextUtils.isEmpty(data.video_id)) {
                                    // Returning here also skips seekToSavedProgress, because there
                                    // is nothing to play.
                                    videoView.showNoVideoStateView();
                                    return;
                                }

                                // 使用videoId方式.
                                videoView.setVideoIdMode(true);
                                // 拉取视频对应的播放权限
                                ApiClient.getLapiRetrofit().create(VideoApi.class).getVideoPlayAuthBySubclass(data.video_id, subClassId, String.valueOf(retryCount))
                                        .compose(OfflinePlayActivity.this.bindToLifecycle()).compose(RxSchedulers.applySchedulers())
                                        .subscribe(new ZXSubscriber<VideoPlayAuthResponse>() {
                                            // Runs asynchronously, after seekToSavedProgress has
                                            // already started polling.
                                            @Override
                                            public void onNext(VideoPlayAuthResponse resp) {
                                                super.onNext(resp);
                                                // Only a success with data configures the player;
                                                // any other response leaves it without a source and
                                                // shows nothing.
                                                if (resp.getCode() == 1 && resp.data != null) {
                                                    playAuthResponse = resp;
                                                    // Cleared here; the status-2 callback sets it again
                                                    // for encrypted replays, so a later expired-auth
                                                    // signal goes through onPlayAuthRefresh.
                                                    videoView.setIsPlayAuthExpired(false);
                                                    List<String> quality = new ArrayList<>();
                                                    List<String> url = new ArrayList<>();

                                                    try {
                                                        // Packs the auth into one JSON string, so the URL
                                                        // becomes "[encrypt]" followed by an object with
                                                        // vid, playauth and region keys.
                                                        JSONObject jsonObject = new JSONObject();
                                                        jsonObject.put("vid", resp.data.video_id);
                                                        jsonObject.put("playauth", resp.data.play_auth);
                                                        jsonObject.put("region", resp.data.region);
                                                        // Only one quality is offered, so the lists stay in
                                                        // step at index 0.
                                                        quality.add("LD");
                                                        // 标记为 "[encrypt]"+加密字符串
                                                        // "[encrypt]"的作用是指明类型.
                                                        url.add("[encrypt]" + jsonObject.toString());

                                                        videoView.setQualities(quality, url);
                                                        // Unlike refreshPlayAuth, this path does not call
                                                        // play(), so the first start is left to the view.
                                                        videoView.canPlayback();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                super.onError(e);
                                            }
                                        });
                            }

                            // Reached for every successful response except an encrypted one with
                            // no video id; the poll waits until the player is actually playing.
                            seekToSavedProgress();

                        } else {
                            // On failure the no-video view is shown only when the server sent a
                            // message; with an empty message the screen stays as it is.
                            if(!TextUtils.isEmpty(resp.message)){
                                videoView.showNoVideoStateView();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Repeats the auth request from loadLiveReply but also starts playback. It does nothing unless
     * a replay with a video id has already loaded.
     */
    private void refreshPlayAuth() {
        System.err.println("----------refreshPlayAuth");
        // Guards against refresh signals that arrive before loadLiveReply has stored a reply.
        if (liveReply != null && liveReply.data != null && !TextUtils.isEmpty(liveReply.data.video_id)) {
            // 拉取视频对应的播放权限
            ApiClient.getLapiRetrofit().create(VideoApi.class).getVideoPlayAuthBySubclass(liveReply.data.video_id, subClassId, String.valueOf(retryCount))
                    .compose(OfflinePlayActivity.this.bindToLifecycle()).compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<VideoPlayAuthResponse>() {
                        @Override
                        public void onNext(VideoPlayAuthResponse resp) {
                            super.onNext(resp);
                            if (resp.getCode() == 1 && resp.data != null) {
                                playAuthResponse = resp;
                                videoView.setIsPlayAuthExpired(false);
                                List<String> quality = new ArrayList<>();
                                List<String> url = new ArrayList<>();

                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("vid", resp.data.video_id);
                                    jsonObject.put("playauth", resp.data.play_auth);
                                    jsonObject.put("region", resp.data.region);
                                    quality.add("LD");
                                    // 标记为 "[encrypt]"+加密字符串
                                    // "[encrypt]"的作用是指明类型.
                                    url.add("[encrypt]" + jsonObject.toString());

                                    videoView.setQualities(quality, url);
                                    videoView.canPlayback();
                                    // 开始播放
                                    videoView.play();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // Unlike the first load, a failed refresh tells the user, because
                            // playback has already stopped waiting for the auth.
                            App.getInstance().showToast("获取播放权限失败，请重试");
                        }
                    });
        }

    }

    /**
     * Must run after setContentView for findViewById, and before loadLiveReply, whose callbacks
     * use videoView.
     */
    private void initVideoView() {
        Point point = DeviceUtils.getScreenSize();
        screenWidth = point.x;
        screenHeight = point.y;
        videoView = (AliyunLiveVideoView) findViewById(R.id.video_view);

        if(isLive) {
            // A live class time is applied only for live sessions with exactly two values.
            if(classTime != null && classTime.length == 2) {
                videoView.setLiveClassTime(classTime[0], classTime[1]);
            }
        }

        // 设置竖屏(即高 = 220dp)
        videoHeight = DensityUtil.dp2px(activityContext, 220f);
        videoView.getLayoutParams().height = videoHeight;
        // The gesture area follows the orientation: on a 1080x1920 screen at density 3 it is
        // 1080x660 in portrait, and 1920x1080 in landscape.
        if (videoView.isPortrait()) {
            videoView.updateGestureWidthHeight(screenWidth, videoHeight);
        } else {
            videoView.updateGestureWidthHeight(screenHeight, screenWidth);
        }
        videoView.setTitle(title);
        // Only the share button has behavior; ask, grade, comment and more clicks do nothing.
        videoView.setOnSpecialViewClickListener(new AliyunLiveVideoView.OnSpecialViewClickListener() {
            @Override
            public void onAskClickListener(View v) {
            }

            @Override
            public void onGradeClickListener(View v) {
            }

            @Override
            public void onCommentClickListener(View v) {
            }

            @Override
            public void onShareClickListener(View v) {
                // %1$s takes the stored "leader_check" preference and %2$s the activity's title
                // field, so the same text serves as both title and summary.
                String title = String.format("同搞%1$s，同看直播~星辰直播课「%2$s」进行中",
                        PreferenceUtil.getString2(activityContext, "leader_check"), OfflinePlayActivity.this.title);
                ShareContent shareContent = new ShareContent();
                shareContent.title = title;
                shareContent.summary = title;
                // The link is the LDL base URL followed by "offline-live/<classId>/<subClassId>".
                shareContent.targetUrl = ServerUrls.getLdlUrl() + "offline-live/" + classId + "/" + subClassId;
                shareContent.thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_live);
                // The activity is passed both as the host and as the ShareCallback, so results
                // come back to onSuccess2 and onError3.
                ShareDialogHelper.showWithCallback(OfflinePlayActivity.this, OfflinePlayActivity.this, new ShareActionExecutor(shareContent));
            }

            @Override
            public void onMoreClickListener(View v) {
            }
        });
        videoView.setPlayCallback(new AliyunLiveVideoView.OnPlayCallback() {
            @Override
            public void callback(int status) {
                // Only status 2 is handled; every other status is ignored.
                if(status == 2) {
                    if(!isLive && liveReply != null && liveReply.data.video_encryption == 1) {
                        videoView.setIsPlayAuthExpired(true);
                    }
                    // The prepared flag limits the report to the first status-2 event of a
                    // non-live session.
                    if(!prepared && !isLive) { //预备好了
                        prepared = true;
                        LogUtil.debug(className, String.format("video playback prepared --->  classId = %s, subClassId = %s, duration = %d",
                                classId, subClassId, videoView.getDuration()));

                        // 播放时长 duration
                        float duration = ((float) videoView.getDuration() * 1.0f / 1000);

                        // This request is not bound to the lifecycle, so the report can finish
                        // after the activity closes, and its errors are swallowed without calling
                        // super.
                        ApiClient.createRetrofit(ServerUrls.getLapiUrl())
                                .create(CrmPositionApi.class)
                                .enterPlayback(classId, subClassId, String.valueOf(duration))
                                .compose(RxSchedulers.applySchedulers())
                                .subscribe(new ZXSubscriber<BaseResponse>() {
                                    @Override
                                    public void onNext(BaseResponse response) {
                                        super.onNext(response);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // just ignore
                                    }
                                });
                    }
                }

            }
        });


        // Lets the view ask this activity for a new play auth when it finds the current one
        // expired.
        videoView.setOnPlayAuthRefreshCallback(this);
    }

    /**
     * Re-applies the size each time the orientation flips; the null check covers an onCreate that
     * finished before initVideoView ran.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(videoView == null) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            params.height = videoHeight;
            videoView.setLayoutParams(params);
            videoView.updateGestureWidthHeight(screenWidth, videoHeight);
            videoView.portHandle();
        } else {
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            // In landscape the height is the shorter screen side: a 1080x1920 screen gives 1080,
            // with gestures over 1920x1080.
            params.height = Math.min(screenWidth, screenHeight);
            videoView.setLayoutParams(params);
            videoView.updateGestureWidthHeight(screenHeight, screenWidth);
            videoView.landHandle();
        }
    }

    /**
     * Puts the values into the extras that onCreate reads, so the key names here and there must
     * match.
     */
    public static void launch(Context context, String classId, String subClassId, long deadlineAt, boolean isLive) {
        Intent intent = new Intent(context, OfflinePlayActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("subClassId", subClassId);
        intent.putExtra("deadline_at", deadlineAt);
        intent.putExtra("islive", isLive);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the key's presence is checked, so a null classId passed to launch still gets past
        // this guard.
        if (!getIntent().hasExtra("classId")) {
            finish();
            return;
        }
        classId = getIntent().getStringExtra("classId");
        subClassId = getIntent().getStringExtra("subClassId");
        isLive = getIntent().getBooleanExtra("islive", false);
        // The static flag is shared by every AliyunLiveVideoView and is set before the layout is
        // inflated.
        AliyunLiveVideoView.isLive = isLive;
        setContentView(R.layout.activity_offline_play);
        initVideoView();

        loadLiveReply(classId, subClassId);

        // Registers a connectivity receiver for this activity, and the netChangeListener is
        // registered with the App below.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, intentFilter);
        App.getInstance().addNetworkListener(netChangeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
        App.getInstance().removeNetworkListener(netChangeListener);
    }

    /**
     * Progress is saved only for replays that are playing at the moment of stopping, so a paused
     * replay keeps its earlier value.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(!isLive) {
            if (videoView != null && videoView.isPlaying()) {
                int currentPosition = videoView.getCurrentPosition();

                VideoProgress videoProgress = new VideoProgress();
                videoProgress.setC_id(subClassId);
                videoProgress.setType("offline_replay");
                // Stores a percentage: position 30000 of 120000 gives 25.0; a zero duration gives
                // a non-finite value, which the 0–100 check when seeking ignores.
                videoProgress.setProgress(currentPosition * 1.0f / videoView.getDuration() * 100);
                // Inserts a new row when none exists, otherwise updates every row with the same
                // subClassId and type.
                VideoProgress progress = DataSupport.where("c_id = ? and type = ?", subClassId, "offline_replay").findFirst(VideoProgress.class);
                if (progress == null) {
                    videoProgress.save();
                } else {
                    videoProgress.updateAll("c_id = ? and type = ?", subClassId, "offline_replay");
                }
            }
        }
        // The view is always told about the stop, for live sessions and replays alike.
        if (videoView != null) {
            videoView.onStop();
        }
    }


    /**
     * Polls on the main thread every second until the first tick where the player is playing,
     * seeks at most once, then unsubscribes. With 25% saved and a 120000 ms duration it seeks to
     * 30000. The lifecycle binding ends the poll if playback never starts.
     */
    private void seekToSavedProgress() {
        Observable.interval(1, TimeUnit.SECONDS)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        unsubscribe();
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if(!isLive && videoView != null) {
                            if(videoView.isPlaying()) {
                                // 读取上次保存的观看进度
                                if (progressPercent > 0 && progressPercent < 100) {
                                    int duration = (int) (progressPercent * 1.0f / 100 * videoView.getDuration());
                                    videoView.seekTo(duration);
                                }
                                unsubscribe();
                            }
                        }
                    }
                });

    }


    /**
     * Called by the view; it leads to a refresh only for non-live replays whose loaded reply is
     * encrypted.
     */
    @Override
    public void onPlayAuthRefresh() {
        System.err.println("----------onPlayAuthRefresh");
        if(!isLive){
            if(liveReply != null && liveReply.data != null){
                if(liveReply.data.video_encryption == 1){
                    System.err.println("----------isPlayAuthExpired onPlayAuthRefresh");
                    refreshPlayAuth();
                }
            }
        }
    }

    /**
     * 切换其他网络
     */
    private com.welriza.app.activity.live.live_play.NetTypeListener netChangeListener = new com.welriza.app.activity.live.live_play.NetTypeListener() {
        @Override
        public void onNetTypeChanged(NetType netType) {
            LogUtil.debug("zhe", netType.getName() + "  " + netType.getIndex());
            if(OfflinePlayActivity.this.netType != null) {
                if (OfflinePlayActivity.this.netType == NetType.NET_TYPE_WIFI || OfflinePlayActivity.this.netType == NetType.NET_TYPE_NO) {
                    if (netType == NetType.NET_TYPE_MOBILE) {
                        App.getInstance().showToast("WIFI已断开，切换至移动网络");
                    }
                }
            }
            OfflinePlayActivity.this.netType = netType;
        }
    };



    /**
     * The share result callbacks are left empty, so success and failure of sharing are ignored
     * here.
     */
    @Override
    public void onSuccess2(com.umeng.socialize.bean.SHARE_MEDIA platform) {

    }

    @Override
    public void onError3(com.umeng.socialize.bean.SHARE_MEDIA platform, Throwable throwable) {

    }
}
