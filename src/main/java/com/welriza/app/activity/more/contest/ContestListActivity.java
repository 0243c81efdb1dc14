/*
 * Lists contests in four tabs, each filtered by a type code from tabTypes, with pull-to-refresh
 * and load-more. Each tab owns a ContestPageHolder holding its list, adapter, empty view and last
 * loaded page, and all network traffic goes through fetchContests, which writes results into the
 * holder of the requested position. Requests start when the pager attaches a page, on the first
 * resume after privacy is accepted, on pull-to-refresh, on an ExamRefreshEvent and on load-more;
 * the last three act on selectedIndex. Theme colors must be read before initViews, because the tab
 * indicator uses brandColor.
 */
package com.welriza.app.activity.more.contest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.adapter.contest.ContestAdapterNew;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.bean.contest.ContestListResponse;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.ThemeUtil;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.widget.LoadMoreAdapter;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.ZXIndicatorTitleView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ExamApi;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import event.ExamRefreshEvent;

import refresh.PtrHelper;

public class ContestListActivity extends BaseActivity {
    private ViewPager viewPager;
    private List<ContestPageHolder> pageHolders;
    private PtrFrameLayout refreshLayout;
    /**
     * Index of the tab on screen; starts at 0, the pager's first page, and changes only in
     * onPageSelected.
     */
    private int selectedIndex;
    /**
     * Shared by all tabs. Every response overwrites it with the server's `current` value; each
     * tab keeps its own loaded page for load-more.
     */
    public int currentPage = 1;
    /**
     * Total page count from the latest successful response of any tab; shared across tabs in the
     * same way as currentPage.
     */
    public int totalPages;
    /**
     * Type code of the most recently requested tab; every fetchContests call overwrites it.
     */
    public String contestType = "";
    private MagicIndicator magicIndicator;
    private int brandColor;
    private int thirdTextColor;
    private int titleColor;
    private int secondBackgroundColor;

    /**
     * tabNames and tabTypes are parallel arrays: the tab at index i requests contests of type
     * tabTypes[i], so index 0 sends an empty type.
     */
    private String[] tabNames = {"全部", "原创 U/G 考试", "直播课专属测试", "质心营入学测试"};
    private String[] tabTypes = {"", "1", "2", "3"};
    /**
     * True once a bulk load is no longer needed. initViews already sets it to true when privacy
     * was accepted at creation, so onResume skips its load and the pager's instantiateItem
     * requests each page instead.
     */
    public boolean dataLoaded;

    private TitleBar titleBar;

    private LoadMoreAdapter.LoadMoreListener loadMoreListener = new LoadMoreAdapter.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Requests the page after the one last loaded by the currently selected tab.
            int nextPage = pageHolders.get(selectedIndex).loadedPage + 1;
            fetchContests(nextPage, selectedIndex);

        }
    };

    /**
     * Serves the prebuilt holder views by position instead of creating new ones. destroyItem only
     * detaches the view, so a holder keeps its loaded items and is reattached later.
     */
    public class ContestPagerAdapter2 extends PagerAdapter {

        private ContestPagerAdapter2() {
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ContestPageHolder pageHolder = pageHolders.get(position);
            // Each time a page is attached after privacy has been accepted, its first page is
            // requested again.
            if (App.getInstance().isPrivacyAccepted()) {
                fetchContests(1, position);
            }
            Log.d("ContestListActivity", "loadData position " + position);
            container.addView(pageHolder.rootView);
            return pageHolder.rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames[position];
        }
    }

    /**
     * Requests page pageNo for the tab at position and applies the result to that tab's holder.
     * The holder is captured before the call, so it still targets the right tab if the selection
     * changes. On code 1, page 1 replaces the list and shows either the empty view or the list by
     * item count, while later pages append. Adapter state becomes 2 once the server's current page
     * reaches total_pages, else 0. For example, current 2 with total_pages 3 gives 0, so load-more
     * can ask for page 3, while current 3 gives 2. Other codes show the server message, if any.
     */
    private void fetchContests(int pageNo, int position) {
        contestType = tabTypes[position];
        ContestPageHolder pageHolder = pageHolders.get(position);
        ApiClient.getApiRetrofit().create(ExamApi.class).getExamPages(pageNo, contestType, 1)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ContestListResponse>(this) {
                    @Override
                    public void onNext(ContestListResponse contestList) {
                        super.onNext(contestList);
                        // The pull-to-refresh indicator is completed on every delivered response,
                        // whichever tab issued it.
                        refreshLayout.refreshComplete();
                        if (contestList != null) {
                            if (contestList.getCode() == 1) {
                                totalPages = contestList.total_pages;
                                currentPage = contestList.current;
                                // loadedPage comes from the server's current value, not from
                                // pageNo, so load-more continues from the page the server
                                // reported.
                                pageHolder.loadedPage = currentPage;
                                if (currentPage == 1) {
                                    pageHolder.adapter.setItems(contestList.getItems());
                                    pageHolder.emptyView.setVisibility(contestList.getItems().size() == 0 ? View.VISIBLE : View.GONE);
                                    pageHolder.recyclerView.setVisibility(contestList.getItems().size() == 0 ? View.GONE : View.VISIBLE);
                                } else {
                                    pageHolder.adapter.appendItems(contestList.getItems());
                                }
                                if (currentPage >= totalPages) {
                                    pageHolder.adapter.setState(2);
                                } else {
                                    pageHolder.adapter.setState(0);
                                }

                            } else if (!TextUtils.isEmpty(contestList.getMsg())) {
                                App.getInstance().showToast(contestList.getMsg());
                            }
                        }
                    }

                    // On failure the adapter goes back to state 0 and the refresh indicator is
                    // released; the list keeps its existing items.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        pageHolders.get(position).adapter.setState(0);
                        refreshLayout.refreshComplete();
                    }
                });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ContestListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Views and paging state for one tab, built once per tab in initViews. loadedPage starts at 1
     * and is advanced only by successful responses.
     */
    public class ContestPageHolder {
        public View rootView;
        public RecyclerView recyclerView;
        public ContestAdapterNew adapter;
        public int index;
        public View emptyView;
        public int loadedPage = 1;

        public ContestPageHolder(Activity activity) {
            // Inflated without a parent; the pager adapter attaches and detaches rootView itself.
            rootView = LayoutInflater.from(activity).inflate(R.layout.pager_item_contest, null);
            emptyView = rootView.findViewById(R.id.empty_view);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));

            adapter = new ContestAdapterNew(activity, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.setLoadMoreEnabled(true);
            // All holders share one load-more listener, which uses selectedIndex to decide which
            // tab to extend.
            adapter.setLoadMoreListener(loadMoreListener);
        }
    }

    public void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("测试");
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.viewpager);
        // A limit of 7 exceeds the three other pages, so once created all four pages stay attached
        // while the user switches tabs.
        viewPager.setOffscreenPageLimit(7);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Holders must exist before the pager adapter is set, because instantiateItem looks them
        // up by position.
        pageHolders = new ArrayList<>();
        for (int i = 0; i < tabNames.length; i++) {
            ContestPageHolder pageHolder = new ContestPageHolder(this);
            pageHolders.add(pageHolder);
        }

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(false);
        commonNavigator.setHorizontalScrollBarEnabled(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabNames.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {

                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(2);
                linePagerIndicator.setLineWidth(DensityUtil.dp2px(16.0F));
                linePagerIndicator.setRoundRadius(DensityUtil.dp2px(2.0F));
                linePagerIndicator.setYOffset(DensityUtil.dp2px(0.0F));
                linePagerIndicator.setColors(brandColor);
                linePagerIndicator.setLineHeight(DensityUtil.dp2px(2.0F));
                return linePagerIndicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ZXIndicatorTitleView simplePagerTitleView = new ZXIndicatorTitleView(context);
                simplePagerTitleView.setText(tabNames[position]);
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Moving the pager here also updates selectedIndex through onPageSelected.
                        viewPager.setCurrentItem(position);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                return simplePagerTitleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ContestPagerAdapter2 adapter = new ContestPagerAdapter2();

        viewPager.setAdapter(adapter);
        ViewPagerHelper.bind(magicIndicator, viewPager);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.refreshLayout);
        PtrHelper.setup(refreshLayout);
        // Pull-down starts only when the selected tab's list is scrolled to its top; a refresh
        // reloads page 1 of that tab.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, pageHolders.get(selectedIndex).recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                fetchContests(1, selectedIndex);
            }
        });

        EventBus.getDefault().register(this);
        dataLoaded = App.getInstance().isPrivacyAccepted();
    }

    /**
     * Reloads page 1 of the selected tab on the main thread; the range check keeps selectedIndex
     * within pageHolders.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(ExamRefreshEvent event) {
        if (selectedIndex < 0 || selectedIndex >= pageHolders.size()) {
            return;
        }
        fetchContests(1, selectedIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest_list);
        // Colors are resolved before initViews so brandColor is already set when the navigator
        // builds its indicator.
        brandColor = ThemeUtil.getThemeColor(activityContext, R.attr.brandColorGreen, R.color.brandColorGreen);
        thirdTextColor = ThemeUtil.getThemeColor(activityContext, R.attr.textColorThird, R.color.textColorThird);
        titleColor = ThemeUtil.getThemeColor(activityContext, R.attr.textColorTitle, R.color.textColorTitle);
        secondBackgroundColor = ThemeUtil.getThemeColor(activityContext, R.attr.backgroundColorSecond, R.color.backgroundColorSecond);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, balancing the register call made in initViews.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs at most once per activity. If privacy was not yet accepted when initViews ran, the
        // first resume after acceptance requests page 1 for every tab.
        if (App.getInstance().isPrivacyAccepted() && !dataLoaded) {
            dataLoaded = true;
            for (int i = 0; i < tabNames.length; i++) {
                fetchContests(1, i);
            }
        }
    }
}
