/*
 * Holds three range tables that DecodedValue.formatWithRanges scans to choose a prefix symbol, a
 * divisor and a digit count for a value; rangesFor picks standardRanges for the NONE type,
 * coarseRanges for RT names and fineRanges otherwise. The arrays are public, static and mutable,
 * so any change affects all later formatting.
 */
package app.stream;

import app.measure5.RangeEntry;

public class UnitRanges {
  /**
   * Twenty-four entries in eight groups of three, n through T; each group's scale matches its
   * prefix, and its last argument steps 2, 1, 0 as the bounds rise a decade.
   */
  public static RangeEntry[] standardRanges = {
      new RangeEntry(Float.MIN_VALUE, 9.995e-9f, "n", 1e-9f, 2),
      new RangeEntry(9.995e-9f, 9.995e-8f, "n", 1e-9f, 1),
      new RangeEntry(9.995e-8f, 9.995e-7f, "n", 1e-9f, 0),

      new RangeEntry(9.995e-7f, 9.995e-6f, "µ", 1e-6f, 2),
      new RangeEntry(9.995e-6f, 9.995e-5f, "µ", 1e-6f, 1),
      new RangeEntry(9.995e-5f, 9.995e-4f, "µ", 1e-6f, 0),

      new RangeEntry(9.995e-4f, 9.995e-3f, "m", 1e-3f, 2),
      new RangeEntry(9.995e-3f, 9.995e-2f, "m", 1e-3f, 1),
      new RangeEntry(9.995e-2f, 9.9995e-1f, "m", 1e-3f, 0),

      new RangeEntry(9.9995e-1f, 9.995f, "", 1.0f, 2),
      new RangeEntry(9.995f, 99.995f, "", 1.0f, 1),
      new RangeEntry(99.995f, 999.95f, "", 1.0f, 0),

      new RangeEntry(999.95f, 9_995f, "k", 1e3f, 2),
      new RangeEntry(9_995f, 99_950f, "k", 1e3f, 1),
      new RangeEntry(99_950f, 999_500f, "k", 1e3f, 0),

      new RangeEntry(999_500f, 999_5e3f, "M", 1e6f, 2),
      new RangeEntry(999_5e3f, 999_5e4f, "M", 1e6f, 1),
      new RangeEntry(999_5e4f, 999_5e5f, "M", 1e6f, 0),

      new RangeEntry(999_5e5f, 999_5e6f, "G", 1e9f, 2),
      new RangeEntry(999_5e6f, 999_5e7f, "G", 1e9f, 1),
      new RangeEntry(999_5e7f, 999_5e8f, "G", 1e9f, 0),

      new RangeEntry(999_5e8f, 999_5e9f, "T", 1e12f, 2),
      new RangeEntry(999_5e9f, 999_5e10f, "T", 1e12f, 1),
      new RangeEntry(999_5e10f, 999_95e10f, "T", 1e12f, 0)
  };

  /**
   * Nineteen entries: groups n through M whose last argument steps 3, 2, 1, then one entry with
   * scale 1.0 and an empty symbol reaching Float.MAX_VALUE, so very large values print without a
   * prefix.
   */
  public static RangeEntry[] fineRanges = {
      new RangeEntry(Float.MIN_VALUE, 9.9995e-9f, "n", 1e-9f, 3),
      new RangeEntry(9.9995e-9f, 9.9995e-8f, "n", 1e-9f, 2),
      new RangeEntry(9.9995e-8f, 9.9995e-7f, "n", 1e-9f, 1),

      new RangeEntry(9.995e-7f, 9.9995e-6f, "µ", 1e-6f, 3),
      new RangeEntry(9.995e-6f, 9.9995e-5f, "µ", 1e-6f, 2),
      new RangeEntry(9.995e-5f, 9.9995e-4f, "µ", 1e-6f, 1),

      new RangeEntry(9.995e-4f, 9.9995e-3f, "m", 1e-3f, 3),
      new RangeEntry(9.995e-3f, 9.9995e-2f, "m", 1e-3f, 2),
      new RangeEntry(9.995e-2f, 9.99995e-1f, "m", 1e-3f, 1),

      new RangeEntry(9.9995e-1f, 9.995f, "", 1.0f, 3),
      new RangeEntry(9.995f, 99.995f, "", 1.0f, 2),
      new RangeEntry(99.995f, 999.95f, "", 1.0f, 1),

      new RangeEntry(999.95f, 9_999.5f, "k", 1e3f, 3),
      new RangeEntry(9_999.5f, 99_995f, "k", 1e3f, 2),
      new RangeEntry(99_995f, 999_950f, "k", 1e3f, 1),

      new RangeEntry(999_950f, 999_5e3f, "M", 1e6f, 3),
      new RangeEntry(999_5e3f, 999_95e3f, "M", 1e6f, 2),
      new RangeEntry(999_5e4f, 999_95e4f, "M", 1e6f, 1),

      new RangeEntry(999_95e4f, Float.MAX_VALUE, "", 1.0f, 0)
  };

  /**
   * Eleven entries: a single k entry starting at 0 covers everything below the M group, followed
   * by the M through T groups and a final entry with scale 1.0 up to Float.MAX_VALUE.
   */
  public static RangeEntry[] coarseRanges = {

      new RangeEntry(0, 999_500f, "k", 1e3f, 0),

      new RangeEntry(999_50e1f, 999_5e3f, "M", 1e6f, 2),
      new RangeEntry(999_5e3f, 999_5e4f, "M", 1e6f, 1),
      new RangeEntry(999_5e4f, 999_5e5f, "M", 1e6f, 0),

      new RangeEntry(999_5e5f, 999_5e6f, "G", 1e9f, 2),
      new RangeEntry(999_5e6f, 999_5e7f, "G", 1e9f, 1),
      new RangeEntry(999_5e7f, 999_5e8f, "G", 1e9f, 0),

      new RangeEntry(999_5e8f, 999_5e9f, "T", 1e12f, 2),
      new RangeEntry(999_5e9f, 999_5e10f, "T", 1e12f, 1),
      new RangeEntry(999_5e10f, 999_95e10f, "T", 1e12f, 0),

      new RangeEntry(999_95e10f, Float.MAX_VALUE, "", 1.0f, 0)
  };
}
