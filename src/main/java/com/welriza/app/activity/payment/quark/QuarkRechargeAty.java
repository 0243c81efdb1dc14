/*
 * Lets the user top up a quark balance: they enter an integer amount and pick a payment method,
 * and the confirm button is enabled only while both are present. A tap parses the amount and asks
 * the server for a deposit order; on success the returned order number is charged through the
 * chosen channel, either by opening a QR-code payment screen or by passing the charge JSON to
 * Ping++. Both payment paths report back in onActivityResult, which closes this screen on success
 * and otherwise replaces it with the quark detail screen. The shared submitListener shows and
 * hides the spinner across these asynchronous steps.
 */
package com.welriza.app.activity.payment.quark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.payment.PayErrorChecker;
import com.welriza.app.activity.payment.PayResultParser;
import com.welriza.app.activity.payment.other_pay.OtherPayActivity;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.charge.ChargeResponse;
import com.welriza.app.bean.quark.DepositResponse;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.ClickListener;
import com.welriza.app.widget.PaymentMethodView;
import com.welriza.app.widget.TitleBar;
import com.pingplusplus.android.Pingpp;

import api.ChargeApi;
import api.PaymentApi;

public class QuarkRechargeAty extends BaseActivity {
  private String mobile;
  private String quarkAmount;

  private PaymentMethodView paymentMethodView;
  private Button confirmButton;
  private EditText amountEdit;
  private View progressContainer;

  /**
   * hasAmount and methodSelected are the two conditions updateSubmitState combines into the
   * confirm button's enabled state.
   */
  private boolean hasAmount;
  private boolean methodSelected;
  /**
   * Channel name set by the payment method callback; it stays null until a method is picked.
   */
  private String payMethod;
  /**
   * Filled from the deposit response and then passed on to the charge request.
   */
  private String orderNo;

  private PaymentApi paymentApi = ApiClient.getApiRetrofit().create(PaymentApi.class);
  private ChargeApi chargeApi = ApiClient.getApiRetrofit().create(ChargeApi.class);

  private ClickListener submitListener = new ClickListener() {
    @Override
    public void doClick(View view) {
      try {
        // The trimmed text must parse as a decimal int: "50" gives 50, while letters, a decimal
        // point or a value beyond int range throw and end in the invalid-amount toast instead of a
        // request.
        QuarkRechargeAty.triggerDeposit(QuarkRechargeAty.this, Integer.valueOf(QuarkRechargeAty.getAmountEdit(QuarkRechargeAty.this).getText().toString().trim()));
      } catch (Exception e) {
        e.printStackTrace();
        App.getInstance().showToast("您输入的充值金额无效");
      }
    }

    @Override
    public void showLoading() {
      // Blanking the button text leaves room for the spinner in progressContainer; hideLoading
      // restores the label.
      QuarkRechargeAty.getProgressContainer(QuarkRechargeAty.this).setVisibility(View.VISIBLE);
      QuarkRechargeAty.getConfirmButton(QuarkRechargeAty.this).setText("");
    }

    @Override
    public void hideLoading() {
      super.hideLoading();
      QuarkRechargeAty.getProgressContainer(QuarkRechargeAty.this).setVisibility(View.GONE);
      QuarkRechargeAty.getConfirmButton(QuarkRechargeAty.this).setText("支付");
    }
  };

  public static void start(Context context, String quarkAmount) {
    Intent intent = new Intent(context, QuarkRechargeAty.class);
    intent.putExtra("quarkAmount", quarkAmount);
    context.startActivity(intent);
  }

  /**
   * First step of a top-up. A result of 1 stores the new order number and goes straight to the
   * charge step with coupon ids "0"; any other result or an error restores the button, while on
   * success the spinner stays up until the charge step ends.
   */
  private void requestDeposit(int money) {
    paymentApi.deposit(money)
      .compose(bindToLifecycle())
      .compose(RxSchedulers.applySchedulers())
      .subscribe(new ZXSubscriber<DepositResponse>(activityContext) {
        public void onNext(DepositResponse t) {
          super.onNext(t);
          if (t.getResult() == 1) {
            QuarkRechargeAty.setOrderNo(QuarkRechargeAty.this, t.user_quark.getOrder_no());
            QuarkRechargeAty.triggerCharge(QuarkRechargeAty.this, getOrderNo(QuarkRechargeAty.this), "0");
          } else QuarkRechargeAty.getSubmitListener(QuarkRechargeAty.this).hideLoading();
        }

        public void onError(Throwable e) {
          super.onError(e);
          QuarkRechargeAty.getSubmitListener(QuarkRechargeAty.this).hideLoading();
        }
      });
  }

  /**
   * Second step. For the two QR channels the credential string, creation time and amount go to
   * OtherPayActivity with request code 101, the boolean being true only for alipay_qr; every other
   * channel hands the full charge JSON to Ping++, whose result also arrives through
   * onActivityResult.
   */
  private void requestCharge(String orderNo, String couponIds) {
    chargeApi.charge(payMethod, orderNo, couponIds)
        .compose(bindToLifecycle())
        .compose(RxSchedulers.applySchedulers())
        .subscribe(new ZXSubscriber<ChargeResponse>(activityContext) {
          @Override
          public void onNext(ChargeResponse t) {
            super.onNext(t);
            if (t.getResult() == 1) {
              if ("alipay_qr".equals(getPayMethod(QuarkRechargeAty.this))) {
                OtherPayActivity.start(QuarkRechargeAty.this, OtherPayActivity.TransferData.create(orderNo, t.getCharge().getCredential().alipay_qr, true, t.getCharge().getCreated(), t.getCharge().getAmount()), 101);
              } else if ("wx_pub_qr".equals(getPayMethod(QuarkRechargeAty.this))) {
                OtherPayActivity.start(QuarkRechargeAty.this, OtherPayActivity.TransferData.create(orderNo, t.getCharge().getCredential().wx_pub_qr, false, t.getCharge().getCreated(), t.getCharge().getAmount()), 101);
              } else {
                String json = t.getChargeJson();
                QuarkRechargeAty.pingppPay(QuarkRechargeAty.this, json);
              }
            }
            // Runs for every response, including a result other than 1, and keeps the spinner up
            // for two seconds while the payment screen opens.
            QuarkRechargeAty.getConfirmButton(QuarkRechargeAty.this).postDelayed(new Runnable() {
              @Override
              public void run() {
                if (getSubmitListener(QuarkRechargeAty.this) != null) {
                  getSubmitListener(QuarkRechargeAty.this).hideLoading();
                }
              }
            }, 2000);
          }

          @Override
          public void onError(Throwable th) {
            // handleWxUnsupported returns true when it has dealt with the error itself, and then
            // the default subscriber error handling is skipped; the button is restored either way.
            if (!PayErrorChecker.handleWxUnsupported(th, getPayMethod(QuarkRechargeAty.this))) {
              super.onError(th);
            }
            QuarkRechargeAty.getSubmitListener(QuarkRechargeAty.this).hideLoading();
          }
        });
  }

  private void launchPingpp(String json) {
    Pingpp.createPayment(this, json);
  }

  private void initViews() {
    TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
    titleBar.setMode(TitleBar.Mode.TITLE);
    titleBar.setRightIcon(0);
    titleBar.setTitle("夸克充值");
    titleBar.setClickListener(new TitleBar.ClickListener() {
      public void onRightClick(View view) {
      }

      public void onLeftClick(View view) {
        QuarkRechargeAty.this.onBackPressed();
      }
    });

    TextView textView_mobile = findViewById(R.id.tv_mobile);
    TextView textView_quark_amount = findViewById(R.id.tv_quark_amount);
    textView_mobile.setText(mobile);
    textView_quark_amount.setText(quarkAmount);

    progressContainer = findViewById(R.id.progress_container);
    confirmButton = (Button) findViewById(R.id.btn_confirm);
    amountEdit = (EditText) findViewById(R.id.et_edtitext);
    amountEdit.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable editable) {
        // Trimming makes whitespace-only input count as empty, so it keeps the button disabled.
        String text = editable.toString().trim();
        if (TextUtils.isEmpty(text)) {
          QuarkRechargeAty.setHasAmount(QuarkRechargeAty.this, false);
        } else {
          QuarkRechargeAty.setHasAmount(QuarkRechargeAty.this, true);
        }
        QuarkRechargeAty.refreshSubmitState(QuarkRechargeAty.this);
      }

      public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
      }

      public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
      }
    });
    paymentMethodView = (PaymentMethodView) findViewById(R.id.paymentMethodView);
    paymentMethodView.setCheckCallBack(new PaymentMethodView.OnCheckChangedListener() {
      public void onCheckChanged(int checkedId) {
        // Map the selected payment option to a Ping++ channel
        switch (checkedId) {
          case 1:
            QuarkRechargeAty.setPayMethod(QuarkRechargeAty.this, "wx");
            break;
          case 2:
            QuarkRechargeAty.setPayMethod(QuarkRechargeAty.this, "alipay");
            break;
          case 3:
            QuarkRechargeAty.setPayMethod(QuarkRechargeAty.this, "alipay_qr");
            break;
          case 4:
            QuarkRechargeAty.setPayMethod(QuarkRechargeAty.this, "wx_pub_qr");
            break;
          default:
            break;
        }
        // Any check change counts as a selection, even an id outside 1 to 4, which leaves
        // payMethod at its previous value.
        QuarkRechargeAty.setMethodSelected(QuarkRechargeAty.this, true);
        QuarkRechargeAty.refreshSubmitState(QuarkRechargeAty.this);
      }
    });
    // Sets the initial disabled state, since both flags start false.
    updateSubmitState();
    confirmButton.setOnClickListener(submitListener);
  }

  private void updateSubmitState() {
    boolean flag = false;
    if (hasAmount && methodSelected) flag = true;
    confirmButton.setEnabled(flag);
  }

  /**
   * PayResultParser turns the request code, result code and intent into a result string, and only
   * "success" counts as paid. On success the screen closes after one second; any other outcome,
   * including a null result, closes it at once and opens the quark detail screen.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    String result = PayResultParser.parseResult(requestCode, resultCode, intent);
    // Close after a successful payment; otherwise show the quark details
    if (result != null && result.equals("success")) {
      confirmButton.postDelayed(new Runnable() {
        public void run() {
          QuarkRechargeAty.this.finish();
        }
      }, 1000);
    } else {
      finish();
      QuarkDetailAty.start(activityContext);
    }
  }

  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_quark_recharge);
    // Without the extra, quarkAmount and mobile stay null and both labels show nothing; a null
    // extra value becomes "".
    if (getIntent().hasExtra("quarkAmount")) {
      this.quarkAmount = getIntent().getStringExtra("quarkAmount") == null ? "" : getIntent().getStringExtra("quarkAmount");
      this.mobile = App.getInstance().getUserMobile();
    }
    initViews();
  }

  /**
   * Static accessors let the anonymous listeners read and write the activity's private state; each
   * setter returns the value it stored.
   */
  public static boolean setHasAmount(QuarkRechargeAty quarkRechargeAty,  boolean hasAmount) {
    quarkRechargeAty.hasAmount = hasAmount;
    return hasAmount;
  }

  public static void refreshSubmitState(QuarkRechargeAty quarkRechargeAty) {
    quarkRechargeAty.updateSubmitState();
  }

  public static boolean setMethodSelected(QuarkRechargeAty quarkRechargeAty,  boolean methodSelected) {
    quarkRechargeAty.methodSelected = methodSelected;
    return methodSelected;
  }

  public static String setPayMethod(QuarkRechargeAty QuarkRechargeAty,  String payMethod) {
    QuarkRechargeAty.payMethod = payMethod;
    return payMethod;
  }

  public static ClickListener getSubmitListener(QuarkRechargeAty quarkRechargeAty) {
    return quarkRechargeAty.submitListener;
  }

  public static View getProgressContainer(QuarkRechargeAty quarkRechargeAty) {
    return quarkRechargeAty.progressContainer;
  }

  public static Button getConfirmButton(QuarkRechargeAty quarkRechargeAty) {
    return quarkRechargeAty.confirmButton;
  }

  public static String setOrderNo(QuarkRechargeAty quarkRechargeAty, String s) {
    quarkRechargeAty.orderNo = s;
    return s;
  }

  public static void triggerDeposit(QuarkRechargeAty quarkRechargeAty, int money) {
    quarkRechargeAty.requestDeposit(money);
  }

  public static String getOrderNo(QuarkRechargeAty quarkRechargeAty) {
    return quarkRechargeAty.orderNo;
  }

  /**
   * couponIds is passed through unchanged to the charge API.
   */
  public static void triggerCharge(QuarkRechargeAty quarkRechargeAty, String s, String couponIds) {
    quarkRechargeAty.requestCharge(s, couponIds);
  }

  public static void pingppPay(QuarkRechargeAty quarkRechargeAty, String chargeJson) {
    quarkRechargeAty.launchPingpp(chargeJson);
  }

  public static String getPayMethod(QuarkRechargeAty quarkRechargeAty) {
    return quarkRechargeAty.payMethod;
  }

  public static EditText getAmountEdit(QuarkRechargeAty quarkRechargeAty) {
    return quarkRechargeAty.amountEdit;
  }
}
