/*
 * Exercises course search. The live tab's search box must open the Flutter search route.
 * LiveSearchActivity answers a hot word with matching courses, and an unmatched keyword with the
 * empty view and hot classes.
 */
package com.welriza.app.activity.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.welriza.app.R;
import com.welriza.app.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Searching courses, from the live tab's search box and on the native search screen. */
public class LiveSearchTest extends LiveTabTestBase {

    @Test
    public void searchBoxOpensTheSearchPage() {
        MainActivity home = openHome();
        while (nextStarted() != null) {
            // screens opened before
        }
        // Tapped only after earlier started screens are drained, so nextStarted returns the search
        // intent.
        tap(home.findViewById(R.id.searchview));
        assertEquals("search", route(nextStarted()));
    }

    @Test
    public void hotWordFindsItsCourse() {
        LiveSearchActivity search = Robolectric.buildActivity(LiveSearchActivity.class).setup().get();
        tap(waitForText(search, "电磁学"));
        waitForText(search, "电磁学专题精讲");
        assertNotNull(findText(search.findViewById(R.id.recyclerView_h), "相关课程"));
        // The whole window is searched, so no unrelated course may appear anywhere.
        assertNull(findText(search.getWindow().getDecorView(), "物理竞赛力学系统班"));
    }

    @Test
    public void unmatchedKeywordShowsWhatOthersBuy() {
        LiveSearchActivity search = Robolectric.buildActivity(LiveSearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.edittext);
        box.setText("量子场论");
        // Sends the search IME action as the keyboard's search key would, instead of tapping a
        // button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForText(search, "大佬们都在买");
        // the hot classes stand in for the missing results
        waitForText(search, "物理竞赛力学系统班");
        // The empty view repeats the typed keyword.
        assertNotNull(findText(search.findViewById(R.id.empty_view), "量子场论"));
    }
}
