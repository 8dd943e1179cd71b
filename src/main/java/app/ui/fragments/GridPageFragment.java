/*
 * Shows one page of the category grid. onCreate reads the full list, start index, list type and
 * flags from the arguments. It recomputes the page size the same way CategoryPagerAdapter does,
 * from the screen size and Utils.getPageNumbers, and moves firstImage back to the start of its
 * page. onCreateView sets the column count and waits for the first global layout. It then sizes
 * the columns from the measured width and attaches GridAppAdapter for favorites or
 * CategoryGridAdapter otherwise.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.mondelezphil.R;

import app.adapters.GridAppAdapter;
import app.adapters.CategoryGridAdapter;

import java.util.ArrayList;

public class GridPageFragment extends Fragment {
    public ArrayList<CategoryVO> categories;
    public int firstImage = 0;
    public int pageSize = -1;
    public String listType = "";
    public int rows;
    public int columns;
    public int screenWidth;
    public int screenHeight;
    public float density;
    public ArrayList<Integer> gridSizes;
    public boolean fromFavorites;
    public int topBarHeight;
    public int itemWidth, itemHeight;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        int pageNumber = (args != null ? args.getInt("num") : 1);
        // Without arguments the type defaults to grid and the top bar height to 0. With arguments,
        // catListType must be present, because it is dereferenced below.
        listType = (args != null ? args.getString("catListType") : "grid");
        topBarHeight = (args != null ? args.getInt("topBarHeight") : 0);
        if (null != args) {
            // Holds the whole list, not only this page's items.
            categories = (ArrayList<CategoryVO>) args
                    .getSerializable("topicList");
            int index = args.getInt("firstImage");
            firstImage = index;
            fromFavorites = args.getBoolean("fromFavoriteApps");
        }
        //Width and Height Of Screen
        screenWidth = this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Subtracts the same topBarHeight as CategoryPagerAdapter, so both arrive at the same page
        // size.
        screenHeight = this.getActivity().getWindowManager().getDefaultDisplay().getHeight() - topBarHeight;
        density = this.getActivity().getResources().getDisplayMetrics().density;
        rows = 3;
        if (Utils.getDensityName(this.getActivity()).equals("xhdpi") || listType.equalsIgnoreCase("tile"))
            rows = getResources().getInteger(R.integer.num_rows_for_large_device);
        else
            rows = getResources().getInteger(R.integer.num_rows_for_medium_device);

        if (listType.equalsIgnoreCase("tile"))
            columns = getResources().getInteger(R.integer.num_cols_for_tile);
        else
            columns = getResources().getInteger(R.integer.num_cols_for_grid);
        // Same item sizes as the pager adapter: 180 dp on tablets, 120 dp on phones.
        itemWidth = (this.getActivity().getResources().getBoolean(R.bool.isTablet) ? (int) (180 * density)
                : (int) (120 * density));
        itemHeight = (this.getActivity().getResources().getBoolean(R.bool.isTablet) ? (int) (180 * density)
                : (int) (120 * density));
        gridSizes = Utils.getPageNumbers(screenWidth, screenHeight, itemWidth, itemHeight);
        // These overwrite the resource-based rows and columns chosen above.
        rows = gridSizes.get(0);
        columns = gridSizes.get(1);
        pageSize = rows * columns;
        // Rounds down to a page boundary: with pageSize 9, a firstImage of 20 becomes 18. A
        // pageSize of 0 throws ArithmeticException.
        firstImage = (firstImage / pageSize) * pageSize;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.gridview, container, false);
        final GridView gridView = (GridView) v.findViewById(R.id.gridView);

        gridView.setNumColumns(columns);
        // Column width and adapter are set once the grid has been measured
        ViewTreeObserver viewTreeObserver = gridView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // Tile layouts reserve 30 dp and keep default spacing, while grids reserve 20
                    // dp and drop spacing. Example: 1080 px wide, 30 dp = 60 px at density 2, and
                    // 3 columns give (1080 - 60) / 3 = 340 px.
                    if (listType.equalsIgnoreCase("tile")) {
                        gridView.setColumnWidth((gridView.getWidth() - Utils.dpToPx(getActivity(), 30)) / columns);
                    } else {
                        gridView.setColumnWidth((gridView.getWidth() - Utils.dpToPx(getActivity(), 20)) / columns);
                        gridView.setHorizontalSpacing(0);
                        gridView.setVerticalSpacing(0);
                    }

                    // Both adapters receive the full list, the page start and size, and the
                    // measured grid height.
                    if (fromFavorites)
                        gridView.setAdapter(new GridAppAdapter(getActivity(), categories, firstImage,
                                pageSize, gridView.getHeight(), listType, rows, columns, topBarHeight));
                    else
                        gridView.setAdapter(new CategoryGridAdapter(getActivity(), categories,
                                firstImage, pageSize, gridView.getHeight(), listType, rows, columns, topBarHeight));
                    // Removed after a successful pass so that later layouts do not rebuild the
                    // adapter. If anything above throws, the listener stays and runs again on the
                    // next layout.
                    gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } catch (Exception e) {
                    Utils.logException(e, "onGlobalLayout", "GridFragment");
                }
            }
        });
        return v;
    }
}
