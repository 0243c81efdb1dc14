/*
 * Shows a live-room quiz inside a host layout: a question card whose option buttons the user
 * toggles and submits, a result panel with the correct and submitted answers plus an optional
 * right/wrong animation, and a scrolling statistics banner. All views live in one FrameLayout that
 * the constructor places in the top container for pad pages and the bottom container otherwise,
 * and that the orientation switches move between containers. updateQuestion records the question
 * in cardState and then builds or reuses the card. The orientation switches drop the card and
 * rebuild it from cardState, keeping the options and their selections. Submitting or hiding the
 * card clears cardState, so nothing is rebuilt afterwards.
 */
package com.welriza.app.activity.live.live_play;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welriza.app.R;
import com.welriza.app.bean.im.MessageType23Data;
import com.welriza.app.bean.ldl.liveroom.LiveQuestion;
import com.welriza.app.bean.ldl.liveroom.LiveSubmitQuestionResponse;
import com.welriza.app.bean.ldl.liveroom.QuestionType;
import com.welriza.app.util.BoldTagSpan;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.DeviceUtils;
import com.welriza.app.util.TextWidthUtil;
import com.welriza.app.util.ThemeUtil;
import com.welriza.app.widget.button.StateButton;
import com.coorchice.library.SuperTextView;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LiveQuestionPanel {

    /**
     * One answer choice on the card; the list in options is rebuilt from the question's option
     * strings only when a different question is shown.
     */
    public class QuestionOption {
        public String text;
        /**
         * Set from question.sub_type == 1. When true, tapping an option clears every other option,
         * and tapping an already selected option does nothing, so exactly one stays chosen.
         */
        public boolean multiple; //为true时选项互斥,选中后不可再点击取消
        /**
         * Toggled by the option click handler; the submit handler collects the text of every
         * option with this flag set.
         */
        public boolean selected; //选中

        public QuestionOption(String text, boolean multiple) {
            this.text = text;
            this.multiple = multiple;
        }
    }

    /**
     * The question currently shown and whether its close button is visible. removeCard uses it to
     * rebuild the card after an orientation change; null means there is no card to restore.
     */
    public class QuestionCardState {
        public LiveQuestion question;
        public boolean showClose;
    }

    private Context context;
    /**
     * Held weakly, and the submit and close handlers act only while the activity is still alive.
     */
    private WeakReference<Activity> activityRef;
    private String pageType;
    private FrameLayout topContainer; //容纳pad直播班课直播页的上端容器
    private FrameLayout bottomContainer; //容纳手机端直播页的底端容器
    private FrameLayout rootLayout; //控件的容纳容器
    private boolean isVertical = true; //当前的直播页是否是竖屏
    /**
     * Receives the selected answers from the submit handler.
     */
    private LiveQuestionModel questionModel; //提交答案用的model

    private View questionCard; //问题卡片的容器
    private TextView typeText; //问题类型的文字
    private LinearLayout optionContainer; //选项容器
    private StateButton submitButton; //提交按钮
    private ImageView closeButton; //卡片关闭按钮

    private QuestionCardState cardState; //卡片状态
    /**
     * Created on the first showFlowStatistic call and reused afterwards; hidden when its animation
     * ends or the orientation changes.
     */
    public LinearLayout statisticView; //滚动统计文字的容器
    /**
     * Created on the first showResult call and reused; its layout params depend on isVertical.
     */
    public View resultView; //问题结果的容器
    /**
     * When true, showResult plays a right/wrong animation, and the submit handler passes 1 instead
     * of 0 to submitAnswer.
     */
    private boolean showAnimation; //是否显示问题结果的动画

    private Point screenSize; //屏幕大小
    public final String rightAnimUrl = "https://static.liveclass.example/appconfig/resource/answer_right.svga"; //正确的动画
    public final String wrongAnimUrl = "https://static.liveclass.example/appconfig/resource/answer_wrong.svga"; //错误的动画
    /**
     * Created lazily by showResult, added to topContainer and reused for every later result.
     */
    public SVGAImageView svgaView = null; //动画svga控件
    /**
     * Shared by showQuestion, renderOptions and the option click handlers; each option button's
     * tag is its index in this list.
     */
    private List<QuestionOption> options = new ArrayList<>(); //保存卡片的选项

    //滚动统计的用到的样式
    public int fillColor = 0xFFFFBD4D;
    public int textColor = 0xFFFFFFFF;
    public int wrongColor = 0xFFFFA50D;

    /**
     * Builds the root FrameLayout and attaches it at once, so both containers must be non-null and
     * the Activity is kept only through a weak reference.
     */
    public LiveQuestionPanel(Context context, String pageType, boolean showAnimation, FrameLayout topContainer, FrameLayout bottomContainer, LiveQuestionModel questionModel, Activity activity) {
        this.context = context;
        this.pageType = pageType;
        this.showAnimation = showAnimation;
        this.topContainer = topContainer;
        this.bottomContainer = bottomContainer;
        this.questionModel = questionModel;
        this.activityRef = new WeakReference<>(activity);
        this.screenSize = DeviceUtils.getScreenSize();

        FrameLayout.LayoutParams layoutParams;
        rootLayout = new FrameLayout(context);
        // Pad pages put the root in the top container, anchored bottom-centre; other pages put it
        // in the bottom container with default gravity.
        if ("pad".equals(pageType)) {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            topContainer.addView(rootLayout);
        } else {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            bottomContainer.addView(rootLayout);
        }
        rootLayout.setLayoutParams(layoutParams);
    }

    /**
     * 删除卡片
     */
    private void removeCard(){
        // Does nothing when no card exists. Otherwise the card view is dropped so showQuestion
        // inflates the layout for the current isVertical value.
        if (questionCard != null) {
            rootLayout.removeView(questionCard);
            questionCard = null;
            if (cardState != null) {
                // The question id matches the stored one, so updateQuestion treats it as the same
                // question and keeps the options list with its selections.
                updateQuestion(cardState.question, cardState.showClose); //重新按竖屏或横屏格式创建卡片
            }
        }
    }

    /**
     * 更新结果layout
     */
    private void updateResultLayout(){
        // Vertical layouts stretch the result across the full width; horizontal ones wrap its
        // content. Both anchor it to the bottom of the root.
        if (resultView != null) {
            if (isVertical) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                resultView.setLayoutParams(params);
            } else { //当处于横屏
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                resultView.setLayoutParams(params);
            }
        }
    }

    /**
     * 创建一个BoldSpan
     * @param context
     * @param str
     * @return
     */
    private BoldTagSpan createAnswerSpan(Context context, String str) {
        // Builds a bold tag with fillColor behind textColor at 14 text size; the other arguments
        // are passed through to BoldTagSpan unchanged.
        return new BoldTagSpan(context, fillColor, textColor, str, false, 14.0F, true);
    }

    /**
     * 播放答题结果的动画
     */
    private void playResultAnimation(boolean right) {
        // Only runs after showResult has created the animation view.
        if (svgaView == null) {
            return;
        }
        try {
            SVGAParser parser = SVGAParser.Companion.shareParser();
            // Decodes frames at 50dp square while the view itself is 100dp square.
            parser.setFrameSize(DensityUtil.dp2px(50), DensityUtil.dp2px(50));
            URL url;
            if (right) {
                url = new URL(rightAnimUrl);
            } else {
                url = new URL(wrongAnimUrl);
            }
            // Decoding runs asynchronously. On success the animation plays once; on failure only a
            // debug log is written and no animation appears.
            parser.decodeFromURL(url, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                    svgaView.setVideoItem(videoItem);
                    svgaView.setLoops(1);
                    svgaView.startAnimation();
                }

                @Override
                public void onError() {
                    Log.d("svga", "err");
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示卡片,当这个问题已经显示,让再显示这个问题的时候无需再重新创建该卡片的选项
     * @param question
     * @param sameQuestion
     */
    private void showQuestion(LiveQuestion question, boolean sameQuestion) {
        // Callers reach this through updateQuestion, which sets cardState first; the closeButton
        // line below reads cardState.showClose and needs it.
        if (question == null) {
            return;
        }
        // The card is inflated only when missing, that is on first use or after removeCard. Pad
        // vertical uses the partial layout, any other vertical uses the _v layout, and both
        // platforms use the _h layout when horizontal.
        if (questionCard == null) { //当卡片没有创建
            //创建卡片
            if ("pad".equals(pageType)) {
                if (isVertical) {
                    questionCard = View.inflate(context, R.layout.layout_liveroom_question_card_pad_partial, null);
                } else {
                    questionCard = View.inflate(context, R.layout.layout_liveroom_question_card_h, null);
                }
            } else {
                if (isVertical) {
                    questionCard = View.inflate(context, R.layout.layout_liveroom_question_card_v, null);
                } else {
                    questionCard = View.inflate(context, R.layout.layout_liveroom_question_card_h, null);
                }
            }
            addToRoot(questionCard);
        }
        questionCard.setVisibility(View.VISIBLE);

        //from layout
        typeText = questionCard.findViewById(R.id.tv_type);
        optionContainer = questionCard.findViewById(R.id.option_container);
        submitButton = questionCard.findViewById(R.id.sb_submit);
        closeButton = questionCard.findViewById(R.id.iv_close);
        closeButton.setVisibility(cardState.showClose ? View.VISIBLE : View.GONE);

        typeText.setText(question.getSubTypeText());
        optionContainer.removeAllViews();

        // For a new question the options are rebuilt from the non-empty option strings. For the
        // same question the old list, including selections, is kept and only redrawn.
        if (!sameQuestion) { //当重新显示新的问题
            options.clear();
            List<String> lists = question.getOptions();
            for (String str: lists) {
                if (!TextUtils.isEmpty(str)) {
                    QuestionOption option = new QuestionOption(str, question.sub_type == 1);
                    options.add(option);
                }
            }
        }

        renderOptions(); //渲染选项

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    // Answers are collected in option order, for example selecting C and then A
                    // still sends [A, C].
                    List<String> answer = new ArrayList<>();
                    for (QuestionOption o: options) {
                        if (o.selected) {
                            answer.add(o.text);
                        }
                    }
                    // Cleared before hiding, so a later orientation change does not rebuild the
                    // submitted card.
                    cardState = null;
                    questionModel.submitAnswer(showAnimation ? 1 : 0, question.id, answer);
                    hideQuestionCard(); //隐藏问题卡片
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        //关闭按钮
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    // Hides only when the card was shown with a close option; hideQuestionCard
                    // then clears cardState.
                    if (cardState.showClose) {
                        hideQuestionCard();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 渲染选项
     */
    private void renderOptions() {
        // Every call recreates all option buttons from options, so each click redraws the whole
        // row with fresh styles and listeners.
        optionContainer.removeAllViews(); //清除原本option容器的所有子对象

        int i = 0;
        for (QuestionOption option: options) {
            StateButton button = (StateButton) View.inflate(context, R.layout.list_item_liveroom_question_option, null);

            // The index is read back by the click handler and by the sizing loop below, so tags
            // must match list positions.
            button.setTag(i);

            button.setRound(true);
            button.setPadding(0, 0, 0, 0);

            //设置按钮样式
            styleOptionButton(context, option, button);

            //添加按钮的点击事件
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    QuestionOption optionbtn = options.get(index);
                    // In the single-choice mode, tapping the option that is already selected is
                    // ignored, so the user cannot end up with nothing selected.
                    if (optionbtn.multiple && optionbtn.selected) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // Options are matched by text, so duplicate texts toggle together. Example
                    // with multiple true, A selected and B tapped: B becomes selected, and A and C
                    // become unselected. With multiple false only B flips and A stays selected.
                    for (int j = 0; j < options.size(); j++) {
                        QuestionOption o = options.get(j);
                        if (o.text.equals(optionbtn.text)) {
                            o.selected = !optionbtn.selected;
                        } else if (optionbtn.multiple) {
                            o.selected = false;
                        }
                    }

                    renderOptions();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            optionContainer.addView(button);
            ++i;
        }

        //提交按钮状态切换
        submitButton.setEnabled(false);
        for (QuestionOption option: options) {
            if (option.selected) {
                submitButton.setEnabled(true);
            }
        }

        //设置按钮的margin和宽高
        for (i = 0; i < options.size(); i++) {
            StateButton button = optionContainer.findViewWithTag(i);
            button.setRound(true);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
            if (params != null) {
                params.setMargins(DensityUtil.dp2px(8), 0, DensityUtil.dp2px(8), 0);
                params.width = DensityUtil.dp2px(38);
                params.height = DensityUtil.dp2px(38);
                button.setLayoutParams(params);
            }
        }
    }

    /**
     * 给选项按钮添加样式
     */
    private void styleOptionButton(Context context, QuestionOption option, StateButton button) {
        // Selected options get the theme colour with white text; unselected ones get the light
        // colour with the disabled-colour text.
        button.setText(option.text);
        button.setPressedBackgroundColor(ThemeUtil.getThemeColor(context));
        button.setPressedTextColor(0xFFFFFFFF);
        button.setUnableBackgroundColor(ThemeUtil.getDisabledColor(context));
        button.setUnableTextColor(ThemeUtil.getDisabledColor(context));
        if (option.selected) {
            button.setNormalBackgroundColor(ThemeUtil.getThemeColor(context));
            button.setNormalTextColor(0xFFFFFFFF);
        } else {
            button.setNormalBackgroundColor(ThemeUtil.getLightColor(context));
            button.setNormalTextColor(ThemeUtil.getDisabledColor(context));
        }
    }

    /**
     * 隐藏问题卡片
     */
    public void hideQuestionCard() {
        // Clearing cardState here stops orientation changes from bringing the card back.
        if (questionCard != null) {
            questionCard.setVisibility(View.GONE);
            cardState = null;
        }
    }

    /**
     * 隐藏答题结果
     */
    public void hideResult() {
        if (resultView != null) {
            resultView.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏View
     * @param view
     */
    public void hideView(View view) {
        // Acts only while bottomContainer is set; a null view is ignored.
        if (bottomContainer != null) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 切横屏
     */
    public void switchToHorizontal(){
        //竖屏切横屏
        topContainer.removeView(rootLayout);
        bottomContainer.removeView(rootLayout);
        topContainer.addView(rootLayout);
        // Set before removeCard so the rebuilt card uses the horizontal layout.
        isVertical = false;
        removeCard(); //先删除卡片,然后重建卡片
        updateResultLayout();
        hideView(statisticView); //隐藏跑马灯预览图层
        DeviceUtils.getScreenSize();

        //更换layout
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

        // Replaces the gravity passed to the constructor: the root sits bottom-left, 40dp above
        // the container's bottom edge.
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        params.bottomMargin = DensityUtil.dp2px(40);
        rootLayout.setLayoutParams(params);
    }

    /**
     * 切竖屏
     */
    public void switchToVertical(){
        //横屏切竖屏
        topContainer.removeView(rootLayout);
        bottomContainer.removeView(rootLayout);
        FrameLayout.LayoutParams layoutParams;

        if ("pad".equals(pageType)) { //当为pad的竖屏,按上下布局加上题目卡片
            topContainer.addView(rootLayout);
            layoutParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,  FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            rootLayout.setLayoutParams(layoutParams);
        } else {
            bottomContainer.addView(rootLayout);
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            rootLayout.setLayoutParams(layoutParams);
        }

        // Set before removeCard so the rebuilt card uses a vertical layout.
        isVertical = true;
        removeCard(); //先删除卡片,然后重建卡片
        updateResultLayout();
        hideView(statisticView); //隐藏跑马灯预览图层
    }

    /**
     * 容纳所用布局
     * @param v
     */
    public void addToRoot(View v) {
        // Ignored when either the root or the view is null.
        if (rootLayout != null) {
            if (v != null) {
                rootLayout.addView(v);
            }
        }
    }

    /**
     * 更新题目
     * @param question
     * @param showClose 是否需要关闭
     */
    public void updateQuestion(LiveQuestion question, boolean showClose) {
        // question must not be null, because its id is read below. A question counts as the same
        // only if cardState still holds one with that id; after a submit or hide it is always
        // rebuilt as new.
        if (cardState == null) {
            cardState = new QuestionCardState();
        }
        boolean sameQuestion = false; //判断先前是否创建了同一道题的卡片
        if (cardState.question != null && cardState.question.id == question.id) {
            sameQuestion = true;
        }
        cardState.question = question;
        cardState.showClose = showClose;
        showQuestion(question, sameQuestion);
    }

    /**
     * 显示问题结果
     * @param data
     */
    public void showResult(LiveSubmitQuestionResponse.Data data) {
        if (data == null) {
            return;
        }

        // The result view is inflated and attached once, then refreshed in place on later calls.
        if (resultView == null) { //第一次显示
            resultView = View.inflate(context, R.layout.layout_liveroom_question_result, null);
            addToRoot(resultView);
        }
        updateResultLayout(); //更新布局

        //from layout
        ImageView resultImageView = resultView.findViewById(R.id.image);
        ImageView closeView = resultView.findViewById(R.id.iv_close);
        TextView text1View = resultView.findViewById(R.id.text1);
        TextView text2View = resultView.findViewById(R.id.text2);
        TextView text3View = resultView.findViewById(R.id.text3);
        TextView text4View = resultView.findViewById(R.id.text4);

        // With no correct answer from the server, the correct-answer texts are hidden and only the
        // user's answer is shown. Otherwise the correct answer is shown in the theme colour when
        // right, or in the error and wrong colours when wrong.
        if (data.getRight_answer() == null || data.getRight_answer().size() == 0) {//只显示学生答案
            resultImageView.setImageResource(R.drawable.icon_liveroom_smile);
            text4View.setTextColor(ThemeUtil.getThemeColor(text2View.getContext()));
            text1View.setVisibility(View.GONE);
            text2View.setVisibility(View.GONE);
            text3View.setText("你的答案：");
        } else if (data.isIs_right()) { //回答正确
            resultImageView.setImageResource(R.drawable.icon_liveroom_smile);
            text2View.setTextColor(ThemeUtil.getThemeColor(text2View.getContext()));
            text4View.setTextColor(ThemeUtil.getThemeColor(text2View.getContext()));
            text1View.setVisibility(View.VISIBLE);
            text2View.setVisibility(View.VISIBLE);
            // The leading comma joins this label to the correct-answer text shown before it.
            text3View.setText("，你的答案：");
        } else { //回答错误
            resultImageView.setImageResource(R.drawable.icon_liveroom_cry);
            text2View.setTextColor(ThemeUtil.getErrorColor(text2View.getContext()));
            text4View.setTextColor(ThemeUtil.getWrongColor(text2View.getContext()));
            text1View.setVisibility(View.VISIBLE);
            text2View.setVisibility(View.VISIBLE);
            text3View.setText("，你的答案：");
        }

        //设置粗体
        text2View.setPaintFlags(32);
        text4View.setPaintFlags(32);

        // With an empty correct-answer list this writes an empty string into text2, which is
        // hidden in that case.
        if (data.getRight_answer() != null) { //当后台返回正确答案
            text2View.setText(joinAnswers(data.getRight_answer()));
        }
        text4View.setText(joinAnswers(data.getAnswer()));

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                hideResult(); //隐藏答题结果
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        //显示答题结果
        resultView.setVisibility(View.VISIBLE);

        // The animation view is created once, centred in topContainer at 100dp square, and the
        // shared parser is initialised with the context before the first decode.
        if (showAnimation) {
            if (svgaView == null) { //第一次进行动画
                svgaView = new SVGAImageView(rootLayout.getContext());
                topContainer.addView(svgaView);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dp2px(100), DensityUtil.dp2px(100));
                params.gravity = Gravity.CENTER;
                svgaView.setLayoutParams(params);
                SVGAParser.Companion.shareParser().init(context);
            }
            playResultAnimation(data.isIs_right()); //播放动画
        }
    }

    /**
     * 拼接答案
     * @param answers
     */
    private StringBuilder joinAnswers(List<String> answers) {
        // Non-empty answers are concatenated with no separator, for example [A, "", C] gives "AC";
        // null or empty input gives an empty builder.
        StringBuilder builder = new StringBuilder();
        if (answers == null || answers.size() == 0) {
            return builder;
        }
        for (String str: answers) {
            if (!TextUtils.isEmpty(str)) {
                builder.append(str);
            }
        }
        return builder;
    }

    /**
     * 显示问题结果滚动统计
     * @param data
     */
    public void showFlowStatistic(MessageType23Data data) {
        if (data == null) {
            return;
        }

        //确保有数据
        List<LiveQuestion> liveQuestionList = data.getQuestion();
        if (liveQuestionList.size() == 0) {
            return;
        }
        LiveQuestion question = liveQuestionList.get(0);
        int textSize; //文字长度

        //View的加载
        if (statisticView == null) {  //第一次加载
            statisticView = (LinearLayout)View.inflate(context, R.layout.layout_liveroom_question_flow_statistic, null);
            addToRoot(statisticView); //添加到最外层父容器
        }
        statisticView.setVisibility(View.VISIBLE);

        //from id
        SuperTextView superTextView = statisticView.findViewById(R.id.tv_text);

        int totalCount = question.submit_count;
        int rightCount = question.right_count;
        StringBuilder builder;
        int span = 0;
        // Questions with a standard answer show totals, the right count and the most-chosen
        // options; others show each option's percentage share.
        if (question.getType() == QuestionType.type.hasAnswer) { //有标准答案的题
            //生成Message字符串
            builder = new StringBuilder();
            builder.append("答题结束  总答题 ").append(totalCount).append(" 人, 答对 ").append(rightCount).append(" %");

            List<String> popAnswers = question.getHotAnswers(); //被选择次数最多
            if (popAnswers.size() > 0) {
                builder.append(", 被选次数最多的选项为 ");
            }
            // span counts the bold tags and widens the banner by 20dp per tag further down.
            span = popAnswers.size();
            for (String str: popAnswers) {
                builder.append(str);
            }
            SpannableString spanStr = new SpannableString(builder);

            // Each hot answer is tagged as one character at the end of the text. For example, with
            // hot answers A and C the text ends in "AC", index starts at length minus 2, and the
            // tags cover the last two characters. The flag value 33 is the exclusive-exclusive
            // span mode.
            int index = builder.length() - popAnswers.size();
            for (String str: popAnswers) {
                BoldTagSpan span1 = createAnswerSpan(superTextView.getContext(), str);
                spanStr.setSpan(span1, index, index + 1, 33);
                index += 1;
            }
            textSize = spanStr.length();
            superTextView.setText(spanStr);
        } else {
            //生成Message字符串
            builder = new StringBuilder();
            builder.append("答题结束  总答题 ").append(totalCount).append(" 人");

            List<MessageType23Data.AnswerCount> answerOptions = question.getAnswer_count(); //选项占比
            if (answerOptions.size() > 0) {
                builder.append(", ");
            }
            span = answerOptions.size();
            // count reaches 0 on the last entry, which ends with a full stop; the others end with
            // a comma.
            int count = answerOptions.size() - 1;

            // Points just past ", ", where the first segment starts.
            int startIndex = builder.length();

            for (MessageType23Data.AnswerCount answerCount: answerOptions) {
                builder.append("选").append(answerCount.answer).append(answerCount.count).append("%").append(count == 0 ? "。" : "，");
                count -= 1;
            }
            SpannableString spanStr = new SpannableString(builder);

            if (answerOptions.size() > 0) {
                for (MessageType23Data.AnswerCount answerCount: answerOptions) {
                    // The tag covers one character right after 选, the start of the option text.
                    spanStr.setSpan(createAnswerSpan(superTextView.getContext(), answerCount.answer), startIndex + 1, startIndex + 2, 33);
                    //"选"、"%"和结尾标点各占一个字符
                    startIndex += answerCount.answer.length() + 3 + String.valueOf(answerCount.count).length();
                }
            }
            textSize = spanStr.length();
            superTextView.setText(spanStr);
        }

        int minWidth = 34;
        int rightMargin = 12;

        //计算滚动条的宽度
        int measureWidth = (int) TextWidthUtil.measureTextWidth(superTextView.getContext(), superTextView.getText().toString(), 14) + DensityUtil.dp2px(minWidth + span * 20 + rightMargin); //获取两边间距
        superTextView.setWidth(measureWidth);
        superTextView.setMinimumWidth(measureWidth);

        //Animation的设置
        Animation animation = AnimationUtils.loadAnimation(superTextView.getContext(), R.anim.slide_right_in_left_out);
        // 250 ms per character: a 40-character message scrolls for 10000 ms.
        animation.setDuration(textSize * 1000 / 4); //计算滚动播放时间
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The banner hides itself when the scroll finishes.
                hideView(statisticView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        //更新布局大小
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The container is 12dp wider than the text view it holds.
        params.width = measureWidth + DensityUtil.dp2px(12);
        statisticView.setLayoutParams(params);
        statisticView.startAnimation(animation); //开始显示动画
    }
}
