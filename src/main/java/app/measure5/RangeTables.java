package app.measure5;

/**
 * Each table lists bands in ascending order, and each band's low equals the previous band's high,
 * so the bands meet without gaps.
 */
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
     * The first entry spans 0 to 0 in plain ohms. Upper bounds sit where the scaled value reaches
     * 999.5, 9.995 or 99.95, e.g. 999500 / 1000 = 999.5 kΩ. Within each unit, decimals fall from 2
     * to 1 to 0 as values grow. The last band ends at 150.5 TΩ.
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
     * Runs from -9.995 A to +9.995 A, mirrored about zero. Each negative band has a positive twin
     * with the same unit, scale and decimals. Magnitudes below 9.9950005E-13 fall in bands shown
     * in plain amps with no decimals.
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
     * Values below 4.9950003E-10 F stay in farads with no decimals. The nF band ends near 999.5 nF
     * (9.9950005E-7 / 1E-9), and the μF band ends at 49.95 μF.
     */
    public static RangeEntry[] capacitanceRanges = {
        new RangeEntry(0.0f, 0.0f, "F", 1.0f, 0),
        new RangeEntry(0.0f, 4.9950003E-10f, "F", 1.0f, 0),
        new RangeEntry(4.9950003E-10f, 9.9950005E-7f, "nF", 1.0E-9f, 0),
        new RangeEntry(9.9950005E-7f, 4.9950003E-5f, "\u03bcF", 1.0E-6f, 2)
    };

    /**
     * Switches to kV at 999.5 V, which shows as 1.00 kV with 2 decimals. The last band ends at
     * 20001 V.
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
     * A single 0 to 20000 V band, shown in volts with no decimals.
     */
    public static RangeEntry[] altVoltageRanges = {
        new RangeEntry(0.0f, 0.0f, "V", 1.0f, 0),
        new RangeEntry(0.0f, 20000.0f, "V", 1.0f, 0)
    };

    /**
     * Unlike the other tables, this one has no 0-to-0 first entry; it spans 0.001 to 9.999 with 3
     * decimals.
     */
    public static RangeEntry[] unitlessRanges = {
        new RangeEntry(0.001f, 9.999f, "", 1.0f, 3)
    };

    // Time range that is built but never stored
    static {
        new RangeEntry(0.0f, 5999.0f, "s", 1.0f, 0);
    }
}
