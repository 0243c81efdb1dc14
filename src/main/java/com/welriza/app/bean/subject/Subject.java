/*
 * LitePal-persisted subject entry, extending DataSupport, that holds a subject code, name, grade
 * and sort value, along with string constants such as MATH and PHY.
 */
package com.welriza.app.bean.subject;

import org.litepal.crud.DataSupport;

public class Subject extends DataSupport {

    public static final String MATH = "MATH";

    public static final String PHY = "PHY";

    public static final String CHEM = "CHEM";

    public static final String BIO = "BIO";

    public static final String J_PHY = "J_PHY";

    public static final String ZI = "ZI";


    private String subject;

    private String subject_name;

    private String grade;

    private int sort;

    public String getGrade() {
        return grade;
    }

    public String getName() {
        // For grade 高中 the bare subject_name is shown, and any other grade is prefixed to it; for
        // example grade 初中 with 物理 yields 初中物理.
        return "高中".equals(grade) ? subject_name : grade + subject_name;
    }

    public int getSort() {
        return sort;
    }

    public String getSubject() {
        return subject;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }
}
