/*
 * Accumulates bytes in a fixed 4096-byte buffer and removes them from the front in tokens;
 * hasAtLeast checks that a token is available before extract.
 */
package app.stream;

import java.util.Arrays;

public class ByteQueue {
  private byte[] buffer = new byte[4096];
  private int count;

  public ByteQueue() {
    reset();
  }

  private byte[] copyRange(final int start, final int toCopy) {
    byte[] data = new byte[toCopy];
    if(buffer.length < toCopy) {
      throw new IllegalArgumentException(
          "Za mało danych do skopiowania (jest dostepne: " + buffer.length + ", żądane: " + toCopy +
          " offset: " + start + ")");
    }
    System.arraycopy(buffer, start, data, 0, toCopy);
    return data;
  }

  public void clear() {
    count = 0;
  }

  public byte[] getBuffer() {
    return buffer;
  }

  public boolean hasAtLeast(int tokenSize) {
    return count >= tokenSize;
  }

  /**
   * Returns the first tokenSize bytes and shifts the rest to the front; for example with count 10
   * and tokenSize 4, bytes 4 to 9 move to 0 to 5 and count becomes 6.
   */
  public byte[] extract(int tokenSize) {
    int tailSize = count - tokenSize;
    byte[] token = copyRange(0, count - tailSize);
    if(tailSize > 0) {
      System.arraycopy(buffer, count - tailSize, buffer, 0, tailSize);
      count = tailSize;
    } else {
      reset();
    }
    return token;
  }

  /**
   * The buffer never grows; if count plus toCopy exceeds 4096, arraycopy throws.
   */
  public void append(byte[] data, final int toCopy) {
    System.arraycopy(data, 0, buffer, count, toCopy);
    count += toCopy;
  }

  public void reset() {
    Arrays.fill(buffer, (byte) 0);
    count = 0;
  }
}
