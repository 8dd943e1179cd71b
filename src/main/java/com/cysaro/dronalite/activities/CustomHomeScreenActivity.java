/*
 * Acts as the start-up "configuring" screen while app data loads. onCreate binds views with
 * ButterKnife, initialises app state, starts category loading and a ContentFetchTask, routes
 * notification extras and a shortcut intent, and calls setupUi. setupUi starts a timer that moves
 * the progress bar toward 90. A local receiver, registered once on the first resume, waits for the
 * knowledge-base-finished broadcast. It then checks licence and upgrade, fetches categories, and
 * forwards to the MPIN screen, the web view home or HomePackageActivity, copying shortcut and
 * universal-link extras before finishing. Offline broadcasts change the status text, and the timer
 * and receiver are released in onDestroy.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.category.CategoryManager;
import app.category.ContentFetchTask;
import app.db.AppInitializer;
import app.db.DBManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import app.notification.AppState;
import app.notification.NotificationHelper;
import app.notification.SoftInputAdjuster;
import app.notification.StatusBars;
import app.notification.StringUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.cloudant.CloudantSyncWorker;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.mondelezphil.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.Config;

public class CustomHomeScreenActivity extends AbstractAppPauseActivity {
    // Touches the enum so it is initialised together with this class.
    static {
        DownloadToken token = DownloadToken.DO_NOTHING;
    }
    /**
     * Stays true for 2000 ms after a back press; the delayed runnable in onBackPressed resets it.
     */
    public boolean backPressedOnce = false;
    public Typeface titleFont, messageFont;

    /**
     * Created in onCreate and registered in onResume through registerLocalReceivers.
     */
    public HomeScreenReceiver receiver;
    /**
     * register() is called on every resume.
     */
    public SoftInputAdjuster configHelper;

    @BindView(R.id.img_decoration_1)
    public ImageView imgDecoration1;

    @BindView(R.id.img_channel_icon)
    public ImageThumbLayout imgChannelIcon;

    @BindView(R.id.txt_channel_name)
    public TextView txtChannelName;

    @BindView(R.id.pb_configuring)
    public ProgressBar pbConfiguring;
    @BindView(R.id.tv_configuring)
    public TextView tvConfiguring;
    @BindView(R.id.txt_bottom_msg)
    public TextView tvBottomMsg;
    @BindView(R.id.status_bar_gradient_view)
    public RelativeLayout statusBarGradientView;

    /**
     * Looked up in setupUi rather than bound by ButterKnife, so onResume and the receiver depend
     * on setupUi having run in onCreate.
     */
    public RelativeLayout loaderLayout;

    public Timer progressTimer;
    /**
     * Once set to true it stays true for the life of the activity; onDestroy unregisters without
     * clearing it.
     */
    private boolean receiverRegistered = false;
    public SharedPreferences pauseResumePrefs;
    public SharedPreferences deletePdfPrefs;

    /**
     * Of these tokens, this class itself touches only DO_NOTHING, in its static block.
     */
    public enum DownloadToken {
        DO_NOTHING, JUST_AFTER_LOGIN
    }


    private void registerLocalReceivers() {
        // Keeps repeated onResume calls from registering the same receiver twice.
        if (receiverRegistered) {
            return;
        }
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1);
            intentFilter.addAction("finish_all_activities_close_app");
            intentFilter.addAction("action_hit_knowledgebase_task_finished");
            intentFilter.addAction("action_lock_account");
            intentFilter.addAction("profileImageUpdate");
            intentFilter.addAction("internetLost");
            intentFilter.addAction("action_offline");
            intentFilter.addAction("actioncouchdbhitcompleted");
            Utils.registerLocalReceiver(this, intentFilter, receiver);
            receiverRegistered = true;
        } catch (Exception ex) {
            Utils.logException(ex, "registerLocalBroadCastManager", "CustomHomeScreenActivity");
        }
    }

    public final void setupUi() {
        int statusBarColor = Utils.getStatusBarColor(this);
        // A color of 0 leaves the bound gradient view as onCreate set it.
        if (statusBarColor != 0){
            Utils.applyStatusBarGradientColor(this, statusBarGradientView, statusBarColor);
        }
        Config.init(this);
        loaderLayout = findViewById(R.id.home_screen_loader);
        // Started at every setupUi call and cancelled on the non-MPIN custom home screen path or
        // in onDestroy.
        progressTimer = new Timer();
        // Advances the progress bar step by step, stopping at 90 until configuration finishes.
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Ticks every 100 ms on the Timer's background thread, starting at once. The first
                // tick sets 1, then each tick adds 1, so the bar reaches 90 about 8.9 s later (89
                // more ticks) and then holds there. Only the receiver sets 100.
                if (pbConfiguring.getProgress() < 1) {
                    pbConfiguring.setProgress(1);
                } else if (pbConfiguring.getProgress() < 90) {
                    pbConfiguring.setProgress(pbConfiguring.getProgress() + 1);
                }
            }
        }, 0, 100);
        titleFont = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        Typeface.createFromAsset(getAssets(), "Montserrat_ExtraLight.ttf");
        messageFont = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        tvConfiguring.setTypeface(titleFont);
        tvBottomMsg.setTypeface(messageFont);

        // Reports connectivity as true to AppState only when no old home-screen category is
        // stored.
        if (DBManager.getInstance().getOldHomescreenCategory() == null)
            AppState.getInstance().onConnectivityChanged(true);
        // Takes the header text and icon name from the app meta's ApplicationVO. A failure here
        // goes to the try in onCreate and skips the steps after setupUi.
        loadChannelHeader(AppState.getInstance().getMeta().getApplicationVO().getTopBarText(),AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon());

    }

    public final void loadChannelHeader(String topBarText,String topBarIcon) {
        try {
            // A null or empty title leaves the layout's own text and font.
            if (topBarText != null && !topBarText.isEmpty()) {
                txtChannelName.setText(Utils.decodeUnicodeEscapes(topBarText));
                txtChannelName.setTypeface(Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf"));
            }

            // Looks for the icon as a PNG named after topBarIcon, without its extension, under the
            // app's files dir in dhq/Images.
            String path = getFilesDir() + "/" +"dhq" + "/" + "Images"+"/";
            File directory = new File(path);
            File file = new File(directory, Utils.getFileNameWithoutExtension(topBarIcon)+".png");
            // Decodes the file twice, once to test and once to display. If decoding gives null,
            // the bundled appicon is shown instead.
            if (Utils.decodeFileBitmap(file) != null) {
                    imgChannelIcon.setImageBitmap(Utils.decodeFileBitmap(file));
            } else {
                    imgChannelIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.appicon));
            }
            // The Glide request then targets the same view, with appicon as placeholder and every
            // cache variant stored on disk, so the image shown last comes from the splash icon
            // URL.
            String uri=AppState.getInstance().getMeta().getApplicationVO().getSplashAppIconUrl();
            DrawableTypeRequest<String> glideRequest = Glide.with(this).load(uri);
            glideRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
            glideRequest.placeholder(R.drawable.appicon);
            glideRequest.into(imgChannelIcon);
            imgChannelIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            // Deletes the local icon after use, so the next call finds no file and shows appicon
            // until Glide loads.
            Utils.deleteFileOrDirectory(file);
        } catch (Exception ex) {
            Utils.logException(ex, "initUI", "CustomHomeScreenActivity");
        }
    }

    /**
     * Shows or hides the decoration, icon and channel name together.
     */
    public final void setViewsVisibility(int visibility) {
        imgDecoration1.setVisibility(visibility);
        imgChannelIcon.setVisibility(visibility);
        txtChannelName.setVisibility(visibility);
    }

    /**
     * Passes the "homescreen" extras, 6 and the hint flag through Utils.addActionExtras. It then
     * finishes, so back does not return to this screen.
     */
    public final void openWebviewAndFinish(boolean showHintForFirstTime) {
        Intent intent = new Intent(this, ActionButtonWebview.class);
        Utils.addActionExtras(intent, "homescreen",6,showHintForFirstTime);
        startActivity(intent);
        finish();

    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called. The first press only sets the flag and shows a
        // toast, and a second press within 2000 ms finishes with a slide-right animation.
        if (backPressedOnce) {
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }

        backPressedOnce = true;
        Toast.makeText(CustomHomeScreenActivity.this, getResources().getString(R.string.click_again_to_exit), Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception, including one from setupUi, skips the rest of onCreate and is only
        // logged.
        try {
            setContentView(R.layout.activity_custom_home_screen);
            NotificationHelper.checkNotificationEnabled(this);
            ButterKnife.bind(this);
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // getDrawable(int) exists from Lollipop on. Older devices hide the gradient view
                // instead.
                applyStatusGradient(this, statusBarGradientView, (GradientDrawable) getDrawable(R.drawable.splash_gradient));
            } else {
                statusBarGradientView.setVisibility(View.GONE);
            }
            configHelper = new SoftInputAdjuster(this);
            NotificationHelper.checkNotificationEnabled(this);
            AppInitializer.initialize(this);
            // Must exist before onResume registers it.
            receiver = new HomeScreenReceiver();
            Utils.initAppState(this);
            CategoryManager categoryManager = new CategoryManager(this);
            categoryManager.reloadState(this, false);
            categoryManager.startNativeFetch(this);
            // Routes only when notificationPage is true and redirectTo is not "openStatusApp".
            // getString with a default gives "" for a missing cid, so cid "42" or an absent cid
            // both go to handleLaunchIntent; only "0" reaches the action_data or hidden_payload
            // branch.
            if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("notificationPage", false) && !getIntent().getExtras().getString("redirectTo", "").equals("openStatusApp")) {
                if (getIntent().getExtras().getString("cid", "") != null && !getIntent().getExtras().getString("cid", "").equals("0")) {
                    Utils.handleLaunchIntent(this, getIntent());
                } else if (getIntent().getExtras().getString("cid", "") != null && getIntent().getExtras().getString("cid", "").equals("0")) {
                    if (getIntent().getExtras().getBoolean("is_action", false)) {
                        setUrlParamOne(getIntent().getExtras().getString("action_data", "").toString());
                    } else if (getIntent().getExtras().getBoolean("notificationPage", false) && !getIntent().getExtras().getString("hidden_payload", "").isEmpty()) {
                        setUrlParamOne(getIntent().getExtras().getString("hidden_payload").toString());
                    }
                }
            }
            if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                // Lets content draw under the status bar, which is where statusBarGradientView is
                // placed.
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
            // Phones are locked to portrait; devices where R.bool.isTablet is true keep free
            // rotation.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            Utils.onScreenCreated();
            // This must follow Utils.onScreenCreated and ButterKnife.bind, because the timer and
            // fonts use the bound progress bar and labels.
            setupUi();
            Utils.initAppState(this);
            new ContentFetchTask(this, null).execute(false);
            // Stores the "delete_pdf_info_pref" preferences and hands them to
            // Utils.syncPreferences.
            this.deletePdfPrefs =this.getSharedPreferences("delete_pdf_info_pref",  MODE_PRIVATE);
            Utils.syncPreferences(this, this.deletePdfPrefs);

            // Handles the shortcut only for the Intent that created the activity.
            handleShortcutIntent(getIntent());
        } catch (Exception ex){
            Utils.logException(ex,"onCreate","BannerScreen");
        }
    }

    @Override
    public void onDestroy() {
        // Clears the notificationPage flag from this activity's own Intent object.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("notificationPage", false)){
            getIntent().removeExtra("notificationPage");
        }
        Utils.unregisterLocalReceiver(this, receiver);
        // The timer is null if onCreate failed before setupUi. Cancelling an already cancelled
        // Timer has no effect.
        if (progressTimer != null) {
            progressTimer.cancel();
        }

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Does not call setIntent or handleShortcutIntent, so getIntent and the receiver still see
        // the Intent that created the activity.
        super.onNewIntent(intent);
    }


    @Override
    public void onResume() {
        super.onResume();
        // In custom-home-screen mode the loader and header are hidden on every resume.
        if (StatusBars.getShowCustomHomeScreen(getApplicationContext())){
            loaderLayout.setVisibility(View.GONE);
            setViewsVisibility(View.GONE);
        }
        Utils.initializeTracker();
        // Registered once on the first resume and unregistered only in onDestroy.
        registerLocalReceivers();
        // Reloaded on each resume and passed to Utils.handlePauseResume.
        pauseResumePrefs = this.getSharedPreferences(
                "pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.handlePauseResume(this, pauseResumePrefs);
        configHelper.register();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    public class HomeScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only "finish_all_activities_close_app" uses case-sensitive matching; the other
                // actions use equalsIgnoreCase.
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                } else if (intent.getAction().equalsIgnoreCase("action_hit_knowledgebase_task_finished")) {
                    // An expired licence or a required upgrade (the app meta's notice 18 or 286)
                    // stops a sign-in here with the splash's own check, as it stops a start.
                    if (!SplashScreenActivityNew.checkLicenseAndUpgrade(CustomHomeScreenActivity.this, true)) {
                        return;
                    }
                    // Uses the receiver's context argument for the manager but this activity for
                    // the fetch.
                    new CategoryManager(context).fetchCategories(CustomHomeScreenActivity.this);
                    Utils.onScreenCreated();
                    if (StatusBars.getShowCustomHomeScreen(getApplicationContext())) {
                        // Looks up the stored MPIN by device id. The MPIN screen opens only when
                        // MPIN is enabled in the meta and a non-empty MPIN is stored; otherwise
                        // the bar is shown full and the web view home opens with the first-time
                        // hint.
                        String userMpin = DBManager.getInstance().getMpinFromDB(AppState.getInstance().getDeviceId(CustomHomeScreenActivity.this));
                        if (AppState.getInstance().getMeta().getApplicationVO().isMpinEnabled() && !StringUtils.isEmpty(userMpin)) {
                            Intent mpinIntent = new Intent(getApplicationContext(), MPinActivityNew.class);
                            mpinIntent.putExtra("fromSignIn", true);
                            mpinIntent.putExtra("notificationPage",true);
                            startActivity(mpinIntent);
                            finish();
                        } else {
                            loaderLayout.setVisibility(View.GONE);
                            setViewsVisibility(View.GONE);
                            pbConfiguring.setProgress(100);
                            // The timer is stopped here. Other exits leave it scheduled until
                            // onDestroy.
                            progressTimer.cancel();
                            openWebviewAndFinish(true);
                        }
                    } else {
                        Intent intentNew;
                        // Outside custom-home-screen mode, MPIN is asked for only when it is
                        // enabled and no old home-screen category exists. Otherwise
                        // HomePackageActivity receives this Intent's fromSignIn flag, defaulting
                        // to false.
                        if (AppState.getInstance().getMeta().getApplicationVO().isMpinEnabled() && DBManager.getInstance().getOldHomescreenCategory() == null) {
                            intentNew = new Intent(CustomHomeScreenActivity.this, MPinActivityNew.class);
                            intentNew.putExtra("fromSignIn", true);
                        } else {
                            intentNew = new Intent(CustomHomeScreenActivity.this, HomePackageActivity.class);
                            intentNew.putExtra("fromSignIn", getIntent().getBooleanExtra("fromSignIn", false));
                        }
                        // A shortcut launch was already started in onCreate through
                        // handleShortcutIntent. Here the action, app id and shortcut_click=true
                        // are also forwarded to the next screen.
                        if (getIntent().getAction()!=null&&getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")){
                            intentNew.setAction("shortcut_open_microapp");
                            intentNew.putExtra("shortcut_app_id",getIntent().getStringExtra("shortcut_app_id"));
                            intentNew.putExtra("shortcut_click",true);

                        }

                        // Copies universal-link extras only when their boolean flag is true; the
                        // link strings are copied as they are, even if null.
                        if (getIntent().getExtras()!=null&&getIntent().getExtras().getBoolean("loadUniversalLinkInWebView",false)) {
                            intentNew.putExtra("loadUniversalLinkInWebView", true);
                            intentNew.putExtra("universalLink", getIntent().getExtras().getString("universalLink"));
                        }
                        if (getIntent().getExtras()!=null&&getIntent().getExtras().getBoolean("openContentFromUniversalLink",false)) {
                            intentNew.putExtra("openContentFromUniversalLink", true);
                            intentNew.putExtra("openContentKeyFromUniversalLink", getIntent().getExtras().getString("openContentKeyFromUniversalLink"));
                        }
                        startActivity(intentNew);
                        finish();
                    }
                }
             else if (intent.getAction().equalsIgnoreCase("actioncouchdbhitcompleted")) {
                    try {
                        // Has its own try so a sync-worker error is logged under its own tag.
                        CloudantSyncWorker.restartIfNotRunning(getApplicationContext(), null);
                    } catch (Exception ex) {
                        Utils.logException(ex, "recievecouchdbcompletedcall", "ActionButtonWebview");
                    }
                }  else if (intent.getAction().equalsIgnoreCase("internetLost") ||
                        intent.getAction().equalsIgnoreCase("action_offline")) {
                    // The timer keeps running after these broadcasts; only the spinner and text
                    // change.
                    pbConfiguring.setVisibility(View.INVISIBLE);
                    tvConfiguring.setText(getResources().getString(R.string.you_are_offline));
                }
            } catch (Exception ex) {
                Utils.logException(ex, "onReceive", "MyReceiver");
            }
        }
    }

    /**
     * Reloads the meta from the database into AppState before searching it for the shortcut's
     * category. A null or hidden category gets a "not available" toast instead of a launch.
     */
    public final void handleShortcutIntent(Intent intent){
        String action=intent.getAction();
        if (action!=null&&action.equals("shortcut_open_microapp")) {
            AppState.getInstance().setMeta(DBManager.getInstance().getMetaData());

            String shortcut_app_id = intent.getStringExtra("shortcut_app_id");
            CategoryVO category = Utils.findCategoryInMeta(AppState.getInstance().getMeta(), shortcut_app_id);

            if (category != null && !Utils.isYes(category.getIsHidden()))
                Utils.startMicroApp(this,new Intent(this,ActionButtonWebview.class),category);
            else Toast.makeText(this, R.string.short_cut_micro_app_not_available,Toast.LENGTH_SHORT).show();
        }
    }
}
