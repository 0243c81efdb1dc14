/*
 * Strategy run by ShareDialogListener to share to the given platform, reporting progress through
 * the listener.
 */
package com.welriza.app.function.share;

import android.app.Activity;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public interface ShareExecutor {
	void share2(Activity activity, SHARE_MEDIA shareType, UMShareListener listener);
}
