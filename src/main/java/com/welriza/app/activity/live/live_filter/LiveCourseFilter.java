/*
 * Builds and drives a right-side filter drawer for the live-course screen. On construction it
 * fetches a label tree, turns it into FilterGroup lists per course type, and shows each list on
 * its own pager page under a tab indicator. Checking items fires the adapter listener, which marks
 * the filter dirty and recomputes the reset and confirm button states from the current page's
 * selections. Confirm joins the selected label ids into a comma-separated keyword, pushes it to
 * the matching LiveClassTab pages of the owning fragment (others get an empty keyword), reloads
 * them, switches the fragment to the matching page and logs an analytics event. The fragment is
 * held weakly, but loadLabels and initPager dereference it directly, so the filter must be built
 * while the fragment is alive.
 */
package com.welriza.app.activity.live.live_filter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.live.LiveClassTab;
import com.welriza.app.activity.live.LiveTab;
import com.welriza.app.activity.live.TabLiveFragment;
import com.welriza.app.activity.live.live_filter.LiveFilterAdapter.FilterGroup;
import com.welriza.app.activity.live.live_filter.LiveFilterAdapter.FilterItem;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.class_label.LiveClassLabelResponse;
import com.welriza.app.bean.class_label.LiveLabel;
import com.welriza.app.bean.class_label.LiveLabelGroup;
import com.welriza.app.bean.class_label.LiveLabelSubGroup;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.util.ThemeUtil;
import com.welriza.app.widget.ZXIndicatorTitleView;
import com.welriza.app.widget.ZhixinViewPager;
import com.welriza.app.widget.button.StateButton;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import api.LiveClassApi;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Live course filter drawer for the live tab.
 *
 * Manages the filter drawer layout with up to 3 tabs (系统课/专题课/讲座),
 * fetches label data from the API on creation, and
 * triggers re-loading of the matching LiveClassTab scroll pages.
 */
public class LiveCourseFilter {
    /**
     * These titles are also matched against module names from the label API in loadLabels and
     * against LiveClassTab.getSubject() on confirm. Lecture pages are matched by "免费课" instead of
     * this title.
     */
    private static final String TAB_SYSTEM_CLASS = "系统课";
    private static final String TAB_SPECIAL_CLASS = "专题课";
    private static final String TAB_LIVE_LECTURE = "讲座";

    /** The 3 filter tab pages */
    private List<FilterPageHolder> pageHolders = new ArrayList<>();

    /**
     * Weak so the filter does not keep the fragment alive; each use calls get() again.
     */
    private WeakReference<TabLiveFragment> fragmentRef;
    private DrawerLayout drawerLayout;
    /**
     * While false, the drawer is locked closed at setup and again after every close, so it opens
     * only through openFilter.
     */
    private boolean drawerLockable = false;
    /**
     * Array order fixes the page index of each title. When lectureOnly is set, the constructor
     * replaces it with a one-element array.
     */
    private String[] tabTitles = new String[]{TAB_SYSTEM_CLASS, TAB_SPECIAL_CLASS, TAB_LIVE_LECTURE};
    private boolean lectureOnly = true;

    private ZhixinViewPager viewPager;
    private StateButton resetButton;
    private StateButton confirmButton;

    private MagicIndicator magicIndicator;

    /**
     * Stays null until labels load successfully; openFilter returns early while it is null.
     */
    private FilterPagerAdapter pagerAdapter;
    private int brandColor;
    private int defaultTextColor;

    /** Filter items selected flag — true if user toggled any checkbox */
    private boolean dirty = false;

    /**
     * Each list holds both the groups shown on a page and their selection flags. updateButtons and
     * confirm replace the field with the page adapter's current groups.
     */
    public List<FilterGroup> selectedSystemItems = new ArrayList<>();
    public List<FilterGroup> selectedSpecialItems = new ArrayList<>();
    public List<FilterGroup> selectedLectureItems = new ArrayList<>();

    // drawer state
    private boolean drawerOpened;
    /**
     * Holds the last DrawerLayout STATE_* value, read by the touch listener.
     */
    private int drawerState;

    /**
     * setupDrawer runs first, then views are bound. loadLabels runs last because its success
     * callback calls initPager, which needs viewPager, magicIndicator and the final tabTitles.
     */
    public LiveCourseFilter(TabLiveFragment fragment, View view, final DrawerLayout drawerLayout, boolean lectureOnly) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.drawerLayout = drawerLayout;
        this.lectureOnly = lectureOnly;
        setupDrawer();
        viewPager = view.findViewById(R.id.viewpager);
        viewPager.setNoScroll(true);
        viewPager.setScrollDuration(100);
        // With at most three pages, a limit of 3 keeps every page instantiated once created.
        viewPager.setOffscreenPageLimit(3);
        magicIndicator = view.findViewById(R.id.magic_indicator);
        resetButton = view.findViewById(R.id.btn_reset);
        // Both buttons start disabled. updateButtons enables them only after a checkbox change has
        // set dirty.
        resetButton.setEnabled(false);
        confirmButton = view.findViewById(R.id.btn_confirm);
        confirmButton.setEnabled(false);
        resetButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

        // brandColor later colours the tab indicator line.
        brandColor = ThemeUtil.getThemeColor(view.getContext(), R.attr.brandColorGreen, R.color.brandColorGreen);
        defaultTextColor = ThemeUtil.getThemeColor(view.getContext(), R.attr.textColorThird, R.color.textColorThird);

        // Runs after setupDrawer, but the close listener calls getTabCount() at close time, so it
        // sees the replaced array.
        if (lectureOnly) {
            tabTitles = new String[]{TAB_LIVE_LECTURE};
        }

        loadLabels();
    }

    /** Returns number of filter tabs */
    public int getTabCount() {
        return tabTitles.length;
    }

    /** Open the filter drawer, selecting the appropriate tab based on current page */
    public void openFilter() {
        // The target filter tab is derived from the fragment's page index minus one. For example,
        // fragment page 2 gives case 1, which opens filter tab 1.
        int i = 0;
        if (pagerAdapter == null) {
            return;
        }

        // Falls back to the first filter tab when the fragment or its pager is gone, or the page
        // index is not 1 to 3 (page 0 is 推荐, which has no filter tab).
        if (fragmentRef.get() == null || fragmentRef.get().viewPager == null) {
            i = 0;
        } else {
            // Page 3 maps to tab 2. In lecture-only mode there is a single tab, and ViewPager
            // clamps a larger index to the last page.
            switch (fragmentRef.get().viewPager.getCurrentItem() - 1) {
                case 0:
                    i = 0;
                    break;
                case 1:
                    i = 1;
                    break;
                case 2:
                    i = 2;
                    break;
                default:
                    i = 0;
            }
        }
        viewPager.setCurrentItem(i, false);
        // getItemPosition returns POSITION_NONE, so this recreates every page and rebinds it to
        // the current selection lists.
        pagerAdapter.notifyDataSetChanged();

        // 0 is LOCK_MODE_UNLOCKED, which lets the user drag the open drawer. The close listener
        // locks it again.
        drawerLayout.setDrawerLockMode(0);
        drawerLayout.openDrawer(Gravity.END);
    }

    /**
     * Returns "" past the end, so title comparisons in resetPageItems and updateButtons match
     * nothing for that index.
     */
    private String getTabTitle(int i) {
        if (i < tabTitles.length) {
            return tabTitles[i];
        }
        return "";
    }

    /** Fetch label tree from API and build 3 filter tab groups */
    private void loadLabels() {
        // The request is bound to the fragment's lifecycle and uses the app's shared scheduler
        // transformer. Built groups are appended to the existing lists, which are not cleared
        // first.
        ApiClient.getApiRetrofit().create(LiveClassApi.class)
                .getLiveLabels().compose(fragmentRef.get().bindToLifecycle()).compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<LiveClassLabelResponse>(fragmentRef.get().getContext()) {
                    @Override
                    public void onNext(LiveClassLabelResponse response) {
                        super.onNext(response);
                        // Only code 1 builds groups. On any other code initPager is never called,
                        // so pagerAdapter stays null and openFilter does nothing.
                        if (response.getCode() == 1) {
                            List<LiveLabelGroup> liveLableGroups = response.getLiveLabel();
                            for (LiveLabelGroup labelGroup : liveLableGroups) {
                                for (LiveLabelSubGroup subGroup : labelGroup.getChildren()) {
                                    // Every sub-group gets a fresh FilterGroup, but it is only
                                    // added to a list when the parent module name matches one of
                                    // the three cases below.
                                    FilterGroup filterGroup = new FilterGroup();
                                    List<FilterItem> items = new ArrayList<>();
                                    if (TAB_SYSTEM_CLASS.equals(labelGroup.getModule_name())) {
                                        // The "知识点" sub-group gets no group of its own. Instead,
                                        // each system-class item carries its getKnowledge_labels()
                                        // entries as children.
                                        if (!("知识点").equals(subGroup.getModule_name())) {
                                            for (LiveLabel label : subGroup.getChildren()) {
                                                FilterItem item = new FilterItem();
                                                item.label = label.getLabel_name();
                                                // Label ids become strings through concatenation;
                                                // these strings are what getIdsString joins into the
                                                // keyword.
                                                item.value = label.getLabel_id() + "";
                                                List<FilterItem> childs = new ArrayList<>();
                                                for (LiveLabel label2 : label.getKnowledge_labels()) {
                                                    FilterItem child = new FilterItem();
                                                    child.label = label2.getLabel_name();
                                                    child.value = label2.getLabel_id() + "";
                                                    childs.add(child);
                                                }
                                                item.children = childs;
                                                items.add(item);
                                            }
                                            filterGroup.title = subGroup.getModule_name();
                                            filterGroup.items = items;
                                            selectedSystemItems.add(filterGroup);
                                        }
                                    }
                                    if (TAB_SPECIAL_CLASS.equals(labelGroup.getModule_name())) {
                                        for (LiveLabel label : subGroup.getChildren()) {
                                            FilterItem item = new FilterItem();
                                            item.label = label.getLabel_name();
                                            item.value = label.getLabel_id() + "";
                                            items.add(item);
                                        }
                                        filterGroup.title = subGroup.getModule_name();
                                        filterGroup.items = items;
                                        selectedSpecialItems.add(filterGroup);
                                    }
                                    // For lectures, only the "讲座内容" sub-group of the "免费课" module
                                    // is used, and only when it has children.
                                    if ("免费课".equals(labelGroup.getModule_name()) && "讲座内容".equals(subGroup.getModule_name())
                                            && subGroup.getChildren().size() > 0) {
                                        for (LiveLabel label : subGroup.getChildren()) {
                                            FilterItem item = new FilterItem();
                                            item.label = label.getLabel_name();
                                            item.value = label.getLabel_id() + "";
                                            items.add(item);
                                        }
                                        filterGroup.title = subGroup.getModule_name();
                                        filterGroup.items = items;
                                        selectedLectureItems.add(filterGroup);
                                    }
                                }
                            }

                            // Rebuilds the lecture list as [status group, first matched lecture
                            // sub-group]. For example, two matched sub-groups end up as [课程状态,
                            // first], and the second is dropped.
                            FilterGroup lectureStatusFilterGroup = new FilterGroup();
                            FilterGroup lectureFilterGroup = new FilterGroup();
                            if (selectedLectureItems.size() > 0) {
                                lectureFilterGroup = selectedLectureItems.get(0);
                                selectedLectureItems.clear();
                            }
                            List<FilterItem> lectureStatusItems = new ArrayList<>();
                            String[] lectureStatus = {"未开始讲座", "往期讲座"};
                            for (int i = 0; i < lectureStatus.length; i++) {
                                FilterItem lectureStatusItem = new FilterItem();
                                lectureStatusItem.label = lectureStatus[i];
                                // This gives "10001" and "10002". They sit in the same id list as
                                // real label ids when selected.
                                lectureStatusItem.value = "1000" + (i + 1);
                                lectureStatusItems.add(lectureStatusItem);
                            }
                            lectureStatusFilterGroup.title = "课程状态";
                            lectureStatusFilterGroup.items = lectureStatusItems;
                            selectedLectureItems.add(lectureStatusFilterGroup);
                            // Adds the lecture sub-group only when its items were set, which is
                            // true for one taken from the list above.
                            if (lectureFilterGroup.items != null) {
                                selectedLectureItems.add(lectureFilterGroup);
                            }
                            // The pager is built only here, after a successful response.
                            initPager();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }
                });
    }

    private void initPager() {
        // Three holders are always built. getCount exposes only as many pages as there are titles.
        pageHolders.add(new FilterPageHolder(fragmentRef.get().getContext()));
        pageHolders.add(new FilterPageHolder(fragmentRef.get().getContext()));
        pageHolders.add(new FilterPageHolder(fragmentRef.get().getContext()));

        pagerAdapter = new FilterPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Switching pages recomputes the buttons for the newly shown page.
        viewPager.addOnPageChangeListener(pageChangeListener);
        CommonNavigator commonNavigator = new CommonNavigator(fragmentRef.get().getContext());
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Indicator line is 16dp wide and 2dp high, with 2dp rounded corners in
                // brandColor.
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(2);
                linePagerIndicator.setRoundRadius(DensityUtil.dp2px(2.0f));
                linePagerIndicator.setYOffset(UIUtil.dip2px(context, 0.0d));
                linePagerIndicator.setColors(brandColor);
                linePagerIndicator.setLineHeight(UIUtil.dip2px(context, 2.0d));
                linePagerIndicator.setLineWidth(DensityUtil.dp2px(16.0f));
                return linePagerIndicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int i) {
                ZXIndicatorTitleView indicatorTitleView = new ZXIndicatorTitleView(context);
                indicatorTitleView.setText(tabTitles[i]);
                indicatorTitleView.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // Tapping a title moves the filter pager to that page, then records the
                        // click for analytics.
                        viewPager.setCurrentItem(i);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                return indicatorTitleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Keeps the indicator's selected title and line in step with the pager's scroll.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /** Register gesture listeners on the drawer layout */
    private void setupDrawer() {
        // 1 is LOCK_MODE_LOCKED_CLOSED, which stops users swiping the drawer open.
        if (!drawerLockable) {
            drawerLayout.setDrawerLockMode(1);
        }
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            public void onDrawerSlide(View view, float f) {
            }

            @SensorsDataInstrumented
            public void onDrawerClosed(View view) {
                // With several tabs the drawer is first unlocked. When drawerLockable is false it
                // is then locked closed again, so the last call decides the mode.
                drawerOpened = false;
                if (getTabCount() > 1) {
                    drawerLayout.setDrawerLockMode(0);
                }
                if (!drawerLockable) {
                    drawerLayout.setDrawerLockMode(1);
                }
                SensorsDataAutoTrackHelper.trackDrawerClosed(view);
            }

            @SensorsDataInstrumented
            public void onDrawerOpened(View view) {
                drawerOpened = true;
                SensorsDataAutoTrackHelper.trackDrawerOpened(view);
            }

            public void onDrawerStateChanged(int i) {
                // Stored so a tap is only treated as "close" once the drawer is settled, not
                // mid-drag.
                drawerState = i;
            }
        });
        drawerLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A finished tap on the layout while the drawer rests open closes it. Returning
                // false lets the touch reach other views.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && drawerOpened && drawerState == DrawerLayout.STATE_IDLE) {
                    drawerLayout.closeDrawers();
                }
                return false;
            }
        });
    }

    /** Clears the selected flag of every item in the given groups */
    private void resetItemChecks(List<FilterGroup> groups) {
        // A null list is tolerated here because resetPageItems passes null when the page title
        // matches none of the three.
        if (groups != null) {
            for (FilterGroup filter : groups) {
                if (filter.items != null) {
                    for (FilterItem item : filter.items) {
                        item.selected = false;
                    }
                }
            }
        }
    }

    /**
     * Reset clears every check on the page and hands the same list back to the page adapter. It
     * then recomputes the buttons. Since dirty stays true and no ids remain, reset becomes
     * disabled and confirm stays enabled.
     */
    private void resetPageItems(int i) {
        List<FilterGroup> groups = null;
        if (TAB_SYSTEM_CLASS.equals(getTabTitle(i))) {
            groups = selectedSystemItems;
        } else if (TAB_SPECIAL_CLASS.equals(getTabTitle(i))) {
            groups = selectedSpecialItems;
        } else if (TAB_LIVE_LECTURE.equals(getTabTitle(i))) {
            groups = selectedLectureItems;
        }
        resetItemChecks(groups);
        // The adapter receives the same list object, so its rows redraw with cleared flags.
        pageHolders.get(i).adapter.setGroups(groups);
        updateButtons(i);
    }

    /**
     * Update button states based on whether a filter item was toggled
     * in the given page.
     */
    private void updateButtons(int i) {
        // Copies the adapter's groups back into the field first, so confirm and instantiateItem
        // later see the same selections. With dirty false, confirm is disabled and reset is left
        // as it was. With dirty true and nothing selected, only confirm is enabled. With ids such
        // as "12,34", both are enabled.
        String selectedLabelIds = "";
        if (TAB_SYSTEM_CLASS.equals(getTabTitle(i))) {
            selectedSystemItems = pageHolders.get(i).adapter.getGroups();
            selectedLabelIds = new SelectedLabels(selectedSystemItems).getIdsString();
        } else if (TAB_SPECIAL_CLASS.equals(getTabTitle(i))) {
            selectedSpecialItems = pageHolders.get(i).adapter.getGroups();
            selectedLabelIds = new SelectedLabels(selectedSpecialItems).getIdsString();
        } else if (TAB_LIVE_LECTURE.equals(getTabTitle(i))) {
            selectedLectureItems = pageHolders.get(i).adapter.getGroups();
            selectedLabelIds = new SelectedLabels(selectedLectureItems).getIdsString();
        }

        if (!dirty) {
            confirmButton.setEnabled(false);
        } else if (TextUtils.isEmpty(selectedLabelIds)) {
            resetButton.setEnabled(false);
            confirmButton.setEnabled(true);
        } else {
            resetButton.setEnabled(true);
            confirmButton.setEnabled(true);
        }
    }

    /**
     * Any checkbox change sets dirty. Nothing in this class sets it back to false.
     */
    private LiveFilterAdapter.FilterListener filterChangeListener = new LiveFilterAdapter.FilterListener() {
        @Override
        public void onFilterChanged() {
            dirty = true;
            updateButtons(viewPager.getCurrentItem());
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrollStateChanged(int i) {
        }

        public void onPageScrolled(int i, float f, int i2) {
        }

        // Button states follow whichever filter page is now shown, using that page's selections.
        public void onPageSelected(int i) {
            updateButtons(i);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        public void onClick(View view) {
            int id = view.getId();
            // Confirm applies only the current filter page's selections; the other types are
            // cleared below.
            if (id == R.id.btn_confirm) {
                String module_name;
                int position = viewPager.getCurrentItem();
                List<FilterGroup> selectedItems = new ArrayList<>();
                SelectedLabels selectedLabels;
                // Guards against a pager index past the title array. The drawer still closes when
                // the guard fails.
                if (position < tabTitles.length) {
                    module_name = tabTitles[position];
                    if (TAB_SYSTEM_CLASS.equals(module_name)) {
                        selectedSystemItems = pageHolders.get(position).adapter.getGroups();
                        selectedLabels = new SelectedLabels(selectedSystemItems);
                        String selectedLabelIdsString = selectedLabels.getIdsString();
                        // Every LiveClassTab whose subject matches the confirmed type gets the id
                        // string, for example "12,34". All others get "", and every one of them
                        // reloads, so only one course type keeps a filter.
                        for (LiveTab scrollPage : fragmentRef.get().channelPages) {
                            if (scrollPage instanceof LiveClassTab) {
                                LiveClassTab liveTab = (LiveClassTab) scrollPage;
                                if (liveTab != null) {
                                    liveTab.setSearchKeyword(TAB_SYSTEM_CLASS.equals(liveTab.getSubject()) ?
                                            selectedLabelIdsString : "");
                                    liveTab.reload();
                                }
                            }
                        }
                        // Fragment pages 1, 2 and 3 hold system, special and lecture courses,
                        // mirroring the mapping in openFilter.
                        fragmentRef.get().viewPager.setCurrentItem(1);
                        // Clears checks of the other types, whose pages were just given an empty
                        // keyword, so the drawer does not show stale selections.
                        resetItemChecks(selectedSpecialItems);
                        resetItemChecks(selectedLectureItems);

                        // 神策埋点
                        HashMap<String,Object> params = new HashMap<>();
                        params.put("学科",SubjectManager.getCurrentSubject().getName());
                        params.put("标签分类",selectedLabels.getLabelCategories());
                        params.put("标签名称",selectedLabels.getLabelNames());
                        params.put("课程类型","系统课");
                        SensorsTracker.INSTANCE.trackEventWithProps(App.getInstance(), "直播课_课程筛选_点击", params);
                    } else if (TAB_SPECIAL_CLASS.equals(module_name)) {
                        selectedSpecialItems = pageHolders.get(position).adapter.getGroups();
                        selectedLabels = new SelectedLabels(selectedSpecialItems);
                        String selectedLabelIdsString = selectedLabels.getIdsString();
                        for (LiveTab scrollPage : fragmentRef.get().channelPages) {
                            if (scrollPage instanceof LiveClassTab) {
                                LiveClassTab liveTab = (LiveClassTab) scrollPage;
                                if (liveTab != null) {
                                    liveTab.setSearchKeyword(TAB_SPECIAL_CLASS.equals(liveTab.getSubject()) ?
                                            selectedLabelIdsString : "");
                                    liveTab.reload();
                                }
                            }
                        }
                        // Shows the special-class page after its list was reloaded.
                        fragmentRef.get().viewPager.setCurrentItem(2);
                        resetItemChecks(selectedSystemItems);
                        resetItemChecks(selectedLectureItems);

                        // 神策埋点
                        HashMap<String,Object> params = new HashMap<>();
                        params.put("学科",SubjectManager.getCurrentSubject().getName());
                        params.put("标签分类",selectedLabels.getLabelCategories());
                        params.put("标签名称",selectedLabels.getLabelNames());
                        params.put("课程类型","专题课");
                        SensorsTracker.INSTANCE.trackEventWithProps(App.getInstance(), "直播课_课程筛选_点击", params);
                    } else if (TAB_LIVE_LECTURE.equals(module_name)) {
                        selectedLectureItems = pageHolders.get(position).adapter.getGroups();
                        selectedLabels = new SelectedLabels(selectedLectureItems);
                        String selectedLabelIdsString = selectedLabels.getIdsString();
                        for (LiveTab scrollPage : fragmentRef.get().channelPages) {
                            if (scrollPage instanceof LiveClassTab) {
                                LiveClassTab liveTab = (LiveClassTab) scrollPage;
                                if (liveTab != null) {
                                    // Lecture pages are matched by the "免费课" subject rather than
                                    // by the tab title.
                                    liveTab.setSearchKeyword("免费课".equals(liveTab.getSubject()) ? selectedLabelIdsString : "");
                                    liveTab.reload();
                                }
                            }
                        }
                        // Shows the lecture page after its list was reloaded.
                        fragmentRef.get().viewPager.setCurrentItem(3);
                        resetItemChecks(selectedSystemItems);
                        resetItemChecks(selectedSpecialItems);

                        // 神策埋点
                        HashMap<String,Object> params = new HashMap<>();
                        params.put("学科",SubjectManager.getCurrentSubject().getName());
                        params.put("标签分类",selectedLabels.getLabelCategories());
                        params.put("标签名称",selectedLabels.getLabelNames());
                        params.put("课程类型","免费课");
                        SensorsTracker.INSTANCE.trackEventWithProps(App.getInstance(), "直播课_课程筛选_点击", params);
                    }
                }
                // The drawer closes after confirm whichever branch ran; the close listener then
                // relocks it.
                drawerLayout.closeDrawers();
            } else if (id == R.id.btn_reset) {
                // Reset affects only the current filter page and applies nothing to the course
                // lists until confirm.
                resetPageItems(viewPager.getCurrentItem());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * Takes a snapshot of the selected items when constructed; later checkbox changes are not
     * reflected. For example, group "A" with selected items x (value "12") and y (value "34")
     * gives ids "12,34", categories "A,A" and names "x,y".
     */
    public static class SelectedLabels {
        private List<FilterItem> selectedItems = new ArrayList<>();
        private String labelCategories = "";
        private String labelNames = "";

        public SelectedLabels(List<FilterGroup> labelGroups) {
            for (FilterGroup labelGroup : labelGroups) {
                if (labelGroup.items != null) {
                    for (FilterItem item : labelGroup.items) {
                        if (item.selected) {
                            selectedItems.add(item);
                            // The category is appended once per selected item, so a group title
                            // repeats for each of its selected items.
                            labelCategories += labelGroup.title + ",";
                            labelNames += item.label + ",";
                        }
                    }
                }
            }
        }

        /**
         * Joins values with commas and drops the trailing one. With no selection it returns "",
         * which updateButtons treats as "nothing selected".
         */
        public String getIdsString() {
            StringBuilder idsBuilder = new StringBuilder();
            for (FilterItem item : selectedItems) {
                String value = item.value;
                idsBuilder.append(value + ",");
            }
            String idsString = idsBuilder.toString();
            if (!TextUtils.isEmpty(idsString)) {
                idsString = idsString.substring(0, idsString.length() - 1);
            }
            LogUtil.debug("SelectedData", "getIdsString --> " + idsString);
            return idsString;
        }

        /**
         * Trims the trailing comma in place, so repeated calls return the same string.
         */
        public String getLabelCategories() {
            if (labelCategories.endsWith(",")) {
                labelCategories = labelCategories.substring(0, labelCategories.length() - 1);
            }
            LogUtil.debug("SelectedData", "getLabelCategories --> " + labelCategories);
            return labelCategories;
        }

        /**
         * Trims the trailing comma in place like getLabelCategories.
         */
        public String getLabelNames() {
            if (labelNames.endsWith(",")) {
                labelNames = labelNames.substring(0, labelNames.length() - 1);
            }
            LogUtil.debug("SelectedData", "getLabelNames --> " + labelNames);
            return labelNames;
        }
    }

    /**
     * Page views come from the prebuilt holders, so recreated pages reuse the same view objects
     * and adapters.
     */
    public class FilterPagerAdapter extends PagerAdapter {
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the holder keeps it for the next instantiateItem.
            container.removeView((View) object);
        }

        public int getCount() {
            return tabTitles.length;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            FilterPageHolder pageHolder = pageHolders.get(position);
            pageHolder.setListener(filterChangeListener);
            // Any page whose title is neither system nor special gets the lecture list, which
            // covers the single page in lecture-only mode.
            if (TAB_SYSTEM_CLASS.equals(getTabTitle(position))) {
                pageHolder.adapter.setGroups(selectedSystemItems);
            } else if (TAB_SPECIAL_CLASS.equals(getTabTitle(position))) {
                pageHolder.adapter.setGroups(selectedSpecialItems);
            } else {
                pageHolder.adapter.setGroups(selectedLectureItems);
            }
            container.addView(pageHolder.getView());
            return pageHolder.getView();
        }

        /**
         * Reporting every page as changed makes notifyDataSetChanged destroy and re-create all
         * pages, rebinding them to the current lists.
         */
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * The view itself serves as the page key returned from instantiateItem.
         */
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
