/*
 * Server response wrapping a course list; getCourses returns an empty list instead of null when
 * none was sent.
 */
package com.welriza.app.bean;

import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class CourseListResponse extends BaseResponse {
    private List<Course> courses;

    public List<Course> getCourses() {
        return courses == null ? Collections.<Course>emptyList() : courses;
    }

    public void setCourses(List<Course> courses) {
        this.courses = courses;
    }
}
