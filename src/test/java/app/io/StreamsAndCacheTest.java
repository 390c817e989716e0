/*
 * Checks an LRU cache of capacity two, a stream that stops at its mark limit, and a pooled stream
 * that reports a read failure as end of stream while keeping the exception.
 */
package app.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.junit.Test;

/** LRU eviction, mark-limited reads and failure-as-end-of-stream reads. */
public class StreamsAndCacheTest {

    @Test
    public void lruCacheEvictsTheLeastRecentlyUsed() {
        LruCache<String, Integer> cache = new LruCache<>(2);
        cache.put("a", 1);
        cache.put("b", 2);
        // Reading "a" leaves "b" as the least recently used entry, so putting "c" evicts "b" and
        // keeps "a".
        cache.get("a");
        cache.put("c", 3);
        assertNull(cache.get("b"));
        assertEquals(Integer.valueOf(1), cache.get("a"));
        assertEquals(Integer.valueOf(3), cache.get("c"));
    }

    @Test
    public void limitedStreamReadsNoFurtherThanTheMark() throws IOException {
        LimitedInputStream in = new LimitedInputStream(new ByteArrayInputStream(new byte[32]));
        in.mark(10);
        // Asks for 16 bytes but gets 10: the mark limit of 10 caps the read, though 32 bytes are
        // available.
        assertEquals(10, in.read(new byte[16], 0, 16));
        assertEquals(-1, in.read());
        // After reset the stream restarts at the mark, so the first zero byte is read again.
        in.reset();
        assertEquals(0, in.read());
    }

    @Test
    public void pooledStreamTurnsAFailureIntoEndOfStream() {
        IOException failure = new IOException("boom");
        PooledInputStream in = PooledInputStream.obtain(new InputStream() {
            @Override public int read() throws IOException { throw failure; }
        });
        assertEquals(-1, in.read());
        assertSame(failure, in.getException());
        // A stream obtained after the recycle reports no exception from the failure above.
        in.recycle();
        PooledInputStream again = PooledInputStream.obtain(new ByteArrayInputStream(new byte[] {7}));
        assertEquals(7, again.read());
        assertNull(again.getException());
    }
}
