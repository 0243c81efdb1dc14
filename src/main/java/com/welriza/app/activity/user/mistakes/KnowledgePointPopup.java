/*
 * Full-screen popup that lists knowledge points and lets the user switch between all items and
 * only items with wrong answers. allItems holds the list given to setItems, and filteredItems is
 * the subset the adapter shows; each filter button rebuilds filteredItems from allItems, restyles
 * both buttons and redraws the list. selectedId only changes row colours, and tapping a row passes
 * that row's id and name to the listener without closing the popup. The popup closes on the back
 * key or a tap on the dimmed area outside the inner content view.
 */
package com.welriza.app.activity.user.mistakes;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.bean.questions.WrongTreeItem;
import com.coorchice.library.SuperTextView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识点接口返回数据请使用 setItems(List<WrongTreeItem> items) 传入
 */
public class KnowledgePointPopup extends PopupWindow {
    /**
     * Inflated with a null parent, so the popup's own MATCH_PARENT size decides the layout.
     */
    private View contentView;
    private RecyclerView recyclerView;
    private KnowledgeAdapter adapter;
    /**
     * Holds the rows currently shown; it is always rebuilt from allItems and never changed apart
     * from it.
     */
    private List<WrongTreeItem> filteredItems = new ArrayList<>();
    private List<WrongTreeItem> allItems = new ArrayList<>();
    private String selectedId;
    private OnKnowledgePointSelectedListener listener;
    private SuperTextView firstButton;
    private SuperTextView secondButton;


    public KnowledgePointPopup(Context context) {
        super();
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_mistakes_kno_points, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup together with a focusable content view lets the key listener below
        // receive the back key.
        setFocusable(true);
        setOutsideTouchable(true);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        // A tap on the root area outside the inner content closes the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // This listener takes taps inside the inner content so they do not reach the root and
        // close the popup.
        contentView.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        //列表内容筛选
        firstButton = (SuperTextView) contentView.findViewById(R.id.button);
        secondButton = (SuperTextView) contentView.findViewById(R.id.button2);
        // The second button starts out selected, matching the wrong-only filter that setItems
        // applies.
        styleButton(firstButton, false);
        styleButton(secondButton, true);

        firstButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // The "all" filter copies every item in its original order.
                filteredItems.clear();
                filteredItems.addAll(allItems);
                adapter.notifyDataSetChanged();
                styleButton(firstButton, true);
                styleButton(secondButton, false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        secondButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                filteredItems.clear();
                // Only items with at least one wrong answer are kept; for wrong counts 0, 3 and 1
                // this shows two rows.
                for (WrongTreeItem item : allItems) {
                    if (item.getWrongNum() > 0) {
                        filteredItems.add(item);
                    }
                }
                adapter.notifyDataSetChanged();
                styleButton(firstButton, false);
                styleButton(secondButton, true);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new KnowledgeAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void styleButton(SuperTextView button, boolean selected) {
        // Selected buttons get a light fill with teal text and border, and unselected ones get a
        // white fill with grey text and border.
        button.setSolid(Color.parseColor(selected ? "#d6fcfa" : "#ffffff"));
        button.setTextColor(selected ? Color.parseColor("#59D1CC") : Color.parseColor("#afafaf"));
        button.setStrokeColor(selected ? Color.parseColor("#59D1CC") : Color.parseColor("#afafaf"));
    }

    public void setSelectedId(String id) {
        this.selectedId = id;
        // Every row is rebound so that the old selection loses its highlight and the new one gets
        // it.
        adapter.notifyDataSetChanged();
    }

    /**
     * Setting new items always goes back to the mistakes-only filter, whichever button was chosen
     * before. The button styles are reset to match. The list is copied, so later changes to the
     * caller's list are not shown.
     */
    public void setItems(List<WrongTreeItem> items) {
        filteredItems.clear();
        allItems.clear();
        allItems.addAll(items);
        // The filter matches the second button's click handler, so a new list always opens on the
        // wrong-only view.
        for (WrongTreeItem item : allItems) {
            if (item.getWrongNum() > 0) {
                filteredItems.add(item);
            }
        }

        adapter.notifyDataSetChanged();
        styleButton(firstButton, false);
        styleButton(secondButton, true);

    }

    public void setListener(OnKnowledgePointSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Reads filteredItems and selectedId straight from the popup, so any change to them must be
     * followed by a notify call.
     */
    public class KnowledgeAdapter extends RecyclerView.Adapter<KnowledgeViewHolder> {
        private KnowledgeAdapter() {
        }

        @Override
        public int getItemCount() {
            return filteredItems.size();
        }

        @Override
        public KnowledgeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_mistakes_knwoledge_filter, parent, false);
            return new KnowledgeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(KnowledgeViewHolder holder, final int position) {
            // A zero count shows empty text instead of "0"; a count of 3 shows "3".
            int count = filteredItems.get(position).getWrongNum();
            holder.nameView.setText(filteredItems.get(position).getName());
            if (count > 0) {
                holder.countView.setText(count + "");
            } else {
                holder.countView.setText("");
            }
            // A row is highlighted only when its id equals selectedId; while selectedId is null no
            // row matches.
            if (filteredItems.get(position).getId().equals(selectedId)) {
                holder.nameView.setTextColor(Color.parseColor("#59D1CC"));
                holder.countView.setTextColor(Color.parseColor("#59D1CC"));
            } else {
                holder.nameView.setTextColor(Color.parseColor("#5E5E5E"));
                holder.countView.setTextColor(Color.parseColor("#5E5E5E"));
            }
            // The position captured at bind time stays valid because every list change redraws the
            // whole list.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelected(filteredItems.get(position).getId(), filteredItems.get(position).getName());
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    public static class KnowledgeViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView countView;

        public KnowledgeViewHolder(View itemView) {
            super(itemView);
            // text1 holds the point's name and text2 its wrong-answer count.
            nameView = (TextView) itemView.findViewById(R.id.text1);
            countView = (TextView) itemView.findViewById(R.id.text2);
        }
    }

    /**
     * Receives the id and name of the tapped row; any closing of the popup is left to the
     * implementation.
     */
    public interface OnKnowledgePointSelectedListener {
        void onSelected(String id, String name);
    }
}
