// Stand-in for PhotoView v2's com.github.chrisbanes.photoview.OnPhotoTapListener (library not served).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /** x and y are the tap position as fractions (0..1) of the shown photo's width and height */
    void onPhotoTap(ImageView view, float x, float y);
}
