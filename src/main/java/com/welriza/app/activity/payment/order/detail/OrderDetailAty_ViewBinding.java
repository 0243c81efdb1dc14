/*
 * Binds OrderDetailAty.contentView to its layout view and clears it on unbind; the one-argument
 * constructor searches the window's decor view.
 */
package com.welriza.app.activity.payment.order.detail;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welriza.app.R;

public class OrderDetailAty_ViewBinding implements Unbinder {
    private OrderDetailAty target;

    @UiThread
    public OrderDetailAty_ViewBinding(OrderDetailAty target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public OrderDetailAty_ViewBinding(OrderDetailAty target, View source) {
        this.target = target;
        // Throws if the content view is missing or is not a LinearLayout.
        target.contentView = Utils.findRequiredViewAsType(source, R.id.content, "field 'contentView'", LinearLayout.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        OrderDetailAty target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target makes a second unbind throw instead of clearing the field twice.
        this.target = null;
        target.contentView = null;
    }
}
