/*
 * Checks three live-tab controls against the test backend. For a user with a card, the SVIP icon
 * opens the SVIPDetails Flutter route; a user without a card gets no icon. The course-system guide
 * opens the browser on the subject's page. The guide only shows from the second home start, after
 * the first has cached the navigation.
 */
package com.welriza.app.activity.live;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welriza.app.R;
import com.welriza.app.activity.BrowerActivity;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.util.PreferenceUtil;

import org.junit.Test;

/** The SVIP card, the course guide and the tab title on the live tab. */
public class SvipAndGuideTest extends LiveTabTestBase {

    @Test
    public void svipIconOpensTheCardDetails() {
        signIn("13800000001");
        MainActivity home = openHome();
        View icon = home.findViewById(R.id.iv_svip);
        waitRunning(() -> icon.getVisibility() == View.VISIBLE);
        waitForText(home, "学科竞赛");
        // Drops only one earlier started screen before the tap, unlike the drain loop used in the
        // guide test.
        nextStarted();
        tap(icon);
        Intent next = nextStarted();
        assertEquals("SVIPDetails", route(next));
        assertEquals(7001, routeParams(next).get("vipCardId"));
    }

    @Test
    public void courseGuideOpensTheSubjectsCourseSystem() {
        signIn("13800000001");
        MainActivity first = openHome();
        // the navigation cached at the first start shows the course tabs from the next start on
        waitRunning(() -> PreferenceUtil.getStringOrNull(first, "KEY_KENEI_NAVIGATE") != null);
        MainActivity home = openHome();
        View guide = home.findViewById(R.id.tv_coursesystem);
        assertEquals(View.VISIBLE, guide.getVisibility());
        while (nextStarted() != null) {
            // screens that the first start opened
        }
        tap(guide);
        Intent next = nextStarted();
        assertEquals(BrowerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://portal.example/coursesystem/phy", next.getStringExtra("param_url"));
    }

    @Test
    public void noCardHidesTheSvipIcon() {
        signIn("13800000002");
        MainActivity home = openHome();
        waitForText(home, "学科竞赛");
        // The icon is judged only after the backend has served six or more requests, not straight
        // after the first text appears.
        waitRunning(() -> backend.server().getRequestCount() >= 6);
        assertEquals(View.GONE, home.findViewById(R.id.iv_svip).getVisibility());
    }
}
