/*
 * Runs a question-answering screen in which each RecyclerView item is one question, swiped
 * horizontally one at a time, and questions are grouped into blocks of PAGE_SIZE that share an
 * indicator strip, a sliding cursor and one submit button. The presenter first delivers the
 * question list to onQuestionsLoaded, and navigation then goes through updateCurrentQuestion.
 * Entering a block for the first time calls requestPageQuestions, and onMultiQuestionsLoaded
 * stores the block's details in responseMap and its indicator states in pageStatus. The answers
 * the user types are kept as extras on QuestionManager items; doSubmitAnswers turns a block's
 * extras into JSON, and onSubmitResult then reloads the block. Nearly every callback reads
 * currentPage and currentIndex, so those two fields must track the question on screen.
 */
package com.welriza.app.activity.study.question;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.user.achievement.AchievementItem;
import com.welriza.app.activity.user.achievement.AchievementItemFactory;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.adapter.question.IndicatorAdapter;
import com.welriza.app.adapter.question.QuestionDetailAdapter;
import com.welriza.app.adapter.question.QuestionPagerAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.exercise.ExerciseTransPackage;
import com.welriza.app.bean.exercise.MultiQuestionsResponse;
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
import com.welriza.app.widget.button.StateButton;
import com.welriza.app.widget.dialog.AddMistakeNoteDialog;
import com.welriza.app.widget.dialog.ExerciseAchieveDialog;
import com.welriza.app.widget.dialog.QuesReportProblemDialog;
import com.welriza.app.widget.dialog.QuestionsCardBIODialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import api.MistakeNoteApi;
import base.BaseResponse;

import prefs.PrefKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

/**
 * Acts as the presenter's view, receiving load, submit and score results, and as the pager
 * adapter's listener, receiving answer edits, top and like clicks, note images and report
 * requests.
 */
public class DoQuestionsBIOAty extends BaseActivity implements QuestionContract.QuestionView, QuestionPagerAdapter.PagerListener {
    private static final String TAG = "DoQuestionsBIOAty";
    /**
     * Number of questions per block; block arithmetic such as index / PAGE_SIZE, the indicator
     * width, the item view cache size and the submit counter's denominator all depend on it.
     */
    private static final int PAGE_SIZE = 5;

    private QuestionPresenterImpl presenter;
    private Gson gson;
    /**
     * Set once from the loaded list; pageCount is the number of blocks, rounded up.
     */
    private int questionCount = 0;
    private int pageCount = 0;
    /**
     * Both are forced to -1 before the first navigation, so the first call to
     * updateCurrentQuestion always counts as a block change.
     */
    private int currentPage = 0;
    private int currentIndex = 0;
    /**
     * Ids of the questions included in the latest submission; rebuilt from scratch on every submit
     * attempt.
     */
    private List<String> submittedIds = new ArrayList<>();
    private String title = "";
    private ExerciseTransPackage transPackage;
    /**
     * Keyed by question id and filled only by onMultiQuestionsLoaded, so questions in blocks that
     * were never fetched have no entry, which is why several readers check for null.
     */
    private Map<String, QuestionResponse> responseMap = new HashMap<>();
    /**
     * Question id to position in questions, used to map server results back to list positions and
     * view holders.
     */
    private Map<String, Integer> questionIndexMap = new HashMap<>();
    /**
     * One entry per block, all set to false in onQuestionsLoaded and switched to true when that
     * block's details arrive; doSubmitAnswers refuses to run until it is true.
     */
    private SparseArray<Boolean> pageLoaded = new SparseArray<>();
    private SparseArray<Integer> pageRightCounts = new SparseArray<>();//每页做对题目数
    /**
     * Values are 0 for unsubmitted with no local answer, 1 for answered locally but not submitted,
     * 2 for right, and 3 for submitted but not all right; onAnswerChanged edits the stored arrays
     * in place.
     */
    private Map<Integer, int[]> pageStatus = new HashMap<>();//每页题目状态

    private List<QuestionsResponse.Question> questions = new ArrayList<>();
    /**
     * Built by doSubmitAnswers before any confirmation dialog, so the dialog's callback sends the
     * JSON captured at that moment.
     */
    private String answerJson;

    //Widgets
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private QuestionPagerAdapter pagerAdapter;

    private RecyclerView indicatorRecycler;
    private IndicatorAdapter indicatorAdapter;
    private ImageView indicatorCursor;
    /**
     * Current left margin of the indicator cursor in pixels; the next cursor animation starts from
     * it.
     */
    private int cursorOffset;
    /**
     * Width and height of one indicator cell, 32dp converted to pixels.
     */
    private int itemWidth;

    private TextView idText, difficultyText, attributesText, titleText;
    private StateButton submitButton, mistakeButton;
    private ProgressBar progressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_questions_bio);
        // Without the parcel there is nothing to load, so the activity closes before any view or
        // presenter setup.
        if (!getIntent().hasExtra("transPackage")) {
            finish();
            return;
        }
        transPackage = getIntent().getExtras().getParcelable("transPackage");
        if (transPackage == null) {
            finish();
            return;
        }

        title = transPackage.getTitle();

        presenter = new QuestionPresenterImpl(this, this);
        gson = new GsonBuilder().serializeNulls().create();

        // Views and adapters must exist before loading starts, because every presenter callback
        // writes into them.
        initViews();

        // The child id is turned into a string by concatenation and identifies which question set
        // to load.
        presenter.loadQuestions(transPackage.getChild_id() + "");
    }

    @Override
    public void onQuestionsLoaded(List<QuestionsResponse.Question> questions, int resultCode, String msg) {
        // A non-null message means failure; nothing is initialised, so the screen stays empty with
        // the cursor still hidden.
        if (msg != null) {
            App.getInstance().showToast(msg);
            return;
        }
        if (indicatorCursor.getVisibility() != View.VISIBLE)
            indicatorCursor.setVisibility(View.VISIBLE);
        this.questions = questions;
        pagerAdapter.setQuestions(questions);
        // Creates one QuestionItem per question and hands them to QuestionManager, where
        // findByLabel later looks them up by id and their extras hold the answers entered locally.
        List<QuestionItem> qlist = new ArrayList<>();
        for (int i = 0; i < this.questions.size(); i++) {
            questionIndexMap.put(this.questions.get(i).getQuestion_id(), i);
            QuestionItem item = new QuestionItem();
            item.index = i;
            item.label = this.questions.get(i).getQuestion_id();
            item.type = this.questions.get(i).getIs_right();
            item.checked = this.questions.get(i).isSubmitted();
            qlist.add(item);
        }
        QuestionManager.getInstance().setItems(qlist);
        questionCount = this.questions.size();
        // Rounds up: 12 questions give 12 / 5 = 2 full blocks plus a remainder of 2, so pageCount
        // becomes 3.
        pageCount = questionCount / PAGE_SIZE;
        if (questionCount % PAGE_SIZE != 0) {
            pageCount++;
        }
        for (int i = 0; i < pageCount; i++) {
            pageLoaded.put(i, false);
        }
        // Fills the indicator for block 0 with 1-based question numbers; updateCurrentQuestion
        // rebuilds it if the starting question lies in another block.
        int[] range = getPageRange(currentPage);
        List<IndicatorAdapter.IndicatorItem> items = new ArrayList<>();
        for (int i = range[0]; i <= range[1]; i++) {
            IndicatorAdapter.IndicatorItem item = new IndicatorAdapter.IndicatorItem();
            item.value = this.questions.indexOf(this.questions.get(i)) + 1;
            items.add(item);
        }
        indicatorAdapter.setItems(items);

        // With both at -1, oldIndex / PAGE_SIZE is 0 under Java's truncating division. A start in
        // block 0 therefore shows no switch dialog, and a start elsewhere calls
        // showSwitchConfirmDialog(-1), which returns early because block 0 has no pageStatus yet.
        currentPage = -1;
        currentIndex = -1;
        int index = 0;
        if (transPackage != null) {
            // The package can name a starting question; an out-of-range value leaves the start at
            // position 0.
            int qIndex = transPackage.getQuestion_index();
            if (qIndex >= 0 && qIndex < this.questions.size()) {
                String id = this.questions.get(qIndex).getQuestion_id();
                index = questionIndexMap.get(id);
            }
        }

        // Scrolling first and then updating keeps the shown item and the current index in step,
        // because the scroll listener only reacts when the visible position differs from
        // currentIndex.
        layoutManager.scrollToPosition(index);
        updateCurrentQuestion(index);
    }

    private void initViews() {
        progressBar = findViewById(R.id.progressBar);
        itemWidth = DensityUtil.dp2px(this, 32.0f);
        titleText = findViewById(R.id.tv_title);
        titleText.setText(title);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton = findViewById(R.id.btn_submit);
        mistakeButton = findViewById(R.id.mistake);

        indicatorRecycler = findViewById(R.id.indicator);
        indicatorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ViewGroup.LayoutParams layoutParams = indicatorRecycler.getLayoutParams();
        // Exactly PAGE_SIZE cells wide and one cell high, so a block's numbers fill the strip.
        layoutParams.width = itemWidth * PAGE_SIZE;
        layoutParams.height = itemWidth;
        indicatorAdapter = new IndicatorAdapter();
        indicatorAdapter.setItemSize(itemWidth);
        indicatorRecycler.setAdapter(indicatorAdapter);

        indicatorCursor = findViewById(R.id.indicator_cursor);
        indicatorCursor.setVisibility(View.INVISIBLE);
        // Deferred because the cursor's width is only known after layout; it centres the cursor
        // under the first cell, so with 96px cells and a 20px cursor the margin is 48 - 10 = 38.
        indicatorCursor.post(new Runnable() {
            @Override
            public void run() {
                cursorOffset = itemWidth / 2 - indicatorCursor.getWidth() / 2;
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicatorCursor.getLayoutParams();
                params.setMargins(cursorOffset, 0, 0, 0);
                indicatorCursor.requestLayout();
            }
        });
        indicatorAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Converts a cell in the current block to an absolute question index, so block 2,
                // cell 3 gives 13. currentIndex is assigned first, so updateCurrentQuestion sees
                // no block change and shows no switch dialog.
                int index = currentPage * PAGE_SIZE + position;
                layoutManager.scrollToPosition(index);
                currentIndex = index;
                updateCurrentQuestion(index);
            }
        });

        idText = findViewById(R.id.text1);
        difficultyText = findViewById(R.id.text2);
        attributesText = findViewById(R.id.text3);

        recyclerView = findViewById(R.id.recyclerView);
        // Paging touch slop together with PagerSnapHelper makes each swipe settle on exactly one
        // question.
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
        recyclerView.setItemAnimator(new NoAlphaItemAnimator());
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemViewCacheSize(PAGE_SIZE);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Reads the position only after scrolling settles, when the snapped item is the
                // first visible one; -1 is returned when nothing is laid out.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int index = layoutManager.findFirstVisibleItemPosition();
                    if (index < 0)
                        return;

                    // Skipping an unchanged index avoids repeated detail requests and switch
                    // dialogs after scrolls that end on the same question.
                    if (currentIndex != index) {
                        updateCurrentQuestion(index);
                    }
                }
            }
        });
        pagerAdapter = new QuestionPagerAdapter();
        pagerAdapter.setListener(this);
        recyclerView.setAdapter(pagerAdapter);
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(recyclerView);

        mistakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A mistake note is requested only for a question whose details are loaded and
                // which has been submitted, matching the enabled state set in updateQuestionInfo.
                if (questions == null || questions.size() == 0) {
                    return;
                }
                String question_id = questions.get(currentIndex).getQuestion_id();
                QuestionResponse r = responseMap.get(question_id);
                if (r == null) {
                    return;
                }
                if (!r.isSubmitted()) {
                    return;
                }
                requestAddMistakeNote(question_id);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmitAnswers();
            }
        });
        findViewById(R.id.questions_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (questions != null) {
                    List<QuestionsCardBIODialog.BioQuestionItem>  data = new ArrayList<>();
                    for (int i = 0; i < questions.size(); i++) {
                        QuestionsResponse.Question item = questions.get(i);
                        QuestionsCardBIODialog.BioQuestionItem bioItem = new QuestionsCardBIODialog.BioQuestionItem();
                        bioItem.number = i;
                        bioItem.label = item.getQuestion_id();
                        if (i == currentIndex) {
                            bioItem.selected = true;
                        }
                        // Builds the card states: 2 for submitted and right, 3 for submitted and
                        // not right, 1 for unsubmitted with local answers, and 0 for unsubmitted
                        // without; the initial 3 is always overwritten.
                        int type = 3;
                        if (item.isSubmitted()) {
                            type = item.getIs_right() == 1 ? 2 : 3;
                        } else {
                            // The submitted and right flags read from the Question objects above
                            // are copied from server details only in onMultiQuestionsLoaded, so
                            // questions in unloaded blocks show as 0 or 1.
                            QuestionItem question = QuestionManager.getInstance().findByLabel(item.getQuestion_id());
                            if (question != null && question.extras.size() > 0) {
                                type = 1;
                            } else {
                                type = 0;
                            }
                        }
                        bioItem.type = type;
                        data.add(bioItem);
                    }
                    QuestionsCardBIODialog dialog = new QuestionsCardBIODialog();
                    dialog.showDialog(getSupportFragmentManager());
                    dialog.bindData(data, title, currentIndex, currentPage, true);
                    dialog.setItemClickListener(new ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Unlike the indicator click, currentIndex is not set beforehand, so
                            // jumping to another block leads updateCurrentQuestion to offer the
                            // switch dialog for the block just left.
                            dialog.dismiss();
                            layoutManager.scrollToPosition(position);
                            updateCurrentQuestion(position);
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks the server to add the question to the mistake book. A response code of 1 opens the note
     * dialog for that question id, and any other code shows the server's message.
     */
    private void requestAddMistakeNote(final String questionId) {
        com.welriza.app.network.ApiClient.getApiRetrofit().create(MistakeNoteApi.class).addWrongQuestion(questionId)
                .compose(RxSchedulers.<BaseResponse>applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse base) {
                        super.onNext(base);
                        if (base.getCode() == 1) {
                            AddMistakeNoteDialog noteDialog = new AddMistakeNoteDialog();
                            noteDialog.showDialog(getSupportFragmentManager());
                            noteDialog.setMistakeId(questionId);
                        } else {
                            App.getInstance().showToast(base.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Requests details for every question of a block as one comma-joined id string; for block 1 of
     * 12 questions, positions 5 to 9 give five ids separated by commas. The reply is stored under
     * the block that asked for it, even when the user has moved to another block by then.
     */
    private void requestPageQuestions(final int page) {
        int[] datePosition = getPageRange(page);
        String ids = "";
        for (int i = datePosition[0]; i <= datePosition[1]; i++) {
            ids += questions.get(i).getQuestion_id() + ",";
        }
        // Removes the trailing comma; with an empty range the string stays empty.
        if (ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
        showLoading(true);
        ApiClient.getApiRetrofit().create(MistakeNoteApi.class).getMultiQuestions(ids, null, null)
                .compose(this.<MultiQuestionsResponse>bindToLifecycle())
                .compose(RxSchedulers.<MultiQuestionsResponse>applySchedulers())
                .subscribe(new ZXSubscriber<MultiQuestionsResponse>(activityContext) {
                    @Override
                    public void onNext(MultiQuestionsResponse response) {
                        super.onNext(response);
                        showLoading(false);
                        if (response.getCode() == 1) {
                            onMultiQuestionsLoaded(page, response.getQuestions(), null);
                        } else {
                            onMultiQuestionsLoaded(page, null, response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showLoading(false);
                    }
                });
    }

    /**
     * 页面切换，更新当前题目索引
     * @param index 当前题目位置
     */
    private void updateCurrentQuestion(int index) {
        int oldIndex = currentIndex;
        currentIndex = index;
        if (index >= questions.size()) {
            return ;
        }
        // The block is the integer quotient, so index 13 falls in block 2.
        int newPage = currentIndex / PAGE_SIZE;
        // On entering a new block, rebuilds the indicator numbers, restores saved states if the
        // block was loaded before, fetches details if it was not, and refreshes the submit
        // counter.
        if (newPage != currentPage) {
            currentPage = newPage;
            int[] datePosition = getPageRange(currentPage);
            List<IndicatorAdapter.IndicatorItem> items = new ArrayList<>();
            for (int i = datePosition[0]; i <= datePosition[1]; i++) {
                IndicatorAdapter.IndicatorItem item = new IndicatorAdapter.IndicatorItem();
                item.value = this.questions.indexOf(this.questions.get(i)) + 1;
                items.add(item);
            }
            indicatorAdapter.setItems(items);
            // Only previously loaded blocks have saved states; otherwise the cells keep their
            // default state until onMultiQuestionsLoaded fills them.
            if (pageStatus.get(currentPage) != null) {
                int[] states = pageStatus.get(currentPage);
                for (int i = 0; i < states.length; i++) {
                    indicatorAdapter.getItems().get(i).state = states[i];
                }
                indicatorAdapter.notifyDataSetChanged();
            }
            // Unboxes the Boolean stored for this block; onQuestionsLoaded stored false for every
            // block in range, so a value is present.
            if (!pageLoaded.get(currentPage)) {
                requestPageQuestions(currentPage);
            }
            updateSubmitButton();
        }
        // Slot within the block for the cursor, so index 13 gives slot 3.
        int offset = currentIndex % PAGE_SIZE;
        animateCursor(offset);
        String id = questions.get(currentIndex).getQuestion_id();
        // Before the block's details arrive there is no response, and the info bar is filled later
        // by onMultiQuestionsLoaded with the question on screen.
        if (responseMap.get(id) != null) {
            updateQuestionInfo(responseMap.get(id));
        }

        // Runs after the move has already happened; the dialog concerns answers left unsubmitted
        // in the block that was left.
        if (oldIndex / PAGE_SIZE != newPage) {
            showSwitchConfirmDialog(oldIndex);
        }
    }

    private void animateCursor(int index) {
        // Centre of cell k minus half the cursor width: with 96px cells, a 20px cursor and k = 3,
        // the margin is 7 * 48 - 10 = 326.
        int offset = (index * 2 + 1) * (itemWidth / 2) - indicatorCursor.getWidth() / 2;
        ValueAnimator va = ValueAnimator.ofInt(cursorOffset, offset);
        // Stored as the target at once, so a second call during the 100 ms animation starts from
        // where the first one is heading.
        cursorOffset = offset;
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offset = (Integer) animation.getAnimatedValue();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicatorCursor.getLayoutParams();
                params.setMargins(offset, 0, 0, 0);
                indicatorCursor.requestLayout();
            }
        });
        va.setDuration(100);
        va.start();
    }

    private void showSwitchConfirmDialog(final int index) {
        // The preference defaults to 1, and any other stored value turns the reminder off.
        if (PreferenceUtil.getInt(activityContext, PrefKeys.QUESTION_SWITCH_REMIND, 1) != 1) {
            return ;
        }
        int p = index / PAGE_SIZE;
        // A block whose details never loaded has no status array, so the reminder is skipped for
        // it.
        int[] status = pageStatus.get(p);
        if (status == null) {
            return ;
        }
        // Only state 1, answered locally but not submitted, triggers the reminder; right or
        // submitted questions do not.
        boolean areaAnswered = false;
        for (int i = 0; i < status.length; i++) {
            if (status[i] == 1) {
                areaAnswered = true;
                break;
            }
        }
        if (!areaAnswered) {
            return ;
        }
        new MaterialDialog.Builder(activityContext)
                .content("您输入的答案尚未提交，确定切换到新题目吗？")
                .positiveText("确定")
                .negativeText("取消")
                .checkBoxPrompt("不再提醒", false, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Stores 0 or 1 for the reminder preference according to dialog.isPromptCheckBoxChecked(), so
                        // the choice applies to all later switches.
                        if (dialog.isPromptCheckBoxChecked()) {
                            PreferenceUtil.putInt2(activityContext, PrefKeys.QUESTION_SWITCH_REMIND, 0);
                        } else {
                            PreferenceUtil.putInt2(activityContext, PrefKeys.QUESTION_SWITCH_REMIND, 1);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Returns to the question that was left; because that is a block change
                        // again, updateCurrentQuestion may offer this dialog for the block just
                        // visited.
                        layoutManager.scrollToPosition(index);
                        updateCurrentQuestion(index);
                    }
                })
                .show();
    }

    /**
     * Passes the package under the key that onCreate checks for and reads.
     */
    public static void start(Context context, ExerciseTransPackage pkg) {
        Intent i = new Intent(context, DoQuestionsBIOAty.class);
        Bundle b = new Bundle();
        b.putParcelable("transPackage", pkg);
        i.putExtras(b);
        context.startActivity(i);
    }

    /**
     * Returns the inclusive first and last positions of a block, clamped to the list: with 12
     * questions, block 2 gives 10 to 11. An empty list gives an end of -1, so callers' loops do
     * not run.
     */
    private int[] getPageRange(int page) {
        int[] ret = new int[2];
        int s = page * PAGE_SIZE;
        int e = s + PAGE_SIZE - 1;
        if (e > questions.size() - 1)
            e = questions.size() - 1;
        ret[0] = s;
        ret[1] = e;
        return ret;
    }

    /**
     * Shows id, difficulty and attributes for one loaded question; the attributes line is hidden
     * when empty.
     */
    private void updateQuestionInfo(QuestionResponse response) {
        idText.setText("ID " + response.getQuestion_id());
        difficultyText.setText("难度 " + response.getDiffcult());
        if (TextUtils.isEmpty(response.getAttributes())) {
            attributesText.setVisibility(View.GONE);
        } else {
            attributesText.setVisibility(View.VISIBLE);
            attributesText.setText(response.getAttributes());
        }
        // Mistake notes make sense only after submission, so unsubmitted questions get a disabled
        // button dimmed to 30% opacity.
        if (response.isSubmitted()) {
            mistakeButton.setEnabled(true);
            mistakeButton.setAlpha(1.0f);
        } else {
            mistakeButton.setEnabled(false);
            mistakeButton.setAlpha(0.3f);
        }
    }

    private void doSubmitAnswers() {
        // A block's responses must be loaded, because every question in the range is read from
        // responseMap without a null check.
        if (!pageLoaded.get(currentPage, false)) {
            return ;
        }
        int[] ranges = getPageRange(currentPage);
        int total = 0;
        int right = 0; //需作答且已填写的小题数
        int required = 0; //必须要做答的小题数
        submittedIds.clear();
        answerJson = "";
        List<AnswerRequest> list = new ArrayList<>();
        for (int i = ranges[0]; i <= ranges[1]; i++) {
            String id = questions.get(i).getQuestion_id();
            QuestionResponse response = responseMap.get(id);
            int is_right = response.getIs_right();
            // Questions already answered right are left out of the submission.
            if (is_right == 1) {
                continue;
            }
            AnswerRequest answer = new AnswerRequest();
            answer.id = id;
            List<Map<String, Object>> subjectAnsList = new ArrayList<>();

            // One map per sub-question, holding the index j and the answer entered locally at that
            // index; total counts every non-type-4 sub-question with a local answer.
            int size = response.getHtml_subquestion().size();
            int[] question_type = response.getQuestion_type();
            for (int j = 0; j < size; j++) {
                Map<String, Object> subject = new HashMap<>();
                subject.put("id", j);
                Object o = QuestionManager.getInstance().findByLabel(id).extras.get(j);
                // 类型4的小题不需要作答，固定提交0
                if (question_type[j] == 4) {
                    subject.put("answer", 0);
                } else {
                    if (o != null) {
                        subject.put("answer", o);
                        ++total;
                    } else {
                        subject.put("answer", null);
                    }
                }
                // required counts non-type-4 sub-questions still owed and right counts how many of
                // those have a local answer. For a submitted question, only sub-questions whose
                // earlier user answer has answered == 0 are owed.
                if (question_type[j] != 4) {
                    if (response.isSubmitted()) {
                        if (response.getUserAnswer(j) != null && response.getUserAnswer(j).getAnswered() == 0) {
                            ++required;
                            if (o != null) {
                                ++right;
                            }
                        }
                    } else {
                        ++required;
                        if (o != null) {
                            ++right;
                        }
                    }
                }
                subjectAnsList.add(subject);
            }
            // A question is sent only if the user entered at least one answer for it, and its id
            // is then recorded in submittedIds.
            if (QuestionManager.getInstance().findByLabel(id).extras.size() > 0) {
                answer.sub_answers = subjectAnsList;
                list.add(answer);
                submittedIds.add(id);
            }
        }
        // If nothing was filled in anywhere in the block, the user is asked to enter answers first
        // and nothing is sent.
        if (total == 0) {
            new MaterialDialog.Builder(activityContext)
                    .content("请填写答案后再提交")
                    .positiveText("确定")
                    .positiveColor(getResources().getColor(R.color.themeColor))
                    .show();
        } else {
            answerJson = gson.toJson(list);
            // Asks for confirmation when owed sub-questions are blank. For example, two
            // unsubmitted questions with three answerable sub-questions each, of which four are
            // filled, give required 6 and right 4, so the prompt appears.
            if (required > right) {
                new MaterialDialog.Builder(activityContext)
                        .content("您仍有问题未作答，确定提交答案吗？")
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                saveProgressAndSubmit();
                            }
                        })
                        .show();
            } else {
                saveProgressAndSubmit();
            }
        }
    }

    /**
     * Counter shown on the submit button: questions already right plus not-right questions with
     * local answers, out of the questions in the block. Questions whose details are not loaded are
     * skipped, so a fresh block shows 0.
     */
    private void updateSubmitButton() {
        int[] ranges = getPageRange(currentPage);
        int total = 0;
        int right = 0;
        for (int i = ranges[0]; i <= ranges[1]; i++) {
            String id = questions.get(i).getQuestion_id();
            int is_right = -1;
            if (responseMap.get(id) != null) {
                is_right = responseMap.get(id).getIs_right();
            } else {
                continue;
            }
            // Right questions count toward both right and the displayed total, which is why right
            // is added to total after the loop.
            if (is_right == 1) {
                right++;
            } else {
                QuestionItem item = QuestionManager.getInstance().findByLabel(id);
                if (item.extras.size() > 0) {
                    total++;
                }
            }
        }
        total += right;
        // The last block may be partial: 12 questions make block 2 hold only 12 % 5 = 2.
        int max = PAGE_SIZE;
        if (questionCount % PAGE_SIZE != 0 && currentPage == pageCount - 1)
            max = questionCount % PAGE_SIZE;
        submitButton.setText("提交答案 (" + total + "/" + max + ")");
        // With every question in the block already right there is nothing left to send, so the
        // button is disabled.
        if (right == max) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Saves the position as "parent,child,index" before sending, so the last question shown can be
     * resumed.
     */
    private void saveProgressAndSubmit() {
        int index = currentIndex;
        String content = String.format("%d,%d,%d", transPackage.getParent_id(), transPackage.getChild_id(), index);
        Subject sb = SubjectManager.getCurrentSubject();
        // The key includes the lowercased current subject, giving one saved progress per subject.
        String key = "exercise_" + sb.getSubject().toLowerCase() + "_progress";
        PreferenceUtil.putStringIfNotEmpty(activityContext, key, content);
        // Broadcasts the same progress string with event code 10018 so that other screens can
        // react to the new progress.
        EventBus.getDefault().post(new Event<String>(C.EventCode.EC_10018, content));

        LogUtil.debug(TAG, "answerJson = " + answerJson);
        presenter.submitAnswers(answerJson);
    }

    public <T> LifecycleTransformer<T> bindLifecycle(@NonNull ActivityEvent event) {
        return bindUntilEvent(event);
    }

    public <T> Observable.Transformer<T, T> getRxTransformer() {
        return bindToLifecycle();
    }

    @Override
    public void showLoading(final boolean loading) {
        // Switched to the UI thread before touching the progress bar; hiding waits 500 ms.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Single-question results only report errors here; block details arrive through
     * onMultiQuestionsLoaded.
     */
    @Override
    public void onQuestionLoaded(QuestionResponse response, int resultCode, String msg) {
        if (msg != null) {
            App.getInstance().showToast(msg);
        }
    }

    /**
     * Block details are requested by requestPageQuestions, which names the block; a result that
     * arrives here is taken for the block on screen.
     */
    @Override
    public void onMultiQuestionsLoaded(List<QuestionResponse> list, int resultCode, String msg) {
        onMultiQuestionsLoaded(currentPage, list, msg);
    }

    /**
     * Stores a block's details and derives its indicator states. The list is taken in block order,
     * and page is the block the request was made for.
     */
    private void onMultiQuestionsLoaded(int page, List<QuestionResponse> list, String msg) {
        if (msg != null) {
            App.getInstance().showToast(msg);
            return;
        }
        // Marked loaded first, so doSubmitAnswers and later visits to the block treat its
        // responses as present.
        pageLoaded.put(page, true);

        int rightCount = 0;
        int[] status = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            QuestionResponse response = list.get(i);
            // The response at i belongs to block position page * PAGE_SIZE + i, and its
            // question id is overwritten with that position's id so that responseMap keys match
            // the list.
            int index = page * PAGE_SIZE + i;
            String id = questions.get(index).getQuestion_id();
            response.setQuestion_id(id);
            responseMap.put(id, response);
            // Copies the right and submitted flags back onto the list entry, which the question
            // card and later checks read.
            if (questionIndexMap.get(id) != null) {
                questions.get(questionIndexMap.get(id)).setIs_right(response.getIs_right());
                questions.get(questionIndexMap.get(id)).setSubmitted(response.isSubmitted());
            }
            // The question on screen fills the info bar, matching updateCurrentQuestion, which
            // skips that step while details are missing.
            if (index == currentIndex) {
                updateQuestionInfo(response);
            }
            if (response.getIs_right() == 1) {
                rightCount++;
            }
            // 2: 答对，3: 已提交但未全对，0: 未提交
            status[i] = response.getIs_right() == 1 ? 2 : (response.isSubmitted() ? 3 : 0);
            // For submitted questions, previously answered sub-answers are written into the item's
            // extras, so after a reload the local answers match the server's.
            QuestionItem item = QuestionManager.getInstance().findByLabel(id);
            if (response.isSubmitted()) {
                for (int j = 0; j < response.getUser_answer().size(); j++) {
                    if (response.getUserAnswer(j).getAnswered() == 1) {
                        item.extras.put(j, response.getUserAnswer(j).getAnswer());
                    }
                }
                QuestionManager.getInstance().replaceItem(item);
            }
        }

        // Saved per block so that returning to the block restores its states without another
        // request.
        pageRightCounts.put(page, rightCount);
        pageStatus.put(page, status);
        if (page == currentPage) {
            for (int i = 0; i < status.length; i++) {
                indicatorAdapter.getItems().get(i).state = status[i];
            }
            indicatorAdapter.notifyDataSetChanged();
        }
        // The pager receives the full responses after the indicator is updated, and the submit
        // counter is recomputed last, from the fresh responseMap.
        pagerAdapter.updateResponses(list);

        updateSubmitButton();
    }

    /**
     * Shows the outcome of a submission, then always reloads the current block from the server.
     */
    @Override
    public void onSubmitResult(SubmitResponse response, int resultCode, String msg) {
        if (msg != null) {
            App.getInstance().showToast(msg);
            return;
        }
        if (response != null) {
            // The number of awards is taken as the number of questions answered right, and it
            // picks the message; for example, 3 awards gives the "3 right, keep going" line. More
            // than 5 leaves the prompt empty, so no toast is shown.
            int right = response.getAwards().size();
            String des = response.getAllAwardsDes();
            String prompt = "";
            switch (right) {
                case 0:
                    prompt = "题目全错，认真一点啊少年";
                    break;
                case 1:
                    prompt = "答对1题，聊胜于无";
                    break;
                case 2:
                    prompt = "答对2题，马马虎虎";
                    break;
                case 3:
                    prompt = "答对3题，再接再厉";
                    break;
                case 4:
                    prompt = "答对4题，大佬orz";
                    break;
                case 5:
                    prompt = "答对5题，巨佬orz";
                    break;
            }
            // Any award description is appended on a new line below the message.
            if (!TextUtils.isEmpty(prompt)) {
                if (!TextUtils.isEmpty(des))
                    prompt += "\n" + des;
                App.getInstance().showToastIcon(prompt, 0);
            }
            // Only the first achievement is shown. Its icon is found by matching the title against
            // the known achievement items, and stays 0 when none match.
            if (response.getAchievements().size() > 0) {
                final SubmitResponse.Achieve achieve = response.getAchievements().get(0);
                int icon = 0;
                for (AchievementItem item : AchievementItemFactory.getAchievementItems()) {
                    if (item.text.equals(achieve.current.title)) {
                        icon = item.iconRes;
                        break;
                    }
                }

                ExerciseAchieveDialog dialog = new ExerciseAchieveDialog(activityContext);
                dialog.show();
                dialog.setIcon(icon);
                dialog.setTitle("恭喜你,获得成就 “" +  achieve.current.title + "”");
                dialog.setContent1(achieve.current.explain + "\n" + achieve.current.description);
                dialog.setContent2("下一成就 “" + achieve.next.title + "”\n" + achieve.next.explain);

                dialog.setShareClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareContent content = new ShareContent();
                        content.title = "我在「启明学苑」获得了成就“" + achieve.current.title + "”";
                        content.summary = "";

                        UserInfo userInfo = App.getInstance().getCurrentUserInfo();
                        // Sharing needs a logged-in user, so the click is ignored without one.
                        if (userInfo == null)
                            return ;
                        content.targetUrl = App.getInstance().getWebBaseUrl() + "User/shareAchieve/" + userInfo.getUser_id() + "/" + achieve.current.achievement_id;
                        ShareDialogHelper.show(DoQuestionsBIOAty.this, new ShareActionExecutor(content));
                    }
                });
            }
        }
        // Reloading updates responses, statuses, extras and the submit counter to the server's
        // view of the block.
        requestPageQuestions(currentPage);
    }

    /**
     * Called by the pager adapter when a local answer changes. It refreshes the submit counter and
     * toggles indicator states between 0 and 1 according to whether the question has any local
     * answers.
     */
    @Override
    public void onAnswerChanged() {
        updateSubmitButton();
        // Blocks whose details have not loaded yet have no state array to update.
        int[] status = pageStatus.get(currentPage);
        if (status == null) {
            return ;
        }
        int[] ranges = getPageRange(currentPage);
        // i walks absolute positions and j walks slots within the block, so they advance together.
        for (int i = ranges[0], j = 0; i <= ranges[1]; i++, j++) {
            String id = questions.get(i).getQuestion_id();
            if (status[j] == 0) {
                QuestionItem item = QuestionManager.getInstance().findByLabel(id);
                if (item.extras.size() > 0) {
                    status[j] = 1;
                }
            }
            // States 2 and 3 are left untouched, and state 1 falls back to 0 once all local
            // answers are cleared.
            if (status[j] == 1) {
                QuestionItem item = QuestionManager.getInstance().findByLabel(id);
                if (item.extras.size() == 0) {
                    status[j] = 0;
                }
            }
        }

        for (int i = 0; i < status.length; i++) {
            indicatorAdapter.getItems().get(i).state = status[i];
        }
        indicatorAdapter.notifyDataSetChanged();
    }

    @Override
    public void setPresenter(QuestionContract.QuestionPresenter presenter) {
    }

    @Override
    public void onDeleteResult(String questionId, int resultCode, String msg) {
    }

    @Override
    public void onTopClick(View providerView, int position) {
        String id = questions.get(currentIndex).getQuestion_id();
        // Toggles the vote for the question on screen: 1 if the user has not topped it yet, -1 to
        // undo; the clicked position is ignored.
        int type = responseMap.get(id).getSelf_top() == 1 ? -1 : 1;
        presenter.loadTop(id, type);
    }

    @Override
    public void onLikeClick(View providerView, int position) {
        String id = questions.get(currentIndex).getQuestion_id();
        int type = responseMap.get(id).getSelf_interesting() == 1 ? -1 : 1;
        presenter.loadInteresting(id, type);
    }

    /**
     * Applies a toggle result to the stored response and to the visible title row; only type 1 is
     * handled.
     */
    @Override
    public void onScoreLoaded(String id, int type, int resultCode, int count) {
        if (type == 1) {
            final QuestionResponse response = responseMap.get(id);
            int position = questionIndexMap.get(id);
            // Code 100 updates the top state and count, and code 101 the interesting state and
            // count.
            if (resultCode == 100) {
                if (response.getSelf_top() == 1) {
                    response.setSelf_top(0);
                } else {
                    response.setSelf_top(1);
                }
                response.setTop(count);
                QuestionPagerAdapter.QuestionListVH vh =
                        (QuestionPagerAdapter.QuestionListVH) recyclerView.findViewHolderForAdapterPosition(position);
                // When the question's view is not bound, the stored response is already updated
                // but the pager adapter is not notified.
                if (vh == null) {
                    return ;
                }
                QuestionDetailAdapter.TitleItemVH titleItemVH =
                        (QuestionDetailAdapter.TitleItemVH) vh.recyclerView.findViewHolderForAdapterPosition(0);
                if (titleItemVH == null) {
                    return ;
                }
                // The title row is item 0 of the question's inner list; the pager adapter receives
                // the new data after the count animation ends.
                titleItemVH.topCountView.setText("" + count);
                titleItemVH.topCountView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        pagerAdapter.updateQuestion(id, response);
                    }
                });
                titleItemVH.topIconView.setImageResource(response.getSelf_top() == 1 ? R.drawable.icon_useful_active : R.drawable.icon_useful_nor);
            } else if (resultCode == 101){
                if (response.getSelf_interesting() == 1) {
                    response.setSelf_interesting(0);
                } else {
                    response.setSelf_interesting(1);
                }
                response.setInteresting(count);
                QuestionPagerAdapter.QuestionListVH vh =
                        (QuestionPagerAdapter.QuestionListVH) recyclerView.findViewHolderForAdapterPosition(position);
                if (vh == null) {
                    return ;
                }
                QuestionDetailAdapter.TitleItemVH titleItemVH =
                        (QuestionDetailAdapter.TitleItemVH) vh.recyclerView.findViewHolderForAdapterPosition(0);
                if (titleItemVH == null) {
                    return ;
                }
                titleItemVH.likeCountView.setText("" + count);
                titleItemVH.likeCountView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        pagerAdapter.updateQuestion(id, response);
                    }
                });
                titleItemVH.likeIconView.setImageResource(response.getSelf_interesting() == 1 ? R.drawable.icon_fine_active : R.drawable.icon_fine_nor);
            }
        }
    }

    /**
     * The path is appended to the API base URL and shown as a single image in the viewer.
     */
    @Override
    public void onNoteChanged(String path) {
        String url = ServerUrls.getApiUrl() + path;
        List<BaseImageItem> data = new ArrayList<>();
        UrlFileImageItem item = new UrlFileImageItem();
        item.setPath(url);
        data.add(item);
        ImageViewerAty.start(this, data, 0);
    }

    /**
     * Opens the report dialog for the question on screen, labelled "parentTitle_title" with its
     * 1-based number.
     */
    @Override
    public void onLoadMore() {
        String id = questions.get(currentIndex).getQuestion_id();
        QuesReportProblemDialog dialog = new QuesReportProblemDialog();
        dialog.setQuestionInfo(id, transPackage.getParentTitle() + "_" + transPackage.getTitle(), currentIndex + 1);
        dialog.showDialog(getSupportFragmentManager());
    }

}
