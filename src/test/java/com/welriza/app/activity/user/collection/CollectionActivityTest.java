/*
 * Checks the collection screen against the backend. A video collected through CourseApi is listed,
 * and its row opens CourseActivity. With nothing collected, the empty-state text shows.
 */
package com.welriza.app.activity.user.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.study.StudyTestBase;
import com.welriza.app.activity.study.course.CourseActivity;
import com.welriza.app.network.ApiClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import api.CourseApi;

/** Collections. */
public class CollectionActivityTest extends StudyTestBase {

    /**
     * launch starts the screen from the host, and started builds the activity it started.
     */
    private CollectionActivity open() {
        CollectionActivity.launch(host());
        return started(CollectionActivity.class);
    }

    @Test
    public void aCollectedVideoIsListedAndOpens() {
        signIn("13800000001");
        // collected from the video screen through the app's own API
        ApiClient.getApiRetrofit().create(CourseApi.class).collectVideo(111, 1).toBlocking().first();
        CollectionActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // await runs tasks in bounded rounds until the title appears.
        await(() -> shows(screen, "牛顿第一定律"));
        // Settles the list so the view holders exist before one is clicked.
        settle();

        // The last adapter position holds the collected video.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        // The click starts the screen synchronously, so a single read of the queue is enough.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CourseActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutCollectionsTheEmptyStateShows() {
        signIn("13800000001");
        CollectionActivity screen = open();
        await(() -> shows(screen, "暂无收藏"));
        assertTrue(shows(screen, "暂无收藏"));
    }
}
