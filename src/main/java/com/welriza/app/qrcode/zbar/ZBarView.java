/*
 * Supplies the decoding step for a camera scanning view. Each preview frame arrives as raw bytes,
 * is wrapped as a ZBar gray image, is cropped to the on-screen scan box when that box fits, and is
 * then scanned. The scanner is configured once from the constructor, and processData depends on
 * that setup. The first symbol with non-empty text is returned, or null when nothing decodes.
 */
package com.welriza.app.qrcode.zbar;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.zbar.BarcodeFormat;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

public class ZBarView extends QRCodeView {
    private ImageScanner scanner;

    static {
        //load c components
        System.loadLibrary("iconv");
    }

    /**
     * 扫码实现类实例化
     *
     * @param context
     * @param attrs
     */
    public ZBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ZBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initScanner();
    }


    private String decodeImage(Image barcode) {
        // scanImage returns how many symbols it found; a result of 0 skips the loop and yields
        // null.
        int scanResult = scanner.scanImage(barcode);
        if (scanResult != 0) {
            for (Symbol symbol : scanner.getResults()) {
                String result = symbol.getData();
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * 扫码二维码配置
     */
    public void initScanner() {
        scanner = new ImageScanner();
        // A density of 3 makes ZBar examine every third line in each direction, which is faster
        // but can miss small codes.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
        // Symbol id 0 addresses every symbology, so all formats are switched off first and only
        // those enabled in the loop below stay active.
        scanner.setConfig(0, Config.ENABLE, 0);

        for (BarcodeFormat format : BarcodeFormat.ALL_FORMATS) {
            scanner.setConfig(format.getId(), Config.ENABLE, 1);
        }
    }

    /**
     * 实现解析功能的方法
     *
     * @param dataoff 图片信息
     * @param width   宽
     * @param height  高
     * @param isPortrate   方向
     * @return
     */
    @Override
    public String processData(byte[] dataoff, int width, int height, boolean isPortrate) {
        // Y800 reads the data as one 8-bit gray value per pixel, so only width*height bytes are
        // used.
        Image barcode = new Image(width, height, "Y800");
        Rect rect = mScanBoxView.getScanBoxAreaRect(height);
        // The crop is skipped in portrait mode and whenever the box would pass the frame edge. For
        // example, with a 1280-wide frame and a box at left 900 with width 500, the box reaches
        // 1400, which is more than 1280, so the whole frame is scanned.
        if (rect != null && !isPortrate
                && rect.left + rect.width() <= width && rect.top + rect.height() <= height) {
            barcode.setCrop(rect.left, rect.top, rect.width(), rect.height());
        }
        barcode.setData(dataoff);
        return decodeImage(barcode);
    }
}
