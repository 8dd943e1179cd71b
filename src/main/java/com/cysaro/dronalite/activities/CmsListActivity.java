/*
 * Shows a list of content items for one category, the user's inbox or their bookmarks, with text
 * search, a type filter menu and a category menu. Startup fills visibleItems from the local
 * database cache so rows appear at once. AsyncTask subclasses then post JSON requests through
 * CategoryManager, parse the results into the shared AppState content map or local lists, rewrite
 * the cache and reattach a CmsListAdapter built over visibleItems. Static fields hold the current
 * category, paging cursor, mode flags, load flags and fonts, so they outlive one instance and are
 * read by the inner tasks and adapters. CmsActionReceiver applies local broadcasts for likes,
 * bookmarks and deletions to the list in place. initializeViews, reached through setupLayout, has
 * to run before routing, menu building and receiver registration, because those use the views and
 * lists it creates.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.CmsListAdapter;
import app.category.CategoryManager;
import app.db.AppInitializer;
import app.db.DBManager;
import common.imageloader.ImageLoader;
import app.notification.AppState;
import app.notification.NotificationHelper;
import app.notification.StatusBars;
import app.tasks.CachedContentTask;
import app.tasks.FilterContentTask;
import app.ui.CollapseAnimation;
import app.dialog.MessageDialog;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelezphil.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class CmsListActivity extends AbstractAppPauseActivity implements View.OnClickListener {
    /**
     * Header title for the current category and the first parameter passed to CmsLibraryTask.
     * Being static, one value is shared by every instance of this activity, and launchSecondScreen
     * overwrites it whenever an intent carries a "categoryname" extra.
     */
    public static String categoryName = "";
    /**
     * Static key for the category cache. saveCategoryItem, getCachedCategoryItemsFromDb and
     * deleteCacheTableBycategoryID all read it, and requests send it as cat_id, so it has to name
     * the right category before a library load or cache write starts.
     */
    public static String categoryId = "";
    /**
     * Paging cursor sent as inbox_id by CmsInboxContentTask. onCreate, onNewIntent and onResume
     * reset it to "0" so that a fresh inbox fetch starts from that cursor rather than from a value
     * left by an earlier instance.
     */
    public static String inboxStartId = "0";
    /**
     * When true, onBackPressed hides the notification list without the slide-out animation. Both
     * onBackPressed and the back-button case in onClick set it back to false afterwards, so the
     * skip applies to a single close.
     */
    public static boolean skipNotificationAnimation;
    /**
     * Completion flags that are set to true at the end of the inbox load, the library load or
     * search, and the bookmark load. Nothing in this class sets them back to false.
     */
    public static boolean inboxLoaded;
    public static boolean contentLoaded;
    public static boolean bookmarksLoaded;
    /**
     * Static bookmark-mode switch. While it is true, closeActivity ends the screen through
     * closeBookmarks, a swipe refresh just stops its spinner after a short delay, and tapping the
     * category header does not open the category menu.
     */
    public static boolean isBookmarkMode;
    /**
     * Starts true. CmsLibraryTask sets it false in onPreExecute and true again at the end of
     * onPostExecute, so it reads false while a category load is in flight. A cancelled task skips
     * onPostExecute, which leaves the flag false.
     */
    public static boolean libraryLoadFinished = true;
    /**
     * Fonts are loaded from assets in onCreate before setupLayout runs, because initializeViews,
     * showStatusMessage and both menu adapters apply them to views. Being static, they stay set
     * for later instances of the activity.
     */
    public static Typeface regularTypeface;
    public static Typeface lightTypeface;
    public static Typeface semiBoldTypeface;
    public RelativeLayout searchLayout;
    public RelativeLayout topBar;
    public RelativeLayout categoryNameSection;
    public RelativeLayout filterSection;
    public RelativeLayout closeSearchSection;
    public RelativeLayout newContentSection;
    public RelativeLayout webClipperSection;
    public RelativeLayout closeWebClipperSection;
    public RelativeLayout notificationSection;
    public RelativeLayout overlayTrainingScreen;
    public RelativeLayout gotItButton;
    public RelativeLayout inboxSection;
    public RelativeLayout backSection;
    public RelativeLayout newNotificationSection;
    public RelativeLayout commentExplainSection;
    public RelativeLayout recommendExplainSection;
    public RelativeLayout topBarSection;
    public TextView filterText;
    public TextView categoryNameText;
    public TextView contentStatsText;
    public TextView webClipperText;
    public TextView newContentText;
    public TextView notificationBadgeText;
    public TextView gotItText;
    public TextView recommendDescriptionText;
    public TextView commentDescriptionText;
    public TextView deleteDescriptionText;
    public TextView inboxDescriptionText;
    public ImageThumbLayout topBarLogo;
    public EditText searchEditText;
    public ImageView backImage;
    public ImageView progressImage;
    public ImageView webClipperImage;
    public ImageView filterImage;
    public ListView notificationListView;
    public RecyclerView contentRecyclerView;
    public ListView filterListView;
    public ListView categoryListView;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * List footer inflated in initializeViews. CmsBookmarkTask hides it once loading ends, and the
     * null check there covers a task finishing before inflation has happened.
     */
    public View footerView = null;
    public String userId;
    public String channelId;
    public String deviceId;
    /**
     * Mirror of the search box text, kept current by the TextWatcher in initializeListeners.
     * closeSearch, the search-bar branch of closeActivity and CmsInboxContentTask reset it to "",
     * and CmsSearchTask copies its own query into it.
     */
    public String searchText = "";
    /**
     * Bookmark paging cursor. getBookmarkListFromJson leaves it at the bookmark_id of the last
     * parsed entry, CmsBookmarkTask sends it as bookmark_id, and onCreate resets it to "0".
     */
    public String lastBookmarkId = "0";
    /**
     * Height in pixels taken from the top bar section's layout params. initializeViews reuses it
     * so that the back, filter and notification buttons are square and the new-content pill sits
     * two bar heights below the top.
     */
    public int topBarHeight;
    public int newContentCount;
    /**
     * Number of inbox entries to display, computed in processInboxResponse as min(inbox size, 10);
     * for example 4 parsed entries give 4 and 25 give 10.
     */
    public int inboxLimit = 10;
    /**
     * Number of items a load shows at first, min(result size, 10), set by syncCategoryItems and
     * CmsSearchTask. CmsLibraryTask.onPostExecute uses it to fill an empty list and to decide
     * whether the status text can be hidden.
     */
    public int displayLimit = 10;
    public int bookmarkLimit;
    /**
     * Server total_result_count for the last category load. -1 means unknown, unparsable or an
     * empty page, and the CmsLibraryTask constructor resets it to -1 before each load.
     */
    public int totalResultCount = -1;
    /**
     * Count of fresh items found above the first cid already on screen during the latest refresh,
     * used for the new-content pill text. CmsLibraryTask.onPostExecute zeroes it before counting.
     */
    public int newItemCount = 0;
    /**
     * Set when a row in the category menu is tapped. CmsLibraryTask.onPreExecute shows the spinner
     * when it is true, and initializeViews resets it to false.
     */
    public boolean categorySwitched;
    /**
     * Set when Enter starts a search. closeSearch clears it, and both close paths use it to decide
     * whether the pre-search list has to be restored.
     */
    public boolean isSearching;
    public LinkedList<DataVO> searchResults;
    public LinkedList<DataVO> filterResults;
    /**
     * Snapshot of visibleItems taken by copyVisibleItems, which addMenuLayout calls. Closing
     * search copies it back into visibleItems. The snapshot holds the same DataVO objects, not
     * copies of them.
     */
    public LinkedList<DataVO> itemsBeforeSearch;
    public LinkedList<DataVO> cachedItems;
    public LinkedList<DataVO> cachedInboxItems;
    public LinkedList<DataVO> inboxItems;
    public LinkedList<DataVO> bookmarkItems;
    /**
     * Backing list handed to every CmsListAdapter built in this class. Code changes it in place
     * and then calls notifyDataSetChanged, so the changes reach the rows on the next rebind.
     */
    public LinkedList<DataVO> visibleItems;
    public CmsLibraryTask libraryTask;
    public CmsBookmarkTask bookmarkTask;
    public WebDiscoverTask webDiscoverTask;
    public CategoryManager categoryManager;
    public CmsListAdapter contentAdapter;
    public CmsActionReceiver actionReceiver;
    public MessageDialog messageDialog;
    public CmsListTouchListener listTouchListener;
    public TextView statusInfoText;
    public SharedPreferences pauseResumePrefs;
    public InputMethodManager inputMethodManager;
    public AppVO appVO;
    /**
     * Created while the activity instance is built on the main thread, so runnables posted to it
     * run on the UI thread. CmsActionReceiver posts adapter refreshes through it. handleMessage is
     * empty, so sent messages are dropped.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {}
    };

    /**
     * Rebuilds the filter and category drop-down menus and, through copyVisibleItems, refreshes
     * the pre-search snapshot. It is called after onCreate's setup and after library and inbox
     * loads, so the snapshot follows the latest loaded list.
     */
    public void addMenuLayout() {
        try {
            // The menus take 60% of the display width; a 1080 px wide display gives (int)(1080 *
            // 0.6) = 648 px.
            int menuWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.6);
            copyVisibleItems();
            this.filterListView.getLayoutParams().width = menuWidth;
            this.filterListView.setAdapter(new FilterAdapter());
            this.categoryListView.getLayoutParams().width = menuWidth;
            this.categoryListView.setAdapter(new CategoryAdapter(AppState.getInstance().getMeta().getCategoryarray()));
        } catch (Exception e) {
            Utils.logException(e, "addMenuLayout", ListActivity.class.getSimpleName());
        }
    }

    /**
     * Handles one back step per call by checking layers in a fixed order: bookmark mode,
     * finishNow, open filter menu, open category menu, no search bar (finish), then the search
     * bar. Reordering the checks changes which layer a back press closes first.
     */
    public final void closeActivity(boolean finishNow) {
        try {
            if (isBookmarkMode) {
                // A running bookmark load is cancelled with interruption and its spinner hidden
                // here, because a cancelled AsyncTask skips onPostExecute, where the spinner would
                // otherwise be hidden.
                AsyncTask task = this.bookmarkTask;
                if (task != null) {
                    task.cancel(true);
                    this.bookmarkTask.progressView.setVisibility(View.GONE);
                }
                closeBookmarks();
            } else if (finishNow) {
                finish();
            } else if (this.filterListView.getVisibility() == View.VISIBLE) {
                this.filterListView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
                this.filterListView.setVisibility(View.GONE);
            } else if (this.categoryListView.getVisibility() == View.VISIBLE) {
                this.categoryListView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
                this.categoryListView.setVisibility(View.GONE);
            } else if (this.filterListView.getVisibility() != View.VISIBLE && this.searchLayout.getVisibility() != View.VISIBLE) {
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            } else if (this.filterListView.getVisibility() != View.VISIBLE) {
                this.searchLayout.setVisibility(View.GONE);
                this.notificationSection.setEnabled(true);
                this.searchEditText.setText("");
                this.searchText = "";
                this.categoryNameSection.setVisibility(View.VISIBLE);
                this.filterImage.setImageDrawable(getResources().getDrawable(R.drawable.listing_search));
                this.filterSection.setBackgroundResource(R.drawable.button_pressed);
                if (AppState.getInstance().getLocale().equals("") && this.isSearching) {
                    setAfterSearchAdapter(this.itemsBeforeSearch, false);
                }
                // Collapses the status text from its current height over 1000 ms instead of hiding
                // it at once.
                if (this.contentStatsText.getVisibility() == View.VISIBLE) {
                    CollapseAnimation hideNoContentMsgCollapse = new CollapseAnimation(this.contentStatsText, 1000, CollapseAnimation.COLLAPSE);
                    hideNoContentMsgCollapse.setStartHeight(this.contentStatsText.getHeight());
                    this.contentStatsText.startAnimation(hideNoContentMsgCollapse);
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "closeActivity", "ListActivity");
            Utils.logExceptionDetails(9078, "Error in CloseActivity ListActivity:" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);
        }
    }

    /**
     * Returns null instead of throwing when postData is not valid JSON. The list parsers treat a
     * null object as nothing to parse and return their list unchanged.
     */
    public JSONObject parseJson(String postData) {
        JSONObject jObject;
        try {
            jObject = new JSONObject(postData);
        } catch (JSONException ex) {
            Utils.logException(ex, "", "");
            jObject = null;
        }
        return jObject;
    }

    /**
     * Clears first so repeated calls do not duplicate entries, then copies references in order;
     * visible [A, B, C] gives a snapshot [A, B, C] of the same objects.
     */
    public final void copyVisibleItems() {
        this.itemsBeforeSearch.clear();
        for (int i = 0; i < this.visibleItems.size(); i++) {
            DataVO dataVo = this.visibleItems.get(i);
            this.itemsBeforeSearch.add(dataVo);
        }
    }

    /**
     * Resets the search UI, hides the keyboard, restores the pre-search items and closes the
     * filter menu. Unlike the search-bar branch of closeActivity, it also clears isSearching.
     */
    public final void closeSearch() {
        try {
            if (this.contentStatsText.getVisibility() == View.VISIBLE) {
                CollapseAnimation hideNoContentMsgCollapse = new CollapseAnimation(this.contentStatsText, 1000, CollapseAnimation.COLLAPSE);
                hideNoContentMsgCollapse.setStartHeight(this.contentStatsText.getHeight());
                this.contentStatsText.startAnimation(hideNoContentMsgCollapse);
            }
            hideKeyboard();
            this.searchEditText.setText("");
            this.searchText = "";
            this.searchLayout.setVisibility(View.GONE);
            this.notificationSection.setEnabled(true);
            this.categoryNameSection.setVisibility(View.VISIBLE);
            if (this.isSearching) {
                this.isSearching = false;
                // Only the "no content" message is hidden here; other status messages, such as the
                // offline one, stay visible.
                if (this.contentStatsText.getVisibility() == View.VISIBLE && this.contentStatsText.getText().equals(getResources().getString(R.string.no_content))) {
                    this.contentStatsText.setVisibility(View.GONE);
                }
                if (AppState.getInstance().getLocale().equals("")) {
                    setAfterSearchAdapter(this.itemsBeforeSearch, false);
                }
            }
            // This restore runs whether or not a search ran, and it rebuilds the adapter over the
            // snapshot.
            setAfterSearchAdapter(this.itemsBeforeSearch, false);
            // Both branches hide the filter menu; the slide animation is applied only when the
            // menu was showing.
            if (this.filterListView.getVisibility() == View.VISIBLE) {
                this.filterListView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
                this.filterListView.setVisibility(View.GONE);
            } else {
                this.filterListView.setVisibility(View.GONE);
            }
            this.filterImage.setImageDrawable(getResources().getDrawable(R.drawable.listing_search));
            this.filterSection.setBackgroundResource(R.drawable.button_pressed);
        } catch (Exception e) {
            Utils.logException(e, "fnCloseSearch", "ListActivity");
        }
    }

    /**
     * Rebuilds bookmarkItems from the user_bookmark array. The list is cleared, each entry's
     * content_json is parsed into it through CategoryManager, and lastBookmarkId advances to each
     * entry's id, ending on the last one; entries with ids "41" then "37" make the next request
     * send "37". A null input returns the list without clearing it, and a parse error keeps the
     * entries added so far.
     */
    public final List<DataVO> getBookmarkListFromJson(JSONObject jBookMark) throws JSONException {
        if (jBookMark != null) {
            try {
                JSONArray jArTagsArray = jBookMark.optJSONArray("user_bookmark");
                this.bookmarkItems.clear();
                if (jArTagsArray != null) {
                    for (int count = 0; count < jArTagsArray.length(); count++) {
                        JSONObject bookmark = (JSONObject) jArTagsArray.get(count);
                        JSONObject contentJson = bookmark.optJSONObject("content_json");
                        String cid = contentJson.optString("cid");
                        this.categoryManager.parseContent(this.bookmarkItems, contentJson, cid, true, true, false, "", "");
                        this.lastBookmarkId = bookmark.optString("bookmark_id");
                    }
                }
            } catch (Exception ex) {
                Utils.logException(ex, "getBookmarkListFromJson", "ListActivity");
            }
        }
        return this.bookmarkItems;
    }

    /**
     * Replaces cachedItems with the cached rows of the static categoryId and rebuilds visibleItems
     * from them, skipping repeated cids; cached cids 9, 9, 7 give visible 9, 7. Errors are
     * swallowed, so visibleItems may end up empty or partly filled.
     */
    public final void getCachedCategoryItemsFromDb() {
        try {
            Utils.logByLevel("d", "Step 1.1.1-", "Inside getCachedCategoryItemsFromDb() " + categoryId);
            this.cachedItems = DBManager.getInstance().getCacheByCategory(categoryId);
            Utils.logByLevel("d", "Step 1.1.2-", "Size Of cachedDataVoList " + this.cachedItems.size());
            this.visibleItems.clear();
            for (int i = 0; i < this.cachedItems.size(); i++) {
                if (!Utils.containsCid(this.visibleItems, this.cachedItems.get(i).getCid())) {
                    this.visibleItems.add(this.cachedItems.get(i));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same rebuild as the category version, but from the inbox cache and deduplicated by inbox id
     * instead of cid.
     */
    public final void getCachedInboxItemsFromDb() {
        try {
            this.cachedInboxItems = DBManager.getInstance().getInboxCache();
            this.visibleItems.clear();
            for (int i = 0; i < this.cachedInboxItems.size(); i++) {
                if (!Utils.containsInboxId(this.visibleItems, this.cachedInboxItems.get(i).getInbox_id())) {
                    this.visibleItems.add(this.cachedInboxItems.get(i));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Appends the moduleInbox entries to inboxItems without clearing it first, and returns that
     * same list. A null object, a missing array or a parse error leaves the list as it was.
     */
    public final List<DataVO> getInboxListFromJson(JSONObject json) throws JSONException {
        if (json != null) {
            try {
                JSONArray jsonArr = json.optJSONArray("moduleInbox");
                if (jsonArr != null) {
                    this.categoryManager.parseContentArray(this.inboxItems, jsonArr, this, true, false, true, categoryId, "ContentInbox.aspx");
                }
            } catch (Exception e) {
            }
        }
        return this.inboxItems;
    }

    /**
     * Parses the response into inboxItems, stores the raw JSON, then derives inboxLimit =
     * min(size, 10). When that limit is positive, the inbox cache is cleared and rewritten from
     * the full inboxItems list, not just the first ten, so 14 items give inboxLimit 10 but 14
     * cached rows. With no items the old cache is kept, and malformed data throws JSONException
     * from the raw-data parse before the cache is touched.
     */
    public void processInboxResponse(String data) throws JSONException {
        getInboxListFromJson(parseJson(data));
        DBManager.getInstance().insertRawInboxData(new JSONObject(data));
        if (this.inboxItems.size() < 10) {
            this.inboxLimit = this.inboxItems.size();
        } else {
            this.inboxLimit = 10;
        }
        if (this.inboxLimit > 0) {
            DBManager.getInstance().clearInboxCache();
            for (int i = 0; i < this.inboxItems.size(); i++) {
                saveInboxItem(this.inboxItems.get(i));
            }
        }
    }

    // newContentCount: difference of the newest cids when positive, -1 to replace items in place, -2 to reload all
    public final void syncCategoryItems(String noOfRecords, String response) throws JSONException {
        // Expects cachedItems to hold the cache as it was before this refresh and the AppState
        // content map to hold the fresh server items; CmsLibraryTask reloads cachedItems from the
        // database just before calling this. The first cid of each list is compared as an integer,
        // so a non-numeric cid throws NumberFormatException to the caller. Nothing happens when
        // the fresh map is empty.
        if (!AppState.getInstance().getContent().getMap().isEmpty()) {
            int size = this.cachedItems.size();
            int i = 0;
            // Empty cache: saves the first min(size, 10) fresh items and leaves newContentCount
            // unchanged, so 25 fresh items store 10 rows.
            if (size == 0) {
                if (AppState.getInstance().getContent().getMap().size() < 10) {
                    this.displayLimit = AppState.getInstance().getContent().getMap().size();
                } else {
                    this.displayLimit = 10;
                }
                for (; i < this.displayLimit; i++) {
                    saveCategoryItem(i, AppState.getInstance().getContent().getMap().get(i));
                }
            } else if (Integer.parseInt(AppState.getInstance().getContent().getMap().get(0).getCid())
                    > Integer.parseInt(this.cachedItems.get(0).getCid()) && this.cachedItems.size() > 0) {
                this.newContentCount = Integer.parseInt(AppState.getInstance().getContent().getMap().get(0).getCid())
                        - Integer.parseInt(this.cachedItems.get(0).getCid());
                Utils.logByLevel("d", "list is substantially", "greater" + this.newContentCount);
                if (AppState.getInstance().getContent().getMap().size() < 10) {
                    this.displayLimit = AppState.getInstance().getContent().getMap().size();
                } else {
                    this.displayLimit = 10;
                }
                DBManager.getInstance().deleteCacheTableBycategoryID(categoryId);
                for (; i < this.displayLimit; i++) {
                    saveCategoryItem(i, AppState.getInstance().getContent().getMap().get(i));
                }
            } else if (Integer.parseInt(this.cachedItems.get(0).getCid())
                    < Integer.parseInt(AppState.getInstance().getContent().getMap().get(0).getCid()) && this.cachedItems.size() > 0) {
                int difference = this.newContentCount = Integer.parseInt(AppState.getInstance().getContent().getMap().get(0).getCid())
                        - Integer.parseInt(this.cachedItems.get(0).getCid());
                Utils.logByLevel("d", "list is moderately", "greater" + this.newContentCount);
                if (difference < this.cachedItems.size() + Integer.parseInt(noOfRecords)) {
                    if (AppState.getInstance().getContent().getMap().size() < 10) {
                        this.displayLimit = AppState.getInstance().getContent().getMap().size();
                    } else {
                        this.displayLimit = 10;
                    }
                    DBManager.getInstance().deleteCacheTableBycategoryID(categoryId);
                    for (; i < this.displayLimit; i++) {
                        saveCategoryItem(i, AppState.getInstance().getContent().getMap().get(i));
                    }
                }
            } else if (this.cachedItems.size() == AppState.getInstance().getContent().getMap().size()) {
                this.newContentCount = -1;
                DBManager.getInstance().deleteCacheTableBycategoryID(categoryId);
                for (; i < AppState.getInstance().getContent().getMap().size(); i++) {
                    saveCategoryItem(i, AppState.getInstance().getContent().getMap().get(i));
                }
            } else {
                this.newContentCount = -2;
                DBManager.getInstance().deleteCacheTableBycategoryID(categoryId);
                for (; i < AppState.getInstance().getContent().getMap().size(); i++) {
                    saveCategoryItem(i, AppState.getInstance().getContent().getMap().get(i));
                }
            }
        }
    }

    /**
     * Can return null until a list with items has been attached, which is why several callers
     * check it first.
     */
    public CmsListAdapter getContentAdapter() {
        return this.contentAdapter;
    }

    /**
     * Key code 66 is KeyEvent.KEYCODE_ENTER and action 0 is ACTION_DOWN, so one Enter press starts
     * one search rather than two. The check runs for key events anywhere in the activity, and the
     * event still reaches super afterwards.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == 66 && event.getAction() == 0) {
            this.isSearching = true;
            this.searchResults.clear();
            new CmsSearchTask(this.searchEditText.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Creates the backing lists, binds the view fields, applies fonts and the header theme, and
     * wires swipe refresh, the training overlay and listeners before starting the logo load. It
     * reads appVO and the static typefaces, so onCreate sets both before calling setupLayout.
     */
    public final void initializeViews() {
        new ArrayList<>();
        this.cachedItems = new LinkedList<>();
        this.cachedInboxItems = new LinkedList<>();
        this.inboxItems = new LinkedList<>();
        this.bookmarkItems = new LinkedList<>();
        new ArrayList<>();
        ImageLoader loader = new ImageLoader(this);
        this.backSection = (RelativeLayout) findViewById(R.id.backSection);
        this.webClipperSection = (RelativeLayout) findViewById(R.id.webClipperSection);
        RelativeLayout installAppViaSection = (RelativeLayout) findViewById(R.id.installAppViaSection);
        this.notificationSection = (RelativeLayout) findViewById(R.id.notificationSection);
        this.closeWebClipperSection = (RelativeLayout) findViewById(R.id.closeWebClipperSection);
        this.topBar = (RelativeLayout) findViewById(R.id.topBar);
        this.filterSection = (RelativeLayout) findViewById(R.id.filterSection);
        this.topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
        this.searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        this.categoryNameSection = (RelativeLayout) findViewById(R.id.categoryNameSection);
        RelativeLayout filterContainer = (RelativeLayout) findViewById(R.id.container_lstv_filter);
        RelativeLayout categoriesContainer = (RelativeLayout) findViewById(R.id.container_lstv_Categories);
        RelativeLayout notificationContainer = (RelativeLayout) findViewById(R.id.container_lstv_notification);
        this.closeSearchSection = (RelativeLayout) findViewById(R.id.closeSearchSection);
        this.newContentSection = (RelativeLayout) findViewById(R.id.newContentSection);
        this.overlayTrainingScreen = (RelativeLayout) findViewById(R.id.overlayTrainingScreen);
        this.gotItButton = (RelativeLayout) findViewById(R.id.btnGotIt);
        this.inboxSection = (RelativeLayout) findViewById(R.id.inboxSection);
        this.commentExplainSection = (RelativeLayout) findViewById(R.id.commentExplainSection);
        this.recommendExplainSection = (RelativeLayout) findViewById(R.id.recommendExplainSection);
        this.newNotificationSection = (RelativeLayout) findViewById(R.id.newNotificationSection);
        this.filterImage = (ImageView) findViewById(R.id.filter);
        this.backImage = (ImageView) findViewById(R.id.back);
        this.webClipperImage = (ImageView) findViewById(R.id.imgwebClipper);
        ImageView gotoTop = (ImageView) findViewById(R.id.gotoTop);
        this.progressImage = (ImageView) findViewById(R.id.thumbnailprogress);
        this.categoryNameText = (TextView) findViewById(R.id.categoryname);
        this.filterText = (TextView) findViewById(R.id.filtertext);
        this.webClipperText = (TextView) findViewById(R.id.webClipperText);
        this.contentStatsText = (TextView) findViewById(R.id.content_stats);
        this.newContentText = (TextView) findViewById(R.id.newContentText);
        this.notificationBadgeText = (TextView) findViewById(R.id.notificationBadgeCounter);
        this.searchEditText = (EditText) findViewById(R.id.txtSearch);
        this.inboxDescriptionText = (TextView) findViewById(R.id.txtInboxDescription);
        this.deleteDescriptionText = (TextView) findViewById(R.id.txtDeleteDescription);
        this.commentDescriptionText = (TextView) findViewById(R.id.txtCommentDescription);
        this.recommendDescriptionText = (TextView) findViewById(R.id.txtRecommendDescription);
        this.gotItText = (TextView) findViewById(R.id.txtGotIt);
        this.inboxDescriptionText.setTypeface(lightTypeface);
        this.deleteDescriptionText.setTypeface(lightTypeface);
        this.commentDescriptionText.setTypeface(lightTypeface);
        this.recommendDescriptionText.setTypeface(lightTypeface);
        this.gotItText.setTypeface(regularTypeface);
        this.statusInfoText = (TextView) findViewById(R.id.tv_status_info);
        this.statusInfoText.setVisibility(View.GONE);
        this.contentRecyclerView = (RecyclerView) findViewById(R.id.listView);
        getWindowManager().getDefaultDisplay().getWidth();
        // Read from the XML layout params before the first layout pass, so it is the declared
        // height, not a measured one. The sizing further down depends on it being a fixed pixel
        // value.
        this.topBarHeight = this.topBarSection.getLayoutParams().height;
        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        this.swipeRefreshLayout.setColorSchemeResources(R.color.yellow, R.color.red, R.color.yellow, R.color.blue);
        // The header color comes without a leading '#', so one is prepended; "FF6600" becomes
        // "#FF6600". Blank values and the literal text "null" leave the layout's color unchanged,
        // and dark mode replaces the color with a fixed dark gray.
        if (this.appVO.getHeaderColor() != null && !this.appVO.getHeaderColor().equals("")
                && !this.appVO.getHeaderColor().equalsIgnoreCase("null")) {
            if (Utils.isDarkModeEnabled(this)) {
                this.topBar.setBackgroundColor(Color.parseColor("#1D1D1D"));
            } else {
                this.topBar.setBackgroundColor(Color.parseColor("#" + this.appVO.getHeaderColor()));
            }
        }
        // A DARK header style or system dark mode switches the back icon, search icon, header text
        // and search text to light variants so they stay readable on the dark bar.
        if (this.appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
            this.backImage.setImageResource(R.drawable.app_back_icon_white);
            this.categoryNameText.setTextColor(getResources().getColor(R.color.dgray));
            this.searchEditText.setTextColor(getResources().getColor(R.color.white));
            this.filterImage.setImageResource(R.drawable.app_search_icon_white);
        }
        try {
            // The refresh spinner is pushed down by density bucket: 180 for xhdpi, 120 for hdpi
            // and mdpi, and the library default elsewhere. If the density lookup throws, 180 is
            // used.
            if (Utils.getDensityName(this).equals("xhdpi")) {
                this.swipeRefreshLayout.setProgressViewOffset(true, 0, 180);
            } else if (Utils.getDensityName(this).equals("hdpi") || Utils.getDensityName(this).equals("mdpi")) {
                this.swipeRefreshLayout.setProgressViewOffset(true, 0, 120);
            }
        } catch (Exception e) {
            this.swipeRefreshLayout.setProgressViewOffset(true, 0, 180);
        }
        // Pull-to-refresh reloads only in the plain category view: not searching, not in
        // bookmarks, no type filter and not the inbox. In other states the spinner is stopped
        // after 200 ms, so the pull gives brief feedback without a load.
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    if (!CmsListActivity.this.isSearching && !CmsListActivity.isBookmarkMode
                            && AppState.getInstance().getLocale().equals("") && !AppState.getInstance().isInbox()) {
                        // newContentCount is zeroed so that syncCategoryItems starts from a clean
                        // value for this refresh.
                        CmsListActivity.this.newContentCount = 0;
                        // The running task is kept in libraryTask. Its parameters are the category
                        // name and an empty search text, which CmsLibraryTask sends as
                        // search_text.
                        CmsListActivity.this.libraryTask = (CmsLibraryTask) new CmsLibraryTask()
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{CmsListActivity.categoryName, ""});
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CmsListActivity.this.swipeRefreshLayout.setRefreshing(false);
                            }
                        }, 200L);
                    }
                } catch (Exception e) {
                    CmsListActivity.this.swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        this.categoryListView = (ListView) findViewById(R.id.lstv_categories);
        this.filterListView = (ListView) findViewById(R.id.lstv_filter);
        this.notificationListView = (ListView) findViewById(R.id.lstv_notification);
        // Inflating with a null root ignores attachToRoot, so the footer is a detached view; only
        // the field is kept for later visibility changes.
        GifImageView progressFooter = (GifImageView) (this.footerView = ((LayoutInflater) getSystemService("layout_inflater"))
                .inflate(R.layout.list_footerbar, null, true))
                .findViewById(R.id.progressBar);
        TextView noMoreContent = (TextView) this.footerView.findViewById(R.id.tv_no_more_content);
        this.topBarLogo = (ImageThumbLayout) findViewById(R.id.topbarlogo);
        this.closeWebClipperSection.setBackgroundResource(R.drawable.button_pressed);
        this.filterSection.setBackgroundResource(R.drawable.button_pressed);
        this.backSection.setBackgroundResource(R.drawable.button_pressed);
        this.closeSearchSection.setBackgroundResource(R.drawable.button_pressed);
        this.notificationSection.setBackgroundResource(R.drawable.button_pressed);
        this.categoryNameText.setTypeface(semiBoldTypeface);
        this.contentStatsText.setTypeface(lightTypeface);
        this.searchEditText.setTypeface(lightTypeface);
        this.newContentText.setTypeface(lightTypeface);
        this.notificationBadgeText.setTypeface(lightTypeface);
        this.filterText.setTypeface(lightTypeface);
        this.webClipperText.setTypeface(lightTypeface);
        // The square buttons take the bar height as their width, and the new-content pill gets a
        // top margin of twice that height, so 56 px gives a 112 px margin.
        this.topBar.getLayoutParams().height = this.topBarHeight;
        this.topBarSection.getLayoutParams().height = this.topBarHeight;
        this.filterSection.getLayoutParams().width = this.topBarHeight;
        this.notificationSection.getLayoutParams().width = this.topBarHeight;
        this.backSection.getLayoutParams().width = this.topBarHeight;
        RelativeLayout.LayoutParams newContentLayoutParams = (RelativeLayout.LayoutParams) this.newContentSection.getLayoutParams();
        newContentLayoutParams.setMargins(0, this.topBarHeight * 2, 0, 0);
        this.newContentSection.setLayoutParams(newContentLayoutParams);
        // Training overlay rules: on tablets outside the inbox with social features on, it shows
        // without the inbox hint. In the inbox it shows when AppState.isHidden() is true, and the
        // comment and recommend hints are hidden when social features are off.
        if (AppState.getInstance().isTablet() && !AppState.getInstance().isInbox() && this.appVO.isAllowSocial()) {
            this.inboxSection.setVisibility(View.GONE);
            this.overlayTrainingScreen.setVisibility(View.VISIBLE);
        } else if (AppState.getInstance().isHidden() && AppState.getInstance().isInbox()) {
            this.inboxSection.setVisibility(View.VISIBLE);
            this.overlayTrainingScreen.setVisibility(View.VISIBLE);
            if (!this.appVO.isAllowSocial()) {
                this.commentExplainSection.setVisibility(View.GONE);
                this.recommendExplainSection.setVisibility(View.GONE);
            }
        }
        // Returning true consumes every touch on the overlay, so the list underneath cannot be
        // used until the overlay is dismissed with its button.
        this.overlayTrainingScreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Dismissing clears AppState's hidden flag in inbox mode and its enabled flag otherwise.
        // The view is set to GONE before the fade animation is attached.
        this.gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CmsListActivity.this.overlayTrainingScreen.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(CmsListActivity.this, R.anim.fade_in_stop);
                    CmsListActivity.this.overlayTrainingScreen.setAnimation(animation);
                    if (AppState.getInstance().isInbox()) {
                        AppState.getInstance().setHidden(false);
                    } else {
                        AppState.getInstance().setEnabled(false);
                    }
                } catch (Exception e) {
                    Utils.logException(e, "intializeButtons", ListActivity.class.getSimpleName());
                }
            }
        });
        this.progressImage.setVisibility(View.GONE);
        // Inbox mode zooms in the new-content pill at once. Category mode hides the pill and the
        // notification section; CmsLibraryTask shows the pill later when a refresh finds newer
        // items.
        if (AppState.getInstance().isInbox()) {
            this.newContentSection.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
            this.newContentSection.setVisibility(View.VISIBLE);
        } else {
            this.newContentSection.setVisibility(View.GONE);
            this.notificationSection.setVisibility(View.GONE);
        }
        // Listeners are attached after the views they use are bound, because initializeListeners
        // dereferences these fields directly.
        initializeListeners();
        this.categorySwitched = false;
        // The top bar icon named in the meta data is loaded under its file name without extension,
        // falling back to the bundled topbar_logo drawable.
        loader.loadImage(this.topBarLogo, Utils.getFileNameWithoutExtension(AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon()),
                AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon(), 0, 0, 0, 296, false, R.drawable.topbar_logo, false);
    }

    /**
     * Routes an intent by its extras. Without an "activitytolaunch" id and outside the inbox, it
     * opens settings, a category or bookmarks; with an id, or in inbox mode, it opens that content
     * item. A null intent or one without extras reaches only the final intent-state clear.
     */
    public final void launchSecondScreen(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Utils.logByLevel("d", "Step 3-", "Intent not null and has extras");
            String cid = intent.getExtras().getString("activitytolaunch");
            Utils.logByLevel("d", "second screen", "" + AppState.getInstance().isInbox());
            // The type lives in a nested Bundle under "bundle", the same key switchActivity
            // writes; a missing bundle gives "".
            String type = intent.getExtras().getBundle("bundle") != null
                    ? intent.getExtras().getBundle("bundle").getString("type") : "";
            if (cid == null && !AppState.getInstance().isInbox()) {
                // Settings opens with NEW_TASK and SINGLE_TOP flags and the "splashscreen" extra
                // set, while this screen stays underneath.
                if (intent.getExtras().getBoolean("settings")) {
                    Intent settingsIntent = new Intent(this, SettingsActivity.class);
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    settingsIntent.putExtra("splashscreen", true);
                    startActivity(settingsIntent);
                } else if (intent.getExtras().getString("categoryname") != null) {
                    categoryName = intent.getExtras().getString("categoryname");
                    this.categoryNameSection.setVisibility(View.VISIBLE);
                    this.categoryNameText.setText(categoryName);
                    Utils.logByLevel("d", "Step 3.1-", "Category name Intent has value : " + categoryName);
                    if (intent.getExtras().getString("categoryid") != null) {
                        categoryId = intent.getExtras().getString("categoryid");
                    }
                    Utils.logByLevel("d", "Step 3.2-", "categoryid name Intent has value : " + categoryId);
                    // A category switch from the menu shows the new category's cache first,
                    // collapsing any status text over 500 ms, so the list is filled before the
                    // network reload below finishes.
                    if (intent.getExtras().getBoolean("topbarCategoryChange", false)) {
                        Utils.logByLevel("d", "Step 3.3-", "topbarCategoryChange : ");
                        getCachedCategoryItemsFromDb();
                        if (this.cachedItems.size() > 0) {
                            if (this.contentStatsText.getVisibility() == View.VISIBLE) {
                                CollapseAnimation hideNoContentMsgCollapse = new CollapseAnimation(this.contentStatsText, 500, CollapseAnimation.COLLAPSE);
                                hideNoContentMsgCollapse.setStartHeight(this.contentStatsText.getHeight());
                                this.contentStatsText.startAnimation(hideNoContentMsgCollapse);
                            }
                            setContentAdapter(new CmsListAdapter(this, this, 0, this.visibleItems, this.appVO));
                            this.contentRecyclerView.setAdapter(getContentAdapter());
                        }
                    }
                    // A non-empty name outside the inbox starts a fresh first-page load;
                    // newContentCount is reset so the sync result reflects this load alone.
                    if (!categoryName.equals("") && !AppState.getInstance().isInbox()) {
                        Utils.logByLevel("d", "Step 3.4-", "Category name : " + categoryName + "Category Id : " + categoryId);
                        this.newContentCount = 0;
                        new CmsLibraryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{categoryName, ""});
                    }
                } else if (type.equalsIgnoreCase("bookmarked")) {
                    isBookmarkMode = true;
                    this.bookmarkItems.clear();
                    this.categoryNameText.setText(getResources().getString(R.string.bookmarked_text));
                    if (!this.appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this)) {
                        this.backImage.setImageResource(R.drawable.top_navback);
                        this.filterImage.setImageResource(R.drawable.app_search_icon);
                    } else {
                        this.backImage.setImageResource(R.drawable.app_back_icon_white);
                        this.filterImage.setImageResource(R.drawable.app_search_icon_white);
                    }
                    this.notificationSection.setVisibility(View.GONE);
                    this.filterSection.setVisibility(View.GONE);
                    this.searchLayout.setVisibility(View.GONE);
                    this.notificationSection.setEnabled(true);
                    this.bookmarkTask = new CmsBookmarkTask();
                    this.bookmarkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
                }
            } else {
                // Content launch: the item is looked up by its id. If found, it opens with its
                // index in the AppState map, which List.indexOf gives as -1 when the item is
                // absent. The last argument depends on whether a row with that id exists in the
                // "data" table.
                DataVO vo = Utils.getDataVOById(cid, false);
                if (vo != null) {
                    showInboxTitle();
                    if (DBManager.getInstance().rowExists(cid, "data", "_cid")) {
                        Utils.openContent(null, vo, AppState.getInstance().getContent().getMap().indexOf(vo), this, false);
                    } else {
                        Utils.openContent(null, vo, AppState.getInstance().getContent().getMap().indexOf(vo), this, true);
                    }
                }
                showInboxTitle();
            }
        }
        // Runs after routing, including for null intents and intents without extras.
        Utils.clearIntentState(this);
    }

    /**
     * Twelve filter codes in menu order. The same codes are sent as filter_type and are mapped to
     * labels by setFilterText and FilterAdapter.
     */
    public final void fillFilterTypes(ArrayList<String> filterTypes) {
        filterTypes.clear();
        filterTypes.add("v");
        filterTypes.add("audio");
        filterTypes.add("p");
        filterTypes.add("pdf");
        filterTypes.add("s");
        filterTypes.add("q");
        filterTypes.add("embed");
        filterTypes.add("n");
        filterTypes.add("article");
        filterTypes.add("ig");
        filterTypes.add("text");
        filterTypes.add("form");
    }

    /**
     * Builds the data object for an inbox request; ("5", "0", "10", "u1") gives
     * {"uid":"u1","channel_id":"5","inbox_id":"0","inbox_count":"10"}. With org.json, putting a
     * null value removes the key, so a null argument is simply left out.
     */
    public JSONObject putInboxUserJSON(String channelId, String inboxId, String recordCount, String uUserId) {
        JSONObject jsonString = new JSONObject();
        try {
            jsonString.put("uid", uUserId);
            jsonString.put("channel_id", channelId);
            jsonString.put("inbox_id", inboxId);
            jsonString.put("inbox_count", recordCount);
        } catch (JSONException ex) {
            Utils.logException(ex, "putUserJSON-JSONE-LoadMoreInboxItemsTask", "ListActivity");
        } catch (Exception ex) {
            Utils.logException(ex, "putUserJSON-E-LoadMoreInboxItemsTask", "ListActivity");
        }
        return jsonString;
    }

    /**
     * Same pattern for a category page; filter_type carries the current AppState locale, where ""
     * means no type filter.
     */
    public JSONObject putCategoryUserJSON(String channelId, String startIndex, String maxRecords, String uUserId, String searchText, String categoryId) {
        JSONObject jsonString = new JSONObject();
        try {
            jsonString.put("channel_id", channelId);
            jsonString.put("start_index", startIndex);
            jsonString.put("expected_size", maxRecords);
            jsonString.put("uid", uUserId);
            jsonString.put("search_text", searchText);
            jsonString.put("cat_id", categoryId);
            jsonString.put("filter_type", AppState.getInstance().getLocale());
        } catch (JSONException ex) {
            Utils.logException(ex, "", "");
        }
        return jsonString;
    }

    /**
     * Subscribes CmsActionReceiver to these local broadcast actions at priority 1; onDestroy
     * unregisters it.
     */
    public final void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1);
        intentFilter.addAction("refresh_view");
        intentFilter.addAction("finish_activity");
        intentFilter.addAction("action_update_likes_views");
        intentFilter.addAction("action_update_likes_views_on_list");
        intentFilter.addAction("action_download_profile_image");
        intentFilter.addAction("Refresh_Update_Also_Seen_Count");
        intentFilter.addAction("action_delete_feed_success");
        intentFilter.addAction("action_delete_feed_failed");
        intentFilter.addAction("load_specific_cid");
        intentFilter.addAction("finish_all_activities_close_app");
        intentFilter.addAction("action_bookmark_successful");
        intentFilter.addAction("action_bookmark_unsuccessful");
        Utils.registerLocalReceiver(this, intentFilter, this.actionReceiver);
        Utils.initializeTracker();
    }

    /**
     * Cache rows are keyed by cid plus the static categoryId, so categoryId must already name the
     * category being synced.
     */
    public final void saveCategoryItem(int index, DataVO data) {
        DBManager.getInstance().saveCache(data.getCid(), categoryId, data);
    }

    /**
     * Inbox rows are keyed by inbox id rather than by cid.
     */
    public final void saveInboxItem(DataVO data) {
        DBManager.getInstance().saveInboxCache(data.getInbox_id(), data);
    }

    /**
     * Copies totalList into visibleItems and detaches the adapter. With reuseAdapter false, a new
     * adapter is built and attached; with true, the current one is reattached.
     */
    public void setAfterSearchAdapter(LinkedList<DataVO> totalList, boolean reuseAdapter) {
        // The list is copied rather than wrapped, so the adapter's backing list stays visibleItems
        // and the caller's list, such as searchResults, can be cleared later without emptying the
        // screen.
        try {
            this.visibleItems.clear();
            for (int i = 0; i < totalList.size(); i++) {
                this.visibleItems.add(totalList.get(i));
            }
            // Detaching before reattaching makes the RecyclerView rebind from scratch, even when
            // the same adapter is put back.
            this.contentRecyclerView.setAdapter(null);
            if (!reuseAdapter) {
                setContentAdapter(new CmsListAdapter(this, this, 0, this.visibleItems, this.appVO));
                this.contentRecyclerView.setAdapter(getContentAdapter());
            } else {
                this.contentRecyclerView.setAdapter(getContentAdapter());
            }
        } catch (Exception ex) {
            Utils.logException(ex, "setAfterSearchAdapter", ListActivity.class.getSimpleName());
        }
    }

    /**
     * Same copy into visibleItems as setAfterSearchAdapter. CmsBookmarkTask calls it with
     * reuseAdapter true, so the existing adapter is reattached over the refilled list.
     */
    public final void setAfterSearchKnowledgeFeedAdapter(LinkedList<DataVO> totalList, boolean reuseAdapter) {
        try {
            this.visibleItems.clear();
            for (int i = 0; i < totalList.size(); i++) {
                this.visibleItems.add(totalList.get(i));
            }
            this.contentRecyclerView.setAdapter(null);
            if (!reuseAdapter) {
                setContentAdapter(new CmsListAdapter(this, this, 0, this.visibleItems, this.appVO));
            } else {
                this.contentRecyclerView.setAdapter(getContentAdapter());
            }
        } catch (Exception e) {
            Utils.logException(e, "setAfterSearchKnowledgeFeedAdapter", "ListActivity");
        }
    }

    /**
     * Maps a filter code to its label, falling back to "" for unknown codes, and writes
     * "<you_have_filtered> <label> <click_to_reset>"; "pdf" puts the pdf label in the middle. "n"
     * maps to the article label and "article" to the url label.
     */
    public void setFilterText(String filterType) {
        String filterName = filterType.equalsIgnoreCase("v") ? getResources().getString(R.string.video)
                : filterType.equalsIgnoreCase("audio") ? getResources().getString(R.string.audio)
                : filterType.equalsIgnoreCase("p") ? getResources().getString(R.string.presentation)
                : filterType.equalsIgnoreCase("pdf") ? getResources().getString(R.string.pdf)
                : filterType.equalsIgnoreCase("q") ? getResources().getString(R.string.quiz)
                : filterType.equalsIgnoreCase("s") ? getResources().getString(R.string.survey)
                : filterType.equalsIgnoreCase("embed") ? getResources().getString(R.string.embed)
                : filterType.equalsIgnoreCase("n") ? getResources().getString(R.string.article)
                : filterType.equalsIgnoreCase("article") ? getResources().getString(R.string.url)
                : filterType.equalsIgnoreCase("ig") ? getResources().getString(R.string.image_gallery)
                : filterType.equalsIgnoreCase("text") ? getResources().getString(R.string.message)
                : filterType.equalsIgnoreCase("bookmarked") ? getResources().getString(R.string.bookmarked)
                : filterType.equalsIgnoreCase("seen") ? getResources().getString(R.string.seen)
                : filterType.equalsIgnoreCase("form") ? getResources().getString(R.string.enquiry_form)
                : filterType.equalsIgnoreCase("unseen") ? getResources().getString(R.string.unseen)
                : filterType.equalsIgnoreCase("synchronised") ? getResources().getString(R.string.synchronizedd) : "";
        this.filterText.setText(getResources().getString(R.string.you_have_filtered) + " " + filterName + " "
                + getResources().getString(R.string.click_to_reset));
    }

    /**
     * resultCode 2001 opens the download manager screen with type "download" and finishes this
     * one. resultCode 11 copies like and comment counts for list position "listItemPos" back into
     * the adapter for requests 20 and 30. Other result codes reach only super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utils.logByLevel("e", "onActivityResult", "RESULT_OK==-1result code==" + resultCode + "requestCode=" + requestCode);
        if (resultCode != 11) {
            if (resultCode == 2001) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "download");
                    switchActivity(DownloadManagerActivity.class, bundle);
                    finish();
                } catch (Exception e) {
                    Utils.logException(e, "onActivityResult", "ListActivity");
                }
            }
        } else {
            try {
                Utils.logByLevel("e", "inside Activity result", "setting data");
                if (requestCode == 20) {
                    if (data != null) {
                        int commentsCount = data.getExtras().getInt("commentsCount");
                        int likesCount = data.getExtras().getInt("likesCount");
                        // listItemPos arrives as a string. A non-numeric value throws
                        // NumberFormatException, which is caught and logged below, leaving the
                        // counts unchanged.
                        int position = Integer.parseInt(data.getExtras().getString("listItemPos"));
                        getContentAdapter().updateCommentCount(position, commentsCount);
                        getContentAdapter().updateLikes(position, likesCount);
                    }
                } else if (requestCode == 30 && data != null) {
                    int likeCountVal = data.getExtras().getInt("likesCount");
                    int commentCountVal = data.getExtras().getInt("commentsCount");
                    getContentAdapter().updateLikes(Integer.parseInt(data.getExtras().getString("listItemPos")), likeCountVal);
                    getContentAdapter().updateCommentCount(Integer.parseInt(data.getExtras().getString("listItemPos")), commentCountVal);
                }
            } catch (Exception e) {
                Utils.logException(e, "onActivityResult", "ListActivity");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the keyboard, then closes the notification list if it is open, restoring the feed
     * title and menu icon; otherwise closeActivity(false) decides. super.onBackPressed is not
     * called, so the screen ends only through closeActivity's finish calls, and a thrown exception
     * leaves the back press without effect.
     */
    @Override
    public void onBackPressed() {
        try {
            this.inputMethodManager.hideSoftInputFromWindow(this.searchEditText.getWindowToken(), 0);
            if (this.notificationListView.getVisibility() == View.VISIBLE) {
                if (!skipNotificationAnimation) {
                    this.notificationListView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
                }
                this.notificationListView.setVisibility(View.GONE);
                this.categoryNameText.setText(getResources().getString(R.string.knowledge_feed));
                this.backImage.setImageResource(R.drawable.menu_white);
                this.searchLayout.setVisibility(View.GONE);
                this.notificationSection.setEnabled(true);
                skipNotificationAnimation = false;
                this.progressImage.setVisibility(View.GONE);
            } else {
                closeActivity(false);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backSection:
                this.inputMethodManager.hideSoftInputFromWindow(this.searchEditText.getWindowToken(), 0);
                if (this.notificationListView.getVisibility() == View.VISIBLE) {
                    this.notificationListView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
                    this.notificationListView.setVisibility(View.GONE);
                    this.categoryNameText.setText(getResources().getString(R.string.knowledge_feed));
                    this.backImage.setImageResource(R.drawable.menu_white);
                    skipNotificationAnimation = false;
                    this.progressImage.setVisibility(View.GONE);
                } else {
                    closeActivity(false);
                }
                // After the back step, the icons are reset for the header theme; the break inside
                // the light branch skips the white icons.
                if (!this.appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this)) {
                    this.backImage.setImageResource(R.drawable.top_navback);
                    this.filterImage.setImageResource(R.drawable.app_search_icon);
                    break;
                }
                this.backImage.setImageResource(R.drawable.app_back_icon_white);
                this.filterImage.setImageResource(R.drawable.app_search_icon_white);
                break;
            case R.id.categoryNameSection:
                if (!AppState.getInstance().isInbox() && !isBookmarkMode) {
                    toggleCategoryList();
                }
                break;
            case R.id.closeSearchSection:
                closeSearch();
                if (!this.appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this)) {
                    this.backImage.setImageResource(R.drawable.top_navback);
                    this.filterImage.setImageResource(R.drawable.app_search_icon);
                    break;
                }
                this.backImage.setImageResource(R.drawable.app_back_icon_white);
                this.filterImage.setImageResource(R.drawable.app_search_icon_white);
                break;
            case R.id.closeWebClipperSection:
                if (this.webClipperSection.getVisibility() == View.VISIBLE) {
                    this.webClipperSection.setVisibility(View.GONE);
                    AppState.getInstance().setEnabled(false);
                }
                break;
            case R.id.filterSection:
                hideKeyboard();
                toggleSearchOrFilter();
                break;
            // Tapping the filter banner clears the type filter and reloads the category's first
            // page unfiltered.
            case R.id.filtertext:
                if (!this.filterText.getText().equals("")) {
                    AppState.getInstance().setLocale("");
                    this.filterText.setVisibility(View.GONE);
                    new CmsLibraryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{categoryName, ""});
                }
                break;
            case R.id.imgwebClipper:
                // The web-discover task runs once per activity instance: the field is not cleared
                // after the task finishes, so later taps start nothing.
                if (this.webDiscoverTask == null) {
                    this.webDiscoverTask = new WebDiscoverTask(this);
                    this.webDiscoverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            // Tapping the pill rebinds the list, hides the pill with a zoom-out and brings back
            // the top bar.
            case R.id.newContentSection:
                if (getContentAdapter() != null) {
                    getContentAdapter().notifyDataSetChanged();
                }
                this.newContentSection.setVisibility(View.GONE);
                this.newContentSection.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out));
                this.topBar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Rebinds the rows after a configuration change so row layouts can pick up the new resources.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getContentAdapter() != null) {
            getContentAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Setup order matters here: appVO and the fonts come before setupLayout, and setupLayout comes
     * before any view access. Cached rows are attached before launchSecondScreen, which may
     * replace them. addMenuLayout and registerReceivers sit outside the try so they still run if
     * setup throws part way.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appVO = AppState.getInstance().getMeta().getApplicationVO();
        StatusBars.applyStatusBarStyle(this);
        // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so phones are locked to portrait while
        // tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(1);
        }
        try {
            // 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN, so the keyboard stays down when the screen
            // opens even though the layout contains a search field.
            getWindow().setSoftInputMode(3);
            this.inputMethodManager = (InputMethodManager) getSystemService("input_method");
            this.isSearching = false;
            // Paging cursors and the type filter are reset because they are static or shared
            // through AppState and may still hold values from an earlier screen.
            inboxStartId = "0";
            this.lastBookmarkId = "0";
            AppState.getInstance().setLocale("");
            this.categoryManager = new CategoryManager(this);
            new Timer();
            this.actionReceiver = new CmsActionReceiver();
            this.visibleItems = new LinkedList<>();
            this.itemsBeforeSearch = new LinkedList<>();
            this.searchResults = new LinkedList<>();
            this.filterResults = new LinkedList<>();
            AppInitializer.initialize(this);
            this.userId = AppState.getInstance().getScreenName();
            this.deviceId = AppState.getInstance().getDeviceId(this);
            this.channelId = DBManager.getInstance().getChannelId(this.deviceId, this);
            String currentUserId = this.userId;
            // When AppState has no screen name, the user id stored for this device is used instead
            // and written back to AppState.
            if ((currentUserId == null || currentUserId.equals("")) && DBManager.getInstance().rowExists(this.deviceId, "user_id_table", "device_id")) {
                this.userId = DBManager.getInstance().getUserIdByDevice(this.deviceId);
                AppState.getInstance().setScreenName(this.userId);
            }
            // The regular, light and semibold faces are kept in static fields; they must exist
            // before setupLayout applies them.
            regularTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
            Typeface.createFromAsset(getAssets(), "Montserrat_Bold.ttf");
            lightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
            Typeface.createFromAsset(getAssets(), "Montserrat_ExtraLight.ttf");
            semiBoldTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
            Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
            AppState.getInstance().onActivityChanged(this);
            Utils.onScreenCreated();
            setupLayout();
            // A positive pending-notification count shows the badge with that number.
            int pendingNotifications = DBManager.getInstance().countPendingNotifications2();
            if (pendingNotifications > 0) {
                this.newNotificationSection.setVisibility(View.VISIBLE);
                this.notificationBadgeText.setText("" + pendingNotifications);
            }
            try {
                // Notification launch. If the intent has no extras, getExtras() is null, the
                // getBoolean call throws, and the inner catch logs it, skipping this block.
                if (getIntent() != null && getIntent().getExtras().getBoolean("notificationPage", false)) {
                    AppState.getInstance().setPaused(true);
                    String cid = getIntent().getExtras().getString("cid");
                    // "openStatusApp" opens the status screen when the app enables it and shows a
                    // toast otherwise. A non-empty cid opens NotificationActivity with the
                    // message, cid and fromDownloads extras.
                    if (getIntent().getExtras().getString("redirectTo", "").equals("openStatusApp")) {
                        if (this.appVO.isShowStatusApp()) {
                            Utils.openStatusViewScreen(this, getIntent().getExtras(), true);
                        } else {
                            Toast.makeText(this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
                        }
                    } else if (cid != null && !cid.equals("") && !cid.isEmpty()) {
                        Intent i = new Intent(this, NotificationActivity.class);
                        Utils.putNotificationExtras(this, i, getIntent().getExtras());
                        if (getIntent() != null && getIntent().getExtras() != null) {
                            i.putExtra("message", getIntent().getExtras().getString("message"));
                            i.putExtra("cid", getIntent().getExtras().getString("cid"));
                            i.putExtra("fromDownloads", getIntent().getExtras().getBoolean("fromDownloads", false));
                        }
                        DBManager.getInstance().deleteAllPendingInboxNotifications();
                        // Removing the flag from this intent keeps later reads of getIntent() from
                        // routing to the notification again.
                        getIntent().removeExtra("notificationPage");
                        Utils.startActivitySafely(this, i, true);
                    }
                }
            } catch (Exception ex) {
                Utils.logException(ex, "onCreate", "ListActivity");
            }
            this.webClipperSection.setVisibility(View.GONE);
            this.notificationSection.setVisibility(View.GONE);
            Utils.logByLevel("d", "Step 1-", "Oncreate Called");
            // Category mode shows cached rows before any network load; the inbox path does the
            // same from the inbox cache.
            if (!AppState.getInstance().isInbox()) {
                if (getIntent().getExtras().getString("categoryid") != null) {
                    categoryId = getIntent().getExtras().getString("categoryid");
                }
                Utils.logByLevel("d", "Step 1.1-", "Got Category Id" + categoryId);
                getCachedCategoryItemsFromDb();
                if (this.cachedItems.size() > 0) {
                    Utils.logByLevel("d", "Step 1.2-", "Going to set adapter ");
                    setContentAdapter(new CmsListAdapter(this, this, 0, this.visibleItems, this.appVO));
                    this.contentRecyclerView.setAdapter(getContentAdapter());
                    Utils.logByLevel("d", "Step 1.3-", "Adapter Set");
                }
            } else {
                getCachedInboxItemsFromDb();
                if (this.cachedInboxItems.size() > 0) {
                    setContentAdapter(new CmsListAdapter(this, this, 0, this.visibleItems, this.appVO));
                    this.contentRecyclerView.setAdapter(getContentAdapter());
                }
            }
            Utils.logByLevel("d", "Step 2-", "launchSecondScreen Called from Oncreate");
            // Routing runs last, after the cached list is attached, so a category switch or a
            // bookmark load can replace that list.
            launchSecondScreen(getIntent());
        } catch (Exception e) {
            Utils.logExceptionDetails(9078, "Error in onCreate ListActivity:" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);
        }
        addMenuLayout();
        registerReceivers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Besides unregistering the receiver, this clears AppState's shared content and filter maps
     * and resets its user id and paused flag, so screens reading AppState afterwards see empty
     * content. super.onDestroy runs even if the cleanup throws.
     */
    @Override
    public void onDestroy() {
        try {
            Utils.unregisterLocalReceiver(this, this.actionReceiver);
            AppState.getInstance().setUserId("");
            AppState.getInstance().setPaused(false);
            AppState.getInstance().getContent().getMap().clear();
            AppState.getInstance().getContent().getFiltermap().clear();
            this.cachedItems.clear();
            this.cachedInboxItems.clear();
        } catch (Exception e) {
            Utils.logException(e, "onDestroy", "ListActivity");
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Bookmark intents switch this instance into bookmark mode. Others are routed like onCreate.
     * The action receiver stays registered in both cases.
     */
    @Override
    public void onNewIntent(Intent intent) {
        // The cursor is reset first so an inbox fetch started later begins at "0". getIntent()
        // keeps returning the original intent because setIntent is not called here, and an intent
        // without extras throws and is logged.
        try {
            inboxStartId = "0";
            String type = "";
            if (intent != null && intent.getExtras().getBundle("bundle") != null) {
                type = intent.getExtras().getBundle("bundle").getString("type");
            }
            if (type.equalsIgnoreCase("bookmarked")) {
                isBookmarkMode = true;
                this.categoryNameText.setText(getResources().getString(R.string.bookmarked_text));
                this.backImage.setImageResource(R.drawable.top_navback);
                this.notificationSection.setVisibility(View.GONE);
                this.filterSection.setVisibility(View.GONE);
                this.searchLayout.setVisibility(View.GONE);
                this.notificationSection.setEnabled(true);
                this.bookmarkTask = new CmsBookmarkTask();
                this.bookmarkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
            } else {
                Utils.logByLevel("d", "Step 2-", "launchSecondScreen Called from OnNewIntent");
                launchSecondScreen(intent);
                super.onNewIntent(intent);
            }
        } catch (Exception e) {
            Utils.logException(e, "onNewIntent", "ListActivity");
        }
    }

    @Override
    public void onPause() {
        // Pause bookkeeping runs before super.onPause.
        Utils.handleActivityPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The category header stays hidden while a search is active or the search bar is open,
            // since they share the top bar space.
            if (this.isSearching) {
                this.categoryNameSection.setVisibility(View.GONE);
            } else if (this.searchLayout.getVisibility() == View.VISIBLE) {
                this.categoryNameSection.setVisibility(View.GONE);
            } else {
                this.categoryNameSection.setVisibility(View.VISIBLE);
            }
            // A "bookmarked" extra sets AppState's user id to "bookmarked", skipping the write
            // when it already holds that value.
            if (getIntent().getExtras() != null && getIntent().getBooleanExtra("bookmarked", false)
                    && !AppState.getInstance().getUserId().equalsIgnoreCase("bookmarked")) {
                AppState.getInstance().setUserId("bookmarked");
            }
            this.topBar.setVisibility(View.VISIBLE);
            if (isBookmarkMode) {
                this.categoryNameText.setText(getResources().getString(R.string.bookmarked_text));
            }
            if (AppState.getInstance().isInbox()) {
                // In inbox mode, items already on screen go through CachedContentTask; an empty
                // list restarts the inbox fetch from cursor "0".
                if (!this.visibleItems.isEmpty() && this.visibleItems != null) {
                    new CachedContentTask(this, this.appVO).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } else {
                    inboxStartId = "0";
                    new CmsInboxContentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
            }
        } catch (Exception ex) {
            Utils.logException(ex, "onResume", ListActivity.class.getSimpleName());
        }
        // Preferences are read from the private "pause_resume_info_Pref" file and kept in
        // pauseResumePrefs for the pause/resume check; the dirty flag is cleared afterwards.
        Utils.handlePauseResume(this, this.pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE));
        AppState.getInstance().setDirty(false);
    }

    @Override
    public void onStart() {
        // Unless the intent asks for "syncallcontents", a missing or empty AppState content map is
        // rebuilt through AppInitializer so the list has data. The premium flag is set true here
        // and false in onStop, bracketing the time the screen is visible.
        super.onStart();
        try {
            if (getIntent().getExtras() == null
                    || getIntent().getExtras() != null && !getIntent().getExtras().getBoolean("syncallcontents")) {
                int contentCount = AppState.getInstance().getContent() != null ? AppState.getInstance().getContent().getMap().size() : 0;
                if (AppState.getInstance().getContent() == null || contentCount == 0) {
                    AppInitializer.initialize(this);
                    AppState.getInstance().onActivityChanged(this);
                    showInboxTitle();
                    AppState.getInstance().getContent().getMap().size();
                }
            }
            AppState.getInstance().setPremiumUser(true);
        } catch (Exception e) {
            Utils.logException(e, "onStart", "ListActivity");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppState.getInstance().setPremiumUser(false);
    }

    /**
     * In inbox mode, shows the header with the inbox title; in other modes the header is left as
     * it is.
     */
    public final void showInboxTitle() {
        if (AppState.getInstance().isInbox()) {
            this.categoryNameSection.setVisibility(View.VISIBLE);
            this.categoryNameText.setText(getResources().getString(R.string.inbox));
        }
    }

    /**
     * Only stores the adapter; callers must still pass it to contentRecyclerView.setAdapter for it
     * to show.
     */
    public void setContentAdapter(CmsListAdapter contentAdapter) {
        this.contentAdapter = contentAdapter;
    }

    /**
     * Makes this activity the click handler for the header controls, stops touches on the top bar
     * from reaching views below, mirrors the search text into searchText after each edit, and
     * installs the drag listener on the list.
     */
    public final void initializeListeners() {
        this.filterText.setOnClickListener(this);
        this.filterSection.setOnClickListener(this);
        this.notificationSection.setOnClickListener(this);
        this.newContentSection.setOnClickListener(this);
        this.closeSearchSection.setOnClickListener(this);
        this.closeWebClipperSection.setOnClickListener(this);
        this.webClipperImage.setOnClickListener(this);
        this.backSection.setOnClickListener(this);
        this.topBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                CmsListActivity.this.searchText = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        CmsListTouchListener touchListener = this.listTouchListener = new CmsListTouchListener(this);
        this.contentRecyclerView.setOnTouchListener(touchListener);
    }

    /**
     * setContentView has to come before initializeViews, which calls findViewById on this layout.
     */
    public final void setupLayout() {
        setContentView(R.layout.activity_cms_list);
        initializeViews();
    }

    /**
     * Closes the filter and notification lists first so one drop-down is open at a time, then
     * toggles the category list with a slide in or out.
     */
    public final void toggleCategoryList() {
        if (this.filterListView.getVisibility() == View.VISIBLE) {
            this.filterListView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
            this.filterListView.setVisibility(View.GONE);
        }
        if (this.notificationListView.getVisibility() == View.VISIBLE) {
            this.notificationListView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
            this.notificationListView.setVisibility(View.GONE);
            this.categoryNameText.setText(getResources().getString(R.string.knowledge_feed));
        }
        if (this.categoryListView.getVisibility() == View.GONE) {
            this.categoryListView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_to_bottom));
            this.categoryListView.setVisibility(View.VISIBLE);
        } else {
            this.categoryListView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
            this.categoryListView.setVisibility(View.GONE);
        }
    }

    /**
     * The first tap opens the search bar, focuses the field, shows the keyboard, switches the icon
     * to the filter icon and closes the category menu. Later taps while the bar is open toggle the
     * filter menu.
     */
    public final void toggleSearchOrFilter() {
        if (this.searchLayout.getVisibility() != View.VISIBLE) {
            this.searchLayout.setVisibility(View.VISIBLE);
            this.searchEditText.requestFocus();
            showKeyboard();
            this.categoryNameSection.setVisibility(View.GONE);
            if (!this.appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this)) {
                this.filterImage.setImageDrawable(getResources().getDrawable(R.drawable.filter));
            } else {
                this.filterImage.setImageDrawable(getResources().getDrawable(R.drawable.filter_white));
            }
            if (this.categoryListView.getVisibility() == View.VISIBLE) {
                this.categoryListView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
                this.categoryListView.setVisibility(View.GONE);
            }
        } else if (this.filterListView.getVisibility() != View.VISIBLE) {
            this.filterListView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_to_bottom));
            this.filterListView.setVisibility(View.VISIBLE);
        } else {
            this.filterListView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
            this.filterListView.setVisibility(View.GONE);
        }
    }

    /**
     * The static flag is cleared before finishing so a later instance does not start in bookmark
     * mode.
     */
    public final void closeBookmarks() {
        isBookmarkMode = false;
        this.topBar.setVisibility(View.VISIBLE);
        finish();
    }

    /**
     * Shows a status line in white with the light font; CmsBookmarkTask uses it for empty and
     * offline results.
     */
    public void showStatusMessage(String cmsMessage) {
        this.statusInfoText.setVisibility(View.VISIBLE);
        this.statusInfoText.setTypeface(lightTypeface);
        this.statusInfoText.setTextColor(Color.WHITE);
        this.statusInfoText.setText(cmsMessage);
    }

    /**
     * The hide is posted to the view's UI-thread queue, so it runs after the current UI work; a
     * zero delay still defers it.
     */
    public void hideKeyboard() {
        try {
            this.searchEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((InputMethodManager) CmsListActivity.this.getSystemService("input_method"))
                            .hideSoftInputFromWindow(CmsListActivity.this.searchEditText.getWindowToken(), 0);
                }
            }, 0L);
        } catch (Exception e) {
            Utils.logException(e, "HideKeyBoard", "ListActivity");
        }
    }

    /**
     * The bundle is nested under "bundle", the key that launchSecondScreen and onNewIntent read
     * the type from.
     */
    public final void switchActivity(Class<?> classname, Bundle bundle) {
        try {
            Intent i = new Intent(this, classname);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (bundle != null) {
                i.putExtra("bundle", bundle);
            }
            startActivity(i);
        } catch (Exception e) {
            Utils.logException(e, "switchActivity", "ListActivity");
        }
    }

    /**
     * Flag 2 is InputMethodManager.SHOW_FORCED and 0 means no hide flags; posting runs it after
     * the current UI work, following the requestFocus call in toggleSearchOrFilter.
     */
    public final void showKeyboard() {
        try {
            this.searchEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((InputMethodManager) CmsListActivity.this.getSystemService("input_method"))
                            .toggleSoftInputFromWindow(CmsListActivity.this.searchEditText.getApplicationWindowToken(), 2, 0);
                }
            }, 0L);
        } catch (Exception e) {
            Utils.logException(e, "ShowKeyBoard", "ListActivity");
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Posts a getWebDiscover request with the device's user id and channel on a pool thread. A
     * usable response is returned; a timeout raises a system notification, and no network raises a
     * connectivity notification.
     */
    public class WebDiscoverTask extends AsyncTask<Void, Void, String> {
        public Context context;

        public WebDiscoverTask(Context context) {
            this.context = context;
            new CategoryManager(CmsListActivity.this);
        }

        @Override
        public String doInBackground(Void... params) {
            // Connectivity is checked first; when offline, a notification is raised without any
            // request and null is returned.
            boolean connected = Utils.isNetworkUsable(this.context);
            String result = null;
            if (connected) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("type", "getWebDiscover");
                    JSONObject jData = new JSONObject();
                    jData.put("uid", DBManager.getInstance().getUserIdByDevice(CmsListActivity.this.deviceId));
                    jData.put("channel_id", CmsListActivity.this.channelId);
                    json.put("data", jData);
                    result = new CategoryManager(this.context).postRequest(json.toString(), "UserAccount.aspx", 9066);
                    // A response counts as usable unless it is null or one of the sentinel strings
                    // "timedout", "wrongsettings" or "offline" that this code compares against.
                    if (result != null && !result.equalsIgnoreCase("timedout") && !result.equalsIgnoreCase("wrongsettings")
                            && !result.equalsIgnoreCase("offline")) {
                        return result;
                    }
                    // Sentinels other than "timedout" return null; a timeout falls through to the
                    // notification and then returns the timeout string.
                    if (!result.equalsIgnoreCase("timedout")) {
                        return null;
                    }
                    AppCompatActivity activity = CmsListActivity.this;
                    NotificationHelper.handleNotification(activity,
                            activity.getResources().getString(R.string.systemmessage),
                            CmsListActivity.this.getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
                } catch (Exception e) {
                    Utils.logExceptionDetails(9078, "Error GetWebDiscoverTask in ListActivity: UserAccount.aspx" + e.toString(),
                            AppState.getInstance().getDeviceId(CmsListActivity.this), CmsListActivity.this, e);
                }
            } else {
                NotificationHelper.handleNotification(this.context,
                        CmsListActivity.this.getResources().getString(R.string.systemmessage),
                        CmsListActivity.this.getResources().getString(R.string.no_connectivity),
                        11, 0, false, "");
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            if (result != null) {
                result.equalsIgnoreCase("activitydestroyed");
            }
        }

        @Override
        public void onPreExecute() {}
    }

    /**
     * Loads up to 10 bookmarks after lastBookmarkId, records each one as bookmarked in the
     * database and shows them. Must be constructed on the main thread after setContentView,
     * because the spinner is looked up in the field initializer.
     */
    public class CmsBookmarkTask extends AsyncTask<String, Void, String> {
        public String result = "";
        public GifImageView progressView = (GifImageView) CmsListActivity.this.findViewById(R.id.thumbnailprogress);

        public CmsBookmarkTask() {}

        @Override
        public String doInBackground(String... params) {
            // The request is type getMyBookmark with bookmark_count 10 and the lastBookmarkId
            // cursor. result starts as "", so the offline path returns "".
            if (Utils.isNetworkUsable(CmsListActivity.this)) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("type", "getMyBookmark");
                    JSONObject jData = new JSONObject();
                    jData.put("uid", DBManager.getInstance().getUserIdByDevice(CmsListActivity.this.deviceId));
                    jData.put("channel_id", CmsListActivity.this.channelId);
                    jData.put("bookmark_count", 10);
                    jData.put("bookmark_id", CmsListActivity.this.lastBookmarkId);
                    json.put("data", jData);
                    String response = new CategoryManager(CmsListActivity.this).postRequest(json.toString(), "contentaction.aspx", 9066);
                    this.result = response;
                    if (response != null && !response.equalsIgnoreCase("timedout") && !this.result.equalsIgnoreCase("wrongsettings")
                            && !this.result.equalsIgnoreCase("offline")) {
                        // Parsing fills bookmarkItems on the worker thread; onPostExecute reads it
                        // on the main thread after this method returns.
                        CmsListActivity.this.getBookmarkListFromJson(CmsListActivity.this.parseJson(this.result));
                        if (CmsListActivity.this.bookmarkItems.size() > 0) {
                            for (int i = 0; i < CmsListActivity.this.bookmarkItems.size(); i++) {
                                DBManager.getInstance().saveBookmark(CmsListActivity.this.bookmarkItems.get(i).getCid(), 1);
                            }
                            // bookmarkLimit = min(count, 10), so 6 bookmarks give 6.
                            if (CmsListActivity.this.bookmarkItems.size() < 10) {
                                CmsListActivity.this.bookmarkLimit = CmsListActivity.this.bookmarkItems.size();
                            } else {
                                CmsListActivity.this.bookmarkLimit = 10;
                            }
                            this.result.contains("\"resp\"");
                        }
                        return this.result;
                    }
                    if (this.result.equalsIgnoreCase("timedout")) {
                        AppCompatActivity activity = CmsListActivity.this;
                        NotificationHelper.handleNotification(activity,
                                activity.getResources().getString(R.string.systemmessage),
                                CmsListActivity.this.getResources().getString(R.string.connection_timeout_exception), 11, 0,
                                false, "");
                    }
                } catch (Exception e) {
                    Utils.logExceptionDetails(9078, "Error GetBookmarkTask in ListActivity: contentaction.aspx" + e.toString(),
                            AppState.getInstance().getDeviceId(CmsListActivity.this), CmsListActivity.this, e);
                }
            } else {
                AppCompatActivity activity = CmsListActivity.this;
                NotificationHelper.handleNotification(activity,
                        activity.getResources().getString(R.string.systemmessage),
                        CmsListActivity.this.getResources().getString(R.string.no_connectivity),
                        11, 0, false, "");
            }
            return this.result;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Non-empty bookmarks replace visibleItems and reattach the current adapter. An
                // empty list shows a "no bookmarks" or offline message, depending on connectivity
                // at this moment. The footer and spinner are hidden on both the normal and the
                // error path.
                if (CmsListActivity.this.bookmarkItems.size() > 0) {
                    CmsListActivity.this.setAfterSearchKnowledgeFeedAdapter(CmsListActivity.this.bookmarkItems, true);
                    CmsListActivity.this.statusInfoText.setVisibility(View.GONE);
                } else if (Utils.isNetworkUsable(CmsListActivity.this.getApplicationContext())) {
                    CmsListActivity.this.showStatusMessage(CmsListActivity.this.getResources().getString(R.string.no_bookmarkedContents_available));
                } else {
                    CmsListActivity.this.showStatusMessage(CmsListActivity.this.getResources().getString(R.string.you_are_offline));
                }
                if (CmsListActivity.this.contentRecyclerView.getAdapter() != null) {
                    CmsListActivity.this.getContentAdapter().notifyDataSetChanged();
                }
                CmsListActivity.bookmarksLoaded = true;
                View footer = CmsListActivity.this.footerView;
                if (footer != null) {
                    footer.setVisibility(View.GONE);
                }
                ImageView progress = this.progressView;
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Utils.logExceptionDetails(9078, "Error PostExecute GetBookmarkTask in ListActivity: contentaction.aspx" + e.toString(),
                        AppState.getInstance().getDeviceId(CmsListActivity.this), CmsListActivity.this, e);
                View footer = CmsListActivity.this.footerView;
                if (footer != null) {
                    footer.setVisibility(View.GONE);
                }
                ImageView progress = this.progressView;
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner and detaches the adapter so the previous list disappears while
            // bookmarks load.
            try {
                this.progressView.setVisibility(View.VISIBLE);
                CmsListActivity.this.contentRecyclerView.setAdapter(null);
            } catch (Exception e) {
                Utils.logException(e, "onPreExecute", "ListActivity");
            }
        }
    }

    /**
     * Searches the current category, or the inbox in inbox mode, with the text captured at
     * construction. Matches are parsed into the AppState content map and appended to searchResults
     * without repeated cids; dispatchKeyEvent clears searchResults before starting the task.
     */
    public class CmsSearchTask extends AsyncTask<String, Void, String> {
        public String result;
        public String searchText = "";
        public GifImageView progressView;

        public CmsSearchTask(String searchItem) {
            this.searchText = searchItem;
            this.progressView = (GifImageView) CmsListActivity.this.findViewById(R.id.thumbnailprogress);
        }

        @Override
        public String doInBackground(String... params) {
            // Device and user ids are refreshed on the worker thread before the request is built.
            CmsListActivity.this.deviceId = AppState.getInstance().getDeviceId(CmsListActivity.this);
            CmsListActivity.this.userId = DBManager.getInstance().getUserIdByDevice(CmsListActivity.this.deviceId);
            try {
                if (!AppState.getInstance().isInbox()) {
                    JSONObject json = new JSONObject();
                    JSONObject jData = new JSONObject();
                    // Category search asks for the first page, start_index "0" and expected_size
                    // "10", with the active type filter and the search text.
                    json.put("type", "shortContentJson");
                    jData.put("cat_id", CmsListActivity.categoryId);
                    jData.put("uid", DBManager.getInstance().getUserIdByDevice(CmsListActivity.this.deviceId));
                    jData.put("channel_id",
                            DBManager.getInstance()
                            .getChannelId(AppState.getInstance().getDeviceId(CmsListActivity.this.getApplicationContext()),
                            CmsListActivity.this.getApplicationContext()));
                    jData.put("start_index", "0");
                    jData.put("expected_size", "10");
                    jData.put("filter_type", AppState.getInstance().getLocale());
                    jData.put("search_text", this.searchText);
                    json.put("data", jData);
                    String request = json.toString();
                    if (Utils.isNetworkUsable(CmsListActivity.this)) {
                        String response = CmsListActivity.this.categoryManager.postRequest(request, "GetCategoryContent.aspx", 276);
                        this.result = response;
                        if (response != null && !response.equals("offline") && !this.result.equals("timedout")) {
                            JSONObject jsonObj = new JSONObject(this.result);
                            try {
                                Integer.parseInt(jsonObj.optString("total_result_count"));
                            } catch (NumberFormatException e) {}
                            try {
                                if (jsonObj.has("module_content")) {
                                    JSONArray jsonArr = jsonObj.optJSONArray("module_content");
                                    if (jsonArr != null) {
                                        // An empty match array is turned into the synthetic
                                        // response {"resp":"4"} with totalResultCount -1, which
                                        // showSearchResult treats as "no search content".
                                        if (jsonArr.length() <= 0) {
                                            CmsListActivity.this.getResources().getString(R.string.no_content);
                                            this.result = "{\"resp\":\"4\"}";
                                            CmsListActivity.this.totalResultCount = -1;
                                        } else {
                                            for (int i = 0; i < jsonArr.length(); i++) {
                                                JSONObject obj = (JSONObject) jsonArr.get(i);
                                                String cid = obj.optString("cid");
                                                DataVO vo = CmsListActivity.this.categoryManager.parseContent(AppState.getInstance().getContent().getMap(), obj, cid,
                                                        false, true, false, "", "");
                                                if (!Utils.containsCid(CmsListActivity.this.searchResults, vo.getCid())) {
                                                    CmsListActivity.this.searchResults.add(vo);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {}
                            // displayLimit = min(matches, 10), so 7 matches give 7 and 23 give 10.
                            if (CmsListActivity.this.searchResults.size() < 10) {
                                CmsListActivity.this.displayLimit = CmsListActivity.this.searchResults.size();
                                Utils.logByLevel("d", "limit to show=", "" + CmsListActivity.this.displayLimit);
                            } else {
                                CmsListActivity.this.displayLimit = 10;
                            }
                        }
                    } else {
                        this.result = "offline";
                    }
                    return this.result;
                }
                JSONObject json = new JSONObject();
                String currentChannelId = DBManager.getInstance()
                        .getChannelId(AppState.getInstance().getDeviceId(CmsListActivity.this.getApplicationContext()),
                        CmsListActivity.this.getApplicationContext());
                // Inbox search sends cursor "0" and asks for 15 entries instead of 10.
                json.put("inbox_id", "0");
                json.put("uid", DBManager.getInstance().getUserIdByDevice(CmsListActivity.this.deviceId));
                json.put("channel_id", currentChannelId);
                json.put("inbox_count", "15");
                json.put("filter_type", AppState.getInstance().getLocale());
                json.put("search_text", this.searchText);
                String request = json.toString();
                if (Utils.isNetworkUsable(CmsListActivity.this)) {
                    String response = CmsListActivity.this.categoryManager.postRequest(request, "ContentInbox.aspx", 276);
                    this.result = response;
                    if (response != null && !response.equals("offline") && !this.result.equals("timedout")) {
                        JSONObject jsonObj = new JSONObject(this.result);
                        try {
                            if (jsonObj.has("moduleInbox")) {
                                JSONArray jsonArr = jsonObj.optJSONArray("moduleInbox");
                                if (jsonArr != null) {
                                    if (jsonArr.length() <= 0) {
                                        CmsListActivity.this.getResources().getString(R.string.no_content);
                                        this.result = "{\"resp\":\"4\"}";
                                        CmsListActivity.this.totalResultCount = -1;
                                    } else {
                                        for (int i = 0; i < jsonArr.length(); i++) {
                                            // Inbox entries wrap the content under content_json,
                                            // unlike category results, so the inner object is
                                            // parsed.
                                            JSONObject obj = ((JSONObject) jsonArr.get(i)).optJSONObject("content_json");
                                            String cid = obj.optString("cid");
                                            DataVO vo = CmsListActivity.this.categoryManager.parseContent(AppState.getInstance().getContent().getMap(), obj, cid,
                                                    false, true, false, "", "");
                                            if (!Utils.containsCid(CmsListActivity.this.searchResults, vo.getCid())) {
                                                CmsListActivity.this.searchResults.add(vo);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {}
                        if (CmsListActivity.this.searchResults.size() < 10) {
                            CmsListActivity.this.displayLimit = CmsListActivity.this.searchResults.size();
                            Utils.logByLevel("d", "limit to show=", "" + CmsListActivity.this.displayLimit);
                        } else {
                            CmsListActivity.this.displayLimit = 10;
                        }
                        return this.result;
                    }
                } else {
                    this.result = "offline";
                }
                return this.result;
            } catch (Exception e) {
                Utils.logExceptionDetails(9078, "Error SearchCategoryContentAsync in ListActivity: Community.aspx" + e.toString(),
                        AppState.getInstance().getDeviceId(CmsListActivity.this), CmsListActivity.this, e);
                return null;
            }
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result means the worker threw, and the message differs by mode; other results
            // go to showSearchResult.
            if (!AppState.getInstance().isInbox()) {
                try {
                    if (result == null) {
                        CmsListActivity.this.contentStatsText.setText(CmsListActivity.this.getResources().getString(R.string.no_content));
                    } else {
                        showSearchResult(result);
                    }
                } catch (Exception e) {
                    Utils.logExceptionDetails(9078,
                            "Error PostExecute SearchCategoryContentAsync in ListActivity: Community.aspx"
                            + e.toString(), AppState.getInstance().getDeviceId(CmsListActivity.this), CmsListActivity.this, e);
                }
            } else {
                try {
                    if (result == null) {
                        CmsListActivity.this.contentStatsText.setText(CmsListActivity.this.getResources().getString(R.string.no_searchContent_available));
                    } else {
                        showSearchResult(result);
                    }
                } catch (Exception e) {
                    Utils.logExceptionDetails(9078,
                            "Error PostExecute SearchCategoryContentAsync in ListActivity: Community.aspx"
                            + e.toString(), AppState.getInstance().getDeviceId(CmsListActivity.this), CmsListActivity.this, e);
                }
            }
        }

        /**
         * Decision order: "offline" and "timedout" show their messages, a JSON body with "resp" is
         * a status code, and a body without it is treated as real results. For codes other than
         * "0" and "1", such as the synthetic "4", the no-search-content message is set and
         * searchResults is shown even if empty; "0" and "1" show server unreachable.
         */
        private void showSearchResult(String result) {
            JSONObject jResponse;
            if (result.equals("offline")) {
                CmsListActivity.this.contentStatsText.setText(CmsListActivity.this.getResources().getString(R.string.you_are_offline));
                jResponse = null;
            } else if (!result.equals("timedout")) {
                try {
                    jResponse = new JSONObject(result);
                } catch (Exception e) {
                    jResponse = null;
                }
                if (jResponse.has("resp")) {
                    if (!jResponse.optString("resp").equals("0") && !jResponse.optString("resp").equals("1")) {
                        CmsListActivity.this.contentStatsText.setText(CmsListActivity.this.getResources().getString(R.string.no_searchContent_available));
                        CmsListActivity.this.setAfterSearchAdapter(CmsListActivity.this.searchResults, false);
                    } else {
                        CmsListActivity.this.contentStatsText.setText(CmsListActivity.this.getResources().getString(R.string.server_unreachable));
                    }
                } else {
                    // With real matches, hides the spinner, drops a stale "no search content"
                    // message and shows the results; contentLoaded is set even with zero matches.
                    if (CmsListActivity.this.searchResults.size() > 0) {
                        ImageView progress = this.progressView;
                        if (progress != null && progress.getVisibility() == View.VISIBLE) {
                            this.progressView.setVisibility(View.GONE);
                        }
                        if (CmsListActivity.this.contentStatsText.getVisibility() == View.VISIBLE && CmsListActivity.this.contentStatsText.getText()
                                .equals(CmsListActivity.this.getResources().getString(R.string.no_searchContent_available))) {
                            CmsListActivity.this.contentStatsText.setVisibility(View.GONE);
                        }
                        CmsListActivity.this.setAfterSearchAdapter(CmsListActivity.this.searchResults, false);
                    }
                    Utils.logByLevel("d", "size of mainVo list", "=" + CmsListActivity.this.visibleItems.size());
                    CmsListActivity.contentLoaded = true;
                }
            } else {
                CmsListActivity.this.contentStatsText.setText(CmsListActivity.this.getResources().getString(R.string.connection_timeout_exception));
                jResponse = null;
            }
            // A failure or a status code expands the status text, clears the type filter and its
            // banner, and hides the spinner.
            if (result.equals("offline") || result.equals("timedout") || jResponse != null && jResponse.has("resp")) {
                CollapseAnimation noContentMsgCollapse = new CollapseAnimation(CmsListActivity.this.contentStatsText, 1000, CollapseAnimation.EXPAND);
                AppState.getInstance().setLocale("");
                noContentMsgCollapse.setStartHeight(CmsListActivity.this.contentStatsText.getHeight());
                CmsListActivity.this.contentStatsText.startAnimation(noContentMsgCollapse);
                CmsListActivity.this.filterText.setVisibility(View.GONE);
                ImageView progress = this.progressView;
                if (progress != null && progress.getVisibility() == View.VISIBLE) {
                    this.progressView.setVisibility(View.GONE);
                }
            }
            int size = CmsListActivity.this.searchResults.size();
            // With real results no larger than displayLimit, a visible status text is collapsed; 7
            // matches with displayLimit 7 collapse it.
            if (size <= CmsListActivity.this.displayLimit && CmsListActivity.this.contentStatsText.getVisibility() == View.VISIBLE && !result.equals("offline")
                    && !result.equals("timedout") && jResponse != null && !jResponse.has("resp")) {
                CollapseAnimation hideNoContentMsgCollapse = new CollapseAnimation(CmsListActivity.this.contentStatsText, 500, CollapseAnimation.COLLAPSE);
                hideNoContentMsgCollapse.setStartHeight(CmsListActivity.this.contentStatsText.getHeight());
                CmsListActivity.this.contentStatsText.startAnimation(hideNoContentMsgCollapse);
            }
        }

        @Override
        public void onPreExecute() {
            // Hides the new-content pill, copies the query into the activity's searchText and
            // shows the spinner before the worker starts.
            super.onPreExecute();
            try {
                if (CmsListActivity.this.newContentSection.getVisibility() == View.VISIBLE) {
                    CmsListActivity.this.newContentSection.setVisibility(View.GONE);
                    CmsListActivity.this.newContentSection.startAnimation(AnimationUtils.loadAnimation(CmsListActivity.this, R.anim.zoom_out));
                }
                CmsListActivity.this.searchText = this.searchText;
                this.progressView.setVisibility(View.VISIBLE);
            } catch (Exception e) {}
        }
    }

    /**
     * Compares successive raw Y positions while the finger drags over the list. When isOverflowing
     * is set, an upward move of more than 3 px hides the top bar and a downward one shows it.
     * Lifting the finger closes both drop-down menus, and onTouch returns false so the
     * RecyclerView still receives the events and scrolls.
     */
    public class CmsListTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        /**
         * currentY holds the latest raw Y. previousY is -1 between gestures, meaning there is no
         * earlier point to compare against.
         */
        public float currentY;
        public boolean isOverflowing;
        public float previousY = -1.0F;

        public CmsListTouchListener(Context context) {
            this(context, null);
        }

        public CmsListTouchListener(Context context, GestureDetector gestureDetector) {
            if (gestureDetector == null) {
                new GestureDetector(context, this);
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Utils.logByLevel("d", "on scroll", "gesture detector");
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // 1 is MotionEvent.ACTION_UP and 2 is ACTION_MOVE; other actions change nothing here.
            if (action != 1) {
                if (action == 2) {
                    try {
                        if (CmsListActivity.this.contentRecyclerView.getAdapter() != null) {
                            // Measures with UNSPECIFIED specs before reading the height, and
                            // isOverflowing is set from whether that height is negative.
                            CmsListActivity.this.contentRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(0, 0),
                                    View.MeasureSpec.makeMeasureSpec(0, 0));
                            if (CmsListActivity.this.contentRecyclerView.getHeight() < 0) {
                                this.isOverflowing = true;
                            } else {
                                this.isOverflowing = false;
                            }
                            float rawY = event.getRawY();
                            this.currentY = rawY;
                            float lastY = this.previousY;
                            // With previousY 500 and rawY 490, 500 > 493 is an upward drag that
                            // hides the bar; with rawY 505, 503 < 505 is a downward drag that
                            // shows it; moves within 3 px change nothing.
                            if (lastY != -1.0F && this.isOverflowing) {
                                if (lastY > rawY + 3.0F) {
                                    if (CmsListActivity.this.topBar.getVisibility() != View.GONE) {
                                        CmsListActivity.this.topBar.setVisibility(View.GONE);
                                        CmsListActivity.this.topBar.setAnimation(AnimationUtils.loadAnimation(CmsListActivity.this,
                                                R.anim.slide_bottom_to_top));
                                        if (CmsListActivity.this.searchLayout.getVisibility() == View.VISIBLE) {
                                            CmsListActivity.this.hideKeyboard();
                                        }
                                    }
                                } else if (lastY + 3.0F < rawY
                                        && CmsListActivity.this.topBar.getVisibility() != View.VISIBLE) {
                                    CmsListActivity.this.topBar.setVisibility(View.VISIBLE);
                                    CmsListActivity.this.topBar.setAnimation(AnimationUtils.loadAnimation(CmsListActivity.this,
                                            R.anim.slide_top_to_bottom));
                                }
                            }
                        }
                        // previousY advances even when an exception is caught, so the next move
                        // compares with the latest point.
                        this.previousY = this.currentY;
                    } catch (Exception e) {
                        this.previousY = this.currentY;
                    }
                }
            } else {
                // ACTION_UP resets the comparison point and closes the category and filter menus
                // without animation.
                this.previousY = -1.0F;
                CmsListActivity.this.categoryListView.setVisibility(View.GONE);
                CmsListActivity.this.filterListView.setVisibility(View.GONE);
            }
            return false;
        }
    }

    /**
     * Drop-down of categories from the app meta data. A tap either leaves a refreshing state
     * through the knowledge-base entry or opens the chosen category in a new ListActivity screen.
     */
    public class CategoryAdapter extends BaseAdapter {
        public LayoutInflater inflater = LayoutInflater.from(CmsListActivity.this);
        public ArrayList<CategoryVO> categories = new ArrayList<>();

        public CategoryAdapter(ArrayList<CategoryVO> categories) {
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return this.categories.size();
        }

        @Override
        public Object getItem(int position) {
            return this.categories.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryVO category = (CategoryVO) getItem(position);
            // A fresh row is inflated on each call, ignoring convertView; the icon's width and
            // height come from AppState.getRetryCount().
            View view = this.inflater.inflate(R.layout.sliding_menu_item, null);
            TextView description = (TextView) view.findViewById(R.id.menu_description);
            ImageView icon = (ImageThumbLayout) view.findViewById(R.id.imageicon);
            icon.getLayoutParams().width = AppState.getInstance().getRetryCount();
            icon.getLayoutParams().height = AppState.getInstance().getRetryCount();
            description.setTypeface(CmsListActivity.lightTypeface);
            description.setText(category.getName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CmsListActivity.this.categorySwitched = true;
                    // While AppState is refreshing, the knowledge-base entry stops the refresh,
                    // reloads cached content into AppState, resets the user id and pending access,
                    // and opens HomePackageActivity; other entries just close the menu.
                    if (AppState.getInstance().isRefreshing()) {
                        if (category.getName().equals(CmsListActivity.this.getResources().getString(R.string.knowledge_base))) {
                            AppState.getInstance().setRefreshing(false);
                            AppState appState = AppState.getInstance();
                            appState.setContent(CmsListActivity.this.categoryManager.loadCachedContent(CmsListActivity.this));
                            AppState.getInstance().setUserId("");
                            AppState.getInstance().setPendingAccess(DBManager.getInstance().getPendingAccess());
                            Intent i = new Intent(CmsListActivity.this, HomePackageActivity.class);
                            Utils.startActivitySafely(CmsListActivity.this, i, true);
                        }
                    } else if (!category.getName().equalsIgnoreCase(CmsListActivity.this.categoryNameText.getText().toString())) {
                        CmsListActivity.this.cachedItems.clear();
                        AppState.getInstance().getContent().getMap().clear();
                        CmsListActivity.this.visibleItems.clear();
                        CmsListActivity.this.contentRecyclerView.setAdapter(null);
                        AppState.getInstance().setUserId(category.getName());
                        Intent i = new Intent(CmsListActivity.this, ListActivity.class);
                        i.putExtra("categoryname", Utils.decodeUnicodeEscapes(category.getName()));
                        i.putExtra("categoryid", category.getCategoryId());
                        i.putExtra("topbarCategoryChange", true);
                        i.putExtra("categorydesc", Utils.decodeUnicodeEscapes(category.getDescription()));
                        // Opening a category clears its new flags and marks it seen. The entry is
                        // replaced at its own index so the list order is kept, then the meta data
                        // is saved; an index of -1 means not found, and nothing is saved.
                        if (category.isNewCategory() || category.isNewCatContent()) {
                            category.setNewCategory(false);
                            category.setNewCatContent(false);
                            category.setSeen(true);
                            ArrayList<CategoryVO> categoryList = DBManager.getInstance().getMetaData().getCategoryarray();
                            int index = Utils.indexOfCategory(categoryList, category);
                            if (index != -1) {
                                categoryList.remove(index);
                                categoryList.add(index, category);
                                AppState.getInstance().getMeta().setCategoryarray(categoryList);
                                DBManager.getInstance().insertMetaData(AppState.getInstance().getMeta());
                            }
                        }
                        Utils.startContentTask(CmsListActivity.this, "categoryAccessed", "", "GetCategoryContent.aspx", 9078,
                                category.getCategoryId(), "0");
                        Utils.startActivitySafely(CmsListActivity.this, i, false);
                    }
                    // The menu collapses after either branch, including when the tapped category
                    // is already shown.
                    CmsListActivity.this.categoryListView.setAnimation(AnimationUtils.loadAnimation(CmsListActivity.this,
                            R.anim.slide_bottom_to_top));
                    CmsListActivity.this.categoryListView.setVisibility(View.GONE);
                }
            });
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Drop-down of content type filters. The active one, equal to the AppState locale ignoring
     * case, is drawn red and the others black.
     */
    public class FilterAdapter extends BaseAdapter {
        public LayoutInflater inflater = LayoutInflater.from(CmsListActivity.this);
        public ArrayList<String> filterTypes;

        public FilterAdapter() {
            CmsListActivity.this.fillFilterTypes(this.filterTypes = new ArrayList<>());
        }

        @Override
        public int getCount() {
            return this.filterTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return this.filterTypes.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Codes come from fillFilterTypes, and labels follow the same mapping as
            // setFilterText; a code without a label leaves the inflated row's text as it is.
            String filterType = (String) getItem(position);
            View view = this.inflater.inflate(R.layout.sliding_menu_item, null);
            TextView description = (TextView) view.findViewById(R.id.menu_description);
            ImageView icon = (ImageView) view.findViewById(R.id.menu_icon);
            icon.getLayoutParams().width = AppState.getInstance().getRetryCount();
            icon.getLayoutParams().height = AppState.getInstance().getRetryCount();
            description.setTypeface(CmsListActivity.lightTypeface);
            if (filterType.equalsIgnoreCase("v")) {
                description.setText(CmsListActivity.this.getResources().getString(R.string.video));
            } else if (filterType.equalsIgnoreCase("audio")) {
                description.setText(CmsListActivity.this.getResources().getString(R.string.audio));
            } else if (filterType.equalsIgnoreCase("p")) {
                description.setText(CmsListActivity.this.getResources().getString(R.string.presentation));
            } else if (filterType.equalsIgnoreCase("pdf")) {
                description.setText(CmsListActivity.this.getResources().getString(R.string.pdf));
            } else if (filterType.equalsIgnoreCase("q")) {
                description.setText(CmsListActivity.this.getResources().getString(R.string.quiz));
            } else if (filterType.equalsIgnoreCase("s")) {
                description.setText(CmsListActivity.this.getResources().getString(R.string.survey));
            } else if (filterType.equalsIgnoreCase("embed")) {
                description.setText(CmsListActivity.this.getResources().getString(R.string.embed));
            } else if (filterType.equalsIgnoreCase("n")) {
                description.setText(CmsListActivity.this.getResources().getString(R.string.article));
            } else if (filterType.equalsIgnoreCase("article")) {
                description.setText(CmsListActivity.this.getResources().getString(R.string.url));
            } else if (filterType.equalsIgnoreCase("ig")) {
                description.setText(CmsListActivity.this.getResources().getString(R.string.image_gallery));
            } else if (filterType.equalsIgnoreCase("text")) {
                description.setText(CmsListActivity.this.getResources().getString(R.string.message));
            } else if (filterType.equalsIgnoreCase("bookmarked")) {
                description.setText(CmsListActivity.this.getResources().getString(R.string.bookmarked));
            } else if (filterType.equalsIgnoreCase("seen")) {
                description.setText(CmsListActivity.this.getResources().getString(R.string.seen));
            } else if (filterType.equalsIgnoreCase("unseen")) {
                description.setText(CmsListActivity.this.getResources().getString(R.string.unseen));
            } else if (filterType.equalsIgnoreCase("synchronised")) {
                description.setText(CmsListActivity.this.getResources().getString(R.string.synchronizedd));
            } else if (filterType.equalsIgnoreCase("form")) {
                description.setText(CmsListActivity.this.getResources().getString(R.string.enquiry_form));
            }
            if (filterType.equalsIgnoreCase(AppState.getInstance().getLocale())) {
                description.setTextColor(Color.RED);
            } else {
                description.setTextColor(Color.BLACK);
            }
            // The tapped row turns red at once. notifyDataSetChanged schedules a rebind for a
            // later layout pass, by which time setLocale below has run, so the redraw marks the
            // new filter. FilterContentTask then loads filtered content and the menu closes.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) v.findViewById(R.id.menu_description)).setTextColor(Color.RED);
                    FilterAdapter.this.notifyDataSetChanged();
                    AppState.getInstance().setLocale(filterType);
                    CmsListActivity.this.filterResults.clear();
                    new FilterContentTask(CmsListActivity.this)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    CmsListActivity.this.filterListView.setAnimation(AnimationUtils.loadAnimation(CmsListActivity.this,
                            R.anim.slide_bottom_to_top));
                    CmsListActivity.this.filterListView.setVisibility(View.GONE);
                }
            });
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Fetches a page of 10 inbox entries starting at inboxStartId, caches them and shows up to
     * inboxLimit of them, falling back to status messages for offline, timeout or server codes.
     */
    public class CmsInboxContentTask extends AsyncTask<String, String, String> {
        public String result;
        public String pageSize = "10";
        public GifImageView progressView = (GifImageView) CmsListActivity.this.findViewById(R.id.thumbnailprogress);

        public CmsInboxContentTask() {}

        @Override
        public String doInBackground(String... params) {
            try {
                String currentChannelId = DBManager.getInstance()
                        .getChannelId(AppState.getInstance().getDeviceId(CmsListActivity.this.getApplicationContext()),
                        CmsListActivity.this.getApplicationContext());
                this.pageSize = "10";
                String uid = DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(CmsListActivity.this.getApplicationContext()));
                // searchText is cleared because the inbox list replaces search results. The
                // offline check comes after the request is built, and "offline" is returned
                // without a network call.
                CmsListActivity.this.searchText = "";
                JSONObject json = CmsListActivity.this.putInboxUserJSON(currentChannelId, CmsListActivity.inboxStartId, this.pageSize, uid);
                Utils.logByLevel("d", "user json", json.toString());
                if (!Utils.isNetworkUsable(CmsListActivity.this)) {
                    return "offline";
                }
                String response = CmsListActivity.this.categoryManager.postRequest(json.toString(), "ContentInbox.aspx", 276);
                this.result = response;
                // For a non-timeout response, cachedInboxItems is reloaded from the database
                // before processInboxResponse rewrites the cache, so it reflects the state before
                // this load.
                if (response != null && !response.equalsIgnoreCase("timedout")) {
                    LinkedList<DataVO> cached = CmsListActivity.this.cachedInboxItems;
                    if (cached != null && cached.size() > 0) {
                        CmsListActivity.this.cachedInboxItems.clear();
                    }
                    CmsListActivity.this.cachedInboxItems = DBManager.getInstance().getInboxCache();
                    CmsListActivity.this.processInboxResponse(this.result);
                }
            } catch (JSONException e) {
                Utils.logException(e, "GetInboxContent-doInBack-JSONEx", "ListActivity");
            } catch (Exception e) {
                Utils.logException(e, "GetInboxContent-doInBack-Ex", "ListActivity");
            }
            return this.result;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                String noContentMsg;
                if (result != null && !result.equalsIgnoreCase("timedout") && !result.equalsIgnoreCase("offline")) {
                    // The response is processed again on the main thread, then visibleItems is
                    // refilled with the first inboxLimit entries, skipping repeated inbox ids.
                    // inboxLimit is min(size, 10) from that call, so get(i) stays in range; 14
                    // entries show 10.
                    CmsListActivity.this.processInboxResponse(result);
                    CmsListActivity.this.visibleItems.clear();
                    for (int i = 0; i < CmsListActivity.this.inboxLimit; i++) {
                        if (!Utils.containsInboxId(CmsListActivity.this.visibleItems, CmsListActivity.this.inboxItems.get(i).getInbox_id())) {
                            CmsListActivity.this.visibleItems.add(CmsListActivity.this.inboxItems.get(i));
                        }
                    }
                    if (CmsListActivity.this.visibleItems.size() > 0) {
                        CmsListActivity.this.setContentAdapter(new CmsListAdapter(CmsListActivity.this, CmsListActivity.this, 0,
                                CmsListActivity.this.visibleItems, CmsListActivity.this.appVO));
                        if (CmsListActivity.this.getContentAdapter() != null) {
                            CmsListActivity.this.getContentAdapter().notifyDataSetChanged();
                            CmsListActivity.this.contentRecyclerView.setAdapter(CmsListActivity.this.getContentAdapter());
                        } else {
                            CmsListActivity.this.contentRecyclerView.setAdapter(CmsListActivity.this.getContentAdapter());
                        }
                        CmsListActivity.this.addMenuLayout();
                    }
                    // Pending inbox notifications are deleted once the inbox response has been
                    // shown.
                    DBManager.getInstance().deleteAllPendingInboxNotifications();
                    if (CmsListActivity.this.getContentAdapter() != null && CmsListActivity.this.newContentSection.getVisibility() != View.VISIBLE) {
                        CmsListActivity.this.getContentAdapter().notifyDataSetChanged();
                    }
                    // Status message from the body: "resp" "4" gives no content, "0" or "1" give
                    // server unreachable, other codes an empty message, and no "resp" the
                    // no-content text; a parse error gives an empty message.
                    try {
                        JSONObject jResponse = new JSONObject(result);
                        if (jResponse.has("resp")) {
                            String resp = jResponse.optString("resp");
                            if (!resp.equals("0") && !resp.equals("1")) {
                                if (resp.equals("4")) {
                                    noContentMsg = CmsListActivity.this.getResources().getString(R.string.no_content);
                                } else {
                                    noContentMsg = "";
                                }
                            } else {
                                noContentMsg = CmsListActivity.this.getResources().getString(R.string.server_unreachable);
                            }
                        } else {
                            noContentMsg = CmsListActivity.this.getResources().getString(R.string.no_content);
                        }
                    } catch (Exception ex) {
                        Utils.logException(ex, "GetInboxContent-PostExec", "ListActivity");
                        noContentMsg = "";
                    }
                } else if (result.equalsIgnoreCase("offline")) {
                    noContentMsg = CmsListActivity.this.getResources().getString(R.string.you_are_offline);
                } else if (result.equalsIgnoreCase("timedout")) {
                    noContentMsg = CmsListActivity.this.getResources().getString(R.string.connection_timeout_exception);
                } else {
                    noContentMsg = "";
                }
                ImageView progress = this.progressView;
                if (progress != null && progress.getVisibility() == View.VISIBLE) {
                    this.progressView.setVisibility(View.GONE);
                    // The message is shown only when both the cached and the fresh inbox lists are
                    // empty, and an empty message falls back to server unreachable.
                    if (CmsListActivity.this.cachedInboxItems.size() == 0 && CmsListActivity.this.inboxItems.size() == 0) {
                        String message = noContentMsg.equalsIgnoreCase("")
                                ? CmsListActivity.this.getResources().getString(R.string.server_unreachable) : noContentMsg;
                        CmsListActivity.this.contentStatsText.setText(message);
                        CollapseAnimation hideNoContentMsgCollapse = new CollapseAnimation(CmsListActivity.this.contentStatsText, 1000, CollapseAnimation.EXPAND);
                        hideNoContentMsgCollapse.setStartHeight(CmsListActivity.this.contentStatsText.getHeight());
                        CmsListActivity.this.contentStatsText.startAnimation(hideNoContentMsgCollapse);
                    }
                }
            } catch (Exception e) {
                Utils.logException(e, "GetInboxContent-PostExec1", "ListActivity");
            }
            // Set after the main try, so it is reached even if that block throws.
            CmsListActivity.inboxLoaded = true;
            try {
                if (CmsListActivity.this.getContentAdapter() != null) {
                    CmsListActivity.this.getContentAdapter().notifyDataSetChanged();
                }
                // Stops the pull-to-refresh spinner in its own try, so a failure in the code above
                // cannot leave it spinning.
                CmsListActivity.this.swipeRefreshLayout.setRefreshing(false);
            } catch (Exception ex) {
                Utils.logException(ex, "GetInboxContent-PostExec2", "ListActivity");
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                LinkedList<DataVO> cached = CmsListActivity.this.cachedInboxItems;
                // With no cached inbox entries the spinner shows; otherwise the cached list is
                // refreshed, creating an adapter over visibleItems when none exists yet.
                if (cached != null && cached.size() == 0 || CmsListActivity.this.cachedInboxItems.isEmpty()) {
                    try {
                        this.progressView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        this.progressView.setVisibility(View.VISIBLE);
                    }
                } else {
                    LinkedList<DataVO> cachedList = CmsListActivity.this.cachedInboxItems;
                    if (cachedList != null && cachedList.size() > 0 && CmsListActivity.this.visibleItems.size() > 0) {
                        if (CmsListActivity.this.getContentAdapter() != null) {
                            CmsListActivity.this.getContentAdapter().notifyDataSetChanged();
                        } else {
                            CmsListActivity.this.setContentAdapter(new CmsListAdapter(CmsListActivity.this, CmsListActivity.this, 0,
                                    CmsListActivity.this.visibleItems, CmsListActivity.this.appVO));
                            CmsListActivity.this.contentRecyclerView.setAdapter(CmsListActivity.this.getContentAdapter());
                        }
                    }
                }
            } catch (Exception e) {
                Utils.logException(e, "GetInboxContent-PreExec", "ListActivity");
            }
        }
    }

    /**
     * Loads the first page of the current category and syncs it into the cache through
     * syncCategoryItems; onPostExecute updates visibleItems, the new-content pill and the status
     * text. The constructor needs the main thread after setContentView, because it looks up the
     * spinner.
     */
    public class CmsLibraryTask extends AsyncTask<String, String, String> {
        public GifImageView progressView;

        public CmsLibraryTask() {
            CmsListActivity.this.totalResultCount = -1;
            this.progressView = (GifImageView) CmsListActivity.this.findViewById(R.id.thumbnailprogress);
        }

        @Override
        public String doInBackground(String... params) {
            String result = null;
            String request;
            try {
                CmsListActivity.this.deviceId = AppState.getInstance().getDeviceId(CmsListActivity.this);
                CmsListActivity.this.userId = DBManager.getInstance().getUserIdByDevice(CmsListActivity.this.deviceId);
                String currentChannelId = DBManager.getInstance()
                        .getChannelId(AppState.getInstance().getDeviceId(CmsListActivity.this.getApplicationContext()),
                        CmsListActivity.this.getApplicationContext());
                JSONObject json = new JSONObject();
                // params[1] is the search text; the request asks for start index "0" and 10 items.
                JSONObject jData = CmsListActivity.this.putCategoryUserJSON(currentChannelId, "0", "10", CmsListActivity.this.userId, params[1], CmsListActivity.categoryId);
                json.put("type", "shortContentJson");
                json.put("data", jData);
                Utils.logByLevel("d", "user load more json", json.toString());
                request = json.toString();
            } catch (JSONException e) {
                Utils.logException(e, "", "");
                request = null;
            }
            if (request != null) {
                try {
                    String response;
                    if (Utils.isNetworkUsable(CmsListActivity.this)) {
                        response = CmsListActivity.this.categoryManager.postRequest(request, "GetCategoryContent.aspx", 276);
                        if (response != null && !response.equalsIgnoreCase("timedout")) {
                            JSONObject jsonObj = new JSONObject(response);
                            try {
                                // A missing or non-numeric total_result_count keeps the -1 set by
                                // the constructor.
                                CmsListActivity.this.totalResultCount = Integer.parseInt(jsonObj.optString("total_result_count"));
                            } catch (NumberFormatException e) {}
                            if (jsonObj.has("module_content")) {
                                JSONArray jsonArr = jsonObj.optJSONArray("module_content");
                                if (jsonArr != null) {
                                    // cachedItems is emptied and, for a non-empty page, reloaded
                                    // from the database, so syncCategoryItems compares the fresh
                                    // map against the cache as stored before this load.
                                    if (CmsListActivity.this.cachedItems.size() > 0) {
                                        CmsListActivity.this.cachedItems.clear();
                                    }
                                    // An empty page becomes the synthetic {"resp":"4"} with
                                    // totalResultCount -1, which onPostExecute treats as "no
                                    // content" and uses to wipe the category.
                                    if (jsonArr.length() <= 0) {
                                        CmsListActivity.this.totalResultCount = -1;
                                        response = "{\"resp\":\"4\"}";
                                    } else {
                                        CmsListActivity.this.cachedItems = DBManager.getInstance().getCacheByCategory(CmsListActivity.categoryId);
                                        CmsListActivity.this.categoryManager.parseContentArray(AppState.getInstance().getContent().getMap(), jsonArr, CmsListActivity.this, true,
                                                false, true, CmsListActivity.categoryId, jsonObj.optString("total_result_count"));
                                        CmsListActivity.this.syncCategoryItems("10", response);
                                    }
                                }
                            }
                        }
                    } else {
                        response = "offline";
                    }
                    // result stays null if the request could not be built or the network block
                    // threw; onPostExecute reports null as server unreachable.
                    result = response;
                } catch (Exception e) {
                    Utils.logExceptionDetails(9078, "Error GetLibraryTask in ListActivity: GetCategoryContent.aspx" + e.toString(),
                            AppState.getInstance().getDeviceId(CmsListActivity.this), CmsListActivity.this, e);
                    Utils.logException(e, "", "");
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                CmsListActivity.this.newItemCount = 0;
                ImageView progress = this.progressView;
                if (progress != null && progress.getVisibility() == View.VISIBLE) {
                    this.progressView.setVisibility(View.GONE);
                }
                if (result != null) {
                    // Offline and timeout set their messages and expand the status text when it is
                    // hidden and non-empty; processing then continues with whatever is cached.
                    if (result.equalsIgnoreCase("timedout") || result.equalsIgnoreCase("offline")) {
                        if (result.equalsIgnoreCase("offline")) {
                            CmsListActivity.this.contentStatsText.setText(CmsListActivity.this.getResources().getString(R.string.you_are_offline));
                        } else if (result.equalsIgnoreCase("timedout")) {
                            CmsListActivity.this.contentStatsText.setText(CmsListActivity.this.getResources().getString(R.string.connection_timeout_exception));
                        }
                        if (CmsListActivity.this.contentStatsText.getVisibility() != View.VISIBLE) {
                            CollapseAnimation showNoContentMsgCollapse = new CollapseAnimation(CmsListActivity.this.contentStatsText, 1000, CollapseAnimation.EXPAND);
                            showNoContentMsgCollapse.setStartHeight(CmsListActivity.this.contentStatsText.getHeight());
                            if (!CmsListActivity.this.contentStatsText.getText().toString().equals("")) {
                                CmsListActivity.this.contentStatsText.startAnimation(showNoContentMsgCollapse);
                            }
                        }
                    }
                    // With no pre-load cache, the first displayLimit fresh items are shown,
                    // skipping repeated cids and indexes past the map's end; a new adapter is
                    // attached when something was added.
                    if (CmsListActivity.this.cachedItems.size() == 0) {
                        for (int i = 0; i < CmsListActivity.this.displayLimit; i++) {
                            if (i < AppState.getInstance().getContent().getMap().size() && !Utils.containsCid(CmsListActivity.this.visibleItems,
                                    AppState.getInstance().getContent().getMap().get(i).getCid())) {
                                CmsListActivity.this.visibleItems.add(AppState.getInstance().getContent().getMap().get(i));
                            }
                        }
                        if (CmsListActivity.this.visibleItems.size() > 0) {
                            CmsListActivity.this.setContentAdapter(new CmsListAdapter(CmsListActivity.this, CmsListActivity.this, 0,
                                    CmsListActivity.this.visibleItems, CmsListActivity.this.appVO));
                            CmsListActivity.this.contentRecyclerView.setAdapter(CmsListActivity.this.getContentAdapter());
                        }
                    } else if (CmsListActivity.this.newContentCount > 0) {
                        // Collects fresh items from the top of the map until the first cid already
                        // on screen, counting them; fresh cids 120, 119, 118, 117 with 117 at the
                        // top of the list collect three. The adapter merges them, and the pill
                        // uses the singular text for 1 and the plural for 2 to 9.
                        LinkedList<DataVO> list = new LinkedList<>();
                        for (int i = 0; i < AppState.getInstance().getContent().getMap().size()
                                && !Utils.containsCid(CmsListActivity.this.visibleItems, AppState.getInstance().getContent().getMap().get(i).getCid()); i++) {
                            list.add(AppState.getInstance().getContent().getMap().get(i));
                            CmsListActivity.this.newItemCount++;
                        }
                        CmsListActivity.this.getContentAdapter().mergeItems(AppState.getInstance().getContent().getMap(), list);
                        if (CmsListActivity.this.newItemCount >= 10) {
                            CmsListActivity.this.newItemCount = 0;
                        }
                        for (int k = list.size() - 1; k >= 0; k--) {}
                        int count = CmsListActivity.this.newItemCount;
                        if (count == 1) {
                            CmsListActivity.this.newContentText.setText(CmsListActivity.this.newItemCount
                                    + CmsListActivity.this.getResources().getString(R.string.ListActivity_new_content));
                        } else if (count > 1 && count < 10) {
                            CmsListActivity.this.newContentText.setText(CmsListActivity.this.newItemCount
                                    + CmsListActivity.this.getResources().getString(R.string.ListActivity_new_contents));
                        } else if (count >= 10) {
                            CmsListActivity.this.newContentText.setText(CmsListActivity.this.newItemCount - 1 + "+"
                                    + CmsListActivity.this.getResources().getString(R.string.ListActivity_new_contents));
                        }
                        CmsListActivity.this.newContentSection.setVisibility(View.VISIBLE);
                        CmsListActivity.this.newContentSection.startAnimation(AnimationUtils.loadAnimation(CmsListActivity.this, R.anim.zoom_in));
                    }
                    // -2 rebuilds visibleItems from the fresh map in order, while -1 replaces
                    // position j with fresh item j. When -1 meets a position past the list's end,
                    // remove throws, the exception is logged and that item is skipped.
                    if (CmsListActivity.this.newContentCount < 0) {
                        if (CmsListActivity.this.newContentCount == -2) {
                            CmsListActivity.this.visibleItems.clear();
                        }
                        for (int j = 0; j < AppState.getInstance().getContent().getMap().size(); j++) {
                            try {
                                if (CmsListActivity.this.newContentCount == -1) {
                                    CmsListActivity.this.visibleItems.remove(j);
                                }
                                CmsListActivity.this.visibleItems.add(j, AppState.getInstance().getContent().getMap().get(j));
                            } catch (IndexOutOfBoundsException ex) {
                                Utils.logException(ex, "onPostExecute", "ListActivity");
                            }
                        }
                    }
                    CmsListActivity.contentLoaded = true;
                    // Status text: a known total within displayLimit collapses it, as with total 8
                    // and displayLimit 8. An unknown total on a real response reads "resp": "4"
                    // wipes the category from the cache, the shared map and the lists and shows no
                    // content, while other codes show server unreachable. Otherwise a visible
                    // message is collapsed.
                    int total = CmsListActivity.this.totalResultCount;
                    if (total != -1 && total <= CmsListActivity.this.displayLimit) {
                        if (CmsListActivity.this.contentStatsText.getVisibility() == View.VISIBLE) {
                            CollapseAnimation hideNoContentMsgCollapse = new CollapseAnimation(CmsListActivity.this.contentStatsText, 500, CollapseAnimation.COLLAPSE);
                            hideNoContentMsgCollapse.setStartHeight(CmsListActivity.this.contentStatsText.getHeight());
                            CmsListActivity.this.contentStatsText.startAnimation(hideNoContentMsgCollapse);
                        }
                    } else if (!result.equalsIgnoreCase("timedout") && !result.equalsIgnoreCase("offline")
                            && CmsListActivity.this.totalResultCount == -1) {
                        try {
                            JSONObject jResponse = new JSONObject(result);
                            if (jResponse.has("resp")) {
                                if (jResponse.optString("resp").equals("4")) {
                                    CmsListActivity.this.contentStatsText.setText(CmsListActivity.this.getResources().getString(R.string.no_content));
                                    DBManager.getInstance().deleteCacheTableBycategoryID(CmsListActivity.categoryId);
                                    AppState.getInstance().getContent().getMap().clear();
                                    CmsListActivity.this.cachedItems.clear();
                                    CmsListActivity.this.visibleItems.clear();
                                } else {
                                    CmsListActivity.this.contentStatsText.setText(CmsListActivity.this.getResources().getString(R.string.server_unreachable));
                                }
                            }
                        } catch (Exception e) {
                            CmsListActivity.this.contentStatsText.setText(CmsListActivity.this.getResources().getString(R.string.server_unreachable));
                        }
                        if (CmsListActivity.this.contentStatsText.getVisibility() != View.VISIBLE) {
                            CollapseAnimation showNoContentMsgCollapse = new CollapseAnimation(CmsListActivity.this.contentStatsText, 700, CollapseAnimation.EXPAND);
                            showNoContentMsgCollapse.setStartHeight(CmsListActivity.this.contentStatsText.getHeight());
                            if (!CmsListActivity.this.contentStatsText.getText().toString().equals("")) {
                                CmsListActivity.this.contentStatsText.startAnimation(showNoContentMsgCollapse);
                            }
                        }
                    } else if (!result.equalsIgnoreCase("offline") && !result.equals("timedout")
                            && CmsListActivity.this.contentStatsText.getVisibility() == View.VISIBLE) {
                        CollapseAnimation hideNoContentMsgCollapse = new CollapseAnimation(CmsListActivity.this.contentStatsText, 500, CollapseAnimation.COLLAPSE);
                        hideNoContentMsgCollapse.setStartHeight(CmsListActivity.this.contentStatsText.getHeight());
                        CmsListActivity.this.contentStatsText.startAnimation(hideNoContentMsgCollapse);
                    }
                    if (CmsListActivity.this.getContentAdapter() != null) {
                        CmsListActivity.this.getContentAdapter().notifyDataSetChanged();
                    }
                    int count = CmsListActivity.this.newItemCount;
                } else {
                    // A null result shows server unreachable and expands the status text when it
                    // is hidden.
                    CmsListActivity.this.contentStatsText.setText(CmsListActivity.this.getResources().getString(R.string.server_unreachable));
                    if (CmsListActivity.this.contentStatsText.getVisibility() != View.VISIBLE) {
                        CollapseAnimation showNoContentMsgCollapse = new CollapseAnimation(CmsListActivity.this.contentStatsText, 1000, CollapseAnimation.EXPAND);
                        showNoContentMsgCollapse.setStartHeight(CmsListActivity.this.contentStatsText.getHeight());
                        CmsListActivity.this.contentStatsText.startAnimation(showNoContentMsgCollapse);
                    }
                }
            } catch (Exception e) {
                if (CmsListActivity.this.getContentAdapter() != null) {
                    CmsListActivity.this.getContentAdapter().notifyDataSetChanged();
                }
                Utils.logExceptionDetails(9078,
                        "Error PostExecute GetLibraryTask in ListActivity: GetCategoryContent.aspx" + e.toString(),
                        AppState.getInstance().getDeviceId(CmsListActivity.this), CmsListActivity.this, e);
                Utils.logException(e, "", "");
            }
            // Runs after both normal and failed processing: stops the refresh spinner, marks the
            // load finished and rebuilds the menus, which also refreshes the pre-search snapshot.
            try {
                CmsListActivity.this.swipeRefreshLayout.setRefreshing(false);
            } catch (Exception e) {}
            CmsListActivity.libraryLoadFinished = true;
            CmsListActivity.this.addMenuLayout();
        }

        @Override
        public void onPreExecute() {
            try {
                // Before loading, the spinner shows when a category was just switched or nothing
                // is on screen; with cached and visible items, a new adapter over visibleItems is
                // attached so the cached list shows while loading.
                if (CmsListActivity.this.categorySwitched) {
                    this.progressView.setVisibility(View.VISIBLE);
                }
                if (CmsListActivity.this.visibleItems.size() != 0 && !CmsListActivity.this.visibleItems.isEmpty()) {
                    if (CmsListActivity.this.cachedItems.size() > 0 && CmsListActivity.this.visibleItems.size() > 0) {
                        CmsListActivity.this.setContentAdapter(new CmsListAdapter(CmsListActivity.this, CmsListActivity.this, 0,
                                CmsListActivity.this.visibleItems, CmsListActivity.this.appVO));
                        CmsListActivity.this.contentRecyclerView.setAdapter(CmsListActivity.this.getContentAdapter());
                    }
                } else {
                    this.progressView.setVisibility(View.VISIBLE);
                }
                CmsListActivity.libraryLoadFinished = false;
            } catch (Exception e) {
                Utils.logExceptionDetails(9078,
                        "Error onPreExecute GetLibraryTask in ListActivity: GetCategoryContent.aspx" + e.toString(),
                        AppState.getInstance().getDeviceId(CmsListActivity.this), CmsListActivity.this, e);
            }
        }

        @Override
        public void onCancelled() {}
    }

    /**
     * Applies local broadcast updates to the list. Actions are tested one after another with
     * separate if statements, and the extras come from a nested Bundle under "bundle".
     */
    public class CmsActionReceiver extends BroadcastReceiver {
        public CmsActionReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Likes update: the first visible item with the given cid gets the new like count,
                // then the adapter rebinds; an empty cid or an empty list changes nothing.
                if (intent.getAction().equals("action_update_likes_views")) {
                    int likeCount = intent.getExtras().getBundle("bundle").getInt("like_count");
                    String cid = intent.getExtras().getBundle("bundle").getString("cid");
                    if (!TextUtils.isEmpty(cid)) {
                        LinkedList<DataVO> items = CmsListActivity.this.visibleItems;
                        if (items != null && items.size() > 0) {
                            for (int i = 0; i < CmsListActivity.this.visibleItems.size(); i++) {
                                if (CmsListActivity.this.visibleItems.get(i).getCid().equals(cid)) {
                                    CmsListActivity.this.visibleItems.get(i).setLikes(likeCount);
                                    break;
                                }
                            }
                            CmsListActivity.this.getContentAdapter().notifyDataSetChanged();
                        }
                    }
                }
                if (intent.getAction().equals("action_update_likes_views_on_list")) {
                    // The rebind is posted through handler, which runs it on the main thread.
                    CmsListActivity.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CmsListActivity.this.getContentAdapter().notifyDataSetChanged();
                        }
                    });
                }
                if (intent.getAction().equals("Refresh_Update_Also_Seen_Count")) {
                    Bundle bundle = intent.getExtras().getBundle("bundle");
                    // Also-seen update for one position, applied on the UI thread.
                    int itemPosition = bundle.getInt("itemPosition");
                    boolean addMeToList = bundle.getBoolean("addMeToList");
                    CmsListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CmsListActivity.this.getContentAdapter().updateAlsoSeenBy(itemPosition, addMeToList);
                        }
                    });
                }
                // A successful delete dismisses the dialog and removes the item at the given
                // position; a failed delete dismisses the dialog only if it is showing, and then
                // shows a toast.
                if (intent.getAction().equals("action_delete_feed_success")) {
                    CmsListActivity.this.messageDialog.dismiss();
                    int itemPosition = intent.getExtras().getBundle("bundle").getInt("itemPosition");
                    CmsListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CmsListActivity.this.getContentAdapter().deleteItem(itemPosition);
                        }
                    });
                }
                if (intent.getAction().equals("action_delete_feed_failed")) {
                    CmsListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (CmsListActivity.this.messageDialog.isShowing()) {
                                CmsListActivity.this.messageDialog.dismiss();
                                AppCompatActivity activity = CmsListActivity.this;
                                Toast.makeText(activity,
                                        activity.getResources().getString(R.string.problem_occured_action_not_completed),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                if (intent.getAction().equals("load_specific_cid")) {
                    intent.getExtras().getBundle("bundle").getInt("itemPosition");
                }
                // Closes this screen when the app-wide close broadcast arrives.
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    CmsListActivity.this.finish();
                }
                // A bookmark failure flips the item's bookmark state back, and a success removes
                // the item from the list; position -1 targets no item, so nothing happens.
                if (intent.getAction().equals("action_bookmark_unsuccessful")) {
                    int itemPosition = intent.getExtras().getBundle("bundle").getInt("itemPosition");
                    if (itemPosition != -1) {
                        CmsListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CmsListActivity.this.getContentAdapter().toggleBookmark(itemPosition);
                            }
                        });
                    }
                }
                if (intent.getAction().equals("action_bookmark_successful")) {
                    int itemPosition = intent.getExtras().getBundle("bundle").getInt("itemPosition");
                    if (itemPosition != -1) {
                        CmsListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CmsListActivity.this.getContentAdapter().removeBookmarkedItem(itemPosition);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Utils.logException(e, "onReceive", "ListActivity");
            }
        }
    }
}
