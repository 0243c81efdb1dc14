/*
 * Holds the state of a live-room quiz for the UI in three LiveData values: the current question,
 * the answer result and an incoming message. loadCurrentQuestion sends the question to the
 * question LiveData, or, when the user has already answered, sends a result built from the stored
 * answer. submitAnswer posts the chosen answers and publishes the server's result, or shows the
 * server message as a toast. The static accessors let the anonymous subscribers reach the private
 * LiveData fields. Every write uses setValue, so callers of setQuestion and setMessage must be on
 * the main thread.
 */
package com.welriza.app.activity.live.live_play;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.welriza.app.activity.App;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.im.MessageType23Data;
import com.welriza.app.bean.ldl.liveroom.LiveCurrentQuestionResponse;
import com.welriza.app.bean.ldl.liveroom.LiveQuestion;
import com.welriza.app.bean.ldl.liveroom.LiveSubmitQuestionResponse;
import com.welriza.app.network.ApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.RoomQuestionApi;
import base.BaseResponse2;

public class LiveQuestionModel extends AndroidViewModel {
    private MutableLiveData<LiveQuestion> questionLiveData = new MutableLiveData<>();
    /**
     * Written by submitAnswer, and also by loadCurrentQuestion when the question was already
     * answered, so observers see a result from either path.
     */
    private MutableLiveData<LiveSubmitQuestionResponse.Data> submitResultLiveData = new MutableLiveData<>();
    /**
     * Only setMessage writes this value within this class.
     */
    private MutableLiveData<MessageType23Data> messageLiveData = new MutableLiveData<>();

    public LiveQuestionModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Each call creates a new service and a new subscription. The subscription is not bound to the
     * ViewModel's lifecycle.
     */
    public void loadCurrentQuestion(int id) {
        ApiClient.getLapiRetrofit().create(RoomQuestionApi.class)
                .getCurrentQuestion(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<LiveCurrentQuestionResponse>() {
                    @Override
                    public void onNext(LiveCurrentQuestionResponse data) {
                        super.onNext(data);

                        // an already answered question goes straight to the result
                        if (data.data != null && data.data.user_answer != null && data.data.user_answer.answered) {
                            LiveSubmitQuestionResponse.Data resultData = new LiveSubmitQuestionResponse.Data();
                            resultData.setIs_right(data.data.user_answer.is_right);
                            resultData.setAnswer(data.data.user_answer.answer);
                            resultData.setRight_answer(data.data.user_answer.right_answer);
                            getSubmitResultData(LiveQuestionModel.this).setValue(resultData);
                        } else {
                            // When data.data is null this still runs, so question observers
                            // receive null.
                            getQuestionData(LiveQuestionModel.this).setValue(data.data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public MutableLiveData<LiveQuestion> getQuestionLiveData() {
        return questionLiveData;
    }

    public MutableLiveData<LiveSubmitQuestionResponse.Data> getSubmitResultLiveData() {
        return submitResultLiveData;
    }

    /**
     * setValue needs the main thread, so this cannot be called from a background thread.
     */
    public void setQuestion(LiveQuestion question) {
        questionLiveData.setValue(question);
    }

    public MutableLiveData<MessageType23Data> getMessageLiveData() {
        return messageLiveData;
    }

    public void setMessage(MessageType23Data message) {
        messageLiveData.setValue(message);
    }

    public void submitAnswer(@NonNull int type, @NonNull int question_id, @NonNull List<String> answer) {

        // The request body is a map with the keys type, question_id and answer. The answer list is
        // sent as one value, which allows several answers for a single question.
        Map<String,Object> params = new HashMap<>();
        params.put("type", type);
        params.put("question_id", question_id);
        params.put("answer", answer);

        ApiClient.getLapiRetrofit().create(RoomQuestionApi.class)
                .submitAnswer(params)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<LiveSubmitQuestionResponse>() {
                    @Override
                    public void onNext(LiveSubmitQuestionResponse data) {
                        super.onNext(data);
                        // Only code 1 counts as success and publishes data.data. For any other
                        // code the server's message is shown as a toast and the result LiveData is
                        // not changed.
                        if (data.getCode() == 1) {
                            getSubmitResultData(LiveQuestionModel.this).setValue(data.data);
                        } else {
                            App.getInstance().showToast(data.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * The response goes only to the base subscriber. Nothing is stored or published, so observers
     * see no change from this call.
     */
    public void fetchQuestionResult(@NonNull int question_id) {
        ApiClient.getLapiRetrofit().create(RoomQuestionApi.class)
                .getUserSeeQuestion(question_id)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse2>() {

                    @Override
                    public void onNext(BaseResponse2 data) {
                        super.onNext(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Returns the same instance as getSubmitResultLiveData. The anonymous subscribers above use it
     * to set results on their enclosing model.
     */
    public static MutableLiveData<LiveSubmitQuestionResponse.Data> getSubmitResultData(LiveQuestionModel s) {
        return s.submitResultLiveData;
    }

    public static MutableLiveData<LiveQuestion> getQuestionData(LiveQuestionModel s) {
        return s.questionLiveData;
    }
}
