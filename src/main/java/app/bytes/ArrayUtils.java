package app.bytes;

public final class ArrayUtils {

    /**
     * Returns the first array followed by the second one, or the first array
     * itself if the second one is null or empty.
     */
    public static char[] concat(char[] array, char[] element) {

        // The caller then gets the same array back, not a copy.
        if (element == null || element.length == 0)
            return array;

        char[] result = new char[array.length+element.length];

        System.arraycopy(array, 0, result, 0, array.length);
        System.arraycopy(element, 0, result, 0+array.length, element.length);
        return  result;
    }

    /**
     * Converts a char array to a byte array, keeping the low byte of each char.
     */
    public static byte[] toBytes(char[] array) {
        byte[] result = new byte[array.length];
        for (int i=0; i<array.length; i++) {
            // Chars above 0xFF lose their high byte, so 0x0141 becomes 0x41.
            result[i] = (byte) array[i];
        }
        return  result;
    }
}
