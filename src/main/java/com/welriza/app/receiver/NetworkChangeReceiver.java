/*
 * Reacts to each broadcast it receives by classifying connectivity as none, mobile or Wi-Fi and
 * reporting that class to the application singleton through notifyNetworkChanged. The broadcast is
 * handed to the analytics helper before any checks run.
 */
package com.welriza.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welriza.app.activity.App;
import com.welriza.app.bean.NetType;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.NetworkUtil;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkChangeReceiver";
    

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        if (!NetworkUtil.isNetworkAvailable(context)) {
            LogUtil.debug(TAG, "无--网络连接" );
            App.getInstance().notifyNetworkChanged(NetType.NET_TYPE_NO);
        } else {
            LogUtil.debug(TAG, "有--网络连接" );
            // Any connection that NetworkUtil counts as available but not Wi-Fi is reported as
            // mobile.
            if (!NetworkUtil.isWifiConnected(context)) {
                App.getInstance().notifyNetworkChanged(NetType.NET_TYPE_MOBILE);
            } else {
                App.getInstance().notifyNetworkChanged(NetType.NET_TYPE_WIFI);
            }
        }
    }
    
}
