package com.welriza.app.activity.live.live_play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.backend.LiveCourseState;

import org.junit.Test;

/** Job 53: rating a class. */
public class LiveGradeActivityTest extends LiveRoomTestBase {

    private LiveGradeActivity openGrade(String subClassId) {
        signInStudent();
        LiveGradeActivity.start(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get(), subClassId, "第1讲 牛顿定律");
        LiveGradeActivity a = open(LiveGradeActivity.class, shadowOf(App.getInstance()).getNextStartedActivity());
        idle(500);
        return a;
    }

    private LiveCourseState.Feedback stored(String subClassId) {
        synchronized (backend.store()) {
            return LiveCourseState.of(backend.store()).feedback("10001", subClassId);
        }
    }

    @Test
    public void theRatingIsStored() {
        LiveGradeActivity a = openGrade("10101");
        a.findViewById(R.id.rl_star_4).performClick();
        ((EditText) a.findViewById(R.id.et_edtitext)).setText("讲得很清楚");
        a.findViewById(R.id.btn_confirm).performClick();
        waitFor(a::isFinishing);
        assertEquals("评分成功", toast());
        assertEquals(4, stored("10101").score);
        assertEquals("讲得很清楚", stored("10101").content);
    }

    @Test
    public void noStarsIsRefused() {
        LiveGradeActivity a = openGrade("10101");
        a.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择课程评分", toast());
        assertNull(stored("10101"));
    }

    @Test
    public void aRefusedRatingKeepsTheScreen() {
        LiveGradeActivity a = openGrade("99999");
        a.findViewById(R.id.rl_star_5).performClick();
        a.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "评分失败".equals(toast()));
        assertTrue(!a.isFinishing());
    }
}
