/*
 * Checks the live tab's recommend page. A recommended class must open the Flutter course detail
 * with its id and goods type, and an empty course centre must show the unpublished message.
 */
package com.welriza.app.activity.live;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.welriza.app.activity.MainActivity;
import com.welriza.backend.CourseState;

import com.google.gson.JsonArray;

import org.junit.Test;

/** The live-course home (推荐), page 0 of the live tab. */
public class LiveRecommendPageTest extends LiveTabTestBase {

    @Test
    public void recommendedClassOpensTheCourseDetail() {
        signIn("13800000001");
        MainActivity home = openHome();
        tap(waitForText(home, "物理竞赛力学系统班"));
        Intent next = nextStarted();
        assertEquals("courseDetail", route(next));
        assertEquals(101, routeParams(next).get("classId"));
        assertEquals(2, routeParams(next).get("goodsType"));
    }

    @Test
    public void emptyCourseCentreSaysNothingIsPublished() {
        // The banner, recommended-class and article lists are emptied while holding the store's
        // lock, before the home is opened.
        synchronized (backend.store()) {
            CourseState cs = CourseState.of(backend.store());
            for (JsonArray list : new JsonArray[]{cs.banners, cs.recommendClass, cs.articles}) {
                while (list.size() > 0) {
                    list.remove(0);
                }
            }
        }
        waitForText(openHome(), "页面暂未发布内容~");
    }
}
