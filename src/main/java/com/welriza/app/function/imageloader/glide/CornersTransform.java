/*
 * A Glide bitmap transformation that first lets CenterCrop scale and crop the image to the target
 * size. It then redraws that result into an ARGB_8888 bitmap as a rounded rectangle, so the
 * corners outside the arcs are transparent. The radius is set once per instance and is part of
 * equals, hashCode and the disk cache key, so transforms with different radii are cached apart.
 * The one-argument constructor keeps the default radius of 10 px.
 */
package com.welriza.app.function.imageloader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

/**
 * Rounds the corners of the bitmap returned by super.transform. The radius is in pixels.
 */
public class CornersTransform extends CenterCrop {

    private static final String ID = "com.welriza.app.function.imageloader.glide.CornersTransform";

    private float radius = 10.0f;

    public CornersTransform(Context context) {
    }

    public CornersTransform(Context context, float radius) {
        this.radius = radius;
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {

        if (source == null) {
            return null;
        }

        // Reuses a bitmap of the same size from the pool and allocates a new one only when the
        // pool returns null.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader and the rectangle share the same origin and size, so source pixels map one to
        // one. For example, a 200x100 source with radius 10 fills 200x100 with a 10 px arc at each
        // corner.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A null from super.transform passes straight through as null.
        Bitmap transformed = super.transform(pool, toTransform, outWidth, outHeight);
      return roundCorners(pool, transformed);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornersTransform && Float.compare(((CornersTransform) o).radius, radius) == 0;
    }

    @Override
    public int hashCode() {
        // Mixes the class ID hash with the radius bits, which matches equals comparing radius
        // through Float.compare.
        return ID.hashCode() * 31 + Float.floatToIntBits(radius);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Appending the radius to ID gives each radius its own cache key, for example ID followed
        // by 10.0.
        messageDigest.update((ID + radius).getBytes(CHARSET));
    }
}
