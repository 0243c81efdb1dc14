/*
 * Shows a QQ group number and its QR code image, both passed in as intent extras, and lets the
 * user save that image into the device photo gallery. launch stores the two strings under the same
 * keys that readExtras later reads. onCreate inflates the layout and reads the extras, then closes
 * the screen before any view setup if either one is missing. The confirm button goes through the
 * static saveQrCode into saveQrToGallery, which loads the URL again with Glide as a Bitmap instead
 * of taking it from the ImageView.
 */
package com.welriza.app.activity.payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.function.upload_avatar.AvatarImageResolver;
import com.welriza.app.widget.TitleBar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;

public class LiveQRInfoAty extends BaseActivity {

    /**
     * These views are set only in initViews, so they stay null when onCreate finishes early
     * because an extra is missing.
     */
    private ImageView qrImage;
    private TextView groupNumText;

    /**
     * Both come from the intent in readExtras, and both are non-empty whenever initViews runs,
     * because onCreate checks them first.
     */
    private String qrUrl;
    private String groupNum;

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle("加入专属QQ群");
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });

        groupNumText = (TextView) findViewById(R.id.text1);
        qrImage = (ImageView) findViewById(R.id.image);
        View confirmBtn = findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // This activity is passed twice: as the instance that owns qrUrl, and as the
                // Context used for Glide and the content resolver.
                saveQrCode(LiveQRInfoAty.this, LiveQRInfoAty.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // The group number appears after a fixed label, so "12345" is shown as "群号：12345".
        groupNumText.setText("群号：" + groupNum);
        Glide.with(LiveQRInfoAty.this)
                .asBitmap()
                .load(qrUrl)
                .into(qrImage);
    }

    private void readExtras() {
        Intent intent = getIntent();
        groupNum = intent.getStringExtra("qqGroupNum");
        qrUrl = intent.getStringExtra("qqGroupQR");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_qr_info);
        readExtras();
        // TextUtils.isEmpty treats null and "" the same way, so a missing extra and an empty one
        // both close the screen.
        if (TextUtils.isEmpty(groupNum) || TextUtils.isEmpty(qrUrl)) {
            finish();
            return;
        }
        initViews();
    }

    /**
     * The keys "qqGroupNum" and "qqGroupQR" must match the ones readExtras uses.
     */
    public static void launch(Context context, String qqGroupNum, String qrUrl) {
        Intent intent = new Intent(context, LiveQRInfoAty.class);
        intent.putExtra("qqGroupNum", qqGroupNum);
        intent.putExtra("qqGroupQR", qrUrl);
        context.startActivity(intent);
    }

    public static void saveQrCode(LiveQRInfoAty hand, Context context) {
        hand.saveQrToGallery(context);
    }

    /**
     * The CustomTarget receives the decoded Bitmap once, and it is written to the gallery inside
     * onResourceReady.
     */
    private void saveQrToGallery(Context context) {
        Glide.with(context)
                .asBitmap()
                .load(qrUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        try {
                            // 通过Glide拿到的bitmap，调用系统方法插入系统相册
                            String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "", "");
                            // 然后通知图库更新
                            String r = AvatarImageResolver.getPath(context, Uri.parse(url));
                            // The path returned by AvatarImageResolver is turned into a file URI
                            // so the media scanner broadcast can point at the new picture.
                            Uri localUri = Uri.fromFile(new File(r));
                            Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                            context.sendBroadcast(localIntent);
                            App.getInstance().showToast("已保存到本地相册");
                        } catch (Exception e) {
                            e.printStackTrace();
                            App.getInstance().showToast("保存失败");
                        }
                    }

                    // There is nothing to release here, because the bitmap is used only inside
                    // onResourceReady and no view keeps it.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }
}
