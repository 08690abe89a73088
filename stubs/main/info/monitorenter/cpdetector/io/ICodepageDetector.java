package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Replacement for cpdetector's detector interface (cpdetector is served by no registry); only what
 * core/utils/CPDetector uses. A detector reads up to length bytes and returns the charset it is
 * sure of, or null.
 */
public interface ICodepageDetector {
    Charset detectCodepage(InputStream in, int length) throws IOException;
}
