/*
 * Shows the uploads whose stored percentage is below 100 and whose cid is not empty, and opens an
 * options dialog when a row is tapped. setContentLayout must run first: it loads the typeface,
 * inflates the layout and calls initViews, which fills pendingCids from DBManager and attaches a
 * PendingUploadAdapter. The adapter reads pendingCids through the static accessors and fetches
 * each record again from the database on every draw. It sets each progress bar from the tracker's
 * active and pending task maps. Pause and stop are broadcast through Observable, while start,
 * resume and cancel change the stored record and redraw the list.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.mondelezphil.R;

import app.db.DBManager;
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
public class FailedUploadsView extends Observable implements View.OnClickListener  {
    public ListView uploadList;
    public Activity activity;
    /**
     * Data source of the adapter, holding cids as strings. Entries are removed while the list is
     * showing, by getView for empty cids, by the posted callback at 100 percent, and by
     * cancelUpload.
     */
    public ArrayList<String> pendingCids = new ArrayList<String>();
    public TextView emptyText;
    public View rootView;
    public Typeface typeface;
    public ImageView backButton;
    //CONSTRUCTORS
    public FailedUploadsView(Activity activity){
        this.activity = activity;
    }
    //SHOW VIEW AND INITIALIZE
    public void setContentLayout(int layoutId) {
        // Loaded before inflation because initViews applies it to the title and the empty hint,
        // and the adapter later reads it for every row name.
        typeface = Typeface.createFromAsset(activity.getAssets(),"Montserrat_Regular.ttf");
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the caller must attach getRootView itself. The cast
        // requires the layout's root to be a RelativeLayout.
        rootView = (RelativeLayout) inflater.inflate(layoutId, null); 
        initViews();
    }
    public View getRootView() {
        return rootView;
    }
    /**
     * Needs rootView and typeface to be set already, so it is meant to run from setContentLayout;
     * with a null rootView the first findViewById throws.
     */
    public final void initViews(){
        //GET VIEWS REFRENCES
        
        backButton = (ImageView) rootView.findViewById(R.id.back);
        uploadList = (ListView) rootView.findViewById(R.id.listView);
        TextView screenTitle = (TextView)rootView.findViewById(R.id.categoryname);
        emptyText = (TextView)rootView.findViewById(R.id.notfound);
        RelativeLayout topBar = (RelativeLayout)rootView.findViewById(R.id.topBar);
        //SET UI PROPERTIES
        backButton.setScaleType(ImageView.ScaleType.FIT_START);
        Utils.applyTopBarStyle(topBar , activity);
        screenTitle.setTypeface(typeface);
        emptyText.setTypeface(typeface);
        screenTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX , AppState.getInstance().getCurrentPage());
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX  , AppState.getInstance().getPageCount());
        //SET CLICK LISTENERS
        backButton.setOnClickListener(this);
        //SET PLACEHOLDER TEXT FOR EMPTY HINT
        emptyText.setText(activity.getResources().getString(R.string.no_uploads));
        //SET MAIN TITLE
        screenTitle.setText(activity.getResources().getString(R.string.upload_manager));
        // LOAD PENDING UPLOADS AND CREATE ADAPTER
        loadPendingCids();
        // pendingCids is filled before the adapter is set, so the first getCount already sees the
        // data and decides whether the empty hint shows.
        uploadList.setAdapter(new PendingUploadAdapter(activity));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
    //ADDITIONAL HANDLERS
    public static void retryUpload(FailedUploadsView context , UploadedVO vo){
        // Every row tap ends here, and the same options dialog opens whatever state the upload is
        // in.
        context.showDialog(vo);
    }
    public class PendingUploadAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        /**
         * Overwritten in getView with whether the tracker lists that row's cid as active, so it
         * holds the value for the last row drawn, not one per row.
         */
        public boolean isUploading;
        //CONSTRUCTORS
        public PendingUploadAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            //SHOW PLACEHOLDER IF DATA SOURCE IS EMPTY  
            if(getPendingCids(FailedUploadsView.this).size() == 0){
                getEmptyText(FailedUploadsView.this).setVisibility(View.VISIBLE);
            }
            else{
                getEmptyText(FailedUploadsView.this).setVisibility(View.GONE);
            }
            return getPendingCids(FailedUploadsView.this).size();
        }
        @Override
        public Object getItem(int position) {
            // Always null, so getView resolves a row by indexing pendingCids with the position
            // instead.
            return null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean queued;
            final String cid = (String) getPendingCids(FailedUploadsView.this).get(position);
            // Fetched again on every draw, so progress and the uploading flag follow the current
            // database state rather than what loadPendingCids saw.
            final UploadedVO vo = DBManager.getInstance().getUploadedFile(cid);
            int progress = vo.getPercentage();
            // convertView is ignored and a fresh row is inflated each time, so no view state
            // carries over between rows.
            convertView = inflater.inflate(R.layout.videodownloadinflator, parent, false);
            TextView name = (TextView) convertView.findViewById(com.cysaro.mondelezphil.R.id.title);
            ImageThumbLayout download = (ImageThumbLayout)convertView.findViewById(R.id.imageicon);
            ImageThumbLayout upload = (ImageThumbLayout)convertView.findViewById(R.id.downloadicon);
            TextView downloadedSize = (TextView)convertView.findViewById(R.id.txtProgressPercentage);     
            ProgressBar downloadProgress = (ProgressBar) convertView.findViewById(R.id.progressBar1);
            downloadProgress.setMax(100);
            downloadProgress.setProgress(progress);
            // A record with an empty cid is taken out of the source and the list redrawn, but this
            // pass still finishes building its row.
            if(vo.getCid().equals("")){
                getPendingCids(FailedUploadsView.this).remove(cid);
                notifyDataSetChanged();
            }
            //SET DATA ON VIEW
            try {
                // The row title is read from the record's stored JSON under data.title. If the
                // JSON is malformed or a key is missing, the exception is logged and the name
                // keeps the layout's text.
                JSONObject first = new JSONObject(vo.getJsonObject());
                JSONObject nested = first.getJSONObject("data");
                String result = nested.getString("title");
                name.setText(result);
            } catch (JSONException e) {
                Utils.logException(e,"","");
            }            
            name.setTypeface(getTypeface(FailedUploadsView.this));
            //MARK PROGRESS ACCORDING TO UPLOAD STATUS
            isUploading = AppState.getInstance().getTracker().getActiveTasks().containsKey(vo.getCid());
            queued = AppState.getInstance().getTracker().getPendingTasks().containsKey(vo.getCid());
            if(vo.getType().equalsIgnoreCase("video") || vo.getType().equalsIgnoreCase("audio")) {
                // no type specific handling
            }
            // A progress of -1 skips the size label entirely.
            if(progress!=-1){
                File file =new File(vo.getFilePath()); 
                // Decimal megabytes: the first figure is the record's byte count and the second is
                // the file's current length on disk. For example, 2,345,678 bytes gives 2.345678f,
                // which the truncation below turns into "2.34".
                float totalMb = vo.getBytes()/1000000f;
                float currentMb= file.length()/1000000f;
                String tot=String.valueOf(totalMb),cur=String.valueOf(currentMb);
                // KEEP AT MOST TWO DECIMALS
                tot=tot.substring(0,Math.min(tot.lastIndexOf(".")+3, tot.length()));
                cur=cur.substring(0,Math.min(cur.lastIndexOf(".")+3, cur.length()));  
                downloadedSize.setText(tot+"MB/"+cur+"MB");
                // Once an upload reaches 100 it leaves the pending list after this drawing pass,
                // so finished items disappear on the next pass.
                if(progress == 100){
                    // Posted to the list's message queue so the source is not changed while the
                    // list is still laying out rows from it.
                    uploadList.post(new Runnable() {
                        @Override
                        public void run() {
                            getPendingCids(FailedUploadsView.this).remove(vo.getCid());
                            notifyDataSetChanged();
                        }
                    });
                }
            }
            // When the upload is not running, primary is progress-1 and secondary is progress,
            // leaving a one-point gap. A record flagged uploading but not queued shows 0 primary.
            // When it is running, primary is the full value and secondary is cleared. For example,
            // progress 40, idle and not flagged gives primary 39 and secondary 40.
            if(!isUploading){
                
                if(!vo.isUploading()){
                    downloadProgress.setProgress(progress-1);
                }
                else{
                    if(!queued){
                        downloadProgress.setProgress(0);
                    }
                    else{ // IN QUEUE
                        downloadProgress.setProgress(progress-1);
                        // The queued label is appended to whatever the size text holds, which is
                        // the size figures only when progress was not -1.
                        downloadedSize.setText(downloadedSize.getText() + " " +(getActivity(FailedUploadsView.this).getResources().getString(R.string.queued)));
                    }
                }
                downloadProgress.setSecondaryProgress(progress);
            }
            else{
                downloadProgress.setProgress(progress);
                downloadProgress.setSecondaryProgress(0);
            }
            //SET CLICK LISTENERS
            convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retryUpload(FailedUploadsView.this, vo);
                    }
                });
            return convertView;
        }   
    }
    // LOAD FILES FROM DB INTO DATA SOURCES
    public final void loadPendingCids(){
        // Appends to pendingCids without clearing it first, and runs once from initViews.
        ArrayList<UploadedVO> uploadingfiles = DBManager.getInstance().getUploadingFiles();
        for(int d=0;d<uploadingfiles.size();d++){
            UploadedVO vo = uploadingfiles.get(d);
            int p = vo.getPercentage();
            // Uploads at 100 or more and records with an empty cid are left out.
            if(p<100 && !vo.getCid().equals(""))
            pendingCids.add(vo.getCid());
        }
    }
    // RETURN ACTUAL DATA SOURCES FOR ITEM ADAPTERS
    public static ArrayList getPendingCids(FailedUploadsView context){
        return context.pendingCids;
    }
    // RETURN EXTRAS FOR ADAPTER
    public static TextView getEmptyText(FailedUploadsView context){
        return context.emptyText;
    }
    // RETURN TYPEFACE FOR ITEM ADAPTERS
    public static Typeface getTypeface(FailedUploadsView context){
        return context.typeface;
    }
    // RETURN ACTIVITY FOR ITEM ADAPTERS
    public static Activity getActivity(FailedUploadsView context){
        return context.activity;
    }
    //DISPLAY ACTION METHODS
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
        // Reloads the record by cid, sets its uploading flag and saves it, then redraws so getView
        // reads the new flag.
        vo = DBManager.getInstance().getUploadedFile(vo.getCid());
        vo.setUploading(true);
        DBManager.getInstance().saveFileUploading(vo);
        refreshList();
    }
    public void pauseUpload(String cid){
        // Clears every observer and registers one for this cid. setChanged is needed because
        // Observable only delivers notifyObservers after it, and the hasChanged check passes right
        // after.
        deleteObservers();
        Utils.addNamedObserver(this, cid);
        setChanged();
        if(hasChanged()){
            notifyObservers("paused");
        }
    }
    public void resumeUpload(UploadedVO item){
        UploadedVO vo = DBManager.getInstance().getUploadedFile(item.getCid());
        // Clears and saves the flag and redraws before startUpload sets the flag again through
        // markUploading, so the record is saved twice.
        vo.setUploading(false);
        DBManager.getInstance().saveFileUploading(vo);
        refreshList();
        startUpload(vo);
    }
    public void cancelUpload(UploadedVO vo){
                
        // The database rows for the cid are handled first, then the cid leaves pendingCids, then a
        // new adapter replaces the old one, and only then is "stop" sent.
        DBManager.getInstance().updateCidCascade(vo.getCid(), "file_uploading_table","_cid" );
        pendingCids.remove(vo.getCid());
        // Setting a new adapter makes the list call getCount again, which updates the empty hint.
        uploadList.setAdapter(new PendingUploadAdapter(activity));
        stopUpload(vo.getCid());
    } 
     public void stopUpload(String cid){
        deleteObservers();
        Utils.addNamedObserver(this, cid);
        setChanged();
        if(hasChanged()){
            notifyObservers("stop");
        }
    }   
    public void refreshList(){
        ((BaseAdapter)uploadList.getAdapter()).notifyDataSetChanged();
    }
    public final void showDialog(UploadedVO vo){
        Dialog dialog = new Dialog(activity , android.R.style.Theme_Dialog);
        dialog.getWindow().setFlags(32, -16777216);
        dialog.requestWindowFeature(1);
        // Hands this instance and the record to ItemOptionsDialog. setupView must build the view
        // before getView supplies it as the dialog content.
        ItemOptionsDialog option = new ItemOptionsDialog(activity , this , dialog , null , vo , null);
        option.setupView(R.layout.videopauseresume);
        dialog.setContentView(option.getView());
        dialog.show();
    }
}
