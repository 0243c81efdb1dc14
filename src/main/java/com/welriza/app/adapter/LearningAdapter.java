/*
 * Feeds a RecyclerView with a learning path: a summary header at position 0, then one row per
 * LearnMap, each tagged with the first- and second-level ancestors found in the cached skill tree.
 * setItems2 builds the full list, computes the finished percentage for the header and then hides
 * finished rows if the saved preference asks for it. Both holder types report clicks to one shared
 * listener. The header's switch icon opens a dialog that saves the choice and toggles between the
 * full and filtered views, while a row click either reports a locked node to the caller or opens
 * CourseActivity for a node with a video.
 */
package com.welriza.app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.study.course.CourseActivity;
import com.welriza.app.bean.course.CourseTransPackage;
import com.welriza.app.bean.learnmap.LearnMap;
import com.welriza.app.bean.skilltree.SkillTree;
import com.welriza.app.util.FastClickUtil;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.widget.BaseViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import cache.SkillTreeCache;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class LearningAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Read once in the constructor and may be null; rows whose node is not found keep ids of 0 and
     * empty names.
     */
    private SkillTree skillTree;
    private Context context;
    private OnLockedClickListener lockListener;
    /**
     * What the adapter currently shows, always starting with the header when non-empty;
     * applyHideFinished swaps in a new list object, so outside references to it go stale.
     */
    private List<Object> displayList = new ArrayList<>();
    /**
     * Unfiltered copy, header included, kept so the filter can be undone without rebuilding.
     */
    private List<Object> fullList = new ArrayList<>();

    private static final int TYPE_HEADER = 1;//这里的是recyclerview Item view 的类型
    private static final int TYPE_ITEM = 2;

    private boolean hideFinished = false;
    /**
     * True while the filtered view is on screen; it stops applyHideFinished and restoreFullList
     * from running twice in a row.
     */
    private boolean showAll = false;

    public LearningAdapter(Context context, OnLockedClickListener listener){
        this.context = context;
        this.lockListener = listener;
        skillTree = SkillTreeCache.getSkillTree(context);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Position 0 holds a LearnHeader and every other position a LearnItem, matching
        // getItemViewType, so each holder receives the type it binds.
        holder.bind(displayList.get(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        // Any view type other than the header falls through to the row layout; both holders share
        // itemListener, which tells them apart by the clicked view id.
        switch (viewType) {
            case TYPE_HEADER: //这里对应返回的Item的类型而设置的一个Item的布局文件的layout
                holder = new LearnHeaderHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_target_learn_header, parent, false));
                holder.setOnItemClickListener(itemListener);
                break;
            default:
                holder = new LearnItemHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_target_learn, parent, false));
                holder.setOnItemClickListener(itemListener);
                break;
        }
        return holder;
    }

    /**
     * A null list is ignored and keeps the current display, while a new list resets showAll
     * because the rebuilt display starts unfiltered.
     */
    public void setItems2(List<LearnMap> list){
        if(list == null) return;
        showAll = false;
        int progress = 0;
        if(displayList.size() > 0) {
            displayList.clear();
        }
        // An empty list leaves no header at all, which also avoids reading a last element and
        // dividing by zero below.
        if(list.isEmpty()){
            fullList.clear();
            notifyDataSetChanged();
            return;
        }
        int totalSize = 0,finishedSize = 0;
        LearnHeader header = new LearnHeader();
        // The header describes the last entry of the path.
        header.lastMap = list.get(list.size()-1);
        totalSize = list.size();
        for(LearnMap map : list){
            if(map.getLearnState() == LearnMap.LearnState.FINISHED ||
                    map.getLearnState() == LearnMap.LearnState.FINISHED_FORCE)
                finishedSize ++;
            LearnItem item = new LearnItem();
            String topParentName = "", parentName = "";
            int topParentId = 0, parentId = 0;
            // Only third-level nodes are matched; break leaves just the innermost loop, so
            // scanning goes on and a later match under another parent overwrites an earlier one.
            if(skillTree != null){
                for(SkillTree root1 : skillTree.getNodes()){
                    int _topParentId = root1.getId();
                    String _topParentName = root1.getText();
                    for(SkillTree root2 : root1.getNodes()){
                        int _parentId = root2.getId();
                        String _parentName =  root2.getText();
                        for(SkillTree root3 : root2.getNodes()){
                            if(root3.getId() == map.getId()){
                                topParentId = _topParentId;
                                parentId = _parentId;
                                topParentName = _topParentName;
                                parentName = _parentName;
                                break;
                            }
                        }
                    }
                }
            }
            item.map = map;
            item.topParentId = topParentId;
            // text holds the top-level ancestor's name.
            item.text = topParentName;
            item.parentId = parentId;
            item.parentName = parentName;
            displayList.add(item);
        }
        // For example, 3 finished of 8 gives 3/8*100 = 37.5, rounded to 38; totalSize is non-zero
        // because the empty case returned earlier.
        progress = Math.round(finishedSize * 1.0f/totalSize * 100);
        header.progress = progress;
        // The header is inserted first after the rows are built, keeping the position-0 rule of
        // getItemViewType true.
        displayList.add(0,header);
        if(fullList.size() > 0){
            fullList.clear();
        }
        fullList.addAll(displayList);
        // The full list is shown first, and a second notify follows if filtering applies.
        notifyDataSetChanged();
        // The preference defaults to true, meaning show everything, so rows are hidden only after
        // the user chose so in the dialog.
        hideFinished = !PreferenceUtil.getBoolean2(context,"show_all_target_knowledge",true);
        if(hideFinished){
            applyHideFinished();
        }
    }

    public void setHideFinished(boolean hideFinished) {
        this.hideFinished = hideFinished;
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0)
            return TYPE_HEADER;
        else
            return TYPE_ITEM;
    }

    public static class LearnItemHolder extends BaseViewHolder<LearnItem> implements View.OnClickListener{

        public TextView contentView;
        public ImageView iconView;

        public LearnItemHolder(View itemView) {
            super(itemView);
        }

        /**
         * A state not listed here leaves whatever icon the recycled view showed before.
         */
        @Override
        public void bind(LearnItem map) {
            LearnMap.LearnState state = map.map.getLearnState();
            switch (state){
                case LOCKED:
                    iconView.setImageResource(R.drawable.icon_locked);
                    break;
                case FINISHED_FORCE:
                    iconView.setImageResource(R.drawable.icon_unlocked);
                    break;
                case LEARNING:
                    iconView.setImageResource(R.drawable.icon_keep_on);
                    break;
                case FINISHED:
                    iconView.setImageResource(R.drawable.icon_finish);
                    break;
            }
            contentView.setText(map.map.getText());
        }

        @Override
        public void initViews() {
            // The whole row is clickable, so its clicks never carry the iv_switch id and take the
            // row branch of the listener.
            itemView.setOnClickListener(this);
            contentView = (TextView)findView(R.id.tv_content);
            iconView = (ImageView)findView(R.id.iv_icon);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // getAdapterPosition can be -1 while the list is changing; the listener drops negative
            // positions.
            dispatchItemClick(getAdapterPosition(), v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public static class LearnHeaderHolder extends BaseViewHolder<LearnHeader> implements View.OnClickListener {
        public TextView difficultView;
        public TextView stateView;
        public TextView progressView;
        public MaterialProgressBar progressBar;
        public TextView titleView;
        public ImageView switchIcon;
        public ImageView landmarkIcon;
        public LearnHeaderHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(LearnHeader header) {
            titleView.setText(header.lastMap.getText());
            difficultView.setText("难度：" + header.lastMap.getDifficult());
            // INVISIBLE rather than GONE keeps the icon's space so the layout does not shift.
            if(header.lastMap.getType() == 2){
                landmarkIcon.setVisibility(View.VISIBLE);
            }else {
                landmarkIcon.setVisibility(View.INVISIBLE);
            }
            header.lastMap.getUnlocked();
            String state = "";
            switch (header.lastMap.getLearnState()){
                case LOCKED:
                    state = "未解锁";
                    break;
                case FINISHED_FORCE:
                case FINISHED:
                    state = "已完成";
                    break;
                case LEARNING:
                    state = "正在进行";
                    break;
            }
            stateView.setText("状态：" + state);
            // progress is the 0–100 value worked out in setItems2.
            progressView.setText(header.progress + "%");
            progressBar.setProgress(header.progress);
        }

        @Override
        public void initViews() {
            titleView = (TextView)findView(R.id.tv_title);
            difficultView = (TextView)findView(R.id.tv_diffcult);
            stateView = (TextView)findView(R.id.tv_state);
            progressView = (TextView)findView(R.id.tv_progress);
            progressBar = (MaterialProgressBar) findView(R.id.progressBar);
            switchIcon = (ImageView) findView(R.id.iv_switch);
            landmarkIcon =(ImageView) findView(R.id.iv_landmark);
            // Only the switch icon is clickable in the header, so every header click arrives with
            // the iv_switch id.
            switchIcon.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            dispatchItemClick(getAdapterPosition(), v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    private BaseViewHolder.OnItemClickListener itemListener = new BaseViewHolder.OnItemClickListener(){
        @Override
        public void onItemClick(int position, View v) {
            // Rapid repeat taps are dropped before any dialog or screen is opened.
            if (FastClickUtil.isFastClick()) {
                return;
            }
            // Checked against the list currently shown, since the filter changes positions.
            if(position < 0 || position >= getDisplayList().size()) return;
            if(v.getId() == R.id.iv_switch){
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                String []items = {"显示完整路径","隐藏已完成知识点"};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Choice 0 is the full path and the other choice hides finished nodes; the
                        // preference is saved first so the next setItems2 keeps the same mode.
                        if(which == 0 ) {
                            PreferenceUtil.putBoolean2(getContext(), "show_all_target_knowledge", true);
                            setHideFinished(false);
                            showAllItems();
                        } else {
                            PreferenceUtil.putBoolean2(getContext(), "show_all_target_knowledge", false);
                            setHideFinished(true);
                            hideFinishedItems();
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
                builder.show();
            } else {
                // This cast holds because only row clicks reach here; the header only sends
                // iv_switch clicks.
                LearnItem obj = (LearnItem) getDisplayList().get(position);
                if (obj.map.getLearnState() == LearnMap.LearnState.LOCKED) {
                    if ( getLockListener() != null)
                        getLockListener().onLockedClick(position, obj.map);
                } else {
                    // An unlocked node without a video does nothing on click.
                    if (obj.map.getVideo() != null) {
                        // The ancestry ids and parent name come from the skill-tree lookup in
                        // setItems2.
                        CourseTransPackage pagResult = new CourseTransPackage();
                        pagResult.setTop_parent_id(obj.topParentId);
                        pagResult.setParent_id(obj.parentId);
                        pagResult.setId(obj.map.getVideo().getVideo_id());
                        pagResult.setProgress(obj.map.getVideo().getProgress());
                        pagResult.setCourse_name(obj.map.getText());
                        pagResult.setParent_name(obj.parentName);
                        CourseActivity.start(getContext(), pagResult);
                    }
                }
            }
        }
    };

    private void hideFinishedItems(){
        applyHideFinished();
    }

    private void showAllItems(){
        restoreFullList();
    }

    /**
     * Keeps the header plus unfinished rows from fullList; for example, a header and 5 rows with 2
     * finished leave 4 entries. fullList.get(0) needs a non-empty list, which holds on every path
     * that calls this after a non-empty setItems2.
     */
    private void applyHideFinished() {
        if(showAll) return;
        if(fullList != null){
            List<Object> list = new ArrayList<>();
            list.add(fullList.get(0));
            for(Object obj : fullList){
                if(obj instanceof LearnItem){
                    if(((LearnItem)obj).map.getLearnState() == LearnMap.LearnState.FINISHED ||
                            ((LearnItem)obj).map.getLearnState() == LearnMap.LearnState.FINISHED_FORCE){
                        continue;
                    }
                    list.add(obj);
                }
            }
            displayList.clear();
            // The filtered list replaces displayList outright; fullList is a separate list and
            // stays intact.
            displayList = list;
            notifyDataSetChanged();
            showAll = true;
        }
    }

    /**
     * Runs only when the filtered view is on, copying header and all rows back from fullList.
     */
    private void restoreFullList() {
        if(!showAll) return;
        if(fullList != null){
            displayList.clear();
            displayList.addAll(fullList);
            notifyDataSetChanged();
            showAll = false;
        }
    }

    /**
     * One row: its LearnMap plus the ancestor ids and names used when opening a course.
     */
    public static class LearnItem{
        public LearnMap map;
        public int topParentId;
        public String text;
        public String parentName;
        public int parentId;
    }

    /**
     * Header data: the path's last entry and the rounded percentage of finished entries.
     */
    public static class LearnHeader{
        public LearnMap lastMap;
        public int progress;
    }

    /**
     * Implemented by the caller to react to taps on locked rows, with the position as shown at the
     * time.
     */
    public interface OnLockedClickListener{
        void onLockedClick(int position, LearnMap item);
    }

    private Context getContext(){
        return context;
    }

    private OnLockedClickListener getLockListener(){
        return lockListener;
    }

    private List getDisplayList(){
        return displayList;
    }
}
