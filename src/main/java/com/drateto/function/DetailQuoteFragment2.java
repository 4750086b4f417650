/*
 * Shows one stock item's quote fields as a grid of labelled cells and keeps them current as pushes
 * arrive. buildColumns, or buildSimpleColumns when buildNumber is 3, picks a key grid, a flat
 * title list, row and column counts and a columnType; fillRows lays these onto the inflated rows
 * and tags each cell with its key. refreshData later finds cells by that tag, rebinds or rewrites
 * values, and flashes an overlay wherever the new item differs from previousItem. Pushes, window
 * changes, quote events and lifecycle callbacks post numbered messages to one Handler, and
 * reloadData must follow any change of item or layout flags.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.drateto.network.TelegramEvent;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.KBarHelper;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Implements StockItemListener so a host can hand items in through onItemSelected2 and
 * onPairSelected. Fields used but not declared here, such as composite, compositeChild, config,
 * activity, host, resumed and newStockDetail, are inherited from BaseFragment. The file's own
 * comments call buildNumber 0 with newStockDetail false the classic build, and that term is used
 * below.
 */
public class DetailQuoteFragment2 extends BaseFragment implements StockItemListener {
	/**
	 * currentItem is the item on screen. previousItem is a separate copy of the last values drawn,
	 * and change flashes come from comparing the two.
	 */
	private STKItem currentItem = null, previousItem = null;

	/**
	 * The six row containers found in onCreateView. fillRows reads mainLayout's children by index
	 * and casts each to LinearLayout, so child i of mainLayout must be row i and must hold the
	 * cell views for that row.
	 */
	private LinearLayout mainLayout = null, firstRow = null, secondRow = null,
			thirdRow = null, fourthRow = null, fifthRow = null, sixthRow = null;

	/**
	 * Translucent red, green and yellow, built with Color.argb alphas 70, 70 and 110, painted
	 * behind the cells whose titles match the up-limit, down-limit and reference labels. textSize
	 * is the base size that every cell scales with ViewUtil.scaleTextSize.
	 */
	private int textSize, upLimitColor = Color.argb(70, 255, 0, 0),
			downLimitColor = Color.argb(70, 0, 255, 0), referenceColor = Color
					.argb(110, 255, 255, 0);

	/**
	 * Read from config on first creation or from saved state on restore. When true, buildColumns
	 * uses the odd-lot grids whose size depends on windowStatus, and window-change messages
	 * rebuild the layout.
	 */
	private boolean oddLotView = false;

	/**
	 * Panel shown in place of mainLayout when the item carries an error or the server exchange
	 * times out; its message TextView is located by the tag Text, not by id.
	 */
	private RelativeLayout notSupportView;

	/**
	 * rowCount and columnCount bound every loop over columnKeys; both stay 0 until a build method
	 * runs, which case 5 uses to skip resetting. inOutBarRow names the row whose InOutBar view
	 * refreshData updates; -1 matches no row. marginSize is 2 or 4 pixels, chosen by screen
	 * density in onCreate.
	 */
	private int columnCount = 0, rowCount = 0, inOutBarRow = -1, windowStatus, marginSize;

	/**
	 * columnType holds one of 070809, OTHER, POW00OTC00 or GENERAL, and selects the matching
	 * branch in both fillRows and refreshData, so the two methods must agree on these strings.
	 */
	private String errorMessage, columnType, lastCode;

	/**
	 * Key grid indexed [row][column]. NO marks an empty cell. Each key also becomes the tag of its
	 * cell view, so a key repeated in the grid makes tag lookups return only the first such cell.
	 */
	private String[][] columnKeys;
	/**
	 * Titles flattened row by row with three per row, so cell (i, j) takes index i*3 + j. A list
	 * shorter than the grid leaves the later cells without a title, and fillRows hides them.
	 */
	private String[] columnTitles;

	/**
	 * refreshData ignores pushes while this is false. Every push path sets it before posting
	 * message 11, and case 5 clears it while also dropping queued message 11 before the grid is
	 * rebuilt.
	 */
	private boolean updatePending = false;

	/**
	 * Kept so case 0 opens a new dialog only when none exists or the previous one is no longer
	 * showing; repeated messages therefore do not stack dialogs.
	 */
	private ActionDialog alertDialog;

	private View rootView;

	/**
	 * Static switch for the Log.d traces below, shared by every instance of this fragment.
	 */
	public static boolean debug = false;

	/**
	 * Every screen update funnels through this Handler, keyed by msg.what. Returning true marks a
	 * message handled; returning false leaves it unhandled, which is what happens to every message
	 * while resumed is true, because the switch is never reached then.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (resumed) {
				return false;
			}
			switch (msg.what) {
				// Replaces the item with msg.obj, snapshots it into previousItem, redraws, and
				// only then arms updatePending. Taking the snapshot before drawing means the first
				// later push is compared with exactly the values now on screen.
				case 4:
					currentItem = (STKItem) msg.obj;
					StockItemUtil.copy(previousItem, currentItem, true);
					updateView();
					updatePending = true;
					return true;
				case 0:
					// the product is suspended from trading
					if (alertDialog == null || !alertDialog.isShowing()) {
						// One confirm button that only dismisses the dialog; msg.obj supplies the
						// body text, so the sender must put a non-null object there.
						alertDialog = DialogHelper.instance.createDialog(activity, android.R.drawable.ic_dialog_alert,
								getTextProperties(activity).getProperty("DETAIL_QUOTE_PAUSE_DEAL", "此商品暫停交易"),
								msg.obj.toString(),
								getTextProperties(activity).getProperty("CONFIRM", "確定"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, false);
						alertDialog.show();
					}
					return true;
				case 9:
					// timeout while exchanging data with the server
					host.dismissProgress();
					// Clears every queued message, pending pushes included, so no later redraw
					// replaces the timeout panel that is shown next.
					handler.removeCallbacksAndMessages(null);
					errorMessage = getTextProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "") + "(詳細報價)";
					mainLayout.setVisibility(View.GONE);
					((TextView) notSupportView.findViewWithTag("Text")).setText(errorMessage);
					notSupportView.setVisibility(View.VISIBLE);
					notSupportView.findViewWithTag("Text").setVisibility(View.VISIBLE);
					return true;
				// Cases 13 and 12 both end in reloadData, which rebuilds the grid from
				// currentItem; 13 is posted by onQuoteUpdate and goes through onDataLoaded.
				case 13:
					onDataLoaded();
					return true;
				case 12:
					reloadData();
					return true;
				case 11:
					if (debug)
						Log.d("DetailQuote", "HANDLER_PUSH_STOCK_DATA");
					// In standalone mode the pushed item arrives in msg.obj, so the old values are
					// saved first. In composite mode onObserverEvent has already swapped currentItem
					// and saved the old copy.
					if (!composite) {
						StockItemUtil.copy(previousItem, currentItem, true);
						currentItem = (STKItem) msg.obj;
					}
					// refreshData compares the new item with previousItem, and the copy after it
					// makes the values just drawn the baseline for the next push. In composite
					// mode previousItem is therefore written twice per push: once in
					// onObserverEvent and again here.
					refreshData(currentItem);
					StockItemUtil.copy(previousItem, currentItem, true);
					return true;
				// Window-status change posted by onObserverEvent, with the old status in arg1 and
				// the new one in arg2. Nothing happens when they match or when this is not an
				// odd-lot view. windowStatus is re-read from AppState.bundle here, replacing the
				// arg2 value that onObserverEvent stored.
				case 14:
					windowStatus = AppState.bundle.getInt(ArgumentKeys.BundleKeys.WINDOW_STATUS);
					if (msg.arg1 != msg.arg2) {
						if (oddLotView) {
							buildColumns();
							// Row visibility must agree with the rowCount buildColumns just chose:
							// two rows for status 2, four otherwise; the rows left visible are the
							// ones fillRows will fill.
							if (windowStatus == 2) {
								firstRow.setVisibility(View.VISIBLE);
								secondRow.setVisibility(View.VISIBLE);
								thirdRow.setVisibility(View.GONE);
								fourthRow.setVisibility(View.GONE);
								fifthRow.setVisibility(View.GONE);
								sixthRow.setVisibility(View.GONE);
							} else {
								firstRow.setVisibility(View.VISIBLE);
								secondRow.setVisibility(View.VISIBLE);
								thirdRow.setVisibility(View.VISIBLE);
								fourthRow.setVisibility(View.VISIBLE);
								fifthRow.setVisibility(View.GONE);
								sixthRow.setVisibility(View.GONE);
							}
							updateView();
						}

					}

					return true;
				// Full reset path: drop queued pushes, disarm refreshData, blank the old cells
				// while their tags still match columnKeys, then rebuild. rowCount and columnCount
				// are 0 before the first build, and then there are no tagged cells to blank, so
				// only the log line runs.
				case 5:
					handler.removeMessages(11);
					updatePending = false;
					if (rowCount != 0 && columnCount != 0) {
						hideRowHighlights();
						resetValues();
					} else {
						if (debug)
							Log.d("DetailQuote", "Previous Item errorMessage:" + errorMessage);
					}
					reloadData();
					return true;
				// Cases 7 and 6 hide or show the LinearLayout passed in msg.obj; INVISIBLE, unlike
				// GONE, keeps the space the view occupied.
				case 7:
					((LinearLayout) msg.obj).setVisibility(View.INVISIBLE);
					return true;
				case 6:
					((LinearLayout) msg.obj).setVisibility(View.VISIBLE);
					return true;
			}

			// Any other what value is reported as unhandled.
			return false;
		}
	});

	/**
	 * Chooses between the error panel and the grid. With an error, the panel shows the item's
	 * error text followed by the DETAIL_QUOTE_TEXT property; otherwise fillRows runs only when
	 * marketType is set, since the build methods branch on it. A null currentItem leaves the
	 * screen as it is.
	 */
	private void updateView() {
		if (currentItem == null)
			return;

		if (debug)
			Log.d("DetailQuote", "updateView");

		if (currentItem.error != null) { // errorMessage
			errorMessage = currentItem.error
					+ getTextProperties(activity).getProperty("DETAIL_QUOTE_TEXT");
			mainLayout.setVisibility(View.GONE);
			((TextView) notSupportView.findViewWithTag("Text"))
					.setText(errorMessage);
			notSupportView.setVisibility(View.VISIBLE);
			notSupportView.findViewWithTag("Text").setVisibility(View.VISIBLE);
		} else {
			mainLayout.setVisibility(View.VISIBLE);
			notSupportView.setVisibility(View.GONE);

			if (currentItem.marketType != null)
				fillRows();
		}
	}

	/**
	 * Hides every cell's flash overlay, child 2, by looking each cell up through the tag fillRows
	 * gave it, so it must run while columnKeys still matches those tags. A key repeated in the
	 * grid, such as NO, resolves to the first cell carrying it each time.
	 */
	private void hideRowHighlights() {
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < columnCount; j++) {
				PercentRelativeLayout rl = (PercentRelativeLayout) mainLayout
						.findViewWithTag(columnKeys[i][j]);
				if (rl.getChildAt(2) != null) {
					rl.getChildAt(2).setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Shows the overlay and posts a HideViewTask to run 800 ms later on the view's own queue. In
	 * builds where the condition fails, changed values are redrawn without any flash. Several
	 * changes within 800 ms each post their own task, and the first one to run hides the overlay.
	 */
	private void flashHighlight(final View v) {
		if (GlobalConfig.buildNumber == 1 || (GlobalConfig.buildNumber == 0 && !newStockDetail)) {
			v.setVisibility(View.VISIBLE);
			v.postDelayed(new HideViewTask(v), 800);
		}
	}

	/**
	 * Holds the one view it was created for and hides it when run; it is posted to that view, so
	 * Handler-level clears in this fragment do not cancel it.
	 */
	private class HideViewTask implements Runnable {
		View v;

		public HideViewTask(View v) {
			this.v = v;
		}

		@Override
		public void run() {
			v.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Chooses the grid for currentItem, testing in order: subType ZZ, market 05 in the classic
	 * build, market 05, markets 07 to 09, then everything else. Inside each, isSpecialMode,
	 * buildNumber, newStockDetail and oddLotView pick the exact keys and titles. Every path ends
	 * with columnCount 3 and rowCount 2, 4, 5 or 6. It reads currentItem without a null check, and
	 * on the ZZ path also marketType and code.
	 */
	private void buildColumns() {
		if (debug) {
			Log.d("DetailQuote", "getColumn");
		}
		// ZZ items split three ways: markets 07 to 09 use the 070809 layout, the codes POW00 and
		// OTC00 get POW00OTC00, and every other code gets OTHER.
		if (currentItem.subType != null && currentItem.subType.equals("ZZ")) {
			if (currentItem.marketType.equals("07") || currentItem.marketType.equals("08")
					|| currentItem.marketType.equals("09")) {
				// Three columns by five rows with the last two rows all NO; the nine titles fill
				// rows 0 to 2 in the same order as the keys.
				columnKeys = new String[][] {
						{ "DEAL", "UPDN_PRICE", "RANGE" },
						{ "STARTDAY", "VOLUME", "FLAP" },
						{ "LOW", "HI", "OPEN" }, { "NO", "NO", "NO" },
						{ "NO", "NO", "NO" } };
				columnTitles = new String[] {
						getTextProperties(activity).getProperty("DEAL", "成交"),
						getTextProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
						getTextProperties(activity).getProperty("RANGE", "幅度"),
						getTextProperties(activity).getProperty("STARTDAY", "單量"),
						getTextProperties(activity).getProperty("VOLUME", "總量"),
						getTextProperties(activity).getProperty("FLAP", "振幅"),
						getTextProperties(activity).getProperty("LOW", "最低"),
						getTextProperties(activity).getProperty("HI", "最高"),
						getTextProperties(activity).getProperty("OPEN", "開盤") };

				columnCount = 3;
				rowCount = 5;
				columnType = "070809";
			} else if (!currentItem.code.equals("POW00")
					&& !currentItem.code.equals("OTC00")) {
				// isSpecialMode swaps in rows of buy, sell and deal volumes with their averages.
				// BUY_ADV is looked up without a default title, so its label comes only from the
				// text properties.
				if (isSpecialMode()) {
					columnKeys = new String[][] {
							{ "DEAL", "UPDN_PRICE", "RANGE" },
							{ "YCLOSE", "STARTDAY", "VOLUME" },
							{ "CB_VOLUME", "BUY_ADV", "HI" },
							{ "CS_VOLUME", "SELL_ADV", "LOW" },
							{ "DEAL_VOLUME", "DEAL_ADV", "OPEN" } };
					columnTitles = new String[] {
							getTextProperties(activity).getProperty("DEAL", "成交"),
							getTextProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
							getTextProperties(activity).getProperty("RANGE", "幅度"),
							getTextProperties(activity).getProperty("YCLOSE", "昨收"),
							getTextProperties(activity).getProperty("STARTDAY", "單量"),
							getTextProperties(activity).getProperty("VOLUME", "總量"),
							getTextProperties(activity).getProperty("CB_VOLUME", "買量"),
							getTextProperties(activity).getProperty("BUY_ADV"),
							getTextProperties(activity).getProperty("HI", "最高"),
							getTextProperties(activity).getProperty("CS_VOLUME", "賣量"),
							getTextProperties(activity).getProperty("SELL_ADV", "賣均"),
							getTextProperties(activity).getProperty("LOW", "最低"),
							getTextProperties(activity).getProperty("DEAL_VOLUME_1", "成量"),
							getTextProperties(activity).getProperty("DEAL_ADV", "成均"),
							getTextProperties(activity).getProperty("OPEN", "開盤") };
				} else {
					// This three-part condition recurs throughout buildColumns. When it holds, the
					// compact grid is used; the classic grid is reached only when it fails with
					// buildNumber 0, and the final else takes the remaining builds, such as
					// buildNumber 1 without local cache.
					if (GlobalConfig.buildNumber == 2 || newStockDetail || (GlobalConfig.buildNumber == 1 && GlobalConfig.enableLocalCache)) {
						columnKeys = new String[][] {
								{ "DEAL", "UPDN_PRICE", "RANGE" },
								{ "STARTDAY", "VOLUME", "FLAP" },
								{ "LOW", "HI", "OPEN" }, { "NO", "NO", "NO" },
								{ "NO", "NO", "NO" } };
						columnTitles = new String[] {
								getTextProperties(activity).getProperty("DEAL", "成交"),
								getTextProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
								getTextProperties(activity).getProperty("RANGE", "幅度"),
								getTextProperties(activity).getProperty("STARTDAY", "單量"),
								getTextProperties(activity).getProperty("VOLUME", "總量"),
								getTextProperties(activity).getProperty("FLAP", "振幅"),
								getTextProperties(activity).getProperty("LOW", "最低"),
								getTextProperties(activity).getProperty("HI", "最高"),
								getTextProperties(activity).getProperty("OPEN", "開盤") };
					} else if (GlobalConfig.buildNumber == 0 && !newStockDetail) {
						columnKeys = new String[][] {
								{ "DEAL", "UPDN_PRICE", "RANGE" },
								{ "YCLOSE", "STARTDAY", "VOLUME" },
								{ "CB_VOLUME", "BUY_ADV", "LOW" },
								{ "CS_VOLUME", "SELL_ADV", "HI" },
								{ "DEAL_VOLUME", "DEAL_ADV", "OPEN" } };
						// Unlike the isSpecialMode grid above, the deal-volume title here is
						// looked up under DEAL_VOLUME rather than DEAL_VOLUME_1, and LOW and HI
						// swap places between rows 2 and 3.
						columnTitles = new String[] {
								getTextProperties(activity).getProperty("DEAL", "成交"),
								getTextProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
								getTextProperties(activity).getProperty("RANGE", "幅度"),
								getTextProperties(activity).getProperty("YCLOSE", "昨收"),
								getTextProperties(activity).getProperty("STARTDAY", "單量"),
								getTextProperties(activity).getProperty("VOLUME", "總量"),
								getTextProperties(activity).getProperty("CB_VOLUME", "買量"),
								getTextProperties(activity).getProperty("BUY_ADV"),
								getTextProperties(activity).getProperty("LOW", "最低"),
								getTextProperties(activity).getProperty("CS_VOLUME", "賣量"),
								getTextProperties(activity).getProperty("SELL_ADV", "賣均"),
								getTextProperties(activity).getProperty("HI", "最高"),
								getTextProperties(activity).getProperty("DEAL_VOLUME"),
								getTextProperties(activity).getProperty("DEAL_ADV", "成均"),
								getTextProperties(activity).getProperty("OPEN", "開盤") };
					} else {
						// The fallback grid starts with OPEN, LOW, HI and has only seven titles.
						// Row 2 shows FLAP at index 6, while index 7 and beyond hide the rest of
						// row 2 and rows 3 and 4.
						columnKeys = new String[][] {
								{ "OPEN", "LOW", "HI" },
								{ "STARTDAY", "VOLUME", "YCLOSE" },
								{ "FLAP", "NO", "NO" }, { "NO", "NO", "NO" },
								{ "NO", "NO", "NO" } };
						columnTitles = new String[] {
								getTextProperties(activity).getProperty("OPEN", "開盤"),
								getTextProperties(activity).getProperty("LOW", "最低"),
								getTextProperties(activity).getProperty("HI", "最高"),
								getTextProperties(activity).getProperty("STARTDAY", "單量"),
								getTextProperties(activity).getProperty("VOLUME", "總量"),
								getTextProperties(activity).getProperty("YCLOSE", "昨收"),
								getTextProperties(activity).getProperty("FLAP", "振幅") };
					}
				}
				columnCount = 3;
				rowCount = 5;
				columnType = "OTHER";
			} else {
				// POW00 and OTC00 under subType ZZ. These grids add FORECAST, and the
				// isSpecialMode one needs a sixth row for YCLOSE. Its title list pads that row
				// with literal NO strings; those cells are hidden anyway because their keys are
				// NO.
				if (isSpecialMode()) {
					columnKeys = new String[][] {
							{ "DEAL", "UPDN_PRICE", "RANGE" },
							{ "STARTDAY", "VOLUME", "FORECAST" },
							{ "CB_VOLUME", "BUY_ADV", "HI" },
							{ "CS_VOLUME", "SELL_ADV", "LOW" },
							{ "DEAL_VOLUME", "DEAL_ADV", "OPEN" },
							{ "YCLOSE", "NO", "NO" } };
					columnTitles = new String[] {
							getTextProperties(activity).getProperty("DEAL", "成交"),
							getTextProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
							getTextProperties(activity).getProperty("RANGE", "幅度"),
							getTextProperties(activity).getProperty("STARTDAY", "單量"),
							getTextProperties(activity).getProperty("VOLUME", "總量"),
							getTextProperties(activity).getProperty("FORECAST", "估量"),
							getTextProperties(activity).getProperty("CB_VOLUME", "買量"),
							getTextProperties(activity).getProperty("BUY_ADV"),
							getTextProperties(activity).getProperty("HI", "最高"),
							getTextProperties(activity).getProperty("CS_VOLUME", "賣量"),
							getTextProperties(activity).getProperty("SELL_ADV", "賣均"),
							getTextProperties(activity).getProperty("LOW", "最低"),
							getTextProperties(activity).getProperty("DEAL_VOLUME_1", "成量"),
							getTextProperties(activity).getProperty("DEAL_ADV", "成均"),
							getTextProperties(activity).getProperty("OPEN", "開盤"),
							getTextProperties(activity).getProperty("YCLOSE", "昨收"),
							"NO", "NO" };
					columnCount = 3;
					rowCount = 6;
				} else {
					if (GlobalConfig.buildNumber == 2 || newStockDetail || (GlobalConfig.buildNumber == 1 && GlobalConfig.enableLocalCache)) {
						// Fifteen keys with no DEAL column. In the POW00OTC00 branches of fillRows
						// and refreshData, C_BUY, C_SELL and SELL are displayed from buyCount,
						// sellCount and dealCount, and SELL is titled DEAL_COUNT here.
						columnKeys = new String[][] {
								{ "STARTDAY", "VOLUME", "FORECAST" },
								{ "CB_VOLUME", "CS_VOLUME", "DEAL_VOLUME" },
								{ "C_BUY", "C_SELL", "SELL" },
								{ "BUY_ADV", "SELL_ADV", "DEAL_ADV" },
								{ "LOW", "HI", "OPEN" } };
						columnTitles = new String[] {
								getTextProperties(activity).getProperty("STARTDAY", "單量"),
								getTextProperties(activity).getProperty("VOLUME", "總量"),
								getTextProperties(activity).getProperty("FORECAST"),
								getTextProperties(activity).getProperty("CB_VOLUME_ZZ"),
								getTextProperties(activity).getProperty("CS_VOLUME_ZZ"),
								getTextProperties(activity).getProperty("DEAL_VOLUME_ZZ"),
								getTextProperties(activity).getProperty("C_BUY"),
								getTextProperties(activity).getProperty("C_SELL"),
								getTextProperties(activity).getProperty("DEAL_COUNT"),
								getTextProperties(activity).getProperty("BUY_ADV"),
								getTextProperties(activity).getProperty("SELL_ADV", "賣均"),
								getTextProperties(activity).getProperty("DEAL_ADV", "成均"),
								getTextProperties(activity).getProperty("LOW", "最低"),
								getTextProperties(activity).getProperty("HI", "最高"),
								getTextProperties(activity).getProperty("OPEN", "開盤") };
						columnCount = 3;
						rowCount = 5;
					} else if (GlobalConfig.buildNumber == 0 && !newStockDetail) {
						// Classic grid for POW00 and OTC00: five full rows plus a sixth holding
						// only YCLOSE, hence rowCount 6 below.
						columnKeys = new String[][] {
								{ "DEAL", "UPDN_PRICE", "RANGE" },
								{ "STARTDAY", "VOLUME", "FORECAST" },
								{ "CB_VOLUME", "BUY_ADV", "LOW" },
								{ "CS_VOLUME", "SELL_ADV", "HI" },
								{ "DEAL_VOLUME", "DEAL_ADV", "OPEN" },
								{ "YCLOSE", "NO", "NO" } };
						columnTitles = new String[] {
								getTextProperties(activity).getProperty("DEAL", "成交"),
								getTextProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
								getTextProperties(activity).getProperty("RANGE", "幅度"),
								getTextProperties(activity).getProperty("STARTDAY", "單量"),
								getTextProperties(activity).getProperty("VOLUME", "總量"),
								getTextProperties(activity).getProperty("FORECAST"),
								getTextProperties(activity).getProperty("CB_VOLUME", "買量"),
								getTextProperties(activity).getProperty("BUY_ADV"),
								getTextProperties(activity).getProperty("LOW", "最低"),
								getTextProperties(activity).getProperty("CS_VOLUME", "賣量"),
								getTextProperties(activity).getProperty("SELL_ADV", "賣均"),
								getTextProperties(activity).getProperty("HI", "最高"),
								getTextProperties(activity).getProperty("DEAL_VOLUME"),
								getTextProperties(activity).getProperty("DEAL_ADV", "成均"),
								getTextProperties(activity).getProperty("OPEN", "開盤"),
								getTextProperties(activity).getProperty("YCLOSE", "昨收") };
						columnCount = 3;
						rowCount = 6;
					} else {
						columnKeys = new String[][] {
								{ "OPEN", "LOW", "HI" },
								{ "STARTDAY", "VOLUME", "YCLOSE" },
								{ "FLAP", "NO", "NO" }, { "NO", "NO", "NO" },
								{ "NO", "NO", "NO" } };
						columnTitles = new String[] {
								getTextProperties(activity).getProperty("OPEN", "開盤"),
								getTextProperties(activity).getProperty("LOW", "最低"),
								getTextProperties(activity).getProperty("HI", "最高"),
								getTextProperties(activity).getProperty("STARTDAY", "單量"),
								getTextProperties(activity).getProperty("VOLUME", "總量"),
								getTextProperties(activity).getProperty("YCLOSE", "昨收"),
								getTextProperties(activity).getProperty("FLAP", "振幅") };
						columnCount = 3;
						rowCount = 5;
					}
				}

				columnType = "POW00OTC00";
			}
		} else if (currentItem.marketType != null && currentItem.marketType.equals("05")
				&& GlobalConfig.buildNumber == 0 && !newStockDetail) {
			// Market 05 in the classic build gets the full fifteen-value grid, yet columnType
			// 070809 sends it through the 070809 branches when drawing and refreshing.
			columnKeys = new String[][] {
					{ "DEAL", "UPDN_PRICE", "RANGE" },
					{ "YCLOSE", "STARTDAY", "VOLUME" },
					{ "BUY", "SELL", "FLAP" },
					{ "LOW", "HI", "ADV_PRICE" },
					{ "INSIDE", "OUTSIDE", "OPEN" } };
			columnTitles = new String[] {
					getTextProperties(activity).getProperty("DEAL", "成交"),
					getTextProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
					getTextProperties(activity).getProperty("RANGE", "幅度"),
					getTextProperties(activity).getProperty("YCLOSE", "昨收"),
					getTextProperties(activity).getProperty("STARTDAY", "單量"),
					getTextProperties(activity).getProperty("VOLUME", "總量"),
					getTextProperties(activity).getProperty("BUY", "買進"),
					getTextProperties(activity).getProperty("SELL", "賣出"),
					getTextProperties(activity).getProperty("FLAP", "振幅"),
					getTextProperties(activity).getProperty("LOW", "最低"),
					getTextProperties(activity).getProperty("HI", "最高"),
					getTextProperties(activity).getProperty("ADV_PRICE", "均價"),
					getTextProperties(activity).getProperty("INSIDE", "內盤"),
					getTextProperties(activity).getProperty("OUTSIDE", "外盤"),
					getTextProperties(activity).getProperty("OPEN", "開盤") };
			columnCount = 3;
			rowCount = 5;
			columnType = "070809";
		} else if (currentItem.marketType != null && currentItem.marketType.equals("05")) {
			// Outside the classic build, market 05 uses the nine-value grid with two empty rows.
			columnKeys = new String[][] {
					{ "DEAL", "UPDN_PRICE", "RANGE" },
					{ "STARTDAY", "VOLUME", "FLAP" },
					{ "LOW", "HI", "OPEN" }, { "NO", "NO", "NO" },
					{ "NO", "NO", "NO" } };
			columnTitles = new String[] {
					getTextProperties(activity).getProperty("DEAL", "成交"),
					getTextProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
					getTextProperties(activity).getProperty("RANGE", "幅度"),
					getTextProperties(activity).getProperty("STARTDAY", "單量"),
					getTextProperties(activity).getProperty("VOLUME", "總量"),
					getTextProperties(activity).getProperty("FLAP", "振幅"),
					getTextProperties(activity).getProperty("LOW", "最低"),
					getTextProperties(activity).getProperty("HI", "最高"),
					getTextProperties(activity).getProperty("OPEN", "開盤") };
			columnCount = 3;
			rowCount = 5;
			columnType = "070809";
		} else if (currentItem.marketType != null && (currentItem.marketType.equals("07")
				|| currentItem.marketType.equals("08") || currentItem.marketType.equals("09"))) {
			// isSpecialMode for markets 07 to 09 leads with BUY, SELL and ADV_PRICE. Its fourteen
			// titles leave the last cell of row 4 without a title, which is also a NO key.
			if (isSpecialMode()) {
			columnKeys = new String[][] {
					{ "BUY", "SELL", "ADV_PRICE" },
					{ "CB_VOLUME", "CS_VOLUME", "OPEN" },
					{ "LOW", "HI", "YCLOSE" },
					{ "STARTDAY", "VOLUME", "FLAP" },
					{ "INSIDE", "OUTSIDE", "NO" } };
			columnTitles = new String[] {
					getTextProperties(activity).getProperty("BUY", "買進"),
					getTextProperties(activity).getProperty("SELL", "賣出"),
					getTextProperties(activity).getProperty("ADV_PRICE", "均價"),
					getTextProperties(activity).getProperty("CB_VOLUME", "買量"),
					getTextProperties(activity).getProperty("CS_VOLUME", "賣量"),
					getTextProperties(activity).getProperty("OPEN", "開盤"),
					getTextProperties(activity).getProperty("LOW", "最低"),
					getTextProperties(activity).getProperty("HI", "最高"),
					getTextProperties(activity).getProperty("YCLOSE", "昨收"),
					getTextProperties(activity).getProperty("STARTDAY", "單量"),
					getTextProperties(activity).getProperty("VOLUME", "總量"),
					getTextProperties(activity).getProperty("FLAP", "振幅"),
					getTextProperties(activity).getProperty("INSIDE", "內盤"),
					getTextProperties(activity).getProperty("OUTSIDE", "外盤") };
			} else {
			// The limit-price grid: row 3 holds DOWN_PRICE, UP_PRICE and YCLOSE_2, whose titles
			// fillRows recognises to give those cells tinted backgrounds and margins.
			if (GlobalConfig.buildNumber == 2 || newStockDetail || (GlobalConfig.buildNumber == 1 && GlobalConfig.enableLocalCache)) {
				columnKeys = new String[][] {
						{ "DEAL", "UPDN_PRICE", "RANGE" },
						{ "STARTDAY", "VOLUME", "ADV_PRICE" },
						{ "INSIDE", "OUTSIDE", "FLAP" },
						{ "DOWN_PRICE", "UP_PRICE", "YCLOSE_2" },
						{ "LOW", "HI", "OPEN" } };
				columnTitles = new String[] {
						getTextProperties(activity).getProperty("DEAL", "成交"),
						getTextProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
						getTextProperties(activity).getProperty("RANGE", "幅度"),
						getTextProperties(activity).getProperty("STARTDAY", "單量"),
						getTextProperties(activity).getProperty("VOLUME", "總量"),
						getTextProperties(activity).getProperty("ADV_PRICE", "均價"),
						getTextProperties(activity).getProperty("INSIDE", "內盤"), 
						getTextProperties(activity).getProperty("OUTSIDE", "外盤"),
						getTextProperties(activity).getProperty("FLAP", "振幅"),
						getTextProperties(activity).getProperty("DOWN_PRICE", "跌停"),
						getTextProperties(activity).getProperty("UP_PRICE", "漲停"),
						getTextProperties(activity).getProperty("YCLOSE_2", "參考"),
						getTextProperties(activity).getProperty("LOW", "最低"),
						getTextProperties(activity).getProperty("HI", "最高"),
						getTextProperties(activity).getProperty("OPEN", "開盤") };
			} else if (GlobalConfig.buildNumber == 0 && !newStockDetail) {
				columnKeys = new String[][] {
						{ "DEAL", "UPDN_PRICE", "RANGE" },
						{ "YCLOSE", "STARTDAY", "VOLUME" },
						{ "BUY", "SELL", "FLAP" },
						{ "LOW", "HI", "ADV_PRICE" },
						{ "INSIDE", "OUTSIDE", "OPEN" } };
				columnTitles = new String[] {
						getTextProperties(activity).getProperty("DEAL", "成交"),
						getTextProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
						getTextProperties(activity).getProperty("RANGE", "幅度"),
						getTextProperties(activity).getProperty("YCLOSE", "昨收"),
						getTextProperties(activity).getProperty("STARTDAY", "單量"),
						getTextProperties(activity).getProperty("VOLUME", "總量"),
						getTextProperties(activity).getProperty("BUY", "買進"),
						getTextProperties(activity).getProperty("SELL", "賣出"),
						getTextProperties(activity).getProperty("FLAP", "振幅"),
						getTextProperties(activity).getProperty("LOW", "最低"),
						getTextProperties(activity).getProperty("HI", "最高"),
						getTextProperties(activity).getProperty("ADV_PRICE", "均價"),
						getTextProperties(activity).getProperty("INSIDE", "內盤"),
						getTextProperties(activity).getProperty("OUTSIDE", "外盤"),
						getTextProperties(activity).getProperty("OPEN", "開盤") };
				columnCount = 3;
				rowCount = 5;
			} else {
				columnKeys = new String[][] {
						{ "OPEN", "LOW", "HI" },
						{ "STARTDAY", "VOLUME", "YCLOSE" },
						{ "FLAP", "NO", "NO" }, { "NO", "NO", "NO" },
						{ "NO", "NO", "NO" } };
				columnTitles = new String[] {
						getTextProperties(activity).getProperty("OPEN", "開盤"),
						getTextProperties(activity).getProperty("LOW", "最低"),
						getTextProperties(activity).getProperty("HI", "最高"),
						getTextProperties(activity).getProperty("STARTDAY", "單量"),
						getTextProperties(activity).getProperty("VOLUME", "總量"),
						getTextProperties(activity).getProperty("YCLOSE", "昨收"),
						getTextProperties(activity).getProperty("FLAP", "振幅") };
			}
			}
			// Overrides whatever the inner branches set, so every 07 to 09 grid is three by five
			// regardless of mode.
			columnCount = 3;
			rowCount = 5;
			columnType = "070809";

		} else {
			// Odd-lot grids use ODD_INTRA keys and depend on windowStatus, which case 14 refreshes
			// before rebuilding; status 2 yields two rows, any other status four.
			if (oddLotView) {
				if (windowStatus == 2) {
					// Six rows are allocated but rowCount 2 limits every loop to the first two, so
					// the NO rows are never read.
					columnKeys = new String[][] {
							{ "ODD_INTRA_ADV_PRICE",
									"ODD_INTRA_STARTDAY", "ODD_INTRA_VOLUME" },
							{ "ODD_INTRA_INSIDE",
									"ODD_INTRA_OUTSIDE", "ODD_INTRA_FLAP" },
							{ "NO", "NO", "NO" }, { "NO", "NO", "NO" },
							{ "NO", "NO", "NO" }, { "NO", "NO", "NO" } };
					columnTitles = new String[] {
							getTextProperties(activity).getProperty("ODD_INTRA_ADV_PRICE", "均價"),
							getTextProperties(activity).getProperty("ODD_INTRA_STARTDAY","單(股)"),
							getTextProperties(activity).getProperty("ODD_INTRA_VOLUME","總(股)"),
							getTextProperties(activity).getProperty("ODD_INTRA_INSIDE","內盤"),
							getTextProperties(activity).getProperty("ODD_INTRA_OUTSIDE","外盤"),
							getTextProperties(activity).getProperty("ODD_INTRA_FLAP","振幅") };

					columnCount = 3;
					rowCount = 2;
				} else {
					columnKeys = new String[][] {
							{ "ODD_INTRA_DEAL",
									"ODD_INTRA_UPDN_PRICE",
									"ODD_INTRA_RANGE" },
							{ "ODD_INTRA_STARTDAY",
									"ODD_INTRA_VOLUME",
									"ODD_INTRA_ADV_PRICE" },
							{ "ODD_INTRA_INSIDE",
									"ODD_INTRA_OUTSIDE",
									"ODD_INTRA_FLAP" },
							{ "ODD_INTRA_LOW", "ODD_INTRA_HI",
									"ODD_INTRA_OPEN" },
							{ "NO", "NO", "NO" }, { "NO", "NO", "NO" } };

					columnTitles = new String[] {
							getTextProperties(activity).getProperty("ODD_INTRA_DEAL","成交"),
							getTextProperties(activity).getProperty("ODD_INTRA_UPDN_PRICE","漲跌"),
							getTextProperties(activity).getProperty("ODD_INTRA_RANGE","幅度"),
							getTextProperties(activity).getProperty("ODD_INTRA_STARTDAY","單(股)"),
							getTextProperties(activity).getProperty("ODD_INTRA_VOLUME","總(股)"),
							getTextProperties(activity).getProperty("ODD_INTRA_ADV_PRICE","均價"),
							getTextProperties(activity).getProperty("ODD_INTRA_INSIDE","內盤"),
							getTextProperties(activity).getProperty("ODD_INTRA_OUTSIDE","外盤"),
							getTextProperties(activity).getProperty("ODD_INTRA_FLAP","振幅"),
							getTextProperties(activity).getProperty("ODD_INTRA_LOW","最低"),
							getTextProperties(activity).getProperty("ODD_INTRA_HI","最高"),
							getTextProperties(activity).getProperty("ODD_INTRA_OPEN","開盤") };
					columnCount = 3;
					rowCount = 4;
				}
			} else if (isSpecialMode()) {
				// Markets 04 and 03 gain a sixth row with NOFFSET, whose title is looked up under
				// HOLD_VOLUME.
				if (currentItem.marketType != null && (currentItem.marketType.equals("04")
						|| currentItem.marketType.equals("03"))) {
					columnKeys = new String[][] {
							{ "DEAL", "UPDN_PRICE", "RANGE" },
							{ "YCLOSE", "STARTDAY", "VOLUME" },
							{ "BUY", "SELL", "FLAP" },
							{ "LOW", "HI", "ADV_PRICE" },
							{ "INSIDE", "OUTSIDE", "OPEN" },
							{ "NOFFSET", "NO", "NO" } };
					columnTitles = new String[] {
							getTextProperties(activity).getProperty("DEAL", "成交"),
							getTextProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
							getTextProperties(activity).getProperty("RANGE", "幅度"),
							getTextProperties(activity).getProperty("YCLOSE", "昨收"),
							getTextProperties(activity).getProperty("STARTDAY", "單量"),
							getTextProperties(activity).getProperty("VOLUME", "總量"),
							getTextProperties(activity).getProperty("BUY", "買進"),
							getTextProperties(activity).getProperty("SELL", "賣出"),
							getTextProperties(activity).getProperty("FLAP", "振幅"),
							getTextProperties(activity).getProperty("LOW", "最低"),
							getTextProperties(activity).getProperty("HI", "最高"),
							getTextProperties(activity).getProperty("ADV_PRICE", "均價"),
							getTextProperties(activity).getProperty("INSIDE", "內盤"),
							getTextProperties(activity).getProperty("OUTSIDE", "外盤"),
							getTextProperties(activity).getProperty("OPEN", "開盤"),
							getTextProperties(activity).getProperty("HOLD_VOLUME", "未平") };
					columnCount = 3;
					rowCount = 6;
				} else {
					columnKeys = new String[][] {
							{ "DEAL", "UPDN_PRICE", "RANGE" },
							{ "YCLOSE", "STARTDAY", "VOLUME" },
							{ "BUY", "SELL", "FLAP" },
							{ "LOW", "HI", "ADV_PRICE" },
							{ "INSIDE", "OUTSIDE", "OPEN" } };
					columnTitles = new String[] {
							getTextProperties(activity).getProperty("DEAL", "成交"),
							getTextProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
							getTextProperties(activity).getProperty("RANGE", "幅度"),
							getTextProperties(activity).getProperty("YCLOSE", "昨收"),
							getTextProperties(activity).getProperty("STARTDAY", "單量"),
							getTextProperties(activity).getProperty("VOLUME", "總量"),
							getTextProperties(activity).getProperty("BUY", "買進"),
							getTextProperties(activity).getProperty("SELL", "賣出"),
							getTextProperties(activity).getProperty("FLAP", "振幅"),
							getTextProperties(activity).getProperty("LOW", "最低"),
							getTextProperties(activity).getProperty("HI", "最高"),
							getTextProperties(activity).getProperty("ADV_PRICE", "均價"),
							getTextProperties(activity).getProperty("INSIDE", "內盤"),
							getTextProperties(activity).getProperty("OUTSIDE", "外盤"),
							getTextProperties(activity).getProperty("OPEN", "開盤") };
					columnCount = 3;
					rowCount = 5;
				}
			} else {
				if (GlobalConfig.buildNumber == 2 || newStockDetail || (GlobalConfig.buildNumber == 1 && GlobalConfig.enableLocalCache)) {
					// Subtypes that KBarHelper reports as limit-price types get the limit row;
					// markets 04, 03 and 10 get RECKON and NOFFSET in that row instead; all other
					// items also fall back to the limit row.
					if (KBarHelper.isLimitPriceType(activity, currentItem.subType)) {
						columnKeys = new String[][] {
								{ "DEAL", "UPDN_PRICE", "RANGE" },
								{ "STARTDAY", "VOLUME", "ADV_PRICE" },
								{ "INSIDE", "OUTSIDE", "FLAP" },
								{ "DOWN_PRICE", "UP_PRICE", "YCLOSE_2" },
								{ "LOW", "HI", "OPEN" } };
						columnTitles = new String[] {
								getTextProperties(activity).getProperty("DEAL", "成交"),
								getTextProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
								getTextProperties(activity).getProperty("RANGE", "幅度"),
								getTextProperties(activity).getProperty("STARTDAY", "單量"),
								getTextProperties(activity).getProperty("VOLUME", "總量"),
								getTextProperties(activity).getProperty("ADV_PRICE", "均價"),
								getTextProperties(activity).getProperty("INSIDE", "內盤"),
								getTextProperties(activity).getProperty("OUTSIDE", "外盤"), 
								getTextProperties(activity).getProperty("FLAP", "振幅"),
								getTextProperties(activity).getProperty("DOWN_PRICE", "跌停"),
								getTextProperties(activity).getProperty("UP_PRICE", "漲停"),
								getTextProperties(activity).getProperty("YCLOSE_2", "參考"),
								getTextProperties(activity).getProperty("LOW", "最低"),
								getTextProperties(activity).getProperty("HI", "最高"),
								getTextProperties(activity).getProperty("OPEN", "開盤") };
					} else if (currentItem.marketType != null && (currentItem.marketType.equals("04")
							|| currentItem.marketType.equals("03") || currentItem.marketType.equals("10"))) {
						columnKeys = new String[][] {
								{ "DEAL", "UPDN_PRICE", "RANGE" },
								{ "STARTDAY", "VOLUME", "ADV_PRICE" },
								{ "INSIDE", "OUTSIDE", "FLAP" },
								{ "RECKON", "NOFFSET", "YCLOSE_2" },
								{ "LOW", "HI", "OPEN" } };
						columnTitles = new String[] {
								getTextProperties(activity).getProperty("DEAL", "成交"),
								getTextProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
								getTextProperties(activity).getProperty("RANGE", "幅度"),
								getTextProperties(activity).getProperty("STARTDAY", "單量"),
								getTextProperties(activity).getProperty("VOLUME", "總量"),
								getTextProperties(activity).getProperty("ADV_PRICE", "均價"),
								getTextProperties(activity).getProperty("INSIDE", "內盤"), 
								getTextProperties(activity).getProperty("OUTSIDE", "外盤"),
								getTextProperties(activity).getProperty("FLAP", "振幅"),
								getTextProperties(activity).getProperty("RECKON", "結算"), 
								getTextProperties(activity).getProperty("HOLD_VOLUME", "未平"), 
								getTextProperties(activity).getProperty("YCLOSE_2", "參考"),
								getTextProperties(activity).getProperty("LOW", "最低"),
								getTextProperties(activity).getProperty("HI", "最高"),
								getTextProperties(activity).getProperty("OPEN", "開盤") };
					} else {
						columnKeys = new String[][] {
								{ "DEAL", "UPDN_PRICE", "RANGE" },
								{ "STARTDAY", "VOLUME", "ADV_PRICE" },
								{ "INSIDE", "OUTSIDE", "FLAP" },
								{ "DOWN_PRICE", "UP_PRICE", "YCLOSE_2" },
								{ "LOW", "HI", "OPEN" } };
						columnTitles = new String[] {
								getTextProperties(activity).getProperty("DEAL", "成交"),
								getTextProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
								getTextProperties(activity).getProperty("RANGE", "幅度"),
								getTextProperties(activity).getProperty("STARTDAY", "單量"),
								getTextProperties(activity).getProperty("VOLUME", "總量"),
								getTextProperties(activity).getProperty("ADV_PRICE", "均價"),
								getTextProperties(activity).getProperty("INSIDE", "內盤"),
								getTextProperties(activity).getProperty("OUTSIDE", "外盤"), 
								getTextProperties(activity).getProperty("FLAP", "振幅"),
								getTextProperties(activity).getProperty("DOWN_PRICE", "跌停"), 
								getTextProperties(activity).getProperty("UP_PRICE", "漲停"), 
								getTextProperties(activity).getProperty("YCLOSE_2", "參考"),
								getTextProperties(activity).getProperty("LOW", "最低"),
								getTextProperties(activity).getProperty("HI", "最高"),
								getTextProperties(activity).getProperty("OPEN", "開盤") };
					}
					columnCount = 3;
					rowCount = 5;
				} else if (GlobalConfig.buildNumber == 0 && !newStockDetail) {
					// Classic grid: markets 04 and 03 add the NOFFSET sixth row, every other
					// market keeps five rows.
					if (currentItem.marketType != null && (currentItem.marketType.equals("04")
							|| currentItem.marketType.equals("03"))) {
						columnKeys = new String[][] {
								{ "DEAL", "UPDN_PRICE", "RANGE" },
								{ "YCLOSE", "STARTDAY", "VOLUME" },
								{ "BUY", "SELL", "FLAP" },
								{ "LOW", "HI", "ADV_PRICE" },
								{ "INSIDE", "OUTSIDE", "OPEN" },
								{ "NOFFSET", "NO", "NO" } };
						columnTitles = new String[] {
								getTextProperties(activity).getProperty("DEAL", "成交"),
								getTextProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
								getTextProperties(activity).getProperty("RANGE", "幅度"),
								getTextProperties(activity).getProperty("YCLOSE", "昨收"),
								getTextProperties(activity).getProperty("STARTDAY", "單量"),
								getTextProperties(activity).getProperty("VOLUME", "總量"),
								getTextProperties(activity).getProperty("BUY", "買進"),
								getTextProperties(activity).getProperty("SELL", "賣出"),
								getTextProperties(activity).getProperty("FLAP", "振幅"),
								getTextProperties(activity).getProperty("LOW", "最低"),
								getTextProperties(activity).getProperty("HI", "最高"),
								getTextProperties(activity).getProperty("ADV_PRICE", "均價"),
								getTextProperties(activity).getProperty("INSIDE", "內盤"),
								getTextProperties(activity).getProperty("OUTSIDE", "外盤"),
								getTextProperties(activity).getProperty("OPEN", "開盤"),
								getTextProperties(activity).getProperty("HOLD_VOLUME", "未平") };
						columnCount = 3;
						rowCount = 6;
					} else {
						columnKeys = new String[][] {
								{ "DEAL", "UPDN_PRICE", "RANGE" },
								{ "YCLOSE", "STARTDAY", "VOLUME" },
								{ "BUY", "SELL", "FLAP" },
								{ "LOW", "HI", "ADV_PRICE" },
								{ "INSIDE", "OUTSIDE", "OPEN" } };
						columnTitles = new String[] {
								getTextProperties(activity).getProperty("DEAL", "成交"),
								getTextProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
								getTextProperties(activity).getProperty("RANGE", "幅度"),
								getTextProperties(activity).getProperty("YCLOSE", "昨收"),
								getTextProperties(activity).getProperty("STARTDAY", "單量"),
								getTextProperties(activity).getProperty("VOLUME", "總量"),
								getTextProperties(activity).getProperty("BUY", "買進"),
								getTextProperties(activity).getProperty("SELL", "賣出"),
								getTextProperties(activity).getProperty("FLAP", "振幅"),
								getTextProperties(activity).getProperty("LOW", "最低"),
								getTextProperties(activity).getProperty("HI", "最高"),
								getTextProperties(activity).getProperty("ADV_PRICE", "均價"),
								getTextProperties(activity).getProperty("INSIDE", "內盤"),
								getTextProperties(activity).getProperty("OUTSIDE", "外盤"),
								getTextProperties(activity).getProperty("OPEN", "開盤") };
						columnCount = 3;
						rowCount = 5;
					}
				} else {
					// Remaining builds: a grid starting with OPEN, LOW, HI, where 04 and 03 show
					// NOFFSET and other markets show DEAL in row 2. Eleven titles leave the last
					// cell of row 3 and all of row 4 hidden.
					if (currentItem.marketType != null && (currentItem.marketType.equals("04")
							|| currentItem.marketType.equals("03"))) {
						columnKeys = new String[][] {
								{ "OPEN", "LOW", "HI" },
								{ "STARTDAY", "VOLUME", "YCLOSE" },
								{ "ADV_PRICE", "FLAP", "NOFFSET" },
								{ "INSIDE", "OUTSIDE", "NO" },
								{ "NO", "NO", "NO" } };
						columnTitles = new String[] {
								getTextProperties(activity).getProperty("OPEN", "開盤"),
								getTextProperties(activity).getProperty("LOW", "最低"),
								getTextProperties(activity).getProperty("HI", "最高"),
								getTextProperties(activity).getProperty("STARTDAY", "單量"),
								getTextProperties(activity).getProperty("VOLUME", "總量"),
								getTextProperties(activity).getProperty("YCLOSE", "昨收"),
								getTextProperties(activity).getProperty("ADV_PRICE", "均價"),
								getTextProperties(activity).getProperty("FLAP", "振幅"),
								getTextProperties(activity).getProperty("HOLD_VOLUME", "未平"),
								getTextProperties(activity).getProperty("INSIDE", "內盤"),
								getTextProperties(activity).getProperty("OUTSIDE", "外盤") };
					} else {
						columnKeys = new String[][] {
								{ "OPEN", "LOW", "HI" },
								{ "STARTDAY", "VOLUME", "YCLOSE" },
								{ "ADV_PRICE", "FLAP", "DEAL" },
								{ "INSIDE", "OUTSIDE", "NO" },
								{ "NO", "NO", "NO" } };
						columnTitles = new String[] {
								getTextProperties(activity).getProperty("OPEN", "開盤"),
								getTextProperties(activity).getProperty("LOW", "最低"),
								getTextProperties(activity).getProperty("HI", "最高"),
								getTextProperties(activity).getProperty("STARTDAY", "單量"),
								getTextProperties(activity).getProperty("VOLUME", "總量"),
								getTextProperties(activity).getProperty("YCLOSE", "昨收"),
								getTextProperties(activity).getProperty("ADV_PRICE", "均價"),
								getTextProperties(activity).getProperty("FLAP", "振幅"),
								getTextProperties(activity).getProperty("DEAL", "成交"),
								getTextProperties(activity).getProperty("INSIDE", "內盤"),
								getTextProperties(activity).getProperty("OUTSIDE", "外盤") };

					}
					columnCount = 3;
					rowCount = 5;
				}
			}
			// Every item not caught above, odd-lot views included, is drawn and refreshed by the
			// GENERAL branches.
			columnType = "GENERAL";
		}
		if (debug) {
			Log.d("DetailQuote", "columnType:" + columnType);
		}

	}

	/**
	 * Reduced grids used when buildNumber is 3, tested in a different order from buildColumns: the
	 * POW00 or OTC00 code first, then subType ZZ, subType 07, market 05, markets 04, 03 and 10,
	 * and a default. A null item or marketType changes nothing, so the previous grid stays in
	 * place.
	 */
	private void buildSimpleColumns() {
		if (currentItem == null || currentItem.marketType == null) {
		} else if (currentItem.code.equals("POW00")
				|| currentItem.code.equals("OTC00")) {
			columnKeys = new String[][] { { "OPEN", "HI", "LOW" },
					{ "STARTDAY", "VOLUME", "YCLOSE" }, { "FLAP", "NO", "NO" },
					{ "NO", "NO", "NO" }, { "NO", "NO", "NO" } };
			columnTitles = new String[] {
					getTextProperties(activity).getProperty("OPEN", "開盤"),
					getTextProperties(activity).getProperty("HI", "最高"),
					getTextProperties(activity).getProperty("LOW", "最低"),
					getTextProperties(activity).getProperty("STARTDAY", "單量"),
					getTextProperties(activity).getProperty("VOLUME", "總量"),
					getTextProperties(activity).getProperty("YCLOSE", "昨收"),
					getTextProperties(activity).getProperty("FLAP", "振幅") };
			columnCount = 3;
			rowCount = 5;
			columnType = "POW00OTC00";
		} else if (currentItem.subType != null && currentItem.subType.equals("ZZ")) {
			if (currentItem.marketType.equals("07") || currentItem.marketType.equals("08")
					|| currentItem.marketType.equals("09")) {
				columnKeys = new String[][] {
						{ "OPEN", "HI", "LOW" },
						{ "STARTDAY", "VOLUME", "YCLOSE" },
						{ "FLAP", "NO", "NO" }, { "NO", "NO", "NO" },
						{ "NO", "NO", "NO" } };
				columnTitles = new String[] {
						getTextProperties(activity).getProperty("OPEN", "開盤"),
						getTextProperties(activity).getProperty("HI", "最高"),
						getTextProperties(activity).getProperty("LOW", "最低"),
						getTextProperties(activity).getProperty("STARTDAY", "單量"),
						getTextProperties(activity).getProperty("VOLUME", "總量"),
						getTextProperties(activity).getProperty("YCLOSE", "昨收"),
						getTextProperties(activity).getProperty("FLAP", "振幅") };
				columnCount = 3;
				rowCount = 5;
				columnType = "070809";
			} else {
				// Only three titles for a single row; rows 1 to 4 are all NO and have no titles,
				// so only the first row is visible.
				columnKeys = new String[][] { { "OPEN", "YCLOSE", "FLAP" },
						{ "NO", "NO", "NO" }, { "NO", "NO", "NO" },
						{ "NO", "NO", "NO" }, { "NO", "NO", "NO" } };
				columnTitles = new String[] {
						getTextProperties(activity).getProperty("OPEN", "開盤"),
						getTextProperties(activity).getProperty("YCLOSE", "昨收"),
						getTextProperties(activity).getProperty("FLAP", "振幅") };
				columnCount = 3;
				rowCount = 5;
				columnType = "OTHER";
			}
		} else if (currentItem.subType != null && currentItem.subType.equals("07")) {
			columnKeys = new String[][] {
					{ "OPEN", "HI", "LOW" },
					{ "STARTDAY", "VOLUME", "YCLOSE" },
					{ "ADV_PRICE", "FLAP", "NO" },
					{ "INSIDE", "OUTSIDE", "NO" },
					{ "NO", "NO", "NO" } };
			// The literal NO title keeps index 8 aligned with row 2's last key, which is NO;
			// INSIDE and OUTSIDE then land on indexes 9 and 10 in row 3.
			columnTitles = new String[] {
					getTextProperties(activity).getProperty("OPEN", "開盤"),
					getTextProperties(activity).getProperty("HI", "最高"),
					getTextProperties(activity).getProperty("LOW", "最低"),
					getTextProperties(activity).getProperty("STARTDAY", "單量"),
					getTextProperties(activity).getProperty("VOLUME", "總量"),
					getTextProperties(activity).getProperty("YCLOSE", "昨收"),
					getTextProperties(activity).getProperty("ADV_PRICE", "均價"),
					getTextProperties(activity).getProperty("FLAP", "振幅"),
					"NO",
					getTextProperties(activity).getProperty("INSIDE", "內盤"),
					getTextProperties(activity).getProperty("OUTSIDE", "外盤") };
			columnCount = 3;
			rowCount = 5;
			columnType = "GENERAL";
		} else if (currentItem.marketType.equals("05")) {
			columnKeys = new String[][] { { "OPEN", "YCLOSE", "FLAP" },
					{ "NO", "NO", "NO" }, { "NO", "NO", "NO" },
					{ "NO", "NO", "NO" }, { "NO", "NO", "NO" } };
			columnTitles = new String[] {
					getTextProperties(activity).getProperty("OPEN", "開盤"),
					getTextProperties(activity).getProperty("YCLOSE", "昨收"),
					getTextProperties(activity).getProperty("FLAP", "振幅") };
			columnCount = 3;
			rowCount = 5;
			columnType = "070809";
		} else if (currentItem.marketType.equals("04")
				|| currentItem.marketType.equals("03") || currentItem.marketType.equals("10")) {
			// For markets 04, 03 and 10 the NOFFSET slot takes the HOLD_VOLUME title, so no
			// padding title is needed here.
			columnKeys = new String[][] {
					{ "OPEN", "HI", "LOW" },
					{ "STARTDAY", "VOLUME", "YCLOSE" },
					{ "ADV_PRICE", "FLAP", "NOFFSET" },
					{ "INSIDE", "OUTSIDE", "NO" },
					{ "NO", "NO", "NO" } };
			columnTitles = new String[] {
					getTextProperties(activity).getProperty("OPEN", "開盤"),
					getTextProperties(activity).getProperty("HI", "最高"),
					getTextProperties(activity).getProperty("LOW", "最低"),
					getTextProperties(activity).getProperty("STARTDAY", "單量"),
					getTextProperties(activity).getProperty("VOLUME", "總量"),
					getTextProperties(activity).getProperty("YCLOSE", "昨收"),
					getTextProperties(activity).getProperty("ADV_PRICE", "均價"),
					getTextProperties(activity).getProperty("FLAP", "振幅"),
					getTextProperties(activity).getProperty("HOLD_VOLUME", "未平"),
					getTextProperties(activity).getProperty("INSIDE", "內盤"),
					getTextProperties(activity).getProperty("OUTSIDE", "外盤") };
			columnCount = 3;
			rowCount = 5;
			columnType = "GENERAL";
		} else {
			columnKeys = new String[][] {
					{ "OPEN", "HI", "LOW" },
					{ "STARTDAY", "VOLUME", "YCLOSE" },
					{ "ADV_PRICE", "FLAP", "NO" },
					{ "INSIDE", "OUTSIDE", "NO" },
					{ "NO", "NO", "NO" } };
			columnTitles = new String[] {
					getTextProperties(activity).getProperty("OPEN", "開盤"),
					getTextProperties(activity).getProperty("HI", "最高"),
					getTextProperties(activity).getProperty("LOW", "最低"),
					getTextProperties(activity).getProperty("STARTDAY", "單量"),
					getTextProperties(activity).getProperty("VOLUME", "總量"),
					getTextProperties(activity).getProperty("YCLOSE", "昨收"),
					getTextProperties(activity).getProperty("ADV_PRICE", "均價"),
					getTextProperties(activity).getProperty("FLAP", "振幅"),
					"NO",
					getTextProperties(activity).getProperty("INSIDE", "內盤"),
					getTextProperties(activity).getProperty("OUTSIDE", "外盤") };
			columnCount = 3;
			rowCount = 5;
			columnType = "GENERAL";
		}
	}

	/**
	 * Rebuilds the grid and redraws from currentItem. errorMessage is cleared first. For an item
	 * with an error the build is skipped and updateView shows the error panel, leaving the
	 * previous columnKeys in place. A null currentItem does nothing at all.
	 */
	public void reloadData() {
		if (debug)
			Log.d("DetailQuote", "init");

		errorMessage = null;

		if (currentItem != null) {
			inOutBarRow = -1;

			if (currentItem.error == null) {
				if (GlobalConfig.buildNumber == 3) {
					buildSimpleColumns();
				} else {
					buildColumns();
				}
			}
			updateView();
		}
	}

	/**
	 * Writes titles, binds values and hides overlays for every cell of the first rowCount rows,
	 * tagging each cell with its key so later lookups by tag work. The four branches share the
	 * cell layout and differ in which keys get computed text or colours. It returns early without
	 * an activity, since sizes, colours and text properties all need one.
	 */
	private void fillRows() {
		if (debug)
			Log.d("DetailQuote", "initView");

		if (activity == null)
			return;

		// Only the sixth row's visibility follows rowCount here, so a sixth row left over from an
		// earlier six-row grid is hidden again; the other rows keep the visibility set elsewhere.
		if (rowCount == 6) {
			sixthRow.setVisibility(View.VISIBLE);
		} else {
			sixthRow.setVisibility(View.GONE);
		}

		if (columnType.equals("070809")) {
			if (debug)
				Log.d("DetailQuote", "070809");
			for (int i = 0; i < rowCount; i++) {
				LinearLayout row = (LinearLayout) mainLayout.getChildAt(i);
				// Row backgrounds depend on the build: transparent for buildNumber 3, plain black
				// for the classic build, striped otherwise.
				if (GlobalConfig.buildNumber == 3) {
					row.setBackgroundColor(Color.TRANSPARENT);

				} else if (GlobalConfig.buildNumber == 0 && !newStockDetail) {
					row.setBackgroundColor(Color.BLACK);

				} else {
					// Striping: odd rows black, row 0 and row 4 use the first and last drawables,
					// other even rows deep gray. Row 5, when shown, is odd and therefore black.
					if (i % 2 == 1) {
						row.setBackgroundColor(Color.BLACK);

					} else {

						if (i == 0) {
							row.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_one);

						} else if (i == 4) {
							row.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_last);

						} else {
							row.setBackgroundColor(FunctionUtil.getColor(activity, R.color.deep_gray));

						}
					}
				}
				// Loops over the row's actual children, which must number at most three because
				// each columnKeys row has three entries.
				int count = row.getChildCount();
				for (int j = 0; j < count; j++) {
					// Example: row 2, column 1 reads title index 2*3 + 1 = 7; row 0 always starts
					// at 0.
					int idx1 = 0;
					if (i > 0) {
						idx1 = i * 3;
					}
					PercentRelativeLayout rl = (PercentRelativeLayout) row
							.getChildAt(j);
					LinearLayout.LayoutParams params =
							(LinearLayout.LayoutParams) rl.getLayoutParams();
					// Retagging on every build is what lets refreshData, hideRowHighlights and
					// resetValues find cells by key after the grid changes.
					rl.setTag(columnKeys[i][j]);
					// Child 0 is the title, child 1 the value and child 2 the flash overlay; every
					// branch here and in refreshData depends on that order.
					DratetoTextView tv = (DratetoTextView) rl.getChildAt(0);
					tv.setTextColor(Color.WHITE);
					tv.setTextSize(ViewUtil.scaleTextSize(activity, textSize));
					tv.setGravity(Gravity.RIGHT);

					if (idx1 + j < columnTitles.length) {
						tv.setText(columnTitles[idx1 + j]);

						// Limit and reference cells are recognised by title text rather than by
						// key. They get a translucent tint and margins of marginSize on the left,
						// top and bottom, and the reference cell on the right as well.
						if (columnTitles[idx1 + j]
								.equals(getTextProperties(activity).getProperty("UP_PRICE", "漲停"))) {
							rl.setBackgroundColor(upLimitColor);
							params.leftMargin = marginSize;
							params.topMargin = marginSize;
							params.bottomMargin = marginSize;
							rl.setLayoutParams(params);

						} else if (columnTitles[idx1 + j]
								.equals(getTextProperties(activity).getProperty("DOWN_PRICE", "跌停"))) {
							rl.setBackgroundColor(downLimitColor);
							params.leftMargin = marginSize;
							params.topMargin = marginSize;
							params.bottomMargin = marginSize;
							rl.setLayoutParams(params);

						} else if (columnTitles[idx1 + j]
								.equals(getTextProperties(activity).getProperty("YCLOSE_2", "參考"))) {
							rl.setBackgroundColor(referenceColor);
							params.leftMargin = marginSize;
							params.topMargin = marginSize;
							params.bottomMargin = marginSize;
							params.rightMargin = marginSize;
							rl.setLayoutParams(params);

						}

						rl.setVisibility(View.VISIBLE);
					} else {
						// A cell past the end of the titles is hidden but still tagged and filled
						// below.
						rl.setVisibility(View.INVISIBLE);
					}

					DratetoTextView tv1 = (DratetoTextView) rl
							.getChildAt(1);
					tv1.setTextSize(ViewUtil.scaleTextSize(activity, textSize));
					tv1.setGravity(Gravity.RIGHT);
					// The value is cleared before any branch fills it, so a cell reused from an
					// earlier grid never keeps its old value.
					tv1.setText(null);

					// NO hides the cell even when a title existed for its index.
					if (columnKeys[i][j].equals("NO")) {
						rl.setVisibility(View.INVISIBLE);
					} else if (columnKeys[i][j].equals("UP_PRICE")) {
						// Without limit prices on the item the cell shows -- instead of formatting
						// upPrice.
						if (KBarHelper.hasLimitPrice(currentItem)) {
							tv1.setText(PriceFormatUtils.formatPrice(
									currentItem.marketType,
									currentItem.upPrice));
						} else {
							tv1.setText("--");
						}

						tv1.setTextColor(Color.WHITE);

					} else if (columnKeys[i][j]
							.equals("DOWN_PRICE")) {
						if (KBarHelper.hasLimitPrice(currentItem)) {
							tv1.setText(PriceFormatUtils.formatPrice(
									currentItem.marketType,
									currentItem.downPrice));
						} else {
							tv1.setText("--");
						}

						tv1.setTextColor(Color.WHITE);

					} else {
						// Other keys are handed to the value view as key plus item instead of
						// text; setupTradeLink adds a trade binding only for price keys.
						tv1.setStkItemKey(columnKeys[i][j]);
						tv1.setSTKItem(currentItem);
						setupTradeLink(tv1, currentItem, columnKeys[i][j]);
					}
					tv.invalidate();
					tv1.invalidate();
					// The overlay gets its flash colour and starts hidden; flashHighlight reveals
					// it when a value changes.
					LinearLayout ll = (LinearLayout) rl.getChildAt(2);
					ll.setBackgroundColor(0xFFFF23FF);

					ll.setVisibility(View.INVISIBLE);

				}
			}

		} else if (columnType.equals("POW00OTC00")) {
			if (debug)
				Log.d("DetailQuote", "POW00OTC00");
			for (int i = 0; i < rowCount; i++) {
				LinearLayout row = (LinearLayout) mainLayout.getChildAt(i);
				// Same row background rules as the 070809 branch.
				if (GlobalConfig.buildNumber == 3) {
					row.setBackgroundColor(Color.TRANSPARENT);
				} else if (GlobalConfig.buildNumber == 0 && !newStockDetail) {
					row.setBackgroundColor(Color.BLACK);
				} else {

					if (i % 2 == 1) {
						row.setBackgroundColor(Color.BLACK);
					} else {
						if (i == 0) {
							row.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_one);
						} else if (i == 4) {
							row.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_last);
						} else {
							row.setBackgroundColor(FunctionUtil.getColor(activity, R.color.deep_gray));
						}
					}
				}
				int count = row.getChildCount();
				for (int j = 0; j < count; j++) {
					int idx1 = 0;

					if (i > 0) {
						idx1 = i * 3;
					}

					PercentRelativeLayout rl = (PercentRelativeLayout) row
							.getChildAt(j);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl.getLayoutParams();

					rl.setTag(columnKeys[i][j]);
					DratetoTextView tv = (DratetoTextView) rl.getChildAt(0);
					tv.setTextColor(Color.WHITE);
					tv.setTextSize(ViewUtil.scaleTextSize(activity, textSize));
					tv.setGravity(Gravity.RIGHT);

					if (idx1 + j < columnTitles.length) {
						tv.setText(columnTitles[idx1 + j]);
						rl.setVisibility(View.VISIBLE);
					} else {
						rl.setVisibility(View.INVISIBLE);

					}

					DratetoTextView tv1 = (DratetoTextView) rl
							.getChildAt(1);
					tv1.setTextSize(ViewUtil.scaleTextSize(activity, textSize));
					tv1.setGravity(Gravity.RIGHT);

					tv1.setText(null);

					// The value view is unbound first, so only keys reaching the final else are
					// rebound to the item; computed keys keep plain text.
					tv1.setStkItemKey(null);
					tv1.setSTKItem(null);

					// FORECAST is recomputed into currentItem before formatting, which overwrites
					// its forecastVolume field.
					if (columnKeys[i][j].equals("FORECAST")) {
						StockItemUtil.calcForecastVolume(activity, currentItem);
						tv1.setText(PriceFormatUtils.formatVolume(activity, currentItem.marketType, currentItem.forecastVolume));
						tv1.setTextColor(Color.CYAN);
					} else if (columnKeys[i][j].equals("DEAL_ADV")
							&& currentItem.dealVolume != null) {
						// A deal count of 0 or 0.0 shows -- because float division by zero yields
						// Infinity or NaN rather than an error. Example: dealVolume 1500 and
						// dealCount 4 show 375.00.
						if (currentItem.dealCount.equals("0")
								|| currentItem.dealCount.equals("0.0")) {
							tv1.setText("--");
						} else {
							tv1.setText(String.format(
									"%1.2f",
									Float.parseFloat(currentItem.dealVolume)
											/ Float.parseFloat(currentItem.dealCount)));
						}
						tv1.setTextColor(Color.YELLOW);
					} else if (columnKeys[i][j].equals("BUY_ADV")
							&& currentItem.buyAverage != null) {
						// Reached only when buyAverage is already non-null; after calcBuyAverage
						// the field is parsed with Float.parseFloat, so it must hold a number.
						// SELL_ADV below follows the same rule.
						StockItemUtil.calcBuyAverage(currentItem);
						tv1.setText(String.format("%1.2f",
								Float.parseFloat(currentItem.buyAverage)));
						tv1.setTextColor(Color.YELLOW);
					} else if (columnKeys[i][j].equals("SELL_ADV")
							&& currentItem.sellAverage != null) {
						StockItemUtil.calcSellAverage(currentItem);
						tv1.setText(String.format("%1.2f",
								Float.parseFloat(currentItem.sellAverage)));
						tv1.setTextColor(Color.YELLOW);
					} else if (columnKeys[i][j].equals("C_BUY")
							&& currentItem.buyCount != null) {
						// C_BUY, C_SELL and SELL show counts as volumes, taken from buyCount,
						// sellCount and dealCount in turn.
						tv1.setText(PriceFormatUtils.formatVolume(activity, currentItem.marketType, currentItem.buyCount));
						tv1.setTextColor(Color.YELLOW);
					} else if (columnKeys[i][j].equals("C_SELL")
							&& currentItem.sellCount != null) {
						tv1.setText(PriceFormatUtils.formatVolume(activity, currentItem.marketType, currentItem.sellCount));
						tv1.setTextColor(Color.YELLOW);
					} else if (columnKeys[i][j].equals("SELL")
							&& currentItem.dealCount != null) {
						tv1.setText(PriceFormatUtils.formatVolume(activity, currentItem.marketType, currentItem.dealCount));
						tv1.setTextColor(Color.YELLOW);
					} else if (columnKeys[i][j].equals("NO")) {
						rl.setVisibility(View.INVISIBLE);
					} else if (columnKeys[i][j].equals("DEAL_VOLUME")
							&& currentItem.dealVolume != null) {
						tv1.setText(PriceFormatUtils.formatVolume(activity, currentItem.marketType, currentItem.dealVolume));
						tv1.setTextColor(Color.YELLOW);
					} else if (columnKeys[i][j].equals("VOLUME")
							&& GlobalConfig.buildNumber == 0 && !newStockDetail) {
						// In the classic build the total volume is read from previousItem, not
						// currentItem.
						tv1.setText(PriceFormatUtils.formatVolume(activity, previousItem.marketType, previousItem.volume));
						tv1.setTextColor(Color.WHITE);
					} else {
						tv1.setStkItemKey(columnKeys[i][j]);
						tv1.setSTKItem(currentItem);
						setupTradeLink(tv1, currentItem, columnKeys[i][j]);
					}
					tv.invalidate();
					tv1.invalidate();
					LinearLayout ll = (LinearLayout) rl.getChildAt(2);
					ll.setBackgroundColor(0xFFFF23FF);

					ll.setVisibility(View.INVISIBLE);
				}
			}

		} else if (columnType.equals("OTHER")) {
			if (debug)
				Log.d("DetailQuote", "OTHER");
			for (int i = 0; i < rowCount; i++) {
				LinearLayout row = (LinearLayout) mainLayout.getChildAt(i);
				// Same row background rules as the 070809 branch.
				if (GlobalConfig.buildNumber == 3) {
					row.setBackgroundColor(Color.TRANSPARENT);
				} else if (GlobalConfig.buildNumber == 0 && !newStockDetail) {
					row.setBackgroundColor(Color.BLACK);
				} else {

					if (i % 2 == 1) {
						row.setBackgroundColor(Color.BLACK);
					} else {
						if (i == 0) {
							row.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_one);
						} else if (i == 4) {
							row.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_last);
						} else {
							row.setBackgroundColor(FunctionUtil.getColor(activity, R.color.deep_gray));
						}
					}
				}

				int count = row.getChildCount();
				for (int j = 0; j < count; j++) {
					int idx1 = 0;
					if (i > 0) {
						idx1 = i * 3;
					}

					PercentRelativeLayout rl = (PercentRelativeLayout) row
							.getChildAt(j);
					rl.setTag(columnKeys[i][j]);
					DratetoTextView tv = (DratetoTextView) rl.getChildAt(0);
					tv.setTextColor(Color.WHITE);
					tv.setTextSize(ViewUtil.scaleTextSize(activity, textSize));
					tv.setGravity(Gravity.RIGHT);
					if (idx1 + j < columnTitles.length) {
						tv.setText(columnTitles[idx1 + j]);
						rl.setVisibility(View.VISIBLE);
					} else {
						rl.setVisibility(View.INVISIBLE);

					}

					DratetoTextView tv1 = (DratetoTextView) rl
							.getChildAt(1);
					tv1.setTextSize(ViewUtil.scaleTextSize(activity, textSize));
					tv1.setGravity(Gravity.RIGHT);

					tv1.setText(null);

					tv1.setStkItemKey(null);
					tv1.setSTKItem(null);

					// calcAveragePrice and, below, calcOutsideVolume run only when the field is
					// already non-null; a null field falls through to the binding in the final
					// else.
					if (columnKeys[i][j].equals("ADV_PRICE")
							&& currentItem.averagePrice != null) {
						StockItemUtil.calcAveragePrice(currentItem);
						tv1.setText(currentItem.averagePrice);
						tv1.setTextColor(Color.YELLOW);
					} else if (columnKeys[i][j].equals("INSIDE")
							&& currentItem.insideVolume != null) {
						tv1.setText(currentItem.insideVolume);
						tv1.setTextColor(Color.GREEN);
					} else if (columnKeys[i][j].equals("OUTSIDE")
							&& currentItem.outsideVolume != null) {
						StockItemUtil.calcOutsideVolume(currentItem);
						tv1.setText(currentItem.outsideVolume);
						tv1.setTextColor(Color.RED);
					} else if (columnKeys[i][j].equals("FORECAST")
							&& currentItem.forecastVolume != null) {
						StockItemUtil.calcForecastVolume(activity, currentItem);
						tv1.setText(PriceFormatUtils.formatVolume(activity, currentItem.marketType, currentItem.forecastVolume));
						tv1.setTextColor(Color.CYAN);
					} else if (columnKeys[i][j].equals("DEAL_VOLUME")
							&& currentItem.dealVolume != null) {
						tv1.setText(PriceFormatUtils.formatVolume(activity, currentItem.marketType, currentItem.dealVolume));
						// -1 is the int form of opaque white; the classic build uses it when the
						// formatted deal volume is --.
						if (GlobalConfig.buildNumber == 0 && !newStockDetail && tv1.getText().equals("--")) {
							tv1.setTextColor(-1);
						} else {
							tv1.setTextColor(Color.YELLOW);
						}
					} else if (columnKeys[i][j].equals("VOLUME")
							&& currentItem.volume != null) {
						// Outside the classic build VOLUME is bound like other keys but gets no
						// trade link.
						if (GlobalConfig.buildNumber == 0 && !newStockDetail) {
							tv1.setText(PriceFormatUtils.formatVolume(activity, previousItem.marketType, previousItem.volume));
							tv1.setTextColor(-1);
						} else {
							tv1.setStkItemKey(columnKeys[i][j]);
							tv1.setSTKItem(currentItem);
						}

					} else if (columnKeys[i][j].equals("STARTDAY")) {
						tv1.setStkItemKey(columnKeys[i][j]);
						tv1.setSTKItem(currentItem);

					} else if (columnKeys[i][j].equals("NO")) {
						rl.setVisibility(View.INVISIBLE);

					} else {
						tv1.setStkItemKey(columnKeys[i][j]);
						tv1.setSTKItem(currentItem);
						setupTradeLink(tv1, currentItem, columnKeys[i][j]);
					}
					tv.invalidate();
					tv1.invalidate();
					LinearLayout ll = (LinearLayout) rl.getChildAt(2);
					ll.setBackgroundColor(0xFFFF23FF);
					ll.setVisibility(View.INVISIBLE);
				}
			}

		} else {
			// GENERAL branch, also used for odd-lot grids: it handles forecast, open interest,
			// settlement, capital and limit prices specially and binds the rest.
			if (debug)
				Log.d("DetailQuote", "一般股票");
			for (int i = 0; i < rowCount; i++) {
				LinearLayout row = (LinearLayout) mainLayout.getChildAt(i);

				// The build checks run in a different order from the other branches, but
				// buildNumber 0 and 3 exclude each other, so the result is the same.
				if (GlobalConfig.buildNumber == 0 && !newStockDetail) {

					row.setBackgroundColor(Color.BLACK);

				} else {
					if (GlobalConfig.buildNumber == 3) {
						row.setBackgroundColor(Color.TRANSPARENT);

					} else {

						if (i % 2 == 1) {
							row.setBackgroundColor(Color.BLACK);

						} else {
							if (i == 0) {
								row.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_one);
							} else if (i == 4) {
								row.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_last);
							} else {
								row.setBackgroundColor(FunctionUtil.getColor(activity, R.color.deep_gray));
							}
						}
					}
				}

				int count = row.getChildCount();
				for (int j = 0; j < count; j++) {

					int idx1 = 0;
					if (i > 0) {
						idx1 = i * 3;
					}

					PercentRelativeLayout rl = (PercentRelativeLayout) row
							.getChildAt(j);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl.getLayoutParams();
					rl.setTag(columnKeys[i][j]);
					DratetoTextView tv = (DratetoTextView) rl.getChildAt(0);
					tv.setTextColor(Color.WHITE);
					tv.setTextSize(ViewUtil.scaleTextSize(activity, textSize));
					tv.setGravity(Gravity.RIGHT);
					if (idx1 + j < columnTitles.length) {
						tv.setText(columnTitles[idx1 + j]);

						if (columnTitles[idx1 + j]
								.equals(getTextProperties(activity).getProperty("UP_PRICE", "漲停"))) {
							rl.setBackgroundColor(upLimitColor);
							params.leftMargin = marginSize;
							params.topMargin = marginSize;
							params.bottomMargin = marginSize;
							rl.setLayoutParams(params);

						} else if (columnTitles[idx1 + j]
								.equals(getTextProperties(activity).getProperty("DOWN_PRICE", "跌停"))) {
							rl.setBackgroundColor(downLimitColor);
							params.leftMargin = marginSize;
							params.topMargin = marginSize;
							params.bottomMargin = marginSize;
							rl.setLayoutParams(params);

						} else if (columnTitles[idx1 + j]
								.equals(getTextProperties(activity).getProperty("YCLOSE_2", "參考"))) {
							rl.setBackgroundColor(referenceColor);
							params.rightMargin = marginSize;
							params.leftMargin = marginSize;
							params.topMargin = marginSize;
							params.bottomMargin = marginSize;
							rl.setLayoutParams(params);

						}

						rl.setVisibility(View.VISIBLE);
					} else {
						rl.setVisibility(View.INVISIBLE);

					}

					DratetoTextView tv1 = (DratetoTextView) rl
							.getChildAt(1);
					tv1.setTextSize(ViewUtil.scaleTextSize(activity, textSize));
					tv1.setGravity(Gravity.RIGHT);

					tv1.setText(null);

					tv1.setStkItemKey(null);
					tv1.setSTKItem(null);

					// Unlike the OTHER branch, FORECAST is computed here even when forecastVolume
					// is null.
					if (columnKeys[i][j].equals("FORECAST")) {
						StockItemUtil.calcForecastVolume(activity, currentItem);
						tv1.setText(PriceFormatUtils.formatVolume(activity, currentItem.marketType, currentItem.forecastVolume));
						tv1.setTextColor(Color.CYAN);

					} else if (columnKeys[i][j].equals("STARTDAY")) {
						tv1.setStkItemKey(columnKeys[i][j]);
						tv1.setSTKItem(currentItem);

					} else if (columnKeys[i][j].equals("NOFFSET")) {
						// NOFFSET shows openInterest and RECKON shows settlement as plain text,
						// CAPITAL as a formatted volume; none of these is bound to the item here.
						tv1.setText(currentItem.openInterest);
						tv1.setTextColor(Color.YELLOW);

					} else if (columnKeys[i][j].equals("RECKON")) {
						tv1.setText(currentItem.settlement);

					} else if (columnKeys[i][j].equals("CAPITAL")) {
						tv1.setText(PriceFormatUtils.formatVolume(activity, currentItem.marketType, currentItem.capital));

					} else if (columnKeys[i][j].equals("NO")) {
						rl.setVisibility(View.INVISIBLE);

					} else if (columnKeys[i][j].equals("UP_PRICE")) {
						if (KBarHelper.hasLimitPrice(currentItem)) {
							tv1.setText(PriceFormatUtils.formatPrice(currentItem.marketType, currentItem.upPrice));
						} else {
							tv1.setText("--");
						}
						tv1.setTextColor(Color.WHITE);

					} else if (columnKeys[i][j]
							.equals("DOWN_PRICE")) {
						if (KBarHelper.hasLimitPrice(currentItem)) {
							tv1.setText(PriceFormatUtils.formatPrice(currentItem.marketType, currentItem.downPrice));
						} else {
							tv1.setText("--");
						}
						tv1.setTextColor(Color.WHITE);

					} else {
						tv1.setStkItemKey(columnKeys[i][j]);
						tv1.setSTKItem(currentItem);
						setupTradeLink(tv1, currentItem, columnKeys[i][j]);
					}
					tv.invalidate();
					tv1.invalidate();
					LinearLayout ll = (LinearLayout) rl.getChildAt(2);
					ll.setBackgroundColor(0xFFFF23FF);

					ll.setVisibility(View.INVISIBLE);

				}
			}
		}

	}

	/**
	 * Reads the base text size once from resources; each cell scales it when drawn.
	 */
	private void loadTextSize() {
		textSize = FunctionUtil.getDimension(activity, R.dimen.detail_quote_text_size);
	}

	/**
	 * Puts -- in every value view, restores the base size and white colour, and clears each cell's
	 * background to 0, which also removes the limit tints. Cells are found by tag, so this must
	 * run before a rebuild retags them; case 5 keeps that order.
	 */
	private void resetValues() {
		if (debug)
			Log.d("DetailQuote", "setDefaultVal");

		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < columnCount; j++) {
				if (mainLayout.findViewWithTag(columnKeys[i][j]) != null) {
					DratetoTextView tv = (DratetoTextView) ((PercentRelativeLayout) mainLayout
							.findViewWithTag(columnKeys[i][j])).getChildAt(1);
					tv.setText("--");
					tv.setTextSize(ViewUtil.scaleTextSize(activity, textSize));
					tv.setTextColor(Color.WHITE);
					mainLayout.findViewWithTag(columnKeys[i][j]).setBackgroundColor(0);
				}
			}
		}
	}

	/**
	 * Only DEAL, BUY, SELL, HI and LOW get a trade binding; priceType is 2 for BUY, 3 for SELL and
	 * 1 for the rest. In the POW00OTC00 branch SELL reaches here only when dealCount is null.
	 */
	private void setupTradeLink(DratetoTextView tv, STKItem stkItem,
			String stkItemKey) {
		if (stkItemKey.equals("DEAL") || stkItemKey.equals("BUY")
				|| stkItemKey.equals("SELL") || stkItemKey.equals("HI")
				|| stkItemKey.equals("LOW")) {
			int priceType = 1;
			if (stkItemKey.equals("BUY")) {
				priceType = 2;
			} else if (stkItemKey.equals("SELL")) {
				priceType = 3;
			}
			TradeManager.instance.bindPriceView(tv, stkItem, stkItemKey, priceType);
		}
	}

	/**
	 * Splits inside against outside volume for a progress bar and two labels. Null or unparsable
	 * volumes count as 0. inPercent is in/total floored to two decimals then times 100, and the
	 * bar's scale is 0 to 10000. Example: inside 1, outside 2 gives 0.33, then 33.00, progress
	 * 3300, labels 33% and 67%.
	 */
	private void updateInOutBar(View v) {
		final BigDecimal be100 = new BigDecimal("100");
		BigDecimal inVolume, outVolume, totalVolume, inPercent, outPercent;
		try {
			inVolume = new BigDecimal(currentItem.insideVolume);
		} catch (Exception e) {
			inVolume = new BigDecimal("0");
		}

		try {
			outVolume = new BigDecimal(currentItem.outsideVolume);
		} catch (Exception e) {
			outVolume = new BigDecimal("0");
		}

		totalVolume = inVolume.add(outVolume);

		// With both volumes 0 the division throws ArithmeticException, so inPercent is 0,
		// outPercent becomes 100, and the secondary progress is set to 0.
		try {
			inPercent = inVolume.divide(totalVolume, 2, RoundingMode.FLOOR).multiply(be100);
		} catch (Exception e) {
			inPercent = new BigDecimal("0");
		}

		outPercent = be100.subtract(inPercent);
		((ProgressBar) v.findViewById(R.id.best_five_frame_view_progress_bar_in_out)).setProgress(inPercent.multiply(be100).intValue());
		((ProgressBar) v.findViewById(R.id.best_five_frame_view_progress_bar_in_out)).setSecondaryProgress(totalVolume.signum() == 0 ? 0 : 10000);
		// A null currentItem is absorbed by the catches above, leaving an empty bar; this return
		// then skips the labels.
		if (currentItem == null) {
			return;
		}
		String stkItemFlag = "", stkItemSubtype = "";

		if (currentItem.marketType != null)
			stkItemFlag = currentItem.marketType;
		if (currentItem.subType != null)
			stkItemSubtype = currentItem.subType;

		// ZZ items in markets 01 and 02, and every market 05 item, show --% on both sides whatever
		// the volumes.
		if (((stkItemFlag.equals("01") || stkItemFlag.equals("02")) && stkItemSubtype.equals("ZZ"))
				|| stkItemFlag.equals("05")) {
			((TextView) v.findViewById(R.id.best_five_frame_view_text_in))
					.setText(
							String.format("%s%%", "--"));
			((TextView) v.findViewById(R.id.best_five_frame_view_text_out))
					.setText(
							String.format("%s%%", "--"));
		} else {
			((TextView) v.findViewById(R.id.best_five_frame_view_text_in))
					.setText(
							String.format("%s%%",
									(currentItem.insideVolume == null || currentItem.insideVolume
											.equals("")) ? "--"
											: String.valueOf(inPercent.intValue())));
			((TextView) v.findViewById(R.id.best_five_frame_view_text_out))
					.setText(
							String.format(
									"%s%%",
									(currentItem.outsideVolume == null || currentItem.outsideVolume
											.equals("")) ? "--"
											: String.valueOf(outPercent.intValue())));
		}
		// The caption is set only when the layout contains it and text properties are available;
		// its size is given in pixels, scaled from 12.
		if (v.findViewById(R.id.best_five_frame_view_text_in_out) != null && getTextProperties(activity) != null) {
			((TextView) (v.findViewById(R.id.best_five_frame_view_text_in_out))).setText(getTextProperties(activity).getProperty("BEST_FIVE_INOUT", ""));
			((TextView) (v.findViewById(R.id.best_five_frame_view_text_in_out))).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleTextSize(activity, 12));
		}
	}

	/**
	 * Applies a pushed item to the existing grid without rebuilding it: each cell found by tag is
	 * rewritten or rebound, and its overlay flashes when the value differs from previousItem.
	 * Nothing happens until updatePending is set, or when the item carries an error. It relies on
	 * fillRows having tagged cells for the current columnKeys.
	 */
	private void refreshData(STKItem stkItem) {
		if (stkItem == null)
			return;

		if (debug)
			Log.d("DetailQuote", "updateData");
		if (updatePending && stkItem.error == null) {
			// The 070809 branch recalculates nothing; it only rebinds cells whose value changed.
			if (columnType.equals("070809")) {
				if (debug)
					Log.d("DetailQuote", "070809");

				for (int i = 0; i < rowCount; i++) {
					for (int j = 0; j < columnCount; j++) {
						// Cells with a null new value, and every cell when there is no baseline
						// item, are left as fillRows drew them.
						if (StockItemUtil.getValue(stkItem, columnKeys[i][j]) == null || previousItem == null)
							continue;
						PercentRelativeLayout rl = (PercentRelativeLayout) mainLayout
								.findViewWithTag(columnKeys[i][j]);
						if (rl == null)
							continue;
						DratetoTextView tv = (DratetoTextView) rl.getChildAt(1);

						// An unchanged value keeps its binding; the empty statement is that case.
						// Only a changed value is rebound to the new item and flashed.
						if (columnKeys[i][j].equals("NO")) {
							rl.setVisibility(View.INVISIBLE);
						} else if (columnKeys[i][j].equals("--")
								|| StockItemUtil.getValue(stkItem, columnKeys[i][j]).equals(StockItemUtil.getValue(previousItem, columnKeys[i][j])))
							;
						else {
							tv.setStkItemKey(columnKeys[i][j]);
							tv.setSTKItem(stkItem);
							flashHighlight(rl.getChildAt(2));
						}
						tv.invalidate();
					}

					// Only the row equal to inOutBarRow refreshes an InOutBar view; reloadData
					// resets it to -1, which matches no row.
					if (i == inOutBarRow) {
						View v = mainLayout.findViewWithTag("InOutBar" + i);
						if (v != null)
							updateInOutBar(v);
					}
				}
			} else if (columnType.equals("POW00OTC00")) {
				if (debug)
					Log.d("DetailQuote", "POW00OTC00");

				for (int i = 0; i < rowCount; i++) {
					for (int j = 0; j < columnCount; j++) {

						// Skipped only for a missing key or a null new value; the branches below
						// read previousItem directly.
						if (columnKeys[i][j] == null
								|| StockItemUtil.getValue(stkItem, columnKeys[i][j]) == null)
							continue;

						PercentRelativeLayout rl = (PercentRelativeLayout) mainLayout
								.findViewWithTag(columnKeys[i][j]);
						DratetoTextView tv1 = (DratetoTextView) rl
								.getChildAt(1);

						tv1.setText(null);
						if (columnKeys[i][j].equals("ADV_PRICE")) {
							// Derived values are recomputed on both items so the flash compares
							// like with like; this writes into previousItem as well.
							StockItemUtil.calcAveragePrice(stkItem);
							StockItemUtil.calcAveragePrice(previousItem);
							tv1.setText(stkItem.averagePrice);
							tv1.setTextColor(-256);

							if (!previousItem.averagePrice.equals(stkItem.averagePrice)) {
								flashHighlight(rl.getChildAt(2));
							}

						} else if (columnKeys[i][j].equals("FORECAST")) {
							StockItemUtil.calcForecastVolume(activity, stkItem);
							StockItemUtil.calcForecastVolume(activity, previousItem);

							tv1.setText(PriceFormatUtils.formatVolume(activity, stkItem.marketType, stkItem.forecastVolume));
							tv1.setTextColor(Color.CYAN);

							// FORECAST and the volume keys compare formatted text, so a change
							// that formatting hides does not flash.
							if (!PriceFormatUtils.formatVolume(activity, previousItem.marketType, StockItemUtil.getValue(previousItem, columnKeys[i][j]))
									.equals(PriceFormatUtils.formatVolume(activity, stkItem.marketType, StockItemUtil.getValue(stkItem, columnKeys[i][j])))) {
								flashHighlight(rl.getChildAt(2));
							}
						} else if (columnKeys[i][j].equals("DEAL_VOLUME")) {
							tv1.setText(PriceFormatUtils.formatVolume(activity, stkItem.marketType, stkItem.dealVolume));
							tv1.setTextColor(-256);

							if (!PriceFormatUtils.formatVolume(activity, previousItem.marketType, previousItem.dealVolume)
									.equals(PriceFormatUtils.formatVolume(activity, stkItem.marketType, stkItem.dealVolume))) {
								flashHighlight(rl.getChildAt(2));
							}

						} else if (columnKeys[i][j].equals("VOLUME")) {

							if (GlobalConfig.buildNumber == 0 && !newStockDetail) {
								tv1.setText(PriceFormatUtils.formatVolume(activity, previousItem.marketType, previousItem.volume));
								tv1.setTextColor(-1);
							} else {
								tv1.setStkItemKey(columnKeys[i][j]);
								tv1.setSTKItem(currentItem);
							}

							if (!PriceFormatUtils.formatVolume(activity, previousItem.marketType, previousItem.volume)
									.equals(PriceFormatUtils.formatVolume(activity, stkItem.marketType, stkItem.volume))) {
								flashHighlight(rl.getChildAt(2));
							}

						} else if (columnKeys[i][j]
								.equals("DEAL_ADV")) {

							// DEAL_ADV here runs calcDealAverage and then displays averagePrice,
							// the field ADV_PRICE also uses.
							StockItemUtil.calcDealAverage(stkItem);
							StockItemUtil.calcDealAverage(previousItem);
							tv1.setText(stkItem.averagePrice);
							tv1.setTextColor(-256);
							if (!previousItem.averagePrice.equals(stkItem.averagePrice)) {
								flashHighlight(rl.getChildAt(2));
							}

						} else if (columnKeys[i][j].equals("BUY_ADV")) {
							StockItemUtil.calcBuyAverage(stkItem);
							StockItemUtil.calcBuyAverage(previousItem);
							// If either side's average is still null after recomputation, the cell
							// shows -- and cannot flash.
							if (stkItem.buyAverage == null
									|| previousItem.buyAverage == null) {
								tv1.setText("--");
								tv1.setTextColor(-256);
							} else {
								tv1.setText(stkItem.buyAverage);
								tv1.setTextColor(-256);
								if (!previousItem.buyAverage.equals(stkItem.buyAverage)) {
									flashHighlight(rl.getChildAt(2));
								}
							}
						} else if (columnKeys[i][j].equals("SELL_ADV")) {
							StockItemUtil.calcSellAverage(stkItem);
							StockItemUtil.calcSellAverage(previousItem);
							if (stkItem.sellAverage == null
									|| previousItem.sellAverage == null) {
								tv1.setText("--");
								tv1.setTextColor(-256);
							} else {
								tv1.setText(stkItem.sellAverage);
								tv1.setTextColor(-256);
								if (!previousItem.sellAverage.equals(stkItem.sellAverage)) {
									flashHighlight(rl.getChildAt(2));
								}
							}
						} else if (columnKeys[i][j].equals("C_BUY")) {
							// These three display from currentItem but compare previousItem with
							// stkItem; case 11 passes currentItem, so both name the same item
							// there.
							tv1.setText(PriceFormatUtils.formatVolume(activity, currentItem.marketType, currentItem.buyCount));
							tv1.setTextColor(Color.YELLOW);

							if (!previousItem.buyCount.equals(stkItem.buyCount)) {
								flashHighlight(rl.getChildAt(2));
							}

						} else if (columnKeys[i][j].equals("C_SELL")) {
							tv1.setText(PriceFormatUtils.formatVolume(activity, currentItem.marketType, currentItem.sellCount));
							tv1.setTextColor(Color.YELLOW);

							if (!previousItem.sellCount.equals(stkItem.sellCount)) {
								flashHighlight(rl.getChildAt(2));
							}

						} else if (columnKeys[i][j].equals("SELL")) {
							tv1.setText(PriceFormatUtils.formatVolume(activity, currentItem.marketType, currentItem.dealCount));
							tv1.setTextColor(-256);

							if (!previousItem.dealCount.equals(stkItem.dealCount)) {
								flashHighlight(rl.getChildAt(2));
							}

						} else if (columnKeys[i][j].equals("NO")) {
							// Hides only the value view for NO, leaving the cell's own visibility
							// as fillRows set it.
							tv1.setVisibility(View.INVISIBLE);
						} else if (columnKeys[i][j] != null
								&& !columnKeys[i][j].equals("--")) {

							tv1.setStkItemKey(columnKeys[i][j]);
							tv1.setSTKItem(stkItem);

							if (!StockItemUtil.getValue(previousItem, columnKeys[i][j]).equals(StockItemUtil.getValue(stkItem, columnKeys[i][j]))) {
								flashHighlight(rl.getChildAt(2));
							}
						}
						tv1.invalidate();
					}
				}

			} else if (columnType.equals("OTHER")) {
				if (debug)
					Log.d("DetailQuote", "OTHER");

				// Same guards as the 070809 branch: a null new value or a missing baseline skips
				// the cell.
				for (int i = 0; i < rowCount; i++) {
					for (int j = 0; j < columnCount; j++) {
						if (StockItemUtil.getValue(stkItem, columnKeys[i][j]) == null
								|| previousItem == null)
							continue;

						PercentRelativeLayout rl = (PercentRelativeLayout) mainLayout
								.findViewWithTag(columnKeys[i][j]);
						DratetoTextView tv = (DratetoTextView) rl
								.getChildAt(1);
						tv.setText(null);

						if (columnKeys[i][j].equals("ADV_PRICE")) {
							StockItemUtil.calcAveragePrice(stkItem);
							StockItemUtil.calcAveragePrice(previousItem);
							tv.setText(stkItem.averagePrice);
							tv.setTextColor(0xffffff00);
							if (!StockItemUtil.getValue(previousItem,
									columnKeys[i][j])
									.equals(StockItemUtil
											.getValue(stkItem,
													columnKeys[i][j]))) {
								flashHighlight(rl.getChildAt(2));
							}

						} else if (columnKeys[i][j]
								.equals("INSIDE")) {
							tv.setText(stkItem.insideVolume);
							tv.setTextColor(Color.GREEN);
							if (!previousItem.insideVolume.equals(stkItem.insideVolume)) {
								flashHighlight(rl.getChildAt(2));
							}

						} else if (columnKeys[i][j]
								.equals("OUTSIDE")) {
							StockItemUtil.calcOutsideVolume(stkItem);
							StockItemUtil.calcOutsideVolume(previousItem);
							tv.setText(stkItem.outsideVolume);
							tv.setTextColor(Color.RED);
							if (!StockItemUtil.getValue(previousItem,
									columnKeys[i][j])
									.equals(StockItemUtil
											.getValue(stkItem,
													columnKeys[i][j]))) {
								flashHighlight(rl.getChildAt(2));
							}

						} else if (columnKeys[i][j]
								.equals("DEAL_ADV")) {

							// DEAL_ADV is computed inline, and the flash compares the two-decimal
							// strings. Example: 1000/3 shows 333.33 and 1001/3 shows 333.67, so
							// that change flashes; a change too small to move the second decimal
							// does not.
							tv.setText(String.format(
									"%1.2f",
									Float.parseFloat(stkItem.dealVolume)
											/ Float.parseFloat(stkItem.dealCount)));
							tv.setTextColor(0xffffff00);
							if (!String.format(
									"%1.2f",
									Float.parseFloat(previousItem.dealVolume)
											/ Float.parseFloat(previousItem.dealCount))
									.equals(String
											.format("%1.2f",
													Float.parseFloat(stkItem.dealVolume)
															/ Float.parseFloat(stkItem.dealCount))))
								flashHighlight(rl.getChildAt(2));

						} else if (columnKeys[i][j]
								.equals("STARTDAY")) {
							tv.setStkItemKey(columnKeys[i][j]);
							tv.setSTKItem(stkItem);
							if (!StockItemUtil.getValue(previousItem,
									columnKeys[i][j])
									.equals(StockItemUtil
											.getValue(stkItem,
													columnKeys[i][j])))
								flashHighlight(rl.getChildAt(2));

						} else if (columnKeys[i][j]
								.equals("NO")) {
							tv.setVisibility(View.INVISIBLE);
						} else if (columnKeys[i][j]
								.equals("VOLUME")) {
							if (GlobalConfig.buildNumber == 0 && !newStockDetail) {
								tv.setText(PriceFormatUtils.formatVolume(activity, previousItem.marketType, previousItem.volume));
								tv.setTextColor(-1);
							} else {
								tv.setStkItemKey(columnKeys[i][j]);
								tv.setSTKItem(currentItem);
							}
						} else {
							// Remaining keys are rebound and compared; any exception during the
							// comparison is printed, and the cell is still invalidated afterwards.
							try {
								if (!columnKeys[i][j].equals("--")) {
									tv.setStkItemKey(columnKeys[i][j]);
									tv.setSTKItem(stkItem);

									if (!StockItemUtil.getValue(previousItem, columnKeys[i][j]).equals(StockItemUtil.getValue(stkItem, columnKeys[i][j]))) {
										flashHighlight(rl.getChildAt(2));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						tv.invalidate();
					}
				}

			} else {
				if (debug)
					Log.d("DetailQuote", "一般股票");
				for (int i = 0; i < rowCount; i++) {
					for (int j = 0; j < columnCount; j++) {
						PercentRelativeLayout rl = (PercentRelativeLayout) mainLayout
								.findViewWithTag(columnKeys[i][j]);
						if (rl == null)
							continue;
						DratetoTextView tv = (DratetoTextView) rl
								.getChildAt(1);
						tv.setText(null);

						// When the new value, the baseline item or the baseline value is missing,
						// the cell is rebound directly and flashes whenever the two values differ,
						// including a value appearing or disappearing. The continue then skips the
						// per-key handling.
						if (StockItemUtil.getValue(stkItem, columnKeys[i][j]) == null
								|| previousItem == null
								|| StockItemUtil.getValue(previousItem, columnKeys[i][j]) == null) {
							if (columnKeys[i][j].equals("NO")) {
								tv.setVisibility(View.INVISIBLE);
							} else if (columnKeys[i][j].equals("--"))
								;
							else {
								if (debug)
									Log.d("DetailQuote", "!infoValue[i][j].equals(--)");
								tv.setStkItemKey(columnKeys[i][j]);
								tv.setSTKItem(stkItem);
								if (StockItemUtil.getValue(previousItem, columnKeys[i][j]) == null) {
									if (StockItemUtil.getValue(stkItem, columnKeys[i][j]) != null) {
										flashHighlight(rl.getChildAt(2));
									}
								} else if (!StockItemUtil.getValue(previousItem, columnKeys[i][j]).equals(StockItemUtil.getValue(stkItem, columnKeys[i][j]))) {
									flashHighlight(rl.getChildAt(2));
								}
							}

							try {
								tv.invalidate();
							} catch (Exception e) {
								e.printStackTrace();
							}
							continue;
						}

						// ADV_PRICE is drawn white when the computed average is -- and yellow
						// otherwise.
						if (columnKeys[i][j].equals("ADV_PRICE")) {
							if (debug)
								Log.d("DetailQuote", "StkItemKey.ADV_PRICE");
							StockItemUtil.calcAveragePrice(stkItem);
							StockItemUtil.calcAveragePrice(previousItem);

							tv.setText(stkItem.averagePrice);
							tv.setTextColor(stkItem.averagePrice.equals("--") ? Color.WHITE : Color.YELLOW);

							if (!StockItemUtil.getValue(previousItem, columnKeys[i][j]).equals(StockItemUtil.getValue(stkItem, columnKeys[i][j]))) {
								flashHighlight(rl.getChildAt(2));
							}
						} else if (columnKeys[i][j].equals("NOFFSET")) {
							if (debug)
								Log.d("DetailQuote", "StkItemKey.NOFFSET");
							tv.setStkItemKey(columnKeys[i][j]);
							tv.setSTKItem(stkItem);

							if (!StockItemUtil.getValue(previousItem, columnKeys[i][j]).equals(StockItemUtil.getValue(stkItem, columnKeys[i][j]))) {
								flashHighlight(rl.getChildAt(2));
							}
						} else if (columnKeys[i][j].equals("RECKON")) {
							if (debug)
								Log.d("DetailQuote", "StkItemKey.RECKON");
							tv.setStkItemKey(columnKeys[i][j]);
							tv.setSTKItem(stkItem);

							if (!StockItemUtil.getValue(previousItem, columnKeys[i][j]).equals(StockItemUtil.getValue(stkItem, columnKeys[i][j]))) {
								flashHighlight(rl.getChildAt(2));
							}
						} else if (columnKeys[i][j].equals("CAPITAL")) {
							if (debug)
								Log.d("DetailQuote", "StkItemKey.CAPITAL");
							tv.setText(PriceFormatUtils.formatVolume(activity, stkItem.marketType, stkItem.capital));
							if (!StockItemUtil.getValue(previousItem, columnKeys[i][j]).equals(StockItemUtil.getValue(stkItem, columnKeys[i][j]))) {
								flashHighlight(rl.getChildAt(2));
							}
						} else if (columnKeys[i][j].equals("INSIDE")) {
							if (debug)
								Log.d("DetailQuote", "StkItemKey.INSIDE");

							// The two builds draw the same text and colour; they differ only in
							// the comparison, where the classic build reads insideVolume directly
							// and the others go through StockItemUtil.getValue.
							if (GlobalConfig.buildNumber == 0 && !newStockDetail) {
								tv.setText(stkItem.insideVolume);
								tv.setTextColor(stkItem.insideVolume == null ? Color.WHITE : Color.GREEN);
								if (!previousItem.insideVolume.equals(stkItem.insideVolume)) {
									flashHighlight(rl.getChildAt(2));
								}
							} else {
								tv.setText(stkItem.insideVolume);
								tv.setTextColor(stkItem.insideVolume == null ? Color.WHITE : Color.GREEN);
								if (!StockItemUtil.getValue(previousItem, columnKeys[i][j]).equals(StockItemUtil.getValue(stkItem, columnKeys[i][j]))) {
									flashHighlight(rl.getChildAt(2));
								}
							}
						} else if (columnKeys[i][j]
								.equals("OUTSIDE")) {
							if (debug)
								Log.d("DetailQuote", "StkItemKey.OUTSIDE");
							StockItemUtil.calcOutsideVolume(stkItem);
							StockItemUtil.calcOutsideVolume(previousItem);

							if (GlobalConfig.buildNumber == 0 && !newStockDetail) {
								tv.setText(stkItem.outsideVolume);
								// An outside volume of 0 is drawn white, any other value red.
								tv.setTextColor(stkItem.outsideVolume.equals("0") ? Color.WHITE : Color.RED);
								if (!previousItem.outsideVolume.equals(stkItem.outsideVolume)) {
									flashHighlight(rl.getChildAt(2));
								}
							} else {
								tv.setText(stkItem.outsideVolume);
								tv.setTextColor(stkItem.outsideVolume.equals("0") ? Color.WHITE : Color.RED);
								if (!StockItemUtil.getValue(previousItem, columnKeys[i][j]).equals(StockItemUtil.getValue(stkItem, columnKeys[i][j]))) {
									flashHighlight(rl.getChildAt(2));
								}
							}
						} else if (columnKeys[i][j]
								.equals("STARTDAY")) {
							if (debug)
								Log.d("DetailQuote", "StkItemKey.STARTDAY");
							tv.setStkItemKey(columnKeys[i][j]);
							tv.setSTKItem(stkItem);

							if (!StockItemUtil.getValue(previousItem, columnKeys[i][j]).equals(StockItemUtil.getValue(stkItem, columnKeys[i][j]))) {
								flashHighlight(rl.getChildAt(2));
							}
						} else if (columnKeys[i][j].equals("UP_PRICE")) {
							// Limit prices are formatted from previousItem, while the check for
							// whether limits exist uses currentItem.
							if (KBarHelper.hasLimitPrice(currentItem)) {
								tv.setText(PriceFormatUtils.formatPrice(previousItem.marketType, previousItem.upPrice));
							} else {
								tv.setText("--");
							}

							tv.setTextColor(Color.WHITE);

						} else if (columnKeys[i][j].equals("DOWN_PRICE")) {
							if (KBarHelper.hasLimitPrice(currentItem)) {
								tv.setText(PriceFormatUtils.formatPrice(previousItem.marketType, previousItem.downPrice));
							} else {
								tv.setText("--");
							}

							tv.setTextColor(Color.WHITE);

						} else if (columnKeys[i][j].equals("YCLOSE_2")) {
							// YCLOSE_2 is rebound without a flash check.
							tv.setStkItemKey(columnKeys[i][j]);
							tv.setSTKItem(stkItem);
						} else {
							// Other keys keep the binding fillRows gave them; only the classic
							// build compares them and flashes on change.
							if (GlobalConfig.buildNumber == 0 && !newStockDetail) {
								if (!columnKeys[i][j].equals("--")) {
									if (!StockItemUtil.getValue(previousItem, columnKeys[i][j]).equals(StockItemUtil.getValue(stkItem, columnKeys[i][j]))) {
										flashHighlight(rl.getChildAt(2));
									}
								}
							}

						}
						try {
							tv.invalidate();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Same in-out bar refresh as the 070809 branch.
					if (i == inOutBarRow) {
						View v = mainLayout.findViewWithTag("InOutBar" + i);
						if (v != null) {
							updateInOutBar(v);
						}
					}
				}
			}

		}

	}

	/**
	 * Takes a newly selected item without redrawing. The same code reuses the existing baseline
	 * object, while a different code gets a fresh STKItem before the values are copied in.
	 */
	@Override
	public void onItemSelected2(STKItem item) {
		if (previousItem != null && previousItem.code.equals(item.code)) {
			StockItemUtil.copy(previousItem, item, true);
		} else {
			previousItem = new STKItem();
			StockItemUtil.copy(previousItem, item, true);
		}
		// currentItem keeps the caller's instance, while previousItem is always a separate copy.
		currentItem = item;
	}

	/**
	 * buildNumber 0 hides the action bar. In composite mode with buildNumber 3 and Simple not set,
	 * the parent fragment is notified through onActivityResult with request 1 and result 0.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if ((GlobalConfig.buildNumber == 0)) {
			getActionBar().hide();
		}

		if (composite) {
			if ((GlobalConfig.buildNumber == 3) && !config.getBoolean("Simple"))
				getParentFragment().onActivityResult(1, 0, null);
		}
	}

	/**
	 * Restores the item before any views exist: composite fragments always read it from the shared
	 * bundle, standalone ones from config on first creation and from the saved state afterwards.
	 * previousItem is a fresh copy in both cases, so the first push compares against the starting
	 * values.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			if (composite)
				currentItem = (STKItem) FunctionUtil.getSharedBundle().getParcelable(
						ArgumentKeys.BundleKeys.STK_ITEM);
			else
				currentItem = (STKItem) config.getParcelable("stkItem");
			previousItem = new STKItem();
			StockItemUtil.copy(previousItem, currentItem, true);

			newStockDetail = config.getBoolean("NewStockDetail");
			oddLotView = config.getBoolean("IsOddLotView");

		} else {
			if (composite)
				currentItem = (STKItem) FunctionUtil.getSharedBundle().getParcelable(
						ArgumentKeys.BundleKeys.STK_ITEM);
			else
				currentItem = (STKItem) savedInstanceState
						.getParcelable("stkItem");
			previousItem = new STKItem();
			StockItemUtil.copy(previousItem, currentItem, true);

			newStockDetail = savedInstanceState.getBoolean("NewStockDetail");
			oddLotView = savedInstanceState.getBoolean("IsOddLotView");
		}

		// Properties and sizes are loaded here, before onCreateView calls reloadData. marginSize
		// is 2 pixels above 160 dpi and 4 at or below; for example 320 dpi gives 2.
		textProperties = PropertyLoader.loadTextProperties(activity);
		configProperties = PropertyLoader.loadConfigProperties(activity);
		marginSize = activity.getResources().getDisplayMetrics().densityDpi > 160 ? 2 : 4;

		loadTextSize();
	}

	/**
	 * Drops every queued message, pending pushes included; overlay-hiding tasks were posted to
	 * views, not to this handler, so they still run.
	 */
	@Override
	public void onRefresh() {
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Standalone fragments set hasStkItemListener and let the base class set up before inflating;
	 * composite top-level and odd-lot fragments subscribe to window changes instead. The layout
	 * supplies mainLayout, six rows and a ViewNotSupport panel, and reloadData runs only after all
	 * of them are found.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (!composite) {
			hasStkItemListener = true;
			super.onCreateView(inflater, container, savedInstanceState);
		}

		// windowStatus must be read here, before the odd-lot row visibility below and the
		// buildColumns call inside reloadData.
		if (composite && (!compositeChild || oddLotView)) {
			windowStatus = AppState.bundle.getInt(ArgumentKeys.BundleKeys.WINDOW_STATUS);
			AppState.observable.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
		}

		rootView = inflater.inflate(R.layout.activity_empty, container,
				false);
		if (PropertyLoader.isDebugMode(activity)) {
			PropertyLoader.debugView("DetailQuote", rootView);
		}

		mainLayout = (LinearLayout) rootView.findViewById(R.id.view_main);

		// Background by build: transparent for buildNumber 3, plain black for the classic build,
		// black with the shape drawable otherwise.
		if (GlobalConfig.buildNumber == 3) {
			rootView.setBackgroundColor(Color.TRANSPARENT);
		} else if (GlobalConfig.buildNumber == 0 && !newStockDetail) {
			rootView.setBackgroundColor(Color.BLACK);
			mainLayout.setBackgroundColor(Color.BLACK);
			rootView.setBackgroundResource(0);
			mainLayout.setBackgroundResource(0);
		} else {
			rootView.setBackgroundColor(Color.BLACK);
			mainLayout.setBackgroundColor(Color.BLACK);
			mainLayout.setBackgroundResource(R.drawable.shape_black);
		}

		firstRow = (LinearLayout) mainLayout.findViewById(R.id.row1);
		secondRow = (LinearLayout) mainLayout.findViewById(R.id.row2);
		thirdRow = (LinearLayout) mainLayout.findViewById(R.id.row3);
		fourthRow = (LinearLayout) mainLayout.findViewById(R.id.row4);
		fifthRow = (LinearLayout) mainLayout.findViewById(R.id.row5);
		sixthRow = (LinearLayout) mainLayout.findViewById(R.id.row6);
		// The sixth row starts hidden; fillRows shows it only for six-row grids.
		sixthRow.setVisibility(View.GONE);
		// Odd-lot views hide rows up front to match the two- or four-row grid that reloadData is
		// about to build.
		if (oddLotView) {
			if (windowStatus == 2) {
				firstRow.setVisibility(View.VISIBLE);
				secondRow.setVisibility(View.VISIBLE);
				thirdRow.setVisibility(View.GONE);
				fourthRow.setVisibility(View.GONE);
				fifthRow.setVisibility(View.GONE);
				sixthRow.setVisibility(View.GONE);
			} else {
				firstRow.setVisibility(View.VISIBLE);
				secondRow.setVisibility(View.VISIBLE);
				thirdRow.setVisibility(View.VISIBLE);
				fourthRow.setVisibility(View.VISIBLE);
				fifthRow.setVisibility(View.GONE);
				sixthRow.setVisibility(View.GONE);
			}
		}

		notSupportView = (RelativeLayout) rootView
				.findViewWithTag("ViewNotSupport");
		notSupportView.setVisibility(View.GONE);
		TextView tv = (TextView) notSupportView.findViewWithTag("Text");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ViewUtil.scaleTextSize(activity, 16));

		// Needs notSupportView and the rows found above, since updateView may show either one.
		reloadData();

		// Simple mode under buildNumber 3 routes touches through a GestureDetector so a double tap
		// reaches GestureHandler.
		if ((GlobalConfig.buildNumber == 3)
				&& config.getBoolean("Simple")) {
			final GestureDetector gd = new GestureDetector(activity, new GestureHandler());
			rootView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gd.onTouchEvent(event);
				}
			});
		}

		return rootView;
	}

	/**
	 * Unregisters under the same condition used to register in onCreateView, and clears queued
	 * messages so none touches the released views.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (composite && (!compositeChild || oddLotView)) {
			AppState.observable.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
		}
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Standalone push path: arms refreshData and posts the new item in message 11, where case 11
	 * swaps it in.
	 */
	@Override
	public void onPairSelected(STKItem preItem, STKItem item) {
		updatePending = true;
		handler.sendMessage(handler.obtainMessage(11, item));
	}

	/**
	 * Any full data load rebuilds the grid from currentItem.
	 */
	@Override
	public void onDataLoaded() {
		reloadData();
	}

	/**
	 * onDown returns true so the detector reports the down event as handled and the view keeps
	 * receiving the rest of the gesture; onDoubleTap reports to the parent with request code 100
	 * and the configured Area as result.
	 */
	private class GestureHandler extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {

			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			getParentFragment().onActivityResult(100, config.getInt("Area"),
					null);
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {

			return true;
		}

	}

	/**
	 * Composite fragments save lastCode rather than the item, since onCreate reloads their item
	 * from the shared bundle; standalone ones save the item itself. The odd-lot flag is saved in
	 * both cases.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		if (composite)
			bundle.putString("LastCode", lastCode);
		else
			bundle.putParcelable("stkItem", currentItem);
		bundle.putBoolean("IsOddLotView", oddLotView);
	}

	/**
	 * Only isSpecialMode and the classic build react: landscape hides the grid, portrait shows it
	 * and rebuilds through onDataLoaded. A null mainLayout, before onCreateView, is ignored.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (isSpecialMode() || (GlobalConfig.buildNumber == 0 && !newStockDetail)) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (mainLayout != null) {
					mainLayout.setVisibility(View.GONE);
				}
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (mainLayout != null) {
					mainLayout.setVisibility(View.VISIBLE);
					onDataLoaded();
				}
			}
		}
	}

	/**
	 * Stores state and posts messages only; all drawing happens in the handler.
	 */
	@Override
	public void onObserverEvent(EnumSet.ObserverType notifyType, Bundle workingBundle, Bundle oldBundle) {
		if (notifyType == EnumSet.ObserverType.WINDOW_CHANGE) {
			// Window changes matter only for odd-lot views and become message 14 carrying the
			// before and after status.
			if (oddLotView) {
				Message msg = new Message();
				msg.what = 14;
				msg.arg1 = workingBundle.getInt("BEFORE_STATUS");
				msg.arg2 = workingBundle.getInt("AFTER_STATUS");

				windowStatus = msg.arg2;
				handler.sendMessage(msg);
			}
		} else if (notifyType == EnumSet.ObserverType.STOCK_PUSH) {
			// A stock push saves the old item as the baseline, takes the new one from
			// AppState.bundle and posts message 11; updatePending is set before posting so
			// refreshData will act.
			StockItemUtil.copy(previousItem, currentItem, true);
			currentItem = (STKItem) AppState.bundle.getParcelable(ArgumentKeys.BundleKeys.STK_ITEM);
			updatePending = true;
			handler.sendEmptyMessage(11);
		}
	}

	/**
	 * Only status 0 is acted on; any other status just dismisses the host's progress indicator.
	 * The topic built for the item's code with true triggers a reload through message 13 only
	 * while the window status is 2, and the topic built with false makes a standalone fragment
	 * subscribe to it for that code.
	 */
	@Override
	protected void onQuoteUpdate(TelegramEvent event) {
		if (event.status == 0) {
			PublishTelegram pt = PublishTelegram.getInstance();
			String topic = event.topic;
			if (topic.equals(pt.getTopic(currentItem.code, true))) {
				if (AppState.bundle.getInt(ArgumentKeys.BundleKeys.WINDOW_STATUS) == 2) {
					handler.sendEmptyMessage(13);
				}
			} else if (topic.equals(pt.getTopic(currentItem.code, false))) {
				if (!composite)
					pt.subscribe(pt.getTopic(currentItem.code, false), currentItem.code);
			}
		} else {
			host.dismissProgress();
		}
	}

}
