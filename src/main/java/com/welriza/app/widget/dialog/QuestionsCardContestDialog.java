/*
 * Shows the question-card dialog for a contest, with rows of five question numbers and
 * previous/next buttons that always step one question. bindData has to run first, because
 * initViews reads the title, summary and questionIndex once and constructs the adapter, which
 * fixes its row count from the list at that moment. The answered count comes from the caller
 * instead of being counted here. initViews also reads the current subject, and its value decides
 * whether the detail area starts collapsed. Cell and button taps reach one ItemClickListener as
 * flat indices, and setItemClickListener has to come before view creation for cell taps to be
 * reported.
 */
package com.welriza.app.widget.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.bean.subject.Subject;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.widget.ZXBottomFullDialog;
import com.welriza.app.widget.question.QuestionCardGroupView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class QuestionsCardContestDialog extends ZXBottomFullDialog{
    private RecyclerView recyclerView;
    private ContestGroupAdapter adapter;
    private TextView titleView;
    private TextView summaryView;
    private TextView expandView;
    private TextView detailView;
    private List<ContestQuestionItem> questions = new ArrayList<>();
    private String title = "";
    private String summary = "";
    private ItemClickListener itemClickListener;
    private int questionIndex;
    private int groupCount;
    private Subject subject;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View rootView = inflater.inflate(R.layout.layout_questions_card, container, false);
        initViews(rootView);
        return rootView;
    }


    public void initViews(View rootView) {
        // The subject is read again each time the content view is created, so it reflects the
        // current subject at that moment and not at bind time.
        subject = SubjectManager.getCurrentSubject();

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ContestGroupAdapter();
        recyclerView.setAdapter(adapter);
        // The listener is copied into the adapter here. Its holders copy it again when they are
        // created, so a listener set later reaches only the navigation buttons.
        adapter.setItemClickListener(itemClickListener);
        titleView = rootView.findViewById(R.id.text1);
        summaryView = rootView.findViewById(R.id.text2);
        expandView = rootView.findViewById(R.id.text4);
        detailView = rootView.findViewById(R.id.text3);
        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        TextView btn_1 = rootView.findViewById(R.id.btn_1);
        TextView btn_2 = rootView.findViewById(R.id.btn_2);
        btn_1.setText("上一题");
        btn_2.setText("下一题");
        titleView.setText(title);
        summaryView.setText(summary);
        // Index 0 has no previous question, and the last index of the list has no next one. An
        // empty list disables both buttons.
        if (questionIndex <= 0){
            setNavEnabled(btn_1, false);
        }
        if (questionIndex >= questions.size()-1){
            setNavEnabled(btn_2, false);
        }
        // For the "BIO" subject the detail area starts hidden, and the toggle below starts
        // in the collapsed state to match.
        if ("BIO".equals(subject.getSubject())) {
            rootView.findViewById(R.id.view1).setVisibility(View.GONE);
            detailView.setVisibility(View.GONE);
        }else {
            rootView.findViewById(R.id.view1).setVisibility(View.VISIBLE);
            detailView.setVisibility(View.VISIBLE);
        }

        // Reading the real visibility keeps the icon and text correct for either starting state
        // that the subject check chose.
        updateExpandButton(detailView.getVisibility() == View.VISIBLE);
        expandView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Each tap flips the detail area and passes the new state on, so the icon and text
                // stay in step.
                if (detailView.getVisibility() == View.VISIBLE) {
                    detailView.setVisibility(View.GONE);
                    updateExpandButton(false);
                } else {
                    detailView.setVisibility(View.VISIBLE);
                    updateExpandButton(true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        btn_1.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // This guard stops a click at the first question from reporting index -1. The
                // click is still tracked.
                if (questionIndex <= 0) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (itemClickListener != null) {
                    // Reports the adjacent question. For example, questionIndex 4 gives 3 here and
                    // 5 on the next button.
                    itemClickListener.onItemClick(v, questionIndex - 1);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        btn_2.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // With 12 questions, index 11 is the last one, so the click reports nothing.
                if (questionIndex >= questions.size() - 1) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, questionIndex + 1);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void setNavEnabled(TextView btn, boolean enabled) {
        btn.setEnabled(enabled);
        // The dimmed colour comes from the alpha argument of Color.argb, which marks the button as
        // disabled.
        int color = enabled ? Color.parseColor("#4D565F") : Color.argb(76,86, 105,123);
        btn.setTextColor(color);
    }

    private void updateExpandButton(boolean expanded) {
        // The same flag picks both the icon and the label, so they cannot disagree.
        Drawable drawable = getResources().getDrawable(expanded ? R.drawable.icon_shouqi : R.drawable.icon_zhankai);
        expandView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        expandView.setText(expanded ? "收起" : "展开");
    }

    public void bindData(List<ContestQuestionItem> list, String title, int index, int doneCount) {
        this.questions = list;
        this.title = title;
        this.questionIndex = index;
        // questions are shown in groups of five
        this.groupCount = list.size() / 5  + (this.questions.size() % 5 == 0 ? 0 : 1);
        // The caller supplies doneCount, so the summary is only as accurate as the caller's count.
        this.summary = String.format("共 %d 题   已作答 %d 题", questions.size(), doneCount);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public class ContestGroupAdapter extends RecyclerView.Adapter<ContestGroupViewHolder> {
        private ItemClickListener itemClickListener;
        /**
         * This holds the number of rows, not questions. It is fixed when the adapter is
         * constructed, so it uses the list bound before initViews.
         */
        private int itemCount = questions.size() / 5 + (questions.size() % 5 == 0 ? 0 : 1);

        @Override
        public ContestGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.list_item_questions_card_group_bio, parent, false);
            ContestGroupViewHolder viewHolder = new ContestGroupViewHolder(view);
            viewHolder.setItemClickListener(itemClickListener);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ContestGroupViewHolder holder, int position) {
            // With 7 questions in 2 rows, row 0 takes 5 cells and row 1 takes 7 - 5 = 2.
            int count = 5;
            if (itemCount == 1) {
                count = questions.size();
            } else if (position < itemCount - 1){
                count = 5;
            } else {
                count = questions.size() - position * 5;
            }
            // pos stays -1 when no item in this row is selected. If several are selected, the last
            // one wins.
            int pos = -1;
            List<String> data = new ArrayList<>();
            List<Integer> type = new ArrayList<>();
            for (int i=0;i<count;i++) {
                ContestQuestionItem item = questions.get(position * 5 + i);
                data.add(item.number + 1 + "");
                type.add(item.type);
                if (item.selected) {
                    pos = i;
                }
            }
            // The highlight flag is always true here, and the row's selected cell, or -1, is
            // passed on unchanged.
            holder.groupView.setData(data, type, pos, true);
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        public void setItemClickListener(ItemClickListener listener) {
            itemClickListener = listener;
        }
    }

    public static class ContestQuestionItem {
        /**
         * number is zero-based and is shown plus one in the card.
         */
        public int number;
        public int type;
        public String label;
        public boolean selected;
    }

    public static class ContestGroupViewHolder extends RecyclerView.ViewHolder implements QuestionCardGroupView.OnItemClickListener {
        public QuestionCardGroupView groupView;
        public ItemClickListener itemClickListener;

        public ContestGroupViewHolder(View itemView) {
            super(itemView);
            groupView = itemView.findViewById(R.id.view1);
            // Every contest row calls setDrawbg_border(false) before the tap listener is attached.
            groupView.setDrawbg_border(false);
            groupView.setOnGCItemClickListener(this);
        }

        @Override
        public void onItemClick(int pos) {
            if (itemClickListener != null) {
                int groupPos = getAdapterPosition();
                // Turns an in-row tap into a flat index. For example, row 1, cell 2 gives 1 * 5 +
                // 2 = 7.
                itemClickListener.onItemClick(groupView, groupPos * 5 + pos);
            }
        }
        public void setItemClickListener(ItemClickListener listener) {
            itemClickListener = listener;
        }
    }
}
