/*
 * Shows a best-five quote panel for one stock item, or a not-supported notice in its place. The
 * item comes from fragment arguments, shared data or saved state, and can be replaced later by
 * item selection or quote responses. loadBestFive checks the item type, exchange and rights, then
 * redraws directly in composite mode or sends a quote query whose parsed reply comes back through
 * the handler as message 0. Buy and sell taps on the panel open orders through TradeManager, and
 * in composite mode the parent fragment is told through onActivityResult.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.SharedObjects;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.BestFiveView;

import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

/**
 * Shows the best-five panel for one stock item held in currentItem. Every view update goes through
 * the handler message codes, and loadBestFive decides whether the panel or the not-supported
 * notice is shown.
 */
public class BestFiveFragment extends BaseFragment implements StockItemListener {

    /**
     * Item being shown. It is replaced by onItemSelected2, by the left item of onPairSelected, by
     * restore in onActivityCreated, and by messages 0 and 3 outside composite mode.
     */
    private STKItem currentItem;
    private View rootView;
    /**
     * Chooses odd-lot handling: a ".OD" suffix on the quote query, order types 18/19 instead of
     * 2/3, and the "oddbuy"/"oddsell" price formats. It is saved and restored with the instance
     * state.
     */
    private boolean oddLotView = false;
    private RelativeLayout notSupportLayout;
    private BestFiveView bestFiveView;

    @Override
    public void onItemSelected2(STKItem stkItem) {
        // Only stores the item; nothing is redrawn until a handler message or loadBestFive runs.
        currentItem = stkItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Build 0 hides the activity action bar for this page.
        if (GlobalConfig.buildNumber == 0) {
            getActionBar().hide();
        }
        // In composite build 3 outside Simple mode, the parent is sent result code 1 as soon as
        // this fragment is created.
        if (composite && GlobalConfig.buildNumber == 3) {
            if (!config.getBoolean("Simple")) {
                getParentFragment().onActivityResult(1, 0, null);
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Builds other than 0 read the item from the arguments or saved state. Build 0 in
        // composite mode reads it from the shared data bundle instead.
        if (GlobalConfig.buildNumber != 0) {
            if (savedInstanceState == null) {
                currentItem = new STKItem();
                currentItem = config.getParcelable("stkItem");
                oddLotView = config.getBoolean("IsOddLotView", false);
            } else {
                currentItem = savedInstanceState.getParcelable("stkItem");
                oddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
            }
        } else {
            if (savedInstanceState == null) {
                if (composite) {
                    currentItem = FunctionUtil.getSharedData().getParcelable(ArgumentKeys.BundleKeys.stkItemKey);
                } else {
                    currentItem = config.getParcelable("stkItem");
                }
                oddLotView = config.getBoolean("IsOddLotView", false);
            } else {
                currentItem = savedInstanceState.getParcelable("stkItem");
                oddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
            }
        }
        // onCreateView runs before this method, while oddLotView still holds its default false.
        // This line pushes the restored value into the panel.
        bestFiveView.setIsOddLotView(oddLotView);
    }

    @Override
    public void onRefresh() {
        // Drops every pending message and callback, so queued redraws or loads posted before the
        // refresh never run.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Outside composite mode, initView marks the fragment launched and runs the base
        // onCreateView first. Composite pages skip that step.
        if (!composite) {
            initView(inflater, container, savedInstanceState);
        }
        if (composite) {
            // Only composite build 2 listens for WINDOW_CHANGE. onPauseFragment removes the same
            // registration, and onNotify turns each event into message 1.
            if (GlobalConfig.buildNumber == 2) {
                int status = config.getInt(ArgumentKeys.BundleKeys.statusKey);
                SharedObjects.observers.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
            }
        }

        // Must be loaded here because loadBestFive and the quote callbacks read their messages
        // from textProperties.
        textProperties = PropertyLoader.getMessageProperties(activity);

        int resId = LayoutIds.fragment_best_five;


        rootView = inflater.inflate(resId, container, false);

        if (PropertyLoader.isViewTagEnabled(activity)) {

            PropertyLoader.tagViews("BestFive", rootView);
        }


        if (GlobalConfig.buildNumber == 3 || GlobalConfig.buildNumber == 2) {
            rootView.setBackgroundResource(DrawableRes.shape_black);
        }

        // The inflated layout must contain a view tagged "ViewNotSupport" with a child tagged
        // "Text". Later steps and message 5 reuse this child to show notices.
        notSupportLayout = (RelativeLayout) rootView.findViewWithTag("ViewNotSupport");
        TextView notSupportTV = (TextView) notSupportLayout.findViewWithTag("Text");
        notSupportTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getDimension(activity, 16));


        if (GlobalConfig.buildNumber == 0) {

            notSupportLayout.setBackgroundColor(0xFF000000);
            notSupportTV.setBackgroundColor(0xFF000000);
        }

        bestFiveView = (BestFiveView) rootView.findViewById(IdRes.best_five_view);
        // Virtual display starts off. Message 0 later sets it from the item type.
        bestFiveView.setVirtual(false);
        bestFiveView.setIsOddLotView(oddLotView);
        bestFiveView.setNewStockDetail(newStockDetail);
        if (GlobalConfig.buildNumber == 3) {
            bestFiveView.setStageMode(GlobalConfig.buildNumber);
        }
        // Build 0 without newStockDetail gets a black background and the trade tip, which is shown
        // only when retryCount equals 100001. Every other case gets a separate, smaller virtual
        // text size.
        if (GlobalConfig.buildNumber == 0 && !newStockDetail) {
            rootView.setBackgroundResource(0);
            rootView.setBackgroundColor(0xff000000);
            bestFiveView.setTextSize(ViewUtil.getDimension(activity, 20));
            bestFiveView.setShowTradeTip(GlobalConfig.retryCount == 100001);
        } else {
            bestFiveView.setTextSize(ViewUtil.getDimension(activity, 20));
            bestFiveView.setVirtualTextSize(ViewUtil.getDimension(activity, 16));
        }
        bestFiveView.setTopTextSize(ViewUtil.getDimension(activity, 18));
        bestFiveView.setTopHeight(ViewUtil.getDimension(activity, 20));//設定頂部顯示間距


        bestFiveView.invalidate();

        // Double-tap navigation exists only on composite pages in build 2 or higher, and it goes
        // through openFrame.
        if (composite && GlobalConfig.buildNumber >= 2) {
            bestFiveView.setOnDoubleClick(new BestFiveView.OnDoubleClickListener() {

                @Override
                public void onDoubleClick() {
                    openFrame();
                }
            });
        }

        // For both buy and sell, requestType 0 reformats the tapped price before opening the
        // order. Any other requestType opens the order with the raw price text, but only when that
        // text is usable.
        bestFiveView.setOnBuySellClick(new BestFiveView.OnBuySellClickListener() {

            @Override
            public void onBuyClick(STKItem stkItem, int requestType, String priceText) {
                if (requestType == 0) {
                    priceText = PriceFormatUtils.getOrderPrice(stkItem, priceText, oddLotView ? "oddbuy" : "buy");
                    boolean adjusted = TradeManager.instance.openOrder(activity, stkItem, oddLotView ? 18 : 2, priceText);
                    // When openOrder returns true in composite mode outside build 0, getParentFragment().onActivityResult(200,
                    // 0, null) is called. Any exception it throws is only printed.
                    if (adjusted && composite) {
                        if (GlobalConfig.buildNumber != 0) {
                            try {
                                getParentFragment().onActivityResult(200, 0, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // The null check comes first so the equals calls cannot throw. A price of "0",
                    // "" or "--" opens no order. For example, tapping an empty "--" level does
                    // nothing.
                    if ((priceText != null && !priceText.equals("0") && !priceText.equals("") && !priceText.equals("--"))) {
                        if (requestType == 0) {
                            priceText = PriceFormatUtils.getOrderPrice(stkItem, priceText, oddLotView ? "oddbuy" : "buy");
                        }
                        boolean adjusted = TradeManager.instance.openOrder(activity, stkItem, oddLotView ? 18 : 2, priceText);
                        if (adjusted && composite) {
                            if (GlobalConfig.buildNumber != 0) {
                                try {
                                    getParentFragment().onActivityResult(200, 0, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }
            }

            @Override
            public void onSellClick(STKItem stkItem, int requestType, String priceText) {
                // Mirrors onBuyClick, using the "sell"/"oddsell" formats and order types 3 or 19.
                if (requestType == 0) {
                    priceText = PriceFormatUtils.getOrderPrice(stkItem, priceText, oddLotView ? "oddsell" : "sell");
                    boolean adjusted = TradeManager.instance.openOrder(activity, stkItem, oddLotView ? 19 : 3, priceText);
                    if (adjusted && composite) {
                        if (GlobalConfig.buildNumber != 0) {
                            try {
                                getParentFragment().onActivityResult(200, 0, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // Same price filter as the buy path: null, "0", "" and "--" open no order.
                    if ((priceText != null && !priceText.equals("0") && !priceText.equals("") && !priceText.equals("--"))) {
                        if (requestType == 0) {
                            priceText = PriceFormatUtils.getOrderPrice(stkItem, priceText, oddLotView ? "oddsell" : "sell");
                        }
                        boolean adjusted = TradeManager.instance.openOrder(activity, stkItem, oddLotView ? 19 : 3, priceText);
                        if (adjusted && composite) {
                            if (GlobalConfig.buildNumber != 0) {
                                try {
                                    getParentFragment().onActivityResult(200, 0, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onPauseFragment() {
        super.onPauseFragment();
        if (composite) {
            if (GlobalConfig.buildNumber == 2) {
                SharedObjects.observers.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
            }
        }
    }

    @Override
    public void onPairSelected(STKItem left, STKItem right) {
        // Only the left item is used; the right item is ignored. Build 0 redraws with message 3,
        // where msg.obj is null so currentItem is kept. Other builds reload the panel through
        // message 4.
        currentItem = left;
        if (GlobalConfig.buildNumber == 0) {
            handler.sendEmptyMessage(3);
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The launched flag is set before the base onCreateView runs. The base method's returned
        // view is discarded, because this class inflates its own layout.
        launched = true;
        super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Build 3 opens through getParentFragment().onActivityResult, passing the "Area" value only in Simple mode. Other builds
     * post the FRAME argument to the observers, and do nothing when it is missing.
     */
    private void openFrame() {
        if (GlobalConfig.buildNumber == 3) {
            if (config.getBoolean("Simple")) {
                getParentFragment().onActivityResult(100, config.getInt("Area"), null);
            } else {
                getParentFragment().onActivityResult(101, 0, null);
            }
        } else {
            String frame = config.getString("FRAME");
            if (frame != null) {
                // 執行跳頁
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", frame);
                SharedObjects.observers.post(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }
        }
    }

    /**
     * A Handler built without an explicit Looper binds to the looper of the thread that constructs
     * this fragment. Messages posted from the quote callback therefore run on that thread, where
     * the views can be touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // While resumed is set, the callback returns false and does nothing. The Handler's own
            // handleMessage then receives the message, and it is not overridden here.
            if (resumed) {
                return false;
            }
            switch (msg.what) {
                case 0:
                    if (!composite) {
                        // Outside composite mode the item comes from the quote response in
                        // msg.obj. Composite mode keeps the current currentItem.
                        if (msg.getData() != null) {
                            currentItem = (STKItem) msg.obj;
                        }
                    }
                    // The item is pushed before the virtual flag. Passing a null item leaves the
                    // virtual flag false in both branches.
                    bestFiveView.setItemData(currentItem);
                    // In build 0 without newStockDetail, types "03" and "10" both count as
                    // virtual; everywhere else only "03" does. For example, a type "10" item is
                    // virtual only in the first case.
                    if (GlobalConfig.buildNumber == 0 && !newStockDetail) {
                        bestFiveView.setVirtual(currentItem != null && currentItem.type != null
                                && (currentItem.type.equals("03") ||
                                currentItem.type.equals("10")));
                    } else {
                        bestFiveView.setVirtual(currentItem != null && currentItem.type != null
                                && currentItem.type.equals("03"));
                    }
                    bestFiveView.setNewStockDetail(newStockDetail);

                    // In this mode a BestFiveFragment2 parent is asked to refresh as well. Any
                    // other parent is left alone.
                    if (GlobalConfig.buildNumber == 0 && !newStockDetail) {
                        if (getParentFragment() instanceof BestFiveFragment2) {
                            ((BestFiveFragment2) getParentFragment()).requestRefresh();
                        }
                    }
                    bestFiveView.invalidate();
                    break;
                case 1:
                    // Reapplies sizes after a window change. The top text becomes 14 here, while
                    // onCreateView set it to 18.
                    bestFiveView.setTextSize(ViewUtil.getDimension(activity, 20));
                    bestFiveView.setTopTextSize(ViewUtil.getDimension(activity, 14));
                    bestFiveView.setTopHeight(ViewUtil.getDimension(activity, 20));
                    bestFiveView.invalidate();
                    break;
                case 2:
                    bestFiveView.setItemData(currentItem);
                    bestFiveView.invalidate();
                    break;
                case 3:
                    // Outside composite mode a non-null msg.obj replaces the item. Otherwise the
                    // current item is simply redrawn.
                    if (!composite && msg.obj != null) {
                        currentItem = (STKItem) msg.obj;
                    }
                    bestFiveView.setItemData(currentItem);
                    bestFiveView.invalidate();
                    break;
                case 4:
                    loadBestFive();
                    break;
                case 5:
                    ((TextView) notSupportLayout.findViewWithTag("Text")).setText(currentItem.displayName);
                    notSupportLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    return false;
            }
            // Returning true marks the message as handled. The default branch returns false for
            // unknown codes.
            return true;
        }
    });

    private void loadBestFive() {
        // A null item, a null type or type "05" skips straight to the not-supported branch at the
        // bottom.
        if (currentItem != null && currentItem.type != null && !currentItem.type.equals("05")) {
            notSupportLayout.setVisibility(View.INVISIBLE);
            boolean hadBestFiveRight = false;
            Activity activity = this.activity;
            STKItem stkItem = this.currentItem;
            // Rights are scanned only for newStockDetail pages. Any entry equal to "100026" sets
            // the flag; a null array leaves it false.
            String[] rightArray = PropertyLoader.getRights(activity, stkItem.exchange, stkItem.type, stkItem.code);
            if (newStockDetail && rightArray != null) {
                for (int i = 0; i < rightArray.length; i++) {
                    if (rightArray[i].equals("100026")) {
                        hadBestFiveRight = true;
                    }
                }
            }
            // These defaults keep the equals calls below from failing when exchange or type is
            // null.
            String exchange = currentItem.exchange == null ? "" : currentItem.exchange;
            String type = currentItem.type == null ? "" : currentItem.type;
            // Example: on a newStockDetail page whose rights array is null, hadBestFiveRight stays
            // false. The notice then shows FUNCTION_NOT_SUPPORT_2 and the panel is hidden.
            if (exchange.equals("ZZ") || type.equals("05") ||
                    (newStockDetail && !hadBestFiveRight)) {
                if (newStockDetail) {
                    ((TextView) notSupportLayout.findViewWithTag("Text")).setText(textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
                } else {
                    ((TextView) notSupportLayout.findViewWithTag("Text")).setText(String.format(textProperties.getProperty("FUNCTION_NOT_SUPPORT_1"), textProperties.getProperty("BEST_FIVE")));
                }
                if (GlobalConfig.buildNumber == 0) {

                    notSupportLayout.setBackgroundColor(0xFF000000);
                    notSupportLayout.findViewWithTag("Text").setBackgroundColor(0xFF000000);
                }
                notSupportLayout.setVisibility(View.VISIBLE);
                bestFiveView.setVisibility(View.GONE);
                return;
            }

            // Reaching this point means the item is supported, so the panel is shown before any
            // data arrives.
            notSupportLayout.setVisibility(View.GONE);
            bestFiveView.setVisibility(View.VISIBLE);
            // Composite pages already hold the item in currentItem and only need a redraw. Other
            // pages query the host for a quote.
            if (composite) {
                handler.sendEmptyMessage(0);
            } else {
                // 向主機要求商品報價
                PublishTelegram publishTelegram = PublishTelegram.getInstance();
                // In odd-lot view a code "X" becomes "X.OD". That suffixed code is used for both
                // the channel and the query.
                String stkNo = currentItem.code;
                if (oddLotView) {
                    stkNo = stkNo + ".OD";
                }
                String stkInfoRP = publishTelegram.getChannel(stkNo, true);
                String stkInfoRQ = RequestBuilder.getInstance().buildQuery(stkNo, "cdehirsC");


                // The response callback posts message 0 instead of touching views itself, so the
                // redraw runs on the handler's thread.
                int handleQuote = publishTelegram.send(stkInfoRP, stkInfoRQ, new TelegramCallback() {

                    @Override
                    public void onResponse(TelegramResponse recvTel) {
                        // Only when both resultCode and errorCode are 0 is the content decoded and
                        // parsed. The first parsed item is then sent as msg.obj. Any other result
                        // closes the page after a toast.
                        if (recvTel.resultCode == 0 && recvTel.errorCode == 0) {
                            STKItem stkItem = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                                    PropertyLoader.decode(recvTel.content)).items.get(0);
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = stkItem;
                            // 將回傳結果使用Handler
                            handler.sendMessage(msg);
                        } else {
                            ToastUtil.show(activity, textProperties.getProperty("GetStockError"));
                            host.closePage();
                        }
                    }

                    @Override
                    public void onTimeout() {
                        ToastUtil.show(activity, textProperties.getProperty("GetStockTimeout"));
                        host.closePage();
                    }
                });

                // A negative return from send means the request was not sent. getErrorMessage
                // turns that code into the toast text, and the page then closes.
                if (handleQuote < 0) {
                    ToastUtil.show(activity, getErrorMessage(handleQuote));
                    host.closePage();
                }
            }
        } else {
            try {
                // Both view fields are null-checked here because this branch can run with a null
                // item, and any exception is only printed.
                if (notSupportLayout != null) {
                    if (newStockDetail) {
                        ((TextView) notSupportLayout.findViewWithTag("Text")).setText(textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
                    } else {
                        ((TextView) notSupportLayout.findViewWithTag("Text")).setText(String.format(textProperties.getProperty("FUNCTION_NOT_SUPPORT_1"), textProperties.getProperty("BEST_FIVE")));
                    }
                    if (GlobalConfig.buildNumber == 0) {

                        notSupportLayout.setBackgroundColor(0xFF000000);
                        notSupportLayout.findViewWithTag("Text").setBackgroundColor(0xFF000000);
                    }
                    notSupportLayout.setVisibility(View.VISIBLE);
                }
                if (bestFiveView != null) {
                    bestFiveView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDataLoaded() {
        // An item that already has a displayName shows the notice through message 5. Otherwise the
        // panel is loaded through message 4, but only if the item exists and its channel is
        // connected. With a null item nothing happens.
        if (currentItem != null && currentItem.displayName != null) {
            handler.sendEmptyMessage(5);
        } else {
            if (currentItem != null && NetworkManager.getInstance().isConnected(PublishTelegram.getInstance().getChannel(currentItem.code, true))) {
                handler.sendEmptyMessage(4);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only build 0 re-runs the data check on every resume.
        if (GlobalConfig.buildNumber == 0) {
            onDataLoaded();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys match the ones onActivityCreated reads back when restoring.
        bundle.putParcelable("stkItem", currentItem);
        bundle.putBoolean("IsOddLotView", oddLotView);
    }


    @Override
    public void onNotify(EnumSet.ObserverType type, Bundle bundle, Bundle resultBundle) {
        // Every WINDOW_CHANGE event leads to the same resize through message 1, whatever its
        // AFTER_STATUS value.
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            int afterStatus = bundle.getInt("AFTER_STATUS");
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onQuoteUpdate(TelegramEvent eGT) {
        // currentItem must be non-null here, because its code builds both channel names. A
        // non-zero event status closes the page.
        if (eGT.status == 0) {
            PublishTelegram pt = PublishTelegram.getInstance();
            // An update on the first channel reloads only while the shared status equals 2. An
            // update on the second channel registers that channel for the item's code instead.
            if (eGT.channel.equals(pt.getChannel(currentItem.code, true))) {
                if (SharedObjects.status.getInt(ArgumentKeys.BundleKeys.statusKey) == 2) {
                    onDataLoaded();
                }
            } else if (eGT.channel.equals(pt.getChannel(currentItem.code, false))) {
                pt.register(pt.getChannel(currentItem.code, false), currentItem.code);
            }
        } else {
            host.closePage();
        }
    }
}
