/*
 * Displays four after-market securities panels, A to D, for one stock code; each panel has a
 * chart, a bar of four period buttons, a legend row and a table, and the top tab bar keeps one
 * panel visible at a time. onResume calls requestData, and telegramCallback parses the reply into
 * the shared quoteData, then posts messages 3, 6, 9 and 12 so messageHandler can push that data
 * into every chart and adapter. Tab and period choices are written to PreferenceStore and drawn by
 * handler messages 0, 2, 5, 8 and 11. Panel heights come from rootView's measured height, so the
 * showXTabData methods first run after the first global layout, and run again when list mode is
 * toggled and on observer notifications. onCreate must fill the title arrays, sizes and indexes
 * before onCreateView reads them.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.object.ObserverRegistry;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.QuoteRow;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.object.StockQuote;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.AfterMarketSecuritiesInOut;
import com.drateto.widget.AfterMarketSecuritiesOffset;
import com.drateto.widget.AfterMarketSecuritiesOver;
import com.drateto.widget.AfterMarketSecuritiesProportion;
import com.drateto.widget.AfterMarketSecuritiesStock;
import com.drateto.widget.DratetoButton;

/**
 * As a StockItemListener, the fragment receives setStockItem, which only stores the code that the
 * next onResume requests. Every UI change below is routed through messageHandler or runs on the
 * thread that delivers view callbacks.
 */
public class SecuritiesStockFragment extends BaseFragment implements StockItemListener {
	/**
	 * The top tab buttons. onCreateView resets their view ids to 0..3, so each click handler
	 * compares v.getId() with tabIndex and ignores a click on the tab that is already selected.
	 */
	private DratetoButton btnTabA;
	private DratetoButton btnTabB;
	private DratetoButton btnTabC;
	private DratetoButton btnTabD;
	// ================================== A ==================================
	private DratetoButton btnATab20;
	/**
	 * The period buttons of panel A. initATab gives them ids 0..3, and message 2 redraws them.
	 * Like every button that gets a new id, they can no longer be found later by their layout
	 * resource id.
	 */
	private DratetoButton btnATabSixty;
	private DratetoButton btnATabOneTwenty;
	private DratetoButton btnATabTwoFourty;
	/**
	 * The container around diagramA. Message 4 sets its height to upWindowHeight in full-screen
	 * list mode, and showATabData hides it before each relayout.
	 */
	private RelativeLayout layoutATop;
	private AfterMarketSecuritiesInOut diagramA;
	/**
	 * The legend row under chart A. initATab fills it with one cell per entry of aBottomTitles,
	 * and message 4 sets its height to bottomTitleHeight.
	 */
	private LinearLayout layoutABottom;
	/**
	 * Table A. In full-screen list mode its height is downWindowHeight; in full-screen chart mode
	 * it uses WRAP_CONTENT.
	 */
	private ListView listATab;
	private TabAAdapter adapterA;
	// ================================== B ==================================
	private DratetoButton btnBTab20;
	/**
	 * The period buttons of panel B, with ids 0..3 compared against bTabIndex. Panels B, C and D
	 * repeat the structure of panel A with their own chart class and adapter.
	 */
	private DratetoButton btnBTabSixty;
	private DratetoButton btnBTabOneTwenty;
	private DratetoButton btnBTabTwoFourty;
	private RelativeLayout layoutBTop;
	private AfterMarketSecuritiesOver diagramB;
	private LinearLayout layoutBBottom;
	private ListView listBTab;
	private TabBAdapter adapterB;
	// ================================== C ==================================
	private DratetoButton btnCTab20;
	private DratetoButton btnCTabSixty;
	private DratetoButton btnCTabOneTwenty;
	private DratetoButton btnCTabTwoFourty;
	private RelativeLayout layoutCTop;
	private AfterMarketSecuritiesOffset diagramC;
	private LinearLayout layoutCBottom;
	private ListView listCTab;
	private TabCAdapter adapterC;
	// ================================== D ==================================
	private DratetoButton btnDTab20;
	private DratetoButton btnDTabSixty;
	private DratetoButton btnDTabOneTwenty;
	private DratetoButton btnDTabTwoFourty;
	private RelativeLayout layoutDTop;
	private AfterMarketSecuritiesProportion diagramD;
	private LinearLayout layoutDBottom;
	private ListView listDTab;
	private TabDAdapter adapterD;

	private ImageView switchIcon;
	/**
	 * The top tab labels come from the comma-separated SECURITIES_STOCK_TITLE_NAMES and are
	 * indexed 0..3 by the tab buttons, so the property must have at least four entries.
	 */
	private String[] titleNames;
	/**
	 * Loaded in onCreate and carried through onSaveState, together with subTitleCodes.
	 */
	private String[] titleCodes;
	/**
	 * The text size of the top tab buttons in pixels, 14dp converted for the current screen
	 * density.
	 */
	private int topTextSize;
	/**
	 * The visible panel, 0..3. It is stored under SettingKeys.SECURITIES_TAB, and message 0 treats
	 * any value other than 0, 1 or 2 as panel D.
	 */
	private int tabIndex;
	/**
	 * Chooses between the split chart-plus-table layout (true) and table-only layout (false) in
	 * full screen. It starts true, the switch icon flips it, and onObserverNotify sets it back to
	 * true. Each showXTabData call passes it as the Boolean msg.obj.
	 */
	private boolean isListMode;
	/**
	 * The stock code sent by requestData. It is "" until setStockItem supplies a code, and it
	 * survives recreation through the "idCode" state key.
	 */
	private String idCode;
	/**
	 * When false, every chart and table uses periodOptions[0] and the period bars stay hidden. For
	 * build 3 onActivityCreated sets it from the Medium and Simple flags; it is also passed to
	 * every showXTabData call as hasEnoughSpace.
	 */
	private boolean fullScreen;

	/**
	 * The labels of the four period buttons in each panel. They are read at indexes 0..3, so
	 * SECURITIES_SUB_TOP_TITLE_NAMES needs at least four comma-separated entries.
	 */
	private String[] subTitleNames;
	private String[] subTitleCodes;
	private int subTextSize;

	/**
	 * The selected period of panel A, used as an index into periodOptions. It must stay within
	 * 0..3 because cases 3 and 4 index the array with it directly.
	 */
	private int aTabIndex;
	private String[] aBottomTitles;
	/**
	 * The width of one column in legend and table A: a fifth of the screen width, for example 1080
	 * / 5 = 216 px. It fits a date column plus four data columns.
	 */
	private int aItemWidth;
	private int bTabIndex;
	private String[] bBottomTitles;
	/**
	 * Panel B splits the screen into thirds, for example 1080 / 3 = 360 px. This is the date
	 * column width; the other two columns share the remaining width.
	 */
	private int bItemWidth;
	private int cTabIndex;
	private String[] cBottomTitles;
	/**
	 * Panel C uses quarter-width columns, for example 1080 / 4 = 270 px, for a date column and
	 * three data columns.
	 */
	private int cItemWidth;
	private int dTabIndex;
	private String[] dBottomTitles;
	/**
	 * Panel D uses the same thirds layout as panel B, for example 360 px at a width of 1080.
	 */
	private int dItemWidth;

	/**
	 * The period lengths behind the four period buttons. They feed both the chart period and the
	 * adapters' row limits, and indexes 0..3 are read, so the array needs at least four entries.
	 */
	public final int[] periodOptions = AfterMarketSecuritiesStock.PERIODS;
	/**
	 * The latest parsed reply, shared by all four charts and adapters. It stays null until the
	 * first successful response, and each refresh message copies this reference into the target
	 * adapter.
	 */
	private StockQuote quoteData;
	/**
	 * Created only when composite is true; the root view and the four lists all pass their touch
	 * events to it.
	 */
	private GestureDetector gestureDetector;
	/**
	 * The row height of every table, 40dp in pixels. onCreate computes it and the adapters receive
	 * it through setColumnWidths.
	 */
	private int itemHeight;
	/**
	 * The vertical space left for chart and table after the switch icon offset, the period bar and
	 * the legend are subtracted. updateLayoutHeights computes it from rootView.getHeight().
	 */
	private int lastHeight;
	/**
	 * The chart container height in the split layout. It is half of lastHeight, or all of it when
	 * there is no table.
	 */
	private int upWindowHeight;
	private int downWindowHeight;
	/**
	 * 30dp when the legend row is shown and 0 otherwise. It is subtracted before lastHeight is
	 * split.
	 */
	private int bottomTitleHeight;

	/**
	 * The inflated fragment layout. The handler, the layout listener and every init method find
	 * their views through it, so it must be set before any of them runs.
	 */
	private View rootView;

	/**
	 * Bound to the Looper of the thread that creates the fragment. The what codes are: 0 top tab,
	 * 1 window touch, 2/5/8/11 period bar of A/B/C/D, 3/6/9/12 data refresh of A/B/C/D, and
	 * 4/7/10/13 layout of A/B/C/D.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Gives the selected top button the pressed background and primary text colour, and
			// shows only that panel's main layout. Only tabIndex is read, so any index above 2
			// selects panel D.
			case 0: {
				if (tabIndex == 0) {
					btnTabA.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					btnTabA.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
					btnTabB.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnTabB.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnTabC.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnTabC.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnTabD.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnTabD.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));

					rootView.findViewById(IdRes.a_main_layoyt).setVisibility(View.VISIBLE);
					rootView.findViewById(IdRes.b_main_layoyt).setVisibility(View.GONE);
					rootView.findViewById(IdRes.c_main_layoyt).setVisibility(View.GONE);
					rootView.findViewById(IdRes.d_main_layoyt).setVisibility(View.GONE);
				} else if (tabIndex == 1) {
					btnTabA.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnTabA.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnTabB.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					btnTabB.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
					btnTabC.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnTabC.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnTabD.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnTabD.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));

					rootView.findViewById(IdRes.a_main_layoyt).setVisibility(View.GONE);
					rootView.findViewById(IdRes.b_main_layoyt).setVisibility(View.VISIBLE);
					rootView.findViewById(IdRes.c_main_layoyt).setVisibility(View.GONE);
					rootView.findViewById(IdRes.d_main_layoyt).setVisibility(View.GONE);
				} else if (tabIndex == 2) {
					btnTabA.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnTabA.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnTabB.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnTabB.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnTabC.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					btnTabC.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
					btnTabD.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnTabD.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));

					rootView.findViewById(IdRes.a_main_layoyt).setVisibility(View.GONE);
					rootView.findViewById(IdRes.b_main_layoyt).setVisibility(View.GONE);
					rootView.findViewById(IdRes.c_main_layoyt).setVisibility(View.VISIBLE);
					rootView.findViewById(IdRes.d_main_layoyt).setVisibility(View.GONE);
				} else {
					btnTabA.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnTabA.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnTabB.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnTabB.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnTabC.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnTabC.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnTabD.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					btnTabD.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));

					rootView.findViewById(IdRes.a_main_layoyt).setVisibility(View.GONE);
					rootView.findViewById(IdRes.b_main_layoyt).setVisibility(View.GONE);
					rootView.findViewById(IdRes.c_main_layoyt).setVisibility(View.GONE);
					rootView.findViewById(IdRes.d_main_layoyt).setVisibility(View.VISIBLE);
				}
				return true;
			}
			// The bundle comes from onObserverNotify's oldData and must hold a "TOUCH " string.
			// When the stored "PAGE " equals the current page the branch is empty; otherwise
			// TOUCH_DOWN hides the whole fragment and any other value shows it again.
			case 1: {
				int page = config.getInt("PAGE ");
				if (page == FunctionUtil.getCurrentPage(config));
				else {
					if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN "))
						rootView.setVisibility(View.GONE);
					else
						rootView.setVisibility(View.VISIBLE);

				}
				return true;
			}
			// Highlights the selected period button of panel A; an index outside 0..2 highlights
			// the last one. In full screen the same index picks the chart period and the table row
			// limit; in compact mode both are forced to periodOptions[0].
			case 2: {
				if (aTabIndex == 0) {
					btnATab20.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					btnATab20.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
					btnATabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnATabSixty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnATabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnATabOneTwenty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnATabTwoFourty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnATabTwoFourty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				} else if (aTabIndex == 1) {
					btnATab20.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnATab20.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnATabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					btnATabSixty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
					btnATabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnATabOneTwenty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnATabTwoFourty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnATabTwoFourty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				} else if (aTabIndex == 2) {
					btnATab20.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnATab20.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnATabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnATabSixty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnATabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					btnATabOneTwenty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
					btnATabTwoFourty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnATabTwoFourty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				} else {
					btnATab20.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnATab20.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnATabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnATabSixty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnATabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnATabOneTwenty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnATabTwoFourty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					btnATabTwoFourty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
				}
				if (fullScreen) {
					if (aTabIndex == 0) {
						adapterA.setVisibleCount(periodOptions[0]);
						diagramA.setPeriod(periodOptions[0]);
					} else if (aTabIndex == 1) {
						adapterA.setVisibleCount(periodOptions[1]);
						diagramA.setPeriod(periodOptions[1]);
					} else if (aTabIndex == 2) {
						adapterA.setVisibleCount(periodOptions[2]);
						diagramA.setPeriod(periodOptions[2]);
					} else {
						adapterA.setVisibleCount(periodOptions[3]);
						diagramA.setPeriod(periodOptions[3]);
					}
				} else {
					adapterA.setVisibleCount(periodOptions[0]);
					diagramA.setPeriod(periodOptions[0]);
				}

				// setData recomputes visibleCount from aTabIndex by itself, so the count set above
				// is applied twice. notifyDataSetChanged then rebuilds the visible rows.
				adapterA.setData(quoteData);
				adapterA.notifyDataSetChanged();

				return true;
			}
			// Runs for each successful reply. The chart gets the period of the selected button in
			// full screen and periodOptions[0] otherwise, and the table receives the same
			// quoteData.
			case 3: {
				if (fullScreen)
					diagramA.setData(quoteData, periodOptions[aTabIndex]);
				else
					diagramA.setData(quoteData, periodOptions[0]);
				adapterA.setData(quoteData);
				adapterA.notifyDataSetChanged();

				return true;
			}
			// Lays out panel A after showATabData has hidden its parts and updated the shared
			// heights. There are three outcomes: full-screen list mode shows bar, chart, legend
			// and table; full-screen chart mode shows only legend and table; compact mode shows
			// only the chart.
			case 4: {
				setInOutTitles();
				// Defaults to the split layout when no Boolean arrives. The showXTabData methods
				// always supply isListMode.
				boolean showList = true;
				if (msg.obj == null);
				else
					showList = (Boolean) msg.obj;

				if (fullScreen) {
					if (showList) {
						diagramA.setPeriod(periodOptions[aTabIndex]);
						adapterA.setVisibleCount(periodOptions[aTabIndex]);
						adapterA.notifyDataSetChanged();
						// The 34dp bar height matches the 34dp that updateLayoutHeights subtracts,
						// so bar, chart, legend and table together fill the measured height.
						rootView.findViewById(IdRes.atab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity,
								34);
						rootView.findViewById(IdRes.atab_layout).requestLayout();
						rootView.findViewById(IdRes.atab_layout).postInvalidate();

						layoutATop.getLayoutParams().height = upWindowHeight;
						layoutATop.requestLayout();
						layoutATop.postInvalidate();

						layoutABottom.getLayoutParams().height = bottomTitleHeight;
						layoutABottom.requestLayout();
						layoutABottom.postInvalidate();

						listATab.getLayoutParams().height = downWindowHeight;
						listATab.requestLayout();
						listATab.postInvalidate();

						rootView.findViewById(IdRes.atab_layout).setVisibility(View.VISIBLE);
						layoutATop.setVisibility(View.VISIBLE);
						layoutABottom.setVisibility(View.VISIBLE);
						listATab.setVisibility(View.VISIBLE);
					} else {
						// Table-only layout: the row limit becomes periodOptions[3] whatever
						// button is selected, and the period bar and chart keep the GONE state set
						// by showATabData.
						adapterA.setVisibleCount(periodOptions[3]);

						adapterA.notifyDataSetChanged();

						layoutABottom.getLayoutParams().height = bottomTitleHeight;
						layoutABottom.requestLayout();
						layoutABottom.postInvalidate();

						// With WRAP_CONTENT the list sizes itself to its rows instead of to
						// downWindowHeight.
						listATab.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
						listATab.requestLayout();
						listATab.postInvalidate();

						layoutABottom.setVisibility(View.VISIBLE);
						listATab.setVisibility(View.VISIBLE);
					}
				} else {
					// In compact mode only the chart container becomes visible, and bar, legend
					// and table stay GONE. requestLayout and postInvalidate make the chart
					// remeasure and redraw with the reset period.
					diagramA.setPeriod(periodOptions[0]);
					diagramA.requestLayout();
					diagramA.postInvalidate();

					layoutATop.setVisibility(View.VISIBLE);
				}

				return true;
			}
			// Panel B's version of message 2: highlights B's period button, then sets B's row
			// limit and chart period from bTabIndex, or from periodOptions[0] in compact mode.
			case 5: {
				if (bTabIndex == 0) {
					btnBTab20.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					btnBTab20.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
					btnBTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnBTabSixty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnBTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnBTabOneTwenty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnBTabTwoFourty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnBTabTwoFourty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				} else if (bTabIndex == 1) {
					btnBTab20.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnBTab20.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnBTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					btnBTabSixty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
					btnBTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnBTabOneTwenty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnBTabTwoFourty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnBTabTwoFourty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				} else if (bTabIndex == 2) {
					btnBTab20.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnBTab20.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnBTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnBTabSixty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnBTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					btnBTabOneTwenty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
					btnBTabTwoFourty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnBTabTwoFourty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				} else {
					btnBTab20.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnBTab20.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnBTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnBTabSixty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnBTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnBTabOneTwenty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnBTabTwoFourty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					btnBTabTwoFourty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
				}
				if (fullScreen) {
					if (bTabIndex == 0) {
						adapterB.setVisibleCount(periodOptions[0]);
						diagramB.setPeriod(periodOptions[0]);
					} else if (bTabIndex == 1) {
						adapterB.setVisibleCount(periodOptions[1]);
						diagramB.setPeriod(periodOptions[1]);
					} else if (bTabIndex == 2) {
						adapterB.setVisibleCount(periodOptions[2]);
						diagramB.setPeriod(periodOptions[2]);
					} else {
						adapterB.setVisibleCount(periodOptions[3]);
						diagramB.setPeriod(periodOptions[3]);
					}
				} else {
					adapterB.setVisibleCount(periodOptions[0]);
					diagramB.setPeriod(periodOptions[0]);
				}
				adapterB.setData(quoteData);
				adapterB.notifyDataSetChanged();

				return true;
			}
			// Panel B's refresh after a reply. The period index follows the same full-screen rule
			// as panel A.
			case 6: {
				if (fullScreen)
					diagramB.setData(quoteData, periodOptions[bTabIndex]);
				else
					diagramB.setData(quoteData, periodOptions[0]);
				adapterB.setData(quoteData);
				adapterB.notifyDataSetChanged();

				return true;
			}
			// Panel B's version of message 4, with setOverTitles first choosing the chart titles
			// for the current mode.
			case 7: {
				setOverTitles();
				boolean showList = true;
				if (msg.obj == null);
				else
					showList = (Boolean) msg.obj;

				if (fullScreen) {
					if (showList) {
						diagramB.setPeriod(periodOptions[bTabIndex]);
						adapterB.setVisibleCount(periodOptions[bTabIndex]);
						adapterB.notifyDataSetChanged();
						rootView.findViewById(IdRes.btab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity,
								34);
						rootView.findViewById(IdRes.btab_layout).requestLayout();
						rootView.findViewById(IdRes.btab_layout).postInvalidate();

						layoutBTop.getLayoutParams().height = upWindowHeight;
						layoutBTop.requestLayout();
						layoutBTop.postInvalidate();

						layoutBBottom.getLayoutParams().height = bottomTitleHeight;
						layoutBBottom.requestLayout();
						layoutBBottom.postInvalidate();

						listBTab.getLayoutParams().height = downWindowHeight;
						listBTab.requestLayout();
						listBTab.postInvalidate();

						rootView.findViewById(IdRes.btab_layout).setVisibility(View.VISIBLE);
						layoutBTop.setVisibility(View.VISIBLE);
						layoutBBottom.setVisibility(View.VISIBLE);
						listBTab.setVisibility(View.VISIBLE);
					} else {
						adapterB.setVisibleCount(periodOptions[3]);

						adapterB.notifyDataSetChanged();

						layoutBBottom.getLayoutParams().height = bottomTitleHeight;
						layoutBBottom.requestLayout();
						layoutBBottom.postInvalidate();

						listBTab.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
						listBTab.requestLayout();
						listBTab.postInvalidate();

						layoutBBottom.setVisibility(View.VISIBLE);
						listBTab.setVisibility(View.VISIBLE);
					}
				} else {
					diagramB.setPeriod(periodOptions[0]);
					diagramB.requestLayout();
					diagramB.postInvalidate();

					layoutBTop.setVisibility(View.VISIBLE);
				}

				return true;
			}
			// Panel C's period bar message, driven by cTabIndex with the same compact-mode
			// fallback to periodOptions[0].
			case 8: {
				if (cTabIndex == 0) {
					btnCTab20.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					btnCTab20.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
					btnCTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnCTabSixty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnCTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnCTabOneTwenty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnCTabTwoFourty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnCTabTwoFourty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				} else if (cTabIndex == 1) {
					btnCTab20.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnCTab20.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnCTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					btnCTabSixty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
					btnCTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnCTabOneTwenty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnCTabTwoFourty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnCTabTwoFourty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				} else if (cTabIndex == 2) {
					btnCTab20.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnCTab20.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnCTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnCTabSixty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnCTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					btnCTabOneTwenty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
					btnCTabTwoFourty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnCTabTwoFourty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				} else {
					btnCTab20.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnCTab20.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnCTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnCTabSixty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnCTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnCTabOneTwenty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnCTabTwoFourty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					btnCTabTwoFourty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
				}
				if (fullScreen) {
					if (cTabIndex == 0) {
						adapterC.setVisibleCount(periodOptions[0]);
						diagramC.setPeriod(periodOptions[0]);
					} else if (cTabIndex == 1) {
						adapterC.setVisibleCount(periodOptions[1]);
						diagramC.setPeriod(periodOptions[1]);
					} else if (cTabIndex == 2) {
						adapterC.setVisibleCount(periodOptions[2]);
						diagramC.setPeriod(periodOptions[2]);
					} else {
						adapterC.setVisibleCount(periodOptions[3]);
						diagramC.setPeriod(periodOptions[3]);
					}
				} else {
					adapterC.setVisibleCount(periodOptions[0]);
					diagramC.setPeriod(periodOptions[0]);
				}
				adapterC.setData(quoteData);
				adapterC.notifyDataSetChanged();

				return true;
			}
			// Panel C's refresh after a reply.
			case 9: {
				if (fullScreen)
					diagramC.setData(quoteData, periodOptions[cTabIndex]);
				else
					diagramC.setData(quoteData, periodOptions[0]);
				adapterC.setData(quoteData);
				adapterC.notifyDataSetChanged();

				return true;
			}
			// Panel C's layout message. setOffsetTitles also switches the chart's vertical data
			// and text colours between full-screen and compact mode.
			case 10: {
				setOffsetTitles();
				boolean showList = true;
				if (msg.obj == null);
				else
					showList = (Boolean) msg.obj;

				if (fullScreen) {
					if (showList) {
						diagramC.setPeriod(periodOptions[cTabIndex]);
						adapterC.setVisibleCount(periodOptions[cTabIndex]);
						adapterC.notifyDataSetChanged();
						rootView.findViewById(IdRes.ctab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity,
								34);
						rootView.findViewById(IdRes.ctab_layout).requestLayout();
						rootView.findViewById(IdRes.ctab_layout).postInvalidate();

						layoutCTop.getLayoutParams().height = upWindowHeight;
						layoutCTop.requestLayout();
						layoutCTop.postInvalidate();

						layoutCBottom.getLayoutParams().height = bottomTitleHeight;
						layoutCBottom.requestLayout();
						layoutCBottom.postInvalidate();

						listCTab.getLayoutParams().height = downWindowHeight;
						listCTab.requestLayout();
						listCTab.postInvalidate();

						rootView.findViewById(IdRes.ctab_layout).setVisibility(View.VISIBLE);
						layoutCTop.setVisibility(View.VISIBLE);
						layoutCBottom.setVisibility(View.VISIBLE);
						listCTab.setVisibility(View.VISIBLE);
					} else {
						adapterC.setVisibleCount(periodOptions[3]);

						adapterC.notifyDataSetChanged();

						layoutCBottom.getLayoutParams().height = bottomTitleHeight;
						layoutCBottom.requestLayout();
						layoutCBottom.postInvalidate();

						listCTab.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
						listCTab.requestLayout();
						listCTab.postInvalidate();

						layoutCBottom.setVisibility(View.VISIBLE);
						listCTab.setVisibility(View.VISIBLE);
					}
				} else {
					diagramC.setPeriod(periodOptions[0]);
					diagramC.requestLayout();
					diagramC.postInvalidate();

					layoutCTop.setVisibility(View.VISIBLE);
				}

				return true;
			}
			// Panel D's period bar message, driven by dTabIndex.
			case 11: {
				if (dTabIndex == 0) {
					btnDTab20.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					btnDTab20.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
					btnDTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnDTabSixty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnDTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnDTabOneTwenty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnDTabTwoFourty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnDTabTwoFourty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				} else if (dTabIndex == 1) {
					btnDTab20.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnDTab20.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnDTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					btnDTabSixty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
					btnDTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnDTabOneTwenty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnDTabTwoFourty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnDTabTwoFourty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				} else if (dTabIndex == 2) {
					btnDTab20.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnDTab20.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnDTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnDTabSixty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnDTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					btnDTabOneTwenty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
					btnDTabTwoFourty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnDTabTwoFourty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				} else {
					btnDTab20.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnDTab20.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnDTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnDTabSixty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnDTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					btnDTabOneTwenty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
					btnDTabTwoFourty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					btnDTabTwoFourty.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
				}
				if (fullScreen) {
					if (dTabIndex == 0) {
						adapterD.setVisibleCount(periodOptions[0]);
						diagramD.setPeriod(periodOptions[0]);
					} else if (dTabIndex == 1) {
						adapterD.setVisibleCount(periodOptions[1]);
						diagramD.setPeriod(periodOptions[1]);
					} else if (dTabIndex == 2) {
						adapterD.setVisibleCount(periodOptions[2]);
						diagramD.setPeriod(periodOptions[2]);
					} else {
						adapterD.setVisibleCount(periodOptions[3]);
						diagramD.setPeriod(periodOptions[3]);
					}
				} else {
					adapterD.setVisibleCount(periodOptions[0]);
					diagramD.setPeriod(periodOptions[0]);
				}
				adapterD.setData(quoteData);
				adapterD.notifyDataSetChanged();

				return true;
			}
			// Panel D's refresh after a reply.
			case 12: {
				if (fullScreen)
					diagramD.setData(quoteData, periodOptions[dTabIndex]);
				else
					diagramD.setData(quoteData, periodOptions[0]);
				adapterD.setData(quoteData);
				adapterD.notifyDataSetChanged();

				return true;
			}
			// Panel D's layout message; setDTitles picks the chart titles for the current mode.
			case 13: {
				setDTitles();
				boolean showList = true;
				if (msg.obj == null);
				else
					showList = (Boolean) msg.obj;

				if (fullScreen) {
					if (showList) {
						diagramD.setPeriod(periodOptions[dTabIndex]);
						adapterD.setVisibleCount(periodOptions[dTabIndex]);
						adapterD.notifyDataSetChanged();
						rootView.findViewById(IdRes.dtab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity,
								34);
						rootView.findViewById(IdRes.dtab_layout).requestLayout();
						rootView.findViewById(IdRes.dtab_layout).postInvalidate();

						layoutDTop.getLayoutParams().height = upWindowHeight;
						layoutDTop.requestLayout();
						layoutDTop.postInvalidate();

						layoutDBottom.getLayoutParams().height = bottomTitleHeight;
						layoutDBottom.requestLayout();
						layoutDBottom.postInvalidate();

						listDTab.getLayoutParams().height = downWindowHeight;
						listDTab.requestLayout();
						listDTab.postInvalidate();

						rootView.findViewById(IdRes.dtab_layout).setVisibility(View.VISIBLE);
						layoutDTop.setVisibility(View.VISIBLE);
						layoutDBottom.setVisibility(View.VISIBLE);
						listDTab.setVisibility(View.VISIBLE);
					} else {
						adapterD.setVisibleCount(periodOptions[3]);

						adapterD.notifyDataSetChanged();

						layoutDBottom.getLayoutParams().height = bottomTitleHeight;
						layoutDBottom.requestLayout();
						layoutDBottom.postInvalidate();

						listDTab.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
						listDTab.requestLayout();
						listDTab.postInvalidate();

						layoutDBottom.setVisibility(View.VISIBLE);
						listDTab.setVisibility(View.VISIBLE);
					}
				} else {
					diagramD.setPeriod(periodOptions[0]);
					diagramD.requestLayout();
					diagramD.postInvalidate();

					layoutDTop.setVisibility(View.VISIBLE);
				}

				return true;
			}
			}
			// Returning false hands any other what code to the Handler's own handleMessage.
			return false;
		}
	});

	/**
	 * The parameter receives fullScreen from the showXTabData callers. rootView.getHeight() is 0
	 * before the first layout pass, which is why the first call waits for the global layout
	 * listener. Example at density 2 with a 1000 px root in split mode: 1000 - 48 - 68 - 60 = 824,
	 * so chart and table get 412 px each.
	 */
	private void updateLayoutHeights(boolean showList) {
		// 24dp is reserved at the top for the switch icon before the split is computed.
		int switchIconTop = (int) ViewUtil.dpToPx(activity, 24);
		if (showList) {
			bottomTitleHeight = (int) ViewUtil.dpToPx(activity, 30);
			lastHeight = (int) (rootView.getHeight() - switchIconTop - ViewUtil.dpToPx(activity, 34) - bottomTitleHeight);
			upWindowHeight = lastHeight / 2;
			// Subtracting instead of halving again gives any odd pixel to the table: lastHeight
			// 825 yields 412 for the chart and 413 for the table.
			downWindowHeight = lastHeight - upWindowHeight;
			switchIcon.setVisibility(View.VISIBLE);
		} else {
			// Without the legend the whole remainder goes to the chart, for example 1000 - 48 - 68
			// - 0 = 884 px. The switch icon is hidden, so there is no toggle in compact mode.
			bottomTitleHeight = 0;
			lastHeight = (int) (rootView.getHeight() - switchIconTop - ViewUtil.dpToPx(activity, 34) - bottomTitleHeight);
			upWindowHeight = lastHeight;
			downWindowHeight = 0;
			switchIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Receives the reply to requestData. Data is handed to the views only through handler
	 * messages, so chart and adapter updates run on the handler's thread.
	 */
	private TelegramCallback telegramCallback = new TelegramCallback() {

		@Override
		public void onResponse(TelegramResponse response) {
			// Data is accepted only when both status and errorCode are 0; any other result shows
			// the server's message in a toast and keeps the previous quoteData.
			if (response.status == 0 && response.errorCode == 0) {
				// quoteData is replaced before the four refresh messages are posted, so each
				// handler case reads the new reply.
				quoteData = ParserTelegram.parseSecurities(response.data);
				messageHandler.sendEmptyMessage(3);
				messageHandler.sendEmptyMessage(6);
				messageHandler.sendEmptyMessage(9);
				messageHandler.sendEmptyMessage(12);
			} else {
				ToastUtil.show(activity, response.message);
			}
		}

		@Override
		public void onTimeout() {
			// A timeout only shows a toast. No retry is made here, and the next request goes out
			// on the next onResume.
			ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
		}

	};

	/**
	 * In full screen the top titles are empty and the bottom ones come from single properties. In
	 * compact mode the first comma-separated entry of SECURITIES_STOCK_LEFT_TITLE becomes both
	 * left titles; split always returns at least one entry, so index 0 is there whenever the
	 * property exists.
	 */
	private void setInOutTitles() {
		if (fullScreen) {
			diagramA.setLeftTitles("", textProperties.getProperty("AFTERMARKET_NO_TITLE"));
			diagramA.setRightTitles("", textProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"));
		} else {
			String titles[] = textProperties.getProperty("SECURITIES_STOCK_LEFT_TITLE").split(",");
			diagramA.setLeftTitles(titles[0], titles[0]);
			diagramA.setRightTitles(textProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PRICE"),
					textProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"));
		}
	}

	/**
	 * In compact mode both entries of SECURITIES_STOCK_LEFT_TITLE are read, so the property needs
	 * at least two comma-separated parts there.
	 */
	private void setOverTitles() {
		if (fullScreen) {
			diagramB.setLeftTitles("", textProperties.getProperty("AFTERMARKET_NO_TITLE"));
			diagramB.setRightTitles("", textProperties.getProperty("AFTERMARKET_NO_TITLE"));
		} else {
			String titles[] = textProperties.getProperty("SECURITIES_STOCK_LEFT_TITLE").split(",");
			diagramB.setLeftTitles(titles[0], textProperties.getProperty("AFTERMARKET_NO_TITLE"));
			diagramB.setRightTitles(titles[1], textProperties.getProperty("AFTERMARKET_NO_TITLE"));
		}
	}

	/**
	 * Besides the titles, this decides whether chart C shows vertical data and which colours its
	 * left and right labels use. Compact mode reads two comma-separated entries of
	 * SECURITIES_C_LEFT_TITLE.
	 */
	private void setOffsetTitles() {
		if (fullScreen) {
			diagramC.setShowVerticalData(true);
			// Labels are 10dp; in full screen the left colour is a fixed ARGB int and the right
			// colour is the theme's first-line colour.
			diagramC.setLeftTextStyle((int) ViewUtil.dpToPx(activity, 10), -16736615);
			diagramC.setRightTextStyle((int) ViewUtil.dpToPx(activity, 10), ColorUtil.getColor(ThemeColors.LINE_FIRST));
			diagramC.setLeftTitles("", textProperties.getProperty("AFTERMARKET_NO_TITLE"));
			diagramC.setRightTitles("", textProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"));

		} else {
			diagramC.setShowVerticalData(false);
			diagramC.setLeftTextStyle((int) ViewUtil.dpToPx(activity, 10), ColorUtil.getColor(ThemeColors.LINE_FIRST));
			diagramC.setRightTextStyle((int) ViewUtil.dpToPx(activity, 10), -7378678);
			String titles[] = textProperties.getProperty("SECURITIES_C_LEFT_TITLE").split(",");
			diagramC.setLeftTitles(titles[0], textProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"));
			diagramC.setRightTitles(titles[1], "");

		}
	}

	/**
	 * The new period is saved before message 2 is posted, so it is restored the next time onCreate
	 * starts without saved state. The buttons and table change only when the handler runs the
	 * message, after this method returns.
	 */
	private void selectATab(int index) {
		PreferenceStore s = new PreferenceStore(activity);
		s.open();
		this.aTabIndex = index;

		s.putInt(SettingKeys.SECURITIES_A_TAB, index);
		Message msg = Message.obtain();
		msg.what = 2;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Same order as selectATab for panel B: set the field, persist it under SECURITIES_B_TAB, post
	 * message 5.
	 */
	private void selectBTab(int index) {
		PreferenceStore s = new PreferenceStore(activity);
		s.open();
		this.bTabIndex = index;

		s.putInt(SettingKeys.SECURITIES_B_TAB, index);
		Message msg = Message.obtain();
		msg.what = 5;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Panel C's version, persisted under SECURITIES_C_TAB and drawn by message 8.
	 */
	private void selectCTab(int index) {
		PreferenceStore s = new PreferenceStore(activity);
		s.open();
		this.cTabIndex = index;
		s.putInt(SettingKeys.SECURITIES_C_TAB, index);
		Message msg = Message.obtain();
		msg.what = 8;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Panel D's version, persisted under SECURITIES_D_TAB and drawn by message 11.
	 */
	private void selectDTab(int index) {
		PreferenceStore s = new PreferenceStore(activity);
		s.open();
		this.dTabIndex = index;
		s.putInt(SettingKeys.SECURITIES_D_TAB, index);
		Message msg = Message.obtain();
		msg.what = 11;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Entry point for the top tab buttons; clicks always pass true as showList.
	 */
	private void selectTab(int index) {
		setTab(index, true);
	}

	/**
	 * Persists the tab under SECURITIES_TAB and posts message 0. showList travels in msg.obj, but
	 * case 0 decides only from tabIndex.
	 */
	private void setTab(int index, boolean showList) {
		PreferenceStore s = new PreferenceStore(activity);
		s.open();
		this.tabIndex = index;
		s.putInt(SettingKeys.SECURITIES_TAB, index);
		Message msg = Message.obtain();
		msg.obj = showList;
		msg.what = 0;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Builds panel A. The period bar is set up first, then the chart container starts INVISIBLE,
	 * then the chart is configured with empty data, then the legend and table are built. The final
	 * selectATab persists the restored index again and posts message 2 to highlight it. rootView
	 * must already be inflated and the onCreate arrays loaded.
	 */
	private void initATab(LayoutInflater inflater, ViewGroup container) {
		rootView.findViewById(IdRes.a_main_layoyt).setBackgroundColor(ColorUtil.getColor(ThemeColors.BACKGROUND));

		// The bar starts visible only in full screen. showATabData later sets it to GONE and
		// message 4 decides whether it comes back.
		if (fullScreen)
			rootView.findViewById(IdRes.atab_layout).setVisibility(View.VISIBLE);
		else
			rootView.findViewById(IdRes.atab_layout).setVisibility(View.GONE);

		rootView.findViewById(IdRes.atab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 34);
		rootView.findViewById(IdRes.atab_layout).setBackgroundColor(ColorUtil.getColor(ThemeColors.BAR_BACKGROUND));

		btnATab20 = (DratetoButton) rootView.findViewById(IdRes.atab_twenty);
		// The new id replaces the layout id, and the click handler compares it with aTabIndex; ids
		// 0..3 line up with the periodOptions indexes.
		btnATab20.setId(0);
		btnATab20.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		// Each label is fitted into a quarter of the screen width, for example 270 px at a width
		// of 1080, using subTextSize and the secondary text colour.
		ViewUtil.setFitTextWithColor(btnATab20, subTitleNames[0], (int) (ViewUtil.getScreenWidth(activity) / 4f), subTextSize,
				ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
		btnATab20.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A click on the period already selected does nothing, so no preference write and
				// no redraw happen.
				if (aTabIndex != v.getId())
					selectATab(0);
			}
		});

		btnATabSixty = (DratetoButton) rootView.findViewById(IdRes.atab_sixty);
		btnATabSixty.setId(1);
		btnATabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		ViewUtil.setFitTextWithColor(btnATabSixty, subTitleNames[1], (int) (ViewUtil.getScreenWidth(activity) / 4f), subTextSize,
				ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
		btnATabSixty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (aTabIndex != v.getId())
					selectATab(1);
			}
		});

		btnATabOneTwenty = (DratetoButton) rootView.findViewById(IdRes.atab_one_twenty);
		btnATabOneTwenty.setId(2);
		btnATabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		ViewUtil.setFitTextWithColor(btnATabOneTwenty, subTitleNames[2], (int) (ViewUtil.getScreenWidth(activity) / 4f), subTextSize,
				ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
		btnATabOneTwenty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (aTabIndex != v.getId())
					selectATab(2);
			}
		});

		btnATabTwoFourty = (DratetoButton) rootView.findViewById(IdRes.atab_two_fourty);
		btnATabTwoFourty.setId(3);
		btnATabTwoFourty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		ViewUtil.setFitTextWithColor(btnATabTwoFourty, subTitleNames[3], (int) (ViewUtil.getScreenWidth(activity) / 4f), subTextSize,
				ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
		btnATabTwoFourty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (aTabIndex != v.getId())
					selectATab(3);
			}
		});

		layoutATop = (RelativeLayout) rootView.findViewById(IdRes.adiagram_layout);
		layoutATop.setBackgroundColor(ColorUtil.getColor(ThemeColors.BACKGROUND));
		// INVISIBLE keeps the container's space until showATabData sets it to GONE and message 4
		// makes it visible with its computed height.
		layoutATop.setVisibility(View.INVISIBLE);

		diagramA = (AfterMarketSecuritiesInOut) rootView.findViewById(IdRes.adiagram);
		// TYPES[0] is the chart kind for this panel; the second argument tells the chart which
		// mode it is drawn in.
		diagramA.setType(AfterMarketSecuritiesStock.TYPES[0], fullScreen);

		setInOutTitles();
		diagramA.setPeriodArray(periodOptions);

		// The chart starts with null data but the correct period, so it can draw before the first
		// reply arrives.
		if (fullScreen)
			diagramA.setData(null, periodOptions[aTabIndex]);
		else
			diagramA.setData(null, periodOptions[0]);

		layoutABottom = (LinearLayout) rootView.findViewById(IdRes.atitle_layout);
		layoutABottom.setBackgroundColor(ColorUtil.getColor(ThemeColors.BAR_BACKGROUND));
		layoutABottom.setVisibility(View.INVISIBLE);

		// 5dp is used both as the legend cells' top and bottom margin and as the right padding of
		// the last icon cell.
		int defaultMarginValue = (int) ViewUtil.dpToPx(activity, 5);
		View itemBottomTitleView;
		// All legend cells of panel A share this one params object, so each cell is aItemWidth
		// wide and lines up with the table columns, which use the same width.
		LinearLayout.LayoutParams itemBottomTitleParams = new LinearLayout.LayoutParams(aItemWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		itemBottomTitleParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		itemBottomTitleParams.setMargins(0, defaultMarginValue, 0, defaultMarginValue);
		// The legend cells follow the title index: 0 is plain text; 1 and 3 get a square marker
		// with a fixed colour; 2 and 4 get a circle in the first- and second-line theme colours.
		// Any further titles are plain text.
		for (int i = 0, i_len = aBottomTitles.length; i < i_len; i++) {
			if (i == 1) {
				itemBottomTitleView = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
				// The width is also written into the inflated cell's own params; addView then
				// attaches the cell with the shared params.
				itemBottomTitleView.getLayoutParams().width = aItemWidth;

				TextView icon = (TextView) itemBottomTitleView.findViewById(IdRes.icon);
				icon.setTextColor(-16738157);
				icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
				icon.setGravity(Gravity.CENTER);
				icon.setText(getString(StringIds.Square));

				TextView title = (TextView) itemBottomTitleView.findViewById(IdRes.text);
				title.setGravity(Gravity.CENTER);
				ViewUtil.setFitTextWithColor(title, aBottomTitles[i], aItemWidth, ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				layoutABottom.addView(itemBottomTitleView, itemBottomTitleParams);
			} else if (i == 2) {
				itemBottomTitleView = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
				itemBottomTitleView.getLayoutParams().width = aItemWidth;

				TextView icon = (TextView) itemBottomTitleView.findViewById(IdRes.icon);
				icon.setTextColor(ColorUtil.getColor(ThemeColors.LINE_FIRST));
				icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
				icon.setGravity(Gravity.CENTER);
				icon.setText(getString(StringIds.Circle));

				TextView title = (TextView) itemBottomTitleView.findViewById(IdRes.text);
				title.setGravity(Gravity.CENTER);
				// The text width leaves room for the 14dp marker and a 5dp gap. At density 2 with
				// 216 px columns that is 216 - 28 - 10 = 178 px.
				ViewUtil.setFitTextWithColor(title, aBottomTitles[i],
						(int) (aItemWidth - ViewUtil.dpToPx(activity, 14) - ViewUtil.dpToPx(activity, 5)), ViewUtil.dpToPx(activity,
								14), ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				layoutABottom.addView(itemBottomTitleView, itemBottomTitleParams);
			} else if (i == 3) {
				itemBottomTitleView = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
				itemBottomTitleView.getLayoutParams().width = aItemWidth;

				TextView icon = (TextView) itemBottomTitleView.findViewById(IdRes.icon);
				icon.setTextColor(-5286874);
				icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
				icon.setGravity(Gravity.CENTER);
				icon.setText(getString(StringIds.Square));

				TextView title = (TextView) itemBottomTitleView.findViewById(IdRes.text);
				title.setGravity(Gravity.CENTER);
				ViewUtil.setFitTextWithColor(title, aBottomTitles[i],
						(int) (aItemWidth - ViewUtil.dpToPx(activity, 14) - ViewUtil.dpToPx(activity, 5)), ViewUtil.dpToPx(activity,
								14), ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				layoutABottom.addView(itemBottomTitleView, itemBottomTitleParams);
			} else if (i == 4) {
				itemBottomTitleView = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
				itemBottomTitleView.getLayoutParams().width = aItemWidth;
				// The right padding keeps the last cell's text away from the screen edge.
				itemBottomTitleView.setPadding(0, 0, defaultMarginValue, 0);

				TextView icon = (TextView) itemBottomTitleView.findViewById(IdRes.icon);
				icon.setTextColor(ColorUtil.getColor(ThemeColors.LINE_SECOND));
				icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
				icon.setGravity(Gravity.CENTER);
				icon.setText(getString(StringIds.Circle));

				TextView title = (TextView) itemBottomTitleView.findViewById(IdRes.text);
				title.setGravity(Gravity.CENTER);
				ViewUtil.setFitTextWithColor(title, aBottomTitles[i],
						(int) (aItemWidth - ViewUtil.dpToPx(activity, 14) - ViewUtil.dpToPx(activity, 5)), ViewUtil.dpToPx(activity,
								14), ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				layoutABottom.addView(itemBottomTitleView, itemBottomTitleParams);
			} else {
				// Title 0 heads the date column, so it is a bare TextView of full column width
				// with no marker.
				TextView title = new TextView(activity);
				title.setGravity(Gravity.CENTER);
				ViewUtil.setFitTextWithColor(title, aBottomTitles[i], aItemWidth, ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				layoutABottom.addView(title, itemBottomTitleParams);
			}
		}

		listATab = (ListView) rootView.findViewById(IdRes.alistview);
		listATab.setVisibility(View.INVISIBLE);

		// The adapter starts without data, so getCount returns 0 until the first refresh message
		// supplies quoteData.
		adapterA = new TabAAdapter();
		adapterA.setData(null);
		adapterA.setColumnWidths(aItemWidth, itemHeight);
		listATab.setAdapter(adapterA);

		// Also runs when the saved index was restored from state; message 2 then highlights the
		// right button and sets the row limit.
		selectATab(aTabIndex);
	}

	/**
	 * Builds panel B like initATab but leaves the period bar's visibility to showBTabData and
	 * message 7. The chart also gets fixed label styles and line colours here.
	 */
	private void initBTab(LayoutInflater inflater, ViewGroup container) {
		rootView.findViewById(IdRes.b_main_layoyt).setBackgroundColor(ColorUtil.getColor(ThemeColors.BACKGROUND));

		rootView.findViewById(IdRes.btab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 34);
		rootView.findViewById(IdRes.btab_layout).setBackgroundColor(ColorUtil.getColor(ThemeColors.BAR_BACKGROUND));

		btnBTab20 = (DratetoButton) rootView.findViewById(IdRes.btab_twenty);
		btnBTab20.setId(0);
		btnBTab20.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		ViewUtil.setFitTextWithColor(btnBTab20, subTitleNames[0], (int) (ViewUtil.getScreenWidth(activity) / 4f), subTextSize,
				ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
		btnBTab20.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() != bTabIndex)
					selectBTab(0);
			}
		});

		btnBTabSixty = (DratetoButton) rootView.findViewById(IdRes.btab_sixty);
		btnBTabSixty.setId(1);
		btnBTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		ViewUtil.setFitTextWithColor(btnBTabSixty, subTitleNames[1], (int) (ViewUtil.getScreenWidth(activity) / 4f), subTextSize,
				ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
		btnBTabSixty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() != bTabIndex)
					selectBTab(1);
			}
		});

		btnBTabOneTwenty = (DratetoButton) rootView.findViewById(IdRes.btab_one_twenty);
		btnBTabOneTwenty.setId(2);
		btnBTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		ViewUtil.setFitTextWithColor(btnBTabOneTwenty, subTitleNames[2], (int) (ViewUtil.getScreenWidth(activity) / 4f), subTextSize,
				ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
		btnBTabOneTwenty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() != bTabIndex)
					selectBTab(2);
			}
		});

		btnBTabTwoFourty = (DratetoButton) rootView.findViewById(IdRes.btab_two_fourty);
		btnBTabTwoFourty.setId(3);
		btnBTabTwoFourty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		ViewUtil.setFitTextWithColor(btnBTabTwoFourty, subTitleNames[3], (int) (ViewUtil.getScreenWidth(activity) / 4f), subTextSize,
				ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
		btnBTabTwoFourty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() != bTabIndex)
					selectBTab(3);
			}
		});

		layoutBTop = (RelativeLayout) rootView.findViewById(IdRes.bdiagram_layout);
		layoutBTop.setBackgroundColor(ColorUtil.getColor(ThemeColors.BACKGROUND));
		layoutBTop.setVisibility(View.INVISIBLE);

		diagramB = (AfterMarketSecuritiesOver) rootView.findViewById(IdRes.bdiagram);
		// TYPES[1] is panel B's chart kind. The label colours set next match the colours of the
		// legend's circle markers.
		diagramB.setType(AfterMarketSecuritiesStock.TYPES[1], fullScreen);
		diagramB.setLeftTextStyle((int) ViewUtil.dpToPx(activity, 10), ColorUtil.getColor(ThemeColors.LINE_FIRST));
		diagramB.setRightTextStyle((int) ViewUtil.dpToPx(activity, 10), ColorUtil.getColor(ThemeColors.LINE_SECOND));
		setOverTitles();
		diagramB.setShowVerticalData(false);
		diagramB.setOtherTwoLineColor(ColorUtil.getColor(ThemeColors.LINE_FIRST));
		diagramB.setOtherThreeLineColor(ColorUtil.getColor(ThemeColors.LINE_SECOND));
		diagramB.setPeriodArray(periodOptions);

		if (fullScreen)
			diagramB.setData(null, periodOptions[bTabIndex]);
		else
			diagramB.setData(null, periodOptions[0]);

		layoutBBottom = (LinearLayout) rootView.findViewById(IdRes.btitle_layout);
		layoutBBottom.setBackgroundColor(ColorUtil.getColor(ThemeColors.BAR_BACKGROUND));
		layoutBBottom.setVisibility(View.INVISIBLE);

		int defaultMarginValue = (int) ViewUtil.dpToPx(activity, 5);
		View itemBottomTitleView;
		// Each cell gets its own params because widths differ: cell 0 uses bItemWidth, and cells 1
		// and 2 use (screen - bItemWidth) / 2, the same value as the adapter's offsetWidth. For
		// example (1080 - 360) / 2 = 360.
		for (int i = 0, i_len = bBottomTitles.length; i < i_len; i++) {
			LinearLayout.LayoutParams itemBottomTitleParams = null;
			TextView title;
			if (i == 1) {
				// This width matches the table's centre and right columns, so each legend label
				// sits above its data column.
				itemBottomTitleParams = new LinearLayout.LayoutParams((int) (ViewUtil.getScreenWidth(activity) - bItemWidth) / 2,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				itemBottomTitleParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				itemBottomTitleParams.setMargins(0, defaultMarginValue, 0, defaultMarginValue);
				itemBottomTitleView = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
				itemBottomTitleView.getLayoutParams().width = bItemWidth;

				TextView icon = (TextView) itemBottomTitleView.findViewById(IdRes.icon);
				icon.setTextColor(ColorUtil.getColor(ThemeColors.LINE_FIRST));
				icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
				icon.setGravity(Gravity.CENTER);
				icon.setText(getString(StringIds.Circle));

				title = (TextView) itemBottomTitleView.findViewById(IdRes.text);
				title.setGravity(Gravity.CENTER);
				ViewUtil.setFitTextWithColor(title, bBottomTitles[i], bItemWidth, ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				layoutBBottom.addView(itemBottomTitleView, itemBottomTitleParams);
			} else if (i == 2) {
				itemBottomTitleParams = new LinearLayout.LayoutParams((int) (ViewUtil.getScreenWidth(activity) - bItemWidth) / 2,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				itemBottomTitleParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				itemBottomTitleParams.setMargins(0, defaultMarginValue, 0, defaultMarginValue);
				itemBottomTitleView = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
				itemBottomTitleView.getLayoutParams().width = bItemWidth;
				itemBottomTitleView.setPadding(0, 0, defaultMarginValue, 0);

				TextView icon = (TextView) itemBottomTitleView.findViewById(IdRes.icon);
				icon.setTextColor(ColorUtil.getColor(ThemeColors.LINE_SECOND));
				icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
				icon.setGravity(Gravity.CENTER);
				icon.setText(getString(StringIds.Circle));

				title = (TextView) itemBottomTitleView.findViewById(IdRes.text);
				title.setGravity(Gravity.CENTER);
				// The second marker cell reserves 10dp for its marker and padding, for example 360
				// - 20 = 340 px at density 2.
				ViewUtil.setFitTextWithColor(title, bBottomTitles[i], (int) (bItemWidth - ViewUtil.dpToPx(activity, 10)),
						ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				layoutBBottom.addView(itemBottomTitleView, itemBottomTitleParams);
			} else {
				itemBottomTitleParams = new LinearLayout.LayoutParams(bItemWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				itemBottomTitleParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				itemBottomTitleParams.setMargins(0, defaultMarginValue, 0, defaultMarginValue);
				title = new TextView(activity);
				title.setGravity(Gravity.CENTER);
				ViewUtil.setFitTextWithColor(title, bBottomTitles[i], bItemWidth, ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				layoutBBottom.addView(title, itemBottomTitleParams);
			}
		}

		// The list starts INVISIBLE and empty; showBTabData and message 7 decide its visibility
		// and height.
		listBTab = (ListView) rootView.findViewById(IdRes.blistview);
		listBTab.setVisibility(View.INVISIBLE);
		adapterB = new TabBAdapter();
		adapterB.setData(null);
		adapterB.setColumnWidths(bItemWidth, itemHeight);
		listBTab.setAdapter(adapterB);

		selectBTab(bTabIndex);
	}

	/**
	 * Builds panel C. Its legend cells share one params object with cItemWidth, matching the four
	 * equal table columns.
	 */
	private void initCTab(LayoutInflater inflater, ViewGroup container) {
		rootView.findViewById(IdRes.c_main_layoyt).setBackgroundColor(ColorUtil.getColor(ThemeColors.BACKGROUND));

		rootView.findViewById(IdRes.ctab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 34);
		rootView.findViewById(IdRes.ctab_layout).setBackgroundColor(ColorUtil.getColor(ThemeColors.BAR_BACKGROUND));

		btnCTab20 = (DratetoButton) rootView.findViewById(IdRes.ctab_twenty);
		btnCTab20.setId(0);
		btnCTab20.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		ViewUtil.setFitTextWithColor(btnCTab20, subTitleNames[0], (int) (ViewUtil.getScreenWidth(activity) / 4f), subTextSize,
				ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
		btnCTab20.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (cTabIndex != v.getId())
					selectCTab(0);
			}
		});

		btnCTabSixty = (DratetoButton) rootView.findViewById(IdRes.ctab_sixty);
		btnCTabSixty.setId(1);
		btnCTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		ViewUtil.setFitTextWithColor(btnCTabSixty, subTitleNames[1], (int) (ViewUtil.getScreenWidth(activity) / 4f), subTextSize,
				ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
		btnCTabSixty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (cTabIndex != v.getId())
					selectCTab(1);
			}
		});

		btnCTabOneTwenty = (DratetoButton) rootView.findViewById(IdRes.ctab_one_twenty);
		btnCTabOneTwenty.setId(2);
		btnCTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		ViewUtil.setFitTextWithColor(btnCTabOneTwenty, subTitleNames[2], (int) (ViewUtil.getScreenWidth(activity) / 4f), subTextSize,
				ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
		btnCTabOneTwenty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (cTabIndex != v.getId())
					selectCTab(2);
			}
		});

		btnCTabTwoFourty = (DratetoButton) rootView.findViewById(IdRes.ctab_two_fourty);
		btnCTabTwoFourty.setId(3);
		btnCTabTwoFourty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		ViewUtil.setFitTextWithColor(btnCTabTwoFourty, subTitleNames[3], (int) (ViewUtil.getScreenWidth(activity) / 4f), subTextSize,
				ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
		btnCTabTwoFourty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (cTabIndex != v.getId())
					selectCTab(3);
			}
		});

		layoutCTop = (RelativeLayout) rootView.findViewById(IdRes.cdiagram_layout);
		layoutCTop.setBackgroundColor(ColorUtil.getColor(ThemeColors.BACKGROUND));
		layoutCTop.setVisibility(View.INVISIBLE);

		diagramC = (AfterMarketSecuritiesOffset) rootView.findViewById(IdRes.cdiagram);
		// The stock flag and TYPES[2] are set before setOffsetTitles so the chart is configured
		// for this panel before it gets titles and colours.
		diagramC.setIsStock(true);
		diagramC.setType(AfterMarketSecuritiesStock.TYPES[2], fullScreen);

		setOffsetTitles();
		diagramC.setOtherTwoLineColor(ColorUtil.getColor(ThemeColors.LINE_FIRST));
		diagramC.setPeriodArray(periodOptions);

		if (fullScreen)
			diagramC.setData(null, periodOptions[cTabIndex]);
		else
			diagramC.setData(null, periodOptions[0]);

		layoutCBottom = (LinearLayout) rootView.findViewById(IdRes.ctitle_layout);
		layoutCBottom.setBackgroundColor(ColorUtil.getColor(ThemeColors.BAR_BACKGROUND));
		layoutCBottom.setVisibility(View.INVISIBLE);

		int defaultMarginValue = (int) ViewUtil.dpToPx(activity, 5);
		View itemBottomTitleView;
		LinearLayout.LayoutParams itemBottomTitleParams = new LinearLayout.LayoutParams(cItemWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		itemBottomTitleParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		itemBottomTitleParams.setMargins(0, defaultMarginValue, 0, defaultMarginValue);
		// Cells 1 and 3 get markers, a fixed-colour square and a first-line circle; cells 0 and 2
		// are plain text.
		for (int i = 0, i_len = cBottomTitles.length; i < i_len; i++) {
			if (i == 1) {
				itemBottomTitleView = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
				itemBottomTitleView.getLayoutParams().width = cItemWidth;

				TextView icon = (TextView) itemBottomTitleView.findViewById(IdRes.icon);
				icon.setTextColor(-16738157);
				icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
				icon.setGravity(Gravity.CENTER);
				icon.setText(getString(StringIds.Square));

				TextView title = (TextView) itemBottomTitleView.findViewById(IdRes.text);
				title.setGravity(Gravity.CENTER);
				ViewUtil.setFitTextWithColor(title, cBottomTitles[i], cItemWidth, ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				layoutCBottom.addView(itemBottomTitleView, itemBottomTitleParams);
			} else if (i == 3) {
				itemBottomTitleView = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
				itemBottomTitleView.getLayoutParams().width = cItemWidth;
				itemBottomTitleView.setPadding(0, 0, defaultMarginValue, 0);

				TextView icon = (TextView) itemBottomTitleView.findViewById(IdRes.icon);
				icon.setTextColor(ColorUtil.getColor(ThemeColors.LINE_FIRST));
				icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
				icon.setGravity(Gravity.CENTER);
				icon.setText(getString(StringIds.Circle));

				TextView title = (TextView) itemBottomTitleView.findViewById(IdRes.text);

				title.setGravity(Gravity.CENTER);
				ViewUtil.setFitTextWithColor(title, cBottomTitles[i],
						(int) (cItemWidth - ViewUtil.dpToPx(activity, 14) - ViewUtil.dpToPx(activity, 5)), ViewUtil.dpToPx(activity,
								14), ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				layoutCBottom.addView(itemBottomTitleView, itemBottomTitleParams);
			} else {
				TextView title = new TextView(activity);
				title.setGravity(Gravity.CENTER);
				ViewUtil.setFitTextWithColor(title, cBottomTitles[i], cItemWidth, ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				layoutCBottom.addView(title, itemBottomTitleParams);
			}

		}

		listCTab = (ListView) rootView.findViewById(IdRes.clistview);
		listCTab.setVisibility(View.INVISIBLE);
		adapterC = new TabCAdapter();
		adapterC.setData(null);
		adapterC.setColumnWidths(cItemWidth, itemHeight);
		listCTab.setAdapter(adapterC);

		selectCTab(cTabIndex);
	}

	/**
	 * Builds panel D, whose legend mirrors panel B's: cell 0 uses dItemWidth, and cells 1 and 2
	 * use the half-remainder width that TabDAdapter uses as offsetWidth.
	 */
	private void initDTab(LayoutInflater inflater, ViewGroup container) {
		rootView.findViewById(IdRes.d_main_layoyt).setBackgroundColor(ColorUtil.getColor(ThemeColors.BACKGROUND));

		rootView.findViewById(IdRes.dtab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 34);
		rootView.findViewById(IdRes.dtab_layout).setBackgroundColor(ColorUtil.getColor(ThemeColors.BAR_BACKGROUND));

		btnDTab20 = (DratetoButton) rootView.findViewById(IdRes.dtab_twenty);
		btnDTab20.setId(0);
		btnDTab20.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		ViewUtil.setFitTextWithColor(btnDTab20, subTitleNames[0], (int) (ViewUtil.getScreenWidth(activity) / 4f), subTextSize,
				ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
		btnDTab20.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dTabIndex != v.getId())
					selectDTab(0);
			}
		});

		btnDTabSixty = (DratetoButton) rootView.findViewById(IdRes.dtab_sixty);
		btnDTabSixty.setId(1);
		btnDTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		ViewUtil.setFitTextWithColor(btnDTabSixty, subTitleNames[1], (int) (ViewUtil.getScreenWidth(activity) / 4f), subTextSize,
				ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
		btnDTabSixty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dTabIndex != v.getId())
					selectDTab(1);
			}
		});

		btnDTabOneTwenty = (DratetoButton) rootView.findViewById(IdRes.dtab_one_twenty);
		btnDTabOneTwenty.setId(2);
		btnDTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		ViewUtil.setFitTextWithColor(btnDTabOneTwenty, subTitleNames[2], (int) (ViewUtil.getScreenWidth(activity) / 4f), subTextSize,
				ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
		btnDTabOneTwenty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dTabIndex != v.getId())
					selectDTab(2);
			}
		});

		btnDTabTwoFourty = (DratetoButton) rootView.findViewById(IdRes.dtab_two_fourty);
		btnDTabTwoFourty.setId(3);
		btnDTabTwoFourty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		ViewUtil.setFitTextWithColor(btnDTabTwoFourty, subTitleNames[3], (int) (ViewUtil.getScreenWidth(activity) / 4f), subTextSize,
				ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
		btnDTabTwoFourty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dTabIndex != v.getId())
					selectDTab(3);
			}
		});

		layoutDTop = (RelativeLayout) rootView.findViewById(IdRes.ddiagram_layout);
		layoutDTop.setBackgroundColor(ColorUtil.getColor(ThemeColors.BACKGROUND));
		layoutDTop.setVisibility(View.INVISIBLE);

		diagramD = (AfterMarketSecuritiesProportion) rootView.findViewById(IdRes.ddiagram);
		diagramD.setIsStock(true);
		diagramD.setType(AfterMarketSecuritiesStock.TYPES[3], fullScreen);

		// Unlike panel C, panel D sets its label styles only here; setDTitles changes just the
		// titles.
		diagramD.setShowVerticalData(false);
		diagramD.setLeftTextStyle((int) ViewUtil.dpToPx(activity, 10), ColorUtil.getColor(ThemeColors.LINE_FIRST));
		diagramD.setRightTextStyle((int) ViewUtil.dpToPx(activity, 10), -7378678);
		setDTitles();
		diagramD.setOtherTwoLineColor(ColorUtil.getColor(ThemeColors.LINE_FIRST));
		diagramD.setPeriodArray(periodOptions);

		if (fullScreen)
			diagramD.setData(null, periodOptions[dTabIndex]);
		else
			diagramD.setData(null, periodOptions[0]);

		layoutDBottom = (LinearLayout) rootView.findViewById(IdRes.dtitle_layout);
		layoutDBottom.setBackgroundColor(ColorUtil.getColor(ThemeColors.BAR_BACKGROUND));
		layoutDBottom.setVisibility(View.INVISIBLE);
		int defaultMarginValue = (int) ViewUtil.dpToPx(activity, 5);
		View itemBottomTitleView;
		for (int i = 0, i_len = dBottomTitles.length; i < i_len; i++) {
			LinearLayout.LayoutParams itemBottomTitleParams = null;
			TextView title;
			if (i == 1) {
				itemBottomTitleParams = new LinearLayout.LayoutParams((int) (ViewUtil.getScreenWidth(activity) - dItemWidth) / 2,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				itemBottomTitleParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				itemBottomTitleParams.setMargins(0, defaultMarginValue, 0, defaultMarginValue);
				itemBottomTitleView = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
				itemBottomTitleView.getLayoutParams().width = dItemWidth;

				TextView icon = (TextView) itemBottomTitleView.findViewById(IdRes.icon);
				icon.setTextColor(ColorUtil.getColor(ThemeColors.LINE_FIRST));
				icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
				icon.setGravity(Gravity.CENTER);
				icon.setText(getString(StringIds.Circle));

				title = (TextView) itemBottomTitleView.findViewById(IdRes.text);
				title.setGravity(Gravity.CENTER);
				ViewUtil.setFitTextWithColor(title, dBottomTitles[i], dItemWidth, ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				layoutDBottom.addView(itemBottomTitleView, itemBottomTitleParams);
			} else if (i == 2) {
				itemBottomTitleParams = new LinearLayout.LayoutParams((int) (ViewUtil.getScreenWidth(activity) - dItemWidth) / 2,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				itemBottomTitleParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				itemBottomTitleParams.setMargins(0, defaultMarginValue, 0, defaultMarginValue);
				itemBottomTitleView = inflater.inflate(LayoutIds.item_securities_center_bottom_title, container, false);
				itemBottomTitleView.getLayoutParams().width = dItemWidth;
				itemBottomTitleView.setPadding(0, 0, defaultMarginValue, 0);

				TextView icon = (TextView) itemBottomTitleView.findViewById(IdRes.icon);
				// Cell 2 uses a dash marker in the dashed-line colour, unlike panel B's circle.
				icon.setTextColor(ColorUtil.getColor(ThemeColors.LINE_DASH));
				icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
				icon.setGravity(Gravity.CENTER);
				icon.setText(getString(StringIds.Dash));

				title = (TextView) itemBottomTitleView.findViewById(IdRes.text);
				title.setGravity(Gravity.CENTER);
				ViewUtil.setFitTextWithColor(title, dBottomTitles[i], (int) (dItemWidth - ViewUtil.dpToPx(activity, 10)),
						ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				layoutDBottom.addView(itemBottomTitleView, itemBottomTitleParams);
			} else {
				itemBottomTitleParams = new LinearLayout.LayoutParams(dItemWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				itemBottomTitleParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				itemBottomTitleParams.setMargins(0, defaultMarginValue, 0, defaultMarginValue);
				title = new TextView(activity);
				title.setGravity(Gravity.CENTER);
				ViewUtil.setFitTextWithColor(title, dBottomTitles[i], dItemWidth, ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
				layoutDBottom.addView(title, itemBottomTitleParams);
			}
		}

		listDTab = (ListView) rootView.findViewById(IdRes.dlistview);
		listDTab.setVisibility(View.INVISIBLE);
		adapterD = new TabDAdapter();
		adapterD.setData(null);
		adapterD.setColumnWidths(dItemWidth, itemHeight);
		listDTab.setAdapter(adapterD);

		selectDTab(dTabIndex);
	}

	/**
	 * Both modes read two comma-separated entries of SECURITIES_D_LEFT_TITLE; in full screen the
	 * top-left title is empty, and the right side always shows the price title on top.
	 */
	private void setDTitles() {
		if (fullScreen) {
			String titles[] = textProperties.getProperty("SECURITIES_D_LEFT_TITLE").split(",");
			diagramD.setLeftTitles("", titles[1]);
			diagramD.setRightTitles(textProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PRICE"), "");
		} else {
			String titles[] = textProperties.getProperty("SECURITIES_D_LEFT_TITLE").split(",");
			diagramD.setLeftTitles(titles[0], titles[1]);
			diagramD.setRightTitles(textProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PRICE"), "");
		}
	}

	/**
	 * Hides every part of panel A, resets the chart type, then recomputes the shared heights. The
	 * posted message 4 brings back only the parts the current mode shows. Each showXTabData call
	 * recomputes the same shared heights, so calling all four in a row is harmless.
	 */
	private void showATabData(boolean hasEnoughSpace) {
		rootView.findViewById(IdRes.atab_layout).setVisibility(View.GONE);
		layoutATop.setVisibility(View.GONE);
		layoutABottom.setVisibility(View.GONE);
		listATab.setVisibility(View.GONE);
		switchIcon.setVisibility(View.GONE);

		diagramA.setType(AfterMarketSecuritiesStock.TYPES[0], hasEnoughSpace);
		updateLayoutHeights(hasEnoughSpace);

		// isListMode is boxed when the message is built, so a toggle made before the handler runs
		// does not change this message.
		Message msg = Message.obtain();
		msg.obj = isListMode; // 列表模式
		msg.what = 4;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Panel B's relayout: hide, retype, recompute heights, then post message 7.
	 */
	private void showBTabData(boolean hasEnoughSpace) {
		rootView.findViewById(IdRes.btab_layout).setVisibility(View.GONE);
		layoutBTop.setVisibility(View.GONE);
		layoutBBottom.setVisibility(View.GONE);
		listBTab.setVisibility(View.GONE);
		switchIcon.setVisibility(View.GONE);

		diagramB.setType(AfterMarketSecuritiesStock.TYPES[1], hasEnoughSpace);
		updateLayoutHeights(hasEnoughSpace);

		Message msg = Message.obtain();
		msg.obj = isListMode; // 列表模式
		msg.what = 7;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Panel C's relayout, ending in message 10.
	 */
	private void showCTabData(boolean hasEnoughSpace) {
		rootView.findViewById(IdRes.ctab_layout).setVisibility(View.GONE);
		layoutCTop.setVisibility(View.GONE);
		layoutCBottom.setVisibility(View.GONE);
		listCTab.setVisibility(View.GONE);
		switchIcon.setVisibility(View.GONE);

		diagramC.setType(AfterMarketSecuritiesStock.TYPES[2], hasEnoughSpace);
		updateLayoutHeights(hasEnoughSpace);

		Message msg = Message.obtain();
		msg.obj = isListMode; // 列表模式
		msg.what = 10;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Panel D's relayout, ending in message 13.
	 */
	private void showDTabData(boolean hasEnoughSpace) {
		rootView.findViewById(IdRes.dtab_layout).setVisibility(View.GONE);
		layoutDTop.setVisibility(View.GONE);
		layoutDBottom.setVisibility(View.GONE);
		listDTab.setVisibility(View.GONE);
		switchIcon.setVisibility(View.GONE);

		diagramD.setType(AfterMarketSecuritiesStock.TYPES[3], hasEnoughSpace);
		updateLayoutHeights(hasEnoughSpace);

		Message msg = Message.obtain();
		msg.obj = isListMode; // 列表模式
		msg.what = 13;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Only a composite fragment reacts here. For build 3, Medium enables full screen and reports
	 * the FunctionCode to the parent with request code 1; Simple disables it and reports with 111
	 * and the Area value as result code. This runs after onCreateView, so the change takes effect
	 * through the later global-layout and handler passes that read fullScreen.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!composite)
			return;

		if (GlobalConfig.buildNumber == 3) {
			if (config.getBoolean("Medium")) {
				fullScreen = true;
				Intent intent = new Intent();
				intent.putExtra("FunctionCode", config.getString("FunctionCode"));
				getParentFragment().onActivityResult(1, 0, intent);
			} else if (config.getBoolean("Simple")) {
				fullScreen = false;
				Intent intent = new Intent();
				intent.putExtra("FunctionCode", config.getString("FunctionCode"));
				getParentFragment().onActivityResult(111, config.getInt("Area"), intent);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		textProperties = PropertyLoader.loadMessages(activity);
		configProperties = PropertyLoader.loadConfig(activity);

		// A fresh start loads texts, sizes and persisted indexes; a recreation restores every
		// field from the bundle written by onSaveState.
		if (null == savedInstanceState) {
			PreferenceStore s = new PreferenceStore(activity);
			s.open();
			titleNames = textProperties.getProperty("SECURITIES_STOCK_TITLE_NAMES").split(",");
			titleCodes = textProperties.getProperty("SECURITIES_STOCK_TITLE_CODES").split(",");
			topTextSize = (int) ViewUtil.dpToPx(activity, 14);
			// Each stored index defaults to 0, the first tab or period, when nothing has been
			// saved yet.
			tabIndex = s.getInt(SettingKeys.SECURITIES_TAB, 0);
			isListMode = true;// 列表模式
			idCode = "";
			fullScreen = false;
			subTitleNames = textProperties.getProperty("SECURITIES_SUB_TOP_TITLE_NAMES").split(",");
			subTitleCodes = textProperties.getProperty("SECURITIES_SUB_TOP_TITLE_CODES").split(",");
			subTextSize = (int) ViewUtil.dpToPx(activity, 14);
			itemHeight = (int) ViewUtil.dpToPx(activity, 40);

			aTabIndex = s.getInt(SettingKeys.SECURITIES_A_TAB, 0);
			aBottomTitles = textProperties.getProperty("SECURITIES_STOCK_A_SUB_BOTTOM_TITLE_NAMES").split(",");
			// Column widths are fixed here from the screen width and restored as saved values, so
			// they are not recomputed after a recreation.
			aItemWidth = (int) (ViewUtil.getScreenWidth(activity) / 5f);

			bTabIndex = s.getInt(SettingKeys.SECURITIES_B_TAB, 0);
			bBottomTitles = textProperties.getProperty("SECURITIES_STOCK_B_SUB_BOTTOM_TITLE_NAMES").split(",");
			bItemWidth = (int) (ViewUtil.getScreenWidth(activity) / 3f);

			cTabIndex = s.getInt(SettingKeys.SECURITIES_C_TAB, 0);
			cBottomTitles = textProperties.getProperty("SECURITIES_STOCK_C_SUB_BOTTOM_TITLE_NAMES").split(",");
			cItemWidth = (int) (ViewUtil.getScreenWidth(activity) / 4f);

			dTabIndex = s.getInt(SettingKeys.SECURITIES_D_TAB, 0);
			dBottomTitles = textProperties.getProperty("SECURITIES_STOCK_D_SUB_BOTTOM_TITLE_NAMES").split(",");
			dItemWidth = (int) (ViewUtil.getScreenWidth(activity) / 3f);
		} else {
			// These keys must match onSaveState exactly, including the spellings "titlteNames" and
			// "subtitlteNames"; a key that does not match yields null or 0.
			titleNames = savedInstanceState.getStringArray("titlteNames");
			titleCodes = savedInstanceState.getStringArray("titleCodes");
			topTextSize = savedInstanceState.getInt("topTabTextSize");
			tabIndex = savedInstanceState.getInt("tabIndex");
			isListMode = savedInstanceState.getBoolean("isListIcon");
			idCode = savedInstanceState.getString("idCode");
			fullScreen = savedInstanceState.getBoolean("isFullScreen");
			subTitleNames = savedInstanceState.getStringArray("subtitlteNames");
			subTitleCodes = savedInstanceState.getStringArray("subtitleCodes");
			subTextSize = savedInstanceState.getInt("subtopTabTextSize");
			itemHeight = savedInstanceState.getInt("itemHeight");
			lastHeight = savedInstanceState.getInt("lastHeight");
			upWindowHeight = savedInstanceState.getInt("upWindowHeight");
			downWindowHeight = savedInstanceState.getInt("downWindowHeight");
			bottomTitleHeight = savedInstanceState.getInt("bottomTitleHeight");

			aTabIndex = savedInstanceState.getInt("atabIndex");
			aItemWidth = savedInstanceState.getInt("aitemWidth");
			aBottomTitles = savedInstanceState.getStringArray("abottomTitle");
			bTabIndex = savedInstanceState.getInt("btabIndex");
			bItemWidth = savedInstanceState.getInt("bitemWidth");
			bBottomTitles = savedInstanceState.getStringArray("bbottomTitle");

			cTabIndex = savedInstanceState.getInt("ctabIndex");
			cItemWidth = savedInstanceState.getInt("citemWidth");
			cBottomTitles = savedInstanceState.getStringArray("cbottomTitle");

			dTabIndex = savedInstanceState.getInt("dtabIndex");
			dItemWidth = savedInstanceState.getInt("ditemWidth");
			dBottomTitles = savedInstanceState.getStringArray("dbottomTitle");
		}
	}

	/**
	 * This fragment does nothing before a telegram event is sent.
	 */
	@Override
	protected void onPrepare(TelegramEvent te) {
	}

	/**
	 * The order matters: the top bar and switch icon come first, setTab posts message 0, the four
	 * init methods build the panels, and a one-time layout listener performs the first
	 * height-based relayout. Composite fragments also register observers and the double-tap
	 * detector.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		pendingListener = true;
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(LayoutIds.fragment_securities_layout, container, false);
		rootView.setBackgroundColor(ColorUtil.getColor(ThemeColors.BAR_BACKGROUND));

		rootView.findViewById(IdRes.tab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 34);
		rootView.findViewById(IdRes.tab_layout).setBackgroundColor(ColorUtil.getColor(ThemeColors.BAR_BACKGROUND));

		btnTabA = (DratetoButton) rootView.findViewById(IdRes.tab_a);
		// The id now equals this tab's index, so the click check compares it with tabIndex.
		btnTabA.setId(0);
		btnTabA.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		// Each top label is fitted into a quarter of the screen width at topTextSize.
		ViewUtil.setFitTextWithColor(btnTabA, titleNames[0], (int) (ViewUtil.getScreenWidth(activity) / 4f), topTextSize,
				ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
		btnTabA.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (tabIndex != v.getId()) {
					selectTab(0);
				}
			}
		});

		btnTabB = (DratetoButton) rootView.findViewById(IdRes.tab_b);
		btnTabB.setId(1);
		btnTabB.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		ViewUtil.setFitTextWithColor(btnTabB, titleNames[1], (int) (ViewUtil.getScreenWidth(activity) / 4f), topTextSize,
				ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
		btnTabB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() != tabIndex) {
					selectTab(1);
				}
			}
		});

		btnTabC = (DratetoButton) rootView.findViewById(IdRes.tab_c);
		btnTabC.setId(2);
		btnTabC.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		ViewUtil.setFitTextWithColor(btnTabC, titleNames[2], (int) (ViewUtil.getScreenWidth(activity) / 4f), topTextSize,
				ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
		btnTabC.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() != tabIndex) {
					selectTab(2);
				}
			}
		});

		btnTabD = (DratetoButton) rootView.findViewById(IdRes.tab_d);
		btnTabD.setId(3);
		btnTabD.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		ViewUtil.setFitTextWithColor(btnTabD, titleNames[3], (int) (ViewUtil.getScreenWidth(activity) / 4f), topTextSize,
				ColorUtil.getColor(ThemeColors.TEXT_SECONDARY));
		btnTabD.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() != tabIndex) {
					selectTab(3);
				}
			}
		});
		// In compact mode the icon starts hidden; updateLayoutHeights changes its visibility again
		// after layout.
		switchIcon = (ImageView) rootView.findViewById(IdRes.icon_diagram_list_switch);
		if (fullScreen)
			switchIcon.setVisibility(View.VISIBLE);
		else
			switchIcon.setVisibility(View.GONE);

		switchIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 34);
		switchIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 34);

		// The icon reflects the current mode: the list image in list mode, the diagram image
		// otherwise.
		if (isListMode)
			switchIcon.setImageResource(DrawableRes.icon_list);
		else
			switchIcon.setImageResource(DrawableRes.icon_diagram);

		switchIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Flipping the mode rebuilds all four panels, not just the visible one, so
				// switching tabs later shows the same mode. The click already arrives on the UI
				// thread, so runOnUiThread runs the block immediately.
				isListMode = !isListMode;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (isListMode)
							switchIcon.setImageResource(DrawableRes.icon_list);
						else
							switchIcon.setImageResource(DrawableRes.icon_diagram);

						showATabData(fullScreen);
						showBTabData(fullScreen);
						showCTabData(fullScreen);
						showDTabData(fullScreen);
					}
				});
			}
		});

		// Message 0 runs after this method returns, by which time the init calls below have set up
		// every view it touches. Passing false here makes no difference, because case 0 does not
		// read it.
		setTab(tabIndex, false);

		initATab(inflater, container);
		initBTab(inflater, container);
		initCTab(inflater, container);
		initDTab(inflater, container);

		// The listener removes itself, so heights are computed once, from the first real
		// measurement; the removal method was renamed in API 16, hence the version check.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= 16) {
					rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

				showATabData(fullScreen);
				showBTabData(fullScreen);
				showCTabData(fullScreen);
				showDTabData(fullScreen);
			}
		});

		// Only composite fragments listen for window changes and touches and take double taps.
		// onDestroyView unregisters both observer types under the same condition.
		if (composite) {
			config.getInt("STATUS", 0);

			ObserverRegistry.INSTANCE.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
			ObserverRegistry.INSTANCE.register(this, EnumSet.ObserverType.WINDOW_TOUCH);

			// One detector serves the root and all four lists, so a double tap anywhere in the
			// fragment reaches DoubleTapListener.
			gestureDetector = new GestureDetector(activity, new DoubleTapListener());
			rootView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
			listATab.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
			listBTab.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
			listCTab.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
			listDTab.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});

		}
		return rootView;
	}

	/**
	 * Writes every restorable field under the keys onCreate reads back. Views, adapters and
	 * quoteData are not saved; the next onResume requests the data again.
	 */
	@Override
	public void onSaveState(Bundle outState) {
		super.onSaveState(outState);

		outState.putStringArray("titlteNames", titleNames);
		outState.putStringArray("titleCodes", titleCodes);
		outState.putInt("topTabTextSize", topTextSize);
		outState.putInt("tabIndex", tabIndex);
		outState.putBoolean("isListIcon", isListMode);
		outState.putString("idCode", idCode);
		outState.putBoolean("isFullScreen", fullScreen);
		outState.putStringArray("subtitlteNames", subTitleNames);
		outState.putStringArray("subtitleCodes", subTitleCodes);
		outState.putInt("subtopTabTextSize", subTextSize);
		outState.putInt("lastHeight", lastHeight);
		outState.putInt("upWindowHeight", upWindowHeight);
		outState.putInt("downWindowHeight", downWindowHeight);
		outState.putInt("bottomTitleHeight", bottomTitleHeight);
		outState.putInt("itemHeight", itemHeight);

		outState.putInt("atabIndex", aTabIndex);
		outState.putInt("aitemWidth", aItemWidth);
		outState.putStringArray("abottomTitle", aBottomTitles);
		outState.putInt("btabIndex", bTabIndex);
		outState.putInt("bitemWidth", bItemWidth);
		outState.putStringArray("bbottomTitle", bBottomTitles);
		outState.putInt("ctabIndex", cTabIndex);
		outState.putInt("citemWidth", cItemWidth);
		outState.putStringArray("cbottomTitle", cBottomTitles);
		outState.putInt("dtabIndex", dTabIndex);
		outState.putInt("ditemWidth", dItemWidth);
		outState.putStringArray("dbottomTitle", dBottomTitles);
	}

	/**
	 * Pending messages are dropped so the handler cannot touch views after they are gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		host.release();
		messageHandler.removeCallbacksAndMessages(null);
		if (composite) {
			ObserverRegistry.INSTANCE.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
			ObserverRegistry.INSTANCE.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
		}
	}

	/**
	 * Each resume requests data for the current idCode, which may still be "" if no stock has been
	 * set.
	 */
	@Override
	public void onResume() {
		requestData(idCode);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * A negative id from send means the request was not sent; it is shown as a toast through
	 * getResourceText, and telegramCallback is not called for it.
	 */
	private void requestData(String code) {
		int errorId = PublishTelegram.getInstance().send(RequestBuilder.getInstance().buildSecuritiesRequest(code),
				telegramCallback);

		if (errorId < 0)
			ToastUtil.show(activity, getResourceText(errorId));
	}

	/**
	 * A null stockItem.code becomes "", so requestData never receives null.
	 */
	@Override
	public void setStockItem(STKItem stockItem) {
		// Only the field changes; nothing is requested until the next onResume.
		if (stockItem.code != null) {
			idCode = stockItem.code;
		} else {
			idCode = "";
		}
	}

	/**
	 * Any notification puts the fragment back in list mode and rebuilds all four panels. A
	 * WINDOW_TOUCH notification also posts message 1 with oldData, which decides whether the
	 * fragment hides.
	 */
	@Override
	public void onObserverNotify(EnumSet.ObserverType type, Bundle data, Bundle oldData) {
		isListMode = true;
		showATabData(fullScreen);
		showBTabData(fullScreen);
		showCTabData(fullScreen);
		showDTabData(fullScreen);

		if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
			data.getInt("AFTER_STATUS");

		} else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
			// The touch bundle is handed to case 1, which reads its "TOUCH " entry.
			Message msg = new Message();
			msg.what = 1;
			msg.setData(oldData);
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * Turns a double tap on the fragment into a window-size request to the parent or to observers.
	 */
	private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Returning true for the down event lets the touch listeners report it as handled, so the
		 * view keeps receiving the rest of the gesture and a double tap can be recognised.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		/**
		 * With buildNumber 3, the Simple flag picks which getParentFragment().onActivityResult call is made. Otherwise the
		 * current FRAME is broadcast as NOTIFICATION_WINDOW_CHANGE, and nothing is sent when FRAME
		 * is absent. Either way the event is reported as consumed.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent event) {
			if (GlobalConfig.buildNumber == 3) {
				if (config.getBoolean("Simple"))
					getParentFragment().onActivityResult(100, config.getInt("Area"), null);
				else
					getParentFragment().onActivityResult(101, 0, null);
			} else {
				String current = config.getString("FRAME");
				if (current == null)
					return true;

				Bundle data = new Bundle();
				data.putString("FRAME", current);
				ObserverRegistry.INSTANCE.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, data, null);
			}

			return true;
		}

		/**
		 * Also claims the events that follow inside a double tap.
		 */
		@Override
		public boolean onDoubleTapEvent(MotionEvent event) {
			return true;
		}

	}

	// ====================================== A table =================================================
	/**
	 * 像素位置請去參考 item_securities_a_layout
	 */
	private class TabAHolder {
		/**
		 * Caches the five text cells of one table A row, so a recycled row view is filled without
		 * further findViewById calls.
		 */
		TextView dateView; // 日期的view
		TextView dataAView;
		TextView dataBView;
		TextView dataCView;
		TextView dataDView;
	}

	/**
	 * The table behind panel A. It shows at most visibleCount rows from the start of
	 * quoteData.rows, and each column is columnWidth wide.
	 */
	private class TabAAdapter extends BaseAdapter {
		private int visibleCount = 20;// 可見的行數
		private StockQuote quoteData;
		private int columnWidth;// 每格的寬度
		private int rowHeight; // 每格的高度

		/**
		 * A new data reference always resets visibleCount from aTabIndex in full screen, or to
		 * periodOptions[0] in compact mode. A row limit set earlier by setVisibleCount therefore
		 * lasts only until the next setData.
		 */
		public void setData(StockQuote timetickData) {
			this.quoteData = timetickData;

			if (fullScreen) {
				if (aTabIndex == 0)
					setVisibleCount(periodOptions[0]);
				else if (aTabIndex == 1)
					setVisibleCount(periodOptions[1]);
				else if (aTabIndex == 2)
					setVisibleCount(periodOptions[2]);
				else
					setVisibleCount(periodOptions[3]);
			} else {
				setVisibleCount(periodOptions[0]);
			}
		}

		public void setVisibleCount(int amount) {
			visibleCount = amount;
		}

		public void setColumnWidths(int width, int height) {
			columnWidth = width;
			rowHeight = height;
		}

		/**
		 * Returns the smaller of visibleCount and the row count, or 0 without data. For example,
		 * 50 rows with a limit of 20 gives 20, and 12 rows gives 12.
		 */
		@Override
		public int getCount() {
			if (quoteData != null && quoteData.rows != null) {
				if (visibleCount >= quoteData.rows.size())
					return quoteData.rows.size();
				else
					return visibleCount;
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// The ListView only asks for positions below getCount, so quoteData and rows are
			// non-null whenever this runs.
			return quoteData.rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TabAHolder holder;
			View view;
			// A new row is inflated and sized once; recycled rows reuse the holder stored in the
			// tag.
			if (convertView == null) {
				holder = new TabAHolder();
				view = activity.getLayoutInflater().inflate(LayoutIds.item_securities_a_layout, parent, false);
				view.setBackgroundColor(ColorUtil.getColor(ThemeColors.BACKGROUND));
				// Each new row gets the fixed rowHeight from setColumnWidths, so every table row
				// has the same height.
				view.getLayoutParams().height = rowHeight;

				holder.dateView = (TextView) view.findViewById(IdRes.date);
				holder.dateView.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
				holder.dateView.getLayoutParams().width = columnWidth;
				holder.dateView.getLayoutParams().height = rowHeight;
				holder.dateView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

				holder.dataAView = (TextView) view.findViewById(IdRes.data_a);
				holder.dataAView.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
				holder.dataAView.getLayoutParams().width = columnWidth;
				holder.dataAView.getLayoutParams().height = rowHeight;
				// Data cells are right-aligned and the date cell is centred.
				holder.dataAView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

				holder.dataBView = (TextView) view.findViewById(IdRes.data_b);
				holder.dataBView.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
				holder.dataBView.getLayoutParams().width = columnWidth;
				holder.dataBView.getLayoutParams().height = rowHeight;
				holder.dataBView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

				holder.dataCView = (TextView) view.findViewById(IdRes.data_c);
				holder.dataCView.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
				holder.dataCView.getLayoutParams().width = columnWidth;
				holder.dataCView.getLayoutParams().height = rowHeight;
				holder.dataCView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

				holder.dataDView = (TextView) view.findViewById(IdRes.data_d);
				holder.dataDView.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
				holder.dataDView.getLayoutParams().width = columnWidth;
				holder.dataDView.getLayoutParams().height = rowHeight;
				holder.dataDView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (TabAHolder) view.getTag();
			}
			// Clearing first keeps a recycled row from showing the previous row's text if fitting
			// the new text fails to set it.
			holder.dateView.setText("");
			holder.dataAView.setText("");
			holder.dataBView.setText("");
			holder.dataCView.setText("");
			holder.dataDView.setText("");

			// Both branches fill the date and the four inOut fields of the same QuoteRow, each
			// fitted to columnWidth at 14dp.
			if (quoteData.alternateFormat) {
				ViewUtil.setFitText(holder.dateView, ((QuoteRow) getItem(position)).date, columnWidth,
						ViewUtil.dpToPx(activity, 14));
				ViewUtil.setFitText(holder.dataAView, ((QuoteRow) getItem(position)).inOutFirst, columnWidth,
						ViewUtil.dpToPx(activity, 14));
				ViewUtil.setFitText(holder.dataBView, ((QuoteRow) getItem(position)).inOutSecond, columnWidth,
						ViewUtil.dpToPx(activity, 14));
				ViewUtil.setFitText(holder.dataCView, ((QuoteRow) getItem(position)).inOutThird, columnWidth,
						ViewUtil.dpToPx(activity, 14));
				ViewUtil.setFitText(holder.dataDView, ((QuoteRow) getItem(position)).inOutFourth, columnWidth,
						ViewUtil.dpToPx(activity, 14));
			} else {
				ViewUtil.setFitText(holder.dateView, ((QuoteRow) getItem(position)).date, columnWidth,
						ViewUtil.dpToPx(activity, 14));
				ViewUtil.setFitText(holder.dataAView, ((QuoteRow) getItem(position)).inOutFirst, columnWidth,
						ViewUtil.dpToPx(activity, 14));
				ViewUtil.setFitText(holder.dataBView, ((QuoteRow) getItem(position)).inOutSecond, columnWidth,
						ViewUtil.dpToPx(activity, 14));
				ViewUtil.setFitText(holder.dataCView, ((QuoteRow) getItem(position)).inOutThird, columnWidth,
						ViewUtil.dpToPx(activity, 14));
				ViewUtil.setFitText(holder.dataDView, ((QuoteRow) getItem(position)).inOutFourth, columnWidth,
						ViewUtil.dpToPx(activity, 14));
			}

			return view;
		}
	}

	// ====================================== A table =================================================

	// ====================================== B table =================================================
	/**
	 * 像素位置請去參考 item_securities_right_layout
	 */
	private class TabBHolder {
		/**
		 * Holds the three text cells of a table B row, using the right-layout row that panel D
		 * also uses.
		 */
		TextView dateView; // 日期的view
		TextView centerView;
		TextView rightView;
	}

	/**
	 * The table behind panel B: one date column of columnWidth and two columns of offsetWidth,
	 * which together span the screen width.
	 */
	private class TabBAdapter extends BaseAdapter {
		private int visibleCount = 20;// 可見的行數
		private StockQuote quoteData;
		private int columnWidth;// 每格的寬度
		private int rowHeight; // 每格的高度
		private int offsetWidth;

		/**
		 * Resets visibleCount from bTabIndex the same way TabAAdapter.setData does from aTabIndex.
		 */
		public void setData(StockQuote timetickData) {
			this.quoteData = timetickData;

			if (fullScreen) {
				if (bTabIndex == 0)
					setVisibleCount(periodOptions[0]);
				else if (bTabIndex == 1)
					setVisibleCount(periodOptions[1]);
				else if (bTabIndex == 2)
					setVisibleCount(periodOptions[2]);
				else
					setVisibleCount(periodOptions[3]);
			} else {
				setVisibleCount(periodOptions[0]);
			}
		}

		public void setVisibleCount(int amount) {
			visibleCount = amount;
		}

		public void setColumnWidths(int width, int height) {
			columnWidth = width;
			// The two data columns share the width the date column leaves, for example (1080 -
			// 360) / 2 = 360 px, matching the legend built in initBTab.
			offsetWidth = (int) (ViewUtil.getScreenWidth(activity) - columnWidth) / 2;
			rowHeight = height;
		}

		@Override
		public int getCount() {
			// Returns the smaller of the row limit and the row count, or 0 before data arrives.
			if (quoteData != null && quoteData.rows != null) {
				if (visibleCount >= quoteData.rows.size())
					return quoteData.rows.size();
				else
					return visibleCount;
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return quoteData.rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TabBHolder holder;
			View view;
			if (convertView == null) {
				holder = new TabBHolder();
				view = activity.getLayoutInflater().inflate(LayoutIds.item_securities_right_layout, parent, false);
				view.setBackgroundColor(ColorUtil.getColor(ThemeColors.BACKGROUND));
				view.getLayoutParams().height = rowHeight;

				holder.dateView = (TextView) view.findViewById(IdRes.date);
				holder.dateView.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
				holder.dateView.getLayoutParams().width = columnWidth;
				holder.dateView.getLayoutParams().height = rowHeight;
				holder.dateView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

				holder.centerView = (TextView) view.findViewById(IdRes.center);
				holder.centerView.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
				holder.centerView.getLayoutParams().width = offsetWidth;
				holder.centerView.getLayoutParams().height = rowHeight;
				holder.centerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

				holder.rightView = (TextView) view.findViewById(IdRes.right);
				holder.rightView.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
				holder.rightView.getLayoutParams().width = offsetWidth;
				holder.rightView.getLayoutParams().height = rowHeight;
				holder.rightView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (TabBHolder) view.getTag();
			}
			holder.dateView.setText("");
			holder.centerView.setText("");
			holder.rightView.setText("");

			// The date text is fitted to the fragment's bItemWidth, which is the same value passed
			// to setColumnWidths. The centre and right cells show overCenter and overRight.
			if (quoteData.alternateFormat) {
				ViewUtil.setFitText(holder.dateView, ((QuoteRow) getItem(position)).date, bItemWidth,
						ViewUtil.dpToPx(activity, 14));
				ViewUtil.setFitText(holder.centerView, ((QuoteRow) getItem(position)).overCenter, offsetWidth,
						ViewUtil.dpToPx(activity, 14));
				ViewUtil.setFitText(holder.rightView, ((QuoteRow) getItem(position)).overRight, offsetWidth,
						ViewUtil.dpToPx(activity, 14));

			} else {
				ViewUtil.setFitText(holder.dateView, ((QuoteRow) getItem(position)).date, bItemWidth,
						ViewUtil.dpToPx(activity, 14));
				ViewUtil.setFitText(holder.centerView, ((QuoteRow) getItem(position)).overCenter, offsetWidth,
						ViewUtil.dpToPx(activity, 14));
				ViewUtil.setFitText(holder.rightView, ((QuoteRow) getItem(position)).overRight, offsetWidth,
						ViewUtil.dpToPx(activity, 14));
			}

			return view;
		}
	}

	// ====================================== B table =================================================
	// ====================================== C table =================================================
	/**
	 * 像素位置請去參考 item_securities_center_layout
	 */
	private class TabCHolder {
		/**
		 * Holds the four text cells of a table C row: the date and three data columns.
		 */
		TextView dateView; // 日期的view
		TextView leftView;
		TextView centerView;
		TextView rightView;
	}

	/**
	 * The table behind panel C, with four equal columns of columnWidth.
	 */
	private class TabCAdapter extends BaseAdapter {
		private int visibleCount = 20;// 可見的行數
		private StockQuote quoteData;
		private int columnWidth;// 每格的寬度
		private int rowHeight; // 每格的高度

		/**
		 * Resets visibleCount from cTabIndex, with periodOptions[0] in compact mode.
		 */
		public void setData(StockQuote timetickData) {
			this.quoteData = timetickData;

			if (fullScreen) {
				if (cTabIndex == 0)
					setVisibleCount(periodOptions[0]);
				else if (cTabIndex == 1)
					setVisibleCount(periodOptions[1]);
				else if (cTabIndex == 2)
					setVisibleCount(periodOptions[2]);
				else
					setVisibleCount(periodOptions[3]);
			} else {
				setVisibleCount(periodOptions[0]);
			}
		}

		public void setVisibleCount(int amount) {
			visibleCount = amount;
		}

		public void setColumnWidths(int width, int height) {
			columnWidth = width;
			rowHeight = height;
		}

		@Override
		public int getCount() {
			// Returns the smaller of the row limit and the row count, or 0 before data arrives.
			if (quoteData != null && quoteData.rows != null) {
				if (visibleCount >= quoteData.rows.size())
					return quoteData.rows.size();
				else
					return visibleCount;
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return quoteData.rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TabCHolder holder;
			View view;
			if (convertView == null) {
				holder = new TabCHolder();
				view = activity.getLayoutInflater().inflate(LayoutIds.item_securities_center_layout, parent, false);
				view.setBackgroundColor(ColorUtil.getColor(ThemeColors.BACKGROUND));
				view.getLayoutParams().height = rowHeight;

				holder.dateView = (TextView) view.findViewById(IdRes.date);
				holder.dateView.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
				holder.dateView.getLayoutParams().width = columnWidth;
				holder.dateView.getLayoutParams().height = rowHeight;
				holder.dateView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

				holder.leftView = (TextView) view.findViewById(IdRes.left);
				holder.leftView.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
				holder.leftView.getLayoutParams().width = columnWidth;
				holder.leftView.getLayoutParams().height = rowHeight;
				holder.leftView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

				holder.centerView = (TextView) view.findViewById(IdRes.center);
				holder.centerView.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
				holder.centerView.getLayoutParams().width = columnWidth;
				holder.centerView.getLayoutParams().height = rowHeight;
				holder.centerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

				holder.rightView = (TextView) view.findViewById(IdRes.right);
				holder.rightView.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
				holder.rightView.getLayoutParams().width = columnWidth;
				holder.rightView.getLayoutParams().height = rowHeight;
				holder.rightView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (TabCHolder) view.getTag();
			}

			holder.dateView.setText("");
			holder.leftView.setText("");
			holder.centerView.setText("");
			holder.rightView.setText("");

			// alternateFormat selects the offsetAlt fields. Otherwise the offset fields are shown,
			// and the right cell shows overCenter with the percent text from
			// SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT appended.
			if (quoteData.alternateFormat) {
				ViewUtil.setFitText(holder.dateView, ((QuoteRow) getItem(position)).date, columnWidth,
						ViewUtil.dpToPx(activity, 14));
				ViewUtil.setFitText(holder.leftView, ((QuoteRow) getItem(position)).offsetAltLeft, columnWidth,
						ViewUtil.dpToPx(activity, 14));
				ViewUtil.setFitText(holder.centerView, ((QuoteRow) getItem(position)).offsetAltCenter, columnWidth,
						ViewUtil.dpToPx(activity, 14));
				ViewUtil.setFitText(holder.rightView, ((QuoteRow) getItem(position)).offsetAltRight, columnWidth,
						ViewUtil.dpToPx(activity, 14));

			} else {
				ViewUtil.setFitText(holder.dateView, ((QuoteRow) getItem(position)).date, columnWidth,
						ViewUtil.dpToPx(activity, 14));
				ViewUtil.setFitText(holder.leftView, ((QuoteRow) getItem(position)).offsetLeft, columnWidth,
						ViewUtil.dpToPx(activity, 14));
				ViewUtil.setFitText(holder.centerView, ((QuoteRow) getItem(position)).offsetCenter, columnWidth,
						ViewUtil.dpToPx(activity, 14));
				ViewUtil.setFitText(holder.rightView, (((QuoteRow) getItem(position)).overCenter + textProperties
						.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT")), columnWidth,
						ViewUtil.dpToPx(activity, 14));
			}

			return view;
		}
	}

	// ====================================== C table =================================================
	// ====================================== D table =================================================
	/**
	 * 像素位置請去參考 item_securities_right_layout
	 */
	private class TabDHolder {
		/**
		 * Holds the date, centre and right cells of a table D row.
		 */
		TextView dateView; // 日期的view
		TextView centerView;
		TextView rightView;
	}

	/**
	 * The table behind panel D, laid out like table B: a date column of columnWidth and two
	 * columns of offsetWidth.
	 */
	private class TabDAdapter extends BaseAdapter {
		private int visibleCount = 20;// 可見的行數
		private StockQuote quoteData;
		private int columnWidth;// 每格的寬度
		private int rowHeight; // 每格的高度
		private int offsetWidth;

		/**
		 * Resets visibleCount from dTabIndex, with periodOptions[0] in compact mode.
		 */
		public void setData(StockQuote timetickData) {
			this.quoteData = timetickData;

			if (fullScreen) {
				if (dTabIndex == 0)
					setVisibleCount(periodOptions[0]);
				else if (dTabIndex == 1)
					setVisibleCount(periodOptions[1]);
				else if (dTabIndex == 2)
					setVisibleCount(periodOptions[2]);
				else
					setVisibleCount(periodOptions[3]);
			} else {
				setVisibleCount(periodOptions[0]);
			}
		}

		public void setVisibleCount(int amount) {
			visibleCount = amount;
		}

		public void setColumnWidths(int width, int height) {
			columnWidth = width;
			// Computed exactly as in TabBAdapter, for example (1080 - 360) / 2 = 360 px, so the
			// columns line up with the legend from initDTab.
			offsetWidth = (int) (ViewUtil.getScreenWidth(activity) - columnWidth) / 2;
			rowHeight = height;
		}

		@Override
		public int getCount() {
			// Returns the smaller of the row limit and the row count, or 0 before data arrives.
			if (quoteData != null && quoteData.rows != null) {
				if (visibleCount >= quoteData.rows.size())
					return quoteData.rows.size();
				else
					return visibleCount;
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return quoteData.rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TabDHolder holder;
			View view;
			if (convertView == null) {
				holder = new TabDHolder();
				view = activity.getLayoutInflater().inflate(LayoutIds.item_securities_right_layout, parent, false);
				view.setBackgroundColor(ColorUtil.getColor(ThemeColors.BACKGROUND));
				view.getLayoutParams().height = rowHeight;

				holder.dateView = (TextView) view.findViewById(IdRes.date);
				holder.dateView.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
				holder.dateView.getLayoutParams().width = columnWidth;
				holder.dateView.getLayoutParams().height = rowHeight;
				holder.dateView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

				holder.centerView = (TextView) view.findViewById(IdRes.center);
				holder.centerView.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
				holder.centerView.getLayoutParams().width = offsetWidth;
				holder.centerView.getLayoutParams().height = rowHeight;
				holder.centerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

				holder.rightView = (TextView) view.findViewById(IdRes.right);
				holder.rightView.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_PRIMARY));
				holder.rightView.getLayoutParams().width = offsetWidth;
				holder.rightView.getLayoutParams().height = rowHeight;
				holder.rightView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (TabDHolder) view.getTag();
			}
			holder.dateView.setText("");
			holder.centerView.setText("");
			holder.rightView.setText("");

			// alternateFormat shows proportionAltCenter and offsetAltLeft. Otherwise the centre
			// cell shows overRight with the percent suffix and the right cell shows offsetLeft.
			// The date uses dItemWidth, the value given to setColumnWidths.
			if (quoteData.alternateFormat) {
				ViewUtil.setFitText(holder.dateView, ((QuoteRow) getItem(position)).date, dItemWidth,
						ViewUtil.dpToPx(activity, 14));
				ViewUtil.setFitText(holder.centerView, ((QuoteRow) getItem(position)).proportionAltCenter, offsetWidth,
						ViewUtil.dpToPx(activity, 14));
				ViewUtil.setFitText(holder.rightView, ((QuoteRow) getItem(position)).offsetAltLeft, offsetWidth,
						ViewUtil.dpToPx(activity, 14));

			} else {
				ViewUtil.setFitText(holder.dateView, ((QuoteRow) getItem(position)).date, dItemWidth,
						ViewUtil.dpToPx(activity, 14));
				ViewUtil.setFitText(holder.centerView, (((QuoteRow) getItem(position)).overRight + textProperties
						.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT")), offsetWidth,
						ViewUtil.dpToPx(activity, 14));
				ViewUtil.setFitText(holder.rightView, ((QuoteRow) getItem(position)).offsetLeft, offsetWidth,
						ViewUtil.dpToPx(activity, 14));
			}

			return view;
		}

	}

	// ====================================== D table =================================================
}
