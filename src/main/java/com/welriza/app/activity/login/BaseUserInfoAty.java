/*
 * Provides the shared logic of a profile-editing screen. initViews binds the nickname, real name,
 * school, province, slogan, gender, birthdate and graduation-year fields and the avatar button,
 * and every tap goes through the one onClick switch. Each picker writes its choice straight into
 * its field, and the gender picker also sets gender, so subclasses read the form from these public
 * fields. The avatar flow runs from a permission request to the album or camera, then the crop
 * screen, then an upload, all chained through onActivityResult; it ends in the subclass's
 * onUploadSuccess. The province list is fetched on first use and cached in provinces.
 */
package com.welriza.app.activity.login;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.clipimage.ClipImageActivity;
import com.welriza.app.adapter.ProvinceAdapter;
import com.welriza.app.bean.Province;
import com.welriza.app.function.imageloader.glide.CropCircleTransformation;
import com.welriza.app.function.upload_avatar.AlbumPicker;
import com.welriza.app.function.upload_avatar.AvatarImageResolver;
import com.welriza.app.function.upload_avatar.PhotoCaptureUtil;
import com.welriza.app.function.upload_avatar.UploadAvatarUtil;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.CallbackErrorHandler;
import com.welriza.app.network.SimpleResultCallback;
import com.welriza.app.util.EmojiFilter;
import com.welriza.app.util.KeyboardUtil;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.SpecialCharFilter;
import com.welriza.app.widget.dialog.PermissionDialog;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import api.ErrorHandler;
import api.SchoolApi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

/**
 * Implements OnClickListener itself so that one switch dispatches every tappable field; subclasses
 * must supply onUploadSuccess.
 */
public abstract class BaseUserInfoAty extends BaseActivity implements View.OnClickListener {

    /**
     * Request code given to the crop screen; onActivityResult matches it to read the cropped file
     * path, apart from the album and camera codes it also handles.
     */
    public static final int REQUEST_CODE_CLIP_AVATAR = 22;
    public TextView tvBirthday;
    public TextView tvGraduate;
    public View birthdayRow;
    public View graduateRow;
    public EditText etNick;
    public EditText etRealName;
    public EditText etSchool;
    public TextView etProvince;
    public EditText etSlogan;
    public TextView etSex;
    public TextView etGraduate;
    public TextView etBirthdate;

    private TextView tvSloganLimit;
    /**
     * Set only by the gender picker: 1 for the first option and 2 for the second; it stays 0 until
     * the user picks, unless a subclass sets it.
     */
    public int gender;
    /**
     * Path of the last cropped avatar, read from the crop result and handed to the upload.
     */
    public String croppedAvatarPath;
    /**
     * Temp file path for the camera photo; it must survive from requestCameraPermission until the
     * camera result, which reads it to start the crop screen.
     */
    public String cameraImagePath;
    /**
     * Cached province list; null means not fetched yet, which makes showProvincePicker load it
     * over the network first.
     */
    public List<Province> provinces;
    public ImageView ivAvatar;
    public int selectedIndex;

    /**
     * Receives the upload outcome. Success defers to the subclass hook; failure only logs the
     * message and shows a toast, so the avatar preview already loaded stays on screen.
     */
    private UploadAvatarUtil.AvatarUploadCallback avatarUploadCallback = new UploadAvatarUtil.AvatarUploadCallback() {
        @Override
        public void onSuccess() {
            BaseUserInfoAty.this.onUploadSuccess();
        }

        @Override
        public void onError(Throwable throwable) {
            LogUtil.error(throwable.getMessage());
            App.getInstance().showToast("上传头像失败");
        }
    };

    /**
     * Looks up every form view and attaches the listeners. It must run after the layout is set and
     * before any picker or result handler, since they all use these fields.
     */
    public void initViews() {
        findViewById(R.id.btn_choose_avatar).setOnClickListener(this);
        birthdayRow = findViewById(R.id.birthday_row);
        graduateRow = findViewById(R.id.graduate_row);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        tvGraduate = (TextView) findViewById(R.id.tv_graduate);
        etBirthdate = (TextView) findViewById(R.id.et_birthdate);
        etSex = (TextView) findViewById(R.id.et_sex);
        etGraduate = (TextView) findViewById(R.id.et_graduate);
        etProvince = (TextView) findViewById(R.id.et_province);
        etRealName = (EditText) findViewById(R.id.et_realname);
        etNick = (EditText) findViewById(R.id.et_nick);
        etSchool = (EditText) findViewById(R.id.et_school);
        etSchool.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Acts only on the key-down of an Enter key event; returning false for anything
                // else, including editor actions that arrive with a null event, leaves the default
                // editor behaviour in place.
                if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                KeyboardUtil.hideKeyboardFromView(etSchool, activityContext);
                return true;
            }
        });
        tvSloganLimit = (TextView) findViewById(R.id.tv_slogan_limit);
        etSlogan = (EditText) findViewById(R.id.et_slogan);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        // 设置限制输入内容长度限制
        etNick.setFilters(new InputFilter[]{new EmojiFilter(), new SpecialCharFilter(), new InputFilter.LengthFilter(16)});
        etRealName.setFilters(new InputFilter[]{new EmojiFilter(), new SpecialCharFilter(), new InputFilter.LengthFilter(16)});
        etSchool.setFilters(new InputFilter[]{new EmojiFilter(), new SpecialCharFilter(), new InputFilter.LengthFilter(32)});
        // The slogan has no EmojiFilter and a cap of 64, the same figure the counter below shows.
        etSlogan.setFilters(new InputFilter[]{new SpecialCharFilter(), new InputFilter.LengthFilter(64)});

        etSlogan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts UTF-16 chars, the same unit LengthFilter uses, so the counter reads 64/64
                // exactly at the cap; 10 typed characters show 10/64. It updates only on edits.
                int len = editable.toString().length();
                tvSloganLimit.setText(len + "/64");
            }
        });

        // These TextViews act as buttons; their taps reach onClick, which opens the matching
        // picker.
        etBirthdate.setOnClickListener(this);
        etSex.setOnClickListener(this);
        etGraduate.setOnClickListener(this);
        etProvince.setOnClickListener(this);
    }

    /**
     * Index 0 goes through the storage permission and any other index through the camera
     * permission; the picking itself starts only from the permission result callbacks.
     */
    private void showAvatarSourceDialog() {
        new AlertDialog.Builder(this).setItems(new String[]{"从相册选择", "拍照"}, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    requestStoragePermission();
                } else {
                    requestCameraPermission();
                }
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }).show();
    }

    /**
     * Opens the date picker on today's date, or on the date already in the field if it parses as
     * yyyy/MM/dd. If parsing fails, the exception is printed and the picker falls back to today.
     */
    private void showBirthdayPicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);  // 月份从0开始
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String selectedDate = etBirthdate.getText().toString().trim();
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        try {
            if (!TextUtils.isEmpty(selectedDate)) {
                Date date = df.parse(selectedDate);
                // The calendar is reused only to split the parsed date into fields; month stays
                // 0-based, as DatePickerDialog expects.
                calendar.setTime(date);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is 0-based, hence the +1. The pattern writes the same yyyy/MM/dd
                // shape the parser above reads, so month index 0 and day 5 become /01/05.
                etBirthdate.setText(String.format("%1$d/%2$02d/%3$02d", year, monthOfYear + 1, dayOfMonth));
            }
        }, year, month, day).show();
    }

    /**
     * Offers five consecutive years starting from the current one: current year Y gives Y to Y+4.
     * The chosen string is copied into the field unchanged.
     */
    private void showGraduateYearPicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        final String[] years = new String[5];
        for (int i = 0; i < years.length; i++) {
            years[i] = "" + year;
            year++;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setItems(years, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                etGraduate.setText(years[which]);
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        dialog.show();
    }

    /**
     * Works in two passes. With provinces cached, it shows the list. Otherwise it fetches, caches
     * a non-empty response and calls itself again, which now takes the cached branch. A null or
     * empty response shows nothing and leaves the cache null, so the next tap fetches again.
     */
    private void showProvincePicker() {
        if (provinces != null) {
            final ProvinceAdapter adapter = new ProvinceAdapter(provinces);
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    etProvince.setText(adapter.getItem(which).getName());
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            // The fetch completes asynchronously and the activity may be finishing by then, so the
            // dialog is shown only while it is not.
            if (!isFinishing()) {
                builder.show();
            }
        } else {
            SchoolApi schoolApi = ApiClient.createRetrofit("https://static.app.example/").create(SchoolApi.class);
            schoolApi.getProvinces().enqueue(new CallbackErrorHandler<>(new SimpleResultCallback<List<Province>>() {
                @Override
                public void onFailure(Call<List<Province>> call, Throwable t) {
                    // A failed fetch goes to ErrorHandler with this activity, and provinces stays
                    // null.
                    ErrorHandler errorHandler = new ErrorHandler();
                    errorHandler.handleError(BaseUserInfoAty.this, t);
                }

                @Override
                public void onSuccess(Call<List<Province>> call, List<Province> response) {
                    if (response != null && response.size() > 0) {
                        provinces = response;
                        showProvincePicker();
                    }
                }
            }));
        }
    }

    /**
     * Keeps the shown text and the numeric gender in step: the first option sets 1, the second
     * sets 2.
     */
    private void showGenderPicker() {
        new AlertDialog.Builder(this).setItems(new String[]{"男", "女"}, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    etSex.setText("男");
                    gender = 1;
                } else {
                    etSex.setText("女");
                    gender = 2;
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }).show();
    }

    /**
     * Requests read-storage permission. The explain-reason and forward-to-settings callbacks build
     * the same PermissionDialog and differ only in the positive button text and in which scope
     * method receives it. The album opens only when every requested permission is granted; a
     * denial ends with no further action.
     */
    private void requestStoragePermission() {
        PermissionX.init(this)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                        // The dialog is shown, then configured, then passed to the scope. Only the
                        // negative button gets a listener here, and it just dismisses.
                        PermissionDialog dialog = new PermissionDialog(activityContext, "权限申请", deniedList);
                        dialog.show();
                        dialog.withNegativeText("取消")
                                .withPositiveText("好的")
                                .withNegativeClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                        // The storage explanation text is set only when there are denied
                        // permissions to explain.
                        if (deniedList.size() != 0) {
                            dialog.withContent(getString(R.string.permission_storage_icon));
                        }
                        scope.showRequestReasonDialog(dialog);
                    }
                })
                .onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                        PermissionDialog dialog = new PermissionDialog(activityContext, "权限申请", deniedList);
                        dialog.show();
                        dialog.withNegativeText("取消")
                                .withPositiveText("设置")
                                .withNegativeClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                        if (deniedList.size() != 0) {
                            dialog.withContent(getString(R.string.permission_storage_icon));
                        }
                        scope.showForwardToSettingsDialog(dialog);
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        if (allGranted) {
                            AlbumPicker.openAlbum(BaseUserInfoAty.this);
                        }
                    }
                });
    }

    /**
     * Works like requestStoragePermission, but for the camera permission and with the camera
     * explanation text. On full grant it first stores a fresh temp path in cameraImagePath and
     * then launches capture to that path, so the result handler can find the photo.
     */
    private void requestCameraPermission() {
        PermissionX.init(this)
                .permissions(Manifest.permission.CAMERA)
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                        PermissionDialog dialog = new PermissionDialog(activityContext, "权限申请", deniedList);
                        dialog.show();
                        dialog.withNegativeText("取消")
                                .withPositiveText("好的")
                                .withNegativeClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                        if (deniedList.size() != 0) {
                            dialog.withContent(getString(R.string.permission_camera_icon));
                        }
                        scope.showRequestReasonDialog(dialog);
                    }
                })
                .onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                        PermissionDialog dialog = new PermissionDialog(activityContext, "权限申请", deniedList);
                        dialog.show();
                        dialog.withNegativeText("取消")
                                .withPositiveText("设置")
                                .withNegativeClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                        if (deniedList.size() != 0) {
                            dialog.withContent(getString(R.string.permission_camera_icon));
                        }
                        scope.showForwardToSettingsDialog(dialog);
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        if (allGranted) {
                            cameraImagePath = PhotoCaptureUtil.getTempPhotoPath(BaseUserInfoAty.this);
                            PhotoCaptureUtil.takePhoto(BaseUserInfoAty.this, cameraImagePath);
                        }
                    }
                });
    }

    /**
     * Any result other than RESULT_OK is ignored, so an abandoned pick or crop leaves the previous
     * avatar and path untouched. Camera and album results both lead to the crop screen with
     * REQUEST_CODE_CLIP_AVATAR, whose result is shown and uploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            // photo taken with the camera
            case 11:
                // Uses the path saved before the camera launched; the intent data is not read in
                // this case.
                ClipImageActivity.startWithPath(this, cameraImagePath, REQUEST_CODE_CLIP_AVATAR);
                break;
            // image picked from the album
            case 33:
                // Prefers a file path resolved from the picked Uri; when the resolver returns an
                // empty string, the crop screen gets the Uri itself.
                String imagePath = AvatarImageResolver.getPath(activityContext, data.getData());
                if (imagePath.equals("")) {
                    ClipImageActivity.startWithUri(this, data.getData(), REQUEST_CODE_CLIP_AVATAR);
                } else {
                    ClipImageActivity.startWithPath(this, imagePath, REQUEST_CODE_CLIP_AVATAR);
                }
                break;
            case REQUEST_CODE_CLIP_AVATAR:
                // Reads the cropped file path from the crop_image extra of the crop result.
                croppedAvatarPath = data.getStringExtra("crop_image");
                // Memory and disk caching are both skipped, so a new file at a path used before is
                // always decoded afresh into the circular preview.
                Glide.with(this).load(new File(croppedAvatarPath)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).
                        transform(new CropCircleTransformation(activityContext)).placeholder(R.drawable.img_avantar_default).
                        error(R.drawable.img_avantar_default).into(ivAvatar);
                // The preview is set before the upload starts; the outcome arrives later through
                // avatarUploadCallback.
                new UploadAvatarUtil(activityContext).fetchStsAndUpload(this, croppedAvatarPath, avatarUploadCallback);
                break;
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Dispatches by view id. Ids not listed fall through and are only tracked.
        switch (v.getId()) {
            case R.id.btn_choose_avatar:
                showAvatarSourceDialog();
                break;
            case R.id.et_birthdate:
                showBirthdayPicker();
                break;
            case R.id.et_graduate:
                showGraduateYearPicker();
                break;
            case R.id.et_province:
                showProvincePicker();
                break;
            case R.id.et_sex:
                showGenderPicker();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Called after a successful avatar upload; the subclass decides what follows.
     */
    public abstract void onUploadSuccess();

}
