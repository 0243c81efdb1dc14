/*
 * Lets a signed-in user pick one of three roles, shown as tappable image containers, and submits
 * the choice. onCreate loads the images and wires each container to roleClickListener, which keeps
 * selectedIndex and the confirm button's enabled state in step. The confirm handler turns the
 * index into a code through getSelectedRoleCode, posts it with UserApi.chooseRole, and picks the
 * next screen from the response and the "type" extra that launch put on the intent. Pressing back
 * asks before logging out and returning to the login page.
 */
package com.welriza.app.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.user.EditUserInfoActivity;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.ActivityLauncher;
import com.welriza.app.util.ImageUtils;
import com.welriza.app.util.PreferenceUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import api.AuthApi;
import api.UserApi;
import prefs.PrefKeys;
import base.BaseResponse;

import rx.Subscriber;

/**
 * 选择角色页面
 */
public class NewChooseRoleAty extends BaseActivity {

	/**
	 * Each entry holds {clickable container, its ImageView}; entry i is role i, the same index
	 * used for roleBitmaps and roleCodes.
	 */
	private List<View[]> roleViews = new ArrayList<>();
	/**
	 * Filled in onCreate with six bitmaps: indexes 0–2 are the decoded role images, and 3–5 are
	 * the ImageUtils.toGrayscale results of the same three, in the same order.
	 */
	private List<Bitmap> roleBitmaps = new ArrayList<>();

	/**
	 * -1 means no role is picked; otherwise it is an index from 0 to 2 into roleViews and
	 * roleCodes.
	 */
	public int selectedIndex = -1;
	/**
	 * Code sent to the server for each index, e.g. index 0 sends "3" and index 2 sends "4".
	 */
	private String[] roleCodes = {"3", "2", "4"};

	private Button confirmButton;

	public View.OnClickListener roleClickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			// The tag is the index set in onCreate. There are three cases: with nothing picked,
			// this one is selected; tapping the picked one clears it; tapping another swaps. For
			// example, with 0 picked, tapping 2 puts roleBitmaps[3] on view 0 and roleBitmaps[2]
			// on view 2, and sets selectedIndex to 2.
			int index = (int) v.getTag();
			if (selectedIndex == -1) {
				setRoleImage((ImageView) roleViews.get(index)[1], index, true);
				selectedIndex = index;
				// The confirm button is enabled exactly while selectedIndex is not -1.
				confirmButton.setEnabled(true);
			} else {
				if (index == selectedIndex) {
					setRoleImage((ImageView) roleViews.get(index)[1], index, false);
					selectedIndex = -1;
					confirmButton.setEnabled(false);
				} else {
					setRoleImage((ImageView) roleViews.get(selectedIndex)[1], selectedIndex, false);
					setRoleImage((ImageView) roleViews.get(index)[1], index, true);
					selectedIndex = index;
					confirmButton.setEnabled(true);
				}
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	private String getSelectedRoleCode() {
		// Returns null when nothing is picked; the confirm handler treats that as empty and sends
		// no request.
		return selectedIndex == -1 ? null : roleCodes[selectedIndex];
	}

	private void setRoleImage(@NonNull ImageView imageView, int index, boolean isSelected) {
		if (isSelected) {
			imageView.setImageBitmap(roleBitmaps.get(index));
		} else {
			// Unselected views show the converted copy stored three slots after the original, e.g.
			// index 1 shows roleBitmaps[4].
			imageView.setImageBitmap(roleBitmaps.get(index + 3));
		}
	}

	/**
	 * The confirm handler reads these extras back; a missing "type" reads as 0.
	 */
	public static void launch(Activity context, @Nullable UserInfo userInfo, int type) {
		Intent intent = new Intent(context, NewChooseRoleAty.class);
		intent.putExtra("userInfo", userInfo);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	/**
	 * Recycles all six bitmaps; after this they can no longer be drawn, so it must not run while
	 * the role views still display them.
	 */
	public void recycleBitmaps() {
		for (Bitmap bitmap : roleBitmaps) {
			bitmap.recycle();
		}
	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; only confirming the dialog leaves, and cancelling
		// stays here.
		new MaterialDialog.Builder(this)
				.content("是否退回到登录页？")
				.positiveText("确定")
				.negativeText("取消")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
						// The login flag is cleared locally first. The logout request is fired
						// with empty callbacks, so its result and any error are ignored, and
						// navigation does not wait for it.
						PreferenceUtil.putBoolean2(NewChooseRoleAty.this.activityContext, PrefKeys.IS_LOGGED_IN, false);
						ApiClient.getApiRetrofit().create(AuthApi.class).logout().subscribe(new Subscriber<String>() {
							@Override
							public void onNext(String s) {

							}

							@Override
							public void onCompleted() {

							}

							@Override
							public void onError(Throwable e) {

							}
						});
						NewLoginActivity.start(NewChooseRoleAty.this);
						finish();
					}
				}).show();

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_role);

		confirmButton = findViewById(R.id.btn_confirm);
		confirmButton.setEnabled(false);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				String code = getSelectedRoleCode();
				// Both extras are read at click time from the intent that launched this screen.
				int type = getIntent().getIntExtra("type", 0);
				UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
				if (!TextUtils.isEmpty(code)) {
					UserApi userApi = ApiClient.getApiRetrofit().create(UserApi.class);
					userApi.chooseRole(code)
							.compose(bindToLifecycle())
							.compose(RxSchedulers.applySchedulers())
							.subscribe(new ZXSubscriber<BaseResponse>(NewChooseRoleAty.this) {
								@Override
								public void onNext(BaseResponse baseResponse) {
									super.onNext(baseResponse);
									// On success, type 0 goes to profile editing with the numeric
									// code. Type 1 goes to the main screen or, if the profile is
									// incomplete, to the main screen plus the welcome tip page.
									// Any other type leaves this screen open.
									if (baseResponse.getResult() == 1) {
										if (type == 0) {
											EditUserInfoActivity.start(NewChooseRoleAty.this, userInfo, Integer.valueOf(code));
											finish();
										} else if (type == 1) {
											if (userInfo.is_complete()) {
												MainActivity.start2(NewChooseRoleAty.this.activityContext);
												finish();
											} else {
												// MainActivity, with clear-top and single-top flags,
												// is passed first and the tip intent second to
												// ActivityLauncher.startActivities.
												Intent mainIntent = new Intent(NewChooseRoleAty.this.activityContext, MainActivity.class);
												mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
												Intent tipIntent = PerfectInfoTipActivity.createWelcomeIntent(NewChooseRoleAty.this.activityContext, userInfo);
												ActivityLauncher.startActivities(NewChooseRoleAty.this.activityContext, mainIntent, tipIntent);
												finish();
											}
										}
									} else {
										// A failure message saying the role was already chosen, or
										// that the session has expired, still sends the user to
										// the main screen. Any other failure only shows a toast
										// and keeps this screen open for a retry.
										if (baseResponse.getMsg() != null && baseResponse.getMsg().equals("you cannt choose role again")) {
											App.getInstance().showToastIcon("你已选择过身份", Toast.LENGTH_SHORT);
											MainActivity.start2(NewChooseRoleAty.this.activityContext);
											finish();
										} else if (baseResponse.getMsg() != null && baseResponse.getMsg().equals("NotLogin")) {
											App.getInstance().showToastIcon("登录过期，需重新登录", Toast.LENGTH_SHORT);
											MainActivity.start2(NewChooseRoleAty.this.activityContext);
											finish();
										} else
											App.getInstance().showToastIcon("选择身份失败", Toast.LENGTH_SHORT);
									}
								}

								@Override
								public void onError(Throwable e) {
									super.onError(e);
								}
							});
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});


		Resources resources = getResources();
		Bitmap bmpStudent = BitmapFactory.decodeResource(resources, R.drawable.img_role_student);
		Bitmap bmpTeacher = BitmapFactory.decodeResource(resources, R.drawable.img_role_teacher);
		Bitmap bmpParents = BitmapFactory.decodeResource(resources, R.drawable.img_role_parents);
		roleBitmaps.add(bmpStudent);
		roleBitmaps.add(bmpTeacher);
		roleBitmaps.add(bmpParents);
		roleBitmaps.add(ImageUtils.toGrayscale(bmpStudent));
		roleBitmaps.add(ImageUtils.toGrayscale(bmpTeacher));
		roleBitmaps.add(ImageUtils.toGrayscale(bmpParents));

		roleViews.add(new View[]{findViewById(R.id.container1), findViewById(R.id.iv_student)});
		roleViews.add(new View[]{findViewById(R.id.container2), findViewById(R.id.iv_teacher)});
		roleViews.add(new View[]{findViewById(R.id.container3), findViewById(R.id.iv_parents)});
		// Tags each container with its index for roleClickListener and starts every image in its
		// unselected form.
		for (int i = 0; i < roleViews.size(); i++) {
			roleViews.get(i)[0].setTag(i);
			roleViews.get(i)[0].setOnClickListener(roleClickListener);
			setRoleImage((ImageView) roleViews.get(i)[1], i, false);
		}
	}
}
