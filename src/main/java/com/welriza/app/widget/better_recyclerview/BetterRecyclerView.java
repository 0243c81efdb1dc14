/*
 * Records where each gesture's tracked pointer went down. On each move before dragging has begun,
 * it compares the travel against the touch slop and the layout manager's scroll axes, and hands
 * the event to RecyclerView's own interception only when the drag suits this list. touchSlop is
 * kept in step with setScrollingTouchSlop so both checks use the same threshold.
 */
package com.welriza.app.widget.better_recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that intercepts a drag only when it runs more along its own scroll axis than
 * across it, so a horizontal list inside a pager (or the reverse) does not steal the other
 * direction's swipes.
 */
public class BetterRecyclerView extends RecyclerView {

    /**
     * Pointer whose start point is held in initialTouchX and initialTouchY; -1 until the first
     * ACTION_DOWN.
     */
    private int scrollPointerId = -1;
    private int initialTouchX;
    private int initialTouchY;
    private int touchSlop;

    public BetterRecyclerView(Context context) {
        this(context, null);
    }

    public BetterRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetterRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Mirrors RecyclerView's choice: TOUCH_SLOP_PAGING selects the paging slop, and any other
     * constant selects the default slop.
     */
    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = slopConstant == TOUCH_SLOP_PAGING ? vc.getScaledPagingTouchSlop() : vc.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        int actionIndex = e.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                scrollPointerId = e.getPointerId(0);
                // Adding 0.5 before the cast rounds to the nearest pixel for non-negative
                // coordinates, so 10.6 becomes 11.
                initialTouchX = (int) (e.getX() + 0.5f);
                initialTouchY = (int) (e.getY() + 0.5f);
                return super.onInterceptTouchEvent(e);
            // A second finger takes over as the tracked pointer, and its position becomes the new
            // start point.
            case MotionEvent.ACTION_POINTER_DOWN:
                scrollPointerId = e.getPointerId(actionIndex);
                initialTouchX = (int) (e.getX(actionIndex) + 0.5f);
                initialTouchY = (int) (e.getY(actionIndex) + 0.5f);
                return super.onInterceptTouchEvent(e);
            case MotionEvent.ACTION_MOVE: {
                int index = e.findPointerIndex(scrollPointerId);
                // The tracked pointer is not in this event, so the move is not intercepted.
                if (index < 0) {
                    return false;
                }
                int x = (int) (e.getX(index) + 0.5f);
                int y = (int) (e.getY(index) + 0.5f);
                if (getScrollState() != SCROLL_STATE_DRAGGING && getLayoutManager() != null) {
                    int dx = x - initialTouchX;
                    int dy = y - initialTouchY;
                    boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
                    boolean canScrollVertically = getLayoutManager().canScrollVertically();
                    boolean startScroll = false;
                    // Example for a list that scrolls only horizontally, with slop 16: dx 20 and
                    // dy 30 pass the slop, but dx loses to dy, so startScroll stays false and the
                    // vertical drag is left to the parent. A list that scrolls both ways skips the
                    // axis comparison.
                    if (canScrollHorizontally && Math.abs(dx) > touchSlop && (canScrollVertically || Math.abs(dx) > Math.abs(dy))) {
                        startScroll = true;
                    }
                    if (canScrollVertically && Math.abs(dy) > touchSlop && (canScrollHorizontally || Math.abs(dy) > Math.abs(dx))) {
                        startScroll = true;
                    }
                    // A drag under the slop or along the wrong axis is never intercepted;
                    // otherwise RecyclerView still makes the final decision.
                    return startScroll && super.onInterceptTouchEvent(e);
                }
                // Once dragging has begun, RecyclerView's own handling continues the scroll.
                return super.onInterceptTouchEvent(e);
            }
            default:
                return super.onInterceptTouchEvent(e);
        }
    }
}
