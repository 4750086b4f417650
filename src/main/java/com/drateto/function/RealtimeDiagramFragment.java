/*
 * Shows a real-time price diagram for one stock out of a list. The range code picked with the
 * range buttons decides whether a TVDiagramNC view or a DiagramChart view is shown. restoreState
 * picks the current item and the stock list, and createView builds the title bar, the stock list
 * or card strip, both diagram views and one button per range code. Then onResumeView (standalone)
 * or onDataLoaded checks whether the item's market is supported and calls requestDiagramData.
 * Network callbacks hand diagram data to uiHandler as numbered messages, and uiHandler stores
 * ncData or chartData and updates the views. For NCEX ranges each response restarts a pollHandler
 * loop that ticks every 5 seconds, while every stock switch stops polling and posts message 2 to
 * reload.
 */
package com.drateto.function;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DiagramChart;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SlidingView;
import com.drateto.widget.StockCardView;
import com.drateto.widget.TVDiagramNC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * 即時走勢圖
 */
public class RealtimeDiagramFragment extends BaseFragment {

    /**
     * 視窗狀態、觸控與個股推送的觀察者
     */
    private StockItemListener windowObserver = new StockItemListener() {
        // Receives observer notifications. createView registers it only in composite build 2
        // (WINDOW_TOUCH only for non-child windows), and unregisterListeners removes it. Window
        // events are passed on to uiHandler instead of touching views here, so all view changes
        // happen in the handler.
        @Override
        public void onObserverNotify(EnumSet.ObserverType observerType, Bundle args, Bundle historyFrame) {
            switch (observerType) {
                case WINDOW_CHANGE: {
                    // Message 1 carries the before and after statuses in arg1 and arg2, but
                    // handler case 1 reads the windowStatus field. That field is therefore updated
                    // here, before the message is sent, so the handler sees the new status.
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = args.getInt("BEFORE_STATUS");
                    message.arg2 = args.getInt("AFTER_STATUS");
                    windowStatus = message.arg2;
                    uiHandler.sendMessage(message);
                    break;
                }

                // A push for the current stock only replaces currentItem from the shared
                // statusBundle and flags needsRefresh. The diagram is fetched later by the next
                // pollHandler tick, and only if polling is enabled.
                case STOCK_PUSH: {
                    // 資料推送
                    currentItem = AppState.statusBundle.getParcelable(ArgumentKeys.BundleKeys.STOCK_ITEM);
                    needsRefresh = true;
                    break;
                }
                // Touch events forward the historyFrame bundle as message data to case 8. That
                // case reads its "TOUCH " entry to hide or show the root view.
                case WINDOW_TOUCH: {
                    Message message = new Message();
                    message.what = 8;
                    message.setData(historyFrame);
                    uiHandler.sendMessage(message);
                    break;
                }
            }
        }
    };


    //輪詢時間(5秒)
    private Handler pollHandler = new Handler(new Handler.Callback() {
        // Each poll tick sends a request only when polling is enabled, no request is in flight, a
        // refresh was asked for and the fragment is not in the background. Whether it sends or
        // not, the tick reschedules itself 5 seconds later while isPollingEnabled is true, so
        // clearing that flag ends the loop at the next tick.
        @Override
        public boolean handleMessage(Message msg) {
            if (isPollingEnabled && !isRequesting && needsRefresh && !isInBackground) {
                // The in-flight flag is set before sending so overlapping ticks skip. needsRefresh
                // is cleared so that another push or pair selection must arrive before the next
                // poll sends again.
                isRequesting = true;
                needsRefresh = false;

                //組requestData
                String requestData = "";

                // With no cached data the request is a full one: empty strings for codes, period,
                // offset and timestamp.
                if (ncData == null) {
                    requestData = RequestBuilder.getInstance().buildNcRequest(
                            true,
                            currentItem.code,
                            currentItem.market,
                            "", "", "", "");
                } else {

                    // Incremental request: all cached codes are joined with no separator (for
                    // example "A" and "B" give "AB"). The period, the offset and the newest (last)
                    // timestamp are passed along so the reply can continue from that point.
                    if (ncData.codes.size() > 0 && ncData.timestamps.size() > 0) {

                        //組合 代碼
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < ncData.codes.size(); i++) {
                            sb.append(ncData.codes.get(i));
                        }

                        requestData = RequestBuilder.getInstance().buildNcRequest(
                                true,
                                currentItem.code,
                                currentItem.market,
                                String.valueOf(sb),
                                ncData.period,
                                String.valueOf(ncData.offset),
                                String.valueOf(ncData.timestamps.get(ncData.timestamps.size() - 1)));
                    } else {
                        // Cached data that has no codes or no timestamps is dropped. Because
                        // ncData becomes null here, the reply is posted as message 3 and replaces
                        // the view data instead of being merged.
                        ncData = null;
                        requestData = RequestBuilder.getInstance().buildNcRequest(
                                true, currentItem.code,
                                currentItem.market,
                                "", "", "", "");
                    }
                }

                // If the builder produced an empty string nothing is sent, and the in-flight flag
                // is cleared so a later tick can try again.
                if (!requestData.equals("")) {
                    PublishTelegram requester = PublishTelegram.getInstance();
                    // ncRequestId is overwritten by every send. Replies whose requestId no longer
                    // matches are discarded below, so only the newest request's data reaches the
                    // view.
                    ncRequestId = requester.send(
                            requester.getKey(currentItem.code, true),
                            requestData,
                            new TelegramCallback() {
                                @Override
                                public void onResponse(TelegramResponse response) {
                                    // The in-flight flag is cleared on every reply, error or
                                    // stale, before any checks, so polling can go on.
                                    isRequesting = false;
                                    if (response.resultCode == 0
                                            && response.detailCode == 0) {

                                        if (response.requestId != ncRequestId)
                                            return;

                                        //解封包
                                        byte[] responseData = PropertyLoader.unwrap(response.data);

                                        try {
                                            // Only the first parsed element is used. A reply with
                                            // null or empty timestamps brings nothing new and
                                            // posts no message.
                                            NCData newData = (NCData) ParserTelegram.parseNcData(currentItem, responseData).get(0);
                                            //判斷資料
                                            if (newData.timestamps == null ||
                                                    newData.timestamps.size() == 0) {
                                                return;
                                            }
                                            //UIHandler
                                            Message message = new Message();
                                            // The choice between 3 (replace) and 4 (merge) is made
                                            // here from the current ncData. ncData itself is only
                                            // assigned on the UI thread in handler case 3 or
                                            // cleared by stock switches and resets.
                                            message.what = ncData == null ? 3 : 4;
                                            message.obj = newData;
                                            uiHandler.sendMessage(message);
                                        } catch (Exception ex) {
                                            //待命
                                        }
                                    }
                                }

                                @Override
                                public void onTimeout() {
                                    isRequesting = false;
                                }
                            });
                    // A negative id means the send failed. The toast text is looked up from that
                    // id, and progress is hidden in progressLayout for composite windows or
                    // through the host otherwise.
                    if (ncRequestId < 0) {
                        ToastUtil.show(activity, getResourceText(ncRequestId));
                        if (composite) {
                            uiHandler.sendEmptyMessage(6);
                        } else {
                            host.hideProgress();
                        }
                    }
                } else {
                    isRequesting = false;
                }
            }

            // 循環週期
            if (isPollingEnabled)
                pollHandler.sendEmptyMessageDelayed(0, 5 * 1000);
            return true;
        }
    });

    /**
     * Registered in loadCurrentItem after a successful detail query, and removed when the item is
     * unsupported and in unregisterListeners. The first pushed item is merged into currentItem
     * only when its code matches, the header is refreshed through runOnUiThread, and needsRefresh
     * is set so the next poll tick fetches new diagram data.
     */
    private PushListener pushListener = new PushListener() {
        @Override
        public void onPush(String topic, String key, byte[] data) {
            //解析推送資料
            STKItem stkItem = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).items.get(0);
            //判斷代碼
            if (stkItem.code.equals(currentItem.code)) {
                //合併物件
                StockItemUtil.mergeDetails(currentItem, stkItem);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshStockInfo();
                    }
                });

                needsRefresh = true;
            }
        }

        @Override
        public void onPushError(String topic, String key) {

        }
    };

    /**
     * Single place that applies UI changes, keyed by message.what. 0 lays out the range buttons, 1
     * applies the window status, 2 handles a stock change, 3 and 4 set or merge NC data, 5 and 6
     * show or hide progressLayout, and 7 sets chart data. 8 toggles visibility on touch, 9 clears
     * both views, 10 returns to portrait, and any other code returns false.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0: {
                    // 初始化範圍按鈕
                    layoutRangeButtons();
                    break;
                }
                // Composite child windows ignore window changes. Status 2 hides the title bar,
                // draws volume inside the diagrams and shows the chart period; any other status
                // does the opposite.
                case 1: {
                    if (compositeChild)
                        break;
                    //更新視窗狀態
                    titleBarView.setVisibility(
                            windowStatus == 2 ? View.GONE : View.VISIBLE);
                    // 設置交易量切換
                    ncView.setVolumeType(
                            windowStatus == 2
                                    ? TVDiagramNC.VolumeType.VOLUME_IN
                                    : TVDiagramNC.VolumeType.VOLUME_OUT);
                    ncView.invalidate();
                    chartView.setVolumeType(
                            windowStatus == 2
                                    ? DiagramChart.VolumeType.VOLUME_IN
                                    : DiagramChart.VolumeType.VOLUME_OUT);
                    chartView.setShowPeriod(windowStatus == 2);
                    chartView.invalidate();
                    break;
                }
                case 2:
                //更換個股收到的訊息
                {
                    // The new index is written to the shared bundle so other composite windows and
                    // a later restore see the same stock. ncData is cleared so the next NC reply
                    // posts message 3 (full replace) rather than 4. Both views are emptied, then
                    // onDataLoaded rechecks support and requests data. Callers have already
                    // stopped polling; requestDiagramData's reply restarts it.
                    FunctionUtil.getSharedBundle().putInt(ArgumentKeys.BundleKeys.STOCK_INDEX,
                            stockIndex);

                    ncData = null;
                    ncView.setItem(currentItem);
                    ncView.setNCData(null);
                    ncView.invalidate();
                    chartView.setItem(currentItem);
                    chartView.setChartData(null);
                    chartView.invalidate();
                    onDataLoaded();
                    break;
                }
                case 3: {
                    // The full reply becomes the base that later message 4 merges build on. Volume
                    // unit and unit text are derived from the item's market together with
                    // ncData.unitCode.
                    ncData = (NCData) message.obj;
                    // 設置商品
                    ncView.setItem(currentItem);
                    // 設置漲跌顯示
                    ncView.setPriceType(TVDiagramNC.PriceType.PRICE_UP_DOWN);
                    // 設置成交量單位
                    ncView.setVolumeUnit(PriceFormatUtils.getVolumeUnit(currentItem.market,
                            ncData.unitCode));
                    // 設置成交量單位文字
                    ncView.setVolumeUnitText(PriceFormatUtils.getVolumeUnitText(activity,
                            currentItem.market, ncData.unitCode));
                    // 設置資料
                    ncView.setNCData(ncData);
                    break;
                }
                case 4: {
                    // A merge is applied only when both a base and new data exist. A merge message
                    // posted after ncData was cleared (stock switch, refresh) is therefore
                    // dropped.
                    if (ncData != null && message.obj != null) {
                        ncData.merge((NCData) message.obj);
                        ncView.setNCData(ncData);
                    }
                    break;
                }
                case 5: {
                    progressLayout.setVisibility(View.VISIBLE);
                    break;
                }
                case 6: {
                    progressLayout.setVisibility(View.INVISIBLE);
                    break;
                }
                // chartData is stored and handed to the view even when null, which empties the
                // chart. The volume unit is derived from market and volumeCode (as a string) only
                // for non-null data.
                case 7: {
                    //CHART
                    chartData = (Chart2Data) message.obj;
                    // 設置商品
                    chartView.setItem(currentItem);
                    // 設置資料
                    chartView.setChartData(chartData);
                    if (chartData != null) {
                        // 成交量單位
                        chartView.setVolumeUnit(PriceFormatUtils.getVolumeUnit(currentItem.market,
                                String.valueOf(chartData.volumeCode)));
                        // 成交量單位文字
                        chartView.setVolumeUnitText(PriceFormatUtils.getVolumeUnitText(activity,
                                currentItem.market, String.valueOf(chartData.volumeCode)));
                    }
                    break;
                }
                case 8: {
                    // Touch visibility changes only when the configured page differs from the
                    // current page index. "TOUCH_DOWN " hides the root view; any other value shows
                    // it again.
                    if (config.getInt("PAGE ") != FunctionUtil.getPageIndex(config)) {
                        if (message.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            rootView.setVisibility(View.GONE);
                        } else {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
                case 9: {
                    //清空UI
                    ncView.setNCData(null);
                    chartView.setChartData(null);
                    break;
                }
                case 10: {
                    // Posted with a 300 ms delay by onKeyDown. The root view is hidden before the
                    // orientation request so the portrait switch is not drawn in the landscape
                    // layout.
                    rootView.setVisibility(View.INVISIBLE);
                    // 設置畫面方向為直向
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                }
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * 範圍按鈕點擊
     */
    private Button.OnClickListener rangeClickListener = new View.OnClickListener() {
        // In build 2 child windows and build 3 Simple or child windows the range is pinned to 0
        // and nothing reloads. Otherwise each button's id equals its index (setId(i) in
        // createView), so the id is used directly as selectedRange; clicking the selected button
        // again does nothing.
        @Override
        public void onClick(View view) {
            //判斷切換類型
            if (GlobalConfig.buildNumber == 2 && compositeChild) {
                // 子窗固定選取第一個範圍
                selectedRange = 0;
            } else if (GlobalConfig.buildNumber == 3 &&
                    (config.getBoolean("Simple") || compositeChild)) {
                // 子窗固定選取第一個範圍
                selectedRange = 0;
            } else {
                if (view.getId() == selectedRange) {
                    return;
                }
                // Order matters: data is cleared first, then updateDiagramByRange shows the
                // matching view and stops polling, the styles move the highlight, and onDataLoaded
                // finally requests the new range.
                selectedRange = view.getId();
                ncView.setNCData(null);
                chartView.setChartData(null);
                updateDiagramByRange();
                updateRangeButtonStyles();
                onDataLoaded();
            }
        }
    };

    /**
     * Toggles the requested orientation. Going to portrait hides the root view first. Going to
     * landscape records isRotated, which onConfigurationChanged needs before it opens the
     * landscape function. In special mode auto-refresh is turned on in portrait and off in
     * landscape.
     */
    private View.OnClickListener rotateListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                rootView.setVisibility(View.INVISIBLE);
                // 設置畫面方向為直向
                activity.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                if (isSpecialMode()) {
                    setAutoRefresh(true);
                }
            } else if (activity.getRequestedOrientation() ==
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                // 記錄已旋轉
                isRotated = true;

                // 設置畫面方向為橫向
                activity.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                if (isSpecialMode()) {
                    setAutoRefresh(false);
                }
            }
        }
    };

    private ListView.OnItemClickListener stockItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> parent, View view, int position, long id) {
                    // Acts only when a different row is picked. It closes the popup, stops
                    // polling, switches currentItem and posts message 2 (which also stores the
                    // index in the shared bundle). The list is then re-rendered so the yellow
                    // highlight follows stockIndex.
                    if (stockIndex != position) {
                        // 記錄個股索引
                        stockIndex = position;
                        updateTitle();
                        if (stockListPopup != null && stockListPopup.isShowing()) {
                            stockListPopup.dismiss();
                        }

                        // 終止輪詢
                        isPollingEnabled = false;
                        needsRefresh = false;

                        // 更換個股
                        currentItem = stockItems.get(stockIndex);
                        uiHandler.sendEmptyMessage(2);

                        stockListAdapter.notifyDataSetChanged();
                    }
                }
            };

    /**
     * Picks the visible view from the prefix of the selected range code: "NCEX" shows ncView,
     * "CHART2" shows chartView, any other code hides both. Polling is always stopped here; for
     * NCEX it starts again only once requestDiagramData gets a reply or times out.
     */
    private void updateDiagramByRange() {
        // 終止輪詢
        isPollingEnabled = false;

        if (rangeCodes[selectedRange].startsWith("NCEX")) {
            //TV
            isRequesting = false; //這邊不做任何的 Request
            ncView.setVisibility(View.VISIBLE);

            chartView.setVisibility(View.INVISIBLE);
        } else if (rangeCodes[selectedRange].startsWith("CHART2")) {
            //DiagramChart
            ncView.setVisibility(View.INVISIBLE);
            chartView.setVisibility(View.VISIBLE);

            // The time type comes from the fourth underscore-separated part. A code with four
            // parts ending in "M" selects MONTH and "Y" selects YEAR. With three parts, or any
            // other letter, the chart keeps its previous time type.
            String arrays[] = rangeCodes[selectedRange].split("_");

            chartView.setRangeText(rangeNames[selectedRange]);
            if (arrays.length > 3) {
                if (arrays[3].equalsIgnoreCase("M"))
                    chartView.setTimeType(DiagramChart.TimeType.MONTH);
                else if (arrays[3].equalsIgnoreCase("Y"))
                    chartView.setTimeType(DiagramChart.TimeType.YEAR);
            }
        } else {
            ncView.setVisibility(View.INVISIBLE);
            chartView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called when the stock list popup is dismissed, so the sliding view's open state follows the
     * popup. slidingView is only created outside build 3, hence the null check.
     */
    private void closeSlidingView() {
        if (slidingView != null) {
            slidingView.close();
        }
    }

    /**
     * Reached only from the double-click listeners set up for composite windows. Outside build 3
     * it announces a window change for the configured FRAME, resets the range to 0 in both the
     * field and statusBundle, and reloads. In build 3 it stops polling and reports to the target
     * fragment instead.
     */
    private void onDiagramDoubleClick() {
        if (GlobalConfig.buildNumber != 3) {
            String controllerName = config.getString("FRAME");
            if (controllerName != null) {
                Bundle arg2 = new Bundle();
                arg2.putString("FRAME", controllerName);
                AppState.observers.notifyObservers(
                        EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, arg2, null);

                // 同步頁籤
                selectedRange = 0;
                AppState.statusBundle.putInt(ArgumentKeys.BundleKeys.SELECTED_RANGE,
                        selectedRange);
                ncView.setNCData(null);
                chartView.setChartData(null);
                updateDiagramByRange();
                updateRangeButtonStyles();
                onDataLoaded();
            }
        } else {
            if (GlobalConfig.buildNumber == 3) {
                // Removing every pending poll message ends the loop, because each tick only
                // reschedules itself from inside handleMessage.
                if (pollHandler.hasMessages(0))
                    pollHandler.removeMessages(0);
                pollHandler.removeCallbacksAndMessages(null);
            }

            // Request code 100 passes the configured Area as the result code in Simple mode; every
            // other build 3 window reports code 101 with result 0.
            if (config.getBoolean("Simple")) {
                getTargetFragment().onActivityResult(100,
                        config.getInt("Area"), null);
            } else {
                getTargetFragment().onActivityResult(101,
                        0, null);
            }
        }
    }

    /**
     * Forwards whether the user is dragging the NC diagram so the enclosing page can stop its own
     * scrolling. Build 3 Simple sends request code 102 with Area and ScrollStatus, Medium sends
     * code 2 with Scroll, and other build 3 modes send nothing. Build 1 with local cache
     * broadcasts without a FRAME; other builds broadcast only when a FRAME is configured.
     */
    private void notifyScrollChanged(boolean scroll) {
        if (GlobalConfig.buildNumber == 3) {

            if (config.getBoolean("Simple")) {
                Intent intent = new Intent();
                intent.putExtra("Area", config.getInt("Area"));
                intent.putExtra("ScrollStatus", scroll);
                getTargetFragment().onActivityResult(102,
                        0, intent);

            } else if (config.getBoolean("Medium")) {
                Intent intent = new Intent();
                intent.putExtra("Scroll", scroll);
                getTargetFragment().onActivityResult(2, 0, intent);
            }
        } else {
            //Host Level
            if (GlobalConfig.buildNumber == 1 && GlobalConfig.enableLocalCache) {
                Bundle arg2 = new Bundle();
                arg2.putBoolean("IsScroll", scroll);
                AppState.observers.notifyObservers(
                        EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, arg2, null);
            } else {
                String controllerName = config.getString("FRAME");
                if (controllerName != null) {
                    Bundle arg2 = new Bundle();
                    arg2.putString("FRAME", controllerName);
                    arg2.putBoolean("IsScroll", scroll);
                    AppState.observers.notifyObservers(
                            EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, arg2, null);
                }
            }
        }
    }

    /**
     * Moves to the next stock and wraps after the last: with 3 items, index 2 becomes 0. Index and
     * item go to the shared bundle, the header and title are refreshed, and polling is stopped
     * before message 2 reloads the diagram.
     */
    private void showNextStock() {
        // 尋找下一個商品
        stockIndex = stockIndex == stockItems.size() - 1 ? 0 : stockIndex + 1;
        Bundle bundle = FunctionUtil.getSharedBundle();
        bundle.putInt(ArgumentKeys.BundleKeys.STOCK_INDEX, stockIndex);
        currentItem = stockItems.get(stockIndex);
        bundle.putParcelable(ArgumentKeys.BundleKeys.STOCK_ITEM, currentItem);
        updateTitle();
        refreshStockInfo();
        isPollingEnabled = false;
        needsRefresh = false;

        //UIHandler
        uiHandler.sendEmptyMessage(2);
    }

    private void showPreviousStock() {
        // 尋找上一個商品
        stockIndex =
                (stockIndex == 0 ? stockItems.size() : stockIndex) - 1;

        Bundle array = FunctionUtil.getSharedBundle();
        array.putInt(ArgumentKeys.BundleKeys.STOCK_INDEX, stockIndex);
        STKItem stkItem = stockItems.get(stockIndex);
        array.putParcelable(ArgumentKeys.BundleKeys.STOCK_ITEM, stkItem);
        currentItem = stkItem;

        updateTitle();
        refreshStockInfo();
        isPollingEnabled = false;
        needsRefresh = false;
        uiHandler.sendEmptyMessage(2);
    }

    /**
     * Standalone path, run from onResumeView. It checks support, shows the not-supported overlay
     * or queries the item's details, and only after a successful query registers for pushes and
     * requests the diagram.
     */
    private void loadCurrentItem() {
        if (currentItem != null) {

            if (notSupportCodes.size() == 0) {
                isSupported = true;
            } else {
                //判斷是否支援即時
                String market = currentItem.market;
                String subMarket = currentItem.subType;

                // Support check: an entry equal to the market, to market + "_" + subType, or to
                // "_" + subType marks the item unsupported. For example, with the set {"X_Y"},
                // market "X" and subType "Y" is unsupported, while market "X" with subType "Z" is
                // supported.
                isSupported = true;
                if (notSupportCodes.contains(market)) {
                    isSupported = false;
                } else if (notSupportCodes.contains(market + "_" + subMarket)) {
                    isSupported = false;
                } else if (notSupportCodes.contains("_" + subMarket)) {
                    isSupported = false;
                }
            }

            // An error already on the item takes priority in the message text. In either case
            // pushes are unregistered and no request is sent.
            if (!isSupported || currentItem.error != null) {
                if (currentItem.error == null) {
                    ((TextView) notSupportLayout.findViewWithTag("Text")).setText(
                            String.format(textProperties.getProperty("FUNCTION_NOT_SUPPORT_1"),
                                    textProperties.getProperty("RT_DIAGRAM")));
                } else {
                    ((TextView) notSupportLayout.findViewWithTag("Text")).setText(
                            String.format(textProperties.getProperty("ERROR_ITEM") + "(%s)",
                                    textProperties.getProperty("RT_DIAGRAM")));
                }
                notSupportLayout.bringToFront();
                notSupportLayout.setVisibility(View.VISIBLE);

                // 註銷推送
                PushManager.getInstance().removeListener(pushListener);

            } else {
                notSupportLayout.setVisibility(View.INVISIBLE);
                // Progress is shown before the detail query. Composite windows use progressLayout
                // through message 5; standalone ones use the host.
                if (composite) {
                    uiHandler.sendEmptyMessage(5);
                } else {
                    host.showProgress();
                }

                //取得個股詳細資料
                PublishTelegram requester = PublishTelegram.getInstance();
                // The detail query reuses ncRequestId. Until requestDiagramData replaces it, any
                // older NC reply fails its id check and is discarded.
                ncRequestId = requester.send(
                        requester.getKey(currentItem.code, true),
                        RequestBuilder.getInstance().buildStockQuery(currentItem.code),
                        new TelegramCallback() {
                            @Override
                            public void onResponse(TelegramResponse response) {
                                // Progress is hidden before the result is checked, so it also goes
                                // away on error.
                                if (composite) {
                                    uiHandler.sendEmptyMessage(6);
                                } else {
                                    host.hideProgress();
                                }

                                if (response.resultCode == 0
                                        && response.detailCode == 0) {
                                    //解封包
                                    byte[] responseData = PropertyLoader.unwrap(response.data);
                                    STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, responseData).items.get(0);

                                    // Details from the query are merged into currentItem, which
                                    // may set its error. Only an item without error leads to the
                                    // unsubscribe (standalone only), a single push registration
                                    // (guarded by hasListener) and the diagram request.
                                    StockItemUtil.mergeDetails(currentItem, item);
                                    if (currentItem.error == null) {
                                        if (!composite) {
                                            //取消訂閱
                                            PublishTelegram requester = PublishTelegram.getInstance();
                                            requester.unsubscribe(
                                                    requester.getKey(currentItem.code, false),
                                                    currentItem.code);
                                        }

                                        // 註冊推送
                                        if (!PushManager.getInstance().hasListener(pushListener))
                                            PushManager.getInstance().addListener(pushListener);

                                        requestDiagramData();
                                    }
                                } else {
                                    ToastUtil.show(activity, response.message);
                                }
                            }

                            @Override
                            public void onTimeout() {
                                // On timeout the user is told and progress hidden; no diagram
                                // request is made, so polling does not start.
                                ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                if (composite) {
                                    uiHandler.sendEmptyMessage(6);
                                } else {
                                    host.hideProgress();
                                }
                            }
                        });
                if (ncRequestId < 0) {
                    ToastUtil.show(activity, getResourceText(ncRequestId));
                    if (composite) {
                        uiHandler.sendEmptyMessage(6);
                    } else {
                        host.hideProgress();
                    }
                }
            }
        }
    }

    /**
     * Button width is (contentWidth - 31dp) / button count, or 62dp off in build 3. For example,
     * contentWidth 1080 px at density 3 with 4 buttons gives (1080 - 93) / 4 = 246.75, cut to 246
     * px. contentWidth must already be set, which createView ensures before calling here or
     * posting message 0.
     */
    private void layoutRangeButtons() {
        // 計算按鈕寬度
        if (rangeRadioGroup.getChildCount() > 0) {
            buttonWidth = (int) ((contentWidth -
                    ViewUtil.dpToPx(activity, 31)) / rangeRadioGroup.getChildCount());
            if (GlobalConfig.buildNumber == 3) {
                buttonWidth = (int) ((contentWidth -
                        ViewUtil.dpToPx(activity, 62)) / rangeRadioGroup.getChildCount());
            }

            Button button;
            for (int i = 0; i < rangeRadioGroup.getChildCount(); i++) {
                button = (Button) rangeRadioGroup.getChildAt(i);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
                params.width = buttonWidth;
                button.setLayoutParams(params);
                // 設置按鈕
                ViewUtil.setupButton(
                        button,
                        rangeNames[i],
                        buttonWidth,
                        ViewUtil.dpToPx(activity, composite ? 12 : 14));
                // Click handling is attached in build 1 and for non-child windows; child windows
                // in other builds get buttons without listeners.
                if (GlobalConfig.buildNumber == 1 || !compositeChild) {
                    button.setOnClickListener(rangeClickListener);
                }
            }
            // This runs with the selectedRange value held before the assignment below.
            updateDiagramByRange();
        }

        // Range selection rule: pinned to 0 for build 2 child windows and for build 3 Simple or
        // child windows; otherwise taken from the shared statusBundle.
        if (GlobalConfig.buildNumber == 2 && compositeChild) {
            // 子窗固定選取第一個範圍
            selectedRange = 0;
        } else if (GlobalConfig.buildNumber == 3 &&
                (config.getBoolean("Simple") || compositeChild)) {
            selectedRange = 0;
        } else {
            // 取得範圍
            selectedRange = AppState.statusBundle.getInt(ArgumentKeys.BundleKeys.SELECTED_RANGE);
        }

        updateRangeButtonStyles();
    }

    /**
     * Highlights the button whose index equals selectedRange with the gray shape and gives every
     * other button the radio background. Build 3 uses its own pair of drawables.
     */
    private void updateRangeButtonStyles() {
        int count = rangeRadioGroup.getChildCount();
        if (count > 0) {
            Button button;
            for (int i = 0; i < count; i++) {
                button = (Button) rangeRadioGroup.getChildAt(i);
                if (GlobalConfig.buildNumber == 3) {
                    if (i == selectedRange) {
                        button.setBackgroundResource(DrawableRes.shape_gray_stage3);
                    } else {
                        button.setBackgroundResource(
                                DrawableRes.bg_btn_radio_stage3);
                    }
                } else {
                    if (i == selectedRange) {
                        button.setBackgroundResource(DrawableRes.shape_gray);
                    } else {
                        button.setBackgroundResource(
                                DrawableRes.bg_btn_radio);
                    }
                }
            }
        }
    }

    /**
     * Sends the request for the selected range. NCEX sends a full or incremental NC request whose
     * reply or timeout restarts the poll loop. CHART2 sends a one-off chart request with no
     * polling. Any other code shows progress and sends nothing.
     */
    private void requestDiagramData() {
        //Host EVENT
        if (composite) {
            uiHandler.sendEmptyMessage(5);
        } else {
            host.showProgress();
        }

        //請求資料
        if (rangeCodes[selectedRange].startsWith("NCEX")) {
            isRequesting = true;

            String requestData;

            // Unlike the poll tick this checks only that timestamps is non-empty. Empty codes then
            // yield an empty codes string in the incremental request.
            if (ncData != null && !ncData.timestamps.isEmpty()) {
                //組合 代碼
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < ncData.codes.size(); i++) {
                    sb.append(ncData.codes.get(i));
                }

                requestData = RequestBuilder.getInstance().buildNcRequest(
                        true,
                        currentItem.code,
                        currentItem.market,
                        String.valueOf(sb),
                        ncData.period,
                        String.valueOf(ncData.offset),
                        String.valueOf(ncData.timestamps.get(ncData.timestamps.size() - 1)));
            } else {
                requestData = RequestBuilder.getInstance().buildNcRequest(
                        true,
                        currentItem.code,
                        currentItem.market,
                        "", "", "", "");
            }

            PublishTelegram requester = PublishTelegram.getInstance();
            ncRequestId = requester.send(
                    requester.getKey(currentItem.code, true),
                    requestData,
                    new TelegramCallback() {
                        @Override
                        public void onResponse(TelegramResponse response) {
                            isRequesting = false;
                            // Reply to a superseded request: its data is ignored, but progress is
                            // hidden and the poll loop restarted. Pending ticks are cleared before
                            // the new one is scheduled so only one loop runs at a time.
                            if (response.requestId != ncRequestId) {
                                //Host EVENT
                                if (composite) {
                                    uiHandler.sendEmptyMessage(6);
                                } else {
                                    host.hideProgress();
                                }

                                //CancelPoll
                                pollHandler.removeCallbacksAndMessages(null);

                                // 開啟輪詢
                                isPollingEnabled = true;
                                pollHandler.sendEmptyMessageDelayed(0, 5 * 1000);
                                return;
                            }

                            if (composite) {
                                uiHandler.sendEmptyMessage(6);
                            } else {
                                host.hideProgress();
                            }

                            // Only a result code and detail code of 0 count as success. Any other
                            // result shows the server message and leaves the loop as it was.
                            if (response.resultCode == 0
                                    && response.detailCode == 0) {
                                //解封包
                                byte[] responseData = PropertyLoader.unwrap(response.data);

                                try {
                                    NCData newData = (NCData) ParserTelegram.parseNcData(currentItem, responseData).get(0);
                                    //判斷資料
                                    if (currentItem.code.equals(newData.code)) {
                                        Message message = new Message();
                                        message.what = ncData == null ? 3 : 4;
                                        message.obj = newData;
                                        uiHandler.sendMessage(message);

                                        // In build 3 pending ticks are removed here as well; the
                                        // lines below remove them for every build before
                                        // scheduling a single new tick.
                                        if (GlobalConfig.buildNumber == 3) {
                                            if (pollHandler.hasMessages(0))
                                                pollHandler.removeMessages(0);
                                            pollHandler.removeCallbacksAndMessages(null);
                                        }

                                        //CancelPoll
                                        pollHandler.removeCallbacksAndMessages(null);
                                        // 開啟輪詢
                                        isPollingEnabled = true;
                                        pollHandler.sendEmptyMessageDelayed(0, 5 * 1000);
                                    } else {
                                        ncData = null;
                                        //CancelPoll
                                        pollHandler.removeCallbacksAndMessages(null);
                                        // 開啟輪詢
                                        isPollingEnabled = true;
                                        pollHandler.sendEmptyMessageDelayed(0, 5 * 1000);
                                    }
                                } catch (Exception ex) {
                                    // If parsing fails, the existing ncData is re-posted as
                                    // message 3, which sets it on the view again. Polling is
                                    // restarted all the same.
                                    if (ncData != null) {
                                        Message message = new Message();
                                        message.what = 3;
                                        message.obj = ncData;
                                        uiHandler.sendMessage(message);
                                    }

                                    // 取消輪詢
                                    pollHandler.removeCallbacksAndMessages(null);
                                    // 開啟輪詢
                                    isPollingEnabled = true;
                                    pollHandler.sendEmptyMessageDelayed(0, 5 * 1000);
                                }

                            } else {
                                ToastUtil.show(activity, response.message);
                            }
                        }

                        // A timeout restarts the poll loop so later ticks can retry, though a tick
                        // only sends once needsRefresh has been set again.
                        @Override
                        public void onTimeout() {
                            isRequesting = false;
                            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            if (composite) {
                                uiHandler.sendEmptyMessage(6);
                            } else {
                                host.hideProgress();
                            }

                            // 取消輪詢
                            pollHandler.removeCallbacksAndMessages(null);
                            // 開啟輪詢
                            isPollingEnabled = true;
                            pollHandler.sendEmptyMessageDelayed(0, 5 * 1000);
                        }
                    });
            if (ncRequestId < 0) {
                ToastUtil.show(activity, getResourceText(ncRequestId));
                if (composite) {
                    uiHandler.sendEmptyMessage(6);
                } else {
                    host.hideProgress();
                }
            }
        } else if (rangeCodes[selectedRange].startsWith("CHART2")) {
            //解析Key
            String period = rangeCodes[selectedRange].split("_")[1];
            // CHART2 codes need at least three underscore-separated parts: part 1 is the period
            // and part 2 the time period passed to buildChartRequest.
            String timePeriod = rangeCodes[selectedRange].split("_")[2];

            String requestData = RequestBuilder.getInstance(
            ).buildChartRequest(
                    currentItem.code,
                    currentItem.market,
                    period,
                    "N",
                    "",
                    timePeriod,
                    true);

            // Kept in a field so onRefresh and unregisterListeners can drop the reference. Replies
            // are checked against chartRequestId, which onRefresh resets to -999 so older replies
            // fail the check.
            chartCallback = new TelegramCallback() {
                @Override
                public void onResponse(TelegramResponse response) {
                    if (response.requestId != chartRequestId) {
                        //Host EVENT
                        if (composite) {
                            uiHandler.sendEmptyMessage(6);
                        } else {
                            host.hideProgress();
                        }
                        return;
                    }

                    //Host EVENT
                    if (composite) {
                        uiHandler.sendEmptyMessage(6);
                    } else {
                        host.hideProgress();
                    }

                    if (response.resultCode == 0
                            && response.detailCode == 0) {
                        //解封包
                        byte[] responseData = PropertyLoader.unwrap(response.data);

                        try {
                            // The unwrapped reply is inflated by FunctionUtil before parsing. A
                            // parse failure is swallowed and the chart keeps whatever it showed
                            // before.
                            Chart2Data newData =
                                    ParserTelegram.parseChartData(currentItem, FunctionUtil.inflate(responseData));

                            Message message = new Message();
                            message.what = 7;
                            message.obj = newData;
                            uiHandler.sendMessage(message);

                        } catch (Exception ex) {
                            //待命
                        }
                    } else {
                        ToastUtil.show(activity, response.message);
                    }
                }

                @Override
                public void onTimeout() {
                    ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    if (composite) {
                        uiHandler.sendEmptyMessage(6);
                    } else {
                        host.hideProgress();
                    }
                }
            };
            PublishTelegram requester = PublishTelegram.getInstance();
            chartRequestId = requester.send(
                    requester.getKey(currentItem.code, true),
                    requestData,
                    chartCallback);


            if (chartRequestId < 0) {
                ToastUtil.show(activity, getResourceText(chartRequestId));
                if (composite) {
                    uiHandler.sendEmptyMessage(6);
                } else {
                    host.hideProgress();
                }
            }
        }
    }

    /**
     * Fills the header with "name(code)" and "month/day hour:minute:second". Each null field shows
     * as "--": month "03" with day null gives "03/-- ...". Any exception sets the whole time to
     * "--/-- --:--:--".
     */
    private void updateStockHeader(STKItem item) {
        if (null == item) {
            return;
        }

        String CODE = String.format("%s(%s)", item.name, item.code);
        stockIdText.setText(CODE);

        try {
            String mm = item.month == null ? "--" : item.month;
            String dd = item.day == null ? "--" : item.day;
            String HH = item.hour == null ? "--" : item.hour;
            String MM = item.minute == null ? "--" : item.minute;
            String SS = item.second == null ? "--" : item.second;
            String TIME = String.format("%s/%s %s:%s:%s",
                    mm,
                    dd,
                    HH,
                    MM,
                    SS);
            stockTimeText.setText(TIME);
        } catch (Exception e) {
            stockTimeText.setText("--/-- --:--:--");
        }
    }

    /**
     * Works only in special mode. The header text views are looked up by tag in rootView on every
     * call and set to 12dp before being filled, so rootView must already be inflated.
     */
    private void refreshStockInfo() {
        if (isSpecialMode()) {
            setStockInfoVisible(true);
            if (titleBarView != null)
                titleBarView.setVisibility(View.VISIBLE);
            stockIdText = (TextView) rootView.findViewWithTag("TextStockID");
            stockIdText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 12));
            stockTimeText = (TextView) rootView.findViewWithTag("TextStockTime");
            stockTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 12));

            updateStockHeader(currentItem);
        }
    }

    /**
     * Build 3 shows the name in titleText; other builds show it in slidingView. Nothing happens
     * while stockItems is null.
     */
    private void updateTitle() {
        if (stockItems != null) {
            if (GlobalConfig.buildNumber == 3) {
                titleText.setText(stockItems.get(stockIndex).name);
            } else {
                slidingView.setTextName(stockItems.get(stockIndex).name);
            }
        }
    }

    /**
     * Looks the stock info view up on every call and does nothing if the layout has no such view.
     */
    private void setStockInfoVisible(boolean visable) {
        stockInfoView = rootView.findViewById(IdRes.view_stock_info);
        if (stockInfoView != null) {
            if (visable) {
                stockInfoView.setVisibility(View.VISIBLE);
            } else {
                stockInfoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches to the given item and resets both data fields and views. It stops polling and
     * clears both handlers' queues, so queued data for the previous item is dropped and the poll
     * loop ends. It sends no request itself.
     */
    @Override
    public void onItemSelected2(STKItem item) {
        currentItem = item;

        //Reset UI
        this.ncData = null;
        this.chartData = null;
        if (isSpecialMode())
            updateStockHeader(item);
        ncView.setItem(currentItem);
        chartView.setItem(currentItem);
        ncView.setNCData(null);
        chartView.setChartData(null);
        ncView.invalidate();
        chartView.invalidate();

        // 終止輪詢
        isPollingEnabled = false;
        needsRefresh = false;

        //Clear Cache
        pollHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Composite build 3 windows in Medium mode report their FunctionCode to the target fragment
     * with request code 1.
     */
    @Override
    public void openFunctionWindow(Bundle config) {
        super.openFunctionWindow(config);
        if (composite && GlobalConfig.buildNumber == 3 && this.config.getBoolean("Medium")) {
            Intent intent = new Intent();
            intent.putExtra("FunctionCode", this.config.getString("FunctionCode"));
            getTargetFragment().onActivityResult(1, 0, intent);
        }
    }

    // Composite Restore StockItems
    @Override
    public void restoreState(Bundle state) {
        // Composite windows take stock list, index and item from the shared bundle when it holds a
        // STOCK_LIST. Otherwise they use the "stkItem" list in the arguments and start at index 0,
        // leaving currentItem unset when that list is empty. Saved NcData and ChartData are
        // restored when present.
        super.restoreState(state);
        if (composite) {
            if (FunctionUtil.getSharedBundle().containsKey(ArgumentKeys.BundleKeys.STOCK_LIST)) {
                Bundle bundle = FunctionUtil.getSharedBundle();
                currentItem = bundle.getParcelable(ArgumentKeys.BundleKeys.STOCK_ITEM);
                stockIndex = bundle.getInt(ArgumentKeys.BundleKeys.STOCK_INDEX);
                stockItems = bundle.getParcelableArrayList(ArgumentKeys.BundleKeys.STOCK_LIST);
            } else {
                stockItems = (ArrayList<STKItem>) getArguments().getSerializable("stkItem");
                stockIndex = 0;
                if (stockItems.size() > 0) {
                    currentItem = stockItems.get(stockIndex);
                }
            }

            volumeTypeOut = config.getBoolean("VolumeTypeOut");
            if (state != null) {
                if (state.containsKey("NcData"))
                    ncData = state.getParcelable("NcData");
                if (state.containsKey("ChartData"))
                    chartData = state.getParcelable("ChartData");
            }
        } else {
            // Standalone with no saved state: IsCompositeData means the shared bundle supplies
            // item, index and list; otherwise the single configured item is used. With saved
            // state, the saved item and any saved data are used.
            if (state == null) {
                if (config.getBoolean("IsCompositeData")) {
                    Bundle bundle = FunctionUtil.getSharedBundle();
                    currentItem = bundle.getParcelable(ArgumentKeys.BundleKeys.STOCK_ITEM);
                    stockIndex = bundle.getInt(ArgumentKeys.BundleKeys.STOCK_INDEX);
                    stockItems = bundle.getParcelableArrayList(ArgumentKeys.BundleKeys.STOCK_LIST);
                } else {
                    currentItem = config.getParcelable("stkItem");
                    isStockListShown = state != null &&
                            state.getBoolean("IsClickName");
                }
            } else {
                currentItem = state.getParcelable("stkItem");
                if (state.containsKey("NcData"))
                    ncData = state.getParcelable("NcData");
                if (state.containsKey("ChartData"))
                    chartData = state.getParcelable("ChartData");
            }
            // When no list was restored, the list holds just the current item (or nothing). This
            // keeps stockItems non-null for the sliding view, adapter and card strip.
            if (stockItems == null) {
                stockItems = new ArrayList<>();
                if (currentItem != null)
                    stockItems.add(currentItem);
            }
        }

        if (state != null) {
            isRotated = state.getBoolean("Rotate");
        }

        // 商品資訊列表展開/收合箭頭
        arrowUpDrawable
                = getResources().getDrawable(DrawableRes.btn_more_up_v3);
        // setCompoundDrawables draws with the drawable's own bounds, so both arrows get a fixed 15
        // x 10 dp size here before the title uses them.
        arrowUpDrawable.setBounds(
                0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 10));
        arrowDownDrawable
                = getResources().getDrawable(DrawableRes.btn_more_down_v3);
        arrowDownDrawable.setBounds(
                0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 10));

    }

    /**
     * Setting both request ids to -999 makes every in-flight reply fail its id check. A stale NC
     * reply still restarts polling through that branch. Data, views and both handler queues are
     * cleared, and no new request is sent here.
     */
    @Override
    public void onRefresh() {
        // Clear Origin Cache
        ncRequestId = -999;
        chartRequestId = -999;
        chartCallback = null;
        ncView.setItem(currentItem);
        chartView.setItem(currentItem);
        this.ncData = null;
        this.chartData = null;
        ncView.setNCData(null);
        chartView.setChartData(null);

        // 終止輪詢
        isPollingEnabled = false;
        needsRefresh = false;

        refreshStockInfo();

        //Clear Cache
        pollHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.createView(inflater, container, savedInstanceState);
        // Fullscreen is used in landscape and removed in portrait; other orientation values leave
        // the window flags alone.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Only composite build 2 windows read the shared window status and listen for window
        // changes; touch events are also observed by non-child windows.
        if (composite && GlobalConfig.buildNumber == 2) {
            // current window status
            windowStatus = AppState.statusBundle.getInt(ArgumentKeys.BundleKeys.WINDOW_STATUS);

            // 註冊視窗觀察者
            AppState.observers.register(windowObserver, EnumSet.ObserverType.WINDOW_CHANGE);
            if (!compositeChild) {
                AppState.observers.register(windowObserver, EnumSet.ObserverType.WINDOW_TOUCH);
            }
        }

        // 載入文字列表
        this.textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);
        // Range codes and names come from comma-separated config entries and are read by the same
        // index. There must be at least as many names as codes, since the button loop indexes
        // rangeNames by each code's index.
        rangeCodes = configProperties.getProperty("RTDIAGRAM_RANGE_CODE").split(",");
        rangeNames = configProperties.getProperty("RTDIAGRAM_RANGE_NAME").split(",");

        // The first range selection uses the same pinning rule as layoutRangeButtons. If
        // statusBundle has no saved range yet, 0 is stored there so later reads find it.
        if (GlobalConfig.buildNumber == 2 && compositeChild) {
            // 子窗固定選取第一個範圍
            selectedRange = 0;
        } else if (GlobalConfig.buildNumber == 3 &&
                (config.getBoolean("Simple") || compositeChild)) {
            selectedRange = 0;
        } else {
            //設定Range
            if (AppState.statusBundle.containsKey(ArgumentKeys.BundleKeys.SELECTED_RANGE)) {
                selectedRange = AppState.statusBundle.getInt(ArgumentKeys.BundleKeys.SELECTED_RANGE);
            } else {
                selectedRange = 0;
                AppState.statusBundle.putInt(ArgumentKeys.BundleKeys.SELECTED_RANGE,
                        selectedRange);
            }
        }

        //不支援內容
        if (notSupportCodes == null) {
            // Built once per instance because of the null check. Each entry is later compared with
            // the market, market + "_" + subType and "_" + subType.
            notSupportCodes = new HashSet<>();
            String ncExNotSupport = configProperties.getProperty("RT_NOT_SUPPORT", "");
            if (ncExNotSupport.length() > 0) {
                String[] arrays = ncExNotSupport.split(",");
                Collections.addAll(notSupportCodes, arrays);
            }
        }

        if (GlobalConfig.buildNumber == 3) {
            rootView = inflater.inflate(LayoutIds.fragment_rt_diagram_stage3,
                    container, false);
        } else {
            rootView = inflater.inflate(LayoutIds.fragment_rt_diagram,
                    container, false);
        }

        // The card strip is inflated for every build and added to rootView below; its visibility
        // is toggled by the build 3 title click.
        topItemScrollView = (HorizontalScrollView) inflater.inflate(LayoutIds.layout_top_item_stage3, container, false);


        if (GlobalConfig.buildNumber == 3) {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        }
        refreshStockInfo();

        progressLayout = (RelativeLayout) rootView.findViewWithTag("ProgressBar");
        notSupportLayout = (RelativeLayout) rootView.findViewWithTag("ViewNotSupport");


        // 標題列
        titleBarView = rootView.findViewById(IdRes.view_line_title);
        titleBarView.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 30)));

        // Title bar visibility: hidden for composite children and for build 3 Simple; otherwise
        // build 3 shows it, and other builds hide it only when windowStatus is 2.
        if (composite) {
            if (compositeChild) {
                // 子窗口，隱藏標題
                titleBarView.setVisibility(View.GONE);
            } else if (GlobalConfig.buildNumber == 3) {
                if (config.getBoolean("Simple")) {
                    // Simple 模式，隱藏標題
                    titleBarView.setVisibility(View.GONE);
                } else {
                    titleBarView.setVisibility(View.VISIBLE);
                }
            } else if (windowStatus != 2) {
                titleBarView.setVisibility(View.VISIBLE);
            } else {
                titleBarView.setVisibility(View.GONE);
            }


        } else {
            // Standalone windows hide the layout's title bar and replace titleBarView with an
            // inflated action bar view. The rotate button and range group looked up later
            // therefore come from the action bar view.
            titleBarView.setVisibility(View.GONE);

            getActionBar().setHomeEnabled(true);
            getActionBar().setTitleVisible(false);
            getActionBar().setBackgroundDrawable(null);
            if (GlobalConfig.buildNumber == 3) {
                titleBarView = inflater.inflate(LayoutIds.actionbar_rt_diagram_stage3, container, false);
            } else {
                titleBarView = inflater.inflate(LayoutIds.actionbar_rt_diagram, container, false);
            }


            getActionBar().setCustomView(titleBarView);
            getActionBar().show();

            // 設置標題
            if (GlobalConfig.buildNumber == 3) {
                titleText = (TextView) titleBarView.findViewById(IdRes.text);
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX
                        , activity.getResources().getDimensionPixelSize(DimenIds.actionbar_title_name_text_size));

                titleText.setCompoundDrawables(null, null, arrowDownDrawable, null);
                titleText.setCompoundDrawablePadding((int) ViewUtil.dpToPx(
                        activity, 10));
                titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the card strip. Each card is a quarter of the screen wide (set
                        // below), so the strip is scrolled to stockIndex quarters: index 2 on a
                        // 1080 px screen scrolls to 540.
                        isStockListShown = !isStockListShown;
                        if (isStockListShown) {
                            titleText.setTextColor(0xFF00AEFF);
                            titleText.setCompoundDrawables(null, null,
                                    arrowUpDrawable, null);
                            topItemScrollView.scrollTo(
                                    (int) (stockIndex * ViewUtil.getScreenWidth(activity) / 4.0f), 0);

                            topItemScrollView.setVisibility(View.VISIBLE);
                        } else {
                            topItemScrollView.setVisibility(View.GONE);
                            titleText.setCompoundDrawables(null, null,
                                    arrowDownDrawable, null);
                            titleText.setTextColor(Color.WHITE);
                        }
                    }
                });

                Button leftButton = (Button) titleBarView.findViewById(IdRes.left);
                leftButton.setBackgroundResource(DrawableRes.btn_back_2);

                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            rootView.setVisibility(View.INVISIBLE);
                            // 設置畫面方向為直向
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                });

            } else {
                // Sliding is only enabled with more than one stock. Opening shows the list popup
                // at two thirds of the display width, one third wide: 720 px offset and 360 px
                // width on a 1080 px display.
                slidingView = (SlidingView) titleBarView.findViewWithTag("SlidingView");
                //設定是否可滑動 . 透過size判斷
                //滑動箭頭控制
                slidingView.setEnableSliding(stockItems.size() > 1);
                slidingView.setOnSlidingViewListener(new SlidingView.SlidingListener() {
                    @Override
                    public void onStateChanged(boolean openState) {
                        if (openState) {
                            stockListView.setSelection(stockIndex);
                            stockListPopup.showAsDropDown(
                                    titleBarView, (int) (2 * ViewUtil.getDisplayWidth(activity) / 3), 0);
                            stockListPopup.update((int)(ViewUtil.getDisplayWidth(activity)/3), ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            stockListPopup.dismiss();
                        }
                    }

                    @Override
                    public void onPrevious() {
                        showPreviousStock();
                    }

                    @Override
                    public void onNext() {
                        showNextStock();
                    }
                });
            }

            // 設置文字
            updateTitle();

            // 個股列表
            stockListView = new ListView(activity);
            // The list and its adapter are created only on the standalone path. The popup that
            // shows them is created later in onResumeView.
            stockListView.setPadding(
                    (int) ViewUtil.dpToPx(activity, 5), 0, (int) ViewUtil.dpToPx(activity, 5), 0);
            stockListView.setDivider(new ColorDrawable(0xFF000000));
            stockListView.setDividerHeight((int) ViewUtil.dpToPx(activity, 1));
            stockListView.setCacheColorHint(0);
            stockListView.setSelection(stockIndex);
            stockListView.setOnItemClickListener(stockItemClickListener);
            stockListAdapter = new StockListAdapter();
            stockListView.setAdapter(stockListAdapter);
        }

        // 取得旋轉按鈕和範圍切換按鈕
        rotateButton = (ImageView) titleBarView.findViewById(IdRes.image_rotate);
        rangeRadioGroup
                = (LinearLayout) titleBarView.findViewById(IdRes.radio_group_range);

        ((TextView) notSupportLayout.findViewWithTag("Text")).setTextSize(
                TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));

        // 建立圖表
        ncView = new TVDiagramNC(activity);
        // Data restored by restoreState is applied to the new views at once, so a recreated view
        // can draw it before any reply arrives.
        ncView.setLineWidth(ViewUtil.dpToPx(activity, 1));
        if (currentItem != null)
            ncView.setItem(currentItem);
        if (ncData != null)
            ncView.setNCData(ncData);
        ncView.setTextSize(ViewUtil.dpToPx(activity, 8));
        ncView.setEmptyTextSize(ViewUtil.dpToPx(activity, 16));
        // Only composite windows react to double-clicks and to drags of the NC diagram.
        if (composite) {
            ncView.setOnDoubleClick(new TVDiagramNC.DoubleClickListener() {
                @Override
                public void onDoubleClick() {
                    onDiagramDoubleClick();
                }
            });

            ncView.setOnViewMove(new TVDiagramNC.ViewMoveListener() {
                @Override
                public void onViewMove(boolean move) {
                    notifyScrollChanged(move);
                }

            });
        }

        chartView = new DiagramChart(activity);
        if (currentItem != null)
            chartView.setItem(currentItem);
        if (chartData != null)
            chartView.setChartData(chartData);
        chartView.setTextSize(ViewUtil.dpToPx(activity, 12));
        chartView.setEmptyTextSize(ViewUtil.dpToPx(activity, 16));
        if (composite) {
            chartView.setOnDoubleClick(new DiagramChart.DoubleClickListener() {
                @Override
                public void onDoubleClick() {
                    onDiagramDoubleClick();
                }
            });
        }


        RelativeLayout.LayoutParams stockListVieParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The card strip sits below the stock info view in special mode and below the title line
        // otherwise.
        if (isSpecialMode()) {
            stockListVieParams.addRule(RelativeLayout.BELOW, IdRes.view_stock_info);
        } else {
            stockListVieParams.addRule(RelativeLayout.BELOW, IdRes.view_line_title);
        }

        stockCardView = (StockCardView) topItemScrollView.findViewById(IdRes.stock_card_view);
        stockCardView.setStkItem(stockItems);
        stockCardView.setTextSizeName(ViewUtil.dpToPx(activity, 14));
        stockCardView.setTextSizePrice(ViewUtil.dpToPx(activity, 18));
        stockCardView.setCardWidth((int) (ViewUtil.getScreenWidth(activity) / 4.0f));
        stockCardView.setOnSelectListener(new StockCardView.SelectListener() {
            @Override
            public void onSelect(int position) {
                // Card selection follows the same steps as the other stock switches: update index
                // and shared bundle, refresh title and header, stop polling, re-render the list,
                // then post message 2.
                if (stockIndex != position) {
                    stockIndex = position;
                    Bundle array = FunctionUtil.getSharedBundle();
                    array.putInt(ArgumentKeys.BundleKeys.STOCK_INDEX, stockIndex);
                    STKItem stkItem = stockItems.get(stockIndex);
                    array.putParcelable(ArgumentKeys.BundleKeys.STOCK_ITEM, stkItem);
                    currentItem = stkItem;

                    updateTitle();
                    refreshStockInfo();

                    isPollingEnabled = false;
                    needsRefresh = false;

                    stockListAdapter.notifyDataSetChanged();
                    uiHandler.sendEmptyMessage(2);
                }
            }
        });
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) stockCardView.getLayoutParams();
        // The strip holds one quarter-screen card per stock: 5 stocks on a 1080 px screen give
        // 1350 px, scrolled inside the horizontal scroll view.
        params.width = (int) (stockItems.size() * ViewUtil.getScreenWidth(activity) / 4.0f);
        params.height = (int) ViewUtil.dpToPx(activity, 56);
        stockCardView.setLayoutParams(params);
        stockCardView.invalidate();

        ((RelativeLayout) rootView).addView(topItemScrollView, stockListVieParams);

        RelativeLayout.LayoutParams dRangeParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        // Both diagrams share the same parameters and fill the area below the top item strip;
        // updateDiagramByRange decides which one is visible.
        dRangeParams.addRule(RelativeLayout.BELOW, IdRes.layout_top_item);

        // 增加畫面到主畫面
        ((RelativeLayout) rootView).addView(
                ncView, dRangeParams);
        ((RelativeLayout) rootView).addView(
                chartView, dRangeParams);

        // 設置旋轉按鈕的位置大小
        RelativeLayout.LayoutParams rotateParams =
                (RelativeLayout.LayoutParams) rotateButton.getLayoutParams();
        rotateParams.width = (int) ViewUtil.dpToPx(activity, 25);
        if (GlobalConfig.buildNumber == 3)
            rotateParams.width = (int) ViewUtil.dpToPx(activity, 50);
        rotateParams.height = (int) ViewUtil.dpToPx(activity, 25);
        rotateParams.topMargin = (int) ViewUtil.dpToPx(activity, 2);
        rotateParams.bottomMargin = (int) ViewUtil.dpToPx(activity, 2);
        rotateParams.rightMargin = (int) ViewUtil.dpToPx(activity, 2);
        rotateButton.setLayoutParams(rotateParams);
        rotateButton.setOnClickListener(rotateListener);

        // 設置範圍按鈕控制組位置大小
        RelativeLayout.LayoutParams rangeRadioGroupParams =
                (RelativeLayout.LayoutParams) rangeRadioGroup.getLayoutParams();
        rangeRadioGroupParams.topMargin = (int) ViewUtil.dpToPx(activity, 2);
        rangeRadioGroupParams.bottomMargin = (int) ViewUtil.dpToPx(activity, 2);
        rangeRadioGroupParams.leftMargin = (int) ViewUtil.dpToPx(activity, 2);
        rangeRadioGroupParams.rightMargin = (int) ViewUtil.dpToPx(activity, 2);
        if (GlobalConfig.buildNumber == 3) {
            // In build 3 the right margin is 5 raw pixels, not converted from dp.
            rangeRadioGroupParams.rightMargin = 5;
        }
        rangeRadioGroup.setLayoutParams(rangeRadioGroupParams);

        // 建立範圍按鈕
        Button button;
        LinearLayout.LayoutParams buttonParams;
        // One button per range code, with id equal to its index. That id is the value compared
        // with selectedRange and used by rangeClickListener. Build 3 inflates its own button style
        // and sets the group height to 25dp.
        for (int i = 0; i < rangeCodes.length; i++) {
            button = (Button) inflater.inflate(LayoutIds.radio_button,
                    rangeRadioGroup, false);
            buttonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            if (GlobalConfig.buildNumber == 3) {
                button = (Button) inflater.inflate(LayoutIds.radio_button_stage3,
                        rangeRadioGroup, false);
                rangeRadioGroupParams.height = (int) ViewUtil.dpToPx(activity, 25);
                buttonParams.setMargins(0, 0, (int) ViewUtil.dpToPx(activity, 1), 0);
            }
            button.setId(i);
            button.setGravity(Gravity.CENTER);
            button.setText(rangeNames[i]);
            button.setTextColor(Color.WHITE);
            rangeRadioGroup.addView(button, buttonParams);
        }


        //Host EVENT
        if (composite && !compositeChild) {
            // Composite non-child windows know their width only after layout. They wait for the
            // first global layout, remove the listener with the method that matches the API level,
            // store the width and post message 0.
            if (contentWidth == 0) {
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (Build.VERSION.SDK_INT < 16) {
                                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }

                                contentWidth = rootView.getWidth();
                                uiHandler.sendEmptyMessage(0);
                            }
                        });
            } else {
                layoutRangeButtons();
            }
        } else {
            // Other windows derive the width from the display. Full width is used in special-mode
            // portrait; otherwise it is half the display plus 31dp, which layoutRangeButtons
            // subtracts again, so on 1080 px at density 3 the buttons share (540 + 93) - 93 = 540
            // px.
            if (isSpecialMode()) {
                if (activity.getRequestedOrientation()
                        == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    contentWidth = (int) ViewUtil.getDisplayWidth(activity) / 2 + (int) ViewUtil.dpToPx(activity, 31);
                } else {
                    contentWidth = (int) ViewUtil.getDisplayWidth(activity);
                }
            } else {
                contentWidth = ((int) ViewUtil.getDisplayWidth(activity) / 2 + (int) ViewUtil.dpToPx(activity, 31));
            }

            layoutRangeButtons();
        }


        // Volume placement: child windows follow the VolumeTypeOut config. Build 3 Simple draws
        // volume inside, other build 3 windows outside. Build 1 draws NC outside and chart inside.
        // Other builds go by windowStatus, with 2 meaning inside.
        if (compositeChild) {
            if (volumeTypeOut) {
                ncView.setVolumeType(TVDiagramNC.VolumeType.VOLUME_OUT);
            } else {
                ncView.setVolumeType(TVDiagramNC.VolumeType.VOLUME_IN);
            }
        } else {
            if (GlobalConfig.buildNumber == 3) {
                if (config.getBoolean("Simple")) {
                    ncView.setVolumeType(TVDiagramNC.VolumeType.VOLUME_IN);
                } else {
                    ncView.setVolumeType(TVDiagramNC.VolumeType.VOLUME_OUT);
                    chartView.setVolumeType(DiagramChart.VolumeType.VOLUME_OUT);
                    chartView.setShowPeriod(false);
                }
            } else if (GlobalConfig.buildNumber == 1) {
                ncView.setVolumeType(TVDiagramNC.VolumeType.VOLUME_OUT);
                chartView.setVolumeType(DiagramChart.VolumeType.VOLUME_IN);
            } else {
                ncView.setVolumeType(windowStatus == 2
                        ? TVDiagramNC.VolumeType.VOLUME_IN : TVDiagramNC.VolumeType.VOLUME_OUT);
                chartView.setVolumeType(windowStatus == 2
                        ? DiagramChart.VolumeType.VOLUME_IN : DiagramChart.VolumeType.VOLUME_OUT);
                chartView.setShowPeriod(windowStatus == 2);
            }
        }

        return rootView;
    }

    /**
     * Undoes the registrations made in createView and loadCurrentItem and drops the chart
     * callback. Clearing pollHandler ends the poll loop.
     */
    @Override
    public void unregisterListeners() {
        super.unregisterListeners();
        if (composite) {
            AppState.observers.unregister(
                    windowObserver, EnumSet.ObserverType.WINDOW_CHANGE);
            if (!compositeChild) {
                AppState.observers.unregister(
                        windowObserver, EnumSet.ObserverType.WINDOW_TOUCH);
            }
        }
        PushManager.getInstance().removeListener(pushListener);

        chartCallback = null;
        if (pollHandler.hasMessages(0))
            pollHandler.removeMessages(0);
        pollHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Uses the first item of the pair as the current stock. The header is refreshed via
     * runOnUiThread, and the next poll tick is flagged to fetch.
     */
    @Override
    public void onPairSelected(STKItem pair1, STKItem pair2) {
        super.onPairSelected(pair1, pair2);
        this.currentItem = pair1;
        ncView.setItem(currentItem);
        chartView.setItem(currentItem);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshStockInfo();
            }
        });
        needsRefresh = true;
    }

    @Override
    public void onBackground() {
        super.onBackground();
        // In the background the poll loop keeps rescheduling but sends nothing until onResumeView
        // clears this flag.
        isInBackground = true;

        com.drateto.function.tracker.AnalyticsTracker.getInstance().setTracking(false);
    }

    @Override
    public void onDataLoaded() {
        // Same support check as loadCurrentItem, except that a null currentItem counts as
        // supported for the check but still shows the not-supported message. Supported items go
        // straight to requestDiagramData, with no detail query.
        refreshStockInfo();
        //判斷是否支援即時
        if (notSupportCodes.size() == 0 || currentItem == null) {
            isSupported = true;
        } else {
            //判斷是否支援即時
            String market = currentItem.market;
            String subMarket = currentItem.subType;

            isSupported = true;
            if (notSupportCodes.contains(market)) {
                isSupported = false;
            } else if (notSupportCodes.contains(market + "_" + subMarket)) {
                isSupported = false;
            } else if (notSupportCodes.contains("_" + subMarket)) {
                isSupported = false;
            }
        }

        if (!isSupported || currentItem == null || currentItem.error != null) {
            if (currentItem != null && currentItem.error != null) {
                ((TextView) notSupportLayout.findViewWithTag("Text")).setText(
                        String.format(textProperties.getProperty("ERROR_ITEM") + "(%s)", textProperties.getProperty("RT_DIAGRAM")));
            } else {
                ((TextView) notSupportLayout.findViewWithTag("Text")).setText(
                        String.format(textProperties.getProperty("FUNCTION_NOT_SUPPORT_1"),
                                textProperties.getProperty("RT_DIAGRAM")));
            }
            notSupportLayout.bringToFront();
            notSupportLayout.setVisibility(View.VISIBLE);

            // 註銷推送
            PushManager.getInstance().removeListener(pushListener);
        } else {
            notSupportLayout.setVisibility(View.INVISIBLE);

            //執行資料傳輸
            requestDiagramData();
        }
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // Clearing the background flag lets pending poll ticks send again.
        isInBackground = false;
        refreshStockInfo();

        // 個股列表彈出
        if (stockListPopup == null && stockListView != null) {
            stockListPopup = new PopupWindow(stockListView);
            stockListPopup.setFocusable(true);
            stockListPopup.setOutsideTouchable(false);
            stockListPopup.setOnDismissListener(
                    new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            closeSlidingView();
                        }
                    });
            ColorDrawable drawable = new ColorDrawable(0xF0505050);
            stockListPopup.setBackgroundDrawable(drawable);
        }
        // Standalone windows reload the item's details on every resume, which leads on to the
        // diagram request.
        if (!composite) {
            loadCurrentItem();
        }

        com.drateto.function.tracker.AnalyticsTracker.getInstance().setTracking(true);
    }

    /**
     * Writes the keys that restoreState reads back: the item (standalone only), any cached NC and
     * chart data, the stock list flag and the rotate flag.
     */
    @Override
    public void saveState(Bundle state) {
        super.saveState(state);
        if (!composite) {
            state.putParcelable("stkItem", currentItem);
        }
        if (ncData != null)
            state.putParcelable("NcData", ncData);
        if (chartData != null)
            state.putParcelable("ChartData", chartData);
        state.putBoolean("IsClickName", isStockListShown);
        state.putBoolean("Rotate", isRotated);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // All three branches reset the range to 0 on every configuration change.
        if (GlobalConfig.buildNumber == 2 && compositeChild) {
            // 子窗固定選取第一個範圍
            selectedRange = 0;
        } else if (GlobalConfig.buildNumber == 3 &&
                (config.getBoolean("Simple") || compositeChild)) {
            selectedRange = 0;
        } else {
            selectedRange = 0;
        }

        switch (newConfig.orientation) {
            // Back in portrait the rotate flag is cleared. Build 3 refreshes the pager unless in
            // Simple mode. Other builds reopen page 0 at the current stock's ItemPosition and then
            // refresh the pager.
            case Configuration.ORIENTATION_PORTRAIT: {
                isRotated = false;

                Bundle bundle;
                if (GlobalConfig.buildNumber == 3) {
                    if (!config.getBoolean("Simple")) {
                        getPager().refresh();
                    }
                } else {
                    bundle = new Bundle();
                    bundle.putInt(
                            "ItemPosition", stockIndex);
                    host.openPage(0, bundle);

                    getPager().refresh();
                }
                break;
            }
            // Landscape opens the RTDiagram function only when the user rotated with the button
            // and the window is not Simple. IsCompositeData makes the new instance's restoreState
            // take its stock list from the shared bundle.
            case Configuration.ORIENTATION_LANDSCAPE: {
                if (!compositeChild || GlobalConfig.buildNumber == 1) {
                    if (!config.getBoolean("Simple") && isRotated) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "RTDiagram");
                        Bundle config = new Bundle();
                        config.putBoolean("IsCompositeData", true);
                        bundle.putBundle("Config", config);
                        host.openFunction(bundle);
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 橫向時按返回鍵先轉回直向
        if (keyCode == KeyEvent.KEYCODE_BACK
                && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // In landscape, Back is consumed and turned into a delayed message 10 that hides the
            // view and requests portrait; other keys go to the base class.
            uiHandler.sendEmptyMessageDelayed(10, 300);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adapter for the stock items list.
     */
    private class StockListAdapter
            extends BaseAdapter {
        /**
         * Adapter for the standalone stock list popup; a null stockItems list reads as empty.
         */
        @Override
        public int getCount() {
            return stockItems == null ? 0 : stockItems.size();
        }

        @Override
        public Object getItem(int position) {
            return stockItems == null ? null : stockItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so positions, not ids, identify stocks in the click
            // listener.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            StockItemViewHolder viewHolder;
            // Rows are inflated once and reused through the view holder in the tag; the 16dp size,
            // centering and 48dp height are set only on creation.
            if (view == null) {
                viewHolder = new StockItemViewHolder();
                view = activity.getLayoutInflater().inflate(
                        LayoutIds.list_stock_detail_popup, parent, false);

                viewHolder.nameText = (DratetoTextView) view.findViewWithTag("TextName");
                viewHolder.nameText.setTextSize(ViewUtil.dpToPx(activity, 16));
                viewHolder.nameText.setGravity(Gravity.CENTER);
                view.setLayoutParams(
                        new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                (int) ViewUtil.dpToPx(activity, 48)));

                view.setTag(viewHolder);
            } else {
                viewHolder = (StockItemViewHolder) view.getTag();
            }
            // 設置顏色
            viewHolder.nameText.setTextColor(
                    position == stockIndex ? Color.YELLOW : Color.WHITE);

            // 設置個股資料
            STKItem item = (STKItem) getItem(position);
            if (item != null && item.name != null) {
                viewHolder.nameText.setText(item.name);
            }

            return view;
        }
    }

    /**
     * View holder for a stock list item.
     */
    private class StockItemViewHolder {
        /**
         * The name text view.
         */
        DratetoTextView nameText;
    }

    @Override
    protected void onQuoteUpdate(TelegramEvent event) {
        // A non-zero result code hides both the progressLayout and the host progress.
        if (event.resultCode == 0) {
            PublishTelegram publisher = PublishTelegram.getInstance();
            STKItem item = stockItems.get(stockIndex);
            String key = publisher.getKey(item.code, true);
            event.key.equals(key);
        } else {
            uiHandler.sendEmptyMessage(6);
            host.hideProgress();
        }
    }

    /**
     * The drawable for item arrow up.
     */
    private Drawable arrowUpDrawable;

    /**
     * The drawable for item arrow down.
     */
    private Drawable arrowDownDrawable;

    /**
     * The sliding view in the action bar.
     */
    private SlidingView slidingView;

    /**
     * The stock items list view.
     */
    private ListView stockListView;

    /**
     * The index of the selected stock.
     */
    private int stockIndex;

    /**
     * The adapter for list view.
     */
    private StockListAdapter stockListAdapter;

    /**
     * Read from the VolumeTypeOut config in composite restore; it decides the NC volume placement
     * of child windows.
     */
    private boolean volumeTypeOut;

    // Request ID
    private int ncRequestId = -999;
    /**
     * Both ids start at -999, the value onRefresh also resets them to. A failed send returns a
     * negative id.
     */
    private int chartRequestId = -999;

    /**
     * The root view.
     */
    private View rootView;

    /**
     * The view line top container view
     */
    private View titleBarView;

    /**
     * The text view of title in the action bar.
     */
    private TextView titleText;

    /**
     * The button for rotating screen.
     */
    private ImageView rotateButton;

    /**
     * The container for range radio group.
     */
    private LinearLayout rangeRadioGroup;

    /**
     * The popup window for stock list.
     */
    private PopupWindow stockListPopup;

    /**
     * The diagram.
     **/
    private TVDiagramNC ncView;
    private DiagramChart chartView;
    /**
     * Base NC data that message 4 merges into; null means the next NC reply replaces instead of
     * merging.
     */
    private NCData ncData;
    private Chart2Data chartData;

    // 內容寬度
    private int contentWidth;

    // 區域資訊
    private String rangeCodes[];
    private String rangeNames[];
    /**
     * Index into rangeCodes and rangeNames and equal to the selected button's id.
     */
    private int selectedRange;
    private ArrayList<STKItem> stockItems;
    /**
     * The main window status.
     */
    private int windowStatus;
    private int buttonWidth;

    /**
     * 現在所顯示個股
     */
    private STKItem currentItem;

    // 輪查
    private boolean isPollingEnabled = false;
    /**
     * Set by pushes and pair selection, cleared when a poll tick sends; a tick sends only while
     * this is true.
     */
    private boolean needsRefresh = false;
    /**
     * True while an NC request is in flight; cleared on every reply or timeout so the next tick
     * can send.
     */
    private boolean isRequesting = false;

    // 背景執行
    private boolean isInBackground = false;

    private HorizontalScrollView topItemScrollView;
    private StockCardView stockCardView;
    private RelativeLayout progressLayout;

    /**
     * Market and sub-type entries from RT_NOT_SUPPORT, used by both support checks.
     */
    private HashSet<String> notSupportCodes;
    private RelativeLayout notSupportLayout;
    private boolean isSupported;

    private TextView stockIdText;
    private TextView stockTimeText;
    /**
     * Whether the build 3 card strip is open; toggled by the title click and saved as IsClickName.
     */
    private boolean isStockListShown;

    private View stockInfoView;
    //Telegram
    private TelegramCallback chartCallback;
    //是否被旋轉過
    private boolean isRotated;

}
