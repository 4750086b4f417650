/*
 * Shows a cross-exchange-rate grid in which every product, plus a fixed USDD base at index 0, is
 * both a row and a column, and each cell holds the rate between the two. onCreate filters the
 * configured items, then builds the FinanceRow array and the square crossRates string matrix.
 * onCreateView builds the action bar, the header strip and the expandable list, whose adapter
 * draws one group per row. onResume subscribes to pushes for every item code; each quote replaces
 * its itemList entry and is posted to the handler, which recomputes that product's row and column
 * and redraws. The header, the list rows and the shared scroller move together horizontally, and
 * taps set selection flags on the rows that the adapter reads when it rebinds.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.ScrollerCompat;
import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.function.util.BlinkUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.CrossExchangeTextView;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.object.FinanceRow;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CrossExchangeFragment extends BaseFragment {
	/**
	 * Position of the last touch-down, compared in onTap so that a drag of more than 5dp does not
	 * count as a tap.
	 */
	private float downX;
	private float downY;
	/** 行高 */
	private int rowHeight = 0;
	/** 產品筆數 */
	private int productCount = 0;
	/** 水平捲動偏移 */
	private int scrollOffset = 0;
	/** 最大可捲動欄數 */
	private int maxScrollColumns = 0;
	/** 欄寬 */
	private int columnWidth = 0;
	/** scroller */
	private ScrollerCompat scroller;
	/**
	 * Theme text colour, read once in onCreate and applied to the header and row titles.
	 */
	private int textColor;
	/** 商品 */
	private ArrayList<STKItem> itemList;
	/** 欄位代碼 */
	private String[] titleKeys;
	/** 商品顯示用 */
	private FinanceRow[] productRows;
	/** 交叉匯率表 */
	private String[][] crossRates;
	/** mPosition */
	private Bundle positions;
	/** mName */
	private Bundle names;
	/**
	 * Header strip with one title cell per column; horizontal gestures scroll it, and
	 * calculateCrossRate looks up its underline views by tag.
	 */
	private FinanceDataLayout dataLayout;
	/**
	 * Group position of the row last touched, written by each row's touch listener and used by
	 * onTap; it stays -1 until some row is touched.
	 */
	private int selectedIndex = -1;
	private CrossExchangeAdapter adapter;
	private FinanceListExpanableListView listView;
	private View rootView;
	/** 更新畫面 */
	private Handler handler = new Handler(new Handler.Callback() {

		// Message codes: 0 recomputes the row given in arg1 and then redraws, 2 attaches the
		// adapter, and 3 only redraws. Every code except 1 also closes the host's progress dialog.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				onQuoteUpdate(msg.arg1);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				listView.setAdapter(adapter);
				break;
			case 3:
				adapter.notifyDataSetChanged();
				break;
			}

			if (msg.what != 1) {
				host.dismissProgressDialog();
			}

			return false;
		}

	});
	/** 接收報價 */
	private PushListener quoteCallback = new PushListener() {

		// Only the first parsed item is used. A quote is applied only when subscribe registered
		// its code in both bundles; the stored name is copied onto the new item before it replaces
		// the entry at the stored position. The index travels to the handler as arg1, so the
		// recomputation runs on the handler's thread.
		@Override
		public void onReceive(String func, String tableID, byte data[]) {
			STKItem item = (STKItem) ParserTelegram.parse(ParserTelegram.ParserType.PUSH,
					PropertyLoader.decode(data)).items.get(0);

			if (positions.containsKey(item.code) && names.containsKey(item.code)) {
				int pos = positions.getInt(item.code);
				item.name = names.getString(item.code);
				itemList.set(pos, item);
				Message msg = Message.obtain();
				msg.arg1 = pos;
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onReceiveEmpty(String func, String tableID) {
		}

	};

	/** 訂閱報價 */
	private void subscribe() {
		// With no list there is nothing to subscribe; an empty list skips registration but still
		// shows and closes the progress dialog.
		if (itemList == null) {
			return;
		}
		host.showProgressDialog();
		if (itemList.size() > 0) {
			// The hasListener check keeps repeated onResume calls from adding the listener again,
			// so each quote is not handled twice.
			if (!PushManager.getInstance().hasListener(quoteCallback)) {
				PushManager.getInstance().addListener(quoteCallback);
			}

			String[] symbols = new String[itemList.size()];
			// positions and names are rebuilt from the current itemList, so each code maps to its
			// index there; quoteCallback uses this mapping to find the entry to replace.
			positions.clear();
			names.clear();

			for (int i = 0; i < itemList.size(); i++) {
				symbols[i] = itemList.get(i).code;
				positions.putInt(itemList.get(i).code, i);
				names.putString(itemList.get(i).code, itemList.get(i).name);
			}
			PublishTelegram.getInstance().subscribe("P", symbols);
		}
		host.dismissProgressDialog();
	}

	/** 初始化左側標題與上方欄位標題 */
	private void buildLeft() {
		// The corner cell above the row titles gets the same size as every other cell, so the
		// header lines up with the list rows.
		TextView contentview = (TextView) rootView.findViewById(IdRes.cross_exchange_title_column_name);
		LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) contentview.getLayoutParams();
		layout.width = columnWidth;
		layout.height = rowHeight;
		contentview.setLayoutParams(layout);
		ViewUtil.setScaledText(contentview,
				textProperties.getProperty("STKITEM_PRODUCT", "商品"), columnWidth,
				ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_font_size)));

		RelativeLayout leftLayout = null;
		TextView localScaleTextView = null;
		new RelativeLayout.LayoutParams(columnWidth, rowHeight);
		// One header cell per titleKeys entry, so header column i shows product i. USDD at index 0
		// is not in names and falls back to its text property, while item codes use their stored
		// names.
		for (int i = 0; i < titleKeys.length; i++) {
			leftLayout = new RelativeLayout(activity);
			localScaleTextView = new TextView(activity);
			localScaleTextView.setGravity(Gravity.CENTER);
			if (names.containsKey(titleKeys[i])) {
				ViewUtil.setScaledTextWithColor(localScaleTextView,
						names.getString(titleKeys[i]), columnWidth,
						ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_font_size)),
						textColor);
			} else {
				ViewUtil.setScaledTextWithColor(localScaleTextView,
						textProperties.getProperty(titleKeys[i], ""), columnWidth,
						ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_font_size)),
						textColor);
			}
			// The "topTitle_" tag lets resetTitleHighlights find these cells, and onClick reads
			// the id i back as the column index.
			localScaleTextView.setTag("topTitle_" + i);
			localScaleTextView.setId(i);
			localScaleTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// 清除所有商品與其他欄位的選取狀態
					clearRowFlags();
					resetTitleHighlights();
					resetOffsets();
					// Every row gets the same selectedColumn, which getGroupView turns into
					// columnSelected for the whole column.
					for (int i = 0; i < productCount; i++) {
						productRows[i].selectedColumn = view.getId();
					}
					view.setBackgroundColor(0xFF002D37);
					handler.sendEmptyMessage(3);
				}
			});

			RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(columnWidth, rowHeight);
			relativeLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
			leftLayout.addView(localScaleTextView, relativeLayout);

			RelativeLayout.LayoutParams rightimageView = new RelativeLayout.LayoutParams(columnWidth - 10,
					(int) ViewUtil.dpToPx(activity, 3));
			rightimageView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rightimageView.addRule(RelativeLayout.CENTER_HORIZONTAL);

			// The underline stays hidden until a blink; its "line_<index>_<code>" tag matches the
			// lookup in calculateCrossRate.
			View imageView = new View(activity);
			imageView.setBackgroundColor(0xFFFF23FF);
			imageView.setTag("line_" + i + "_" + titleKeys[i]);
			imageView.setVisibility(View.GONE);
			leftLayout.addView(imageView, rightimageView);

			dataLayout.addView(leftLayout, new LinearLayout.LayoutParams(columnWidth, rowHeight));
		}

	}

	/** 商品 */
	private void addItemsToProductRows() {
		// Requires productCount to equal itemList.size() + 1 and itemList to be in titleKeys
		// order; the array is allocated only on the first call.
		if (productRows == null) {
			productRows = new FinanceRow[productCount];
		}
		// Row 0 is the USDD base, with a rate and inverse of one.
		productRows[0] = new FinanceRow();
		productRows[0].code = "USDD";
		productRows[0].name = textProperties.getProperty("USDD", "");
		productRows[0].rate = "1";
		productRows[0].inverseRate = "1.00";

		productRows[0].textColor = -1;
		productRows[0].selectedBackgroundColor = 0xFF002D37;
		productRows[0].focusBackgroundColor = 0xFF002D37;
		productRows[0].backgroundColor = 0xFF002D37;

		for (int i = 0; i < productCount - 1; i++) {
			productRows[i + 1] = new FinanceRow();
			productRows[i + 1].code = itemList.get(i).code;
			productRows[i + 1].rate = itemList.get(i).price;
			productRows[i + 1].name = itemList.get(i).name;
			productRows[i + 1].textColor = -1;
			productRows[i + 1].selectedBackgroundColor = 0xFF002D37;
			productRows[i + 1].focusBackgroundColor = 0xFF002D37;
			productRows[i + 1].backgroundColor = 0xFF002D37;

			BigDecimal bigbig1 = new BigDecimal(productRows[i + 1].rate);
			BigDecimal bigbig2 = new BigDecimal("1");
			// For these four codes the quoted price is kept as the inverse and the rate is its
			// reciprocal; other codes keep the price as the rate and store its reciprocal as the
			// inverse. divide uses scale 10 and rounding mode 3, which BigDecimal defines as
			// ROUND_FLOOR. For example, a GBPD price of "1.25" gives inverse "1.25" and rate
			// "0.8000000000", while a price of "4" on another code gives rate "4" and inverse
			// "0.2500000000". A price that is not numeric, or is zero, makes the BigDecimal calls
			// throw.
			if (itemList.get(i).code.equals("XEUD") || itemList.get(i).code.equals("GBPD") ||
					itemList.get(i).code.equals("AUDD") || itemList.get(i).code.equals("NZDD")) {
				productRows[i + 1].inverseRate = itemList.get(i).price;
				BigDecimal bigbig = bigbig2.divide(bigbig1, 10, 3);
				productRows[i + 1].rate = bigbig.toPlainString();
			} else {
				BigDecimal bigbig = bigbig2.divide(bigbig1, 10, 3);
				productRows[i + 1].inverseRate = bigbig.toPlainString();
				productRows[i + 1].rate = itemList.get(i).price;
			}
		}
		// The matrix is recreated with every cell null, so the fill below sets each value without
		// flagging a change. dataLayout is still null during onCreate, so nothing blinks.
		crossRates = new String[productCount][productCount];
		for (int i = 0; i < productCount; i++) {
			for (int j = 0; j < productCount; j++) {
				estimateCrossRate(productRows, i, j);
			}
		}
	}

	/** 交叉匯率 */
	private void estimateCrossRate(FinanceRow[] productRows, int row, int col) {
		// Always delegates with useDelay true, so a change found here can flag the row and start a
		// blink.
		calculateCrossRate(productRows, row, col, true);
	}

	/** 交叉匯率 - 計算 */
	private void calculateCrossRate(FinanceRow[] productRows, int row, int col,
			boolean useDelay) {
		// changed is cleared on every call, so it reflects only the most recent cell computed for
		// this row.
		productRows[row].changed = false;
		// Diagonal cells are fixed at "1.00".
		if (row == col) {
			crossRates[row][col] = "1.00";
		} else if (row == 0) {
			if (crossRates[row][col] != null
					&& !crossRates[row][col].equals(productRows[col].rate)) {
				if (useDelay)
					productRows[row].changed = true;
				crossRates[row][col] = productRows[col].rate;
			} else {
				if (crossRates[row][col] == null) {
					crossRates[row][col] = productRows[col].rate;
				}
			}
		} else if (row == 0) {
			crossRates[row][col] = "--";
		} else if (row != 0) {
			// An off-diagonal cell is the column's rate times the row's inverse. With the values
			// above, the GBPD row (inverse 1.25) against the code priced 4 gives "5.00". A rate of
			// 0.8000000000 against an inverse of 0.2500000000 gives "0.20000000000000000000",
			// which is cut to six characters as "0.2000".
			String text = new BigDecimal(productRows[col].rate)
					.multiply(new BigDecimal(productRows[row].inverseRate)).toString();

			// A result in scientific notation from BigDecimal.toString is shown as "≒0.0001".
			// Longer strings keep at least six characters and never lose integer digits:
			// "12345.678" has its dot at 5, is cut to "12345." and then drops the trailing dot.
			if (text.indexOf("E") > -1) {
				text = "≒0.0001";
			} else if (text.length() > 6) {
				int dot = text.indexOf(".");
				text = text.substring(0, Math.max(6, dot < 0 ? text.length() : dot));
			}
			if (text.endsWith(".")) {
				text = text.substring(0, text.length() - 1);
			}

			// Only a cell that already held a different value counts as a change; the first value
			// written does not.
			if (crossRates[row][col] != null
					&& !crossRates[row][col].equals(text)) {
				if (useDelay)
					productRows[row].changed = true;
				crossRates[row][col] = text;
			} else {
				if (crossRates[row][col] == null) {
					crossRates[row][col] = text;
				}
			}
		}

		// The blink target is the header underline whose index equals row. A row blinks when it
		// changed or when a quote updated it within the last 1500 ms.
		if (dataLayout != null && useDelay) {
			View contentView = dataLayout.findViewWithTag(
					"line_" + row + "_" + titleKeys[row]);

			if (productRows[row].changed
					|| (System.currentTimeMillis() - productRows[row].updateTime) < 1500) {
				BlinkUtil.blink(productRows[row], contentView, 1500);
			}
		}
	}

	/** listview初始化 */
	private void setupListView() {
		// The scroller is shared by the header strip and every row's data layout (set in
		// getGroupView), so a fling moves them together.
		if (scroller == null) {
			scroller = ScrollerCompat.create(activity);
		}
		dataLayout.setScroller(scroller);
		dataLayout.setIsCrossExchange(true);
		dataLayout.initLayout();
		// The header strip spans one column width per product.
		dataLayout.getLayoutParams().width = columnWidth * productCount;

		adapter = new CrossExchangeAdapter();
		listView.setGestureCallback(activity, new FinanceListExpanableListView.GestureCallback() {

			@Override
			public void onReset() {
			}

			@Override
			public void onGroupEvent(int arg0, String arg1) {
			}

			@Override
			public void onChildEvent(int arg0, String arg1) {
			}

			@Override
			public void onRelease() {
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onTap(float x, float y) {
				// Movement of more than 5dp from the touch-down point means a drag, not a tap.
				if (Math.abs(downX - x) > ViewUtil.dpToPx(activity, 5)
						|| Math.abs(downY - y) > ViewUtil.dpToPx(activity, 5)) {
					return;
				}

				// Only a row that has been touched can hold the selected cell.
				if (selectedIndex >= 0) {
					clearRowFlags();
					resetTitleHighlights();
					resetOffsets();
					productRows[selectedIndex].cellSelected = true;
					// touchX converts the screen x into data-strip coordinates by adding the
					// scroll offset and removing the name column. With columnWidth 270,
					// scrollOffset 270 and x 400, it is 400, inside the second data column.
					productRows[selectedIndex].touchX = x + scrollOffset - columnWidth;
					handler.sendEmptyMessage(3);
				}
			}

			@Override
			public void onFling(int xStart, int yStart, int xVelocity, int yVelocity,
					int xMin, int xMax, int yMin, int yMax, int xOverScroll,
					int yOverScroll) {
				// The fling's maximum x is maxScrollColumns column widths, the same bound used in
				// onScrollHorizontal.
				scroller.fling(dataLayout.getScrollX(), yStart, xVelocity, yVelocity, xMin, maxScrollColumns * columnWidth, yMin, yMax, xOverScroll, yOverScroll);
				dataLayout.invalidate();
				for (int i = 0; i < listView.getChildCount(); i++) {
					if (((RelativeLayout) listView.getChildAt(i)).findViewById(IdRes.list_item_cross_exchange_column_data) != null) {
						((RelativeLayout) listView.getChildAt(i)).findViewById(IdRes.list_item_cross_exchange_column_data).invalidate();
					}
				}
				// scrollOffset takes the fling's end position at once, so rows bound in
				// getGroupView during the fling jump to where it will stop.
				scrollOffset = scroller.getFinalX();
			}

			@Override
			public void onScrollHorizontal(int dx) {
				// Dragging left at or before the origin pins every layer at 0 instead of scrolling
				// to negative offsets.
				if (dataLayout.getScrollX() <= 0 && dx < 0) {
					for (int i = 0; i < listView.getChildCount(); i++) {
						if (((RelativeLayout) listView.getChildAt(i)).findViewById(IdRes.list_item_cross_exchange_column_data) != null) {
							((RelativeLayout) listView.getChildAt(i)).findViewById(IdRes.list_item_cross_exchange_column_data).scrollTo(0, 0);
						}
					}
					dataLayout.scrollTo(0, 0);
					scrollOffset = 0;
				} else if (dataLayout.getScrollX() > maxScrollColumns * columnWidth && dx > 0){
					for (int i = 0; i < listView.getChildCount(); i++) {
						if (((RelativeLayout) listView.getChildAt(i)).findViewById(IdRes.list_item_cross_exchange_column_data) != null) {
							((RelativeLayout) listView.getChildAt(i)).findViewById(IdRes.list_item_cross_exchange_column_data).scrollTo(maxScrollColumns * columnWidth, 0);
						}
					}
					dataLayout.scrollTo(maxScrollColumns * columnWidth, 0);
					scrollOffset = maxScrollColumns * columnWidth;
				} else {
					// Otherwise the header and each visible row scroll by the same dx, and
					// scrollOffset tracks the shared position for rows bound later.
					for (int i = 0; i < listView.getChildCount(); i++) {
						if (((RelativeLayout) listView.getChildAt(i)).findViewById(IdRes.list_item_cross_exchange_column_data) != null) {
							((RelativeLayout) listView.getChildAt(i)).findViewById(IdRes.list_item_cross_exchange_column_data).scrollBy(dx, 0);
						}
					}
					dataLayout.scrollBy(dx, 0);
					scrollOffset += dx;
				}
			}

			@Override
			public void onTouchDown(float x, float y) {
				downX = x;
				downY = y;
				// Touching down stops any running fling, so the next drag starts from the current
				// position.
				scroller.abortAnimation();
				dataLayout.invalidate();
				for (int i = 0; i < listView.getChildCount(); i++) {
					if (((RelativeLayout) listView.getChildAt(i)).findViewById(IdRes.list_item_cross_exchange_column_data) != null) {
						((RelativeLayout) listView.getChildAt(i)).findViewById(IdRes.list_item_cross_exchange_column_data).invalidate();
					}
				}
			}
		});

		listView.setGroupIndicator(null);
		listView.setCacheColorHint(0xff000000);
		listView.setOnGroupExpandListener(null);
		// The adapter is attached through the handler, which also closes the progress dialog.
		handler.sendEmptyMessage(2);
	}

	/**
	 * Clears all three kinds of selection on every row before a new selection is applied.
	 */
	private void clearRowFlags() {
		for (int i = 0; i < productRows.length; i++) {
			productRows[i].rowSelected = false;
			productRows[i].columnSelected = false;
			productRows[i].cellSelected = false;
		}
	}

	/**
	 * A touchX of -1 marks that no cell position is set.
	 */
	private void resetOffsets() {
		for (int i = 0; i < productCount; i++) {
			productRows[i].touchX = -1;
		}
	}

	/**
	 * Restores each header cell's background and clears selectedColumn. It looks up productCount
	 * header cells, so buildLeft must already have run.
	 */
	private void resetTitleHighlights() {
		for (int i = 0; i < productCount; i++) {
			dataLayout.findViewWithTag("topTitle_" + i).setBackgroundColor(0xff000000);
			productRows[i].selectedColumn = -1;
		}
	}

	/** 更新報價 */
	private void onQuoteUpdate(int row) {
		// row is an itemList index, so the product sits at row + 1 in productRows and in the
		// matrix. Nothing happens until addItemsToProductRows has run.
		if (productRows == null || crossRates == null) {
			return;
		}

		productRows[row + 1].code = itemList.get(row).code;
		productRows[row + 1].rate = itemList.get(row).price;
		productRows[row + 1].name = itemList.get(row).name;
		productRows[row + 1].textColor = -1;
		// updateTime lets the blink checks keep the row flashing for 1500 ms after a quote.
		productRows[row + 1].updateTime = System.currentTimeMillis();
		BigDecimal bigbig1 = new BigDecimal(productRows[row + 1].rate);
		BigDecimal bigbig2 = new BigDecimal("1");
		// Uses the same rate and inverse split as addItemsToProductRows.
		if (itemList.get(row).code.equals("XEUD") || itemList.get(row).code.equals("GBPD") ||
				itemList.get(row).code.equals("AUDD") || itemList.get(row).code.equals("NZDD")) {
			productRows[row + 1].inverseRate = itemList.get(row).price;
			BigDecimal bigbig = bigbig2.divide(bigbig1, 10, 3);
			productRows[row + 1].rate = bigbig.toPlainString();
		} else {
			BigDecimal bigbig = bigbig2.divide(bigbig1, 10, 3);
			productRows[row + 1].inverseRate = bigbig.toPlainString();
			productRows[row + 1].rate = itemList.get(row).price;
		}

		// The product's own row is recomputed first with blinking enabled, then its column in
		// every row without it. The second pass clears changed on every row, so the adapter's
		// blink for this row depends on updateTime.
		for (int i = 0; i < productCount; i++) {
			estimateCrossRate(productRows, row + 1, i);
		}

		for (int i = 0; i < productCount; i++) {
			calculateCrossRate(productRows, i, row + 1, false);
		}
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		// The screen size is handed to both layout classes before any view is inflated.
		float screenWidth = ViewUtil.getScreenWidth(activity);
		float screenHeight = ViewUtil.getScreenHeight(activity);

		FinanceRowLayout.setScreenSize(activity, screenWidth, screenHeight);
		FinanceDataLayout.setScreenSize(activity, screenWidth, screenHeight);

		textProperties = PropertyLoader.getTextProperties(activity);
		configProperties = PropertyLoader.getConfigProperties(activity);

		// A fresh start filters out XAUD, XAGD and items with an error. On restore the keys must
		// match those written in onSaveInstanceState.
		if (saveInstanceState == null) {
			itemList = new ArrayList<STKItem>();
			new ArrayList<STKItem>();
			positions = new Bundle();
			names = new Bundle();
			ArrayList<STKItem> itemSet = new ArrayList<STKItem>();
			if (config.containsKey("ItemSet")) {
				itemSet = config.getParcelableArrayList("ItemSet");
			}
			for (int i = 0; i < itemSet.size(); i++) {
				if (!itemSet.get(i).code.equals("XAUD") && !itemSet.get(i).code.equals("XAGD") && itemSet.get(i).error == null) {
					itemList.add(itemSet.get(i));
					names.putString(itemSet.get(i).code, itemSet.get(i).name);
				}
			}
			productCount = itemList.size();
			productCount += 1;
		} else {
			itemList = saveInstanceState.getParcelableArrayList("ItemSet");
			positions = saveInstanceState.getBundle("mPosition");
			names = saveInstanceState.getBundle("mName");
			productCount = saveInstanceState.getInt("count");
		}

		// Four column widths fit the screen, the first being the name column. With 9 items,
		// productCount is 10 and the strip is 10 columns wide. On a 1080-pixel screen (columnWidth
		// 270) the maximum scroll is 7 × 270 = 1890, which leaves the last three data columns in
		// view.
		maxScrollColumns = productCount - 3;
		columnWidth = (int) (ViewUtil.getScreenWidth(activity) / 4f);

		// Column keys follow the same order as productRows: USDD first, then itemList.
		titleKeys = new String[productCount];
		titleKeys[0] = "USDD";
		for (int i = 0; i < productCount - 1; i++) {
			titleKeys[i + 1] = itemList.get(i).code;
		}

		rowHeight = (int) ViewUtil.dpToPx(activity, 48);
		textColor = ColorUtil.getColor(ThemeColors.textColor);

		addItemsToProductRows();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 16 is ActionBar.DISPLAY_SHOW_CUSTOM, which lets the custom view set below be shown.
		getActionBar().setDisplayOptions(16);

		View actionbar;
		View leftButton;

		// Build 3 uses a layout whose controls are found by tag and hides the right button; other
		// builds find the controls by id and make the right button pop the back stack.
		if (GlobalConfig.buildNumber == 3) {
			actionbar = inflater.inflate(LayoutIds.actionbar_normal_v3, container, false);
			leftButton = actionbar.findViewWithTag("BtnLeft");
			((Button)leftButton).setText(textProperties.getProperty("BACK", "返回"));
			View rightButton = actionbar.findViewWithTag("BtnRight");
			rightButton.setVisibility(View.GONE);
			TextView titleView = (TextView)actionbar.findViewWithTag("Text");
			titleView.setText(config.getString("FunctionName"));
		} else {
			actionbar = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
			leftButton = actionbar.findViewById(IdRes.actionbar_left);
			((DratetoActionBarButton)leftButton).setText(textProperties.getProperty("BACK", "返回"));
			View rightButton = actionbar.findViewById(IdRes.actionbar_right);
			rightButton.setVisibility(View.VISIBLE);
			((DratetoActionBarButton)rightButton).setText(textProperties.getProperty("CROSS_EXCHANGE_RIGHT"));
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});
			DratetoTextView titleView = (DratetoTextView) actionbar.findViewById(IdRes.actionbar_title);
			titleView.setTextSize(ViewUtil.dpToPx(activity, 20));
			titleView.setGravity(Gravity.CENTER);

			titleView.setText(config.getString("FunctionName"));
		}

		// Leaving stops the "P" subscription and drops queued messages, so no pending update
		// touches the views after the pop.
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PublishTelegram.getInstance().unsubscribe("P");
				handler.removeCallbacksAndMessages(null);

				if (GlobalConfig.buildNumber == 3) {
					getFragmentManager().popBackStack();
				} else {
					getFragmentManager().popBackStack();
				}
			}
		});

		getActionBar().setCustomView(actionbar);

		rootView = inflater.inflate(LayoutIds.fragment_cross_exchange, container, false);
		FinanceRowLayout title = (FinanceRowLayout) rootView.findViewById(IdRes.cross_exchange_main_title);
		title.initLayout();

		dataLayout = (FinanceDataLayout) rootView.findViewById(IdRes.cross_exchange_title_column_data);
		listView = (FinanceListExpanableListView) rootView.findViewById(IdRes.cross_exchange_expanablelistview);
		// setupListView configures dataLayout and posts the adapter; buildLeft then adds one
		// header cell per column to the same strip.
		setupListView();
		buildLeft();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes what onResume and subscribe set up, so no pushes or queued messages reach the
		// torn-down views.
		PublishTelegram.getInstance().unsubscribe("P");
		PushManager.getInstance().removeListener(quoteCallback);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Subscribing on every resume re-registers the codes and rebuilds the position map.
		subscribe();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads these same keys back when restoring.
		outState.putParcelableArrayList("ItemSet", itemList);
		outState.putBundle("mPosition", positions);
		outState.putBundle("mName", names);
		outState.putInt("count", productCount);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Performs the same cleanup as the action bar back button before passing the key to
			// the activity.
			PublishTelegram.getInstance().unsubscribe("P");
			handler.removeCallbacksAndMessages(null);
			activity.onBackPressed();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cached views of one list row, kept as the row view's tag.
	 */
	private class ViewHolder {
		TextView title;
		View line;
		CrossExchangeTextView data;
	}

	/**
	 * One group per productRows entry and no children; each group is one row of the matrix.
	 */
	private class CrossExchangeAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return productRows == null ? 0 : productRows.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// A new row view is set up once: shared scroller, column sizes, a data strip one
			// column width per product, and the row height and screen width.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = activity.getLayoutInflater().inflate(
						LayoutIds.list_item_cross_exchange,
						parent, false);
				convertView.setBackgroundResource(DrawableRes.item_list_cross_exchange);
				FinanceRowLayout mainTitle = (FinanceRowLayout) convertView.findViewById(IdRes.list_item_cross_exchange_main_title);
				mainTitle.setIsTitle(false);
				mainTitle.initLayout();

				FinanceDataLayout dataLayout = (FinanceDataLayout) convertView.findViewById(IdRes.list_item_cross_exchange_column_data);
				dataLayout.setScroller(scroller);
				dataLayout.initLayout();

				viewHolder.title = (TextView) convertView.findViewById(IdRes.list_item_cross_exchange_column_name);
				viewHolder.title.setGravity(Gravity.CENTER);
				viewHolder.title.getLayoutParams().height = rowHeight;
				viewHolder.title.getLayoutParams().width = columnWidth;
				viewHolder.line = convertView.findViewById(IdRes.list_item_cross_exchange_column_name_line);
				viewHolder.line.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 3);
				viewHolder.line.getLayoutParams().width = columnWidth - 10;
				viewHolder.line.setBackgroundColor(0xFFFF23FF);
				viewHolder.line.setVisibility(View.GONE);
				viewHolder.data = (CrossExchangeTextView) convertView.findViewById(IdRes.list_item_cross_exchange_right_data_textview);
				viewHolder.data.setGravity(Gravity.RIGHT);
				viewHolder.data.setContentValues(crossRates[groupPosition]);
				viewHolder.data.setProductRow(productRows[groupPosition]);
				viewHolder.data.setProductCount(productCount);

				LinearLayout data = (FinanceDataLayout) convertView.findViewById(IdRes.list_item_cross_exchange_column_data);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) data.getLayoutParams();
				layoutParams.width = columnWidth * productCount;
				data.setLayoutParams(layoutParams);
				viewHolder.data.setLayoutParams(layoutParams);
				convertView.setLayoutParams(new AbsListView.LayoutParams((int) ViewUtil.getScreenWidth(activity), rowHeight));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The view id is the group position, which the touch listener copies into
			// selectedIndex for onTap.
			convertView.setId(groupPosition);
			// Tags are reset on every bind, since a recycled view may now show a different group.
			viewHolder.title.setTag("row_" + groupPosition + "_" + titleKeys[groupPosition]);
			viewHolder.line.setTag("line_" + groupPosition + "_" + titleKeys[groupPosition]);
			viewHolder.data.setTag("expandableListView" + groupPosition);
			viewHolder.title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					clearRowFlags();
					resetTitleHighlights();
					resetOffsets();
					productRows[groupPosition].rowSelected = true;
					handler.sendEmptyMessage(3);
				}
			});

			// The listener returns false, so the list still receives the touch for its gesture
			// handling.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					selectedIndex = v.getId();
					return false;
				}
			});
			// Reset first, because a recycled view may carry the previous row's highlight.
			viewHolder.title.setBackgroundColor(0xff000000);
			if (productRows[groupPosition].rowSelected) {
				viewHolder.title.setBackgroundColor(0xFF002D37);
			}

			ViewUtil.setScaledTextWithColor(viewHolder.title, productRows[groupPosition].name,
					columnWidth, ViewUtil.dpToPx(activity, 18), textColor);

			// Stops any blink left from the view's previous row before deciding whether this row
			// blinks.
			if (viewHolder.line != null && viewHolder.line.getAnimation() != null) {
				viewHolder.line.clearAnimation();
			}

			if (productRows[groupPosition].changed ||
					(System.currentTimeMillis() - productRows[groupPosition].updateTime) < 1500) {
				BlinkUtil.blink(productRows[groupPosition], viewHolder.line, 1500);
			}

			// The data view is pointed at this group's matrix row on every bind, so it draws the
			// latest cross rates.
			viewHolder.data.setContentValues(crossRates[groupPosition]);
			viewHolder.data.setProductRow(productRows[groupPosition]);
			if (productRows[groupPosition].selectedColumn != -1) {
				productRows[groupPosition].columnSelected = true;
			} else {
				productRows[groupPosition].columnSelected = false;
			}
			viewHolder.data.invalidate();

			// A new or recycled row is scrolled to the shared offset, or to the scroller's current
			// x when the offset is 0, so it lines up with the header.
			if (scrollOffset != 0) {
				((FinanceDataLayout) convertView.findViewById(IdRes.list_item_cross_exchange_column_data)).scrollTo(scrollOffset, 0);
			} else {
				((FinanceDataLayout) convertView.findViewById(IdRes.list_item_cross_exchange_column_data)).scrollTo(scroller.getCurrX(), 0);
			}

			return convertView;
		}
	}

}
