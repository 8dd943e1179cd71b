/*
 * Shows a full-screen dialog that downloads a category's home screen package and tracks its
 * progress. onCreate reads the download URL, category id, download type and initial-upgrade flag
 * from the arguments. onCreateView inflates and binds the layout and shows the category's icon and
 * name, and onActivityCreated binds the remaining views and decides whether to start the download
 * at once. Progress arrives as local broadcasts to ProgressReceiver, registered in onResume and
 * unregistered in onPause. At 100 percent the dialog dismisses itself and broadcasts
 * "open_custom_home_screen".
 */
package com.cysaro.dronalite.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.mondelezphil.R;

import app.db.DBManager;
import app.listener.FileDownloadListener;
import androidx.fragment.app.DialogFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;

import java.io.File;

@Deprecated
public class HomeScreenUpdateFragment extends DialogFragment implements View.OnClickListener, FileDownloadListener {
    /**
     * Filled from the arguments in onCreate. categoryId prefixed with "cat" is the download key
     * for both queueing and DBManager.isDownloadFinished, so id "12" gives "cat12".
     */
    public String downloadUrl,categoryId,downloadType;
    /**
     * When true, the download starts without a tap and the title moves through stage messages at
     * 40, 70 and 90 percent.
     */
    public boolean initialUpgrade;
    /**
     * Static, so it is shared by every instance. It is read in onCreateView and onActivityCreated
     * and must be set before the dialog is shown, or the icon and name setup fails and is only
     * logged.
     */
    public static CategoryVO currentCategory;
    /**
     * Created in onCreate and registered only between onResume and onPause.
     */
    public ProgressReceiver receiver;
    /**
     * Set to the host activity in onAttach and used for assets, network checks and broadcasts.
     */
    public Context context;
    public TextView installTextView,closeMessageTextView,skipTextView;
    public RelativeLayout installSection,contentSection,progressSection,skipSection;
    public ProgressBar progressBar;
    public Typeface regularTypeface,lightTypeface;
    //The root view of xml file
    public View rootView;

    /**
     * These five fields are filled by ButterKnife.bind in onCreateView; the remaining view fields
     * are filled by bindViews.
     */
    @BindView(R.id.img_app_logo)
    public ImageThumbLayout imgAppIcon;

    @BindView(R.id.txt_app_name)
    public TextView txtAppName;

    @BindView(R.id.tv_do_not_close)
    public TextView tvDoNotClose;

    @BindView(R.id.tv_necessary)
    public TextView tvNecessary;

    @BindView(R.id.title_textview)
    public TextView titleTextview;

    public HomeScreenUpdateFragment() {
        // Required empty public constructor
    }

    public void logError(Exception e, String methodName){
        Utils.logException(e,methodName,"HomeScreenUpdateFragment");
    }

    /**
     * Needs rootView, so it runs from onActivityCreated, after onCreateView has inflated it.
     */
    public void bindViews(){
        installTextView = rootView.findViewById(R.id.install_textview);
        closeMessageTextView = rootView.findViewById(R.id.close_message_textview);
        skipTextView = rootView.findViewById(R.id.skip_textview);
        installSection = rootView.findViewById(R.id.install_section);
        contentSection = rootView.findViewById(R.id.content_section);
        progressSection = rootView.findViewById(R.id.progress_section);
        skipSection = rootView.findViewById(R.id.skip_section);
        progressBar = rootView.findViewById(R.id.progress_bar);

        //Set visible or hide
        if (downloadType.equalsIgnoreCase("OPT")){
            skipSection.setVisibility(View.VISIBLE);
        }else if (downloadType.equalsIgnoreCase("FORCE")){
            skipSection.setVisibility(View.GONE);
        }

        //Set typefaces
        titleTextview.setTypeface(regularTypeface);
        installTextView.setTypeface(regularTypeface);
        closeMessageTextView.setTypeface(regularTypeface);
        skipTextView.setTypeface(regularTypeface);

        installSection.setOnClickListener(this);
        skipSection.setOnClickListener(this);
        installSection.setBackgroundResource(R.drawable.button_custom_homescreen_pressed);
    }

    /**
     * Hides the content and skip sections before checking the network. When online, it queues the
     * download under "cat"+categoryId with this fragment as listener. When offline, only the title
     * changes.
     */
    public void startUpdate(){
        contentSection.setVisibility(View.GONE);
        skipSection.setVisibility(View.GONE);
        if (Utils.isNetworkUsable(context)){
            if (initialUpgrade){
                titleTextview.setText(getResources().getString(R.string.checking_update));
            }else {
                titleTextview.setText(getResources().getString(R.string.installing_update));
            }
            progressSection.setVisibility(View.VISIBLE);

            Utils.queueVideoDownload(downloadUrl, "cat"+categoryId, null, context, this, 1);
        }else {
            titleTextview.setText(getResources().getString(R.string.you_are_offline));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        // The offline state is shown first, but startUpdate below can still run and will then set
        // the offline title again.
        if (!Utils.isNetworkUsable(context)){
            showOfflineState();
        }

        boolean categoryChanged = false;
        CategoryVO oldCategory = DBManager.getInstance().getOldHomescreenCategory();
        if (oldCategory != null && currentCategory != null){
            try {
                // A failing comparison, such as a null id, is logged and categoryChanged stays
                // false.
                if (!oldCategory.getCategoryId().equals(currentCategory.getCategoryId())){
                    categoryChanged = true;
                }
            }catch (Exception e){
                Utils.logException(e,"onActivityCreated","HomeScreenUpdateFragment");
            }
        }

        if (initialUpgrade || DBManager.getInstance().isDownloadFinished("cat"+categoryId) || categoryChanged){
            startUpdate();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            context = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        // Install starts the download. Skip closes the dialog and broadcasts
        // "action_show_old_homescrn" with no extras.
        switch (view.getId()){
            case R.id.install_section:
                startUpdate();
                break;
            case R.id.skip_section:
                dismiss();
                Utils.sendLocalBroadcast("action_show_old_homescrn",context,null);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, the strings stay null and initialUpgrade stays false.
        if (getArguments() != null) {
            downloadUrl = getArguments().getString("package_download_url");
            categoryId = getArguments().getString("package_category_id");
            downloadType = getArguments().getString("package_download_type");
            initialUpgrade = getArguments().getBoolean("package_initial_upgrade");
        }

        receiver = new ProgressReceiver();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Back dismisses the dialog and also finishes the host activity.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                dismiss();
                getActivity().finish();
            }
        };

        try {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }catch (Exception e){
            Utils.logException(e,"onCreateDialog","HomeScreenUpdateFragment");
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(false);

            // Inflate the layout for this fragment
            rootView =  inflater.inflate(R.layout.fragment_home_screen_update, container, false);
            ButterKnife.bind(this,rootView);

            lightTypeface = Typeface.createFromAsset(context.getAssets(),"Montserrat_Light.ttf");
            Typeface extraLightTypeface = Typeface.createFromAsset(context.getAssets(),"Montserrat_ExtraLight.ttf");
            regularTypeface = Typeface.createFromAsset(context.getAssets(), "Montserrat_Regular.ttf");

            // The icon first comes from a local PNG under filesDir/dhq/Images, named after the
            // image URL, and falls back to the app icon when that file does not decode.
            String path = context.getFilesDir() + "/dhq/Images";
            File dir = new File(path);
            String fileName = Utils.getFileNameWithoutExtension(currentCategory.getImageUrl()) + ".png";
            File imgFile = new File(dir, fileName);
            if (Utils.decodeFileBitmap(imgFile) != null) {
                imgAppIcon.setImageBitmap(Utils.decodeFileBitmap(imgFile));
            } else {

                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.appicon);
                imgAppIcon.setImageBitmap(bmp);
            }
            // When an image URL exists, Glide loads it over the local bitmap, using the app icon
            // as placeholder and caching it on disk.
            if (currentCategory.getImageUrl() != null && !currentCategory.getImageUrl().isEmpty()) {
                DrawableTypeRequest<String> imageRequest = Glide.with(context)
                        .load(currentCategory.getImageUrl());

                imageRequest.placeholder(R.drawable.appicon);
                imageRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
                imageRequest.into(imgAppIcon);
            }
            Utils.checkImageFile(imgFile);
            imgAppIcon.setScaleType(ImageView.ScaleType.FIT_XY);

            // The category name is passed through decodeUnicodeEscapes before display.
            txtAppName.setText(Utils.decodeUnicodeEscapes(currentCategory.getName()));
            txtAppName.setTypeface(Typeface.createFromAsset(context.getAssets(), "Montserrat_Light.ttf"));
            titleTextview.setTypeface(lightTypeface);

        }catch (Exception e){
            logError(e,"onCreateView");
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onFileDownloadCancel() {
        Utils.logByLevel("e","Custom Home Screen","Download canceled");
    }

    @Override
    public void onFileDownloadComplete(Integer notificationId, Context context, String filePath) {
    }

    @Override
    public void onFileDownloadStarted() {
        Utils.logByLevel("e","Custom Home Screen","Download started");
    }


    @Override
    public void onPause() {
        Utils.unregisterLocalReceiver(context,receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            Dialog dialog = getDialog();
            if (dialog != null)
            {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setLayout(width, height);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            }
        }catch (Exception e){
            Utils.logException(e,"onStart","HomeScreenUpdateFragment");
        }
    }

    /**
     * Handles three local actions: closing the app dismisses the dialog, a progress update moves
     * the bar, and "internetLost" shows the offline state. Any failure, such as a null action or a
     * missing bundle, is logged.
     */
    public class ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("finish_all_activities_close_app")){
                    dismiss();
                }else if(intent.getAction().equals("action_progress_update")){
                    Bundle extras = intent.getExtras();
                    // The percentage sits in a nested bundle under "bundle", keyed
                    // "action_progress_update".
                    Bundle bundle = extras.getBundle("bundle");
                    int percentage = bundle.getInt("action_progress_update");
                    Utils.logByLevel("e","Custom Home Screen","Progress:"+percentage);
                    progressBar.setProgress(percentage);

                    // Equality is exact, so a sequence such as 35 then 45 never shows the 40
                    // percent message. Only the initial upgrade gets these stage titles.
                    if (percentage == 40 && initialUpgrade){
                        titleTextview.setText(getResources().getString(R.string.assets_update));
                    }else if (percentage == 70 && initialUpgrade){
                        titleTextview.setText(getResources().getString(R.string.config_update));
                    }else if (percentage == 90 && initialUpgrade){
                        titleTextview.setText(getResources().getString(R.string.ready_update));
                    }

                    // Reaching exactly 100 ends the dialog through onDownloadComplete.
                    if(percentage == 100){
                        onDownloadComplete();
                    }
                }else if (intent.getAction().equals("internetLost")){
                    showOfflineState();
                }
            }catch (Exception e){
                logError(e,"onReceive");
            }
        }
    }

    public final void registerReceiver(){
        try {
            // Listens for the same three actions that ProgressReceiver handles, at priority 1,
            // through Utils.registerLocalReceiver.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1);
            intentFilter.addAction("finish_all_activities_close_app");
            intentFilter.addAction("action_progress_update");
            intentFilter.addAction("internetLost");

            Utils.registerLocalReceiver(context, intentFilter, receiver);
        }catch (Exception e){
            logError(e,"registerLocalBroadCastManager");
        }
    }

    /**
     * Hides all four sections, leaving only the offline title.
     */
    public final void showOfflineState(){
        contentSection.setVisibility(View.GONE);
        progressSection.setVisibility(View.GONE);
        installSection.setVisibility(View.GONE);
        skipSection.setVisibility(View.GONE);
        titleTextview.setText(getResources().getString(R.string.you_are_offline));
    }

    /**
     * Dismisses first, then broadcasts "open_custom_home_screen" with no extras.
     */
    public final void onDownloadComplete(){
        Utils.logByLevel("e","Custom Home Screen","Download completed");
        dismiss();
        Utils.sendLocalBroadcast("open_custom_home_screen",context,null);
    }
}
