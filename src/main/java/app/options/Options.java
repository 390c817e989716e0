/*
 * A typed map of options keyed by OptionKey, where get falls back to the key's default. Each
 * stored entry is fed into a MessageDigest through its key, and equality and hashing follow the
 * stored map.
 */
package app.options;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

public final class Options implements DigestKey {

    private final ArrayMap<OptionKey<?>, Object> values;

    public Options() {
        values = new CachedHashCodeArrayMap<>();
    }

    private static <T> void updateEntry(
            OptionKey<T> key, Object value, MessageDigest messageDigest) {
        // The unchecked cast holds because set stores only values of type T under an OptionKey<T>.
        key.update((T) value, messageDigest);
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        // Walks entries by index in the map's own order, so the digest depends on that order.
        for (int i = 0; i < values.size(); i++) {
            OptionKey<?> key = values.keyAt(i);
            Object value = values.valueAt(i);
            updateEntry(key, value, messageDigest);
        }
    }

    public <T> T get(OptionKey<T> option) {
        // containsKey is checked instead of testing for null, so an explicitly stored null is
        // returned rather than the default.
        return values.containsKey(option) ? (T) values.get(option) : option.getDefaultValue();
    }

    public void putAll(Options other) {
        // Entries from other replace existing ones with the same key.
        values.putAll((SimpleArrayMap<OptionKey<?>, Object>) other.values);
    }

    /**
     * Replaces any earlier value for the key and returns this so calls can be chained.
     */
    public <T> Options set(OptionKey<T> option, T value) {
        values.put(option, value);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            // Two Options are equal when their key-value maps are equal; defaults that are never
            // stored do not count.
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{values=" + values + '}';
    }

}
