/*
 * Lets a signed-in user change their password: three fields are checked for blanks and for a
 * matching new and confirm value, and only then a ResetPasswordTask is started with this activity.
 * buildChangePasswordRequest turns the current field contents, plus the user and channel ids
 * looked up through DBManager for this device, into the JSON body for the change. A finish
 * receiver created in onCreate is registered on every resume and unregistered in onDestroy, so a
 * "finish_all_activities_close_app" broadcast closes this screen. Pause and resume are also
 * reported to Utils together with the "pause_resume_info_Pref" preferences.
 */
package com.cysaro.dronalite.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.mondelezphil.R;

import app.db.DBManager;
import app.dialog.MessageDialog;
import app.notification.AppState;
import app.notification.StatusBars;
import app.tasks.ResetPasswordTask;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ResetPasswordActivity extends AbstractAppPauseActivity implements OnClickListener {

	public Typeface mediumTypeface, boldTypeface;
	public RelativeLayout closeSection;
	public ResetPasswordFinishReceiver finishReceiver;
	public TextView titleText, currentPasswordLabel, newPasswordLabel, confirmPasswordLabel;
	public EditText currentPasswordField, newPasswordField, confirmPasswordField;
	public Button resetButton;
	public TextView infoLabel1, infoLabel2;
	public AppVO appVo;
	public SharedPreferences prefs;
	/**
	 * Holds the last started task so that a later valid submit can cancel it before starting
	 * another; null until the first valid submit.
	 */
	public ResetPasswordTask resetTask =null;
	public GifImageView progressBar;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password_layout);
		appVo = AppState.getInstance().getMeta()
				.getApplicationVO();
		StatusBars.applyStatusBarStyle(this);
		// Phones are locked to portrait; tablets keep whatever orientation the system gives.
		boolean tablet = getResources().getBoolean(R.bool.isTablet);
		if(!tablet){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Created here but only registered in onResume, so the object exists before any
		// registration attempt.
		finishReceiver = new ResetPasswordFinishReceiver();
		bindViews();
	}

	/**
	 * Binding views
	 */
	public final void bindViews() {
		titleText = (TextView) findViewById(R.id.resetTitle);
		currentPasswordLabel = (TextView) findViewById(R.id.tv_current_password_label);
		newPasswordLabel = (TextView) findViewById(R.id.tv_new_password_label);
		confirmPasswordLabel = (TextView) findViewById(R.id.tv_confirm_password_label);
		
		currentPasswordField = (EditText) findViewById(R.id.txtCurrentPassword);
		newPasswordField = (EditText) findViewById(R.id.txtNewPassword1);
		confirmPasswordField = (EditText) findViewById(R.id.txtNewPassword2);
		
		closeSection = (RelativeLayout) findViewById(R.id.closeSection);
		
		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.topBar);
		
		resetButton = (Button) findViewById(R.id.btnReset);
		progressBar =  (GifImageView) findViewById(R.id.progressbar);
		
		ImageView resetCloseImg = (ImageView) findViewById(R.id.resetCloseImg);

		infoLabel1 = (TextView) findViewById(R.id.tv_info_1);
		infoLabel2 = (TextView) findViewById(R.id.tv_info_2);

		// Each typeface is created from a font file in the app's assets folder each time views are
		// bound.
		Typeface lightTypeface = Typeface.createFromAsset(getAssets(),
				"Montserrat_Light.ttf");
		boldTypeface = Typeface.createFromAsset(getAssets(),
				"Montserrat_SemiBold.ttf");
		Typeface regularTypeface = Typeface.createFromAsset(getAssets(),
				"Montserrat_Regular.ttf");
		mediumTypeface = Typeface.createFromAsset(getAssets(),
				"Montserrat_Medium.ttf");

		// The title uses the semibold face; the fields, labels, info texts and button all use the
		// medium one.
		titleText.setTypeface(boldTypeface);
		currentPasswordField.setTypeface(mediumTypeface);
		newPasswordField.setTypeface(mediumTypeface);
		confirmPasswordField.setTypeface(mediumTypeface);
		
		resetButton.setTypeface(mediumTypeface);
		
		currentPasswordLabel.setTypeface(mediumTypeface);
		newPasswordLabel.setTypeface(mediumTypeface);
		confirmPasswordLabel.setTypeface(mediumTypeface);
		
		infoLabel1.setTypeface(mediumTypeface);
		infoLabel2.setTypeface(mediumTypeface);

		resetButton.setOnClickListener(this);
		closeSection.setOnClickListener(this);
	}

	/**
	 * Treats whitespace-only text as empty, so "   " gives true and " a " gives false; str must
	 * not be null because trim is called on it directly.
	 */
	public final boolean isBlank(String str) {
		if (str.trim().length() == 0) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReset:
			validateAndSubmit();
			break;
		case R.id.closeSection:
			finish();
			// The page leaves toward the bottom with no enter animation, the same transition used
			// by onBackPressed.
			overridePendingTransition(0, R.anim.page_navtoptobottom);
		default:
			break;
		}
	}
	
	/*
	 * ReSet Password activity finish receiver
	 */
	public class ResetPasswordFinishReceiver extends BroadcastReceiver {
		/**
		 * Any other action is ignored, and any exception, such as one from a null action, is
		 * swallowed inside the receiver.
		 */
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals("finish_all_activities_close_app")) {
					finish();
				}
			} catch (Exception e) {
			}
		}
	}

	/*
	 * Register Finish receiver broadcast.
	 */
	private void registerFinishReceiver() {
		try {
			IntentFilter filter = new IntentFilter();
			// The filter matches only the close-app action at priority 1; registration goes
			// through the Utils local-receiver helper, and any failure is dropped silently.
			filter.setPriority(1);
			filter.addAction("finish_all_activities_close_app");
			Utils.registerLocalReceiver(this, filter, finishReceiver);
		} catch (Exception e) {
		}
	}

	/*
	 * Shows a message dialog; its confirm button moves the focus to the given field.
	 */
	public void showErrorDialog(final EditText editText,  String msg) {
		// The dialog is sized from the full display width and height in pixels; if anything here
		// throws, the exception is swallowed.
		try {
			final MessageDialog dialog = new MessageDialog(this);
			int widthInPixel = getWindowManager().getDefaultDisplay().getWidth();
			int heightInPixel = getWindowManager().getDefaultDisplay().getHeight();
			dialog.setup(null, null, msg,
					getResources().getString(R.string.msgbox_title_Info),
					true, widthInPixel, heightInPixel);
			dialog.getOkButton().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Focus moves to the field that failed validation before the dialog closes, so
					// the user lands where the fix is needed; the close button only dismisses.
					editText.requestFocus();
					dialog.dismiss();
				}
			});
			dialog.getCloseButton().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
		}
	}
	
	
	@Override
	public void onDestroy() {
		// Unregisters before the superclass teardown, pairing with the registration done in
		// onResume.
		Utils.unregisterLocalReceiver(this, finishReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.page_navtoptobottom);
	}

	@Override
	public void onPause() {
		Utils.handleActivityPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.initializeTracker();
		registerFinishReceiver();
		// The preferences are re-read on every resume and handed to Utils with this activity for
		// its pause/resume handling.
		prefs = getSharedPreferences("pause_resume_info_Pref",Context.MODE_PRIVATE);
		Utils.handlePauseResume(this, prefs);
		
		
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/*
	 * Getter methods
	 */
	public EditText getCurrentPasswordField() {
		return currentPasswordField;
	} 
	

	/**
	 * Produces
	 * {"type":"changePassword","data":{"uid":…,"channel_id":…,"old_pass":…,"new_pass":…}}, with
	 * both ids looked up from this device's id. Passwords are trimmed, so " abc " is sent as
	 * "abc". If a lookup or put throws, the error is swallowed and whatever root holds is
	 * serialized; since root is filled last, a failure while filling data yields "{}".
	 */
	public String buildChangePasswordRequest() {
		JSONObject root = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("uid", DBManager.getInstance().getUserIdByDevice(
					AppState.getInstance().getDeviceId(ResetPasswordActivity.this)));
			data.put("channel_id", DBManager.getInstance().getChannelId(
					AppState.getInstance().getDeviceId(ResetPasswordActivity.this), ResetPasswordActivity.this));
			data.put("old_pass",currentPasswordField.getText().toString().trim());
			data.put("new_pass",newPasswordField.getText().toString().trim());
			root.put("type", "changePassword");
			root.put("data", data);
			
		} catch (Exception e) {
		}
		return root.toString();
	}

	/*
	 * Validation before submitting password change request to server 
	 */
	public final void validateAndSubmit() {
		// Checks run in order (current, new, confirm, then match), and only the first failure
		// shows a dialog. The match compares trimmed text, so "abc" and "abc " count as equal; a
		// mismatch sends focus to the new-password field.
		if(isBlank(currentPasswordField.getText().toString())){
			showErrorDialog(currentPasswordField,getResources().getString(R.string.password_cannot_b_empty));
		} else if(isBlank(newPasswordField.getText().toString())){
			showErrorDialog(newPasswordField,getResources().getString(R.string.password_cannot_b_empty));
		} else if(isBlank(confirmPasswordField.getText().toString())){
			showErrorDialog(confirmPasswordField,getResources().getString(R.string.password_cannot_b_empty));
		} else if(!(newPasswordField.getText().toString().trim().
				equals(confirmPasswordField.getText().toString().trim()))){
			showErrorDialog(newPasswordField,getResources().getString(R.string.password_cannot_b_different));
		} else {
			
			// Any earlier task is asked to cancel, with interruption, before a replacement is
			// built, so resetTask always refers to the latest submit.
			if(resetTask != null){
				resetTask.cancel(true);
			}
			resetTask = new ResetPasswordTask(ResetPasswordActivity.this,ResetPasswordActivity.this);
			resetTask.execute();
		
		}
	}
	
 

}
