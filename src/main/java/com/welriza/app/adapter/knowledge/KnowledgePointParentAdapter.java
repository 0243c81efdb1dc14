/*
 * Shows the top level of a subject's skill tree as a list of rows, one per parent node, each with
 * its title, child count and a lock icon. setData stores the server response and the achievement
 * list, then buildItems turns each parent into a KnowledgePointNode whose lock state comes from
 * findSkillLock, attaches its children, and replaces items before refreshing the list. While
 * building, it also matches the study position saved in preferences for the current subject and,
 * if a listener is set, reports that position's ids, titles and lock state. Tapping a row opens
 * the course list for that parent node.
 */
package com.welriza.app.adapter.knowledge;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.study.CourseListNewActivity;
import com.welriza.app.activity.study.KnowledgeChildNode;
import com.welriza.app.activity.study.KnowledgePointNode;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.bean.skilltree.SkillLock;
import com.welriza.app.bean.skilltree.SkillTree;
import com.welriza.app.bean.skilltree.SkillTreeResponse;
import com.welriza.app.bean.subject.Subject;
import com.welriza.app.bean.user.GetAllAchievement;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.util.DefaultSpanStyle;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.StyledText;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class KnowledgePointParentAdapter extends RecyclerView.Adapter<KnowledgePointParentAdapter.ParentVH> {

    private final String TAG="KnowledgePointParent";

    /**
     * Receives the restored study position: parent and child ids and titles, the parent's lock,
     * and whether the parent counts as finished.
     */
    public interface KnowledgePointSelectListener {
        void onSelect(int groupId, int childid, String childtitle, String grouptitle, SkillLock skillLock, boolean unLocked);
    }

    /**
     * Rows that are bound and counted; starts empty and is replaced as a whole only at the end of
     * a successful build.
     */
    public List<KnowledgePointNode> items;
    private List<KnowledgePointNode> nodes;

    public Context context;
    private SkillTreeResponse skillTreeResponse;
    /**
     * Starts as an empty list; setData may replace it with null, which findSkillLock tolerates by
     * returning no lock.
     */
    private List<GetAllAchievement> achievements = new ArrayList<>();
    private KnowledgePointSelectListener selectListener;
    /**
     * Passed through unchanged to CourseListNewActivity on a row tap.
     */
    public int sourceType;
    public KnowledgePointParentAdapter(Context context,int sourceType){
        this.sourceType=sourceType;
        this.context = context;
        items = new ArrayList<>();
    }
    @NonNull
    @Override
    public ParentVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_knowledgepoint_parent, parent, false);

        ParentVH holder = new ParentVH(view);
        // Every holder shares the single itemClickListener field, which is set when the adapter is
        // constructed and so exists before any holder is created.
        holder.setClickListener(itemClickListener);
        return holder;
    }

    /**
     * Call setSelectListener first if the saved-position callback is wanted, because buildItems
     * checks the listener during the build. nodes is reset before each build.
     */
    public void setData(SkillTreeResponse skillTreeResponse, List<GetAllAchievement> achievements){
        this.skillTreeResponse = skillTreeResponse;
        this.achievements = achievements;
        nodes = new ArrayList<>();
        buildItems();
        Log.d(TAG,"setData");
    }

    public void setSelectListener(KnowledgePointSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Finds the first lock whose skill id matches, then returns it only if an achievement with the
     * same id exists, comparing both as strings; the lock's unlock flag is set from that
     * achievement's done value. With no locks, no match or no achievements it returns null.
     * Example: the lock for skill 7 has achievement id 15; an achievement "15" with done 1 returns
     * that lock with unLock true.
     */
    private SkillLock findSkillLock(SkillTreeResponse skillTreeResponse,int skillId){
        SkillLock skillLock = null;
        if(skillTreeResponse.getSkillLocks()!=null&&skillTreeResponse.getSkillLocks().size()>0){
            SkillLock matchedLock = null;
            for (SkillLock skillLock1: skillTreeResponse.getSkillLocks()) {
                if(skillLock1.getSkillId()==skillId){
                    matchedLock = skillLock1;
                    break;
                }
            }
            // a lock is only returned when its achievement is found
            if(matchedLock!=null&&achievements!=null){
                // The loop does not stop at a match, so if several achievements share the id, the
                // last one sets the flag.
                for (GetAllAchievement getAllAchievement : achievements) {
                    if(getAllAchievement.getAchievement_id().equals(matchedLock.getAchievementId()+"")){
                        matchedLock.setUnLock(getAllAchievement.getDone()==1);
                        skillLock = matchedLock;
                    }
                }
            }
        }
        return skillLock;
    }
    private void buildItems(){
        List<KnowledgePointNode> knowledgePointNodeList = new ArrayList<>();
        // Without tree nodes the build stops here, leaving items and the shown list unchanged and
        // firing no callback.
        if(skillTreeResponse.getSkillTree()==null||skillTreeResponse.getSkillTree().getNodes()==null){
            return;
        }
        Subject subject = SubjectManager.getCurrentSubject();
        // The progress key is per subject, built from the lower-cased subject value.
        final String savedKey = "study_"+subject.getSubject().toLowerCase()+"_progress";
        String saved = PreferenceUtil.getStringOrNull(context,savedKey);
        KnowledgePointData savedData = null;
        if(!TextUtils.isEmpty(saved)){
            // The saved value holds parent id, child id and a title separated by commas;
            // "12,34,Intro" gives parentId 12, childId 34 and savedTitle "Intro".
            String[] arr = saved.split(",");
            savedData = new KnowledgePointData();
            savedData.parentId = Integer.valueOf(arr[0]);
            savedData.childId = Integer.valueOf(arr[1]);
            savedData.savedTitle = arr[2];
        }
        int pos = 0;
        for (SkillTree skillTree : skillTreeResponse.getSkillTree().getNodes() ) {
            KnowledgePointNode knowledgePointNode = new KnowledgePointNode();
            knowledgePointNode.skillTree= skillTree;
            knowledgePointNode.skillLock = findSkillLock(skillTreeResponse,knowledgePointNode.skillTree.getId());
            // A parent with no lock counts as finished; one with a lock counts as finished only
            // when its achievement is done. unlocked is always false here.
            knowledgePointNode.finished = knowledgePointNode.skillLock==null||( knowledgePointNode.skillLock!=null&&knowledgePointNode.skillLock.isUnLock());
            knowledgePointNode.unlocked = false;
            List<KnowledgeChildNode> knowledgeChildNodeList = new ArrayList<>();
            for (SkillTree skillTree1 : skillTree.getNodes()) {
               KnowledgeChildNode knowledgeChildNode = new KnowledgeChildNode();
               // level is the parent's 0-based position in the built list.
               knowledgeChildNode.level = pos;
               knowledgeChildNode.skillTree= skillTree1;
               knowledgeChildNodeList.add(knowledgeChildNode);
               // The child title is captured only when both saved ids match this parent and this
               // child.
               if(savedData!=null && savedData.parentId==knowledgePointNode.skillTree.getId()
                  && savedData.childId==knowledgeChildNode.skillTree.getId()
                  ){
                  savedData.childTitle= knowledgeChildNode.skillTree.getText();

               }
            }
            knowledgePointNode.nodes= knowledgeChildNodeList;
            knowledgePointNodeList.add(knowledgePointNode);
            // When the saved parent is found, its title, lock and finished flag are copied for the
            // callback. If it is never found these stay null or false, and the callback still
            // fires with the saved ids.
            if(savedData!=null && savedData.parentId==knowledgePointNode.skillTree.getId()){
                savedData.parentTitle = knowledgePointNode.skillTree.getText();
                savedData.skillLock = knowledgePointNode.skillLock;
                savedData.unlocked =  knowledgePointNode.finished;
            }
            pos++;
            nodes.add(knowledgePointNode);
        }
        if(savedData!=null&& selectListener!=null){
            selectListener.onSelect(savedData.parentId, savedData.childId,
                    savedData.childTitle,savedData.parentTitle,savedData.skillLock,savedData.unlocked);
        }
        // The list is swapped in complete before notifyDataSetChanged, so the adapter never counts
        // a partly built list.
        this.items = knowledgePointNodeList;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ParentVH holder, int position) {
        KnowledgePointNode knowledgePoint = items.get(position);
        holder.titleView.setText(new StyledText(knowledgePoint.skillTree.getText(), new DefaultSpanStyle()));
        // Shows the number of child nodes under this parent.
        holder.stateView.setText("共" + knowledgePoint.nodes.size() + "个");
        // The lock icon is shown only for parents that are not finished.
        holder.lockView.setVisibility(knowledgePoint.finished ? View.GONE : View.VISIBLE);
    }

    /**
     * Collects the saved study position while the tree is walked.
     */
    static class KnowledgePointData{
        public int parentId;
        public int childId;
        public String savedTitle;
        public String parentTitle;
        public String childTitle;
        public SkillLock skillLock;
        public int position;
        public boolean unlocked;
    }
    public class ParentVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView stateView;
        public TextView newView;
        public ImageView lockView;

        public ItemClickListener clickListener;

        public ParentVH(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.tv_title);
            stateView = itemView.findViewById(R.id.tv_state);
            newView = itemView.findViewById(R.id.tv_new);
            lockView = itemView.findViewById(R.id.iv_lock);
        }

        public void setClickListener(ItemClickListener listener) {
            this.clickListener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Passes the current layout position, which can be -1 when the row has none; the
            // shared listener ignores that value.
            clickListener.onItemClick(v, getLayoutPosition());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Opens the course list for the tapped parent with its id, title, lock, finished flag and
     * sourceType, plus a fixed 0 and an empty string.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (position != -1) {
                KnowledgePointNode knowledgePointNode = items.get(position);
                CourseListNewActivity.launch(context,knowledgePointNode.skillTree.getId(),0,knowledgePointNode.skillTree.getText(),"",knowledgePointNode.skillLock,knowledgePointNode.finished,sourceType);
            }
        }
    };
}
