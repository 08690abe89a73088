/*
 * Holds one keyboard key: its codes, labels, icon, size, position, margins and press state. The
 * two TypedArray constructors read a Key element's attributes: they parse a comma-separated code
 * list, take its first entry as the primary code, derive a shifted label when none is given, and
 * compute width as a fraction of a base width. The KeyParams constructor takes height and top
 * padding from the keyboard, while the simpler one hard-codes a height of 60. Every constructor
 * sets x to 0 and y to the row index times height. onPressed and onReleased switch state between
 * the two state constants.
 */
package com.lanvaria.keyboard;

import android.content.res.TypedArray;

import com.lanvaria.R;

import java.util.ArrayList;
import java.util.List;

public class Key implements Comparable<Key> {
    public static final String TAG = "Key";
    public int row;
    public int col;
    // codes 是一个包括 长按键盘，多点字符；
    public int code;
    /**
     * Filled in attribute order by the TypedArray constructors. The copy constructor leaves it
     * empty, so a copied key reports zero codes even though its code field is copied.
     */
    public List<Integer> codes = new ArrayList<>();
    public String label;
    public String shiftedKeyLabel;
    public String text;
    public int iconId;
    public int width;
    public int height;
    // 边距
    public int marginLeft;
    public int marginRight;
    public int marginTop;
    public int marginBottom;

    public boolean repeatable;

    public boolean shifted = false;
    public CharSequence popupCharacters;
    public int popupResId;
    public int longPressCode;


    public int x;
    public int y;


    public static final int KEY_STATE_NORMAL = 0;
    public static final int KEY_STATE_PRESS = 1;
    /**
     * Holds KEY_STATE_NORMAL or KEY_STATE_PRESS; it starts normal and only onPressed and
     * onReleased change it afterwards.
     */
    public int state;

    public Key(TypedArray a, int row, int col, int baseWidth, int size) {
        this.row = row;
        this.col = col;
        String codelist = a.getString(R.styleable.LanvaRia_Key_codes);
        if (codelist != null) {
            String[] codesStrings = codelist.split(",");
            // A bad entry stops parsing at that point, and codes keeps only the entries before it.
            // For example, "97,x,98" yields [97], and "97, 98" also yields [97] because the
            // leading space makes parseInt fail.
            try {
                for (int i = 0; i < codesStrings.length; i++) {
                    this.codes.add(Integer.parseInt(codesStrings[i]));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The primary code is 0 when the attribute is absent or its first entry did not parse.
        if (codes.size() > 0) {
            code = codes.get(0);
        } else {
            code = 0;
        }

        label = a.getString(R.styleable.LanvaRia_Key_keyLabel);
        popupCharacters = a.getString(R.styleable.LanvaRia_Key_popupCharacters);
        popupResId = a.getResourceId(R.styleable.LanvaRia_Key_popupKeyboard, 0);

        String shiftLabel = a.getString(R.styleable.LanvaRia_Key_shftedKeyLabel);
        // Without an explicit shifted label, a one-character label is upper-cased ("a" gives "A"),
        // and a longer label such as "Del" is reused unchanged. A null label leaves
        // shiftedKeyLabel null.
        if (shiftLabel == null) {
            if (label != null) {
                if (label.length() > 1) {
                    shiftedKeyLabel = label;
                } else {
                    shiftedKeyLabel = label.toUpperCase();
                }
            }
        } else {
            shiftedKeyLabel = shiftLabel;
        }

        text = a.getString(R.styleable.LanvaRia_Key_keyText);

        iconId = a.getResourceId(R.styleable.LanvaRia_Key_keyIcon, 0);
        // Both fraction bases are baseWidth, so "10%" and "10%p" of 1080 both give 108. When the
        // attribute is absent, width falls back to size unchanged.
        width = Math.round(a.getFraction(R.styleable.LanvaRia_Key_keyWidth,
                baseWidth, baseWidth, size));
        // Fixed height, so y is row * 60 here; row 2 starts at y 120.
        height = 60;
        x = 0;
        y = row * height;
        repeatable = a.getBoolean(R.styleable.LanvaRia_Key_isRepeatable, false);
        state = KEY_STATE_NORMAL;

        // Margins are fixed at 3 on every side and are not read from attributes.
        marginLeft = 3;
        marginRight = 3;
        marginTop = 3;
        marginBottom = 3;
    }

    /**
     * Key 加载
     *
     * @param a
     * @param keyParams 解析时填入行、列、行 Padding 与键盘 Dimens 中的信息到 KeyParams 中。
     */
    public Key(TypedArray a, KeyParams keyParams) {
        row = keyParams.row;
        col = keyParams.col;
        String codelist = a.getString(R.styleable.LanvaRia_Key_codes);
        if (codelist != null) {
            String[] codesStrings = codelist.split(",");
            try {
                for (int i = 0; i < codesStrings.length; i++) {
                    this.codes.add(Integer.parseInt(codesStrings[i]));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (codes.size() > 0) {
            code = codes.get(0);
        } else {
            code = 0;
        }

        label = a.getString(R.styleable.LanvaRia_Key_keyLabel);

        String shiftLabel = a.getString(R.styleable.LanvaRia_Key_shftedKeyLabel);
        if (shiftLabel == null) {
            if (label != null) {
                if (label.length() > 1) {
                    shiftedKeyLabel = label;
                } else {
                    shiftedKeyLabel = label.toUpperCase();
                }
            }
        } else {
            shiftedKeyLabel = shiftLabel;
        }

        text = a.getString(R.styleable.LanvaRia_Key_keyText);

        iconId = a.getResourceId(R.styleable.LanvaRia_Key_keyIcon, 0);
        // When keyWidth is absent, width falls back to the keyboard-wide keyParams.keyWidth.
        width = Math.round(a.getFraction(R.styleable.LanvaRia_Key_keyWidth,
                keyParams.baseWidth, keyParams.baseWidth, keyParams.keyWidth));
        //keyParams.keyHeight每一个都是相同的
        height = keyParams.keyHeight;

        x = 0;
        // Rows stack below the keyboard's top padding. With keyHeight 150 and paddingTop 10, row 2
        // starts at y 310.
        y = row * height + keyParams.paddingTop;
        repeatable = a.getBoolean(R.styleable.LanvaRia_Key_isRepeatable, false);
        popupCharacters = a.getString(R.styleable.LanvaRia_Key_popupCharacters);
        popupResId = a.getResourceId(R.styleable.LanvaRia_Key_popupKeyboard, 0);
        state = KEY_STATE_NORMAL;

        marginLeft = 3;
        marginRight = 3;
        marginTop = 3;
        marginBottom = 3;
    }

    /**
     * Copies display fields from key but takes row and col from keyParams, and recomputes y from
     * key's own height. codes is not copied, and repeatable is forced to false.
     */
    public Key(Key key, KeyParams keyParams) {
        row = keyParams.row;
        col = keyParams.col;
        code = key.code;
        label = key.label;
        shiftedKeyLabel = key.shiftedKeyLabel;
        text = key.text;
        iconId = key.iconId;
        width = key.width;
        height = key.height;
        x = 0;
        y = row * height + keyParams.paddingTop;
        repeatable = false;
        popupCharacters = key.popupCharacters;
        popupResId = key.popupResId;
        this.state = key.state;
        marginLeft = key.marginLeft;
        marginRight = key.marginRight;
        marginTop = key.marginTop;
        marginBottom = key.marginBottom;
    }

    public int getCodesCount() {
        return codes.size();
    }


    /**
     * A count of 0 returns the primary code. Higher counts cycle through codes from index 0, so
     * with [97,98,99] the counts 1, 2, 3 and 4 give 97, 98, 99 and 97. A nonzero count requires at
     * least one code, because the list size is the divisor.
     */
    public int getMultiTapCode(int count) {
        int size = getCodesCount();
        if (count == 0) {
            return code;
        }
        return codes.get((count - 1) % size);
    }

    public int getKeyState() {
        return this.state;
    }

    public void onPressed() {
        this.state = KEY_STATE_PRESS;
    }

    public void onReleased() {
        this.state = KEY_STATE_NORMAL;
    }


    /**
     * Key parameters filled in while parsing the keyboard XML
     */

    public static class KeyParams {
        public int row;
        public int col;
        public int baseWidth;
        /**
         * The default key width, used when a Key element gives no keyWidth; baseWidth is the base
         * for fractional widths.
         */
        public int keyWidth;
        public int keyHeight;
        public int paddingTop;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int compareTo(Key another) {
        return 0;
    }

    @Override
    public String toString() {
        return "Key{" +
                "row=" + row +
                ", col=" + col +
                ", code=" + code +
                ", codes=" + codes +
                ", label='" + label + '\'' +
                ", shiftedKeyLabel='" + shiftedKeyLabel + '\'' +
                ", text='" + text + '\'' +
                ", iconId=" + iconId +
                ", width=" + width +
                ", height=" + height +
                ", repeatable=" + repeatable +
                ", popupResId=" + popupResId +
                ", x=" + x +
                ", y=" + y +
                ", state=" + state +
                '}';
    }
}
