/*
 * Sends a video's watched percentage to the course API in two ways. saveIfDue is throttled to one
 * request per five seconds and ends every attempt with an EventBus event. saveProgress reports
 * only a successful save, through a callback. setProgress stores the latest value that both send,
 * and the video id is fixed at construction.
 */
package com.welriza.app.function.record_video_progress;

import android.content.Context;

import api.CourseApi;

import com.welriza.app.bean.course.SaveVideoProgressRes;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.network.ApiClient;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

public class VideoProgressSaver {

    private CourseApi api;
    private Context context;
    private int videoId;
    //之前有时间间距的时候才保存
    private long lastSaveTime;
    private int progress;

    public VideoProgressSaver(Context context, int videoId) {
        api = ApiClient.getApiRetrofit().create(CourseApi.class);
        this.context = context;
        this.videoId = videoId;
    }

    private void postProgress(final int videoId, final int progress) {
        // Only 1 to 100 are sent. EC_10004 is posted whether the value is rejected, the request
        // fails or it succeeds, so a listener gets it once per attempt.
        if (progress > 0 && progress <= 100 && context != null) {
            api.saveVideoProgress(videoId, progress)
                    .compose(RxSchedulers.<SaveVideoProgressRes>applySchedulers())
                    .subscribe(new Subscriber<SaveVideoProgressRes>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            EventBus.getDefault().post(new Event(C.EventCode.EC_10004));
                        }

                        @Override
                        public void onNext(SaveVideoProgressRes saveVideoProgressRes) {
                            LogUtil.debug("RecordVideoProgress", "保存视频进度  videoId=" + videoId + "  progress=" + progress);
                            EventBus.getDefault().post(new Event(C.EventCode.EC_10004));
                        }
                    });

        } else {
            EventBus.getDefault().post(new Event(C.EventCode.EC_10004));
        }
    }

    public void saveIfDue() {
        // Example: after a save at t, a call at t+3000 gives 3000 and returns. A call at t+5000
        // sends the request and restarts the timer.
        long saveInterval = Math.abs(lastSaveTime - System.currentTimeMillis());
        if (saveInterval < 5000) return;
        lastSaveTime = System.currentTimeMillis();
        postProgress(videoId, this.progress);
    }

    public void setProgress(int progress) {
        // Only the upper bound is clamped; 0 or negative values are stored as is and later
        // rejected by the senders' range checks.
        if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
    }

    public void saveProgress(final ProgressCallback callback) {
        // Unlike postProgress, this also rejects a non-positive video id; in that case nothing is
        // sent and the callback is never called.
        if (videoId > 0 && progress > 0 && progress <= 100) {
            api.saveVideoProgress(videoId, progress)
                    .compose(RxSchedulers.<SaveVideoProgressRes>applySchedulers())
                    .subscribe(new Subscriber<SaveVideoProgressRes>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(SaveVideoProgressRes saveVideoProgressRes) {
                            // Errors are dropped silently; the callback runs only for a response
                            // whose code is 1.
                            if (saveVideoProgressRes != null &&
                                    saveVideoProgressRes.getCode() == 1 &&
                                    callback != null) {
                                callback.onSaved(saveVideoProgressRes);
                            }
                        }
                    });
        }
    }

    public interface ProgressCallback {
        void onSaved(SaveVideoProgressRes saveVideoProgressRes);
    }
}
