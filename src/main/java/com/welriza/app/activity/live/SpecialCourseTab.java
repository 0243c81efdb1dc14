/*
 * Builds a course list page with two sections, system courses then special courses, loaded from
 * the live class search API under a fixed platform string. refresh starts both first-page requests
 * at once; each response fills its own section buffer, and the adapter's list is rebuilt only
 * after both sections have answered, always with the system section first. Later pages come from
 * the scroll listener and only extend the special courses, appended at the end of the list. The
 * page, loading and noMoreData fields coordinate paging, and stale or failed page responses are
 * dropped or rolled back.
 */
package com.welriza.app.activity.live;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.live.new_api.LiveClassSearchResponse;
import com.welriza.app.network.ApiClient;
import com.welriza.app.widget.NoAlphaItemAnimator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import api.LiveClassApi;

public class SpecialCourseTab implements LiveTab {
    /**
     * Per-section buffers for the page-1 merge; each gets a CategoryHeader when its response
     * arrives, so a non-empty buffer means that section has answered.
     */
    private List<Object> systemItems;
    private List<Object> specialItems;
    private View rootView;
    private RecyclerView recyclerView;
    private View emptyView;
    private LinearLayoutManager layoutManager;
    private LiveClassAdapter adapter;
    private String subject;
    private WeakReference<TabLiveFragment> fragmentRef;

    private int lastVisiblePosition;
    private int itemCount;
    private int preloadOffset = 2;
    private boolean loading = false;

    /**
     * Page of the special section only; the system section is always requested as page 1.
     */
    private int page = 1;

    private boolean noMoreData = false;

    public boolean rendered = false;

    private String category;

    /**
     * Builds the view at once from the fragment, so the fragment must still be reachable here; it
     * also calls animateCourseSystem(false) on it once.
     */
    public SpecialCourseTab(TabLiveFragment fragment, String subject) {
        this.subject = subject;
        fragmentRef = new WeakReference<>(fragment);

        rootView = LayoutInflater.from(fragmentRef.get().getContext()).inflate(R.layout.layout_live_common, null);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyView = rootView.findViewById(R.id.empty_view);
        layoutManager = new LinearLayoutManager(fragmentRef.get().getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new NoAlphaItemAnimator());
        adapter = new LiveClassAdapter(LiveClassAdapter.ListSource.KENEI_LIVE, fragmentRef.get().getActivity());
        recyclerView.setAdapter(adapter);
        fragmentRef.get().animateCourseSystem(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Forwards scroll state only while the fragment's currentTab is 1, calling
                // animateSvipIcon with true when idle and false otherwise.
                if (fragmentRef.get().currentTab == 1) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (fragmentRef != null && fragmentRef.get() != null) {
                            fragmentRef.get().animateSvipIcon(true);
                        }
                    } else {
                        if (fragmentRef != null && fragmentRef.get() != null) {
                            fragmentRef.get().animateSvipIcon(false);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy <= 0) return;
                itemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // 到倒数第 preloadOffset 个 item 就开始加载更多
                if (!loading && !noMoreData && itemCount <= lastVisiblePosition + preloadOffset) {
                    loading = true;
                    page++;
                    loadClasses(page, "专题课", category);
                }
            }
        });
    }

    @Override
    public void refresh() {
        if (fragmentRef.get() == null) {
            return;
        }
        // Fresh buffers restart the header logic, so the merge waits for both new page-1
        // responses.
        page = 1;
        noMoreData = false;
        systemItems = new ArrayList<>();
        specialItems = new ArrayList<>();
        recyclerView.scrollToPosition(0);
        // The system request always uses page 1 and is never paged further.
        loadClasses(1, "系统课", category);
        loadClasses(page, "专题课", category);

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

    /**
     * Sends type as the course type and keyword as the search keyword, puts this tab's subject in
     * the position LiveClassTab uses for category, and reads difficulty and grade from the
     * fragment on every call. Pages hold 6 rows for system courses and 12 otherwise.
     */
    public void loadClasses(int page, String type, String keyword) {
        if (fragmentRef.get() == null) {
            return;
        }
        String difficult = fragmentRef.get().navigate.difficult.getValue();
        boolean isSystem = "系统课".equals(type);
        int pageSize = isSystem ? 6 : 12;
        String grade = fragmentRef.get().navigate.grade;
        Log.d("tablive", "page " + page + " type " + type + " subject " + this.subject + " difficult " + difficult + " grade " + grade);
        ApiClient.getApiRetrofit()
                .create(LiveClassApi.class)
                .searchLiveClasses(page, pageSize, type, keyword,
                        null, "质心灵动量", this.subject, difficult, grade)
                .compose(fragmentRef.get().bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<LiveClassSearchResponse>(fragmentRef.get().getContext()) {
                    @Override
                    public void onNext(LiveClassSearchResponse response) {
                        super.onNext(response);
                        loading = false;
                        if (response.getCode() == 1) {
                            if (page == 1) {
                                if (isSystem) {
                                    if (systemItems.size() == 0) {
                                        systemItems.add(new CategoryHeader(type));
                                    }
                                    systemItems.addAll(response.getItems());
                                } else {
                                    if (specialItems.size() == 0) {
                                        specialItems.add(new CategoryHeader(type));
                                    }
                                    specialItems.addAll(response.getItems());
                                }
                                // Merges only after both sections have answered, in whichever
                                // order they arrive, and leaves out a section holding only its
                                // header. Example: system returns 0 rows and special 5, so the
                                // list becomes the special header plus 5 rows.
                                if (systemItems.size() > 0 && specialItems.size() > 0) {
                                    List<Object> items = new ArrayList<>();
                                    if (systemItems.size() > 1) {
                                        items.addAll(systemItems);
                                    }
                                    if (specialItems.size() > 1) {
                                        items.addAll(specialItems);
                                    }
                                    adapter.setItems(items);
                                }

                                // More than one row means more than a lone header; before both
                                // sections answer, this checks whatever the adapter already holds.
                                emptyView.setVisibility(adapter.getItemCount() > 1 ? View.GONE : View.VISIBLE);

                            } else {
                                // Drops a later-page response whose page no longer matches the
                                // field, such as one requested before a refresh.
                                if (page != SpecialCourseTab.this.page) {
                                    return;
                                }
                                adapter.addItems(response.getItems());
                                if (response.getItems().size() == 0) {
                                    noMoreData = true;
                                }
                                emptyView.setVisibility(View.GONE);
                            }
                        } else {
                            // A failure code rolls the counter back just as a network error does,
                            // so the next scroll retries that page.
                            if (page > 1 && page == SpecialCourseTab.this.page) {
                                SpecialCourseTab.this.page--;
                            }
                            App.getInstance().showToast(response.getMsg());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        loading = false;
                        if (page > 1 && page == SpecialCourseTab.this.page) {
                            SpecialCourseTab.this.page--;
                        }
                    }
                });
    }

    /**
     * Marker row placed at the start of each section in the mixed item list, carrying the
     * section's type string as its title.
     */
    public class CategoryHeader {
        public String title;

        public CategoryHeader(String title) {
            this.title = title;
        }
    }
}
