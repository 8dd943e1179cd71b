/*
 * Builds the content of a quality-choice dialog for an audio, PDF or video item. The constructor
 * derives the item's content URL from its type and records it in the static selectedUrl. setupView
 * inflates the layout and fills a radio list from createOptions, but only when a low-quality URL
 * exists. The choice is kept in selectedUrl and selectedIndex: QualityAdapter sets the index from
 * the URL when it is built, and each checked row updates both. Closing re-enables a control on the
 * launching screen, then dismisses the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.CMSDetailAudioActivity;
import com.cysaro.dronalite.activities.VideoScreenActivity;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelezphil.R;

import java.util.ArrayList;

public class AudioQualityDialog implements View.OnClickListener {

    /**
     * Static, so one value is shared by every instance and outlives a single dialog; the
     * constructor and the checked rows write it, and QualityAdapter's constructor reads it.
     */
    public static String selectedUrl;
    public Activity activity;
    public Dialog dialog;
    public RelativeLayout container;
    public RelativeLayout closeSection;
    public String message = "";
    public Typeface lightTypeface, regularTypeface;
    public Button typeButton;
    public Button categoryButton;


    public ListView qualityList;
    public TextView messageView;
    public TextView titleView;
    public DataVO data;

    /**
     * Position in the createOptions list of the row drawn as checked; it stays 0 when no option's
     * URL equals selectedUrl.
     */
    public int selectedIndex = 0;

    /**
     * The activity is the audio or the video detail screen. The content URL is set
     * from the type: "v" uses the medium URL, while "audio" and "pdf" use the audio URL. Any other
     * type keeps the existing URL.
     */
    public AudioQualityDialog(Activity act, Dialog dlg, String message, DataVO data) {
        activity = act;
        dialog = dlg;
        this.message = message;
        lightTypeface = Typeface.createFromAsset(act.getAssets(), "Montserrat_Light.ttf");
        regularTypeface = Typeface.createFromAsset(act.getAssets(), "Montserrat_Regular.ttf");

        this.data = data;
        // Example: type "v" with a medium URL "m" sets the content URL to "m", so selectedUrl
        // becomes "m" and the standard row starts checked.
        if(data.getType().equalsIgnoreCase("v")){
            data.setContentUrl(data.getMed_url());
        } else if(data.getType().equalsIgnoreCase("audio")|| data.getType().equalsIgnoreCase("pdf")){
            data.setContentUrl(data.getAudioUrl());
        }

        // An empty content URL leaves selectedUrl at whatever an earlier dialog stored.
        if (data!=null && !data.getContentUrl().equals("")) {
            selectedUrl = data.getContentUrl();
        }
    }

    /**
     * Must run before getContainer or the button getters, because it assigns the fields they
     * return.
     */
    public void setupView(int dialogViewIdentifier) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        container = (RelativeLayout) inflater.inflate(dialogViewIdentifier, null);
        qualityList = (ListView) container.findViewById(R.id.listView);

        // The list depends only on the low URL, so an item with medium and high URLs but no low
        // URL shows no quality list at all.
        if(data!=null && !data.getLow_url().equals("")) {
            qualityList.setVisibility(View.VISIBLE);
            qualityList.setAdapter(new QualityAdapter(activity));
        } else {
            qualityList.setVisibility(View.GONE);
        }
        typeButton = (Button) container.findViewById(R.id.type);
        categoryButton = (Button) container.findViewById(R.id.category);

        messageView = (TextView) container.findViewById(com.cysaro.mondelezphil.R.id.message);
        titleView = (TextView) container.findViewById(com.cysaro.mondelezphil.R.id.title);
        // Video items show no message text; other types show the constructor's message.
        if(data.getType().equalsIgnoreCase("v")) {
            messageView.setText("");
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }

        RelativeLayout commentsLayout = (RelativeLayout) container.findViewById(R.id.commentsLayout);
        RelativeLayout topbar = (RelativeLayout) container.findViewById(R.id.topBar);
        closeSection = (RelativeLayout) container.findViewById(R.id.closeSection);
        closeSection.setBackgroundResource(R.drawable.button_pressed);
        typeButton.setTypeface(regularTypeface);
        messageView.setTypeface(lightTypeface);
        categoryButton.setTypeface(regularTypeface);
        titleView.setTypeface(regularTypeface);
        // Only the close section gets this listener, so onClick handles that one id.
        closeSection.setOnClickListener(this);
    }

    public Button getCategoryButton() {
        return categoryButton;
    }

    public Button getTypeButton() {
        return typeButton;
    }



    public View getContainer() {
        return container;
    }

    /**
     * Each row is a standalone RadioButton rather than part of a RadioGroup, so single selection
     * comes from selectedIndex and a full redraw.
     */
    public class QualityAdapter extends BaseAdapter {
        public ArrayList<QualityOption> options;
        public Context context;

        public QualityAdapter(Context context) {
            super();
            LayoutInflater inflater = LayoutInflater.from(context);
            this.context = context;
            options = AudioQualityDialog.this.createOptions();
            // Picks the first option whose URL equals the shared selectedUrl; the break keeps a
            // later duplicate URL from winning.
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).getUrl().equals(selectedUrl)) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        public int getCount() {
            return options.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(final int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new RadioButton is built on every call, and convertView is not reused.
            RadioButton userCheckBox = new RadioButton(context);
            userCheckBox.setTextColor(Color.BLACK);
            userCheckBox.setTypeface(lightTypeface);
            userCheckBox.setText(options.get(position).getLabel());
            // setChecked is called before the listener is attached, so rendering the selected row
            // does not fire onCheckedChanged.
            if (position == selectedIndex) {
                userCheckBox.setChecked(true);
            }
            userCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a check is acted on: the redraw that follows rebuilds the other rows
                    // unchecked, so the previous choice clears without an uncheck event.
                    if (isChecked) {
                        selectedIndex = position;
                        selectedUrl = options.get(selectedIndex).getUrl();
                        ((BaseAdapter)qualityList.getAdapter()).notifyDataSetChanged();
                    }
                }
            });
            return userCheckBox;
        }
    }

    public class QualityOption {
        public String url = "";
        public String label = "";

        public String getLabel() {
            return label;
        }

        public String getUrl() {
            return url;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Adds up to three options, in the order low, standard and high, and skips any with an empty
     * URL. Each label is the localized level name, a space and the size string. Example: with an
     * empty low URL and medium and high set, index 0 is standard and index 1 is high.
     */
    public final ArrayList<QualityOption> createOptions() {
        ArrayList<QualityOption> optionList = new ArrayList<QualityOption>();

        try {
            QualityOption option = new QualityOption();
            if(!data.getLow_url().equals("")) {
                option.setUrl(data.getLow_url());

                String size = data.getLow_size();
                option.setLabel(activity.getResources().getString(R.string.low) + " " + size);
                optionList.add(option);
            }

            option = new QualityOption();
            if(!data.getMed_url().equals("")) {
                option.setUrl(data.getMed_url());
                String size = data.getMed_size();

                option.setLabel(activity.getResources().getString(R.string.standard) + " " + size);
                optionList.add(option);
            }
            option = new QualityOption();
            if(!data.getHigh_url().equals("")) {
                option.setUrl(data.getHigh_url());
                String size = data.getHigh_size();
                option.setLabel(activity.getResources().getString(R.string.high) + " " + size);
                optionList.add(option);
            }
        } catch (Exception ex){
            Utils.logException(ex,"","");
        }
        return optionList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeSection:
                // A video screen gets playback re-enabled; any other activity is treated as the
                // audio detail screen and gets its download button re-enabled.
                if (activity instanceof VideoScreenActivity) {
                    ((VideoScreenActivity) activity).setPlayEnabled(true);
                } else {
                    ((CMSDetailAudioActivity) activity).setDownloadButtonEnabled(true);
                }
                dialog.dismiss();
                break;
        }
    }
}
