/*
 * Reads a measurement frame into a result object: five packed values are decoded with DecodedValue
 * and stored when shown, then a flag word sets the limit state. The parser holds the frame and the
 * result it writes, and parse does all the work in one call.
 */
package app.stream;

import app.bytes.ByteArrays;
import pl.zalravik.db.models.AdditionalResult;
import pl.zalravik.db.models.MeasurementCurrentResult;

public class ResultParser {
  private byte[] data;
  private MeasurementCurrentResult result;

  public ResultParser(byte[] data, MeasurementCurrentResult result) {
    this.data = data;
    this.result = result;
  }

  /**
   * Fields whose value is flagged absent are left as they were rather than cleared.
   */
  public static void fillAdditionalResults(MeasurementCurrentResult result, DecodedValue rt1,
      DecodedValue rt2, DecodedValue rt3, DecodedValue additional1,
      DecodedValue additional2) {
    if(rt1.visible) {
      result.realmSet$rt1(new AdditionalResult(rt1.type, rt1.value, rt1.text));
    }
    if(rt2.visible) {
      result.realmSet$rt2(new AdditionalResult(rt2.type, rt2.value, rt2.text));
    }
    if(rt3.visible) {
      result.realmSet$rt3(new AdditionalResult(rt3.type, rt3.value, rt3.text));
    }
    if(additional1.visible) {
      result.realmSet$additional1(
          new AdditionalResult(additional1.type, additional1.value, additional1.text));
    }
    if(additional2.visible) {
      result.realmSet$additional2(
          new AdditionalResult(additional2.type, additional2.value, additional2.text));
    }
  }

  private long readLong(final int fromIndex) {
    return ByteArrays.readInt64At(data, fromIndex);
  }

  /**
   * The five 8-byte records sit back to back at offsets 11 to 50, and the flag word follows at 51.
   */
  public void parse() {
    DecodedValue rt1 = new DecodedValue(readLong(11), "rt1");

    DecodedValue rt2 = new DecodedValue(readLong(19), "rt2");

    DecodedValue rt3 = new DecodedValue(readLong(27), "rt3");

    DecodedValue additional1 = new DecodedValue(readLong(35), "additional1");

    DecodedValue additional2 = new DecodedValue(readLong(43), "additional2");

    fillAdditionalResults(result, rt1, rt2, rt3, additional1, additional2);

    int flags = ByteArrays.readUint16At(data, 51);
    // Bit 0 marks the limit as enabled, bit 1 as exceeded and bit 2 marks the limit value as NaN.
    result.realmSet$isLimitEnabled((flags & 0x01) == 1);
    result.realmSet$isLimitExceeded((flags & 0x02) == 0x02);
    result.realmSet$isLimitValueNan((flags & 0x04) == 0x04);
  }
}
