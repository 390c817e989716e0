package app.elf;

import java.io.IOException;

/**
 * The ELF file header fields that locate the program and section header tables.
 */
public abstract class ElfHeader {

    public boolean bigEndian;
    public long phoff;
    public long shoff;
    public int phentsize;
    public int phnum;
    public int shentsize;

    public abstract ElfSection getSection(long sectionOffset, int nameSz) throws IOException;

    public abstract ElfEntry getEntry(long entryOffset) throws IOException;

    public abstract ElfIndexEntry getIndexEntry(int id) throws IOException;

}
