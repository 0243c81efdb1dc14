/*
 * Drives a ViewPager banner that pages through items in a loop and moves forward on its own every
 * AUTO_SCROLL_INTERVAL milliseconds. With more than one item, getCount reports a hundred times the
 * real count so the pager can keep moving forward, and toRealPosition maps each pager position
 * back to an item index. The constructor installs a touch listener and posts the first
 * AutoScrollTask on the Handler; each run of the task advances one page and reposts itself, a
 * touch removes the pending task, and a release reposts it. Subclasses build and bind pages
 * through the four abstract methods, and detached views are reused from recycledViews.
 */
package com.welriza.app.activity.live.recommend;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Banner PagerAdapter，可以无限循环滚动
 */
public abstract class BannerPagerAdapter<T, VH extends BannerViewHolder> extends PagerAdapter {

    private static final int AUTO_SCROLL_INTERVAL = 4500;

    /**
     * Pool of detached page views: destroyItem adds to it and instantiateItem takes from its head,
     * so a reused view still carries its holder as its tag.
     */
    public ArrayList<View> recycledViews = new ArrayList<>();
    private ViewPager viewPager;
    private Handler handler = new Handler();
    private AutoScrollTask autoScrollTask;

    public BannerPagerAdapter(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Returning false leaves the event to the ViewPager, so swipes still work; scrolling
        // pauses while a finger is down or moving and restarts with the full delay on release or
        // cancel.
        this.viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    pauseAutoScroll(BannerPagerAdapter.this);
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    resumeAutoScroll(BannerPagerAdapter.this);
                }
                return false;
            }
        });
        autoScrollTask = new AutoScrollTask(this);
        startAutoScroll();
    }

    public static void pauseAutoScroll(BannerPagerAdapter adapter) {
        adapter.stopAutoScroll();
    }

    public static void resumeAutoScroll(BannerPagerAdapter adapter) {
        adapter.startAutoScroll();
    }

    public static void autoAdvance(BannerPagerAdapter adapter) {
        adapter.slideToNext();
    }

    /**
     * Moves to page 0 when on the last page, otherwise forward by one.
     */
    private void slideToNext() {
        if (viewPager != null) {
            int count = getCount();
            // The last index is getCount() - 1, e.g. 299 for three looping items; jumping to 0
            // restarts the cycle.
            if (viewPager.getCurrentItem() == count - 1) {
                viewPager.setCurrentItem(0);
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        }
    }

    private void startAutoScroll() {
        // Removing any pending task first keeps at most one task queued, so repeated starts never
        // stack up and speed up scrolling.
        stopAutoScroll();
        handler.postDelayed(autoScrollTask, AUTO_SCROLL_INTERVAL);
    }

    private void stopAutoScroll() {
        if (autoScrollTask != null) {
            handler.removeCallbacks(autoScrollTask);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, final Object object) {
        View view = (View) object;
        container.removeViewInLayout(view);
        // A view is accepted while the pool holds three or fewer, so the pool never exceeds four;
        // extra views are dropped.
        if (recycledViews.size() <= 3) {
            recycledViews.add(view);
        }
    }

    /**
     * Example: with three items, pager position 7 gives 7 % 3 = 1. Zero items returns 0 and so
     * avoids division by zero.
     */
    public int toRealPosition(int position) {
        if (getRealCount() == 0) {
            return 0;
        }
        return position % getRealCount();
    }

    @Override
    public int getCount() {
        // Looping gives realCount * 100 pages, e.g. 300 for 3 items; one or zero items are shown
        // without looping.
        return isLooping() ? getRealCount() * 50 * 2 : getRealCount();
    }

    public boolean isLooping() {
        return getRealCount() > 1 ? true : false;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = null;
        if (recycledViews.size() > 0) {
            itemView = recycledViews.remove(0);
        }

        VH holder = null;
        if (itemView == null) {
            holder = createViewHolder(container);
            itemView = holder.itemView;
            itemView.setTag(holder);
        } else {
            // The holder comes back from the tag set when the view was first created.
            holder = (VH) itemView.getTag();
        }

        container.addView(itemView);
        // Binding runs for every page, new or reused, so a recycled view shows the item for its
        // new position.
        bindViewHolder(holder, getItem(toRealPosition(position)));
        return itemView;
    }

    public abstract int getRealCount();

    public abstract VH createViewHolder(ViewGroup container);

    public abstract T getItem(int position);

    public abstract void bindViewHolder(VH holder, T item);

    public static class AutoScrollTask implements Runnable {

        /**
         * The weak reference lets the adapter be collected while this task waits in the Handler
         * queue; once it is cleared, run does nothing and the repost cycle ends.
         */
        private WeakReference<BannerPagerAdapter> adapterRef;

        public AutoScrollTask(BannerPagerAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void run() {
            BannerPagerAdapter adapter = adapterRef.get();
            if (adapter != null) {
                // Advance first, then repost after the full interval, which keeps scrolling going
                // until a touch or collection stops it.
                autoAdvance(adapter);
                resumeAutoScroll(adapter);
            }
        }
    }

}
