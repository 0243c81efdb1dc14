/*
 * Builds one live-tab page from an inflated layout that holds a looping banner, up to four
 * recommended classes and a paged article list, all inside one nested scroll view. refresh() calls
 * the info endpoint and fills all three sections from it. Scrolling down near the bottom calls
 * requestNews, which fetches six articles per page and appends them, moving page forward until an
 * empty page sets newsEnd. The page reaches its fragment only through a weak reference, and
 * scroll-state changes tell the fragment to animate its course-system view. reload() clears
 * loading and calls refresh(); pull-to-refresh is wired to reload but starts disabled.
 */
package com.welriza.app.activity.live;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.live.recommend.LiveBannerAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.class_center.InfoResponse;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.DeviceUtils;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.widget.NoAlphaItemAnimator;
import com.welriza.app.widget.ObservableNestedScrollView;
import com.welriza.app.widget.zhixin_indicator.live.IndicatorScroll;
import com.welriza.app.widget.zhixin_indicator.live.IndicatorTitleView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import api.ClassCenterApi;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * The page exposes its content only through getView(), and the caller decides when to call
 * refresh() or reload().
 */
public class LiveRecommendPage
    implements LiveTab
{

    /**
     * Needs a live, attached fragment, because the constructor calls getContext(), getActivity()
     * and getResources() on it right away, with no null check.
     */
    public LiveRecommendPage(TabLiveFragment fragment, String keyword, String classId)
    {
        page = 1;
        tabIndex = 0;
        loading = false;
        loadThreshold = 200;
        loadingMore = false;
        newsEnd = false;
        scrollHandler = new Handler() {

            @Override
            public void handleMessage(Message message)
            {
                // Only message code 1 is handled: it tells the fragment to animate the
                // course-system view in, and any other code is ignored.
                if(message.what == 1)
                {
                    Log.d("lz", "recommentpage \u6ED1\u52A8\u505C\u6B62");
                    if(fragmentRef != null && fragmentRef.get() != null)
                        fragmentRef.get().animateCourseSystem(true);
                }
            }
        };
        // The weak reference does not keep the fragment reachable, so the later callbacks must
        // still check get() for null.
        fragmentRef = new WeakReference<>(fragment);
        this.keyword = keyword;
        this.classId = classId;
        // The view is inflated with no parent, so the root's layout params are only set once the
        // caller attaches it.
        rootView = LayoutInflater.from(fragmentRef.get().getContext()).inflate(R.layout.layout_live_recommend, null);
        loaderText = (TextView)rootView.findViewById(R.id.tv_loader);
        bannerContainer = (CardView)rootView.findViewById(R.id.banner_container);
        liveContainer = (LinearLayout)rootView.findViewById(R.id.live_container);
        newsContainer = (LinearLayout)rootView.findViewById(R.id.news_container);
        scrollView = (ObservableNestedScrollView)rootView.findViewById(R.id.scrollView);
        scrollView.setOnScrollListener(new ObservableNestedScrollView.ScrollListener() {

            @Override
            public void onScrollStateChanged(ObservableNestedScrollView view, int state)
            {
                // Scroll state 0 passes true to the fragment's course-system animation, and any
                // other state passes false.
                if(state == 0)
                {
                    if(fragmentRef != null && fragmentRef.get() != null)
                        fragmentRef.get().animateCourseSystem(true);
                } else
                if(fragmentRef != null && fragmentRef.get() != null)
                    fragmentRef.get().animateCourseSystem(false);
            }

            @Override
            public void onScrollChanged(ObservableNestedScrollView view, boolean isTouch, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                // Only downward movement, where scrollY grows, can start paging; upward or zero
                // movement returns early.
                if(scrollY - oldScrollY <= 0)
                    return;
                // Worked example: content 3000, view 1800, scrollY 1000 gives 1800 + 1000 + 200 =
                // 3000 >= 3000, so a request starts. loadingMore blocks a second request while one
                // is in flight, and newsEnd stops requests after an empty page.
                int currentScrollY = scrollView.getScrollY();
                int contentHeight = scrollView.getChildAt(0).getMeasuredHeight();
                int viewHeight = scrollView.getHeight();
                // load the next page of articles once the bottom is within the threshold
                if(!loadingMore && !newsEnd && contentHeight <= viewHeight + currentScrollY + loadThreshold)
                    requestNews(page);
            }
        });
        bannerView = (ViewPager)rootView.findViewById(R.id.bannerview);
        // banner height follows the screen width at a fixed aspect ratio
        int bannerHeight = (int)(DeviceUtils.getActivitySize(fragment.getActivity()).x / 2.638F);
        // Example: a 1080 px wide screen gives 1080 / 2.638 ≈ 409.4, cut to a 409 px banner
        // height.
        bannerView.getLayoutParams().height = bannerHeight;
        bannerIndicator = (MagicIndicator)rootView.findViewById(R.id.banner_indicator);
        liveRecycler = (RecyclerView)rootView.findViewById(R.id.recyclerView);
        liveRecycler.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        liveRecycler.setItemAnimator(new NoAlphaItemAnimator());
        liveRecycler.setHasFixedSize(true);
        // With nested scrolling off, the outer scroll view moves the whole page, so its
        // onScrollChanged sees all of the scrolling used for paging.
        liveRecycler.setNestedScrollingEnabled(false);
        liveRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                Log.d("lz", "recommentpage newState=" + newState);
            }
        });
        // Same adapter class as the news list; this one uses the default item type for live
        // classes.
        liveAdapter = new HotLiveClassAdapter(fragmentRef.get().getActivity());
        liveRecycler.setAdapter(liveAdapter);
        newsRecycler = (RecyclerView)rootView.findViewById(R.id.RecyclerView_news);
        // Orientation 1 is vertical, with no reversed layout.
        newsLayoutManager = new LinearLayoutManager(rootView.getContext(), 1, false);
        newsRecycler.setLayoutManager(newsLayoutManager);
        newsAdapter = new HotLiveClassAdapter(fragmentRef.get().getActivity(), HotLiveClassAdapter.HotType.HotNews);
        newsRecycler.setAdapter(newsAdapter);
        ((TextView)rootView.findViewById(R.id.tv_more)).setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                // Switches the fragment's pager to page index 1, then reports the click to the
                // analytics helper.
                fragmentRef.get().viewPager.setCurrentItem(1);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(new int[] {
            fragmentRef.get().getResources().getColor(R.color.themeColor)
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh()
            {
                reload();
            }
        });
        // Starts disabled, so the swipe gesture never calls reload() unless something enables the
        // layout later.
        refreshLayout.setEnabled(false);
    }

    private void onLoadFinished()
    {
    }

    /**
     * Each call builds a new adapter and navigator. 8 and 0 are GONE and VISIBLE, so an empty list
     * hides the whole banner card.
     */
    private void showBanners(List<InfoResponse.Images> list)
    {
        if(fragmentRef.get() == null)
            return;
        CommonNavigator navigator;
        bannerContainer.setVisibility(list.size() <= 0 ? 8 : 0);
        bannerAdapter = new LiveBannerAdapter(bannerView, list);
        bannerView.setAdapter(bannerAdapter);
        navigator = new CommonNavigator(fragmentRef.get().getContext());
        navigator.setAdjustMode(true);
        navigator.setIndicatorOnTop(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount()
            {
                return bannerAdapter.getRealCount();
            }

            @Override
            public IPagerIndicator getIndicator(Context context)
            {
                return new IndicatorScroll(context);
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index)
            {
                return new IndicatorTitleView(context);
            }
        });
        bannerIndicator.setNavigator(navigator);
        // The old page listener is removed before the new one is added. Otherwise repeated
        // refreshes would stack listeners that still hold earlier adapters.
        if(bannerPageListener != null)
            bannerView.removeOnPageChangeListener(bannerPageListener);
        bannerPageListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state)
            {
                bannerIndicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // the banner pages loop, so map to the real item index
                position %= bannerAdapter.getRealCount();
                bannerIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position)
            {
                // Example: with 3 real banners, selecting page 7 highlights indicator 7 % 3 = 1.
                position %= bannerAdapter.getRealCount();
                bannerIndicator.onPageSelected(position);
            }
        };
        bannerView.addOnPageChangeListener(bannerPageListener);
        return;
    }

    /**
     * Shows at most four classes: a list of 6 passes subList(0, 4), which is a view of the first
     * four items.
     */
    private void showRecommendClasses(List<InfoResponse.RecommendClass> list)
    {
        int visibility;
        if(list.size() <= 0)
            visibility = View.GONE;
        else
            visibility = View.VISIBLE;
        liveContainer.setVisibility(visibility);
        if(list.size() > 4)
            liveAdapter.setItems(list.subList(0, 4));
        else
            liveAdapter.setItems(list);
    }

    /**
     * Replaces the article list with the first batch from the info response; requestNews then
     * appends to it.
     */
    private void showArticles(List<InfoResponse.Article> list)
    {
        newsContainer.setVisibility(list.size() <= 0 ? 8 : 0);
        newsAdapter.setItems(list);
    }

    /**
     * Sets loadingMore before the call so that more scroll events cannot start a duplicate
     * request. Both onError and onNext clear it. The request asks for 6 items and is bound to the
     * fragment's lifecycle.
     */
    private void requestNews(final int pageNum)
    {
        if(newsAdapter == null)
            return;
        loadingMore = true;
        ApiClient.getApiRetrofit().create(ClassCenterApi.class).getAppMoreArticle(pageNum, 6).compose(fragmentRef.get().bindToLifecycle()).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<InfoResponse>() {

            @Override
            public void onError(Throwable throwable)
            {
                super.onError(throwable);
                onLoadFinished();
                loadingMore = false;
            }

            @Override
            public void onNext(InfoResponse response)
            {
                boolean flag = true;
                super.onNext(response);
                onLoadFinished();
                loadingMore = false;
                // Only code 1 changes the list. Any other code leaves page and newsEnd as they
                // were, so the next scroll asks for the same page again.
                if(response.getCode() == 1)
                {
                    // An empty adapter gets setItems and a non-empty one gets addItems. Example:
                    // page 2 returning 6 articles sets page to 3 and shows the loading text. A
                    // later page with 0 articles sets newsEnd, shows the end text and stops
                    // further scroll requests.
                    if(newsAdapter.getItemCount() <= 0)
                        newsAdapter.setItems(response.getArticles());
                    else
                        newsAdapter.addItems(response.getArticles());
                    page = pageNum + 1;
                    if(response.getArticles().size() != 0)
                        flag = false;
                    newsEnd = flag;
                    if(newsEnd)
                        loaderText.setText("--END--");
                    else
                        loaderText.setText("--LOADING--");
                }
            }
        });
    }

    @Override
    public View getView()
    {
        return rootView;
    }

    @Override
    public void refresh()
    {
        if(fragmentRef.get() == null)
        {
            return;
        } else
        {
            // Resetting page to 1 means the first scroll-triggered request asks for page 1 of the
            // more-article endpoint, and clearing newsEnd turns paging back on.
            page = 1;
            newsEnd = false;
            loaderText.setText("--Loading--");
            ApiClient.getApiRetrofit().create(ClassCenterApi.class).getAppInfo().compose(fragmentRef.get().bindToLifecycle()).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<InfoResponse>(fragmentRef.get().getContext()) {

                @Override
                public void onError(Throwable throwable)
                {
                    super.onError(throwable);
                    onLoadFinished();
                }

                @Override
                public void onNext(InfoResponse response)
                {
                    super.onNext(response);
                    onLoadFinished();
                    // A code other than 1 shows the server message as a toast and leaves the
                    // sections as they were.
                    if(response.getCode() == 1)
                    {
                        showBanners(response.getImages());
                        showRecommendClasses(response.getRecommendClass());
                        showArticles(response.getArticles());
                    } else
                    {
                        App.getInstance().showToast(response.getMsg());
                    }
                    // This check runs for every response code; when all three lists are empty, the
                    // loader text becomes a fixed message.
                    if(response.getImages().size() == 0 && response.getRecommendClass().size() == 0 && response.getArticles().size() == 0)
                        loaderText.setText("\u9875\u9762\u6682\u672A\u53D1\u5E03\u5185\u5BB9~");
                }
            });
            // loading is set as soon as the request is subscribed, not when a response comes back;
            // reload() clears it before calling refresh().
            loading = true;
            // Each refresh sends an analytics event that carries the classId passed to the
            // constructor.
            HashMap<String, Object> params = new HashMap<>();
            params.put("XueKe", classId);
            SensorsTracker.INSTANCE.trackEvent("DaoHang_KeChengZhongXin_JinRu", params);
            return;
        }
    }

    @Override
    public void reload()
    {
        // Clears the loading flag first, so refresh() runs with loading false.
        loading = false;
        refresh();
    }

    private View rootView;
    private String keyword;
    private String classId;
    private CardView bannerContainer;
    private MagicIndicator bannerIndicator;
    private ViewPager bannerView;
    private LiveBannerAdapter bannerAdapter;
    private ViewPager.OnPageChangeListener bannerPageListener;
    private LinearLayout liveContainer;
    private HotLiveClassAdapter liveAdapter;
    private RecyclerView liveRecycler;
    private LinearLayout newsContainer;
    private RecyclerView newsRecycler;
    private LinearLayoutManager newsLayoutManager;
    private HotLiveClassAdapter newsAdapter;
    private TextView loaderText;
    private ObservableNestedScrollView scrollView;
    private SwipeRefreshLayout refreshLayout;
    private WeakReference<TabLiveFragment> fragmentRef;
    /**
     * Next article page that requestNews will ask for; it starts at 1 and becomes pageNum + 1
     * after each successful response.
     */
    private int page;
    private int tabIndex;
    public boolean loading;
    /**
     * Distance in scroll pixels from the bottom at which the next article page is requested.
     */
    private int loadThreshold;
    private boolean loadingMore;
    /**
     * True once an article page comes back empty; only refresh() resets it.
     */
    private boolean newsEnd;
    private Handler scrollHandler;
}
