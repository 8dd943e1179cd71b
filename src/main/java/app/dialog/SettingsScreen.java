/*
 * Builds and drives an Android settings screen on behalf of a SettingsActivity, mirroring each
 * toggle, spinner and text field into the "settings_table" rows keyed by the device id. setupView
 * inflates the layout, then bindProxySection wires the proxy, security, wifi and roaming controls
 * and, unless it is the first run, bindGeneralSection wires the popup, sound, vibrate, battery and
 * sync-interval controls. Click handling sends logs, resets to defaults, starts a proxy check, or
 * closes the activity with a result code. The proxy check runs in ProxyUpdateTask, whose outcome
 * sets proxySaved and decides whether the proxy toggle stays on when the screen closes.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.SettingsActivity;
import com.cysaro.dronalite.vo.SeamlessDataVO;
import com.cysaro.mondelezphil.R;

import app.category.CategoryManager;
import app.constants.AppConstants;
import app.db.DBManager;
import app.notification.AppState;
import app.notification.NotificationHelper;
import app.dialog.MessageDialog;

import java.io.File;
import java.util.Observable;

import org.json.JSONObject;

/**
 * Extends Observable so that the wifi and roaming toggles can tell registered observers that the
 * network became unusable; every field is shared between the binding methods, the click handler
 * and the inner task.
 */
public class SettingsScreen extends Observable implements View.OnClickListener
{

	public SettingsActivity activity;
	public String deviceId;
	public ImageView backButton;
	public Button checkProxyButton;
	public Button sendLogsButton;
	public Button resetFactoryButton;
	public Button channelButton;
	/**
	 * Kept between calls so saveProxySettings can see whether an update is still running before
	 * starting another.
	 */
	public ProxyUpdateTask proxyTask;
	public EditText proxyAddressField;
	public EditText portField;

	/**
	 * The proxy detail rows shown while the proxy toggle is on and hidden when it is off or after
	 * a successful proxy update.
	 */
	public RelativeLayout proxyDetailsLayout;
	public RelativeLayout portLayout;
	public RelativeLayout authLayout;
	public LinearLayout generalLayout;
	public ToggleButton proxyToggle;
	public ToggleButton securityToggle;
	public ToggleButton wifiToggle;
	/**
	 * The sound, popup, vibrate and battery toggles and the interval spinner are assigned only by
	 * bindGeneralSection, so they stay null when the screen was built for a first run.
	 */
	public ToggleButton soundToggle;
	public ToggleButton roamingToggle;
	public ToggleButton batteryToggle;
	public Spinner syncIntervalSpinner;
	public ToggleButton popupToggle;
	public ToggleButton vibrateToggle;

	public Typeface typeface;
	public View rootView;
	/**
	 * Becomes true only when ProxyUpdateTask reports success; resetProxyToggle reads it when the
	 * screen closes.
	 */
	public boolean proxySaved;

	public SettingsScreen(SettingsActivity activity)
	{
		this.activity = activity;

	}

	/**
	 * Shows a two-button MessageDialog sized to the display: type "about" offers to open url in a
	 * browser, and any other type asks whether to reset all settings to defaults, in which case
	 * url is not used and may be null.
	 */
	public final void showConfirmDialog(String description, String title, final String url, String type)
	{
		final MessageDialog dialog = new MessageDialog(activity, android.R.style.Theme_Dialog);
		if (type.equalsIgnoreCase("about"))
		{
			// The display width and height are handed to setup, which sizes the dialog from them.
			int width = activity.getWindowManager().getDefaultDisplay().getWidth();
			int height = activity.getWindowManager().getDefaultDisplay().getHeight();
			dialog.setup(activity.getResources().getString(R.string.website), activity.getResources().getString(R.string.no_thanks), description, title, false, width, height);

			dialog.getPositiveButton().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					activity.startActivity(browserIntent);
					dialog.dismiss();
				}
			});
			dialog.getNegativeButton().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
		}
		else
		{
			int width = activity.getWindowManager().getDefaultDisplay().getWidth();
			int height = activity.getWindowManager().getDefaultDisplay().getHeight();
			dialog.setup(activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.no_thanks), description, title, false, width, height);
			dialog.getPositiveButton().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Dismisses first, then deletes the stored settings and puts the visible
					// controls back to their default states.
					dialog.dismiss();
					DBManager.getInstance().deleteSettings();
					proxyAddressField.setText("");
					portField.setText("");
					securityToggle.setChecked(false);
					proxyToggle.setChecked(false);
					wifiToggle.setChecked(false);
					// Guarded because the general controls exist only when bindGeneralSection ran;
					// on a first-run screen they are null.
					if (popupToggle != null)
					{
						popupToggle.setChecked(true);
						soundToggle.setChecked(true);
						vibrateToggle.setChecked(true);
						// Index 3 matches the "3" that setupView and saveProxySettings store as
						// the default sync interval.
						syncIntervalSpinner.setSelection(3);
						batteryToggle.setChecked(true);
					}

					NotificationHelper.handleNotification(SettingsScreen.this.activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.default_settings_reset), 11, 0, true, "");
				}
			});

			dialog.getNegativeButton().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
		}
	}

	@Override
	public void onClick(View view)
	{
		// Dispatches on the clicked view's id; the channel button is also registered with this
		// listener but has no case here, so its clicks do nothing.
		switch (view.getId())
		{
			case R.id.checkproxy:
				saveProxySettings(false);
				break;
			case R.id.sendlogs:
				// Assembles a plain-text report of app, OS, device, memory and battery details
				// plus the proxy, security, wifi and roaming flags read from the database for this
				// device.
				String body = "App Name: " + activity.getResources().getString(R.string.app_name) + "\n" + "App Version: v" + activity.getResources().getString(R.string.version_name) + "\nAndroid Version: " + Build.VERSION.SDK_INT + "\nOS Name: " + Utils.getOsName() + "\nOS Version: " + Utils.getAndroidVersion() + "\nDevice Model: " + Utils.getDeviceModel() + "\nAvailable Memory: " + String.valueOf(Utils.formatMemorySize(Utils.getAvailableInternalMemory()) + Utils.formatMemorySize(Utils.getAvailableExternalMemory())) + "\nBattery Status: " + Utils.getBatteryLevel(activity) + "%" + "\nIs Proxy On:" + DBManager.getInstance().isProxyEnabled(deviceId) + "\nIs Security On:" + DBManager.getInstance().isSecurityEnabled(deviceId) + "\nIs Wifi On:" + DBManager.getInstance().isWifiEnabled(deviceId) + "\nIs Roaming On:" + DBManager.getInstance().isRoamingEnabled(deviceId) +
						"\nIs DataBaseVersion:30";
				Intent intent = new Intent(Intent.ACTION_SEND);

				String[] to = {"support@app.example"};

				// The log file is looked for first under AppConstants.basePath in a "dhq" folder,
				// then under the app's private files directory; if neither exists uri stays null
				// and the mail goes out without an attachment.
				String attachPath = AppConstants.basePath + "/" + "dhq";
				File f = new File(attachPath, "logs.txt");

				Uri uri = null;
				String intentSubject = "Send Logs";

				if (f.exists())
				{

					File file = new File(attachPath, "logs.txt");
					uri = Uri.fromFile(file);
					intent.putExtra(Intent.EXTRA_STREAM, uri);

				}
				else
				{

					File file = new File(activity.getFilesDir() + "/" + "dhq", "logs.txt");
					if (file.exists())
					{
						uri = Uri.fromFile(file);
						intent.putExtra(Intent.EXTRA_STREAM, uri);
					}
				}

				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.putExtra(Intent.EXTRA_EMAIL, to);
				intent.putExtra(Intent.EXTRA_SUBJECT, intentSubject);
				intent.putExtra(Intent.EXTRA_TEXT, body);
				intent.setType("message/rfc822");
				// Opens a chooser for the send intent with request code 100, so the activity
				// receives the outcome in onActivityResult.
				activity.startActivityForResult(Intent.createChooser(intent, "Send mail..."), 100);

				break;
			case R.id.back:
				// Result code 5 tells the caller the channel was changed, 11 that it was not;
				// closeWithResult also turns the proxy toggle off unless a proxy update succeeded.
				if (activity.channelChanged)
					closeWithResult(5);
				else
					closeWithResult(11);
				break;
			case R.id.resetFactory:
				// Passes a type other than "about", so the dialog takes the reset path and the
				// null url is never read.
				showConfirmDialog(activity.getResources().getString(R.string.reset_factory_confirmation), activity.getResources().getString(R.string.systemmessage), null, activity.getResources().getString(R.string.reset));
				break;
		}
	}
	/**
	 * Must run before any other binding: the typeface, rootView and deviceId it sets are all read
	 * by bindProxySection and by the toggle listeners.
	 */
	public void setupView(int id, boolean b)
	{
		typeface = Typeface.createFromAsset(activity.getAssets(), "Montserrat_Regular.ttf");
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the caller has to attach getRootView() itself.
		rootView = (RelativeLayout) inflater.inflate(id, null);

		deviceId = AppState.getInstance().getDeviceId(this.activity);

		// The flag passes through as firstTime; true hides the general section and leaves its
		// controls unbound.
		bindProxySection(b);

		new CategoryManager(activity);

		// Writes the default row: proxy, security and wifi off, sync interval index 3, the other
		// flags on.
		DBManager.getInstance().saveSettings(deviceId, "false", "false", "false", "true", "true", "true", "3", "true", "true");
	}

	/**
	 * Starts a proxy check only when both the address and the port fields hold text; otherwise a
	 * system notification names the missing field and nothing is stored.
	 */
	public final void saveProxySettings(boolean firstTime)
	{
		if (!proxyAddressField.getText().toString().equals(""))
		{
			if (!portField.getText().toString().equals(""))
			{
				// Creates the settings row with default values first, so the later column updates
				// have a row to change.
				if (!DBManager.getInstance().rowExists(deviceId, "settings_table", "device_id"))
				{
					DBManager.getInstance().saveSettings(deviceId, "false", "false", "false", "true", "true", "true", "3", "true", "true");
				}

				if (proxyTask == null)
				{
					// Built only on the first call so that getStatus() below has an object to
					// query.
					proxyTask = new ProxyUpdateTask(activity, firstTime);
				}
				// An AsyncTask instance can execute only once, so a fresh task is built for each
				// run, and none is started while the previous one is still RUNNING.
				if (!proxyTask.getStatus().equals(AsyncTask.Status.RUNNING))
				{
					// The address and port are saved into the seamless data stored for the current
					// AppState title; when no such data exists the check is skipped without any
					// message.
					SeamlessDataVO vo = DBManager.getInstance().getSeamlessData(AppState.getInstance().getTitle());
					if (vo != null)
					{
						vo.setPortNO(portField.getText().toString());
						vo.setProxyAddress(proxyAddressField.getText().toString());
						DBManager.getInstance().updateSeamlessData(AppState.getInstance().getTitle(), vo);
						proxyTask = new ProxyUpdateTask(activity, firstTime);
						proxyTask.execute(deviceId);
					}
				}
			}
			else
			{
				NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.port_cannot_b_empty), 11, 0, true, "");
			}
		}
		else
		{
			NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.proxy_cannot_b_empty), 11, 0, true, "");
		}

	}

	/**
	 * Unchecking fires the proxy toggle listener, which writes "false" to proxy_settings and hides
	 * the detail rows, so an unconfirmed proxy never stays enabled.
	 */
	public void resetProxyToggle()
	{
		if (!proxySaved)
			proxyToggle.setChecked(false);
	}

	/**
	 * Resets the proxy toggle before finishing, so the stored proxy flag is final by the time the
	 * caller reads resultCode.
	 */
	public void closeWithResult(int resultCode)
	{
		resetProxyToggle();
		activity.setResult(resultCode);
		activity.finish();
	}

	public View getRootView()
	{
		return rootView;
	}

	/**
	 * Reveals the general section, binds its controls and listeners, then restores their states
	 * from the database.
	 */
	public final void bindGeneralSection()
	{
		generalLayout.setVisibility(View.VISIBLE);

		sendLogsButton = (Button) rootView.findViewById(R.id.sendlogs);
		soundToggle = (ToggleButton) rootView.findViewById(R.id.togglesound);
		popupToggle = (ToggleButton) rootView.findViewById(R.id.togglepopup);
		vibrateToggle = (ToggleButton) rootView.findViewById(R.id.togglevibrate);

		TextView general = (TextView) rootView.findViewById(R.id.general);
		TextView popup = (TextView) rootView.findViewById(R.id.popupon);
		TextView sound = (TextView) rootView.findViewById(R.id.sound);
		TextView vibrate = (TextView) rootView.findViewById(R.id.vibrate);
		TextView interval = (TextView) rootView.findViewById(R.id.interval);
		TextView battery = (TextView) rootView.findViewById(R.id.batterystats);
		syncIntervalSpinner = (Spinner) rootView.findViewById(R.id.spinner);
		batteryToggle = (ToggleButton) rootView.findViewById(R.id.spinnerBattery);

		sendLogsButton.setTypeface(typeface);
		general.setTypeface(typeface);
		popup.setTypeface(typeface);
		sound.setTypeface(typeface);
		vibrate.setTypeface(typeface);
		interval.setTypeface(typeface);
		battery.setTypeface(typeface);

		// The channel button is bound only when the application metadata allows switching
		// channels; otherwise channelButton stays null and updateChannelLabel does nothing.
		if (AppState.getInstance().getMeta().getApplicationVO().isSwitchChannelVisible())
		{
			channelButton = (Button) rootView.findViewById(R.id.channel);
			TextView channelLabel = (TextView) rootView.findViewById(R.id.channnel);
			channelLabel.setVisibility(View.VISIBLE);
			RelativeLayout channelLayout = (RelativeLayout) rootView.findViewById(R.id.channelLayout);
			channelLayout.setVisibility(View.VISIBLE);

			channelButton.setTypeface(typeface);
			channelLabel.setTypeface(typeface);

			channelButton.setOnClickListener(this);

			updateChannelLabel();

		}

		sendLogsButton.setOnClickListener(this);

		// Each toggle listener stores the new state as the text "true" or "false" in its own
		// column of the device's settings row.
		soundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				DBManager.getInstance().updateColumn(deviceId, isChecked + "", "settings_table", "sound_settings", "device_id");
			}
		});

		batteryToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				DBManager.getInstance().updateColumn(deviceId, isChecked + "", "settings_table", "battery_percent_settings", "device_id");
			}
		});

		popupToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				DBManager.getInstance().updateColumn(deviceId, isChecked + "", "settings_table", "popup_settings", "device_id");
			}
		});

		vibrateToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				DBManager.getInstance().updateColumn(deviceId, isChecked + "", "settings_table", "vibrate_settings", "device_id");

			}
		});

		syncIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				// The spinner position is stored as the interval itself, so index 3 saves "3"; the
				// write is skipped when the stored value already matches, which happens when
				// setSelection below restores it.
				int interval = DBManager.getInstance().getIntColumn("getcontent_time_settings", "settings_table", deviceId);
				if (interval != i)
					DBManager.getInstance().updateColumn(deviceId, i + "", "settings_table", "getcontent_time_settings", "device_id");
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{

			}
		});

		// Listeners are attached before these reads, so each setChecked(true) also writes "true"
		// back to the same column; a stored false leaves the toggle in its layout default.
		if (DBManager.getInstance().getBooleanColumn(deviceId, "settings_table", "popup_settings", true))
		{
			popupToggle.setChecked(true);
		}

		if (DBManager.getInstance().getBooleanColumn(deviceId, "settings_table", "sound_settings", true))
		{
			soundToggle.setChecked(true);
		}

		if (DBManager.getInstance().getBooleanColumn(deviceId, "settings_table", "vibrate_settings", true))
		{
			vibrateToggle.setChecked(true);
		}

		if (DBManager.getInstance().getBooleanColumn(deviceId, "settings_table", "battery_percent_settings", true))
		{
			batteryToggle.setChecked(true);
		}

		// Restoring the selection fires onItemSelected, which finds the same value already stored
		// and writes nothing.
		int currentInterval = DBManager.getInstance().getIntColumn("getcontent_time_settings", "settings_table", deviceId);
		syncIntervalSpinner.setSelection(currentInterval);
	}

	/**
	 * Binds the proxy, security, network and roaming controls and the shared buttons, attaches
	 * their listeners and restores their saved states; firstTime decides whether the general
	 * section is bound or hidden.
	 */
	public final void bindProxySection(boolean firstTime)
	{
		generalLayout = (LinearLayout) rootView.findViewById(R.id.generalLayout);

		TextView security = (TextView) rootView.findViewById(R.id.securitysettings);
		TextView proxy = (TextView) rootView.findViewById(R.id.proxy);
		TextView network = (TextView) rootView.findViewById(R.id.wifi);
		TextView roaming = (TextView) rootView.findViewById(R.id.roaming);

		proxyToggle = (ToggleButton) rootView.findViewById(R.id.toggleproxy);
		securityToggle = (ToggleButton) rootView.findViewById(R.id.toggleSecurity);
		wifiToggle = (ToggleButton) rootView.findViewById(R.id.togglewifi);
		roamingToggle = (ToggleButton) rootView.findViewById(R.id.toggleroaming);

		proxyDetailsLayout = (RelativeLayout) rootView.findViewById(R.id.layout3);
		portLayout = (RelativeLayout) rootView.findViewById(R.id.layout4);
		authLayout = (RelativeLayout) rootView.findViewById(R.id.layout5);

		backButton = (ImageView) rootView.findViewById(R.id.back);
		checkProxyButton = (Button) rootView.findViewById(R.id.checkproxy);
		resetFactoryButton = (Button) rootView.findViewById(R.id.resetFactory);

		proxyAddressField = (EditText) rootView.findViewById(R.id.proxydata);
		portField = (EditText) rootView.findViewById(R.id.portno);

		RelativeLayout topBar = (RelativeLayout) rootView.findViewById(R.id.topBar);
		TextView title = (TextView) rootView.findViewById(R.id.categoryname);
		TextView networkLabel = (TextView) rootView.findViewById(R.id.network);

		backButton.setScaleType(ImageView.ScaleType.FIT_START);

		int screenwidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		Utils.applyTopBarStyle(topBar, activity);

		security.setTypeface(typeface);
		proxy.setTypeface(typeface);
		network.setTypeface(typeface);
		roaming.setTypeface(typeface);
		resetFactoryButton.setTypeface(typeface);
		checkProxyButton.setTypeface(typeface);
		title.setTypeface(typeface);
		networkLabel.setTypeface(typeface);
		backButton.setOnClickListener(this);
		checkProxyButton.setOnClickListener(this);
		resetFactoryButton.setOnClickListener(this);

		// On a first run the general section is hidden and its fields stay null, which is why
		// showConfirmDialog checks popupToggle.
		if (firstTime)
			generalLayout.setVisibility(View.GONE);
		else
		{
			bindGeneralSection();
		}

		// Stores the new state and shows or hides the three proxy detail rows to match; unchecking
		// from code elsewhere goes through the same path.
		proxyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				DBManager.getInstance().updateColumn(deviceId, isChecked + "", "settings_table", "proxy_settings", "device_id");

				if (isChecked)
				{
					proxyDetailsLayout.setVisibility(View.VISIBLE);
					portLayout.setVisibility(View.VISIBLE);
					authLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					proxyDetailsLayout.setVisibility(View.GONE);
					portLayout.setVisibility(View.GONE);
					authLayout.setVisibility(View.GONE);
				}

			}
		});

		securityToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				DBManager.getInstance().updateColumn(deviceId, isChecked + "", "settings_table", "security_settings", "device_id");
			}
		});

		wifiToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				DBManager.getInstance().updateColumn(deviceId, isChecked + "", "settings_table", "wifi_settings", "device_id");
				// setChanged() comes first because notifyObservers() informs observers only while
				// the changed flag is set; observers get Boolean.TRUE only when the network is
				// unusable after the change.
				setChanged();
				if (hasChanged())
				{
					if (!Utils.isNetworkUsable(activity))
						notifyObservers(Boolean.TRUE);
				}
			}
		});
		roamingToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				DBManager.getInstance().updateColumn(deviceId, isChecked + "", "settings_table", "roaming_settings", "device_id");
				setChanged();
				if (hasChanged())
				{
					if (!Utils.isNetworkUsable(activity))
						notifyObservers(Boolean.TRUE);
				}
			}
		});

		// Attached listeners fire here too, so turning on a restored toggle also writes "true"
		// back, and restoring the proxy toggle reveals its detail rows.
		if (DBManager.getInstance().isWifiEnabled(deviceId))
		{
			wifiToggle.setChecked(true);
		}

		if (DBManager.getInstance().isSecurityEnabled(deviceId))
			securityToggle.setChecked(true);
		if (DBManager.getInstance().isProxyEnabled(deviceId))
			proxyToggle.setChecked(true);

		if (DBManager.getInstance().isRoamingEnabled(deviceId))
		{
			roamingToggle.setChecked(true);
		}

		// Fills the address and port fields from the seamless data for the current title, only
		// when both the device id and the stored value are non-empty.
		SeamlessDataVO vo = DBManager.getInstance().getSeamlessData(AppState.getInstance().getTitle());
		if (vo != null)
		{
			String max_com = vo.getProxyAddress();
			String port_no = vo.getPortNO();
			if (!deviceId.equals("") && !max_com.equals(""))
				proxyAddressField.setText(max_com);
			if (!deviceId.equals("") && !port_no.equals(""))
				portField.setText(port_no);
		}

	}

	/**
	 * Shows the device's current channel on the channel button, for example "Channel : " followed
	 * by the stored name; it does nothing when the button was never bound.
	 */
	public void updateChannelLabel()
	{
		if (channelButton != null)
		{
			String label = DBManager.getInstance().getChannel(deviceId, activity);
			channelButton.setText(activity.getResources().getString(R.string.channel) + " : " + label);
		}
	}

	/**
	 * Checks the proxy settings in the background by sending device and app details through
	 * Utils.getUserUid, then updates the proxy toggle and proxySaved from the returned string.
	 */
	public class ProxyUpdateTask extends AsyncTask<String, String, String>
	{
		public Activity activity;
		public Dialog progressDialog;
		public boolean silent;

		/**
		 * silent is the firstTime flag from saveProxySettings; when true, no progress dialog and
		 * no result notifications are shown.
		 */
		public ProxyUpdateTask(Context activity, boolean silent)
		{
			this.activity = (Activity) activity;
			CategoryManager manager = new CategoryManager(activity);
			this.silent = silent;
		}

		@Override
		public void onPreExecute()
		{
			// Marks the proxy as enabled before the request runs; a failed result later clears it
			// again through the proxy toggle listener.
			DBManager.getInstance().updateColumn(deviceId, "true", "settings_table", "proxy_settings", "device_id");
			if (!silent)
			{
				// A non-cancelable dialog holding only a spinning ProgressBar blocks input until
				// onPostExecute dismisses it.
				progressDialog = new Dialog(SettingsScreen.this.activity, android.R.style.Theme_Dialog);
				progressDialog.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
						0xFF000000);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setCancelable(false);
				ProgressBar progress = new ProgressBar(SettingsScreen.this.activity);
				progressDialog.setContentView(progress);
				progressDialog.show();
			}
		}

		@Override
		public void onProgressUpdate(String... allFolders)
		{
		}

		@Override
		public String doInBackground(String... params)
		{
			// The request body carries the device id, the stored channel name, and the app's
			// version and name taken from string resources.
			String channame = DBManager.getInstance().getChannel(deviceId, activity);
			try
			{
				JSONObject obj = new JSONObject().put("did", deviceId).put("channame", channame).put("appversion", activity.getResources().getString(R.string.version_name))
						.put("appname", activity.getResources().getString(R.string.app_name));
				return Utils.getUserUid(obj.toString(), SettingsScreen.this.activity, true);

			}
			catch (Exception e)
			{
				// Any failure while building or sending the request is logged and turned into a
				// null result, which onPostExecute treats as a failure.
				Utils.logException(e, "", "");
			}
			return null;
		}

		/**
		 * After completing background task
		 **/
		@Override
		public void onPostExecute(String result)
		{
			// progressDialog is null in silent mode, so the check avoids dismissing a dialog that
			// was never shown.
			if (progressDialog != null)
				progressDialog.dismiss();
			// "offline", "timedout" and "wrongsettings" each map to their own message, shown only
			// when the activity is still alive and the task is not silent.
			if (result != null && (result.equalsIgnoreCase("offline") ||
					result.equalsIgnoreCase("timedout") || result.equalsIgnoreCase("wrongsettings")))
			{
				if (!((SettingsActivity) activity).getDestroyed() && !silent)
				{
					if (result.equalsIgnoreCase("offline"))
					{
						NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.no_connectivity), 11, 0, false, "");
					}
					else if (result.equalsIgnoreCase("timedout"))
					{
						NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
					}else if (result.equalsIgnoreCase("wrongsettings"))
					{
						NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.server_connection_error), activity.getResources().getString(R.string.wrongproxysettings), 11, 0, false, "");
					}

				}
				// Unchecking the toggle writes "false" to proxy_settings and hides the detail rows
				// through the toggle listener.
				proxyToggle.setChecked(false);
			}
			else if ((result != null && !result.equalsIgnoreCase("activitydestroyed")))
			{
				// Any other non-null result except "activitydestroyed" counts as success:
				// proxySaved keeps the toggle on when the screen closes, and the detail rows
				// collapse.
				proxySaved = true;
				DBManager.getInstance().updateColumn(deviceId, "true", "settings_table", "proxy_settings", "device_id");
				if (!((SettingsActivity) activity).getDestroyed() && !silent)
				{
					NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.proxy_update_successfull), 11, 0, false, "");
					proxyDetailsLayout.setVisibility(View.GONE);
					portLayout.setVisibility(View.GONE);
					authLayout.setVisibility(View.GONE);
				}
			}
			else
				proxyToggle.setChecked(false);

		}
	}
}
