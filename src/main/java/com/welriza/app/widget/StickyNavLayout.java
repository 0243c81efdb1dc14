/*
 * Lays out a top view, a sticky view and a bottom view vertically and scrolls the whole layout, so
 * the top view slides away first and the sticky view then stays at the top edge above the bottom
 * view. As a nested-scrolling parent it takes drag distance and flings from a scrolling
 * descendant. It keeps taking them until the top is hidden, or, when dragging down, until the
 * descendant is back at its own top. All movement goes through scrollTo, which clamps scrollY to
 * 0..scrollRange, and flings run on the OverScroller that computeScroll advances. The three
 * children are found by id after inflation and must be present before measuring.
 */
package com.welriza.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.ViewCompat;

import com.welriza.app.R;

public class StickyNavLayout extends LinearLayout implements NestedScrollingParent {
    private static final String TAG = "StickyNavLayout";

    private View        topView;         // 可滚动的高度
    private View        stickyView;      // 滑动到顶端之吸附的View
    private View        bottomView;      // 滚动中的View

    /**
     * Largest scrollY, equal to the top view's measured height once onSizeChanged has run; until
     * then it is 0 and scrollTo pins the layout at 0.
     */
    private int         scrollRange;

    private OverScroller scroller;
    private VelocityTracker velocityTracker;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    private float lastTouchY;
    private int touchSlop;
    private boolean isDragging;

    private void initVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * Starts a vertical fling from the current scrollY, bounded to 0..scrollRange; a positive
     * velocity raises scrollY and hides more of the top. invalidate() leads to computeScroll on
     * the next frame.
     */
    public void flingScroll(int velocityY) {
        scroller.fling(0,
                getScrollY(), // start
                0, velocityY, // velocities
                0, 0, // x
                0,
                scrollRange); // y
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the fling is running, moves to its current y and invalidates again so the next
        // frame continues it; stops once computeScrollOffset reports the fling has finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps the target, e.g. with scrollRange 300 a request for 450 becomes 300 and -20
        // becomes 0. scrollBy also ends here, so nested scrolls and flings cannot move past the
        // range.
        if (y < 0) {
            y = 0;
        }
        if (y > scrollRange) {
            y = scrollRange;
        }

        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }

    }

    // NestedScrollingParent
    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        Log.e(TAG, "onStartNestedScroll");
        // Accepts every nested scroll from any descendant, on any axis.
        return true;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        Log.e(TAG, "onNestedScrollAccepted");
    }

    @Override
    public void onStopNestedScroll(View child) {
        Log.e(TAG, "onStopNestedScroll");
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed) {
        Log.e(TAG, "onNestedScroll");
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        //dy<0:向下滑动
        //dy>0:向上滑动
        Log.e(TAG, "onNestedPreScroll");
        // Dragging up (dy > 0) hides the top while it is still partly visible. Dragging down (dy <
        // 0) shows it again only once the target cannot scroll further up, so the list returns to
        // its start before the header comes back.
        boolean hideTop = dy > 0 && getScrollY() < scrollRange;
        boolean showTop = dy < 0 && getScrollY() >= 0 && !ViewCompat.canScrollVertically(target, -1);
        if (hideTop || showTop) {
            scrollBy(0, dy);
            // Marking dy as consumed stops the target from also scrolling by it in this step.
            consumed[1] = dy;
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        Log.e(TAG, "onNestedFling");
        return false;

    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        Log.e(TAG, "onNestedPreFling");
        // Once the top is fully hidden the target flings by itself; otherwise the layout flings,
        // and returning true keeps the target from flinging too.
        if (getScrollY() >= scrollRange) {
            return false;
        }
        flingScroll((int) velocityY);
        return true;
    }

    @Override
    public int getNestedScrollAxes() {
        Log.e(TAG, "getNestedScrollAxes");
        return 0;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        topView = findViewById(R.id.id_stickynavlayout_topview);
        stickyView = findViewById(R.id.id_stickynavlayout_stickyview);
        bottomView = findViewById(R.id.id_stickynavlayout_bottomview);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-measures the child at index 0 with no height limit so it takes its full content
        // height, which later becomes scrollRange.
        getChildAt(0).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)); //不限制topView的高度
        // Sizes the bottom view to the layout height minus the sticky view, e.g. 1000 - 100 = 900,
        // so with the top hidden the sticky and bottom views exactly fill the layout; the next
        // line reads the bottom view's measurement from the super pass above.
        bottomView.getLayoutParams().height = getMeasuredHeight() - stickyView.getMeasuredHeight(); //bottomView高度
        // Makes the layout taller than its parent by the top view's height, e.g. 300 + 100 + 900 =
        // 1300 in a 1000 high parent, leaving exactly scrollRange to scroll.
        setMeasuredDimension(getMeasuredWidth(), topView.getMeasuredHeight() + stickyView.getMeasuredHeight() + bottomView.getMeasuredHeight());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Read after measuring, so it matches the height the top view was given without a limit in
        // onMeasure.
        scrollRange = topView.getMeasuredHeight();
    }

}
