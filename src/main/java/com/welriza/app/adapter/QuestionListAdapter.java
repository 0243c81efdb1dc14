/*
 * Feeds a RecyclerView with a two-level list of practice topics built from a skill tree response,
 * where each top-level node becomes a parent row and an expanded parent shows its sub-nodes in a
 * nested list driven by the inner ChildQuestionAdapter. setSkillTree fills the list: it reads the
 * current subject and a stored progress string, builds parent and child items, reports the last
 * practiced position through LastPracticeListener and refreshes the view. Parent taps collapse a
 * row, expand it or hand it to QuestionSelectListener. Child taps check the question count and
 * privacy acceptance before opening the biology or physics question screen with an
 * ExerciseTransPackage. The handlers share the items list, parentItems indexed by position, and
 * the cached subject.
 */
package com.welriza.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.login.NewLoginActivity;
import com.welriza.app.activity.study.question.DoQuestionsBIOAty;
import com.welriza.app.activity.study.question.DoQuestionsPHYAty;
import com.welriza.app.bean.exercise.ExerciseTransPackage;
import com.welriza.app.bean.skilltree.SkillTree;
import com.welriza.app.bean.skilltree.SkillTreeResponse;
import com.welriza.app.bean.subject.Subject;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.util.ThemeUtil;
import com.welriza.app.util.DefaultSpanStyle;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.StyledText;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an Object list and picks a view type from each element's class. onCreateViewHolder and
 * onBindViewHolder both branch on the same three type constants, so a new row kind needs a
 * constant, an instanceof branch in getItemViewType, a layout and a bind branch.
 */
public class QuestionListAdapter extends RecyclerView.Adapter {

    /**
     * Values only need to be distinct; any type other than TYPE_PARENT and TYPE_CHILD falls
     * through to the last-practice layout in both onCreateViewHolder and onBindViewHolder.
     */
    private static final int TYPE_LAST_PRACTICE = 1;
    private static final int TYPE_PARENT = 11;
    private static final int TYPE_CHILD = 22;


    /**
     * Replaced as a whole by buildItems, which fills it with ParentQuestionItem objects in tree
     * order, so after a build a position here matches the same index in parentItems.
     */
    private List<Object> items = new ArrayList<>();
    private QuestionSelectListener questionSelectListener;
    /**
     * Cached by buildItems and read by both child click handlers to choose the BIO screen or the
     * other one; it stays null until buildItems has passed its null checks.
     */
    private Subject subject;
    private LastPracticeListener lastPracticeListener;
    private Activity activity;
    private SkillTreeResponse skillTreeResponse;
    /**
     * Parents in tree order; ChildQuestionItem.parentIndex is an index into this list, so the list
     * must be rebuilt together with the children that point into it.
     */
    private List<ParentQuestionItem> parentItems;

    /**
     * activity is used to show dialogs, read preferences and start screens; questionSelectListener
     * may be null because the parent handler checks it before use.
     */
    public QuestionListAdapter(Activity activity, QuestionSelectListener questionSelectListener) {
        this.activity = activity;
        this.questionSelectListener = questionSelectListener;
    }

    /**
     * Handles parent-row taps with three cases. An expanded row collapses in place; a collapsed
     * row whose expandable flag is false goes to questionSelectListener with its node id; a
     * collapsed expandable row goes through selectParent so only one parent stays open. The bounds
     * check rejects positions such as NO_POSITION (-1), which are reported while the list is
     * changing.
     */
    private ItemClickListener parentClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            Log.d("QuestionListAdapter", "parentClick position " + position + "/" + items.size());
            if (position >= 0 && position < items.size()) {
                // The cast holds because this handler is attached only to TYPE_PARENT holders.
                ParentQuestionItem item = (ParentQuestionItem) items.get(position);
                if (item.expanded) {
                    item.expanded = false;
                    // Only the tapped row is rebound, and onBindViewHolder then hides its children
                    // container and turns the state icon.
                    notifyItemChanged(position);
                } else if (!item.expandable) {
                    if (questionSelectListener != null) {
                        questionSelectListener.onParentSelected(item.node.getId(), item);
                    }
                } else {
                    selectParent(item);
                }
            }
        }
    };

    /**
     * Keeps at most one parent expanded. Every expanded ParentQuestionItem is collapsed and its
     * row rebound first, then the selected one is marked expanded and rebound. indexOf compares by
     * identity here because ParentQuestionItem does not override equals, so the argument must be
     * an object from the current items list.
     */
    public void selectParent(ParentQuestionItem selectedParent) {
        // 收起原先展开项
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof ParentQuestionItem && ((ParentQuestionItem) item).expanded) {
                ((ParentQuestionItem) item).expanded = false;
                notifyItemChanged(i);
            }
        }
        // Expanding after the loop matters: if the selected item was already expanded, the loop
        // collapses it, and it is reopened here.
        int pos = items.indexOf(selectedParent);
        selectedParent.expanded = true;
        notifyItemChanged(pos);
    }

    /**
     * Used for TYPE_CHILD rows of the outer list, with the same steps as the nested adapter's
     * handler: find the parent through parentIndex, reject topics with no questions, require
     * privacy acceptance, then build the package and open the subject's question screen.
     */
    private ItemClickListener childClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            if (position >= 0 && position < items.size()) {
                ChildQuestionItem childItem = (ChildQuestionItem) items.get(position);
                ParentQuestionItem parentItem = parentItems.get(childItem.parentIndex);
                // A count of zero stops here with a toast, before the login check or any
                // navigation.
                if (childItem.questionCount == 0) {
                    App.getInstance().showToast("题目待补充");
                    return;
                }
                // Without accepted privacy terms, the positive button dismisses the dialog and
                // opens the login screen, the negative button only closes it, and no question
                // screen starts in either case.
                if (!App.getInstance().isPrivacyAccepted()){
                    new MaterialDialog.Builder(activity)
                            .content("为保存您的刷题记录以便在不同设备上学习，请登录后刷题")
                            .positiveText("去登录").negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    materialDialog.dismiss();
                                    NewLoginActivity.start(activity);
                                }
                            }).show();
                    return;
                }
                // The package gets only ids and titles; the question index stays unset, unlike the
                // last-practice path, which passes the stored index.
                ExerciseTransPackage etp = new ExerciseTransPackage();
                etp.setParent_id(parentItem.node.getId());
                etp.setChild_id(childItem.node.getId());
                etp.setTitle(childItem.node.getText());
                etp.setParentTitle(parentItem.node.getText());
                // Compares against the subject cached by buildItems; any subject code other than
                // BIO opens the physics screen.
                if ("BIO".equals(subject.getSubject())) {
                    DoQuestionsBIOAty.start(activity, etp);


                } else {
                    DoQuestionsPHYAty.start(activity, etp);
                }
            }
        }
    };

    /**
     * Reopens the stored practice position by putting the parent id, child id, question index and
     * the titles resolved in buildItems into the package. Unlike the child handlers, it reads the
     * subject from SubjectManager at tap time and skips the count and privacy checks.
     */
    private ItemClickListener lastPracticeClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            LastPracticeItem lastPracticeItem = (LastPracticeItem) items.get(position);
            ExerciseTransPackage etp = new ExerciseTransPackage();
            etp.setParent_id(lastPracticeItem.parentId);
            etp.setChild_id(lastPracticeItem.childId);
            etp.setQuestion_index(lastPracticeItem.questionIndex);
            etp.setTitle(lastPracticeItem.title);
            etp.setParentTitle(lastPracticeItem.parentTitle);
            if ("BIO".equals(SubjectManager.getCurrentSubject().getSubject())) {
                DoQuestionsBIOAty.start(activity, etp);

            } else {
                DoQuestionsPHYAty.start(activity, etp);
            }
        }
    };

    /**
     * Stores the response and rebuilds every row at once. The response must not be null, because
     * buildItems calls getSkillTree on it, and the call belongs on the main thread since it ends
     * in notifyDataSetChanged.
     */
    public void setSkillTree(SkillTreeResponse skillTreeResponse) {
        this.skillTreeResponse = skillTreeResponse;
        buildItems();
    }

    /**
     * Must be set before setSkillTree whenever a progress value is stored for the subject, because
     * buildItems calls this listener without a null check.
     */
    public void setLastPracticeListener(LastPracticeListener lastPracticeListener) {
        this.lastPracticeListener = lastPracticeListener;
    }

    /**
     * Builds the new rows in a local list that shadows the field and swaps it in only at the end,
     * so the adapter does not show a partly built list. When the tree or its node list is missing,
     * it returns early and leaves the previous rows, parentItems and subject unchanged.
     */
    private void buildItems() {
        List<Object> items = new ArrayList<>();
        if (null == skillTreeResponse.getSkillTree() || null == skillTreeResponse.getSkillTree().getNodes()) {
            return;
        }
        parentItems = new ArrayList<>();
        subject = SubjectManager.getCurrentSubject();
        // The preference key is built from the subject code: BIO gives exercise_bio_progress. The
        // stored value is read as three comma-separated integers: parentId, childId and
        // questionIndex.
        String value = PreferenceUtil.getStringOrNull(activity, "exercise_" + subject.getSubject().toLowerCase() + "_progress");
        LastPracticeItem lastPracticeItem = null;
        if (!TextUtils.isEmpty(value)) {
            // Example: "12,34,5" gives parentId 12, childId 34 and questionIndex 5. A value with
            // fewer than three parts or a part that is not an integer throws here.
            String[] positions = value.split(",");
            lastPracticeItem = new LastPracticeItem();
            lastPracticeItem.parentId = Integer.valueOf(positions[0]);
            lastPracticeItem.childId = Integer.valueOf(positions[1]);
            lastPracticeItem.questionIndex = Integer.valueOf(positions[2]);
        }

        // Counts parents in loop order so that each child can later find its parent through
        // parentItems.get(parentIndex).
        int parentIndex = 0;
        for (SkillTree node : skillTreeResponse.getSkillTree().getNodes()) {
            ParentQuestionItem parentQuestionItem = new ParentQuestionItem();
            parentQuestionItem.node = node;

            List<ChildQuestionItem> childItems = new ArrayList<>();
            // Each parent's sub-node list is iterated directly, so it must not be null.
            for (SkillTree subNode : node.getNodes()) {
                ChildQuestionItem child = new ChildQuestionItem();
                child.parentIndex = parentIndex;
                child.node = subNode;
                childItems.add(child);

                // The stored ids are matched while walking the tree to fill in the display title;
                // if no child matches both ids, title stays null and is passed on as null.
                if (lastPracticeItem != null && lastPracticeItem.parentId == parentQuestionItem.node.getId()
                        && lastPracticeItem.childId == child.node.getId()) {
                    lastPracticeItem.title = child.node.getText();
                }
            }
            parentQuestionItem.children = childItems;
            items.add(parentQuestionItem);

            // The parent title is filled on an id match alone, so it can be set even when the
            // stored child id matches nothing under that parent.
            if (lastPracticeItem != null && lastPracticeItem.parentId == parentQuestionItem.node.getId()) {
                lastPracticeItem.parentTitle = parentQuestionItem.node.getText();
            }
            parentItems.add(parentQuestionItem);
            parentIndex++;
        }

        // Reported before the new rows are swapped in; the listener receives both ids, the
        // question index and the two titles, either of which may be null.
        if (null != lastPracticeItem) {
            lastPracticeListener.onLastPracticeLoaded(lastPracticeItem.parentId,
                    lastPracticeItem.childId, lastPracticeItem.questionIndex, lastPracticeItem.title, lastPracticeItem.parentTitle);
        }

        // Swapping and refreshing last keeps items and parentItems consistent for the click
        // handlers.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Decides by runtime class; anything that is neither a parent nor a last-practice item is
     * treated as a child row.
     */
    @Override
    public int getItemViewType(int position) {
        Object obj = items.get(position);
        if (obj instanceof ParentQuestionItem) {
            return TYPE_PARENT;
        } else if (obj instanceof LastPracticeItem) {
            return TYPE_LAST_PRACTICE;
        }
        return TYPE_CHILD;
    }

    /**
     * The holder type matches the view type because both come from getItemViewType for the same
     * position, so the casts below hold as long as items only changes through buildItems with its
     * notify call.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        int viewType = getItemViewType(position);
        Context c = holder.itemView.getContext();
        if (viewType == TYPE_PARENT) {
            ParentQuestionItem questionItem = (ParentQuestionItem) item;
            ParentQuestionViewHolder parentViewHolder = (ParentQuestionViewHolder) holder;
            parentViewHolder.titleText.setText(new StyledText(questionItem.node.getText(), new DefaultSpanStyle()));
            // questions_count is used as [0] total, [1] done and [2] new. With a total of zero,
            // the percentage text is hidden and both bars are hidden just below.
            parentViewHolder.progressText.setVisibility(questionItem.node.getQuestions_count()[0] == 0 ? View.GONE : View.VISIBLE);
            parentViewHolder.progressContainer.setVisibility(View.VISIBLE);
            parentViewHolder.childrenContainer.setVisibility(questionItem.expanded ? View.VISIBLE : View.GONE);
            int progress = 0;
            if (questionItem.node.getQuestions_count()[0] == 0) {
                parentViewHolder.countText.setText("暂无题可刷");
                parentViewHolder.progressBarGreen.setVisibility(View.GONE);
                parentViewHolder.progressBar.setVisibility(View.GONE);
            } else {
                // Integer percentage, truncated: 7 done of 20 gives 700 / 20 = 35, and 1 of 3
                // gives 33. The zero-total branch above keeps this from dividing by zero.
                progress = questionItem.node.getQuestions_count()[1] * 100 / questionItem.node.getQuestions_count()[0];
                parentViewHolder.countText.setText("共" + questionItem.node.getQuestions_count()[0] + "题");
            }
            if (questionItem.node.getQuestions_count()[0] > 0) {
                // Below 50 the default bar shows the value, and from 50 up the green bar replaces
                // it: 35 uses progressBar, while 12 of 20, which is 60, uses progressBarGreen.
                // Both branches set both visibilities because holders are recycled between rows.
                if (progress < 50) {
                    parentViewHolder.progressText.setTextColor(ThemeUtil.getTextColor(c));
                    parentViewHolder.progressBar.setVisibility(View.VISIBLE);
                    parentViewHolder.progressBar.setProgress(progress);
                    parentViewHolder.progressBarGreen.setVisibility(View.GONE);
                } else {
                    parentViewHolder.progressBarGreen.setProgress(progress);
                    parentViewHolder.progressBarGreen.setVisibility(View.VISIBLE);
                    parentViewHolder.progressBar.setVisibility(View.GONE);
                }
            }
            // The text is set even when hidden, so a zero total leaves it at 0%.
            parentViewHolder.progressText.setText(progress + "%");
            if (questionItem.node.getQuestions_count()[2] == 0) {
                parentViewHolder.newText.setVisibility(View.GONE);
            } else {
                parentViewHolder.newText.setText("NEW " + questionItem.node.getQuestions_count()[2]);
                parentViewHolder.newText.setVisibility(View.VISIBLE);
            }
            // Collapsed rows rotate the icon by 90 degrees; expanded rows show it unrotated, with
            // the collapse drawable set below.
            parentViewHolder.stateIcon.setRotation(questionItem.expanded ? 0 : 90);

            // Every bind of an expanded row creates a new layout manager and ChildQuestionAdapter,
            // so the nested list shows this parent's children even when the holder was recycled
            // from another parent. Collapsed rows keep whatever adapter they had, but their
            // container is hidden.
            if (questionItem.expanded && questionItem.children != null) {
                parentViewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(parentViewHolder.recyclerView.getContext()));
                parentViewHolder.childAdapter = new ChildQuestionAdapter();
                parentViewHolder.recyclerView.setAdapter(parentViewHolder.childAdapter);
                parentViewHolder.childAdapter.setItems(questionItem.children);
            }
            parentViewHolder.stateIcon.setImageResource(questionItem.expanded ?
                    R.drawable.icon_card_shouqi : R.drawable.icon_card_enter);

        } else if (viewType == TYPE_CHILD) {
            // Flat child rows use the second set of views from ChildQuestionViewHolder. A zero
            // question count replaces the done/total text, which otherwise reads, for example,
            // 3/10 for 3 done of 10.
            ChildQuestionItem childQuestionItem = (ChildQuestionItem) item;
            ChildQuestionViewHolder childViewHolder = (ChildQuestionViewHolder) holder;
            childViewHolder.titleText2.setText(childQuestionItem.node.getText());

            if (childQuestionItem.questionCount == 0) {
                childViewHolder.countText2.setText("暂无题可刷");
            } else {
                childViewHolder.countText2.setText(childQuestionItem.doneCount + "/" + childQuestionItem.questionCount);
            }
            if (childQuestionItem.newCount == 0) {
                childViewHolder.newText2.setVisibility(View.GONE);
            } else {
                childViewHolder.newText2.setText("NEW " + childQuestionItem.newCount);
                childViewHolder.newText2.setVisibility(View.VISIBLE);
            }
        } else {
            // The stored zero-based index is shown one-based, so a questionIndex of 5 reads as
            // question 6, followed by the child id.
            LastPracticeItem lastPracticeItem = (LastPracticeItem) item;
            StudyPosViewHolder studyPosViewHolder = (StudyPosViewHolder) holder;
            studyPosViewHolder.firstText.setText("上次刷题");
            studyPosViewHolder.secondText.setText(lastPracticeItem.title);
            studyPosViewHolder.thirdText.setText(String.format("第%d题  ID%s", lastPracticeItem.questionIndex + 1, lastPracticeItem.childId+"" ));
        }
    }

    /**
     * Each holder gets the handler for its type once, at creation. The handlers look up the item
     * by adapter position at tap time, so recycled holders need no new listener.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_PARENT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_question_parent, parent, false);
            ParentQuestionViewHolder viewHolder = new ParentQuestionViewHolder(view);
            viewHolder.setListener(parentClickListener);
            return viewHolder;
        } else if(viewType == TYPE_CHILD)  {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_questions_child, parent, false);
            ChildQuestionViewHolder viewHolder = new ChildQuestionViewHolder(view);
            viewHolder.setListener(childClickListener);
            return viewHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_study_or_exercise_pos, parent, false);
            StudyPosViewHolder studyPosViewHolder = new StudyPosViewHolder(view);
            studyPosViewHolder.setClickListener(lastPracticeClickListener);
            return studyPosViewHolder;
        }
    }

    /**
     * Inner, non-static adapter for the children of one expanded parent. It reads activity,
     * subject and parentItems from the outer adapter, so it only works after buildItems has run,
     * and its private constructor limits creation to the outer class.
     */
    public class ChildQuestionAdapter extends RecyclerView.Adapter<ChildQuestionViewHolder> {
        public List<ChildQuestionItem> items;
        /**
         * Updated from the tapped child on each click; items are not chosen by it.
         */
        public int parentIndex;
        /**
         * Follows the same steps as the outer childClickListener, except that positions are
         * relative to this nested list; the parent is still found through the child's parentIndex.
         */
        private ItemClickListener clickListener = new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (position >= 0 && position < items.size()) {
                    ChildQuestionItem childItem = items.get(position);
                    parentIndex = childItem.parentIndex;
                    ParentQuestionItem parentItem = parentItems.get(parentIndex);
                    if (childItem.questionCount == 0) {
                        App.getInstance().showToast("题目待补充");
                        return;
                    }
                    if (!App.getInstance().isPrivacyAccepted()){
                        new MaterialDialog.Builder(activity)
                                .content("为保存您的刷题记录以便在不同设备上学习，请登录后刷题")
                                .positiveText("去登录").negativeText("取消")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                        materialDialog.dismiss();
                                        NewLoginActivity.start(activity);
                                    }
                                }).show();
                        return;
                    }
                    ExerciseTransPackage etp = new ExerciseTransPackage();
                    etp.setParent_id(parentItem.node.getId());
                    etp.setChild_id(childItem.node.getId());
                    etp.setTitle(childItem.node.getText());
                    etp.setParentTitle(parentItem.node.getText());
                    if ("BIO".equals(subject.getSubject())) {
                        DoQuestionsBIOAty.start(activity, etp);


                    } else {
                        DoQuestionsPHYAty.start(activity, etp);
                    }
                }
            }
        };

        private ChildQuestionAdapter() {}

        @Override
        public ChildQuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_questions_child, parent, false);
            ChildQuestionViewHolder viewHolder = new ChildQuestionViewHolder(view);
            viewHolder.setListener(clickListener);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ChildQuestionViewHolder viewHolder, int position) {
            ChildQuestionItem childQuestionItem = items.get(position);
            viewHolder.titleText2.setText(childQuestionItem.node.getText());
            // The baseline view is hidden for the first child and shown for every other position,
            // set on each bind because recycled holders keep their last visibility.
            viewHolder.baseline.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            if (childQuestionItem.questionCount == 0) {
                viewHolder.countText2.setText("暂无题可刷");
            } else {
                viewHolder.countText2.setText(childQuestionItem.doneCount + "/" + childQuestionItem.questionCount);
            }
            if (childQuestionItem.newCount == 0) {
                viewHolder.newText2.setVisibility(View.GONE);
            } else {
                viewHolder.newText2.setText("NEW " + childQuestionItem.newCount);
                viewHolder.newText2.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 until setItems has supplied a list.
            return items == null ? 0 : items.size();
        }

        /**
         * Keeps a reference to the caller's list rather than copying it, so later changes to the
         * parent's children list show after the next notify.
         */
        public void setItems(List<ChildQuestionItem> items) {
            if (null == items) {
                items.clear();
            } else {
                this.items = items;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Called when a collapsed parent whose expandable flag is false is tapped; it receives the
     * node id and the item itself.
     */
    public interface QuestionSelectListener {
        void onParentSelected(int id, ParentQuestionItem item);
    }

    /**
     * Receives the stored parent id, child id and zero-based question index, then the child and
     * parent titles resolved from the tree, either of which may be null.
     */
    public interface LastPracticeListener {
        void onLastPracticeLoaded(int groupId, int itemId, int position, String childItemName, String parentItemName);
    }

    /**
     * One top-level node; expanded is changed by the parent click handler and selectParent, and
     * children is the list handed to the nested adapter.
     */
    public static class ParentQuestionItem {
        public boolean expanded;
        public List<ChildQuestionItem> children;
        public SkillTree node;
        public boolean expandable;
    }

    /**
     * parentIndex is the position of the owning parent in parentItems; the three counts drive the
     * count text and the NEW label.
     */
    public static class ChildQuestionItem {
        public int parentIndex;
        public SkillTree node;
        public int questionCount;
        public int doneCount;
        public int newCount;
    }

    /**
     * Progress restored from preferences; the private constructor keeps creation inside the
     * adapter, and the titles are filled only when the tree holds matching ids.
     */
    public static class LastPracticeItem {
        public int parentId;
        public int childId;
        public int questionIndex;
        public String title; //上次练习的item
        public String parentTitle; //上次练习的group

        private LastPracticeItem() {}
    }

    /**
     * pos is the holder's adapter position at tap time, which can be NO_POSITION (-1) during
     * layout changes.
     */
    public interface ItemClickListener {
        void onItemClick(View v, int pos);
    }

    /**
     * The whole row is clickable. onClick forwards the current adapter position to the listener,
     * then reports the click to the analytics helper whether or not a listener is set.
     */
    public static class ParentQuestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public ImageView stateIcon;
        public TextView countText;
        public TextView newText;
        public TextView progressText;
        public ProgressBar progressBar;
        public ProgressBar progressBarGreen;

        public View progressContainer;

        public ItemClickListener listener;
        public View childrenContainer;
        public RecyclerView recyclerView;
        public ChildQuestionAdapter childAdapter;

        public ParentQuestionViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            stateIcon = (ImageView) itemView.findViewById(R.id.iv_state);
            countText = (TextView) itemView.findViewById(R.id.tv_count);
            newText = (TextView) itemView.findViewById(R.id.tv_new);
            progressText = (TextView) itemView.findViewById(R.id.tv_progress);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            progressBarGreen = (ProgressBar) itemView.findViewById(R.id.progressBarGreen);

            progressContainer = itemView.findViewById(R.id.progress_container);

            childrenContainer = itemView.findViewById(R.id.children_container);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);

            // Starting defaults: the count stays visible and NEW stays hidden until a bind
            // decides.
            countText.setVisibility(View.VISIBLE);
            newText.setVisibility(View.GONE);
        }

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (listener != null) {
                Log.d("QuestionListAdapter", "onClick R.id.parentPanel " + v.getId());
                listener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * The super constructor first looks up the parent-row views in the child layout, then this
     * constructor binds its own fields to the same ids. setListener and onClick are overridden to
     * use listener2, so clicks on child rows go only through listener2.
     */
    public static class ChildQuestionViewHolder extends ParentQuestionViewHolder {
        public View baseline;
        public TextView titleText2;
        public ImageView stateIcon2;
        public TextView countText2;
        public TextView newText2;
        public RecyclerView recyclerView2;
        public ChildQuestionAdapter childAdapter2;
        public ItemClickListener listener2;

        public ChildQuestionViewHolder(View itemView) {
            super(itemView);
            baseline = itemView.findViewById(R.id.baseline);
            itemView.setOnClickListener(this);
            titleText2 = (TextView) itemView.findViewById(R.id.tv_title);
            stateIcon2 = (ImageView) itemView.findViewById(R.id.iv_state);
            countText2 = (TextView) itemView.findViewById(R.id.tv_count);
            newText2 = (TextView) itemView.findViewById(R.id.tv_new);
            recyclerView2 = (RecyclerView) itemView.findViewById(R.id.recyclerView);

            countText2.setVisibility(View.VISIBLE);
            newText2.setVisibility(View.GONE);
        }

        @Override
        public void setListener(ItemClickListener listener) {
            this.listener2 = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            Log.d("QuestionListAdapter", "onClick R.id.parentPanel " + v.getId());
            if (listener2 != null) {
                listener2.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public static class StudyPosViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView firstText;
        private TextView secondText;
        private TextView thirdText;
        private View confirmButton;
        public ItemClickListener clickListener;

        public StudyPosViewHolder(View itemView) {
            super(itemView);
            confirmButton = itemView.findViewById(R.id.btn_confirm);
            firstText = itemView.findViewById(R.id.text1);
            secondText = itemView.findViewById(R.id.text2);
            thirdText = itemView.findViewById(R.id.text3);
            confirmButton.setOnClickListener(this);
        }

        public void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, this.getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
