/*
 * Defines XmlPullParserException subclasses whose messages end with the parser's position
 * description, plus a helper that requires an element to close immediately.
 */
package com.lanvaria.keyboard.utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Errors of the keyboard XML parser and the check that an element has no content.
 */
public final class XmlParseUtils {
    private XmlParseUtils() {
    }

    /**
     * Every message gets " at " plus the parser's current position appended, e.g. "Illegal start
     * tag Key in Row at " followed by that position.
     */
    public static class ParseException extends XmlPullParserException {
        public ParseException(String msg, XmlPullParser parser) {
            super(msg + " at " + parser.getPositionDescription());
        }
    }

    public static final class IllegalStartTag extends ParseException {
        public IllegalStartTag(XmlPullParser parser, String tag, String parent) {
            super("Illegal start tag " + tag + " in " + parent, parser);
        }
    }

    public static final class IllegalEndTag extends ParseException {
        public IllegalEndTag(XmlPullParser parser, String tag, String parent) {
            super("Illegal end tag " + tag + " in " + parent, parser);
        }
    }

    public static final class NonEmptyTag extends ParseException {
        public NonEmptyTag(XmlPullParser parser, String tag) {
            super(tag + " must be empty tag", parser);
        }
    }

    /**
     * Consumes the end tag of an element that must be empty.
     */
    public static void checkEndTag(String tag, XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Only the very next event is read. Any text, whitespace or child tag before the end tag,
        // or an end tag with another name, throws NonEmptyTag.
        if (parser.next() == XmlPullParser.END_TAG && tag.equals(parser.getName())) {
            return;
        }
        throw new NonEmptyTag(parser, tag);
    }
}
