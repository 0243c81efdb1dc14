/*
 * Hosts one course's study screen, with a video fragment and an exercise fragment that the title
 * bar's two-way switch swaps between. onCreate takes the CourseTransPackage from saved state or
 * the intent and finishes at once if there is none. It then looks up the three skill names for the
 * package's ids in the cached skill tree, and initViews builds the fragments from them. While
 * alive, the activity listens on EventBus for progress events, which save study progress, and for
 * share requests, which open the share dialog. A successful share fetches awards, which are shown
 * as toasts one every two seconds. onSaveInstanceState stores the package so a recreated activity
 * can rebuild itself.
 */
package com.welriza.app.activity.study.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.Award;
import com.welriza.app.bean.AwardResponse;
import com.welriza.app.bean.course.CourseTransPackage;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.skilltree.SkillTree;
import com.welriza.app.function.share.ShareActionExecutor;
import com.welriza.app.function.share.ShareCallback;
import com.welriza.app.function.share.ShareContent;
import com.welriza.app.function.share.ShareDialogHelper;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.dialog.LearnPathHelpDialog;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import api.AwardApi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import cache.SkillTreeCache;

public class CourseActivity extends BaseActivity implements CourseVideoFrag.OrientationListener {

    /**
     * This key is used both for the intent extras and for the saved-state bundle, so onCreate can
     * read the package from either source.
     */
    public static final String EXTRA_COURSE_TRANS_PACKAGE = "course_trans_package";

    /**
     * Index 0 is the video fragment and index 1 is the exercise fragment, matching the title bar
     * switch positions passed to switchFragment.
     */
    private List<Fragment> fragments;
    /**
     * Starts at 0 because initViews adds and shows only the video fragment at first.
     */
    private int currentIndex;
    private TitleBar titleBar;

    /**
     * Holds the two-second toast timer started by loadAwards, so the timer can unsubscribe itself
     * once every award has been shown.
     */
    private Subscription awardSubscription;

    private List<Award> awards;
    /**
     * Cursor into awards for the next toast; it is set back to 0 whenever a new award list
     * arrives.
     */
    private int awardIndex;
    private CourseTransPackage transPackage;
    private int courseId;
    /**
     * These ids are matched against the top, middle and leaf levels of the cached skill tree in
     * onCreate; transPackageId and courseId both come from transPackage.getId().
     */
    private int topParentId, parentId, transPackageId;
    /**
     * These names stay null when the skill tree cache is empty or has no node with the matching
     * id, and they are passed to the exercise fragment as they are.
     */
    private String topSkillName, parentSkillName, skillName;

    public static Intent createIntent(Context context, CourseTransPackage ctp) {
        Intent intent = new Intent(context, CourseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_COURSE_TRANS_PACKAGE, ctp);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Reads transPackage, courseId and the skill names, so it must run after onCreate has filled
     * them in.
     */
    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.SWITCH);
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onLeftClick(View v) {
                ((CourseVideoFrag) fragments.get(0)).dismissInputView();
                CourseActivity.this.finish();
            }

            @Override
            public void onRightClick(View v) {
                new LearnPathHelpDialog(CourseActivity.this).show();
            }
        });

        // Position 0 is selected at the start, which matches currentIndex and the video fragment
        // shown below.
        titleBar.setSwitchTitles("视频", "习题", 0);
        titleBar.setSwitchListener(new TitleBar.SwitchListener() {
            @Override
            public void onSwitch(int position) {
                switchFragment(position);
            }
        });

        fragments = new ArrayList<>();
        Bundle extras =getIntent().getExtras();
        // The video fragment receives the full intent extras, so it gets the same course package
        // under EXTRA_COURSE_TRANS_PACKAGE.
        CourseVideoFrag course = CourseVideoFrag.newInstance(extras);
        fragments.add(course);

        Bundle bundle = new Bundle();
        bundle.putInt("id", courseId);

        String[] skills = new String[]{topSkillName, parentSkillName, skillName};

        String subject_name_plus_id = "" + transPackage.getId();

        // The exercise fragment is created now but is not added to the container until the user
        // first switches to position 1.
        CourseExerciseFrag exam = CourseExerciseFrag.newInstance(skills, subject_name_plus_id, 0);
        fragments.add(exam);
        FragmentTransaction initTransaction = getSupportFragmentManager().beginTransaction();
        // After recreation the FragmentManager restores the old fragments into the container, so
        // they are removed here to keep them from stacking under the new instances.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored != null && restored.getId() == R.id.container) {
                initTransaction.remove(restored);
            }
        }
        // commitAllowingStateLoss lets the commit go through even if the state has already been
        // saved, where a plain commit would throw.
        initTransaction.add(R.id.container, fragments.get(0))
                .show(fragments.get(0)).commitAllowingStateLoss();
    }

    /**
     * loadAwards 加载奖励信息
     *
     */
    private void loadAwards() {
        // Requests the share-video award for courseId; bindToLifecycle ends the request when the
        // activity is destroyed.
        ApiClient.getApiRetrofit().create(AwardApi.class)
                .getShareVideoAward("" + courseId)
                .compose(this.<AwardResponse>bindToLifecycle())
                .compose(RxSchedulers.<AwardResponse>applySchedulers())
                .subscribe(new ZXSubscriber<AwardResponse>(activityContext) {
                    @Override
                    public void onNext(AwardResponse data) {
                        super.onNext(data);
                        // Toasts are started only when the result code is 1 and the award list is
                        // non-empty.
                        if (data.getResult() == 1) {
                            if (data.getAwards().size() > 0) {
                                awards = data.getAwards();
                                awardIndex = 0;

                                // The interval fires at once and then every 2 seconds. For
                                // example, with 3 awards the toasts appear at 0, 2 and 4 s, and
                                // the tick at 6 s sees awardIndex 3 >= 3 and unsubscribes.
                                awardSubscription = Observable.interval(0, 2, TimeUnit.SECONDS)
                                        .compose(CourseActivity.this.<Long>bindToLifecycle())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber<Long>() {
                                            @Override
                                            public void onCompleted() {
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                e.printStackTrace();
                                                awardSubscription.unsubscribe();
                                            }

                                            @Override
                                            public void onNext(Long integer) {
                                                if (awardIndex >= awards.size() && !awardSubscription.isUnsubscribed()) {
                                                    awardSubscription.unsubscribe();
                                                    return;
                                                }

                                                Award award = awards.get(awardIndex);
                                                App.getInstance().showToastIcon(award.getDes(), Toast.LENGTH_SHORT);
                                                // awardIndex is reset each time new awards arrive.
                                                awardIndex++;
                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Hides the current fragment, adds the target to the container on its first use, and shows it,
     * all in one transaction; choosing the position already shown does nothing.
     */
    private void switchFragment(int index) {
        if (currentIndex != index) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(fragments.get(currentIndex));
            currentIndex = index;
            if (!fragments.get(currentIndex).isAdded()) {
                transaction.add(R.id.container, fragments.get(currentIndex));
            }
            transaction.show(fragments.get(currentIndex)).commitAllowingStateLoss();
        }
    }

    public static void start(Context context, CourseTransPackage ctp) {
        context.startActivity(createIntent(context, ctp));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);

        // A saved package takes priority over the intent, so a recreated activity uses the package
        // it saved in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getParcelable(EXTRA_COURSE_TRANS_PACKAGE) != null) {
            transPackage = savedInstanceState.getParcelable(EXTRA_COURSE_TRANS_PACKAGE);
        } else if (getIntent().getExtras() != null) {
            transPackage = getIntent().getParcelableExtra(EXTRA_COURSE_TRANS_PACKAGE);
        }

        // Without a package none of the ids can be read, so the activity closes before any views
        // or subscriptions are set up.
        if (null == transPackage) {
            finish();
            return;
        }

        this.courseId = transPackage.getId();
        this.topParentId = transPackage.getTop_parent_id();
        this.parentId = transPackage.getParent_id();
        this.transPackageId = transPackage.getId();

        // Walks three levels: the root's children are top skills, their children are parent
        // skills, and the grandchildren are leaf skills. The loops do not stop on a match, so if
        // an id appears more than once, the last matching node's text wins.
        SkillTree root = SkillTreeCache.getSkillTree(activityContext);
        if (null != root) {
            for (SkillTree skillTree : root.getNodes()) {
                if (topParentId == skillTree.getId()) {
                    this.topSkillName = skillTree.getText();
                }

                for (SkillTree parentSkill : skillTree.getNodes()) {
                    if (parentId == parentSkill.getId()) {
                        parentSkillName = parentSkill.getText();
                    }

                    for (SkillTree childSkill : parentSkill.getNodes()) {
                        if (transPackageId == childSkill.getId()) {
                            this.skillName = childSkill.getText();
                        }
                    }
                }
            }
        }

        LogUtil.debug(String.format("%s, %s, %s", topSkillName, parentSkillName, skillName));

        initViews();

        EventBus.getDefault().register(this);

        // Sends a named analytics event each time the page is entered.
        SensorsTracker.INSTANCE.trackEventByName(CourseActivity.this,
                "知识点_知识点视频播放页面_进入");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The event is posted after unregistering, so other subscribers receive it but this
        // activity does not.
        EventBus.getDefault().post(new Event<>(C.EventCode.EC_10005));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back key is handed to the video fragment, and returning false means the
        // activity does not finish here on its own.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragments.get(0) instanceof CourseVideoFrag) {
                ((CourseVideoFrag) fragments.get(0)).handleBackPress();
            }
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressEvent(Event event) {
        if (event.getCode() == C.EventCode.EC_10009) {
            // Progress is saved only when the package has a positive top parent id and a non-empty
            // course name.
            if (null != transPackage && transPackage.getTop_parent_id() > 0 && !TextUtils.isEmpty(transPackage.getCourse_name())) {
                // For example, with top parent 3, parent 12, course name "Intro" and subject
                // "Math", this writes "3,12,Intro" under the key "study_math_progress".
                String progress = String.format("%d,%d,%s", transPackage.getTop_parent_id(), transPackage.getParent_id(), transPackage.getCourse_name());
                PreferenceUtil.putString2(activityContext, "study_" + SubjectManager.getCurrentSubject().getSubject().toLowerCase() + "_progress", progress);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareEvent(ShareContent content) {
        // Shows the share dialog for the posted content; a successful share triggers loadAwards,
        // and share errors are ignored.
        ShareDialogHelper.showWithCallback(
                this,
                new ShareCallback() {
                    @Override
                    public void onSuccess2(SHARE_MEDIA p) {
                        loadAwards();
                    }

                    @Override
                    public void onError3(SHARE_MEDIA p, Throwable t) {
                    }
                },
                new ShareActionExecutor(content)
        );
    }

    @Override
    public void onOrientationChanged(boolean isLandScape) {
        // CourseVideoFrag passes true for portrait (its listener names the flag isPortrait), so the
        // title bar is visible in portrait and hidden in landscape.
        if (isLandScape) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the UMeng share SDK so it can complete the share callbacks that
        // come back from other apps.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_COURSE_TRANS_PACKAGE, transPackage);
    }
}
