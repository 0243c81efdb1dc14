/*
 * Builds a paged gift picker inside a given root layout and tracks which gift the user selects.
 * setGifts stores the list, works out how many pages of four it needs and calls setupPages.
 * setupPages builds a grid RecyclerView with its own LiveGiftAdapter for each slice of the list,
 * places the pages in a ViewPager with a dot indicator, and clears any previous selection. A click
 * records the gift and the page that holds it, so the mark on another page can be cleared and at
 * most one gift stays marked across pages. showTipDialog separately opens a dialog whose close and
 * confirm buttons both dismiss it.
 */
package com.welriza.app.activity.live.live_play;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.adapter.LiveGiftAdapter;
import com.welriza.app.bean.live.Gift;
import com.welriza.app.util.DensityUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

public class LiveGiftDialog {

    /**
     * Gifts per page and also the grid's column count, so each page is a single row of four.
     */
    private static final int PAGE_SIZE = 4;
    private int pageCount = 0;
    private Context context;
    private RelativeLayout rootLayout;
    private List<Gift> gifts = new ArrayList<>();
    private List<LiveGiftAdapter> adapters = new ArrayList<>();
    private Gift selectedGift;
    /**
     * Holds the page index, not the item index, of the current selection; -1 means nothing is
     * selected.
     */
    public int selectedPosition = -1;
    /**
     * Reset to "1" whenever a gift is picked.
     */
    public TextView countView;
    private String deviceType;

    public LiveGiftDialog(Context context, RelativeLayout rootLayout, TextView countV, String deviceType) {
        this.context = context;
        this.rootLayout = rootLayout;
        this.countView = countV;
        this.deviceType = deviceType;
    }

    /**
     * Expects rootLayout to contain the viewpager and magic_indicator ids. Each call discards the
     * previous adapters and the previous selection and rebuilds every page.
     */
    private void setupPages() {
        ViewPager viewPager = (ViewPager) rootLayout.findViewById(R.id.viewpager);
        List<View> pages = new ArrayList<>();
        this.adapters.clear();
        this.selectedPosition = -1;
        this.selectedGift = null;
        for (int i = 0; i < this.pageCount; i++) {
            // Inflated with no parent because the pager adapter adds the view to the container
            // itself.
            RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.layout_live_play_gift, null);
            if ("pad".equals(deviceType)) {
                recyclerView.setBackgroundColor(context.getResources().getColor(R.color.colorBlack));
            }
            final LiveGiftAdapter adapter = new LiveGiftAdapter(deviceType);
            adapters.add(adapter);
            // Captured per iteration so each listener knows which page its adapter belongs to.
            final int page = i;
            adapter.setListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Only a non-null gift updates the count, the item mark and the stored page
                    // index.
                    selectedGift = adapter.getGift(position);
                    if (selectedGift != null) {
                        countView.setText("1");
                        adapter.setSelectedPosition(position);
                        // Example: with a gift selected on page 0, a click on page 2 clears page
                        // 0's mark and stores 2. A click on the same page only moves that
                        // adapter's own mark.
                        if (selectedPosition > -1 && selectedPosition != page) {
                            adapters.get(selectedPosition).setSelectedPosition(-1);
                        }
                        selectedPosition = page;
                    }
                }
            });
            recyclerView.setLayoutManager(new GridLayoutManager(context, PAGE_SIZE));
            recyclerView.setAdapter(adapter);
            // Page i covers indices 4i up to min(4i+4, size) - 1. With 10 gifts, page 2 gets
            // indices 8 and 9; with an empty list, the single page gets an empty slice.
            adapter.setGifts(gifts.subList(i * PAGE_SIZE, Math.min((i + 1) * PAGE_SIZE, gifts.size())));
            pages.add(recyclerView);
        }
        PagerAdapter pagerAdapter = new PagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        MagicIndicator magicIndicator = (MagicIndicator) rootLayout.findViewById(R.id.magic_indicator);
        CircleNavigator circleNavigator = new CircleNavigator(context);
        // One dot per page.
        circleNavigator.setCircleCount(pages.size());
        if ("pad".equals(deviceType)) {
            circleNavigator.setCircleColor(context.getResources().getColor(R.color.colorWhite));
        } else {
            circleNavigator.setCircleColor(context.getResources().getColor(R.color.themeColor));
        }
        magicIndicator.setNavigator(circleNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    public Gift getSelectedGift() {
        return selectedGift;
    }

    /**
     * Serves prebuilt page views instead of creating them on demand. Each view is its own key, so
     * isViewFromObject compares identity and a removed page can be added again later.
     */
    public class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private List<View> pages;

        public PagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            System.out.println("destroyItem");
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return this.pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View childView = pages.get(position);
            container.addView(childView);
            return childView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Takes a raw list that must hold Gift objects and must be non-null, because its size is read.
     * Each call rebuilds the pages and clears the selection that getSelectedGift returns.
     */
    public void setGifts(List gifts) {
        this.gifts = gifts;
        // Rounded up: 10 gifts give 3 pages, 8 give 2, and 0 give one empty page.
        this.pageCount = Math.max(1, (gifts.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        setupPages();
    }

    public void showTipDialog() {
        // Inflated without a parent; the dialog hosts the view as its custom content.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_proton_buzu_tip, null);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        // 设置圆角
        float cornerRadius1 = DensityUtil.dp2px(5.0f);
        float cornerRadius2 = DensityUtil.dp2px(5.0f);
        float cornerRadius3 = 0f;
        float cornerRadius4 = 0f;
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the top corners are rounded by 5dp.
        drawable.setCornerRadii(new float[]{cornerRadius1, cornerRadius2, cornerRadius1, cornerRadius2,
                cornerRadius3, cornerRadius4, cornerRadius3, cornerRadius4});
        view.setBackground(drawable);
        // The second argument keeps the custom view from being wrapped in a scroll view.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(view, false).show();
        View closeView = view.findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Dismisses first, then reports the click to the analytics helper; the confirm
                // button below does the same.
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

}
