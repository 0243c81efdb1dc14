/*
 * Exercises the Settings and feedback screens, each reached from the Me tab of a fresh
 * MainActivity. fromMeTab signs in, taps the tab and an entry, and builds the activity that tap
 * started. The cache test writes a 1 MiB file before Settings measures the cache, then checks the
 * label, the toast and the file after clearing. The push test reads the switch's effect back from
 * both preferences and the push service's channel status. The feedback tests fill the form through
 * feedbackWith and inspect what the backend stored.
 */
package com.welriza.app.activity.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.user.MeTestBase;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.backend.StudyState;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Settings (clear cache, push switch) and feedback, opened from the Me tab. */
public class MeSettingsTest extends MeTestBase {

    /**
     * entry is the view id tapped on the Me tab and screen the activity class expected to start;
     * open builds that activity from the next started intent.
     */
    private <T extends android.app.Activity> T fromMeTab(int entry, Class<T> screen) {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.tab_user));
        click(main.findViewById(entry));
        return open(screen, next());
    }

    @Test
    public void clearCacheEmptiesWhatItMeasures() throws Exception {
        File cached = new File(App.getInstance().getCacheDir(), "img/cached.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 1024 × 1024 zero bytes, so the measured size should read as 1.0 of some unit.
            out.write(new byte[1024 * 1024]);
        }
        SettingActivity settings = fromMeTab(R.id.iv_setting, SettingActivity.class);
        TextView size = settings.findViewById(R.id.tv_cachesize);
        // The cache size is filled in asynchronously, so the test polls the label instead of
        // reading it at once.
        waitFor(() -> size.getText().toString().startsWith("1.0"));

        click(settings.findViewById(R.id.rl_clear_cache));
        // After clearing, the label shows two decimals with the unit attached and no space.
        waitFor(() -> "0.00MB".equals(size.getText().toString()));
        assertEquals("清理完成", toast());
        assertFalse(cached.exists());
    }

    @Test
    public void pushSwitchTurnsThePushChannelOffAndOn() {
        SettingActivity settings = fromMeTab(R.id.iv_setting, SettingActivity.class);
        Switch push = settings.findViewById(R.id.switch_notification);
        // Push starts switched on for a fresh install.
        assertTrue(push.isChecked());
        click(push);
        // The default passed to getBoolean2 is the opposite of the expected value, so this passes
        // only if the switch actually wrote the key; the same holds for the check after the second
        // click.
        assertFalse(PreferenceUtil.getBoolean2(settings, SettingActivity.KEY_PUSH_MESSAGE, true));
        assertEquals("off", pushStatus());
        click(push);
        assertTrue(PreferenceUtil.getBoolean2(settings, SettingActivity.KEY_PUSH_MESSAGE, false));
        assertEquals("on", pushStatus());
    }

    /**
     * Asks the push service for its channel status and returns what onSuccess stored; if the
     * callback has not run before the return, or onFailed runs instead, the result is null.
     */
    private String pushStatus() {
        String[] status = new String[1];
        com.alibaba.sdk.android.push.noonesdk.PushServiceFactory.getCloudPushService()
                .checkPushChannelStatus(new com.alibaba.sdk.android.push.CommonCallback() {
                    @Override
                    public void onSuccess(String s) {
                        status[0] = s;
                    }

                    @Override
                    public void onFailed(String s, String s1) {
                    }
                });
        return status[0];
    }

    /** The feedback the backend stand-in stored (StudyRoutes keeps it in StudyState). */
    private java.util.List<Map<String, String>> feedbackSent() {
        // Reads the feedback list the backend recorded in its StudyState area.
        return backend.store().area(StudyState.class, () -> null).feedback;
    }

    private FeedbackActivity feedbackWith(String text) {
        FeedbackActivity page = fromMeTab(R.id.feedback, FeedbackActivity.class);
        FlexboxLayout categories = page.findViewById(R.id.category_container);
        // Each category chip is a group whose first child is the CheckBox; ticking the first chip
        // picks the first category, which the backend records as "知识点" in desc_type.
        CheckBox first = (CheckBox) ((android.view.ViewGroup) categories.getChildAt(0)).getChildAt(0);
        click(first);
        ((EditText) page.findViewById(R.id.tv_content)).setText(text);
        // Confirm is tapped without waiting, so each caller decides whether to wait for success or
        // to check a refusal.
        click(page.findViewById(R.id.btn_confirm));
        return page;
    }

    @Test
    public void feedbackIsSentWithItsCategory() {
        FeedbackActivity page = feedbackWith("回放卡顿");
        // The page finishes only after a successful submit, so finishing signals that the toast
        // and the stored entry can be checked.
        waitFor(page::isFinishing);
        assertEquals("提交成功", toast());
        Map<String, String> sent = feedbackSent().get(0);
        assertEquals("回放卡顿", sent.get("desc"));
        assertEquals("知识点", sent.get("desc_type"));
        // The user id sent with the feedback is that of the account signIn used.
        assertEquals("10001", sent.get("user_id"));
    }

    @Test
    public void blankFeedbackIsRefused() {
        // Whitespace-only text counts as blank: the screen refuses it with a toast and the backend
        // list stays empty.
        feedbackWith("   ");
        assertEquals("请一定留下您宝贵的意见", toast());
        assertTrue(feedbackSent().isEmpty());
    }
}
