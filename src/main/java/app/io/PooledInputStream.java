/*
 * Wraps an InputStream so that reads and skips never throw. An IOException is stored instead, the
 * call returns -1 or 0, and callers check getException afterwards. Instances come from a shared
 * static queue through obtain and go back to it through recycle, which clears the wrapped stream
 * and the stored exception. An instance must not be used after recycle, since obtain may hand it
 * out again on another thread.
 */
package app.io;

import com.bumptech.glide.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public class PooledInputStream extends InputStream {
    /**
     * Shared by all callers, so every poll and offer runs under its lock.
     */
    private static final Queue<PooledInputStream> pool = Util.createQueue(0);
    private IOException exception;

    PooledInputStream() {
    }

    private InputStream inputStream;

    /**
     * Reuses a pooled instance when one is free, otherwise allocates one; the lock is held only
     * around poll.
     */
    public static PooledInputStream obtain(InputStream toWrap) {
        PooledInputStream result;
        synchronized (pool) {
            result = pool.poll();
        }
        if (result == null) {
            result = new PooledInputStream();
        }
        result.setInputStream(toWrap);
        return result;
    }

    /**
     * Holds the last IOException from a read or skip; a later failure overwrites it and successful
     * calls leave it in place.
     */
    public IOException getException() {
        return exception;
    }

    @Override
    public int available() throws IOException {
        return inputStream.available();
    }

    /**
     * Does not close the wrapped stream.
     */
    public void recycle() {
        exception = null;
        inputStream = null;

        synchronized (pool) {
            pool.offer(this);
        }
    }

    /**
     * close, available, mark and reset still throw, unlike reads and skips.
     */
    @Override
    public void close() throws IOException {
        inputStream.close();
    }

    void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    public void mark(int readLimit) {
        inputStream.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return inputStream.markSupported();
    }

    @Override
    public int read(byte[] buffer) {
        try {
            return inputStream.read(buffer);
        } catch (IOException e) {
            // A -1 here looks the same as end of stream; only getException tells the two apart.
            this.exception = e;
            return -1;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        inputStream.reset();
    }

    @Override
    public long skip(long byteCount) {
        try {
            return inputStream.skip(byteCount);
        } catch (IOException e) {
            // A failed skip reports 0 bytes skipped.
            this.exception = e;
            return 0;
        }
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) {
        try {
            return inputStream.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            this.exception = e;
            return -1;
        }
    }

    @Override
    public int read() {
        try {
            return inputStream.read();
        } catch (IOException e) {
            this.exception = e;
            return -1;
        }
    }
}
