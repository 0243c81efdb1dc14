/*
 * Shows a two-level list of knowledge groups (KnowledgeChildNode) that expand in place to reveal
 * their courses. items is the flat row list behind the RecyclerView: group nodes, each followed by
 * its course rows while expanded. getItemViewType tells groups from courses by class. setData
 * stores the groups and rebuilds items from each group's selected flag. Tapping a group runs
 * childClickListener, which collapses the open group, then expands the tapped one, or reports it
 * through OnGroupActionListener when it has no courses. toggleGroup does the same expand or swap
 * when called from outside, and selectedId tracks the open group's id, with -1 for none.
 */
package com.welriza.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.study.KnowledgeChildNode;
import com.welriza.app.bean.Course;
import com.welriza.app.util.DefaultSpanStyle;
import com.welriza.app.util.StyledText;
import com.welriza.app.util.ThemeUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class KnowledgePoint2LevelAdapter extends RecyclerView.Adapter {
    private static final String logTag = "KnowledgePoint2Level";
    private List<KnowledgeChildNode> groups;
    /**
     * Group rows are KnowledgeChildNode. Course rows are plain Course objects when inserted by
     * expanding, or ChildItem wrappers when built by rebuildItems.
     */
    private List<Object> items = new ArrayList<>();
    private Context context;

    /**
     * In MODE_LEARN the add icon follows the learn state; in MODE_VIEW bind leaves it as the
     * layout set it.
     */
    public static final int MODE_VIEW = 1;
    public static final int MODE_LEARN = 2;
    private OnGroupActionListener groupListener;
    private CourseListAdapter.OnCourseClickListener courseClickListener;

    /**
     * Id of the expanded group's skill tree, or -1 when none is open.
     */
    private int selectedId = -1;
    private int displayMode = MODE_VIEW;
    /**
     * Resolved once from the theme, with plain color resources as fallback.
     */
    private int thirdTextColor;
    private int greenColor;
    private int orangeColor;

    private static final int TYPE_GROUP = 11;
    private static final int TYPE_CHILD = 22;


    public KnowledgePoint2LevelAdapter(Context context, int displayMode) {
        this.context = context;
        this.displayMode = displayMode;
        thirdTextColor = ThemeUtil.getThemeColor(context, R.attr.textColorThird, R.color.textColorThird);
        greenColor = ThemeUtil.getThemeColor(context, R.attr.brandColorGreen, R.color.brandColorGreen);
        orangeColor = ThemeUtil.getThemeColor(context, R.attr.brandColorOrange, R.color.brandColorOrange);
    }

    /**
     * Attached only to group holders, so the position it receives should point at a
     * KnowledgeChildNode row. groupListener must be set before any group is tapped.
     */
    private OnGroupItemClickListener childClickListener = new OnGroupItemClickListener() {
        @Override
        public void onItemClick(View view, int adapterPosition) {
            // Drops NO_POSITION (-1) and positions made stale by earlier removals.
            if (adapterPosition < 0 || adapterPosition >= items.size()) {
                return;
            }
            KnowledgeChildNode item = (KnowledgeChildNode) items.get(adapterPosition);
            if (!item.selected) {
                // The previous selection, which may be -1, is reported as collapsed before a new
                // group opens.
                groupListener.onGroupCollapsed(selectedId);
                // Stops at the first expanded group found; this path keeps at most one open at a
                // time.
                for (int i = 0; i < items.size(); i++) {
                    Object group = items.get(i);
                    if (!(group instanceof KnowledgeChildNode)) {
                        continue;
                    }
                    KnowledgeChildNode childNode = (KnowledgeChildNode) group;
                    if (childNode.selected) {
                        childNode.selected = false;
                        notifyItemChanged(i);
                        // removeAll matches by equals, removing every occurrence of these course
                        // objects from items.
                        items.removeAll(childNode.courses);
                        // Assumes the removed courses sat directly after their group row.
                        notifyItemRangeRemoved(i + 1, childNode.courses.size());
                        break;
                    }
                }
                // Looked up again because the removal above shifts later rows up. For example, a
                // group tapped at 8, below an open group at 2 with 3 courses, is now at 5.
                int adapterPosition2 = items.indexOf(item);
                selectedId = item.skillTree.getId();
                // A group with no courses is reported as selected without expanding. Its flag
                // stays false, so the next tap takes this branch again.
                if (item.courses.size() == 0) {
                    groupListener.onGroupSelected(selectedId, adapterPosition2);
                    return;
                }
                item.selected = true;
                notifyItemChanged(adapterPosition2);
                // Inserted as Course objects, not ChildItem, which is why bind accepts both.
                items.addAll(adapterPosition2 + 1, item.courses);
                notifyItemRangeInserted(adapterPosition2 + 1, item.courses.size());
            } else {
                // Tapping the open group closes it and reports -1.
                selectedId = -1;
                groupListener.onGroupCollapsed(selectedId);
                item.selected = false;
                notifyItemChanged(adapterPosition);
                items.removeAll(item.courses);
                notifyItemRangeRemoved(adapterPosition + 1, item.courses.size());
            }
        }
    };

    private KnowledgeChildNode findGroupById(int skillTreeId) {
        // Id 0 is treated as no group; otherwise the group rows are scanned in order.
        if (skillTreeId == 0) {
            return null;
        }
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof KnowledgeChildNode) {
                KnowledgeChildNode node = (KnowledgeChildNode) item;
                if (node.skillTree.getId() == skillTreeId) {
                    return node;
                }
            }
        }
        return null;
    }

    private int expandMode = 0;
    /**
     * skillTreeId 0 means expand node at adapterPosition. Any other value swaps the expansion: the
     * courses of the group at adapterPosition are removed and node's courses are inserted after
     * node.
     */
    public void toggleGroup(KnowledgeChildNode node, int adapterPosition, int skillTreeId) {
        // For example, toggleGroup(node, 4, 0) expands the node at row 4, while toggleGroup(node,
        // 2, 17) swaps from the group at row 2.
        boolean isExpand = skillTreeId == 0;
        selectedId = node.skillTree.getId();

        if (isExpand) {
            node.selected = true;
            items.set(adapterPosition, node);
            notifyItemChanged(adapterPosition);
            items.addAll(adapterPosition + 1, node.courses);
            notifyItemRangeInserted(adapterPosition + 1, node.courses.size());
        } else {
            int index = items.indexOf(node);
            // selectedId now holds node's id, so the node stays unselected and nothing moves only
            // when that id is -1.
            node.selected = selectedId != -1;
            if (node.selected) {
                items.set(index, node);
                // the previously expanded group is read from the passed position
                KnowledgeChildNode childNode = (KnowledgeChildNode) items.get(adapterPosition);
                // Removes by count at a fixed index; for a group at row 2 with 3 courses, rows 3,
                // 4 and 5 shift into index 3 in turn.
                for (int i = 0; i < childNode.courses.size(); i++) {
                    items.remove(adapterPosition + 1);
                }
                notifyItemRangeRemoved(adapterPosition + 1, childNode.courses.size());
                // The removal shifts rows after it, so node's position is found again before
                // inserting.
                index = items.indexOf(node);
                items.addAll(index + 1, node.courses);
                notifyItemRangeInserted(index + 1, node.courses.size());
            }
        }
    }

    /**
     * Valid only for rows holding a plain Course; group rows and ChildItem rows throw
     * ClassCastException.
     */
    public Course getCourseAt(int position) {
        return (Course) items.get(position);
    }

    /**
     * Needs groups set first. Only groups whose selected flag is true get course rows, and
     * groupIndex is the group's index in groups, so the third group gives 2.
     */
    public void rebuildItems() {
        items.clear();
        int i = 0;
        for (KnowledgeChildNode node : groups) {
            items.add(node);
            if (node.selected) {
                for (Course course : node.courses) {
                    ChildItem adapterItem = new ChildItem();
                    adapterItem.groupIndex = i;
                    adapterItem.course = course;
                    items.add(adapterItem);
                }
            }

            i++;
        }
    }

    public void setGroupListener(OnGroupActionListener listener) {
        this.groupListener = listener;
    }
    /**
     * Items are rebuilt from the groups' own selected flags; selectId only sets selectedId here
     * and does not expand a group.
     */
    public void setData(List<KnowledgeChildNode> data, int selectId) {
        groups = data;
        selectedId = selectId;
        if (selectId != 0) {
            expandMode = 2;
        }
        rebuildItems();
        notifyDataSetChanged();
    }

    public void setCourseClickListener(CourseListAdapter.OnCourseClickListener listener) {
        this.courseClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a group row is a course row, whether a Course or a ChildItem.
        Object adapterItem = items.get(position);
        if (adapterItem instanceof KnowledgeChildNode) {
            return TYPE_GROUP;
        }
        return TYPE_CHILD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object adapterItem = items.get(position);
        int type = getItemViewType(position);
        if (type == TYPE_GROUP) {
            KnowledgeChildNode item = (KnowledgeChildNode) adapterItem;
            GroupViewHolder groupvh = (GroupViewHolder) holder;
            StyledText styledText = new StyledText(item.skillTree.getText(), new DefaultSpanStyle());
            groupvh.titleView.setText(styledText);
            // Expanded groups show the collapse icon unrotated; collapsed groups show the enter
            // icon turned 90 degrees.
            groupvh.arrowView.setRotation(item.selected ? 0 : 90);
            groupvh.arrowView.setImageResource(item.selected ? R.drawable.icon_card_shouqi : R.drawable.icon_card_enter);
        } else if (type == TYPE_CHILD) {
            // Unwraps ChildItem rows built by rebuildItems; rows added by expanding already hold
            // the Course.
            Course item = adapterItem instanceof ChildItem ? ((ChildItem) adapterItem).course : (Course) adapterItem;
            CourseViewHolder childvh = (CourseViewHolder) holder;
            childvh.titleView.setText(item.getText());
            childvh.subtitleView.setText(item.getDesp());
            // Hidden by default and shown again only for LOCKED, so recycled rows don't keep a
            // stale state icon.
            childvh.stateView.setVisibility(View.GONE);
            if (displayMode == MODE_LEARN) {
                if (item.getLearnState() == Course.LearnState.FINISHED ||
                        item.getLearnState() == Course.LearnState.FINISHED_FORCE) {
                    childvh.addView.setVisibility(View.INVISIBLE);
                } else {
                    childvh.addView.setVisibility(View.VISIBLE);
                }
            }
            // Unlike CourseListAdapter, GONE here frees the badge's space.
            if (item.getType() == 2) {
                childvh.landmarkView.setVisibility(View.VISIBLE);
            } else {
                childvh.landmarkView.setVisibility(View.GONE);
            }
            // Every listed state sets both the label text and its color, so recycled rows take the
            // new color.
            switch (item.getLearnState()) {
                case LOCKED:
                    childvh.stateView2.setText("未开始");
                    childvh.stateView.setVisibility(View.VISIBLE);
                    childvh.stateView2.setTextColor(thirdTextColor);
                    break;
                case LEARNING:
                    childvh.stateView2.setText("进行中");
                    childvh.stateView2.setTextColor(orangeColor);
                    break;
                case FINISHED:
                    childvh.stateView2.setText("已完成");
                    childvh.stateView2.setTextColor(greenColor);
                    break;
                case FINISHED_FORCE:
                    childvh.stateView2.setText("已解锁");
                    childvh.stateView2.setTextColor(thirdTextColor);
                    break;
            }
            // Shows the difficulty number after a fixed prefix.
            childvh.difficultyView.setText("难度 " + item.getDiffcult());
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Group rows get the internal expand handler. Course rows get courseClickListener as it is
        // when they are created, so it must be set before the list is shown.
        if (viewType == TYPE_GROUP) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_knowledgepoint_child_new, parent, false);
            GroupViewHolder holder = new GroupViewHolder(view);
            holder.setListener(childClickListener);
            return holder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_course_new, parent, false);
            CourseViewHolder holder = new CourseViewHolder(view);
            holder.setListener(courseClickListener);
            return holder;
        }
    }

    /**
     * Taps anywhere on the row report the view and adapter position to the adapter's expand
     * handler.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView arrowView;
        public TextView titleView;
        public OnGroupItemClickListener listener;

        public GroupViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.tv_title);
            arrowView = itemView.findViewById(R.id.iv_state);

        }

        public void setListener(OnGroupItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }


    /**
     * Reuses ItemVH's view lookup and click wiring, so list_item_course_new must contain every id
     * ItemVH looks up, as well as tv_state and tv_diffculty.
     */
    public static class CourseViewHolder extends CourseListAdapter.ItemVH {

        public TextView stateView2;
        public TextView difficultyView;

        public CourseViewHolder(View itemView) {
            super(itemView);
            stateView2 = itemView.findViewById(R.id.tv_state);
            difficultyView = itemView.findViewById(R.id.tv_diffculty);
        }

        @Override
        public void setListener(CourseListAdapter.OnCourseClickListener listener) {
            super.setListener(listener);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // ItemVH.onClick reports the position and view to the course listener.
            super.onClick(v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public interface OnGroupItemClickListener {
        void onItemClick(View view, int adapterPosition);
    }

    /**
     * Built only by rebuildItems, through the private constructor; groupIndex is the owning
     * group's index in groups.
     */
    public static class ChildItem {
        public int groupIndex;
        public Course course;

        private ChildItem() {}
    }

    /**
     * onGroupSelected is called for a tapped group that has no courses, with its id and row.
     * onGroupCollapsed is called before a group opens, with the previous id or -1, and when the
     * open group is closed, with -1.
     */
    public interface OnGroupActionListener {
        void onGroupSelected(int skillTreeId, int adapterPosition);

        void onGroupCollapsed(int skillTreeId);
    }
}
