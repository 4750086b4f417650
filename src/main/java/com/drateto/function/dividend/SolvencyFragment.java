/*
 * Shows a stock's solvency ratios as a trend chart and a list, using data from a query named
 * "SpNewFinRatio2". onResume sends that query by the local path in simulated mode and by the
 * server path otherwise. The matching TelegramCallback parses the reply into NativeProfitLoss,
 * stores it in both profitLossUnitData and profitLossTotalData, and posts message 0 to the
 * handler, which fills the chart and the ChartAdapter list. The function, season and column popups
 * change functionIndex, seasonIndex or the three item indexes, save them as preferences and post
 * message 0 again with the cached data. selectedRow is shared by chart touches, both list adapters
 * and the handler, so the row highlight and the chart highlight stay in step.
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
import com.drateto.widget.chart.TrendChartView;

import java.util.ArrayList;

import com.drateto.telegram.request.RequestBuilder;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;

public class SolvencyFragment extends NativePage {
    /**
     * Gates every Log call in this class; it is false, so nothing is logged unless it is changed.
     */
    private static boolean DEBUG = false;
    /**
     * Also used as the prefix of most preference keys here, so a different class name would read
     * and write different stored preferences.
     */
    private static String TAG = SolvencyFragment.class.getSimpleName();
    /**
     * List adapter bound to trendChartView; it is the adapter that listView actually shows.
     */
    private ChartAdapter subjectAdapter;
    private TextView itemSubject, itemQ1, itemQ2;
    private RelativeLayout iconBackground;
    private DratetoButton incomeChartButton;
    private ListView listView;
    /**
     * Holds the last window returned by ActivityNavigator; the header clicks check it for null
     * before styling themselves as open.
     */
    private PopupWindow currentDialog;
    /**
     * 0 selects profitLossUnitData and 1 selects profitLossTotalData in every branch that reads
     * cached data; onResume resets it to 0.
     */
    private int dataMode;
    /**
     * Both are filled from the same reply by separate parse calls. setSTKItem and failed server
     * replies set them to null, which makes indexSelectListener request data instead of redrawing.
     */
    private NativeProfitLoss profitLossUnitData, profitLossTotalData;
    private String stkId;
    /**
     * Row labels for ProfitLossAdapter, split from the comma-separated STOCK_SOLVENCY_ABILITY
     * property and indexed by row position.
     */
    private String[] solvencyItems;
    private ProfitLossAdapter profitLossAdapter;
    private LinearLayout contentLayout;
    private LinearLayout listContainer;
    private Drawable openDrawable, closeDrawable;
    private View rootView;
    /**
     * Split from STOCK_PROFIT_LOSS_ITEM and indexed by functionIndex, so the property needs an
     * entry for every index that can be stored.
     */
    private String[] functionItems;


    /**
     * Only defaultFunctionIndex is given a value here; the other two start at 0 as int fields.
     * functionIndex 0 picks the pic_unit_q series and other values pick pic_total.
     */
    private int functionIndex, functionSelectedIndex, defaultFunctionIndex = 0;
    /**
     * Upper limit passed to getIntPrefLimited when the stored function index is read back.
     */
    private int maxFunctionIndex = 1;
    private TextView functionSpinnerText;
    /**
     * Saved under TAG + "isShowChart". When true, the trend layout is hidden and the switch icon
     * shows the list image; when false, the chart is visible.
     */
    private boolean showChart = false;
    private boolean defaultShowChart = false;
    private ListPopupWindow functionPopup;
    private LinearLayout trendLayout;
    private TrendChartView trendChartView;
    /**
     * While true, copyItems, the header clicks and ProfitLossAdapter choose only between
     * pic_unit_q and pic_total; copyItems reads the list_* series only when it is false.
     */
    private boolean quarterlyMode = true;

    /**
     * Positions within the selected series for the three columns. Each is saved under its own
     * TAG-prefixed key and replaced by indexSelectListener.
     */
    private int item1Index = 0, item2Index = 1, item3Index = 2;
    /**
     * Stored under "commonFourSeasonTimeIndex" with no TAG prefix, unlike the other preferences
     * here, so any code using that key shares the value.
     */
    protected int seasonIndex = 0;
    private TextView itemQList;
    private LinearLayout seasonTitleLayout, itemQListLayout;
    private ListPopupWindow seasonPopup;
    private TextView seasonTitle1, seasonTitle2, seasonTitle3;
    private String[] seasonItems;
    private View arrowIcon, seasonArrowIcon;
    private RelativeLayout seasonTitleContainer;
    private TextView seasonTitleText;
    private ImageView chartSwitchIcon;
    /**
     * -1 means no row is selected. Chart touches, list clicks and ChartAdapter clicks set it; a
     * change of function or season resets it to -1.
     */
    private int selectedRow = -1;
    /**
     * One ARGB colour per series row; ProfitLossAdapter indexes it by row position, so that
     * adapter can show at most three rows.
     */
    private int[] seriesColors = new int[]{0xFF0080CB, 0xFFE64D3E, 0xFFFFAF00};


    @Override
    public void setSTKItem(final STKItem item) {
        super.setSTKItem(item);
        if (DEBUG)
            Log.d(TAG, "setSTKItem");
        if (item.code != null) {
            this.stkId = item.code;
        } else {
            this.stkId = "";
        }
        profitLossUnitData = null;
        profitLossTotalData = null;
    }

    @Override
    public void restoreState(Bundle state) {
        super.restoreState(state);
        if (state == null) {
            this.stkId = getArguments().getString("stkID", "");
        } else {
            this.stkId = state.getString("stkID");
        }

        showChart = getBooleanPref(TAG + "isShowChart", defaultShowChart);
        functionIndex = getIntPrefLimited(TAG + "selectFunctionItemIndex", defaultFunctionIndex, maxFunctionIndex);
        // Read again in onResume, so a season chosen elsewhere under the shared key takes effect
        // on return.
        seasonIndex = getIntPrefLimited("commonFourSeasonTimeIndex", 0, 4);

        // Unlike the two values above, these are read without a limit.
        item1Index = getIntPref(TAG + "item1Index", 0);
        item2Index = getIntPref(TAG + "item2Index", 1);
        item3Index = getIntPref(TAG + "item3Index", 2);
    }

    /**
     * Puts the arrow icon and the three header cells back in their unselected colours, undoing the
     * highlight set by whichever header click opened the item selector.
     */
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            itemQ1.setBackgroundColor(0xFF182125);
            itemQ2.setBackgroundColor(0xFF182125);
            itemQListLayout.setBackgroundColor(0xFF182125);
            itemQList.setBackgroundColor(0xFF182125);
            itemQ1.setTextColor(0xFFA3AEB2);

            itemQ2.setTextColor(0xFFA3AEB2);
            itemQList.setTextColor(0xFFA3AEB2);
        }
    };
    /**
     * Receives the chosen item indexes and reads the first three entries, so the array needs at
     * least three. It saves them, resets the header styling, and then redraws from the cache for
     * dataMode, or sends a new request when that cache is empty.
     */
    SelectionCallback indexSelectListener = new SelectionCallback() {
        @Override
        public void onSelected(int[] indexes) {

            item1Index = indexes[0];
            item2Index = indexes[1];
            item3Index = indexes[2];

            putIntPref(TAG + "item1Index", item1Index);
            putIntPref(TAG + "item2Index", item2Index);
            putIntPref(TAG + "item3Index", item3Index);
            arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            itemQ1.setBackgroundColor(0xFF182125);
            itemQ2.setBackgroundColor(0xFF182125);
            itemQListLayout.setBackgroundColor(0xFF182125);
            itemQList.setBackgroundColor(0xFF182125);
            itemQ1.setTextColor(0xFFA3AEB2);
            itemQ2.setTextColor(0xFFA3AEB2);
            itemQList.setTextColor(0xFFA3AEB2);
            // Obtained before the branch; in the request branch it is not sent, and the callback
            // posts its own message later.
            Message msg = handler.obtainMessage();
            if (dataMode == 0 && profitLossUnitData != null) {
                msg.obj = profitLossUnitData;
                msg.what = 0;
                handler.sendMessage(msg);
            } else if (dataMode == 1 && profitLossTotalData != null) {
                msg.obj = profitLossTotalData;
                msg.what = 0;
                handler.sendMessage(msg);
            } else {
                // Uses the same choice of send path as onResume.
                if (GlobalConfig.isSimulatedMode())
                    requestUnitData();
                else
                    requestTotalData();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);
        int toolbarItemSize = (int) ViewUtil.getScreenWidth(activity) / 5;

        String percentSetting = configProperties.getProperty("STOCK_PERCENT_SUBJECT", "");
        String[] items = percentSetting.split(",");
        percentSetting = configProperties.getProperty("STOCK_SOLVENCY_ABILITY", "");
        // Row labels for ProfitLossAdapter; an empty property leaves a single empty label.
        solvencyItems = percentSetting.split(",");

        rootView = inflater.inflate(LayoutIds.native_solvency_list_layout, container, false);
        rootView.setBackgroundColor(0xFF111416);

        // Three equal tab widths from the screen width minus 30dp and 10px. Example: 1080px at
        // density 3 gives (1080 - 90 - 10) / 3 = 980 / 3 = 326 after integer division.
        int tabWidth = (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 30) - 10.0F) / 3;
        LinearLayout tab = (LinearLayout) rootView.findViewById(IdRes.tab_layout);
        ViewGroup.LayoutParams tabLayout = tab.getLayoutParams();
        tabLayout.height = (int) ViewUtil.dpToPx(activity, 30);

        functionSpinnerText = (TextView) rootView.findViewById(IdRes.spinner_item_text);
        ViewGroup.LayoutParams cashTextLayoutParams = functionSpinnerText.getLayoutParams();
        cashTextLayoutParams.width = tabWidth;
        functionSpinnerText.setBackgroundColor(0xFF2C3235);
        functionSpinnerText.setTextColor(0xFFE1E1E1);
        functionSpinnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
        // Opening the function popup swaps in closeDrawable and the highlight text colour; the
        // popup's dismiss listener puts back openDrawable and the normal colour.
        functionSpinnerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functionPopup.show();
                functionSpinnerText.setCompoundDrawables(null, null, closeDrawable, null);
                functionSpinnerText.setTextColor(0xFF0C8BCF);
            }
        });

        // Bounds are set by hand because setCompoundDrawables draws a drawable at its current
        // bounds and does not use its intrinsic size.
        openDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        openDrawable.setBounds(0, 0, (int) (ViewUtil.dpToPx(activity, 15)), (int) (ViewUtil.dpToPx(activity, 12)));

        closeDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        closeDrawable.setBounds(0, 0, (int) (ViewUtil.dpToPx(activity, 15)), (int) (ViewUtil.dpToPx(activity, 12)));


        // Half the screen wide, modal, and anchored below the spinner text with a 12dp horizontal
        // offset.
        functionPopup = new ListPopupWindow(activity);
        functionPopup.setWidth((int) ViewUtil.getScreenWidth(activity) * 1 / 2);
        functionPopup.setModal(true);
        functionPopup.setAnchorView(functionSpinnerText);
        functionPopup.setHorizontalOffset((int) ViewUtil.dpToPx(activity, 12));


        functionItems = configProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "").split(",");
        // Throws if functionIndex is not below the number of configured function items.
        functionSpinnerText.setText(functionItems[functionIndex]);
        functionSpinnerText.setCompoundDrawables(null, null, openDrawable, null);
        // The adapter copies functionIndex at this moment to decide which entry is highlighted.
        functionPopup.setAdapter(new FunctionItemAdapter(functionItems, true));
        functionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                functionSpinnerText.setCompoundDrawables(null, null, openDrawable, null);
                functionSpinnerText.setTextColor(0xFFE1E1E1);
            }
        });


        LinearLayout quarterItemLayout = (LinearLayout) rootView.findViewById(IdRes.quarter_item);
        DratetoButton theYear = (DratetoButton) rootView.findViewById(IdRes.the_year);
        incomeChartButton = (DratetoButton) rootView.findViewById(IdRes.the_income);
        // The year button is hidden, and the income button becomes a two-tab-wide plain label next
        // to the one-tab spinner.
        theYear.setVisibility(View.GONE);
        incomeChartButton.setText("走勢圖");

        incomeChartButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
        incomeChartButton.getLayoutParams().width = tabWidth * 2;
        incomeChartButton.setTextColor(0xFFE1E1E1);
        // A resource id of 0 removes the button's background.
        incomeChartButton.setBackgroundResource(0);

        DratetoButton theAll = (DratetoButton) rootView.findViewById(IdRes.the_all);
        theAll.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 30);
        theAll.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
        theAll.setText(getTextProperties(activity).getProperty("BTN_ALL"));
        theAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
        theAll.setTextColor(0xFFA3AEB2);

        // Opens the full data window for the current stkId and keeps the returned window in
        // currentDialog.
        theAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog = ActivityNavigator.showAllDataWindow(activity, SolvencyFragment.this.stkId, "Stockinfo_financial_solvency");
            }
        });

        iconBackground = (RelativeLayout) rootView.findViewById(IdRes.icon_background);
        ViewGroup.LayoutParams iconLayoutParams = iconBackground.getLayoutParams();
        iconLayoutParams.width = (int) ViewUtil.dpToPx(activity, 30);
        iconLayoutParams.height = (int) ViewUtil.dpToPx(activity, 30);
        iconBackground.setBackgroundColor(0xFF2C3235);

        chartSwitchIcon = (ImageView) rootView.findViewById(IdRes.icon_diagram_list_switch);
        ViewGroup.LayoutParams imageLayoutParams = chartSwitchIcon.getLayoutParams();
        imageLayoutParams.width = (int) ViewUtil.dpToPx(activity, 16);
        imageLayoutParams.height = (int) ViewUtil.dpToPx(activity, 12);

        if (showChart) {
            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
        } else {
            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
        }
        // Toggles and saves showChart and updates the icon, then message 1 makes the handler show
        // or hide the trend layout. A click already runs on the UI thread, so runOnUiThread runs
        // the Runnable at once.
        iconBackground.setOnClickListener(new View.OnClickListener() {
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
                        handler.sendEmptyMessage(1);
                    }
                });
            }
        });

        listContainer = (LinearLayout) rootView.findViewById(IdRes.list_item);
        arrowIcon = rootView.findViewById(IdRes.icon_arrow);
        arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
        // The cast comes before the division, so at density 3 this is 54 / 2 = 27px.
        arrowIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18) / 2;
        arrowIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 18) / 2;

        // Looks up the same id as listContainer, so this colours the view that is hidden below and
        // again on each data refresh.
        LinearLayout title = (LinearLayout) rootView.findViewById(IdRes.list_item);
        title.setBackgroundColor(0xFF090A0B);


        itemSubject = (TextView) rootView.findViewById(IdRes.item_subject);
        ViewGroup.LayoutParams itemSubjectLayoutParams = itemSubject.getLayoutParams();
        itemSubjectLayoutParams.height = (int) ViewUtil.dpToPx(activity, 18);
        itemSubject.setTextColor(0xFF777E81);

        itemQ1 = (TextView) rootView.findViewById(IdRes.item_q1);
        ViewGroup.LayoutParams itemQ1LayoutParams = itemQ1.getLayoutParams();
        itemQ1LayoutParams.height = (int) ViewUtil.dpToPx(activity, 18);
        itemQ1.setText("--");
        itemQ1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
        itemQ1.setTextColor(0xFF777E81);

        itemQ2 = (TextView) rootView.findViewById(IdRes.item_q2);
        ViewGroup.LayoutParams itemQ2LayoutParams = itemQ2.getLayoutParams();
        itemQ2LayoutParams.height = (int) ViewUtil.dpToPx(activity, 18);
        itemQ2.setText("--");
        itemQ2.setTextColor(0xFF777E81);
        itemQ2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));

        itemQListLayout = (LinearLayout) rootView.findViewById(IdRes.item_q_list_layout);
        itemQList = (TextView) rootView.findViewById(IdRes.item_q_list);
        ViewGroup.LayoutParams itemQListLayoutParams = itemQList.getLayoutParams();
        itemQListLayoutParams.height = (int) ViewUtil.dpToPx(activity, 18);
        itemQList.setText("--");
        itemQList.setTextColor(0xFF777E81);
        itemQList.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
        // Opens the item selector for the third column, passing the current three indexes. It
        // reads from the cache chosen by dataMode, so that cache must already be loaded.
        itemQList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] selectedItems = new int[]{item1Index, item2Index, item3Index};
                if (dataMode == 0) {
                    if (quarterlyMode && functionIndex == 0) {
                        // The trailing argument differs by header cell: 0 for itemQ1, 1 for itemQ2
                        // and 2 for itemQList. The series is pic_unit_q or pic_total, chosen the
                        // same way as in copyItems.
                        currentDialog = ActivityNavigator.showItemSelectWindow(activity, host, config, profitLossUnitData.pic_unit_q, selectedItems, 2, indexSelectListener);
                    } else {
                        currentDialog = ActivityNavigator.showItemSelectWindow(activity, host, config, profitLossUnitData.pic_total, selectedItems, 2, indexSelectListener);
                    }
                } else {
                    if (quarterlyMode && functionIndex == 0) {
                        currentDialog = ActivityNavigator.showItemSelectWindow(activity, host, config, profitLossTotalData.pic_unit_q, selectedItems, 2, indexSelectListener);
                    } else {
                        currentDialog = ActivityNavigator.showItemSelectWindow(activity, host, config, profitLossTotalData.pic_total, selectedItems, 2, indexSelectListener);
                    }
                }

                // The open highlight is applied only when a window came back; dismissListener
                // removes it when that window closes.
                if (currentDialog != null) {
                    currentDialog.setOnDismissListener(dismissListener);
                    itemQListLayout.setBackgroundColor(0xFF0C8BCF);
                    itemQList.setBackgroundColor(0xFF0C8BCF);
                    itemQList.setTextColor(0xFFE1E1E1);
                    arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
                }
            }
        });

        itemQ1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] selectedItems = new int[]{item1Index, item2Index, item3Index};
                if (dataMode == 0) {
                    if (quarterlyMode && functionIndex == 0) {
                        // Same as the itemQList click, but opened for the first column.
                        currentDialog = ActivityNavigator.showItemSelectWindow(activity, host, config, profitLossUnitData.pic_unit_q, selectedItems, 0, indexSelectListener);
                    } else {
                        currentDialog = ActivityNavigator.showItemSelectWindow(activity, host, config, profitLossUnitData.pic_total, selectedItems, 0, indexSelectListener);
                    }
                } else {
                    if (quarterlyMode && functionIndex == 0) {
                        currentDialog = ActivityNavigator.showItemSelectWindow(activity, host, config, profitLossTotalData.pic_unit_q, selectedItems, 0, indexSelectListener);
                    } else {
                        currentDialog = ActivityNavigator.showItemSelectWindow(activity, host, config, profitLossTotalData.pic_total, selectedItems, 0, indexSelectListener);
                    }
                }
                if (currentDialog != null) {
                    currentDialog.setOnDismissListener(dismissListener);
                    itemQ1.setBackgroundColor(0xFF0C8BCF);
                    itemQ1.setTextColor(0xFFE1E1E1);
                    arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
                }
            }
        });

        itemQ2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] selectedItems = new int[]{item1Index, item2Index, item3Index};
                if (dataMode == 0) {
                    if (quarterlyMode && functionIndex == 0) {
                        // Same again, opened for the second column.
                        currentDialog = ActivityNavigator.showItemSelectWindow(activity, host, config, profitLossUnitData.pic_unit_q, selectedItems, 1, indexSelectListener);
                    } else {
                        currentDialog = ActivityNavigator.showItemSelectWindow(activity, host, config, profitLossUnitData.pic_total, selectedItems, 1, indexSelectListener);
                    }
                } else {
                    if (quarterlyMode && functionIndex == 0) {
                        currentDialog = ActivityNavigator.showItemSelectWindow(activity, host, config, profitLossTotalData.pic_unit_q, selectedItems, 1, indexSelectListener);
                    } else {
                        currentDialog = ActivityNavigator.showItemSelectWindow(activity, host, config, profitLossTotalData.pic_total, selectedItems, 1, indexSelectListener);
                    }
                }

                if (currentDialog != null) {
                    currentDialog.setOnDismissListener(dismissListener);
                    itemQ2.setBackgroundColor(0xFF0C8BCF);
                    itemQ2.setTextColor(0xFFE1E1E1);
                    arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
                }
            }
        });

        // Starting colours, the same ones that dismissListener restores.
        itemQ1.setBackgroundColor(0xFF182125);
        itemQ2.setBackgroundColor(0xFF182125);
        itemQListLayout.setBackgroundColor(0xFF182125);
        itemQList.setBackgroundColor(0xFF182125);


        seasonTitleLayout = (LinearLayout) rootView.findViewById(IdRes.four_season_title_layout);
        ViewGroup.LayoutParams seasonTitleLayoutParams = seasonTitleLayout.getLayoutParams();
        seasonTitleLayoutParams.height = (int) ViewUtil.dpToPx(activity, 18);

        seasonTitleContainer = (RelativeLayout) rootView.findViewById(IdRes.season_title_layout);
        seasonTitleText = (TextView) rootView.findViewById(IdRes.season_title);

        seasonArrowIcon = rootView.findViewById(IdRes.four_season_time_arrow_icon);
        seasonArrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
        seasonArrowIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 8);
        seasonArrowIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 8);

        // Shows the season popup and switches to the pressed arrow; the popup's dismiss listener
        // switches back.
        seasonTitleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seasonPopup.show();
                seasonArrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
            }
        });

        LinearLayout seasonContentTitleLayout = (LinearLayout) rootView.findViewById(IdRes.season_content_title_layout);
        seasonTitle1 = (TextView) rootView.findViewById(IdRes.season_content_title1);
        // The three column titles use the same three colours as seriesColors, in the same order,
        // so each title matches its chart series.
        ViewUtil.setAutoFitText(seasonTitle1, "流動比率", seasonTitle1.getWidth(), ViewUtil.dpToPx(activity, 12), 0xFF0C8BCF);

        seasonTitle2 = (TextView) rootView.findViewById(IdRes.season_content_title2);
        ViewUtil.setAutoFitText(seasonTitle2, "速動比率", seasonTitle2.getWidth(), ViewUtil.dpToPx(activity, 12), 0xFFE64D3E);

        seasonTitle3 = (TextView) rootView.findViewById(IdRes.season_content_title3);
        ViewUtil.setAutoFitText(seasonTitle3, "負債比率", seasonTitle3.getWidth(), ViewUtil.dpToPx(activity, 12), 0xFFFFAF00);

        // The season title row is shown and the list header is hidden here, and the handler does
        // the same on each refresh.
        seasonTitleLayout.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.GONE);

        // Season labels from a comma-separated property; the popup is a quarter of the screen wide
        // and uses the shared seasonIndex for its highlight.
        String seasonSetting = configProperties.getProperty("FOUR_SEASON_TIME_SELECT_CONTENT", "");
        seasonItems = seasonSetting.split(",");
        seasonPopup = new ListPopupWindow(activity);
        seasonPopup.setWidth((int) ViewUtil.getScreenWidth(activity) * 1 / 4);
        seasonPopup.setModal(true);
        seasonPopup.setAnchorView(seasonTitleText);
        seasonPopup.setHorizontalOffset((int) ViewUtil.dpToPx(activity, 12));
        seasonPopup.setAdapter(new SeasonAdapter(seasonItems, false));
        seasonPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                seasonArrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            }
        });

        trendLayout = (LinearLayout) rootView.findViewById(IdRes.trend_layout);
        // A third of the screen height minus 28dp. Example: 1920px tall at density 3 gives 640 -
        // 42 * 2 = 556px.
        trendLayout.getLayoutParams().height = (int) ViewUtil.getScreenHeight(activity) / 3 - (int) ViewUtil.dpToPx(activity, 14) * 2;

        trendChartView = new TrendChartView(activity);
        // Maps the touch to a row; -1 means no row was hit. A hit stores selectedRow and posts
        // message 2 so the list follows. The event is then passed on to the chart's own
        // onTouchEvent, and its result is returned so the chart's gestures still work.
        trendChartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG)
                    Log.d(TAG, "layout onTouch");
                int row = trendChartView.getTouchedIndex(event);
                if (row != -1) {
                    selectedRow = row;
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
                boolean b = trendChartView.onTouchEvent(event);
                return b;
            }
        });
        trendLayout.addView(trendChartView);
        // Initial visibility follows the stored showChart, the same mapping the handler uses for
        // message 1.
        if (showChart) {
            trendLayout.setVisibility(View.GONE);
        } else {
            trendLayout.setVisibility(View.VISIBLE);
        }


        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        profitLossAdapter = new ProfitLossAdapter();
        subjectAdapter = new ChartAdapter(activity, trendChartView);
        // A list row click highlights the matching chart bar, stores the row and rebinds the list
        // so the old highlight is cleared.
        subjectAdapter.setOnItemClickListener(new ChartAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int row) {
                trendChartView.setSelectBarItem(row);
                trendChartView.invalidate();
                selectedRow = row;
                subjectAdapter.notifyDataSetChanged();
            }
        });
        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
        // noDataText comes from NativePage; it gets its message and size here.
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));

        listView.setAdapter(subjectAdapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clears messages already queued, so none of them run against views that are being
        // destroyed.
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Handles replies from the local send path and always dismisses the progress indicator first.
     */
    TelegramCallback unitTelegramCallback = new TelegramCallback() {

        @Override
        public void onTelegram(TelegramResponse telegramData) {

            host.dismissProgress();
            if (telegramData.statusCode == 0) {
                // Accepted only when resultCode is 0 and the content text contains "000" at some
                // position after its first character.
                if (telegramData.resultCode == 0 && new String(telegramData.content).indexOf("000") > 0) {
                    if (DEBUG) {
                        Log.d(TAG, "telegramData.content=" + telegramData.content);
                    }
                    // Each call parses the reply again: one result goes out with the message, and
                    // the other two fill the caches.
                    NativeProfitLoss stockItem = ParserTelegram.parseProfitLoss(telegramData.content);

                    profitLossUnitData = ParserTelegram.parseProfitLoss(telegramData.content);
                    profitLossTotalData = ParserTelegram.parseProfitLoss(telegramData.content);

                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = stockItem;
                    handler.sendMessage(msg);
                } else {

                    // On failure it shows the reply message and posts message 0 with no object, so
                    // the handler takes its else branch; the cached data is left unchanged here.
                    ToastUtil.show(activity, telegramData.message);
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);

                }
            } else {
                ToastUtil.show(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }

        }

        @Override
        public void onTimeout() {
            // A timeout shows the timeout text from the properties and ends the same way as a
            // failed reply.
            ToastUtil.show(activity,
                    textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    /**
     * Handles replies from the server path. It decodes rawData with StockItemUtil.decode and
     * requires the parsed result code to equal "000" exactly.
     */
    TelegramCallback totalTelegramCallback = new TelegramCallback() {

        @Override
        public void onTelegram(TelegramResponse telegramData) {

            String responseCode = ParserTelegram.parseResultCode(StockItemUtil.decode(telegramData.rawData));
            if (telegramData.statusCode == 0) {
                if (telegramData.resultCode == 0 && responseCode.equals("000")) {
                    if (DEBUG) {
                        Log.d(TAG, "telegramData.content=" + telegramData.content);
                    }
                    // Decoded and parsed three times, once for the message and once for each
                    // cache.
                    NativeProfitLoss stockItem = ParserTelegram.parseProfitLoss(StockItemUtil.decode(telegramData.rawData));

                    profitLossUnitData = ParserTelegram.parseProfitLoss(StockItemUtil.decode(telegramData.rawData));
                    profitLossTotalData = ParserTelegram.parseProfitLoss(StockItemUtil.decode(telegramData.rawData));

                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = stockItem;
                    handler.sendMessage(msg);
                } else {
                    // Both caches are cleared on failure, so the next column selection sends a new
                    // request instead of redrawing old figures.
                    profitLossUnitData = null;
                    profitLossTotalData = null;
                    ToastUtil.show(activity, telegramData.message);
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);

                }
            } else {
                // Same handling when the transport status itself is non-zero.
                profitLossUnitData = null;
                profitLossTotalData = null;
                ToastUtil.show(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }

        }


        @Override
        public void onTimeout() {
            // Unlike the failure paths, a timeout keeps whatever data is cached.
            ToastUtil.show(activity,
                    textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }

    };


    private void requestUnitData() {
        // Builds the query for the current stkId and sends it by the local path. A negative code
        // means the send failed; its text is shown and the progress indicator is dismissed.
        String content = RequestBuilder.getInstance().buildQuery("SpNewFinRatio2", stkId);
        int lcCode = PublishTelegram.getInstance().send(content, unitTelegramCallback);
        if (lcCode < 0) {
            ToastUtil.show(activity, getResourceText(lcCode));
            host.dismissProgress();
        }
    }

    private void requestTotalData() {
        // Server variant that sends with the "S" argument; a negative return code only shows its
        // text.
        String content = RequestBuilder.getInstance().buildServerQuery("SpNewFinRatio2", stkId);
        int lcCode = PublishTelegram.getInstance().sendToServer("S", content, totalTelegramCallback);

        if (lcCode < 0) {
            ToastUtil.show(activity, getResourceText(lcCode));
        }
    }

    // 0: data received, 1: chart/list switched, 2: chart row touched
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The chart is drawn from the message object, but the list is filled from the
                    // cache chosen by dataMode, so both come from the same reply only after a
                    // callback has set the caches.
                    if (msg.obj != null) {
                        NativeProfitLoss cash = (NativeProfitLoss) msg.obj;
                        functionSpinnerText.setText(functionItems[functionIndex]);
                        seasonTitleLayout.setVisibility(View.VISIBLE);
                        listContainer.setVisibility(View.GONE);
                        // This choice uses functionIndex alone, while copyItems also checks
                        // quarterlyMode.
                        if (functionIndex == 0) {
                            trendChartView.setData(cash.pic_unit_q, seriesColors);
                            trendChartView.postInvalidate();
                            trendLayout.setVisibility(View.VISIBLE);
                        } else {
                            trendChartView.setData(cash.pic_total, seriesColors);
                            trendChartView.postInvalidate();
                            trendLayout.setVisibility(View.VISIBLE);
                        }

                        // Applied after setData so the stored row, or -1 for none, carries over to
                        // the new data.
                        trendChartView.setSelectBarItem(selectedRow);

                        // The season index is passed to the list adapter on every refresh, which
                        // is how a season change reaches the list.
                        subjectAdapter.setSeasonIndex(seasonIndex);
                        trendChartView.setSelectLineIndex(selectedRow);
                        listView.setAdapter(subjectAdapter);
                        if (dataMode == 0 && profitLossUnitData != null) {
                            ArrayList<NativeProfitLossItem> items = copyItems(profitLossUnitData);
                            subjectAdapter.setItems(items);
                        } else if (dataMode == 1 && profitLossTotalData != null) {
                            ArrayList<NativeProfitLossItem> items = copyItems(profitLossTotalData);
                            subjectAdapter.setItems(items);
                        }

                        subjectAdapter.notifyDataSetChanged();
                        // In list mode the trend layout is hidden and profitLossAdapter gets the
                        // same reply object.
                        if (showChart) {
                            trendLayout.setVisibility(View.GONE);
                            profitLossAdapter.setData(cash);
                        }
                    } else {
                        // With no object (failed reply, timeout or empty cache) the content layout
                        // is shown and the no-data text is hidden.
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    }
                    return true;
                case 1:
                    // Applies the showChart value toggled by the switch click.
                    if (showChart) {
                        trendLayout.setVisibility(View.GONE);
                    } else {
                        trendLayout.setVisibility(View.VISIBLE);
                    }
                    profitLossAdapter.notifyDataSetChanged();
                    return true;
                case 2:
                    // Moves the list highlight and scroll position to the row touched on the
                    // chart, then highlights the matching chart bar.
                    subjectAdapter.setSelectedRow(selectedRow);
                    subjectAdapter.notifyDataSetInvalidated();
                    listView.setSelection(selectedRow);
                    trendChartView.setSelectBarItem(selectedRow);
                    trendChartView.invalidate();
                    return true;
            }
            return false;
        }
    });

    /**
     * Picks one of four series from quarterlyMode and functionIndex and returns a shallow
     * ArrayList clone, so the list object is new but its items are shared. Example: quarterlyMode
     * true with functionIndex 2 matches no earlier branch and returns list_total.
     */
    public ArrayList<NativeProfitLossItem> copyItems(NativeProfitLoss data) {
        ArrayList<NativeProfitLossItem> returnItems = null;
        if (quarterlyMode && functionIndex == 0) {
            returnItems = (ArrayList<NativeProfitLossItem>) data.pic_unit_q.clone();
        } else if (quarterlyMode && functionIndex == 1) {
            returnItems = (ArrayList<NativeProfitLossItem>) data.pic_total.clone();
        } else if (!quarterlyMode && functionIndex == 0) {
            returnItems = (ArrayList<NativeProfitLossItem>) data.list_unit_q.clone();
        } else {
            returnItems = (ArrayList<NativeProfitLossItem>) data.list_total.clone();
        }
        return returnItems;
    }

    @Override
    public void onResume() {
        super.onResume();
        dataMode = 0;
        seasonIndex = getIntPrefLimited("commonFourSeasonTimeIndex", 0, 4);
        if (GlobalConfig.isSimulatedMode()) {
            requestUnitData();
        } else {
            requestTotalData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that restoreState reads back.
        super.onSaveInstanceState(outState);
        outState.putString("stkID", stkId);
    }

    /**
     * Lists the function names for functionPopup and keeps its own selectedIndex, which starts
     * from functionIndex, for the highlight.
     */
    private class FunctionItemAdapter extends BaseAdapter {
        String prefix = "";
        String[] items;
        int selectedIndex;

        public FunctionItemAdapter(String[] items, boolean isSimpMode) {
            this.items = items;
            selectedIndex = functionIndex;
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
            // A recycled row view is reused and only its text, colours and click listener are
            // reset.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(IdRes.textview_item);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(SolvencyFragment.this.activity, 12));
            textView.setText(prefix + items[position]);
            if (position == selectedIndex) {
                textView.setBackgroundColor(0xFF0C8BCE);
            } else {
                textView.setBackgroundColor(0xFF2D3236);
            }

            // Only a tap on a different entry does anything. It updates and saves the index,
            // clears the row selection and redraws from the cache for dataMode, which may be null.
            // Tapping the current entry leaves the popup open.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        functionIndex = position;
                        putIntPref(TAG + "selectFunctionItemIndex", functionIndex);
                        Message msg = handler.obtainMessage();
                        if (dataMode == 0) {
                            msg.obj = profitLossUnitData;
                        } else {
                            msg.obj = profitLossTotalData;
                        }
                        functionSelectedIndex = 0;
                        selectedRow = -1;
                        trendChartView.setSelectLineIndex(selectedRow);
                        functionSpinnerText.setText(functionItems[selectedIndex]);
                        msg.what = 0;
                        handler.sendMessage(msg);
                        functionPopup.dismiss();
                    }
                }
            });

            return convertView;
        }

    }

    /**
     * Table where each row is one position in the data arrays and the three columns show that
     * position from the entries at item1Index, item2Index and item3Index.
     */
    private class ProfitLossAdapter extends BaseAdapter {

        private ArrayList<NativeProfitLossItem> items;
        private String suffix;
        private int textSize;

        /**
         * Picks pic_unit_q or pic_total in the same way as the header clicks, and sets the suffix
         * to "" for dataMode 0 or "%" for 1.
         */
        public void setData(NativeProfitLoss data) {
            textSize = (int) ViewUtil.dpToPx(activity, 14);
            ViewUtil.getScreenWidth(activity);

            if (quarterlyMode && functionIndex == 0) {
                items = (ArrayList<NativeProfitLossItem>) data.pic_unit_q.clone();
            } else {
                items = (ArrayList<NativeProfitLossItem>) data.pic_total.clone();
            }

            if (dataMode == 0) {
                suffix = "";
            } else {
                suffix = "%";
            }
        }

        @Override
        public int getCount() {
            // The row count is the length of the data array of the entry at item1Index; item1Index
            // must be below the list size, or get throws.
            if (items == null || items.size() == 0) {
                return 0;
            } else {
                if (items.get(item1Index) != null) {
                    return items.get(item1Index).data.length;
                }
                return 0;
            }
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.native_profit_ability_item, parent, false);
                holder.subjectText = (TextView) convertView.findViewById(IdRes.item_subject);
                holder.q1Text = (TextView) convertView.findViewById(IdRes.item_q1);
                holder.q2Text = (TextView) convertView.findViewById(IdRes.item_q2);
                holder.q3Text = (TextView) convertView.findViewById(IdRes.item_q3);

                convertView.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 32);

                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }


            // Highlights the row matching selectedRow; -1 highlights none.
            if (selectedRow != -1 && position == selectedRow) {
                convertView.setBackgroundColor(0xFF283337);
            } else {
                convertView.setBackgroundColor(0xFF111416);
            }

            // Each label is the Circle string resource, a space, and solvencyItems at this row
            // position, coloured with the row's series colour.
            String prefix = activity.getResources().getString(StringIds.Circle) + " ";

            holder.subjectText.setText(prefix + solvencyItems[position]);

            holder.subjectText.setTextColor(seriesColors[position]);
            holder.subjectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Each column shows "--" when there is no list or no entry at its index, and otherwise
            // the value followed by the suffix; a value printed as 1.5 becomes 1.5% in dataMode 1.
            if (items != null && items.get(item1Index) != null) {
                holder.q1Text.setText(items.get(item1Index).data[position] + suffix);
            } else {
                holder.q1Text.setText("--");
            }
            holder.q1Text.setTextColor(0xFFE1E1E1);
            holder.q1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            if (items != null && items.get(item2Index) != null) {
                holder.q2Text.setText(items.get(item2Index).data[position] + suffix);
            } else {
                holder.q2Text.setText("--");
            }
            holder.q2Text.setTextColor(0xFFE1E1E1);
            holder.q2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            if (items != null && items.get(item3Index) != null) {
                holder.q3Text.setText(items.get(item3Index).data[position] + suffix);
            } else {
                holder.q3Text.setText("--");
            }
            holder.q3Text.setTextColor(0xFFE1E1E1);
            holder.q3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);


            holder.subjectText.invalidate();
            holder.q1Text.invalidate();
            holder.q2Text.invalidate();
            holder.q3Text.invalidate();

            // Selects the matching chart line, stores the row and colours this view at once; the
            // rebind then clears the previous row's highlight.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemHolder holder = (ItemHolder) v.getTag();
                    trendChartView.setSelectLineIndex(position);
                    trendChartView.invalidate();
                    selectedRow = position;
                    v.setBackgroundColor(0xFF283337);
                    profitLossAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Row view holder kept with setTag, so each bind reuses the four text views instead of looking
     * them up again.
     */
    private class ItemHolder {
        TextView subjectText, q1Text, q2Text, q3Text;
    }

    /**
     * Lists the season labels and reads the fragment's seasonIndex directly, so the highlight
     * always follows the stored value.
     */
    private class SeasonAdapter extends BaseAdapter {
        String[] items;

        public SeasonAdapter(String[] items, boolean isSimpMode) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(IdRes.textview_item);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));

            textView.setText(items[position]);
            if (position == seasonIndex) {
                textView.setBackgroundColor(0xFF0C8BCE);
            } else {
                textView.setBackgroundColor(0xFF2D3236);
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a change it saves the shared season key, clears the row selection and
                    // reposts message 0 with the cache for dataMode; the handler passes the new
                    // season to the list adapter.
                    if (seasonIndex != position) {
                        seasonIndex = position;
                        putIntPref("commonFourSeasonTimeIndex", seasonIndex);
                        selectedRow = -1;
                        Message msg = handler.obtainMessage();
                        if (dataMode == 0) {
                            msg.obj = profitLossUnitData;
                        } else {
                            msg.obj = profitLossTotalData;
                        }
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                    // Unlike the function popup, this popup closes even when the current entry is
                    // tapped again.
                    seasonPopup.dismiss();
                }
            });

            return convertView;
        }

    }

}
