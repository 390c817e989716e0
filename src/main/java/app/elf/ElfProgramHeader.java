package app.elf;

/**
 * A program header (segment) entry.
 */
public abstract class ElfProgramHeader {

    public long type;
    public long offset;
    public long vaddr;
    public long memsz;

}
