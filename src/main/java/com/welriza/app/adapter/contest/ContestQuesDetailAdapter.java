/*
 * Shows one contest question as a RecyclerView list whose rows are plain item objects: a header,
 * section titles, stem, reading material, single and multiple choice, fill-in blanks, proof
 * answers made of photos, an HTML analysis and per-sub-question difficulty ratings. Callers
 * register listeners, then pass the row list to setItems. getItemViewType picks a type code from
 * each item's class, onCreateViewHolder inflates the matching holder and hands it the listeners
 * held at that moment, and onBindViewHolder copies the item's fields into it. User actions come
 * back through the nested listener interfaces, which mostly carry the item's sub-question index
 * rather than its list position. The array given to setRatings is read whenever evaluation rows
 * bind.
 */
package com.welriza.app.adapter.contest;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.adapter.question.QuestionDetailAdapter;
import com.welriza.app.bean.subject.Subject;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.util.SpecialCharFilter;
import com.welriza.app.widget.RecyclerViewFitWebView;
import com.welriza.app.widget.question.ChoiceGroupView;
import com.welriza.app.widget.question.ProveAnswerAdaper;
import com.welriza.app.widget.question.ZXEditText;
import com.welriza.app.widget.question.ZXFormulaTextView;
import com.welriza.app.widget.ratingbar.BaseRatingBar;
import com.coorchice.library.SuperTextView;
import com.google.gson.Gson;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.google.gson.reflect.TypeToken;

/**
 * 答题界面题目适配器
 */
public class ContestQuesDetailAdapter extends RecyclerView.Adapter {
    /**
     * Type codes returned by getItemViewType and switched on when creating and binding holders;
     * RecyclerView recycles holders per code, so each constant must stay distinct from the others.
     */
    public static final int TYPE_TOP = 12;
    // type_title栏目
    public static final int TYPE_TITLE = 9;
    // type_stem 题干
    public static final int TYPE_STEM = 10;
    // 单选题
    public static final int TYPE_SINGLE_CHOICE = 2;
    // 多选题
    public final static int TYPE_MULTIPLE_CHOICE = 3;
    // 阅读材料
    public final static int TYPE_ARGS = 4;
    // 填空题
    public final static int TYPE_FILL_IN = 5;
    // 证明题
    public final static int TYPE_PROVE = 6;
    // 解析
    public static final int TYPE_ANALYSIS = 7;
    // 题目评价
    public static final int TYPE_EVALUATE = 13;

    /**
     * Static accessor for the adapter's analysis-image listener; it yields null until
     * setAnalysisImageListener has been called.
     */
    public static OnAnalysisImageClickListener getAnalysisImageListener(ContestQuesDetailAdapter contestQuesDetailAdapter) {
        return contestQuesDetailAdapter.analysisImageListener;
    }

    /**
     * Static accessor for the choice listener; null until setChoiceChangeListener has been called.
     */
    public static OnChoiceChangeListener getChoiceChangeListener(ContestQuesDetailAdapter contestQuesDetailAdapter) {
        return contestQuesDetailAdapter.choiceChangeListener;
    }

    /**
     * Header styles compared with QuestionTopItem.style: MODE_THREE gives a red outline, MODE_TWO
     * a theme-colour outline, and any other value, MODE_ONE included, a filled purple badge with
     * white text.
     */
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;

    /**
     * Row objects in display order; their classes decide the view type, and an object of any other
     * class gets type -1 and a null holder. setItems swaps in the caller's list by reference, and
     * the payload bind writes back into it with set.
     */
    private List<Object> items = new ArrayList<>();
    private Context context;
    private ItemClickListener itemClickListener;
    /**
     * Read once in the constructor; header binding checks its subject code to choose between the
     * difficulty label and the info text.
     */
    private Subject subject;

    /**
     * Holders get most of these listeners in onCreateViewHolder, so a setter called after the list
     * has laid out does not reach holders that already exist. The choice listener is different: it
     * is read each time a choice changes.
     */
    private OnChoiceChangeListener choiceChangeListener;
    private OnProveAnswerChangeListener proveAnswerListener;
    private OnFillinTextChangeListener fillinTextListener;
    private OnFillinFocusChangeListener fillinFocusListener;

    // 点击解析图片回调接口
    private OnAnalysisImageClickListener analysisImageListener;
    private OnSubQuesRatingListener ratingListener;

    private OnProveImageAddListener proveImageAddListener;

    /**
     * Ratings indexed by SubQuesEvaluateItem.subIndex. While this is null, evaluation rows leave
     * their bar and text as they were.
     */
    private int[] ratings;

    /**
     * Needs SubjectManager to hold a current subject, because header binding calls getSubject on
     * it.
     */
    public ContestQuesDetailAdapter(Context context) {
        super();
        this.context = context;
        subject = SubjectManager.getCurrentSubject();
    }

    public void setItemClickListener(ItemClickListener listener) {
        // Only header holders created after this call receive the listener.
        this.itemClickListener = listener;
    }

    public void setChoiceChangeListener(OnChoiceChangeListener listener) {
        choiceChangeListener = listener;
    }

    public void setProveAnswerListener(OnProveAnswerChangeListener listener) {
          this.proveAnswerListener = listener;
    }

    public void setFillinTextListener(OnFillinTextChangeListener listener) {
        // Fill-in holders capture this listener when they are created; it reports trimmed text
        // together with the sub-question index.
        this.fillinTextListener = listener;
    }

    public void setFillinFocusListener(OnFillinFocusChangeListener listener) {
        this.fillinFocusListener = listener;
    }
    public void setAnalysisImageListener(OnAnalysisImageClickListener listener) {
        // Used by proof and analysis holders created later, and read at tap time by
        // formulaClickListener for stem, question and fill-in formula images.
        this.analysisImageListener = listener;
    }

    public void setRatingListener(OnSubQuesRatingListener listener) {
        this.ratingListener = listener;
    }

    public void setProveImageAddListener(OnProveImageAddListener listener) {
        this.proveImageAddListener = listener;
    }

    // 设置我的评价
    public void setRatings(int[] ratings) {
        // Does not notify the adapter, so new values show only when evaluation rows are next
        // bound. The array needs an entry at every subIndex used by the evaluation items.
        this.ratings = ratings;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps a row to its type code by class alone. Any other class returns -1, and
        // onCreateViewHolder then returns a null holder for it.
        Object item = items.get(position);
        if (item instanceof QuestionTopItem) {
            return TYPE_TOP;
        } else  if (item instanceof QuestionTitleItem) {
            return TYPE_TITLE;
        } else if (item instanceof QuestionStemItem) {
            return TYPE_STEM;
        } else if (item instanceof SingleChoiceItem) {
            return TYPE_SINGLE_CHOICE;
        } else if (item instanceof MultipleChoiceItem) {
            return TYPE_MULTIPLE_CHOICE;
        } else if (item instanceof ArgsItem) {
            return TYPE_ARGS;
        } else if (item instanceof FillinItem) {
            return TYPE_FILL_IN;
        } else if (item instanceof ProveItem) {
            return TYPE_PROVE;
        } else if (item instanceof AnalysisItem) {
            return TYPE_ANALYSIS;
        } else if (item instanceof SubQuesEvaluateItem) {
            return TYPE_EVALUATE;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Item and holder are cast by the same type code. This holds because RecyclerView only
        // hands this method a holder created for the code getItemViewType returns at this
        // position.
        Object item = items.get(position);
        int type = getItemViewType(position);
        if (type == TYPE_TOP) {
            QuestionTopItem topItem = (QuestionTopItem) item;
            QuestionTopVH topVH = (QuestionTopVH) holder;
            // Joining with an empty string turns the int into text, since setText(int) would treat
            // the number as a string resource id.
            topVH.numberText.setText("" + topItem.number);

            if (topItem.style == MODE_THREE) {
                // An alpha of 0 makes the badge fill transparent, so only the one-pixel stroke and
                // the coloured text show.
                topVH.numberText.setSolid(Color.argb(0, 255, 255, 255));
                topVH.numberText.setStrokeWidth(1);
                topVH.numberText.setStrokeColor(topVH.numberText.getResources().getColor(R.color.deep_accent_red));
                topVH.numberText.setTextColor(topVH.numberText.getResources().getColor(R.color.deep_accent_red));
            } else if (topItem.style == MODE_TWO) {
                topVH.numberText.setSolid(Color.argb(0, 255, 255, 255));
                topVH.numberText.setStrokeWidth(1);
                topVH.numberText.setStrokeColor(topVH.numberText.getResources().getColor(R.color.themeColor));
                topVH.numberText.setTextColor(topVH.numberText.getResources().getColor(R.color.themeColor));
            } else {
                // The stroke width is reset to 0 because a recycled holder may still carry the
                // outline from an earlier style.
                topVH.numberText.setStrokeWidth(0);
                topVH.numberText.setSolid(topVH.numberText.getResources().getColor(R.color.accent_purple));
                topVH.numberText.setTextColor(topVH.numberText.getResources().getColor(R.color.white));
            }
            // When the current subject code equals "PHY", the difficulty label always shows, even
            // if info is set. Other subjects show info only when it is non-empty and otherwise
            // hide the line.
            if ("PHY".equals(subject.getSubject())) {
                topVH.infoText.setText("难度 " + topItem.difficulty);
                topVH.infoText.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(topItem.info)) {
                topVH.infoText.setText(topItem.info);
                topVH.infoText.setVisibility(View.VISIBLE);
            } else {
                topVH.infoText.setVisibility(View.GONE);
            }
            // A negative score hides the whole score block. For example, score 8 with totalScore
            // 10 shows "8分" followed by " (10分)".
            if (topItem.score >= 0) {
                topVH.scoreLayout.setVisibility(View.VISIBLE);
                topVH.scoreText.setText(topItem.score + "分");
                topVH.totalScoreText.setText(" (" + topItem.totalScore + "分)");
            } else {
                topVH.scoreLayout.setVisibility(View.GONE);
            }
            // Both counts are joined with an empty string so they are passed as text, not as
            // resource ids.
            topVH.topCountView.setText("" + topItem.topCount);
            topVH.likeCountView.setText("" + topItem.likeCount);
            // A state of exactly 1 picks the active icon; every other value picks the normal one.
            topVH.topIcon.setImageResource(topItem.topState == 1 ? R.drawable.icon_useful_active : R.drawable.icon_useful_nor);
            topVH.likeIcon.setImageResource(topItem.likeState == 1 ? R.drawable.icon_fine_active : R.drawable.icon_fine_nor);
        } else if (type == TYPE_TITLE) {
            QuestionTitleItem contentItem = (QuestionTitleItem) item;
            QuestionTitleItemVH contentVH = (QuestionTitleItemVH) holder;
            contentVH.titleText.setText(contentItem.title);
            if (!TextUtils.isEmpty(contentItem.tag)) {
                contentVH.tagText.setText(contentItem.tag);
                contentVH.tagText.setVisibility(View.VISIBLE);
            } else {
                contentVH.tagText.setVisibility(View.GONE);
            }
            // Visibility and wording are chosen separately, so the wording is still updated while
            // the tip is hidden.
            if (contentItem.showAnswerTip) {
                contentVH.tipText.setVisibility(View.VISIBLE);
            } else {
                contentVH.tipText.setVisibility(View.GONE);
            }
            if (contentItem.needPhotoAnswer) {
                contentVH.tipText.setText("将答案写在纸上拍照上传");
            } else {
                contentVH.tipText.setText("无须填写答案");
            }
        } else if (type == TYPE_STEM) {
            QuestionStemItem stemItem = (QuestionStemItem) item;
            QuestionStemVH stemVH = (QuestionStemVH) holder;
            stemVH.stemText.setFormulaStr(stemItem.stem);
        } else if (type == TYPE_SINGLE_CHOICE) {
            final SingleChoiceItem choiceItem = (SingleChoiceItem) item;
            SingleChoiceVH choiceVH = (SingleChoiceVH) holder;
            choiceVH.questionText.setFormulaStr(choiceItem.question);
            // The error tip follows the wrong flag on every bind, which also clears a tip left by
            // a recycled row.
            choiceVH.errorTip.setVisibility(choiceItem.wrong ? View.VISIBLE : View.GONE);
            choiceVH.choiceGroup.setMode(ChoiceGroupView.SINGLE_CHOICE);
            // Options are loaded before applyAnswer marks the selected and correct entries.
            choiceVH.choiceGroup.setData(choiceItem.options);
            // When answers are hidden, applyAnswer receives 0 in place of choiceItem.answer, so
            // the real answer never reaches the view.
            if (choiceItem.showAnswer) {
                choiceVH.choiceGroup.applyAnswer(choiceItem.selected, choiceItem.answer);
            } else {
                choiceVH.choiceGroup.applyAnswer(choiceItem.selected, 0);
            }
            if (choiceItem.editable) {
                choiceVH.choiceGroup.setEnable(true);
            } else {
                choiceVH.choiceGroup.setEnable(false);
            }

            // A new listener is attached on every bind so that a recycled group reports the index
            // of the item it now shows, not the one it was first bound to.
            choiceVH.choiceGroup.setOnGroupItemChangeListener(new GroupItemChangeListener(choiceItem.index));
        } else if (type == TYPE_MULTIPLE_CHOICE) {
            // Multiple choice uses the single-choice layout and the same binding steps; only the
            // ChoiceGroupView mode differs.
            final MultipleChoiceItem choiceItem = (MultipleChoiceItem) item;
            MultipleChoiceVH choiceVH = (MultipleChoiceVH) holder;
            choiceVH.questionText.setFormulaStr(choiceItem.question);
            choiceVH.errorTip.setVisibility(choiceItem.wrong ? View.VISIBLE : View.GONE);
            choiceVH.choiceGroup.setMode(ChoiceGroupView.MULTIPLE_CHOICE);
            choiceVH.choiceGroup.setData(choiceItem.options);
            if (choiceItem.showAnswer) {
                choiceVH.choiceGroup.applyAnswer(choiceItem.selected, choiceItem.answer);
            } else {
                choiceVH.choiceGroup.applyAnswer(choiceItem.selected, 0);
            }
            if (choiceItem.editable) {
                choiceVH.choiceGroup.setEnable(true);
            } else {
                choiceVH.choiceGroup.setEnable(false);
            }

            choiceVH.choiceGroup.setOnGroupItemChangeListener(new GroupItemChangeListener(choiceItem.index));
        } else if (type == TYPE_ARGS) {
            ArgsItem argsItem = (ArgsItem) item;
            ArgsVH argsVH = (ArgsVH) holder;
            argsVH.argsText.setFormulaStr(argsItem.args);
        } else if (type == TYPE_FILL_IN) {
            FillinItem fillinItem = (FillinItem) item;
            FillinVH fillinVH = (FillinVH) holder;
            // Set before setText below, because setText runs the holder's TextWatcher and that
            // watcher reports this index to the fill-in listener.
            fillinVH.position = fillinItem.index;
            if (!TextUtils.isEmpty(fillinItem.question)) {
                fillinVH.questionText.setFormulaStr(fillinItem.question);
                fillinVH.questionText.setVisibility(View.VISIBLE);
            } else {
                fillinVH.questionText.setVisibility(View.GONE);
            }
            // The unit is set on every bind, so a recycled row never keeps the previous item's
            // unit.
            fillinVH.unitText.setFormulaStr(fillinItem.unit);
            if (fillinItem.showRightAnswer) {
                fillinVH.rightAnswerText.setFormulaStr("正确答案：" + fillinItem.rightAnswer);
                fillinVH.rightAnswerText.setVisibility(View.VISIBLE);
            } else {
                fillinVH.rightAnswerText.setVisibility(View.GONE);
            }
            if (fillinItem.editable) {
                fillinVH.editText.setEnabled(true);
            } else {
                fillinVH.editText.setEnabled(false);
            }
            // correct == 1 takes precedence over markWrong. Otherwise the wrong style needs both a
            // non-empty answer and markWrong == 1; for example, an empty answer with markWrong 1
            // gets the neutral background and no icon.
            if (fillinItem.correct == 1) {
                // TextView applies input filters during setText, so the stored answer also passes
                // through the decimal, special-character and 20-character filters.
                fillinVH.editText.setText(fillinItem.answer);
                fillinVH.editText.setBackgroundResource(R.drawable.shape_question_fill_in_right);
                fillinVH.image.setImageResource(R.drawable.icon_answer_right);
                fillinVH.image.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(fillinItem.answer) && fillinItem.markWrong == 1) {
                    fillinVH.editText.setBackgroundResource(R.drawable.shape_question_fill_in_wrong);
                    fillinVH.image.setImageResource(R.drawable.icon_answer_wrong);
                    fillinVH.image.setVisibility(View.VISIBLE);
                } else {
                    fillinVH.editText.setBackgroundResource(R.drawable.shape_question_fill_in_nor);
                    fillinVH.image.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(fillinItem.answer)) {
                    fillinVH.editText.setText(fillinItem.answer);
                } else {
                    // An empty string clears text left over from a recycled holder and still runs
                    // the watcher with this index.
                    fillinVH.editText.setText("");
                }
            }
        } else if (type == TYPE_PROVE) {
            ProveItem proveItem = (ProveItem) item;
            ProveVH proveVH = (ProveVH) holder;
            proveVH.questionText.setFormulaStr(proveItem.question);
            proveVH.subIndex = proveItem.index;
            // Proof answers are stored as a JSON array of image URI strings; a null or empty
            // answerJson leaves the list empty, and Gson throws on malformed JSON.
            List<String> list = new ArrayList<>();
            if (!TextUtils.isEmpty(proveItem.answerJson)) {
                list = new Gson().fromJson(proveItem.answerJson, new TypeToken<ArrayList<String>>() {
                }.getType());
            }
            // If showAnswer is false, both the tip and the answer area are hidden and the image
            // list is left unchanged.
            if (proveItem.showAnswer) {
                proveVH.answerTip.setVisibility(View.VISIBLE);
                proveVH.answerLayout.setVisibility(View.VISIBLE);

                // Read-only mode is pushed to the image adapter before setData at the end, so the
                // thumbnails are built with the right mode.
                proveVH.answerAdapter.setReadOnly(!proveItem.editable);
                proveVH.noAnswerText.setVisibility(View.GONE);
                if (proveItem.editable) {
                    // 学生回答
                    if (list.size() >= 5) {
                        // Five images is the limit: the add button hides at five or more. The
                        // remove handler in ProveVH shows the button again once fewer than five
                        // remain.
                        proveVH.addPictureButton.setVisibility(View.GONE);
                    } else {
                        proveVH.addPictureButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // 查看答案
                    proveVH.addPictureButton.setVisibility(View.GONE);
                    // In view-only mode, an empty image list shows the "no answer" text in place
                    // of thumbnails.
                    if (list.size() == 0) {
                        proveVH.noAnswerText.setVisibility(View.VISIBLE);
                    } else {
                        proveVH.noAnswerText.setVisibility(View.GONE);
                    }
                }
                proveVH.answerAdapter.setData(list);
            } else {
                proveVH.answerTip.setVisibility(View.GONE);
                proveVH.answerLayout.setVisibility(View.GONE);
            }
        } else if (type == TYPE_ANALYSIS) {
            AnalysisItem analysisItem = (AnalysisItem) item;
            AnalysisVH analysisVH = (AnalysisVH) holder;
            // The analysis HTML is reloaded into the WebView on every bind of this row.
            analysisVH.loadData(analysisItem.analysis);
        } else if (type == TYPE_EVALUATE) {
            SubQuesEvaluateItem evaluateItem = (SubQuesEvaluateItem) item;
            SubQuesEvaluateVH evaluateVH = (SubQuesEvaluateVH) holder;
            evaluateVH.position = evaluateItem.subIndex;
            // For example, difficulty 4 renders the label followed by 4.
            evaluateVH.difficultyText.setText(String.format("设计难度：%d", evaluateItem.difficulty));
            if (ratings != null) {
                // Stored ratings of 6 and above become bar stars by subtracting 5, so 8 shows
                // three stars and the text "8". Values of 5 or less clear both. The value read is
                // also copied into myRating.
                evaluateItem.myRating = ratings[evaluateItem.subIndex];
                if (evaluateItem.myRating >= 6) {
                    evaluateVH.ratingBar.setRating(evaluateItem.myRating - 5);
                    evaluateVH.selfDifficultText.setText(evaluateItem.myRating + "");
                } else {
                    evaluateVH.ratingBar.setRating(0);
                    evaluateVH.selfDifficultText.setText("");
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Stays null for an unknown type code. Each branch hands the holder the listener fields as
        // they are now.
        RecyclerView.ViewHolder holder = null;
        if (type == TYPE_TOP) {
            // The header holder receives itemClickListener for its top and like containers.
            holder =  new QuestionTopVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contest_question_top, parent, false));
            ((QuestionTopVH) holder).setItemClickListener(itemClickListener);
        } else if (type == TYPE_TITLE) {
            holder = new QuestionTitleItemVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_title, parent, false));
        } else if (type == TYPE_STEM) {
            // The stem, both choice question views and the fill-in question view send formula
            // image taps to formulaClickListener.
            holder =  new QuestionStemVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_stem, parent, false));
            ((QuestionStemVH) holder).stemText.setOnImageClickListener(formulaClickListener);
        } else if (type == TYPE_SINGLE_CHOICE) {
            holder = new SingleChoiceVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_singlechoice, parent, false));
            ((SingleChoiceVH) holder).questionText.setOnImageClickListener(formulaClickListener);
        } else if (type == TYPE_MULTIPLE_CHOICE) {
            // Multiple choice inflates the single-choice layout; binding switches the group into
            // multiple mode.
            holder = new MultipleChoiceVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_singlechoice, parent, false));
            ((MultipleChoiceVH) holder).questionText.setOnImageClickListener(formulaClickListener);
        } else if (type == TYPE_ARGS) {
            holder = new ArgsVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_args, parent, false));
        } else if (type == TYPE_FILL_IN) {
            holder = new FillinVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_fill_in, parent, false));
            ((FillinVH) holder).setAnswerListener(fillinTextListener);
            ((FillinVH) holder).setFocusListener(fillinFocusListener);
            ((FillinVH) holder).questionText.setOnImageClickListener(formulaClickListener);
        } else if (type == TYPE_PROVE) {
            // Proof holders reuse the analysis-image listener to open their thumbnails full size.
            holder = new ProveVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_prove, parent, false));
            ((ProveVH) holder).setAddPictureListener(proveImageAddListener);
            ((ProveVH) holder).setImageListener(analysisImageListener);
            ((ProveVH) holder).setAnswerListener(proveAnswerListener);
        } else if (type == TYPE_ANALYSIS) {
            holder = new AnalysisVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_analysis, parent, false));
            ((AnalysisVH) holder).setImageListener(analysisImageListener);
        } else if (type == TYPE_EVALUATE) {
            holder = new SubQuesEvaluateVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contest_evaluate, parent, false));
            ((SubQuesEvaluateVH) holder).setRatingListener(ratingListener);
        }
        return holder;
    }

    public void setItems(List<Object> data) {
        // Keeps the caller's list object itself and redraws every row. Later changes the caller
        // makes to the list show only after another notify call.
        this.items = data;
        this.notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // The base implementation runs the two-argument bind. A proof row with a payload is
        // therefore bound twice: first from its old answerJson, then again after the payload has
        // rewritten it.
        super.onBindViewHolder(holder, position, payloads);
        int type = getItemViewType(position);
        if (type == TYPE_PROVE) {
            final Object object = items.get(position);
            final ProveVH proveVH = (ProveVH) holder;
            Log.d("ExamActivity", "position " + position + " payloads:  " + payloads);
            // Only the first payload is used, and it must be a String or the cast fails. It is a
            // comma-separated list of image URIs.
            if (payloads.size() > 0) {
                String str = (String) payloads.get(0);
                String[] ss = str.split(",");
                str = ss[0];
                List<String> _ss = new ArrayList<>();
                for (String s : ss) {
                    // Only pieces longer than one character are kept, which drops empty pieces
                    // from doubled or trailing commas. For example, "u1,,u2," becomes [u1, u2].
                    if (s.length() > 1) {
                        _ss.add(s);
                    }
                }

                ProveItem proveItem = (ProveItem) object;
                proveItem.answerJson = new Gson().toJson(_ss);
                // The item is written back at the same position so the second bind, and any later
                // one, reads the new answerJson.
                items.set(position, proveItem);
                onBindViewHolder(holder, position);
            }
        }
    }

    /**
     * 点击解析中公式回调接口
     */
    private ZXFormulaTextView.OnFormulaClickListener formulaClickListener = new ZXFormulaTextView.OnFormulaClickListener() {
        // Reads analysisImageListener at tap time, so a listener set after holders were created is
        // still used. Taps are ignored while it is null.
        @Override
        public void onFormulaClick(View view, String url) {
            if (analysisImageListener != null) {
                analysisImageListener.onImageClick2(url);
            }
        }
    };


    // 选项变化监听
    public class GroupItemChangeListener implements ChoiceGroupView.OnGroupItemChangeListener {
        /**
         * One instance per bind holds the sub-question index. Each group change is forwarded
         * together with the last selection and the reset flag, and nothing happens while no choice
         * listener is set.
         */
        private int groupIndex;

        public GroupItemChangeListener(int groupIndex) {
            this.groupIndex = groupIndex;
        }

        @Override
        public void onGroupItemChanged(int selectedIndex, boolean reset, int lastSelected) {
            if (choiceChangeListener != null) {
                choiceChangeListener.onChoiceChanged(groupIndex, selectedIndex, reset, lastSelected);
            }
        }
    }

    // 题目顶部信息
    public static class QuestionTopItem {
        /**
         * score below zero hides the score block; number, counts and states are shown as given.
         */
        public int number;      // 题号
        public int difficulty;  // 题目难度
        public int topCount;    // 顶的次数
        public int likeCount;   // 赞的次数
        public int topState;    // 1：已顶
        public int likeState;   // 1：已赞
        public int score;       // 题目得分
        public int totalScore;  // 题目总分
        public String info;     // 题目年级等信息
        public int style;       // 等于MODE_THREE(3)字样变红，等于MODE_TWO(2)为主题色
    }

    // 栏目
    public static class QuestionTitleItem {
        /**
         * tag is shown only when non-empty.
         */
        public String title;
        public String tag;
        public boolean needPhotoAnswer = false;   // 是否需要将答案拍照上传
        public boolean showAnswerTip = false;     // 是否显示答题提示

    }

    // 题目主干
    public static class QuestionStemItem {
        /**
         * Rendered as a formula string by ZXFormulaTextView.
         */
        public String stem;
    }

    // 选择题
    public static class SingleChoiceItem {
        /**
         * selected and answer are passed straight to ChoiceGroupView.applyAnswer; index is
         * reported back as groupIndex in choice callbacks.
         */
        public int index;               // 小题的问题排序
        public String question;         // 题目的问题
        public int selected;            // 被选中的选项索引
        public int answer;              // 匹配的选项索引
        public int choiceCount;         // 选择数量
        public boolean showAnswer;      // 是否显示正确答案
        public int groupIndex;          // 所属组(大题)编号
        public List<String> options;    // 选择题选项 A/B/C/D
        public boolean wrong;           // 是否答错
        public boolean editable;        // 是否能作答
        public int maxScore;            // 1：已作答
        public int answerState;         // 作答是否正确
    }

    // 多选题
    public static class MultipleChoiceItem {
        /**
         * Read the same way as SingleChoiceItem; only the group mode differs.
         */
        public int index;               // 小题的问题排序
        public String question;         // 题目的问题
        public int selected;            // 被选中的选项索引
        public int answer;              // 匹配的选项索引
        public int choiceCount;         // 选择数量
        public boolean showAnswer;      // 是否显示正确答案
        public int groupIndex;          // 分组编号
        public List<String> options;    // 选择题选项 A/B/C/D
        public boolean wrong;           // 是否答错
        public boolean editable;        // 是否能作答
        public int maxScore;            // 1：已作答
        public int answerState;         // 作答是否正确
    }

    // 阅读理解的材料参数
    public static class ArgsItem {
        /**
         * Rendered by ZXFormulaTextView without setFormulaEnabled being called in ArgsVH.
         */
        public String args;
    }

    // 填充题
    public static class FillinItem {
        /**
         * correct and markWrong treat 1 as true. index is the position reported by the fill-in
         * text and focus callbacks.
         */
        public int index;               // 小题的问题排序
        public String question;         // 题目的问题
        public String answer;           // 填写的答案
        public String rightAnswer;      // 匹配的答案
        public int correct;             // 1：答对了
        public boolean showRightAnswer; // 是否显示匹配的答案
        public int groupIndex;          // 所属组(大题)编号
        public int fillCount;           // 填选的数量
        public int markWrong;           // 1：标记为答错
        public String unit;             // 填空题的单位
        public boolean editable;        // 是否能作答
        public int score;               // 整题是否答对
        public int maxScore;            // 1：已提交
    }

    // 证明题
    public static class ProveItem {
        /**
         * answerJson is rewritten by the payload bind, and index becomes the holder's subIndex for
         * photo callbacks.
         */
        public int index;               // 小题的问题排序
        public String question;         // 题目的问题
        public String rightAnswer;      // 匹配的答案
        public boolean showAnswer;      // 是否显示答案区域
        public boolean editable;        // 是否能作答
        public String answerJson;       // 填写的答案（图片列表的json）
        public int groupIndex;          // 所属组(大题)编号
        public boolean hideUpload;      // 隐藏上传按钮
        public int wrong;               // 是否答错
        public boolean batchPreview;    // 是否批量查看图片
        public boolean scored;          // 是否已公布
        public int score;               // 作答是否正确
        public int level;               // 1：已作答
    }

    // 题目解析
    public static class AnalysisItem {
        /**
         * HTML fragment that QuestionDetailAdapter.buildHtml wraps before it is loaded.
         */
        public String analysis;
    }

    // 题目评价
    public static class SubQuesEvaluateItem {
        /**
         * subIndex selects the entry in the adapter's ratings array and is reported as index in
         * rating callbacks. myRating is overwritten from that array on bind.
         */
        public int subIndex;    // 小题序号
        public int difficulty;  // 设计难度
        public int myRating;    // 我的评价
    }
    /**
     * The top and like containers share one click path: both report the adapter position, and
     * callers tell them apart by the clicked view. The ticker views get numeric character lists so
     * that count changes can animate digit by digit.
     */
    public static class QuestionTopVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SuperTextView numberText;
        public SuperTextView infoText;
        public LinearLayout scoreLayout;
        public TextView scoreText;
        public TextView totalScoreText;
        public TickerView topCountView;
        public TickerView likeCountView;
        public ImageView topIcon;
        public ImageView likeIcon;
        public View topContainer;
        public View likeContainer;
        public ItemClickListener itemClickListener;
        public QuestionTopVH(View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.text1);
            infoText = itemView.findViewById(R.id.text2);
            scoreLayout = itemView.findViewById(R.id.ll_score);
            scoreText = itemView.findViewById(R.id.tv_defen);
            totalScoreText = itemView.findViewById(R.id.tv_zongfen);
            topCountView = itemView.findViewById(R.id.tv_top);
            likeCountView = itemView.findViewById(R.id.tv_like);
            topIcon = itemView.findViewById(R.id.iv_top);
            likeIcon = itemView.findViewById(R.id.iv_like);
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

        /**
         * getAdapterPosition can return NO_POSITION (-1) while layout is changing, and it is
         * passed on as is. Every click is then reported to the Sensors Data tracker.
         */
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        }
    }
    public static class QuestionTitleItemVH extends RecyclerView.ViewHolder {
        public TextView titleText;
        public SuperTextView tagText;
        public TextView tipText;

        public QuestionTitleItemVH(View itemView) {
            super(itemView);
            // The title, tag and tip views are looked up once and reused across binds.
            titleText = itemView.findViewById(R.id.text1);
            tagText = itemView.findViewById(R.id.text2);
            tipText = itemView.findViewById(R.id.text3);
        }
    }
    /**
     * Formula rendering is switched on once, when the holder is created.
     */
    public static class QuestionStemVH extends RecyclerView.ViewHolder {
        public ZXFormulaTextView stemText;

        public QuestionStemVH(View itemView) {
            super(itemView);
            stemText = itemView.findViewById(R.id.question_stem);
            stemText.setFormulaEnabled(true);
        }

    }
    /**
     * The choice group's mode, data and enabled state are all set on each bind, so recycled
     * holders carry no mode over.
     */
    public static class SingleChoiceVH extends RecyclerView.ViewHolder {
        public ZXFormulaTextView questionText;     // 题目
        public ChoiceGroupView choiceGroup;        // 选项
        public View errorTip;                      // 错误提醒

        public SingleChoiceVH(View itemView) {
            super(itemView);
            questionText = itemView.findViewById(R.id.text2);
            questionText.setFormulaEnabled(true);
            choiceGroup = itemView.findViewById(R.id.choicegroup);

            errorTip = itemView.findViewById(R.id.tv_error_tip);
        }
    }
    public static class MultipleChoiceVH extends RecyclerView.ViewHolder {
        public ZXFormulaTextView questionText;     // 题目
        public ChoiceGroupView choiceGroup;        // 选项
        public View errorTip;                      // 错误提醒

        public MultipleChoiceVH(View itemView) {
            super(itemView);
            questionText = itemView.findViewById(R.id.text2);
            questionText.setFormulaEnabled(true);
            choiceGroup = itemView.findViewById(R.id.choicegroup);
            errorTip = itemView.findViewById(R.id.tv_error_tip);
        }
    }
    /**
     * Unlike the other question views, setFormulaEnabled is not called on this one.
     */
    public static class ArgsVH extends RecyclerView.ViewHolder {
        public ZXFormulaTextView argsText;

        public ArgsVH(View itemView) {
            super(itemView);
            argsText = itemView.findViewById(R.id.question_head);
        }
    }
    /**
     * The watcher and focus listener report position, which binding sets to the sub-question
     * index. It stays -1 until the first bind.
     */
    public static class FillinVH extends RecyclerView.ViewHolder {
        public ZXFormulaTextView questionText;      // 题目
        public ZXEditText editText;                 // 用户填选的答案
        public ZXFormulaTextView rightAnswerText;   // 正确答案的显示
        public ImageView image;                     // 对错图标
        public ZXFormulaTextView unitText;          // 填空题的单位
        public OnFillinTextChangeListener answerListener;
        public OnFillinFocusChangeListener focusListener;
        public int position = -1;
        public FillinVH(View itemView) {
            super(itemView);
            questionText = itemView.findViewById(R.id.text2);
            questionText.setFormulaEnabled(true);
            editText = itemView.findViewById(R.id.et_edtitext);
            // setInputType gives plain text key handling; setRawInputType then changes only the
            // keyboard to a decimal number pad without replacing that key handling, so characters
            // such as e and + can still be entered.
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // Filters run in order: the decimal filter first, then SpecialCharFilter, then a cap
            // of 20 characters.
            editText.setFilters(new InputFilter[] { new DecimalInputFilter(), new SpecialCharFilter(), new InputFilter.LengthFilter(20)});
            editText.addTextChangedListener(textWatcher);
            editText.setOnFocusChangeListener(focusChangeListener);
            unitText = itemView.findViewById(R.id.tv_unit);
            image = itemView.findViewById(R.id.image);
            rightAnswerText = itemView.findViewById(R.id.tv_right_answer);

            rightAnswerText.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
        }

        public void setAnswerListener(OnFillinTextChangeListener listener) {
            this.answerListener = listener;
        }

        public void setFocusListener(OnFillinFocusChangeListener listener) {
            this.focusListener = listener;
        }

        private TextWatcher textWatcher = new TextWatcher() {
            // Only afterTextChanged acts. The two other callbacks are required by TextWatcher and
            // left empty.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reports trimmed text for every edit, including the setText calls made during
                // binding.
                if (answerListener != null) {
                    answerListener.onTextChanged2(s.toString().trim(), position);
                }
            }
        };

        private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard. After that, every focus change, gained or lost,
                // reports the trimmed text and index.
                if (!hasFocus) {
                    if (v instanceof ZXEditText) {
                        ((ZXEditText) v).dismissKeyboard();
                    }
                }

                if (focusListener != null) {
                    focusListener.onFocusChanged(hasFocus, editText.getText().toString().trim(), position);
                }
            }
        };

        /**
         * Checks only the inserted chunk, not the resulting text. A chunk made only of digits,
         * '.', 'e', '+' or '-' is kept, and any other chunk is dropped whole; for example, pasting
         * "12a" inserts nothing.
         */
        public class DecimalInputFilter implements InputFilter {
            public String pat = "[\\d\\.e\\+-]*";//只允许数字正负 ( + - )指数 E 点 (.)

            private DecimalInputFilter() {
            }

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Boolean isFromat = Pattern.matches(pat, source);
                if (!isFromat) {
                    // Returning an empty string replaces the inserted text with nothing, while
                    // returning null below keeps the input unchanged.
                    return "";
                }
                return null;
            }
        }
    }

    /**
     * Shows the answer photos in a horizontal list. subIndex is -1 until the first bind, and
     * clicks made before then are only tracked.
     */
    public static class ProveVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ZXFormulaTextView questionText;  // 题目
        public LinearLayout answerTip;          // 答案提示
        public LinearLayout answerLayout;       // 答案区域
        public RecyclerView imageList;          // 图片答案区域
        public TextView noAnswerText;           // 无答案展示区域
        public ImageButton addPictureButton;    // 添加图片
        public ProveAnswerAdaper answerAdapter = new ProveAnswerAdaper();
        public OnAnalysisImageClickListener imageListener;
        public OnProveImageAddListener addPictureListener;

        // 学生答案改变监听器
        public OnProveAnswerChangeListener answerListener;
        public int subIndex = -1;

        public ProveVH(View itemView) {
            super(itemView);
            LinearLayoutManager ll = new LinearLayoutManager(itemView.getContext());
            ll.setOrientation(LinearLayoutManager.HORIZONTAL);
            questionText = itemView.findViewById(R.id.text2);
            questionText.setFormulaEnabled(true);
            answerTip = itemView.findViewById(R.id.answer_tip);
            noAnswerText = itemView.findViewById(R.id.tv_no_answer);
            answerLayout = itemView.findViewById(R.id.answer);
            addPictureButton = itemView.findViewById(R.id.ib_add_picture);
            imageList = itemView.findViewById(R.id.recyclerView);
            imageList.setAdapter(answerAdapter);
            imageList.setLayoutManager(ll);
            answerAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Positions below zero, such as NO_POSITION during layout changes, are
                    // ignored.
                    if (position >= 0) {
                        String url = answerAdapter.getUris().get(position);
                        // Tapping a thumbnail opens the full URI list at that index; tapping its
                        // close icon removes the photo.
                        if (view.getId() == R.id.imageView) {
                            // 打开大图
                            if (imageListener != null) {
                                imageListener.onImagesClick(answerAdapter.getUris(), position);
                            }
                        } else if (view.getId() == R.id.iv_close) {
                            // 取消上传
                            if (answerListener != null) {
                                // Removal happens only when an answer listener is set. The URI
                                // list from getUris is edited in place, the add button returns
                                // below five photos, and the listener then gets the removed URL
                                // and getNonProgressUris.
                                answerAdapter.getUris().remove(position);
                                answerAdapter.notifyItemRemoved(position);
                                if (answerAdapter.getUris().size() < 5) {
                                    addPictureButton.setVisibility(View.VISIBLE);
                                }
                                answerListener.onAnswerChanged(view, position, subIndex, url, answerAdapter.getNonProgressUris());
                            }

                        }
                    }
                }
            });
            addPictureButton.setOnClickListener(this);
        }

        public void setAnswerListener(OnProveAnswerChangeListener listener) {
            this.answerListener = listener;
        }

        public void setImageListener(OnAnalysisImageClickListener listener) {
            this.imageListener = listener;
        }

        public void setAddPictureListener(OnProveImageAddListener listener) {
            this.addPictureListener = listener;
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // An unbound holder still reports the click to tracking but does not call the
            // add-picture listener.
            if (subIndex == -1) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (addPictureListener != null) {
                // Passes the adapter position, the sub-question index and the image adapter's
                // current URI list.
                if (v.getId() == R.id.ib_add_picture) {
                    // 添加图片
                    addPictureListener.onAddPicture(v, getAdapterPosition(), subIndex, answerAdapter.getUris());
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        }
    }
    /**
     * JavaScript is turned on so the page can call back through the bridge registered as
     * "JsJavaBridge". The three named interfaces are removed before that registration.
     */
    public static class AnalysisVH extends RecyclerView.ViewHolder {
        public RecyclerViewFitWebView webView;
        public OnAnalysisImageClickListener imageListener;
        public AnalysisVH(View itemView) {
            super(itemView);
            webView = itemView.findViewById(R.id.webView);
            WebSettings setting = webView.getSettings();
            // setSavePassword is called only on API 18 and older.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                //noinspection deprecation
                setting.setSavePassword(false);
            }
            setting.setJavaScriptEnabled(true);
            setting.setSupportZoom(true);
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.addJavascriptInterface(new JsBridge(), "JsJavaBridge");
        }

        public void loadData(String html) {
            // Relative resources in the built page resolve against the API base URL. The same
            // arguments are then passed to the Sensors Data hook.
            String baseUrl = ServerUrls.getApiUrl();
            String data = QuestionDetailAdapter.buildHtml(html);
            webView.loadDataWithBaseURL(baseUrl,
                    data, "text/html", "utf-8", null);
            JSHookAop.loadDataWithBaseURL(webView, baseUrl,
                    data, "text/html", "utf-8", null);
        }

        public void setImageListener(OnAnalysisImageClickListener listener) {
            this.imageListener = listener;
        }

        /**
         * Page scripts call onImageClick(url) on the "JsJavaBridge" object. WebView calls such
         * methods on a background thread, so the listener runs off the UI thread.
         */
        public class JsBridge {
            private JsBridge() {
            }

            @JavascriptInterface
            public void onImageClick(String url) {
                // 图片被点击
                if (imageListener != null) {
                    imageListener.onImageClick2(url);
                }
            }
        }
    }
    /**
     * The rating bar cannot be dragged or cleared. Taps are ignored until both the listener and
     * the bound sub-question index are set.
     */
    public static class SubQuesEvaluateVH extends RecyclerView.ViewHolder {
        public TextView difficultyText;
        public TextView selfDifficultText;
        public BaseRatingBar ratingBar;
        public OnSubQuesRatingListener ratingListener;
        public int position = -1;
        public SubQuesEvaluateVH(View itemView) {
            super(itemView);
            difficultyText = itemView.findViewById(R.id.text);
            selfDifficultText = itemView.findViewById(R.id.self_difficult);
            ratingBar = itemView.findViewById(R.id.ratingbar);
            ratingBar.setScrollable(false);
            ratingBar.setClearRatingEnabled(false);
            ratingBar.setOnRatingClickListener(new BaseRatingBar.OnRatingClickListener() {
                @Override
                public void onRatingClick(BaseRatingBar ratingBar, float rating) {
                    // Display adds 5 to the star count, but the callback gets the raw count; for
                    // example, three stars shows "8" and reports 3. A count of zero or less clears
                    // the text.
                    if (ratingListener != null && position != -1) {
                        if (rating > 0) {
                            selfDifficultText.setText("" + ((int) rating + 5));
                        } else {
                            selfDifficultText.setText("");
                        }
                        ratingListener.onRatingChanged(SubQuesEvaluateVH.this.getAdapterPosition(), position, (int) rating);
                    }
                }
            });
        }

        public void setRatingListener(OnSubQuesRatingListener listener) {
            this.ratingListener = listener;
        }
    }

    // 选择题回调接口
    public interface OnChoiceChangeListener {
        /**
         * @param groupIndex    所属题目序号
         * @param selectedIndex 所选的选项
         * @param reset         是否重置该选项
         * @param lastSelected  上一个选项
         */
        void onChoiceChanged(int groupIndex, int selectedIndex, boolean reset, int lastSelected);
    }

    /**
     * Called after a photo is removed, with the removed URL and the remaining URIs that are not
     * still in progress.
     */
    public interface OnProveAnswerChangeListener {
        void onAnswerChanged(View view, int position, int subIndex, String url, List<String> uris);
    }

    /**
     * position is the fill-in item's sub-question index, not the adapter position.
     */
    public interface OnFillinTextChangeListener {
        void onTextChanged2(String text, int position);
    }

    /**
     * Fired on gaining and on losing focus, with the trimmed text and the sub-question index.
     */
    public interface OnFillinFocusChangeListener {
        void onFocusChanged(boolean focused, String text, int position);
    }

    /**
     * onImageClick2 receives a single URL from formula views or the analysis page; onImagesClick
     * receives all proof thumbnails and the tapped index.
     */
    public interface OnAnalysisImageClickListener {
        void onImageClick2(String url);
        void onImagesClick(List<String> data, int position);
    }

    /**
     * uris is the image adapter's own list, not a copy.
     */
    public interface OnProveImageAddListener {
        void onAddPicture(View view, int position, int subIndex, List<String> uris);
    }

    /**
     * quesIndex is the adapter position, index is the sub-question index, and rating is the raw
     * star count without the +5 shown on screen.
     */
    public interface OnSubQuesRatingListener {
        void onRatingChanged(int quesIndex, int index, int rating);
    }
}
