/*
 * Registers one low-importance notification channel on Android O and later and does nothing on
 * older versions, which have no channels.
 */
package com.welriza.app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationHelper {
    /**
     * init must have run before a notification uses this id.
     */
    public static final String CHANNEL_ID = "zhixin_service";
    private static final String CHANNEL_NAME = "后台服务";

    /**
     * Creates the channel that the foreground service's notification uses (API 26 and later).
     */
    public static void init(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when absent, so repeated init calls do nothing.
        if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW));
        }
    }
}
