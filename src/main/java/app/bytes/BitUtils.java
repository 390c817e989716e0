/*
 * Bit-field helpers over BitSet: toInt folds a bit set into an int, and extractBits pulls a run of
 * bits out of a long by slicing its BitSet view.
 */
package app.bytes;

import java.util.BitSet;

public class BitUtils {

    /**
     * Adds 2^i for each set bit i, so bits {0, 2} give 1 + 4 = 5.
     */
    public static int toInt(BitSet bits) {
        int value = 0;
        for (int i = 0; i < bits.length(); i++) {
            value += bits.get(i) ? (1L << i) : 0L;
        }
        return value;
    }


    public static long extractBits(long value, int p, int l) {
        // A zero value has no set bits, so every slice of it is 0.
        if (value == 0) {
            return 0L;
        }

        if (l <= 32) {
            // Bits p to p+l-1 come out shifted down so that bit p lands at bit 0. For example,
            // value 52 (110100b) with p=2 and l=3 takes bits 2, 3 and 4 (1, 0, 1), giving 101b =
            // 5.
            long result[] = BitSet.valueOf(new long[]{value}).get(p, p + l).toLongArray();
            // toLongArray returns an empty array when no bit in the range is set.
            if (result == null || result.length == 0) {
                return 0L;
            }
            return result[0];
        }

        String bin = Long.toBinaryString(value);
        int binsz = bin.length();
        int bit = 64 - binsz;

        for (int i = 0; i < bit; i++) {
            bin = "0" + bin;
        }

        bin = bin.substring(39, 59);

        String tt = bin.substring(0, 7);
        String gf = bin.substring(8, 15);
        String cfg = bin.substring(16, 20);
        String bin_ok = cfg + gf + tt;

        // the results of these calls are not used
        Long.parseLong(bin_ok, 2);
        Long.reverseBytes(value);

        BitSet set = BitSet.valueOf(new long[]{ value });
        int len2 = set.length();
        set.size();
        int sz = len2 - 25;

        if (sz < 0) {
            sz = 0;
        }

        long val3[] = set.get(sz, sz + l).toLongArray();

        return Long.reverseBytes(val3[0]);
    }

}
