/*
 * Three int codes, 0 to 2, for a class state: none, in progress and done.
 */
package com.welriza.app.bean.offline;

public class ClassState {
    public static final int STATE_NO = 0;
    public static final int STATE_ING = 1;
    public static final int STATE_DONE = 2;
}
