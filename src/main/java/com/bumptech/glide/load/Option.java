/*
 * Describes a named, typed option with an optional default value, identified by its key string
 * alone. Disk options carry a CacheKeyUpdater that writes a value into a cache-key digest. Memory
 * options share a no-op updater, so they add nothing to the digest. update encodes the key to
 * bytes once and passes those bytes, the value and the digest to the updater.
 */
package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

public final class Option<T> {
    /**
     * This single no-op instance is shared by every memory option. Because it writes nothing,
     * memory options never change a disk cache key.
     */
    private static final CacheKeyUpdater<Object> EMPTY_UPDATER = new CacheKeyUpdater<Object>() {
        @Override // com.bumptech.glide.load.Option.CacheKeyUpdater
        public void update(@NonNull byte[] keyBytes, @NonNull Object value, @NonNull MessageDigest messageDigest) {
        }
    };
    private final CacheKeyUpdater<T> cacheKeyUpdater;
    /**
     * The field is volatile so an array cached by one thread is visible to others. If two threads
     * race, both may encode the key, and each stores an equal array.
     */
    private volatile byte[] keyBytes;
    private final String key;
    private final T defaultValue;

    public interface CacheKeyUpdater<T> {
        void update(@NonNull byte[] keyBytes, @NonNull T value, @NonNull MessageDigest messageDigest);
    }

    /**
     * Has no default value; getDefaultValue() returns null unless a default is supplied.
     */
    @NonNull
    public static <T> Option<T> disk(@NonNull String key, @NonNull CacheKeyUpdater<T> updater) {
        return new Option<>(key, null, updater);
    }

    @NonNull
    public static <T> Option<T> disk(@NonNull String key, @Nullable T defaultValue, @NonNull CacheKeyUpdater<T> updater) {
        return new Option<>(key, defaultValue, updater);
    }

    /**
     * The unchecked cast holds because EMPTY_UPDATER ignores every argument.
     */
    @NonNull
    private static <T> CacheKeyUpdater<T> emptyUpdater() {
        return (CacheKeyUpdater<T>) EMPTY_UPDATER;
    }

    private Option(@NonNull String key, @Nullable T defaultValue, @NonNull CacheKeyUpdater<T> updater) {
        // The key must be non-empty and the updater non-null. Equality and hashing rest on the key
        // alone.
        this.key = Preconditions.checkNotEmpty(key);
        this.defaultValue = defaultValue;
        this.cacheKeyUpdater = Preconditions.checkNotNull(updater);
    }

    // Lazily encodes the key once for digest updates.
    @NonNull
    private byte[] getKeyBytes() {
        if (this.keyBytes == null) {
            this.keyBytes = this.key.getBytes(Key.CHARSET);
        }
        return this.keyBytes;
    }

    @NonNull
    public static <T> Option<T> memory(@NonNull String key) {
        return new Option<>(key, null, emptyUpdater());
    }

    @NonNull
    public static <T> Option<T> memory(@NonNull String key, @NonNull T defaultValue) {
        return new Option<>(key, defaultValue, emptyUpdater());
    }

    @Nullable
    public T getDefaultValue() {
        return this.defaultValue;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (obj instanceof Option) {
            // The default value and the updater are ignored here, so two options with the same key
            // are equal and share one slot in an Options map.
            return this.key.equals(((Option) obj).key);
        }
        return false;
    }

    public void update(@NonNull T value, @NonNull MessageDigest messageDigest) {
        // The updater receives the encoded key bytes together with the value, so it can put both
        // into the digest.
        this.cacheKeyUpdater.update(getKeyBytes(), value, messageDigest);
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
