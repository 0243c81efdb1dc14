/*
 * Mutable selection state holding grade and course-type strings, a Subject, a list of difficulties
 * and one chosen difficulty. The two strings start empty rather than null; the other three fields
 * start null.
 */
package com.welriza.app.bean.live;

import com.welriza.app.bean.ldl.KeneiNavigateResponse;
import com.welriza.app.bean.subject.Subject;

import java.util.List;

public class GaokaoNavigate {

    /**
     * 年级 初高中
     */
    public String grade = "";

    public String courseType = ""; //选课类型

    /**
     * 学科信息
     */
    public Subject subject;

    /**
     * 难度列表
     */
    public List<KeneiNavigateResponse.Difficult> difficulties;

    public KeneiNavigateResponse.Difficult difficult;


}
