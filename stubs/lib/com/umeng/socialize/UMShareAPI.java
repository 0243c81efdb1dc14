/*
 * Stand-in for Umeng share (com.umeng.umsdk:share-core), which no registry here serves. No
 * platform app is reachable, so there is no share flow to finish: results passed on from the
 * host activity are accepted and dropped.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
