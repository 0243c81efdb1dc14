/*
 * Shows a bottom dialog with a question card whose rows each hold five question numbers, plus a
 * title, an answered-count summary and previous/next buttons that step either one question or one
 * group of five. bindData, and setItemClickListener, have to run before the content view is
 * created. initViews reads the title, summary, indices and mode once and copies the listener into
 * the adapter, and the adapter fixes its row count from the list when it is constructed. Each
 * navigation click or cell tap reaches the single ItemClickListener as a flat question index, and
 * nothing in the dialog changes questionIndex or groupIndex after binding.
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
import com.welriza.app.widget.ZXBottomFullDialog;
import com.welriza.app.widget.question.QuestionCardGroupView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class QuestionsCardBIODialog extends ZXBottomFullDialog{
    private RecyclerView recyclerView;
    private BioGroupAdapter adapter;
    private TextView titleView;
    private TextView summaryView;
    private TextView expandView;
    private TextView detailView;
    /**
     * Replaced as a whole by bindData. The adapter reads this field each time a row is bound, so
     * rows and navigation bounds come from the same list.
     */
    private List<BioQuestionItem> questions = new ArrayList<>();
    private String title = "";
    private String summary = "";
    private ItemClickListener itemClickListener;
    /**
     * questionIndex is the current flat index, and groupIndex is the current zero-based row.
     * groupCount is the ceiling of size over five. isGroupMode decides which of these pairs drives
     * the navigation buttons.
     */
    private int questionIndex;
    private int groupIndex;
    private int groupCount;
    private boolean isGroupMode;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View rootView = inflater.inflate(R.layout.layout_questions_card, container, false);
        // The views are filled once from the stored values, so calling bindData after this does
        // not refresh the title, the summary or the button states.
        initViews(rootView);
        return rootView;
    }


    public void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BioGroupAdapter();
        recyclerView.setAdapter(adapter);
        // The listener is copied at this point. One set later still reaches the navigation
        // buttons, which read the field on every click, but it does not reach the cell taps.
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
        btn_1.setText(isGroupMode? "上一组":"上一题");
        btn_2.setText(isGroupMode? "下一组":"下一题");
        titleView.setText(title);
        summaryView.setText(summary);
        if (isGroupMode) {
            // With groupIndex 0 there is no previous group to open. With 12 questions groupCount
            // is 3, so groupIndex 2 disables the next button.
            if (groupIndex <= 0) {
                setNavEnabled(btn_1, false);
            }
            if (groupIndex >= groupCount - 1) {
                setNavEnabled(btn_2, false);
            }
            // Group mode hides the divider and the detail area and attaches no expand listener, so
            // the toggle keeps whatever text and icon the layout gives it.
            rootView.findViewById(R.id.view1).setVisibility(View.GONE);
            detailView.setVisibility(View.GONE);
        }else {
            if (questionIndex <= 0){
                setNavEnabled(btn_1, false);
            }
            if (questionIndex >= questions.size()-1){
                setNavEnabled(btn_2, false);
            }
            rootView.findViewById(R.id.view1).setVisibility(View.VISIBLE);
            detailView.setVisibility(View.VISIBLE);
            // The detail area starts visible here, so the toggle starts in its expanded state to
            // match.
            updateExpandButton(true);
            expandView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // Each tap flips the detail area's visibility and passes the new state to
                    // updateExpandButton, so the icon and text follow the area.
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
        }

        btn_1.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (isGroupMode) {
                    // This guard stops a click on the first group from reporting index -5. The
                    // click is still tracked before the early return.
                    if (groupIndex <= 0) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (itemClickListener != null) {
                        // Reports the first question of the previous group. For example,
                        // groupIndex 2 gives (2 - 1) * 5 = 5.
                        itemClickListener.onItemClick(v, (groupIndex - 1) * 5);
                    }
                }else {
                    if (questionIndex <= 0) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, questionIndex - 1);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        btn_2.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (isGroupMode) {
                    if (groupIndex >= groupCount - 1) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (itemClickListener != null) {
                        // Reports the first question of the next group. For example, groupIndex 1
                        // gives 10.
                        itemClickListener.onItemClick(v, (groupIndex + 1) * 5);
                    }
                }else {
                    // With 12 questions, questionIndex 11 is the last one, so the click reports
                    // nothing.
                    if (questionIndex >= questions.size() - 1) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, questionIndex + 1);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void setNavEnabled(TextView btn, boolean enabled) {
        btn.setEnabled(enabled);
        // The disabled text uses a translucent colour built with an alpha argument, so an ended
        // direction looks dimmed as well as not responding.
        int color = enabled ? Color.parseColor("#4D565F") : Color.argb(117,86, 105,123);
        btn.setTextColor(color);
    }

    private void updateExpandButton(boolean expanded) {
        // The icon and the text are both chosen from the same flag so that they always agree with
        // each other.
        Drawable drawable = getResources().getDrawable(expanded ? R.drawable.icon_shouqi : R.drawable.icon_zhankai);
        expandView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        expandView.setText(expanded ? "收起" : "展开");
    }

    public void bindData(List<BioQuestionItem> list, String title, int index, int group, boolean isGroup) {
        this.questions = list;
        this.title = title;
        this.isGroupMode = isGroup;
        this.questionIndex = index;
        this.groupIndex = group;
        // questions are shown in groups of five
        this.groupCount = list.size() / 5  + (this.questions.size() % 5 == 0 ? 0 : 1);
        // Only items of type 2 or 3 count toward the second number in the summary.
        int doneCount = 0;
        for (int i =0; i < questions.size(); i++) {
            if (questions.get(i).type == 2 || questions.get(i).type == 3) {
                doneCount ++;
            }
        }
        // The summary is only built here. initViews shows it, so it reflects the list as it was at
        // bind time.
        this.summary = String.format("共 %d 题   已作答 %d 题", questions.size(), doneCount);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public class BioGroupAdapter extends RecyclerView.Adapter<BioGroupViewHolder> {
        private ItemClickListener itemClickListener;
        /**
         * Evaluated once, when initViews constructs the adapter. A later bindData replaces
         * questions but does not change this row count.
         */
        private int groupCount = questions.size() / 5 + (questions.size() % 5 == 0 ? 0 : 1);

        @Override
        public BioGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.list_item_questions_card_group_bio, parent, false);
            BioGroupViewHolder viewHolder = new BioGroupViewHolder(view);
            viewHolder.setItemClickListener(itemClickListener);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BioGroupViewHolder holder, int position) {
            // With 12 questions in 3 rows, rows 0 and 1 take 5 cells and row 2 takes 12 - 10 = 2.
            // A single row takes the whole list.
            int itemCount = 5;
            if (groupCount == 1) {
                itemCount = questions.size();
            } else if (position < groupCount - 1){
                itemCount = 5;
            } else {
                itemCount = questions.size() - position * 5;
            }
            int selectedGroup = -1;
            int selectedPos = 0;
            List<String> data = new ArrayList<>();
            List<Integer> type = new ArrayList<>();
            for (int i=0;i<itemCount;i++) {
                // Rows map onto the flat list in blocks of five, so row 2 starts at index 10.
                BioQuestionItem item = questions.get(position * 5 + i);
                // The integer addition happens before the string concatenation, so number 4 is
                // shown as "5".
                data.add(item.number + 1 + "");
                type.add(item.type);
                // If several items in the row are selected, the last one wins. With none selected,
                // selectedGroup stays -1 and selectedPos stays 0.
                if (item.selected) {
                    selectedGroup = position;
                    selectedPos = i;
                }
            }
            // The highlight flag is true only in group mode and only for the row that holds a
            // selected item.
            if (selectedGroup > -1 && isGroupMode) {
                holder.groupView.setData(data, type, selectedPos, true);
            }
            else {
                holder.groupView.setData(data, type, selectedPos, false);
            }
        }

        @Override
        public int getItemCount() {
            return groupCount;
        }

        public void setItemClickListener(ItemClickListener listener) {
            itemClickListener = listener;
        }
    }

    /**
     * Turns a tap inside a row into the flat question index, using the holder's adapter position
     * as the row number.
     */
    public static class BioGroupViewHolder extends RecyclerView.ViewHolder implements QuestionCardGroupView.OnItemClickListener{
        public QuestionCardGroupView groupView;
        public ItemClickListener itemClickListener;

        public BioGroupViewHolder(View itemView) {
            super(itemView);
            groupView = itemView.findViewById(R.id.view1);
            groupView.setOnGCItemClickListener(this);
        }

        @Override
        public void onItemClick(int pos) {
            if (itemClickListener != null) {
                int groupPos = getAdapterPosition();
                // For example, row 2, cell 3 gives 2 * 5 + 3 = 13, which is the same flat index
                // the navigation buttons use.
                itemClickListener.onItemClick(groupView, groupPos * 5 + pos);
            }
        }
        public void setItemClickListener(ItemClickListener listener) {
            itemClickListener = listener;
        }
    }

    public static class BioQuestionItem {
        /**
         * number is zero-based and is shown plus one. Type 2 or 3 counts as answered in the
         * summary.
         */
        public int number;
        public int type;
        public String label;
        public boolean selected;
    }
}
