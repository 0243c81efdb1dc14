/*
 * Shows an exam's notice as HTML in a WebView and keeps the start button disabled until a
 * countdown ends. The notice arrives as a Serializable extra from launch. onCreate reads it and
 * loadContent renders it and builds the timer. Pressing the button calls startExam on the server.
 * Only a result of 1 opens ExamActivity with the notice's exam fields and closes this screen; any
 * other outcome re-enables the button so the user can retry.
 */
package com.welriza.app.activity.contest.exam;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.bean.contest.ExamExplainResponse;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.CallbackErrorHandler;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.network.SimpleResultCallback;
import com.welriza.app.widget.TitleBar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import org.greenrobot.eventbus.EventBus;

import api.ErrorHandler;
import api.ExamApi;
import event.ExamRefreshEvent;
import base.BaseResponse;
import retrofit2.Call;

public class ExamExplainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * %1$d receives the seconds left on the countdown.
     */
    private static final String COUNTDOWN_FORMAT = "请仔细阅读考试通知(%1$d)";
    /**
     * 30 seconds in a release build and 2 seconds otherwise; fixed once when the class loads.
     */
    private final static long COUNTDOWN_MILLIS = App.getInstance().isReleaseBuild() ? 30 * 1000 : 2000;
    private WebView webView;
    private Button counterButton;
    private CountDownTimer countDownTimer;
    private int examId;
    private ExamApi examApi = ApiClient.getApiRetrofit().create(ExamApi.class);
    private ExamExplainResponse examResponse;
    private int examTime;
    private String title;

    /**
     * Requires examResponse to be set and initViews to have run, since it uses webView and
     * counterButton.
     */
    private void loadContent() {
        examTime = examResponse.exam_time;
        String baseUrl = ServerUrls.getApiUrl();
        webView.loadDataWithBaseURL(baseUrl, examResponse.content, "text/html", "utf-8", null);
        JSHookAop.loadDataWithBaseURL(webView, baseUrl, examResponse.content, "text/html", "utf-8", null);
        // The timer ticks every 1000 ms and onTick disables the button on each tick.
        countDownTimer = new CountDownTimer(COUNTDOWN_MILLIS, 1000) {
            @Override
            public void onTick(long l) {
                // Integer division truncates, so 29 999 ms left shows as 29.
                String start = String.format(COUNTDOWN_FORMAT, l / 1000);
                counterButton.setText(start);
                counterButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                counterButton.setText("已阅读考试须知，开始考试");
                counterButton.setEnabled(true);
            }
        };
        // Starting is delayed by 500 ms; onDestroy cancels and clears the timer, so a start still
        // queued after that does nothing.
        counterButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (countDownTimer != null) {
                    countDownTimer.start();
                }
            }
        }, 500);
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setRightIcon(0);
        titleBar.setTitle("考试说明");
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // Saving passwords is only switched off on API 18 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setSavePassword(false);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportZoom(false);
        // These built-in JavaScript interfaces are removed so page scripts cannot reach them while
        // JavaScript is enabled.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        counterButton = findViewById(R.id.btn_counter);
        counterButton.setEnabled(false);
        counterButton.setOnClickListener(this);
        // Before the first tick the label shows the full duration, e.g. 30000 / 1000 = 30.
        counterButton.setText(String.format(COUNTDOWN_FORMAT, COUNTDOWN_MILLIS / 1000));
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    /**
     * The data object must be Serializable because onCreate reads it back with
     * getSerializableExtra.
     */
    public static void launch(Context activity, ExamExplainResponse data, String title) {
        Intent intent = new Intent(activity, ExamExplainActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_explain);
        initViews();
        title = getIntent().getStringExtra("title");
        // With no data the activity finishes at once and loadContent never runs, so no timer is
        // created.
        examResponse = (ExamExplainResponse) getIntent().getSerializableExtra("data");
        if (examResponse == null) {
            finish();
            return;
        } else {
            examId = examResponse.exam_id;
        }
        loadContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_counter:
                // The button is disabled while the startExam request is pending.
                counterButton.setEnabled(false);
                // The error wrapper routes the outcome to onFailure, onError or onSuccess of the
                // callback below.
                examApi.startExam(examId).enqueue(new CallbackErrorHandler<>(new SimpleResultCallback<BaseResponse>() {

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        // Transport failure: the button is re-enabled so the user can retry, and
                        // ErrorHandler reports the error.
                        counterButton.setEnabled(true);
                        new ErrorHandler().handleError(activityContext, t);
                    }

                    @Override
                    public void onError(Call<BaseResponse> call, int code) {
                        // A server error code also re-enables the button, with no message shown.
                        counterButton.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Call<BaseResponse> call, BaseResponse baseResponse) {
                        // The button stays disabled only on result 1, because the screen is about
                        // to close.
                        counterButton.setEnabled(baseResponse.getResult() != 1);
                        if (baseResponse.getResult() == 1) {
                            // Other screens listening for ExamRefreshEvent refresh before the exam
                            // screen opens.
                            EventBus.getDefault().post(new ExamRefreshEvent());
                            ExamActivity.startExam(activityContext, title,
                                    ExamReleaseState.EXAM,
                                    examId, examTime, examResponse.release_at,
                                    examResponse.isNeed_picture(),
                                    examResponse.offline_at,
                                    examResponse.start_at);
                            finish();
                        } else if (!TextUtils.isEmpty(baseResponse.getMsg())) {
                            App.getInstance().showToast(baseResponse.getMsg());
                        }
                    }
                }));
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
        // Every click, on either button, is reported to the analytics helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
