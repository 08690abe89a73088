/*
 * Draws a keyboard model as rounded key rectangles with centred labels or icons, and turns
 * multi-touch motion events into calls on one PointerTracker per pointer id. onTouchEvent sends
 * down, up and cancel actions through sendOnXEvent to onDownEvent, onUpEvent and onCancelEvent,
 * which keep a PointerQueue in press order so that lifting a key or touching a modifier releases
 * other pointers first. The trackers call back through the UIProxy methods to invalidate keys,
 * show or hide previews, change shift state and switch keyboards. KeyPressTimingHandler sends the
 * delayed long-press and key-repeat messages, and its repeat flag changes how onTouchEvent treats
 * moves. invalidateKey and invalidateAllKeys fill dirtyRect and invalidatedKey, and onDraw reads
 * and then clears them.
 */
package com.lanvaria.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import com.lanvaria.R;
import com.lanvaria.keyboard.preview.KeyPreviewsController;
import com.lanvaria.keyboard.preview.KeyPreviewsManager;
import com.lanvaria.keyboard.preview.PreviewPopupTheme;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

/**
 * Serves as the base class for a View class.
 */
public class KeyboardViewBase extends View implements PointerTracker.UIProxy {
    public final static String TAG = "KeyboardViewBase";

    /**
     * Sentinel key index compared against in hidePreview and showPreview.
     */
    public final int NOT_A_KEY = -1;

    /**
     * Filled in init before the preview controller is created, so the controller sees a complete
     * theme.
     */
    protected final PreviewPopupTheme mPreviewPopupTheme = new PreviewPopupTheme();
    /**
     * Keyed by MotionEvent pointer id; getPointerTracker adds entries, setKeyboard and
     * setOnKeyboardActionListener push updates to every entry, and clearPointerTrackers empties
     * it.
     */
    private final SparseArray<PointerTracker> mPointerTrackers = new SparseArray<>();

    /**
     * Holds trackers in the order of their down events; onDownEvent adds, onUpEvent and
     * onCancelEvent remove.
     */
    final PointerQueue mPointerQueue = new PointerQueue();

    /**
     * The same instance is handed to every tracker built here, so the long-press timeout set in
     * init applies to all of them.
     */
    protected final PointerTracker.SharedPointerTrackersData mSharedPointerTrackersData =
            new PointerTracker.SharedPointerTrackersData();

    protected final Paint paint = new Paint();
    /**
     * Remembers the text size and width chosen for each label and key width pair, so each pair is
     * measured only once.
     */
    private final Map<TextWidthCacheKey, TextWidthCacheValue> mTextWidthCache =
            new ArrayMap<>();

    private Keyboard keyboard;

    /**
     * Both sizes start at the key_label_size dimension in init.
     */
    private float mKeyTextSize;
    private float mLabelTextSize;

    /**
     * Each set of metrics is read once, from the paint state at the first drawKey that needs it,
     * and reused after that.
     */
    private Paint.FontMetrics mTextFontMetrics;
    private Paint.FontMetrics mLabelFontMetrics;

    /**
     * Set to zero on all sides in init; drawKey subtracts it when centring a label.
     */
    private Rect mKeyBackgroundPadding;
    /**
     * Colour fields are read from styled attributes in init, with colour resources as fallbacks.
     */
    protected int background;
    protected int keyBackground;
    /**
     * 功能按钮的背景色
     */
    protected int ctrlKeyBackground;
    protected int pressKeyBackground;
    private Context context;

    /**
     * Area to repaint; invalidateAllKeys sets it to the whole keyboard and invalidateKey grows it,
     * but onDraw overwrites it with the canvas clip bounds before use and empties it after
     * drawing.
     */
    private Rect dirtyRect = new Rect();
    /**
     * Scratch rectangle reused by onDraw, so no Rect is allocated per frame.
     */
    private Rect clipRegion = new Rect(0, 0, 0, 0);
    /**
     * Last key passed to invalidateKey; onDraw may draw only this key and resets it to null.
     */
    private Key invalidatedKey = null;
    /**
     * Set by disableTouchesTillFingersAreUp and cleared in onTouchEvent when the last finger lifts
     * or the gesture is cancelled.
     */
    private boolean mTouchesAreDisabledTillLastFingerIsUp = false;

    /**
     * Listener for {@link OnKeyboardActionListener}.
     */
    protected OnKeyboardActionListener mKeyboardActionListener;

    /**
     * Delay in milliseconds between repeats; KeyPressTimingHandler reschedules with it after each
     * repeat.
     */
    protected int mKeyRepeatInterval = 50;

    private int mKeyboardNameTextSize;
    private Paint.FontMetrics mKeyboardNameFontMetrics;

    /**
     * Shift-lock state captured at the end of each onUpEvent; shiftKey reads it to decide between
     * unlocking and toggling.
     */
    private boolean shiftLockedBeforePress = false;

    private KeyDetector mKeyDetector;

    protected KeyboardSwitcher switcher;

    /**
     * Built in init with a weak reference to this view, and passed to each tracker on creation.
     */
    protected KeyPressTimingHandler keyPressTimingHandler;

    private int keyColor;

    /**
     * Each constructor runs init, so styled attributes and helpers are set up the same way; the
     * one-argument form passes null attributes and a defStyle of 0.
     */
    public KeyboardViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    public KeyboardViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public KeyboardViewBase(Context context) {
        super(context);
        init(context, null, 0);
    }

    /**
     * Installs a new model: the detector returns the key array, every existing tracker gets it at
     * scale 1.0, and the whole keyboard is redrawn. Trackers created later get their keys in
     * getPointerTracker.
     */
    public void setKeyboard(Keyboard keyboard){
        this.keyboard = keyboard;
        final Key[] keys = mKeyDetector.setKeyboard(keyboard, null);
        for (int trackerId = 0, size = mPointerTrackers.size(); trackerId < size; ++trackerId) {
            mPointerTrackers.valueAt(trackerId).setKeyboard(keys, 1.0f);
        }
        invalidateAllKeys();
    }

    /**
     * The preview theme is filled before createKeyPreviewManager runs, and the key detector is
     * created here without keys until setKeyboard is called.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {

        // Keyboard source used by switchKeyboard to obtain the model for a mode.
        switcher = KeyboardSwitcher.getInstance(context);
        final float keyLabelSize = context.getResources().getDimension(R.dimen.key_label_size);
        mPreviewPopupTheme.setPreviewKeyTextSize((int) keyLabelSize);
        mPreviewPopupTheme.setPreviewKeyTextColor(getResources().getColor(R.color.kb_key));
        mPreviewPopupTheme.setPreviewKeyBackground(getResources().getDrawable(R.drawable.yochees_dark_popup_background));
        mPreviewPopupTheme.setPreviewAnimationType(R.style.KeyPreviewAnimationAppear);

        // Stored in the field that disableTouchesTillFingersAreUp, hidePreview and showPreview
        // call.
        mKeyPreviewsManager = createKeyPreviewManager(context, mPreviewPopupTheme);

        // Long-press delay of 300 ms, placed in the data shared by all trackers.
        mSharedPointerTrackersData.longPressKeyTimeout = 300;

        // Values come from the XML attributes first, then from defStyle; each getColor below falls
        // back to a colour resource when the attribute is absent.
        TypedArray keyboardStyles = context.obtainStyledAttributes(attrs, R.styleable.LanvaRiaView,
                defStyle, 0);
        background = keyboardStyles.getColor(R.styleable.LanvaRiaView_BackgroundColor,
                getResources().getColor(R.color.kb_background));
        keyBackground = keyboardStyles.getColor(R.styleable.LanvaRiaView_KeyBackgroundColor,
                getResources().getColor(R.color.kb_key_background));
        ctrlKeyBackground = keyboardStyles.getColor(R.styleable.LanvaRiaView_CtrlKeyBackgroundColor,
                getResources().getColor(R.color.kb_ctrlkey_background));

        keyColor = keyboardStyles.getColor(R.styleable.LanvaRiaView_KeyLabelColor,
                getResources().getColor(R.color.kb_key));

        pressKeyBackground = keyboardStyles.getColor(R.styleable.LanvaRiaView_KeyPressedBakcgroundColor,
                getResources().getColor(R.color.kb_key_press_background));

        // Zero padding makes label centring in drawKey use the full key width and height.
        mKeyBackgroundPadding = new Rect(0, 0, 0, 0);

        // The handler keeps only a weak reference to this view, and timers are sent through it by
        // the trackers.
        keyPressTimingHandler = new KeyPressTimingHandler(this);

        // All three text sizes come from one dimension; multi-character labels are drawn 5 pixels
        // smaller by setPaintForLabelText.
        mKeyboardNameTextSize = (int) keyLabelSize;
        mLabelTextSize = keyLabelSize;
        mKeyTextSize = keyLabelSize;

        paint.setTypeface(Typeface.DEFAULT);
        paint.setAntiAlias(true);

        // Holds no keys until setKeyboard gives it the key array.
        mKeyDetector = new KeyDetector();

    }

    protected KeyPreviewsController mKeyPreviewsManager;

    /**
     * Subclasses may override this to supply another KeyPreviewsController; the default builds a
     * KeyPreviewsManager bound to this view and the theme field.
     */
    protected KeyPreviewsController createKeyPreviewManager(Context context, PreviewPopupTheme theme) {
        return new KeyPreviewsManager(context, this, mPreviewPopupTheme);
    }

    protected OnKeyboardActionListener getOnKeyboardActionListener() {
        return mKeyboardActionListener;
    }

    /**
     * Pushes the listener into every existing tracker; trackers created later receive it in
     * getPointerTracker.
     */
    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        mKeyboardActionListener = listener;
        for (int trackerId = 0, size = mPointerTrackers.size(); trackerId < size; ++trackerId) {
            final PointerTracker tracker = mPointerTrackers.valueAt(trackerId);
            tracker.setOnKeyboardActionListener(listener);
        }
    }

    /**
     * Does nothing while no keyboard is set; otherwise marks the full keyboard area dirty and
     * invalidates the whole view.
     */
    public void invalidateAllKeys() {
        if (keyboard != null) {
            dirtyRect.set(0, 0, keyboard.getWidth(), keyboard.getHeight());
            invalidate();
        }
    }

    /**
     * Returns the PointerTracker for the given {@link MotionEvent}.
     */
    protected PointerTracker getPointerTracker(final MotionEvent me) {
        // For POINTER_DOWN and POINTER_UP the action index picks the finger that changed; for
        // other actions it is 0, the first pointer.
        final int actionIndex = MotionEventCompat.getActionIndex(me);
        final int id = me.getPointerId(actionIndex);
        return getPointerTracker(id);
    }

    /**
     * Returns the PointerTracker for the given pointer id.
     */
    protected PointerTracker getPointerTracker(final int id) {
        // Requires a keyboard; onTouchEvent returns early when there is none. The key array is
        // rebuilt on every call, even when the tracker already exists.
        final ArrayList<Key> allKeys = keyboard.getAllKeys();
        final Key[] keys=allKeys.toArray(new Key[allKeys.size()]);
        final OnKeyboardActionListener listener = mKeyboardActionListener;

        // Trackers are created lazily, one per pointer id, and reused after that. Keyboard and
        // listener are copied in at creation; later changes are pushed by setKeyboard and
        // setOnKeyboardActionListener.
        if (mPointerTrackers.get(id) == null) {
            final PointerTracker tracker = new PointerTracker(id, keyPressTimingHandler, mKeyDetector,
                    this, mSharedPointerTrackersData);

            if (keys != null) tracker.setKeyboard(keys, 1.0f);
            if (listener != null) tracker.setOnKeyboardActionListener(listener);

            mPointerTrackers.put(id, tracker);
        }

        return mPointerTrackers.get(id);
    }

    /**
     * The next touch event creates fresh trackers with the current keyboard and listener.
     */
    public void clearPointerTrackers() {
        mPointerTrackers.clear();
    }

    /**
     * Called when a key is long pressed. Long pressing the shift key toggles shift lock.
     * 
     * @param key the key that was long pressed
     * @return true if the long press is handled, false otherwise. Subclasses
     *         should call the method on the base class if the subclass
     *         doesn't wish to handle the call.
     */
    protected boolean onLongPress(Key key, boolean isSwipe, final PointerTracker tracker) {
        // Only the shift key is handled: its lock state flips and all keys are redrawn. Any other
        // key returns false, so the timing handler skips onLongPressDone.
        final int primaryCode = key.code;
        if (primaryCode == PointerTracker.KEYCODE_SHIFT) {
            if (keyboard.getShiftLocked()) {
                keyboard.setShiftLocked(false);
            } else {
                keyboard.setShiftLocked(true);
            }
            invalidateAllKeys();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent me) {
        // With no keyboard the event is not consumed, so the view does not take part in the
        // gesture.
        if (keyboard == null) return false;

        // The masked action drops the pointer index bits, so POINTER_DOWN and POINTER_UP compare
        // directly with the constants.
        final int action = MotionEventCompat.getActionMasked(me);
        final int pointerCount = me.getPointerCount();
        final long eventTime = me.getEventTime();
        final int index = MotionEventCompat.getActionIndex(me);
        final int id = me.getPointerId(index);
        // Coordinates of the pointer at the action index; a MOVE ignores them because the loop
        // below reads every pointer.
        final int x = (int) me.getX(index);
        final int y = (int) me.getY(index);

        // After disableTouchesTillFingersAreUp, events are swallowed until the last finger lifts.
        if (mTouchesAreDisabledTillLastFingerIsUp) {
            // A single remaining pointer going up or a cancel ends the lockout, but this event is
            // still swallowed.
            if (pointerCount == 1 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                mTouchesAreDisabledTillLastFingerIsUp = false;
            }
            return true;
        }

        // While a key repeats, moves are ignored; for example, a second finger landing on a
        // non-modifier key with two pointers down stops the repeat, and that down event then
        // continues to sendOnXEvent below.
        if (keyPressTimingHandler.isInKeyRepeat()) {
            // It will keep being in the key repeating mode while the key is being pressed.
            if (action == MotionEvent.ACTION_MOVE) {
                return true;
            }
            final PointerTracker tracker = getPointerTracker(id);
            // Key repeating timer will be canceled if 2 or more keys are in action, and current
            // event (UP or DOWN) is non-modifier key.
            if (pointerCount > 1 && !tracker.isModifier()) {
                keyPressTimingHandler.cancelKeyRepeatTimer();
            }
            // Up event will pass through.
        }

        // A MOVE carries every active pointer, so each tracker gets its own position; the other
        // actions concern only the pointer at the action index.
        if (action == MotionEvent.ACTION_MOVE) {
            for (int i = 0; i < pointerCount; i++) {
                PointerTracker tracker = getPointerTracker(me.getPointerId(i));
                tracker.onMoveEvent((int) me.getX(i), (int) me.getY(i), eventTime);
            }
        } else {
            sendOnXEvent(action, eventTime, x, y, getPointerTracker(id));
        }
        return true;
    }

    /**
     * Performs the specific action for this listener
     *
     * @param action
     * @param eventTime
     * @param x         touch point x -coordinate
     * @param y         touch point y -coordinate
     * @param tracker   the PointerTracker associated with this gesture
     */
    private void sendOnXEvent(final int action, final long eventTime, final int x, final int y,
                              final PointerTracker tracker) {
        // Actions other than down, up and cancel, such as ACTION_OUTSIDE, are ignored.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onDownEvent(tracker,  x, y, eventTime);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                onUpEvent(tracker, x, y, eventTime);
                break;
            case MotionEvent.ACTION_CANCEL:
                onCancelEvent(tracker);
                break;
        }
    }

    /**
     * Forwards a down event to the tracker and adds it to the pointer queue. A down event
     * on a modifier key first releases all other tracked pointers.
     *
     * @param tracker
     * @param x
     * @param y
     * @param eventTime
     */
    protected void onDownEvent(final PointerTracker tracker, int x, int y, final long eventTime) {
        // Earlier presses receive an up event at their last position before the modifier is
        // tracked, and the queue is left holding only this tracker.
        if (tracker.isOnModifierKey(x, y)) {
            // Before processing a down event of modifier key, all pointers already being tracked
            // should be released.
            mPointerQueue.releaseAllPointersExcept(tracker, eventTime);
        }

        tracker.onDownEvent(x, y, eventTime);

        mPointerQueue.add(tracker);
    }

    /**
     * Forwards an up event to the tracker after releasing the pointers queued before it
     * (or all other pointers for a modifier key), then removes it from the pointer queue.
     */
    protected void onUpEvent(final PointerTracker tracker, int x, int y, final long eventTime) {
        // A pointer missing from the queue, for example one already released by another pointer's
        // up, is logged and gets no up event. Example: queue [A, B, C] and B lifts: A is released
        // unless it is a modifier, C stays, B gets its up event and the queue becomes [C].
        if (tracker.isModifier()) {
            // Before processing an up event of modifier key, all pointers already being tracked
            // should be released.
            mPointerQueue.releaseAllPointersExcept(tracker, eventTime);
        } else {
            final int lastTrackerIndex = mPointerQueue.lastIndexOf(tracker);
            if (lastTrackerIndex < 0) {
                Log.w(TAG, String.format("onUpEvent: corresponding down event not found for pointer %d", tracker.mPointerId));
                return;
            }

            // Release all non-modifier pointers that are older than the released pointer (= tracker)
            // even if they do not have corresponding up event yet.
            mPointerQueue.releaseAllPointersOlderThan(tracker, eventTime);
        }
        tracker.onUpEvent(x, y, eventTime);

        mPointerQueue.remove(tracker);

        // Snapshot read by shiftKey on a later shift press.
        shiftLockedBeforePress = keyboard.getShiftLocked();
    }

    /**
     * Performs the specific action for this listener
     *
     * @param tracker
     */
    protected void onCancelEvent(PointerTracker tracker) {
        // The cancelled tracker is dropped from the queue; other pointers are not touched.
        tracker.onCancelEvent();
        mPointerQueue.remove(tracker);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When a keyboard is set, the measure spec is overridden by the keyboard size plus rounded
        // paddings. Example: width 1080, left padding 4.4 and right padding 4.6 gives 1080 + 4 + 5
        // = 1089.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (keyboard != null) {
            int width = keyboard.getWidth() + Math.round(keyboard.getPaddingLeft())
                    + Math.round(keyboard.getPaddingRight());
            int height = keyboard.getHeight() + Math.round(keyboard.getPaddingTop())
                    + Math.round(keyboard.getPaddingBottom());
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Returns the first key in getAllKeys order whose state is pressed, or null when none is; a
     * keyboard must be set.
     */
    public Key getPressedKey() {
        final ArrayList<Key> alKeys = keyboard.getAllKeys();

        for (int i = 0, size = alKeys.size(); i < size; ++i) {
            if (alKeys.get(i).getKeyState()== Key.KEY_STATE_PRESS)
                return alKeys.get(i);
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is painted even when no keyboard is set.
        canvas.drawColor(background);

        if (keyboard == null) {
            return;
        }
        Rect clipRegion = this.clipRegion;

        // dirtyRect becomes the clip bounds of this draw pass, replacing what the invalidate
        // methods stored.
        canvas.getClipBounds(dirtyRect);

        final Key invalidKey = invalidatedKey;
        boolean drawSingleKey = false;
        // Only the invalidated key is drawn when the clip fits inside its bounds with one pixel of
        // slack. Example: key x=100, y=0, width 80, height 60 accepts a clip with left at least
        // 99, top at least -1, right at most 181 and bottom at most 61.
        if (invalidKey != null && canvas.getClipBounds(clipRegion)) {
            // Is clipRegion completely contained within the invalidated key?
            if (
                invalidKey.x + 0 - 1 <= clipRegion.left &&

                        invalidKey.y + 0 - 1 <= clipRegion.top &&
                        invalidKey.x + invalidKey.width + 0 + 1 >= clipRegion.right &&
                        invalidKey.y + invalidKey.height + 0 + 1 >= clipRegion.bottom) {
                drawSingleKey = true;
            }
        }
        for (final Key key : keyboard.getAllKeys()) {
            if (drawSingleKey && invalidKey != key) {
                continue;
            }

            // Keys outside the clip area are skipped.
            if (dirtyRect.intersects(key.x+0, key.y+0, key.x+0+key.width, key.y+0+key.height)) {
                drawKey(canvas, key);
            }
        }
        // Clearing both fields means the next pass starts with no pending single key.
        invalidatedKey = null;
        dirtyRect.setEmpty();

    }


    /**
     * The canvas is moved to the key origin so all drawing below uses key-relative coordinates,
     * and it is moved back at the end.
     */
    private void drawKey(Canvas canvas, Key key) {
        final Paint paint = this.paint;
        // Pressed keys use the pressed colour; every other key uses the control-key colour.
        if (key.getKeyState() == Key.KEY_STATE_PRESS){
            paint.setColor(pressKeyBackground);
        }else{
            paint.setColor(ctrlKeyBackground);
        }

        //draw just the coord area
        canvas.translate(key.x, key.y);
        // Rounded rectangle inset by the key margins, with a corner radius of 6 pixels.
        RectF rectF = new RectF(key.marginLeft, key.marginTop, key.width-key.marginRight, key.height-key.marginBottom);
        canvas.drawRoundRect(rectF, 6, 6, paint);
        // The shifted label is chosen when the keyboard is shifted, but the size choice below
        // looks at the unshifted label length.
        String label = keyboard.getShifted()?key.shiftedKeyLabel:key.label;

        if (label != null && !TextUtils.isEmpty(label)) {
            paint.setTypeface(Typeface.DEFAULT);
            final Paint.FontMetrics fontMetrics;
            if (key.label.length() > 1) {
                setPaintForLabelText(paint);
                if (mLabelFontMetrics == null) {
                    mLabelFontMetrics = paint.getFontMetrics();
                }
                fontMetrics = mLabelFontMetrics;
            } else {
                setPaintToKeyText(paint);
                if (mTextFontMetrics == null) {
                    mTextFontMetrics = paint.getFontMetrics();
                }
                fontMetrics = mTextFontMetrics;
            }
            // FontMetrics.top is negative, so its negation is the distance from the top of the
            // text to the baseline.
            final float baseline = -fontMetrics.top;

            // May shrink the paint text size to fit the key width; the returned width is not used,
            // and the label is measured again below.
            adjustTextSizeForLabel(paint, label, key.width);
            // With zero padding this is half the key height.
            final float centerY = mKeyBackgroundPadding.top
                    +(key.height-mKeyBackgroundPadding.top-mKeyBackgroundPadding.bottom)/2;

            float labelWidth = paint.measureText(label);

            // Left edge that centres the label horizontally. Example: key width 100, label width
            // 30 and zero padding give 35.
            final float labelCenterX = mKeyBackgroundPadding.left +
                    (key.width - labelWidth - mKeyBackgroundPadding.left - mKeyBackgroundPadding.right) / 2;

            //draw text
            final float textY = centerY + (baseline - paint.descent()) / 2;
            final int labelLength = label.length();
            // The canvas is moved to the text position, the text is drawn at the origin, and the
            // canvas is moved back so the key origin is kept.
            canvas.translate(labelCenterX, textY);

            paint.setColor(keyColor);
            canvas.drawText(label, 0, labelLength, 0, 0, paint);
            canvas.translate(-labelCenterX, -textY);
            // Clears any shadow layer from the shared paint.
            paint.setShadowLayer(0, 0, 0, 0);
        } else if (key.iconId > 0) {
            drawIcon(canvas, key);
        }

        //move to previous
        canvas.translate(-key.x, -key.y);

    }

    private void drawIcon(Canvas canvas, Key key){
        // The shift icon is chosen from the keyboard state on every draw and written back into
        // key.iconId; lock takes priority over shifted.
        if (key.code == PointerTracker.KEYCODE_SHIFT) {
            if (keyboard.getShiftLocked()) {
                key.iconId = R.drawable.yochees_dark_caps_lock;
            } else if (keyboard.getShifted()) {
                key.iconId = R.drawable.yochees_dark_shift_on;
            } else {
                key.iconId = R.drawable.yochees_dark_shift;
            }
        }
        final Drawable icon = getResources().getDrawable(key.iconId);

        if (icon != null) {
            // icon的宽高的获取
            final boolean drawableNeedsRepeat = icon.getCurrent() instanceof NinePatchDrawable;
            final int iconWidth = drawableNeedsRepeat ? key.width : icon.getIntrinsicWidth();
            final int iconHeight = drawableNeedsRepeat ? key.height : icon.getIntrinsicHeight();
            // icon的定位
            final int iconX = (key.width - iconWidth) / 2;
            final int iconY = (key.height - iconHeight) / 2;
            // 对icon进行定位
            icon.setBounds(iconX,iconY,iconX + iconWidth,iconY + iconHeight);
            // 绘制icon
            icon.draw(canvas);
        }
    }

    protected void setPaintForLabelText(Paint paint) {
        // Multi-character labels are 5 pixels smaller than the base label size.
        paint.setTextSize(mLabelTextSize-5);
        paint.setTypeface(Typeface.DEFAULT);
    }

    public void setPaintToKeyText(Paint paint) {
        // Single-character labels use the base label size.
        paint.setTextSize(mLabelTextSize);
        paint.setTypeface(Typeface.DEFAULT);

    }

    private float adjustTextSizeForLabel(Paint paint, CharSequence text, int keyWidth) {
        // A cache hit only restores the stored size and returns the stored width; the size the
        // paint had on entry is not part of the key.
        final TextWidthCacheKey cacheKey = new TextWidthCacheKey(text, keyWidth);
        if (mTextWidthCache.containsKey(cacheKey)) {
            final TextWidthCacheValue cached = mTextWidthCache.get(cacheKey);
            return cached.setCachedValues(paint);
        }
        final float originalTextSize = paint.getTextSize();
        float textSize = originalTextSize;
        float textWidth = paint.measureText(text, 0, text.length());
        // Each step is tried only while the text is still wider than the key: current size, then
        // mKeyTextSize/1.5, then mKeyTextSize/2.5, then 0. Example: mKeyTextSize 60 tries 40, then
        // 24, then 0.
        if (textWidth > keyWidth) {
            textSize = mKeyTextSize / 1.5f;
            paint.setTextSize(textSize);
            textWidth = paint.measureText(text, 0, text.length());
            if (textWidth > keyWidth) {
                textSize = mKeyTextSize / 2.5f;
                paint.setTextSize(textSize);
                textWidth = paint.measureText(text, 0, text.length());
                if (textWidth > keyWidth) {
                    textSize = 0;
                    paint.setTextSize(textSize);
                    textWidth = paint.measureText(text, 0, text.length());
                }
            }
        }
        // The final size and width are stored even when the text fitted at the original size.
        mTextWidthCache.put(cacheKey, new TextWidthCacheValue(textSize, textWidth));
        return textWidth;
    }

    private static class TextWidthCacheKey {
        private final CharSequence mLabel;
        private final int mKeyWidth;

        private TextWidthCacheKey(CharSequence mLabel, int mKeyWidth) {
            this.mLabel = mLabel;
            this.mKeyWidth = mKeyWidth;
        }

        @Override
        public int hashCode() {
            // Label hash plus key width, matching equals, which compares the width and the label
            // text.
            return mLabel.hashCode() + mKeyWidth;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof TextWidthCacheKey)) {
                return false;
            }
            final TextWidthCacheKey key = (TextWidthCacheKey) o;
            return key.mKeyWidth == mKeyWidth && TextUtils.equals(key.mLabel, mLabel);
        }
    }

    private static class TextWidthCacheValue {
        private final float mTextSize;
        private final float mTextWidth;

        private TextWidthCacheValue(float mTextSize, float mTextWidth) {
            this.mTextSize = mTextSize;
            this.mTextWidth = mTextWidth;
        }

        float setCachedValues(Paint paint) {
            // Restores the cached size onto the paint and returns the width measured at that size.
            paint.setTextSize(mTextSize);
            return mTextWidth;
        }
    }


    @Override
    public void invalidateKey(Key key) {
        // Null is ignored; only the last key passed in is remembered for the single-key path in
        // onDraw.
        if (key == null) return;
        invalidatedKey = key;

        // The dirty area grows to cover every key invalidated since the last draw.
        dirtyRect.union(key.x+0, key.y+0, key.x+0+key.width, key.y+0+key.height);

        // Only the key bounds are invalidated, not the whole view.
        invalidate(key.x+0, key.y+0, key.x+0+key.width, key.y+0+key.height);
    }

    public void disableTouchesTillFingersAreUp() {
        // Pending long-press and repeat messages and visible previews are cleared before the
        // trackers are cancelled.
        keyPressTimingHandler.cancelAllMessages();
        mKeyPreviewsManager.cancelAllPreviews();
        for (int trackerId = 0, size = mPointerTrackers.size(); trackerId < size; ++trackerId) {
            final PointerTracker tracker = mPointerTrackers.valueAt(trackerId);
            // Each tracker is cancelled through the normal path, which also removes it from the
            // pointer queue; the time and coordinates are zero because the cancel path does not
            // use them.
            sendOnXEvent(MotionEvent.ACTION_CANCEL, 0, 0, 0, tracker);
            tracker.setAlreadyProcessed();
        }
        // From here onTouchEvent swallows events until the last finger lifts or the gesture is
        // cancelled.
        mTouchesAreDisabledTillLastFingerIsUp = true;
    }

    /**
     * Preview controller whose methods all do nothing.
     */
    private static class NullKeyPreviewsManager implements KeyPreviewsController {
        @Override
        public void destroy() {}

        @Override
        public void resetTheme() {}

        @Override
        public void showPreviewForKey(Key key, Drawable icon) {}

        @Override
        public void showPreviewForKey(Key key, CharSequence label) {}

        @Override
        public void hidePreviewForKey(Key key) {}

        @Override
        public void cancelAllPreviews() {}
    }


    @Override
    public void hidePreview(int keyIndex, PointerTracker tracker) {
        // A preview is hidden only for a real key index with a key present.
        final Key key = tracker.getKey(keyIndex);

        if (keyIndex != NOT_A_KEY && key != null) mKeyPreviewsManager.hidePreviewForKey(key);
    }


    /**
     * Asks the switcher for the model for this mode and installs it through setKeyboard, which
     * updates the detector and trackers and redraws.
     */
    @Override
    public void switchKeyboard(int mode) {
        //重新设置keyboard
        setKeyboard(switcher.setKeyboardModel(mode));
    }


    @Override
    public void showPreview(int keyIndex, PointerTracker tracker) {
        // No preview for a null tracker, NOT_A_KEY, a missing key or an empty base label; a
        // shifted keyboard previews the shifted label.
        final boolean noPreview = tracker == null;
        final Key key = noPreview ? null : tracker.getKey(keyIndex);
        if (keyIndex == NOT_A_KEY || key == null || key.label==null||TextUtils.isEmpty(key.label)){
            return;
        }

        CharSequence label = keyboard.getShifted()?key.shiftedKeyLabel:key.label;

        mKeyPreviewsManager.showPreviewForKey(key, label);

    }

    @Override
    public boolean isAtTwoFingersState() {
        // Always false.
        return false;
    }

    public boolean isShifted() {
        return false;
    }

    @Override
    public void shiftKey(Key shiftKey) {
        // Three cases: locked before this press, so unlock and leave the shifted flag as it is;
        // not locked, so toggle shifted; locked now but not before the press, so nothing changes.
        if (shiftLockedBeforePress) {
            keyboard.setShiftLocked(false);
            invalidateAllKeys();
        } else if (!keyboard.getShiftLocked()) {
            keyboard.setShifted(!keyboard.getShifted());
            invalidateAllKeys();
        }
    }

    @Override
    public void shiftOff() {
        // Clears a one-shot shift but leaves a locked shift alone.
        if (keyboard.getShifted() && !keyboard.getShiftLocked()) {
            keyboard.setShifted(false);
            invalidateAllKeys();
        }
    }

    /**
     * {@link KeyboardViewBase}のインスタンスの弱参照を持つ静的{@link Handler}
     * キーのロングプレスとキーのリピートのタイミングを制御します.
     *
     */
    protected static class KeyPressTimingHandler extends Handler {
        /**
         * メッセージ ID
         */
        private static final int MSG_REPEAT_KEY = 3;
        /**
         * Message ids; their values only need to differ.
         */
        private static final int MSG_LONG_PRESS_KEY = 4;

        /**
         * A weak reference, so pending messages do not keep the view alive; messages that arrive
         * after the view is collected are dropped.
         */
        private final WeakReference<KeyboardViewBase> keyboardView;

        /**
         * キーリピート中であるかどうか
         */
        private boolean mInKeyRepeat;

        /**
         * コンストラクタ
         */
        KeyPressTimingHandler(KeyboardViewBase keyboardView) {
            this.keyboardView = new WeakReference<>(keyboardView);
        }

        @Override
        public void handleMessage(Message msg) {
            final KeyboardViewBase keyboardView = this.keyboardView.get();
            if (keyboardView == null) {
                return;
            }

            // obj carries the tracker and arg1 the key index, as packed by startKeyRepeatTimer and
            // startLongPressTimer.
            PointerTracker tracker = (PointerTracker) msg.obj;
            final int index = msg.arg1;
            final Key key = tracker.getKey(index);

            switch (msg.what) {
                // Keys with a nonzero longPressCode go to onLongPress on each tick instead of
                // repeating; either way the next tick is scheduled, so this continues until
                // cancelKeyRepeatTimer removes it. With a 50 ms interval that is about 20 ticks
                // per second.
                case MSG_REPEAT_KEY:
                    if (key != null && key.longPressCode != 0) {
                        keyboardView.onLongPress(key, false, tracker);
                    } else {
                        tracker.repeatKey(index);
                    }
                    startKeyRepeatTimer(keyboardView.mKeyRepeatInterval, index, tracker);
                    break;
                // onLongPressDone is reported only when onLongPress returns true, which in this
                // class means the shift key.
                case MSG_LONG_PRESS_KEY:
                    if (key != null) {
                         if (keyboardView.onLongPress(key, false, tracker)) {
                            if (keyboardView.mKeyboardActionListener != null) {
                                keyboardView.mKeyboardActionListener.onLongPressDone(key);
                            }
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        /**
         * キーリピートタイマーを開始します.
         *
         * @param delay リピート間隔
         * @param index キーIndex
         * @param tracker {@link PointerTracker}
         */
        public void startKeyRepeatTimer(long delay, int index, PointerTracker tracker) {
            // The flag is set before the message is queued, so onTouchEvent treats the key as
            // repeating right away.
            mInKeyRepeat = true;
            sendMessageDelayed(obtainMessage(MSG_REPEAT_KEY, index, 0, tracker), delay);
        }

        /**
         * リピートタイマーをキャンセルします.
         */
        void cancelKeyRepeatTimer() {
            // The flag is cleared together with any pending repeat message.
            mInKeyRepeat = false;
            removeMessages(MSG_REPEAT_KEY);
        }

        /**
         * キーリピート中かを返します.
         *
         * @return リピート中である:true, リピート中でない:false
         */
        boolean isInKeyRepeat() {
            return mInKeyRepeat;
        }

        /**
         * ロングプレスタイマーを開始します.
         *
         * @param delay 長押し時間
         * @param index キーIndex
         * @param tracker {@link PointerTracker}
         */
        public void startLongPressTimer(long delay, int index, PointerTracker tracker) {
            // Removing the pending message first keeps at most one long-press timer outstanding.
            removeMessages(MSG_LONG_PRESS_KEY);
            sendMessageDelayed(obtainMessage(MSG_LONG_PRESS_KEY, index, 0, tracker), delay);
        }

        /**
         * ロングプレスタイマーを停止します.
         */
        public void cancelLongPressTimer() {
            removeMessages(MSG_LONG_PRESS_KEY);
        }

        /**
         * リピートタイマー、ロングプレスタイマーを停止します.
         */
        public void cancelAllMessages() {
            // Stops both timers and clears the repeat flag.
            cancelKeyRepeatTimer();
            cancelLongPressTimer();
        }
    }

    /**
     * キーをリリースするとき、アクティブな{@link PointerTracker}のリストを維持するポインターキュー。
     */
    static class PointerQueue {
        /**
         * Trackers in press order, oldest first.
         */
        private ArrayList<PointerTracker> mQueue = new ArrayList<>();

        public void add(PointerTracker tracker) {
            mQueue.add(tracker);
        }

        /**
         * Searches from the end by identity and returns -1 when the tracker is absent.
         */
        int lastIndexOf(PointerTracker tracker) {
            ArrayList<PointerTracker> queue = mQueue;
            for (int index = queue.size() - 1; index >= 0; index--) {
                PointerTracker t = queue.get(index);
                if (t == tracker) return index;
            }
            return -1;
        }

        void releaseAllPointersOlderThan(PointerTracker tracker, long eventTime) {
            final ArrayList<PointerTracker> queue = mQueue;
            // Copied to an array so entries can be removed from the list while it is walked; the
            // walk stops at the given tracker.
            final PointerTracker[] oldTrackers = queue.toArray(new PointerTracker[queue.size()]);
            for (final PointerTracker t : oldTrackers) {
                if (t == tracker) break;
                // Modifiers are not released and stay queued. Example: [A modifier, B, C, D] with
                // C lifting releases B only, leaving [A, C, D].
                if (t.isModifier()) continue;

                t.onUpEvent(t.getLastX(), t.getLastY(), eventTime);
                t.setAlreadyProcessed();
                queue.remove(t);
            }
        }

        /**
         * Every other tracker gets an up event at its last position; afterwards the queue holds
         * only the given tracker, or nothing when it is null.
         */
        void releaseAllPointersExcept(PointerTracker tracker, long eventTime) {
            for (final PointerTracker t : mQueue) {
                if (t == tracker)
                    continue;
                t.onUpEvent(t.getLastX(), t.getLastY(), eventTime);
                t.setAlreadyProcessed();
            }
            mQueue.clear();
            if (tracker != null)
                mQueue.add(tracker);
        }

        void cancelAllPointers() {
            // Every queued tracker is cancelled, and then the queue is emptied.
            for (final PointerTracker t : mQueue) {
                t.onCancelEvent();
            }
            mQueue.clear();
        }

        public void remove(PointerTracker tracker) {
            // Removes the first occurrence by equals; a tracker that is not queued leaves the list
            // unchanged.
            mQueue.remove(tracker);
        }

        public int size() {
            return mQueue.size();
        }
    }

}
