// Stands in for the unserved public-domain Base64 library (package Base64) that com.tellalix uses.
package Base64;

import java.io.FilterOutputStream;
import java.io.IOException;

public class Base64 {
    public static byte[] decode(String s) throws IOException {
        return decode(s, 0);
    }

    /**
     * options is ignored here; the public library reads flags such as URL-safe decoding from it.
     */
    public static byte[] decode(String s, int options) throws IOException {
        if (s == null) {
            throw new IOException("Cannot decode null string");
        }
        try {
            return java.util.Base64.getDecoder().decode(s.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid Base64 data", e);
        }
    }

    public static class OutputStream extends FilterOutputStream {
        public OutputStream(java.io.OutputStream out) {
            super(java.util.Base64.getEncoder().wrap(out));
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
        }
    }
}
