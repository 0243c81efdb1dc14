package com.welriza.app.function.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * RequestOptions of the app's request manager (app.glide.GlideRequestManager), in the shape of
 * Glide's generated GlideOptions.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
}
