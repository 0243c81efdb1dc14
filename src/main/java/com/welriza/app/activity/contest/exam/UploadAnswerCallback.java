/*
 * Receives progress and results of one picture upload and writes them back into the subscriber's
 * shared answers list. Progress rewrites the entry as "progress-<value>&<rest>" and posts message
 * 2 to ExamActivity's handler. Success replaces the entry with the image URL and records it in
 * uploadedPaths. When the count of uploaded paths reaches totalCount, it posts message 1 and
 * submits all answers as JSON.
 */
package com.welriza.app.activity.contest.exam;

import android.text.TextUtils;
import android.util.Log;

import com.welriza.app.activity.App;
import com.welriza.app.adapter.contest.ContestPagerAdapter;
import com.welriza.app.function.upload_answer.UploadAnswerUtil;

import com.google.gson.Gson;

class UploadAnswerCallback implements UploadAnswerUtil.UploadCallback {

    private final AnswerUploadSubscriber subscriber;

    public UploadAnswerCallback(AnswerUploadSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onProgress2(Double progress) {
        // An index past the end of the list is ignored.
        if (subscriber.answers.size() > subscriber.index) {
            // keep the part after '&' and put the current progress in front of it
            String answer =
                    (String) subscriber.answers.get(subscriber.index);
            // Only the part after the first '&' is kept. For example, "progress-0.3&a.jpg" with
            // progress 0.5 becomes "progress-0.5&a.jpg".
            String[] temp = answer.split("&");
            answer = temp[1];

            if (!TextUtils.isEmpty(answer)) {
                answer = "progress-" + progress + "&" + answer;
                subscriber.answers.set(subscriber.index, answer);
                ContestPagerAdapter.AnswerState state = new ContestPagerAdapter.AnswerState(ExamActivity.getCurrentPosition(subscriber.examActivity),ExamActivity.getUploadPosition(subscriber.examActivity), subscriber.answers, subscriber.subIndex, subscriber.index);
                ExamActivity.getHandler(subscriber.examActivity).obtainMessage(2, state).sendToTarget();
            }
        }
    }

    @Override
    public void onError2(Throwable e) {
        // index is zero-based, so the first picture is reported as picture 1.
        App.getInstance().showToast("图「" + (subscriber.index + 1) + "」上传失败，请稍后再试");
    }

    @Override
    public void onSuccess(String imageUrl) {
        Log.d("ExamActivity", "changePictureAnswer  position " + subscriber.position + " subIndex " + subscriber.subIndex);
        if (!TextUtils.isEmpty(imageUrl)) {
            if (subscriber.answers.size() > subscriber.index) {
                // The URL replaces the progress entry, so submitted answers hold URLs rather than
                // progress markers.
                subscriber.answers.set(subscriber.index, imageUrl);
                subscriber.uploadedPaths.add(imageUrl);
                // submit the answer once every picture has been uploaded
                if (subscriber.uploadedPaths.size() == subscriber.totalCount) {
                    ContestPagerAdapter.AnswerState state = new ContestPagerAdapter.AnswerState(ExamActivity.getCurrentPosition(subscriber.examActivity),
                            ExamActivity.getUploadPosition(subscriber.examActivity), subscriber.answers, subscriber.subIndex, subscriber.index);
                    ExamActivity.getHandler(subscriber.examActivity).obtainMessage(1, state).sendToTarget();

                    // Sends the whole answers list as JSON, together with the uploader's file name
                    // and category id.
                    subscriber.examActivity.
                            submitImageAnswer(subscriber.questionUploader.getFileName(),
                                    subscriber.questionUploader.getCategoryId(),
                                    new Gson().toJson(subscriber.answers));
                }
                App.getInstance().showToast("图片上传成功");
            }
        }
    }
}
