/*
 * Shows the user's collected items grouped under the titles of their course packages, built on
 * LoadMoreAdapter, which calls createItemViewHolder, getRealItemType and getRealItemCount2.
 * setCollections flattens each Collect into a ParentItem header followed by a ChildItem. The
 * header title comes from a package-id map built from a SkillTree. Tapping a child turns its
 * Collect into a CourseTransPackage and opens CourseActivity.
 */
package com.welriza.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.study.course.CourseActivity;
import com.welriza.app.bean.course.CourseTransPackage;
import com.welriza.app.bean.skilltree.SkillTree;
import com.welriza.app.bean.user.collection.Collect;
import com.welriza.app.widget.BaseViewHolder;
import com.welriza.app.widget.CircleProgress;
import com.welriza.app.widget.LoadMoreAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionAdapter extends LoadMoreAdapter {

    /**
     * Holds ParentItem and ChildItem objects mixed together in display order; getRealItemType
     * tells them apart with instanceof.
     */
    public List<Object> items;
    private Map<Integer, String> parentsTitle;
    private SkillTree skill;
    private Context context;

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    public CollectionAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView);
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;
        if (viewType == TYPE_PARENT) {
            View rootView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.list_item_collection_parent, parent, false);
            baseViewHolder = new ParentViewHolder(rootView);
        } else {
            View rootView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.list_item_collection_child, parent, false);
            baseViewHolder = new ChildViewHolder(rootView);
            // Only child holders get the click listener, so header rows never reach
            // itemClickListener, and its cast to ChildItem only ever sees child positions.
            baseViewHolder.setOnItemClickListener(itemClickListener);
        }
        return baseViewHolder;
    }

    @Override
    public int getRealItemType(int position) {
        if (items.get(position) instanceof ParentItem) {
            return TYPE_PARENT;
        }
        return TYPE_CHILD;
    }

    @Override
    public int getRealItemCount2() {
        return items.size();
    }

    private BaseViewHolder.OnItemClickListener itemClickListener = new BaseViewHolder.OnItemClickListener() {
        @Override
        public void onItemClick(int position, View view) {
            ChildItem child = (ChildItem) items.get(position);
            CourseTransPackage newPackage = new CourseTransPackage();
            // Both parent ids are set to -1 because a collected item is opened on its own, outside
            // its skill-tree path.
            newPackage.setTop_parent_id(-1);
            newPackage.setParent_id(-1);
            // The collect's video id becomes the package id, and its saved progress is passed
            // along.
            newPackage.setId(child.collect.getVideo_id());
            newPackage.setProgress(child.collect.getProgress());
            newPackage.setCourse_name(child.collect.getTitle());
            newPackage.setParent_name(child.parentTitle);

            CourseActivity.start(context, newPackage);
        }
    };

    public void setCollections(SkillTree skill, List<Collect> collections) {
        List<Object> list = new ArrayList<>();
        if (collections == null || collections.size() == 0) {
            // Assigning a new list, rather than clearing the old one, leaves any list obtained
            // earlier from the public items field unchanged.
            items = list;
            notifyDataSetChanged();
        } else {
            // The id-to-title map is built only once per adapter, from the tree passed in the
            // first non-empty call. Later calls reuse it even if they pass a different skill.
            if (parentsTitle == null) {
                parentsTitle = new HashMap<>();
                List<SkillTree> grades = skill.getNodes();
                // Only the second level of the tree is indexed: each grade's child nodes are the
                // packages, keyed by id with their text as the title.
                for (SkillTree grade : grades) {
                    List<SkillTree> packages = grade.getNodes();
                    for (SkillTree pkg : packages) {
                        parentsTitle.put(pkg.getId(), pkg.getText());
                    }
                }
            }
            // A header is added only when a collect's package differs from the previous one's.
            // For example, two consecutive collects in the same package produce header, child,
            // child.
            Object lastParent = null;
            for (Collect collect : collections) {
                String parentTitle = parentsTitle.get(collect.getParent());
                // 跳过找不到所属课程包的收藏
                if (parentTitle == null) {
                    continue;
                }
                if (lastParent == null || !lastParent.equals(collect.getParent())) {
                    ParentItem parentItem = new ParentItem();
                    parentItem.title = parentTitle;
                    list.add(parentItem);
                    lastParent = collect.getParent();
                }
                ChildItem childItem = new ChildItem();
                childItem.collect = collect;
                childItem.parentTitle = parentTitle;
                list.add(childItem);
            }
            items = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    public static class ParentViewHolder extends BaseViewHolder<ParentItem> {
        public TextView titleView;

        public ParentViewHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void initViews() {
            titleView = (TextView) findView(R.id.tv_title);
        }

        @Override
        public void bind(ParentItem parentItem) {
            titleView.setText(parentItem.title);
        }
    }

    public static class ChildViewHolder extends BaseViewHolder<ChildItem>
            implements View.OnClickListener {
        public TextView titleView;
        public TextView subtitleView;
        public View videoContainer;
        public CircleProgress progressView;

        public ChildViewHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void initViews() {
            titleView = (TextView) findView(R.id.tv_title);
            subtitleView = (TextView) findView(R.id.tv_subtitle);
            videoContainer = findView(R.id.ll_video_container);
            progressView = (CircleProgress) findView(R.id.cp_progress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(ChildItem childItem) {
            titleView.setText(childItem.collect.getTitle());
            subtitleView.setText(childItem.collect.getDesp());
            // The progress ring appears only for a positive video id; otherwise the whole video
            // area is hidden.
            if (childItem.collect.getVideo_id() > 0) {
                float progress = childItem.collect.getProgress();
                progressView.setProgress(progress);
                videoContainer.setVisibility(View.VISIBLE);
            } else {
                videoContainer.setVisibility(View.GONE);
            }
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Passes the adapter position to BaseViewHolder's dispatchItemClick, which forwards it
            // to the listener set in createItemViewHolder.
            dispatchItemClick(getAdapterPosition(), v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public static class ParentItem {
        public String title;

        /**
         * The private constructor means only CollectionAdapter can create headers, which keeps
         * items built solely by setCollections.
         */
        private ParentItem() {}
    }

    public static class ChildItem {
        public Collect collect;
        public String parentTitle;

        /**
         * As with ParentItem, only the enclosing adapter can create these objects.
         */
        private ChildItem() {}
    }
}
