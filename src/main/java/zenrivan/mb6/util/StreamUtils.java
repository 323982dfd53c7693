/*
 * Reads an InputStream to its end in 8192-byte chunks and returns the bytes. It throws an
 * IOException as soon as the total would pass the limit.
 */
package zenrivan.mb6.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {

    private StreamUtils() {
    }

    /** Reads the whole stream; fails when it holds more than maxLength bytes. */
    public static byte[] readBytes(InputStream in, long maxLength) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            // The check runs before writing, so a stream of exactly maxLength bytes passes. With
            // 1048576, the 1048577th byte fails. The stream itself is left open for the caller.
            if (out.size() + count > maxLength) {
                throw new IOException("more than " + maxLength + " bytes");
            }
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
