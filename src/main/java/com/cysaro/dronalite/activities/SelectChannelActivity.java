/*
 * Lets the user pick or type a channel and then creates an account or signs in on it, based on the
 * JSON passed in the "channels" extra. onCreate reads the extras and shows either a radio button
 * for each entry of channel_invites or a text field for a default_channel reply. onClick then
 * starts a ChannelLoginTask with the chosen name. The task posts the request from
 * buildChannelRequest through sendChannelRequest, fetchUserAccount and postToApi off the UI
 * thread, and stores the user and meta data when a numeric uid other than -1 comes back. It
 * returns either the raw reply JSON or a status from Utils.updateUserSession, and onPostExecute
 * turns that into a message, a reopened channel screen or the start screen.
 */
package com.cysaro.dronalite.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.UserRegistrationDetailsVO;
import com.cysaro.mondelezphil.R;

import app.category.CategoryManager;
import app.db.DBManager;
import app.dialog.MessageDialog;
import app.notification.AlarmUtils;
import app.notification.AppState;
import app.notification.FetchTask;
import app.notification.FileUtils;
import app.notification.NotificationHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity class to select channels for the user
 */
public class SelectChannelActivity extends AbstractAppPauseActivity implements
		View.OnClickListener {

	public EditText channelInput;
	public RadioGroup channelGroup;
	public Button createAccountButton;
	public Button sendChannelButton;

	public RelativeLayout channelLayout;
	public RelativeLayout enterChannelLayout;
	/**
	 * Channel names from the channel_invites array; initViews sets it to null, and onCreate
	 * refills it only when invites are present.
	 */
	public ArrayList<String> channelInvites = new ArrayList<String>();
	/**
	 * name, email and password come from the starting intent's extras and go into every request
	 * built by sendChannelRequest.
	 */
	public String name = "";
	public String email = "";
	public String deviceId = "";
	public String password = "";
	/**
	 * Filled from a reply's default_channel; stays empty otherwise, and the guest button sends it
	 * as the channel name.
	 */
	public String defaultChannel = "";
	/**
	 * Request kind from the "type" extra: 9033 builds a createAccount request and labels the
	 * button Create Account, 9034 builds a login request and labels it Sign In.
	 */
	public int requestType = 0;
	public Button guestLoginButton;
	public SharedPreferences pauseResumePrefs;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_channel_screen);
		// Expects the intent to carry extras, since getExtras() is dereferenced directly for each
		// value; a missing "channels" value leaves both layouts as the layout file sets them.
		final String channelLists = getIntent().getExtras().getString(
				"channels");
		requestType = getIntent().getExtras().getInt("type");
		name = getIntent().getExtras().getString("name");
		email = getIntent().getExtras().getString("email");
		password = getIntent().getExtras().getString("pass");
		deviceId = AppState.getInstance().getDeviceId(this);
		// Runs after requestType is read, because initViews picks the button colour and label from
		// it, and before the JSON handling, which needs the layouts it looks up.
		initViews();

		if (channelLists != null) {
			try {
				// Invites take precedence: a reply with both channel_invites and default_channel
				// shows only the radio list. For
				// {"channel_invites":[{"channel_name":"A"},{"channel_name":"B"}]} the list becomes
				// [A, B] and two radio buttons are added, with A checked.
				final JSONObject responseJson = new JSONObject(channelLists);
				if (responseJson.has("channel_invites")) {
					channelLayout.setVisibility(View.VISIBLE);
					createAccountButton.setVisibility(View.VISIBLE);
					final JSONArray accountInvites = responseJson
							.getJSONArray("channel_invites");
					channelInvites = new ArrayList<String>(
							accountInvites.length());
					for (int i = 0; i < accountInvites.length(); i++) {
						final JSONObject channelObject = accountInvites
								.optJSONObject(i);
						channelInvites.add(channelObject
								.optString("channel_name"));
					}

					if (channelInvites != null) {
						addChannelOptions(channelInvites);
					}
				} else if (responseJson.has("default_channel")) {
					// A default_channel reply shows the text field for typing a channel instead of
					// the radio list.
					enterChannelLayout.setVisibility(View.VISIBLE);
					defaultChannel = responseJson.optString("default_channel");
					if (responseJson.has("type")) {
						final String type = responseJson.optString("type");
						if (type.equalsIgnoreCase("invite")) {

						} else if (type.equalsIgnoreCase("allow")) {

						}
					}
				}
			} catch (final Exception e) {

			}
		}
	}

	/**
	 * method to initialize the views on the screen
	 */
	public final void initViews() {
		channelInvites = null;
		channelLayout = (RelativeLayout) findViewById(R.id.channelLayout);
		enterChannelLayout = (RelativeLayout) findViewById(R.id.enterChannelLayout);
		channelGroup = (RadioGroup) findViewById(R.id.channelGroup);
		channelInput = (EditText) findViewById(R.id.txtChannel);
		sendChannelButton = (Button) findViewById(R.id.btnSendChannel);
		guestLoginButton = (Button) findViewById(R.id.btnGuestLogin);
		createAccountButton = (Button) findViewById(R.id.btnCreateAccount);

		// Any other requestType leaves the button's colour and text as the layout sets them.
		if (requestType == 9033) {
			createAccountButton.setBackgroundColor(getResources().getColor(
					R.color.red));
			createAccountButton.setText("Create Account");
		} else if (requestType == 9034) {
			createAccountButton.setBackgroundColor(getResources().getColor(
					R.color.blue));
			createAccountButton.setText("Sign In");
		}
		// All three buttons route to onClick, which switches on the view id.
		createAccountButton.setOnClickListener(this);
		guestLoginButton.setOnClickListener(this);
		sendChannelButton.setOnClickListener(this);
		final int width = getWindowManager().getDefaultDisplay().getWidth();
		final int height = getWindowManager().getDefaultDisplay().getHeight();
		channelInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
			}

			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {
			}

			public void afterTextChanged(final Editable s) {
			}
		});
	}

	/**
	 * method to add the channel options in a Radio group
	 * 
	 * @param accounts
	 *            Arraylist holding the channels
	 */
	public final void addChannelOptions(final ArrayList<String> accounts) {
		// Each button's id is id + 1, so three channels get ids 1, 2 and 3, and the BELOW rule can
		// point at the previous button by its id.
		int id = 0;
		RadioButton previousButton = null;
		for (int i = 0; i < accounts.size(); i++, id++) {
			final RadioButton radioButton = new RadioButton(this);
			radioButton.setId(id + 1);
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					300, 200);
			params.setMargins(50, 10, 50, 10);
			radioButton.setLayoutParams(params);
			radioButton.setVisibility(View.VISIBLE);
			radioButton.setText(accounts.get(i).toString());
			radioButton.setBackgroundColor(Color.GRAY);
			radioButton.setPadding(120, 50, 50, 50);
			// Every button after the first is placed below the one before it with a 10-pixel left
			// margin; only the first starts checked, so an empty list adds nothing and leaves no
			// button checked.
			if (i != 0) {
				params.addRule(RelativeLayout.BELOW, previousButton.getId());
				params.setMargins(10, 0, 0, 0);
				radioButton.setChecked(false);
			} else {
				radioButton.setChecked(true);
			}
			radioButton.setClickable(true);
			radioButton
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						public void onCheckedChanged(
								final CompoundButton buttonView,
								final boolean isChecked) {
							final RadioButton button = (RadioButton) buttonView;
						}
					});

			radioButton.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(final View v, final MotionEvent event) {
					return false;
				}

			});
			channelGroup.addView(radioButton);

			// Remembered so the next iteration can anchor its BELOW rule to it.
			previousButton = radioButton;
		}
	}

	/**
	 * method to generate the JSON Request for the server call
	 * 
	 * @param channelName
	 *            name of selected channel
	 * @param deviceId
	 *            device id
	 * @param emailId
	 *            email id of the user
	 * @param name
	 *            name of the user
	 * @param password
	 *            Password of user
	 * @param deviceInfo
	 *            device information
	 * @param registrationRequest
	 *            type of request
	 * @return JSONObject request object
	 */
	public JSONObject buildChannelRequest(final String channelName,
			final String deviceId, final String emailId, final String name,
			final String password, final String deviceInfo,
			final int registrationRequest) {
		// The result has the shape {"type": ..., "data": {...}}; 9033 adds type createAccount and
		// the name, 9034 adds type login and the password, and any other value adds neither the
		// type nor those fields.
		final JSONObject jsonRequest = new JSONObject();
		try {
			final JSONObject jsonObject = new JSONObject();
			if (registrationRequest == 9033) {
				jsonRequest.put("type", "createAccount");
				jsonObject.put("name", name);
			} else if (registrationRequest == 9034) {
				jsonRequest.put("type", "login");
				jsonObject.put("password", password);
			}
			// These five data fields are written for every request type.
			jsonObject.put("channel", channelName);
			jsonObject.put("device_id", deviceId);
			jsonObject.put("email_id", emailId);
			jsonObject.put("device_type", "Android");
			jsonObject.put("appname", getResources().getString(R.string.app_name));
			jsonRequest.put("data", jsonObject);
		} catch (final JSONException e) {
			// On a JSONException the partly filled object is still returned.
			Utils.logException(e, "", "");
		}
		return jsonRequest;
	}

	/**
	 * method to display a dialog with a message
	 * 
	 * @param errorField
	 *            Field to be focused
	 * @param message
	 *            message to be displayed
	 */
	public final void showErrorDialog(final EditText errorField, final String message) {
		// The dialog is set up with the full display width and height.
		final MessageDialog messageDialog = new MessageDialog(this,
				android.R.style.Theme_Dialog);
		final int width = getWindowManager().getDefaultDisplay().getWidth();
		final int height = getWindowManager().getDefaultDisplay().getHeight();
		messageDialog.setup(null, null, message,
				getResources().getString(R.string.systemmessage), true, width,
				height);
		messageDialog.getOkButton().setOnClickListener(
				new android.view.View.OnClickListener() {

					// OK returns focus to the field that failed, such as channelInput when it was
					// empty, then closes the dialog.
					public void onClick(final View v) {
						errorField.requestFocus();
						messageDialog.dismiss();

					}
				});
	}

	/**
	 * Static accessors through which ChannelLoginTask calls sendChannelRequest and reads the
	 * activity's deviceId, email and name.
	 */
	public static String requestChannelFor(final SelectChannelActivity self,
			final String channelName, final int requestType) {
		return self.sendChannelRequest(channelName, requestType);
	}

	public static String getDeviceId(final SelectChannelActivity self) {
		return self.deviceId;
	}

	public static String getEmail(final SelectChannelActivity self) {
		return self.email;
	}

	public static String getUserName(final SelectChannelActivity self) {
		return self.name;
	}

	/**
	 * method for the server call
	 * 
	 * @param channelName
	 *            Name of the selected channel
	 * @param requestType
	 *            Type of the request
	 * @return String Server response
	 */
	public final String sendChannelRequest(final String channelName,
			final int requestType) {
		final String timeZone = Utils.getTimeZone();
		final String timeZoneMinutes = Utils.getTimeZoneMinutes();
		final String deviceInfo = Utils.getDeviceInfo();
		final String timeStamp = String.valueOf(Utils.formatTime(Utils.getStartTime())
				+ Utils.formatTime(Utils.getElapsedTime()));


		// The request carries the activity's deviceId, email, name and password fields together
		// with the given channel and request type.
		final String jsonRequest = buildChannelRequest(channelName, deviceId,
				email, name, password, deviceInfo, requestType).toString();
		String response = null;
			// Any exception from fetchUserAccount leaves response null, so callers see null both
			// for a failed call and for a reply that fetchUserAccount does not pass on.
			try {
				response = fetchUserAccount(jsonRequest, deviceId);
				
			} catch (final Exception e) {
			}
		
		return response;
	}

	/**
	 * method to start the channel login aysncTask
	 * 
	 * @param channelName
	 *            Name of the channel
	 */
	public final void startChannelTask(final String channelName) {
		// A new task is made for each call, since an AsyncTask instance can be executed only once.
		final ChannelLoginTask loginTask = new ChannelLoginTask(this,
				channelName);
		loginTask.execute();
	}

	/**
	 * AsyncTask class to enter channel for the user
	 */
	public class ChannelLoginTask extends AsyncTask<Void, Void, String> {
		/**
		 * channelName starts as the chosen name and is replaced by the reply's channel_name when a
		 * uid comes back.
		 */
		public Context context;
		public String channelName;
		public Dialog progressDialog;

		/**
		 * Built on the UI thread from onClick, so the progress dialog is created there.
		 */
		public ChannelLoginTask(final Context context, final String channelName) {
			this.context = context;
			this.channelName = channelName;
			final CategoryManager categoryManager = new CategoryManager(context);
			progressDialog = new Dialog(context);
		}

		@Override
		public void onPreExecute() {
			progressDialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					0xFF000000);
			// requestWindowFeature has to come before setContentView, because Android throws when
			// a feature is requested after content is added.
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancelable, so the user waits until onPostExecute hides it.
			progressDialog.setCancelable(false);
			final ProgressBar pb = new ProgressBar(context);
			progressDialog.setContentView(pb);
			progressDialog.show();
		}

		@Override
		public String doInBackground(final Void... params) {
			// Stays null when the network is unusable or no reply comes back; onPostExecute then
			// only hides the dialog.
			String userStatus = null;
			
				if (Utils.isNetworkUsable(context)) {
					final String jsonResponse = SelectChannelActivity
							.requestChannelFor(SelectChannelActivity.this,
									channelName, requestType);
					if (jsonResponse != null) {
						try {
							final JSONObject responseJson = new JSONObject(jsonResponse);
							// Three reply shapes: a uid reply is stored and then handed to
							// Utils.updateUserSession, while a channel_invites or resp reply is
							// returned as raw JSON for onPostExecute to act on.
							if (responseJson.has("uid")) {
								userStatus = responseJson.optString("uid");
								final String channelId = responseJson
										.optString("channel_id");
								// The stored channel is the one the server names, which may differ
								// from the one typed or picked.
								channelName = responseJson
										.optString("channel_name");
								try {
									// A uid of -1 means no account, and nothing is stored. Any
									// other numeric uid saves the user row with the reply's tokens
									// (as a password sign-in keeps them) and replaces the stored
									// meta user details. The password is stored blank.
									if (Integer.parseInt(userStatus) != -1) {
										DBManager
												.getInstance()
												.saveUserIdWithToken(
														userStatus,
														SelectChannelActivity.getDeviceId(SelectChannelActivity.this),
														"", jsonResponse,
														channelName, "true",
														channelId,
														responseJson.optString("access_token"),
														responseJson.optString("refresh_token"),
														responseJson.optInt("expires_in"),
														AlarmUtils.getCurrentTimestamp(context));
										FileUtils.setUserSignedIn(context, true);
										final UserRegistrationDetailsVO userDetailsVO = new UserRegistrationDetailsVO();
										userDetailsVO.setChannel(channelName);
										userDetailsVO.setEmailID(SelectChannelActivity
												.getEmail(SelectChannelActivity.this));
										userDetailsVO.setName(SelectChannelActivity
												.getUserName(SelectChannelActivity.this));
										userDetailsVO.setPassword("");
										userDetailsVO.setChannel_id(channelId);
										AppState.getInstance()
												.getMeta()
												.setUserVO(userDetailsVO);
										DBManager.getInstance().insertMetaData(
												AppState.getInstance()
														.getMeta());
									}
								} catch (final NumberFormatException e) {
									// A non-numeric uid is returned as it is, skipping both the
									// storage and the session update.
									return userStatus;
								}
							} else if (responseJson.has("channel_invites")) {
								return jsonResponse;
							} else if (responseJson.has("resp")) {
								final String statusCode = responseJson
										.optString("resp");
								return jsonResponse;
							}
						} catch (final Exception e) {
							// A reply that fails to parse is logged with its raw text and the
							// device id, and control falls through to the session update with
							// userStatus as it stood.
							Utils.logExceptionDetails(272,
									"UID: " + jsonResponse,
									SelectChannelActivity
											.getDeviceId(SelectChannelActivity.this),
									context, e);
						}
						// Reached for a stored uid, for a reply with none of uid, channel_invites
						// or resp (userStatus then null), and after a logged exception; its return
						// value becomes the task result.
						userStatus = Utils.updateUserSession(userStatus,
								SelectChannelActivity.getDeviceId(SelectChannelActivity.this),
										context, false, true);
					}
				}
			
			return userStatus;
		}

		@Override
		public void onPostExecute(final String response) {
			// The dialog is hidden first, whatever the outcome.
			progressDialog.hide();

			JSONObject responseJson = null;
			// A plain uid string (signed in) or null cannot be parsed, so responseJson stays null in
			// those cases and no message is shown.
			try {
				responseJson = new JSONObject(response);
			} catch (final Exception e) {

			}
			if (response != null && responseJson != null
					&& !response.equalsIgnoreCase("activitydestroyed")) {
				// A JSON reply without resp keeps resp empty, matches none of the codes and so
				// falls to the final else, which shows the registration-unsuccessful message.
				String resp = "";
				if (responseJson.has("resp")) {
					 resp = responseJson.optString("resp");
				}
				if (resp.equalsIgnoreCase("0")) {
					NotificationHelper
							.handleNotification(
									context,
									getResources().getString(
											R.string.systemmessage),
									getResources().getString(
											R.string.server_exception), 1, 0,
									false, "");
				} else if (resp.equalsIgnoreCase("1")) {
					NotificationHelper
							.handleNotification(
									context,
									getResources().getString(
											R.string.systemmessage),
									getResources().getString(
											R.string.no_data_found), 1, 0,
									false, "");
				} else if (resp.equalsIgnoreCase("2")) {
					// Codes 2 and 8 both show the user_alreadyexists message.
					NotificationHelper.handleNotification(context, getResources()
							.getString(R.string.systemmessage),
							getResources().getString(R.string.user_alreadyexists), 1, 0, false,
							"");
				} else if (resp.equalsIgnoreCase("3")
						|| resp.equalsIgnoreCase("4")) {
					// For code 3 or 4 with default_channel, this screen opens again with the reply
					// as its channels extra, and onCreate there shows the text field; without
					// default_channel nothing happens.
					if (responseJson != null && responseJson.has("default_channel")) {
						final Intent intent = new Intent(context,
								SelectChannelActivity.class);
						intent.putExtra("channels", response);
						Utils.startActivitySafely(context, intent, false);
					}
				} else if (resp.equalsIgnoreCase("5")) {
					// Code 5 with a non-empty default_channel shows that channel text itself as
					// the message; otherwise the channel_not_available message is shown.
					if (responseJson.has("default_channel") &&
					!responseJson.optString("default_channel").equalsIgnoreCase("")) {
						String defaultChannel = responseJson.optString("default_channel");
						NotificationHelper
						.handleNotification(
								context,
								context.getResources().getString(
										R.string.systemmessage),
										defaultChannel, 21, 0,
										true, "");
					} else {
					String popupMessage = context.getResources().getString(R.string.channel_not_available);
					NotificationHelper
							.handleNotification(
									context,
									context.getResources().getString(
											R.string.systemmessage),
											popupMessage, 1, 0,
											true, "");
					}
				} else if (resp.equalsIgnoreCase("6")) {
					NotificationHelper
							.handleNotification(
									context,
									getResources().getString(
											R.string.systemmessage),
									getResources().getString(
											R.string.invalid_credentials), 1, 0,
									false, "");
				} else if (resp.equalsIgnoreCase("7")) {
					NotificationHelper.handleNotification(context, getResources()
							.getString(R.string.systemmessage),
							getResources().getString(R.string.not_registered), 1, 0, false,
							"");
				}else if (resp.equalsIgnoreCase("8")) {
					NotificationHelper.handleNotification(context, getResources()
							.getString(R.string.systemmessage),
							getResources().getString(R.string.user_alreadyexists), 1, 0, false,
							"");
				} else {
					NotificationHelper.handleNotification(context, getResources()
							.getString(R.string.systemmessage),
							getResources()
							.getString(R.string.user_registration_unsuccessfulll), 1,
							0, false, "");
				}
			} else if (response != null && responseJson == null && !response.equals("-1")) {
				// A plain uid (other than -1) has joined the channel: on to the start screen, as
				// from the password screen.
				final Bundle extras = new Bundle();
				extras.putBoolean("isFromPassword", true);
				// For example, a reply of 42 cannot be parsed as a JSONObject, so it lands here
				// and opens the start screen with isFromPassword set; a reply of -1 does not.
				Utils.startActivitySafely(SelectChannelActivity.this, FetchTask.createStartIntent(SelectChannelActivity.this, extras, true), true);
			}
			try {
				// Runs after the branches above, so a parsed reply carrying channel_invites also
				// reopens this screen with it; when responseJson is null the call throws and the
				// catch skips this step.
				if (responseJson.has("channel_invites")) {
					final Intent intent = new Intent(context,
							SelectChannelActivity.class);
					intent.putExtra("channels", response);
					Utils.startActivitySafely(context, intent, false);
				}
			} catch (final Exception e) {
			}
		}

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btnSendChannel:
			// An empty field shows channel_cannot_b_empty and moves focus back to the field
			// instead of sending anything.
			if (!channelInput.getText().toString().equals("")) {
				startChannelTask(channelInput.getText().toString());
			} else {
				showErrorDialog(channelInput, getResources().getString(
						R.string.channel_cannot_b_empty));
			}

			break;
		case R.id.btnCreateAccount:
			// Nothing is sent unless a button is checked. addChannelOptions checks the first one by
			// default.
			final int id = channelGroup.getCheckedRadioButtonId();
			final RadioButton checkedButton = (RadioButton) channelGroup
					.findViewById(id);
			if (checkedButton != null) {
				startChannelTask(checkedButton.getText().toString());
			}
			break;
		case R.id.btnGuestLogin:
			// Sends defaultChannel, which is empty unless the reply passed to onCreate carried
			// default_channel.
			startChannelTask(defaultChannel);
			break;
		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onPause() {
		// Utils.handleActivityPause runs before super.onPause, and onResume likewise does its
		// pause-resume work before super.onResume.
		Utils.handleActivityPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		Utils.initializeTracker();
		// The preferences are kept in pauseResumePrefs at the moment they are passed in.
		Utils.handlePauseResume(this, pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE));
		super.onResume();
	}

	/**
	 * Posts jsonData to the API path ending in postUrl with the given request type and this
	 * device's id, and returns the reply text.
	 */
	public String postToApi(final String jsonData, final String postUrl, final int requestType) throws JSONException {		
		String response = null;
		String deviceID = AppState.getInstance().getDeviceId(this);
		boolean isEncryptionEnabled = DBManager.getInstance().isSecurityEnabled(deviceID);
		if (isEncryptionEnabled) {
			response = Utils.fetchResponseWithDefaultHeader(jsonData, "https://api.service.example/interface/v3/interface/v2/" + postUrl, requestType, this, deviceID);
		} else {
			response = Utils.fetchResponseWithDefaultHeader(jsonData, "https://api.service.example/interface/v3/interface/v2/"
					+ postUrl, requestType, this, deviceID);
		}
		return response;
	}


	public String fetchUserAccount(String jsonRequest, String deviceId) throws JSONException {
		String response = null;	
		String status = null;
		try {
			final CategoryManager categoryManager = new CategoryManager(this);
			// Only a reply with a uid or resp key is passed on, re-serialized from the parsed
			// object; timedout, wrongsettings, a non-JSON reply, a reply with neither key, and any
			// exception all give null.
			response = postToApi(jsonRequest, "UserAccount.aspx" , 9065);
			if(response != null) {				
				if(response.equalsIgnoreCase("timedout") || response.equalsIgnoreCase("wrongsettings")) {
					// timed out or wrong settings: no status is returned
				}else {
					// The bound flag in AppState is cleared before parsing, for every reply other
					// than the two status strings.
					AppState.getInstance().setBound(false);
					final JSONObject jsonResponse = new JSONObject(response);
					if (jsonResponse.has("uid")) {
						status = jsonResponse.toString();
					} else if (jsonResponse.has("resp")) {
						status = jsonResponse.toString();
					}				
				}
			}
		} catch (final Exception e) {
		}
		return status;
	}
	
	/**
	 * method to handle back key press event
	 */
	@Override
    public void onBackPressed() {
    	// finish runs before super.onBackPressed, which would also finish the activity.
    	finish();
        super.onBackPressed();
    }
	
}
