package com.welriza.app.bean.contest;

import com.google.gson.annotations.SerializedName;

import base.BaseResponse;

public class ExamExplainResponse extends BaseResponse {

    /**
     * 考试上线时间
     */
    public long online_at;
    /**
     * The JSON key is is_answer_pic; only the value 1 makes isNeed_picture true, and any other
     * number reads as false.
     */
    @SerializedName("is_answer_pic")
    private int  need_picture;

    public boolean isNeed_picture() {
        return need_picture==1;
    }

    /**
     * 考试 id
     */
    public int exam_id;
    /**
     * 上传题目答案限制 不需要验证时为 0
     */
    public int answer_limit;
    /**
     * 考试页面内容
     */
    public String content;
    /**
     * 考试标签 mark 1-可预测型 2-上机型 3-机考
     */
    public int mark;
    /**
     * 上传答案数量
     */
    public int answer_num;
    public int class_id;
    /**
     * 考试里程碑内容
     */
    public String forecast;
    /**
     * 考试开始时间
     */
    public long start_at;
    /**
     * 考试结束时间
     */
    public long end_at;
    /**
     * 考试时长(单位 s 秒)  0 表示无时长限制
     */
    public int exam_time;
    /*服务器当前时间戳*/
    public long current_time;
    /**
     * 考试标题
     */
    public String title;
    /**
     * 考试简介
     */
    public String brief;
    /**
     * 考试是否已提交
     */
    public boolean submitted;
    /**
     * 考试是否可以开始
     */
    public boolean can_start;
    /**
     * 考试下线时间
     */
    public long offline_at;
    /**
     * 考试发布时间
     */
    public long release_at;
}
