/*
 * Collects an express tracking number for a sub-order, submits it, and then moves on to the refund
 * confirmation screen. Callers launch it through start with the sub-order and refund amount
 * extras, and onCreate builds the views only when both are present. The field's filters and text
 * watcher decide when the confirm button is enabled. onClick passes the trimmed text to
 * submitExpressNo, and on a success code that method opens OrderRefundAty as a live refund and
 * closes this screen, handing the same two extras on.
 */
package com.welriza.app.activity.payment.order.refund;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriberNew;
import com.welriza.app.bean.order.Order3;
import com.welriza.app.bean.order.OrderRefundAmountResponse;
import com.welriza.app.bean.order.RefundType;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.EmojiFilter;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.button.StateButton;
import com.welriza.app.widget.dialog.ZXProgressDialog;

import java.util.regex.Pattern;

import api.ChargeApi;

public class InputExpressNoAty extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private EditText etInput;
    private TextView tvContent;
    private StateButton confirmButton;

    private Order3.SubOrder subOrder;
    private OrderRefundAmountResponse refundAmountResponse;
    private ZXProgressDialog progressDialog;

    /**
     * Both launchers pass this to startActivityForResult, so the calling activity can match the
     * result in onActivityResult.
     */
    public static final int REQUEST_CODE = 10;

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle("退款说明");
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });

        etInput = (EditText) findViewById(R.id.et_edtitext);
        tvContent = (TextView) findViewById(R.id.tv_content);
        confirmButton = (StateButton) findViewById(R.id.btn_confirm);
        // Starts disabled because the field is empty; afterTextChanged turns it on once enough
        // text has been entered.
        confirmButton.setEnabled(false);

        // Filters run in array order on each inserted chunk: emoji filter, then the alphanumeric
        // check, then the 32-character cap. Any inserted chunk that is not purely letters and
        // digits is dropped before the watcher sees the text.
        etInput.setFilters(new InputFilter[]{new EmojiFilter(), new AlphanumericFilter(), new InputFilter.LengthFilter(32)});
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                if (TextUtils.isEmpty(value)) {
                    confirmButton.setEnabled(false);
                    return;
                }

                // Enabled only at six characters or more; for example "AB123" (5) keeps the button
                // disabled and "AB1234" enables it.
                if (value.length() < 6) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
            }
        });

        confirmButton.setOnClickListener(this);
        progressDialog = new ZXProgressDialog(this);
    }

    private void submitExpressNo(String orderNo, String expressNo) {
        // The dialog stays up until the request ends; both the error and success callbacks dismiss
        // it before doing anything else.
        progressDialog.show();
        ChargeApi api = ApiClient.getApiRetrofit().create(ChargeApi.class);
        api.saveExpressNo(orderNo, expressNo)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriberNew<base.BaseResponse>(InputExpressNoAty.this) {
                    @Override
                    public boolean onCustomError(Throwable e) {
                        progressDialog.dismiss();
                        return false;
                    }

                    @Override
                    public void onSuccess(base.BaseResponse baseResponse) {
                        progressDialog.dismiss();
                        // Only code 1 counts as accepted; any other code shows the server message
                        // and keeps this screen open so the number can be corrected and sent
                        // again.
                        if (baseResponse.getCode() == 1) {
                            // Passes on the sub-order and refund amounts received in start, always
                            // as REFUND_LIVE, then finishes so that going back skips this step.
                            OrderRefundAty.startRefund(InputExpressNoAty.this, subOrder, refundAmountResponse, RefundType.REFUND_LIVE);
                            finish();
                        } else {
                            App.getInstance().showToast(baseResponse.getMsg());
                        }
                    }
                });
    }

    @Deprecated
    public static void startWithOrderNo(Activity context, String orderNo) {
        Intent intent = new Intent(context, InputExpressNoAty.class);
        intent.putExtra("order_no", orderNo);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void start(Activity context, Order3.SubOrder subOrder, OrderRefundAmountResponse refundInfo) {
        Intent intent = new Intent(context, InputExpressNoAty.class);
        intent.putExtra("order", subOrder);
        intent.putExtra("orderRefund", refundInfo);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_confirm) {
            String value = etInput.getText().toString().trim();

            if (!TextUtils.isEmpty(value)) {
                submitExpressNo(subOrder.order_no, value);
            } else {
                App.getInstance().showToast("请填写内容");
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_refund_course_data);

        // Both extras are required; without them the screen closes before initViews, so none of
        // the view fields is ever assigned.
        if (getIntent().hasExtra("order") && getIntent().hasExtra("orderRefund")) {
            subOrder = (Order3.SubOrder) getIntent().getSerializableExtra("order");
            refundAmountResponse = (OrderRefundAmountResponse) getIntent().getSerializableExtra("orderRefund");
            initViews();
        } else {
            finish();
        }
    }

    // 字母与数字混合
    public class AlphanumericFilter implements InputFilter {
        public String pattern = "^[a-zA-Z0-9]*$";

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {

            // Tests the whole inserted chunk against the pattern: returning "" discards all of it
            // and returning null keeps it unchanged. Pasting "AB-12" therefore inserts nothing
            // rather than "AB12", and an empty chunk, as from a deletion, matches and passes.
            if (!Pattern.matches(pattern, source)) {
                return "";
            }
            return null;
        }
    }
}
