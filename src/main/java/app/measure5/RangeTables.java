/*
 * Static tables of RangeEntry rows, one array per measured quantity or instrument span, each row
 * pairing a value interval in base units with a unit symbol, the scale of that symbol's prefix and
 * a precision. Within every array the rows run in ascending order and each row's low equals the
 * previous row's high, so the intervals tile the span from the first low to the last high without
 * gaps. Several arrays open with a zero-width row at 0 that carries the bare unit at scale 1. The
 * arrays and the rows' fields are public and not final, so a change made through any reference
 * reaches every reader of that table.
 */
package app.measure5;

public class RangeTables {

    // Range tables that are built but never stored
    static {
        new RangeEntry(0.0f, 999500.0f, "k\u2126", 1000.0f, 0);
        new RangeEntry(999500.0f, 9995000.0f, "M\u2126", 1000000.0f, 2);
        new RangeEntry(9995000.0f, 99950000.0f, "M\u2126", 1000000.0f, 1);
        new RangeEntry(99950000.0f, 999500000.0f, "M\u2126", 1000000.0f, 0);
        new RangeEntry(999500000.0f, 9995000000.0f, "G\u2126", 1.0E9f, 2);
        new RangeEntry(9995000000.0f, 99950000000.0f, "G\u2126", 1.0E9f, 1);
        new RangeEntry(99950000000.0f, 999500000000.0f, "G\u2126", 1.0E9f, 0);
        new RangeEntry(999500000000.0f, 1005000000000.0f, "T\u2126", 1.0E12f, 2);
        new RangeEntry(0.0f, 999500.0f, "k\u2126", 1000.0f, 0);
        new RangeEntry(999500.0f, 9995000.0f, "M\u2126", 1000000.0f, 2);
        new RangeEntry(9995000.0f, 99950000.0f, "M\u2126", 1000000.0f, 1);
        new RangeEntry(99950000.0f, 999500000.0f, "M\u2126", 1000000.0f, 0);
        new RangeEntry(999500000.0f, 9995000000.0f, "G\u2126", 1.0E9f, 2);
        new RangeEntry(9995000000.0f, 99950000000.0f, "G\u2126", 1.0E9f, 1);
        new RangeEntry(99950000000.0f, 999500000000.0f, "G\u2126", 1.0E9f, 0);
        new RangeEntry(999500000000.0f, 2005000000000.0f, "T\u2126", 1.0E12f, 2);
        new RangeEntry(0.0f, 999500.0f, "k\u2126", 1000.0f, 0);
        new RangeEntry(999500.0f, 9995000.0f, "M\u2126", 1000000.0f, 2);
        new RangeEntry(9995000.0f, 99950000.0f, "M\u2126", 1000000.0f, 1);
        new RangeEntry(99950000.0f, 999500000.0f, "M\u2126", 1000000.0f, 0);
        new RangeEntry(999500000.0f, 9995000000.0f, "G\u2126", 1.0E9f, 2);
        new RangeEntry(9995000000.0f, 99950000000.0f, "G\u2126", 1.0E9f, 1);
        new RangeEntry(99950000000.0f, 999500000000.0f, "G\u2126", 1.0E9f, 0);
        new RangeEntry(999500000000.0f, 5005000000000.0f, "T\u2126", 1.0E12f, 2);
        new RangeEntry(0.0f, 0.0f, "\u2126", 1.0f, 0);
        new RangeEntry(0.0f, 999500.0f, "k\u2126", 1000.0f, 0);
        new RangeEntry(999500.0f, 9995000.0f, "M\u2126", 1000000.0f, 2);
        new RangeEntry(9995000.0f, 99950000.0f, "M\u2126", 1000000.0f, 1);
        new RangeEntry(99950000.0f, 999500000.0f, "M\u2126", 1000000.0f, 0);
        new RangeEntry(999500000.0f, 9995000000.0f, "G\u2126", 1.0E9f, 2);
        new RangeEntry(9995000000.0f, 99950000000.0f, "G\u2126", 1.0E9f, 1);
        new RangeEntry(99950000000.0f, 999500000000.0f, "G\u2126", 1.0E9f, 0);
        new RangeEntry(999500000000.0f, 9995000000000.0f, "T\u2126", 1.0E12f, 2);
        new RangeEntry(9995000000000.0f, 4.1E13f, "T\u2126", 1.0E12f, 1);
        new RangeEntry(4.1E13f, 4.1E13f, "T\u2126", 1.0E12f, 0);
    }

    /**
     * Exactly zero in Ω, then kΩ up to 999 500 Ω and one row per decade in MΩ, GΩ and TΩ up to
     * 1.505e14. Inside each prefix the precision falls 2, 1, 0 as the bounds grow tenfold, and
     * each boundary is a multiple of 9995: 999 500 Ω is 999.5 kΩ, which at zero decimals would
     * round to 1000, so from there the MΩ row applies and 0.9995 MΩ reads 1.00.
     */
    public static RangeEntry[] resistanceRanges = {
        new RangeEntry(0.0f, 0.0f, "\u2126", 1.0f, 0),
        new RangeEntry(0.0f, 999500.0f, "k\u2126", 1000.0f, 0),
        new RangeEntry(999500.0f, 9995000.0f, "M\u2126", 1000000.0f, 2),
        new RangeEntry(9995000.0f, 99950000.0f, "M\u2126", 1000000.0f, 1),
        new RangeEntry(99950000.0f, 999500000.0f, "M\u2126", 1000000.0f, 0),
        new RangeEntry(999500000.0f, 9995000000.0f, "G\u2126", 1.0E9f, 2),
        new RangeEntry(9995000000.0f, 99950000000.0f, "G\u2126", 1.0E9f, 1),
        new RangeEntry(99950000000.0f, 999500000000.0f, "G\u2126", 1.0E9f, 0),
        new RangeEntry(999500000000.0f, 9995000000000.0f, "T\u2126", 1.0E12f, 2),
        new RangeEntry(9995000000000.0f, 99950000000000.0f, "T\u2126", 1.0E12f, 1),
        new RangeEntry(99950000000000.0f, 150500000000000.0f, "T\u2126", 1.0E12f, 0)
    };

    /**
     * Mirror image around zero: twelve negative rows ascending from -9.995 A, then twelve positive
     * rows matching them in reverse order in symbol, scale and precision. Negative rows keep low
     * below high, so their bounds are the positive magnitudes negated and swapped; -0.5 A falls in
     * the row from -0.9995 to -0.09995 and gets mA, scale 0.001 and no decimals, just as +0.5 A
     * does. Within 9.995e-13 A of zero the rows use plain A with no decimals, and the two-decimal
     * nA rows each span three decades.
     */
    public static RangeEntry[] currentRanges = {
        new RangeEntry(-9.995f, -0.9995f, "A", 1.0f, 2),
        new RangeEntry(-0.9995f, -0.09995f, "mA", 0.001f, 0),
        new RangeEntry(-0.09995f, -0.009995f, "mA", 0.001f, 1),
        new RangeEntry(-0.009995f, -9.995E-4f, "mA", 0.001f, 2),
        new RangeEntry(-9.995E-4f, -9.995E-5f, "\u03bcA", 1.0E-6f, 0),
        new RangeEntry(-9.995E-5f, -9.995E-6f, "\u03bcA", 1.0E-6f, 1),
        new RangeEntry(-9.995E-6f, -9.9950006E-7f, "\u03bcA", 1.0E-6f, 2),
        new RangeEntry(-9.9950006E-7f, -9.995E-8f, "nA", 1.0E-9f, 0),
        new RangeEntry(-9.995E-8f, -9.9950005E-9f, "nA", 1.0E-9f, 1),
        new RangeEntry(-9.9950005E-9f, -9.9950005E-12f, "nA", 1.0E-9f, 2),
        new RangeEntry(-9.9950005E-12f, -9.9950005E-13f, "pA", 1.0E-12f, 1),
        new RangeEntry(-9.9950005E-13f, 0.0f, "A", 1.0f, 0),
        new RangeEntry(0.0f, 9.9950005E-13f, "A", 1.0f, 0),
        new RangeEntry(9.9950005E-13f, 9.995E-12f, "pA", 1.0E-12f, 1),
        new RangeEntry(9.995E-12f, 9.9950005E-9f, "nA", 1.0E-9f, 2),
        new RangeEntry(9.9950005E-9f, 9.995E-8f, "nA", 1.0E-9f, 1),
        new RangeEntry(9.995E-8f, 9.9950005E-7f, "nA", 1.0E-9f, 0),
        new RangeEntry(9.9950005E-7f, 9.995E-6f, "\u03bcA", 1.0E-6f, 2),
        new RangeEntry(9.995E-6f, 9.995E-5f, "\u03bcA", 1.0E-6f, 1),
        new RangeEntry(9.995E-5f, 9.9950006E-4f, "\u03bcA", 1.0E-6f, 0),
        new RangeEntry(9.9950006E-4f, 0.009995f, "mA", 0.001f, 2),
        new RangeEntry(0.009995f, 0.09995f, "mA", 0.001f, 1),
        new RangeEntry(0.09995f, 0.9995f, "mA", 0.001f, 0),
        new RangeEntry(0.9995f, 9.995f, "A", 1.0f, 2)
    };

    /**
     * Exactly zero and anything below 4.995e-10 F carry plain F with no decimals; nF at no
     * decimals then runs to 9.995e-7 F, that is 999.5 nF, and μF at two decimals ends the table at
     * 4.995e-5 F, 49.95 μF.
     */
    public static RangeEntry[] capacitanceRanges = {
        new RangeEntry(0.0f, 0.0f, "F", 1.0f, 0),
        new RangeEntry(0.0f, 4.9950003E-10f, "F", 1.0f, 0),
        new RangeEntry(4.9950003E-10f, 9.9950005E-7f, "nF", 1.0E-9f, 0),
        new RangeEntry(9.9950005E-7f, 4.9950003E-5f, "\u03bcF", 1.0E-6f, 2)
    };

    /**
     * Volts at decimals 2, 1, 0 per decade up to 999.5 V; the kV rows take over there, where 999.5
     * V at scale 1000 is 0.9995 kV and reads 1.00 at two decimals. The top row ends at 20 001 V.
     */
    public static RangeEntry[] voltageRanges = {
        new RangeEntry(0.0f, 0.0f, "V", 1.0f, 0),
        new RangeEntry(0.0f, 9.995f, "V", 1.0f, 2),
        new RangeEntry(9.995f, 99.95f, "V", 1.0f, 1),
        new RangeEntry(99.95f, 999.5f, "V", 1.0f, 0),
        new RangeEntry(999.5f, 9995.0f, "kV", 1000.0f, 2),
        new RangeEntry(9995.0f, 20001.0f, "kV", 1000.0f, 1)
    };

    /**
     * A zero row, then one whole-volt row up to 20 000 V, with no prefix change at any size.
     */
    public static RangeEntry[] altVoltageRanges = {
        new RangeEntry(0.0f, 0.0f, "V", 1.0f, 0),
        new RangeEntry(0.0f, 20000.0f, "V", 1.0f, 0)
    };

    /**
     * One row with an empty symbol and scale 1, three decimals, from 0.001 to 9.999; zero itself
     * lies below the low bound.
     */
    public static RangeEntry[] unitlessRanges = {
        new RangeEntry(0.001f, 9.999f, "", 1.0f, 3)
    };

    // Time range that is built but never stored
    static {
        new RangeEntry(0.0f, 5999.0f, "s", 1.0f, 0);
    }

    /**
     * One row in degrees Celsius at one decimal, from -40 to 99.9, so its low bound is negative.
     */
    public static RangeEntry[] celsiusRanges = {
        new RangeEntry(-40.0F, 99.9F, "\u00B0C", 1.0F, 1)
    };

    /**
     * Ω only at scale 1, with precision stepping down at 19.995 and 199.95 rather than at powers
     * of ten: 150 Ω falls in the middle row and keeps one decimal, and the last row runs in whole
     * ohms to 999.5.
     */
    public static RangeEntry[] ohmRanges = {
        new RangeEntry(0.0F, 19.995F, "\u2126", 1.0F, 2),
        new RangeEntry(19.995F, 199.95F, "\u2126", 1.0F, 1),
        new RangeEntry(199.95F, 999.5F, "\u2126", 1.0F, 0)
    };

    /**
     * Unlike resistanceRanges there is no zero-width Ω row; the first row starts at 0 in kΩ. The
     * kΩ-to-GΩ rows are shared by every variant below, and only the top rows differ: here the GΩ
     * row ends at 2.005e11, which is 200 GΩ plus half a unit of the last digit kept at zero
     * decimals, 0.5 GΩ.
     */
    public static RangeEntry[] resistanceRangesGigaA = {
        new RangeEntry(0.0F, 999500.0F, "k\u2126", 1000.0F, 0),
        new RangeEntry(999500.0F, 9995000.0F, "M\u2126", 1000000.0F, 2),
        new RangeEntry(9995000.0F, 99950000.0F, "M\u2126", 1000000.0F, 1),
        new RangeEntry(9.995E7F, 9.995E8F, "M\u2126", 1000000.0F, 0),
        new RangeEntry(9.995E8F, 9.995E9F, "G\u2126", 1.0E9F, 2),
        new RangeEntry(9.995E9F, 9.995E10F, "G\u2126", 1.0E9F, 1),
        new RangeEntry(9.995E10F, 2.005E11F, "G\u2126", 1.0E9F, 0)
    };

    /**
     * Identical to resistanceRangesGigaA except the top GΩ row, which reaches 4.005e11, 400 GΩ
     * plus 0.5 GΩ.
     */
    public static RangeEntry[] resistanceRangesGigaB = {
        new RangeEntry(0.0F, 999500.0F, "k\u2126", 1000.0F, 0),
        new RangeEntry(999500.0F, 9995000.0F, "M\u2126", 1000000.0F, 2),
        new RangeEntry(9995000.0F, 99950000.0F, "M\u2126", 1000000.0F, 1),
        new RangeEntry(9.995E7F, 9.995E8F, "M\u2126", 1000000.0F, 0),
        new RangeEntry(9.995E8F, 9.995E9F, "G\u2126", 1.0E9F, 2),
        new RangeEntry(9.995E9F, 9.995E10F, "G\u2126", 1.0E9F, 1),
        new RangeEntry(9.995E10F, 4.005E11F, "G\u2126", 1.0E9F, 0)
    };

    /**
     * Adds a TΩ row above 9.995e11 with zero decimals, ending at 1.005e12.
     */
    public static RangeEntry[] resistanceRangesTeraA = {
        new RangeEntry(0.0F, 999500.0F, "k\u2126", 1000.0F, 0),
        new RangeEntry(999500.0F, 9995000.0F, "M\u2126", 1000000.0F, 2),
        new RangeEntry(9995000.0F, 99950000.0F, "M\u2126", 1000000.0F, 1),
        new RangeEntry(9.995E7F, 9.995E8F, "M\u2126", 1000000.0F, 0),
        new RangeEntry(9.995E8F, 9.995E9F, "G\u2126", 1.0E9F, 2),
        new RangeEntry(9.995E9F, 9.995E10F, "G\u2126", 1.0E9F, 1),
        new RangeEntry(9.995E10F, 9.995E11F, "G\u2126", 1.0E9F, 0),
        new RangeEntry(9.995E11F, 1.005E12F, "T\u2126", 1.0E12F, 0)
    };

    /**
     * The TΩ row here keeps two decimals and ends at 2.005e12, which is 2.00 TΩ plus half a unit
     * of the second decimal, 0.005 TΩ.
     */
    public static RangeEntry[] resistanceRangesTeraB = {
        new RangeEntry(0.0F, 999500.0F, "k\u2126", 1000.0F, 0),
        new RangeEntry(999500.0F, 9995000.0F, "M\u2126", 1000000.0F, 2),
        new RangeEntry(9995000.0F, 99950000.0F, "M\u2126", 1000000.0F, 1),
        new RangeEntry(9.995E7F, 9.995E8F, "M\u2126", 1000000.0F, 0),
        new RangeEntry(9.995E8F, 9.995E9F, "G\u2126", 1.0E9F, 2),
        new RangeEntry(9.995E9F, 9.995E10F, "G\u2126", 1.0E9F, 1),
        new RangeEntry(9.995E10F, 9.995E11F, "G\u2126", 1.0E9F, 0),
        new RangeEntry(9.995E11F, 2.005E12F, "T\u2126", 1.0E12F, 2)
    };

    /**
     * Only the top bound differs from resistanceRangesTeraB: 3.005e12.
     */
    public static RangeEntry[] resistanceRangesTeraC = {
        new RangeEntry(0.0F, 999500.0F, "k\u2126", 1000.0F, 0),
        new RangeEntry(999500.0F, 9995000.0F, "M\u2126", 1000000.0F, 2),
        new RangeEntry(9995000.0F, 99950000.0F, "M\u2126", 1000000.0F, 1),
        new RangeEntry(9.995E7F, 9.995E8F, "M\u2126", 1000000.0F, 0),
        new RangeEntry(9.995E8F, 9.995E9F, "G\u2126", 1.0E9F, 2),
        new RangeEntry(9.995E9F, 9.995E10F, "G\u2126", 1.0E9F, 1),
        new RangeEntry(9.995E10F, 9.995E11F, "G\u2126", 1.0E9F, 0),
        new RangeEntry(9.995E11F, 3.005E12F, "T\u2126", 1.0E12F, 2)
    };

    /**
     * Top bound 4.005e12, otherwise as resistanceRangesTeraB.
     */
    public static RangeEntry[] resistanceRangesTeraD = {
        new RangeEntry(0.0F, 999500.0F, "k\u2126", 1000.0F, 0),
        new RangeEntry(999500.0F, 9995000.0F, "M\u2126", 1000000.0F, 2),
        new RangeEntry(9995000.0F, 99950000.0F, "M\u2126", 1000000.0F, 1),
        new RangeEntry(9.995E7F, 9.995E8F, "M\u2126", 1000000.0F, 0),
        new RangeEntry(9.995E8F, 9.995E9F, "G\u2126", 1.0E9F, 2),
        new RangeEntry(9.995E9F, 9.995E10F, "G\u2126", 1.0E9F, 1),
        new RangeEntry(9.995E10F, 9.995E11F, "G\u2126", 1.0E9F, 0),
        new RangeEntry(9.995E11F, 4.005E12F, "T\u2126", 1.0E12F, 2)
    };

    /**
     * Top bound 6.005e12, otherwise as resistanceRangesTeraB.
     */
    public static RangeEntry[] resistanceRangesTeraE = {
        new RangeEntry(0.0F, 999500.0F, "k\u2126", 1000.0F, 0),
        new RangeEntry(999500.0F, 9995000.0F, "M\u2126", 1000000.0F, 2),
        new RangeEntry(9995000.0F, 99950000.0F, "M\u2126", 1000000.0F, 1),
        new RangeEntry(9.995E7F, 9.995E8F, "M\u2126", 1000000.0F, 0),
        new RangeEntry(9.995E8F, 9.995E9F, "G\u2126", 1.0E9F, 2),
        new RangeEntry(9.995E9F, 9.995E10F, "G\u2126", 1.0E9F, 1),
        new RangeEntry(9.995E10F, 9.995E11F, "G\u2126", 1.0E9F, 0),
        new RangeEntry(9.995E11F, 6.005E12F, "T\u2126", 1.0E12F, 2)
    };

    /**
     * Top bound 8.005e12, otherwise as resistanceRangesTeraB.
     */
    public static RangeEntry[] resistanceRangesTeraF = {
        new RangeEntry(0.0F, 999500.0F, "k\u2126", 1000.0F, 0),
        new RangeEntry(999500.0F, 9995000.0F, "M\u2126", 1000000.0F, 2),
        new RangeEntry(9995000.0F, 99950000.0F, "M\u2126", 1000000.0F, 1),
        new RangeEntry(9.995E7F, 9.995E8F, "M\u2126", 1000000.0F, 0),
        new RangeEntry(9.995E8F, 9.995E9F, "G\u2126", 1.0E9F, 2),
        new RangeEntry(9.995E9F, 9.995E10F, "G\u2126", 1.0E9F, 1),
        new RangeEntry(9.995E10F, 9.995E11F, "G\u2126", 1.0E9F, 0),
        new RangeEntry(9.995E11F, 8.005E12F, "T\u2126", 1.0E12F, 2)
    };

    /**
     * The two-decimal TΩ row reaches 1.0005e13, that is 10.005 TΩ.
     */
    public static RangeEntry[] resistanceRangesTeraG = {
        new RangeEntry(0.0F, 999500.0F, "k\u2126", 1000.0F, 0),
        new RangeEntry(999500.0F, 9995000.0F, "M\u2126", 1000000.0F, 2),
        new RangeEntry(9995000.0F, 99950000.0F, "M\u2126", 1000000.0F, 1),
        new RangeEntry(9.995E7F, 9.995E8F, "M\u2126", 1000000.0F, 0),
        new RangeEntry(9.995E8F, 9.995E9F, "G\u2126", 1.0E9F, 2),
        new RangeEntry(9.995E9F, 9.995E10F, "G\u2126", 1.0E9F, 1),
        new RangeEntry(9.995E10F, 9.995E11F, "G\u2126", 1.0E9F, 0),
        new RangeEntry(9.995E11F, 1.0005E13F, "T\u2126", 1.0E12F, 2)
    };

    /**
     * Splits the TΩ span: two decimals up to 9.995e12, where 9.995 TΩ would round to 10.00, then
     * one decimal up to 1.205e13, which is 12.0 TΩ plus half a tenth, 0.05 TΩ.
     */
    public static RangeEntry[] resistanceRangesTeraH = {
        new RangeEntry(0.0F, 999500.0F, "k\u2126", 1000.0F, 0),
        new RangeEntry(999500.0F, 9995000.0F, "M\u2126", 1000000.0F, 2),
        new RangeEntry(9995000.0F, 99950000.0F, "M\u2126", 1000000.0F, 1),
        new RangeEntry(9.995E7F, 9.995E8F, "M\u2126", 1000000.0F, 0),
        new RangeEntry(9.995E8F, 9.995E9F, "G\u2126", 1.0E9F, 2),
        new RangeEntry(9.995E9F, 9.995E10F, "G\u2126", 1.0E9F, 1),
        new RangeEntry(9.995E10F, 9.995E11F, "G\u2126", 1.0E9F, 0),
        new RangeEntry(9.995E11F, 9.995E12F, "T\u2126", 1.0E12F, 2),
        new RangeEntry(9.995E12F, 1.205E13F, "T\u2126", 1.0E12F, 1)
    };

    /**
     * As resistanceRangesTeraH, but the one-decimal row ends at 1.405e13.
     */
    public static RangeEntry[] resistanceRangesTeraI = {
        new RangeEntry(0.0F, 999500.0F, "k\u2126", 1000.0F, 0),
        new RangeEntry(999500.0F, 9995000.0F, "M\u2126", 1000000.0F, 2),
        new RangeEntry(9995000.0F, 99950000.0F, "M\u2126", 1000000.0F, 1),
        new RangeEntry(9.995E7F, 9.995E8F, "M\u2126", 1000000.0F, 0),
        new RangeEntry(9.995E8F, 9.995E9F, "G\u2126", 1.0E9F, 2),
        new RangeEntry(9.995E9F, 9.995E10F, "G\u2126", 1.0E9F, 1),
        new RangeEntry(9.995E10F, 9.995E11F, "G\u2126", 1.0E9F, 0),
        new RangeEntry(9.995E11F, 9.995E12F, "T\u2126", 1.0E12F, 2),
        new RangeEntry(9.995E12F, 1.405E13F, "T\u2126", 1.0E12F, 1)
    };

    /**
     * One-decimal TΩ row ends at 1.605e13; from TeraH through TeraL the top bound grows by 2e12
     * per table.
     */
    public static RangeEntry[] resistanceRangesTeraJ = {
        new RangeEntry(0.0F, 999500.0F, "k\u2126", 1000.0F, 0),
        new RangeEntry(999500.0F, 9995000.0F, "M\u2126", 1000000.0F, 2),
        new RangeEntry(9995000.0F, 99950000.0F, "M\u2126", 1000000.0F, 1),
        new RangeEntry(9.995E7F, 9.995E8F, "M\u2126", 1000000.0F, 0),
        new RangeEntry(9.995E8F, 9.995E9F, "G\u2126", 1.0E9F, 2),
        new RangeEntry(9.995E9F, 9.995E10F, "G\u2126", 1.0E9F, 1),
        new RangeEntry(9.995E10F, 9.995E11F, "G\u2126", 1.0E9F, 0),
        new RangeEntry(9.995E11F, 9.995E12F, "T\u2126", 1.0E12F, 2),
        new RangeEntry(9.995E12F, 1.605E13F, "T\u2126", 1.0E12F, 1)
    };

    /**
     * One-decimal TΩ row ends at 1.805e13.
     */
    public static RangeEntry[] resistanceRangesTeraK = {
        new RangeEntry(0.0F, 999500.0F, "k\u2126", 1000.0F, 0),
        new RangeEntry(999500.0F, 9995000.0F, "M\u2126", 1000000.0F, 2),
        new RangeEntry(9995000.0F, 99950000.0F, "M\u2126", 1000000.0F, 1),
        new RangeEntry(9.995E7F, 9.995E8F, "M\u2126", 1000000.0F, 0),
        new RangeEntry(9.995E8F, 9.995E9F, "G\u2126", 1.0E9F, 2),
        new RangeEntry(9.995E9F, 9.995E10F, "G\u2126", 1.0E9F, 1),
        new RangeEntry(9.995E10F, 9.995E11F, "G\u2126", 1.0E9F, 0),
        new RangeEntry(9.995E11F, 9.995E12F, "T\u2126", 1.0E12F, 2),
        new RangeEntry(9.995E12F, 1.805E13F, "T\u2126", 1.0E12F, 1)
    };

    /**
     * One-decimal TΩ row ends at 2.005e13; from here through TeraQ the top bound grows by 4e12 per
     * table.
     */
    public static RangeEntry[] resistanceRangesTeraL = {
        new RangeEntry(0.0F, 999500.0F, "k\u2126", 1000.0F, 0),
        new RangeEntry(999500.0F, 9995000.0F, "M\u2126", 1000000.0F, 2),
        new RangeEntry(9995000.0F, 99950000.0F, "M\u2126", 1000000.0F, 1),
        new RangeEntry(9.995E7F, 9.995E8F, "M\u2126", 1000000.0F, 0),
        new RangeEntry(9.995E8F, 9.995E9F, "G\u2126", 1.0E9F, 2),
        new RangeEntry(9.995E9F, 9.995E10F, "G\u2126", 1.0E9F, 1),
        new RangeEntry(9.995E10F, 9.995E11F, "G\u2126", 1.0E9F, 0),
        new RangeEntry(9.995E11F, 9.995E12F, "T\u2126", 1.0E12F, 2),
        new RangeEntry(9.995E12F, 2.005E13F, "T\u2126", 1.0E12F, 1)
    };

    /**
     * One-decimal TΩ row ends at 2.405e13.
     */
    public static RangeEntry[] resistanceRangesTeraM = {
        new RangeEntry(0.0F, 999500.0F, "k\u2126", 1000.0F, 0),
        new RangeEntry(999500.0F, 9995000.0F, "M\u2126", 1000000.0F, 2),
        new RangeEntry(9995000.0F, 99950000.0F, "M\u2126", 1000000.0F, 1),
        new RangeEntry(9.995E7F, 9.995E8F, "M\u2126", 1000000.0F, 0),
        new RangeEntry(9.995E8F, 9.995E9F, "G\u2126", 1.0E9F, 2),
        new RangeEntry(9.995E9F, 9.995E10F, "G\u2126", 1.0E9F, 1),
        new RangeEntry(9.995E10F, 9.995E11F, "G\u2126", 1.0E9F, 0),
        new RangeEntry(9.995E11F, 9.995E12F, "T\u2126", 1.0E12F, 2),
        new RangeEntry(9.995E12F, 2.405E13F, "T\u2126", 1.0E12F, 1)
    };

    /**
     * One-decimal TΩ row ends at 2.805e13.
     */
    public static RangeEntry[] resistanceRangesTeraN = {
        new RangeEntry(0.0F, 999500.0F, "k\u2126", 1000.0F, 0),
        new RangeEntry(999500.0F, 9995000.0F, "M\u2126", 1000000.0F, 2),
        new RangeEntry(9995000.0F, 99950000.0F, "M\u2126", 1000000.0F, 1),
        new RangeEntry(9.995E7F, 9.995E8F, "M\u2126", 1000000.0F, 0),
        new RangeEntry(9.995E8F, 9.995E9F, "G\u2126", 1.0E9F, 2),
        new RangeEntry(9.995E9F, 9.995E10F, "G\u2126", 1.0E9F, 1),
        new RangeEntry(9.995E10F, 9.995E11F, "G\u2126", 1.0E9F, 0),
        new RangeEntry(9.995E11F, 9.995E12F, "T\u2126", 1.0E12F, 2),
        new RangeEntry(9.995E12F, 2.805E13F, "T\u2126", 1.0E12F, 1)
    };

    /**
     * One-decimal TΩ row ends at 3.205e13.
     */
    public static RangeEntry[] resistanceRangesTeraO = {
        new RangeEntry(0.0F, 999500.0F, "k\u2126", 1000.0F, 0),
        new RangeEntry(999500.0F, 9995000.0F, "M\u2126", 1000000.0F, 2),
        new RangeEntry(9995000.0F, 99950000.0F, "M\u2126", 1000000.0F, 1),
        new RangeEntry(9.995E7F, 9.995E8F, "M\u2126", 1000000.0F, 0),
        new RangeEntry(9.995E8F, 9.995E9F, "G\u2126", 1.0E9F, 2),
        new RangeEntry(9.995E9F, 9.995E10F, "G\u2126", 1.0E9F, 1),
        new RangeEntry(9.995E10F, 9.995E11F, "G\u2126", 1.0E9F, 0),
        new RangeEntry(9.995E11F, 9.995E12F, "T\u2126", 1.0E12F, 2),
        new RangeEntry(9.995E12F, 3.205E13F, "T\u2126", 1.0E12F, 1)
    };

    /**
     * One-decimal TΩ row ends at 3.605e13.
     */
    public static RangeEntry[] resistanceRangesTeraP = {
        new RangeEntry(0.0F, 999500.0F, "k\u2126", 1000.0F, 0),
        new RangeEntry(999500.0F, 9995000.0F, "M\u2126", 1000000.0F, 2),
        new RangeEntry(9995000.0F, 99950000.0F, "M\u2126", 1000000.0F, 1),
        new RangeEntry(9.995E7F, 9.995E8F, "M\u2126", 1000000.0F, 0),
        new RangeEntry(9.995E8F, 9.995E9F, "G\u2126", 1.0E9F, 2),
        new RangeEntry(9.995E9F, 9.995E10F, "G\u2126", 1.0E9F, 1),
        new RangeEntry(9.995E10F, 9.995E11F, "G\u2126", 1.0E9F, 0),
        new RangeEntry(9.995E11F, 9.995E12F, "T\u2126", 1.0E12F, 2),
        new RangeEntry(9.995E12F, 3.605E13F, "T\u2126", 1.0E12F, 1)
    };

    /**
     * One-decimal TΩ row ends at 4.005e13.
     */
    public static RangeEntry[] resistanceRangesTeraQ = {
        new RangeEntry(0.0F, 999500.0F, "k\u2126", 1000.0F, 0),
        new RangeEntry(999500.0F, 9995000.0F, "M\u2126", 1000000.0F, 2),
        new RangeEntry(9995000.0F, 99950000.0F, "M\u2126", 1000000.0F, 1),
        new RangeEntry(9.995E7F, 9.995E8F, "M\u2126", 1000000.0F, 0),
        new RangeEntry(9.995E8F, 9.995E9F, "G\u2126", 1.0E9F, 2),
        new RangeEntry(9.995E9F, 9.995E10F, "G\u2126", 1.0E9F, 1),
        new RangeEntry(9.995E10F, 9.995E11F, "G\u2126", 1.0E9F, 0),
        new RangeEntry(9.995E11F, 9.995E12F, "T\u2126", 1.0E12F, 2),
        new RangeEntry(9.995E12F, 4.005E13F, "T\u2126", 1.0E12F, 1)
    };

    /**
     * One row of whole volts from 0 to 11 000 V, with no zero row and no kV switch.
     */
    public static RangeEntry[] voltageRanges11kV = new RangeEntry[]{
        new RangeEntry(0.0F, 11000.0F, "V", 1.0F, 0)};

    /**
     * One decimal up to 299.95 V, where one decimal would read 300.0, then whole volts to 750 V.
     */
    public static RangeEntry[] voltageRangesLimited = new RangeEntry[]{
        new RangeEntry(0.0F, 299.95F, "V", 1.0F, 1),
        new RangeEntry(299.95F, 750.0F, "V", 1.0F, 0)

    };

    /**
     * Same positive nA, μA and first mA rows as currentRanges, but the two-decimal nA row starts
     * at 0, so 5e-12 A lands there instead of in a pA or plain-A row; the table stops at 9.995e-3
     * A.
     */
    public static RangeEntry[] positiveCurrentRanges = new RangeEntry[]{
        new RangeEntry(0.0F, 9.995e-9F, "nA", 1.0e-9F, 2),
        new RangeEntry(9.995e-9F, 9.995e-8F, "nA", 1.0e-9F, 1),
        new RangeEntry(9.995e-8F, 9.995e-7F, "nA", 1.0e-9F, 0),
        new RangeEntry(9.995e-7F, 9.995e-6F, "\u03bcA", 1.0e-6F, 2),
        new RangeEntry(9.995e-6F, 9.995e-5F, "\u03bcA", 1.0e-6F, 1),
        new RangeEntry(9.995e-5F, 0.0009995F, "\u03bcA", 1.0e-6F, 0),
        new RangeEntry(0.0009995F, 0.009995F, "mA", 1.0e-3F, 2)
    };

    /**
     * Starts at 9.995e-10 F rather than zero: nF at no decimals up to 9.995e-7 F, then μF at two
     * decimals to 4.9995e-5 F.
     */
    public static RangeEntry[] capacitanceRangesLow = new RangeEntry[]{
        new RangeEntry(9.995e-10F, 9.995e-7F, "nF", 1.0e-9F, 0),
        new RangeEntry(9.995e-7F, 4.9995e-5F, "\u03bcF", 1.0e-6F, 2),

    };

    /**
     * Bounds are already in nF, given with scale 1 and the nF symbol, from 10 to 990 at no
     * decimals.
     */
    public static RangeEntry[] capacitanceRangesInNf = new RangeEntry[]{
        new RangeEntry(10.0F, 990.0F, "nF", 1.0F, 0)
    };

    /**
     * Whole seconds from 0 to 5999 s.
     */
    public static RangeEntry[] timeRanges = {
        new RangeEntry(0.0F, 5999.0F, "s", 1.0F, 0)
    };

    /**
     * Whole metres from 1 to 10 000 m; the low bound is 1, not 0.
     */
    public static RangeEntry[] lengthRanges = {
        new RangeEntry(1.0F, 10000.0F, "m", 1.0F, 0)
    };


    /**
     * No symbol, scale 1; decimals fall 3, 2, 1, 0 as the value passes 9.9995, 99.995 and 999.95,
     * each where rounding would add a digit: 9.9995 at three decimals reads 10.000, so the
     * two-decimal row takes it as 10.00. The last row covers only 999.95 to 1000.
     */
    public static RangeEntry[] bareRanges = new RangeEntry[]{
        new RangeEntry(0.0F, 9.9995F, "", 1.0F, 3),
        new RangeEntry(9.9995F, 99.995F, "", 1.0F, 2),
        new RangeEntry(99.995F, 999.95F, "", 1.0F, 1),
        new RangeEntry(999.95F, 1000.0F, "", 1.0F, 0),
    };

    /**
     * A single three-decimal row from 0 to 999.5, with no symbol or scale change.
     */
    public static RangeEntry[] bareRangesShort = new RangeEntry[]{
        new RangeEntry(0.0F, 999.5F, "", 1.0F, 3),
    };
}
