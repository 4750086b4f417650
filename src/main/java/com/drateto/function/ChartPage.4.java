package com.drateto.function;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartFlags;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.FuturesNumberChartView;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.TimeScaleDrawable;
import com.drateto.finance.chart.data.ChartDataSet;
import com.drateto.finance.chart.layer.ChartLayer;
import com.drateto.finance.chart.layer.RangeLayer;
import com.drateto.finance.chart.widget.WidgetListener;
import com.drateto.function.chartsetting.ChartConfig;
import com.drateto.function.chartsetting.ChoiceList;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CacheStore;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CacheUtility;
import com.drateto.variable.utility.NetworkUtil;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

public class ChartPage extends StockDetailFragment3 implements StockItemListener, View.OnClickListener,
        ChartView.ChartListener, WidgetListener {
	/**
	 * Static, so these are shared by every ChartPage instance.
	 */
	private static ChartLayer mainPriceLayer = null;
	private static ChartLayer downChartStyle = null;
	private static int layerStyle = 0;

	private RelativeLayout mainLayout = null;
	private RelativeLayout compositePanel = null;
	private FuturesNumberChartView futuresChart = null;
	private ChartView mainChart = null;
	/**
	 * 下圖表格的模式, 0:關閉, 1:縮小, 2:正常, 3:放大
	 */
	private int[] subChartModes = { 2, 0, 0 };

	/**
	 * Index i matches subChartModes[i] and the button id arrays; entries may stay null.
	 */
	private ChartView[] subCharts = { null, null, null };

	private static int dataRowCount = 0;

	private ChartDataSet chartData = null;

	private TimeScaleDrawable chartDrawable = null;
	private int displayMode = -1;

	private ChartConfig chartSettings;
	private RangeLayer chartLayer;

	private boolean dataLoaded = false;
	private boolean autoRefresh = true;

	private ChartState chartContext;
	private String chartCode;
	private STKItem stockItem;

	private boolean compactMode = false;
	private LinearLayout dataBar;
	private TextView changeLabel;
	private TextView highPriceLabel;

	private View headerView;
	private View overlayView2;

	private boolean chartEnabled2 = false;

	/**
	 * Row limits for merging cached data: compactLimit in compact mode, otherwise
	 * defaultRefreshMs.
	 */
	private int compactLimit = 300;
	private int defaultRefreshMs = 1000;
	private CacheStore dataStore;

	private boolean chartFullShown;

	private boolean isSubMode = false;

	int[] subZoomButtonIds = { IdRes.btn_chart_sub1_zoom, IdRes.btn_chart_sub2_zoom,
			IdRes.btn_chart_sub3_zoom };
	int[] subChartButtonIds = { IdRes.btn_chart_sub1, IdRes.btn_chart_sub2, IdRes.btn_chart_sub3 };

	/**
	 * Merges a freshly received packet into the cached chart text, keeping the cached row count
	 * steady. It only runs when the cache holds data for the current item code (S) and tab code
	 * (T); any mismatch returns with nothing written or deleted. The cache is read with
	 * buildChartKey() but written or deleted under queryKey.
	 */
	private void applyDataPacket(String queryKey, String[] respSplit) {
		byte[] cachedBytes = CacheUtility.read(dataStore, buildChartKey());

		if (cachedBytes == null) {
			return;
		}
		String fieldSeparator = String.valueOf((char) 2);
		String rowSeparator = String.valueOf((char) 3);

		String cachedText = FunctionUtil.unpack(PropertyLoader.toText(cachedBytes));
		String cachedLast = null;
		int cachedCount = 0, newCount = 0;
		if (cachedText.length() > 0) {

			String[] rows = cachedText.split(rowSeparator);
			for (int i = 0; i < rows.length; ++i) {
				String[] fields = rows[i].split(fieldSeparator);

				for (int j = 0; j < fields.length; ++j) {
					String[] keyValue = fields[j].split("=");
					if (keyValue[0].equalsIgnoreCase("S") && keyValue.length > 1) {
						if (!stockItem.code.equals(keyValue[1])) {
							return;
						}
					} else if (keyValue[0].equalsIgnoreCase("T") && keyValue.length > 1) {
						if (!chartContext.tabCode.equals(keyValue[1])) {
							return;
						}
					} else if (keyValue[0].equalsIgnoreCase("C") && keyValue.length > 1) {
						cachedCount = Integer.parseInt(keyValue[1]);
					} else if (keyValue[0].equalsIgnoreCase("D") && keyValue.length > 1) {
						cachedLast = keyValue[1];
					}
				}
			}
			String newData = null;

			for (int i = 0; i < respSplit.length; ++i) {
				String[] newFields = respSplit[i].split(fieldSeparator);

				for (int j = 0; j < newFields.length; ++j) {
					String[] keyValue = newFields[j].split("=");
					if (keyValue[0].equalsIgnoreCase("C") && keyValue.length > 1) {
						newCount = Integer.parseInt(keyValue[1]);
					} else if (keyValue[0].equalsIgnoreCase("D") && keyValue.length > 1) {
						newData = keyValue[1];
						break;
					}
				}
			}
			// Keeps only the time field, the text before the first comma of the last cached line.
			// Example: "...\n1030,10,11,9,10,500" gives "1030". If that time differs from the
			// first time in the new data, the cache entry is deleted rather than merged.
			cachedLast = cachedLast.substring(cachedLast.lastIndexOf("\n") + 1, cachedLast.length());
			String[] pFieldSplit = cachedLast.split(",");
			cachedLast = pFieldSplit[0];
			String hTime = newData.substring(0, newData.indexOf(","));
			if (!cachedLast.equals(hTime)) {
				CacheUtility.delete(dataStore, queryKey);
				CacheUtility.close(dataStore);
			} else {
				int currentLimit;
				if (compactMode)
					currentLimit = compactLimit;
				else
					currentLimit = defaultRefreshMs;
				// Trims only when the merged data would exceed the limit and the new rows alone
				// fit under it. Example with compactLimit 300: cached 298 and new 5 gives 303 >
				// 300 and 5 < 300, so it trims. Every other case deletes the cache entry.
				if ((cachedCount + newCount > currentLimit) && (newCount < currentLimit)) {
					// Drop the oldest cached rows and append the new data
					String[] d_Split = cachedText.split("D=");
					int offset = 0;
					// Moves offset past newCount - 1 newlines in the data after "D=", dropping
					// that many of the oldest rows. Example: 300 cached rows and 5 new rows drop 4
					// old rows here and the overlapping last row below, leaving 295; appending 5
					// gives 300 again.
					for (int i = 0; i < newCount - 1; i++) {
						offset = d_Split[1].indexOf("\n", offset) + 1;
					}

					d_Split[1] = d_Split[1].substring(offset, d_Split[1].length());
					cachedText = d_Split[0] + "D=" + d_Split[1];
					// split treats cachedLast as a regular expression and keeps only the text
					// before its first match. That drops the cached row sharing the new data's
					// first time, and newData then supplies that row again.
					cachedText = cachedText.split(cachedLast)[0];
					cachedText += newData;
					cachedText.trim();
					CacheUtility.write(dataStore, queryKey,
							FunctionUtil.pack(cachedText));
					CacheUtility.close(dataStore);
				} else {
					CacheUtility.delete(dataStore, queryKey);
					CacheUtility.close(dataStore);
				}
			}
		}
	}

	/**
	 * Turns the packed cached text into bars on pChartData. Only the D field adds data. Each of
	 * its lines is "time,open,bid,ask,price,volume", and lines must hold at least six
	 * comma-separated fields.
	 */
	private void parseChartPacket(String arg1, ChartState pChartSpec,
								  ChartDataSet pChartData, byte[] dataPackage) {
		String fieldSeparator = String.valueOf((char) 2);
		String rowSeparator = String.valueOf((char) 3);

		byte[] bytePackage = dataPackage;
		String chartDataPackageOp = FunctionUtil.unpack(PropertyLoader.toText(bytePackage));
		if (chartDataPackageOp.length() > 0) {
			String[] rowSplit = chartDataPackageOp.split(rowSeparator);
			for (int i = 0; i < rowSplit.length; ++i) {
				String[] fieldSplit = rowSplit[i].split(fieldSeparator);
				for (int j = 0; j < fieldSplit.length; ++j) {
					String[] keyValuePair = fieldSplit[j].split("=");
					if (keyValuePair[0].equalsIgnoreCase("S")) {
						String code = keyValuePair[1];
						// 商品代號
					} else if (keyValuePair[0].equalsIgnoreCase("T")) {
						// 頻率
					} else if (keyValuePair[0].equalsIgnoreCase("C")) {
						// 資料總數
						String count = keyValuePair[1];
					} else if (keyValuePair[0].equalsIgnoreCase("D") && keyValuePair.length > 1) {
						String[] fieldSplitSize = keyValuePair[1].split("\n");

						// When extraInfo holds "I_E3", each of the first five fields goes through
						// StockItemUtil.convertValue with that map. Otherwise they go through
						// PriceFormatUtils.toRawValue for the item's market type, the time field
						// included.
						boolean B_VALUE_EXISTS = (stockItem.extraInfo != null) && stockItem.extraInfo
								.containsKey("I_E3");

						// Static, so the latest parse on any instance overwrites this count.
						dataRowCount = fieldSplitSize.length;

						for (int k = 0; k < fieldSplitSize.length; ++k) {
							long p;
							float open;
							float bid;
							float ask;
							float price;
							long tradeQuantity;
							String[] ckvp = fieldSplitSize[k].split(",");
							if (B_VALUE_EXISTS) {
								p = Long.parseLong(ckvp[0]);
								open = Float.parseFloat(StockItemUtil.convertValue(stockItem.extraInfo,
										ckvp[1]));
								bid = Float.parseFloat(StockItemUtil.convertValue(stockItem.extraInfo,
										ckvp[2]));
								ask = Float.parseFloat(StockItemUtil.convertValue(stockItem.extraInfo,
										ckvp[3]));
								price = Float.parseFloat(StockItemUtil.convertValue(stockItem.extraInfo,
										ckvp[4]));
							} else {
								p = Long.parseLong(PriceFormatUtils.toRawValue(stockItem.marketType, ckvp[0]));
								open = Float.parseFloat(PriceFormatUtils.toRawValue(stockItem.marketType, ckvp[1]));
								bid = Float.parseFloat(PriceFormatUtils.toRawValue(stockItem.marketType, ckvp[2]));
								ask = Float.parseFloat(PriceFormatUtils.toRawValue(stockItem.marketType, ckvp[3]));
								price = Float.parseFloat(PriceFormatUtils.toRawValue(stockItem.marketType, ckvp[4]));
							}

							// A volume with a decimal point is parsed as float and truncated
							// toward zero. Example: "12.7" becomes 12.
							if (ckvp[5].indexOf(".") > -1)
								tradeQuantity = (long) Float.parseFloat(ckvp[5]);
							else
								tradeQuantity = Long.parseLong(ckvp[5]);

							pChartData
									.addBar(p, open, price, bid, ask, tradeQuantity);
						}
						// The decimal count goes to the data set and to both static layers. Those
						// layers are shared by every ChartPage instance, so both must already be
						// set before parsing.
						layerStyle = maxDecimalPlaces();
						pChartData.setDecimals(layerStyle);
						downChartStyle.setDecimals(layerStyle);
						mainPriceLayer.setDecimals(layerStyle);
						pChartData.itemType = stockItem.typeCode;
					}
				}
			}
		}
	}

	/**
	 * In landscape this only requests portrait and sets isSubMode. The function code and
	 * navigation run only when the requested orientation is not landscape.
	 */
	private void enterSubView() {
		chartSettings.refresh();
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			isSubMode = true;
		} else {
			sendFunctionCode();
			if (GlobalConfig.buildNumber == 1 && GlobalConfig.enableLocalCache)
				W0().H0();
			else if (GlobalConfig.buildNumber == 2) {
				W0().H0();
			} else if ((GlobalConfig.buildNumber == 3) && config.getBoolean("Full")) {
				c1().H1(104, 0, null);
			}
		}
	}

	/**
	 * Fetches the item only when detailData is missing. switchOrientation() is called both on a
	 * response and on a timeout, so each toggleOrientation() here is always followed by one.
	 */
	private void loadItemFromServer() {
		if (stockItem.detailData == null) {
			toggleOrientation();
			PublishTelegram publishTelegram = PublishTelegram.getInstance();
			publishTelegram.send(publishTelegram.buildPush(stockItem.code, true),
					RequestBuilder.getInstance().buildQuery(stockItem.code), new TelegramCallback() {

						@Override
						public void onResponse(TelegramResponse packet) {
							switchOrientation();

							if (packet.resultCode == 0 && packet.errorCode == 0) {
								STKItem stock = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
										PropertyLoader.toText(packet.content)).items.get(0);
								StockItemUtil.mergeItem(stockItem, stock);

								PublishTelegram publishTelegram;

								// UI refresh, push subscription and list update happen only if
								// detailData is still null after the merge. Composite pages skip
								// the push subscription.
								if (stockItem.detailData == null) {
									if (!composite){
										publishTelegram =  PublishTelegram.getInstance();
										publishTelegram.subscribe(publishTelegram.buildPush(stockItem.code, false),
												stockItem.code);
									}

									// Checks registration first so repeated loads do not register
									// the listener twice.
									if (!PushManager.getInstance().isRegistered(quoteUpdateListener)) {
										PushManager.getInstance().register(quoteUpdateListener);
									}
									stockItems.set(selectedIndex, stockItem);

									activity.runOnUiThread(new Runnable() {

										public void run() {
											updateSubCharts(true);
											dataLoaded = true;
											autoRefresh = true;
											rebuildChartView();
											if (slidingView != null) {
												try {
													// Market types 11, 12 and 13 show the item code
													// instead of its name. Any exception falls back to
													// the name.
													if(stockItems.get(selectedIndex).marketType.equals("11") || stockItems.get(selectedIndex).marketType.equals("12")
															|| stockItems.get(selectedIndex).marketType.equals("13") ){
														slidingView.setTextName(stockItems.get(selectedIndex).code);
													} else {
														slidingView.setTextName(stockItems.get(selectedIndex).name);
													}
												} catch (Exception e) {
													slidingView.setTextName(stockItems.get(selectedIndex).name);
													e.printStackTrace();
												}
											}
											if (secondarySlidingView != null) {
												try {
													if(stockItems.get(selectedIndex).marketType.equals("11") || stockItems.get(selectedIndex).marketType.equals("12") || stockItems.get(selectedIndex).marketType.equals("13") ){
														secondarySlidingView.setTextName(stockItems.get(selectedIndex).code);
													} else {
														secondarySlidingView.setTextName(stockItems.get(selectedIndex).name);
													}
												} catch (Exception e) {
													secondarySlidingView.setTextName(stockItems.get(selectedIndex).name);
													e.printStackTrace();
												}
											}

											refreshMenuData();

										}

									});
								}

							} else {
								ToastUtil.show(activity, packet.message);
							}
						}

						@Override
						public void onTimeout() {
							ToastUtil.show(activity, getTextProperties(activity)
									.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
							switchOrientation();
						}

					}
			);
		}
	}


	/**
	 * Gives every open sub chart (mode not 0) the main chart's time scale. It then clamps a set
	 * cursor (not -1) into [startIndex, endIndex]. Example: range 20..80 with cursor 5 selects 20.
	 */
	private void syncTimeScale() {
		TimeScale timeScale = mainChart.getTimeScale();
		for (int i = 0; i < subChartModes.length; ++i) {
			if ((subChartModes[i] != 0) && subCharts[i] != null) {
				subCharts[i].setTimeScale(timeScale);
			}
		}
		int cursorIndex = timeScale.cursorIndex;
		if (cursorIndex != -1) {
			int barIndexMin = timeScale.startIndex;
			if (cursorIndex < barIndexMin) {
				selectChartIndex(barIndexMin);
			} else {
				int barIndexMax = timeScale.endIndex;
				if (cursorIndex > barIndexMax) {
					selectChartIndex(barIndexMax);
				}
			}
		}
		if (chartLayer != null) {
			chartLayer.setRange(timeScale.startIndex, timeScale.endIndex);
		}
		refreshValues();
		chartDrawable.invalidateSelf();

	}

	private class ChoiceItem implements ChoiceList.Item {

		public int id;
		public String name;

		public ChoiceItem(int id, String name) {
			super();
			this.id = id;
			this.name = name;
		}

		@Override
		public int getId() {
			return this.id;
		}

		@Override
		public String getName() {
			return this.name;
		}
	}

	/**
	 * Mode 1 hides the sub chart behind the extend icon, and modes 2 and 3 show it. Mode 0 leaves
	 * both the icon and the view untouched. The id arrays, subChartModes and subCharts are indexed
	 * together and must keep the same length.
	 */
	private void updateToggleIcons() {
		ImageView image;
		for (int index = 0; index < subChartButtonIds.length; index++) {
			if (subCharts[index] != null) {
				image = (ImageView) mainLayout.findViewById(subZoomButtonIds[index]);
				switch (subChartModes[index]) {
					case 1:
						image.setImageResource(DrawableRes.slt_ico_extend);
						image.invalidate();
						subCharts[index].setVisibility(View.GONE);
						subCharts[index].requestLayout();
						break;
					case 2:
						image.setImageResource(DrawableRes.slt_ico_mini);
						image.invalidate();
						subCharts[index].setVisibility(View.VISIBLE);
						subCharts[index].requestLayout();
						break;
					case 3:
						image.setImageResource(DrawableRes.slt_ico_shrink);
						image.invalidate();
						subCharts[index].setVisibility(View.VISIBLE);
						subCharts[index].requestLayout();
						break;
					default:
						break;
				}
			}
		}

	}

	/**
	 * Persists the frequency as a single byte under the given key.
	 */
	private void saveFrequencyParam(String stkItemStr, byte storeParam) {
		byte[] f = new byte[1];
		f[0] = storeParam;
		PreferenceStore.save(activity, stkItemStr, f);
	}

	/**
	 * Passing -1 uses half the usable screen height minus 10. Example: screen 1920, action bar
	 * 168, title bar 100, status bar 72 gives space 1580, per view 790, height 780.
	 */
	private void resizeChartPanels(int howManySpace) {
		Resources resource = activity.getResources();
		int subHeight = 0;
		int attrs[] = { android.R.attr.actionBarSize };
		TypedArray styledAttributes = activity.obtainStyledAttributes(attrs);
		float actionBarHeight = styledAttributes.getDimension(0, 0);
		styledAttributes.recycle();

		ViewGroup mainPanel = (ViewGroup) mainLayout.findViewById(IdRes.pnl_chart);
		ViewGroup downPanel = (ViewGroup) mainPanel.findViewById(IdRes.pnl_chart_dn);

		final int space = (int) ViewUtil.getScreenHeight(activity)
				- (int) actionBarHeight - (int) NetworkUtil.getTitleBarHeight(activity)
				- ViewUtil.getStatusBarHeight(activity);

		final int perViewHeight = (space / 2);

		int height = howManySpace;
		if (height == -1) {
			height = perViewHeight - 10;
		}
		// Sub chart heights count only outside display mode 2. The chosen height is capped at
		// perViewHeight and raised to at least subHeight.
		if (displayMode != 2) {

			for (int i = 0; i < subChartModes.length; ++i) {
				if (subChartModes[i] != 0) {
					subHeight += resource.getDimensionPixelSize(DimenIds.dmn_pnl_chart_sub_height);
				}
			}
			if (chartFullShown) {
				subHeight += resource.getDimensionPixelSize(DimenIds.dmn_pnl_chart_full_height);
			}
		}

		int chartWidth;
		if (height > perViewHeight)
			chartWidth = perViewHeight;
		else
			chartWidth = height;
		if (chartWidth < subHeight)
			chartWidth = subHeight;

		LinearLayout.LayoutParams mLayoutParam = null;

		// When the height collapses to subHeight, sub charts get zero height and zero weight
		// instead of sharing the space.
		if (chartWidth == subHeight)
			mLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					0, 0.0f);
		else
			mLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					chartWidth, 1.0f);

		for (int i = 0; i < subChartModes.length; ++i) {
			if (subCharts[i] != null)
				subCharts[i].setLayoutParams(mLayoutParam);
		}

		downPanel.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, chartWidth, 0));

		// The result is stored per requested orientation, so landscape and portrait keep separate
		// heights.
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

			chartSettings.setLandscapeHeight(chartWidth);

		} else {
			chartSettings.setPortraitHeight(chartWidth);
		}
		chartSettings.refresh();
	}

	/**
	 * The label is shown only when opened from the hot key path; otherwise an empty string clears
	 * it. It is only applied in compact mode with a main chart, and build 3 "Simple" finds that
	 * chart in compositePanel.
	 */
	private void updateFrequencyLabel(String freqLabel) {
		String freqDisplayStr = "";
		boolean isFromHotKey = false;
		if (GlobalConfig.buildNumber == 2) {
			isFromHotKey = 2 == AppState.params.getInt(
					ArgumentKeys.Chart.TYPE);
		} else if ((GlobalConfig.buildNumber == 3) && (mainChart != null)) {
			isFromHotKey = config.getBoolean("Simple");
		}

		if (isFromHotKey) {
			freqDisplayStr = freqLabel;
		}
		if (compactMode && (mainChart != null)) {
			if ((GlobalConfig.buildNumber == 3) && config.getBoolean("Simple")) {
				((ChartView) compositePanel
						.findViewById(IdRes.chart_main)).setChartFrequencyText(freqDisplayStr);
				((ChartView) compositePanel
						.findViewById(IdRes.chart_main)).invalidate();
			} else {

				((ChartView) mainLayout
						.findViewById(IdRes.chart_main)).setChartFrequencyText(freqDisplayStr);
				((ChartView) mainLayout
						.findViewById(IdRes.chart_main)).invalidate();
			}
		}
	}

	/**
	 * arg must not be null, because stockItem is dereferenced right after being assigned. A change
	 * of item code clears the cursor with -1.
	 */
	private void setCurrentItem(STKItem arg, boolean hasPulseUpdate) {
		boolean cResource;

		if (stockItem != null && arg != null) {
			if (!stockItem.code.equals(arg.code)) {
				selectChartIndex(-1);
			}
		}
		stockItem = arg;

		// Tabs 8 to 10 are only kept for market types 01 and 02 that are not of type ZZ
		if ((!"01".equals(stockItem.marketType)
				&& !"02".equals(stockItem.marketType))
				|| "ZZ".equals(stockItem.typeCode)) {
			// Tabs 8, 9 and 10 fall back to 5, 6 and 7, and the fallback is saved so the next load
			// uses it.
			if (chartContext.tab == 8) {
				chartContext.setTab(5);
				saveFrequencyParam("TechParam_Frequency_" + chartCode, (byte) 5);
			}
			if (chartContext.tab == 9) {
				chartContext.setTab(6);
				saveFrequencyParam("TechParam_Frequency_" + chartCode, (byte) 6);
			}
			if (chartContext.tab == 10) {
				chartContext.setTab(7);
				saveFrequencyParam("TechParam_Frequency_" + chartCode, (byte) 7);
			}
		}

		// Enabled only for supported items whose stateCode is present, not empty and not "1".
		if (PropertyLoader.isSupported(activity, arg)
				&& stockItem.stateCode != null
				&& !stockItem.stateCode.equals("")
				&& !stockItem.stateCode.equals("1")) {
			cResource = true;
		} else {
			cResource = false;
		}

		this.chartEnabled2 = cResource;

		ChartFlags.apply(cResource, arg);

	}
}
