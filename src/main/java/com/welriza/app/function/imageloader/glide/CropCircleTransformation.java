/*
 * A Glide transformation that cuts the largest centred square out of the source bitmap and paints
 * it as a circle on a transparent ARGB_8888 bitmap of that square's size. The output bitmap comes
 * from the pool given at construction, or is newly allocated when the pool has none. It is
 * returned wrapped in a BitmapResource tied to that same pool. The requested width and height are
 * not used, so the output size depends only on the source.
 */
package com.welriza.app.function.imageloader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class CropCircleTransformation implements Transformation<Bitmap> {

    private BitmapPool pool;

    public CropCircleTransformation(Context context) {
        // The Context form takes Glide's shared bitmap pool.
        this(Glide.get(context).getBitmapPool());
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }

    public CropCircleTransformation(BitmapPool pool) {
        this.pool = pool;
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context,
                                      @NonNull Resource<Bitmap> resource,
                                      int width,
                                      int height) {
        Bitmap source = resource.get();
        // For a 300x200 source, size is 200, x is 50 and y is 0, so the square covers columns 50
        // through 249 and all rows.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The shader draws the source from its top-left corner. Translating by (-x, -y) moves the
        // centred square to the canvas origin. An already square source needs no matrix.
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // A circle of radius size/2 centred in the square touches all four edges. Pixels outside
        // it stay transparent; for size 200 the circle is centred at (100, 100) with radius 100.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        return BitmapResource.obtain(result, pool);
    }

}
