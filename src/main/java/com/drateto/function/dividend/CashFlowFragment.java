/*
 * Shows a stock's cash-flow figures in two tabs: a trend chart with a per-subject list, and a data
 * table comparing three chosen periods. Data is fetched by a publish or subscribe telegram, parsed
 * into a NativeProfitLoss, cached in cashFlowData or cashFlowPercentData according to
 * subjectPercentMode, and handed to the handler as a what 0 message. That message picks views and
 * adapters from isUnitTab and functionIndex. Tab, function, season, chart toggle and the three
 * period indices are read from preferences in restoreState and written back by the click
 * listeners. onCreateView must run before onDataLoaded, whose performClick starts the first load;
 * pickers and chart touches then return through handler messages 0, 1 or 2.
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
import com.drateto.function.object.IItemSelectListener;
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

import java.util.ArrayList;

import com.drateto.telegram.request.RequestBuilder;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;

public class CashFlowFragment extends NativePage {

    /**
     * Code of the stock being shown; it is the parameter of every cash-flow request and is saved
     * under "stkID".
     */
    private String stockId;
    /**
     * Also the prefix of most of this page's preference keys, so changing the class name changes
     * where its settings are stored.
     */
    private static String TAG = CashFlowFragment.class.getSimpleName();
    private static boolean DEBUG = false;
    /**
     * Parsed reply for amount mode 0. It is null until loaded, after a stock change, or after a
     * failed subscribe reply; the header pickers refuse to open while it is null.
     */
    private NativeProfitLoss cashFlowData;
    /**
     * Parsed reply for percent mode 1; the subscribe failure path clears it in that mode.
     */
    private NativeProfitLoss cashFlowPercentData;
    private TextView spinnerText;
    private DratetoButton incomeButton;
    private DratetoButton yearButton;
    private LinearLayout fourSeasonLayout;
    private ListView listView;
    private LinearLayout listContainer;
    private TextView itemQ1;
    private com.drateto.function.dividend.adapter.ChartAdapter chartAdapter;
    private TextView itemQ2;
    private LinearLayout itemQ3Layout;
    private TextView itemQ3;
    private View seasonArrow;
    private TextView subjectText;
    private Drawable openDrawable;
    private Drawable closeDrawable;
    private LinearLayout trendLayout;
    private String[] picItemNames;
    private com.drateto.widget.chart.TrendChartView trendChart;
    private CashFlowListAdapter cashFlowListAdapter;
    private String[] percentSubjects;
    private int pendingIndex;
    /**
     * 0 shows amounts from cashFlowData and 1 shows percentages from cashFlowPercentData with a
     * "%" suffix; the tab clicks and onDataLoaded reset it to 0.
     */
    private int subjectPercentMode;
    private int defaultSubjectPercent = 0;
    private int maxSubjectPercent = 1;
    /**
     * True for the chart tab and false for the table tab; together with functionIndex it chooses
     * which of the four item lists is shown.
     */
    private boolean isUnitTab = true;
    private RelativeLayout chartSwitchLayout;
    private ImageView chartSwitchIcon;
    private RelativeLayout seasonTitleLayout;
    private TextView seasonTitle;
    private String[] functionNames;
    /**
     * Chooses between the unit_q lists (0) and the total lists (1) in every list lookup.
     */
    private int functionIndex;
    private String[] seasonTimeNames;
    /**
     * Positions, in the chosen item list, of the three periods shown as table headers and columns;
     * the defaults are 0, 1 and 2.
     */
    private int item1Index = 0, item2Index = 1, item3Index = 2;
    protected int seasonIndex = 0;
    private boolean defaultShowChart = false;
    private boolean isShowChart = false;
    private boolean defaultUnitTab = true;
    private int defaultFunctionIndex = 0;
    private int maxFunctionIndex = 1;
    private PopupWindow popupWindow;
    private ListPopupWindow spinnerPopup;
    private ListPopupWindow seasonPopup;
    private TextView netCashFlowTitle;
    private TextView operatingTitle;
    private TextView investingTitle;
    private TextView financingTitle;
    private LinearLayout contentLayout;
    private View rootView;
    /**
     * Row or chart line selected, shared by the chart and both lists; -1 means nothing is
     * selected.
     */
    private int selectedLine = -1;
    /**
     * Colors indexed by row: the chart lines, and the subject names on the chart tab, use the same
     * position.
     */
    private int[] lineColor = {-16744245, -1684162, -20736, -8761180};
    /**
     * Shared by all three period headers, so it resets every header and the arrow to the idle look
     * no matter which header opened the popup.
     */
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            itemQ1.setBackgroundColor(-15195867);
            itemQ2.setBackgroundColor(-15195867);
            itemQ3Layout.setBackgroundColor(-15195867);
            itemQ3.setBackgroundColor(-15195867);
            itemQ1.setTextColor(-6050126);
            itemQ2.setTextColor(-6050126);
            itemQ3.setTextColor(-6050126);
        }
    };
    private View arrowIcon;

    /**
     * When a new stock is chosen, its code becomes stockId (empty when the code is null) and both
     * caches are dropped. The next tab click or item selection then finds null data and sends a
     * fresh request instead of redrawing the previous stock's figures.
     */
    @Override
    public void onItemSelected2(STKItem item) {
        super.onItemSelected2(item);
        if (DEBUG)
            Log.d(TAG, "setSTKItem");
        String sid = item.code;
        if (sid != null) {
            stockId = sid;
        } else {
            stockId = "";
        }
        cashFlowData = null;
        cashFlowPercentData = null;

    }

    /**
     * Takes the stock from the page arguments on a fresh start, or from the saved bundle under
     * "stkID" otherwise, then reloads the view choices from preferences. The limited reads pass a
     * default and an upper bound: 1 for function and percent mode, 4 for season. The three period
     * indices are read with plain defaults of 0, 1 and 2, and are only checked against a list size
     * later, by hasProfitLossItems.
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = getPageArguments();
            stockId = args.getString("stkID", "");
        } else {
            stockId = savedInstanceState.getString("stkID");
        }
        isShowChart = getBooleanPref(TAG + "isShowChart", defaultShowChart);
        isUnitTab = getBooleanPref(TAG + "upTabIndex", defaultUnitTab);
        functionIndex = getIntPrefLimited(TAG + "selectFunctionItemIndex", defaultFunctionIndex, maxFunctionIndex);
        subjectPercentMode = getIntPrefLimited(TAG + "changeSubjectPercent", defaultSubjectPercent, maxSubjectPercent);
        seasonIndex = getIntPrefLimited("commonFourSeasonTimeIndex", 0, 4);
        item1Index = getIntPref(TAG + "item1Index", 0);
        item2Index = getIntPref(TAG + "item2Index", 1);
        item3Index = getIntPref(TAG + "item3Index", 2);
    }

    /**
     * Builds and styles the whole view tree and wires every listener; widths, heights and font
     * sizes come from ViewUtil.getScaledSize. It reads the comma-separated config lists for
     * subjects, item names, function names and season names. No data is drawn here; onDataLoaded
     * triggers the first render.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textProperties = PropertyLoader.getMessageProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
        int btnWidth = (int) ViewUtil.getScreenWidth(activity) / 5;
        percentSubjects = configProperties.getProperty("STOCK_PERCENT_SUBJECT", "").split(",");
        picItemNames = configProperties.getProperty("STOCK_CASH_FLOW_PIC", "").split(",");
        rootView = inflater.inflate(LayoutIds.native_case_flow_list_layout, container, false);
        rootView.setBackgroundColor(-15657962);
        // Three equal columns after removing the 30-unit square button and 10 pixels. A 1080-pixel
        // screen with a scaled size of 45 gives (1080 - 45 - 10) / 3 = 341 pixels each for the
        // spinner and both tab buttons.
        int contentWidth = (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.getScaledSize(activity, 30) - 10.0F) / 3;

        rootView.findViewById(IdRes.tab_layout).getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 30);

        spinnerText = (TextView) rootView.findViewById(IdRes.spinner_item_text);
        spinnerText.getLayoutParams().width = contentWidth;
        spinnerText.setBackgroundColor(-13880779);
        spinnerText.setTextColor(-1973791);
        spinnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 13));
        // Opening the function popup swaps in the close drawable and highlights the text; the
        // popup's dismiss listener below restores both, so the two must stay in step.
        spinnerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                spinnerPopup.show();
                spinnerText.setCompoundDrawables(null, null, closeDrawable, null);
                spinnerText.setTextColor(-15954993);
            }
        });
        openDrawable = getPageResources().getDrawable(DrawableRes.stockinfo_btn_open);

        // setCompoundDrawables draws with the bounds already on the drawable, so both drawables
        // get explicit bounds before use.
        openDrawable.setBounds(0, 0, (int) ViewUtil.getScaledSize(activity, 15), (int) ViewUtil.getScaledSize(activity, 12));
        closeDrawable = getPageResources().getDrawable(DrawableRes.stockinfo_btn_close);
        closeDrawable.setBounds(0, 0, (int) ViewUtil.getScaledSize(activity, 15), (int) ViewUtil.getScaledSize(activity, 12));
        spinnerPopup = new ListPopupWindow(activity);
        spinnerPopup.setWidth((int) ViewUtil.getScreenWidth(activity) * 1 / 2);

        spinnerPopup.setModal(true);
        spinnerPopup.setAnchorView(spinnerText);
        spinnerPopup.setHorizontalOffset((int) ViewUtil.getScaledSize(activity, 12));
        functionNames = configProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "").split(",");
        // functionIndex indexes the STOCK_PROFIT_LOSS_ITEM list read just above, so that list
        // needs at least functionIndex + 1 comma-separated names.
        spinnerText.setText(functionNames[functionIndex]);
        spinnerText.setCompoundDrawables(null, null, openDrawable, null);
        // The height is 4.7 times the scaled 14-unit size; with a scaled size of 21 that is 98.7,
        // truncated to 98 pixels.
        spinnerText.setHeight((int) (ViewUtil.getScaledSize(activity, 14) * 4.7));
        spinnerPopup.setAdapter(new FunctionSelectAdapter(functionNames, true));
        spinnerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                spinnerText.setCompoundDrawables(null, null, openDrawable, null);
                spinnerText.setTextColor(-1973791);
            }
        });

        LinearLayout tabLayout = (LinearLayout) rootView.findViewById(IdRes.quarter_item);

        incomeButton = (DratetoButton) rootView.findViewById(IdRes.the_income);
        yearButton = (DratetoButton) rootView.findViewById(IdRes.the_year);

        incomeButton.setText("走勢圖");
        incomeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 13));
        incomeButton.getLayoutParams().width = contentWidth;
        incomeButton.setTextColor(-1973791);
        incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
        // Chart tab click: restyles both buttons, shows the chart switch, resets percent mode to 0
        // and stores it, swaps in chartAdapter and saves the tab. Item names are reloaded from
        // STOCK_CASH_FLOW_PIC because the table tab overwrites picItemNames. Cached data for the
        // mode is then rendered through message 0; otherwise a request is sent, by publish in
        // simulated mode and by subscribe otherwise. onDataLoaded runs this handler through
        // performClick.
        incomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                incomeButton.setTextColor(-1973791);
                yearButton.setTextColor(-6050126);
                yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                chartSwitchLayout.setVisibility(View.VISIBLE);
                subjectPercentMode = 0;
                putIntPref(TAG + "changeSubjectPercent", subjectPercentMode);
                pendingIndex = 0;
                isUnitTab = true;
                listView.setAdapter(chartAdapter);
                putBooleanPref(TAG + "upTabIndex", isUnitTab);
                // Clearing selectedLine drops any row or chart highlight left from the other tab.
                selectedLine = -1;

                picItemNames = configProperties.getProperty("STOCK_CASH_FLOW_PIC", "").split(",");

                Message message = handler.obtainMessage();
                if (subjectPercentMode == 0 && cashFlowData != null) {
                    message.obj = cashFlowData;

                    message.what = 0;
                    handler.sendMessage(message);
                } else if (subjectPercentMode == 1 && cashFlowPercentData != null) {
                    message.obj = cashFlowPercentData;
                    message.what = 0;
                    handler.sendMessage(message);
                } else if (GlobalConfig.isSimulatedMode()) {
                    requestCashFlowByPublish();
                } else {
                    requestCashFlowBySubscribe();
                }


            }
        });

        yearButton.setText("資料表");
        yearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 13));
        yearButton.setTextColor(-6050126);
        yearButton.getLayoutParams().width = contentWidth;
        yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        // The table tab click mirrors the chart tab, but hides the chart switch, uses
        // cashFlowListAdapter and loads row names from STOCK_CASH_FLOW_LIST; message 0 then fills
        // the three period headers.
        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                yearButton.setTextColor(-1973791);
                incomeButton.setTextColor(-6050126);
                incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                chartSwitchLayout.setVisibility(View.INVISIBLE);
                subjectPercentMode = 0;
                putIntPref(TAG + "changeSubjectPercent", subjectPercentMode);
                pendingIndex = 0;
                isUnitTab = false;
                listView.setAdapter(cashFlowListAdapter);
                putBooleanPref(TAG + "upTabIndex", isUnitTab);
                selectedLine = -1;

                picItemNames = configProperties.getProperty("STOCK_CASH_FLOW_LIST", "").split(",");

                Message message = handler.obtainMessage();
                if (subjectPercentMode == 0 && cashFlowData != null) {
                    message.obj = cashFlowData;

                    message.what = 0;
                    handler.sendMessage(message);
                } else if (subjectPercentMode == 1 && cashFlowPercentData != null) {
                    message.obj = cashFlowPercentData;
                    message.what = 0;
                    handler.sendMessage(message);
                } else if (GlobalConfig.isSimulatedMode()) {
                    requestCashFlowByPublish();
                } else {
                    requestCashFlowBySubscribe();
                }


            }
        });

        DratetoButton button_all = (DratetoButton) rootView.findViewById(IdRes.the_all);
        button_all.getLayoutParams().width = (int) ViewUtil.getScaledSize(activity, 30);
        button_all.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 30);
        button_all.setText(getTextProperties(activity).getProperty("BTN_ALL"));
        button_all.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 13));
        button_all.setTextColor(-6050126);
        // Opens the popup listing all items for this stock under a fixed page key; the window is
        // kept in popupWindow, the same field the header pickers use.
        button_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow = ActivityNavigator.showAllItemsPopup(activity, stockId, "Stockinfo_financial_cashflow_sheet");

            }
        });

        chartSwitchLayout = (RelativeLayout) rootView.findViewById(IdRes.icon_background);
        chartSwitchLayout.getLayoutParams().width = (int) ViewUtil.getScaledSize(activity, 30);
        chartSwitchLayout.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 30);
        chartSwitchLayout.setBackgroundColor(-13880779);

        chartSwitchIcon = (ImageView) rootView.findViewById(IdRes.icon_diagram_list_switch);
        chartSwitchIcon.getLayoutParams().width = (int) ViewUtil.getScaledSize(activity, 16);
        chartSwitchIcon.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 12);
        if (isShowChart) {
            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
        } else {
            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
        }
        // Flips and saves the chart toggle and swaps the icon, then posts message 1, which hides
        // the trend chart when isShowChart is true and shows it otherwise.
        chartSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowChart = !isShowChart;
                putBooleanPref(TAG+"isShowChart", isShowChart);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowChart) {
                            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
                        } else {
                            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
                        }
                        handler.sendEmptyMessage(1);
                    }
                });
            }
        });
        // Restores the tab look from the isUnitTab preference before any data arrives, matching
        // what the tab listeners set on click.
        if (isUnitTab) {
            incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            incomeButton.setTextColor(-1973791);
            yearButton.setTextColor(-6050126);
            yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            chartSwitchLayout.setVisibility(View.VISIBLE);
        } else {
            yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            yearButton.setTextColor(-1973791);
            incomeButton.setTextColor(-6050126);
            incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            chartSwitchLayout.setVisibility(View.INVISIBLE);
        }
        listContainer = (LinearLayout) rootView.findViewById(IdRes.list_item);
        arrowIcon = rootView.findViewById(IdRes.icon_arrow);
        arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
        arrowIcon.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 18) / 2;
        arrowIcon.getLayoutParams().width = (int) ViewUtil.getScaledSize(activity, 18) / 2;

        LinearLayout subject_layout = (LinearLayout) rootView.findViewById(IdRes.list_item);
        subject_layout.setBackgroundColor(-16184821);
        subjectText = (TextView) rootView.findViewById(IdRes.item_subject);
        subjectText.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 18);
        subjectText.setTextColor(-8946047);


        itemQ1 = (TextView) rootView.findViewById(IdRes.item_q1);
        itemQ1.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 18);
        itemQ1.setText("--");
        itemQ1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getScaledSize(activity, 12));
        itemQ1.setTextColor(-8946047);
        itemQ2 = (TextView) rootView.findViewById(IdRes.item_q2);
        itemQ2.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 18);
        itemQ2.setText("--");
        itemQ2.setTextColor(-8946047);
        itemQ2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getScaledSize(activity, 12));
        itemQ3Layout = (LinearLayout) rootView.findViewById(IdRes.item_q_list_layout);
        itemQ3 = (TextView) rootView.findViewById(IdRes.item_q_list);
        itemQ3.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 18);
        itemQ3.setText("--");
        itemQ3.setTextColor(-8946047);
        itemQ3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getScaledSize(activity, 12));
        // Tapping the third period header opens a picker for slot 2 over the list that matches the
        // tab and function: pic_unit_q or pic_total on the chart tab, list_unit_q or list_total on
        // the table tab. Nothing opens until cashFlowData is loaded. The current three indices are
        // passed so the picker can mark them, and itemSelectListener receives the result.
        itemQ3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] indexs = new int[]{item1Index, item2Index, item3Index};


                if (cashFlowData == null) {
                    return;
                }
                if (isUnitTab && functionIndex == 0) {
                    popupWindow = ActivityNavigator.showItemSelectPopup(activity, host,
                            config, cashFlowData.pic_unit_q, indexs, 2, itemSelectListener);
                } else if (isUnitTab && functionIndex == 1) {

                    popupWindow = ActivityNavigator.showItemSelectPopup(activity, host,
                            config, cashFlowData.pic_total, indexs, 2, itemSelectListener);
                } else if (!isUnitTab && functionIndex == 0) {
                    popupWindow = ActivityNavigator.showItemSelectPopup(activity, host,
                            config, cashFlowData.list_unit_q, indexs, 2, itemSelectListener);
                } else {
                    popupWindow = ActivityNavigator.showItemSelectPopup(activity, host,
                            config, cashFlowData.list_total, indexs, 2, itemSelectListener);
                }

                // The header is highlighted only while a popup is open; dismissListener puts back
                // the idle colors and arrow.
                if (popupWindow != null) {

                    popupWindow.setOnDismissListener(dismissListener);
                    itemQ3Layout.setBackgroundColor(-15954993);
                    itemQ3.setBackgroundColor(-15954993);
                    itemQ3.setTextColor(-1973791);
                    arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
                }


            }
        });
        // The same picker as the third header, for slot 0; only itemQ1 is highlighted while it is
        // open.
        itemQ1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int[] indexs = new int[]{item1Index, item2Index, item3Index};

                if (cashFlowData == null) {
                    return;
                }
                if (isUnitTab && functionIndex == 0) {
                    popupWindow = ActivityNavigator.showItemSelectPopup(activity, host,
                            config, cashFlowData.pic_unit_q, indexs, 0, itemSelectListener);
                } else if (isUnitTab && functionIndex == 1) {
                    popupWindow = ActivityNavigator.showItemSelectPopup(activity, host,
                            config, cashFlowData.pic_total, indexs, 0, itemSelectListener);
                } else if (!isUnitTab && functionIndex == 0) {
                    popupWindow = ActivityNavigator.showItemSelectPopup(activity, host,
                            config, cashFlowData.list_unit_q, indexs, 0, itemSelectListener);
                } else {
                    popupWindow = ActivityNavigator.showItemSelectPopup(activity, host,
                            config, cashFlowData.list_total, indexs, 0, itemSelectListener);
                }
                if (popupWindow != null) {
                    popupWindow.setOnDismissListener(dismissListener);

                    itemQ1.setBackgroundColor(-15954993);
                    itemQ1.setTextColor(-1973791);
                    arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
                }
            }
        });

        // The same picker, for slot 1.
        itemQ2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int[] indexs = new int[]{item1Index, item2Index, item3Index};
                if (cashFlowData == null) {
                    return;
                }
                if (isUnitTab && functionIndex == 0) {
                    popupWindow = ActivityNavigator.showItemSelectPopup(activity, host,
                            config, cashFlowData.pic_unit_q, indexs, 1, itemSelectListener);
                } else if (isUnitTab && functionIndex == 1) {
                    popupWindow = ActivityNavigator.showItemSelectPopup(activity, host,
                            config, cashFlowData.pic_total, indexs, 1, itemSelectListener);
                } else if (!isUnitTab && functionIndex == 0) {
                    popupWindow = ActivityNavigator.showItemSelectPopup(activity, host,
                            config, cashFlowData.list_unit_q, indexs, 1, itemSelectListener);
                } else {
                    popupWindow = ActivityNavigator.showItemSelectPopup(activity, host,
                            config, cashFlowData.list_total, indexs, 1, itemSelectListener);
                }

                if (popupWindow != null) {
                    popupWindow.setOnDismissListener(dismissListener);

                    itemQ2.setBackgroundColor(-15954993);
                    itemQ2.setTextColor(-1973791);
                    arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
                }

            }
        });
        // Idle header colors, the same values that dismissListener and itemSelectListener restore.
        itemQ1.setBackgroundColor(-15195867);
        itemQ2.setBackgroundColor(-15195867);
        itemQ3Layout.setBackgroundColor(-15195867);
        itemQ3.setBackgroundColor(-15195867);


        // 四季summary

        fourSeasonLayout = (LinearLayout) rootView.findViewById(IdRes.four_season_title_layout);
        // The season summary strip is shown on the chart tab; message 0 hides it in favour of
        // listContainer on the table tab.
        fourSeasonLayout.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 18);

        seasonTitleLayout = (RelativeLayout) rootView.findViewById(IdRes.season_title_layout);
        seasonTitle = (TextView) rootView.findViewById(IdRes.season_title);

        seasonArrow = rootView.findViewById(IdRes.four_season_time_arrow_icon);
        seasonArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
        seasonArrow.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 8);
        seasonArrow.getLayoutParams().width = (int) ViewUtil.getScaledSize(activity, 8);
        // Opens the season picker; its dismiss listener puts the arrow back.
        seasonTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seasonPopup.show();
                seasonArrow.setBackgroundResource(DrawableRes.b_btn_more_small_p);
            }
        });

        LinearLayout check = (LinearLayout) rootView.findViewById(IdRes.season_content_title_layout);

        //netCashFlowTitle
        netCashFlowTitle = (TextView) rootView.findViewById(IdRes.season_content_title1);
        // Legend titles are sized to each view's current width. The colors for operating,
        // investing and financing equal lineColor entries 1, 2 and 3, matching the chart lines.
        ViewUtil.setAutoSizeText(netCashFlowTitle, "淨現金流", netCashFlowTitle.getWidth(), ViewUtil.getScaledSize(activity, 12), -15954993);

        //operatingTitle
        operatingTitle = (TextView) rootView.findViewById(IdRes.season_content_title2);
        ViewUtil.setAutoSizeText(operatingTitle, "營業活動", operatingTitle.getWidth(), ViewUtil.getScaledSize(activity, 12), -1684162);

        //investingTitle
        investingTitle = (TextView) rootView.findViewById(IdRes.season_content_title3);
        ViewUtil.setAutoSizeText(investingTitle, "投資活動", investingTitle.getWidth(), ViewUtil.getScaledSize(activity, 12), -20736);

        //financingTitle
        financingTitle = (TextView) rootView.findViewById(IdRes.season_content_title4);
        ViewUtil.setAutoSizeText(financingTitle, "融資活動", financingTitle.getWidth(), ViewUtil.getScaledSize(activity, 12), -8761180);

        // The initial state shows the season strip and hides the period header row, as on the
        // chart tab; message 0 sets these again for each tab.
        fourSeasonLayout.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.GONE);
        seasonTimeNames = configProperties.getProperty("FOUR_SEASON_TIME_SELECT_CONTENT", "").split(",");
        seasonPopup = new ListPopupWindow(activity);
        seasonPopup.setWidth((int) ViewUtil.getScreenWidth(activity) * 1 / 4);
        seasonPopup.setModal(true);
        seasonPopup.setAnchorView(seasonTitle);
        seasonPopup.setHorizontalOffset((int) ViewUtil.getScaledSize(activity, 12));
        seasonPopup.setAdapter(new SeasonTimeAdapter(seasonTimeNames, false));
        seasonPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                seasonArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            }
        });

        //subjectText
        subjectText.setText(percentSubjects[0]);
        // The subject header shows the first STOCK_PERCENT_SUBJECT entry, set on the line above,
        // with no compound drawable.
        subjectText.setCompoundDrawables(null, null, null, null);
        subjectText.setCompoundDrawablePadding((int) ViewUtil.getScaledSize(activity, 5));


        trendLayout = (LinearLayout) rootView.findViewById(IdRes.trend_layout);
        // The chart takes a third of the screen height minus two scaled 14-unit rows: with 1920
        // pixels and a scaled size of 21, that is 640 - 42 = 598 pixels.
        trendLayout.getLayoutParams().height = (int) ViewUtil.getScreenHeight(activity) / 3 - (int) ViewUtil
                .getScaledSize(activity, 14) * 2;

        trendChart = new com.drateto.widget.chart.TrendChartView(activity);
        // A touch that hits a chart item stores its index in selectedLine and posts message 2,
        // which highlights the same row in the list and scrolls to it. The event is still passed
        // on to the chart so its own touch handling runs.
        trendChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG)
                    Log.d(TAG, "layout onTouch");
                int position = trendChart.getTouchedIndex(event);

                if (position != -1) {
                    selectedLine = position;
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    handler.sendMessage(message);

                }

                return trendChart.onTouchEvent(event);
            }
        });
        trendLayout.addView(trendChart);

        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        cashFlowListAdapter = new CashFlowListAdapter();
        chartAdapter = new com.drateto.function.dividend.adapter.ChartAdapter(activity, trendChart);
        // Tapping a row in the chart list selects the matching bar and refreshes the list so the
        // highlight moves.
        chartAdapter.setOnItemClickListener(new com.drateto.function.dividend.adapter.ChartAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                trendChart.setSelectBarItem(pos);
                trendChart.invalidate();

                selectedLine = pos;
                chartAdapter.notifyDataSetChanged();
            }
        });
        // The table adapter is set first; the tab listeners and message 0 swap in chartAdapter on
        // the chart tab.
        listView.setAdapter(cashFlowListAdapter);

        //no data
        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 16));

        return rootView;
    }

    /**
     * Drops queued handler messages, so a render posted by a late telegram reply or a click does
     * not run against the views of a destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Resets percent mode to 0, rereads the shared season index, then replays the current tab's
     * click so its listener renders cached data or starts a request. It uses the tab buttons, so
     * onCreateView must have run first.
     */
    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        subjectPercentMode = 0;
        putIntPref(TAG + "changeSubjectPercent", subjectPercentMode);
        seasonIndex = getIntPrefLimited("commonFourSeasonTimeIndex", 0, 4);
        if (isUnitTab) {
            incomeButton.performClick();
        } else {
            yearButton.performClick();
        }
    }

    /**
     * Returns false for an empty list, so message 0 leaves the headers unchanged. Otherwise each
     * period index outside the list is set to min(default, size - 1) and saved. With two items and
     * item3Index 2, it becomes min(2, 1) = 1, so the get calls that follow stay in range.
     */
    private boolean hasProfitLossItems(ArrayList<NativeProfitLossItem> list) {

        if (list.size() == 0) {
            return false;
        } else {
            if (list.size() <= item1Index) {
                item1Index = Math.min(0, list.size() - 1);
                putIntPref(TAG + "item1Index", item1Index);
            }
            if (list.size() <= item2Index) {
                item2Index = Math.min(1, list.size() - 1);
                putIntPref(TAG + "item2Index", item2Index);
            }
            if (list.size() <= item3Index) {
                item3Index = Math.min(2, list.size() - 1);
                putIntPref(TAG + "item3Index", item3Index);
            }
        }
        return true;
    }

    /**
     * All redraws pass through this handler, so telegram callbacks, clicks and touches share one
     * path. Message 0 renders a NativeProfitLoss, 1 applies the chart toggle, and 2 copies a chart
     * selection into the list; any other code returns false.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Messages from failure paths and timeouts carry no object and fall to the
                    // else branch below, which shows the content area and hides the no-data text.
                    if (msg.obj != null) {

                        NativeProfitLoss data = (NativeProfitLoss) msg.obj;

                        // With both caches empty, even a non-null message counts as no data: the
                        // content is hidden and the no-data text is shown.
                        if (cashFlowData == null && cashFlowPercentData == null) {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            return true;
                        } else {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                        }
                        spinnerText.setText(functionNames[functionIndex]);

                        // Chart tab: unit_q lines come from the message's pic_unit_q and total
                        // lines from cashFlowData.pic_total. Lines are only replaced in amount
                        // mode 0, and the current selection and season index are handed over so
                        // both survive redraws.
                        if (isUnitTab) {
                            fourSeasonLayout.setVisibility(View.VISIBLE);
                            listContainer.setVisibility(View.GONE);

                            if (functionIndex == 0) {

                                if (subjectPercentMode == 0) {
                                    if (data != null) {
                                        trendChart.setLineData(data.pic_unit_q, lineColor);
                                    }

                                }
                                trendChart.postInvalidate();
                                trendLayout.setVisibility(View.VISIBLE);
                            } else {
                                if (subjectPercentMode == 0) {
                                    if (cashFlowData != null) {
                                        trendChart.setLineData(cashFlowData.pic_total, lineColor);

                                    }
                                }
                                trendChart.postInvalidate();
                                trendLayout.setVisibility(View.VISIBLE);
                            }
                            trendChart.setSelectLineIndex(selectedLine);
                            chartAdapter.setTimeIndex(seasonIndex);

                        } else {
                            // Table tab: hides the chart, shows the header row and fills the three
                            // headers with the quarter labels of the selected items, after
                            // hasProfitLossItems has brought the indices into range.
                            listContainer.setVisibility(View.VISIBLE);
                            fourSeasonLayout.setVisibility(View.GONE);
                            if (functionIndex == 0) {
                                trendLayout.setVisibility(View.GONE);
                                if (hasProfitLossItems(data.list_unit_q)) {
                                    itemQ1.setText(data.list_unit_q.get(item1Index).quarter);
                                    itemQ2.setText(data.list_unit_q.get(item2Index).quarter);
                                    itemQ3.setText(data.list_unit_q.get(item3Index).quarter);
                                }
                            } else {
                                trendLayout.setVisibility(View.GONE);
                                if (hasProfitLossItems(data.list_total)) {
                                    itemQ1.setText(data.list_total.get(item1Index).quarter);
                                    itemQ2.setText(data.list_total.get(item2Index).quarter);
                                    itemQ3.setText(data.list_total.get(item3Index).quarter);
                                }
                            }
                        }
                        // Chart tab: gets a fresh clone from getDisplayItems for the current mode,
                        // passed with setData for amounts or setPercentData for percentages. Table
                        // tab: reloads cashFlowListAdapter from the cache for the mode.
                        // Invalidating makes the list rebuild its rows.
                        if (isUnitTab) {
                            listView.setAdapter(chartAdapter);
                            ArrayList<NativeProfitLossItem> list;
                            if (subjectPercentMode == 0) {
                                if (cashFlowData != null) {
                                    list = getDisplayItems(cashFlowData);
                                    chartAdapter.setData(list);
                                }
                            } else if (subjectPercentMode == 1) {
                                if (cashFlowPercentData != null) {
                                    list = getDisplayItems(cashFlowPercentData);
                                    chartAdapter.setPercentData(list, true);
                                }
                            }
                            chartAdapter.notifyDataSetInvalidated();

                        } else {
                            if (subjectPercentMode == 0) {
                                if (cashFlowData != null) {
                                    cashFlowListAdapter.updateData(cashFlowData);
                                }
                            } else if (subjectPercentMode == 1) {
                                if (cashFlowPercentData != null) {
                                    cashFlowListAdapter.updateData(cashFlowPercentData);
                                }
                            }
                            cashFlowListAdapter.notifyDataSetInvalidated();
                        }
                        // The chart toggle is applied last, so with isShowChart true the trend
                        // chart stays hidden whatever the branches above set.
                        if (isShowChart) {
                            trendLayout.setVisibility(View.GONE);
                        }
                        return true;
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    }
                    return true;

                // Message 1, from the chart switch: hides the chart when isShowChart is true,
                // shows it otherwise, and refreshes the table rows.
                case 1:
                    if (isShowChart) {
                        trendLayout.setVisibility(View.GONE);
                    } else {
                        trendLayout.setVisibility(View.VISIBLE);
                    }
                    cashFlowListAdapter.notifyDataSetChanged();
                    return true;

                // Message 2, from a chart touch: the list highlights and scrolls to selectedLine
                // and the chart marks the same bar.
                case 2:
                    chartAdapter.setSelectedIndex(selectedLine);
                    chartAdapter.notifyDataSetInvalidated();
                    listView.setSelection(selectedLine);
                    trendChart.setSelectBarItem(selectedLine);
                    trendChart.invalidate();
                    return true;
                default:
                    return false;
            }
        }

    });

    /**
     * Picks the list by tab and function, with the same mapping as the header pickers and
     * updateData. ArrayList.clone is shallow: the copy holds the same item objects, so changing
     * the list leaves the cache alone, but changing an item does not.
     */
    public ArrayList<NativeProfitLossItem> getDisplayItems(NativeProfitLoss data) {
        if (isUnitTab && functionIndex == 0) {
            return (ArrayList<NativeProfitLossItem>) data.pic_unit_q.clone();
        } else if (isUnitTab && functionIndex == 1) {
            return (ArrayList<NativeProfitLossItem>) data.pic_total.clone();
        } else if (!isUnitTab && functionIndex == 0) {
            return (ArrayList<NativeProfitLossItem>) data.list_unit_q.clone();
        } else {
            return (ArrayList<NativeProfitLossItem>) data.list_total.clone();
        }
    }

    /**
     * Simulated-mode request for the stock's "SpNewCashFlow" data, answered through
     * cashFlowTelegramListener. A negative result shows the matching resource text and closes the
     * host's progress indicator.
     */
    private void requestCashFlowByPublish() {
        String content = RequestBuilder.getInstance().buildPublishQuery("SpNewCashFlow", stockId);
        int result = PublishTelegram.getInstance().publish(content, cashFlowTelegramListener);
        if (result < 0) {
            ToastUtil.show(activity, getResourceText(result));
            host.dismissProgress();
        }
    }

    /**
     * Live request: sends the same query with type "S", answered through
     * cashFlowListTelegramListener; a negative result only shows a toast.
     */
    private void requestCashFlowBySubscribe() {
        String content = RequestBuilder.getInstance().buildQuery("SpNewCashFlow", stockId);
        int result = PublishTelegram.getInstance().send("S", content, cashFlowListTelegramListener);
        if (result < 0) {
            ToastUtil.show(activity, getResourceText(result));

        }
    }

    /**
     * Handles publish replies. Success needs zero error and status codes and "000" found in the
     * content after its first character. The content is then parsed into the cache for the current
     * percent mode, and a separate parse of the same content is posted as message 0. Any other
     * reply shows the server message and posts an empty message 0.
     */
    private TelegramCallback cashFlowTelegramListener = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse telegramData) {

            host.dismissProgress();
            if (telegramData.errorCode == 0 && telegramData.statusCode == 0
                    && new String(telegramData.content).indexOf("000") > 0) {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                NativeProfitLoss data;

                if (subjectPercentMode == 0) {
                    data = ParserTelegram.parseProfitLoss(telegramData.content);
                    cashFlowData = ParserTelegram.parseProfitLoss(telegramData.content);
                } else {
                    data = ParserTelegram.parseProfitLoss(telegramData.content);
                    cashFlowPercentData = ParserTelegram.parseProfitLoss(telegramData.content);
                }
                Message message = handler.obtainMessage();
                message.obj = data;
                message.what = 0;
                handler.sendMessage(message);

            } else {
                ToastUtil.show(activity, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }

        }

        // Shows the timeout text and posts an empty message 0 so the content area is shown again.
        @Override
        public void onTimeout() {
            ToastUtil.show(activity, textProperties
                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);

        }
    };
    /**
     * Result of a header picker: stores and saves the three period indices and returns all headers
     * to the idle look. It then redraws from the cache for the current mode or, when that cache is
     * empty, requests data the same way the tab buttons do.
     */
    private IItemSelectListener itemSelectListener = new IItemSelectListener() {

        @Override
        public void onItemsSelected(int[] indexs) {
            item1Index = indexs[0];
            item2Index = indexs[1];
            item3Index = indexs[2];
            putIntPref(TAG + "item1Index", item1Index);
            putIntPref(TAG + "item2Index", item2Index);
            putIntPref(TAG + "item3Index", item3Index);

            arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            itemQ1.setBackgroundColor(-15195867);
            itemQ2.setBackgroundColor(-15195867);
            itemQ3Layout.setBackgroundColor(-15195867);
            itemQ3.setBackgroundColor(-15195867);
            itemQ1.setTextColor(-6050126);

            itemQ2.setTextColor(-6050126);

            itemQ3.setTextColor(-6050126);

            Message message = handler.obtainMessage();

            if (subjectPercentMode == 0 && cashFlowData != null) {
                message.obj = cashFlowData;
                message.what = 0;
                handler.sendMessage(message);
            } else if (subjectPercentMode == 1 && cashFlowPercentData != null) {
                message.obj = cashFlowPercentData;
                message.what = 0;
                handler.sendMessage(message);
            } else {
                if (GlobalConfig.isSimulatedMode()) {
                    requestCashFlowByPublish();
                } else {
                    requestCashFlowBySubscribe();
                }
            }
        }
    };
    /**
     * Handles subscribe replies, reading the raw data bytes as a string. Success needs zero codes
     * and a parsed result code equal to "000"; the data is then parsed into the cache for the
     * current mode and posted. On failure the cache for that mode is cleared, so the next click
     * sends a new request rather than reusing old data, and an empty message 0 is posted.
     */
    private TelegramCallback cashFlowListTelegramListener = new TelegramCallback() {


        @Override
        public void onResponse(TelegramResponse telegramData) {

            String returnCode = ParserTelegram.parseResultCode(StockItemUtil.bytesToString(telegramData.data));
            if (telegramData.errorCode == 0 && telegramData.statusCode == 0
                    && returnCode.equals("000")) {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                NativeProfitLoss data;

                if (subjectPercentMode == 0) {
                    data = ParserTelegram.parseProfitLoss(StockItemUtil.bytesToString(telegramData.data));
                    cashFlowData = ParserTelegram.parseProfitLoss(StockItemUtil.bytesToString(telegramData.data));

                } else {
                    data = ParserTelegram.parseProfitLoss(StockItemUtil.bytesToString(telegramData.data));
                    cashFlowPercentData = ParserTelegram.parseProfitLoss(StockItemUtil.bytesToString(telegramData.data));
                }
                Message message = handler.obtainMessage();
                message.obj = data;
                message.what = 0;
                handler.sendMessage(message);

            } else {

                if (subjectPercentMode == 0) {
                    cashFlowData = null;
                } else {
                    cashFlowPercentData = null;
                }
                ToastUtil.show(activity, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }

        }

        // Same as the publish timeout; the caches are kept.
        @Override
        public void onTimeout() {
            ToastUtil.show(activity, textProperties
                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);

        }
    };

    /**
     * Table rows: one row per value in the data array of the item at item1Index, each showing a
     * subject name and the three selected periods' values at that position. It reads the
     * fragment's isUnitTab, functionIndex, item indices, picItemNames and selectedLine directly,
     * so it must be refreshed after any of them changes.
     */
    private class CashFlowListAdapter extends BaseAdapter {


        private ArrayList<NativeProfitLossItem> items;
        private String symbol;
        private int txtSize;

        /**
         * Clones the list for the tab and function, using the same mapping as getDisplayItems, and
         * picks the suffix: none in amount mode 0 and "%" otherwise. Text size is set to a scaled
         * 14 units.
         */
        public void updateData(NativeProfitLoss data) {
            txtSize = (int) ViewUtil.getScaledSize(activity, 14);
            ViewUtil.getScreenWidth(activity);
            if (isUnitTab && functionIndex == 0) {
                items = (ArrayList<NativeProfitLossItem>) data.pic_unit_q.clone();
            } else if (isUnitTab && functionIndex == 1) {
                items = (ArrayList<NativeProfitLossItem>) data.pic_total.clone();
            } else if (!isUnitTab && functionIndex == 0) {
                items = (ArrayList<NativeProfitLossItem>) data.list_unit_q.clone();
            } else {
                items = (ArrayList<NativeProfitLossItem>) data.list_total.clone();
            }
            if (subjectPercentMode == 0) {
                symbol = "";
            } else {
                symbol = "%";
            }
        }

        /**
         * The row count is the length of the first selected period's data array; no items, an
         * empty list or a null entry gives zero rows.
         */
        @Override
        public int getCount() {
            if (items == null || items.size() == 0 || items.get(item1Index) == null) {
                return 0;
            }

            return items.get(item1Index).data.length;
        }

        @Override
        public Object getItem(int arg0) {
            return items.get(item1Index).data[arg0];
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Reuses a recycled row through its ItemViewHolder. Row height is set when the view is
         * inflated: 48 scaled units on the table tab and 32 on the chart tab.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemViewHolder holder = null;

            if (convertView == null) {

                holder = new ItemViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.native_cashflowlist_item, parent, false);
                holder.subjectView = (TextView) convertView.findViewById(IdRes.item_subject);
                holder.q1View = (TextView) convertView.findViewById(IdRes.item_q1);
                holder.q2View = (TextView) convertView.findViewById(IdRes.item_q2);
                holder.q3View = (TextView) convertView.findViewById(IdRes.item_q3);
                if (!isUnitTab) {
                    convertView.getLayoutParams().height = (int) ViewUtil
                            .getScaledSize(activity, 48);
                } else {
                    convertView.getLayoutParams().height = (int) ViewUtil
                            .getScaledSize(activity, 32);
                }
                convertView.setTag(holder);

            } else {
                holder = (ItemViewHolder) convertView.getTag();

            }
            // Highlights only the row that matches selectedLine; -1 means no row.
            if (selectedLine != -1 && position == selectedLine) {
                convertView.setBackgroundColor(-14142665);
            } else {
                convertView.setBackgroundColor(-15657962);
            }

            // The table tab shows plain names in one color. The chart tab prefixes the Circle
            // string and colors the name with lineColor at the same position, tying each row to
            // its chart line. Names are set only while position is within picItemNames.
            if (!isUnitTab) {
                if (position < picItemNames.length) {
                    holder.subjectView.setText(picItemNames[position]);

                }
                holder.subjectView.setTextColor(-1973791);
            } else {
                String prefix = activity.getResources().getString(StringIds.Circle) + " ";
                if (position < picItemNames.length) {
                    holder.subjectView.setText(prefix + picItemNames[position]);

                }
                holder.subjectView.setTextColor(lineColor[position]);
            }
            holder.subjectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);

            // Each column shows this row's value from its selected period plus the suffix, or "--"
            // when there is no item list or the period entry is null.
            if (items != null && items.get(item1Index) != null) {
                holder.q1View.setText(items.get(item1Index).data[position] + symbol);
            } else {
                holder.q1View.setText("--");
            }
            holder.q1View.setTextColor(-1973791);
            holder.q1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            if (items != null && items.get(item2Index) != null) {
                holder.q2View.setText(items.get(item2Index).data[position] + symbol);
            } else {
                holder.q2View.setText("--");
            }

            holder.q2View.setTextColor(-1973791);
            holder.q2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            if (items != null && items.get(item3Index) != null) {
                holder.q3View.setText(items.get(item3Index).data[position] + symbol);
            } else {
                holder.q3View.setText("--");
            }

            holder.q3View.setTextColor(-1973791);
            holder.q3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            holder.subjectView.invalidate();
            holder.q1View.invalidate();
            holder.q2View.invalidate();
            holder.q3View.invalidate();
            // A row tap selects the matching chart line, stores selectedLine and refreshes the
            // list so the previous highlight clears.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ItemViewHolder holder = (ItemViewHolder) v.getTag();
                    trendChart.setSelectLineIndex(position);
                    trendChart.invalidate();
                    selectedLine = position;
                    v.setBackgroundColor(-14142665);
                    cashFlowListAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Holds a row's four text views; it is stored as the row's tag so recycled rows skip
     * findViewById.
     */
    private class ItemViewHolder {
        TextView subjectView;
        TextView q1View;
        TextView q2View;
        TextView q3View;
    }

    /**
     * Function picker rows; selectedIndex starts at the fragment's functionIndex and marks the
     * current choice.
     */
    private class FunctionSelectAdapter extends BaseAdapter {


        private int selectedIndex;
        private String[] names;
        String prefix = "";

        public FunctionSelectAdapter(String[] params, boolean hasPrefix) {
            names = params;
            selectedIndex = functionIndex;
        }

        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public Object getItem(int arg0) {
            return names[arg0];
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Picking a different function stores it on the fragment and in preferences and posts
         * message 0 with the cache for the current mode. It also clears the line selection,
         * updates the spinner label and closes the popup. Tapping the current choice does nothing
         * and leaves the popup open.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent,
                        false);
            }
            TextView tv = (TextView) convertView.findViewById(IdRes.textview_item);


            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getScaledSize(activity, 12));
            tv.setText(prefix + names[position]);
            if (position == selectedIndex) {
                tv.setBackgroundColor(-15954994);
            } else {
                tv.setBackgroundColor(-13815242);
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        outerFragment().functionIndex = position;
                        putIntPref(TAG + "selectFunctionItemIndex", functionIndex);
                        Message message = handler.obtainMessage();

                        if (subjectPercentMode == 0) {
                            message.obj = cashFlowData;
                        } else {
                            message.obj = cashFlowPercentData;
                        }
                        message.what = 0;
                        handler.sendMessage(message);

                        pendingIndex = 0;
                        selectedLine = -1;
                        trendChart.setSelectLineIndex(selectedLine);
                        spinnerText.setText(functionNames[selectedIndex]);
                        spinnerPopup.dismiss();

                    }


                }
            });

            return convertView;
        }

        /**
         * Gives the click handler the enclosing fragment, so it sets the fragment's functionIndex
         * rather than a field of the adapter.
         */
        final CashFlowFragment outerFragment() {
            return CashFlowFragment.this;
        }
    }

    /**
     * Season picker rows; the highlighted entry is the fragment's seasonIndex.
     */
    private class SeasonTimeAdapter extends BaseAdapter {


        private String[] names;

        public SeasonTimeAdapter(String[] params, boolean hasPrefix) {
            names = params;

        }

        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public Object getItem(int arg0) {
            return names[arg0];
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Picking another season saves it under "commonFourSeasonTimeIndex", which lacks the TAG
         * prefix the other keys use. It then clears the line selection and posts message 0, which
         * passes the new index to chartAdapter. The popup closes on every tap.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent,
                        false);
            }
            TextView tv = (TextView) convertView.findViewById(IdRes.textview_item);


            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getScaledSize(activity, 12));
            tv.setText(names[position]);
            if (position == seasonIndex) {
                tv.setBackgroundColor(-15954994);
            } else {
                tv.setBackgroundColor(-13815242);
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seasonIndex != position) {
                        seasonIndex = position;
                        putIntPref("commonFourSeasonTimeIndex", seasonIndex);

                        selectedLine = -1;
                        Message message = handler.obtainMessage();

                        if (subjectPercentMode == 0) {
                            message.obj = cashFlowData;
                        } else {
                            message.obj = cashFlowPercentData;
                        }
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                    seasonPopup.dismiss();


                }
            });

            return convertView;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Saves the stock under "stkID", the key restoreState reads back when the bundle is not null.
     */
    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
        outState.putString("stkID", stockId);

    }
}
