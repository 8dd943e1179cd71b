// Stand-in for Printooth (com.mazenrashed:printooth), which is not served here: the screen that scans
// for Bluetooth printers and pairs one. No Bluetooth here, so it closes at once with
// RESULT_CANCELED and no printer is paired.
package com.mazenrashed.printooth.ui;

import android.app.Activity;
import android.os.Bundle;

public class ScanningActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
