/*
 * Fills ChoosePaymentsAty's six @BindView fields by finding each id under a root view and casting
 * the result to the field's type. ButterKnife.bind(activity) uses the one-argument constructor,
 * which takes the window's decor view as the root. unbind sets the same fields to null and clears
 * the target, so calling it a second time throws IllegalStateException.
 */
package com.welriza.app.activity.payment.order;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welriza.app.R;
import com.welriza.app.widget.PaymentMethodView;
import com.welriza.app.widget.TitleBar;

public class ChoosePaymentsAty_ViewBinding implements Unbinder {
  private ChoosePaymentsAty target;

  @UiThread
  public ChoosePaymentsAty_ViewBinding(ChoosePaymentsAty target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChoosePaymentsAty_ViewBinding(ChoosePaymentsAty target, View source) {
    this.target = target;

    // Each lookup fails with an error that names the field when the id is not in the layout or the
    // view has a different type.
    target.contentView = Utils.findRequiredViewAsType(source, R.id.content, "field 'contentView'", LinearLayout.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleBar.class);
    target.bottomTv = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'bottomTv'", TextView.class);
    target.paymentMethodView = Utils.findRequiredViewAsType(source, R.id.paymentMethodView, "field 'paymentMethodView'", PaymentMethodView.class);
    target.confirmBtn = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'confirmBtn'", Button.class);
    target.progressContainer = Utils.findRequiredView(source, R.id.progress_container, "field 'progressContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ChoosePaymentsAty target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentView = null;
    target.titleBar = null;
    target.bottomTv = null;
    target.paymentMethodView = null;
    target.confirmBtn = null;
    target.progressContainer = null;
  }
}
