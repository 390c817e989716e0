package app.stream;

public class MessageTypes {
  public static boolean isAddResults(byte[] frame) {
    return startsWithTag(frame, "ADD_RESULTS");
  }

  public static boolean isValidType(byte[] frame) {
    // Masking reads the byte as 0 to 255 so it compares with 0xFB to 0xFF, because a signed byte
    // would be negative. An empty frame throws.
    int type = frame[0] & 0xFF;
    return type == 0x06 || type == 0xFC || type == 0xFD || type == 0xFE || type == 0xFB ||
           type == 0xFF;
  }

  /**
   * Each byte is compared with a char, so only single-byte tag characters can match. Null or data
   * shorter than 3 bytes returns false, and so does data of more than 3 bytes that is shorter
   * than the tag.
   */
  public static boolean startsWithTag(byte[] data, String string) {
    if(data == null || data.length < 3) return false;
    int tagSize = (data.length == 3) ? 2 : string.length() - 1;
    for(int i = 0; i <= tagSize; i++) {
      if(i >= data.length || data[i] != string.charAt(i)) {
        return false;
      }
    }
    return true;
  }

  public static boolean isTime(byte[] data) {
    return startsWithTag(data, "TIME");
  }
}
