/*
 * Feeds app links to RouterActivity as ACTION_VIEW intents and checks which screen it starts and
 * with which extras.
 */
package com.welriza.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.welriza.app.BackendTest;
import com.welriza.app.activity.flutter.FlutterBoostActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** App links open their screens. */
public class RouterActivityTest extends BackendTest {

    /**
     * Each call starts a fresh RouterActivity and returns the next activity recorded on the
     * application, or null if none started.
     */
    private Intent route(String link) {
        Robolectric.buildActivity(RouterActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void webpageLinkOpensTheBrowser() {
        Intent intent = route("app://www.courseapp.example/webpage?url=https%3A%2F%2Fm.example%2Fa");
        assertEquals(BrowerActivity.class.getName(), intent.getComponent().getClassName());
        // The url query is percent-encoded in the link and must arrive decoded as param_url.
        assertEquals("https://m.example/a", intent.getStringExtra("param_url"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void liveClassLinkOpensTheCourseDetailWithItsUtm() {
        Intent intent = route("app://www.courseapp.example/liveclass?id=25&utm_source=mail");
        assertEquals(FlutterBoostActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("courseDetail", intent.getStringExtra("path"));
        Map<String, Object> params = (Map<String, Object>) intent.getSerializableExtra("url_param");
        // The id query is a string but must arrive as the Integer 25 under classId, with utm_
        // parameters gathered into utmMap.
        assertEquals(25, params.get("classId"));
        assertEquals("mail", ((Map<String, String>) params.get("utmMap")).get("utm_source"));
    }
}
