/*
 * Drives a RecyclerView that shows a two-level skill tree of expandable parent rows and their
 * child rows, optionally led by a "last studied" progress row. setData stores the response and
 * achievements, resets parentNodes and calls buildItems, which flattens the tree into items,
 * mixing three row classes that getItemViewType tells apart. Listeners attached in
 * onCreateViewHolder read back from items and parentNodes at click time: parent clicks expand or
 * collapse rows in place with item-level notifications, while child and progress clicks start
 * CourseListActivity. expandedId carries the open parent across rebuilds.
 */
package com.welriza.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.study.CourseListActivity;
import com.welriza.app.bean.skilltree.SkillLock;
import com.welriza.app.bean.skilltree.SkillTree;
import com.welriza.app.bean.skilltree.SkillTreeResponse;
import com.welriza.app.bean.subject.Subject;
import com.welriza.app.bean.user.GetAllAchievement;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.PreferenceUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class SkillTreeAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_ACTION = 1;
    private static final int TYPE_CHILD = 22;
    private static final int TYPE_PARENT = 11;

    /**
     * Opens the course list for a tapped child row. childNode.position is the parent's index in
     * parentNodes, not an adapter position, so the parent's ids, names and lock state are read
     * from there.
     */
    private SkillTreeClickListener childClickListener = new SkillTreeClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            LogUtil.debug("skilltree position=" + position);

            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has no
            // current position, so such clicks are dropped.
            if (position < 0) {
                return;
            }

            ChildNode2 childNode = (ChildNode2) items.get(position);
            ParentNode2 parentNode = parentNodes.get(childNode.position);

            CourseListActivity.start(context,
                    parentNode.node.getId(), childNode.node.getId(),
                    parentNode.node.getText(), childNode.node.getText(),
                    parentNode.lock, parentNode.unlocked);
        }
    };

    private Context context;

    /**
     * Rows as displayed: an optional ProgressItem at index 0, then each ParentNode2 followed
     * directly by its ChildNode2 rows while it is expanded. buildItems replaces the whole list;
     * parentClickListener edits it in place.
     */
    private List<Object> items = new ArrayList<Object>();

    /**
     * Node id of the parent to show expanded when buildItems runs; -1 means none.
     */
    private int expandedId = -1;

    /**
     * Opens the course list for the stored progress entry. Like the child listener, this one
     * ignores a negative position.
     */
    private SkillTreeClickListener progressClickListener = new SkillTreeClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (position < 0) {
                return;
            }

            ProgressItem progresItem = (ProgressItem) items.get(position);

            CourseListActivity.start(context,
                    progresItem.treeId, progresItem.nodeId,
                    progresItem.treeName, progresItem.nodeName,
                    progresItem.lock, progresItem.unlocked);
        }
    };

    /**
     * Toggles a parent row. Expanding first collapses whichever parent is open, then inserts this
     * parent's children right after it; collapsing removes them. Each change is reported with
     * item-level notifications so RecyclerView can animate it.
     */
    private SkillTreeClickListener parentClickListener = new SkillTreeClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Unlike the other listeners, this one also rejects positions past the end of items.
            if (position < 0 || position >= items.size()) {
                return;
            }

            ParentNode2 nodeParent = (ParentNode2) items.get(position);
            boolean expanded = nodeParent.expanded;

            // only one parent is expanded at a time: collapse the open one first
            if (!expanded) {
                for (int i = 0; i < items.size(); i++) {
                    Object obj = items.get(i);
                    if (obj instanceof ParentNode2) {
                        ParentNode2 replacePanret = (ParentNode2) obj;
                        if (replacePanret.expanded) {
                            replacePanret.expanded = false;
                            notifyItemChanged(i);
                            // ChildNode2 does not override equals, so removeAll drops these exact
                            // child objects. They sit right after index i, so the removed range
                            // starts at i + 1.
                            items.removeAll(replacePanret.children);
                            notifyItemRangeRemoved(i + 1, replacePanret.children.size());
                            break;
                        }
                    }
                }
            }

            if (!expanded) {
                // The index is looked up again because the collapse above may have moved this row.
                // Example: items [progress, P0, c0a, c0b, P1] with P1 clicked at 4; P0's two
                // children are removed, P1 moves to 2 and its children are inserted from 3.
                int affectedPos = items.indexOf(nodeParent);

                nodeParent.expanded = true;
                notifyItemChanged(affectedPos);
                items.addAll(affectedPos + 1, nodeParent.children);
                notifyItemRangeInserted(affectedPos + 1, nodeParent.children.size());

                // Remembered so a later buildItems keeps this parent open.
                expandedId = nodeParent.node.getId();
            } else {
                // Nothing above this row changes on a collapse, so the clicked position is still
                // its index.
                nodeParent.expanded = false;
                notifyItemChanged(position);
                items.removeAll(nodeParent.children);
                notifyItemRangeRemoved(position + 1, nodeParent.children.size());

                expandedId = -1;
            }
        }
    };

    /**
     * Last response passed to setData; every rebuild reads it.
     */
    private SkillTreeResponse mSkillTreeRsp;

    /**
     * Achievement states that findSkillLock uses to decide whether a lock is open. setData may set
     * this to null, which findSkillLock checks for.
     */
    private List<GetAllAchievement> mAchievements = new ArrayList<>();

    /**
     * Every parent in tree order, expanded or not; ChildNode2.position indexes into it. setData
     * creates it and buildItems only appends to it.
     */
    private List<ParentNode2> parentNodes;

    public SkillTreeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Takes the first lock whose skill id equals nodeId, then returns it only if some achievement
     * has the lock's achievement id, after setting its unlock flag from that achievement (done ==
     * 1 means unlocked). With no locks, no matching lock, null achievements or no matching
     * achievement it returns null. The lock object from the response is changed in place.
     */
    private SkillLock findSkillLock(SkillTreeResponse skillTreeResponse, int nodeId) {
        if (skillTreeResponse.getSkillLocks() == null || skillTreeResponse.getSkillLocks().size() < 1) {
            return null;
        }

        SkillLock skillLock = null;
        for (SkillLock lock : skillTreeResponse.getSkillLocks()) {
            if (lock.getSkillId() == nodeId) {
                skillLock = lock;
                break;
            }
        }

        // the lock is only returned when a matching achievement was found
        SkillLock matchedLock = null;
        if (skillLock != null) {
            if (mAchievements != null) {
                for (GetAllAchievement achievement : mAchievements) {
                    // Ids are compared as strings, so the lock's numeric id is turned into text by
                    // concatenation. If several achievements match, the last one sets the flag.
                    if (achievement.getAchievement_id().equals("" + skillLock.getAchievementId())) {
                        skillLock.setUnLock(achievement.getDone() == 1);
                        matchedLock = skillLock;
                    }
                }
            }
        }

        return matchedLock;
    }

    /**
     * Rebuilds items and parentNodes from the stored response, then refreshes the whole list. If
     * the response or its nodes are null it clears items and returns early.
     */
    private void buildItems() {
        // Rows are collected in a fresh list and assigned to items only at the end.
        List<Object> nextItems = new ArrayList<>();

        if (mSkillTreeRsp == null ||
                mSkillTreeRsp.getSkillTree() == null ||
                mSkillTreeRsp.getSkillTree().getNodes() == null) {
            items = nextItems;
            notifyDataSetChanged();
            return;
        }

        Subject subject = SubjectManager.getCurrentSubject();
        // Progress is stored per subject, keyed by the lowercased subject name.
        String key = "study_" + subject.getSubject().toLowerCase() + "_progress";

        // stored as "treeId,nodeId,progressText"
        String data = PreferenceUtil.getStringOrNull(context, key);
        ProgressItem progressItem = null;
        if (!TextUtils.isEmpty(data)) {
            // The three parts are read by position: tree id, node id, then the subtitle text.
            String[] tmp = data.split(",");

            progressItem = new ProgressItem();
            progressItem.treeId = Integer.valueOf(tmp[0]);
            progressItem.nodeId = Integer.valueOf(tmp[1]);
            progressItem.progressText = tmp[2];
        }

        // Index of the current parent in parentNodes; each child stores it so its row can find its
        // parent.
        int parentPosition = 0;

        for (SkillTree skillTree : mSkillTreeRsp.getSkillTree().getNodes()) {
            ParentNode2 parentNode = new ParentNode2();

            parentNode.node = skillTree;

            SkillLock lock = findSkillLock(mSkillTreeRsp, skillTree.getId());
            parentNode.lock = lock;
            // A parent with no matched lock counts as unlocked; otherwise the achievement-derived
            // flag decides. Child row colors follow this flag.
            parentNode.unlocked = lock == null || (lock != null && lock.isUnLock());

            // Restores the expansion chosen before the rebuild.
            if (expandedId == parentNode.node.getId()) {
                parentNode.expanded = true;
            }

            List<ChildNode2> childNodes = new ArrayList<>();
            for (SkillTree child : skillTree.getNodes()) {
                ChildNode2 childNode = new ChildNode2();
                childNode.position = parentPosition;
                childNode.node = child;

                childNodes.add(childNode);

                // Names the progress row's node when both the tree id and node id match; if
                // nothing matches, nodeName stays null.
                if (progressItem != null) {
                    if (progressItem.treeId == parentNode.node.getId()) {
                        if (progressItem.nodeId == childNode.node.getId()) {
                            progressItem.nodeName = childNode.node.getText();
                        }
                    }
                }
            }

            parentNode.children = childNodes;
            nextItems.add(parentNode);

            // Expanded children follow their parent directly, the same layout that
            // parentClickListener maintains.
            if (parentNode.expanded) {
                for (ChildNode2 childNode2 : parentNode.children) {
                    nextItems.add(childNode2);
                }
            }

            // The progress row copies the matching tree's name and lock state, so its click opens
            // the course list with the same access as that tree.
            if (progressItem != null) {
                if (progressItem.treeId == parentNode.node.getId()) {
                    progressItem.treeName = parentNode.node.getText();
                    progressItem.lock = parentNode.lock;
                    progressItem.unlocked = parentNode.unlocked;
                }
            }

            parentNodes.add(parentNode);

            parentPosition++;
        }

        // The progress row is inserted first only after all parents are placed, so when it exists
        // every parent's index in items is one higher.
        if (progressItem != null) {
            nextItems.add(0, progressItem);
        }

        items = nextItems;

        notifyDataSetChanged();
    }

    /**
     * Replaces the data and rebuilds every row. parentNodes must be recreated before buildItems
     * because buildItems only appends to it.
     */
    public void setData(SkillTreeResponse skillTreeRsp, List<GetAllAchievement> achievements) {
        mSkillTreeRsp = skillTreeRsp;
        mAchievements = achievements;
        parentNodes = new ArrayList<>();

        buildItems();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Decides by the row's class; anything that is neither a parent nor a progress row is
        // treated as a child.
        Object obj = items.get(position);

        if (obj instanceof ParentNode2) {
            return TYPE_PARENT;
        } else if (obj instanceof ProgressItem) {
            return TYPE_ACTION;
        }

        return TYPE_CHILD;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);

        int viewType = getItemViewType(position);

        if (viewType == TYPE_PARENT) {
            ParentNode2 parentNode = (ParentNode2) item;

            ParentViewHolder viewHolder = (ParentViewHolder) holder;
            viewHolder.titleView.setText(parentNode.node.getText());
            // The state arrow is unrotated when expanded and turned 45 degrees when collapsed; the
            // lock icon shows only for locked parents.
            viewHolder.stateIcon.setRotation(parentNode.expanded ? 0 : 45);
            viewHolder.lockIcon.setVisibility(parentNode.unlocked ? View.GONE : View.VISIBLE);

        } else if (viewType == TYPE_CHILD) {
            ChildNode2 childNode = (ChildNode2) item;

            ChildViewHolder viewHolder = (ChildViewHolder) holder;
            viewHolder.titleView.setText(childNode.node.getText());

            // A child's background follows its parent's lock state: the accent color when
            // unlocked, a fixed color otherwise.
            if (parentNodes.get(childNode.position).unlocked) {
                viewHolder.container.setBackgroundColor(viewHolder.itemView.getResources().getColor(R.color.accent_purple));
            } else {
                viewHolder.container.setBackgroundColor(Color.parseColor("#b5b8c7"));
            }

        } else {
            ProgressItem progressItem = (ProgressItem) item;
            ActionViewHolder actionViewHolder = (ActionViewHolder) holder;
            actionViewHolder.getTitleView().setText("上次学习");
            // Subtitle is "node name - progress text" from the stored progress entry.
            String subtitleText = String.format("%s - %s",  progressItem.nodeName, progressItem.progressText);
            actionViewHolder.getSubtitleView().setText(subtitleText);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        // Each holder gets its listener once, here. Because the listener reads the item at click
        // time, recycled holders still act on the right row.
        if (viewType == TYPE_PARENT) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_knowledgepoint_parent_old, parent, false);
            ParentViewHolder parentViewHolder = new ParentViewHolder(convertView);
            parentViewHolder.setClickListener(parentClickListener);
            viewHolder = parentViewHolder;
        } else if (viewType == TYPE_CHILD) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_knowledgepoint_child, parent, false);
            ChildViewHolder childViewHolder = new ChildViewHolder(convertView);
            childViewHolder.setClickListener(childClickListener);
            viewHolder = childViewHolder;
        } else {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_study_or_exercise_pos, parent, false);
            ActionViewHolder actionViewHolder = new ActionViewHolder(convertView);
            actionViewHolder.setClickListener(progressClickListener);
            viewHolder = actionViewHolder;
        }
        return viewHolder;
    }

    /**
     * Holder for the progress row. Only the continue button reacts to clicks, not the whole row.
     * It passes on the current adapter position and then reports the click to the Sensors Data
     * tracker.
     */
    public static class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView continueButton;
        private TextView titleView;
        private TextView subtitleView;

        public SkillTreeClickListener clickListener;

        public ActionViewHolder(@NonNull View itemView) {
            super(itemView);
            continueButton = itemView.findViewById(R.id.btn_confirm);
            continueButton.setText("继续学习");
            titleView = itemView.findViewById(R.id.text1);
            subtitleView = itemView.findViewById(R.id.text2);
            continueButton.setOnClickListener(this);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getSubtitleView() {
            return subtitleView;
        }

        public void setClickListener(SkillTreeClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

    }

    /**
     * Child row holder. It inherits the title lookup and whole-row click handling from
     * ParentViewHolder and adds the container whose background shows the lock state.
     */
    public static class ChildViewHolder extends ParentViewHolder {
        public View container;

        public ChildViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
        }
    }

    /**
     * Holder for parent rows. The whole row is clickable; a click passes on the current adapter
     * position and is then reported to the analytics helper.
     */
    public static class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public ImageView stateIcon;
        public ImageView lockIcon;
        public SkillTreeClickListener clickListener;

        public ParentViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.tv_title);
            stateIcon = itemView.findViewById(R.id.iv_state);
            lockIcon = itemView.findViewById(R.id.iv_lock);
        }

        public void setClickListener(SkillTreeClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public interface SkillTreeClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * position is the parent's index in parentNodes, not this row's adapter position.
     */
    public static class ChildNode2 {
        public int position;
        public SkillTree node;
    }

    /**
     * children is kept while collapsed so it can be reinserted; lock is the matched SkillLock or
     * null.
     */
    public static class ParentNode2 {
        public SkillTree node;
        public boolean expanded;
        public List<ChildNode2> children;
        public SkillLock lock;
        public boolean unlocked;
    }

    /**
     * Parsed from the saved progress preference. Name and lock fields are filled in only when a
     * matching tree and node are found.
     */
    public static class ProgressItem {
        public int treeId;
        public String treeName;
        public int nodeId;
        public int nodeIndex;
        public String nodeName;
        public String progressText;
        public SkillLock lock;
        public boolean unlocked;
    }

}
