/*
 * Connects OrderSuccessAty's annotated fields and click methods to its views in the ButterKnife
 * style. The constructor looks up each required view under a root view, stores it on the target,
 * and routes clicks on the QQ QR text and the back icon through debouncing listeners to the
 * target's methods. unbind() reverses this: it clears the target's fields and the listeners, and a
 * second call throws.
 */
package com.welriza.app.activity.payment.order;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welriza.app.R;

public class OrderSuccessAty_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(); a null value here is how a repeated unbind is detected.
   */
  private OrderSuccessAty target;

  /**
   * Kept so that unbind() can detach the listener that was set on this view.
   */
  private View qqQrView;

  private View backView;

  @UiThread
  public OrderSuccessAty_ViewBinding(OrderSuccessAty target) {
    // Uses the window's decor view as the root, so every bound id must exist somewhere in the
    // activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderSuccessAty_ViewBinding(final OrderSuccessAty target, View source) {
    this.target = target;

    target.titleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTv'", TextView.class);
    target.totalTv = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'totalTv'", TextView.class);
    target.realMoneyTv = Utils.findRequiredViewAsType(source, R.id.tv_real_money, "field 'realMoneyTv'", TextView.class);
    target.itemsContainer = Utils.findRequiredViewAsType(source, R.id.items_container, "field 'itemsContainer'", LinearLayout.class);
    // One lookup serves both the qqQrTv field and the qqQrClick handler. The description string
    // only appears in the error message when the view is missing.
    View view = Utils.findRequiredView(source, R.id.tv_qq_qr, "field 'qqQrTv' and method 'qqQrClick'");
    target.qqQrTv = Utils.castView(view, R.id.tv_qq_qr, "field 'qqQrTv'", TextView.class);
    qqQrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.qqQrClick();
      }
    });
    target.qqQrDivider = Utils.findRequiredView(source, R.id.qq_qr_divider, "field 'qqQrDivider'");
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'backClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backClick();
      }
    });
  }

  /**
   * Clears the target fields first and then detaches the listeners, so no click reaches the
   * activity after unbinding. Calling it twice throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    OrderSuccessAty target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.titleTv = null;
    target.totalTv = null;
    target.realMoneyTv = null;
    target.itemsContainer = null;
    target.qqQrTv = null;
    target.qqQrDivider = null;

    qqQrView.setOnClickListener(null);
    qqQrView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
