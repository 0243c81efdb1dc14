/*
 * Starts a stack of activities in one step by wrapping the intents in a one-shot PendingIntent and
 * sending it; a canceled intent is only printed.
 */
package com.welriza.app.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class ActivityLauncher {

    public static void startActivities(Context context, Intent... intents) {

        try {
            PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_ONE_SHOT).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
