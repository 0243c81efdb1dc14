/*
 * Exercises the knowledge-point screens against the test backend: the tree of two chapters, the
 * courses under the first chapter's first section, the lock on the second chapter, and paying
 * protons to unlock a course. The helpers build one path for the tests. openTree launches the tree
 * and waits until its refresh has stopped. openSection signs in, taps the first chapter and
 * expands its first section. The tests then read rows by adapter position and check the account
 * and achievement state kept in the backend's store.
 */
package com.welriza.app.activity.study;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.study.course.CourseActivity;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.backend.AccountState;
import com.welriza.backend.MeState;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Learn by knowledge points (tree, section courses, opening and unlocking a course). */
public class KnowledgeActivityTest extends StudyTestBase {

    private RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    /** Opens the knowledge-point tree (力学, 电磁学) from the screen. */
    private KnowledgeActivity openTree(Activity from) {
        KnowledgeActivity.launch(from);
        KnowledgeActivity home = started(KnowledgeActivity.class);
        // Two items is the seeded chapter count. Waiting for the refresh header to stop, and then
        // settling, keeps later taps from landing on a list that is still moving.
        await(() -> list(home).getAdapter().getItemCount() == 2);
        await(() -> !home.<PtrFrameLayout>findViewById(R.id.refreshLayout).isRefreshing());
        settle();
        return home;
    }

    /** Signs in, opens 力学 from the tree and expands its section 牛顿运动定律. */
    private CourseListNewActivity openSection(String mobile) {
        signIn(mobile);
        KnowledgeActivity home = openTree(host());
        // Child 0 is the first chapter row; its click starts the course list screen, which
        // started() then builds.
        list(home).getChildAt(0).performClick();

        CourseListNewActivity courses = started(CourseListNewActivity.class);
        await(() -> list(courses).getChildCount() > 0);
        list(courses).getChildAt(0).performClick();
        // Four adapter items appear once the section is expanded; position 1 holds the first
        // course and position 2 a course that must be unlocked, as the tests below rely on.
        await(() -> list(courses).getAdapter().getItemCount() == 4);
        settle();
        return courses;
    }

    private android.view.View row(Activity screen, int position) {
        // Goes by adapter position, not by child index; the holder is null, and the call throws,
        // if that position has not been laid out.
        return list(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    private void tapCourse(CourseListNewActivity courses, int row) {
        row(courses, row).findViewById(R.id.container).performClick();
    }

    private java.util.Map<String, Integer> protons() {
        // The live balance map of the backend's account area, keyed by user id; tests read it and
        // may overwrite entries directly.
        return backend.store().area(AccountState.class, () -> null).protons;
    }

    @Test
    public void theTreeLeadsToTheSectionCoursesAndOpensOne() {
        CourseListNewActivity courses = openSection("13800000001");
        assertEquals("牛顿第一定律", ((TextView) row(courses, 1).findViewById(R.id.tv_title)).getText().toString());

        tapCourse(courses, 1);
        // Only the start request is checked here; the course screen itself is never built.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CourseActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aLoadedTreeHidesReloadAndItsTargetLineOpensTheChoice() {
        signIn("13800000001");
        KnowledgeActivity home = openTree(host());
        assertEquals(View.GONE, home.findViewById(R.id.tv_error_reload).getVisibility());
        home.findViewById(R.id.select_target_view).performClick();
        started(TargetKnowPointSelectAct.class);
    }

    private void unlockSecondCourse(CourseListNewActivity courses) {
        // the user ticked "don't show again" on the unlock tip
        PreferenceUtil.putBoolean2(app(), "show_knowledge_unlock_tip_dialog", false);
        // Tapping the course at position 2 asks for an unlock; the confirm button is then polled
        // for in the screen's view tree, because it is not there right after the tap.
        tapCourse(courses, 2);
        await(() -> courses.getWindow().getDecorView().findViewById(R.id.btn_confirm) != null);
        courses.getWindow().getDecorView().findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void aLockedChapterNamesTheAchievementItNeeds() {
        signIn("13800000001");
        // straight from 更多 → 知识点, the Me tab never shown
        KnowledgeActivity home = openTree(host());
        // Row 1 is the second chapter, locked while the required achievement is missing.
        assertEquals(View.VISIBLE, list(home).getChildAt(1).findViewById(R.id.iv_lock).getVisibility());
        list(home).getChildAt(1).performClick();
        CourseListNewActivity chapter = started(CourseListNewActivity.class);
        chapter.findViewById(R.id.tv_lock_hint).performClick();
        assertEquals("电磁学章节已被锁定，立即获取「爱因斯坦的小提琴」解锁此章节",
                ShadowDialog.getLatestDialog().<TextView>findViewById(R.id.text1).getText().toString());

        // once the user has the achievement the chapter is open
        MeState.of(backend.store()).achievementsDone.get("10001").add("4");
        // Reopening the tree reloads the chapter locks from the backend. With achievement "4" now
        // recorded for user 10001, the second chapter's lock icon is hidden.
        KnowledgeActivity again = openTree(host());
        assertEquals(View.GONE, list(again).getChildAt(1).findViewById(R.id.iv_lock).getVisibility());
    }

    @Test
    public void unlockingALockedCourseSpendsProtons() {
        CourseListNewActivity courses = openSection("13800000001");
        int before = protons().get("10001");
        unlockSecondCourse(courses);
        // An unlock costs 20 protons, so a balance of 100 would end the wait at 80. The row's
        // state text must then read unlocked.
        await(() -> protons().get("10001") == before - 20);
        await(() -> "已解锁".equals(((TextView) row(courses, 2).findViewById(R.id.tv_state)).getText().toString()));
    }

    @Test
    public void aShortBalanceIsRefused() {
        CourseListNewActivity courses = openSection("13800000002");
        // Five protons is less than the 20 an unlock needs, so the backend refuses it. The balance
        // must stay at 5 and the row keep its not-started text.
        protons().put("10002", 5);
        unlockSecondCourse(courses);
        await(() -> "解锁失败".equals(toast()));
        assertEquals(5, (int) protons().get("10002"));
        assertEquals("未开始", ((TextView) row(courses, 2).findViewById(R.id.tv_state)).getText().toString());
    }
}
