/*
 * Lists the skill tree in a RecyclerView behind a pull-to-refresh layout. A refresh first fetches
 * the user's achievements, when privacy is accepted, and saves them as JSON in preferences. It
 * then fetches the skill tree and binds both to SkillTreeAdapter. The last successful tree is kept
 * in skillTreeResponse, so refreshFromCache can rebind it with fresh achievements without
 * refetching the tree. autoRefreshDelayed and refreshFromCache use views made in onCreateView, so
 * they must be called after it.
 */
package com.welriza.app.activity.study;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseFragment;
import com.welriza.app.adapter.SkillTreeAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.skilltree.SkillTreeResponse;
import com.welriza.app.bean.user.GetAllAchievement;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.function.skilltree.SkillTreeManager;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.PreferenceUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import api.SkillTreeApi;
import api.UserApi;
import refresh.PtrHelper;

/**
 * 包含两个刷新任务，一个刷新章节列表，一个从云端获取用户所选章节的掌握情况
 */

public class AllKnowledgeFrag extends BaseFragment {

    private RecyclerView recyclerView;
    private SkillTreeAdapter adapter;
    private PtrFrameLayout refreshLayout;
    private TextView emptyView;
    /**
     * Created once with the fragment, while the user API is created anew on each loadAchievements
     * call.
     */
    private SkillTreeApi knowledgeApi = ApiClient.getApiRetrofit().create(SkillTreeApi.class);

    /**
     * Null until a skill tree request returns result 1. loadAchievements refetches the tree while
     * this is null, whatever refresh says.
     */
    private SkillTreeResponse skillTreeResponse;

    public static AllKnowledgeFrag newInstance() {
        AllKnowledgeFrag fragment = new AllKnowledgeFrag();
        return fragment;
    }


    /**
     * refreshLayout is assigned in onCreateView, so calling this earlier throws. autoRefresh goes
     * through the handler below, which calls loadAchievements(true).
     */
    public void autoRefreshDelayed() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 150);
    }

    /**
     * Does nothing until a tree has loaded. Passing false keeps the cached tree and only rebinds
     * it, after refetching achievements when privacy is accepted.
     */
    public void refreshFromCache(){
        if(this.skillTreeResponse!=null){
            loadAchievements(false);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = LayoutInflater.from(getContext()).inflate(R.layout.fragment_all_knowledge, container, false);
        emptyView = (TextView) res.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) res.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SkillTreeAdapter(getContext());
        recyclerView.setAdapter(adapter);

        refreshLayout = (PtrFrameLayout) res.findViewById(R.id.refreshLayout);
        PtrHelper.setup(refreshLayout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // Checks recyclerView instead of the content view, so a pull starts only when the
                // list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadAchievements(true);
            }
        });
        return res;
    }

    @Override
    public void onDestroyView() {
        // Requests are cancelled before the view is torn down, so their callbacks do not touch
        // refreshLayout or emptyView afterwards.
        cancelAllRequests();
        super.onDestroyView();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private void loadAchievements(final boolean refresh) {
        // Without privacy acceptance no user request is made, and the tree is bound with null
        // achievements.
        if (App.getInstance().isPrivacyAccepted()) {
            ApiClient.getApiRetrofit().create(UserApi.class).getUserInfo()
                    .compose(RxSchedulers.applySchedulers())
                    .compose(bindToLifecycle())
                    .subscribe(new ZXSubscriber<UserInfo>(getContext()) {
                        @Override
                        public void onNext(UserInfo info) {
                            super.onNext(info);
                            // The achievements are saved under "getAllAchievement" before the tree
                            // request, so they persist even if that request fails. On the cached,
                            // non-refresh path refreshComplete is not called; that path comes from
                            // refreshFromCache, which starts no spinner.
                            if (info.getResult() == 1) {
                                List<GetAllAchievement> getAllAchievement = info.getGetAllAchievement();
                                PreferenceUtil.putString2(getContext(), "getAllAchievement", ApiClient.createGson().toJson(getAllAchievement));
                                if (skillTreeResponse == null || refresh) {
                                    requestSkillTree(getAllAchievement);
                                } else {
                                    adapter.setData(skillTreeResponse, getAllAchievement);
                                }
                            } else {
                                // A result other than 1 only stops the spinner; the list and the
                                // cache keep their data.
                                refreshLayout.refreshComplete();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            refreshLayout.refreshComplete();
                        }
                    });
        } else {
            if (skillTreeResponse == null || refresh) {
                requestSkillTree(null);
            } else {
                adapter.setData(skillTreeResponse, null);
            }
        }
    }

    /**
     * achievements may be null when privacy is not accepted; it is passed to the adapter as it is.
     */
    private void requestSkillTree(final List<GetAllAchievement> achievements) {
        knowledgeApi.getSkillTree()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<SkillTreeResponse>(getContext()) {
                    @Override
                    public void onNext(final SkillTreeResponse response) {
                        super.onNext(response);
                        // A result other than 1 leaves the cache and the list untouched and ends
                        // the spinner.
                        if (response.getResult() == 1) {
                            skillTreeResponse = response;
                            adapter.setData(skillTreeResponse, achievements);
                            // Saving the tree through SkillTreeManager runs on a new thread, off
                            // the main thread. It is given the final response, not the field,
                            // which a later refresh may replace.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    new SkillTreeManager(AllKnowledgeFrag.this.getContext()).updateSkillTree(response, true);
                                }
                            }).start();
                            refreshLayout.refreshComplete();
                            // An empty node list shows emptyView, using the no_skill_tree_tip
                            // string formatted with the current subject's name. Otherwise the
                            // empty view is hidden.
                            if (skillTreeResponse.getSkillTree().getNodes().size() == 0) {
                                emptyView.setText(String.format(AllKnowledgeFrag.this.getResources().getString(R.string.no_skill_tree_tip), SubjectManager.getCurrentSubject().getName()));
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        } else {
                            refreshLayout.refreshComplete();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed request only ends the spinner; the previously bound tree stays
                        // on screen.
                        refreshLayout.refreshComplete();
                    }
                });
    }
}
