package com.welriza.app.function.imageviewer.imageitem;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable base of the image viewer's items: the viewer passes the items to its pages as
 * fragment arguments. An item has no url unless a subclass says so.
 */
public abstract class BaseImageItem implements ImageSource, Parcelable {

    public BaseImageItem() {
    }

    protected BaseImageItem(Parcel in) {
    }

    @Override
    public boolean hasUrl() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
