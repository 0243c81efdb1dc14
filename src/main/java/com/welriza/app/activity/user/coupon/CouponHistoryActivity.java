/*
 * Shows the user's coupon redemption history in a pull-to-refresh list. onCreate inflates the
 * layout, and initView wires the title bar, the empty-state view, the adapter and the refresh
 * handler. Every pull, and the automatic refresh posted 150 ms after setup, calls loadCoupons.
 * loadCoupons fetches through CouponApi on RxSchedulers' schedulers, bound to the activity
 * lifecycle, and ends the refresh animation on both success and error. A non-empty result is
 * sorted by used_at, largest first, before it reaches the adapter, while an empty result shows the
 * empty-state view instead.
 */
package com.welriza.app.activity.user.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.adapter.coupon.CouponHistoryAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.coupon.CouponHistory;
import com.welriza.app.bean.coupon.CouponHistoryResponse;
import com.welriza.app.network.ApiClient;
import com.welriza.app.widget.EmptyView;
import com.welriza.app.widget.TitleBar;

import refresh.PtrHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Collections;
import java.util.Comparator;

import api.CouponApi;

public class CouponHistoryActivity extends BaseActivity {
    private EmptyView stateView;
    private RecyclerView recyclerView;
    private CouponHistoryAdapter adapter;
    private PtrFrameLayout refreshLayout;
    /**
     * Created once per activity instance when the field is initialised, and reused by every
     * refresh.
     */
    private CouponApi couponApi = ApiClient.getApiRetrofit().create(CouponApi.class);

    public static void start(Context context) {
        Intent intent = new Intent(context, CouponHistoryActivity.class);
        context.startActivity(intent);
    }

    private void initView() {

        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setRightIcon(0);
        titleBar.setTitle("兑换记录");
        titleBar.setClickListener(new TitleBar.ClickListener() {

            @Override
            public void onLeftClick(View v) {
                // The left title-bar button closes the screen directly; the right one does
                // nothing.
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }

        });

        // Wraps the stateview layout so loadCoupons can show an icon and message when there are no
        // records, or hide it once items arrive.
        stateView = new EmptyView(findViewById(R.id.stateview));


        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CouponHistoryAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        PtrHelper.setup(refreshLayout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when recyclerView is scrolled to its top, so
                // pulling down mid-list scrolls the list instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadCoupons();
            }
        });

        // Posting with a 150 ms delay lets the layout settle first; autoRefresh shows the header
        // and triggers onRefreshBegin, which calls loadCoupons.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }

        }, 150);

    }

    private void loadCoupons() {
        // bindToLifecycle is applied before the scheduler transform so the subscription is tied to
        // this activity's lifecycle.
        couponApi.getUserCoupons()
                .compose(this.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<CouponHistoryResponse>(this.activityContext) {
                    @Override
                    public void onNext(CouponHistoryResponse resp) {
                        super.onNext(resp);
                        // refreshComplete runs before any result check, so the header is released
                        // whatever the response holds.
                        refreshLayout.refreshComplete();
                        // Only a result of 1 counts as success; any other value shows a toast and
                        // leaves the current list and state view unchanged.
                        if (resp.getResult() == 1) {
                            if (resp.getCoupons().size() == 0) {
                                stateView.show(R.drawable.icon_course_empty, "暂无兑换记录");
                            } else {
                                // newest first
                                Collections.sort(resp.getCoupons(), new Comparator<CouponHistory>() {
                                    @Override
                                    public int compare(CouponHistory item1, CouponHistory item2) {
                                        // Compares item2 against item1 to reverse the order: with
                                        // used_at values 100 and 200, the 200 item sorts first.
                                        return Long.valueOf(item2.getUsed_at()).compareTo(Long.valueOf(item1.getUsed_at()));
                                    }
                                });
                                adapter.setItems(resp.getCoupons());
                                stateView.hide();
                            }
                        } else {
                            App.getInstance().showToastIcon("获取兑换记录失败", 0);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The error path only stops the refresh header; the list keeps whatever it
                        // showed before.
                        super.onError(t);
                        refreshLayout.refreshComplete();
                    }

                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_history);
        initView();
        // Loads immediately, alongside the delayed auto-refresh posted in initView, so opening the
        // screen issues the request twice.
        loadCoupons();
    }
}
