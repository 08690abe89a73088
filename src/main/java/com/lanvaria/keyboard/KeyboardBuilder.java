/*
 * Reads a keyboard layout XML resource into a Keyboard: a root Keyboard element holds Row
 * elements, and each Row holds Key elements. load starts parseKeyboard, which applies the root
 * attributes to a new or supplied Keyboard. parseKeyboardContent then builds each Row, fills it
 * through parseRowContent and parseKey, and adds it afterwards. Each Key receives its row, column
 * and the keyboard's width, key size and top padding through KeyParams, so the root attributes
 * must be applied before any key is parsed. Parse failures surface as unchecked exceptions.
 */
package com.lanvaria.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.lanvaria.R;
import com.lanvaria.keyboard.utils.XmlParseUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KeyboardBuilder {
    private static final String TAG_BUILDER = "builder";
    private static final String TAG = "KeyboardBuilder";

    private Context context;
    private Keyboard keyboard;

    private static final String TAG_KEYBOARD = "Keyboard";
    private static final String TAG_ROW = "Row";
    private static final String TAG_KEY = "Key";
    public static final String TAG_KEY_STYLE = "key-style";
    private static final String TAG_SPACER = "Spacer";
    private static final String TAG_INCLUDE = "include";
    private static final String TAG_SWITCH = "switch";
    private static final String TAG_CASE = "case";
    private static final String TAG_DEFAULT = "default";
    private static final String TAG_MERGE = "merge";
    private static final String TAG_GRID_ROWS = "GridRows";

    public KeyboardBuilder(Context context) {
        this.context = context;
    }

    /**
     * A supplied keyboard is reinitialised from the root element's attributes rather than
     * replaced. Rows it already holds are kept, and new rows are appended after them.
     */
    public KeyboardBuilder(Context context, Keyboard keyboard) {
        this(context);
        this.keyboard = keyboard;
    }

    public KeyboardBuilder load(int xmlId) {

        XmlResourceParser parser = context.getResources().getXml(xmlId);
        // Returns this for chaining, as in load(id).build(). XML errors are rethrown as
        // IllegalArgumentException and IO errors as RuntimeException.
        try {
            parseKeyboard(parser);
        } catch (XmlPullParserException e) {
            Log.w(TAG_BUILDER, "keyboard XML parse error", e);
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (IOException e) {
            Log.w(TAG_BUILDER, "keyboard XML parse error", e);
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            // Closes the parser on success and on failure alike.
            parser.close();
        }
        return this;
    }

    public KeyboardBuilder loadDefault(){
        return load(R.xml.qwerty);
    }

    /**
     * Returns null when the builder was made without a keyboard and load has not run.
     */
    public Keyboard build() {
        return this.keyboard;
    }


    private void parseKeyboard(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Skips everything before the first start tag, which must be Keyboard or an
        // IllegalStartTag is thrown. Only one Keyboard element is read, and anything after it is
        // ignored.
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            final int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                final String tag = parser.getName();
                if (TAG_KEYBOARD.equals(tag)) {
                    parseKeyboardAttributes(parser);
                    parseKeyboardContent(parser);
                    return;
                }
                throw new XmlParseUtils.IllegalStartTag(parser, tag, TAG_KEYBOARD);
            }
        }
    }


    private void parseKeyboardAttributes(XmlPullParser parser) {

        final AttributeSet attrs = Xml.asAttributeSet(parser);
        // Keyboard's constructor runs initAttr itself, so both branches apply the same attributes.
        if (keyboard == null) {
            keyboard = new Keyboard(context, attrs);
        } else {
            keyboard.initAttr(attrs);
        }
    }

    private void parseKeyboardContent(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            final int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                final String tag = parser.getName();
                if (TAG_ROW.equals(tag)) {
                    // The row index is the current row count, so the first row gets 0. The row is
                    // added only after its keys parse, so a row that throws is never added.
                    Row row = new Row(keyboard,keyboard.getRowCount());
                    parseRowContent(parser, row);
                    this.keyboard.addRow(row);
                }else{
                    throw new XmlParseUtils.IllegalStartTag(parser, tag, TAG_ROW);
                }
            }else if(event == XmlPullParser.END_TAG){
                final String tag = parser.getName();
                if(TAG_KEYBOARD.equals(tag)){
                    return;
                }else if(TAG_CASE.equals(tag) || TAG_DEFAULT.equals(tag) || TAG_MERGE.equals(tag)){
                    break;
                }else {
                    throw new XmlParseUtils.IllegalEndTag(parser, tag, TAG_ROW);
                }
            }
        }
    }

    private void parseRowContent(XmlPullParser parser,Row row) throws XmlPullParserException, IOException{
       // The column restarts at 0 for each row and goes up by one per Key, so the third key in a
       // row has col 2.
       int col = 0;
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            final int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                final String tag = parser.getName();
                if(TAG_KEY.equals(tag)){
                    parseKey(parser, row, col);
                    col++;
                }else {
                    throw new XmlParseUtils.IllegalStartTag(parser, tag, TAG_KEY);
                }
            }else if(event == XmlPullParser.END_TAG){
                final String tag = parser.getName();
                if(TAG_ROW.equals(tag)){
                    return;
                }else if(TAG_CASE.equals(tag) || TAG_DEFAULT.equals(tag) || TAG_MERGE.equals(tag)){
                    break;
                }else {
                    throw new XmlParseUtils.IllegalEndTag(parser, tag, TAG_ROW);
                }
            }
        }
    }


    private void parseKey(XmlPullParser parser,Row row, int col) throws XmlPullParserException, IOException {
        // Attributes come from the current Key element. They are recycled only after the Key
        // constructor has read them.
        final TypedArray keyAttr = context.getResources().obtainAttributes(Xml.asAttributeSet(parser),
                R.styleable.LanvaRia_Key);
        Key.KeyParams keyParams = new Key.KeyParams();
        keyParams.row = row.getRowIndex();
        keyParams.col = col;
        keyParams.baseWidth = keyboard.getWidth();
        keyParams.keyWidth = keyboard.getKeyWidth();
        keyParams.keyHeight = keyboard.getKeyHeight();
        // The float padding is rounded to whole pixels for the key's y.
        keyParams.paddingTop = Math.round(keyboard.getPaddingTop());

        Key key = new Key(keyAttr,keyParams);
        row.AddKey(key);

        keyAttr.recycle();
        XmlParseUtils.checkEndTag(TAG_KEY, parser);
    }
}
