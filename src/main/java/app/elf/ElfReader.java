/*
 * Reads fixed-size fields at absolute file offsets using positional channel reads, so the
 * channel's own position never matters. The caller's buffer sets the byte order and is reused for
 * every field.
 */
package app.elf;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads unsigned ELF fields at absolute file offsets, in the byte order of the buffer passed in.
 */
public class ElfReader implements Closeable {

    private final FileChannel channel;

    public ElfReader(File file) throws IOException {
        this.channel = new FileInputStream(file).getChannel();
    }

    /**
     * The mask makes the result unsigned, 0 to 65535. For example, bytes FF FF give 65535, not -1.
     */
    public int readHalf(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 2);
        return buffer.getShort() & 0xFFFF;
    }

    /**
     * Masked into a long, so the full unsigned 32-bit range survives.
     */
    public long readWord(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 4);
        return buffer.getInt() & 0xFFFFFFFFL;
    }

    /**
     * No mask is applied here, so values above Long.MAX_VALUE come back negative.
     */
    public long readLong(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 8);
        return buffer.getLong();
    }

    /**
     * Loops because a channel read may return fewer bytes than asked. Reaching end of file first
     * throws EOFException. The limit stops the read at length bytes, and the buffer must hold at
     * least that many. Rewinding to 0 lets the caller's getter read from the start.
     */
    private void read(ByteBuffer buffer, long offset, int length) throws IOException {
        buffer.position(0);
        buffer.limit(length);
        int total = 0;
        while (total < length) {
            int read = channel.read(buffer, offset + total);
            if (read == -1) {
                throw new EOFException();
            }
            total += read;
        }
        buffer.position(0);
    }

    @Override
    public void close() throws IOException {
        channel.close();
    }

}
