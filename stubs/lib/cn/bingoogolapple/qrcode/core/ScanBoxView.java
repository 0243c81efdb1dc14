/*
 * Stand-in for BGAQRCode-Android's ScanBoxView (cn.bingoogolapple:bga-qrcode-* is not served
 * here). It draws no scan box, so it gives no box area and the whole frame is scanned.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class ScanBoxView extends View {

    public ScanBoxView(Context context) {
        super(context);
    }

    public Rect getScanBoxAreaRect(int previewHeight) {
        return null;
    }
}
