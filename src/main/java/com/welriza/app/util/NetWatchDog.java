/*
 * Registers a connectivity broadcast receiver on the application context between start and stop.
 * It compares each new connection type (none, Wi-Fi, or any other connected type) with the last
 * one seen and calls the listener on a change. start records the type at that moment, so the first
 * broadcast is compared against it. Reconnecting after no connection reports nothing.
 */
package com.welriza.app.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches connectivity changes while started and reports Wi-Fi to mobile, mobile to Wi-Fi and
 * loss of the connection.
 */
public class NetWatchDog {
    private static final int NONE = 0;
    private static final int WIFI = 1;
    private static final int MOBILE = 2;

    private final Context context;
    private NetWatchDogListener listener;
    /**
     * Updated on every broadcast, even with no listener, so a listener set later compares against
     * the latest state.
     */
    private int lastType;
    private boolean started;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = currentType();
            // Equal types are skipped, so repeated broadcasts for the same state give no callback.
            if (listener != null && type != lastType) {
                if (type == NONE) {
                    listener.onNetDisconnected();
                } else if (lastType == WIFI && type == MOBILE) {
                    listener.onWifiTo4G();
                } else if (lastType == MOBILE && type == WIFI) {
                    listener.on4GToWifi();
                }
            }
            lastType = type;
        }
    };

    public NetWatchDog(Activity activity) {
        // The application context keeps the registered receiver from holding the activity.
        context = activity.getApplicationContext();
    }

    public void setListener(NetWatchDogListener listener) {
        this.listener = listener;
    }

    public void start() {
        // The started flag keeps a second start from registering twice and a second stop from
        // unregistering a receiver that is not registered, which throws IllegalArgumentException.
        if (started) {
            return;
        }
        lastType = currentType();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        started = true;
    }

    public void stop() {
        if (!started) {
            return;
        }
        context.unregisterReceiver(receiver);
        started = false;
    }

    private int currentType() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, counts as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
    }

    public interface NetWatchDogListener {
        void onWifiTo4G();

        void on4GToWifi();

        void onNetDisconnected();
    }
}
