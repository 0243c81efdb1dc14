/*
 * LitePal row holding one answer string for a question within an exam, tagged with a host string.
 * Host, exam id and question id together identify which answer a row belongs to. Nothing here
 * enforces that combination being unique.
 */
package com.welriza.app.bean.db;

import org.litepal.crud.DataSupport;

public class ExamUserAnswers extends DataSupport {
    private String host;
    private int exam_id;
    private int question_id;
    private String answers;

    public String getAnswers() {
        return answers;
    }

    public int getExam_id() {
        return exam_id;
    }

    public String getHost() {
        return host;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public void setExam_id(int exam_id) {
        this.exam_id = exam_id;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }
}
