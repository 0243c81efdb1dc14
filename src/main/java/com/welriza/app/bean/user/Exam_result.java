/*
 * Serializable pair of strings, mark and brief, used for each element of UserInfo's exam_result
 * array.
 */
package com.welriza.app.bean.user;

import java.io.Serializable;

public class Exam_result implements Serializable{

    private String mark;

    private String brief;

    public String getBrief ()
    {
        return brief;
    }

    public String getMark ()
    {
        return mark;
    }

    public void setBrief (String brief)
    {
        this.brief = brief;
    }

    public void setMark (String mark)
    {
        this.mark = mark;
    }

    @Override
    public String toString()
    {
        // The output is labelled ClassPojo rather than with the class name, so log lines show that
        // prefix.
        return "ClassPojo [mark = "+mark+", brief = "+brief+"]";
    }
}
