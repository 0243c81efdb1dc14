/*
 * Response carrying two ClassLabel lists, the current labels and the full set, on top of the base
 * response fields.
 */
package com.welriza.app.bean.class_label;

import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class ClassLabelsResponse extends BaseResponse {
    private List<ClassLabel> currentLabel;
    private List<ClassLabel> labels;

    /**
     * A null field yields an immutable empty list, so loops need no null check; getLabels does the
     * same.
     */
    public List<ClassLabel> getCurrentLabel() {
        return currentLabel==null?Collections.<ClassLabel>emptyList():currentLabel;
    }

    public List<ClassLabel> getLabels() {
        return labels==null?Collections.<ClassLabel>emptyList():labels;
    }

    public void setCurrentLabel(List<ClassLabel> currentLabel) {
        this.currentLabel = currentLabel;
    }

    public void setLabels(List<ClassLabel> labels) {
        this.labels = labels;
    }
}
