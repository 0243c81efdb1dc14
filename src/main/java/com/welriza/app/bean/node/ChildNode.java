package com.welriza.app.bean.node;

import com.welriza.app.bean.Course;

import java.util.List;

import tree.TreeItem;

import v4.CacheMarker;

public class ChildNode extends TreeItem {


    private Course course;

    public ChildNode(Course course) {
        this.course = course;
    }

    public Course getCourse() {
        return course;
    }

    /**
     * Leaf node: returns null, not an empty list, to mark that it has no children.
     */
    @CacheMarker
    @Override
    public List<TreeItem> getChildNode() {
        return null;
    }
}
