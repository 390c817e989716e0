// Stand-in for the meter device's memory (banks of records, flash pages of a customer tree), see README.
package standin.meter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.command.BtCommands;

/**
 * The memory a stand-in meter answers from, built from the data given to it. Bank meters: banks of
 * records (bank list, index bitmaps, 122-byte records, sample blobs). Tree meters: a memory image
 * of 1056-byte flash pages laid out from a customer tree (root page 0, page 1 ends the root scan,
 * a leaf page with the entry table, one page per customer/object/sub-object, four pages per
 * measurement tagged 0xA000+i). Texts are written in the meter's 9-bit code.
 */
public class MeterMemory {

    public static final int PAGE_SIZE = 1056;

    private final List<Bank> banks = new ArrayList<>();
    private final Map<Integer, byte[]> pages = new TreeMap<>();

    // ---------------------------------------------------------------- banks

    /** One memory bank: its code byte (shown in the bank list) and records by index 1-99. */
    public static class Bank {
        final int code;
        final Map<Integer, Record> records = new TreeMap<>();

        public Bank(int code) {
            this.code = code;
        }

        public Bank record(int index, Record record) {
            records.put(index, record);
            return this;
        }
    }

    /** One measurement record of a bank (layout of the 122-byte record, all little-endian). */
    public static class Record {
        public int flags;            // u16@0: b0 Riso family (type from un), b1 DD, b2 SV, b3 Rcont, b4 capacity, b6 ramp, b7 burn, b8 selectable, b9 read-only
        public int rcontFlags;       // u16@2: b0 checked, b1 limit exceeded, b2 limit enabled
        public float rcont;          // f32@4
        public float rcontLimit;     // f32@8
        public float capacity;       // f32@12
        public int resultFlags;      // u16@16
        public int time;             // u16@18, s
        public float riso, iiso, uiso; // f32@20, @24, @28
        public float[] rt = new float[5]; // f32@36, @52, @68, @84, @100
        public int[] rtWord = new int[5]; // u16@32, @48, @64, @80, @96 (bits 14-15 both set: not valid)
        public float dd;             // f32@116
        public int un;               // u16@120
        // sample blob
        public long dateSeconds;
        public int samplingTimeMs;
        public long totalTimeMs;
        public final List<float[]> samples = new ArrayList<>(); // {uiso, iiso, hfiso, hfcnt}

        public Record sample(float uiso, float iiso, float hfiso, float hfcnt) {
            samples.add(new float[]{uiso, iiso, hfiso, hfcnt});
            return this;
        }

        byte[] toBytes() {
            ByteBuffer b = le(122);
            b.putShort(0, (short) flags).putShort(2, (short) rcontFlags).putFloat(4, rcont).putFloat(8, rcontLimit)
                    .putFloat(12, capacity).putShort(16, (short) resultFlags).putShort(18, (short) time)
                    .putFloat(20, riso).putFloat(24, iiso).putFloat(28, uiso).putFloat(116, dd).putShort(120, (short) un);
            for (int i = 0; i < 5; i++) {
                b.putShort(32 + 16 * i, (short) rtWord[i]).putFloat(36 + 16 * i, rt[i]);
            }
            return b.array();
        }

        byte[] blob() {
            ByteBuffer b = le(14 + 16 * samples.size());
            b.putInt(0, (int) dateSeconds).putInt(4, samplingTimeMs).putInt(8, (int) totalTimeMs).putShort(12, (short) samples.size());
            for (int i = 0; i < samples.size(); i++) {
                for (int j = 0; j < 4; j++) {
                    b.putFloat(14 + 16 * i + 4 * j, samples.get(i)[j]);
                }
            }
            return b.array();
        }
    }

    public MeterMemory bank(Bank bank) {
        banks.add(bank);
        return this;
    }

    private Bank bankNo(byte[] args) {
        return banks.get((args[0] & 0xFF) - 1);
    }

    /** Bit k of byte j marks item 8j+k+1 (items 1-99 over 13 bytes). */
    private byte[] index(Bank bank) {
        byte[] bitmap = new byte[13];
        for (int index : bank.records.keySet()) {
            bitmap[(index - 1) / 8] |= (byte) (1 << ((index - 1) % 8));
        }
        return bitmap;
    }

    // ---------------------------------------------------------------- tree

    /** A node of the customer tree: a customer (kind 275), an object (74) or a sub-object (38). */
    public static class Node {
        final int kind;
        final String[] texts;
        final List<Node> children = new ArrayList<>();
        final List<Measurement> measurements = new ArrayList<>();

        private Node(int kind, String... texts) {
            this.kind = kind;
            this.texts = texts;
        }

        public static Node customer(String name, String city, String zip, String address, String attention) {
            return new Node(275, name, city, zip, address, attention);
        }

        public static Node object(String name) {
            return new Node(74, name);
        }

        public static Node subObject(String name) {
            return new Node(38, name);
        }

        public Node add(Node... nodes) {
            children.addAll(Arrays.asList(nodes));
            return this;
        }

        public Node measure(Measurement... list) {
            measurements.addAll(Arrays.asList(list));
            return this;
        }
    }

    /**
     * A measurement: its title and time, the wire code (6 2-wire, 0 3W, 1 4W, 2 5W, 3 3C, 4 4C,
     * 5 5C) and the sections it fills: 2 RISO, 3 Rcont, 4 per conductor/DD, 5-9 SV steps, 10 burn.
     */
    public static class Measurement {
        static final int[] OFFSETS = {0, 38, 70, 554, 579, 1103, 1587, 2071, 2555, 3039, 3523};
        static final int[] LENGTHS = {38, 32, 484, 25, 524, 484, 484, 484, 484, 484, 486};
        final String title;
        final long timeSeconds;
        final int wireCode;
        final float value;
        final int[] sections;

        public Measurement(String title, long timeSeconds, int wireCode, float value, int... sections) {
            this.title = title;
            this.timeSeconds = timeSeconds;
            this.wireCode = wireCode;
            this.value = value;
            this.sections = sections;
        }

        /** The four pages: the 4208-byte record cut in 1052-byte pieces, each tagged 0xA000+i at 1052. */
        byte[][] pages() {
            byte[] all = new byte[4208];
            Arrays.fill(all, (byte) 0xFF);
            Arrays.fill(all, 0, 70, (byte) 0);
            byte[] text = encodeText(title, 38);
            System.arraycopy(text, 0, all, 0, text.length);
            for (int s : sections) {
                ByteBuffer b = le(LENGTHS[s]);
                b.putInt(0, (int) timeSeconds);
                if (s == 3) {
                    // Rcont: flag byte at 4, floats at 5-24.
                    b.put(4, (byte) 0);
                    for (int offset = 5; offset + 4 <= LENGTHS[s]; offset += 4) {
                        b.putFloat(offset, value);
                    }
                } else {
                    b.putShort(4, (short) 500).putShort(6, (short) 60).putFloat(8, value).putInt(12, wireCode);
                    // 11 floats per conductor slot from 44 on.
                    for (int offset = 44; offset + 4 <= LENGTHS[s] && offset < 44 + 11 * 4 * 10; offset += 4) {
                        b.putFloat(offset, value);
                    }
                }
                System.arraycopy(b.array(), 0, all, OFFSETS[s], LENGTHS[s]);
            }
            byte[][] pages = new byte[4][];
            for (int i = 0; i < 4; i++) {
                pages[i] = new byte[PAGE_SIZE];
                System.arraycopy(all, 1052 * i, pages[i], 0, 1052);
                pages[i][1052] = (byte) i;
                pages[i][1053] = (byte) 0xA0;
            }
            return pages;
        }
    }

    /**
     * Lays the customers out as a memory image: the leaf entries list, in tree order, each node's
     * measurements (four entries each) before the node's own entry; a node with children has bit 14,
     * the last child of a parent bit 13.
     */
    public MeterMemory customers(Node... customers) {
        List<Integer> entries = new ArrayList<>();
        int[] next = {3};
        entries.add(0);
        for (Node customer : customers) {
            layOut(customer, false, entries, next);
        }
        byte[] root = new byte[PAGE_SIZE];
        ByteBuffer r = ByteBuffer.wrap(root).order(ByteOrder.LITTLE_ENDIAN);
        r.putShort(904, (short) 0).putShort(906, (short) 0).putShort(908, (short) 0).putShort(910, (short) 0xFFFF)
                .putShort(920, (short) 1).putShort(924, (short) 2).putShort(926, (short) entries.size());
        pages.put(0, root);
        byte[] end = new byte[PAGE_SIZE];
        end[1052] = (byte) 0xFF;
        end[1053] = (byte) 0xFF;
        pages.put(1, end);
        byte[] leaf = new byte[PAGE_SIZE];
        ByteBuffer l = ByteBuffer.wrap(leaf).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < entries.size(); i++) {
            l.putShort(2 * i, (short) (int) entries.get(i));
        }
        pages.put(2, leaf);
        return this;
    }

    private void layOut(Node node, boolean lastChild, List<Integer> entries, int[] next) {
        for (Measurement m : node.measurements) {
            byte[][] four = m.pages();
            for (byte[] page : four) {
                pages.put(next[0], page);
                entries.add(0x8000 | next[0]++);
            }
        }
        int pageNo = next[0]++;
        byte[] page = new byte[PAGE_SIZE];
        ByteBuffer b = ByteBuffer.wrap(page).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort(0, (short) node.kind).putShort(2, (short) pageNo);
        int[] offsets = {4, 78, 116, 131, 205};
        int[] lengths = node.kind == 38 ? new int[]{38} : new int[]{74, 38, 15, 74, 74};
        for (int i = 0; i < node.texts.length; i++) {
            byte[] text = encodeText(node.texts[i], lengths[i]);
            System.arraycopy(text, 0, page, offsets[i], text.length);
        }
        pages.put(pageNo, page);
        entries.add(pageNo | (node.children.isEmpty() ? 0 : 0x4000) | (lastChild ? 0x2000 : 0));
        for (int i = 0; i < node.children.size(); i++) {
            layOut(node.children.get(i), i == node.children.size() - 1, entries, next);
        }
    }

    /** 9-bit codes, least significant bit first; ASCII 32-126 keep their values; code 0 ends. */
    static byte[] encodeText(String text, int length) {
        byte[] out = new byte[length];
        for (int i = 0; i < text.length() && (i + 1) * 9 <= length * 8; i++) {
            int code = text.charAt(i);
            for (int bit = 0; bit < 9; bit++) {
                if ((code >> bit & 1) == 1) {
                    int k = i * 9 + bit;
                    out[k / 8] |= (byte) (1 << (k % 8));
                }
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- answers

    /** Makes meter answer the memory commands of the app's command table from this memory. */
    public StandInMeter installOn(StandInMeter meter) {
        meter.on(BtCommands.readBanks(), (s, args) -> {
            byte[] codes = new byte[banks.size()];
            for (int i = 0; i < codes.length; i++) {
                codes[i] = (byte) banks.get(i).code;
            }
            s.reply(codes);
        });
        meter.on(BtCommands.readBankIndex(1), (s, args) -> s.reply(index(bankNo(args))));
        meter.on(BtCommands.readItem(1, 1), (s, args) -> s.reply(bankNo(args).records.get(args[1] & 0xFF).toBytes()));
        meter.on(BtCommands.readItemRaw(1, 1), (s, args) -> s.reply(bankNo(args).records.get(args[1] & 0xFF).blob()));
        meter.on(BtCommands.readPage(0), (s, args) -> {
            byte[] page = pages.get((args[0] & 0xFF) | (args[1] & 0xFF) << 8);
            s.reply(page != null ? page : new byte[PAGE_SIZE]);
        });
        return meter;
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
