/*
 * Caps how many bytes can be read or skipped after a mark. mark stores its readLimit as a byte
 * budget, each read and skip deducts what it consumed, and at zero reads report end of data. reset
 * restores the inner stream's position and lifts the cap.
 */
package app.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends FilterInputStream {

    /**
     * Integer.MIN_VALUE means no cap is active.
     */
    private int limit = Integer.MIN_VALUE;

    public LimitedInputStream(InputStream in) {
        super(in);
    }

    /**
     * Returns -1 when the budget is spent, otherwise the request cut to what remains: with limit
     * 10, trim(50) gives 10 and trim(4) gives 4.
     */
    private long trim(long length) {
        if (limit == 0) return -1;
        if (limit != Integer.MIN_VALUE && length > limit) return limit;
        return length;
    }

    private void deductFromLimit(long length) {
        if (limit == Integer.MIN_VALUE) return;
        // End-of-stream results consume no budget.
        if (length == -1) return;
        limit -= length;
    }

    @Override
    public int available() throws IOException {
        if (limit == Integer.MIN_VALUE) return super.available();
        else return Math.min(limit, super.available());
    }

    @Override
    public synchronized void mark(int readLimit) {
        super.mark(readLimit);
        this.limit = readLimit;
    }

    @Override
    public int read() throws IOException {
        if (trim(1) == -1) return -1;
        int result = super.read();
        deductFromLimit(1);
        return result;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        limit = Integer.MIN_VALUE;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        byteCount = trim(byteCount);
        // A spent budget makes skip report 0 bytes rather than end of stream.
        if (byteCount == -1) return 0;
        byteCount = super.skip(byteCount);
        deductFromLimit(byteCount);
        return byteCount;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, final int byteCount) throws IOException {
        // The cast keeps the value, because trim returns either byteCount itself, a smaller limit,
        // or -1.
        int realByteCount = (int) trim(byteCount);
        if (realByteCount == -1) return -1;
        int result = super.read(buffer, byteOffset, realByteCount);
        deductFromLimit(result);
        return result;
    }
}
