/*
 * Reads a whole stream into a String in the given charset, without closing the stream.
 */
package streams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public final class StreamUtils {
    /** Reads the stream to its end; the caller closes it. */
    public static String readString(InputStream in, Charset charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Bytes are gathered in 8 KB chunks until read returns -1 and decoded only once at the
        // end. A multi-byte character split across two chunks therefore still decodes correctly.
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), charset);
    }
}
