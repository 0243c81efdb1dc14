/*
 * Serializable label node that can hold further LiveLabel entries in knowledge_labels, so labels
 * may nest to any depth. Next to the nested list it keeps an id, name, module id, sort value and
 * subject string.
 */
package com.welriza.app.bean.class_label;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class LiveLabel implements Serializable {
    /**
     * Same element type as the enclosing class, which makes the structure recursive; a null list
     * reads back as empty.
     */
    private List<LiveLabel> knowledge_labels;

    private int label_id;

    private String label_name;

    private int module_id;

    private int sort;

    private String subject;

    /**
     * Gives an immutable empty list for null, so a recursive walk stops at leaves without null
     * checks.
     */
    public List<LiveLabel> getKnowledge_labels() {
        return knowledge_labels==null?Collections.<LiveLabel>emptyList():knowledge_labels;
    }

    public int getLabel_id() {
        return label_id;
    }

    public String getLabel_name() {
        return label_name;
    }

    public int getModule_id() {
        return module_id;
    }

    public int getSort() {
        return sort;
    }

    public String getSubject() {
        return subject;
    }

    public void setKnowledge_labels(List<LiveLabel> knowledge_labels) {
        this.knowledge_labels = knowledge_labels;
    }

    public void setLabel_id(int label_id) {
        this.label_id = label_id;
    }

    public void setLabel_name(String label_name) {
        this.label_name = label_name;
    }

    public void setModule_id(int module_id) {
        this.module_id = module_id;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
