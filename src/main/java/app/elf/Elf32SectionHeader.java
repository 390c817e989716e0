/*
 * Reads the sh_info word of one 32-bit ELF section header entry.
 */
package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32SectionHeader extends ElfSectionHeader {

    public Elf32SectionHeader(final ElfReader reader,
                           final ElfHeader header,
                           final int idx) throws IOException {

        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // The entry starts at shoff + idx * shentsize, for example 1000 + 3 * 40 = 1120, and
        // sh_info sits 28 bytes into it.
        info = reader.readWord(buffer, header.shoff + idx * header.shentsize + 28); // sh_info

    }

}
