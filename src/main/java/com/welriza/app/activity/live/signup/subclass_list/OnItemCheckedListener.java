/*
 * Reports a row checkbox change together with the row's adapter position.
 */
package com.welriza.app.activity.live.signup.subclass_list;

import android.widget.CompoundButton;

public interface OnItemCheckedListener {
    void onItemChecked(CompoundButton buttonView, boolean isChecked, int position);
}
