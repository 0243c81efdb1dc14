/*
 * Loads the question-and-answer list for one sub-class and shows it in a pull-to-refresh list,
 * newest answer first. The id comes in through the fragment arguments. onCreateView builds the
 * views and the adapter. onViewCreated then reads the id and, when it is non-empty, calls
 * refresh(). refresh() and a swipe both go through the same listener, which reaches loadIssues via
 * the static reload. Each response stops the refresh spinner. Only a response with result 1 and a
 * non-null list reaches the adapter and updates the empty view.
 */
package com.welriza.app.activity.live.live_play;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.trello.rxlifecycle.android.FragmentEvent;
import com.welriza.app.R;
import com.welriza.app.activity.BaseFragment;
import com.welriza.app.adapter.LivePlayQAAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.live.Issue;
import com.welriza.app.bean.live.IssuesResponse;
import com.welriza.app.network.ApiClient;

import java.util.Collections;
import java.util.Comparator;

import api.LiveClassApi;

public class LiveQAFragment extends BaseFragment {

    public View emptyView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;

    public LivePlayQAAdapter adapter;
    /**
     * Filled in onViewCreated from the "subClassId" argument. When it is empty, no request is ever
     * made.
     */
    public String subClassId;

    /**
     * Created once when the fragment object is constructed, so every reload reuses the same
     * Retrofit service.
     */
    public LiveClassApi qaService = ApiClient.getApiRetrofit().create(LiveClassApi.class);

    /**
     * The swipe gesture and refresh() both call this listener, so both start the same request.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            reload(LiveQAFragment.this);
        }
    };

    public static LiveQAFragment newInstance(String classId) {
        LiveQAFragment fragment = new LiveQAFragment();
        Bundle args = new Bundle();
        // The key must match the one onViewCreated reads. Passing the id through setArguments lets
        // it survive the fragment being recreated by the system.
        args.putString("subClassId", classId);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadIssues() {
        // Binding until DESTROY ends the subscription with the fragment, so a late response does
        // not touch views that are gone.
        qaService.getIssues(subClassId)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<IssuesResponse>(getContext()) {
                    @Override
                    public void onNext(IssuesResponse data) {
                        super.onNext(data);
                        // The spinner stops on every reply, even when the result code is not 1, so
                        // it never keeps spinning after the server answers.
                        swipeRefreshLayout.setRefreshing(false);
                        if (data.getResult() == 1 && data.issues != null) {
                            // newest answers first
                            Collections.sort(data.issues, new Comparator<Issue>() {
                                @Override
                                public int compare(Issue a1, Issue a2) {
                                    Long aTime = Long.valueOf(a1.getAndswer_at());
                                    Long bTime = Long.valueOf(a2.getAndswer_at());
                                    // Comparing b to a sorts in descending order: answer times 100
                                    // and 200 end up as 200, then 100.
                                    return bTime.compareTo(aTime);
                                }
                            });
                            adapter.setIssues(data.issues);
                            // Visibility is updated only on this success path. After an error or
                            // another result code, the empty view keeps whatever state it had.
                            emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed load also stops the spinner and leaves the current list as it
                        // is.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    public static void reload(LiveQAFragment fragment) {
        fragment.loadIssues();
    }

    public void refresh() {
        refreshListener.onRefresh();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_live_qa, container, false);
        emptyView = rootView.findViewById(R.id.empty_view);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.themeColor);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LivePlayQAAdapter();
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        subClassId = getArguments().getString("subClassId", "");

        // Without an id nothing loads, and the list keeps the empty adapter set in onCreateView.
        if (TextUtils.isEmpty(subClassId)) return;
        refresh();
    }
}
