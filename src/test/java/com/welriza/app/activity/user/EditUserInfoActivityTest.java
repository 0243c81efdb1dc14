/*
 * Tests the profile editor, opened with the extras the Me tab passes. A save sends the edits to
 * the backend and the local database, and an empty nickname is stopped before anything is sent. An
 * expired session fails the save, and going back with changes asks before discarding them.
 */
package com.welriza.app.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.database.UserInfoDao;
import com.welriza.app.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Edit profile. */
public class EditUserInfoActivityTest extends SignedInBase {

    /** Signs the student in and opens the editor as the Me tab does (EditUserInfoActivity.start's extras). */
    private EditUserInfoActivity open() {
        // signIn returns the stored user info, whose object and role fill the intent.
        UserInfo info = signIn("13800000001");
        Intent intent = new Intent(app(), EditUserInfoActivity.class);
        intent.putExtra("userinfo", info);
        intent.putExtra("role", info.getRole());
        return Robolectric.buildActivity(EditUserInfoActivity.class, intent).setup().get();
    }

    /**
     * Sets the text directly, with no keyboard; the screen reads it when saving.
     */
    private void type(EditUserInfoActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void savingTheFormStoresTheProfile() {
        EditUserInfoActivity screen = open();
        type(screen, R.id.et_nick, "明明");
        type(screen, R.id.et_slogan, "好好学习");
        // the province picker fills its list from the static host, then the choice fills the row
        screen.findViewById(R.id.et_province).performClick();
        // The province dialog appears only once its list has loaded, hence the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        android.widget.ListView provinces = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 2 in the province list is the entry the later assertion expects as 上海.
        provinces.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.tv_right).performClick();
        // The editor finishes only after a successful save.
        waitFor(screen::isFinishing);

        assertEquals("明明", backend.store().user("10001").nickname);
        assertEquals("上海", backend.store().user("10001").province);
        assertEquals("好好学习", new UserInfoDao(app()).queryByUserId("10001").getSignature());
        // the first complete profile earns the award, toasted after "个人信息修改成功"
        assertTrue(toast(), toast().contains("+50"));
    }

    @Test
    public void anEmptyNicknameIsNotSent() {
        EditUserInfoActivity screen = open();
        type(screen, R.id.et_nick, "");
        screen.findViewById(R.id.tv_right).performClick();

        // Checked right after the click, with no wait: the empty nickname is caught before any
        // request is made.
        assertEquals("昵称不能为空，请填写昵称", toast());
        assertFalse(screen.isFinishing());
        assertEquals("小明", backend.store().user("10001").nickname);
    }

    @Test
    public void anExpiredLoginFailsTheSave() {
        EditUserInfoActivity screen = open();
        // Closing the session token on the backend makes the save request be refused.
        backend.store().closeSession(PreferenceUtil.getStringWithDefault(app(), "tokenValue", ""));
        type(screen, R.id.et_nick, "明明");
        screen.findViewById(R.id.tv_right).performClick();
        waitFor(() -> "提交失败".equals(toast()));

        assertFalse(screen.isFinishing());
        // A refused save also leaves the app signed out.
        assertFalse(App.getInstance().isLogin());
        assertEquals("小明", backend.store().user("10001").nickname);
    }

    @Test
    public void backWithUnsavedChangesAsksAndDiscards() {
        EditUserInfoActivity screen = open();
        type(screen, R.id.et_nick, "明明");
        screen.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button discards the edits; the screen finishes and the backend keeps the
        // old nickname.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals("小明", backend.store().user("10001").nickname);
    }
}
