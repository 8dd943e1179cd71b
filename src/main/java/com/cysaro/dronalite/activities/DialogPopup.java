/*
 * Shows a spinner progress dialog with a loading title and a please-wait message as soon as the
 * activity is created, then applies the shared status bar style through StatusBars.
 */
package com.cysaro.dronalite.activities;

import android.app.ProgressDialog;
import android.os.Bundle;

import app.notification.StatusBars;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.mondelezphil.R;

public class DialogPopup extends AbstractAppPauseActivity {
    public ProgressDialog progressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(getResources().getString(R.string.Popup_loading));
        progressDialog.setMessage(getResources().getString(R.string.Popup_Please_wait));
        // Together these keep the dialog open on back presses and on taps outside it; this class
        // never dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        StatusBars.applyStatusBarStyle(this);

    }
}
