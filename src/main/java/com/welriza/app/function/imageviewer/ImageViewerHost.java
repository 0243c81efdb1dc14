/*
 * Callbacks an image item uses to get a context and to switch its page between the loading, bitmap
 * and large-file views.
 */
package com.welriza.app.function.imageviewer;

import android.content.Context;
import android.graphics.Bitmap;

public interface ImageViewerHost {

    Context context();

    void showBitmap(Bitmap bitmap);

    void showOriginalBitmap(Bitmap bitmap);

    /**
     * 显示大图
     */
    void showLargeImage(String localPath);

    /**
     * 加载中状态
     */
    void showLoading();
}
