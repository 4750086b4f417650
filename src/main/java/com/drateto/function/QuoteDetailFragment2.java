/*
 * Shows a detail grid for one quote item and keeps it current. onCreate takes the item list from a
 * transfer bundle, or from the fragment arguments, and picks currentItem by index. onCreateView
 * inflates the layout, and initViews looks up, sizes and binds every row. Later callbacks post
 * message codes to uiHandler, which rebinds, refreshes values or rebuilds the views on the
 * handler's looper. All binding reads the shared currentItem, and the code "POW00" and market type
 * "03" change which labels and keys some rows use.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.network.TelegramEvent;
import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

/**
 * Detail panel for one quote: ten label/value rows, each a DratetoTextView label paired with a
 * DratetoTextView value, all bound to the item held in currentItem.
 */
public class QuoteDetailFragment2 extends BaseFragment {

	/**
	 * Twenty views, one label and one value for each of ten rows. Each value view renders the
	 * field named by its key from the item given through setSTKItem, and is sized by resizeViews.
	 */
	private DratetoTextView simpleTxt, simpleValue, totalTxt, totalValue,
			averageTxt, averageValue, rangeTxt, rangeValue, highestTxt,
			highestValue, lowestTxt, lowestValue, openTxt, openValue,
			yesterdayTxt, yesterdayValue, innerTxt, innerValue, outerTxt,
			outerValue;

	/**
	 * Item every binder reads. It stays null until onCreate finds a non-empty list or a selection
	 * callback sets it, and each bind and refresh path checks for null first.
	 */
	private STKItem currentItem;
	private ArrayList<STKItem> stkItems;// 傳遞過來的所有資料

	/**
	 * Taken from the transfer bundle, otherwise 0. It is read once, in onCreate, to pick
	 * currentItem, so it must be below the list size.
	 */
	private int stkItemIndex = 0;// 目前索引位置
	/**
	 * Set by refreshItem to the item's trade date, or to "--" when there is no item, the item has
	 * errorInfo, or the date is null or "0".
	 */
	private String tradeDateText = "";
	private String sign = "";

	private View rootView;
	/**
	 * Screen size in pixels, captured in onCreateView before initViews so resizeViews can scale
	 * the grid from it.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * Assigned 40 in initTextSize. Every row uses baseTextSize / 4, which in integer division is
	 * 10, passed to dpToPx.
	 */
	private int baseTextSize;

	/**
	 * Needs rootView to be inflated, because every lookup goes through it. It runs from
	 * onCreateView and again for handler code 2, which repeats the lookups, the sizing and the
	 * binding.
	 */
	private void initViews() {
		simpleTxt = (DratetoTextView) rootView
				.findViewById(IdRes.tv_simple_txt);
		simpleValue = (DratetoTextView) rootView
				.findViewById(IdRes.tv_simple_value);

		totalTxt = (DratetoTextView) rootView.findViewById(IdRes.tv_total_txt);
		totalValue = (DratetoTextView) rootView
				.findViewById(IdRes.tv_total_value);

		averageTxt = (DratetoTextView) rootView
				.findViewById(IdRes.tv_average_txt);
		averageValue = (DratetoTextView) rootView
				.findViewById(IdRes.tv_average_value);

		rangeTxt = (DratetoTextView) rootView.findViewById(IdRes.tv_range_txt);
		rangeValue = (DratetoTextView) rootView
				.findViewById(IdRes.tv_range_value);

		highestTxt = (DratetoTextView) rootView
				.findViewById(IdRes.tv_highest_txt);
		highestValue = (DratetoTextView) rootView
				.findViewById(IdRes.tv_highest_value);

		lowestTxt = (DratetoTextView) rootView.findViewById(IdRes.tv_lowest_txt);
		lowestValue = (DratetoTextView) rootView
				.findViewById(IdRes.tv_lowest_value);

		openTxt = (DratetoTextView) rootView.findViewById(IdRes.tv_open_txt);
		openValue = (DratetoTextView) rootView.findViewById(IdRes.tv_open_value);

		yesterdayTxt = (DratetoTextView) rootView
				.findViewById(IdRes.tv_yesterday_txt);
		yesterdayValue = (DratetoTextView) rootView
				.findViewById(IdRes.tv_yesterday_value);

		innerTxt = (DratetoTextView) rootView.findViewById(IdRes.tv_inner_txt);
		innerValue = (DratetoTextView) rootView
				.findViewById(IdRes.tv_inner_value);

		outerTxt = (DratetoTextView) rootView.findViewById(IdRes.tv_outer_txt);
		outerValue = (DratetoTextView) rootView
				.findViewById(IdRes.tv_outer_value);
		// Sizing comes before binding, so text is applied to views that already have their final
		// layout params.
		resizeViews();

		bindQuoteData();
	}

	private void initTextSize() {
		// Runs in onCreate, so the size is set before onCreateView first binds text.
		baseTextSize = 40;
	}

	/**
	 * Returns early when the view is not inflated yet or no item is set. Otherwise currentItem.code
	 * must be non-null, because it is compared with equals below.
	 */
	private void bindQuoteData() {

		if (rootView == null || currentItem == null) {

			return;
		}
		// Every label follows the same pattern: left gravity, white text, zero margin, and text
		// looked up in textProperties, which onCreate loads. A missing property key returns null
		// from Properties.getProperty.
		simpleTxt.setGravity(Gravity.LEFT);
		simpleTxt.setText(textProperties
				.getProperty("TV_QUOTE_PRICE_SIMPLE"));
		simpleTxt.setTextColor(Color.WHITE);
		simpleTxt.setTextMargin(0);
		// For example, baseTextSize 40 gives 40 / 4 = 10, so each label and value is sized at
		// dpToPx(10).
		simpleTxt.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
		simpleTxt.invalidate();

		// The key picks which item field the view renders. This is the only value view given a
		// fixed yellow color in this method, and the others keep whatever color they already have.
		simpleValue.setStkItemKey("STARTDAY");
		simpleValue.setTextColor(Color.YELLOW);
		simpleValue.setSTKItem(currentItem);
		// Value views get a 2 dp margin, while labels get 0.
		simpleValue.setTextMargin((int) ViewUtil.dpToPx(activity, 2));
		simpleValue.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
		simpleValue.invalidate();

		totalTxt.setGravity(Gravity.LEFT);
		totalTxt.setText(textProperties
				.getProperty("TV_QUOTE_PRICE_TOTAL"));
		totalTxt.setTextColor(Color.WHITE);
		totalTxt.setTextMargin(0);
		totalTxt.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
		totalTxt.invalidate();

		totalValue.setStkItemKey("VOLUME");
		totalValue.setSTKItem(currentItem);
		totalValue.setTextMargin((int) ViewUtil.dpToPx(activity, 2));
		totalValue.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
		totalValue.invalidate();

		// The third row has four outcomes. A null marketType gives the average price. A marketType
		// other than "03" with a code other than "POW00" also gives the average price. Code
		// "POW00" with a non-null marketType gives calCount. Any other item with marketType "03"
		// gives noEqValue. For example, marketType "03" with code "ABC" reaches the TV_QUOTE_NO_EQ
		// label, while code "POW00" with a null marketType still shows the average price.
		if (currentItem.marketType != null) {
			if (!currentItem.marketType.equals("03") && !currentItem.code.equals("POW00")) {
				averageTxt.setGravity(Gravity.LEFT);
				averageTxt.setText(textProperties
						.getProperty("TV_QUOTE_AVERAGE"));
				averageTxt.setTextColor(Color.WHITE);
				averageTxt.setTextMargin(0);
				averageTxt.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
				averageTxt.invalidate();

				averageValue.setStkItemKey("ADV_PRICE");
				averageValue.setSTKItem(currentItem);
				averageValue.setTextMargin((int) ViewUtil.dpToPx(activity, 2));
				averageValue.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
				averageValue.invalidate();
			}

			else {

				// The "03" market type is not required here. Code "POW00" with any non-null
				// marketType lands in this branch.
				if (currentItem.code.equals("POW00")) {
					averageTxt.setGravity(Gravity.LEFT);
					averageTxt.setText(textProperties
							.getProperty("TV_QUOTE_CALCOUNT"));
					averageTxt.setTextColor(Color.WHITE);
					averageTxt.setTextMargin(0);
					averageTxt.setTextSize(ViewUtil.dpToPx(activity,
							baseTextSize / 4));
					averageTxt.invalidate();

					// The item is refreshed before calCount is read, and the number is formatted
					// using the item's market type. The text is set directly instead of through a
					// key.
					StockItemUtil.refreshItemData(activity, currentItem);
					averageValue.setText(PriceFormatUtils.formatPrice(activity,
							currentItem.marketType, currentItem.calCount));

					averageValue.setTextMargin((int) ViewUtil.dpToPx(activity, 2));
					averageValue.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
					averageValue.invalidate();

				} else {
					averageTxt.setGravity(Gravity.LEFT);
					averageTxt.setText(textProperties
							.getProperty("TV_QUOTE_NO_EQ"));
					averageTxt.setTextColor(Color.WHITE);
					averageTxt.setTextMargin(0);
					averageTxt.setTextSize(ViewUtil.dpToPx(activity,
							baseTextSize / 4));
					averageTxt.invalidate();

					Log.d("", " STKItemKey.NOFFSET ");

					// A null value shows "--" in white. A non-null value is shown as is, white
					// when it equals "--" and yellow otherwise.
					if (currentItem.noEqValue == null) {
						averageValue.setText("--");
						averageValue.setTextSize(ViewUtil.dpToPx(activity,
								baseTextSize / 4));
						averageValue.setTextColor(Color.WHITE);

					} else {
						averageValue.setText(currentItem.noEqValue);
						averageValue.setTextSize(ViewUtil.dpToPx(activity,
								baseTextSize / 4));

						averageValue
								.setTextColor(currentItem.noEqValue.equals("--") ? Color.WHITE
										: Color.YELLOW);
					}

				}
			}
		} else {
			averageTxt.setGravity(Gravity.LEFT);
			averageTxt.setText(textProperties
					.getProperty("TV_QUOTE_AVERAGE"));
			averageTxt.setTextColor(Color.WHITE);
			averageTxt.setTextMargin(0);
			averageTxt.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
			averageTxt.invalidate();

			averageValue.setStkItemKey("ADV_PRICE");
			averageValue.setSTKItem(currentItem);
			averageValue.setTextMargin((int) ViewUtil.dpToPx(activity, 2));
			averageValue.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
			averageValue.invalidate();
		}

		rangeTxt.setGravity(Gravity.LEFT);
		rangeTxt.setText(textProperties
				.getProperty("TV_QUOTE_RANGE"));
		rangeTxt.setTextColor(Color.WHITE);
		rangeTxt.setTextMargin(0);
		rangeTxt.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
		rangeTxt.invalidate();

		rangeValue.setStkItemKey("FLAP");
		rangeValue.setSTKItem(currentItem);
		rangeValue.setTextMargin((int) ViewUtil.dpToPx(activity, 2));
		rangeValue.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
		rangeValue.invalidate();

		highestTxt.setGravity(Gravity.LEFT);
		highestTxt.setText(textProperties
				.getProperty("TV_QUOTE_HIGHEST"));
		highestTxt.setTextColor(Color.WHITE);
		highestTxt.setTextMargin(0);
		highestTxt.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
		highestTxt.invalidate();

		highestValue.setStkItemKey("HI");
		highestValue.setSTKItem(currentItem);
		highestValue.setTextMargin((int) ViewUtil.dpToPx(activity, 2));
		highestValue.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
		highestValue.invalidate();

		lowestTxt.setGravity(Gravity.LEFT);
		lowestTxt.setText(textProperties
				.getProperty("TV_QUOTE_LOWEST"));
		lowestTxt.setTextColor(Color.WHITE);
		lowestTxt.setTextMargin(0);
		lowestTxt.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
		lowestTxt.invalidate();

		lowestValue.setStkItemKey("LOW");
		lowestValue.setSTKItem(currentItem);
		lowestValue.setTextMargin((int) ViewUtil.dpToPx(activity, 2));
		lowestValue.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
		lowestValue.invalidate();

		openTxt.setGravity(Gravity.LEFT);
		openTxt.setText(textProperties
				.getProperty("TV_QUOTE_OPEN"));
		openTxt.setTextColor(Color.WHITE);
		openTxt.setTextMargin(0);
		openTxt.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
		openTxt.invalidate();

		openValue.setStkItemKey("OPEN");
		openValue.setSTKItem(currentItem);
		openValue.setTextMargin((int) ViewUtil.dpToPx(activity, 2));
		openValue.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
		openValue.invalidate();

		yesterdayTxt.setGravity(Gravity.LEFT);
		yesterdayTxt.setText(textProperties
				.getProperty("TV_QUOTE_YESTERDAY"));
		yesterdayTxt.setTextColor(Color.WHITE);
		yesterdayTxt.setTextMargin(0);
		yesterdayTxt.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
		yesterdayTxt.invalidate();

		yesterdayValue.setStkItemKey("YCLOSE");
		yesterdayValue.setSTKItem(currentItem);
		yesterdayValue.setTextMargin((int) ViewUtil.dpToPx(activity, 2));
		yesterdayValue.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
		yesterdayValue.invalidate();

		// For "POW00" the fourth-from-last label and key switch to the near-month field, and the
		// last row switches to the price difference. All other codes show the inside and outside
		// fields.
		if (!currentItem.code.equals("POW00")) {
			innerTxt.setGravity(Gravity.LEFT);
			innerTxt.setText(textProperties
					.getProperty("TV_QUOTE_INNER"));
			innerTxt.setTextColor(Color.WHITE);
			innerTxt.setTextMargin(0);
			innerTxt.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
			innerTxt.invalidate();

			innerValue.setStkItemKey("INSIDE");
			innerValue.setSTKItem(currentItem);
			innerValue.setTextMargin((int) ViewUtil.dpToPx(activity, 2));
			innerValue.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
			innerValue.invalidate();
		}

		else {
			innerTxt.setGravity(Gravity.LEFT);
			innerTxt.setText(textProperties
					.getProperty("TV_QUOTE_NEAR_MON"));
			innerTxt.setTextColor(Color.WHITE);
			innerTxt.setTextMargin(0);
			innerTxt.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
			innerTxt.invalidate();

			innerValue.setStkItemKey("NEAR_MONTH");
			innerValue.setSTKItem(currentItem);
			innerValue.setTextMargin((int) ViewUtil.dpToPx(activity, 2));
			innerValue.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
			innerValue.invalidate();
		}

		// Uses the same "POW00" test as the inner row, so both rows always switch together.
		if (!currentItem.code.equals("POW00")) {
			outerTxt.setGravity(Gravity.LEFT);
			outerTxt.setText(textProperties
					.getProperty("TV_QUOTE_OUTER"));
			outerTxt.setTextColor(Color.WHITE);
			outerTxt.setTextMargin(0);
			outerTxt.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
			outerTxt.invalidate();

			outerValue.setStkItemKey("OUTSIDE");
			outerValue.setSTKItem(currentItem);
			outerValue.setTextMargin((int) ViewUtil.dpToPx(activity, 2));
			outerValue.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
			outerValue.invalidate();
		} else {
			outerTxt.setGravity(Gravity.LEFT);
			outerTxt.setText(textProperties
					.getProperty("TV_PRICE_DIFF"));
			outerTxt.setTextColor(Color.WHITE);
			outerTxt.setTextMargin(0);
			outerTxt.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
			outerTxt.invalidate();

			outerValue.setStkItemKey("PRICE_DIFF");
			outerValue.setSTKItem(currentItem);
			outerValue.setTextMargin((int) ViewUtil.dpToPx(activity, 2));
			outerValue.setTextSize(ViewUtil.dpToPx(activity, baseTextSize / 4));
			outerValue.invalidate();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base class runs first, so activity and the inherited property fields are available
		// to the lines below.
		super.onCreate(savedInstanceState);

		// A non-null transfer bundle takes precedence and supplies both the list and the index.
		// Otherwise the list comes from the "stkItem" argument, which needs getArguments to be
		// non-null, and the index restarts at 0.
		if (FunctionUtil.getTransferBundle() != null) {
			Bundle bundle = FunctionUtil.getTransferBundle();
			stkItems = bundle
					.getParcelableArrayList(ArgumentKeys.BundleKeys.STOCK_ITEM_LIST);
			stkItemIndex = bundle.getInt(ArgumentKeys.BundleKeys.STOCK_ITEM_INDEX);
		} else {
			stkItems = (ArrayList<STKItem>) getArguments().getSerializable(
					"stkItem");
			stkItemIndex = 0;
		}

		// Loaded here, before onCreateView, because bindQuoteData reads every label text from
		// textProperties.
		textProperties = PropertyLoader.getTextProperties(activity);
		configProperties = PropertyLoader.getConfigProperties(activity);

		// With an empty list, currentItem stays null and bindQuoteData returns without binding.
		if (stkItems.size() > 0) {
			// Throws IndexOutOfBoundsException when stkItemIndex is at or beyond the list size.
			currentItem = stkItems.get(stkItemIndex);
		}
		initTextSize();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Read before initViews, because resizeViews divides these values into the grid cells.
		screenWidth = (int) ViewUtil.getScreenWidth(activity);
		screenHeight = (int) ViewUtil.getScreenHeight(activity);

		// The view is inflated without attaching it, because the fragment framework adds the
		// returned view to the container itself.
		rootView = inflater.inflate(
				LayoutIds.tv_each_detail_quotes_layout,
				container, false);
		rootView.setBackgroundColor(-14671840);

		// currentItem is already chosen by onCreate, so the first bind can show data as soon as
		// the item is non-null.
		initViews();

		return rootView;
	}

	@Override
	public void onItemSelected2(STKItem item) {
		// Only stores the item. No message is posted, so the views show it on the next bind,
		// refresh or rebuild.
		currentItem = item;
	}

	@Override
	public void onPairSelected(STKItem pair0, STKItem pair19) {
		currentItem = pair0;
		Message.obtain(uiHandler, 0).sendToTarget(); // 更新UI
	}

	@Override
	public void onDataLoaded() {
		// Code 1 refreshes the values only, keeping the labels and keys set by the last bind.
		uiHandler.sendEmptyMessage(1); // 更新資料
	}

	private void refreshQuotes() {

		refreshItem(false);

	}

	/**
	 * Feeds currentItem into each value view again without touching labels or keys. A newly
	 * selected item with different "POW00" status therefore needs bindQuoteData first, as handler
	 * code 0 does.
	 */
	private void refreshItem(boolean anim) {
		if (currentItem != null && currentItem.errorInfo == null) {
			String oldV = currentItem.deal;
			String oldD0 = currentItem.upDownPrice;

			tradeDateText = currentItem.tradeDate;
			// A null date or "0" shows as "--".
			if (tradeDateText == null || tradeDateText.equals("0")) {
				tradeDateText = "--";
			}

			String yClose = currentItem.yClose;
			// upDownSign must be non-null here. "+" or "*" map to "+", "-" or "/" map to "-", and
			// "=" maps to empty.
			sign = currentItem.upDownSign;
			if (sign.equals("+") || sign.equals("*"))
				sign = "+";
			else if (sign.equals("-") || sign.equals("/"))
				sign = "-";
			else if (sign.equals("="))
				sign = "";

			sign = "";

			simpleValue.setSTKItem(currentItem);
			simpleValue.invalidate();

			totalValue.setSTKItem(currentItem);
			totalValue.invalidate();

			// Mirrors the calCount branch of bindQuoteData, so a "POW00" item keeps showing
			// formatted calCount instead of a keyed field.
			if (currentItem.code.equals("POW00")) {
				StockItemUtil.refreshItemData(activity, currentItem);
				averageValue.setText(PriceFormatUtils.formatPrice(activity,
						currentItem.marketType, currentItem.calCount));
				averageValue.invalidate();
			} else {
				averageValue.setSTKItem(currentItem);
				averageValue.invalidate();
			}

			rangeValue.setSTKItem(currentItem);
			rangeValue.invalidate();

			highestValue.setSTKItem(currentItem);
			highestValue.invalidate();

			lowestValue.setSTKItem(currentItem);
			lowestValue.invalidate();

			openValue.setSTKItem(currentItem);
			openValue.invalidate();

			yesterdayValue.setSTKItem(currentItem);
			yesterdayValue.invalidate();

			innerValue.setSTKItem(currentItem);
			innerValue.invalidate();

			outerValue.setSTKItem(currentItem);
			outerValue.invalidate();

			// Runs after every value view has its item, so the check reads the text the views now
			// hold. The error and null path does not call it.
			markEmptyValues();
		} else {

			// Runs when there is no item or the item carries errorInfo. Every value view is handed
			// currentItem as it is, even when that is null.
			tradeDateText = "--";

			simpleValue.setSTKItem(currentItem);
			simpleValue.invalidate();

			totalValue.setSTKItem(currentItem);
			totalValue.invalidate();

			averageValue.setSTKItem(currentItem);
			averageValue.invalidate();

			rangeValue.setSTKItem(currentItem);
			rangeValue.invalidate();

			highestValue.setSTKItem(currentItem);
			highestValue.invalidate();

			lowestValue.setSTKItem(currentItem);
			lowestValue.invalidate();

			openValue.setSTKItem(currentItem);
			openValue.invalidate();

			yesterdayValue.setSTKItem(currentItem);
			yesterdayValue.invalidate();

			innerValue.setSTKItem(currentItem);
			innerValue.invalidate();

			outerValue.setSTKItem(currentItem);
			outerValue.invalidate();
		}
	}

	// Values showing "--" get the empty-value color
	private void markEmptyValues() {
		// Checks whether "--" appears anywhere in the text. A match sets the empty-value theme
		// color. No other color is restored when the text no longer contains "--".
		if (simpleValue.getText().toString().indexOf("--") > -1)
			simpleValue
					.setTextColor(ColorUtil
							.getColor(ThemeColors.EMPTY_VALUE_COLOR));

		if (totalValue.getText().toString().indexOf("--") > -1)
			totalValue
					.setTextColor(ColorUtil
							.getColor(ThemeColors.EMPTY_VALUE_COLOR));

		if (averageValue.getText().toString().indexOf("--") > -1)
			averageValue
					.setTextColor(ColorUtil
							.getColor(ThemeColors.EMPTY_VALUE_COLOR));

		if (rangeValue.getText().toString().indexOf("--") > -1)
			rangeValue
					.setTextColor(ColorUtil
							.getColor(ThemeColors.EMPTY_VALUE_COLOR));

		if (highestValue.getText().toString().indexOf("--") > -1)
			highestValue
					.setTextColor(ColorUtil
							.getColor(ThemeColors.EMPTY_VALUE_COLOR));

		if (lowestValue.getText().toString().indexOf("--") > -1)
			lowestValue
					.setTextColor(ColorUtil
							.getColor(ThemeColors.EMPTY_VALUE_COLOR));

		if (openValue.getText().toString().indexOf("--") > -1)
			openValue.setTextColor(ColorUtil
					.getColor(ThemeColors.EMPTY_VALUE_COLOR));

		if (yesterdayValue.getText().toString().indexOf("--") > -1)
			yesterdayValue
					.setTextColor(ColorUtil
							.getColor(ThemeColors.EMPTY_VALUE_COLOR));

		if (innerValue.getText().toString().indexOf("--") > -1)
			innerValue
					.setTextColor(ColorUtil
							.getColor(ThemeColors.EMPTY_VALUE_COLOR));

		if (outerValue.getText().toString().indexOf("--") > -1)
			outerValue
					.setTextColor(ColorUtil
							.getColor(ThemeColors.EMPTY_VALUE_COLOR));
	}

	private void resizeViews() {
		// Every view gets the same cell size. Width is a scaled design width minus 28 dp, split
		// across 4 columns. Height is a scaled design height minus 14 dp, split across 5 rows.
		// Multiplication comes before division, so integer truncation happens once per step.
		if (AppState.alternateLayout) {
			ViewGroup.LayoutParams para = simpleTxt.getLayoutParams();
			// For example, at 1280 x 768 with dpToPx(28) = 28 and dpToPx(14) = 14, this branch
			// gives width (403 - 28) / 4 = 93 and height (216 - 14) / 5 = 40. A 1920-wide screen
			// gives 403 * 1920 / 1280 = 604, then (604 - 28) / 4 = 144.
			para.width = (403 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (216 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			simpleTxt.setLayoutParams(para);

			para = simpleValue.getLayoutParams();
			para.width = (403 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (216 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			simpleValue.setLayoutParams(para);

			para = totalTxt.getLayoutParams();
			para.width = (403 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (216 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			totalTxt.setLayoutParams(para);

			para = totalValue.getLayoutParams();
			para.width = (403 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (216 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			totalValue.setLayoutParams(para);

			para = averageTxt.getLayoutParams();
			para.width = (403 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (216 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			averageTxt.setLayoutParams(para);

			para = averageValue.getLayoutParams();
			para.width = (403 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (216 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			averageValue.setLayoutParams(para);

			para = rangeTxt.getLayoutParams();
			para.width = (403 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (216 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			rangeTxt.setLayoutParams(para);

			para = rangeValue.getLayoutParams();
			para.width = (403 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (216 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			rangeValue.setLayoutParams(para);

			para = highestTxt.getLayoutParams();
			para.width = (403 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (216 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			highestTxt.setLayoutParams(para);

			para = highestValue.getLayoutParams();
			para.width = (403 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (216 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			highestValue.setLayoutParams(para);

			para = lowestTxt.getLayoutParams();
			para.width = (403 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (216 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			lowestTxt.setLayoutParams(para);

			para = lowestValue.getLayoutParams();
			para.width = (403 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (216 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			lowestValue.setLayoutParams(para);

			para = openTxt.getLayoutParams();
			para.width = (403 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (216 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			openTxt.setLayoutParams(para);

			para = openValue.getLayoutParams();
			para.width = (403 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (216 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			openValue.setLayoutParams(para);

			para = yesterdayTxt.getLayoutParams();
			para.width = (403 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (216 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			yesterdayTxt.setLayoutParams(para);

			para = yesterdayValue.getLayoutParams();
			para.width = (403 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (216 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			yesterdayValue.setLayoutParams(para);

			para = innerTxt.getLayoutParams();
			para.width = (403 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (216 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			innerTxt.setLayoutParams(para);

			para = innerValue.getLayoutParams();
			para.width = (403 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (216 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			innerValue.setLayoutParams(para);

			para = outerTxt.getLayoutParams();
			para.width = (403 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (216 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			outerTxt.setLayoutParams(para);

			para = outerValue.getLayoutParams();
			para.width = (403 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (216 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			outerValue.setLayoutParams(para);
		} else {
			// With the same 1280 x 768 numbers, this branch gives width (489 - 28) / 4 = 115 and
			// height (172 - 14) / 5 = 31, so the cells are wider and shorter than in the alternate
			// layout.
			ViewGroup.LayoutParams para = simpleTxt.getLayoutParams();
			para.width = (489 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (172 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			simpleTxt.setLayoutParams(para);

			para = simpleValue.getLayoutParams();
			para.width = (489 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (172 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			simpleValue.setLayoutParams(para);

			para = totalTxt.getLayoutParams();
			para.width = (489 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (172 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			totalTxt.setLayoutParams(para);

			para = totalValue.getLayoutParams();
			para.width = (489 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (172 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			totalValue.setLayoutParams(para);

			para = averageTxt.getLayoutParams();
			para.width = (489 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (172 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			averageTxt.setLayoutParams(para);

			para = averageValue.getLayoutParams();
			para.width = (489 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (172 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			averageValue.setLayoutParams(para);

			para = rangeTxt.getLayoutParams();
			para.width = (489 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (172 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			rangeTxt.setLayoutParams(para);

			para = rangeValue.getLayoutParams();
			para.width = (489 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (172 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			rangeValue.setLayoutParams(para);

			para = highestTxt.getLayoutParams();
			para.width = (489 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (172 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			highestTxt.setLayoutParams(para);

			para = highestValue.getLayoutParams();
			para.width = (489 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (172 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			highestValue.setLayoutParams(para);

			para = lowestTxt.getLayoutParams();
			para.width = (489 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (172 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			lowestTxt.setLayoutParams(para);

			para = lowestValue.getLayoutParams();
			para.width = (489 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (172 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			lowestValue.setLayoutParams(para);

			para = openTxt.getLayoutParams();
			para.width = (489 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (172 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			openTxt.setLayoutParams(para);

			para = openValue.getLayoutParams();
			para.width = (489 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (172 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			openValue.setLayoutParams(para);

			para = yesterdayTxt.getLayoutParams();
			para.width = (489 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (172 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			yesterdayTxt.setLayoutParams(para);

			para = yesterdayValue.getLayoutParams();
			para.width = (489 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (172 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			yesterdayValue.setLayoutParams(para);

			para = innerTxt.getLayoutParams();
			para.width = (489 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (172 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			innerTxt.setLayoutParams(para);

			para = innerValue.getLayoutParams();
			para.width = (489 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (172 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			innerValue.setLayoutParams(para);

			para = outerTxt.getLayoutParams();
			para.width = (489 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (172 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			outerTxt.setLayoutParams(para);

			para = outerValue.getLayoutParams();
			para.width = (489 * screenWidth / 1280 - (int) ViewUtil
					.dpToPx(activity, 28)) / 4;
			para.height = (172 * screenHeight / 768 - (int) ViewUtil
					.dpToPx(activity, 14)) / 5;
			outerValue.setLayoutParams(para);
		}
	}

	/**
	 * Built when the fragment is constructed, so it runs callbacks on that thread's looper. Code 0
	 * rebinds labels, keys and values for a newly selected item. Code 1 handles data loaded. Code 2 does a full
	 * rebuild after a quote update. Any other code is left unhandled.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// msg.what selects the action. Each handled code returns true so the message is
			// consumed here.
			switch (msg.what) {
			case 0:
				// Labels and keys are chosen for the new item before its values are fed in and
				// "--" values are recolored.
				bindQuoteData();
				refreshItem(true);
				return true;
			case 1:
				refreshQuotes();
				return true;
			case 2:
				// A rebuild repeats the view lookups, the sizing and the binding. refreshItem is
				// not called, so the empty-value coloring is not applied on this path.
				initViews();
				return true;
			default:
				// Returning false lets the Handler pass the message on to its own handleMessage.
				return false;
			}
		}
	});

	@Override
	protected void onQuoteUpdate(TelegramEvent e) {
		// The base class handles the event first, then this fragment decides whether to rebuild.
		super.onQuoteUpdate(e);
		// Reacts only to an update whose server key matches the current item's code and whose
		// status is 0. It is ignored while currentItem is null.
		if (currentItem != null && e.serverKey
				.equals(PublishTelegram.getInstance().getServerKey(currentItem.code,
						true))
				&& e.status == 0) {
			// Posting code 2 makes the rebuild run on the handler's looper rather than inside this
			// callback.
			uiHandler.sendEmptyMessage(2);
		}
	}
}
