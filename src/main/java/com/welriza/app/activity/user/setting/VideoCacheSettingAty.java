/*
 * Lets the user choose where offline videos are cached: phone storage, stored as 0, or the
 * external SD card, stored as 1, under PrefKeys.OFFLINE_VIDEO_STORAGE. onCreate first calls
 * initViews, which leaves both rows disabled and unchecked. It then reads every saved
 * OfflieVideoBean row and enables only the rows that may be chosen. With no cached videos the user
 * may switch freely, limited only by whether a card is present. Once videos exist, the choice is
 * locked to their location, or to phone storage when they are split or the card is gone, and the
 * tip text explains why.
 */
package com.welriza.app.activity.user.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.bean.db.OfflieVideoBean;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.StorageUtil;
import com.welriza.app.widget.TitleBar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import org.litepal.crud.DataSupport;

import prefs.PrefKeys;

public class VideoCacheSettingAty extends BaseActivity {

    private TitleBar titleBar;
    private LinearLayout phoneContainer;
    private CheckBox phoneCheckBox;
    private TextView phoneText;
    private LinearLayout sdContainer;
    private CheckBox sdCheckBox;
    private TextView sdText;
    private TextView tipText;

    private StorageUtil storageUtil;

    /**
     * The single %s receives the display name of the location that holds the cached videos.
     */
    private String tipFormat = "视频已缓存在%s，不同视频只能缓存在同一个存储位置，故目前无法修改离线视频缓存位置。";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cache_setting);
        initViews();

        storageUtil = new StorageUtil(this);
        boolean hasExternal = storageUtil.hasExternalStorage();
        // With no card, the preference is forced back to 0 before anything else reads it. This way
        // a stale value of 1 cannot check the SD row in the empty-list branch below.
        if (!hasExternal) {
            PreferenceUtil.putInt2(activityContext, PrefKeys.OFFLINE_VIDEO_STORAGE, 0);
        }

        // 检查已下载的视频的存储位置
        List<OfflieVideoBean> offlieVideoList = DataSupport.findAll(OfflieVideoBean.class);
        // No cached videos: which rows are enabled depends only on whether a card exists, and the
        // check mark comes from the stored preference.
        if (offlieVideoList == null || offlieVideoList.size() == 0) {
            if (hasExternal) {
                // Each setXxxStorageEnabled call also unchecks its box, so these calls must come
                // before the setChecked calls below or the check mark would be cleared.
                setPhoneStorageEnabled(true);
                setSdStorageEnabled(true);
            } else {
                setPhoneStorageEnabled(true);
                setSdStorageEnabled(false);
            }
            int storage = PreferenceUtil.getInt(this, PrefKeys.OFFLINE_VIDEO_STORAGE, 0);
            // Any non-zero value checks the SD box. Since the preference was reset to 0 when no
            // card exists, that happens only when a card is present.
            if (storage == 0) {
                phoneCheckBox.setChecked(true);
            } else {
                sdCheckBox.setChecked(true);
            }
        } else {
            int size = offlieVideoList.size();
            int phoneCount = 0;
            int sdCount = 0;
            // A storage value of 0 counts as phone and every other value as SD, so phoneCount +
            // sdCount always equals size.
            for (int i = 0; i < size; i++) {
                OfflieVideoBean offlieVideoBean = offlieVideoList.get(i);
                if (offlieVideoBean.getStorage() == 0) {
                    ++phoneCount;
                } else {
                    ++sdCount;
                }
            }
            // 如果视频全在手机存储
            if (phoneCount > 0 && phoneCount == size) {
                setPhoneStorageEnabled(true);
                setSdStorageEnabled(false);
                phoneCheckBox.setChecked(true);
                PreferenceUtil.putInt2(activityContext, PrefKeys.OFFLINE_VIDEO_STORAGE, 0);

                tipText.setText(String.format(tipFormat, "手机存储"));
                tipText.setVisibility(View.VISIBLE);
            } else if (sdCount > 0 && sdCount == size) {
                // 如果视频全在sd卡
                if (hasExternal) {
                    setPhoneStorageEnabled(false);
                    setSdStorageEnabled(true);
                    sdCheckBox.setChecked(true);
                    PreferenceUtil.putInt2(activityContext, PrefKeys.OFFLINE_VIDEO_STORAGE, 1);

                    tipText.setText(String.format(tipFormat, "外置SD卡"));
                } else { // 外置存储不可用时指向手机存储
                    setPhoneStorageEnabled(true);
                    setSdStorageEnabled(false);
                    phoneCheckBox.setChecked(true);
                    PreferenceUtil.putInt2(activityContext, PrefKeys.OFFLINE_VIDEO_STORAGE, 0);

                    tipText.setText(String.format(tipFormat, "手机存储"));
                }
                // The tip is shown in both SD sub-branches, whichever location it names.
                tipText.setVisibility(View.VISIBLE);
            } else { // 视频分布在不同位置时指向手机存储
                // For example, 2 phone videos and 1 SD video leave neither count equal to 3, so
                // the choice falls here and locks to phone storage.
                setPhoneStorageEnabled(true);
                setSdStorageEnabled(false);
                phoneCheckBox.setChecked(true);
                PreferenceUtil.putInt2(activityContext, PrefKeys.OFFLINE_VIDEO_STORAGE, 0);

                tipText.setText(String.format(tipFormat, "手机存储"));
                tipText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds the views and wires the title bar and both rows. It ends with both rows disabled and
     * unchecked and the tip hidden; onCreate relies on this baseline and enables only what
     * applies.
     */
    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        phoneContainer = (LinearLayout) findViewById(R.id.container1);
        phoneCheckBox = (CheckBox) findViewById(R.id.checkBox_1);
        phoneText = (TextView) findViewById(R.id.text1);
        sdContainer = (LinearLayout) findViewById(R.id.container2);
        sdCheckBox = (CheckBox) findViewById(R.id.checkBox_2);
        sdText = (TextView) findViewById(R.id.text2);
        tipText = (TextView) findViewById(R.id.tv_tip);
        titleBar.setTitle("离线视频缓存");
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onLeftClick(View leftView) {
                finish();
            }

            @Override
            public void onRightClick(View rightView) {

            }
        });
        // A disabled row receives no clicks on Android, which is how the lock set in onCreate
        // takes effect.
        phoneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The click acts only when the other box is checked, so tapping the row that is
                // already selected changes nothing.
                if (sdCheckBox.isChecked()) {// 点击手机，现在 sd 卡已勾选
                    phoneCheckBox.setChecked(true);
                    sdCheckBox.setChecked(false);
                    PreferenceUtil.putInt2(activityContext, PrefKeys.OFFLINE_VIDEO_STORAGE, 0);
                }
                // The tracking call runs on every click, whether or not the selection changed.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        sdContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (phoneCheckBox.isChecked()) {// 点击sd卡，现在手机存储已勾选
                    sdCheckBox.setChecked(true);
                    phoneCheckBox.setChecked(false);
                    PreferenceUtil.putInt2(activityContext, PrefKeys.OFFLINE_VIDEO_STORAGE, 1);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        tipText.setVisibility(View.GONE);
        setPhoneStorageEnabled(false);
        setSdStorageEnabled(false);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, VideoCacheSettingAty.class);
        context.startActivity(intent);
    }

    /**
     * Uses the darker text color when enabled and the lighter one when disabled, and always clears
     * the check box, so callers must set the check afterwards.
     */
    private void setPhoneStorageEnabled(boolean enabled) {
        phoneContainer.setEnabled(enabled);
        phoneText.setTextColor(Color.parseColor(enabled ? "#212223" : "#D6DAE1"));
        phoneCheckBox.setChecked(false);
    }

    /**
     * Mirrors setPhoneStorageEnabled for the SD row, including the unconditional uncheck.
     */
    private void setSdStorageEnabled(boolean enabled) {
        sdContainer.setEnabled(enabled);
        sdText.setTextColor(Color.parseColor(enabled ? "#212223" : "#D6DAE1"));
        sdCheckBox.setChecked(false);
    }
}
