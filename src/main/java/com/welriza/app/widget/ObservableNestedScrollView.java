/*
 * Scroll view that tells a listener of each scroll offset change and of changes between idle,
 * finger-driven and fling states, telling fling from touch by whether a finger is down.
 */
package com.welriza.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * NestedScrollView that reports its scroll offsets and its scroll state: 0 idle, 1 scrolling
 * under a finger, 2 flinging. Idle is reported once no scroll change came for a short delay
 * after the finger lifted.
 */
public class ObservableNestedScrollView extends NestedScrollView {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    public static final int SCROLL_STATE_FLING = 2;

    /**
     * Milliseconds without a scroll change, after the finger is up, before idle is reported.
     */
    private static final long IDLE_DELAY = 100;

    private ScrollListener scrollListener;
    private boolean isTouch;
    private int scrollState = SCROLL_STATE_IDLE;

    /**
     * Reports idle only if no finger went down in the meantime.
     */
    private final Runnable idleCheck = new Runnable() {
        @Override
        public void run() {
            if (!isTouch) {
                setScrollState(SCROLL_STATE_IDLE);
            }
        }
    };

    public ObservableNestedScrollView(Context context) {
        super(context);
    }

    public ObservableNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            // A finger on the view marks later scroll changes as touch scrolls; the state itself
            // changes only on the next scroll change.
            case MotionEvent.ACTION_MOVE:
                isTouch = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouch = false;
                // Lifting schedules an idle check; if a fling follows, each fling scroll change
                // posts it again, so idle comes 100 ms after the last movement.
                removeCallbacks(idleCheck);
                postDelayed(idleCheck, IDLE_DELAY);
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A scroll change with no finger down counts as a fling, also for scrolls made from code.
        setScrollState(isTouch ? SCROLL_STATE_TOUCH_SCROLL : SCROLL_STATE_FLING);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, isTouch, l, t, oldl, oldt);
        }
        if (!isTouch) {
            // Removing before posting keeps a single pending check, pushed back on every change.
            removeCallbacks(idleCheck);
            postDelayed(idleCheck, IDLE_DELAY);
        }
    }

    private void setScrollState(int state) {
        // Only real changes are reported, so the listener never hears the same state twice in a
        // row; a tap without scrolling leaves the state idle and reports nothing.
        if (scrollState != state) {
            scrollState = state;
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    public interface ScrollListener {
        void onScrollStateChanged(ObservableNestedScrollView view, int state);

        void onScrollChanged(ObservableNestedScrollView view, boolean isTouch, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
