/*
 * Drives a two-level expandable list. The adapter registers one provider per node kind, and
 * getItemType maps each ParentNode or ChildNode to the view type that the matching provider
 * declares. Taps are not handled here: the three listener interfaces go through the constructor to
 * the providers, which call back with the tapped node and its adapter position. The mode value
 * reaches only the child provider, where MODE_EDIT controls the add button.
 */
package com.welriza.app.adapter.study;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welriza.app.adapter.study.provider.ChildNodeProvider;
import com.welriza.app.adapter.study.provider.ParentNodeProvider;
import com.welriza.app.bean.node.ChildNode;
import com.welriza.app.bean.node.ParentNode;

import java.util.List;

import com.chad.library.adapter.base.entity.node.BaseNode;
import org.jetbrains.annotations.NotNull;

public class KnowledgeCourseAdapter extends BaseNodeAdapter {
    /**
     * These values must equal what each provider returns from getItemViewType, since the adapter
     * picks a provider by matching them.
     */
    public static final int TYPE_PARENT = 1;
    public static final int TYPE_CHILD = 2;

    public static final int MODE_NORMAL = 1;
    public static final int MODE_EDIT = 2;

    public KnowledgeCourseAdapter(int mode, ParentClickListener itemClickListener,
                                  CourseItemClickListener childClickListener,
                                  ChildClickListener childAddListener) {
        super();

        // register the parent and child node providers
        addNodeProvider(new ParentNodeProvider(itemClickListener));
        addNodeProvider(new ChildNodeProvider(mode, childClickListener, childAddListener));
    }

    @Override
    public int getItemType(@NotNull List<? extends BaseNode> data, int position) {
        BaseNode item = data.get(position);
        // Because these are instanceof checks, subclasses of ParentNode or ChildNode get the same
        // view type as their base class.
        if (item instanceof ParentNode) {
            return TYPE_PARENT;
        } else if (item instanceof ChildNode) {
            return TYPE_CHILD;
        }
        // Any other BaseNode subclass yields -1, which matches neither registered provider.
        return -1;
    }

    /**
     * Shows the given parent nodes (collapsed ones show without their children).
     */
    public void setParents(List<BaseNode> parents) {
        setList(parents);
    }

    /**
     * Replaces the children of one parent node.
     */
    public void setChildren(ParentNode parent, List<ChildNode> children) {
        nodeReplaceChildData(parent, children);
    }

    public interface ParentClickListener {
        void onParentClick(ParentNode node, int position, int skillTreeId);
    }

    public interface CourseItemClickListener {
        void onChildClick(ChildNode node, int position, BaseViewHolder viewHolder);
    }

    public interface ChildClickListener {
        void onChildAdd(ChildNode node, int position);
    }
}
