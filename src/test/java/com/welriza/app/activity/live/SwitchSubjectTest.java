package com.welriza.app.activity.live;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.welriza.app.R;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Switching the subject from the live tab's subject chip and from the Me tab. */
public class SwitchSubjectTest extends LiveTabTestBase {

    /** Opens the home (subjects refreshed as the splash does) and picks a subject in the chip's dialog. */
    private MainActivity pickSubject(String name) {
        SubjectManager.refreshSubjects();
        waitFor(() -> !SubjectManager.getAllSubjects().isEmpty());
        MainActivity home = openHome();
        waitRunning(() -> PreferenceUtil.getStringOrNull(home, "KEY_KENEI_NAVIGATE") != null);
        home.findViewById(R.id.switch_subjects).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitRunning(() -> findText(dialog.getWindow().getDecorView(), name) != null);
        tap(findText(dialog.getWindow().getDecorView(), name));
        return home;
    }

    @Test
    public void pickedSubjectIsStoredAndShown() {
        String userId = signIn("13800000001").getUser_id();
        MainActivity home = pickSubject("数学");
        waitRunning(() -> "MATH".equals(backend.store().user(userId).subject_type));
        waitForText(home, "数学");
        assertEquals("MATH", SubjectManager.getCurrentSubject().getSubject());
    }

    @Test
    public void subjectPickedOnTheMeTabIsShownAfterItsReload() {
        signIn("13800000001");
        SubjectManager.refreshSubjects();
        waitFor(() -> !SubjectManager.getAllSubjects().isEmpty());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity first = home.get();
        tap(first.findViewById(R.id.tab_user));
        waitRunning(() -> first.findViewById(R.id.tv_current_subject) != null);
        tap(first.findViewById(R.id.tv_current_subject));
        waitRunning(() -> findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "数学") != null);
        tap(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "数学"));
        // the Me tab reloads the page (recreate), which reads the app's subject
        waitRunning(() -> home.get() != first);
        assertEquals("数学", ((TextView) home.get().findViewById(R.id.tv_current_subject)).getText().toString());
        // off the event bus: a later test's subject events must not reach this page
        home.pause().stop().destroy();
    }

    @Test
    public void refusedSwitchShowsTheServerMessage() {
        // a guest: the server refuses
        MainActivity home = pickSubject("数学");
        waitRunning(() -> "请先登录".equals(toast()));
        assertEquals("NONE", SubjectManager.getCurrentSubject().getSubject());
        assertEquals(null, findText(home.findViewById(R.id.switch_subjects), "数学"));
    }
}
