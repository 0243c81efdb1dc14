package com.welriza.app.activity.user;

import android.app.Application;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welriza.app.BackendTest;
import com.welriza.app.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests of the signed-in account screens (signed in through BackendTest.signIn): taps behind the
 * click debounce and reads toasts.
 */
public abstract class SignedInBase extends BackendTest {

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A user's tap on a view behind FastClickUtil's debounce, as the first tap after a pause. */
    protected void tap(View view) {
        try {
            java.lang.reflect.Field last = com.welriza.app.util.FastClickUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        view.performClick();
    }

    /** Text of the latest toast (App.showToast or the icon toast of App.showToastIcon). */
    protected String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        TextView content = view == null ? null : (TextView) view.findViewById(R.id.content);
        return content != null ? content.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
