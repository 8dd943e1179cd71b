/*
 * An edit text that hands its current text to a listener when the back key is released, letting
 * the caller react before the keyboard handles the key.
 */
package com.cysaro.dronalite.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import common.listeners.TextBackListener;

public class EditTextBackEvent extends EditText {

    public TextBackListener backListener;
    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Notifies the listener with the current text when back is released before the IME handles it
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Only the release fires the listener, so one back press gives one callback and the down
        // event is ignored.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK))
        {
                if(event.getAction() == KeyEvent.ACTION_UP){
                    if(backListener!=null) {
                        backListener.onBackPressed(this,getText().toString());
                    }
                }
        }
        // Every key, back included, then goes through the view's normal key dispatch, and that
        // result is returned.
        return super.dispatchKeyEvent(event);

    }

    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
