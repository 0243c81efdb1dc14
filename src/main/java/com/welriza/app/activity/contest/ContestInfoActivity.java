/*
 * Shows one exam's details for the "examId" extra and decides what its start button does. Every
 * resume and every ExamRefreshEvent reloads the exam explanation from ExamApi, caches it in
 * examExplain and rebinds the views. For a finished attempt inside the online window it also
 * fetches rank data, which fills the score, percent, charts and tables. bindExamExplain sets the
 * shared examStatus and remainingAttempts fields, and onClick reads them. A start click must get
 * past the privacy check and the guide check before it opens ExamExplainActivity or ExamActivity,
 * or asks the user to register for a live class.
 */
package com.welriza.app.activity.contest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.contest.exam.ExamActivity;
import com.welriza.app.activity.contest.exam.ExamExplainActivity;
import com.welriza.app.activity.contest.exam.ExamReleaseState;
import com.welriza.app.activity.live.signup.LiveClassDetailAty;
import com.welriza.app.activity.login.NewLoginActivity;
import com.welriza.app.activity.user.EditUserInfoActivity;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.contest.ExamExplainResponse;
import com.welriza.app.bean.contest.RankResponse;
import com.welriza.app.bean.subject.Subject;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.DefaultSpanStyle;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.SpanTextBuilder;
import com.welriza.app.util.StyledText;
import com.welriza.app.widget.button.StateButton;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.appbar.AppBarLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ExamApi;
import event.ExamRefreshEvent;
import formatter.AxisLabelFormatter;
import formatter.ForecastAxisFormatter;

/**
 * Serves as the click listener for the back arrow, the start button and the review button, all
 * wired in bindViews and dispatched by view id in onClick.
 */
public class ContestInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ContestInfoActivity";
    /**
     * Set in onCreate only when the extra is present. It is reused for both API calls and passed
     * to ExamActivity, so it must stay the same for the activity's lifetime.
     */
    private int examId;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView titleView;
    private TextView myScoreLabel;
    private TextView styledTitleView;
    private TextView briefView;
    private TextView examTimeView;
    private TextView durationView;
    private TextView releaseTimeView;
    private TextView leftTimesView;
    private TextView scoreView;
    private TextView costTimeView;
    private TextView rankPercentView;
    private StateButton startButton;
    private TextView reviewButton;
    private RelativeLayout chartContainer;
    private LineChart lineChart;
    private BarChart barChart;
    private TableLayout forecastTable;
    private TableLayout statisticTable;
    /**
     * The last response whose result was not -1. It is null until the first successful load, so
     * the start-button branch checks for null before using it. canStartExam and showRegisterDialog
     * read it directly.
     */
    private ExamExplainResponse examExplain;
    /**
     * answer_limit minus answer_num, clamped at zero: a limit of 3 with 5 answers gives 0, not -2.
     * It drives the restart and continue choices and the count shown in the restart dialog.
     */
    private int remainingAttempts;
    private TextView scoreTipView;

    /**
     * Starts as null, so the first offset callback only moves to EXPANDED or COLLAPSED; the middle
     * branch acts only when the previous state was COLLAPSED.
     */
    private AppBarState appBarState;
    /**
     * Defaults to CAN_NOT, for which onClick takes no action, so a start click before any response
     * arrives does nothing.
     */
    private ExamStatus examStatus = ExamStatus.CAN_NOT;

    /**
     * Chosen by bindExamExplain from the attempt timestamps and remaining attempts; onClick picks
     * the dialog or screen from it.
     */
    public enum ExamStatus {
        CAN_NOT,
        CAN_START,
        CAN_CONTINUE,
        CAN_RESTART
    }

    /**
     * Tracks where the collapsing app bar last settled, so the title and toolbar colour change
     * only once per transition instead of on every scroll pixel.
     */
    public enum AppBarState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }

    /**
     * Uses the same "examId" key that onCreate checks; renaming it on one side only would make the
     * activity finish at once.
     */
    public static Intent createIntent(Context context, int examId) {
        Intent intent = new Intent(context, ContestInfoActivity.class);
        intent.putExtra("examId", examId);
        return intent;
    }

    public static void start(Context context, int examId) {
        Intent intent = new Intent(context, ContestInfoActivity.class);
        intent.putExtra("examId", examId);
        context.startActivity(intent);
    }

    /**
     * Runs on the main thread because it ends up touching views; it is registered only when
     * onCreate found the extra.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(ExamRefreshEvent e) {
        loadExamExplain();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest_info);
        // Without the extra the activity finishes before registering on the bus or binding any
        // views.
        if (getIntent().hasExtra("examId")) {
            examId = getIntent().getIntExtra("examId", 0);
            EventBus.getDefault().register(this);
            bindViews();
        } else {
            finish();
        }
    }

    /**
     * Ignores the requested colour and always passes a fixed one to the base class.
     */
    @Override
    public void setStatusBarColor2(int statusBarColor) {
        super.setStatusBarColor2(Color.parseColor("#5E7AB5"));
    }

    /**
     * Ignores both arguments and always applies the green brand colour marked as dark.
     */
    @Override
    public void applyStatusBar(int color, boolean isDark) {
        super.applyStatusBar(activityContext.getResources().getColor(R.color.brandColorGreen), true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads on every resume, not only in onCreate, so the attempt counts and button state update
     * after the user returns from an exam or edit screen. Because onCreate runs first, the views
     * are already bound when the response arrives.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadExamExplain();
    }

    /**
     * Must run before any response is bound, because bindExamExplain and the rank callback write
     * straight into the fields assigned here.
     */
    private void bindViews() {

        findViewById(R.id.iv_back).setOnClickListener(this);

        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.tv_title);
        myScoreLabel = findViewById(R.id.tv_fake_bold);
        // The plain toolbar title starts hidden; the offset listener shows it only once the app
        // bar is fully collapsed.
        titleView.setVisibility(View.GONE);
        styledTitleView = findViewById(R.id.tv_title2);
        briefView = findViewById(R.id.tv_subtitle);
        examTimeView = findViewById(R.id.tv_exam_time);
        durationView = findViewById(R.id.tv_duration);
        releaseTimeView = findViewById(R.id.tv_release_time);
        leftTimesView = findViewById(R.id.tv_left_times);
        scoreView = findViewById(R.id.tv_score);
        costTimeView = findViewById(R.id.tv_cost_time);
        rankPercentView = findViewById(R.id.tv_rank_percent);
        startButton = findViewById(R.id.btn_start);
        reviewButton = findViewById(R.id.btn_1);
        scoreTipView = findViewById(R.id.tv_score_tip);
        myScoreLabel.setText(new StyledText("我的成绩", new DefaultSpanStyle()));
        chartContainer = findViewById(R.id.chart_container);
        // Stays hidden until a rank response for the PHY subject arrives after offline_at.
        chartContainer.setVisibility(View.GONE);
        lineChart = findViewById(R.id.line_chart);
        barChart = findViewById(R.id.bar_chart);
        // Each chart is styled once here; its data is replaced later, each time rank results are
        // shown.
        styleBarChart(barChart);
        styleLineChart(lineChart);
        forecastTable = findViewById(R.id.table1);
        statisticTable = findViewById(R.id.table2);

        startButton.setOnClickListener(this);
        reviewButton.setOnClickListener(this);

        appBarLayout = findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // The offset is 0 when fully expanded and grows more negative while scrolling up.
                // Reaching the total scroll range in absolute value counts as collapsed; anything
                // between is intermediate.
                if (offset == 0) {
                    if (appBarState != AppBarState.EXPANDED) {
                        appBarState = AppBarState.EXPANDED;
                    }
                } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
                    // The guard makes the title appear and the toolbar turn green only on the
                    // first callback that reaches the collapsed range.
                    if (appBarState != AppBarState.COLLAPSED) {
                        titleView.setVisibility(View.VISIBLE);
                        appBarState = AppBarState.COLLAPSED;
                        toolbar.setBackgroundColor(toolbar.getResources().getColor(R.color.brandColorGreen));
                    }
                } else {
                    // Only leaving the collapsed state hides the title and clears the toolbar colour
                    if (appBarState != AppBarState.INTERNEDIATE && appBarState == AppBarState.COLLAPSED) {
                        titleView.setVisibility(View.GONE);
                        toolbar.setBackgroundColor(Color.alpha(R.color.brandColorGreen));
                        appBarState = AppBarState.INTERNEDIATE;
                    }
                }
            }
        });
    }

    /**
     * Needs a loaded examExplain, because it reads can_start from it. Role 1 passes regardless of
     * what the server says.
     */
    private boolean canStartExam() {
        return examExplain.can_start || App.getInstance().getUserRole() == 1;
    }

    /**
     * bindToLifecycle ties the request to this activity's lifecycle. Each call replaces the cached
     * response only on success.
     */
    private void loadExamExplain() {
        ApiClient.getApiRetrofit().create(ExamApi.class).getExamInfo(examId)
                 .compose(bindToLifecycle())
                 .compose(RxSchedulers.applySchedulers())
                 .subscribe(new ZXSubscriber<ExamExplainResponse>(activityContext) {
                     @Override
                     public void onNext(ExamExplainResponse o) {
                         super.onNext(o);
                         // A null response or a result of -1 leaves the previous examExplain and
                         // all views as they were.
                         if (o != null && o.getResult() != -1) {
                             examExplain = o;
                             bindExamExplain(o);
                         }
                     }

                     @Override
                     public void onError(Throwable e) {
                         super.onError(e);
                     }
                 });
    }

    /**
     * Turns off touch and the grid background. Sets the text "暂无数据" ("no data yet"), shown while
     * the bar chart has no data; the axis calls keep the library's own names.
     */
    private void styleBarChart(BarChart barChart) {
        barChart.setDrawGridBackground(false);
        barChart.setTouchEnabled(false);
        barChart.setDescription("");
        barChart.setNoDataText("暂无数据");

        XAxis xAxis = barChart.getXAxis();
        xAxis.setAxisLineWidth(1.5f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(10, false);
        xAxis.setDrawAxisLine(true);
        xAxis.setLabelRotationAngle(-90.0f);
        xAxis.setAxisMinimum(-10.0f);
        xAxis.setAvoidFirstLastClipping(true);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setAxisLineWidth(1.5f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setGridColor(Color.parseColor("#E5EAF1"));
        leftAxis.setSpaceTop(30);
    }

    /**
     * Applies the same base setup as the bar chart and gives the left axis an AxisLabelFormatter
     * for its value labels.
     */
    private void styleLineChart(LineChart lineChart) {
        lineChart.setDrawGridBackground(false);
        lineChart.setTouchEnabled(false);
        lineChart.setDescription("");
        lineChart.setNoDataText("暂无数据");

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisLineWidth(1.5f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisMinimum(0f);
        xAxis.setAvoidFirstLastClipping(true);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);

        AxisBase leftAxis = lineChart.getAxisLeft();
        leftAxis.setLabelCount(12, false);
        leftAxis.setAxisLineWidth(1.5f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisMaximum(55);
        leftAxis.setGridColor(Color.parseColor("#E5EAF1"));
        leftAxis.setValueFormatter(new AxisLabelFormatter());
    }

    /**
     * Every table cell, header or data, is a fresh TextView: white 12sp centred text with 4dp
     * horizontal and 8dp vertical padding, converted to pixels by DensityUtil, on a framed
     * background.
     */
    private TextView createCellView() {
        TextView cellView = new TextView(activityContext);
        cellView.setTextColor(getResources().getColor(R.color.white));
        cellView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        cellView.setGravity(Gravity.CENTER);
        int horPadding = DensityUtil.dp2px(activityContext, 4);
        int verPadding = DensityUtil.dp2px(activityContext, 8);
        cellView.setPadding(horPadding, verPadding, horPadding, verPadding);
        cellView.setBackgroundResource(R.drawable.shape_rank_table_cell_frame);
        return cellView;
    }

    /**
     * The server times are seconds since the epoch, multiplied by 1000L before building Date. The
     * L keeps the multiplication in long, so large second counts do not wrap around as int would.
     */
    private void bindExamExplain(ExamExplainResponse examExplain) {
        titleView.setText(examExplain.title);
        styledTitleView.setText(new StyledText(examExplain.title, new DefaultSpanStyle()));
        briefView.setText(examExplain.brief);

        Subject subject = SubjectManager.getCurrentSubject();

        // Formats in the device's default time zone and locale, so the same exam shows different
        // clock times in different zones.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        String timePeriod = dateFormat.format(new Date(examExplain.online_at * 1000L)) + "  --  "
                                    + dateFormat.format(new Date(examExplain.offline_at * 1000L));
        String releaseTimeText = dateFormat.format(new Date(examExplain.release_at * 1000L));

        String leftTimesText = String.format("共%d次机会，已尝试%d次",
                examExplain.answer_limit, examExplain.answer_num);

        // Only the attempted count is coloured green. With a limit of 3 and 1 answer, the text
        // reads 共3次机会，已尝试1次 with just the "1" coloured.
        SpannableStringBuilder leftTimeSpan = SpanTextBuilder.newBuilder("共" + examExplain.answer_limit + "次机会，已尝试", this)
                                                .setText(examExplain.answer_num + "")
                                                .setForegroundColor(activityContext.getResources().getColor(R.color.brandColorGreen))
                                                .setText("次")
                                                .build();

        remainingAttempts = examExplain.answer_limit - examExplain.answer_num;
        if (remainingAttempts < 0) {
            remainingAttempts = 0;
        }

        // exam_time is in seconds and integer division drops the remainder: 5400 gives "90min" and
        // 150 gives "2min".
        examTimeView.setText(examExplain.exam_time / 60 + "min");
        durationView.setText(timePeriod);
        releaseTimeView.setText(releaseTimeText);
        leftTimesView.setText(leftTimeSpan);
        // Taken once per bind and also captured by the rank callback, so every time comparison
        // uses the moment of binding, not the moment the rank response arrives.
        long nowSeconds = System.currentTimeMillis() / 1000;

        Log.d("contestinfo", examExplain.end_at + "");

        // A zero end_at hides both the review button and the scoring tip; otherwise the review
        // button shows, and the rank callback may hide it again.
        if (examExplain.end_at == 0) {
            reviewButton.setVisibility(View.GONE);
            scoreTipView.setVisibility(View.GONE);
        } else {
            reviewButton.setVisibility(View.VISIBLE);
        }

        // Rank data is fetched only when end_at is positive and start_at lies strictly between
        // online_at and offline_at. With online 1000, offline 2000 and start 1500 it is fetched;
        // with start 2500 the score fields just show dashes.
        if (examExplain.end_at > 0 && examExplain.start_at < examExplain.offline_at
                    && examExplain.start_at > examExplain.online_at) {
            // 已结束
            ApiClient.getApiRetrofit().create(ExamApi.class).getExamStatistic(examId)
                     .compose(bindToLifecycle())
                     .compose(RxSchedulers.applySchedulers())
                     .subscribe(new ZXSubscriber<RankResponse>(activityContext) {
                         @Override
                         public void onNext(RankResponse rankResponse) {
                             super.onNext(rankResponse);
                             if (rankResponse != null) {
                                 int score = rankResponse.self_total;
                                 int costTime = rankResponse.time;
                                 // beat_percent is a fraction: 0.8734 becomes 87.34 and is
                                 // formatted with one decimal as "87.3%". Exactly 0 is written as
                                 // "0%" directly rather than through the pattern.
                                 double percentValue = rankResponse.beat_percent * 100;
                                 String percentText = (percentValue == 0 ?
                                         "0" :
                                         new DecimalFormat("#.0").format(percentValue)) + "%";

                                 // When the exam needs pictures and allGivenMark is 0, the score
                                 // shows "--" with the tip visible and review hidden. The early
                                 // return leaves the cost time, percent and charts untouched.
                                 if (examExplain.isNeed_picture() && rankResponse.allGivenMark == 0) {
                                     Log.d(TAG, "未判分");

                                     reviewButton.setVisibility(View.GONE);
                                     scoreTipView.setVisibility(View.VISIBLE);
                                     scoreView.setTypeface(Typeface.DEFAULT);
                                     scoreView.setText("--");
                                     return;
                                 }

                                 Log.d(TAG, "答案得分");
                                 reviewButton.setVisibility(View.VISIBLE);
                                 scoreTipView.setVisibility(View.GONE);
                                 scoreView.setTypeface(Typeface.DEFAULT_BOLD);
                                 scoreView.setText(score + "");
                                 costTimeView.setText(costTime + "");
                                 costTimeView.setTypeface(Typeface.DEFAULT_BOLD);
                                 // The percent and the charts appear only once the current time is
                                 // past offline_at. Before that the percent shows "--" and the
                                 // charts stay hidden even though the score is shown.
                                 if (nowSeconds > examExplain.offline_at) {
                                     rankPercentView.setText(percentText);
                                     rankPercentView.setTypeface(Typeface.DEFAULT_BOLD);
                                     // Charts and tables are drawn only for the PHY subject; any
                                     // other or missing subject keeps the container hidden.
                                     if (subject != null && "PHY".equals(subject.getSubject())) {
                                         chartContainer.setVisibility(View.VISIBLE);
                                         showRankResult(rankResponse);
                                     } else {
                                         chartContainer.setVisibility(View.GONE);
                                     }
                                 } else {
                                     rankPercentView.setText("--");
                                     rankPercentView.setTypeface(Typeface.DEFAULT);
                                     chartContainer.setVisibility(View.GONE);
                                 }
                             }
                         }

                         @Override
                         public void onError(Throwable e) {
                             super.onError(e);
                         }
                     });
        } else {
            showEmptyRank();
        }

        // Role 1 skips the online_at check entirely and always leaves the button enabled. The
        // return keeps the stricter rules below from overriding it.
        if (App.getInstance().getUserRole() == 1) {
            if (examExplain.start_at != 0) {
                if (examExplain.end_at != 0) {
                    if (remainingAttempts <= 0) {
                        startButton.setText("开始考试");
                        startButton.setEnabled(true);
                        examStatus = ExamStatus.CAN_START;
                    } else {
                        startButton.setText("重新开始");
                        startButton.setEnabled(true);
                        examStatus = ExamStatus.CAN_RESTART;
                    }
                } else {
                    startButton.setText("继续考试");
                    startButton.setEnabled(true);
                    examStatus = ExamStatus.CAN_CONTINUE;
                }
            } else {
                startButton.setText("开始考试");
                startButton.setEnabled(true);
                examStatus = ExamStatus.CAN_START;
            }

            return;
        }
        // For other users the button is disabled before online_at. After that: start_at 0 gives
        // CAN_START, a started attempt with end_at 0 gives CAN_CONTINUE, and a finished attempt
        // gives CAN_RESTART while attempts remain or a disabled CAN_NOT when none are left.
        // Passing offline_at is handled only by the dialog in onClick.
        if (nowSeconds < examExplain.online_at) {
            startButton.setText("开始考试");
            startButton.setEnabled(false);
            examStatus = ExamStatus.CAN_NOT;
        } else {
            if (examExplain.start_at != 0) {
                if (examExplain.end_at != 0) {
                    if (remainingAttempts <= 0) {
                        startButton.setText("开始考试");
                        startButton.setEnabled(false);
                        examStatus = ExamStatus.CAN_NOT;
                    } else {
                        startButton.setText("重新开始");
                        startButton.setEnabled(true);
                        examStatus = ExamStatus.CAN_RESTART;
                    }
                } else {
                    startButton.setText("继续考试");
                    startButton.setEnabled(true);
                    examStatus = ExamStatus.CAN_CONTINUE;
                }
            } else {
                startButton.setText("开始考试");
                startButton.setEnabled(true);
                examStatus = ExamStatus.CAN_START;
            }
        }
    }

    /**
     * Draws the mark-distribution bar chart, then the per-question line chart and both tables. It
     * returns with nothing drawn when the current subject is BIO.
     */
    private void showRankResult(RankResponse rankResponse) {
        Subject subject = SubjectManager.getCurrentSubject();
        if (subject != null && "BIO".equals(subject.getSubject())) {
            return;
        }
        List<BarEntry> entries = new ArrayList<>();
        if (rankResponse.forecasts != null && rankResponse.forecasts.size() > 0) {
            Map<Integer, Integer> valueToIndexMap = new HashMap<>();
            for (int ii = 0; ii < rankResponse.forecasts.size(); ii++) {
                RankResponse.Forecast forecast = rankResponse.forecasts.get(ii);
                // Each bar sits at x = forecast.mark with height user_count. The map sends each
                // mark to itself and goes, with the last mark, to the axis formatter that labels
                // the x axis.
                entries.add(new BarEntry(forecast.mark, forecast.user_count));
                valueToIndexMap.put(forecast.mark, forecast.mark);
            }
            barChart.getXAxis().setValueFormatter(new ForecastAxisFormatter(valueToIndexMap,
                    rankResponse.forecasts.get(rankResponse.forecasts.size() - 1).mark));
            // Empty bar one step past the last segment so the last real bar is fully shown
            entries.add(new BarEntry(rankResponse.forecasts.get(rankResponse.forecasts.size() - 1).mark + 10, 0));
        }

        // With no forecasts the data set is empty and the bar chart axis formatter is left as it
        // was.
        BarDataSet barDataSet = new BarDataSet(entries, "人数");
        barDataSet.setColor(getResources().getColor(R.color.themeColor));
        barDataSet.setDrawValues(false);

        BarData barData = new BarData(barDataSet);
        barData.setBarWidth(5f);

        barChart.setData(barData);
        barChart.setFitBars(true);
        barChart.notifyDataSetChanged();
        barChart.animateY(750);
        barChart.invalidate();

        // The line chart draws only when statistic is non-empty, and the forecast table only when
        // forecasts exist. The statistic table needs both statistic and a non-empty self_marks.
        drawStatisticChart(rankResponse);
        if (rankResponse.forecasts != null && rankResponse.forecasts.size() > 0) {
            fillForecastTable(forecastTable, rankResponse.forecasts);
        }
        if (rankResponse.statistic != null && rankResponse.statistic.size() > 0 &&
                    rankResponse.self_marks != null && rankResponse.self_marks.length > 0) {
            fillStatisticTable(statisticTable, rankResponse.statistic, rankResponse.self_marks);
        }
    }

    /**
     * Resets only the three summary values to "--" in the normal typeface; charts and tables are
     * left alone.
     */
    private void showEmptyRank() {
        scoreView.setText("--");
        costTimeView.setText("--");
        rankPercentView.setText("--");
        scoreView.setTypeface(Typeface.DEFAULT);
        costTimeView.setTypeface(Typeface.DEFAULT);
        rankPercentView.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Plots three series over question numbers 1 to n: full marks, average and the user's own
     * mark. self_marks is read by the same index as statistic, so when present it must hold at
     * least as many values; when it is null the own-mark series is simply empty.
     */
    private void drawStatisticChart(RankResponse rankResponse) {
        if (rankResponse.statistic == null || rankResponse.statistic.size() == 0) {
            return;
        }

        List<Entry> fullEntries = new ArrayList<>();
        List<Entry> averageEntries = new ArrayList<>();
        List<Entry> selfEntries = new ArrayList<>();

        for (int ii = 0; ii < rankResponse.statistic.size(); ii++) {
            RankResponse.Statistic statistic = rankResponse.statistic.get(ii);
            fullEntries.add(new Entry(ii + 1, statistic.full));
            averageEntries.add(new Entry(ii + 1, statistic.average));
            if (rankResponse.self_marks != null) {
                selfEntries.add(new Entry(ii + 1, rankResponse.self_marks[ii]));
            }
        }

        LineDataSet fullDataSet = new LineDataSet(fullEntries, "满分");
        fullDataSet.setColor(getResources().getColor(R.color.accent_yellow));
        fullDataSet.setLineWidth(2.5f);
        fullDataSet.setCircleRadius(3f);
        fullDataSet.setCircleColor(getResources().getColor(R.color.accent_yellow));
        fullDataSet.setDrawCircleHole(false);
        fullDataSet.setDrawValues(false);

        LineDataSet averageDataSet = new LineDataSet(averageEntries, "平均分");
        averageDataSet.setColor(getResources().getColor(R.color.accent_purple));
        averageDataSet.setLineWidth(2.5f);
        averageDataSet.setCircleRadius(3f);
        averageDataSet.setCircleColor(getResources().getColor(R.color.accent_purple));
        averageDataSet.setDrawCircleHole(false);
        averageDataSet.setDrawValues(false);

        LineDataSet selfDataSet = new LineDataSet(selfEntries, "你的分数");
        selfDataSet.setColor(getResources().getColor(R.color.themeColor));
        selfDataSet.setLineWidth(2.5f);
        selfDataSet.setCircleRadius(3f);
        selfDataSet.setCircleColor(getResources().getColor(R.color.themeColor));
        selfDataSet.setDrawCircleHole(false);
        selfDataSet.setDrawValues(false);

        List<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(fullDataSet);
        lineDataSets.add(averageDataSet);
        lineDataSets.add(selfDataSet);

        LineData lineData = new LineData(lineDataSets);
        lineChart.setData(lineData);

        // Shows the series names as gray square legend entries centred above the chart.
        Legend legend = lineChart.getLegend();
        legend.setEnabled(true);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setFormSize(12);
        legend.setTextColor(Color.GRAY);
        legend.setPosition(Legend.LegendPosition.ABOVE_CHART_CENTER);

        lineChart.animateX(750);
        lineChart.notifyDataSetChanged();
        lineChart.invalidate();
    }

    /**
     * Row 0 holds the three headers, then one row per forecast. Each band is mark to mark+10,
     * except the last, which is open-ended. Marks 0, 10 and 20 give the rows "0~10", "10~20" and
     * ">20".
     */
    private void fillForecastTable(TableLayout table, List<RankResponse.Forecast> forecasts) {
        table.removeAllViews();
        table.setStretchAllColumns(true);
        String[] headers = {"分数段", "人数", "地球上的事"};
        int count = forecasts.size();
        for (int ii = 0; ii < count + 1; ii++) {
            TableRow tableRow = new TableRow(activityContext);
            String[] contents = {"", "", ""};
            if (ii > 0) {
                RankResponse.Forecast forecast = forecasts.get(ii - 1);
                String scoreSection =
                        ii == count ? (">" + forecast.mark) : (forecast.mark + "~" + (forecast.mark + 10));
                String userCount = forecast.user_count + "";
                String story = forecast.earth_story;
                contents[0] = scoreSection;
                contents[1] = userCount;
                contents[2] = story;
            }
            for (int jj = 0; jj < 3; jj++) {
                TextView cellView = createCellView();
                if (ii == 0) {
                    cellView.setText(headers[jj]);
                } else {
                    cellView.setText(contents[jj]);
                }
                tableRow.addView(cellView);
            }
            table.addView(tableRow);
        }
    }

    /**
     * Row 0 holds the headers, then one row per question, numbered from 1. The mood column is "0"
     * when the user's mark is at or below the average, else "1": with an average of 6, a mark of 6
     * gives the unhappy icon and 7 the happy one.
     */
    private void fillStatisticTable(TableLayout table, List<RankResponse.Statistic> statistics, int[] selfMarks) {
        table.removeAllViews();
        table.setStretchAllColumns(true);
        String[] headers = {"题号", "满分", "平均得分", "你的得分", "心情"};
        int count = statistics.size();
        for (int ii = 0; ii < count + 1; ii++) {
            TableRow tableRow = new TableRow(activityContext);
            String[] contents = {"", "", "", "", "", ""};
            if (ii > 0) {
                RankResponse.Statistic statistic = statistics.get(ii - 1);
                String number = ii + "";
                String full = statistic.full + "";
                String average = statistic.average + "";
                String self = selfMarks[ii - 1] + "";
                String happy = selfMarks[ii - 1] <= statistic.average ? "0" : "1";
                contents[0] = number;
                contents[1] = full;
                contents[2] = average;
                contents[3] = self;
                contents[4] = happy;
            }
            for (int jj = 0; jj < 5; jj++) {
                TextView cellView = createCellView();
                if (ii == 0) {
                    cellView.setText(headers[jj]);
                    tableRow.addView(cellView);
                } else {
                    if (jj == 4) {
                        // Mood column: framed cell with a centred happy/unhappy icon on top
                        RelativeLayout relativeLayout = new RelativeLayout(activityContext);
                        // A text cell with no text supplies the same border as the other columns;
                        // stretching it to the parent's width (-1) lets the icon sit centred on
                        // top of it.
                        TextView frameView = createCellView();
                        relativeLayout.addView(frameView);
                        // The cast is valid because RelativeLayout gives a child added without
                        // parameters its own LayoutParams type.
                        RelativeLayout.LayoutParams layoutParams =
                                (RelativeLayout.LayoutParams) frameView.getLayoutParams();
                        layoutParams.width = -1;
                        frameView.setLayoutParams(layoutParams);

                        // The icon wraps its content (-2) and is centred in the RelativeLayout, so
                        // it stays in the middle of the framed cell whatever the column width.
                        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(-2, -2);
                        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        ImageView imageView = new ImageView(activityContext);

                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        imageView.setImageResource(
                                contents[jj].equals("0") ? R.drawable.icon_unhappy : R.drawable.icon_happy);
                        relativeLayout.addView(imageView, imageParams);
                        tableRow.addView(relativeLayout);
                    } else {
                        cellView.setText(contents[jj]);
                        tableRow.addView(cellView);
                    }
                }
            }
            table.addView(tableRow);
        }
    }

    /**
     * Tells the user the exam is limited to a live class that they must sign up for or book. The
     * builder's callback opens LiveClassDetailAty for examExplain.class_id, so it needs a loaded
     * response.
     */
    private void showRegisterDialog() {
        new MaterialDialog.Builder(activityContext)
                .content("直播课专属考试，报名或预约相应直播课即可参加")
                .positiveText("去报名/预约")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        LiveClassDetailAty.launch(activityContext, String.valueOf(examExplain.class_id), "");
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The start button passes its gates in order: privacy acceptance, then the guide or profile
     * check, then the examStatus branch. Each failed gate breaks out before any exam screen opens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_start:
                // Users who have not accepted the privacy terms go to the login screen instead.
                if (!App.getInstance().isPrivacyAccepted()) {
                    NewLoginActivity.startFromContext(activityContext);
                    break;
                }
                // Prompts the user to complete their profile first. The edit screen opens only
                // when there is current user info, and the dialog is dismissed either way.
                if (!App.getInstance().isGuideShown()) {
                    new AlertDialog.Builder(activityContext).setMessage("请完善个人信息后参加测试")
                                                            .setPositiveButton("完善信息",
                                                                    new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog,
                                                                                            int which) {
                                                                            UserInfo userInfo =
                                                                                    App.getInstance()
                                                                                       .getCurrentUserInfo();
                                                                            if (userInfo != null) {
                                                                                EditUserInfoActivity.start(
                                                                                        activityContext, userInfo,
                                                                                        App.getInstance()
                                                                                           .getUserRole());
                                                                            }
                                                                            dialog.dismiss();
                                                                        }
                                                                    })
                                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            })
                                                            .show();
                    break;
                }
                // Clicks before the first successful load, or while examStatus is CAN_NOT, fall
                // through without any action.
                if (examExplain != null) {
                    if (examStatus == ExamStatus.CAN_START) {
                        if (canStartExam()) {
                            long nowSeconds = System.currentTimeMillis() / 1000;
                            // After offline_at a confirmation warns that the score will not be
                            // ranked; only its callback opens the explanation, and the break skips
                            // the direct launch below.
                            if (nowSeconds > examExplain.offline_at) {
                                new MaterialDialog.Builder(activityContext)
                                        .content("参赛期已过，您的考试成绩不会被统计排名")
                                        .positiveText("确定")
                                        .negativeText("取消")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                ExamExplainActivity.launch(activityContext, examExplain,
                                                        examExplain.title);
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                                break;
                            }
                            ExamExplainActivity.launch(activityContext, examExplain, examExplain.title);
                        } else {
                            showRegisterDialog();
                        }
                    } else if (examStatus == ExamStatus.CAN_RESTART) {
                        if (canStartExam()) {
                            // Shows the remaining attempts and warns that the earlier result will
                            // be cleared; the exam explanation opens only from the dialog's
                            // callback.
                            new MaterialDialog.Builder(activityContext).title(String.format("您还有%d次考试机会", remainingAttempts))
                                                                       .content("点击确定，之前的考试结果将被清除")
                                                                       .positiveText("确定")
                                                                       .negativeText("取消")
                                                                       .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                                           @Override
                                                                           public void onClick(@NonNull MaterialDialog dialog,
                                                                                         @NonNull DialogAction which) {
                                                                               ExamExplainActivity.launch(
                                                                                       activityContext,
                                                                                       examExplain,
                                                                                       examExplain.title);
                                                                               dialog.dismiss();
                                                                           }
                                                                       })
                                                                       .show();

                        } else {
                            showRegisterDialog();
                        }
                    } else if (examStatus == ExamStatus.CAN_CONTINUE) {
                        if (canStartExam()) {
                            long nowSeconds = System.currentTimeMillis() / 1000;
                            // Seconds left in the running attempt: with start_at 1000, exam_time
                            // 3600 and now 2000 it is 2600. It is not clamped before being passed
                            // on.
                            int recommendLeftSeconds =
                                    (int) (examExplain.start_at + examExplain.exam_time - nowSeconds);
                            ExamActivity.startExam(
                                    activityContext, examExplain.title,
                                    ExamReleaseState.EXAM, examId, recommendLeftSeconds,
                                    examExplain.release_at, examExplain.isNeed_picture(), examExplain.offline_at,examExplain.start_at);
                        } else {
                            showRegisterDialog();
                        }
                    }
                }
                break;
            // The review button shows only after a load with a non-zero end_at, and it still has
            // to pass the same canStartExam check as the start button.
            case R.id.btn_1:

                if (!canStartExam()) {
                    showRegisterDialog();
                    break;
                }
                long nowSeconds = System.currentTimeMillis() / 1000;
                // With a finished attempt, ExamActivity opens in the RELEASED state once
                // release_at has passed and in NORELEASED before that, with no time left in either
                // case; an end_at of 0 does nothing.
                if (examExplain.end_at != 0) {
                    if (nowSeconds >= examExplain.release_at) {
                        ExamActivity.startExam(activityContext, examExplain.title,
                                ExamReleaseState.RELEASED, examId, 0,
                                examExplain.release_at, examExplain.isNeed_picture(), examExplain.offline_at
                                ,examExplain.start_at);
                    } else {
                        ExamActivity.startExam(activityContext, examExplain.title,
                                ExamReleaseState.NORELEASED, examId, 0,
                                examExplain.release_at, examExplain.isNeed_picture(), examExplain.offline_at
                                , examExplain.start_at);
                    }
                }
                break;
        }
    }
}
