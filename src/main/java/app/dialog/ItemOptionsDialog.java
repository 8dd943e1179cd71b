/*
 * Builds the options sheet shown for one list item, either a download (dataVO) or an upload
 * (uploadedVO), and sends each tapped action to the listener object. The caller constructs it,
 * calls setupView with a layout id, then shows getView inside the dialog it passed in. setupView
 * sets the message and button labels from the item's state and status, and registers this object
 * for the clicks that onClick handles. When both items are set, dataVO wins in setup and in every
 * click branch.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.db.DBManager;
import app.notification.AppState;
import app.notification.SyncStatus;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.mondelezphil.R;

import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemOptionsDialog implements View.OnClickListener {

	public Activity activity;

	public View view;

	public Dialog dialog;

	public TextView messageText, cancelText, openText, resumeText;
	
	public RelativeLayout closeSection, resumeSection, openSection, cancelSection;
	
	public Typeface lightFont, semiboldFont;

	/**
	 * Typed as Observable but cast by onClick: to DownloadManagerView for downloads,
	 * FailedUploadsView for uploads with null status, and UploadListView or UploadManager for
	 * uploads with a status; any other object throws ClassCastException on those casts.
	 */
	public Observable listener;
	
	public DataVO dataVO;
	
	public UploadedVO uploadedVO;
	
	/**
	 * Null means an upload that is still pending or failed; "sent" and "sent_but_failed" (ignoring
	 * case) relabel the buttons, and any non-null value sends resume and cancel to open and delete
	 * handlers.
	 */
	public String status;

	public ItemOptionsDialog(Activity activity, Observable listener, Dialog dialog, DataVO dataVO, UploadedVO uploadedVO, String status) {
		
		this.activity = activity;
		this.dialog = dialog;
		this.listener = listener;
		lightFont = Typeface.createFromAsset(activity.getAssets(), "Montserrat_Light.ttf");
		semiboldFont = Typeface.createFromAsset(activity.getAssets(), "Montserrat_SemiBold.ttf");	
		this.dataVO = dataVO;
		this.uploadedVO = uploadedVO;
		this.status = status;
	}

	/**
	 * Must run before getView or onClick, since both rely on the views and section fields assigned
	 * here; the layout is inflated with no parent.
	 */
	public void setupView(int layout) {

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = (RelativeLayout) inflater.inflate(layout, null);

		RelativeLayout topBar = (RelativeLayout) view.findViewById(R.id.topBar);
		RelativeLayout likeLayout = (RelativeLayout) view.findViewById(R.id.likeSection);
		closeSection = (RelativeLayout) view.findViewById(R.id.close_Section);
		
		int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

		messageText = (TextView) view.findViewById(com.cysaro.mondelezphil.R.id.message);
		
		openText = (TextView) view.findViewById(R.id.openText);
		resumeText = (TextView) view.findViewById(R.id.resumeText);
		cancelText = (TextView) view.findViewById(R.id.cancelText);
		
		resumeSection = (RelativeLayout) view.findViewById(R.id.resume);
		cancelSection = (RelativeLayout) view.findViewById(R.id.cancel);
		openSection = (RelativeLayout) view.findViewById(R.id.open);
		
		closeSection.setBackgroundResource(R.drawable.button_pressed);
		
		// Chooses the Pause or Resume label; it stays false when both items are null.
		boolean isDownloading = false;
		
		if(dataVO != null) {
			messageText.setText(Utils.decodeUnicodeEscapes(dataVO.getTitle()));
			// For downloads the flag takes the result of isDownloadFinished for the item's cid.
			isDownloading = DBManager.getInstance().isDownloadFinished(dataVO.getCid());
		} else if(uploadedVO != null) {
			try {
				JSONObject jsonObject = new JSONObject(uploadedVO.getJsonObject());
				messageText.setText(jsonObject.getJSONObject("data").getString("title"));
			} catch(JSONException ex) {
				// If the stored JSON lacks data.title or does not parse, the message keeps its
				// layout text and setup carries on.
				Utils.logException(ex, "", "");
			}
			
			isDownloading = uploadedVO.isUploading();
			cancelText.setText("  " +activity.getResources().getString(R.string.cancel_upload)  + "  ");
		}
		
		if(isDownloading) {
			resumeText.setText(activity.getResources().getString(R.string.pause));
		} else {
			resumeText.setText(activity.getResources().getString(R.string.resume));
		}
		
		// Runs after the pause/resume choice so that these labels replace it; for example "sent"
		// yields Forward and Delete whatever isDownloading was.
		if(status != null) {
			if(status.equalsIgnoreCase("sent")) {
				resumeText.setText(activity.getResources().getString(R.string.forward));	
				cancelText.setText("  " + activity.getResources().getString(R.string.delete) + "  ");
			} else if(status.equalsIgnoreCase("sent_but_failed")) {
				resumeText.setText(activity.getResources().getString(R.string.retry));	
				cancelText.setText("  " +activity.getResources().getString(R.string.delete) + "  ");	
			}
		}
		
		messageText.setTypeface(semiboldFont);
		resumeText.setTypeface(lightFont);
		cancelText.setTypeface(lightFont);
		openText.setTypeface(lightFont);
		
		resumeSection.setOnClickListener(this);
		cancelSection.setOnClickListener(this);
		openSection.setOnClickListener(this);
		closeSection.setOnClickListener(this);

		// The resume section is made visible only for types v, audio or pdf below 100 percent,
		// e.g. a pdf at 40 shows it and one at 100 does not; in every other case its visibility is
		// left as the layout sets it.
		if (dataVO != null) {
			int percentage = DBManager.getInstance().getDownloadPercentage(dataVO.getCid());
			if ((dataVO.getType().equalsIgnoreCase("v") || dataVO.getType().equalsIgnoreCase("audio") || dataVO.getType().equalsIgnoreCase("pdf")) && percentage < 100) {
				resumeSection.setVisibility(View.VISIBLE);
			}
		}
	}

	public View getView() {
		return view;
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()) {

			case R.id.resume:{
				if (dataVO != null) {
					// A cid that is pending sync, or for which isDownloadFinished is true, is
					// suspended; any other is started.
					if (SyncStatus.isPending(dataVO.getCid()) || DBManager.getInstance().isDownloadFinished(dataVO.getCid())) {
						((DownloadManagerView)listener).suspendDownload(dataVO);
					} else {
						((DownloadManagerView)listener).startDownload(dataVO);
					}
				} else if(uploadedVO != null) {
					if(status == null) {
						// An upload with an active tracker task for its cid is paused; otherwise
						// isUploading picks resume over a fresh start.
						if(AppState.getInstance().getTracker().getActiveTasks().containsKey(uploadedVO.getCid())) {
							((FailedUploadsView)listener).pauseUpload(uploadedVO.getCid());
						} else {
							if(uploadedVO.isUploading()) {
								((FailedUploadsView)listener).resumeUpload(uploadedVO);
							} else {
								((FailedUploadsView)listener).startUpload(uploadedVO);
							} 
						}
					} else {
						// If the listener is neither type, nothing is called but the dialog is
						// still dismissed.
						if(listener instanceof UploadListView) {
							((UploadListView) listener).openUpload(uploadedVO);
						} else if(listener instanceof UploadManager) {					
							((UploadManager) listener).openItem(uploadedVO, status);
						}
					}										
				}
				dialog.dismiss();
				break;
			}
			
			case R.id.cancel:{
				if (dataVO != null) {
					// Without a usable network the stop is skipped and a toast is shown; the
					// dialog is dismissed either way.
					if (Utils.isNetworkUsable(activity)) {
						((DownloadManagerView)listener).stopDownload(dataVO);
					} else {
						Toast.makeText(activity, activity.getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
					}
				} else if(uploadedVO != null) {
					if(status == null) {
						((FailedUploadsView)listener).cancelUpload(uploadedVO);
					} else {
						if(listener instanceof UploadListView) {
							((UploadListView) listener).confirmDelete(uploadedVO);
						} else if(listener instanceof UploadManager) {					
							((UploadManager) listener).confirmDelete(uploadedVO, status);
						}
					}															
				}							
				
				dialog.dismiss();
				break;
			}	
			
			case R.id.close_Section:{
				dialog.dismiss();
				break;
			}		

			case R.id.open: {
				// Open acts only on downloads; for uploads the tap does nothing and the dialog
				// stays open.
				if (dataVO != null) {
					((DownloadManagerView)listener).openDownload(dataVO, true);
					dialog.dismiss();
				}
				break;
			}

			default:
				break;
		}
	}

}
