/*
 * A TableLayout that, when built from XML, inflates LayoutIds.layout into itself and then looks up
 * ten digit buttons, two image buttons and a nested table by id. Inflation and lookup run in the
 * constructor, so the child views exist as soon as the view is created.
 */
package com.dd.mpinlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;

import com.cysaro.mondelezphil.R;
import dhq__.ids.LayoutIds;

public class MPinLayout extends TableLayout {

	/**
	 * The constructor with attributes is the only one, so this view is created from layout XML.
	 */
	public MPinLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
	}

	public final void inflateLayout(Context context) {
		// Passing this as the root attaches the inflated rows directly to this table.
		final View myLayout = TableLayout.inflate(context, LayoutIds.layout,
				this);
		bindViews(myLayout);
	}

	/**
	 * Each lookup is cast to its expected type, and the cast throws ClassCastException if the
	 * layout gives one of these ids to another kind of view.
	 */
	public final void bindViews(View myLayout) {
		Button pinButton1 = (Button) myLayout.findViewById(R.id.pinButton1);
		Button pinButton2 = (Button) myLayout.findViewById(R.id.pinButton2);
		Button pinButton3 = (Button) myLayout.findViewById(R.id.pinButton3);
		Button pinButton4 = (Button) myLayout.findViewById(R.id.pinButton4);
		Button pinButton5 = (Button) myLayout.findViewById(R.id.pinButton5);
		Button pinButton6 = (Button) myLayout.findViewById(R.id.pinButton6);
		Button pinButton7 = (Button) myLayout.findViewById(R.id.pinButton7);
		Button pinButton8 = (Button) myLayout.findViewById(R.id.pinButton8);
		Button pinButton9 = (Button) myLayout.findViewById(R.id.pinButton9);
		Button pinButton0 = (Button) myLayout.findViewById(R.id.pinButton0);

		ImageButton imageButton1 = (ImageButton) myLayout
				.findViewById(R.id.imageButton1);
		ImageButton imageButton2 = (ImageButton) myLayout
				.findViewById(R.id.imageButton2);
		TableLayout tableLayout = (TableLayout) myLayout
				.findViewById(R.id.tableLayout);
	}

}
