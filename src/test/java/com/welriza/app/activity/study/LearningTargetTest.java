/*
 * Walks the target-knowledge-point flow against the test backend. The tree's target card opens the
 * selector, and the test goes down a chapter into its section courses and confirms one course as
 * the target. Back in the tree, the chosen name shows and the same card now leads to the learning
 * map. The map's button asks again and returns to the selector.
 */
package com.welriza.app.activity.study;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.MainActivity;
import com.welriza.backend.StudyState;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Choosing a target knowledge point, then the learning map that leads to it. */
public class LearningTargetTest extends StudyTestBase {

    private RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    /**
     * Presses the positive button of whichever dialog came up last, then settles so the work that
     * choice posts can run.
     */
    private void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void aChosenTargetShowsOnTheLearningMap() {
        // Signing in comes first; MainActivity is then built so that both tree launches start from
        // it, and the finished selector and course list leave it in front.
        signIn("13800000001");
        // the home screen is what the chosen target returns to
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KnowledgeActivity.launch(main);
        KnowledgeActivity home = started(KnowledgeActivity.class);
        await(() -> list(home).getAdapter().getItemCount() == 2);
        await(() -> !home.<PtrFrameLayout>findViewById(R.id.refreshLayout).isRefreshing());
        settle();
        home.findViewById(R.id.select_target_card).performClick();

        TargetKnowPointSelectAct select = started(TargetKnowPointSelectAct.class);
        await(() -> list(select).getChildCount() == 2);
        list(select).getChildAt(0).performClick();
        CourseListNewActivity courses = started(CourseListNewActivity.class);
        await(() -> list(courses).getChildCount() > 0);
        list(courses).getChildAt(0).performClick();
        await(() -> list(courses).getAdapter().getItemCount() == 4);
        settle();
        list(courses).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.container).performClick();
        confirmDialog();
        // Once confirmed, the backend records the course id, 111, as user 10001's target skill.
        await(() -> backend.store().area(StudyState.class, () -> null).users.get("10001").targetSkill == 111);
        // Both screens opened on the way to the choice must finish after it.
        await(() -> courses.isFinishing() && select.isFinishing());

        KnowledgeActivity.launch(main);
        KnowledgeActivity again = started(KnowledgeActivity.class);
        TextView target = again.findViewById(R.id.select_target_view);
        await(() -> "牛顿第一定律".equals(target.getText().toString()));
        // With a target set, the card opens the learning map rather than the selector.
        again.findViewById(R.id.select_target_card).performClick();
        LearningMapActivity map = started(LearningMapActivity.class);
        assertEquals("牛顿第一定律", map.<TextView>findViewById(R.id.select_target_view).getText().toString());
        map.findViewById(R.id.button).performClick();
        confirmDialog();
        started(TargetKnowPointSelectAct.class);
    }
}
