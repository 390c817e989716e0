/*
 * Holds one range row: its low and high bounds in base units, a unit symbol, that symbol's scale
 * and a precision.
 */
package app.measure5;

public class RangeEntry {
    public float high;
    public float low;
    public int precision;
    public float scale;
    public String symbol;

    public RangeEntry(float low, float high, String symbol, float scale, int precision) {
        this.low = low;
        this.high = high;
        this.symbol = symbol;
        this.scale = scale;
        this.precision = precision;
    }
}
