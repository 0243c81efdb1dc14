/*
 * Bottom sheet that lets the user pick a payment method and then confirm or cancel. The caller
 * fills the argument bundle through putInfo, putButtonNames and putProductType and registers a
 * PayCallback. createContentView then inflates the layout, and bindViews reads those arguments
 * back and wires the buttons. The pay button stays disabled until PaymentMethodView reports a
 * selection, and its click passes the last selected method to onPay. For live-class product types
 * the cancel button is hidden.
 */
package com.welriza.app.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.bean.order.Order;
import com.welriza.app.widget.PaymentMethodView;
import com.welriza.app.widget.ZXBottomDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PayDialog extends ZXBottomDialog {

    private PaymentMethodView paymentView;
    private TextView infoText;
    private TextView payButton;
    private TextView cancelButton;
    private CharSequence info;
    /**
     * Last method value reported by PaymentMethodView; it starts at 0 and only means something
     * once the pay button has been enabled.
     */
    private int selectedMethod;

    private PayCallback listener;

    private CharSequence getInfo() {
        // Falls back to empty text when no info was stored, but getArguments() must not be null,
        // so at least one put method has to run before the view is created.
        return getArguments().getCharSequence("info", "");
    }

    private Order.ProductType getProductType() {
        return (Order.ProductType) getArguments().getSerializable("productType");
    }

    public void bindViews(View fragmentView) {
        paymentView = (PaymentMethodView) fragmentView.findViewById(R.id.paymentMethodView);
        infoText = (TextView) fragmentView.findViewById(R.id.tv_info);
        payButton = (TextView) fragmentView.findViewById(R.id.tv_to_pay);
        cancelButton = (TextView) fragmentView.findViewById(R.id.tv_cancel);
        // Disabled until the first check change, so the pay button can't fire onPay before a
        // method is chosen.
        payButton.setEnabled(false);
        paymentView.setCheckCallBack(new PaymentMethodView.OnCheckChangedListener() {

            @Override
            public void onCheckChanged(int method) {
                payButton.setEnabled(true);
                selectedMethod = method;
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // With no listener registered, clicks are still tracked but do nothing else.
                if (listener != null) {
                    listener.onPay(view, selectedMethod);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel(view);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        infoText.setText(getInfo());
        if (getArguments().containsKey("buttonsName")) {
            String[] names = getArguments().getStringArray("buttonsName");
            if (names != null) {
                // putButtonNames always stores a two-element array, pay text first and cancel text
                // second.
                payButton.setText(names[0]);
                cancelButton.setText(names[1]);
            }
        }
        Order.ProductType productType = getProductType();
        // A null product type, as when putProductType was never called, leaves the cancel button
        // visible.
        if (productType != null && (productType == Order.ProductType.LiveClass || productType == Order.ProductType.SubLiveClass || productType == Order.ProductType.MixLive)) {
            cancelButton.setVisibility(View.GONE);//直播课不能取消支付
        }
    }
    
    /**
     * Each put method hands its bundle to setArguments, so callers should put all values into one
     * shared Bundle; passing a different bundle in a later call replaces the keys stored earlier.
     */
    public void putButtonNames(Bundle args,String payName,String returnName){
        args.putStringArray("buttonsName", new String[]{payName,returnName});
        setArguments(args);
    }

    public void setListener(PayCallback listener) {
        this.listener = listener;
    }

    public void putInfo(Bundle args, CharSequence info) {
        args.putCharSequence("info", info);
        setArguments(args);
    }

    public void putProductType(Bundle args, Order.ProductType productType) {
        args.putSerializable("productType", productType);
        setArguments(args);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup parent) {
        View fragmentView = inflater.inflate(R.layout.layout_dialog_pay, parent, false);
        bindViews(fragmentView);
        return fragmentView;
    }

    /**
     * Receives the two button clicks; payType is the value PaymentMethodView last reported through
     * onCheckChanged.
     */
    public interface PayCallback {

        void onPay(View v, int payType);
        
        void onCancel(View v);
    }
}
