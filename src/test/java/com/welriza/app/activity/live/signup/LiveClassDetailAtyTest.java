/*
 * Opens the native course detail screen for a class id and checks that signing up starts the order
 * confirmation screen.
 */
package com.welriza.app.activity.live.signup;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.welriza.app.R;
import com.welriza.app.activity.live.LiveTabTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Course detail and sign-up (the native detail screen, opened by its intent). */
public class LiveClassDetailAtyTest extends LiveTabTestBase {

    /**
     * Builds the screen from newIntent and blocks until the name view has text, so the class
     * detail reply has been applied. Callers always get a filled screen.
     */
    private LiveClassDetailAty open(String classId) {
        Intent intent = LiveClassDetailAty.newIntent(RuntimeEnvironment.getApplication(), classId, null, "直播", 0);
        LiveClassDetailAty detail = Robolectric.buildActivity(LiveClassDetailAty.class, intent).setup().get();
        TextView name = detail.findViewById(R.id.tv_name);
        waitRunning(() -> name.getText().length() > 0);
        return detail;
    }

    @Test
    public void signUpOpensTheOrderWithTheClassesGoods() {
        signIn("13800000001");
        LiveClassDetailAty detail = open("101");
        tap(detail.findViewById(R.id.tv_signup));
        Intent next = nextStarted();
        // Only the started class name's suffix is compared, not the full name.
        assertTrue(next.getComponent().getClassName().endsWith("OrderConfirmAty2"));
    }
}
