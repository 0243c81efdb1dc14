/*
 * Runs a timed exam, or reviews one whose answers are released, one question per page in a
 * horizontal snapping RecyclerView. onCreate reads the launch extras, initViews builds the pager
 * and its adapter, and initExamData decides whether to clear the local answer cache before
 * loadExamQuestions fills QuestionManager and restores cached answers; showQuestion then fetches
 * each question's detail lazily through loadMultiQuestions. Adapter callbacks save choices and
 * blanks in a local database row keyed by host, exam id and question id, and send them to the
 * server. Image answers go through permission, album, compression and a handler that refreshes the
 * adapter. The submit button and answer card compare subQuestionCounts with the size of each
 * item's extras map, and a countdown submits automatically when time runs out.
 */
package com.welriza.app.activity.contest.exam;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.study.question.QuestionItem;
import com.welriza.app.activity.study.question.QuestionManager;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.adapter.contest.ContestPagerAdapter;
import com.welriza.app.adapter.contest.ContestQuesDetailAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.api.rxjava.ZXSubscriberNew;
import com.welriza.app.bean.AwardResponse;
import com.welriza.app.bean.contest.ExamExplainResponse;
import com.welriza.app.bean.contest.ExamQuestionsResponse;
import com.welriza.app.bean.contest.SetDiffcultResponse;
import com.welriza.app.bean.course.InterestingResponse;
import com.welriza.app.bean.course.TopResponse;
import com.welriza.app.bean.db.ExamUserAnswers;
import com.welriza.app.bean.exercise.MultiQuestionsResponse;
import com.welriza.app.bean.exercise.QuestionResponse;
import com.welriza.app.function.imageviewer.ImageViewerAty;
import com.welriza.app.function.imageviewer.imageitem.BaseImageItem;
import com.welriza.app.function.imageviewer.imageitem.UrlFileImageItem;
import com.welriza.app.function.upload_answer.UploadAnswerUtil;
import com.welriza.app.function.upload_avatar.AlbumPicker;
import com.welriza.app.function.upload_avatar.AvatarImageResolver;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.util.FileUtil;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.StorageUtil2;
import com.welriza.app.widget.NoAlphaItemAnimator;
import com.welriza.app.widget.better_recyclerview.BetterRecyclerView;
import com.welriza.app.widget.button.StateButton;
import com.welriza.app.widget.dialog.PermissionDialog;
import com.welriza.app.widget.dialog.QuestionsCardContestDialog;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import api.ExamApi;
import api.MistakeNoteApi;

import event.ExamRefreshEvent;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import base.BaseResponse;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

import com.permissionx.guolindev.PermissionX;

import rx.Observable;
import rx.Subscriber;

/**
 * 考试
 */
public class ExamActivity extends BaseActivity
        implements View.OnClickListener, ContestPagerAdapter.AnswerListener {

    public static final String TAG = "ExamActivity";

    /**
     * Root layout; it takes focus before submitting and after a choice or blank answer, which
     * moves focus off any answer input field.
     */
    public View rootView;
    private ProgressBar progressBar; //加载进度条
    /**
     * Cached answers read only in exam mode, and before loadExamQuestions runs; it stays null in
     * release mode, so no restore happens there.
     */
    private List<ExamUserAnswers> userAnswers; //本地答案缓存
    /**
     * Shows the remaining time as HH:mm:ss, updated once a second by the CountDownTimer.
     */
    private TextView countDownView; //考试倒计时
    private ContestPagerAdapter pagerAdapter;
    private LinearLayoutManager layoutManager;
    private BetterRecyclerView recyclerView;
    private TextView questionsCardView;
    private TextView scoreView;
    private StateButton confirmButton;
    private String title;
    /**
     * Filled asynchronously by loadExamExplain from the server's mark and shown in the result
     * dialog opened from scoreView.
     */
    private int score;
    /**
     * Taken from total_mark of the question list response.
     */
    private int totalScore;
    private int examId; //考试Id
    /**
     * Recomputed from scratch by updateSubmitButton; onClick compares it with questionCount to
     * choose the confirmation text.
     */
    private int answeredCount; //已答题数目
    /**
     * Size of questionMarks; a value of zero makes loadExamQuestions close the page.
     */
    private int questionCount; //题目总数
    /**
     * Index into questionMarks and into the adapter's pages; it is assigned only in showQuestion,
     * and most callbacks use it instead of the position they receive.
     */
    private int currentPosition;//当前题目的位置
    /**
     * Loaded question details keyed by question id; a missing key is what makes showQuestion
     * request the detail. An entry is added only when a response arrives, so returning to a page
     * before then requests it again.
     */
    private Map<String, QuestionResponse> questionResponses = new HashMap<>();
    private Map<String, Integer> questionIndexes = new HashMap<>();
    /**
     * Number of sub-questions each question needs answered; loadExamQuestions seeds every id with
     * 1, and loadMultiQuestions replaces it with the real count once the detail arrives.
     */
    private Map<String, Integer> subQuestionCounts = new HashMap<>();
    /**
     * Ordered question list from the server; its position matches the adapter position and the
     * answer card number.
     */
    private List<ExamQuestionsResponse.QuestionMark> questionMarks = new ArrayList<>();
    /**
     * Remaining exam time in seconds; the countdown multiplies it by 1000.
     */
    private int leftTime; //剩余时间
    /**
     * Release time in seconds; the result dialog multiplies it by 1000 before formatting.
     */
    private long releaseAt; //答案公布时间
    private boolean needPicture; //是否需要上传图片
    private long offlineAt; //考试结束时间
    /**
     * Zero means the exam has not been started, which makes initExamData clear the cache;
     * onAddImage compares it with offlineAt, and loadExamExplain may overwrite it.
     */
    private long startAt; //答卷时间（读取）
    private String slogan; //考试评语
    private ExamActivityHandler handler;
    /**
     * Upload target saved by onAddImage before the permission and album round trip, because
     * uploadImages runs later from onActivityResult and needs it.
     */
    private int uploadSubIndex = -1; //用以记录上一次获取的子题
    private int uploadPosition = -1; //当前上传图片的位置
    /**
     * The same list object the adapter passed to onAddImage; uploadImages appends placeholders to
     * it in place.
     */
    private List<String> uploadPaths = new ArrayList<>(); //上传图片
    /**
     * Replaced by the intent extra in onCreate; EXAM shows the countdown and submit button, any
     * other state shows the score.
     */
    private ExamReleaseState examMode = ExamReleaseState.EXAM; //考试状态（考试，公布）
    private ExamApi examApi; //请求网络
    /**
     * Server address at creation time, used with the exam id as the key for clearing and reading
     * the local answer cache.
     */
    private String host;
    private CountDownTimer countDownTimer;
    /**
     * Formats the countdown; onTick subtracts the default raw time zone offset, so formatting the
     * remaining milliseconds as a local time yields the duration, e.g. 3,725,000 ms becomes
     * 01:02:05.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Launches the page; onCreate reads these same extra keys and finishes at once if examId is
     * absent.
     */
    public static void startExam(Context context, String title, ExamReleaseState examMode,
                                 int id, int timeLeft, long releaseAt, boolean needPicture, long offlineAt, long startAt) {

        Intent intent = new Intent(context, ExamActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("examId", id);
        intent.putExtra("leftTime", timeLeft); //将试卷剩余时间传递给本次答题
        intent.putExtra("examMode", examMode);
        intent.putExtra("release_at", releaseAt); //公告时间
        intent.putExtra("needPicture", needPicture); //是否需要上传图片
        intent.putExtra("offlineAt", offlineAt);//考试结束时间
        intent.putExtra("startAt", startAt);//startAt判断答卷时间（读取）
        context.startActivity(intent);
    }

    /**
     * Access helpers for the picture upload classes of this package (AnswerUploadSubscriber,
     * UploadAnswerCallback).
     */
    static int getCurrentPosition(ExamActivity activity) {
        return activity.currentPosition;
    }

    static int getUploadPosition(ExamActivity activity) {
        return activity.uploadPosition;
    }

    static ExamActivityHandler getHandler(ExamActivity activity) {
        return activity.handler;
    }

    static Context getPermissionContext(ExamActivity activity) {
        return activity.activityContext;
    }

    /**
     * Returns an Observable that emits exactly one usable image path and then completes. Only the
     * bounds are decoded, so the full bitmap is never loaded to measure it. An image wider than
     * 1080 or taller than 1920 in JPEG or PNG format is recompressed at quality 80 into the cache
     * directory; smaller images and GIFs keep their original path. For example, a 3000x4000 .jpg
     * yields a new file, while an 800x600 .png yields its own path.
     */
    private Observable<String> compressImage(Context ctx, final String path) {

        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                File file = new File(path);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight in
                // options.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                if (options.outWidth > 1080 || options.outHeight > 1920) {

                    // The format is chosen by file suffix; "jpeg" is matched without a dot, while
                    // the other suffixes include it.
                    String imgFormat = "";
                    if (path.endsWith(".jpg") || path.endsWith("jpeg")) {
                        imgFormat = "jpg";
                    } else if (path.endsWith(".png")) {
                        imgFormat = "png";
                    } else if (path.endsWith(".gif")) {
                        imgFormat = "gif";
                    }

                    // A suffix outside jpg, jpeg, png and gif is reported to the subscriber as an
                    // error.
                    if (TextUtils.isEmpty(imgFormat)) {
                        subscriber.onError(new Throwable("图片类型不支持 ： " + path));
                    }

                    // Compressed copies are written under the app cache path in the live_chat
                    // folder.
                    String compressDir = StorageUtil2.getCachePath(ctx) + "/live_chat";

                    Bitmap.CompressFormat format = null;
                    if (imgFormat.equals("jpg"))
                        format = Bitmap.CompressFormat.JPEG;
                    else if (imgFormat.equals("png"))
                        format = Bitmap.CompressFormat.PNG;

                    // GIF gets no compress format, so it is emitted unchanged even when it is
                    // larger than the limits.
                    if (format != null) {
                        File compressedFile = new Compressor.Builder(ctx)
                                .setMaxWidth(1080f)
                                .setMaxHeight(1920f)
                                .setQuality(80)
                                .setCompressFormat(format)
                                .setDestinationDirectoryPath(compressDir).build().compressToFile(file);

                        subscriber.onNext(compressedFile.getAbsolutePath());
                    } else {
                        subscriber.onNext(path);
                    }
                } else {
                    subscriber.onNext(path);
                }
                subscriber.onCompleted();
            }
        });
    }

    /**
     * 提交试卷
     */
    private void submitExam(final boolean isAuto) {

        // Submits the whole paper; isAuto is true when the countdown finished and false when the
        // user pressed submit. The response code decides between clearing the cache and closing,
        // or reporting the failure.
        examApi.submitExam(examId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<AwardResponse>(activityContext) {

                    @Override
                    public void onNext(AwardResponse response) {
                        super.onNext(response);

                        // The refresh event is posted before the code is checked, so listeners
                        // refresh after both successful and failed submissions.
                        EventBus.getDefault().post(new ExamRefreshEvent());

                        // On success the local answer cache for this host and exam is deleted, so
                        // reopening the exam does not restore stale answers.
                        if (response.getCode() == 1) {

                            //1.删除本地答案缓存
                            DataSupport.deleteAll(ExamUserAnswers.class, "host = ? and exam_id = ?", host, examId + "");

                            //2.奖励提示
                            if (response.getAwards().size() > 0) {
                                // The toast text is the first award's subject followed by the
                                // combined description of all awards.
                                String awardDes = response.getAwards().get(0).subject;
                                awardDes += response.getAllAwardsDes();
                                App.getInstance().showToastIcon(awardDes, 0);
                            }

                            //3.给用户一个提示，之后关闭当前Activity
                            if (isAuto) {

                                // After automatic submission a dialog reports it, and its only
                                // button both dismisses it and closes the page.
                                new MaterialDialog.Builder(activityContext)
                                        .content("考试时间到，试卷已提交!")
                                        .canceledOnTouchOutside(false)
                                        .cancelable(false)
                                        .positiveText("确定")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        })
                                        .show();

                            } else {
                                App.getInstance().showToast("考试交卷成功");
                                finish();
                            }
                        }else {

                            // After a failed automatic submission the page still closes once the
                            // dialog is confirmed; a failed manual submission only shows a toast
                            // and keeps the page open so the user can try again.
                            if (isAuto){
                                new MaterialDialog.Builder(activityContext)
                                        .content("试卷自动提交失败")
                                        .positiveText("确定")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        })
                                        .show();
                            }else {
                                App.getInstance().showToast("考试交卷失败");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 加载考试说明信息
     */
    private void loadExamExplain(int id) {

        //发起网络请求，获取考试说明信息
        ApiClient.getApiRetrofit()
                .create(ExamApi.class)
                .getExamInfo(id)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ExamExplainResponse>(activityContext) {
                    @Override
                    public void onNext(ExamExplainResponse response) {
                        super.onNext(response);

                        // A null response leaves startAt, score and slogan unchanged.
                        if (response == null)
                            return;

                        // Fills startAt, score and slogan. This runs asynchronously, so the
                        // adapter built in initViews keeps the startAt from the intent, while
                        // onAddImage sees the updated value.
                        if (response.getCode() == 1) {
                            //开始时间
                            startAt = response.start_at;
                            //分数
                            score = response.mark;
                            //公告信息
                            slogan = response.forecast;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 加载试卷数据
     */
    private void loadExamQuestions(int id) {

        //progressBar显示
        showProgress(true);

        //发起请求，获取Questions
        ApiClient.getApiRetrofit()
                .create(ExamApi.class)
                .getExamQuestions(id)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ExamQuestionsResponse>(activityContext) {
                    @Override
                    public void onNext(final ExamQuestionsResponse response) {
                        super.onNext(response);

                        // The progress bar is hidden before the null check, so it also disappears
                        // when no data arrives.
                        showProgress(false);

                        if (response == null)
                            return;

                        totalScore = response.total_mark;
                        questionMarks = response.getQuestions_mark();

                        // The question count is the denominator of the submit button; an empty
                        // paper shows a toast and closes the page.
                        questionCount = questionMarks.size();
                        if (questionCount == 0) {

                            App.getInstance().showToast("暂无考试内容");
                            finish();

                            return;
                        }

                        Type resultsType = new com.google.gson.reflect.TypeToken<HashMap<Integer, String>>() {
                        }.getType();

                        List<String> labels = new ArrayList<>();

                        List<QuestionItem> items = new ArrayList<>();

                        // For each question: register its mark with the adapter, add its id to the
                        // page labels, and create a QuestionItem whose type is is_right. Cached
                        // answers for the same id are copied into the item's extras. Cached
                        // question ids are ints, so they are compared as strings; a cached JSON
                        // like {"0":"2","1":"x"} puts 0→"2" and 1→"x" into extras.
                        for (int i = 0; i < questionMarks.size(); i++) {

                            pagerAdapter.scores.put(questionMarks.get(i).question_id, questionMarks.get(i).question_mark);

                            //题目Id
                            labels.add(questionMarks.get(i).question_id);

                            QuestionItem item = new QuestionItem();
                            item.index = i;
                            item.label = questionMarks.get(i).question_id;
                            item.type = questionMarks.get(i).is_right;

                            items.add(item);

                            //用户答案
                            if (userAnswers != null && userAnswers.size() > 0) {

                                for (int j = 0; j < userAnswers.size(); j++) {

                                    if (questionMarks.get(i).question_id.equals(userAnswers.get(j).getQuestion_id() + "")) {

                                        ExamUserAnswers answer = userAnswers.get(j);
                                        String answers = answer.getAnswers();

                                        if (!TextUtils.isEmpty(answers)) {
                                            HashMap<Integer, String> results = ApiClient.createGson().fromJson(answers, resultsType);

                                            for (Integer key : results.keySet()){
                                                item.extras.put(key, results.get(key));
                                            }
                                        }
                                        // Only the first cached row for a question is used.
                                        break;
                                    }

                                }
                            }

                            // Until the detail arrives each question counts as one sub-question,
                            // so one answered part is enough for it to count as answered.
                            subQuestionCounts.put(questionMarks.get(i).question_id, 1);
                        }

                        // Items must be in QuestionManager before showQuestion, because
                        // updateSubmitButton looks each question up by label.
                        QuestionManager.getInstance().setItems(items);

                        pagerAdapter.setQuestionIds(labels);

                        // Opening page 0 triggers the lazy detail load for the first question.
                        showQuestion(0);

                        //倒计时
                        if (examMode == ExamReleaseState.EXAM) {
                            // The timer exists only in exam mode and starts after the questions
                            // are shown; onDestroy cancels it.
                            countDownTimer = new CountDownTimer(leftTime * 1000, 1000) {
                                @Override
                                public void onFinish() {

                                    // Taking focus moves it off any answer field, and the
                                    // submission runs 2000 ms later on the root view's queue.
                                    rootView.requestFocus();
                                    rootView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            submitExam(true);
                                        }
                                    }, 2000);
                                }

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Example: 59,000 ms left formats as 00:00:59 once the raw
                                    // offset is removed.
                                    String time = timeFormat.format(millisUntilFinished - TimeZone.getDefault().getRawOffset());
                                    countDownView.setText(time);
                                }
                            }.start();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        showProgress(false);
                    }
                });
    }

    /**
     * 资源的初始
     */
    private void initExamData() {

        //1.未开始答题，清空本地答案缓存
        if (startAt == 0) {

            // Not started yet: load the exam info and drop any local answers for this host and
            // exam, so nothing is restored.
            loadExamExplain(examId);

            DataSupport.deleteAll(ExamUserAnswers.class, "host = ? and exam_id = ?", host, examId + "");
        }

        //2.根据考试状态显示界面
        if (examMode == ExamReleaseState.EXAM) {
            // Exam mode reads the cache into userAnswers; this must happen before
            // loadExamQuestions, which is the only reader. If startAt was zero the cache was just
            // cleared, so the list is empty.
            countDownView.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            scoreView.setVisibility(View.GONE);

            //答题进度
            userAnswers =
                    DataSupport.where("host = ? and exam_id = ?", host, examId + "")
                            .find(ExamUserAnswers.class);
        } else {
            // Release mode shows the score, loads the explain data (score and comment) and
            // discards the local cache, since answers now come from the server.
            scoreView.setVisibility(View.VISIBLE);
            countDownView.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);

            //加载评分，清空缓存
            loadExamExplain(examId);
            // loadExamQuestions runs after this in both modes and needs initViews to have created
            // the adapter.
            DataSupport.deleteAll(ExamUserAnswers.class, "host = ? and exam_id = ?", host, examId + "");
        }

        //3.加载Questions
        loadExamQuestions(examId);
    }

    /**
     * 初始化界面
     */
    private void initViews() {

        // Root view that receives focus to take it away from answer inputs.
        rootView = findViewById(R.id.root);

        //答题时间标签
        countDownView = findViewById(R.id.tv_count_down);

        //答题进度标签
        questionsCardView = findViewById(R.id.questions_card);

        //答题得分标签
        scoreView = (TextView) findViewById(R.id.tv_score);

        //交卷标签
        confirmButton = (StateButton) findViewById(R.id.btn_confirm);

        recyclerView = findViewById(R.id.recyclerView);
        // The recycler uses NoAlphaItemAnimator instead of the default animator.
        recyclerView.setItemAnimator(new NoAlphaItemAnimator());

        progressBar = findViewById(R.id.progressBar);

        //横向布局
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // PagerSnapHelper makes each fling settle on exactly one question page.
        SnapHelper linearSnapHelper = new PagerSnapHelper();
        linearSnapHelper.attachToRecyclerView(recyclerView);

        //构建ViewPager的适配器
        pagerAdapter = new ContestPagerAdapter(examMode, needPicture, offlineAt, startAt);
        // The adapter was constructed with the intent's examMode, needPicture, offlineAt and
        // startAt, before loadExamExplain can change startAt.
        pagerAdapter.setListener(this);
        recyclerView.setAdapter(pagerAdapter);
        // When scrolling stops, the first visible position is the page the snap helper settled on.
        // showQuestion runs only when that differs from currentPosition, so each page change loads
        // or refreshes once.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    final int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    // RecyclerView reports a negative position when nothing is visible, e.g.
                    // before the adapter has pages.
                    if (firstVisiblePosition < 0) {
                        return;
                    }

                    /*
                     * 1、页码更新
                     */

                    // 滑动停止，获得当前位置的QuestionId，并更新Adapter
                    if (currentPosition != firstVisiblePosition)
                        showQuestion(firstVisiblePosition);
                }
            }
        });

        //答题进度Dialog
        questionsCardView.setOnClickListener(this);

        //答题成绩
        scoreView.setOnClickListener(this);

        //交卷
        confirmButton.setOnClickListener(this);

        //返回Button
        findViewById(R.id.iv_back).setOnClickListener(this);

        // The handler is created on the main thread here, so upload subscribers' messages are
        // handled on the main thread; it must exist before any upload starts.
        handler = new ExamActivityHandler(this);
    }

    /**
     * 加载题目
     */

    private void loadMultiQuestions(final String id) {
        //progressBar显示
        showProgress(true);

        //发请求
        ApiClient.getApiRetrofit()
                .create(MistakeNoteApi.class)
                .getMultiQuestions(id, 1, examId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<MultiQuestionsResponse>(activityContext) {
                    // Fetches the detail of one question (or several sharing the id), with 1 and
                    // examId as extra request arguments, then merges submitted answers and
                    // sub-question counts.
                    @Override
                    public void onNext(MultiQuestionsResponse questionsResponse) {
                        super.onNext(questionsResponse);

                        //progressBar隐藏
                        showProgress(false);

                        if (questionsResponse == null)
                            return;

                        // For each returned question: find its item by id, and if the server marks
                        // it submitted, copy every user answer flagged answered==1 into extras
                        // under its list index. Then cache the detail, compute the sub-question
                        // count and push the detail to the adapter.
                        if (questionsResponse.getCode() == 1) {

                            for (final QuestionResponse question : questionsResponse.getQuestions()) {

                                String questionId = question.getQuestion_id();

                                QuestionItem item = QuestionManager
                                        .getInstance()
                                        .findByLabel(questionId);

                                //已提交处理方式
                                if (question.isSubmitted()) {
                                    for (int i = 0; i < question.getUser_answer().size(); i++) {
                                        if (question.getUser_answer().get(i).getAnswered() == 1) {
                                            item.extras.put(i, question.getUser_answer().get(i).getAnswer());
                                        }
                                    }
                                    // The edited item is stored back through QuestionManager so
                                    // other readers see the server answers.
                                    QuestionManager.getInstance().replaceItem(item);
                                }

                                questionResponses.put(questionId, question);

                                //子题数目，不需要上传图片时不计图片题（类型4）
                                int subCount = 0;
                                // Sub-questions of type 4 count only when pictures are required;
                                // e.g. types [1,4,2] give 2 without needPicture and 3 with it.
                                for (int i = 0; i < question.getQuestion_type().length; i ++){
                                    if (question.getQuestion_type()[i] != 4 || needPicture == true){
                                        subCount ++;
                                    }
                                }
                                subQuestionCounts.put(questionId, subCount);

                                // The adapter redraws the page for this id with the loaded detail.
                                pagerAdapter.updateQuestion(questionId, question);
                            }

                        } else {

                            // A non-success code shows the server message only when there is one.
                            if (!TextUtils.isEmpty(questionsResponse.getMsg())) {
                                App.getInstance().showToast(questionsResponse.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        //progressBar隐藏
                        showProgress(false);
                    }
                });
    }

    /**
     * 显示进度
     */
    private void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 请求存储权限
     */
    private void requestStoragePermission() {
        // Asks for read access to external storage. Both the explanation and the settings prompts
        // use a PermissionDialog whose negative button only dismisses it. When everything is
        // granted the album opens; onActivityResult handles request code 33.
        PermissionX.init(this)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .onExplainRequestReason(new com.permissionx.guolindev.callback.ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList) {

                        // The dialog is shown first and then configured; its content text is set
                        // only when some permissions were denied.
                        final PermissionDialog dialog = new PermissionDialog(activityContext, "权限申请", deniedList);
                        dialog.show();
                        dialog.withNegativeText("取消")
                                .withPositiveText("好的")
                                .withNegativeClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });

                        if (deniedList.size() != 0) {
                            dialog.withContent(getString(R.string.permission_storage_exam));
                        }

                        // The scope receives the dialog so the permission library can act on its
                        // positive button.
                        scope.showRequestReasonDialog(dialog);
                    }
                })
                .onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(ForwardScope forwardScope, List<String> deniedList) {

                        // Same dialog for permissions the user denied permanently; the positive
                        // text "设置" goes with the settings forwarding scope.
                        final PermissionDialog dialog = new PermissionDialog(activityContext, "权限申请", deniedList);
                        dialog.show();
                        dialog.withNegativeText("取消")
                                .withPositiveText("设置")
                                .withNegativeClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });

                        //打开系统权限管理页面
                        if (deniedList.size() != 0) {
                            dialog.withContent(getString(R.string.permission_storage_exam));
                        }

                        forwardScope.showForwardToSettingsDialog(dialog);
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {

                        //授权后打开相册
                        if (allGranted) {
                            // The album opens only when every requested permission was granted;
                            // partial grants do nothing.
                            AlbumPicker.openAlbum(ExamActivity.this, true);
                        }
                    }
                });
    }

    /**
     * Makes position current, loads its detail if not cached, otherwise re-pushes the adapter's
     * question at that position, and always recounts the submit button.
     */
    private void showQuestion(int position) {

        currentPosition = position;
        String question_id = questionMarks.get(currentPosition).question_id;

        if (questionResponses.get(question_id) == null) {
            loadMultiQuestions(question_id);
        } else {
            pagerAdapter.updateQuestion(question_id, pagerAdapter.getQuestion(currentPosition));
        }

        // Recounting here means the label reflects counts that loadMultiQuestions may have
        // changed.
        updateSubmitButton();
    }

    /**
     * Counts questions whose item extras hold at least as many entries as subQuestionCounts
     * requires. For example, with 10 questions of which 3 qualify, the button shows 交卷（3/10）.
     */
    private void updateSubmitButton() {
        answeredCount = 0;

        for (ExamQuestionsResponse.QuestionMark qData : questionMarks) {
            String questionId = qData.question_id;
            QuestionItem item = QuestionManager.getInstance().findByLabel(questionId);
            // Questions without a count entry are never counted as answered.
            if (subQuestionCounts.get(questionId) != null && subQuestionCounts.get(questionId) <= item.extras.size()) {
                answeredCount += 1;
            }
        }
        confirmButton.setText("交卷（" + answeredCount + "/" + questionCount + "）");
    }

    /**
     * 重写onActivityResult，用以接收返回值，并取出结果
     * 相册选图回调
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        //1.不是OK，直接返回
        if (resultCode != RESULT_OK) {
            return;
        }

        //2.解析数据（URI转PATH，单张、批量图片）
        List<String> paths = new ArrayList<>();
        // Only request code 33 is handled; other results are ignored.
        if (requestCode == 33) {

            ClipData clipData = data.getClipData();
            // A single pick comes back as getData with no ClipData, a multi-pick as ClipData; in
            // both cases URIs are resolved to file paths and unresolvable ones are dropped.
            if (data.getData() != null && clipData == null) {

                // A resolver failure for a single image shows a toast and leaves paths empty, so
                // no upload starts.
                try {
                    String path = AvatarImageResolver.getPath(activityContext, data.getData());
                    if (!TextUtils.isEmpty(path)) {
                        paths.add(path);
                    }
                } catch (Exception e) {
                    App.getInstance().showToast("图片读取失败");
                }
            } else if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    String path = AvatarImageResolver.getPath(activityContext, item.getUri());
                    if (!TextUtils.isEmpty(path)) {
                        paths.add(path);
                    }
                }
            }

            // Upload runs only when at least one path resolved.
            if (paths.size() > 0)
                uploadImages(paths);

        }
    }

    /**
     * 图片上传
     */
    public void uploadImages(List<String> paths) {

        // Upload target values are copied into finals, because a later onAddImage can replace the
        // fields while compressions are still running.
        final int uploadPos = uploadPosition;
        final int uploadSub = uploadSubIndex;
        // The upload parameters use the question on the current page with the saved sub-question
        // index.
        final UploadAnswerUtil.UploadParams params = new UploadAnswerUtil.UploadParams(examId, questionMarks.get(currentPosition).question_id, uploadSub);

        final List<String> successUploadPaths = new ArrayList<>();
        // editPaths is the same list as uploadPaths, so placeholders and later replacements change
        // the adapter's picture list directly.
        List<String> editPaths = uploadPaths;
        final int repeatCount = paths.size();
        // Existing picture count; new images occupy positions from here onward.
        final int startCount = uploadPaths.size();

        //上传数目超过5
        if ((editPaths.size() + paths.size()) > 5) {
            // Existing plus new images may not exceed five; e.g. 3 existing and 3 picked rejects
            // the whole batch.
            App.getInstance().showToast("最多可上传5张图片");
            return;
        }

        //上传单个图片大小超过8M
        for (String path : paths) {
            // Any single file above 8 × 1024 × 1024 = 8,388,608 bytes rejects the whole batch
            // before anything is added.
            if (FileUtil.getFileSize(new File(path)) > 1024 * 1024 * 8) {
                App.getInstance().showToast("上传失败，图片大小不得超过8M");
                return;
            }
        }

        //加入等待上传的占位（progress-0.0）
        for (String p : paths) {
            // Each picked image first appears as a "progress-0.0&" placeholder followed by its
            // original path.
            editPaths.add("progress-0.0&" + p);
        }

        //刷新Adapter数据
        pagerAdapter.resetPictureAnswer(currentPosition, uploadPos, editPaths, uploadSub, 0);

        // Each image is compressed on its own and its subscriber replaces the placeholder at
        // startCount + i. For example, with 2 existing and 3 picked, positions 2, 3 and 4 are
        // replaced.
        for (int i = 0; i < repeatCount; i++) {
            final int position = startCount + i;
            String path = paths.get(i);

            //1.压缩图片
            compressImage(activityContext, path)
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new com.welriza.app.activity.contest.exam.AnswerUploadSubscriber(
                            this,
                            params,
                            this,
                            path,
                            uploadPos,
                            uploadSub,
                            editPaths,
                            position,
                            successUploadPaths,
                            repeatCount
                    ));
        }

    }

    /**
     * 重写AnswerListener
     *
     * @param position 当前Item的位置
     */
    @Override
    public void onAnswerViewChanged(View view, int position, int subQueIndex, String path, String answers) {

        //请求图片删除答案

        final String questionId = questionMarks.get(currentPosition).question_id;

        // The server file name is the last segment of the path, e.g. a/b/c.jpg gives c.jpg.
        String[] paths = path.split("/");
        String name = paths[paths.length - 1];

        // An empty remaining list is sent as the JSON array "[]".
        if (TextUtils.isEmpty(answers)) {
            answers = "[]";
        }

        Log.d("ExamActivity", "path " + path + " answer " + answers);

        // The remaining image list is submitted and the deletion is requested as two separate
        // requests; neither waits for the other.
        submitImageAnswer(questionId, subQueIndex, answers);

        examApi.deleteAnswerImage(examId, questionId, subQueIndex, name)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);

                        // Success is only logged; a failure shows the server message.
                        if (baseResponse.getCode() == 1) {

                            Log.d("ExamActivity", "删除答案 - id " + examId + " questionId " + questionId + " subIndex" + subQueIndex);
                            Log.d("ExamActivity", "删除答案 - path " + path);

                        } else {
                            App.getInstance().showToast(baseResponse.getMsg());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });

    }

    @Override
    public void onContentChanged(String content) {
        //1.图片路径补全
        if (!(content.startsWith("http") || content.startsWith("https"))) {
            // Paths not starting with "http" get the API base URL prefixed before the image is
            // opened in the viewer.
            content = ServerUrls.getApiUrl() + content;
        }

        //2.大图浏览
        List<BaseImageItem> imageItems = new ArrayList<>();
        UrlFileImageItem fileImageItem = new UrlFileImageItem();
        fileImageItem.setPath(content);
        imageItems.add(fileImageItem);
        ImageViewerAty.start(this, imageItems, 0);
    }

    /**
     * 重写AnswerListener，属于对网络请求的实现
     */
    @Override
    public void onTopClicked(View view, int position) {

        // Acts on the question of the current page, not the position argument; op is -1 when the
        // user already marked it, otherwise 1.
        final QuestionResponse question = pagerAdapter.getQuestionList().get(currentPosition);

        int op = 1;
        if (question.getSelf_top() == 1) {
            op = -1;
        }

        ApiClient.getApiRetrofit()
                .create(MistakeNoteApi.class)
                .setTop(question.getQuestion_id(), op)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<TopResponse>(activityContext) {
                    @Override
                    public void onNext(TopResponse topResponse) {
                        super.onNext(topResponse);
                        if (topResponse == null)
                            return;

                        // On success the local flag is flipped and the server count stored. The
                        // visible ticker and icon are updated directly, and the adapter is
                        // refreshed only when the ticker animation ends.
                        if (topResponse.getResult() == 1) {

                            if (question.getSelf_top() == 1) {
                                question.setSelf_top(0);
                            } else {
                                question.setSelf_top(1);
                            }
                            question.setTop(topResponse.top);

                            // When the page's holder is not on screen, only the model changes and
                            // the view updates later from the adapter.
                            ContestPagerAdapter.ContestPagerItemVH holder =
                                    (ContestPagerAdapter.ContestPagerItemVH) recyclerView.findViewHolderForAdapterPosition(currentPosition);
                            if (holder == null)
                                return;

                            ContestQuesDetailAdapter.QuestionTopVH topVH = (ContestQuesDetailAdapter.QuestionTopVH) holder
                                    .recyclerView.findViewHolderForAdapterPosition(0);
                            if (topVH == null)
                                return;
                            // The first row of the inner list is cast as the top section holder.
                            topVH.topCountView.setText("" + topResponse.top);

                            topVH.topCountView.addAnimatorListener(new AnimatorListenerAdapter() {

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    pagerAdapter.updateQuestion(question.getQuestion_id(), question);
                                }
                            });
                            topVH.topIcon.setImageResource(question.getSelf_top() == 1 ? R.drawable.icon_useful_active : R.drawable.icon_useful_nor);

                        } else {

                            if (!TextUtils.isEmpty(topResponse.getMsg())) {
                                App.getInstance().showToast(topResponse.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 重写AnswerListener，属于对网络请求的实现
     */
    @Override
    public void onLikeClicked(View view, int position) {

        final QuestionResponse question = pagerAdapter.getQuestionList().get(currentPosition);

        // Toggles the interesting mark: -1 removes an existing mark, 1 adds one.
        int op = question.getSelf_interesting() == 1 ? -1 : 1;

        ApiClient.getApiRetrofit()
                .create(MistakeNoteApi.class)
                .markInteresting(question.getQuestion_id(), op)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<InterestingResponse>(activityContext) {
                    @Override
                    public void onNext(InterestingResponse interestingResponse) {
                        super.onNext(interestingResponse);
                        if (interestingResponse == null)
                            return;

                        // Same flow as onTopClicked: flip the local flag, store the new count,
                        // update ticker and icon, and refresh the adapter after the animation.
                        if (interestingResponse.getResult() == 1) {

                            if (question.getSelf_interesting() == 1) {
                                question.setSelf_interesting(0);
                            } else {
                                question.setSelf_interesting(1);
                            }

                            question.setInteresting(interestingResponse.interesting);

                            ContestPagerAdapter.ContestPagerItemVH holder =
                                    (ContestPagerAdapter.ContestPagerItemVH) recyclerView.findViewHolderForAdapterPosition(currentPosition);
                            if (holder == null)
                                return;

                            ContestQuesDetailAdapter.QuestionTopVH topVH =
                                    (ContestQuesDetailAdapter.QuestionTopVH) (holder.recyclerView.findViewHolderForAdapterPosition(0));
                            if (topVH == null)
                                return;
                            topVH.likeCountView.setText("" + interestingResponse.interesting);

                            topVH.likeCountView.addAnimatorListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    pagerAdapter.updateQuestion(question.getQuestion_id(), question);
                                }
                            });
                            topVH.likeIcon.setImageResource(question.getSelf_interesting() == 1 ? R.drawable.icon_fine_active : R.drawable.icon_fine_nor);
                        } else {

                            if (!TextUtils.isEmpty(interestingResponse.getMsg())) {
                                App.getInstance().showToast(interestingResponse.getMsg());
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    @Override
    public void onImageClicked(List<String> pictures, int position) {

        // Builds one viewer item per picture and opens the viewer at the tapped position.
        List<BaseImageItem> imageItems = new ArrayList<>();

        for (String p : pictures) {

            String imgPath = p;
            // Paths that are neither URLs nor local /storage files get the image host prefixed;
            // local files are opened as they are.
            if (!(imgPath.startsWith("http") || imgPath.startsWith("https"))) {

                if (!(imgPath.startsWith("/storage"))) {
                    imgPath = "https://img-exam.example/" + imgPath;
                }
            }

            UrlFileImageItem fileImageItem = new UrlFileImageItem();
            fileImageItem.setPath(imgPath);
            imageItems.add(fileImageItem);
        }

        ImageViewerAty.start(this, imageItems, position);
    }

    /**
     * 重写AnswerListener，属于对网络请求的实现
     */
    @Override
    public void onAnswerChanged() {
        // Called by the adapter after an answer changes, so the submit count follows every edit.
        updateSubmitButton();
    }

    /**
     * Sends an image sub-answer as a JSON list string with 0 as the fourth argument. On success
     * the item's extras change, which feeds the answered counts. An empty string removes the
     * entry; "[]" from onAnswerViewChanged is not empty and is stored.
     */
    public void submitImageAnswer(final String questionId, int subQueIndex, final String images) {

        Log.d("ExamActivity", "提交答案 - img_answer " + images);

        examApi
                .submitAnswerWithImage(examId, Integer.valueOf(questionId), subQueIndex, 0, images)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriberNew<BaseResponse>(activityContext) {
                    @Override
                    public void onSuccess(BaseResponse res) {

                        // Extras are updated only after the server accepts the answer; a failure
                        // leaves them unchanged and shows the message.
                        if (res.getCode() == 1) {

                            QuestionItem item = QuestionManager.getInstance().findByLabel(questionId);
                            if (item != null) {
                                if (TextUtils.isEmpty(images)) {
                                    item.extras.remove(subQueIndex);
                                } else {
                                    item.extras.put(subQueIndex, images);
                                }
                            }

                        } else {
                            App.getInstance().showToast(res.getMsg());
                        }
                    }

                    @Override
                    public boolean onCustomError(Throwable v) {
                        return false;
                    }
                });
    }

    @Override
    public void onAddImage(View view, int position, int subQueIndex, List<String> pictures) {

        // No uploads once the page was opened at or after the end time; with startAt 0 and a
        // positive offlineAt this check never blocks.
        if (startAt >= offlineAt){
            App.getInstance().showToast("考试结束后在进入答题的，不能再上传图片");
            return;
        }

        // The target is stored in fields because the result arrives later through the permission
        // request and onActivityResult.
        uploadSubIndex = subQueIndex;
        uploadPosition = position;
        uploadPaths = pictures;
        requestStoragePermission();
    }

    /**
     * 重写AnswerListener，属于对网络请求的实现
     *
     * @param subQueIndex 子题序号
     */
    @Override
    public void onFocusChanged(boolean hasFocus, String content, final String questionId, final int subQueIndex) {

        //1.处理输入内容
        if (!hasFocus && !TextUtils.isEmpty(content)) {//失去焦点，直接提交题目

            //1.本地缓存答案
            String host = ServerUrls.getApiUrl();
            // Runs only when the field loses focus with text. Any cached row is updated by reading
            // its JSON map, putting content at subQueIndex and writing the map back, otherwise a
            // new row is created. An empty field is neither cached nor sent here.
            ExamUserAnswers answer = DataSupport
                    .where("host = ? and exam_id = ? and question_id = ?", host, examId + "", questionId)
                    .findFirst(ExamUserAnswers.class);

            Type resultsType = new com.google.gson.reflect.TypeToken<HashMap<Integer, Object>>() {
            }.getType();

            if (answer != null) {

                String answers = answer.getAnswers();

                HashMap<Integer, Object> results;
                if (!TextUtils.isEmpty(answers)) {
                    results = ApiClient.createGson().fromJson(answers, resultsType);
                    // Existing sub-answers are kept; only this sub-index is replaced, e.g. {0:"a"}
                    // plus index 1 "b" becomes {0:"a",1:"b"}.
                    results.put(subQueIndex, content);
                } else {
                    results = new HashMap<>();
                    results.put(subQueIndex, content);
                }
                String ans = ApiClient.createGson().toJson(results, resultsType);
                answer.setAnswers(ans);
                answer.updateAll("host = ? and exam_id = ? and question_id = ?", host, examId + "", questionId);

            } else {
                answer = new ExamUserAnswers();
                answer.setHost(host);
                answer.setExam_id(examId);
                answer.setQuestion_id(Integer.valueOf(questionId));
                HashMap<Integer, Object> results = new HashMap<>();
                results.put(subQueIndex, content);
                String ans = ApiClient.createGson().toJson(results, resultsType);
                answer.setAnswers(ans);
                answer.save();
            }

            //2.发起网络请求
            examApi.submitAnswer(examId, Integer.valueOf(questionId), subQueIndex, content)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<BaseResponse>(activityContext) {
                        // Unlike most requests in this class, this submission is not composed with
                        // bindToLifecycle.
                        @Override
                        public void onNext(BaseResponse message) {
                            super.onNext(message);
                            if (message == null)
                                return;

                            if (message.getCode() == 1) {

                                LogUtil.debug("提交答案成功--填空");
                            } else {

                                LogUtil.debug("提交答案失败--填空");

                                if (!TextUtils.isEmpty(message.getMsg())) {
                                    App.getInstance().showToast(message.getMsg());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        }
    }

    @Override
    public void onScoreChanged(int position, final int subQueIndex, int rating) {

        // A rating of zero is ignored and sends nothing.
        if (rating == 0) {
            return;
        }

        //1.网络请求
        final int difficult = rating + 5;
        // The server difficulty is rating + 5, e.g. rating 3 sends 8.
        final String questionId = questionMarks.get(currentPosition).question_id;
        final int pagePosition = currentPosition;

        examApi.setQuestionDifficulty(questionId, subQueIndex, difficult)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<SetDiffcultResponse>(activityContext) {

                    @Override
                    public void onNext(SetDiffcultResponse response) {
                        super.onNext(response);

                        if (response == null)
                            return;

                        if (response.getCode() == 1) {

                            QuestionResponse questionResponse =
                                    pagerAdapter.getQuestionList().get(pagePosition);

                            // The sub-answer's difficulty is updated only when the question
                            // already has user answers.
                            if (questionResponse.getUser_answer().size() > 0) {
                                questionResponse
                                        .getUserAnswer(subQueIndex)
                                        .setDifficult(difficult);
                            }

                            // The adapter's difficulty array for this question is changed in
                            // place, then passed to the inner adapter; if no array exists, the
                            // update stops here.
                            int[] difficulties = pagerAdapter.getDifficulties().get(questionId);
                            if (difficulties == null) {
                                return;
                            }
                            difficulties[subQueIndex] = difficult;

                            ContestPagerAdapter.ContestPagerItemVH holder =
                                    (ContestPagerAdapter.ContestPagerItemVH) recyclerView
                                            .findViewHolderForAdapterPosition(pagePosition);

                            if (holder == null) {
                                return;
                            }

                            ContestQuesDetailAdapter adapter =
                                    (ContestQuesDetailAdapter) holder.recyclerView.getAdapter();

                            // Only the changed row of the inner list is redrawn, using the
                            // position the callback received.
                            adapter.setRatings(difficulties);

                            adapter.notifyItemChanged(position);
                        } else {

                            if (!TextUtils.isEmpty(response.getMsg())) {
                                App.getInstance().showToast(response.getMsg());
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 重写AnswerListener，属于对网络请求的实现
     *
     */
    @Override
    public void onCheckChanged(String questionId, int subQueIndex, int checkId) {
        // The count is refreshed and focus taken before anything else, so any focused blank
        // commits through onFocusChanged first.
        updateSubmitButton();
        rootView.requestFocus();

        //1.网络请求
        if (checkId > 0) {

            // Only positive choice ids are cached and sent; zero or negative means no selection.
            final int answer = checkId;

            //2.本地缓存答案
            String host = ServerUrls.getApiUrl();
            // Same upsert as in onFocusChanged: the cached JSON map gets the choice id as a string
            // under subQueIndex.
            ExamUserAnswers userAnswer = DataSupport
                    .where("host = ? and exam_id = ? and question_id = ?", host, examId + "", questionId)
                    .findFirst(ExamUserAnswers.class);

            Type resultsType = new com.google.gson.reflect.TypeToken<HashMap<Integer, String>>() {
            }.getType();

            if (userAnswer != null) {

                String answers = userAnswer.getAnswers();

                HashMap<Integer, String> results;

                if (!TextUtils.isEmpty(answers)) {
                    results = ApiClient.createGson().fromJson(answers, resultsType);
                    results.put(subQueIndex, "" + answer);
                } else {
                    results = new HashMap<>();
                    results.put(subQueIndex, "" + answer);
                }

                // Serialized without the explicit type, this yields the same object JSON that
                // loadExamQuestions reads back into an Integer-keyed map.
                String ans = ApiClient.createGson().toJson(results);

                userAnswer.setAnswers(ans);

                userAnswer.updateAll("host = ? and exam_id = ? and question_id = ?", host, examId + "", questionId);

            } else {

                userAnswer = new ExamUserAnswers();
                userAnswer.setHost(host);
                userAnswer.setExam_id(examId);
                userAnswer.setQuestion_id(Integer.valueOf(questionId));

                HashMap<Integer, String> results = new HashMap<>();
                results.put(subQueIndex, "" + answer);

                String ans = ApiClient.createGson().toJson(results,resultsType);

                userAnswer.setAnswers(ans);
                userAnswer.save();
            }

            //3.发起网络请求
            examApi.submitAnswer(examId, Integer.valueOf(questionId), subQueIndex, String.valueOf(checkId))
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<BaseResponse>(activityContext) {
                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            super.onNext(baseResponse);
                            if (baseResponse == null)
                                return;

                            if (baseResponse.getCode() == 1) {
                                LogUtil.debug("提交答案成功--选择题");
                            } else {
                                LogUtil.debug("提交答案失败--选择题");

                                if (!TextUtils.isEmpty(baseResponse.getMsg())) {
                                    App.getInstance().showToast(baseResponse.getMsg());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        }
    }

    /**
     * 填空题答案本地缓存
     *
     */
    @Override
    public void onBlankAnswerChanged(String questionId, int subQueIndex, String answer) {

        // Only caches the blank answer locally; sending it to the server happens in onFocusChanged
        // when the field loses focus.
        updateSubmitButton();

        rootView.requestFocus();

        // Null becomes an empty string, so clearing a blank is stored as "" instead of being
        // skipped.
        if (answer == null) {
            answer = "";
        }

        String host = ServerUrls.getApiUrl();
        ExamUserAnswers userAnswer = DataSupport
                .where("host = ? and exam_id = ? and question_id = ?", host, examId + "", questionId)
                .findFirst(ExamUserAnswers.class);

        Type resultsType = new com.google.gson.reflect.TypeToken<HashMap<Integer, String>>() {
        }.getType();

        if (userAnswer != null) {

            String answers = userAnswer.getAnswers();

            HashMap<Integer, String> results;

            if (!TextUtils.isEmpty(answers)) {
                results = ApiClient.createGson().fromJson(answers, resultsType);
                results.put(subQueIndex, answer);
            } else {
                results = new HashMap<>();
                results.put(subQueIndex, answer);
            }

            String ans = ApiClient.createGson().toJson(results);
            userAnswer.setAnswers(ans);

            userAnswer.updateAll("host = ? and exam_id = ? and question_id = ?", host, examId + "", questionId);

        } else {

            userAnswer = new ExamUserAnswers();
            userAnswer.setHost(host);
            userAnswer.setExam_id(examId);
            userAnswer.setQuestion_id(Integer.valueOf(questionId));

            HashMap<Integer, String> results = new HashMap<>();
            results.put(subQueIndex, answer);

            String ans = ApiClient.createGson().toJson(results, resultsType);
            userAnswer.setAnswers(ans);

            userAnswer.save();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The host is captured before the extras are read, so the cache key uses the server
        // address at launch.
        setContentView(R.layout.activity_exam_2);

        //当前服务器地址，作为本地缓存的host
        host = ServerUrls.getApiUrl();

        // A launch without examId closes the page; otherwise the views are built before
        // initExamData, which sets their visibility and uses the adapter.
        if (getIntent().hasExtra("examId")) {//包含考试Id

            title = getIntent().getStringExtra("title");

            // The mode is read as a serialized extra and cast to ExamReleaseState.
            examMode = (ExamReleaseState) getIntent().getSerializableExtra("examMode");

            examId = getIntent().getIntExtra("examId", 0);

            //传入剩余时间leftTime
            leftTime = getIntent().getIntExtra("leftTime", 0);

            releaseAt = getIntent().getLongExtra("release_at", 0);

            needPicture = getIntent().getBooleanExtra("needPicture", false);

            offlineAt = getIntent().getLongExtra("offlineAt", 0);

            startAt = getIntent().getLongExtra("startAt", 0);

            // examApi must be ready before any submit, delete or difficulty request.
            examApi = ApiClient.getApiRetrofit().create(ExamApi.class);

            //初始化界面
            initViews();
            //初始化数据
            initExamData();

        } else {
            // In this branch examMode is still its default EXAM, so the refresh event is always
            // posted before finishing.
            if (examMode == ExamReleaseState.EXAM) {
                EventBus.getDefault().post(new ExamRefreshEvent());
            }
            finish();
        }
    }

    /**
     * KeyCode_Back 返回键
     */
    @Override
    public void onBackPressed() {
        // Only the system back key posts the refresh event in exam mode; the back icon in onClick
        // just finishes.
        super.onBackPressed();

        if (examMode == ExamReleaseState.EXAM) {
            EventBus.getDefault().post(new ExamRefreshEvent());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling stops onFinish from submitting automatically after the page is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_confirm:

                // Focus moves off any blank first, so its last text is sent before the
                // confirmation dialog.
                rootView.requestFocus();

                // With unanswered questions the dialog states how many, e.g. 10 − 7 = 3; both
                // dialogs submit only through their confirm button.
                if (answeredCount < questionCount) {
                    new MaterialDialog.Builder(this)
                            .content(String.format("有%d道题目未完成作答，确认交卷吗？", questionCount - answeredCount))
                            .negativeText("取消")
                            .positiveText("确定")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    materialDialog.dismiss();
                                    submitExam(false);
                                }
                            })
                            .show();
                } else {
                    new MaterialDialog.Builder(this)
                            .content("交卷后无法修改答案，确认交卷吗？")
                            .positiveText("确定")
                            .negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    materialDialog.dismiss();
                                    submitExam(false);
                                }
                            }).show();
                }
                break;

            case R.id.questions_card://考试答题情况卡

                // With no questions loaded the card does nothing.
                if (questionMarks.size() == 0) {
                    break;
                }

                // In exam mode a question is marked done (type 1) only when its item extras size
                // is at least its sub-question count; the dialog receives the done total and
                // the current position.
                if (examMode == ExamReleaseState.EXAM) {

                    List<QuestionsCardContestDialog.ContestQuestionItem> items = new ArrayList<>();

                    int doneCount = 0;
                    for (int i = 0; i < questionMarks.size(); i++) {
                        String label = questionMarks.get(i).question_id;
                        QuestionsCardContestDialog.ContestQuestionItem item = new QuestionsCardContestDialog.ContestQuestionItem();
                        item.number = i;
                        item.label = label;
                        if (i == currentPosition) {
                            item.selected = true;
                        }
                        item.type = 0;
                        QuestionItem questionItem = QuestionManager.getInstance().findByLabel(label);
                        if (subQuestionCounts.get(label) != null && subQuestionCounts.get(label) <= questionItem.extras.size()) {
                            item.type = 1;
                            doneCount++;
                        }

                        items.add(item);
                    }

                    final QuestionsCardContestDialog dialog = new QuestionsCardContestDialog();
                    dialog.showDialog(getSupportFragmentManager());
                    dialog.bindData(items, title, currentPosition, doneCount);
                    dialog.setItemClickListener(new ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            dialog.dismiss();
                            // After jumping, showQuestion is called directly and does not rely on
                            // the scroll listener.
                            layoutManager.scrollToPosition(position);
                            showQuestion(position);
                        }
                    });
                } else {
                    List<QuestionsCardContestDialog.ContestQuestionItem> items = new ArrayList<>();
                    for (int i = 0; i < questionMarks.size(); i++) {
                        String label = questionMarks.get(i).question_id;
                        QuestionsCardContestDialog.ContestQuestionItem item = new QuestionsCardContestDialog.ContestQuestionItem();
                        item.number = i;
                        item.label = label;
                        if (i == currentPosition) {
                            item.selected = true;
                        }
                        // In release mode type 2 marks is_right == 1 and type 3 everything else,
                        // and every question counts toward the total.
                        item.type = questionMarks.get(i).is_right == 1 ? 2 : 3;

                        items.add(item);
                    }

                    final QuestionsCardContestDialog dialog = new QuestionsCardContestDialog();
                    dialog.showDialog(getSupportFragmentManager());
                    dialog.bindData(items, title, currentPosition, items.size());
                    dialog.setItemClickListener(new ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            dialog.dismiss();
                            layoutManager.scrollToPosition(position);
                            showQuestion(position);
                        }
                    });
                }
                break;

            case R.id.tv_score:

                View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_contest_result, null);

                TextView tv_release_time = (TextView) dialogView.findViewById(R.id.tv_release_time);
                TextView tv_score = (TextView) dialogView.findViewById(R.id.tv_score);
                TextView tv_total = (TextView) dialogView.findViewById(R.id.tv_total);
                TextView tv_slogan = (TextView) dialogView.findViewById(R.id.tv_slogan);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

                // releaseAt holds seconds and is converted to milliseconds for the formatted
                // release time.
                tv_release_time.setText("答案公布时间：" + sdf.format(new Date(releaseAt * 1000)));
                tv_score.setText("" + score);

                tv_total.setText("" + totalScore);

                // The comment line is shown only when loadExamExplain supplied one.
                if (!TextUtils.isEmpty(slogan)) {
                    tv_slogan.setText(slogan);
                    tv_slogan.setVisibility(View.VISIBLE);
                } else {
                    tv_slogan.setVisibility(View.GONE);
                }

                new MaterialDialog.Builder(this)
                        .customView(dialogView, false)
                        .show();

                break;

            case R.id.iv_back:
                finish();
                break;
        }
        // Every click, whichever branch ran, is passed to the click-tracking helper at the end.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /*
     *  handler情况处理
     */

    public static class ExamActivityHandler extends Handler {
        /**
         * Holds the page weakly, so queued upload messages do not keep a destroyed activity alive.
         */
        private WeakReference<ExamActivity> activityRef;

        public ExamActivityHandler(ExamActivity activityInstance) {
            activityRef = new WeakReference<>(activityInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Redraws the picture list of one sub-question after a single image finishes
                // compressing.
                case MSG_REFRESH_ITEM: {

                    // The message object is cast before the activity check; when the activity is
                    // gone the message is dropped.
                    ContestPagerAdapter.AnswerState state = (ContestPagerAdapter.AnswerState) msg.obj;
                    if (activityRef.get() == null)
                        return;

                    activityRef.get().pagerAdapter.updatePictureAnswer(state.index, state.subIndex, state.pictures, state.checkResult, true);
                    break;
                }

                // Sent once a whole batch finishes, to reset the picture answer with the final
                // list.
                case MSG_UPDATE_ANSWER: {

                    ContestPagerAdapter.AnswerState state = (ContestPagerAdapter.AnswerState) msg.obj;
                    if (activityRef.get() != null){
                        activityRef.get().pagerAdapter.resetPictureAnswer(state.index, state.subIndex, state.pictures, state.checkResult, state.count);
                    }
                    break;
                }

            }
        }
    }

    private static final int MSG_REFRESH_ITEM = 1;
    private static final int MSG_UPDATE_ANSWER = 2;

    /**
     * One subscriber per picked image. All subscribers of a batch share the same pictures and
     * successUploadPaths lists, so the last one to finish sees the full batch.
     */
    static class AnswerUploadSubscriber extends ZXSubscriber<String>{

        private ExamActivity activity;
        private UploadAnswerUtil.UploadParams params;

        private String origin;
        private int index;
        private int subIndex;
        private List<String> pictures;
        /**
         * Index in pictures of this image's placeholder.
         */
        private int position; //全局
        private List<String> successUploadPaths;
        /**
         * Number of images in the batch; the batch is complete when successUploadPaths reaches it.
         */
        private int count;

        AnswerUploadSubscriber(ExamActivity activity,
                               UploadAnswerUtil.UploadParams params,
                               Context context,
                               String origin,
                               int index,
                               int subIndex,
                               List<String> pictures,
                               int position,
                               List<String> successUploadPaths,
                               int count) {

            super(context);

            this.activity = activity;

            this.params = params;

            this.origin = origin;

            this.index = index;

            this.subIndex = subIndex;

            this.pictures = pictures;

            this.position = position;

            this.successUploadPaths = successUploadPaths;

            this.count = count;

        }

        @Override
        public void onNext(String path) {
            super.onNext(path);

            // 压缩完成，用压缩后的路径替换占位
            pictures.set(position, path);
            // The placeholder is replaced by the emitted path and the success recorded. An image
            // that ends in onError never adds to successUploadPaths, so that batch never sends the
            // completion message.
            successUploadPaths.add(path);

            // 刷新当前图片
            Message msg = new Message();
            // Each finished image triggers an immediate refresh of its sub-question's picture list
            // on the main thread.
            msg.obj = new ContestPagerAdapter.AnswerState(index, subIndex, pictures, 0, 0);
            msg.what = MSG_REFRESH_ITEM;
            activity.handler.sendMessage(msg);

            // 本次所选图片全部处理完成
            if (successUploadPaths.size() == count) {
                Message msgC = new Message();
                // The values follow the order of the resetPictureAnswer call in uploadImages
                // (current page, upload position, list, sub index, 0), so the handler repeats that
                // call with the updated list.
                msgC.obj = new ContestPagerAdapter.AnswerState(activity.currentPosition, index, pictures, subIndex, 0);
                msgC.what = MSG_UPDATE_ANSWER;
                activity.handler.sendMessage(msgC);
            }
        }
    }
}
