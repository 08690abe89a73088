package info.monitorenter.cpdetector.io;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsPSMDetector;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Replacement for cpdetector's JChardetFacade (cpdetector is served by no registry): hands the
 * bytes to jchardet (Mozilla's charset detector) and returns the charset it settles on, US-ASCII
 * for pure ASCII, else its first probable guess.
 */
public final class JChardetFacade implements ICodepageDetector {
    private static final JChardetFacade instance = new JChardetFacade();

    private JChardetFacade() {
    }

    public static JChardetFacade getInstance() {
        return instance;
    }

    @Override
    public Charset detectCodepage(InputStream in, int length) throws IOException {
        byte[] data = Bytes.read(in, length);
        nsDetector detector = new nsDetector(nsPSMDetector.ALL);
        final String[] found = new String[1];
        detector.Init(charset -> found[0] = charset);
        if (detector.isAscii(data, data.length)) return Charset.forName("US-ASCII");
        detector.DoIt(data, data.length, false);
        detector.DataEnd();
        if (found[0] != null) return Bytes.charset(found[0]);
        String[] probable = detector.getProbableCharsets();
        if (probable.length > 0 && !"nomatch".equals(probable[0])) return Bytes.charset(probable[0]);
        return null;
    }
}
