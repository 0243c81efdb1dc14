/*
 * Serializable row value that pairs one lesson with its subject, total lesson count and lesson
 * index for the timetable list.
 */
package com.welriza.app.activity.live.timetable;

import com.welriza.app.bean.live.new_api.LiveSubClassLight;

import java.io.Serializable;

public class TimeTableItem implements Serializable {
    public LiveSubClassLight subClass;
    public String parentSubject; // 课程科目
    public int parentCount; // 课时总数
    public int subIndex; // 课时序号
}
