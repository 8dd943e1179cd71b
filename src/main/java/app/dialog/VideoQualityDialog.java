/*
 * Shows the quality choices of a media item as radio buttons and keeps the chosen URL in the
 * static selectedUrl, which outlives each dialog instance. The constructor sets the item's content
 * URL from the medium URL for type v or the audio URL for audio, and seeds selectedUrl from it.
 * setupView inflates the layout and attaches a QualityAdapter only when a low-quality URL exists.
 * The adapter builds its rows with buildQualities and finds the row matching selectedUrl; checking
 * a radio moves selectedIndex and selectedUrl and redraws the list so that only that row is
 * checked.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.VideoPlayerScreen;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelezphil.R;

import java.util.ArrayList;

public class VideoQualityDialog implements View.OnClickListener {

	public String message = "";

	public Typeface lightFont, regularFont;

	public TextView messageText, titleText;

	public Button typeButton, categoryButton;

	public Dialog dialog;

	public int screenHeight;

	/**
	 * The constructor casts its Activity argument to this type, so any other activity throws
	 * ClassCastException; the close handler needs its setPlayButtonEnabled.
	 */
	public VideoPlayerScreen activity;

	public ListView listView;

	public RelativeLayout topBar, closeSection;

	public RelativeLayout rootLayout;

	/**
	 * Row drawn checked; if no row matches selectedUrl it keeps its current value, which starts at
	 * 0.
	 */
	public int selectedIndex = 0;

	public DataVO dataVO;

	// URL of the currently chosen quality
	public static String selectedUrl;

	public VideoQualityDialog(Activity act, Dialog dialog, String message, DataVO dataVO) {

		this.activity = (VideoPlayerScreen) act;
		this.dialog = dialog;
		this.message = message;
		lightFont = Typeface.createFromAsset(act.getAssets(), "Montserrat_Light.ttf");
		regularFont = Typeface.createFromAsset(act.getAssets(), "Montserrat_Regular.ttf");

		this.dataVO = dataVO;

		// dataVO must not be null, as its type is read here before any check.
		if (this.dataVO.getType().equalsIgnoreCase("v")) {
			this.dataVO.setContentUrl(this.dataVO.getMed_url());
		} else if (this.dataVO.getType().equalsIgnoreCase("audio")) {
			this.dataVO.setContentUrl(this.dataVO.getAudioUrl());
		}

		// An empty content URL leaves selectedUrl as it was, possibly from an earlier dialog,
		// because the field is static.
		if (dataVO != null && !dataVO.getContentUrl().equals("")) {
			selectedUrl = dataVO.getContentUrl();
		}
	}

	public void setupView(int layout) {

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = (RelativeLayout) inflater.inflate(layout, null);

		listView = (ListView) rootLayout.findViewById(R.id.listView);

		// The list depends only on the low URL: an item with just medium and high URLs gets no
		// list.
		if (dataVO != null && !dataVO.getLow_url().equals("")) {
			QualityAdapter spinnerAdapter = new QualityAdapter(activity);
			listView.setAdapter(spinnerAdapter);
		} else {
			listView.setVisibility(View.GONE);
		}

		typeButton = (Button) rootLayout.findViewById(R.id.type);
		categoryButton = (Button) rootLayout.findViewById(R.id.category);

		messageText = (TextView) rootLayout.findViewById(com.cysaro.mondelezphil.R.id.message);
		titleText = (TextView) rootLayout.findViewById(com.cysaro.mondelezphil.R.id.title);

		// A video with a visible list hides the message; audio or a list-less item shows it
		// instead.
		if (dataVO.getType().equalsIgnoreCase("v") && listView.getVisibility() == View.VISIBLE) {
			messageText.setText("");
			messageText.setVisibility(View.GONE);
		} else {
			messageText.setText(message);
		}

		screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

		RelativeLayout commentsLayout = (RelativeLayout) rootLayout.findViewById(R.id.commentsLayout);

		topBar = (RelativeLayout) rootLayout.findViewById(R.id.topBar);
		closeSection = (RelativeLayout) rootLayout.findViewById(R.id.closeSection);

		// Bars are 8% of the screen height, e.g. 1920 px gives (int) 153.6 = 153 px; the close
		// section takes the same width, making it square.
		topBar.getLayoutParams().height = (int) (screenHeight * 0.08);
		closeSection.getLayoutParams().width = (int) (screenHeight * 0.08);

		LinearLayout twobtnlayout = (LinearLayout) rootLayout.findViewById(R.id.twobtnlayout);
		twobtnlayout.getLayoutParams().height = (int) (screenHeight * 0.08);

		closeSection.setBackgroundResource(R.drawable.button_pressed);

		typeButton.setTypeface(lightFont);
		messageText.setTypeface(lightFont);
		titleText.setTypeface(regularFont);
		categoryButton.setTypeface(lightFont);

		closeSection.setOnClickListener(this);
	}

	public Button getCategoryButton() {
		return categoryButton;
	}
	
	public Button getTypeButton() {
		return typeButton;
	}

	public View getRootLayout() {
		return rootLayout;
	}

	/**
	 * Adds rows in the order low, standard, high, skipping empty URLs, each labelled with the
	 * localized name plus its size string; with only low and high the list is [low, high] at
	 * indices 0 and 1. An exception is logged and the rows built so far are returned.
	 */
	public final ArrayList<QualityItem> buildQualities() {

		ArrayList<QualityItem> qualties = new ArrayList<QualityItem>();

		try {

			QualityItem item = new QualityItem();
			if (!dataVO.getLow_url().equals("")) {
				item.setUrl(dataVO.getLow_url());
				String size = dataVO.getLow_size();
				item.setLabel(activity.getResources().getString(R.string.low) + " " + size);
				qualties.add(item);
			}

			item = new QualityItem();
			if (!dataVO.getMed_url().equals("")) {
				item.setUrl(dataVO.getMed_url());
				String size = dataVO.getMed_size();
				item.setLabel(activity.getResources().getString(R.string.standard) + " " + size);
				qualties.add(item);
			}

			item = new QualityItem();
			if (!dataVO.getHigh_url().equals("")) {
				item.setUrl(dataVO.getHigh_url());
				String size = dataVO.getHigh_size();
				item.setLabel(activity.getResources().getString(R.string.high) + " " + size);
				qualties.add(item);
			}
		} catch (Exception ex) {
			Utils.logException(ex, "", "");
		}

		return qualties;
	}

	public class QualityAdapter extends BaseAdapter {

		public Context context;

		public ArrayList<QualityItem> qualities;

		/**
		 * Picks the first row whose URL equals selectedUrl; with no match selectedIndex is left
		 * untouched.
		 */
		public QualityAdapter(Context context) {
			LayoutInflater.from(context);
			this.context = context;
			qualities = buildQualities();
			for (int i = 0; i < qualities.size(); i++) {
				if (qualities.get(i).getUrl().equals(selectedUrl)) {
					selectedIndex = i;
					break;
				}
			}
		}

		@Override
		public int getCount() {
			return qualities.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new radio is made on each call and convertView is ignored; the radios are not
			// grouped, so only one stays checked because the redraw in the listener checks just
			// the selectedIndex row.
			RadioButton radio = new RadioButton(context);
			radio.setTextColor(Color.BLACK);
			radio.setTypeface(lightFont);
			radio.setText(qualities.get(position).getLabel());
			// setChecked is called before the listener is attached, so rendering the selected row
			// does not fire onCheckedChanged.
			if (position == selectedIndex) {
				radio.setChecked(true);
			}
			radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (isChecked) {
						selectedIndex = position;
						// Updates the static selection at once, before the dialog is closed.
						selectedUrl = qualities.get(selectedIndex).getUrl();
						BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
						adapter.notifyDataSetChanged();
					}
				}
			});

			return radio;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.closeSection: {
				// The play button is enabled again before the dialog is dismissed.
				activity.setPlayButtonEnabled(true);
				dialog.dismiss();
				break;
			}

			default:
				break;
		}
	}

	/**
	 * One choice row; url and label start empty and are set by buildQualities.
	 */
	public class QualityItem {
		public String url = "", label = "";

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

}
