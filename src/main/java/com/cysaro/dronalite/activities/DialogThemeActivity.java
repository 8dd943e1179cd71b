/*
 * Shows a dialog-styled screen whose title, text, visible buttons and button actions all depend on
 * an integer message type passed in the launching intent, along with a title, description, content
 * id and a numeric id. onCreate reads those extras, picks the one-, two- or three-button layout
 * and sets the texts. It then attaches click listeners that branch on the same type to open other
 * screens, send local broadcasts, move storage or control downloads. closedByUser records how the
 * dialog was left, and for type 177 onDestroy reads it through deleteContent. A local finish
 * receiver is registered in onResume and removed in onDestroy, so the app-wide close broadcast
 * also dismisses the dialog.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.BackGroundContentReciever;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelezphil.R;

import app.category.CategoryManager;
import app.constants.AppConstants;
import app.notification.AppState;
import app.notification.NotificationHelper;
import app.db.DBManager;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

/**
 * Dialog activity driven entirely by messageType; it also handles clicks from the three-button
 * layout and the close section through onClick below.
 */
public class DialogThemeActivity extends AbstractAppPauseActivity implements OnClickListener

{
	public final static String TAG = DialogThemeActivity.class.getSimpleName();
	public RelativeLayout closeSection;
	public RelativeLayout noSection;
	public RelativeLayout yesButtonSection;
	public RelativeLayout okButtonSection;
	public LinearLayout twoButtonLayout;
	public LinearLayout threeButtonLayout;
	public RelativeLayout topBar;
	public DataVO contentVO;
	public String contentId;
	public SharedPreferences preferences;
	public Typeface typeface;
	public String upgradeLink = "";
	public Button startNewButton;
	public Button submitButton;
	public Button cancelButton;
	public FinishReceiver finishReceiver;
	/**
	 * Taken from the "id" extra; showDownloadMessage uses it to choose the storage-related texts
	 * for values 9008, 265 and 9006.
	 */
	public int contentNumber;
	/**
	 * Stays -1 only when the intent has no extras; then onCreate falls to its last branch and
	 * shows the description text alone.
	 */
	public int  messageType = -1;
	/**
	 * Read by deleteContent: true means the dialog was dismissed without confirming, so a keep
	 * broadcast is sent instead of a delete.
	 */
	public boolean closedByUser = false;
	public int displayHeight;

	/**
	 * Runs on every resume; any registration failure is swallowed, and the dialog then simply does
	 * not react to the close-app broadcast.
	 */
	private void registerFinishReceiver() {
		try {
			IntentFilter inte = new IntentFilter();
			inte.setPriority(1);
			inte.addAction("finish_all_activities_close_app");
			Utils.registerLocalReceiver(this, inte, finishReceiver);
		} catch (Exception ignore) {
			}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		try {

			// Set before super.onCreate so a touch outside the dialog window does not finish it;
			// together with the empty onBackPressed, the dialog closes only through its buttons or
			// a finish broadcast.
			setFinishOnTouchOutside(false);
			super.onCreate(savedInstanceState);
			new CategoryManager(this);
			finishReceiver = new FinishReceiver();
			AppState.getInstance().getMeta().getApplicationVO();
			String title = "";
			String description = "";
			if(!getResources().getBoolean(R.bool.isTablet))
			{
				// The portrait lock is applied only on phones below Android O; tablets and newer
				// phones keep the default orientation.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
			if(getIntent().getExtras()!=null)
			{
				title = getIntent().getExtras().getString("title");
				description = getIntent().getExtras().getString("description");
				contentId = getIntent().getExtras().getString("cid");
				// A missing cid becomes "", so later DBManager lookups by contentId get an empty
				// id rather than null, and contentVO is left null.
				if(contentId==null)
				{
					contentId="";
				}
				else
				{
					contentVO = DBManager.getInstance().getDataByCid(contentId);
				}
				// Bundle.getInt returns 0 for an absent key, so an intent with extras but no
				// "type" gives messageType 0, which falls to the final else branch.
				messageType = getIntent().getExtras().getInt("type");
				contentNumber = getIntent().getExtras().getInt("id");
				Utils.logByLevel("e", "Description:" ,description);
			}

			typeface = Typeface.createFromAsset(DialogThemeActivity.this.getAssets(), "Montserrat_Light.ttf");
			String subtitle =  Utils.decodeUnicodeEscapes(description);
		
			setContentView(R.layout.dialog);
			Button yes = (Button) findViewById(R.id.yes);
			Button no = (Button) findViewById(R.id.no);
			Button okButton = (Button) findViewById(R.id.ok);
			startNewButton = (Button) findViewById(R.id.startNewContent);
			submitButton = (Button) findViewById(R.id.btnSubmit);
			cancelButton = (Button) findViewById(R.id.btnCancel);
			startNewButton.setOnClickListener(this);
			submitButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);

			// The Buttons are made non-clickable so taps reach the enclosing section layouts,
			// which carry the click listeners set further down.
			yes.setClickable(false);
			no.setClickable(false);
			okButton.setClickable(false);

			TextView text = (TextView) findViewById(com.cysaro.mondelezphil.R.id.title);

			TextView descriptionText = (TextView) findViewById(R.id.description);
			RelativeLayout commentLayout = (RelativeLayout) findViewById(R.id.commentsLayout);
			topBar = (RelativeLayout) findViewById(R.id.topBar);
			closeSection = (RelativeLayout) findViewById(R.id.closeSection);
			noSection = (RelativeLayout) findViewById(R.id.noSection);
			yesButtonSection = (RelativeLayout) findViewById(R.id.yesButtonSection);
			okButtonSection = (RelativeLayout) findViewById(R.id.okbtnlayout);
			twoButtonLayout = (LinearLayout) findViewById(R.id.twobtnlayout);
			threeButtonLayout = (LinearLayout) findViewById(R.id.threeBtnlayout);

			// Phones always use the larger bar size; tablets choose by current orientation. With a
			// 1920 px display, landscape gives (int)(1920 * 0.08) = 153 px and portrait gives
			// (int)(1920 * 0.04) = 76 px.
			if(!getResources().getBoolean(R.bool.isTablet))
			{	
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
				{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
					makeUIChanges();
				}
			else
			{
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					makePotraitUIChanges();
				}
				else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					makeUIChanges();
				}
			}
			text.setText(title);
			descriptionText.setTypeface(typeface);
			TextView messageText = (TextView) findViewById(com.cysaro.mondelezphil.R.id.message);
			messageText.setTypeface(typeface);
			yes.setTypeface(typeface);
			no.setTypeface(typeface);
			okButton.setTypeface(typeface);
			text.setTypeface(typeface);
			okButtonSection.setBackgroundResource(R.drawable.button_pressed);
			yesButtonSection.setBackgroundResource(R.drawable.button_pressed);
			noSection.setBackgroundResource(R.drawable.button_pressed);
			closeSection.setBackgroundResource(R.drawable.button_pressed);
			closeSection.setOnClickListener(this);

			//Setting Text based on msg Type
			if (messageType == -1000) {
				yes.setText(getResources().getString(R.string.recommok));
				descriptionText.setText(subtitle);
				text.setText(title);
				noSection.setVisibility(View.GONE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
				yesButtonSection.setLayoutParams(layoutParams);
				yesButtonSection.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogThemeActivity.this.finish();
					}
				});
			} else if (messageType == 284 || messageType == 286) {
				// Stored in a field because the yes listener opens this link in a browser later.
				upgradeLink = AppState.getInstance().getUpgradeInfo().getUpgrade_link();
				AppState.getInstance().getUpgradeInfo().getUpgrade_version();
				descriptionText.setText(Utils.decodeUnicodeEscapes(AppState.getInstance().getUpgradeInfo().getUpgrade_message()));
				yes.setText(getResources().getString(R.string.Install));
				// 284 offers a dismissible upgrade ("No thanks"); 286 offers only Install or exit,
				// and its no button broadcasts the app-wide close.
				if (messageType == 284) {

					no.setText(getResources().getString(R.string.no_thanks));
				} else {

					no.setText(getResources().getString(R.string.exit_app));
				}
			} else if ((messageType == 5)) {
				yes.setText(getResources().getString(R.string.yes));
				no.setText(getResources().getString(R.string.no_thanks));
				descriptionText.setText(subtitle);
			} else if ((messageType == 25)) {
				yes.setText(getResources().getString(R.string.gotosettings));
				no.setText(getResources().getString(R.string.ignore));
				descriptionText.setText(subtitle);
			} else if ((messageType == 179)) {
				yes.setText(getResources().getString(R.string.gotosettings));
				no.setText(getResources().getString(R.string.ignore));
				descriptionText.setText(subtitle);
			} else if ((messageType == 180)) {
				yes.setText(getResources().getString(R.string.recommok));
				no.setText(getResources().getString(R.string.review_devices));
				descriptionText.setText(subtitle);
			} else if ((messageType == 6)) {
				yes.setText(getResources().getString(R.string.subscribe));
				no.setText(getResources().getString(R.string.no_thanks));
				descriptionText.setText(subtitle);
			} else if (messageType == 1 || messageType == 11 ||messageType==17|| messageType == 175 ||
					messageType == 9006 ||messageType == 285 || messageType == 282
					|| messageType == 9 || messageType == 19 || messageType == 20
					|| messageType == 26 || messageType == 178||messageType == 18 ) {
				// Set Title decription based on message id

				if ((messageType == 11 || messageType == 1 || messageType == 20) && title.equals(getResources().getString(R.string.systemmessage)))
				{
					text.setText(getResources().getString(R.string.msgbox_title_Info));
				}
				okButtonSection.setVisibility(View.VISIBLE);
				twoButtonLayout.setVisibility(View.GONE);
				threeButtonLayout.setVisibility(View.GONE);
				descriptionText.setText(subtitle);
			}
			else if(messageType==27) {
				okButtonSection.setVisibility(View.GONE);
				twoButtonLayout.setVisibility(View.VISIBLE);
				threeButtonLayout.setVisibility(View.GONE);
				yes.setText(R.string.ok);
				no.setText(R.string.show_answers);
				descriptionText.setText(subtitle);
			}

				else if ((messageType == 14)) {
				// parseInt serves as a check: a numeric subtitle such as "42" is looked up as a
				// content id, while text such as "Hello" throws and is shown as is by the catch
				// branch.
				try {
					Integer.parseInt(subtitle);
					contentVO = Utils.getDataVOById(subtitle, true);
					String content = Utils.decodeUnicodeEscapes(contentVO.getTitle());
					if (contentVO != null) {
						descriptionText.setText(getResources().getString(R.string.remindermessage) + " " + content + " " + getResources().getString(R.string.author) + ":" + contentVO.getSpeaker());
						AppState.getInstance().getActiveDialogs().add(this);
					}
				} catch (Exception e) {
					try {
						descriptionText.setText(subtitle);
						AppState.getInstance().getActiveDialogs().add(this);
					} catch (Exception ex) {
					Utils.logException(ex, "onCreate", TAG);
					// Returning here leaves onCreate before the button listeners below are
					// attached.
					return;
					}
					}

				} else if (messageType == 15) {
					okButtonSection.setVisibility(View.VISIBLE);
					twoButtonLayout.setVisibility(View.GONE);
					threeButtonLayout.setVisibility(View.GONE);
					descriptionText.setText(subtitle);
					}
				else if ((messageType == 12)|| (messageType == 22)) {
				if(messageType == 22) {
					okButtonSection.setVisibility(View.VISIBLE);
					twoButtonLayout.setVisibility(View.GONE);
					threeButtonLayout.setVisibility(View.GONE);
				}
				// In showDownloadMessage the fourth TextView argument is messageText, and only the first
				// one receives the download text.
				showDownloadMessage(subtitle, title, descriptionText, messageText, this.messageType);
			} else if ((messageType == 13)||(messageType == 23)) {
				if(messageType == 23) {
					okButtonSection.setVisibility(View.VISIBLE);
					twoButtonLayout.setVisibility(View.GONE);
					threeButtonLayout.setVisibility(View.GONE);
				}
				showDownloadMessage(subtitle, title, descriptionText, messageText, this.messageType);
			} else if ((messageType == 177)) {
				yes.setText(getResources().getString(R.string.yes));
				no.setText(getResources().getString(R.string.no));
				descriptionText.setText(subtitle);
			} else if ((messageType == 181)) {
				okButtonSection.setVisibility(View.GONE);
				twoButtonLayout.setVisibility(View.GONE);
				threeButtonLayout.setVisibility(View.VISIBLE);
				startNewButton.setText(getResources().getString(R.string.pause));

				submitButton.setText(getResources().getString(R.string.delete));
				cancelButton.setVisibility(View.GONE);
				descriptionText.setText(subtitle);
			} else if ((messageType == 182)) {
				okButtonSection.setVisibility(View.GONE);
				twoButtonLayout.setVisibility(View.GONE);
				threeButtonLayout.setVisibility(View.VISIBLE);
				startNewButton.setText(getResources().getString(R.string.resume));
				submitButton.setText(getResources().getString(R.string.delete));
				cancelButton.setVisibility(View.GONE);
				descriptionText.setText(subtitle);
			} else if ((messageType == 118)) {

				yes.setText(getResources().getString(R.string.recommok));
				descriptionText.setText(subtitle);
				text.setText(title);
				noSection.setVisibility(View.GONE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
				yesButtonSection.setLayoutParams(layoutParams);
				yes.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.e("hfkh","hjfkhgf");

					}
				});
			} else if ((messageType == 10)) {
				contentVO = Utils.getDataVOById(subtitle, true);
				if (contentVO != null) {
					StringBuilder userName = new StringBuilder();
					String recommend = getResources().getString(R.string.open_content);
					if (userName.toString().length() > 0) {
						messageText.setText(Utils.decodeUnicodeEscapes(userName.toString() + " " + getResources().getString(R.string.recommends_you) + " \"" + contentVO.getTitle() + "\" \n"
								+ recommend));
						descriptionText.setVisibility(View.GONE);
					} else {
						messageText.setText(recommend);
						descriptionText.setText(Utils.decodeUnicodeEscapes(contentVO.getTitle()));
						descriptionText.setVisibility(View.VISIBLE);
					}
					messageText.setVisibility(View.VISIBLE);

				}
				AppState.getInstance().getPendingDialogs().add(this);
			} else if (messageType == 16) {
		
				yes.setText(getResources().getString(R.string.edit));
				descriptionText.setText(subtitle);
			} else {
				descriptionText.setText(subtitle);
			}

				// Calling finish first does not stop this method, so the broadcasts below are
				// still sent; finish only schedules the activity's destruction.
				okButtonSection.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {

						DialogThemeActivity.this.finish();
						if (messageType == 20) {
							Utils.sendLocalBroadcast("finish_all_activities_close_app", DialogThemeActivity.this,null);
						}
						else if (messageType == 26) {
							Utils.sendLocalBroadcast("switch_login_activity", DialogThemeActivity.this,null);
						}
						else if (messageType == 18) {
							Utils.sendLocalBroadcast("finish_all_activities_close_app", DialogThemeActivity.this,null);
						}
					}
				});

				// Setting closedByUser to false marks a confirmation, so for type 177 onDestroy
				// will send the delete broadcast.
				yesButtonSection.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						closedByUser = false;
						 // These content types open ListActivity; openNextScreen passes the
						 // content id when contentVO was resolved in onCreate.
						 if  (messageType == 10 || messageType == 12 || messageType == 13 || messageType == 14){
							openNextScreen(false);
						}else if (messageType == 284) {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeLink));
							startActivity(browserIntent);
				
							Utils.logExceptionDetails(284, "URL " +
								upgradeLink, AppState.getInstance().getAppVersion(), DialogThemeActivity.this, null);
						} else if (messageType == 286) {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeLink));
							startActivity(browserIntent);
						
							Utils.logExceptionDetails(284, "URL " +
								upgradeLink, AppState.getInstance().getAppVersion(), DialogThemeActivity.this, null);
						} else if ((messageType == 16)) {
							if (!AppState.getInstance().isBound()) {
								openNextScreen(true);
								}
						}  else if ((messageType == 25)) {
							if (!AppState.getInstance().isBound()) {

								openNextScreen(true);
								}
						}else if ((messageType == 179)) {
							if (!AppState.getInstance().isBound()) {

								openNextScreen(true);
							}
						} else if ((messageType == 180)) {
							finish();
					
						 } else if ((messageType == 6) || messageType == 9008) {
						} else if (messageType == 21) {
							Bundle bundle = new Bundle();
							bundle.putString("channame", subtitle);
							Utils.sendLocalBroadcast("action_invalid_channel", DialogThemeActivity.this,bundle);
						
						} else if (messageType == 5) {

							File dhqStorage = new File(getFilesDir(), "/dhq");
							File sdCardStorage = new File(AppConstants.basePath + "/dhq");
							if (sdCardStorage.exists()) {
								try {
									if (!dhqStorage.getAbsolutePath().equalsIgnoreCase(sdCardStorage.getAbsolutePath())) {
										Utils.moveDirectory(dhqStorage, sdCardStorage);
										}
									} catch (Exception e) {
										Utils.logException(e, "", "");
									}
								} else {
								NotificationHelper.handleNotification(DialogThemeActivity.this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.sdcard_removed), 9006, 0, false, "");
								}
							}
						// Every type except 286 closes after a yes tap, including types handled by
						// no branch above.
						if(messageType !=286) {
						DialogThemeActivity.this.finish();
						}

					}

				});
				// Any tap here marks the dialog as dismissed without confirmation, which
				// deleteContent reads for type 177.
				noSection.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						closedByUser = true;
						// For 180 the no button leads to the support web page; openNextScreen
						// finishes the dialog itself for this type.
						if ((messageType == 180)) {
							openNextScreen(true);
						}
					else if ((messageType == 27)) {
						openNextScreen(false);
						finish();
						}	else if (messageType == 286) {
							Utils.sendLocalBroadcast("finish_all_activities_close_app", DialogThemeActivity.this,null);
							finish();
						} else {
							// Type 10 also asks other screens to refresh before the dialog closes.
							if (messageType == 10) {
								Utils.sendLocalBroadcast("refresh_view", DialogThemeActivity.this,null);
							}
							finish();
						}
					}
				});
				
			} catch (Exception e) {
				Utils.logException(e, "onCreate", TAG);
	}
	}
	/**
	 * Sizes the bar, close button and button rows to 4% of display height, half of makeUIChanges;
	 * both write displayHeight and assume the views were found in onCreate.
	 */
	public final void makePotraitUIChanges() {
		try
		{

			Display display = getWindowManager().getDefaultDisplay();
			displayHeight = display.getHeight();
			topBar.getLayoutParams().height = (int)(displayHeight * 0.04);
			closeSection.getLayoutParams().width = (int)(displayHeight * 0.04);
			okButtonSection.getLayoutParams().height = (int)(displayHeight * 0.04);
			twoButtonLayout.getLayoutParams().height = (int)(displayHeight * 0.04);

		}
		catch (Exception ex)
		{
			Utils.logException(ex,"makePotraitUIChanges","DialogThemeActivity");
		}
	}

	/**
	 * Landscape and phone sizing: 8% of display height, truncated to whole pixels by the int cast.
	 */
	public final void makeUIChanges() {
		try {
			Display display = getWindowManager().getDefaultDisplay();
			displayHeight = display.getHeight();
			topBar.getLayoutParams().height = (int)(displayHeight * 0.08);
			closeSection.getLayoutParams().width = (int)(displayHeight * 0.08);
			okButtonSection.getLayoutParams().height = (int)(displayHeight * 0.08);
			twoButtonLayout.getLayoutParams().height = (int)(displayHeight * 0.08);
		}
		catch (Exception ex)
		{
		Utils.logException(ex,"makeUIChanges","DialogThemeActivity");
		}
	}
	/**
	 * Reapplies the bar sizing when the activity handles a rotation itself; other orientation
	 * values leave the sizes unchanged.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		switch (newConfig.orientation)
		{
	
		case Configuration.ORIENTATION_PORTRAIT:
			makePotraitUIChanges();
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			makeUIChanges();
			break;
		}

	}

	/**
	 * Side effects tied to closing run here, so they happen however the dialog ends: button, close
	 * section or finish broadcast.
	 */
	@Override
	public void onDestroy() {

	
		if (messageType == 9) {
			Intent intent = new Intent(DialogThemeActivity.this, BackGroundContentReciever.class);
			stopService(intent);
			Utils.sendLocalBroadcast("finish_grid_activity", DialogThemeActivity.this,null);
		} else if (messageType == 19) {
			Utils.sendLocalBroadcast("finish_activity", DialogThemeActivity.this,null);
		}
		else if (messageType == 177) {
			// Type 177 decides between delete and keep from closedByUser; type 178 below always
			// sends the delete broadcast.
			deleteContent();
		} else if (messageType == 178){
			Utils.sendLocalBroadcast("action_delete_content",DialogThemeActivity.this,null);
		}
		// Unregistered before super.onDestroy, matching the registration made in onResume.
		Utils.unregisterLocalReceiver(this,finishReceiver);
		super.onDestroy();
	}

	@Override
	public  void onPause() {
		Utils.handleActivityPause(this);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		Utils.initializeTracker();
		registerFinishReceiver();
		// Type 20 skips the shared pause/resume handling; every other type reads the
		// "pause_resume_info_Pref" preferences for it.
		if (messageType != 20) {
			preferences = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
			Utils.handlePauseResume(this, preferences);
		}
		super.onResume();
	}

	/**
	 * Chooses the target screen from messageType, starts it and swallows any failure, so a failed
	 * start just leaves the dialog as it is. Only type 180 finishes here; other callers finish the
	 * dialog themselves.
	 */
	public final void openNextScreen(boolean fromSetting) {
		try {
				Intent myIntent = null;
			// Because && binds tighter than ||, type 25 always opens SettingsActivity with the
			// splash flag, while type 16 does so only during the splash flow and otherwise falls
			// through to ListActivity.
			if (AppState.getInstance().isSplashFlow() && messageType==16|| messageType==25) {
				myIntent = new Intent(this, SettingsActivity.class);
				myIntent.putExtra("splashscreen",true);
			}
			else  if (messageType == 179) {
				myIntent = new Intent(this, SettingsActivity_New.class);
			}else if (messageType == 180) {
				myIntent = new Intent(this, ActionButtonWebview.class);
				myIntent.putExtra("url", AppConstants.SUPPORT_URL);
				myIntent.putExtra("title", getResources().getString(R.string.support));
				myIntent.putExtra("actionbuttonscreentype",3);


			}
			else if (messageType==27){
				myIntent = new Intent(this, QuizPagesActivity.class);
				myIntent.putExtra("show_ans",true);
			}
			else {
				myIntent = new Intent(this, ListActivity.class);

			}

			// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task and
			// removes the activities above it instead of stacking a new copy.
			myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// With resolved content, the target gets the content id to open and the app state is
			// reset and marked paused; without it, only the fromSetting flag is passed.
			if (contentVO != null) {
				myIntent.putExtra("activitytolaunch", contentVO.getCid());
				AppState.getInstance().setUserId("");
				AppState.getInstance().setPaused(true);
			} else {
				myIntent.putExtra("settings", fromSetting);
			}
			if(messageType==180) {
				startActivity(myIntent);
				finish();

			}else
			startActivity(myIntent);



		} catch (Exception ignore) {
		}
	}

	/**
	 * Sends a keep broadcast when the user dismissed the dialog, otherwise a delete broadcast and
	 * sets the shared VideoPlayerScreen flag that allows deletion.
	 */
	public final void deleteContent() {
		if(closedByUser) {
			Utils.sendLocalBroadcast("action_no_delete_content", this,null);
		}
		else {	Utils.sendLocalBroadcast("action_delete_content", this,null);
			VideoPlayerScreen.canDeleteContent = true;
		}
	}
	
	/**
	 * Builds the download status text from a content id in message; the local messageType below
	 * shadows the field and holds only the media label. Example: type "pdf" with heading "Download
	 * Complete" gives the success text with the pdf label, title and author. When no content
	 * resolves, the text is left untouched, but the dialog is still added to the closed dialogs
	 * list.
	 */
	public final void showDownloadMessage(final String message, final String heading, TextView text, TextView messageText, final int msgType) {
		String content = "";

		contentVO = Utils.getDataVOById(message, true);
		if (contentVO != null) {
			content = Utils.decodeUnicodeEscapes(contentVO.getTitle() );
		
			String messageType = "";
			// Only "v", "audio" and "pdf" (case-insensitive) get a label; any other type leaves it
			// empty in the texts below.
			if (contentVO.getType().equalsIgnoreCase("v")) {
				messageType = getResources().getString(R.string.video);
			} else if (contentVO.getType().equalsIgnoreCase("audio")) {
				messageType = getResources().getString(R.string.audio);
			} else if (contentVO.getType().equalsIgnoreCase("pdf")) {
				messageType = getResources().getString(R.string.pdf);
			}
			// The check is case-sensitive, so a heading with "complete" in lowercase takes the
			// error or storage branches instead.
			if (heading.contains("Complete") ) {
				text.setText(getResources().getString(R.string.successfull_download) + " " + messageType + ".\n" + getResources().getString(R.string.title) + ":" + content + "\n "
					+ getResources().getString(R.string.author) + ":" + contentVO.getSpeaker());
			} else if (contentNumber == 9008 || contentNumber == 265) {
				text.setText((contentNumber == 9008) ? getResources().getString(R.string.sdcardabsent_lowcache) : getResources().getString(R.string.nospace_sdcard));
			} else if (contentNumber == 9006) {
				text.setText(content + "\n" + getResources().getString(R.string.sdcardabsent));
			} else {
				text.setText(getResources().getString(R.string.download_error) + " " + messageType + ".\n" + getResources().getString(R.string.title) + ": " + content);
			}


		}
		AppState.getInstance().getClosedDialogs().add(this);
	}

	/**
	 * Closes the dialog on the app-wide close broadcast; other actions are ignored, and
	 * exceptions, such as a null action, are swallowed.
	 */
	public class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {
				if (intent.getAction().equals("finish_all_activities_close_app")) {
					// Nobody confirmed, so deleteContent sends the keep broadcast for type 177.
					closedByUser = true;
					finish();
				}
				
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Handles the three-button layout and the close section; any other view id simply finishes the
	 * dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.startNewContent:

				// Resume: the stored percentage is rewritten with the "true" flag and the download
				// is queued again from the saved chunk index; without resolved content, the dialog
				// just closes.
				if (messageType == 182) {

					if (contentVO != null) {
						int percentage = DBManager.getInstance().getDownloadPercentage(contentVO.getCid());
						DBManager.getInstance().updateDownloadProgress(contentVO.getCid(), percentage + "", "true");
						Utils.queueVideoDownload(DBManager.getInstance().getChunkIndex(contentVO.getCid()), contentVO.getCid(), contentVO, this, null, 3);
					}
					finish();
				} else if (messageType == 181) {

					// Pause: a task id of 0 skips the pause; otherwise the progress is kept with
					// the "false" flag and the FileDownloader task is paused.
					int downLoadTask = DBManager.getInstance().getDownloadTaskId(contentId);
					if (downLoadTask != 0) {
						int percentage = DBManager.getInstance().getDownloadPercentage(contentVO.getCid());
						DBManager.getInstance().updateDownloadProgress(contentVO.getCid(), percentage + "", "false");
						FileDownloader.getImpl().pause(downLoadTask);
					}
					finish();
				}
				break;

		
			case R.id.btnCancel: {
				finish();
			}
			break;
			// Delete: closedByUser is still false here unless set earlier, so deleteContent sends
			// the delete broadcast; then a recorded task is paused and cleared together with its
			// download path.
			case R.id.btnSubmit: {
				deleteContent();
				int downLoadTask = DBManager.getInstance().getDownloadTaskId(contentId);
				String downloadPath = DBManager.getInstance().getDownloadPath(contentId);
				if (downLoadTask != 0) {
					FileDownloader.getImpl().pause(downLoadTask);
					FileDownloader.getImpl().clear(downLoadTask, downloadPath);
					}
			

				finish();
			}
			break;
			// Closing marks the dialog as not confirmed; types 286 and 18 close the whole app, 26
			// switches to login and 20 finishes the splash screen before this dialog closes.
			case R.id.closeSection:
				closedByUser = true;
				if (messageType==286 || messageType==18) {
					Utils.sendLocalBroadcast("finish_all_activities_close_app", DialogThemeActivity.this,null);
				}
				else if(messageType == 26){
					Utils.sendLocalBroadcast("switch_login_activity", DialogThemeActivity.this,null);
				}
				else if(messageType == 20){
					Utils.sendLocalBroadcast("finish_splash", DialogThemeActivity.this,null);
				}
				finish();
				break;
			default: {
				finish();
			}
		}
	}

	/**
	 * Left empty so the back key never dismisses the dialog.
	 */
	@Override
	public void onBackPressed() {
	}
}
