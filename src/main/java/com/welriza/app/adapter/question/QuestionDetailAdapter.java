/*
 * Renders one question's detail page as a RecyclerView list of plain item objects: title, stem,
 * arguments, single and multiple choice, fill-in, proof, analysis and a report-problem row. Each
 * item class maps to a view-type constant and a ViewHolder. setItems supplies the list and a key,
 * and every bind looks that key up in the QuestionManager singleton, so stored answers overwrite
 * the item's selection or typed text before it is drawn. User actions leave through listener
 * interfaces: choice changes through ChoiceSelectListener, typed answers through the fill-in
 * TextWatcher, image taps from formula views or the analysis WebView's JavaScript bridge, and
 * title or report clicks with the adapter position. Holders copy the fill-in, item-click and
 * analysis image listeners when they are created, so those setters should run before the list is
 * first laid out.
 */
package com.welriza.app.adapter.question;

import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.study.question.QuestionItem;
import com.welriza.app.activity.study.question.QuestionManager;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.util.DeviceUtils;
import com.welriza.app.util.SpecialCharFilter;
import com.welriza.app.widget.RecyclerViewFitWebView;
import com.welriza.app.widget.question.ChoiceGroupView;
import com.welriza.app.widget.question.ZXEditText;
import com.welriza.app.widget.question.ZXFormulaTextView;
import com.coorchice.library.SuperTextView;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class QuestionDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder; note that BlankItem maps to TYPE_REPORT_PROBLEM.
     */
    public static final int TYPE_SINGLE_CHOICE = 2;
    public static final int TYPE_MULTIPLE_CHOICE = 3;
    public static final int TYPE_ARGS = 4;
    public static final int TYPE_FILL_IN = 5;
    public static final int TYPE_PROVE = 6;
    public static final int TYPE_ANALYSIS = 7;
    public static final int TYPE_REPORT_PROBLEM = 8;
    public static final int TYPE_TITLE = 9;
    public static final int TYPE_STEM = 10;

    /**
     * Mixed list of the item classes declared below; setItems stores the caller's list object
     * itself, so later changes the caller makes to it are seen here, and getItems hands the same
     * object back.
     */
    private List<Object> items = new ArrayList<>();

    private OnAnswerSelectListener answerListener;
    private OnFillinChangeListener fillinListener;
    /**
     * Image-tap target; imageClickListener reads it at tap time, but each AnalysisVH receives the
     * value it holds when that holder is created.
     */
    private OnImageClickListener imageClickListener2;
    private ItemClickListener itemClickListener;

    /**
     * Label passed to QuestionManager.findByLabel on every bind to fetch the answers saved for
     * this question.
     */
    private String questionKey;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof SingleChoiceItem) {
            return TYPE_SINGLE_CHOICE;
        }

        if (item instanceof MultipleChoiceItem) {
            return TYPE_MULTIPLE_CHOICE;
        }

        if (item instanceof ArgsItem) {
            return TYPE_ARGS;
        }

        if (item instanceof FillinItem) {
            return TYPE_FILL_IN;
        }

        if (item instanceof ProveItem) {
            return TYPE_PROVE;
        }

        if (item instanceof BlankItem) {
            return TYPE_REPORT_PROBLEM;
        }

        if (item instanceof AnalysisItem) {
            return TYPE_ANALYSIS;
        }

        if (item instanceof TitleItem) {
            return TYPE_TITLE;
        }

        if (item instanceof QuestionStemItem) {
            return TYPE_STEM;
        }

        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);

        int type = getItemViewType(position);
        // cached is null when nothing is stored under questionKey; in that case each item's own
        // fields are shown unchanged.
        QuestionItem cached = QuestionManager.getInstance().findByLabel(questionKey);
        if (type == TYPE_SINGLE_CHOICE) {
            final SingleChoiceItem choice = (SingleChoiceItem) item;
            final SingleChoiceVH holder3 = (SingleChoiceVH) holder;
            if (cached != null) {
                // A stored value wins and is written back into the item, parsed from its string
                // form: a stored "2" sets selected to 2, while a non-numeric value makes
                // Integer.valueOf throw NumberFormatException.
                Object selected = cached.extras.get(choice.itemId);
                if (selected != null) {
                    choice.selected = Integer.valueOf(selected.toString());
                }
            }
            holder3.formulaView.setFormulaStr(choice.formula);
            holder3.errorTipView.setVisibility(choice.showError ? View.VISIBLE : View.GONE);
            holder3.choiceGroup.setMode(ChoiceGroupView.SINGLE_CHOICE);
            holder3.choiceGroup.setData(choice.options);
            // applyAnswer receives both the user's selection and the correct index so the group
            // can mark them. A new listener is attached on each bind so callbacks carry this
            // item's itemId, not the id of the item the recycled holder showed before.
            holder3.choiceGroup.applyAnswer(choice.selected, choice.answerIndex);
            holder3.choiceGroup.setOnGroupItemChangeListener(new ChoiceSelectListener(choice.itemId));
            return;
        }

        if (type == TYPE_MULTIPLE_CHOICE) {
            final MultipleChoiceItem choice2 = (MultipleChoiceItem) item;
            MultipleChoiceVH holder2 = (MultipleChoiceVH) holder;
            if (cached != null) {
                Object selected = cached.extras.get(choice2.itemId);
                if (selected != null) {
                    choice2.selected = Integer.valueOf(selected.toString());
                }
            }
            holder2.formulaView.setFormulaStr(choice2.formula);
            holder2.errorTipView.setVisibility(choice2.showError ? View.VISIBLE : View.GONE);
            // Same flow as single choice, but the shared group view is switched to MULTIPLE_CHOICE
            // mode; the cached value is still parsed as one int.
            holder2.choiceGroup.setMode(ChoiceGroupView.MULTIPLE_CHOICE);
            holder2.choiceGroup.setData(choice2.options);
            holder2.choiceGroup.applyAnswer(choice2.selected, choice2.answerIndex);
            holder2.choiceGroup.setOnGroupItemChangeListener(new ChoiceSelectListener(choice2.itemId));
            return;
        }

        if (type == TYPE_ARGS) {
            ArgsItem argsItem = (ArgsItem) item;
            ArgsVH holder4 = (ArgsVH) holder;
            holder4.formulaView.setFormulaStr(argsItem.text);
            return;
        }

        if (type == TYPE_FILL_IN) {
            FillinItem fillinItem = (FillinItem) item;
            FillinVH holder5 = (FillinVH) holder;

            // Must be set before any setText below, because setText fires the holder's
            // TextWatcher, which reports the text with this position; set later, the rebound text
            // would be reported under the previous item's itemId.
            holder5.position = fillinItem.itemId;

            if (!TextUtils.isEmpty(fillinItem.hint)) {
                holder5.formulaView.setFormulaStr(fillinItem.hint);
                holder5.formulaView.setVisibility(View.VISIBLE);
            } else {
                holder5.formulaView.setVisibility(View.GONE);
            }

            holder5.unitView.setFormulaStr(fillinItem.unit);

            // showAnswer equal to 1 reveals the right answer after a Chinese label meaning
            // "correct answer:"; any other value hides that view.
            if (fillinItem.showAnswer == 1) {
                holder5.rightAnswerView.setFormulaStr("正确答案：" + fillinItem.rightAnswer);
                holder5.rightAnswerView.setVisibility(View.VISIBLE);
            } else {
                holder5.rightAnswerView.setVisibility(View.GONE);
            }

            if (cached != null) {
                Object answer = cached.extras.get(fillinItem.itemId);
                if (answer != null) {
                    fillinItem.userAnswer = answer.toString();
                }
            }

            // correctFlag 1 always shows the stored text with the right background and icon.
            // Otherwise the wrong style needs both a non-empty answer and wrongFlag 1, so an empty
            // answer flagged wrong still gets the neutral background and no icon.
            if (fillinItem.correctFlag == 1) {
                holder5.answerInput.setText(fillinItem.userAnswer);
                holder5.answerInput.setBackgroundResource(R.drawable.shape_question_fill_in_right);
                holder5.imageView.setImageResource(R.drawable.icon_answer_right);
                holder5.imageView.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(fillinItem.userAnswer) && fillinItem.wrongFlag == 1) {
                    holder5.answerInput.setBackgroundResource(R.drawable.shape_question_fill_in_wrong);
                    holder5.imageView.setImageResource(R.drawable.icon_answer_wrong);
                    holder5.imageView.setVisibility(View.VISIBLE);
                } else {
                    holder5.answerInput.setBackgroundResource(R.drawable.shape_question_fill_in_nor);
                    holder5.imageView.setVisibility(View.GONE);
                }

                // Setting an empty string clears text left in the recycled EditText by an earlier
                // item; this still fires the watcher, which reports "" for this itemId.
                if (!TextUtils.isEmpty(fillinItem.userAnswer)) {
                    holder5.answerInput.setText(fillinItem.userAnswer);
                } else {
                    holder5.answerInput.setText("");
                }
            }
            return;
        }

        if (type == TYPE_PROVE) {
            ProveItem proveItem = (ProveItem) item;
            ProveVH holder6 = (ProveVH) holder;
            holder6.formulaView.setFormulaStr(proveItem.formula);
            return;
        }

        if (type == TYPE_ANALYSIS) {
            AnalysisItem analysisItem = (AnalysisItem) item;
            AnalysisVH holder7 = (AnalysisVH) holder;
            // The analysis fragment is wrapped by buildHtml and reloaded into the WebView on every
            // bind.
            holder7.loadHtml(analysisItem.analysis);
            return;
        }

        if (type == TYPE_TITLE) {
            TitleItem titleItem = (TitleItem) item;

            // first is recomputed from the adapter position on each bind, so only a title at
            // position 0 shows the top and like counters; a title bound at any other position
            // hides both containers.
            if (position == 0) {
                titleItem.first = true;
            } else {
                titleItem.first = false;
            }

            TitleItemVH holder8 = (TitleItemVH) holder;
            holder8.titleView.setText(titleItem.title);

            if (!TextUtils.isEmpty(titleItem.subtitle)) {
                holder8.tagView.setText(titleItem.subtitle);
                holder8.tagView.setVisibility(View.VISIBLE);
            } else {
                holder8.tagView.setVisibility(View.GONE);
            }

            if (titleItem.showNotice) {
                holder8.subtitleView.setVisibility(View.VISIBLE);
            } else {
                holder8.subtitleView.setVisibility(View.GONE);
            }

            // writeOnPaper picks the notice text: true asks for the answer to be written on paper
            // and uploaded as a photo, false says no answer needs to be filled in. Visibility is
            // decided by showNotice alone.
            if (titleItem.writeOnPaper) {
                holder8.subtitleView.setText("将答案写在纸上拍照上传");
            } else {
                holder8.subtitleView.setText("无须填写答案");
            }

            if (titleItem.first) {
                // Counts become strings by concatenation for the TickerViews, which animate from
                // the old digits to the new ones using the number character list set in
                // TitleItemVH.
                holder8.topCountView.setText(titleItem.topCount + "");
                holder8.likeCountView.setText(titleItem.likeCount + "");

                // topActive and likeActive equal to 1 pick the active icons; any other value picks
                // the normal ones.
                holder8.topIconView.setImageResource(titleItem.topActive == 1 ? R.drawable.icon_useful_active : R.drawable.icon_useful_nor);
                holder8.likeIconView.setImageResource(titleItem.likeActive == 1 ? R.drawable.icon_fine_active : R.drawable.icon_fine_nor);

                holder8.topContainer.setVisibility(View.VISIBLE);
                holder8.likeContainer.setVisibility(View.VISIBLE);
            } else {
                holder8.topContainer.setVisibility(View.GONE);
                holder8.likeContainer.setVisibility(View.GONE);
            }
            return;
        }

        if (type == TYPE_STEM) {
            QuestionStemItem stemItem = (QuestionStemItem) item;
            QuestionStemVH holder9 = (QuestionStemVH) holder;
            holder9.stemView.setFormulaStr(stemItem.stem);
        }
    }

    /**
     * Shared by the formula views of the choice, fill-in, proof and stem holders. It reads
     * imageClickListener2 only when a formula is tapped, so a later setImageClickListener still
     * reaches existing holders, and a null target just drops the tap.
     */
    private ZXFormulaTextView.OnFormulaClickListener imageClickListener = new ZXFormulaTextView.OnFormulaClickListener() {
        @Override
        public void onFormulaClick(View v, String formula) {
            if (imageClickListener2 != null) {
                imageClickListener2.onImageClick3(formula);
            }
        }
    };

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_SINGLE_CHOICE) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_singlechoice, parent, false);
            SingleChoiceVH holder2 = new SingleChoiceVH(itemView);
            holder = holder2;
            holder2.formulaView.setOnImageClickListener(imageClickListener);
        } else if (viewType == TYPE_MULTIPLE_CHOICE) {
            View itemView2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_singlechoice, parent, false);
            MultipleChoiceVH holder3 = new MultipleChoiceVH(itemView2);
            holder = holder3;
            holder3.formulaView.setOnImageClickListener(imageClickListener);
        } else if (viewType == TYPE_ARGS) {
            View itemView3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_args, parent, false);
            ArgsVH holder4 = new ArgsVH(itemView3);
            holder = holder4;
        } else if (viewType == TYPE_FILL_IN) {
            View itemView4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_fill_in, parent, false);
            FillinVH holder5 = new FillinVH(itemView4);
            holder = holder5;
            // fillinListener, itemClickListener and imageClickListener2 are copied into holders
            // here, so changing them through the adapter's setters reaches only holders created
            // afterwards.
            holder5.setListener(fillinListener);
            holder5.formulaView.setOnImageClickListener(imageClickListener);
        } else if (viewType == TYPE_PROVE) {
            View itemView5 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_prove, parent, false);
            ProveVH holder6 = new ProveVH(itemView5);
            holder = holder6;
            holder6.formulaView.setOnImageClickListener(imageClickListener);
        } else if (viewType == TYPE_REPORT_PROBLEM) {
            View itemView6 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_report_problem, parent, false);
            ReportProblemVH holder7 = new ReportProblemVH(itemView6);
            holder = holder7;
            holder7.setItemClickListener(itemClickListener);
        } else if (viewType == TYPE_ANALYSIS) {
            View itemView7 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_analysis, parent, false);
            AnalysisVH holder8 = new AnalysisVH(itemView7);
            holder = holder8;
            holder8.setImageClickListener(imageClickListener2);
        } else if (viewType == TYPE_TITLE) {
            View itemView8 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_title_item, parent, false);
            TitleItemVH holder9 = new TitleItemVH(itemView8);
            holder = holder9;
            holder9.setItemClickListener(itemClickListener);
        } else if (viewType == TYPE_STEM) {
            View itemView9 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_stem, parent, false);
            QuestionStemVH holder10 = new QuestionStemVH(itemView9);
            holder = holder10;
            holder10.stemView.setOnImageClickListener(imageClickListener);
        }
        return holder;
    }

    /**
     * Wraps an HTML fragment in a full page that loads MathJax, treats text between $ and $ or
     * between \( and \) as inline math, and breaks long formulas at the container width without a
     * math menu or progress messages. The body font is 16px on tablets and 12px otherwise, images
     * take 80% of the width, and the content goes into the container div exactly as given. The
     * closing script gives each img a click handler that passes its src attribute to
     * window.JsJavaBridge.onImageClick, the name AnalysisVH registers.
     */
    public static String buildHtml(String content) {
        return "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "    <meta charset=\"utf-8\">\n" +
                "\t<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n" +
                "\t<script type=\"text/javascript\"\n" +
                "            src=\"https://cdn.quizapp.example/cdn/js/libs/mathjax/MathJax.js?config=TeX-AMS_HTML\"></script>\n" +
                "    <script type=\"text/x-mathjax-config\">\n" +
                "\t\tMathJax.Hub.Config({tex2jax: { \n" +
                "\t\t\tinlineMath: [[\"$\",\"$\"],[\"\\\\(\",\"\\\\)\"]] },\n" +
                "\t\t\t\"HTML-CSS\": {\n" +
                "                            linebreaks: { automatic: true, width: \"container\" },\n" +
                "                            showMathMenu: false\n" +
                "                        },\n" +
                "\t\t\tshowProcessingMessages: false,\n" +
                "    \t\tmessageStyle: \"none\"\n" +
                "\t\t});\n" +
                "    </script>\n" +
                "    <style type=\"text/css\">\n" +
                "    \tbody {\n" +
                "\t\t\tline-height: 2\n" +
                "    \t}\n" +
                "    \timg {\n" +
                "    \t\twidth: 80%\n" +
                "    \t}\n" +
                "    </style>\n" +
                "</head>\n" +
                "<body style=\"font-size: " + (DeviceUtils.isTablet() ? 16 : 12) + "px; padding-left: 16px;padding-right: 16px; padding-bottom: 16px;padding-top: 0px\">\n" +
                "\t<div class=\"container\">" + content + "</div>\n" +
                "\n" +
                "\t<script type=\"text/javascript\">\n" +
                "    \tvar imgList = document.getElementsByTagName(\"img\");\n" +
                "    \tfor(var i=0, len=imgList.length; i<len; i++) {\n" +
                "    \t\tvar img_ = imgList[i];\n" +
                "    \t\timg_.addEventListener(\"click\", function() {\n" +
                "    \t\t\tvar img_src = this.getAttribute(\"src\");\n" +
                "    \t\t\tconsole.log(\"src = \" + img_src);\n" +
                "    \t\t\twindow.JsJavaBridge.onImageClick(img_src);\n" +
                "    \t\t});\n" +
                "    \t}\n" +
                "    </script>\n" +
                "</body>\n" +
                "</html>";
    }

    /**
     * Replaces the list and the cache key together and redraws every row; each bind reads
     * questionKey, so the key must match the list being shown.
     */
    public void setItems(List<Object> items, String key) {
        this.items = items;
        this.questionKey = key;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setAnswerListener(OnAnswerSelectListener answerListener) {
        this.answerListener = answerListener;
    }

    public void setFillinListener(OnFillinChangeListener fillinListener) {
        this.fillinListener = fillinListener;
    }

    public void setImageClickListener(OnImageClickListener imageClickListener) {
        this.imageClickListener2 = imageClickListener;
    }

    public List<Object> getItems() {
        return items;
    }

    /**
     * Data for a title row; first is overwritten on every bind, and the counters and active flags
     * are drawn only when first is true.
     */
    public static class TitleItem {
        public boolean first = false;

        public boolean showNotice = false;
        public boolean writeOnPaper = false;

        public String subtitle;
        public int likeCount;
        public int topCount;

        public int topActive;
        public int likeActive;
        public String title;
    }

    public static class QuestionStemItem {
        public String stem;
    }

    public static class BlankItem {
    }

    /**
     * Data for one fill-in blank; itemId is what the TextWatcher reports as the position, and
     * userAnswer may be replaced on bind by the cached answer's string form.
     */
    public static class FillinItem {
        public int correctFlag;
        public int flag;
        public String hint;
        public int itemId;
        public String rightAnswer;
        public int showAnswer;
        public String unit;
        public String userAnswer;
        public int wrongFlag;
    }

    public static class ProveItem {
        public String formula;
        public int itemId;
    }

    /**
     * Data for a single-choice row; selected and answerIndex go to ChoiceGroupView.applyAnswer,
     * itemId keys both the cached answer and the index reported to OnAnswerSelectListener, and
     * showError toggles the error tip.
     */
    public static class SingleChoiceItem {
        public int answerIndex;
        public List<String> options;
        public int extra;
        public int itemId;
        public int selected;
        public int state;

        public String formula;
        public boolean showError;
    }

    /**
     * Same shape as SingleChoiceItem, bound with the group in multiple-choice mode.
     */
    public static class MultipleChoiceItem {
        public int answerIndex;
        public List<String> options;
        public int extra;
        public int itemId;
        public int selected;
        public int state;

        public String formula;
        public boolean showError;
    }

    public static class ArgsItem {
        public String text;
    }

    public static class AnalysisItem {
        public String analysis;
    }

    /**
     * Holds the stem formula view; image clicks are enabled here, and onCreateViewHolder attaches
     * the shared image listener.
     */
    public static class QuestionStemVH extends RecyclerView.ViewHolder {

        public ZXFormulaTextView stemView;

        public QuestionStemVH(View itemView) {
            super(itemView);

            stemView = itemView.findViewById(R.id.question_stem);
            stemView.setImageClickEnabled(true);
        }
    }

    /**
     * Forwards clicks on the top and like containers to the ItemClickListener together with the
     * clicked view, so the receiver tells them apart by view id.
     */
    public static class TitleItemVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public TextView subtitleView;
        public SuperTextView tagView;

        public TickerView topCountView;
        public TickerView likeCountView;

        public ImageView topIconView;
        public ImageView likeIconView;

        public View topContainer;
        public View likeContainer;

        public ItemClickListener itemClickListener;

        public TitleItemVH(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.text1);
            subtitleView = itemView.findViewById(R.id.text2);
            tagView = itemView.findViewById(R.id.text3);

            topCountView = itemView.findViewById(R.id.tv_top);
            likeCountView = itemView.findViewById(R.id.tv_like);

            topIconView = itemView.findViewById(R.id.iv_top);
            likeIconView = itemView.findViewById(R.id.iv_like);

            topContainer = itemView.findViewById(R.id.top_container);
            likeContainer = itemView.findViewById(R.id.like_container);

            likeCountView.setCharacterLists(TickerUtils.provideNumberList());
            topCountView.setCharacterLists(TickerUtils.provideNumberList());

            topContainer.setOnClickListener(this);
            likeContainer.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener listener) {
            this.itemClickListener = listener;
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder is
                // being laid out or removed, so the listener can receive -1.
                this.itemClickListener.onItemClick(v, getAdapterPosition());
            }
            // The analytics SDK's click tracking runs after the listener on every click, including
            // when no listener is set.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Only the report text view is clickable; the click goes to the ItemClickListener set when the
     * holder was created, with the adapter position.
     */
    public static class ReportProblemVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ItemClickListener itemClickListener;

        public ReportProblemVH(View itemView) {
            super(itemView);

            TextView reportProblemView = itemView.findViewById(R.id.tv_report_problem);
            reportProblemView.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener listener) {
            this.itemClickListener = listener;
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                this.itemClickListener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Shows the analysis as HTML in a WebView with JavaScript enabled, so MathJax can render and
     * image taps can call back into Java through JsBridge.
     */
    public static class AnalysisVH extends RecyclerView.ViewHolder {

        public RecyclerViewFitWebView webView;
        public OnImageClickListener imageClickListener;

        public AnalysisVH(View itemView) {
            super(itemView);

            webView = itemView.findViewById(R.id.webView);
            WebSettings settings = webView.getSettings();
            // setSavePassword(false) is applied only up to API 18 (JELLY_BEAN_MR2), stopping the
            // WebView from storing form passwords on those versions.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                settings.setSavePassword(false);
            }

            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(true);

            // Removes interface names that some older system WebViews inject into pages, leaving
            // JsJavaBridge as the Java object that page scripts can reach.
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.removeJavascriptInterface("searchBoxJavaBridge_");

            webView.addJavascriptInterface(new JsBridge(), "JsJavaBridge");
        }

        /**
         * Called from the page script on a WebView background thread, not the main thread; it
         * passes the image src to the listener held by the enclosing holder.
         */
        public class JsBridge {
            private JsBridge() {

            }

            @JavascriptInterface
            public void onImageClick(String url) {
                if (imageClickListener != null) {
                    imageClickListener.onImageClick3(url);
                }
            }
        }

        /**
         * Loads with the API base URL so relative src paths inside the analysis resolve against
         * the server, then passes the same arguments to the analytics SDK's JSHookAop.
         */
        public void loadHtml(String html) {
            String url = ServerUrls.getApiUrl();
            html = buildHtml(html);
            webView.loadDataWithBaseURL(url, html, "text/html", "utf-8", null);
            JSHookAop.loadDataWithBaseURL(webView, url, html, "text/html", "utf-8", null);
        }

        public void setImageClickListener(OnImageClickListener listener) {
            this.imageClickListener = listener;
        }
    }

    public static class ProveVH extends RecyclerView.ViewHolder {

        public ZXFormulaTextView formulaView;

        public ProveVH(View itemView) {
            super(itemView);

            formulaView = itemView.findViewById(R.id.text2);
            formulaView.setImageClickEnabled(true);
        }
    }

    /**
     * Fill-in row whose edits are reported as (trimmed text, position); position stays -1 until
     * the first bind sets it to the item's itemId.
     */
    public static class FillinVH extends RecyclerView.ViewHolder {

        public ZXEditText answerInput;
        public ImageView imageView;

        public ZXFormulaTextView formulaView;
        public ZXFormulaTextView unitView;
        public ZXFormulaTextView rightAnswerView;

        public OnFillinChangeListener listener;
        public int position = -1;

        public FillinVH(@NonNull View itemView) {
            super(itemView);

            formulaView = itemView.findViewById(R.id.text2);
            formulaView.setImageClickEnabled(true);

            answerInput = itemView.findViewById(R.id.et_edtitext);
            // Filters run in order: NumberInputFilter drops any insertion that contains a
            // character other than digits, '.', 'e', '+' or '-', then SpecialCharFilter runs, then
            // input is capped at 20 characters.
            answerInput.setFilters(new InputFilter[]{new NumberInputFilter(), new SpecialCharFilter(), new InputFilter.LengthFilter(20)});
            answerInput.addTextChangedListener(textWatcher);

            unitView = itemView.findViewById(R.id.tv_unit);
            imageView = itemView.findViewById(R.id.image);

            rightAnswerView = itemView.findViewById(R.id.tv_right_answer);
            rightAnswerView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }

        public void setListener(OnFillinChangeListener listener) {
            this.listener = listener;
        }

        private TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Reports the trimmed text for every change, including changes made by setText during
            // binding, so the listener also receives values restored from the cache.
            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onFillinChanged(s.toString().trim(), position);
                }
            }
        };

        /**
         * Checks only the text being inserted, not the whole field, so the allowed characters are
         * accepted in any order. A match returns null and keeps the input unchanged; otherwise ""
         * drops the whole insertion, so pasting "12a" inserts nothing, while a deletion has an
         * empty source, which matches and is allowed.
         */
        public class NumberInputFilter implements InputFilter {

            public String pattern = "[\\d\\.e\\+-]*";//正则表达式

            private NumberInputFilter() {
            }

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (Pattern.matches(pattern, source)) {
                    return null;
                }
                return "";
            }
        }
    }

    /**
     * Holds the argument text; unlike the other formula holders it enables no image clicks.
     */
    public static class ArgsVH extends RecyclerView.ViewHolder {

        public ZXFormulaTextView formulaView;

        public ArgsVH(View itemView) {
            super(itemView);

            formulaView = itemView.findViewById(R.id.question_head);
        }
    }

    /**
     * Uses the same view ids as SingleChoiceVH because both inflate the single-choice layout.
     */
    public static class MultipleChoiceVH extends RecyclerView.ViewHolder {

        public ChoiceGroupView choiceGroup;
        public ZXFormulaTextView formulaView;
        public View errorTipView;

        public MultipleChoiceVH(View itemView) {
            super(itemView);

            formulaView = itemView.findViewById(R.id.text2);
            formulaView.setImageClickEnabled(true);

            choiceGroup = itemView.findViewById(R.id.choicegroup);
            errorTipView = itemView.findViewById(R.id.tv_error_tip);
        }
    }

    public static class SingleChoiceVH extends RecyclerView.ViewHolder {

        public ZXFormulaTextView formulaView;
        public ChoiceGroupView choiceGroup;
        public View errorTipView;

        public SingleChoiceVH(View itemView) {
            super(itemView);

            formulaView = itemView.findViewById(R.id.text2);
            formulaView.setImageClickEnabled(true);

            choiceGroup = itemView.findViewById(R.id.choicegroup);
            errorTipView = itemView.findViewById(R.id.tv_error_tip);
        }
    }

    /**
     * Ties a choice group's callbacks to one item. The field holds the itemId given at bind time,
     * and the callback's own index parameter (the tapped option) shadows it, hence this.index.
     */
    public class ChoiceSelectListener implements ChoiceGroupView.OnGroupItemChangeListener {

        private int index;

        public ChoiceSelectListener(int index) {
            this.index = index;
        }

        @Override
        public void onGroupItemChanged(int index, boolean selected, int answerIndex) {
            if (answerListener != null) {
                // answerListener is read at callback time, so it can be set after holders exist; a
                // null listener drops the change.
                answerListener.onAnswerSelected(this.index, index, selected, answerIndex);
            }
        }
    }

    public interface OnAnswerSelectListener {

        /**
         * index is the item's itemId, position is the option index from the group, and answerIndex
         * is passed through from ChoiceGroupView.
         */
        void onAnswerSelected(int index, int position, boolean selected, int answerIndex);
    }

    public interface OnFillinChangeListener {

        /**
         * answer is already trimmed; position is the item's itemId, or -1 before the holder's
         * first bind.
         */
        void onFillinChanged(String answer, int position);
    }

    public interface OnImageClickListener {

        /**
         * Receives either a formula string tapped in a formula view or an img src tapped in the
         * analysis WebView.
         */
        void onImageClick3(String src);
    }
}
