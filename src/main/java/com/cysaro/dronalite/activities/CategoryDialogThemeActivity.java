/*
 * Shows one parent category's visible child categories and action buttons as a dialog-styled grid,
 * and launches the matching screen when a cell is tapped. onCreate calls init, which reads the
 * "catname" and "catid" extras and builds the adapter. The adapter loads stored meta from
 * DBManager, picks the parent whose id matches categoryId, and fills the shared categoryList. A
 * tap clears that item's "new" flags, opens ActionButtonWebview, NativeAppConnect or ListActivity,
 * and writes the updated parent back to meta. onStop clears every remaining "new" flag under the
 * parent, and FinishAllReceiver closes the screen when the app-wide finish broadcast arrives.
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
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.mondelezphil.R;

import app.db.AppInitializer;
import app.db.DBManager;
import common.imageloader.ImageLoader;
import common.imageloader.ImageLoader.ImageCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import app.notification.AppState;

import java.util.ArrayList;

public class CategoryDialogThemeActivity extends AbstractAppPauseActivity implements OnClickListener, ImageCallback {

	public GridView gridView;
	public RelativeLayout fullScreenLayout, closeSection;
	/**
	 * Drives both setNumColumns and the border arithmetic in getView, so changing it changes which
	 * cells count as the last row.
	 */
	public int gridColumns = 3;
	public int screenWidth, screenHeight;
	public TextView menuTitleView;
	public String categoryName = "";
    /**
     * Replaced by the matching parent in populateVisibleCategories; updateCategoryInMeta edits
     * this object and stores it back into meta.
     */
    public CategoryVO currentCategory;
	public String categoryId = "";
    /**
     * Shared by the adapter, reloadCategories and refreshAdapter; populateVisibleCategories clears
     * and refills it in place rather than replacing it.
     */
    public ArrayList<CategoryVO> categoryList = new ArrayList<CategoryVO>();
    public Typeface itemTypeface, boldTypeface, lightTypeface;
    public TextView noCategoriesView;
    public FinishAllReceiver finishReceiver;
    
    public SharedPreferences pauseResumePrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		try {
			// Every failure in setup, including one in init or the adapter's database read, is
			// caught and logged under code 9079, so the activity stays open with whatever views
			// were already set.
			super.onCreate(savedInstanceState);	
			AppInitializer.initialize(this);
			finishReceiver = new FinishAllReceiver();
			currentCategory = new CategoryVO();
			AppState.getInstance().getMeta().getApplicationVO();
			setContentView(R.layout.category_dialog_activity);
			// Phones are locked to portrait, while tablets may rotate and reach
			// onConfigurationChanged.
			if (!getResources().getBoolean(R.bool.isTablet)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			 
			init();
			// Pairs with the zoom_out used in onBackPressed and the close button, so the dialog
			// zooms in on open and out on close.
			this.overridePendingTransition(R.anim.zoom_in, 0); 

		} catch (Exception e) {
			Utils.logExceptionDetails(9079, "Error in CategoryDialogThemeActivity:" + e.toString(), AppState.getInstance().getDeviceId(this), CategoryDialogThemeActivity.this,e); 
		}
	}

	public final void init() {
						
		fullScreenLayout = (RelativeLayout) findViewById(R.id.fullScreen);
		closeSection = (RelativeLayout) findViewById(R.id.closeSection);
		menuTitleView = (TextView) findViewById(R.id.menuTitle);  
		noCategoriesView = (TextView) findViewById(R.id.txtNoCategories);
		gridView = (GridView) findViewById(R.id.gridView);
		
		// Without extras, categoryName and categoryId stay empty, and the grid only fills if a
		// parent's id matches the empty string.
		if (getIntent() != null && getIntent().getExtras() != null) {
			categoryName = Utils.decodeUnicodeEscapes(getIntent().getExtras().getString("catname"));
			categoryId = Utils.decodeUnicodeEscapes(getIntent().getExtras().getString("catid"));
			menuTitleView.setText(categoryName);	
		}
		
		gridView.setNumColumns(gridColumns);
		// Building the adapter performs the database read and filtering, so categoryList is filled
		// by the time the empty check below runs.
		gridView.setAdapter(new CategoryGridAdapter(this));
		
		// getView reads itemTypeface, but the grid lays out its cells only after onCreate returns,
		// so loading fonts after setAdapter still styles the cells.
		loadFonts();
		setupLayoutSize();
		setupCloseSection();
		
		// The empty message is only ever made visible here; when there are items it keeps whatever
		// visibility the layout declares.
		if (gridView.getAdapter().getCount() == 0) {
			noCategoriesView.setVisibility(View.VISIBLE);
		}
	}
	
	public final void setupCloseSection() {

		closeSection.setOnClickListener(this);
		closeSection.setBackgroundResource(R.drawable.button_pressed);
		
	 }

	/**
	 * Sizes the dialog from the current display; it is called again on configuration change so the
	 * size follows rotation.
	 */
	public final void setupLayoutSize() {

		// setting height and width of full screen layout

		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		// Leaves a 20dp margin across the width; for example, a 1080px wide screen where 20dp is
		// 60px gives 1020px.
		fullScreenLayout.getLayoutParams().width = screenWidth - Utils.dpToPx(CategoryDialogThemeActivity.this, 20);
		// Height is the screen height divided by 1.3 and truncated, so a 1920px tall screen gives
		// 1476px.
		fullScreenLayout.getLayoutParams().height = (int) (screenHeight / 1.3);
	}

	public final void loadFonts() {
		lightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
		itemTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
		boldTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
		menuTitleView.setTypeface(boldTypeface);
		noCategoriesView.setTypeface(lightTypeface);
	}

	@Override
	public void onBackPressed() {
		
		finish();
		overridePendingTransition(0, R.anim.zoom_out);		
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.closeSection:
			finish();
			overridePendingTransition(0, R.anim.zoom_out);
			break;
		}
	}
	
	/**
	 * Finishes this activity when the finish-all action arrives; it is registered in onResume and
	 * unregistered in onDestroy.
	 */
	public class FinishAllReceiver extends BroadcastReceiver{
		
		@Override
        public void onReceive(Context context, Intent intent){
                
			try {
	        	// A broadcast with no action throws here, and the catch logs it instead of
	        	// crashing.
	        	if(intent.getAction().equals("finish_all_activities_close_app")){
	               finish();
	            }	
			} catch (Exception e) {
				Utils.logExceptionDetails(9079, "Error in onReceive CategoryDialogThemeActivity:" + e.toString(), AppState.getInstance().getDeviceId(CategoryDialogThemeActivity.this), CategoryDialogThemeActivity.this,e); 
			}
	    }  
		
	}
	
	@Override
	public void onStop() {
		
		// Runs before super.onStop so the cleared flags are saved whenever the screen leaves view,
		// not only after a tap.
		clearNewCategoryLabels();
		
		super.onStop();
	}
	
	/**
	 * For the stored parent whose id matches categoryId ignoring case, this clears the "new" flag
	 * on its children and recomputes the parent's own new-content state, then saves meta.
	 */
	public final void clearNewCategoryLabels(){
		
		try {
			MetaVO meta = DBManager.getInstance().getMetaData();
			
			for(int i = 0; i < meta.getActionarray().size(); i++){
				
				if(meta.getActionarray().get(i).getCategoryId().equalsIgnoreCase(categoryId)){
					
					boolean isHaveExistingNewContent = false;
					for(int k = 0; k < meta.getActionarray().get(i).getCategoryarray().size(); k++) {
	        			// A child flagged new has all three flags reset; a child only flagged
	        			// newCatContent keeps that flag and is caught by the check below.
	        			if(meta.getActionarray().get(i).getCategoryarray().get(k).isNewCategory()){
	        				meta.getActionarray().get(i).getCategoryarray().get(k).setNewCategory(false);
	        				meta.getActionarray().get(i).getCategoryarray().get(k).setSeen(true);
	        				meta.getActionarray().get(i).getCategoryarray().get(k).setNewCatContent(false);
	            		}
	        			
	        			// For example, with child A flagged new and child B carrying only
	        			// newCatContent, A is cleared but B keeps its flag, so the parent ends
	        			// with newCatContent true and seen false.
	        			if(meta.getActionarray().get(i).getCategoryarray().get(k).isNewCatContent())
	        				isHaveExistingNewContent = true;		
					}
					
        			for(int p = 0; p < meta.getActionarray().get(i).getActionarray().size(); p++) {
	        			if(meta.getActionarray().get(i).getActionarray().get(p).isNewCategory()){
	        				meta.getActionarray().get(i).getActionarray().get(p).setNewCategory(false);
	        				meta.getActionarray().get(i).getActionarray().get(p).setSeen(true);
	        				meta.getActionarray().get(i).getActionarray().get(p).setNewCatContent(false);
	            		}
	        			
	        			if(meta.getActionarray().get(i).getActionarray().get(p).isNewCatContent())
	        				isHaveExistingNewContent = true;		
        			}
        			
        			if(isHaveExistingNewContent){
        				meta.getActionarray().get(i).setNewCatContent(true);
        				meta.getActionarray().get(i).setSeen(false);
        			}else{
        				meta.getActionarray().get(i).setNewCatContent(false);
        				meta.getActionarray().get(i).setSeen(true);
        			}
				}
	        	
			}
        	      	       
        	// Meta is saved even when no parent matched, in which case it is written back
        	// unchanged.
        	DBManager.getInstance().insertMetaData(meta);
			
		} catch (Exception e) {
			Utils.logException(e, "HideAllNewCategoryLables", CategoryDialogThemeActivity.class.getSimpleName());
		}
		
	}
	
	/**
	 * Applies a tapped item's changes to currentCategory and stores that parent back into meta; it
	 * relies on populateVisibleCategories having set currentCategory.
	 */
	public final void updateCategoryInMeta(CategoryVO item){
		
		try {
			MetaVO meta = DBManager.getInstance().getMetaData();
			
			for(int i = 0; i < currentCategory.getCategoryarray().size(); i++){			
        			if(currentCategory.getCategoryarray().get(i).isNewCategory()){
        				currentCategory.getCategoryarray().get(i).setNewCategory(false);
        				currentCategory.getCategoryarray().get(i).setSeen(true);
        				currentCategory.getCategoryarray().get(i).setNewCatContent(false);
            		}
        			
        			// The entry whose id matches the tapped item is swapped for the item object,
        			// at the same index, so its cleared flags reach the stored copy.
        			if(currentCategory.getCategoryarray().get(i).getCategoryId().equals(item.getCategoryId())){
    					currentCategory.getCategoryarray().remove(i);
    					currentCategory.getCategoryarray().add(i, item);
    				}
			}
			
			for(int i = 0; i < currentCategory.getActionarray().size(); i++){			
    			if(currentCategory.getActionarray().get(i).isNewCategory()){
    				currentCategory.getActionarray().get(i).setNewCategory(false);
    				currentCategory.getActionarray().get(i).setSeen(true);
    				currentCategory.getActionarray().get(i).setNewCatContent(false);
        		}
    			
    			if(currentCategory.getActionarray().get(i).getCategoryId().equals(item.getCategoryId())){
					currentCategory.getActionarray().remove(i);
					currentCategory.getActionarray().add(i, item);
				}
			} 
			
			for(int i = 0; i < meta.getActionarray().size(); i++){   
				// The matched parent is removed and currentCategory is appended, so the parent
				// moves to the end of the stored list; if no parent matches, nothing is saved.
				if(meta.getActionarray().get(i).getCategoryId().equalsIgnoreCase(categoryId)){	  
					meta.getActionarray().remove(i);
					meta.getActionarray().add(currentCategory);			
					DBManager.getInstance().insertMetaData(meta);
					return;
				}
			}		
		} catch (Exception e) {
			Utils.logException(e, "HideAllNewCategoryLables", CategoryDialogThemeActivity.class.getSimpleName());
		}
		
	}
	
	 @Override
	public void onLoadStart() {
		
	}

	@Override
	public void onLoadError() {
		
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, int imageMode, int imageWidth,
			int imageHeight, boolean fromDisk, String imagePath) {
		
	}

	public class CategoryGridAdapter extends BaseAdapter {

		public LayoutInflater inflater;
		public int itemWidth = 0, itemHeight = 0;
		public String layoutType = "grid";

		/**
		 * Loads meta, builds the visible list and sorts it once at construction; a new adapter is
		 * created in onConfigurationChanged so the list is rebuilt from stored data there too.
		 */
		public CategoryGridAdapter(Context context) {

			this.inflater = LayoutInflater.from(context);			 
			new ImageLoader(CategoryDialogThemeActivity.this);
			MetaVO metaData = DBManager.getInstance().getMetaData();
			populateVisibleCategories(metaData.getActionarray(), categoryList);
			Utils.sortCategories(categoryList);		
			// The list type from the application settings decides whether getView applies the grid
			// border backgrounds.
			layoutType = metaData.getApplicationVO().getCatListType();			
			itemWidth =  Utils.dpToPx(CategoryDialogThemeActivity.this,64);
			itemHeight = Utils.dpToPx(CategoryDialogThemeActivity.this,64);
		}
		
		/**
		 * Clears the "new" state on every item still flagged and redraws only when at least one
		 * item changed.
		 */
		public void refreshAdapter(){
							
			try {
				int count = 0;
				for (int i = 0; i < categoryList.size(); i++) {
					if(categoryList.get(i).isNewCategory()){
						categoryList.get(i).setNewCategory(false);
						categoryList.get(i).setSeen(true);
						categoryList.get(i).setNewCatContent(false);
						count++;
					}				
				}
				
				if(count > 0){
					((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
				}
					
			} catch (Exception e) {
				Utils.logException(e, "refreshAdapter", CategoryDialogThemeActivity.class.getSimpleName());
			}
			
									
		}

		@Override
		public int getCount() {
			return categoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return categoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so ids are not stable across reloads or sorting.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final CategoryVO category = (CategoryVO) getItem(position);

			if (convertView == null) {
				// Recycled cells are reused without re-inflating, so every visual property below
				// must be set on each call.
				convertView = inflater.inflate(R.layout.category_dialog_griditem, parent, false);
			}

			RelativeLayout imageLayout = (RelativeLayout) convertView.findViewById(R.id.imagelayout);
			RelativeLayout borderLayout = (RelativeLayout) convertView.findViewById(R.id.layoutWithBorder);
			RelativeLayout newCategorySection = (RelativeLayout) convertView.findViewById(R.id.newCategorySection);
			ImageView newContentSection = (ImageView) convertView.findViewById(R.id.imgNewContent);
			ImageThumbLayout imageView = (ImageThumbLayout) convertView.findViewById(R.id.gridimage); 
			TextView nameView = (TextView) convertView.findViewById(R.id.catname);

			// With any other list type the border background is not set here, so a recycled cell
			// keeps its previous one.
			if(layoutType.equalsIgnoreCase("grid")){
											
					// Lists of fewer than four items give every cell the bottom-open background.
					if(categoryList.size() < 4){
						borderLayout.setBackgroundResource(R.drawable.bottomendopen_new);	
					}else{
						// cells outside the last grid row get the open-ended stroke
						if (position < categoryList.size() - (categoryList.size()%gridColumns) && (position <= categoryList.size() - gridColumns || (categoryList.size()%gridColumns) == 0 || ((position + 1)%gridColumns) == 0) && (position < categoryList.size() - gridColumns || (categoryList.size()%gridColumns) != 0)){
								borderLayout.setBackgroundResource(R.drawable.openendedstroke);
						}else{
								borderLayout.setBackgroundResource(R.drawable.bottomendopen_new);								
						}		 
				    }		
			 }			
			 
			imageLayout.getLayoutParams().width = itemWidth;
			imageLayout.getLayoutParams().height = itemHeight;

			if (category != null) {

				// A badge shows only while the item is unseen, so setting seen to true hides both
				// badges even if the other flags stay on.
				if (!category.isSeen() && category.isNewCategory())
					newCategorySection.setVisibility(View.VISIBLE);
				else
					newCategorySection.setVisibility(View.GONE);
				
				if (!category.isSeen() && category.isNewCatContent())
					newContentSection.setVisibility(View.VISIBLE);
				else
					newContentSection.setVisibility(View.GONE);
				
				// Glide shows the placeholder image until the category image URL loads, and also
				// when it fails to load.
				DrawableTypeRequest<String> req = Glide.with(CategoryDialogThemeActivity.this).load(category.getImageUrl());			
				req.placeholder(R.drawable.categoryimage);
				req.into(imageView);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER); 
				nameView.setText(Utils.decodeUnicodeEscapes(category.getName()));

			}

			nameView.setTypeface(itemTypeface);

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {	
					
					// Reset before launching, so the next screen starts from a non-paused,
					// non-refreshing state.
					AppState.getInstance().setPaused(false);
					AppState.getInstance().setRefreshing(false);
					if (category != null) { 
						
						boolean isNewLabelExist = false;
						
						// Flags are cleared on the list object before navigation, so the returning
						// grid and the saved meta both show the item as seen.
						if(category.isNewCategory() || category.isNewCatContent()){
							category.setNewCategory(false);
							category.setNewCatContent(false);
							category.setSeen(true);
							isNewLabelExist = true;
						}
	
						if (category.getType().equals("action_button")) {
							
							Intent launchintent = new Intent(CategoryDialogThemeActivity.this, ActionButtonWebview.class);
							launchintent.putExtra("title", Utils.decodeUnicodeEscapes(category.getName()));
							launchintent.putExtra("url", category.getDesignation());
							// "localview" and "nativeview" are different values, so at most one of
							// these branches adds extras; the nativeview branch replaces the
							// intent and discards any extras added before it.
							if(category.getDescription().equalsIgnoreCase("localview")){								
								launchintent.putExtra("isLocalView", true);
								launchintent.putExtra("catId", categoryId);
								launchintent.putExtra("folderCategoryId", category.getCategoryId());
							}
							
							if(category.getDescription().equalsIgnoreCase("webview")){
								launchintent.putExtra("catId", categoryId);
								launchintent.putExtra("folderCategoryId", category.getCategoryId());
							}else if(category.getDescription().equalsIgnoreCase("nativeview")){
								
								launchintent = new Intent(CategoryDialogThemeActivity.this, NativeAppConnect.class);
								launchintent.putExtra("catId", category.getCategoryId());
								launchintent.putExtra("schemeUrl", category.getDesignation());
								launchintent.putExtra("dronaToNative", true);
							}
							// Added to whichever intent was finally chosen, the web view or the
							// native connector.
							launchintent.putExtra("actionbuttonscreentype", 2);
							Utils.startActivitySafely(CategoryDialogThemeActivity.this, launchintent, false);
							// Action buttons report their id in the last argument with "0" before
							// it, whereas plain categories below pass the id first and "0" last.
							Utils.startContentTask(CategoryDialogThemeActivity.this, "categoryAccessed", "", "GetCategoryContent.aspx", 9078, "0", category.getCategoryId());
	
						} else {
	
							AppState.getInstance().setUserId(category.getName());
							Intent adapterIntent = new Intent(CategoryDialogThemeActivity.this, ListActivity.class);
							adapterIntent.putExtra("categoryname", Utils.decodeUnicodeEscapes(category.getName()));
							adapterIntent.putExtra("categoryid", category.getCategoryId());
							adapterIntent.putExtra("categorydesc", Utils.decodeUnicodeEscapes(category.getDescription()));
							Utils.startActivitySafely(CategoryDialogThemeActivity.this, adapterIntent, false);
							Utils.startContentTask(CategoryDialogThemeActivity.this, "categoryAccessed", "", "GetCategoryContent.aspx", 9078, category.getCategoryId(), "0");
						}
						
						// Puts the updated item back at its own index and redraws so the badge
						// disappears at once.
						if(isNewLabelExist){
							for (int i = 0; i < categoryList.size(); i++) {
								if(categoryList.get(i).getCategoryId().equals(category.getCategoryId())){
									categoryList.remove(i);
									categoryList.add(i, category);							
									notifyDataSetChanged();
									break;
								}
							}
						}
						
						updateCategoryInMeta(category);
						
						// Runs after the save, so any other items still flagged new are cleared on
						// screen as well.
						refreshAdapter();
											
					}						
				}
			});

			return convertView;
		}	
		
	}
	
	/**
	 * Finds the parent whose id matches categoryId ignoring case and fills newCategoryList with
	 * its non-hidden children, categories first and actions after; it returns the same list it was
	 * given.
	 */
	public final ArrayList<CategoryVO> populateVisibleCategories(ArrayList<CategoryVO> categories, ArrayList<CategoryVO> newCategoryList) {
		
		float density = getResources().getDisplayMetrics().density;

		//Now extract current category from categories list
		for (int i = 0; i < categories.size(); i++) {
			// If no parent matches, currentCategory keeps its earlier value, the empty object from
			// onCreate on first load.
			if(categories.get(i).getCategoryId().equalsIgnoreCase(categoryId)){
				currentCategory = categories.get(i);
				break;
			}
		}
        
		newCategoryList.clear();
		for (int i = 0; i < currentCategory.getCategoryarray().size(); i++) {
			CategoryVO cat = currentCategory.getCategoryarray().get(i);
			// Only an isHidden value of exactly 0 is shown; any other value hides the item.
			if (cat.getIsHidden() == 0) {
				newCategoryList.add(cat);
			} else {
				cat.getIsHidden();
			}
         }
		 for (int i = 0; i < currentCategory.getActionarray().size(); i++) {
				CategoryVO cat = currentCategory.getActionarray().get(i);
				if (cat.getIsHidden() == 0) {
					newCategoryList.add(cat);
				} else {
					cat.getIsHidden();
				}
	         }
		return newCategoryList;
	}
	
	/**
	 * Rebuilds the list from stored meta and re-sorts it in the same order as the constructor,
	 * then redraws the existing adapter.
	 */
	public final void reloadCategories(){		
		MetaVO metaData = DBManager.getInstance().getMetaData();
		populateVisibleCategories(metaData.getActionarray(), categoryList);
		Utils.sortCategories(categoryList);
		((BaseAdapter)gridView.getAdapter()).notifyDataSetChanged();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);		
		// A fresh adapter re-reads meta, so the grid shows the saved flags rather than any
		// in-memory changes not yet stored.
		gridView.setNumColumns(gridColumns);
		gridView.setAdapter(new CategoryGridAdapter(this));
		setupLayoutSize();
	}

	@Override
	public void onResume() {
		
		registerFinishReceiver();
		// The reload happens only when the rated flag is set, and the flag is reset so the next
		// resume skips it.
		if(AppState.getInstance().isRated()) {
			reloadCategories();
			AppState.getInstance().setRated(false);
		}
		
		Utils.initializeTracker();
		
		// The same named preferences file is passed to the shared pause and resume handling each
		// time the screen resumes.
		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref",MODE_PRIVATE);
		Utils.handlePauseResume(CategoryDialogThemeActivity.this, pauseResumePrefs);
		
		super.onResume();
	}
	
	public final void registerFinishReceiver(){
		
		IntentFilter intentFilter = new IntentFilter();
		// Registered with priority 1 for the finish-all action only; any other action reaching the
		// receiver is ignored in onReceive.
		intentFilter.setPriority(1);
		intentFilter.addAction("finish_all_activities_close_app");
		Utils.registerLocalReceiver(this, intentFilter, finishReceiver);
	}

	@Override
	public void onPause() {
		
		Utils.handleActivityPause(this);
		super.onPause();
	}
	
	@Override
	public void onDestroy() {

		Utils.unregisterLocalReceiver(this, finishReceiver);
		super.onDestroy();
	}
	
}
