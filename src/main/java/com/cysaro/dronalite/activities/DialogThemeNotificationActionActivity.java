/*
 * Shows a small dialog-styled screen where the user types text in reply to a notification action,
 * then hands that text to CategoryManager.submitNotificationAction. onCreate copies the
 * notification's details from the launching intent into public fields, and the submit handler
 * reads them back through the static getters. For an "Open" action it first starts
 * SplashScreenActivityNew in a fresh task with an intent rebuilt from those fields. For an "Api"
 * action it only submits. A private SharedPreferences flag, set true in onStart and false in
 * onStop, is how onCreate detects that another instance is already showing.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.mondelezphil.R;

import app.category.CategoryManager;
import app.notification.NotificationHelper;

/***
 * Activity shown as a dialog that collects input for a notification action.
 */
public class DialogThemeNotificationActionActivity extends AppCompatActivity {

	public static final String TAG = DialogThemeNotificationActionActivity.class.getSimpleName();
	public Context context;
	public String cid = "";
	public String title = "";
	public String action = "";
	public int nid = 0;
	public String actionId = "";
	public String catId = "";
	public String message = "";
	/**
	 * Filled from the "numberOfNotifications" extra, falling back to 0 when that extra is absent,
	 * the same default used for nid.
	 */
	public int notificationCount = 0;
	public String notiId = "";
	public String actionType = "";
	public String redirectTo = "";
	public String actionData = "";
	/**
	 * True only when the action extra is "Open" in any letter case. It stays false for "Api" and
	 * for every other value, and is passed as the last argument to submitNotificationAction.
	 */
	public boolean openAction = false;

	/**
	 * Builds the dialog, reads the intent extras and wires the two buttons. Everything after the
	 * duplicate-instance check runs inside one try, so any exception there is only logged.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// get context
		context = this;
		// Dismiss on touch
		setFinishOnTouchOutside(true);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_theme_notification_action);

		// The same preference file and "isActive" key are written by onStart and onStop, so this
		// reads whether another instance is currently between those two callbacks. Example:
		// instance A is started, so the flag is true. A second notification tap creates B, which
		// reads true, shows the toast and calls finish.
		SharedPreferences activityActive = getSharedPreferences("DialogThemeNotificationActionActivity", Activity.MODE_PRIVATE);

		if (activityActive.getBoolean("isActive", false)) { // if the activity is already opened then do not open another instance
			Toast.makeText(context, R.string.action_already_opened_error, Toast.LENGTH_LONG).show();
			finish();
		}

		try {
			final CategoryManager dataHelper = new CategoryManager(DialogThemeNotificationActionActivity.this);

			// get data from the intent
			if (this.getIntent().getExtras() != null) {
				// String extras read with getString or getStringExtra are null when absent, so
				// these fields can end up null rather than keeping their empty-string defaults.
				title = this.getIntent().getExtras().getString("title");
				String description = this.getIntent().getExtras().getString("description");
				cid = this.getIntent().getExtras().getString("cid");
				action = this.getIntent().getStringExtra("action");
				actionType = this.getIntent().getStringExtra("action_type");
				nid = this.getIntent().getIntExtra("nid",0);
				actionId = this.getIntent().getStringExtra("action_id");
				catId = this.getIntent().getStringExtra("catId");
				message = this.getIntent().getStringExtra("message");
				notificationCount = getIntent().getIntExtra("numberOfNotifications", 0);
				notiId = this.getIntent().getStringExtra("noti_id");
				redirectTo = this.getIntent().getStringExtra("redirectTo");
				actionData = this.getIntent().getStringExtra("action_data");
			}

			// get views
			final TextView notificationTitle = (TextView) findViewById(R.id.notification_title);
			final EditText editText = (EditText)findViewById(R.id.enter_action_data);
			Button cancelActionDataButton = (Button)findViewById(R.id.cancel_action_data);
			Button submitActionDataButton = (Button)findViewById(R.id.submit_action_data);
			final ProgressBar progressBar = (ProgressBar)findViewById(R.id.progress_bar);

			// set Title
			notificationTitle.setText(title);
			// The hint comes straight from the "hint" extra; no fallback text is supplied here.
			editText.setHint(this.getIntent().getStringExtra("hint"));

			// Matching ignores case, so "OPEN" and "open" both count. Any value other than Open or
			// Api leaves openAction at its false default.
			if (action.equalsIgnoreCase("Open")) { // for open action
				openAction = true;
			}else if (action.equalsIgnoreCase("Api")) { // api action
				openAction =false;
			}

			// Cancel only closes the dialog; nothing is submitted.
			cancelActionDataButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// Submit validates the typed text, then branches on the same action string that
			// onCreate read from the intent.
			submitActionDataButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This local shadows the actionData field. The field holds the received
					// "action_data" extra, while this holds what the user typed.
					String actionData = editText.getText().toString();
					if (!actionData.equals("")) { // if the edit text is not empty then perform the action

						if (getAction(DialogThemeNotificationActionActivity.this).equalsIgnoreCase("Open")) { // for open action
							// The rebuilt intent carries the activity's stored fields, including
							// the received action_data extra, not the typed text. The typed text
							// reaches only submitNotificationAction below.
							Intent intent = NotificationHelper.createActionIntent(context, SplashScreenActivityNew.class, getNotiId(DialogThemeNotificationActionActivity.this), getNid(DialogThemeNotificationActionActivity.this) , getActionType(DialogThemeNotificationActionActivity.this), getCatId(DialogThemeNotificationActionActivity.this), getAction(DialogThemeNotificationActionActivity.this),
									getActionId(DialogThemeNotificationActionActivity.this), getActionData(DialogThemeNotificationActionActivity.this), getMessage(DialogThemeNotificationActionActivity.this), getCid(DialogThemeNotificationActionActivity.this),getNotificationCount(DialogThemeNotificationActionActivity.this),  getRedirectTo(DialogThemeNotificationActionActivity.this));
							intent.putExtra("is_action", true);
							intent.putExtra("isKnowledgeFeed", false);
							intent.putExtra("notificationPage", true);
							// NEW_TASK together with CLEAR_TASK clears the existing task before
							// the splash screen starts, so Back does not return to earlier screens
							// of that task.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // set flags
							startActivity(intent); // start activity

							// Submission runs after startActivity, passing the typed text and, for
							// this branch, openAction as true.
							dataHelper.submitNotificationAction(context, getNid(DialogThemeNotificationActionActivity.this), getNotiId(DialogThemeNotificationActionActivity.this), getActionId(DialogThemeNotificationActionActivity.this), actionData, true, true, progressBar, isOpenAction(DialogThemeNotificationActionActivity.this)); // submit action data
						}else if (getAction(DialogThemeNotificationActionActivity.this).equalsIgnoreCase("Api")) { // api action

							// The Api path submits without navigating. isOpenAction returns false
							// here because onCreate set it from the same string.
							dataHelper.submitNotificationAction(context, getNid(DialogThemeNotificationActionActivity.this), getNotiId(DialogThemeNotificationActionActivity.this), getActionId(DialogThemeNotificationActionActivity.this), actionData, true, true, progressBar, isOpenAction(DialogThemeNotificationActionActivity.this)); // submit action data
						}
					}else { // if the edit text is empty show error
						// Empty input is rejected with an inline error on the field and nothing is
						// submitted. Whitespace-only text is not equal to "" and is accepted.
						editText.setError(context.getResources().getString(R.string.edit_text_empty_error));
					}
				}
			});

		} catch (Exception e) {
			// Any exception thrown during setup is logged under TAG; the activity is not finished
			// here.
			Utils.logException(e, "onCreate", TAG);
		}
	}

	/**
	 * Marks the dialog as active. commit writes synchronously, so a new instance's onCreate reads
	 * the updated value.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// store data that the activity is opened
		SharedPreferences activityActive = getSharedPreferences("DialogThemeNotificationActionActivity", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = activityActive.edit();
		editor.putBoolean("isActive", true);
		editor.commit();
	}

	/**
	 * Clears the flag once the dialog is no longer visible, which lets the next notification
	 * action open a new instance.
	 */
	@Override
	public void onStop() {
		super.onStop();
		// store the data that the activity is closed
		SharedPreferences activityActive = getSharedPreferences("DialogThemeNotificationActionActivity", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = activityActive.edit();
		editor.putBoolean("isActive", false);
		editor.commit();
	}

	/**
	 * These static accessors take the instance explicitly. The submit click handler uses them to
	 * read the fields copied in onCreate.
	 */
	public static int getNotificationCount(DialogThemeNotificationActionActivity a) {
		return a.notificationCount;
	}

	public static String getActionType(DialogThemeNotificationActionActivity a) {
		return a.actionType;
	}

	public static String getNotiId(DialogThemeNotificationActionActivity a) {
		return a.notiId;
	}

	public static boolean isOpenAction(DialogThemeNotificationActionActivity a) {
		return a.openAction;
	}

	public static String getRedirectTo(DialogThemeNotificationActionActivity a) {
		return a.redirectTo;
	}

	public static String getActionData(DialogThemeNotificationActionActivity a) {
		return a.actionData;
	}

	public static String getCid(DialogThemeNotificationActionActivity a) {
		return a.cid;
	}

	public static String getAction(DialogThemeNotificationActionActivity a) {
		return a.action;
	}

	public static int getNid(DialogThemeNotificationActionActivity a) {
		return a.nid;
	}

	public static String getActionId(DialogThemeNotificationActionActivity a) {
		return a.actionId;
	}

	public static String getCatId(DialogThemeNotificationActionActivity a) {
		return a.catId;
	}

	public static String getMessage(DialogThemeNotificationActionActivity a) {
		return a.message;
	}
}
