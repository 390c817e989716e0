package app.io;

import com.bumptech.glide.util.Util;

import java.util.Queue;

final class PoolUtils {
    private PoolUtils() {
    }

    static <T> Queue<T> createQueue(int size) {
        return Util.createQueue(size);
    }
}
