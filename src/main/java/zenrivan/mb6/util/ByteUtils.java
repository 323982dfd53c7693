/*
 * Checks whether a byte array begins with a given prefix. It returns false for null input or a
 * prefix longer than the data, and an empty prefix matches any non-null array.
 */
package zenrivan.mb6.util;

public final class ByteUtils {

    private ByteUtils() {
    }

    public static boolean startsWith(byte[] data, byte[] prefix) {
        if (data == null || prefix == null || data.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }
}
