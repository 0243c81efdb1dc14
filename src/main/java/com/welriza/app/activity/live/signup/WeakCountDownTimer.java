package com.welriza.app.activity.live.signup;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * A countdown that holds its Activity only weakly. If the Activity has been collected, the next
 * tick or finish cancels the timer instead of calling the callback.
 */
public class WeakCountDownTimer extends CountDownTimer{

    private static String logTag = "MyCountDownTimer";
    private WeakReference<Activity> activityRef;
    private TimerCallback callback;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public WeakCountDownTimer(long millisInFuture, long countDownInterval,
                              Activity activity, TimerCallback callback) {
        super(millisInFuture, countDownInterval);

        activityRef = new WeakReference<>(activity);
        // The callback is held strongly, so anything it captures stays alive until the timer ends
        // or is cancelled.
        this.callback = callback;
    }

    @Override
    public void onFinish() {
        if (activityRef.get() == null) {
            cancel();
            Log.d(logTag, "onFinish : timer cancel");
        } else {
            Log.d(logTag, "onFinish : ");
            callback.onFinish();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (activityRef.get() == null) {
            cancel();
            Log.d(logTag, "onTick : timer cancel");
        } else {
            Log.d(logTag, "onTick : " + millisUntilFinished);
            // Sends the remaining milliseconds through onTick2, not the usual onTick name.
            callback.onTick2(millisUntilFinished);
        }
    }

    public interface TimerCallback {
        void onFinish();

        void onTick2(long millisUntilFinished);
    }
}
