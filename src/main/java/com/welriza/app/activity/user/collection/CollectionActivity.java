/*
 * Shows the user's saved collections in a pull-to-refresh list. onCreate builds the two API
 * services and the views, then starts a refresh 150 ms later. Each refresh fetches the skill tree
 * first while none is cached, then the collects list, and gives both to the adapter. After that,
 * later refreshes fetch only the collects list. Both requests are bound to the activity lifecycle,
 * and the header is collapsed when a request ends.
 */
package com.welriza.app.activity.user.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.adapter.CollectionAdapter;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.bean.skilltree.SkillTree;
import com.welriza.app.bean.skilltree.SkillTreeResponse;
import com.welriza.app.bean.user.collection.CollectsResponse;
import com.welriza.app.network.ApiClient;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.EmptyView;

import refresh.PtrHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import api.SkillTreeApi;
import api.CourseApi;

/**
 * 我的收藏
 */

public class CollectionActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private PtrFrameLayout refreshLayout;

    private EmptyView stateView;

    private CollectionAdapter collectionAdapter;

    private SkillTreeApi skillTreeApi;
    private CourseApi collectApi;

    /**
     * Cached from the first non-null skill tree response, so later refreshes skip that request;
     * while it stays null, each refresh asks for it again.
     */
    private SkillTree skillTree;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        collectApi = ApiClient.getApiRetrofit().create(CourseApi.class);
        skillTreeApi = ApiClient.getApiRetrofit().create(SkillTreeApi.class);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelAllRequests();
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("我的收藏");
        titleBar.setRightIcon(0);
        // Only the left click does anything; onRightClick is left empty.
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });

        stateView = new EmptyView(findViewById(R.id.stateview));

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        collectionAdapter = new CollectionAdapter(this, recyclerView);
        recyclerView.setAdapter(collectionAdapter);
        // The whole list comes from one request, so there is no paging.
        collectionAdapter.setLoadMoreEnabled(false);

        refreshLayout = findViewById(R.id.refreshLayout);
        PtrHelper.setup(refreshLayout);
        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The RecyclerView is checked instead of the given content view, so a pull starts
                // a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshData();
            }
        });

        // autoRefresh shows the header and fires onRefreshBegin, which calls refreshData; this is
        // the only place the first load starts.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 150);
    }

    private void refreshData() {
        // Picks the request chain. With no cached tree it loads the skill tree, whose success then
        // calls loadCollects; otherwise it goes straight to loadCollects.
        if (skillTree == null) {
            loadSkillTree();
        } else {
            loadCollects();
        }
    }

    private void loadCollects() {
        ZXSubscriber<CollectsResponse> subscriber = new ZXSubscriber<CollectsResponse>(activityContext) {
            @Override
            public void onNext(CollectsResponse response) {
                super.onNext(response);
                // The header is collapsed before the result is checked. When result is not 1, the
                // list and empty state are left as they were.
                refreshLayout.refreshComplete();
                if (response.getResult() == 1) {
                    stateView.hide();
                    // The adapter needs the skill tree together with the collects.
                    collectionAdapter.setCollections(skillTree, response.getCollects());

                    // The check uses the adapter's count after setCollections, so it reflects the
                    // items the adapter built, not the raw response size.
                    if (collectionAdapter.getItemCount() == 0) {
                        stateView.show(R.drawable.icon_collectiopn_empty, "暂无收藏");
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                refreshLayout.refreshComplete();
            }
        };

        collectApi.getCollects()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(subscriber);
    }

    /**
     * 先获取技能树
     */
    private void loadSkillTree() {
        ZXSubscriber<SkillTreeResponse> subscriber = new ZXSubscriber<SkillTreeResponse>(activityContext) {
            @Override
            public void onNext(SkillTreeResponse response) {
                super.onNext(response);
                if (response != null) {
                    skillTree = response.getSkillTree();
                    // The collects load is chained here so it always has a skill tree to pair
                    // with. Collapsing the header is left to loadCollects' own callbacks.
                    loadCollects();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                refreshLayout.refreshComplete();
            }
        };

        skillTreeApi.getSkillTree()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(subscriber);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, CollectionActivity.class);
        context.startActivity(intent);
    }
}
