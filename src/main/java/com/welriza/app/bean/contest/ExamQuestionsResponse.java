/*
 * Response for an exam's question paper: the question ids, a per-question mark list, and exam
 * details such as timing, total mark and whether it has been submitted.
 */
package com.welriza.app.bean.contest;

import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class ExamQuestionsResponse extends BaseResponse {
    /**
     * Public as well as wrapped by getIds, so a direct field read can see null while getIds
     * returns an immutable empty list instead.
     */
    public List<Integer> ids;
    public List<Integer> getIds() {
        return ids==null? Collections.<Integer>emptyList():ids;
    }
    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }
    /**
     * Static nested, so it can be created without a response instance; question_id is a string
     * here while ids above are integers.
     */
    public static class QuestionMark {
        public String question_id;
        public int question_mark;
        public int is_right;
    }
    private List<QuestionMark> questions_mark;

    /**
     * Null reads back as an immutable empty list, just as in getIds.
     */
    public List<QuestionMark> getQuestions_mark() {
        return questions_mark==null? Collections.<QuestionMark>emptyList():questions_mark;
    }

    public void setQuestions_mark(List<QuestionMark> questions_mark) {
        this.questions_mark = questions_mark;
    }

    /**
     * 标签  1-可预测型 2-上机型 3-机考
     */
    public  int mark;
    /**
     * 服务器当前时间戳
     */
    public  long current_time;
    /**
     * 考卷总分
     */
    public  int total_mark;
    /**
     * 考试 id
     */
    public  int exam_id;
    /**
     * 发布时间
     */
    public  long release_at;
    /**
     * 里程碑内容
     */
    public  String forecast;
    /**
     * 考试上线时间
     */
    public long online_at;
    /**
     *  考试开始时间
     */
    public long start_at;
    /**
     * 考试结束时间
     */
    public long end_at;
    /**
     * 考试下线时间
     */
    public long offline_at;
    /**
     * 考试内容
     */
    public  String content;
    /**
     * 考试标题
     */
    public  String title;
    /**
     * 考试简介
     */
    public  String brief;
    /**
     * 考试限时，单位s
     */
    public  long exam_time;
    /**
     * true 已提交
     */
    public  boolean submitted;

}
