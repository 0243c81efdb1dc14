/*
 * Confirm handler for the unlock dialog. It records a tracking event, then asks
 * CourseListNewActivity to unlock the course, using the top parent id and course kept by the
 * UnlockPriceSubscriber that created it.
 */
package com.welriza.app.activity.study;

import android.view.View;

import com.welriza.app.util.SensorsTracker;
import com.welriza.app.widget.dialog.UnLockDialog;

class UnlockConfirmListener implements UnLockDialog.OnConfirmClickListener {
  private final UnlockPriceSubscriber subscriber;

  UnlockConfirmListener(UnlockPriceSubscriber subscriber) {
    this.subscriber = subscriber;
  }

  @Override
  public void onConfirm(View v) {
    SensorsTracker.INSTANCE.trackEventByName(subscriber.listener.activity, "知识点_强制解锁弹窗_确定_点击");
    CourseListNewActivity.accessUnlockCourse(subscriber.listener.activity, subscriber.topParentId, subscriber.course.getId());
  }
}
