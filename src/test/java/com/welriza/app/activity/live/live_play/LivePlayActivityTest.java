/*
 * Tests the replay room on phone and tablet, and the closing of a room for a class not bought.
 * Each test signs in first. The replay tests also enroll the student in subclass 10401 and wait
 * for its stored chat line to show, which marks the room as loaded. The phone test starts playback
 * and checks that both the position and the time label have moved after three seconds of looper
 * time. The tablet test calls the outline page's JavaScript bridge from a separate thread and
 * expects the image viewer to be started.
 */
package com.welriza.app.activity.live.live_play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.live.live_play.pad.LivePlayPadActivity;
import com.welriza.app.function.imageviewer.ImageViewerAty;
import com.welriza.app.videoplayer.aliyunplayer.AliyunLiveVideoView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** Watching a live class or its replay, on the phone and on the tablet. */
public class LivePlayActivityTest extends LiveRoomTestBase {

    @Test
    public void aBoughtReplayShowsTheChatAndPlaysOnClick() {
        signInStudent();
        enroll("10001", 10401);
        LivePlayActivity a = open(LivePlayActivity.class,
                LivePlayActivity.createIntent(App.getInstance(), "104", "10401", 0, false, true, false));
        waitInRoom(() -> shows(a, "这里没听懂"));

        // Playback starts from this tap on the state icon.
        a.findViewById(R.id.iv_state_icon).performClick();
        AliyunLiveVideoView video = a.findViewById(R.id.video_view);
        waitInRoom(video::isPlaying);
        // Three seconds of main-looper time let the player and its time label advance.
        idle(3000);
        assertTrue(video.getCurrentPosition() > 0);
        assertTrue(!"00:00".equals(((TextView) a.findViewById(R.id.id_videoplayer_currenttime)).getText().toString()));
    }

    @Test
    public void theTabletRoomPlaysTheReplayToo() throws Exception {
        signInStudent();
        enroll("10001", 10401);
        LivePlayPadActivity a = open(LivePlayPadActivity.class,
                LivePlayPadActivity.buildIntent(App.getInstance(), "104", "10401", 0, false, true, false));
        waitInRoom(() -> shows(a, "这里没听懂"));

        // an image of the outline, tapped in its page (whose script calls the bridge on its own thread), opens the viewer
        LiveOutlineFragment outline = (LiveOutlineFragment) a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LiveOutlineFragment).findFirst().get();
        // The bridge object is taken from the WebView shadow under the name the page uses, so the
        // test calls it as the page's script would.
        LiveOutlineFragment.ImageJsBridge bridge = (LiveOutlineFragment.ImageJsBridge)
                shadowOf((WebView) outline.getView().findViewById(R.id.webView)).getJavascriptInterface("imagelistner");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2x2 PNG, sent as a base64 data URI, gives the bridge a real image to open.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Throwable[] failure = new Throwable[1];
        Thread script = new Thread(() -> bridge.openImage("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));
        // An exception on the script thread would not fail the test by itself, so it is captured
        // here and asserted null after join.
        script.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
        script.start();
        script.join();
        assertNull(failure[0]);
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the intent it polled. Each poll takes the next started
        // activity, so the wait passes over any that are not the viewer.
        waitInRoom(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null
                && ImageViewerAty.class.getName().equals(next[0].getComponent().getClassName()));
    }

    @Test
    public void aClassNotBoughtClosesTheRoom() {
        signInStudent();
        LivePlayActivity a = open(LivePlayActivity.class,
                LivePlayActivity.createIntent(App.getInstance(), "111", "11101", 0, true, true, false));
        waitInRoom(a::isFinishing);
        assertEquals("未购买此课程，请检查账号", toast());
    }
}
