/*
 * Draws a live odd-lot intraday chart for one stock item, with a second series fetched for the
 * bare item code drawn alongside it, and keeps both current from pushes and a 5-second poll.
 * loadOddLotData queries the ".OD" quote, merges it into currentItem, registers the push listener
 * and calls requestNcData. requestNcData sends a full or incremental series request, posts the
 * answer to uiHandler and starts the realtimeHandler loop, which sends a new request only after a
 * push or item update has set hasPendingPush. Every series answer is followed by message 16, which
 * fetches the second series the same way. The boolean flags and the two serial numbers are shared
 * by the callbacks and both handlers: a mismatched serial makes a callback drop its answer, and
 * onItemChanged and onReleaseView stop the loop and reset that state.
 */
package com.drateto.function;

import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.monitor.ScreenMonitor;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.KBarHelper;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.UpDownImage;

import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 零股即時線圖
 * Odd Lot real time diagram
 */
public class OddLotRtDiagramFragment extends BaseFragment {

    /** 是否透過定時器啟動重復請求動作 */
    private boolean isRealtimeActive = false;
    /** 是否已有newStockItem在等待做下一次ncData的request */
    private boolean hasPendingPush = false;
    /** 是否已有request ncData在等待結果 */
    private boolean isRequesting = false;
    /** 是否已暫停 */
    private boolean isPaused = false;
    /** 整股成交價開關狀態 */
    private boolean isOddDealChecked = false;
    /** 價差開關狀態 */
    private boolean isSpreadChecked = false;
    /** VolumeType是否為VOLUME_OUT **/
    private boolean isVolumeTypeOut = false;

    /**
     * Read from config key "isDrawClassical" in restoreState and passed to diagramView before
     * every setItem call, so the drawing style follows each item change.
     */
    private boolean isDrawClassical = false;
    /**
     * Restored from saved state or config, written back in saveState; when true, onResumeSetup
     * reports request code 105 to the parent frame.
     */
    private boolean isOddLotView = true;

    /** SettingsHelper */
    private PreferenceStore settingsHelper;
    /** 是否由點擊名稱進入 */
    private boolean isClickName;
    /** 上一次ncRequest的serialNo **/
    private int requestSerialNo = -999;
    /** 上一次整股request的serialNo **/
    private int requestSerialNo2 = -999;
    /** 內盤圖寬度 **/
    private int diagramWidth;
    /** 標準內盤圖 */
    private DiagramNC diagramView;
    /** ProgressBar */
    private RelativeLayout progressBar;
    /** 該功能不支援 */
    private RelativeLayout notSupportView;
    /** 是否正在請求整股資料 */
    private boolean isRequestingCompare;
    /** 價格模式 */
    private DiagramNC.PriceType priceType;
    /**
     * Tag name for the root view in debug mode; a composite child appends "Child" so the two can
     * be told apart.
     */
    private static String diagramName = "OddLotRTDiagram";

    /** 目前商品 */
    private STKItem currentItem;
    /** 整股即時資料 */
    private NCData ncData2;
    /** 即時 Diagram */
    private Chart2Data chartData;
    /** 商品清單 */
    private ArrayList<STKItem> itemSet;
    /** 目前商品在清單中的位置 */
    private int itemPosition;

    /** 零股即時資料 */
    private NCData ncData;
    /** 半版內容 **/
    LinearLayout smallContentLayout;
    /**
     * Inflated in createView; message 8 hides or shows it on touch events from another page, and
     * message 10 hides it before the switch to portrait.
     */
    private View rootView;
    /**
     * Title bar that is hidden in window status 2 and shown in every other status, kept in step
     * with smallContentLayout by message 1.
     */
    private View showModeTitleView;
    /**
     * Both pretag icons follow bit 0x100 of currentItem.flags; the two select icons show whether
     * the whole-lot price and spread toggles are on.
     */
    private ImageView smallBeforeMatchIcon,beforeMatchIcon,boardDealSelectIcon,spreadSelectIcon;
    /**
     * Set to UP, BALANCE or DOWN by updateUpDownIcon, and only while windowStatus is 2.
     */
    private UpDownImage smallUpDownImage;
    private TextView smallTimeText,oddDealTitleText,boardDealTitleText,spreadTitleText;
    /**
     * Each DratetoTextView is bound to one stkItem key in createView and re-bound to currentItem
     * by message 15 and onItemChanged, so it redraws from the newest quote.
     */
    private DratetoTextView smallOddDealText,smallUpDnText,smallRangeText,oddDealContentText,boardDealContentText,spreadContentText;
    /**
     * Clickable frames that flip isOddDealChecked and isSpreadChecked and store the new value in
     * settingsHelper.
     */
    private RelativeLayout boardDealButtonLayout,spreadButtonLayout;

    /**
     * Empty; state comes from restoreState and views from createView, which the base class calls
     * later.
     */
    public OddLotRtDiagramFragment() { }


    /**
     * 模式切換監聽器，包含Window、Page等類別
     */
    private StockItemListener windowObserver = new StockItemListener() {
        // Handles three event types, each on the thread that runs uiHandler except STOCK_PUSH,
        // which only swaps the item and marks a fetch as pending.
        @Override
        public void onWindowEvent(ObserverType type, Bundle bundle, Bundle additionBundle) {
            // windowStatus is stored here, before the message is handled, because case 1 reads the
            // field and not msg.arg2; status 2 selects the small layout.
            if (type == ObserverType.WINDOW_CHANGE) {
                Message message = new Message();
                message.what = 1;
                message.arg1 = bundle.getInt("BEFORE_STATUS");
                message.arg2 = bundle.getInt("AFTER_STATUS");
                windowStatus = message.arg2;

                uiHandler.sendMessage(message);
            } else if (type == ObserverType.STOCK_PUSH) {
                // The new item comes from the shared statusStore, not the bundle; setting
                // hasPendingPush lets the next poll tick request fresh series data for it.
                currentItem = AppState.statusStore.getParcelable(ArgumentKeys.bundleKeys.stockItemKey);
                hasPendingPush = true;
            } else if (type == ObserverType.WINDOW_TOUCH) {
                // The extra bundle carries the touch type that case 8 reads under key "TOUCH ".
                Message msg = new Message();
                msg.what = 8;
                msg.setData(additionBundle);
                uiHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Starts at 0 and is set in createView from statusStore; 2 means the small layout and any
     * other value means the full layout.
     */
    private int windowStatus;

    /**
     * Poll loop driven by delayed messages: each tick sends at most one incremental series request
     * and then schedules the next tick 5000 ms later while isRealtimeActive is true. Clearing that
     * flag and removing all messages is what ends the chain, since nothing else schedules the
     * following tick.
     */
    private Handler realtimeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A request goes out only when the loop is active, no series request is outstanding, a
            // push or item update arrived since the last one, and the fragment is not stopped.
            // hasPendingPush is cleared before sending, so a push that lands while this request is
            // in flight triggers the next tick.
            if (isRealtimeActive && !isRequesting && hasPendingPush && !isPaused) {
                isRequesting = true;
                hasPendingPush = false;
                final String request;
                // Without a base series the request has empty time, key, index and point fields,
                // which asks for the full day; the answer then goes to case 3.
                if (ncData == null) {
                    // request全部即時
                    request = RequestBuilder.getInstance().buildRequest(
                            true, currentItem.code + ".OD", currentItem.marketType, "", "", "", "");
                } else if (ncData.times.size() > 0 && ncData.pointIndexes.size() > 0) {
                    // The times entries are joined with no separator, for example "0900" and
                    // "1330" give "09001330"; the last point index is sent as is here, whereas
                    // requestNcData sends it plus one.
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < ncData.times.size(); i++) {
                        builder.append(ncData.times.get(i));
                    }
                    request = RequestBuilder.getInstance().buildRequest(
                            true, currentItem.code + ".OD", currentItem.marketType, String.valueOf(builder), ncData.queryKey, String.valueOf(ncData.queryIndex),
                            String.valueOf(ncData.pointIndexes.get(ncData.pointIndexes.size() - 1)));
                } else {
                    // request全部即時
                    ncData = null;
                    // ncData existed but had no times or points, so it is discarded and a full
                    // request is sent; the answer is then treated as a new base by case 3.
                    request = RequestBuilder.getInstance().buildRequest(
                            true, currentItem.code + ".OD", currentItem.marketType, "", "", "", "");
                }
                // An empty request string sends nothing and releases isRequesting so the next tick
                // may try again.
                if (!request.equals("")) {
                    PublishTelegram telegram = PublishTelegram.getInstance();
                    // The returned serial number is what the callback compares against; a negative
                    // value means the send failed.
                    requestSerialNo = telegram.sendRequest(
                            telegram.getRequestKey(currentItem.code + ".OD", true),
                            request,
                            new TelegramCallback() {
                                @Override
                                public void onResponse(TelegramResponse response) {
                                    // Cleared before any check, so an error or a stale answer
                                    // still frees the loop for the next tick.
                                    isRequesting = false;
                                    if (response.statusCode != 0 || response.errorCode != 0) {
                                        return;
                                    }
                                    // Answers for an earlier request are dropped; onItemChanged
                                    // and onReleaseView set requestSerialNo to -999 so answers for
                                    // a previous item no longer match.
                                    if (response.serialNo != requestSerialNo) {
                                        return;
                                    }

                                    byte[] sourceBytes = PropertyLoader.decode(response.content);
                                    NCData asyncNCData = null;
                                    try {
                                         // Only the first parsed series is used, and an answer
                                         // whose pointIndexes is null is dropped; any parse
                                         // exception is swallowed and the loop carries on.
                                         asyncNCData = (NCData) ParserTelegram.parseNcData(currentItem, sourceBytes).get(0);
                                        if (asyncNCData.pointIndexes != null) {
                                            Message message = new Message();
                                            // An empty answer or a missing base goes to case 3 and
                                            // replaces ncData; otherwise case 4 merges the new
                                            // points into the existing series.
                                            if (asyncNCData.pointIndexes.size() == 0) {
                                                message.what = 3;
                                            } else if (ncData == null) {
                                                message.what = 3;
                                            } else {
                                                message.what = 4;
                                            }
                                            message.obj = asyncNCData;
                                            uiHandler.sendMessage(message);
                                        }
                                    } catch (Exception e) {
                                        // 解析失敗時略過
                                    }
                                }
                                @Override
                                public void onTimeout() {
                                    isRequesting = false;
                                }
                            });
                    // A failed send shows the error text for that serial number and hides
                    // whichever progress indicator this mode uses.
                    if (requestSerialNo < 0) {
                        ToastUtil.show(activity, getResourceText(requestSerialNo));
                        if (composite) {
                            uiHandler.sendEmptyMessage(6);
                        } else {
                            host.hideProgress();
                        }
                    }
                } else {
                    isRequesting = false;
                }
                // Message 16 fetches the second series on every tick that sends a request, so both
                // series advance together.
                uiHandler.sendEmptyMessage(16);
            }
            // Rescheduling happens whether or not a request was sent, so ticks keep running while
            // the fragment is paused or waiting.
            if (isRealtimeActive) {
                realtimeHandler.sendEmptyMessageDelayed(0, 5000);
            }
            return true;
        }
    });

    /**
     * All view work is funneled through numbered messages: 1 layout switch, 2 item reload, 3 and 4
     * replace or merge ncData, 5 and 6 show or hide the progress bar, 8 touch visibility, 9 and 13
     * clear the chart, 10 return to portrait, 11 redraw, 15 refresh texts, 16 fetch the second
     * series, 17 and 18 replace or merge it.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 多視窗切換
                    showModeTitleView.setVisibility(windowStatus == 2 ? View.GONE : View.VISIBLE);
                    smallContentLayout.setVisibility(windowStatus == 2 ? View.VISIBLE : View.GONE);
                    // Entering the small layout empties the chart and calls onDataLoaded, which
                    // refetches the series through requestNcData when the item has an open price.
                    if(windowStatus == 2){
                        diagramView.setNCData(null);
                        onDataLoaded();
                        diagramView.setShowPrice(false);
                    }else{
                        diagramView.setShowPrice(true);
                    }
                    diagramView.setOddViewType(windowStatus == 2 ? DiagramNC.OddViewType.ODD_SMALL : DiagramNC.OddViewType.ODD_FULL);
                    // The whole-lot price line and the spread are shown only in the full layout
                    // and only when their toggles are on.
                    diagramView.setIsShowOddViewMainDeal(windowStatus != 2 && isOddDealChecked);
                    diagramView.setShowSpread(windowStatus != 2 && isSpreadChecked);
                    diagramView.invalidate();
                    // Follow-up message 15 refreshes the text fields and, in the small layout, the
                    // up/down icon and time.
                    uiHandler.sendEmptyMessage(15);
                    return true;
                case 2:
                    // Saves the current list position to the shared bundle, reloads the quote if
                    // landscape, and drops both series before onDataLoaded requests a fresh one.
                    FunctionUtil.getSharedBundle().putInt(ArgumentKeys.bundleKeys.positionKey, itemPosition);
                    resetOrientation();
                    ncData = null;
                    ncData2 = null;
                    host.setTitleText(GlobalConfig.getItemTitle(currentItem));
                    diagramView.setIsDrawClassical(isDrawClassical);
                    diagramView.setItem(currentItem);
                    diagramView.setNCData(null);
                    diagramView.invalidate();
                    onDataLoaded();
                    return true;
                case 3:
                    // A full answer replaces the base series; the volume unit and its label are
                    // derived from the item's marketType and the answer's volumeUnitType before
                    // the data is set.
                    ncData = (NCData) msg.obj;
                    diagramView.setIsDrawClassical(isDrawClassical);
                    diagramView.setItem(currentItem);
                    diagramView.setVolumeUnit(PriceFormatUtils.getVolumeUnit(currentItem.marketType, ncData.volumeUnitType));
                    diagramView.setVolumeUnitText(PriceFormatUtils.getVolumeUnitText(activity, currentItem.marketType, ncData.volumeUnitType));
                    diagramView.setNCData(ncData);
                    diagramView.invalidate();
                    host.hideProgress();//内盘有数据即停止转圈圈
                    return true;
                case 4:
                    // Merging needs a base series; if ncData was cleared in the meantime the
                    // partial answer is ignored.
                    if (ncData != null && msg.obj != null) {
                        NCData asyncNCData = (NCData)msg.obj;
                        ncData.merge(asyncNCData);
                        diagramView.setNCData(ncData);

                    }
                    return true;
                case 5:
                    // The progress bar stays hidden in the new stock detail mode, where
                    // newStockDetail is true.
                    if(!newStockDetail){
                        progressBar.setVisibility(View.VISIBLE);
                        }
                    return true;
                case 6:
                    progressBar.setVisibility(View.INVISIBLE);
                    return true;
                case 8:
                    // Touch events only change visibility when config key "PAGE " differs from the
                    // current page index; a "TOUCH_DOWN " type hides the whole root view and any
                    // other type shows it.
                    if(config.getInt("PAGE ")!=FunctionUtil.getPageIndex(config)){
                        String touchType = msg.getData().getString("TOUCH ");
                        if(touchType.equals("TOUCH_DOWN ")){
                            rootView.setVisibility(View.GONE);
                        }else{
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                case 9:// 主動觸發內盤清除
                    // Clears the chart without requesting new data, unlike message 13.
                    diagramView.setNCData(null);
                    diagramView.invalidate();
                    return true;
                case 10:// 按返回鍵直接轉直向
                    // The root view is hidden before the orientation request so the landscape
                    // layout is not seen while rotating; onKeyDown posts this with a 300 ms delay.
                    rootView.setVisibility(View.INVISIBLE);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return true;
                case 11:
                    // Guarded because an item update can post this before createView has set
                    // diagramView.
                    if (diagramView != null) { diagramView.invalidate(); }
                    return true;
                case 13:
                    // Clears the chart and then asks onDataLoaded to fetch a fresh series.
                    diagramView.setNCData(null);
                    onDataLoaded();
                    diagramView.invalidate();
                    return true;
                case 15: // refresh small odd content
                    // Each text view is null-checked because this message can arrive before
                    // createView has found them.
                    if(oddDealContentText != null){
                        oddDealContentText.setSTKItem(currentItem);
                        oddDealContentText.invalidate();
                    }
                    if(boardDealContentText != null){
                        boardDealContentText.setSTKItem(currentItem);
                        boardDealContentText.invalidate();
                    }
                    if(spreadContentText != null){
                        spreadContentText.setSTKItem(currentItem);
                        spreadContentText.invalidate();
                    }
                    if(smallOddDealText != null){
                        smallOddDealText.setSTKItem(currentItem);
                        smallOddDealText.invalidate();
                    }

                    if(smallUpDnText != null){
                        smallUpDnText.setSTKItem(currentItem);
                        smallUpDnText.invalidate();
                    }

                    if(smallRangeText != null){
                        smallRangeText.setSTKItem(currentItem);
                        smallRangeText.invalidate();
                    }

                    updateUpDownIcon();

                    // The time line exists only in the small layout; a null hour, minute or second
                    // is shown as "--" in its place.
                    if(windowStatus == 2) {
                        try {
                            // Any failure while building the time, such as a null currentItem, shows
                            // "--:--:--".
                            smallTimeText.setText(String.format("%s:%s:%s", currentItem.timeHour == null ? "--" : currentItem.timeHour, currentItem.timeMinute == null ? "--" : currentItem.timeMinute, currentItem.timeSecond == null ? "--" : currentItem.timeSecond));
                        } catch (Exception e) {
                            smallTimeText.setText("--:--:--");
                        }
                    }
                    return true;
                case 16:
                    // Full request when there is no second series or it has no points; otherwise
                    // an incremental one that passes the joined times, queryKey, queryIndex and
                    // the last point index plus one, so a last index of 120 sends "121".
                    isRequestingCompare = true;
                    String request;
                    if (ncData2 == null || ncData2.pointIndexes.isEmpty()) {
                        request = RequestBuilder.getInstance().buildRequest(
                                true, currentItem.code, currentItem.marketType, "", "", "", "");
                    } else {
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < ncData2.times.size(); i++) {
                            builder.append(ncData2.times.get(i));
                        }
                        request = RequestBuilder.getInstance().buildRequest(
                                true, currentItem.code, currentItem.marketType, String.valueOf(builder), ncData2.queryKey, String.valueOf(ncData2.queryIndex),
                                String.valueOf(ncData2.pointIndexes.get(ncData2.pointIndexes.size() - 1) + 1));
                    }
                    PublishTelegram telegram = PublishTelegram.getInstance();
                    // Sent with the bare item code, not the ".OD" code used for the odd-lot
                    // series.
                    requestSerialNo2 = telegram.sendRequest(
                            telegram.getRequestKey(currentItem.code, true),
                            request,
                            new TelegramCallback() {
                                @Override
                                public void onResponse(TelegramResponse response) {
                                    // Unlike the poll callback, the serial is checked before the
                                    // status, so an error on a stale answer raises no toast.
                                    isRequestingCompare = false;
                                    if (response.serialNo != requestSerialNo2) {
                                        return;
                                    }
                                    if (response.statusCode != 0 || response.errorCode != 0) {
                                        ToastUtil.show(activity, response.message);
                                        return;
                                    }
                                    byte[] sourceBytes = PropertyLoader.decode(response.content);
                                    NCData asyncNCData;
                                    try {
                                        asyncNCData = (NCData) ParserTelegram.parseNcData(currentItem, sourceBytes).get(0);
                                        // An answer for any code other than the current bare code
                                        // discards ncData2, so the next fetch is a full request.
                                        if (currentItem.code.equals(asyncNCData.code)) {
                                            Message message = new Message();
                                            // Without a base series the answer replaces it through
                                            // 17; otherwise 18 merges it.
                                            if (ncData2 == null) {
                                                message.what = 17;
                                            } else {
                                                message.what = 18;
                                            }
                                            message.obj = asyncNCData;
                                            uiHandler.sendMessage(message);
                                        } else {
                                            ncData2 = null;
                                        }
                                    } catch (Exception e) {
                                        // On a parse failure the existing series is posted again
                                        // through 17, so the diagram redraws with the data it
                                        // already had.
                                        if (ncData2 != null) {
                                            Message message = new Message();
                                            message.what = 17;
                                            message.obj = ncData2;
                                            uiHandler.sendMessage(message);
                                        }
                                    }
                                }

                                @Override
                                public void onTimeout() {
                                    isRequestingCompare = false;
                                    // A timeout shows the server timeout text and hides progress;
                                    // no retry is scheduled here, the next poll tick sends message
                                    // 16 again.
                                    ToastUtil.show(activity, (getTextProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")));
                                    if (composite) {
                                        uiHandler.sendEmptyMessage(6);
                                    } else {
                                        host.hideProgress();
                                    }
                                }
                            });
                    // A negative serial means the request was not sent; the toast shows the error
                    // text for that value.
                    if (requestSerialNo2 < 0) {
                        ToastUtil.show(activity, getResourceText(requestSerialNo2));
                        if (composite) {
                            uiHandler.sendEmptyMessage(6);
                        } else {
                            host.hideProgress();
                        }
                    }
                    return true;
                case 17:
                    // The second series goes to the diagram through setNCData2, separate from the
                    // odd-lot series.
                    ncData2 = (NCData) msg.obj;
                    diagramView.setNCData2(ncData2);
                    diagramView.invalidate();
                    return true;
                case 18:
                    // Merges only when a base exists; an answer that arrives after the series was
                    // cleared is ignored.
                    if (ncData2 != null && msg.obj != null) {
                        ncData2.merge((NCData) msg.obj);
                        diagramView.setNCData2(ncData2);
                    }
                    return true;
            }
            // Codes without a case, such as 0 from the layout listener, return false, so the
            // Handler's own handleMessage runs instead.
            return false;
        }
    });

    /**
     * 收到推送資料後的監聽器。
     */
    private PushListener pushListener = new PushListener() {
        @Override
        public void onPush(String s, String s1, byte[] bytes) {
            // Only the first parsed item is used; its fields are copied into currentItem by
            // StockItemUtil.updateItem.
            STKItem pushItem = ParserTelegram.parseStockItems(ParserTelegram.ParserType.PUSH,bytes).items.get(0);

            if (pushItem.code.equals(currentItem.code) || pushItem.code.equals(currentItem.code +".OD")) {
               StockItemUtil.updateItem(currentItem, pushItem);
                // Both pretag icons follow bit 0x100 of the parsed flags value, the same test used
                // in createView and onItemUpdated.
                if(currentItem != null && currentItem.flags != null && (Long.valueOf(currentItem.flags) & 0x100) > 0){
                    beforeMatchIcon.setVisibility(View.VISIBLE);
                    smallBeforeMatchIcon.setVisibility(View.VISIBLE);
                }else{
                    beforeMatchIcon.setVisibility(View.INVISIBLE);
                    smallBeforeMatchIcon.setVisibility(View.INVISIBLE);
                }
                   // A matching push does not fetch anything itself; the next realtimeHandler tick
                   // sees this flag and sends the request.
                   hasPendingPush = true;
            }
        }

        @Override
        public void onPushFailed(String s, String s1) {

        }
    };

    /**
     * 切換商品時重設資料並更新畫面
     */
    @Override
    public void onItemChanged(STKItem stkItem) {
        // priceType is recomputed only when the code changes, when an error-free new item brings a
        // marketType the current one lacked, or once while config "IsFirst" is true, which is
        // cleared here.
        try{
            if(currentItem!=null){
                if(currentItem.code == null || !currentItem.code.equals(stkItem.code)
                        || (stkItem.error == null && currentItem.marketType == null && stkItem.marketType != null)
                        || config.getBoolean("IsFirst")){
                    config.putBoolean("IsFirst", false);
                    // Supported items with marketType "03" or "04", or a special market, use
                    // PRICE_HIGH_LOW; "01" and "02", and "07" or "08" outside market "ZZ", use
                    // PRICE_UP_DOWN; all others use PRICE_HIGH_LOW, so "08" in market "ZZ" gives
                    // PRICE_HIGH_LOW.
                    if(KBarHelper.isSupported(stkItem)){
                        if(stkItem.marketType.equals("03") || stkItem.marketType.equals("04") || KBarHelper.isSpecialMarket(activity, stkItem.market)){
                            priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                        }else if(stkItem.marketType.equals("01") || stkItem.marketType.equals("02") || ((stkItem.marketType.equals("07") || stkItem.marketType.equals("08")) && (!stkItem.market.equals("ZZ")))){
                            priceType = DiagramNC.PriceType.PRICE_UP_DOWN;
                        }else{
                            priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                        }
                    }else{
                        priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                    }
                }
            }
        }catch (Exception e){
            // Any exception in the checks above, such as a null code or market, falls back to
            // PRICE_HIGH_LOW.
            priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
        }
        currentItem = stkItem;
        // Both series and serials are reset so callbacks for requests sent for the previous item
        // no longer match and their data is dropped.
        ncData = null;
        requestSerialNo = -999;
        ncData2 = null;
        requestSerialNo2 = -999;
        chartData = null;

        if (diagramView != null) {
            diagramView.setIsDrawClassical(isDrawClassical);
            diagramView.setItem(currentItem);
            // The diagram starts in PRICE_HIGH_LOW whatever priceType holds; a later single click
            // copies the diagram's type back into priceType.
            diagramView.setPriceType(DiagramNC.PriceType.PRICE_HIGH_LOW);
            diagramView.setNCData(null);
            diagramView.invalidate();
        }
        // Stops the poll loop and drops queued UI messages, including replace or merge messages
        // still carrying the previous item's data.
        isRealtimeActive = false;
        hasPendingPush = false;
        realtimeHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        // Text views are rebound at once rather than through message 15, because the uiHandler
        // queue was just cleared.
        if(oddDealContentText != null){
            oddDealContentText.setSTKItem(currentItem);
            oddDealContentText.invalidate();
        }
        if(boardDealContentText != null){
            boardDealContentText.setSTKItem(currentItem);
            boardDealContentText.invalidate();
        }
        if(spreadContentText != null){
            spreadContentText.setSTKItem(currentItem);
            spreadContentText.invalidate();
        }
        if(smallOddDealText != null){
            smallOddDealText.setSTKItem(currentItem);
            smallOddDealText.invalidate();
        }

        if(smallUpDnText != null){
            smallUpDnText.setSTKItem(currentItem);
            smallUpDnText.invalidate();
        }

        if(smallRangeText != null){
            smallRangeText.setSTKItem(currentItem);
            smallRangeText.invalidate();
        }

        updateUpDownIcon();
    }

    /**
     * 橫向時重新載入零股資料
     */
    private void resetOrientation() {
        // Only landscape triggers a reload; in portrait the quote is not requeried here.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            loadOddLotData();
        }
    }

    private void openDetailPage() {
        // For build 3 the poll is stopped and the parent frame is told to open the detail page,
        // with request 100 and the "Area" value in the simple layout and 101 otherwise.
        if (GlobalConfig.buildNumber == 3) {
            if (GlobalConfig.buildNumber == 3) {
                if (realtimeHandler.hasMessages(0)) {
                    realtimeHandler.removeMessages(0);
                }
                realtimeHandler.removeCallbacksAndMessages(null);
            }
            if (config.getBoolean("Simple")) {
                getParentFrame().onActivityResult(
                        100, config.getInt("Area"), null);
            } else {
                getParentFrame().onActivityResult(
                        101, 0, null);
            }
        } else {
            // Other builds broadcast a window change for the frame named in config "FRAME";
            // without that key nothing happens.
            String frame = config.getString("FRAME");
            if (frame != null) {
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", frame);
                AppState.observerRegistry.notify(ObserverType.NOTIFICATION_WINDOW_CHANGE,
                        bundle, null);
            }
        }
    }

    private void notifyScrollEnabled(boolean isEnable) {
        // Forwards the diagram's drag state so the container can stop its own paging while the
        // chart is dragged; build 3 reports through the parent frame, with request 102 in the
        // simple layout and 2 in the medium layout.
        if (GlobalConfig.buildNumber == 3) {
            if (config.getBoolean("Simple")) {
                Intent intent = new Intent();
                intent.putExtra("Area", config.getInt("Area"));
                intent.putExtra("ScrollStatus", isEnable);
                getParentFrame().onActivityResult(102, 0, intent);
            } else if (config.getBoolean("Medium")) {
                Intent intent = new Intent();
                intent.putExtra("Scroll", isEnable);
                getParentFrame().onActivityResult(2, 0, intent);
            }
        } else if (GlobalConfig.buildNumber == 1 && GlobalConfig.enableLocalCache) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("IsScroll", isEnable);
            AppState.observerRegistry.notify(ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL,
                    bundle, null);
        } else {
            String frame = config.getString("FRAME");
            if (frame != null) {
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", frame);
                bundle.putBoolean("IsScroll", isEnable);
                AppState.observerRegistry.notify(ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL,
                        bundle, null);
            }
        }
    }

    /**
     * First step of the load: currentItem.error acts as the gate, and only an item without an
     * error is queried and then charted.
     */
    private void loadOddLotData() {
        if (currentItem != null) {
            final String requestKey = currentItem.error;
            if (requestKey == null) {
                notSupportView.setVisibility(View.INVISIBLE);
                // A composite fragment uses its own progress bar through message 5; a standalone
                // one uses the host's indicator.
                if (composite) {
                    uiHandler.sendEmptyMessage(5);
                } else {
                    host.showProgress();
                }
                PublishTelegram telegram = PublishTelegram.getInstance();
                // The quote is queried for the ".OD" code under the request key of the bare code.
                int serialNo = telegram.sendRequest(
                        telegram.getRequestKey(currentItem.code, true),
                        RequestBuilder.getInstance().buildQueryRequest(currentItem.code + ".OD"),
                        new TelegramCallback() {
                            @Override
                            public void onResponse(TelegramResponse response) {
                                if (composite) {
                                    uiHandler.sendEmptyMessage(6);
                                } else {
                                    host.hideProgress();
                                }
                                // An error answer shows its message and stops here; the chart
                                // stays empty until the next reload.
                                if (response.statusCode != 0 || response.errorCode != 0) {
                                    ToastUtil.show(activity, response.message);
                                    return;
                                }
                                // The first parsed item is merged into currentItem; if the merged
                                // item carries an error, neither push nor series is requested.
                                STKItem item = ParserTelegram.parseStockItems(ParserTelegram.ParserType.QUERY, PropertyLoader.decode(response.content)).items.get(0);
                                StockItemUtil.updateItem(currentItem, item);
                                if (currentItem.error == null) {
                                    // Only a standalone fragment registers its own push
                                    // subscription for the bare code.
                                    if (!composite) {
                                        PublishTelegram telegram = PublishTelegram.getInstance();
                                        telegram.registerPush(
                                                telegram.getRequestKey(currentItem.code, false), currentItem.code);
                                    }
                                    // The check stops a second registration, since this method can
                                    // run again from onResumeSetup, onRequestResult and
                                    // resetOrientation.
                                    if (!PushManager.getInstance().isRegistered(pushListener)) {
                                        PushManager.getInstance().register(pushListener);
                                    }
                                    requestNcData();
                                }
                            }

                            @Override
                            public void onTimeout() {
                                ToastUtil.show(activity, getTextProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                if (composite) {
                                    uiHandler.sendEmptyMessage(6);
                                } else {
                                    host.hideProgress();
                                }
                            }
                        });
                // Stored after sending, and overwritten again by requestNcData once the quote
                // answer arrives.
                requestSerialNo = serialNo;
                if (serialNo < 0) {
                    ToastUtil.show(activity, getResourceText(serialNo));
                    if (composite) {
                        uiHandler.sendEmptyMessage(6);
                    } else {
                        host.hideProgress();
                    }
                }
            } else {
                if (requestKey == null) {
                    ((TextView) notSupportView.findViewWithTag("Text")).setText(
                            String.format(getTextProperties(activity).getProperty("FUNCTION_NOT_SUPPORT_1"), getTextProperties(activity).getProperty("RT_DIAGRAM")));

                } else {
                    ((TextView) notSupportView.findViewWithTag("Text")).setText(
                            String.format(getTextProperties(activity).getProperty("ERROR_ITEM") + "(%s)", getTextProperties(activity).getProperty("RT_DIAGRAM")));
                }
                // An item with an error gets the not-supported view with the ERROR_ITEM text, and
                // pushes stop.
                notSupportView.bringToFront();
                notSupportView.setVisibility(View.VISIBLE);
                PushManager.getInstance().unregister(pushListener);
            }
        }
    }

    /**
     * Sends the series request that seeds the chart and starts the poll loop once the answer
     * arrives; isRequesting blocks poll ticks until then.
     */
    private void requestNcData() {
        if (composite) {
            uiHandler.sendEmptyMessage(5);
        } else {
            host.showProgress();
        }

        isRequesting = true;
        String request;
        // Full request when there is no base series or it has no points. In simulated mode both
        // branches send the same special request, built from the first eight characters of
        // dateTime followed by six zeros.
        if (ncData == null || ncData.pointIndexes.isEmpty()) {
            if (GlobalConfig.isSimulatedMode()) {
                request = RequestBuilder.getInstance().buildSpecialRequest(
                        currentItem.code, "1", "N",
                        currentItem.dateTime.substring(0, 8) + "000000", "0", true);
            } else {
                request = RequestBuilder.getInstance().buildRequest(
                        true, currentItem.code + ".OD", currentItem.marketType, "", "", "", "");
            }
        } else {
            // Incremental request: the joined times, queryKey, queryIndex and the last point index
            // plus one, so a last index of 45 sends "46".
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < ncData.times.size(); i++) {
                builder.append(ncData.times.get(i));
            }
            if (GlobalConfig.isSimulatedMode()) {
                request = RequestBuilder.getInstance().buildSpecialRequest(
                        currentItem.code, "1", "N",
                        currentItem.dateTime.substring(0, 8) + "000000", "0", true);
            } else {
                request = RequestBuilder.getInstance().buildRequest(
                        true, currentItem.code + ".OD", currentItem.marketType, String.valueOf(builder), ncData.queryKey, String.valueOf(ncData.queryIndex),
                        String.valueOf(ncData.pointIndexes.get(ncData.pointIndexes.size() - 1) + 1));
            }
        }
        PublishTelegram telegram = PublishTelegram.getInstance();
        requestSerialNo = telegram.sendRequest(
                telegram.getRequestKey(currentItem.code + ".OD", true),
                request,
                new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        isRequesting = false;
                        // A superseded answer still hides progress, but restarts the poll loop only
                        // while it is active, so a loop stopped by an item change or release stays
                        // stopped.
                        if (response.serialNo != requestSerialNo) {
                            if (composite) {
                                uiHandler.sendEmptyMessage(6);
                            } else {
                                host.hideProgress();
                            }
                            if (isRealtimeActive) {
                                realtimeHandler.removeCallbacksAndMessages(null);
                                realtimeHandler.sendEmptyMessageDelayed(0, 5000);
                            }
                            return;
                        }
                        // Progress is hidden for every current answer before the status is
                        // checked, so an error still clears the indicator.
                        if (composite) {
                            uiHandler.sendEmptyMessage(6);
                        } else {
                            host.hideProgress();
                        }
                        // After an error answer the poll loop is not rescheduled here, so its
                        // state stays as it was.
                        if (response.statusCode != 0 || response.errorCode != 0) {
                            ToastUtil.show(activity, response.message);
                            return;
                        }
                        byte[] sourceBytes = PropertyLoader.decode(response.content);

                        NCData asyncNCData;
                        try {
                            asyncNCData = (NCData) ParserTelegram.parseNcData(currentItem, sourceBytes).get(0);
                            // The answer is used only when its code is the item's ".OD" code; 3
                            // replaces the base series and 4 merges into it.
                            if ((currentItem.code + ".OD").equals(asyncNCData.code)) {
                                Message message = new Message();
                                if (ncData == null) {
                                    message.what = 3;
                                } else {
                                    message.what = 4;
                                }
                                message.obj = asyncNCData;
                                uiHandler.sendMessage(message);

                                if (GlobalConfig.buildNumber == 3) {
                                    if (realtimeHandler.hasMessages(0)) {
                                        realtimeHandler.removeMessages(0);
                                    }
                                    realtimeHandler.removeCallbacksAndMessages(null);
                                }
                                // Older timers are removed before the loop restarts, so only one
                                // 5-second tick chain runs.
                                realtimeHandler.removeCallbacksAndMessages(null);
                                isRealtimeActive = true;
                                realtimeHandler.sendEmptyMessageDelayed(0, 5000);
                            } else {
                                // An answer for another code discards ncData so the next tick
                                // sends a full request; the loop starts anyway.
                                ncData = null;
                                realtimeHandler.removeCallbacksAndMessages(null);
                                isRealtimeActive = true;
                                realtimeHandler.sendEmptyMessageDelayed(0, 5000);
                            }
                        } catch (Exception e) {
                            // On a parse failure the current series is posted again through 3 so
                            // the diagram redraws; the loop still starts.
                            if (ncData != null) {
                                Message message = new Message();
                                message.what = 3;
                                message.obj = ncData;
                                uiHandler.sendMessage(message);
                            }
                            realtimeHandler.removeCallbacksAndMessages(null);
                            isRealtimeActive = true;
                            realtimeHandler.sendEmptyMessageDelayed(0, 5000);
                        }
                        // Every accepted answer, including a mismatched or unparsable one, is
                        // followed by a fetch of the second series.
                        uiHandler.sendEmptyMessage(16);
                    }

                    @Override
                    public void onTimeout() {
                        isRequesting = false;
                        ToastUtil.show(activity, getTextProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        if (composite) {
                            uiHandler.sendEmptyMessage(6);
                        } else {
                            host.hideProgress();
                        }
                        realtimeHandler.removeCallbacksAndMessages(null);
                        isRealtimeActive = true;
                        realtimeHandler.sendEmptyMessageDelayed(0, 5000);
                    }
                });
        // A failed send shows the error text for that serial and hides progress.
        if (requestSerialNo < 0) {
            ToastUtil.show(activity, getResourceText(requestSerialNo));
            if (composite) {
                uiHandler.sendEmptyMessage(6);
            } else {
                host.hideProgress();
            }
        }

    }

    /**
     * 將推送的新資料更新到ncData的最後一點
     * @param newStockItem
     */
    private void mergeLatestItem(STKItem newStockItem) {
        //判斷下一點是否已過跨日，沒有的話直接把資訊更新到最後一個點即可
        SimpleDateFormat checkFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The dates are compared only when the push time is earlier in the day than the first
        // series time; a parse failure leaves both dates null, and then such a push is ignored.
        Date newItemDate = null,lastNcDate = null;
        try {
            newItemDate = checkFormat.parse(newStockItem.dateTime.substring(0,4) + "-" + newStockItem.dateTime.substring(4,6) + "-" + newStockItem.dateTime.substring(6,8));
            lastNcDate = checkFormat.parse(ncData.year + "-" + ncData.month + "-" + ncData.day);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Hour and minute come from the last six characters of dateTime and the session start from
        // the first four of times.get(0); dateOrder is the one-based minute slot of the push
        // within the series.
        int[] newItemDateOrder = new int[] {Integer.parseInt(newStockItem.dateTime.substring(newStockItem.dateTime.length() -6 , newStockItem.dateTime.length() - 4)), Integer.parseInt(newStockItem.dateTime.substring(newStockItem.dateTime.length() -4 , newStockItem.dateTime.length() - 2))};
        int[] lastNcDateOrder = new int[] {Integer.parseInt(ncData.times.get(0).substring(0,2)), Integer.parseInt(ncData.times.get(0).substring(2,4))};
        int dateOrder;
        // Example: first time "0900" (540 minutes) and a push at 09:30 (570) gives 570 - 540 + 1 =
        // 31. After midnight, first time "2100" (1260) and a push at 00:15 (15) on the same or a
        // later date gives 1440 - 1260 + 15 + 1 = 196.
        if(newItemDateOrder[0] * 60 + newItemDateOrder[1] < lastNcDateOrder[0] * 60 + lastNcDateOrder[1]){
            if(newItemDate != null && lastNcDate != null && newItemDate.compareTo(lastNcDate)>=0){
                dateOrder = 24 * 60 - (lastNcDateOrder[0] * 60 + lastNcDateOrder[1]) + (newItemDateOrder[0] * 60 + newItemDateOrder[1]) + 1;
            }else{
                return;
            }
        }else{
            dateOrder = (newItemDateOrder[0] * 60 + newItemDateOrder[1]) - (lastNcDateOrder[0] * 60 + lastNcDateOrder[1]) + 1;
        }

        // 區域內最後一點
        if(ncData.pointIndexes.size()==0){
            return;
        }
        int lastIndex = ncData.pointIndexes.size() - 1;
        int nowNcPoint = ncData.pointIndexes.get(ncData.pointIndexes.size() - 1);

        // Only a push that falls in the series' last slot updates it; a push for a later minute
        // changes nothing here and the new point comes from the next poll answer.
        if(dateOrder == nowNcPoint){
            if(newStockItem.deal != null){
                ncData.dealPrices.set(lastIndex,Double.parseDouble(newStockItem.deal));
                ncData.dealPriceTexts.set(lastIndex,newStockItem.deal);
            }
            // Volume is left untouched for market "ZZ".
            if(!newStockItem.market.equals(("ZZ"))){
                //newStockItem.unit 有值且 > 0 且為06類別時，以單位換算
                if(newStockItem.unit != null && Integer.parseInt(newStockItem.unit) > 0 && newStockItem.marketType.equals("06")){
                    float tempPlo = Float.parseFloat(newStockItem.volume) / Float.parseFloat(newStockItem.unit);
                    ncData.volumes.set(lastIndex,tempPlo);
                    ncData.volumeTexts.set(lastIndex,BigDecimal.valueOf(tempPlo).toPlainString());
                }else{
                    try{
                        ncData.volumes.set(lastIndex,Float.parseFloat(newStockItem.volume));
                        ncData.volumeTexts.set(lastIndex,newStockItem.volume);
                    }catch (Exception e){
                        ncData.volumes.set(lastIndex,0f);
                        ncData.volumeTexts.set(lastIndex,"0");
                    }
                }
            }
            // High, low and open are overwritten only when the push carries them; a null keeps the
            // series value.
            if(newStockItem.high != null){
                ncData.highPrices.set(lastIndex,Double.parseDouble(newStockItem.high));
            }
            if(newStockItem.low != null){
                ncData.lowPrices.set(lastIndex,Double.parseDouble(newStockItem.low));
            }
            if(newStockItem.open != null) {
                ncData.openPrices.set(lastIndex,Double.parseDouble(newStockItem.open));
            }
        }

        // Redraws even when the push did not fall in the last slot.
        diagramView.invalidate();
    }

    private void updateUpDownIcon(){
        // Does nothing outside the small layout; the icon compares oddLotDeal with yesterdayClose.
        if(windowStatus == 2) {
            // A real price sets UP when above yesterdayClose, BALANCE when equal and DOWN when
            // below, so "101.5" against "100" gives UP.
            if (currentItem.oddLotDeal != null && !currentItem.oddLotDeal.equals("") && !currentItem.oddLotDeal.equals("--") && !currentItem.oddLotDeal.equals("0")) {
                if (Float.parseFloat(currentItem.oddLotDeal) > Float.parseFloat(currentItem.yesterdayClose)) {
                    smallUpDownImage.setUpDownType(UpDownImage.UpDownType.UP);
                    smallUpDownImage.setVisibility(View.VISIBLE);
                } else if (Float.parseFloat(currentItem.oddLotDeal) == Float.parseFloat(currentItem.yesterdayClose) || currentItem.oddLotDeal.equals("0") || currentItem.oddLotDeal.equals("--")) {
                    smallUpDownImage.setUpDownType(UpDownImage.UpDownType.BALANCE);
                    smallUpDownImage.setVisibility(View.VISIBLE);
                } else {
                    smallUpDownImage.setUpDownType(UpDownImage.UpDownType.DOWN);
                    smallUpDownImage.setVisibility(View.VISIBLE);
                }
                smallUpDownImage.invalidate();
            } else {
                // Here oddLotDeal is null, empty, "--" or "0"; only "--" shows BALANCE, and the
                // other three hide the icon.
                if (currentItem.oddLotDeal != null && !currentItem.oddLotDeal.equals(("0")) && !currentItem.oddLotDeal.equals("")) {
                    if (currentItem.oddLotDeal.equals("--") || Float.parseFloat(currentItem.oddLotDeal) == Float.parseFloat(currentItem.yesterdayClose)) {
                        smallUpDownImage.setUpDownType(UpDownImage.UpDownType.BALANCE);
                        smallUpDownImage.setVisibility(View.VISIBLE);
                    } else if (Float.parseFloat(currentItem.oddLotDeal) > Float.parseFloat(currentItem.yesterdayClose)) {
                        smallUpDownImage.setUpDownType(UpDownImage.UpDownType.UP);
                        smallUpDownImage.setVisibility(View.VISIBLE);
                    } else {
                        smallUpDownImage.setUpDownType(UpDownImage.UpDownType.DOWN);
                        smallUpDownImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    smallUpDownImage.setVisibility(View.INVISIBLE);
                }
                smallUpDownImage.invalidate();
            }
        }
    }

    @Override
    public void onActivityCreatedSetup(Bundle savedInstanceState) {
        super.onActivityCreatedSetup(savedInstanceState);
        // For build 0 in the new stock detail layout and not landscape, the title shows only when
        // newStockDetail is set and the layout is not small, and the action bar is redrawn.
        if (GlobalConfig.buildNumber == 0 && config.getBoolean("NewStockDetail")) {
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                if(showModeTitleView!=null){
                    showModeTitleView.setVisibility(newStockDetail && windowStatus!=2 ? View.VISIBLE : View.GONE);
                }
                getActionBar().refresh();
            }
        }
        // A composite build-3 fragment in the medium layout reports its "FunctionCode" to the
        // parent frame with request code 1.
        if (composite && GlobalConfig.buildNumber == 3) {
            if (config.getBoolean("Medium")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", config.getString("FunctionCode"));
                getParentFrame().onActivityResult(1, 0, intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 107 from the parent opens the detail page the same way a double click does.
        if (requestCode == 107) {
            openDetailPage();
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // A composite fragment takes the item, position and list from the shared bundle, and only
        // the series and view flag from saved state.
        if (composite) {
            if (FunctionUtil.getSharedBundle() != null) {
                Bundle shared = FunctionUtil.getSharedBundle();
                currentItem = shared.getParcelable(ArgumentKeys.bundleKeys.stockItemKey);
                itemPosition = shared.getInt(ArgumentKeys.bundleKeys.positionKey);
                itemSet = shared.getParcelableArrayList(ArgumentKeys.bundleKeys.itemSetKey);
            }

            if(savedInstanceState != null){
                if (savedInstanceState.containsKey("NcData")){
                    ncData = savedInstanceState.getParcelable("NcData");
                }
                if (savedInstanceState.containsKey("NcData2")) {
                    ncData2 = savedInstanceState.getParcelable("NcData2");
                }
                isOddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
            }else{
                isOddLotView = config.getBoolean("IsOddLotView", false);
            }
        } else {
            // A new standalone fragment takes its item from the shared bundle when config
            // "IsCompositeData" is set, and otherwise from config "stkItem" together with
            // "IsClickName".
            if(savedInstanceState == null){
                if(config.getBoolean("IsCompositeData")){
                    Bundle shared = FunctionUtil.getSharedBundle();
                    currentItem = shared.getParcelable(ArgumentKeys.bundleKeys.stockItemKey);
                    itemPosition = shared.getInt(ArgumentKeys.bundleKeys.positionKey);
                    itemSet = shared.getParcelableArrayList(ArgumentKeys.bundleKeys.itemSetKey);
                }else{
                    currentItem = config.getParcelable("stkItem");
                    isClickName = config.getBoolean("IsClickName");
                }

                isOddLotView = config.getBoolean("IsOddLotView", false);
            }else{
                // A recreated standalone fragment reads the keys written by saveState; series keys
                // that are absent leave the fields null.
                currentItem = savedInstanceState.getParcelable("stkItem");
                itemPosition = savedInstanceState.getInt("ItemPosition");
                itemSet = savedInstanceState.getParcelableArrayList("ItemSet");
                if (savedInstanceState.containsKey("NcData")){
                    ncData = savedInstanceState.getParcelable("NcData");
                }
                if (savedInstanceState.containsKey("NcData2")) {
                    ncData2 = savedInstanceState.getParcelable("NcData2");
                }
                if (savedInstanceState.containsKey("ChartData")) {
                    chartData = savedInstanceState.getParcelable("ChartData");
                }
                isOddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
            }
        }

        isDrawClassical = config.getBoolean("isDrawClassical");
        newStockDetail=config.getBoolean("NewStockDetail");
        // Preferences are loaded before the two toggles are read; both default to off.
        settingsHelper = new PreferenceStore(activity);
        settingsHelper.load();
        isOddDealChecked = settingsHelper.getBoolean(SettingKeys.ODD_DEAL_CHECKED,false);
        isSpreadChecked = settingsHelper.getBoolean(SettingKeys.SPREAD_CHECKED,false);

    }

    /**
     * 釋放畫面時重設資料
     */
    @Override
    public void onReleaseView() {
        requestSerialNo = -999;
        requestSerialNo2 = -999;
        diagramView.setIsDrawClassical(isDrawClassical);
        diagramView.setItem(currentItem);
        ncData = null;
        ncData2 = null;
        chartData = null;
        diagramView.setNCData(null);
        isRealtimeActive = false;
        hasPendingPush = false;
        realtimeHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        diagramView.reset();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.createView(inflater, container, savedInstanceState);
        // A composite fragment reads the item from the shared bundle again, so it follows any
        // change made after restoreState.
        if (composite) {
            if (FunctionUtil.getSharedBundle() != null) {
                Bundle shared = FunctionUtil.getSharedBundle();
                currentItem = shared.getParcelable(ArgumentKeys.bundleKeys.stockItemKey);
                itemPosition = shared.getInt(ArgumentKeys.bundleKeys.positionKey);
                itemSet = shared.getParcelableArrayList(ArgumentKeys.bundleKeys.itemSetKey);
            }
        }
        // A standalone fragment sets pendingListener and then runs the base createView once more.
        if(!composite){
            pendingListener = true;
            super.createView(inflater, container, savedInstanceState);
        }
        // Window events are used only for composite build 2; touch events are also registered when
        // this is not a child, the same pair onPauseCleanup unregisters.
        if (composite && GlobalConfig.buildNumber == 2) {
            windowStatus = AppState.statusStore.getInt( ArgumentKeys.bundleKeys.windowStatusKey);
            AppState.observerRegistry.register(windowObserver, ObserverType.WINDOW_CHANGE);
            if (!compositeChild) {
                AppState.observerRegistry.register(windowObserver, ObserverType.WINDOW_TOUCH);
            }
        }
        // In the new stock detail mode the window status comes from its own key and overrides any
        // value read above.
        if(newStockDetail){
            windowStatus = AppState.statusStore.getInt( ArgumentKeys.bundleKeys.newStockDetailStatusKey);
        }

        rootView = inflater.inflate(LayoutIds.fragment_odd_lot_rt_diagram, container, false);
        if (PropertyLoader.isDebugMode(activity)) {
            PropertyLoader.applyDebugTag(compositeChild ? diagramName + "Child" : diagramName, rootView);
        }
        progressBar = (RelativeLayout)rootView.findViewWithTag("ProgressBar");
        notSupportView = (RelativeLayout)rootView.findViewWithTag("ViewNotSupport");

        showModeTitleView = rootView.findViewById(IdRes.view_show_mode_title);
        // The title is 32 dp high across the full width.
        RelativeLayout.LayoutParams showModeTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)ViewUtil.dpToPx(activity, 32));
        showModeTitleView.setLayoutParams(showModeTitleParams);
        showModeTitleView.setVisibility(windowStatus == 2 ? View.GONE : View.VISIBLE);

        ((TextView) notSupportView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));

        smallContentLayout = (LinearLayout) rootView.findViewById(IdRes.small_odd_content_layout);
        smallContentLayout.setVisibility(windowStatus == 2 ? View.VISIBLE : View.GONE);

        diagramView = (DiagramNC) rootView.findViewById(IdRes.diagram_nc);
        // The diagram starts in PRICE_HIGH_LOW with VOLUME_IN, in odd-lot mode, and with the
        // overlays allowed only outside the small layout.
        diagramView.setPriceType(DiagramNC.PriceType.PRICE_HIGH_LOW);
        diagramView.setVolumeType(DiagramNC.VolumeType.VOLUME_IN);
        diagramView.setOddViewType(windowStatus == 2 ? DiagramNC.OddViewType.ODD_SMALL : DiagramNC.OddViewType.ODD_FULL);
        diagramView.setIsShowOddViewMainDeal(windowStatus!=2 && isOddDealChecked);
        diagramView.setShowSpread(windowStatus!=2 && isSpreadChecked);
        diagramView.setShowMaxMin(true);
        diagramView.setIsNormalDiagramNC(false);
        diagramView.setIsOddView(true);
        diagramView.setContentDescription("RTDiagramChart");
        diagramView.setLineWidth(ViewUtil.dpToPx(activity, 1));
        if (currentItem != null) {
            diagramView.setIsDrawClassical(isDrawClassical);
            diagramView.setItem(currentItem);
        }
        // A restored series is handed to the diagram only when its code is the item's ".OD" code,
        // so a series saved for another item is not drawn.
        if (ncData != null && currentItem != null) {
            if ((currentItem.code + ".OD").equals(ncData.code)) {
                diagramView.setNCData(ncData);
            }
        }
        diagramView.setTextSize(ViewUtil.dpToPx(activity, 12));
        diagramView.setEmptyTextSize(ViewUtil.dpToPx(activity, 16));
        // callback listeners
        if (composite && (GlobalConfig.buildNumber != 0 || newStockDetail)) {
            diagramView.setOnDoubleClick(new DiagramNC.DoubleClickListener() {
                @Override
                public void onDoubleClick() {
                    openDetailPage();
                }
            });
            diagramView.setOnViewMove(new DiagramNC.ViewMoveListener() {
                @Override
                public void onViewMove(boolean isEnable) {
                    notifyScrollEnabled(isEnable);
                }
            });
            diagramView.setOnSingleClick(new DiagramNC.SingleClickListener() {
                @Override
                public void onSingleClick() {
                    priceType = diagramView.getPriceType();
                }
            });
        }

        if(windowStatus == 2){
            diagramView.setShowPrice(false);
        }else{
            diagramView.setShowPrice(true);
        }

        // A composite parent waits for the first layout pass to read its real width; removing the
        // listener inside the callback makes it run once, using the older method name before API
        // 16.
        if (composite && !compositeChild) {
            if (diagramWidth == 0) {
                // 版面配置完成後取得寬度
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < 16) {
                            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        diagramWidth = rootView.getWidth();
                        uiHandler.sendEmptyMessage(0);
                    }
                });
            }
        } else if (isSpecialMode()) {
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                // Landscape in special mode and every other non-composite case use half the screen
                // plus 31 dp, so a 1080 px screen where 31 dp is 93 px gives 633; portrait in
                // special mode uses the full width.
                diagramWidth = (int) ViewUtil.getScreenWidth(activity) / 2 + (int) ViewUtil.dpToPx(activity, 31);
            } else {
                diagramWidth = (int) ViewUtil.getScreenWidth(activity);
            }
        } else {
            diagramWidth = (int) ViewUtil.getScreenWidth(activity) / 2 + (int) ViewUtil.dpToPx(activity, 31);
        }
        // This runs after the restored series was set, so the diagram is empty when createView
        // returns; series data arrives through messages 3 and 4.
        diagramView.setNCData(null);

        smallBeforeMatchIcon = (ImageView) rootView.findViewById(IdRes.small_before_match_icon);
        smallBeforeMatchIcon.getLayoutParams().width = ViewUtil.dpToPxInt(activity, 14);
        smallBeforeMatchIcon.getLayoutParams().height = ViewUtil.dpToPxInt(activity, 36);
        smallBeforeMatchIcon.setImageResource(DrawableRes.pretag_01);
        // Shown when bit 0x100 of currentItem.flags is set, the same test used for the pushes.
        if (currentItem != null  && (currentItem.flags != null && (Long.valueOf(currentItem.flags) & 0x100)  >0 )  ) {
            smallBeforeMatchIcon.setVisibility(View.VISIBLE);
        } else {
            smallBeforeMatchIcon.setVisibility(View.INVISIBLE);
        }

        smallUpDownImage = (UpDownImage) rootView.findViewById(IdRes.small_img_updn);
        smallUpDownImage.getLayoutParams().width = ViewUtil.dpToPxInt(activity, 14);
        smallUpDownImage.getLayoutParams().height = ViewUtil.dpToPxInt(activity, 14);
        updateUpDownIcon();

        smallOddDealText = (DratetoTextView) rootView.findViewById(IdRes.small_odd_deal);
        smallOddDealText.setGravity(Gravity.CENTER);
        smallOddDealText.setTextSize(ViewUtil.dpToPx(activity, 24));
        smallOddDealText.setStkItemKey("ODD_INTRA_DEAL");
        smallOddDealText.setSTKItem(currentItem);
        // A tap with a known odd-lot price places an order through TradeManager with code 17 at
        // that price; composite fragments outside build 0 also report request 200 with
        // FUNCTION_CODE "OddLot", and any exception from that report is only printed.
        smallOddDealText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentItem != null && currentItem.oddLotDeal != null) {
                    TradeManager.tradeAction.placeOrder(activity, currentItem, 17, currentItem.oddLotDeal);
                    if(composite && GlobalConfig.buildNumber != 0 ) {
                        Bundle data = new Bundle();
                        data.putString("FUNCTION_CODE", "OddLot");
                        try{
                            getParentFrame().onActivityResult(200, 0, new Intent().putExtras(data));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        smallUpDnText = (DratetoTextView) rootView.findViewById(IdRes.small_up_dn);
        smallUpDnText.setTextSize(ViewUtil.dpToPx(activity, 14));
        smallUpDnText.setStkItemKey("ODD_INTRA_UPDN_PRICE_LAND");
        smallUpDnText.setGravity(Gravity.CENTER);
        smallUpDnText.setSTKItem(currentItem);

        smallRangeText = (DratetoTextView) rootView.findViewById(IdRes.small_range);
        smallRangeText.setTextSize(ViewUtil.dpToPx(activity, 14));
        smallRangeText.setStkItemKey("ODD_INTRA_RANGE");
        smallRangeText.setGravity(Gravity.CENTER);
        smallRangeText.setSTKItem(currentItem);

        smallTimeText = (TextView) rootView.findViewById(IdRes.small_time);
        smallTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 9));
        smallTimeText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        smallTimeText.setTextColor(0xFFFEFEFE);
        // A null currentItem throws here and the time falls back to "--:--:--".
        try {
            smallTimeText.setText(String.format("%s:%s:%s", currentItem.timeHour == null ? "--" : currentItem.timeHour, currentItem.timeMinute == null ? "--" : currentItem.timeMinute, currentItem.timeSecond == null ? "--" : currentItem.timeSecond));
        } catch (Exception e) {
            smallTimeText.setText("--:--:--");
        }


        // Shared 10 dp text size for the three title labels.
        int titleTextSize_odd = ViewUtil.dpToPxInt(activity,10);
        beforeMatchIcon = (ImageView) rootView.findViewById(IdRes.before_match_icon);
        beforeMatchIcon.getLayoutParams().width = ViewUtil.dpToPxInt(activity, 13);
        beforeMatchIcon.setImageResource(DrawableRes.pretag_01);
        if (currentItem != null  && (currentItem.flags != null && (Long.valueOf(currentItem.flags) & 0x100)  >0 )  ) {
            beforeMatchIcon.setVisibility(View.VISIBLE);
        } else {
            beforeMatchIcon.setVisibility(View.INVISIBLE);
        }

        oddDealTitleText = (TextView) rootView.findViewById(IdRes.odd_deal_title);
        oddDealTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize_odd);
        oddDealTitleText.setTextColor(0xFFCED3D6);
        oddDealTitleText.setGravity(Gravity.CENTER);
        oddDealTitleText.setText("零股成交價");
        Drawable usLeftImg;
        // The odd-lot title icon is grey when either overlay is on and the two-colour icon
        // otherwise; both toggle handlers repeat this rule so the icon follows the toggles.
        if(isOddDealChecked||isSpreadChecked){
            usLeftImg  = getResources().getDrawable(DrawableRes.bk_icon_linech_greywh);
        }else{
            usLeftImg  = getResources().getDrawable(DrawableRes.bk_icon_linech_greentored);
        }
        int leftImg_WH = ViewUtil.dpToPxInt(activity, 14);
        usLeftImg.setBounds( 0, 0, leftImg_WH, leftImg_WH);
        oddDealTitleText.setCompoundDrawables(usLeftImg, null, null, null);

        oddDealContentText = (DratetoTextView) rootView.findViewById(IdRes.odd_deal_content);
        oddDealContentText.setGravity(Gravity.CENTER);
        oddDealContentText.setTextSize(ViewUtil.dpToPx(activity, 12));
        oddDealContentText.setStkItemKey("ODD_INTRA_DEAL");
        oddDealContentText.setSTKItem(currentItem);

        boardDealButtonLayout = (RelativeLayout) rootView.findViewById(IdRes.board_deal_btn_layout);
        boardDealSelectIcon = (ImageView) rootView.findViewById(IdRes.board_deal_select_icon);
        boardDealSelectIcon.getLayoutParams().width = ViewUtil.dpToPxInt(activity, 14);
        boardDealSelectIcon.getLayoutParams().height = ViewUtil.dpToPxInt(activity, 14);

        boardDealTitleText = (TextView) rootView.findViewById(IdRes.board_deal_title);
        boardDealTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize_odd);
        // Full-strength colour when the toggle is on, half transparency when off.
        boardDealTitleText.setTextColor(isOddDealChecked ? 0xFFE6B150 : 0x7FE5A94F);
        boardDealTitleText.setGravity(Gravity.CENTER);
        boardDealTitleText.setText("整股成交價");
        Drawable usLeftImg2  = getResources().getDrawable(DrawableRes.bk_icon_linech_lightorangeorange);
        usLeftImg2.setBounds( 0, 0, leftImg_WH, leftImg_WH);
        boardDealTitleText.setCompoundDrawables(usLeftImg2, null, null, null);

        boardDealContentText = (DratetoTextView) rootView.findViewById(IdRes.board_deal_content);
        boardDealContentText.setGravity(Gravity.CENTER);
        boardDealContentText.setTextSize(ViewUtil.dpToPx(activity, 12));
        boardDealContentText.setStkItemKey("DEAL");
        boardDealContentText.setSTKItem(currentItem);
        boardDealButtonLayout.setBackgroundResource(isOddDealChecked ? DrawableRes.shape_frame_oddintra_big_title_select: DrawableRes.shape_frame_oddintra_big_title_n);
        boardDealSelectIcon.setImageResource(isOddDealChecked ? DrawableRes.bk_icon_round_check_20_n : DrawableRes.bk_icon_round_empty_20_n);
        boardDealButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the toggle, stores it in settingsHelper, restyles the title,
                // frame and check icon, and applies the overlay only outside the small layout.
                isOddDealChecked = !isOddDealChecked;
                Drawable usLeftImg;
                if(isOddDealChecked||isSpreadChecked){
                    usLeftImg  = getResources().getDrawable(DrawableRes.bk_icon_linech_greywh);
                }else{
                    usLeftImg  = getResources().getDrawable(DrawableRes.bk_icon_linech_greentored);
                }
                int leftImg_WH = ViewUtil.dpToPxInt(activity, 14);
                usLeftImg.setBounds( 0, 0, leftImg_WH, leftImg_WH);
                oddDealTitleText.setCompoundDrawables(usLeftImg, null, null, null);
                boardDealTitleText.setTextColor(isOddDealChecked ? 0xFFE6B150 : 0x7FE5A94F);
                settingsHelper.putBoolean(SettingKeys.ODD_DEAL_CHECKED, isOddDealChecked);
                boardDealButtonLayout.setBackgroundResource(isOddDealChecked ? DrawableRes.shape_frame_oddintra_big_title_select : DrawableRes.shape_frame_oddintra_big_title_n);
                boardDealSelectIcon.setImageResource(isOddDealChecked ? DrawableRes.bk_icon_round_check_20_n : DrawableRes.bk_icon_round_empty_20_n);
                diagramView.setIsShowOddViewMainDeal(windowStatus == 2?false:isOddDealChecked);

                diagramView.invalidate();
            }
        });

        spreadButtonLayout = (RelativeLayout) rootView.findViewById(IdRes.spread_btn_layout);
        spreadSelectIcon = (ImageView) rootView.findViewById(IdRes.spread_select_icon);
        spreadSelectIcon.getLayoutParams().width = ViewUtil.dpToPxInt(activity, 14);
        spreadSelectIcon.getLayoutParams().height = ViewUtil.dpToPxInt(activity, 14);

        spreadTitleText = (TextView) rootView.findViewById(IdRes.spread_title);
        spreadTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize_odd);
        // Same full or half transparency rule as the whole-lot title.
        spreadTitleText.setTextColor(isSpreadChecked ? 0xFFCED3D6 : 0x7FCED3D6);
        spreadTitleText.setGravity(Gravity.CENTER);
        spreadTitleText.setText("價  差");
        Drawable usLeftImg4  = getResources().getDrawable(DrawableRes.bk_icon_linech_amounts);
        usLeftImg4.setBounds( 0, 0, leftImg_WH, leftImg_WH);
        spreadTitleText.setCompoundDrawables(usLeftImg4, null, null, null);

        spreadContentText = (DratetoTextView) rootView.findViewById(IdRes.spread_content);
        spreadContentText.setGravity(Gravity.CENTER);
        spreadContentText.setTextSize(ViewUtil.dpToPx(activity, 12));
        spreadContentText.setStkItemKey("ODD_INTRA_SPREAD");
        spreadContentText.setSTKItem(currentItem);
        spreadButtonLayout.setBackgroundResource(isSpreadChecked ? DrawableRes.shape_frame_oddintra_big_title_select : DrawableRes.shape_frame_oddintra_big_title_n);
        spreadSelectIcon.setImageResource(isSpreadChecked ? DrawableRes.bk_icon_round_check_20_n: DrawableRes.bk_icon_round_empty_20_n);
        spreadButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the whole-lot toggle: flips, stores under SPREAD_CHECKED and shows the
                // spread only outside the small layout.
                isSpreadChecked = !isSpreadChecked;
                Drawable usLeftImg;
                if(isOddDealChecked||isSpreadChecked){
                    usLeftImg  = getResources().getDrawable(DrawableRes.bk_icon_linech_greywh);
                }else{
                    usLeftImg  = getResources().getDrawable(DrawableRes.bk_icon_linech_greentored);
                }
                int leftImg_WH = ViewUtil.dpToPxInt(activity, 14);
                usLeftImg.setBounds( 0, 0, leftImg_WH, leftImg_WH);
                oddDealTitleText.setCompoundDrawables(usLeftImg, null, null, null);
                spreadTitleText.setTextColor(isSpreadChecked ? 0xFFCED3D6 : 0x7FCED3D6);
                settingsHelper.putBoolean(SettingKeys.SPREAD_CHECKED, isSpreadChecked);
                spreadButtonLayout.setBackgroundResource(isSpreadChecked ? DrawableRes.shape_frame_oddintra_big_title_select : DrawableRes.shape_frame_oddintra_big_title_n);
                spreadSelectIcon.setImageResource(isSpreadChecked ? DrawableRes.bk_icon_round_check_20_n : DrawableRes.bk_icon_round_empty_20_n);
                diagramView.setShowSpread(windowStatus == 2?false:isSpreadChecked);
                diagramView.invalidate();
            }
        });


        return rootView;
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();

        if (composite) {
            AppState.observerRegistry.unregister(windowObserver, ObserverType.WINDOW_CHANGE);
            if (!compositeChild) {
                AppState.observerRegistry.unregister(windowObserver, ObserverType.WINDOW_TOUCH);
            }
        }

        PushManager.getInstance().unregister(pushListener);
        if (realtimeHandler.hasMessages(0)) {
            realtimeHandler.removeMessages(0);
        }
        realtimeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Replaces currentItem with the new quote, writes it into the series' last slot when one
     * exists, and marks a fetch as pending for the next poll tick.
     */
    @Override
    public void onItemUpdated(STKItem newItem, STKItem oldItem) {
        super.onItemUpdated(newItem, oldItem);

        currentItem = newItem;

        if(currentItem != null && currentItem.flags != null && (Long.valueOf(currentItem.flags) & 0x100) > 0){
            beforeMatchIcon.setVisibility(View.VISIBLE);
            smallBeforeMatchIcon.setVisibility(View.VISIBLE);
        }else{
            beforeMatchIcon.setVisibility(View.INVISIBLE);
            smallBeforeMatchIcon.setVisibility(View.INVISIBLE);
        }

        if(ncData != null){
            mergeLatestItem(currentItem);
        }
        diagramView.setIsDrawClassical(isDrawClassical);
        diagramView.setItem(currentItem);
        // Redraw and text refresh go through uiHandler so they run after the merge above.
        uiHandler.sendEmptyMessage(11);
        uiHandler.sendEmptyMessage(15);

        hasPendingPush = true;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        if (diagramView != null) {
            diagramView.reset();
        }
    }

    @Override
    public void onStopSetup() {
        super.onStopSetup();
        isPaused = true;
        ScreenMonitor.getInstance().setActive(false);
    }

    /**
     * 更新畫面
     */
    @Override
    public void onDataLoaded() {
        // The series is fetched only for an error-free item that has an open price; such an item
        // without one leaves the chart as it is.
        if (currentItem != null && currentItem.error == null) {
            if (currentItem.open != null) {
                requestNcData();
            }
        } else {
            // An item with an error gets ERROR_ITEM text, a null item gets FUNCTION_NOT_SUPPORT_1;
            // both show the not-supported view and stop pushes.
            if (currentItem != null && currentItem.error != null) {
                ((TextView) notSupportView.findViewWithTag("Text")).setText(
                        String.format(getTextProperties(activity).getProperty("ERROR_ITEM") + "(%s)", getTextProperties(activity).getProperty("RT_DIAGRAM")));
            } else {
                ((TextView) notSupportView.findViewWithTag("Text")).setText(
                        String.format(getTextProperties(activity).getProperty("FUNCTION_NOT_SUPPORT_1"), getTextProperties(activity).getProperty("RT_DIAGRAM")));
            }
            notSupportView.bringToFront();
            notSupportView.setVisibility(View.VISIBLE);
            PushManager.getInstance().unregister(pushListener);
        }
    }

    @Override
    public void onResumeSetup() {
        super.onResumeSetup();
        // Clearing isPaused lets the next poll tick send requests again.
        isPaused = false;
        if (!composite) {
            // Requires currentItem to be set by restoreState. A subscription still pending for this
            // item triggers a fresh quote load.
            String requestKey = PublishTelegram.getInstance().getRequestKey(currentItem.code, true);
            if (PushManager.getInstance().isPending(requestKey)) {
                loadOddLotData();
            }
        }
        ScreenMonitor.getInstance().setActive(true);

        // When this view is marked as the odd-lot view, the parent frame is told with request code
        // 105.
        if (isOddLotView) {
            getParentFrame().onActivityResult(105, 0, null);
        }
    }

    @Override
    public void saveState(Bundle savedInstanceState) {
        super.saveState(savedInstanceState);
        if (composite) {
            savedInstanceState.putBoolean("VolumeTypeOut", isVolumeTypeOut);
        } else {
            savedInstanceState.putParcelable("stkItem", currentItem);
            savedInstanceState.putInt("ItemPosition", itemPosition);
            savedInstanceState.putParcelableArrayList("ItemSet", itemSet);
            if (ncData != null) {
                savedInstanceState.putParcelable("NcData", ncData);
            }
            if (ncData2 != null) {
                savedInstanceState.putParcelable("NcData2", ncData2);
            }
            if (chartData != null) {
                savedInstanceState.putParcelable("ChartData", chartData);
            }
        }
        savedInstanceState.putBoolean("IsClickName", isClickName);
        savedInstanceState.putBoolean("IsOddLotView", isOddLotView);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, back is consumed and message 10 switches to portrait after 300 ms; in
        // portrait the base class handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                uiHandler.sendEmptyMessageDelayed(10,300);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRequestResult(TelegramEvent event) {
        if (event.statusCode == 0) {
            PublishTelegram telegram = PublishTelegram.getInstance();
            // Without an item list, the current item is used. A reload happens only when the
            // event key is the current list item's key.
            STKItem item = itemSet != null ? itemSet.get(itemPosition) : currentItem;
            if (event.key.equals(telegram.getRequestKey(item.code, true))) {
                loadOddLotData();
            }
        } else {
            uiHandler.sendEmptyMessage(6);
            host.hideProgress();
        }
    }
}
