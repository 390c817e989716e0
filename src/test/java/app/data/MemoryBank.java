package app.data;

import java.util.HashMap;
import java.util.Map;

import protocol.BlockSource;

/**
 * A meter's bank held in memory: records by index, the index bitmap built from them, their sample
 * blobs (an index's own, else the shared one) and the bank list that readBanks gives. No flash pages.
 */
public class MemoryBank implements BlockSource {
    private final byte[] banks;
    private final Map<Integer, byte[]> records = new HashMap<>();
    private final Map<Integer, byte[]> blobs = new HashMap<>();
    /** The sample blob of the records put without one of their own. */
    public byte[] blob = new byte[14];

    /** @param banks the bank list, one byte each */
    public MemoryBank(int... banks) {
        this.banks = new byte[banks.length];
        for (int i = 0; i < banks.length; i++) this.banks[i] = (byte) banks[i];
    }

    public MemoryBank put(int index, byte[] record) {
        records.put(index, record);
        return this;
    }

    public MemoryBank put(int index, byte[] record, byte[] blob) {
        blobs.put(index, blob);
        return put(index, record);
    }

    @Override public byte[] readBanks() { return banks.clone(); }

    @Override public byte[] readIndex(int bank) {
        byte[] bitmap = new byte[13];
        for (int i : records.keySet()) bitmap[(i - 1) / 8] |= (byte) (1 << ((i - 1) % 8));
        return bitmap;
    }

    @Override public byte[] readItem(int index, int bank) { return records.get(index); }

    @Override public byte[] readItemRaw(int index, int bank) { return blobs.getOrDefault(index, blob); }

    @Override public byte[] readPage(int page) { throw new UnsupportedOperationException(); }
}
