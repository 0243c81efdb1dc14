package com.welriza.app.videoplayer.surface;

import android.content.Context;
import android.view.TextureView;

/**
 * TextureView that measures itself to the video's size: until the video size is known it takes
 * the size its parent offers.
 */
public class ZXTextureView extends TextureView implements IZXSurfaceView {

    private int aspectRatio;
    private int videoWidth;
    private int videoHeight;
    private DetachedFromWindowListener detachedFromWindowListener;

    public ZXTextureView(Context context) {
        super(context);
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        requestLayout();
    }

    @Override
    public void setDetachedFromWindowListener(DetachedFromWindowListener listener) {
        this.detachedFromWindowListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0 || aspectRatio != 0) {
            setMeasuredDimension(width, height);
            return;
        }
        // Fits the video inside the offered size: e.g. a 1280x720 video in 1080x1920 gives
        // 1080x607.
        if (videoWidth * height > width * videoHeight) {
            height = width * videoHeight / videoWidth;
        } else {
            width = height * videoWidth / videoHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (detachedFromWindowListener != null) {
            detachedFromWindowListener.onDetached();
        }
    }
}
