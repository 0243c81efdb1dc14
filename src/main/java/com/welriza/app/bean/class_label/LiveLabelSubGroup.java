/*
 * Middle tier of the label tree, between LiveLabelGroup and LiveLabel, with the same module name,
 * pid and sort fields as its parent.
 */
package com.welriza.app.bean.class_label;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class LiveLabelSubGroup implements Serializable {
    private List<LiveLabel> children;

    private String module_name;

    private int pid;

    private int sort;

    /**
     * A null children field reads back as an immutable empty list; a list passed to setChildren is
     * returned as the same object.
     */
    public List<LiveLabel> getChildren() {
        return children==null?Collections.<LiveLabel>emptyList():children;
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

    public void setChildren(List<LiveLabel> children) {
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
