/*
 * A ScrollView takes over a touch gesture only when the finger moves more vertically than
 * horizontally, and leaves mostly horizontal moves to its children. Each call compares the current
 * point with the one from the previous event, kept in lastX and lastY.
 */
package com.welriza.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Decides whether this view should intercept touch or not.
 */
public class ZhixinScrollView extends ScrollView {

    private float lastX = 0;
    private float lastY = 0;

    public ZhixinScrollView(Context context) {
        super(context);
    }

    public ZhixinScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZhixinScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean intercept = false;
        float curX = ev.getX();
        float curY = ev.getY();

        int action = ev.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Super still sees the down event so the ScrollView records its start point, but
                // the down itself is never intercepted.
                super.onInterceptTouchEvent(ev);
                intercept = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float diffX = curX - lastX;
                float diffY = curY - lastY;
                // Example: a move of 3 px across and 10 px down is intercepted; equal distances
                // are not. Once this returns true, the rest of the gesture goes to onTouchEvent.
                if (Math.abs(diffX) < Math.abs(diffY)) {
                    intercept = true;
                } else {
                    intercept = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                intercept = false;
                break;
        }

        lastX = curX;
        lastY = curY;
        return intercept;
    }
}
