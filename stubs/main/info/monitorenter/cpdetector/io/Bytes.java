package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Part of the cpdetector replacement (cpdetector is served by no registry): reading the
 * look-ahead and naming charsets for the detectors.
 */
final class Bytes {
    private Bytes() {
    }

    static byte[] read(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int n = 0;
        int r;
        while (n < length && (r = in.read(data, n, length - n)) > 0) n += r;
        byte[] out = new byte[n];
        System.arraycopy(data, 0, out, 0, n);
        return out;
    }

    /** The charset of that name, or null when the JVM has none. */
    static Charset charset(String name) {
        try {
            return Charset.forName(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
