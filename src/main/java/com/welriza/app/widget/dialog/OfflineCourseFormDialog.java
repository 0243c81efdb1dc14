/*
 * Full-height bottom form that collects student details for an offline course order. setCourseInfo
 * must run first, because it creates the orderData object that bindViews, the text watchers, the
 * pickers and submit all write into. When the view is created, the fields are bound and the user's
 * mobile is filled in and locked. loadOrder then fetches a cached order which, when present,
 * replaces orderData and prefills name, school, parent phone and grade. submit validates orderData
 * and hands it, with the paid flag and quantity, to the OnSubmitListener.
 */
package com.welriza.app.widget.dialog;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import api.ChargeApi;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BrowerActivity;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.offline.OfflineOrderResponse;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.widget.ZXBottomFullDialog;
import com.welriza.app.widget.button.StateButton;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Calendar;

public class OfflineCourseFormDialog extends ZXBottomFullDialog implements View.OnClickListener {
  /**
   * This may stay null; in that case a submit that passes validation does nothing further.
   */
  public OnSubmitListener submitListener;
  /**
   * 0 means no class id, and loadOrder then sends an empty string.
   */
  private int classId;
  private OfflineOrderResponse.DataBean orderData;
  private ZXProgressDialog progressDialog;
  public EditText etMobile;
  public ImageView ivClearMobile;
  public EditText etName;
  public EditText etSchool;
  public EditText etParentMobile;
  public TextView tvGrade;
  public ImageView ivClearName;
  public ImageView ivClearSchool;
  public ImageView ivClose;
  public ImageView ivClearParentMobile;
  public TextView tvAddress;
  public TextView tvAgree;
  public StateButton btnSubmit;
  public CheckBox cbAgree;
  /**
   * These hold the last picked address. They start empty and are passed back into the picker as
   * its initial value each time it opens.
   */
  private String province = "";
  private String city = "";
  private String district = "";
  /**
   * Grade codes are 1-based positions in this array: code 1 is the first entry and code 8 the
   * last. Both the prefill in loadOrder and showGradePicker use this mapping.
   */
  public final String[] gradeOptions =
      { "高一", "高二", "高三", "初一", "初二", "初三", "五年级", "六年级" };
  private boolean paid;
  private int quantity;

  public OfflineCourseFormDialog() {
  }

  @Override public View createContentView(LayoutInflater inflater, @Nullable ViewGroup parent) {
    View content = inflater.inflate(R.layout.activity_offline_form, parent, false);
    bindViews(content);
    // This must follow bindViews, because the request callbacks use progressDialog and the field
    // views bound there.
    loadOrder();
    return content;
  }

  private void bindViews(View content) {
    progressDialog = new ZXProgressDialog(getContext());
    etMobile = (EditText) content.findViewById(R.id.et_mobile);
    ivClearMobile = (ImageView) content.findViewById(R.id.iv_clear_mobile);
    etName = (EditText) content.findViewById(R.id.et_name);
    etSchool = (EditText) content.findViewById(R.id.et_school);
    etParentMobile = (EditText) content.findViewById(R.id.et_parent_mobile);
    ivClearName = (ImageView) content.findViewById(R.id.iv_clear_name);
    ivClearSchool = (ImageView) content.findViewById(R.id.iv_clear_school);
    ivClose = (ImageView) content.findViewById(R.id.iv_close);
    ivClearParentMobile = (ImageView) content.findViewById(R.id.iv_clear_parent_mobile);
    tvAddress = (TextView) content.findViewById(R.id.tv_address);
    tvGrade = (TextView) content.findViewById(R.id.et_grade);
    tvAgree = (TextView) content.findViewById(R.id.tv_agree);
    btnSubmit = (StateButton) content.findViewById(R.id.btn_submit);
    cbAgree = (CheckBox) content.findViewById(R.id.rb_agree);
    tvGrade.setOnClickListener(this);
    tvAddress.setOnClickListener(this);
    btnSubmit.setOnClickListener(this);
    tvAgree.setOnClickListener(this);
    ivClose.setOnClickListener(this);
    ivClearParentMobile.setOnClickListener(this);
    UserInfo userInfo = App.getInstance().getCurrentUserInfo();
    // The mobile comes from the current user and cannot be edited. It is copied into
    // orderData.phone only when non-empty, which requires orderData to have been created by
    // setCourseInfo.
    etMobile.setText(userInfo.getMobile());
    etMobile.setEnabled(false);
    if (!TextUtils.isEmpty(userInfo.getMobile())) {
      orderData.phone = userInfo.getMobile();
    }
    etName.addTextChangedListener(createWatcher("name"));
    etSchool.addTextChangedListener(createWatcher("school"));
    etParentMobile.addTextChangedListener(createWatcher("parent_phone"));
    cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override @SensorsDataInstrumented
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Submit is enabled only while the agreement box is ticked.
        btnSubmit.setEnabled(isChecked);
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
      }
    });
    SpannableString spannableString = new SpannableString("我已同意示例课程营入学协议");
    UnderlineSpan underlineSpan = new UnderlineSpan();
    // The text is 13 characters long, so the range 4 to 13 covers everything after the first four.
    // Underline, click and colour share this range, so the agreement name looks and behaves as one
    // link.
    spannableString.setSpan(underlineSpan, 4, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    ClickableSpan clickableSpan = new ClickableSpan() {
      @Override @SensorsDataInstrumented public void onClick(View v) {
        BrowerActivity.start(getContext(),
            "https://terms.example/terms/agreement/enrollment");
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    };
    spannableString.setSpan(clickableSpan, 4, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    ForegroundColorSpan foregroundColorSpan =
        new ForegroundColorSpan(tvAgree.getResources().getColor(R.color.brandColorGreen));
    spannableString.setSpan(foregroundColorSpan, 4, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    tvAgree.setText(spannableString);
    // Without LinkMovementMethod, the ClickableSpan would not receive taps.
    tvAgree.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
  }

  private void loadOrder() {
    progressDialog.show();
    ChargeApi altService =
        ApiClient.createRetrofit(ServerUrls.getLapiAltUrl()).create(ChargeApi.class);
    // A classId of 0 becomes an empty string; any other id, such as 12, is sent as "12".
    altService.getCacheOfflineOrder(classId != 0 ? classId + "" : "")
        .compose(RxSchedulers.applySchedulers())
        .subscribe(new ZXSubscriber<OfflineOrderResponse>() {
          @Override public void onNext(OfflineOrderResponse orderResponse) {
            super.onNext(orderResponse);
            if (orderResponse.getData() != null) {
              // The response object replaces orderData, so later edits and submit work on it. Each
              // setText below fires that field's watcher, which writes the same value back into
              // the new orderData.
              orderData = orderResponse.getData();
              if(!TextUtils.isEmpty(orderData.student_name)) {
                etName.setText(orderData.student_name);
              }
              if(!TextUtils.isEmpty(orderData.school)) {
                etSchool.setText(orderData.school);
              }
              if(!TextUtils.isEmpty(orderData.parent_phone)) {
                etParentMobile.setText(orderData.parent_phone);
              }
              // This guards the array index: a grade of 3 shows gradeOptions[2], while 0 or
              // anything above 8 leaves the label unchanged.
              if(orderData.grade > 0 && orderData.grade <= gradeOptions.length) {
                tvGrade.setText(gradeOptions[orderData.grade - 1]);
              }
            }
          }

          @Override public void onCompleted() {
            super.onCompleted();
            // The progress dialog is hidden on completion and on error.
            progressDialog.hide();
          }

          @Override public void onError(Throwable e) {
            super.onError(e);
            progressDialog.hide();
          }
        });
  }

  @Override @SensorsDataInstrumented public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_close:
        dismiss();
        break;
      case R.id.et_grade:
        showGradePicker();
        break;
      case R.id.tv_address:
        showAddressPicker();
        break;
      case R.id.btn_submit:
        submit();
        break;
      case R.id.iv_clear_parent_mobile:
        etParentMobile.setText("");
        break;
      case R.id.tv_agree:
        // Tapping the agreement text toggles the checkbox, which fires the checked listener and
        // updates the submit button.
        cbAgree.setChecked(!cbAgree.isChecked());
        break;
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }

  /**
   * One watcher is created per field. After every edit, the tag picks which orderData field
   * receives the full current text; an unrecognised tag writes nothing.
   */
  public TextWatcher createWatcher(final String tag) {
    return new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override public void afterTextChanged(Editable s) {
        String tempString = s.toString();
        if ("name".equals(tag)) {
          orderData.student_name = tempString;
        } else if ("parent_phone".equals(tag)) {
          orderData.parent_phone = tempString;
        } else if ("school".equals(tag)) {
          orderData.school = tempString;
        }
      }
    };
  }

  public void submit() {
    // goods_type is set on every submit attempt, before validation runs.
    orderData.goods_type = 5;
    // The mobile is checked from the field rather than from orderData. Grade must be at least 1,
    // meaning it was picked or prefilled. The address is not checked.
    if (orderData.grade < 1 ||
        TextUtils.isEmpty(etMobile.getText().toString()) ||
        TextUtils.isEmpty(orderData.school) ||
        TextUtils.isEmpty(orderData.student_name) ||
        TextUtils.isEmpty(orderData.parent_phone)
    ) {
      App.getInstance().showToast("表单未填写完整");
    } else {
      if(submitListener != null){
        submitListener.onSubmit(orderData, paid, quantity);
      }
    }
  }

  public void showGradePicker() {
    Calendar c = Calendar.getInstance();
    int year = c.get(Calendar.YEAR);  // 获取当前年份
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setItems(gradeOptions, new DialogInterface.OnClickListener() {
      @Override @SensorsDataInstrumented
      public void onClick(DialogInterface dialog, int which) {
        // The 'which' argument contains the index position
        // of the selected item
        tvGrade.setText(gradeOptions[which]);
        // which is 0-based, so storing which + 1 keeps the 1-based code used by loadOrder; for
        // example, the third item gives grade 3.
        orderData.grade = which + 1;
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
      }
    });
    builder.show();
  }

  public void showAddressPicker() {
    AddressPickerDialog2 addressPickerDialog = new AddressPickerDialog2();
    addressPickerDialog.setInitialAddress(getContext(), province, city, district);
    addressPickerDialog.showDialog(getFragmentManager());
    // The callback dismisses the picker and remembers all three parts for the next opening, but
    // stores only city in orderData. The label joins the parts with no separators.
    addressPickerDialog.setAddressListener(new AddressPickerDialog2.OnAddressSelectedListener() {
      @Override
      public void onAddressSelected(String province2, String city2, String district2) {
        addressPickerDialog.dismiss();
        province = province2;
        city = city2;
        district = district2;
        orderData.city = city;
        tvAddress.setText(province + city + district);
      }
    });
  }

  /**
   * Call this before the content view is created. It replaces orderData with a fresh object
   * holding only the goods id and class id, discarding any earlier form state.
   */
  public void setCourseInfo(String goodsId, boolean paid, int quantity, int classId) {
    this.classId = classId;
    this.paid=paid;
    this.quantity=quantity;
    orderData = new OfflineOrderResponse.DataBean();
    orderData.goods_id = goodsId;
    orderData.class_id = classId;
  }

  public void setSubmitListener(OnSubmitListener submitListener) {
    this.submitListener = submitListener;
  }

  /**
   * Receives the filled order, plus the paid flag and quantity passed to setCourseInfo, unchanged.
   */
  public interface OnSubmitListener{
    void onSubmit(OfflineOrderResponse.DataBean orderData, boolean paid, int quantity);
  }
}
