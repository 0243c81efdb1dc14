/*
 * Integer codes for a course's time state, returned by LiveClassInfo.getClassState_.
 */
package com.welriza.app.bean.live.new_api;

public class ClassState {
    public static final int STATE_NO = 0;
    public static final int STATE_LIVING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_OVERTIME = 3;

}
