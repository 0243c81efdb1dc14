/*
 * Shows a learning path as a vertical list whose first row is a progress header and whose other
 * rows are knowledge nodes. setNodes builds one LearnNodeItem per LearnMap, looks up each node's
 * two ancestor categories in the cached skill tree, and computes the finished percentage for the
 * header. It keeps the full list in allNodes, while displayList holds what is shown. Both holders
 * forward clicks to one shared listener. The header's switch button opens a menu that saves a
 * show-all preference and switches between the full list and the unfinished-only list; node rows
 * either report locked nodes to the caller or open the node's video course.
 */
package com.welriza.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.study.course.CourseActivity;
import com.welriza.app.bean.course.CourseTransPackage;
import com.welriza.app.bean.learnmap.LearnMap;
import com.welriza.app.bean.skilltree.SkillTree;
import com.welriza.app.util.FastClickUtil;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.ThemeUtil;
import com.welriza.app.widget.BaseViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import cache.SkillTreeCache;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class LearningNewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_ITEM = 2;

    private Context context;
    /**
     * Rows currently shown; whenever it is non-empty, index 0 is the header, which getItemViewType
     * relies on. Filtering swaps in a new list instance, so other code should not keep references
     * to it.
     */
    private List<Object> displayList = new ArrayList<>();
    /**
     * Header plus every node from the last setNodes call; both filtering and restoring read from
     * this list.
     */
    private List<Object> allNodes = new ArrayList<>();

    private boolean hideFinished = false;
    /**
     * True while displayList holds only unfinished nodes. It turns filterFinishedNodes and
     * showAllNodes into no-ops when the list is already in the wanted state.
     */
    private boolean filtered = false;

    private OnNodeClickListener nodeClickListener;

    private SkillTree skillTree;

    /**
     * Static and overwritten by each constructor call, so all instances read the colors resolved
     * by the most recently created adapter; the static header holder reads them through the
     * getters.
     */
    private static int orangeColor;
    private static int greenColor;

    /**
     * Shared by the header and node holders. Position 0 reaches here only from the header's switch
     * button, so the else branch can cast to LearnNodeItem.
     */
    private BaseViewHolder.OnItemClickListener itemClickListener = new BaseViewHolder.OnItemClickListener() {
        @Override
        public void onItemClick(int position, View view) {
            if (FastClickUtil.isFastClick()) {
                return;
            }
            // Drops clicks with a stale position, such as NO_POSITION (-1) from a holder that is
            // being removed.
            if (position < 0 || position >= displayList.size()) {
                return;
            }
            if (view.getId() == R.id.iv_switch) {
                CharSequence[] menus = {"显示完整路径", "隐藏已完成知识点"};
                DialogInterface.OnClickListener menuChangeListener = new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The first menu entry shows the full path and the second hides finished
                        // nodes; the choice is saved so that setNodes applies it next time.
                        if (which == 0) {
                            PreferenceUtil.putBoolean2(context, "show_all_target_knowledge", true);
                            hideFinished = false;
                            showAllNodes();
                        } else {
                            PreferenceUtil.putBoolean2(context, "show_all_target_knowledge", false);
                            hideFinished = true;
                            filterFinishedNodes();
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }

                };
                new AlertDialog.Builder(context).setItems(menus, menuChangeListener).show();
            } else {
                LearnNodeItem nodeItem = (LearnNodeItem)displayList.get(position);
                // Locked nodes go to the caller instead of opening a course; unlocked nodes
                // without a video do nothing.
                if (nodeItem.map.getLearnState() == LearnMap.LearnState.LOCKED) {
                    if (nodeClickListener != null) {
                        nodeClickListener.onNodeClick(position, nodeItem.map);
                    }
                } else {
                    if (nodeItem.map.getVideo() != null) {
                        // Carries the skill-tree ancestors found in setNodes; these stay 0 for a
                        // node the tree doesn't contain.
                        CourseTransPackage ctp = new CourseTransPackage();
                        ctp.setTop_parent_id(nodeItem.topParentId);
                        ctp.setParent_id(nodeItem.parentId);
                        ctp.setId(nodeItem.map.getVideo().getVideo_id());
                        ctp.setProgress(nodeItem.map.getVideo().getProgress());
                        ctp.setCourse_name(nodeItem.map.getText());
                        ctp.setParent_name(nodeItem.parentName);
                        CourseActivity.start(context, ctp);
                    }
                }
            }
        }
    };

    /**
     * The skill tree is read once here and reused by every setNodes call; if it is null, nodes get
     * no parent ids or names.
     */
    public LearningNewAdapter(Context context, OnNodeClickListener nodeClickListener) {
        this.context = context;
        this.nodeClickListener = nodeClickListener;
        skillTree = SkillTreeCache.getSkillTree(context);
        orangeColor = ThemeUtil.getThemeColor(context, R.attr.brandColorOrange, R.color.brandColorOrange);
        greenColor = ThemeUtil.getThemeColor(context, R.attr.brandColorGreen, R.color.brandColorGreen);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_learn_map_header, parent, false);
            viewHolder = new LearnHeaderHolder(view);
            viewHolder.setOnItemClickListener(itemClickListener);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_target_learn_new, parent, false);
            viewHolder = new LearnItemHolder(view);
            viewHolder.setOnItemClickListener(itemClickListener);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // isLast is recomputed against the visible list, because after filtering the last shown
        // node can differ from the last node in the data.
        Object item = displayList.get(position);
        if (item instanceof LearnNodeItem) {
            ((LearnNodeItem) item).isLast = (position == displayList.size() - 1);
        }
        holder.bind(item);
    }

    @Override
    public int getItemViewType(int position) {
        // Relies on displayList always starting with the header.
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }

    /**
     * Rebuilds both lists, resets to the unfiltered state, then reapplies the saved preference. A
     * null list is ignored, and the list must not be empty because the header takes its last
     * element. When finished nodes are hidden, each call notifies twice: once for the full list
     * and once after filtering.
     */
    public void setNodes(List<LearnMap> maps) {
        if (maps == null) {
            return;
        }
        // Reset first so that filterFinishedNodes below is not skipped because of a flag left over
        // from the previous data.
        filtered = false;
        if (displayList.size() > 0) {
            displayList.clear();
        }
        int finishedCount = 0;
        LearnHeaderItem headerItem = new LearnHeaderItem();
        headerItem.lastMap = maps.get(maps.size() - 1);
        int total = maps.size();
        int i = 0;
        for (LearnMap map : maps) {
            if (map.getLearnState() == LearnMap.LearnState.FINISHED || map.getLearnState() == LearnMap.LearnState.FINISHED_FORCE) {
                finishedCount++;
            }
            //从技能树中找父知识点
            int topParentId = 0;
            int parentId = 0;
            String topParentName = "";
            String parentName = "";
            // Walks three levels (category, subcategory, node) comparing ids. The break leaves
            // only the innermost loop, so if an id appears under several subcategories, the last
            // one scanned wins.
            if (skillTree != null) {
                List<SkillTree> level1Categories = skillTree.getNodes();
                for (SkillTree level1Category : level1Categories) {
                    int id1 = level1Category.getId();
                    String name1 = level1Category.getText();
                    List<SkillTree> level2Categories = level1Category.getNodes();
                    for (SkillTree level2Category : level2Categories) {
                        int id2 = level2Category.getId();
                        String name2 = level2Category.getText();
                        for (SkillTree item : level2Category.getNodes()) {
                            if (item.getId() == map.getId()) {
                                topParentId = id1;
                                parentId = id2;
                                topParentName = name1;
                                parentName = name2;
                                break;
                            }
                        }
                    }
                }
            }
            LearnNodeItem nodeItem = new LearnNodeItem();
            nodeItem.map = map;
            nodeItem.topParentId = topParentId;
            nodeItem.parentId = parentId;
            nodeItem.topParentName = topParentName;
            nodeItem.parentName = parentName;
            // isLast hides that row's bottom connector line and is recomputed against the visible
            // list when the row is bound.
            nodeItem.isLast = (i == maps.size() - 1);
            displayList.add(nodeItem);
            i++;
        }

        // Float division keeps the fraction: 3 finished of 8 gives 1.0f*3/8*100 = 37.5, which
        // rounds to 38.
        headerItem.progressPercent = Math.round(1.0f * finishedCount / total * 100);
        // The header is inserted in front after the loop, so node items never occupy index 0.
        displayList.add(0, headerItem);

        if (allNodes.size() > 0) {
            allNodes.clear();
        }
        // allNodes shares the same item objects as displayList, so isLast written during binding
        // is visible in both lists.
        allNodes.addAll(displayList);

        notifyDataSetChanged();

        //根据用户保存的选择决定是否隐藏已完成的知识点
        hideFinished = !PreferenceUtil.getBoolean2(context, "show_all_target_knowledge", true);
        // The saved flag defaults to true, so finished nodes stay visible unless the user chose to
        // hide them.
        if (hideFinished) {
            filterFinishedNodes();
        }
    }

    /**
     * Only stores the flag; it neither filters nor notifies, and setNodes overwrites it from the
     * saved preference.
     */
    public void setHideFinished(boolean hideFinished) {
        this.hideFinished = hideFinished;
    }

    /**
     * Builds a new list of the header plus every node that is neither FINISHED nor FINISHED_FORCE,
     * then makes it the displayed list. setNodes must have run first, because allNodes.get(0) must
     * exist.
     */
    private void filterFinishedNodes() {
        if (filtered) {
            return;
        }
        if (allNodes != null) {
            List<Object> unfinishedList = new ArrayList<>();
            Object headerItem = allNodes.get(0);
            unfinishedList.add(headerItem);
            for (Object item : allNodes) {
                if (item instanceof LearnNodeItem) {
                    LearnNodeItem nodeItem = (LearnNodeItem)item;
                    if (nodeItem.map.getLearnState() != LearnMap.LearnState.FINISHED && nodeItem.map.getLearnState() != LearnMap.LearnState.FINISHED_FORCE) {
                        unfinishedList.add(item);
                    }
                }
            }
            // Clearing here empties only the old displayed list; allNodes keeps its own entries,
            // so no data is lost.
            displayList.clear();
            displayList = unfinishedList;
            notifyDataSetChanged();
            filtered = true;
        }
    }

    /**
     * Refills displayList from allNodes; it is skipped when nothing is filtered.
     */
    private void showAllNodes() {
        if (!filtered) {
            return;
        }
        if (allNodes != null) {
            displayList.clear();
            displayList.addAll(allNodes);
            notifyDataSetChanged();
            filtered = false;
        }
    }

    /**
     * Applies a tiled progress drawable. Below Lollipop it calls ProgressBar's declared tileify
     * method through reflection; from Lollipop on it uses the public setProgressDrawableTiled. If
     * reflection fails, the bar receives null.
     */
    @SuppressLint("NewApi")
    public static void setProgressBarDrawable(@NonNull ProgressBar bar, @DrawableRes int id) {
        Drawable drawable = bar.getResources().getDrawable(id);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable pd = invokeDrawableMethod("tileify", bar, new Object[]{drawable, false});
            bar.setProgressDrawable(pd);
        } else {
            bar.setProgressDrawableTiled(drawable);
        }
    }


    public static class LearnHeaderItem {
        public LearnMap lastMap;
        public int progressPercent;
    }

    public static class LearnItemHolder extends BaseViewHolder<LearnNodeItem> implements View.OnClickListener {
        public TextView titleView;
        public TextView stateView;
        public TextView difficultyView;
        public ImageView landmarkView;
        public ImageView stateIcon;
        public CourseListAdapter.OnCourseClickListener courseListCallback;
        public View spacerView;
        public View lineTop;
        public View lineBottom;
        public View dotView;

        public LearnItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initViews() {
            itemView.setOnClickListener(this);
            titleView = (TextView) findView(R.id.tv_title);
            stateView = (TextView) findView(R.id.tv_state);
            difficultyView = (TextView) findView(R.id.tv_diffculty);
            landmarkView = (ImageView) findView(R.id.iv_landmark);
            stateIcon = (ImageView) findView(R.id.iv_state);
            lineTop = findView(R.id.view_line);
            lineBottom = findView(R.id.view_line2);
            dotView = findView(R.id.view_dot);
        }

        @Override
        public void bind(final LearnNodeItem nodeItem) {

            LearnMap.LearnState learnState = nodeItem.map.getLearnState();

            boolean isLandmark = nodeItem.map.getType() == 2;
            landmarkView.setVisibility(isLandmark ? View.VISIBLE : View.GONE);
            difficultyView.setText("难度 " + nodeItem.map.getDifficult());
            titleView.setText(nodeItem.map.getText());

            // The lock icon is reset on each bind because holders are recycled; only the LOCKED
            // case turns it back on.
            stateIcon.setVisibility(View.GONE);

            // Position 1 is the first node under the header, so its upward connector is hidden;
            // the lower connector follows the isLast value set in onBindViewHolder.
            int pos = getAdapterPosition();
            lineTop.setVisibility(pos == 1 ? View.INVISIBLE : View.VISIBLE);
            lineBottom.setVisibility(nodeItem.isLast ? View.INVISIBLE : View.VISIBLE);

            // Each state sets the dot, label and label color. LEARNING uses orange and FINISHED
            // uses green, while FINISHED_FORCE and LOCKED share the grey dot and tertiary text
            // color.
            switch (learnState) {
                case LEARNING:
                    dotView.setBackgroundResource(R.drawable.round_5_bg_yellow);
                    stateView.setText("进行中");
                    stateView.setTextColor(ThemeUtil.getThemeColor(stateView.getContext(), R.attr.brandColorOrange, R.color.brandColorOrange));
                    break;
                case FINISHED:
                    dotView.setBackgroundResource(R.drawable.round_5_bg_themecolor);
                    stateView.setText("已完成");
                    stateView.setTextColor(ThemeUtil.getThemeColor(stateView.getContext(), R.attr.brandColorGreen, R.color.brandColorGreen));
                    break;
                case FINISHED_FORCE:
                    dotView.setBackgroundResource(R.drawable.round_5_bg_cc687386);
                    stateView.setText("已解锁");
                    stateView.setTextColor(ThemeUtil.getThemeColor(stateView.getContext(), R.attr.textColorThird, R.color.textColorThird));
                    break;
                case LOCKED:
                    dotView.setBackgroundResource(R.drawable.round_5_bg_cc687386);
                    stateIcon.setVisibility(View.VISIBLE);
                    stateView.setText("未开始");
                    stateView.setTextColor(ThemeUtil.getThemeColor(stateView.getContext(), R.attr.textColorThird, R.color.textColorThird));
                    break;
            }

        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The whole row is clickable, and its position goes to the adapter's shared listener.
            dispatchItemClick(getAdapterPosition(), v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public static class LearnHeaderHolder extends BaseViewHolder<LearnHeaderItem> implements View.OnClickListener {
        public TextView progressText;
        public ProgressBar progressBarLow;
        public ProgressBar progressBarHigh;
        public View switchView;

        public LearnHeaderHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initViews() {
            progressText = (TextView)findView(R.id.tv_progress);
            progressBarLow = (ProgressBar) findView(R.id.progressBar);
            progressBarHigh = (ProgressBar) findView(R.id.progressBar2);
            switchView = findView(R.id.iv_switch);
            switchView.setOnClickListener(this);
        }

        @Override
        public void bind(LearnHeaderItem item) {
            progressText.setText(item.progressPercent + "%");
            // Above 50% the high bar is shown with green text; otherwise the low bar is shown with
            // orange text. So 50 stays orange and 51 turns green, and only the visible bar gets
            // the new progress.
            if (item.progressPercent > 50) {
                progressBarLow.setVisibility(View.GONE);
                progressBarHigh.setVisibility(View.VISIBLE);
                progressBarHigh.setProgress(item.progressPercent);
            } else {
                progressBarHigh.setVisibility(ViewGroup.GONE);
                progressBarLow.setVisibility(ViewGroup.VISIBLE);
                progressBarLow.setProgress(item.progressPercent);
            }

            progressText.setTextColor(item.progressPercent > 50 ? getGreenColor() : getOrangeColor());
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            dispatchItemClick(getAdapterPosition(), v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Looks up a method declared on ProgressBar with parameters (Drawable, boolean), invokes it on
     * bar with arg and casts the result to Drawable. Any failure is printed and yields null.
     */
    private static Drawable invokeDrawableMethod(String methodName, Object bar, Object[] arg) {
        Drawable drawable = null;
        try {
            Method method;
            method = ProgressBar.class.getDeclaredMethod(methodName, Drawable.class, boolean.class);
            method.setAccessible(true);
            drawable = (Drawable)method.invoke(bar, arg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }


    /**
     * Return the colors resolved by the latest constructor call; they are 0 until an adapter has
     * been created.
     */
    public static int getGreenColor() {
        return greenColor;
    }

    public static int getOrangeColor() {
        return orangeColor;
    }

    public interface OnNodeClickListener {
        void onNodeClick(int position, LearnMap map);
    }

    /**
     * One node row: the map, the skill-tree ancestors found in setNodes, and isLast, which
     * controls the bottom connector.
     */
    public static class LearnNodeItem {
        public LearnMap map;
        public int topParentId;
        public int parentId;
        public String topParentName;
        public String parentName;
        public boolean isLast;
    }
}
