/*
 * Turns one measurement value into display text: the number scaled by an SI prefix, a unit suffix,
 * and a ">" or "<" marker, or "---" with visible false when the value is flagged absent. The long
 * constructor unpacks an 8-byte record and passes that record's exponent, precision and unit byte
 * to formatWithShift. The field constructor computes an exponent that is a multiple of 3 itself,
 * then uses formatWithRanges when flags is nonzero and formatWithShift otherwise. Rounding in
 * formatNumber depends on the device model.
 */
package app.stream;

import android.util.Log;

import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import app.bytes.ByteArrays;
import app.measure5.RangeEntry;
import pl.zalravik.micmobile.App;

public class DecodedValue {
  public int type;
  public float value;
  public boolean visible;
  public String text;
  public boolean exact;
  private byte[] raw;
  /**
   * Keys are the powers of ten that formatWithShift divides by; only multiples of 3 from -12 to 12
   * have a prefix.
   */
  private Map<Integer, String> prefixes = new HashMap<Integer, String>() {{
    put(-12, "p");
    put(-9, "n");
    put(-6, "µ");
    put(-3, "m");
    put(0, "");
    put(3, "k");
    put(6, "M");
    put(9, "G");
    put(12, "T");
  }};

  /**
   * Keys are unit codes in the upper five bits of the flag byte, read with mask 0xF8, so the low
   * three flag bits never change the suffix.
   */
  private Map<Integer, String> suffixes = new HashMap<Integer, String>() {{
    put(0x00, ""); // 0
    put(0x08, "V"); // 1
    put(0x10, "A"); // 2
    put(0x18, "\u03a9"); // 3
    put(0x20, "Hz"); // 4
    put(0x58, "J"); // 11
    put(0x60, "F"); // 12
    put(0x70, "%"); // 14
    put(0x80, "s"); // 16
    put(0x88, "°"); // 17
  }};

  /**
   * Besides logging, these names steer rangesFor, which tests them for the substrings NONE and RT.
   */
  public Map<Integer, String> typeNames = new HashMap<Integer, String>() {{
    put(0, "NONE");
    put(1, "RT1");
    put(2, "RT2");
    put(3, "RT3");
    put(4, "RT4");
    put(5, "RT5");

    put(6, "AB1");
    put(7, "AB2");
    put(8, "PI");
    put(9, "DAR");

    put(10, "RT1_TOTAL");
    put(11, "RT2_TOTAL");
    put(12, "RT3_TOTAL");

    put(13, "AB1_TOTAL");
    put(14, "AB2_TOTAL");
    put(15, "PI_TOTAL");
    put(16, "DAR_TOTAL");

    put(17, "RT1_SURF");
    put(18, "RT2_SURF");
    put(19, "RT3_SURF");

    put(20, "AB1_SURF");
    put(21, "AB2_SURF");
    put(22, "PI_SURF");
    put(23, "DAR_SURF");

    put(24, "RT1_VOL");
    put(25, "RT2_VOL");
    put(26, "RT3_VOL");

    put(27, "AB1_VOL");
    put(28, "AB2_VOL");
    put(29, "PI_VOL");
    put(30, "DAR_VOL");
  }};

  // Returns the value unchanged.
  private double applyOffset(double value, int exp) {
    return value;
  }

  // raw - [0] = type, [1 - 4] = value, [5] = exponent, [6] = precision, [7] = unit and flags (no value, greater, less)
  public DecodedValue(long input, String type) {
    // ByteBuffer writes the long big-endian, so raw[0] is its most significant byte.
    raw = ByteBuffer.allocate(8).putLong(input).array();
    decode(type);
  }

  public DecodedValue(float value, int type, int unit, int flags, boolean exact,
      boolean greater, boolean less) {
    int encodedFlags = encodeFlags(flags, exact, greater, less);
    // log10 truncates toward zero, so negative exponents move down one step and are then cut to a
    // multiple of 3. Java's % keeps the sign. Examples: 0.002 gives -2.69, then -2, then -3, then
    // -3 ("m"); 1500 gives 3 ("k"). Zero, whose log10 is -Infinity, keeps the exponent 0.
    int exponent = value == 0 ? 0 : (int) Math.log10(value);
    if(exponent < 0) exponent -= 1;
    int shifted = exponent - (exponent % 3);
    this.value = value;
    this.type = type;

    // Nonzero flags select the type's range table; zero flags format with the computed exponent.
    if(flags != 0) {
      formatWithRanges(type, value, encodedFlags);
    } else {
      formatWithShift(shifted, unit, encodedFlags);
    }
  }

  /**
   * Bit 0 is set when valid is false, bit 1 for greater and bit 2 for less, all ORed onto flags;
   * for example flags 0x08 with valid and greater gives 0x0A.
   */
  private int encodeFlags(int flags, boolean valid, boolean greater, boolean less) {
    return flags | (!valid ? 1 : 0) | ((greater ? 1 : 0) << 1) | ((less ? 1 : 0) << 2);
  }

  private boolean hasGreaterFlag(int flags) {
    return (flags & 0x02) == 0x02;
  }

  private boolean hasLessFlag(int flags) {
    return (flags & 0x04) == 0x04;
  }

  private boolean isNoValue(int flags) {
    return (flags & 0x01) == 1;
  }

  /**
   * Only the value bytes are little-endian; for example exponent byte 3, precision 2 and unit byte
   * 0x08 with value 1234 give 1.23kV through formatWithShift, where the locale uses a point as
   * decimal separator.
   */
  private void decode(String type) {
    // raw[0]
    this.type = ByteArrays.toUnsignedInt(raw[0]);
    // raw[1-2-3-4] = Float
    value = ByteArrays.readFloatLE(raw, 1);
    // display
    formatWithShift(ByteArrays.toSignedInt(raw[5]), ByteArrays.toUnsignedInt(raw[6]), ByteArrays.toUnsignedInt(raw[7]));
  }

  /**
   * Divides by ten to the given exponent, then formats; the no-value flag overrides both markers,
   * and greater takes precedence over less.
   */
  private void formatWithShift(int nearThousand, int precision, int flags) {
    double val = value;
    double d = Math.pow(10, nearThousand);
    val /= d;
    val = applyOffset(val, precision);
    text = formatNumber((float) val, precision) + prefixes.get(nearThousand) +
           suffixes.get(flags & 0xF8);
    this.visible = true;
    exact = true;

    if(isNoValue(flags)) {
      this.visible = false;
      this.exact = false;
      this.text = "---";
    } else if(hasGreaterFlag(flags)) {
      exact = false;
      text = ">" + text;
    } else if(hasLessFlag(flags)) {
      exact = false;
      text = "<" + text;
    }

    if(this.visible) {
      Log.e("ResultStruct.Text", typeNames.get(type) + ": " + text);
    }
  }

  /**
   * The type must have a name in typeNames, 0 to 30, or the contains call throws; NONE uses
   * standardRanges, every RT name uses coarseRanges and the rest use fineRanges.
   */
  private RangeEntry[] rangesFor(int type) {
    if(typeNames.get(type).contains("NONE")) {
      return UnitRanges.standardRanges;
    }
    if(typeNames.get(type).contains("RT")) {
      return UnitRanges.coarseRanges;
    }
    return UnitRanges.fineRanges;
  }

  private void formatWithRanges(int type, float value, int flags) {
    int unit = flags & 0xF8;
    int index = 0;
    RangeEntry[] ranges = rangesFor(type);
    // The last entry whose low is below the value and whose high is at or above it wins; when no
    // entry matches, index stays 0 and the first entry of the table is used.
    for(int i = 0; i < ranges.length; i++) {
      if(value <= ranges[i].high) {
        if(value > ranges[i].low) {
          index = i;
        }
      }
    }
    RangeEntry entry = ranges[index];
    double val = value / entry.scale;
    text = formatNumber((float) val, entry.precision) + entry.symbol + suffixes.get(unit);
    this.visible = true;
    exact = true;

    if(isNoValue(flags)) {
      this.visible = false;
      this.exact = false;
      this.text = "---";
    } else if(hasGreaterFlag(flags)) {
      exact = false;
      text = ">" + text;
    } else if(hasLessFlag(flags)) {
      exact = false;
      text = "<" + text;
    }

    if(this.visible) {
      Log.d("ResultStruct.Text", typeNames.get(type) + ": " + text);
    }
  }

  public static String formatNumber(float value, int precisionInput) {
    String model = App.getDeviceModel();

    // For these three models, whole numbers round half-up and decimals use DecimalFormat's default
    // half-even rounding. For every other model both cases truncate. Example: 2.5 at precision 0
    // gives "3" versus "2".
    boolean roundUp = model.equals("MIC-15k1") || model.equals("MIC-5010") ||
                      model.equals("MIC-5005");

    // Liczba cyfr po przecinku jest przekazywana, a nie wynikowa
    if(precisionInput == 0) {

      DecimalFormat numberFormat = new DecimalFormat("#");
      if(roundUp) {
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
      } else {
        numberFormat.setRoundingMode(RoundingMode.DOWN);
      }
      return numberFormat.format(value);
    } else {
      StringBuilder format = new StringBuilder();
      for(int i = 0; i < precisionInput; i++) {
        format.append("0");
      }

      // The pattern forces exactly precisionInput decimals and at least one integer digit; for
      // example precision 2 prints 5 with two trailing zeros and 0.5 with a leading zero.
      DecimalFormat numberFormat = new DecimalFormat("####################0." + format);
      if(!roundUp) {
        numberFormat.setRoundingMode(RoundingMode.DOWN);
      }
      return numberFormat.format(value);
    }
  }
}
