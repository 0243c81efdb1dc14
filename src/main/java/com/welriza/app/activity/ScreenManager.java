/*
 * Keeps a process-wide stack of the activities pushed to it, so callers can find the top one,
 * finish it, pop back to a given class, or finish them all. The stack is created lazily by the
 * first pushActivity call; the other methods use it directly and need at least one push first.
 */
package com.welriza.app.activity;

import android.app.Activity;
import android.util.Log;

import java.util.Stack;

public class ScreenManager {
  private static Stack<Activity> activityStack;
  private static ScreenManager instance;

  private ScreenManager() {
  }

  public static ScreenManager getInstance() {
    if (instance == null) {
      instance = new ScreenManager();
    }
    return instance;
  }

  /**
   * Stack.lastElement throws when the stack is empty, so callers need at least one pushed
   * activity.
   */
  public Activity currentActivity() {
    Activity lastElement = activityStack.lastElement();
    return lastElement;
  }

  /**
   * The top activity is finished but stays on the stack; only popActivity and finishAll remove
   * entries.
   */
  public void finishCurrent() {
    Activity lastElement = activityStack.lastElement();
    if (lastElement != null) {
      lastElement.finish();
    }
  }

  public void popActivity(Activity activity) {
    if (activity != null) {
      Log.d("ScreenManager", "pop " + activity);
      activity.finish();
      activityStack.remove(activity);
    }
  }

  public void finishAll() {
    // The loop finishes every activity from bottom to top before emptying the stack in one step,
    // so no removal happens while iterating.
    int length = activityStack.size();
    for (int i = 0; i < length; i++) {
      Activity activity = activityStack.get(i);
      if (activity != null) {
        activity.finish();
      }
    }
    activityStack.clear();
  }

  /**
   * Pops from the top until an activity of exactly this class is on top. Subclasses do not match,
   * and it stops once the stack is empty.
   */
  public void popUntilActivity(Class activity) {
    do {
      if (activityStack.isEmpty()) {
        return;
      }
      Activity lastElement = currentActivity();
      if (lastElement == null) {
        return;
      }
      if (lastElement.getClass().equals(activity)) {
        return;
      }
      popActivity(lastElement);
    } while(true);
  }

  /**
   * The only place the stack is created, so this call must come before any other method.
   */
  public void pushActivity(Activity activity) {
    if (activityStack == null) {
      activityStack = new Stack<Activity>();
    }
    Log.d("ScreenManager", "push " + activity);
    activityStack.add(activity);
  }
}
