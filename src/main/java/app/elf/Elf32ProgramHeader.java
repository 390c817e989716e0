/*
 * Reads one 32-bit ELF program header entry's type, file offset, virtual address and memory size.
 */
package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32ProgramHeader extends ElfProgramHeader {

    public Elf32ProgramHeader(final ElfReader reader,
                      final ElfHeader header,
                      final long index) throws IOException {

        // Four bytes suffice because every field in a 32-bit entry is a word; the byte order
        // follows the file header.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // For example, phoff 52, phentsize 32 and index 2 place the entry at 52 + 64 = 116.
        final long init_off = header.phoff + index * header.phentsize;

        type = reader.readWord(buffer, init_off); // p_type
        offset = reader.readWord(buffer, init_off + 4); // p_offset
        vaddr = reader.readWord(buffer, init_off + 8); // p_vaddr
        memsz = reader.readWord(buffer, init_off + 20); // p_memsz
    }

}
