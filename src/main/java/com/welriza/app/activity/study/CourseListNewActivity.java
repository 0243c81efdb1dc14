/*
 * Shows the course groups under one top-level skill node as an expandable list, and loads each
 * group's courses from the network only when needed. onCreate reads the launch extras and the
 * cached skill tree. initViews then builds one collapsed ParentNode for each child of the matching
 * top node and, if a parent id was passed and found, loads that group's courses straight away.
 * Group taps, pull-to-refresh, the refresh event and a successful unlock all end in loadCourses,
 * which fills a group's children and expands it at an adapter position. selectedIndex and parentId
 * are the shared state naming the current group, and the static access methods expose fields and
 * private methods to the listener classes in this package.
 */
package com.welriza.app.activity.study;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.ScreenManager;
import com.welriza.app.adapter.study.KnowledgeCourseAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.Course;
import com.welriza.app.bean.CourseListResponse;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.learnmap.UnlockResonse;
import com.welriza.app.bean.node.ChildNode;
import com.welriza.app.bean.node.ParentNode;
import com.welriza.app.bean.skilltree.SkillLock;
import com.welriza.app.bean.skilltree.SkillTree;
import com.welriza.app.bean.user.GetAllAchievement;
import com.welriza.app.network.ApiClient;
import com.welriza.app.repository.DataRepository;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.dialog.AchievementDialog;
import com.welriza.app.widget.dialog.LearnPathHelpDialog;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.LearnMapApi;
import cache.SkillTreeCache;
import base.BaseResponse;
import com.google.gson.reflect.TypeToken;
import refresh.PtrHelper;
import com.chad.library.adapter.base.entity.node.BaseNode;

/**
 * 课程表
 */
public class CourseListNewActivity extends BaseActivity {
    /**
     * Intent extra keys: launch writes each of them and onCreate reads them back.
     */
    public static final String EXTRA_TOP_PARENT = "topParent";

    public static final String EXTRA_PARENT = "parent";
    public static final String EXTRA_SKILL_LOCK = "skillLock";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUBTITLE = "subtitle";
    public static final String EXTRA_IS_UNLOCK = "isUnLock";
    public static final String EXTRA_MODE = "mode";

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private PtrFrameLayout refreshLayout;

    private KnowledgeCourseAdapter courseAdapter;
    /**
     * Used after a course is chosen as a target, to pop the back stack to MainActivity.
     */
    private ScreenManager navigator = ScreenManager.getInstance();
    /**
     * Created in onCreate before initViews. Every request goes through it, so loadCourses must not
     * run before it is set.
     */
    private LearnMapApi courseService;

    private String title;
    private String subtitle;
    private int mode;

    /**
     * Id of the top-level skill node whose children become the groups; a value of 0 makes onCreate
     * call finish.
     */
    private int topParentId;
    /**
     * Id of the current group. It is sent to getCoursesInfo and overwritten by every group tap and
     * every loadCourses call.
     */
    private int parentId;
    private SkillLock skillLock;
    /**
     * Read and post-incremented only through accessGetCounter and accessIncrementCounter.
     */
    private int counter = 0;
    /**
     * Index into parentNodes of the current group, or -1 when there is none. Refreshes and refresh
     * events use it to pick the group to reload.
     */
    private int selectedIndex = -1;
    /**
     * List handed to the adapter. buildParentNodes appends to it without clearing, and it is
     * called once, from initViews.
     */
    private List<BaseNode> parentNodes = new ArrayList<>();
    /**
     * Decides whether adding a course opens the add-to-learn dialog or the unlock-conditions
     * dialog.
     */
    private boolean unLocked; // 是否解锁
    /**
     * Read from SkillTreeCache in onCreate; when it is null the list shows no groups.
     */
    private SkillTree skillTree;

    /**
     * Scans the top-level nodes for the one whose id equals topParentId, and wraps each of its
     * children in a KnowledgeChildNode inside a collapsed ParentNode with no children. It also
     * sets selectedIndex to the child whose id equals parentId. Example: if the matching node has
     * children with ids 5, 7 and 9 and parentId is 7, three groups are added and selectedIndex
     * becomes 1.
     */
    private List<BaseNode> buildParentNodes() {
        // With no tree, the list is returned unchanged, which is empty on the first call.
        if (skillTree == null || skillTree.getNodes() == null) return parentNodes;
        for (int i = 0; i < skillTree.getNodes().size(); i++) {
            if (skillTree.getNodes().get(i).getId() == topParentId) {
                for (int j = 0; j < skillTree.getNodes().get(i).getNodes().size(); j++) {
                    KnowledgeChildNode expendNode = new KnowledgeChildNode();
                    expendNode.skillTree = skillTree.getNodes().get(i).getNodes().get(j);
                    expendNode.courses = new ArrayList<Course>();
                    expendNode.selected = false;
                    // A parentId of 0 means no group was preselected, so selectedIndex stays -1.
                    if (parentId != 0 && expendNode.skillTree.getId() == parentId) {
                        selectedIndex = j;
                    }
                    // A group starts with an empty child list, which parentClickListener reads as
                    // "courses not loaded yet".
                    ParentNode parent = new ParentNode(new ArrayList<BaseNode>(), expendNode);
                    parent.setExpanded(false);
                    parentNodes.add(parent);
                }
            }
        }
        return parentNodes;
    }

    /**
     * Adapter position of the group at listIndex, counting the visible children of the expanded
     * groups before it.
     */
    private int adapterPositionOf(int listIndex) {
        // Each earlier group takes one row, plus one row per child when it is expanded. Example:
        // group 0 expanded with 3 children and group 1 collapsed gives adapterPositionOf(2) = (1 +
        // 3) + 1 = 5.
        int position = 0;
        for (int i = 0; i < listIndex; i++) {
            ParentNode node = (ParentNode) parentNodes.get(i);
            position++;
            if (node.isExpanded()) {
                position += node.getChildNode().size();
            }
        }
        return position;
    }


    /**
     * The position argument comes from the adapter, and childId is the clicked group's id, which
     * always becomes parentId. An expanded group is collapsed. A collapsed group is expanded at
     * once if its courses are cached, or is expanded by loadCourses after they are fetched.
     */
    private KnowledgeCourseAdapter.ParentClickListener parentClickListener = new KnowledgeCourseAdapter.ParentClickListener() {
        @Override
        public void onParentClick(ParentNode parent, int position, int childId) {
            if (parent.isExpanded()) {
                // When selectedIndex equals position, the selection is cleared to -1; otherwise
                // the clicked group becomes selected even while it collapses.
                if (selectedIndex == position) {
                    selectedIndex = -1;
                } else {
                    selectedIndex = parentNodes.indexOf(parent);
                }
                courseAdapter.collapse(position);
                parentId = childId;
            } else {
                selectedIndex = parentNodes.indexOf(parent);
                parentId = childId;
                // No children means the courses were never fetched. loadCourses fills them and
                // expands the group at position once the response arrives.
                if (parent.getChildNode().size() == 0) {
                    loadCourses(parent, parentId, position);
                } else {
                    courseAdapter.expand(position);
                }
            }
        }
    };


    /**
     * Built with this activity during field initialisation; the listener classes in this package
     * reach the activity through its activity field.
     */
    private KnowledgeCourseAdapter.CourseItemClickListener lockActionListener = new CourseListItemClickListener(this);

    /**
     * Adding a course to the learning target is allowed only when the chapter is unlocked;
     * otherwise the unlock conditions are shown.
     */
    private KnowledgeCourseAdapter.ChildClickListener childClickListener = new KnowledgeCourseAdapter.ChildClickListener() {
        @Override
        public void onChildAdd(ChildNode child, int position) {
            Course course = child.getCourse();
            if (unLocked) {
                showAddToLearnDialog(course);
            } else {
                showAchievementDialog();
            }

        }
    };

    /**
     * Static accessors that let the listener classes in this package read or write private fields
     * and call private methods; each one only forwards.
     */
    public static void accessShowAddToLearnDialog(CourseListNewActivity activity, Course course) {
        activity.showAddToLearnDialog(course);
    }

    public static int accessGetCounter(CourseListNewActivity activity) {
        return activity.counter;
    }

    /**
     * Returns the value from before the increment.
     */
    public static int accessIncrementCounter(CourseListNewActivity activity) {
        return activity.counter++;
    }

    public static Context accessGetContext(CourseListNewActivity activity) {
        return activity.activityContext;
    }

    public static void accessUnlockCourse(CourseListNewActivity activity, int topParentId, int courseId) {
        activity.unlockCourse(topParentId, courseId);
    }

    public static LearnMapApi accessGetCourseService(CourseListNewActivity activity) {
        return activity.courseService;
    }

    public static int accessGetTopParentId(CourseListNewActivity activity) {
        return activity.topParentId;
    }

    public static String accessGetTitle(CourseListNewActivity activity) {
        return activity.title;
    }

    /**
     * Returns the same activityContext as accessGetContext and accessGetHostContext.
     */
    public static Context accessGetRepositoryContext(CourseListNewActivity activity) {
        return activity.activityContext;
    }

    public static ScreenManager accessGetNavigator(CourseListNewActivity activity) {
        return activity.navigator;
    }

    public static List<BaseNode> accessGetParentNodes(CourseListNewActivity activity) {
        return activity.parentNodes;
    }

    public static int accessGetSelectedIndex(CourseListNewActivity activity) {
        return activity.selectedIndex;
    }

    /**
     * Returns the index it was given, not the previous value.
     */
    public static int accessSetSelectedIndex(CourseListNewActivity activity, int index) {
        activity.selectedIndex = index;
        return index;
    }

    public static int accessGetParentId(CourseListNewActivity activity) {
        return activity.parentId;
    }

    /**
     * Returns the id it was given, not the previous value.
     */
    public static int accessSetParentId(CourseListNewActivity activity, int parentId) {
        activity.parentId = parentId;
        return parentId;
    }

    public static void accessLoadCourses(CourseListNewActivity activity, ParentNode parentNode, int parentId, int index) {
        activity.loadCourses(parentNode, parentId, index);
    }

    public static PtrFrameLayout accessGetRefreshLayout(CourseListNewActivity activity) {
        return activity.refreshLayout;
    }

    public static KnowledgeCourseAdapter accessGetCourseAdapter(CourseListNewActivity activity) {
        return activity.courseAdapter;
    }

    public static Context accessGetHostContext(CourseListNewActivity activity) {
        return activity.activityContext;
    }

    public static boolean accessIsUnLocked(CourseListNewActivity activity) {
        return activity.unLocked;
    }

    public static void accessShowAchievementDialog(CourseListNewActivity activity) {
        activity.showAchievementDialog();
    }

    public static RecyclerView accessGetRecyclerView(CourseListNewActivity activity) {
        return activity.recyclerView;
    }

    public static int accessGetMode(CourseListNewActivity activity) {
        return activity.mode;
    }

    /**
     * Builds the title bar, list and pull-to-refresh, and needs title, mode, topParentId, parentId
     * and skillTree to be set by onCreate first.
     */
    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle(title);
        titleBar.setClickListener(new TitleBar.ClickListener() {

            @Override
            public void onRightClick(View v) {
                // The right title-bar button opens the help dialog; the left one closes the
                // screen.
                new LearnPathHelpDialog(CourseListNewActivity.this).show();
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter takes the display mode and the three listeners that route group taps, lock
        // actions and course adds back into this activity.
        courseAdapter = new KnowledgeCourseAdapter(CourseListNewActivity.this.mode, parentClickListener, lockActionListener, childClickListener);
        recyclerView.setAdapter(courseAdapter);
        courseAdapter.setParents(buildParentNodes());
        // All groups are still collapsed here, so the list index selectedIndex equals the adapter
        // position. This call passes a real node and index, so loadCourses skips its refreshLayout
        // check even though refreshLayout is only assigned below.
        if (parentId != 0 && selectedIndex != -1) {
            loadCourses((ParentNode) parentNodes.get(selectedIndex), parentId, selectedIndex);
        }
        refreshLayout = findViewById(R.id.refreshLayout);
        PtrHelper.setup(refreshLayout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // With no group selected, loadCourses gets a null node. While the layout reports
                // refreshing, it ends the refresh without sending a request.
                if (parentNodes.isEmpty() || selectedIndex == -1) {
                    loadCourses(null, parentId, selectedIndex);
                } else {
                    // Converts the list index to an adapter position, because expanded groups
                    // above the selected one add rows.
                    loadCourses((ParentNode) parentNodes.get(selectedIndex), parentId, adapterPositionOf(selectedIndex));
                }
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes touches while a refresh runs, so the list can't be scrolled or tapped
                // until it completes.
                if (refreshLayout.isRefreshing()) return true;
                return false;
            }
        });
    }

    /**
     * Fetches the courses for parentId. On result 1 with at least one course, it turns each course
     * into a ChildNode, replaces the group's children and expands the group at index, which must
     * be an adapter position. A null node or an index of -1 returns early only while refreshing;
     * otherwise the request is still sent, but its courses are not placed in any group.
     */
    private void loadCourses(final ParentNode parentNode, int parentId, final int index) {
        if (index == -1 || parentNode == null) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.refreshComplete();
                return;
            }
        }
        // Stored so that later refreshes and refresh events reload the same group.
        this.parentId = parentId;
        // The request is bound to the activity lifecycle and the shared scheduler setup before
        // subscribing.
        courseService.getCoursesInfo(parentId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.<CourseListResponse>applySchedulers())
                .subscribe(new ZXSubscriber<CourseListResponse>(activityContext) {
                    @Override
                    public void onNext(CourseListResponse response) {
                        // Ends the refresh indicator before handling the result, whatever the
                        // result is.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.refreshComplete();
                        }
                        super.onNext(response);
                        // A result of 1 is the success code checked by every response handler
                        // here; other results get no handling beyond super.onNext.
                        if (response.getResult() == 1) {
                            if (response.getCourses() != null && response.getCourses().size() > 0) {
                                List<ChildNode> children = new ArrayList<>();
                                for (int i = 0; i < response.getCourses().size(); i++) {
                                    children.add(new ChildNode(response.getCourses().get(i)));
                                }
                                if (parentNode != null) {
                                    courseAdapter.setChildren(parentNode, children);
                                    courseAdapter.expand(index);
                                }

                            } else {
                                // An empty course list shows a toast and leaves the group
                                // collapsed with no children, so the next tap fetches again.
                                App.getInstance().showToast("视频排队录制中%>_<%");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors also end the refresh, so the pull header does not stay open.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.refreshComplete();
                        }
                        super.onError(e);
                    }
                });
    }


    /**
     * Asks for confirmation before sending the course as the learning target. On success it
     * reloads DataRepository, passing true, and pops back to MainActivity.
     */
    private void showAddToLearnDialog(final Course course) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.add_to_learn_target)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The int course id is sent as a string.
                        courseService.chooseTarget("" + course.getId())
                                .compose(bindToLifecycle())
                                .compose(RxSchedulers.<BaseResponse>applySchedulers())
                                .subscribe(new ZXSubscriber<BaseResponse>(CourseListNewActivity.this) {
                                    @Override
                                    public void onNext(BaseResponse response) {
                                        super.onNext(response);
                                        if (response.getResult() == 1) {
                                            DataRepository.getInstance().load(CourseListNewActivity.this.activityContext, true);
                                            navigator.popUntilActivity(MainActivity.class);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                    }
                                });
                    }
                })
                .show();

    }

    // 解锁
    private void unlockCourse(int topParentId, int courseId) {
        // Only courseId is sent to unlockSkill. On success, autoRefresh starts a refresh whose
        // onRefreshBegin reloads the selected group.
        courseService.unlockSkill(courseId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.<UnlockResonse>applySchedulers())
                .subscribe(new ZXSubscriber<UnlockResonse>(activityContext) {
                    @Override
                    public void onNext(UnlockResonse response) {
                        super.onNext(response);
                        if (response.getResult() == 1) {
                            refreshLayout.autoRefresh();
                        } else {
                            // Any result other than 1 shows a failure toast.
                            App.getInstance().showToast("解锁失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }


    /**
     * 显示解锁条件
     */
    private void showAchievementDialog() {
        // Without a SkillLock, no dialog is shown.
        if (skillLock == null) return;
        AchievementDialog dialog = new AchievementDialog(activityContext);
        dialog.show();
        // Copies the icon resource ids out of the array, using img_newton for any entry without
        // one.
        TypedArray ar = activityContext.getResources().obtainTypedArray(R.array.achievement_icons);
        int len = ar.length();
        int[] resIds = new int[len];
        for (int i = 0; i < ar.length(); i++)
            resIds[i] = ar.getResourceId(i, R.drawable.img_newton);
        // The TypedArray is recycled after copying, since it can't be read afterwards.
        ar.recycle();
        // Achievement ids are 1-based. With 5 icons, id 3 picks resIds[2], and id 6 fails the test
        // and gives icon 0.
        int icon = skillLock.getAchievementId() <= len ? resIds[skillLock.getAchievementId() - 1] : 0;
        dialog.setIcon(icon, 1);
        String name = "";
        String unlockMethod = "";
        // The achievement list is read from preferences as JSON. An empty value leaves both texts
        // empty.
        String prefString = PreferenceUtil.getStringWithDefault(activityContext, "getAllAchievement", "");
        if (!TextUtils.isEmpty(prefString)) {
            Gson gson = new Gson();
            List<GetAllAchievement> list = gson.fromJson(prefString, new TypeToken<List<GetAllAchievement>>() {
            }.getType());
            GetAllAchievement curr = null;
            for (GetAllAchievement achievement : list) {
                // achievement_id is held as a string, so the int id is turned into a string before
                // comparing.
                if (achievement.getAchievement_id().equals("" + skillLock.getAchievementId())) {
                    curr = achievement;
                    break;
                }
            }
            if (curr != null) {
                // Uses the title extra from the intent rather than the title field, which onCreate
                // may have suffixed for a locked chapter.
                name = String.format("%1$s章节已被锁定，立即获取「%2$s」解锁此章节", getIntent().getStringExtra(EXTRA_TITLE), curr.getTitle());
                unlockMethod = String.format("本月获得「%1$s」的具体方法：%2$s", curr.getTitle(), skillLock.getDescription());
            }
        }
        dialog.setTextStr(name, unlockMethod);
    }

    /**
     * Starts this screen with every extra onCreate expects. onCreate stops early when the parent,
     * title or subtitle extra is absent, so callers should use this method. SkillLock travels as a
     * Serializable extra.
     */
    public static void launch(Context context, int topParentId, int parentId, String title, String subtitle, SkillLock skillLock, boolean unLock, int mode) {
        Intent intent = new Intent(context, CourseListNewActivity.class);
        intent.putExtra(EXTRA_TOP_PARENT, topParentId);
        intent.putExtra(EXTRA_PARENT, parentId);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SUBTITLE, subtitle);
        intent.putExtra(EXTRA_SKILL_LOCK, skillLock);
        intent.putExtra(EXTRA_IS_UNLOCK, unLock);
        intent.putExtra(EXTRA_MODE, mode);
        context.startActivity(intent);
    }


    /**
     * Runs on the main thread while registered, between onCreate and onDestroy. Only the EC_10004
     * code reloads the selected group; with no selection it passes a null node and -1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(Event event) {
        if (event.getCode() == C.EventCode.EC_10004) {
            if (!parentNodes.isEmpty()) {
                ParentNode selected = selectedIndex != -1 ? (ParentNode) parentNodes.get(selectedIndex) : null;
                loadCourses(selected, parentId, selected != null ? adapterPositionOf(selectedIndex) : -1);
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        Intent intent = getIntent();
        // Without these extras, onCreate returns after setting the layout, so no views are wired
        // and no EventBus registration happens.
        if (!intent.hasExtra(EXTRA_PARENT) || !intent.hasExtra(EXTRA_TITLE) || !intent.hasExtra(EXTRA_SUBTITLE)) {
            return;
        }
        topParentId = intent.getIntExtra(EXTRA_TOP_PARENT, 0);
        parentId = intent.getIntExtra(EXTRA_PARENT, 0);
        subtitle = intent.getStringExtra(EXTRA_SUBTITLE);
        title = intent.getStringExtra(EXTRA_TITLE);
        mode = intent.getIntExtra(EXTRA_MODE, 1);
        skillLock = (SkillLock) intent.getSerializableExtra(EXTRA_SKILL_LOCK);
        unLocked = intent.getBooleanExtra(EXTRA_IS_UNLOCK, false); // 是否解锁
        skillTree = SkillTreeCache.getSkillTree(activityContext);
        // finish does not stop this method, so the remaining setup still runs.
        if (topParentId == 0) {
            finish();
        }
        if (unLocked) {
            findViewById(R.id.tv_lock_hint).setVisibility(View.GONE);
        } else {
            // The title gets its locked suffix before initViews puts it on the title bar, and the
            // hint view opens the unlock conditions.
            title += " (锁定)";
            findViewById(R.id.tv_lock_hint).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_lock_hint).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAchievementDialog();
                }
            });
        }

        // Created before initViews, because initViews may call loadCourses at once.
        courseService = ApiClient.getApiRetrofit().create(LearnMapApi.class);
        initViews();
        // Registered last, because refresh events call loadCourses, which needs the service and
        // the views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
