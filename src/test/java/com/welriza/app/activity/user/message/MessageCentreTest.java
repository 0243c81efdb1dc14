/*
 * Drives the message centre the way a user reaches it: sign in, build the home screen, switch to
 * the Me tab, tap the bell, then open the page from the intent that tap fired. Each test waits for
 * the list to fill and checks one thing. The checks cover row order and read marking, where a tap
 * on each of the first three rows leads, and the empty state when the store holds no messages. The
 * home activity is kept in a field so a test can still inspect it after the message page finishes.
 */
package com.welriza.app.activity.user.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.BrowerActivity;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.ZxPdfViewerAty;
import com.welriza.app.activity.user.MeTestBase;
import com.welriza.backend.MeState;

import org.junit.Test;
import org.robolectric.Robolectric;


/** The message centre, opened from the Me tab's bell. */
public class MessageCentreTest extends MeTestBase {

    /**
     * Set by openFromBell and read later, because the course-tab check looks at the home screen
     * after the message page has closed.
     */
    private MainActivity main;

    private MessageActivity openFromBell() {
        signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.tab_user));
        click(main.findViewById(R.id.iv_message));
        // Builds the page from the intent the bell tap produced, so any extras that intent carries
        // reach the page as they would in the app.
        return open(MessageActivity.class, next());
    }

    private RecyclerView listWithRows(MessageActivity page) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // The adapter fills asynchronously, so the count is polled until it exceeds one before any
        // row is read.
        await(() -> list.getAdapter().getItemCount() > 1);
        return list;
    }

    @Test
    public void listShowsTheUsersMessagesNewestFirstAndMarksThemRead() {
        MessageActivity page = openFromBell();
        RecyclerView list = listWithRows(page);
        TextView first = row(list, 0).findViewById(R.id.tv_content);
        assertEquals("你报名的课程《力学专题》今晚19:00开课", first.getText().toString());
        // Opening the list is enough to bring the store's unread count for this user down to zero.
        assertEquals(0, MeState.of(backend.store()).unreadCount("10001"));
    }

    @Test
    public void aCourseMessageClosesThePageForTheCoursesTab() {
        MessageActivity page = openFromBell();
        tap(row(listWithRows(page), 0));
        assertTrue(page.isFinishing());
        // the home switches to the courses tab
        assertTrue(main.findViewById(R.id.tab_live).isSelected());
    }

    @Test
    public void aPdfMessageOpensTheViewerOnTheHttpsAddress() {
        MessageActivity page = openFromBell();
        tap(row(listWithRows(page), 1));
        Intent viewer = next();
        assertEquals(ZxPdfViewerAty.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getExtras().toString().contains("https://cdn.example/docs/outline.pdf"));
    }

    @Test
    public void aWebMessageOpensTheBrowser() {
        MessageActivity page = openFromBell();
        tap(row(listWithRows(page), 2));
        assertEquals(BrowerActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void withoutMessagesTheEmptyStateShows() {
        // The message list is cleared before sign-in and navigation, so the page's first load
        // returns nothing.
        MeState.of(backend.store()).messages.clear();
        MessageActivity page = openFromBell();
        TextView empty = page.findViewById(R.id.iv_empty);
        await(() -> "暂无未读消息".equals(empty.getText().toString()));
    }
}
