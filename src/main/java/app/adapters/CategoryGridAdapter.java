/*
 * Supplies one page of category tiles to a grid: the constructor fixes cell, tile and column sizes
 * from the display and the layout style, and getCount and getView read a window of the shared
 * category list starting at offset. getView reuses views through a ViewHolder stored as the view
 * tag, binds the name, image, badges and dividers, and attaches click handlers. A click clears the
 * category's new flags, opens a screen chosen by the category type, writes the changed category
 * back into the stored metadata, and then marks the other new categories seen. Clicks change the
 * same CategoryVO objects that later rebinds read, so badges disappear on the next refresh.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CategoryDialogThemeActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.NativeAppConnect;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.mondelezphil.R;

import app.db.DBManager;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import common.imageloader.ImageLoader;
import app.notification.AppState;

import java.util.ArrayList;

public class CategoryGridAdapter extends BaseAdapter implements View.OnClickListener{

    private Context context;
    private Activity activity;
    /**
     * Whole list shared with the caller; offset and itemCount pick this page's slice of it.
     */
    private ArrayList<CategoryVO> categories ;
    int offset=0;
    int itemCount=-1;
    int categoryTotal=0;
    int tileWidth = 0, tileHeight = 0;
    String layoutStyle = "";
    float density=0;
    int rowCount=0;
    int columnCount = 0;
    int cellHeight=0;
    int defaultColumns=0;
    Typeface lightTypeface = null, regularTypeface = null;


    public CategoryGridAdapter(Activity act, ArrayList<CategoryVO> categories, int offset, int itemcount,
                               int totalCategory, String layoutStyle, int rowCount, int defaultColumns,
                               int tobPanelHeight) {
        this.categories=categories;
        context=act;
        this.activity=act;
        this.offset=offset;
        this.itemCount=itemcount;
        // Taken from the list size, not from totalCategory, and zero when the list is null.
        this.categoryTotal = categories != null ? categories.size() : 0;
        this.rowCount = rowCount;
        this.defaultColumns = defaultColumns;
        int width = act.getWindowManager().getDefaultDisplay().getWidth();
        int height = act.getWindowManager().getDefaultDisplay().getHeight();
        // Splits the height left under the top panel and a 30dp margin evenly across rowCount
        // rows, so rowCount must not be zero. For example, on a 1920px screen with a 300px panel,
        // if 30dp comes to 90px, three rows give (1920-300-90)/3 = 510px per cell.
        cellHeight = (height - tobPanelHeight - Utils.dpToPx(context, 30)) / this.rowCount;
        lightTypeface = Typeface.createFromAsset(context.getAssets(), "Montserrat_Light.ttf");
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "Montserrat_Regular.ttf");
        density = context.getResources().getDisplayMetrics().density;
        this.layoutStyle = layoutStyle;

        // Tile sizes are set for the mdpi and hdpi buckets. Every other density uses the xhdpi
        // size.
        if (layoutStyle.equalsIgnoreCase("tile")){

            // Tile sizes are given in dp and multiplied by density, and the cast drops the
            // fraction; at density 2.0 the 190x103 tile becomes 380x206 px.
            if (!Utils.getDensityName(context).equals("mdpi") && !Utils.getDensityName(context).equals("hdpi")){
                tileWidth = (int) (190 * density);
                tileHeight = (int) (103 * density);
            }

            if (Utils.getDensityName(context).equals("mdpi")) {
                tileWidth = (int) (160 * density);
                tileHeight = (int) (82 * density);
            }

            if(Utils.getDensityName(context).equals("hdpi")){
                tileWidth = (int) (160 * density);
                tileHeight = (int) (82 * density);
            }

            // Tile layouts take their column count from a resource, while grid layouts below use
            // the defaultColumns the caller passed.
            columnCount = context.getResources().getInteger(R.integer.num_cols_for_tile);

        }else{


            if(context.getResources().getBoolean(R.bool.isTablet)){
                tileWidth = (int) (96 * density);
                tileHeight = (int) (96 * density);
                this.columnCount = this.defaultColumns;
            }else{
                tileWidth = (int) (64 * density);
                tileHeight = (int) (64 * density);
                this.columnCount = this.defaultColumns;
            }

        }

        if (!Utils.getDensityName(context).equals("xhdpi")){

            if(!layoutStyle.equalsIgnoreCase("tile")){

            }
        }

        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only categories flagged new are reset, each to seen with both new flags cleared; a category
     * with only new content stays untouched. Any exception, such as a null list, is swallowed and
     * no refresh happens.
     */
    private void markCategoriesSeen(){
        try{
            for(int i=0;i<categories.size();i++){
                if(categories.get(i).isNewCategory()){
                    categories.get(i).setNewCategory(false);
                    categories.get(i).setSeen(true);
                    categories.get(i).setNewCatContent(false);
                }
            }

            notifyDataSetChanged();
        }catch (Exception e){

        }
    }


    public CategoryVO getItem(int index)
    {
        return categories.get(index);
    }

    public int getCount()
    {
        // Caps the page at the categories left after offset. With itemCount 9 and 24 categories,
        // offset 18 gives 9+18 >= 24, so 24-18 = 6 items, while offset 9 gives 9.
        return itemCount + offset >= categoryTotal ? categoryTotal - offset : itemCount;
    }

    public long getItemId(int index)
    {
        // Ids count from the start of the whole list, so the same category keeps its id on any
        // page.
        return offset+index;
    }

    /**
     * A view is built only when no recycled one is offered; a recycled view brings its holder back
     * through its tag, which is set again at the end of each call.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        View localView = convertView;
        int totalLength = categories.size();

        String url = "";

        if(localView == null){

                if (layoutStyle.equalsIgnoreCase("tile")) {
                    localView = ((Activity)context).getLayoutInflater().inflate(R.layout.tileimagelayout, null);
                }else {
                    localView = ((Activity)context).getLayoutInflater().inflate(R.layout.gridimagelayout, null);
                }

            holder = new ViewHolder();
            holder.imageView = (ImageView) localView.findViewById(R.id.gridimage);
            holder.dividerHorizontal = (ImageView) localView.findViewById(R.id.imgHorDivider);
            holder.dividerVertical = (ImageView) localView.findViewById(R.id.imgVerDivider);
            holder.nameText = (TextView) localView.findViewById(R.id.catname);
            RelativeLayout imagelayout = (RelativeLayout)localView.findViewById(R.id.imagelayout);
            holder.newCategorySection = (RelativeLayout)localView.findViewById(R.id.newCategorySection);
            holder.newContentIcon = (ImageView) localView.findViewById(R.id.imgNewContent);
            holder.itemContainer = (RelativeLayout)localView.findViewById(R.id.gridItemContainer);
            // Each cell takes the height computed in the constructor, so the rows fill the space
            // under the top panel.
            holder.itemContainer.getLayoutParams().height = cellHeight;
            holder.imageView.getLayoutParams().width = tileWidth;
            holder.imageView.getLayoutParams().height = tileHeight;
            holder.nameText.setTypeface(lightTypeface);

            if(context.getResources().getBoolean(R.bool.isTablet))
            {
                holder.nameText.setTextSize(20);
            }

        } else {
            holder = (ViewHolder)localView.getTag();
        }
        CategoryVO catSelected = null;
        // The holder is null only when a recycled view carries no ViewHolder tag; such a view is
        // returned without new data.
        if (holder != null) {

            // Maps the page position into the whole list and clamps it to a valid index; with
            // offset 18, position 3 and 20 categories, 21 becomes 19.
            int index = offset + position;
            if (index >= totalLength)
                index = totalLength - 1;
            if (index < 0)
                index = 0;

            if (categories.size() > 0) {
                catSelected = categories.get(index);
            } else {
                // An empty list binds a blank CategoryVO so the cell still renders.
                catSelected = new CategoryVO();
            }

            holder.imageView.setAdjustViewBounds(true);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.nameText.setText(Utils.decodeUnicodeEscapes(catSelected.getName()));

            // Online, Glide loads the URL with the default category image as placeholder.
            if (Utils.isNetworkUsable(context)) {
                new ImageLoader(context);
                url = catSelected.getImageUrl();
                DrawableTypeRequest<String> request = Glide.with(context).load(url);
                request.placeholder(R.drawable.categoryimage);
                request.into(holder.imageView);
            } else {

                try {
                    String catImage = catSelected.getImageUrl();
                    // Offline, a missing URL still goes to Glide with the placeholder, while a
                    // present URL is loaded without one; any exception here leaves the image as it
                    // was.
                    if (catImage == null || catImage.isEmpty()) {
                        url = catSelected.getImageUrl();
                        DrawableTypeRequest<String> request = Glide.with(context).load(url);
                        request.placeholder(R.drawable.categoryimage);
                        request.into(holder.imageView);

                    } else {
                        url = catImage;
                        DrawableTypeRequest<String> request = Glide.with(context).load(url);
                        request.into(holder.imageView);
                    }
                }catch (Exception e){

                }
            }

            if(catSelected != null){
                // The new-category banner needs the category unseen and flagged new; the
                // new-content icon needs it unseen and flagged for new content.
                if(!catSelected.isSeen() && catSelected.isNewCategory())
                    holder.newCategorySection.setVisibility(View.VISIBLE);
                else
                    holder.newCategorySection.setVisibility(View.GONE);

                if(!catSelected.isSeen() && catSelected.isNewCatContent())
                    holder.newContentIcon.setVisibility(View.VISIBLE);
                else
                    holder.newContentIcon.setVisibility(View.GONE);
            }



            if(layoutStyle.equalsIgnoreCase("grid")){

                // HIDE THE HORIZONTAL DIVIDER ON THE LAST ROW
                int widthGridView = columnCount;
    			// This local rowCount hides the field and counts full rows before the last item;
    			// columnCount must not be zero. With 3 columns and 7 items it is 2, so
    			// rowsMultiply is 6 and only position 6 loses its horizontal divider.
    			int rowCount = (getCount()-1) / widthGridView;
                int rowsMultiply = 0;
                if(rowCount > 1){
                    rowsMultiply = widthGridView * rowCount;
                }
                else if (rowCount == 0 && getCount() <= columnCount) {
    				rowsMultiply = 0;
                }
    			else if (rowCount <= 1 && getCount() > columnCount){
    				rowsMultiply = widthGridView;
    			}else{
                    rowsMultiply = widthGridView;
                }

                int activeCat=position;

                if(rowsMultiply <= activeCat)
                    holder.dividerHorizontal.setVisibility(View.GONE);
                else
                    holder.dividerHorizontal.setVisibility(View.VISIBLE);

                // NO VERTICAL DIVIDER AFTER THE LAST COLUMN
                if((position + 1) % columnCount == 0){
                    holder.dividerVertical.setVisibility(View.GONE);
                }else {
                    holder.dividerVertical.setVisibility(View.VISIBLE);
                }

                holder.nameText.setTypeface(lightTypeface);
            }

            else{
                // Tile layouts switch the text to the regular typeface, replacing the light one
                // set when the view was built.
                holder.nameText.setTypeface(regularTypeface);
            }
        }

        localView.setTag(holder);

        // Captured so the listeners act on the category bound in this call, not on whatever the
        // recycled view shows later.
        final CategoryVO boundCategory = catSelected;
        localView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CategoryVO seenCat = null;
                // Looks up the category by id in the list held in AppState rather than this
                // adapter's list; if no id matches, null goes to the details call.
                ArrayList<CategoryVO> categories = AppState.getInstance().getCategories();
                for(int i=0;i<categories.size();i++){
                    if(categories.get(i).getCategoryId().equals(boundCategory.getCategoryId())){
                        seenCat = categories.get(i);
                        break;
                    }
                }

                Utils.showCategoryDetails(seenCat, context);
                // Returning true consumes the long press so the click handler does not run as
                // well.
                return true;
            }
        });

        localView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clears AppState's paused and refreshing flags before any screen opens.
                AppState.getInstance().setPaused(false);
                AppState.getInstance().setRefreshing(false);


                if(boundCategory != null){

                    boolean _isDroe = false;
                    boolean isUnknownType = true;

                    // Clearing either flag sets _isDroe, which later triggers writing this
                    // category back into the stored metadata.
                    if(boundCategory.isNewCategory() || boundCategory.isNewCatContent()){
                        boundCategory.setNewCategory(false);
                        boundCategory.setNewCatContent(false);
                        boundCategory.setSeen(true);
                        _isDroe = true;
                    }

                    // The type string chooses the route: "action_button" uses the description to
                    // pick a screen, "category" opens the list screen, and any other type opens
                    // nothing but still saves flags and marks categories seen.
                    if (boundCategory.getType().equals("action_button")) {

                        boolean isOpenInBrowser = false;
                        String catName = Utils.decodeUnicodeEscapes(boundCategory.getName());
                        // For action buttons the designation holds the URL, and for native views
                        // it is passed again as the scheme URL.
                        String catURL = boundCategory.getDesignation();
                        Intent screenIntent = new Intent(context, ActionButtonWebview.class);
                        screenIntent.putExtra("title", catName);
                        screenIntent.putExtra("url", catURL);
                        screenIntent.putExtra("isOpenInBrowser", isOpenInBrowser);

                        Utils.logByLevel("d", "Action Button Type:", boundCategory.getDescription());

                        // OPEN THE SCREEN MATCHING THE ACTION BUTTON TYPE
                        if(boundCategory.getDescription().equalsIgnoreCase("webview")){
                            screenIntent.putExtra("catId", boundCategory.getCategoryId());
                            isUnknownType = false;
                        }else if(boundCategory.getDescription().equalsIgnoreCase("localview")){
                            screenIntent.putExtra("isLocalView", true);
                            screenIntent.putExtra("catId", boundCategory.getCategoryId());
                            isUnknownType = false;
                        }else if(boundCategory.getDescription().equalsIgnoreCase("folderview")){
                            screenIntent = new Intent(context, CategoryDialogThemeActivity.class);
                            screenIntent.putExtra("catname", Utils.decodeUnicodeEscapes(boundCategory.getName()));
                            screenIntent.putExtra("catid", boundCategory.getCategoryId());
                            isUnknownType = false;
                        }else if(boundCategory.getDescription().equalsIgnoreCase("nativeview")){
                            screenIntent = new Intent(context, NativeAppConnect.class);
                            screenIntent.putExtra("catId", boundCategory.getCategoryId());
                            screenIntent.putExtra("schemeUrl", boundCategory.getDesignation());
                            screenIntent.putExtra("dronaToNative", true);
                            isUnknownType = false;
                        }

                        // Only a recognised description opens a screen and records the access; the
                        // category id goes in the last argument here, but in the one before it for
                        // plain categories.
                        if(isUnknownType == false) {
                            screenIntent.putExtra("actionbuttonscreentype", 2);
                            activity.startActivity(screenIntent);
                            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                            Utils.startContentTask(context, "categoryAccessed", "", "GetCategoryContent.aspx", 9078, "0", boundCategory.getCategoryId());
                        }else{
                            // Unknown description values only show a short message, with no screen
                            // and no access recorded.
                            Toast.makeText(context,
                                    context.getResources().getString(R.string.unknown_type_on_homescreen), Toast.LENGTH_SHORT).show();
                        }

                    } else if (boundCategory.getType().equals("category")) {

                        // Stores the category name as the user id in AppState before opening the
                        // list screen.
                        AppState.getInstance().setUserId(boundCategory.getName());
                        Intent screenIntent = new Intent(context, ListActivity.class);
                        screenIntent.putExtra("categoryname", Utils.decodeUnicodeEscapes(boundCategory.getName()));
                        screenIntent.putExtra("categoryid", boundCategory.getCategoryId());
                        screenIntent.putExtra("categorydesc", Utils.decodeUnicodeEscapes(boundCategory.getDescription()));
                        activity.startActivity(screenIntent);
                        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                        Utils.startContentTask(context, "categoryAccessed", "", "GetCategoryContent.aspx", 9078, boundCategory.getCategoryId(), "0");
                    }

                    // CACHE THE STATE OF CATEGORIES
                    if(_isDroe){

                        // Replaces the stored copy at the same index so the saved order is kept,
                        // then saves the whole metadata; if the category is not found nothing is
                        // saved or refreshed.
                        ArrayList<CategoryVO> dbCategories = DBManager.getInstance().getMetaData().getCategoryarray();
                        int index = Utils.indexOfCategory(dbCategories, boundCategory);

                        if(index != -1){
                            dbCategories.remove(index);
                            dbCategories.add(index, boundCategory);
                            AppState.getInstance().getMeta().setCategoryarray(dbCategories);
                            DBManager.getInstance().insertMetaData(AppState.getInstance().getMeta());
                            notifyDataSetChanged();
                        }
                    }

                    // Runs after every click on a bound category, clearing new flags across this
                    // adapter's list, not only the clicked one.
                    markCategoriesSeen();
                }
            }
        });

        return localView;

    }

    /**
     * Holds the child views found once per built view so later rebinds skip the lookups.
     */
    class ViewHolder {
        public ImageView imageView;
        public ImageView dividerHorizontal;
        public ImageView dividerVertical;
        TextView nameText;
        RelativeLayout itemContainer;
        RelativeLayout newCategorySection;
        ImageView newContentIcon;
    }

    @Override
    public void onClick(View view) {

    }
}
