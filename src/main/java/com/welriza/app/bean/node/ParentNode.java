package com.welriza.app.bean.node;

import java.util.List;

import com.welriza.app.activity.study.KnowledgeChildNode;

import tree.ExpandableItem;
import tree.TreeItem;

import v4.CacheMarker;

public class ParentNode extends ExpandableItem {
    private List<TreeItem> childNode;
    private KnowledgeChildNode parent;

    /**
     * Keeps the given list as is, so later changes to it show through getChildNode.
     */
    public ParentNode(List<TreeItem> childNode, KnowledgeChildNode parent) {
        this.childNode = childNode;
        this.parent = parent;
    }

    @CacheMarker
    @Override
    public List<TreeItem> getChildNode() {
        return childNode;
    }

    /**
     * Returns the KnowledgeChildNode passed in as parent, not a child item.
     */
    public KnowledgeChildNode getItem() {
        return parent;
    }

}
