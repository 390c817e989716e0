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

    public abstract ElfDynamicEntry getDynamicEntry(long baseOffset, int index) throws IOException;

    public abstract ElfProgramHeader getProgramHeader(long index) throws IOException;

    public abstract ElfSectionHeader getSectionHeader(int index) throws IOException;

}
