/*
 * Tests binding and unbinding QQ and WeChat from Settings against the AccountState in the backend
 * store. open signs in, taps the binding entry in Settings, builds the screen from the started
 * intent and waits for the QQ status text to fill. Steps that change a binding go through a
 * verification dialog, which is found by its fragment tag. confirmCode asks the backend to send a
 * code, reads it from the store's smsCodes and types either that code or a different one.
 * Assertions check the status texts, the toasts and the auths held for each user id.
 */
package com.welriza.app.activity.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.welriza.app.R;
import com.welriza.app.activity.user.SignedInBase;
import com.welriza.app.widget.dialog.CommonIdentifyDialog;
import com.welriza.app.wxapi.WXEntryActivity;
import com.welriza.backend.AccountState;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Bind or unbind QQ/WeChat (Settings "账号绑定"). The WeChat OpenSDK's classes carry no
 * stack map frames; instrumenting them lets Robolectric write the frames the JVM verifier needs.
 */
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class BindAccountAtyTest extends SignedInBase {

    private AccountState state() {
        // The store's account area; the tests read its auths and smsCodes maps.
        return backend.store().area(AccountState.class, null);
    }

    /** Signs the user in, taps "账号绑定" in Settings and waits for the bindings to show. */
    private BindAccountAty open(String mobile) {
        signIn(mobile);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings.findViewById(R.id.tv_bind_account));
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(BindAccountAty.class.getName(), next.getComponent().getClassName());
        BindAccountAty screen = Robolectric.buildActivity(BindAccountAty.class, next).setup().get();
        // The QQ status text is empty until the bindings load, so a non-empty value means the
        // screen is ready.
        waitFor(() -> !text(screen, R.id.tv_qq_bind_tip2).isEmpty());
        return screen;
    }

    private List<AccountState.Auth> auths(String userId) {
        // Lists every auth record whose user_id matches, whatever its platform.
        return state().auths.values().stream().filter(a -> a.user_id.equals(userId)).collect(Collectors.toList());
    }

    private static String text(BindAccountAty screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private CommonIdentifyDialog dialog(BindAccountAty screen) {
        // Runs pending main-looper work first, so a dialog shown by a posted task is attached
        // before the lookup; null means no dialog is showing.
        shadowOf(Looper.getMainLooper()).idle();
        return (CommonIdentifyDialog) screen.getSupportFragmentManager().findFragmentByTag("zx_bottom_full_dialog");
    }

    /** In the verification dialog: sends the code to the account's phone and confirms it (or a wrong one). */
    private void confirmCode(CommonIdentifyDialog dialog, String mobile, boolean right) {
        View view = dialog.getView();
        view.findViewById(R.id.btn_send_identify).performClick();
        // The code can only be read once the request has reached the store, so the test polls for
        // this phone's entry.
        waitFor(() -> state().smsCodes.containsKey(mobile));
        String code = state().smsCodes.get(mobile);
        ((EditText) view.findViewById(R.id.et_identify)).setText(right ? code : code.equals("000000") ? "111111" : "000000");
        view.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void unbindingQqRemovesTheBinding() {
        BindAccountAty screen = open("13800000002");
        // This account starts with a QQ binding, so the action text offers to unbind.
        assertEquals("王老师的QQ", text(screen, R.id.tv_qq_bind_tip1));
        assertEquals("解绑", text(screen, R.id.tv_qq_bind_tip2));
        screen.findViewById(R.id.fl_bind_qq).performClick();
        confirmCode(dialog(screen), "13800000002", true);
        // The action text switching back to bind shows that the unbinding completed.
        waitFor(() -> "绑定".equals(text(screen, R.id.tv_qq_bind_tip2)));

        assertEquals("解绑成功", toast());
        assertTrue(auths("10002").isEmpty());
    }

    @Test
    public void weChatsAnswerBindsTheAccount() {
        BindAccountAty screen = open("13800000001");
        screen.findViewById(R.id.fl_bind_wechat).performClick();
        // WeChat answers through its callback screen (there is no WeChat app here to send it)
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code-new";
        // An OK response carrying a code moves the flow on to the verification dialog, which the
        // next line looks up.
        entry.onResp(resp);
        confirmCode(dialog(screen), "13800000001", true);
        waitFor(() -> "解绑".equals(text(screen, R.id.tv_wechat_bind_tip2)));

        assertEquals("新同学", text(screen, R.id.tv_wechat_bind_tip1));
        // The union id stored for user 10001 is the one the backend gives for the code
        // wx-code-new.
        assertEquals("wx-union-new", auths("10001").get(0).unionid);
    }

    @Test
    public void aWrongCodeKeepsTheBinding() {
        BindAccountAty screen = open("13800000002");
        screen.findViewById(R.id.fl_bind_qq).performClick();
        CommonIdentifyDialog dialog = dialog(screen);
        confirmCode(dialog, "13800000002", false);
        // The wrong-code toast appears only after the backend answers, so the test polls for it.
        waitFor(() -> "验证码错误".equals(toast()));

        // After a wrong code the dialog stays open and the user's single QQ auth is kept.
        assertNotNull(dialog(screen));
        assertEquals(1, auths("10002").size());
    }

    @Test
    public void anEmptyCodeIsNotSent() {
        BindAccountAty screen = open("13800000002");
        screen.findViewById(R.id.fl_bind_qq).performClick();
        // Confirming with nothing typed is refused before any request is sent, so the auth count
        // stays at one.
        dialog(screen).getView().findViewById(R.id.btn_confirm).performClick();

        assertEquals("请输入验证码", toast());
        assertEquals(1, auths("10002").size());
    }

    @Test
    public void withoutWeChatTheAppSaysSo() {
        BindAccountAty screen = open("13800000001");
        screen.findViewById(R.id.fl_bind_wechat).performClick();

        assertEquals("请先安装微信客户端", toast());
        // No verification dialog opens when the app reports that WeChat is missing.
        assertNull(dialog(screen));
    }

    @Test
    public void withoutQqTheLoginErrorIsShown() {
        BindAccountAty screen = open("13800000001");
        screen.findViewById(R.id.fl_bind_qq).performClick();
        // The QQ failure is reported through a posted task, so the looper is idled before the
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The error appears as a dialog with its title in md_title, not as a toast.
        assertEquals("QQ是登录出错", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.md_title)).getText().toString());
        assertNull(dialog(screen));
    }
}
