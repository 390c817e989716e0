/*
 * Wraps a Glide Option so callers use OptionKey while every call, including equality, hashing and
 * text, passes straight to the wrapped option.
 */
package app.options;

import com.bumptech.glide.load.Option;

import java.security.MessageDigest;

/**
 * Names one option and its default value; hands on to Glide's Option.
 */
public final class OptionKey<T> {
    private final Option<T> option;

    public OptionKey(Option<T> option) {
        this.option = option;
    }

    public static <T> OptionKey<T> create(String key, T defaultValue) {
        // Builds a memory-only Glide option from the key name and its default value.
        return new OptionKey<>(Option.memory(key, defaultValue));
    }

    public T getDefaultValue() {
        return option.getDefaultValue();
    }

    public void update(T value, MessageDigest messageDigest) {
        option.update(value, messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        // Keys are equal only when both wrap equal Glide options.
        return o instanceof OptionKey && option.equals(((OptionKey<?>) o).option);
    }

    @Override
    public int hashCode() {
        return option.hashCode();
    }

    @Override
    public String toString() {
        return option.toString();
    }
}
