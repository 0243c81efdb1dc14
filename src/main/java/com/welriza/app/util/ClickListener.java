package com.welriza.app.util;

import android.view.View;

/**
 * Click listener with a loading state: a click shows the loading state and runs doClick; further
 * clicks are ignored until hideLoading ends it.
 */
public abstract class ClickListener implements View.OnClickListener {
    private boolean loading;

    @Override
    public void onClick(View v) {
        if (loading) {
            return;
        }
        loading = true;
        showLoading();
        doClick(v);
    }

    public abstract void doClick(View view);

    public void showLoading() {
        loading = true;
    }

    public void hideLoading() {
        loading = false;
    }
}
