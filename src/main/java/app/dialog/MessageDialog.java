/*
 * Builds the dialog's views in code inside setup, which also shows the dialog. The fields and
 * getters stay null until setup has run. Four action buttons are always created and added, and
 * visibility decides which ones appear. The fields and getters expose the same views so that the
 * caller can attach listeners once setup returns.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaro.mondelezphil.R;

/**
 * Message box with a title, a message, a close button and either one OK button or a
 * positive/negative pair (plus an optional "next" button). setup builds and shows it; the caller
 * wires the buttons afterwards.
 */
public class MessageDialog extends Dialog {
    public TextView titleText;
    public TextView messageText;
    public ImageButton closeButton;
    public Button positiveButton;
    public Button negativeButton;
    public Button okButton;
    public Button nextButton;

    public MessageDialog(Context context) {
        super(context);
    }

    public MessageDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Same as the full form with showNext false.
     */
    public void setup(String positive, String negative, String message, String title, boolean singleButton, int width, int height) {
        setup(positive, negative, message, title, singleButton, width, height, false);
    }

    // height is the size the caller measured its screen or bar by; the dialog wraps its content.
    public void setup(String positive, String negative, String message, String title, boolean singleButton, int width, int height, boolean showNext) {
        Context context = getContext();
        // Must come before setContentView, because Android rejects window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        titleText = new TextView(context);
        titleText.setText(title);
        // Zero width with weight 1 gives the title all the leftover width, which pushes the close
        // button to the right edge.
        header.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        closeButton = new ImageButton(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        header.addView(closeButton);
        root.addView(header);

        messageText = new TextView(context);
        messageText.setText(message);
        root.addView(messageText);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        positiveButton = new Button(context);
        positiveButton.setText(positive);
        negativeButton = new Button(context);
        negativeButton.setText(negative);
        okButton = new Button(context);
        // OK uses the platform's string, while Next uses the app's own resource.
        okButton.setText(android.R.string.ok);
        nextButton = new Button(context);
        nextButton.setText(R.string.next);
        // The row order is negative, positive, OK, Next. Equal weights split the width among the
        // visible buttons, and GONE buttons take no space.
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(nextButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        // With singleButton true only OK shows; with false the negative/positive pair shows. Next
        // is independent of both: singleButton false with showNext true gives three buttons, each
        // a third of the width.
        positiveButton.setVisibility(singleButton ? View.GONE : View.VISIBLE);
        negativeButton.setVisibility(singleButton ? View.GONE : View.VISIBLE);
        okButton.setVisibility(singleButton ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(showNext ? View.VISIBLE : View.GONE);

        setContentView(root);
        // A width of zero or less keeps the default window width. Otherwise the width is 90%, with
        // the multiplication done first in int: 1080 gives 9720 / 10 = 972.
        if (width > 0 && getWindow() != null) {
            getWindow().setLayout(width * 9 / 10, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // The dialog is already visible when setup returns, so the caller wires the buttons on a
        // dialog that is showing.
        show();
    }

    public Button getPositiveButton() {
        return positiveButton;
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    public Button getOkButton() {
        return okButton;
    }

    public Button getNextButton() {
        return nextButton;
    }

    public ImageButton getCloseButton() {
        return closeButton;
    }
}
