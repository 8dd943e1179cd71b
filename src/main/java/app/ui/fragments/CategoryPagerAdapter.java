/*
 * Splits a category list into pages of a grid sized to the screen and creates one GridPageFragment
 * per page. The constructor runs computeLayout, which fixes itemsPerPage and pageCount from the
 * screen height minus the top bar and from Utils.getPageNumbers. getCount and getItem then only
 * read those two values. Each page fragment receives the whole list together with its start index
 * and item count.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.mondelezphil.R;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class CategoryPagerAdapter extends FragmentPagerAdapter {
    public ArrayList<CategoryVO> categories;
    public Resources resources;
    public Context context;
    public int screenWidth;
    public int screenHeight;
    public float density;
    public ArrayList<Integer> gridSizes;
    public int itemsPerPage = 0; // items to display on each page
    public int pageCount = 0;
    public String listType = "";
    public boolean fromFavorites;
    public int topBarHeight;

    public CategoryPagerAdapter(Context context, FragmentManager fragmentManager,
                                ArrayList<CategoryVO> catalogueList,
                                Resources resources, String listType,
                                ArrayList<Bitmap> staticImages, boolean fromFavorites,
                                int topBarHeight) {
        super(fragmentManager);
        this.categories = catalogueList;
        this.resources = resources;
        this.context = context;
        this.listType = listType;
        this.fromFavorites = fromFavorites;
        this.topBarHeight = topBarHeight;
        computeLayout();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // Example: with 9 items per page, page 2 starts at index 18.
        int start = position * itemsPerPage;
        args.putInt("firstImage", start);
        int icons = itemsPerPage;
        // Only the last page can be short. 20 items at 9 per page give 3 pages and 20 % 9 = 2
        // items on the last; an exact multiple keeps the full 9. The null check matters because a
        // null list still yields one page.
        if (position == pageCount - 1 && categories != null) {
            int rm = categories.size() % itemsPerPage;
            if (rm > 0) icons = rm;
        }
        args.putInt("imageCount", icons);
        args.putString("catListType", listType);
        args.putBoolean("fromFavoriteApps", fromFavorites);
        // The full list is passed, and the page fragment takes its slice from firstImage and its
        // own page size.
        args.putSerializable("topicList", categories);
        args.putInt("topBarHeight", topBarHeight);
        Fragment fragment = new GridPageFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public void computeLayout() {
        // A null list still gives one page of one item, so the pager is not empty.
        if (categories == null) {
            itemsPerPage = 1;
            pageCount = 1;
        } else {
            int numItems = categories.size();
            screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
            screenHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight()
                    - topBarHeight;
            density = context.getResources().getDisplayMetrics().density;
            int rows = 3;
            int cols = 3;
            if (Utils.getDensityName(context).equals("xhdpi") || listType.equalsIgnoreCase("tile"))
                rows = resources.getInteger(R.integer.num_rows_for_large_device);
            else
                rows = resources.getInteger(R.integer.num_rows_for_medium_device);

            if (listType.equalsIgnoreCase("tile"))
                cols = resources.getInteger(R.integer.num_cols_for_tile);
            else
                cols = resources.getInteger(R.integer.num_cols_for_grid);

            // Items are 180 dp square on tablets and 120 dp on phones, scaled by density; at
            // density 2.0 a phone item is 240 px.
            int itemWidth = (context.getResources().getBoolean(R.bool.isTablet) ? (int) (180 * density)
                    : (int) (120 * density));
            int itemHeight = (context.getResources().getBoolean(R.bool.isTablet) ? (int) (180 * density)
                    : (int) (120 * density));
            // Index 0 holds the rows and index 1 the columns that fit. They replace the
            // resource-based values chosen above.
            gridSizes = Utils.getPageNumbers(screenWidth, screenHeight, itemWidth, itemHeight);
            rows = gridSizes.get(0);
            cols = gridSizes.get(1);
            int pageSize = cols * rows;
            // Ceiling division: 20 items in pages of 9 give 2 full pages plus a partial one, so
            // pageCount is 3. An empty list gives 0 pages. A page size of 0 throws
            // ArithmeticException here.
            int numPages = numItems / pageSize;
            // partial page?
            int remainder = numItems % pageSize;
            if (remainder != 0) {
                numPages++;
            }
            pageCount = numPages;

            itemsPerPage = pageSize;

        }
    }
}
