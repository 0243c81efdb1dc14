/*
 * Drives the online-test flow against the test backend. It goes from the contest list into
 * ContestInfoActivity, then either on to ExamExplainActivity and ExamActivity, or to a dialog
 * refusing a class-only exam. Both tests sign in and mark the profile complete before opening any
 * screen. Each step waits on visible text or button state before tapping. The application's
 * started-activity queue is read at the end to prove how many screens opened.
 */
package com.welriza.app.activity.contest;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.contest.exam.ExamActivity;
import com.welriza.app.activity.contest.exam.ExamExplainActivity;
import com.welriza.app.activity.more.contest.ContestListActivity;
import com.welriza.app.activity.study.StudyTestBase;
import com.welriza.app.util.PreferenceUtil;

import org.junit.Test;

/** Online tests (list -> exam info -> the exam's explanation before it starts). */
public class ContestInfoActivityTest extends StudyTestBase {

    /**
     * Only scans the rows the RecyclerView currently has as children, so a row not yet laid out is
     * not found and null is returned.
     */
    private View rowTitled(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_title);
            if (t != null && title.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given one; a partial match
     * does not count.
     */
    private static boolean says(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (says(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void anExamIsOpenedFromTheListAndStarted() {
        signIn("13800000001");
        PreferenceUtil.putBoolean2(app(), "profile_complete", true);
        ContestListActivity.start(host());
        ContestListActivity list = started(ContestListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        await(() -> rowTitled(rows, "力学单元测试") != null);
        settle();
        // The row is looked up again after settling instead of reusing the view the wait found.
        rowTitled(rows, "力学单元测试").performClick();

        ContestInfoActivity info = started(ContestInfoActivity.class);
        await(() -> shows(info, "开始考试") && "力学单元测试".equals(
                info.<TextView>findViewById(R.id.tv_title).getText().toString()));
        info.findViewById(R.id.btn_start).performClick();
        ExamExplainActivity explain = started(ExamExplainActivity.class);
        assertEquals(false, explain.isFinishing());
        View start = explain.findViewById(R.id.btn_counter);
        // The start button is tapped only once it reports enabled.
        await(start::isEnabled);
        start.performClick();
        // a second tap before the reply is not taken
        assertEquals(false, start.isEnabled());
        await(explain::isFinishing);
        assertEquals(ExamActivity.class.getName(), org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A second read returning null proves the tap started exactly one screen.
        assertEquals(null, org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aClassOnlyExamAsksToSignUpForTheClass() {
        signIn("13800000001");
        PreferenceUtil.putBoolean2(app(), "profile_complete", true);
        // Opens exam 502 directly, skipping the list.
        ContestInfoActivity.start(host(), 502);
        ContestInfoActivity info = started(ContestInfoActivity.class);
        await(() -> shows(info, "开始考试") && "直播课专属测试".equals(
                info.<TextView>findViewById(R.id.tv_title).getText().toString()));
        info.findViewById(R.id.btn_start).performClick();
        settle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(true, dialog != null && dialog.isShowing() && says(dialog.getWindow().getDecorView(),
                "直播课专属考试，报名或预约相应直播课即可参加"));
        // The refusal must show the dialog without starting any activity.
        assertEquals(null, org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
