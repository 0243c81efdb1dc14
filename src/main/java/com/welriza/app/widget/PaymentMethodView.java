/*
 * Vertical view built from a layout holding a radio group; it turns the checked button into a
 * numbered payment channel for a callback.
 */
package com.welriza.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.welriza.app.R;

/**
 * Picker of the payment channel. The listener receives 1 WeChat, 2 Alipay, 3 Alipay QR code or
 * 4 WeChat QR code when the user checks one.
 */
public class PaymentMethodView extends LinearLayout {

    private OnCheckChangedListener checkCallBack;

    public PaymentMethodView(Context context) {
        this(context, null);
    }

    public PaymentMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true adds the layout's views as children of this view.
        LayoutInflater.from(context).inflate(R.layout.layout_payment_method_view, this, true);
        RadioGroup group = (RadioGroup) findViewById(R.id.rg_payment_method);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id not among the four buttons, such as -1 when the group is cleared, leaves
                // which at 0, so no callback fires.
                int which = 0;
                if (checkedId == R.id.rb_pay_wx) {
                    which = 1;
                } else if (checkedId == R.id.rb_pay_alipay) {
                    which = 2;
                } else if (checkedId == R.id.rb_pay_alipay_qr) {
                    which = 3;
                } else if (checkedId == R.id.rb_pay_wx_qr) {
                    which = 4;
                }
                // The callback fires on each change of the checked button, whether the user or
                // code made it, and not when the already checked button is tapped again.
                if (which != 0 && checkCallBack != null) {
                    checkCallBack.onCheckChanged(which);
                }
            }
        });
    }

    public void setCheckCallBack(OnCheckChangedListener listener) {
        this.checkCallBack = listener;
    }

    public interface OnCheckChangedListener {
        void onCheckChanged(int which);
    }
}
