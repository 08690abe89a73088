package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for cpdetector's ParsingDetector (cpdetector is served by no registry): finds the
 * charset a document declares, as in {@code <?xml ... encoding="x"?>} or an HTML
 * {@code <meta ... charset=x>}.
 */
public class ParsingDetector implements ICodepageDetector {
    private static final Pattern DECLARATION = Pattern.compile(
            "<\\?xml[^>]*encoding\\s*=\\s*[\"']([\\w.:-]+)|<meta[^>]*charset\\s*=\\s*[\"']?([\\w.:-]+)",
            Pattern.CASE_INSENSITIVE);
    private final boolean verbose;

    public ParsingDetector(boolean verbose) {
        this.verbose = verbose;
    }

    @Override
    public Charset detectCodepage(InputStream in, int length) throws IOException {
        byte[] data = Bytes.read(in, length);
        Matcher m = DECLARATION.matcher(new String(data, StandardCharsets.ISO_8859_1));
        if (!m.find()) return null;
        String name = m.group(1) != null ? m.group(1) : m.group(2);
        if (verbose) System.out.println("declared charset: " + name);
        return Bytes.charset(name);
    }
}
