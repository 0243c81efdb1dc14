/*
 * Drives the course screen for one knowledge point against the test backend. It opens the screen
 * with a transfer package, as the section list would, and taps like. It then checks the on-screen
 * count and the vote the backend stored under the same id, 111.
 */
package com.welriza.app.activity.study;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.welriza.app.R;
import com.welriza.app.activity.study.course.CourseActivity;
import com.welriza.app.bean.course.CourseTransPackage;
import com.welriza.backend.StudyState;

import org.junit.Test;

/** A knowledge-point video (the course screen loads it; a like reaches the backend). */
public class CourseActivityTest extends StudyTestBase {

    @Test
    public void theVideoLoadsAndALikeIsCounted() {
        signIn("13800000001");
        // as the section's course list opens the free course 牛顿第一定律
        CourseTransPackage ctp = new CourseTransPackage();
        ctp.setId(111);
        ctp.setProgress(0);
        ctp.setCourse_name("牛顿第一定律");
        ctp.setParent_name("牛顿运动定律");
        CourseActivity.start(host(), ctp);
        CourseActivity course = started(CourseActivity.class);
        TextView likes = course.findViewById(R.id.tv_support);
        // The like counter only gets a tag once the video data has arrived, so its text is parsed
        // after that and not before.
        await(() -> likes.getTag() != null);
        int before = Integer.parseInt(likes.getText().toString());

        course.findViewById(R.id.ll_support).performClick();
        await(() -> String.valueOf(before + 1).equals(likes.getText().toString()));
        assertEquals(before + 1, backend.store().area(StudyState.class, () -> null).videoVotes.get(111).top);
    }
}
