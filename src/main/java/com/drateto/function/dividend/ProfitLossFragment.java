/*
 * Displays a stock's profit-and-loss figures in one of two modes: a trend chart with a chart-style
 * list on the income tab, or a table comparing three chosen quarters on the other tab. Requests go
 * out through PublishTelegram by one of two paths, chosen by GlobalConfig.isSimulatedMode. Each
 * reply is parsed into a NativeProfitLoss and cached as amountData or percentData, depending on
 * subjectPercentIndex. Listeners, adapters and callbacks post to messageHandler, which changes the
 * views. The tab, function, subject, season and column choices are fields shared by all of these,
 * persisted as preferences that restoreState reads back. onCreateView indexes config arrays with
 * functionIndex and subjectPercentIndex, so those must be in range when it runs.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.StringIds;
import com.drateto.function.dividend.adapter.ChartAdapter;
import com.drateto.function.object.SelectionCallback;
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
import com.drateto.widget.chart.TrendChartView2;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.util.ArrayList;

/**
 * Uses members that NativePage provides rather than declaring them: activity, host, config,
 * configProperties, textProperties, noDataText and the pref helpers.
 */
public class ProfitLossFragment extends NativePage {
    /**
     * TAG is both the log tag and the prefix of every preference key this page writes, except
     * "commonFourSeasonTimeIndex". It comes from getSimpleName, so renaming the class changes the
     * keys and previously stored choices are no longer found.
     */
    private static String TAG = ProfitLossFragment.class.getSimpleName();
    /**
     * A compile-time switch for the Log.d calls; while false those branches never run.
     */
    private static boolean DEBUG = false;

    /**
     * These are the positions, within the chosen quarter list, of the three table columns. The
     * defaults 0, 1, 2 match the fallbacks in restoreState. ProfitLossAdapter reads row values by
     * these indices, and clampSelection pulls them back in range when a list is shorter.
     */
    private int selectedIndex1 = 0, selectedIndex2 = 1, selectedIndex3 = 2;
    /**
     * This indexes seasonTimeItems and is passed to pictureAdapter.setSeasonIndex. Its preference
     * key has no TAG prefix, unlike the other keys here.
     */
    protected int seasonIndexValue = 0;
    private Drawable subjectOpenDrawable, subjectCloseDrawable;
    private Drawable spinnerOpenDrawable, spinnerCloseDrawable;
    /**
     * spinnerPopup picks functionIndex, subjectPopup picks subjectPercentIndex and seasonPopup
     * picks seasonIndexValue. Each is created once in onCreateView and reused.
     */
    private ListPopupWindow spinnerPopup, subjectPopup, seasonPopup;

    /**
     * 0 selects the amount request (argument "1") and the amountData cache; 1 selects the percent
     * request (argument "2") and percentData. For any other value the request builders leave
     * sendData as the empty string.
     */
    private int subjectPercentIndex;
    /**
     * Default and upper-limit arguments handed to getIntPrefLimited in restoreState for the
     * subject and function indices.
     */
    private int subjectPercentDefault = 0, subjectPercentMax = 1;
    private int functionIndexDefault = 0, functionIndexMax = 1;
    /**
     * When isShowChart is true, trendLayout is hidden and the switch icon shows the list image.
     * Clicking iconBackground flips the flag and persists it.
     */
    private boolean isShowChartDefault = false, isShowChart = false;
    /**
     * Picks the chart tab (true) or the table tab (false). It also chooses which of the four
     * NativeProfitLoss lists is read, which adapter the ListView uses and the row height.
     */
    private boolean isIncomeTabDefault = true, isIncomeTab = true;
    /**
     * -1 means nothing is selected. Otherwise this is the row highlighted in both adapters and the
     * bar highlighted in trendChart. Tab, function and season changes reset it to -1.
     */
    private int selectedItem = -1;

    /**
     * Three ARGB series colors, passed to trendChart.setChartData. On the income tab,
     * ProfitLossAdapter also colors each row's subject label with chartColors[position], so that
     * tab expects at most three rows.
     */
    private int chartColors[] = {0xFF0C8BCF, 0xFFE44736, 0xFFFFAF00};

    private View rootView;
    private LinearLayout contentLayout, chartTitleLayout, listItemLayout, contentTitleLayout, trendLayout;
    private ListView listView;
    private ProfitLossAdapter listAdapter;
    private ChartAdapter pictureAdapter;
    private RelativeLayout iconBackground;
    private DratetoButton yearButton, incomeButton;
    private TextView spinnerText, subjectText, q1Text, q2Text, q3Text, contentTitle1, contentTitle2, contentTitle3, seasonTitle;
    private View arrowIcon, endArrowIcon, timeArrowIcon;
    private ImageView switchIcon;
    /**
     * Each array comes from a comma-separated config property. A missing property gives "" and
     * "".split(",") yields one empty string, not an empty array. subjectNames is reloaded from a
     * different property on each tab click.
     */
    private String[] percentSubjects, subjectNames, seasonTimeItems, profitLossItems;
    /**
     * Per-subject caches of the last successful reply. onItemSelected2 clears both when the stock
     * changes. The tab and column handlers redraw from the matching cache, and request again only
     * when that cache is null.
     */
    private NativeProfitLoss amountData, percentData;
    private int functionIndex;
    private RelativeLayout seasonTitleLayout;
    private LinearLayout q3Layout;
    private TrendChartView2 trendChart;
    /**
     * Holds the popup most recently returned by ActivityNavigator. The quarter-cell taps attach
     * dismissListener to it so the header highlight is undone when it closes.
     */
    private PopupWindow detailPopup;

    /**
     * Sent with every request. It comes from the arguments or saved state in restoreState, is
     * replaced in onItemSelected2 and is written back in saveState.
     */
    private String stockId;

    /**
     * Resets all three header cells and the arrow. Any one of q1Text, q2Text or q3Layout/q3Text
     * may have been highlighted, and this listener cannot tell which.
     */
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            q1Text.setBackgroundColor(0xFF182125);
            q2Text.setBackgroundColor(0xFF182125);
            q3Layout.setBackgroundColor(0xFF182125);
            q3Text.setBackgroundColor(0xFF182125);
            q1Text.setTextColor(0xFFA3AEB2);
            q2Text.setTextColor(0xFFA3AEB2);
            q3Text.setTextColor(0xFFA3AEB2);
        }
    };

    /**
     * Receives the column indices chosen in a quarter popup and expects at least three entries. It
     * persists them under the same keys restoreState reads, clears the header highlight, then
     * redraws from the cache or requests data when the current subject's cache is empty.
     */
    SelectionCallback selectionListener = new SelectionCallback() {

        @Override
        public void onSelectionChanged(int[] selection) {
            selectedIndex1 = selection[0];
            selectedIndex2 = selection[1];
            selectedIndex3 = selection[2];
            putIntPref(TAG + "item1Index", selectedIndex1);
            putIntPref(TAG + "item2Index", selectedIndex2);
            putIntPref(TAG + "item3Index", selectedIndex3);
            arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            q1Text.setBackgroundColor(0xFF182125);
            q2Text.setBackgroundColor(0xFF182125);
            q3Layout.setBackgroundColor(0xFF182125);
            q3Text.setBackgroundColor(0xFF182125);
            q1Text.setTextColor(0xFFA3AEB2);
            q2Text.setTextColor(0xFFA3AEB2);
            q3Text.setTextColor(0xFFA3AEB2);

            Message msg = messageHandler.obtainMessage();
            if (subjectPercentIndex == 0 && amountData != null) {
                msg.obj = amountData;
                msg.what = 0;
                messageHandler.sendMessage(msg);
            } else if (subjectPercentIndex == 1 && percentData != null) {
                msg.obj = percentData;
                msg.what = 0;
                messageHandler.sendMessage(msg);
            } else {
                // Simulated mode sends through telegramCallback, which parses the raw content.
                // Otherwise sendByServer is used and replies go to decodedTelegramCallback, which
                // decodes telegramData.data first.
                if (GlobalConfig.isSimulatedMode()) {
                    requestProfitLossData();
                } else {
                    requestProfitLossDataDirect();
                }
            }
        }

    };

    /**
     * Returns false for an empty list so the caller skips reading quarter names. Otherwise each
     * index at or beyond the size is reset to min(its default, size-1) and persisted. For example,
     * with size 2 and indices 0, 1, 2, only the third fails, giving min(2, 1) = 1, so the columns
     * show 0, 1, 1. With size 1, every out-of-range index becomes 0.
     */
    private boolean clampSelection(ArrayList<NativeProfitLossItem> list) {
        if (list.size() == 0) {
            return false;
        }

        if (list.size() <= selectedIndex1) {
            selectedIndex1 = Math.min(0, list.size() - 1);
            putIntPref(TAG + "item1Index", selectedIndex1);
        }

        if (list.size() <= selectedIndex2) {
            selectedIndex2 = Math.min(1, list.size() - 1);
            putIntPref(TAG + "item2Index", selectedIndex2);
        }

        if (list.size() <= selectedIndex3) {
            selectedIndex3 = Math.min(2, list.size() - 1);
            putIntPref(TAG + "item3Index", selectedIndex3);
        }

        return true;
    }

    /**
     * Builds the "SpNewProfit" command for stockId, using "1" for amounts and "2" for percents. A
     * negative return code means the send failed at once: the code is shown as a toast and the
     * host's progress is dismissed here, because no callback will come to do it.
     */
    private void requestProfitLossData() {
        String sendData = "";
        if (subjectPercentIndex == 0) {
            sendData = RequestBuilder.getInstance().buildCommand("SpNewProfit", stockId, "1");
        } else if (subjectPercentIndex == 1) {
            sendData = RequestBuilder.getInstance().buildCommand("SpNewProfit", stockId, "2");
        }

        int retCode = PublishTelegram.getInstance().send(sendData,
                telegramCallback);

        if (retCode < 0) {
            ToastUtil.showMessage(activity, getResourceText(retCode));
            host.dismissProgress();
        }
    }

    /**
     * Does the same as requestProfitLossData, but through buildDirectCommand and sendByServer with
     * "S". On a negative return code it only shows the toast; host.dismissProgress is not called
     * on this path.
     */
    private void requestProfitLossDataDirect() {
        String sendData = "";
        if (subjectPercentIndex == 0) {
            sendData = RequestBuilder.getInstance().buildDirectCommand("SpNewProfit", stockId, "1");
        } else if (subjectPercentIndex == 1) {
            sendData = RequestBuilder.getInstance().buildDirectCommand("SpNewProfit", stockId, "2");
        }

        int retCode = PublishTelegram.getInstance().sendByServer("S", sendData, decodedTelegramCallback);
        if (retCode < 0) {
            ToastUtil.showMessage(activity, getResourceText(retCode));
        }
    }

    /**
     * Switches the page to another stock; a null code becomes "". Both caches are cleared so the
     * next display has to request fresh data, but nothing is requested here.
     */
    @Override
    public void onItemSelected2(final STKItem item) {
        super.onItemSelected2(item);
        if (DEBUG) {
            Log.d(TAG, "setSTKItem");
        }
        String id = item.code;
        if (id != null) {
            stockId = id;
        } else {
            stockId = "";
        }
        amountData = null;
        percentData = null;
    }

    /**
     * On a first start, stockId comes from the argument bundle's "stkID"; otherwise it comes from
     * the saved state that saveState wrote under the same key. The remaining fields are read from
     * preferences, with defaults that match the field initialisers.
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        if (savedInstanceState == null) {
            stockId = getArgumentBundle().getString("stkID", "");
        } else {
            stockId = savedInstanceState.getString("stkID");
        }

        isShowChart = getBooleanPref(TAG + "isShowChart", isShowChartDefault);
        isIncomeTab = getBooleanPref(TAG + "upTabIndex", isIncomeTabDefault);
        // functionIndex later indexes profitLossItems, and subjectPercentIndex indexes
        // percentSubjects. Both pass through getIntPrefLimited with max 1.
        functionIndex = getIntPrefLimited(TAG + "selectFunctionItemIndex", functionIndexDefault, functionIndexMax);
        subjectPercentIndex = getIntPrefLimited(TAG + "changeSubjectPercent", subjectPercentDefault, subjectPercentMax);
        // The season index is read with bounds 0 and 4. onDataLoaded reads it again, so a value
        // changed while the page was away is picked up.
        seasonIndexValue = getIntPrefLimited("commonFourSeasonTimeIndex", 0, 4);
        selectedIndex1 = getIntPref(TAG + "item1Index", 0);
        selectedIndex2 = getIntPref(TAG + "item2Index", 1);
        selectedIndex3 = getIntPref(TAG + "item3Index", 2);
    }

    /**
     * Builds and styles every view, then wires listeners and popups. Several listeners reference
     * popups created further down (subjectPopup at the tab buttons, seasonPopup at the season
     * title). This works because those references are only followed when a click happens, after
     * this method has returned. No data is loaded here; onDataLoaded triggers the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        textProperties = PropertyLoader.getMessageProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
        int horizontalOffset = (int) ViewUtil.getScreenWidth(activity) / 5;
        String profitLossItemString, percentSubjectString, subjectString;
        percentSubjectString = configProperties.getProperty("STOCK_PERCENT_SUBJECT", "");
        percentSubjects = percentSubjectString.split(",");
        subjectString = configProperties.getProperty("STOCK_SUBJECT_SAMPLE_ITEM", "");
        subjectNames = subjectString.split(",");

        rootView = inflater.inflate(LayoutIds.native_profit_loss_list_layout, container, false);
        rootView.setBackgroundColor(0xFF111416);

        // Three equal widths from the screen width minus 30dp and 10px. At 1080px wide and density
        // 3: (1080 - 90 - 10) / 3 = 980 / 3 = 326px, after truncating integer division.
        int spinnerButtonWidth = (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 30) - 10f) / 3;
        LinearLayout tabLayout = (LinearLayout) rootView.findViewById(IdRes.tab_layout);
        tabLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
        spinnerText = (TextView) rootView.findViewById(IdRes.spinner_item_text);
        spinnerText.getLayoutParams().width = spinnerButtonWidth;
        spinnerText.setBackgroundColor(0xFF2C3235);
        spinnerText.setTextColor(0xFFE1E1E1);
        spinnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
        // Opening the function popup swaps in the close arrow and the accent text color. The
        // popup's dismiss listener below restores both.
        spinnerText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                spinnerPopup.show();
                spinnerText.setCompoundDrawables(null, null, spinnerCloseDrawable, null);
                spinnerText.setTextColor(0xFF0C8BCF);
            }

        });

        // setCompoundDrawables draws with each drawable's existing bounds, so every arrow drawable
        // gets explicit 15x12dp bounds before use. Without them the arrows would not show.
        spinnerOpenDrawable = getPageResources().getDrawable(DrawableRes.stockinfo_btn_open);
        spinnerOpenDrawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 12));
        spinnerCloseDrawable = getPageResources().getDrawable(DrawableRes.stockinfo_btn_close);
        spinnerCloseDrawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 12));
        spinnerPopup = new ListPopupWindow(activity);
        spinnerPopup.setWidth((int) ViewUtil.getScreenWidth(activity) * 1 / 2);
        spinnerPopup.setModal(true);
        spinnerPopup.setAnchorView(spinnerText);
        spinnerPopup.setHorizontalOffset((int) ViewUtil.dpToPx(activity, 12));
        profitLossItemString = configProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "");
        profitLossItems = profitLossItemString.split(",");
        // functionIndex must be below the number of entries in STOCK_PROFIT_LOSS_ITEM, or this
        // indexing throws ArrayIndexOutOfBoundsException.
        spinnerText.setText(profitLossItems[functionIndex]);
        spinnerText.setCompoundDrawables(null, null, spinnerOpenDrawable, null);
        // The true flag makes this adapter's clicks update functionIndex rather than
        // subjectPercentIndex.
        spinnerPopup.setAdapter(new OptionAdapter(profitLossItems, true));
        spinnerPopup.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                spinnerText.setCompoundDrawables(null, null, spinnerOpenDrawable, null);
                spinnerText.setTextColor(0xFFE1E1E1);
            }

        });

        LinearLayout itemLayout = (LinearLayout) rootView.findViewById(IdRes.quarter_item);
        incomeButton = (DratetoButton) rootView.findViewById(IdRes.the_income);
        yearButton = (DratetoButton) rootView.findViewById(IdRes.the_year);
        incomeButton.setText("走勢圖");
        incomeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
        incomeButton.getLayoutParams().width = spinnerButtonWidth;
        incomeButton.setTextColor(0xFFE1E1E1);
        incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
        // Switches to the chart tab. It restyles both buttons and shows the chart toggle, persists
        // the tab and clears the selection. It then reloads subjectNames from the sample-item
        // property and redraws from the current subject's cache, or requests data when that cache
        // is empty. onDataLoaded also runs this through performClick.
        incomeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                incomeButton.setTextColor(0xFFE1E1E1);
                yearButton.setTextColor(0xFFA3AEB2);
                yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                iconBackground.setVisibility(View.VISIBLE);
                isIncomeTab = true;
                putBooleanPref(TAG + "upTabIndex", isIncomeTab);
                selectedItem = -1;
                subjectNames = configProperties.getProperty("STOCK_SUBJECT_SAMPLE_ITEM", "").split(",");
                Message msg = messageHandler.obtainMessage();
                if (subjectPercentIndex == 0 && amountData != null) {
                    msg.obj = amountData;
                    msg.what = 0;
                    messageHandler.sendMessage(msg);
                } else if (subjectPercentIndex == 1 && percentData != null) {
                    msg.obj = percentData;
                    msg.what = 0;
                    messageHandler.sendMessage(msg);
                } else {
                    if (GlobalConfig.isSimulatedMode()) {
                        requestProfitLossData();
                    } else {
                        requestProfitLossDataDirect();
                    }
                }

                // A new OptionAdapter is set because selectItemIndex is captured in its
                // constructor. This makes the popup's highlighted row match the current
                // subjectPercentIndex.
                subjectPopup.setAdapter(new OptionAdapter(percentSubjects, false));
            }

        });

        yearButton.setText("資料表");
        yearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
        yearButton.setTextColor(0xFFA3AEB2);
        yearButton.getLayoutParams().width = spinnerButtonWidth;
        yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        // Switches to the table tab, mirroring the income button but loading subjectNames from the
        // detail-item property. It hides iconBackground because the chart toggle is only offered
        // on the chart tab.
        yearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                yearButton.setTextColor(0xFFE1E1E1);
                incomeButton.setTextColor(0xFFA3AEB2);
                incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                iconBackground.setVisibility(View.INVISIBLE);
                isIncomeTab = false;
                putBooleanPref(TAG + "upTabIndex", isIncomeTab);
                selectedItem = -1;
                subjectNames = configProperties.getProperty("STOCK_SUBJECT_DETAIL_ITEM", "").split(",");
                Message msg = messageHandler.obtainMessage();
                if (subjectPercentIndex == 0 && amountData != null) {
                    msg.obj = amountData;
                    msg.what = 0;
                    messageHandler.sendMessage(msg);
                } else if (subjectPercentIndex == 1 && percentData != null) {
                    msg.obj = percentData;
                    msg.what = 0;
                    messageHandler.sendMessage(msg);
                } else {
                    if (GlobalConfig.isSimulatedMode()) {
                        requestProfitLossData();
                    } else {
                        requestProfitLossDataDirect();
                    }
                }

                subjectPopup.setAdapter(new OptionAdapter(percentSubjects, false));
            }

        });

        DratetoButton theAllTab = (DratetoButton) rootView.findViewById(IdRes.the_all);
        theAllTab.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 30);
        theAllTab.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
        theAllTab.setText(getTextProperties(activity).getProperty("BTN_ALL"));
        theAllTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
        theAllTab.setTextColor(0xFFA3AEB2);
        // Opens the full-report popup for the current stockId. The returned popup replaces
        // detailPopup, but no dismiss listener is attached to it.
        theAllTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailPopup = ActivityNavigator.showFullReportPopup(activity, stockId, "Stockinfo_financial_income_statement");
            }
        });
        iconBackground = (RelativeLayout) rootView.findViewById(IdRes.icon_background);
        iconBackground.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 30);
        iconBackground.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
        iconBackground.setBackgroundColor(0xFF2C3235);
        switchIcon = (ImageView) rootView.findViewById(IdRes.icon_diagram_list_switch);
        switchIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);
        switchIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 12);
        if (isShowChart) {
            switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
        } else {
            switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
        }

        // Flips and persists isShowChart, swaps the icon and posts message 1 to show or hide the
        // chart. Clicks arrive on the UI thread, so runOnUiThread runs the Runnable immediately.
        iconBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                isShowChart = !isShowChart;
                putBooleanPref(TAG + "isShowChart", isShowChart);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowChart) {
                            switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
                        } else {
                            switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
                        }
                        messageHandler.sendEmptyMessage(1);
                    }
                });
            }
        });

        // Applies the restored tab's styling without loading anything. The data load happens
        // later, when onDataLoaded calls performClick on the same button.
        if (isIncomeTab) {
            incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            incomeButton.setTextColor(0xFFE1E1E1);
            yearButton.setTextColor(0xFFA3AEB2);
            yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            iconBackground.setVisibility(View.VISIBLE);
        } else {
            yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            yearButton.setTextColor(0xFFE1E1E1);
            incomeButton.setTextColor(0xFFA3AEB2);
            incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            iconBackground.setVisibility(View.INVISIBLE);
        }

        listItemLayout = (LinearLayout) rootView.findViewById(IdRes.list_item);
        arrowIcon = (View) rootView.findViewById(IdRes.icon_arrow);
        arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
        arrowIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18) / 2;
        arrowIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 18) / 2;

        subjectText = (TextView) rootView.findViewById(IdRes.item_subject);
        subjectText.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        subjectText.setTextColor(0xFF777E81);
        subjectText.setBackgroundColor(0xFF182125);

        q1Text = (TextView) rootView.findViewById(IdRes.item_q1);
        q1Text.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        // The three header cells show "--" until message 0 fills in quarter names from the
        // selected list.
        q1Text.setText("--");
        q1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
        q1Text.setTextColor(0xFF777E81);

        q2Text = (TextView) rootView.findViewById(IdRes.item_q2);
        q2Text.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        q2Text.setText("--");
        q2Text.setTextColor(0xFF777E81);
        q2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));

        q3Layout = (LinearLayout) rootView.findViewById(IdRes.item_q_list_layout);
        q3Text = (TextView) rootView.findViewById(IdRes.item_q_list);
        q3Text.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        q3Text.setText("--");
        q3Text.setTextColor(0xFF777E81);
        q3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));

        q3Text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The last argument is the column being changed (2 here, 0 and 1 in the other two
                // listeners). The list passed follows the same tab and function rules as
                // getListItems. These taps read the cache for the current subject and do nothing
                // while it is empty.
                int[] selection3 = {selectedIndex1, selectedIndex2, selectedIndex3};
                if ((subjectPercentIndex == 0 ? amountData : percentData) == null) {
                    return;
                }

                if (subjectPercentIndex == 0) {
                    if (isIncomeTab && functionIndex == 0) {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, amountData.pic_unit_q, selection3, 2, selectionListener);
                    } else if (isIncomeTab && functionIndex == 1) {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, amountData.pic_total, selection3, 2, selectionListener);
                    } else if (!isIncomeTab && functionIndex == 0) {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, amountData.list_unit_q, selection3, 2, selectionListener);
                    } else {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, amountData.list_total, selection3, 2, selectionListener);
                    }
                } else {
                    if (isIncomeTab && functionIndex == 0) {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, percentData.pic_unit_q, selection3, 2, selectionListener);
                    } else if (isIncomeTab && functionIndex == 1) {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, percentData.pic_total, selection3, 2, selectionListener);
                    } else if (!isIncomeTab && functionIndex == 0) {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, percentData.list_unit_q, selection3, 2, selectionListener);
                    } else {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, percentData.list_total, selection3, 2, selectionListener);
                    }
                }

                // The cell is highlighted only when ActivityNavigator returned a popup. For this
                // column, both q3Layout and q3Text are colored, which is why dismissListener
                // resets both.
                if (detailPopup != null) {
                    detailPopup.setOnDismissListener(dismissListener);
                    q3Layout.setBackgroundColor(0xFF0C8BCF);
                    q3Text.setBackgroundColor(0xFF0C8BCF);
                    q3Text.setTextColor(0xFFE1E1E1);
                    arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
                }
            }

        });

        // Same as the q3Text listener but for column 0. Only q1Text is highlighted.
        q1Text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int[] selection3 = {selectedIndex1, selectedIndex2, selectedIndex3};
                if ((subjectPercentIndex == 0 ? amountData : percentData) == null) {
                    return;
                }

                if (subjectPercentIndex == 0) {
                    if (isIncomeTab && functionIndex == 0) {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, amountData.pic_unit_q, selection3, 0, selectionListener);
                    } else if (isIncomeTab && functionIndex == 1) {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, amountData.pic_total, selection3, 0, selectionListener);
                    } else if (!isIncomeTab && functionIndex == 0) {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, amountData.list_unit_q, selection3, 0, selectionListener);
                    } else {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, amountData.list_total, selection3, 0, selectionListener);
                    }
                } else {
                    if (isIncomeTab && functionIndex == 0) {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, percentData.pic_unit_q, selection3, 0, selectionListener);
                    } else if (isIncomeTab && functionIndex == 1) {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, percentData.pic_total, selection3, 0, selectionListener);
                    } else if (!isIncomeTab && functionIndex == 0) {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, percentData.list_unit_q, selection3, 0, selectionListener);
                    } else {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, percentData.list_total, selection3, 0, selectionListener);
                    }
                }

                if (detailPopup != null) {
                    detailPopup.setOnDismissListener(dismissListener);
                    q1Text.setBackgroundColor(0xFF0C8BCF);
                    q1Text.setTextColor(0xFFE1E1E1);
                    arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
                }
            }

        });

        // Same again for column 1, highlighting q2Text.
        q2Text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int[] selection3 = {selectedIndex1, selectedIndex2, selectedIndex3};
                if ((subjectPercentIndex == 0 ? amountData : percentData) == null) {
                    return;
                }

                if (subjectPercentIndex == 0) {
                    if (isIncomeTab && functionIndex == 0) {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, amountData.pic_unit_q, selection3, 1, selectionListener);
                    } else if (isIncomeTab && functionIndex == 1) {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, amountData.pic_total, selection3, 1, selectionListener);
                    } else if (!isIncomeTab && functionIndex == 0) {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, amountData.list_unit_q, selection3, 1, selectionListener);
                    } else {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, amountData.list_total, selection3, 1, selectionListener);
                    }
                } else {
                    if (isIncomeTab && functionIndex == 0) {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, percentData.pic_unit_q, selection3, 1, selectionListener);
                    } else if (isIncomeTab && functionIndex == 1) {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, percentData.pic_total, selection3, 1, selectionListener);
                    } else if (!isIncomeTab && functionIndex == 0) {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, percentData.list_unit_q, selection3, 1, selectionListener);
                    } else {
                        detailPopup = ActivityNavigator.showQuarterPopup(activity, host, config, percentData.list_total, selection3, 1, selectionListener);
                    }
                }

                if (detailPopup != null) {
                    detailPopup.setOnDismissListener(dismissListener);
                    q2Text.setBackgroundColor(0xFF0C8BCF);
                    q2Text.setTextColor(0xFFE1E1E1);
                    arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
                }
            }
        });

        q1Text.setBackgroundColor(0xFF182125);
        q2Text.setBackgroundColor(0xFF182125);
        q3Layout.setBackgroundColor(0xFF182125);
        q3Text.setBackgroundColor(0xFF182125);

        chartTitleLayout = (LinearLayout) rootView.findViewById(IdRes.four_season_title_layout);
        chartTitleLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        seasonTitleLayout = (RelativeLayout) rootView.findViewById(IdRes.season_title_layout);
        seasonTitle = (TextView) rootView.findViewById(IdRes.season_title);
        timeArrowIcon = (View) rootView.findViewById(IdRes.four_season_time_arrow_icon);
        timeArrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
        timeArrowIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 8);
        timeArrowIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 8);

        // Opens the season list and marks its arrow pressed. The seasonPopup dismiss listener
        // returns the arrow to normal.
        seasonTitleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                seasonPopup.show();
                timeArrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
            }
        });

        contentTitleLayout = (LinearLayout) rootView.findViewById(IdRes.season_content_title_layout);
        contentTitle1 = (TextView) rootView.findViewById(IdRes.season_content_title1);
        ViewUtil.setAutoTextWithColor(contentTitle1, "營業毛利", contentTitle1.getWidth(), ViewUtil.dpToPx(activity, 12), 0xFF0C8BCF);

        contentTitle2 = (TextView) rootView.findViewById(IdRes.season_content_title2);
        ViewUtil.setAutoTextWithColor(contentTitle2, "營業淨利", contentTitle2.getWidth(), ViewUtil.dpToPx(activity, 12), 0xFFE64D3E);

        contentTitle3 = (TextView) rootView.findViewById(IdRes.season_content_title3);
        ViewUtil.setAutoTextWithColor(contentTitle3, "稅後淨利", contentTitle3.getWidth(), ViewUtil.dpToPx(activity, 12), 0xFFFFAF00);

        endArrowIcon = (View) rootView.findViewById(IdRes.four_season_end_arrow_icon);
        endArrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
        endArrowIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 8);
        endArrowIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 8);

        // Initial state matches the chart tab. Message 0 swaps these two layouts when the table
        // tab is active.
        chartTitleLayout.setVisibility(View.VISIBLE);
        listItemLayout.setVisibility(View.GONE);

        // subjectPopup is shared by this header and by subjectText. Each opener sets the anchor
        // and offset again before show(), because the other opener may have changed them.
        contentTitleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                subjectPopup.setAnchorView(seasonTitle);
                subjectPopup.setHorizontalOffset((int) (ViewUtil.getScreenWidth(activity) * 0.6));
                subjectPopup.show();
                endArrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
            }
        });

        // Every entry of FOUR_SEASON_TIME_SELECT_CONTENT becomes one row of seasonPopup, a quarter
        // of the screen wide.
        seasonTimeItems = configProperties.getProperty("FOUR_SEASON_TIME_SELECT_CONTENT", "").split(",");
        seasonPopup = new ListPopupWindow(activity);
        seasonPopup.setWidth((int) ViewUtil.getScreenWidth(activity) * 1 / 4);
        seasonPopup.setModal(true);
        seasonPopup.setAnchorView(seasonTitle);
        seasonPopup.setHorizontalOffset((int) ViewUtil.dpToPx(activity, 12));
        seasonPopup.setAdapter(new SeasonAdapter(seasonTimeItems, false));
        seasonPopup.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                timeArrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            }

        });

        subjectOpenDrawable = getPageResources().getDrawable(DrawableRes.stockinfo_btn_open);
        subjectOpenDrawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 12));
        subjectCloseDrawable = getPageResources().getDrawable(DrawableRes.stockinfo_btn_close);
        subjectCloseDrawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 12));

        // Shows the current subject's label, fitted to one sixth of the screen width.
        // subjectPercentIndex must be a valid index into percentSubjects.
        ViewUtil.setAutoText(subjectText, percentSubjects[subjectPercentIndex], (int) (ViewUtil.getScreenWidth(activity) / 6f), ViewUtil.dpToPx(activity, 12));
        subjectText.setCompoundDrawables(null, null, subjectOpenDrawable, null);
        subjectText.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));

        subjectText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                subjectPopup.setAnchorView(subjectText);
                subjectPopup.setHorizontalOffset((int) ViewUtil.dpToPx(activity, 12));
                subjectPopup.show();
                subjectText.setCompoundDrawables(null, null, subjectCloseDrawable, null);
            }

        });

        subjectPopup = new ListPopupWindow(activity);
        subjectPopup.setWidth((int) ViewUtil.getScreenWidth(activity) / 3);
        subjectPopup.setModal(true);
        subjectPopup.setAnchorView(seasonTitle);
        subjectPopup.setHorizontalOffset((int) (ViewUtil.getScreenWidth(activity) * 0.6));
        subjectPopup.setAdapter(new OptionAdapter(percentSubjects, false));
        // Either subjectText or the content-title header may have opened this popup, so dismissing
        // it resets both of their arrow indicators.
        subjectPopup.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                subjectText.setCompoundDrawables(null, null, subjectOpenDrawable, null);
                if (endArrowIcon != null) {
                    endArrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
                }
            }
        });

        trendLayout = (LinearLayout) rootView.findViewById(IdRes.trend_layout);
        // The chart area is a third of the screen height minus two 14dp margins. At 1920px high
        // and density 3: 640 - 42*2 = 556px.
        trendLayout.getLayoutParams().height = (int) ViewUtil.getScreenHeight(activity) / 3  - (int) ViewUtil.dpToPx(activity, 14) * 2;
        trendChart = new TrendChartView2(activity);
        // getTouchedIndex returns -1 when no bar was hit. Otherwise the bar becomes selectedItem
        // and message 2 syncs the list. Returning the chart's own onTouchEvent result lets the
        // chart keep handling the gesture.
        trendChart.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent moveEvent) {
                if (DEBUG) Log.d(TAG, "layout onTouch");
                int position = trendChart.getTouchedIndex(moveEvent);
                if (position != -1) {
                    selectedItem = position;
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 2;
                    messageHandler.sendMessage(msg);
                }
                return trendChart.onTouchEvent(moveEvent);
            }
        });

        trendLayout.addView(trendChart);
        // isShowChart true hides the trend chart area, matching message 1.
        if (isShowChart) {
            trendLayout.setVisibility(View.GONE);
        } else {
            trendLayout.setVisibility(View.VISIBLE);
        }

        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        // The ListView switches between these two adapters: pictureAdapter on the chart tab and
        // listAdapter on the table tab. pictureAdapter is given trendChart at construction.
        listAdapter = new ProfitLossAdapter();
        pictureAdapter = new ChartAdapter(activity, trendChart);
        // A tap on a chart-list row selects the same bar in trendChart and refreshes the list so
        // the row highlight follows.
        pictureAdapter.setItemClickListener(new ChartAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                trendChart.setSelectBarItem(index);
                trendChart.invalidate();
                selectedItem = index;
                pictureAdapter.notifyDataSetChanged();
            }
        });

        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued messages so that none run against this view hierarchy after it is
        // destroyed.
        messageHandler.removeCallbacksAndMessages(null);

    }


    /**
     * Chooses one of four lists, by tab and function index, and returns a shallow clone: the
     * ArrayList is new but its elements are shared with data. data must be non-null; the callers
     * check this first.
     */
    public ArrayList<NativeProfitLossItem> getListItems(NativeProfitLoss data) {
        ArrayList<NativeProfitLossItem> items = null;

        if (isIncomeTab && functionIndex == 0) {
            items = (ArrayList<NativeProfitLossItem>) data.pic_unit_q.clone();
        } else if (isIncomeTab && functionIndex == 1) {
            items = (ArrayList<NativeProfitLossItem>) data.pic_total.clone();
        } else if (!isIncomeTab && functionIndex == 0) {
            items = (ArrayList<NativeProfitLossItem>) data.list_unit_q.clone();
        } else {
            items = (ArrayList<NativeProfitLossItem>) data.list_total.clone();
        }

        return items;

    }

    /**
     * Reads the season index again, attaches the adapter for the current tab, then calls
     * performClick on that tab's button. performClick runs the click listener straight away, so
     * the first load takes the same path as a user tap: redraw from cache or send a request.
     */
    @Override
    public void onDataLoaded() {
        super.onDataLoaded();

        seasonIndexValue = getIntPrefLimited("commonFourSeasonTimeIndex", 0, 4);

        if (isIncomeTab) {
            listView.setAdapter(pictureAdapter);
        } else {
            listView.setAdapter(listAdapter);
        }

        if (isIncomeTab) {
            incomeButton.performClick();
        } else {
            yearButton.performClick();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Handles replies from the simulated-mode path. The host's progress is dismissed first,
     * whatever the outcome.
     */
    private TelegramCallback telegramCallback = new TelegramCallback() {

        @Override
        public void onReceived(TelegramResponse telegramData) {
            host.dismissProgress();

            // Success needs resultCode 0, errorCode 0, and "000" found in the content at a
            // position greater than 0; a match at position 0 counts as failure.
            if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && new String(telegramData.content).indexOf("000") > 0) {
                // success
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }

                NativeProfitLoss data;

                // The cache that is filled follows subjectPercentIndex as it stands when the reply
                // arrives. Two parses are made, one for the message and one for the cache.
                if (subjectPercentIndex == 0) {
                    data = ParserTelegram.parseProfitLoss(telegramData.content);
                    amountData = ParserTelegram.parseProfitLoss(telegramData.content);
                } else {
                    data = ParserTelegram.parseProfitLoss(telegramData.content);
                    percentData = ParserTelegram.parseProfitLoss(telegramData.content);
                }

                Message msg = messageHandler.obtainMessage();
                msg.what = 0;
                msg.obj = data;
                messageHandler.sendMessage(msg);
            } else {

                // On failure the message is shown and message 0 is posted without data. The
                // handler then shows the content layout and hides the no-data text, and the caches
                // keep their previous values.
                ToastUtil.showMessage(activity, telegramData.message);
                Message msg = messageHandler.obtainMessage();
                msg.what = 0;
                messageHandler.sendMessage(msg);
            }
        }

        @Override
        public void onTimeout() {
            host.dismissProgress();
            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = messageHandler.obtainMessage();
            msg.what = 0;
            messageHandler.sendMessage(msg);
        }
    };

    /**
     * Handles replies from sendByServer. Data is decoded with StockItemUtil.decode before parsing,
     * and success needs the parsed result code to equal "000" exactly.
     */
    private TelegramCallback decodedTelegramCallback = new TelegramCallback() {

        @Override
        public void onReceived(TelegramResponse telegramData) {
            String content = StockItemUtil.decode(telegramData.data);

            String resultCode = ParserTelegram.parseResultCode(content);

            if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && resultCode.equals("000")) {
                // success
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }

                NativeProfitLoss data;
                if (subjectPercentIndex == 0) {
                    data = ParserTelegram.parseProfitLoss(StockItemUtil.decode(telegramData.data));
                    amountData = ParserTelegram.parseProfitLoss(StockItemUtil.decode(telegramData.data));
                } else {
                    data = ParserTelegram.parseProfitLoss(StockItemUtil.decode(telegramData.data));
                    percentData = ParserTelegram.parseProfitLoss(StockItemUtil.decode(telegramData.data));
                }

                Message msg = messageHandler.obtainMessage();
                msg.what = 0;
                msg.obj = data;
                messageHandler.sendMessage(msg);
            } else {
                // Unlike telegramCallback, a failed reply here clears the cache for the current
                // subject, so the next tab or column action sends a new request.
                if (subjectPercentIndex == 0) {
                    amountData = null;
                } else {
                    percentData = null;
                }

                ToastUtil.showMessage(activity, telegramData.message);
                Message msg = messageHandler.obtainMessage();
                msg.what = 0;
                messageHandler.sendMessage(msg);
            }
        }

        @Override
        public void onTimeout() {
            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = messageHandler.obtainMessage();
            msg.what = 0;
            messageHandler.sendMessage(msg);
        }
    };

    // 0: show loaded data, 1: toggle chart visibility, 2: highlight the selected bar
    private Handler messageHandler = new Handler(new Handler.Callback() {

        // Message 0 with data shows the no-data text only when both caches are null. Otherwise it
        // lays out the current tab, fills the adapter from the cache, and hides the chart last if
        // isShowChart is set. A message without data just reveals the content layout and keeps
        // what was drawn before.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        NativeProfitLoss data = (NativeProfitLoss) msg.obj;
                        if (amountData == null && percentData == null) {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        } else {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                            spinnerText.setText(profitLossItems[functionIndex]);

                            if (isIncomeTab) {
                                chartTitleLayout.setVisibility(View.VISIBLE);
                                listItemLayout.setVisibility(View.GONE);

                                // Function 0 charts the pic_unit_q list of the data in the
                                // message; function 1 charts pic_total from the cache. The last
                                // argument to setChartData is 0 for amounts and 1 for percents.
                                if (functionIndex == 0) {
                                    if (subjectPercentIndex == 0 && data != null) {
                                        trendChart.setChartData(data.pic_unit_q, chartColors, 0);
                                    } else if (subjectPercentIndex == 1 && data != null) {
                                        trendChart.setChartData(data.pic_unit_q, chartColors, 1);
                                    }
                                    trendChart.postInvalidate();
                                    trendLayout.setVisibility(View.VISIBLE);
                                } else {
                                    if (subjectPercentIndex == 0 && amountData != null) {
                                        trendChart.setChartData(amountData.pic_total, chartColors, 0);
                                    } else if (subjectPercentIndex == 1 && percentData != null) {
                                        trendChart.setChartData(percentData.pic_total, chartColors, 1);
                                    }
                                    trendChart.postInvalidate();
                                    trendLayout.setVisibility(View.VISIBLE);
                                }
                                // The current bar selection and season index are applied again
                                // after new chart data, so a selection that was not reset survives
                                // a redraw.
                                trendChart.setSelectBarItem(selectedItem);
                                pictureAdapter.setSeasonIndex(seasonIndexValue);
                            } else {
                                listItemLayout.setVisibility(View.VISIBLE);
                                chartTitleLayout.setVisibility(View.GONE);
                                // On the table tab, the chart is hidden and the header cells show
                                // quarter names. clampSelection runs first so the three indices
                                // are valid for the list before get() is called.
                                if (functionIndex == 0) {
                                    trendLayout.setVisibility(View.GONE);
                                    if (clampSelection(data.list_unit_q)) {
                                        q1Text.setText(data.list_unit_q.get(selectedIndex1).quarter);
                                        q2Text.setText(data.list_unit_q.get(selectedIndex2).quarter);
                                        q3Text.setText(data.list_unit_q.get(selectedIndex3).quarter);
                                    }
                                } else {
                                    trendLayout.setVisibility(View.GONE);
                                    if (clampSelection(data.list_total)) {
                                        q1Text.setText(data.list_total.get(selectedIndex1).quarter);
                                        q2Text.setText(data.list_total.get(selectedIndex2).quarter);
                                        q3Text.setText(data.list_total.get(selectedIndex3).quarter);
                                    }
                                }
                                subjectText.setCompoundDrawables(null, null, subjectOpenDrawable, null);
                                subjectText.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));
                                // Attaches a new subjectText click listener that behaves like the
                                // one set in onCreateView: anchor to subjectText, show the popup,
                                // swap in the close arrow.
                                subjectText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        subjectPopup.setAnchorView(subjectText);
                                        subjectPopup.setHorizontalOffset((int) ViewUtil.dpToPx(activity, 12));
                                        subjectPopup.show();
                                        subjectText.setCompoundDrawables(null, null, subjectCloseDrawable, null);
                                    }
                                });
                            }

                            // Amount data goes through setData and percent data through
                            // setPercentData(items, true). Both use getListItems, so the rows
                            // follow the same tab and function rules as the chart.
                            if (isIncomeTab) {
                                listView.setAdapter(pictureAdapter);
                                if (subjectPercentIndex == 0 && amountData != null) {
                                    ArrayList<NativeProfitLossItem> items = getListItems(amountData);
                                    pictureAdapter.setData(items);
                                } else if (subjectPercentIndex == 1 && percentData != null) {
                                    ArrayList<NativeProfitLossItem> items = getListItems(percentData);
                                    pictureAdapter.setPercentData(items, true);
                                }
                                pictureAdapter.setSelectedItem(selectedItem);
                                pictureAdapter.notifyDataSetInvalidated();
                            } else {
                                listView.setAdapter(listAdapter);
                                if (subjectPercentIndex == 0 && amountData != null) {
                                    listAdapter.setData(amountData);
                                } else if (subjectPercentIndex == 1 && percentData != null) {
                                    listAdapter.setData(percentData);
                                }
                                listAdapter.notifyDataSetInvalidated();
                            }

                            // The branches above make trendLayout visible, so the isShowChart
                            // setting has to be applied again here, at the end.
                            if (isShowChart) {
                                trendLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    }
                    break;
                // Applies the isShowChart toggle from iconBackground and refreshes the table
                // adapter.
                case 1:
                    if (isShowChart) {
                        trendLayout.setVisibility(View.GONE);
                    } else {
                        trendLayout.setVisibility(View.VISIBLE);
                    }
                    listAdapter.notifyDataSetChanged();
                    break;
                // Syncs a bar tapped on the chart: highlights that row in pictureAdapter, scrolls
                // the ListView to it and selects the bar in trendChart.
                case 2:
                    pictureAdapter.setSelectedItem(selectedItem);
                    pictureAdapter.notifyDataSetInvalidated();
                    listView.setSelection(selectedItem);
                    trendChart.setSelectBarItem(selectedItem);
                    trendChart.invalidate();
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Each row is one subject, which is a position in a quarter's data array. The three columns
     * are the quarters chosen by selectedIndex1, selectedIndex2 and selectedIndex3 in the list
     * picked by setData.
     */
    private class ProfitLossAdapter extends BaseAdapter {
        private ArrayList<NativeProfitLossItem> items;
        private int textSize;

        /**
         * Used for both caches despite the parameter name. It picks the list with the same tab and
         * function rules as getListItems, and sets the text size used by getView.
         */
        public void setData(NativeProfitLoss amountData) {
            textSize = (int) ViewUtil.dpToPx(activity, 14);

            int width = (int) ViewUtil.getScreenWidth(activity);
            if (isIncomeTab && functionIndex == 0) {
                items = (ArrayList<NativeProfitLossItem>) amountData.pic_unit_q.clone();
            } else if (isIncomeTab && functionIndex == 1) {
                items = (ArrayList<NativeProfitLossItem>) amountData.pic_total.clone();
            } else if (!isIncomeTab && functionIndex == 0) {
                items = (ArrayList<NativeProfitLossItem>) amountData.list_unit_q.clone();
            } else {
                items = (ArrayList<NativeProfitLossItem>) amountData.list_total.clone();
            }
        }

        /**
         * The row count is the length of the data array of column 1's quarter, or 0 when there are
         * no items. getView uses the same position for columns 2 and 3, so their data arrays need
         * at least that length.
         */
        public int getCount() {
            if (items == null || items.size() == 0 || items.get(selectedIndex1) == null) {
                return 0;
            }

            return items.get(selectedIndex1).data.length;
        }

        public Object getItem(int position) {
            return items.get(selectedIndex1).data[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ProfitLossHolder holder;
            // Holder pattern: views are looked up once and kept in the tag. Row height, 48dp on
            // the table tab and 32dp on the chart tab, is set only when a row is inflated.
            if (convertView == null) {
                holder = new ProfitLossHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.native_profit_loss_item, parent, false);
                holder.subjectText = (TextView) convertView.findViewById(IdRes.item_subject);
                holder.q1Text = (TextView) convertView.findViewById(IdRes.item_q1);
                holder.q2Text = (TextView) convertView.findViewById(IdRes.item_q2);
                holder.q3Text = (TextView) convertView.findViewById(IdRes.item_q3);

                if (!isIncomeTab) {
                    convertView.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 48);
                } else {
                    convertView.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 32);
                }
                convertView.setTag(holder);
            } else {
                holder = (ProfitLossHolder) convertView.getTag();
            }

            // Highlights only the row matching selectedItem; -1 highlights nothing.
            if (selectedItem != -1 && position == selectedItem) {
                convertView.setBackgroundColor(0xFF283337);
            } else {
                convertView.setBackgroundColor(0xFF111416);
            }

            // Table rows show plain white labels. Chart rows are prefixed with the Circle string
            // and colored with chartColors[position], so position must be below 3 there. A row
            // beyond subjectNames keeps whatever label its recycled view had.
            if (!isIncomeTab) {
                if (subjectNames.length > position) {
                    holder.subjectText.setText(subjectNames[position]);
                }
                holder.subjectText.setTextColor(0xFFE1E1E1);
            } else {
                String circleWord = activity.getResources().getString(StringIds.Circle) + " ";
                if (subjectNames.length > position) {
                    holder.subjectText.setText(circleWord + subjectNames[position]);
                }
                holder.subjectText.setTextColor(chartColors[position]);
            }

            holder.subjectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            String percentStr = "";
            // EPS is shown without a percent sign
            if (subjectPercentIndex != 0 && (subjectNames.length <= position || !"EPS/(每股盈餘)".equals(subjectNames[position]))) {
                percentStr = "%";
            } else {
                percentStr = "";
            }

            // Each column shows that quarter's value for this row plus the suffix, or "--" when
            // the quarter entry is null.
            if (items != null && items.get(selectedIndex1) != null) {
                holder.q1Text.setText(items.get(selectedIndex1).data[position] + percentStr);
            } else {
                holder.q1Text.setText("--");
            }
            holder.q1Text.setTextColor(0xFFE1E1E1);
            holder.q1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            if (items != null && items.get(selectedIndex2) != null) {
                holder.q2Text.setText(items.get(selectedIndex2).data[position] + percentStr);
            } else {
                holder.q2Text.setText("--");
            }
            holder.q2Text.setTextColor(0xFFE1E1E1);
            holder.q2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            if (items != null && items.get(selectedIndex3) != null) {
                holder.q3Text.setText(items.get(selectedIndex3).data[position] + percentStr);
            } else {
                holder.q3Text.setText("--");
            }
            holder.q3Text.setTextColor(0xFFE1E1E1);
            holder.q3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            holder.subjectText.invalidate();
            holder.q1Text.invalidate();
            holder.q2Text.invalidate();
            holder.q3Text.invalidate();

            // A row tap stores the row as selectedItem, colors it at once, then rebinds the list
            // so the previous row loses its highlight. The chart is only invalidated here; its
            // selected bar is set by message 2 or the chart adapter.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfitLossHolder holder = (ProfitLossHolder) v.getTag();
                    trendChart.invalidate();
                    selectedItem = position;
                    v.setBackgroundColor(0xFF283337);
                    listAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the four TextViews of a table row so getView does not search the row again when it is
     * recycled.
     */
    private class ProfitLossHolder {
        TextView subjectText, q1Text, q2Text, q3Text;
    }

    /**
     * Serves both the function spinner (bFuncMode true) and the subject popup (false).
     * selectItemIndex captures the matching field at construction and is the only row highlighted.
     * prefix is always empty here.
     */
    private class OptionAdapter extends BaseAdapter {
        String prefix = "";
        String items[];
        boolean bFuncMode;
        int selectItemIndex;

        public OptionAdapter(String[] items, boolean functionMode) {
            this.items = items;
            this.bFuncMode = functionMode;

            if (functionMode) {
                selectItemIndex = functionIndex;
            } else {
                selectItemIndex = subjectPercentIndex;
            }
        }

        public int getCount() {
            return items.length;
        }

        public Object getItem(int position) {
            return items[position];
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent, false);
            }

            TextView itemText = (TextView) convertView.findViewById(IdRes.textview_item);
            itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 10));
            itemText.setText(prefix + items[position]);

            if (position == selectItemIndex) {
                itemText.setBackgroundColor(0xFF0C8BCE);
            } else {
                itemText.setBackgroundColor(0xFF2D3236);
            }

            itemText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the already selected row does nothing and leaves the popup open.
                    if (selectItemIndex != position) {
                        selectItemIndex = position;

                        // Function mode redraws from the current cache; a null cache sends a
                        // message without data. sendMessage only queues the message, so the
                        // handler runs after this method has returned and sees selectedItem
                        // already reset to -1.
                        if (bFuncMode) {
                            functionIndex = position;
                            putIntPref(TAG + "selectFunctionItemIndex", functionIndex);
                            Message msg = messageHandler.obtainMessage();
                            if (subjectPercentIndex == 0) {
                                msg.obj = amountData;
                            } else {
                                msg.obj = percentData;
                            }

                            msg.what = 0;
                            messageHandler.sendMessage(msg);

                            selectedItem = -1;
                            trendChart.setSelectBarItem(selectedItem);
                            spinnerText.setText(profitLossItems[selectItemIndex]);
                            spinnerPopup.dismiss();
                        } else {
                            // Subject mode always sends a new request, without checking the cache,
                            // and shows the new label right away.
                            subjectPercentIndex = position;
                            putIntPref(TAG + "changeSubjectPercent", subjectPercentIndex);
                            subjectText.setText(prefix + items[position]);
                            if (GlobalConfig.isSimulatedMode()) {
                                requestProfitLossData();
                            } else {
                                requestProfitLossDataDirect();
                            }
                            subjectPopup.dismiss();
                        }
                    }
                }
            });

            return convertView;
        }

    }

    /**
     * Lists the season choices and highlights the row equal to seasonIndexValue. The second
     * constructor argument is not stored.
     */
    private class SeasonAdapter extends BaseAdapter {
        String items[];

        public SeasonAdapter(String[] items, boolean filter) {
            this.items = items;
        }

        public int getCount() {
            return items.length;
        }

        public Object getItem(int position) {
            return items[position];
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent, false);
            }

            TextView itemText = (TextView) convertView.findViewById(IdRes.textview_item);
            itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
            itemText.setText(items[position]);

            if (position == seasonIndexValue) {
                itemText.setBackgroundColor(0xFF0C8BCE);
            } else {
                itemText.setBackgroundColor(0xFF2D3236);
            }

            itemText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A new season is persisted under the key restoreState and onDataLoaded read.
                    // The selection is cleared and message 0 redraws from the current cache so
                    // pictureAdapter gets the new season index. The popup is dismissed in either
                    // case.
                    if (seasonIndexValue != position) {
                        seasonIndexValue = position;
                        putIntPref("commonFourSeasonTimeIndex", seasonIndexValue);
                        selectedItem = -1;
                        Message msg = messageHandler.obtainMessage();
                        if (subjectPercentIndex == 0) {
                            msg.obj = amountData;
                        } else {
                            msg.obj = percentData;
                        }
                        msg.what = 0;
                        messageHandler.sendMessage(msg);
                    }
                    seasonPopup.dismiss();
                }
            });

            return convertView;
        }

    }

    /**
     * Writes stockId under "stkID", the key restoreState reads when savedInstanceState is
     * non-null.
     */
    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
        outState.putString("stkID", stockId);
    }

}
