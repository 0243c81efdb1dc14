/*
 * Contract for viewer items: hasUrl query and loading into a host.
 */
package com.welriza.app.function.imageviewer.imageitem;

import com.welriza.app.function.imageviewer.ImageViewerHost;

public interface ImageSource {
    boolean hasUrl();

    void load(ImageViewerHost host);
}
