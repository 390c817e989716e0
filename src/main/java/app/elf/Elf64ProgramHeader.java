/*
 * Reads one 64-bit ELF program header entry's type, file offset, virtual address and memory size.
 */
package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64ProgramHeader extends ElfProgramHeader {

    public Elf64ProgramHeader(final ElfReader reader,
                      final ElfHeader header,
                      final long index) throws IOException {

        // Eight bytes are needed for the readLong fields; p_type stays a 4-byte word, which is why
        // p_offset starts at 8.
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // For example, phoff 64, phentsize 56 and index 1 give 120.
        final long init_off = header.phoff + index * header.phentsize;

        type = reader.readWord(buffer, init_off); // p_type
        offset = reader.readLong(buffer, init_off + 8); // p_offset
        vaddr = reader.readLong(buffer, init_off + 16); // p_vaddr
        memsz = reader.readLong(buffer, init_off + 40); // p_memsz
    }

}
