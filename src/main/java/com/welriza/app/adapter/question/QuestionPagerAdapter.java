/*
 * Runs a pager in which each page is a nested vertical RecyclerView that shows one question.
 * setQuestions creates one null slot per question id, and updateQuestion or updateResponses fill
 * those slots later, finding each page by its id. On bind, a loaded QuestionResponse is flattened
 * into a list of row objects for a new QuestionDetailAdapter: titles, stem, one row per
 * subquestion, parameters, a blank row and the analysis. Choice and fill-in edits from the inner
 * adapter go into the extras map of the QuestionItem that QuestionManager holds for that question,
 * and clicks are passed on to the single PagerListener.
 */
package com.welriza.app.adapter.question;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.study.question.QuestionItem;
import com.welriza.app.activity.study.question.QuestionManager;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.bean.exercise.QuestionResponse;
import com.welriza.app.bean.exercise.QuestionsResponse;
import com.welriza.app.util.AnswerParser;
import com.welriza.app.util.AnswerParser2;
import com.welriza.app.util.LogUtil;
import com.welriza.app.widget.NoAlphaItemAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionPagerAdapter extends RecyclerView.Adapter<QuestionPagerAdapter.QuestionListVH> {
    @Override
    public void onBindViewHolder(final QuestionListVH holder, final int position) {
        RecyclerView innerRecycelrView = holder.recyclerView;
        // A fresh inner adapter is built on every bind, so a page's rows come only from the
        // response and from QuestionManager extras, not from whatever the recycled holder showed
        // before.
        final QuestionDetailAdapter adapter = new QuestionDetailAdapter();
        innerRecycelrView.setAdapter(adapter);
        adapter.setAnswerListener(new QuestionDetailAdapter.OnAnswerSelectListener() {
            @Override
            public void onAnswerSelected(int itemId, int type, boolean isMutipleChecked, int mask) {
                // The listener captured the position from this bind and uses it to look up the
                // question id. The callback's itemId is the subquestion index, which is the same
                // key the bind code reads back from extras.
                String questionId = responses.get(position).getQuestion_id();
                QuestionItem item = QuestionManager.getInstance().findByLabel(questionId);
                if (item != null) {
                    // A mask of 0 means nothing is selected, so the key is dropped instead of
                    // stored. For example, clearing subquestion 1 removes key 1 from extras, and
                    // the next bind then shows no local selection for it.
                    if (mask == 0) {
                        item.extras.remove(itemId);

                    } else {
                        item.extras.put(itemId, mask);
                    }
                }
                // onAnswerChanged fires after every selection, including when QuestionManager has
                // no item for the id.
                if (listener != null) {
                    listener.onAnswerChanged();
                }
            }
        });
        adapter.setFillinListener(new QuestionDetailAdapter.OnFillinChangeListener() {
            @Override
            public void onFillinChanged(String fillinText, int itemId) {
                String questionId = responses.get(position).getQuestion_id();
                QuestionItem item = QuestionManager.getInstance().findByLabel(questionId);
                if (item != null) {
                    // Empty or null text removes the stored answer, so extras only holds
                    // subquestions that have a value. Unlike choice selection, no PagerListener
                    // callback is made for fill-in edits.
                    if (TextUtils.isEmpty(fillinText)) {
                        item.extras.remove(itemId);

                    } else {
                        item.extras.put(itemId, fillinText);
                    }
                }
            }
        });
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Inside this listener, position is the inner row index and hides the page
                // position. A view type 8 row asks for more data; a type 9 row triggers top or
                // like callbacks only when it is the first row, and only from its two named
                // containers.
                if(adapter.getItemViewType(position)==8){
                    if(listener!=null){
                        listener.onLoadMore();
                    }
                }else if(adapter.getItemViewType(position)==9&&position==0){
                    if(v.getId()==R.id.top_container){
                        if(listener!=null){
                            listener.onTopClick(v,position);
                        }
                    }
                    else if(v.getId()==R.id.like_container){
                        if(listener!=null){
                            listener.onLikeClick(v,position);
                        }
                    }
                }
            }
        });
        adapter.setImageClickListener(new QuestionDetailAdapter.OnImageClickListener() {
            @Override
            public void onImageClick3(String subject) {
                if(listener!=null){
                    listener.onNoteChanged(subject);
                }
            }
        });

        // A slot stays null until its response arrives. For a null slot no items are set, so the
        // page's inner list stays empty.
        QuestionResponse response = responses.get(position);



        if (response != null) {
            String questionId = response.getQuestion_id();
            List<Object> items = new ArrayList<>();
            // The title and stem rows are added only when the head HTML is non-empty. Otherwise
            // the first rows are the subquestion rows.
            if (!TextUtils.isEmpty(response.getHtml_head())) {
                QuestionDetailAdapter.TitleItem titleItem = new QuestionDetailAdapter.TitleItem();
                titleItem.title = "题目";
                titleItem.topCount=response.getTop();
                titleItem.likeCount=response.getInteresting();
                titleItem.topActive=response.getSelf_top();
                titleItem.likeActive=response.getSelf_interesting();
                items.add(titleItem);
                QuestionDetailAdapter.QuestionStemItem stemItem = new QuestionDetailAdapter.QuestionStemItem();
                stemItem.stem = response.getHtml_head();
                items.add(stemItem);
            }
            // Subquestion i uses question_type[i] to choose its row kind. The same index i serves
            // as itemId, extras key, user-answer index and right-answer index. A type other than 1
            // to 4 adds no rows, not even its title.
            for (int i = 0; i < response.getHtml_subquestion().size(); i++) {
                QuestionResponse.SubQuestion subQuestion = response.getHtml_subquestion().get(i);
                int type = response.getQuestion_type()[i];
                QuestionDetailAdapter.TitleItem titleItem = new QuestionDetailAdapter.TitleItem();
                // With one subquestion the title is just "问题"; with three, i = 1 gives "问题 2".
                titleItem.title = "问题" + (response.getHtml_subquestion().size() > 1 ? " " + (i + 1) : "");
                titleItem.topCount=response.getTop();
                titleItem.likeCount=response.getInteresting();
                titleItem.topActive=response.getSelf_top();
                titleItem.likeActive=response.getSelf_interesting();

                if (type == 1) {
                    titleItem.subtitle = "单选";
                    QuestionDetailAdapter.SingleChoiceItem singleChoiceItem = new QuestionDetailAdapter.SingleChoiceItem();
                    singleChoiceItem.itemId = i;
                    singleChoiceItem.formula = subQuestion.getSub();
                    singleChoiceItem.options = subQuestion.getOptions();
                    //判断是否已经选过答案了，如果已经选过了，直接赋值选中
                    if (QuestionManager.getInstance().findByLabel(questionId).extras.get(i)!=null) {
                        singleChoiceItem.selected = AnswerParser2.INSTANCE.parseAnswer(QuestionManager.getInstance().findByLabel(questionId).extras.get(i).toString(),"answer");
                    }
                    // An answer the server has recorded (answered == 1) overrides any local
                    // selection read from extras. It also sets extra to 1 and copies is_right into
                    // state.
                    QuestionResponse.UserAnswer userAnswer = response.getUserAnswer(i);
                    if (userAnswer != null&&userAnswer.getAnswered()==1) {
                        singleChoiceItem.extra = 1;
                        singleChoiceItem.selected =  AnswerParser2.INSTANCE.parseAnswer(userAnswer.getAnswer(),"answer");
                        singleChoiceItem.state = userAnswer.getIs_right();
                    }
                    // The right answer is read only if the list has an entry for i. For the BIO
                    // subject, text containing "删除" or "题目有误" marks the row as erroneous; other
                    // BIO text goes through AnswerParser. For any other subject, Integer.valueOf
                    // is used. If parsing fails, a toast is shown and answerIndex keeps its
                    // default.
                    if(response.getRight_answer()!=null && response.getRight_answer().size()>0){
                        if(i<response.getRight_answer().size()){
                            if("BIO".equals(response.getSubject())){
                                String rightAnswer = response.getRight_answer().get(i);
                                if(rightAnswer.contains("删除")||rightAnswer.contains("题目有误")){
                                    singleChoiceItem.showError = true;
                                    singleChoiceItem.answerIndex =0;
                                }else {
                                    try {
                                        singleChoiceItem.answerIndex =   AnswerParser.parse(rightAnswer);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        App.getInstance().showToast("题目答案配置错误");
                                    }
                                }
                            }else {
                                try {
                                    singleChoiceItem.answerIndex =   Integer.valueOf(response.getRight_answer().get(i));
                                }catch (Exception e){
                                    e.printStackTrace();
                                    App.getInstance().showToast("题目答案配置错误");
                                }
                            }
                        }
                        // Whenever the server has no recorded answer, answerIndex is forced back
                        // to 0. The parsed right answer therefore only reaches the row after the
                        // subquestion has been answered.
                        if(singleChoiceItem.extra!=1){
                            singleChoiceItem.answerIndex = 0;
                        }
                    }
                    items.add(titleItem);
                    items.add(singleChoiceItem);

                } else if (type == 2) {
                    titleItem.subtitle = "多选";
                    QuestionDetailAdapter.MultipleChoiceItem multiChoiceItem = new QuestionDetailAdapter.MultipleChoiceItem();
                    multiChoiceItem.itemId = i;
                    multiChoiceItem.formula = subQuestion.getSub();
                    multiChoiceItem.options = subQuestion.getOptions();

                    //判断是否已经选过答案了，如果已经选过了，直接赋值选中
                    if (QuestionManager.getInstance().findByLabel(questionId).extras.get(i)!=null) {
                        multiChoiceItem.selected = AnswerParser2.INSTANCE.parseAnswer(QuestionManager.getInstance().findByLabel(questionId).extras.get(i).toString(),"answer");
                    }
                    QuestionResponse.UserAnswer userAnswer = response.getUserAnswer(i);
                    if (userAnswer != null&&userAnswer.getAnswered()==1) {
                        multiChoiceItem.extra = 1;
                        multiChoiceItem.selected = AnswerParser2.INSTANCE.parseAnswer(userAnswer.getAnswer(),"answer");
                        multiChoiceItem.state = userAnswer.getIs_right();
                    }
                    if(response.getRight_answer()!=null && response.getRight_answer().size()>0){
                        if(i<response.getRight_answer().size()){
                            if("BIO".equals(response.getSubject())){
                                String rightAnswer = response.getRight_answer().get(i);
                                if(rightAnswer.contains("删除")||rightAnswer.contains("题目有误")){
                                    multiChoiceItem.showError = true;
                                    multiChoiceItem.answerIndex =0;
                                }else {
                                    // As in the single-choice branch, a parse failure leaves
                                    // answerIndex at its default and shows a toast.
                                    try {
                                        multiChoiceItem.answerIndex =   AnswerParser.parse(rightAnswer);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        App.getInstance().showToast("题目答案配置错误");
                                    }
                                }
                            }else {
                                // For non-BIO subjects, multiple-choice answers are parsed with
                                // AnswerParser2 using the "answer" key rather than as a plain
                                // integer, and this call has no try block.
                                multiChoiceItem.answerIndex =   AnswerParser2.INSTANCE.parseAnswer(response.getRight_answer().get(i),"answer");
                            }
                        }
                        if(multiChoiceItem.extra!=1){
                            multiChoiceItem.answerIndex = 0;
                        }
                    }
                    items.add(titleItem);
                    items.add(multiChoiceItem);
                } else if (type == 3) {
                    titleItem.subtitle = "计算";
                    QuestionDetailAdapter.FillinItem fillinItem = new QuestionDetailAdapter.FillinItem();
                    fillinItem.itemId = i;
                    fillinItem.hint = subQuestion.getSub();
                    fillinItem.unit = subQuestion.getResult_unit();
                    // The flag comes from the whole question's is_right, not from the subquestion.
                    // showAnswer becomes 1 once the question is submitted.
                    fillinItem.flag = response.getIs_right();
                    fillinItem.showAnswer = response.isSubmitted() ? 1 : 0;
                    if (QuestionManager.getInstance().findByLabel(questionId).extras.get(i)!=null) {
                        fillinItem.userAnswer = QuestionManager.getInstance().findByLabel(questionId).extras.get(i).toString();
                    }
                    QuestionResponse.UserAnswer userAnswer = response.getUserAnswer(i);
                    if (userAnswer != null&&userAnswer.getAnswered()==1) {
                        // A server answer replaces the locally typed text. wrongFlag is set to 1
                        // for any recorded answer, and correctness is carried separately in
                        // correctFlag.
                        fillinItem.userAnswer = String.valueOf(userAnswer.getAnswer());
                        fillinItem.correctFlag = userAnswer.getIs_right();
                        fillinItem.wrongFlag = 1;
                    }
                    if(response.getRight_answer()!=null && response.getRight_answer().size()>0){
                        if(i<response.getRight_answer().size()){
                            // Unlike the choice rows, the fill-in right answer is passed on
                            // whether or not the subquestion has been answered.
                            fillinItem.rightAnswer =String.valueOf( response.getRight_answer().get(i));
                        }
                    }
                    items.add(titleItem);
                    items.add(fillinItem);
                } else if (type == 4) {
                    // Proof subquestions carry only their formula and a notice in the title. No
                    // answer or selection data is attached.
                    titleItem.subtitle = "解答";
                    titleItem.showNotice = true;
                    titleItem.writeOnPaper = false;
                    QuestionDetailAdapter.ProveItem proveItem = new QuestionDetailAdapter.ProveItem();
                    proveItem.itemId = i;
                    proveItem.formula = subQuestion.getSub();
                    items.add(titleItem);
                    items.add(proveItem);
                }
            }
            if (!TextUtils.isEmpty(response.getHtml_parameters())) {
                QuestionDetailAdapter.ArgsItem argsItem = new QuestionDetailAdapter.ArgsItem();
                argsItem.text = response.getHtml_parameters();
                items.add(argsItem);
            }
            // The blank row is always added, after any parameters row and before any analysis
            // rows.
            QuestionDetailAdapter.BlankItem blankItem = new QuestionDetailAdapter.BlankItem();
            items.add(blankItem);
            if(response.isHasAnalysis()) {
                if (response.getHtml_analysis() != null) {
                    // The recorded value is the index of the analysis title row. For example, a
                    // head (title and stem) plus one single-choice subquestion (title and row)
                    // plus the blank row gives 5 rows, so the analysis title sits at index 5.
                    analysisIndexes.put(questionId, items.size());
                    QuestionDetailAdapter.TitleItem titleItem = new QuestionDetailAdapter.TitleItem();
                    titleItem.title = "题目解析";
                    items.add(titleItem);
                    QuestionDetailAdapter.AnalysisItem analysisItem = new QuestionDetailAdapter.AnalysisItem();
                    // The analysis text and the answer text are joined into one row with a newline
                    // between them.
                    analysisItem.analysis = response.getHtml_analysis().getAnalysis() + "\n" + response.getHtml_analysis().getAnswer();
                    items.add(analysisItem);
                }
            }

            adapter.setItems(items, questionId);
        }
    }

    @Override
    public QuestionListVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every page uses the same layout, whatever the view type.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pager_item_question, parent, false);
        return new QuestionListVH(itemView);
    }

    private static final String TAG = "QuestionPagerAdapter";

    public static class QuestionListVH extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;

        public QuestionListVH(View v) {
            super(v);
            // The inner list is set up once per holder: a linear layout, the NoAlphaItemAnimator,
            // and a view cache of 5. Later binds reuse this setup and only swap the adapter.
            recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));
            recyclerView.setItemAnimator(new NoAlphaItemAnimator());
            recyclerView.setItemViewCacheSize(5);
        }
    }

    /**
     * The list index is the page position. A null entry means the question's response has not been
     * loaded yet.
     */
    private List<QuestionResponse> responses = new ArrayList<>();
    /**
     * Maps each question id to its page index, filled by setQuestions and read by both update
     * methods.
     */
    private Map<String, Integer> questionPositions = new HashMap<>();
    private Map<String, Map<Integer, Object>> answers = new HashMap<>();
    /**
     * Maps each question id to the row index of its analysis title, recorded during bind.
     */
    private Map<String, Integer> analysisIndexes = new HashMap<>();


    public void setQuestions(List<QuestionsResponse.Question> questions) {
        // Each question gets a null slot, and its index is stored under its id. The pager
        // therefore shows the full page count before any content has loaded.
        responses.clear();
        for (int i = 0; i < questions.size(); i++) {
            questionPositions.put(questions.get(i).getQuestion_id(), i);
            responses.add(null);
        }
        notifyDataSetChanged();
    }


    /**
     * Callbacks from any page go to this single listener. onNoteChanged receives the string that
     * the image-click callback supplies.
     */
    public interface PagerListener {
        void onLoadMore();

        void onAnswerChanged();

        void onTopClick(View v, int position);

        void onLikeClick(View v, int position);

        void onNoteChanged(String questionId);
    }

    private PagerListener listener;
    private QuestionDetailAdapter.OnAnswerSelectListener answerListener;

    public void setListener(PagerListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing happens while there are no slots, that is, before setQuestions. Otherwise the
     * response replaces the slot found by its id, and all pages are refreshed.
     */
    public void updateQuestion(String questionId, QuestionResponse item) {
        if (responses.size() > 0) {
            int target = questionPositions.get(questionId);
            LogUtil.error("刷题target----->"+target);
            LogUtil.error("刷题targetitem----->"+item.getQuestion_id());

            LogUtil.error("刷题targetitem1----->"+item.getHtml_head());

            if (target >= 0) {
                responses.set(target, item);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Every matching slot is replaced first, then a single notifyDataSetChanged refreshes the
     * whole batch.
     */
    public void updateResponses(List<QuestionResponse> questionResponses) {
        if (responses.size() > 0) {
            for (QuestionResponse response : questionResponses) {
                int target = questionPositions.get(response.getQuestion_id());
                if (target >= 0) {
                    responses.set(target, response);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return responses.size();
    }

    /**
     * Returns -1 when no analysis row has been recorded for the id, either because the page has
     * not been bound yet or because it had no analysis.
     */
    public int getAnalysisIndex(String id) {
        if (analysisIndexes.get(id) != null) {
            return analysisIndexes.get(id);
        } else {
            return -1;
        }
    }

}
