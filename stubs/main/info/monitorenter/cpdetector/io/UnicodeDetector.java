/*
 * Reads up to four bytes and names the charset of a leading byte order mark, trying UTF-32 marks
 * before UTF-16 ones, else null.
 */
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Replacement for cpdetector's UnicodeDetector (cpdetector is served by no registry): reads a
 * byte order mark (UTF-8, UTF-16 BE/LE, UTF-32 BE/LE).
 */
public final class UnicodeDetector implements ICodepageDetector {
    private static final UnicodeDetector instance = new UnicodeDetector();

    private UnicodeDetector() {
    }

    public static UnicodeDetector getInstance() {
        return instance;
    }

    @Override
    public Charset detectCodepage(InputStream in, int length) throws IOException {
        byte[] b = Bytes.read(in, Math.min(4, length));
        int[] u = new int[4];
        for (int i = 0; i < b.length; i++) u[i] = b[i] & 0xff;
        if (b.length >= 4 && u[0] == 0 && u[1] == 0 && u[2] == 0xFE && u[3] == 0xFF) return Bytes.charset("UTF-32BE");
        if (b.length >= 4 && u[0] == 0xFF && u[1] == 0xFE && u[2] == 0 && u[3] == 0) return Bytes.charset("UTF-32LE");
        if (b.length >= 3 && u[0] == 0xEF && u[1] == 0xBB && u[2] == 0xBF) return Charset.forName("UTF-8");
        if (b.length >= 2 && u[0] == 0xFE && u[1] == 0xFF) return Charset.forName("UTF-16BE");
        if (b.length >= 2 && u[0] == 0xFF && u[1] == 0xFE) return Charset.forName("UTF-16LE");
        return null;
    }
}
