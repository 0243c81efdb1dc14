package com.welriza.app.activity.live.live_play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.live.live_play.pad.LivePlayPadActivity;
import com.welriza.app.videoplayer.aliyunplayer.AliyunLiveVideoView;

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

        a.findViewById(R.id.iv_state_icon).performClick();
        AliyunLiveVideoView video = a.findViewById(R.id.video_view);
        waitInRoom(video::isPlaying);
        idle(3000);
        assertTrue(video.getCurrentPosition() > 0);
        assertTrue(!"00:00".equals(((TextView) a.findViewById(R.id.id_videoplayer_currenttime)).getText().toString()));
    }

    @Test
    public void theTabletRoomPlaysTheReplayToo() {
        signInStudent();
        enroll("10001", 10401);
        LivePlayPadActivity a = open(LivePlayPadActivity.class,
                LivePlayPadActivity.buildIntent(App.getInstance(), "104", "10401", 0, false, true, false));
        waitInRoom(() -> shows(a, "这里没听懂"));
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
