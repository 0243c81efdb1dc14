/*
 * Wraps one row of an offline video list: either a group header or a child entry from
 * OfflineVideoAdapter, told apart by type. The constructor takes both parts at once, and nothing
 * here checks that the part matching type is non-null or that the other part is empty.
 */
package com.welriza.app.bean.video;

import com.welriza.app.adapter.offline.OfflineVideoAdapter;

public class DownloadVideoBean {

    private OfflineVideoAdapter.GroupItem2 groupTitle;

    private OfflineVideoAdapter.ChildItem groupChild;

    /**
     * Any other value is stored as given, since no check limits type to 0 or 1.
     */
    private int type;//0 - group title   ; 1 - group child

    public DownloadVideoBean(OfflineVideoAdapter.GroupItem2 groupTitle, OfflineVideoAdapter.ChildItem groupChild, int type) {
        this.groupTitle = groupTitle;
        this.groupChild = groupChild;
        this.type = type;
    }

    public OfflineVideoAdapter.ChildItem getGroupChild() {
        return groupChild;
    }

    public OfflineVideoAdapter.GroupItem2 getGroupTitle() {
        return groupTitle;
    }


    public int getType() {
        return type;
    }



    public void setGroupChild(OfflineVideoAdapter.ChildItem groupChild) {
        this.groupChild = groupChild;
    }

    public void setGroupTitle(OfflineVideoAdapter.GroupItem2 groupTitle) {
        this.groupTitle = groupTitle;
    }

    public void setType(int type) {
        this.type = type;
    }
}
