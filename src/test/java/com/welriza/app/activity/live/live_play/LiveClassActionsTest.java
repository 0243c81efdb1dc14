/*
 * Covers the question and quiz actions of the live room against the backend store. ask sends text
 * through the question entry's input bar, and asked looks for that text in the backend's issue
 * list for room 10101 under the store lock. One test swaps RxJava's computation scheduler for a
 * TestScheduler, so timed heartbeats run only when the test moves the clock, and it restores the
 * hooks in finally. The other tests check that a question is stored and echoed, that it is refused
 * once the enrollment is removed, and that a quiz answer is stored per user.
 */
package com.welriza.app.activity.live.live_play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welriza.app.R;
import com.welriza.backend.CourseState;
import com.welriza.backend.LiveRoomRoutes;
import com.welriza.backend.LiveRoomState;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** Asking a question in class and answering an in-class quiz in the live room. */
public class LiveClassActionsTest extends LiveRoomTestBase {

    private void ask(LivePlayActivity a, String text) {
        // The same input bar as the chat, opened from the question icon instead, so the send is
        // stored as an issue.
        a.findViewById(R.id.iv_ask).performClick();
        ((EditText) a.findViewById(R.id.layout_input).findViewById(R.id.et_comment)).setText(text);
        a.findViewById(R.id.layout_input).findViewById(R.id.btn_send).performClick();
    }

    private boolean asked(String text) {
        synchronized (backend.store()) {
            // Linear scan by exact text; returns true as soon as any issue matches.
            for (LiveRoomState.Issue i : LiveRoomState.of(backend.store()).issues(10101)) {
                if (text.equals(i.issue)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Test
    public void aQuestionIsStoredAndShownInTheChat() {
        LivePlayActivity a = openLiveClass();
        ask(a, "加速度的方向怎么判断");
        waitInRoom(() -> asked("加速度的方向怎么判断"));
        waitInRoom(() -> shows(a, "加速度的方向怎么判断"));
    }

    @Test
    public void anAnsweredQuestionShowsTheBadgeAndIsListedUnderQa() {
        TestScheduler clock = new TestScheduler();
        // From here until the reset, every computation-scheduler timer the app starts runs on this
        // virtual clock.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        try {
            LivePlayActivity a = openLiveClass();
            // the first heartbeat counts the questions asked so far (it also shows the online number)
            TextView online = a.findViewById(R.id.tv_online_num);
            // triggerActions runs the work already due at the clock's current time without
            // advancing it.
            waitInRoom(() -> {
                clock.triggerActions();
                return "1".contentEquals(online.getText());
            });
            ask(a, "加速度的方向怎么判断");
            waitInRoom(() -> shows(a, "加速度的方向怎么判断"));
            synchronized (backend.store()) {
                List<LiveRoomState.Issue> issues = LiveRoomState.of(backend.store()).issues(10101);
                // Answers the newest issue, the one just asked, directly through the backend
                // route.
                LiveRoomRoutes.answerIssue(backend, issues.get(issues.size() - 1).id, "看合力的方向");
            }
            // Moving the clock 60 virtual seconds fires the timed work due in that span, so a
            // later heartbeat can see the answer and raise the badge.
            clock.advanceTimeBy(60, TimeUnit.SECONDS);
            waitInRoom(() -> a.findViewById(R.id.tab_badge_3).getVisibility() == View.VISIBLE);
            a.findViewById(R.id.tab_3).performClick();
            waitInRoom(() -> shows(a, "看合力的方向"));
        } finally {
            // Without this reset, later tests in the same process would keep the virtual clock.
            RxJavaHooks.reset();
        }
    }

    @Test
    public void aQuestionAboutAClassNoLongerOwnedIsRefused() {
        LivePlayActivity a = openLiveClass();
        synchronized (backend.store()) {
            // Removes only this subclass from the student's purchases, after the room has been
            // entered.
            CourseState.of(backend.store()).enrolled.get("10001").remove(10101);
        }
        ask(a, "加速度的方向怎么判断");
        waitInRoom(() -> "还没购买该课程".equals(toast()));
        assertTrue(!asked("加速度的方向怎么判断"));
    }

    @Test
    public void theOpenQuizIsAnsweredAndItsResultShown() {
        LivePlayActivity a = openLiveClass();
        waitInRoom(() -> withText(a.getWindow().getDecorView(), "F=ma") != null);
        // withText returns the option's own TextView; clicking it picks that answer before
        // submitting.
        withText(a.getWindow().getDecorView(), "F=ma").performClick();
        a.findViewById(R.id.sb_submit).performClick();
        waitInRoom(() -> shows(a, "你的答案："));
        synchronized (backend.store()) {
            // The stored answer to question 1 is a list holding the one chosen option, keyed by
            // the student's id.
            assertEquals(Arrays.asList("F=ma"), LiveRoomState.of(backend.store()).questions.get(1).answers.get("10001"));
        }
    }
}
