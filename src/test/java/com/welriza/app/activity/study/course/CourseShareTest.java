/*
 * Opens the course screen, opens its share dialog and taps the WeChat entry. With no such app
 * installed, the screen must toast a failure.
 */
package com.welriza.app.activity.study.course;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welriza.app.R;
import com.welriza.app.activity.study.StudyTestBase;

import org.junit.Test;

/** Sharing a knowledge-point video (share dialog -> Umeng stand-in, no platform app). */
public class CourseShareTest extends StudyTestBase {

    /**
     * Finds the first TextView reading label and returns its parent, the view the test then clicks
     * as the share entry.
     */
    private static View item(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = item(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sharingToWechatWithoutTheAppFails() {
        CourseActivity course = openFirstLaw();
        View decor = course.getWindow().getDecorView();
        await(() -> ((TextView) course.findViewById(R.id.tv_support)).getTag() != null);

        // the parent ids come from the local skill tree, which the course screen syncs
        await(() -> {
            // The share tap is repeated on every poll until the entry shows, because sharing needs
            // the parent ids from the synced skill tree.
            course.findViewById(R.id.ib_share).performClick();
            return item(decor, "微信") != null;
        });
        item(decor, "微信").performClick();
        await(() -> "分享失败".equals(toast()));
    }
}
