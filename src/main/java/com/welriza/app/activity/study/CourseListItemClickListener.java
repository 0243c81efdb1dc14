/*
 * Handles a tap on a course row in the course list by passing it through a series of checks, each
 * of which can end it. First it checks privacy acceptance, then fast repeat taps, the activity's
 * unlock state, its mode and the course type. Only a course that passes every check reaches
 * openOrUnlockCourse. There, a locked course either shows a one-time tip dialog or asks the server
 * for its unlock price. Any other course opens the course player with a package built from the
 * list screen's state. All list-screen state is read through CourseListNewActivity's static access
 * methods.
 */
package com.welriza.app.activity.study;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.study.course.CourseActivity;
import com.welriza.app.adapter.study.KnowledgeCourseAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.bean.Course;
import com.welriza.app.bean.course.CourseTransPackage;
import com.welriza.app.bean.node.ChildNode;
import com.welriza.app.util.FastClickUtil;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.widget.dialog.KnowledgeUnlockTipDialog;

class CourseListItemClickListener implements KnowledgeCourseAdapter.CourseItemClickListener {

    /**
     * Owning list screen; it supplies the context, the lifecycle binding, the course service and
     * all shared state read below.
     */
    public final CourseListNewActivity activity;

    public CourseListItemClickListener(CourseListNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChildClick(ChildNode node, int position, BaseViewHolder helper) {
        // The privacy gate comes before the fast-click check, so even a rapid second tap shows the
        // login prompt again instead of being dropped.
        if (!App.getInstance().isPrivacyAccepted()) {
            new MaterialDialog.Builder(CourseListNewActivity.accessGetContext(activity))
                    .content("为保存知识点学习进度便于您在不同设备上学习，请登录后观看")
                    .positiveText("去登录")
                    .negativeText("取消")
                    .onPositive(new LoginPromptListener(this))
                    .show();
            return;
        }
        Course course = node.getCourse();
        if (FastClickUtil.isFastClick()) {
            return;
        }
        // A screen that is not unlocked stops every tap at the achievement dialog, whatever the
        // course's own state.
        if (!CourseListNewActivity.accessIsUnLocked(activity)) {
            CourseListNewActivity.accessShowAchievementDialog(activity);
        } else if (CourseListNewActivity.accessGetMode(activity) == 2) {
            // In mode 2 a tap only offers to add the course to learning, and finished or
            // force-finished courses ignore the tap entirely.
            if (course.getLearnState() != Course.LearnState.FINISHED
                    && course.getLearnState() != Course.LearnState.FINISHED_FORCE) {
                CourseListNewActivity.accessShowAddToLearnDialog(activity, course);
            }
        } else if (course.getType() == 2) {
            App.getInstance().showToastIcon(R.string.toast_text_1, 0);
        } else {
            openOrUnlockCourse(position, course);
        }
    }

    private void openOrUnlockCourse(int position, Course course) {
        if (course.getLearnState() == Course.LearnState.LOCKED) {
            SensorsTracker.INSTANCE.trackEventByName(activity, "知识点_3级知识点列表_解锁_点击");
            // The preference defaults to true, so a user who never dismissed the tip still gets
            // it.
            boolean shouldShowTip = PreferenceUtil.getBoolean2(activity, "show_knowledge_unlock_tip_dialog", true);
            // The tip shows only while the activity's counter is 0, and the counter is incremented
            // right after, so at most one tip per counter reset; the next tap on a locked course
            // goes to the price request.
            if (shouldShowTip && CourseListNewActivity.accessGetCounter(activity) == 0) {
                new KnowledgeUnlockTipDialog(activity).show();
                CourseListNewActivity.accessIncrementCounter(activity);
            } else {
                // Binding to the activity lifecycle drops the price response if the screen is
                // destroyed first; the subscriber receives the row position so it can update that
                // row.
                CourseListNewActivity.accessGetCourseService(activity).getLearnPrice(course.getId())
                        .compose(activity.bindToLifecycle())
                        .compose(RxSchedulers.applySchedulers())
                        .subscribe(new UnlockPriceSubscriber(
                                this,
                                CourseListNewActivity.accessGetHostContext(activity),
                                position,
                                course
                        ));
            }
        } else {
            CourseTransPackage transPackage = new CourseTransPackage();
            transPackage.setTop_parent_id(CourseListNewActivity.accessGetTopParentId(activity));
            transPackage.setParent_id(CourseListNewActivity.accessGetParentId(activity));
            transPackage.setId(course.getId());
            // The course must carry a video object here, because its progress is copied into the
            // package as the resume point.
            transPackage.setProgress(course.getVideo().getProgress());
            transPackage.setCourse_name(course.getText());
            transPackage.setParent_name(CourseListNewActivity.accessGetTitle(activity));
            CourseActivity.start(activity, transPackage);
        }
    }
}
