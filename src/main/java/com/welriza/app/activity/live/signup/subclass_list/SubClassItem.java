/*
 * Wraps one live sub-class so the adapter can tell it apart by type.
 */
package com.welriza.app.activity.live.signup.subclass_list;

import com.welriza.app.bean.live.new_api.LiveSubClassLight;

public class SubClassItem {
    public LiveSubClassLight subClass;
}
