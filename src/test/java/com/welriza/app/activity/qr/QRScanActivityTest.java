/*
 * Feeds one synthetic camera preview frame holding a QR code into the scanner view. It then checks
 * that the screen finishes with the code's text as its OK result. The frame is 8-bit luminance,
 * one byte per pixel. Its size is 320×240, the same size set as the camera's preview size, so the
 * view reads the bytes as a 320×240 image.
 */
package com.welriza.app.activity.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welriza.app.BackendTest;
import com.welriza.app.R;
import com.welriza.app.qrcode.zbar.ZBarView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The QR scanner screen: a camera frame holding a QR code comes back to the caller as its text.
 */
public class QRScanActivityTest extends BackendTest {

    @Test
    public void aScannedCodeIsReturnedAsTheResult() throws Exception {
        QRScanActivity aty = Robolectric.buildActivity(QRScanActivity.class).setup().get();
        // The encoded size equals the frame size, so each matrix cell maps to one pixel without
        // scaling.
        BitMatrix qr = new QRCodeWriter().encode("https://m.example/redeem?code=PHY2CHAP", BarcodeFormat.QR_CODE, 320, 240);
        byte[] frame = new byte[320 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                // Dark modules become 0 (black) and light ones 255 (white), written row by row at
                // index y·320 + x.
                frame[y * 320 + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // The preview size must match the frame built above, or the bytes would be read with the
        // wrong width and height.
        parameters.setPreviewSize(320, 240);
        camera.setParameters(parameters);

        ((ZBarView) aty.findViewById(R.id.zbarview)).onPreviewFrame(frame, camera);
        // Running the queued main-thread work lets the result be set and the screen finish before
        // the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(aty.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(aty).getResultCode());
        assertEquals("https://m.example/redeem?code=PHY2CHAP", shadowOf(aty).getResultIntent().getStringExtra("result"));
        // Releases the camera opened for the frame's parameters.
        camera.release();
    }
}
