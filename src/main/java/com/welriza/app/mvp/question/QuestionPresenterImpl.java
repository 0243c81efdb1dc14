/*
 * Turns view requests about exercises into calls on MistakeNoteApi and reports each outcome back
 * through one QuestionView callback. Every method builds the same chain: the api call, the view's
 * bindToLifecycle transformer, RxSchedulers.applySchedulers(), then a ZXSubscriber whose onNext
 * calls super first and then maps the response's status to a result code of 1 or -1. The view and
 * the api proxy are fixed at construction, and the context is handed to each subscriber. Only
 * loadQuestion and loadMultiQuestions drive the loading indicator, turning it on before the
 * request and off again on both success and error.
 */
package com.welriza.app.mvp.question;

import android.content.Context;

import androidx.annotation.NonNull;

import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.course.InterestingResponse;
import com.welriza.app.bean.course.TopResponse;
import com.welriza.app.bean.exercise.MultiQuestionsResponse;
import com.welriza.app.bean.exercise.QuestionResponse;
import com.welriza.app.bean.exercise.QuestionsResponse;
import com.welriza.app.bean.exercise.SubmitResponse;
import com.welriza.app.network.ApiClient;

import api.MistakeNoteApi;

import base.BaseResponse;

public class QuestionPresenterImpl implements QuestionContract.QuestionPresenter {
    private final QuestionContract.QuestionView view;
    /**
     * Proxy created once from the shared api Retrofit, so its base url is whatever ApiClient held
     * when this presenter was constructed; a later ApiClient.resetRetrofit does not change it.
     */
    private final MistakeNoteApi api;
    private Context context;

    /**
     * The view must not be null: every request dereferences it for bindToLifecycle and for its
     * callbacks.
     */
    public QuestionPresenterImpl(Context context, @NonNull QuestionContract.QuestionView view) {
        this.context = context;
        this.view = view;
        api = ApiClient.getApiRetrofit().create(MistakeNoteApi.class);
    }

    @Override
    public void loadQuestion(String questionId) {
        // Switched off again in both onNext and onError, so an exception does not leave the
        // indicator showing.
        view.showLoading(true);
        api.getQuestion(questionId)
                .compose(view.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<QuestionResponse>(context) {
                    @Override
                    public void onNext(QuestionResponse questionResponse) {
                        super.onNext(questionResponse);
                        // Any result other than -1 counts as success, and the view then always
                        // receives code 1 whatever the server sent; on -1 it gets no question,
                        // only the server message. Example: result 0 leads to
                        // onQuestionLoaded(response, 1, null).
                        if (questionResponse.getResult() != -1) {
                            view.onQuestionLoaded(questionResponse, 1, null);
                        } else {
                            view.onQuestionLoaded(null, -1, questionResponse.getMsg());
                        }
                        // Hidden after the view callback, so that callback runs while the
                        // indicator is still showing.
                        view.showLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The throwable is left to the base subscriber; the view gets no
                        // onQuestionLoaded call for it, only the loading switch-off.
                        super.onError(e);
                        view.showLoading(false);
                    }
                });
    }

    @Override
    public void deleteQuestion(String questionId) {
        // The question id is sent through payForResult and the same id is echoed back in
        // onDeleteResult, so the view can match the outcome to the question it deleted.
        api.payForResult(questionId)
                .compose(view.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>(context) {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        // Same rule as loadQuestion: only -1 is failure, and the server message is
                        // passed on.
                        if (baseResponse.getResult() != -1) {
                            view.onDeleteResult(questionId, 1, null);
                        } else {
                            view.onDeleteResult(questionId, -1, baseResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Exceptions stay with the base subscriber; onDeleteResult is not called
                        // for them.
                        super.onError(e);
                    }
                });
    }

    @Override
    public void loadTop(String questionId, int episodeId) {
        api.setTop(questionId, episodeId)
                .compose(view.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<TopResponse>(context) {
                    @Override
                    public void onNext(TopResponse topResponse) {
                        super.onNext(topResponse);
                        // Here only a result of exactly 1 is success, unlike the != -1 test above.
                        // The type 100 marks this endpoint and loadInteresting uses 101, so the
                        // view can tell the two scores apart. Example: result 1 with top 5 gives
                        // onScoreLoaded(id, 1, 100, 5); result 0 gives onScoreLoaded(id, -1, 100,
                        // 0).
                        if (topResponse.getResult() == 1) {
                            view.onScoreLoaded(questionId, 1, 100, topResponse.top);
                        } else {
                            view.onScoreLoaded(questionId, -1, 100, 0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    @Override
    public void loadQuestions(String episodeId) {
        // The argument is sent to getQuestionList as an episode id.
        api.getQuestionList(episodeId)
                .compose(view.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<QuestionsResponse>(context) {
                    @Override
                    public void onNext(QuestionsResponse questionsResponse) {
                        super.onNext(questionsResponse);
                        // This response is judged by getCode(), not getResult(); only code 1
                        // passes the list on, anything else hands the view null and the message.
                        if (questionsResponse.getCode() == 1) {
                            view.onQuestionsLoaded(questionsResponse.getQuestions(), 1, null);
                        } else {
                            view.onQuestionsLoaded(null, -1, questionsResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    @Override
    public void loadMultiQuestions(String episodeId) {
        view.showLoading(true);
        api.getMultiQuestions(episodeId, null, null)
                .compose(view.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<MultiQuestionsResponse>(context) {
                    @Override
                    public void onNext(MultiQuestionsResponse multiQuestionsResponse) {
                        super.onNext(multiQuestionsResponse);
                        // Hidden before the view callback, the reverse order of loadQuestion, so
                        // the callback runs with the indicator already off.
                        view.showLoading(false);
                        if (multiQuestionsResponse.getCode() == 1) {
                            view.onMultiQuestionsLoaded(multiQuestionsResponse.getQuestions(), 1, null);
                        } else {
                            view.onMultiQuestionsLoaded(null, -1, multiQuestionsResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.showLoading(false);
                    }
                });
    }

    @Override
    public void submitAnswers(String userQuizId) {
        api.submitAnswer(userQuizId)
                .compose(view.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<SubmitResponse>(context) {
                    @Override
                    public void onNext(SubmitResponse submitResponse) {
                        super.onNext(submitResponse);
                        // On failure the whole response is still handed to the view together with
                        // its message, unlike the other methods, which pass null.
                        if (submitResponse.getCode() == 1) {
                            view.onSubmitResult(submitResponse, 1, null);
                        } else {
                            view.onSubmitResult(submitResponse, -1, submitResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    @Override
    public void loadInteresting(String questionId, int episodeId) {
        api.markInteresting(questionId, episodeId)
                .compose(view.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<InterestingResponse>(context) {
                    @Override
                    public void onNext(InterestingResponse topResponse) {
                        super.onNext(topResponse);
                        // Same mapping as loadTop, but with type 101 and the interesting count as
                        // the score.
                        if (topResponse.getResult() == 1) {
                            view.onScoreLoaded(questionId, 1, 101, topResponse.interesting);
                        } else {
                            view.onScoreLoaded(questionId, -1, 101, 0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Nothing to prepare: each request is started by its own load, delete or submit method.
     */
    @Override
    public void start() {

    }
}
