/*
 * Reads one 64-bit ELF dynamic entry, its tag and value as 8-byte fields, from a table that starts
 * at baseOffset, in the header's byte order.
 */
package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64DynamicEntry extends ElfDynamicEntry {

    public Elf64DynamicEntry(final ElfReader reader,
                        final ElfHeader header,
                        final long baseOffset,
                        final int index) throws IOException {

        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // Each entry is two 8-byte fields, 16 bytes in all. For example, index 3 with base 0x100
        // starts at 0x130.
        final long offset = baseOffset + index * 16;
        tag = reader.readLong(buffer, offset); // d_tag
        val = reader.readLong(buffer, offset + 8); // d_val
    }

}
