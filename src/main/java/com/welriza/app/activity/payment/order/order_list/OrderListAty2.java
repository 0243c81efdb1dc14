/*
 * Shows the user's orders in three tabs (all, unpaid, paid), each a PageFragment that pages
 * through orders from the charge API. Each page reports the unpaid and paid counts back to the
 * activity through OrderListBridge, and the activity rewrites the tab titles with them. The
 * activity keeps pageFragments indexed by each page's "state" argument, so an order refreshed
 * after a pay-success local broadcast or returned by request 1000 replaces the matching entry in
 * the visible page's adapter. Network calls made by the activity share one reference-counted
 * progress dialog. Each page also ticks its adapter once a second while it is resumed.
 */
package com.welriza.app.activity.payment.order.order_list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.BaseFragment;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.order.Order3;
import com.welriza.app.bean.order.OrderDetailResponse;
import com.welriza.app.bean.order.OrderListResponse3;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.widget.NoAlphaItemAnimator;
import com.welriza.app.widget.ZXIndicatorTitleView;
import com.welriza.app.widget.dialog.ZXProgressFragDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.trello.rxlifecycle.android.FragmentEvent;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import api.CartApi;
import api.ChargeApi;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import base.BaseResponse;

public class OrderListAty2 extends BaseActivity implements OrderListBridge {


    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    private RefreshLayout refreshLayout;
    private PageFragment[] pageFragments;
    /**
     * Mutable on purpose: updateTabCounts rewrites entries 1 and 2. The index order matches the
     * page position and the "state" value each page sends to the server.
     */
    private final String[] tabTitles = new String[]{"全部", "待支付", "已支付"};
    private ZXProgressFragDialog progressDialog;
    /**
     * Number of outstanding show requests. The dialog is added only on the 0 to 1 step and
     * dismissed only on the 1 to 0 step.
     */
    private int progressCount;

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With only three pages, a limit of 4 keeps every page's view alive, so swiping never
        // destroys a page's list or refresh layout.
        viewPager.setOffscreenPageLimit(4);
        pageFragments = new PageFragment[3];
        // Pages restored by the fragment manager after recreation are not passed through getItem.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof PageFragment) {
                // Restored pages are indexed by their "state" argument. It equals their position
                // because getItem passes the position to newInstance.
                pageFragments[f.getArguments().getInt("state", 0)] = (PageFragment) f;
            }
        }
        viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));

        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.25f);
        // Without adjust mode, titles keep their natural width and the bar scrolls instead of
        // stretching the titles to fill the width.
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setLineWidth(DensityUtil.dp2px(16));
                linePagerIndicator.setRoundRadius(DensityUtil.dp2px(2));
                linePagerIndicator.setYOffset(DensityUtil.dp2px(0));
                linePagerIndicator.setColors(Color.parseColor("#00C7BF"));
                linePagerIndicator.setLineHeight(DensityUtil.dp2px(3));
                return linePagerIndicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ZXIndicatorTitleView clipPagerTitleView = new ZXIndicatorTitleView(context);
                clipPagerTitleView.setText(tabTitles[index]);
                clipPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                clipPagerTitleView.setPadding(DensityUtil.dp2px(16), 0, DensityUtil.dp2px(16), 0);
                clipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                return clipPagerTitleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding makes page swipes move the indicator line and the selected title.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        refreshLayout = findViewById(R.id.refreshLayout);

        // The activity-level layout is inert; each page does its own pull-to-refresh and
        // load-more.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

    }


    public static void start(Context context) {
        Intent intent = new Intent(context, OrderListAty2.class);
        // If this activity is already in the task, the activities above it are cleared and the
        // existing instance is reused instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void updateTabCounts(int unpaid, int payed) {
        // For example, unpaid 3 and paid 5 give titles "待支付(3)" and "已支付(5)". notifyDataSetChanged
        // makes the navigator call getTitleView again, which rereads tabTitles.
        tabTitles[1] = "待支付(" + unpaid + ")";
        tabTitles[2] = "已支付(" + payed + ")";
        magicIndicator.getNavigator().notifyDataSetChanged();
    }


    public class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the fragment manager holds no fragment for this position, so the
            // array always points at the instance that is actually shown.
            pageFragments[position] = PageFragment.newInstance(position);

            return pageFragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            // Fixed at 3 to match tabTitles and the size of pageFragments.
            return 3;
        }
    }

    /**
     * Trace: show with count 0 goes to 1 and adds the dialog. A second show goes from 1 to 2 and
     * returns. A hide goes from 2 to 1 and returns. The next hide goes from 1 to 0 and dismisses.
     * A hide at count 0, or before any dialog exists, does nothing, so extra hides cannot drive
     * the count negative.
     */
    private void toggleProgress(boolean show) {
        if (!show && progressDialog == null) {
            return;
        }
        if (show) {
            if (progressCount++ > 0) {
                return;
            }
        } else if (progressCount == 0 || --progressCount > 0) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ZXProgressFragDialog();
        }
        if (show) {
            // commitAllowingStateLoss lets the dialog be shown even after the activity's state has
            // been saved, without throwing.
            getSupportFragmentManager().beginTransaction().add(progressDialog, progressDialog.getClass().getSimpleName()).commitAllowingStateLoss();
        } else {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void addToCart(String orderId, final OrderListAdapter adapter, final int position) {
        // Called by a page's adapter. The adapter and position are passed in so the row can be
        // hidden once the server accepts it.
        toggleProgress(true);
        ApiClient.getApiRetrofit().create(CartApi.class)
                .addCartGoods(orderId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        toggleProgress(false);
                        // Code 1 is success: the order's row at position is hidden. Any other code
                        // shows the server's message.
                        if (baseResponse.getCode() == 1) {
                            App.getInstance().showToast("已加入购课单");
                            adapter.setItemHidden(position);
                        } else {
                            App.getInstance().showToast(baseResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The error path also releases the progress count; otherwise the dialog
                        // would stay up for every later request.
                        toggleProgress(false);
                    }
                });
    }

    /**
     * Reloads one order after a payment. Only the currently visible page's adapter is updated; the
     * other pages keep their old copy until they reload.
     */
    private void fetchOrderDetail(String orderId) {
        toggleProgress(true);
        ApiClient.getLapiRetrofit().create(ChargeApi.class)
                .queryOrderDetail(orderId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<OrderDetailResponse>() {
                    @Override
                    public void onNext(OrderDetailResponse orderResponse) {
                        super.onNext(orderResponse);
                        toggleProgress(false);
                        // The progress count was already released above, so returning early on a
                        // null body keeps the count balanced.
                        if (orderResponse == null) {
                            return;
                        }
                        if (orderResponse.getCode() == 1) {
                            if (orderResponse.data != null) {
                                int current = viewPager.getCurrentItem();
                                pageFragments[current].adapter.updateOrder(orderResponse.data);
                                pageFragments[current].adapter.notifyDataSetChanged();
                            }
                        } else {
                            App.getInstance().showToast(orderResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        toggleProgress(false);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 returns the changed order as the serializable "order" extra. Results with
        // any other code, or that are not OK, are ignored.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                Order3 order = (Order3) data.getSerializableExtra("order");
                if (order == null) {
                    return;
                }
                int current = viewPager.getCurrentItem();
                pageFragments[current].adapter.updateOrder(order);
                pageFragments[current].adapter.notifyDataSetChanged();
            }
        }
    }

    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            // The broadcast carries the paid order's number in "order_no"; a missing or empty
            // value triggers no request.
            String orderId = intent.getStringExtra("order_no");
            if (!TextUtils.isEmpty(orderId)) {
                fetchOrderDetail(orderId);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list2);
        initViews();
        // The receiver stays registered for the activity's whole lifetime, matching the unregister
        // call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver, new IntentFilter("com.welriza.app.orderlist.paysuccess"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
        super.onDestroy();
    }

    /**
     * One tab's order list. Its "state" argument is both the server filter and its slot in
     * pageFragments.
     */
    public static class PageFragment extends BaseFragment {

        private RecyclerView recyclerView;
        private OrderListAdapter adapter;
        private SmartRefreshLayout refreshLayout;
        /**
         * Tab index 0, 1 or 2, read from the arguments in onCreate.
         */
        private int state;
        public OrderListBridge bridge;
        /**
         * Last page that loaded successfully. Load-more asks for page + 1, and refresh resets it
         * to 1 only once the response succeeds.
         */
        private int page = 1;
        private View emptyView;
        private Subscription timer;


        public static PageFragment newInstance(int state) {
            PageFragment pageFragment = new PageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("state", state);
            pageFragment.setArguments(bundle);
            return pageFragment;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The host must implement OrderListBridge, because loadPage reports tab counts through
            // it; any other host fails fast.
            if (activity instanceof OrderListBridge) {
                bridge = (OrderListBridge) activity;
            } else {
                throw new RuntimeException(activity.getClass().getName() + " is not implements FragBridge !");
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            state = getArguments().getInt("state", 0);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.page_item_order_list, container, false);
            refreshLayout = (SmartRefreshLayout) v.findViewById(R.id.refreshLayout);
            refreshLayout.setEnableHeaderTranslationContent(true);
            refreshLayout.setEnableAutoLoadMore(false);
            refreshLayout.setEnableOverScrollDrag(true);
            refreshLayout.setEnableOverScrollBounce(true);
            refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout layout) {
                    loadPage(page + 1, state);
                }
            });
            refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout layout) {
                    loadPage(1, state);
                }
            });
            recyclerView = v.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setItemAnimator(new NoAlphaItemAnimator());
            // The adapter gets this fragment, so its rows can reach the bridge and the fragment's
            // context.
            adapter = new OrderListAdapter(this);
            recyclerView.setAdapter(adapter);
            emptyView = v.findViewById(R.id.empty_view);
            return v;
        }

        @Override
        public void onResume() {
            super.onResume();
            startTimer();
        }

        // Ticks the adapter once a second while the fragment is alive
        private void startTimer() {
            // Guards against starting a second timer on each resume. A timer unsubscribed by the
            // lifecycle binding is replaced.
            if (timer == null || timer.isUnsubscribed()) {
                // bindToLifecycle ends this interval at the event that mirrors its start (pause,
                // since it starts in onResume), so the ticks stop while the page is not resumed.
                timer = Observable.interval(1, TimeUnit.SECONDS)
                        .compose(bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Long>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                timer.isUnsubscribed();
                            }

                            @Override
                            public void onNext(Long aLong) {
                                if (adapter != null) {
                                    // The adapter may be null if a tick arrives before
                                    // onCreateView has built it.
                                    adapter.notifyPendingItems();
                                }
                            }
                        });
            }
        }

        /**
         * The parameters shadow the fields on purpose. this.page changes only after a successful
         * response, so a failed load-more retries the same page.
         */
        private void loadPage(final int page, final int state) {
            ApiClient.getLapiRetrofit().create(ChargeApi.class)
                    .getPagedOrders(page, 20, state)
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<OrderListResponse3>() {
                        @Override
                        public void onNext(OrderListResponse3 orderResponse) {
                            super.onNext(orderResponse);
                            // The spinner that matches the request is always stopped first,
                            // whatever the response says.
                            if (page == 1) {
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                            if (orderResponse.getCode() == 1) {
                                if (orderResponse.data != null) {
                                    // Every successful load refreshes the tab titles, so any page
                                    // can update the counts.
                                    bridge.updateTabCounts(orderResponse.data.orders_unpaid, orderResponse.data.orders_charged);
                                    if (page == 1) {
                                        // Page 1 replaces the list rather than appending to it.
                                        // The empty view reflects only the first page's result.
                                        adapter.clear();
                                        if (orderResponse.data.orders == null || orderResponse.data.orders.size() == 0) {
                                            emptyView.setVisibility(View.VISIBLE);
                                        } else {
                                            emptyView.setVisibility(View.GONE);
                                        }
                                    }
                                    // A null list is treated as empty so addOrders never receives
                                    // null.
                                    adapter.addOrders(orderResponse.data.orders != null ? orderResponse.data.orders : Collections.<Order3>emptyList());
                                    adapter.notifyDataSetChanged();
                                    PageFragment.this.page = page;
                                    // total is compared with the page number as a page count. For
                                    // example, with total 3, loading page 3 disables further
                                    // load-more.
                                    if (PageFragment.this.page == orderResponse.data.total) {
                                        refreshLayout.finishLoadMoreWithNoMoreData();
                                    }
                                    return;
                                }
                            }
                            // Reached when the code is not 1, or when the code is 1 but data is
                            // null.
                            App.getInstance().showToast(orderResponse.getMsg());
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // Only the spinner is stopped. The list and page stay as they were, so
                            // the user can pull again.
                            if (page == 1) {
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                        }
                    });
        }

        @Override
        public void lazyLoad() {
            refreshLayout.autoRefresh();
        }
    }

}
