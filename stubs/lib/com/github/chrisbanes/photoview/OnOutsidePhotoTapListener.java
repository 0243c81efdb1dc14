// Stand-in for PhotoView v2's com.github.chrisbanes.photoview.OnOutsidePhotoTapListener (library not served).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView imageView);
}
