/*
 * Opens the home, switches the live tab to its second title, and checks that tapping a listed
 * in-school course starts the Flutter course detail with classId 111.
 */
package com.welriza.app.activity.live;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.welriza.app.R;
import com.welriza.app.activity.MainActivity;

import org.junit.Test;

/** The in-school (课内) courses of the live tab's second title. */
public class InSchoolCoursesTest extends LiveTabTestBase {

    @Test
    public void gradeOneLiveCourseOpensTheCourseDetail() {
        MainActivity home = openHome();
        TabLiveFragment tab = (TabLiveFragment) home.getSupportFragmentManager().getFragments().get(0);
        waitRunning(() -> tab.navigateResponse != null);
        tap(home.findViewById(R.id.tv_title2));
        waitRunning(() -> tab.coursePages.size() > 0
                && findText(tab.coursePages.get(0).getView(), "初一数学同步直播课") != null);
        // Empties the started-activity queue so the intent read after the tap is the one the tap
        // started.
        while (nextStarted() != null) {
            // screens opened before
        }
        tap(findText(tab.coursePages.get(0).getView(), "初一数学同步直播课"));
        Intent next = nextStarted();
        assertEquals("courseDetail", route(next));
        assertEquals(111, routeParams(next).get("classId"));
    }
}
