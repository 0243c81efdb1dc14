/*
 * A ViewPager animates page changes with a decelerating scroller of adjustable duration, and its
 * touch paging can be switched off. initScroller uses reflection to swap ViewPager's private
 * mScroller field for a DecelerateScroller. That scroller ignores the duration ViewPager asks for
 * and uses scrollDuration, 500 ms by default.
 */
package com.welriza.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ZhixinViewPager extends ViewPager {

    private boolean noScroll;  // 禁用滑动, 默认启用 scroll.

    private int scrollDuration = 500;

    public ZhixinViewPager(Context context) {
        super(context);
        initScroller();
    }

    public ZhixinViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    private void initScroller() {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            DecelerateScroller scroller = new DecelerateScroller(getContext());
            mScroller.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Not intercepting leaves touches to the child pages, and onTouchEvent returning true
        // consumes any event that reaches the pager, so no swipe turns a page.
        if (noScroll) return false;

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (noScroll) return true;

        return super.onTouchEvent(ev);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public void setScrollDuration(int duration) {
        scrollDuration = duration;
        initScroller();
    }

    public static int getScrollDuration(ZhixinViewPager viewPager) {
        return viewPager.scrollDuration;
    }

    public class DecelerateScroller extends Scroller {
        public DecelerateScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, ZhixinViewPager.getScrollDuration(ZhixinViewPager.this));
        }
    }

}
