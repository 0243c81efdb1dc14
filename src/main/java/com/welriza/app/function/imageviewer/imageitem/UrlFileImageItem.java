/*
 * Image item that can carry two sources: path, which load shows, and url, which loadUrlBitmap
 * loads only on request. Local paths are probed for their size first. Small files go straight to a
 * Glide bitmap, and large ones are passed to the host's large-image view. Paths starting with http
 * are fetched through Glide with its default caching. Instances are built empty and filled by the
 * setters, or rebuilt from a Parcel.
 */
package com.welriza.app.function.imageviewer.imageitem;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welriza.app.function.imageviewer.ImageViewerHost;

public class UrlFileImageItem extends BaseImageItem {

    private String url;
    private String path;

    /**
     * Used together with setPath and setUrl; both fields stay null until they are set.
     */
    public UrlFileImageItem() {
    }

    @Override
    public boolean hasUrl() {
        // Null and empty strings both count as having no url.
        return !TextUtils.isEmpty(url);
    }

    @Override
    public void load(final ImageViewerHost host) {
        // With no path nothing happens, not even showLoading.
        if (!TextUtils.isEmpty(path)) {
            host.showLoading();
            if (!path.startsWith("http")) {
                //如果图片没有过大，就直接加载图片原图，不使用缩略图
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Decoding bounds only fills outWidth and outHeight without allocating pixels.
                // When the file cannot be decoded, both stay -1, which passes the size check below
                // and sends the path on to Glide.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opts);
                // Both sides must be under 1500. For example, 1200x1400 loads here, while
                // 1200x1600 goes to showLargeImage. Disk and memory caching are both off, so the
                // file is decoded again on each load.
                if (opts.outWidth < 1500 && opts.outHeight < 1500) {
                    Glide.with(host.context())
                            .asBitmap()
                            .load(path)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    host.showBitmap(resource);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });
                } else {
                    host.showLargeImage(path);
                }
            } else {
                // Remote paths skip the size probe and keep Glide's default caching.
                Glide.with(host.context())
                        .asBitmap()
                        .load(path)
                        .into(new CustomTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                host.showBitmap(resource);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        }
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    /**
     * Loads the url image and delivers it through showOriginalBitmap, separate from the path result
     * shown by load.
     */
    public void loadUrlBitmap(final ImageViewerHost host) {
        if (hasUrl()) {
            host.showLoading();
            Glide.with(host.context())
                    .asBitmap()
                    .load(url)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            host.showOriginalBitmap(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Path is written before url. The Parcel constructor reads them in the same order, so both
        // places must change together.
        dest.writeString(this.path);
        dest.writeString(this.url);
    }

    public UrlFileImageItem(Parcel in) {
        super(in);
        this.path = in.readString();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<UrlFileImageItem> CREATOR = new Parcelable.Creator<UrlFileImageItem>() {
        @Override
        public UrlFileImageItem createFromParcel(Parcel source) {
            return new UrlFileImageItem(source);
        }

        @Override
        public UrlFileImageItem[] newArray(int size) {
            return new UrlFileImageItem[size];
        }
    };
}
