/*
 * A Glide transformation that redraws the source bitmap at its own size through a zero-saturation
 * colour matrix, which yields a grayscale copy. The target bitmap comes from the pool, or is
 * allocated when the pool has none, and uses the source's config. It is returned wrapped in a
 * BitmapResource of that pool. The requested width and height do not affect the output.
 */
package com.welriza.app.function.imageloader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class GrayscaleTransformation implements Transformation<Bitmap> {

    private BitmapPool pool;

    public GrayscaleTransformation(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }

    public GrayscaleTransformation(BitmapPool pool) {
        this.pool = pool;
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context,
                                      @NonNull Resource<Bitmap> resource,
                                      int width,
                                      int height) {
        Bitmap source = resource.get();
        int inputWidth = source.getWidth();
        int inputHeight = source.getHeight();
        // Bitmap.getConfig returns null for configs it cannot report, so ARGB_8888 is used in that
        // case to keep pool lookup and allocation valid.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;

        Bitmap result = pool.get(inputWidth, inputHeight, config);
        if (result == null) {
            result = Bitmap.createBitmap(inputWidth, inputHeight, config);
        }

        Canvas canvas = new Canvas(result);
        ColorMatrix saturation = new ColorMatrix();
        // A saturation of 0 maps each pixel to a weighted gray of its red, green and blue, and
        // leaves alpha as it was.
        saturation.setSaturation(0f);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(saturation));

        // The result has the source's dimensions, so the source is drawn at the origin without
        // scaling.
        canvas.drawBitmap(source, 0, 0, paint);
        return BitmapResource.obtain(result, pool);
    }

}
