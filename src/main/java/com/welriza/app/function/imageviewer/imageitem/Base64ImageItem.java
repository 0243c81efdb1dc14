/*
 * Shows an image stored as base64 text in the local LitePal database: load looks up the row by
 * key, decodes its text to bytes and has Glide turn them into a bitmap that is handed to the host.
 * The key is the item's only own state, and it is carried through Parcel round trips after the
 * superclass fields.
 */
package com.welriza.app.function.imageviewer.imageitem;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welriza.app.bean.db.Base64Image;
import com.welriza.app.function.imageviewer.ImageViewerHost;

import java.util.List;

import org.litepal.crud.DataSupport;

public class Base64ImageItem extends BaseImageItem {

    private String key;

    public Base64ImageItem(String key) {
        this.key = key;
    }

    @Override
    public void load(final ImageViewerHost host) {
        // Only the first matching row is used. With no match the method returns without calling
        // the host at all, so no loading state is shown either.
        final List<Base64Image> list = DataSupport.where("key = ?", key).find(Base64Image.class);
        if (list != null && list.size() > 0) {
            String base64 = list.get(0).getBase64Str();
            // The first 22 characters of the stored text are skipped before decoding. The stored
            // string must therefore be at least that long, or substring throws.
            byte[] decodedString = Base64.decode(base64.substring(22), Base64.DEFAULT);
            Glide.with(host.context())
                    .asBitmap()
                    .load(decodedString)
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first and the key last; the Parcel constructor below must read them
        // back in that same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.key);
    }

    public Base64ImageItem(Parcel in) {
        super(in);
        this.key = in.readString();
    }

    public static final Parcelable.Creator<Base64ImageItem> CREATOR = new Parcelable.Creator<Base64ImageItem>() {
        @Override
        public Base64ImageItem createFromParcel(Parcel source) {
            return new Base64ImageItem(source);
        }

        @Override
        public Base64ImageItem[] newArray(int size) {
            return new Base64ImageItem[size];
        }
    };
}
