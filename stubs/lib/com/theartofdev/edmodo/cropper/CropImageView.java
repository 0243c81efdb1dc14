// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImageView (library not served):
// an ImageView with no crop-window gestures. The crop window is the largest rectangle of the set
// aspect ratio centred in the image, inset by 10% as the library's initial window is;
// getCroppedImage cuts it out and scales it down to fit the requested size.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Unlike the library, no drag moves this crop window, so getCroppedImage always returns the same
 * centred area for a given bitmap and settings.
 */
public class CropImageView extends ImageView {
    private Bitmap mBitmap;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private boolean mFixAspectRatio;
    private int mMinCropResultWidth;
    private int mMinCropResultHeight;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        mFixAspectRatio = true;
    }

    public void setMinCropResultSize(int minCropResultWidth, int minCropResultHeight) {
        mMinCropResultWidth = minCropResultWidth;
        mMinCropResultHeight = minCropResultHeight;
    }

    public Bitmap getCroppedImage(int reqWidth, int reqHeight) {
        if (mBitmap == null) {
            return null;
        }
        int imageWidth = mBitmap.getWidth();
        int imageHeight = mBitmap.getHeight();
        float maxWidth = imageWidth * 0.8f;
        float maxHeight = imageHeight * 0.8f;
        float cropWidth = maxWidth;
        float cropHeight = maxHeight;
        if (mFixAspectRatio && mAspectRatioX > 0 && mAspectRatioY > 0) {
            float ratio = mAspectRatioX / (float) mAspectRatioY;
            if (maxWidth / maxHeight > ratio) {
                cropWidth = maxHeight * ratio;
            } else {
                cropHeight = maxWidth / ratio;
            }
        }
        // The library's minimum result size stops the user dragging the window smaller; here it
        // only widens the cut, up to the full image.
        int width = Math.min(imageWidth, Math.max(mMinCropResultWidth, Math.max(1, Math.round(cropWidth))));
        int height = Math.min(imageHeight, Math.max(mMinCropResultHeight, Math.max(1, Math.round(cropHeight))));
        int left = (imageWidth - width) / 2;
        int top = (imageHeight - height) / 2;
        Bitmap cropped = Bitmap.createBitmap(mBitmap, left, top, width, height);
        if (reqWidth > 0 && reqHeight > 0 && (width > reqWidth || height > reqHeight)) {
            float scale = Math.min(reqWidth / (float) width, reqHeight / (float) height);
            int scaledWidth = Math.max(1, Math.round(width * scale));
            int scaledHeight = Math.max(1, Math.round(height * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, scaledWidth, scaledHeight, true);
            if (scaled != cropped && cropped != mBitmap) {
                cropped.recycle();
            }
            cropped = scaled;
        }
        return cropped;
    }
}
