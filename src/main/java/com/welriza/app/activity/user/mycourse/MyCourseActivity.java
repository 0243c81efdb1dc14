/*
 * Shows the user's live classes in three groups, in this order: running, not yet started and
 * ended. Pull-to-refresh calls loadCourses, which fetches the classes through LiveClassRepository
 * and passes them to renderCourses. renderCourses sorts each group and hands the combined list to
 * the adapter, showing the empty view when there are no items. A refresh starts automatically
 * shortly after onCreate and after an EventBus event with code 10007. The bus registration made in
 * onCreate is released in onDestroy.
 */
package com.welriza.app.activity.user.mycourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.live.timetable.LiveTimeTableAty;
import com.welriza.app.adapter.MyLiveClassAdapter2;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.live.new_api.LiveSubClassLight;
import com.welriza.app.bean.live.new_api.UserLiveClass;
import com.welriza.app.repository.liveclass.LiveClassRepository;
import com.welriza.app.widget.TitleBar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import refresh.PtrHelper;

import prefs.PrefKeys;

import rx.Subscriber;

/**
 * 我的课程
 */
public class MyCourseActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private PtrFrameLayout refreshLayout;
    public MyLiveClassAdapter2 adapter;

    private View emptyView;

    public static void start(Context context) {
        Intent intent = new Intent(context, MyCourseActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course);

        findViewById(R.id.ib_left).setOnClickListener(this);
        findViewById(R.id.iv_calendar).setOnClickListener(this);
        titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("我的课程");
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        emptyView = findViewById(R.id.empty_view);
        refreshLayout = findViewById(R.id.swipelayout);
        PtrHelper.setup(refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadCourses();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list can no longer scroll up, that is,
                // when it is at the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }
        });
        adapter = new MyLiveClassAdapter2();
        recyclerView.setAdapter(adapter);
        // autoRefresh fires onRefreshBegin and so loadCourses. Posting it 50 ms later lets the
        // first load start after onCreate has returned.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(false);
            }
        }, 50);
        // Must stay paired with the unregister in onDestroy, or the bus keeps a reference to a
        // destroyed activity.
        EventBus.getDefault().register(this);
    }

    /**
     * 加载课程
     */
    private void loadCourses() {
        // bindToLifecycle ties the subscription to this activity. The refresh indicator is stopped
        // both on completion and on error, so a failed load never leaves it spinning.
        LiveClassRepository
                .getInstance()
                .getUserClasses(true)
                .compose(this.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Subscriber<List<UserLiveClass>>() {
                    @Override
                    public void onCompleted() {
                        refreshLayout.refreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        refreshLayout.refreshComplete();
                    }

                    @Override
                    public void onNext(List<UserLiveClass> userLiveClasses) {
                        renderCourses(userLiveClasses);
                    }
                });
    }

    /**
     * 将课程分类显示
     */
    private void renderCourses(List<UserLiveClass> liveClasses) {
        // A null or empty result clears the adapter, which always shows the empty view.
        if (liveClasses == null || liveClasses.size() == 0) {
            adapter.setItems(Collections.emptyList());
            emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            return;
        }
        List<MyLiveClassAdapter2.ClassItem> runningItems = new ArrayList<>();
        List<MyLiveClassAdapter2.ClassItem> inworkingItems = new ArrayList<>();
        List<MyLiveClassAdapter2.ClassItem> finishItems = new ArrayList<>();

        for (UserLiveClass liveClass : liveClasses) {
            //分类课程
            long now = System.currentTimeMillis() / 1000;
            //直播中
            if (liveClass.getBegin_at() <= now && now <= liveClass.getEnd_at()) {
                String unitRemark = "";
                int index = 0;
                int position = 0;
                int classCount = liveClass.getSubclass().size();
                int learnedCount = 0;
                // Walks the subclasses in order. States 2 and 3 count as learned. State 1 means
                // live now: it counts as learned, sets the label and position, and stops. Example:
                // with states [2, 2, 0] and now falling between the end of the second and the
                // start of the third, learnedCount is 2, the label names class 3, and position
                // stays 0.
                for (LiveSubClassLight subClass : liveClass.getSubclass()) {
                    if (subClass.getState() == 2 || subClass.getState() == 3) {
                        learnedCount++;
                    }
                    if (subClass.getState() == 1) {
                        //正在上课
                        unitRemark = "正在直播第" + (index + 1) + "节课";
                        position = index + 1;
                        learnedCount++;
                        break;
                    } else if (0 <= index && index <= classCount - 2) {

                        LiveSubClassLight nextClass = liveClass.getSubclass().get(index + 1);
                        if (subClass.getEnd_at() <= now && now <= nextClass.getBegin_at()) {
                            //当前是下一节课
                            unitRemark = "下次直播第" + (index + 2) + "节课";
                            break;
                        }
                    }
                    index++;
                }
                MyLiveClassAdapter2.ClassItem classItem = new MyLiveClassAdapter2.ClassItem();
                classItem.liveClass = liveClass;
                classItem.lastPosition = position;
                classItem.label = unitRemark;
                // unitCount is set to 2 for running, 1 for upcoming and 3 for ended items.
                classItem.unitCount = 2;
                classItem.learnedCount = learnedCount;
                runningItems.add(classItem);
                // The group is re-sorted after each add; the result is ascending by start time.
                Collections.sort(runningItems, new Comparator<MyLiveClassAdapter2.ClassItem>() {
                    @Override
                    public int compare(MyLiveClassAdapter2.ClassItem o1, MyLiveClassAdapter2.ClassItem o2) {
                        return Long.valueOf(o1.liveClass.getBegin_at()).compareTo(o2.liveClass.getBegin_at());
                    }
                });
            }
            //尚未开始
            if (now < liveClass.getBegin_at()) {
                MyLiveClassAdapter2.ClassItem classItem = new MyLiveClassAdapter2.ClassItem();
                classItem.liveClass = liveClass;
                // The start time is in seconds, so it is multiplied by 1000L to get milliseconds
                // for Date, then formatted with PrefKeys.DATE_FORMAT.
                classItem.label = new SimpleDateFormat(PrefKeys.DATE_FORMAT).format(new Date(liveClass.getBegin_at() * 1000L)) + "开课";
                classItem.unitCount = 1;
                inworkingItems.add(classItem);
                Collections.sort(inworkingItems, new Comparator<MyLiveClassAdapter2.ClassItem>() {
                    @Override
                    public int compare(MyLiveClassAdapter2.ClassItem o1, MyLiveClassAdapter2.ClassItem o2) {
                        return Long.valueOf(o1.liveClass.getBegin_at()).compareTo(o2.liveClass.getBegin_at());
                    }
                });
            }

            //已经结束
            if (now > liveClass.getEnd_at()) {
                MyLiveClassAdapter2.ClassItem classItem = new MyLiveClassAdapter2.ClassItem();
                classItem.liveClass = liveClass;
                classItem.label = "已结束";
                classItem.unitCount = 3;
                finishItems.add(classItem);
                // Ended classes are sorted by end time in descending order, so the most recently
                // ended class comes first.
                Collections.sort(finishItems, new Comparator<MyLiveClassAdapter2.ClassItem>() {
                    @Override
                    public int compare(MyLiveClassAdapter2.ClassItem o1, MyLiveClassAdapter2.ClassItem o2) {
                        return Long.valueOf(o2.liveClass.getEnd_at()).compareTo(o1.liveClass.getEnd_at());
                    }
                });
            }

        }
        // The groups are joined in a fixed order: running, then upcoming, then ended.
        List<MyLiveClassAdapter2.ClassItem> items = new ArrayList<>();
        items.addAll(runningItems);
        items.addAll(inworkingItems);
        items.addAll(finishItems);
        adapter.setItems(items);
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(Event event) {
        // Only events with code 10007 start a refresh, and only after a one-second delay.
        if (event.getCode() == C.EventCode.EC_10007) {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Both the ib_left button and the TitleBar's left click close the screen. The calendar
        // icon opens LiveTimeTableAty.
        switch (v.getId()) {
            case R.id.ib_left:
                finish();
                break;
            case R.id.iv_calendar:
                LiveTimeTableAty.start(this);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
