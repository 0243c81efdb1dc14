/*
 * Navigation data bean in which data maps a string key to a Grade, each Grade lists Item entries,
 * and each Item carries a subject_type, a display text and a course_type map of raw Map values.
 * Alongside these sit the jingsai_subjects list, two Difficult lists of label and value pairs, and
 * a hideCourseTab flag. Members are read and written through plain getters, setters or public
 * fields.
 */
package com.welriza.app.bean.ldl;

import android.text.TextUtils;

import com.welriza.app.bean.subject.Subject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeneiNavigateResponse implements Serializable {

    /**
     * Item and Grade are inner, non-static classes, so each instance keeps a reference to an
     * enclosing KeneiNavigateResponse, and Java serialization of one also writes that outer
     * object.
     */
    public class Item implements Serializable {

        public String subject_type;
        public String text;
        /**
         * Values are raw Map instances with no declared key or value types, so readers must cast
         * entries themselves.
         */
        public HashMap<String, Map> course_type;

        public void setSubject_type(String subject_type) {
            this.subject_type = subject_type;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setCourse_type(HashMap<String, Map> course_type) {
            this.course_type = course_type;
        }

        public String getSubject_type() {
            return subject_type;
        }

        public String getText() {
            return text;
        }

        public HashMap<String, Map> getCourse_type() {
            return course_type;
        }
    }

    public class Grade implements Serializable {
        public List<Item> subject_type;

        public void setSubject_type(List<Item> subject_type) {
            this.subject_type = subject_type;
        }

        public List<Item> getSubject_type() {
            return subject_type;
        }
    }

    public HashMap<String, Grade> data;
    public List<Subject> jingsai_subjects;

    public void setJingsai_subjects(List<Subject> jingsai_subjects) {
        this.jingsai_subjects = jingsai_subjects;
    }

    public List<Subject> getJingsai_subjects() {
        return jingsai_subjects;
    }

    /**
     * Boxed Boolean starting at true; direct assignment can still make it null, so unboxing it
     * needs a null check.
     */
    public Boolean hideCourseTab = true;

    public void setData(HashMap<String, Grade> data) {
        this.data = data;
    }

    public HashMap<String, Grade> getData() {
        return data;
    }


    public List<Difficult> difficult_senior;
    public List<Difficult> difficult_junior;

    public static class Difficult implements Serializable {

        public String label;
        public String value;

        public void setLabel(String label) {
            this.label = label;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getLabel() {
            // A null or empty label comes back as an empty string, so callers never get null here;
            // getValue below does the same.
            return TextUtils.isEmpty(label) ? "" : label;
        }

        public String getValue() {
            return TextUtils.isEmpty(value) ? "" : value;
        }
    }
}
