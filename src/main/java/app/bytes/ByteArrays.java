/*
 * Readers for unsigned, signed, float and 64-bit values at byte offsets, plus copying, in-place
 * reversal and boxing of byte arrays. The *At readers copy the needed bytes into a fresh array and
 * hand it to a fixed-size reader, so the caller's array is never reordered.
 */
package app.bytes;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteArrays {

    /**
     * Builds b[0]<<8 | b[1] and then swaps the two bytes, so b[1] becomes the high byte. {0x34,
     * 0x12} gives 0x3412, which swaps to 0x1234.
     */
    public static int readUint16LE(byte[] b) {
        int tmp = ((b[0] & 0xFF) << 8 | b[1] & 0xFF);
        return Short.reverseBytes((short) tmp) & 0xFFFF;
    }

    public static float readFloatLE(byte[] b, int offset) {
        // The bytes are copied first because reverse works in place.
        byte[] val = new byte[4];
        System.arraycopy(b, offset, val, 0, 4);
        ByteArrays.reverse(val); // z LE na BE
        return ByteBuffer.wrap(val, 0, 4).getFloat(); // z BE 
    }

    /**
     * Takes exactly 4 bytes: fewer makes getInt throw and more makes put throw. The result is
     * always 0 to 4294967295.
     */
    public static long readUint32LE(byte[] _bytes) {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.put(_bytes);
        ((Buffer) bb).flip();
        // ByteBuffer reads big-endian, so reverseBytes turns the value into little-endian order.
        // The long mask stops sign extension: {FF, FF, FF, FF} gives 4294967295, not -1.
        return Integer.reverseBytes(bb.getInt()) & 0xFFFFFFFFL;
    }

    public static int readInt8(byte[] dataArray, int offset) {
        // Sign-extends, so 0xFF reads as -1.
        return dataArray[offset];
    }

    public static int readUint8(byte[] b, int offset) {
        // Masks off sign extension, so 0xFF reads as 255.
        return (b[offset] & 0xFF);
    }

    public static int readUint16At(byte[] b, int offset) {
        byte[] val = new byte[2];
        System.arraycopy(b, offset, val, 0, 2);
        return readUint16LE(val);
    }

    public static long readUint32At(byte[] b, int offset) {
        byte[] val = new byte[4];
        System.arraycopy(b, offset, val, 0, 4);
        return readUint32LE(val);
    }

    public static float readFloatAt(byte[] b, int offset) {
        byte[] val = new byte[4];
        System.arraycopy(b, offset, val, 0, 4);
        return readFloatLE(val, 0);
    }

    public static long readInt64At(byte[] b, int offset) {
        byte[] val = new byte[8];
        System.arraycopy(b, offset, val, 0, 8);
        // Unlike the other readers, this one uses ByteBuffer's default big-endian order.
        return ByteBuffer.wrap(val, 0, 8).getLong();
    }

    public static byte[] copyRange(byte[] _bytes, int _offset, int _len) {
        byte[] val = new byte[_len];
        // Only the array length is compared with _len; System.arraycopy still throws
        // IndexOutOfBoundsException when _offset + _len runs past the end.
        if (_bytes.length < _len) throw new IllegalArgumentException("Za ma\u0142o danych do skopiowania (jest dostepne: "
                + _bytes.length + ", \u017c\u0105dane: " + _len + " offset: " + _offset + ")");

        System.arraycopy(_bytes, _offset, val, 0, _len);
        return val;
    }

    /**
     * Reverses in place by swapping ends inward; null is ignored, and the middle byte of an
     * odd-length array stays put.
     */
    public static void reverse(byte[] array) {
        if (array == null) {
            return;
        }
        int i = 0;
        int j = array.length - 1;
        byte tmp;
        while (j > i) {
            tmp = array[j];
            array[j] = array[i];
            array[i] = tmp;
            j--;
            i++;
        }
    }

    public static Byte[] box(byte[] bytesPrim) {
        Byte[] bytes = new Byte[bytesPrim.length];
        int i = 0;
        for (byte b : bytesPrim) {
            bytes[i++] = b;
        }
        return bytes;
    }

    public static byte[] unbox(Byte[] bytes) {

        byte[] bytesPrim = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // A null element throws NullPointerException on byteValue.
            bytesPrim[i] = bytes[i].byteValue();
        }
        return bytesPrim;
    }

    public static int toSignedInt(byte b) {
        return b > 127 ? (256 - b) * -1 : b;
    }

    public static int toUnsignedInt(byte b) {
        // For example, 0x80 (-128 as a byte) becomes 128.
        return  b & 0xff;
    }
}
