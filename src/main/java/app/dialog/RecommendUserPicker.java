/*
 * Drives a panel for creating, editing or deleting a recommendation group. setupView inflates the
 * layout, attaches UserListAdapter over filteredUsers and wires a search box whose text narrows
 * that list through filterByName. Checkbox rows write their state into each UserListVO. The type
 * button's submitGroup turns the checked users into the group's members, adds the group to the
 * application group list, saves the metadata through DBManager and hides the panel. allUsers is
 * the full source list and filteredUsers is the subset the adapter reads; the category button
 * cancels or deletes depending on its label.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.db.DBManager;
import app.notification.AppState;
import app.notification.NotificationHelper;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.RecommendActivity;
import com.cysaro.dronalite.vo.GroupsVO;
import com.cysaro.dronalite.vo.UserListVO;
import com.cysaro.mondelezphil.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecommendUserPicker implements View.OnClickListener {

    public Typeface typeface;
    // Set by setupView; makes the first empty search skip the list reset.
    public boolean initialized;

    public EditText groupNameField;
    public RecommendActivity activity;
    public RelativeLayout container;
    public Button typeButton, categoryButton;
    public EditText searchField;
    public ArrayList<UserListVO> allUsers;
    public ArrayList<UserListVO> filteredUsers;


    public ListView listView;

    public GroupsVO group;

    /**
     * The activity must be a RecommendActivity because of the cast. allUsers holds the caller's
     * list reference, while filteredUsers starts as a separate copy of it, so every user shows
     * before any search.
     */
    public RecommendUserPicker(Activity act, ArrayList<UserListVO> users) {
        activity = (RecommendActivity) act;
        allUsers = users;
        filteredUsers = new ArrayList<UserListVO>(allUsers);
        typeface = Typeface.createFromAsset(act.getAssets(), "Montserrat_Regular.ttf");
    }

    /**
     * submitGroup and the delete branch of onClick both read group, so it has to be set before
     * either runs.
     */
    public void setGroup(GroupsVO group) {
        this.group = group;
    }

    /**
     * Builds the view and wires the buttons, the back image and the search watcher. initialized is
     * set at the very end, so the flag only affects the first filter call after setup.
     */
    public void setupView(int dialogViewIdentifier) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        container = (RelativeLayout) inflater.inflate(dialogViewIdentifier, null);

        listView = (ListView) container.findViewById(R.id.listView);
        listView.setAdapter(new UserListAdapter(activity));

        typeButton = (Button) container.findViewById(R.id.type);
        typeButton.setTypeface(typeface);

        RelativeLayout topbar = (RelativeLayout) container.findViewById(R.id.topBar);
        ImageView backbutton = (ImageView) container.findViewById(R.id.back);

        groupNameField = (EditText) container.findViewById(R.id.groupname);
        categoryButton = (Button) container.findViewById(R.id.category);
        TextView categoryname = (TextView) container.findViewById(R.id.categoryname);

        searchField = (EditText) container.findViewById(R.id.searchtitle);

        backbutton.setScaleType(ImageView.ScaleType.FIT_START);
        Utils.applyTopBarStyle(topbar, activity);

        categoryButton.setTypeface(typeface);
        groupNameField.setTypeface(typeface);
        categoryname.setTypeface(typeface);
        // The size is given in pixels, taken from AppState's getCurrentPage value.
        categoryname.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().getCurrentPage());

        typeButton.setOnClickListener(this);
        categoryButton.setOnClickListener(this);
        backbutton.setOnClickListener(this);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filterByName(s.toString());
            }
        });
        initialized = true;
    }

    /**
     * Refills the existing list in place rather than replacing it, since the adapter reads the
     * filteredUsers field on every call.
     */
    public final void resetFilter() {
        filteredUsers.clear();
        filteredUsers.addAll(allUsers);
    }

    public View getContainer() {
        return container;
    }

    /**
     * Reads the outer filteredUsers on each call, so it only needs a notify or a fresh instance to
     * show a changed filter.
     */
    public class UserListAdapter extends BaseAdapter {

        public Context context;

        public UserListAdapter(Context context) {
            super();
            LayoutInflater inflater = LayoutInflater.from(context);
            this.context = context;
        }

        public int getCount() {
            return filteredUsers.size();
        }

        public UserListVO getItem(int position) {
            return filteredUsers.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final UserListVO vo = this.getItem(position);
            CheckBox userCheckBox = new CheckBox(context);
            userCheckBox.setTextColor(Color.BLACK);
            userCheckBox.setTypeface(typeface);

            userCheckBox.setText(getItem(position).getName());

            // The stored checked state is applied only to users that exist and allow recommending;
            // other rows keep the default unchecked state.
            if (vo.isExists() && vo.isRecommendongAllowed()) {
                if (vo.isChecked()) {
                    userCheckBox.setChecked(true);
                } else {
                    userCheckBox.setChecked(false);
                }
            }

            // The listener is attached after setChecked, so drawing a row does not write back into
            // the UserListVO.
            userCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        vo.setChecked(true);
                    } else {
                        vo.setChecked(false);
                    }
                }
            });

            // A click runs validateUser in addition to the change listener above.
            userCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateUser(v, vo);
                }
            });
            return userCheckBox;
        }

        /**
         * The existence check comes first, so a missing user gets only the not-exists message;
         * nothing is shown when both checks pass.
         */
        public final void validateUser(View v, UserListVO vo) {
            if (!vo.isExists()) {
                NotificationHelper.handleNotification(context, context.getResources().getString(R.string.systemmessage),
                        context.getResources().getString(R.string.recommenduser_not_exists), 11, 0, false, "");
            } else if (!vo.isRecommendongAllowed()) {
                NotificationHelper.handleNotification(context, context.getResources().getString(R.string.systemmessage),
                        context.getResources().getString(R.string.recommenduser_not_recommendable), 11, 0, false, "");
            }
        }
    }

    /**
     * Matches on fuid ignoring case and returns the first matching position; when nothing matches
     * it returns 0.
     */
    public final int indexOfUser(ArrayList<UserListVO> users, UserListVO searchUser) {
        for (int i = 0; i < users.size(); i++) {
            UserListVO vo = users.get(i);
            if (vo.getFuid().equalsIgnoreCase(searchUser.getFuid())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The search text is quoted, so it is matched literally and without regard to case: "a.b"
     * matches only the text "a.b". The list is redrawn, and shows no rows when no user matches. Empty
     * text restores the full list, except on the first call after setupView.
     */
    public final void filterByName(String name) {
        // Becomes true once any user matches; it decides between rebuilding the adapter and only
        // notifying the existing one.
        boolean hasChanges = false;
        if (!name.equals("")) {
            filteredUsers.clear();

            for (int i = 0; i < allUsers.size(); i++) {
                UserListVO user = allUsers.get(i);
                // Pattern.quote plus CASE_INSENSITIVE makes this a literal substring search, so
                // "an" matches "Jane".
                Pattern p = Pattern.compile(Pattern.quote(name), Pattern.CASE_INSENSITIVE);


                Matcher m = p.matcher(user.getName());
                if (m.find() == true) {
                    filteredUsers.add(user);
                    hasChanges = true;
                }
            }
            if (hasChanges) {
                refreshList();
            } else {
                ((UserListAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        } else {
            if (!initialized) {
                resetFilter();
                refreshList();
            }
        }
        // Cleared on every call, so only the first empty text after setupView skips the reset.
        initialized = false;
    }

    /**
     * Detaching and then attaching a new adapter makes every row be rebuilt from the current
     * filteredUsers.
     */
    public final void refreshList() {
        listView.setAdapter(null);
        listView.setAdapter(new UserListAdapter(activity));
        ((UserListAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * The member list is cleared first and rebuilt from the checked users, and each checked flag
     * is reset as it is read. Example: with A and B checked, A is added at index 0 and B at index
     * 1, each with actualIndex equal to the list size before the add.
     */
    public final void submitGroup() {
        group.getUsersOfGroup().clear();
        for (int i = 0; i < allUsers.size(); i++) {
            UserListVO user = allUsers.get(i);
            if (user.isChecked()) {
                user.setChecked(false);
                if (indexOfUser(group.getUsersOfGroup(), user) == 0) {
                    user.setActualIndex(group.getUsersOfGroup().size());
                    group.getUsersOfGroup().add(user);
                }
            } else {
                int j = indexOfUser(group.getUsersOfGroup(), user);
                if (j != 0) {
                    group.getUsersOfGroup().remove(group.getUsersOfGroup().get(j));
                }
            }
        }
        // Saving needs at least one member and a non-empty name. The group joins the global list
        // only if it is not already in it, with actualIndex set to that list's size; then adapters
        // refresh, the metadata is stored and the panel closes.
        if ((group.getUsersOfGroup().size() > 0) && !groupNameField.getText().toString().equalsIgnoreCase("")) {
            group.setName(groupNameField.getText().toString());
            if (!AppState.getInstance().getMeta().getApplicationVO().getGroupList().contains(group)) {
                group.setActualIndex(AppState.getInstance().getMeta().getApplicationVO().getGroupList().size());
                AppState.getInstance().getMeta().getApplicationVO().getGroupList().add(group);
            }
            activity.refreshAdapters();

            DBManager.getInstance().insertMetaData(AppState.getInstance().getMeta());
            activity.hideAddGroupPanel();
        } else {
            // An empty name is reported before an empty selection, so only one message shows.
            if (groupNameField.getText().toString().equalsIgnoreCase("")) {
                NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage),
                        activity.getResources().getString(R.string.empty_group_name), 11, 0, false, "");
            } else {
                NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage),
                        activity.getResources().getString(R.string.not_selected_any_answer), 11, 0, false, "");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.type:
                submitGroup();
                break;
            case R.id.back:
                activity.hideAddGroupPanel();
                break;
            case R.id.category:
                // The action is chosen by comparing the button's text with the localized cancel
                // and delete strings; any other label does nothing.
                String categoryLabel = categoryButton.getText().toString();
                if (categoryLabel.equals(activity.getResources().getString(R.string.cancel))) {
                    //Cancel
                    activity.hideAddGroupPanel();
                } else if (categoryLabel.equals(activity.getResources().getString(R.string.delete))) {
                    //Delete
                    group.setName(groupNameField.getText().toString());

                    // The group is removed and the metadata updated only if the group is in the
                    // list; adapters refresh and the panel hides either way.
                    if (AppState.getInstance().getMeta().getApplicationVO().getGroupList().contains(group)) {
                        AppState.getInstance().getMeta().getApplicationVO().getGroupList().remove(group);
                        DBManager.getInstance().updateMetaData(AppState.getInstance().getMeta());
                    }

                    activity.refreshAdapters();
                    activity.hideAddGroupPanel();
                }
                break;
        }
    }
}
