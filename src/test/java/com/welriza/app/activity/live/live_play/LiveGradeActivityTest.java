/*
 * Tests the class rating screen against the backend's stored feedback. openGrade starts the screen
 * the way the app does: from a throwaway host activity whose started intent is then used to build
 * the real one. stored reads the saved feedback for the student and a subclass under the store
 * lock. One test only creates the activity, so the saved rating arrives before the first layout.
 * It then reads the stars and the three level bars, the bars through the thumb position that
 * shownLevel maps to a dot index.
 */
package com.welriza.app.activity.live.live_play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.widget.LevelView;
import com.welriza.backend.LiveCourseState;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Rating a class. */
public class LiveGradeActivityTest extends LiveRoomTestBase {

    private LiveGradeActivity openGrade(String subClassId) {
        signInStudent();
        // The host activity exists only to call start on; the resulting intent is read back from
        // the application's started-activity queue.
        LiveGradeActivity.start(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get(), subClassId, "第1讲 牛顿定律");
        LiveGradeActivity a = open(LiveGradeActivity.class, shadowOf(App.getInstance()).getNextStartedActivity());
        // Gives the screen 500 ms of looper time to load before the test clicks.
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
        // Four stars, so the stored score should be 4.
        a.findViewById(R.id.rl_star_4).performClick();
        ((EditText) a.findViewById(R.id.et_edtitext)).setText("讲得很清楚");
        a.findViewById(R.id.btn_confirm).performClick();
        // The screen finishes after a successful save, so this waits for the request to complete.
        waitFor(a::isFinishing);
        assertEquals("评分成功", toast());
        assertEquals(4, stored("10101").score);
        assertEquals("讲得很清楚", stored("10101").content);
    }

    @Test
    public void aSavedRatingIsFilledInAlsoWhenItArrivesBeforeTheFirstLayout() {
        signInStudent();
        LiveGradeActivity.start(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get(), "10501", "第1讲 牛顿定律");
        // Only create is called, so the saved rating for 10501 can be filled in before the views
        // are measured.
        ActivityController<LiveGradeActivity> screen = org.robolectric.Robolectric.buildActivity(LiveGradeActivity.class,
                shadowOf(App.getInstance()).getNextStartedActivity()).create();
        LiveGradeActivity a = screen.get();
        waitFor(() -> "讲得很清楚".equals(((EditText) a.findViewById(R.id.et_edtitext)).getText().toString()));
        // Lays out the screen after the data has been set, which is the order the test name
        // covers.
        screen.start().resume().visible();
        idle(500);
        assertTrue(a.findViewById(R.id.cb_star_4).isSelected() && !a.findViewById(R.id.cb_star_5).isSelected());
        assertEquals(2, shownLevel(a.findViewById(R.id.levelview_diffcult)));
        assertEquals(1, shownLevel(a.findViewById(R.id.levelview_fluency)));
        assertEquals(2, shownLevel(a.findViewById(R.id.levelview_speed)));
    }

    /** The dot (0 to 4) under the centre of a level bar's thumb, its last child after the bar and five dots. */
    private static int shownLevel(LevelView bar) {
        // The thumb is child 6, after the bar at 0 and the dots at 1 to 5. Its centre includes
        // translationX, which moves a view without changing getLeft.
        View thumb = bar.getChildAt(6);
        float x = thumb.getLeft() + thumb.getTranslationX() + thumb.getWidth() / 2f;
        for (int i = 0; i < 5; i++) {
            // Dot i is child 1 + i, and the half-open range gives a centre on a shared edge to the
            // right-hand dot. Example: dot 2 spans 100 to 150, and a thumb with left 90,
            // translation 20 and width 20 has centre 120, so 2 is returned; -1 is returned if no
            // dot contains the centre.
            if (bar.getChildAt(1 + i).getLeft() <= x && x < bar.getChildAt(1 + i).getRight()) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void noStarsIsRefused() {
        LiveGradeActivity a = openGrade("10101");
        // The refusal toast is checked at once, without waiting, and nothing is saved.
        a.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择课程评分", toast());
        assertNull(stored("10101"));
    }

    @Test
    public void aRefusedRatingKeepsTheScreen() {
        // Subclass 99999 is one the backend refuses to rate.
        LiveGradeActivity a = openGrade("99999");
        a.findViewById(R.id.rl_star_5).performClick();
        a.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "评分失败".equals(toast()));
        assertTrue(!a.isFinishing());
    }
}
