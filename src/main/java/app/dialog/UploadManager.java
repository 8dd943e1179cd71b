/*
 * Manages three tabs of uploads: in progress, sent, and sent but failed. Each tab has its own list
 * from DBManager and its own UploadListAdapter. setContentLayout inflates the layout and calls
 * initViews, which loads the lists through loadTabData, builds adapters that hold those lists by
 * reference, and wires the tab buttons to switch which ListView is visible. Tapping a row opens an
 * options dialog with a mode string matching its tab. That mode routes performAction to delete or
 * cancel, and openItem to open, retry, pause, resume or start. reloadData refills the same list
 * objects in place so the adapters keep seeing them, and pause and stop are broadcast through
 * Observable.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.RecommendActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.mondelezphil.R;

import app.category.UploadFileTask;
import app.db.DBManager;
import app.dialog.MessageDialog;
import app.notification.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Observable so pauseUpload and stopUpload can notify the single observer registered
 * through Utils.addNamedObserver for a cid.
 */
public class UploadManager extends Observable implements View.OnClickListener  {
    public ListView inProgressList;
    public ListView sentList;
    public ListView failedList;
    public Button inProgressButton;
    public Button sentButton;
    public Button failedButton;
    public String tabTitles[];
    public Activity activity;
    /**
     * The three lists are replaced in loadTabData and afterwards only cleared and refilled. Each
     * adapter keeps the list object it was given, so assigning new lists once the adapters exist
     * would leave the adapters on the old ones.
     */
    public ArrayList<UploadedVO> allUploads = new ArrayList<UploadedVO>();
    public ArrayList<UploadedVO> sentUploads = new ArrayList<UploadedVO>();
    public ArrayList<UploadedVO> failedUploads = new ArrayList<UploadedVO>();
    public UploadListAdapter inProgressAdapter;
    public UploadListAdapter sentAdapter;
    public UploadListAdapter failedAdapter;
    public TextView emptyText;
    public View rootView;
    public Typeface typeface;
    /**
     * Read only at the end of initViews. When true, the in-progress list is shown and the other
     * two are hidden; otherwise visibility stays as the layout defines it.
     */
    public Boolean showFirstTab = false;

    //CONSTRUCTORS
    public UploadManager(Activity activity){
        this.activity = activity;
    }

    //SHOW VIEW AND INITIALIZE
    public void setContentLayout(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (RelativeLayout) inflater.inflate(layoutId, null); 
        initViews();
    }

    public View getRootView() {
        return rootView;
	}

    /**
     * Needs rootView to be set, so it runs from setContentLayout. The typeface it loads is reused
     * by every adapter for the row names.
     */
    public final void initViews(){
        //GET VIEWS REFRENCES
        typeface = Typeface.createFromAsset(activity.getAssets(),"Montserrat_Regular.ttf");
        Typeface.createFromAsset(activity.getAssets(),"Montserrat_Bold.ttf");
        ImageView backButton = (ImageView) rootView.findViewById(R.id.back);
        inProgressList = (ListView) rootView.findViewById(R.id.listView);
        sentList = (ListView) rootView.findViewById(R.id.listView1);
        failedList = (ListView) rootView.findViewById(R.id.listView2);
        TextView screenTitle = (TextView)rootView.findViewById(R.id.categoryname);
        emptyText = (TextView)rootView.findViewById(R.id.notfound);
        RelativeLayout topBar = (RelativeLayout)rootView.findViewById(R.id.topBar);
        RelativeLayout tabLayout = (RelativeLayout)rootView.findViewById(R.id.tabRelativeLayout);
        inProgressButton = (Button)rootView.findViewById(R.id.inprogress);
        sentButton = (Button)rootView.findViewById(R.id.sent);
        failedButton = (Button)rootView.findViewById(R.id.failed);
        //SET UI PROPERTIES
        tabLayout.setVisibility(View.VISIBLE);
        backButton.setScaleType(ImageView.ScaleType.FIT_START);
        Utils.applyTopBarStyle(topBar , activity);
        screenTitle.setTypeface(typeface);
        emptyText.setTypeface(typeface);
        inProgressButton.setTypeface(typeface);
        sentButton.setTypeface(typeface);
        failedButton.setTypeface(typeface);
        screenTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX , AppState.getInstance().getCurrentPage());
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX  , AppState.getInstance().getPageCount());
        //SET CLICK LISTENERS
        inProgressButton.setOnClickListener(this);
        sentButton.setOnClickListener(this);
        failedButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        //SET PLACEHOLDER TEXT FOR EMPTY HINT
        emptyText.setText(activity.getResources().getString(R.string.no_uploads));
        //SET MAIN TITLE
        screenTitle.setText(activity.getResources().getString(R.string.my_shared_contents));
        //FETCH DATA
        loadTabData();

        // CREATE IN PROGRESS TAB ADAPTER
        inProgressAdapter = new  UploadListAdapter(activity, 0);

        // CREATE SENT TAB ADAPTER
        sentAdapter = new UploadListAdapter(activity,1);

        // CREATE FAILED TAB ADAPTER
        failedAdapter = new UploadListAdapter(activity,2);
        // The adapters are created after loadTabData because their constructors capture the
        // current list objects; created earlier, they would bind to the empty initial lists.
        inProgressList.setAdapter(inProgressAdapter);
        sentList.setAdapter(sentAdapter);
        failedList.setAdapter(failedAdapter);
        if(showFirstTab){
            inProgressList.setVisibility(View.VISIBLE);
            sentList.setVisibility(View.GONE);
            failedList.setVisibility(View.GONE);  
        }
    }

    @Override
	public void onClick(View v) {
		// Each tab button makes its own list visible and hides the other two. All three lists keep
		// their adapters, so switching tabs reloads nothing.
		switch (v.getId()) {
		case R.id.inprogress:
			inProgressList.setVisibility(View.VISIBLE);
			sentList.setVisibility(View.GONE);
			failedList.setVisibility(View.GONE); 
			break;

		case R.id.sent:
			sentList.setVisibility(View.VISIBLE);
			inProgressList.setVisibility(View.GONE);
			failedList.setVisibility(View.GONE);
			break;

		case R.id.failed:
			failedList.setVisibility(View.VISIBLE);
			inProgressList.setVisibility(View.GONE);
			sentList.setVisibility(View.GONE);
			break;
            
        case R.id.back:
			closeActivity();
			break;
		
		default:
			break;
		}
	}

    public final void closeActivity(){
		activity.finish();
	}

    /**
     * Clears and refills the existing lists instead of assigning the fetched ones, so the
     * adapters' references stay valid, then notifies every adapter. The adapters are null until
     * initViews has run.
     */
    public void reloadData(){
        ArrayList<UploadedVO> fetchedInprogress = DBManager.getInstance().getUploadingFiles();
        ArrayList<UploadedVO> fetchedSent = DBManager.getInstance().getSentDrafts("sent" , null);
        ArrayList<UploadedVO> fetchedFailed = DBManager.getInstance().getSentDrafts("sent_but_failed" , null);
        allUploads.clear();
        sentUploads.clear();
        failedUploads.clear();
        for(int i = 0; i < fetchedInprogress.size(); i++){
            UploadedVO item = fetchedInprogress.get(i);
            allUploads.add(item);
        }
        for(int i = 0; i < fetchedSent.size(); i++){
            UploadedVO item = fetchedSent.get(i);
            sentUploads.add(item);
        }
        for(int i = 0; i < fetchedFailed.size(); i++){
            UploadedVO item = fetchedFailed.get(i);
            failedUploads.add(item);
        }
        inProgressAdapter.notifyDataSetChanged();
        sentAdapter.notifyDataSetChanged();
        failedAdapter.notifyDataSetChanged();
    }

    public class UploadListAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public ArrayList<UploadedVO> items;
        /**
         * Read by the row click listener to pick the mode string passed to the options dialog.
         */
        public int tabIndex = 0;

        //CONSTRUCTORS
        public UploadListAdapter(Context context, int index) {
            inflater = LayoutInflater.from(context);
            //SET DATA SOURCE FROM INDEX
            tabIndex = index;
            // An index outside 0 to 2 leaves items null, and getCount would then throw.
            switch(index){
            case 0:
                items = allUploads;
                break;
            case 1:
                items = sentUploads; 
                break;
            case 2:
                items = failedUploads;
                break;
            }
        }

        @Override
        public int getCount() {
            //SHOW PLACEHOLDER IF DATA SOURCE IS EMPTY  
            if(items.size() == 0){
                emptyText.setVisibility(View.VISIBLE);
            }
            else{
                emptyText.setVisibility(View.GONE);

            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean downloading;
            boolean queued;
            final UploadedVO item = (UploadedVO) getItem(position);
            int progress = item.getPercentage();
            // convertView is ignored and a fresh row is inflated each time.
            convertView = inflater.inflate(R.layout.videodownloadinflator, parent, false);
            TextView name = (TextView) convertView.findViewById(com.cysaro.mondelezphil.R.id.title);
            ImageThumbLayout download = (ImageThumbLayout)convertView.findViewById(R.id.imageicon);
            ImageThumbLayout upload = (ImageThumbLayout)convertView.findViewById(R.id.downloadicon);
            TextView downloadedSize = (TextView)convertView.findViewById(R.id.txtProgressPercentage);     
            ProgressBar downloadProgress = (ProgressBar) convertView.findViewById(R.id.progressBar1);
            downloadProgress.setMax(100);
            downloadProgress.setProgress(progress);
            //SET DATA ON VIEW
            try {
                // The row title is read from the stored JSON under data.title. If the JSON is
                // malformed or a key is missing, the exception is logged and the name keeps the
                // layout's text.
                JSONObject first = new JSONObject(item.getJsonObject());
                JSONObject nested = first.getJSONObject("data");
                String result = nested.getString("title");
                name.setText(result);
            } catch (JSONException e) {
                Utils.logException(e,"","");
            }            
            name.setTypeface(typeface);
            //MARK PROGRESS ACCORDING TO UPLOAD STATUS
            downloading = AppState.getInstance().getTracker().getActiveTasks().containsKey(item.getCid());
            queued = AppState.getInstance().getTracker().getPendingTasks().containsKey(item.getCid());
            if(item.getType().equalsIgnoreCase("video") || item.getType().equalsIgnoreCase("audio")) {
                // no type specific handling
            }
            if(progress!=-1){
                File file =new File(item.getFilePath()); 
                // Decimal megabytes of the record's byte count over the file's current length. For
                // example, 15,000,000 bytes gives "15.0", which the truncation leaves whole
                // because the dot is at 2, 2+3=5, and the length is 4.
                float totalMb = item.getBytes()/1000000f;
                float currentMb= file.length()/1000000f;
                String tot=String.valueOf(totalMb),cur=String.valueOf(currentMb);
                // KEEP AT MOST TWO DECIMALS
                tot=tot.substring(0,Math.min(tot.lastIndexOf(".")+3, tot.length()));
                cur=cur.substring(0,Math.min(cur.lastIndexOf(".")+3, cur.length()));  
                downloadedSize.setText(tot+"MB/"+cur+"MB");
            }
            // When the upload is not running, primary is progress-1 and secondary is progress. A
            // record flagged uploading but not queued shows 0 primary. A running upload shows the
            // full value with no secondary.
            if(!downloading){
                if(!item.isUploading()){
                    downloadProgress.setProgress(progress-1);
                }
                else{
                    if(!queued){
                        downloadProgress.setProgress(0);
                    }
                    else{ // IN QUEUE
                        downloadProgress.setProgress(progress-1);
                        downloadedSize.setText(downloadedSize.getText() + " " +activity.getResources().getString(R.string.queued));
                    }
                }
                downloadProgress.setSecondaryProgress(progress);
                // Closes the one-point gap for finished rows. For example, progress 100 and not
                // flagged first gives primary 99 and secondary 100, and then primary 100.
                if(progress==100)
                    downloadProgress.setProgress(progress);
            }
            else{
                downloadProgress.setProgress(progress);
                downloadProgress.setSecondaryProgress(0);
            }
            //SET CLICK LISTENERS
            convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Maps the tab to the mode string that the dialog, performAction and
                        // openItem test: 0 is uploading, 1 is sent, 2 is sent_but_failed.
                        switch(tabIndex){
                        case 0:
                            handleAction(UploadManager.this, item, "uploading");
                            break;
                        case 1:
                            handleAction(UploadManager.this, item, "sent");
                            break;
                        case 2:
                            handleAction(UploadManager.this, item, "sent_but_failed");
                            break;
                        }
                    }
                });
            return convertView;
        }   
    }

    //OPENS THE ITEM OPTIONS DIALOG
    public final void showActionDialog(UploadedVO vo, String mode){
        Dialog dialog = new Dialog(activity,android.R.style.Theme_Dialog);
        dialog.getWindow().setFlags(32, -16777216);
        dialog.requestWindowFeature(1);
        // Hands this instance, the record and the tab's mode to ItemOptionsDialog. setupView must
        // build the view before getView supplies it as the dialog content.
        ItemOptionsDialog option = new ItemOptionsDialog(activity , this ,dialog , null , vo , mode);
        option.setupView(R.layout.videopauseresume);
        dialog.setContentView(option.getView());
        dialog.show();
    }
	
    //PERFORMS ACTION AFTER CONFIRMATION
    public static void performDialogAction(UploadManager context, UploadedVO vo, String mode){
        // Static entry used by the confirm dialog's positive button to reach performAction.
        context.performAction(vo , mode);
    }
	
    //ADDITIONAL HANDLERS
    public final void performAction(UploadedVO vo, String mode){
        // Any exception, including the one thrown for a null mode, is printed and swallowed, so a
        // failure partway leaves the lists as they were at that point.
        try{
            // The sent, draft and sent_but_failed modes delete the row from sent_draft_table by
            // cid. The in-memory removal relies on UploadedVO equality, and reloadData then
            // rebuilds every list from the database.
            if(mode.equalsIgnoreCase("sent") || mode.equalsIgnoreCase("draft") || mode.equalsIgnoreCase("sent_but_failed")){
                DBManager.getInstance().deleteFromTable(vo.getCid(), "sent_draft_table","_cid");
                if(mode.equalsIgnoreCase("sent")) sentUploads.remove(vo);
                else if(mode.equalsIgnoreCase("sent_but_failed")) failedUploads.remove(vo);
            }
            else if(mode.equalsIgnoreCase("uploading")){
                cancelUpload(vo);
            }
            reloadData();
        }
        catch(Exception e){
            System.out.println(e.toString());
        }
    }

    /**
     * Only builds the strings. The deletion happens later, when the positive button of the confirm
     * dialog is pressed.
     */
    public void confirmDelete(UploadedVO item, String mode){        
        showConfirmDialog(activity.getResources().getString(R.string.delete_confirmation), activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.delete), activity.getResources().getString(R.string.ignore) , item , mode);
    }

    public void openItem(final UploadedVO item , String mode){
        // sent opens RecommendActivity with the content cid from getContentcid, not getCid. draft
        // does nothing. sent_but_failed runs a new UploadFileTask for the item.
        if(mode.equalsIgnoreCase("sent")){
            Intent detailPageIntent = new  Intent(activity,RecommendActivity.class);
            detailPageIntent.putExtra("cid",item.getContentcid());
            activity.startActivity(detailPageIntent);
        }
        else if(mode.equalsIgnoreCase("draft")){

        }
        else if(mode.equalsIgnoreCase("sent_but_failed")){
            UploadFileTask upload = new UploadFileTask(activity , item);
            upload.execute();
        }
        else if(mode.equalsIgnoreCase("uploading")){
            // For an upload in progress: if the tracker has the cid active, it is paused.
            // Otherwise a record already flagged uploading is resumed, and an unflagged one is
            // started.
            if(AppState.getInstance().getTracker().getActiveTasks().containsKey(item.getCid())){ // UPLOAD IN PROGRESS
                pauseUpload(item.getCid());
            }
            else{
                  if(item.isUploading()){
                      resumeUpload(item);
                  }
                  else{
                      startUpload(item);
                  }
            }
        }
    }
    
    // RETURN ACTUAL DATA SOURCES FOR ITEM ADAPTERS
    public static ArrayList getAllUploads(UploadManager context){
        return context.allUploads;
    }

    public static ArrayList getSentUploads(UploadManager context){
        return context.sentUploads;
    }

    public static ArrayList getFailedUploads(UploadManager context){
        return context.failedUploads;
    }

    // RETURN TYPEFACE FOR ITEM ADAPTERS
    
    public static Typeface getTypeface(UploadManager context){
        return context.typeface;
    }

    // RETURN ACTIVITY FOR ITEM ADAPTERS
    
    public static Activity getActivity(UploadManager context){
        return context.activity;
    }

    
    // OPEN ITEM OPTIONS FOR ITEM ADAPTERS
    
    public static void handleAction(UploadManager context, UploadedVO vo, String mode){
        context.showActionDialog(vo, mode);
    }   

    // LOAD FILES FROM DB INTO DATA SOURCES
    public final void loadTabData(){
        tabTitles = new String[3];
        tabTitles[0] = activity.getResources().getString(R.string.upload_manager);
        tabTitles[1] = activity.getResources().getString(R.string.sent_contents);
        tabTitles[2] = activity.getResources().getString(R.string.upload_failed_contents);
        // These assignments replace the field lists, which is why initViews builds the adapters
        // only after this call.
        allUploads = DBManager.getInstance().getUploadingFiles();
        sentUploads = DBManager.getInstance().getSentDrafts("sent" , null);
        failedUploads = DBManager.getInstance().getSentDrafts("sent_but_failed" , null);
    }

    /**
     * MessageDialog.setup shows the dialog; the buttons are wired after it.
     */
    public void showConfirmDialog(String message,String titleString,String positive,String negative, final UploadedVO vo, final String mode){
        final MessageDialog dialog=new MessageDialog(activity,android.R.style.Theme_Dialog);
        dialog.setup(positive,negative,message,titleString,false,activity.getWindowManager().getDefaultDisplay().getWidth(), activity.getWindowManager().getDefaultDisplay().getHeight());
        // Confirming runs performDialogAction with the captured item and mode and then dismisses.
        // Cancelling only dismisses.
        dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg) {
                    performDialogAction(UploadManager.this, vo, mode);
                    dialog.dismiss();
                }
            });
        dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg) {
                    dialog.dismiss();
                }
            });
    }    
    
    //SENDS SIGNALS TO OBSERVERS
    public void pauseUpload(String cid){
        // Clears every observer and registers one for this cid. setChanged is needed because
        // Observable only delivers notifyObservers after it.
        deleteObservers();
        Utils.addNamedObserver(this, cid);
        setChanged();
        if(hasChanged()){
            notifyObservers("paused");
        }
    }
    
    /**
     * Resuming clears the stored uploading flag, redraws, then queues the upload again.
     */
    public void resumeUpload(UploadedVO item){
        // The record is saved twice, since startUpload's markUploading sets the flag back to true
        // and reloads the lists again.
        UploadedVO vo = DBManager.getInstance().getUploadedFile(item.getCid());
        vo.setUploading(false);
        DBManager.getInstance().saveFileUploading(vo);
        reloadData();
        startUpload(vo);
    }
    
    public void startUpload(UploadedVO item){
        // markUploading runs first so the stored record is flagged before the upload is handed to
        // the download package's UploadManager.
        markUploading(item);
        app.download.UploadManager manager = new app.download.UploadManager(activity);
        if(DBManager.getInstance().isSecurityEnabled(AppState.getInstance().getDeviceId(activity))){
            manager.enqueue(null, item.getCid(), item.getPercentage(),"https://api.contentshare.example/interface/v3/interface/MultipartUpload.aspx", item);
        }
        else{
            manager.enqueue(null, item.getCid(), item.getPercentage(), "https://api.contentshare.example/interface/v3/interface/MultipartUpload.aspx", item);

        }
    }

    public void markUploading(UploadedVO vo){
        // Reloads the record by cid, sets its uploading flag and saves it, then calls reloadData
        // so the adapters redraw with the new flag.
        vo = DBManager.getInstance().getUploadedFile(vo.getCid());
        vo.setUploading(true);
        DBManager.getInstance().saveFileUploading(vo);
        reloadData();
    }
    
    public void cancelUpload(UploadedVO vo){
        // The database rows for the cid are handled first. reloadData then refills allUploads from
        // the database, and the "stop" signal goes out only after the lists are rebuilt.
        DBManager.getInstance().updateCidCascade(vo.getCid(), "file_uploading_table","_cid" );
        allUploads.remove(vo);
        reloadData();
        stopUpload(vo.getCid());
    }
    
    public void stopUpload(String cid){
        // Same sequence as pauseUpload, but it delivers "stop" to the one observer registered for
        // this cid.
        deleteObservers();
        Utils.addNamedObserver(this, cid);
        setChanged();
        if(hasChanged()){
            notifyObservers("stop");
        }
    }
}
