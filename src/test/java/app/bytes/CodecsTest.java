/*
 * Checks the low-level codecs against fixed inputs: the CRC-16 over the standard check string, the
 * little-endian field readers, the frame-tag test, the 9-bit text decoder and the range labels.
 * The public nineBit packer builds 9-bit text in the bit order the decoder reads, so other tests
 * can lay out names the same way.
 */
package app.bytes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import app.data.NineBitTextCodec;
import app.data.RangeFormatter;
import app.measure5.RangeTables;
import app.measure5.TextPair;
import app.stream.MessageTypes;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** Frame checksums, byte readers, the meter's 9-bit text and the range labels the screens show. */
public class CodecsTest {

    @Test
    public void crcIsCcittXmodemAndTheCharFormSwapsItsBytes() {
        // "123456789" is the usual CRC check input, and 0x31C3 is the CRC-16/XMODEM check value
        // for it.
        byte[] data = "123456789".getBytes(StandardCharsets.US_ASCII);
        assertEquals(0x31C3, Crc16.crc16Ccitt(data));
        // The char form gives the same checksum with its two bytes swapped, so 0x31C3 becomes
        // 0xC331.
        assertEquals(0xC331, Crc16.crc16CcittChars("123456789".toCharArray()));
    }

    @Test
    public void littleEndianReaders() {
        byte[] b = {(byte) 0x34, (byte) 0x12, (byte) 0xFF, (byte) 0xFF, 0, 0, (byte) 0x80, 0x3F};
        // Bytes 0x34, 0x12 read low byte first give 0x1234.
        assertEquals(0x1234, ByteArrays.readUint16LE(b));
        // Only four bytes are read, so the trailing 9 has no effect.
        assertEquals(0x1234L, ByteArrays.readUint32At(new byte[] {0x34, 0x12, 0, 0, 9}, 0));
        // Bytes 4..7 are 00 00 80 3F, which read little-endian is 0x3F800000, the IEEE 754 pattern
        // of 1.0.
        assertEquals(1.0f, ByteArrays.readFloatLE(b, 4), 0f);
        // The same byte 0xFF is -1 when read signed and 255 when read unsigned.
        assertEquals(-1, ByteArrays.readInt8(b, 2));
        assertEquals(255, ByteArrays.readUint8(b, 2));
        // Two bytes are copied starting at offset 2, both 0xFF.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xFF}, ByteArrays.copyRange(b, 2, 2));
    }

    @Test
    public void uint32WithTheTopBitSetStaysPositive() {
        // 0x80 in the top byte must not sign-extend into the long, so the result stays 0x80000001
        // instead of going negative.
        assertEquals(0x80000001L, ByteArrays.readUint32At(new byte[] {1, 0, 0, (byte) 0x80}, 0));
    }

    @Test
    public void frameShorterThanTheTagIsNotThatFrame() {
        // A six-byte prefix of the tag must not count as that frame.
        assertFalse(MessageTypes.isAddResults("ADD_RE".getBytes(StandardCharsets.US_ASCII)));
    }

    /** Packs codes as the meter does: 9 bits each, least significant bit first. */
    public static byte[] nineBit(int... codes) {
        byte[] out = new byte[NineBitTextCodec.bytesForCharCount(codes.length)];
        for (int i = 0; i < codes.length; i++) {
            for (int bit = 0; bit < 9; bit++) {
                if ((codes[i] >> bit & 1) != 0) {
                    // Bit b of code i lands at absolute bit i*9+b, so bit 0 of the second code is
                    // bit 9: byte 1, bit 1.
                    int pos = i * 9 + bit;
                    out[pos / 8] |= (byte) (1 << (pos % 8));
                }
            }
        }
        return out;
    }

    @Test
    public void nineBitTextStopsAtTheEndCodeAndMapsNationalLetters() {
        assertEquals("Ab 1", NineBitTextCodec.decode(nineBit(65, 98, 32, 49)));
        // Codes 19 and 150 map to Ł and ó, and code 0 ends the text, so the 65 after it is
        // dropped.
        assertEquals("\u0141\u00f3d", NineBitTextCodec.decode(nineBit(19, 150, 100, 0, 65)));
        // The packer keeps only bits 0..8, so 512 packs as 0, the end code, and the 66 after it is
        // never reached.
        assertEquals("X", NineBitTextCodec.decode(nineBit(88, 512, 66)));
        // Empty input gives null rather than an empty string.
        assertNull(NineBitTextCodec.decode(new byte[0]));
    }

    @Test
    public void rangeLabelsPickTheBandScaleAndDecimals() {
        TextPair mega = RangeFormatter.labelFor(RangeTables.resistanceRanges, 5_000_000f);
        assertEquals("5.00", mega.first);
        assertEquals("M\u2126", mega.second);
        // Zero is shown as a bare "0" with no decimals.
        assertEquals("0", RangeFormatter.labelFor(RangeTables.resistanceRanges, 0f).first);
        // A value above the top band shows ">150" instead of a scaled number.
        TextPair over = RangeFormatter.labelFor(RangeTables.resistanceRanges, 2e14f);
        assertEquals(">150", over.first);
        assertEquals("error", RangeFormatter.labelFor(RangeTables.resistanceRanges, Float.NaN).first);
    }
}
