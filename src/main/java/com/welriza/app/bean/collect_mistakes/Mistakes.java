/*
 * ORMLite entity for the collected_mistakes table, one row per saved question. Each field maps to
 * a column of the same name, and i_id is generated by the database on insert, so a new object can
 * leave it unset. ORMLite builds rows read back through the no-argument constructor. The two other
 * constructors fill every field except the id and differ only in whether subject_type is set.
 */
package com.welriza.app.bean.collect_mistakes;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "collected_mistakes")
public class Mistakes implements Serializable {
    /**
     * Generated key: it stays 0 on a new object and is filled in when the row is created.
     */
    @DatabaseField(columnName = "i_id", generatedId = true)
    private int i_id;

    @DatabaseField(columnName = "question_id")
    private int question_id;

    @DatabaseField(columnName = "add_time")
    private long add_time;

    @DatabaseField(columnName = "origin")
    private String origin;

    /**
     * Deprecated but still mapped, so existing rows keep this column and both constructors still
     * fill it; right_answer below is in the same state.
     */
    @Deprecated
    @DatabaseField(columnName = "html")
    private String html;

    @Deprecated
    @DatabaseField(columnName = "right_answer")
    private String right_answer;

    @DatabaseField(columnName = "subject_type")
    private String subject_type;

    public Mistakes() {
    }

    public long getAdd_time() {
        return add_time;
    }

    public String getHtml() {
        return html;
    }

    public int getI_id() {
        return i_id;
    }

    public String getOrigin() {
        return origin;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public String getRight_answer() {
        return right_answer;
    }

    public String getSubject_type() {
        return subject_type;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setI_id(int i_id) {
        this.i_id = i_id;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public void setRight_answer(String right_answer) {
        this.right_answer = right_answer;
    }

    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
    }

    public Mistakes(int question_id, long add_time, String origin, String html, String right_answer, String subject_type) {
        this.question_id = question_id;
        this.add_time = add_time;
        this.origin = origin;
        this.html = html;
        this.right_answer = right_answer;
        this.subject_type = subject_type;
    }

    /**
     * Leaves subject_type null, and that null is what gets stored for rows built this way.
     */
    public Mistakes(int question_id, long add_time, String origin, String html, String right_answer) {
        this.question_id = question_id;
        this.add_time = add_time;
        this.origin = origin;
        this.html = html;
        this.right_answer = right_answer;
    }
}
