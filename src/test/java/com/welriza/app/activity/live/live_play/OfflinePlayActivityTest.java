/*
 * Tests the face-to-face class replay screen, launched the way the app launches it, with playback
 * started from the state icon. The backend must then record an enter-playback report keyed by user
 * and subclass. Leaving the screen must unregister its network-change receiver.
 */
package com.welriza.app.activity.live.live_play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.receiver.NetworkChangeReceiver;
import com.welriza.app.videoplayer.aliyunplayer.AliyunLiveVideoView;
import com.welriza.backend.LiveRoomState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A face-to-face class replay plays with the play auth and reports the playback. */
public class OfflinePlayActivityTest extends LiveRoomTestBase {

    @Test
    public void theEncryptedReplayPlaysAndReportsTheStart() {
        signInStudent();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OfflinePlayActivity.launch(host, "501", "50101", 0, false);
        // The real intent is taken from the host's started-activity queue, so the screen receives
        // exactly the extras the launch method set.
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Registers the chat service binder before the screen is built, as open does.
        chatService();
        ActivityController<OfflinePlayActivity> room = Robolectric.buildActivity(OfflinePlayActivity.class, intent).setup();
        OfflinePlayActivity a = room.get();
        AliyunLiveVideoView video = a.findViewById(R.id.video_view);
        waitInRoom(() -> a.findViewById(R.id.iv_state_icon).isShown());
        a.findViewById(R.id.iv_state_icon).performClick();
        waitInRoom(video::isPlaying);
        LiveRoomState s = LiveRoomState.of(backend.store());
        // Progress reports are keyed as the user id, a colon and the subclass id.
        waitInRoom(() -> s.progress.containsKey("10001:50101"));
        JsonObject report = s.progress.get("10001:50101");
        assertEquals("enter-playback", report.get("event").getAsString());
        assertEquals("501", report.get("classId").getAsString());

        // leaving the replay lets go of its network receiver
        room.pause().stop().destroy();
        // Checks every receiver still registered after destroy; none may be a
        // NetworkChangeReceiver.
        assertTrue(shadowOf(a.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver() instanceof NetworkChangeReceiver));
    }
}
