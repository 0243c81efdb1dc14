/*
 * Wraps one offline session so the adapter can tell it apart by type.
 */
package com.welriza.app.activity.live.signup.subclass_list;

import com.welriza.app.bean.offline.OfflineClassInfo;

public class OfflineSubItem {
    public OfflineClassInfo.SubsInfoBean subsItem;
}
