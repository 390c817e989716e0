package app.measure3;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.data.Attribute;
import app.data.ConfigItem;
import io.realm.RealmList;
import riso.report.RisoConductor;

import pl.zalravik.db.models.MeasurementValue;

/** Builds meter records byte by byte at the offsets the download readers use, and stores them as TreeDataPersister does. */
public class StoredRecords {

    private final ByteBuffer b = ByteBuffer.allocate(524).order(ByteOrder.LITTLE_ENDIAN);

    public static StoredRecords record(int cableCode) {
        return new StoredRecords().bits(12, 0, 3, cableCode);
    }

    /**
     * A 3-wire RISO record at 2500 V, 60 s and a 500 MΩ limit, with the header bits of L1-N (2480 V,
     * good, the limit current flag as given) and N-PE (2490 V, bad, noise, HILE, AC); each
     * conductor's values follow with main().
     */
    public static StoredRecords riso3w(boolean limitExceeded, int l1nLimitI) {
        return record(0).common(2500, 60, 5e8f, limitExceeded)
                .summary(RisoConductor.L1_N, 2480, 1, 0, l1nLimitI, 0, 0)
                .summary(RisoConductor.N_PE, 2490, 2, 1, 0, 1, 1);
    }

    public StoredRecords bits(int offset, int start, int len, long value) {
        for (int i = 0; i < len; i++) {
            if ((value >> i & 1) != 0) {
                int bit = offset * 8 + start + i;
                b.put(bit / 8, (byte) (b.get(bit / 8) | 1 << (bit % 8)));
            }
        }
        return this;
    }

    public StoredRecords f(int offset, float value) {
        b.putFloat(offset, value);
        return this;
    }

    /** Nominal voltage (2045), time (2046), limit (2049), limit flag (2036). */
    public StoredRecords common(int un, int tn, float limit, boolean limitExceeded) {
        b.putShort(4, (short) un);
        b.putShort(6, (short) tn);
        return f(8, limit).bits(12, 5, 1, limitExceeded ? 1 : 0);
    }

    /** R, IL, C, Rt1..Rt3, Ab1, Ab2, DAR, PI, T of a conductor's data block. */
    public StoredRecords main(RisoConductor c, float... values) {
        for (int i = 0; i < values.length; i++) {
            f(44 + c.getSlotIndex() * 44 + i * 4, values[i]);
        }
        return this;
    }

    /** U, verdict, noise, limit I, HILE and AC of a conductor's header bits. */
    public StoredRecords summary(RisoConductor c, int u, int verdict, int noise, int limitI, int hile, int ac) {
        int s = c.getSourceIndex();
        bits(12 + s * 2, 6, 16, u).bits(32, 6 + s * 2, 2, verdict);
        if (s <= 5) bits(32, 26 + s, 1, noise); else bits(36, s - 6, 1, noise);
        bits(36, 4 + s, 1, limitI);
        if (s <= 7) bits(36, 24 + s, 1, hile); else bits(40, s - 8, 1, hile);
        return bits(40, 2 + s, 1, ac);
    }

    public byte[] bytes() {
        return b.array();
    }

    /** The attributes of a read record as MeasurementValues, the way TreeDataPersister stores them. */
    public static RealmList<MeasurementValue> stored(ConfigItem item, Attribute... extra) {
        RealmList<MeasurementValue> values = new RealmList<>();
        for (Attribute a : item.attributes) {
            values.add(value(a));
        }
        for (Attribute a : extra) {
            values.add(value(a));
        }
        return values;
    }

    private static MeasurementValue value(Attribute a) {
        MeasurementValue v = new MeasurementValue(a.tagCode, a.text);
        v.floatValue = a.doubleValue;
        v.booleanValue = a.boolValue;
        v.longValue = a.longValue;
        return v;
    }
}
