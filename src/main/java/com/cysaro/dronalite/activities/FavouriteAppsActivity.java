/*
 * Lets the user mark categories and action entries as favourites on swipeable pages with dot
 * indicators, then sends the changed marks to a server. Metadata comes from the shared AppState.
 * The pager is built from a merged and sorted list that is cached back into AppState, and it is
 * rebuilt when the configuration changes. The submit button starts a background task that compares
 * AppState's sub-category list against the stored action, category and merged lists, saves the
 * metadata, posts a JSON of additions and removals, and shows a dialog that returns home. A local
 * broadcast registered in onResume closes the screen.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.mondelezphil.R;

import app.db.AppInitializer;
import app.db.DBManager;
import app.notification.AppState;
import app.notification.NotificationHelper;
import app.notification.StatusBars;
import app.category.CategoryManager;
import app.ui.fragments.CategoryPagerAdapter;
import app.dialog.MessageDialog;
import common.imageloader.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for the close and submit buttons and for every page dot; the dots are routed here
 * too but carry no id matching either case in onClick.
 */
public class FavouriteAppsActivity extends AbstractAppPauseActivity implements OnClickListener {
    
    public AppVO appInfo;
    /**
     * Static, so shared by all instances; setupCategoryPager replaces it with a fresh loader on
     * every rebuild.
     */
    public static ImageLoader imageLoader;
    public static Typeface semiBoldFont;
    public TextView title;
    public LinearLayout gridContainer;
    /**
     * Header height in pixels, derived from the display height in initViews and reused when sizing
     * pager content.
     */
    public int topBarHeight;
    public RelativeLayout topBar;
    
    public ImageView closeButton;
    public ImageView favouriteButton;
    public CloseReceiver closeReceiver;
    public SharedPreferences prefs;
    public ViewPager viewPager;
    public CategoryPagerAdapter pagerAdapter;
    /**
     * Index of the selected page, updated by the page listener so a rebuild can return to the same
     * page.
     */
    public int currentPage = 0;
    public ArrayList<Bitmap> bitmaps;
    /**
     * The merged and sorted entries shown in the pager; the same list object is also stored in
     * AppState.
     */
    public ArrayList<CategoryVO> categories;
    public int contentHeight;
    public RelativeLayout overlay;
    public LinearLayout dotsLayout;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_apps);
        // Must run before initViews, which reads header colour and style from appInfo.
        appInfo = AppState.getInstance().getMeta().getApplicationVO();
        StatusBars.applyStatusBarStyle(this);
    
        // Phones are locked to portrait; tablets keep their orientation freedom.
        if (getResources().getBoolean(R.bool.isTablet)==false) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        initViews();
    }
    
    /**
     * Returns the same dest object it was given. Example: two categories and three action entries
     * give a five-item dest.
     */
    public final ArrayList<CategoryVO> mergeCategories(ArrayList<CategoryVO> source, ArrayList<CategoryVO> dest) {
        // The target list is cleared first, so the result holds exactly the first list followed by
        // every action entry, in that order. If source is the same list as dest, it is emptied
        // before being copied from.
        dest.clear();
        for (int i = 0; i < source.size(); i++) {
            dest.add(source.get(i));
        }
        // The action array is fetched from AppState again on every iteration rather than held in a
        // local.
        for (int i = 0; i < AppState.getInstance().getMeta().getActionarray().size(); i++) {
            dest.add(AppState.getInstance().getMeta().getActionarray().get(i));
        }
        return dest;
    }
    
    /**
     * Looks up views, sizes and colours the header, and builds the pager only when the device is
     * offline, or online and registered.
     */
    public final void initViews() {
        topBar = findViewById(R.id.top_bar);
        overlay = findViewById(R.id.overlaySubmitting);
        gridContainer = findViewById(R.id.grid_view_container);
        dotsLayout = findViewById(R.id.llDots);
        closeButton = findViewById(R.id.favourite_app_close);
        favouriteButton = findViewById(R.id.mark_app_favourite);
        viewPager = findViewById(R.id.viewPagger);
        title = findViewById(R.id.favourite_apps);
        semiBoldFont = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        title.setTypeface(semiBoldFont);
        imageLoader = new ImageLoader(this);
        AppInitializer.initialize(this);
        closeReceiver = new CloseReceiver();
        // Display height in pixels, which is the basis for the header height below.
        Display display = getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT. On a 2000px-tall portrait tablet
        // the bar is 120px; in every other case, 8% gives 160px.
        if (getResources().getBoolean(R.bool.isTablet) && getResources().getConfiguration().orientation == 1) {
            topBarHeight = (int) (height * .06);
            topBar.getLayoutParams().height = topBarHeight;
        } else {
            topBarHeight = (int) (height * .08);
            topBar.getLayoutParams().height = topBarHeight;
        }
        
        // Colour is applied only for a non-empty value other than the text "null"; it is stored
        // without '#', so the prefix is added here, and dark mode replaces it with a fixed dark
        // grey.
        if (appInfo.getHeaderColor() != null && !appInfo.getHeaderColor().equals("") && !appInfo.getHeaderColor().equalsIgnoreCase("null")) {
            if (Utils.isDarkModeEnabled(this)) {
                topBar.setBackgroundColor(Color.parseColor("#1D1D1D"));
            } else {
                topBar.setBackgroundColor(Color.parseColor("#" + appInfo.getHeaderColor()));
            }
        }
        
        // White icons and title are used for a dark header style or dark mode so they stay visible
        // on the dark bar.
        if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
            closeButton.setImageResource(R.drawable.close_white);
            favouriteButton.setImageResource(R.drawable.write_comment_white);
            title.setTextColor(getResources().getColor(R.color.white));
        }
        
        // When online but not registered the pager is not built, and the grid container keeps the
        // visibility its layout declares.
        if (Utils.isNetworkUsable(this) && AppState.getInstance().isRegistered()) {
            
            setupCategoryPager();
        } else if (!Utils.isNetworkUsable(this)) {
            setupCategoryPager();
        }
        
        setClickListeners();
    }
    
    public final void setClickListeners() {
        closeButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // Dot buttons reach this switch as well, but they only have tags, so neither case applies
        // to them.
        int id = v.getId();
        switch (id) {
            case R.id.favourite_app_close:
                finish();
                break;
            
            case R.id.mark_app_favourite:
                submitFavourites();
                break;
            
        }
    }
    
    @Override
    public void onPause() {
        // Pause bookkeeping runs before the superclass handles the pause.
        Utils.handleActivityPause(this);
        super.onPause();
    }
    
    @Override
    public void onResume() {
        Utils.initializeTracker();
        // Registered on each resume and unregistered only in onDestroy.
        registerCloseReceiver();
        prefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.handlePauseResume(this, prefs);
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
        // Pairs with the registration in onResume.
        Utils.unregisterLocalReceiver(this, closeReceiver);
        super.onDestroy();
    }
    
    /**
     * Rebuilds the adapter and the dot row from the current metadata; it is called from initViews
     * and onConfigurationChanged. Any exception is logged and leaves the pager as it was.
     */
    public final void setupCategoryPager() {
        try {
            gridContainer.setVisibility(View.VISIBLE);
            String desiredLayout = AppState.getInstance().getMeta().getApplicationVO().getCatListType();
        
            // Cleared up front so that an empty layout type or empty metadata leaves no dots from
            // an earlier build.
            dotsLayout.removeAllViews();
            // An empty category list type means no pager is built at all.
            if (!desiredLayout.equals("")) {
                int catSize = AppState.getInstance().getMeta().getCategoryarray().size();
                int actionSize = AppState.getInstance().getMeta().getActionarray().size();
                if (catSize > 0 || actionSize > 0) {
                    // On the first build the two metadata arrays are merged; later builds reuse
                    // the list already cached in AppState, including flags changed by
                    // diffFavourites.
                    if (AppState.getInstance().getCategories().size() == 0) {
                        categories = new ArrayList<>();
                        mergeCategories(AppState.getInstance().getMeta().getCategoryarray(), categories);
                    
                        Utils.sortCategories(categories);
                        Utils.sortCategories(categories);
                        AppState.getInstance().setCategories(categories);
                    } else {
                        categories = AppState.getInstance().getCategories();
                        Utils.sortCategories(categories);
                        Utils.sortCategories(categories);
                        AppState.getInstance().setCategories(categories);
                    }
                
                    // The previous loader's cache is cleared and released before it is replaced;
                    // any failure there is ignored.
                    try {
                        if (imageLoader != null) {
                            imageLoader.clearCache();
                            imageLoader.release();
                        }
                    
                    } catch (Exception ignored) {
                    
                    }
                    imageLoader = new ImageLoader(this);
                    
                    
                    // Page margin and offscreen limit are set only on the first build, because the
                    // same ViewPager keeps them afterwards.
                    if (pagerAdapter != null) {
                        dotsLayout.removeAllViews();
                    } else {
                        viewPager.setPageMargin(Utils.dpToPx(this,30));
                        viewPager.setOffscreenPageLimit(4);
                    }
                
                    // space taken by the top bar, the dots row and the status bar
                    contentHeight = topBarHeight + Utils.dpToPx(this,48) + StatusBars.getStatusBarHeight(getApplicationContext());
                    // A new adapter is made on every build so it reflects the current categories
                    // and content height.
                    pagerAdapter = new CategoryPagerAdapter(this, getSupportFragmentManager(), categories, getResources(),
                            desiredLayout, bitmaps, true, contentHeight);
                
                    viewPager.setAdapter(pagerAdapter);
                
                
                    // Each dot is 16dp square with 4dp padding on every side.
                    int padding = Utils.dpToPx(this,4);
                    int wrapDots = Utils.dpToPx(this,16);
                    // A single page shows no dots. Example: three pages give dots tagged 0, 1 and
                    // 2, with dot 0 selected.
                    if (pagerAdapter.getCount() != 1) {
                        for (int i = 0; i < pagerAdapter.getCount(); i++) {
                            ImageButton myImgView = new ImageButton(this);
                            myImgView.setTag(i);
                            myImgView.setImageResource(R.drawable.dot_selector);
                            myImgView.setBackgroundResource(0);
                            myImgView.setPadding(padding, padding, padding, padding);
                            myImgView.setLayoutParams(new LayoutParams(wrapDots,
                                    wrapDots));
                            if (i == 0) {
                                myImgView.setSelected(true);
                            }
                            myImgView.setOnClickListener(this);
                            dotsLayout.addView(myImgView);
                        }
                    }
                    viewPager.setCurrentItem(currentPage, true);
                    // Each rebuild adds another listener to the same ViewPager, and every listener
                    // performs the same dot update.
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }
                    
                        @Override
                        public void onPageSelected(int pagePosition) {
                        
                        
                            // Dots are found by their integer tag; every dot except the new page's
                            // is deselected, then the new page's dot is selected.
                            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                                if (i != pagePosition) {
                                    ImageView selDot = dotsLayout.findViewWithTag(i);
                                    selDot.setSelected(false);
                                }
                            }
                            ImageView selDot = dotsLayout.findViewWithTag(pagePosition);
                            selDot.setSelected(true);
                            // Saved so that the next rebuild's setCurrentItem restores this page.
                            currentPage = pagePosition;
                        }
                    
                        @Override
                        public void onPageScrollStateChanged(int i) {
                        }
                    });
                }
            }
        }catch(Exception e){
            Utils.logByLevel("e","Exception in Grid",e.toString());
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The rebuild reuses the topBarHeight computed in initViews, which is not recalculated
        // here.
        setupCategoryPager();
    }
    
    /**
     * When online, AppState is locked and the submit task runs on the thread pool; when offline, a
     * no-connectivity notification is shown instead.
     */
    public final void submitFavourites() {
        if (Utils.isNetworkUsable(FavouriteAppsActivity.this)) {
            AppState.getInstance().setLocked(true);
            new SubmitFavouritesTask(FavouriteAppsActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            NotificationHelper.handleNotification(FavouriteAppsActivity.this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false,"");
        }
    }
    
    // Collects entries whose favourite flag differs from the stored copy and updates the stored flag.
    public void diffFavourites(ArrayList<CategoryVO> submittedList, ArrayList<CategoryVO> storedList, ArrayList<CategoryVO> additionsList, ArrayList<CategoryVO> removalsList) {
        // For each submitted entry, the first stored entry with an equal id is found; unmatched
        // entries are skipped. Example: submitted id "7" with flag 1 and stored "7" with flag 0
        // puts the submitted entry in additions and sets the stored flag to 1.
        for (CategoryVO submittedVo : submittedList) {
            int i = 0;
            for (CategoryVO storedVo : storedList) {
                if (submittedVo.getCategoryId().equals(storedVo.getCategoryId())) {
                    if (submittedVo.getMyFavorite() != storedVo.getMyFavorite()) {
                        // Any flag other than 1 that differs from the stored flag counts as a
                        // removal.
                        if (submittedVo.getMyFavorite() == 1) {
                            additionsList.add(submittedVo);
                            storedList.get(i).setMyFavorite(1);
                            break;
                        } else {
                            removalsList.add(submittedVo);
                            // The stored entry is changed in place, so the caller's list, which
                            // may be AppState's own, is updated too.
                            storedList.get(i).setMyFavorite(0);
                        }
                    }
                    break;
                }
                i++;
            }
        }
        
        // Writes to standard output only.
        System.out.print("done");
    }
    
    /**
     * Builds {"type":"setFavIcon","data":{"uid":...,"add_icons":[...],"remove_icons":[...]}},
     * where each icon is {"id":...,"type":"a" or "c"}. Types other than action_button and category
     * get no type key.
     */
    public final String buildFavIconJson(ArrayList<CategoryVO> additionList, ArrayList<CategoryVO> removalList) {
        JSONObject jObj = new JSONObject();
        JSONObject jObjData = new JSONObject();
        try {
            // The user id is looked up in the database by this device's id.
            jObjData.put("uid", DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(FavouriteAppsActivity.this)));
            JSONArray jsonArrAdditon = new JSONArray();
            for (int i = 0; i < additionList.size(); i++) {
                JSONObject jsnObj = new JSONObject();
                jsnObj.put("id", additionList.get(i).getCategoryId());
                if (additionList.get(i).getType().equalsIgnoreCase("action_button")) {
                    jsnObj.put("type", "a");
                } else if (additionList.get(i).getType().equalsIgnoreCase("category")) {
                    jsnObj.put("type", "c");
                }
                jsonArrAdditon.put(jsnObj);
            }
            
            JSONArray jsonArrRemoval = new JSONArray();
            for (int i = 0; i < removalList.size(); i++) {
                JSONObject jsnObj = new JSONObject();
                jsnObj.put("id", removalList.get(i).getCategoryId());
                if (removalList.get(i).getType().equalsIgnoreCase("action_button")) {
                    jsnObj.put("type", "a");
                } else if (removalList.get(i).getType().equalsIgnoreCase("category")) {
                    jsnObj.put("type", "c");
                }
                jsonArrRemoval.put(jsnObj);
            }
            jObjData.put("add_icons", jsonArrAdditon);
            jObjData.put("remove_icons", jsonArrRemoval);
            // The outer keys are added only after both arrays are built, so an exception anywhere
            // above makes this method return "{}".
            jObj.put("type", "setFavIcon");
            jObj.put("data", jObjData);
            Utils.logByLevel("e","Json Onject",jObj.toString());
        } catch (Exception ignored) {
        }
        return jObj.toString();
    }
    
    /**
     * Both buttons do the same thing: they return to the home screen and close this one.
     */
    public final void showMessageDialog(String message) {
        final MessageDialog messageDialog = new MessageDialog(this, android.R.style.Theme_Dialog);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        messageDialog.setup(null, null, message, getResources().getString(R.string.systemmessage), true, width, height);
        messageDialog.getPositiveButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(FavouriteAppsActivity.this, HomePackageActivity.class);
                // CLEAR_TOP removes any activities that sit above an existing home instance.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
            }
        });
        messageDialog.getNegativeButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(FavouriteAppsActivity.this, HomePackageActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
            }
        });
    }
    
    private void registerCloseReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            // Priority 1 with the single close-all action; any registration failure is ignored.
            intentFilter.setPriority(1);
            intentFilter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this, intentFilter, closeReceiver);
        } catch (Exception ignored) {
        
        }
    }
    
    /**
     * Finishes this activity when the close-all action arrives; it is registered through Utils in
     * onResume.
     */
    public class CloseReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A null action would throw here, and that exception is caught and ignored.
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    FavouriteAppsActivity.this.finish();
                }
            } catch (Exception ignored) {
            
            }
        }
        
    }
    
    /**
     * An inner class, so it can reach the activity's overlay, diff and JSON helpers and dialog.
     */
    public class SubmitFavouritesTask extends AsyncTask<Void, Void, String> {
        public CategoryManager client;
        public String result;
        
        public SubmitFavouritesTask(Context context) {
            client = new CategoryManager(context);
        }
        
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The overlay is shown for the whole submission and hidden again in onPostExecute.
            overlay.setVisibility(View.VISIBLE);
        }
        
        @Override
        public String doInBackground(Void... voids) {
            try {
                // The sub-category list is the submitted side; the three lists below are compared
                // against it.
                ArrayList<CategoryVO> firstList = AppState.getInstance().getSubCategories();
                ArrayList<CategoryVO> actionList = AppState.getInstance().getMeta().getActionarray();
                ArrayList<CategoryVO> categoryList = AppState.getInstance().getMeta().getCategoryarray();
                ArrayList<CategoryVO> mergedList = AppState.getInstance().getCategories();
                ArrayList<CategoryVO> additions = new ArrayList<>();
                ArrayList<CategoryVO> removals = new ArrayList<>();
                // Each call can append the same submitted entry again if it also differs in that
                // list, so additions and removals may hold repeats.
                diffFavourites(firstList, actionList, additions, removals);
                diffFavourites(firstList, categoryList, additions, removals);
                diffFavourites(firstList, mergedList, additions, removals);
                // The action and category arrays were changed in place inside the metadata, so
                // saving and reloading it keeps the new flags.
                DBManager.getInstance().insertMetaData(AppState.getInstance().getMeta());
                AppState.getInstance().setMeta(DBManager.getInstance().getMetaData());
                final String url = "AppCatalogue.aspx";
                String jString = buildFavIconJson(additions, removals);
                // The result stays null if any step above throws.
                result = client.postRequest(jString, url, 9090);
            } catch (Exception e) {
                Utils.logException(e, "FavouriteAppsActivity", "SubmitFavoriteAppsTask");
            }
            return result;
        }
        
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            overlay.setVisibility(View.GONE);
            if (result != null) {
                // "offline" and "timedout" are status strings rather than JSON and show no dialog.
                // A "success" key shows the favourite message, a "resp" key shows the try-later
                // message, and a body that is not JSON is ignored.
                if (!result.equals("offline") && !result.equals("timedout")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("success")) {
                            showMessageDialog(getResources().getString(R.string.favorite_response));
                        } else if (jsonObject.has("resp")) {
                            showMessageDialog(getResources().getString(R.string.submit_score_later));
                        }
                    } catch (Exception ignored) {}
                }
            }
        }
    }
    
}
