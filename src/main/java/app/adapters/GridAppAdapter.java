/*
 * Shows one page of category tiles or grid cells from a list and toggles a category's favorite
 * flag when its cell is tapped. The constructor clones the input items, shares the clones with the
 * app state, and derives cell height, icon size and column count from the screen, density and
 * layout style. offset and visibleCount select the page: getCount sizes it, and getView maps each
 * page position to the item at offset plus position, drawing dividers for grid style and fading
 * non-favorites. A tap flips the favorite flag in both the adapter's items and the app state's
 * sub-categories and then redraws.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.mondelezphil.R;

import app.db.AppInitializer;
import app.notification.AppState;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;

import java.util.ArrayList;

public class GridAppAdapter extends BaseAdapter {
    public Context activity;
    public ArrayList<CategoryVO> items;
    /**
     * Index in items of the first cell on this page.
     */
    public int offset = 0;
    public int visibleCount = -1;
    /**
     * Size of the input list at construction; getCount measures the page against it.
     */
    public int totalCount = 0;
    /**
     * Shared across calls; getView reassigns it to the holder of the view being bound before using
     * it.
     */
    public ViewHolder holder = null;
    public int columns;
    public int cellHeight;
    public String layoutStyle = "";

    public Typeface lightTypeface;
    public Typeface regularTypeface;
    public int itemWidth = 0;
    public float density = 0;
    public int itemHeight = 0;
    /**
     * rowCount divides the usable height into rows; columnCount sets the column count only in
     * non-tile styles.
     */
    public int rowCount, columnCount;

    public GridAppAdapter(Activity actv, ArrayList<CategoryVO> items, int offset, int visibleCount, int pageNumber, String layoutType, int rowCount, int columnCount, int offsetY) {
        activity = actv;
        this.offset = offset;
        this.visibleCount = visibleCount;
        this.totalCount = items != null && items.size() > 0 ? items.size() : 0;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        int screenWidth = actv.getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = actv.getWindowManager().getDefaultDisplay().getHeight();
        int totalOffset = Utils.dpToPx(actv, 30);
        // The usable height is split equally among rows: with a 1920px screen, offsetY 300 and
        // 30dp at density 3.0 (90px), 1530 divided by 3 rows gives 510px per cell. rowCount must
        // not be zero.
        cellHeight = (screenHeight - offsetY - totalOffset) / this.rowCount;
        AppInitializer.initialize(activity);
        this.items = new ArrayList(items.size());
        for (CategoryVO item : items) {
            CategoryVO clone;
            try {
                // Cloned so that favorite toggles change these copies and not the caller's
                // objects; an item that cannot be cloned is logged and left out.
                clone = (CategoryVO) item.clone();
                this.items.add(clone);
            } catch (CloneNotSupportedException e) {
                Utils.logException(e, "", "");
            }
        }
        // Hands this adapter's list to the app state; the click handler updates both by the same
        // index, so their order must match.
        AppState.getInstance().setSubCategories(this.items);
        lightTypeface = Typeface.createFromAsset(activity.getAssets(), "Montserrat_Light.ttf");
        regularTypeface = Typeface.createFromAsset(activity.getAssets(), "Montserrat_Regular.ttf");
        density = activity.getResources().getDisplayMetrics().density;
        this.layoutStyle = layoutType;
        // Tile sizes are set for mdpi and hdpi. Every other density uses the xhdpi size.
        if (layoutStyle.equalsIgnoreCase("tile")) {
            if (!Utils.getDensityName(actv).equals("mdpi") && !Utils.getDensityName(actv).equals("hdpi")) {
                // At density 2.0 this gives a 380x206px image.
                itemWidth = (int) (190 * density);
                itemHeight = (int) (103 * density);
            }
            if (Utils.getDensityName(actv).equals("mdpi")) {
                // mdpi and hdpi share 160x82dp; at density 1.5 this is 240x123px after truncation.
                itemWidth = (int) (160 * density);
                itemHeight = (int) (82 * density);
            }
            if (Utils.getDensityName(actv).equals("hdpi")) {
                itemWidth = (int) (160 * density);
                itemHeight = (int) (82 * density);
            }
            // The tile column count comes from a resource, not from the columnCount argument.
            columns = actv.getResources().getInteger(R.integer.num_cols_for_tile);
        } else {
            // Non-tile icons are square: 96dp on tablets and 64dp otherwise.
            if (actv.getResources().getBoolean(R.bool.isTablet)) {
                itemWidth = (int) (96 * density);
                itemHeight = (int) (96 * density);
                columns = this.columnCount;
            } else {
                itemWidth = (int) (64 * density);
                itemHeight = (int) (64 * density);
                columns = this.columnCount;
            }
        }
        if (Utils.getDensityName(actv).equals("xhdpi") || layoutStyle.equalsIgnoreCase("tile")) {

        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

    }

    public class ViewHolder {
        public ImageView gridImage;
        public ImageView horizontalDivider;
        public ImageView verticalDivider;
        public TextView categoryName;
        public RelativeLayout imageLayout;
        public RelativeLayout newCategorySection;
        public RelativeLayout itemContainer;
        public ImageView newContentIcon;
        public RelativeLayout overlay;
    }

    @Override
    public CategoryVO getItem(final int position) {
        // Takes an index into items, not a page position, so callers must add offset themselves.
        return items.get(position);
    }

    @Override
    public int getCount() {
        // Returns the rest of the list on the last page and a full page otherwise: with 10 items
        // and visibleCount 4, offset 8 gives 2 cells and offset 0 gives 4.
        return (offset + visibleCount) >= totalCount ? (totalCount - offset)

                : visibleCount;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are absolute indexes into items.
        return offset + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewToUse = null;
        Utils.logByLevel("e", "Favorite apps:", items.size() + "");
        final int size = items.size();
        CategoryVO event = null;
        if (convertView == null) {
            if (layoutStyle.equalsIgnoreCase("tile")) {
                viewToUse = ((Activity) activity).getLayoutInflater().inflate(
                        R.layout.tileimagelayout, null);
            } else {
                viewToUse = ((Activity) activity).getLayoutInflater().inflate(
                        R.layout.gridimagelayout, null);
            }

            holder = new ViewHolder();
            holder.gridImage = (ImageView) (viewToUse)
                    .findViewById(R.id.gridimage);
            holder.horizontalDivider = (ImageView) (viewToUse)
                    .findViewById(R.id.imgHorDivider);
            holder.verticalDivider = (ImageView) (viewToUse)
                    .findViewById(R.id.imgVerDivider);
            holder.categoryName = (TextView) viewToUse.findViewById(R.id.catname);
            holder.imageLayout = (RelativeLayout) viewToUse.findViewById(R.id.imagelayout);

            holder.newCategorySection = (RelativeLayout) viewToUse.findViewById(R.id.newCategorySection);
            holder.newContentIcon = (ImageView) viewToUse.findViewById(R.id.imgNewContent);

            holder.itemContainer = (RelativeLayout) viewToUse.findViewById(R.id.gridItemContainer);
            holder.overlay = (RelativeLayout) viewToUse.findViewById(R.id.transparent_overlay);

            // Sizes are applied only when a view is inflated; recycled views keep them, which
            // works because cellHeight and the image size are fixed for the adapter.
            holder.itemContainer.getLayoutParams().height = cellHeight;
            holder.overlay.getLayoutParams().height = cellHeight;
            holder.gridImage.getLayoutParams().width = itemWidth;
            holder.gridImage.getLayoutParams().height = itemHeight;

            holder.categoryName.setTypeface(lightTypeface);
        } else {
            viewToUse = convertView;
            holder = (ViewHolder) viewToUse.getTag();
        }
        if (holder != null) {
            // Clamped into range, so a position past the end of the list binds the last item
            // instead of throwing.
            int cellNum = offset + position;

            if (cellNum < 0) {
                cellNum = 0;
            }

            if (cellNum >= size) {
                cellNum = size - 1;
            }
            event = items.get(cellNum);
            holder.gridImage.setAdjustViewBounds(true);
            holder.gridImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.categoryName.setText(Utils.decodeUnicodeEscapes(event.getName()));

            DrawableTypeRequest<String> imageRequest = Glide.with(activity).load(event.getImageUrl());
            imageRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            imageRequest.placeholder(R.drawable.categoryimage);
            imageRequest.into(holder.gridImage);

            if (event != null) {
                // Both badges appear only for unseen items: the section for a new category, the
                // icon for new content inside it.
                if (!event.isSeen() && event.isNewCategory()) {
                    holder.newCategorySection.setVisibility(View.VISIBLE);
                } else {
                    holder.newCategorySection.setVisibility(View.GONE);
                }

                if (!event.isSeen() && event.isNewCatContent()) {
                    holder.newContentIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.newContentIcon.setVisibility(View.GONE);
                }

                // Favorites draw fully opaque and non-favorites at 30% alpha; any other value
                // leaves the alpha from the view's previous binding.
                if (event.getMyFavorite() == 1) {
                    Utils.logByLevel("e", "getting Favoriter:", event.getCategoryId());
                    holder.itemContainer.setAlpha(1);
                } else if (event.getMyFavorite() == 0) {
                    holder.itemContainer.setAlpha(0.3F);
                }
            }
            if (layoutStyle.equalsIgnoreCase("grid")) {
                final int itemCount = getCount() - 1;
                // bottomEdgeCount is the index of the last row on this page. With 3 columns, 7
                // cells give last index 6, last row 2 and a bottom edge starting at 6; 5 cells
                // give last row 1 and a start of 3; 3 cells or fewer give a start of 0.
                final int bottomEdgeCount = itemCount / columns;
                final int bottomEdgeStartPosition = bottomEdgeCount > 1 ? (bottomEdgeCount * columns)
                        : (bottomEdgeCount == 0 && getCount() <= columns ? 0
                        : ((bottomEdgeCount <= 1 && getCount() > columns) ? (1 * columns)
                        : columns));

                // Cells in the bottom row drop their horizontal divider.
                if (bottomEdgeStartPosition <= position) {
                    holder.horizontalDivider.setVisibility(View.GONE);
                } else {
                    holder.horizontalDivider.setVisibility(View.VISIBLE);
                }

                // The last cell in each row drops its vertical divider: with 3 columns, that is
                // positions 2, 5 and 8.
                if ((position + 1) % columns == 0) {
                    holder.verticalDivider.setVisibility(View.GONE);
                } else {
                    holder.verticalDivider.setVisibility(View.VISIBLE);
                }

                holder.categoryName.setTypeface(lightTypeface);
            } else {
                holder.categoryName.setTypeface(regularTypeface);
            }
        }
        // The tag is set on every bind, covering recycled views as well as new ones.
        viewToUse.setTag(holder);
        final CategoryVO clicked = event;
        // Adding Favorites listener
        viewToUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Matches by category id and stops at the first match, flipping favorite between 1
                // and 0 on that item and on the app-state entry at the same index.
                for (int i = 0; i < items.size(); i++) {
                    CategoryVO vo = items.get(i);
                    if (vo.getCategoryId().equals(clicked.getCategoryId())) {
                        if(vo.getMyFavorite()==1){
                            vo.setMyFavorite(0);
                            AppState.getInstance().getSubCategories()
                                    .get(i).setMyFavorite(0);
                        }else{
                            vo.setMyFavorite(1);
                            AppState.getInstance().getSubCategories()
                                    .get(i).setMyFavorite(1);
                        }
                        break;
                    }

                }
                // Redraws so each cell's alpha reflects the new favorite state.
                notifyDataSetChanged();

            }
        });

        return viewToUse;
    }
}
