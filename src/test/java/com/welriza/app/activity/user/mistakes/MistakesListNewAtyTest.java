/*
 * Checks the mistake book screen against the backend store. Wrong questions are seeded through the
 * app's own Retrofit APIs, and the paging test also writes its questions into the store's bank
 * first. Each test signs in, seeds, starts the screen through its static start method, then polls
 * the adapter count and settles pending work before reading rows. Rows are read through view
 * holders at adapter positions, so they must be laid out first; the type helper reads one row's
 * tag text.
 */
package com.welriza.app.activity.user.mistakes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.study.StudyTestBase;
import com.welriza.app.network.ApiClient;
import com.welriza.backend.StudyState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import api.ExamApi;
import api.MistakeNoteApi;

/** Mistake book. */
public class MistakesListNewAtyTest extends StudyTestBase {

    private MistakesListNewAty open() {
        MistakesListNewAty.start(host());
        return started(MistakesListNewAty.class);
    }

    @Test
    public void aWrongQuestionIsListedAndOpensItsDetail() {
        signIn("13800000001");
        // put into the mistake book from the exercise screen through the app's own API
        ApiClient.getApiRetrofit().create(MistakeNoteApi.class).addWrongQuestion("1001").toBlocking().first();
        MistakesListNewAty screen = open();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 1);
        // A view holder at a position exists only after layout; reading it earlier would give
        // null.
        settle();

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content).performClick();
        // The click only starts the detail screen by intent, so the test reads that intent from
        // the application shadow rather than building the activity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MistakesDetailNewAty.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void practiceAndExamMistakesCarryTheirTags() throws Exception {
        signIn("13800000001");
        ApiClient.getApiRetrofit().create(MistakeNoteApi.class).addWrongQuestion("1001").toBlocking().first();
        // a wrong answer in an exam goes to the book when the exam is handed in
        ExamApi exam = ApiClient.getApiRetrofit().create(ExamApi.class);
        // startExam returns a plain Call that is executed synchronously, while submitAnswer and
        // submitExam return observables that are blocked on for their first value.
        exam.startExam(501).execute();
        exam.submitAnswer(501, 3001, 0, "2").toBlocking().first();
        exam.submitExam(501).toBlocking().first();
        MistakesListNewAty screen = open();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 2);
        settle();

        // The exam mistake was added last and is expected on row 0, with the practice one on row
        // 1, so the list shows the newer entry first.
        assertEquals("考试", type(list, 0));
        assertEquals("刷题", type(list, 1));
    }

    @Test
    public void scrollingToTheEndAddsTheNextPage() {
        signIn("13800000001");
        // 12 wrong questions under 力学, more than a page of 10
        StudyState bank = backend.store().area(StudyState.class, () -> null);
        MistakeNoteApi api = ApiClient.getApiRetrofit().create(MistakeNoteApi.class);
        // Ids 9001 to 9012, all under skill 111: twelve entries against a first page of ten, which
        // leaves two for the second page.
        for (int i = 1; i <= 12; i++) {
            StudyState.Question q = new StudyState.Question();
            q.question_id = String.valueOf(9000 + i);
            q.skill = 111;
            q.html_head = "题" + i;
            bank.questions.put(q.question_id, q);
            api.addWrongQuestion(q.question_id).toBlocking().first();
        }
        MistakesListNewAty screen = open();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 10);
        settle();

        // Scrolling far past the end loads the next page, so the count goes from 10 to 12 (10 +
        // 2).
        list.scrollBy(0, 10000);
        await(() -> list.getAdapter().getItemCount() > 10);
        settle();
        MistakeListAdapter rows = (MistakeListAdapter) list.getAdapter();
        // Comparing 12 rows with 12 distinct selected ids shows that no row from page one is
        // repeated in page two.
        rows.selectAll();
        assertEquals(12, rows.getItemCount());
        assertEquals(12, new HashSet<>(Arrays.asList(rows.getSelectedIds())).size());
    }

    /**
     * Reads the tag text of a row that is already laid out; it throws if that row has no view
     * holder.
     */
    private static String type(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_type)).getText().toString();
    }

    @Test
    public void anEmptyBookShowsTheEmptyView() {
        signIn("13800000001");
        MistakesListNewAty screen = open();
        await(() -> screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
    }
}
