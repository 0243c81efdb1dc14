/*
 * Response whose only payload is a list of top-level label groups; the getter returns an immutable
 * empty list when that list is null.
 */
package com.welriza.app.bean.class_label;

import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class LiveClassLabelResponse extends BaseResponse{
    private List<LiveLabelGroup> liveLabel;

    public List<LiveLabelGroup> getLiveLabel() {
        return liveLabel==null? Collections.<LiveLabelGroup>emptyList():liveLabel;
    }

    public void setLiveLabel(List<LiveLabelGroup> liveLabel) {
        this.liveLabel = liveLabel;
    }
}
