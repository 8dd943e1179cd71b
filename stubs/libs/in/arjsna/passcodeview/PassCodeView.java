// Stand-in for in.arjsna:passcodeview's PassCodeView, which is not served here: a plain View that
// holds the typed PIN (digit keys and taps on its keypad add, DEL removes) and tells the listener of
// each change. It draws a plain keypad (1-9, 0, DEL) under one dot a digit typed, the dots red after
// an error. Only the members the app calls.
package in.arjsna.passcodeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class PassCodeView extends View {

    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    private final StringBuilder passCodeText = new StringBuilder();
    private TextChangeListener textChangeListener;
    private boolean error;
    private int keyTextColor;
    private Typeface typeface;
    /** The keys of the keypad's 4 rows of 3, left to right; "" is an empty cell. */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "DEL"};
    private static final int DIGITS = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PassCodeView(Context context) {
        super(context);
        setFocusable(true);
    }

    /**
     * The attribute set goes to View but is never read here. The library's view reads its styled
     * attributes, such as sizes and colours, from it.
     */
    public PassCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void setOnTextChangeListener(TextChangeListener listener) {
        textChangeListener = listener;
    }

    public String getPassCodeText() {
        return passCodeText.toString();
    }

    public void reset() {
        passCodeText.setLength(0);
        error = false;
        invalidate();
    }

    public void setError(boolean error) {
        this.error = error;
        invalidate();
    }

    public void setKeyTextColor(int color) {
        keyTextColor = color;
        invalidate();
    }

    public void setTypeFace(Typeface typeface) {
        this.typeface = typeface;
        invalidate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            passCodeText.append((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
        } else if (keyCode == KeyEvent.KEYCODE_DEL && passCodeText.length() > 0) {
            passCodeText.setLength(passCodeText.length() - 1);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        error = false;
        if (textChangeListener != null) {
            textChangeListener.onTextChanged(passCodeText.toString());
        }
        invalidate();
        return true;
    }

    /** The top of the keypad: the dots take the first fifth of the view. */
    private float keypadTop() {
        return getHeight() / 5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP || event.getY() < keypadTop()) {
            return super.onTouchEvent(event);
        }
        int column = Math.min(2, (int) (event.getX() * 3 / getWidth()));
        int row = Math.min(3, (int) ((event.getY() - keypadTop()) * 4 / (getHeight() - keypadTop())));
        String key = KEYS[row * 3 + column];
        if (key.equals("DEL")) {
            if (passCodeText.length() > 0) {
                onKeyDown(KeyEvent.KEYCODE_DEL, null);
            }
        } else if (!key.isEmpty() && passCodeText.length() < DIGITS) {
            onKeyDown(KeyEvent.KEYCODE_0 + key.charAt(0) - '0', null);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = keypadTop();
        float radius = Math.min(getWidth() / 24f, top / 4f);
        for (int i = 0; i < DIGITS; i++) {
            paint.setColor(error ? Color.RED : keyTextColor == 0 ? Color.DKGRAY : keyTextColor);
            paint.setStyle(i < passCodeText.length() ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 4f);
            canvas.drawCircle(getWidth() / 2f + (i - (DIGITS - 1) / 2f) * radius * 3f, top / 2f, radius, paint);
        }
        float cellWidth = getWidth() / 3f;
        float cellHeight = (getHeight() - top) / 4f;
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.min(cellWidth, cellHeight) / 3f);
        paint.setColor(keyTextColor == 0 ? Color.DKGRAY : keyTextColor);
        for (int i = 0; i < KEYS.length; i++) {
            float x = (i % 3 + 0.5f) * cellWidth;
            float y = top + (i / 3 + 0.5f) * cellHeight - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(KEYS[i], x, y, paint);
        }
    }
}
