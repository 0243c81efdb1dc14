package com.welriza.app.videoplayer.surface;

/**
 * The view a video player draws into: it sizes itself to the video and reports when it leaves the
 * window, so the owner can drop the surface it holds.
 */
public interface IZXSurfaceView {

    /**
     * 0 fits the video inside the view keeping its ratio; any other value fills the view.
     */
    void setAspectRatio(int aspectRatio);

    void setVideoSize(int videoWidth, int videoHeight);

    void setDetachedFromWindowListener(DetachedFromWindowListener listener);

    interface DetachedFromWindowListener {
        void onDetached();
    }
}
