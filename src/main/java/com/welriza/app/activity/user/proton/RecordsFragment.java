/*
 * Second tab of the proton screen: a paged list of recharge records. loadRecords(p) asks for page
 * p with 8 rows; page 1 replaces the list and later pages are appended. page advances only after a
 * successful response. A pull-to-refresh, the first onResume after the view is created, and the
 * activity's reload() restart from page 1. Scrolling triggers the next page through LoadMoreHelper
 * until the item count reaches the server's total.
 */
package com.welriza.app.activity.user.proton;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseFragment;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriberNew;
import com.welriza.app.bean.proton.HistoryResponse;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.LoadMoreHelper;
import com.welriza.app.util.PriceFormatter;

import api.WalletGiftApi;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordsFragment extends BaseFragment {
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private Adapter adapter;

    private WalletGiftApi chargeApi = ApiClient.getApiRetrofit().create(WalletGiftApi.class);
    private LoadMoreHelper loadMoreHelper;

    /**
     * The last page number successfully loaded; load-more asks for page + 1.
     */
    private int page = 1;
    private final int pageSize = 8;
    /**
     * Guards onResume so the automatic reload happens once per view; onDestroyView clears it so a
     * recreated view loads again.
     */
    private boolean loading = false;
    private boolean loaded = false;

    private void loadRecords(int p) {
        chargeApi.getProtonHistory(p + "", pageSize + "")
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriberNew<HistoryResponse>(getContext()) {
                    @Override
                    public void onSuccess(HistoryResponse response) {
                        // The loading flag is cleared on every response.
                        loadMoreHelper.setLoading(false);
                        if (response.getCode() == 1) {
                            if (response.getData() != null) {
                                List<HistoryResponse.Item> list = response.getData().getList();
                                // page is set only here, so a failed load-more request asks for
                                // the same page number next time.
                                page = p;

                                // An empty first page only shows a toast and leaves the adapter's
                                // current items in place.
                                if (list.size() == 0 && page == 1) {
                                    App.getInstance().showToast("暂无数据");
                                } else {
                                    if (page == 1) {
                                        adapter.setItems(list);
                                    } else {
                                        // New rows are inserted after the existing ones, e.g. with
                                        // 8 items and 5 new rows, notifyItemRangeInserted(8, 5) is
                                        // called.
                                        int start = adapter.items.size();
                                        adapter.items.addAll(list);
                                        adapter.notifyItemRangeInserted(start, list.size());
                                    }
                                    // The total arrives as a string and is parsed. With a total of
                                    // "13", after page 2 (8 + 5 = 13 items), loading stops and the
                                    // toast appears, because p is not 1.
                                    if (adapter.items.size() >= Integer.parseInt(response.getData().getTotal())) {
                                        if (p != 1) {
                                            App.getInstance().showToast("没有更多数据了");
                                        }
                                        loadMoreHelper.setNoMoreData(true);
                                    } else {
                                        loadMoreHelper.setNoMoreData(false);
                                    }
                                }

                            }
                        }
                    }

                    @Override
                    public boolean onCustomError(Throwable throwable) {
                        loadMoreHelper.setLoading(false);
                        return false;
                    }
                });
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refresh);
        recyclerView = view.findViewById(R.id.rv_payment);
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        refreshLayout.setEnableRefresh(true);
        // The refresh layout's own load-more is off; paging is handled by LoadMoreHelper on the
        // RecyclerView instead.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                reload();
                // The refresh spinner is stopped right after the request starts, without waiting
                // for the response.
                refreshLayout.finishRefresh();
            }
        });

        loadMoreHelper = new LoadMoreHelper();
        loadMoreHelper.attach(recyclerView, new LoadMoreHelper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadRecords(page + 1);
                // Loading is marked after the request starts; both response paths clear the flag.
                loadMoreHelper.setLoading(true);
            }
        });
    }

    public static RecordsFragment newInstance() {
        return new RecordsFragment();
    }

    /**
     * Also called by ProtonDetailActivity after a successful recharge.
     */
    public void reload() {
        loadRecords(1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_proton_payment, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loading = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loading) {
            reload();
            loading = true;
        }
    }

    public static class Adapter extends RecyclerView.Adapter<ItemVH> {
        private List<HistoryResponse.Item> items = new ArrayList<>();

        /**
         * The given list is kept as is, not copied. Later pages are appended to the same list
         * object that page 1's response supplied.
         */
        public void setItems(List<HistoryResponse.Item> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recharge_proton_history, parent, false);
            return new ItemVH(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ItemVH holder, int position) {
            HistoryResponse.Item item = items.get(position);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // charged_at is taken as seconds and multiplied by 1000 for Date's milliseconds. The
            // formatter uses the device's default time zone.
            Date date = new Date(item.getCharged_at() * 1000L);

            String channel = "";
            // Substring checks run in order "wx", "alipay", "ios_zxb" and map each to a display
            // label. Any other channel is shown as sent.
            if (item.getChannel().contains("wx")) {
                channel = "微信";
            } else if (item.getChannel().contains("alipay")) {
                channel = "支付宝";
            } else if (item.getChannel().contains("ios_zxb")) {
                channel = "质心币";
            } else {
                channel = item.getChannel();
            }
            holder.channelView.setText(channel);
            holder.dateView.setText(simpleDateFormat.format(date));
            holder.protonView.setText(item.getNumber() + "");
            // The price string is parsed with Long.valueOf, which throws on non-numeric text, then
            // formatted by PriceFormatter after a "¥" sign.
            holder.priceView.setText("¥" + PriceFormatter.format(Long.valueOf(item.getPrice())));

            Drawable drawable = holder.protonView.getResources().getDrawable(R.drawable.icon_zhizi);
            // setCompoundDrawables uses the drawable's own bounds, so the 36×36-pixel bounds must
            // be set first or the icon has no size.
            drawable.setBounds(0, 0, 36, 36);
            holder.protonView.setCompoundDrawables(drawable, null, null, null);

        }
    }

    public static class ItemVH extends RecyclerView.ViewHolder {
        public TextView protonView;
        public TextView priceView;
        public TextView dateView;
        public TextView channelView;

        public ItemVH(@NonNull View itemView) {
            super(itemView);
            protonView = itemView.findViewById(R.id.tv_proton);
            priceView = itemView.findViewById(R.id.tv_price);
            dateView = itemView.findViewById(R.id.tv_date);
            channelView = itemView.findViewById(R.id.tv_channel);
        }
    }
}
