/*
 * Plain data holder for one question entry, with an index, a label, a checked flag and int-keyed
 * extras.
 */
package com.welriza.app.activity.study.question;

import android.util.SparseArray;

public class QuestionItem {

    public int type;
    public int index;
    public String label;

    public boolean checked;
    public SparseArray<Object> extras = new SparseArray<Object>();
}
