/*
 * Shows a month calendar of the user's live lessons with a list of the selected day's lessons
 * below it. onCreate sets up the views, then loadSubClasses fetches the lessons and hands them to
 * buildEventIndex. buildEventIndex groups them into eventsByDate, keyed by unpadded
 * "year-month-day" strings and sorted by start time. Once that index is published, the calendar
 * gets an event provider that marks dates with lessons, and today is selected. Date clicks and the
 * today button end in onDateSelected, which looks the chosen day up in the same index and fills
 * the adapter.
 */
package com.welriza.app.activity.live.timetable;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.adapter.LiveTimeTableAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.bean.live.new_api.LiveSubClassLight;
import com.welriza.app.repository.liveclass.LiveClassRepository;
import com.welriza.app.util.ThemeUtil;
import com.welriza.app.widget.dialog.ZXProgressDialog;
import com.p_v.flexiblecalendar.FlexibleCalendarView;
import com.p_v.flexiblecalendar.view.BaseCellView;
import com.p_v.flexiblecalendar.view.SquareCellView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class LiveTimeTableAty extends BaseActivity implements View.OnClickListener {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday sits at index 0; onDateSelected shows
     * the full name and the weekday header shows only the second character.
     */
    private final static String[] weekDayNames = new String[]{"周日","周一","周二","周三","周四","周五","周六"};;

    private TextView yearMonthView;

    private FlexibleCalendarView calendarView;

    private TextView stickyView;
    private RecyclerView recyclerView;
    private LiveTimeTableAdapter adapter;
    private View emptyView;

    private ZXProgressDialog progressDialog;

    private List<LiveSubClassLight> subClasses; // 已拉取的所有课程数据
    /**
     * Maps each date key to that day's sorted lessons and stays null until buildEventIndex
     * finishes. It is replaced whole rather than filled in place, so readers see either nothing or
     * a complete map; onDestroy sets it back to null.
     */
    private volatile Map<String, List<TimeTableItem>> eventsByDate;

    /**
     * Stored as the tag of each inflated date cell, so getCellView can recover the cell view when
     * the calendar passes a recycled view back in.
     */
    public final class CellHolder {
        public BaseCellView cellView;
    } // end inner class

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_timetable);

        initViews();
        loadSubClasses();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 复原数据
        calendarView = null;
        // With calendarView null, a late index result returns early in its onNext; with
        // eventsByDate null, onDateSelected stops right after setting the header.
        eventsByDate = null;
        subClasses = null;
    }

    /**
     * Launches the screen from any context with no extras, since the activity fetches its own
     * data.
     */
    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, LiveTimeTableAty.class);
        ctx.startActivity(intent);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_next_month:
                calendarView.moveToNextMonth();
                break;
            case R.id.iv_previous_month:
                calendarView.moveToPreviousMonth();
                break;
            case R.id.tv_today:
                Calendar calendar = Calendar.getInstance();
                calendarView.goToCurrentMonth();
                calendarView.selectDate(calendar);
                // Calendar months are 0-based, which is what onDateSelected expects; it is called
                // directly so the sticky header and lesson list follow the jump to today.
                onDateSelected(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                break;
        }
        // Reports every click to the analytics helper after the matching action has run, including
        // ids not handled above.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Expects a 1-based month; every caller adds one to the calendar's 0-based month first.
     */
    private void showYearMonth(int year, int month) {
        yearMonthView.setText(String.format("%1$d年%2$d月", year, month));
    }

    private void initViews() {
        // Theme colors are read once here and captured by the cell callbacks below.
        int titleColor = ThemeUtil.getThemeColor(activityContext, R.attr.textColorTitle, R.color.textColorTitle);
        int greenColor = ThemeUtil.getThemeColor(activityContext, R.attr.brandColorGreen, R.color.brandColorGreen);
        int backgroundPrimary = ThemeUtil.getThemeColor(activityContext, R.attr.backgroundPrimary, R.color.backgroundColorPrimary);
        int textColorThird = ThemeUtil.getThemeColor(activityContext, R.attr.textColorThird, R.color.textColorThird);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_today).setOnClickListener(this);
        emptyView = findViewById(R.id.empty_view);
        findViewById(R.id.iv_previous_month).setOnClickListener(this);
        findViewById(R.id.iv_next_month).setOnClickListener(this);
        yearMonthView = (TextView) findViewById(R.id.tv_year_month);
        yearMonthView.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG); // 粗体

        calendarView = (FlexibleCalendarView) findViewById(R.id.calendar_view);

        // With auto selection off, the selected date is set through the explicit selectDate calls
        // in onClick and after the index loads.
        calendarView.setDisableAutoDateSelection(true);
        calendarView.setShowDatesOutsideMonth(true);
        calendarView.setDecorateDatesOutsideMonth(true);
        calendarView.setStartDayOfTheWeek(Calendar.MONDAY);

        calendarView.setOnMonthChangeListener(new FlexibleCalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month, int direction) {
                // The listener reports a 0-based month, so one is added for the title.
                refreshMonthTitle(LiveTimeTableAty.this, year, month + 1);
            }
        });
        calendarView.setOnDateClickListener(new FlexibleCalendarView.OnDateClickListener() {
            @Override
            public void onDateClick(int year, int month, int day) {
                // The 0-based month is passed through unchanged; onDateSelected does the shifting
                // itself.
                selectDate(LiveTimeTableAty.this, year, month, day);
            }
        });

        calendarView.setCalendarView(new FlexibleCalendarView.CalendarView() {
            @Override
            public BaseCellView getCellView(int position, View cell, ViewGroup parent, int dayOfMonth) {
                CellHolder cellHolder = null;
                // A null cell means there is nothing to reuse, so a new cell is inflated and given
                // a CellHolder tag; otherwise the holder is read back from the tag.
                if (cell == null) {
                    LayoutInflater inflater = LayoutInflater.from(getHostContext(LiveTimeTableAty.this));
                    cellHolder = new CellHolder();
                    cellHolder.cellView = (BaseCellView) inflater.inflate(R.layout.view_live_calendar_cell_date, null);
                    cell = cellHolder.cellView;
                    cell.setTag(cellHolder);
                } else {
                    cellHolder = (CellHolder) cell.getTag();
                }

                // The integer argument selects the styling: 4 and 1 get white text on
                // today_background, 5 gets fully transparent text, 0 gets green text and any other
                // value title-colored text, the last two on a transparent background.
                if (dayOfMonth == 4) {
                    cellHolder.cellView.setTextColor(Color.parseColor("#ffffff"));
                    cellHolder.cellView.setBackgroundDrawable(getResources().getDrawable(R.drawable.today_background));
                } else if (dayOfMonth == 5) {
                    cellHolder.cellView.setTextColor(Color.parseColor("#00000000"));
                } else if(dayOfMonth == 1){
                    cellHolder.cellView.setTextColor(Color.parseColor("#ffffff"));
                    cellHolder.cellView.setBackgroundDrawable(getResources().getDrawable(R.drawable.today_background));
                }else if (dayOfMonth == 0) {
                    cellHolder.cellView.setBackgroundColor(Color.parseColor("#00000000"));
                    cellHolder.cellView.setTextColor(greenColor);
                } else {
                    cellHolder.cellView.setBackgroundColor(Color.parseColor("#00000000"));
                    cellHolder.cellView.setTextColor(titleColor);
                }

                return cellHolder.cellView;
            }

            @Override
            public BaseCellView getWeekdayCellView(int position, View convertView, ViewGroup parent) {
                BaseCellView cell = (BaseCellView) convertView;
                // Colors are applied only when a weekday cell is first inflated; recycled cells
                // keep the colors set then.
                if (cell == null) {
                    LayoutInflater inflater = LayoutInflater.from(getHostContextForWeek(LiveTimeTableAty.this));
                    cell = (SquareCellView) inflater.inflate(R.layout.view_live_calendar_cell_week, null);
                    cell.setBackgroundColor(backgroundPrimary);
                    cell.setTextColor(textColorThird);
                }

                return cell;
            }

            @Override
            public String getDayOfWeekDisplayValue(int position, String baseName) {
                // position - 1 indexes weekDayNames, so position must lie in 1..7; charAt(1) keeps
                // the second character, so "周一" shows as "一".
                return String.valueOf(weekDayNames[position - 1].charAt(1));
            }
        });

        // The initial title comes from the calendar's current month, shifted to 1-based.
        showYearMonth(calendarView.getCurrentYear(), calendarView.getCurrentMonth()+1);

        stickyView = (TextView) findViewById(R.id.id_stickynavlayout_stickyview);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LiveTimeTableAdapter(activityContext);
        recyclerView.setAdapter(adapter);

        // Shown by loadSubClasses and dismissed either when the fetch fails or when the index
        // subscriber finishes.
        progressDialog = new ZXProgressDialog(activityContext);
    }

    private void loadSubClasses() {
        // The dialog stays up through both fetching and indexing; on success it is dismissed only
        // in buildEventIndex's subscriber.
        progressDialog.show();
        // Each emitted list goes to onSubClassesLoaded, and onCompleted does nothing.
        LiveClassRepository.getInstance().getUserSubClasses(true)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Subscriber<List<LiveSubClassLight>>() {
                    @Override
                    public void onNext(List<LiveSubClassLight> subClasses) {
                        onSubClassesLoaded(subClasses);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Only non-empty error messages are shown as a toast, and the dialog is
                        // closed either way so the screen is not left blocked.
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            App.getInstance().showToast(e.getMessage());
                        }
                        progressDialog.dismiss();
                    }
                });

    }

    private void onSubClassesLoaded(List<LiveSubClassLight> subClasses) {
        buildEventIndex(subClasses);
    }

    private void buildEventIndex(List<LiveSubClassLight> subClasses) {
        // Indexing runs in a map step, and the result reaches the subscriber through the shared
        // scheduler transformer.
        Observable.just(subClasses)
                .map(new Func1<List<LiveSubClassLight>, String>() {
                    @Override
                    public String call(List<LiveSubClassLight> subClasses) {
                        // subClasses is replaced by a fresh copy of the input list on each call.
                        LiveTimeTableAty.this.subClasses = new ArrayList<>();
                        // Built locally and assigned to eventsByDate only after sorting, so the
                        // published map is never half-built.
                        Map<String, List<TimeTableItem>> index = new HashMap<>();
                        for (int i = 0; i < subClasses.size(); i++) {
                            LiveSubClassLight subClass = subClasses.get(i);
                            LiveTimeTableAty.this.subClasses.add(subClass);

                            // build index
                            String dateKey = dateFormat.format(new Date(subClass.getBegin_at() * 1000l));
                            // dateKey comes from begin_at in seconds, times 1000 for Date,
                            // formatted by dateFormat without zero padding; the keys built in
                            // onDateSelected and the event provider must match this form or
                            // lookups miss.
                            TimeTableItem item = new TimeTableItem();
                            item.subClass = subClass;
                            item.parentSubject = subClass.getClass_subject();
                            item.parentCount = subClass.getSubclass_count();
                            item.subIndex = subClass.getSub_index();

                            // Lessons on the same date share one list, which the first lesson for
                            // that date creates.
                            List<TimeTableItem> eventList = index.get(dateKey);
                            if (eventList == null) {
                                eventList = new ArrayList<>();
                                eventList.add(item);
                                index.put(dateKey, eventList);
                            } else {
                                eventList.add(item);
                            }
                        }

                        // 排序，每天的课程按时间排序
                        for (Map.Entry<String, List<TimeTableItem>> entry : index.entrySet()) {
                            // Sorts each day's lessons by begin_at ascending, with subclass id
                            // breaking ties so lessons with equal start times keep a fixed order.
                            Collections.sort(entry.getValue(), new Comparator<TimeTableItem>() {
                                @Override
                                public int compare(TimeTableItem item1, TimeTableItem item2) {
                                    // default sort is ASC
                                    int diff = Long.valueOf(item1.subClass.getBegin_at()).compareTo(Long.valueOf(item2.subClass.getBegin_at()));
                                    if (diff == 0) {
                                        return Integer.valueOf(item1.subClass.getSubclass_id()).compareTo(Integer.valueOf(item2.subClass.getSubclass_id()));
                                    } else {
                                        // diff is already an int from compareTo, so the round trip
                                        // through Long returns it unchanged.
                                        return Long.valueOf(diff).intValue();
                                    }
                                }
                            });
                        }

                        LiveTimeTableAty.this.eventsByDate = index;
                        // The string only signals completion; onNext ignores its value.
                        return "Success";
                    }
                })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Subscriber<String>() {
            @Override
            public void onNext(String str) {
                // The activity may be destroyed while indexing runs, and onDestroy nulls
                // calendarView, so the handler stops here.
                if (calendarView == null) {
                    return;
                }
                // add events
                calendarView.setEventDataProvider(new FlexibleCalendarView.EventDataProvider() {
                    @Override
                    public List<? extends com.p_v.flexiblecalendar.entity.Event> getEventsForTheDay(int year, int month, int day) {
                        List<com.p_v.flexiblecalendar.entity.CalendarEvent> eventList = new ArrayList<>(1);
                        Calendar mCalendar = Calendar.getInstance();

                        com.p_v.flexiblecalendar.entity.CalendarEvent event = new com.p_v.flexiblecalendar.entity.CalendarEvent(android.R.color.holo_orange_light);
                        // Same unpadded form as dateFormat: a month index of 2 with day 5 gives a
                        // key ending in "-3-5".
                        String dateKey = String.format("%1$d-%2$d-%3$d", year, month+1, day);
                        if (eventsByDate.get(dateKey) != null) {
                            eventList.clear();
                            eventList.add(event);
                        }

                        return eventList;
                    }
                });

                // 初始进入日期
                Calendar calendar = Calendar.getInstance();
                // Today is selected only after the index exists, so the first list shown already
                // holds today's lessons; refresh then redraws the cells with the new markers.
                onDateSelected(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                calendarView.selectDate(calendar);
                calendarView.refresh();

                progressDialog.dismiss();
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Indexing errors only close the dialog; no message is shown, and the calendar and
                // list stay without lessons.
                e.printStackTrace();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * month is 0-based, as it comes from Calendar and from the calendar's click listener.
     */
    private void onDateSelected(int year, int month, int date) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one gives the weekDayNames
        // index; a Monday gives 2, so index 1. The check below keeps the index from going
        // negative.
        int weekIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (weekIndex < 0) {
            weekIndex = 0;
        }
        // The header is set before the null check, so it updates even while lessons are still
        // loading.
        stickyView.setText((month+1) + "月" + date + "日 " + weekDayNames[weekIndex]);
        if (eventsByDate == null)
            return;
        // Must match dateFormat's unpadded pattern used for the index keys.
        String dateKey = year + "-" + (month+1) + "-" + date;
        List<TimeTableItem> dailyList = eventsByDate.get(dateKey);
        if (dailyList == null) {
            adapter.setItems(null);
        } else {
            // The adapter gets a copy, so it never holds the index's own list.
            adapter.setItems(new ArrayList<>(dailyList));
        }

        // show empty or not
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Context used to inflate date cells; both host-context helpers return the activity's
     * activityContext.
     */
    private Context getHostContext(LiveTimeTableAty aty){
        return aty.activityContext;
    }

    private Context getHostContextForWeek(LiveTimeTableAty aty){
        return aty.activityContext;
    }

    /**
     * Called from the month listener, with the month already 1-based.
     */
    private void refreshMonthTitle(LiveTimeTableAty aty, int year, int month){
        aty.showYearMonth(year, month);
    }

    /**
     * Forwards a clicked date to onDateSelected, 0-based month included.
     */
    private void selectDate(LiveTimeTableAty aty, int year, int month, int date){
        aty.onDateSelected(year, month, date);
    }

    /**
     * The pattern has no zero padding, and it formats in the device's default time zone; index
     * keys and the lookup strings built elsewhere in this class must keep the same form.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");

}
