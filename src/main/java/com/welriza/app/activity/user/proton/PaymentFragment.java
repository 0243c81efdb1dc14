/*
 * Lists the user's property records in a paged RecyclerView with refresh and load-more. onResume
 * loads page 1 once per view lifetime, guarded by loaded, which onDestroyView resets. Refresh
 * reloads page 1, and load-more asks for page + 1. fetchPage updates the page field only after a
 * non-empty response, so a failed or empty load-more repeats the same page number next time.
 */
package com.welriza.app.activity.user.proton;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseFragment;
import com.welriza.app.adapter.proton.PaymentAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriberNew;
import com.welriza.app.bean.proton.MyPropertyBean;
import com.welriza.app.network.ApiClient;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

import api.WalletGiftApi;

public class PaymentFragment extends BaseFragment {
  private RefreshLayout refreshLayout;
  private RecyclerView recyclerView;
  private PaymentAdapter adapter;

  private WalletGiftApi propertyApi;
  private int page = 1;
  /**
   * Sent with every request as the number of items per page.
   */
  private final int pageSize = 10;
  private boolean loaded = false;

  private void fetchPage(final int page) {
    propertyApi.getMyProperty(page + "", pageSize + "")
        .compose(this.bindToLifecycle())
        .compose(RxSchedulers.applySchedulers())
        .subscribe(new ZXSubscriberNew<MyPropertyBean>(getContext()) {
          @Override
          public void onSuccess(MyPropertyBean myPropertyBean) {
            // A response counts only with code 1 and a non-empty list; otherwise page is unchanged
            // and a toast appears only for page 1.
            if (1 == myPropertyBean.getCode() && null != myPropertyBean.getData() && null != myPropertyBean.getData().getList() && myPropertyBean.getData().getList().size() > 0) {
              List<MyPropertyBean.Data.PropertyInfo> list = myPropertyBean.getData().getList();
              PaymentFragment.this.page = page;
              if (PaymentFragment.this.page == 1) {
                adapter.setProperties(list);
              } else {
                int start = adapter.properties.size();
                adapter.properties.addAll(list);
                adapter.notifyItemRangeInserted(start, list.size());
              }
              // Compares the items held with the server total, e.g. 10 per page and a total of 25:
              // after page 3 the adapter holds 25 and the toast shows, but never on page 1.
              if (adapter.properties.size() >= myPropertyBean.getData().getTotal() && page != 1) {
                App.getInstance().showToast("没有更多数据了");
              }
            } else {
              if (page == 1) {
                App.getInstance().showToast("暂无数据");
              }
            }
          }

          @Override
          public boolean onCustomError(Throwable e) {
            return false;
          }
        });
  }

  private void bindViews(View view) {
    this.refreshLayout  = view.findViewById(R.id.refresh);
    this.recyclerView   = view.findViewById(R.id.rv_payment);
    this.adapter = new PaymentAdapter(getContext());
    this.recyclerView.setAdapter(this.adapter);
    this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    this.refreshLayout.setEnableHeaderTranslationContent(true);
    this.refreshLayout.setEnableAutoLoadMore(false);
    this.refreshLayout.setEnableOverScrollDrag(false);
    this.refreshLayout.setEnableOverScrollBounce(false);
    this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(@NonNull RefreshLayout j_) {
        PaymentFragment.this.reloadFirstPage();
        j_.finishRefresh();
      }
    });
    this.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener(){
      @Override
      public void onLoadMore(@NonNull RefreshLayout j_) {
        // Load-more asks for the page after the last one that returned data.
        PaymentFragment.this.fetchPage(PaymentFragment.this.page + 1);
        j_.finishLoadMore();
      }
    });
  }

  public static PaymentFragment newInstance() {
    return new PaymentFragment();
  }

  public PaymentFragment(){
    // The API client is created in the constructor, so it exists before onResume starts the first
    // fetch.
    this.propertyApi = ApiClient.getLapiRetrofit().create(WalletGiftApi.class);
  }

  public void reloadFirstPage() {
    this.fetchPage(1);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_proton_payment, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Resetting loaded makes the next onResume after the view is recreated fetch page 1 again into
    // the new adapter.
    this.loaded = false;
  }

  @Override
  public void onResume() {
    super.onResume();
    if(!this.loaded) {
      this.reloadFirstPage();
      this.loaded = true;
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindViews(view);
  }
}
