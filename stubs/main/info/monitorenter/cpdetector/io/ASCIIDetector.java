package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Replacement for cpdetector's ASCIIDetector (cpdetector is served by no registry): US-ASCII when
 * no byte has its high bit set.
 */
public final class ASCIIDetector implements ICodepageDetector {
    private static final ASCIIDetector instance = new ASCIIDetector();

    private ASCIIDetector() {
    }

    public static ASCIIDetector getInstance() {
        return instance;
    }

    @Override
    public Charset detectCodepage(InputStream in, int length) throws IOException {
        for (byte b : Bytes.read(in, length)) {
            if (b < 0) return null;
        }
        return Charset.forName("US-ASCII");
    }
}
