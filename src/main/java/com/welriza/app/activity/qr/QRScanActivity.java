/*
 * Hosts a full-screen QR scanner that returns the first decoded text to the activity that started
 * it. onCreate sets up the title bar and registers this activity as the ZBarView delegate. onStart
 * and onStop open and release the camera as the screen becomes visible and hidden, and onDestroy
 * releases the view. A successful decode vibrates briefly, puts the text under the "result" extra
 * with RESULT_OK and finishes. Leaving through the title bar's left button finishes without
 * setting a result, so the caller sees Android's default canceled result.
 */
package com.welriza.app.activity.qr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import androidx.annotation.Nullable;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.qrcode.zbar.ZBarView;
import com.welriza.app.widget.TitleBar;

/**
 * 扫码界面
 */
public class QRScanActivity extends BaseActivity implements QRCodeView.Delegate {

    private ZBarView scanView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_scan);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setRightIcon(0);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("扫一扫");
        titleBar.setClickListener(new TitleBar.ClickListener() {
            // The right button's handler is empty, so tapping it does nothing.
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });

        scanView = (ZBarView) findViewById(R.id.zbarview);
        scanView.setDelegate(this);
    }

    @Override
    public void onDestroy() {
        scanView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Only a toast is shown; the screen stays open with no camera feed until the user leaves.
        App.getInstance().showToastIcon("打开相机出错", 0);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // A 200 ms vibration confirms the decode before the screen closes.
        vibrator.vibrate(200);

        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();

        scanView.startCamera();
        scanView.showScanRect();
        scanView.startSpot();
    }

    @Override
    public void onStop() {
        scanView.stopCamera();
        super.onStop();
    }
}
