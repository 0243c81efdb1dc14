/*
 * Callback for reporting a click on a list row by its position.
 */
package com.welriza.app.adapter;

import android.view.View;

public interface ItemClickListener {
    public void onItemClick(View view, int position);

}
