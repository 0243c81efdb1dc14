/*
 * Told of a successful or failed share chosen from the dialog.
 */
package com.welriza.app.function.share;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface ShareCallback {

	void onSuccess2(SHARE_MEDIA share_media);

	void onError3(SHARE_MEDIA share_media, Throwable throwable);
}
