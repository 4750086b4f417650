/*
 * Shows a table of per-date rows for three investor categories, with a bar chart above it, and
 * offers two layouts: a "進出" tab (showMode 0) and a "持股" tab (showMode 1). Data comes from one of
 * two telegram requests, picked by GlobalConfig.isSimulatedMode(), and only after the "100054"
 * permission check passes. Each callback parses the reply into stockData and itemArray, then posts
 * message 3 and message 0 to uiHandler. Message 3 feeds the JSON to StockRowAdapter, and message 0
 * redraws the chart, tabs and list. showMode, showChart, columnIndex and selectedRow are shared by
 * the adapter, the charts and the handler; tabs, row clicks, chart touches and the column popup
 * all change them and then post a handler message.
 */
package com.drateto.function.dividend;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.StringIds;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCorpFragment extends BaseStockInfoFragment {

	private static String TAG = NewCorpFragment.class.getSimpleName();
	private static boolean DEBUG = false;

	/**
	 * Caches the views of one list row so a recycled row can be refilled without repeating
	 * findViewById.
	 */
	public class RowHolder {
		TextView dateText;
		TextView foreignText;
		TextView foreignSubText;
		TextView investText;
		TextView investSubText;
		TextView dealerText;
		TextView dealerSubText;
		TextView totalText;
		int position;
	}

	/**
	 * Adapts the "item" array under "root" to list rows; which JSON keys a row shows depends on
	 * showMode and, in mode 0, on the outer columnIndex.
	 */
	public class StockRowAdapter extends BaseAdapter {

		/**
		 * Only setData assigns this, and setData also computes textSize, so the count is non-zero
		 * only once textSize is ready for getView.
		 */
		protected JSONArray rows;
		private JSONObject data;
		private int textSize;
		protected int showMode = 0;

		/**
		 * A JSON reply without root.item sets rows to null, so getCount gives 0 and the list shows
		 * no rows.
		 */
		public void setData(JSONObject data, int showMode) {
			this.data = data;
			this.showMode = showMode;
			if (data != null) {
				try {
					rows = data.getJSONObject("root").getJSONArray("item");
				} catch (JSONException e) {
					rows = null;
				}
			}
			// The row font size in pixels is 14dp converted for this screen, e.g. 42px at density
			// 3.
			textSize = (int) ViewUtil.dpToPx(activity, 14);
		}

		public void setShowMode(int showMode) {
			this.showMode = showMode;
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
		public int getCount() {
			if (rows != null) {
				return rows.length();
			}
			return 0;
		}

		/**
		 * Builds or reuses a row, sets its height and background for the current mode and
		 * selection, and fills its cells from rows[position].
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final RowHolder holder;
			View retview;
			// A new row gets its views and text size set once here; a recycled row only needs its
			// height reset, because the mode may have changed since it was built.
			if (convertView == null) {
				holder = new RowHolder();
				retview = activity.getLayoutInflater().inflate(LayoutIds.sp_new_corp_item, parent, false);
				holder.dateText = (TextView) retview.findViewById(IdRes.item_date);
				holder.dateText.setTextColor(0xFFe1e1e1);
				holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.foreignText = (TextView) retview.findViewById(IdRes.item_foreign);
				holder.foreignText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.foreignSubText = (TextView) retview.findViewById(IdRes.item_foreign_sub);
				holder.foreignSubText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.investText = (TextView) retview.findViewById(IdRes.item_invest);
				holder.investText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.investSubText = (TextView) retview.findViewById(IdRes.item_invest_sub);
				holder.investSubText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.dealerText = (TextView) retview.findViewById(IdRes.item_dealer);
				holder.dealerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.dealerSubText = (TextView) retview.findViewById(IdRes.item_dealer_sub);
				holder.dealerSubText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.totalText = (TextView) retview.findViewById(IdRes.item_total);
				holder.totalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				// Mode 0 shows one line per cell, so rows are 32dp high; mode 1 adds a second
				// sub-line per cell, so rows are 48dp high.
				if (showMode == 0) {
					retview.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 32);
				} else if (showMode == 1) {
					retview.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 48);
				}
				retview.setTag(holder);
			} else {
				holder = (RowHolder) convertView.getTag();
				holder.position = position;
				retview = convertView;
				if (showMode == 0) {
					convertView.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 32);
				} else if (showMode == 1) {
					convertView.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 48);
				}
			}

			// Only the row whose index equals selectedRow gets the lighter background; when
			// selectedRow is -1 every row uses the dark color.
			if (selectedRow != -1) {
				if (position == selectedRow) {
					retview.setBackgroundColor(0xFF283337);
				} else {
					retview.setBackgroundColor(0xFF111416);
				}
			} else
				retview.setBackgroundColor(0xFF111416);

			try {
				// In mode 0 each cell is one fifth of the screen minus 10px, for five columns
				// (date, three categories, last column). For example, a 1080px screen gives 206px.
				if (showMode == 0) {
					holder.totalText.setVisibility(View.VISIBLE);
					holder.foreignSubText.setVisibility(View.GONE);
					holder.investSubText.setVisibility(View.GONE);
					holder.dealerSubText.setVisibility(View.GONE);
					// For the three category cells, the color comes from ColorUtil.getChangeColor,
					// given "0" and the key's value with commas removed so the number can be read.
					ViewUtil.setFitText(holder.dateText, rows.getJSONObject(position).optString("a", "-"), (int) ViewUtil.getScreenWidth(activity) / 5 - 10, textSize);
					ViewUtil.setFitTextWithColor(holder.foreignText, rows.getJSONObject(position).optString("b", "-"), (int) ViewUtil.getScreenWidth(activity) / 5 - 10, textSize, com.drateto.widget.util.ColorUtil.getChangeColor("0", rows.getJSONObject(position).optString("b").replace(",", "")));
					ViewUtil.setFitTextWithColor(holder.investText, rows.getJSONObject(position).optString("c", "-"), (int) ViewUtil.getScreenWidth(activity) / 5 - 10, textSize, com.drateto.widget.util.ColorUtil.getChangeColor("0", rows.getJSONObject(position).optString("c").replace(",", "")));
					ViewUtil.setFitTextWithColor(holder.dealerText, rows.getJSONObject(position).optString("d", "-"), (int) ViewUtil.getScreenWidth(activity) / 5 - 10, textSize, com.drateto.widget.util.ColorUtil.getChangeColor("0", rows.getJSONObject(position).optString("d").replace(",", "")));
					// columnIndex picks the last column: key "e" with a change color, key "m" in
					// plain text color, or key "n" with "%" removed before the color is picked.
					if (columnIndex == 0) {
						ViewUtil.setFitTextWithColor(holder.totalText, rows.getJSONObject(position).optString("e", "-"), (int) ViewUtil.getScreenWidth(activity) / 5 - 10, textSize, com.drateto.widget.util.ColorUtil.getChangeColor("0", rows.getJSONObject(position).optString("e").replace(",", "")));
					} else if (columnIndex == 1) {
						ViewUtil.setFitTextWithColor(holder.totalText, rows.getJSONObject(position).optString("m", "-"), (int) ViewUtil.getScreenWidth(activity) / 5 - 10, textSize, 0xFFe1e1e1);
					} else if (columnIndex == 2) {
						ViewUtil.setFitTextWithColor(holder.totalText, rows.getJSONObject(position).optString("n", "-"), (int) ViewUtil.getScreenWidth(activity) / 5 - 10, textSize, com.drateto.widget.util.ColorUtil.getChangeColor("0", rows.getJSONObject(position).optString("n").replace("%", "")));
					}
				} else if (showMode == 1) {
					// In mode 1 the last column is hidden and each of the three categories gets a
					// main line and a gray sub-line. Each cell is a quarter of the screen minus
					// 10px, e.g. 260px on a 1080px screen.
					holder.totalText.setVisibility(View.GONE);
					holder.foreignSubText.setVisibility(View.VISIBLE);
					holder.investSubText.setVisibility(View.VISIBLE);
					holder.dealerSubText.setVisibility(View.VISIBLE);
					ViewUtil.setFitText(holder.dateText, rows.getJSONObject(position).optString("a", "-"), holder.dateText.getWidth(), textSize);
					ViewUtil.setFitTextWithColor(holder.foreignText, rows.getJSONObject(position).optString("f", "-"), (int) ViewUtil.getScreenWidth(activity) / 4 - 10, textSize, 0xFFe1e1e1);
					ViewUtil.setFitTextWithColor(holder.foreignSubText, rows.getJSONObject(position).optString("g", "-"), (int) ViewUtil.getScreenWidth(activity) / 4 - 10, textSize, 0xFFa3aeb2);
					ViewUtil.setFitTextWithColor(holder.investText, rows.getJSONObject(position).optString("h", "-"), (int) ViewUtil.getScreenWidth(activity) / 4 - 10, textSize, 0xFFe1e1e1);
					ViewUtil.setFitTextWithColor(holder.investSubText, rows.getJSONObject(position).optString("i", "-"), (int) ViewUtil.getScreenWidth(activity) / 4 - 10, textSize, 0xFFa3aeb2);
					ViewUtil.setFitTextWithColor(holder.dealerText, rows.getJSONObject(position).optString("j", "-"), (int) ViewUtil.getScreenWidth(activity) / 4 - 10, textSize, 0xFFe1e1e1);
					ViewUtil.setFitTextWithColor(holder.dealerSubText, rows.getJSONObject(position).optString("k", "-"), (int) ViewUtil.getScreenWidth(activity) / 4 - 10, textSize, 0xFFa3aeb2);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A new listener is set on every getView so a recycled row reports its current
			// position. A click stores the row, posts message 1 so the chart highlights the same
			// bar, and repaints the backgrounds.
			retview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					RowHolder h = (RowHolder) v.getTag();
					selectedRow = position;
					uiHandler.sendEmptyMessage(1);
					dataAdapter.notifyDataSetChanged();
				}
			});

			return retview;
		}

	}

	protected DratetoButton inoutButton;
	protected DratetoButton holdButton;
	protected LinearLayout chartLayout;
	private com.drateto.widget.chart.InOutBarChart chartView;
	private LinearLayout barLayout;
	private LinearLayout titleLayout;
	protected TextView foreignTitle;
	protected TextView investTitle;
	protected TextView dealerTitle;
	private String titlePrefix;
	private TextView totalTitle;
	/**
	 * Colors for the three category titles, in the order foreign, invest, dealer; the same array
	 * is passed to both charts so bars match their column headers.
	 */
	final int[] titleColors = new int[] { 0xFF0C8BCF, 0xFFE64D3E, 0xFF7A50A4 };
	protected ListView listView;
	protected StockRowAdapter dataAdapter;
	private LinearLayout contentLayout;
	private Drawable openDrawable;
	private Drawable closeDrawable;
	private ListPopupWindow columnPopup;
	/**
	 * The last parsed reply; handler message 0 shows content only when it holds a root whose "rc"
	 * is "000".
	 */
	private JSONObject stockData;
	/**
	 * Kept alongside stockData; handler messages 0 and 1 treat null as "no rows" and clear the
	 * chart selection.
	 */
	private JSONArray itemArray;
	protected String stkId;
	private View notSupportView;
	protected View rootView;

	/**
	 * Lists the choices for the last column in the popup under totalTitle and highlights the
	 * choice that is currently active.
	 */
	private class ColumnPopupAdapter extends BaseAdapter {

		String[] items;
		int selectedIndex;

		/**
		 * Starts highlighted on the outer columnIndex, so reopening the popup shows the choice
		 * last saved.
		 */
		public ColumnPopupAdapter(String[] items) {
			this.items = items;
			selectedIndex = columnIndex;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(IdRes.textview_item);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 11));
			tv.setText(items[position]);
			if (position == selectedIndex) {
				convertView.setBackgroundColor(0xFF0C8BCE);
			} else {
				convertView.setBackgroundColor(0xFF2D3236);
			}

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Clicking the choice already active does nothing, so the popup stays open.
					// Any other choice updates columnIndex, saves it under the key onCreate reads,
					// closes the popup and posts message 0 to relabel the header and rebuild the
					// rows.
					if (selectedIndex != position) {
						selectedIndex = position;
						String[] columns = items[position].split(",");
						columnIndex = position;
						// This is the same preference key that onCreate reads back at start-up.
						putIntPref(TAG + "column4ShowMode", columnIndex);
						columnPopup.dismiss();
						Message msg = uiHandler.obtainMessage();
						msg.what = 0;
						uiHandler.sendMessage(msg);
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Index into columnNames and columnColors, read in onCreate from the saved preference, with
	 * defaultColumnIndex and defaultColumn4ShowMode passed in; 2 is the last valid index.
	 */
	private int columnIndex = 0;
	private int defaultColumnIndex = 0;
	private int defaultColumn4ShowMode = 2;
	/**
	 * The last-column choices; their order must match the columnIndex branches in
	 * StockRowAdapter.getView, which read keys "e", "m" and "n" in that order.
	 */
	private String[] columnNames = { "合計", "股價", "股價幅度" };
	private int[] columnColors = { 0xFF777E81, 0xFFFFAF00, 0xFFFFAF00 };

	protected boolean showChart = true;
	protected boolean defaultShowChart = true;
	private ImageView chartSwitchIcon;
	/**
	 * 0 for the "進出" tab and 1 for the "持股" tab; it is saved under TAG + "showMode" and read back
	 * in onCreate.
	 */
	private int showMode = 0;
	private int defaultShowMode = 0;
	private int defaultShowModeValue = 1;
	/**
	 * Index of the highlighted row, shared by the list and the charts; -1 means nothing is
	 * selected, and it is reset when the stock or the tab changes.
	 */
	private int selectedRow = -1;
	private com.drateto.widget.chart.HoldBarChart listChartView;
	/**
	 * Only rows with an index below 15 can be highlighted on a chart; selecting row 20, for
	 * example, sends -1 to the chart so no bar is marked.
	 */
	protected int barLimit = 15;

	/**
	 * Used in simulated mode: builds an event ID for "SpNewCorp" and this stock, and the reply
	 * goes to spCallback.
	 */
	private void requestDataByKey() {
		String eventID = RequestBuilder.getInstance().getString("SpNewCorp", stkId);
		int retCode = PublishTelegram.getInstance().request(eventID, spCallback);
		// A negative return code means the request was not sent, so the toast shows the matching
		// resource text and the progress indicator is hidden here because no callback will do it.
		if (retCode < 0) {
			ToastUtil.show(activity, getResourceText(retCode));
			host.hideProgress();
		}
	}

	/**
	 * Used outside simulated mode: sends the "SpNewCorp" message with type "S", and the reply goes
	 * to exchangeCallback.
	 */
	private void requestDataFromServer() {
		String msg = RequestBuilder.getInstance().getStringValue("SpNewCorp", stkId);
		int retCode = PublishTelegram.getInstance().requestWithType("S", msg, exchangeCallback);
		if (retCode < 0) {
			ToastUtil.show(activity, getResourceText(retCode));
		}
	}

	/**
	 * Clears the cached reply before asking again so a slow answer for a previous stock is not
	 * shown while waiting; without the "100054" permission the content is swapped for
	 * notSupportView and no request is sent.
	 */
	private void refreshData() {
		stockData = null;
		itemArray = null;
		dataAdapter.setData(null, showMode);
		if (GlobalConfig.isSimulatedMode()) {
			if (FunctionUtil.checkPermission(activity, stkItem, "100054")) {
				contentLayout.setVisibility(View.VISIBLE);
				notSupportView.setVisibility(View.GONE);
				requestDataByKey();
			} else {
				contentLayout.setVisibility(View.GONE);
				notSupportView.setVisibility(View.VISIBLE);
			}
		} else {
			if (FunctionUtil.checkPermission(activity, stkItem, "100054")) {
				contentLayout.setVisibility(View.VISIBLE);
				notSupportView.setVisibility(View.GONE);
				requestDataFromServer();
			} else {
				contentLayout.setVisibility(View.GONE);
				notSupportView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Switches to another stock; a null code becomes an empty ID. The request is made at once only
	 * if the view exists, otherwise onViewCreated makes it.
	 */
	@Override
	public void onItemSelected2(STKItem item) {
		super.onItemSelected2(item);
		if (DEBUG)
			Log.d(TAG, "setSTKItem");

		stkItem = item;
		String id = stkItem.code;
		if (id != null) {
			stkId = id;
		} else {
			stkId = "";
		}
		selectedRow = -1;

		if (viewCreated) {
			refreshData();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1001 re-reads the chart preference, updates the switch icon to match, and
		// redraws through message 0.
		if (requestCode == 1001) {
			showChart = getBooleanPref(TAG + "isShowChart", defaultShowChart);
			if (showChart) {
				chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
			} else {
				chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
			}
			uiHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh start takes the stock from the arguments, and a re-creation takes it from the
		// keys written in onSaveInstanceState.
		if (savedInstanceState == null) {
			stkId = getArguments().getString("stkID", "");
			stkItem = getArguments().getParcelable("stkItem");
		} else {
			stkId = savedInstanceState.getString("stkID");
			stkItem = savedInstanceState.getParcelable("stkItem");
		}

		// The three view settings are restored from preferences before onCreateView reads them to
		// set the first layout.
		showChart = getBooleanPref(TAG + "isShowChart", defaultShowChart);
		showMode = getIntPrefLimited(TAG + "showMode", defaultShowMode, defaultShowModeValue);
		columnIndex = getIntPrefLimited(TAG + "column4ShowMode", defaultColumnIndex, defaultColumn4ShowMode);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		textProperties = PropertyLoader.getTextProperties(activity);
		configProperties = PropertyLoader.getConfigProperties(activity);
		rootView = inflater.inflate(LayoutIds.native_sp_new_corp_layout, container, false);
		rootView.setBackgroundColor(0xff111416);

		// 定義各dp尺寸
		int buttonWidth = (int) (((int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 30)) - 10) / 4);

		LinearLayout tabLayout = (LinearLayout) rootView.findViewById(IdRes.tab_layout);
		tabLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
		inoutButton = (DratetoButton) rootView.findViewById(IdRes.inout);
		inoutButton.setText("進出");
		inoutButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
		// Four tab widths fit the screen width minus 30dp (the chart switch icon) and 10px. For
		// example, 1080px at density 3 gives (1080 - 90 - 10) / 4 = 245px.
		inoutButton.getLayoutParams().width = buttonWidth;
		inoutButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setInOutTabSelected();
				inoutButton.setTextColor(0xFFe1e1e1);
				holdButton.setTextColor(0xFFa3aeb2);

				// Switching tabs clears the selected row and saves the mode under the key onCreate
				// reads.
				showMode = 0;
				putIntPref(TAG + "showMode", showMode);
				selectedRow = -1;
				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
		});

		holdButton = (DratetoButton) rootView.findViewById(IdRes.hold);
		holdButton.setText("持股");
		holdButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
		holdButton.getLayoutParams().width = buttonWidth;
		holdButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setHoldTabSelected();
				holdButton.setTextColor(0xFFe1e1e1);
				inoutButton.setTextColor(0xFFa3aeb2);

				showMode = 1;
				putIntPref(TAG + "showMode", showMode);
				selectedRow = -1;
				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
		});

		// Sets the starting tab background from the restored showMode; handler message 0 repeats
		// this check on every redraw.
		if (showMode == 0) {
			inoutButton.setTextColor(0xFFe1e1e1);
			holdButton.setTextColor(0xFFe1e1e1);
			setInOutTabSelected();
		} else {
			holdButton.setTextColor(0xFFe1e1e1);
			inoutButton.setTextColor(0xFFe1e1e1);
			setHoldTabSelected();
		}

		RelativeLayout iconBackgroundLayout = (RelativeLayout) rootView.findViewById(IdRes.icon_background);
		iconBackgroundLayout.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 30);
		iconBackgroundLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
		iconBackgroundLayout.setBackgroundColor(0xFF2C3235);
		chartSwitchIcon = (ImageView) rootView.findViewById(IdRes.icon_diagram_list_switch);
		chartSwitchIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);
		chartSwitchIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 12);
		if (showChart) {
			chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
		} else {
			chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
		}

		iconBackgroundLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips chart visibility and saves it under the key onCreate and onActivityResult
				// read. If the parent is an InstitutionalInvestorsFragment it is told to refresh
				// its content.
				showChart = !showChart;
				putBooleanPref(TAG + "isShowChart", showChart);
				BaseFragment f = (BaseFragment) getParentFragment();
				if (f != null && f instanceof InstitutionalInvestorsFragment) {
					((InstitutionalInvestorsFragment) f).refreshContent();
				}

				// The icon swap and message 0 run on the UI thread, where message 0 shows or hides
				// chartLayout for the new setting.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (showChart) {
							chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
						} else {
							chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
						}
						uiHandler.sendEmptyMessage(0);
					}
				});
			}
		});

		chartLayout = (LinearLayout) rootView.findViewById(IdRes.chart_layout);
		barLayout = (LinearLayout) rootView.findViewById(IdRes.bar_layout);

		// 長條圖高度為螢幕高的 1/3 減去兩列文字高
		final int ITEM_HEIGHT = (int) ViewUtil.dpToPx(activity, 14);
		// For example, a 1920px-high screen at density 3 gives 640 - 42 - 42 = 556px.
		int chartHeight = (int) ViewUtil.getScreenHeight(activity) / 3 - ITEM_HEIGHT - ITEM_HEIGHT;
		barLayout.getLayoutParams().height = chartHeight;

		chartView = new com.drateto.widget.chart.InOutBarChart(activity);
		// A touch on a bar makes that bar's index the selected row; getTouchIndex returns -1 off
		// any bar, which leaves selectedRow unchanged.
		chartView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (DEBUG)
					Log.d(TAG, "layout onTouch");
				int itemIndex = chartView.getTouchIndex(ev);
				if (itemIndex != -1) {
					selectedRow = itemIndex;
				}
				uiHandler.sendEmptyMessage(2);
				// Message 2 scrolls the list to the selection and then highlights the chart
				// through message 1; the touch result comes from the chart's own onTouchEvent.
				return chartView.onTouchEvent(ev);
			}
		});
		// Both charts sit in barLayout; message 0 shows the in/out chart in mode 0 and the hold
		// chart in mode 1, and hides the other.
		barLayout.addView(chartView);
		listChartView = new com.drateto.widget.chart.HoldBarChart(activity);
		listChartView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (DEBUG)
					Log.d(TAG, "layout onTouch");
				int itemIndex = listChartView.getTouchIndex(ev);
				if (itemIndex != -1) {
					selectedRow = itemIndex;
				}
				uiHandler.sendEmptyMessage(2);
				return listChartView.onTouchEvent(ev);
			}
		});
		barLayout.addView(listChartView);
		if (showChart) {
			chartLayout.setVisibility(View.VISIBLE);
		} else {
			chartLayout.setVisibility(View.GONE);
		}

		titleLayout = (LinearLayout) rootView.findViewById(IdRes.list_view_title);
		titleLayout.setBackgroundColor(0xFF090A0B);

		TextView dateTitle = (TextView) titleLayout.findViewById(IdRes.date_title);
		dateTitle.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
		dateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 11));
		dateTitle.setTextColor(0xFF777E81);
		dateTitle.setText("日期");

		// The three category headers start with this string resource, followed by their own label,
		// in the colors from titleColors.
		titlePrefix = activity.getResources().getString(StringIds.Circle);
		foreignTitle = (TextView) titleLayout.findViewById(IdRes.foreign_title);
		foreignTitle.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
		foreignTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 11));
		setForeignTitleText();

		investTitle = (TextView) titleLayout.findViewById(IdRes.invest_title);
		investTitle.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
		investTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 11));
		setInvestTitleText();

		dealerTitle = (TextView) titleLayout.findViewById(IdRes.dealer_title);
		dealerTitle.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
		dealerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 11));
		setDealerTitleText();

		openDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
		// setCompoundDrawables draws with the drawable's current bounds, so both arrows get a
		// 10x8dp size before they are swapped on the header.
		openDrawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 10), (int) ViewUtil.dpToPx(activity, 8));
		closeDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_close);

		closeDrawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 10), (int) ViewUtil.dpToPx(activity, 8));

		totalTitle = (TextView) titleLayout.findViewById(IdRes.total_title);
		totalTitle.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
		totalTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 11));
		totalTitle.setTextColor(columnColors[columnIndex]);
		totalTitle.setText(columnNames[columnIndex]);
		totalTitle.setCompoundDrawables(null, null, openDrawable, null);
		totalTitle.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));
		totalTitle.setBackgroundColor(0xFF182125);
		if (showMode == 0) {
			totalTitle.setVisibility(View.VISIBLE);
		} else {
			totalTitle.setVisibility(View.GONE);
		}

		// Opening the popup shows the close arrow; the dismiss listener below puts the open arrow
		// back, whether the popup closes by a choice or by a tap outside.
		totalTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				columnPopup.show();
				totalTitle.setCompoundDrawables(null, null, closeDrawable, null);
			}
		});

		columnPopup = new ListPopupWindow(activity);
		columnPopup.setWidth((int) ViewUtil.getScreenWidth(activity) / 4);
		columnPopup.setModal(true);
		columnPopup.setAnchorView(totalTitle);
		// The popup is a quarter of the screen wide and shifted left by a twentieth of the width
		// plus 10px, e.g. -64px on a 1080px screen.
		columnPopup.setHorizontalOffset(-(int) ViewUtil.getScreenWidth(activity) / 20 - 10);
		columnPopup.setAdapter(new ColumnPopupAdapter(columnNames));
		columnPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				totalTitle.setCompoundDrawables(null, null, openDrawable, null);
			}
		});

		listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
		dataAdapter = new StockRowAdapter();
		// stockData is null on a first start; if it still holds a reply, the new adapter gets it
		// so the rows can be shown without waiting for a new reply.
		if (stockData != null) {
			dataAdapter.setData(stockData, showMode);
		}
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(dataAdapter);

		contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
		noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
		noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));

		notSupportView = rootView.findViewById(IdRes.view_not_support);
		notSupportView.setBackgroundColor(0xFF000000);
		((TextView) notSupportView.findViewById(IdRes.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
		((TextView) notSupportView.findViewById(IdRes.text)).setText(textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));

		return rootView;
	}

	protected void setHoldTabSelected() {
		holdButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
		inoutButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops pending handler messages, so no queued redraw runs against views that have been
		// destroyed.
		this.uiHandler.removeCallbacksAndMessages(null);
	}

	protected void setInOutTabSelected() {
		inoutButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
		holdButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
	}

	protected void setDealerTitleText() {
		dealerTitle.setTextColor(titleColors[2]);
		dealerTitle.setText(titlePrefix + "自營商");
	}

	protected void setForeignTitleText() {
		foreignTitle.setTextColor(titleColors[0]);
		foreignTitle.setText(titlePrefix + "外資");
	}

	protected void setInvestTitleText() {
		investTitle.setTextColor(titleColors[1]);
		investTitle.setText(titlePrefix + "投信");
	}

	@Override
	public void onDataLoaded() {
		super.onDataLoaded();
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the fragment is shown, each resume runs the same permission check and request as
		// refreshData, but keeps the cached data.
		if (shown) {
			if (GlobalConfig.isSimulatedMode()) {
				if (FunctionUtil.checkPermission(activity, stkItem, "100054")) {
					contentLayout.setVisibility(View.VISIBLE);
					notSupportView.setVisibility(View.GONE);
					requestDataByKey();
				} else {
					contentLayout.setVisibility(View.GONE);
					notSupportView.setVisibility(View.VISIBLE);
				}
			} else {
				if (FunctionUtil.checkPermission(activity, stkItem, "100054")) {
					contentLayout.setVisibility(View.VISIBLE);
					notSupportView.setVisibility(View.GONE);
					requestDataFromServer();
				} else {
					contentLayout.setVisibility(View.GONE);
					notSupportView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are read back in onCreate when savedInstanceState is not null.
		outState.putString("stkID", stkId);
		outState.putParcelable("stkItem", stkItem);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// also a stock handed before the view existed (onItemSelected2, or the stock information
		// menu's new tab page, which it flags itemChanged)
		if (refreshOnViewCreated || itemChanged) {
			refreshData();
		}
	}

	/**
	 * Handles replies to requestDataByKey. A reply counts as good only when status and subStatus
	 * are 0 and the parsed result code is "000".
	 */
	private TelegramCallback spCallback = new TelegramCallback() {

		@Override
		public void onResponse(TelegramResponse telegramData) {

			// The progress indicator is hidden first, so it is removed for good replies, error
			// replies and replies that fail to parse.
			host.hideProgress();
			String rc = ParserTelegram.parseResultCode(telegramData.content);
			if (telegramData.status == 0 && telegramData.subStatus == 0 && rc.equals("000")) {
				if (DEBUG)
					Log.d(TAG, "telegramData.content=" + telegramData.content);
				try {
					stockData = new JSONObject(new String(telegramData.content));
					itemArray = stockData.getJSONObject("root").getJSONArray("item");

					// Message 3 is queued before message 0 on the same handler, so the adapter
					// gets the new data before the redraw that reads it.
					Message msg = uiHandler.obtainMessage();
					msg.what = 3;
					msg.obj = stockData;
					uiHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					stockData = null;
				}

				// Message 0 is posted even after a parse failure; with stockData null it hides the
				// content and shows noDataText.
				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				uiHandler.sendMessage(msg);

			} else {
				stockData = null;
				ToastUtil.show(activity, telegramData.message);
				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
		}

		@Override
		public void onTimeout() {
			host.hideProgress();
			ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = uiHandler.obtainMessage();
			msg.what = 0;
			uiHandler.sendMessage(msg);
		}

	};

	/**
	 * Handles replies to requestDataFromServer; the result code and the JSON are read from the
	 * text of rawContent rather than from content.
	 */
	private TelegramCallback exchangeCallback = new TelegramCallback() {

		@Override
		public void onResponse(TelegramResponse telegramData) {
			String rc = ParserTelegram.parseResultCode(StockItemUtil.getText(telegramData.rawContent));
			if (telegramData.status == 0 && telegramData.subStatus == 0 && rc.equals("000")) {
				if (DEBUG)
					Log.d(TAG, "telegramData.content=" + telegramData.content);
				try {
					stockData = new JSONObject(StockItemUtil.getText(telegramData.rawContent));
					itemArray = stockData.getJSONObject("root").getJSONArray("item");

					Message msg = uiHandler.obtainMessage();
					msg.what = 3;
					msg.obj = stockData;
					uiHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					stockData = null;
				}

				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				uiHandler.sendMessage(msg);
			} else {
				// An error reply also clears the adapter's data directly, before message 0 shows
				// noDataText.
				stockData = null;
				itemArray = null;
				dataAdapter.setData(stockData, showMode);
				ToastUtil.show(activity, telegramData.message);
				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}

		}

		@Override
		public void onTimeout() {
			ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = uiHandler.obtainMessage();
			msg.what = 0;
			uiHandler.sendMessage(msg);
		}
	};

	/**
	 * All UI updates pass through here. 0 redraws the whole layout, 1 moves the chart highlight to
	 * selectedRow, 2 syncs the list after a chart touch, and 3 installs a parsed reply.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {
		// 宣告一個更新UI的Handler
		@Override
		public boolean handleMessage(Message msg) {
			boolean bRet = false;
			switch (msg.what) {
			case 0:
				try {
					// A missing "rc" throws JSONException, and the catch below treats it like a
					// non-"000" code: content hidden and the rest of the redraw skipped.
					if (stockData != null && stockData.has("root") && stockData.getJSONObject("root").getString("rc").equals("000")) {
						contentLayout.setVisibility(View.VISIBLE);
						noDataText.setVisibility(View.GONE);
					} else {
						contentLayout.setVisibility(View.GONE);
						noDataText.setVisibility(View.VISIBLE);
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					contentLayout.setVisibility(View.GONE);
					noDataText.setVisibility(View.VISIBLE);
					return true;
				}

				if (showChart) {
					chartLayout.setVisibility(View.VISIBLE);
					chartLayout.invalidate();
					if (showMode == 0) {
						chartView.setChartData(stockData, titleColors, new int[] { 0xffffaf00 });
						chartView.setVisibility(View.VISIBLE);
						if (itemArray != null){
							// selectedRow -1 is also below barLimit, so "no selection" reaches the
							// chart as -1 too.
							if(selectedRow < barLimit)
								chartView.setSelectBarItem(selectedRow);
							else
								chartView.setSelectBarItem(-1);
						} else {
							chartView.setSelectBarItem(-1);
						}
						listChartView.setVisibility(View.GONE);
						chartView.invalidate();
					} else {
						listChartView.setChartData(stockData, titleColors, new int[] { 0xffffaf00 });
						listChartView.setVisibility(View.VISIBLE);
						if (itemArray != null){
							if(selectedRow < barLimit)
								listChartView.setSelectBarItem(selectedRow);
							else
								listChartView.setSelectBarItem(-1);
						} else {
							listChartView.setSelectBarItem(-1);
						}
						chartView.setVisibility(View.GONE);
						listChartView.invalidate();
					}
				} else {
					chartLayout.setVisibility(View.GONE);
				}
				// Puts the tab backgrounds and the last-column header in line with showMode; the
				// header label and color follow columnIndex after a popup choice.
				if (showMode == 0) {
					inoutButton.setTextColor(0xFFe1e1e1);
					holdButton.setTextColor(0xFFe1e1e1);
					setInOutTabSelected();
					totalTitle.setVisibility(View.VISIBLE);
					totalTitle.setText(columnNames[columnIndex]);
					totalTitle.setTextColor(columnColors[columnIndex]);
				} else {
					holdButton.setTextColor(0xFFe1e1e1);
					inoutButton.setTextColor(0xFFe1e1e1);
					setHoldTabSelected();
					totalTitle.setVisibility(View.GONE);
				}
				// Invalidating the adapter makes every row run getView again, so heights, visible
				// sub-lines and keys follow the current mode and column.
				dataAdapter.setShowMode(showMode);
				dataAdapter.notifyDataSetInvalidated();

				bRet = true;
				break;
			case 1:
				// With no rows there is nothing to highlight, so the chart is left as it is.
				if (itemArray == null) {
					return true;
				}
				if (showMode == 0) {
					if (itemArray != null){
						if(selectedRow < barLimit) {
							chartView.setSelectBarItem(selectedRow);
						} else {
							chartView.setSelectBarItem(-1);
						}
					} else {
						chartView.setSelectBarItem(-1);
					}
					if (itemArray != null){
						if(selectedRow < barLimit) {
							chartView.setSelectBarItem(selectedRow);
						} else {
							chartView.setSelectBarItem(-1);
						}
					}
					chartView.invalidate();
				} else {
					if (itemArray != null){
						if(selectedRow < barLimit) {
							listChartView.setSelectBarItem(selectedRow);
						} else {
							listChartView.setSelectBarItem(-1);
						}
					}
					listChartView.invalidate();
				}
				bRet = true;
				break;
			case 2:
				dataAdapter.setShowMode(showMode);
				dataAdapter.notifyDataSetInvalidated();
				// Scrolls the list to the row matching the touched bar before message 1 updates
				// the chart highlight.
				listView.setSelection(selectedRow);
				listView.invalidate();
				uiHandler.sendEmptyMessage(1);
				bRet = true;
				break;
			// The JSON comes in the message, so the adapter gets its data on the handler's thread,
			// ahead of the message 0 the callback queued after it.
			case 3:
				stockData = (JSONObject) msg.obj;
				dataAdapter.setData(stockData, showMode);
				break;
			}
			return bRet;
		}
	});

}
