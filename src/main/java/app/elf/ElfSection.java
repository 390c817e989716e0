package app.elf;

/**
 * One entry (tag and value) of a dynamic section.
 */
public abstract class ElfSection {

    public long tag;
    public long val;

}
