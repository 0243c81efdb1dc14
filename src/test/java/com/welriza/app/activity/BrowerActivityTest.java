/*
 * Checks how the in-app browser's WebViewClient treats links: a course sign-up link with a numeric
 * id, a replay hash link and an app-scheme link are taken over and open another screen, while a
 * sign-up link without an id is left for the WebView to load. Each test starts the browser as
 * callers do, through its start method from a host activity, then builds it from the intent that
 * call queued.
 */
package com.welriza.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welriza.app.BackendTest;
import com.welriza.app.R;
import com.welriza.app.activity.live.live_play.LivePlayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The in-app browser shows its page and hands course, replay and app links on. */
public class BrowerActivityTest extends BackendTest {

    private BrowerActivity browser;
    private WebView webView;

    /**
     * Opens the browser on the fixed page, checks that page was loaded, feeds link to
     * shouldOverrideUrlLoading and requires true, meaning the app handled it, then returns the
     * activity started in response; a false result fails the test here.
     */
    private Intent open(String link) {
        BrowerActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "https://m.example/page");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        browser = Robolectric.buildActivity(BrowerActivity.class, intent).setup().get();
        webView = browser.findViewById(R.id.webView);
        assertEquals("https://m.example/page", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void courseSignUpLinkOpensTheCourseDetail() {
        Intent intent = open("https://m.example/page/livereg/25?utm_source=web");
        assertEquals("courseDetail", intent.getStringExtra("path"));
        // Handing the link on also finishes the browser.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void courseSignUpLinkWithoutAnIdLoadsThePage() {
        BrowerActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "https://m.example/page");
        browser = Robolectric.buildActivity(BrowerActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        webView = browser.findViewById(R.id.webView);
        // False means the WebView loads the link itself; the browser stays open because no screen
        // was handed the link.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.example/page/livereg/?utm_source=web"));
        assertFalse(browser.isFinishing());
    }

    @Test
    public void replayLinkOpensThePlayer() {
        Intent intent = open("https://m.example/#live/25/301/replay");
        assertEquals(LivePlayActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void appLinkGoesToTheRouter() {
        Intent intent = open("app://www.courseapp.example/nowhere");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // the router takes any path of the app's host, and sends an unknown one home
        android.content.pm.ResolveInfo router = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(RouterActivity.class.getName(), router.activityInfo.name);
        // Running the router through setup makes it route the intent; the unknown nowhere path
        // ends at MainActivity.
        Robolectric.buildActivity(RouterActivity.class, intent).setup();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
