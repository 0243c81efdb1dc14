/*
 * Lets an outside SwipeMenuControl react to touches on the list. When a press lands on a different
 * row than the last one, and on every move the list handles, it asks the control for a position.
 * When that position is 0 or more, it calls openMenu with it. A press that triggers the control is
 * intercepted, so the row under the finger does not get it.
 */
package com.welriza.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 可滑动菜单的RecyclerView, 需要打开/关闭菜单时需指定SwipeMenuControl
 */
public class ZXSwipeMenuRecyclerView extends RecyclerView {
    private SwipeMenuControl swipeMenuControl;
    /**
     * Starts at 0, so the first press on row 0 skips the control.
     */
    private int swipePosition; //上次按下的Item在适配器里面的position

    public ZXSwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public ZXSwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ZXSwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface SwipeMenuControl {
        /**
         * @return 需要处理的Item的position，小于0时不处理
         */
        int getOpenablePosition();

        // 打开菜单指定项
        void openMenu(int position);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean handled = super.onInterceptTouchEvent(e);
        int action = e.getAction();
        int x = (int) e.getX();
        int y = (int) e.getY();
        switch (action) {
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_DOWN:
                View targetView = findChildViewUnder(x, y);
                int currentPosition = getChildAdapterPosition(targetView);
                // Example: the last press was on row 3 and the new press is on row 5 while the
                // control reports 2, so openMenu(2) runs, the press is intercepted and
                // swipePosition becomes -1, and the next press queries again even on row 5. If the
                // control reports -1 instead, swipePosition becomes 5 and a second press on row 5
                // skips the query.
                if (currentPosition != swipePosition) {
                    if (null != swipeMenuControl) {
                        int position = swipeMenuControl.getOpenablePosition();
                        if (position >= 0) {
                            swipeMenuControl.openMenu(position);
                            handled = true;
                        }
                    }
                }
                // 本次MotionEvent拦截后，之后MotionEvent无法往下传递到 除当前拦截View的其他View，
                // 所以要决定当前是否拦截
                if (handled) {
                    swipePosition = -1;
                } else {
                    swipePosition = currentPosition;
                }
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // Runs on each move event this list handles, so openMenu may be called many times
                // during one drag; the event still goes on to RecyclerView for scrolling.
                if (null != swipeMenuControl) {
                    int position = swipeMenuControl.getOpenablePosition();
                    if (position >= 0) {
                        swipeMenuControl.openMenu(position);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    // 设置菜单控制器
    public void setSwipeMenuControl(SwipeMenuControl swipeMenuControl) {
        this.swipeMenuControl = swipeMenuControl;
    }
}
