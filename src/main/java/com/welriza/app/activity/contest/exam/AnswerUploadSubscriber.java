/*
 * An RxJava subscriber that, for each value the source emits, starts one image upload for a
 * question through UploadAnswerUtil and passes the outcome to an UploadAnswerCallback built around
 * this instance. The callback reads these public fields to rewrite the answers list and to tell
 * when all pictures are in. An error from the source stream only shows its message as a toast, and
 * completion does nothing.
 */
package com.welriza.app.activity.contest.exam;

import android.app.Activity;

import com.welriza.app.activity.App;
import com.welriza.app.function.upload_answer.UploadAnswerUtil;

import java.util.List;

import rx.Subscriber;

class AnswerUploadSubscriber extends Subscriber<String> {

    /**
     * Answer entries for the question, replaced in place by the callback at position index.
     */
    public final List answers;

    public final UploadAnswerUtil.UploadParams questionUploader;

    public final int subIndex;

    public final int index;

    public final int position;

    public final Activity activity;

    public final String questionId;

    public final ExamActivity examActivity;

    /**
     * URLs of finished uploads; the callback compares its size with totalCount to decide when to
     * submit.
     */
    public final List uploadedPaths;

    public final int totalCount;

    public AnswerUploadSubscriber(ExamActivity examActivity, UploadAnswerUtil.UploadParams questionUploader, Activity activity, String questionId, int position, int subIndex, List answers, int index, List uploadedPaths, int totalCount) {
        this.examActivity = examActivity;
        this.questionUploader = questionUploader;
        this.activity = activity;
        this.questionId = questionId;
        this.position = position;
        this.subIndex = subIndex;
        this.answers = answers;
        this.index = index;
        this.uploadedPaths = uploadedPaths;
        this.totalCount = totalCount;
    }

    @Override
    public void onNext(String filePath) {
        UploadAnswerUtil util = new UploadAnswerUtil(ExamActivity.getPermissionContext(examActivity),
                questionUploader);
        util.uploadAnswerImage(activity, questionId, new UploadAnswerCallback(this));
    }

    @Override
    public void onError(Throwable e) {
        App.getInstance().showToast(e.getMessage());
    }

    @Override
    public void onCompleted() {
    }
}
