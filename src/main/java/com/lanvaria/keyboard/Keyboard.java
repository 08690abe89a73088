/*
 * Keeps a keyboard's padding, key size, shift flags and ordered list of rows. initAttr reads
 * padding and key dimensions from the root element's attributes. It derives key width and height
 * as fractions of the screen width minus horizontal padding, and limits height by an optional
 * maximum. The builder calls addRow for each parsed row, which recomputes the total height.
 * getAllKeys flattens the rows in order for key lookup. Locking shift also sets the shifted flag.
 */
package com.lanvaria.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;

import com.lanvaria.R;

import java.util.ArrayList;

public class Keyboard implements KeyboardDimens {
    private static final String TAG = "Keyboard";


    protected float paddingTop;
    protected float paddingBottom;
    protected float paddingLeft;
    protected float paddingRight;


    protected int screenWidth;
    /**
     * After initAttr, holds the screen width minus left and right padding; key fractions are taken
     * of this value.
     */
    protected int width;

    /**
     * Row count times keyHeight, recomputed on each addRow; it excludes padding.
     */
    protected int height;
    protected int keyMaxHeight;
    protected int keyWidth;
    protected int keyHeight;

    protected boolean isShiftLocked;
    protected boolean isShifted;


    protected Context context;
    public ArrayList<Row> rows = new ArrayList<>();

    protected CharSequence mKeyboardName;

    public Keyboard(Context context) {
        this.context = context;

    }

    public Keyboard(Context context, AttributeSet attrs) {
        this.context = context;
        initAttr(attrs);
    }

    /*
    *xml keyboard 属性获取
    * */
    public void initAttr(AttributeSet attrs) {
        this.isShiftLocked = false;
        this.isShifted = false;
        //keyWidth 是根据Screen 的宽度来设置的，每一个都是一样的
        this.width = context.getResources().getDisplayMetrics().widthPixels;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        TypedArray ta = context.getResources().obtainAttributes(attrs,R.styleable.LanvaRia);
        this.paddingTop = ta.getDimension(R.styleable.LanvaRia_paddingTop, 0);
        this.paddingBottom = ta.getDimension(R.styleable.LanvaRia_paddingBottom,0);
        this.paddingLeft = ta.getDimension(R.styleable.LanvaRia_paddingLeft,0);
        this.paddingRight = ta.getDimension(R.styleable.LanvaRia_paddingRight,0);
        // For example, a 1080-pixel screen with 20 pixels of padding on each side gives 1040.
        this.width = width - Math.round(paddingLeft + paddingRight);

        this.keyWidth = Math.round(ta.getFraction(R.styleable.LanvaRia_keyWidth,
                width, width, 0));
        // Key height is also a fraction of the width, not of any height. For example, 10% of 1040
        // gives a key width of 104, and 15% gives a key height of 156. A missing attribute gives
        // 0.
        this.keyHeight = Math.round(ta.getFraction(R.styleable.LanvaRia_keyHeight,
                width, width, 0));
        // keyMaxHeight caps keyHeight; omitted (0), it sets no cap.
        this.keyMaxHeight = Math.round(ta.getDimension(R.styleable.LanvaRia_keyMaxHeight,0));
        if(keyMaxHeight > 0 && keyHeight > keyMaxHeight){
            this.keyHeight = keyMaxHeight;
        }
        // Recycled only after every attribute has been read; no read of ta may follow this.
        ta.recycle();



    }



    public void addRow(Row row) {
        this.rows.add(row);
        // Assumes every row uses the same keyHeight, so three rows at 150 give a height of 450.
        this.height = rows.size() * keyHeight;
    }

    public int getRowCount() {
        return rows.size();
    }


    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getKeyWidth() {
        return this.keyWidth;
    }

    public int getKeyHeight() {
        return this.keyHeight;
    }

    public boolean getShiftLocked() {
        return this.isShiftLocked;
    }

    /**
     * Locking also shifts, and unlocking also clears shift, so the two flags stay equal after this
     * call.
     */
    public void setShiftLocked(boolean isShiftLocked) {
        this.isShiftLocked = isShiftLocked;
        this.isShifted = isShiftLocked;
    }

    public boolean getShifted() {
        return this.isShifted;
    }

    /**
     * Changes only the shifted flag and leaves the lock flag as it is.
     */
    public void setShifted(boolean isShifted) {
        Log.i("test", "222222222");
        this.isShifted = isShifted;
    }


    public float getPaddingTop() {
        return this.paddingTop;
    }

    public float getPaddingLeft() {
        return this.paddingLeft;
    }

    public float getPaddingRight() {
        return this.paddingRight;
    }

    public Row getRow(int row) {
        return rows.get(row);
    }

    /**
     * Builds a new list on each call, so changing it does not alter rows. Keys come grouped by
     * row, in the order the rows were added.
     */
    public ArrayList<Key> getAllKeys() {
        ArrayList<Key> list = new ArrayList<>();

        for (Row row : this.rows) {
            list.addAll(row.getAllKeys());
        }
        return list;
    }


    protected Key createKeyFromXml(Context context, Row parent, KeyboardDimens dimens, int x, int y, XmlResourceParser parser
    ) {
        return null;
    }

    public void setKeyboardName(String mKeyboardName){
        this.mKeyboardName = mKeyboardName;
    }

    /**
     * Returns an empty string rather than null when no name has been set.
     */
    public CharSequence getKeyboardName(){
        if(mKeyboardName == null){
            return new String();
        }
        return mKeyboardName;
    }

    @Override
    public float getKeyHorizontalGap() {
        return 0;
    }

    @Override
    public float getRowVerticalGap() {
        return 0;
    }

    @Override
    public int getKeyboardMaxWidth() {
        return 0;
    }

    @Override
    public float getPaddingBottom() {
        return this.paddingBottom;
    }

    @Override
    public int getNormalKeyHeight() {
        return 0;
    }

    @Override
    public int getLargeKeyHeight() {
        return 0;
    }

    @Override
    public int getSmallKeyHeight() {
        return 0;
    }
}
