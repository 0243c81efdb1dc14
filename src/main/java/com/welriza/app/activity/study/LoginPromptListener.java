/*
 * A dialog button callback that dismisses the dialog and opens NewLoginActivity from the activity
 * held by the given CourseListItemClickListener, read at click time.
 */
package com.welriza.app.activity.study;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.activity.login.NewLoginActivity;

class LoginPromptListener implements MaterialDialog.SingleButtonCallback {
  private final CourseListItemClickListener listener;

  LoginPromptListener(CourseListItemClickListener listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
    dialog.dismiss();
    NewLoginActivity.start(listener.activity);
  }
}
