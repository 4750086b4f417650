/*
 * Shows a minute-by-minute price list in which each row's status cell gets a label and colour when
 * that row's price, scaled by the item's multiplier, equals one of the inherited reference prices.
 * styleStatusText reads the multiplier from the item last passed to applyPriceColor, which stores
 * it in currentItem. In odd-lot mode, chosen in onCreate from the config or from saved state,
 * onCreateView also fills and shows a title row above the list.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.util.AppEventDispatcher;
import com.drateto.variable.object.PriceLevel;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;

public class DealVolumeFragment3 extends MinutePriceFragment2 {
	/**
	 * Item last passed to applyPriceColor; while it is null, or has no I_E3 extra, styleStatusText
	 * uses a multiplier of 1.
	 */
	private STKItem currentItem = null;
	private LinearLayout titleLayout;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only when newStockDetail is set: the id of the view group holding this fragment's view
		// is handed to the parent fragment through its onActivityResult, with request code 1003
		// and result code 0; getView() is available here because this runs after onCreateView has
		// returned rootView.
		if (newStockDetail == true) {
			Intent intent = new Intent();
			// pass the id of the container layout
			intent.putExtra("container_id", ((ViewGroup)getView().getParent()).getId());
			getParentFragment().onActivityResult(1003, 0, intent);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the dispatcher's own request code is forwarded, together with the string
		// "MinutePrice".
		if(requestCode == AppEventDispatcher.eventRequestCode) {
			AppEventDispatcher.getInstance().handleEvent(activity, "MinutePrice", AppEventDispatcher.eventRequestCode);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh start reads the odd-lot flag from the config bundle, and a re-creation reads it
		// from the saved-state bundle under the same key; both default to false.
		if (savedInstanceState == null) {
			isOddLot = config.getBoolean("IsOddLotView", false);
		} else {
			isOddLot = savedInstanceState.getBoolean("IsOddLotView", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is assigned before super.onCreateView runs, so it already holds this layout
		// during the inherited setup; the superclass's return value is ignored and rootView is
		// returned.
		rootView = inflater.inflate(R.layout.fragment_deal_vol, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		if (isOddLot == true) addTitleRow();

		return rootView;
	}

	@Override
	void setupExtraViews() {
		// setBackgroundResource replaces the whole background, so the drawable takes the place of
		// the black colour set on the line before.
		contentLayout.setBackgroundColor(Color.BLACK);
		contentLayout.setBackgroundResource(R.drawable.shape_black);
	}

	@Override
	protected void applyPriceColor(STKItem item, PriceLevel position, DratetoTextView textView) {
		super.applyPriceColor(item, position, textView);
		// Recorded after the inherited colouring so that the following styleStatusText call can
		// read this item's I_E3 extra.
		currentItem = item;
	}

	@Override
	void styleStatusText(PriceLevel position, DratetoTextView textView, int multiple) {
		String dealStr = null;
		int dealColorInt = 0;
		int multipleInstrumentId = 1;

		// Both property sets are loaded on first use and reused afterwards.
		if (textProperties == null) textProperties = PropertyLoader.getTextProperties(activity);
		if (configProperties == null) configProperties = PropertyLoader.getConfigProperties(activity);
		// The I_E3 extra is parsed as a float and truncated, e.g. "1000.0" gives 1000 and "2.5"
		// gives 2; a non-numeric value makes Float.parseFloat throw NumberFormatException.
		if (currentItem != null && currentItem.extras != null && currentItem.extras.get("I_E3") != null) {
			multipleInstrumentId = (int)Float.parseFloat(currentItem.extras.getString("I_E3"));
		}
		
		// Checks run in this order and the first match wins: with multiplier 1, a price of 10
		// where highPrice is 10 and prevClosePrice is 9.5 gets the red high label, while a price
		// equal to both prevClosePrice and highPrice gets only the yellow label. Each label falls
		// back to its literal when the property is missing.
		if (position.price*multipleInstrumentId == prevClosePrice) {
			dealStr = textProperties.getProperty("DEAL_VOL_DEAL_NAME", "現");
			dealColorInt = Color.YELLOW;
		} else if (position.price*multipleInstrumentId == highPrice) {
			dealStr = textProperties.getProperty("DEAL_VOL_HI_NAME", "高");
			dealColorInt = Color.RED;
		} else if (position.price*multipleInstrumentId == lowPrice) {
			dealStr = textProperties.getProperty("DEAL_VOL_LOW_NAME", "低");
			dealColorInt = Color.GREEN;
		} else if (position.price*multipleInstrumentId == openPrice) {
			dealStr = textProperties.getProperty("DEAL_VOL_OPEN_NAME", "開");
			dealColorInt = Color.WHITE;
		} else if (position.price*multipleInstrumentId == upLimitPrice) {
			dealStr = textProperties.getProperty("DEAL_VOL_CLOSE_NAME", "昨");
			dealColorInt = Color.YELLOW;
		} else {
			// No match: the label stays null, so setText clears the cell, and the background
			// becomes transparent.
			textView.setBackgroundColor(Color.TRANSPARENT);
			dealColorInt = Color.BLACK;
		}

		textView.setText(dealStr);
		textView.setTextColor(dealColorInt);
		textView.invalidate();
	}

	void addTitleRow() {
		titleLayout = (LinearLayout)rootView.findViewById(R.id.minute_price_title);
		titleLayout.setVisibility(View.VISIBLE);
		// Clearing the row first keeps repeated calls from stacking duplicate headers.
		titleLayout.removeAllViews();
		// Each header cell is 18dp tall and the outer labels get 5dp side margins, both converted
		// to pixels.
		int H	= (int)ViewUtil.dpToPixel(activity, 18);
		int W	= (int)ViewUtil.dpToPixel(activity, 5);
		{
			TextView textView = new TextView(activity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, H);
			lp.setMargins(W, 0, W, 0);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(0xFFA3AEB2);
			textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, ViewUtil.getTextSize(activity, 12));
			textView.setText("價格");
			titleLayout.addView(textView);
		}
		{
			TextView textView = new TextView(activity);
			// Zero width with weight 1 makes this empty view take all spare width, which pushes
			// the third label to the right edge.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, H, 1);
			textView.setLayoutParams(lp);
			titleLayout.addView(textView);
		}
		{
			TextView textView = new TextView(activity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, H);
			lp.setMargins(W, 0, W, 0);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(0xFFA3AEB2);
			textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, ViewUtil.getTextSize(activity, 12));
			textView.setText("單位(股)");
			titleLayout.addView(textView);
		}
	}
}
