/*
 * States passed to ExamActivity; this screen always passes EXAM.
 */
package com.welriza.app.activity.contest.exam;

public enum ExamReleaseState {
    EXAM,
    NORELEASED,
    RELEASED
}
