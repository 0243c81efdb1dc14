/*
 * Serializable pair of strings: a subclass id and a courseware value.
 */
package com.welriza.app.bean.live;

import java.io.Serializable;

public class CourseWare implements Serializable{

    public String subclass_id;
    public String courseware;

}
