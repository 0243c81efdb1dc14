package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

/**
 * Option-to-value map that also feeds its entries into a digest.
 */
public final class Options implements f_2 {
    private final ArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

    /**
     * The cast relies on e having stored a value of the option's own type.
     */
    private static <T> void f(@NonNull Option<T> option, @NonNull Object value, @NonNull MessageDigest messageDigest) {
        option.h((T) value, messageDigest);
    }

    @Override // com.bumptech.glide.load.f_2
    public void b(@NonNull MessageDigest messageDigest) {
        // Each entry goes through its option's updater; options built with the no-op updater add
        // nothing.
        for (int i = 0; i < this.values.size(); i++) {
            f(this.values.keyAt(i), this.values.valueAt(i), messageDigest);
        }
    }

    // Returns the stored value, or the option's default when none was set.
    @Nullable
    public <T> T c(@NonNull Option<T> option) {
        return this.values.containsKey(option) ? (T) this.values.get(option) : option.d();
    }

    /**
     * Entries from the argument overwrite same-key entries here; the argument itself is unchanged.
     */
    public void d(@NonNull Options options) {
        this.values.putAll((SimpleArrayMap<Option<?>, Object>) options.values);
    }

    /**
     * Replaces any earlier value for the option and returns this for chaining.
     */
    @NonNull
    public <T> Options e(@NonNull Option<T> option, @NonNull T value) {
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
