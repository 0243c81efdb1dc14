/*
 * Drives a cold start from the launcher activity: each screen the app starts is taken from the
 * started-activity queue and built through its lifecycle, the guide's confirm button and the
 * dialog's positive button are clicked, and the home screen is reached. It then prints the home's
 * visible view tree with any text, renders the decor view to target/start.png, and checks that the
 * Flutter top route is tab and that privacy acceptance was recorded.
 */
package com.welriza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.idlefish.flutterboost.FlutterBoost;
import com.welriza.app.activity.App;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): starts the manifest's launcher with the backend stand-in running,
 * follows the screens that the app opens itself (agreeing to the privacy dialog as a user does),
 * prints what the home screen shows and writes its picture to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends BackendTest {

    /**
     * Builds the activity named by the intent's component through setup; a class that is not an
     * Activity makes asSubclass throw ClassCastException.
     */
    private Activity open(Intent intent) throws Exception {
        System.out.println("screen: " + intent.getComponent().getClassName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Polls up to 50 times, advancing the main looper 100 ms after each empty check, so a screen
     * opened after a delay of up to about 5 s of looper time is still found; past that it fails.
     */
    private Intent next() {
        for (int i = 0; i < 50; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("no screen was opened");
    }

    /**
     * Depth-first dump: a view that is not VISIBLE is skipped with all its children, TextViews
     * (buttons included, as they extend TextView) add their text in quotes, and each level indents
     * two more spaces.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void launchReachesTheHome() throws Exception {
        open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.welriza.app"));
        Activity guide = open(next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        guide.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm click opens a dialog; pressing its positive button agrees, which the final
        // isPrivacyAccepted check relies on.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveText).performClick();
        Activity home = open(next());

        String route = FlutterBoost.instance().getTopContainer().getUrl();
        System.out.println("home route: " + route);
        print(home.getWindow().getDecorView(), "");
        View root = home.getWindow().getDecorView();
        // Math.max(1, ...) keeps createBitmap from throwing when the decor view has zero width or
        // height.
        Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, so the target folder must exist there or
        // the write throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("tab", route);
        assertTrue(App.getInstance().isPrivacyAccepted());
    }
}
