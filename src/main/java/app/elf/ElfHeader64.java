/*
 * Parses a 64-bit ELF file header at fixed offsets and keeps the table offsets, entry sizes and
 * byte order. The entry classes read these values back from it to locate their own fields. The
 * getters build those entries on demand from the same reader, so the header must be constructed
 * before any entry.
 */
package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ElfHeader64 extends ElfHeader {

    private final ElfReader reader;


    public ElfHeader64(boolean bigEndian, ElfReader reader) throws IOException {
        this.bigEndian = bigEndian;
        this.reader = reader;

        // Eight bytes are needed because e_phoff and e_shoff are read with readLong.
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        reader.readHalf(buffer, 16); // e_type

        this.phoff = reader.readLong(buffer, 32); // e_phoff
        this.shoff = reader.readLong(buffer, 40); // e_shoff

        // The 8-byte offsets push the half-word fields to 54 and beyond.
        this.phentsize = reader.readHalf(buffer, 54); // e_phentsize
        this.phnum = reader.readHalf(buffer, 56); // e_phnum

        this.shentsize = reader.readHalf(buffer, 58); // e_shentsize
        reader.readHalf(buffer, 60);  // e_shnum
        reader.readHalf(buffer, 62);  // e_shstrndx
    }

    @Override
    public ElfDynamicEntry getDynamicEntry(long baseOffset, int index) throws IOException {
        return new Elf64DynamicEntry(reader, this, baseOffset, index);
    }

    @Override
    public ElfProgramHeader getProgramHeader(long index) throws IOException {
        // Passes this header so the entry uses its offsets and byte order.
        return new Elf64ProgramHeader(reader, this, index);
    }

    @Override
    public ElfSectionHeader getSectionHeader(int index) throws IOException {
        return new Elf64SectionHeader(reader, this, index);
    }

}
