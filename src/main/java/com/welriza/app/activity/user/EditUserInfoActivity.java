/*
 * Edits the user's profile. bindUserInfo fills the base class's form from the UserInfo and role
 * passed in the Intent and snapshots them as originalData, collectFormData reads the form back
 * into editedData, and hasChanges compares their Gson JSON. Saving, through the right title button
 * or by confirming on back, sends the fields to UserApi. On success it stores the result, posts an
 * event, tracks the profile and queues any award toasts through the handler before finishing.
 * Without changes, both back and save just close the screen.
 */
package com.welriza.app.activity.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.login.BaseUserInfoAty;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.Award;
import com.welriza.app.bean.edit_user.PostData;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.database.UserInfoDao;
import com.welriza.app.function.imageloader.glide.CropCircleTransformation;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.SensorsTracker;
import com.google.gson.Gson;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import api.UserApi;

public class EditUserInfoActivity extends BaseUserInfoAty {
    private static final String USER_INFO_KEY = "userinfo";
    private static final String ROLE_KEY = "role";
    /**
     * Request code passed to startActivityForResult when the screen is launched from a fragment.
     */
    public static final int REQUEST_CODE_EDIT = 10;

    private static final int MSG_SHOW_TOAST = 1;

    private UserInfoDao userInfoDao;
    private UserApi userApi = ApiClient.getApiRetrofit().create(UserApi.class);


    /**
     * Snapshot of the incoming profile, built once in bindUserInfo; it stays null if the Intent
     * lacked either extra.
     */
    private PostData originalData;
    /**
     * Rebuilt from the form on every collectFormData call, so it always reflects the latest input.
     */
    private PostData editedData;

    /**
     * Gender is taken from the base class field, not from a text view, so it changes only when
     * that field is updated. Line breaks are removed from the school text before it is stored.
     */
    private void collectFormData() {
        final String real_name = etRealName.getText().toString().trim();
        final String nick = etNick.getText().toString().trim();
        final String birthdate = etBirthdate.getText().toString().trim();
        final String graduation_year = etGraduate.getText().toString().trim();
        final String province = etProvince.getText().toString().trim();

        final String school = etSchool.getText().toString().trim().replaceAll("\n", "");
        final String slogan = etSlogan.getText().toString().trim();

        editedData = new PostData();
        editedData.real_name = real_name;
        editedData.nickname = nick;
        editedData.gender = gender;
        editedData.birthdate = birthdate;
        editedData.graduation_year = graduation_year;
        editedData.province = province;
        editedData.school = school;
        editedData.signature = slogan;
    }


    private void bindUserInfo() {
        // Both extras are required; start and startForResult always put them.
        if (!getIntent().hasExtra(USER_INFO_KEY) || !getIntent().hasExtra(ROLE_KEY)) {
            return;
        }

        // The -10 default cannot apply, because the role extra was checked above.
        selectedIndex = getIntent().getIntExtra(ROLE_KEY, -10);
        final UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra(USER_INFO_KEY);
        // Snapshot taken before the form is filled, so hasChanges compares against the UserInfo
        // passed in rather than against what the views show.
        originalData = PostData.create(userInfo);

        final String avatar = userInfo.getAvatar();
        final String nickname = userInfo.getNickname();
        final String real_name = userInfo.getReal_name();
        final String genderStr = userInfo.getGenderStr();
        final String birthdate = userInfo.getBirthdate();
        final String graduation_year = userInfo.getGraduation_year();
        final String province = userInfo.getProvince();
        final String school = userInfo.getSchool();
        final String signature = userInfo.getSignature();

        // Gender goes straight into the shared field, and only its display string goes into etSex.
        gender = userInfo.getGender();

        if (TextUtils.isEmpty(avatar)) {
            ivAvatar.setImageResource(R.drawable.img_avantar_default);
        } else {
            Glide.with(this)
                    .load(avatar)
                    .transform(new CropCircleTransformation(EditUserInfoActivity.this))
                    .placeholder(R.drawable.img_avantar_default)
                    .error(R.drawable.img_avantar_default)
                    .into(ivAvatar);
        }

        etNick.setText(nickname);
        etRealName.setText(real_name);
        etSex.setText(genderStr);
        etBirthdate.setText(birthdate);
        etProvince.setText(province);
        etSchool.setText(school);
        etSlogan.setText(signature);
        etGraduate.setText(graduation_year);

        // The role decides which rows show: 1 and 3 show the birthday and graduation rows, 4 shows
        // them with alternative label texts, and 2 hides the graduation row. Any other value
        // leaves rows and labels as the layout defines them.
        switch (selectedIndex) {
            case 1:
            case 3:
                tvBirthday.setText("生日");
                birthdayRow.setVisibility(View.VISIBLE);
                tvGraduate.setText("高中毕业时间");
                graduateRow.setVisibility(View.VISIBLE);
                etGraduate.setText(graduation_year);
                break;
            case 4:
                tvBirthday.setText("孩子生日");
                birthdayRow.setVisibility(View.VISIBLE);
                tvGraduate.setText("孩子高中毕业时间");
                graduateRow.setVisibility(View.VISIBLE);
                etGraduate.setText(graduation_year);
                break;
            case 2:
                tvBirthday.setText("生日");
                birthdayRow.setVisibility(View.VISIBLE);
                graduateRow.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Re-reads the form first, so every call reflects current input. Gson writes a class's fields
     * in a fixed order, so equal strings mean every field matches. If originalData is null it
     * serializes as "null", and any form counts as changed.
     */
    private boolean hasChanges() {
        collectFormData();

        final Gson gson = new Gson();
        final String origin = gson.toJson(originalData);
        final String edited = gson.toJson(editedData);

        if (origin.equals(edited)) {
            return false;
        } else {
            return true;
        }
    }

    private void submitChanges() {

        if (!hasChanges()) {
            finish();
            return;
        }

        collectFormData();

        // Nickname is the only field checked here; the request is not sent when it is empty.
        if (TextUtils.isEmpty(editedData.nickname)) {
            App.getInstance().showToastIcon("昵称不能为空，请填写昵称", Toast.LENGTH_SHORT);
            return;
        }

        // Disabling the save button blocks a second submit while the request runs; both onNext and
        // onError enable it again.
        findViewById(R.id.tv_right).setEnabled(false);
        // Role 2 sends an empty graduation year whatever the form holds, matching its hidden row;
        // the last two arguments are always empty.
        userApi.saveUserInfo(editedData.real_name,
                editedData.nickname,
                editedData.signature,
                editedData.gender,
                editedData.birthdate,
                selectedIndex == 2 ? "" : editedData.graduation_year,
                editedData.province,
                editedData.school,
                "",
                "")
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<UserInfo>(this) {
                    @Override
                    public void onNext(UserInfo userInfo) {
                        super.onNext(userInfo);
                        findViewById(R.id.tv_right).setEnabled(true);
                        if (userInfo == null) {
                            App.getInstance().showToastIcon("提交失败", Toast.LENGTH_SHORT);
                            return;
                        }

                        // Only code 1 counts as success; a null body or any other code shows the
                        // failure toast and keeps the screen open.
                        if (userInfo.getCode() == 1) {
                            App.getInstance().showToastIcon("个人信息修改成功", Toast.LENGTH_SHORT);
                            App.getInstance().setGuideShown(userInfo.is_complete());
                            userInfoDao.saveOrUpdate(userInfo);
                            // Event id 10000 carries the saved UserInfo; 10001 in onUploadSuccess
                            // carries an empty string.
                            EventBus.getDefault().post(new Event<>(C.EventCode.EC_10000, userInfo));

                            // Awards are toasted only when the profile is complete. The first is
                            // shown at once, and each later one is posted 3000 ms after this loop
                            // runs.
                            if (userInfo.is_complete() && userInfo.getAwards() != null && userInfo.getAwards().size() > 0) {
                                for (int i = 0; i < userInfo.getAwards().size(); i++) {
                                    final Award award = userInfo.getAwards().get(i);
                                    final Message message = handler.obtainMessage(MSG_SHOW_TOAST, award.getDes());
                                    if (i > 0) {
                                        handler.sendMessageDelayed(message, 3000);
                                    } else {
                                        handler.sendMessage(message);
                                    }
                                }
                            }
                            final HashMap<String, Object> map = new HashMap<>();
                            map.put("id", userInfo.getUser_id());
                            map.put("角色", userInfo.getRoleStr());
                            // Empty strings are replaced with the literal "<null>" before
                            // tracking, and for role 2 the graduation year is always reported that
                            // way.
                            map.put("性别", "".equals(userInfo.getGenderStr()) ? "<null>" : userInfo.getGenderStr());
                            map.put("省份", "".equals(userInfo.getProvince()) ? "<null>" : userInfo.getProvince());
                            map.put("学校", "".equals(userInfo.getSchool()) ? "<null>" : userInfo.getSchool());
                            map.put("毕业时间", userInfo.getRole() == 2 ? "<null>" : userInfo.getGraduation_year());

                            SensorsTracker.INSTANCE.profileSetWithUid(EditUserInfoActivity.this, userInfo.getUser_id(), map);
                            SensorsTracker.INSTANCE.login2(userInfo.getUser_id());

                            // Nothing removes the queued award messages, and the toast goes
                            // through App, so they still show after finish.
                            finish();
                        } else {
                            App.getInstance().showToastIcon("提交失败", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        findViewById(R.id.tv_right).setEnabled(true);
                    }
                });
    }


    public static void start(Context context, UserInfo userInfo, int role) {
        Intent intent = new Intent(context, EditUserInfoActivity.class);
        intent.putExtra(USER_INFO_KEY, userInfo);
        intent.putExtra(ROLE_KEY, role);
        context.startActivity(intent);
    }

    public static void startForResult(Context context, Fragment fragment, UserInfo userInfo, int role) {
        Intent intent = new Intent(context, EditUserInfoActivity.class);
        intent.putExtra(USER_INFO_KEY, userInfo);
        intent.putExtra(ROLE_KEY, role);
        fragment.startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    @Override
    public void onUploadSuccess() {
        EventBus.getDefault().post(new Event<>(C.EventCode.EC_10001, ""));
    }

    @Override
    public void onBackPressed() {
        // Unsaved edits prompt for save or discard. Save runs submitChanges, which keeps the
        // screen open if validation or the request fails.
        if (hasChanges()) {
            new AlertDialog.Builder(this)
                    .setTitle("是否保存修改?")
                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            submitChanges();
                        }
                    })
                    .setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_userinfo);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the toolbar back icon through the same unsaved-changes check as the
                // system back key.
                onBackPressed();
            }
        });
        findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChanges();
            }
        });

        initViews();
        bindUserInfo();

        // Created only here, after binding; it is first used in the save callback.
        userInfoDao = new UserInfoDao(activityContext);
    }

    /**
     * No Looper is passed, so the handler uses the thread creating the activity, the main thread,
     * and award toasts run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_TOAST) {
                App.getInstance().showToastIcon((String) msg.obj, Toast.LENGTH_SHORT);
            }
        }
    };
}
