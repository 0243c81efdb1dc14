/*
 * Shows the practice home screen: a notice card, a weekly ranking card, an ad banner and an
 * expandable list of skill tree sections, all inside a pull-to-refresh scroll view. initViews
 * builds the views, connects the ShuatiHomeModel LiveData to the cards and schedules an automatic
 * refresh. That refresh makes the first load go through the same refreshData path as a manual
 * pull. refreshData fires four independent requests, and only the skill tree request ends the
 * refresh animation. When the adapter reports that a parent row was selected, onParentSelected
 * fetches per-child question counts, and only then does the adapter expand that row.
 */
package com.welriza.app.activity.study;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseFragment;
import com.welriza.app.activity.BrowerActivity;
import com.welriza.app.activity.live.signup.LiveClassDetailAty;
import com.welriza.app.activity.login.NewLoginActivity;
import com.welriza.app.activity.study.question_board.NoticeCard;
import com.welriza.app.activity.study.question_board.WeekRankHeaderCard;
import com.welriza.app.adapter.QuestionListAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.class_center.AdResponse;
import com.welriza.app.bean.questions.QuestionWeekRankResponse;
import com.welriza.app.bean.questions.QuestionsCountResponse;
import com.welriza.app.bean.skilltree.SkillTreeResponse;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.DeviceUtils;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.widget.NoAlphaItemAnimator;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import refresh.PtrHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;

import api.ClassCenterApi;
import api.SkillTreeApi;

/**
 * 刷题练习界面
 */
public class QuestionsFragment extends BaseFragment implements QuestionListAdapter.QuestionSelectListener {

    private RecyclerView recyclerView;
    private NestedScrollView scrollView;
    private PtrFrameLayout refreshLayout;
    private TextView emptyView;
    private QuestionListAdapter adapter;
    /**
     * Scoped to this fragment through ViewModelProviders, so it survives configuration changes and
     * is shared by the observers, the worship click and the refresh path.
     */
    private ShuatiHomeModel homeModel;
    /**
     * Created with the field, before any view exists; it serves both the skill tree request in
     * refreshData and the per-section counts in onParentSelected.
     */
    private SkillTreeApi questionApi = ApiClient.getApiRetrofit().create(SkillTreeApi.class);
    private NoticeCard noticeBanner;
    private WeekRankHeaderCard shuatibang;
    /**
     * Its height is fixed in initViews from the screen width, and its visibility changes only when
     * an ad response arrives.
     */
    private ImageView adImage;

    /**
     * Called by the adapter when a parent row is picked. The row is expanded only after the counts
     * arrive; a failed request, a non-1 code or an empty count list leaves it unchanged.
     */
    @Override
    public void onParentSelected(int skillTreeId, QuestionListAdapter.ParentQuestionItem questionParentNode) {
        questionApi.getQuestionsCount(skillTreeId).compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<QuestionsCountResponse>(getContext()) {
            @Override
            public void onNext(QuestionsCountResponse response) {
                super.onNext(response);

                if (response.getCode() == 1 && response.getQusetionsCount().size() > 0) {
                    questionParentNode.expandable = true;
                    // Each count row is [child id, total, done, new]. A row {42, 30, 12, 3} gives
                    // the child whose node id is 42 the counts 30, 12 and 3, while a child with no
                    // matching row keeps its old counts.
                    for (QuestionListAdapter.ChildQuestionItem child : questionParentNode.children
                    ) {
                        for (int[] count : response.getQusetionsCount()
                        ) {
                            if (child.node.getId() == count[0]) {
                                child.questionCount = count[1]; // 试题数量
                                child.doneCount = count[2]; // 已完成
                                child.newCount = count[3]; // 新增
                            }
                        }
                    }
                    // selectParent runs after the counts are written, so the expanded children
                    // show the new numbers.
                    adapter.selectParent(questionParentNode);
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

            }
        });
    }

    /**
     * Must run before the view is returned, since it assigns every view field and the model that
     * the refresh and click callbacks use.
     */
    private void initViews(View itemView) {
        NoAlphaItemAnimator itemAnimator;
        adImage = itemView.findViewById(R.id.iv_ad);
        // The banner height keeps a fixed ratio to the activity width: a width of 1080 px gives
        // 1080 / 3.518 ≈ 306.99, which is truncated to 306.
        int bannerHeight = (int) ((float) DeviceUtils.getActivitySize(getActivity()).x / 3.518f);
        adImage.getLayoutParams().height = bannerHeight;
        homeModel = ViewModelProviders.of(this).get(ShuatiHomeModel.class);
        noticeBanner = new NoticeCard(itemView.findViewById(R.id.notice_layout));
        shuatibang = new WeekRankHeaderCard(itemView.findViewById(R.id.shuatibang_layout), getActivity());
        shuatibang.setModalaoClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Without accepted privacy terms the user is sent to the login screen instead, and
                // the click is still reported to the tracker before returning.
                if (!App.getInstance().isPrivacyAccepted()) {
                    NewLoginActivity.start(getActivity());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The request is sent only when the rank card has an id to send, and the result
                // comes back through the worship LiveData observed below.
                if (!TextUtils.isEmpty(shuatibang.getLuckRankInfoId())) {
                    homeModel.worship(shuatibang.getLuckRankInfoId());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        emptyView = itemView.findViewById(R.id.empty_view);
        recyclerView = itemView.findViewById(R.id.recyclerView);
        // 创建线性布局
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        // 给RecyclerView设置布局管理器
        recyclerView.setLayoutManager(mLayoutManager);

        itemAnimator = new NoAlphaItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        adapter = new QuestionListAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        // Nested scrolling is off so the outer NestedScrollView does all the scrolling and the
        // list lays out at full height inside it.
        recyclerView.setNestedScrollingEnabled(false);

        scrollView = itemView.findViewById(R.id.scroll_view);

        refreshLayout = itemView.findViewById(R.id.refreshLayout);
        PtrHelper.setup(refreshLayout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh is decided from the scroll view rather than the frame's content,
                // so a pull starts only when the scroll view is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                refreshData();
            }
        });
        // The automatic refresh is posted with a short delay instead of being called directly. It
        // triggers onRefreshBegin, so it performs the first data load.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 150L);

        // These observers use the fragment as lifecycle owner, and each card is rebound whenever
        // the model posts a new value.
        homeModel.getNoticeLiveData().observe(this, new Observer<String[]>() {
            @Override
            public void onChanged(@Nullable String[] notice) {
                noticeBanner.bind(notice);
            }
        });
        homeModel.getWeekRankLiveData().observe(this, new Observer<QuestionWeekRankResponse>() {
            @Override
            public void onChanged(@Nullable QuestionWeekRankResponse questionWeekRankResponse) {
                shuatibang.bind(questionWeekRankResponse);
            }
        });

        homeModel.getRankListLiveData().observe(this, new Observer<List<String[]>>() {
            @Override
            public void onChanged(@Nullable List<String[]> rankList) {
                shuatibang.setRankList(rankList);
            }
        });

        homeModel.getWorshipLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer top) {
                shuatibang.setTop(top);
            }
        });

    }

    /**
     * The notice, rank, ad and skill tree requests run independently and finish in no fixed order.
     * Notice and rank results arrive through the model's LiveData, while the other two are handled
     * here.
     */
    private void refreshData() {
        homeModel.loadNotice();
        homeModel.loadRank();

        ClassCenterApi classCenterApi = ApiClient.getApiRetrofit().create(ClassCenterApi.class);
        classCenterApi.getSingleAd(2)
                .compose(QuestionsFragment.this.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<AdResponse>() {
                    // Ad errors are dropped without calling super, so a failed ad request leaves
                    // the banner as it was.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(final AdResponse adResponse) {
                        super.onNext(adResponse);
                        // The banner is shown only for code 1 with a non-empty image URL and
                        // hidden only when that URL is empty; any other response leaves its
                        // visibility unchanged.
                        if (adResponse != null && adResponse.getAd() != null) {
                            if (adResponse.getCode() == 1) {
                                if (!TextUtils.isEmpty(adResponse.getAd().getImg_src())) {
                                    adImage.setVisibility(View.VISIBLE);
                                    Glide.with(QuestionsFragment.this.getActivity()).load(adResponse.getAd().getImg_src()).centerCrop().into(adImage);
                                    adImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        @SensorsDataInstrumented
                                        public void onClick(View v) {
                                            // A non-zero class id takes priority and opens the
                                            // live class page. Otherwise a non-empty link opens in
                                            // the browser, and with neither the click only records
                                            // the tracking event.
                                            if (adResponse.getAd().getClass_id() != 0) {
                                                LiveClassDetailAty.launch(QuestionsFragment.this.getActivity(), adResponse.getAd().getClass_id() + "", "");
                                            } else if (!TextUtils.isEmpty(adResponse.getAd().getImg_href())) {
                                                BrowerActivity.start(QuestionsFragment.this.getActivity(), adResponse.getAd().getImg_href());
                                            }
                                            // The tracking event is sent for every banner click,
                                            // whichever page was opened.
                                            HashMap<String, Object> props = new HashMap<>();
                                            props.put("学科", SubjectManager.getCurrentSubject().getName());
                                            props.put("大课ID", adResponse.getAd().getClass_id());
                                            props.put("产品名称", adResponse.getAd().getProduct_name());
                                            SensorsTracker.INSTANCE.trackEventWithProps(QuestionsFragment.this.getContext(), "刷题_banner图片_点击", props);
                                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                        }
                                    });
                                } else {
                                    adImage.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });

        questionApi.getSkillTree().compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<SkillTreeResponse>(getContext()) {
            @Override
            public void onNext(SkillTreeResponse response) {
                super.onNext(response);
                // This request alone ends the pull animation, here on success and in onError on
                // failure, so the indicator is stopped whatever the response holds.
                refreshLayout.refreshComplete();
                if (response.getResult() == 1 && response.getSkillTree() != null) {
                    adapter.setSkillTree(response);
                }
                // The empty-state text names the current subject by filling it into the
                // no_exercise_tip format string.
                if (response.getSkillTree() == null || response.getSkillTree().getNodes().size() == 0) {
                    //没题目显示暂无题目
                    emptyView.setText(String.format(QuestionsFragment.this.getResources().getString(R.string.no_exercise_tip), SubjectManager.getCurrentSubject().getName()));
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                refreshLayout.refreshComplete();
            }
        });
    }

    /**
     * No arguments are passed, because all content is fetched after creation.
     */
    public static QuestionsFragment newInstance() {
        return new QuestionsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 获取文件中定义好的布局
        View rView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_exercise, container, false);

        // All setup happens here rather than in onViewCreated, which only calls super.
        initViews(rView);
        return rView;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

}
