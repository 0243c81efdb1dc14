package com.welriza.app.activity.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.welriza.app.R;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.util.PreferenceUtil;

import org.junit.Test;

/** The contest channel lists (系统课/专题课/讲座) of the live tab and their filter drawer. */
public class LiveClassTabTest extends LiveTabTestBase {

    /** The live tab of a second start: the first one cached the navigation, which shows all channels. */
    private TabLiveFragment channels() {
        MainActivity first = openHome();
        waitRunning(() -> PreferenceUtil.getStringOrNull(first, "KEY_KENEI_NAVIGATE") != null);
        MainActivity home = openHome();
        return (TabLiveFragment) home.getSupportFragmentManager().getFragments().get(0);
    }

    /** Shows the channel page at the position and waits until it lists the text. */
    private View page(TabLiveFragment tab, int position, String text) {
        tab.viewPager.setCurrentItem(position);
        waitRunning(() -> tab.channelPages.size() > position
                && findText(tab.channelPages.get(position).getView(), text) != null);
        return tab.channelPages.get(position).getView();
    }

    /** Opens the filter drawer, picks the label and confirms; returns the drawer's label pages. */
    private ViewPager filterBy(TabLiveFragment tab, String label) {
        View drawer = tab.getView().findViewById(R.id.filter_layout);
        ViewPager labels = drawer.findViewById(R.id.viewpager);
        waitRunning(() -> findText(labels, label) != null);
        tap(tab.getView().findViewById(R.id.iv_filter));
        // a frame lays out the rebuilt filter pages before the user taps a label
        waitRunning(() -> !labels.isLayoutRequested());
        tap(findText(labels, label));
        tap(drawer.findViewById(R.id.btn_confirm));
        return labels;
    }

    @Test
    public void systemCourseOpensTheCourseDetail() {
        TabLiveFragment tab = channels();
        View page = page(tab, 1, "物理竞赛力学系统班");
        // the list keeps to its type and the (default) subject
        assertNull(findText(page, "电磁学专题精讲"));
        assertNull(findText(page, "数学竞赛代数系统班"));
        while (nextStarted() != null) {
            // screens opened before
        }
        tap(findText(page, "物理竞赛力学系统班"));
        Intent next = nextStarted();
        assertEquals("courseDetail", route(next));
        assertEquals(101, routeParams(next).get("classId"));
        assertEquals(11, routeParams(next).get("enterPosition"));
    }

    @Test
    public void pastLectureFilterLeavesTheEndedLecture() {
        TabLiveFragment tab = channels();
        View page = page(tab, 3, "物理竞赛入门讲座");
        // the drawer opened on the filter of the page shown
        assertEquals(2, filterBy(tab, "往期讲座").getCurrentItem());
        waitRunning(() -> findText(page, "物理竞赛入门讲座") == null);
        assertNotNull(findText(page, "往期讲座：光学漫谈"));
        assertEquals(3, tab.viewPager.getCurrentItem());
    }

    @Test
    public void filterWithNoMatchShowsTheEmptyView() {
        TabLiveFragment tab = channels();
        View page = page(tab, 1, "物理竞赛力学系统班");
        // 代数 is a label of no physics system class
        filterBy(tab, "代数");
        waitRunning(() -> page.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertNull(findText(page, "物理竞赛力学系统班"));
    }
}
