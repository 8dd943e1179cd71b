/*
 * Builds a screen that lists stored uploads of one kind, "sent", "draft" or "sent_but_failed",
 * chosen by the type string given at construction. After construction the caller runs
 * inflateLayout, which loads the font, inflates the layout and calls initViews; initViews binds
 * the views, fills the shared uploads list from DBManager and attaches UploadAdapter, which draws
 * each row from that list. Tapping a row opens an options dialog built by ItemOptionsDialog.
 * openUpload sends a sent item's content cid to RecommendActivity, or resends a failed item
 * through SendContentTask, which stores it back as sent or sent_but_failed depending on the server
 * reply. Deletion goes from confirmDelete through showConfirmDialog to deleteUpload, which updates
 * the database, the list and the adapter in that order.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.db.DBManager;
import app.notification.AppState;
import app.notification.NotificationHelper;
import app.category.CategoryManager;
import app.dialog.MessageDialog;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.RecommendActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.mondelezphil.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back button and holds the activity and type that every
 * list, dialog and task here reads.
 */
public class UploadListView extends Observable implements OnClickListener{

	
	public TextView titleText, emptyText;
	
	public ImageView backButton;
	
	
	
	public Typeface typeface;
	
	public ListView listView;

	/**
	 * Compared case-insensitively; a value other than the three known kinds leaves uploads as the
	 * empty list and the title and empty text unset.
	 */
	public String type;
	
	/**
	 * Shared by loadUploads, the adapter and deleteUpload; loadUploads replaces the list object,
	 * and the adapter still sees the new one because it reads this field on each call.
	 */
	public ArrayList<UploadedVO> uploads = new ArrayList<>();

	public Activity activity;
	
	public View rootView;

	/**
	 * Only stores the arguments; no view exists until inflateLayout runs, so view-touching methods
	 * must wait for it.
	 */
	public UploadListView(Activity activity, String type)
	{

		this.activity = activity;

		this.type = type;

		

	}



	public void inflateLayout(int layout){

		

		// Set before initViews because initViews applies this typeface to the title and empty
		// text.
		this.typeface = Typeface.createFromAsset(activity.getAssets(),"Montserrat_Regular.ttf");

		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

		// Inflated with no parent, so the root must be a RelativeLayout for the cast, and
		// getRootView hands it to the caller to place.
		this.rootView = (RelativeLayout)inflater.inflate(layout, null);

		initViews();


	}

	

	/**
	 * Builds a title-less dialog whose content comes from ItemOptionsDialog, which is given this
	 * object, the dialog, the item and the list type.
	 */
	public final void openActionDialog(UploadedVO currentDownload)
	{
		
		final Dialog dialog = new Dialog(activity,android.R.style.Theme_Dialog);
		// Makes the window not touch-modal, so touches outside it pass to the windows behind.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, -16777216);
		// Must come before setContentView, as Android rejects window features requested after
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ItemOptionsDialog optionDialog = new ItemOptionsDialog(activity, UploadListView.this, dialog,null,currentDownload,type);	
		optionDialog.setupView(R.layout.videopauseresume);
		dialog.setContentView(optionDialog.getView());
		dialog.show();

	}
	
	/**
	 * Deletes by the item's cid in the _cid column of sent_draft_table, then drops it from the
	 * list and redraws; if any step throws, later steps are skipped and the error is only printed.
	 */
	public final void deleteUpload(UploadedVO welcome)
	{
		
		
		try
		{
		DBManager.getInstance().deleteFromTable(welcome.getCid(), "sent_draft_table", "_cid");
		
		uploads.remove(welcome);
		
		refresh();
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
		}
		
		
		
	}
	
	
	
	public final void closeActivity()
	{
		
		activity.finish();
		
	}
	
	
	/**
	 * Fills the confirm dialog with resource strings; its positive button leads to deleteUpload
	 * for this item.
	 */
	public void confirmDelete(final UploadedVO currentDownload)
	{
		
		showConfirmDialog(activity.getResources().getString(R.string.delete_confirmation), activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.delete), activity.getResources().getString(R.string.ignore),currentDownload);
		
		
	}
	
	
	public void openUpload(UploadedVO uvo)
	{
		
		
		if(type.equalsIgnoreCase("sent"))
		{
		
			Intent recommendintent = new Intent(activity,RecommendActivity.class);

			// Passes the server-assigned content cid, which SendContentTask records on a
			// successful send, rather than the local cid used for deletion.
			recommendintent.putExtra("cid", uvo.getContentcid());

			 activity.startActivity(recommendintent);
			
		}
		else if(type.equalsIgnoreCase("draft"))
		{
			
			// Drafts have no action here
			
		}
		else if(type.equalsIgnoreCase("sent_but_failed"))
		{
			
			// A new task is made for each call because an AsyncTask instance can execute only
			// once.
			SendContentTask task = new SendContentTask(activity,uvo);
			task.execute();
			
			
			
		
		}
		
		
	}
	
	public View getRootView() {
		
		return this.rootView;
	}

	/**
	 * Needs rootView and typeface from inflateLayout. Text sizes are applied in pixels from two
	 * AppState values.
	 */
	public final void initViews() {


		
		backButton = (ImageView) this.rootView.findViewById(R.id.back);

		listView = (ListView) this.rootView.findViewById(R.id.listView);
		
		titleText = (TextView)this.rootView.findViewById(R.id.categoryname);

		emptyText = (TextView)this.rootView.findViewById(R.id.notfound);
		
		RelativeLayout topBar = (RelativeLayout) this.rootView.findViewById(R.id.topBar);
		
		backButton.setScaleType(ScaleType.FIT_START);

		Utils.applyTopBarStyle(topBar,activity);
		
		titleText.setTypeface(typeface);
		
		emptyText.setTypeface(typeface);
		
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().getCurrentPage());
		
		emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().getPageCount());
	
		backButton.setOnClickListener(UploadListView.this);

		
		
		// Runs after the text views are found, since loadUploads writes their text, and before the
		// adapter is set so the first draw sees the loaded rows.
		loadUploads();
		
		listView.setAdapter(new UploadAdapter(activity));


	}
	
	/**
	 * Assumes initViews has set an adapter; the redraw also makes getCount update the empty
	 * message.
	 */
	public void refresh()
	{
		
		((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
		
	}
	
	/**
	 * Each branch reads the rows stored under the same status word as the type and sets the
	 * matching empty and title text.
	 */
	public final void loadUploads()
	{
		
		
		if(type.equalsIgnoreCase("sent"))
		{
			
				
			uploads = DBManager.getInstance().getSentDrafts("sent", null);

			emptyText.setText(activity.getResources().getString(R.string.no_sent_uploads));
			
			titleText.setText(activity.getResources().getString(R.string.sent_contents));
			
		}
		else if(type.equalsIgnoreCase("draft"))
		{
			
			
			uploads = DBManager.getInstance().getSentDrafts("draft", null);
			
			emptyText.setText(activity.getResources().getString(R.string.no_drafts_uploads));
			
			titleText.setText(activity.getResources().getString(R.string.draft_contents));
			
			
		}
		else if(type.equalsIgnoreCase("sent_but_failed"))
		{
			
			
			uploads = DBManager.getInstance().getSentDrafts("sent_but_failed", null);
			
			emptyText.setText(activity.getResources().getString(R.string.no_failed_uploads));
			
			titleText.setText(activity.getResources().getString(R.string.upload_failed_contents));
			
			
		}
		
		
	}
	
	
	/**
	 * Only the back button's id is handled; clicks from other views fall through with no effect.
	 */
	@Override
	public void onClick(View v) {


		switch(v.getId())
		{
		case R.id.back:
		{
			this.closeActivity();
			break;
		}
		
		}
		
		
	}
	
	public class UploadAdapter extends BaseAdapter{

		public LayoutInflater inflater;
		
		

		public UploadAdapter(Context ctx){
			
			this.inflater = LayoutInflater.from(ctx);
			
		}
		
		/**
		 * Toggles the empty message as a side effect each time the list asks for its size, so it
		 * follows every data change notification.
		 */
		@Override
		public int getCount() {

			if(uploads.size()==0)
			{

				emptyText.setVisibility(View.VISIBLE);

			}else
			{

				emptyText.setVisibility(View.GONE);
			}


			return uploads.size();
		}


		@Override
		public Object getItem(int position) {

			return null;
		}


		@Override
		public long getItemId(int position) {			
			// Row ids are just positions, so they shift when an item is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			
			// Inflates a fresh row on every call and ignores convertView.
			final UploadedVO upload = uploads.get(position);
			
			int percentage = upload.getPercentage();

			View view = inflater.inflate(R.layout.videodownloadinflator, parent,false);

			TextView label = (TextView) view.findViewById(com.cysaro.mondelezphil.R.id.title);
			
			ImageThumbLayout typeimg = (ImageThumbLayout) view.findViewById(R.id.imageicon);
			
			ImageThumbLayout downloadaction = (ImageThumbLayout)view.findViewById(R.id.downloadicon);
			
			TextView progressPercentage = (TextView)view.findViewById(R.id.txtProgressPercentage);
			
			ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressBar1);
			
			progressBar.setMax(100);
			
			progressBar.setProgress(percentage);

			try {
				
				// The title comes from the stored JSON string at data.title; if that key is
				// missing or the text is not JSON, the label keeps the layout's text and the error
				// is logged.
				String title = new JSONObject(upload.getJsonObject()).getJSONObject("data").getString("title");
				
				label.setText(title);
			} catch (JSONException e) {
				
				Utils.logException(e, "", "");
			}


			label.setTypeface(typeface);
			
			
			
			if(!upload.getType().equalsIgnoreCase("video"))
			{
				upload.getType().equalsIgnoreCase("audio");
			}
			
			
			final View innerview = view;
				
				// A percentage of -1 gets no size text and no click handler.
				if(percentage != -1)
				{
					
					final File file = new File(upload.getFilePath());
					
					// Sizes use 1,000,000 bytes per MB; for example 1234560 bytes gives 1.23456,
					// whose text is cut at the dot index 1 plus 3, giving "1.23", while 2500000
					// gives "2.5" because the length 3 is smaller than 4.
					float totalMb = (float)upload.getBytes()/1000000;
					
					float currentMb = (float)file.length()/1000000;
					
					// Sizes are cut to two decimals where the text has them
					String totalText = (""+totalMb).substring(0,Math.min((""+totalMb).length(), (""+totalMb).lastIndexOf(".")+3));
					
					String currentText = (""+currentMb).substring(0,Math.min((""+currentMb).length(), (""+currentMb).lastIndexOf(".")+3));
					
					progressPercentage.setText(totalText+"MB/"+currentText+"MB");
					
					if(percentage == 100)
					{
						
						uploads.remove(upload.getCid());
						
						notifyDataSetChanged();
						
					}
					
					// The listener captures this row's final upload, so each row opens the options
					// dialog for its own item.
					innerview.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							
							openActionDialog(upload);
							
							
						}
					});

					
				}
			
			
			return view;
		}

	}
	

	/**
	 * Resends one stored upload off the main thread while a spinner dialog blocks the screen; the
	 * reply is read on the main thread in onPostExecute.
	 */
	public class SendContentTask extends AsyncTask<String, String, String>
	{
		public CategoryManager client;

		public Dialog progressDialog;
		
		public UploadedVO upload;
		
		public Activity activity;
		
		
		/**
		 * The context is cast to Activity, so passing any other Context fails here.
		 */
		public SendContentTask(Context activity,UploadedVO upload)
		{
			
			this.activity = (Activity)activity;
			
			this.client = new  CategoryManager(activity);

			this.progressDialog = new Dialog(activity);
			
			this.upload = upload;

		}

		@Override
		public void onPreExecute() {

			// Uses the same non-touch-modal flags as openActionDialog.
			progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, -16777216);
			
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// Not cancelable, so the back key cannot close the spinner while the post is running.
			progressDialog.setCancelable(false);

			ProgressBar progressBar = new ProgressBar(activity);

			progressDialog.setContentView(progressBar);

			progressDialog.show();
		}

		@Override
		public String doInBackground(String... params) {

			// The client is already built in the constructor; this only rebuilds it if it has been
			// cleared.
			if(client == null)
			{

				client = new CategoryManager(activity);
			}

			// Stays null if postRequest throws; "offline" marks a device with no usable network;
			// otherwise it holds whatever postRequest returns.
			String responseString = null;

			if(Utils.isNetworkUsable(activity)){

				try {

					// Posts the stored JSON body unchanged to the UGC.aspx endpoint.
					responseString = client.postRequest(upload.getJsonObject(), "UGC.aspx", 9091);

				} catch (Exception e) {

					Utils.logException(e, "", "");
				}
			}
			else{

				responseString = "offline";
			}

			return responseString;
		}

		/**
		 * A JSON reply holding "cid" counts as success; one holding "resp" maps the code to a
		 * message; for example {"resp":"3"} shows the title-exists message and leaves success
		 * false.
		 */
		@Override
		public void onPostExecute(String result) {

			progressDialog.dismiss();
			
			boolean success = false;

			
				if(result != null)
				{
					try {
						
						org.json.JSONObject jsonObj = new org.json.JSONObject(result);
						// A JSON reply with neither key shows no message but still leaves success
						// false.
						if(jsonObj.has("cid"))
						{
							upload.setContentcid(jsonObj.getString("cid"));
							
							success  = true;
							
							NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.file_sent_succesfully), 11,0,false,"");

						}
						else if(jsonObj.has("resp"))
						{
							String responseCode = jsonObj.optString("resp");

							if(responseCode.equalsIgnoreCase("0"))
							{

								NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.server_exception), 11,0,false,"");

							}
							else if(responseCode.equalsIgnoreCase("2"))
							{
								NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.no_right_ugc), 11,0,false,"");

							}
							else if(responseCode.equalsIgnoreCase("3"))
							{
								NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.ugc_title_exists), 11,0,false,"");

							}
							else if(responseCode.equalsIgnoreCase("4"))
							{
								NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.file_extension_unsupported), 11,0,false,"");

							}
							else if(responseCode.equalsIgnoreCase("5"))
							{
								NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.contenttype_unsupported), 11,0,false,"");

							}
							else if(responseCode.equalsIgnoreCase("6"))
							{
								NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.conversion_failed), 11,0,false,"");

							}
							else if(responseCode.equalsIgnoreCase("7"))
							{
								NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.ugc_upload_failed), 11,0,false,"");

							}
							else if(responseCode.equalsIgnoreCase("9"))
							{
								NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.ugc_push_licence_expired), 11,0,false,"");

							}
							else
							{
								// Unlisted codes are appended to the unknown-error text, so a
								// reply code of "8" appears at the end of that message.
								NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.unknown_error)+responseCode, 11,0,false,"");

							}
						}

					} catch (JSONException e) {


						// Text that is not JSON is matched as a status word, including the
						// "offline" marker set in doInBackground; any other word gets the server
						// error message.
						if(result.equalsIgnoreCase("timedout"))
						{
							NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.connection_timeout_exception), 11,0,false,"");
						}
						else if(result.equalsIgnoreCase("wrongsettings"))
						{
							NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.server_connection_error), activity.getResources().getString(R.string.wrongproxysettings), 16,0,false,"");

						}
						else if(result.equalsIgnoreCase("offline"))
						{

							NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.no_connectivity), 11,0,false,"");

						}
						else if(result.equalsIgnoreCase("filedeleted"))
						{

							NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.content_deleted_by_user), 11,0,false,"");

						}
						else
						{

							NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.server_exception), 11, 0,false,"");
						}
						Utils.logException(e, "", "");
					}
				}
				else{

					// A null result, from postRequest throwing or returning null, is reported as
					// no connectivity.
					NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.no_connectivity), 11,0,false,"");


				}
			
				
				// The item is saved under "sent" only after a cid reply; every other outcome,
				// including a parse error, saves it under "sent_but_failed".
				if(success)
				{
					
					DBManager.getInstance().saveSentDraft(upload, "sent");
					
					
				}
				else
				{
					
					
					DBManager.getInstance().saveSentDraft(upload, "sent_but_failed");
					
					
				}

			

		}
	}
	
	
	/**
	 * The positive button deletes the given item before dismissing, and the negative button only
	 * dismisses; the dialog is set up with the display's width and height.
	 */
	public void showConfirmDialog(String message,String title,String yes,String no, final UploadedVO welcome)
	{
		final MessageDialog alertDialog = new MessageDialog(activity,android.R.style.Theme_Dialog);
		
		alertDialog.setup(yes,no, message, title, false, activity.getWindowManager().getDefaultDisplay().getWidth(), activity.getWindowManager().getDefaultDisplay().getHeight());
		
		alertDialog.getPositiveButton().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteUpload(welcome);
				alertDialog.dismiss();
				
			}
		});
		
		alertDialog.getNegativeButton().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				alertDialog.dismiss();
				
			}
		});
		
	}
	
	
}
