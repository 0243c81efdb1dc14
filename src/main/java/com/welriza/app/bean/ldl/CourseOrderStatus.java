/*
 * Result holder pairing a numeric color level with its display text.
 */
package com.welriza.app.bean.ldl;

public class CourseOrderStatus {
    public int colorState = 0;
    public String text = "";
}
