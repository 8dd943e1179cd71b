/*
 * Shows the content whose downloads are under way and lets the user start, suspend, pause or
 * remove them. buildView must run first: it inflates the layout and binds the views that every
 * later call uses. startLoading then runs LoadMyDownloadsTask, which fills loadedDownloads from
 * DBManager on a worker thread. refreshList reloads on a background runnable and copies that list
 * into visibleDownloads on the UI thread; visibleDownloads is the list DownloadListAdapter draws.
 * Tapping a row opens a pause/resume dialog bound to this object, and pausing notifies Observable
 * observers with the string "paused".
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelezphil.R;

import app.db.DBManager;
import app.listener.FileDownloadListener;
import app.constants.AppConstants;
import app.notification.AppState;
import app.notification.NotificationHelper;
import app.notification.SyncStatus;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Observable;

public class DownloadManagerView extends Observable implements View.OnClickListener,FileDownloadListener {
	private View rootView;
	/**
	 * Loaded from assets in buildView before initializeViews, because both the header and every
	 * list row apply them.
	 */
	Typeface semiBoldTypeface, regularTypeface, lightTypeface, descriptionTypeface;

	private ListView listView;
	TextView notFoundText;
	ProgressBar progressBar;
	private SharedPreferences preferences,videoPreferences, audioPreferences;
	private Activity activity;
	private Context context;
	/**
	 * The list the adapter reads; it is replaced wholesale from loadedDownloads on the UI thread,
	 * and the remove and stop methods also edit it directly.
	 */
	public LinkedList<DataVO> visibleDownloads = new LinkedList<DataVO>();
	/**
	 * Filled by loadDownloads on a worker thread and only copied into visibleDownloads, so the
	 * adapter never reads a list that is half rebuilt.
	 */
	private LinkedList<DataVO> loadedDownloads = new LinkedList<DataVO>();
	/**
	 * Set once LoadMyDownloadsTask finishes, on success and on error alike.
	 */
	public static boolean dataLoaded = false;
	/**
	 * refreshList resets this to 0 and sets it to 1 after each reload; onPostExecute adds one
	 * more.
	 */
	private int loadCount = 0;
	/**
	 * Held so cancelLoad can stop the load started by startLoading.
	 */
	public LoadMyDownloadsTask loadTask = null;
	private ImageView backIcon;

	public DownloadManagerView(Activity activity,SharedPreferences preferences) {
		this.activity = activity;
		this.context = this.activity;
		this.preferences = preferences;
	}

	/**
	 * One preferences object serves as both the video and the audio preferences; the two-argument
	 * constructor leaves both null, and startDownload reads them for "v" and "AUDIO" items.
	 */
	public DownloadManagerView(Activity activity,SharedPreferences preferences, SharedPreferences prefVideo) {
		this.activity = activity;
		this.context = this.activity;
		this.preferences = preferences;
		this.videoPreferences = prefVideo;
		this.audioPreferences = prefVideo;
	}



	/**
	 * Any exception is logged and swallowed, so a failed build leaves the view partly wired
	 * instead of crashing the activity.
	 */
	public void buildView(int layoutResId) {
		try{

			lightTypeface = Typeface.createFromAsset(activity.getAssets(),
					"Montserrat_Light.ttf");
			regularTypeface = Typeface.createFromAsset(activity.getAssets(),
					"Montserrat_Regular.ttf");
			semiBoldTypeface = Typeface.createFromAsset(activity.getAssets(),
					"Montserrat_SemiBold.ttf");
			descriptionTypeface = Typeface.createFromAsset(activity.getAssets(),
					"Montserrat_Light.ttf");
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
				this.rootView = inflater.inflate(layoutResId, null);
			}
			initializeViews();
		}catch(Exception e)
		{
			reportError(e, "Build View");
		}

	}
	
	/**
	 * Passing true lets the worker thread be interrupted; a cancelled AsyncTask runs onCancelled
	 * instead of onPostExecute, so dataLoaded stays unchanged.
	 */
	public void cancelLoad() {
		if (loadTask!=null)
			loadTask.cancel(true);
	}

	private void closeScreen() {
		activity.finish();
	}

	public void refreshList(final boolean showProgressbar) {
		AsyncTask.execute(new Runnable() {
			public void run() {
				try {

					// A reload happens when a progress bar is requested or something is already
					// loaded; otherwise the current loadedDownloads is only republished. For
					// example, refreshList(false) on an empty screen skips the database.
					if (showProgressbar||(loadedDownloads.size()>0)) {

										loadCount=0;
										loadDownloads();
										loadCount++;
									}

									// View changes, and the list the adapter reads, must change on
									// the UI thread. The loading above stays on the worker so
									// database reads never block drawing.
									activity.runOnUiThread(new Runnable(){
										public void run() {
											try {
												syncVisibleDownloads();
												updateEmptyState();

												if (listView.getAdapter()==null)
													listView.setAdapter(new DownloadListAdapter(context));
												else
													((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
											} catch (Exception e) {
												Utils.logException(e, "notifyAdapter-> Run()", "DownloadManagerView");
											}
										}
									});
						 
				} catch (Exception e) {
					Utils.logException(e, "run", "DownloadManagerView");
					activity.runOnUiThread(new Runnable(){
						public void run() {
							if (listView.getAdapter()!=null)
								((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
						}
					});
				}
			}
		});
	}

	/**
	 * Runs only on the UI thread, so the adapter's backing list changes on the same thread that
	 * draws it.
	 */
	private void syncVisibleDownloads() {
		visibleDownloads.clear();
		visibleDownloads.addAll(loadedDownloads);
	}

	private void updateEmptyState() {
		progressBar.setVisibility(View.GONE);
		if (visibleDownloads.size() > 0) {
			notFoundText.setVisibility(View.GONE);
		} else {
			notFoundText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Matches cids without regard to case and edits only visibleDownloads; loadedDownloads keeps
	 * the entry, so a later refresh shows it again while it is still in the database.
	 */
	public void removeDownloadById(String id) {
		try{
			if (visibleDownloads.size() > 0) {
				if (id != null) {
					for(int i = 0; i< visibleDownloads.size(); i++){
						if(visibleDownloads.get(i).getCid().equalsIgnoreCase(id)){
							visibleDownloads.remove(i);	
						}
					}
				}
			}
			
			// Creates the adapter if none is set yet, so this works even before the first load
			// completes.
			if (listView.getAdapter()==null)
				listView.setAdapter(new DownloadListAdapter(context));
			else
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
		catch(Exception e)
		{
			reportError(e, "notifyAdapterAfterContentDelete");
		}
	}

	/**
	 * Keeps an id only when it appears in both the "data" table and "video_downloading_table". For
	 * ids [a, b] where b has no "data" row, only a is loaded.
	 */
	private void loadDownloads() {
		ArrayList<String> content = DBManager.getInstance().getDownloadingVideoIds();
			// Cleared after the id query, so an exception in that query leaves the previous
			// contents in place.
			loadedDownloads.clear();

			for (int i=0; i<content.size(); i++) {
				String id = content.get(i);
				DataVO vo = DBManager.getInstance().getDataByCid(id);
				if(DBManager.getInstance().rowExists(id, "data", "_cid")){
					if(DBManager.getInstance().rowExists(id, "video_downloading_table", "_videocid")){
						loadedDownloads.add(vo);
					}
				}

			}
	}

	/**
	 * Its String result is always "" and onPostExecute ignores it; only the side effect on
	 * loadedDownloads matters.
	 */
	public class LoadMyDownloadsTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				loadDownloads();
			} catch (Exception e) {
				reportError(e, "LoadMyDownloadsTask");
			}
			return "";
		}
		@Override
		protected void onPreExecute() {
			try {
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				reportError(e, "LoadMyDownloadsTask");
			}

		}
		/**
		 * Runs on the UI thread once loading ends. It publishes the list, then calls
		 * refreshList(false), which reloads in the background when anything was found.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try{
				progressBar.setVisibility(View.GONE);
				syncVisibleDownloads();
				updateEmptyState();
				refreshList(false);
				if (visibleDownloads.size()>0)
					notFoundText.setVisibility(View.GONE);
				loadCount++;
				if (visibleDownloads.size()==0 || loadCount >= 2) {
					notFoundText.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}
					dataLoaded=true;
				}catch(Exception e)
				{
					reportError(e, "LoadMyDownloadsTask");
					dataLoaded=true;
				}
		}
	}

	/**
	 * THREAD_POOL_EXECUTOR runs the load in parallel instead of queueing it behind other
	 * AsyncTasks on the default serial executor.
	 */
	public void startLoading() {
		loadTask = new LoadMyDownloadsTask();
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	
	@Override
	public void onFileDownloadStarted() {
		
	}

	@Override
	public void onFileDownloadComplete(Integer status,final Context context, final String resourceCid) {
		
	}

	


	@Override
	public void onFileDownloadCancel() {
		
	}
	
	/**
	 * With isOnline false it only opens the pause/resume dialog; otherwise it records the item as
	 * current in AppState, saves its cid info and opens the content from position 0.
	 */
	public void openDownload(DataVO data, boolean isOnline) {
		try {

			if (!isOnline)
				showPauseResumeDialog(data);
			else {
				AppState.getInstance().setCurrentCid(data.getCid());
				AppState.getInstance().setCurrentData(data);
				AppState.getInstance().setDirty(true);
				Utils.saveCidInfo(this.context, this.preferences, data.getCid(), "", -1,null);
				Utils.openContent(null,data, 0, this.context, false);
			}
		} catch (Exception e) {

			reportError(e, "openContent");
		}
	}

	/**
	 * Only the back section is registered with this listener; it finishes the activity.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.back_section){
			this.closeScreen();
		}
		
	}

	public class DownloadListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Overwritten for every row in getView, so it only holds the pending state of the last row
		 * drawn.
		 */
		private boolean downloading;
		private Context context;

		public DownloadListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			this.context = context;

		}

		@Override
		public int getCount() {
			try {
				if (visibleDownloads.size() != 0 && loadCount<1) {}
			} catch (Exception e) {
				reportError(e, "ListAdapter");
			}
			return visibleDownloads.size();
		}

		@Override
		public Object getItem(int position) {
			return visibleDownloads.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh row on every call and reads the download percentage from the database
		 * on the UI thread, so each redraw shows the current progress.
		 */
		@Override
		public View getView(int position, View row, ViewGroup parent) {			
			// falls back to the recycled row if inflating fails
			View view = row;
			try {
				final DataVO data = visibleDownloads.get(position);				
				int downloadProgress = DBManager.getInstance().getDownloadPercentage(data.getCid());
				// view is assigned before the type lookup, so if a later step throws, the partly
				// filled row is still returned.
				view = inflater.inflate(R.layout.videodownloadinflator, parent, false);
				TextView title = (TextView) view.findViewById(R.id.title);
				TextView hoursAgo = (TextView) view.findViewById(R.id.hoursAgo);
				TextView type = (TextView) view.findViewById(R.id.type);
				TextView detail = (TextView) view.findViewById(R.id.detail);
				TextView txtProgressPercentage  =  (TextView) view.findViewById(R.id.txtProgressPercentage);
				ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
				View  verticalColorStrip = view.findViewById(R.id.verticalColorStrip);
				RelativeLayout progressSection = (RelativeLayout) view.findViewById(R.id.progressPercentSection);
				progressBar.setMax(100);
				progressBar.setProgress(downloadProgress);
				title.setText((Utils.decodeUnicodeEscapes(data.getTitle())));
				String typeValue="";

				// valueOf throws for a type string that is not an enum constant, which jumps to
				// the catch below. Constants without a case leave typeValue empty, so the label
				// reads " : ".
				switch (Utils.TypeEnumaration.valueOf(data.getType()
						.toUpperCase(Locale.ROOT))) {
				case S:
					typeValue = context.getResources().getString(R.string.survey);
					break;
				case Q:
					typeValue = context.getResources().getString(R.string.quiz);
					break;
				case V:
					typeValue = context.getResources().getString(R.string.video);
					break;
				case AUDIO:
					typeValue = context.getResources().getString(R.string.audio);
					break;
				case IG:
					typeValue = context.getResources().getString(R.string.image_gallery);
					break;
				case P:
					typeValue = context.getResources().getString(R.string.presentation);
					break;
				case PDF:
					typeValue = context.getResources().getString(R.string.pdf);
					break;
				case N:
					typeValue = context.getResources().getString(R.string.newsletter);
					break;
				case ARTICLE:
					typeValue = context.getResources().getString(R.string.article);
					break;
				case EMBED:
					typeValue = context.getResources().getString(R.string.embed);
					break;
				case FORM:
					typeValue = context.getResources().getString(R.string.form);
					break;				
				}

				type.setText(typeValue+ " : ");
				hoursAgo.setText(Utils.getTimeAgo(context, data.getContent_downloaddate()));
				// The detail line is left unset when info is null, empty, "NA" or "null"; the last
				// two are matched without regard to case.
				if(data.getInfo()!=null&&
						!data.getInfo().equals("")&&!data.getInfo().equalsIgnoreCase("NA")
						&&!data.getInfo().equalsIgnoreCase("null")){
					detail.setText(Utils.decodeUnicodeEscapes(data.getInfo()));
				}
				title.setTypeface(semiBoldTypeface);
				txtProgressPercentage.setTypeface(lightTypeface);
				type.setTypeface(regularTypeface);
				hoursAgo.setTypeface(lightTypeface);
				detail.setTypeface(lightTypeface);

				// downloading comes from SyncStatus.isPending and downloadingStatus from
				// SyncStatus.hasCachedEntry; both are keyed by cid.
				downloading = SyncStatus.isPending(data.getCid());
				boolean downloadingStatus = SyncStatus.hasCachedEntry(data.getCid());

				// A percentage of -1 leaves the percentage text unset; at exactly 100 the bar is
				// zeroed and the whole progress section is hidden.
				if(downloadProgress != -1){
				txtProgressPercentage.setText(downloadProgress+"%");
				if(downloadProgress == 100){
					progressBar.setProgress(0);
					verticalColorStrip.setBackgroundColor(Color.parseColor("#0099dd"));
					progressBar.setSecondaryProgress(0);
					progressSection.setVisibility(View.GONE);
				}
				}

				// Not pending and below 100: every sub-branch zeroes the primary bar and sets the
				// same strip and background colors. Only an item whose download is finished and
				// that has a cached sync entry shows the "queued" text.
				if(!downloading && downloadProgress !=100){
					if(!DBManager.getInstance().isDownloadFinished(data.getCid())){
						progressBar.setProgress(0);
						verticalColorStrip.setBackgroundColor(Color.parseColor("#df273b"));
						progressSection.setBackgroundColor(Color.parseColor("#ffe8eb"));
					}
					else if(downloadingStatus){
						progressBar.setProgress(0);
						verticalColorStrip.setBackgroundColor(Color.parseColor("#df273b"));
						progressSection.setBackgroundColor(Color.parseColor("#ffe8eb"));
						txtProgressPercentage.setText(context.getResources().getString(R.string.queued));
					}
					else{
						progressBar.setProgress(0);
						verticalColorStrip.setBackgroundColor(Color.parseColor("#df273b"));
						progressSection.setBackgroundColor(Color.parseColor("#ffe8eb"));
					}
					// The stored percentage goes on the secondary bar here. For example, 40% and
					// not pending gives primary 0 and secondary 40.
					progressBar.setSecondaryProgress(downloadProgress);
				}else{

					// Pending and below 100 puts the percentage on the primary bar instead: 40%
					// gives primary 40 and secondary 0.
					if(downloadProgress != 100){
						progressBar.setProgress(downloadProgress);
						progressBar.setSecondaryProgress(0);
						verticalColorStrip.setBackgroundColor(context.getResources()
								.getColor(R.color.survey_verticle_strip));
						progressSection.setBackgroundColor(Color.parseColor("#fff7d2"));
					}
				}
				// Both the progress section and the whole row call openDownload with false, so
				// every tap opens the pause/resume dialog.
				progressSection.setOnClickListener(new View.OnClickListener() {
					
					@Override
						public void onClick(View v) {
						openDownload(data, false);
						}
				});
				view.setBackgroundResource(R.drawable.button_pressed);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					openDownload(data, false);
					}
				});
				}catch(Exception e)
				{
					reportError(e, "ListAdapter");
				}
			// view is null only when no recycled row was passed and inflating failed; an empty
			// View is returned so the ListView never receives null.
			if(view!=null)
				return view;

			else
			{
				Utils.logByLevel("e", "DownloadManagerView", "getView() returning null view");
				return new View(context);
			}
			}
	}

	  public void startDownload(final DataVO dataVO) {

		  // With no usable network, only the toast below is shown. With a network, only the types
		  // "v", "AUDIO" and "pdf" (matched without regard to case) are queued; any other type
		  // does nothing.
		  if (Utils.isNetworkUsable(activity)) {
	     if(dataVO.getType().equalsIgnoreCase("v")) {
			// When cellular downloads are off, a video is queued only on Wi-Fi; otherwise a
			// notification asks the user to change settings. Videos start from the chunk index
			// stored in the database.
			if(!Utils.isDownloadOnCellularEnabled(context, videoPreferences)){
				Utils.logByLevel("e", "Download Manager", "Inside don't download from Cellular");
				if(Utils.isWifiConnected(activity)){
					Utils.logByLevel("e", "Download Manager", "Inside Wifi Online");
					markDownloadStarted(dataVO);
					Utils.queueVideoDownload(DBManager.getInstance().getChunkIndex(dataVO.getCid()), dataVO.getCid(), dataVO, activity, null,3);

				} else {
					NotificationHelper.handleNotification(activity, context.getResources().getString(R.string.msgbox_title_Info), context.getResources()
                                .getString(R.string.go_to_settings_message), 179, 0, false, "");
				}

			} else {
				markDownloadStarted(dataVO);
				Utils.queueVideoDownload(DBManager.getInstance().getChunkIndex(dataVO.getCid()), dataVO.getCid(), dataVO, activity, null,3);
			}
		}else if (dataVO.getType().equalsIgnoreCase("AUDIO")) {
			// Audio follows the same Wi-Fi rule, reads audioPreferences, and downloads from the
			// content URL.
			if(!Utils.isDownloadOnCellularEnabled(context, audioPreferences)){
				if (Utils.isWifiConnected(activity)) {
					markDownloadStarted(dataVO);
					Utils.queueVideoDownload(dataVO.getContentUrl(), dataVO.getCid(), dataVO, activity, null,3);
				} else {
					NotificationHelper.handleNotification(activity, context.getResources().getString(R.string.msgbox_title_Info), context.getResources()
                                .getString(R.string.go_to_settings_message), 179, 0, false, "");
				}

			} else {
				markDownloadStarted(dataVO);
				Utils.queueVideoDownload(dataVO.getContentUrl(), dataVO.getCid(), dataVO, activity, null,3);
			}

		}else if (dataVO.getType().equalsIgnoreCase("pdf")) {
			try {

				Utils.logByLevel("e", "Download Manager", "Inside download for other section");
				// PDF has no network-type check and downloads from the item's audio URL.
				markDownloadStarted(dataVO);
				Utils.queueVideoDownload(dataVO.getAudioUrl(), dataVO.getCid(), dataVO, activity, null,3);
			} catch (Exception e) {
				reportError(e, "ListAdapter:pdf");
			}

		} } else {
			Toast.makeText(activity, context.getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
		}
	}

	// marks the download as active with its current progress and refreshes the list
	private void markDownloadStarted(DataVO dataVO) {
		int downloadProgress = DBManager.getInstance().getDownloadPercentage(dataVO.getCid());
		// Rewrites the stored percentage unchanged and sets the flag to "true"; suspendDownload
		// writes "false". Progress therefore survives a suspend and a restart.
		DBManager.getInstance().updateDownloadProgress(dataVO.getCid(), "" + downloadProgress, "true");
		refreshList(true);
	}
	
	/**
	 * deleteObservers runs first, so only the observer that Utils.addNamedObserver registers for
	 * this id hears "paused".
	 */
	public void pauseDownload(final String dataId) {
		deleteObservers();
		Utils.addNamedObserver(this, dataId);
		// Observable.notifyObservers does nothing unless setChanged was called, so this call must
		// come first.
		setChanged();
		if (hasChanged()) {
			notifyObservers("paused");
		}

		int id = DBManager.getInstance().getDownloadTaskId(dataId);
		// A task id of 0 is treated as "no transfer", and nothing is paused.
		if (id != 0) {
			FileDownloader.getImpl().pause(id);
		}

	}

	/**
	 * Stores the flag "false" before pausing, then reloads the list so the row is redrawn in its
	 * stopped colors.
	 */
	public void suspendDownload(DataVO dataVO) {
		int downloadingProgress = DBManager.getInstance().getDownloadPercentage(dataVO.getCid());
		DBManager.getInstance().updateDownloadProgress(dataVO.getCid(), "" + downloadingProgress, "false");
		pauseDownload(dataVO.getCid());
		refreshList(true);
	}

	/**
	 * The options dialog gets this object and the Dialog, so its actions can call back into this
	 * class and close the window.
	 */
	private void showPauseResumeDialog(DataVO data) {
		final Dialog dialog = new Dialog(activity,
				android.R.style.Theme_Dialog);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				0xFF000000);
		dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
		ItemOptionsDialog optionsDialog = new ItemOptionsDialog(
				activity, this, dialog, data, null, null);
		optionsDialog.setupView(R.layout.videopauseresume);

		dialog.setContentView(optionsDialog.getView());
		dialog.show();
		
	}


	/**
	 * The download row goes first, then the files under both the external base path and the app's
	 * files directory. refreshList(false) reloads because loadedDownloads still holds the item,
	 * and the item is now excluded since its row is gone. After that the transfer is paused and
	 * deleteDownloadData removes the rest.
	 */
	public void stopDownload(DataVO dataVO) {
		 try{

			DBManager.getInstance().updateCidCascade(dataVO.getCid(),"video_downloading_table","_videocid");
			File appDir= new File(AppConstants.basePath + "/dhq");
			Utils.deleteContentFiles(appDir, true, dataVO.getCid());
			appDir= new File(activity.getFilesDir(), "/dhq");
			Utils.deleteContentFiles(appDir, true, dataVO.getCid());

			 visibleDownloads.remove(dataVO);
			 refreshList(false);
			pauseDownload(dataVO.getCid());
			deleteDownloadData(dataVO);
		 }catch(Exception e)
		 {
			 reportError(e, "stopDownload");
		 }
	 }
	
	/**
	 * Does the same cleanup without refreshing the list or calling deleteDownloadData.
	 * clearCachedContentData is passed on to deleteContentFiles instead of the fixed true that
	 * stopDownload uses.
	 */
	public void stopDownloadSilently(DataVO dataVO, boolean clearCachedContentData) {
		 try{  
			 
			DBManager.getInstance().updateCidCascade(dataVO.getCid(),"video_downloading_table","_videocid");
			File appDir= new File(AppConstants.basePath + "/dhq");
			Utils.deleteContentFiles(appDir, clearCachedContentData, dataVO.getCid());
			appDir= new File(activity.getFilesDir(), "/dhq");
			Utils.deleteContentFiles(appDir, clearCachedContentData, dataVO.getCid());
			visibleDownloads.remove(dataVO); 
			pauseDownload(dataVO.getCid());
		 }catch(Exception e)
		 {
			 reportError(e, "stopDownloadWithoutUIChange");
		 }
	 }
	
		/**
		 * Sends a delete request for the cid through Utils.startDownloadTask, removes the
		 * saved-to-downloads entry and the "data" row, then broadcasts "Update_DownloadMAnager" so
		 * other screens can refresh.
		 */
		private void deleteDownloadData(DataVO dataVO) {
		     
		        String content = Utils.buildDownloadContentDeleteJson(context, dataVO.getCid());
		        	Utils.startDownloadTask(context, "downloadContentDelete", content, "ContentDownload.aspx",276);
		        String cid=dataVO.getCid();
		        DBManager.getInstance().deleteSaveToDownloads(cid);
		        DBManager.getInstance().updateCidCascade(cid, "data", "_cid");
		        Utils.sendLocalBroadcast("Update_DownloadMAnager", context, null);
		        
		    }

	/**
	 * Null until buildView has inflated a layout.
	 */
	public View getRootView() {
		return rootView;
	}
	
	/**
	 * Every log entry is tagged with this class name plus the name of the failing step.
	 */
	private void reportError(Exception e, String functionName) 
	{
		Utils.logException(e, functionName, "DownloadManagerView");
	}
	
	@SuppressLint("NewApi")
	private void initializeViews() {
        try{

	    backIcon = (ImageView)rootView.findViewById(R.id.back);
        listView = (ListView) rootView.findViewById(R.id.listView);
        TextView title = (TextView) rootView.findViewById(R.id.category_name);
        notFoundText = (TextView) rootView.findViewById(R.id.notfound);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarDownloads);  
        RelativeLayout backButton = (RelativeLayout) rootView.findViewById(R.id.back_section);
		RelativeLayout overlayTrainingScreen =  (RelativeLayout) rootView.findViewById(R.id.overlayTrainingScreen);
        RelativeLayout btnGotIt =  (RelativeLayout) rootView.findViewById(R.id.btnGotIt);
        TextView txtMyDownloadDescription =  (TextView) rootView.findViewById(R.id.txtMyDownloadDescription);
		TextView txtDeleteDescription =  (TextView) rootView.findViewById(R.id.txtDeleteDescription);
		TextView txtCommentDescription =  (TextView) rootView.findViewById(R.id.txtCommentDescription);
		TextView txtGotIt =  (TextView) rootView.findViewById(R.id.txtGotIt);
		Toolbar toolbar =(Toolbar)rootView.findViewById(R.id.toolbar);
        title.setText(activity.getResources().getString(R.string.download_manager));
        // The spinner stays visible until LoadMyDownloadsTask or refreshList hides it through
        // updateEmptyState.
        progressBar.setVisibility(View.VISIBLE);
    	backButton.setBackgroundResource(R.drawable.button_pressed);
        title.setTypeface(semiBoldTypeface);
        notFoundText.setTypeface(lightTypeface);
        
        backButton.setOnClickListener(this);
		AppVO appVO = AppState.getInstance().getMeta().getApplicationVO();
		// The app header color is applied only when it is set and not the text "null"; dark mode
		// replaces it with a fixed color.
		if(appVO.getHeaderColor()!=null&&!appVO.getHeaderColor().equals("")&&!appVO.getHeaderColor().equalsIgnoreCase("null"))
		{
			if(Utils.isDarkModeEnabled(activity)){
				toolbar.setBackgroundColor(Color.parseColor("#1D1D1D"));
			}else
			{toolbar.setBackgroundColor(Color.parseColor("#"+appVO.getHeaderColor()));}
		}

		// A "DARK" header style or dark mode switches the back icon and the title to their white
		// variants.
		if(appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(activity)){
			backIcon.setImageResource(R.drawable.app_back_icon_white);
			title.setTextColor(activity.getResources().getColor(R.color.white));

		}

		// An adapter over the still-empty list is set at once, so the screen draws before any data
		// arrives.
		listView.setAdapter(new DownloadListAdapter(activity));
		
		txtMyDownloadDescription.setTypeface(descriptionTypeface);
		txtDeleteDescription.setTypeface(descriptionTypeface);
		txtCommentDescription.setTypeface(descriptionTypeface);
		txtGotIt.setTypeface(regularTypeface);
		
		
		// The help overlay appears only while AppState reports offline.
		if(AppState.getInstance().isOffline()){	
			overlayTrainingScreen.setVisibility(View.VISIBLE);
		}
		// Returning true consumes every touch, so the list beneath cannot be used while the
		// overlay shows.
		overlayTrainingScreen.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		

		// Hides the overlay and clears the offline flag in AppState, so the overlay stays hidden
		// on later builds until that flag is set again.
		btnGotIt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					overlayTrainingScreen.setVisibility(View.GONE);
					Animation aniFadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in_stop);
					overlayTrainingScreen.setAnimation(aniFadeIn);
					AppState.getInstance().setOffline(false);
				}catch (Exception e)
				{
					reportError(e, "initializeVariables onclick");
				}
			}
		});
        
		

        }catch(Exception e)
        {
        	Utils.logException(e, "initializeVariables", "DownloadManagerView");
        }
	}

	
}
