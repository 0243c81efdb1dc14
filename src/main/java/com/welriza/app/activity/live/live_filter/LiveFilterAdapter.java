/*
 * Shows filter groups as rows, each a title above a wrapping set of tags, and keeps at most one
 * item selected per group. setGroups copies the given groups into fresh objects and redraws.
 * onBindViewHolder rebuilds a row's tags and wires each click. A click toggles its item and clears
 * the group's other items. For the "课程阶段" group it also swaps any "知识点" group for one built from
 * the clicked item's children, then notifies the listener. The selected flags on the adapter's own
 * FilterItem copies are the state the listener reads through getGroups.
 */
package com.welriza.app.activity.live.live_filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.ThemeUtil;
import com.welriza.app.util.ViewUtil;
import com.coorchice.library.SuperTextView;
import com.google.android.flexbox.FlexboxLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LiveFilterAdapter extends RecyclerView.Adapter<LiveFilterAdapter.MyViewHolder> {

    /**
     * One row: a title and its items. Items may be null; setGroups keeps that, and binding treats
     * it as empty.
     */
    public static class FilterGroup {
        public String title;
        public List<FilterItem> items;
    }

    public static class FilterItem {
        public String label;
        public String value;
        public boolean selected = false;
        public List<FilterItem> children;

        /**
         * Children start as an empty list, not null, so the size check in the click handler works
         * for items built here.
         */
        public FilterItem() {
            children = Collections.emptyList();
        }
    }

    private FilterListener listener;
    /**
     * This class never changes the list in place. setGroups swaps in a new one, so a list obtained
     * earlier from getGroups goes stale after a rebuild.
     */
    private List<FilterGroup> groups = new ArrayList<>();

    /**
     * Copies every group and item into new objects, so later selection changes do not reach the
     * caller's items. Children lists are shared, not copied. A null argument throws
     * NullPointerException in the loop.
     */
    public void setGroups(List<FilterGroup> groups) {
        List<FilterGroup> newList = new ArrayList<>();
        for (FilterGroup g : groups) {
            FilterGroup n = new FilterGroup();
            n.title = g.title;
            if (g.items != null) {
                n.items = new ArrayList<>();
                for (FilterItem i : g.items) {
                    FilterItem ni = new FilterItem();
                    ni.label = i.label;
                    ni.children = i.children;
                    ni.value = i.value;
                    ni.selected = i.selected;
                    n.items.add(ni);
                }
            }
            newList.add(n);
        }
        this.groups = newList;
        this.notifyDataSetChanged();
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * 管理 Cell 的 ViewHolder
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private FlexboxLayout flexbox;
        /**
         * Holds the tags in the same order as the bound group's items, so index i in the click
         * handler matches items.get(i).
         */
        private List<SuperTextView> tagViews = new ArrayList<>();

        // 样式常量
        private int padding = DensityUtil.dp2px(itemView.getContext(), 8);
        /**
         * Field initializers run after super(itemView), so itemView is already set here. Selected
         * tags get brand text and stroke on the status fill; others get the text color on the
         * border fill.
         */
        private int textColor = ThemeUtil.getThemeColor(itemView.getContext(), R.attr.textColorPrimary, R.color.textColorPrimary);
        private int brandColor = ThemeUtil.getThemeColor(itemView.getContext(), R.attr.brandColorGreen, R.color.brandColorGreen);
        private int borderColor = ThemeUtil.getThemeColor(itemView.getContext(), R.attr.borderColor, R.color.borderColor);
        private int statusColor = ThemeUtil.getThemeColor(itemView.getContext(), R.attr.statusColorGreen, R.color.statusColorGreen);

        public MyViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            flexbox = (FlexboxLayout) itemView.findViewById(R.id.flexbox_layout1);
        }

        /**
         * 创建并配置一个标签视图
         */
        public SuperTextView createTagView(FilterItem item) {
            // Sets the label and 8dp padding; the colors, stroke and corner follow from the item's
            // selected flag.
            SuperTextView tv = new SuperTextView(itemView.getContext());
            tv.setText(item.label);
            tv.setPadding(padding, padding, padding, padding);
            tv.setTextColor(item.selected ? brandColor : textColor);
            tv.setSolid(item.selected ? statusColor : borderColor);
            tv.setStrokeWidth(DensityUtil.dp2px(1));
            tv.setStrokeColor(item.selected ? brandColor : borderColor);
            tv.setCorner(DensityUtil.dp2px(6));
            updateTagStyle(tv, item.selected);
            return tv;
        }

        /**
         * 更新标签选中状态样式
         */
        public void updateTagStyle(SuperTextView tv, boolean selected) {
            // Changes only the look. The caller must set the FilterItem's selected flag itself.
            tv.setTextColor(selected ? brandColor : textColor);
            tv.setSolid(selected ? statusColor : borderColor);
            tv.setStrokeWidth(DensityUtil.dp2px(1));
            tv.setStrokeColor(selected ? brandColor : borderColor);
            tv.setCorner(DensityUtil.dp2px(6));
        }

        /**
         * 取消其他标签选中
         */
        public void deselectOthers(SuperTextView current) {
            // Compares by reference, so only the exact view passed in keeps its style.
            for (SuperTextView tv : tagViews) {
                if (current != tv) {
                    updateTagStyle(tv, false);
                }
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_live_filter_group, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Positions out of range are skipped instead of letting groups.get throw.
        if (position < 0 || position >= groups.size()) {
            return;
        }
        final FilterGroup group = groups.get(position);
        final List<FilterItem> items = group.items != null ? group.items : Collections.emptyList();
        holder.nameView.setText(group.title);
        // Rows are recycled, so the previous group's tags and their tagViews entries must go
        // before new ones are added.
        holder.flexbox.removeAllViews();
        holder.tagViews.clear();

        if (items.size() > 0) {
            for (final FilterItem ch : items) {
                final SuperTextView tag = holder.createTagView(ch);
                holder.flexbox.addView(tag);
                ViewUtil.setMargins(tag, 0, 0, DensityUtil.dp2px(holder.itemView.getContext(), 14), DensityUtil.dp2px(holder.itemView.getContext(), 14));
                holder.tagViews.add(tag);
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Clicking a selected tag clears it, which can leave nothing selected in
                        // the group.
                        if (ch.selected) {
                            ch.selected = false;
                        } else {
                            ch.selected = true;
                        }
                        holder.updateTagStyle(tag, ch.selected);
                        // 取消同组其他 tag 的选中状态
                        for (int i = 0; i < holder.tagViews.size(); i++) {
                            if (tag != holder.tagViews.get(i)) {
                                // Clears the item's flag as well as its view, since the listener
                                // reads the flags.
                                items.get(i).selected = false;
                                holder.updateTagStyle(holder.tagViews.get(i), false);
                            }
                        }
                        if (listener != null) {
                            // Works on a copy of the current groups. Any "知识点" group is dropped,
                            // and a new one is appended only if the clicked stage ended up
                            // selected and has children. Example: with [课程阶段, 知识点], deselecting
                            // the selected stage leaves [课程阶段].
                            if ("课程阶段".equals(group.title)) {
                                List<FilterGroup> newGroup = new ArrayList<>();
                                newGroup.addAll(groups);
                                for (Iterator<FilterGroup> it = newGroup.iterator(); it.hasNext(); ) {
                                    FilterGroup g = it.next();
                                    if ("知识点".equals(g.title)) {
                                        it.remove();
                                    }
                                }
                                if (ch.selected && ch.children.size() > 0) {
                                    FilterGroup knowledgeGroup = new FilterGroup();
                                    knowledgeGroup.title = "知识点";
                                    knowledgeGroup.items = ch.children;
                                    newGroup.add(knowledgeGroup);
                                }

                                // The rebuild copies everything again, so choices in the new "知识点"
                                // items are not written back into ch.children. Selecting that
                                // stage later shows the children's original flags.
                                setGroups(newGroup);
                            }
                            // Called after the rebuild, so the listener reads the new groups and
                            // not a dropped 知识点 group's old selections.
                            listener.onFilterChanged();
                        }
                        // Reports the click to the Sensors Data auto-track helper once the filter
                        // handling is done.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Returns the adapter's live list, whose items carry the current selections.
     */
    public List<FilterGroup> getGroups() {
        return groups;
    }

    public static interface FilterListener {
        void onFilterChanged();
    }
}
