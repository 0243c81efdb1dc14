package app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import com.welriza.app.function.glide.GlideRequestBuilder;
import com.welriza.app.function.glide.GlideRequestOptions;

import java.io.File;
import java.net.URL;

/**
 * Narrows the return types of RequestManager so chained calls keep GlideRequestManager and
 * GlideRequestBuilder types.
 */
public class GlideRequestManager extends RequestManager {


    public GlideRequestManager(@NonNull Glide glide,
                               @NonNull Lifecycle lifecycle,
                               @NonNull RequestManagerTreeNode treeNode,
                               @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Options that are not already GlideRequestOptions are wrapped in a new GlideRequestOptions
     * via g(options), so super.W only ever receives GlideRequestOptions.
     */
    @Override
    public void W(@NonNull RequestOptions options) {
        if (options instanceof GlideRequestOptions) {
            super.W(options);
        } else {
            super.W(new GlideRequestOptions().g(options));
        }
    }

    /**
     * Narrows the return type so chained calls stay on GlideRequestManager.
     */
    @Override
    @NonNull
    public GlideRequestManager addDefaultRequestListener(RequestListener<Object> listener) {
        return (GlideRequestManager) super.addDefaultRequestListener(listener);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Bitmap> t() {
        return (GlideRequestBuilder<Bitmap>) super.t();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> u() {
        return (GlideRequestBuilder<Drawable>) super.u();
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<File> v() {
        return (GlideRequestBuilder<File>) super.v();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<GifDrawable> w() {
        return (GlideRequestBuilder<GifDrawable>) super.w();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<File> z(@Nullable Object model) {
        return (GlideRequestBuilder<File>) super.z(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<File> A() {
        return (GlideRequestBuilder<File>) super.A();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        return (GlideRequestBuilder<Drawable>) super.load(bitmap);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<Drawable>) super.load(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> load(@Nullable File file) {
        return (GlideRequestBuilder<Drawable>) super.load(file);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> n(@Nullable Object model) {
        return (GlideRequestBuilder<Drawable>) super.n(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> load(@Nullable String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    @CheckResult
    @Deprecated
    public GlideRequestBuilder<Drawable> load(@Nullable URL url) {
        return (GlideRequestBuilder<Drawable>) super.load(url);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> load(@Nullable byte[] model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    /**
     * Keeps the superclass's synchronization on this manager. The cast requires the superclass to
     * return a GlideRequestManager.
     */
    @Override
    @NonNull
    public synchronized GlideRequestManager U(@NonNull RequestOptions options) {
        return (GlideRequestManager) super.U(options);
    }

    @Override
    @NonNull
    public synchronized GlideRequestManager r(@NonNull RequestOptions options) {
        return (GlideRequestManager) super.r(options);
    }
}
