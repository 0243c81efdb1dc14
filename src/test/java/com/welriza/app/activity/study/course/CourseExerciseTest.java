/*
 * Drives the exercise side of the course screen for knowledge point 111 against the test backend.
 * One path submits a wrong choice, checks the backend's mistake book and practice record, and then
 * buys the analysis with protons. Another path types a fill-in answer on the app's own popup
 * keyboard and checks that the backend judges it right. The recursive finders locate answer
 * widgets anywhere in the window, because they sit deep inside nested pages.
 */
package com.welriza.app.activity.study.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.study.StudyTestBase;
import com.welriza.app.adapter.question.IndicatorAdapter;
import com.welriza.app.widget.question.ZXEditText;
import com.welriza.app.widget.question.QuestionOptionItem;
import com.welriza.backend.AccountState;
import com.welriza.backend.StudyState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A section exercise answered wrong is judged by the backend and lands in the mistake book. */
public class CourseExerciseTest extends StudyTestBase {

    /**
     * Depth-first search that returns the child at position index of the first group whose child
     * there is an option item. With index 1 it is the second option, which answerWrong taps as B.
     */
    private static QuestionOptionItem option(View view, int index) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (group.getChildCount() > index && group.getChildAt(index) instanceof QuestionOptionItem) {
                return (QuestionOptionItem) group.getChildAt(index);
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                QuestionOptionItem found = option(group.getChildAt(i), index);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first shown fill-in field in depth-first order; fields hidden on other question
     * pages fail isShown and are skipped.
     */
    private static ZXEditText field(View view) {
        if (view instanceof ZXEditText && view.isShown()) {
            return (ZXEditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ZXEditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens 牛顿第一定律's exercises and submits B for 1001, whose right answer is A. */
    private CourseActivity answerWrong() {
        CourseActivity course = openFirstLaw();
        // This click brings up the exercises; their options are polled for next.
        course.findViewById(R.id.switch_right).performClick();
        await(() -> option(course.getWindow().getDecorView(), 1) != null);
        // The mistake button stays disabled until an answer has been judged.
        assertFalse(course.findViewById(R.id.mistake).isEnabled());

        option(course.getWindow().getDecorView(), 1).findViewById(R.id.content).performClick();
        course.findViewById(R.id.btn_submit).performClick();
        // The mistake button turning enabled marks the backend's verdict as returned.
        await(course.findViewById(R.id.mistake)::isEnabled);
        return course;
    }

    @Test
    public void aWrongAnswerGoesToTheMistakeBook() {
        answerWrong();
        StudyState.UserStudy me = backend.store().area(StudyState.class, () -> null).users.get("10001");
        assertTrue(me.mistakes.containsKey("1001"));
        // An is_right of 0 is how the practice record keeps a wrong answer.
        assertEquals(0, me.practice.get("1001").is_right);
    }

    @Test
    public void theAnalysisCostsProtons() {
        CourseActivity course = answerWrong();
        int before = backend.store().area(AccountState.class, () -> null).protons.get("10001");
        course.findViewById(R.id.analysis).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Confirming the 5-proton prompt must lower the balance by exactly 5, so 30 would become
        // 25.
        assertEquals("看解析需花费5个质子", ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> "已获得解析，质子-5".equals(toast()));
        assertEquals(before - 5, (int) backend.store().area(AccountState.class, () -> null).protons.get("10001"));
    }

    @Test
    public void aFillInAnswerEditedOnTheAppsKeyboardIsJudgedRight() {
        CourseActivity course = openFirstLaw();
        course.findViewById(R.id.switch_right).performClick();
        await(() -> option(course.getWindow().getDecorView(), 1) != null);
        // Indicator position 1 moves to the second question, 1002, the fill-in one.
        RecyclerView indicator = course.findViewById(R.id.indicator);
        ((IndicatorAdapter.IndicatorVH) indicator.findViewHolderForAdapterPosition(1)).textView.performClick();
        await(() -> field(course.getWindow().getDecorView()) != null);
        ZXEditText answer = field(course.getWindow().getDecorView());
        // A down-up touch pair on the field opens the app's keyboard as a popup window, whose keys
        // are then clicked.
        answer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        answer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        PopupWindow keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View keys = keyboard.getContentView();

        // 1002 asks for 2 m/s²: 25 typed, its 5 selected and deleted, all selected and the keyboard folded
        keys.findViewById(R.id.btn_2).performClick();
        keys.findViewById(R.id.btn_5).performClick();
        // With "25" in the field, selecting 1 to 2 covers only the 5, so delete removes just the
        // selection and leaves "2".
        answer.setSelection(1, 2);
        keys.findViewById(R.id.btn_del).performClick();
        assertEquals("2", answer.getText().toString());
        // Folding with all text selected must leave the text unchanged and close the popup.
        answer.setSelection(0, 1);
        keys.findViewById(R.id.btn_fold).performClick();
        assertEquals("2", answer.getText().toString());
        assertFalse(keyboard.isShowing());

        course.findViewById(R.id.btn_submit).performClick();
        StudyState.UserStudy me = backend.store().area(StudyState.class, () -> null).users.get("10001");
        // Submitting is asynchronous, so the wait is on the practice record for 1002 before
        // reading its verdict.
        await(() -> me.practice.containsKey("1002"));
        assertEquals(1, me.practice.get("1002").is_right);
    }
}
