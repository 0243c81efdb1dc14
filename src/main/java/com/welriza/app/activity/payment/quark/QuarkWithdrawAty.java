/*
 * Collects a withdrawal request of a name, an Alipay account and an amount, and enables the
 * confirm button only while all three trimmed fields are non-empty. A tap checks the amount
 * against the quark balance handed in through start, then sends the withdrawal to the server on
 * the "alipay" channel; a result of 1 shows a submitted toast and closes the screen, anything else
 * shows a failure toast. The text watcher copies the three inputs into fields that submitWithdraw
 * reads, and the shared submitListener restores the button and spinner when a request ends.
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
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.quark.WithdrawResponse;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.ClickListener;
import com.welriza.app.widget.TitleBar;

import api.PaymentApi;

public class QuarkWithdrawAty extends BaseActivity {
  private String mobile;
  private String quarkAmount;
  private String name;
  private String alipayAccount;
  /**
   * Set by inputWatcher on every edit; submitWithdraw reads these copies rather than the
   * EditTexts.
   */
  private String withdrawAmount;

  private Button confirmButton;
  private EditText nameEdit;
  private EditText alipayEdit;
  private EditText amountEdit;
  private View progressContainer;

  private PaymentApi paymentApi = ApiClient.getApiRetrofit().create(PaymentApi.class);

  /**
   * submitWithdraw calls hideLoading on a failed balance check and on both server outcomes,
   * restoring the label and hiding the spinner.
   */
  private ClickListener submitListener = new ClickListener() {
    @Override
    public void doClick(View view) {
      QuarkWithdrawAty.triggerWithdraw(QuarkWithdrawAty.this);
    }

    @Override
    public void showLoading() {
      QuarkWithdrawAty.getProgressContainer(QuarkWithdrawAty.this).setVisibility(View.VISIBLE);
      QuarkWithdrawAty.getConfirmButton(QuarkWithdrawAty.this).setText("");
    }

    @Override
    public void hideLoading() {
      super.hideLoading();
      QuarkWithdrawAty.getProgressContainer(QuarkWithdrawAty.this).setVisibility(View.GONE);
      QuarkWithdrawAty.getConfirmButton(QuarkWithdrawAty.this).setText("确认提现");
    }
  };

  public static void start(Context context, String quarkAmount) {
    Intent intent = new Intent(context, QuarkWithdrawAty.class);
    intent.putExtra("quarkAmount", quarkAmount);
    context.startActivity(intent);
  }

  private void initViews() {
    final TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
    titleBar.setMode(TitleBar.Mode.TITLE);
    titleBar.setRightIcon(0);
    titleBar.setTitle("夸克提现");
    titleBar.setClickListener(new TitleBar.ClickListener() {
      public void onRightClick(View view) {
      }

      public void onLeftClick(View view) {
        QuarkWithdrawAty.this.onBackPressed();
      }
    });

    TextView textView_mobile = findViewById(R.id.tv_mobile);
    TextView textView_quark_amount = findViewById(R.id.tv_quark_amount);
    textView_mobile.setText(mobile);
    textView_quark_amount.setText(quarkAmount);

    confirmButton = (Button) findViewById(R.id.btn_confirm);
    // Starts disabled; inputWatcher enables it only once all three fields have text.
    confirmButton.setEnabled(false);
    nameEdit = (EditText) findViewById(R.id.et_name);
    alipayEdit = (EditText) findViewById(R.id.et_alipay_account);
    amountEdit = (EditText) findViewById(R.id.et_number);
    progressContainer = findViewById(R.id.progress_container);
    // One watcher serves all three fields. inputWatcher is a field initialised with its object, so
    // it already exists when onCreate calls initViews.
    nameEdit.addTextChangedListener(inputWatcher);
    alipayEdit.addTextChangedListener(inputWatcher);
    amountEdit.addTextChangedListener(inputWatcher);
    confirmButton.setOnClickListener(submitListener);
  }

  private TextWatcher inputWatcher = new TextWatcher() {
    public void afterTextChanged(Editable editable) {
      // Each edit re-reads all three fields, not just the one that changed, so the enabled state
      // always matches the current text; whitespace-only input trims to empty and keeps the button
      // disabled.
      QuarkWithdrawAty.setName(QuarkWithdrawAty.this, QuarkWithdrawAty.getNameEdit(QuarkWithdrawAty.this).getText().toString().trim());
      QuarkWithdrawAty.setAlipayAccount(QuarkWithdrawAty.this, QuarkWithdrawAty.getAlipayEdit(QuarkWithdrawAty.this).getText().toString().trim());
      QuarkWithdrawAty.setWithdrawAmount(QuarkWithdrawAty.this, QuarkWithdrawAty.getAmountEdit(QuarkWithdrawAty.this).getText().toString().trim());
      if (!TextUtils.isEmpty(QuarkWithdrawAty.getName(QuarkWithdrawAty.this)) &&
          !TextUtils.isEmpty(QuarkWithdrawAty.getAlipayAccount(QuarkWithdrawAty.this)) &&
          !TextUtils.isEmpty(QuarkWithdrawAty.getWithdrawAmount(QuarkWithdrawAty.this))) {
        QuarkWithdrawAty.getConfirmButton(QuarkWithdrawAty.this).setEnabled(true);
      } else {
        QuarkWithdrawAty.getConfirmButton(QuarkWithdrawAty.this).setEnabled(false);
      }
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
  };

  private void submitWithdraw() {
    // Both strings must parse as decimal ints, or Integer.valueOf throws. A balance of 0, or one
    // below the request, stops here: balance "100" with request "150" is rejected, while "100"
    // with "100" goes through.
    if (Integer.valueOf(quarkAmount) < Integer.valueOf(withdrawAmount) || Integer.valueOf(quarkAmount) == 0) {
      App.getInstance().showToast("夸克余额不足");
      submitListener.hideLoading();
      return;
    }
    // Sends the channel, amount, account and name as entered, followed by three empty strings.
    paymentApi.withdraw("alipay", withdrawAmount, alipayAccount, name, "", "", "")
        .compose(bindToLifecycle())
        .compose(RxSchedulers.applySchedulers())
        .subscribe(new ZXSubscriber<WithdrawResponse>(activityContext) {
          public void onNext(WithdrawResponse t) {
            super.onNext(t);
            // Only a result of 1 counts as submitted; the spinner is hidden in both branches.
            if (t.getResult() == 1) {
              App.getInstance().showToast("已提交审核");
              QuarkWithdrawAty.this.finish();
            } else App.getInstance().showToast("提现失败");
            QuarkWithdrawAty.getSubmitListener(QuarkWithdrawAty.this).hideLoading();
          }

          public void onError(Throwable e) {
            super.onError(e);
            QuarkWithdrawAty.getSubmitListener(QuarkWithdrawAty.this).hideLoading();
          }
        });
  }

  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_quark_withdraw);
    // Without the extra, quarkAmount and mobile stay null and both labels show nothing; a null
    // extra value becomes "".
    if (getIntent().hasExtra("quarkAmount")) {
      this.quarkAmount = getIntent().getStringExtra("quarkAmount") == null ? "" : getIntent().getStringExtra("quarkAmount");
      this.mobile = App.getInstance().getUserMobile();
    }
    initViews();
  }

  /**
   * Static accessors give the anonymous listeners access to private fields; each setter returns
   * the value it stored.
   */
  public static String setName(QuarkWithdrawAty quarkWithdrawAty, String s) {
    quarkWithdrawAty.name = s;
    return s;
  }

  public static ClickListener getSubmitListener(QuarkWithdrawAty quarkWithdrawAty) {
    return quarkWithdrawAty.submitListener;
  }

  public static String getName(QuarkWithdrawAty quarkWithdrawAty) {
    return quarkWithdrawAty.name;
  }

  public static EditText getNameEdit(QuarkWithdrawAty quarkWithdrawAty) {
    return quarkWithdrawAty.nameEdit;
  }

  public static String getAlipayAccount(QuarkWithdrawAty quarkWithdrawAty) {
    return quarkWithdrawAty.alipayAccount;
  }

  public static String setAlipayAccount(QuarkWithdrawAty quarkWithdrawAty, String account) {
    quarkWithdrawAty.alipayAccount = account;
    return account;
  }

  public static EditText getAlipayEdit(QuarkWithdrawAty quarkWithdrawAty) {
    return quarkWithdrawAty.alipayEdit;
  }

  public static String setWithdrawAmount(QuarkWithdrawAty quarkWithdrawAty, String funds) {
    quarkWithdrawAty.withdrawAmount =  funds;
    return funds;
  }

  public static String getWithdrawAmount(QuarkWithdrawAty quarkWithdrawAty) {
    return quarkWithdrawAty.withdrawAmount;
  }

  public static EditText getAmountEdit(QuarkWithdrawAty quarkWithdrawAty) {
    return quarkWithdrawAty.amountEdit;
  }

  public static void triggerWithdraw(QuarkWithdrawAty quarkWithdrawAty) {
    quarkWithdrawAty.submitWithdraw();
  }

  public static View getProgressContainer(QuarkWithdrawAty quarkWithdrawAty) {
    return quarkWithdrawAty.progressContainer;
  }

  public static Button getConfirmButton(QuarkWithdrawAty quarkWithdrawAty) {
    return quarkWithdrawAty.confirmButton;
  }
}
