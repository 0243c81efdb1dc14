/*
 * Feeds a paged exam view in which each page is one contest question, drawn as an inner list by
 * ContestQuesDetailAdapter. The question list starts as null placeholders from setQuestionIds, and
 * updateQuestion later fills each slot and rebinds that page. On bind, a page turns the question's
 * head, sub-questions, parameters and analysis into display items, and the ExamReleaseState mode
 * decides what is editable and what answers are visible. User input from the inner adapter is
 * written into the QuestionItem extras held by QuestionManager, keyed by sub-question index, and
 * is passed on to the AnswerListener. The recyclerView field holds the inner list of the page
 * bound last, and updatePictureAnswer and resetPictureAnswer send their picture payloads through
 * it.
 */
package com.welriza.app.adapter.contest;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.contest.exam.ExamReleaseState;
import com.welriza.app.activity.study.question.QuestionItem;
import com.welriza.app.activity.study.question.QuestionManager;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.bean.exercise.QuestionResponse;
import com.welriza.app.util.AnswerParser;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.LogUtil;
import com.welriza.app.widget.NoAlphaItemAnimator;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jsoup.helper.StringUtil;

public class ContestPagerAdapter extends RecyclerView.Adapter<ContestPagerAdapter.ContestPagerItemVH> {
    /**
     * One slot per question id, in the order given to setQuestionIds. A slot stays null until
     * updateQuestion stores its data, so getItemCount also counts questions that are not loaded
     * yet.
     */
    private List<QuestionResponse> questions = new ArrayList<>();
    /**
     * Maps a question id to its slot in questions. updateQuestion uses it to find which page to
     * replace and rebind.
     */
    private Map<String, Integer> questionIndexes = new HashMap<>();

    /**
     * Total score per question id, copied into the top item's totalScore when a page is bound.
     */
    public Map<String, Integer> scores = new HashMap<>();
    /**
     * Per question id, one rating per sub-question. updateQuestion fills it from the user's
     * answers.
     */
    private Map<String, int[]> difficulties = new HashMap<>();

    /**
     * Set from the constructor's changeable flag. For answer-and-prove sub-questions it alone
     * decides whether the photo-answer option and the answer area are shown.
     */
    private boolean enabled; //是否可以编辑

    /**
     * Sets how pages render. In EXAM, choices and blanks are editable and the own score is hidden.
     * In RELEASED, right answers, scoring and the analysis are shown. In any mode but EXAM, a
     * rating row follows each choice or calculation sub-question.
     */
    private ExamReleaseState mode;

    /**
     * The two times are compared before a picture is added. When endTime is not less than
     * startTime, a toast says the exam is over and the request is not forwarded.
     */
    private long startTime;
    private long endTime;

    /**
     * Overwritten with the inner list of whichever page was bound last. The picture update methods
     * post their payloads through its adapter.
     */
    public RecyclerView recyclerView;

    private AnswerListener listener;

    /**
     * mode sets the display rules and changeable becomes the enabled flag. start and end are kept
     * only for the picture-add time check.
     */
    public ContestPagerAdapter(ExamReleaseState mode,boolean changeable,long start,long end) {
        this.mode = mode;
        this.enabled = changeable;
        this.startTime = start;
        this.endTime = end;
    }

    public static final String TAG = "ExamActivity";

    /**
     * Value holder bundling a question index, a sub-question index, a picture list, a choice
     * result and a count. The constructor takes pictures before checkResult, which differs from
     * the field order.
     */
    public static class AnswerState {

        public int index;

        public int subIndex;

        public int checkResult;

        public List<String> pictures;

        public int count;

        public AnswerState(int index,int subIndex, List<String> pictures, int checkResult, int count) {
            this.index = index;
            this.subIndex =subIndex;
            this.pictures = pictures;
            this.checkResult = checkResult;
            this.count = count;
        }
    }

    //图片问答操作
    public void updatePictureAnswer(int index,int position, List<String> pictures, int subIndex,boolean check){
        // View type 6 is checked on the inner adapter of the page bound last. Any other type at
        // that position ends the call with nothing done, and so does a null question slot at
        // index.
        int viewType = recyclerView.getAdapter().getItemViewType(position);
        if(viewType == 6 && questions.get(index) != null){
            String questionId = questions.get(index).getQuestion_id();
            QuestionItem item = QuestionManager.getInstance().findByLabel(questionId);
            // Copies the pictures so that the status marker inserted later does not change the
            // caller's list.
            List<String>answers = new ArrayList<>();
            for (String string:pictures){
                answers.add(string);
            }
            // When pictures remain, the extras entry for subIndex becomes a Gson JSON array such
            // as ["a.jpg","b.jpg"]. answerStr stays empty when there is no QuestionItem or no
            // picture is left.
            String answerStr="";
            if(item != null){
                if(answers.size()==0){ //如果删除所有图片，则移除questionitem的extras数据
                    item.extras.remove(subIndex);
                }else{
                    answerStr = new Gson().toJson(answers).toString();
                    item.extras.put(subIndex,answerStr);
                }
            }
            // The listener hears about the answer only when check is true. With check false, the
            // view is still refreshed below.
            if(listener != null && check){
                listener.onBlankAnswerChanged(questionId, subIndex, answerStr);
            }
            // The payload is a leading "1" or "0" for check, followed by the pictures. Check true
            // with a.jpg and b.jpg gives "1,a.jpg,b.jpg". The marker is inserted after the JSON
            // was built, so it never reaches the stored answer.
            answers.add(0,check?"1":"0");

            String jsonStr = StringUtil.join(answers,",");
            Log.d(TAG,"changePictureAnswer jsonStr "+ jsonStr);
            // The string goes as a notifyItemChanged payload for that row of the inner list, so
            // the row can update from it.
            recyclerView.getAdapter().notifyItemChanged(position,jsonStr);
        }
    }


    /**
     * Returns null both for an index past the end and for a slot that updateQuestion has not
     * loaded yet.
     */
    public QuestionResponse getQuestion(int index){
        if(questions.size()>index)
            return questions.get(index);
        return null;
    }

    /**
     * Returns the field itself, so any change a caller makes reaches the pages directly.
     */
    public List<QuestionResponse> getQuestionList(){
        return questions;
    }

    /**
     * Returns the field itself, keyed by question id.
     */
    public Map<String, int[]> getDifficulties() {
        return difficulties;
    }

    /**
     * Builds a fresh inner adapter on every bind and wires each input callback to the question at
     * this position. Then, if the slot is loaded, it assembles the page's item list. The callbacks
     * capture position and read questions.get(position) when they fire, not at bind time.
     */
    @Override
    public void onBindViewHolder(ContestPagerItemVH viewHolder, final int position) {
        // Recording the inner list here is what lets updatePictureAnswer and resetPictureAnswer
        // reach the page bound most recently.
        recyclerView = viewHolder.recyclerView;
        final ContestQuesDetailAdapter adapter = new ContestQuesDetailAdapter(recyclerView.getContext());
        recyclerView.setAdapter(adapter);
        adapter.setFillinTextListener(new ContestQuesDetailAdapter.OnFillinTextChangeListener() {
            @Override
            public void onTextChanged2(String text, int subIndex) {
                // Fill-in text is stored as the raw string under the sub-question index. Clearing
                // the field removes the entry rather than storing an empty string. The listener
                // gets only a general change notice.
                String questionId = questions.get(position).getQuestion_id();
                QuestionItem item = QuestionManager.getInstance().findByLabel(questionId);
                if(item!=null){
                    if (TextUtils.isEmpty(text)){
                        item.extras.remove(subIndex);
                    }else {
                        item.extras.put(subIndex, text);
                    }
                }
                if(listener!=null)
                    listener.onAnswerChanged();
            }
        });
        adapter.setFillinFocusListener(new ContestQuesDetailAdapter.OnFillinFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus,String content, int subIndex) {
                // Focus changes are only logged and passed on with the question id added. Nothing
                // is stored.
                String questionId = questions.get(position).getQuestion_id();
                LogUtil.debug(String.format("focus=%b, content=%s, questionId=%s, subindex=%d",
                        hasFocus, content, questionId, subIndex));
                if(listener!=null)
                    listener.onFocusChanged(hasFocus,content, questionId, subIndex);
            }
        });
        adapter.setChoiceChangeListener(new ContestQuesDetailAdapter.OnChoiceChangeListener() {
            @Override
            public void onChoiceChanged(int subIndex,int which, boolean isChecked, int checkResult) {
                // checkResult 0 means nothing is selected and removes the entry. Any other value
                // is stored as an Integer, which the choice rows later read back through toString
                // and Integer.valueOf.
                String questionId = questions.get(position).getQuestion_id();
                LogUtil.debug(String.format("subIndex=%d, which=%d, isChecked=%b, questionId=%s, checkResult=%d",
                        subIndex, which, isChecked, questionId, checkResult));
                QuestionItem item = QuestionManager.getInstance().findByLabel(questionId);
                if(item!=null){
                    if(checkResult==0){
                        item.extras.remove(subIndex);
                    }else{
                        item.extras.put(subIndex,checkResult);
                    }
                }
                if(listener!=null)
                    listener.onCheckChanged(questionId, subIndex, checkResult);
            }
        });
        adapter.setAnalysisImageListener(new ContestQuesDetailAdapter.OnAnalysisImageClickListener() {
            @Override
            public void onImageClick2(String content) {
                if(listener != null)
                    listener.onContentChanged(content);
            }

            @Override
            public void onImagesClick(List<String> urls, int index) {
                if(listener!=null)
                    listener.onImageClicked(urls,index);
            }
        });
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v,int position1) {
                // Only rows of view type 12 react. The top and like containers report the outer
                // page position, not the inner row's position1.
                if (adapter.getItemViewType(position1) == 12) {
                    if (v.getId() == R.id.top_container) {
                            if (listener != null) {
                                listener.onTopClicked(v,position);
                            }
                    }
                    if(v.getId() == R.id.like_container){
                            if(listener !=null){
                                listener.onLikeClicked(v,position);
                            }
                    }
                }
            }
        });
        adapter.setRatingListener(new ContestQuesDetailAdapter.OnSubQuesRatingListener() {
            @Override
            public void onRatingChanged(int index,int subIndex, int score) {
                if (listener != null) {
                    listener.onScoreChanged(index, subIndex, score);
                }
            }
        });
        adapter.setProveImageAddListener(new ContestQuesDetailAdapter.OnProveImageAddListener() {
            @Override
            public void onAddPicture(View v,int index, int subIndex, List<String> pictures) {
                // Nothing happens without a listener. When endTime is at or past startTime, a
                // toast says the exam is over. Otherwise, with fewer than 5 existing pictures the
                // request goes to onAddImage; with 5 or more it is refused by a toast naming the
                // limit of 5.
                if(listener != null) {
                    if(endTime>=startTime){
                        App.getInstance().showToast("考试已结束，已停止收集图片答案收集");
                    }else {
                        if (pictures.size() < 5) {
                            listener.onAddImage(v, index, subIndex, pictures);
                        } else {
                            App.getInstance().showToast("最多可上传5张图片");
                        }
                    }
                }
            }
        });
        adapter.setProveAnswerListener(new ContestQuesDetailAdapter.OnProveAnswerChangeListener() {
            @Override
            public void onAnswerChanged(View v,int index, int subIndex, String text, List<String> pictures) {
                // Uses the same storage rule as updatePictureAnswer: a JSON array of the pictures,
                // or removal and an empty string when none remain. The text argument reaches the
                // listener but is not stored.
                String questionId = questions.get(position).getQuestion_id();
                QuestionItem item = QuestionManager.getInstance().findByLabel(questionId);
                String answerStr="";

                if(item!=null){
                    if(pictures.size()==0){ //如果删除所有图片，则移除questionitem的extras数据
                        item.extras.remove(subIndex);
                    }else {
                        answerStr = new Gson().toJson(pictures);
                        item.extras.put(subIndex, answerStr);
                    }
                }
                if(listener!=null) {
                    listener.onBlankAnswerChanged(questionId, subIndex, answerStr);
                    listener.onAnswerViewChanged(v,index,subIndex,text, answerStr);
                }
            }
        });
        // A null slot means the question data has not arrived yet. In that case no items are set
        // on the inner adapter until updateQuestion rebinds the page.
        QuestionResponse questionData = questions.get(position);
        if (questionData != null) {
            String questionId = questionData.getQuestion_id();

            // Row order on a page is: the top bar; an optional title and stem; each sub-question's
            // title and body, plus a rating row for choice and calculation types outside EXAM;
            // optional parameters; and the analysis in RELEASED mode.
            List<Object> items = new ArrayList<>();
            difficulties.clear();
            if(getDifficulties().get(questionId) != null) {
                adapter.setRatings(getDifficulties().get(questionId));
            }
            ContestQuesDetailAdapter.QuestionTopItem topItem = new ContestQuesDetailAdapter.QuestionTopItem();
            // number carries the 1-based question number, e.g. position 0 shows as 1.
            topItem.number = position + 1;
            topItem.difficulty = questionData.getDiffcult();
            topItem.likeCount = questionData.getInteresting();
            topItem.topCount = questionData.getTop();
            topItem.likeState = questionData.getSelf_interesting();  //赞
            topItem.topState = questionData.getSelf_top();  //顶
            topItem.info = questionData.getModule();
            topItem.totalScore = scores.get(questionId);
            // During the exam the own score is hidden as -1 and style is fixed at 1; otherwise
            // style is 2 when the answer is right and 3 when not.
            topItem.score = (mode == ExamReleaseState.EXAM) ? -1 : questionData.getTotal_mark();
            topItem.style = (mode == ExamReleaseState.EXAM) ? 1 : (questionData.getIs_right() == 1) ? 2 : 3;
            items.add(topItem);

            // 添加题目题干
            if (!TextUtils.isEmpty(questionData.getHtml_head())) {
                ContestQuesDetailAdapter.QuestionTitleItem questionTitleItem = new ContestQuesDetailAdapter.QuestionTitleItem();
                questionTitleItem.title = "题目";
                items.add(questionTitleItem);
                ContestQuesDetailAdapter.QuestionStemItem stemItem = new ContestQuesDetailAdapter.QuestionStemItem();
                stemItem.stem = questionData.getHtml_head();
                items.add(stemItem);
            }
            // There is one sub-question per html_subquestion entry, and question_type is read at
            // the same index, so that array must be at least as long. A type other than 1 to 4
            // adds no rows, not even its title.
            for (int i = 0; i < questionData.getHtml_subquestion().size(); i++) {
                QuestionResponse.SubQuestion subQuestion = questionData.getHtml_subquestion().get(i);
                int type = questionData.getQuestion_type()[i];
                // 标题
                ContestQuesDetailAdapter.QuestionTitleItem questionTitleItem = new ContestQuesDetailAdapter.QuestionTitleItem();
                // Sub-questions are numbered only when there are several. With three of them, the
                // second is titled "问题 2"; a single sub-question gets plain "问题".
                questionTitleItem.title = "问题" + (questionData.getHtml_subquestion().size() > 1 ? " " + (i + 1) : "");

                if (type == 1) {
                    // 单项选择
                    questionTitleItem.tag = "单选";
                    ContestQuesDetailAdapter.SingleChoiceItem singleItem = new ContestQuesDetailAdapter.SingleChoiceItem();
                    ContestQuesDetailAdapter.SubQuesEvaluateItem evaluateItem = new ContestQuesDetailAdapter.SubQuesEvaluateItem();
                    evaluateItem.subIndex = i;

                    // Predifficult is read only when it is present and long enough; otherwise the
                    // evaluate item keeps its default difficulty.
                    if(questionData.getPredifficult()!=null && i < questionData.getPredifficult().length){
                        evaluateItem.difficulty= questionData.getPredifficult()[i];
                    }

                    singleItem.index = i;
                    singleItem.question = subQuestion.getSub();
                    singleItem.options = subQuestion.getOptions();
                    // Right answers are shown only in RELEASED, and the selection is editable only
                    // in EXAM.
                    singleItem.showAnswer = (mode == ExamReleaseState.RELEASED)? true: false;
                    singleItem.editable = (mode == ExamReleaseState.EXAM) ? true : false;

                    // A selection saved locally by the choice callback preselects the option.
                    if (QuestionManager.getInstance().findByLabel(questionId).extras.get(i) != null) {

                        singleItem.selected = Integer.valueOf(QuestionManager.getInstance().findByLabel(questionId).extras.get(i).toString());

                    }
                    // A server answer marked as answered overrides the local selection. It also
                    // sets maxScore to 1 and takes the right or wrong state from is_right.
                    QuestionResponse.UserAnswer mark = questionData.getUserAnswer(i);
                    if (mark != null && mark.getAnswered() == 1){
                        singleItem.maxScore = 1;
                        singleItem.selected = Integer.valueOf(mark.getAnswer());
                        singleItem.answerState = mark.getIs_right();
                    }
                    if (mark != null){
                        evaluateItem.myRating = mark.getDifficult();
                    }
                    String answer = "";
                    // Bounds check keeps a shorter right_answer list from throwing; sub-questions
                    // past its end keep answer at its default.
                    if(questionData.getRight_answer()!=null && questionData.getRight_answer().size()>0 && i < questionData.getRight_answer().size()) {
                        answer = questionData.getRight_answer().get(i);
                        // The pattern accepts an optional sign followed by digits, such as "12" or
                        // "-3". Such answers are used directly as the numeric answer; any other
                        // text goes to AnswerParser.
                        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");

                        if(pattern.matcher(answer).matches()){
                            singleItem.answer = Integer.valueOf(answer);
                        } else {
                            // Answers naming a removed or faulty question show a tip with answer 0
                            // instead of being parsed.
                            if(!answer.contains("删除")&&!answer.contains("题目有误")) {
                                singleItem.answer = AnswerParser.parse(answer);
                            } else {
                                singleItem.wrong = true;
                                singleItem.answer = 0;
                            }
                        }
                    }

                    items.add(questionTitleItem);
                    items.add(singleItem);
                    // The rating row for this sub-question is left out during the exam.
                    if (mode != ExamReleaseState.EXAM)
                        items.add(evaluateItem);
                } else if (type == 2) {
                    // 多项选择
                    questionTitleItem.tag = "多选";
                    // The multiple-choice branch follows the single-choice one step for step,
                    // using MultipleChoiceItem for the row.
                    ContestQuesDetailAdapter.SubQuesEvaluateItem evaluateItem = new ContestQuesDetailAdapter.SubQuesEvaluateItem();
                    evaluateItem.subIndex = i;
                    // 子题目难度
                    if(questionData.getPredifficult()!=null && i < questionData.getPredifficult().length){
                        evaluateItem.difficulty= questionData.getPredifficult()[i];
                    }
                    ContestQuesDetailAdapter.MultipleChoiceItem multipleItem = new ContestQuesDetailAdapter.MultipleChoiceItem();
                    // 子题目序号
                    multipleItem.index = i;
                    // 子题目题干
                    multipleItem.question = subQuestion.getSub();
                    // 子题目选项
                    multipleItem.options = subQuestion.getOptions();
                    multipleItem.showAnswer = (mode == ExamReleaseState.RELEASED)? true: false;

                    multipleItem.editable = (mode == ExamReleaseState.EXAM) ? true : false;
                    if (QuestionManager.getInstance().findByLabel(questionId).extras.get(i) != null) {
                        multipleItem.selected = Integer.valueOf(QuestionManager.getInstance().findByLabel(questionId).extras.get(i).toString());

                    }
                    QuestionResponse.UserAnswer mark = questionData.getUserAnswer(i);
                    if (mark != null && mark.getAnswered() == 1){
                        multipleItem.maxScore = 1;
                        multipleItem.selected = Integer.valueOf(mark.getAnswer());
                        multipleItem.answerState = mark.getIs_right();
                    }
                    if (mark != null) {
                        evaluateItem.myRating = mark.getDifficult();
                    }
                    String answer = "";
                    if(questionData.getRight_answer()!=null && questionData.getRight_answer().size()>0 && i < questionData.getRight_answer().size()) {
                        answer = questionData.getRight_answer().get(i);
                        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
                        if(pattern.matcher(answer).matches()){
                            multipleItem.answer = Integer.valueOf(answer);
                        } else {
                            if(!answer.contains("删除")&&!answer.contains("题目有误")) {
                                multipleItem.answer = AnswerParser.parse(answer);
                            } else {
                                multipleItem.wrong = true;
                                multipleItem.answer = 0;
                            }
                        }
                    }
                    items.add(questionTitleItem);
                    items.add(multipleItem);
                    if (mode != ExamReleaseState.EXAM)
                        items.add(evaluateItem);
                } else if (type == 3) {
                    // 计算题
                    questionTitleItem.tag = "计算";
                    ContestQuesDetailAdapter.SubQuesEvaluateItem evaluateItem = new ContestQuesDetailAdapter.SubQuesEvaluateItem();
                    evaluateItem.subIndex = i;
                    // 子题目难度
                    if(questionData.getPredifficult()!=null && i < questionData.getPredifficult().length){
                        evaluateItem.difficulty= questionData.getPredifficult()[i];
                    }
                    ContestQuesDetailAdapter.FillinItem fillinItem = new ContestQuesDetailAdapter.FillinItem();
                    // 子题目序号
                    fillinItem.index = i;
                    // 子题目题干
                    fillinItem.question = subQuestion.getSub();
                    // 子题目填空单位
                    fillinItem.unit = subQuestion.getResult_unit();
                    // Calculation rows take their score from the question-level is_right, not from
                    // a per-sub-question value. maxScore is 1 only once the question has been
                    // submitted.
                    fillinItem.score = questionData.getIs_right();
                    fillinItem.maxScore = questionData.isSubmitted()? 1 : 0;
                    fillinItem.showRightAnswer = (mode == ExamReleaseState.RELEASED)? true: false;
                    fillinItem.editable = (mode == ExamReleaseState.EXAM) ? true : false;

                    // Text typed earlier and kept in extras is restored first.
                    if (QuestionManager.getInstance().findByLabel(questionId).extras.get(i) != null) {
                        Log.d(TAG,"user_answer " +  QuestionManager.getInstance().findByLabel(questionId).extras.get(i));
                        fillinItem.answer = QuestionManager.getInstance().findByLabel(questionId).extras.get(i).toString();
                    }
                    QuestionResponse.UserAnswer mark = questionData.getUserAnswer(i);
                    // A server-marked answer replaces any locally typed text; markWrong 1 flags
                    // it as graded.
                    if (mark != null && mark.getAnswered() == 1){
                        fillinItem.answer = String.valueOf(mark.getAnswer());
                        fillinItem.correct = mark.getIs_right();
                        fillinItem.markWrong = 1;
                    }
                    if (mark != null){
                        evaluateItem.myRating = mark.getDifficult();
                    }
                    if(questionData.getRight_answer()!=null && questionData.getRight_answer().size()>0 && i < questionData.getRight_answer().size()) {
                        // The right answer is shown as text, without any parsing.
                        fillinItem.rightAnswer = String.valueOf(questionData.getRight_answer().get(i));
                    }
                    items.add(questionTitleItem);
                    items.add(fillinItem);
                    if (mode != ExamReleaseState.EXAM)
                        items.add(evaluateItem);
                }else if (type == 4){
                    // 解释证明题
                    questionTitleItem.tag = "解答";
                    // Photo answering and answer display for prove rows follow the constructor's
                    // changeable flag, not the mode.
                    questionTitleItem.needPhotoAnswer = enabled;
                    questionTitleItem.showAnswerTip = true;
                    ContestQuesDetailAdapter.ProveItem proveItem = new ContestQuesDetailAdapter.ProveItem();
                    //子题目题干
                    proveItem.question = subQuestion.getSub();
                    proveItem.showAnswer = enabled;
                    // 子题目序号
                    proveItem.index = i;

                    // As with the other types, scored follows RELEASED and editable follows EXAM.
                    proveItem.scored = (mode == ExamReleaseState.RELEASED)? true: false;

                    proveItem.editable = (mode == ExamReleaseState.EXAM) ? true : false;

                    // Picture JSON held locally for this sub-question becomes the starting answer.
                    QuestionItem item = QuestionManager.getInstance().findByLabel(questionId);
                    Log.d(TAG,"user_answer " +  item.extras.get(i));
                    if(item.extras.get(i)!=null){
                        proveItem.answerJson= item.extras.get(i).toString();
                    }

                    QuestionResponse.UserAnswer mark = questionData.getUserAnswer(i);
                    // A marked answer replaces the local one. A missing or empty image list gives
                    // an empty answerJson; otherwise the server images become a Gson JSON array.
                    // level is set to 1, and score comes from is_right.
                    if (mark != null && mark.getAnswered() == 1){
                        if(mark.getImg_answer() == null){
                            proveItem.answerJson="";
                        }else if(mark.getImg_answer().size() ==0){
                            proveItem.answerJson="";
                        }else{
                            proveItem.answerJson= new Gson().toJson(mark.getImg_answer());
                        }
                        proveItem.score = mark.getIs_right();
                        proveItem.level = 1;
                    }
                    // No rating row is added for this type.
                    items.add(questionTitleItem);
                    items.add(proveItem);
                }

            }

            // 添加题目参数
            if (!TextUtils.isEmpty(questionData.getHtml_parameters())) {
                ContestQuesDetailAdapter.ArgsItem argsItem = new ContestQuesDetailAdapter.ArgsItem();
                argsItem.args = questionData.getHtml_parameters();
                items.add(argsItem);
            }

            // 添加题目解析
            if (mode == ExamReleaseState.RELEASED && questionData.isHasAnalysis() && questionData.getHtml_analysis() != null) {
                ContestQuesDetailAdapter.QuestionTitleItem questionTitleItem = new ContestQuesDetailAdapter.QuestionTitleItem();
                questionTitleItem.title = "题目解析";
                items.add(questionTitleItem);

                ContestQuesDetailAdapter.AnalysisItem analysisItem = new ContestQuesDetailAdapter.AnalysisItem();
                analysisItem.analysis = questionData.getHtml_analysis().getAnalysis() + "\n" + questionData.getHtml_analysis().getAnswer();
                items.add(analysisItem);
            }

            // Items are handed over only after the whole list is built.
            adapter.setItems(items);
        }
    }

    /**
     * Each page inflates pager_item_question. The inner list is set up in the view holder.
     */
    @Override
    public ContestPagerItemVH onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pager_item_question, viewGroup, false);
        return new ContestPagerItemVH(view);
    }

    /**
     * Replaces the questions with one null placeholder per id, in order, and maps each id to its
     * slot. Pages stay empty until updateQuestion fills them.
     */
    public void setQuestionIds(List<String> questionIds) {
        questions.clear();


        for (int i = 0; i < questionIds.size(); i++) {
            questionIndexes.put(questionIds.get(i), i);
            questions.add(null);
        }
        notifyDataSetChanged();
    }

    /**
     * Sends the same comma-joined payload as updatePictureAnswer, but always with a leading "0",
     * so one picture a.jpg gives "0,a.jpg". It does not touch extras or the listener.
     */
    public void resetPictureAnswer(int index,int position, List<String> pictures, int subIndex,int count){
        List<String> answers = new ArrayList<>();
        for (String string:pictures){
            answers.add(string);
        }
        answers.add(0,"0");

        String jsonStr = StringUtil.join(answers,",");
        recyclerView.getAdapter().notifyItemChanged(position,jsonStr);
    }

    /**
     * View holder that carries one page's inner list.
     */
    public static class ContestPagerItemVH extends RecyclerView.ViewHolder {

        public RecyclerView recyclerView;

        public ContestPagerItemVH(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            recyclerView.setItemAnimator(new NoAlphaItemAnimator());
            // A 20dp bottom padding with clipToPadding off lets the last row scroll clear of the
            // page bottom, while rows still draw into the padding.
            recyclerView.setPadding(0, 0, 0, DensityUtil.dp2px(itemView.getContext(), 20.0F));
            recyclerView.setClipToPadding(false);
            // Keeps up to 100 off-screen rows cached, so rows scrolled away and back are reused
            // without being rebound.
            recyclerView.setItemViewCacheSize(100);
        }
    }

    /**
     * Holds a single listener, and a later call replaces the earlier one. Every forwarding site
     * checks for null, so passing null stops all forwarding.
     */
    public void setListener(AnswerListener listener) {
        this.listener = listener;
    }

    /**
     * Stores loaded data for one question and rebinds its page. It does nothing while no ids have
     * been set. The id must be among those given to setQuestionIds, because its slot is read from
     * questionIndexes and unboxed.
     */
    public void updateQuestion(String questionId, QuestionResponse questionData) {
        if (questions.size() > 0) {
            int index = questionIndexes.get(questionId);

            // The ratings array is created once per id, sized by the sub-question count, and later
            // updates overwrite its values in place. For example, three sub-questions give an
            // int[3], and each user answer i writes its difficulty into slot i.
            if(difficulties.get(questionId) == null){
                difficulties.put(questionId,new int[questionData.getHtml_subquestion().size()]);
            }
            if (questionData.getUser_answer().size() > 0)
                for(int i =0 ; i<questionData.getUser_answer().size() ; i++){
                    difficulties.get(questionId)[i] = questionData.getUserAnswer(i).getDifficult();
                }
            if (index >= 0) {
                questions.set(index, questionData);
                notifyItemChanged(index);
            }
        }
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    /**
     * 答题接口回调
     */
    public interface AnswerListener {

        /**
         * Fired after a fill-in text change has been stored in the question's extras.
         */
        void onAnswerChanged();

        /**
         * Receives the content of a clicked analysis image.
         */
        void onContentChanged(String text);

        /**
         * 填空题焦点变化
         * @param hasfocus
         * @param text
         * @param subindex
         */
        void onFocusChanged(boolean hasfocus, String text, String questionId, int subindex);

        /**
         * 选择后变化
         * @param questionId
         * @param subIndex
         * @param checkResult
         */
        void onCheckChanged(String questionId, int subIndex, int checkResult);

        /**
         * 解析图片
         * @param pics
         * @param position
         */
        void onImageClicked(List<String> pics, int position);

        /**
         * 解答变化
         * @param position 题目id
         * @param subIndex  子题目位置
         * @param changed  答案
         */
        void onBlankAnswerChanged(String position, int subIndex, String changed);

        /**
         * 顶上+1/赞 +1
         * @param v
         * @param position
         */
        void onTopClicked(View v,int position);

        /**
         * Like-container counterpart of onTopClicked, given the outer page position.
         */
        void onLikeClicked(View v,int position);

        // 添加图片
        void onAddImage(View v, int position, int subIndex, List<String> pictures);

        /**
         * 打分变化
         * @param position 题目位置
         * @param subindex 子题目位置
         * @param rate 分数
         */
        void onScoreChanged(int position, int subindex, int rate);
        /**
         * 添加文字和图片答案
         * @param v
         * @param position
         * @param subindex
         * @param text
         * @param answer
         */
        void onAnswerViewChanged(View v,int position, int subindex, String text, String answer);
    }
}
