/*
 * Opens the question-bank list against the test backend, expands its first knowledge point and
 * taps the first nested row. It then checks that the app asked to start the physics question
 * screen.
 */
package com.welriza.app.activity.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.study.question.DoQuestionsPHYAty;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Question-bank practice (刷题 list -> a knowledge point's questions). */
public class QuestionActivityTest extends StudyTestBase {

    @Test
    public void theListOpensAKnowledgePointsQuestions() {
        signIn("13800000001");
        QuestionActivity.start(host());
        QuestionActivity home = started(QuestionActivity.class);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        await(() -> !home.<PtrFrameLayout>findViewById(R.id.refreshLayout).isRefreshing());
        settle();
        list.getChildAt(0).performClick();
        // The nested list in the first row is filled only after the expand tap has loaded it, so
        // the lookup is repeated on each poll.
        await(() -> {
            RecyclerView children = list.getChildAt(0).findViewById(R.id.recyclerView);
            return children != null && children.getChildCount() > 0;
        });
        RecyclerView children = list.getChildAt(0).findViewById(R.id.recyclerView);
        children.getChildAt(0).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The latest toast goes into the failure message, so a refused start still says why.
        assertNotNull("no question screen started (toast: " + toast() + ")", next);
        assertEquals(DoQuestionsPHYAty.class.getName(), next.getComponent().getClassName());
    }
}
