package app.elf;

/**
 * One entry (tag and value) of a dynamic section.
 */
public abstract class ElfDynamicEntry {

    public long tag;
    public long val;

}
