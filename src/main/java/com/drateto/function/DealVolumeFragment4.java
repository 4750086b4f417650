/*
 * Shows a deal-volume price table on a black background with a custom header row, on top of
 * MinutePriceFragment2. onCreateView inflates the layout into the inherited rootView before
 * handing control to the superclass. initOptionalViews builds one header cell per entry in
 * columnWidths. Columns 0 and 3 carry sort arrows driven by sortOption, and tapping them re-sorts
 * the rows, rebuilds the header and notifies the list. styleStatusText labels each price row by
 * comparing its price with reference prices held by the superclass.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drateto.function.util.IconUtil;
import com.drateto.variable.object.PriceLevel;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;

public class DealVolumeFragment4 extends MinutePriceFragment2 {
	private LinearLayout titleBarLayout;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.getActionBar().hide();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is assigned to the inherited rootView before the superclass call, so the
		// field already holds this layout while the superclass code runs; the superclass's return
		// value is the view that gets shown.
		rootView = inflater
				.inflate(LayoutRes.fragment_deal_vol, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	void setupExtraViews() {
		// Both the root and the content area are painted black, which is the backdrop for the
		// white and coloured labels set in styleStatusText.
		rootView.setBackgroundColor(Color.BLACK);
		contentLayout.setBackgroundColor(Color.BLACK);
	}

	@Override
	void styleStatusText(PriceLevel level, DratetoTextView textView,
			int rowIndex) {
		// The checks run in order, so a price equal to several reference prices gets only the
		// first label; for example, a price equal to both highPrice and openPrice is shown as the
		// high label in red. Each property lookup falls back to its built-in default text when the
		// key is absent.
		String name = null;
		int textColor = Color.BLACK;

		if (level.price == prevClosePrice) {
			name = textProperties.getProperty("DEAL_VOL_DEAL_NAME", "現");
			textColor = Color.WHITE;
		} else if (level.price == highPrice) {
			name = textProperties.getProperty("DEAL_VOL_HI_NAME", "高");
			textColor = Color.RED;
		} else if (level.price == lowPrice) {
			name = textProperties.getProperty("DEAL_VOL_LOW_NAME", "低");
			textColor = Color.GREEN;
		} else if (level.price == openPrice) {
			name = textProperties.getProperty("DEAL_VOL_OPEN_NAME", "開");
			textColor = Color.CYAN;
		} else if (level.price == upLimitPrice) {
			name = textProperties.getProperty("DEAL_VOL_CLOSE_NAME", "收");
			textColor = Color.YELLOW;
		} else {
			textView.setBackgroundColor(Color.BLACK);
		}

		// For a price that matches no reference, name is still null and the text colour is black
		// on a black background, so the cell shows nothing.
		textView.setText(name);
		textView.setTextColor(textColor);
		textView.invalidate();
	}

	@Override
	void initOptionalViews() {

		this.titleBarLayout = (LinearLayout) rootView
				.findViewById(IdRes.minute_price_title);
		titleBarLayout.setVisibility(View.VISIBLE);

		// initOptionalViews runs again after every header tap, so the old cells are removed first;
		// without this, each tap would append another full header row.
		titleBarLayout.removeAllViews();
		// The arrow size is 18dp converted to pixels, and the arrow's left margin is a quarter of
		// it; at a density of 4, that is 72px and an 18px margin.
		int arrowWidth = (int) ViewUtil.dpToPx(activity, 18);

		for (int i = 0; i < columnWidths.length; i++) {
			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			// The column index becomes the cell's view id, and the click listener reads it back to
			// know which column was tapped.
			layout.setId(i);

			layout.addView(ViewUtil.createTextView(activity, classicTitles[i], 18,
					true, Color.WHITE, false, -999,
					Gravity.CENTER));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			params.leftMargin = arrowWidth / 4;

			// Arrows appear only when sortType is set. Column 0 reflects sortOption 0 and 1, and
			// column 3 reflects 2 and 3; the column not currently sorting gets arrow style 0. For
			// example, with sortOption 2, column 0 shows style 0 and column 3 shows style 2.
			if (i == 0 && sortType != null) {
				if (sortOption == 0) {
					layout.addView(IconUtil.createArrowIcon(activity,
							2, arrowWidth), params);
				} else if (sortOption == 1) {
					layout.addView(IconUtil.createArrowIcon(activity,
							1, arrowWidth), params);
				} else {
					layout.addView(IconUtil.createArrowIcon(activity,
							0, arrowWidth), params);
				}

			} else if (i == 3 && sortType != null) {
				if (sortOption == 2) {
					layout.addView(IconUtil.createArrowIcon(activity,
							2, arrowWidth), params);
				} else if (sortOption == 3) {
					layout.addView(IconUtil.createArrowIcon(activity,
							1, arrowWidth), params);
				} else {
					layout.addView(IconUtil.createArrowIcon(activity,
							0, arrowWidth), params);
				}
			}

			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();

					switch (id) {
					case 0:
						// Tapping column 0 toggles between 0 and 1; if column 3 was active (2 or
						// 3), it starts at 0. The rows are sorted first, then the header is
						// rebuilt so its arrows match, then the list is told to redraw.
						sortOption = sortOption == 0 ? 1
								: 0;
						sortRows();
						initOptionalViews();
						notifyListChanged();
						break;

					case 3:
						sortOption = sortOption == 2 ? 3
								: 2;
						sortRows();
						initOptionalViews();
						notifyListChanged();
						break;
					}
				}
			});
			layout.setGravity(Gravity.CENTER);
			layout.setBackgroundResource(DrawableRes.title_bar);
			// Each cell takes the width at the same index in columnWidths, so the header lines up
			// with the data columns, and the 1px left margin separates adjacent cells.
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					columnWidths[i], LinearLayout.LayoutParams.WRAP_CONTENT);
			textParams.leftMargin = 1;
			titleBarLayout.addView(layout, textParams);
		}
	}

}
