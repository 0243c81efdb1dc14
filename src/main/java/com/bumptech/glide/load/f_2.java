package com.bumptech.glide.load;

import androidx.annotation.NonNull;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface f_2 {
    public static final String a = "UTF-8";
    /**
     * Charset used to turn string keys into digest bytes, as Option.e does.
     */
    public static final Charset b = Charset.forName(a);

    boolean equals(Object obj);

    int hashCode();

    void b(@NonNull MessageDigest messageDigest);
}
