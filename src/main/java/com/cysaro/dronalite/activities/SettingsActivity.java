/*
 * Hosts a SettingsScreen view built from settingslayout, and turns back presses and results from
 * the activities it starts into result codes for its caller. onResume and onStop toggle AppState's
 * settings-visible flag, and onResume also refreshes the channel label. A result code of 4 from a
 * started activity marks the channel as changed, so a later back press calls closeWithResult(5)
 * instead of 11. Codes 2 and 3 set result 5 and finish at once.
 */
package com.cysaro.dronalite.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.mondelezphil.R;

import app.category.CategoryManager;
import app.notification.AppState;
import app.notification.StatusBars;
import app.dialog.SettingsScreen;

/**
 * Activity class for home settings
 */
public class SettingsActivity extends AbstractAppPauseActivity {
	public SettingsScreen settingsView;
	public boolean destroyed;
	public boolean channelChanged;
	public SharedPreferences pauseResumePrefs;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final CategoryManager categoryManager = new CategoryManager(this);
		boolean isFromSplash = false;
		if (getIntent().getExtras() != null) {
			// With no extras, isFromSplash stays false; the value is passed to setupView.
			isFromSplash = getIntent().getExtras().getBoolean("splashscreen");
		}
		settingsView = new SettingsScreen(this);
		settingsView.setupView(R.layout.settingslayout, isFromSplash);
		// Registered here and paired with deleteObservers on the view in onDestroy.
		Utils.addSessionObserver(settingsView);
		setContentView(settingsView.getRootView());
		StatusBars.applyStatusBarStyle(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onPause() {
		Utils.handleActivityPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		AppState.getInstance().setSettingsVisible(true);
		settingsView.updateChannelLabel();
		Utils.initializeTracker();
		Utils.handlePauseResume(this, pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE));
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// When started with isFromSettings true, back follows the default behaviour and the view's
		// closeWithResult is not called.
		if (getIntent().getBooleanExtra("isFromSettings", false)) {
			super.onBackPressed();
		} else {
			if (channelChanged) {
				settingsView.closeWithResult(5);
			} else {
				settingsView.closeWithResult(11);
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		switch (resultCode) {
		case 2:
			setResult(5);
			finish();
			break;
		case 3:
			setResult(5);
			finish();
			break;
		case 4: {
			channelChanged = true;
		}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStop() {
		AppState.getInstance().setSettingsVisible(false);
		super.onStop();
	}

	public boolean getDestroyed() {
		return destroyed;
	}

	public void setDestroyed(final boolean destroyed) {
		this.destroyed = destroyed;
	}

	@Override
	public void onDestroy() {
		settingsView.deleteObservers();
		// destroyed becomes true before super.onDestroy, and getDestroyed reports it.
		setDestroyed(true);
		super.onDestroy();
	}
}
