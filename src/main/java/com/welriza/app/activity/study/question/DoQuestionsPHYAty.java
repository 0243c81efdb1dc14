/*
 * Runs a horizontally paged quiz screen for one exercise, one question per page, where the user
 * answers, submits, buys analysis and adds questions to a mistake notebook. onCreate reads the
 * ExerciseTransPackage from the intent and asks the presenter for the question list.
 * onQuestionsLoaded indexes that list and jumps to the start question. showQuestion fetches each
 * question's details lazily into responseMap, and onQuestionLoaded refreshes the page, buttons and
 * status badge. Answers typed on a page live in QuestionManager items, and checkAndSubmit turns
 * them into JSON for the presenter. The fields pendingPrice, analysisRequested and lastSubmittedId
 * carry state from a button tap to the later presenter callback that finishes it.
 */
package com.welriza.app.activity.study.question;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.user.EditUserInfoActivity;
import com.welriza.app.activity.user.achievement.AchievementItem;
import com.welriza.app.activity.user.achievement.AchievementItemFactory;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.adapter.question.QuestionDetailAdapter;
import com.welriza.app.adapter.question.QuestionPagerAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.exercise.ExerciseTransPackage;
import com.welriza.app.bean.exercise.QuestionResponse;
import com.welriza.app.bean.exercise.QuestionsResponse;
import com.welriza.app.bean.exercise.SubmitResponse;
import com.welriza.app.bean.exercise.question.AnswerRequest;
import com.welriza.app.bean.subject.Subject;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.function.imageviewer.ImageViewerAty;
import com.welriza.app.function.imageviewer.imageitem.BaseImageItem;
import com.welriza.app.function.imageviewer.imageitem.UrlFileImageItem;
import com.welriza.app.function.share.ShareActionExecutor;
import com.welriza.app.function.share.ShareContent;
import com.welriza.app.function.share.ShareDialogHelper;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.mvp.question.QuestionContract;
import com.welriza.app.mvp.question.QuestionPresenterImpl;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.widget.NoAlphaItemAnimator;
import com.welriza.app.widget.better_recyclerview.BetterRecyclerView;
import com.welriza.app.widget.button.StateButton;
import com.welriza.app.widget.dialog.AddMistakeNoteDialog;
import com.welriza.app.widget.dialog.ExerciseAchieveDialog;
import com.welriza.app.widget.dialog.QuesReportProblemDialog;
import com.welriza.app.widget.dialog.QuestionsCardPHYDialog;
import com.coorchice.library.SuperTextView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import api.MistakeNoteApi;
import prefs.PrefKeys;
import base.BaseResponse;

import rx.Observable;

/**
 * Screen state sits in several collections keyed by question id or by list position, and they must
 * agree with questionList, which onQuestionsLoaded replaces.
 */
public class DoQuestionsPHYAty extends BaseActivity implements QuestionContract.QuestionView, QuestionPagerAdapter.PagerListener {
    private static final String LOG_TAG = "DoQuestionsPHYAty";
    /**
     * Badge showing the 1-based position of the current question; its colors follow
     * indexStatusMap.
     */
    private SuperTextView indexText;
    private TextView idText;
    private TextView difficultyText;
    private StateButton analysisButton;
    private StateButton mistakeButton;
    private StateButton submitButton;
    private ProgressBar progressBar;
    private TextView titleText;
    /**
     * Outer horizontal pager; each page's holder has its own inner RecyclerView with the
     * question's rows, analysis included.
     */
    private BetterRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private QuestionPagerAdapter pagerAdapter;

    private QuestionPresenterImpl presenter;
    private Gson gson;
    /**
     * JSON of the pending submission, built by checkAndSubmit and read by sendAnswers; it is reset
     * to an empty string at the start of each check.
     */
    private String answerJson;
    private String lastSubmittedId;
    /**
     * Launch parameters from the intent: the child id to load, the start index, the titles, and
     * the parent id used in the saved progress string.
     */
    private ExerciseTransPackage transPackage;

    private int questionCount = 0;
    /**
     * Position in questionList of the page on screen; showQuestion changes it before any
     * confirmation dialog can roll it back.
     */
    private int currentIndex = 0;
    private String exerciseTitle = "";

    /**
     * False by default, and set to true only by the mistake button's purchase paths.
     */
    private boolean analysisRequested = false;

    /**
     * Full question details by id, filled by onQuestionLoaded; an id missing here is fetched when
     * shown, and the button handlers return early while it is missing.
     */
    private Map<String, QuestionResponse> responseMap = new HashMap<>();
    /**
     * Maps question id to list position, so detail responses, which carry only the id, can find
     * their page and status slot.
     */
    private Map<String, Integer> idToIndexMap = new HashMap<>();
    private SparseArray<Integer> sparseStatusMap = new SparseArray<>();
    /**
     * Answer status per position: 0 not submitted, 2 right, 3 submitted but not right; readers
     * unbox the value, so each shown position needs an entry.
     */
    private Map<Integer, Integer> indexStatusMap = new HashMap<>();
    private List<QuestionsResponse.Question> questionList = new ArrayList<>();
    private int pendingPrice = 0;

    /**
     * Parcels the package under the key "transPackage", the same key onCreate checks before
     * reading it.
     */
    public static void start(Context context, ExerciseTransPackage exerciseTransPackage) {
        Intent intent = new Intent(context, DoQuestionsPHYAty.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("transPackage", exerciseTransPackage);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_questions_phy);
        // Without the extra, or if it unparcels to null, the activity closes before any view or
        // presenter is created.
        if (!this.getIntent().hasExtra("transPackage")) {
            this.finish();
            return;
        }
        transPackage = this.getIntent().getExtras().getParcelable("transPackage");
        if (transPackage == null) {
            this.finish();
            return;
        }
        this.exerciseTitle = transPackage.getTitle();
        this.presenter = new QuestionPresenterImpl(this, this);
        // serializeNulls keeps sub-answers whose answer is null in the submitted JSON, so each
        // sub-question keeps its slot as an explicit null.
        this.gson = new GsonBuilder().serializeNulls().create();
        // initViews runs before the load, because the load callback writes to pagerAdapter and
        // layoutManager, which are created there; the child id is sent as a string.
        initViews();
        presenter.loadQuestions(transPackage.getChild_id() + "");
    }

    @Override
    public void setPresenter(QuestionContract.QuestionPresenter presenter) {

    }

    /**
     * A non-null message means the load failed: it is toasted and no state changes.
     */
    @Override
    public void onQuestionsLoaded(List<QuestionsResponse.Question> questions, int total, String message) {
        if (message != null) {
            App.getInstance().showToast(message);
            return;
        }
        questionList = questions;
        pagerAdapter.setQuestions(questions);
        int targetIndex = 0;
        List<QuestionItem> items = new ArrayList<>();
        for (int i = 0; i < questionList.size(); i++) {
            this.idToIndexMap.put(questionList.get(i).getQuestion_id(), i);
            // Status is 2 when is_right is 1, else 3 when submitted, else 0; the right check wins,
            // so a submitted right answer gets 2, and is_right 0 with submitted gives 3.
            int style = 0;
            if (questionList.get(i).getIs_right() == 1) {
                style = 2;
            } else if (questionList.get(i).isSubmitted()) {
                style = 3;
            }
            indexStatusMap.put(i, style);

            // One QuestionItem per question, labelled with the question id; its extras later hold
            // the user's answers keyed by sub-question index.
            QuestionItem item = new QuestionItem();
            item.index = i;
            item.label = questionList.get(i).getQuestion_id();
            item.type = questionList.get(i).getIs_right();
            item.checked = questionList.get(i).isSubmitted();
            items.add(item);
        }
        QuestionManager.getInstance().setItems(items);
        this.questionCount = questionList.size();
        // With no questions there is nothing to show, and the status lookups and list access below
        // need at least one entry.
        if (questionList.isEmpty()) {
            return;
        }
        // On the first load currentIndex is still 0 here; showQuestion rewrites the badge for the
        // real target.
        indexText.setText(currentIndex + 1 + "");
        updateIndexStyle();

        String qId = questionList.get(0).getQuestion_id();
        // The package's start index is used only if it lies in [0, size); for example, index 5
        // with 3 questions falls back to the first question.
        if (transPackage != null && transPackage.getQuestion_index() >= 0 && transPackage.getQuestion_index() < questionList.size()) {
            targetIndex = transPackage.getQuestion_index();
            qId = questionList.get(targetIndex).getQuestion_id();
        }
        // currentIndex is set before showQuestion, so showQuestion sees previous equal to the
        // target and the unsubmitted-input check looks at that same question, which has no input
        // yet.
        currentIndex = targetIndex;
        layoutManager.scrollToPosition(targetIndex);
        showQuestion(currentIndex);
    }

    /**
     * Binds views, builds the snapping pager and attaches every click handler; the three action
     * buttons stay hidden until updateButtons sees a loaded question.
     */
    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(exerciseTitle);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        indexText = (SuperTextView) findViewById(R.id.text);
        idText = (TextView) findViewById(R.id.text1);
        difficultyText = (TextView) findViewById(R.id.text2);

        analysisButton = (StateButton) findViewById(R.id.analysis);
        mistakeButton = (StateButton) findViewById(R.id.mistake);
        submitButton = (StateButton) findViewById(R.id.btn_submit);

        analysisButton.setVisibility(View.GONE);
        mistakeButton.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);

        recyclerView = (BetterRecyclerView) findViewById(R.id.recyclerView);
        // Paging touch slop together with PagerSnapHelper makes the horizontal list settle on
        // exactly one question per screen.
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
        recyclerView.setItemAnimator(new NoAlphaItemAnimator());
        layoutManager = new LinearLayoutManager(this, OrientationHelper.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When a swipe settles, the first visible position becomes current; settling on
                // the same page, or with nothing laid out (-1), is ignored.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (firstVisibleItem < 0) {
                        return;
                    }
                    if (currentIndex != firstVisibleItem) {
                        showQuestion(firstVisibleItem);
                    }
                }
            }
        });
        pagerAdapter = new QuestionPagerAdapter();
        pagerAdapter.setListener(this);
        recyclerView.setAdapter(pagerAdapter);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSubmit();
            }
        });
        findViewById(R.id.questions_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (questionList == null) {
                    return;
                } else {
                    List<QuestionsCardPHYDialog.Question> questions = new ArrayList<>();
                    for (int i = 0; i < questionList.size(); i++) {
                        QuestionsResponse.Question question = questionList.get(i);
                        QuestionsCardPHYDialog.Question q = new QuestionsCardPHYDialog.Question();
                        q.number = i;
                        q.text = question.getQuestion_id();
                        if (i == currentIndex) {
                            q.selected = true;
                        }
                        // answerType is 2 if submitted and right, 3 if submitted otherwise, 1 if
                        // unsubmitted but with local input, 0 otherwise; it reads the live list
                        // fields and QuestionManager on each open.
                        int answerType = 0;
                        if (question.isSubmitted()) {
                            answerType = 3;
                            if (question.getIs_right() == 1) {
                                answerType = 2;
                            }
                        } else {
                            QuestionItem questionItem = QuestionManager.getInstance().findByLabel(question.getQuestion_id());
                            if (questionItem != null) {
                                if (questionItem.extras.size() > 0) {
                                    answerType = 1;
                                }
                            }
                        }
                        q.answerType = answerType;
                        questions.add(q);
                    }
                    final QuestionsCardPHYDialog dialog = new QuestionsCardPHYDialog();
                    dialog.showDialog(getSupportFragmentManager());
                    dialog.setData(questions, exerciseTitle, currentIndex, 0, false);
                    dialog.setClickListener(new ItemClickListener() {
                        @Override
                        public void onItemClick(View v, int Id) {
                            // Picking a question jumps without animation, aligning it to the left
                            // edge, then shows it, which also runs the unsubmitted-input check for
                            // the question being left.
                            dialog.dismiss();
                            layoutManager.scrollToPositionWithOffset(Id, 0);
                            showQuestion(Id);
                        }
                    });
                }
            }
        });
        analysisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (questionList == null || questionList.size() == 0) {
                    return;
                }
                final String questionId = questionList.get(currentIndex).getQuestion_id();
                // The handler needs the cached details, so a tap before they load does nothing.
                QuestionResponse response = responseMap.get(questionId);
                if (response == null) {
                    return;
                }

                // Analysis counts as owned when its HTML is present or paid_result is 1; then the
                // tap only scrolls the current page's inner list to the analysis row.
                if (response.getHtml_analysis() != null || response.getPaid_result() == 1) { //有解析了
                    //找到recyclerview，滚动到解析位置
                    QuestionPagerAdapter.QuestionListVH holder = (QuestionPagerAdapter.QuestionListVH) recyclerView.findViewHolderForAdapterPosition(currentIndex);
                    // The holder is null when the page is not laid out, and the inner position is
                    // -1 when the adapter has no analysis row for this id; both cases do nothing.
                    if (holder == null) {
                        return;
                    }
                    RecyclerView qRecycle = holder.recyclerView;
                    int position = pagerAdapter.getAnalysisIndex(questionList.get(currentIndex).getQuestion_id());
                    if (position == -1) {
                        return;
                    }
                    // SNAP_TO_START brings the analysis row to the top of the inner list rather
                    // than to the nearest edge.
                    RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(activityContext) {
                        @Override
                        public int getVerticalSnapPreference() {
                            return LinearSmoothScroller.SNAP_TO_START;
                        }
                    };
                    smoothScroller.setTargetPosition(position);
                    qRecycle.getLayoutManager().startSmoothScroll(smoothScroller);
                } else {
                    //判断交互方式
                    int flag = PreferenceUtil.getInt(activityContext, PrefKeys.PAY_ANALYSIS_TIP, 1);
                    // pendingPrice is kept so the success message in onDeleteResult can show the
                    // amount spent. It is reset to 0 after that message.
                    pendingPrice = response.getPrice();
                    // PAY_ANALYSIS_TIP defaults to 1, so the price confirmation keeps appearing
                    // until the user once confirms with the no-reminder box ticked.
                    if (flag == 1) {
                        new MaterialDialog.Builder(activityContext).content("看解析需花费" + response.getPrice() + "个质子").positiveText(
                                "确定").negativeText("取消").checkBoxPrompt("不再提醒", false, null).
                                positiveColor(getResources().getColor(R.color.themeColor)).onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The purchase request goes out before the preference is written;
                                // the negative button has no callback here, so cancelling sends
                                // nothing.
                                presenter.deleteQuestion(questionId);
                                // The preference becomes 0 when dialog.isPromptCheckBoxChecked() is true and 1
                                // otherwise. The confirm dialog appears again only while the
                                // preference is 1.
                                int interactiveFlag = dialog.isPromptCheckBoxChecked() ? 1 : 0;
                                PreferenceUtil.putInt2(activityContext, PrefKeys.PAY_ANALYSIS_TIP, interactiveFlag ^ 1);
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        // With reminders off, the purchase is requested at once without a dialog.
                        presenter.deleteQuestion(questionId);
                    }
                }
            }
        });
        mistakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (questionList == null || questionList.size() == 0) {
                    return;
                }
                final String questionId = questionList.get(currentIndex).getQuestion_id();

                QuestionResponse response = responseMap.get(questionId);
                if (response == null)
                    return;
                // Questions without analysis, or with its HTML already loaded, go straight to the
                // notebook; only unloaded analysis needs a purchase first, and onDeleteResult then
                // adds the question.
                if (!response.isHasAnalysis()) {
                    addMistakeNote(questionId);
                } else if (response.getHtml_analysis() != null) {
                    addMistakeNote(questionId);
                } else {
                    // This reads the same PAY_ANALYSIS_TIP key as the analysis button, so ticking
                    // no-reminder in either dialog silences both.
                    int interactiveFlag = PreferenceUtil.getInt(activityContext, PrefKeys.PAY_ANALYSIS_TIP, 1);
                    pendingPrice = response.getPrice();
                    if (interactiveFlag == 1) {
                        new MaterialDialog.Builder(activityContext)
                                .content("尚未获取解析，是否花费" + response.getPrice() + "个质子获取解析，并将题目加入错题本")
                                .positiveText("确定").negativeText("取消").checkBoxPrompt("不再提醒", false, null).
                                positiveColor(getResources().getColor(R.color.themeColor)).onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Marks the purchase as coming from the mistake button, so
                                // onDeleteResult also adds the question to the mistake notebook.
                                // The flag is cleared at the end of that callback.
                                analysisRequested = true;
                                presenter.deleteQuestion(questionId);
                                // Same preference rule as the analysis button: 0 when dialog.isPromptCheckBoxChecked()
                                // is true, otherwise 1.
                                int interactiveFlag = dialog.isPromptCheckBoxChecked() ? 1 : 0;
                                PreferenceUtil.putInt2(activityContext, PrefKeys.PAY_ANALYSIS_TIP, interactiveFlag ^ 1);
                                dialog.dismiss();

                            }
                        }).show();
                    } else {
                        // The flag is set before the request, so the result callback can see it.
                        analysisRequested = true;
                        presenter.deleteQuestion(questionId);
                    }

                }

            }
        });
    }

    /**
     * Stores one question's details, copies its submitted answers into the matching
     * QuestionManager item, and refreshes the list entry, the pager page, the status slot, the
     * buttons and the badge.
     */
    @Override
    public void onQuestionLoaded(QuestionResponse response, int total, String message) {
        if (message != null) {
            App.getInstance().showToast(message);
            return;
        }

        // The item is the one registered under this id in onQuestionsLoaded.
        QuestionItem item = QuestionManager.getInstance().findByLabel(response.getQuestion_id());
        // Only sub-answers flagged answered == 1 are copied, keyed by their index in user_answer;
        // other slots keep any local input they already had.
        if (response.isSubmitted()) {
            for (int i = 0; i < response.getUser_answer().size(); i++) {
                if (response.getUser_answer().get(i).getAnswered() == 1) {
                    item.extras.put(i, response.getUser_answer().get(i).getAnswer());
                }
            }

            QuestionManager.getInstance().replaceItem(item);
        }

        responseMap.put(response.getQuestion_id(), response);
        //完成列表的刷新
        if (idToIndexMap.get(response.getQuestion_id()) != null) {
            questionList.get(idToIndexMap.get(response.getQuestion_id())).setIs_right(response.getIs_right());
            questionList.get(idToIndexMap.get(response.getQuestion_id())).setSubmitted(response.isSubmitted());
        }

        pagerAdapter.updateQuestion(response.getQuestion_id(), response);
        // Same status rule as onQuestionsLoaded: 2 right, 3 submitted otherwise, 0 not submitted.
        int style = 0;
        int qIndex = idToIndexMap.get(response.getQuestion_id());
        if (response.getIs_right() == 1) {
            style = 2;
        } else if (response.isSubmitted()) {
            style = 3;
        }
        indexStatusMap.put(qIndex, style);
        // updateButtons uses this response, while updateIndexStyle uses the status at
        // currentIndex.
        updateButtons(response);
        updateIndexStyle();
    }

    /**
     * Makes targetIndex current and updates the badge text. It then fetches the details if they
     * are not cached, leaving the refresh to onQuestionLoaded, or refreshes from the cache. Last,
     * it checks the question just left for unsubmitted input.
     */
    private void showQuestion(int targetIndex) {
        // previous is captured before currentIndex changes, so confirmSwitchQuestion can roll back
        // to it.
        int previous = currentIndex;
        this.currentIndex = targetIndex;
        indexText.setText(currentIndex + 1 + "");
        QuestionsResponse.Question question = questionList.get(currentIndex);
        final String qId = question.getQuestion_id();
        if (responseMap.get(qId) == null) {
            presenter.loadQuestion(qId);
        } else {
            updateButtons(responseMap.get(qId));
            updateIndexStyle();
        }
        confirmSwitchQuestion(previous);
    }

    /**
     * Shows id and difficulty and lays out the action bar: with analysis there are three buttons
     * weighted 1.5 for submit and 1 for the others; without it, analysis is hidden and submit and
     * mistake share the width equally.
     */
    private void updateButtons(QuestionResponse response) {
        idText.setText("ID " + response.getQuestion_id());
        difficultyText.setText("难度 " + response.getDiffcult());
        // A question already answered right cannot be submitted again.
        if (response.getIs_right() == 1) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
        boolean answered = response.isSubmitted();
        if (response.isHasAnalysis()) {
            analysisButton.setVisibility(View.VISIBLE);
            mistakeButton.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) submitButton.getLayoutParams();
            params.weight = 1.5f;
            LinearLayout.LayoutParams mparams = (LinearLayout.LayoutParams) mistakeButton.getLayoutParams();
            mparams.weight = 1f;
            LinearLayout.LayoutParams aparams = (LinearLayout.LayoutParams) analysisButton.getLayoutParams();
            aparams.weight = 1f;
            // The analysis button is disabled and dimmed to 0.3 alpha until the question has been
            // submitted.
            if (answered) {
                analysisButton.setEnabled(true);
                analysisButton.setAlpha(1);
            } else {
                analysisButton.setEnabled(false);
                analysisButton.setAlpha(0.3f);
            }
        } else {
            analysisButton.setVisibility(View.GONE);
            mistakeButton.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) submitButton.getLayoutParams();
            params.weight = 1.0f;
            LinearLayout.LayoutParams mparams = (LinearLayout.LayoutParams) mistakeButton.getLayoutParams();
            mparams.weight = 1f;
        }

        // The mistake button follows the same submitted rule, whether or not the question has
        // analysis.
        if (answered) {
            mistakeButton.setEnabled(true);
            mistakeButton.setAlpha(1);
        } else {
            mistakeButton.setEnabled(false);
            mistakeButton.setAlpha(0.3f);
        }
    }

    /**
     * Sends the add-wrong-question request on the schedulers from RxSchedulers. Code 1 opens
     * AddMistakeNoteDialog for this id, and any other code toasts the server message. Errors get
     * ZXSubscriber's own handling.
     */
    private void addMistakeNote(final String questionId) {
        ApiClient.getApiRetrofit().create(MistakeNoteApi.class).addWrongQuestion(questionId).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                if (response.getCode() == 1) {
                    final AddMistakeNoteDialog dialog = new AddMistakeNoteDialog();
                    dialog.showDialog(getSupportFragmentManager());
                    dialog.setMistakeId(questionId);
                } else {
                    App.getInstance().showToast(response.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * Runs after the switch has already happened. If the question left was not submitted but holds
     * local input, it asks for confirmation, and cancelling scrolls back and shows that question
     * again. The check is skipped once UNSUBMITTED_SWITCH_TIP is 0.
     */
    private void confirmSwitchQuestion(int previous) {
        // A final copy, so the dialog callbacks can use the position.
        final int freePrevious = previous;
        int flag = PreferenceUtil.getInt(this.activityContext, PrefKeys.UNSUBMITTED_SWITCH_TIP, 1);
        if (flag == 1) {
            int status = indexStatusMap.get(freePrevious);
            // Status 0 means not submitted, and extras.size() > 0 means at least one sub-answer
            // was typed; the item is looked up by position.
            if (status == 0 && QuestionManager.getInstance().getItem(freePrevious).extras.size() > 0) {
                new MaterialDialog.Builder(this.activityContext).content("您输入的答案尚未提交，确定切换到新题目吗？").positiveText("确定").negativeText("取消").checkBoxPrompt("不再提醒", false,
                        null).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // The preference becomes 0 when dialog.isPromptCheckBoxChecked() is true, which stops this
                        // prompt from appearing again. Otherwise it stays 1.
                        if (dialog.isPromptCheckBoxChecked()) {
                            PreferenceUtil.putInt2(activityContext, PrefKeys.UNSUBMITTED_SWITCH_TIP, 0);
                        } else {
                            PreferenceUtil.putInt2(activityContext, PrefKeys.UNSUBMITTED_SWITCH_TIP, 1);
                        }
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        //取消切换，改回之前的状态
                        layoutManager.scrollToPosition(freePrevious);
                        showQuestion(freePrevious);
                    }
                }).show();
            }
        }
    }

    /**
     * Styles the badge from the status at currentIndex: 2 gives a white badge with a green outline
     * and text, 3 a red one, and anything else a filled badge with white text; corner and stroke
     * sizes are dp converted to pixels.
     */
    private void updateIndexStyle() {
        int status = indexStatusMap.get(currentIndex);
        if (status == 2) {
            indexText.setCorner(DensityUtil.dp2px(activityContext, 2.0f));
            indexText.setSolid(Color.parseColor("#ffffff"));
            indexText.setStrokeColor(Color.parseColor("#06B996"));
            indexText.setStrokeWidth(DensityUtil.dp2px(activityContext, 1.0f));
            indexText.setTextColor(Color.parseColor("#06B996"));
        } else if (status == 3) {
            indexText.setCorner(DensityUtil.dp2px(activityContext, 2.0f));
            indexText.setSolid(Color.parseColor("#ffffff"));
            indexText.setStrokeColor(Color.parseColor("#E33F3D"));
            indexText.setStrokeWidth(DensityUtil.dp2px(activityContext, 1.0f));
            indexText.setTextColor(Color.parseColor("#E33F3D"));
        } else {
            indexText.setCorner(DensityUtil.dp2px(activityContext, 2.0f));
            indexText.setSolid(Color.parseColor("#7385D0"));
            indexText.setStrokeWidth(0);
            indexText.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Builds the submission for the current question from its QuestionManager extras, one entry
     * per sub-question. An empty submission is refused, and a confirmation is asked when open
     * sub-questions are still blank.
     */
    private void checkAndSubmit() {
        final String qId = questionList.get(currentIndex).getQuestion_id();
        // Needs the cached details; a question already answered right is not resubmitted.
        if (responseMap.get(qId) == null) {
            return;
        }
        QuestionResponse response = responseMap.get(qId);
        if (response.getIs_right() == 1) {
            return;
        }
        answerJson = "";

        List<AnswerRequest> answerRequests = new ArrayList<>();
        AnswerRequest answerRequest = new AnswerRequest();
        answerRequest.id = qId;
        List<Map<String, Object>> subQuestionAnswers = new ArrayList<>();
        int answerCount = 0;
        int typeFourCount = 0;
        int canSubmit = 0;
        int mustSubmit = 0;
        // count comes from html_subquestion, and question_type is read at each index below count.
        int count = response.getHtml_subquestion().size();
        int[] questionType = response.getQuestion_type();
        for (int i = 0; i < count; i++) {
            Map<String, Object> subAnswer = new HashMap<>();
            subAnswer.put("id", i);
            Object answer = QuestionManager.getInstance().findByLabel(qId).extras.get(i);
            // Type 4 sub-questions send answer 0 and count neither as answered nor as open; the
            // others send the stored answer or an explicit null.
            if (questionType[i] == 4) {
                subAnswer.put("answer", 0);
            } else if (answer != null) {
                subAnswer.put("answer", answer);
                answerCount++;
            } else {
                subAnswer.put("answer", null);
            }

            subQuestionAnswers.add(subAnswer);

            //查找canSubmit数量
            if (questionType[i] != 4) {
                if (response.isSubmitted()) {
                    if (response.getUserAnswer(i) != null) {
                        QuestionResponse.UserAnswer userAnswer = response.getUserAnswer(i);
                        if (userAnswer.getAnswered() == 0) {
                            canSubmit++;
                            if (answer != null) {
                                mustSubmit++;
                            }
                        }
                    }
                } else {
                    canSubmit++;
                    if (answer != null) {
                        mustSubmit++;
                    }
                }
            } else {
                typeFourCount++;
            }
        }
        // canIgnore is true when every sub-question is type 4, so such a question may be sent with
        // zero answers.
        boolean canIgnore = false;
        if (typeFourCount == response.getHtml_subquestion().size()) {
            canIgnore = true;
        }
        // answerCount includes stored answers for sub-questions already submitted earlier, not
        // only new ones.
        if (answerCount == 0 && !canIgnore) { //未做一题时，不允许提交
            new MaterialDialog.Builder(activityContext).content("请填写答案后再提交").positiveText("确定")
                    .positiveColor(getResources().getColor(R.color.themeColor))
                    .show();
            return;
        }
        answerRequest.sub_answers = subQuestionAnswers;
        answerRequests.add(answerRequest);
        answerJson = gson.toJson(answerRequests);
        // Sends at once when every open sub-question has input; for example, 3 open and 2 filled
        // gives 3 > 2 and a confirmation, while 2 open and 2 filled sends directly.
        if (canIgnore || canSubmit <= mustSubmit) {
            // lastSubmittedId is set just before sending. onSubmitResult uses it to reload
            // that question, even if the user has paged away in the meantime.
            lastSubmittedId = qId;
            sendAnswers();
        } else {
            new MaterialDialog.Builder(activityContext).content("您仍有问题未作答，确定提交答案吗？").positiveText("确定").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    lastSubmittedId = qId;
                    sendAnswers();
                }
            }).show();
        }
    }

    /**
     * Before submitting, saves progress as "parentId,childId,index" under a key built from the
     * lowercased current subject name, and posts the same string on EventBus with EC_10018; for
     * example, parent 4, child 9 and index 2 store "4,9,2".
     */
    private void sendAnswers() {
        // index is the 0-based position at the moment of sending.
        final int index = currentIndex;
        String value = String.format("%d,%d,%d", transPackage.getParent_id(), transPackage.getChild_id(), index);
        Subject subject = SubjectManager.getCurrentSubject();
        PreferenceUtil.putString2(activityContext, "exercise_" + subject.getSubject().toLowerCase() + "_progress", value);
        EventBus.getDefault().post(new Event<>(C.EventCode.EC_10018, value));
        LogUtil.debug(LOG_TAG, "answerJson = " + answerJson);
        presenter.submitAnswers(answerJson);
    }

    /**
     * Handles the outcome of presenter.deleteQuestion for questionId. Code 1 reloads the question
     * so its analysis shows, toasts the spent pendingPrice, and adds the question to the notebook
     * when analysisRequested is set. On failure, two exact server messages are toasted as-is. Any
     * other failure opens the low-balance dialog, whose button leads to profile editing.
     */
    @Override
    public void onDeleteResult(String questionId, int code, String message) {
        if (code == 1) {
            presenter.loadQuestion(questionId);
            App.getInstance().showToastIcon("已获得解析，质子-" + pendingPrice, 0);
            pendingPrice = 0;
            if (analysisRequested) {
                addMistakeNote(questionId);
            }
        } else {
            if (!TextUtils.isEmpty(message)) {
                if ("已经查看过此题解析".equals(message)) {
                    App.getInstance().showToastIcon(message, 0);
                    analysisRequested = false;
                    return;
                }
                if ("此题没有解析".equals(message)) {
                    App.getInstance().showToastIcon(message, 0);
                    analysisRequested = false;
                    return;
                }
            }
            // The dialog's price is read from the cached response for this id.
            QuestionResponse response = responseMap.get(questionId);
            new MaterialDialog.Builder(activityContext).title("您的质子数不足")
                    .content("看解析需要花费" + response.getPrice() + "个质子。上传头像赠送50个质子")
                    .positiveText("好的").positiveColor(getResources().getColor(R.color.themeColor)).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    UserInfo info = App.getInstance().getCurrentUserInfo();
                    if (info != null) {
                        EditUserInfoActivity.start(activityContext, info, App.getInstance().getUserRole());
                    }
                    dialog.dismiss();
                }
            }).show();
        }
        // Reached after success and after the balance dialog alike, so the flag cannot carry over
        // to a later purchase made from the analysis button.
        analysisRequested = false;
    }

    /**
     * A non-null message is toasted and nothing is reloaded. Otherwise awards are toasted, and the
     * first achievement, if there is one, opens ExerciseAchieveDialog with a share action. Then
     * the question in lastSubmittedId is reloaded.
     */
    @Override
    public void onSubmitResult(SubmitResponse response, int code, String message) {
        if (message != null) {
            App.getInstance().showToast(message);
            return;
        }
        if (response != null) {
            String allAwardsDes = response.getAllAwardsDes();
            int iconRes = 0;
            if (!TextUtils.isEmpty(allAwardsDes)) {
                // The toast puts the first award's subject before the combined description and
                // appears only when that description is non-empty.
                String awardText = response.getAwards().get(0).subject + allAwardsDes;
                App.getInstance().showToastIcon(awardText, 0);
            }
            if (response.getAchievements().size() > 0) {
                final SubmitResponse.Achieve achieve = response.getAchievements().get(0);
                // The icon is taken from the first AchievementItem whose text equals the title;
                // with no match iconRes stays 0.
                for (AchievementItem item : AchievementItemFactory.getAchievementItems()) {
                    if (item.text.equals(achieve.current.title)) {
                        iconRes = item.iconRes;
                        break;
                    }
                }
                ExerciseAchieveDialog dialog = new ExerciseAchieveDialog(activityContext);
                dialog.show();
                dialog.setIcon(iconRes);
                dialog.setTitle("恭喜你,获得成就 “" + achieve.current.title + "”");
                dialog.setContent1(achieve.current.explain + "\n" + achieve.current.description);
                dialog.setContent2("下一成就 “" + achieve.next.title + "”\n" + achieve.next.explain);
                dialog.setShareClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share link is the web base url plus
                        // User/shareAchieve/userId/achievementId; without user info the tap does
                        // nothing.
                        ShareContent content = new ShareContent();
                        content.title = "我在「星辰学堂」获得了成就“" + achieve.current.title + "”";
                        content.summary = "";
                        UserInfo info = App.getInstance().getCurrentUserInfo();
                        if (info == null) {
                            return;
                        }
                        content.targetUrl = App.getInstance().getWebBaseUrl() + "User/shareAchieve/" + info.getUser_id() + "/"
                                + achieve.current.achievement_id;
                        ShareDialogHelper.show(DoQuestionsPHYAty.this, new ShareActionExecutor(content));
                    }
                });
            }
        }
        presenter.loadQuestion(lastSubmittedId);
    }

    /**
     * Public wrapper around bindToLifecycle, so Rx chains can end with this activity.
     */
    public <T> Observable.Transformer<T, T> bindLifecycle() {
        return bindToLifecycle();
    }

    /**
     * Callable from any thread, since the work is posted to the UI thread; hiding waits 500 ms,
     * and a hide already posted still runs after a show made within that delay.
     */
    @Override
    public void showLoading(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 500L);
                }
            }
        });
    }

    /**
     * Applies a vote toggle. Type 100 flips self_top and sets top to count, and 101 does the same
     * for self_interesting and interesting. If the page and its title row (inner position 0) are
     * laid out, the count and icon change directly and the adapter refreshes when the count
     * animation ends. With the title row missing, the adapter refreshes at once. With the page off
     * screen, no view changes.
     */
    @Override
    public void onScoreLoaded(final String questionId, int code, int type, int count) {
        if (code == 1) {
            final QuestionResponse response = responseMap.get(questionId);
            int position = idToIndexMap.get(questionId);
            // 100: 有用, 101: 有趣
            if (type == 100) {
                // The local flag flips on success, while count from the server becomes the new
                // total.
                if (response.getSelf_top() == 1) {
                    response.setSelf_top(0);
                } else {
                    response.setSelf_top(1);
                }
                response.setTop(count);
                QuestionPagerAdapter.QuestionListVH holder = (QuestionPagerAdapter.QuestionListVH) recyclerView.findViewHolderForAdapterPosition(position);
                if (holder == null) {
                    return;
                }
                QuestionDetailAdapter.TitleItemVH titleHolder = (QuestionDetailAdapter.TitleItemVH) holder.recyclerView.findViewHolderForAdapterPosition(0);
                if (titleHolder == null) {
                    pagerAdapter.updateQuestion(questionId, response);
                    return;
                }
                titleHolder.topCountView.setText("" + count);
                titleHolder.topCountView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        pagerAdapter.updateQuestion(questionId, response);
                    }
                });
                titleHolder.topIconView.setImageResource(response.getSelf_top() == 1 ? R.drawable.icon_useful_active : R.drawable.icon_useful_nor);
            } else if (type == 101) {
                if (response.getSelf_interesting() == 1) {
                    response.setSelf_interesting(0);
                } else {
                    response.setSelf_interesting(1);
                }
                response.setInteresting(count);
                QuestionPagerAdapter.QuestionListVH holder = (QuestionPagerAdapter.QuestionListVH) recyclerView.findViewHolderForAdapterPosition(position);
                if (holder == null) {
                    return;
                }
                QuestionDetailAdapter.TitleItemVH titleHolder = (QuestionDetailAdapter.TitleItemVH) holder.recyclerView.findViewHolderForAdapterPosition(0);
                if (titleHolder == null) {
                    pagerAdapter.updateQuestion(questionId, response);
                    return;
                }
                titleHolder.likeCountView.setText("" + count);
                titleHolder.likeCountView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        pagerAdapter.updateQuestion(questionId, response);
                    }
                });
                titleHolder.likeIconView.setImageResource(response.getSelf_interesting() == 1 ? R.drawable.icon_fine_active
                        : R.drawable.icon_fine_nor);
            }
        }
    }

    /**
     * Opens the image viewer on a single image whose url is IMAGE_HOST followed by the given path.
     */
    @Override
    public void onNoteChanged(String path) {
        String url = ApiClient.IMAGE_HOST + path;
        List<BaseImageItem> images = new ArrayList<>();
        UrlFileImageItem item = new UrlFileImageItem();
        item.setUrl(url);
        images.add(item);
        ImageViewerAty.start(this, images, 0);
    }

    /**
     * Acts on the question at currentIndex; delta is -1 when the user has already marked it useful
     * and +1 otherwise.
     */
    @Override
    public void onTopClick(View view, int position) {
        String qId = questionList.get(currentIndex).getQuestion_id();
        int delta = responseMap.get(qId).getSelf_top() == 1 ? -1 : 1;
        presenter.loadTop(qId, delta);
    }

    /**
     * Same toggle rule as onTopClick, using self_interesting.
     */
    @Override
    public void onLikeClick(View view, int position) {
        String qId = questionList.get(currentIndex).getQuestion_id();
        int delta = responseMap.get(qId).getSelf_interesting() == 1 ? -1 : 1;
        presenter.loadInteresting(qId, delta);
    }

    /**
     * Public wrapper around bindUntilEvent, for ending Rx chains at a chosen activity event.
     */
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindUntil(@NonNull com.trello.rxlifecycle.android.ActivityEvent event) {
        return bindUntilEvent(event);
    }

    /**
     * Opens the problem-report dialog for the current question, labelled parentTitle_title, with
     * its 1-based number.
     */
    @Override
    public void onLoadMore() {
        String qId = questionList.get(currentIndex).getQuestion_id();
        QuesReportProblemDialog dialog = new QuesReportProblemDialog();
        dialog.setQuestionInfo(qId, transPackage.getParentTitle() + "_" + transPackage.getTitle(), currentIndex + 1);
        dialog.showDialog(getSupportFragmentManager());
    }

    @Override
    public void onMultiQuestionsLoaded(List<QuestionResponse> responses, int total, String message) {
    }

    @Override
    public void onAnswerChanged() {
    }

}
