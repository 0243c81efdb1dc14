/*
 * Wraps a clickable child so it can show a centred spinner on top of it and ignore all taps while
 * a request runs.
 */
package com.welriza.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Frame around a button: showLoading() puts a spinner over it and swallows touches until
 * hideLoading().
 */
public class ClickLoadingLayout extends FrameLayout {

    private ProgressBar progressBar;
    private boolean loading;

    public ClickLoadingLayout(Context context) {
        super(context);
    }

    public ClickLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showLoading() {
        // The spinner is created once, on first use, at 24 dp square, and reused afterwards.
        if (progressBar == null) {
            progressBar = new ProgressBar(getContext());
            int size = Math.round(24 * getResources().getDisplayMetrics().density);
            addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
        }
        progressBar.setVisibility(View.VISIBLE);
        // Brought to front because it is added after the button and children draw in order;
        // repeated calls also keep it above children added later.
        progressBar.bringToFront();
        loading = true;
    }

    public void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // Safe to call before any showLoading.
        loading = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While loading the child button gets no touches, so it cannot be clicked twice.
        return loading || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while loading consumes the touches here, so they neither reach the child
        // nor pass on to the parent.
        return loading || super.onTouchEvent(event);
    }
}
