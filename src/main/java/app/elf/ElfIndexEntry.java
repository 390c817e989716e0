package app.elf;

/**
 * A section header entry.
 */
public abstract class ElfIndexEntry {

    public long info;

}
