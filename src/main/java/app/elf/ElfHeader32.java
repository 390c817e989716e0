/*
 * Parses a 32-bit ELF file header at fixed offsets and keeps the table offsets, entry sizes and
 * byte order. The entry classes read these values back from it to locate their own fields. The
 * getters build those entries on demand from the same reader, so the header must be constructed
 * before any entry.
 */
package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ElfHeader32 extends ElfHeader {

    private final ElfReader reader;


    public ElfHeader32(boolean bigEndian, ElfReader reader) throws IOException {
        this.bigEndian = bigEndian;
        this.reader = reader;

        // Four bytes cover the largest field read here, the word-sized table offsets.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        reader.readHalf(buffer, 16); // e_type

        // 32-bit offsets are words, so the following fields sit 4 bytes earlier than in the 64-bit
        // header.
        this.phoff = reader.readWord(buffer, 28); // e_phoff
        this.shoff = reader.readWord(buffer, 32); // e_shoff

        this.phentsize = reader.readHalf(buffer, 42); // e_phentsize
        this.phnum = reader.readHalf(buffer, 44); // e_phnum

        this.shentsize = reader.readHalf(buffer, 46); // e_shentsize
        reader.readHalf(buffer, 48);  // e_shnum
        reader.readHalf(buffer, 50);  // e_shstrndx
    }

    @Override
    public ElfDynamicEntry getDynamicEntry(long baseOffset, int index) throws IOException {
        // Passes this header so the entry uses its offsets and byte order.
        return new Elf32DynamicEntry(reader, this, baseOffset, index);
    }

    @Override
    public ElfProgramHeader getProgramHeader(long index) throws IOException {
        return new Elf32ProgramHeader(reader, this, index);
    }

    @Override
    public ElfSectionHeader getSectionHeader(int index) throws IOException {
        return new Elf32SectionHeader(reader, this, index);
    }

}
