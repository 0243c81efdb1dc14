/*
 * ScrollView that forwards each scroll-position change to one optional ScrollViewListener, passing
 * itself plus the new and previous horizontal and vertical offsets.
 */
package com.welriza.app.widget.scrollview_scroll_listener;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import listener.ScrollViewListener;

public class ObservableScrollView extends ScrollView {

    /**
     * Null until setScrollViewListener is called; only one listener is held, so a second call
     * replaces the first.
     */
    private ScrollViewListener scrollListener = null;


    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so its own scroll handling is finished before the listener is
        // told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /**
     * Passing null stops further callbacks.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }
}
