// Stand-in for in.arjsna:passcodeview's PassCodeView, which is not served here: a plain View that
// holds the typed PIN (digit keys add, DEL removes) and tells the listener of each change. It draws
// no keypad. Only the members the app calls.
package in.arjsna.passcodeview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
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

    public PassCodeView(Context context) {
        super(context);
        setFocusable(true);
    }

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
        return true;
    }
}
