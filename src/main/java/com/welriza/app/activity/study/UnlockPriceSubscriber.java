/*
 * Handles the unlock-price response for one course. It always calls super.onNext first. On result
 * 1 it opens an UnLockDialog whose subtitle formats the needed proton amount into the
 * unlock_proton string, and hands this subscriber to an UnlockConfirmListener, which reads its
 * listener, topParentId and course when confirm is tapped. Other results and errors get only the
 * ZXSubscriber handling.
 */
package com.welriza.app.activity.study;

import android.content.Context;

import com.welriza.app.R;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.Course;
import com.welriza.app.bean.learnmap.LearnPriceResponse;
import com.welriza.app.widget.dialog.UnLockDialog;

class UnlockPriceSubscriber extends ZXSubscriber<LearnPriceResponse> {
  final CourseListItemClickListener listener;
  final int topParentId;
  final Course course;

  UnlockPriceSubscriber(CourseListItemClickListener listener, Context context, int topParentId,
    Course course) {
    super(context);
    this.listener = listener;
    this.topParentId = topParentId;
    this.course = course;
  }

  @Override
  public void onNext(LearnPriceResponse response) {
    super.onNext(response);
    if (response.getResult() == 1) {
      new UnLockDialog(listener.activity)
        .setType(1)
        .setSubtitle(String.format(listener.activity.getString(R.string.unlock_proton), response.getNeedProton()))
        .setConfirmListener(new UnlockConfirmListener(this))
        .show();
    }
  }

  @Override
  public void onError(Throwable e) {
    super.onError(e);
  }
}
