/*
 * Lists users with a round profile picture and lets rows be selected. toggleSelection flips a
 * row's selected flag and updates two records with it: selectedNames maps each row index to its
 * user id or an empty string, and selectedIds lists the selected user ids. getView reads the flag
 * to highlight selected rows and show their selection mark.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.UserListRow;
import com.cysaro.mondelezphil.R;

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import common.imageloader.ImageLoader;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.magicwerk.brownies.collections.GapList;

public class UserListAdapter extends FilterableListAdapter<UserListRow> {
    public Context context;
    public List<UserListRow> rows;
    public int layoutId;
    /**
     * User ids in the order their rows were selected; toggling a row off removes its id.
     */
    public GapList<String> selectedIds;
    /**
     * Holds one entry per row index from construction onward; an unselected row maps to an empty
     * string.
     */
    public Map<Integer, String> selectedNames;

    //Fonts
    public Typeface typeface;

    public UserListAdapter(Context context, List<UserListRow> rows, int layoutId, int textViewResourceId) {
        super(context, layoutId, rows);
        this.rows = rows;
        this.context = context;
        this.layoutId = layoutId;
        new ImageLoader(context);

        selectedNames = new HashMap<Integer, String>();
        selectedIds = new GapList<String>();
        for (int i = 0; i < rows.size(); i++) {
            selectedNames.put(i, ""); //Map with item numbers with empty values (not selected).
        }
        this.typeface=Typeface.createFromAsset(context.getAssets(),"Montserrat_SemiBold.ttf");
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public UserListRow getItem(int i) {
        return rows.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        ImageView profileImage;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            convertView = vi.inflate(layoutId, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.usernameView = (TextView) convertView.findViewById(R.id.auli_username_tv);
            viewHolder.profileImage = (ImageView) convertView.findViewById(R.id.auli_profile_thumb_iv);
            viewHolder.selectContainer=(RelativeLayout)convertView.findViewById(R.id.auli_select_unselect_lay);
            RelativeLayout container=(RelativeLayout)convertView.findViewById(R.id.containerLayout);
            viewHolder.dividerView = convertView.findViewById(R.id.view_divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A row is highlighted only when it is selected and has a user id; a NullPointerException
        // during this check is logged, and the row keeps whatever look it had before.
        try {
            if (rows.get(position).getIsSelected() && (rows.get(position).getUserId() != null)) {
                convertView.setBackgroundColor(convertView.getResources().getColor(R.color.list_selected_bg));
                viewHolder.selectContainer.setVisibility(View.VISIBLE);

            } else {
                viewHolder.selectContainer.setVisibility(View.GONE);
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (NullPointerException e) {

            Utils.logException(e, "", "");
        }
        
        viewHolder.usernameView.setText(rows.get(position).getUserName());
        viewHolder.usernameView.setTypeface(typeface);
        profileImage = viewHolder.profileImage;

        // Starts a plain load with the square placeholder.
        DrawableTypeRequest<String> imageRequest = Glide.with(context).load(rows.get(position).getProfilePicUrl());
        imageRequest.placeholder(R.drawable.default_profile);
        imageRequest.into(viewHolder.profileImage);

        String profileImgUrl = "";
        // A null or empty URL is replaced by an empty string before the second load.
        if (!TextUtils.isEmpty(rows.get(position).getProfilePicUrl())) {
            profileImgUrl = rows.get(position).getProfilePicUrl();
        }
        
        ImageView view = viewHolder.profileImage;
        BitmapTypeRequest<String> requestBuilder;
        // Loads the same picture again as a centre-cropped bitmap with a round placeholder; Glide
        // replaces the earlier request on this view with this one.
        requestBuilder = Glide.with(context).load(profileImgUrl).asBitmap();
        requestBuilder.centerCrop();
        requestBuilder.placeholder(R.drawable.default_profile_round);
        requestBuilder.into(new BitmapImageViewTarget(view){
            @Override
            public void setResource(Bitmap resource) {
                // Wraps the loaded bitmap in a circular drawable before display, so the picture
                // appears as a circle.
                RoundedBitmapDrawable bitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                bitmapDrawable.setCircular(true);
                profileImage.setImageDrawable(bitmapDrawable);
            }

        });

        // Only the last row hides its divider; other rows set it visible again because their views
        // may be recycled.
        if(position==(rows.size()-1)){
            viewHolder.dividerView.setVisibility(View.GONE);
        }else{
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    /**
     * Expects position to index rows; selectedNames is keyed by position, so its keys stay
     * meaningful only while the row order is unchanged.
     */
    public void toggleSelection(int position) {

        if (!rows.get(position).getIsSelected()) {
            rows.get(position).setIsSelected(true);
            selectedNames.put(position, rows.get(position).getUserId());
            // Nothing here prevents the same id from being added twice; each select adds one id
            // and each deselect removes one matching occurrence.
            selectedIds.add(rows.get(position).getUserId());
        } else {
            rows.get(position).setIsSelected(false);
            selectedNames.put(position, "");
            selectedIds.remove(rows.get(position).getUserId());
        }
    }
    public class ViewHolder {
        public TextView usernameView;
        public ImageView profileImage;
        public RelativeLayout selectContainer;
        public View dividerView;
    }
}
