package com.welriza.app.activity.user.mycourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welriza.app.R;
import com.welriza.app.activity.live.live_play.OfflinePlayActivity;
import com.welriza.app.activity.live.mycourse.MyCourseSubActivity;
import com.welriza.app.activity.live.timetable.LiveTimeTableAty;
import com.welriza.app.activity.study.StudyTestBase;
import com.welriza.backend.CourseState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My courses, a course's lessons and the timetable of user 10001 (enrolled in 第1讲 of class 105 and in face-to-face class 503). */
public class MyCourseActivityTest extends StudyTestBase {

    /** The visible TextViews under root that read exactly text. */
    private static List<TextView> texts(View root, String text, List<TextView> found) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts(((ViewGroup) root).getChildAt(i), text, found);
            }
        }
        return found;
    }

    private static TextView find(Activity a, String text) {
        List<TextView> found = texts(a.getWindow().getDecorView(), text, new ArrayList<>());
        return found.isEmpty() ? null : found.get(0);
    }

    /** Taps the view or its nearest parent that takes clicks. */
    private void tapOn(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Shows the timetable's day of a lesson that begins at the time (seconds). */
    private void openDay(LiveTimeTableAty table, long beginAt) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(beginAt * 1000L);
        Calendar now = Calendar.getInstance();
        if (day.get(Calendar.MONTH) != now.get(Calendar.MONTH)) {
            table.findViewById(day.before(now) ? R.id.iv_previous_month : R.id.iv_next_month).performClick();
        }
        List<TextView> cells = texts(table.findViewById(R.id.calendar_view), String.valueOf(day.get(Calendar.DAY_OF_MONTH)), new ArrayList<>());
        tapOn(cells.get(day.get(Calendar.DAY_OF_MONTH) < 15 ? cells.size() - 1 : 0));
    }

    @Test
    public void coursesLessonsAndTimetable() {
        signIn("13800000001");
        MyCourseActivity courses = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        await(() -> find(courses, "数学竞赛代数系统班") != null);

        // the calendar: the lesson shows on its day
        courses.findViewById(R.id.iv_calendar).performClick();
        LiveTimeTableAty table = started(LiveTimeTableAty.class);
        // loaded: today has no lesson
        await(() -> table.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        openDay(table, CourseState.of(backend.store()).liveSubClass(10501).begin_at);
        await(() -> find(table, "第1讲 均值不等式") != null);

        // the course's lessons: the bought one has not started yet
        tapOn(find(courses, "数学竞赛代数系统班"));
        MyCourseSubActivity lessons = started(MyCourseSubActivity.class);
        await(() -> find(lessons, "第1讲 均值不等式") != null && find(lessons, "全部课程") != null);
        assertEquals("01", ((TextView) ((View) find(lessons, "第1讲 均值不等式").getParent()).findViewById(R.id.tv_index)).getText().toString());
        tapOn(find(lessons, "第1讲 均值不等式"));
        assertEquals("课程还未开始", toast());
        // the class's QQ group number is copied
        tapOn(lessons.findViewById(com.welriza.app.R.id.text));
        assertEquals("复制成功", toast());

        // the lesson not bought offers its class detail (the Flutter courseDetail page)
        tapOn(find(lessons, "第2讲 数列"));
        AlertDialog signup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) signup.findViewById(android.R.id.message)).getText().toString().startsWith("报名此课程需花费"));
        signup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("courseDetail", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void boughtFaceToFaceClassIsNotListedAndItsPastLessonOpensTheReplay() {
        signIn("13800000001");
        MyCourseActivity courses = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        await(() -> find(courses, "数学竞赛代数系统班") != null);
        // a row opens the lessons of a live class, which a face-to-face class has not
        assertEquals(null, find(courses, "初二数学面授周末班（北京）"));

        courses.findViewById(R.id.iv_calendar).performClick();
        LiveTimeTableAty table = started(LiveTimeTableAty.class);
        await(() -> table.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        openDay(table, CourseState.of(backend.store()).offlineClasses.get(503).subs.get(0).begin_at);
        await(() -> find(table, "回放") != null);
        tapOn(find(table, "回放"));
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OfflinePlayActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("50301", room.getStringExtra("subClassId"));
    }
}
