/*
 * Form for creating a new delivery address, or editing one passed in through the "address" intent
 * extra. initView chooses the mode from that extra, wires text watchers, and pre-fills the fields
 * when editing. The confirm button is enabled only while name, mobile, province, city, district
 * and detail are all non-blank, and updateConfirmButton recomputes this after each edit.
 * submitAddress validates again, then calls the update or create endpoint; on a code of 1 it opens
 * DeliveryListAty and closes the form. Back navigation is intercepted by hasUnsavedChanges, which
 * shows a confirmation dialog whenever the form holds changes.
 */
package com.welriza.app.activity.user.delivery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriberNew;
import com.welriza.app.bean.address.DeliveryAddress;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.SpecialCharFilter;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.dialog.AddressPickerDialog;
import com.welriza.app.widget.dialog.ZXProgressDialog;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import api.AddressApi;
import base.BaseResponse;

public class CreateDeliveryAddressAty extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView tipView;
    private EditText nameEdit;
    private EditText mobileEdit;
    private TextView cityView;
    private EditText detailEdit;
    private ImageView clearNameView;
    private ImageView clearMobileView;
    private ImageView clearDetailView;
    private Button confirmButton;
    /**
     * province, city and district are set only by the address picker or by the address being
     * edited, and stay null until then.
     */
    private String province;
    private String city;
    private String district;
    private ZXProgressDialog progressDialog;
    /**
     * Non-null means edit mode; it supplies the id for updateAddress and the baseline that
     * hasUnsavedChanges compares against.
     */
    private DeliveryAddress deliveryAddress;

    public static void start(Context context, @Nullable DeliveryAddress da) {
        Intent intent = new Intent(context, CreateDeliveryAddressAty.class);
        // The extra is added only for a non-null address, so initView's hasExtra check is what
        // separates edit mode from create mode.
        if (da != null) {
            intent.putExtra("address", da);
        }
        context.startActivity(intent);
    }

    private void initView() {
        //初始化地址，如果地址不为null，说明是修改地址
        if (this.getIntent().hasExtra("address")) {
            deliveryAddress = (DeliveryAddress) this.getIntent().getSerializableExtra("address");
        }
        titleBar = findViewById(R.id.titleBar);
        if (deliveryAddress != null) {
            titleBar.setTitle("修改收货地址");
        } else {
            titleBar.setTitle("添加收货地址");
        }
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onLeftClick(View v) {
                // Routes the title-bar back button through onBackPressed, so it gets the same
                // unsaved-changes prompt as the system back key.
                onBackPressed();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        tipView = findViewById(R.id.tv_tip);
        nameEdit = findViewById(R.id.et_name);
        mobileEdit = findViewById(R.id.et_mobile);
        cityView = findViewById(R.id.tv_city);
        detailEdit = findViewById(R.id.et_detail);
        clearNameView = findViewById(R.id.iv_clear_name);
        clearMobileView = findViewById(R.id.iv_clear_mobile);
        clearDetailView = findViewById(R.id.iv_clear_detail);
        confirmButton = findViewById(R.id.btn_confirm);
        // Starts disabled; only updateConfirmButton enables it.
        confirmButton.setEnabled(false);

        // Detail text passes through SpecialCharFilter and is capped at 128 characters; name and
        // mobile get no filters here.
        detailEdit.setFilters(new InputFilter[]{new SpecialCharFilter(), new InputFilter.LengthFilter(128)});

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    // INVISIBLE rather than GONE keeps the clear icon's space, so the row layout
                    // does not shift while typing.
                    clearNameView.setVisibility(View.INVISIBLE);
                } else {
                    clearNameView.setVisibility(View.VISIBLE);
                }
                // Every edit re-runs the full six-field check, so clearing any one field disables
                // the button again.
                updateConfirmButton();
            }
        });

        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    clearMobileView.setVisibility(View.INVISIBLE);
                } else {
                    clearMobileView.setVisibility(View.VISIBLE);
                }
                updateConfirmButton();
            }
        });

        detailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    clearDetailView.setVisibility(View.INVISIBLE);
                } else {
                    clearDetailView.setVisibility(View.VISIBLE);
                }
                updateConfirmButton();
            }
        });

        confirmButton.setOnClickListener(this);
        cityView.setOnClickListener(this);

        clearNameView.setOnClickListener(this);
        clearMobileView.setOnClickListener(this);
        clearDetailView.setOnClickListener(this);
        progressDialog = new ZXProgressDialog(this);

        //如果是修改地址，把数据域里面的字段设置一下
        if (deliveryAddress != null) {
            // Each setText fires its watcher while province, city and district are still null, so
            // those watchers leave the button disabled.
            nameEdit.setText(deliveryAddress.getName());
            mobileEdit.setText(deliveryAddress.getMobile());
            cityView.setText(deliveryAddress.getProvince() + deliveryAddress.getCity() + deliveryAddress.getDistrict());
            detailEdit.setText(deliveryAddress.getAddress());
            province = deliveryAddress.getProvince();
            city = deliveryAddress.getCity();
            district = deliveryAddress.getDistrict();
            // Needed because the watcher calls above ran before the region fields were assigned;
            // without it an unchanged, complete address could not be confirmed.
            updateConfirmButton();//改变控件状态


        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_city:
                Bundle args = null;
                // The picker receives the current region only when all three parts are set;
                // otherwise it gets a null Bundle.
                if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(district)) {
                    args = new Bundle();
                    args.putString("prov", province);
                    args.putString("city", city);
                    args.putString("district", district);
                }
                final AddressPickerDialog dialog = new AddressPickerDialog(this, args);
                dialog.show();
                dialog.setListener(new AddressPickerDialog.OnAddressSelectedListener() {
                    @Override
                    public void onAddressSelected(String province, String city, String district) {
                        dialog.dismiss();
                        // Writes through the outer instance because the listener's parameters
                        // shadow the fields of the same names.
                        CreateDeliveryAddressAty.this.province = province;
                        CreateDeliveryAddressAty.this.city = city;
                        CreateDeliveryAddressAty.this.district = district;
                        // The label shows the three parts joined with no separator, as in the
                        // edit-mode pre-fill.
                        cityView.setText(province + city + district);
                        updateConfirmButton();
                    }
                });
                break;

            case R.id.iv_clear_name:
                // Clearing through setText("") fires the field's watcher, which hides this icon
                // and disables the confirm button.
                nameEdit.setText("");
                break;
            case R.id.iv_clear_mobile:
                mobileEdit.setText("");
                break;
            case R.id.iv_clear_detail:
                detailEdit.setText("");
                break;

            case R.id.btn_confirm: {
                submitAddress();
            }
            break;
        }
        // Runs for every click, after the switch, whichever view was tapped.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Checks fields in a fixed order and returns at the first blank one; trim means
     * whitespace-only input counts as blank.
     */
    private void updateConfirmButton() {
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            confirmButton.setEnabled(false);
            return;
        }

        if (TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
            confirmButton.setEnabled(false);
            return;
        }

        if (TextUtils.isEmpty(province)) {
            confirmButton.setEnabled(false);
            return;
        }

        if (TextUtils.isEmpty(city)) {
            confirmButton.setEnabled(false);
            return;
        }

        if (TextUtils.isEmpty(district)) {
            confirmButton.setEnabled(false);
            return;
        }

        if (TextUtils.isEmpty(detailEdit.getText().toString().trim())) {
            confirmButton.setEnabled(false);
            return;
        }

        confirmButton.setEnabled(true);

    }

    /**
     * Repeats the checks of updateConfirmButton but reports the first missing field with a toast.
     * This matters because the save option in hasUnsavedChanges calls it directly, without going
     * through the button.
     */
    private void submitAddress() {
        final String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            App.getInstance().showToastIcon( "请填写收件人姓名", 0);
            return;
        }

        final String mobile = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            App.getInstance().showToastIcon( "请填写收件人手机号", 0);
            return;
        }

        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(district)) {
            App.getInstance().showToastIcon( "请选择省市地址", 0);
            return;
        }

        final String detail = detailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(detail)) {
            App.getInstance().showToastIcon( "请填写详细地址", 0);
            return;
        }
        // The dialog is dismissed in both the success and the error callbacks, so it never stays
        // up after a response or failure.
        progressDialog.show();
        if (deliveryAddress != null) {//更新地址
            final AddressApi api = ApiClient.getApiRetrofit().create(AddressApi.class);
            // The argument order is id, name, province, city, detail, mobile, district; detail
            // comes before mobile, and the endpoint's signature must keep the same order.
            api.updateAddress(deliveryAddress.getId(),name, province, city, detail, mobile, district).compose(CreateDeliveryAddressAty.this.bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriberNew<BaseResponse>(this) {
                        @Override
                        public boolean onCustomError(Throwable t) {
                            // Hides the progress dialog on failure, then returns false to
                            // ZXSubscriberNew.
                            progressDialog.dismiss();
                            return false;
                        }

                        @Override
                        public void onSuccess(BaseResponse response) {
                            progressDialog.dismiss();

                            // A code of 1 opens the delivery list and closes this form; any other
                            // code shows the server's msg and keeps the form open for correction.
                            if (response.getCode() == 1) {
                                DeliveryListAty.start(activityContext);
                                finish();
                            } else {
                                App.getInstance().showToastIcon( response.getMsg(), 0);
                            }
                        }
                    });
        } else {//新增地址
            final AddressApi api = ApiClient.getApiRetrofit().create(AddressApi.class);
            // Same order as updateAddress without the id: name, province, city, detail, mobile,
            // district.
            api.createAddress(name, province, city, detail, mobile, district).compose(CreateDeliveryAddressAty.this.bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriberNew<BaseResponse>(this) {
                        @Override
                        public boolean onCustomError(Throwable t) {
                            progressDialog.dismiss();
                            return false;
                        }

                        @Override
                        public void onSuccess(BaseResponse response) {
                            progressDialog.dismiss();

                            if (response.getCode() == 1) {
                                DeliveryListAty.start(activityContext);
                                finish();
                            } else {
                                App.getInstance().showToastIcon( response.getMsg(), 0);
                            }
                        }
                    });
        }

    }

    @Override
    public void onBackPressed() {
        // When changes exist, the dialog shown by hasUnsavedChanges decides whether to finish, so
        // the default back handling is skipped.
        if (hasUnsavedChanges()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * 判断是否有未保存的数据
     */
    private boolean hasUnsavedChanges() {
        // Both shows the confirmation dialog and returns whether it did, so callers must not show
        // one of their own.
        boolean isChanged = false;
        //如果是修改地址，对比每个字段值是否改变
        if (deliveryAddress != null) {
            //对比数据是否改变了
            String a = new Gson().toJson(deliveryAddress);
            // newDA is a copy, so deliveryAddress stays the baseline for the next check.
            DeliveryAddress newDA = new Gson().fromJson(a, DeliveryAddress.class);
            newDA.setName(nameEdit.getText().toString().trim());
            newDA.setMobile(mobileEdit.getText().toString().trim());
            newDA.setProvince(province);
            newDA.setCity(city);
            newDA.setDistrict(district);
            newDA.setAddress(detailEdit.getText().toString().trim());
            String b = new Gson().toJson(newDA);
            // Counts as changed only when the form is complete and the JSON differs. Example:
            // renaming "A" to "B" with every other field filled gives a different b, so the save
            // prompt appears; a form with a blank field exits without prompting.
            if (confirmButton.isEnabled() && !a.equals(b)) {
                isChanged = true;
            }

            if (isChanged) {
                new MaterialDialog.Builder(CreateDeliveryAddressAty.this)
                        .content("信息有改动，是否保存改动？")
                        .positiveText("保存")
                        .negativeText("不保存")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                // Save goes through submitAddress, which finishes the screen only
                                // after a successful response.
                                submitAddress();
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Discard closes the form without sending anything.
                        CreateDeliveryAddressAty.this.finish();
                    }
                }).show();
            }


        } else {
            // In create mode any non-blank text field counts as unsaved input.
            if (!TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                isChanged = true;
            }
            if (!TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
                isChanged = true;
            }
            // The region counts only when all three parts are set, which happens only through the
            // picker.
            if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(district)) {
                isChanged = true;
            }
            if (!TextUtils.isEmpty(detailEdit.getText().toString().trim())) {
                isChanged = true;
            }

            if (isChanged) {
                new MaterialDialog.Builder(CreateDeliveryAddressAty.this)
                        .content("退出后不保存已填写的内容，您确定退出本次编辑吗？")
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                // Here the positive button discards the input and closes, while
                                // the negative one only dismisses the dialog and keeps editing.
                                CreateDeliveryAddressAty.this.finish();
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
            }

        }


        return isChanged;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up every view by id.
        setContentView(R.layout.activity_create_delivery_address);
        initView();
    }
}
