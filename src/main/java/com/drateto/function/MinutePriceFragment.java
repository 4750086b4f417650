/*
 * Shows one stock's traded volume by price: a list of price levels goes to MinutePriceView, which
 * picks three of them to fill the pressure, current-price and support rows. loadData starts each
 * load. A composite page gets its stock and window notices from a host and asks for the levels at
 * once, while a standalone page asks for a quote, subscribes to pushes and then asks for the
 * levels. Callbacks drop answers whose id no longer matches and post codes to uiHandler, which
 * fills the list and switches among the content, progress and error layouts. Pushed ticks then add
 * volume to the same list through onPairSelected.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.widget.object.PriceLevel;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.object.TickItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.MinutePriceView;

import com.drateto.network.PushListener;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.variable.object.PushManager;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;

/**
 * Its listener methods let a host hand the page a stock (onItemChanged, onStockItemChanged), a
 * stock pair with pushed ticks (onPairSelected) and reload requests (onPairRefresh, onDataLoaded).
 */
public class MinutePriceFragment extends BaseFragment implements StockItemListener {
    // Message codes handled by uiHandler
    private static final int UI_GET_TICK_REQUEST = 0;
    /**
     * Shows the progress layout and hides the content and the error; a standalone loadData posts
     * it before its quote request.
     */
    private static final int UI_GET_QUOTE_REQUEST = 1;
    /**
     * uiHandler consumes it and does no work.
     */
    private static final int UI_NO_ACTION = 4;
    /**
     * Posted by onPairSelected after pushed ticks were merged; it redraws the price info and the
     * three level rows.
     */
    private static final int UI_GET_QUOTE_COMPLETE = 5;
    /**
     * Posted by onNotify for a WINDOW_TOUCH notice; uiHandler consumes it without changing the
     * view.
     */
    private static final int UI_UPDATE_TOUCH = 6;
    /**
     * Carries the parsed TickData in obj, and uiHandler rebuilds the level list from it before
     * redrawing.
     */
    private static final int UI_TICK_RESPONSE_SUCCESS = 7;
    /**
     * Carries in obj a status key or a text with the gateway and peter codes, for
     * showStatusMessage.
     */
    private static final int TELEGRAM_HANDLER_CALLBACK = 8;

    protected RelativeLayout progressLayout;
    protected RelativeLayout errorLayout;
    /**
     * The stock on show. onCreate seeds it, a standalone quote answer replaces it, pushes merge
     * into it, and hosts swap it through onStockItemChanged or onPairSelected. loadData does
     * nothing while it is null.
     */
    STKItem stockItem;
    /**
     * Price levels passed to MinutePriceView. fillTickData rebuilds them from a full answer and
     * updateVolumeLevels adds pushed volume to them. linePositions holds indexes into this list,
     * so the list and those indexes must come from the same setData call before updateLevelViews
     * reads them.
     */
    ArrayList<PriceLevel> priceVolumeList = new ArrayList<>();

    /**
     * Yesterday's close, set by updatePriceInfo. setPriceColor compares every shown price with it
     * to choose the up, down or flat color.
     */
    protected double prevClose;

    /**
     * Three indexes from MinutePriceView.getAllLinePositions: [0] pressure, [1] current price, [2]
     * support. A negative entry means there is no such level, and its row then shows "--".
     */
    protected int[] linePositions;

    protected TextView pressureTitleView;
    protected TextView pressurePriceView;
    protected TextView pressureVolumeView;
    protected TextView nowPriceTitleView;
    protected TextView nowPricePriceView;
    protected TextView nowPriceVolumeView;
    protected TextView supportTitleView;
    protected TextView supportPriceView;
    protected TextView supportVolumeView;

    protected LinearLayout mainLayout;
    protected LinearLayout dataLayout;
    protected MinutePriceView minutePriceView;
    protected View rootView;

    /**
     * Cumulative volume of stockItem. Market "06" values are scaled by 1000, as in parseVolume.
     */
    long currentVolume;
    /**
     * Highest tick volume already counted in priceVolumeList. A level answer resets it to the sum
     * of its level volumes. updateVolumeLevels skips pushed ticks at or below it and raises it to
     * the largest tick it adds.
     */
    long dealVolumeSum = 0;
    /**
     * The volume held before currentVolume last changed. onRefresh clears it, and updatePriceInfo
     * seeds it from currentVolume whenever it is zero.
     */
    long previousVolume = 0;

    /**
     * Id of the level request in flight, checked by tickCallback and dealCallback. -999 means no
     * request is current. Failed sends return negative ids, which are reported at once, so after
     * onRefresh an answer still in flight no longer matches and is dropped.
     */
    protected int requestId = -999;
    /**
     * Plays the same role for the standalone quote request in requestDealData.
     */
    protected int detailRequestId = -999;
    /**
     * Set by showStatusMessage. While it is true, onPairSelected ignores pushes, and only
     * onRefresh clears it.
     */
    protected boolean errorShown = false;

    /**
     * Width that each text column is fitted to, set in onCreateView.
     */
    private int columnWidth;
    /**
     * Text size in dp: 10 for the odd-lot view and 14 otherwise.
     */
    private int textSize;

    // odd-lot view uses a smaller text size
    private boolean oddLotView = false;

    /**
     * Switching to a stock with a different code clears shouldUpdate, so pushes are ignored until
     * onPairRefresh reloads and sets it again. The first call, while stockItem is still null,
     * pauses nothing. Once a stock is held, stkItem must be non-null and have a code, because its
     * code is read unchecked.
     */
    @Override
    public void onStockItemChanged(STKItem stkItem) {
        if (this.stockItem != null && !this.stockItem.code.equals(stkItem.code)) {
            shouldUpdate = false;
        }
        stockItem = stkItem;
    }

    /**
     * On a fresh start the stock comes from the shared data when composite and from config
     * otherwise, and the odd-lot flag comes from config. On a restore the flag comes from the
     * saved state, and so does the stock for a standalone page, because onSaveInstanceState writes
     * it only for standalone pages; composite pages keep reading it from the shared data.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if (savedState == null) {
            if (composite) {
                stockItem = FunctionUtil.getSharedData().getParcelable(ArgumentKeys.BundleKeys.STK_ITEM);
            } else {
                stockItem = config.getParcelable("stkItem");
            }

            oddLotView = config.getBoolean("IsOddLotView",false);
        } else {
            if (!composite)
                stockItem = savedState.getParcelable("stkItem");
            else
                stockItem = FunctionUtil.getSharedData().getParcelable(ArgumentKeys.BundleKeys.STK_ITEM);
            oddLotView = savedState.getBoolean("IsOddLotView",false);
        }
        
        textProperties = PropertyLoader.getMessageProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Only a standalone page builds the base view; createBaseView sets pendingListener before
        // the base call.
        if (!composite)
            createBaseView(inflater, container, savedState);

        textProperties = PropertyLoader.getMessageProperties(activity);

        rootView = inflater.inflate(LayoutIds.fragment_minute_price_stage3, container, false);

        if(PropertyLoader.isDebugEnabled(activity))
            PropertyLoader.registerDebugView("MinutePriceStage3", rootView);

        mainLayout = rootView.findViewById(IdRes.mainLayout);
        mainLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundColor));
        dataLayout = rootView.findViewById(IdRes.dataLayout);
        pressureTitleView = dataLayout.findViewById(IdRes.pressureLineTitle);
        pressurePriceView = dataLayout.findViewById(IdRes.pressureLinePrice);
        pressureVolumeView = dataLayout.findViewById(IdRes.pressureLineVolume);
        nowPriceTitleView = dataLayout.findViewById(IdRes.nowPriceTitle);
        nowPricePriceView = dataLayout.findViewById(IdRes.nowPricePrice);
        nowPriceVolumeView = dataLayout.findViewById(IdRes.nowPriceVolume);
        supportTitleView = dataLayout.findViewById(IdRes.supportLineTitle);
        supportPriceView = dataLayout.findViewById(IdRes.supportLinePrice);
        supportVolumeView = dataLayout.findViewById(IdRes.supportLineVolume);

        minutePriceView = rootView.findViewById(IdRes.MinutePriceView);


        // A quarter of the screen width less 15 dp. For example, if getScreenWidth gives 1080 and
        // dpToPx gives 45, each column is 225.
        columnWidth = (int) (ViewUtil.getScreenWidth(activity) / 4 - ViewUtil.dpToPx(activity, 15));

        if (oddLotView) {
            textSize = 10;
        }else{
            textSize = 14;
        }

        progressLayout = rootView.findViewById(IdRes.minute_price_progress);
        errorLayout = rootView.findViewById(IdRes.minute_price_error);

        // One detector serves both the layout and the chart, so a double tap anywhere on the page
        // reaches GestureListener.onDoubleTap.
        final GestureDetector gestureDetector = new GestureDetector(activity, new GestureListener());

        // The listener returns the detector's result, so a true from onDown claims the gesture for
        // this view and the rest of its events arrive.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        minutePriceView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        return rootView;
    }

    /**
     * pendingListener is set before the base view is built, so the base call can already read it.
     */
    protected void createBaseView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        pendingListener = true;
        super.onCreateView(inflater, container, savedState);
    }

    /**
     * Composite pages outside build 3 register for window change and touch notices, which drive
     * onNotify. A standalone page loads only while the push connection to its stock's server is
     * up. stockItem must already be set here, because its code is read without a check.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (composite && GlobalConfig.buildNumber != 3) {
            AppState.observers.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppState.observers.register(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
        if (!composite) {
            if (PushManager.getInstance().isConnected(PublishTelegram.getInstance().getServerName(stockItem.code, true))) {
                loadData();
            }
        }
    }

    /**
     * Undoes onStart. It unregisters the composite observers, removes the push listener that a
     * standalone quote added, and clears every pending uiHandler message so that no queued redraw
     * runs on a stopped page.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (composite) {
            AppState.observers.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppState.observers.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }

        PushManager.getInstance().removeListener(quoteListener);
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only standalone pages save their stock and odd-lot flag; composite pages reload the stock
     * from the shared data in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        if (!composite) {
            savedState.putParcelable("stkItem", stockItem);
            savedState.putBoolean("IsOddLotView", oddLotView);
        }
    }

    /**
     * Resets both request ids to -999 so the callbacks drop answers already in flight. It also
     * clears errorShown so pushes are taken again, and drops queued UI messages. It starts no
     * request itself.
     */
    @Override
    public void onRefresh() {
        requestId = -999;
        detailRequestId = -999;
        errorShown = false;
        previousVolume = 0;
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Held in the classic detail (build 0), the page asks the detail's quote (105), as its other pages do;
     * the answer hands it the stock. A composite page that no detail holds waits for its window notice.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (GlobalConfig.buildNumber == 0 && composite && getParentFragment() != null) {
            getParentFragment().onActivityResult(105, 0, null);
        }
    }

    /** The detail hands its stock (onItemSelected2) and then its data-loaded call: the page loads that stock's levels. */
    @Override
    public void onItemChanged(STKItem item) {
        // Handled as a direct stock change, including the pause of pushes when the code is new.
        onStockItemChanged(item);
    }

    /**
     * Reloads through onPairRefresh, which also resumes push handling.
     */
    @Override
    public void onDataLoaded() {
        onPairRefresh();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * WINDOW_CHANGE reloads the page. WINDOW_TOUCH is forwarded to uiHandler with the shared data
     * attached, where it is consumed without change. Other types are ignored.
     */
    @Override
    public void onNotify(EnumSet.ObserverType type, Bundle dataSet, Bundle sharedDataSet) {
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            loadData();
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message message = new Message();
            message.what = UI_UPDATE_TOUCH;
            message.setData(sharedDataSet);
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Consumes every down, single-tap and double-tap event. onDown must return true, or the touch
     * listeners report the down as unhandled, the rest of the gesture never arrives and no double
     * tap is seen.
     */
    protected class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Build 3 asks the parent fragment directly: request code 100 with the configured Area
            // when the page is Simple, otherwise 101 with 0, so a parent fragment must exist.
            // Other builds broadcast NOTIFICATION_WINDOW_CHANGE carrying the page's FRAME, and a
            // page without a FRAME does nothing.
            if (GlobalConfig.buildNumber == 3) {
                if (config.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, config.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                final String currentFrame = config.getString("FRAME");
                if (currentFrame == null) return true;
                Bundle dataSet = new Bundle();
                dataSet.putString("FRAME", currentFrame);
                AppState.observers.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, dataSet, null);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }
    }

    /**
     * Added only by a standalone page after its quote arrives, and removed in onStop.
     */
    protected PushListener quoteListener = new PushListener() {
        @Override
        public void onDataReceived(String sessionId, String publishId, byte[] data) {
            // Standalone mode takes its pushes as a detail hands them on: the stored item with the
            // pushed fields, and the pushed item with its tick.
            STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).items.get(0);
            // Pushes for other codes are dropped. The parsed list must hold at least one item,
            // because get(0) is unchecked.
            if (stockItem != null && stockItem.code.equals(item.code)) {
                StockItemUtil.update(stockItem, item);
                onPairSelected(stockItem, item);
            }
        }

        @Override
        public void onStateChanged(String sessionId, String publishId) {
        }
    };

    /**
     * Applies each posted code to the views.
     */
    protected Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Messages still queued after the view is destroyed are left unhandled, so they do not
            // touch released views.
            if (isDestroyView) return false;

            switch (message.what) {
                case UI_GET_QUOTE_REQUEST:
                    if (mainLayout != null) mainLayout.setVisibility(View.GONE);
                    if (progressLayout != null) progressLayout.setVisibility(View.VISIBLE);
                    if (errorLayout != null) errorLayout.setVisibility(View.GONE);
                    return true;

                // Shows the content and hides progress and error. requestTickData posts it before
                // sending, and the failure paths post it to clear the spinner.
                case UI_GET_TICK_REQUEST:
                    if (progressLayout != null) progressLayout.setVisibility(View.GONE);
                    if (mainLayout != null) mainLayout.setVisibility(View.VISIBLE);
                    if (errorLayout != null) errorLayout.setVisibility(View.GONE);

                    return true;

                case UI_NO_ACTION:
                    return true;

                // Redraws after pushed ticks were merged. These layouts are used without null
                // checks, so onCreateView must have run.
                case UI_GET_QUOTE_COMPLETE: {
                    updatePriceInfo();
                    updateLevelViews();
                    mainLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    return true;
                }

                case UI_UPDATE_TOUCH:
                    return true;

                // fillTickData replaces the list from the answer before updateLevelViews reads
                // positions from it.
                case UI_TICK_RESPONSE_SUCCESS:
                    fillTickData((TickData) message.obj);
                    updateLevelViews();

                    if (mainLayout == null || progressLayout == null || errorLayout == null)
                        return false;

                    mainLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);

                    return true;

                // showStatusMessage sets errorShown, which stops onPairSelected from taking pushes
                // until onRefresh.
                case TELEGRAM_HANDLER_CALLBACK: {
                    String strMessage = "";
                    if (message.obj != null) strMessage = message.obj.toString();
                    showStatusMessage(strMessage);
                    if (progressLayout != null) progressLayout.setVisibility(View.GONE);
                    if (mainLayout != null) mainLayout.setVisibility(View.VISIBLE);
                    if (errorLayout != null) errorLayout.setVisibility(View.GONE);
                    return true;
                }
            }
            return false;
        }
    });

    /**
     * Entry point for every load, and it does nothing when there is no stock. A stock carrying an
     * errorCode, or one in a market this page does not serve, gets a status message instead of a
     * request. Composite pages redraw from the stock they were handed and ask for the levels.
     * Standalone pages show progress and ask for the quote first, and requestDealData asks for the
     * levels once the quote arrives.
     */
    protected void loadData() {
        if (stockItem != null) {
            //產品代碼不支援
            if (stockItem.errorCode != null) {
                showStatusMessage("ERROR");
                return;
            }

            // && binds tighter than ||, so the page stops for market 05, for 09 unless
            // GlobalConfig.retryCount is 100002, and for 11, 12 and 13. For example, marketType
            // "12" takes the last branch and shows the "11" message, which showStatusMessage words
            // the same way for 11, 12 and 13.
            if (stockItem.marketType != null && (
                    stockItem.marketType.equals("05") || (stockItem.marketType.equals("09") && GlobalConfig.retryCount != 100002 || stockItem.marketType.equals("11") || stockItem.marketType.equals("12") || stockItem.marketType.equals("13")))) {
                if (stockItem.marketType.equals("05")) {
                    showStatusMessage("05");
                } else if (stockItem.marketType.equals("09")) {
                    showStatusMessage("09");
                } else {
                    showStatusMessage("11");
                }
                return;
            }

            if (composite) {
                updatePriceInfo();
                requestTickData();
            } else {
                Message message = new Message();
                message.what = UI_GET_QUOTE_REQUEST;
                uiHandler.sendMessage(message);
                requestDealData();
            }
        }
    }

    /**
     * Shows the content area, then sends one level request and stores its id in requestId. In live
     * mode nothing is sent or shown while the push connection for the stock's server is down. A
     * negative id is a failed send: its resource text is shown as a toast and the content area is
     * shown again. With no stock, a status message is shown instead.
     */
    protected void requestTickData() {
        Message request = new Message();
        request.what = UI_GET_TICK_REQUEST;
        uiHandler.sendMessage(request);

        //call telegram
        if (stockItem != null) {
            if (stockItem.code != null && stockItem.marketType != null) {
                // Simulated mode uses the tick request and tickCallback, and live mode uses the
                // deal request and dealCallback. Both store their id in requestId, so a new
                // request of either kind makes earlier answers stale.
                if (GlobalConfig.isSimulatedMode()) {
                    requestId = PublishTelegram.getInstance().sendRequest(RequestBuilder.getInstance().buildTickRequest(stockItem.code, "P"), tickCallback);
                    if (requestId < 0) {
                        ToastUtil.show(activity, getResourceText(requestId));
                        Message message = new Message();
                        message.what = UI_GET_TICK_REQUEST;
                        uiHandler.sendMessage(message);
                    }
                } else {
                    if (PushManager.getInstance().isConnected(PublishTelegram.getInstance().getServerName(stockItem.code, true))) {
                        requestId = PublishTelegram.getInstance().sendToServer(PublishTelegram.getInstance().getServerName(stockItem.code, true), RequestBuilder.getInstance().buildDealRequest(stockItem.code, stockItem.marketType, "D"), dealCallback);
                        if (requestId < 0) {
                            ToastUtil.show(activity, getResourceText(requestId));
                            Message message = new Message();
                            message.what = UI_GET_TICK_REQUEST;
                            uiHandler.sendMessage(message);
                        }
                    }
                }
            }
        } else {
            showStatusMessage(null);
        }
    }

    /**
     * Asks for the standalone page's quote. The answer replaces stockItem, redraws the price info,
     * subscribes the stock to pushes and chains requestTickData. stockItem must be non-null,
     * because its code is read unchecked.
     */
    protected void requestDealData() {
        // Query
        //call telegram
        detailRequestId = PublishTelegram.getInstance().sendToServer(PublishTelegram.getInstance().getServerName(stockItem.code, true), RequestBuilder.getInstance().buildQuoteRequest(stockItem.code), new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                // Answers to an older or reset request are dropped before they touch any state.
                if (response.requestId != detailRequestId) return;
                if (response.peterCode == 0 && response.gatewayCode == 0) {
                    // Takes the first stock of the parsed list, so the list must not be empty. A
                    // null entry skips the update, but the content is still shown below.
                    STKItem si = ParserTelegram.parseStockData(ParserTelegram.ParserType.QUERY, PropertyLoader.decode(response.content)).stockList.get(0);
                    if (si != null) {
                        stockItem = si;
                        updatePriceInfo();

                        if (!composite) {
                            PublishTelegram.getInstance().subscribe(PublishTelegram.getInstance().getServerName(stockItem.code, false), stockItem.code);
                            // The check keeps a repeated quote from registering quoteListener
                            // again.
                            if (!PushManager.getInstance().hasListener(quoteListener))
                                PushManager.getInstance().addListener(quoteListener);
                        }

                        //Update previous volume
                        previousVolume = currentVolume;
                        if (stockItem.volume != null) {
                            currentVolume = parseVolume(stockItem); //累計成交量
                        }
                        // With the quote in hand, the levels are asked as in composite mode.
                        requestTickData();
                    }
                } else {
                    String strMessage = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(response.gatewayCode), Integer.toString(response.peterCode));
                    Message message = new Message();
                    message.what = TELEGRAM_HANDLER_CALLBACK;
                    message.obj = strMessage;
                    uiHandler.sendMessage(message);
                }

                // Posted on every path, success or error, so the progress layout is replaced by
                // the content; on an error it follows the status message.
                Message request = new Message();
                request.what = UI_GET_TICK_REQUEST;
                uiHandler.sendMessage(request);
            }

            @Override
            public void onTimeout() { // 伺服器交換資料逾時!(分價統計)
                // This key maps to the timeout text in showStatusMessage.
                Message message = new Message();
                message.what = TELEGRAM_HANDLER_CALLBACK;
                message.obj = "HANDLER_CALLBACK_TIMEOUT";
                uiHandler.sendMessage(message);
            }
        });

        //Toast
        if (detailRequestId < 0) {
            ToastUtil.show(activity, getResourceText(detailRequestId));
            Message message = new Message();
            message.what = UI_GET_TICK_REQUEST;
            uiHandler.sendMessage(message);
        }
    }

    /** The item's volume; market "06" volumes are scaled by 1000, so "2.5" gives 2500. */
    static long parseVolume(STKItem item) {
        if ("06".equals(item.marketType)) return (long) (Double.parseDouble(item.volume) * 1000);
        // Other markets must give a whole-number string; Long.parseLong throws
        // NumberFormatException on "2.5" or on null.
        return Long.parseLong(item.volume);
    }

    /**
     * Refreshes prevClose and currentVolume from stockItem. yesterdayClose must be a number
     * string, and marketType must be set whenever volume is. The scaling matches parseVolume: a
     * market 06 volume of "1.2" gives 1200.
     */
    protected void updatePriceInfo() {
        if (stockItem == null) return;
        prevClose = Double.parseDouble(stockItem.yesterdayClose);
        //volume
        if(stockItem.volume != null){
        	if (stockItem.marketType.equals("06")) {
                currentVolume = (long) (Double.parseDouble(stockItem.volume) * 1000);
            }else{
            	currentVolume = Long.parseLong(stockItem.volume); //累計成交量
            }
        }
        // Seeds previousVolume on the first load or after onRefresh has zeroed it.
        if (previousVolume == 0) previousVolume = currentVolume;

        if (stockItem.highPrice != null) {
        	Double.parseDouble(stockItem.highPrice);  
        }
    }

    /**
     * Hands the stock and the level list to MinutePriceView, reads back the three chosen indexes
     * and fills each row the same way: a title, a price colored against prevClose, and a volume.
     * Each text is auto-fitted to columnWidth, and volumes to 5 dp less. Nothing happens until
     * both views exist.
     */
    protected void updateLevelViews() {
        if (minutePriceView != null && dataLayout != null) {
            textProperties = PropertyLoader.getMessageProperties(activity);

            //pivot需塞入所有price資訊
            minutePriceView.setData(stockItem, priceVolumeList);
            linePositions = minutePriceView.getAllLinePositions();

            //壓力線
            ViewUtil.setTextAutoFit(pressureTitleView, textProperties.getProperty("MINUTE_PRICE_PRESSURE_TITLE"), columnWidth, ViewUtil.dpToPx(activity, textSize), Color.WHITE);
            // With price conversion on, the shown string is the level's price formatted with
            // stockItem.priceFormat, and the color comes from parsing that string. Otherwise the
            // level's own price text and priceValue are used.
            if (linePositions[0] >= 0) {
                if (PropertyLoader.usesPriceConversion(activity, stockItem)) {
                    final double originalPrice = Double.parseDouble(StockItemUtil.formatPrice(stockItem.priceFormat, priceVolumeList.get(linePositions[0]).price));
                    setPriceColor(pressurePriceView, originalPrice, prevClose);
                    ViewUtil.setPriceTextAutoFit(pressurePriceView, StockItemUtil.formatPrice(stockItem.priceFormat, priceVolumeList.get(linePositions[0]).price), columnWidth, ViewUtil.dpToPx(activity, textSize));
                } else {
                    setPriceColor(pressurePriceView, priceVolumeList.get(linePositions[0]).priceValue, prevClose);
                    ViewUtil.setPriceTextAutoFit(pressurePriceView, priceVolumeList.get(linePositions[0]).price, columnWidth, ViewUtil.dpToPx(activity, textSize));
                }
                // Pushed 06 quantities are stored multiplied by 1000 in updateVolumeLevels, and
                // every 06 level volume is divided by 1000 here. For example, "2500" becomes 2.5
                // and is passed on as "2.5".
                if(stockItem.marketType.equals("06")){
                    ViewUtil.setTextAutoFit(pressureVolumeView, textProperties.getProperty("VOLUME_NAME") + ":" + PriceFormatUtils.formatVolume(activity, stockItem.marketType, String.valueOf(Double.parseDouble(priceVolumeList.get(linePositions[0]).volume) / 1000.0)), (int) (columnWidth - ViewUtil.dpToPx(activity, 5)), ViewUtil.dpToPx(activity, textSize), Color.WHITE);
                }else{
                    ViewUtil.setTextAutoFit(pressureVolumeView, textProperties.getProperty("VOLUME_NAME") + ":" + PriceFormatUtils.formatVolume(activity, stockItem.marketType, priceVolumeList.get(linePositions[0]).volume), (int) (columnWidth - ViewUtil.dpToPx(activity, 5)), ViewUtil.dpToPx(activity, textSize), Color.WHITE);
                }
            } else {
                // With no level, price and volume show a white "--". The color is set first
                // because setPriceColor may have colored this view on an earlier pass.
                pressurePriceView.setTextColor(Color.WHITE);
                ViewUtil.setTextAutoFit(pressurePriceView, "--", columnWidth, ViewUtil.dpToPx(activity, textSize), Color.WHITE);
                ViewUtil.setTextAutoFit(pressureVolumeView, textProperties.getProperty("VOLUME_NAME") + ":--", (int) (columnWidth - ViewUtil.dpToPx(activity, 5)), ViewUtil.dpToPx(activity, textSize), Color.WHITE);
            }

            //現價
            ViewUtil.setTextAutoFit(nowPriceTitleView, textProperties.getProperty("MINUTE_PRICE_NOWPRICE_TITLE"), columnWidth, ViewUtil.dpToPx(activity, textSize), Color.WHITE);
            // Same steps for the current-price row, using index 1.
            if (linePositions[1] >= 0) {
                if (PropertyLoader.usesPriceConversion(activity, stockItem)) {
                    final double originalPrice = Double.parseDouble(StockItemUtil.formatPrice(stockItem.priceFormat, priceVolumeList.get(linePositions[1]).price));
                    setPriceColor(nowPricePriceView, originalPrice, prevClose);
                    ViewUtil.setPriceTextAutoFit(nowPricePriceView, StockItemUtil.formatPrice(stockItem.priceFormat, priceVolumeList.get(linePositions[1]).price), columnWidth, ViewUtil.dpToPx(activity, textSize));
                } else {
                    setPriceColor(nowPricePriceView, priceVolumeList.get(linePositions[1]).priceValue, prevClose);
                    ViewUtil.setPriceTextAutoFit(nowPricePriceView, priceVolumeList.get(linePositions[1]).price, columnWidth, ViewUtil.dpToPx(activity, textSize));
                }
                if(stockItem.marketType.equals("06")){
                    ViewUtil.setTextAutoFit(nowPriceVolumeView, textProperties.getProperty("VOLUME_NAME") + ":" + PriceFormatUtils.formatVolume(activity, stockItem.marketType, String.valueOf(Double.parseDouble(priceVolumeList.get(linePositions[1]).volume) / 1000.0)), (int) (columnWidth - ViewUtil.dpToPx(activity, 5)), ViewUtil.dpToPx(activity, textSize), Color.WHITE);
                }else{
                    ViewUtil.setTextAutoFit(nowPriceVolumeView, textProperties.getProperty("VOLUME_NAME") + ":" + PriceFormatUtils.formatVolume(activity, stockItem.marketType, priceVolumeList.get(linePositions[1]).volume), (int) (columnWidth - ViewUtil.dpToPx(activity, 5)), ViewUtil.dpToPx(activity, textSize), Color.WHITE);
                }
            } else {
                nowPricePriceView.setTextColor(Color.WHITE);
                ViewUtil.setTextAutoFit(nowPricePriceView, "--", columnWidth, ViewUtil.dpToPx(activity, textSize), Color.WHITE);
                ViewUtil.setTextAutoFit(nowPriceVolumeView, textProperties.getProperty("VOLUME_NAME") + ":--", (int) (columnWidth - ViewUtil.dpToPx(activity, 5)), ViewUtil.dpToPx(activity, textSize), Color.WHITE);
            }

            //支撐
            ViewUtil.setTextAutoFit(supportTitleView, textProperties.getProperty("MINUTE_PRICE_SUPPORT_TITLE"), columnWidth, ViewUtil.dpToPx(activity, textSize), Color.WHITE);
            // Same steps for the support row, using index 2.
            if (linePositions[2] >= 0) {
                if (PropertyLoader.usesPriceConversion(activity, stockItem)) {
                    final double originalPrice = Double.parseDouble(StockItemUtil.formatPrice(stockItem.priceFormat, priceVolumeList.get(linePositions[2]).price));
                    setPriceColor(supportPriceView, originalPrice, prevClose);
                    ViewUtil.setPriceTextAutoFit(supportPriceView, StockItemUtil.formatPrice(stockItem.priceFormat, priceVolumeList.get(linePositions[2]).price), columnWidth, ViewUtil.dpToPx(activity, textSize));
                } else {
                    setPriceColor(supportPriceView, priceVolumeList.get(linePositions[2]).priceValue, prevClose);
                    ViewUtil.setPriceTextAutoFit(supportPriceView, priceVolumeList.get(linePositions[2]).price, columnWidth, ViewUtil.dpToPx(activity, textSize));
                }
                if(stockItem.marketType.equals("06")){
                    ViewUtil.setTextAutoFit(supportVolumeView, textProperties.getProperty("VOLUME_NAME") + ":" + PriceFormatUtils.formatVolume(activity, stockItem.marketType, String.valueOf(Double.parseDouble(priceVolumeList.get(linePositions[2]).volume) / 1000.0)), (int) (columnWidth - ViewUtil.dpToPx(activity, 5)), ViewUtil.dpToPx(activity, textSize), Color.WHITE);
                }else{
                    ViewUtil.setTextAutoFit(supportVolumeView, textProperties.getProperty("VOLUME_NAME") + ":" + PriceFormatUtils.formatVolume(activity, stockItem.marketType, priceVolumeList.get(linePositions[2]).volume), (int) (columnWidth - ViewUtil.dpToPx(activity, 5)), ViewUtil.dpToPx(activity, textSize), Color.WHITE);
                }
            } else {
                supportPriceView.setTextColor(Color.WHITE);
                ViewUtil.setTextAutoFit(supportPriceView, "--", columnWidth, ViewUtil.dpToPx(activity, textSize), Color.WHITE);
                ViewUtil.setTextAutoFit(supportVolumeView, textProperties.getProperty("VOLUME_NAME") + ":--", (int) (columnWidth - ViewUtil.dpToPx(activity, 5)), ViewUtil.dpToPx(activity, textSize), Color.WHITE);
            }
        }
    }

    /**
     * Rebuilds priceVolumeList in the answer's order when the TickData has a count of zero or
     * more; a null answer or a negative count keeps the current list. Each item's priceValue and
     * volumeValue must parse as numbers. The list is cleared in place, so the same ArrayList
     * object is kept.
     */
    protected void fillTickData(TickData tickData) {
        if (tickData == null) return;
        if (tickData.count >= 0) {//若有讀到資料
            if (priceVolumeList == null) {
                priceVolumeList = new ArrayList<PriceLevel>();
            } else {
                priceVolumeList.clear();
            }

            int total = tickData.items.size();

            for (int i = 0; i < total; i++) {
                PriceLevel level = new PriceLevel();
                TickItem item = tickData.items.get(i);
                level.price = item.price;
                level.volume = item.volume;
                level.priceValue = Double.parseDouble(item.priceValue);
                // Volume is parsed as a double and truncated toward zero. For example, "12.7"
                // becomes 12.
                level.volumeValue = (long) Double.parseDouble(item.volumeValue);
                priceVolumeList.add(level);
            }
        }
    }

    /**
     * Merges a pushed tick list into priceVolumeList. Each entry is read as a String array with
     * the price at [3], a volume compared with dealVolumeSum at [4] and the traded quantity at
     * [6]; entries that are not String arrays are skipped. Ticks are walked from last to first.
     * Only ticks with [4] above dealVolumeSum and a quantity other than "NO" are added, so a tick
     * already counted is not counted again.
     */
    protected void updateVolumeLevels(STKItem stkItem) {
        if(stkItem.tickList == null || priceVolumeList == null)
            return;
        if (stkItem.tickList != null) {
            ArrayList<String[]> pointVolume = new ArrayList<>();

            for (int i = 0; i < stkItem.tickList.size(); i++) {
                try {
                	pointVolume.add((String[]) stkItem.tickList.get(i));
                } catch (Exception e) {
                }
            }

            long maxVolume = -1;
            for (int i = pointVolume.size() - 1; i > -1; i--) {
                String[] data = pointVolume.get(i);
                String strPrice = data[3];
                String strDealVolume = data[4];
                String strQuantity = data[6];
                long timeVolume = Long.parseLong(strDealVolume);
                // Example: with dealVolumeSum at 500 and ticks whose [4] is 480, 510 and 530, only
                // 510 and 530 are added, and dealVolumeSum ends at 530.
                if (timeVolume > dealVolumeSum) {
                    if (!strQuantity.equals("NO")) {
                    	if(stockItem.marketType.equals("06") && strQuantity != "0"){
                    		// Market 06 quantities are scaled to match parseVolume: "1.25" rounds
                    		// to 1250, and "3" becomes "3000".
                    		if(strQuantity.contains(".")){
                    			strQuantity = String.valueOf(Math.round(Double.parseDouble(strQuantity) * 1000));
                    		}else{
                    			strQuantity = strQuantity +"000";
                    		}
                    	}
                    	if (Long.parseLong(strDealVolume) > maxVolume) {
                            maxVolume = Long.parseLong(strDealVolume);
                        }
                        boolean existingLevel = false;
                        int existPosition = 0;
                        
                        // Prices are matched by exact string, so "10.5" and "10.50" would become
                        // separate levels.
                        for (int j = 0; j < priceVolumeList.size(); j++) {
                            if (priceVolumeList.get(j).price.equals(strPrice)) {
                                existingLevel = true;
                                existPosition = j;
                                break;
                            }
                        }
                        
                        // A known price adds the quantity to its volume; for example, 300 plus 200
                        // stores "500" and 500.
                        if (existingLevel) {
                            PriceLevel lv = priceVolumeList.get(existPosition);
                            long oldVolume, newVolume;
                            oldVolume = Long.parseLong(lv.volume);
                            newVolume = Long.parseLong(strQuantity);
                            long finalVolume = oldVolume + newVolume;
                            lv.volume = String.valueOf(finalVolume);
                            lv.volumeValue = finalVolume;
                        } else {
                            //依順序納入新priceLevel
                            double parsedPrice = Double.parseDouble(strPrice);
                            PriceLevel newLevel = null;
                            int insertPosition = 0;
                            for (insertPosition = 0; insertPosition < priceVolumeList.size(); insertPosition++) {
                                if (Double.parseDouble(priceVolumeList.get(insertPosition).price) < parsedPrice) {
                                    newLevel = new PriceLevel();
                                    newLevel.price = strPrice;
                                    newLevel.priceValue = Double.parseDouble(strPrice);
                                    newLevel.volume = strQuantity;
                                    newLevel.volumeValue = Long.parseLong(strQuantity);
                                    break;
                                }
                            }
                            // Both branches insert at insertPosition. When the loop ran off the
                            // end, that position equals the list size, so the level is appended.
                            if (newLevel == null) {
                                newLevel = new PriceLevel();
                                newLevel.price = strPrice;
                                newLevel.priceValue = Double.parseDouble(strPrice);
                                newLevel.volume = strQuantity;
                                newLevel.volumeValue = Long.parseLong(strQuantity);
                                priceVolumeList.add(insertPosition, newLevel);
                            } else {
                                priceVolumeList.add(insertPosition, newLevel);
                            }
                        }
                    }
                }
            }

            // Only raises the mark. If every tick was at or below it, maxVolume stays -1 and the
            // mark is unchanged.
            if (dealVolumeSum < maxVolume) {
                dealVolumeSum = maxVolume;
            }
        }
    }

    /**
     * Chooses the color by comparing price with compare. A NaN price matches none of the three
     * tests, so the color is left as it was.
     */
    protected void setPriceColor(TextView textView, double price, double compare) {
        if (price > compare) {
            textView.setTextColor(ColorUtil.getColor(ThemeColors.upColor));
        } else if (price < compare) {
            textView.setTextColor(ColorUtil.getColor(ThemeColors.downColor));
        } else if (price == compare) {
            textView.setTextColor(ColorUtil.getColor(ThemeColors.flatColor));
        }
    }

    /**
     * Cleared by onStockItemChanged when the code changes and set again by onPairRefresh; while it
     * is false, onPairSelected drops everything.
     */
    private boolean shouldUpdate = true;

    /**
     * Takes a merged stock and the pushed stock with its ticks. Unless paused or showing an error,
     * it adopts primaryStock, moves the volume pair along, merges the ticks and queues a redraw on
     * uiHandler. primaryStock.volume must be set for parseVolume, and secondaryStock must be
     * non-null.
     */
    @Override
    public void onPairSelected(STKItem primaryStock, STKItem secondaryStock) {
        if (shouldUpdate == false) return;

        if (!errorShown) {
            this.stockItem = primaryStock;

            previousVolume = currentVolume;
            currentVolume = parseVolume(primaryStock);
            updateVolumeLevels(secondaryStock);
            uiHandler.sendEmptyMessage(UI_GET_QUOTE_COMPLETE);
        }
    }

    /**
     * Reloads first and only then resumes push handling, so pushes for a newly chosen stock are
     * taken only after its load has started.
     */
    @Override
    public void onPairRefresh() {
        loadData();
        shouldUpdate = true;
    }

    /**
     * Switches to the error layout and writes a message, chosen by key, into its first child,
     * which must be a TextView. The keys are the market codes from loadData, ERROR for a stock
     * errorCode, and the timeout and no-data keys from the callbacks. Any other text, such as the
     * gateway and peter codes, is shown followed by DEAL_VOL_EXTRA_TITLE. It also sets errorShown.
     */
    private void showStatusMessage(String strMessage) {
        if (textProperties == null) textProperties = PropertyLoader.getMessageProperties(activity);

        errorShown = true;
        mainLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

        TextView textView = (TextView) errorLayout.getChildAt(0);
        if (strMessage == null) {
            ViewUtil.setTextAutoFit(textView, strMessage + textProperties.getProperty("DEAL_VOL_EXTRA_TITLE"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), Color.WHITE);
        } else if (strMessage.equals("ERROR")) {
            ViewUtil.setTextAutoFit(textView, stockItem.errorCode + textProperties.getProperty("DEAL_VOL_EXTRA_TITLE"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), Color.WHITE);
        } else if (strMessage.equals("05")) {
            ViewUtil.setTextAutoFit(textView, textProperties.getProperty("DEAL_VOL_INTERNATIONAL_NO_SUPPORT_PRODUCT_FUNCTION", "國際金融商品不支援此功能(分價統計)"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), Color.WHITE);
        } else if (strMessage.equals("09")) {
            ViewUtil.setTextAutoFit(textView, textProperties.getProperty("DEAL_VOL_HK_NO_SUPPORT_PRODUCT_FUNCTION", "港股商品不支援此功能(分價統計)"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), Color.WHITE);
        } else if (strMessage.equals("11") || strMessage.equals("12") || strMessage.equals("13")) {
            ViewUtil.setTextAutoFit(textView, textProperties.getProperty("DEAL_VOL_US_NO_SUPPORT_PRODUCT_FUNCTION", "美股商品不支援此功能(分價統計)"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), Color.WHITE);
        } else if (strMessage.equals("HANDLER_CALLBACK_TIMEOUT")) {
            ViewUtil.setTextAutoFit(textView, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換逾時!(分價統計)"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), Color.WHITE);
        } else if (strMessage.equals("QUERY_DEAL_NO_DATA")) {
            if (PropertyLoader.isSupported(activity, stockItem.productType, stockItem.marketType, "100054")) {
                ViewUtil.setTextAutoFit(textView, textProperties.getProperty("DEAL_VOL_NO_DATA", "查無資料(分價統計)"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), Color.WHITE);
            } else {
                ViewUtil.setTextAutoFit(textView, textProperties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", "本商品不支援此功能(分價統計)"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), Color.WHITE);
            }
        } else if (strMessage.equals("HANDLER_CALLBACK_PETER_CODE_ERROR")) {
            ViewUtil.setTextAutoFit(textView, strMessage + "\n" + textProperties.getProperty("DEAL_VOL_EXTRA_TITLE"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), Color.WHITE);
        } else {
            ViewUtil.setTextAutoFit(textView, strMessage + textProperties.getProperty("DEAL_VOL_EXTRA_TITLE"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), Color.WHITE);
        }
    }

    /**
     * Answers to the simulated-mode tick request. Success needs both codes to be zero, a status of
     * "000" and at least one item; an empty answer shows the no-data message. dealVolumeSum is
     * reset to the sum of the item volumes before the data goes to uiHandler, so later pushes are
     * measured against this answer: volumes "300" and "200" give 500.
     */
    protected TelegramCallback tickCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse response) {
            if (response.requestId != requestId) return;

            String parserMessage = ParserTelegram.parseStatusCode(response.body);

            if (response.gatewayCode == 0 && response.peterCode == 0 && parserMessage.equals("000")) {
                TickData tickData = ParserTelegram.parseTickData(response.body, stockItem);
                if (tickData != null && tickData.count > 0) {
                    dealVolumeSum = 0;
                    for (int i = 0; i < tickData.items.size(); i++) {
                        dealVolumeSum += Long.parseLong(tickData.items.get(i).volumeValue);
                    }
                    Message message = uiHandler.obtainMessage();
                    message.obj = tickData;
                    message.what = UI_TICK_RESPONSE_SUCCESS;
                    uiHandler.sendMessage(message);
                } else {
                    //資料數 <=0
                    Message message = new Message();
                    message.what = TELEGRAM_HANDLER_CALLBACK;
                    message.obj = "QUERY_DEAL_NO_DATA";
                    uiHandler.sendMessage(message);
                }
            } else {
                // A gateway code of 3 with a peter code of 0 gives "gatewayCode=3", a line break
                // and "peterCode=0", which showStatusMessage shows through its last branch.
                String strMessage = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(response.gatewayCode), Integer.toString(response.peterCode));
                Message message = new Message();
                message.what = TELEGRAM_HANDLER_CALLBACK;
                message.obj = strMessage;
                uiHandler.sendMessage(message);
            }
        }

        @Override
        public void onTimeout() {
            Message message = new Message();
            message.what = TELEGRAM_HANDLER_CALLBACK;
            message.obj = "HANDLER_CALLBACK_TIMEOUT";
            uiHandler.sendMessage(message);
        }
    };

    /**
     * Answers to the live deal request, following the same flow as tickCallback. No status string
     * is checked, and a count of zero is accepted and drawn rather than reported as no data.
     */
    protected TelegramCallback dealCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse response) {
            // Shares requestId with tickCallback; each mode uses only one of the two callbacks.
            if (response.requestId != requestId) return;

            if (response.gatewayCode == 0 && response.peterCode == 0) {
                TickData tickData = ParserTelegram.parseDealData(PropertyLoader.decode(response.content));
                if (tickData != null && tickData.count >= 0) {
                    dealVolumeSum = 0;
                    for (int i = 0; i < tickData.items.size(); i++) {
                        dealVolumeSum += Long.parseLong(tickData.items.get(i).volumeValue);
                    }
                    Message message = uiHandler.obtainMessage();
                    message.obj = tickData;
                    message.what = UI_TICK_RESPONSE_SUCCESS;
                    uiHandler.sendMessage(message);
                } else {
                    //資料數 <=0
                    Message message = new Message();
                    message.what = TELEGRAM_HANDLER_CALLBACK;
                    message.obj = "QUERY_DEAL_NO_DATA";
                    uiHandler.sendMessage(message);
                }
            } else {
                String strMessage = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(response.gatewayCode), Integer.toString(response.peterCode));
                Message message = new Message();
                message.what = TELEGRAM_HANDLER_CALLBACK;
                message.obj = strMessage;
                uiHandler.sendMessage(message);
            }
        }

        @Override
        public void onTimeout() {
            Message message = new Message();
            message.what = TELEGRAM_HANDLER_CALLBACK;
            message.obj = "HANDLER_CALLBACK_TIMEOUT";
            uiHandler.sendMessage(message);
        }
    };
}
