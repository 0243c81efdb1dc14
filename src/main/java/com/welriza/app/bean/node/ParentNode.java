/*
 * Expandable tree node that holds a caller-supplied list of child nodes and the KnowledgeChildNode
 * it was built from, with expand state coming from BaseExpandNode.
 */
package com.welriza.app.bean.node;

import java.util.List;

import com.welriza.app.activity.study.KnowledgeChildNode;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import org.jetbrains.annotations.Nullable;

public class ParentNode extends BaseExpandNode {
    private List<BaseNode> childNode;
    private KnowledgeChildNode parent;

    public ParentNode(List<BaseNode> childNode, KnowledgeChildNode parent) {
        this.childNode = childNode;
        this.parent = parent;
    }

    @Nullable
    @Override
    public List<BaseNode> getChildNode() {
        // Returns the same list given to the constructor, so later changes to that list show up
        // here.
        return childNode;
    }

    public KnowledgeChildNode getItem() {
        return parent;
    }

}
