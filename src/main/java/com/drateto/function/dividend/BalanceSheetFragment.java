/*
 * Shows a stock's balance-sheet data in three tabs: a trend chart (tabIndex 0), a ratio view
 * (tabIndex 1) and a data table (tabIndex 2). Each tab has a per-quarter or cumulative form and,
 * outside tab 0, a unit or percent form. Requests go out through PublishTelegram, by subscription
 * in simulated mode and by publish otherwise, and both reply callbacks parse the answer into
 * unitSheet or percentSheet, which serve as caches for the current stock. Every redraw goes
 * through the Handler as a HANDLER_UPDATE_DATA message, whose case reads tabIndex,
 * functionItemIndex, subjectPercentIndex and the three column indexes to pick what the chart,
 * ChartAdapter or ProfitLossAdapter shows. The choices are saved as preferences and restored in
 * restoreState, and onDataLoaded replays the current tab's button click to load data.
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
import com.drateto.variable.object.nativeafter.NativeBalanceSheet;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.chart.ChartView;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.util.ArrayList;
import java.util.Properties;

/**
 * 資產負債表
 */
public class BalanceSheetFragment extends NativePage {

    /**
     * Used as the log tag and as the prefix of every preference key this page owns, e.g.
     * "BalanceSheetFragmentupTabIndex", since getSimpleName gives the bare class name.
     */
    private static String TAG = BalanceSheetFragment.class.getSimpleName();
    /**
     * Gates the debug log lines; while it is false they are skipped.
     */
    private static boolean DEBUG = false;

    /**
     * Redraws the whole page from the sheet carried in msg.obj; a null obj shows the no-data text
     * instead.
     */
    private static final int HANDLER_UPDATE_DATA = 0;
    /**
     * Only toggles the trend area for showChart and refreshes the table adapter; no sheet is read.
     */
    private static final int HANDLER_UPDATE_VIEW = 1;
    /**
     * Pushes selectedLineIndex into both the chart and the chart list so both highlight the same
     * row.
     */
    private static final int HANDLER_UPDATE_LINE_STATUS = 2;

    private View rootView;

    /**
     * Shared by both adapters: tabs 0 and 1 put chartAdapter on it, tab 2 puts listAdapter on it.
     */
    private ListView listView;
    private ProfitLossAdapter listAdapter;
    private ChartAdapter chartAdapter;

    private DratetoButton btnIncome;
    private DratetoButton btnYear;
    private DratetoButton btnCash;
    private RelativeLayout iconBackground;
    private ImageView iconDiagramSwitch;

    private ListPopupWindow functionPopup;
    private ListPopupWindow subjectPopup;

    private TextView functionSpinnerText;
    private LinearLayout contentLayout;

    /**
     * Header of the table tab: itemSubject names the subject column, and itemQ1, itemQ2 and
     * itemQList label the three quarter columns chosen by item1Index, item2Index and item3Index.
     */
    private LinearLayout itemQListLayout;
    private LinearLayout listLayout;
    private View iconArrow;
    private TextView itemSubject;
    private TextView itemQ1;
    private TextView itemQ2;
    private TextView itemQList;

    private ChartView chartView;
    private LinearLayout trendLayout;

    /**
     * Both icon pairs are given bounds in onCreateView, because setCompoundDrawables sizes each
     * drawable by its own bounds.
     */
    private Drawable subjectIconOpen;
    private Drawable subjectIconClose;
    private Drawable iconOpen;
    private Drawable iconClose;

    /**
     * Popup for the season choice held in seasonIndex, which is stored under a preference key
     * shared with other pages.
     */
    private ListPopupWindow seasonPopup;
    private LinearLayout fourSeasonTitleLayout;
    private RelativeLayout seasonTitleLayout;
    private TextView seasonTitle;
    private View seasonArrowIcon;

    /**
     * Column titles above the chart: tab 0 shows titles one to five, and tab 1 shows only the
     * sixth and seventh.
     */
    private LinearLayout seasonContentTitleLayout;
    private TextView seasonContentTitle1;
    private TextView seasonContentTitle2;
    private TextView seasonContentTitle3;
    private TextView seasonContentTitle4;
    private TextView seasonContentTitle5;
    private TextView seasonContentTitle6;
    private RelativeLayout seasonTitle7Layout;
    private TextView seasonContentTitle7;

    private View fourSeasonEndArrow;

    /**
     * Row labels read from config and swapped by each tab button: STOCK_BALANCE_SHEET_PIC for tab
     * 0, STOCK_BALANCE_SHEET_RATE for tab 1 and STOCK_BALANCE_SHEET_LIST for tab 2.
     */
    private String[] tabItemNames;
    private String[] profitLossItemNames;
    private String[] percentSubjects;
    private String[] fourSeasonOptions;

    /**
     * Stock code sent with every request; it is "" when the selected item has no code.
     */
    private String stockId;
    /**
     * Season choice, read with an upper bound of 4 and handed to chartAdapter on each redraw.
     */
    protected int seasonIndex = 0;

    /**
     * Reset to 0 by every tab button.
     */
    private int selectedRow;
    /**
     * Positions, within the chosen quarter list, of the quarters shown in the three table columns.
     * They default to 0, 1 and 2, are stored under TAG-prefixed keys, and checkListSize pulls them
     * back into range.
     */
    private int item1Index = 0;
    private int item2Index = 1;
    private int item3Index = 2;

    /**
     * 0 selects unit data (request subtype "1") and 1 selects percent data (subtype "2"); 1 is the
     * largest value accepted when the preference is read.
     */
    private int defaultSubjectPercentIndex = 0;
    private int subjectPercentIndex;
    private int maxSubjectPercentIndex = 1;

    /**
     * 0 means per-quarter and 1 means cumulative, in the same order as the STOCK_PROFIT_LOSS_ITEM
     * names listed in the function popup.
     */
    private int defaultFunctionIndex = 0;
    private int functionItemIndex;
    private int maxFunctionIndex = 1;

    /**
     * When true, the trend area is hidden so the list fills the page; iconBackground toggles it,
     * and the value is saved.
     */
    private boolean showChart = false;
    private boolean defaultShowChart = false;

    /**
     * 0 is the trend chart, 1 the ratio view and 2 the data table; after restore, only the three
     * button click handlers write it.
     */
    private int tabIndex = 0;
    private int defaultTabIndex = 0;
    private int maxTabIndex = 2;
    /**
     * Row highlighted in both chart and list; -1 means none, and every tab, function or season
     * change resets it to -1.
     */
    private int selectedLineIndex = -1;

    /**
     * Caches for the current stock. Both are cleared when a new stock is selected, and a failed
     * exchangeCallback reply nulls the one that was requested.
     */
    private NativeBalanceSheet unitSheet;
    private NativeBalanceSheet percentSheet;
    // Mode of the last request sent: true for subtype "1" (unit), false for subtype "2" (percent).
    private boolean requestedUnit = true;
    /**
     * Last popup opened by a column header or the all button; it is null when the opener returned
     * none.
     */
    private PopupWindow detailPopup;

    // detail popup 關閉後，調整顯示的樣式
    PopupWindow.OnDismissListener popupDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            iconArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            itemQ1.setBackgroundColor(-15195867);
            itemQ2.setBackgroundColor(-15195867);
            itemQListLayout.setBackgroundColor(-15195867);
            itemQList.setBackgroundColor(-15195867);
            itemQ1.setTextColor(-6050126);
            itemQ2.setTextColor(-6050126);
            itemQList.setTextColor(-6050126);
        }
    };

    /**
     * Applied when the user picks new quarters in a detail popup; the array must hold at least
     * three entries, in column order.
     */
    SelectionCallback detailSelectListener = new SelectionCallback() {

        @Override
        public void onSelected(int[] viewIndexArray) {
            item1Index = viewIndexArray[0];
            item2Index = viewIndexArray[1];
            item3Index = viewIndexArray[2];

            // Saved so that restoreState brings the same quarters back on the next visit.
            putIntPref(TAG + "item1Index", item1Index);
            putIntPref(TAG + "item2Index", item2Index);
            putIntPref(TAG + "item3Index", item3Index);

            // Returns the headers to the idle look right away, with the same colors
            // popupDismissListener uses.
            iconArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            itemQ1.setBackgroundColor(-15195867);
            itemQ2.setBackgroundColor(-15195867);
            itemQListLayout.setBackgroundColor(-15195867);
            itemQList.setBackgroundColor(-15195867);
            itemQ1.setTextColor(-6050126);
            itemQ2.setTextColor(-6050126);
            itemQList.setTextColor(-6050126);

            // Redraws from the cached sheet of the current subject when there is one; otherwise it
            // asks the server, and the reply redraws through the callback. For example,
            // subjectPercentIndex 1 with percentSheet null sends a request.
            Message msg = handler.obtainMessage();
            if (subjectPercentIndex == 0 && unitSheet != null) {
                msg.obj = unitSheet;
                msg.what = HANDLER_UPDATE_DATA;
                handler.sendMessage(msg);
            } else if (subjectPercentIndex == 1 && percentSheet != null) {
                msg.obj = percentSheet;
                msg.what = HANDLER_UPDATE_DATA;
                handler.sendMessage(msg);
            } else {
                if (GlobalConfig.isSimulatedMode()) {
                    requestSheetSubscribed();
                } else {
                    requestSheetPublish();
                }
            }

        }
    };

    /**
     * Reply handler for the simulated-mode subscription. Every branch, timeout and failure
     * included, posts HANDLER_UPDATE_DATA; a message without obj makes the handler show the
     * no-data text.
     */
    private TelegramCallback sheetCallback = new TelegramCallback() {

        @Override
        public void onTimeout() {
            // A timeout leaves both caches as they were but still switches the page to the no-data
            // view.
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_DATA;
            handler.sendMessage(msg);
        }

        @Override
        public void onResponse(TelegramResponse telegramData) {
            // Hides the loading view before anything else, so it goes away on success and failure
            // alike.
            host.hideLoading();

            // Success needs type 0, code 0, and the text "000" found somewhere after the first
            // character of the content.
            if (telegramData.type == 0 && telegramData.code == 0
                    && new String(telegramData.content).indexOf("000") > 0) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);

                NativeBalanceSheet result;
                // Tab 0 always requests subtype "1", so its reply is parsed as unit data and
                // cached in unitSheet even while the percent subject is selected. Tabs 1 and 2
                // cache by subjectPercentIndex. The mode is the one recorded when the request was
                // sent by requestSheetSubscribed or requestSheetPublish, as in exchangeCallback.
                if (requestedUnit) {
                    // 單位
                    result = ParserTelegram.parseBalanceSheet(telegramData.content, true);
                    // Caching here lets later tab, function or season changes redraw without
                    // another request.
                    unitSheet = ParserTelegram.parseBalanceSheet(telegramData.content, true);
                } else {
                    // 比例(%)
                    result = ParserTelegram.parseBalanceSheet(telegramData.content, false);
                    percentSheet = ParserTelegram.parseBalanceSheet(telegramData.content, false);
                }

                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_DATA;
                // The freshly parsed sheet travels as obj; on tab 0 the handler swaps it for
                // unitSheet anyway.
                msg.obj = result;

                handler.sendMessage(msg);
            } else {
                // Failure keeps whatever is cached, shows the server's message, and the message
                // without obj shows the no-data view.
                ToastUtil.show(activity, telegramData.errorMessage);

                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_DATA;
                handler.sendMessage(msg);
            }
        }

    };

    /**
     * Reply handler for the publish path. It differs from sheetCallback in reading an exact result
     * code from rawBody, in dropping the requested cache on failure, and in not hiding the loading
     * view itself.
     */
    private TelegramCallback exchangeCallback = new TelegramCallback() {

        @Override
        public void onTimeout() {
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_DATA;
            handler.sendMessage(msg);
        }

        @Override
        public void onResponse(TelegramResponse telegramData) {
            // Turns rawBody into text so the result code can be read from it.
            String content = StockItemUtil.toContentString(telegramData.rawBody);
            String resultCode = ParserTelegram.parseResultCode(content);

            // Unlike sheetCallback, the result code must equal "000" exactly.
            if (telegramData.type == 0 && telegramData.code == 0 && resultCode.equals("000")) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);

                NativeBalanceSheet result;

                if (requestedUnit) {
                    // 單位
                    result = ParserTelegram.parseBalanceSheet(StockItemUtil.toContentString(telegramData.rawBody), true);
                    // Same caching as in sheetCallback, but parsed from rawBody rather than
                    // content.
                    unitSheet = ParserTelegram.parseBalanceSheet(StockItemUtil.toContentString(telegramData.rawBody), true);
                } else {
                    // 比例(%)
                    result = ParserTelegram.parseBalanceSheet(StockItemUtil.toContentString(telegramData.rawBody), false);
                    percentSheet = ParserTelegram.parseBalanceSheet(StockItemUtil.toContentString(telegramData.rawBody), false);
                }

                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_DATA;
                msg.obj = result;
                handler.sendMessage(msg);

            } else {
                // Dropping the cache of the mode that failed makes the next tab or selection
                // change request it again instead of redrawing old data.
                if (requestedUnit) {
                    // 單位
                    unitSheet = null;
                } else {
                    // 比例(%)
                    percentSheet = null;
                }

                // The toast comes after the cache is cleared, and the message after it redraws
                // with no data.
                ToastUtil.show(activity, telegramData.errorMessage);

                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_DATA;
                handler.sendMessage(msg);
            }
        }

    };

    /**
     * Built without a Looper, so it runs on the looper of the thread that creates the fragment.
     * Reply callbacks, popups, buttons and touches all send messages here to change the views.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_DATA:

                    // On tab 0, any non-null obj is replaced by unitSheet, which may itself be
                    // null and then falls through to the no-data branch.
                    Object obj = msg.obj;
                    // Tab 0 only shows unit data.
                    if (tabIndex == 0 && obj != null) obj = unitSheet;

                    if (obj != null) {
                        NativeBalanceSheet sheet = (NativeBalanceSheet) obj;

                        // First picks the visible header: the season-title row for tabs 0 and 1,
                        // or the column-pick header for tab 2; tabs 0 and 1 also differ in which
                        // titles show.
                        if (tabIndex == 0) {
                            fourSeasonTitleLayout.setVisibility(View.VISIBLE);
                            listLayout.setVisibility(View.GONE);
                            seasonContentTitleLayout.setBackgroundColor(-16184821);
                            seasonContentTitle1.setVisibility(View.VISIBLE);
                            seasonContentTitle2.setVisibility(View.VISIBLE);
                            seasonContentTitle3.setVisibility(View.VISIBLE);
                            seasonContentTitle4.setVisibility(View.VISIBLE);
                            seasonContentTitle5.setVisibility(View.VISIBLE);
                            seasonContentTitle6.setVisibility(View.GONE);
                            seasonTitle7Layout.setVisibility(View.GONE);

                        } else if (tabIndex == 1) {
                            fourSeasonTitleLayout.setVisibility(View.VISIBLE);
                            listLayout.setVisibility(View.GONE);
                            seasonContentTitleLayout.setBackgroundColor(-15195867);

                            seasonContentTitle1.setVisibility(View.GONE);
                            seasonContentTitle2.setVisibility(View.GONE);
                            seasonContentTitle3.setVisibility(View.GONE);
                            seasonContentTitle4.setVisibility(View.GONE);
                            seasonContentTitle5.setVisibility(View.GONE);
                            seasonContentTitle6.setVisibility(View.VISIBLE);
                            seasonTitle7Layout.setVisibility(View.VISIBLE);

                        } else {
                            fourSeasonTitleLayout.setVisibility(View.GONE);
                            listLayout.setVisibility(View.VISIBLE);
                        }

                        // Content is shown when either cache holds data, even when it is not the
                        // one this tab reads.
                        if (unitSheet == null && percentSheet == null) {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        } else {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                        }

                        // Keeps the spinner text in step with functionItemIndex, which the
                        // function popup may have just changed.
                        functionSpinnerText.setText(profitLossItemNames[functionItemIndex]);

                        // Tab 0 always charts unitSheet, which is non-null here because of the
                        // swap above.
                        if (tabIndex == 0) {
                            if (functionItemIndex == 0) {
                                // 逐季
                                chartView.setData(unitSheet.pic_unit_q, 0);
                                chartView.postInvalidate();
                                trendLayout.setVisibility(View.VISIBLE);

                            } else {
                                // 累季
                                chartView.setData(unitSheet.pic_total, 0);
                                chartView.postInvalidate();
                                trendLayout.setVisibility(View.VISIBLE);

                            }

                            chartView.setSelectLineIndex(selectedLineIndex);
                            chartAdapter.setSeasonIndex(seasonIndex);
                            // Tab 0 always labels the subject with the first entry and shows no
                            // arrow icon, because it offers no subject choice.
                            ViewUtil.setSubjectText(itemSubject, percentSubjects[0],
                                    (int) ViewUtil.getScreenWidth(activity) / 5, ViewUtil.dpToPx(activity, 12));
                            itemSubject.setCompoundDrawables(null, null, null, null);

                        } else if (tabIndex == 1) {
                            // On tab 1 the chart uses the sheet from msg.obj. Per-quarter data
                            // passes subjectPercentIndex + 1 as the second argument, e.g. 2 for
                            // percent, while cumulative data passes 0.
                            if (functionItemIndex == 0) {
                                // 逐季
                                chartView.setData(sheet.rate_unit_q, subjectPercentIndex + 1);
                                chartView.postInvalidate();
                                trendLayout.setVisibility(View.VISIBLE);

                            } else {
                                // 累季
                                chartView.setData(sheet.rate_total, 0);
                                chartView.postInvalidate();
                                trendLayout.setVisibility(View.VISIBLE);

                            }
                            chartAdapter.setSeasonIndex(seasonIndex);
                            chartView.setSelectLineIndex(selectedLineIndex);

                        } else {
                            // Tab 2 shows no chart; the header labels come from the chosen list
                            // once checkListSize has pulled the column indexes into range.
                            listLayout.setVisibility(View.VISIBLE);
                            fourSeasonTitleLayout.setVisibility(View.GONE);

                            if (functionItemIndex == 0) {
                                // 逐季
                                trendLayout.setVisibility(View.GONE);

                                // With an empty list the labels keep their previous text, "--" on
                                // a freshly built view.
                                if (checkListSize(sheet.list_unit_q)) {
                                    // Each label is the quarter field of the item at that column's
                                    // index.
                                    itemQ1.setText(sheet.list_unit_q.get(item1Index).quarter);
                                    itemQ2.setText(sheet.list_unit_q.get(item2Index).quarter);
                                    itemQList.setText(sheet.list_unit_q.get(item3Index).quarter);
                                }

                            } else {
                                // 累季
                                trendLayout.setVisibility(View.GONE);

                                if (checkListSize(sheet.list_total)) {
                                    itemQ1.setText(sheet.list_total.get(item1Index).quarter);
                                    itemQ2.setText(sheet.list_total.get(item2Index).quarter);
                                    itemQList.setText(sheet.list_total.get(item3Index).quarter);
                                }

                            }

                            // 調整標題
                            ViewUtil.setSubjectText(itemSubject, percentSubjects[subjectPercentIndex],
                                    (int) (ViewUtil.getScreenWidth(activity) / 6.0f), ViewUtil.dpToPx(activity, 12));
                            // The open icon marks the subject as switchable on this tab;
                            // itemSubject's click swaps in the close icon while the popup is up.
                            itemSubject.setCompoundDrawables(null, null, subjectIconOpen, null);
                            itemSubject.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));
                        }

                        // Fills the list for the current tab. Tab 0 puts unit items into
                        // chartAdapter; tab 1 picks the cache by subject, passing true through
                        // setItemsWithFlag for percent; tab 2 hands the whole sheet to
                        // listAdapter, which picks its own list.
                        if (tabIndex == 0 && unitSheet != null) {
                            listView.setAdapter(chartAdapter);
                            ArrayList<NativeProfitLossItem> list;

                            if (unitSheet != null) {
                                list = buildDisplayList(unitSheet);
                                chartAdapter.setItems(list);
                            }
                            // notifyDataSetInvalidated makes the list rebuild every row from the
                            // new items.
                            chartAdapter.notifyDataSetInvalidated();

                        } else if (tabIndex == 1) {
                            listView.setAdapter(chartAdapter);
                            ArrayList<NativeProfitLossItem> list;

                            // If the cache for the chosen subject is null, the adapter keeps its
                            // earlier items.
                            if (subjectPercentIndex == 0 && unitSheet != null) {
                                list = buildDisplayList(unitSheet);
                                chartAdapter.setItems(list);

                            } else if (subjectPercentIndex == 1 && percentSheet != null) {
                                list = buildDisplayList(percentSheet);
                                chartAdapter.setItemsWithFlag(list, true);
                            }

                            chartAdapter.notifyDataSetInvalidated();

                        } else if (tabIndex == 2) {
                            // 清單
                            if (subjectPercentIndex == 0 && unitSheet != null) {
                                listAdapter.setSheet(unitSheet);

                            } else if (subjectPercentIndex == 1 && percentSheet != null) {
                                listAdapter.setSheet(percentSheet);
                            }

                            listAdapter.notifyDataSetInvalidated();
                        }

                        // showChart overrides the visibility set above, so the trend area stays
                        // hidden in list-only mode.
                        if (showChart) {
                            trendLayout.setVisibility(View.GONE);
                        }

                    } else {
                        // Reached when obj is null: after a failed or timed-out reply, a popup
                        // choice with no cache, or tab 0 without unitSheet.
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }

                    break;

                case HANDLER_UPDATE_VIEW:
                    // Runs after the chart/list toggle and reloads no data.
                    if (showChart) {
                        trendLayout.setVisibility(View.GONE);
                    } else {
                        trendLayout.setVisibility(View.VISIBLE);
                    }

                    listAdapter.notifyDataSetChanged();
                    break;

                case HANDLER_UPDATE_LINE_STATUS:

                    // Row and bar highlights both follow selectedLineIndex, and setSelection
                    // scrolls the list to that row.
                    chartAdapter.setSelectedLine(selectedLineIndex);
                    chartAdapter.notifyDataSetInvalidated();
                    listView.setSelection(selectedLineIndex);

                    chartView.setSelectBarItem(selectedLineIndex);
                    chartView.invalidate();
                    break;

                default:
                    // Unknown codes are reported as unhandled to the Handler.
                    return false;
            }

            return true;

        }
    });


    /**
     * Returns false for an empty list so callers skip the labels; otherwise any column index at or
     * past the end is pulled back and saved. For example, with size 2 and indexes 0, 1, 2 the
     * third becomes min(2, 1) = 1, so two columns show the same quarter.
     */
    private boolean checkListSize(ArrayList<NativeProfitLossItem> list) {
        if (list.size() == 0) {
            return false;
        }

        if (list.size() <= item1Index) {
            item1Index = Math.min(0, list.size()-1);
            putIntPref(TAG + "item1Index", item1Index);
        }

        if (list.size() <= item2Index) {
            item2Index = Math.min(1, list.size()-1);
            putIntPref(TAG + "item2Index", item2Index);
        }

        if (list.size() <= item3Index) {
            item3Index = Math.min(2, list.size()-1);
            putIntPref(TAG + "item3Index", item3Index);
        }

        return true;
    }


    /**
     * Simulated-mode request. Tab 0 always asks for subtype "1"; other tabs ask for
     * subjectPercentIndex + 1, so tab 1 with percent selected gives "2".
     */
    private void requestSheetSubscribed() {
        String index = String.valueOf(subjectPercentIndex + 1);
        String subtype = tabIndex == 0 ? "1" : index;
        // Set before sending, because sheetCallback reads it to choose the parse mode when the
        // reply arrives.
        requestedUnit = subtype.equals("1");

        // The request names the "SpNewAsset" service with stockId and the subtype.
        String content = RequestBuilder.getInstance().buildSubscribeRequest("SpNewAsset", stockId, subtype);
        int errorCode = PublishTelegram.getInstance().subscribe(content, sheetCallback);

        // A negative code means nothing was sent, so the loading view is hidden here, since no
        // reply will come to hide it.
        if (errorCode < 0) {
            ToastUtil.show(activity, getResourceText(errorCode));
            host.hideLoading();
        }
    }


    /**
     * Publish-mode twin of requestSheetSubscribed; it uses the same subtype rule and gets its
     * answer through exchangeCallback.
     */
    private void requestSheetPublish() {
        String index = String.valueOf(subjectPercentIndex + 1);
        String subtype = tabIndex == 0 ? "1" : index;
        // Recorded for exchangeCallback in the same way.
        requestedUnit = subtype.equals("1");

        String content = RequestBuilder.getInstance().buildPublishRequest("SpNewAsset", stockId, subtype);
        int errorCode = PublishTelegram.getInstance().publish("S", content, exchangeCallback);

        // On failure only a toast is shown here.
        if (errorCode < 0) {
            ToastUtil.show(activity, getResourceText(errorCode));
        }
    }


    /**
     * Called when another stock is chosen. Both caches are dropped so that the next tab click or
     * onDataLoaded fetches data for the new stock.
     */
    @Override
    public void onItemSelected2(STKItem stkItem) {
        super.onItemSelected2(stkItem);

        if (DEBUG) {
            Log.d(TAG, "setSTKItem");
        }

        unitSheet = null;
        percentSheet = null;
        // an update posted for the dropped sheets would draw tab 0 from the cleared unitSheet; the
        // next request's answer draws the page
        handler.removeMessages(HANDLER_UPDATE_DATA);

        // A null code leaves stockId empty, and that empty value is still sent with later
        // requests.
        String code = stkItem.code;
        if (code != null) {
            stockId = code;
        } else {
            stockId = "";
        }
    }


    /**
     * Runs before onCreateView reads these fields. On the first visit stkID comes from the
     * fragment arguments, defaulting to ""; a recreated page takes it from the bundle written by
     * saveState.
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        if (savedInstanceState == null) {
            // 第一次進入
            Bundle bundle = getArguments();
            stockId = bundle.getString("stkID", "");

        } else {
            stockId = savedInstanceState.getString("stkID");
        }

        // This key has no TAG prefix, so the season choice is shared with any other page that
        // reads the same key.
        final String FOUR_SEASON_TIME_INDEX = "commonFourSeasonTimeIndex";

        // Each value falls back to its default field, and the max fields supply the upper bound
        // passed with each read.
        showChart = getBooleanPref(TAG + "isShowChart", defaultShowChart);
        tabIndex = getIntPrefLimited(TAG + "upTabIndex", defaultTabIndex, maxTabIndex);
        functionItemIndex = getIntPrefLimited(TAG + "selectFunctionItemIndex", defaultFunctionIndex, maxFunctionIndex);
        subjectPercentIndex = getIntPrefLimited(TAG + "changeSubjectPercent", defaultSubjectPercentIndex, maxSubjectPercentIndex);
        seasonIndex = getIntPrefLimited(FOUR_SEASON_TIME_INDEX, 0, 4);
        // Column indexes are read without a bound; checkListSize and the table adapter reconcile
        // them with the real list size.
        item1Index = getIntPref(TAG + "item1Index", 0);
        item2Index = getIntPref(TAG + "item2Index", 1);
        item3Index = getIntPref(TAG + "item3Index", 2);
    }


    /**
     * Builds every view, popup and listener but sends no request; data arrives when onDataLoaded
     * clicks a tab button. The restored tab, function, subject and chart-mode fields must already
     * be set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);

        int width = (int) ViewUtil.getScreenWidth(activity) / 5;

        // Comma-separated config lists; in percentSubjects, index 0 is units and index 1 is
        // percent, matching subjectPercentIndex.
        percentSubjects = configProperties.getProperty("STOCK_PERCENT_SUBJECT", "").split(",");
        tabItemNames = configProperties.getProperty("STOCK_BALANCE_SHEET_PIC", "").split(",");

        rootView = inflater.inflate(LayoutIds.native_balance_sheet_layout, container, false);

        rootView.setBackgroundColor(-15657962);

        // Four equal button widths after a 30dp margin and 10px. For example, on a 1080px screen
        // where 30dp is 90px: (1080 - 90 - 10) / 4 = 245px.
        int btnwidth = (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 30) - 10.0f) / 4;
        LinearLayout tabLayout = (LinearLayout) rootView.findViewById(IdRes.tab_layout);
        tabLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);

        functionSpinnerText = (TextView) rootView.findViewById(IdRes.spinner_item_text);

        functionSpinnerText.getLayoutParams().width = btnwidth;
        functionSpinnerText.setTextColor(-1973791);
        functionSpinnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
        functionSpinnerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        iconOpen = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        iconOpen.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 12));
        iconClose = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        iconClose.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 12));

        // Popup for the per-quarter/cumulative choice, half the screen wide and anchored to the
        // spinner text.
        functionPopup = new ListPopupWindow(activity);
        functionPopup.setWidth((int) ViewUtil.getScreenWidth(activity) * 1 / 2);
        functionPopup.setModal(true);
        functionPopup.setAnchorView(functionSpinnerText);
        functionPopup.setHorizontalOffset((int) ViewUtil.dpToPx(activity, 12));

        // functionItemIndex, 0 or 1, indexes this array both here and in the handler.
        profitLossItemNames = configProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "").split(",");
        functionSpinnerText.setText(profitLossItemNames[functionItemIndex]);
        functionSpinnerText.setCompoundDrawables(null, null, null, null);

        functionPopup.setAdapter(new OptionPopupAdapter(profitLossItemNames, true));

        // When the popup closes, the spinner text gets the open icon.
        functionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                functionSpinnerText.setCompoundDrawables(null, null, iconOpen, null);
            }
        });

        //多頁籤表格
        LinearLayout tabItem = (LinearLayout) rootView.findViewById(IdRes.quarter_item);
        // Button to tab mapping: btnIncome is tab 0, btnCash tab 1 and btnYear tab 2.
        btnIncome = (DratetoButton) rootView.findViewById(IdRes.the_income);
        btnYear = (DratetoButton) rootView.findViewById(IdRes.the_year);

        btnIncome.setText("走勢圖");
        btnIncome.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
        btnIncome.getLayoutParams().width = btnwidth;
        btnIncome.setTextColor(-1973791);
        btnIncome.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
        // Tab 0, the trend chart. Besides the button looks, it clears the row selection, saves the
        // tab, and shows cached unit data or else sends a request.
        btnIncome.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btnIncome.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                btnIncome.setTextColor(-1973791);
                btnYear.setTextColor(-6050126);
                btnYear.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                btnCash.setTextColor(-6050126);
                btnCash.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                // iconBackground, the chart/list toggle, is visible on tabs 0 and 1; on tab 2 it
                // is invisible but still takes its space.
                iconBackground.setVisibility(View.VISIBLE);

                selectedRow = 0;
                tabIndex = 0;
                putIntPref(TAG + "upTabIndex", tabIndex);
                selectedLineIndex = -1;

                itemSubject.setBackgroundColor(-16184821);

                // Row labels must change before the redraw so the adapters draw this tab's names.
                tabItemNames = configProperties.getProperty("STOCK_BALANCE_SHEET_PIC", "").split(",");
                // The list switches adapter here, and the handler sets chartAdapter again when it
                // redraws.
                listView.setAdapter(chartAdapter);

                // 有快取資料時直接顯示，否則重新查詢
                Message msg = handler.obtainMessage();
                // Only unit data is looked up. With the percent subject selected, a request goes
                // out even when unitSheet is filled, and it asks for subtype "1".
                if (subjectPercentIndex == 0 && unitSheet != null) {
                    msg.obj = unitSheet;
                    msg.what = HANDLER_UPDATE_DATA;
                    handler.sendMessage(msg);

                } else {
                    if (GlobalConfig.isSimulatedMode()) {
                        requestSheetSubscribed();
                    } else {
                        requestSheetPublish();
                    }
                }
            }
        });

        btnYear.setText("資料表");
        btnYear.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
        btnYear.setTextColor(-6050126);
        btnYear.getLayoutParams().width = btnwidth;
        btnYear.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        // Tab 2, the data table, uses listAdapter and the table row labels; the cache lookup
        // follows subjectPercentIndex.
        btnYear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btnYear.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                btnYear.setTextColor(-1973791);
                btnIncome.setTextColor(-6050126);
                btnIncome.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                btnCash.setTextColor(-6050126);
                btnCash.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                iconBackground.setVisibility(View.INVISIBLE);

                selectedRow = 0;
                tabIndex = 2;
                putIntPref(TAG + "upTabIndex", tabIndex);
                selectedLineIndex = -1;

                itemSubject.setBackgroundColor(-15195867);

                // Replaces the row labels before the redraw so ProfitLossAdapter draws the table's
                // subject names.
                tabItemNames = configProperties.getProperty("STOCK_BALANCE_SHEET_LIST", "").split(",");

                listView.setAdapter(listAdapter);
                Message msg = handler.obtainMessage();

                // Uses whichever cache matches the subject, or else requests it.
                if (subjectPercentIndex == 0 && unitSheet != null) {
                    // 單位
                    msg.obj = unitSheet;
                    msg.what = HANDLER_UPDATE_DATA;
                    handler.sendMessage(msg);

                } else if (subjectPercentIndex == 1 && percentSheet != null) {
                    // 比例
                    msg.obj = percentSheet;
                    msg.what = HANDLER_UPDATE_DATA;
                    handler.sendMessage(msg);

                } else {
                    if (GlobalConfig.isSimulatedMode()) {
                        requestSheetSubscribed();
                    } else {
                        requestSheetPublish();
                    }
                }
            }
        });

        btnCash = (DratetoButton) rootView.findViewById(IdRes.the_cash);
        btnCash.setText("變現比");
        btnCash.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
        btnCash.setTextColor(-6050126);
        btnCash.getLayoutParams().width = btnwidth;
        btnCash.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        // Tab 1, the ratio view. It does not set the adapter here; the handler puts chartAdapter
        // on the list when data is shown.
        btnCash.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btnCash.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                btnCash.setTextColor(-1973791);

                btnIncome.setTextColor(-6050126);
                btnIncome.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                btnYear.setTextColor(-6050126);
                btnYear.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                iconBackground.setVisibility(View.VISIBLE);

                selectedRow = 0;
                tabIndex = 1;
                putIntPref(TAG + "upTabIndex", tabIndex);
                selectedLineIndex = -1;

                itemSubject.setBackgroundColor(-15195867);
                // Tab 1 row names carry a bracketed part that ProfitLossAdapter splits off at "(".
                tabItemNames = configProperties.getProperty("STOCK_BALANCE_SHEET_RATE", "").split(",");

                Message msg = handler.obtainMessage();
                if (subjectPercentIndex == 0 && unitSheet != null) {
                    // 單位
                    msg.obj = unitSheet;
                    msg.what = HANDLER_UPDATE_DATA;
                    handler.sendMessage(msg);

                } else if (subjectPercentIndex == 1 && percentSheet != null) {
                    // 比例
                    msg.obj = percentSheet;
                    msg.what = HANDLER_UPDATE_DATA;
                    handler.sendMessage(msg);

                } else {
                    if (GlobalConfig.isSimulatedMode()) {
                        requestSheetSubscribed();
                    } else {
                        requestSheetPublish();
                    }
                }
            }
        });

        // Opens the full financial detail for this stock under its page key, and the returned
        // popup replaces detailPopup.
        DratetoButton btnLong = (DratetoButton) rootView.findViewById(IdRes.the_all);
        btnLong.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 30);
        btnLong.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
        Properties pro = getTextProperties(activity);
        btnLong.setText(pro.getProperty("BTN_ALL"));
        btnLong.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
        btnLong.setTextColor(-6050126);
        btnLong.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                detailPopup = ActivityNavigator.openFinancialDetail(activity, stockId, "Stockinfo_financial_balance_sheet");

            }
        });

        // Switches between chart-plus-list and list only.
        iconBackground = (RelativeLayout) rootView.findViewById(IdRes.icon_background);
        iconBackground.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 30);
        iconBackground.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
        iconBackground.setBackgroundColor(-13880779);

        iconDiagramSwitch = (ImageView) rootView.findViewById(IdRes.icon_diagram_list_switch);
        iconDiagramSwitch.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);
        iconDiagramSwitch.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 12);

        // The icon shows the mode a tap will switch to.
        if (showChart) {
            iconDiagramSwitch.setImageResource(DrawableRes.b_btn_swlist_small_n);
        } else {
            iconDiagramSwitch.setImageResource(DrawableRes.b_btn_swchart_small_n);
        }

        iconBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is flipped and saved before the redraw message is sent, so
                // HANDLER_UPDATE_VIEW reads the new value.
                showChart = !showChart;

                putBooleanPref(TAG + "isShowChart", showChart);

                // runOnUiThread runs the block at once when called on the UI thread, as it is
                // inside a click.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (showChart) {
                            iconDiagramSwitch.setImageResource(DrawableRes.b_btn_swlist_small_n);
                        } else {
                            iconDiagramSwitch.setImageResource(DrawableRes.b_btn_swchart_small_n);
                        }

                        handler.sendEmptyMessage(HANDLER_UPDATE_VIEW);
                    }
                });

            }
        });

        // Gives the buttons the restored tab's look without clicking, so no request goes out while
        // views are still being built; onDataLoaded clicks later.
        if (tabIndex == 0) {
            btnIncome.setTextColor(-1973791);
            btnIncome.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            btnCash.setTextColor(-6050126);
            btnCash.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            btnYear.setTextColor(-6050126);
            btnYear.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            iconBackground.setVisibility(View.VISIBLE);

        } else if (tabIndex == 1) {
            btnIncome.setTextColor(-6050126);
            btnIncome.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            btnCash.setTextColor(-1973791);
            btnCash.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            btnYear.setTextColor(-6050126);
            btnYear.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            iconBackground.setVisibility(View.VISIBLE);

        } else if (tabIndex == 2) {
            btnIncome.setTextColor(-6050126);
            btnIncome.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            btnCash.setTextColor(-6050126);
            btnCash.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            btnYear.setTextColor(-1973791);
            btnYear.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            iconBackground.setVisibility(View.INVISIBLE);
        }

        //資料表表頭-排列選項
        listLayout = (LinearLayout) rootView.findViewById(IdRes.list_item);

        // 18dp / 2 gives a square half the header height; for example, 54px / 2 = 27px.
        iconArrow = rootView.findViewById(IdRes.icon_arrow);
        iconArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
        iconArrow.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18) / 2;
        iconArrow.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 18) / 2;

        itemSubject = (TextView) rootView.findViewById(IdRes.item_subject);
        itemSubject.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        itemSubject.setTextColor(-8946047);

        itemQ1 = (TextView) rootView.findViewById(IdRes.item_q1);
        itemQ1.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        itemQ1.setText("--");
        itemQ1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
        itemQ1.setTextColor(-8946047);

        itemQ2 = (TextView) rootView.findViewById(IdRes.item_q2);
        itemQ2.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        itemQ2.setText("--");
        itemQ2.setTextColor(-8946047);
        itemQ2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));

        itemQListLayout = (LinearLayout) rootView.findViewById(IdRes.item_q_list_layout);
        itemQList = (TextView) rootView.findViewById(IdRes.item_q_list);
        itemQList.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        itemQList.setText("--");
        itemQList.setTextColor(-8946047);
        itemQList.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));

        // Third column header. A tap opens a detail popup over the list that the current tab,
        // function and subject show, passing the three current indexes; detailSelectListener
        // receives the new choice.
        itemQList.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The int after the list tells showDetailPopup which column was tapped: 0 for
                // itemQ1, 1 for itemQ2, 2 for itemQList. Nothing opens until the sheet for the
                // current subject is loaded, since its lists are read directly.
                int[] viewIndexArray = {item1Index, item2Index, item3Index};
                if ((subjectPercentIndex == 0 ? unitSheet : percentSheet) == null) return;

                // Each sheet holds six lists, one per tab and function pair; the final else also
                // covers tab 2 with cumulative data.
                if (subjectPercentIndex == 0) {
                    // 單位
                    if (tabIndex == 0 && functionItemIndex == 0) {
                        // 走勢-逐季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                unitSheet.pic_unit_q, viewIndexArray, 2,
                                detailSelectListener);

                    } else if (tabIndex == 0 && functionItemIndex == 1) {
                        // 走勢-累季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                unitSheet.pic_total, viewIndexArray, 2,
                                detailSelectListener);

                    } else if (tabIndex == 1 && functionItemIndex == 0) {
                        // 變現比-逐季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                unitSheet.rate_unit_q, viewIndexArray, 2,
                                detailSelectListener);

                    } else if (tabIndex == 1 && functionItemIndex == 1) {
                        // 變現比-累季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                unitSheet.rate_total, viewIndexArray, 2,
                                detailSelectListener);

                    } else if (tabIndex == 2 && functionItemIndex == 0) {
                        // 資料表-逐季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                unitSheet.list_unit_q, viewIndexArray, 2,
                                detailSelectListener);

                    } else {
                        // 資料表-累季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                unitSheet.list_total, viewIndexArray, 2,
                                detailSelectListener);
                    }

                } else {
                    // 比例
                    if (tabIndex == 0 && functionItemIndex == 0) {
                        // 走勢-逐季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                percentSheet.pic_unit_q, viewIndexArray, 2,
                                detailSelectListener);

                    } else if (tabIndex == 0 && functionItemIndex == 1) {
                        // 走勢-累季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                percentSheet.pic_total, viewIndexArray, 2,
                                detailSelectListener);

                    } else if (tabIndex == 1 && functionItemIndex == 0) {
                        // 變現比-逐季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                percentSheet.rate_unit_q, viewIndexArray, 2,
                                detailSelectListener);

                    } else if (tabIndex == 1 && functionItemIndex == 1) {
                        // 變現比-累季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                percentSheet.rate_total, viewIndexArray, 2,
                                detailSelectListener);

                    } else if (tabIndex == 2 && functionItemIndex == 0) {
                        // 資料表-逐季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                percentSheet.list_unit_q, viewIndexArray, 2,
                                detailSelectListener);

                    } else {
                        // 資料表-累季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                percentSheet.list_total, viewIndexArray, 2,
                                detailSelectListener);
                    }
                }

                // A popup opened: this column and the arrow are marked active, and
                // popupDismissListener undoes it on close.
                if (detailPopup != null) {
                    detailPopup.setOnDismissListener(popupDismissListener);

                    itemQListLayout.setBackgroundColor(-15954993);
                    itemQList.setBackgroundColor(-15954993);
                    itemQList.setTextColor(-1973791);
                    iconArrow.setBackgroundResource(DrawableRes.b_btn_more_small_p);
                }

            }
        });

        // First column header: the same flow as the third column, with column 0.
        itemQ1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                int[] viewIndexArray = {item1Index, item2Index, item3Index};
                if ((subjectPercentIndex == 0 ? unitSheet : percentSheet) == null) return;

                if (subjectPercentIndex == 0) {
                    // 單位
                    if (tabIndex == 0 && functionItemIndex == 0) {
                        // 走勢-逐季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                unitSheet.pic_unit_q, viewIndexArray, 0,
                                detailSelectListener);

                    } else if (tabIndex == 0 && functionItemIndex == 1) {
                        // 走勢-累季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                unitSheet.pic_total, viewIndexArray, 0,
                                detailSelectListener);

                    } else if (tabIndex == 1 && functionItemIndex == 0) {
                        // 變現比-逐季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                unitSheet.rate_unit_q, viewIndexArray, 0,
                                detailSelectListener);

                    } else if (tabIndex == 1 && functionItemIndex == 1) {
                        // 變現比-累季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                unitSheet.rate_total, viewIndexArray, 0,
                                detailSelectListener);

                    } else if (tabIndex == 2 && functionItemIndex == 0) {
                        // 資料表-逐季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                unitSheet.list_unit_q, viewIndexArray, 0,
                                detailSelectListener);

                    } else {
                        // 資料表-累季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                unitSheet.list_total, viewIndexArray, 0,
                                detailSelectListener);
                    }

                } else {
                    // 比例
                    if (tabIndex == 0 && functionItemIndex == 0) {
                        // 走勢-逐季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                percentSheet.pic_unit_q, viewIndexArray, 0,
                                detailSelectListener);

                    } else if (tabIndex == 0 && functionItemIndex == 1) {
                        // 走勢-累季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                percentSheet.pic_total, viewIndexArray, 0,
                                detailSelectListener);

                    } else if (tabIndex == 1 && functionItemIndex == 0) {
                        // 變現比-逐季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                percentSheet.rate_unit_q, viewIndexArray, 0,
                                detailSelectListener);

                    } else if (tabIndex == 1 && functionItemIndex == 1) {
                        // 變現比-累季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                percentSheet.rate_total, viewIndexArray, 0,
                                detailSelectListener);

                    } else if (tabIndex == 2 && functionItemIndex == 0) {
                        // 資料表-逐季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                percentSheet.list_unit_q, viewIndexArray, 0,
                                detailSelectListener);

                    } else {
                        // 資料表-累季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                percentSheet.list_total, viewIndexArray, 0,
                                detailSelectListener);
                    }
                }

                // Only this column is highlighted, along with the arrow.
                if (detailPopup != null) {
                    detailPopup.setOnDismissListener(popupDismissListener);
                    itemQ1.setBackgroundColor(-15954993);
                    itemQ1.setTextColor(-1973791);
                    iconArrow.setBackgroundResource(DrawableRes.b_btn_more_small_p);
                }

            }
        });

        // Second column header: the same flow, with column 1.
        itemQ2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                int[] viewIndexArray = {item1Index, item2Index, item3Index};
                if ((subjectPercentIndex == 0 ? unitSheet : percentSheet) == null) return;

                if (subjectPercentIndex == 0) {
                    // 單位
                    if (tabIndex == 0 && functionItemIndex == 0) {
                        // 走勢-逐季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                unitSheet.pic_unit_q, viewIndexArray, 1,
                                detailSelectListener);

                    } else if (tabIndex == 0 && functionItemIndex == 1) {
                        // 走勢-累季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                unitSheet.pic_total, viewIndexArray, 1,
                                detailSelectListener);

                    } else if (tabIndex == 1 && functionItemIndex == 0) {
                        // 變現比-逐季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                unitSheet.rate_unit_q, viewIndexArray, 1,
                                detailSelectListener);

                    } else if (tabIndex == 1 && functionItemIndex == 1) {
                        // 變現比-累季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                unitSheet.rate_total, viewIndexArray, 1,
                                detailSelectListener);

                    } else if (tabIndex == 2 && functionItemIndex == 0) {
                        // 資料表-逐季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                unitSheet.list_unit_q, viewIndexArray, 1,
                                detailSelectListener);

                    } else {
                        // 資料表-累季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                unitSheet.list_total, viewIndexArray, 1,
                                detailSelectListener);
                    }

                } else {
                    // 比例
                    if (tabIndex == 0 && functionItemIndex == 0) {
                        // 走勢-逐季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                percentSheet.pic_unit_q, viewIndexArray, 1,
                                detailSelectListener);

                    } else if (tabIndex == 0 && functionItemIndex == 1) {
                        // 走勢-累季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                percentSheet.pic_total, viewIndexArray, 1,
                                detailSelectListener);

                    } else if (tabIndex == 1 && functionItemIndex == 0) {
                        // 變現比-逐季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                percentSheet.rate_unit_q, viewIndexArray, 1,
                                detailSelectListener);

                    } else if (tabIndex == 1 && functionItemIndex == 1) {
                        // 變現比-累季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                percentSheet.rate_total, viewIndexArray, 1,
                                detailSelectListener);

                    } else if (tabIndex == 2 && functionItemIndex == 0) {
                        // 資料表-逐季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                percentSheet.list_unit_q, viewIndexArray, 1,
                                detailSelectListener);

                    } else {
                        // 資料表-累季
                        detailPopup = ActivityNavigator.showDetailPopup(activity, host, config,
                                percentSheet.list_total, viewIndexArray, 1,
                                detailSelectListener);
                    }
                }

                if (detailPopup != null) {
                    detailPopup.setOnDismissListener(popupDismissListener);
                    itemQ2.setBackgroundColor(-15954993);
                    itemQ2.setTextColor(-1973791);
                    iconArrow.setBackgroundResource(DrawableRes.b_btn_more_small_p);
                }

            }
        });

        // Every column starts in the idle look that popupDismissListener restores.
        itemQ1.setBackgroundColor(-15195867);
        itemQ2.setBackgroundColor(-15195867);
        itemQListLayout.setBackgroundColor(-15195867);
        itemQList.setBackgroundColor(-15195867);

        //四季表格標題
        fourSeasonTitleLayout = (LinearLayout) rootView.findViewById(IdRes.four_season_title_layout);
        fourSeasonTitleLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);

        seasonTitleLayout = (RelativeLayout) rootView.findViewById(IdRes.season_title_layout);
        seasonTitle = (TextView) rootView.findViewById(IdRes.season_title);
        seasonArrowIcon = rootView.findViewById(IdRes.four_season_time_arrow_icon);
        seasonArrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
        seasonArrowIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 8);
        seasonArrowIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 8);
        // Opens the season popup and presses the arrow; the popup's dismiss listener releases the
        // arrow.
        seasonTitleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                seasonPopup.show();
                seasonArrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
            }
        });

        seasonContentTitleLayout = (LinearLayout) rootView.findViewById(IdRes.season_content_title_layout);
        // One color per title, in title order one to seven.
        int[] colors1 = {-15954993, -5651437, -20736, -8761180, -1618885, -20736, -15954993};
        seasonContentTitle1 = (TextView) rootView.findViewById(IdRes.season_content_title1);
        ViewUtil.setSeasonTitleText(seasonContentTitle1, "股東權益", seasonContentTitle1.getWidth(), ViewUtil.dpToPx(activity, 12), colors1[0]);
        seasonContentTitle2 = (TextView) rootView.findViewById(IdRes.season_content_title2);
        ViewUtil.setSeasonTitleText(seasonContentTitle2, "負債", seasonContentTitle2.getWidth(), ViewUtil.dpToPx(activity, 12), colors1[1]);
        seasonContentTitle3 = (TextView) rootView.findViewById(IdRes.season_content_title3);
        ViewUtil.setSeasonTitleText(seasonContentTitle3, "資產", seasonContentTitle3.getWidth(), ViewUtil.dpToPx(activity, 12), colors1[2]);
        seasonContentTitle4 = (TextView) rootView.findViewById(IdRes.season_content_title4);
        ViewUtil.setSeasonTitleText(seasonContentTitle4, "流動資產", seasonContentTitle3.getWidth(), ViewUtil.dpToPx(activity, 12), colors1[3]);
        seasonContentTitle5 = (TextView) rootView.findViewById(IdRes.season_content_title5);
        ViewUtil.setSeasonTitleText(seasonContentTitle5, "流動負債", seasonContentTitle3.getWidth(), ViewUtil.dpToPx(activity, 12), colors1[4]);
        seasonContentTitle6 = (TextView) rootView.findViewById(IdRes.season_content_title6);
        ViewUtil.setSeasonTitleText(seasonContentTitle6, "現金佔流動資產比", seasonContentTitle6.getWidth(), ViewUtil.dpToPx(activity, 12), colors1[5]);
        seasonTitle7Layout = (RelativeLayout) rootView.findViewById(IdRes.season_content_title7_layout);
        seasonContentTitle7 = (TextView) rootView.findViewById(IdRes.season_content_title7);
        ViewUtil.setSeasonTitleText(seasonContentTitle7, "應收票據及帳款佔比", seasonContentTitle7.getWidth(), ViewUtil.dpToPx(activity, 12), colors1[6]);

        fourSeasonEndArrow = rootView.findViewById(IdRes.four_season_end_arrow_icon);
        fourSeasonEndArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
        fourSeasonEndArrow.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 8);
        fourSeasonEndArrow.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 8);

        // Uses the same header visibility rules as the handler, so the first frame matches the
        // restored tab before data arrives.
        if (tabIndex == 0) {
            fourSeasonTitleLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            seasonContentTitleLayout.setBackgroundColor(-16184821);

            seasonContentTitle1.setVisibility(View.VISIBLE);
            seasonContentTitle2.setVisibility(View.VISIBLE);
            seasonContentTitle3.setVisibility(View.VISIBLE);
            seasonContentTitle4.setVisibility(View.VISIBLE);
            seasonContentTitle5.setVisibility(View.VISIBLE);
            seasonContentTitle6.setVisibility(View.GONE);
            seasonTitle7Layout.setVisibility(View.GONE);

        } else if (tabIndex == 1) {
            fourSeasonTitleLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            seasonContentTitleLayout.setBackgroundColor(-15195867);

            seasonContentTitle1.setVisibility(View.GONE);
            seasonContentTitle2.setVisibility(View.GONE);
            seasonContentTitle3.setVisibility(View.GONE);
            seasonContentTitle4.setVisibility(View.GONE);
            seasonContentTitle5.setVisibility(View.GONE);
            seasonContentTitle6.setVisibility(View.VISIBLE);
            seasonTitle7Layout.setVisibility(View.VISIBLE);

        } else {
            fourSeasonTitleLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }

        // On tab 1, tapping the title row opens the subject popup under seasonTitle, shifted by
        // 60% of the screen, e.g. 648px on a 1080px screen.
        seasonContentTitleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex == 1) {
                    // subjectPopup is assigned further down; this listener only reads it on a tap,
                    // after onCreateView has finished.
                    subjectPopup.setAnchorView(seasonTitle);
                    int seaonWidth = (int) (ViewUtil.getScreenWidth(activity) * 0.6);
                    subjectPopup.setHorizontalOffset(seaonWidth);
                    subjectPopup.show();
                    fourSeasonEndArrow.setBackgroundResource(DrawableRes.b_btn_more_small_p);
                }
            }
        });

        //四季選項
        fourSeasonOptions = configProperties.getProperty("FOUR_SEASON_TIME_SELECT_CONTENT", "").split(",");
        // A quarter of the screen wide; SeasonPopupAdapter highlights the row at seasonIndex.
        seasonPopup = new ListPopupWindow(activity);
        seasonPopup.setWidth((int) ViewUtil.getScreenWidth(activity) * 1 / 4);
        seasonPopup.setModal(true);
        seasonPopup.setAnchorView(seasonTitle);
        seasonPopup.setHorizontalOffset((int) ViewUtil.dpToPx(activity, 12));
        seasonPopup.setAdapter(new SeasonPopupAdapter(fourSeasonOptions, false));
        seasonPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                seasonArrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            }
        });

        subjectIconOpen = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        subjectIconOpen.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 12));
        subjectIconClose = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        subjectIconClose.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 12));

        // Outside tab 0 the label follows the restored subject; tab 0 always shows the first
        // entry.
        if (tabIndex != 0) {
            ViewUtil.setSubjectText(itemSubject, percentSubjects[subjectPercentIndex],
                    (int) (ViewUtil.getScreenWidth(activity) / 6.0f), ViewUtil.dpToPx(activity, 12));
        } else {
            ViewUtil.setSubjectText(itemSubject, percentSubjects[0],
                    (int) (ViewUtil.getScreenWidth(activity) / 6.0f), ViewUtil.dpToPx(activity, 12));
        }

        itemSubject.setCompoundDrawables(null, null, null, null);
        itemSubject.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));

        itemSubject.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab 0 has no subject choice, so the tap is ignored.
                if (tabIndex == 0) {
                    // 走勢圖沒有要展開
                    return;
                } else {
                    subjectPopup.setAnchorView(itemSubject);
                    subjectPopup.setHorizontalOffset((int) ViewUtil.dpToPx(activity, 12));
                    subjectPopup.show();
                    itemSubject.setCompoundDrawables(null, null, subjectIconClose, null);
                }
            }
        });

        // Popup for the unit/percent choice. Its dismiss resets both the subject icon and the
        // title-row arrow, since either view may have opened it.
        subjectPopup = new ListPopupWindow(activity);
        subjectPopup.setWidth((int) ViewUtil.getScreenWidth(activity) * 1 / 3);
        subjectPopup.setModal(true);
        subjectPopup.setAnchorView(itemSubject);
        subjectPopup.setHorizontalOffset((int) ViewUtil.dpToPx(activity, 12));
        subjectPopup.setAdapter(new OptionPopupAdapter(percentSubjects, false));
        subjectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                itemSubject.setCompoundDrawables(null, null, subjectIconOpen, null);
                fourSeasonEndArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            }
        });

        trendLayout = (LinearLayout) rootView.findViewById(IdRes.trend_layout);
        // A third of the screen minus 28dp. For example, on a 1920px screen where 14dp is 42px:
        // 640 - 84 = 556px.
        trendLayout.getLayoutParams().height = (int) ViewUtil.getScreenHeight(activity) / 3 - (int) ViewUtil.dpToPx(activity, 14) * 2;

        // Created in code and added to trendLayout; chartAdapter also gets it so list taps can
        // mark bars.
        chartView = new ChartView(activity);
        chartView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (DEBUG)
                    Log.d(TAG, "layout onTouch");

                // getBarIndex returns -1 when no bar is hit, and only a hit moves the selection.
                int index = chartView.getBarIndex(event);
                if (index != -1) {
                    selectedLineIndex = index;
                    Message msg = handler.obtainMessage();
                    msg.what = HANDLER_UPDATE_LINE_STATUS;
                    handler.sendMessage(msg);
                }
                // The event still reaches the chart so its own touch handling runs.
                return chartView.onTouchEvent(event);
            }

        });

        trendLayout.addView(chartView);

        // The trend area shows only on tabs 0 and 1 while showChart is off.
        if (!showChart) {
            if (tabIndex != 2) {
                trendLayout.setVisibility(View.VISIBLE);
            } else {
                trendLayout.setVisibility(View.GONE);
            }
        } else {
            trendLayout.setVisibility(View.GONE);
        }

        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        listAdapter = new ProfitLossAdapter();
        chartAdapter = new ChartAdapter(activity, chartView);
        // A row tap in the chart list marks the same bar in the chart and redraws the list
        // highlight.
        chartAdapter.setItemClickListener(new ChartAdapter.ItemClickListener() {

            @Override
            public void onItemClick(int row) {
                chartView.setSelectBarItem(row);
                chartView.invalidate();

                selectedLineIndex = row;
                chartAdapter.notifyDataSetChanged();
            }
        });

        // Starts with listAdapter; the first redraw or tab button switches it as the tab needs.
        listView.setAdapter(listAdapter);

        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);

        // noDataText and contentLayout take turns: the handler shows one and hides the other.
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));

        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every pending message and callback, so no redraw touches views
        // after they are destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Maps tab and function to one of the sheet's six lists and returns a shallow copy. The
     * adapter's list can then change without touching the cached sheet, while the items themselves
     * stay shared.
     */
    public ArrayList<NativeProfitLossItem> buildDisplayList(NativeBalanceSheet sheet) {
        if (tabIndex == 0 && functionItemIndex == 0) {
            // 走勢_逐季
            return (ArrayList<NativeProfitLossItem>) sheet.pic_unit_q.clone();

        } else if (tabIndex == 0 && functionItemIndex == 1) {
            // 走勢_累季
            return (ArrayList<NativeProfitLossItem>) sheet.pic_total.clone();

        } else if (tabIndex == 1 && functionItemIndex == 0) {
            // 變現比_逐季
            return (ArrayList<NativeProfitLossItem>) sheet.rate_unit_q.clone();

        } else if (tabIndex == 1 && functionItemIndex == 1) {
            // 變現比_累季
            return (ArrayList<NativeProfitLossItem>) sheet.rate_total.clone();

        } else if (tabIndex == 2 && functionItemIndex == 0) {
            // 資料表_逐季
            return (ArrayList<NativeProfitLossItem>) sheet.list_unit_q.clone();

        } else {
            // 資料表_累季
            return (ArrayList<NativeProfitLossItem>) sheet.list_total.clone();
        }
    }


    /**
     * Called when the page may load data. The season index is read again because another page may
     * have changed the shared key, then the current tab's button is clicked to redraw from cache
     * or send a request.
     */
    @Override
    public void onDataLoaded() {
        super.onDataLoaded();

        final String FOUR_SEASON_TIME_INDEX = "commonFourSeasonTimeIndex";
        seasonIndex = getIntPrefLimited(FOUR_SEASON_TIME_INDEX, 0, 4);

        if (tabIndex == 0) {
            btnIncome.performClick();
        } else if (tabIndex == 1) {
            btnCash.performClick();
        } else if (tabIndex == 2) {
            btnYear.performClick();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Saves stkID for restoreState to read on recreation.
     */
    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);

        outState.putString("stkID", stockId);
    }


    /**
     * Adapter for the function popup (isFunction true) and the subject popup (false); prefix is
     * always "".
     */
    private class OptionPopupAdapter extends BaseAdapter {

        String[] items;
        String prefix = "";
        int selectedIndex;
        boolean isFunction;

        public OptionPopupAdapter(String[] items, boolean isFunction) {
            this.items = items;
            this.isFunction = isFunction;

            // selectedIndex is refreshed again in getView, so the highlight follows the live
            // field.
            if (isFunction) {
                selectedIndex = functionItemIndex;
            } else {
                selectedIndex = subjectPercentIndex;
            }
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

            View view = convertView;

            // A reused row only has its text, color and listener redone.
            if (view == null) {
                view = activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent, false);
            }

            TextView textView = (TextView) view.findViewById(IdRes.textview_item);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 10));
            textView.setText(prefix + items[position]);

            if (isFunction) {
                selectedIndex = functionItemIndex;
            } else {
                selectedIndex = subjectPercentIndex;
            }

            if (position == selectedIndex) {
                textView.setBackgroundColor(-15954994);
            } else {
                textView.setBackgroundColor(-13815242);
            }

            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected does nothing, and the popup stays
                    // open.
                    if (selectedIndex != position) {
                        selectedIndex = position;

                        // Function branch: redraws from the cache the current subject uses; a null
                        // cache shows the no-data view until a request fills it.
                        if (isFunction) {
                            functionItemIndex = position;
                            putIntPref(TAG + "selectFunctionItemIndex", functionItemIndex);

                            Message msg = handler.obtainMessage();
                            if (subjectPercentIndex == 0) {
                                msg.obj = unitSheet;

                            } else {
                                msg.obj = percentSheet;
                            }

                            msg.what = HANDLER_UPDATE_DATA;
                            handler.sendMessage(msg);

                            // A new function shows different quarters, so the selection is cleared
                            // on both list and chart.
                            selectedRow = 0;
                            selectedLineIndex = -1;
                            chartView.setSelectLineIndex(selectedLineIndex);
                            functionSpinnerText.setText(profitLossItemNames[selectedIndex]);
                            functionPopup.dismiss();

                        } else {
                            // Subject branch: saves the choice and always sends a request, without
                            // looking at the caches; on tab 0 the request still asks for subtype
                            // "1".
                            subjectPercentIndex = position;
                            putIntPref(TAG + "changeSubjectPercent", subjectPercentIndex);
                            ViewUtil.setSubjectText(itemSubject, prefix + items[position],
                                    (int) ViewUtil.getScreenWidth(activity) / 5, ViewUtil.dpToPx(activity, 12));

                            if (GlobalConfig.isSimulatedMode()) {
                                requestSheetSubscribed();
                            } else {
                                requestSheetPublish();
                            }

                            subjectPopup.dismiss();
                        }
                    }
                }
            });

            return view;
        }
    }

    /**
     * Row adapter for the data table. Rows are subjects, and the three columns are values from the
     * items at item1Index, item2Index and item3Index of the chosen quarter list; each item's data
     * array holds one value per row.
     */
    private class ProfitLossAdapter extends BaseAdapter {

        private int textSize;
        private int smallTextSize;

        private ArrayList<NativeProfitLossItem> sheetItems;
        private String unitSuffix;

        private int[] subjectColors = {-15954993, -5651437, -20736, -8761180, -1618885};
        private int[] tabColors = {-20736, -15954993};


        /**
         * Must run before the adapter draws; it picks the list with the same rule as
         * buildDisplayList and sets the text sizes and suffix.
         */
        public void setSheet(NativeBalanceSheet sheet) {

            textSize = (int) ViewUtil.dpToPx(activity, 14);
            smallTextSize = (int) ViewUtil.dpToPx(activity, 10);

            int width = (int) ViewUtil.getScreenWidth(activity);

            if (tabIndex == 0 && functionItemIndex == 0) {
                // 走勢_逐季
                sheetItems = (ArrayList<NativeProfitLossItem>) sheet.pic_unit_q.clone();

            } else if (tabIndex == 0 && functionItemIndex == 1) {
                // 走勢_累季
                sheetItems = (ArrayList<NativeProfitLossItem>) sheet.pic_total.clone();

            } else if (tabIndex == 1 && functionItemIndex == 0) {
                // 變現比_逐季
                sheetItems = (ArrayList<NativeProfitLossItem>) sheet.rate_unit_q.clone();

            } else if (tabIndex == 1 && functionItemIndex == 1) {
                // 變現比_累季
                sheetItems = (ArrayList<NativeProfitLossItem>) sheet.rate_total.clone();

            } else if (tabIndex == 2 && functionItemIndex == 0) {
                // 資料表_逐季
                sheetItems = (ArrayList<NativeProfitLossItem>) sheet.list_unit_q.clone();

            } else {
                // 資料表_累季
                sheetItems = (ArrayList<NativeProfitLossItem>) sheet.list_total.clone();
            }

            // "%" for percent data and "" for units; getView may overwrite it for each tab.
            if (subjectPercentIndex == 0) {
                unitSuffix = "";
            } else {
                unitSuffix = "%";
            }
        }

        @Override
        public int getCount() {
            // The row count is the number of values in the quarter at item1Index; with no items
            // the table is empty.
            if (sheetItems == null || sheetItems.size() == 0
                || sheetItems.get(item1Index) == null) {
                return 0;
            } else {
                return sheetItems.get(item1Index).data.length;
            }
        }

        @Override
        public Object getItem(int position) {
            return sheetItems.get(item1Index).data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view;
            ProfitLossViewHolder holder = null;

            if (convertView == null) {
                holder = new ProfitLossViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutIds.native_balance_sheet_item, parent, false);

                RelativeLayout layout = (RelativeLayout) view.findViewById(IdRes.layout_item);

                holder.subjectView = (TextView) view.findViewById(IdRes.item_subject);
                holder.circleView = (TextView) view.findViewById(IdRes.text_item_circle);
                holder.secondSubjectView = (TextView) view.findViewById(IdRes.item_second_subject);
                holder.q1View = (TextView) view.findViewById(IdRes.item_q1);
                holder.q2View = (TextView) view.findViewById(IdRes.item_q2);
                holder.q3View = (TextView) view.findViewById(IdRes.item_q3);

                // Height is set on both new and reused rows, because the tab may have changed
                // since a row was built.
                if (tabIndex == 0) {
                    view.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 32);
                } else {
                    view.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 48);
                }

                view.setTag(holder);

            } else {
                view = convertView;
                holder = (ProfitLossViewHolder) view.getTag();

                if (tabIndex == 0) {
                    view.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 32);
                } else {
                    view.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 48);
                }
            }

            // The selected row gets the highlight color and all others the page background.
            if (selectedLineIndex != -1 && position == selectedLineIndex) {
                view.setBackgroundColor(-14142665);
            } else {
                view.setBackgroundColor(-15657962);
            }

            // Tab 2: plain subject names without marker or suffix. unitSuffix is reset here, so
            // values on this tab carry no "%".
            if (tabIndex == 2) {
                if (tabItemNames.length > position) {
                    holder.subjectView.setText(tabItemNames[position]);
                }
                holder.subjectView.setTextColor(-1973791);

                holder.secondSubjectView.setVisibility(View.GONE);
                holder.circleView.setVisibility(View.GONE);
                unitSuffix = "";

            } else if (tabIndex == 1) {
                // Tab 1 labels: the Circle string plus a space as a marker, then the name and a
                // smaller second part.
                final String CIRCLE = activity.getResources().getString(StringIds.Circle) + " ";
                holder.circleView.setText(CIRCLE);

                // The name is split at the first "(": for example "A(B)" gives "A" and "(B)".
                if (tabItemNames.length > position) {
                    holder.subjectView.setText(tabItemNames[position].substring(0, tabItemNames[position].indexOf("(")));
                    holder.secondSubjectView.setText(tabItemNames[position].substring(tabItemNames[position].indexOf("(")));
                }

                // tabColors holds two colors, one per row position.
                holder.circleView.setTextColor(tabColors[position]);
                holder.subjectView.setTextColor(tabColors[position]);
                holder.secondSubjectView.setTextColor(tabColors[position]);

                holder.secondSubjectView.setVisibility(View.VISIBLE);
                holder.circleView.setVisibility(View.VISIBLE);

                if (subjectPercentIndex == 0) {
                    unitSuffix = "";
                } else {
                    unitSuffix = "%";
                }

            } else {
                // Other tabs: the Square string as a marker before the name, colored by position
                // from the five entries of subjectColors.
                final String SQUARE = activity.getResources().getString(StringIds.Square) + " ";
                if (tabItemNames.length > position) {
                    holder.subjectView.setText(SQUARE + tabItemNames[position]);
                }
                holder.subjectView.setTextColor(subjectColors[position]);

                holder.secondSubjectView.setVisibility(View.GONE);
                holder.circleView.setVisibility(View.GONE);
                unitSuffix = "";
            }

            holder.subjectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.circleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.secondSubjectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);

            // Each column prints data[position] of its quarter plus unitSuffix, or "--" when that
            // quarter item is null.
            if (sheetItems == null || sheetItems.get(item1Index) == null) {
                holder.q1View.setText("--");
            } else {
                holder.q1View.setText(sheetItems.get(item1Index).data[position] + unitSuffix);
            }
            holder.q1View.setTextColor(-1973791);
            holder.q1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            if (sheetItems == null || sheetItems.get(item2Index) == null) {
                holder.q2View.setText("--");
            } else {
                holder.q2View.setText(sheetItems.get(item2Index).data[position] + unitSuffix);
            }
            holder.q2View.setTextColor(-1973791);
            holder.q2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            if (sheetItems == null || sheetItems.get(item3Index) == null) {
                holder.q3View.setText("--");
            } else {
                holder.q3View.setText(sheetItems.get(item3Index).data[position] + unitSuffix);
            }
            holder.q3View.setTextColor(-1973791);
            holder.q3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            holder.subjectView.invalidate();
            holder.q1View.invalidate();
            holder.q2View.invalidate();
            holder.q3View.invalidate();

            // A row tap marks the same line in the chart, records it, and redraws the list so only
            // this row keeps the highlight.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfitLossViewHolder holder = (ProfitLossViewHolder) v.getTag();

                    chartView.setSelectLineIndex(position);
                    chartView.invalidate();
                    selectedLineIndex = position;
                    v.setBackgroundColor(-14142665);

                    listAdapter.notifyDataSetChanged();
                }

            });

            return view;
        }
    }

    /**
     * The views of one table row, stored as the row tag so reused rows skip findViewById.
     */
    private class ProfitLossViewHolder {
        TextView subjectView;
        TextView circleView;
        TextView secondSubjectView;
        TextView q1View;
        TextView q2View;
        TextView q3View;
    }


    /**
     * Adapter for the season popup; the highlighted row is the one at seasonIndex.
     */
    private class SeasonPopupAdapter extends BaseAdapter {

        private String[] items;

        public SeasonPopupAdapter(String[] items, boolean isFunction) {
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

            View view = convertView;

            if (view == null) {
                view = activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent, false);
            }

            TextView textView = (TextView) view.findViewById(IdRes.textview_item);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
            textView.setText(items[position]);

            if (position == seasonIndex) {
                textView.setBackgroundColor(-15954994);
            } else {
                textView.setBackgroundColor(-13815242);
            }

            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A changed choice is saved under the shared key, the selection is cleared,
                    // and the page redraws from the cache for the current subject; the popup
                    // closes in either case.
                    if (seasonIndex != position) {
                        seasonIndex = position;

                        final String FOUR_SEASON_TIME_SELECT_INDEX = "commonFourSeasonTimeIndex";
                        putIntPref(FOUR_SEASON_TIME_SELECT_INDEX, seasonIndex);

                        selectedLineIndex = -1;

                        Message msg = handler.obtainMessage();
                        if (subjectPercentIndex == 0) {
                            msg.obj = unitSheet;

                        } else {
                            msg.obj = percentSheet;
                        }
                        msg.what = HANDLER_UPDATE_DATA;
                        handler.sendMessage(msg);
                    }
                    seasonPopup.dismiss();
                }
            });

            return view;
        }
    }

}
