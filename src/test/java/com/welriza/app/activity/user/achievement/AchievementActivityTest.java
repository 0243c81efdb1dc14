/*
 * Signs in, loads the subjects and selects physics, then opens the achievement screen from the Me
 * tab. It checks the percentages, the month count, the title and the grid size that the backend
 * data produce. It then opens the share panel, taps the first target and expects the failure
 * toast, because no target app is installed.
 */
package com.welriza.app.activity.user.achievement;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.user.MeTestBase;
import com.welriza.app.function.subject.SubjectManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The learning achievements, opened from the Me tab, and their share through Umeng. */
public class AchievementActivityTest extends MeTestBase {

    @Test
    public void showsTheMonthAndProgressAndSharesTheSignInStreak() {
        signIn();
        // the start screen loads the subjects; user 10001 studies physics
        SubjectManager.refreshSubjects();
        // refreshSubjects loads asynchronously; setCurrentSubject is called only once the list is
        // filled.
        waitFor(() -> !SubjectManager.getAllSubjects().isEmpty());
        SubjectManager.setCurrentSubject("PHY");
        // The main screen is built after the subject is set, so the screens it opens read PHY.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.tab_user));
        click(main.findViewById(R.id.achievement));
        AchievementActivity screen = open(AchievementActivity.class, next());

        TextView kp = screen.findViewById(R.id.tv_progress_kp);
        TextView skills = screen.findViewById(R.id.tv_currentmonth_finishkp);
        // Both labels come from the same load, so the wait covers both; percentages carry two
        // decimals and a percent sign.
        waitFor(() -> "77.78%".equals(kp.getText().toString()) && "12".equals(skills.getText().toString()));
        assertEquals("80.00%", ((TextView) screen.findViewById(R.id.tv_progress_question)).getText().toString());
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        assertEquals("学习成就_物理", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(11, grid.getAdapter().getItemCount());

        // the share goes to Umeng, whose stand-in has no platform app installed
        click(screen.findViewById(R.id.ib_right));
        // The share panel's target list sits in the window's view tree, found by a search from the
        // decor view.
        RecyclerView targets = find(screen.getWindow().getDecorView());
        click(row(targets, 0));
        waitForToast("分享失败");
    }

    /**
     * Depth-first search for the first RecyclerView with a GridLayoutManager, skipping the one
     * with id recyclerView; returns null when none is found.
     */
    private static RecyclerView find(android.view.View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getLayoutManager() instanceof androidx.recyclerview.widget.GridLayoutManager
                && ((RecyclerView) v).getId() != R.id.recyclerView) {
            return (RecyclerView) v;
        }
        // Children are searched in order, and the first match found anywhere below wins.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = find(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
