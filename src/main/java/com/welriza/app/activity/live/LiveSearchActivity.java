/*
 * Runs a live-class search screen with a search box, a two-column hot-keyword grid, a wrapping
 * strip of recent searches and a paged result list. Submitting text, tapping a hot word or tapping
 * a history entry all lead into searchCourses, which hides the hot and history panels and requests
 * a page of 12 results. Scrolling near the end raises page and calls it again. The shared fields
 * page, noMore, loading and keyword decide whether a response replaces or extends the list, or is
 * dropped. History is stored in preferences as one comma-joined string, and saveSearchHistory must
 * run before loadHistory because loadHistory only appends to historyList.
 */
package com.welriza.app.activity.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.live.HotWordsResponse;
import com.welriza.app.bean.live.new_api.LiveClassSearchResponse;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.KeyboardUtil;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.util.ThemeUtil;
import com.coorchice.library.SuperTextView;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.helper.StringUtil;

import api.LiveClassApi;

public class LiveSearchActivity extends BaseActivity {

    private RecyclerView hotWordsRecycler;
    private ImageView backButton;
    private EditText searchEdit;
    private View clearButton;
    private LinearLayoutManager linearLayoutManager;
    private View emptyView;
    private TextView emptyTip;
    /**
     * Refreshed on every downward scroll from the layout manager; only the scroll listener reads
     * it.
     */
    private int totalItemCount;
    private int lastVisibleItem;
    // Load the next page when the last visible item is this close to the end
    private int preloadThreshold = 2;
    /**
     * Set when a next-page request starts and cleared in both onNext and onError of searchCourses,
     * so a scroll cannot fire a second page load while one is pending.
     */
    private boolean loading = false;
    /**
     * One-based page number sent to the search call; a value of 1 makes the response replace the
     * list, any higher value appends to it.
     */
    private int page = 1;
    /**
     * Set once a later page comes back empty, which stops the scroll listener from requesting more
     * until a new typed search or a cleared box resets it.
     */
    private boolean noMore = false;
    /**
     * Holds the trimmed current query; an empty value makes in-flight search and recommendation
     * responses be ignored, so clearing the box wins over late results.
     */
    private String keyword;
    private LiveClassAdapter liveClassAdapter;
    private RecyclerView classRecycler;
    private TextView sectionTitle;
    private GridLayoutManager hotWordsLayoutManager;
    private HotWordsAdapter hotWordsAdapter;
    private FrameLayout historyFrame;
    private FrameLayout hotWordsFrame;
    private LinearLayout historyHeader;
    private RecyclerView historyRecycler;
    private FlexboxLayoutManager flexLayoutManager;
    private TextView emptyHistoryText;
    /**
     * This same list object is handed to historyAdapter, so clearing or filling it changes what
     * the adapter shows before any notify call.
     */
    private List<String> historyList = new ArrayList<>();
    private HistoryAdapter historyAdapter;
    private ItemClickListener hotWordsListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Reads the tapped keyword straight from the adapter's list, so the position must
            // still be valid for the current hot-word items.
            String str = hotWordsAdapter.items.get(position).getKeywords();
            if (!TextUtils.isEmpty(str)) {
                keyword = str;
                searchEdit.setText(str);
                // Unlike a typed search, this path does not reset page or noMore, so the request
                // uses whatever page value is current.
                searchCourses(str);
                // saveSearchHistory clears historyList and loadHistory refills it from
                // preferences; reversing the two calls would make the list grow with duplicates.
                saveSearchHistory(str);
                loadHistory();
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("学科", SubjectManager.getCurrentSubject().getName());
                hashMap.put("关键词", str);
                // Reports the click as an analytics event with the current subject name and the
                // chosen keyword.
                SensorsTracker.INSTANCE.trackEventWithProps(activityContext, "直播搜索_热门搜索_点击", hashMap);
            }
        }
    };
    private ItemClickListener historyListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // History entries are plain strings, so the tapped string itself becomes the new
            // keyword.
            String str = historyAdapter.items.get(position);
            if (!TextUtils.isEmpty(str)) {
                keyword = str;
                searchEdit.setText(str);
                searchCourses(str);
                // Saving moves this entry to the front of the stored history before the strip is
                // reloaded.
                saveSearchHistory(str);
                loadHistory();
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("学科", SubjectManager.getCurrentSubject().getName());
                hashMap.put("关键词", str);
                SensorsTracker.INSTANCE.trackEventWithProps(activityContext, "直播搜索_搜索历史_点击", hashMap);
            }
        }
    };

    /**
     * Convenience launcher; it adds no extras, so the screen always opens with an empty query.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, LiveSearchActivity.class));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_search);
        // Views and adapters must exist before the loaders run, because both loaders write into
        // adapters created here.
        initViews();
        loadHotWords();
        // historyList is empty at this point, so this load reflects only what preferences hold.
        loadHistory();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("学科", SubjectManager.getCurrentSubject().getName());
        // Logs a page-load analytics event tagged with the current subject name.
        SensorsTracker.INSTANCE.trackEventWithProps(activityContext, "直播搜索_搜索页面_加载", hashMap);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        searchEdit = (EditText) findViewById(R.id.edittext);
        clearButton = findViewById(R.id.iv_clear_password);
        emptyView = findViewById(R.id.empty_view);
        emptyTip = (TextView) findViewById(R.id.tv_empty_tip);
        classRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        hotWordsRecycler = (RecyclerView) findViewById(R.id.rv_hotwords);
        linearLayoutManager = new LinearLayoutManager(this);
        classRecycler.setLayoutManager(linearLayoutManager);
        // The adapter starts in the search list type; loadRecommendCourses and searchCourses
        // switch it between search and recommendation types later.
        liveClassAdapter = new LiveClassAdapter(LiveClassAdapter.ListSource.SEARCH,this);
        classRecycler.setAdapter(liveClassAdapter);
        sectionTitle = (TextView) findViewById(R.id.recyclerView_h);
        hotWordsFrame = (FrameLayout) findViewById(R.id.fl_hot);
        // Two columns, so hot words are laid out in pairs row by row.
        hotWordsLayoutManager = new GridLayoutManager(activityContext, 2);
        hotWordsAdapter = new HotWordsAdapter();
        // The listener must be set before the adapter creates any holders, because each holder
        // copies it once in onCreateViewHolder.
        hotWordsAdapter.setItemClickListener(hotWordsListener);
        hotWordsRecycler.setAdapter(hotWordsAdapter);
        hotWordsRecycler.setLayoutManager(hotWordsLayoutManager);
        historyFrame = (FrameLayout) findViewById(R.id.fl_history);
        historyHeader = (LinearLayout) historyFrame.findViewById(R.id.ll_history_h);
        historyAdapter = new HistoryAdapter();
        historyAdapter.setItemClickListener(historyListener);
        historyRecycler = (RecyclerView) findViewById(R.id.rv_history);
        historyRecycler.setAdapter(historyAdapter);
        flexLayoutManager = new FlexboxLayoutManager(activityContext);
        // Wrapping lets history chips of different widths flow onto as many rows as they need.
        flexLayoutManager.setFlexWrap(FlexWrap.WRAP);
        historyRecycler.setLayoutManager(flexLayoutManager);
        hotWordsFrame.setVisibility(View.VISIBLE);
        historyFrame.setVisibility(View.VISIBLE);
        emptyHistoryText = (TextView) findViewById(R.id.tv_empty_history);
        findViewById(R.id.clear_history).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Empties the in-memory history first, so the reload below starts from an empty
                // list rather than appending to old entries.
                historyList.clear();
                PreferenceUtil.putStringIfNotEmpty(activityContext, "search_history", "");
                loadHistory();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        findViewById(R.id.btn_1).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Implements infinite scrolling for the result list by requesting the next page when the
        // end comes near.
        classRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int deltaX, int deltaY) {
                super.onScrolled(recyclerView, deltaX, deltaY);
                // While the empty tip reports visible no more pages are requested.
                if (emptyTip.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Only downward scrolls (positive deltaY) can trigger a load; upward or zero
                // movement returns early.
                if (deltaY <= 0) {
                    return;
                }
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if (!loading && !noMore) {
                    // For example, with 12 items loaded and the last visible position at 10, 12 <=
                    // 10 + 2 holds, so page goes from 1 to 2 and the next 12 results are fetched.
                    if (totalItemCount <= lastVisibleItem + preloadThreshold) {
                        loading = true;
                        page++;
                        searchCourses(keyword);
                    }
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
                // Accepts either the editor action id 3 or an Enter key event; keyEvent can be
                // null for editor actions, hence the null check before reading its key code.
                if (actionID == 3 || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // The trimmed text becomes the keyword, so a query of only spaces counts as
                    // empty and triggers nothing.
                    keyword = searchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        // A typed search always starts over at page 1 and re-enables paging.
                        page = 1;
                        noMore = false;
                        KeyboardUtil.hideKeyboardFromView(searchEdit, activityContext);
                        searchCourses(keyword);
                        saveSearchHistory(keyword);
                        loadHistory();
                    }
                    // The event is consumed even when the keyword is empty, so an empty submit
                    // does nothing visible.
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the box, typed or via the clear button, fully resets the search state
                // and brings back the hot-word and history panels.
                if (TextUtils.isEmpty(editable.toString())) {
                    clearButton.setVisibility(View.GONE);
                    page = 1;
                    noMore = false;
                    // Clearing the keyword here makes any search response still in flight return
                    // early instead of repopulating the list.
                    keyword = "";
                    hotWordsFrame.setVisibility(View.VISIBLE);
                    historyFrame.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // Passing null is how the result adapter is emptied.
                    liveClassAdapter.setItems(null);
                    sectionTitle.setVisibility(View.GONE);
                } else {
                    // Any non-empty text, even spaces only, shows the clear button.
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Setting empty text routes through afterTextChanged, which performs the actual
                // reset.
                searchEdit.setText("");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Fetches the hot keyword list once on create; the subscription is bound to the activity
     * lifecycle.
     */
    private void loadHotWords() {
        ApiClient.getApiRetrofit()
                .create(LiveClassApi.class)
                .getKeywords()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<HotWordsResponse>(this) {
                    @Override
                    public void onNext(HotWordsResponse hotWordsResponse) {
                        super.onNext(hotWordsResponse);
                        // Replaces the hot-word items with the response list; a null list clears
                        // the grid.
                        hotWordsAdapter.setItems(hotWordsResponse.getItems());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Errors are left entirely to the base subscriber's handling.
                        super.onError(throwable);
                    }
                });
    }

    /**
     * Fills the result list with recommended classes, used only when a search returns nothing.
     */
    private void loadRecommendCourses() {
        ApiClient.getApiRetrofit()
                .create(LiveClassApi.class)
                .getHotLives()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<LiveClassSearchResponse>(this) {
                    @Override
                    public void onNext(LiveClassSearchResponse liveClassSearchResponse) {
                        super.onNext(liveClassSearchResponse);
                        // A code of 1 is treated as success; any other code shows the server
                        // message as a toast.
                        if (liveClassSearchResponse.getCode() == 1) {
                            // If the box was cleared after the search, the recommendations are
                            // discarded.
                            if (TextUtils.isEmpty(keyword)) {
                                return;
                            }
                            if (page == 1) {
                                // On the first page the list type switches to the recommendation
                                // type before items are set, so they bind with that type.
                                liveClassAdapter.setListType(LiveClassAdapter.ListSource.SEARCH_RECOMMEND);
                                liveClassAdapter.setItems(liveClassSearchResponse.getItems());
                            } else {
                                liveClassAdapter.addItems(liveClassSearchResponse.getItems());
                                // The recommendation call takes no page argument, so an empty
                                // append is what sets noMore here.
                                if (liveClassSearchResponse.getItems().size() == 0) {
                                    noMore = true;
                                }
                            }
                        } else {
                            App.getInstance().showToastIcon(liveClassSearchResponse.getMsg(), 0);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }
                });
    }

    /**
     * Appends the stored comma-separated entries to historyList without clearing it, then toggles
     * the header or empty-history text based on the result.
     */
    private void loadHistory() {
        String str = PreferenceUtil.getStringWithDefault(activityContext, "search_history", "");
        if (!TextUtils.isEmpty(str)) {
            // For example, a stored value "a,b,c" adds three entries in that order; an empty
            // stored string adds nothing.
            for (String str2 : str.split(",")) {
                historyList.add(str2);
            }
        }
        // Hands over historyList itself, so the adapter and this activity share one list.
        historyAdapter.setItems(historyList);
        if (historyList.size() > 0) {
            historyHeader.setVisibility(View.VISIBLE);
            emptyHistoryText.setVisibility(View.GONE);
            return;
        }
        historyHeader.setVisibility(View.GONE);
        emptyHistoryText.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the hot and history panels, then requests page number page with 12 results per page
     * for the given text.
     */
    private void searchCourses(String str) {
        hotWordsFrame.setVisibility(View.GONE);
        historyFrame.setVisibility(View.GONE);
        ApiClient.getApiRetrofit()
                .create(LiveClassApi.class)
                .searchLiveClassesWithSearchFlag(page, 12, null, null, str, 1)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<LiveClassSearchResponse>(this) {
                    @Override
                    public void onNext(LiveClassSearchResponse liveClassSearchResponse) {
                        super.onNext(liveClassSearchResponse);
                        // Cleared before the success check, so even a failure code unblocks
                        // further paging.
                        loading = false;
                        if (liveClassSearchResponse.getCode() == 1) {
                            if (TextUtils.isEmpty(keyword)) {
                                return;
                            }
                            // Page 1 replaces the list; later pages append, and an empty later
                            // page marks the end of results.
                            if (page == 1) {
                                liveClassAdapter.setItems(liveClassSearchResponse.getItems());
                            } else {
                                liveClassAdapter.addItems(liveClassSearchResponse.getItems());
                                if (liveClassSearchResponse.getItems().size() == 0) {
                                    noMore = true;
                                }
                            }
                            String name = SubjectManager.getCurrentSubject().getName();
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("学科", name);
                            hashMap.put("关键字", str);
                            // The result flag reflects the whole adapter after this page was
                            // merged, not just this response.
                            hashMap.put("搜索结果", liveClassAdapter.getItemCount() == 0 ? "无课程" : "有课程");
                            SensorsTracker.INSTANCE.trackEventWithProps(App.getInstance().getApplicationContext(), "直播_搜索课程", hashMap);
                            sectionTitle.setVisibility(View.VISIBLE);
                            // An empty list after merging switches to the recommendation fallback
                            // and shows the empty view with the searched keyword in its tip.
                            if (liveClassAdapter.getItemCount() == 0) {
                                loadRecommendCourses();
                                sectionTitle.setText("大佬们都在买");
                                emptyView.setVisibility(View.VISIBLE);
                                emptyTip.setText(String.format("没有与“%s”相关的课程，\n搜索其他课程试试哦", keyword));
                            } else {
                                // With results present, the adapter goes back to the search type
                                // and the empty view is hidden.
                                liveClassAdapter.setListType(LiveClassAdapter.ListSource.SEARCH);
                                sectionTitle.setText("相关课程");
                                emptyView.setVisibility(View.GONE);
                            }
                        } else {
                            App.getInstance().showToastIcon(liveClassSearchResponse.getMsg(), 0);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // Clearing loading here lets the next scroll retry the same page, since
                        // page was already raised.
                        loading = false;
                    }
                });
    }

    /**
     * Holds one hot-word cell and forwards clicks with the adapter position to the listener given
     * at creation.
     */
    public class HotWordsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView indexText;
        public TextView titleText;
        /**
         * Null until setClickListener runs; clicks are then only tracked, not forwarded.
         */
        public ItemClickListener clickListener;

        public HotWordsViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            indexText = (TextView) view.findViewById(R.id.tv_index);
            titleText = (TextView) view.findViewById(R.id.tv_title);
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            clickListener = itemClickListener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onItemClick(view, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * Shows hot keywords with a one-based rank number whose color depends on the rank.
     */
    public class HotWordsAdapter extends RecyclerView.Adapter<HotWordsViewHolder> {
        private ItemClickListener itemClickListener;
        private List<HotWordsResponse.Items> items = new ArrayList<>();

        private int orangeColor = ThemeUtil.getThemeColor(activityContext, R.attr.brandColorOrange, R.color.brandColorOrange);
        // Index colors for the first, second, third and all later hot words
        private int[] indexColors = new int[]{
                ThemeUtil.getThemeColor(activityContext, R.attr.brandDanger, R.color.brandDanger),
                orangeColor,
                orangeColor,
                ThemeUtil.getThemeColor(activityContext, R.attr.textColorLight, R.color.textColorLight)};

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(HotWordsViewHolder hotWordsViewHolder, int position) {
            String str = items.get(position).getKeywords();
            // For example, position 0 uses the first color, positions 1 and 2 the orange color,
            // and position 7 is capped to 3 and uses the last color.
            Integer num = Math.min(position, indexColors.length - 1);
            // Positions are zero-based, so the displayed rank is position + 1.
            hotWordsViewHolder.indexText.setText("" + (position + 1));
            hotWordsViewHolder.indexText.setTextColor(indexColors[num]);
            hotWordsViewHolder.titleText.setText(str);
        }

        @Override
        public HotWordsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_live_search_hot, null);
            HotWordsViewHolder hotWordsViewHolder = new HotWordsViewHolder(view);
            // Copies the adapter's current listener into the holder, so a listener set after
            // holders exist does not reach them.
            hotWordsViewHolder.setClickListener(itemClickListener);
            return hotWordsViewHolder;
        }

        /**
         * A null list clears the current items; otherwise the caller's list is used directly, so
         * later changes to it show up without another call.
         */
        public void setItems(List<HotWordsResponse.Items> items){
            if(items==null){
                this.items.clear();
            }else{
                this.items = items;
            }
            notifyDataSetChanged();
        }

        public void setItemClickListener(ItemClickListener itemClickListener){
            this.itemClickListener = itemClickListener;
        }
    }

    /**
     * The whole item view is the click target; clicks forward the adapter position to the
     * listener.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ItemClickListener clickListener;

        public HistoryViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            clickListener = itemClickListener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Shows history strings as chips; the item layout's root view is cast to SuperTextView when
     * bound.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {
        private ItemClickListener itemClickListener;
        private List<String> items = new ArrayList<>();

        /**
         * Same rules as the hot-word adapter: null empties the list, otherwise the given list is
         * used by reference.
         */
        public void setItems(List<String> str) {
            if (str == null) {
                items.clear();
            } else {
                items = str;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder historyViewHolder, int position) {
            String str = items.get(position);
            // Empty strings skip setText, so such a chip keeps whatever text the view already had.
            if (!TextUtils.isEmpty(str)) {
                ((SuperTextView) historyViewHolder.itemView).setText(str);
            }
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup vieGroup, int viewType) {
            View view = LayoutInflater.from(vieGroup.getContext()).inflate(R.layout.list_item_live_search_history, vieGroup, false);
            HistoryViewHolder viewHolder = new HistoryViewHolder(view);
            // The holder keeps the listener present at creation time, so it must be set before the
            // list first lays out.
            viewHolder.setClickListener(itemClickListener);
            return viewHolder;
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }

    // Stores the keyword first, followed by up to four other distinct previous keywords
    public void saveSearchHistory(String str) {
        // The keyword is trimmed, but the untrimmed value is what gets stored.
        keyword = str.toString().trim();
        if (!TextUtils.isEmpty(str)) {
            List arrayList = new ArrayList();
            arrayList.add(str);
            for (int i = 0; i < historyList.size(); i++) {
                // For example, with history [a, b, c, d, e] and a search for "c", the new list is
                // [c, a, b, d, e]; searching a new "f" gives [f, a, b, c, d].
                if (!historyList.get(i).equals(str) && arrayList.size() < 5) {
                    arrayList.add(historyList.get(i));
                }
            }
            // Cleared so that the following loadHistory rebuilds the list from preferences instead
            // of appending to the old entries.
            historyList.clear();
            String join = StringUtil.join(arrayList, ",");
            // The joined string replaces the stored history; nothing is written when the keyword
            // is empty.
            PreferenceUtil.putStringIfNotEmpty(activityContext, "search_history", join);
        }
    }

}
