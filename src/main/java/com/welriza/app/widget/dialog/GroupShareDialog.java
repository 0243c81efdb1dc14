/*
 * Bottom dialog that shares one web link to one of four targets. The caller fills the link, title,
 * description and thumbnail through the setters before a row is tapped. onClick maps the tapped
 * row to a SHARE_MEDIA constant, and shareTo builds a UMWeb from the stored fields and starts a
 * ShareAction. The dialog then dismisses itself. The poster row is wired to the listener but kept
 * hidden.
 */
package com.welriza.app.widget.dialog;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.widget.ZXBottomDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class GroupShareDialog extends ZXBottomDialog implements View.OnClickListener {

  private String shareUrl;
  private String title;
  private String description;
  private String thumbUrl;

  @Override public View createContentView(LayoutInflater inflater, @Nullable ViewGroup parent) {
    View content =
        inflater.inflate(R.layout.layout_dialog_group_share, parent, false);
    // Each row's click is routed to onClick below, so adding a target means binding its id here
    // and adding a case there.
    bindClickListeners(content);
    return content;
  }

  private void bindClickListeners(View content) {
    content.findViewById(R.id.ll_wechat).setOnClickListener(this);
    content.findViewById(R.id.ll_wechat_circle).setOnClickListener(this);
    content.findViewById(R.id.ll_qq).setOnClickListener(this);
    content.findViewById(R.id.ll_qzone).setOnClickListener(this);
    content.findViewById(R.id.ll_poster).setOnClickListener(this);
    content.findViewById(R.id.ll_poster).setVisibility(View.GONE);
  }

  /**
   * The fields are read at tap time, so setter calls made after the dialog is shown still take
   * effect. When thumbUrl is null or empty, the app logo resource is used as the thumbnail
   * instead.
   */
  private void shareTo(SHARE_MEDIA order_share_type) {
    UMWeb umWeb = new UMWeb(shareUrl);
    umWeb.setTitle(title);
    umWeb.setDescription(description);
    if (!TextUtils.isEmpty(thumbUrl)) {
      umWeb.setThumb(new UMImage(getContext(), thumbUrl));
    } else {
      umWeb.setThumb(new UMImage(getContext(), R.mipmap.logo));
    }
    // No share callback is set, so the outcome of the share is not observed by this dialog.
    new ShareAction(getActivity()).setPlatform(order_share_type).withMedia(umWeb)
        .share();
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setThumbUrl(String thumbUrl) {
    this.thumbUrl = thumbUrl;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setShareUrl(String shareUrl) {
    this.shareUrl = shareUrl;
  }

  @Override @SensorsDataInstrumented public void onClick(View v) {

    switch (v.getId()) {
      case R.id.ll_wechat:
        shareTo(SHARE_MEDIA.WEIXIN);
        break;
      case R.id.ll_wechat_circle:
        shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
        break;
      case R.id.ll_qq:
        shareTo(SHARE_MEDIA.QQ);
        break;
      case R.id.ll_qzone:
        shareTo(SHARE_MEDIA.QZONE);
        break;
      case R.id.ll_poster:
        break;
    }
    // This runs after every branch, including the poster id, which does nothing. Any tap therefore
    // closes the dialog before the click is reported to the analytics helper.
    dismiss();
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }

}
