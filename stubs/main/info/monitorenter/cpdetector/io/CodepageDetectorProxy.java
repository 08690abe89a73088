package info.monitorenter.cpdetector.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for cpdetector's CodepageDetectorProxy (cpdetector is served by no registry): asks
 * the added detectors in order and returns the first charset one of them finds, else null.
 */
public final class CodepageDetectorProxy {
    private static final int LOOKAHEAD = 8192;
    private static CodepageDetectorProxy instance;
    private final List<ICodepageDetector> detectors = new ArrayList<>();

    private CodepageDetectorProxy() {
    }

    public static synchronized CodepageDetectorProxy getInstance() {
        if (instance == null) instance = new CodepageDetectorProxy();
        return instance;
    }

    public boolean add(ICodepageDetector detector) {
        return detectors.add(detector);
    }

    public Charset detectCodepage(URL url) throws IOException {
        try (InputStream in = new BufferedInputStream(url.openStream(), LOOKAHEAD)) {
            for (ICodepageDetector detector : detectors) {
                in.mark(LOOKAHEAD);
                Charset charset = detector.detectCodepage(in, LOOKAHEAD);
                in.reset();
                if (charset != null) return charset;
            }
        }
        return null;
    }
}
