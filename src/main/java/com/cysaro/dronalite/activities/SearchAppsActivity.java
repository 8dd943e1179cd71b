/*
 * Shows a searchable list of categories and actions taken from the app metadata. onCreate inflates
 * the layout itself so a global-layout listener can watch for the soft keyboard. It then loads the
 * metadata from DBManager on a background thread into the shared Utils.appMeta and continues on
 * the UI thread in onCategoriesLoaded. That step builds the merged, sorted list, attaches the
 * adapter and hides the spinner, and only then opens the keyboard, enables the search field with
 * its text watcher and applies any "query" extra, so typed text is filtered only once an adapter
 * exists. A finish receiver is registered on each resume and unregistered in onDestroy, so the
 * "finish_all_activities_close_app" broadcast closes the screen.
 */
package com.cysaro.dronalite.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.mondelezphil.R;

import app.adapters.CategoryListAdapter;
import app.db.DBManager;
import com.bumptech.glide.Glide;
import app.notification.AppState;
import app.notification.StatusBars;

import java.util.ArrayList;
import java.util.Locale;

public class SearchAppsActivity extends AbstractAppPauseActivity implements OnClickListener{

	public RelativeLayout topBar,backSection,closeSearchSection;
	public EditText searchField;
	public ArrayList<CategoryVO> categories;
	public ListView categoryList;
	public CategoryListAdapter categoryAdapter;
	public AppVO appVo;
	public SearchAppsFinishReceiver finishReceiver; 
	public TextView noResultText;
	public ProgressBar progressBar;
	public SharedPreferences prefs;
	public ImageView backButton;
	public Typeface lightTypeface, mediumTypeface;
	public View rootView;
	/**
	 * Sizes of the category and action arrays at load time; onCategoriesLoaded merges only when at
	 * least one is above zero.
	 */
	public int categoryCount=0, actionCount=0;
	
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inflated by hand and kept in rootView because registerKeyboardListener measures the
		// visible window frame through this root.
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_search_apps, null, false);
		setContentView(rootView); 
		registerKeyboardListener();
		
		appVo = AppState.getInstance().getMeta()
				.getApplicationVO();
		bindViews();
		
		// categories load from the db

		(new Thread(new Runnable() {

			@Override
			public void run()
			{
				// Runs off the UI thread; Utils.appMeta is shared static state, and
				// onCategoriesLoaded reads it only after this assignment because it is posted
				// afterwards.
				Utils.appMeta = DBManager.getInstance().getMetaData();

				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						onCategoriesLoaded();
					}
				});

			}
		})).
		start();
		
		StatusBars.applyStatusBarStyle(this);
		
		boolean tablet = getResources().getBoolean(R.bool.isTablet);
		if(!tablet){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
	}
	
	
	public final void bindViews() {
		
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		// The spinner shows and the search field stays disabled until onCategoriesLoaded has
		// attached the adapter.
		progressBar.setVisibility(View.VISIBLE);
		searchField = (EditText) findViewById(R.id.seach_text);
		searchField.setEnabled(false);
		categoryList = (ListView) findViewById(R.id.category_listview);
		topBar = (RelativeLayout) findViewById(R.id.top_bar);
		backSection = (RelativeLayout) findViewById(R.id.backSection);
		closeSearchSection = (RelativeLayout) findViewById(R.id.closeSearchSection);
		backButton = (ImageView) findViewById(R.id.back);
		noResultText = (TextView) findViewById(R.id.noResultFoundText);
		
		lightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_ExtraLight.ttf");
		mediumTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf");
		
		searchField.setTypeface(lightTypeface);
		noResultText.setTypeface(mediumTypeface);
		finishReceiver = new SearchAppsFinishReceiver();
		
		int height = getWindowManager().getDefaultDisplay().getHeight();
		boolean tablet = getResources().getBoolean(R.bool.isTablet);
		// Top bar height is a share of the display height: 6% on a tablet in portrait and 9%
		// otherwise, e.g. a 2000 px display gives 120 or 180.
		if(tablet && getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT){
			topBar.getLayoutParams().height = (int) (height * 0.06);
		} else {
			int statusBarHeight = (int) (height* 0.09);
			topBar.getLayoutParams().height = statusBarHeight;
		}
		
		// A header color is applied only when it is non-empty and not the literal text "null";
		// dark mode replaces it with a fixed dark color, and otherwise the stored value is parsed
		// as hex digits after "#".
		if (appVo.getHeaderColor() != null
					&& !appVo.getHeaderColor().equals("")
					&& !appVo.getHeaderColor().equalsIgnoreCase("null")) {
				if(Utils.isDarkModeEnabled(this))
					topBar.setBackgroundColor(Color.parseColor("#" +"1D1D1D"));
				else
					topBar.setBackgroundColor(Color.parseColor("#"+ appVo.getHeaderColor()));
		}

		
		// Either a DARK header style or system dark mode switches the back arrow to its white
		// icon.
		if (appVo.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
			backButton.setImageResource(R.drawable.app_back_icon_white);
		}
		
		categoryList.setDivider(null);
		categoryList.setDividerHeight(0);
		searchField.requestFocus();
		
		backSection.setOnClickListener(this);
		closeSearchSection.setOnClickListener(this);
		
	}
    
    public void onCategoriesLoaded(){
    	
    	// A fresh list is built on each call; when both counts are zero it stays empty, and the
    	// adapter is still attached with no rows.
    	categories = new ArrayList<CategoryVO>();
		
		// what are the categories and actions to be displayed
		categoryCount = Utils.appMeta.getCategoryarray().size();
		actionCount = Utils.appMeta.getActionarray().size();

		// temp list to merge categories and actions
		if (categoryCount > 0 || actionCount > 0){
			mergeCategories(Utils.appMeta.getCategoryarray(), categories);
			Utils.sortCategories(categories);
		}
		
		categoryAdapter = new CategoryListAdapter(SearchAppsActivity.this, categories);
		categoryList.setAdapter(categoryAdapter);
		progressBar.setVisibility(View.GONE);
		
		// The watcher is added before applyQueryFromIntent so that setting a preset query fires it
		// and filters the list at once.
		showKeyboard();
		addSearchWatcher();
		applyQueryFromIntent();
    	
    }
	
	/**
	 * Clears dest and copies every entry of c into it, then appends every action from
	 * Utils.appMeta rather than from a parameter, also adding each action to the shared
	 * Utils.categoryList. A background thread then asks Glide to preload, at 500 by 500, the image
	 * of each entry in Utils.categoryList with a non-null URL. Returns dest itself.
	 */
	public final ArrayList<CategoryVO> mergeCategories(ArrayList<CategoryVO> c, ArrayList<CategoryVO> dest) { 
		
		// creating proper structure for listview
		dest.clear();
		
		for(int i=0; i< c.size(); i++) {
			
			CategoryVO category = c.get(i);
			dest.add(c.get(i));
		}
		
		for(int i=0; i< Utils.appMeta.getActionarray().size(); i++) {
			CategoryVO action = Utils.appMeta.getActionarray().get(i);
			dest.add(action);

			// maintain a category list to load images
			Utils.categoryList.add(action);
		}
		
		
		// preloading all images in categoryList
				(new Thread(new Runnable() {

					@Override
					public void run() {

						if (Utils.categoryList.size() > 0) {
							for (int i = 0; i < Utils.categoryList.size(); i++) {

								CategoryVO vo = Utils.categoryList.get(i);

								// do it only if icon is present for category
								if (vo != null && vo.getImageUrl() != null) {
									Glide.with(getApplicationContext()).load(
											vo.getImageUrl())
											.preload(500, 500);
								}
							}
						}

					}
				})).start();
		return dest;
	}
	
	/**
	 * An empty list hides the list view and shows the no-result text; a null or non-empty list
	 * shows the list and hides the text.
	 */
	public void updateEmptyState(ArrayList<CategoryVO> categories){
		
		if (categories != null && categories.size() == 0)
		{

			categoryList.setVisibility(View.GONE);
			noResultText.setVisibility(View.VISIBLE);

		} else {

			categoryList.setVisibility(View.VISIBLE);
			noResultText.setVisibility(View.GONE);

		}
		
	}
	
	public final void showKeyboard() {
		// Shows Keyboard
		searchField.requestFocus();
		// The handler is created on the UI thread, so the delayed runnable runs there; the 500 ms
		// wait lets the field take focus before the keyboard is requested.
		Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
        public void run() {

               InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
               if(imm!=null){
            	   imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
               }
        		}
        }, 500);
	}

	public void registerKeyboardListener() {

		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();  
						rootView.getWindowVisibleDisplayFrame(r);
						int screenHeight = rootView.getRootView().getHeight();
						// r.bottom is the position above soft keypad or
						// device button.
						// if keypad is shown, the r.bottom is smaller than that
						// before.
						int keypadHeight = screenHeight - r.bottom;
						if(keypadHeight > screenHeight * 0.15){// 0.15 ratio is perhaps enough to determine keypad height.

							searchField.setCursorVisible(true);
						}else{
							searchField.setCursorVisible(false);
						}
					}
				});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		
		case R.id.backSection:
			closeScreen();
			break;
			
		case R.id.closeSearchSection:
			// A tap with text clears it, and the watcher then hides the results list; a tap on an
			// empty field hides the keyboard and the close button itself.
			if(searchField.length() == 0){
				InputMethodManager ip = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				ip.hideSoftInputFromWindow(searchField.getWindowToken(),
						0);
				closeSearchSection.setVisibility(View.GONE);
			} else {
				searchField.setText("");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int height = getWindowManager().getDefaultDisplay().getHeight();

		// Ignores the tablet flag: any change to portrait uses 6% of the display height and
		// landscape uses 9%; other orientation values leave the height as it was.
		if(newConfig.orientation== Configuration.ORIENTATION_PORTRAIT){
			topBar.getLayoutParams().height = (int) (height * 0.06);
		} else if(newConfig.orientation== Configuration.ORIENTATION_LANDSCAPE){
			topBar.getLayoutParams().height = (int) (height * 0.09);
		} 
	}

	/**
	 * Uses the same slide-out animation as back navigation.
	 */
	public final void closeScreen() {
		finish();
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_right);
	}
	
	/**
	 * Static accessors that take the instance; the text watcher reaches the field, the list and
	 * the close button through them.
	 */
	public static EditText getSearchField(SearchAppsActivity obj) {
		return obj.searchField;
	}
	
	public static ListView getResultsList(SearchAppsActivity obj) {
		return obj.categoryList;
	}
	
	public static RelativeLayout getCloseSearchSection(SearchAppsActivity obj) {
		return obj.closeSearchSection;
	}
	/*
	 * SearchApps activity finish receiver
	 */
	public class SearchAppsFinishReceiver extends BroadcastReceiver {
		/**
		 * Any other action is ignored; an exception, such as one from a null action, is swallowed.
		 */
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals("finish_all_activities_close_app")) {
					finish();
				}
			} catch (Exception e) {

			}
		}
	}


	/*
	 * Register Finish receiver broadcast.
	 */
	private void registerFinishReceiver() {
		try {
			IntentFilter filter = new IntentFilter();
			// The filter matches only the close-app action at priority 1 and is registered through
			// the Utils local-receiver helper on every resume; failures are dropped silently.
			filter.setPriority(1);
			filter.addAction("finish_all_activities_close_app");
			Utils.registerLocalReceiver(this, filter, finishReceiver);
		} catch (Exception e) {

		} 
	}
	
	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy, balancing the registration in onResume.
		Utils.unregisterLocalReceiver(this, finishReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		Utils.handleActivityPause(this);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// The tracker, the receiver and the Utils pause/resume handling all run before
		// super.onResume, with the preferences re-read from "pause_resume_info_Pref" each time.
		Utils.initializeTracker();
		registerFinishReceiver();
		prefs = getSharedPreferences("pause_resume_info_Pref",Context.MODE_PRIVATE);
		Utils.handlePauseResume(this, prefs);
		
		super.onResume();
	}

	/**
	 * It takes care of listening to search field changes
	 */
	public final void addSearchWatcher() {
		
		// Enabled only here, after the adapter exists, so text reaches filterCategories only once
		// loading has finished.
		searchField.setEnabled(true);
		
		searchField.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				// get text written in filed
				String enteredPart = getSearchField(SearchAppsActivity.this)
						.getText().toString()
						.toLowerCase(Locale.getDefault());
				if (enteredPart.length() == 0)
				{
					getResultsList(SearchAppsActivity.this)
							.setVisibility(View.GONE);
				}
				else
				{

					getCloseSearchSection(SearchAppsActivity.this).setVisibility(View.VISIBLE);
					getResultsList(SearchAppsActivity.this)
							.setVisibility(View.VISIBLE);

					// search through list
					categoryAdapter
							.filterCategories(enteredPart);

					// setting list height to big value for scrolling
					getResultsList(SearchAppsActivity.this)
							.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count)
			{
			}
		});
	}
	
	public final void applyQueryFromIntent()
	{
		// if coming from right hand side menu
		if (getIntent().getExtras() != null)
		{
			// The "query" extra defaults to empty, and only a non-empty value is written into the
			// field, which fires the watcher's filtering.
			String query = getIntent().getExtras().getString("query", "");
			
			if (!query.isEmpty())
			{
				searchField.setText(query);
			}
		}
	}
	
}
