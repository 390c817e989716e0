/*
 * Reads the sh_info word of one 64-bit ELF section header entry.
 */
package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64SectionHeader extends ElfSectionHeader {

    public Elf64SectionHeader(final ElfReader reader,
                           final ElfHeader header,
                           final int idx) throws IOException {

        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // sh_info is still a 4-byte word in 64-bit entries; it follows the four 8-byte fields,
        // hence offset 44.
        info = reader.readWord(buffer, header.shoff + idx * header.shentsize + 44); // sh_info

    }

}
