/*
 * Shares one ShareContent in one of two ways. With no platform it copies targetUrl to the
 * clipboard. Otherwise it wraps the content as a web link for the share SDK's ShareAction,
 * adjusting the thumbnail, title and description for certain platforms.
 */
package com.welriza.app.function.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.TextUtils;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareActionExecutor implements ShareExecutor {
	private ShareContent shareData;

	public ShareActionExecutor(ShareContent shareData) {
		this.shareData = shareData;
	}

	@Override
	public void share2(Activity activity, SHARE_MEDIA shareType, UMShareListener listener) {

		// A null shareType means the copy-link choice. An empty or null targetUrl returns before
		// anything is copied, so no toast shows.
		if (null == shareType) {
			if (TextUtils.isEmpty(shareData.targetUrl))
				return;

			// 将文本内容放到系统剪贴板里。
			ClipboardManager clipboard = (ClipboardManager) activity
					.getSystemService(Activity.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("copylink", shareData.targetUrl);
			clipboard.setPrimaryClip(clip);
			// The toast confirms the copy; the listener is not told about copy-link actions.
			App.getInstance().showToast("复制链接成功");
			return;
		}

		UMWeb umWeb = new UMWeb(shareData.targetUrl);
		umWeb.setTitle(shareData.title);
		umWeb.setDescription(shareData.summary);

		// Without a thumbnail, only SINA gets the app logo; every other platform is sent with no
		// thumb.
		if (shareData.thumbnail == null) {
			if (shareType == SHARE_MEDIA.SINA) {
				umWeb.setThumb(new UMImage(activity, R.mipmap.logo));
			}
		} else {
			umWeb.setThumb(new UMImage(activity, shareData.thumbnail));
		}

		// For WEIXIN_CIRCLE the summary replaces the title and the description is blanked,
		// overriding the values set above.
		if (shareType == SHARE_MEDIA.WEIXIN_CIRCLE) {
			umWeb.setTitle(shareData.summary);
			umWeb.setDescription("");
		}

		ShareAction shareAction = new ShareAction(activity);
		shareAction.setPlatform(shareType).withMedia(umWeb).setCallback(listener)
				.share();
	}
}
