/*
 * Shows a prompt asking the user to complete their profile, in one of two modes chosen by the
 * "mode" extra: a signup-success message with a fixed icon, or a welcome-back message with the
 * user's avatar. The create*Intent factories set the mode and UserInfo extras that onCreate reads,
 * and the launch* helpers just start those intents. The confirm button opens profile editing with
 * the user's role and the cancel link goes to the main screen. Both close this page and record a
 * tracking event.
 */
package com.welriza.app.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welriza.app.R;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.user.EditUserInfoActivity;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.function.imageloader.glide.CropCircleTransformation;
import com.welriza.app.util.SensorsTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 完善个人信息提示页
 */
public class PerfectInfoTipActivity extends BaseActivity {

	/**
	 * Intent values for the "mode" extra. ModeDef limits annotated ints to these two at compile
	 * time only (SOURCE retention), so onCreate still has to compare the value at runtime.
	 */
	public static final int MODE_WELCOME_BACK = 150;   				// 欢迎回来
	public static final int MODE_SIGNUP_SUCCESS = 920;      // 注册成功

	@IntDef({MODE_WELCOME_BACK, MODE_SIGNUP_SUCCESS})
	@Retention(RetentionPolicy.SOURCE)
	public @interface ModeDef {
	}

	/**
	 * Set from the intent in onCreate and read by the confirm listener when it opens the edit
	 * screen.
	 */
	private UserInfo userInfo;

	private ImageView iconView;
	private TextView titleView;
	private TextView subtitleView;
	private Button confirmButton;
	private TextView cancelView;

	public static void launchWelcome(Context context, UserInfo userInfo) {
		context.startActivity(createWelcomeIntent(context, userInfo));
	}

	public static void launchSignupSuccess(Context context, UserInfo userInfo) {
		context.startActivity(createSignupSuccessIntent(context, userInfo));
	}

	/**
	 * Returns the intent without starting it, so callers such as the role screen can launch it
	 * together with other activities.
	 */
	public static Intent createWelcomeIntent(Context context, UserInfo userInfo) {
		Intent intent = new Intent(context, PerfectInfoTipActivity.class);
		intent.putExtra("mode", MODE_WELCOME_BACK);
		intent.putExtra("userInfo", userInfo);
		return intent;
	}

	public static Intent createSignupSuccessIntent(Context context, UserInfo userInfo) {
		Intent intent = new Intent(context, PerfectInfoTipActivity.class);
		intent.putExtra("mode", MODE_SIGNUP_SUCCESS);
		intent.putExtra("userInfo", userInfo);
		return intent;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout
		setContentView(R.layout.activity_perfect_info);

		// Init appearance
		iconView = findViewById(R.id.icon);
		titleView = findViewById(R.id.tv_title);
		subtitleView = findViewById(R.id.tv_subtitle);
		confirmButton = findViewById(R.id.btn_confirm);
		cancelView = findViewById(R.id.tv_cancel);

		// Actions
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsTracker.INSTANCE.trackEventByName(PerfectInfoTipActivity.this,"注册成功_完善信息_点击");
				EditUserInfoActivity.start(PerfectInfoTipActivity.this, userInfo, userInfo.getRole());
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsTracker.INSTANCE.trackEventByName(PerfectInfoTipActivity.this,"注册成功_以后再说_点击");
				MainActivity.start2(PerfectInfoTipActivity.this);
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		// Get params
		@ModeDef int mode = getIntent().getIntExtra("mode", MODE_WELCOME_BACK);
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		if (userInfo == null) {
			finish();
			return;
		}

		// Bind data
		String titleStr = "";
		String subtitleStr = "";
		if (mode == MODE_SIGNUP_SUCCESS) {
			iconView.setImageResource(R.drawable.img_signup_success);
			titleStr = "注册成功!";
			subtitleStr = "您已可以使用除【测试】外的全部功能\n完善个人信息可获得 50 个质子，并解锁【测试】功能";
		} else if (mode == MODE_WELCOME_BACK) {
			String avatarPath = userInfo.getAvatar();
			if (TextUtils.isEmpty(avatarPath)) {
				// Both loads skip the memory and disk caches, so the avatar is fetched again each
				// time. An empty path shows the default avatar; otherwise the default is the
				// placeholder while the load runs.
				Glide.with(this).load(R.drawable.display_avatar_default).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).transform(new CropCircleTransformation(this)).into(iconView);
			} else {
				Glide.with(this).load(avatarPath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.display_avatar_default).transform(new CropCircleTransformation(this)).into(iconView);
			}
			titleStr = "欢迎回来!";
			subtitleStr = "您的【测试】功能尚未解锁\n完善个人信息可解锁【测试】功能，并获得 50 个质子";
		}
		// Turns literal backslash-n pairs into line breaks; the strings above already contain real
		// newlines, so for them this changes nothing.
		titleView.setText(titleStr.replace("\\n", "\n"));
		subtitleView.setText(subtitleStr.replace("\\n", "\n"));
	}
}
