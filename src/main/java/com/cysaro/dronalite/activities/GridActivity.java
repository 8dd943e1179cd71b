/*
 * Runs the app's home screen, which shows the categories from the stored metadata as pages in a
 * ViewPager with tappable indicator dots, plus a navigation drawer, a top bar with inbox and
 * search buttons, and a status banner. In onCreate, bindViews wires views, typefaces, the drawer
 * and the toolbar before the broadcast receiver is registered and a ContentFetchTask starts. Local
 * broadcasts handled by MyReceiver then rebuild the pager through chooseGridView, either at once
 * through a single-top intent handled in onNewIntent or later through the AppState locked flag
 * read in onResume. They also update the banner, the inbox badge and the migration overlay. Static
 * flags and counters (updateStarted, downloadImagesStarted, completedDownloads, imageLoader)
 * outlive single instances, and onCreate resets the first two. A first-run tutorial built on
 * ShowcaseView moves one step per touch through showTrainingStep.
 */
package com.cysaro.dronalite.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import androidx.viewpager.widget.ViewPager;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseApplication;
import com.cysaro.dronalite.recievers.PollReciever;
import com.cysaro.dronalite.services.DownloadUploadSyncService;
import com.cysaro.dronalite.views.CustomShowcaseDrawer;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.mondelezphil.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;

import de.hdodenhof.circleimageview.CircleImageView;

import app.constants.AppConstants;
import app.category.CategoryManager;
import app.category.ContentFetchTask;
import app.notification.AppState;
import app.notification.FileUtils;
import app.notification.NotificationHelper;
import app.notification.StatusBars;
import app.db.AppInitializer;
import app.db.DBManager;
import app.listener.FileDownloadListener;
import app.ui.fragments.CategoryPagerAdapter;
import app.ui.fragments.FlashMessageFragment;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import common.imageloader.ImageLoader;
import app.ui.CollapseAnimation;
import app.dialog.MessageDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

/**
 * Used to display all categories in form of grid cells
 */
public class GridActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ImageLoader.ImageCallback,
        FileDownloadListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Target size in pixels for category images, set to 64dp scaled by screen density, so a
     * density of 2.0 gives 128 x 128 pixels.
     */
    private int cellHeight = 0, cellWidth = 0;
    public RelativeLayout topBar;
    public RelativeLayout inboxTopBar;
    public RelativeLayout downloadSection;
    public RelativeLayout handleSection;
    public TextView inboxCountText;
    public ImageView handleIcon,myDownloadsIcon,inboxIcon;
    public ImageView topBarLogo;
    public TextView topBarTitle;
    /**
     * Guards action_update_Grid so only one refresh request is sent per guard cycle; onCreate is
     * the only place in this class that sets it back to false.
     */
    public static boolean updateStarted;
    /**
     * Set true just before loadCategoryImages runs, and set back to false in onCreate and when
     * onImageLoaded has counted one callback per category.
     */
    public static boolean downloadImagesStarted;
    /**
     * Shared loader, replaced in bindViews and again on every pager rebuild; chooseGridView stops
     * and releases the old one before it makes a new one.
     */
    public static ImageLoader imageLoader;
    ArrayList<Bitmap> bitmaps;
    /**
     * Visible categories shown by the pager. bindViews creates the list, buildVisibleCategories
     * refills it in place, and chooseGridView may swap it for the AppState list; its size is the
     * finish count in onImageLoaded.
     */
    ArrayList<CategoryVO> categories;
    /**
     * The instance held here when registerActionReceiver runs is the one onDestroy unregisters, so
     * replacing the field between those two calls would leave the registered receiver attached.
     */
    public MyReceiver receiver;
    GifImageView overlayProgress;
    GifImageView thumbnailProgress;
    /**
     * Status banner under the top bar; its current text decides, in the pager reveal task, whether
     * it collapses or stays visible.
     */
    private TextView statusInfo;
    public SharedPreferences pauseResumePrefs;
    public SharedPreferences deletePdfPrefs;
    public RelativeLayout overlay;
    RelativeLayout getMeInButton;
    TextView migratingText;
    TextView whatsNewText;
    TextView upgradingText;
    TextView getMeInText;
    TextView notificationDesc;
    TextView myDownloadDesc;
    TextView menuDesc;
    TextView gotItText;
    ViewPager viewPager;
    LinearLayout dotsLayout;

    /**
     * Index of the page last selected. chooseGridView restores it when it builds a new adapter,
     * and onPageSelected updates it.
     */
    int currentPage = 0;
    private LinearLayout gridContainer;

    /**
     * Counts one-second ticks of the reveal timer started in chooseGridView; it is reset to 0 at
     * each rebuild so the pager appears on the third tick.
     */
    int timerTicks = 0;
    // Fields for navigation drawer
    private ListView menuList;
    private DrawerLayout drawerLayout;
    Button tmpNotificationButton;
    private Typeface lightTypeface;
    private Typeface regularTypeface;
    private Typeface semiBoldTypeface;
    // Typeface module for NavigationDrawer menutext and user details
    private Typeface menuTypeface;
    private Typeface userNameTypeface;
    // Fields for NavigationView
    NavigationView navigationView;
    CircleImageView userImage;
    TextView userNameText;
    TextView emailText;
    TextView navFooterText;
    // User id and device id
    String userId;
    String deviceId;
    LinearLayout topMenuBar;
    /**
     * Fetches category data while the migration overlay is shown in onCreate.
     */
    public CategoryManager categoryManager;
    public CategoryPagerAdapter pagerAdapter;
    AppVO appVo;
    public Toolbar toolbar;
    /**
     * Height passed to CategoryPagerAdapter. bindViews sets it from 60dp plus action bar plus
     * status bar, and chooseGridView overwrites it from the top bar height before each rebuild.
     */
    private int contentHeight;
    private boolean downloadOnCellular;
    private SharedPreferences cellularPrefs;
    private TextView trainingText,trainingGotIt;
    private ShowcaseView trainingShowcase;
    /**
     * Index of the next tutorial step; showTrainingStep reads it and then increments it, so the
     * n-th blocked touch shows step n-1.
     */
    private int tutorialStep = 0;
	private AbstractAppPauseApplication appController;
	/**
	 * Whether the last stop was an orientation change. It is kept across recreation through
	 * onRetainCustomNonConfigurationInstance and read back in onCreate.
	 */
	private boolean configChanging;
	private boolean keepAliveOnStop = false;
	/**
	 * Last pending notification count read from the database; openInboxScreen sets it to 0 once
	 * the notifications are marked clicked.
	 */
	private int pendingNotificationCount;
	/**
	 * Counts image-loaded callbacks other than the top bar icon; onImageLoaded compares it with
	 * the number of categories.
	 */
	public static int completedDownloads=0;
	/**
	 * The toolbar's navigation button, read through reflection in setupNavigationDrawer; tutorial
	 * step 1 points at it.
	 */
	private ImageButton navButton;

	/**
	 * Looks up the platform dimension named status_bar_height by name. getIdentifier returns 0
	 * when no such resource exists, so the result then stays 0 instead of throwing.
	 */
	private static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
    /**
     * Builds the category pager and its page indicator dots
     */
    protected void chooseGridView() {
        // Rebuilds the whole pager from the current metadata; any exception is logged and leaves
        // the pager and dots hidden.
        try {
	        // Height given to the page fragments, for example a 168px top bar plus 32dp at density
	        // 3 (96px) plus a 72px status bar gives 336px.
	        contentHeight = ((topBar.getLayoutParams().height) + Utils.dpToPx(this, 32) + getStatusBarHeight(getApplicationContext()));

            // Pager and dots stay invisible until the timer below reveals them; detaching the old
            // adapter first keeps the old pages from showing while the new ones are built.
            gridContainer.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.INVISIBLE);
            dotsLayout.setVisibility(View.INVISIBLE);
            viewPager.setAdapter(null);
            timerTicks = 0;
            MetaVO metaVO = DBManager.getInstance().getMetaData();
            String catListType = metaVO.getApplicationVO().getCatListType();
            // Old dots are removed up front, so an empty list type or empty metadata leaves no
            // stale dots behind.
            dotsLayout.removeAllViews();

            // An empty list type builds nothing; the pager then stays invisible with no adapter.
            if (!catListType.equals("")) {
                int categoryArraySize = metaVO.getCategoryarray().size();
                int actionArraySize = metaVO.getActionarray().size();
                // A pager is built when at least one of the category or action arrays has entries.
                if (categoryArraySize > 0 || actionArraySize > 0) {
                    // On the first build the visible list comes from the metadata; afterwards the
                    // list already in AppState is reused. Both paths sort, normalize and store the
                    // list back, so AppState and this activity share one list object.
                    if (AppState.getInstance().getCategories().size() == 0) {
                        buildVisibleCategories(metaVO.getCategoryarray(),
                                categories);
                        Utils.sortCategories(categories);
                        Utils.normalizeCategories(categories);
                        AppState.getInstance().setCategories(categories);
                    } else {
                        categories = AppState.getInstance()
                                .getCategories();
                        Utils.sortCategories(categories);
                        Utils.normalizeCategories(categories);
                        AppState.getInstance().setCategories(categories);
                    }
                    // The previous static loader is stopped and released before it is replaced; a
                    // failure here is only logged and does not stop the rebuild.
                    try {
                        if (imageLoader != null) {
                            imageLoader.stop();
                            imageLoader.release();
                        }
                    } catch (Exception ex) {
                        logException(ex, "chooseGridView");
                    }
                    imageLoader = new ImageLoader(this);
                    // A non-null adapter means the pager was set up before, so page margin and
                    // offscreen limit are applied only on the first build.
                    if (pagerAdapter != null) {
                        dotsLayout.removeAllViews();
                    } else {
                        viewPager.setPageMargin(Utils.dpToPx(this, 30));
                        viewPager.setOffscreenPageLimit( 4);
                    }
                    // A new adapter is made on every rebuild with the current categories, list
                    // type and contentHeight, replacing any earlier one.
                    pagerAdapter = new CategoryPagerAdapter(this, getSupportFragmentManager(),categories, getResources(), catListType, bitmaps, false, contentHeight);
                    viewPager.setAdapter(pagerAdapter);
                    // The task runs at 0, 1 and 2 seconds; timerTicks++ == 2 is true only on the
                    // third run (ticks 0, 1, 2), so the pager shows about two seconds after the
                    // rebuild and the task then cancels itself. It runs on the timer thread, so
                    // all view work is posted to the UI thread.
                    Timer timer = new Timer();
                    TimerTask timertask = new TimerTask() {

                        @Override
                        public void run() {
                            if (timerTicks++ == 2) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Hiding and then showing the pager makes it lay out again
                                        // before the fade animation is attached.
                                        viewPager.setVisibility(View.GONE);
                                        viewPager.setVisibility(View.VISIBLE);
                                        viewPager.setAnimation(AnimationUtils.loadAnimation(GridActivity.this, R.anim.fade_out));
                                        dotsLayout.setVisibility(View.VISIBLE);
                                        // The banner collapses only when it shows neither the
                                        // offline text nor the loading-icons text, so those two
                                        // messages stay on screen.
                                        if (!statusInfo.getText().toString().equalsIgnoreCase(getResources().getString(R.string.you_are_offline)) && !statusInfo.getText().toString().equalsIgnoreCase(getResources().getString(R.string.loading_icons))) {
                                            CollapseAnimation collapseAnimation = new CollapseAnimation(statusInfo, 700, CollapseAnimation.COLLAPSE);
                                            collapseAnimation.setStartHeight(statusInfo.getHeight());
                                            statusInfo.startAnimation(collapseAnimation);
                                        }
                                    }
                                });
                                this.cancel();
                            }

                        }
                    };
                    // Fixed rate, first run at once and then every 1000 ms until the task cancels
                    // itself on its third run.
                    timer.scheduleAtFixedRate(timertask, 0, 1000);
                    // Each dot is a 16dp square with 4dp padding on every side.
                    int padding = Utils.dpToPx(this, 4);
                    int width_height = Utils.dpToPx(this, 16);
                    // Dots are added only when the page count differs from 1; with 0 pages the
                    // loop adds nothing. Each dot's tag is its Integer page index, which onClick
                    // and onPageSelected use with findViewWithTag.
                    if (pagerAdapter.getCount() != 1) {
                        for (int i = 0; i < pagerAdapter.getCount(); i++) {
                            ImageButton button = new ImageButton(this);
                            button.setTag(i);
                            button.setImageResource(R.drawable.dot_selector);
                            button.setBackgroundResource(0);
                            button.setPadding(padding, padding, padding, padding);
                            button.setLayoutParams(new LinearLayout.LayoutParams(width_height, width_height));
                            if (i == 0) {
                                button.setSelected(true);
                            }
                            button.setOnClickListener(this);
                            dotsLayout.addView(button);
                        }
                    }
                    // Returns to the page that was current before the rebuild, animated.
                    viewPager.setCurrentItem(currentPage, true);
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageScrollStateChanged(int pos) {
                        }

                        @Override
                        public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
                        }

                        // Keeps exactly one dot selected, the one whose tag equals the new page
                        // index, and records that index for the next rebuild.
                        @Override
                        public void onPageSelected(int pos) {
                            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                                if (i != pos) {
                                    ((ImageView) dotsLayout.findViewWithTag(i)).setSelected(false);
                                }
                            }
                            ((ImageView) dotsLayout.findViewWithTag(pos)).setSelected(true);
                            currentPage = pos;
                        }
                    });

                }
            }

        } catch (Exception e) {
            logException(e, "chooseGridView");
        }
    }

    /**
     * Used to override the back key
     */
    @Override
    public void onBackPressed() {
        closeScreen(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 286 closes this screen too
        if (resultCode == 286) {
            closeScreen(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called on configuration change and rebuilds the category pager
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for changes the activity handles itself instead of being
        // recreated; rebuilding lets contentHeight and the pages follow the new size.
        super.onConfigurationChanged(newConfig);
        chooseGridView();
    }

    /**
     * Called on connection of googleapiclient
     */
    @Override
    public void onConnected(Bundle bundle) {
        Utils.onGoogleApiClientConnected(this);
    }

    /**
     * Called on connection failed of googleapiclient
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Utils.logByLevel("d", "mGoogleApiClient",
                "Connection failed result - " + result.toString());
    }

    /**
     * Called on connection suspended of googleapiclient
     */
    @Override
    public void onConnectionSuspended(int i) {
        Utils.logByLevel("d", "mGoogleApiClient",
                "Connection Suspended result - " + i);
    }

    /**
     * Called when activity is created
     *
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The AppState data listener is cleared before anything else in onCreate.
    	AppState.getInstance().setDataListener(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gridlayout_new);
        // appVo must be set before bindViews, because bindViews and setupNavigationDrawer read its
        // header color, header style and social flag.
        appVo = AppState.getInstance().getMeta().getApplicationVO();
        bindViews();

        // initialize also runs later in onCreate and in every loadUserDeviceInfo call from
        // onResume.
        AppInitializer.initialize(this);
        categoryManager = new CategoryManager(this);


        AppState.getInstance().onActivityChanged(this);

        // Get stored user id and device id
        deviceId = AppState.getInstance().getDeviceId(this);
        userId = AppState.getInstance().getScreenName();

        // Replaces the receiver that bindViews made; this instance is the one
        // registerActionReceiver registers below.
        receiver = new MyReceiver();

        new ActionButtonWebview();
        Utils.onScreenCreated();
        // When no screen name is stored but the user table has a row for this device, the user id
        // found there becomes the screen name.
        if ((userId == null || userId.equals("")) && (DBManager.getInstance().rowExists(deviceId, "user_id_table", "device_id"))) {
            userId = DBManager.getInstance().getUserIdByDevice(deviceId);
            AppState.getInstance().setScreenName(userId);
        }
        

        // Tablets keep the orientation the system gives them; phones are locked to portrait.
        if (getResources().getBoolean(R.bool.isTablet)) {

        } else {
            // code for phone
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        StatusBars.applyStatusBarStyle(this);
        // The cast throws ClassCastException unless the application class extends
        // AbstractAppPauseApplication.
        appController = (AbstractAppPauseApplication) getApplication();
		// ccc is what onRetainCustomNonConfigurationInstance returned in the previous instance; it
		// is null on a fresh start, which counts as false.
		final Boolean ccc = (Boolean) getLastCustomNonConfigurationInstance();
		configChanging = ccc == null ? false : ccc.booleanValue();

		try {
			// Launch extras are checked in order: notificationPage opens the inbox, else
			// isFromLocalZipNotificaiton (key spelled as stored) routes through the splash logic,
			// and zipNotificationClicked triggers nothing here.
			if (getIntent() != null && getIntent().getExtras() != null) {
				if (getIntent().getExtras().getBoolean("notificationPage", false)){
					openInboxScreen();
				}
				else if (getIntent().getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
					handleLocalZipNotification();
				} else {
					if(getIntent().getExtras().getBoolean("zipNotificationClicked",false)){
					}
				}
			}
		} catch (Exception ex) {
			logException(ex, "onCreate");
		}
        try {
            // FLAG_SECURE makes the window content excluded from screenshots and blocked on
            // non-secure displays.
            if(appVo.getScreenshotDisabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            	getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            AppInitializer.initialize(this);
            // With FLAG_NO_CREATE the lookup returns null when no matching PendingIntent (request
            // code 0, the poll alarm's broadcast) exists. Polling is scheduled only in that case, so
            // repeated creates do not schedule it twice.
            boolean alarmUp = (PendingIntent.getBroadcast(this, 0, new Intent(this, PollReciever.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null);
            if (!alarmUp) {
                PollReciever.schedulePolling(getApplicationContext());
            }

            // Registered before the fetch task starts, so broadcasts the task sends while running
            // reach this activity.
            registerActionReceiver();

            // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of
            // queuing it on the default serial executor.
            new ContentFetchTask(GridActivity.this,null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
            Utils.logByLevel("e", "Grid Activity", "On create Called");
            
            // During a migration the overlay blocks the screen and category data is fetched; the
            // migration_done_finish_splash broadcast later clears the flag and offers the Get Me
            // In button.
            if (isMigrateFlagSet()) {
                overlay.setVisibility(View.VISIBLE);

                if (overlayProgress != null)
                    overlayProgress.setVisibility(View.VISIBLE);
                categoryManager.fetchCategoryData(this);


            }
            Utils.initAppState(GridActivity.this);
            DBManager.getInstance().markPendingZipNotificationsClicked();
            // Both static guards survive across instances, so each new home screen starts with
            // them cleared.
            downloadImagesStarted = false;
            updateStarted = false;
            // finish does not return early, so the rest of this block still runs for a muted app.
            if (AppState.getInstance().isMuted()) {
                GridActivity.this.finish();
            }

            Utils.initAppState(GridActivity.this);
            deletePdfPrefs = getSharedPreferences("delete_pdf_info_pref", Context.MODE_PRIVATE);
            Utils.syncPreferences(GridActivity.this,deletePdfPrefs);
        } catch (Exception e) {
            logException(e, "onCreate");
        }
        try {
            // The cellular download setting is read from its preferences file and applied;
            // failures here are logged under this class's simple name.
            cellularPrefs = getSharedPreferences("download_on_cellular_info_pref", MODE_PRIVATE);
            downloadOnCellular = Utils.isDownloadOnCellularEnabled(this, cellularPrefs);
            Utils.applyCellularSetting(this,downloadOnCellular);
        } catch (Exception e) {
            Utils.logException(e, "onCreate", GridActivity.class.getSimpleName());
        }

    }

    /**
     * Called on creation of the recorder context menu
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Item ids 1 to 6 identify the recorder actions; capture image (id 6) is added before
        // browse image (id 5), so ids do not follow display order. onContextItemSelected returns
        // true without acting on any id.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getResources().getString(
                R.string.common_recorder));
        menu.add(0, 1, 0, getResources().getString(
                R.string.record_video_text));
        menu.add(0, 2, 0, getResources().getString(
                R.string.browse_video_text));
        menu.add(0, 3, 0, getResources().getString(
                R.string.record_audio_text));
        menu.add(0, 4, 0, getResources().getString(
                R.string.browse_audio_text));
        menu.add(0, 6, 0, getResources().getString(
                R.string.capture_image_text));
        menu.add(0, 5, 0, getResources().getString(
                R.string.browse_image_text));
    }

    /**
     * Called on creating optionMenu on topbar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;

    }

    /**
     * Called on destroy to unregister receiver
     */
    @Override
    protected void onDestroy() {
    	// The extra is removed from this activity's launch intent, so the launch intent no longer
    	// carries it.
    	getIntent().removeExtra("notificationPage");
        // Unregisters the receiver held in the field, which must be the same object that was
        // registered.
        Utils.unregisterLocalReceiver(this, receiver);
        AppState.getInstance().setVisible(false);
        super.onDestroy();

    }

    /**
     * Called on finish downloading a category package and requests unzipping
     * of it
     */
    @Override
    public void onFileDownloadComplete(Integer completedPer, Context context,
                                       String cid) {

        // Only a finished download (100 percent) is handled; cid must have at least three
        // characters, since the first three are cut off, so cat42 gives the id 42.
        if (completedPer == 100) {

            String actualCid = cid.substring(3);


            // The video table is keyed by the prefixed id, so cat plus the stripped id rebuilds
            // the original form.
            if (DBManager.getInstance().rowExists("cat" + actualCid, "video_downloading_table",
                    "_videocid")) {

                DBManager.getInstance().updateCidCascade("cat" + actualCid, "video_downloading_table", "_videocid");

            }

            // Top-level actions whose id matches get their downloadZip flag cleared, and the whole
            // metadata is saved after each match; the loop does not stop, so duplicates are all
            // cleared.
            boolean isSubCategory = true;
            for (int i = 0; i < AppState.getInstance()
                    .getMeta().getActionarray().size(); i++) {
                if (AppState
                        .getInstance().getMeta().getActionarray().get(i)
                        .getCategoryId().equals(actualCid)) {
                    AppState.getInstance()
                            .getMeta().getActionarray().get(i)
                            .setDownloadZip(false);
                    DBManager.getInstance().insertMetaData(
                            AppState.getInstance()
                                    .getMeta());
                    isSubCategory = false;
                }

            }
            // Only when no top-level action matched, the children of every folderview action are
            // searched; the first match in each parent is cleared and saved, and the search goes
            // on with the other parents.
            if (isSubCategory) {
                for (int i = 0; i < AppState.getInstance()
                        .getMeta().getActionarray().size(); i++) {
                    if (AppState
                            .getInstance().getMeta().getActionarray().get(i)
                            .getDescription().equalsIgnoreCase("folderview")) {
                        CategoryVO parentCat = AppState
                                .getInstance()
                                .getMeta().getActionarray().get(i);
                        for (int j = 0; j < parentCat.getActionarray()
                                .size(); j++) {
                            if (parentCat.getActionarray().get(j)
                                    .getCategoryId().equals(actualCid)) {
                                parentCat.getActionarray().get(j)
                                        .setDownloadZip(false);
                                DBManager.getInstance().insertMetaData(
                                        AppState.getInstance()
                                                .getMeta());
                                break;
                            }
                        }
                    }

                }

            }
            // The unzip broadcast carries the original prefixed cid, not the stripped id.
            Bundle bundle = new Bundle();
            bundle.putString("cid", cid);
            Utils.sendLocalBroadcast(
                    "Action_Start_Unzip_Package",
                    GridActivity.this, bundle);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras are checked in order finish, login, refreshAdapter; MyReceiver sends them to this
        // activity with single-top flags so they arrive here instead of in a new instance.
        if (intent.getBooleanExtra("finish", false)) {
            closeScreen(true);
        } else if (intent.getBooleanExtra("login", false)) {
            Utils.logByLevel("e", "Grid Activity", "Inside the Grid Activity");
            Intent loginIntent = new Intent(this, DronaLoginActivity.class);
            // The login screen is started first, then this screen is closed.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loginIntent);
            closeScreen(true);
        } else if (intent.getBooleanExtra("refreshAdapter", false)) {
            chooseGridView();
            // The extra is removed from the delivered intent; getIntent still returns the launch
            // intent because setIntent is not called.
            intent.removeExtra("refreshAdapter");
        }
    }

    /**
     * Called on onPause of Activity
     */
    @Override
    protected void onPause() {
        // Background bookkeeping runs only when the whole app has left the foreground, not when
        // another screen of the app covers this one.
        Utils.handleActivityPause(this);
        if (!Utils.isAppInForeground(this)) {
            Utils.onAppSentToBackground(this);
            pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
            Utils.setAppInBackground(this, pauseResumePrefs, true);
        }
        super.onPause();
    }

    /**
     * Called on onResume of Activity
     */
    @Override
    protected void onResume() {
        // User and device ids are loaded again on every resume, so the user id from the database
        // replaces what onCreate found.
        loadUserDeviceInfo();//Loading User Values
        Utils.initializeTracker();
        AppState.getInstance().setVisible(true);
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.handlePauseResume(this, pauseResumePrefs);
        // Track the Home Screen
        AppConstants.trackScreen("catHomeScreenFilesPackage");
        // Online hides the banner. Offline shows it in white with whatever text it already holds.
        if (Utils.isNetworkUsable(GridActivity.this)) {
            statusInfo = (TextView) findViewById(R.id.statusInfo);
            statusInfo.setVisibility(View.GONE);
        } else {
            statusInfo.setTextColor(Color.WHITE);
            statusInfo.setVisibility(View.VISIBLE);
        }
        updateInboxBadge();
        // The locked flag is set by MyReceiver when a grid update arrives while another activity
        // is on top; the pending rebuild happens here and the flag is cleared.
        if (AppState.getInstance().isLocked()) {
            Utils.logByLevel("e", "Home screen Refresh", "Grid Activity");
            chooseGridView();
            AppState.getInstance().setLocked(false);
        }

        // super.onResume runs last, after the rebuild and badge update.
        super.onResume();
    }
    @Override
	public Object onRetainCustomNonConfigurationInstance() {
		// The boxed value is handed to the next instance and read back in onCreate as ccc.
		return configChanging ? true : false;
	}
    @Override
	protected void onStart() {
		super.onStart();
		// Tells the application an activity started, paired with activityStopped in onStop.
		appController.activityStarted();
	}
    @Override
    protected void onStop() {
        Utils.logByLevel("e", "Grid Activity", "Onstop Called");
        // Clears the new-category markers on each stop, so a category counts as new only until the
        // user leaves this screen once.
        markCategoriesSeen();
        // configChanging is reset and then recomputed from isConfigChanging before super.onStop,
        // so the retained value reflects only this stop.
        configChanging = false;
		if (keepAliveOnStop) {
			appController.activityStopped();
		} else {
            configChanging = isConfigChanging();
            appController.activityStopped();
            super.onStop();

		}


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            // Drawer user details are refreshed on every focus gain and loss; failures are logged
            // instead of propagating.
            refreshUserInfo();
        } catch (Exception ex) {
            logException(ex, "onWindowFocusChanged");
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadError() {

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public void onFileDownloadCancel() {

    }

    @Override
    public void onFileDownloadStarted() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Closes the screen through the default back handling
     * @param isFinish
     */

    private void closeScreen(boolean isFinish) {
        // Both values of isFinish run the default back handling, which pops the fragment back
        // stack if it has entries and otherwise finishes the activity.
        super.onBackPressed();
    }

    /**
     * Setup drawer and add funtionality to it
     */
    private void setupNavigationDrawer() {

        // Footer shows the app name string, then the letter v and the version name string.
        navFooterText.setText(getResources().getString(R.string.txt_drona_mobile)+" v"+ getResources().getString(R.string.version_name));
        topMenuBar.setBackgroundResource(R.drawable.user_profile_pressed);
        // Tapping the profile header opens the user details screen through gotoNextScreen.
        topMenuBar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gotoNextScreen(GridActivity.this);
            }
        });
        menuList.setAdapter(new MenuAdapter());

        // Creating anonymous inner class to handle drawer toggle
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,toolbar,R.string.openDrawer,R.string.closeDrawer
        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }

        };

        // With a dark header style or dark mode the drawer arrow and item icons turn white. Every
        // state maps to white, and ColorStateList uses the first matching state, so enabled items
        // always match the first entry.
        if(appVo.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)){

            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_enabled},
                    new int[] { -android.R.attr.state_enabled}, // disabled
                    new int[] {-android.R.attr.state_checked }, // unchecked
                    new int[] { android.R.attr.state_pressed }  // pressed

            };
            int[] colorList = new int[] {
                    Color.WHITE,
                    Color.WHITE,
                    Color.WHITE,
                    Color.WHITE
            };
            ColorStateList csl = new ColorStateList(states, colorList);

            drawerToggle.setHomeAsUpIndicator(R.drawable.hamberger_icon);
            DrawerArrowDrawable drawerArrowDrawable = new DrawerArrowDrawable(navigationView.getContext());
            drawerArrowDrawable.setColor(getResources().getColor(R.color.white));
            drawerToggle.setDrawerArrowDrawable(drawerArrowDrawable);
            navigationView.setItemIconTintList(csl);

        }
        // syncState makes the toggle icon match whether the drawer is currently open or closed.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        try{
            // Reads Toolbar's private mNavButtonView field to get the navigation button; if the
            // field is missing or unreadable the stack trace is printed and navButton stays null.
            Field f = Toolbar.class.getDeclaredField("mNavButtonView");
            f.setAccessible(true);

            navButton = (ImageButton) f.get(toolbar);

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Loads the category images shown on the icons
     */
    private void loadCategoryImages() {
        // Rebuilds the visible list, which also loads images of hidden categories, then starts one
        // image load per visible category.
        float multiplicationFactor = GridActivity.this.getResources()
                .getDisplayMetrics().density;
        MetaVO metaVO = DBManager.getInstance().getMetaData();

        buildVisibleCategories( metaVO.getCategoryarray(),categories);

        // Both branches load at 64dp cells, since buildVisibleCategories has just set that size;
        // they differ only in the eighth argument, true for Grid and false otherwise.
        if (metaVO.getApplicationVO().getCatListType()
                .equalsIgnoreCase("Grid")) {
            cellWidth = cellHeight = (int) (64.0f * multiplicationFactor);

        }
        for (int i = 0; i < categories.size(); i++) {
            CategoryVO category = categories.get(i);
            ImageLoader loader;
            // A new loader is made for each category, with this activity as first argument; the
            // activity also implements ImageLoader.ImageCallback.
            loader = new ImageLoader(this);

            if (metaVO.getApplicationVO().getCatListType()
                    .equalsIgnoreCase("Grid")) {
                loader.loadImage(
                        this,
                        Utils.getFileNameWithoutExtension(category
                                .getImageUrl()), category.getImageUrl(), 0,
                        cellWidth, cellHeight,
                        292,
                        true, R.drawable.categoryimage,true);
            } else {
                loader.loadImage(
                        this,
                        Utils.getFileNameWithoutExtension(category
                                .getImageUrl()), category.getImageUrl(), 0,
                        cellWidth, cellHeight,
                        292, false,
                        R.drawable.categoryimage,true);
            }

        }
    }

    /**
     * Clears dest and fills it with entries whose isHidden is 0, first from src and then from the
     * action array of freshly read database metadata. Entries with isHidden 1 are left out but
     * still get their image loaded, and other values are neither added nor loaded. For example src
     * [A(0), B(1)] and actions [C(0)] give [A, C] plus a load for B.
     */
    private ArrayList<CategoryVO> buildVisibleCategories( ArrayList<CategoryVO>src, ArrayList<CategoryVO>dest) {
        int i = 0;


        ImageLoader loader = new ImageLoader(this);
        float multiplicationFactor = GridActivity.this.getResources()
                .getDisplayMetrics().density;

        // Sets the shared cell size as a side effect, so callers that use cellWidth and cellHeight
        // afterwards get 64dp.
        cellWidth = cellHeight = (int) (64.0f*multiplicationFactor);

        dest.clear();
        for (i = 0; i < src.size(); i++) {
            CategoryVO category = src.get(i);
            if(category.getIsHidden()==0)
                dest.add(src.get(i));
            else if(category.getIsHidden()==1){

                loader.loadImage(
                        this,
                        Utils.getFileNameWithoutExtension(category
                                .getImageUrl()), category.getImageUrl(), 0,
                        cellWidth, cellHeight,
                        292, true,
                        R.drawable.categoryimage,true);
            }

        }

        // The action entries always come from the database, not from the caller's src list.
        MetaVO metaVO = DBManager.getInstance().getMetaData();
        for (i = 0; i < metaVO.getActionarray().size(); i++) {
             CategoryVO category = metaVO.getActionarray().get(i);
            if(category.getIsHidden()==0)
                dest.add(category);
            else if(category.getIsHidden()==1){
                loader.loadImage(
                        this,
                        Utils.getFileNameWithoutExtension(category
                                .getImageUrl()), category.getImageUrl(), 0,
                        cellWidth, cellHeight,
                        292, true,
                        R.drawable.categoryimage,true);
            }


        }
        return dest;
    }
    /**
     * Reads the isMigrate flag; a missing preferences file or key counts as false.
     */
    private boolean isMigrateFlagSet() {
        boolean finish = false;
        finish = getSharedPreferences(
                "migrateInfoPref",
                Context.MODE_PRIVATE).getBoolean("isMigrate", false);

        return finish;
    }

    /**
     * Resets ids from the database each resume; the receiver is created only when the field is
     * still null.
     */
    private void loadUserDeviceInfo() {

        AppInitializer.initialize(GridActivity.this);
        deviceId = AppState.getInstance().getDeviceId(this);
        userId = DBManager.getInstance().getUserIdByDevice(deviceId);

        if (receiver == null)
            receiver = new MyReceiver();

        // The fallback repeats the database lookup and additionally stores the result as the
        // screen name.
        if ((userId == null || userId.equals("")) && (DBManager.getInstance().rowExists(deviceId, "user_id_table", "device_id"))) {
            userId = DBManager.getInstance().getUserIdByDevice(deviceId);
            AppState.getInstance().setScreenName(userId);
        }

    }
    /**
     * Passes the launch extras to routeToMPin on a SplashScreenActivityNew object created
     * directly, not through an intent.
     */
    private void handleLocalZipNotification(){
    	if(null != getIntent() && null != getIntent().getExtras()){
    		new SplashScreenActivityNew().routeToMPin(this, getIntent().getExtras());
    	}
    }
    /**
     * Opens the inbox list and then clears all pending inbox state: notifications are marked
     * clicked in the database, the count is zeroed, the badge is hidden and the launcher badge is
     * cleared.
     */
    private void openInboxScreen(){
    	AppState.getInstance().setUserId("");
        AppState.getInstance().setPaused(true);
        AppState.getInstance().setRefreshing(false);

        Intent intent = new Intent(GridActivity.this,
                ListActivity.class);
        intent.putExtra("isInbox", true);
        // When launched from a notification, the message and cid extras are forwarded so the inbox
        // can show that item.
        if(null != getIntent() && null != getIntent().getExtras()
        		&& getIntent().getExtras().getBoolean("notificationPage", false)){
        	intent.putExtra("notificationPage", true);
        	intent.putExtra("message", getIntent().getExtras().getString("message"));
        	intent.putExtra("cid", getIntent().getExtras().getString("cid"));
        }
        Utils.startActivitySafely(GridActivity.this, intent, false);
        // Removing the extra keeps a later check of the launch intent from opening the inbox
        // again.
        getIntent().removeExtra("notificationPage");
    	DBManager.getInstance().markPendingInboxNotificationsClicked();
    	DBManager.getInstance().markPendingNotificationsClicked();
    	pendingNotificationCount=0;
    	// The zoom-out runs only if the badge was visible, so a hidden badge does not animate
    	// before being set to GONE.
    	if (inboxCountText.getVisibility() == View.VISIBLE) {

            inboxCountText.startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.zoom_out));

        }
        inboxCountText.setVisibility(View.GONE);
        NotificationHelper.clearAppBadge(this);
        
    }
    /**
     * Logs with this class's name as tag, so every handler can report failures the same way.
     */
    public void logException(Exception ex, String funcName) {
        Utils.logException(ex, funcName, "GridActivity");
    }
    /**
     * Binds views and styles the screen. Typefaces are created before refreshUserInfo, which
     * applies menuTypeface and userNameTypeface, and toolbar plus appVo must be ready before
     * setupNavigationDrawer.
     */
    private void bindViews() {
        RelativeLayout fullScreen = (RelativeLayout) findViewById(R.id.fullScreen);
        topBar = (RelativeLayout) findViewById(R.id.topBar);
        inboxTopBar=(RelativeLayout)findViewById(R.id.layoutInboxTopbar);
        downloadSection=(RelativeLayout)findViewById(R.id.myDownloadSection);
        inboxCountText=(TextView)findViewById(R.id.inboxnumber);
        handleIcon=(ImageView)findViewById(R.id.handle);
        handleSection=(RelativeLayout)findViewById(R.id.handleSection);
        topBarLogo  =(ImageView)findViewById(R.id.topbarlogo);
        topBarTitle =(TextView)findViewById(R.id.yourLogo);
        statusInfo = (TextView) findViewById(R.id.statusInfo);
        thumbnailProgress  = (GifImageView)findViewById(R.id.thumbnailprogress);
        overlayProgress    = (GifImageView) findViewById(R.id.progressbarOverlay);
        RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.container_lstv_Categories);
        ListView listViewCategories = (ListView) findViewById(R.id.lstv_Categories);

        overlay = (RelativeLayout) findViewById(R.id.overlay);
        getMeInButton = (RelativeLayout) findViewById(R.id.btnGetMeIn);
        migratingText = (TextView) findViewById(R.id.migratingText);
        whatsNewText = (TextView) findViewById(R.id.whatsNewText);
        upgradingText = (TextView) findViewById(R.id.upgradingText);
        getMeInText = (TextView) findViewById(R.id.txtGetMeIn);
        LinearLayout bottomBarContainer = (LinearLayout) findViewById(R.id.bottomBarButtonContainer);

        RelativeLayout gotIt = (RelativeLayout) findViewById(R.id.btnGotIt);
        notificationDesc = (TextView) findViewById(R.id.txtNotificationDescription);
        myDownloadDesc = (TextView) findViewById(R.id.txtMyDownloadDescription);
        menuDesc = (TextView) findViewById(R.id.txtMenuHomescreenDescription);
        gotItText = (TextView) findViewById(R.id.txtGotIt);
        viewPager = (ViewPager) findViewById(R.id.viewPagger);
        dotsLayout = (LinearLayout) findViewById(R.id.llDots);
        gridContainer = (LinearLayout) findViewById(R.id.gridViewContainer);
        ProgressBar progressbarwebview = (ProgressBar) findViewById(R.id.progressbarwebview);
        ProgressBar zipProgressBar = (ProgressBar) findViewById(R.id.zipProgressBar);
        TextView txtPercentage = (TextView) findViewById(R.id.txtPercentage);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView trainingImage = (ImageView) findViewById(R.id.training_image);
        trainingGotIt = (TextView) findViewById(R.id.got_it_text);
        trainingText = (TextView) findViewById(R.id.training_text);
        // Bindings for class Navigation view

        navFooterText = (TextView)findViewById(R.id.nav_footer_textview);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        topMenuBar = (LinearLayout)findViewById(R.id.topMenubar);
        userImage = (CircleImageView)findViewById(R.id.user_image);
        userNameText = (TextView) findViewById(R.id.user_name);
        emailText =(TextView)findViewById(R.id.email_id);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        menuList = (ListView) findViewById(R.id.menulist);
        myDownloadsIcon = (ImageView) findViewById(R.id.imgMydownloads);
        inboxIcon = (ImageView)findViewById(R.id.inboxbtn);
        // Bindings closed for class Navigation view

        Typeface extraLightTypeface = Typeface.createFromAsset(getAssets(),
                "Montserrat_ExtraLight.ttf");

        lightTypeface = Typeface.createFromAsset(getAssets(),
                "Montserrat_Light.ttf");

        regularTypeface = Typeface.createFromAsset(getAssets(),
                "Montserrat_Regular.ttf");

        semiBoldTypeface = Typeface.createFromAsset(getAssets(),
                "Montserrat_SemiBold.ttf");
        menuTypeface = Typeface.createFromAsset(getAssets(),
                "Montserrat_Light.ttf");
        userNameTypeface = Typeface.createFromAsset(getAssets(),
                "Montserrat_Regular.ttf");
        refreshUserInfo();

        setupNavigationDrawer();

        receiver = new MyReceiver();
        tmpNotificationButton = (Button) findViewById(R.id.tmpNotificationButton);
        tmpNotificationButton.setVisibility(View.GONE);
        // Resolves the theme's actionBarSize attribute to pixels, for example 56dp at density 3
        // gives 168px, so contentHeight is 180 + 168 + status bar height.
        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        int actionBarSize = getResources().getDimensionPixelSize(tv.resourceId);

        contentHeight = Utils.dpToPx(this,60)+actionBarSize+getStatusBarHeight(getApplicationContext());
        // The logo is 60 percent of the action bar height, truncated to int, so 168px gives 100px.
        topBarLogo.getLayoutParams().height=(int)(actionBarSize*0.6);
        if(getResources().getBoolean(R.bool.isTablet)){
            topBarTitle.setTextSize(24.0f);
        }
        // Coloring the toolbar

        if (appVo.getHeaderColor() != null && !appVo.getHeaderColor().equals("") && !appVo.getHeaderColor().equalsIgnoreCase("null")) {

            if(Utils.isDarkModeEnabled(this))
                toolbar.setBackgroundColor(Color.parseColor("#1D1D1D"));

            else
            toolbar.setBackgroundColor(Color.parseColor("#" + appVo.getHeaderColor()));
        }

        // Dark style or dark mode turns the title and the search and inbox icons white; the menu
        // icon is the same white drawable in both branches.
        if(appVo.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)){
            topBarTitle.setTextColor(getResources().getColor(R.color.white));
            myDownloadsIcon.setImageResource(R.drawable.app_search_icon_white);
            inboxIcon.setImageResource(R.drawable.inbox_icon_white);
            handleIcon.setImageResource(R.drawable.menu_white);
        }
        else
        {
            handleIcon.setImageResource(R.drawable.menu_white);

        }
        setupClickListeners();
        applyTypefaces();
        thumbnailProgress.setVisibility(View.VISIBLE);

        
        // The list must exist before chooseGridView or onImageLoaded reads it.
        categories = new ArrayList<CategoryVO>();
        ActionButtonWebview actionButtonWebview = new ActionButtonWebview();

        GridActivity.imageLoader = new ImageLoader(GridActivity.this);
        
        String iconsUrlWithoutExt = AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon();
        // Glide shows the placeholder logo until the top bar icon loads, with no fade-in.
        DrawableTypeRequest<String> rc = Glide.with(this).load(iconsUrlWithoutExt);
        rc.dontAnimate();
        rc.placeholder(R.drawable.topbar_logo);
        rc.into(topBarLogo);
        // The title is set only when the top bar text is neither empty nor NA; escape sequences in
        // it are decoded first.
        if (AppState.getInstance().getMeta().getApplicationVO() != null && !AppState.getInstance().getMeta().getApplicationVO().getTopBarText().equals("") && !AppState.getInstance().getMeta().getApplicationVO().getTopBarText().equalsIgnoreCase("NA")) {
            topBarTitle.setText(Utils.decodeUnicodeEscapes(AppState.getInstance().getMeta().getApplicationVO().getTopBarText()));
        }

        
        // Online starts the banner at the connecting text; offline shows the offline text at once,
        // which also stops the pager reveal task from collapsing it.
        if (Utils.isNetworkUsable(GridActivity.this)){
        	statusInfo.setTextColor(Color.WHITE);
        	statusInfo.setText(getResources().getString(R.string.connecting));
        }
		else {
			statusInfo = (TextView) findViewById(R.id.statusInfo);
			statusInfo.setText(getResources().getString(
					R.string.you_are_offline));
			statusInfo.setTextColor(Color.WHITE);
			statusInfo.setVisibility(View.VISIBLE);
			
			
        }
        // Returning true consumes every touch, so nothing under the overlay can be tapped while it
        // is visible.
        overlay.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return true;
			}
		});
        
        // The stored flag is set true when Get Me In is tapped and false after the last tutorial
        // step, so the tutorial shows again on create while it is still true.
        if (FileUtils.isTrainingScreenShown(GridActivity.this)) {
        	
        	showNotificationShowcase();
        	
        	AppState.getInstance().onLifecycleChanged(false);
        }
        
        tmpNotificationButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
    }
    
    /**
     * True only while the activity is being recreated for a change that includes orientation. For
     * example a rotation sets the CONFIG_ORIENTATION bit and gives true, while a locale change
     * alone gives false.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean isConfigChanging() {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !isChangingConfigurations()) {
	            return false;
	        }
	        int c = getChangingConfigurations();
	        return (c & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION;
	}

    /**
     * Static so other screens can open bookmarks; it sets AppState's user id to bookmarked before
     * starting the list.
     */
    public static void openBookmarks(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "bookmarked");

        AppState.getInstance().setUserId("bookmarked");
        AppState.getInstance().setRefreshing(false);
        startScreen(activity, ListActivity.class, bundle);
    }
    private void openDownloads() {

        Bundle bundle = new Bundle();
        bundle.putString("type", "download");
        startScreen(this, DownloadManagerActivity.class, bundle);
    }
    /**
     * supportUrl must not be null, since isEmpty is called on it; an empty value falls back to a
     * fixed address.
     */
    private void openSupport() {
        String supportUrl = appVo.getSupportUrl();

        Intent actionButtonWebview = new Intent(this, ActionButtonWebview.class);
        if (!supportUrl.isEmpty() && !supportUrl.equals("")) {
            actionButtonWebview.putExtra("url", supportUrl);
        } else {
            actionButtonWebview.putExtra("url", "https://www.helpdesk.example/newticket");
        }
        actionButtonWebview.putExtra("title", getResources().getString(R.string.support));
        actionButtonWebview.putExtra("actionbuttonscreentype", 3);
        // Started with request code 0; onActivityResult closes this screen when the result code is
        // 286.
        startActivityForResult(actionButtonWebview, 0);
    }
    /**
     * The builder first targets the inbox icon. Step 0 moves to the search icon, step 1 to the
     * navigation button, step 2 removes the target, and step 3 hides the showcase, clears the
     * stored flag and restores full alpha. Later steps do nothing but still increment the counter.
     */
    private void showTrainingStep() {
        switch (tutorialStep) {

            case 0:
                trainingShowcase.setContentTitle(getResources().getString(R.string.training_search));
                trainingShowcase.setContentText(getResources().getString(R.string.tap_to_continue_text));
                trainingShowcase.setTarget(new ViewTarget(myDownloadsIcon));
                break;
            case 1:
                trainingShowcase.setContentTitle(getResources().getString(R.string.training_homescreen_menu_desc));
                trainingShowcase.setContentText(getResources().getString(R.string.tap_to_continue_text));
                trainingShowcase.setTarget(new ViewTarget(navButton));
                break;
            case 2:
                trainingShowcase.setTarget(Target.NONE);
                trainingShowcase.setContentTitle(getResources().getString(R.string.training_text));
                trainingShowcase.setContentText(getResources().getString(R.string.tap_to_close));
                break;
            case 3:
                trainingShowcase.hide();
                AppState.getInstance().onLifecycleChanged(false);
                FileUtils.setTrainingScreenShown(GridActivity.this, false);
                setViewsAlpha(1.0f, inboxIcon, myDownloadsIcon, inboxIcon);
                break;
            default:
        }
        tutorialStep++;
    }
    /**
     * Registers for all actions MyReceiver handles through Utils; a failure is logged and leaves
     * the screen without broadcast updates.
     */
    protected void registerActionReceiver() {

        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1);
            intentFilter.addAction("action_update_Grid");
            intentFilter.addAction("finish_grid_activity");
            intentFilter.addAction("action_update_finished");
            intentFilter.addAction("switch_login_activity");
            intentFilter.addAction("download_complete");
            intentFilter.addAction("action_download_images");
            intentFilter.addAction("action_toggle");
            intentFilter.addAction("action_offline");
            intentFilter.addAction("action_timedout");
            intentFilter.addAction("action_knowledge_base_finished");
            intentFilter.addAction("migration_done_finish_splash");
            intentFilter.addAction("finish_all_activities_close_app");
            intentFilter.addAction("action_notification_new_content");
            intentFilter.addAction("action_progress_update");
            intentFilter.addAction("action_get_content_finished");
            intentFilter.addAction("action_hit_knowledgebase_task_finished");
            Utils.registerLocalReceiver(this, intentFilter, receiver);
        } catch (Exception ex) {
            logException(ex, "registerLocalBroadCastManager");
        }
    }

    
    /**
     * Sets the same alpha on every view given, only on Honeycomb or newer where setAlpha exists.
     */
    private void setViewsAlpha(float alpha,View...views) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            for(View view:views)
            view.setAlpha(alpha);
        }
    }
    /**
     * All four views share this activity's onClick, which dispatches on the view id.
     */
    private void setupClickListeners() {

        handleSection.setBackgroundResource(R.drawable.button_pressed);
        inboxTopBar.setBackgroundResource(R.drawable.button_pressed);
        downloadSection.setBackgroundResource(R.drawable.button_pressed);

        inboxTopBar.setOnClickListener(this);
        downloadSection.setOnClickListener(this);
        handleSection.setOnClickListener(this);
        getMeInButton.setOnClickListener(this);
    }

    /**
     * Clears the migration preferences, stores isMigrate as false and marks AppState as not
     * synced. commit writes synchronously, so isMigrateFlagSet sees false right after.
     */
    private void clearMigrationPrefs() {
        try {
            SharedPreferences shutdownPreferences = getSharedPreferences(
                    "migrateInfoPref",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor shutdownInfoEditor = shutdownPreferences.edit();
            shutdownInfoEditor.clear();
            shutdownInfoEditor.putBoolean("isMigrate", false).commit();
            AppState.getInstance().setSynced(false);
        } catch (Exception ex) {
            logException(ex, "setMigrationFinishedInPreferences");
        }
    }

    /**
     * Apply typefaces for views
     */
    private void applyTypefaces() {

        Typeface extraLightTypeface = Typeface.createFromAsset(getAssets(),
                "Montserrat_ExtraLight.ttf");

        lightTypeface = Typeface.createFromAsset(getAssets(),
                "Montserrat_Light.ttf");

        regularTypeface = Typeface.createFromAsset(getAssets(),
                "Montserrat_Regular.ttf");

        semiBoldTypeface = Typeface.createFromAsset(getAssets(),
                "Montserrat_SemiBold.ttf");
        menuTypeface = Typeface.createFromAsset(getAssets(),
                "Montserrat_Light.ttf");
        userNameTypeface = Typeface.createFromAsset(getAssets(),
                "Montserrat_Regular.ttf");
        inboxCountText.setTypeface(semiBoldTypeface);
        topBarTitle.setTypeface(semiBoldTypeface);
        statusInfo.setTypeface(lightTypeface);
        migratingText.setTypeface(lightTypeface);
        whatsNewText.setTypeface(semiBoldTypeface);
        upgradingText.setTypeface(regularTypeface);
        getMeInText.setTypeface(regularTypeface);
        notificationDesc.setTypeface(lightTypeface);
        myDownloadDesc.setTypeface(lightTypeface);
        menuDesc.setTypeface(lightTypeface);
        gotItText.setTypeface(regularTypeface);
        trainingText.setTypeface(regularTypeface);
        trainingGotIt.setTypeface(semiBoldTypeface);
    }
    /**
     * Fills the drawer header from the user data in the metadata; any failure, such as missing
     * user data, is logged.
     */
    private void refreshUserInfo() {
        try {
            emailText.setText(AppState.getInstance().getMeta()
                    .getUserVO().getEmailID());
            userNameText.setText(AppState.getInstance().getMeta().getUserVO().getName());
            emailText.setTypeface(menuTypeface);
            userNameText.setTypeface(userNameTypeface);
            navFooterText.setTypeface(menuTypeface);

        ImageLoader imageLoader = new ImageLoader(this);
            // The profile image loads only when its URL is neither empty nor NA; otherwise the
            // view keeps its current image.
            if (!AppState.getInstance ().getMeta ().getUserVO ().getUser_profile_image ().equals ("") && !AppState.getInstance ().getMeta ().getUserVO ().getUser_profile_image ().equalsIgnoreCase ("NA")) {
                DrawableTypeRequest<String> request = Glide.with(this).load(AppState.getInstance().getMeta().getUserVO().getUser_profile_image());
                request.placeholder(R.drawable.default_profile);
                request.into(userImage);
            }
            userImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } catch (Exception ex) {
            logException(ex, "setUserImageandName");
        }

    }
    /**
     * Shows the pending count from the database; the zoom-in runs only when the badge goes from
     * hidden to visible, so repeated updates just change the number. A count of 0 hides it.
     */
    private void updateInboxBadge(){

        pendingNotificationCount = DBManager.getInstance().countPendingNotifications();
        if(pendingNotificationCount > 0){

            if (inboxCountText.getVisibility() != View.VISIBLE) {
                inboxCountText.startAnimation(AnimationUtils.loadAnimation(this,R.anim.zoom_in));
            }
            inboxCountText.setVisibility(View.VISIBLE);
            inboxCountText.setText(pendingNotificationCount+"");   
        }
        else{
        	inboxCountText.setVisibility(View.GONE);
        }
    }
    /**
     * Called when menu item is pressed to perform logout
     */
    public static void showLogoutDialog(final Activity activity) {
        final MessageDialog dialog = new MessageDialog(activity, android.R.style.Theme_Dialog);
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        dialog.setup(activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.no),
                activity.getResources().getString(R.string.confirm_logout), activity.getResources()
                        .getString(R.string.systemmessage), false, width, height);
        dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
                Utils.logOutUser(activity,false);
            }
        });
        dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Builds the first tutorial showcase on the inbox icon. Each touch-down on the blocked area
     * advances one step through showTrainingStep, and the end button is replaced by a blank layout
     * so touches are the way to advance.
     */
    private void showNotificationShowcase() {
    	 int backgroundColour;
         
    	 CustomShowcaseDrawer showcaseDrawer = new CustomShowcaseDrawer(getResources());
         // Override the color of the ShowcaseView
    	 backgroundColour = getResources().getColor(R.color.black_transparent);
         
         showcaseDrawer.setBackgroundColour(backgroundColour);
         
         ShowcaseView.Builder builder = new ShowcaseView.Builder(this);
         builder.setTarget(new ViewTarget(inboxIcon));
         builder.setContentTitle(getResources().getString(R.string.training_homescreen_notification_desc));
         builder.setShowcaseDrawer(showcaseDrawer);
         builder.setContentText(getResources().getString(R.string.tap_to_continue_text));
         builder.setStyle(R.style.CustomShowcaseTheme2);
         builder.setShowcaseEventListener(new SimpleShowcaseEventListener() {
             @Override
             public void onShowcaseViewTouchBlocked(MotionEvent event) {
                 if (event.getAction() == MotionEvent.ACTION_DOWN) {
                 	showTrainingStep();
                 }

             }
         });
         builder.replaceEndButton(R.layout.button_blank);
         trainingShowcase = builder.build();
    }
    /**
     * Every callback counts, failed ones included, except the one whose cid equals the top bar
     * icon's file name without extension. When the count reaches the number of categories, with at
     * least one category, the guard clears and download_complete is broadcast; for example the
     * fifth callback of five categories.
     */
    @Override
    public void onImageLoaded(Bitmap bitmap, int width, int height, int updateFrequency, boolean success, String cid)
    {
        if(!cid.equalsIgnoreCase(Utils.getFileNameWithoutExtension(AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon())))
        {
            completedDownloads++;

        }
        if(completedDownloads == categories.size() && categories.size()>0){
            downloadImagesStarted =false;
            Utils.sendLocalBroadcast("download_complete",this,null);
        }
    }

    /**
     * Static helper for drawer actions. NEW_TASK lets a non-activity context start the screen,
     * SINGLE_TOP reuses an instance already on top, and the bundle is nested under the key bundle.
     */
    public static void startScreen(Activity activity, Class<?> classToStart, Bundle bundle) {
        Intent intent = new Intent(activity, classToStart);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        activity.startActivity(intent);
    }
    /**
     * Opens the user details screen; failures are logged under this class's name.
     */
    public static void gotoNextScreen(Activity activity) {
        Intent intent;
        try {
            Utils.logByLevel("d", "Inside GotoNextScreen", "EXCEPTION MIGHT RAISE HERE");

            intent = new Intent(
                    activity, UserDetailsActivity.class);
            Utils.startActivitySafely(activity,intent,false);

        } catch (Exception ex) {
            Utils.logException(ex, "GoToNextScreen", "GridActivity");
        }
    }

    /**
     * Clears new markers and marks as seen every category and action flagged new, then saves the
     * metadata once; a failure skips the save and is logged.
     */
    private void markCategoriesSeen(){
        try {
            MetaVO metaVO = DBManager.getInstance().getMetaData();
            for (int i = 0; i < metaVO.getCategoryarray().size(); i++) {

                if (metaVO.getCategoryarray().get(i).isNewCategory()) {

                    metaVO.getCategoryarray().get(i).setNewCategory(false);
                    metaVO.getCategoryarray().get(i).setSeen(true);
                    metaVO.getCategoryarray().get(i).setNewCatContent(false);
                }


            }

            for (int i = 0; i < metaVO.getActionarray().size(); i++) {
                if (metaVO.getActionarray().get(i).isNewCategory()) {
                    metaVO.getActionarray().get(i).setNewCategory(false);
                    metaVO.getActionarray().get(i).setSeen(true);
                    metaVO.getActionarray().get(i).setNewCatContent(false);
                }
            }


            DBManager.getInstance().insertMetaData(metaVO);

        } catch (Exception ex) {
            logException(ex, "HideAllNewCategoryLables");
        }
    }

    /**
     * Dispatches on view id. Any other view with a tag is taken as an indicator dot whose tag is
     * its page index.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Get Me In fades out the overlay, tells other screens through hide_overlay, starts the
        // tutorial and stores that it is showing.
        if (id == R.id.btnGetMeIn) {
            // For dismissing the Overlay
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            overlay.setAnimation(animation);
            overlay.setVisibility(View.GONE);
            Utils.sendLocalBroadcast("hide_overlay", GridActivity.this, null);
            showNotificationShowcase();
            FileUtils.setTrainingScreenShown(GridActivity.this, true);
        } else if (id == R.id.layoutInboxTopbar) {
            openInboxScreen();
        } else if (id == R.id.myDownloadSection) {
            try {

                // The section named downloadSection opens SearchAppsActivity with a slide-in
                // transition.
                Intent intent = new Intent(this, SearchAppsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } catch (Exception e) {
                logException(e, "onClick");
            }
        } else {
            try {
                // Views without a tag are ignored; a tag that is not an Integer throws
                // ClassCastException, which is caught and logged.
                if (v != null && v.getTag() != null) {
                    int pos = (Integer) v.getTag();
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        if (i != pos) {
                            ((ImageView) dotsLayout.findViewWithTag(i)).setSelected(false);
                        }

                    }
                    viewPager.setCurrentItem(pos, true);
                    ((ImageView) dotsLayout.findViewWithTag(pos)).setSelected(true);
                }

            } catch (Exception ex) {
                logException(ex, "onclick");
            }
        }

    }

    /**
     * Drawer menu whose rows are plain strings; both the icon and the click action are chosen by
     * comparing a row's text with the string resources.
     */
    public class MenuAdapter extends BaseAdapter {

        // ArrayList containing names of all menu items
        private ArrayList<String> menuItems;
        private LayoutInflater inflater;


        public MenuAdapter() {
            menuItems = new ArrayList<String>();
            buildMenuItems(menuItems);
        }

        /**
         * Order is home, bookmarks (only when social features are allowed), my downloads,
         * settings, about, support, logout.
         */
        private void buildMenuItems(ArrayList<String> menuItems) {
            inflater = LayoutInflater.from(GridActivity.this);

            menuItems.add(getResources().getString(R.string.home));

            if (appVo.isAllowSocial()) {
                menuItems.add(getResources().getString(R.string.bookmarked_text));

            }
            menuItems.add(getResources().getString(R.string.my_downloads));
            menuItems.add(getResources().getString(R.string.settings));
            menuItems.add(getResources().getString(R.string.about));
            menuItems.add(getResources().getString(R.string.support));

            menuItems.add(getResources().getString(R.string.logout));
        }
        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                final String itemName = (String) getItem(position);
                // A new row is inflated on every call and convertView is ignored, so each row view
                // gets its own click listener.
                convertView = inflater.inflate(R.layout.sliding_menu_item,null);

                TextView menu_description = (TextView) convertView.findViewById(R.id.menu_description);
                ImageView menu_icon = (ImageView) convertView.findViewById(R.id.menu_icon);
                int iconId = 0;
                menu_description.setTypeface(menuTypeface);
                // If no string matches, iconId stays 0, and setImageResource(0) leaves the row
                // without an icon.
                if (itemName.equalsIgnoreCase(getResources().getString(
                        R.string.home))) {
                    iconId = R.drawable.home_black;
                } else if (itemName.equalsIgnoreCase(getResources().getString(
                        R.string.bookmarked_text))) {
                    iconId = R.drawable.bookmark_black;
                } else if (itemName.equalsIgnoreCase(getResources().getString(
                        R.string.my_downloads))) {
                    iconId = R.drawable.my_download_black;
                } else if (itemName.equalsIgnoreCase(getResources().getString(
                        R.string.settings))) {
                    iconId = R.drawable.setting_black;
                } else if (itemName.equalsIgnoreCase(getResources().getString(
                        R.string.about))) {
                    iconId = R.drawable.about_black;
                } else if (itemName.equalsIgnoreCase(getResources().getString(
                        R.string.logout))) {
                    iconId = R.drawable.logout_black;
                } else if (itemName.equalsIgnoreCase(getResources().getString(
                        R.string.feedback))) {
                    iconId = R.drawable.feedback;
                }
                else if(itemName.equalsIgnoreCase(getResources().getString(
                R.string.support))){
                    iconId =R.drawable.support_black;
                }
                if (itemName.equalsIgnoreCase(getResources().getString(
                        R.string.notifications))) {
                    menu_description.setText(itemName);
                } else {
                    menu_description.setText(itemName);
                }

                menu_icon.setImageResource(iconId);
                convertView.setBackgroundResource(R.drawable.user_profile_pressed);
                convertView.setOnClickListener(new View.OnClickListener() {

                    // Home only closes the drawer; the other rows open their screen or the logout
                    // dialog without closing the drawer first.
                    public void onClick(View v) {
                        if (itemName.equalsIgnoreCase(getResources().getString(
                                R.string.home))) {
                            drawerLayout.closeDrawers();
                        } else if (itemName.equalsIgnoreCase(getResources().getString(
                                R.string.bookmarked_text))) {
                            openBookmarks(GridActivity.this);
                        } else if (itemName.equalsIgnoreCase(getResources().getString(
                                R.string.my_downloads))) {
                            openDownloads();
                        } else if (itemName.equalsIgnoreCase(getResources().getString(
                                R.string.settings))) {
                            startScreen(GridActivity.this, SettingsActivity_New.class, null);
                        } else if (itemName.equalsIgnoreCase(getResources().getString(
                                R.string.about))) {
                            startScreen(GridActivity.this, AboutUsActivity_New.class, null);
                        } else if (itemName.equalsIgnoreCase(getResources().getString(
                                R.string.logout))) {
                            showLogoutDialog(GridActivity.this);
                        }
                        else if(itemName.equalsIgnoreCase(getResources().getString(
                                R.string.support)))
                            openSupport();
                    }
                });
            } catch (Exception ex) {
                logException(ex, "MenuAdapter");
            }
            return convertView;
        }


    }

    /**
     * Broadcast receiver for handling various intent actions.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                Utils.logByLevel("e", "Received Action:", intent.getAction());
                // Collapses the banner from its current height over 700 ms.
                if(intent.getAction().equals("homescreen_not_refreshed")){
                	CollapseAnimation collapseAnimation = new CollapseAnimation(
                            statusInfo, 700, CollapseAnimation.COLLAPSE);
                    collapseAnimation
                            .setStartHeight(statusInfo.getHeight());
                    statusInfo.startAnimation(collapseAnimation);
                }
                // Migration finished: the flag is cleared and the overlay swaps its progress
                // indicator and upgrading text for the Get Me In button.
                if (intent.getAction().equals(
                        "migration_done_finish_splash")) {

                    clearMigrationPrefs();
                    getMeInButton.setVisibility(View.VISIBLE);
                    upgradingText.setVisibility(View.GONE);
                    overlayProgress.setVisibility(View.GONE);

                } else if (intent.getAction().equals("migration_Not_done")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
                // Skipped for the custom category type. If this screen is on top, a single-top
                // intent with refreshAdapter makes onNewIntent rebuild the pager; otherwise the
                // locked flag makes onResume do it.
                if (intent.getAction().equalsIgnoreCase(
                        "action_update_Grid")) {
                    // updating catalogue according to downloaded meta.
                    if(!AppState.getInstance().getMeta().getApplicationVO().getCategoryVO().getType().equalsIgnoreCase("custom")) {
                        if (!updateStarted) {
                            updateStarted = true;
                            if (Utils.getTopActivityName(GridActivity.this).equals(
                                    GridActivity.this.getClass().getName())
                            ) {
                                Intent intentForActivity = new Intent(
                                        GridActivity.this, GridActivity.class);
                                intentForActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intentForActivity.putExtra("refreshAdapter", true);
                                startActivity(intentForActivity);
                            } else {
                                AppState.getInstance().setLocked(true);
                            }
                        }
                    }
                }
                else if (intent.getAction().equalsIgnoreCase(
                        "action_download_images")) {
                    // Starts the image batch once; the guard clears when onImageLoaded has counted
                    // every category.
                    if(!AppState.getInstance().getMeta().getApplicationVO().getCategoryVO().getType().equalsIgnoreCase("custom")) {
                        if (!downloadImagesStarted) {
                            downloadImagesStarted = true;
                            loadCategoryImages();
                        }
                    }

                } else if (intent.getAction().equalsIgnoreCase(
                        "download_complete")) {

                } else if (intent.getAction().equalsIgnoreCase(
                        "action_update_finished") || intent.getAction().equalsIgnoreCase(
                        "action_knowledge_base_finished")) {
                    // With both arrays empty the adapter is dropped. Whenever no adapter is set,
                    // for that or any other reason, the spinner hides and the no-categories
                    // message expands in the banner.
                    if(!AppState.getInstance().getMeta().getApplicationVO().getCategoryVO().getType().equalsIgnoreCase("custom")) {
                        if (AppState.getInstance().getMeta().getCategoryarray().size() == 0 && AppState.getInstance().getMeta().getActionarray().size() == 0) {
                            viewPager.setAdapter(null);

                        }
                        if (viewPager.getAdapter() == null) {
                            thumbnailProgress.setVisibility(View.GONE);
                            statusInfo.setVisibility(View.VISIBLE);
                            statusInfo.setText(getResources().getString(R.string.no_category_found));
                            CollapseAnimation collapseAnimation = new CollapseAnimation(
                                    statusInfo, 700, CollapseAnimation.EXPAND);
                            collapseAnimation.setStartHeight(statusInfo.getHeight());
                            statusInfo.startAnimation(collapseAnimation);
                        }
                    }

                } else if (intent.getAction().equalsIgnoreCase(
                        "finish_grid_activity")) {
                    // Sends this screen a single-top, clear-top intent with finish, which
                    // onNewIntent turns into closeScreen.
                    Intent intentForActivity = new Intent(
                            GridActivity.this, GridActivity.class);
                    intentForActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentForActivity.putExtra("finish", true);
                    startActivity(intentForActivity);

                } else if (intent.getAction().equalsIgnoreCase(
                        "switch_login_activity")) {
                    // Same route as finish, with the login extra, so onNewIntent starts the login
                    // screen and then closes this one.
                    Intent intentForActivity = new Intent(
                            GridActivity.this, GridActivity.class);
                    intentForActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentForActivity.putExtra("login", true);
                    startActivity(intentForActivity);
                }else if(intent.getAction().equalsIgnoreCase("action_notification_new_content")){
                    // The badge is refreshed from the database count on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateInboxBadge();

                        }
                    });

                } else if (intent.getAction().equalsIgnoreCase("action_get_content_finished")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any fragment already tagged Flash Message is dismissed before a new
                            // one is shown under the same tag.
                            FragmentManager fm = getSupportFragmentManager();
                            DialogFragment flashMessageFragment = FlashMessageFragment.newInstance();
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            FlashMessageFragment flashFragment = (FlashMessageFragment) getSupportFragmentManager().findFragmentByTag("Flash Message");
                            if(null != flashFragment){
                            flashFragment.dismiss();
                            ft.remove(flashFragment);
                            }
                            flashMessageFragment.show(fm,"Flash Message");
                        }
                    });
                } else if (intent.getAction().equalsIgnoreCase("action_hit_knowledgebase_task_finished")) {
                    // Rebuilds the pager after the knowledge base task finishes.
                    chooseGridView();
                }
                // Checked apart from the chains above, so this action always finishes the screen.
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                }
                intent.getAction().equalsIgnoreCase("action_toggle");
                if (intent.getAction().equalsIgnoreCase(
                        "action_offline")) {
                    // Offline: the spinner hides and the banner expands with the offline text,
                    // which keeps the pager reveal task from collapsing it.
                    runOnUiThread(new Runnable() {

                        public void run() {
                            thumbnailProgress.setVisibility(View.GONE);
                            statusInfo.setText(getResources().getString(
                                    R.string.you_are_offline));
                            statusInfo.setVisibility(View.VISIBLE);
                            CollapseAnimation collapseAnimation = new CollapseAnimation(
                                    statusInfo, 700, CollapseAnimation.EXPAND);
                            collapseAnimation
                                    .setStartHeight(statusInfo.getHeight());
                            statusInfo.startAnimation(collapseAnimation);

                        }
                    });

                }
                // Timeout: same as offline but with the timeout message, which the reveal task may
                // still collapse.
                if (intent.getAction().equalsIgnoreCase("action_timedout")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            thumbnailProgress.setVisibility(View.GONE);
                            statusInfo.setText(getResources().getString(
                                    R.string.connection_timeout_exception));
                            statusInfo.setVisibility(View.VISIBLE);
                            CollapseAnimation collapseAnimation = new CollapseAnimation(
                                    statusInfo, 700, CollapseAnimation.EXPAND);
                            collapseAnimation
                                    .setStartHeight(statusInfo.getHeight());
                            statusInfo.startAnimation(collapseAnimation);

                        }
                    });

                }
            } catch (Exception ex) {
                logException(ex, "onreceive");
            }
        }
    }

}
