/*
 * Shows a stock's operating-capacity figures as a trend chart and a list, across three tabs
 * (growthButton, turnoverButton, conversionButton) and two units picked from a popup. A tab click,
 * or onDataLoaded clicking the current tab, either reposts the cached NativeBalanceSheet to
 * uiHandler or requests a new one: directly in simulated mode, by type otherwise. Both request
 * callbacks parse the reply into balanceSheet and post message 0. The handler then picks one of
 * six lists of the sheet by tabIndex and unitIndex and feeds it to the chart and to ChartAdapter.
 * Messages 1 and 2 switch the chart area and keep the selected line in step between chart and
 * list. Tab, chart mode, season and the three column picks are kept in preferences and read back
 * in onCreate.
 */
package com.drateto.function.dividend;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.dividend.adapter.ChartAdapter;
import com.drateto.function.object.SelectionCallback;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeBalanceSheet;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.chart.TrendChartView;

import com.drateto.telegram.request.RequestBuilder;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;

import java.util.ArrayList;

/**
 * Uses activity, host, pageListener, textProperties, configProperties, noDataText and the
 * preference helpers from NativePage without declaring them here.
 */
public class OperatingCapacityFragment extends NativePage {
  /**
   * Prefixes most preference keys of this page. For example, TAG + "upTabIndex" becomes
   * "OperatingCapacityFragmentupTabIndex", because getSimpleName() returns the bare class name.
   */
  private static String TAG = OperatingCapacityFragment.class.getSimpleName();
  /**
   * Gates only the Log.d calls below.
   */
  private static boolean DEBUG = false;

  // views
  private View rootView;
  private TextView subjectText;
  private TextView q1Text;
  private TextView q2Text;
  private TextView listText;
  private View arrowIcon;
  private LinearLayout listItemLayout;
  private RelativeLayout chartSwitchContainer;
  private ImageView chartSwitchIcon;
  private LinearLayout chartLayout;
  private LinearLayout contentLayout;
  private TrendChartView chartView;
  private LinearLayout listTextLayout;
  private LinearLayout seasonTitleLayout;
  private RelativeLayout seasonTitleContainer;
  private TextView seasonTitle;
  private View seasonArrow;
  private TextView columnTitle1;
  private TextView columnTitle2;
  private TextView columnTitle3;
  private TextView columnTitle4;
  private TextView columnTitle5;

  /**
   * The unit spinner shows openDrawable while its popup is closed and closeDrawable while it is
   * open. Both get 15x12 dp bounds in onCreateView.
   */
  private android.graphics.drawable.Drawable openDrawable;
  private android.graphics.drawable.Drawable closeDrawable;
  // list
  private DataAdapter dataAdapter;
  private ListView listView;
  private ChartAdapter listAdapter;

  /**
   * itemNames labels the unit spinner by unitIndex. seasonNames fills the season popup. growLabels
   * gives DataAdapter its row labels by position and is replaced on each tab click.
   */
  private String[] itemNames;
  private String[] seasonNames;
  private String[] growLabels;

  //項目選擇邊欄
  private int item1Index = 0;
  /**
   * Positions in the selected sheet list for the three value columns. They default to 0, 1 and 2,
   * are saved by itemSelectCallback and are read back in onCreate.
   */
  private int item2Index = 1;
  private int item3Index = 2;
  /**
   * Read in onCreate and onDataLoaded through getIntPrefLimited with the bounds 0 and 4. It is
   * handed to listAdapter on every render.
   */
  protected int seasonIndex = 0;
  /**
   * Flipped by the chart switch icon and saved under TAG + "isShowChart". defaultShowChart is used
   * only when no saved value exists.
   */
  private boolean showChart = false;
  private boolean defaultShowChart = false;

  private TextView unitSpinnerText;
  /**
   * 0 selects the *_unit_q lists of the sheet and any other value selects the *_total lists. It is
   * not saved, so a new fragment starts at 0.
   */
  private int unitIndex;
  private ListPopupWindow unitPopup;
  private ListPopupWindow seasonPopup;

  // buttons
  private DratetoButton growthButton, turnoverButton, conversionButton;

  // data

  private NativeBalanceSheet balanceSheet;
  private String stkId;

  // tab
  private int tabIndex = 0;
  /**
   * The restored tab is limited by maxTabIndex, so tabIndex stays within the three tabColors rows
   * and the three button branches.
   */
  private int defaultTab = 0;
  private int maxTabIndex = 2;


  private int pageState;

  private int requestState;

  /**
   * -1 means no line is selected. The chart touch handler, ChartAdapter clicks and DataAdapter
   * rows all write to this field, and uiHandler reads it.
   */
  private int selectedLine = -1;

  /**
   * Only its length (4) is read: DataAdapter rows below that position also select a chart line.
   */
  private int[] itemColors = new int[]{0xffffaf00, 0xff0c8bcf, 0xffe44736, 0xffa2bb00};


  /**
   * One row per tabIndex. A row's length is that tab's number of lines: 5, 4 and 2.
   * updateColumnTitles reads it by column, DataAdapter by row position, and the chart gets the
   * whole row.
   */
  private int[][] tabColors = new int[][]{
      {0xffffaf00, 0xffa9c413, 0xffe64d3e, 0xff7a50a4, 0xff0c8bcf},
      {0xffffaf00, 0xff0c8bcf, 0xffe64d3e, 0xffa9c413},

      {0xffffaf00, 0xff0c8bcf}
  };

  /**
   * Holds whichever popup ActivityNavigator last returned. Only the select popups get
   * popupDismissListener attached.
   */
  private PopupWindow infoPopup;

  @Override
  public void onItemSelected2(STKItem item) {
    super.onItemSelected2(item);
    if(DEBUG){
      Log.d(TAG, "setSTKItem");
    }
    // A null code becomes an empty string, so the request builders get no null id from this path.
    if(item.code != null){
      stkId = item.code;
    }else{
      stkId = "";
    }
    // Dropping the cached sheet makes the next tab click or onDataLoaded request data for the new
    // stock instead of reposting the old sheet.
    balanceSheet = null;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On first creation the id comes from the arguments, with "" as the default. On recreation it
    // comes from the bundle that onSaveInstanceState writes under the same "stkID" key.
    if(savedInstanceState == null) {
      stkId = this.getArguments().getString("stkID", "");
    }else{
      stkId = savedInstanceState.getString("stkID");
    }
    showChart = getBooleanPref(TAG + "isShowChart", defaultShowChart);
    tabIndex = getIntPrefLimited(TAG + "upTabIndex", defaultTab, maxTabIndex);
    // This key has no TAG prefix, unlike the others. onDataLoaded reads it again before each
    // render.
    seasonIndex = getIntPrefLimited("commonFourSeasonTimeIndex", 0, 4);
    item1Index = getIntPref(TAG + "item1Index", 0);
    item2Index = getIntPref(TAG + "item2Index", 1);
    item3Index = getIntPref(TAG + "item3Index", 2);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // resources
    textProperties = PropertyLoader.loadTextProperties(activity);
    configProperties = PropertyLoader.loadConfigProperties(activity);
    int sz = (int) ViewUtil.getScreenWidth(activity);
    int fifth = sz/5;
    String subjects = configProperties.getProperty("STOCK_PERCENT_SUBJECT", "");
    String[] subjectNames = subjects.split(",");
    // growLabels starts with the tab 0 labels. The listener of whichever tab onDataLoaded clicks
    // replaces them with that tab's labels.
    subjects = configProperties.getProperty("STOCK_OPERATING_CAPACITY_GROW", "");
    growLabels = subjects.split(",");

    // layout
    rootView = inflater.inflate(R.layout.native_operating_capacity_list_layout, container, false);

    rootView.setBackgroundColor(0xff111416);


    // The cast applies to the float width before the integer division. For example, 1080 px wide
    // at density 3: 30 dp = 90 px, (1080 - 90 - 10) = 980, and 980 / 4 gives 245 px for each
    // button and for the spinner.
    int qtWidth = (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 30) - 10.0f)/4;


    LinearLayout unitSpinnerContainer = (LinearLayout)rootView.findViewById(R.id.tab_layout);
    unitSpinnerContainer.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
    unitSpinnerText = (TextView)rootView.findViewById(R.id.spinner_item_text);
    unitSpinnerText.getLayoutParams().width = qtWidth;
    unitSpinnerText.setBackgroundColor(0xff2c3235);
    unitSpinnerText.setTextColor(0xffe1e1e1);
    unitSpinnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  ViewUtil.dpToPx(activity, 11));
    // Opening the unit popup swaps in closeDrawable and the highlight text colour. The dismiss
    // listener set below restores both.
    unitSpinnerText.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        unitPopup.show();
        unitSpinnerText.setCompoundDrawables( null, null, closeDrawable, null );
        unitSpinnerText.setTextColor(0xff0c8bcf);
      }
    });
    // setCompoundDrawables draws a drawable at its own bounds, so both arrows need setBounds
    // before they can appear on the spinner.
    openDrawable = getResources().getDrawable(R.drawable.stockinfo_btn_open);
    openDrawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15),  (int) ViewUtil.dpToPx(activity, 12));
    closeDrawable = getResources().getDrawable(R.drawable.stockinfo_btn_close);
    closeDrawable.setBounds(0, 0,  (int) ViewUtil.dpToPx(activity, 15) , (int) ViewUtil.dpToPx(activity, 12));

    // Modal, half the screen wide and anchored under the spinner text, so a tap outside closes it
    // and fires the dismiss listener.
    unitPopup = new ListPopupWindow(activity);

    unitPopup.setWidth((int) ViewUtil.getScreenWidth(activity)*1/2);
    unitPopup.setModal(true);
    unitPopup.setAnchorView(unitSpinnerText);
    unitPopup.setHorizontalOffset((int) ViewUtil.dpToPx(activity, 12));
    subjects = configProperties.getProperty("STOCK_OPERATING_CAPACITY_ITEM", "");
    itemNames = subjects.split(",");
    // unitIndex is still at its starting value here; uiHandler and UnitAdapter update this text
    // later.
    unitSpinnerText.setText(itemNames[unitIndex] );
    unitSpinnerText.setCompoundDrawables( null, null, openDrawable, null );
    unitPopup.setAdapter(new UnitAdapter(configProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "").split(","), true));
    unitPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        unitSpinnerText.setCompoundDrawables( null, null, openDrawable, null );
        unitSpinnerText.setTextColor(0xffe1e1e1);
      }
    });

    //查詢項目tab
    LinearLayout tapItem = (LinearLayout) rootView.findViewById(R.id.quarter_item);
    // growthButton, turnoverButton and conversionButton set tabIndex to 0, 1 and 2, and each swaps
    // in its own growLabels key: GROW, TRANS or CASH.
    growthButton = (DratetoButton) rootView.findViewById(R.id.the_income);
    turnoverButton = (DratetoButton) rootView.findViewById(R.id.the_year);
    conversionButton = (DratetoButton)rootView.findViewById(R.id.the_cash);

    growthButton.setText("成長率");
    growthButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
    growthButton.getLayoutParams().width = qtWidth;
    growthButton.setTextColor(0xffe1e1e1);
    growthButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
    // Marks this tab as pressed and the other two as normal, then resets the tab state and
    // renders.
    growthButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        growthButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        growthButton.setTextColor(0xffe1e1e1);
        turnoverButton.setTextColor(0xffa3aeb2);
        turnoverButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        conversionButton.setTextColor(0xffa3aeb2);
        conversionButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

        chartSwitchContainer.setVisibility(View.VISIBLE);
        // Saving tabIndex means onCreate restores this tab next time. Clearing selectedLine stops
        // a line index from the old tab carrying over to a tab with fewer lines.
        requestState = 0;
        pageState = 0;
        tabIndex = 0;
        putIntPref(TAG + "upTabIndex", tabIndex);
        selectedLine = -1;
        // Labels must match the tab before the handler renders, because DataAdapter reads
        // growLabels by row position.
        growLabels = configProperties.getProperty("STOCK_OPERATING_CAPACITY_GROW", "").split(",");
        Message msg = uiHandler.obtainMessage();
        // A cached sheet holds the lists for every tab and unit, so it is reposted without a
        // request. Otherwise GlobalConfig.isSimulatedMode() chooses the direct or the typed
        // request.
        if (requestState == 0 && balanceSheet != null) {
          msg.obj = balanceSheet;
          msg.what = 0;
          uiHandler.sendMessage(msg);
        } else {
          if (GlobalConfig.isSimulatedMode()) {
            requestSheetDirect();
          } else {
            requestSheetWithType();
          }
        }

      }
    });

    turnoverButton.setText("週轉率");
    turnoverButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,  ViewUtil.dpToPx(activity, 13));
    turnoverButton.setTextColor(0xffa3aeb2);
    turnoverButton.getLayoutParams().width = qtWidth;
    turnoverButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
    // Same steps as growthButton, with tabIndex 1 and the TRANS labels.
    turnoverButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        turnoverButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        turnoverButton.setTextColor(0xffe1e1e1);
        growthButton.setTextColor(0xffa3aeb2);
        growthButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        conversionButton.setTextColor(0xffa3aeb2);
        conversionButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        chartSwitchContainer.setVisibility(View.VISIBLE);
        requestState = 0;
        pageState = 0;
        tabIndex = 1;
        putIntPref(TAG + "upTabIndex", tabIndex);
        selectedLine = -1;
        growLabels = configProperties.getProperty("STOCK_OPERATING_CAPACITY_TRANS", "").split(",");
        Message msg = uiHandler.obtainMessage();
        if (requestState == 0 && balanceSheet != null) {
          msg.obj = balanceSheet;
          msg.what = 0;
          uiHandler.sendMessage(msg);
        } else {
          if (GlobalConfig.isSimulatedMode()) {
            requestSheetDirect();
          } else {
            requestSheetWithType();
          }
        }

      }
    });

    conversionButton .setText("變現率");
    conversionButton .setTextSize(TypedValue.COMPLEX_UNIT_PX,  ViewUtil.dpToPx(activity, 13));
    conversionButton.setVisibility(View.VISIBLE);
    conversionButton .setTextColor(0xffa3aeb2);
    conversionButton .getLayoutParams().width = qtWidth;
    conversionButton .setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
    // Same steps as growthButton, with tabIndex 2 and the CASH labels.
    conversionButton .setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        conversionButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        conversionButton.setTextColor(0xffe1e1e1);
        growthButton.setTextColor(0xffa3aeb2);
        growthButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        turnoverButton.setTextColor(0xffa3aeb2);
        turnoverButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        chartSwitchContainer.setVisibility(View.VISIBLE);
        requestState = 0;
        pageState = 0;
        tabIndex = 2;
        putIntPref(TAG + "upTabIndex", tabIndex);
        selectedLine = -1;
        growLabels = configProperties.getProperty("STOCK_OPERATING_CAPACITY_CASH", "").split(",");
        Message msg = uiHandler.obtainMessage();
        if (requestState == 0 && balanceSheet != null) {
          msg.obj = balanceSheet;
          msg.what = 0;
          uiHandler.sendMessage(msg);
        } else {
          if (GlobalConfig.isSimulatedMode()) {
            requestSheetDirect();
          } else {
            requestSheetWithType();
          }
        }
      }
    });


    // Shows the restored tab as pressed before any click. tabIndex is already limited to 0..2, so
    // one branch always applies.
    if(tabIndex == 0) {
      growthButton.setTextColor(0xffe1e1e1);
      growthButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
      turnoverButton.setTextColor(0xffa3aeb2);
      turnoverButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
      conversionButton.setTextColor(0xffa3aeb2);
      conversionButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
    }else if(tabIndex == 1) {
      growthButton.setTextColor(0xffa3aeb2);
      growthButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
      turnoverButton.setTextColor(0xffe1e1e1);
      turnoverButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
      conversionButton.setTextColor(0xffa3aeb2);
      conversionButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
    }else if(tabIndex == 2){
      growthButton.setTextColor(0xffa3aeb2);
      growthButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
      turnoverButton.setTextColor(0xffa3aeb2);
      turnoverButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
      conversionButton.setTextColor(0xffe1e1e1);
      conversionButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
    }

    //更多資訊
    DratetoButton info = (DratetoButton)rootView.findViewById(R.id.the_all);
    info.getLayoutParams().width = (int)ViewUtil.dpToPx(activity, 30);
    info.getLayoutParams().height = (int)ViewUtil.dpToPx(activity, 30);
    info.setText(getTextProperties(activity).getProperty("BTN_ALL"));
    info.setTextSize(TypedValue.COMPLEX_UNIT_PX,  ViewUtil.dpToPx(activity, 13));;
    info.setTextColor(0xffa3aeb2);
    // Opens an info popup for the current stkId with a fixed page key.
    info.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        infoPopup = ActivityNavigator.showInfoPopup(activity, stkId,"Stockinfo_financial_management_capacity");
      }
    });

    //切換list chart的iconView
    chartSwitchContainer = (RelativeLayout) rootView.findViewById(R.id.icon_background);
    chartSwitchContainer.getLayoutParams().width = (int)ViewUtil.dpToPx(activity, 30);
    chartSwitchContainer .getLayoutParams().height = (int)ViewUtil.dpToPx(activity, 30) ;
    chartSwitchContainer.setBackgroundColor(0xff2c3235);
    chartSwitchIcon = (ImageView) rootView.findViewById(R.id.icon_diagram_list_switch);
    chartSwitchIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);
    chartSwitchIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 12);
    // The icon shows the mode that a tap switches to, based on the restored showChart.
    if(showChart){
      chartSwitchIcon.setImageResource(R.drawable.b_btn_swlist_small_n);
    }else {
      chartSwitchIcon.setImageResource(R.drawable.b_btn_swchart_small_n);
    }
    chartSwitchContainer.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Saves the flipped mode, then posts message 1 so the handler applies the new chart
        // visibility and refreshes dataAdapter.
        showChart = !showChart;
        putBooleanPref(TAG + "isShowChart", showChart);
        // runOnUiThread runs the block at once when called on the UI thread, which is where click
        // listeners run.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if(showChart){
              chartSwitchIcon.setImageResource(R.drawable.b_btn_swlist_small_n);
            }else {
              chartSwitchIcon.setImageResource(R.drawable.b_btn_swchart_small_n);
            }
            uiHandler.sendEmptyMessage(1);
          }
        });
      }
    });


    //項目選擇邊欄
    listItemLayout = (LinearLayout) rootView.findViewById(R.id.list_item);
    listItemLayout.setVisibility(View.GONE);
    arrowIcon = (View)rootView.findViewById(R.id.icon_arrow);
    arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
    // The cast happens before the integer halving. At density 3, 18 dp = 54 px gives 27 px. At
    // density 2.75, 49.5 becomes 49, which gives 24 px.
    arrowIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18) / 2;
    arrowIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 18) / 2;
    listItemLayout = (LinearLayout) rootView.findViewById(R.id.list_item);
    listItemLayout.setBackgroundColor(0xff090a0b);
    subjectText = (TextView) rootView.findViewById(R.id.item_subject);
    subjectText.getLayoutParams().height = (int)ViewUtil.dpToPx(activity, 18);
    subjectText.setTextColor(0xff777e81);
    q1Text = (TextView) rootView.findViewById(R.id.item_q1);
    q1Text.getLayoutParams().height = (int)ViewUtil.dpToPx(activity, 18);
    q1Text.setText("--");
    q1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ViewUtil.dpToPx(activity, 12));
    q1Text.setTextColor(0xff777e81);
    q2Text = (TextView) rootView.findViewById(R.id.item_q2);
    q2Text.getLayoutParams().height = (int)ViewUtil.dpToPx(activity, 18);
    q2Text.setText("--");
    q2Text.setTextColor(0xff777e81);
    q2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ViewUtil.dpToPx(activity, 12));
    listTextLayout = (LinearLayout)rootView.findViewById(R.id.item_q_list_layout);
    listText = (TextView) rootView.findViewById(R.id.item_q_list);
    listText.getLayoutParams().height = (int)ViewUtil.dpToPx(activity, 18);
    listText.setText("--");

    listText.setTextColor(0xff777e81);
    listText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ViewUtil.dpToPx(activity, 12));
    listText.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        int[] index = new int[]{item1Index, item2Index, item3Index};
        // Before the sheet arrives, or after a failure or a stock change cleared it, a tap does
        // nothing.
        if (balanceSheet == null) {
          return;
        }
        // Chooses the list shown in the popup by tab and unit: pic_* for tab 0, rate_* for tab 1
        // and list_* for tab 2, with *_unit_q when unitIndex is 0 and *_total otherwise. The
        // number after index is 2 here, 0 for q1Text and 1 for q2Text, matching that view's
        // position in index.
        if(tabIndex == 0 && unitIndex == 0) {
          infoPopup = ActivityNavigator.showSelectPopup(activity, host, pageListener,
              balanceSheet.pic_unit_q, index, 2, itemSelectCallback);
        }else if(tabIndex == 0 && unitIndex == 1){
          infoPopup = ActivityNavigator.showSelectPopup(activity, host, pageListener,
              balanceSheet.pic_total, index, 2, itemSelectCallback);
        }else if(tabIndex == 1 && unitIndex == 0) {
          infoPopup = ActivityNavigator.showSelectPopup(activity, host, pageListener,
              balanceSheet.rate_unit_q, index, 2, itemSelectCallback);
        }else if(tabIndex == 1 && unitIndex == 1) {
          infoPopup = ActivityNavigator.showSelectPopup(activity, host, pageListener,
              balanceSheet.rate_total, index, 2, itemSelectCallback);
        }else if(tabIndex == 2 && unitIndex == 0) {
          infoPopup = ActivityNavigator.showSelectPopup(activity, host, pageListener,
              balanceSheet.list_unit_q, index, 2, itemSelectCallback);
        }else{
          infoPopup = ActivityNavigator.showSelectPopup(activity, host, pageListener,
              balanceSheet.list_total, index, 2, itemSelectCallback);
        }
        // Highlights the view only when a popup actually opened. popupDismissListener, or
        // itemSelectCallback on a pick, sets the colours back.
        if(infoPopup != null) {
          infoPopup.setOnDismissListener(popupDismissListener);
          listTextLayout.setBackgroundColor(0xff0c8bcf);
          listText.setBackgroundColor(0xff0c8bcf);
          listText.setTextColor(0xffe1e1e1);
          arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_p);
        }
      }
    });

    q1Text.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        int[] index = new int[]{item1Index, item2Index, item3Index};
        if (balanceSheet == null) {
          return;
        }
        // Same list choice as for listText, passing 0 for this first column.
        if(tabIndex == 0 && unitIndex == 0) {
          infoPopup = ActivityNavigator.showSelectPopup(activity, host, pageListener,
              balanceSheet.pic_unit_q, index, 0, itemSelectCallback);
        }else if(tabIndex == 0 && unitIndex == 1){
          infoPopup = ActivityNavigator.showSelectPopup(activity, host, pageListener,
              balanceSheet.pic_total, index, 0, itemSelectCallback);
        }else if(tabIndex == 1 && unitIndex == 0) {
          infoPopup = ActivityNavigator.showSelectPopup(activity, host, pageListener,
              balanceSheet.rate_unit_q, index, 0, itemSelectCallback);
        }else if(tabIndex == 1 && unitIndex == 1) {
          infoPopup = ActivityNavigator.showSelectPopup(activity, host, pageListener,
              balanceSheet.rate_total, index, 0, itemSelectCallback);
        }else if(tabIndex == 2 && unitIndex == 0) {
          infoPopup = ActivityNavigator.showSelectPopup(activity, host, pageListener,
              balanceSheet.list_unit_q, index, 0, itemSelectCallback);
        }else{
          infoPopup = ActivityNavigator.showSelectPopup(activity, host, pageListener,
              balanceSheet.list_total, index, 0, itemSelectCallback);
        }
        if(infoPopup != null) {
          infoPopup.setOnDismissListener(popupDismissListener);
          q1Text.setBackgroundColor(0xff0c8bcf);
          q1Text.setTextColor(0xffe1e1e1);
          arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_p);
        }
      }
    });
    q2Text.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        int[] index = new int[]{item1Index, item2Index, item3Index};
        if (balanceSheet == null) {
          return;
        }
        // Same list choice as for listText, passing 1 for this second column.
        if(tabIndex == 0 && unitIndex == 0) {
          infoPopup = ActivityNavigator.showSelectPopup(activity, host, pageListener,
              balanceSheet.pic_unit_q, index, 1, itemSelectCallback);
        }else if(tabIndex == 0 && unitIndex == 1){
          infoPopup = ActivityNavigator.showSelectPopup(activity, host, pageListener,
              balanceSheet.pic_total, index, 1, itemSelectCallback);
        }else if(tabIndex == 1 && unitIndex == 0) {
          infoPopup = ActivityNavigator.showSelectPopup(activity, host, pageListener,
              balanceSheet.rate_unit_q, index, 1, itemSelectCallback);
        }else if(tabIndex == 1 && unitIndex == 1) {
          infoPopup = ActivityNavigator.showSelectPopup(activity, host, pageListener,
              balanceSheet.rate_total, index, 1, itemSelectCallback);
        }else if(tabIndex == 2 && unitIndex == 0) {
          infoPopup = ActivityNavigator.showSelectPopup(activity, host, pageListener,
              balanceSheet.list_unit_q, index, 1, itemSelectCallback);
        }else{
          infoPopup = ActivityNavigator.showSelectPopup(activity, host, pageListener,
              balanceSheet.list_total, index, 1, itemSelectCallback);
        }
        if(infoPopup != null) {
          infoPopup.setOnDismissListener(popupDismissListener);
          q2Text.setBackgroundColor(0xff0c8bcf);
          q2Text.setTextColor(0xffe1e1e1);
          arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_p);
        }
      }
    });


    // Starting background colours, the same values that popupDismissListener and
    // itemSelectCallback set back.
    q1Text.setBackgroundColor(0xff182125);
    q2Text.setBackgroundColor(0xff182125);
    listTextLayout.setBackgroundColor(0xff182125);
    listText.setBackgroundColor(0xff182125);


    seasonTitleLayout = (LinearLayout) rootView.findViewById(R.id.four_season_title_layout);
    seasonTitleLayout.getLayoutParams().height = (int)ViewUtil.dpToPx(activity, 18);
    seasonTitleContainer = (RelativeLayout) rootView.findViewById(R.id.season_title_layout);
    seasonTitle = (TextView)rootView.findViewById(R.id.season_title);
    seasonArrow = (View)rootView.findViewById(R.id.four_season_time_arrow_icon);
    seasonArrow.setBackgroundResource(R.drawable.b_btn_more_small_n);
    seasonArrow.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 8);
    seasonArrow.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 8);
    // Shows the season popup and the pressed arrow. The popup's dismiss listener sets the arrow
    // back.
    seasonTitleContainer.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        seasonPopup.show();
        seasonArrow.setBackgroundResource(R.drawable.b_btn_more_small_p);
      }
    });

    LinearLayout seasonContentLayout = (LinearLayout)rootView.findViewById(R.id.season_content_title_layout);
    columnTitle1 = (TextView)rootView.findViewById(R.id.season_content_title1);
    columnTitle2 = (TextView)rootView.findViewById(R.id.season_content_title2);
    columnTitle3 = (TextView)rootView.findViewById(R.id.season_content_title3);
    columnTitle4 = (TextView)rootView.findViewById(R.id.season_content_title4);
    columnTitle5 = (TextView)rootView.findViewById(R.id.season_content_title5);

    // Runs before layout, so the titles are fitted to whatever width the views report at this
    // point.
    updateColumnTitles();
    seasonNames = configProperties.getProperty("FOUR_SEASON_TIME_SELECT_CONTENT", "").split(",");
    seasonPopup = new ListPopupWindow(activity);
    // A quarter of the screen wide, modal and anchored under seasonTitle. SeasonAdapter marks the
    // row that matches seasonIndex.
    seasonPopup.setWidth((int) ViewUtil.getScreenWidth(activity)*1/4);
    seasonPopup.setModal(true);
    seasonPopup.setAnchorView(seasonTitle);
    seasonPopup.setHorizontalOffset((int) ViewUtil.dpToPx(activity, 12));
    seasonPopup.setAdapter(new SeasonAdapter(seasonNames, false));
    seasonPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        seasonArrow.setBackgroundResource(R.drawable.b_btn_more_small_n);
      }
    });

    subjectText.setText("科目");
    subjectText.setCompoundDrawables( null, null, null, null );
    subjectText.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));
    subjectText.setGravity(Gravity.LEFT);



    //chart
    chartLayout = (LinearLayout)rootView.findViewById(R.id.trend_layout);
    // Integer steps: height / 3 minus twice the 14 dp cast to int. For a 1920 px tall screen at
    // density 3: 640 - 42 * 2 = 556 px.
    chartLayout.getLayoutParams().height = (int) ViewUtil.getScreenHeight(activity)/3 - (int) ViewUtil.dpToPx(activity, 14) * 2;
    chartView = new TrendChartView(activity);
    chartView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (DEBUG) {
          Log.d(TAG, "layout onTouch");
        }

        // getTouchIndex returns -1 when no line is hit. A hit stores the line and posts message 2
        // so the list and the chart bar follow it.
        int index = chartView.getTouchIndex(event);
        if (index != -1) {
          selectedLine = index;

          Message msg = uiHandler.obtainMessage();
          msg.what = 2;
          uiHandler.sendMessage(msg);

        }

        // The event still goes to the chart's own onTouchEvent, and its result decides whether the
        // touch is consumed.
        return chartView.onTouchEvent(event);
      }
    });

    chartLayout.addView(chartView);
    // Applies the restored mode to the chart area before any data arrives.
    if(showChart){
      chartLayout.setVisibility(View.GONE);
    }else{
      chartLayout.setVisibility(View.VISIBLE);
    }

    //data list
    listView = (ListView) rootView.findViewById(R.id.basedata_listview);
    dataAdapter = new DataAdapter();
    listAdapter = new ChartAdapter(activity, chartView);
    // A tap on a list row selects the same bar in the chart and redraws the list so its highlight
    // follows selectedLine.
    listAdapter.setOnItemClickListener(new ChartAdapter.ItemClickListener() {
      @Override
      public void onItemClick(int index) {
        chartView.setSelectBarItem(index);
        chartView.invalidate();
        selectedLine = index;
        listAdapter.notifyDataSetChanged();
      }
    });
    listView.setAdapter(listAdapter);

    contentLayout = (LinearLayout)rootView.findViewById(R.id.content_layout);
    // Shown by uiHandler in place of contentLayout when a sheet message arrives after balanceSheet
    // has been cleared.
    noDataText = (TextView)rootView.findViewById(R.id.no_data_text);
    noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
    noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
    return rootView;
  }

  @Override
  public void onDestroyView() {
    // Drops every message queued so far, since each case of uiHandler writes to the views of this
    // layout.
    super.onDestroyView();
    uiHandler.removeCallbacksAndMessages(null);
  }

  /**
   * Sends the command for stkId through PublishTelegram.send. On a negative code it shows the
   * code's resource text and closes the host's progress dialog; no reply is handled for that send.
   */
  private void requestSheetDirect() {
    String message = RequestBuilder.getInstance().buildCommand("SpNewFinRatio3", stkId);
    int errCode = PublishTelegram.getInstance().send(message, incomeCallback);
    if (errCode < 0) {
      ToastUtil.show(activity, getResourceText(errCode));
      host.dismissProgressDialog();
    }
  }

  private TelegramCallback incomeCallback = new TelegramCallback() {


    @Override
    public void onResponse(TelegramResponse response) {


      // The progress dialog closes for every reply, whether it succeeds or fails.
      host.dismissProgressDialog();
      // The content must contain "000" at an index above 0. For example, "X000..." gives index 1
      // and passes, while content that starts with "000" gives 0 and is treated as a failure.
      if (response.statusCode == 0
          && response.errorCode == 0
          && new String(response.content).indexOf("000") > 0) {
        if (DEBUG) {
          Log.d(TAG, "telegramData.content=" + response.content);
        }
        NativeBalanceSheet sheet = ParserTelegram.parseBalanceSheet(response.content);
        balanceSheet = ParserTelegram.parseBalanceSheet(response.content);
        Message msg = uiHandler.obtainMessage();
        msg.what = 0;
        msg.obj = sheet;
        uiHandler.sendMessage(msg);


      } else {
        // This failure path leaves balanceSheet as it was. The message carries no sheet, so the
        // handler only shows contentLayout and hides noDataText.
        ToastUtil.show(activity, response.message);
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
   * Sends a typed command on channel "S". On a negative send code it only shows the code's
   * resource text.
   */
  private void requestSheetWithType() {
    String message = RequestBuilder.getInstance().buildTypedCommand("SpNewFinRatio3", stkId);
    int errCode = PublishTelegram.getInstance().sendByType("S", message, balanceCallback);
    if (errCode < 0) {
      ToastUtil.show(activity, getResourceText(errCode));
    }
  }

  private TelegramCallback balanceCallback = new TelegramCallback() {


    @Override
    public void onResponse(TelegramResponse response) {
      // The result code is parsed from the raw data read as a string and must equal "000" exactly.
      String resultCode = ParserTelegram.parseResultCode(StockItemUtil.readString(response.rawData));

      if (response.statusCode == 0
          && response.errorCode == 0
          && resultCode.equals("000")) {
        if (DEBUG) {
          Log.d(TAG, "telegramData.content=" + response.content);
        }
        NativeBalanceSheet sheet = ParserTelegram.parseBalanceSheet(StockItemUtil.readString(response.rawData));
        balanceSheet = ParserTelegram.parseBalanceSheet(StockItemUtil.readString(response.rawData));
        Message msg = uiHandler.obtainMessage();
        msg.what = 0;
        msg.obj = sheet;
        uiHandler.sendMessage(msg);

      } else {
        // Clearing the cache means the next tab click, pick or onDataLoaded sends a new request
        // instead of reposting a stale sheet.
        balanceSheet = null;
        ToastUtil.show(activity, response.message);
        Message msg = uiHandler.obtainMessage();
        msg.what = 0;
        uiHandler.sendMessage(msg);

      }
    }

    @Override
    public void onTimeout() {
      // Same timeout handling as incomeCallback: toast the timeout text, then post message 0 with
      // no sheet.
      ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
      Message msg = uiHandler.obtainMessage();
      msg.what = 0;
      uiHandler.sendMessage(msg);
    }
  };

  PopupWindow.OnDismissListener popupDismissListener = new PopupWindow.OnDismissListener() {

    @Override
    public void onDismiss() {
      // Runs when a select popup closes without a pick and returns the arrow and all three pickers
      // to their idle colours.
      arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);

      q1Text.setBackgroundColor(0xff182125);
      q2Text.setBackgroundColor(0xff182125);
      listTextLayout.setBackgroundColor(0xff182125);
      listText.setBackgroundColor(0xff182125);

      q1Text.setTextColor(0xffa3aeb2);
      q2Text.setTextColor(0xffa3aeb2);
      listText.setTextColor(0xffa3aeb2);

    }

  };

  // stores the chosen season columns and reloads the page
  SelectionCallback itemSelectCallback = new SelectionCallback() {

    @Override
    public void onSelected(int[] indexes) {
      // indexes must hold at least three entries. Each is saved under its own TAG key so onCreate
      // restores the same columns.
      item1Index = indexes[0];
      item2Index = indexes[1];
      item3Index = indexes[2];
      putIntPref(TAG + "item1Index", item1Index);
      putIntPref(TAG + "item2Index", item2Index);
      putIntPref(TAG + "item3Index", item3Index);
      arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);

      q1Text.setBackgroundColor(0xff182125);
      q2Text.setBackgroundColor(0xff182125);
      listTextLayout.setBackgroundColor(0xff182125);
      listText.setBackgroundColor(0xff182125);

      q1Text.setTextColor(0xffa3aeb2);
      q2Text.setTextColor(0xffa3aeb2);
      listText.setTextColor(0xffa3aeb2);

      // Redraws from the cached sheet when there is one. Otherwise it requests the sheet the same
      // way the tab buttons do.
      Message msg = uiHandler.obtainMessage();
      if (requestState == 0 && balanceSheet != null) {
        msg.obj = balanceSheet;
        msg.what = 0;
        uiHandler.sendMessage(msg);
      } else {
        if (GlobalConfig.isSimulatedMode()) {
          requestSheetDirect();
        } else {
          requestSheetWithType();
        }
      }
    }
  };

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDataLoaded() {
    super.onDataLoaded();
    requestState = 0;
    // Reads the shared season key again before the tab listener renders.
    seasonIndex = getIntPrefLimited("commonFourSeasonTimeIndex", 0, 4);
    if (tabIndex == 0) {
      growthButton.performClick();
    } else if(tabIndex == 1){
      turnoverButton.performClick();
    }else if(tabIndex == 2){
      conversionButton.performClick();
    }
  }




  /**
   * Row adapter fed by uiHandler in the chart-hidden mode. Each row is one line of the current
   * tab, and its three value columns come from the list entries at item1Index, item2Index and
   * item3Index.
   */
  private class DataAdapter extends BaseAdapter {
    private int textWidth;
    private ArrayList<NativeProfitLossItem> sheetItems;

    /**
     * Chooses the list by the same tab and unit rules as getSelectedItems and keeps a shallow
     * ArrayList clone, so the items themselves are shared with the sheet.
     */
    public void setSheet(NativeBalanceSheet sheet) {
      textWidth = (int) ViewUtil.dpToPx(activity, 14);
      ViewUtil.getScreenWidth(activity);


      if(tabIndex == 0 && unitIndex == 0) {
        sheetItems = (ArrayList<NativeProfitLossItem>)sheet.pic_unit_q.clone();
      }else if(tabIndex == 0 && unitIndex == 1){
        sheetItems = (ArrayList<NativeProfitLossItem>)sheet.pic_total.clone();
      }else if(tabIndex == 1 && unitIndex == 0) {
        sheetItems = (ArrayList<NativeProfitLossItem>)sheet.rate_unit_q.clone();
      }else if(tabIndex == 1 && unitIndex == 1) {
        sheetItems = (ArrayList<NativeProfitLossItem>)sheet.rate_total.clone();
      }else if(tabIndex == 2 && unitIndex == 0) {
        sheetItems = (ArrayList<NativeProfitLossItem>)sheet.list_unit_q.clone();
      }else{
        sheetItems = (ArrayList<NativeProfitLossItem>)sheet.list_total.clone();
      }

      int state = requestState;
    }


    @Override
    public int getCount() {
      if (sheetItems == null || sheetItems.size() == 0 || sheetItems.get(item1Index) == null) {
        return 0;
      }
      return sheetItems.get(item1Index).data.length;
    }

    @Override
    public Object getItem(int i) {
      return sheetItems.get(item1Index).data[i];
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

      ViewHolder holder;
      // Builds a row once and keeps its views in a ViewHolder tag, so recycled rows skip the
      // lookups and the one-time sizing.
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = activity.getLayoutInflater().inflate(R.layout.native_profit_loss_item, viewGroup, false);
        holder.subjectView = (TextView) convertView.findViewById(R.id.item_subject);

        holder.iconView = (TextView) convertView.findViewById(R.id.subject_icon);
        holder.iconView.getLayoutParams().width = textWidth;
        holder.iconView.setVisibility(View.VISIBLE);
        holder.iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 12));
        holder.iconView.setText(activity.getResources().getString(R.string.Circle));
        holder.q1View = (TextView) convertView.findViewById(R.id.item_q1);
        holder.q2View = (TextView) convertView.findViewById(R.id.item_q2);
        holder.q3View = (TextView) convertView.findViewById(R.id.item_q3);

        convertView.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 32);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

        // Only the row that matches selectedLine gets the selected background. Recycled rows are
        // set back explicitly because convertView keeps its last colour.
        if (selectedLine != -1 && position == selectedLine) {
          convertView.setBackgroundColor(0xff283337);
        } else {
          convertView.setBackgroundColor(0xff111416);
        }

      // position indexes growLabels and tabColors[tabIndex], so a row count above the tab's line
      // count (5, 4 or 2) goes past the colour row.
      holder.subjectView.setText(growLabels[position]);
      holder.subjectView.setTextColor(tabColors[tabIndex][position]);
      holder.iconView.setTextColor(tabColors[tabIndex][position]);
      holder.subjectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth);
      // Shows "--" when the entry or its value is null. Otherwise it shows the value followed by
      // its dataUnitStr entry when that is non-null; for example a value 12.5 with unit "%"
      // becomes "12.5%".
      if (sheetItems == null || sheetItems.get(item1Index) == null  || sheetItems.get(item1Index).data[position] == null) {
          holder.q1View.setText("--");
        } else {
         holder.q1View.setText(sheetItems.get(item1Index).data[position] + (sheetItems.get(item1Index).dataUnitStr[position] != null ? sheetItems.get(item1Index).dataUnitStr[position] : ""));
        }

      holder.q1View.setTextColor(0xffe1e1e1);
      holder.q1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth);
      if (sheetItems == null || sheetItems.get(item2Index) == null || sheetItems.get(item2Index).data[position] == null) {
        holder.q2View.setText("--");
      } else {
        holder.q2View.setText(sheetItems.get(item2Index).data[position] + (sheetItems.get(item2Index).dataUnitStr[position] != null ? sheetItems.get(item2Index).dataUnitStr[position] : ""));
      }
      holder.q2View.setTextColor(0xffe1e1e1);
      holder.q2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth);
      if (sheetItems == null ||sheetItems.get(item3Index) == null  || sheetItems.get(item3Index).data[position] == null) {
        holder.q3View.setText("--");
      } else {
        holder.q3View.setText(sheetItems.get(item3Index).data[position] + (sheetItems.get(item3Index).dataUnitStr[position] != null ? sheetItems.get(item3Index).dataUnitStr[position] : ""));
      }

      holder.q3View.setTextColor(0xffe1e1e1);
      holder.q3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth);

      holder.subjectView.invalidate();
      holder.q1View.invalidate();
      holder.q2View.invalidate();
      holder.q3View.invalidate();

      // Rows at positions below itemColors.length (0 to 3) also select that chart line. Every
      // click then redraws the list from selectedLine.
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ViewHolder tagHolder = (ViewHolder) view.getTag();

          if(position < itemColors.length) {
            chartView.setSelectLineIndex(position);
            chartView.invalidate();
            selectedLine = position;
            view.setBackgroundColor(0xff283337);
          }else {
            view.setBackgroundColor(0xff283337);
          }
          dataAdapter.notifyDataSetChanged();
        }
      });
      return convertView;
    }
  }

  /**
   * Row views cached in each row's tag by DataAdapter.getView.
   */
  private class ViewHolder {
    TextView subjectView;
    TextView q1View;
    TextView q2View;
    TextView q3View;
    TextView iconView;
  }

  /**
   * Tab 0 shows five column titles, tab 1 four and tab 2 two, matching the row lengths in
   * tabColors. Each title is coloured from tabColors[tabIndex] at its column and fitted to its
   * view's current width. Any other tabIndex leaves the titles as they are.
   */
  private void updateColumnTitles() {
    if (tabIndex == 0) {
      columnTitle1 .setVisibility(View.VISIBLE);
      columnTitle2 .setVisibility(View.VISIBLE);
      columnTitle3.setVisibility(View.VISIBLE);
      columnTitle4 .setVisibility(View.VISIBLE);
      columnTitle5 .setVisibility(View.VISIBLE);

      ViewUtil.setTextWithWidth(seasonTitle, "季/%", seasonTitle.getWidth(),  ViewUtil.dpToPx(activity, 12));

      ViewUtil.setColorTextWithWidth(columnTitle1, "營業收入",
          columnTitle1.getWidth(), ViewUtil.dpToPx(activity, 12), tabColors[tabIndex][0]);
      ViewUtil.setColorTextWithWidth(columnTitle2, "營收利益",
          columnTitle2.getWidth(), ViewUtil.dpToPx(activity, 12), tabColors[tabIndex][1]);
      ViewUtil.setColorTextWithWidth(columnTitle3, "稅前淨利",
          columnTitle3.getWidth(), ViewUtil.dpToPx(activity, 12), tabColors[tabIndex][2]);
      ViewUtil.setColorTextWithWidth(columnTitle4, "稅後淨利",
          columnTitle4.getWidth(), ViewUtil.dpToPx(activity, 12), tabColors[tabIndex][3]);
      ViewUtil.setColorTextWithWidth(columnTitle5, "EPS(元)",
          columnTitle5.getWidth(), ViewUtil.dpToPx(activity, 12), tabColors[tabIndex][4]);

    }
    if (tabIndex == 1) {
      columnTitle1 .setVisibility(View.VISIBLE);
      columnTitle2 .setVisibility(View.VISIBLE);
      columnTitle3.setVisibility(View.VISIBLE);
      columnTitle4 .setVisibility(View.VISIBLE);
      columnTitle5 .setVisibility(View.GONE);

      ViewUtil.setTextWithWidth(seasonTitle, "季別", seasonTitle.getWidth(),  ViewUtil.dpToPx(activity, 12));

      ViewUtil.setColorTextWithWidth(columnTitle1, "應收帳款",
          columnTitle1.getWidth(), ViewUtil.dpToPx(activity, 12), tabColors[tabIndex][0]);
      ViewUtil.setColorTextWithWidth(columnTitle2, "存貨",
          columnTitle2.getWidth(), ViewUtil.dpToPx(activity, 12), tabColors[tabIndex][1]);
      ViewUtil.setColorTextWithWidth(columnTitle3, "固定資產",
          columnTitle3.getWidth(), ViewUtil.dpToPx(activity, 12), tabColors[tabIndex][2]);
      ViewUtil.setColorTextWithWidth(columnTitle4, "總資產",
          columnTitle4.getWidth(), ViewUtil.dpToPx(activity, 12), tabColors[tabIndex][3]);


    }
    if (tabIndex == 2) {
      columnTitle1 .setVisibility(View.VISIBLE);
      columnTitle2 .setVisibility(View.VISIBLE);
      columnTitle3.setVisibility(View.GONE);
      columnTitle4 .setVisibility(View.GONE);
      columnTitle5 .setVisibility(View.GONE);

      ViewUtil.setTextWithWidth(seasonTitle, "季別", seasonTitle.getWidth(),  ViewUtil.dpToPx(activity, 12));

      ViewUtil.setColorTextWithWidth(columnTitle1, "平均收現天數",
          columnTitle1.getWidth(), ViewUtil.dpToPx(activity, 12), tabColors[tabIndex][0]);
      ViewUtil.setColorTextWithWidth(columnTitle2, "平均售貨天數",
          columnTitle2.getWidth(), ViewUtil.dpToPx(activity, 12), tabColors[tabIndex][1]);

    }
  }

  /**
   * Unit choices for unitPopup. selectedIndex takes a snapshot of unitIndex when the adapter is
   * built, and prefix is added in front of each label.
   */
  private class UnitAdapter extends BaseAdapter {
    String[] items;
    int selectedIndex;
    String prefix = "";

    public UnitAdapter(String[] items, boolean isType1) {

      this.items = items;
      selectedIndex = unitIndex;
    }

    public int getCount() {
      return items.length;
    }

    public Object getItem(int position) {
      return items[position];
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      convertView = convertView == null ? activity.getLayoutInflater().inflate(R.layout.listpopup_item, parent, false) : convertView;
      final TextView textView = (TextView) convertView.findViewById(R.id.textview_item);

      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
      textView.setText(prefix + items[position]);
      // The row that matches selectedIndex gets the highlight background.
      if (position == selectedIndex) {
        textView.setBackgroundColor(0xff0c8bce);
      } else {
        textView.setBackgroundColor(0xff2d3236);
      }
      textView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Tapping the selected unit does nothing and leaves the popup open.
          if (selectedIndex != position) {

            selectedIndex = position;
            unitIndex = position;
            // The message is only queued, so when the handler runs it already sees selectedLine at
            // -1 and the new unitIndex. The chart selection is cleared here directly.
            Message msg = uiHandler.obtainMessage();
            msg.obj = balanceSheet;
            msg.what = 0;
            uiHandler.sendMessage(msg);

            pageState = 0;
            selectedLine = -1;
            chartView.setSelectLineIndex(selectedLine);
            unitSpinnerText.setText(itemNames[selectedIndex]);

            unitPopup.dismiss();
          }
        }
      });
      return convertView;
    }
  }

  /**
   * Season choices for seasonPopup. It reads and writes the fragment's seasonIndex directly rather
   * than keeping its own copy.
   */
  private class SeasonAdapter extends BaseAdapter {

    private String[] items;

    public SeasonAdapter(String[] items, boolean isType1) {

      this.items = items;
    }

    public int getCount() {
      return items.length;
    }

    public Object getItem(int position) {
      return items[position];
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      convertView = convertView == null ? activity.getLayoutInflater().inflate(R.layout.listpopup_item, parent, false) : convertView;
      final TextView textView = (TextView) convertView.findViewById(R.id.textview_item);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
      textView.setText(items[position]);
      if (position == seasonIndex) {
        textView.setBackgroundColor(0xff0c8bce);
      } else {
        textView.setBackgroundColor(0xff2d3236);
      }
      textView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // A new season is saved under the shared key, clears the line selection and reposts the
          // cached sheet, which passes seasonIndex to listAdapter. The popup closes whether or not
          // the season changed.
          if (seasonIndex != position) {
            seasonIndex = position;
            putIntPref("commonFourSeasonTimeIndex", seasonIndex);

            selectedLine = -1;
            Message msg = uiHandler.obtainMessage();
            msg.obj = balanceSheet;
            msg.what = 0;
            uiHandler.sendMessage(msg);

          }
          seasonPopup.dismiss();
        }
      });
      return convertView;
    }
  }

  /**
   * All view updates run here. Message 0 renders a sheet, 1 applies the chart or list mode, and 2
   * moves the list and chart bar to selectedLine.
   */
  private Handler uiHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message message) {
      switch (message.what) {
        case 0:
          // A sheet arriving after balanceSheet was cleared, for example by onItemSelected2 or a
          // failed typed reply, shows the no-data text instead of rendering.
          if (message.obj != null) {
            final NativeBalanceSheet sheet = (NativeBalanceSheet) message.obj;

            if(balanceSheet == null){
              contentLayout.setVisibility(View.GONE);
              noDataText.setVisibility(View.VISIBLE);
              return true;
            }else{
              contentLayout.setVisibility(View.VISIBLE);
              noDataText.setVisibility(View.GONE);
            }
            // Refreshes the spinner label and the column titles for the current tab and unit
            // before the chart is redrawn.
            unitSpinnerText.setText(itemNames[unitIndex]);
            updateColumnTitles();
            // Loads the chart from the list chosen by tab and unit, with that tab's colour row and
            // the tab number 0, 1 or 2 as the last argument. selectedLine is applied again after
            // each load.
            if (tabIndex == 0) {
              if (unitIndex == 0) {
                chartView.setData(sheet.pic_unit_q,
                    tabColors[tabIndex], 0);
                chartView.postInvalidate();
              } else {
                chartView.setData(sheet.pic_total,
                    tabColors[tabIndex], 0);
                chartView.postInvalidate();
                chartLayout.setVisibility(View.VISIBLE);
              }
              chartView.setSelectLineIndex(selectedLine);
            } else if(tabIndex == 1) {
              if (unitIndex == 0) {
                chartView.setData(sheet.rate_unit_q,
                    tabColors[tabIndex], 1);
                chartView.postInvalidate();
                chartLayout.setVisibility(View.VISIBLE);
              } else {
                chartView.setData(balanceSheet.rate_total,
                    tabColors[tabIndex], 1);
                chartView.postInvalidate();
                chartLayout.setVisibility(View.VISIBLE);
              }
              chartView.setSelectLineIndex(selectedLine);
            }else{
              if (unitIndex == 0) {
                chartView.setData(balanceSheet.list_unit_q,
                    tabColors[tabIndex], 2);
                chartView.postInvalidate();
              } else {
                chartView.setData(balanceSheet.list_total,
                    tabColors[tabIndex], 2);
                chartView.postInvalidate();
              }
              chartView.setSelectLineIndex(selectedLine);
            }


            // Gives listAdapter a fresh clone of the selected list and the current seasonIndex.
            listView.setAdapter(listAdapter);
            if(balanceSheet != null) {
              ArrayList<NativeProfitLossItem> list = getSelectedItems(balanceSheet);
              listAdapter.setData(list);
              listAdapter.notifyDataSetChanged();
              listAdapter.notifyDataSetInvalidated();
            }
            listAdapter.setSeasonIndex(seasonIndex);

            chartView.invalidate();
            // In this mode the chart area is hidden and dataAdapter is rebuilt from the message's
            // sheet.
            if(showChart){
              chartLayout.setVisibility(View.GONE);
              dataAdapter.setSheet(sheet);
              dataAdapter.notifyDataSetChanged();
            }
          } else {
            // A message without a sheet (a failure, a timeout or an empty repost) shows
            // contentLayout and hides noDataText.
            contentLayout.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
          }
          return true;

        case 1:
          // Applies the mode chosen by the switch icon and refreshes dataAdapter.
          if(showChart){
            chartLayout.setVisibility(View.GONE);
          }else{
            chartLayout.setVisibility(View.VISIBLE);
          }
          dataAdapter.notifyDataSetChanged();
          return true;
        case 2:
            // selectedLine holds the touched index here. The list scrolls to it and the chart
            // marks the same bar.
            listAdapter.setSelectedIndex(selectedLine);
            listAdapter.notifyDataSetInvalidated();
            listView.setSelection(selectedLine);
            chartView.setSelectBarItem(selectedLine);
            chartView.invalidate();
          return true;
      }
      // Returning false for any other code lets the Handler fall back to its own handleMessage.
      return false;
    }
  });

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Only the stock id goes into the bundle. The tab, chart mode, season and column picks come
    // back from preferences instead.
    outState.putString("stkID", stkId);
  }

  /**
   * Maps tab and unit to one of the six lists. For example, tabIndex 1 with unitIndex 1 gives
   * rate_total, and tabIndex 2 with unitIndex 0 gives list_unit_q. Any other combination falls
   * through to list_total. The result is a shallow clone, so the caller's list is separate but the
   * items are shared with the sheet.
   */
  public ArrayList<NativeProfitLossItem> getSelectedItems(NativeBalanceSheet sheet){
    if(tabIndex == 0 && unitIndex == 0) {
      return (ArrayList<NativeProfitLossItem>)sheet.pic_unit_q.clone();
    }else if(tabIndex == 0 && unitIndex == 1){
      return (ArrayList<NativeProfitLossItem>)sheet.pic_total.clone();
    }else if(tabIndex == 1 && unitIndex == 0) {
      return (ArrayList<NativeProfitLossItem>)sheet.rate_unit_q.clone();
    }else if(tabIndex == 1 && unitIndex == 1) {
      return (ArrayList<NativeProfitLossItem>)sheet.rate_total.clone();
    }else if(tabIndex == 2 && unitIndex == 0) {
      return (ArrayList<NativeProfitLossItem>)sheet.list_unit_q.clone();
    }else{
      return (ArrayList<NativeProfitLossItem>)sheet.list_total.clone();
    }
  }
}
