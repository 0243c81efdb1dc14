/*
 * Shows the courses under one parent node of a learning map and lets the user open them, unlock
 * them or set them as learning targets. The static start method puts ids, titles, a lock
 * descriptor and an unlocked flag into the intent. onCreate reads them, creates the API proxy and
 * the views, and a delayed auto-refresh starts the first load through the pull-to-refresh handler.
 * Row taps go to a static listener that checks App's privacy flag and the lock state, then opens
 * the course, requests an unlock price or offers to add it as a target. The nested listener and
 * subscriber classes reach the activity through chains of final fields, and a successful unlock or
 * a matching EventBus event reloads the list.
 */
package com.welriza.app.activity.study;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.login.NewLoginActivity;
import com.welriza.app.activity.study.course.CourseActivity;
import com.welriza.app.adapter.CourseListAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.Course;
import com.welriza.app.bean.CourseListResponse;
import com.welriza.app.bean.course.CourseTransPackage;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.learnmap.LearnPriceResponse;
import com.welriza.app.bean.learnmap.UnlockResonse;
import com.welriza.app.bean.skilltree.SkillLock;
import com.welriza.app.bean.user.GetAllAchievement;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.FastClickUtil;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.dialog.AchievementDialog;
import com.welriza.app.widget.dialog.KnowledgeUnlockTipDialog;
import com.welriza.app.widget.dialog.LearnPathHelpDialog;
import com.welriza.app.widget.dialog.UnLockDialog;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.LearnMapApi;
import event.RefreshEvent;
import com.google.gson.reflect.TypeToken;
import refresh.PtrHelper;
import base.BaseResponse;

public class CourseListActivity extends BaseActivity {
    public static final String EXTRA_PARENT = "parent";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUBTITLE = "subtitle";
    public static final String EXTRA_SKILL_LOCK = "skillLock";
    public static final String EXTRA_IS_UNLOCK = "isUnLock";
    public static final String EXTRA_TOP_PARENT = "topParent";
    /**
     * Both ids come from the launch intent. parentId selects the courses that loadCourses fetches,
     * and topParentId is only passed on to the course screen.
     */
    private int topParentId;
    private int parentId;
    private CourseListAdapter adapter;
    private PtrFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private TitleBar titleBar;
    /**
     * Counts the unlock tips shown by this activity instance. Once it is non-zero, tapping a
     * locked course goes straight to the price request.
     */
    private int tipShownCount = 0;
    private LearnMapApi courseApi;
    /**
     * Created when the field is initialized, holding a reference to this activity, and attached to
     * the adapter in initViews.
     */
    private CourseListAdapter.OnCourseClickListener itemClickListener = new ItemClickListener(this);
    private String subtitle;
    /**
     * Built in onCreate as title plus subtitle, with a lock suffix when the chapter is not
     * unlocked. It is used for the title bar and passed on as the parent name.
     */
    private String fullTitle;
    /**
     * Read from the intent and may be null; showAchievementDialog then returns without showing
     * anything.
     */
    private SkillLock skillLock;
    /**
     * When false, the lock hint stays visible, and row taps and the add button show the
     * achievement dialog instead of acting.
     */
    private boolean unLocked;

    /**
     * Must run after onCreate has set fullTitle, because the title bar receives it only here.
     */
    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle(fullTitle);
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onRightClick(View view) {
                new LearnPathHelpDialog(CourseListActivity.this).show();
            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CourseListAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setListener(itemClickListener);
        refreshLayout = findViewById(R.id.refreshLayout);
        PtrHelper.setup(refreshLayout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the RecyclerView is scrolled to its top; the
                // RecyclerView is checked, not the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every pull and the auto-refresh below load through loadCourses, which must call
                // refreshComplete to close the header.
                loadCourses();
            }
        });
        //自动刷新
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // autoRefresh calls onRefreshBegin, so this delayed call is what performs the
                // first load of the list.
                refreshLayout.autoRefresh();
            }
        }, 150);
    }

    /**
     * Fetches the courses of parentId, bound to the activity lifecycle and run through the shared
     * schedulers. The header is closed in both onNext and onError, so a failed request does not
     * leave the refresh indicator running.
     */
    private void loadCourses() {
        courseApi.getCoursesInfo(parentId).compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<CourseListResponse>(activityContext) {
                    @Override
                    public void onNext(CourseListResponse data) {
                        refreshLayout.refreshComplete();
                        super.onNext(data);
                        // With result 1, a non-empty list replaces the adapter data, and a null or
                        // empty list shows a toast and closes the screen. Any other result gets
                        // only ZXSubscriber's default handling.
                        if (data.getResult() == 1) {
                            if (data.getCourses() != null && data.getCourses().size() > 0) {
                                adapter.setCourses(data.getCourses());
                            } else {
                                App.getInstance().showToast("视频排队录制中%>_<%");
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.refreshComplete();
                        super.onError(e);
                    }
                });
    }

    /**
     * Shows the dialog first, then fills in its icon and text. The icon comes from a resource
     * array and the text from an achievement catalogue cached as JSON.
     */
    private void showAchievementDialog() {
        if (skillLock == null) {
            return;
        }
        AchievementDialog achievementDialog = new AchievementDialog(activityContext);
        achievementDialog.show();

        // Copies the resource ids out of achievement_icons before recycling the TypedArray. An
        // entry that is not a resource falls back to img_newton.
        TypedArray typedArray = activityContext.getResources().obtainTypedArray(R.array.achievement_icons);
        int arrayLength = typedArray.length();
        int[] iconResIds = new int[arrayLength];
        for (int i = 0; i < typedArray.length(); i++) {
            iconResIds[i] = typedArray.getResourceId(i, R.drawable.img_newton);
        }
        typedArray.recycle();

        // Achievement ids count from 1. With a five-icon array, id 3 picks iconResIds[2], and id 7
        // is out of range, so 0 is passed instead.
        achievementDialog.setIcon(skillLock.getAchievementId() <= arrayLength ? iconResIds[skillLock.getAchievementId() - 1] : 0, 1);
        // If no catalogue is stored in preferences, or no entry matches, name and desc stay empty
        // strings.
        String json = PreferenceUtil.getStringWithDefault(activityContext, "getAllAchievement", "");
        String name = "";
        String desc = "";
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            List<GetAllAchievement> list = gson.fromJson(json, new TypeToken<List<GetAllAchievement>>() {
            }.getType());
            GetAllAchievement allAchievement = null;
            for (GetAllAchievement achievement : list) {
                // The ids are compared as strings, so the numeric id from skillLock is turned into
                // text first, and the first match wins.
                if (achievement.getAchievement_id().equals(skillLock.getAchievementId() + "")) {
                    allAchievement = achievement;
                    break;
                }
            }
            if (allAchievement != null) {
                // Uses the bare EXTRA_TITLE from the intent, not fullTitle, so neither the
                // subtitle nor the lock suffix appears in the message.
                name = String.format("%1$s章节已被锁定，立即获取「%2$s」解锁此章节", getIntent().getStringExtra(EXTRA_TITLE), allAchievement.getTitle());
                desc = String.format("本月获得「%1$s」的具体方法：%2$s", allAchievement.getTitle(), skillLock.getDescription());
            }
        }
        achievementDialog.setTextStr(name, desc);
    }

    /**
     * Puts every extra that onCreate reads into the intent. skillLock is read back with
     * getSerializableExtra.
     */
    public static void start(Context context, int topParentId, int parentId, String parentTitle, String learnTitle, SkillLock skillLock, boolean unLocked) {
        Intent intent = new Intent(context, CourseListActivity.class);
        intent.putExtra(EXTRA_TOP_PARENT, topParentId);
        intent.putExtra(EXTRA_PARENT, parentId);
        intent.putExtra(EXTRA_TITLE, parentTitle);
        intent.putExtra(EXTRA_SUBTITLE, learnTitle);
        intent.putExtra(EXTRA_SKILL_LOCK, skillLock);
        intent.putExtra(EXTRA_IS_UNLOCK, unLocked);
        context.startActivity(intent);
    }

    /**
     * Asks the server to unlock nodeId. On result 1 the whole list is reloaded, so the row's new
     * state comes from the server; any other result shows a failure toast.
     */
    private void requestUnlock(int position, int nodeId) {
        courseApi.unlockSkill(nodeId).compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<UnlockResonse>(activityContext) {
                    @Override
                    public void onNext(UnlockResonse data) {
                        super.onNext(data);
                        if (data.getResult() == 1) {
                            loadCourses();
                        } else {
                            App.getInstance().showToast("解锁失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        Intent intent = getIntent();
        // Without all three extras, the method returns right after setContentView. courseApi, the
        // views and the EventBus registration are then never set up.
        if (!intent.hasExtra(EXTRA_PARENT) || !intent.hasExtra(EXTRA_TITLE) || !intent.hasExtra(EXTRA_SUBTITLE)) {
            return;
        }
        topParentId = intent.getIntExtra(EXTRA_TOP_PARENT, 0);
        parentId = intent.getIntExtra(EXTRA_PARENT, 0);
        subtitle = intent.getStringExtra(EXTRA_SUBTITLE);
        fullTitle = intent.getStringExtra(EXTRA_TITLE) + " - " + subtitle;
        skillLock = (SkillLock) intent.getSerializableExtra(EXTRA_SKILL_LOCK);
        unLocked = intent.getBooleanExtra(EXTRA_IS_UNLOCK, false);
        if (unLocked) {
            findViewById(R.id.tv_lock_hint).setVisibility(View.GONE);
        } else {
            // The suffix is added before initViews runs, so the title bar shows it.
            fullTitle += " (锁定)";
            findViewById(R.id.tv_lock_hint).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_lock_hint).setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Tapping the lock hint opens the same achievement dialog that locked rows and
                    // the add button open.
                    showAchievementDialog();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        // Created before initViews, because the auto-refresh posted there calls loadCourses, which
        // needs courseApi.
        courseApi = ApiClient.getApiRetrofit().create(LearnMapApi.class);
        initViews();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseEvent(Event event) {
        // Only EC_10004 reloads the list; events with other codes are ignored.
        if (event.getCode() == C.EventCode.EC_10004) {
            loadCourses();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration at the end of onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved.
    }

    /**
     * Static handler for row and add-button taps. It uses the activity's private fields through
     * the final activity reference, and the other nested classes reach the activity through this
     * one.
     */
    static class ItemClickListener implements CourseListAdapter.OnCourseClickListener {

        public final CourseListActivity activity;

        public ItemClickListener(CourseListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(int position, View v) {
            // A position of -1 is ignored before the adapter is read.
            if (position == -1) {
                return;
            }
            // While App's privacy flag is not accepted, every tap only offers the login prompt and
            // goes no further.
            if (!App.getInstance().isPrivacyAccepted()) {
                new MaterialDialog.Builder(activity.activityContext)
                        .content("为保存知识点学习进度便于您在不同设备上学习，请登录后观看")
                        .positiveText("去登录")
                        .negativeText("取消")
                        .onPositive(new LoginPromptCallback(this))
                        .show();
                return;
            }
            Course course = activity.adapter.getCourse(position);
            int id = v.getId();
            // Row taps are checked in order: debounce, chapter lock, type 2 courses, then the
            // course's own lock state. Each check that applies ends the handling.
            if (id == R.id.container) {
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                if (!activity.unLocked) {
                    activity.showAchievementDialog();
                    return;
                }
                if (course.getType() == 2) {
                    App.getInstance().showToastIcon(R.string.toast_text_1, 0);
                    return;
                }
                if (course.getLearnState() == Course.LearnState.LOCKED) {
                    SensorsTracker.INSTANCE.trackEventByName(activity, "知识点_3级知识点列表_解锁_点击");
                    // The unlock tip is shown once per screen before the price is requested.
                    if (PreferenceUtil.getBoolean2(activity, "show_knowledge_unlock_tip_dialog", true)
                            && activity.tipShownCount == 0) {
                        // With the preference at its default of true, the first locked tap on this
                        // screen shows the tip and later taps request the price. If the preference
                        // reads false, every tap requests the price.
                        new KnowledgeUnlockTipDialog(activity).show();
                        activity.tipShownCount++;
                    } else {
                        activity.courseApi.getLearnPrice(course.getId())
                                .compose(activity.bindToLifecycle())
                                .compose(RxSchedulers.applySchedulers())
                                .subscribe(new UnlockPriceSubscriber(this, activity.activityContext, position, course));
                    }
                } else {
                    // Reached only when the chapter is unlocked, so fullTitle carries no lock
                    // suffix when it is passed as the parent name.
                    CourseTransPackage coursePackage1 = new CourseTransPackage();
                    coursePackage1.setTop_parent_id(activity.topParentId);
                    coursePackage1.setParent_id(activity.parentId);
                    coursePackage1.setId(course.getId());
                    coursePackage1.setProgress(course.getVideo().getProgress());
                    coursePackage1.setCourse_name(course.getText());
                    coursePackage1.setParent_name(activity.fullTitle);
                    CourseActivity.start(activity, coursePackage1);
                }
            } else if (id == R.id.iv_add) {
                if (!activity.unLocked) {
                    activity.showAchievementDialog();
                    return;
                }
                // The add button checks the chapter lock, but not the debounce, the course type or
                // the course's own lock state.
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.add_to_learn_target)
                        .setNegativeButton("取消", new CancelClickListener(this))
                        .setPositiveButton("确定", new AddToLearnClickListener(this, course))
                        .show();
            }
        }
    }

    /**
     * Positive-button handler of the login prompt: it closes the dialog and opens the login screen
     * from the activity.
     */
    static class LoginPromptCallback implements MaterialDialog.SingleButtonCallback {
        public final ItemClickListener listener;

        public LoginPromptCallback(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(@NonNull MaterialDialog dia, @NonNull DialogAction act) {
            dia.dismiss();
            NewLoginActivity.start(listener.activity);
        }
    }

    /**
     * Carries the tapped position and course from the price request to the unlock dialog, so the
     * confirm handler can unlock the right course.
     */
    static class UnlockPriceSubscriber extends ZXSubscriber<LearnPriceResponse> {

        public final ItemClickListener listener;
        public final Course course;
        public final int position;

        public UnlockPriceSubscriber(ItemClickListener listener, Context context, int position, Course course) {
            super(context);
            this.listener = listener;
            this.position = position;
            this.course = course;
        }

        @Override
        public void onNext(LearnPriceResponse data) {
            super.onNext(data);
            // Only result 1 opens the dialog, whose subtitle fills the unlock_proton string with
            // the amount returned by the server.
            if (data.getResult() == 1) {
                new UnLockDialog(listener.activity)
                        .setType(1)
                        .setSubtitle(String.format(listener.activity.getString(R.string.unlock_proton), +data.getNeedProton()))
                        .setConfirmListener(new UnlockConfirmListener(this))
                        .show();
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
        }
    }

    /**
     * On confirm, records the analytics event and asks the activity to unlock the course held by
     * the subscriber.
     */
    static class UnlockConfirmListener implements UnLockDialog.OnConfirmClickListener {
        public final UnlockPriceSubscriber subscriber;

        public UnlockConfirmListener(UnlockPriceSubscriber subscriber) {
            this.subscriber = subscriber;
        }

        @Override
        public void onConfirm(View v) {
            SensorsTracker.INSTANCE.trackEventByName(subscriber.listener.activity, "知识点_强制解锁弹窗_确定_点击");
            subscriber.listener.activity.requestUnlock(subscriber.position, subscriber.course.getId());
        }
    }

    static class AddToLearnClickListener implements DialogInterface.OnClickListener {
        public final ItemClickListener listener;
        public final Course course;

        public AddToLearnClickListener(ItemClickListener listener, Course course) {
            this.listener = listener;
            this.course = course;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(DialogInterface di, int idx) {
            // The dialog is dismissed before the request starts, and the course id is sent as a
            // string.
            di.dismiss();
            listener.activity.courseApi.chooseTarget(course.getId() + "")
                    .compose(listener.activity.bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new AddToLearnSubscriber(this, listener.activity));
            SensorsDataAutoTrackHelper.trackDialog(di, idx);
        }
    }

    static class AddToLearnSubscriber extends ZXSubscriber<BaseResponse> {
        public final AddToLearnClickListener clickListener;

        public AddToLearnSubscriber(AddToLearnClickListener clickListener, Context context) {
            super(context);
            this.clickListener = clickListener;
        }

        @Override
        public void onNext(BaseResponse data) {
            super.onNext(data);
            // On result 1, a RefreshEvent with code 2 is posted to EventBus and this screen
            // closes. With any other result the screen stays open after ZXSubscriber's handling.
            if (data.getResult() == 1) {
                RefreshEvent event = new RefreshEvent();
                event.code = 2;
                EventBus.getDefault().post(event);
                clickListener.listener.activity.finish();
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
        }
    }

    /**
     * Only dismisses the dialog and reports the click to the analytics helper.
     */
    static class CancelClickListener implements DialogInterface.OnClickListener {
        public final ItemClickListener listener;

        public CancelClickListener(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(DialogInterface di, int idx) {
            di.dismiss();
            SensorsDataAutoTrackHelper.trackDialog(di, idx);
        }
    }
}
