package com.bumptech.glide.load;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

/**
 * Encoder for resources that also picks an EncodeStrategy from the given options.
 */
public interface l_2<T> extends Encoder<Resource<T>> {
    @NonNull
    EncodeStrategy b(@NonNull Options options);
}
