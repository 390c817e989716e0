/*
 * Feeds 122-byte little-endian records through a MemoryBank into TagDataParser and checks the
 * Items it returns: the type taken from flags and voltage, values read at fixed offsets, booleans
 * taken from flag words, the index bitmap, the bank list, and the order of complex pairs together
 * with their sample blob. record writes only the flags at 0, the result flags at 16 and un at 120;
 * each test writes further fields by offset.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bluetooth.BluetoothDeviceInfo;
import model.Item;
import model.ItemCollection;
import org.junit.Test;

/** Bank records as the meter stores them: type from flags and voltage, flag attributes, index bitmap, pairing order. */
public class TagDataParserTest {

    private static ByteBuffer record(int flags, int resultFlags, int un) {
        ByteBuffer b = ByteBuffer.allocate(122).order(ByteOrder.LITTLE_ENDIAN);
        return b.putShort(0, (short) flags).putShort(16, (short) resultFlags).putShort(120, (short) un);
    }

    private static BluetoothDeviceInfo meter(String model) {
        BluetoothDeviceInfo device = new BluetoothDeviceInfo("00:11:22:33:44:55", model, false);
        device.setModel(model);
        return device;
    }

    private static Item parse(ByteBuffer record) {
        // One record at index 1 of bank 1, read as a MIC-5010, and the single item returned.
        return new TagDataParser(new MemoryBank(3, -2).put(1, record.array()), meter("MIC-5010")).readItems(1).items.get(0);
    }

    @Test
    public void typeComesFromTheVoltageForTheRisoFamilyAndFromTheFirstFlagOtherwise() {
        // With flag 0x001, un picks the type (500→2, 1000→3) and an unlisted 42 falls back to 1;
        // with 0x100 added, the range starts at 129; otherwise the lowest flag bit wins, so 0x006
        // gives 8, like 0x002.
        int[][] cases = {
                // flags, un, type
                {0x001, 100, 13}, {0x001, 250, 14}, {0x001, 500, 2}, {0x001, 1000, 3}, {0x001, 2500, 4},
                {0x001, 5000, 5}, {0x001, 10000, 6}, {0x001, 15000, 7}, {0x001, 42, 1},
                {0x101, 100, 129}, {0x101, 500, 130}, {0x101, 15000, 135}, {0x101, 42, 129},
                {0x006, 500, 8}, {0x004, 500, 9}, {0x008, 500, 15}, {0x040, 500, 10}, {0x080, 500, 11}, {0x000, 500, 0}};
        for (int[] c : cases) {
            Item item = parse(record(c[0], 0, c[1]));
            assertEquals("flags " + c[0] + " un " + c[1], c[2], item.type);
            // Every record also carries its un under attribute 675.
            assertEquals(c[1], item.attributes.get(675).asInt());
        }
    }

    @Test
    public void valuesAndFlagAttributes() {
        ByteBuffer b = record(0x011, 0x02 | 0x08 | 0x10 | 0x400, 1000);
        // Floats at 12, 20, 24, 28 and 36 and the short at 18 become attributes 1047, 676, 1039,
        // 194, 683 and 678.
        b.putFloat(12, 4.7e-9f).putShort(18, (short) 60).putFloat(20, 2e11f).putFloat(24, 5e-9f).putFloat(28, 1000f)
                .putShort(32, (short) 0xC000).putShort(48, (short) 0x8000).putFloat(36, 1e9f);
        Item item = parse(b);
        assertEquals(3, item.type);
        assertEquals(2e11f, item.attributes.get(676).asFloat(), 0f);
        assertEquals(5e-9f, item.attributes.get(1039).asFloat(), 0f);
        assertEquals(1000f, item.attributes.get(194).asFloat(), 0f);
        assertEquals(60, item.attributes.get(678).asInt());
        assertEquals(1e9f, item.attributes.get(683).asFloat(), 0f);
        assertEquals(4.7e-9f, item.attributes.get(1047).asFloat(), 0f);
        assertFalse(item.attributes.get(6713).boolValue);
        assertTrue(item.attributes.get(6714).boolValue);
        assertTrue(item.attributes.get(679).boolValue);
        assertEquals(191, item.attributes.get(191).tagCode);
        assertTrue(item.attributes.get(711).boolValue);
        // A flag that is not set leaves its attribute absent, so the lookup gives null, not false.
        assertNull(item.attributes.get(204));
        assertTrue(item.attributes.get(6710).boolValue);
        assertNull(item.attributes.get(6711));

        // Rcont keeps its own flag word at 2; "checked" is stored under key and tag 191.
        ByteBuffer r = record(0x008, 0, 500).putShort(2, (short) 0x07).putFloat(4, 0.5f).putFloat(8, 2f);
        Item rcont = parse(r);
        assertEquals(191, rcont.attributes.get(191).tagCode);
        assertTrue(rcont.attributes.get(191).boolValue);
        assertTrue(rcont.attributes.get(724).boolValue);
        assertTrue(rcont.attributes.get(6712).boolValue);
        assertEquals(0.5f, rcont.attributes.get(720).asFloat(), 0f);
        assertEquals(2f, rcont.attributes.get(731).asFloat(), 0f);

        // DD reads its value at 116; SV reads rt4/rt5.
        assertEquals(3f, parse(record(0x002, 0, 500).putFloat(116, 3f)).attributes.get(6705).asFloat(), 0f);
        assertEquals(7f, parse(record(0x004, 0, 500).putFloat(100, 7f)).attributes.get(707).asFloat(), 0f);

        // Session code 6711 of complex (selectable) items.
        assertEquals(4, parse(record(0x101, 0x0800, 500)).attributes.get(6711).asInt());
        assertEquals(2, parse(record(0x101, 0x1000, 500)).attributes.get(6711).asInt());
        assertEquals(0, parse(record(0x301, 0x2000, 500)).attributes.get(6711).asInt());
        assertEquals(3, parse(record(0x301, 0, 500)).attributes.get(6711).asInt());
    }

    @Test
    public void indexBitmapCoversItems1To99AndBankListIsSignExtended() {
        MemoryBank bank = new MemoryBank(3, -2);
        // These indices straddle byte edges of the 13-byte bitmap: 88 is bit 7 of byte 10, 89 is
        // bit 0 of byte 11, 97 is bit 0 of byte 12.
        for (int i : new int[]{1, 88, 89, 96, 97, 99}) bank.put(i, record(0x001, 0, 500).array());
        TagDataParser parser = new TagDataParser(bank, meter("MIC-5010"));
        assertEquals(Arrays.asList(1, 88, 89, 96, 97, 99), parser.getSetBits(1));
        assertEquals(6, parser.readItems(1).items.size());
        // Bank byte 0xFE comes back as -2, sign-extended.
        assertEquals(Arrays.asList(3, -2), parser.readBanks());
    }

    @Test
    public void secondItemOfAComplexPairGoesBeforeTheItemAddedLastAndStreamingMetersGetTheBlob() {
        // Stored order is session 2, plain, session 4, yet the result is 2, 4, plain: the second
        // session moves ahead of the plain item.
        MemoryBank bank = new MemoryBank(3, -2)
                .put(1, record(0x101, 0x1000, 500).array())   // first session, 6711 = 2
                .put(2, record(0x001, 0, 500).array())        // plain item
                .put(3, record(0x101, 0x0800, 500).array());  // second session, 6711 = 4
        // The blob holds seconds at 0, ints 1000 and 60000 at 4 and 8, a short 1 at 12, and one
        // sample whose first float, at 14, is 500.
        bank.blob = ByteBuffer.allocate(14 + 16).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(0, 1_700_000_000).putInt(4, 1000).putInt(8, 60000).putShort(12, (short) 1).putFloat(14, 500f).array();
        ItemCollection items = new TagDataParser(bank, meter("MIC-15k1")).readItems(1);
        List<Integer> codes = new ArrayList<>();
        for (Item item : items.items) codes.add(item.attributes.get(6711) == null ? -1 : item.attributes.get(6711).asInt());
        assertEquals(Arrays.asList(2, 4, -1), codes);
        Item first = items.items.get(0);
        // The stored seconds times 1000 give the Date's milliseconds.
        assertEquals(1_700_000_000_000L, first.blob.date.getTime());
        assertEquals(1000, first.blob.samplingTime);
        assertEquals(60000L, first.blob.totalTime);
        assertEquals(500f, first.blob.samples.get(0).uiso, 0f);
        // A MIC-5010 reads the same bank without a blob, while the MIC-15k1 above gets one.
        assertNull(new TagDataParser(bank, meter("MIC-5010")).readItems(1).items.get(0).blob);
    }
}
