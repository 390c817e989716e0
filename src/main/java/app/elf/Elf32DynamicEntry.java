/*
 * Reads one 32-bit ELF dynamic entry, its tag word and value word, from a table that starts at
 * baseOffset, in the header's byte order.
 */
package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32DynamicEntry extends ElfDynamicEntry {

    public Elf32DynamicEntry(final ElfReader reader,
                        final ElfHeader header,
                        final long baseOffset,
                        final int index) throws IOException {

        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // Each entry is two 4-byte words, 8 bytes in all. For example, index 3 with base 0x100
        // starts at 0x118.
        final long offset = baseOffset + index * 8;
        tag = reader.readWord(buffer, offset); // d_tag
        val = reader.readWord(buffer, offset + 4); // d_val
    }

}
