/*
 * Writes hand-built ELF images to temporary files and checks that the 32-bit and 64-bit header
 * readers decode header fields and entry tables. Each test sets fields at fixed offsets in a
 * zeroed buffer, opens it through image(), and reads entries back through the header object.
 */
package app.elf;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Reads the headers of small ELF images written by the test, in both classes and byte orders. */
public class ElfHeaderTest {

    /**
     * JUnit deletes this folder, with every file image() created in it, after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The whole backing array is written, so every byte left unset, the identification bytes
     * included, is zero.
     */
    private ElfReader image(ByteBuffer b) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), b.array());
        return new ElfReader(f);
    }

    @Test
    public void elf32LittleEndianHeaderEntriesAndDynamicSection() throws Exception {
        // header (52) + one program header at 52 (32 bytes) + one section header at 84 (40) + dynamic at 124
        ByteBuffer b = ByteBuffer.allocate(140).order(ByteOrder.LITTLE_ENDIAN);
        // Program table offset 52, section table offset 84, program entry size 32, one program
        // entry, section entry size 40.
        b.putInt(28, 52).putInt(32, 84).putShort(42, (short) 32).putShort(44, (short) 1).putShort(46, (short) 40);
        // Program entry 0 at 52: type at +0, offset at +4, vaddr at +8, memsz at +20.
        b.putInt(52, 2).putInt(56, 0x1000).putInt(60, 0x2000).putInt(72, 0x300);
        b.putInt(84 + 28, 7);
        // Dynamic entries are 8 bytes here, so entry 1 of the table at 124 starts at 132 with tag
        // 1, and its value sits at 136.
        b.putInt(124 + 8, 1).putInt(124 + 12, 0xABCD);
        try (ElfReader reader = image(b)) {
            ElfHeader32 header = new ElfHeader32(false, reader);
            assertEquals(52, header.phoff);
            assertEquals(84, header.shoff);
            assertEquals(1, header.phnum);
            ElfProgramHeader entry = header.getProgramHeader(0);
            assertEquals(2, entry.type);
            assertEquals(0x1000, entry.offset);
            assertEquals(0x2000, entry.vaddr);
            assertEquals(0x300, entry.memsz);
            assertEquals(7, header.getSectionHeader(0).info);
            ElfDynamicEntry dynamic = header.getDynamicEntry(124, 1);
            assertEquals(1, dynamic.tag);
            assertEquals(0xABCD, dynamic.val);
        }
    }

    @Test
    public void elf64BigEndianHeaderAndEntry() throws Exception {
        ByteBuffer b = ByteBuffer.allocate(128).order(ByteOrder.BIG_ENDIAN);
        b.putLong(32, 64).putLong(40, 0).putShort(54, (short) 56).putShort(56, (short) 1);
        // The offset 0x1_0000_0000 needs more than 32 bits, so the 64-bit entry must be read as a
        // full long.
        b.putInt(64, 1).putLong(72, 0x1_0000_0000L).putLong(80, 0x4000).putLong(104, 0x500);
        try (ElfReader reader = image(b)) {
            // The flag is true for this big-endian image and false for the little-endian one.
            ElfHeader64 header = new ElfHeader64(true, reader);
            assertEquals(64, header.phoff);
            assertEquals(56, header.phentsize);
            ElfProgramHeader entry = header.getProgramHeader(0);
            assertEquals(1, entry.type);
            assertEquals(0x1_0000_0000L, entry.offset);
            assertEquals(0x4000, entry.vaddr);
            assertEquals(0x500, entry.memsz);
        }
    }
}
