/*
 * Top tier of a three-level label tree: a group holds LiveLabelSubGroup children, and each of
 * those holds LiveLabel entries. Besides its children it keeps a module name, pid and sort value.
 */
package com.welriza.app.bean.class_label;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class LiveLabelGroup implements Serializable {
    private List<LiveLabelSubGroup> children;

    private String module_name;

    private int pid;

    private int sort;

    /**
     * Gives an immutable empty list when children is null, so nothing can be added to the result
     * in that case.
     */
    public List<LiveLabelSubGroup> getChildren() {
        return children==null?Collections.<LiveLabelSubGroup>emptyList():children;
    }

    public String getModule_name() {
        return module_name;
    }

    public int getPid() {
        return pid;
    }

    public int getSort() {
        return sort;
    }

    public void setChildren(List<LiveLabelSubGroup> children) {
        this.children = children;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
