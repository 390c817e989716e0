package app.elf;

/**
 * A section header entry.
 */
public abstract class ElfSectionHeader {

    public long info;

}
