/*
 * Shows one question from the mistake notebook, with an eye toggle that shows or hides answers and
 * an editable personal note. onCreateView inflates the layout and wires the list.
 * onActivityCreated reads the question id and note from saved state or arguments, asks
 * MistakesModel for the question detail and builds the NoteEditor. It therefore depends on the
 * views from onCreateView already existing. Each detail delivery and each eye tap goes through
 * renderQuestion, which turns the cached QuestionResponse into adapter items for the current
 * showAnswer mode. NoteEditor shares questionId with the fragment, posts saved notes through
 * MistakeNoteApi and hands its saved copy back for instance state.
 */
package com.welriza.app.activity.user.mistakes;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseFragment;
import com.welriza.app.adapter.question.QuestionDetailAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.exercise.QuestionResponse;
import com.welriza.app.function.imageviewer.ImageViewerAty;
import com.welriza.app.function.imageviewer.imageitem.BaseImageItem;
import com.welriza.app.function.imageviewer.imageitem.UrlFileImageItem;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.util.AnswerParser;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.KeyboardUtil;
import com.welriza.app.util.SpecialCharFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import api.MistakeNoteApi;

import base.BaseResponse;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * 错题本试题详情
 */
public class MistakeDetailNewFrag extends BaseFragment {
    private TextView titleText;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private QuestionDetailAdapter adapter;
    private MistakesModel viewModel;
    /**
     * Serves as the title text, the key for loading the detail, the key passed to the adapter and
     * the key under which notes are saved.
     */
    private String questionId;
    /**
     * Only the note the fragment started with. Once the NoteEditor exists, its own saved copy
     * replaces this one in saved state.
     */
    private String noteText;
    private ImageView editIcon;
    private NoteEditor noteEditor;
    /**
     * Starts false, so answers are hidden until the eye is tapped.
     */
    private boolean showAnswer;
    /**
     * The last response delivered by the view model, kept so the eye toggle can re-render without
     * loading again. It is null until the first delivery, and renderQuestion then only clears the
     * list.
     */
    private QuestionResponse question;

    private void initViews(View view) {
        // The back button finishes the whole host activity rather than popping this fragment.
        view.findViewById(R.id.ib_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        editIcon = view.findViewById(R.id.tv_edit);
        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the mode and rebuilds the list from the cached question. The icon
                // then shows the new mode: an open eye while answers are visible, a closed eye
                // while they are hidden.
                if (showAnswer) {
                    showAnswer = false;
                    renderQuestion(question);
                    editIcon.setImageResource(R.drawable.icon_eye_close);
                } else {
                    showAnswer = true;
                    renderQuestion(question);
                    editIcon.setImageResource(R.drawable.icon_eye_open);
                }
            }
        });

        titleText = view.findViewById(R.id.tv_title);
        progressBar = view.findViewById(R.id.progressBar);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new QuestionDetailAdapter();
        adapter.setImageClickListener(new QuestionDetailAdapter.OnImageClickListener() {
            @Override
            public void onImageClick3(String imagePath) {
                // The adapter reports a server-relative path, so the API base URL is prefixed. A
                // path such as /img/a.png becomes the base URL followed by /img/a.png.
                String imageUrl = ServerUrls.getApiUrl() + imagePath;
                List<BaseImageItem> items = new ArrayList<>();
                UrlFileImageItem item = new UrlFileImageItem();
                item.setPath(imageUrl);
                items.add(item);
                // The viewer gets a one-item list, and index 0 opens on that single image.
                ImageViewerAty.start(MistakeDetailNewFrag.this.getContext(), items, 0);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds the full item list in display order: the stem block, then a title and a body per
     * sub-question, then the parameters, then the analysis when answers are shown.
     */
    private void renderQuestion(final QuestionResponse response) {
        // Clearing first removes the old mode's items at once while the new list is built. For a
        // null response the list simply stays empty.
        adapter.setItems(Collections.emptyList(), questionId);
        if (response == null) {
            return;
        }
        // The item list is built off the main thread from the answer mode copied here, and applied
        // through the scheduler composed below. A build whose mode no longer matches is dropped.
        final boolean showAnswer = this.showAnswer;
        Observable.create(new Observable.OnSubscribe<List<Object>>() {
            @Override
            public void call(Subscriber<? super List<Object>> subscriber) {
                List<Object> items = new ArrayList<>();

                // The stem block appears only when the head HTML is non-empty. Its title carries
                // the same top and like counts that each sub-question title repeats.
                if (!TextUtils.isEmpty(response.getHtml_head())) {
                    QuestionDetailAdapter.TitleItem titleItem = new QuestionDetailAdapter.TitleItem();
                    titleItem.title = "题目";
                    titleItem.topCount = response.getTop();
                    titleItem.likeCount = response.getInteresting();
                    titleItem.topActive = response.getSelf_top();
                    titleItem.likeActive = response.getSelf_interesting();
                    items.add(titleItem);
                    QuestionDetailAdapter.QuestionStemItem stemItem = new QuestionDetailAdapter.QuestionStemItem();
                    stemItem.stem = response.getHtml_head();
                    items.add(stemItem);
                }

                // The question_type array and right_answer list are indexed by the same i as
                // html_subquestion. Index i of each refers to the same sub-question, so
                // question_type needs at least as many entries as there are sub-questions.
                for (int i = 0; i < response.getHtml_subquestion().size(); i++) {
                    QuestionResponse.SubQuestion question = response.getHtml_subquestion().get(i);
                    int questionType = response.getQuestion_type()[i];
                    QuestionDetailAdapter.TitleItem titleItem = new QuestionDetailAdapter.TitleItem();
                    // Numbering appears only when there are several sub-questions. Three
                    // sub-questions give "问题 1", "问题 2" and "问题 3", while a single one gives just
                    // "问题".
                    titleItem.title = "问题" + (response.getHtml_subquestion().size() > 1 ? " " + (i + 1) : "");
                    titleItem.topCount = response.getTop();
                    titleItem.likeCount = response.getInteresting();
                    titleItem.topActive = response.getSelf_top();
                    titleItem.likeActive = response.getSelf_interesting();
                    // Types 1 to 4 are single choice, multiple choice, calculation and proof. Any
                    // other value adds nothing for that sub-question, not even its title.
                    if (questionType == 1) {
                        titleItem.subtitle = "单选";
                        QuestionDetailAdapter.SingleChoiceItem singleItem = new QuestionDetailAdapter.SingleChoiceItem();
                        singleItem.itemId = i;
                        singleItem.formula = question.getSub();
                        singleItem.options = question.getOptions();
                        if (showAnswer) {
                            QuestionResponse.UserAnswer userAnswer = response.getUserAnswer(i);
                            // The right-or-wrong state is taken only from an answer the user
                            // actually submitted, which is marked by answered == 1. Otherwise the
                            // item's default state stays.
                            if (userAnswer != null && userAnswer.getAnswered() == 1) {
                                singleItem.state = userAnswer.getIs_right();
                            }
                            // The i < size check keeps a shorter answer list from being indexed
                            // past its end. Sub-questions beyond it get no answer index.
                            if (response.getRight_answer() != null && response.getRight_answer().size() > 0 && i < response.getRight_answer().size()) {
                                if ("BIO".equals(response.getSubject())) {
                                    // BIO answers go through AnswerParser instead of plain number
                                    // parsing.
                                    singleItem.answerIndex = (AnswerParser.parse(response.getRight_answer().get(i)));
                                } else {
                                    // Outside BIO a single-choice answer must be an integer string
                                    // such as "2". Text like "2.0" or "B" leaves answerIndex at its
                                    // default.
                                    try {
                                        singleItem.answerIndex = Integer.valueOf(response.getRight_answer().get(i));
                                    } catch (NumberFormatException e) {
                                        // answerIndex keeps its default
                                    }
                                }
                            }
                        }

                        items.add(titleItem);
                        items.add(singleItem);
                    } else if (questionType == 2) {
                        titleItem.subtitle = "多选";
                        QuestionDetailAdapter.MultipleChoiceItem multiItem = new QuestionDetailAdapter.MultipleChoiceItem();
                        multiItem.itemId = i;
                        multiItem.formula = question.getSub();
                        multiItem.options = question.getOptions();
                        if (showAnswer) {
                            QuestionResponse.UserAnswer userAnswer = response.getUserAnswer(i);
                            if (userAnswer != null && userAnswer.getAnswered() == 1) {
                                multiItem.state = userAnswer.getIs_right();
                            }
                            if (response.getRight_answer() != null && response.getRight_answer().size() > 0 && i < response.getRight_answer().size()) {
                                if ("BIO".equals(response.getSubject())) {
                                    try {
                                        // In BIO an answer that AnswerParser rejects with
                                        // IllegalArgumentException leaves this item without an
                                        // answer index. The rest of the list still builds.
                                        multiItem.answerIndex = (AnswerParser.parse(response.getRight_answer().get(i)));
                                    } catch (IllegalArgumentException e) {
                                        // answerIndex keeps its default
                                    }
                                } else {
                                    // Outside BIO the answer is parsed as a double and truncated.
                                    // "3.0" gives 3, and "3.7" also gives 3.
                                    multiItem.answerIndex = new Double(response.getRight_answer().get(i)).intValue();
                                }
                            }
                        }

                        items.add(titleItem);
                        items.add(multiItem);
                    } else if (questionType == 3) {
                        titleItem.subtitle = "计算";
                        QuestionDetailAdapter.FillinItem fillinItem = new QuestionDetailAdapter.FillinItem();
                        fillinItem.itemId = i;
                        fillinItem.hint = question.getSub();
                        fillinItem.unit = question.getResult_unit();
                        if (showAnswer) {
                            // The fill-in item takes the mode as an int flag, 1 for answers shown
                            // and 0 for hidden, instead of leaving the field unset.
                            fillinItem.showAnswer = 1;
                            QuestionResponse.UserAnswer userAnswer = response.getUserAnswer(i);
                            if (userAnswer != null && userAnswer.getAnswered() == 1) {
                                fillinItem.correctFlag = userAnswer.getIs_right();
                            }
                            if (response.getRight_answer() != null && response.getRight_answer().size() > 0 && i < response.getRight_answer().size()) {
                                // The expected result is shown as text, so no numeric parsing
                                // happens here.
                                fillinItem.rightAnswer = String.valueOf(response.getRight_answer().get(i));
                            }
                        } else {
                            fillinItem.showAnswer = 0;
                        }

                        items.add(titleItem);
                        items.add(fillinItem);
                    } else if (questionType == 4) {
                        titleItem.subtitle = "证明";
                        // Proof items carry only the formula and a notice flag on the title. They
                        // show the same content in both modes.
                        titleItem.showNotice = true;
                        QuestionDetailAdapter.ProveItem proveItem = new QuestionDetailAdapter.ProveItem();
                        proveItem.itemId = i;
                        proveItem.formula = question.getSub();

                        items.add(titleItem);
                        items.add(proveItem);
                    }
                }


                // The parameters block follows the sub-questions and appears whether or not
                // answers are shown.
                if (!TextUtils.isEmpty(response.getHtml_parameters())) {
                    QuestionDetailAdapter.ArgsItem argsItem = new QuestionDetailAdapter.ArgsItem();
                    argsItem.text = response.getHtml_parameters();
                    items.add(argsItem);
                }
                if (showAnswer) {
                    // The analysis section needs both answer mode and a non-null analysis object.
                    // Its text is the analysis, a line break, then the answer.
                    if (response.getHtml_analysis() != null) {
                        QuestionDetailAdapter.TitleItem titleItem = new QuestionDetailAdapter.TitleItem();
                        titleItem.title = "题目解析";
                        items.add(titleItem);
                        QuestionDetailAdapter.AnalysisItem analysisItem = new QuestionDetailAdapter.AnalysisItem();
                        analysisItem.analysis = response.getHtml_analysis().getAnalysis() + "\n" + response.getHtml_analysis().getAnswer();
                        items.add(analysisItem);
                    }
                }

                // One list is emitted and the stream completes, so each call to renderQuestion
                // gives at most one adapter update.
                subscriber.onNext(items);
                subscriber.onCompleted();
            }
        })
                .compose(RxSchedulers.<List<Object>>applySchedulers())
                .subscribe(new Action1<List<Object>>() {
                    @Override
                    public void call(List<Object> objects) {
                        if (showAnswer == MistakeDetailNewFrag.this.showAnswer) {
                            adapter.setItems(objects, questionId);
                        }
                    }
                });

    }

    /**
     * Uses the same two keys that onSaveInstanceState writes, so onActivityCreated can read either
     * source the same way.
     */
    public static MistakeDetailNewFrag newInstance(String mistakeId, String noteStr) {
        MistakeDetailNewFrag fragment = new MistakeDetailNewFrag();
        Bundle args = new Bundle();
        args.putString("questionId", mistakeId);
        args.putString("noteStr", noteStr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state takes precedence over the arguments, so a note saved during this session is
        // not replaced by the note passed in at creation.
        if (savedInstanceState != null) {
            questionId = savedInstanceState.getString("questionId");
            noteText = savedInstanceState.getString("noteStr");
        } else {
            Bundle arguments = getArguments();
            questionId = arguments.getString("questionId");
            noteText = arguments.getString("noteStr");
        }
        titleText.setText(questionId);

        viewModel = ViewModelProviders.of(this).get(MistakesModel.class);
        // The observer is bound to this fragment's lifecycle. Each delivery hides the spinner,
        // caches the response and re-renders in the current mode, and a null delivery leaves an
        // empty list.
        viewModel.getQuestionDetail().observe(this, new androidx.lifecycle.Observer<QuestionResponse>() {
            @Override
            public void onChanged(@Nullable QuestionResponse response) {
                progressBar.setVisibility(View.GONE);
                question = response;
                renderQuestion(question);
            }
        });
        // The spinner is shown before the request starts and hidden only by the observer.
        progressBar.setVisibility(View.VISIBLE);
        viewModel.loadQuestionDetail(questionId);

        // getView returns the layout from onCreateView, because onActivityCreated runs after that
        // view exists. The editor finds all its widgets there.
        noteEditor = new NoteEditor(getView(), noteText);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mistake_detail_new, container, false);
        initViews(view);

        return view;
    }

    @Override
    public void onPause() {
        // noteEditor is built in onActivityCreated, so this relies on that having run before any
        // pause.
        KeyboardUtil.hideKeyboardFromView(noteEditor.noteInput, getContext());
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("questionId", questionId);
        // The editor's saved copy is stored once the editor exists, so notes saved inside
        // NoteEditor survive recreation.
        outState.putString("noteStr", noteEditor != null ? noteEditor.noteText : noteText);
    }

    /**
     * Inner rather than static so it can read questionId and the fragment's context. Its noteText
     * shadows the fragment field and holds only the last successfully saved note.
     */
    public class NoteEditor {
        // 折叠状态：输入框和文字控件都隐藏
        // 展开状态：按是否已有笔记显示对应入口，点击入口进入编辑状态
        // 编辑状态：显示字数、取消和保存，输入框可编辑
        private String noteText; // 已保存的笔记
        private TextView labelOne;      // 字数
        private View stateIcon;
        private TextView labelThree;    // 无笔记时的编辑入口
        private TextView labelTwo;      // 有笔记时的编辑入口
        private TextView labelFour;     // 取消
        private TextView labelFive;     // 保存
        private EditText noteInput;
        private boolean expanded;

        /**
         * Wires the counter, the header toggle, both edit entries, cancel and save, then puts the
         * panel in the collapsed state.
         */
        public NoteEditor(View parentView, String noteStr) {
            this.noteText = noteStr;
            stateIcon = parentView.findViewById(R.id.iv_state);
            labelOne = parentView.findViewById(R.id.text1);
            labelTwo = parentView.findViewById(R.id.text2);
            labelThree = parentView.findViewById(R.id.text3);
            labelFour = parentView.findViewById(R.id.text4);
            labelFive = parentView.findViewById(R.id.text5);
            noteInput = parentView.findViewById(R.id.et_note);
            // Input goes through SpecialCharFilter and is capped at 200 characters. That cap
            // matches the "/200" counter.
            noteInput.setFilters(new InputFilter[]{new SpecialCharFilter(),
                    new InputFilter.LengthFilter(200)});
            noteInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    int count = s.toString().length();
                    // The counter shows the current length against the cap. A 12-character note
                    // reads "12/200".
                    labelOne.setText(count + "/200");
                }
            });
            // This is set after the watcher is attached, so the counter is filled in for the
            // starting note too.
            noteInput.setText(noteStr);

            View header = parentView.findViewById(R.id.note_header);
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleExpanded();
                }
            });

            // Cancel returns to the expanded read-only state. It restores the input to the last
            // saved note and drops whatever was typed.
            labelFour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setReadOnly();

                    labelThree.setVisibility(View.GONE);
                    labelOne.setVisibility(View.GONE);
                    labelTwo.setVisibility(View.VISIBLE);
                    labelFour.setVisibility(View.GONE);
                    labelFive.setVisibility(View.GONE);

                    KeyboardUtil.hideKeyboardFromView(noteInput, getContext());
                    // Focus is dropped before the text is reset, so the restore happens while the
                    // input is read-only again.
                    noteInput.setText(noteText);
                }
            });

            // Entry used when there is no saved note. It enters the edit state with the counter,
            // cancel and save showing.
            labelThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    focusInput();

                    labelThree.setVisibility(View.GONE);
                    labelOne.setVisibility(View.VISIBLE);
                    labelTwo.setVisibility(View.GONE);
                    labelFour.setVisibility(View.VISIBLE);
                    labelFive.setVisibility(View.VISIBLE);
                    KeyboardUtil.showKeyboard(noteInput, getContext());
                }
            });

            // Entry used when a note exists. It leads to the same edit state as labelThree.
            labelTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    focusInput();

                    labelThree.setVisibility(View.GONE);
                    labelOne.setVisibility(View.VISIBLE);
                    labelTwo.setVisibility(View.GONE);
                    labelFour.setVisibility(View.VISIBLE);
                    labelFive.setVisibility(View.VISIBLE);
                    KeyboardUtil.showKeyboard(noteInput, getContext());
                }
            });

            labelFive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leading and trailing spaces are trimmed before sending. A note of only
                    // spaces is sent as an empty string.
                    final String noteContent = noteInput.getText().toString().trim();
                    ApiClient.getApiRetrofit().create(MistakeNoteApi.class)
                            .addWrongNote(questionId, noteContent)
                            .compose(RxSchedulers.applySchedulers())
                            .subscribe(new ZXSubscriber<BaseResponse>() {
                                @Override
                                public void onNext(BaseResponse baseResponse) {
                                    super.onNext(baseResponse);
                                    // Only code 1 counts as success. It updates the saved copy and
                                    // returns to read-only with the has-note entry, and any other
                                    // code leaves the edit state open and shows the server's
                                    // message.
                                    if (baseResponse.getCode() == 1) {
                                        // The saved copy is the text that was sent, not text
                                        // typed while the request was in flight.
                                        noteText = noteContent;
                                        setReadOnly();

                                        labelThree.setVisibility(View.GONE);
                                        labelOne.setVisibility(View.GONE);
                                        labelTwo.setVisibility(View.VISIBLE);
                                        labelFour.setVisibility(View.GONE);
                                        labelFive.setVisibility(View.GONE);
                                        KeyboardUtil.hideKeyboardFromView(noteInput, getContext());
                                    } else {
                                        App.getInstance().showToast(baseResponse.getMsg());
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    // Network or parsing failures are left to ZXSubscriber's
                                    // handling, and the editor stays in the edit state.
                                    super.onError(t);
                                }
                            });
                }
            });

            // The panel starts collapsed: only the state icon shows, and expanded keeps its
            // default false.
            noteInput.setVisibility(View.GONE);
            stateIcon.setVisibility(View.VISIBLE);
            labelThree.setVisibility(View.GONE);
            labelOne.setVisibility(View.GONE);
            labelTwo.setVisibility(View.GONE);
            labelFour.setVisibility(View.GONE);
            labelFive.setVisibility(View.GONE);
            setReadOnly();
        }

        private void hideKeyboard() {
            // Uses the input's own context, so it does not depend on the fragment's context.
            KeyboardUtil.hideKeyboardFromView(noteInput, noteInput.getContext());
        }

        /**
         * Focusability is restored before requestFocus, because Android refuses focus on a view
         * that is not focusable.
         */
        private void focusInput() {
            noteInput.setFocusableInTouchMode(true);
            noteInput.setFocusable(true);
            noteInput.requestFocus();
        }

        /**
         * This keeps the input visible but untappable, so the text is shown without opening the
         * keyboard until an edit entry is chosen.
         */
        private void setReadOnly() {
            noteInput.setFocusable(false);
            noteInput.setFocusableInTouchMode(false);
        }

        /**
         * Switches between the collapsed and expanded states. Either way the input ends up
         * read-only, and collapsing leaves any unsaved text in place, since only cancel restores
         * the saved copy.
         */
        private void toggleExpanded() {
            if (expanded) {
                // 折叠
                noteInput.setVisibility(View.GONE);
                stateIcon.setVisibility(View.VISIBLE);
                // The icon's layout params are changed in place. Collapsed puts it at the right
                // with a 20dp margin and no rotation, and expanded centers it and rotates it 180
                // degrees.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stateIcon.getLayoutParams();
                params.gravity = Gravity.RIGHT;
                params.rightMargin = DensityUtil.dp2px(MistakeDetailNewFrag.this.getContext(), 20.0F);
                stateIcon.setRotation(0);
                labelOne.setVisibility(View.GONE);
                labelTwo.setVisibility(View.GONE);
                labelFour.setVisibility(View.GONE);
                labelThree.setVisibility(View.GONE);
                labelFive.setVisibility(View.GONE);
                setReadOnly();

                expanded = false;
            } else {
                // 显示
                noteInput.setVisibility(View.VISIBLE);
                stateIcon.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stateIcon.getLayoutParams();
                params.gravity = Gravity.CENTER_HORIZONTAL;
                params.rightMargin = 0;
                stateIcon.setRotation(180);
                // The entry shown depends on the saved note, not on the input text. A null or
                // empty saved note shows labelThree, and anything else shows labelTwo.
                if (TextUtils.isEmpty(noteText)) {
                    labelThree.setVisibility(View.VISIBLE);
                    labelOne.setVisibility(View.GONE);
                    labelTwo.setVisibility(View.GONE);
                    labelFour.setVisibility(View.GONE);
                    labelFive.setVisibility(View.GONE);
                } else {
                    labelTwo.setVisibility(View.VISIBLE);
                    labelOne.setVisibility(View.GONE);
                    labelFour.setVisibility(View.GONE);
                    labelThree.setVisibility(View.GONE);
                    labelFive.setVisibility(View.GONE);
                }
                setReadOnly();

                expanded = true;
            }
        }
    }
}
