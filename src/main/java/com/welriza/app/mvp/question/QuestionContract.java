package com.welriza.app.mvp.question;

import com.welriza.app.bean.exercise.QuestionResponse;
import com.welriza.app.bean.exercise.QuestionsResponse;
import com.welriza.app.bean.exercise.SubmitResponse;

import java.util.List;

import base.BasePresenter;
import base.BaseView;

/**
 * Pairs the exercise screen with its presenter: the view receives results as (data, resultCode,
 * msg), where 1 means success and -1 failure.
 */
public interface QuestionContract {
    /**
     * Every callback is delivered on the main thread because the presenter composes each request
     * with RxSchedulers.applySchedulers().
     */
    interface QuestionView extends BaseView<QuestionPresenter> {
        /**
         * 获取习题结果
         *
         * @param question 习题
         * @param resultCode >0成功 -1错误
         * @param msg 错误信息
         */
        void onQuestionLoaded(QuestionResponse question, int resultCode, String msg);

        /**
         * 获取习题列表结果
         *
         * @param questions questions
         * @param resultCode != -1 成功
         * @param msg 返回消息
         */
        void onQuestionsLoaded(List<QuestionsResponse.Question> questions, int resultCode, String msg);

        /**
         * 获取多种类型习题结果
         *
         * @param questions questions
         * @param resultCode != -1 成功
         * @param msg 返回消息
         */
        void onMultiQuestionsLoaded(List<QuestionResponse> questions, int resultCode, String msg);

        /**
         * 删除错题结果
         *
         * @param uuid 试题ID
         * @param resultCode result
         * @param msg msg
         */
        void onDeleteResult(String uuid, int resultCode, String msg);

        /**
         * 提交答案结果
         * @param submitResponse submitResponse
         * @param resultCode resultCode
         * @param msg msg
         */
        void onSubmitResult(SubmitResponse submitResponse, int resultCode, String msg);

        /**
         * 得分结果
         *
         * @param questionId 习题ID
         * @param result 是否成功
         * @param type 得分类型
         * @param score 分数
         */
        void onScoreLoaded(String questionId, int result, int type, int score);

        /**
         * 获取是否显示loading
         * @param showLoading true/false
         */
        void showLoading(boolean showLoading);
    }

    /**
     * Parameter names here do not match the implementation: loadQuestions and loadMultiQuestions
     * receive an episode id there.
     */
    interface QuestionPresenter extends BasePresenter{
        void loadQuestion(String questionId);
        void loadQuestions(String questionId);
        void loadMultiQuestions(String questionId);
        void deleteQuestion(String questionId);
        void submitAnswers(String userQuizId);
        /**
         * loadTop and loadInteresting both report through onScoreLoaded, told apart by type 100
         * and 101 respectively.
         */
        void loadTop(String questionId, int episodeId);
        void loadInteresting(String questionId, int episodeId);
    }
}
