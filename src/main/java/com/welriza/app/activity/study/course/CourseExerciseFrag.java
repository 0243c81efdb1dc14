/*
 * Shows a course's exercise questions as horizontal swipe pages, one question per page, with a row
 * of numbered indicators, a sliding cursor and buttons to submit, view the analysis and add a
 * question to the mistake notebook. The presenter loads the question list once the view exists.
 * Each question's details are fetched lazily the first time its page is shown, cached in
 * responses, and then bound to the buttons and indicator. Answers typed on a page are read back
 * from the shared QuestionManager items, serialized with Gson and submitted. Presenter callbacks
 * then refresh state, show award toasts and achievement dialogs, and handle paid analysis.
 */
package com.welriza.app.activity.study.course;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseFragment;
import com.welriza.app.activity.study.question.QuestionItem;
import com.welriza.app.activity.study.question.QuestionManager;
import com.welriza.app.activity.user.EditUserInfoActivity;
import com.welriza.app.activity.user.achievement.AchievementItem;
import com.welriza.app.activity.user.achievement.AchievementItemFactory;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.adapter.question.IndicatorAdapter;
import com.welriza.app.adapter.question.QuestionDetailAdapter;
import com.welriza.app.adapter.question.QuestionPagerAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.Award;
import com.welriza.app.bean.exercise.QuestionResponse;
import com.welriza.app.bean.exercise.QuestionsResponse;
import com.welriza.app.bean.exercise.SubmitResponse;
import com.welriza.app.bean.exercise.question.AnswerRequest;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.function.imageviewer.ImageViewerAty;
import com.welriza.app.function.imageviewer.imageitem.BaseImageItem;
import com.welriza.app.function.imageviewer.imageitem.UrlFileImageItem;
import com.welriza.app.function.share.ShareActionExecutor;
import com.welriza.app.function.share.ShareContent;
import com.welriza.app.function.share.ShareDialogHelper;
import com.welriza.app.mvp.question.QuestionContract;
import com.welriza.app.mvp.question.QuestionPresenterImpl;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.KeyboardUtil;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.widget.better_recyclerview.BetterRecyclerView;
import com.welriza.app.widget.button.StateButton;
import com.welriza.app.widget.dialog.AddMistakeNoteDialog;
import com.welriza.app.widget.dialog.ExerciseAchieveDialog;
import com.welriza.app.widget.dialog.QuesReportProblemDialog;
import com.welriza.app.widget.dialog.ZhixinHopeDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.MistakeNoteApi;

import prefs.PrefKeys;

import rx.Observable;

import base.BaseResponse;

/**
 * Serves as the presenter's view, since the presenter is built with this, and as the pager
 * adapter's listener, set in onCreateView. So both network results and page events arrive here on
 * the same fields.
 */
public class CourseExerciseFrag extends BaseFragment implements QuestionContract.QuestionView, QuestionPagerAdapter.PagerListener {

    private static final String TAG = CourseExerciseFrag.class.getSimpleName();

    /**
     * Handler message codes. Award toasts and the delayed dialog are queued on messageHandler so
     * they can be spaced in time and dropped in onDestroy.
     */
    private static final int MSG_AWARD_TOAST = 1212;
    private static final int MSG_HOPE_DIALOG = 1214;

    /**
     * Summary list of the questions, in page order. It is replaced only by a non-empty successful
     * load in onQuestionsLoaded.
     */
    private List<QuestionsResponse.Question> questions = new ArrayList<>();
    /**
     * Full question details keyed by question id, filled by onQuestionLoaded. A missing entry
     * means the details have not been fetched yet, and the buttons then do nothing.
     */
    private Map<String, QuestionResponse> responses = new HashMap<>();
    /**
     * Maps a question id to its page index, so callbacks that carry only an id can find the page,
     * the indicator item and the list entry.
     */
    private Map<String, Integer> questionIndexMap = new HashMap<>();
    /**
     * Indicator state per page index, recomputed on each list or detail load: 2 when the answer is
     * right, 3 when submitted but not right, 0 otherwise.
     */
    private Map<Integer, Integer> statusMap = new HashMap<>();

    /**
     * Page currently shown. Every button handler and the top, like and report callbacks act on
     * questions.get(currentIndex).
     */
    private int currentIndex;
    /**
     * Expected to hold at least three entries: onCreate reads index 2 and onLoadMore joins indexes
     * 0 to 2.
     */
    private String[] subjects;
    private String subject;
    private String origin;

    private StateButton submitButton;

    private StateButton mistakeButton;
    private StateButton analysisButton;
    private TextView idText;
    private TextView difficultyText;
    private TextView attributesText;

    private ProgressBar progressBar;
    private View emptyView;
    private BetterRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private QuestionPagerAdapter pagerAdapter;
    private int jumpIndex;
    private QuestionPresenterImpl presenter;

    private RecyclerView indicatorRecycler;
    private IndicatorAdapter indicatorAdapter;
    private ImageView indicatorCursor;
    /**
     * Current left margin of the indicator cursor in pixels. It is the start value of the next
     * cursor animation.
     */
    private int indicatorOffset;
    /**
     * Width and height of one indicator cell in pixels, from 32 dp.
     */
    private int indicatorItemWidth;

    /**
     * Runs queued award toasts and the dialog on the main thread. The ids it handles are
     * MSG_AWARD_TOAST, whose obj is the text, and MSG_HOPE_DIALOG.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_AWARD_TOAST:
                    App.getInstance().showToastIcon((String) msg.obj, 0);
                    break;
                case MSG_HOPE_DIALOG:
                    ZhixinHopeDialog.showDialog(getActivity());
                    break;
            }
        }
    };

    /**
     * Id of the question whose answers were last sent. onSubmitResult reloads this question,
     * because the submit callback does not carry the id.
     */
    private String submittedQuestionId;
    /**
     * Built with serializeNulls, so unanswered sub-questions are sent as "answer": null rather
     * than having the key left out.
     */
    private Gson gson;
    /**
     * JSON body built by collectAndSubmitAnswers and sent by postAnswerRequest. It is kept in a
     * field so the confirm dialog can send it later.
     */
    private String answerJson;


    /**
     * Set when the paid-analysis request was started from the mistake button. onDeleteResult then
     * also adds the question to the mistake notebook, and always clears the flag on the paths that
     * reach its end.
     */
    private boolean pendingAddMistake = false;
    /**
     * Price captured before the paid request, so the success toast in onDeleteResult can show it.
     * It is reset to 0 after that toast.
     */
    private int pendingCost = 0;

    /**
     * Reads the arguments written by newInstance. The arguments must exist and subjects must have
     * at least three entries, or this throws.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        subjects = args.getStringArray("subjects");
        subject = subjects[2];
        origin = args.getString("origin");
        jumpIndex = args.getInt("jumpIndex", 0);
        presenter = new QuestionPresenterImpl(getContext(), this);
        gson = new GsonBuilder()
                .serializeNulls()
                .create();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Sets up two lists. The question pager is horizontal with PagerSnapHelper, so a fling
        // stops on exactly one page. The indicator strip sits below it, with a cursor image moved
        // under the current number.
        View view = inflater.inflate(R.layout.fragment_course_exercise_new, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        pagerAdapter = new QuestionPagerAdapter();
        recyclerView.setAdapter(pagerAdapter);
        pagerAdapter.setListener(this);

        // Once a swipe settles, the first visible item is the snapped page. The question is bound
        // only when that page differs from currentIndex, so a scroll that ends on the same page
        // does no reload.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 滑动停止
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 当前第一个可见的itemView的位置
                    int position = layoutManager.findFirstVisibleItemPosition();
                    // A negative position means no item is laid out, such as before the list
                    // arrives.
                    if (position < 0) {
                        return;
                    }
                    if (currentIndex != position) {
                        showQuestion(position);
                    }
                }
            }
        });

        // The indicator strip is five cells wide and one cell high, so at most five numbers are
        // visible at once.
        indicatorItemWidth = DensityUtil.dp2px(getContext(), 32);
        indicatorRecycler = (RecyclerView) view.findViewById(R.id.indicator);
        indicatorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        ViewGroup.LayoutParams layoutParams = indicatorRecycler.getLayoutParams();
        layoutParams.width = indicatorItemWidth * 5;
        layoutParams.height = indicatorItemWidth;
        indicatorAdapter = new IndicatorAdapter();
        indicatorAdapter.setItemSize(indicatorItemWidth);
        indicatorRecycler.setAdapter(indicatorAdapter);

        indicatorCursor = (ImageView) view.findViewById(R.id.indicator_cursor);
        indicatorCursor.setVisibility(View.INVISIBLE);
        // Posted so it runs after layout, when the cursor's width is known. It centres the cursor
        // under the first cell: with a 96 px cell and a 24 px cursor the margin is 48 - 12 = 36.
        indicatorCursor.post(new Runnable() {
            @Override
            public void run() {
                indicatorOffset = indicatorItemWidth / 2 - indicatorCursor.getWidth() / 2;
                ((ViewGroup.MarginLayoutParams) indicatorCursor.getLayoutParams()).setMargins(indicatorOffset, 0, 0, 0);
                indicatorCursor.requestLayout();
            }
        });

        // A tap on a number jumps straight to that page with no smooth scroll. Setting
        // currentIndex first means the scroll listener will not bind the same page a second time.
        indicatorAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                layoutManager.scrollToPosition(position);
                currentIndex = position;
                showQuestion(position);
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        submitButton = view.findViewById(R.id.btn_submit);
        mistakeButton = view.findViewById(R.id.mistake);
        analysisButton = view.findViewById(R.id.analysis);
        emptyView = view.findViewById(R.id.empty_view);

        submitButton.setOnClickListener(optionClickListener);
        mistakeButton.setOnClickListener(optionClickListener);
        analysisButton.setOnClickListener(optionClickListener);

        idText = view.findViewById(R.id.text1);
        difficultyText = view.findViewById(R.id.text2);
        attributesText = view.findViewById(R.id.text3);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued award toasts and the delayed dialog, so they cannot fire after the fragment
        // is gone.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Shared by the submit, mistake and analysis buttons. Every action applies to the current page
     * and needs its details to be loaded already.
     */
    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (questions == null || questions.size() == 0) {
                return;
            }
            final String questionId = questions.get(currentIndex).getQuestion_id();
            final QuestionResponse response = responses.get(questionId);
            if (response == null) {
                return;
            }
            switch (view.getId()) {
                // Hides the soft keyboard first, so an answer still being typed is not left hidden
                // under the keyboard before the answers are read.
                case R.id.btn_submit:
                    View focusedView = getActivity().getWindow().getCurrentFocus();
                    if (focusedView != null) {
                        KeyboardUtil.hideKeyboardFromView(focusedView, getContext());
                    }
                    collectAndSubmitAnswers();
                    break;
                // A question is added to the notebook at once in two cases: the question offers no
                // analysis, or its analysis has already been received. Otherwise the analysis is
                // bought first and the add follows in onDeleteResult.
                case R.id.mistake:
                    if (!response.isHasAnalysis()) {
                        showAddMistakeNote(questionId);
                    } else {
                        if (response.getHtml_analysis() != null) {
                            showAddMistakeNote(questionId);
                        } else {
                            // The DONT_REMIND_COST preference defaults to 1, which shows the cost
                            // dialog. Ticking "do not remind" stores 0, and later purchases then
                            // skip the dialog.
                            final int showTip = PreferenceUtil.getInt(getContext(), PrefKeys.DONT_REMIND_COST, 1);
                            // Captured before any dialog, because onDeleteResult shows this price
                            // after the request returns.
                            pendingCost = response.getPrice();
                            if (showTip == 1) {
                                new MaterialDialog.Builder(getContext())
                                        .content("尚未获取解析，是否花费" + response.getPrice() + "个质子获取解析，并将题目加入错题本")
                                        .positiveText("确定")
                                        .negativeText("取消")
                                        .checkBoxPrompt("不再提醒", false, null)
                                        .positiveColor(getResources().getColor(R.color.themeColor))
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                pendingAddMistake = true;
                                                presenter.deleteQuestion(questionId);
                                                boolean dontRemind = dialog.isPromptCheckBoxChecked();
                                                PreferenceUtil.putInt2(getContext(), PrefKeys.DONT_REMIND_COST, dontRemind ? 0 : 1);
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            } else {
                                pendingAddMistake = true;
                                presenter.deleteQuestion(questionId);
                            }
                        }
                    }
                    break;
                // The analysis button is hidden for questions without analysis, so this return
                // only guards stale clicks.
                case R.id.analysis:
                    if (!response.isHasAnalysis()) {
                        return;
                    }
                    // Paying is needed only when no analysis text is held and the question is not
                    // marked paid with paid_result 1. In that case this branch mirrors the mistake
                    // flow but leaves pendingAddMistake unset.
                    if (response.getHtml_analysis() == null && response.getPaid_result() != 1) {
                        final int showTip = PreferenceUtil.getInt(getContext(), PrefKeys.DONT_REMIND_COST, 1);
                        pendingCost = response.getPrice();
                        if (showTip == 1) {
                            new MaterialDialog.Builder(getContext())
                                    .content("看解析需花费" + response.getPrice() + "个质子")
                                    .positiveText("确定")
                                    .negativeText("取消")
                                    .checkBoxPrompt("不再提醒", false, null)
                                    .positiveColor(getResources().getColor(R.color.themeColor))
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            presenter.deleteQuestion(questionId);
                                            boolean dontRemind = dialog.isPromptCheckBoxChecked();
                                            PreferenceUtil.putInt2(getContext(), PrefKeys.DONT_REMIND_COST, dontRemind ? 0 : 1);
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            presenter.deleteQuestion(questionId);
                        }
                    } else {
                        // When the analysis is available, the current page's inner list is
                        // scrolled until the analysis row sits at its top. The holder is null if
                        // the page is not laid out, and an index of -1 means the adapter has no
                        // analysis row.
                        QuestionPagerAdapter.QuestionListVH viewHolder = (QuestionPagerAdapter.QuestionListVH) recyclerView.findViewHolderForAdapterPosition(currentIndex);
                        if (viewHolder == null) {
                            return;
                        }
                        RecyclerView analysisRecycler = viewHolder.recyclerView;
                        int analysisIndex = pagerAdapter.getAnalysisIndex(questions.get(currentIndex).getQuestion_id());
                        if (analysisIndex == -1) {
                           return;
                        }

                        // SNAP_TO_START aligns the target row with the top of the inner list
                        // instead of scrolling it just into view.
                        RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(getContext()) {
                            @Override
                            public int getVerticalSnapPreference() {
                                return LinearSmoothScroller.SNAP_TO_START;
                            }
                        };
                        scroller.setTargetPosition(analysisIndex);
                        analysisRecycler.getLayoutManager().startSmoothScroll(scroller);

                    }
                    break;
            }
        }
    };

    /**
     * Use this factory instead of the constructor. onCreate reads these exact keys, and jumpIndex
     * defaults to 0 when absent.
     */
    public static CourseExerciseFrag newInstance(String[] subject, String origin, int jumpIndex) {
        Bundle arguments = new Bundle();
        arguments.putStringArray("subjects", subject);
        arguments.putString("origin", origin);
        arguments.putInt("jumpIndex", jumpIndex);
        CourseExerciseFrag fragment = new CourseExerciseFrag();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Returns the bindToLifecycle transformer inherited from BaseFragment.
     */
    public <T> Observable.Transformer<T, T> createTransformer() {
        return bindToLifecycle();
    }

    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindLifecycle(@NonNull com.trello.rxlifecycle.android.FragmentEvent event) {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here, not in onCreate, because the callbacks write to views that exist
        // only after onCreateView.
        presenter.loadQuestions(origin);
    }

    /**
     * Calls the mistake-notebook API for one question and handles the reply with the schedulers
     * from RxSchedulers.
     */
    private void showAddMistakeNote(String questionId) {
        ApiClient.getApiRetrofit().create(MistakeNoteApi.class).addWrongQuestion(questionId)
                .compose(RxSchedulers.<BaseResponse>applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        // Code 1 is success and opens the notebook dialog. Any other code shows
                        // the server's message as a toast.
                        if (baseResponse.getCode() == 1) {
                            AddMistakeNoteDialog dialog = new AddMistakeNoteDialog();
                            dialog.showDialog(getActivity().getSupportFragmentManager());
                            // The id is set after showDialog, on the same dialog instance.
                            dialog.setMistakeId(questionId);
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
    public void showLoading(boolean loading) {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // Hiding is delayed 500 ms while showing is immediate, so a quick load does not make
            // the spinner flicker.
            progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 500);
        }
    }

    /**
     * On success with an empty list, the empty view is shown and the previous questions stay in
     * place. On failure, only a non-empty message is shown.
     */
    @Override
    public void onQuestionsLoaded(List<QuestionsResponse.Question> questions, int resultCode, String msg) {
        if (resultCode == 1) {
            if (questions.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                showLoading(false);
                return;
            } else {
                emptyView.setVisibility(View.GONE);

                if (indicatorCursor.getVisibility() != View.VISIBLE) {
                    indicatorCursor.setVisibility(View.VISIBLE);
                }

            }

            // The adapter and the local field share the same list instance, so setIs_right and
            // setSubmitted in onQuestionLoaded change what the adapter sees.
            this.questions = questions;
            pagerAdapter.setQuestions(questions);

            List<QuestionItem> items = new ArrayList<>();

            List<IndicatorAdapter.IndicatorItem> indicatorItems = new ArrayList<>();
            // One pass fills the id-to-index map, the shared QuestionManager items and the
            // indicator items. Each item's label is the question id, which findByLabel later uses
            // to find the answers typed on that page.
            for (int i = 0; i < this.questions.size(); i++) {
                questionIndexMap.put(this.questions.get(i).getQuestion_id(), i);
                QuestionItem item = new QuestionItem();
                item.index = i;
                item.label = this.questions.get(i).getQuestion_id();
                item.type = this.questions.get(i).getIs_right();
                item.checked = this.questions.get(i).isSubmitted();
                items.add(item);
                // 2: 已答对, 3: 已提交
                int status = 0;
                // A right answer wins over submitted. For example, a question that is submitted
                // with is_right 1 gets 2, not 3.
                if (this.questions.get(i).getIs_right() == 1) {
                    status = 2;
                } else if (this.questions.get(i).isSubmitted()) {
                    status = 3;
                }
                statusMap.put(i, status);

                IndicatorAdapter.IndicatorItem indicatorItem = new IndicatorAdapter.IndicatorItem();
                // indexOf finds the first equal entry, so for distinct entries the label is i + 1:
                // page 0 shows 1.
                indicatorItem.value = this.questions.indexOf(this.questions.get(i)) + 1;
                indicatorItem.state = status;
                indicatorItems.add(indicatorItem);
            }
            // Replaces the shared items that hold each page's answers. It must run before any page
            // is bound or submitted, since both look items up by label.
            QuestionManager.getInstance().setItems(items);
            indicatorAdapter.setItems(indicatorItems);

            // currentIndex is still 0 on the first load, so the first question is shown.
            layoutManager.scrollToPosition(currentIndex);
            showQuestion(currentIndex);

        } else if (!TextUtils.isEmpty(msg)) {
            App.getInstance().showToast(msg);
        }
    }

    /**
     * Binds from the cache when details exist, and otherwise requests them; bindQuestion then runs
     * from onQuestionLoaded. The cursor moves right away either way.
     */
    private void showQuestion(int index) {
        currentIndex = index;
        String questionId = questions.get(index).getQuestion_id();
        if (responses.get(questionId) == null) {
            presenter.loadQuestion(questionId);
        } else {
            bindQuestion(responses.get(questionId));
        }

        animateIndicatorCursor(index);
    }


    private void animateIndicatorCursor(int index) {
        final int itemWidth = indicatorItemWidth;
        // Centres the cursor under cell index. With a 96 px cell, a 24 px cursor and index 2: 5 *
        // 48 - 12 = 228.
        int offset = (index * 2 + 1) * (itemWidth / 2) - indicatorCursor.getWidth() / 2;

        // The animation starts from the last target. The new target is stored at once, so a second
        // call before this one ends starts from where the cursor is heading.
        ValueAnimator animator = ValueAnimator.ofInt(indicatorOffset, offset);
        indicatorOffset = offset;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offset = (int) animation.getAnimatedValue();
                ((ViewGroup.MarginLayoutParams) indicatorCursor.getLayoutParams()).setMargins(offset, 0, 0, 0);
                indicatorCursor.requestLayout();
            }
        });
        animator.setDuration(100);
        animator.start();
    }

    /**
     * Updates the header text, button states and indicator cell for one question's details. The
     * question id must be in questionIndexMap, or unboxing the lookup throws.
     */
    private void bindQuestion(QuestionResponse response) {
        idText.setText("ID " + response.getQuestion_id());
        difficultyText.setText("难度 " + response.getDiffcult());
        attributesText.setText(response.getAttributes());
        // A question answered right cannot be submitted again. collectAndSubmitAnswers checks the
        // same rule.
        if (response.getIs_right() == 1) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }

        final boolean submitted = response.isSubmitted();

        // With analysis, submit gets weight 1.5 against 1 and 1 for the two others. Without
        // analysis, submit and mistake share the row equally.
        if (response.isHasAnalysis()) {
            analysisButton.setVisibility(View.VISIBLE);
            mistakeButton.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) submitButton.getLayoutParams()).weight = 1.5f;
            ((LinearLayout.LayoutParams) mistakeButton.getLayoutParams()).weight = 1f;
            ((LinearLayout.LayoutParams) analysisButton.getLayoutParams()).weight = 1f;
            // Analysis is offered only after a submission and is dimmed to 30% opacity before
            // that. The mistake button below follows the same rule.
            if (submitted) {
                analysisButton.setEnabled(true);
                analysisButton.setAlpha(1f);
            } else {
                analysisButton.setEnabled(false);
                analysisButton.setAlpha(0.3f);
            }

        } else {
            analysisButton.setVisibility(View.GONE);
            mistakeButton.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) submitButton.getLayoutParams()).weight = 1f;
            ((LinearLayout.LayoutParams) mistakeButton.getLayoutParams()).weight = 1f;
        }
        if (response.isSubmitted()) {
            mistakeButton.setEnabled(true);
            mistakeButton.setAlpha(1f);
        } else {
            mistakeButton.setEnabled(false);
            mistakeButton.setAlpha(0.3f);
        }

        int index = questionIndexMap.get(response.getQuestion_id());

        IndicatorAdapter.IndicatorItem item = indicatorAdapter.getItems().get(index);
        // Copies the status computed in onQuestionsLoaded or onQuestionLoaded into the indicator
        // item, then redraws the whole strip.
        item.state = statusMap.get(index);
        indicatorAdapter.notifyDataSetChanged();

    }


    /**
     * Builds one AnswerRequest for the current question, with one entry per sub-question, {"id":
     * i, "answer": value}. Answers come from the page's QuestionManager item, keyed by
     * sub-question index. It then asks the user to confirm if open sub-questions are still blank.
     */
    private void collectAndSubmitAnswers() {
        final String questionId = questions.get(currentIndex).getQuestion_id();
        if (responses.get(questionId) == null) {
            return;
        }
        QuestionResponse response = responses.get(questionId);
        // A question already answered right is never resubmitted.
        if (response.getIs_right() == 1) {
            return;
        }
        answerJson = "";
        List<AnswerRequest> requests = new ArrayList<>();
        AnswerRequest stem = new AnswerRequest();

        stem.id = questionId;
        List<Map<String, Object>> list = new ArrayList<>();
        boolean isSubmitted = response.isSubmitted();
        int unSubmittedSubQuestionCount = 0;

        int infoSubQuestionCount = 0;
        int answeredSubQuestionCount = 0;
        int answeredUnSubmittedCount = 0;

        // getQuestion_type holds one type per sub-question and must be at least as long as the
        // sub-question list.
        int subSize = response.getHtml_subquestion().size();
        int[] xidsType = response.getQuestion_type();
        for (int i = 0; i < subSize; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", i);

            // The item must exist for this label, which onQuestionsLoaded ensures for every loaded
            // id.
            QuestionItem item = QuestionManager.getInstance().findByLabel(questionId);
            Object answer = item.extras.get(i);

            // Sub-questions of type 4 always send 0 and are not counted as answered or open.
            if (xidsType[i] == 4) {
                infoSubQuestionCount++;
                map.put("answer", 0);

            } else {
                if (answer == null) {
                    map.put("answer", null);
                } else {
                    map.put("answer", answer);
                    answeredSubQuestionCount++;
                }
            }
            list.add(map);

            // Counts the open sub-questions and how many of them have a local answer. Before a
            // first submission every non-type-4 sub-question is open. After it, only those whose
            // stored user answer has answered 0 are open.
            if (xidsType[i] != 4) {
                boolean isValid;
                if (isSubmitted) {
                    isValid = response.getUserAnswer(i) != null && response.getUserAnswer(i).getAnswered() == 0;
                    if (isValid) {
                        unSubmittedSubQuestionCount++;
                        isValid = answer != null;
                    }
                } else {
                    unSubmittedSubQuestionCount++;
                    isValid = answer != null;
                }
                if (isValid) {
                    answeredUnSubmittedCount++;
                }
            }
        }
        final String fq = questionId;

        // If nothing is answered and some sub-question is not type 4, a prompt asks for an answer
        // and nothing is sent. A question made only of type-4 sub-questions passes here.
        if (answeredSubQuestionCount == 0 && infoSubQuestionCount != response.getHtml_subquestion().size()) {
            new MaterialDialog.Builder(getContext())
                    .content("请填写答案后再提交")
                    .positiveText("确定")
                    .positiveColor(getResources().getColor(R.color.themeColor))
                    .show();
            return;
        }
        stem.sub_answers = list;
        requests.add(stem);

        // The JSON is a one-element array, serialized before the confirmation so the dialog's
        // confirm sends exactly this content.
        answerJson = gson.toJson(requests);

        // Sends at once when every open sub-question has an answer. Example: three sub-questions
        // with types 1, 4 and 1, not yet submitted, only index 0 answered. That gives open = 2 and
        // answered-open = 1, so 2 > 1 shows the confirm dialog.
        if ((infoSubQuestionCount == response.getHtml_subquestion().size()) || unSubmittedSubQuestionCount <= answeredUnSubmittedCount) {
            submittedQuestionId = questionId;
            postAnswerRequest();
        } else {
            new MaterialDialog.Builder(getContext())
                    .content("您仍有问题未作答，确定提交答案吗？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            submittedQuestionId = fq;
                            postAnswerRequest();
                        }
                    })
                    .show();
        }
    }

    /**
     * The result arrives in onSubmitResult.
     */
    private void postAnswerRequest() {
        LogUtil.debug(TAG, "answerJson = " + answerJson);
        presenter.submitAnswers(answerJson);
    }

    /**
     * Runs only for code 1 with a body. It queues award toasts and, if a hope award can show, its
     * dialog. Otherwise it shows the first achievement. In every such case it reloads the
     * submitted question so its buttons and indicator reflect the new result.
     */
    @Override
    public void onSubmitResult(SubmitResponse submitResponse, int resultCode, String msg) {
        if (resultCode == 1) {
            if (submitResponse != null) {
                ExerciseAchieveDialog achieveDialog = null;
                boolean hopeDialogShown = false;
                // The first award toast is shown at once. Each later award is delayed a further
                // 3000 ms, so the toasts arrive one after another.
                if (submitResponse.getAwards().size() > 0) {
                    List<Award> awardList = submitResponse.getAwards();
                    int toastDelay = 0;
                    boolean hopeAward = false;
                    for (Award award : awardList) {
                        // An award with id 10 leads to the ZhixinHopeDialog check. The dialog is
                        // queued 2000 ms later only if canShow allows it.
                        if (award.id == 10) {
                            hopeAward = true;
                        }
                        Message msg_toast = messageHandler.obtainMessage(MSG_AWARD_TOAST, award.getDes());
                        if (toastDelay > 0) {
                            messageHandler.sendMessageDelayed(msg_toast, 3000L * toastDelay);
                        } else {
                            messageHandler.sendMessage(msg_toast);
                        }
                        toastDelay++;
                    }
                    if (hopeAward) {
                        hopeDialogShown = ZhixinHopeDialog.canShow();
                        if (hopeDialogShown) {
                            Message msg_toast = messageHandler.obtainMessage(MSG_HOPE_DIALOG);
                            messageHandler.sendMessageDelayed(msg_toast, 2000);
                        }
                    }

                }
                // The achievement dialog is skipped when the hope dialog was queued, so two
                // dialogs never open at once. Only the first achievement is shown.
                if (!hopeDialogShown && submitResponse.getAchievements().size() > 0) {
                    final SubmitResponse.Achieve achieve = submitResponse.getAchievements().get(0);
                    int iconRes = 0;
                    // The icon is found by matching the achievement title against the known
                    // achievement items. It stays 0 when no title matches.
                    for (AchievementItem item : AchievementItemFactory.getAchievementItems()) {
                        if (item.text.equals(achieve.current.title)) {
                            iconRes = item.iconRes;
                            break;
                        }
                    }
                    achieveDialog = new ExerciseAchieveDialog(getContext());
                    achieveDialog.show();

                    achieveDialog.setIcon(iconRes);
                    achieveDialog.setTitle("恭喜你,获得成就 “" + achieve.current.title + "”");
                    achieveDialog.setContent1(achieve.current.explain + "\n" + achieve.current.description);
                    achieveDialog.setContent2("下一成就 “" + achieve.next.title + "”\n" + achieve.next.explain);
                    achieveDialog.setShareClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShareContent shareContent = new ShareContent();
                            shareContent.title = "我在「晨光学园」获得了成就“" + achieve.current.title + "”";
                            shareContent.summary = "";
                            UserInfo info = App.getInstance().getCurrentUserInfo();
                            if (info == null) {
                                return;
                            }
                            // The share link is built from the web base URL, the current user's id
                            // and the achievement id. With no logged-in user, no share dialog
                            // opens.
                            String targetUrl = App.getInstance().getWebBaseUrl() + "User/shareAchieve/" + info.getUser_id() + "/" + achieve.current.achievement_id;
                            shareContent.targetUrl = targetUrl;
                            ShareDialogHelper.show(getActivity(), new ShareActionExecutor(shareContent));
                        }
                    });
                }
                // Reloading fetches the new submitted and right flags and the stored answers
                // through onQuestionLoaded.
                presenter.loadQuestion(submittedQuestionId);
            }
        } else if (!TextUtils.isEmpty(msg)) {
            App.getInstance().showToast(msg);
        }
    }

    @Override
    public void onAnswerChanged() {
    }

    /**
     * Result of the paid-analysis request started from the analysis or mistake button. On success
     * it reloads the question, shows the cost, and adds the question to the notebook if the
     * mistake button started it.
     */
    @Override
    public void onDeleteResult(String questionId, int resultCode, String msg) {
        if (resultCode == 1) {
            // Reloaded so the refreshed details, with its analysis fields, are bound through
            // onQuestionLoaded.
            presenter.loadQuestion(questionId);
            App.getInstance().showToastIcon("已获得解析，质子-" + pendingCost, 0);
            pendingCost = 0;
            if (pendingAddMistake) {
                showAddMistakeNote(questionId);
            }
        } else {
            if (!TextUtils.isEmpty(msg)) {
                // These two server messages are shown as plain toasts. Any other failure is
                // treated as too little balance.
                if ("已经查看过此题解析".equals(msg)) {
                    App.getInstance().showToastIcon(msg, 0);
                    return;
                } else if ("此题没有解析".equals(msg)) {
                    App.getInstance().showToastIcon(msg, 0);
                    return;
                }
            }
            // The failure dialog reads the price from the cached details, which the button
            // handlers required to exist.
            QuestionResponse response = responses.get(questionId);
            new MaterialDialog.Builder(getContext())
                    .title("您的质子数不足")
                    .content("看解析需要花费" + response.getPrice() + "个质子。上传头像赠送50个质子")
                    .positiveText("好的")
                    .positiveColor(getResources().getColor(R.color.themeColor))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            UserInfo info = App.getInstance().getCurrentUserInfo();
                            if (info != null) {
                                EditUserInfoActivity.start(getContext(), info, App.getInstance().getUserRole());
                            }
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        // Cleared on the success path and the too-little-balance path, so a later purchase from
        // the analysis button does not add to the notebook.
        pendingAddMistake = false;
    }

    /**
     * Caches one question's details and copies its submitted answers into the shared item. It also
     * updates the status, the list entry and the pager, then binds the buttons.
     */
    @Override
    public void onQuestionLoaded(QuestionResponse response, int resultCode, String msg) {
        if (resultCode == 1) {
            int index = questionIndexMap.get(response.getQuestion_id());

            QuestionItem item = QuestionManager.getInstance().findByLabel(response.getQuestion_id());
            boolean submitted = response.isSubmitted();
            // Only sub-answers with answered 1 are copied, keyed by sub-question index. The page
            // then shows them and collectAndSubmitAnswers sends them again.
            if (submitted) {
                for (int i = 0; i < response.getUser_answer().size(); i++) {
                    if (response.getUser_answer().get(i).getAnswered() == 1) {
                        item.extras.put(i, response.getUser_answer().get(i).getAnswer());
                    }
                }
                QuestionManager.getInstance().replaceItem(item);
            }
            responses.put(response.getQuestion_id(), response);

            // Same status rule as onQuestionsLoaded, recomputed from the fresh details.
            int status = 0;
            if (response.getIs_right() == 1) {
                status = 2;
            } else if (response.isSubmitted()) {
                status = 3;
            }
            statusMap.put(index, status);

            // Keeps the summary list, which the pager adapter shares, in step with the details.
            if (questionIndexMap.get(response.getQuestion_id()) != null) {
                questions.get(questionIndexMap.get(response.getQuestion_id())).setIs_right(response.getIs_right());
                questions.get(questionIndexMap.get(response.getQuestion_id())).setSubmitted(response.isSubmitted());
            }

            pagerAdapter.updateQuestion(response.getQuestion_id(), response);
            bindQuestion(response);
        } else if (!TextUtils.isEmpty(msg)) {
            App.getInstance().showToast(msg);
        }
    }

    @Override
    public void onMultiQuestionsLoaded(List<QuestionResponse> responses, int resultCode, String msg) {

    }

    /**
     * Result of a top or like toggle. subCode 100 toggles the top mark and 101 the like mark, and
     * score is the new count. The cached details change first; the title row on the page is then
     * updated if it is on screen.
     */
    @Override
    public void onScoreLoaded(final String questionId, int code, int subCode, int score) {
        if (code == 1) {
            final QuestionResponse response = responses.get(questionId);
            int index = questionIndexMap.get(questionId);
            if (subCode == 100) {
                if (response.getSelf_top() == 1) {
                    response.setSelf_top(0);
                } else {
                    response.setSelf_top(1);
                }
                response.setTop(score);
                // The page holder is null when that page is not laid out. The cached details keep
                // the new values, but nothing is redrawn.
                QuestionPagerAdapter.QuestionListVH viewHolder = (QuestionPagerAdapter.QuestionListVH) recyclerView.findViewHolderForAdapterPosition(index);
                if (viewHolder == null) {
                    return;
                }
                // Position 0 of the inner list is taken to be the title item. It can be null if
                // that row is scrolled off, in which case nothing is animated.
                QuestionDetailAdapter.TitleItemVH titleItemVH = (QuestionDetailAdapter.TitleItemVH) viewHolder.recyclerView.findViewHolderForAdapterPosition(0);
                if (titleItemVH == null) {
                    return;
                }
                titleItemVH.topCountView.setText("" + score);
                // The adapter is refreshed only when the count view's animation ends, so rebinding
                // does not cut the count animation short.
                titleItemVH.topCountView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        pagerAdapter.updateQuestion(questionId, response);
                    }
                });
                titleItemVH.topIconView.setImageResource(response.getSelf_top() == 1 ? R.drawable.icon_useful_active : R.drawable.icon_useful_nor);
            } else if (subCode == 101) {
                if (response.getSelf_interesting() == 1) {
                    response.setSelf_interesting(0);
                } else {
                    response.setSelf_interesting(1);
                }
                response.setInteresting(score);
                QuestionPagerAdapter.QuestionListVH viewHolder = (QuestionPagerAdapter.QuestionListVH) recyclerView.findViewHolderForAdapterPosition(index);
                if (viewHolder == null) {
                    return;
                }
                QuestionDetailAdapter.TitleItemVH titleItemVH = (QuestionDetailAdapter.TitleItemVH) viewHolder.recyclerView.findViewHolderForAdapterPosition(0);
                if (titleItemVH == null) {
                    return;
                }
                titleItemVH.likeCountView.setText("" + score);
                titleItemVH.likeCountView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        pagerAdapter.updateQuestion(questionId, response);
                    }
                });
                titleItemVH.likeIconView.setImageResource(response.getSelf_interesting() == 1 ? R.drawable.icon_fine_active : R.drawable.icon_fine_nor);
            }
        }
    }

    /**
     * Opens the image viewer on one image, whose URL is the API base URL followed by the given
     * path.
     */
    @Override
    public void onNoteChanged(String imgUrl) {
        String url = ServerUrls.getApiUrl() + imgUrl;
        List<BaseImageItem> items = new ArrayList<>();
        UrlFileImageItem imageItem = new UrlFileImageItem();
        imageItem.setPath(url);
        items.add(imageItem);
        ImageViewerAty.start(getContext(), items, 0);
    }

    /**
     * Uses currentIndex, not position, to find the question. It sends -1 when the top mark is
     * already set and 1 otherwise, and the result comes back through onScoreLoaded with subCode
     * 100.
     */
    @Override
    public void onTopClick(View view, int position) {
        String questionId = questions.get(currentIndex).getQuestion_id();
        int zan = responses.get(questionId).getSelf_top() == 1 ? -1 : 1;
        presenter.loadTop(questionId, zan);
    }

    /**
     * Same toggle as onTopClick, for the like mark. The result comes back with subCode 101.
     */
    @Override
    public void onLikeClick(View view, int position) {
        String questionId = questions.get(currentIndex).getQuestion_id();
        int zan = responses.get(questionId).getSelf_interesting() == 1 ? -1 : 1;
        presenter.loadInteresting(questionId, zan);
    }

    /**
     * Opens the report-problem dialog for the current question, numbered from 1.
     */
    @Override
    public void onLoadMore() {
        String questionId = questions.get(currentIndex).getQuestion_id();
        QuesReportProblemDialog dialog = new QuesReportProblemDialog();
        // The tag joins the first three subjects with underscores.
        String tag = subjects[0] + "_" + subjects[1] + "_" + subjects[2];
        dialog.setQuestionInfo(questionId, tag, currentIndex + 1);
        dialog.showDialog(getChildFragmentManager());
    }

    @Override
    public void setPresenter(QuestionContract.QuestionPresenter presenter) {

    }
}
