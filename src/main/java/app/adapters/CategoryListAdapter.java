/*
 * Supplies list rows of categories to a list view and opens the matching screen when a row is
 * tapped. The adapter draws from categories, the list passed in by the caller, and keeps its own
 * copy in allCategories. filterCategories rebuilds categories from that copy, pulling matching
 * sub-categories out of folder-view entries and tagging each with its parent folder. openCategory
 * later reads that in-folder flag and folder id to decide which category ids go into the launch
 * intent. getView binds each row and wires a tap on it to openCategory.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CategoryDialogThemeActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.NativeAppConnect;
import com.cysaro.dronalite.activities.SearchAppsActivity;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.mondelezphil.R;

import app.notification.AppState;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;

import java.util.ArrayList;
import java.util.Locale;

public class CategoryListAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public Context context;
    /**
     * This is the caller's own list object, and filterCategories clears and refills it in place,
     * so the caller sees the filtered contents too.
     */
    public ArrayList<CategoryVO> categories;

    /**
     * Filled once in the constructor, so changes made to the caller's list later are not reflected
     * here.
     */
    public ArrayList<CategoryVO> allCategories; //No filtering, full category list

    public Typeface typeface;

    //Constructor
    public CategoryListAdapter(Context context, ArrayList<CategoryVO> categories) {
        this.context = context;
        this.categories = categories;
        inflater = LayoutInflater.from(context);

        allCategories = new ArrayList<>(); //To keep original value and to make sure that it has everything. So that when user unchecks all the criteria, we need all the values.
        allCategories.addAll(categories);

        // Loaded once per adapter and applied to every row's name in getView.
        typeface = Typeface.createFromAsset(context.getAssets(), "Montserrat_SemiBold.ttf");
    }

    /**
     * Filters the categories based on the query. Also looks into sub-categories for the query.
     * @param query The search query
     */
    public void filterCategories(String query) {
        // Each field compared below is lower-cased with the same default locale, so matching
        // ignores case: "SALES" becomes "sales" and matches a name such as "Sales Report".
        query = query.toLowerCase(Locale.getDefault());
        // Clearing first means both branches build the visible list from scratch out of
        // allCategories.
        categories.clear();
        if (query.length() == 0) {
            // An empty query restores the full list, including entries whose hidden flag is set,
            // which the search branch skips.
            categories.addAll(allCategories);
        }
        else {
            for (CategoryVO categoryVO : allCategories) {
                // Only top-level entries with a hidden flag of 0 are searched; their
                // sub-categories are searched without this check.
                if(categoryVO.getIsHidden() == 0) {
                    if (categoryVO.getName().toLowerCase(Locale.getDefault()).contains(query) ||
                            categoryVO.getWhats_new().toLowerCase(Locale.getDefault()).contains(query) ||
                            categoryVO.getPlugin_description().toLowerCase(Locale.getDefault()).contains(query)) {
                        // A direct match is marked as not in a folder and its folder id is
                        // emptied, undoing any tag left by an earlier search that found it as a
                        // sub-category.
                        categoryVO.setInFolder(false);
                        categoryVO.setFolderCatId("");
                        categories.add(categoryVO);
                    }

                    //For checking subcategories, if any search query is in sub-categories. Only to be applied in case of Folder View.
                    if (categoryVO.getDescription().equalsIgnoreCase("folderview")) {
                        //Check in the Action Button categories
                        for (CategoryVO subCategory : categoryVO.getActionarray()) {
                            if (subCategory.getName().toLowerCase(Locale.getDefault()).contains(query) ||
                                    subCategory.getWhats_new().toLowerCase(Locale.getDefault()).contains(query) ||
                                    subCategory.getPlugin_description().toLowerCase(Locale.getDefault()).contains(query)) {
                                // The tag and parent id let openCategory send the folder's id as
                                // catId and the child's own id as folderCategoryId.
                                subCategory.setInFolder(true);
                                subCategory.setFolderCatId(categoryVO.getCategoryId());
                                categories.add(subCategory);    //Adding only those categories which have the search query
                            }
                        }
                        //Check in the Category categories
                        for (CategoryVO subCategory : categoryVO.getCategoryarray()) {
                            if (subCategory.getName().toLowerCase(Locale.getDefault()).contains(query) ||
                                    subCategory.getWhats_new().toLowerCase(Locale.getDefault()).contains(query) ||
                                    subCategory.getPlugin_description().toLowerCase(Locale.getDefault()).contains(query)) {
                                subCategory.setInFolder(true);
                                subCategory.setFolderCatId(categoryVO.getCategoryId());
                                categories.add(subCategory);
                            }
                        }
                    }
                }
            }
            // This cast requires the context to be a SearchAppsActivity whenever a non-empty query
            // is filtered; any other context throws ClassCastException. The empty-state update is
            // not made for an empty query.
            SearchAppsActivity searchAppsActivity = (SearchAppsActivity)context;
            searchAppsActivity.updateEmptyState(categories); //categories is the filtered list.
        }
        // Redraws in both branches, including the empty-query reset.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CategoryVO getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change whenever the filtered list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the row takes its layout parameters from the list when
            // it is attached.
            convertView = inflater.inflate(R.layout.category_list_item, null);
            // Creates a ViewHolder and store references to the two children views
            // we want to bind data to.
            holder.nameView = (TextView) convertView.findViewById(R.id.category_name);
            holder.imageView = (ImageView) convertView.findViewById(R.id.category_image);
            convertView.setTag(holder);
        }
        else {
            // Get the ViewHolder back to get fast access to the TextView
            // and the ImageView.
            holder = (ViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        final CategoryVO category = categories.get(position);

        holder.imageView.setAdjustViewBounds(true);
        holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        holder.nameView.setTypeface(typeface);
        holder.nameView.setText(Utils.decodeUnicodeEscapes(category.getName()));

        // A non-empty URL is loaded with source-data disk caching and a placeholder while it
        // loads; an empty URL goes to the next branch, which passes the empty string to Glide
        // without a placeholder.
        if(!category.getImageUrl().isEmpty()) {
            DrawableTypeRequest<String> imageRequest = Glide.with(context).load(category.getImageUrl());
            imageRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            imageRequest.placeholder(R.drawable.categoryimage);
            imageRequest.into(holder.imageView);
        } else if(category.getImageUrl().isEmpty()){
            Glide.with(context).load(category.getImageUrl()).into(holder.imageView);
        } else{
            DrawableTypeRequest<String> imageRequest = Glide.with(context).load(category.getImageUrl());
            imageRequest.placeholder(R.drawable.categoryimage);
            imageRequest.into(holder.imageView);
        }

        // Set again on every bind because a recycled row must open the category it now shows, not
        // the one bound earlier.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategory(category);
            }
        });

        return convertView;
    }

    /**
     * Chooses the target by type first and then, for action buttons, by description; descriptions
     * compare ignoring case, types compare exactly.
     */
    public final void openCategory(CategoryVO categoryvo) {
        Intent intent;
        //intent sent in action button scenario
        if (categoryvo.getType().equals("action_button")) {
            intent = new Intent(context, ActionButtonWebview.class);
            intent.putExtra("title", Utils.decodeUnicodeEscapes(categoryvo.getName()));
            intent.putExtra("url", categoryvo.getDesignation());
            boolean isOpenInBrowser = false;
            intent.putExtra("isOpenInBrowser", isOpenInBrowser);
            // Stays true for any description other than the four handled below, and in that case
            // nothing is started and no content task is sent.
            boolean isOpenInNewActivity = true;
            Utils.logByLevel("d", "Action Button Type:", categoryvo.getDescription());
            if (categoryvo.getDescription().equalsIgnoreCase("webview")) {
                //open in webview
                isOpenInNewActivity = false;
                // For a child found inside a folder by filterCategories, catId is the folder's id
                // and folderCategoryId the child's own id; otherwise catId is the row's own id.
                if (categoryvo.isInFolder()) {
                    intent.putExtra("catId", categoryvo.getFolderCatId());
                    intent.putExtra("folderCategoryId", categoryvo.getCategoryId());
                } else {
                    intent.putExtra("catId", categoryvo.getCategoryId());
                }
            } else if (categoryvo.getDescription().equalsIgnoreCase("localview")) {
                //Type: Local View
                isOpenInNewActivity = false;
                intent.putExtra("isLocalView", true);

                if (categoryvo.isInFolder()) {
                    intent.putExtra("catId", categoryvo.getFolderCatId());
                    intent.putExtra("folderCategoryId", categoryvo.getCategoryId());
                } else {
                    intent.putExtra("catId", categoryvo.getCategoryId());
                }
            } else if (categoryvo.getDescription().equalsIgnoreCase("folderview")) {
                //Type: Folder View
                isOpenInNewActivity = false;
                // Replaces the intent, so the title, url and browser extras set above do not reach
                // the folder dialog; it receives only its name and id plus the screen-type extra
                // below.
                intent = new Intent(context, CategoryDialogThemeActivity.class);
                intent.putExtra("catname",
                        Utils.decodeUnicodeEscapes(categoryvo.getName()));
                intent.putExtra("catid", categoryvo.getCategoryId());
            } else if (categoryvo.getDescription().equalsIgnoreCase("nativeview")) {
                //Type: Native View
                isOpenInNewActivity = false;
                // Also replaces the intent; here the designation is passed as a scheme URL instead
                // of as the web url.
                intent = new Intent(context, NativeAppConnect.class);
                intent.putExtra("catId", categoryvo.getCategoryId());
                intent.putExtra("schemeUrl", categoryvo.getDesignation());
                intent.putExtra("dronaToNative", true);
            }

            // Added to whichever intent the branches above left in place.
            intent.putExtra("actionbuttonscreentype", 2);
            if (!isOpenInNewActivity) {
                Utils.startActivitySafely(context, intent, false);
                // App Navigation
                Utils.startContentTask(context,
                        "categoryAccessed", "",
                        "GetCategoryContent.aspx", 9078,
                        "0", categoryvo.getCategoryId());
            }
        } else {
            // Types other than "action_button" and "category" open nothing.
            if (categoryvo.getType().equals("category")) {
                // Stores the category name through setUserId on the shared app state before
                // opening the list screen.
                AppState.getInstance().setUserId(categoryvo.getName());
                intent = new Intent(context, ListActivity.class);
                intent.putExtra("categoryname", Utils.decodeUnicodeEscapes(categoryvo.getName()));
                intent.putExtra("categoryid", categoryvo.getCategoryId());
                intent.putExtra("categorydesc", Utils.decodeUnicodeEscapes(categoryvo.getDescription()));

                Utils.startActivitySafely(context, intent, false);
                // App Navigation
                Utils.startContentTask(context,
                        "categoryAccessed", "",
                        "GetCategoryContent.aspx", 9078,
                        categoryvo.getCategoryId(), "0");
            }
        }

    }

    public class ViewHolder {
        public TextView nameView;
        public ImageView imageView;

    }


}
