/*
 * Displays a stock's profitability figures as charts and a list, switching between an income tab
 * and a pay tab. A tab click either reuses the NativeProfitLoss cached for the current
 * subjectPercentIndex or sends a telegram query. percentCallback or amountCallback parses the
 * reply, stores it in percentProfitLoss or amountProfitLoss and posts a what=0 message.
 * messageHandler then applies the tab, function item and season choices to trendChart,
 * profitRateChart and the ChartAdapter list. Those choices persist through preference keys that
 * restoreState reads and the click handlers write, and onDataLoaded replays the current tab's
 * click to start loading.
 */
package com.drateto.function.dividend;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.StringIds;
import com.drateto.function.dividend.adapter.ChartAdapter;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeProfitLoss;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;

import com.drateto.network.TelegramResponse;

import java.util.ArrayList;

/**
 * Relies on members it inherits from NativePage: activity, host, textProperties, configProperties,
 * noDataText and the preference get/put helpers. restoreState has to run before createView,
 * because createView indexes functionItems with the restored selectedFunctionIndex and styles the
 * buttons from the restored flags.
 */
public class ProfitAbilityFragment extends NativePage {
    /**
     * Also the prefix of this page's own preference keys, so changing the class name leaves the
     * values saved under the old keys unread.
     */
    private static String TAG = ProfitAbilityFragment.class.getSimpleName();
    /**
     * Gates the Log.d calls; when false they are skipped entirely.
     */
    private static boolean DEBUG = false;

    private View rootView;
    private LinearLayout contentLayout;
    private ListView listView;
    /**
     * listAdapter is what listView shows after createView; handler case 0 replaces it with
     * chartAdapter once data arrives.
     */
    private ProfitLossAdapter listAdapter;
    private ChartAdapter chartAdapter;
    private TextView selectorText;
    /**
     * Compound drawables swapped at selectorText's right edge: closeDrawable while functionPopup
     * is showing, openDrawable after it is dismissed.
     */
    private Drawable openDrawable, closeDrawable;
    /**
     * Containers for the two charts: trendLayout holds trendChart for the income tab, and
     * profitRateLayout holds profitRateChart for the pay tab.
     */
    private LinearLayout profitRateLayout, trendLayout;
    private com.drateto.widget.chart.FinanceChartView profitRateChart, trendChart;
    private DratetoButton incomeButton, payButton;
    private ImageView chartSwitchIcon;
    private RelativeLayout chartSwitchBackground;
    private PopupWindow detailPopup;
    /**
     * functionPopup is anchored to selectorText and seasonPopup to seasonTitle; their rows come
     * from FunctionItemAdapter and SeasonTimeAdapter.
     */
    private ListPopupWindow functionPopup, seasonPopup;
    /**
     * Split from comma-separated config properties. functionItems is indexed by
     * selectedFunctionIndex, which is read with an upper bound of maxFunctionIndex (1), so that
     * property needs at least two entries.
     */
    private String[] functionItems, seasonItems;
    private LinearLayout fourSeasonTitleLayout;
    private RelativeLayout seasonTitleLayout;
    private TextView seasonTitle, grossMarginTitle, operatingMarginTitle, preTaxMarginTitle,
            postTaxMarginTitle, epsTitle, assetReturnTitle, equityReturnTitle;
    private View seasonArrowIcon;
    private String stockId;
    /**
     * Parsed results for the current stock. The callbacks fill one of them depending on
     * subjectPercentIndex, tab clicks reuse a non-null one instead of sending a new request, and
     * onItemSelected2 clears both so a new stock is fetched afresh.
     */
    private NativeProfitLoss percentProfitLoss, amountProfitLoss;
    /**
     * Row labels for ProfitLossAdapter, taken from STOCK_PROFIT_ABILITY_PROFIT on the income tab
     * and STOCK_PROFIT_ABILITY_PAY on the pay tab; each row position indexes this array.
     */
    private String[] abilityLabels;

    /**
     * Read from preferences with an upper bound of 1. It chooses which cache field a response
     * fills and which one the popups pass to the handler. Both tab clicks and onDataLoaded reset
     * it to 0 and persist it.
     */
    private int subjectPercentIndex;

    /**
     * Which entries of ProfitLossAdapter's items feed its first, second and third value columns;
     * item1Index also sets the row count. The defaults 0, 1 and 2 are overridden from preferences
     * in restoreState.
     */
    private int item1Index = 0;
    private int item2Index = 1;
    private int item3Index = 2;

    /**
     * Selected period in the season popup, passed to chartAdapter on each refresh. Its preference
     * key carries no TAG prefix, unlike this page's other keys, and it is read with bounds 0 and
     * 4.
     */
    protected int seasonIndex = 0;

    /**
     * Default and upper bound handed to getIntPrefLimited when reading subjectPercentIndex.
     */
    private int defaultSubjectPercentIndex = 0;
    private int maxSubjectPercentIndex = 1;

    /**
     * Which functionItems entry is active; 0 and 1 pick different NativeProfitLoss lists for the
     * charts and in getProfitLossItems.
     */
    private int selectedFunctionIndex;
    /**
     * Default and upper bound handed to getIntPrefLimited when reading selectedFunctionIndex.
     */
    private int defaultFunctionIndex = 0;
    private int maxFunctionIndex = 1;

    /**
     * When true the handler hides both chart layouts; when false it shows the one for the current
     * tab. The switch icon mirrors it: b_btn_swlist_small_n for true, b_btn_swchart_small_n for
     * false.
     */
    private boolean showChart = false;
    private boolean defaultShowChart = false;

    /**
     * True selects the income tab: trendChart, the five margin and EPS title columns, and
     * incomeChartColors. False selects the pay tab: profitRateChart, the two return titles, and
     * payChartColors.
     */
    private boolean incomeTabSelected = true;
    private boolean defaultIncomeTab = true;

    /**
     * Highlighted row and bar, or -1 for none. Chart touches, list row clicks and chartAdapter
     * clicks set it; tab, function and season changes reset it to -1.
     */
    private int selectedLineIndex = -1;
    /**
     * Five colors in the same order as the income title columns' colors. ProfitLossAdapter indexes
     * it by row position on the income tab, so that tab's rows must stay within five.
     */
    private int incomeChartColors[] = {0xFFFFAF00, 0xFFA9C413, 0xFFE64D3E,
            0xFF7A50A4, 0xFF0C8BCF};
    /**
     * Two colors matching assetReturnTitle and equityReturnTitle, indexed by row position on the
     * pay tab.
     */
    private int payChartColors[] = {0xFFFFAF00, 0xFF0C8BCF};

    /**
     * Reply handler for requestPercentProfitLoss. Both branches end by posting what=0 to
     * messageHandler; a null obj there only reveals the content layout, so a timeout or failure
     * leaves the charts and caches as they were.
     */
    private com.drateto.network.TelegramCallback percentCallback = new com.drateto.network.TelegramCallback() {
        @Override
        public void onTimeout() {
            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = messageHandler.obtainMessage();
            msg.what = 0;
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onResponse(TelegramResponse telegramData) {
            // Progress is dismissed before the result check, so neither the failure branch nor the
            // success branch leaves the indicator up.
            host.dismissProgress();
            // Treated as failure when either code is nonzero or "000" is not found past position 0
            // of content's text.
            if (telegramData.resultCode != 0
                    || telegramData.errorCode != 0
                    || new String(telegramData.content).indexOf("000") <= 0) {
                ToastUtil.showMessage(activity, telegramData.message);
                Message msg = messageHandler.obtainMessage();
                msg.what = 0;
                messageHandler.sendMessage(msg);
                return;
            } else {
                NativeProfitLoss nProfitLoss = null;
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);
                // With subjectPercentIndex 0, both the message object and percentProfitLoss come
                // from content through two separate parse calls. With 1, the message object comes
                // from content but amountProfitLoss comes from the data bytes.
                if (subjectPercentIndex == 0) {
                    nProfitLoss = ParserTelegram.parseProfitLoss(telegramData.content);
                    percentProfitLoss = ParserTelegram.parseProfitLoss(telegramData.content);
                } else {
                    nProfitLoss = ParserTelegram.parseProfitLoss(telegramData.content);
                    amountProfitLoss = ParserTelegram.parseProfitLoss(StockItemUtil.bytesToString(telegramData.data));
                }
                Message msg = messageHandler.obtainMessage();
                msg.what = 0;
                // The parsed object rides in obj so that case 0 can chart it directly.
                msg.obj = nProfitLoss;
                messageHandler.sendMessage(msg);
            }

        }
    };

    /**
     * Reply handler for requestAmountProfitLoss; unlike percentCallback it reads the result code
     * and the payload from the data bytes rather than from content.
     */
    private com.drateto.network.TelegramCallback amountCallback = new com.drateto.network.TelegramCallback() {
        @Override
        public void onTimeout() {
            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = messageHandler.obtainMessage();
            msg.what = 0;
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onResponse(TelegramResponse telegramData) {
            // The result code is parsed out of the data text first; success needs it to equal
            // "000" as well as zero resultCode and errorCode.
            String key = ParserTelegram.parseResultCode(StockItemUtil.bytesToString(telegramData.data));
            if (telegramData.resultCode != 0
                    || telegramData.errorCode != 0
                    || !key.equals("000")) {
                // On failure the cache for the current subject is cleared, so the next tab click
                // sends a new request instead of reusing the old result; the null message then
                // only reveals the content layout.
                if (subjectPercentIndex == 0) {
                    percentProfitLoss = null;
                } else {
                    amountProfitLoss = null;
                }
                ToastUtil.showMessage(activity, telegramData.message);
                Message msg = messageHandler.obtainMessage();
                msg.what = 0;
                messageHandler.sendMessage(msg);
            } else {
                NativeProfitLoss nProfitLoss = null;
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);
                // Both subjects parse the same data text; only the cache field that gets written
                // differs.
                if (subjectPercentIndex == 0) {
                    nProfitLoss = ParserTelegram.parseProfitLoss(StockItemUtil.bytesToString(telegramData.data));
                    percentProfitLoss = ParserTelegram.parseProfitLoss(StockItemUtil.bytesToString(telegramData.data));
                } else {
                    nProfitLoss = ParserTelegram.parseProfitLoss(StockItemUtil.bytesToString(telegramData.data));
                    amountProfitLoss = ParserTelegram.parseProfitLoss(StockItemUtil.bytesToString(telegramData.data));
                }

                Message msg = messageHandler.obtainMessage();
                msg.what = 0;
                msg.obj = nProfitLoss;
                messageHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Sends the query "SpNewFinRatio1" for stockId through PublishTelegram.send. A negative return
     * is an error code, which getResourceText turns into a toast, and the progress indicator is
     * dismissed here in that case.
     */
    private void requestPercentProfitLoss() {
        String req = com.drateto.telegram.request.RequestBuilder.getInstance().buildQuery("SpNewFinRatio1", stockId);
        int ret = PublishTelegram.getInstance().send(req, percentCallback);
        if (ret < 0) {
            ToastUtil.showMessage(activity, getResourceText(ret));
            host.dismissProgress();
        }
    }

    /**
     * Path used outside simulated mode: builds the query with buildServerQuery and passes it to
     * sendToServer with first argument "S" and amountCallback. A negative return only shows a
     * toast.
     */
    private void requestAmountProfitLoss() {
        String req = com.drateto.telegram.request.RequestBuilder.getInstance().buildServerQuery("SpNewFinRatio1", stockId);
        int ret = PublishTelegram.getInstance().sendToServer("S", req, amountCallback);

        if (ret < 0) {
            ToastUtil.showMessage(activity, getResourceText(ret));
        }

    }


    /**
     * Queues UI updates onto the looper of the thread that constructs this fragment. what=1
     * applies the chart/list toggle; what=0 refreshes from a NativeProfitLoss in obj, or with a
     * null obj only unhides the content; what=2 syncs the highlighted row. Any other code returns
     * false.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // When showChart is false, only the current tab's layout is made visible; the
                    // other layout keeps the GONE state from the last refresh.
                    if (showChart) {
                        trendLayout.setVisibility(View.GONE);
                        profitRateLayout.setVisibility(View.GONE);
                    } else {
                        if (incomeTabSelected) {
                            trendLayout.setVisibility(View.VISIBLE);
                        } else {
                            profitRateLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    listAdapter.notifyDataSetChanged();
                    break;
                case 0:
                    // A null obj comes from a timeout, a failed reply or an empty cache passed in
                    // by a popup. It unhides the content without touching the charts or the list.
                    if (msg.obj == null) {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    } else {
                        NativeProfitLoss nProfitLoss = (NativeProfitLoss) msg.obj;
                        // If both caches are empty, the no-data text is shown and the handler
                        // stops here, leaving the charts unchanged.
                        if (percentProfitLoss == null && amountProfitLoss == null) {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            return true;
                        } else {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                        }
                        selectorText.setText(functionItems[selectedFunctionIndex]);
                        if (incomeTabSelected) {
                            grossMarginTitle.setVisibility(View.VISIBLE);
                            operatingMarginTitle.setVisibility(View.VISIBLE);
                            preTaxMarginTitle.setVisibility(View.VISIBLE);
                            postTaxMarginTitle.setVisibility(View.VISIBLE);
                            epsTitle.setVisibility(View.VISIBLE);
                            assetReturnTitle.setVisibility(View.GONE);
                            equityReturnTitle.setVisibility(View.GONE);

                        } else {
                            grossMarginTitle.setVisibility(View.GONE);
                            operatingMarginTitle.setVisibility(View.GONE);
                            preTaxMarginTitle.setVisibility(View.GONE);
                            postTaxMarginTitle.setVisibility(View.GONE);
                            epsTitle.setVisibility(View.GONE);
                            assetReturnTitle.setVisibility(View.VISIBLE);
                            equityReturnTitle.setVisibility(View.VISIBLE);
                        }
                        if (incomeTabSelected) {
                            trendLayout.setVisibility(View.VISIBLE);
                            profitRateLayout.setVisibility(View.GONE);
                            // Function 0 charts the message object's pic_unit_q; function 1 charts
                            // percentProfitLoss.pic_total, the cache rather than the message
                            // object. The last argument is 0 for trendChart and 1 for
                            // profitRateChart.
                            if (selectedFunctionIndex == 0) {
                                trendChart.setChartData(nProfitLoss.pic_unit_q,
                                        incomeChartColors, 0);
                                trendChart.postInvalidate();
                            } else {
                                trendChart.setChartData(percentProfitLoss.pic_total,
                                        incomeChartColors, 0);
                                trendChart.postInvalidate();
                            }

                            // Reapplies the highlighted line after new data; after a tab or
                            // function change this value is -1.
                            trendChart.setSelectLineIndex(selectedLineIndex);
                        } else {
                            trendLayout.setVisibility(View.GONE);
                            profitRateLayout.setVisibility(View.VISIBLE);
                            // The pay tab uses list_unit_q or list_total of the message object.
                            if (selectedFunctionIndex == 0) {
                                profitRateChart.setChartData(nProfitLoss.list_unit_q, payChartColors, 1);
                                profitRateChart.postInvalidate();
                            } else {
                                profitRateChart.setChartData(nProfitLoss.list_total, payChartColors, 1);
                                profitRateChart.postInvalidate();
                            }

                        }

                        // The list switches to chartAdapter on every refresh. Its rows come from
                        // percentProfitLoss through getProfitLossItems, not from the message
                        // object; with a null cache the adapter keeps its previous items.
                        listView.setAdapter(chartAdapter);
                        if (percentProfitLoss != null) {
                            ArrayList<NativeProfitLossItem> items = getProfitLossItems(percentProfitLoss);
                            chartAdapter.setItems(items);
                        }
                        // The adapter gets the current season before both notifications, so the
                        // redraw shows the selected period.
                        chartAdapter.setSeasonIndex(seasonIndex);
                        chartAdapter.notifyDataSetChanged();
                        chartAdapter.notifyDataSetInvalidated();
                        // Runs last so that the chart toggle overrides the visibility the tab
                        // branch just set; moving it earlier would leave a chart visible while
                        // showChart is true.
                        if (showChart) {
                            trendLayout.setVisibility(View.GONE);
                            profitRateLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Posted only when a chart touch hits an item. It highlights selectedLineIndex in
                // the list, scrolls to it and marks the same bar in both charts.
                case 2:
                    chartAdapter.setSelectedPosition(selectedLineIndex);
                    chartAdapter.notifyDataSetInvalidated();
                    listView.setSelection(selectedLineIndex);
                    trendChart.setSelectBarItem(selectedLineIndex);
                    trendChart.invalidate();
                    profitRateChart.setSelectBarItem(selectedLineIndex);
                    profitRateChart.invalidate();
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Called with the newly chosen stock. A null code becomes an empty id, and both caches are
     * cleared so the next tab click queries the new stock instead of showing the previous one.
     */
    @Override
    public void onItemSelected2(STKItem item) {
        super.onItemSelected2(item);
        if (DEBUG) Log.d(TAG, "setSTKItem");
        if (item.code != null) {
            stockId = item.code;
        } else {
            stockId = "";
        }
        percentProfitLoss = null;
        amountProfitLoss = null;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        // With no saved state the id comes from getArguments() with an empty default; otherwise it comes
        // from the bundle written by saveState.
        if (savedInstanceState == null) {
            stockId = getArguments().getString("stkID", "");
        } else {
            stockId = savedInstanceState.getString("stkID");
        }

        // UI choices saved by the click handlers, each under TAG plus a fixed suffix. The limited
        // reads pass a default and an upper bound, here 1 for both the function and the subject
        // index.
        showChart = getBooleanPref(TAG + "isShowChart", defaultShowChart);
        incomeTabSelected = getBooleanPref(TAG + "upTabIndex", defaultIncomeTab);
        selectedFunctionIndex = getIntPrefLimited(TAG + "selectFunctionItemIndex",
                defaultFunctionIndex, maxFunctionIndex);

        subjectPercentIndex = getIntPrefLimited(TAG + "changeSubjectPercent",
                defaultSubjectPercentIndex, maxSubjectPercentIndex);
        // The season index uses the unprefixed key with bounds 0 and 4; onDataLoaded reads it
        // again.
        seasonIndex = getIntPrefLimited("commonFourSeasonTimeIndex", 0, 4);
        item1Index = getIntPref(TAG + "item1Index", 0);
        item2Index = getIntPref(TAG + "item2Index", 1);
        item3Index = getIntPref(TAG + "item3Index", 2);
    }

    /**
     * Builds the whole view tree and wires every listener, without fetching anything. Properties
     * load first because the labels, popup items and no-data text come from them. listView starts
     * with listAdapter, and loading starts when onDataLoaded clicks a tab.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);

        int width = (int) ViewUtil.getScreenWidth(activity) / 5;
        String[] subjectPercents = configProperties.getProperty("STOCK_PERCENT_SUBJECT", "").split(",");
        abilityLabels = configProperties.getProperty("STOCK_PROFIT_ABILITY_PROFIT", "").split(",");
        rootView = inflater.inflate(LayoutIds.native_profit_ablitity_list_layout, container, false);
        rootView.setBackgroundColor(0xFF111416);

        // The three tab-bar items share the screen width less 30dp and 10px. Example: 1080px wide
        // at density 3 gives (1080 - 90 - 10) / 3 = 326px each, with integer division dropping the
        // fraction.
        int menuItemWidth = (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 30) - 10 * 1) / 3;
        LinearLayout tabLayout = (LinearLayout) rootView.findViewById(IdRes.tab_layout);
        tabLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);

        selectorText = (TextView) rootView.findViewById(IdRes.spinner_item_text);
        selectorText.getLayoutParams().width = menuItemWidth;
        selectorText.setBackgroundColor(0xFF2C3235);
        selectorText.setTextColor(0xFFE1E1E1);
        // The height is 4.7 times 14dp: at density 3 that is 4.7 * 42 = 197.4, truncated to 197px.
        selectorText.setHeight((int) (4.7 * ViewUtil.dpToPx(activity, 14)));
        selectorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
        // Opening the popup swaps in closeDrawable and blue text; the dismiss listener below
        // restores both.
        selectorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functionPopup.show();
                selectorText.setCompoundDrawables(null, null, closeDrawable, null);
                selectorText.setTextColor(0xFF0C8BCF);
            }
        });

        // Bounds are set by hand because setCompoundDrawables draws with each drawable's own
        // bounds, which start empty. 15 by 12dp is 45 by 36px at density 3.
        openDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        openDrawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15),
                (int) ViewUtil.dpToPx(activity, 12));
        closeDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        closeDrawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15),
                (int) ViewUtil.dpToPx(activity, 12));

        functionPopup = new ListPopupWindow(activity);
        functionPopup.setWidth(1 * (int) ViewUtil.getScreenWidth(activity) / 2);
        functionPopup.setModal(true);
        functionPopup.setAnchorView(selectorText);
        functionPopup.setHorizontalOffset((int) ViewUtil.dpToPx(activity, 12));
        functionItems = configProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "").split(",");
        // Indexes functionItems with the restored selectedFunctionIndex, so STOCK_PROFIT_LOSS_ITEM
        // must have an entry at that index.
        selectorText.setText(functionItems[selectedFunctionIndex]);
        selectorText.setCompoundDrawables(null, null, openDrawable, null);
        functionPopup.setAdapter(new FunctionItemAdapter(functionItems, true));

        functionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                selectorText.setCompoundDrawables(null, null, openDrawable, null);
                selectorText.setTextColor(0xFFE1E1E1);
            }
        });

        LinearLayout income_year = (LinearLayout) rootView.findViewById(IdRes.quarter_item);

        incomeButton = (DratetoButton) rootView.findViewById(IdRes.the_income);
        payButton = (DratetoButton) rootView.findViewById(IdRes.the_year);
        incomeButton.setText("利潤比率");
        incomeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
        incomeButton.getLayoutParams().width = menuItemWidth;
        incomeButton.setTextColor(0xFFE1E1E1);

        incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
        // Selects the income tab: restyles both buttons, resets subjectPercentIndex to 0, persists
        // the tab, clears the highlight and reloads the row labels. With subjectPercentIndex now
        // 0, a non-null percentProfitLoss is redrawn through the handler. Otherwise a request goes
        // out, through requestPercentProfitLoss in simulated mode and through
        // requestAmountProfitLoss otherwise.
        incomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                incomeButton.setTextColor(0xFFE1E1E1);
                payButton.setTextColor(0xFFA3AEB2);
                payButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                chartSwitchBackground.setVisibility(View.VISIBLE); // 利潤比率
                subjectPercentIndex = 0;
                putIntPref(TAG + "changeSubjectPercent", subjectPercentIndex);

                incomeTabSelected = true;
                putBooleanPref(TAG + "upTabIndex", incomeTabSelected);
                selectedLineIndex = -1;
                abilityLabels = configProperties.getProperty("STOCK_PROFIT_ABILITY_PROFIT", "").split(",");
                Message msg = messageHandler.obtainMessage();
                if (subjectPercentIndex == 0 && percentProfitLoss != null) {
                    msg.obj = percentProfitLoss;
                    msg.what = 0;
                    messageHandler.sendMessage(msg);
                } else if (subjectPercentIndex == 1 && amountProfitLoss != null) {
                    msg.obj = amountProfitLoss;
                    msg.what = 0;
                    messageHandler.sendMessage(msg);
                } else if (GlobalConfig.isSimulatedMode()) {
                    requestPercentProfitLoss();
                } else {
                    requestAmountProfitLoss();
                }
            }
        });

        payButton.setText("報酬比率");
        payButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
        payButton.setTextColor(0xFFA3AEB2);
        payButton.getLayoutParams().width = menuItemWidth;
        payButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        // Mirror of the income click for the pay tab. It differs only in the button styling, in
        // setting incomeTabSelected to false and in loading the STOCK_PROFIT_ABILITY_PAY labels.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                payButton.setTextColor(0xFFE1E1E1);
                incomeButton.setTextColor(0xFFA3AEB2);
                incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                chartSwitchBackground.setVisibility(View.VISIBLE);

                subjectPercentIndex = 0;
                putIntPref(TAG + "changeSubjectPercent", subjectPercentIndex);

                incomeTabSelected = false;
                putBooleanPref(TAG + "upTabIndex", incomeTabSelected);
                selectedLineIndex = -1;
                abilityLabels = configProperties.getProperty("STOCK_PROFIT_ABILITY_PAY", "").split(",");
                Message msg = messageHandler.obtainMessage();
                if (subjectPercentIndex == 0 && percentProfitLoss != null) {
                    msg.obj = percentProfitLoss;
                    msg.what = 0;
                    messageHandler.sendMessage(msg);
                } else if (subjectPercentIndex == 1 && amountProfitLoss != null) {
                    msg.obj = amountProfitLoss;
                    msg.what = 0;
                    messageHandler.sendMessage(msg);
                } else if (GlobalConfig.isSimulatedMode()) {
                    requestPercentProfitLoss();
                } else {
                    requestAmountProfitLoss();
                }
            }
        });
        // Applies the restored tab's styling now, because the click handlers restyle the buttons
        // only when they run.
        if (incomeTabSelected) {
            incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            incomeButton.setTextColor(0xFFE1E1E1);
            payButton.setTextColor(0xFFA3AEB2);
            payButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        } else {
            payButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            payButton.setTextColor(0xFFE1E1E1);
            incomeButton.setTextColor(0xFFA3AEB2);
            incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        }
        DratetoButton allBtn = (DratetoButton) rootView.findViewById(IdRes.the_all);
        allBtn.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 30);
        allBtn.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
        allBtn.setText(getTextProperties(activity).getProperty("BTN_ALL"));
        allBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
        allBtn.setTextColor(0xFFA3AEB2);

        // Opens the finance detail popup for the current stockId and keeps the returned window in
        // detailPopup.
        allBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailPopup = ActivityNavigator.showFinanceDetail(activity, stockId, "Stockinfo_financial_profitablity");
            }
        });
        // Assigned after the tab click listeners that set its visibility, which relies on no tab
        // click arriving before createView returns.
        chartSwitchBackground = (RelativeLayout) rootView.findViewById(IdRes.icon_background);
        chartSwitchBackground.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 30);
        chartSwitchBackground.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
        chartSwitchBackground.setBackgroundColor(0xFF2C3235);
        chartSwitchIcon = (ImageView) rootView.findViewById(IdRes.icon_diagram_list_switch);
        chartSwitchIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);
        chartSwitchIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 12);
        // The icon reflects the restored showChart.
        if (showChart) {
            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
        } else {
            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
        }

        // Toggles showChart and persists it, then swaps the icon and posts what=1 so that the
        // handler applies the new visibility.
        chartSwitchBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChart = !showChart;
                putBooleanPref(TAG + "isShowChart", showChart);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showChart) {
                            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
                        } else {
                            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
                        }
                        messageHandler.sendEmptyMessage(1);
                    }
                });
            }
        });

        fourSeasonTitleLayout = (LinearLayout) rootView.findViewById(IdRes.four_season_title_layout);
        fourSeasonTitleLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        seasonTitleLayout = (RelativeLayout) rootView.findViewById(IdRes.season_title_layout);
        seasonTitle = (TextView) rootView.findViewById(IdRes.season_title);
        seasonArrowIcon = rootView.findViewById(IdRes.four_season_time_arrow_icon);
        seasonArrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
        seasonArrowIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 8);
        seasonArrowIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 8);

        // Shows the season popup with the pressed arrow; the popup's dismiss listener restores the
        // normal arrow.
        seasonTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seasonPopup.show();
                seasonArrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
            }
        });
        LinearLayout seasonLayout = (LinearLayout) rootView.findViewById(IdRes.season_content_title_layout);

        // Each income title gets one seventh of the screen width and each pay title one third.
        // Their colors follow incomeChartColors and payChartColors in order.
        grossMarginTitle = (TextView) rootView.findViewById(IdRes.season_content_title1);
        ViewUtil.setupTextView(grossMarginTitle, "毛利率", (int) ViewUtil.getScreenWidth(activity) / 7, ViewUtil.dpToPx(activity, 12), 0xFFFFAF00);

        operatingMarginTitle = (TextView) rootView.findViewById(IdRes.season_content_title2);
        ViewUtil.setupTextView(operatingMarginTitle, "營益率", (int) ViewUtil.getScreenWidth(activity) / 7, ViewUtil.dpToPx(activity, 12), 0xFFA9C413);

        preTaxMarginTitle = (TextView) rootView.findViewById(IdRes.season_content_title3);
        ViewUtil.setupTextView(preTaxMarginTitle, "稅前淨利率", (int) ViewUtil.getScreenWidth(activity) / 7, ViewUtil.dpToPx(activity, 12), 0xFFE64D3E);

        postTaxMarginTitle = (TextView) rootView.findViewById(IdRes.season_content_title4);
        ViewUtil.setupTextView(postTaxMarginTitle, "稅後淨利率", (int) ViewUtil.getScreenWidth(activity) / 7, ViewUtil.dpToPx(activity, 12), 0xFF7A50A4);

        epsTitle = (TextView) rootView.findViewById(IdRes.season_content_title5);
        ViewUtil.setupTextView(epsTitle, "EPS(元)", (int) ViewUtil.getScreenWidth(activity) / 7, ViewUtil.dpToPx(activity, 12), 0xFF0C8BCF);

        assetReturnTitle = (TextView) rootView.findViewById(IdRes.season_content_title6);
        ViewUtil.setupTextView(assetReturnTitle, "資產報酬率", (int) ViewUtil.getScreenWidth(activity) / 3, ViewUtil.dpToPx(activity, 12), 0xFFFFAF00);

        equityReturnTitle = (TextView) rootView.findViewById(IdRes.season_content_title7);
        ViewUtil.setupTextView(equityReturnTitle, "股東權益報酬率", (int) ViewUtil.getScreenWidth(activity) / 3, ViewUtil.dpToPx(activity, 12), 0xFF0C8BCF);
        // Same visibility split as handler case 0, applied up front so the headers match the
        // restored tab before any data arrives.
        if (incomeTabSelected) {
            grossMarginTitle.setVisibility(View.VISIBLE);
            operatingMarginTitle.setVisibility(View.VISIBLE);
            preTaxMarginTitle.setVisibility(View.VISIBLE);
            postTaxMarginTitle.setVisibility(View.VISIBLE);
            epsTitle.setVisibility(View.VISIBLE);
            assetReturnTitle.setVisibility(View.GONE);
            equityReturnTitle.setVisibility(View.GONE);
        } else {
            grossMarginTitle.setVisibility(View.GONE);
            operatingMarginTitle.setVisibility(View.GONE);
            preTaxMarginTitle.setVisibility(View.GONE);
            postTaxMarginTitle.setVisibility(View.GONE);
            epsTitle.setVisibility(View.GONE);
            assetReturnTitle.setVisibility(View.VISIBLE);
            equityReturnTitle.setVisibility(View.VISIBLE);
        }

        seasonItems = configProperties.getProperty("FOUR_SEASON_TIME_SELECT_CONTENT", "").split(",");
        seasonPopup = new ListPopupWindow(activity);
        // The season popup is a quarter of the screen wide, and the function popup is half.
        seasonPopup.setWidth(1 * (int) ViewUtil.getScreenWidth(activity) / 4);
        seasonPopup.setModal(true);
        seasonPopup.setAnchorView(seasonTitle);
        seasonPopup.setHorizontalOffset((int) ViewUtil.dpToPx(activity, 12));
        seasonPopup.setAdapter(new SeasonTimeAdapter(seasonItems, false));
        seasonPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                seasonArrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            }
        });
        profitRateLayout = (LinearLayout) rootView.findViewById(IdRes.profit_rate_layout);
        // Chart height is a third of the screen height less twice 14dp: 2160px tall at density 3
        // gives 720 - 42 * 2 = 636px.
        profitRateLayout.getLayoutParams().height =
                (int) ViewUtil.getScreenHeight(activity) / 3 - (int) ViewUtil.dpToPx(activity, 14) * 2;

        // Both charts are built in code and added to their layouts below; chartAdapter also
        // receives trendChart.
        profitRateChart = new com.drateto.widget.chart.FinanceChartView(activity);

        // A hit index other than -1 becomes the highlight and posts what=2. The event is then
        // always passed on to the chart's own onTouchEvent, whose result decides whether the touch
        // is consumed.
        profitRateChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG) Log.d(TAG, "layout onTouch");
                int id = profitRateChart.getTouchedItemIndex(event);
                if (id != -1) {
                    selectedLineIndex = id;
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 2;
                    messageHandler.sendMessage(msg);
                }
                return profitRateChart.onTouchEvent(event);
            }
        });

        profitRateLayout.addView(profitRateChart);

        trendLayout = (LinearLayout) rootView.findViewById(IdRes.trend_layout);
        trendLayout.getLayoutParams().height =
                (int) ViewUtil.getScreenHeight(activity) / 3 - (int) ViewUtil.dpToPx(activity, 14) * 2;

        trendChart = new com.drateto.widget.chart.FinanceChartView(activity);

        // Same touch handling as profitRateChart, applied to trendChart.
        trendChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG) Log.d(TAG, "layout onTouch");
                int id = trendChart.getTouchedItemIndex(event);
                if (id != -1) {
                    selectedLineIndex = id;
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 2;
                    messageHandler.sendMessage(msg);
                }
                return trendChart.onTouchEvent(event);
            }
        });

        trendLayout.addView(trendChart);

        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);

        listAdapter = new ProfitLossAdapter();
        chartAdapter = new ChartAdapter(activity, trendChart);
        // A row click in chartAdapter marks the bar in both charts and records it as the
        // highlight, then refreshes the list.
        chartAdapter.setOnItemClickListener(new ChartAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                trendChart.setSelectBarItem(position);
                trendChart.invalidate();
                profitRateChart.setSelectBarItem(position);
                profitRateChart.invalidate();
                selectedLineIndex = position;
                chartAdapter.notifyDataSetChanged();
            }
        });
        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);

        // noDataText is inherited; handler case 0 shows it when both caches are empty.
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));

        // Initial adapter; the first data refresh in case 0 replaces it with chartAdapter.
        listView.setAdapter(listAdapter);

        return rootView;
    }

    @Override
    public void releaseView() {
        super.releaseView();
        // Drops queued messages so that none of them reach the views after release; a reply that
        // arrives later can still post a new one.
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Resets the subject to 0 and rereads the season index in case the shared key changed since
     * restoreState. It then replays the current tab's click, which reuses cached data or sends a
     * request. Needs createView to have run, because it uses the buttons.
     */
    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        subjectPercentIndex = 0;
        putIntPref(TAG + "changeSubjectPercent", subjectPercentIndex);
        seasonIndex = getIntPrefLimited("commonFourSeasonTimeIndex", 0, 4);
        if (incomeTabSelected) {
            incomeButton.performClick();
        } else {
            payButton.performClick();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);

        // restoreState reads this key back when a saved bundle exists.
        outState.putString("stkID", stockId);
    }

    /**
     * List adapter whose rows are the positions of items.get(item1Index).data. Its three columns
     * show that position from the entries at item1Index, item2Index and item3Index.
     */
    private class ProfitLossAdapter extends BaseAdapter {
        private ArrayList<NativeProfitLossItem> items;
        private int textSize;

        @Override
        public int getCount() {
            // Zero rows when there is no items list, when it is empty, or when its item1Index
            // entry is null; otherwise the row count is the length of that entry's data.
            if (items == null || items.size() == 0 || items.get(item1Index) == null) // if no data
                return 0;
            else
                return items.get(item1Index).data.length;
        }

        @Override
        public Object getItem(int position) {
            return items.get(item1Index).data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            ViewHolder vh;
            if (v == null) {
                vh = new ViewHolder();
                v = activity.getLayoutInflater().inflate(
                        LayoutIds.native_profit_ability_item, parent, false);

                vh.titleView = (TextView) v.findViewById(IdRes.item_subject);
                vh.firstQuarterView = (TextView) v.findViewById(IdRes.item_q1);
                vh.secondQuarterView = (TextView) v.findViewById(IdRes.item_q2);
                vh.thirdQuarterView = (TextView) v.findViewById(IdRes.item_q3);
                v.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 32);
                v.setTag(vh);
            } else {
                vh = (ViewHolder) v.getTag();
            }

            // Highlights the row that matches selectedLineIndex. Recycled views are repainted
            // either way, so an old highlight does not carry over.
            if (selectedLineIndex != -1 && position == selectedLineIndex) {
                v.setBackgroundColor(0xFF283337);
            } else {
                v.setBackgroundColor(0xFF111416);
            }
            // Each row shows a prefix string, a space and its label, colored by position from the
            // current tab's palette.
            if (!incomeTabSelected) {
                String circle = activity.getResources().getString(StringIds.Circle)+" ";
                vh.titleView.setText(circle + abilityLabels[position]);
                vh.titleView.setTextColor(payChartColors[position]);
            } else {
                String circle = activity.getResources().getString(StringIds.Circle)+" ";
                vh.titleView.setText(circle + abilityLabels[position]);
                vh.titleView.setTextColor(incomeChartColors[position]);
            }
            vh.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Values get a percent sign, except in the row whose label equals the one fixed string
            // tested here.
            String suffix = "%";
            if ("每股稅後淨利".equals(abilityLabels[position])) {
                suffix = "";
            }

            // A missing list, entry or value shows "--" instead.
            if (items == null || items.get(item1Index) == null || items.get(item1Index).data[position] == null) {
                vh.firstQuarterView.setText("--");
            } else {
                vh.firstQuarterView.setText(items.get(item1Index).data[position] + suffix);
            }

            vh.firstQuarterView.setTextColor(0xFFE1E1E1);
            vh.firstQuarterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            if (items == null || items.get(item2Index) == null || items.get(item2Index).data[position] == null) {
                vh.secondQuarterView.setText("--");
            } else {
                vh.secondQuarterView.setText(items.get(item2Index).data[position] + suffix);
            }

            vh.secondQuarterView.setTextColor(0xFFE1E1E1);
            vh.secondQuarterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            if (items == null || items.get(item3Index) == null || items.get(item3Index).data[position] == null) {
                vh.thirdQuarterView.setText("--");
            } else {
                vh.thirdQuarterView.setText(items.get(item3Index).data[position] + suffix);
            }

            vh.thirdQuarterView.setTextColor(0xFFE1E1E1);
            vh.thirdQuarterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            vh.titleView.invalidate();
            vh.firstQuarterView.invalidate();
            vh.secondQuarterView.invalidate();
            vh.thirdQuarterView.invalidate();

            // A row click highlights that line in the current tab's chart and records it, then
            // refreshes the list so the previous highlight clears.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder vh = (ViewHolder) v.getTag();
                    if (incomeTabSelected) {
                        trendChart.setSelectLineIndex(position);
                        trendChart.invalidate();
                        selectedLineIndex = position;
                        v.setBackgroundColor(0xFF283337);
                        listAdapter.notifyDataSetChanged();
                    } else {
                        profitRateChart.setSelectLineIndex(position);
                        profitRateChart.invalidate();
                        selectedLineIndex = position;
                        v.setBackgroundColor(0xFF283337);
                        listAdapter.notifyDataSetChanged();
                    }
                }
            });
            return v;
        }
    }

    /**
     * Child views kept in the row's tag so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView titleView;
        TextView firstQuarterView;
        TextView secondQuarterView;
        TextView thirdQuarterView;
    }

    /**
     * Chooses the list for the current tab and function and returns a shallow copy: the ArrayList
     * is new, but its items are shared with nProfitLoss. On the income tab, function 0 gives
     * pic_unit_q and 1 gives pic_total. The pay tab with function 0 gives list_unit_q; every other
     * case, such as the pay tab with function 1, gives list_total.
     */
    public ArrayList<NativeProfitLossItem> getProfitLossItems(NativeProfitLoss nProfitLoss) {
        if (incomeTabSelected && selectedFunctionIndex == 0)
            return (ArrayList<NativeProfitLossItem>) nProfitLoss.pic_unit_q.clone();
        else if (incomeTabSelected && selectedFunctionIndex == 1)
            return (ArrayList<NativeProfitLossItem>) nProfitLoss.pic_total.clone();
        else if (!incomeTabSelected && selectedFunctionIndex == 0)
            return (ArrayList<NativeProfitLossItem>) nProfitLoss.list_unit_q.clone();
        else
            return (ArrayList<NativeProfitLossItem>) nProfitLoss.list_total.clone();
    }

    /**
     * Function popup rows. selectedIndex is copied from selectedFunctionIndex when the adapter is
     * built and then tracks clicks; prefix stays empty.
     */
    private class FunctionItemAdapter extends BaseAdapter {

        int selectedIndex;
        String[] items;
        String prefix = "";

        public FunctionItemAdapter(String[] items, boolean withColorSign) {
            super();

            this.items = items;

            selectedIndex = selectedFunctionIndex;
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
        public View getView(final int position, View v, ViewGroup parent) {
            if (v == null) {
                v = activity.getLayoutInflater().inflate(
                        LayoutIds.listpopup_item, parent, false);
            }
            TextView textviewItem = (TextView) v.findViewById(IdRes.textview_item);
            textviewItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
            textviewItem.setText(prefix + items[position]);
            // Marks the selected entry in blue.
            if (position == selectedIndex) {
                textviewItem.setBackgroundColor(0xFF0C8BCE);
            } else {
                textviewItem.setBackgroundColor(0xFF2D3236);
            }

            textviewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the current entry does nothing and leaves the popup open. Otherwise
                    // the new index is persisted and what=0 is posted with the cache for the
                    // current subject; a null cache only unhides the content.
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        selectedFunctionIndex = position;
                        putIntPref(TAG + "selectFunctionItemIndex", selectedFunctionIndex);
                        Message msg = messageHandler.obtainMessage();
                        if (subjectPercentIndex == 0) {
                            msg.obj = percentProfitLoss;
                        } else {
                            msg.obj = amountProfitLoss;
                        }
                        msg.what = 0;
                        messageHandler.sendMessage(msg);

                        // sendMessage only queues the message, so when the handler shares this UI
                        // thread's looper it runs after this listener and already sees
                        // selectedLineIndex at -1.
                        selectedLineIndex = -1;
                        trendChart.setSelectLineIndex(selectedLineIndex);

                        selectorText.setText(functionItems[selectedIndex]);
                        functionPopup.dismiss();
                    }
                }
            });
            return v;
        }
    }

    /**
     * Season popup rows, highlighting the entry at seasonIndex.
     */
    private class SeasonTimeAdapter extends BaseAdapter {
        private String[] items;

        public SeasonTimeAdapter(String[] items, boolean flag) {
            this.items = items;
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
        public View getView(final int position, View v, ViewGroup parent) {
            if (v == null) {
                v = activity.getLayoutInflater().inflate(
                        LayoutIds.listpopup_item, parent, false);
            }
            TextView textviewItem = (TextView) v.findViewById(IdRes.textview_item);
            textviewItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
            textviewItem.setText(items[position]);
            if (position == seasonIndex) {
                textviewItem.setBackgroundColor(0xFF0C8BCE);
            } else {
                textviewItem.setBackgroundColor(0xFF2D3236);
            }

            textviewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A changed season is stored under the shared key, the highlight is cleared
                    // and the cached data is redrawn for that period; the popup closes either way.
                    if (seasonIndex != position) {
                        seasonIndex = position;
                        putIntPref("commonFourSeasonTimeIndex", seasonIndex);
                        selectedLineIndex = -1;
                        Message msg = messageHandler.obtainMessage();
                        if (subjectPercentIndex == 0) {
                            msg.obj = percentProfitLoss;
                        } else {
                            msg.obj = amountProfitLoss;
                        }
                        msg.what = 0;
                        messageHandler.sendMessage(msg);
                    }
                    seasonPopup.dismiss();
                }
            });
            return v;
        }

    }//SeasonTimeAdapter

}//ProfitAbilityFragment
