/*
 * Holds option values keyed by Option and serves as a cache Key. updateDiskCacheKey lets each
 * stored option write its value into the digest through that option's own updater, so only disk
 * options affect the key. A lookup falls back to the option's default when no value was set.
 * Equality and hash come from the map contents.
 */
package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

public final class Options implements Key {
    private final ArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

    /**
     * The cast relies on set having stored a value of the option's own type.
     */
    private static <T> void updateDiskCacheKey(@NonNull Option<T> option, @NonNull Object value, @NonNull MessageDigest messageDigest) {
        option.update((T) value, messageDigest);
    }

    @Override // com.bumptech.glide.load.Key
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The entries are visited by index, so the map's internal order decides the order in which
        // values reach the digest.
        for (int i = 0; i < this.values.size(); i++) {
            updateDiskCacheKey(this.values.keyAt(i), this.values.valueAt(i), messageDigest);
        }
    }

    // Returns the stored value, or the option's default when none was set.
    @Nullable
    public <T> T get(@NonNull Option<T> option) {
        // This uses containsKey rather than a null check, so whether a value was stored decides
        // between the map and the default.
        return this.values.containsKey(option) ? (T) this.values.get(option) : option.getDefaultValue();
    }

    public void putAll(@NonNull Options options) {
        // Entries copied from the other Options replace any with an equal key. Because Option
        // equality is by key alone, a same-keyed option created elsewhere also replaces the
        // existing value.
        this.values.putAll((SimpleArrayMap<Option<?>, Object>) options.values);
    }

    @NonNull
    public <T> Options set(@NonNull Option<T> option, @NonNull T value) {
        // A second set with an equal option replaces the earlier value. Returning this allows
        // calls to be chained.
        this.values.put(option, value);
        return this;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (obj instanceof Options) {
            return this.values.equals(((Options) obj).values);
        }
        return false;
    }

    @Override // java.lang.Object
    public int hashCode() {
        return this.values.hashCode();
    }

    @Override // java.lang.Object
    public String toString() {
        return "Options{values=" + this.values + '}';
    }
}
