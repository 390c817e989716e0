/*
 * Turns a measured float into a display label by finding the range entry that contains it and
 * formatting the value with that entry's scale, precision and symbol. Infinite, NaN, below-range
 * and above-range values get fixed labels.
 */
package app.data;

import app.measure5.RangeEntry;
import app.measure5.TextPair;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class RangeFormatter {

    /**
     * Entries are scanned in order, and the first whose half-open [low, high) interval holds val
     * wins; entries must be non-empty. Infinity of either sign, and values at or above every high
     * or in a gap between entries, get the ">" label from the last entry.
     */
    public static TextPair labelFor(RangeEntry[] entries, float val) {
        if (java.lang.Float.isInfinite(val)) {
            int n = entries.length-1;
            // offs is half a unit in the last shown digit, e.g. precision 2 gives 0.5 / 100 =
            // 0.005, so the printed limit sits just under high / scale.
            float offs = 0.5f / (float) java.lang.Math.pow(10, entries[n].precision);
            return new TextPair(">" + formatNumber(((float) entries[n].high / entries[n].scale) - offs, entries[n].precision), entries[n].symbol, 1f);
        }
        if (java.lang.Float.isNaN(val)) {
            return new TextPair("error", "unknown", 0f);
        }
        // A first entry with low == high == 0 can never match the half-open test below, so an
        // exact 0 is caught here.
        if (val == 0 && val == entries[0].low && val == entries[0].high) {
            return new TextPair("0", entries[0].symbol, 1f);
        }
        int i;
        float threshold = entries[0].low;
        for (i = 0; i < entries.length; i++) {
            if (entries[i].low <= val && val < entries[i].high) {
                break;
            }
        }
        //Внутри диапазона
        if (i != entries.length) {
            String formatted = formatNumber(val / (entries[i].scale), entries[i].precision);
            return new TextPair(formatted, entries[i].symbol, entries[i].scale);
        }
        //Вне диапазона
        else {
            if (val < threshold) {
                return new TextPair("UFL", "", 1f);
            }
            int n = entries.length-1;
            float offs = 0.5f / (float) java.lang.Math.pow(10, entries[n].precision);
            return new TextPair(">" + formatNumber(((float) entries[n].high / entries[n].scale) - offs, entries[n].precision), entries[n].symbol, 1f);
        }
    }

    /**
     * With n = 0 the value is rounded half-up to an integer. Otherwise the pattern has exactly n
     * decimals and DecimalFormat's default half-even rounding, e.g. n = 2 formats 3.14159 as 3.14.
     */
    public static String formatNumber(float val, int n) {
        if (n == 0) {
            DecimalFormat format = new DecimalFormat("#");
            format.setRoundingMode(RoundingMode.HALF_UP);
            return format.format(val);
        } else {
            StringBuilder pattern = new StringBuilder();
            for (int i = 0; i < n; i++) {
                pattern.append("0");
            }
            DecimalFormat format = new DecimalFormat("####################0." + pattern.toString());
            return format.format(val);
        }
    }
}
