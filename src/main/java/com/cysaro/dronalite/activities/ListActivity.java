/*
 * Shows a scrolling list of content items in one of three modes: a category list (the default),
 * the inbox (AppState's isInbox flag, taken from the launching intent), or bookmarks (a bundle
 * whose type is "bookmarked"). On creation, rows from the local database cache are copied into
 * displayItems so the list appears at once. The network load then starts: handleIntent starts
 * LibraryTask or BookmarkTask, and onResume starts InboxContentTask. Reaching the bottom starts a
 * LoadMore task, gated by the static canLoadMore flags, which appends the next page to
 * displayItems. displayItems is the list every ListAdapter2 wraps, so tasks change it on the UI
 * thread and then call notifyDataSetChanged. Search, the filter and category menus, and a local
 * broadcast receiver also change the rows.
 */
package com.cysaro.dronalite.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.RecommendedByVO;
import com.cysaro.mondelezphil.R;

import app.adapters.ListAdapter2;
import app.category.CategoryManager;
import app.db.AppInitializer;
import app.db.DBManager;
import app.ui.CollapseAnimation;
import app.dialog.MessageDialog;
import common.imageloader.ImageLoader;
import app.notification.AppState;
import app.notification.NotificationHelper;
import app.notification.StatusBars;
import app.tasks.ContentListLoadTask;
import app.tasks.ResumeSyncTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Lists the contents of a category, the inbox or the bookmarks.
 */
public class ListActivity extends AbstractAppPauseActivity implements View.OnClickListener {

	/**
	 * These fields are static, so every ListActivity instance shares them and they outlive the
	 * activity. categoryName and categoryId keep the previous list's values until handleIntent or
	 * onCreate reads new extras. inboxId is reset to "0" by onCreate and by onNewIntent.
	 */
	public static String categoryName="";public static String categoryId="";public static String inboxId="0";
	public static int lastPosition;
	/**
	 * When true, onBackPressed hides the notification list without the slide-out animation. Both
	 * onBackPressed and the back section set it to false again once that list is hidden.
	 */
	public static boolean suppressSlideOut;
	/**
	 * Paging gates for the three list modes. Each load-more task clears its own flag in
	 * onPreExecute, so further scroll callbacks don't start a second request. onScroll sets all
	 * three flags back to true whenever the last row is out of view. A task sets its flag again
	 * when it finishes, unless the reply holds a "resp" key or no items.
	 */
	public static boolean canLoadMoreInbox;
	public static boolean canLoadMoreCategory;
	public static boolean canLoadMoreBookmarks;
	/**
	 * Set when the bundle type is "bookmarked". While it is true, scroll paging goes to
	 * LoadMoreBookmarksTask, the category menu does not open, and closeActivity cancels
	 * bookmarkTask and calls finishScreen. Because the field is static, it stays set for later
	 * instances until finishScreen clears it.
	 */
	public static boolean bookmarkMode;
	/**
	 * False while a LibraryTask runs: its onPreExecute clears the flag and its onPostExecute sets
	 * it again. This keeps onScroll from starting category paging while a first-page load is still
	 * running.
	 */
	public static boolean categoryLoadIdle = true;
	public static boolean listLoaded;
	public static int notificationCount;
	/**
	 * Created in onCreate before initContentView, because initViews and the inner adapters apply
	 * them to text views. Being static, they are read without a reference to the activity.
	 */
	public static Typeface regularFont,lightFont,sBoldFont,mediumFont;
	public RelativeLayout overlayTrainingScreen,btnGotIt,inboxSection,backSection,newNotificationSection,
	commentExplainSection,recommendExplainSection,topBarSection;
	/**
	 * True from the moment Enter starts a search until closeSearch runs. While it is set,
	 * pull-to-refresh does nothing and onResume keeps the category title hidden. Closing the
	 * search bar in closeActivity restores savedItems only while this flag is set.
	 */
	public boolean searchActive;
	/**
	 * displayItems is the list handed to every ListAdapter2, so adapters and tasks share one list.
	 * savedItems is the snapshot taken by copyDisplayItems, restored after a search. searchResults
	 * collects search hits. cachedCategoryItems and cachedInboxItems hold rows read from the
	 * database. inboxItems and bookmarkItems hold the last page parsed from a server reply.
	 */
	public LinkedList<DataVO> searchResults,filterResults,savedItems,cachedCategoryItems,cachedInboxItems,inboxItems,bookmarkItems,displayItems;
	/**
	 * Rows of the recommended-by dialog; ReshareAuthorListAdapter reads this list directly, so its
	 * size is the dialog's row count. initViews creates it empty.
	 */
	public ArrayList<RecommendedByVO> recommendedByList;
	public TextView filterText,categoryNameText,contentStats,webClipperText,newContentText,notificationBadge,
	gotItText,recommendDescriptionText,commentDescriptionText,deleteDescriptionText,inboxDescriptionText,statusInfoText;
	/**
	 * Kept so that closeActivity can cancel a running bookmark load and hide its progress view.
	 * webDiscoverTask is only started while the field is null, and the shown code never clears it,
	 * so the web clipper icon starts one discovery per activity.
	 */
	public LibraryTask libraryTask;
	public BookmarkTask bookmarkTask;
	public WebDiscoverTask webDiscoverTask;
	public CategoryManager categoryManager;
	public ListAdapter2 listAdapter;
	public ActionBroadcastReceiver actionReceiver;
	/**
	 * Timer that hides the go-to-top button 3 seconds after it appears. startIdleTimer cancels and
	 * replaces both the timer and its task, so at most one countdown is pending.
	 */
	public Timer idleTimer;
	public TimerTask idleTimerTask;
	/**
	 * Built by showDeleteConfirmation. The receiver dismisses it when a delete result arrives, so
	 * those broadcasts expect the dialog to have been created first.
	 */
	public MessageDialog deleteDialog;
	public GestureTouchListener gestureListener;
	/**
	 * The last inbox page request. onScroll starts a new one only when this is null or no longer
	 * RUNNING, so at most one inbox page load is in flight.
	 */
	public LoadMoreInboxTask loadMoreInboxTask;
	public SharedPreferences pauseResumePrefs;
	public InputMethodManager imm;
	public AppVO appInfo;
	public ImageThumbLayout topBarLogo;
	public EditText searchText;
	public ImageView gotoTopButton,backIcon,thumbnailProgress,webClipperIcon,filterIcon;
	public ListView notificationList,mainListView,filterList,categoriesList;
	public SwipeRefreshLayout swipeRefresh;
	public String screenName;
	public String channelId;
	public String deviceId;
	public int currentPosition;
	/**
	 * Read from the top bar section's layout in initViews. It is then written back as the top
	 * bar's height, as the width of the square filter, notification and back sections, and twice
	 * over as the top margin of the new-content banner.
	 */
	public int topBarHeight;
	/**
	 * Set by mergeCategoryItems and read by LibraryTask.onPostExecute. A positive value is the
	 * newest server cid minus the newest cached cid. When the server's first cid is not newer, it
	 * is -1 if the page size equals the cache size and -2 otherwise. Pull-to-refresh and
	 * handleIntent reset it to 0 before a load.
	 */
	public int newItemsCount;
	public RelativeLayout searchLayout,topBar,categoryNameSection,filterSection,closeSearchSection,
	newContentSection,webClipperSection,closeWebClipperSection,notificationSection;
	/**
	 * The load-more tasks read this to show or hide the web clipper banner. parseBookmarks resets
	 * it to false on every bookmark reply.
	 */
	public boolean webClipperRequired;
	/**
	 * Set when a category menu row is tapped, so the next LibraryTask shows its progress view even
	 * while rows are on screen. initViews clears it.
	 */
	public boolean loaderPending;
	/**
	 * Progress footer inflated in initViews. Load-more tasks remove it and add it again so exactly
	 * one copy sits at the list's end while they run. They remove it when the server reports there
	 * is no more content.
	 */
	public View footerView = null;
	/**
	 * Mirrors the search box through the TextWatcher. LoadMoreCategoryTask sends it as
	 * search_text, so paging continues within the current search. closeSearch and InboxContentTask
	 * clear it, and SearchCategoryContentTask sets it to its query.
	 */
	public String searchQuery = "";
	/**
	 * Paging cursor for bookmarks. parseBookmarks sets it to the bookmark_id of the last entry in
	 * a reply, and both bookmark tasks send it, so each request continues after the previous page.
	 * onCreate resets it to "0".
	 */
	public String bookmarkId="0";
	/**
	 * Number of inboxItems copied into the visible list: the parsed count capped at 10. For
	 * example, 7 parsed items give 7 and 15 give 10.
	 */
	public int inboxLoadCount = 10;
	/**
	 * First visible position at the last onScroll call that changed it. Comparing it with the new
	 * position tells the scroll direction for the go-to-top button.
	 */
	public int lastScrollTop = 0;
	/**
	 * The list's total row count when paging was last triggered. onScroll skips the go-to-top
	 * logic while the total still equals it, that is, until a page load changes the row count.
	 * Because it starts at 10, the logic is also skipped while the list holds exactly 10 rows.
	 */
	public int lastItemCount = 10;
	/**
	 * How many items of the latest parsed page are copied into displayItems: the page size capped
	 * at 10. For example, 4 parsed items give 4 and 12 give 10.
	 */
	public int displayLimit = 10;
	/**
	 * The same cap for bookmark replies; LoadMoreBookmarksTask appends up to this many rows.
	 */
	public int bookmarkLimit = 10;
	/**
	 * Copied from each onScroll call. The go-to-top button and the new-content banner use it to
	 * choose the row to jump to before smooth scrolling.
	 */
	public int firstVisibleItem=0;
	/**
	 * -1 means the total is unknown. It is parsed from total_result_count, and a missing or
	 * non-numeric value leaves the previous value in place. LibraryTask resets it to -1 and
	 * removes the footer once the known total fits in what was shown.
	 */
	public int totalResultCount = -1;
	/**
	 * Number of rows the last LibraryTask added at the top. It chooses the banner text and the
	 * offset that keeps the row being read in place.
	 */
	public int newContentCount = 0;
	/**
	 * Set to false by startIdleTimer once the button is shown. An upward scroll sets it back to
	 * true only after the timer has hidden the button. The next upward scroll then shows the
	 * button again and restarts the countdown.
	 */
	public boolean gotoTopAllowed = true;
	public boolean unusedFlag = false;
	/**
	 * Created during construction on the UI thread, so it is bound to the main looper. The
	 * receiver posts adapter refreshes through it; handleMessage is empty because only Runnables
	 * are posted.
	 */
	public Handler handler = new Handler()  {
		@Override
		public void handleMessage(final Message msg) {
		}
	};
	
	/**
	 * Called from LoadMoreCategoryTask.doInBackground, off the UI thread, which is why the
	 * empty-page message is posted with runOnUiThread.
	 */
	public final void handleCategoryContent( JSONObject json){
		try{
			// optString returns "" for a missing key, and parseInt rejects "". The catch then
			// leaves totalResultCount unchanged.
			totalResultCount=Integer.parseInt(json.optString("total_result_count"));

		}catch(NumberFormatException e){
		}

		if(json.has("module_content")){	 
			JSONArray contentList = json.optJSONArray("module_content");
			if(contentList !=null){
				try {
					// An empty module_content array means the page has no rows. The stats bar
					// shows the no-content text and expands from its current height over 1000 ms.
					if(contentList.length()<=0){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String noContent =getResources().getString(R.string.no_content);
								contentStats.setText(noContent);
								CollapseAnimation collapseAnimation = new CollapseAnimation(contentStats,1000,CollapseAnimation.EXPAND);
								collapseAnimation.setStartHeight(contentStats.getHeight());
								contentStats.startAnimation(collapseAnimation);
							}
						});
					} else {
						// Items are parsed into AppState's shared content map.
						// LoadMoreCategoryTask cleared that map in onPreExecute, so afterwards it
						// holds only the new page. The raw total_result_count string is passed
						// along with it.
						LinkedList<DataVO> dataObjects = AppState.getInstance().getContent().getMap();
						categoryManager.parseContentArray(dataObjects, contentList,this,true,false,true,categoryId,json.optString("total_result_count"));
					}
				}  catch (JSONException e) {
				}
			}
		}	 
	}
	
	/**
	 * Fills the filter menu with 12 content-type codes in display order. The chosen code is stored
	 * through AppState.setLocale and sent as filter_type. The list is cleared first so a second
	 * call doesn't duplicate rows.
	 */
	public final void fillFilterTypes(ArrayList<String> filterTypes){
		filterTypes.clear();
		filterTypes.add("v");
		filterTypes.add("audio");
		filterTypes.add("p");//"presentation"
		filterTypes.add("pdf");//"pdf"
		filterTypes.add("s");//survey
		filterTypes.add("q");//"quiz"
		filterTypes.add("embed");//"embed"(embed)
		filterTypes.add("n");//"article"
		filterTypes.add("article");//"URL"(embed)
		filterTypes.add("ig");
		filterTypes.add("text");
		filterTypes.add("form");
	}
	
	/**
	 * Generates the JSON of an inbox request.
	 * @param channelId- Identification string of a channel.
	 * @param inboxId - inbox id to start from
	 * @param pageCount- Corresponds to number of contents to be fetched.
	 * @param uid - user id
	 * @return
	 */
	public JSONObject buildInboxRequest(String channelId,String inboxId,String pageCount,String uid){
		// All four values are put as strings. If a put throws, the catch logs it and the object is
		// returned with whatever fields were already put.
		JSONObject userJSON = new JSONObject();
		try {
			userJSON.put("uid", uid);
			userJSON.put("channel_id", channelId);
			userJSON.put("inbox_id", inboxId);
			userJSON.put("inbox_count", pageCount);

		} catch (JSONException e) {
			Utils.logException(e, "putUserJSON-JSONE-LoadMoreInboxItemsTask", "ListActivity");

		} catch (Exception e) {
			Utils.logException(e, "putUserJSON-E-LoadMoreInboxItemsTask", "ListActivity");
		}
		return userJSON;
	}
	
	/**
	 * Generates the JSON of a category contents request.
	 * @param channelId- Identification string of a channel.
	 * @param startIndex - category contents start index
	 * @param expectedSize- Corresponds to number of contents to be fetched.
	 * @param uid - user id
	 * @return
	 */
	public JSONObject buildCategoryRequest(String channelId,String startIndex,String expectedSize,String uid,String filterText,String categoryId){
		// filter_type takes the active filter code stored in AppState's locale field; "" means no
		// filter. On a JSON error the partly filled object is still returned.
		JSONObject userJSON = new JSONObject();
		try {
			userJSON.put("channel_id", channelId);
			userJSON.put("start_index", startIndex);
			userJSON.put("expected_size", expectedSize);
			userJSON.put("uid", uid);
			userJSON.put("search_text", filterText);
			userJSON.put("cat_id",categoryId);
			userJSON.put("filter_type",AppState.getInstance().getLocale());

		} catch (JSONException e) {
			Utils.logException(e, "", "");
		}
		return userJSON;
	}

	/**
	 * Registration of action broadcast receiver.
	 */
	public final void registerActionReceiver(){
		// Priority 1 and the actions below are registered through Utils' local-receiver helper.
		// ActionBroadcastReceiver.onReceive tests each incoming action by name.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.setPriority(1);

		intentFilter.addAction("refresh_view");
		intentFilter.addAction("finish_activity");

		intentFilter.addAction("action_update_likes_views");
		intentFilter.addAction("action_update_likes_views_on_list");
		intentFilter.addAction("action_update_comment_count");
		intentFilter.addAction("action_download_profile_image");
		intentFilter.addAction("Refresh_Update_Also_Seen_Count");

		intentFilter.addAction("action_delete_feed_success");
		intentFilter.addAction("action_delete_feed_failed");

		intentFilter.addAction("load_specific_cid");
		intentFilter.addAction("finish_all_activities_close_app");
		intentFilter.addAction("action_bookmark_successful");
		intentFilter.addAction("action_bookmark_unsuccessful");

		// Every call also calls Utils.initializeTracker, including the re-registration done by
		// onNewIntent.
		Utils.registerLocalReceiver(this, intentFilter, actionReceiver);
		Utils.initializeTracker();
	}
	
	/**
	 * Cache category related content.
	 * @param k
	 * @param dataVO
	 */
	public final void saveCategoryItem(int k,DataVO dataVO) {
		// Stored under the item's cid and the current static categoryId. loadCachedCategoryItems
		// reads back by that same categoryId.
		DBManager.getInstance().saveCache(dataVO.getCid(), categoryId,dataVO);
	}
	
	/**
	 * Cache inbox related content.
	 * @param dataVO
	 */
	public final void saveInboxItem(DataVO dataVO) {
		// Keyed by the item's inbox id. saveInboxResponse clears the inbox cache before calling
		// this once per parsed item.
		DBManager.getInstance().saveInboxCache(dataVO.getInbox_id(), dataVO);
	}

	/**
	 * Copies searchItems into displayItems and attaches a new ListAdapter2 over displayItems.
	 * searchItems must be a different list from displayItems, because displayItems is cleared
	 * before the copy.
	 */
	public void setSearchAdapter(LinkedList<DataVO> searchItems,boolean inBookMarkMode){
		try{
			displayItems.clear();

			for(int i=0;i<searchItems.size();i++){
				displayItems.add(searchItems.get(i));
			}
			// The old adapter is detached before a new one wrapping the same list is attached.
			mainListView.setAdapter(null);

			// The bookmark-mode constructor is used only when inBookMarkMode is true; otherwise
			// the plain one is used.
			if(!inBookMarkMode){
				setListAdapter(new ListAdapter2(this, this, 0, displayItems,appInfo));
			}else{
				setListAdapter(new ListAdapter2(this, this, 0, displayItems,inBookMarkMode,appInfo));
			}
			mainListView.setAdapter(getListAdapter());

		}catch(Exception e){
			Utils.logException(e, "setAfterSearchAdapter",ListActivity.class.getSimpleName());
		}
	}

	/**
	 * Same steps as setSearchAdapter. BookmarkTask calls it with inBookMarkMode true, so bookmark
	 * rows get the bookmark-mode adapter.
	 */
	public final void setKnowledgeFeedAdapter(LinkedList<DataVO> searchItems,boolean inBookMarkMode){
		try{
			displayItems.clear();

			for(int i=0;i<searchItems.size();i++){
				displayItems.add(searchItems.get(i));
			}
			mainListView.setAdapter(null);

			if(!inBookMarkMode){
				setListAdapter(new ListAdapter2(this, this, 0, displayItems,appInfo));
			}else{
				setListAdapter(new ListAdapter2(this, this, 0, displayItems,inBookMarkMode,appInfo));
			}
			mainListView.setAdapter(getListAdapter());
		}catch(Exception e){
			Utils.logException(e, "setAfterSearchKnowledgeFeedAdapter","ListActivity");
		}
	}

	/**
	 * Maps a filter code to its label, for example "v" to the video string, and writes the
	 * filtered notice around it. An unknown code leaves the label empty, so the notice reads with
	 * a blank in the middle. This method also knows bookmarked, seen, unseen and synchronised,
	 * which fillFilterTypes does not list.
	 */
	public void updateFilterText(String filterId){
		String selectedFilter = "";

		if(filterId.equalsIgnoreCase("v")){
			selectedFilter=getResources().getString(R.string.video);
		}else if(filterId.equalsIgnoreCase("audio")){
			selectedFilter=getResources().getString(R.string.audio);
		}else if(filterId.equalsIgnoreCase("p")){
			selectedFilter=getResources().getString(R.string.presentation);
		}else if(filterId.equalsIgnoreCase("pdf")){
			selectedFilter=getResources().getString(R.string.pdf);
		}else if(filterId.equalsIgnoreCase("q")){
			selectedFilter=getResources().getString(R.string.quiz);
		}else if(filterId.equalsIgnoreCase("s")){
			selectedFilter=getResources().getString(R.string.survey);
		}else if(filterId.equalsIgnoreCase("embed")){
			selectedFilter=getResources().getString(R.string.embed);
		}else if(filterId.equalsIgnoreCase("n")){
			selectedFilter=getResources().getString(R.string.article);
		}else if(filterId.equalsIgnoreCase("article")){
			selectedFilter=getResources().getString(R.string.url);
		}else if(filterId.equalsIgnoreCase("ig")){
			selectedFilter=getResources().getString(R.string.image_gallery);
		}else if(filterId.equalsIgnoreCase("text")){
			selectedFilter=getResources().getString(R.string.message);
		}else if(filterId.equalsIgnoreCase("bookmarked")){
			selectedFilter=getResources().getString(R.string.bookmarked);
		}else if(filterId.equalsIgnoreCase("seen")){
			selectedFilter=getResources().getString(R.string.seen);
		}else if(filterId.equalsIgnoreCase("form")){
			selectedFilter=getResources().getString(R.string.enquiry_form);			
		}else if(filterId.equalsIgnoreCase("unseen")){
			selectedFilter=getResources().getString(R.string.unseen);
		}else if(filterId.equalsIgnoreCase("synchronised")){
			selectedFilter=getResources().getString(R.string.synchronizedd);
		}
		filterText.setText(getResources().getString(R.string.you_have_filtered)+" " + selectedFilter + " " + getResources().getString(R.string.click_to_reset));
	}
	
	/**
	 * Acts only in inbox mode; the other modes keep the title set by handleIntent or onNewIntent.
	 */
	public final void showInboxTitle() {
		if (AppState.getInstance().isInbox()) {			
			categoryNameSection.setVisibility(View.VISIBLE);
			categoryNameText.setText(getResources().getString(R.string.inbox));
		}
	}

	/**
	 * Only stores the adapter. Callers must also attach it with
	 * mainListView.setAdapter(getListAdapter()).
	 */
	public void setListAdapter(ListAdapter2 listAdapter) {
		this.listAdapter = listAdapter;
	}

	public final void setupListeners() {
		filterText.setOnClickListener(this);
		filterSection.setOnClickListener(this);
		notificationSection.setOnClickListener(this);
		newContentSection.setOnClickListener(this);
		closeSearchSection.setOnClickListener(this);
		closeWebClipperSection.setOnClickListener(this);
		webClipperIcon.setOnClickListener(this);
		backSection.setOnClickListener(this);

		// Returning true consumes every touch on the top bar, so none falls through to the views
		// beneath it.
		topBar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Only afterTextChanged does work: each edit copies the text into searchQuery. The search
		// itself starts from the Enter key in dispatchKeyEvent.
		searchText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable searchTextEdit) { 
				searchQuery = searchTextEdit.toString();	

			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});

		mainListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {


				try {

					ListActivity.this.firstVisibleItem=firstVisibleItem;

					// At the top row the new-content banner is dismissed, since its rows are now
					// in view, the adapter is redrawn, and the go-to-top button is hidden.
					if(firstVisibleItem==0) {
						if(newContentSection.getVisibility()==View.VISIBLE) {
							newContentSection.setVisibility(View.GONE);
							newContentSection.startAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.zoom_out));
							if(getListAdapter()!=null) {
								getListAdapter().notifyDataSetChanged();
							}
						}
						gotoTopButton.setVisibility(View.GONE);
					}

					// True when the last row, footer included, is visible. For example, a first
					// visible row of 6 plus 5 visible rows reaches a total of 11.
					boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

					// Leaving the bottom re-arms paging for all three modes, so a new page is
					// requested only on the next arrival at the bottom.
					if(!loadMore){
						canLoadMoreCategory = true;
						canLoadMoreBookmarks = true;
						canLoadMoreInbox=true;
					}

					// Category paging requires not being in bookmark mode, not being in the inbox,
					// and no LibraryTask running. The start index is the number of rows shown, so
					// 20 rows request start_index "20".
					if(canLoadMoreCategory&& (!bookmarkMode) && !AppState.getInstance().isInbox() && categoryLoadIdle){
						if(loadMore){
							Utils.logByLevel("d", "on last item", "scroll to bottom");
							lastItemCount=totalItemCount;         //Sets the count of total number of items.
							int currentIndex = displayItems.size();
							if(Utils.isNetworkUsable(ListActivity.this))
							{
								// execute() queues the task on AsyncTask's serial executor, unlike
								// the thread-pool runs used for the other loads.
								new LoadMoreCategoryTask(loadMore,"" + currentIndex).execute();
							}  
						}
					}else if(canLoadMoreBookmarks && !AppState.getInstance().isInbox() && bookmarkMode && loadMore){
						Utils.logByLevel("d", "on last item", "scroll to bottom");
						lastItemCount=totalItemCount;
						int currentIndex = displayItems.size();
						if(currentIndex >= 10	&&
								Utils.isNetworkUsable(ListActivity.this)){							
							new LoadMoreBookmarksTask(loadMore).execute();
						}
					}
					// Inbox paging is checked on its own and has the same 10-row minimum. The
					// status check below allows only one inbox page load at a time.
					if (canLoadMoreInbox && AppState.getInstance().isInbox()) {
						if(loadMore)
						{
							Utils.logByLevel("d", "on last item", "scroll to bottom");
							lastItemCount=totalItemCount;
							int currentIndex = displayItems.size();
							if(currentIndex >= 10	&& 
									Utils.isNetworkUsable(ListActivity.this)){
								if(loadMoreInboxTask == null) {
									loadMoreInboxTask = new LoadMoreInboxTask();
									loadMoreInboxTask.execute();
								}else if(loadMoreInboxTask.getStatus() != AsyncTask.Status.RUNNING) { 
									loadMoreInboxTask = new LoadMoreInboxTask();
									loadMoreInboxTask.execute();
								}
							}
						}
					}
					// The go-to-top logic below runs only for a non-empty list whose row count has
					// changed since the last paging trigger.
					if (totalItemCount == 0) {
						return;
					}
					if(listAdapter!=null){	
						if(ListActivity.this.lastItemCount == totalItemCount){
							return;
						}
						// Scrolling down (first row index grew) hides the button. Scrolling up
						// shows it and starts the 3-second idle timer. If it was already shown in
						// this cycle, the scroll only re-allows it once the timer has hidden it.
						if (lastScrollTop < firstVisibleItem) {
							gotoTopButton.setVisibility(View.GONE);
						} else if (lastScrollTop != firstVisibleItem) {
							if(gotoTopAllowed){
								gotoTopButton.setVisibility(View.VISIBLE);// show up button only when scrolling up
								startIdleTimer();
							}else{
								if(gotoTopButton.getVisibility()==View.GONE){
									gotoTopAllowed=true;
								}
							}
						}
						// The position is recorded only when it moved, so the next call compares
						// against the last real change.
						if (lastScrollTop != firstVisibleItem) {
							lastScrollTop = firstVisibleItem;
						}
					}
				} catch (Exception e) {
					Utils.logByLevel("e", "error scroll", e.getMessage());
				}
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});

		gotoTopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					// With more than 4 rows, the list first jumps to row 3 (or row 2 when near the
					// top) so the smooth scroll animates only a few rows. The top bar is shown
					// again as well.
					if(mainListView.getCount()>4) {
						if(firstVisibleItem>4) {
							mainListView.setSelection(3);
						}else {
							mainListView.setSelection(2);
						}	
						mainListView.smoothScrollToPosition(0);
					} else {
						mainListView.smoothScrollToPosition(0);
					}
					gotoTopButton.setVisibility(View.GONE);
					topBar.setVisibility(View.VISIBLE);
				}catch(Exception e){}
			}
		});

		// The same listener hides or shows the top bar while dragging and closes both menus when
		// the finger lifts.
		gestureListener = new GestureTouchListener(this);
		mainListView.setOnTouchListener(gestureListener);
	}

	/**
	 * Sets the layout and initialises its views.
	 */
	public final void initContentView() {						
		// The layout must be set before initViews, which looks up every view in it.
		setContentView(R.layout.activity_list);
		initViews();		
	}

	/**
	 * Closes the filter and notification lists first, then toggles the category list. Closing the
	 * notification list also restores the knowledge-feed title.
	 */
	public final void toggleCategoryMenu() {
		if (filterList.getVisibility() == View.VISIBLE) {
			filterList.setAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_bottom_to_top));
			filterList.setVisibility(View.GONE);
		}

		if (notificationList.getVisibility() == View.VISIBLE) {
			notificationList.setAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_bottom_to_top));
			notificationList.setVisibility(View.GONE);
			categoryNameText.setText(getResources()
					.getString(R.string.knowledge_feed));
		}

		if (categoriesList.getVisibility() == View.GONE) {
			categoriesList.setAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_top_to_bottom));
			categoriesList.setVisibility(View.VISIBLE);
		} else {
			categoriesList.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
			categoriesList.setVisibility(View.GONE);
		}
	}

	/**
	 * A three-step toggle. The first call opens the search bar with the keyboard and hides the
	 * category menu. The next call opens the filter list, and the one after closes it.
	 */
	public final void toggleFilterMenu() {
		if (searchLayout.getVisibility() != View.VISIBLE) {
			searchLayout.setVisibility(View.VISIBLE);
			searchText.requestFocus();
			showKeyboard();
			categoryNameSection.setVisibility(View.GONE);
			// A dark header style or system dark mode selects the white icon; the same test picks
			// every top-bar icon in this class.
			if(appInfo.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
				filterIcon.setImageDrawable(getResources().getDrawable(R.drawable.filter_white));
			}else {
				filterIcon.setImageDrawable(getResources().getDrawable(R.drawable.filter));
			}
			if (categoriesList.getVisibility() == View.VISIBLE) {
				categoriesList.setAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_bottom_to_top));
				categoriesList.setVisibility(View.GONE);
			}

		} else if (filterList.getVisibility() != View.VISIBLE) {
			filterList.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_to_bottom));
			filterList.setVisibility(View.VISIBLE);
		} else {
			filterList.setAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_bottom_to_top));
			filterList.setVisibility(View.GONE);
		}
	}
	
	public void showDeleteConfirmation(final Context context,boolean isDialogShown,final String cid,final int position) {
		try {
			// The screen's width and height in pixels are passed to setup so the dialog can size
			// itself.
			deleteDialog = new MessageDialog(context, android.R.style.Theme_Dialog);

			int widthPixels = getWindowManager().getDefaultDisplay().getWidth();
			int heightPixels = getWindowManager().getDefaultDisplay().getHeight();

			deleteDialog.setup(getResources().getString(R.string.delete),				
					getResources().getString(R.string.cancel), getResources()
					.getString(R.string.delete_confirmation),
					getResources().getString( R.string.delete_content),
					false, widthPixels, heightPixels);				

			// Sends a deleteInboxContent request with cid as the inbox_id and passes position
			// along. The receiver removes the row at itemPosition when action_delete_feed_success
			// arrives.
			deleteDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Utils.sendLocalBroadcast("action.STOP", context, null);

						String deviceId = AppState.getInstance().getDeviceId(ListActivity.this);

						JSONObject communityJson = new JSONObject();
						communityJson.put("type", "deleteInboxContent");

						JSONObject data = new JSONObject();
						data.put("uid", DBManager.getInstance().getUserIdByDevice(deviceId));
						data.put("channel_id", DBManager.getInstance().getChannelId(deviceId,ListActivity.this));

						data.put("inbox_id", cid);

						communityJson.put("data", data);

						// The positive button stops taking taps before the request is sent, so a
						// second tap can't send the delete again.
						deleteDialog.getPositiveButton().setClickable(false);

						Utils.sendBookmarkRequest(null, ListActivity.this, communityJson.toString(),"contentaction.aspx", 276, position);
						deleteDialog.dismiss();

					} catch (Exception e) {

					}
				}
			});

			deleteDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {					
					deleteDialog.dismiss();
				}
			});

			deleteDialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteDialog.dismiss();
				}
			});	

		} catch (Exception e) {
			Utils.logException(e, "showMessageForConfirmation",ListActivity.class.getSimpleName());
		}
	}
	
	/**
	 * Shows a status message over the list.
	 * @param text - message to show
	 */
	public void showStatusMessage(String text) {
		// Shows the text over the list in white, in the light font. BookmarkTask calls it when no
		// bookmarks come back.
		statusInfoText.setVisibility(View.VISIBLE);
		statusInfoText.setTypeface(lightFont);
		statusInfoText.setTextColor(Color.WHITE);
		statusInfoText.setText(text);
	}

	/**
	 * Starts cls with NEW_TASK and SINGLE_TOP. The bundle goes under the "bundle" extra, whose
	 * "type" key handleIntent and onNewIntent read.
	 */
	public final void switchActivity(Class<?> cls, Bundle data) {
		try {
			Intent activityIntent = new Intent(this, cls);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if (data != null) {
				activityIntent.putExtra("bundle", data);
			}
			startActivity(activityIntent);
		} catch (Exception e) {
			Utils.logException(e, "switchActivity","ListActivity");
		}
	}

	/**
	 * Implements the search feature of this app
	 */	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only the key-down half of Enter starts a search, so one press runs one search. Earlier
		// results are cleared first so they don't mix with the new ones. The task runs on the
		// thread pool, and the event is still passed on to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			searchActive = true;
			searchResults.clear();
			new SearchCategoryContentTask(searchText.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Also snapshots displayItems into savedItems, so closing a search restores the list as of the
	 * last call. LibraryTask and InboxContentTask call this after each load.
	 */
	public void addMenuLayout(){

		try{
			int widthPixels = getWindowManager().getDefaultDisplay().getWidth();
			// Both menus are 60% of the screen width, for example 648 px on a 1080 px screen.
			int menuWidth=(int)(widthPixels*0.6);

			copyDisplayItems();
			filterList.getLayoutParams().width = menuWidth;
			FilterMenuAdapter filterMenuAdapter = new FilterMenuAdapter();
			filterList.setAdapter(filterMenuAdapter);

			categoriesList.getLayoutParams().width = menuWidth;
			CategoryMenuAdapter categoryMenuAdapter = new CategoryMenuAdapter(AppState.getInstance().getMeta().getCategoryarray());
			categoriesList.setAdapter(categoryMenuAdapter);

		}catch(Exception e){
			Utils.logException(e, "addMenuLayout",ListActivity.class.getSimpleName());
		}

	}
	
	/**
	 * Each call undoes one layer, in this order. Bookmark mode finishes the screen, and
	 * navigateToHome finishes. Otherwise an open filter list or category list is closed. With no
	 * search bar open, the activity finishes with a slide. Failing all of those, the search bar is
	 * closed.
	 */
	public final void closeActivity(boolean navigateToHome){
		try {
			if (bookmarkMode) {
				if (bookmarkTask != null) {
					bookmarkTask.cancel(true);
					bookmarkTask.progressView.setVisibility(View.GONE);
				}
				finishScreen();
			}else if(navigateToHome){
				finish();

			}else if(filterList.getVisibility() == View.VISIBLE) {
				filterList.setAnimation(AnimationUtils.loadAnimation(ListActivity.this,R.anim.slide_bottom_to_top));
				filterList.setVisibility(View.GONE);
			}else if(categoriesList.getVisibility() == View.VISIBLE) {
				categoriesList.setAnimation(AnimationUtils.loadAnimation(ListActivity.this,R.anim.slide_bottom_to_top));
				categoriesList.setVisibility(View.GONE);
			}else if(filterList.getVisibility() != View.VISIBLE && searchLayout.getVisibility() != View.VISIBLE) {
				finish();
				overridePendingTransition((R.anim.slide_in_right), (R.anim.slide_out_right));
			} else if(filterList.getVisibility() != View.VISIBLE){
				searchLayout.setVisibility(View.GONE);	
				notificationSection.setEnabled(true);
				searchText.setText("");
				searchQuery = "";
				categoryNameSection.setVisibility(View.VISIBLE);
				filterIcon.setImageDrawable(getResources().getDrawable(R.drawable.listing_search));
				filterSection.setBackgroundResource(R.drawable.button_pressed);
				// The pre-search list is restored only when no filter code is set and a search has
				// run.
				if (AppState.getInstance().getLocale().equals("")) {
					if(searchActive){									
						setSearchAdapter(savedItems,false);
					}
				}
				// A visible stats bar collapses from its current height over 1000 ms.
				if(contentStats.getVisibility()==View.VISIBLE) {
				CollapseAnimation collapseAnimation = new CollapseAnimation(contentStats,1000,CollapseAnimation.COLLAPSE);
				collapseAnimation.setStartHeight(contentStats.getHeight());
				contentStats.startAnimation(collapseAnimation);
				}
			}
		} catch (Exception e) {
			Utils.logException(e, "closeActivity", "ListActivity");
			Utils.logExceptionDetails(9078, "Error in CloseActivity ListActivity:" +e.toString(), AppState.getInstance().getDeviceId(this), this, e);
		}
	}
	
	/**
	 * Parse String to JSON object.
	 * @param responseText
	 * @return
	 */
	public JSONObject parseJson(String responseText) {
		// Returns null for text that isn't a JSON object. parseInboxContent and parseBookmarks
		// then return their lists unchanged.
		JSONObject json = null;
		try { 	
			json = new JSONObject(responseText);
		} catch (JSONException e) {
			Utils.logException(e, "", "");
		}
		return json;
	}	
	//dialog listing the users who recommended an item
	public void showResharedAuthorDialog(String cid,int listItemPosition){
    
		// Shows a dialog listing recommendedByList. The window is 93% of the screen width and 65%
		// of its height, for example 1004 x 1248 px on a 1080 x 1920 screen.
		try{
			final Dialog listDialog = new Dialog(this);
			
			listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			listDialog.setContentView(R.layout.reshared_author_list_dialog);
			
			ListView resharedAuthorListView=(ListView)listDialog.findViewById(R.id.rald_listview);

			RelativeLayout closeSection=(RelativeLayout)listDialog.findViewById(R.id.rald_close_section_lay);
			
			RelativeLayout topbarLayout=(RelativeLayout)listDialog.findViewById(R.id.rald_topbar_Layout);
			
			TextView title = (TextView)listDialog.findViewById(com.cysaro.mondelezphil.R.id.title);
			title.setText(getResources().getString(R.string.Title_Recommended_by));
			title.setTypeface(ListActivity.regularFont);
			
			Display display = getWindowManager().getDefaultDisplay(); 
			int width = display.getWidth();
		    int height = display.getHeight();

		    WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		    wmlp.copyFrom(listDialog.getWindow().getAttributes());
		    wmlp.width = (int) (width-(0.07*width));
		    wmlp.height = (int) (height-(0.35*height));
		    listDialog.getWindow().setAttributes(wmlp);
			
		    // Both the dialog's top bar height and the close button's width are 8% of the screen
		    // height, for example 153 px on a 1920 px screen.
		    topbarLayout.getLayoutParams().height=(int) (height*0.08);
		    closeSection.getLayoutParams().width=(int) (height*0.08);
		    
	        resharedAuthorListView.setAdapter(new ReshareAuthorListAdapter());
	        closeSection.setBackgroundResource(R.drawable.button_pressed);
	      
	        closeSection.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listDialog.dismiss();
				}
	        });
	        
	        listDialog.show();
	        
		}catch(Exception e){
			Utils.logException(e, "createResharedAuthorListDialog", "ListActivity");
		}

	}
	
	/**
	 * Copies references, not items, so a change to a row object shows in both lists.
	 */
	public final void copyDisplayItems() {
		savedItems.clear();
		for (int i = 0; i < displayItems.size(); i++) {
			DataVO data = displayItems.get(i);
			savedItems.add(data);
		}
	}

	/**
	 * Closes the search bar, empties the query and restores savedItems, the list saved by the last
	 * addMenuLayout call.
	 */
	public final void closeSearch(){
		try {
			
			if(contentStats.getVisibility()==View.VISIBLE) {
			CollapseAnimation collapseAnimation = new CollapseAnimation(contentStats,1000,CollapseAnimation.COLLAPSE);
			collapseAnimation.setStartHeight(contentStats.getHeight());
			contentStats.startAnimation(collapseAnimation);
			}
			hideKeyboard();
			searchText.setText("");
			searchQuery = "";
			searchLayout.setVisibility(View.GONE);
			notificationSection.setEnabled(true);
			categoryNameSection.setVisibility(View.VISIBLE);
			if (searchActive) {
				searchActive = false;
				// A no-content notice left by the search is hidden outright instead of collapsed.
				if (contentStats.getVisibility() == View.VISIBLE
						&& contentStats.getText().equals(
								getResources().getString(R.string.no_content))) {
					contentStats.setVisibility(View.GONE);
				}
				
				if (AppState.getInstance().getLocale().equals("")) {
					setSearchAdapter(savedItems, false);
                    
				}
			}
			// The saved list is attached whether or not a search ran.
			setSearchAdapter(savedItems,false);
			if (filterList.getVisibility() == View.VISIBLE) {
				filterList.setAnimation(AnimationUtils.loadAnimation(ListActivity.this,R.anim.slide_bottom_to_top));
				filterList.setVisibility(View.GONE);
			} else {
				filterList.setVisibility(View.GONE);
			}
			filterIcon.setImageDrawable(getResources().getDrawable(R.drawable.listing_search));
			filterSection.setBackgroundResource(R.drawable.button_pressed);
			
		} catch (Exception e) {
			Utils.logException(e, "fnCloseSearch", "ListActivity");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		Bundle data;

	
		Utils.logByLevel("e", "onActivityResult", "RESULT_OK==-1"+"result code=="+resultCode+"requestCode="+requestCode);
		// Dispatch is on resultCode. 2001 opens the download manager and closes this screen. 11
		// copies comment and like counts back into the row named by the listItemPos extra, for
		// request codes 20 and 30 alike.
		switch (resultCode) {
		case 2001:
			try{
				data=new Bundle();
				data.putString("type", "download");				
				switchActivity(DownloadManagerActivity.class, data);            
				finish(); 
				
			}catch(Exception e){
				Utils.logException(e, "onActivityResult","ListActivity");	
			}

			break;
		case 11:
			try{
				Utils.logByLevel("e", "inside Activity result","setting data");
				int commentsCount = 0;
				int likesCount = 0;		

				switch (requestCode) {

				case 20:
					if (intent != null){						
						commentsCount = intent.getExtras().getInt("commentsCount");
						likesCount = intent.getExtras().getInt("likesCount");
						// listItemPos arrives as a String and is parsed. A non-number throws and
						// is logged by the catch below.
						int listItemPos=Integer.parseInt(intent.getExtras().getString("listItemPos"));
						getListAdapter().updateComments(listItemPos, commentsCount);
						getListAdapter().updateLikes(listItemPos, likesCount);
					}
					break;

				case 30:
					if (intent != null){		
						likesCount = intent.getExtras().getInt("likesCount");
						commentsCount = intent.getExtras().getInt("commentsCount");

						getListAdapter().updateLikes(Integer.parseInt(intent.getExtras().getString("listItemPos")), likesCount);
						getListAdapter().updateComments(Integer.parseInt(intent.getExtras().getString("listItemPos")), commentsCount);
					}
					break;


				}
			}catch(Exception e){
				Utils.logException(e, "onActivityResult","ListActivity");
			}	
			break;

		}		
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {

		try{
			// The keyboard is hidden first. An open notification list is closed; otherwise
			// closeActivity(false) undoes the top layer of the UI.
			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);		
			if(notificationList.getVisibility()==View.VISIBLE) {
				if(!suppressSlideOut){
					notificationList.setAnimation(AnimationUtils.loadAnimation(ListActivity.this,R.anim.slide_out_left));
				}
				notificationList.setVisibility(View.GONE);
				categoryNameText.setText(getResources().getString(R.string.knowledge_feed));
				searchLayout.setVisibility(View.GONE);
				notificationSection.setEnabled(true);
				suppressSlideOut = false;
				thumbnailProgress.setVisibility(View.GONE);
			}
			else {
				closeActivity(false);
			}
		}catch(Exception e){}
	}

	@Override
	public void onClick(View view) {

		// One handler serves every top-bar view registered in setupListeners; the cases match view
		// ids.
		switch (view.getId()) {

		case R.id.categoryNameSection:
			// The category menu is offered only for category lists, not for the inbox or
			// bookmarks.
			if(!AppState.getInstance().isInbox() && !bookmarkMode) {
				toggleCategoryMenu();

			}
			break;

		case R.id.filterSection:
			hideKeyboard();
			toggleFilterMenu();
			break;
		case R.id.backSection:
			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			// The back section does what the system back key does, except that it always animates
			// the notification list out and then resets the search icon for the header style.
			if(notificationList.getVisibility()==View.VISIBLE) {
				notificationList.setAnimation(AnimationUtils.loadAnimation(ListActivity.this,R.anim.slide_out_left));
				notificationList.setVisibility(View.GONE);
				categoryNameText.setText(getResources().getString(R.string.knowledge_feed));
				suppressSlideOut = false;
				thumbnailProgress.setVisibility(View.GONE);
			}
			else {
				closeActivity(false);
			}
			if(appInfo.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
				filterIcon.setImageResource(R.drawable.app_search_icon_white);
			}else {
				filterIcon.setImageResource(R.drawable.app_search_icon);
			}
			break;

		case R.id.filtertext:
			// Tapping the filter notice clears the filter code, hides the notice and reloads the
			// first page with no search text.
			if(!filterText.getText().equals("")){
				AppState.getInstance().setLocale("");
				filterText.setVisibility(View.GONE);
				new LibraryTask().
						executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, categoryName,"");
			}
			break;

		case R.id.closeSearchSection:
			closeSearch();
			if(appInfo.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
				filterIcon.setImageResource(R.drawable.app_search_icon_white);
			}else {
				filterIcon.setImageResource(R.drawable.app_search_icon);
			}
			break;

				

		case R.id.imgwebClipper:
			// Starts the discovery request only while no task has been created.
			if (webDiscoverTask == null) {
				webDiscoverTask = new WebDiscoverTask(this);
				webDiscoverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			break;
			

		case R.id.newContentSection:
			// Uses the same jump-then-smooth-scroll as the go-to-top button, then dismisses the
			// banner and shows the top bar.
			if(getListAdapter()!=null){
				getListAdapter().notifyDataSetChanged();
			}
			if(mainListView.getCount()>4) {
				if(firstVisibleItem>4) {
					mainListView.setSelection(3);
				}else {
					mainListView.setSelection(2);
				}	
				mainListView.smoothScrollToPosition(0);
			} else {
				mainListView.smoothScrollToPosition(0);
			}

			newContentSection.setVisibility(View.GONE);
			newContentSection.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out));
			topBar.setVisibility(View.VISIBLE);
			break;

		case R.id.closeWebClipperSection:
			if(webClipperSection.getVisibility()==View.VISIBLE) {
				webClipperSection.setVisibility(View.GONE);
				// Clearing this AppState flag stops the load-more tasks from showing the web
				// clipper banner again.
				AppState.getInstance().setEnabled(false);
			}
			break;

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The adapter redraws its rows for the new configuration.
		if(getListAdapter()!=null){
			getListAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appInfo=AppState.getInstance().getMeta().getApplicationVO();
		StatusBars.applyStatusBarStyle(this);
		
		// Phones are locked to portrait; the isTablet resource lets tablets rotate.
		if(!getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		try {

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
			searchActive = false;
			// Statics left by an earlier instance are reset: inboxId and bookmarkId restart paging
			// from "0".
			inboxId="0";
			bookmarkId = "0";
			// no paging before this list's first page is in: the scroll listener set in
			// initContentView is called at once, while categoryId still names the last list
			canLoadMoreCategory = false;
			// The inbox flag lives in AppState and comes from the launching intent, defaulting to
			// a category list. The filter code is cleared so a new list starts unfiltered.
			AppState.getInstance().isInbox = getIntent().getBooleanExtra("isInbox", false);
			AppState.getInstance().setLocale("");
			categoryManager = new CategoryManager(this);
			new Timer();
			actionReceiver = new ActionBroadcastReceiver();

			// These lists must exist before initContentView, because the scroll listener and the
			// tasks read displayItems.
			displayItems = new LinkedList<DataVO>();
			savedItems = new LinkedList<DataVO>();
			searchResults = new LinkedList<DataVO>();
			filterResults =new LinkedList<DataVO>();
			AppInitializer.initialize(this);

			screenName = AppState.getInstance().getScreenName();
			deviceId = AppState.getInstance().getDeviceId(this);		
			channelId = DBManager.getInstance().getChannelId(deviceId,this);

			// A missing screen name is recovered from the user id stored for this device.
			if ((screenName == null || screenName.equals("")) && 
					(DBManager.getInstance().rowExists(deviceId,
							"user_id_table", "device_id"))) {
				screenName = DBManager.getInstance().getUserIdByDevice(deviceId);
				AppState.getInstance().setScreenName(screenName);
			}

			// Fonts are created before initContentView because initViews applies lightFont,
			// regularFont and sBoldFont to its views.
			regularFont = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
			Typeface.createFromAsset(getAssets(),"Montserrat_Bold.ttf");
			lightFont = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
			Typeface.createFromAsset(getAssets(), "Montserrat_ExtraLight.ttf");
			mediumFont = Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf");
			sBoldFont = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
			Typeface.createFromAsset(getAssets(),"Montserrat_Light.ttf");
			AppState.getInstance().onActivityChanged(this);
			Utils.onScreenCreated();			
			initContentView();	
			// Pending notifications are shown as a count on the badge.
			int pendingCount = DBManager.getInstance().countPendingNotifications2();
			if (pendingCount > 0) {
				newNotificationSection.setVisibility(View.VISIBLE);	    		    		
				notificationBadge.setText(pendingCount + "");
			}
			try {
				// A notification launch either opens the status screen, when appInfo allows it, or
				// opens NotificationActivity for the given cid. In the second case the
				// notificationPage extra is removed so the redirect isn't repeated, and pending
				// inbox notifications are cleared. An intent without extras throws here, and the
				// inner catch only logs it.
				if (getIntent()!= null && getIntent().getExtras().getBoolean("notificationPage", false)) {
					AppState.getInstance().setPaused(true);
					String cid = getIntent().getExtras().getString("cid");


					if (getIntent().getExtras().getString("redirectTo", "").equals("openStatusApp")) {
						if (appInfo.isShowStatusApp()) {
							Utils.openStatusViewScreen(this, getIntent().getExtras(),true);
						}
						else {
							Toast.makeText(this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
						}
					}
					else if (cid != null && !cid.equals("") && !cid.isEmpty()) {
						Intent notificationIntent = new Intent(this,NotificationActivity.class);
						Utils.putNotificationExtras(this, notificationIntent, getIntent().getExtras());
						if (getIntent() != null && getIntent().getExtras() != null) {
							notificationIntent.putExtra("message", getIntent().getExtras().getString("message"));
							notificationIntent.putExtra("cid", getIntent().getExtras().getString("cid"));									
							notificationIntent.putExtra("fromDownloads", getIntent().getExtras().getBoolean("fromDownloads",false));
						}
						DBManager.getInstance().deleteAllPendingInboxNotifications();
						getIntent().removeExtra("notificationPage");
						Utils.startActivitySafely(this, notificationIntent, true);
					}
				}
			} catch (Exception e) {
				Utils.logException(e, "onCreate", "ListActivity");    	
			}

			// The web clipper and notification sections start hidden, whatever initViews set.
			webClipperSection.setVisibility(View.GONE);
			notificationSection.setVisibility(View.GONE);
			Utils.logByLevel("d", "Step 1-", "Oncreate Called");

			// Cached rows are shown before any network call: category lists read the cache for
			// categoryId and the inbox reads the inbox cache. An adapter is attached only when the
			// cache had rows.
			if(!AppState.getInstance().isInbox()){

				if (getIntent().getExtras().getString("categoryid") != null) {
					categoryId = getIntent().getExtras().getString("categoryid");
				}
				Utils.logByLevel("d", "Step 1.1-", "Got Category Id" + categoryId);

				loadCachedCategoryItems();
				if (cachedCategoryItems.size() > 0) {
					Utils.logByLevel("d", "Step 1.2-", "Going to set adapter ");
					setListAdapter(new ListAdapter2(this, this, 0, displayItems,appInfo));
					mainListView.setAdapter(getListAdapter());
					Utils.logByLevel("d", "Step 1.3-", "Adapter Set");
				}

			}else{
				loadCachedInboxItems();
				if (cachedInboxItems.size() > 0) {
					setListAdapter(new ListAdapter2(this,this, 0, displayItems,appInfo));
					mainListView.setAdapter(getListAdapter());
					// When cached inbox rows are shown, the footer is removed.
					mainListView.removeFooterView(footerView);
				}
			}

			Utils.logByLevel("d", "Step 2-", "launchSecondScreen Called from Oncreate");
			// handleIntent then starts the network load for category or bookmark lists; the inbox
			// load starts in onResume.
			handleIntent(getIntent());
		} catch (Exception e) {
			Utils.logExceptionDetails(9078, "Error in onCreate ListActivity:" +e.toString(), AppState.getInstance().getDeviceId(this), this, e);
		}

		// These two calls run even if the setup above threw.
		addMenuLayout();

		registerActionReceiver();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public void onDestroy() {
		try {
			// Unregisters the receiver and clears AppState's shared content and filter maps, so
			// the next screen doesn't see this list's items.
			Utils.unregisterLocalReceiver(this, actionReceiver);
			AppState.getInstance().setUserId("");
			AppState.getInstance().setPaused(false);
			AppState.getInstance().getContent().getMap().clear();
			AppState.getInstance().getContent().getFiltermap().clear();
			cachedCategoryItems.clear();
			cachedInboxItems.clear();
		} catch (Exception e) {
			Utils.logException(e, "onDestroy","ListActivity");
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onNewIntent(Intent intent) {		
		try{
			// Reuses this instance for a new list. A bookmarked bundle switches it to bookmark
			// mode and loads the first bookmark page; anything else goes through handleIntent.
			inboxId = "0";
			String type = "";
			if (intent!= null && intent.getExtras().getBundle("bundle") != null){
				type = intent.getExtras().getBundle("bundle").getString("type");
			}

			if(type.equalsIgnoreCase("bookmarked")){
				bookmarkMode = true;
				categoryNameText.setText(getResources().getString(R.string.bookmarked_text));
				notificationSection.setVisibility(View.GONE);
				filterSection.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				notificationSection.setEnabled(true);
				bookmarkTask = new BookmarkTask();
				bookmarkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			}else {
				Utils.logByLevel("d", "Step 2-", "launchSecondScreen Called from OnNewIntent");
				handleIntent(intent);
				super.onNewIntent(intent);
			}


			// The action receiver is unregistered after every new intent and is registered again
			// right after.
			Utils.unregisterLocalReceiver(this, actionReceiver);
			registerActionReceiver();
		}catch(Exception e){
			Utils.logException(e,"onNewIntent","ListActivity");
		}

	}

	@Override
	public void onPause() {
		Utils.handleActivityPause(this);
		super.onPause();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {

		super.onResume();	

		try {
			// The category title stays hidden while a search is active or the search bar is open.
			if(searchActive){
				categoryNameSection.setVisibility(View.GONE);
			}else if(searchLayout.getVisibility()==View.VISIBLE){
				categoryNameSection.setVisibility(View.GONE);
			}else{
				categoryNameSection.setVisibility(View.VISIBLE);
			}

			// A bookmarked extra stores "bookmarked" as AppState's user id; CategoryMenuAdapter
			// later overwrites that value with a category name.
			if (getIntent().getExtras() != null &&
					getIntent().getBooleanExtra("bookmarked",false)&&
					!AppState.getInstance().getUserId().equalsIgnoreCase("bookmarked")) {
				AppState.getInstance().setUserId("bookmarked");
			} 
			topBar.setVisibility(View.VISIBLE);
			if(bookmarkMode) categoryNameText.setText(getResources().getString(R.string.bookmarked_text));
			// In inbox mode, an empty list triggers a first-page load from inboxId "0", while a
			// filled list only runs ResumeSyncTask.
			if (AppState.getInstance().isInbox()) {
				if (displayItems.isEmpty() || displayItems == null) {
					inboxId = "0"; 
					new InboxContentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}else {
					new ResumeSyncTask(this, appInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}			
		} catch (Exception e) {
			Utils.logException(e,"onResume",ListActivity.class.getSimpleName());
		}

		// The preferences are reopened on every resume and handed to the pause-resume helper, then
		// AppState's dirty flag is cleared.
		Utils.handlePauseResume(this, (pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE)));
		AppState.getInstance().setDirty(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		try{

			int refreshCount =0;
			// Unless the intent asks to sync all contents, an empty or missing content map is
			// rebuilt through AppInitializer, and the inbox title is set again.
			if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("syncallcontents")) {
			}else {
				if(AppState.getInstance().getContent() != null){
					refreshCount = AppState.getInstance().getContent().getMap().size();
				}
				if (AppState.getInstance().getContent() == null || refreshCount == 0) {
					AppInitializer.initialize(this);
					AppState.getInstance().onActivityChanged(this);
					showInboxTitle();
					refreshCount=AppState.getInstance().getContent().getMap().size();
				}
			}
			// The premium flag is true from onStart until onStop.
			AppState.getInstance().setPremiumUser(true);


		}catch(Exception e){
			Utils.logException(e,"onStart","ListActivity");
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		AppState.getInstance().setPremiumUser(false);
	}
	
	//to go to top button
	public final void startIdleTimer() {
		// Cancels any pending countdown, marks the button as shown and schedules a hide after 3000
		// ms. A TimerTask runs on the timer's own thread, so the view change is posted to the UI
		// thread.
		try {
			cancelIdleTimer();
			gotoTopAllowed=false;
			idleTimer = new Timer();
			idleTimerTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(gotoTopButton.getVisibility()==View.VISIBLE){
								gotoTopButton.setVisibility(View.GONE);
								Animation anim = AnimationUtils.loadAnimation(ListActivity.this, R.anim.fade_in_stop);
								gotoTopButton.setAnimation(anim);
							}

						}
					});
				}
			};
			idleTimer.schedule(idleTimerTask,3000);
		} catch (Exception e) {
			Utils.logException(e,"fnStartTimer","ListActivity");
		}

	}

	public final void cancelIdleTimer(){
		// Timer.cancel also ends the timer's thread, which is why startIdleTimer always creates a
		// new Timer.
		if (idleTimer!=null) {
			idleTimerTask.cancel();
			idleTimer.cancel();
		}

	}

	/**
	 * Rebuilds bookmarkItems from the user_bookmark array, parsing each entry's content_json.
	 * bookmarkId ends as the last entry's bookmark_id, the cursor for the next page. A null json
	 * returns the list untouched. An entry that fails stops the loop, and the items added so far
	 * are kept.
	 */
	public final List<DataVO> parseBookmarks(JSONObject json)throws JSONException {
		if (json!=null) {
			try {
				JSONArray bookmarkList = json.optJSONArray("user_bookmark");
				webClipperRequired = false;			
				JSONObject obt = null;
				bookmarkItems.clear();
				if (bookmarkList != null) {
					for (int i=0;i<bookmarkList.length();i++) {
						obt = (JSONObject) bookmarkList.get(i);
						JSONObject content = obt.optJSONObject("content_json");

						String cid = content.optString("cid");

						categoryManager.parseContent(bookmarkItems,content,cid,true,true,false,"","");

						bookmarkId = obt.optString("bookmark_id");

					}
				}
			} catch (Exception e) {
				Utils.logException(e,"getBookmarkListFromJson","ListActivity"); 
			}
		}

		return bookmarkItems;
	}

	//fills the list with the cached items of the current category
	public final void loadCachedCategoryItems() {
		try {
			Utils.logByLevel("d", "Step 1.1.1-", "Inside getCachedCategoryItemsFromDb() "+categoryId );
			// The cache replaces displayItems, skipping any cid already added. A failure is
			// ignored, so the list may be left empty.
			cachedCategoryItems = DBManager.getInstance().getCacheByCategory(categoryId);
			Utils.logByLevel("d", "Step 1.1.2-", "Size Of cachedDataVoList " +  cachedCategoryItems.size() );
			displayItems.clear();
			for (int i = 0; i < cachedCategoryItems.size(); i++) {
				if(!Utils.containsCid(displayItems, cachedCategoryItems.get(i).getCid()))
					displayItems.add(cachedCategoryItems.get(i));
			}
		} catch (Exception e) {
		}

	}

	public final void loadCachedInboxItems() {
		try {
			// Works like the category cache, but duplicates are detected by inbox id instead of
			// cid.
			cachedInboxItems = DBManager.getInstance().getInboxCache();
			displayItems.clear();
			for (int i = 0; i < cachedInboxItems.size(); i++) {
				if(!Utils.containsInboxId(displayItems, cachedInboxItems.get(i).getInbox_id())){
					displayItems.add(cachedInboxItems.get(i));
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Parses moduleInbox into inboxItems, adding to what is already there; LoadMoreInboxTask
	 * clears the list before each page. A null json or a missing key leaves the list unchanged.
	 */
	public final List<DataVO> parseInboxContent (JSONObject json) throws JSONException {
		if(json!=null){
			try {
				JSONArray inboxContent = json.optJSONArray("moduleInbox");
				if (inboxContent != null) {
					categoryManager.parseContentArray(inboxItems, inboxContent,this,true,false,true,categoryId,"ContentInbox.aspx");
				}
			}catch(Exception e){}
		}

		return inboxItems ;
	}
	
	/**
	 * Clears the static bookmark flag before finishing, so later instances start as normal lists.
	 */
	public final void finishScreen(){
		bookmarkMode = false;
		topBar.setVisibility(View.VISIBLE);
		finish();
	}

	/**
	 * Parses an inbox response and replaces the cached inbox items with its items.
	 * @param reply
	 * @throws JSONException
	 */
	public void saveInboxResponse(String reply)throws JSONException{
		// Parses the reply into inboxItems, stores it raw, then rewrites the inbox cache with
		// every parsed item. The cache is cleared only when at least one item was parsed, so an
		// empty reply keeps the old cache. Invalid JSON throws out of this method.
		JSONObject json = parseJson(reply);
		parseInboxContent(json);
		DBManager.getInstance().insertRawInboxData(new JSONObject(reply));
		if(inboxItems.size()<10){
			inboxLoadCount = inboxItems.size();
		}else{
			inboxLoadCount = 10;
		}
		if (inboxLoadCount > 0) {
			DBManager.getInstance().clearInboxCache();
			for (int i = 0; i < inboxItems.size(); i++) {
				saveInboxItem(inboxItems.get(i));
			}
		}
	}


	public void hideKeyboard() {
		try {
			// Posted with no delay so it runs after the current event is handled. The search box's
			// window token identifies the window.
			searchText.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) ListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
				}
			}, 0);

		} catch (Exception e) {
			Utils.logException(e, "HideKeyBoard","ListActivity");
		}

	}
	
	//caches the freshly loaded category items and records in newItemsCount
	//how they differ from the cached ones
	public final void mergeCategoryItems(String initStartIndex, String success) throws JSONException {
		// Runs in LibraryTask.doInBackground after the new page is parsed into AppState's content
		// map. Cids are compared as integers, so a non-numeric cid throws out to the caller.
		if (!AppState.getInstance().getContent().getMap().isEmpty()) {

			// No cache yet: store the first min(size, 10) items; for example, 6 parsed items are
			// all stored.
			if (cachedCategoryItems.size() == 0) {

				if (AppState.getInstance().getContent().getMap().size() < 10) {
					displayLimit = AppState.getInstance().getContent().getMap().size();
				} else {
					displayLimit = 10;
				}

				for (int k = 0; k < displayLimit; k++) {
					saveCategoryItem(k,AppState.getInstance().getContent().getMap().get(k));
				}
			} else {

				// The server's newest cid is higher: newItemsCount becomes the cid difference, for
				// example 125 against a cached 120 gives 5. The category cache is then replaced by
				// the first 10 items.
				if (Integer.parseInt(AppState.getInstance().getContent().getMap().get(0).getCid()) > 
				Integer.parseInt(cachedCategoryItems.get(0).getCid()) && cachedCategoryItems.size()>0) {

					newItemsCount=Integer.parseInt(AppState.getInstance().getContent().getMap().get(0).getCid())- 
					Integer.parseInt(cachedCategoryItems.get(0).getCid());
					Utils.logByLevel("d", "list is substantially","greater"+newItemsCount);	
					if (AppState.getInstance().getContent().getMap().size() < 10) {
						displayLimit = AppState.getInstance().getContent().getMap().size();
					} else {
						displayLimit = 10;
					}

					DBManager.getInstance().deleteCacheTableBycategoryID(categoryId);

					for (int k = 0; k < displayLimit; k++) {
						saveCategoryItem(k, AppState.getInstance().getContent().getMap().get(k));
					}
				} else if (Integer.parseInt(cachedCategoryItems.get(0).getCid()) < 
						Integer.parseInt(AppState.getInstance().getContent().getMap().get(0).getCid()) && cachedCategoryItems.size()>0) {

					newItemsCount=Integer.parseInt(AppState.getInstance().getContent().getMap().get(0).getCid())- 
					Integer.parseInt(cachedCategoryItems.get(0).getCid());
					Utils.logByLevel("d", "list is moderately","greater"+newItemsCount);
					if (newItemsCount<cachedCategoryItems.size()+Integer.parseInt(initStartIndex)) {
						if (AppState.getInstance().getContent().getMap().size() < 10)
						{displayLimit= AppState.getInstance().getContent().getMap().size();
						} else {
							displayLimit = 10;
						}
						DBManager.getInstance().deleteCacheTableBycategoryID(categoryId);
						for (int k = 0; k < displayLimit; k++) {
							saveCategoryItem(k, AppState.getInstance().getContent().getMap().get(k));
						}
					}    		 
				} else {
					// The server's newest cid is not higher: the whole page replaces the cache.
					// newItemsCount is -1 when the sizes match and -2 otherwise, which tells
					// LibraryTask to overwrite rows in place or to rebuild the list.
					if (cachedCategoryItems.size()==AppState.getInstance().getContent().getMap().size()) {
						newItemsCount=-1;
						DBManager.getInstance().deleteCacheTableBycategoryID(categoryId);
						for (int k = 0; k < AppState.getInstance().getContent().getMap().size(); k++) {
							saveCategoryItem(k, AppState.getInstance().getContent().getMap().get(k));
						}
					} else {
						newItemsCount=-2;
						DBManager.getInstance().deleteCacheTableBycategoryID(categoryId);
						for (int k = 0; k < AppState.getInstance().getContent().getMap().size(); k++) {
							saveCategoryItem(k, AppState.getInstance().getContent().getMap().get(k));
						}

					}

				}
			}
		}
	}


	/**
	 * Forces the keyboard open for the search box, posted so it runs after the current event.
	 */
	public final void showKeyboard() {
		try {

			searchText.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) ListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

				}
			}, 0);

		} catch (Exception e) {
			Utils.logException(e, "ShowKeyBoard", "ListActivity");
		}
	}

	public ListAdapter2 getListAdapter() {
		return listAdapter;
	}

	public final void initViews() {
		List<DataVO> ldata = new ArrayList<DataVO>();
		// Creates the lists that this class fills later; setupListeners and the tasks need them to
		// exist.
		cachedCategoryItems = new LinkedList<DataVO>();
		cachedInboxItems = new LinkedList<DataVO>();
		inboxItems = new LinkedList<DataVO>();
		bookmarkItems = new LinkedList<DataVO>();
		recommendedByList=new ArrayList<RecommendedByVO>();

		ImageLoader imageLoader = new ImageLoader(this);

		backSection= (RelativeLayout) findViewById(R.id.backSection);
		webClipperSection = (RelativeLayout)findViewById(R.id.webClipperSection);
		RelativeLayout installOtherApplication = (RelativeLayout) findViewById(R.id.installAppViaSection);
		notificationSection=(RelativeLayout) findViewById(R.id.notificationSection);
		closeWebClipperSection=(RelativeLayout) findViewById(R.id.closeWebClipperSection);
		topBar = (RelativeLayout)findViewById(R.id.topBar);		
		filterSection = ((RelativeLayout) findViewById(R.id.filterSection));
		topBarSection = (RelativeLayout)findViewById(R.id.topBarSection);
		searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
		categoryNameSection = (RelativeLayout) findViewById(R.id.categoryNameSection);
		RelativeLayout filterLayout = (RelativeLayout) findViewById(R.id.container_lstv_filter);
		RelativeLayout categoryLayout = (RelativeLayout) findViewById(R.id.container_lstv_Categories);
		RelativeLayout notificationLayout = (RelativeLayout) findViewById(R.id.container_lstv_notification);
		closeSearchSection = (RelativeLayout) findViewById(R.id.closeSearchSection);
		newContentSection = (RelativeLayout)findViewById(R.id.newContentSection);	
		overlayTrainingScreen = (RelativeLayout) findViewById(R.id.overlayTrainingScreen);
		btnGotIt = (RelativeLayout) findViewById(R.id.btnGotIt);
		inboxSection = (RelativeLayout)findViewById(R.id.inboxSection);
		commentExplainSection = (RelativeLayout) findViewById(R.id.commentExplainSection);
		recommendExplainSection = (RelativeLayout) findViewById(R.id.recommendExplainSection);
		newNotificationSection = (RelativeLayout)findViewById(R.id.newNotificationSection);
		filterIcon = (ImageView) findViewById(R.id.filter);
		backIcon = (ImageView) findViewById(R.id.back);
		webClipperIcon = (ImageView)findViewById(R.id.imgwebClipper);
		gotoTopButton = (ImageView) findViewById(R.id.gotoTop);

		thumbnailProgress=(ImageView) findViewById(R.id.thumbnailprogress);
		categoryNameText = (TextView) findViewById(R.id.categoryname);
		filterText = (TextView) findViewById(R.id.filtertext);
		webClipperText = (TextView) findViewById(R.id.webClipperText);
		contentStats = (TextView) findViewById(R.id.content_stats);
		newContentText = (TextView) findViewById(R.id.newContentText);
		notificationBadge = (TextView) findViewById(R.id.notificationBadgeCounter);
		searchText = (EditText) findViewById(R.id.txtSearch);
		inboxDescriptionText = (TextView) findViewById(R.id.txtInboxDescription);
		deleteDescriptionText = (TextView) findViewById(R.id.txtDeleteDescription);
		commentDescriptionText = (TextView) findViewById(R.id.txtCommentDescription);
		recommendDescriptionText = (TextView) findViewById(R.id.txtRecommendDescription);
		gotItText = (TextView) findViewById(R.id.txtGotIt);
		inboxDescriptionText.setTypeface(lightFont);
		deleteDescriptionText.setTypeface(lightFont);
		commentDescriptionText.setTypeface(lightFont);
		recommendDescriptionText.setTypeface(lightFont);	
		gotItText.setTypeface(regularFont);
		statusInfoText = (TextView) findViewById(R.id.tv_status_info);
		statusInfoText.setVisibility(View.GONE);

		mainListView = (ListView)findViewById(R.id.listView);

		int widthPixels = getWindowManager().getDefaultDisplay().getWidth();
		// topBarHeight is read from the layout here and written back to the top bar and its
		// buttons further down.
		topBarHeight = topBarSection.getLayoutParams().height;

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeRefresh.setColorSchemeResources(R.color.yellow,
				R.color.red,
				R.color.yellow,
				R.color.blue);
		
		// A dark header or dark mode switches the title colour, the search text colour and the
		// search icon.
		if(appInfo.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
			categoryNameText.setTextColor(getResources().getColor(R.color.dgray));
			searchText.setTextColor(getResources().getColor(R.color.white));
			filterIcon.setImageResource(R.drawable.app_search_icon_white);
		}
		
		try {
			// The refresh spinner's offset depends on screen density: 180 px for xhdpi, 120 for
			// hdpi and mdpi, unchanged otherwise. If the density lookup throws, 180 is used.
			if (Utils.getDensityName(this).equals("xhdpi")) {
				swipeRefresh.setProgressViewOffset(true, 0, 180);
			}else 
			{
				if (Utils.getDensityName(this).equals("hdpi")|| Utils.getDensityName(this).equals("mdpi")) {
					swipeRefresh.setProgressViewOffset(true,0,120);
				}
			}
		}
		catch (Exception e) {
			swipeRefresh.setProgressViewOffset(true,0,180);
		}

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				try{
					// Pull-to-refresh reloads only a plain category list: no search, no bookmark
					// mode, no filter code and not the inbox. In any other state the spinner is
					// stopped after 200 ms.
					if ((!searchActive&&!bookmarkMode&&(AppState.getInstance().getLocale().equals("")))&&!AppState.getInstance().isInbox()) {						
						newItemsCount=0;
						libraryTask = (LibraryTask) new LibraryTask().
								executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR, categoryName,"");
					}else{
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								swipeRefresh.setRefreshing(false);
							}
						}, 200);
					}
				} catch(Exception e) {
					swipeRefresh.setRefreshing(false);
				}
			}
		});

		categoriesList = (ListView) findViewById(R.id.lstv_categories);
		filterList = (ListView) findViewById(R.id.lstv_filter);
		notificationList = (ListView) findViewById(R.id.lstv_notification);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is added once here; later tasks remove it and add it again as pages load.
		footerView = inflater.inflate(R.layout.list_footerbar, null, true);
		GifImageView progressBar = (GifImageView) footerView.findViewById(R.id.progressBar);
		TextView tv_no_more_content = (TextView) footerView.findViewById(R.id.tv_no_more_content);
		mainListView.addFooterView(footerView);
		topBarLogo= (ImageThumbLayout)findViewById(R.id.topbarlogo);
		closeWebClipperSection.setBackgroundResource(R.drawable.button_pressed);
		filterSection.setBackgroundResource(R.drawable.button_pressed);
		backSection.setBackgroundResource(R.drawable.button_pressed);
		closeSearchSection.setBackgroundResource(R.drawable.button_pressed);
		notificationSection.setBackgroundResource(R.drawable.button_pressed);

		categoryNameText.setTypeface(sBoldFont);
		contentStats.setTypeface(lightFont);
		searchText.setTypeface(lightFont);
		newContentText.setTypeface(lightFont);
		notificationBadge.setTypeface(lightFont);
		filterText.setTypeface(lightFont);
		webClipperText.setTypeface(lightFont);

		topBar.getLayoutParams().height = topBarHeight;
		topBarSection.getLayoutParams().height = topBarHeight;
		filterSection.getLayoutParams().width = topBarHeight;
		notificationSection.getLayoutParams().width = topBarHeight;
		backSection.getLayoutParams().width = topBarHeight;

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) newContentSection.getLayoutParams();	
		// The new-content banner sits two top-bar heights down, for example 112 px for a 56 px
		// bar.
		layoutParams.setMargins(0, 2*topBarHeight, 0, 0);
		newContentSection.setLayoutParams(layoutParams);

		// The training overlay appears on tablets in category mode when social features are
		// allowed, or in the inbox while AppState's hidden flag is set. Without social features,
		// the comment and recommend hints are hidden.
		if (AppState.getInstance().isTablet() && !AppState.getInstance().isInbox() && appInfo.isAllowSocial()) {
			inboxSection.setVisibility(View.GONE);
			overlayTrainingScreen.setVisibility(View.VISIBLE);
		}else if (AppState.getInstance().isHidden() && AppState.getInstance().isInbox()) {			
			inboxSection.setVisibility(View.VISIBLE);
			overlayTrainingScreen.setVisibility(View.VISIBLE);
			if(!appInfo.isAllowSocial()) {
				commentExplainSection.setVisibility(View.GONE);
				recommendExplainSection.setVisibility(View.GONE);
			}
		}
		
		// Consumes every touch, so the list below can't be used until Got it is tapped.
		overlayTrainingScreen.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		btnGotIt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {				
					overlayTrainingScreen.setVisibility(View.GONE);
					Animation anim = AnimationUtils.loadAnimation(ListActivity.this, R.anim.fade_in_stop);
					overlayTrainingScreen.setAnimation(anim);
					// Got it clears AppState's hidden flag in the inbox, or its visible flag
					// otherwise.
					if (AppState.getInstance().isInbox()) {
						AppState.getInstance().setHidden(false);
					}else {
						AppState.getInstance().setVisible(false);	
					}					
				} catch (Exception e) {
					Utils.logException(e, "intializeButtons",ListActivity.class.getSimpleName());
				}				
			}
		});

		thumbnailProgress.setVisibility(View.GONE);		

		// The inbox starts with the new-content banner shown; category lists hide both the banner
		// and the notification section.
		if (AppState.getInstance().isInbox()) {
			newContentSection.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
			newContentSection.setVisibility(View.VISIBLE);
		} else {
			newContentSection.setVisibility(View.GONE);
			notificationSection.setVisibility(View.GONE);
		}

		// Listeners are attached last because they use the views found above.
		setupListeners();

		loaderPending = false;
		imageLoader.loadImage(topBarLogo, Utils.getFileNameWithoutExtension(AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon()), AppState
				.getInstance().getMeta().getApplicationVO().getTopBarIcon(), 0, 0,0,296,false,R.drawable.topbar_logo, false);

	}

	public final void handleIntent(Intent intent){
		// Reads the launching intent. activitytolaunch names a cid to open directly. Without it, a
		// category list either opens settings, loads the named category, or switches to bookmarks.
		// Utils.clearIntentState runs at the end in every case.
		if(intent!= null && intent.getExtras() != null){
			Utils.logByLevel("d", "Step 3-", "Intent not null and has extras");
			String targetCid=intent.getExtras().getString("activitytolaunch");
			Utils.logByLevel("d", "second screen", ""+AppState.getInstance().isInbox());
			String type = "";
			if (intent.getExtras().getBundle("bundle") != null) {
				type = intent.getExtras().getBundle("bundle").getString("type");
			}
			// The bookmarked type gets its own back icon.
			if(type.equalsIgnoreCase("bookmarked")){
				backIcon.setImageResource(R.drawable.top_navback_new);
			}else{
				backIcon.setImageResource(R.drawable.ic_back_arrow_cms_primary_24);
			}

			if (targetCid==null && !AppState.getInstance().isInbox()) {
				if (intent.getExtras().getBoolean("settings")) {
					Intent settingsIntent = new Intent(this,SettingsActivity.class);
					settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					settingsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					settingsIntent.putExtra("splashscreen", true);
					startActivity(settingsIntent);
				}
				else if (intent.getExtras().getString("categoryname") != null) {
					categoryName = intent.getExtras().getString("categoryname");
					categoryNameSection.setVisibility(View.VISIBLE);
					categoryNameText.setText(categoryName);
					Utils.logByLevel("d", "Step 3.1-", "Category name Intent has value : "+ categoryName);
					if (intent.getExtras().getString("categoryid")!=null){
						categoryId = intent.getExtras().getString("categoryid");
					}
					Utils.logByLevel("d", "Step 3.2-", "categoryid name Intent has value : "+categoryId);

					// Coming from the category menu, the cached rows for the new category are
					// shown at once and the stats bar is collapsed.
					if (intent.getExtras().getBoolean("topbarCategoryChange", false)) {
						Utils.logByLevel("d", "Step 3.3-", "topbarCategoryChange : ");
						loadCachedCategoryItems();
						if (cachedCategoryItems.size() > 0) {
							
							if(contentStats.getVisibility()==View.VISIBLE) {
							CollapseAnimation collapseAnimation = new CollapseAnimation(contentStats,500,CollapseAnimation.COLLAPSE);
							collapseAnimation.setStartHeight(contentStats.getHeight());
							contentStats.startAnimation(collapseAnimation);
							}
							setListAdapter(new ListAdapter2(this, this, 0, displayItems,appInfo));
							mainListView.setAdapter(getListAdapter());
						}
					} 
					// A non-empty category name starts the first-page load. newItemsCount is reset
					// first so an old merge result doesn't shape the new display.
					if(!categoryName.equals("") && !AppState.getInstance().isInbox()){
						//launch the library or category list
						Utils.logByLevel("d", "Step 3.4-", "Category name : "+ categoryName + "Category Id : " + categoryId);
						newItemsCount=0;						
						new LibraryTask().
								executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR, categoryName,"");
					}

				}else if(type.equalsIgnoreCase("bookmarked")){
					// Bookmark mode hides the notification, filter and search controls and loads
					// the first page of bookmarks.
					bookmarkMode = true;
					bookmarkItems.clear();
					categoryNameText.setText(getResources().getString(R.string.bookmarked_text));
					if(appInfo.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
						filterIcon.setImageResource(R.drawable.app_search_icon_white);
					}else {
						filterIcon.setImageResource(R.drawable.app_search_icon);
					}
					notificationSection.setVisibility(View.GONE);
					filterSection.setVisibility(View.GONE);
					searchLayout.setVisibility(View.GONE);
					notificationSection.setEnabled(true);
					bookmarkTask = new BookmarkTask();
					bookmarkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				}
			} else {

				// A target cid is opened only when its item is already in memory. The last
				// argument to openContent is true when the cid has no row in the data table.
				DataVO dataVO = Utils.getDataVOById(targetCid, false);
				if (dataVO != null) {
					showInboxTitle();
					String cid=targetCid;
					if(DBManager.getInstance().rowExists(cid, "data", "_cid")){
						Utils.openContent(null, dataVO, AppState.getInstance().getContent().getMap().indexOf(dataVO), this, false);


					}else{
						Utils.openContent(null, dataVO, AppState.getInstance().getContent().getMap().indexOf(dataVO), this, true);

					}
				}
				showInboxTitle();
			}
		}

		Utils.clearIntentState(this);
	}

	public final void onNoMoreContent() {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return true;
	}

	/**
	 * Adapter over recommendedByList for the recommended-by dialog; each row shows a user name and
	 * a profile image.
	 */
	public class ReshareAuthorListAdapter extends BaseAdapter {
		public LayoutInflater inflater = LayoutInflater.from(ListActivity.this);
		public ImageLoader imageLoader = new ImageLoader(ListActivity.this);

		@Override
		public int getCount() {
			return recommendedByList.size();
		}

		@Override
		public Object getItem(int position) {
			return recommendedByList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecommendedByVO item;
			View v;
			try {
				// Each call inflates a fresh row. If the item lookup or inflation fails,
				// convertView is returned as it is.
				item = (RecommendedByVO) getItem(position);
				v = inflater.inflate(R.layout.comments_item_layout, null);
			} catch (Exception e) {
				Utils.logException(e, "getView", "ReshareAuthorListAdapter");
				return convertView;
			}
			try {
				TextView userName = (TextView) v.findViewById(R.id.user_commentText);
				TextView hoursAgo = (TextView) v.findViewById(R.id.hoursAgo);
				RelativeLayout commentSection = (RelativeLayout) v.findViewById(R.id.commentSection);
				hoursAgo.setVisibility(View.GONE);
				View separator = v.findViewById(R.id.listSeperator);
				// The last row gets no separator.
				if (position == recommendedByList.size() - 1) {
					separator.setVisibility(View.GONE);
				}
				ImageThumbLayout icon = (ImageThumbLayout) v.findViewById(R.id.imageicon);
				RelativeLayout imageLayout = (RelativeLayout) v.findViewById(R.id.imageLayout);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.RIGHT_OF, R.id.imageLayout);
				commentSection.setLayoutParams(params);
				commentSection.setPadding(Utils.dpToPx(ListActivity.this, 10), 0, 0, Utils.dpToPx(ListActivity.this, 10));
				// The icon side is 64 dp converted to pixels, minus 20 px; at 3x density that is
				// 192 - 20 = 172 px. Images are requested at the full 64 dp size.
				int imageSize = Utils.dpToPx(ListActivity.this, 64);
				int iconSize = imageSize - 20;
				imageLayout.getLayoutParams().width = iconSize;
				imageLayout.getLayoutParams().height = iconSize;
				icon.getLayoutParams().width = iconSize;
				icon.getLayoutParams().height = iconSize;
				icon.setVisibility(View.VISIBLE);
				userName.setTypeface(regularFont);
				hoursAgo.setTypeface(lightFont);
				userName.setText(item.getRecomm_user_name());
				icon.setAdjustViewBounds(true);
				icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.loadImage(icon, item.getRecomm_uid() + item.getRecomm_user_name(), item.getRecomm_user_profile_url(), 0,
						imageSize, imageSize, 0, true, R.drawable.default_profile, false, true, "/ProfileImages");
				imageLoader.loadImage(icon, item.getRecomm_uid() + Utils.getFileNameWithoutExtension(item.getRecomm_user_profile_url()),
						item.getRecomm_user_profile_url(), 0, imageSize, imageSize, 0, true,
						R.drawable.default_profile, false, true, "/ProfileImages");
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});
				return v;
			} catch (Exception e) {
				Utils.logException(e, "getView", "ReshareAuthorListAdapter");
			}
			return v;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
	/**
	 * Handles the local broadcasts registered in registerActionReceiver. Each action is tested
	 * with its own if, and one catch around the whole body logs any failure.
	 */
	public class ActionBroadcastReceiver extends BroadcastReceiver{
		public ActionBroadcastReceiver() {
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, final Intent intent) {
			try {
				if (intent.getAction().equals("action_update_comment_count")) {

					// Sets the comment count on the first row with a matching cid and redraws. An
					// empty cid or an empty list is ignored.
					int cmtCount = intent.getExtras().getBundle("bundle").getInt("commentsCount");
					String cid = intent.getExtras().getBundle("bundle").getString("cid");
					
					if(!TextUtils.isEmpty(cid)){
					 if ((displayItems!=null)&&(displayItems.size()>0)) {
						for (int i = 0; i < displayItems.size(); i++) {
							if(displayItems.get(i).getCid().equals(cid)){
								displayItems.get(i).setComments(cmtCount);
								break;
							}
						}
						getListAdapter().notifyDataSetChanged();
					 }
					}
					
				}

				if (intent.getAction().equals("action_update_likes_views")) {

					// Like-count update, using the same first-match search as the comment count.
					int likeCount = intent.getExtras().getBundle("bundle").getInt("like_count");
					String cid = intent.getExtras().getBundle("bundle").getString("cid");
					
					if(!TextUtils.isEmpty(cid)){
					if ((displayItems != null) && (displayItems.size() > 0)) {
						for (int i = 0; i < displayItems.size(); i++) {
							if(displayItems.get(i).getCid().equals(cid)){
								displayItems.get(i).setLikes(likeCount);
								break;
							}
						}
						getListAdapter().notifyDataSetChanged();
					}
					}

				}
				if (intent.getAction().equals("action_update_likes_views_on_list")) {
					// The redraw is posted through the main-thread handler.
					handler.post(new Runnable() {
						@Override
						public void run() {
							getListAdapter().notifyDataSetChanged();
						}
					});
				}				

				if (intent.getAction().equals("Refresh_Update_Also_Seen_Count")) {
					Bundle b = intent.getExtras().getBundle("bundle");
					final int itemPosition = b.getInt("itemPosition");
					final boolean addMeToList = b.getBoolean("addMeToList");

					runOnUiThread(new Runnable() {
						public void run() {
							// The seen-by update and the later adapter edits run on the UI thread.
							getListAdapter().updateSeenBy(itemPosition, addMeToList);
						}
					});
				}

				if (intent.getAction().equals("action_delete_feed_success")) {
					// Dismisses the delete dialog, then removes the row at itemPosition from the
					// adapter.
					deleteDialog.dismiss();
					Bundle b = intent.getExtras().getBundle("bundle");
					final int itemPosition = b.getInt("itemPosition");
					runOnUiThread(new Runnable() {
						public void run() {							
							getListAdapter().deleteAt(itemPosition);									
						}
					});
				}

				if (intent.getAction().equals("action_delete_feed_failed")) {						
					runOnUiThread(new Runnable() {
						public void run() {
							// The failure toast appears only while the dialog is still open.
							if(deleteDialog.isShowing()){								
								deleteDialog.dismiss();
								Toast.makeText(ListActivity.this, getResources().getString(R.string.problem_occured_action_not_completed), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}

				if (intent.getAction().equals("load_specific_cid")) {
					Bundle b = intent.getExtras().getBundle("bundle");
					b.getInt("itemPosition");
				}

				if (intent.getAction().equals("finish_all_activities_close_app")) {
					finish();
				}
				if (intent.getAction().equals("action_bookmark_unsuccessful")) {
					// A failed bookmark change flips the row's bookmark state back; -1 means there
					// is no row.
					final int itemPosition = intent.getExtras().getBundle("bundle").getInt("itemPosition");

					if (itemPosition != -1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getListAdapter().toggleBookmark(itemPosition);
							}
						});
					}
				}
				if (intent.getAction().equals("action_bookmark_successful")) {
					// A successful change removes the row at itemPosition; -1 means there is no
					// row.
					final int itemPosition = intent.getExtras().getBundle("bundle").getInt("itemPosition");
					if (itemPosition != -1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getListAdapter().removeAt(itemPosition);
							}
						});
					}
				}
				
			} catch (Exception e) {
				Utils.logException(e, "onReceive",ListActivity.class.getSimpleName());
			}
		}
	}
	
	/**
	 * Loads the next inbox page when the scroll listener asks and appends the new rows. It is
	 * started with execute(), so it runs on AsyncTask's serial executor.
	 */
	public class LoadMoreInboxTask extends AsyncTask<String, Void,String>{

		public String pageCount;
		public String responseText;

		public LoadMoreInboxTask() {
			super();
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			try {
				// Removing the footer before adding it keeps a single footer at the end while the
				// page loads.
				mainListView.removeFooterView(footerView);
				mainListView.addFooterView(footerView);

			} catch (Exception e) {
				Utils.logException(e, "LoadMoreInboxItemsTask-pre", "ListActivity");
			}
			// inboxItems is cleared so it holds only this page, and paging stays off until the
			// task finishes.
			inboxItems.clear();
			canLoadMoreInbox = false;

		}

		@Override
		public String doInBackground(String... params) {
			try {
				String channelId = DBManager.getInstance().getChannelId(
						AppState.getInstance().getDeviceId(getApplicationContext()),
						getApplicationContext());
				// Asks for 10 items, starting from the current inboxId.
				pageCount = "10";		
				String uid = DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(getApplicationContext()));
				JSONObject userJSON = buildInboxRequest(channelId, inboxId,pageCount,uid);

				Utils.logByLevel("d", "user load more json",userJSON.toString());
				boolean isNetworkUsable=Utils.isNetworkUsable(ListActivity.this);
				if(isNetworkUsable){
					responseText = categoryManager.postRequest(userJSON.toString(),"ContentInbox.aspx",276);
				}else{
					// The "offline" sentinel skips parsing; onPostExecute then only updates the
					// footer and the flags.
					return "offline";
				}
				if(responseText!=null &&!responseText.equalsIgnoreCase("timedout")){
					parseInboxContent(parseJson(responseText));

					if(inboxItems.size()<10){
						inboxLoadCount = inboxItems.size();
					}else{
						inboxLoadCount = 10;
					}
				}

			} catch (Exception e) {
				Utils.logException(e, "LoadMoreInboxItemsTask-doINBack", "ListActivity");			}
			return responseText;
		}

		@Override
		public void onPostExecute(String result) {

			super.onPostExecute(result);
			try{
				if (result != null&&!result.equalsIgnoreCase("timedout")&&!result.equalsIgnoreCase("offline")) {
					if (inboxItems.size()>0) {						
						// Only the first inboxLoadCount items whose inbox id is not already shown
						// are appended; for example, 10 parsed items with 3 duplicates add 7.
						for (int i = 0; i < inboxLoadCount; i++) {
							if(!Utils.containsInboxId(displayItems, inboxItems.get(i).getInbox_id())){
								displayItems.add(inboxItems.get(i));
							}
						}
					}
					// The web clipper banner shows only when required and when AppState's enabled
					// flag is still set.
					if(webClipperRequired) {
						Utils.logByLevel("d", "is webClipper required", "="+webClipperRequired);
						if (AppState.getInstance().isEnabled()) {
							webClipperSection.setVisibility(View.VISIBLE);
						}
					}else {
						Utils.logByLevel("d", "is webClipper required", "="+webClipperRequired);
						webClipperSection.setVisibility(View.GONE);
					}
					Utils.logByLevel("d", "size of datavao list","="+displayItems.size());
				}

				mainListView.removeFooterView(footerView);
			}catch(Exception e){
				Utils.logException(e, "LoadMoreInboxItemsTask-onPostExec", "ListActivity");
			}

			if(getListAdapter()!=null){
				getListAdapter().notifyDataSetChanged();
			}
			// Paging stays off after a reply with a "resp" key or an empty page; otherwise it is
			// re-armed.
			if ((result != null && result.contains("\"resp\"")) || inboxItems.size() == 0) {
				canLoadMoreInbox = false;
			} else {
				canLoadMoreInbox = true;

			}
		}
	}
	
	/**
	 * Loads the next bookmark page after bookmarkId and appends it.
	 */
	public class LoadMoreBookmarksTask extends AsyncTask<String, Void,String>{

		public LoadMoreBookmarksTask(boolean newDataLoad){
		}
		public String responseText;
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			try {
				mainListView.removeFooterView(footerView);
				mainListView.addFooterView(footerView);

			} catch (Exception e) {
				Utils.logException(e, "LoadMoreBookmarksTask-Pre1", "ListActivity");						}			
			try	{
				canLoadMoreBookmarks = false;

			} catch (Exception e) {
				Utils.logException(e, "LoadMoreBookmarksTask-Pre2", "ListActivity");			}

		}

		@Override
		public String doInBackground(String... params) {
			try {

				JSONObject communityJson = new JSONObject();
				communityJson.put("type", "getMyBookmark");
				JSONObject data = new JSONObject();
				data.put("uid", DBManager.getInstance().getUserIdByDevice(deviceId));
				data.put("channel_id", channelId);
				// Page size 10, continuing after the last bookmark_id that was parsed.
				data.put("bookmark_count", "10");
				data.put("bookmark_id", bookmarkId);
				communityJson.put("data", data);

				responseText = new CategoryManager(ListActivity.this).postRequest(communityJson.toString(), "contentaction.aspx",9066);

				if(responseText!=null&&!responseText.equalsIgnoreCase("timedout") && !responseText.equalsIgnoreCase("wrongsettings") && !responseText.equalsIgnoreCase("offline")){
					parseBookmarks(parseJson(responseText));
					if (bookmarkItems.size() > 0) {
						LinkedList<DataVO> lTemp=new LinkedList<DataVO>();
						for (int i = 0; i < (bookmarkItems.size()); i++) {
							lTemp.add(bookmarkItems.get(i));
							// Each fetched bookmark is also marked as bookmarked in the local
							// database.
							DBManager.getInstance().saveBookmark(bookmarkItems.get(i).getCid(), 1);
						}

						if(bookmarkItems.size()<10){
							bookmarkLimit = bookmarkItems.size();
						}else{
							bookmarkLimit = 10;
						}

						responseText.contains("\"resp\"");
						return responseText;
					}else{
						// A reply with no items returns "empty_list_no_result" so onPostExecute
						// can stop paging.
						return "empty_list_no_result";
					}
				}
			} catch (Exception e) {
				Utils.logException(e, "LoadMoreBookmarksTask-doINBack", "ListActivity");
				return null;
			}
			return responseText;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONObject json = null;
			if(result!=null){
				try{
					if (!result.equalsIgnoreCase("timedout")
							&&!result.equalsIgnoreCase("offline")&&bookmarkItems.size()>0) {

						// Appends up to bookmarkLimit rows whose cid is not shown yet.
						for (int i = 0; i < bookmarkLimit; i++) {
							if(!Utils.containsCid(displayItems, bookmarkItems.get(i).getCid())){
								displayItems.add(bookmarkItems.get(i));
							}
						}

						if(getListAdapter()!=null){
							getListAdapter().notifyDataSetChanged();
						}
					}
				} catch (Exception e) {

					Utils.logExceptionDetails(9078, "Error PostExecute LoadMoreCategoryItemsTask in ListActivity: Community.aspx" +e.toString(),AppState.getInstance().getDeviceId(ListActivity.this),ListActivity.this,e);
					String logError = "ERROR REMOVING FOOTER VIEW";
					String error = "";

					error = e.toString();

					Utils.logByLevel("d", logError, error);

				}
			}


			// A "resp" reply or the empty sentinel stops paging. The sentinel removes the footer
			// and then fails JSON parsing, which the catch logs. A reply with resp "4" also
			// removes the footer.
			if ((result != null && result.contains("\"resp\""))||(result != null && result.equals("empty_list_no_result"))) {
				canLoadMoreBookmarks = false;
				try{
					if(result.equals("empty_list_no_result")){
						mainListView.removeFooterView(footerView);
					}

					json = new JSONObject(result);
					String response = json.optString("resp");
					if (response.equals("4")) {
						mainListView.removeFooterView(footerView);
						onNoMoreContent();

					}
				}
				catch(Exception e) {
					Utils.logException(e, "onPostExecute", "ListActivity");
				}
			} else {
				canLoadMoreBookmarks = true;

			}
			
			if(getListAdapter()!=null){
				getListAdapter().notifyDataSetChanged();
			}
		}

	}

	/**
	 * Rows of the category menu. Tapping a different category clears the shared lists and starts a
	 * ListActivity for it; tapping the current one only closes the menu.
	 */
	public class CategoryMenuAdapter extends BaseAdapter {
		public LayoutInflater inflater = LayoutInflater.from(ListActivity.this);
		public ArrayList<CategoryVO> categories = new ArrayList<CategoryVO>();

		public CategoryMenuAdapter(ArrayList<CategoryVO> categoryarray) {
			this.categories = categoryarray;

		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final CategoryVO category = (CategoryVO) getItem(position); 

			View v = inflater.inflate(R.layout.sliding_menu_item, null);

			TextView title = (TextView) v.findViewById(R.id.menu_description);
			ImageView icon = (ImageThumbLayout) v.findViewById(R.id.imageicon);
			// The icon's side length comes from AppState.getRetryCount().
			icon.getLayoutParams().width = AppState.getInstance().getRetryCount();
			icon.getLayoutParams().height =AppState.getInstance().getRetryCount();

			title.setTypeface(lightFont);
			title.setText(category.getName());

			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					loaderPending=true;

					// While AppState reports refreshing, only the knowledge-base entry acts: it
					// reloads the cached content and returns to HomePackageActivity.
					if (AppState.getInstance().isRefreshing()) {
						if (category.getName().equals(getResources().getString(R.string.knowledge_base))) {
							AppState.getInstance().setRefreshing(false);
							AppState.getInstance().setContent(categoryManager.loadCachedContent(ListActivity.this));
							AppState.getInstance().setUserId("");

							AppState.getInstance().setPendingAccess(DBManager.getInstance().getPendingAccess());
							Intent intent = new Intent(ListActivity.this, HomePackageActivity.class);
							Utils.startActivitySafely(ListActivity.this, intent, true);					
						}
					} else {

						// The name is compared with the title, so choosing the category already
						// shown does nothing except close the menu.
						if(!category.getName().equalsIgnoreCase(categoryNameText.getText().toString()))
						{
							// Shared state is cleared before the new list starts, and AppState's
							// user id takes the category name.
							cachedCategoryItems.clear();
							AppState.getInstance().getContent().getMap().clear();
							displayItems.clear();
							mainListView.setAdapter(null);
							AppState.getInstance().setUserId(category.getName());

							final Intent intent = new Intent(ListActivity.this, ListActivity.class);

							intent.putExtra("categoryname", Utils.decodeUnicodeEscapes(category.getName()));
							intent.putExtra("categoryid", category.getCategoryId());
							intent.putExtra("topbarCategoryChange", true);
							intent.putExtra("categorydesc", Utils.decodeUnicodeEscapes(category.getDescription()));

							// A category flagged as new is marked seen and written back at the
							// same index in the stored metadata. An index of -1 means it isn't
							// stored, and nothing is written.
							if(category.isNewCategory() || category.isNewCatContent()){

								category.setNewCategory(false);
								category.setNewCatContent(false);
								category.setSeen(true);
								ArrayList<CategoryVO> cats = DBManager.getInstance().getMetaData().getCategoryarray();

								int categoryIndex = Utils.indexOfCategory(cats,category);
								if(categoryIndex != -1){
									cats.remove(categoryIndex);
									cats.add(categoryIndex,category);
									AppState.getInstance().getMeta().setCategoryarray(cats);

									DBManager.getInstance().insertMetaData(AppState.getInstance().getMeta());
								}
							}	
							// Records the access with start index "0", then opens the list with
							// topbarCategoryChange set so handleIntent shows the cached rows at
							// once.
							Utils.startContentTask(ListActivity.this, "categoryAccessed", "", "GetCategoryContent.aspx", 9078, category.getCategoryId(), "0");
							Utils.startActivitySafely(ListActivity.this, intent,false);	
						}
					}

					categoriesList.setAnimation(AnimationUtils.loadAnimation(ListActivity.this,R.anim.slide_bottom_to_top));
					categoriesList.setVisibility(View.GONE);
				}
			});
			return v;
		}
	}

	/**
	 * Rows of the filter menu, built from fillFilterTypes; the active filter code is drawn in red,
	 * and a tap applies a new one.
	 */
	public class FilterMenuAdapter extends BaseAdapter {
		public LayoutInflater inflater = LayoutInflater.from(ListActivity.this);

		public ArrayList<String> filterTypes;

		public FilterMenuAdapter() {
			filterTypes = new ArrayList<String>();
			fillFilterTypes(filterTypes);

		}

		@Override
		public int getCount() {
			return filterTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return filterTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String id = (String) getItem(position);

			View v = inflater.inflate(R.layout.sliding_menu_item, null);

			TextView title = (TextView) v.findViewById(R.id.menu_description);
			ImageView icon = (ImageView) v.findViewById(R.id.menu_icon);
			icon.getLayoutParams().width = AppState.getInstance().getRetryCount();
			icon.getLayoutParams().height = AppState.getInstance().getRetryCount();
			title.setTypeface(lightFont);

			// The labels follow the same code-to-string mapping as updateFilterText.
			if (id.equalsIgnoreCase("v")) {
				title.setText(getResources().getString(R.string.video));
			} else if (id.equalsIgnoreCase("audio")) {
				title.setText(getResources().getString(R.string.audio));
			} else if (id.equalsIgnoreCase("p")) {
				title.setText(getResources().getString(R.string.presentation));
			} else if (id.equalsIgnoreCase("pdf")) {
				title.setText(getResources().getString(R.string.pdf));
			} else if (id.equalsIgnoreCase("q")) {
				title.setText(getResources().getString(R.string.quiz));
			} else if (id.equalsIgnoreCase("s")) {
				title.setText(getResources().getString(R.string.survey));
			} else if (id.equalsIgnoreCase("embed")) {
				title.setText(getResources().getString(R.string.embed));
			} else if (id.equalsIgnoreCase("n")) {
				title.setText(getResources().getString(R.string.article));
			} else if (id.equalsIgnoreCase("article")) {
				title.setText(getResources().getString(R.string.url));
			} else if (id.equalsIgnoreCase("ig")) {
				title.setText(getResources().getString(R.string.image_gallery));
			} else if (id.equalsIgnoreCase("text")) {
				title.setText(getResources().getString(R.string.message));
			} else if (id.equalsIgnoreCase("bookmarked")) {
				title.setText(getResources().getString(R.string.bookmarked));
			} else if (id.equalsIgnoreCase("seen")) {
				title.setText(getResources().getString(R.string.seen));
			} else if (id.equalsIgnoreCase("unseen")) {
				title.setText(getResources().getString(R.string.unseen));
			} else if (id.equalsIgnoreCase("synchronised")) {
				title.setText(getResources().getString(R.string.synchronizedd));
			} else if (id.equalsIgnoreCase("form")) {
				title.setText(getResources().getString(R.string.enquiry_form));
			}
			//highlights the active filter
			if(id.equalsIgnoreCase(AppState.getInstance().getLocale())) {
				title.setTextColor(Color.RED);
			}else {
				title.setTextColor(getResources().getColor(R.color.dgray));
			}


			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final TextView viewText = ((TextView) v.findViewById(R.id.menu_description));
					viewText.setTextColor(Color.RED);
					// notifyDataSetChanged only schedules a redraw, so the rows are rebuilt after
					// setLocale below and the new code is drawn red.
					notifyDataSetChanged();	
					AppState.getInstance().setLocale(id);
					filterResults.clear();
					// filterResults is emptied, then ContentListLoadTask loads the filtered list
					// and the menu closes.
					new ContentListLoadTask(ListActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					
					filterList.setAnimation(AnimationUtils.loadAnimation(ListActivity.this,R.anim.slide_bottom_to_top));
					filterList.setVisibility(View.GONE);
				}
			});

			return v;
		}
	}
	
	/**
	 * Posts a getWebDiscover request for this user and channel. A valid reply is returned and
	 * other failures return null. A timeout or a missing network posts a system notification.
	 */
	public class WebDiscoverTask extends AsyncTask<Void, Void, String> {
		 public Context context;

		public WebDiscoverTask(Context context) {
			 this.context = context;
			 CategoryManager categoryManager = new CategoryManager(ListActivity.this);
		 }

		@Override
		public void onPreExecute() {}

		@Override
		public String doInBackground(Void... params) {

			String responseText = null;

			boolean isNetworkUsable = Utils.isNetworkUsable(context);
			if (isNetworkUsable) {
				try {
					JSONObject userJSON = new JSONObject();
					userJSON.put("type", "getWebDiscover");

					JSONObject data = new JSONObject();
					data.put("uid", DBManager.getInstance().getUserIdByDevice(deviceId));
					data.put("channel_id", channelId);

					userJSON.put("data", data);

					responseText = new CategoryManager(context).postRequest(userJSON.toString(),"UserAccount.aspx",9066);

					if(responseText!=null&&!responseText.equalsIgnoreCase("timedout") && !responseText.equalsIgnoreCase("wrongsettings") && !responseText.equalsIgnoreCase("offline")){						
						return responseText;
					}
					if (!responseText.equalsIgnoreCase("timedout")) {
						return null;
					}
					NotificationHelper.handleNotification(ListActivity.this,getResources().getString(R.string.systemmessage),	getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
				} catch (Exception e) {

					Utils.logExceptionDetails(9078, "Error GetWebDiscoverTask in ListActivity: UserAccount.aspx" +e.toString(),AppState.getInstance().getDeviceId(ListActivity.this),ListActivity.this,e);
				}
			} else {
				NotificationHelper.handleNotification(context, 	getResources().getString(R.string.systemmessage), 
						getResources().getString(R.string.no_connectivity), 11, 0, false, "");
			}

			return responseText;
		}

		@Override
		public void onPostExecute(String response) {

			if(response != null){

				if(response.equalsIgnoreCase("activitydestroyed")){

				}
			}
		}

	}
	
	/**
	 * Loads the first bookmark page into bookmarkItems. It shows the page with the bookmark-mode
	 * adapter, or a status message when none came back.
	 */
	public class BookmarkTask extends AsyncTask<String, Void, String> {

		public String responseText = "";
		public GifImageView progressView;

		public BookmarkTask(){
			progressView=(GifImageView) findViewById(R.id.thumbnailprogress);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			try {
				progressView.setVisibility(View.VISIBLE);
				// Detaching the adapter empties the list while the progress view shows.
				mainListView.setAdapter(null);
			} catch (Exception e) {
				Utils.logException(e, "onPreExecute","ListActivity");
			}
		}

		@Override
		public String doInBackground(String... params) {

			boolean isNetUsable = Utils.isNetworkUsable(ListActivity.this);
			if (isNetUsable) {
				try {
					JSONObject userJSON = new JSONObject();
					userJSON.put("type", "getMyBookmark");

					JSONObject data = new JSONObject();
					data.put("uid", DBManager.getInstance().getUserIdByDevice(deviceId));
					data.put("channel_id", channelId);
					// bookmark_count is sent as a number here, while LoadMoreBookmarksTask sends
					// the string "10".
					data.put("bookmark_count", 10);
					data.put("bookmark_id",bookmarkId);

					userJSON.put("data", data);

					responseText = new CategoryManager(ListActivity.this).postRequest(userJSON.toString(),"contentaction.aspx",9066);

					if(responseText!=null && !responseText.equalsIgnoreCase("timedout")
							&& !responseText.equalsIgnoreCase("wrongsettings") && !responseText.equalsIgnoreCase("offline")){						
						parseBookmarks(parseJson(responseText));

						if (bookmarkItems.size() > 0) {
							for (int i = 0; i < bookmarkItems.size(); i++) {
								DBManager.getInstance().saveBookmark(bookmarkItems.get(i).getCid(), 1);
							}

							// bookmarkLimit is the page size capped at 10.
							if(bookmarkItems.size()<10){
								bookmarkLimit = bookmarkItems.size();
							}else{
								bookmarkLimit = 10;
							}

							responseText.contains("\"resp\"");
						}
					}else if (responseText.equalsIgnoreCase("timedout")) {
						NotificationHelper.handleNotification(ListActivity.this,getResources().getString(R.string.systemmessage),	getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
					}
				} catch (Exception e) {

					Utils.logExceptionDetails(9078, "Error GetBookmarkTask in ListActivity: contentaction.aspx" +e.toString(),AppState.getInstance().getDeviceId(ListActivity.this),ListActivity.this,e);
				}

			} else {
				NotificationHelper.handleNotification(ListActivity.this,getResources().getString(R.string.systemmessage),getResources().getString(R.string.no_connectivity), 11, 0, false, "");
			}

			return responseText;
		}

		@Override
		public void onPostExecute(String response) {
			super.onPostExecute(response);
			try{
				if (bookmarkItems.size() > 0) {
					setKnowledgeFeedAdapter(bookmarkItems,true);
					statusInfoText.setVisibility(View.GONE);
				}else{
					// With no bookmarks, the message says either that none exist or that the
					// device is offline, checked again at this point.
					if (Utils.isNetworkUsable(getApplicationContext())) {
						showStatusMessage(getResources().getString(R.string.no_bookmarkedContents_available));
					}
					else {
						showStatusMessage(getResources().getString(R.string.you_are_offline));
					}
				}

				if (mainListView.getAdapter() != null) {
					getListAdapter().notifyDataSetChanged();
				}

				// Paging is armed after the first page. The footer and the progress view are
				// hidden whether or not the load succeeded.
				canLoadMoreBookmarks = true;

				if (footerView!=null) {
					footerView.setVisibility(View.GONE);
				}

				if (progressView!=null) {
					progressView.setVisibility(View.GONE);
				}

			}
			catch(Exception e){

				Utils.logExceptionDetails(9078, "Error PostExecute GetBookmarkTask in ListActivity: contentaction.aspx" +e.toString(),AppState.getInstance().getDeviceId(ListActivity.this),ListActivity.this,e);

				if (footerView!=null) {
					footerView.setVisibility(View.GONE);
				}

				if (progressView!=null) {
					progressView.setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * Touch listener on the main list. It hides the top bar when the finger drags up, shows it
	 * when the finger drags down, and closes the menus on lift. It returns false so the list still
	 * scrolls.
	 */
	public class GestureTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

		public float lastTouchY=-1,currentY;
		public boolean scrollable;

		public GestureTouchListener(Context context) {
			this(context, null);
		}

		public GestureTouchListener(Context context, GestureDetector gestureDetector) {
			if (gestureDetector == null)
				new GestureDetector(context,this);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {			
			case MotionEvent.ACTION_UP:
				// Lifting the finger ends the drag and closes both menus without animation.
				lastTouchY=-1;
				categoriesList.setVisibility(View.GONE);
				filterList.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_MOVE:								
				try {
					ListAdapter listAdapter = mainListView.getAdapter();
					if (listAdapter != null) {
						mainListView.measure(View.MeasureSpec.makeMeasureSpec(
								View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
								View.MeasureSpec.makeMeasureSpec(0,
										View.MeasureSpec.UNSPECIFIED));
						// The list counts as scrollable when its measured height times the row
						// count, plus the dividers, exceeds its height on screen.
						scrollable = mainListView.getMeasuredHeight() * listAdapter.getCount()
								+ (mainListView.getDividerHeight() * listAdapter.getCount()) 
								> mainListView.getHeight();
						currentY = event.getRawY();
						if (lastTouchY != -1 && scrollable) {
							// A 3 px dead zone ignores jitter: going from 500 to 490 hides the
							// bar, while going from 500 to 502 does nothing.
							if (lastTouchY > currentY+3) {
								if(topBar.getVisibility()!=View.GONE) {
								topBar.setVisibility(View.GONE);
								topBar.setAnimation(AnimationUtils.loadAnimation(ListActivity.this,R.anim.slide_bottom_to_top));
								// Hiding the bar while the search bar is open also hides the
								// keyboard.
								if(searchLayout.getVisibility()==View.VISIBLE) {
								hideKeyboard();
								}
								}
							}else if (lastTouchY + 3 < currentY && topBar.getVisibility()!=View.VISIBLE) {
								// Dragging down by more than 3 px brings back a hidden bar with a
								// slide-in.
								topBar.setVisibility(View.VISIBLE);
								topBar.setAnimation(AnimationUtils.loadAnimation(ListActivity.this,R.anim.slide_top_to_bottom));
							} 
						}
					}
					// currentY becomes the reference for the next move event, even after a
					// failure.
					lastTouchY=currentY;
				} catch (Exception e) {
					lastTouchY=currentY;
				}					
				break;
			}

			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
			Utils.logByLevel("d", "on scroll", "gesture detector");
			return false;
		}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2,
				float velocityX, float velocityY) {
			
			return super.onFling(event1, event2, velocityX, velocityY);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}
	}


	/**
	 * Loads the next category page, starting at the row count the scroll listener passed, and
	 * appends it. pageCount holds that start index as text.
	 */
	public class LoadMoreCategoryTask extends AsyncTask<String, Void,String>{

		public String pageCount = "";
		public String responseText;

		public LoadMoreCategoryTask(boolean loadMoreItems,String pageCount) {
			this.pageCount = pageCount;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			try {
				if(getListAdapter()!=null){
					getListAdapter().notifyDataSetChanged();
				}
				try {
					mainListView.removeFooterView(footerView);
					mainListView.addFooterView(footerView);

				}  catch (Exception e) {
					Utils.logException(e, "LoadMoreCategoryItemsTask-Pre1","ListActivity");
				}

				// The shared content map is cleared so that after parsing it holds only this page.
				AppState.getInstance().getContent().getMap().clear();
				canLoadMoreCategory = false;
				if(getListAdapter()!=null){
					getListAdapter().notifyDataSetChanged();
				}
			} catch (Exception e) {
				Utils.logException(e, "LoadMoreCategoryItemsTask-Pre2","ListActivity");
			}

		}

		@Override
		public String doInBackground(String... params) {
			String pageCount = this.pageCount;
			try {
				// The deviceId and screenName fields are refreshed from AppState and the database
				// on every run.
				deviceId = AppState.getInstance().getDeviceId(ListActivity.this);
				screenName  = DBManager.getInstance().getUserIdByDevice(deviceId);				  

				String channelId = DBManager.getInstance().getChannelId(
						AppState.getInstance().getDeviceId(getApplicationContext()),
						getApplicationContext());
				JSONObject communityJson = new JSONObject();
				// Sends the start index from pageCount, a page size of 10, and searchQuery, so a
				// search keeps paging within its own results.
				JSONObject userJSON = buildCategoryRequest(channelId,pageCount,"10",screenName,searchQuery,categoryId);
				communityJson.put("type", "shortContentJson");
				communityJson.put("data", userJSON);
				Utils.logByLevel("d", "user load more json",communityJson.toString());
				boolean isNetworkUsable=Utils.isNetworkUsable(ListActivity.this);
				if(isNetworkUsable){
					responseText = categoryManager.postRequest(communityJson.toString(),"GetCategoryContent.aspx",276);
				}else{
					return "offline";
				}
				if(responseText != null && !responseText.equalsIgnoreCase("timedout")){
					// Parsing fills the content map; displayLimit is then min(size, 10).
					handleCategoryContent(parseJson(responseText));
					if(AppState.getInstance().getContent().getMap().size()<10){
						displayLimit = AppState.getInstance().getContent().getMap().size();
					}else{
						displayLimit = 10;
					}
					responseText.contains("\"resp\"");
				}
			} catch (Exception e) {
				Utils.logException(e, "LoadMoreCategoryItemsTask-doInBack", "ListActivity");
				return null;
			}

			return responseText;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null){
				try {
					if (!result.equalsIgnoreCase("timedout")&&!result.equalsIgnoreCase("offline")) {
						if (AppState.getInstance().getContent().getMap().size()>0) {
							// Appends up to displayLimit rows whose cid is not shown yet.
							for (int i = 0; i < displayLimit; i++) {
								if(!Utils.containsCid(displayItems, AppState.getInstance().getContent().getMap().get(i).getCid())){
									displayItems.add(AppState.getInstance().getContent().getMap().get(i));
								}
							}
							if(getListAdapter()!=null){
								getListAdapter().notifyDataSetChanged();
							}
						}
						if(webClipperRequired) {
							Utils.logByLevel("d", "is webClipper required", "="+webClipperRequired);
							if (AppState.getInstance().isEnabled()) {
								webClipperSection.setVisibility(View.VISIBLE);
							}
						}else {
							Utils.logByLevel("d", "is webClipper required", "="+webClipperRequired);
							webClipperSection.setVisibility(View.GONE);
						}
						Utils.logByLevel("d", "size of datavao list","="+displayItems.size());
						Utils.logByLevel("d", "WORKING WELL TILL HERE","");

					}
				} catch (Exception e) {
					Utils.logException(e, "LoadMoreTask","ListActivity");}
			}
			// A reply with a "resp" key stops paging, and resp "4" also removes the footer because
			// no more content exists. Any other reply re-arms paging.
			if (result != null && result.contains("\"resp\"")) {
				canLoadMoreCategory = false;
				try{
					JSONObject json = new JSONObject(result);
					String response = json.optString("resp");

					if (response.equals("4")) {
						mainListView.removeFooterView(footerView);
						onNoMoreContent();

					}
				}catch(Exception e){

					Utils.logException(e, "LoadMoreTask","ListActivity");
				}
			} else {
				canLoadMoreCategory = true;

			}
			if(getListAdapter()!=null){
				getListAdapter().notifyDataSetChanged();
			}

		}
	}


	/**
	 * Loads the first page of the current category (start 0, 10 items) with params[1] as
	 * search_text. It merges the page with the cache through mergeCategoryItems and updates the
	 * list. Pull-to-refresh, handleIntent and the filter notice start it.
	 */
	public class LibraryTask extends AsyncTask<String, String, String> {

		public GifImageView progressView;

		public LibraryTask() {
			super();
			// The total is reset to unknown when the task is created, before it runs.
			totalResultCount=-1;
			progressView=(GifImageView) findViewById(R.id.thumbnailprogress);
		}

		@Override
		public String doInBackground(String... params) {
			String requestText = null;
			String responseText = null;
			try {
				deviceId = AppState.getInstance().getDeviceId(ListActivity.this);
				screenName  = DBManager.getInstance().getUserIdByDevice(deviceId);				  

				String channelId = DBManager.getInstance().getChannelId(
						AppState.getInstance().getDeviceId(getApplicationContext()),
						getApplicationContext());
				JSONObject communityJson = new JSONObject();
				JSONObject userJSON = buildCategoryRequest(channelId,"0","10",screenName,params[1],categoryId);
				communityJson.put("type", "shortContentJson");
				communityJson.put("data", userJSON);
				Utils.logByLevel("d", "user load more json",communityJson.toString());
				requestText = communityJson.toString();

			} catch (JSONException e) {
				Utils.logException(e, "", "");
				requestText = null;
			}
			if (requestText != null) {
				try {
					String reply;
					boolean isNetworkUsable=Utils.isNetworkUsable(ListActivity.this);
					if(isNetworkUsable){	
						reply = categoryManager.postRequest(requestText, "GetCategoryContent.aspx",276);

						if(reply!=null&&!reply.equalsIgnoreCase("timedout")){
							JSONObject jsonObject=new JSONObject(reply);
							
							try{
								// A missing or non-numeric total leaves the value at -1.
								totalResultCount=Integer.parseInt(jsonObject.optString("total_result_count"));
								
								
							}catch(NumberFormatException e){
								
							}
							if(jsonObject.has("module_content")){	
								JSONArray contentList = jsonObject.optJSONArray("module_content");
								if(contentList !=null){
									// cachedCategoryItems is reloaded from the database before
									// merging, so mergeCategoryItems compares against what was
									// cached before this reply.
									if(cachedCategoryItems.size()>0){
										cachedCategoryItems.clear();
									}
									// An empty array becomes a {"resp":"4"} reply with an unknown
									// total; onPostExecute shows that as no content and clears the
									// cache.
									if(contentList.length()<=0){
										totalResultCount=-1;
										reply="{\"resp\":\"4\"}";					
									}else{
										cachedCategoryItems = DBManager.getInstance().getCacheByCategory(categoryId);
										categoryManager.parseContentArray(AppState.getInstance().getContent().getMap(),contentList,ListActivity.this,true,false,true,categoryId,jsonObject.optString("total_result_count"));
										mergeCategoryItems("10", reply);
									}
								}
							}

						}
					}else{
						// Without network the reply is the "offline" sentinel. An exception leaves
						// responseText null, which onPostExecute shows as server unreachable.
						reply="offline";
					}
					responseText = reply;
				} catch ( Exception e ) {

					Utils.logExceptionDetails(9078, "Error GetLibraryTask in ListActivity: GetCategoryContent.aspx" +e.toString(),AppState.getInstance().getDeviceId(ListActivity.this),ListActivity.this,e);

					Utils.logException(e, "", "");		
				}
			}
			return responseText;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			try{
				newContentCount=0;
				if(progressView!=null&&progressView.getVisibility()==View.VISIBLE){
					progressView.setVisibility(View.GONE);
				}
				JSONObject json = null;
				if (result != null) {
					// Offline or timeout: the matching message expands in the stats bar unless the
					// bar is already shown. The rows below are still updated from what is in
					// memory.
					if (result.equalsIgnoreCase("timedout")||result.equalsIgnoreCase("offline")){

						if(result.equalsIgnoreCase("offline")){
							contentStats.setText(getResources().getString(R.string.you_are_offline));
						}else if(result.equalsIgnoreCase("timedout")){
							contentStats.setText(getResources().getString(R.string.connection_timeout_exception));
						}
						if(contentStats.getVisibility()!=View.VISIBLE){
							CollapseAnimation collapseAnimation = new CollapseAnimation(contentStats,1000,CollapseAnimation.EXPAND);
							collapseAnimation.setStartHeight(contentStats.getHeight());
							if(!contentStats.getText().toString().equals("")) {
							contentStats.startAnimation(collapseAnimation);
							}
						}
					}

					// First visit with no cache: up to displayLimit items not already shown are
					// appended, and an adapter is attached once there is at least one row.
					if (cachedCategoryItems.size() == 0){ 
						for (int k = 0; k < displayLimit; k++) {
							if(k<AppState.getInstance().getContent().getMap().size()&&
									!Utils.containsCid(displayItems, AppState.getInstance().getContent().getMap().get(k).getCid())){
								displayItems.add(AppState.getInstance().getContent().getMap().get(k));	
							}
						}
						if(displayItems.size()>0){
							setListAdapter(new ListAdapter2(ListActivity.this, ListActivity.this, 0,displayItems,appInfo));
							mainListView.setAdapter(getListAdapter());			
						} 	
					}else{
						// A cache existed and newer items came: the leading server items not yet
						// shown are collected, stopping at the first one already in the list.
						if(newItemsCount>0){
							LinkedList<DataVO> tempNewItemsCount = new LinkedList<DataVO>();
							for(int i=0;i<AppState.getInstance().getContent().getMap().size();i++){
								if(!Utils.containsCid(displayItems, AppState.getInstance().getContent().getMap().get(i).getCid())){
									tempNewItemsCount.add(AppState.getInstance().getContent().getMap().get(i));
									newContentCount++;
								}else{
									break;
								}
							}
							// The adapter gets the full page and the new items; addToTop then
							// places each new item above the old rows.
							getListAdapter().refreshItems(AppState.getInstance().getContent().getMap(),tempNewItemsCount);
							// A batch of ten or more sets the count to 0. None of the banner texts
							// below is then set and the scroll offset at the end is skipped, but
							// the banner still appears.
							if(newContentCount>=10){
								newContentCount=0;
							}
							// Adding from the last item to the first keeps server order at the
							// top: new items A, B, C end up as A, B, C above the old rows.
							for(int i=tempNewItemsCount.size()-1;i>=0;i--){	
								getListAdapter().addToTop(tempNewItemsCount.get(i));
							}
							// A count of 1 uses the singular text; 2 to 9 use the plural.
							if(newContentCount==1) {
								newContentText.setText((newContentCount)+""+getResources().getString(R.string.ListActivity_new_content));
							}else if (newContentCount>1&&newContentCount<10) {
								newContentText.setText((newContentCount)+""+getResources().getString(R.string.ListActivity_new_contents));
							} else if(newContentCount>=10){
								newContentText.setText((newContentCount-1)+"+"+getResources().getString(R.string.ListActivity_new_contents));
							}
							newContentSection.setVisibility(View.VISIBLE);	
							newContentSection.startAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.zoom_in));
						}
					}

					// -2 rebuilds displayItems from the page; -1 replaces each row in place at the
					// same index. An index past the end is logged and skipped.
					if(newItemsCount<0){
						if(newItemsCount==-2){
							displayItems.clear();
						}
						for(int j = 0; j < AppState.getInstance().getContent().getMap().size() ; j++){
							try{
								if(newItemsCount==-1){
									displayItems.remove(j);
								}
								displayItems.add(j, AppState.getInstance().getContent().getMap().get(j));
							}catch (IndexOutOfBoundsException e) {
								Utils.logException(e, "onPostExecute","ListActivity");
							}
						}
					}
					// Category paging is re-armed after every first-page load.
					canLoadMoreCategory = true;

					// When the known total fits in what was shown, for example a total of 7 with
					// displayLimit 7, no more pages exist. The footer is removed and the stats bar
					// collapses.
					if(totalResultCount!=-1 && totalResultCount<=displayLimit){
						mainListView.removeFooterView(footerView);

						if(contentStats.getVisibility()==View.VISIBLE){
							CollapseAnimation collapseAnimation = new CollapseAnimation(contentStats,500,CollapseAnimation.COLLAPSE);
							collapseAnimation.setStartHeight(contentStats.getHeight());
							contentStats.startAnimation(collapseAnimation);
						}



					}else if(!result.equalsIgnoreCase("timedout")&&!result.equalsIgnoreCase("offline")&&totalResultCount==-1){ 
						// With an unknown total, resp "4" means no content and clears the cache,
						// the shared map and the list. Any other resp value, or text that isn't
						// JSON, shows server unreachable.
						try {
							json = new JSONObject(result);
							if(json.has("resp")){
								String response = json.optString("resp");
								if (response.equals("4")) {
									contentStats.setText(getResources().getString(R.string.no_content));
									DBManager.getInstance().deleteCacheTableBycategoryID(categoryId);
									AppState.getInstance().getContent().getMap().clear();
									cachedCategoryItems.clear();
									displayItems.clear();							
								}
								else
								{
									contentStats.setText(getResources().getString(R.string.server_unreachable));
								}
							}
						} catch (Exception e) {
							contentStats.setText(getResources().getString(R.string.server_unreachable));
						}

						if(contentStats.getVisibility()!=View.VISIBLE){
							CollapseAnimation collapseAnimation = new CollapseAnimation(contentStats,700,CollapseAnimation.EXPAND);
							collapseAnimation.setStartHeight(contentStats.getHeight());
							if(!contentStats.getText().toString().equals("")) {
							contentStats.startAnimation(collapseAnimation);
							}
						}
					}else if(!result.equalsIgnoreCase("offline") && !result.equals("timedout")){
						if(contentStats.getVisibility()==View.VISIBLE){
							CollapseAnimation collapseAnimation = new CollapseAnimation(contentStats,500,CollapseAnimation.COLLAPSE);
							collapseAnimation.setStartHeight(contentStats.getHeight());
							contentStats.startAnimation(collapseAnimation);
						}
					}

					if(getListAdapter()!=null){
						getListAdapter().notifyDataSetChanged();
					}
					
					if(newContentCount>0){
						// Keeps the row the user was reading in view after new rows are prepended.
						// The offset is added once, here.
						int firstVisibleItem=mainListView.getFirstVisiblePosition()+newContentCount;
						// For example, first visible row 4 with 3 new rows selects row 7, but only
						// when the adapter has more than 7 rows.
						if((getListAdapter().getCount()>firstVisibleItem)){
							mainListView.setSelectionFromTop(firstVisibleItem,0);
						}
					}

				}else{
					// A null result means the request failed before any reply was kept, so server
					// unreachable is shown.
					contentStats.setText(getResources().getString(R.string.server_unreachable));
					if(contentStats.getVisibility()!=View.VISIBLE){
						CollapseAnimation collapseAnimation = new CollapseAnimation(contentStats,1000,CollapseAnimation.EXPAND);
						collapseAnimation.setStartHeight(contentStats.getHeight());
						contentStats.startAnimation(collapseAnimation);
					}
				}
			}catch(Exception e){
				if(getListAdapter()!=null){
					getListAdapter().notifyDataSetChanged();
				}
				Utils.logExceptionDetails(9078, "Error PostExecute GetLibraryTask in ListActivity: GetCategoryContent.aspx" +e.toString(),AppState.getInstance().getDeviceId(ListActivity.this),ListActivity.this,e);

				Utils.logException(e, "", "");		}
			try{
				swipeRefresh.setRefreshing(false);
			}catch(Exception e){}
			// Category paging is allowed again and the menus are rebuilt, which also snapshots the
			// list for closing a search.
			categoryLoadIdle=true;
			addMenuLayout();
		}

		@Override
		public void onPreExecute() {
			try{


				// A tap in the category menu, or an empty list, shows the progress view. Rows
				// already on screen with a cache behind them get a fresh adapter instead.
				if(loaderPending){
					progressView.setVisibility(View.VISIBLE);
				}
				if(!displayItems.isEmpty() && displayItems.size() != 0){
					if(cachedCategoryItems.size() > 0 && displayItems.size() > 0){

						setListAdapter(new ListAdapter2(ListActivity.this, ListActivity.this, 0,displayItems,appInfo));
						mainListView.setAdapter(getListAdapter());
					}
				}else{
					progressView.setVisibility(View.VISIBLE);

				}
				categoryLoadIdle=false;
			} catch (Exception e) {
				Utils.logExceptionDetails(9078, "Error onPreExecute GetLibraryTask in ListActivity: GetCategoryContent.aspx" +e.toString(),AppState.getInstance().getDeviceId(ListActivity.this),ListActivity.this,e);

			}
		}
		@Override
		public void onCancelled() {
		}

	}
	
	/**
	 * Loads the first inbox page, rewrites the inbox cache and rebuilds the list from the page.
	 * onResume starts it when the inbox list is empty.
	 */
	public class InboxContentTask extends AsyncTask<String, String,String>{
		public String responseText;
		public GifImageView progressView;
		public String pageCount = "10";
		public InboxContentTask() {
			progressView=(GifImageView) findViewById(R.id.thumbnailprogress);
		}

		@Override
		public String doInBackground(String... params) {
			try {
				String channelId = DBManager.getInstance().getChannelId(
						AppState.getInstance().getDeviceId(getApplicationContext()),
						getApplicationContext());
				pageCount = "10";		
				String uid = DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(getApplicationContext()));
                // Any search text is dropped before the inbox load, so paging requests don't reuse
                // it.
                searchQuery="";
				JSONObject userJSON = buildInboxRequest(channelId, inboxId,pageCount,uid);
				Utils.logByLevel("d", "user json",userJSON.toString());
				boolean isNetworkUsable=Utils.isNetworkUsable(ListActivity.this);
				if(isNetworkUsable){
					responseText = categoryManager.postRequest(userJSON.toString(),"ContentInbox.aspx",276);
				}else{
					return "offline";
				}
				if(responseText!=null&&!responseText.equalsIgnoreCase("timedout")){
					// The old cache is read before saveInboxResponse replaces it, so onPostExecute
					// can tell whether anything was cached.
					if(cachedInboxItems != null && cachedInboxItems.size() > 0){
						cachedInboxItems.clear();
					}
					 cachedInboxItems = DBManager.getInstance().getInboxCache();
					saveInboxResponse(responseText);
				}
			} catch (JSONException e) {
				Utils.logException(e, "GetInboxContent-doInBack-JSONEx","ListActivity");
			}catch (Exception e) {
				Utils.logException(e, "GetInboxContent-doInBack-Ex","ListActivity");
			}
			return responseText;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			try{
				String errorMessage = "";
				if(result!=null&&!result.equalsIgnoreCase("timedout")&&!result.equalsIgnoreCase("offline")){
					// The result is parsed again here, then displayItems is rebuilt from the first
					// inboxLoadCount items, skipping repeated inbox ids.
					saveInboxResponse(result);
					displayItems.clear();
					for(int k = 0;k<inboxLoadCount;k++){
						if(!Utils.containsInboxId(displayItems, inboxItems.get(k).getInbox_id())){
							displayItems.add(inboxItems.get(k));
						}
					} 


					if(displayItems.size()>0){
						setListAdapter(new ListAdapter2(ListActivity.this, ListActivity.this, 0,displayItems,appInfo));

						if (getListAdapter()!=null) {
							getListAdapter().notifyDataSetChanged();
							mainListView.setAdapter(getListAdapter());
						}else {
							mainListView.setAdapter(getListAdapter());
						}
						addMenuLayout();
					}
					// Pending inbox notifications are cleared once the inbox has loaded.
					DBManager.getInstance().deleteAllPendingInboxNotifications();
					if(getListAdapter()!=null&&newContentSection.getVisibility()!=View.VISIBLE){
						getListAdapter().notifyDataSetChanged();
					}

					try{
						// resp "0" or "1" means server unreachable, while "4" or a missing resp
						// means no content. The message is shown further down only when both the
						// cache and the page are empty.
						JSONObject json = new JSONObject(result);
						if(json.has("resp")){
							String response = json.optString("resp");
							if (response.equals("0") || response.equals("1")) {
								errorMessage =
										getResources().getString(R.string.server_unreachable);
							} else if (response.equals("4")) {
								errorMessage = getResources().getString(R.string.no_content);
							}
						}else{
							errorMessage = getResources().getString(R.string.no_content);
						}



					}catch(Exception e){
						Utils.logException(e, "GetInboxContent-PostExec","ListActivity");
						errorMessage = "";
					}

				}else{
					// Offline and timeout each get their own message.
					if(result.equalsIgnoreCase("offline")){
						errorMessage = getResources().getString(R.string.you_are_offline);
					}else if(result.equalsIgnoreCase("timedout")){
						errorMessage = getResources().getString(R.string.connection_timeout_exception);							
					}
				}

				// The error line appears only when this task showed its progress view, that is,
				// when nothing was cached.
				if(progressView!=null&&progressView.getVisibility()==View.VISIBLE){
					progressView.setVisibility(View.GONE);						
					if(cachedInboxItems.size() ==0 && inboxItems.size()==0){
						if(errorMessage.equalsIgnoreCase("")){
							errorMessage = getResources().getString(R.string.server_unreachable);
						}
						contentStats.setText(errorMessage);
						CollapseAnimation collapseAnimation = new CollapseAnimation(contentStats,1000,CollapseAnimation.EXPAND);
						collapseAnimation.setStartHeight(contentStats.getHeight());
						contentStats.startAnimation(collapseAnimation);
					}
				}
			}catch(Exception e){
				Utils.logException(e, "GetInboxContent-PostExec1","ListActivity");
			}
			// Inbox paging is armed after the first page, whatever the outcome.
			canLoadMoreInbox = true;
			try{
				
				if(getListAdapter()!=null){
					getListAdapter().notifyDataSetChanged();
				}
				swipeRefresh.setRefreshing(false);
			}catch(Exception e){
				Utils.logException(e, "GetInboxContent-PostExec2","ListActivity");
			}
		}	


		@Override
		public void onPreExecute() {
			super.onPreExecute();
			try{
				// No cache: show the progress view. With cached rows on screen, the adapter is
				// refreshed or created so they stay visible during the load.
				if((cachedInboxItems != null && cachedInboxItems.size() == 0) || cachedInboxItems.isEmpty()){
					try
					{
						progressView.setVisibility(View.VISIBLE);
					
					}catch(Exception e)
					{
						progressView.setVisibility(View.VISIBLE);
					}
				}else if(cachedInboxItems!=null && cachedInboxItems.size() > 0 && displayItems.size() > 0){
					if (getListAdapter()!=null) {
						getListAdapter().notifyDataSetChanged();
					}else {
						setListAdapter(new ListAdapter2(ListActivity.this,ListActivity.this,0,displayItems,appInfo));
						mainListView.setAdapter(getListAdapter());
					}

				}
			}catch(Exception e){
				Utils.logException(e, "GetInboxContent-PreExec","ListActivity");
			}
		}
	}


	/**
	 * Runs a search for query. A category search asks for the first 10 items of categoryId and an
	 * inbox search for 15 inbox items, both with the active filter code. Hits are added to
	 * searchResults without repeated cids and shown by onPostExecute.
	 */
	public class SearchCategoryContentTask extends AsyncTask<String, Void,String>{
		
		public String query = "";
		public String responseText;
		public GifImageView progressView;

		public SearchCategoryContentTask(String query) {
			this.query = query;
			progressView=(GifImageView) findViewById(R.id.thumbnailprogress);
		}

		@Override
		public String doInBackground(String... params) {
			deviceId = AppState.getInstance().getDeviceId(ListActivity.this);
			screenName  = DBManager.getInstance().getUserIdByDevice(deviceId);
			try {
				if(!AppState.getInstance().isInbox()){
					JSONObject communityJson = new JSONObject();
					JSONObject userJSON = new JSONObject();
					communityJson.put("type", "shortContentJson");
					
					userJSON.put("cat_id",categoryId);
					userJSON.put("uid",  DBManager.getInstance().getUserIdByDevice(deviceId));
					userJSON.put("channel_id", DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()),getApplicationContext()));
					userJSON.put("start_index", "0");
					userJSON.put("expected_size","10");
					userJSON.put("filter_type", AppState.getInstance().getLocale());
					userJSON.put("search_text", query);
					communityJson.put("data", userJSON);

					String userResponse = communityJson.toString();
					if(Utils.isNetworkUsable(ListActivity.this)){
						responseText = categoryManager.postRequest(userResponse, "GetCategoryContent.aspx",276);
						if(responseText!=null&&!responseText.equals("offline")&&!responseText.equals("timedout")){
							JSONObject jsonObject=new JSONObject(responseText);
							try{
								Integer.parseInt(jsonObject.optString("total_result_count"));
							}catch(NumberFormatException e){
							}
							try{ 
								if(jsonObject.has("module_content")){	
									JSONArray contentList = jsonObject.optJSONArray("module_content");
									if(contentList !=null){
										// An empty result becomes {"resp":"4"} with an unknown
										// total.
										if(contentList.length()<=0){
											getResources().getString(R.string.no_content);
											responseText="{\"resp\":\"4\"}";
											totalResultCount=-1;
										}else{
											for(int i=0;i<contentList.length();i++){
												JSONObject contentJson = (JSONObject) contentList.get(i);
												String cid = contentJson.optString("cid");
												DataVO dataVO=categoryManager.parseContent(AppState.getInstance().getContent().getMap(),contentJson, cid,false,true,false,"","");
												
												// Each parsed item joins searchResults only if its
												// cid isn't there yet.
												if (!Utils.containsCid(searchResults, dataVO.getCid())) {
													searchResults.add(dataVO);
												}
											}
										}
									}
								}
							}catch( Exception e ) {
							}
							// displayLimit becomes min(hits, 10).
							if(searchResults.size()<10){
								displayLimit = searchResults.size();
								Utils.logByLevel("d", "limit to show=",""+displayLimit);
							}else{
								displayLimit = 10;
							}
						}
					}else{
						responseText="offline";
					}
					return responseText;
				}
				JSONObject inboxJosn = new JSONObject();
				String channelId = DBManager.getInstance().getChannelId(
						AppState.getInstance().getDeviceId(getApplicationContext()),
						getApplicationContext());
				inboxJosn.put("inbox_id", "0");
				inboxJosn.put("uid", DBManager.getInstance().getUserIdByDevice(deviceId));
				inboxJosn.put("channel_id", channelId);
				inboxJosn.put("inbox_count", "15");
				inboxJosn.put("filter_type", AppState.getInstance().getLocale());
				inboxJosn.put("search_text", query);
				String userResponse = inboxJosn.toString();
				if(Utils.isNetworkUsable(ListActivity.this)){
					responseText = categoryManager.postRequest(userResponse, "ContentInbox.aspx",276);
					if(responseText!=null&&!responseText.equals("offline")&&!responseText.equals("timedout")){
						JSONObject jsonObject=new JSONObject(responseText);
						try{ 
							if(jsonObject.has("moduleInbox")){	
								JSONArray contentList = jsonObject.optJSONArray("moduleInbox");
								if(contentList !=null){
									if(contentList.length()<=0){
										getResources().getString(R.string.no_content);
										responseText="{\"resp\":\"4\"}";
										totalResultCount=-1;
									}else{
										for(int i=0;i<contentList.length();i++){
											// Inbox entries nest the item under content_json.
											JSONObject contentJson = ((JSONObject) contentList.get(i)).optJSONObject("content_json");
											String cid = contentJson.optString("cid");
											DataVO dataVO=categoryManager.parseContent(AppState.getInstance().getContent().getMap(),contentJson, cid,false,true,false,"","");
											
											if (!Utils.containsCid(searchResults, dataVO.getCid())) {
												searchResults.add(dataVO);
											}
										}
									}
								}
							}
						}catch( Exception e ) {
						}
						if(searchResults.size()<10){
							displayLimit = searchResults.size();
							Utils.logByLevel("d", "limit to show=",""+displayLimit);
						}else{
							displayLimit = 10;
						}
						return responseText;
					}
				}else{
					responseText="offline";
				}
				return responseText;
			} catch (Exception e) {

				Utils.logExceptionDetails(9078, "Error SearchCategoryContentAsync in ListActivity: Community.aspx" +e.toString(),AppState.getInstance().getDeviceId(ListActivity.this),ListActivity.this,e);
				return null;
			}
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both branches handle the result the same way, except that a null result shows no
			// content for categories and no search results for the inbox.
			if(!AppState.getInstance().isInbox()){
				try {
					JSONObject json = null;
					String contentInfoText = "";
					if (result == null) {
						contentInfoText = getResources().getString(R.string.no_content);
						contentStats.setText(contentInfoText);
					} else {
						if (result.equals("offline")) {
							contentInfoText = getResources().getString(R.string.you_are_offline);
							contentStats.setText(contentInfoText);
						} else if (!result.equals("timedout")) {
							try {
								json = new JSONObject(result);
							} catch (Exception e) {
							json = null;
							}
							// resp "0" or "1" means server unreachable. Any other resp shows the
							// no-results text and attaches the current, possibly empty,
							// searchResults. Without a resp the hits are shown and category paging
							// is re-armed.
							if (json.has("resp")) {
								if (json.optString("resp").equals("0") || json.optString("resp").equals("1")) {
									contentInfoText = getResources().getString(R.string.server_unreachable);
									contentStats.setText(contentInfoText);
								} else {
									contentInfoText = getResources().getString(R.string.no_searchContent_available);
									contentStats.setText(contentInfoText);
									setSearchAdapter(searchResults,false);
								}
							} else {
								if(searchResults.size()>0){							
									if(progressView!=null&&progressView.getVisibility() == View.VISIBLE){
										progressView.setVisibility(View.GONE);
									}	
									if(contentStats.getVisibility() == View.VISIBLE && contentStats.getText().equals(getResources().getString(R.string.no_searchContent_available))){
										contentStats.setVisibility(View.GONE);
									}
									setSearchAdapter(searchResults,false);
								}

								Utils.logByLevel("d", "size of mainVo list","="+displayItems.size());

								canLoadMoreCategory = true;
							}
						} else {
							contentInfoText = getResources().getString(R.string.connection_timeout_exception);
							contentStats.setText(contentInfoText);
						}


						// Offline, timeout or any resp also clears the filter code, hides the
						// filter notice and expands the stats bar.
						if (result.equals("offline")|| result.equals("timedout")
								||(json != null && json.has("resp"))) {

							CollapseAnimation collapseAnimation = new CollapseAnimation(contentStats,1000,CollapseAnimation.EXPAND);
							AppState.getInstance().setLocale("");
							collapseAnimation.setStartHeight(contentStats.getHeight());
							contentStats.startAnimation(collapseAnimation);
							filterText.setVisibility(View.GONE);
							if(progressView!=null&&progressView.getVisibility() == View.VISIBLE){
								progressView.setVisibility(View.GONE);
							}	
						}

						// The footer is removed when all hits fit within displayLimit, for example
						// 8 hits with a limit of 8; 15 inbox hits with a limit of 10 keep it.
						if(searchResults.size()<=displayLimit){
							
							if(contentStats.getVisibility()==View.VISIBLE&&!result.equals("offline")&&!result.equals("timedout")&&(json != null && !json.has("resp"))){
								CollapseAnimation collapseAnimation = new CollapseAnimation(contentStats,500,CollapseAnimation.COLLAPSE);
								collapseAnimation.setStartHeight(contentStats.getHeight());
								contentStats.startAnimation(collapseAnimation);
								
							}
							mainListView.removeFooterView(footerView);
						}
					}
				}catch(Exception e){

					Utils.logExceptionDetails(9078, "Error PostExecute SearchCategoryContentAsync in ListActivity: Community.aspx" +e.toString(),AppState.getInstance().getDeviceId(ListActivity.this),ListActivity.this,e);
				}
			}else
			{
				try {
					JSONObject json = null;
					String contentInfoText = "";
					if (result == null) {
						contentInfoText = getResources().getString(R.string.no_searchContent_available);
						contentStats.setText(contentInfoText);
					} else {
						if (result.equals("offline")) {
							contentInfoText = getResources().getString(R.string.you_are_offline);
							contentStats.setText(contentInfoText);
						} else if (!result.equals("timedout")) {
							try {
								json = new JSONObject(result);
							} catch (Exception e) {
							json = null;
							}
							if (json.has("resp")) {
								if (json.optString("resp").equals("0") || json.optString("resp").equals("1")) {
									contentInfoText = getResources().getString(R.string.server_unreachable);
									contentStats.setText(contentInfoText);
								} else {
									contentInfoText = getResources().getString(R.string.no_searchContent_available);
									contentStats.setText(contentInfoText);
									setSearchAdapter(searchResults,false);
								}
							} else {
								if(searchResults.size()>0){							
									if(progressView!=null&&progressView.getVisibility() == View.VISIBLE){
										progressView.setVisibility(View.GONE);
									}	
									if(contentStats.getVisibility() == View.VISIBLE && contentStats.getText().equals(getResources().getString(R.string.no_searchContent_available))){
										contentStats.setVisibility(View.GONE);
									}
									setSearchAdapter(searchResults,false);
								}

								Utils.logByLevel("d", "size of mainVo list","="+displayItems.size());

								canLoadMoreCategory = true;
							}
						} else {
							contentInfoText = getResources().getString(R.string.connection_timeout_exception);
							contentStats.setText(contentInfoText);
						}


						if (result.equals("offline")|| result.equals("timedout")
								||(json != null && json.has("resp"))) {

							CollapseAnimation collapseAnimation = new CollapseAnimation(contentStats,1000,CollapseAnimation.EXPAND);
							AppState.getInstance().setLocale("");
							collapseAnimation.setStartHeight(contentStats.getHeight());
							contentStats.startAnimation(collapseAnimation);
							filterText.setVisibility(View.GONE);
							if(progressView!=null&&progressView.getVisibility() == View.VISIBLE){
								progressView.setVisibility(View.GONE);
							}	
						}

						if(searchResults.size()<=displayLimit){
							
							if(contentStats.getVisibility()==View.VISIBLE&&!result.equals("offline")&&!result.equals("timedout")&&(json != null && !json.has("resp"))){
								CollapseAnimation collapseAnimation = new CollapseAnimation(contentStats,500,CollapseAnimation.COLLAPSE);
								collapseAnimation.setStartHeight(contentStats.getHeight());
								contentStats.startAnimation(collapseAnimation);
								
							}
							mainListView.removeFooterView(footerView);
						}
					}
				}catch(Exception e){

					Utils.logExceptionDetails(9078, "Error PostExecute SearchCategoryContentAsync in ListActivity: Community.aspx" +e.toString(),AppState.getInstance().getDeviceId(ListActivity.this),ListActivity.this,e);
				}
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			try {
				// The new-content banner is dismissed, and searchQuery takes the query so later
				// category paging continues this search.
				if(newContentSection.getVisibility()==View.VISIBLE) {
					newContentSection.setVisibility(View.GONE);
					newContentSection.startAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.zoom_out));
				}
				searchQuery = query;
				progressView.setVisibility(View.VISIBLE);
			}catch(Exception e) {

			}


		}

	}
}
