/*
 * Shows the knowledge-point skill tree for the current subject, together with the chosen learning
 * target, a difficulty switch and links to collections and course lists. Loading starts from an
 * auto pull-to-refresh posted during initViews, which calls loadUserData(true). When privacy is
 * accepted, that first fetches user info and then loadSkillTree; otherwise it goes straight to
 * loadSkillTree. Fetched trees and achievements are pushed into pointAdapter, while EventBus
 * events update the learning-target header. The static accessors at the end let the anonymous
 * listeners and subscribers read and write the activity's private fields.
 */
package com.welriza.app.activity.study;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.login.NewLoginActivity;
import com.welriza.app.activity.user.collection.CollectionActivity;
import com.welriza.app.adapter.LearningAdapter;
import com.welriza.app.adapter.knowledge.KnowledgePointParentAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.learnmap.LearnMap;
import com.welriza.app.bean.learnmap.LearnMapResponse;
import com.welriza.app.bean.skilltree.SkillLock;
import com.welriza.app.bean.skilltree.SkillTreeResponse;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.function.skilltree.SkillTreeManager;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.mvp.knowledge.point.DifficultyContract;
import com.welriza.app.mvp.knowledge.point.DifficultyPresenterImpl;
import com.welriza.app.network.ApiClient;
import com.welriza.app.repository.DataRepository;
import com.welriza.app.util.DefaultSpanStyle;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.util.StyledText;
import com.welriza.app.widget.TitleBar;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.SkillTreeApi;
import api.UserApi;

import refresh.PtrHelper;
import cache.SkillTreeCache;

import rx.Observable;

public class KnowledgeActivity extends BaseActivity
        implements View.OnClickListener, LearningAdapter.OnLockedClickListener, DifficultyContract.DifficultyView {

    private static final String PARAM1_KEY = "param1";
    private static final String PARAM2_KEY = "param2";

    /**
     * Built once in the constructor, so each skill-tree request in this activity goes through the
     * same Retrofit service instance.
     */
    private SkillTreeApi apiService;

    private KnowledgePointParentAdapter pointAdapter;
    private TitleBar titleBar;
    private ProgressBar progressBar;
    private View errorReloadView;
    private TextView tipView;
    private TextView selectTargetView;
    private TextView tvBtnFont;
    private AppBarLayout appbar;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private View recentExerciseView;
    private String selectedCourseTitle;
    private String selectedCourseSubtitle;
    private NestedScrollView scrollView;
    private PtrFrameLayout refreshLayout;
    /**
     * Created with the activity and filled in field by field by nodeSelectListener;
     * recentExerciseClickListener launches with whatever it holds.
     */
    private SelectedNode selectedNode = new SelectedNode();
    /**
     * Stays null until a response with result 1 arrives; while null, loadUserData always refetches
     * the tree instead of rebinding a cached one.
     */
    private SkillTreeResponse skillTreeResponse;
    private UserInfo userInfo;
    /**
     * Taken from the last successful tree response and passed to the target screens as a Gson JSON
     * string.
     */
    private List<SkillLock> skillLocks;
    /**
     * Last entry of the latest learn-map list, or null when there is none; it decides which target
     * screen a header tap opens.
     */
    private LearnMap selectedLearnMap;
    private LearnMapResponse learnMapResponse;
    private DifficultyPresenterImpl presenter;

    public KnowledgeActivity() {
        super();
        this.apiService = ApiClient.getApiRetrofit().create(SkillTreeApi.class);
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, KnowledgeActivity.class));
    }

    /**
     * Forwards the URI to the registered callback and ignores it when no callback is set.
     */
    public void deliverUri(Uri uri) {
        if (uriCallback != null) {
            uriCallback.onUriReceived(uri);
        }
    }

    /**
     * Exposes the activity's lifecycle binding as a transformer for streams built outside this
     * class.
     */
    public <T> Observable.Transformer<T, T> composeWithLifecycle() {
        return bindToLifecycle();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; MAIN thread mode lets the handler
     * write to the header TextViews directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(Event event) {
        switch (event.getCode()) {
            // EC_10003 carries either a learn-map response, which refreshes the target header, or
            // a Throwable from the same request.
            case C.EventCode.EC_10003:
                if (event.getData() instanceof LearnMapResponse){
                    updateLearnMap((LearnMapResponse) event.getData());
                    Log.d("TabKnowledge", "onReceiveEvent");
                } else if (event.getData() instanceof Throwable){
                    Throwable throwable = (Throwable) event.getData();
                    if (throwable.getMessage() != null) {
                        "code=-1".equals(throwable.getMessage());
                    }
                }
                break;
            case C.EventCode.EC_10005:
                // EC_10005 forces the data repository to reload with this activity's context.
                DataRepository.getInstance().load(activityContext, true);
                break;
        }
    }

    /**
     * Keeps the response and selects the last list entry as the current target. For example, with
     * three maps it picks index 2, and with an empty list or a null response it clears the target.
     * The two header texts then switch between the target's name plus the "my target" tip and the
     * default prompts.
     */
    private void updateLearnMap(LearnMapResponse response) {
        this.learnMapResponse = response;
        if (response != null && response.getLearngMapList().size() > 0) {
            this.selectedLearnMap = response.getLearngMapList().get(response.getLearngMapList().size() - 1);
        } else {
            this.selectedLearnMap = null;
        }
        selectTargetView.setText(this.selectedLearnMap != null ? this.selectedLearnMap.getText() : "选择目标知识点");
        tipView.setText(this.selectedLearnMap != null ? "我的目标" : "自动生成最佳学习路径");
    }

    private UriCallback uriCallback;

    public interface UriCallback {
        void onUriReceived(Uri uri);
    }

    @Override
    public void setPresenter(DifficultyContract.DifficultyPresenterContract knowledgeData) {
    }

    @Override
    public void onDifficultySelected(int difficulty) {
        // Difficulty 1 shows 进阶; any other value shows 初阶, matching the initial label set in
        // initViews.
        tvBtnFont.setText(difficulty == 1 ? "进阶" : "初阶");
    }

    @Override
    public void onLockedClick(int itemPosition, LearnMap item) {
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Every button except tv_more needs privacy acceptance, and without it the click opens
        // login instead. The click is tracked on both branches.
        if (view.getId() != R.id.tv_more && !App.getInstance().isPrivacyAccepted()) {
            NewLoginActivity.start(this);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        } else {
            switch (view.getId()) {
                case R.id.select_target_view:
                case R.id.select_target_card:
                    // With a target already chosen, the header opens the learning-map screen;
                    // otherwise it opens target selection. Both receive skillLocks as JSON, which
                    // Gson writes as "null" before any tree has loaded.
                    if (selectedLearnMap != null) {
                        LearningMapActivity.start(activityContext, this.learnMapResponse, userInfo, new Gson().toJson(skillLocks));
                    } else {
                        TargetKnowPointSelectAct.start(activityContext, userInfo, new Gson().toJson(skillLocks));
                    }
                    break;
                case R.id.tv_collection:
                    CollectionActivity.launch(activityContext);
                    break;
                case R.id.tv_more:
                    showDifficultyDialog();
                    break;
                default:
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    private void showDifficultyDialog() {
        // Maps the stored "diffcult" value, default 1, to a dialog index: 1 checks item 0 and
        // anything else checks item 1. Choosing item 0 stores difficulty 1 and item 1 stores 3, so
        // a stored 3 opens with item 1 checked, and tapping item 0 calls setDifficulty(1).
        // Re-choosing the checked item only dismisses the dialog.
        int initialChecked = PreferenceUtil.getInt(activityContext, "diffcult", 1) == 1 ? 0 : 1;
        new AlertDialog.Builder(activityContext)
                .setTitle("选择难度")
                .setSingleChoiceItems(new String[]{"进阶", "初级"}, initialChecked, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == initialChecked) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        } else {
                            if (which == 0) {
                                presenter.setDifficulty(1);
                            } else {
                                presenter.setDifficulty(3);
                            }
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }
                })
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tab_knowledge);
        // The presenter must exist before initViews, which reads presenter.getDifficulty() to
        // label tv_more.
        this.presenter = new DifficultyPresenterImpl(this.activityContext, this);
        initViews();
        // Registration comes after initViews because EC_10003 handling writes to selectTargetView
        // and tipView.
        EventBus.getDefault().register(this);
        SensorsTracker.INSTANCE.trackEventByName(activityContext, "学习_页面加载");
    }

    @Override
    public View onCreateView(View view, String str, Context context, AttributeSet attributeSet) {
        return super.onCreateView(view, str, context, attributeSet);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only rebinds or refetches once a tree has loaded, and passes false so an existing tree is
     * reused instead of requested again.
     */
    public void refreshIfLoaded() {
        if (skillTreeResponse != null) {
            loadUserData(false);
        }
    }

    public <T> LifecycleTransformer<T> bindToLifecycleEvent(@NonNull ActivityEvent event) {
        return null;
    }

    /**
     * With privacy accepted, fetches user info first so the tree can be shown with the user's
     * achievements. A result of 1 stores the user and saves the achievements as JSON in
     * preferences, then either refetches the tree (when forced or when none is cached) or rebinds
     * the cached tree. Any other result, or an error, only ends the pull-to-refresh. Without
     * privacy acceptance no user request is made and the adapter gets null achievements.
     */
    private void loadUserData(boolean forceRefresh) {
        if (App.getInstance().isPrivacyAccepted()) {
            ApiClient.getApiRetrofit().create(UserApi.class).getUserInfo()
                    .compose(RxSchedulers.applySchedulers())
                    .compose(bindToLifecycle())
                    .subscribe(new ZXSubscriber<UserInfo>(activityContext) {
                        @Override
                        public void onNext(UserInfo userInfo) {
                            super.onNext(userInfo);
                            if (userInfo.getResult() == 1) {
                                KnowledgeActivity.this.userInfo = userInfo;
                                PreferenceUtil.putString2(activityContext, "getAllAchievement", ApiClient.createGson().toJson(userInfo.getGetAllAchievement()));
                                // Forced refreshes and first loads fetch a new tree; otherwise the
                                // cached tree is rebound with the achievements just received.
                                if (KnowledgeActivity.this.skillTreeResponse == null || forceRefresh) {
                                    reloadSkillTree(KnowledgeActivity.this);
                                } else {
                                    KnowledgeActivity.getPointAdapter(KnowledgeActivity.this).setData(KnowledgeActivity.this.skillTreeResponse, KnowledgeActivity.this.userInfo.getGetAllAchievement());
                                }
                            } else {
                                KnowledgeActivity.getRefreshLayout(KnowledgeActivity.this).refreshComplete();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            KnowledgeActivity.getRefreshLayout(KnowledgeActivity.this).refreshComplete();
                        }
                    });
        } else if (this.skillTreeResponse == null || forceRefresh) {
            loadSkillTree();
        } else {
            pointAdapter.setData(this.skillTreeResponse, null);
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        // The left title-bar button closes the screen; the right one does nothing.
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onRightClick(View view) {
            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });
        progressBar = findViewById(R.id.progressBar);
        errorReloadView = findViewById(R.id.tv_error_reload);
        errorReloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Retrying from the error view reloads only the tree and skips the user-info
                // request.
                reloadSkillTree(KnowledgeActivity.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        tipView = findViewById(R.id.textView);
        selectTargetView = findViewById(R.id.select_target_view);
        selectTargetView.setOnClickListener(this);
        TextView tvTitleFake = findViewById(R.id.tv_title_fake);
        tvTitleFake.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);

        String allKnowPoints = "全部知识点";
        StyledText builder = new StyledText(allKnowPoints, new DefaultSpanStyle());
        TextView textView1 = findViewById(R.id.textView1);
        textView1.setText(builder);
        findViewById(R.id.select_target_card).setOnClickListener(this);
        findViewById(R.id.tv_collection).setOnClickListener(this);
        tvBtnFont = this.findViewById(R.id.tv_more);
        int currentDifficulty = presenter.getDifficulty();
        tvBtnFont.setText(currentDifficulty == 1 ? "进阶" : "初阶");
        tvBtnFont.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activityContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Nested scrolling is turned off so the list scrolls as part of scrollView, which is also
        // the view checked before a pull is allowed.
        recyclerView.setNestedScrollingEnabled(false);
        pointAdapter = new KnowledgePointParentAdapter(activityContext, 1);
        recyclerView.setAdapter(pointAdapter);
        pointAdapter.setSelectListener(nodeSelectListener);
        scrollView = findViewById(R.id.scroll_view);
        emptyView = findViewById(R.id.empty_view);
        recentExerciseView = findViewById(R.id.recent_exercise);
        recentExerciseView.setOnClickListener(recentExerciseClickListener);
        refreshLayout = findViewById(R.id.refreshLayout);
        PtrHelper.setup(refreshLayout);
        // The 150 ms delay lets the layout finish before autoRefresh starts, and that refresh
        // triggers the screen's first data load through onRefreshBegin.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                KnowledgeActivity.getRefreshLayout(KnowledgeActivity.this).autoRefresh();
            }
        }, 150);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks scrollView instead of the content view, so a pull starts only when the
                // outer scroll view is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, KnowledgeActivity.getScrollView(KnowledgeActivity.this), header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Each pull forces a full reload of user info and tree, then reloads the data
                // repository as well.
                KnowledgeActivity.reloadUserData(KnowledgeActivity.this, true);
                if (KnowledgeActivity.getRepositoryCheckContext(KnowledgeActivity.this) != null) {
                    DataRepository.getInstance().load(KnowledgeActivity.getRepositoryContext(KnowledgeActivity.this), true);
                }
            }
        });
    }

    /**
     * Shows the progress bar and hides the error view before the request; both outcomes below hide
     * the progress bar again and end the refresh.
     */
    private void loadSkillTree() {
        progressBar.setVisibility(View.VISIBLE);
        errorReloadView.setVisibility(View.GONE);
        apiService.getSkillTree()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<SkillTreeResponse>(activityContext) {
                    @Override
                    public void onNext(SkillTreeResponse skill) {
                        super.onNext(skill);
                        progressBar.setVisibility(View.GONE);
                        // Only result 1 replaces the stored tree; other results leave the previous
                        // tree and only end the refresh.
                        if (skill.getResult() == 1) {
                            skillTreeResponse = skill;
                            SkillTreeCache.save(KnowledgeActivity.getTreeContext(KnowledgeActivity.this), skillTreeResponse.getSkillTree());
                            skillLocks = skillTreeResponse.getSkillLocks();
                            KnowledgeActivity.getPointAdapter(KnowledgeActivity.this).setData(skillTreeResponse, userInfo == null ? null : userInfo.getGetAllAchievement());
                            // The tree is handed to SkillTreeManager on a separate thread so the
                            // update does not run on the main thread; it uses the response from
                            // this callback, not the field.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    new SkillTreeManager(KnowledgeActivity.getSkillTreeManagerContext(KnowledgeActivity.this)).updateSkillTree(skill, true);
                                }
                            }).start();
                            KnowledgeActivity.getRefreshLayout(KnowledgeActivity.this).refreshComplete();
                            // A tree with no nodes shows the empty view with the current subject's
                            // name formatted into the no_skill_tree_tip string.
                            if (skillTreeResponse.getSkillTree().getNodes().size() == 0) {
                                KnowledgeActivity.getEmptyView(KnowledgeActivity.this).setText(String.format(KnowledgeActivity.this.getResources().getString(R.string.no_skill_tree_tip), SubjectManager.getCurrentSubject().getName()));
                                KnowledgeActivity.getEmptyView(KnowledgeActivity.this).setVisibility(View.VISIBLE);
                            } else {
                                KnowledgeActivity.getEmptyView(KnowledgeActivity.this).setVisibility(View.GONE);
                            }
                        } else {
                            KnowledgeActivity.getRefreshLayout(KnowledgeActivity.this).refreshComplete();
                        }
                        // This check runs against the stored response, after a successful result
                        // has been assigned above, so the error view follows the stored tree.
                        if (skillTreeResponse == null || skillTreeResponse.getResult() == -1) {
                            errorReloadView.setVisibility(View.VISIBLE);
                        } else {
                            KnowledgeActivity.getErrorReloadView(KnowledgeActivity.this).setVisibility(View.GONE);
                            SkillTreeCache.save(KnowledgeActivity.getTreeCacheContext(KnowledgeActivity.this), skillTreeResponse.getSkillTree());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request ends the refresh and shows the error view, leaving any
                        // previously stored tree in the adapter.
                        super.onError(e);
                        KnowledgeActivity.getRefreshLayout(KnowledgeActivity.this).refreshComplete();
                        KnowledgeActivity.getProgressBar(KnowledgeActivity.this).setVisibility(View.GONE);
                        KnowledgeActivity.getErrorReloadView(KnowledgeActivity.this).setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Holds the last node chosen in the tree; it is filled by nodeSelectListener and read when the
     * recent-exercise view is tapped.
     */
    public class SelectedNode {
        public String extra;
        public String subtitle;
        public boolean unlocked;
        public int count;
        public SkillLock skillLock;
        public String title;
        public int nodeId;
        public int position;

        private SelectedNode() {
        }
    }

    /**
     * Stores the chosen node and its lock state, then shows the recent-exercise view with the
     * stored title and subtitle texts.
     */
    private KnowledgePointParentAdapter.KnowledgePointSelectListener nodeSelectListener = new KnowledgePointParentAdapter.KnowledgePointSelectListener() {
        @Override
        public void onSelect(int nodeId, int position, String title, String subtitle, SkillLock skillLock, boolean unlocked) {
            selectedNode.nodeId = nodeId;
            selectedNode.title = subtitle;
            selectedNode.position = position;
            selectedNode.subtitle = title;
            selectedNode.skillLock = skillLock;
            selectedNode.unlocked = unlocked;
            recentExerciseView.setVisibility(View.VISIBLE);
            TextView titleTextView = recentExerciseView.findViewById(R.id.tv_node_title);
            TextView subtitleTextView = recentExerciseView.findViewById(R.id.tv_node_subtitle);
            titleTextView.setText(selectedNode.title);
            subtitleTextView.setText(selectedNode.subtitle);
        }
    };

    private View.OnClickListener recentExerciseClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // selectedNode is assigned only at its declaration, so the launch branch is the one
            // taken; before any selection its fields still hold 0, null and false.
            if (selectedNode == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            } else {
                // Opens the course list for the stored node, passing the fixed last argument 1.
                CourseListNewActivity.launch(
                        KnowledgeActivity.getCourseListContext(KnowledgeActivity.this),
                        selectedNode.nodeId,
                        selectedNode.position,
                        selectedNode.title,
                        selectedNode.subtitle,
                        selectedNode.skillLock,
                        selectedNode.unlocked,
                        1
                );
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }
    };

    /**
     * The static accessors below give the anonymous listeners and subscribers, and other classes,
     * access to private fields; the setters return the value they assign.
     */
    public static View getErrorReloadView(KnowledgeActivity activity) {
        return activity.errorReloadView;
    }

    public static Context getTreeCacheContext(KnowledgeActivity activity) {
        return activity.activityContext;
    }

    public static Context getTreeContext(KnowledgeActivity activity) {
        return activity.activityContext;
    }

    public static List setSkillLocks(KnowledgeActivity activity, List skillLocks) {
        return activity.skillLocks = skillLocks;
    }

    public static Context getSkillTreeManagerContext(KnowledgeActivity activity) {
        return activity.activityContext;
    }

    public static TextView getEmptyView(KnowledgeActivity activity) {
        return activity.emptyView;
    }

    public static KnowledgeActivity.SelectedNode getNodeInfo(KnowledgeActivity activity) {
        return activity.selectedNode;
    }

    public static View getRecentExerciseView(KnowledgeActivity activity) {
        return activity.recentExerciseView;
    }

    public static PtrFrameLayout getRefreshLayout(KnowledgeActivity activity) {
        return activity.refreshLayout;
    }

    public static Context getCourseListContext(KnowledgeActivity activity) {
        return activity.activityContext;
    }

    public static NestedScrollView getScrollView(KnowledgeActivity activity) {
        return activity.scrollView;
    }

    /**
     * Entry point used by the pull-to-refresh handler; refresh true forces both user info and tree
     * to be fetched again.
     */
    public static void reloadUserData(KnowledgeActivity activity, boolean refresh) {
        activity.loadUserData(refresh);
    }

    public static Context getRepositoryCheckContext(KnowledgeActivity activity) {
        return activity.activityContext;
    }

    public static Context getRepositoryContext(KnowledgeActivity activity) {
        return activity.activityContext;
    }

    public static KnowledgePointParentAdapter getPointAdapter(KnowledgeActivity activity) {
        return activity.pointAdapter;
    }

    /**
     * Used by the error-view retry and by the user-info subscriber once the user is loaded.
     */
    public static void reloadSkillTree(KnowledgeActivity activity) {
        activity.loadSkillTree();
    }

    public static ProgressBar getProgressBar(KnowledgeActivity activity) {
        return activity.progressBar;
    }

    public static DifficultyPresenterImpl getPresenter(KnowledgeActivity activity) {
        return activity.presenter;
    }

    public static UserInfo getUserInfo(KnowledgeActivity activity) {
        return activity.userInfo;
    }

    public static UserInfo setUserInfo(KnowledgeActivity activity, UserInfo userInfoNew) {
        return activity.userInfo = userInfoNew;
    }

    public static SkillTreeResponse getSkillTreeResponse(KnowledgeActivity activity) {
        return activity.skillTreeResponse;
    }

    public static SkillTreeResponse setSkillTreeResponse(KnowledgeActivity activity, SkillTreeResponse skillTreeResponse) {
        activity.skillTreeResponse = skillTreeResponse;

        return skillTreeResponse;
    }
}
