package common.listeners;

import com.cysaro.dronalite.custom.EditTextBackEvent;

/**
 * Told when the back key closes the keyboard of an EditTextBackEvent, with its text.
 */
public interface TextBackListener {

    /**
     * editText is the field whose keyboard closed; text is its content.
     */
    void onBackPressed(EditTextBackEvent editText, String text);
}
