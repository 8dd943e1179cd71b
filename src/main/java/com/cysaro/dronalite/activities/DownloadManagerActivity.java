/*
 * Hosts one of four list screens, chosen by the "type" string inside the intent's "bundle" extra:
 * the download manager, failed uploads, draft or sent lists, or a combined upload view. Only the
 * view matching that type is created and the others stay null. UpdateReceiver refreshes whichever
 * view exists when local broadcasts arrive. For the download screen, a background thread polls
 * DownloadManagerView.dataLoaded and, once it turns true, refreshes the list on the UI thread and
 * sets hasNewContent. The receiver is registered in onResume and unregistered in onDestroy, where
 * a pending download load is also cancelled.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.mondelezphil.R;

import app.category.CategoryManager;
import app.dialog.DownloadManagerView;
import app.dialog.FailedUploadsView;
import app.dialog.UploadListView;
import app.dialog.UploadManager;
import app.notification.AppState;
import app.notification.NotificationHelper;
import app.notification.StatusBars;

/***
 * Screen that shows the download manager, failed uploads, or the draft/sent
 * upload lists depending on the "type" extra.
 */
public class DownloadManagerActivity extends AbstractAppPauseActivity {

	public  static final String TAG =DownloadManagerActivity.class.getSimpleName();
	/**
	 * Created in onCreate and registered on each onResume, so it exists before
	 * registerUpdateReceiver passes it to Utils.registerLocalReceiver.
	 */
	public UpdateReceiver receiver; // receiver for receiving local broadcast intents
	public RelativeLayout backSection; // the back click Layout
	public Typeface semiBoldTypeface; // typeface
	/**
	 * Guards the new-contents broadcast. Once this is true, further such broadcasts neither
	 * restart loading nor refresh the list.
	 */
	public boolean hasNewContent = false; // set once content has been loaded and the list refreshed

	public SharedPreferences pauseResumePrefs; // Shared prefnce
	public FailedUploadsView uploadView; // the view for Failed uploads
	public UploadListView draftSentView; // the view for draft and sent list
	/**
	 * At most one of uploadView, draftSentView, combinedView and downloadView is non-null,
	 * matching the type extra. With an unknown or null type, all four stay null.
	 */
	public UploadManager combinedView; // view for draft, sent and failed list
	public DownloadManagerView downloadView; // DManager view or downloaded content view
	public TextView categoryName;  // the category name
	public Toolbar toolbar; // the toolbar
	public ImageView backIcon; // the back icon
	public CategoryManager dataHelper;
	public SharedPreferences cellularPrefs;
	/**
	 * Wraps dbCheckRunnable. A Thread can be started only once, so the receiver starts it only
	 * while it is still in the NEW state.
	 */
	public Thread loaderThread;

	/**
	 * Runs on loaderThread and polls every 250 ms until DownloadManagerView.dataLoaded becomes
	 * true. It then switches to the UI thread to refresh the download list and set hasNewContent.
	 * An interrupt during the sleep is logged and polling continues.
	 */
	public Runnable dbCheckRunnable =new Runnable() {
		@Override
		public void run() {
			try {
				while (!DownloadManagerView.dataLoaded) { // this loop continues until the data is loaded
					try {
						Thread.sleep(250);
					}
					catch (InterruptedException e) {
						Utils.logException(e, "", "");
					}
				}
				// Views may only be touched on the main thread, so the refresh and the flag update
				// are posted there.
				DownloadManagerActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if(getDownloadView(DownloadManagerActivity.this) !=null)
								getDownloadView(DownloadManagerActivity.this).refreshList(true);// refresh the list
							hasNewContent=true; // content is available now, so set hasNewContent boolean value to true
						} catch (Exception e) {
							Utils.logException(e, "loadFromDbCheck-> Run()", "DownloadManagerActivity");
						}
					}
				});

			} catch (Exception e) {
				Utils.logException(e, "loadFromDbCheck", getLogTag());
			}
		}
	};

	public static String getLogTag() {
		return TAG;
	}

	public static DownloadManagerView getDownloadView(DownloadManagerActivity a) {
		return a.downloadView;
	}

	public static FailedUploadsView getUploadView(DownloadManagerActivity a) {
		return a.uploadView;
	}

	public static UploadListView getDraftSentView(DownloadManagerActivity a) {
		return a.draftSentView;
	}

	public static UploadManager getCombinedView(DownloadManagerActivity a) {
		return a.combinedView;
	}

	/**
	 * Assigns the flag and returns the new value, so it can be used inside an expression.
	 */
	public static boolean setHasNewContent(DownloadManagerActivity a, boolean b) {
		return a.hasNewContent = b;
	}

	public static boolean getHasNewContent(DownloadManagerActivity a) {
		return a.hasNewContent;
	}

	public static Thread getLoaderThread(DownloadManagerActivity a) {
		return a.loaderThread;
	}

	/**
	 * Registers the receiver for download/upload manager updates and app close
	 */
	public final void registerUpdateReceiver() {
		// The five actions added here are exactly the ones UpdateReceiver.onReceive tests for.
		// Priority 1 is set on the filter before registration.
		IntentFilter iff = new IntentFilter();
		iff.setPriority(1);
		iff.addAction("Update_DownloadMAnager");
		iff.addAction("Update_DnldMngr_with_newcntnts");
		iff.addAction("Update_UploadMAnager");
		iff.addAction("Update_DownloadMAnager_after_delete_content");
		iff.addAction("finish_all_activities_close_app");
		Utils.registerLocalReceiver(this, iff, receiver);
	}

	public final void finishScreen() {
		finish();
	}

	/**
	 * Back simply finishes this screen through finishScreen.
	 */
	@Override
	public void onBackPressed() {
		finishScreen();
	}

	/**
	 * Receiver Class
	 *
	 * Updates Download Manager
	 */
	public class UpdateReceiver extends BroadcastReceiver{

		/**
		 * The first three actions form one if/else chain, while the new-contents and close-app
		 * checks are separate ifs. An Intent carries a single action, so at most one branch runs
		 * per broadcast.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("Update_DownloadMAnager")){
				if(getDownloadView(DownloadManagerActivity.this)!=null){
					// The null check is repeated inside the Runnable because the view is read
					// again when the posted code actually runs.
					DownloadManagerActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(getDownloadView(DownloadManagerActivity.this)!=null)
								getDownloadView(DownloadManagerActivity.this).refreshList(false);
						}
					});
				}

			}
			else if(intent.getAction().equals("Update_DownloadMAnager_after_delete_content")){
				// Expects the cid under "cidToDelete" inside a nested "bundle" extra, the same
				// nesting onCreate uses for "type".
				String cidToDelete= intent.getExtras().getBundle("bundle").getString("cidToDelete");
				if(getDownloadView(DownloadManagerActivity.this)!=null)
					getDownloadView(DownloadManagerActivity.this).removeDownloadById(cidToDelete);
			}
			else if (intent.getAction().equals("Update_UploadMAnager")){
				// Only the first non-null upload-type view is refreshed. onCreate creates at most
				// one of them, so that is the one currently shown.
				if(getUploadView(DownloadManagerActivity.this)!=null)
					getUploadView(DownloadManagerActivity.this).refreshList();
				else if(getDraftSentView(DownloadManagerActivity.this)!=null){
					getDraftSentView(DownloadManagerActivity.this).refresh();
				}
				else if(getCombinedView(DownloadManagerActivity.this)!=null){
					getCombinedView(DownloadManagerActivity.this).reloadData();
				}

			}

			if(intent.getAction().equals("Update_DnldMngr_with_newcntnts")){
				// runs only while the new content has not been loaded yet, so loads are not repeated
				if(!getHasNewContent(DownloadManagerActivity.this)){
					if(getDownloadView(DownloadManagerActivity.this)!=null)
						getDownloadView(DownloadManagerActivity.this).startLoading();
					// Checking for NEW avoids IllegalThreadStateException when a second broadcast
					// arrives before hasNewContent is set, because start() may be called only once
					// per Thread.
					if (getLoaderThread(DownloadManagerActivity.this).getState() == Thread.State.NEW) {
						getLoaderThread(DownloadManagerActivity.this).start();
					}
					DownloadManagerActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(getDownloadView(DownloadManagerActivity.this)!=null)
								getDownloadView(DownloadManagerActivity.this).refreshList(true);
						}
					});

				}
			}

			// Lets any sender of the shared close-app action finish this screen.
			if(intent.getAction().equals("finish_all_activities_close_app")){
				finish();
			}
		}
	}

	/**
	 * All setup sits in one try. A failure part-way leaves whatever content view was already set,
	 * and the error is logged under TAG.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
            super.onCreate(savedInstanceState);
            receiver =	new UpdateReceiver(); // local broadcast receiver
            dataHelper = new CategoryManager(DownloadManagerActivity.this);
            // Created but not started here. It is started only from the new-contents broadcast.
            loaderThread = new Thread(dbCheckRunnable); // thread for data check
            AppVO appVO = AppState.getInstance().getMeta().getApplicationVO();

            // Phones are locked to portrait. When the isTablet resource is true, the orientation
            // is left free.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // set portrait orientation
            }

            StatusBars.applyStatusBarStyle(DownloadManagerActivity.this);

            // Both "notification" and "type" are read from a Bundle nested under the "bundle"
            // extra. getBoolean returns false when the key is absent.
            Boolean fromNotification = getIntent().getExtras().getBundle("bundle").getBoolean("notification");
            if (fromNotification){
                NotificationHelper.handleNotification(this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.filr_uploadprogress), 11, 0, false, "");
            }

            // Matching ignores case. A null or unmatched type sets no content view at all.
            String type = getIntent().getExtras().getBundle("bundle").getString("type"); // get type
            if (type != null) {
                if (type.equalsIgnoreCase("download")) { // for DManager screen
                    SharedPreferences dbNameAndCids = getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
                    cellularPrefs = getSharedPreferences("download_on_cellular_info_pref", MODE_PRIVATE);
                    downloadView = new DownloadManagerView(this, dbNameAndCids, cellularPrefs); // creates new view for DManager
                    downloadView.buildView(R.layout.downloadmanager_new);
                    setContentView(downloadView.getRootView());

                    toolbar = (Toolbar) findViewById(R.id.toolbar); // get toolbar
                    setSupportActionBar(toolbar);
                    getSupportActionBar().setDisplayShowTitleEnabled(false);

                    backSection = (RelativeLayout) toolbar.findViewById(R.id.back_section); // get backsection
                    backSection.setOnClickListener(downloadView); // set click listeners
                    backSection.setBackgroundResource(R.drawable.button_pressed);

                   // The header color is applied only when it is non-null, non-empty and not the
                   // literal text "null". It is stored without the '#', so "336699" becomes
                   // "#336699" for Color.parseColor. When Utils.isDarkModeEnabled is true, a fixed
                   // color replaces it.
                   if (appVO.getHeaderColor() != null && !appVO.getHeaderColor().equals("") && !appVO.getHeaderColor().equalsIgnoreCase("null")
                            && appVO.getHeaderColor() != null) {
                        if(Utils.isDarkModeEnabled(this)){
							toolbar.setBackgroundColor(Color.parseColor("#"+"1D1D1D"));
						}else{
							// use the app's header color as background color
							toolbar.setBackgroundColor(Color.parseColor("#" + appVO.getHeaderColor()));
						}
                    }

                    dataHelper.fetchBetaData(DownloadManagerActivity.this);
                    backIcon = (ImageView) toolbar.findViewById(R.id.back);
                    categoryName = (TextView) toolbar.findViewById(R.id.category_name);

                    // A DARK header style, or dark mode as reported by Utils.isDarkModeEnabled,
                    // switches to the white back icon and dgray title text. Otherwise the layout's
                    // defaults remain.
                    if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") ||Utils.isDarkModeEnabled(this)) { // set colors based on header style
                        backIcon.setImageResource(R.drawable.app_back_icon_white);
                        categoryName.setTextColor(getResources().getColor(R.color.dgray));
                    }

                    // The font is loaded from assets each time this screen is created, then
                    // applied to the category name.
                    semiBoldTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf"); // set typeface
                    categoryName.setTypeface(semiBoldTypeface);
                }
                else if (type.equalsIgnoreCase("upload")) { // for Failed uploads view
                    uploadView = new FailedUploadsView(DownloadManagerActivity.this); // create new view
                    uploadView.setContentLayout(R.layout.downloadmanager_new);
                    setContentView(uploadView.getRootView());
                }
                else if (type.equalsIgnoreCase("draft") || type.equalsIgnoreCase("sent") || type.equalsIgnoreCase("sent_but_failed")){ // for draft, sent and failed pending list views
                    draftSentView = new UploadListView(DownloadManagerActivity.this,type); // create new upload list view
                    draftSentView.inflateLayout(R.layout.downloadmanager_new);
                    setContentView(draftSentView.getRootView());
                }
                else if (type.equalsIgnoreCase("upload_combined_all")) { // for combined view containing draft, sent and failed uploads
                    combinedView = new UploadManager(DownloadManagerActivity.this);
                    combinedView.setContentLayout(R.layout.downloadmanager_new);
                    setContentView(combinedView.getRootView());
                }
            }
		} catch (Exception e) {Utils.logException(e, "onCreate", TAG);}
	}

	/**
	 * The receiver is unregistered here. cancelLoad is called only when a download view exists and
	 * its loadTask is non-null.
	 */
	@Override
	public void onDestroy() {
		Utils.unregisterLocalReceiver(this, receiver);
		if (downloadView!=null && downloadView.loadTask!= null)
			downloadView.cancelLoad();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Utils.handleActivityPause runs before the framework's own onPause.
		Utils.handleActivityPause(this);
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		// Registration happens on every resume, before Utils.handlePauseResume reads the
		// pause/resume preferences.
		registerUpdateReceiver();

		Utils.initializeTracker();

		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		Utils.handlePauseResume(this, pauseResumePrefs);

		super.onResume();
	}
}
