/*
 * Opens a ShareDilaog whose chosen target goes to a ShareDialogListener, which runs the given
 * ShareExecutor. The callback variant also reports success or error back to a ShareCallback.
 */
package com.welriza.app.function.share;

import android.app.Activity;

import com.welriza.app.widget.dialog.ShareDilaog;

public class ShareDialogHelper {

	public static void show(Activity activity, ShareExecutor shareExecutor) {
		ShareDilaog dilaog = new ShareDilaog(activity);
		dilaog.setOnShareListener(new ShareDialogListener(activity, shareExecutor));
		dilaog.showDialog();
	}

	public static void showWithCallback(Activity activity,
			ShareCallback callback, ShareExecutor shareExecutor) {
		ShareDilaog dilaog = new ShareDilaog(activity);
		dilaog.setOnShareListener(new ShareDialogListener(activity, callback, shareExecutor));
		dilaog.showDialog();
	}
}
