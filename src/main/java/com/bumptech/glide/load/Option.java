package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

/**
 * A named, typed option whose identity is its key alone.
 */
public final class Option<T> {
    /**
     * Shared updater that ignores its arguments, so options built with it add nothing to a digest.
     */
    private static final b_2<Object> e = new b_2<Object>() {
        @Override // com.bumptech.glide.load.Option.b_2
        public void a(@NonNull byte[] keyBytes, @NonNull Object value, @NonNull MessageDigest messageDigest) {
        }
    };
    private final b_2<T> b;
    private volatile byte[] d;
    private final String key;
    private final T a;

    public interface b_2<T> {
        void a(@NonNull byte[] keyBytes, @NonNull T value, @NonNull MessageDigest messageDigest);
    }

    /**
     * Has no default value; d() returns null unless a default is supplied.
     */
    @NonNull
    public static <T> Option<T> a(@NonNull String key, @NonNull b_2<T> updater) {
        return new Option<>(key, null, updater);
    }

    @NonNull
    public static <T> Option<T> b(@NonNull String key, @Nullable T defaultValue, @NonNull b_2<T> updater) {
        return new Option<>(key, defaultValue, updater);
    }

    /**
     * The unchecked cast holds because e ignores every argument.
     */
    @NonNull
    private static <T> b_2<T> c() {
        return (b_2<T>) e;
    }

    private Option(@NonNull String key, @Nullable T defaultValue, @NonNull b_2<T> updater) {
        // An empty key or a null updater fails here, at construction.
        this.key = Preconditions.checkNotEmpty(key);
        this.a = defaultValue;
        this.b = Preconditions.checkNotNull(updater);
    }

    // Lazily encodes the key once for digest updates.
    @NonNull
    private byte[] e() {
        // Two threads may both encode, but they store equal bytes, so the race only costs repeated
        // work.
        if (this.d == null) {
            this.d = this.key.getBytes(f_2.b);
        }
        return this.d;
    }

    @NonNull
    public static <T> Option<T> f(@NonNull String key) {
        return new Option<>(key, null, c());
    }

    @NonNull
    public static <T> Option<T> g(@NonNull String key, @NonNull T defaultValue) {
        return new Option<>(key, defaultValue, c());
    }

    @Nullable
    public T d() {
        return this.a;
    }

    /**
     * Compares keys only, so two options sharing a key but with different defaults or updaters are
     * equal.
     */
    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (obj instanceof Option) {
            return this.key.equals(((Option) obj).key);
        }
        return false;
    }

    /**
     * Hands the UTF-8 key bytes and the value to the updater.
     */
    public void h(@NonNull T value, @NonNull MessageDigest messageDigest) {
        this.b.a(e(), value, messageDigest);
    }

    @Override // java.lang.Object
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override // java.lang.Object
    public String toString() {
        return "Option{key='" + this.key + "'}";
    }
}
