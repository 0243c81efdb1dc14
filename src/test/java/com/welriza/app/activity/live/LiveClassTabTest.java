package com.welriza.app.activity.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.welriza.app.R;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.live.live_filter.LiveFilterAdapter;
import com.welriza.app.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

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

    @Test
    public void aStageTagReportsTheRebuiltGroups() {
        LiveFilterAdapter.FilterItem point = new LiveFilterAdapter.FilterItem();
        point.label = "力学";
        point.selected = true;
        LiveFilterAdapter.FilterItem stage = new LiveFilterAdapter.FilterItem();
        stage.label = "高一";
        LiveFilterAdapter.FilterGroup stages = new LiveFilterAdapter.FilterGroup();
        stages.title = "课程阶段";
        stages.items = Collections.singletonList(stage);
        LiveFilterAdapter.FilterGroup points = new LiveFilterAdapter.FilterGroup();
        points.title = "知识点";
        points.items = Collections.singletonList(point);
        LiveFilterAdapter adapter = new LiveFilterAdapter();
        adapter.setGroups(Arrays.asList(stages, points));
        List<String> seen = new ArrayList<>();
        adapter.setListener(() -> adapter.getGroups().forEach(g -> seen.add(g.title)));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LiveFilterAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(holder, 0);

        // a stage without children drops the old 知识点 group and its selection before the drawer reads
        findText(holder.itemView, "高一").performClick();
        assertEquals(Collections.singletonList("课程阶段"), seen);
    }
}
