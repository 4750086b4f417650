/*
 * Shows a stock's monthly revenue as a chart and a list, on one of two tabs: an income-trend tab
 * for the current twelve months, and a yearly tab comparing several years. A tab click or
 * onDataLoaded starts a telegram request (simulated or server, depending on GlobalConfig). The
 * response callback parses the years into incomeData and builds incomeItems. Every screen change
 * then goes through uiHandler: message 0 rebuilds the page for the current tab and function, 1
 * refreshes the year selection, and 2 redraws the charts. The tab, the chart toggle and the
 * function index are saved as preferences and restored in restoreState; stkID travels through
 * saveState and restoreState.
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

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.StringIds;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncomeItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.chart.MonthIncomeChartView;
import com.drateto.widget.chart.YearIncomeChartView;
import com.drateto.function.dividend.adapter.YearCompareAdapter;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * uiHandler, the adapters and the response callbacks all use the view fields bound in
 * onCreateView, so their messages are only meaningful after that method has run; onDestroyView
 * drops any that are still queued.
 */
public class MonthlyIncomeFragment extends NativePage {
  /**
   * Only gates the Log.d calls; while it is false nothing is logged.
   */
  private static boolean DEBUG = false;

  /**
   * Index of the selected year bar. The year chart, the compare adapter, the year popup's initial
   * choice and the list scroll on the yearly tab all read it. It stays 0 until a chart touch, a
   * year popup pick or a compare-row pick changes it.
   */
  private int selectedYearIndex;

  /**
   * Index of the selected month row or bar. Row clicks and month chart touches set it, and both
   * tab buttons reset it to 0. The message-0 rebuild uses it to scroll the list on the income tab.
   */
  private int selectedMonthIndex;

  /**
   * Adapter for the yearly tab's list. It is created in onCreateView with a reference to the year
   * chart, and the message-0 rebuild fills it with data, offset and selection.
   */
  private YearCompareAdapter yearCompareAdapter;

  /**
   * Five colors indexed by year position. They go to the year chart as bar colors, and
   * OptionAdapter uses them as the text color of each year popup row at the same position.
   */
  final int[] yearColors = {-20736, -8761180, -1684162, -16727878, -5651437};

  /**
   * Holds the popup returned by ActivityNavigator.showDetailPopup when the all button is tapped.
   */
  private PopupWindow detailPopup;

  private View rootView;

  /**
   * Handles the simulated-mode request. Each outcome (success, failure or timeout) ends by posting
   * message 0, so the lists and charts are changed only inside uiHandler, not in this callback.
   */
  private TelegramCallback telegramCallback = new TelegramCallback() {
    public void onResponse(TelegramResponse rspDTO) {
      // Dismissing the progress first closes it on both success and failure.
      MonthlyIncomeFragment.this.host.dismissProgress();
      // Success needs zero network and server codes, and "000" found after the first character of
      // the content. indexOf returns -1 when the text is absent and 0 when the content starts with
      // it, and both fail this test.
      if (rspDTO.networkCode == 0 && rspDTO.serverCode == 0 && new String(rspDTO.content).indexOf("000") > 0) {
        if (MonthlyIncomeFragment.DEBUG) {
          Log.d(MonthlyIncomeFragment.TAG, "telegramData.content=" + rspDTO.content);
        }
        // Each parsed entry holds one year's items. The fill below treats index 0 as the current
        // year and index 1 as the previous year.
        MonthlyIncomeFragment.this.incomeData = ParserTelegram.parseMonthIncome(rspDTO.content);
        // ArrayList.clone makes a shallow copy of the list. Appending previous-year items
        // therefore leaves the parsed list at index 0 unchanged, and that list is what the year
        // chart later receives through incomeData.
        MonthlyIncomeFragment.this.incomeItems = (ArrayList<NativeMISMonthIncomeItem>) ((NativeMISMonthIncome) MonthlyIncomeFragment.this.incomeData.get(0)).items.clone();

        // Fill up to twelve months with the previous year's items
        if (MonthlyIncomeFragment.this.incomeItems.size() < 12 && MonthlyIncomeFragment.this.incomeData.size() > 1) {
          // Only previous-year items whose index is less than that list's size are
          // added. For example, with 8 current items and 12
          // previous items, indices 0 to 3 are appended and the list reaches 12. With 8 current
          // items and only 3 previous items, indices 0 to 2 are appended and the list stops
          // at 11.
          int missingCount = 12 - MonthlyIncomeFragment.this.incomeItems.size();
          for (int i = 0; i < missingCount; i++) {
            if (((NativeMISMonthIncome) MonthlyIncomeFragment.this.incomeData.get(1)).items.size() > i) {
              MonthlyIncomeFragment.this.incomeItems.add(((NativeMISMonthIncome) MonthlyIncomeFragment.this.incomeData.get(1)).items.get(i));
            }
          }
        }

        // The parsed list also rides in msg.obj, but the handler reads the fields directly.
        Message message = MonthlyIncomeFragment.this.uiHandler.obtainMessage();
        message.what = 0;
        message.obj = MonthlyIncomeFragment.this.incomeData;
        MonthlyIncomeFragment.this.uiHandler.sendMessage(message);
        return;
      }

      // Clearing visible lets the handler's message-0 pass run even though no new data arrived.
      // incomeData is not cleared here, so a result loaded earlier stays drawn instead of the
      // no-data text.
      MonthlyIncomeFragment.this.visible = false;
      ToastUtil.showMessage(MonthlyIncomeFragment.this.activity, rspDTO.message);
      Message message = MonthlyIncomeFragment.this.uiHandler.obtainMessage();
      message.what = 0;
      MonthlyIncomeFragment.this.uiHandler.sendMessage(message);
    }

    // Timeout takes the same path as a failure: visible is cleared, the timeout text from
    // textProperties is toasted, and a rebuild is posted.
    public void onTimeout() {
      MonthlyIncomeFragment.this.visible = false;
      ToastUtil.showMessage(MonthlyIncomeFragment.this.activity, MonthlyIncomeFragment.this.textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
      Message message = MonthlyIncomeFragment.this.uiHandler.obtainMessage();
      message.what = 0;
      MonthlyIncomeFragment.this.uiHandler.sendMessage(message);
    }
  };


  /**
   * Handles the server request used outside simulated mode. It differs from telegramCallback in
   * two ways: the result code and the months are parsed from the raw data bytes, and a failure
   * sets both data fields to null, so the rebuild shows the no-data text.
   */
  private TelegramCallback serverTelegramCallback = new TelegramCallback() {
    public void onResponse(TelegramResponse rspDTO) {
      // The result code is parsed before the network codes are checked, so parsing runs even on a
      // failed response. The success test then also needs that code to equal "000".
      String retCode = ParserTelegram.parseResultCode(StockItemUtil.bytesToString(rspDTO.data));

      boolean success = rspDTO.networkCode == 0 && rspDTO.serverCode == 0 && retCode.equals("000");
      if (success) {
        if (MonthlyIncomeFragment.DEBUG) {
          Log.d(MonthlyIncomeFragment.TAG, "telegramData.content=" + rspDTO.content);
        }
        MonthlyIncomeFragment.this.incomeData = ParserTelegram.parseMonthIncome(StockItemUtil.bytesToString(rspDTO.data));
        // Same shallow copy as in telegramCallback, so the top-up below does not change the list
        // held in incomeData.
        MonthlyIncomeFragment.this.incomeItems = (ArrayList<NativeMISMonthIncomeItem>) ((NativeMISMonthIncome) MonthlyIncomeFragment.this.incomeData.get(0)).items.clone();

        // Fill up to twelve months with the previous year's items
        if (MonthlyIncomeFragment.this.incomeItems.size() < 12 && MonthlyIncomeFragment.this.incomeData.size() > 1) {
          // Same fill as in telegramCallback: previous-year index i is appended only while that
          // list is longer than i. A previous year of 3 items therefore adds at most 3.
          int missingCount = 12 - MonthlyIncomeFragment.this.incomeItems.size();
          for (int i = 0; i < missingCount; i++) {
            if (((NativeMISMonthIncome) MonthlyIncomeFragment.this.incomeData.get(1)).items.size() > i) {
              MonthlyIncomeFragment.this.incomeItems.add(((NativeMISMonthIncome) MonthlyIncomeFragment.this.incomeData.get(1)).items.get(i));
            }
          }
        }

        // The success path posts the same message 0 as every other outcome, carrying the parsed
        // list in msg.obj.
        Message message = MonthlyIncomeFragment.this.uiHandler.obtainMessage();
        message.what = 0;
        message.obj = MonthlyIncomeFragment.this.incomeData;
        MonthlyIncomeFragment.this.uiHandler.sendMessage(message);
      } else {
        MonthlyIncomeFragment.this.visible = false;
        MonthlyIncomeFragment.this.incomeData = null;
        MonthlyIncomeFragment.this.incomeItems = null;
        ToastUtil.showMessage(MonthlyIncomeFragment.this.activity, rspDTO.message);
        Message message = MonthlyIncomeFragment.this.uiHandler.obtainMessage();
        message.what = 0;
        MonthlyIncomeFragment.this.uiHandler.sendMessage(message);
      }
    }

    // Timeout leaves incomeData untouched, and only visible is cleared, so a page that already had
    // data keeps drawing it after the toast.
    public void onTimeout() {
      ToastUtil.showMessage(MonthlyIncomeFragment.this.activity, MonthlyIncomeFragment.this.textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
      Message message = MonthlyIncomeFragment.this.uiHandler.obtainMessage();
      MonthlyIncomeFragment.this.visible = false;
      message.what = 0;
      MonthlyIncomeFragment.this.uiHandler.sendMessage(message);
    }
  };


  /**
   * Built in code in onCreateView rather than taken from the layout. Its selected bar decides
   * which row both month adapters highlight.
   */
  private MonthIncomeChartView monthChartView;

  private String stkId;
  /**
   * Index into functionNames. With 0, the income tab shows the month chart in mode 0 and the
   * monthly list; with any other value it shows mode 1 and the cumulative list. It is saved under
   * TAG + "selectFunctionItemIndex".
   */
  private int functionIndex = 0;
  /**
   * Passed with the pref key to getIntPrefLimited in restoreState, together with
   * fallbackFunctionIndex.
   */
  private int defaultFunctionIndex = 0;
  private int fallbackFunctionIndex = 1;

  /**
   * Parsed per-year results. It is null until a request succeeds, after a failed server reply and
   * after a stock change. The handler treats null or empty as no data.
   */
  private ArrayList<NativeMISMonthIncome> incomeData;
  /**
   * Current-year items, topped up from the previous year to at most twelve. The month chart and
   * both income-tab adapters take their rows from here.
   */
  private ArrayList<NativeMISMonthIncomeItem> incomeItems;
  private LinearLayout tabLayout;
  private DratetoButton incomeTabButton;
  private DratetoButton yearTabButton;
  private LinearLayout contentLayout;
  private LinearLayout monthChartLayout;
  private LinearLayout yearChartLayout;
  private LinearLayout yearTitleLayout;
  private LinearLayout monthTitleLayout;
  private ImageView chartSwitchIcon;
  private TextView functionDropdownText;
  private TextView monthTitle;
  private TextView yearTitle1;
  private TextView yearTitle2;
  private TextView yearTitle3;
  private TextView yearTitle4;
  private RelativeLayout monthEndLayout;
  private View monthEndArrow;
  private TextView monthYearLabel;
  private TextView yearDropdownText;
  private TextView incomeLabel;
  private TextView rateLabel;
  private TextView priceLabel;
  private YearIncomeChartView yearChartView;
  private ListView listView;
  private MonthIncomeAdapter monthAdapter;
  private YearIncomeAdapter yearAdapter;
  private ListPopupWindow moreYearsPopup;
  /**
   * Saved under TAG + "isShowChart". When true, onCreateView and each message-0 rebuild hide both
   * chart layouts, leaving the list.
   */
  private boolean isShowChart = false;
  private boolean defaultShowChart = false;
  /**
   * true selects the income-trend tab and false the yearly tab. It is saved under TAG +
   * "upTabIndex", and row highlighting and row clicks check it.
   */
  private boolean isIncomeTab = true;
  private boolean defaultIncomeTab = true;
  /**
   * Index into yearLabels for the fourth year title. onItemSelected2 sets it back to 3, and the
   * more-years popup sets it to 3 plus the picked row.
   */
  private int yearOffset = 3;
  /**
   * Taken from yearCompareAdapter during the yearly-tab rebuild; it stays null until that rebuild
   * has run once.
   */
  private String[] yearLabels;
  private String[] functionNames;
  private Drawable yearDropdownArrowOpen;
  private Drawable yearDropdownArrowClose;
  private Drawable functionArrowOpen;
  private Drawable functionArrowClose;
  private ListPopupWindow yearPopup;
  private ListPopupWindow functionPopup;
  /**
   * Also serves as the prefix of every preference key this page reads or writes.
   */
  private static String TAG = MonthlyIncomeFragment.class.getSimpleName();
  /**
   * The one place where data reaches the views. Message 0 rebuilds the whole page for the current
   * tab and function. Message 1 repaints only the year selection, and message 2 only redraws both
   * charts. Any other message code returns false, meaning not handled.
   */
  private Handler uiHandler = new Handler(new Handler.Callback() {
    public boolean handleMessage(Message msg) {
      int i = msg.what;
      if (i != 0) {
        if (i == 1) {
          MonthlyIncomeFragment.this.yearCompareAdapter.notifyDataSetChanged();
          MonthlyIncomeFragment.this.yearChartView.setSelectBarItem(MonthlyIncomeFragment.this.selectedYearIndex);
          MonthlyIncomeFragment.this.yearChartView.invalidate();
          return true;
        } else if (i == 2) {
          MonthlyIncomeFragment.this.monthChartView.postInvalidate();
          MonthlyIncomeFragment.this.yearChartView.postInvalidate();
          return true;
        }
        return false;
      } else if (MonthlyIncomeFragment.this.incomeData != null || !MonthlyIncomeFragment.this.visible) {
        // Null or empty data hides the content and shows noDataText; any other data rebuilds the
        // tab below.
        if (MonthlyIncomeFragment.this.incomeData == null || MonthlyIncomeFragment.this.incomeData.size() == 0) {
          MonthlyIncomeFragment.this.contentLayout.setVisibility(View.GONE);
          MonthlyIncomeFragment.this.noDataText.setVisibility(View.VISIBLE);
        } else {
          MonthlyIncomeFragment.this.contentLayout.setVisibility(View.VISIBLE);
          MonthlyIncomeFragment.this.noDataText.setVisibility(View.GONE);
          MonthlyIncomeFragment.this.yearAdapter.notifyDataSetChanged();
          MonthlyIncomeFragment.this.monthAdapter.notifyDataSetChanged();

          // This indexes functionNames with the stored index, so the config list needs an entry at
          // that position.
          MonthlyIncomeFragment.this.functionDropdownText.setText(MonthlyIncomeFragment.this.functionNames[MonthlyIncomeFragment.this.functionIndex]);
          // Only the yearly tab shows the twelve-month title row; the income tab shows the year
          // title row instead.
          if (MonthlyIncomeFragment.this.isIncomeTab) {
            MonthlyIncomeFragment.this.yearTitleLayout.setVisibility(View.VISIBLE);
            MonthlyIncomeFragment.this.monthTitleLayout.setVisibility(View.GONE);
          } else {
            MonthlyIncomeFragment.this.yearTitleLayout.setVisibility(View.GONE);
            MonthlyIncomeFragment.this.monthTitleLayout.setVisibility(View.VISIBLE);
          }
          if (MonthlyIncomeFragment.this.isIncomeTab) {
            if (MonthlyIncomeFragment.this.functionIndex == 0) {
              // Mode 0 matches functionIndex 0. The list uses MonthIncomeAdapter, whose rows show
              // date, income, price and rate, so all three header labels are shown.
              MonthlyIncomeFragment.this.monthChartView.setData(MonthlyIncomeFragment.this.incomeItems,
                  new int[]{-15954993}, new int[]{-1684162}, 0);
              MonthlyIncomeFragment.this.monthChartView.postInvalidate();
              MonthlyIncomeFragment.this.yearChartLayout.setVisibility(View.GONE);
              MonthlyIncomeFragment.this.monthChartLayout.setVisibility(View.VISIBLE);
              MonthlyIncomeFragment.this.monthYearLabel.setText("月別");
              MonthlyIncomeFragment.this.monthYearLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
              MonthlyIncomeFragment.this.incomeLabel.setVisibility(View.VISIBLE);
              MonthlyIncomeFragment.this.incomeLabel.setText(MonthlyIncomeFragment.this.activity.getResources().getString(StringIds.Circle) + "營業收入");
              MonthlyIncomeFragment.this.rateLabel.setVisibility(View.VISIBLE);
              MonthlyIncomeFragment.this.rateLabel.setText(MonthlyIncomeFragment.this.activity.getResources().getString(StringIds.Circle) + "月增率");
              MonthlyIncomeFragment.this.rateLabel.setTextColor(-1684162);
              MonthlyIncomeFragment.this.priceLabel.setVisibility(View.VISIBLE);
              MonthlyIncomeFragment.this.priceLabel.setText("月收盤價");
              MonthlyIncomeFragment.this.priceLabel.setTextColor(-1973791);
              MonthlyIncomeFragment.this.monthAdapter.setItems(MonthlyIncomeFragment.this.incomeItems);
              MonthlyIncomeFragment.this.monthAdapter.notifyDataSetChanged();
              MonthlyIncomeFragment.this.listView.setAdapter(MonthlyIncomeFragment.this.monthAdapter);
            } else {
              // Same items in chart mode 1. The price label is hidden, and YearIncomeAdapter
              // supplies rows of date, total_income and month_price.
              MonthlyIncomeFragment.this.monthChartView.setData(MonthlyIncomeFragment.this.incomeItems,
                  new int[]{-15954993}, new int[]{-1684162}, 1);
              MonthlyIncomeFragment.this.monthChartView.postInvalidate();
              MonthlyIncomeFragment.this.monthYearLabel.setText("月別");
              MonthlyIncomeFragment.this.monthYearLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
              MonthlyIncomeFragment.this.yearChartLayout.setVisibility(View.GONE);
              MonthlyIncomeFragment.this.incomeLabel.setVisibility(View.VISIBLE);
              MonthlyIncomeFragment.this.incomeLabel.setText(MonthlyIncomeFragment.this.activity.getResources().getString(StringIds.Circle) + "本年累計營收");
              MonthlyIncomeFragment.this.rateLabel.setVisibility(View.VISIBLE);
              MonthlyIncomeFragment.this.rateLabel.setText(MonthlyIncomeFragment.this.activity.getResources().getString(StringIds.Circle) + "月收盤價");
              MonthlyIncomeFragment.this.rateLabel.setTextColor(-1684162);
              MonthlyIncomeFragment.this.priceLabel.setVisibility(View.GONE);
              MonthlyIncomeFragment.this.monthChartLayout.setVisibility(View.VISIBLE);
              MonthlyIncomeFragment.this.yearAdapter.setItems(MonthlyIncomeFragment.this.incomeItems);
              MonthlyIncomeFragment.this.yearAdapter.notifyDataSetChanged();
              MonthlyIncomeFragment.this.listView.setAdapter(MonthlyIncomeFragment.this.yearAdapter);
            }
            // Scrolls to the selected month, so a bar picked on the chart stays in view after the
            // adapter is set again.
            MonthlyIncomeFragment.this.listView.setSelection(MonthlyIncomeFragment.this.selectedMonthIndex);
          } else {
            if (MonthlyIncomeFragment.this.functionIndex == 0) {
              // The year chart receives the full per-year list and the five colors. The
              // functionIndex 0 and non-zero branches make the same calls and pass functionIndex
              // through.
              MonthlyIncomeFragment.this.yearChartView.setData(MonthlyIncomeFragment.this.incomeData,
                  MonthlyIncomeFragment.this.yearColors, MonthlyIncomeFragment.this.functionIndex);
              MonthlyIncomeFragment.this.yearChartView.setSelectBarItem(MonthlyIncomeFragment.this.selectedYearIndex);
              MonthlyIncomeFragment.this.yearChartView.invalidate();
              MonthlyIncomeFragment.this.monthYearLabel.setText("月營收");
              MonthlyIncomeFragment.this.monthYearLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
              MonthlyIncomeFragment.this.yearChartLayout.setVisibility(View.VISIBLE);
              MonthlyIncomeFragment.this.incomeLabel.setVisibility(View.GONE);
              MonthlyIncomeFragment.this.rateLabel.setVisibility(View.VISIBLE);
              MonthlyIncomeFragment.this.rateLabel.setText("年增率");
              MonthlyIncomeFragment.this.rateLabel.setTextColor(-8946047);
              MonthlyIncomeFragment.this.priceLabel.setVisibility(View.GONE);
              MonthlyIncomeFragment.this.monthChartLayout.setVisibility(View.GONE);
            } else {
              MonthlyIncomeFragment.this.yearChartView.setData(MonthlyIncomeFragment.this.incomeData,
                  MonthlyIncomeFragment.this.yearColors, MonthlyIncomeFragment.this.functionIndex);
              MonthlyIncomeFragment.this.yearChartView.setSelectBarItem(MonthlyIncomeFragment.this.selectedYearIndex);
              MonthlyIncomeFragment.this.yearChartView.invalidate();
              MonthlyIncomeFragment.this.yearChartLayout.setVisibility(View.VISIBLE);
              MonthlyIncomeFragment.this.monthChartLayout.setVisibility(View.GONE);
              MonthlyIncomeFragment.this.monthYearLabel.setText("月營收");
              MonthlyIncomeFragment.this.monthYearLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
              MonthlyIncomeFragment.this.incomeLabel.setVisibility(View.GONE);
              MonthlyIncomeFragment.this.rateLabel.setVisibility(View.VISIBLE);
              MonthlyIncomeFragment.this.rateLabel.setText("年增率");
              MonthlyIncomeFragment.this.rateLabel.setTextColor(-8946047);
              MonthlyIncomeFragment.this.priceLabel.setVisibility(View.GONE);
            }

            String[] years = new String[MonthlyIncomeFragment.this.incomeData.size()];
            for (int j = 0; j < MonthlyIncomeFragment.this.incomeData.size(); j++) {
              years[j] = ((NativeMISMonthIncome) MonthlyIncomeFragment.this.incomeData.get(j)).items.get(0).date.substring(0, 4);
            }
            // yearLabels is read only after setData, setYearOffset and setSelectedYear.
            // updateYearTitles then indexes it at 1, 2 and yearOffset.
            MonthlyIncomeFragment.this.yearCompareAdapter.setData(MonthlyIncomeFragment.this.incomeData, MonthlyIncomeFragment.this.functionIndex);
            MonthlyIncomeFragment.this.yearCompareAdapter.setYearOffset(MonthlyIncomeFragment.this.yearOffset);
            MonthlyIncomeFragment.this.yearCompareAdapter.setSelectedYear(MonthlyIncomeFragment.this.selectedYearIndex);
            MonthlyIncomeFragment.this.yearLabels = MonthlyIncomeFragment.this.yearCompareAdapter.getYearLabels();
            MonthlyIncomeFragment.this.updateYearTitles();
            MonthlyIncomeFragment.this.yearCompareAdapter.notifyDataSetChanged();
            MonthlyIncomeFragment.this.listView.setAdapter(MonthlyIncomeFragment.this.yearCompareAdapter);
            // Scrolls the year list to the selected year, mirroring the month scroll on the income
            // tab.
            MonthlyIncomeFragment.this.listView.setSelection(MonthlyIncomeFragment.this.selectedYearIndex);
          }
          // Runs after both tab branches, so it overrides any chart visibility they set.
          if (MonthlyIncomeFragment.this.isShowChart) {
            MonthlyIncomeFragment.this.yearChartLayout.setVisibility(View.GONE);
            MonthlyIncomeFragment.this.monthChartLayout.setVisibility(View.GONE);
          }
        }
        return true;
      }

      // Reached only by a message 0 that was ignored because a request is still pending.
      return true;
    }
  });

  /**
   * Simulated-mode request for stkId. A negative publish result means nothing was sent: the text
   * for that code is toasted and the progress is closed here.
   */
  private void requestMonthIncome() {
    String paramsEncry = RequestBuilder.getInstance().buildCommand("SpNewRev", stkId);
    int res = PublishTelegram.getInstance().publish(paramsEncry, this.telegramCallback);
    if (res < 0) {
      ToastUtil.showMessage(this.activity, getResourceText(res));
      this.host.dismissProgress();
    }
  }

  /**
   * Server request for stkId on the channel "S". On a negative publish result only the toast is
   * shown.
   */
  private void requestMonthIncomeFromServer() {
    String paramsEncry = RequestBuilder.getInstance().buildServerCommand("SpNewRev", stkId);
    int res = PublishTelegram.getInstance().publishToServer("S", paramsEncry, this.serverTelegramCallback);
    if (res < 0) {
      ToastUtil.showMessage(this.activity, getResourceText(res));
    }
  }

  /**
   * A new stock resets per-stock state. A null code becomes "", yearOffset returns to 3, visible
   * marks a pending load, and both data fields are cleared, so the next tab click or onDataLoaded
   * requests fresh data.
   */
  @Override
  public void onItemSelected2(STKItem item) {
    super.onItemSelected2(item);
    if (DEBUG) {
      Log.d(TAG, "setSTKItem");
    }
    if (item.code != null) {
      this.stkId = item.code;
    } else {
      this.stkId = "";
    }
    this.yearOffset = 3;
    this.visible = true;
    this.incomeData = null;
    this.incomeItems = null;
  }

  /**
   * The saved bundle takes precedence over the fragment arguments for stkID. The tab, the chart
   * toggle and the function index come from preferences keyed by TAG, falling back to the default
   * fields.
   */
  @Override
  public void restoreState(Bundle savedInstanceState) {
    super.restoreState(savedInstanceState);
    if (savedInstanceState == null) {
      this.stkId = getArguments().getString("stkID", "");
    } else {
      this.stkId = savedInstanceState.getString("stkID");
    }
    this.isShowChart = getBooleanPref(TAG + "isShowChart", this.defaultShowChart);
    this.isIncomeTab = getBooleanPref(TAG + "upTabIndex", this.defaultIncomeTab);
    this.functionIndex = getIntPrefLimited(TAG + "selectFunctionItemIndex", this.defaultFunctionIndex, this.fallbackFunctionIndex);
  }

  /**
   * Backs the more-years popup, which lists the labels after the first three. Row p maps to label
   * index p + 3, the same index yearOffset uses. For example, labels A to F give rows D, E and F,
   * and tapping E sets yearOffset to 4.
   */
  private class YearFilterAdapter extends BaseAdapter {
    private String[] years;

    public YearFilterAdapter(String[] years) {
      // The first three years are shown in the title row, the rest go to the popup
      if (years.length > 3) {
        this.years = Arrays.copyOfRange(years, 3, years.length);
      } else {
        // Three or fewer labels produce an empty popup.
        this.years = new String[0];
      }
    }

    public int getCount() {
      return this.years.length;
    }

    public Object getItem(int position) {
      return this.years[position];
    }

    public long getItemId(int position) {
      return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent, false);
      }
      TextView tv = (TextView) convertView.findViewById(IdRes.textview_item);
      tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
      tv.setText(this.years[position]);
      // Highlights the row whose label currently fills the fourth title cell.
      if (position + 3 == MonthlyIncomeFragment.this.yearOffset) {
        tv.setBackgroundColor(-15954994);
      } else {
        tv.setBackgroundColor(-13815242);
      }
      tv.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // Picking the label already shown only closes the popup. Any other pick stores the new
          // offset and posts a rebuild that rewrites the titles.
          if (MonthlyIncomeFragment.this.yearOffset != position + 3) {
            MonthlyIncomeFragment.this.yearOffset = position + 3;
            Message msg = MonthlyIncomeFragment.this.uiHandler.obtainMessage();
            msg.what = 0;
            msg.obj = 0;
            MonthlyIncomeFragment.this.uiHandler.sendMessage(msg);
          }
          MonthlyIncomeFragment.this.moreYearsPopup.dismiss();
        }
      });
      return convertView;
    }
  }

  /**
   * Caches a month row's four text views in the row's tag, so a reused row skips findViewById.
   */
  private final class MonthIncomeHolder {
    TextView dateView;
    TextView priceView;
    TextView incomeView;
    TextView rateView;
  }

  /**
   * Income-tab list for functionIndex 0. Each row shows date, income, month price and growth rate
   * for one entry of incomeItems.
   */
  private class MonthIncomeAdapter extends BaseAdapter {
    private int textSize;
    private ArrayList<NativeMISMonthIncomeItem> items;

    public void setItems(ArrayList<NativeMISMonthIncomeItem> items) {
      // Keeps its own shallow copy, so later changes to incomeItems appear only after setItems
      // runs again.
      this.items = (ArrayList<NativeMISMonthIncomeItem>) items.clone();
      this.textSize = (int) ViewUtil.dpToPx(MonthlyIncomeFragment.this.activity, 14.0f);
      ViewUtil.getScreenWidth(MonthlyIncomeFragment.this.activity);
    }

    public int getCount() {
      // A null list, as before the first setItems call, counts as empty.
      return (this.items == null || this.items.size() == 0) ? 0 : this.items.size();
    }

    public Object getItem(int position) {
      return this.items.get(position);
    }

    public long getItemId(int position) {
      return (long) position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
      MonthIncomeHolder holder = null;
      // Rows are inflated once and then reused; the holder stored in the tag carries the looked-up
      // views.
      if (convertView == null) {
        holder = new MonthIncomeHolder();
        convertView = MonthlyIncomeFragment.this.activity.getLayoutInflater()
            .inflate(LayoutIds.native_mis_mi_item, parent, false);
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
        holder.dateView = (TextView) convertView.findViewById(IdRes.item_date);
        holder.incomeView = (TextView) convertView.findViewById(IdRes.item_income);
        holder.priceView = (TextView) convertView.findViewById(IdRes.item_price);
        holder.rateView = (TextView) convertView.findViewById(IdRes.item_add_rate);

        // Forces the row height to 32 dp after inflating, overriding the layout's value.
        convertView.getLayoutParams().height =
            (int) ViewUtil.dpToPx(MonthlyIncomeFragment.this.activity, 32);
        convertView.setTag(holder);
      } else {
        holder = (MonthIncomeHolder) convertView.getTag();
      }
      // Only the income tab highlights the row at the chart's selected bar; on the yearly tab
      // every row gets the same background.
      if (MonthlyIncomeFragment.this.isIncomeTab) {
        if (MonthlyIncomeFragment.this.monthChartView.getSelectBarItem() == position) {
          convertView.setBackgroundColor(-14142665);
        } else {
          convertView.setBackgroundColor(-15657962);
        }
      } else {
        convertView.setBackgroundColor(-15657962);
      }

      holder.dateView.setText(((NativeMISMonthIncomeItem) getItem(position)).date);
      holder.dateView.setTextColor(-1973791);
      holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);

      String income;
      // Each null field shows "--". The rate gets a % suffix only when present, for example "3.2"
      // becomes "3.2%".
      if (((NativeMISMonthIncomeItem) getItem(position)).income != null) {
        income = ((NativeMISMonthIncomeItem) getItem(position)).income;
      } else {
        income = "--";
      }
      holder.incomeView.setText(income);
      holder.incomeView.setTextColor(-1973791);
      holder.incomeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);

      String price;
      if (((NativeMISMonthIncomeItem) getItem(position)).month_price != null) {
        price = ((NativeMISMonthIncomeItem) getItem(position)).month_price;
      } else {
        price = "--";
      }
      holder.priceView.setText(price);
      holder.priceView.setTextColor(-1973791);
      holder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);

      String rate;
      if (((NativeMISMonthIncomeItem) getItem(position)).add_rate != null) {
        rate = ((NativeMISMonthIncomeItem) getItem(position)).add_rate + "%";
      } else {
        rate = "--";
      }
      holder.rateView.setText(rate);
      holder.rateView.setTextColor(-1973791);
      holder.rateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);

      // A new listener is set on every bind and captures the current position, so a reused row
      // reports the index it now shows.
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          MonthIncomeHolder holder = (MonthIncomeHolder) v.getTag();
          // Row clicks do nothing on the yearly tab.
          if (!MonthlyIncomeFragment.this.isIncomeTab)
            return;
          MonthlyIncomeFragment.this.selectedMonthIndex = position;
          MonthlyIncomeFragment.this.monthChartView.setSelectBarItem(position);
          Message msg = MonthlyIncomeFragment.this.uiHandler.obtainMessage();
          // Message 2 only redraws the charts; notifyDataSetChanged then repaints the row
          // highlight for the new selection.
          msg.what = 2;
          MonthlyIncomeFragment.this.uiHandler.sendMessage(msg);
          MonthlyIncomeFragment.this.monthAdapter.notifyDataSetChanged();
        }
      });
      return convertView;
    }
  }

  private final class YearIncomeHolder {
    TextView dateView;
    TextView moneyView;
    TextView rateView;
  }

  /**
   * Income-tab list for any functionIndex other than 0, with rows of date, total_income and
   * month_price. It keeps the caller's list instead of a copy.
   */
  private class YearIncomeAdapter extends BaseAdapter {
    private int textSize;
    private ArrayList<NativeMISMonthIncomeItem> items;

    public void setItems(ArrayList<NativeMISMonthIncomeItem> items) {
      this.items = items;
      this.textSize = (int) ViewUtil.dpToPx(MonthlyIncomeFragment.this.activity, 14.0f);
      ViewUtil.getScreenWidth(MonthlyIncomeFragment.this.activity);
    }

    public int getCount() {
      return (this.items == null || this.items.size() == 0) ? 0 : this.items.size();
    }

    public Object getItem(int position) {
      return this.items.get(position);
    }

    public long getItemId(int position) {
      return (long) position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
      YearIncomeHolder holder = null;
      if (convertView == null) {
        holder = new YearIncomeHolder();
        convertView = MonthlyIncomeFragment.this.activity.getLayoutInflater()
            .inflate(LayoutIds.stock_pm_portfolio_item, parent, false);
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
        holder.dateView = (TextView) convertView.findViewById(IdRes.item_pm_name);
        holder.moneyView = (TextView) convertView.findViewById(IdRes.item_money);
        holder.rateView = (TextView) convertView.findViewById(IdRes.item_rate);

        convertView.getLayoutParams().height =
            (int) ViewUtil.dpToPx(MonthlyIncomeFragment.this.activity, 32);
        convertView.setTag(holder);
      } else {
        holder = (YearIncomeHolder) convertView.getTag();
      }
      if (MonthlyIncomeFragment.this.isIncomeTab) {
        if (MonthlyIncomeFragment.this.monthChartView.getSelectBarItem() == position) {
          convertView.setBackgroundColor(-14142665);
        } else {
          convertView.setBackgroundColor(-15657962);
        }
      } else {
        convertView.setBackgroundColor(-15657962);
      }

      holder.dateView.setText(((NativeMISMonthIncomeItem) getItem(position)).date);
      holder.dateView.setTextColor(-1973791);
      holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);

      String money;
      if (((NativeMISMonthIncomeItem) getItem(position)).total_income != null) {
        money = ((NativeMISMonthIncomeItem) getItem(position)).total_income;
      } else {
        money = "--";
      }
      holder.moneyView.setText(money);
      holder.moneyView.setTextColor(-1973791);
      holder.moneyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);

      String rate;
      // The third column shows month_price, even though its holder field and view id are named for
      // a rate.
      if (((NativeMISMonthIncomeItem) getItem(position)).month_price != null) {
        rate = ((NativeMISMonthIncomeItem) getItem(position)).month_price;
      } else {
        rate = "--";
      }
      holder.rateView.setText(rate);
      holder.rateView.setTextColor(-1973791);
      holder.rateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);

      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          YearIncomeHolder holder = (YearIncomeHolder) v.getTag();
          if (!MonthlyIncomeFragment.this.isIncomeTab)
            return;
          MonthlyIncomeFragment.this.selectedMonthIndex = position;
          MonthlyIncomeFragment.this.monthChartView.setSelectBarItem(position);
          Message msg = MonthlyIncomeFragment.this.uiHandler.obtainMessage();
          msg.what = 2;
          // msg.obj carries the items, but the handling of message 2 does not read it.
          msg.obj = YearIncomeAdapter.this.items;
          MonthlyIncomeFragment.this.uiHandler.sendMessage(msg);
          MonthlyIncomeFragment.this.yearAdapter.notifyDataSetChanged();
        }
      });
      return convertView;
    }
  }

  /**
   * One adapter type serves both the function popup and the year popup; showsFunctions picks the
   * mode. It stores its own selectedIndex, copied from the page's index when the adapter is built.
   */
  private class OptionAdapter extends BaseAdapter {
    int selectedIndex;
    String itemPrefix;
    String[] options;
    boolean showsFunctions;

    public OptionAdapter(String[] options, boolean showsFunctions) {
      this.options = options;
      this.showsFunctions = showsFunctions;
      // Function rows have no prefix. Year rows get the circle string plus a space, matching the
      // circle-prefixed header labels.
      if (showsFunctions) {
        this.selectedIndex = functionIndex;
        this.itemPrefix = "";
      } else {
        this.selectedIndex = selectedYearIndex;
        this.itemPrefix = MonthlyIncomeFragment.this.activity.getResources().getString(StringIds.Circle) + " ";
      }
    }

    public int getCount() {
      return this.options.length;
    }

    public Object getItem(int position) {
      return this.options[position];
    }

    public long getItemId(int position) {
      return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = MonthlyIncomeFragment.this.activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent, false);
      }
      TextView tv = (TextView) convertView.findViewById(IdRes.textview_item);
      tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(MonthlyIncomeFragment.this.activity, 12));
      tv.setText(this.itemPrefix + this.options[position]);
      if (!this.showsFunctions) {
        // Year rows take the color at their position in yearColors, so row colors match the bar
        // colors passed to the year chart.
        tv.setTextColor(MonthlyIncomeFragment.this.yearColors[position]);
      }
      if (position == selectedIndex) {
        tv.setBackgroundColor(-15954994);
      } else {
        tv.setBackgroundColor(-13815242);
      }
      tv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Tapping the current choice does nothing and leaves the popup open.
          if (selectedIndex != position) {
            selectedIndex = position;
            Message msg = outerFragment().uiHandler.obtainMessage();
            msg.obj = 0;
            if (showsFunctions) {
              outerFragment().functionIndex = position;
              // Saved before the rebuild, so restoreState brings back the same function later.
              putIntPref(TAG + "selectFunctionItemIndex", functionIndex);
              msg.what = 0;
              uiHandler.sendMessage(msg);
              functionDropdownText.setText(functionNames[selectedIndex]);
              functionPopup.dismiss();
            } else {
              outerFragment().selectedYearIndex = position;
              // A year change needs only message 1: the compare list and the year chart selection
              // are repainted, without a full rebuild.
              msg.what = 1;
              uiHandler.sendMessage(msg);
              yearDropdownText.setText(itemPrefix + options[position]);
              yearDropdownText.setTextColor(MonthlyIncomeFragment.this.yearColors[position]);
              yearPopup.dismiss();
            }
            // Either kind of change clears the month chart selection.
            monthChartView.setSelectBarItem(-1);
          }
        }
      });

      return convertView;
    }

    final MonthlyIncomeFragment outerFragment() {
      return MonthlyIncomeFragment.this;
    }
  }

  /**
   * Writes the four year title cells from yearLabels, using indices 0, 1, 2 and then yearOffset.
   * Example: with five labels and yearOffset 3, the titles show labels 0 to 3, and because more
   * than four exist the more arrow is shown so label 4 can be picked. With exactly four labels the
   * arrow cell is dimmed and its icon hidden.
   */
  private void updateYearTitles() {
    // The first title is written only when more than three labels exist.
    if (this.yearLabels != null && this.yearLabels.length > 3) {
      ViewUtil.setTextWithWidth(this.yearTitle1, this.yearLabels[0], this.yearTitle1.getWidth(), ViewUtil.dpToPx(this.activity, 12.0F), -6050126);
    }
    ViewUtil.setTextWithWidth(this.yearTitle2, this.yearLabels[1], this.yearTitle2.getWidth(), ViewUtil.dpToPx(this.activity, 12.0F), -6050126);
    ViewUtil.setTextWithWidth(this.yearTitle3, this.yearLabels[2], this.yearTitle3.getWidth(), ViewUtil.dpToPx(this.activity, 12.0F), -6050126);
    ViewUtil.setTextWithWidth(this.yearTitle4, this.yearLabels[this.yearOffset], this.yearTitle4.getWidth(), ViewUtil.dpToPx(this.activity, 12.0F), -6050126);
    if (this.yearLabels.length > 4) {
      this.monthEndLayout.setBackgroundColor(-15195867);
      this.monthEndArrow.setVisibility(View.VISIBLE);
    } else {
      this.monthEndLayout.setBackgroundColor(-16184821);
      this.monthEndArrow.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Loads the text and config properties, inflates the layout, and sizes and wires every control.
   * It creates both charts, the three popups and the three list adapters. No data is requested
   * here; that starts from a tab click or onDataLoaded.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.textProperties = PropertyLoader.loadTextProperties(this.activity);
    this.configProperties = PropertyLoader.loadConfigProperties(this.activity);
    int screenWidth = (int) ViewUtil.getScreenWidth(this.activity);
    final int sectionWidth = screenWidth / 5;
    this.rootView = inflater.inflate(LayoutIds.native_monthly_income_statement_layout, container, false);
    this.rootView.setBackgroundColor(-15657962);
    // Tab width is the screen minus 30 dp and 10 px, split three ways. For example, a 1080 px
    // screen at density 3 gives 1080 − 90 − 10 = 980, and 980 / 3 = 326 px each for the function
    // dropdown and the two tab buttons.
    int safeScreenWidth = (int) (ViewUtil.getScreenWidth(this.activity) - ViewUtil.dpToPx(this.activity, 30.0f) - 10.0f);
    final int tabWidth = safeScreenWidth / 3;
    this.tabLayout = (LinearLayout) this.rootView.findViewById(IdRes.tab_layout);
    (this.tabLayout.getLayoutParams()).height = (int) ViewUtil.dpToPx(this.activity, 30.0F);

    this.functionDropdownText = (TextView) this.rootView.findViewById(IdRes.spinner_item_text);
    (this.functionDropdownText.getLayoutParams()).width = tabWidth;
    this.functionDropdownText.setBackgroundColor(-13880779);
    this.functionDropdownText.setTextColor(-1973791);
    this.functionDropdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 13.0F));
    this.functionDropdownText.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Opening the popup swaps the arrow and recolors the text; the dismiss listener below
        // restores both.
        MonthlyIncomeFragment.this.functionPopup.show();
        MonthlyIncomeFragment.this.functionDropdownText.setCompoundDrawables(null, null, MonthlyIncomeFragment.this.functionArrowClose, null);
        MonthlyIncomeFragment.this.functionDropdownText.setTextColor(-15954993);
      }
    });
    this.functionArrowOpen = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
    this.functionArrowOpen.setBounds(0, 0, (int) ViewUtil.dpToPx(this.activity, 15.0F), (int) ViewUtil.dpToPx(this.activity, 12.0F));
    this.functionArrowClose = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
    this.functionArrowClose.setBounds(0, 0, (int) ViewUtil.dpToPx(this.activity, 15.0F), (int) ViewUtil.dpToPx(this.activity, 12.0F));
    this.functionPopup = new ListPopupWindow(this.activity);
    this.functionPopup.setWidth((int) ViewUtil.getScreenWidth(this.activity) * 1 / 2);
    this.functionPopup.setModal(true);
    this.functionPopup.setAnchorView(this.functionDropdownText);
    this.functionPopup.setHorizontalOffset((int) ViewUtil.dpToPx(this.activity, 12.0F));
    // The function names come from the comma-separated config value STOCK_INCOME_STATEMENT; the
    // position in this array is functionIndex.
    this.functionNames = this.configProperties.getProperty("STOCK_INCOME_STATEMENT", "").split(",");
    this.functionDropdownText.setText(this.functionNames[this.functionIndex]);
    this.functionDropdownText.setCompoundDrawables(null, null, this.functionArrowOpen, null);
    this.functionPopup.setAdapter(new OptionAdapter(this.functionNames, true));
    this.functionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      public void onDismiss() {
        MonthlyIncomeFragment.this.functionDropdownText.setCompoundDrawables(null, null, MonthlyIncomeFragment.this.functionArrowOpen, null);
        MonthlyIncomeFragment.this.functionDropdownText.setTextColor(-1973791);
      }
    });
    this.yearTitleLayout = (LinearLayout) this.rootView.findViewById(IdRes.list_item);
    ((LinearLayout) this.rootView.findViewById(IdRes.list_item)).setBackgroundColor(-16184821);

    this.incomeTabButton = (DratetoButton) this.rootView.findViewById(IdRes.the_income);
    this.yearTabButton = (DratetoButton) this.rootView.findViewById(IdRes.the_year);

    this.incomeTabButton.setText("營收走勢");
    this.incomeTabButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 13.0F));
    (this.incomeTabButton.getLayoutParams()).width = tabWidth;
    this.incomeTabButton.setTextColor(-1973791);
    // Starts the income button in the pressed style; the block after both listeners restyles both
    // buttons from the saved tab.
    this.incomeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);

    this.incomeTabButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        MonthlyIncomeFragment.this.incomeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
        MonthlyIncomeFragment.this.incomeTabButton.setTextColor(-1973791);
        MonthlyIncomeFragment.this.yearTabButton.setTextColor(-6050126);
        MonthlyIncomeFragment.this.yearTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        // Without data, a click only sends a request, choosing the simulated or server path. With
        // data, the list adapter for the current function is refilled at once.
        if (MonthlyIncomeFragment.this.incomeData == null) {
          if (GlobalConfig.isSimulatedMode()) {
            MonthlyIncomeFragment.this.requestMonthIncome();
          } else {
            MonthlyIncomeFragment.this.requestMonthIncomeFromServer();
          }
        } else if (MonthlyIncomeFragment.this.functionIndex == 0) {
          MonthlyIncomeFragment.this.monthAdapter.setItems(MonthlyIncomeFragment.this.incomeItems);
          MonthlyIncomeFragment.this.monthAdapter.notifyDataSetChanged();
          MonthlyIncomeFragment.this.listView.setAdapter(MonthlyIncomeFragment.this.monthAdapter);
        } else {
          MonthlyIncomeFragment.this.yearAdapter.setItems(MonthlyIncomeFragment.this.incomeItems);
          MonthlyIncomeFragment.this.yearAdapter.notifyDataSetChanged();
          MonthlyIncomeFragment.this.listView.setAdapter(MonthlyIncomeFragment.this.yearAdapter);
        }
        // Clears the month selection and saves the tab before posting the full rebuild.
        MonthlyIncomeFragment.this.monthChartView.setSelectBarItem(-1);
        MonthlyIncomeFragment.this.selectedMonthIndex = 0;
        MonthlyIncomeFragment.this.isIncomeTab = true;
        MonthlyIncomeFragment.this.putBooleanPref(MonthlyIncomeFragment.TAG + "upTabIndex", MonthlyIncomeFragment.this.isIncomeTab);
        Message msg = MonthlyIncomeFragment.this.uiHandler.obtainMessage();
        msg.what = 0;
        msg.obj = 0;
        MonthlyIncomeFragment.this.uiHandler.sendMessage(msg);
      }
    });

    this.yearTabButton.setText("年度走勢");

    this.yearTabButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 13.0F));
    this.yearTabButton.setTextColor(-6050126);
    (this.yearTabButton.getLayoutParams()).width = tabWidth;
    this.yearTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

    this.yearTabButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        MonthlyIncomeFragment.this.yearTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
        MonthlyIncomeFragment.this.yearTabButton.setTextColor(-1973791);
        MonthlyIncomeFragment.this.incomeTabButton.setTextColor(-6050126);
        MonthlyIncomeFragment.this.incomeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        if (MonthlyIncomeFragment.this.incomeData == null) {
          if (GlobalConfig.isSimulatedMode()) {
            MonthlyIncomeFragment.this.requestMonthIncome();
          } else {
            MonthlyIncomeFragment.this.requestMonthIncomeFromServer();
          }
        } else {
          // Builds the year popup list from each entry's year field; both function branches fill
          // it the same way. The array has five slots, one per yearColors entry.
          String[] years = new String[5];
          if (MonthlyIncomeFragment.this.functionIndex == 0) {
            for (int i = 0; i < MonthlyIncomeFragment.this.incomeData.size(); i++) {
              years[i] = ((NativeMISMonthIncome) MonthlyIncomeFragment.this.incomeData.get(i)).year;
            }
          } else {
            for (int i = 0; i < MonthlyIncomeFragment.this.incomeData.size(); i++) {
              years[i] = ((NativeMISMonthIncome) MonthlyIncomeFragment.this.incomeData.get(i)).year;
            }
          }
          MonthlyIncomeFragment.this.yearPopup.setAdapter(new OptionAdapter(years, false));
        }
        // Clears the year chart selection and saves the tab before posting the full rebuild.
        MonthlyIncomeFragment.this.yearChartView.setSelectBarItem(-1);
        MonthlyIncomeFragment.this.selectedMonthIndex = 0;
        MonthlyIncomeFragment.this.isIncomeTab = false;
        MonthlyIncomeFragment.this.putBooleanPref(MonthlyIncomeFragment.TAG + "upTabIndex", MonthlyIncomeFragment.this.isIncomeTab);
        Message msg = MonthlyIncomeFragment.this.uiHandler.obtainMessage();
        msg.what = 0;
        msg.obj = 0;
        MonthlyIncomeFragment.this.uiHandler.sendMessage(msg);
      }
    });

    // Restyles both buttons so the saved tab appears pressed when the view is built.
    if (this.isIncomeTab) {
      this.incomeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
      this.incomeTabButton.setTextColor(-1973791);
      this.yearTabButton.setTextColor(-6050126);
      this.yearTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
    } else {
      this.yearTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
      this.yearTabButton.setTextColor(-1973791);
      this.incomeTabButton.setTextColor(-6050126);
      this.incomeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
    }

    DratetoButton btn = (DratetoButton) this.rootView.findViewById(IdRes.the_all);
    (btn.getLayoutParams()).width = (int) ViewUtil.dpToPx(this.activity, 30.0F);
    (btn.getLayoutParams()).height = (int) ViewUtil.dpToPx(this.activity, 30.0F);

    btn.setText(getTextProperties(this.activity).getProperty("BTN_ALL"));
    btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 13.0F));
    btn.setTextColor(-6050126);
    btn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Opens the detail popup for the current stkId with the "Stockinfo_financial_monthincome"
        // key and keeps a reference in detailPopup.
        MonthlyIncomeFragment.this.detailPopup = ActivityNavigator.showDetailPopup(MonthlyIncomeFragment.this.activity, MonthlyIncomeFragment.this.stkId, "Stockinfo_financial_monthincome");
      }
    });

    RelativeLayout view1 = (RelativeLayout) this.rootView.findViewById(IdRes.icon_background);
    view1.getLayoutParams().width = (int) ViewUtil.dpToPx(this.activity, 30.0F);
    view1.getLayoutParams().height = (int) ViewUtil.dpToPx(this.activity, 30.0F);
    view1.setBackgroundColor(-13880779);

    this.chartSwitchIcon = (ImageView) this.rootView.findViewById(IdRes.icon_diagram_list_switch);
    (this.chartSwitchIcon.getLayoutParams()).width = (int) ViewUtil.dpToPx(this.activity, 16.0F);
    (this.chartSwitchIcon.getLayoutParams()).height = (int) ViewUtil.dpToPx(this.activity, 12.0F);
    if (this.isShowChart) {
      this.chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
    } else {
      this.chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
    }

    view1.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Toggles the chart flag and saves it before the icon and layout update.
        MonthlyIncomeFragment.this.isShowChart = !MonthlyIncomeFragment.this.isShowChart;
        MonthlyIncomeFragment.this.putBooleanPref(MonthlyIncomeFragment.TAG + "isShowChart", MonthlyIncomeFragment.this.isShowChart);
        // The icon swap and a message 0 are run through runOnUiThread. The rebuild then rereads
        // isShowChart to hide or show the chart layouts.
        MonthlyIncomeFragment.this.activity.runOnUiThread(new Runnable() {
          public void run() {
            if (MonthlyIncomeFragment.this.isShowChart) {
              MonthlyIncomeFragment.this.chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
            } else {
              MonthlyIncomeFragment.this.chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
            }
            MonthlyIncomeFragment.this.uiHandler.sendEmptyMessage(0);
          }
        });
      }
    });

    this.monthYearLabel = (TextView) this.rootView.findViewById(IdRes.item_month_year);
    (this.monthYearLabel.getLayoutParams()).height = (int) ViewUtil.dpToPx(this.activity, 18.0F);
    this.monthYearLabel.setTextColor(-8946047);
    this.yearDropdownText = (TextView) this.rootView.findViewById(IdRes.year_item);
    (this.yearDropdownText.getLayoutParams()).height = (int) ViewUtil.dpToPx(this.activity, 18.0F);
    this.yearDropdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(this.activity, 12.0F));
    this.yearDropdownText.setTextColor(-8946047);
    this.yearDropdownText.setVisibility(View.GONE);

    this.incomeLabel = (TextView) this.rootView.findViewById(IdRes.income_item);
    (this.incomeLabel.getLayoutParams()).height = (int) ViewUtil.dpToPx(this.activity, 18.0F);
    this.incomeLabel.setTextColor(-15954993);
    this.incomeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(this.activity, 12.0F));

    this.rateLabel = (TextView) this.rootView.findViewById(IdRes.month_year_rate_item);
    (this.rateLabel.getLayoutParams()).height = (int) ViewUtil.dpToPx(this.activity, 18.0F);
    this.rateLabel.setTextColor(-1684162);
    this.rateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(this.activity, 12.0F));

    this.priceLabel = (TextView) this.rootView.findViewById(IdRes.month_price_item);
    (this.priceLabel.getLayoutParams()).height = (int) ViewUtil.dpToPx(this.activity, 18.0F);
    this.priceLabel.setTextColor(-8946047);
    this.priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(this.activity, 12.0F));

    this.yearDropdownArrowOpen = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
    this.yearDropdownArrowOpen.setBounds(0, 0, (int) ViewUtil.dpToPx(this.activity, 15.0F), (int) ViewUtil.dpToPx(this.activity, 12.0F));
    this.yearDropdownArrowClose = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
    this.yearDropdownArrowClose.setBounds(0, 0, (int) ViewUtil.dpToPx(this.activity, 15.0F), (int) ViewUtil.dpToPx(this.activity, 12.0F));
    this.monthYearLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(this.activity, 12.0F));
    this.monthYearLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    this.yearDropdownText.setCompoundDrawables(null, null, this.yearDropdownArrowOpen, null);
    this.yearDropdownText.setCompoundDrawablePadding((int) ViewUtil.dpToPx(this.activity, 5.0F));
    this.yearDropdownText.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        MonthlyIncomeFragment.this.yearPopup.show();
        MonthlyIncomeFragment.this.yearDropdownText.setCompoundDrawables(null, null, MonthlyIncomeFragment.this.yearDropdownArrowClose, null);
      }
    });
    // Popup height is eight rows of 14 dp; at density 3 that is 42 × 8 = 336 px.
    this.yearPopup = new ListPopupWindow(this.activity);
    this.yearPopup.setWidth((int) ViewUtil.getScreenWidth(this.activity) * 1 / 2);
    this.yearPopup.setHeight((int) ViewUtil.dpToPx(this.activity, 14.0F) * 8);
    this.yearPopup.setModal(true);
    this.yearPopup.setAnchorView(this.yearDropdownText);
    this.yearPopup.setHorizontalOffset((int) ViewUtil.dpToPx(this.activity, 12.0F));
    // The year popup starts with a fixed two-entry list; the yearly tab click replaces its adapter
    // once data is loaded.
    String[] years = new String[]{"--", "++"};
    this.yearPopup.setAdapter(new OptionAdapter(years, false));
    this.yearPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      public void onDismiss() {
        MonthlyIncomeFragment.this.yearDropdownText.setCompoundDrawables(null, null, MonthlyIncomeFragment.this.yearDropdownArrowOpen, null);
      }
    });
    // Each chart area is a third of the screen height minus 28 dp. For example, a 1920 px screen
    // at density 3 gives 640 − 42 × 2 = 556 px.
    this.monthChartLayout = (LinearLayout) this.rootView.findViewById(IdRes.month_layout);
    (this.monthChartLayout.getLayoutParams()).height = (int) ViewUtil.getScreenHeight(this.activity) / 3 - (int) ViewUtil.dpToPx(this.activity, 14.0F) * 2;
    this.monthChartView = new MonthIncomeChartView(this.activity);
    this.monthChartLayout.addView(this.monthChartView);

    this.monthChartView.setOnTouchListener(new View.OnTouchListener() {

      public boolean onTouch(View v, MotionEvent event) {
        if (MonthlyIncomeFragment.DEBUG) {
          Log.d(MonthlyIncomeFragment.TAG, "layout onTouch");
        }
        // getTouchedBarIndex returns -1 when no bar is hit, and the previous selection is then
        // kept.
        int barIndex = MonthlyIncomeFragment.this.monthChartView.getTouchedBarIndex(event);
        if (barIndex != -1) {
          MonthlyIncomeFragment.this.selectedMonthIndex = barIndex;
        }
        // Every touch event, moves included, posts a full rebuild, so the list scrolls to the
        // touched month.
        MonthlyIncomeFragment.this.uiHandler.sendEmptyMessage(0);
        // The chart's own onTouchEvent result decides whether the touch is consumed.
        return MonthlyIncomeFragment.this.monthChartView.onTouchEvent(event);
      }
    });

    this.yearChartLayout = (LinearLayout) this.rootView.findViewById(IdRes.year_layout);
    (this.yearChartLayout.getLayoutParams()).height = (int) ViewUtil.getScreenHeight(this.activity) / 3 - (int) ViewUtil.dpToPx(this.activity, 14.0F) * 2;
    this.yearChartView = new YearIncomeChartView(this.activity);
    this.yearChartLayout.addView(this.yearChartView);

    this.yearChartView.setOnTouchListener(new View.OnTouchListener() {

      public boolean onTouch(View v, MotionEvent event) {
        if (MonthlyIncomeFragment.DEBUG) {
          Log.d(MonthlyIncomeFragment.TAG, "layout onTouch");
        }
        // Same pattern as the month chart: a hit bar becomes the selected year, and a miss keeps
        // the previous selection.
        int overlapIndex = MonthlyIncomeFragment.this.yearChartView.getTouchedBarIndex(event);
        if (overlapIndex != -1) {
          MonthlyIncomeFragment.this.selectedYearIndex = overlapIndex;
        }
        MonthlyIncomeFragment.this.uiHandler.sendEmptyMessage(0);
        return MonthlyIncomeFragment.this.yearChartView.onTouchEvent(event);
      }
    });

    // Applies the saved chart toggle before the first rebuild runs.
    if (this.isShowChart) {
      this.yearChartLayout.setVisibility(View.GONE);
      this.monthChartLayout.setVisibility(View.GONE);
    }

    this.monthTitleLayout = (LinearLayout) this.rootView.findViewById(IdRes.twelve_month_title_layout);
    (this.monthTitleLayout.getLayoutParams()).height = (int) ViewUtil.dpToPx(this.activity, 18.0F);

    this.monthTitle = (TextView) this.rootView.findViewById(IdRes.month_title);
    // The twelve-month title gets a seventh of the screen minus 2 dp. For example, 1080 / 7 = 154
    // in integer division, and 154 − 6 = 148 px at density 3.
    safeScreenWidth = (int) (screenWidth / 7 - ViewUtil.dpToPxInt(this.activity, 2));

    ViewUtil.setTextWithWidth(this.monthTitle, "營收(年增)", safeScreenWidth, ViewUtil.dpToPx(this.activity, 11.0F), -6050126);

    this.yearTitle1 = (TextView) this.rootView.findViewById(IdRes.year_title_1);
    // getWidth is 0 here because the view has not been laid out yet. updateYearTitles later writes
    // the labels with the laid-out widths.
    ViewUtil.setTextWithWidth(this.yearTitle1, "", this.yearTitle1.getWidth(), ViewUtil.dpToPx(this.activity, 12.0F), -6050126);

    this.yearTitle2 = (TextView) this.rootView.findViewById(IdRes.year_title_2);
    ViewUtil.setTextWithWidth(this.yearTitle2, "", this.yearTitle2.getWidth(), ViewUtil.dpToPx(this.activity, 12.0F), -6050126);

    this.yearTitle3 = (TextView) this.rootView.findViewById(IdRes.year_title_3);
    ViewUtil.setTextWithWidth(this.yearTitle3, "", this.yearTitle3.getWidth(), ViewUtil.dpToPx(this.activity, 12.0F), -6050126);

    this.monthEndLayout = (RelativeLayout) this.rootView.findViewById(IdRes.month_end_layout);
    this.yearTitle4 = (TextView) this.rootView.findViewById(IdRes.year_title_4);
    ViewUtil.setTextWithWidth(this.yearTitle4, "", this.yearTitle4.getWidth(), ViewUtil.dpToPx(this.activity, 12.0F), -6050126);

    this.monthEndArrow = this.rootView.findViewById(IdRes.month_end_arrow_icon);
    this.monthEndArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
    (this.monthEndArrow.getLayoutParams()).height = (int) ViewUtil.dpToPx(this.activity, 8.0F);
    (this.monthEndArrow.getLayoutParams()).width = (int) ViewUtil.dpToPx(this.activity, 8.0F);

    // Opens the more-years popup only when there are more than four labels, meaning more than one
    // candidate for the fourth title. A fresh adapter is built each time from the current labels.
    this.monthEndLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (MonthlyIncomeFragment.this.yearLabels.length > 4) {
          MonthlyIncomeFragment.this.moreYearsPopup.setAdapter(new MonthlyIncomeFragment.YearFilterAdapter(MonthlyIncomeFragment.this.yearLabels));
          MonthlyIncomeFragment.this.moreYearsPopup.setAnchorView(MonthlyIncomeFragment.this.monthTitle);
          // Moves the popup to 0.7 of the screen width, replacing the 0.6 offset set at creation.
          MonthlyIncomeFragment.this.moreYearsPopup.setHorizontalOffset((int) (ViewUtil.getScreenWidth(MonthlyIncomeFragment.this.activity) * 0.7D));
          MonthlyIncomeFragment.this.moreYearsPopup.show();
          MonthlyIncomeFragment.this.monthEndArrow.setBackgroundResource(DrawableRes.b_btn_more_small_p);
        }
      }
    });

    // A quarter-screen-wide popup anchored under the twelve-month title; dismissing it restores
    // the collapsed arrow icon.
    this.moreYearsPopup = new ListPopupWindow(this.activity);
    this.moreYearsPopup.setWidth((int) ViewUtil.getScreenWidth(this.activity) * 1 / 4);
    this.moreYearsPopup.setModal(true);
    this.moreYearsPopup.setAnchorView(this.monthTitle);
    this.moreYearsPopup.setHorizontalOffset((int) (ViewUtil.getScreenWidth(this.activity) * 0.6D));
    this.moreYearsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      public void onDismiss() {
        MonthlyIncomeFragment.this.monthEndArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
      }
    });
    // Chooses the header row for the saved tab, with the same rule the rebuild applies.
    if (this.isIncomeTab) {
      this.yearTitleLayout.setVisibility(View.VISIBLE);
      this.monthTitleLayout.setVisibility(View.GONE);
    } else {
      this.yearTitleLayout.setVisibility(View.GONE);
      this.monthTitleLayout.setVisibility(View.VISIBLE);
    }
    this.listView = (ListView) this.rootView.findViewById(IdRes.basedata_listview);
    this.monthAdapter = new MonthIncomeAdapter();
    this.yearAdapter = new YearIncomeAdapter();
    this.yearCompareAdapter = new YearCompareAdapter(this.activity, this.yearChartView);
    // A pick inside the compare list moves the year chart selection and repaints the list without
    // a full rebuild.
    this.yearCompareAdapter.setOnYearSelectListener(new YearCompareAdapter.OnYearSelectListener() {
      public void onYearSelected(int index) {
        MonthlyIncomeFragment.this.yearChartView.setSelectBarItem(index);
        MonthlyIncomeFragment.this.yearChartView.invalidate();
        MonthlyIncomeFragment.this.selectedYearIndex = index;
        MonthlyIncomeFragment.this.yearCompareAdapter.notifyDataSetChanged();
      }
    });
    // If data is already held, the month list is filled at once; otherwise it stays empty until a
    // rebuild.
    if (this.incomeData != null) {
      this.monthAdapter.setItems(this.incomeItems);
    }
    this.listView.setAdapter(this.monthAdapter);

    this.contentLayout = (LinearLayout) this.rootView.findViewById(IdRes.content_layout);
    this.noDataText = (TextView) this.rootView.findViewById(IdRes.no_data_text);
    // noDataText takes the LISTVIEW_NO_DATA text; the handler switches between it and
    // contentLayout.
    this.noDataText.setText(this.textProperties.getProperty("LISTVIEW_NO_DATA"));
    this.noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 16.0F));
    return this.rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops pending messages, so none reaches the views of the destroyed layout.
    this.uiHandler.removeCallbacksAndMessages(null);
  }

  /**
   * Replays a click on the saved tab. performClick runs the listener immediately, which requests
   * data when none is held or refills the list and posts a rebuild otherwise.
   */
  @Override
  public void onDataLoaded() {
    super.onDataLoaded();
    if (this.isIncomeTab) {
      this.incomeTabButton.performClick();
    } else {
      this.yearTabButton.performClick();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  /**
   * Stores stkID under the same key that restoreState reads back.
   */
  @Override
  public void saveState(Bundle outState) {
    super.saveState(outState);
    outState.putString("stkID", this.stkId);
  }

}
