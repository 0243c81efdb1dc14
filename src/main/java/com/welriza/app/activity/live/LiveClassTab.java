/*
 * Builds one paged course list page for the live course screen and fills it from one of two
 * backends chosen by platform. The default platform value goes through loadClasses and the live
 * class search API. Any other platform goes through loadFaceToFaceClasses, which uses the offline
 * list service only for the face-to-face subject and otherwise falls back to loadClasses. refresh
 * restarts at page 1 and the scroll listener requests later pages; both share the page, loading
 * and noMoreData fields. On the default path a first-page result also places or refreshes an ad
 * banner through loadAds, using an ad cached on the owning fragment.
 */
package com.welriza.app.activity.live;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.class_center.AdResponse;
import com.welriza.app.bean.ldl.OfflineListResponse;
import com.welriza.app.bean.live.new_api.LiveClassSearchResponse;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.widget.NoAlphaItemAnimator;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import api.ClassCenterApi;
import api.LiveClassApi;
import api.OfflineApi;

public class LiveClassTab implements LiveTab {
    private View rootView;
    private RecyclerView recyclerView;
    private View emptyView;
    private LinearLayoutManager layoutManager;
    private LiveClassAdapter adapter;

    /**
     * Held weakly so this tab does not keep the fragment alive; refresh, loadClasses and
     * loadFaceToFaceClasses return early once it has been cleared.
     */
    private WeakReference<TabLiveFragment> fragmentRef;
    private int itemCount;
    /**
     * Marks that refresh has run; reload clears it only for the span of its own refresh call.
     */
    public boolean rendered = false;
    private String searchKeyword;
    private String subject;
    private String category;
    private String difficult;
    private String grade;
    /**
     * Default platform value, overwritten by the constructor; wherever the field is compared, this
     * value selects the live search path.
     */
    private String platform = "质心官网";
    /**
     * Within this class it is only set in the first-page callback, where it copies the fragment's
     * pageDirty flag for loadAds and is reset to false right after.
     */
    public boolean showAd = true;

    private int lastVisiblePosition;
    /**
     * A next page is requested once the last visible row is within this many rows of the end.
     */
    private int preloadOffset = 2;
    /**
     * Set by the scroll listener before a next-page request and cleared in each response or error
     * callback, so scroll-triggered requests wait until the previous one answers.
     */
    private boolean loading = false;

    /**
     * 1-based number of the last requested page; it is stepped back when a later page fails so the
     * next scroll retries it.
     */
    private int page = 1;

    /**
     * Set when a later page comes back empty and cleared only when page 1 is requested; while
     * true, scrolling requests nothing.
     */
    private boolean noMoreData = false;

    public int selectedIndex = -1;

    /**
     * The lecture subject is stored as the free-course subject, so adapter choice and requests use
     * that name. Grade is read once here from the fragment's navigation state and refresh does not
     * re-read it, while difficult is read here and again on each refresh. The fragment must still
     * be reachable, since initView inflates from its context right away.
     */
    public LiveClassTab(TabLiveFragment fragment, String subject, String platform, String category) {
        if ("讲座".equals(subject)) {
            this.subject = "免费课";
        } else {
            this.subject = subject;
        }
        this.category = category;
        fragmentRef = new WeakReference<>(fragment);
        this.platform = platform;
        this.grade = fragmentRef.get().navigate.grade;
        if (fragmentRef.get().navigate.difficult != null) {
            this.difficult = fragmentRef.get().navigate.difficult.getValue();
        }
        initView(fragment, this.subject);
    }

    /**
     * Restarts at page 1 and scrolls to the top before loading; the list is not cleared first, so
     * old rows stay until the page-1 response replaces them through setItems.
     */
    @Override
    public void refresh() {
        if (fragmentRef.get() == null) {
            return;
        }
        page = 1;
        recyclerView.scrollToPosition(0);
        if (fragmentRef.get().navigate.difficult != null) {
            this.difficult = fragmentRef.get().navigate.difficult.getValue();
        }
        Log.d("tablive", "render: subject " + this.category + ",grade " + this.grade + ", difficult" + this.difficult);
        // Same routing rule as the scroll listener: the default platform uses live search, any
        // other platform the face-to-face loader.
        if (platform.equals("质心官网")) {
            loadClasses(page, this.subject, searchKeyword);
        } else {
            loadFaceToFaceClasses(page, category, grade, difficult);
        }

        rendered = true;
    }

    @Override
    public void reload() {
        rendered = false;
        refresh();
    }

    @Override
    public View getView() {
        return rootView;
    }

    public String getSubject() {
        return this.subject;
    }

    /**
     * The adapter's list source is picked from platform and subject: system, special and free
     * subjects on the default platform; free and face-to-face subjects on other platforms.
     */
    public void initView(TabLiveFragment fragment, String subject) {
        rootView = LayoutInflater.from(fragmentRef.get().getContext()).inflate(R.layout.layout_live_common, null);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyView = rootView.findViewById(R.id.empty_view);
        layoutManager = new LinearLayoutManager(fragmentRef.get().getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new NoAlphaItemAnimator());

        if (platform.equals("质心官网")) {
            if ("系统课".equals(subject)) {
                adapter = new LiveClassAdapter(LiveClassAdapter.ListSource.SYSTEM, fragmentRef.get().getActivity());
            } else if ("专题课".equals(subject)) {
                adapter = new LiveClassAdapter(LiveClassAdapter.ListSource.SPECIAL, fragmentRef.get().getActivity());
            } else if ("免费课".equals(subject)) {
                adapter = new LiveClassAdapter(LiveClassAdapter.ListSource.FREE, fragmentRef.get().getActivity());
            }
        } else {
            if ("免费课".equals(subject)) {
                adapter = new LiveClassAdapter(LiveClassAdapter.ListSource.KENEI_FREE, fragmentRef.get().getActivity());
            } else if ("面授课".equals(subject)) {
                adapter = new LiveClassAdapter(LiveClassAdapter.ListSource.FACE_TO_FACE, fragmentRef.get().getActivity());
            }
        }
        recyclerView.setAdapter(adapter);
        // Reports scrolling to the fragment only while its currentTab is 0: both animation calls
        // get true when the list settles idle and false while it is dragged or settling.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Log.d("lz", subject + " newState=" + newState);
                if (fragmentRef.get().currentTab == 0) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (fragmentRef != null && fragmentRef.get() != null) {
                            fragmentRef.get().animateCourseSystem(true);
                            fragmentRef.get().animateSvipIcon(true);
                        }
                    } else {
                        if (fragmentRef != null && fragmentRef.get() != null) {
                            fragmentRef.get().animateCourseSystem(false);
                            fragmentRef.get().animateSvipIcon(false);
                        }
                    }
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls can trigger a next page. Example: with 12 rows and row 10
                // the last visible, 12 <= 10 + 2, so the next page is requested.
                if (dy <= 0) return;
                itemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // 到倒数第 preloadOffset 个 item 就开始加载更多
                if (!loading && !noMoreData && itemCount <= lastVisiblePosition + preloadOffset) {
                    loading = true;
                    page++;
                    if (platform.equals("质心官网")) {
                        loadClasses(page, subject, searchKeyword);
                    } else {
                        loadFaceToFaceClasses(page, category, grade, difficult);
                    }
                }
            }
        });
    }

    /**
     * Requests one page of 12 live classes and either replaces the list (page 1) or appends to it.
     * The callbacks capture the page parameter, not the field, so a response is handled as the
     * page it was requested for even if the field has moved since.
     */
    public void loadClasses(int page, String subject, String keyword) {
        if (page == 1) {
            noMoreData = false;
        }
        if (fragmentRef.get() == null) {
            return;
        }
        // The default platform sends an empty grade and an empty difficulty; other platforms send
        // the stored grade and difficulty.
        String difficult = "";
        String grade = this.grade;
        String platform = this.platform;
        if ("质心官网".equals(platform)) {
            grade = "";
        } else {
            difficult = this.difficult;
        }
        ZXSubscriber subscriber = new ZXSubscriber<LiveClassSearchResponse>(fragmentRef.get().getContext()) {
            @Override
            public void onNext(LiveClassSearchResponse response) {
                super.onNext(response);
                loading = false;
                // Code 1 is the only success code; anything else shows the server message as a
                // toast and leaves the list as it was.
                if (response.getCode() == 1) {
                    if (page == 1) {
                        adapter.setItems(response.getItems());
                        // The ad is fetched again only when the fragment has marked its page
                        // dirty; the flag is then cleared, so later first-page loads reuse the ad
                        // cached on the fragment instead.
                        showAd = fragmentRef.get().pageDirty;
                        loadAds(showAd);
                        fragmentRef.get().pageDirty = false;
                        showAd = false;
                        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                    } else {
                        adapter.addItems(response.getItems());
                        // An empty later page ends paging; the empty view stays hidden because
                        // earlier pages already filled the list.
                        if (response.getItems().size() == 0) {
                            noMoreData = true;
                        }
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    App.getInstance().showToast(response.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loading = false;
                // Rolls the counter back only if no newer request or refresh has moved it, so the
                // next scroll asks for the same page again. Example: page 3 fails while the field
                // is 3, it becomes 2, and the next scroll requests 3 again.
                if (page > 1 && LiveClassTab.this.page == page) {
                    LiveClassTab.this.page--;
                }
            }
        };

        // 10001 / 10002 are taken out of the keyword list and sent as a separate flag
        if (!TextUtils.isEmpty(keyword) && (keyword.contains("10001") || keyword.contains("10002"))) {
            // When both codes are present 10001 takes precedence and gives flag 2; 10002 alone
            // gives 1. Example: keyword "3,10001,7" is sent as "3,7" with flag 2.
            int freeFlag = keyword.contains("10001") ? 2 : 1;
            String[] strArr = keyword.split(",");
            StringBuilder builder = new StringBuilder();
            for (String str : strArr) {
                // Only exact tokens are dropped; the other tokens are rejoined with commas in
                // their original order.
                if ("10001".equals(str)
                        || "10002".equals(str)) {

                } else {
                    if (builder.length() == 0) {
                        builder.append(str);
                    } else {
                        builder.append(",").append(str);
                    }
                }
            }
            // Keywords carrying either code use the ended-classes search with the extra flag; all
            // others use the plain search. Both pass this tab's platform field and category.
            ApiClient.getApiRetrofit()
                    .create(LiveClassApi.class)
                    .searchLiveClassesEnded(page, 12, subject, builder.toString(), null, this.platform, category, difficult, grade, freeFlag)
                    .compose(fragmentRef.get().bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(subscriber);
        } else {
            ApiClient.getApiRetrofit()
                    .create(LiveClassApi.class)
                    .searchLiveClasses(page, 12, subject, keyword, null, this.platform, category, difficult, grade)
                    .compose(fragmentRef.get().bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(subscriber);
        }
    }

    /**
     * The difficult argument is replaced by the fragment's current difficulty whenever one is set.
     * Only the face-to-face subject uses the offline list from the alternate base URL; any other
     * subject is handed to loadClasses with the stored subject and keyword, which reads grade,
     * difficulty and category from the fields rather than from these arguments.
     */
    public void loadFaceToFaceClasses(int page, String category, String grade, String difficult) {
        if (page == 1) {
            noMoreData = false;
        }
        if (fragmentRef.get() == null) {
            return;
        }
        if (fragmentRef.get().navigate.difficult != null) {
            difficult = fragmentRef.get().navigate.difficult.getValue();
        }
        if ("面授课".equals(this.subject)) {
            ApiClient.createRetrofit(ServerUrls.getLapiAltUrl())
                    .create(OfflineApi.class)
                    .getOfflineList(page, category, grade, difficult)
                    .compose(fragmentRef.get().bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<OfflineListResponse>(fragmentRef.get().getContext()) {
                        @Override
                        public void onNext(OfflineListResponse response) {
                            super.onNext(response);
                            loading = false;
                            if (response.getCode() == 1) {
                                if (page == 1) {
                                    // Offline responses nest the rows one level deeper than search
                                    // responses, and this path never touches the ad banner.
                                    adapter.setItems(response.getData().getData());
                                    emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                                } else {
                                    adapter.addItems(response.getData().getData());
                                    if (response.getData().getData().size() == 0) {
                                        noMoreData = true;
                                    }
                                    emptyView.setVisibility(View.GONE);
                                }
                            } else {
                                App.getInstance().showToast(response.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            loading = false;
                            if (page > 1 && LiveClassTab.this.page == page) {
                                LiveClassTab.this.page--;
                            }
                        }
                    });
        } else {
            loadClasses(page, this.subject, searchKeyword);
        }
    }

    /**
     * With needUpdate the cached ad is cleared first and a single ad is fetched for the argument
     * 5. A usable ad needs code 1 and a non-empty image source; it is then cached on the fragment,
     * placed at the top of the list and reported as an AdvertisementView event.
     */
    public void loadAds(boolean needUpdate) {
        if (needUpdate) {
            fragmentRef.get().adItem = null;
            ApiClient.getApiRetrofit()
                    .create(ClassCenterApi.class)
                    .getSingleAd(5)
                    .compose(fragmentRef.get().bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<AdResponse>() {
                        @Override
                        public void onNext(AdResponse adResponse) {
                            super.onNext(adResponse);
                            if (adResponse != null && adResponse.getAd() != null && adResponse.getCode() == 1) {
                                if (adResponse.getAd().getImg_src() == null || adResponse.getAd().getImg_src().isEmpty()) {
                                    return;
                                }
                                AdResponse.Ad ad = adResponse.getAd();
                                fragmentRef.get().adItem = ad;
                                adapter.addTopAd(adResponse.getAd());
                                // Scrolls back to the top so the newly inserted banner is in view.
                                recyclerView.scrollToPosition(0);

                                HashMap<String, Object> props = new HashMap<>(10);
                                props.put("AdID", ad.getId());
                                props.put("AdName", ad.getProduct_name());
                                props.put("XueKe", ad.getSubject_type());
                                props.put("AdType", "选课页banner");
                                props.put("MuBiaoDiZhi", ad.getImg_href());
                                // A class id of 0 is reported as an empty string instead of a
                                // number.
                                props.put("CourseID", ad.getClass_id() == 0 ? "" : ad.getClass_id());
                                SensorsTracker.INSTANCE.trackEvent("AdvertisementView", props);
                            }
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }

                        // Errors are ignored; because the cached ad was cleared before the
                        // request, no banner is placed.
                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        } else {
            // Reuses the fragment-cached ad without a network call. It is only inserted above a
            // first row that is not already an ad, which avoids a duplicate banner.
            if (fragmentRef.get().adItem != null) {
                if (!adapter.getItems().isEmpty() && !(adapter.getItems().get(0) instanceof AdResponse.Ad)) {
                    adapter.addTopAd(fragmentRef.get().adItem);
                }
            } else {
                // Without a cached ad, the adapter is asked to drop any banner left at the top
                // from an earlier load.
                adapter.removeTopAd();
            }
        }
    }

    /**
     * Only stores the keyword; it takes effect on the next refresh or page request.
     */
    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }
}
