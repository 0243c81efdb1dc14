/*
 * Shows a bottom-sheet question card. setData stores the question list, title and current
 * position, then works out the number of five-question groups and an answered-count summary.
 * createContentView inflates the layout and wires it from those fields, so setData must run before
 * the content view is built. The list is paged five questions per RecyclerView row, and taps on
 * row cells and on the previous/next buttons all report a flat question index through one
 * ItemClickListener. In group mode the buttons step by whole groups and the detail area is hidden;
 * otherwise they step one question at a time and the detail area can be toggled.
 */
package com.welriza.app.widget.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.widget.ZXBottomFullDialog;
import com.welriza.app.widget.question.QuestionCardNormalView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选题卡
 */
public class QuestionsCardPHYDialog extends ZXBottomFullDialog {

    /**
     * Shared with QuestionPageAdapter, which reads it when it is constructed and on every bind;
     * every reported position is an index into this list.
     */
    private List<Question> questions = new ArrayList<>();
    private String summary = "";
    private String title = "";
    /**
     * Zero-based index of the current group of five, compared against groupCount to disable the
     * group buttons.
     */
    private int groupIndex;
    private int groupCount;

    /**
     * Zero-based index of the current question, used only when not in group mode.
     */
    private int questionIndex;
    private boolean groupMode;

    private RecyclerView recyclerView;
    private QuestionPageAdapter adapter;
    private ItemClickListener clickListener;

    private TextView titleView;
    private TextView summaryView;
    private TextView expandView;
    private TextView detailView;

    public void setData(List<Question> questions,String title, int index, int groupIndex,boolean isGroupMode) {
        this.questions = questions;
        this.title = title;
        this.groupMode = isGroupMode;
        this.questionIndex = index;
        this.groupIndex = groupIndex;
        // Ceiling of size / 5: 12 questions give 2 + 1 = 3 groups, 10 give exactly 2, and an empty
        // list gives 0.
        this.groupCount = questions.size()/5 + (this.questions.size() % 5 == 0 ? 0 : 1);

        int num = 0;
        // Questions whose answerType is 2 or 3 are counted as answered for the summary line.
        for (int i = 0; i < this.questions.size(); i++) {
            if (this.questions.get(i).answerType == 2
                    || this.questions.get(i).answerType == 3) {
                num ++;
            }
        }
        this.summary = String.format("共 %d 题   已作答 %d 题",this.questions.size(),num);
    }

    /**
     * Must be set before the content view is created, because initViews copies the listener into
     * the adapter once; the two nav buttons read this field at click time instead.
     */
    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void initViews(View contentView) {
        recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter works out its page count in its constructor, so the question list must
        // already be set at this point.
        adapter = new QuestionPageAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(clickListener);
        titleView = contentView.findViewById(R.id.text1);
        summaryView = contentView.findViewById(R.id.text2);
        expandView = contentView.findViewById(R.id.text4);
        detailView = contentView.findViewById(R.id.text3);

        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final TextView btn1 = contentView.findViewById(R.id.btn_1);
        final TextView btn2 = contentView.findViewById(R.id.btn_2);
        btn1.setText(this.groupMode ? "上一组" : "上一题");
        btn2.setText(this.groupMode ? "下一组" : "下一题");

        titleView.setText(title);
        summaryView.setText(summary);
        // Both bounds come from groupIndex and groupCount; with 3 groups, index 0 disables the
        // previous button and index 2 disables the next one.
        if (groupMode) {
            if (this.groupIndex <= 0) {
                setNavEnabled(btn1, false);
            }
            if (this.groupIndex >= this.groupCount - 1) {
                setNavEnabled(btn2, false);
            }
            contentView.findViewById(R.id.view1).setVisibility(View.GONE);
            detailView.setVisibility(View.GONE);
        } else {
            // The first question disables previous and the last disables next; with an empty list
            // both buttons are disabled.
            if (questionIndex <= 0) {
                setNavEnabled(btn1, false);
            }
            if (questionIndex >= questions.size() - 1) {
                setNavEnabled(btn2, false);
            }
            contentView.findViewById(R.id.view1).setVisibility(View.VISIBLE);
            detailView.setVisibility(View.VISIBLE);
            // The detail area starts visible, so the expand button starts in its expanded state.
            updateExpandButton(true);
            expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the detail area's visibility and keeps the button's label and icon in
                    // step with it.
                    if (detailView.getVisibility() == View.VISIBLE) {
                        detailView.setVisibility(View.GONE);
                        updateExpandButton(false);
                    } else {
                        detailView.setVisibility(View.VISIBLE);
                        updateExpandButton(true);
                    }
                }
            });
        }

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupMode) {
                    // The bound is checked again here, so no position before the first group is
                    // ever reported.
                    if (groupIndex <= 0) {
                        return;
                    }
                    if (clickListener != null) {
                        // Jumps to the first question of the previous group: from groupIndex 2 the
                        // reported position is (2 - 1) * 5 = 5.
                        int pos = (groupIndex - 1) * 5;
                        clickListener.onItemClick(v,pos);
                    }
                } else {
                    if (questionIndex <= 0) {
                        return;
                    }
                    if (clickListener != null) {
                        clickListener.onItemClick(v,questionIndex - 1);
                    }
                }
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupMode) {
                    if (groupIndex >= groupCount - 1) {
                        return;
                    }

                    if (clickListener != null) {
                        // Jumps to the first question of the next group: from groupIndex 0 the
                        // position is 5, and the guard above stops it from going past the last
                        // group.
                        int pos = (groupIndex + 1) * 5;
                        clickListener.onItemClick(v,pos);
                    }
                } else {
                    if (questionIndex >= questions.size() - 1) {
                        return;
                    }

                    if (clickListener != null) {
                        clickListener.onItemClick(v,questionIndex + 1);
                    }
                }

            }
        });
    }

    /**
     * Enabled buttons get an opaque dark grey. Disabled ones get a grey-blue with alpha 76 of 255,
     * about 30 percent opaque.
     */
    private void setNavEnabled(TextView tv,boolean enabled) {
        tv.setEnabled(enabled);
        if (enabled) {
            tv.setTextColor(Color.parseColor("#4D565F"));
        } else {
            tv.setTextColor(Color.argb(76,86,105,123));
        }
    }

    /**
     * When expanded is true it shows icon_shouqi with the label 收起 (collapse); otherwise it shows
     * icon_zhankai with 展开 (expand), so the label names what the next tap does.
     */
    private void updateExpandButton(boolean expanded) {
        Drawable drawable = getResources().getDrawable(expanded ? R.drawable.icon_shouqi : R.drawable.icon_zhankai);
        expandView.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
        expandView.setText(expanded ? "收起" : "展开");
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View mContentView = inflater.inflate(R.layout.layout_questions_card, container, false);
        initViews(mContentView);
        return mContentView;
    }

    /**
     * Each row holds one page of up to five questions in a QuestionCardNormalView and turns a cell
     * tap into a flat question index.
     */
    public static class QuestionPageViewHolder extends RecyclerView.ViewHolder implements QuestionCardNormalView.OnCardItemClickListener {
        public QuestionCardNormalView cardView;

        public ItemClickListener clickListener;

        public QuestionPageViewHolder(View itemView) {
            super(itemView);

            cardView = (QuestionCardNormalView)itemView.findViewById(R.id.view1);
            cardView.setOnGCItemClickListener(this);
        }

        /**
         * Combines row and cell into a list index: cell 1 on row 2 reports 2 * 5 + 1 = 11.
         */
        @Override
        public void onItemClick(int pos) {
            if (clickListener != null) {
                int p = getAdapterPosition();
                clickListener.onItemClick(cardView, p * 5 + pos);
            }
        }

        public void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }

    /**
     * Inner class that reads the enclosing dialog's questions list directly; each adapter item is
     * one page of five.
     */
    public class QuestionPageAdapter extends RecyclerView.Adapter<QuestionPageViewHolder> {

        private ItemClickListener clickListener;
        private int pageCount;

        public QuestionPageAdapter() {
            // Same ceiling division as groupCount, fixed at construction, so later changes to the
            // list do not change the item count.
            pageCount = questions.size() / 5 + (questions.size() % 5 == 0 ? 0 : 1);
        }

        @Override
        public int getItemCount() {
            return pageCount;
        }

        @Override
        public void onBindViewHolder(@NonNull QuestionPageViewHolder holder, int position) {

            // Rows before the last hold five questions and the last row holds the remainder: with
            // 12 questions and 3 pages, row 2 gets 12 - 10 = 2. A single page holds the whole
            // list.
            int count = pageCount == 1 ? questions.size() : (position < pageCount - 1 ? 5 : questions.size() - 5 * position);

            int selIdx = -1;
            List<String> titles = new ArrayList<>();
            List<Integer> states = new ArrayList<>();

            // Builds parallel lists of labels and answer states, where the label is number + 1, so
            // number 0 shows as "1". If several questions on the page are selected the last one
            // wins, and -1 is passed when none is.
            for (int i = 0; i < count; i++) {
                Question q = questions.get(position * 5 + i);
                titles.add(q.number + 1 + "");
                states.add(q.answerType);
                if (q.selected) {
                    selIdx = i;
                }
            }
            holder.cardView.setData(titles,states, selIdx);
        }

        @NonNull
        @Override
        public QuestionPageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_questions_card_phy, parent, false);
            QuestionPageViewHolder vh = new QuestionPageViewHolder(view);
            // The holder keeps the adapter's listener as it is at the time the holder is created.
            vh.setClickListener(clickListener);
            return vh;
        }

        public void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }

    /**
     * Plain data for one card cell: number is shown plus one, answerType drives both the cell
     * state and the answered count, and selected marks the highlighted cell.
     */
    public static class Question {
        public int number;
        public int answerType;
        public String text;
        public boolean selected;
    }

    public interface OnQuestionClickListener {
        public void onItemClick(int pos);
    }
}
