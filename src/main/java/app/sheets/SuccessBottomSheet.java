/*
 * Builds a padded vertical layout with a single TextView in code, with no layout file. The text is
 * empty when there are no arguments or the key is missing. Dismissing the sheet sends a local
 * broadcast so that other screens can react.
 */
package app.sheets;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysaro.dronalite.Utils.Utils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet showing the text passed as argument "whatsNewData". Its dismissal is announced
 * with the local broadcast "action_dismiss_success_bottom_sheet".
 */
public class SuccessBottomSheet extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp is converted to pixels so the padding scales with screen density.
        int padding = Utils.dpToPx(inflater.getContext(), 16);
        root.setPadding(padding, padding, padding, padding);
        TextView messageText = new TextView(inflater.getContext());
        if (getArguments() != null) {
            messageText.setText(getArguments().getString("whatsNewData", ""));
        }
        root.addView(messageText);
        return root;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // super runs first so the fragment finishes its own dismiss handling before the broadcast.
        super.onDismiss(dialog);
        // getContext is null once the fragment is detached, and the broadcast is skipped in that
        // case.
        if (getContext() != null) {
            Utils.sendLocalBroadcast("action_dismiss_success_bottom_sheet", getContext(), null);
        }
    }
}
