/*
 * Home screen for practice questions. It lists a skill tree of exercises and shows a notice board,
 * a weekly rank card and a shortcut to the last exercise. onCreate inflates the layout, wires the
 * views in initViews and registers for EventBus events. A pull-to-refresh starts loadSkillTree; it
 * fires automatically 150 ms after setup and again on EC_10018 events. loadSkillTree asks
 * ShuatiHomeModel to load notices and ranks, whose LiveData feed NoticeCard and WeekRankCard, and
 * it fetches the skill tree into QuestionListAdapter. Selecting a parent row fetches per-child
 * question counts before the row may expand. The adapter reports the last practice into
 * selectedExercise, which drives the recent-exercise row and its jump into a subject-specific
 * question screen.
 */
package com.welriza.app.activity.study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.login.NewLoginActivity;
import com.welriza.app.activity.study.question.DoQuestionsBIOAty;
import com.welriza.app.activity.study.question.DoQuestionsPHYAty;
import com.welriza.app.activity.study.question_board.NoticeCard;
import com.welriza.app.activity.study.question_board.WeekRankCard;
import com.welriza.app.activity.user.mistakes.MistakesListNewAty;
import com.welriza.app.adapter.QuestionListAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.exercise.ExerciseTransPackage;
import com.welriza.app.bean.questions.QuestionWeekRankResponse;
import com.welriza.app.bean.questions.QuestionsCountResponse;
import com.welriza.app.bean.skilltree.SkillTreeResponse;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.DeviceUtils;
import com.welriza.app.util.DefaultSpanStyle;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.util.StyledText;
import com.welriza.app.widget.NoAlphaItemAnimator;
import com.welriza.app.widget.TitleBar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import refresh.PtrHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.SkillTreeApi;

public class QuestionActivity extends BaseActivity implements QuestionListAdapter.QuestionSelectListener, View.OnClickListener {
    public enum AppBarState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }

    private static final String PARAM2_KEY = "param2";

    /**
     * One Retrofit service instance, created when the activity is constructed, serves both the
     * skill tree request and the per-parent count requests.
     */
    private SkillTreeApi questionApi = ApiClient.getApiRetrofit().create(SkillTreeApi.class);
    private PtrFrameLayout refreshLayout;
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private QuestionListAdapter adapter;
    private NestedScrollView scrollView;
    private NoticeCard boardAdapter;
    private ImageView adImage;
    /**
     * Obtained through ViewModelProviders scoped to this activity; its LiveData is observed in
     * initViews with this activity as lifecycle owner.
     */
    private ShuatiHomeModel homeModel;
    private AppBarState appBarState;
    private TextView titleFakeView;
    private View recentExerciseView;
    private WeekRankCard questionBoard;
    private String subjectName;
    private String[] titles;

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Opening the mistakes list requires the privacy consent flag from App; otherwise the
        // login screen opens instead.
        switch (v.getId()) {
            case R.id.tv_wrongtopic:
                if (App.getInstance().isPrivacyAccepted()) {
                    MistakesListNewAty.start(this);
                } else {
                    NewLoginActivity.start(this);
                }
                break;
            case R.id.iv_exercise_more:
                showNoticeDialog();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private View noticeDialogView;

    private void initViews() {
        adImage = findViewById(R.id.iv_ad);
        // statusBarSize holds the x component of DeviceUtils.getScreenSize(). The banner height
        // keeps a 3.518:1 ratio, e.g. x = 1080 gives 306 after truncation.
        int statusBarSize = DeviceUtils.getScreenSize().x;
        int wh = (int) (statusBarSize / 3.518f);
        adImage.getLayoutParams().height = wh;
        // The notice dialog view is inflated once and reused for every dialog. NoticeCard binds
        // into it immediately, so notices can arrive before the dialog is ever opened.
        noticeDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_exercise_gonggao, null);
        boardAdapter = new NoticeCard(noticeDialogView.findViewById(R.id.container));
        homeModel = ViewModelProviders.of(this).get(ShuatiHomeModel.class);
        questionBoard = new WeekRankCard(findViewById(R.id.shuatibang_layout), this);

        homeModel.getNoticeLiveData().observe(this, new Observer<String[]>() {
            @Override
            public void onChanged(@Nullable String[] notices) {
                boardAdapter.bind(notices);
            }
        });
        titleBar = findViewById(R.id.titleBar);
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });

        TextView fakeTitleView = findViewById(R.id.tv_fake_bold);
        titleFakeView = findViewById(R.id.tv_title_fake);

        fakeTitleView.setText(new StyledText("刷题列表", new DefaultSpanStyle()));
        titleFakeView.setText(new StyledText("刷题", new DefaultSpanStyle()));
        findViewById(R.id.tv_wrongtopic).setOnClickListener(this);
        findViewById(R.id.iv_exercise_more).setOnClickListener(this);
        emptyView = findViewById(R.id.empty_view);
        recyclerView = findViewById(R.id.recyclerView);
        recentExerciseView = findViewById(R.id.recent_exercise);
        recentExerciseView.setOnClickListener(recentExerciseClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new NoAlphaItemAnimator());
        adapter = new QuestionListAdapter(this, this);
        adapter.setLastPracticeListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        scrollView = findViewById(R.id.scroll_view);
        refreshLayout = findViewById(R.id.refreshLayout);
        PtrHelper.setup(refreshLayout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadSkillTree();
            }
        });
        // Delaying autoRefresh lets the layout settle first; the initial data load then runs
        // through the same refresh path as a manual pull.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 150);
        homeModel.getWeekRankLiveData().observe(this, new Observer<QuestionWeekRankResponse>() {
            @Override
            public void onChanged(@Nullable QuestionWeekRankResponse response) {
                questionBoard.bind(response);
            }
        });
        homeModel.getRankListLiveData().observe(this, new Observer<List<String[]>>() {
            @Override
            public void onChanged(@Nullable List<String[]> rankList) {
                questionBoard.setRankList(rankList);
            }
        });
    }

    /**
     * Notice and rank loading go through the view model, while the skill tree request is bound to
     * the activity lifecycle. refreshComplete is called on both success and error, so the refresh
     * indicator always stops.
     */
    private void loadSkillTree() {
        homeModel.loadNotice();
        homeModel.loadRank();
        questionApi.getSkillTree().compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<SkillTreeResponse>(this) {
            @Override
            public void onNext(SkillTreeResponse response) {
                super.onNext(response);
                refreshLayout.refreshComplete();
                // The adapter is updated only for result 1 with a tree present. The empty hint
                // depends only on the tree being null or having no nodes, and it formats the
                // current subject's name into no_exercise_tip.
                if (response.getResult() == 1 && response.getSkillTree() != null) {
                    adapter.setSkillTree(response);
                }
                if (response.getSkillTree() == null || response.getSkillTree().getNodes().size() == 0) {
                    emptyView.setText(String.format(getResources().getString(R.string.no_exercise_tip), SubjectManager.getCurrentSubject().getName()));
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

    private void showNoticeDialog() {
        // Each call shows a new dialog around the same view. The close listener is re-attached
        // each time, so it dismisses the dialog currently showing.
        final MaterialDialog dialog = new MaterialDialog.Builder(this).customView(noticeDialogView, false).show();
        if (null != noticeDialogView) {
            noticeDialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        initViews();
        // Registration happens after initViews because onExerciseEvent uses refreshLayout.
        // onDestroy unregisters before calling super.
        EventBus.getDefault().register(this);
        SensorsTracker.INSTANCE.trackEventByName(activityContext, "刷题_页面加载");
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, QuestionActivity.class);
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExerciseEvent(Event event) {
        // Only EC_10018 triggers a reload; other event codes are ignored.
        if (event != null && event.getCode() == C.EventCode.EC_10018) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onParentSelected(final int position, final QuestionListAdapter.ParentQuestionItem parentItem) {
        // 从服务器中加载子TreeNode的试题数量
        questionApi.getQuestionsCount(position).compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<QuestionsCountResponse>(this) {
            @Override
            public void onNext(QuestionsCountResponse response) {
                super.onNext(response);
                // Each count row is read as {node id, total, done, new}. A row such as {12, 40, 5,
                // 3} updates only the child whose node id is 12. On a failed or empty response the
                // parent stays unexpandable and is not selected.
                if (response.getCode() == 1 && response.getQusetionsCount().size() > 0) {
                    parentItem.expandable = true; //完成加载后才可以展开
                    for (QuestionListAdapter.ChildQuestionItem items : parentItem.children) {
                        for (int[] count : response.getQusetionsCount()) {
                            if (items.node.getId() == count[0]) {
                                items.questionCount = count[1];
                                items.doneCount = count[2];
                                items.newCount = count[3];
                            }
                        }
                    }
                    adapter.selectParent(parentItem);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * A single instance is kept in selectedExercise and overwritten by every onLastPracticeLoaded
     * call. The private constructor means only this activity creates one.
     */
    public class SelectedExercise {
        public int parentId;
        public String parentTitle;
        public int childId;
        public int questionIndex;
        public String title;

        private SelectedExercise() {
        }
    }

    private SelectedExercise selectedExercise = new SelectedExercise();

    private QuestionListAdapter.LastPracticeListener itemClickListener = new QuestionListAdapter.LastPracticeListener() {
        @Override
        public void onLastPracticeLoaded(int parentId, int childId, int questionIndex, String title, String parentTitle) {
            selectedExercise.parentId = parentId;
            selectedExercise.parentTitle = parentTitle;
            selectedExercise.childId = childId;
            selectedExercise.questionIndex = questionIndex;
            selectedExercise.title = title;
            recentExerciseView.setVisibility(View.VISIBLE);

            TextView titleView = recentExerciseView.findViewById(R.id.tv_node_title);
            TextView currentIdxView = recentExerciseView.findViewById(R.id.tv_index);
            titleView.setText(selectedExercise.title);
            currentIdxView.setText("第" + (selectedExercise.questionIndex + 1) + "题");
        }
    };

    /**
     * Copies the stored exercise into an ExerciseTransPackage. The current subject code "BIO"
     * selects DoQuestionsBIOAty; every other subject opens DoQuestionsPHYAty.
     */
    private View.OnClickListener recentExerciseClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            if (selectedExercise == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            ExerciseTransPackage exerciseData = new ExerciseTransPackage();
            exerciseData.setParent_id(selectedExercise.parentId);
            exerciseData.setChild_id(selectedExercise.childId);
            exerciseData.setQuestion_index(selectedExercise.questionIndex);
            exerciseData.setTitle(selectedExercise.title);
            exerciseData.setParentTitle(selectedExercise.parentTitle);

            if ("BIO".equals(SubjectManager.getCurrentSubject().getSubject())) {
                DoQuestionsBIOAty.start(v.getContext(), exerciseData);
            } else {
                DoQuestionsPHYAty.start(v.getContext(), exerciseData);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }
}
