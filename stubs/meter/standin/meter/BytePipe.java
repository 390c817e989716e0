// Stand-in for the meter device (one direction of its RFCOMM link), see README.
package standin.meter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One direction of the link: bytes written to sink() are read from source(), in order, by any
 * thread. Closing either end ends the pipe: reads return -1 once it is drained, writes fail.
 */
final class BytePipe {

    private byte[] data = new byte[4096];
    private int head;
    private int count;
    private boolean closed;

    private synchronized void write(byte[] b, int off, int len) throws IOException {
        if (closed) {
            throw new IOException("link closed");
        }
        if (count + len > data.length) {
            byte[] bigger = new byte[Math.max(data.length * 2, count + len)];
            for (int i = 0; i < count; i++) {
                bigger[i] = data[(head + i) % data.length];
            }
            data = bigger;
            head = 0;
        }
        for (int i = 0; i < len; i++) {
            data[(head + count + i) % data.length] = b[off + i];
        }
        count += len;
        notifyAll();
    }

    private synchronized int read(byte[] b, int off, int len) throws IOException {
        while (count == 0 && !closed) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new IOException("interrupted");
            }
        }
        if (count == 0) {
            return -1;
        }
        int n = Math.min(len, count);
        for (int i = 0; i < n; i++) {
            b[off + i] = data[(head + i) % data.length];
        }
        head = (head + n) % data.length;
        count -= n;
        return n;
    }

    synchronized int available() {
        return count;
    }

    synchronized void close() {
        closed = true;
        notifyAll();
    }

    synchronized boolean isClosed() {
        return closed;
    }

    InputStream source() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return BytePipe.this.read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return len == 0 ? 0 : BytePipe.this.read(b, off, len);
            }

            @Override
            public int available() {
                return BytePipe.this.available();
            }

            @Override
            public void close() {
                BytePipe.this.close();
            }
        };
    }

    OutputStream sink() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                BytePipe.this.write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                BytePipe.this.write(b, off, len);
            }

            @Override
            public void close() {
                BytePipe.this.close();
            }
        };
    }
}
