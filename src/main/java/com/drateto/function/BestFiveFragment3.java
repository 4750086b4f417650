/*
 * Shows the five-level quote view (BestFiveView) for one STKItem, or a "not supported" notice when
 * the item has no usable market. In composite mode the item is pushed in through setStockItem or
 * onStockItemChanged, and refreshView only posts message 0 to redraw it. In standalone mode
 * refreshView sends a stock query telegram, and the first parsed item comes back to the handler as
 * message 0. The handler is the single place that writes the drawn item and changes the view's
 * sizes. The item survives recreation under the "stkItem" key, and buy or sell taps on the view
 * open the trade screen.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.BestFiveView;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

public class BestFiveFragment3 extends BaseFragment implements com.drateto.function.object.StockItemListener {
    /**
     * The item being drawn. onCreate sets it from config or saved state, setStockItem and
     * onStockItemChanged set it from outside, and in standalone mode messages 0 and 3 set it from
     * the query reply. refreshView treats null as not supported.
     */
    private STKItem currentItem;
    private BestFiveView bestFiveView;
    private View rootView;
    private RelativeLayout notSupportLayout;

    /**
     * Bound to the looper of the thread that constructs the fragment, so telegram callbacks reach
     * the views only through it. what 0 stores and redraws the item and sets virtual mode. 1
     * reapplies text sizes after a window change. 2 redraws the stored item. 3 is like 0 but
     * leaves virtual mode alone. Other codes return false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // In composite mode msg.obj is ignored and the item already stored is drawn.
                    if (!composite && msg.getData() != null)
                        currentItem = (STKItem) msg.obj;
                    bestFiveView.setItemData(currentItem);
                    // Virtual mode is on only for market "03"; a null item or null market gives
                    // false.
                    bestFiveView.setVirtual(currentItem != null && currentItem.market != null && currentItem.market.equals("03") ? true : false);
                    bestFiveView.invalidate();
                    return true;

                case 1:
                    bestFiveView.setTextSize(ViewUtil.dpToPx(activity, 20));
                    bestFiveView.setTopTextSize(ViewUtil.dpToPx(activity, 14));
                    bestFiveView.setTopHeight(ViewUtil.dpToPx(activity, 20));
                    bestFiveView.invalidate();
                    return true;

                case 2:
                    bestFiveView.setItemData(currentItem);
                    bestFiveView.invalidate();
                    return true;

                case 3:
                    if (!composite)
                        currentItem = (STKItem) msg.obj;
                    bestFiveView.setItemData(currentItem);
                    bestFiveView.invalidate();
                    return true;
            }

            return false;
        }
    });

    @Override
    public void setStockItem(STKItem item) {
        // Only stores the item; nothing is drawn until refreshView runs, for example via
        // onRefresh.
        this.currentItem = item;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In composite mode with build number 3, the parent gets onActivityResult(1, 0, null)
        // unless the config flag "Simple" is true.
        if (composite)
            if (GlobalConfig.buildNumber == 3) {
                if (!config.getBoolean("Simple"))
                    getParentFragment().onActivityResult(1, 0, null);
            }
        // standalone (the TV stock menu's 五檔) no frame refreshes it: it asks its item now
        if (!composite)
            onRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A first start reads the item from config under "stkItem"; a recreation reads the copy
        // onSaveInstanceState stored under the same key.
        if (savedInstanceState == null) {
            currentItem = new STKItem();
            currentItem = config.getParcelable("stkItem");
        } else {
            currentItem = savedInstanceState.getParcelable("stkItem");
        }
    }

    @Override
    public void cancelUpdates() {
        // Removes every queued message, so a query reply that arrived but was not yet handled is
        // never drawn.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initRootView sets pendingListener and then runs the base onCreateView.
        initRootView(inflater, container, savedInstanceState);
        if (composite) {
            if (GlobalConfig.buildNumber == 2) {
                config.getInt(ArgumentKeys.Common.DEVICE_TYPE);
                // onDestroyView removes the observer under the same two conditions; keep them identical so no
                // observer stays registered.
                AppState.observable.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            }
        }

        // refreshView and the telegram callbacks read textProperties for the notice and toast
        // texts, so it must be loaded here.
        textProperties = PropertyLoader.loadTextProperties(activity);
        rootView = inflater.inflate(LayoutIds.fragment_best_five, container, false);

        if (GlobalConfig.buildNumber == 3 || GlobalConfig.buildNumber == 2)
            rootView.setBackgroundResource(DrawableRes.shape_black);

        // The notice layout and its text view are found by tag rather than by id.
        notSupportLayout = (RelativeLayout) rootView.findViewWithTag("ViewNotSupport");
        ((TextView) notSupportLayout.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 12));

        bestFiveView = (BestFiveView) rootView.findViewById(IdRes.best_five_view);

        // Starts non-virtual; message 0 later sets virtual mode from the item's market.
        bestFiveView.setVirtual(false);
        if (GlobalConfig.buildNumber == 3)
            bestFiveView.setStageMode(GlobalConfig.buildNumber);
        bestFiveView.setTextSize(ViewUtil.dpToPx(activity, 20));
        bestFiveView.setTopTextSize(ViewUtil.dpToPx(activity, 14));
        bestFiveView.setTopHeight(ViewUtil.dpToPx(activity, 20));

        bestFiveView.invalidate();

        // A double click opens the detail window only in composite mode with a build number of 2
        // or more.
        if (composite) {
            if (GlobalConfig.buildNumber >= 2) {
                bestFiveView.setOnDoubleClick(new BestFiveView.OnDoubleClickListener() {
                    @Override
                    public void onDoubleClick() {
                        openDetailWindow();
                    }
                });
            }
        }

        bestFiveView.setOnBuySellClick(new BestFiveView.OnBuySellClickListener() {
            @Override
            public void onBuyClick(STKItem oitem, int row, String slipPrice) {
                // Buy passes trade type 2 and sell passes 3, each with the tapped item and its
                // slip price.
                TradeManager.instance.openTrade(activity, oitem, 2, slipPrice);
            }

            @Override
            public void onSellClick(STKItem oitem, int row, String slipPrice) {
                TradeManager.instance.openTrade(activity, oitem, 3, slipPrice);
            }
        });

        return rootView;
    }

    protected void initRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag is already true when super.onCreateView runs.
        pendingListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (composite) {
            if (GlobalConfig.buildNumber == 2) {
                AppState.observable.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            }
        }
    }

    @Override
    public void onStockItemChanged(STKItem stkItem, STKItem previous) {
        // The field takes the first argument and the second is ignored. refreshView touches
        // views, so it is posted to the UI thread.
        this.currentItem = stkItem;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Posting to the UI thread lets onTelegramEvent and onActivityCreated call this alike.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with onCreate, which reads back the same "stkItem" key.
        outState.putParcelable("stkItem", currentItem);
    }

    private void openDetailWindow() {
        // Build 3 reports to the parent fragment: request 100 with config "Area" as the result
        // code when "Simple" is true, otherwise 101. Other builds broadcast
        // NOTIFICATION_WINDOW_CHANGE carrying config "FRAME", and do nothing when it is absent.
        if (GlobalConfig.buildNumber == 3) {
            if (config.getBoolean("Simple"))
                getParentFragment().onActivityResult(100, config.getInt("Area"), null);
            else
                getParentFragment().onActivityResult(101, 0, null);
        } else {
            String window = config.getString("FRAME");
            if (window != null) {
                // This local Bundle shadows the config field, and only "FRAME" is copied into it.
                Bundle config = new Bundle();
                config.putString("FRAME", window);
                AppState.observable.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, config, null);
            }
        }
    }

    @Override
    public void onNotify(EnumSet.ObserverType observedObjType, Bundle observedObjData, Bundle callerData) {
        if (observedObjType == EnumSet.ObserverType.WINDOW_CHANGE) {
            observedObjData.getInt("AFTER_STATUS");
            // The size change is posted as message 1, so it runs on the handler's thread.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onTelegramEvent(TelegramEvent e) {
        // The code assumes currentItem is set, because its code picks the topic. The true-flag topic
        // refreshes only when the device type is 2, and the false-flag topic is subscribed again.
        if (e.status == 0) {
            PublishTelegram p = PublishTelegram.getInstance();

            // The true-flag topic is the one refreshView sends its query on.
            if (e.topic.equals(p.getTopic(currentItem.code, true))) {
                int deviceType = AppState.sharedData.getInt(ArgumentKeys.Common.DEVICE_TYPE);
                if (deviceType == 2) {
                    onRefresh();
                }
            } else if (e.topic.equals(p.getTopic(currentItem.code, false))) {
                p.subscribe(p.getTopic(currentItem.code, false), currentItem.code);
            }
        } else {
            // Any nonzero status only closes the progress dialog.
            host.dismissProgressDialog();
        }
    }

    /**
     * Shows the best five quotes for the current item, or the "not supported" notice for items without them.
     */
    void refreshView() {
        // The quote view is shown only for a non-null item whose market is not "05" and whose flag
        // is not "ZZ". A null flag counts as "" and so passes.
        if (currentItem != null && currentItem.market != null &&
                !currentItem.market.equals("05")) {

            String market = currentItem.market == null ? "" : currentItem.market;
            String cFlag = currentItem.flag == null ? "" : currentItem.flag;

            if (cFlag.equals("ZZ") || market.equals("05")) {
                ((TextView) notSupportLayout.findViewWithTag("Text")).setText(String.format(textProperties.getProperty("FUNCTION_NOT_SUPPORT_1"), textProperties.getProperty("BEST_FIVE")));
                notSupportLayout.setVisibility(View.VISIBLE);
                bestFiveView.setVisibility(View.GONE);
                return;
            } else {
                notSupportLayout.setVisibility(View.GONE);
                bestFiveView.setVisibility(View.VISIBLE);
            }

            // Composite mode redraws the item it already holds. Standalone mode asks for a fresh
            // quote and draws it when the reply arrives.
            if (composite) {
                handler.sendEmptyMessage(0);
            } else {
                PublishTelegram p = PublishTelegram.getInstance();
                // The query is sent on the true-flag topic for the item's code. Its reply is
                // handled in onResponse, which runs outside the handler, so the view is not
                // touched there.
                int requestID = p.send(p.getTopic(currentItem.code, true), RequestBuilder.getInstance().buildStockQuery(currentItem.code, "cdehirsC"), new TelegramCallback() {
                    @Override
                    public void onTimeout() {
                        ToastUtil.show(activity, textProperties.getProperty("GetStockTimeout"));
                        host.dismissProgressDialog();
                    }

                    @Override
                    public void onResponse(TelegramResponse response) {
                        // Both codes must be 0; any other result shows the error toast and closes
                        // the progress dialog.
                        if (response.resultCode == 0 && response.errorCode == 0) {

                            // The content is decoded to text before parsing, and only the first
                            // parsed item is passed on as message 0.
                            STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.decodeString(response.content)).items.get(0);
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = item;
                            handler.sendMessage(msg);
                        } else {
                            ToastUtil.show(activity, textProperties.getProperty("GetStockError"));
                            host.dismissProgressDialog();
                        }
                    }
                });
                // A negative request id means the send failed at once; the text from
                // getResourceText for that id is shown.
                if (requestID < 0) {
                    ToastUtil.show(activity, getResourceText(requestID));
                    host.dismissProgressDialog();
                }
            }


        } else {
            // The views are null until onCreateView has run, hence the null checks.
            try {
                if (notSupportLayout != null) {
                    ((TextView) notSupportLayout.findViewWithTag("Text")).setText(String.format(textProperties.getProperty("FUNCTION_NOT_SUPPORT_1"), textProperties.getProperty("BEST_FIVE")));
                    notSupportLayout.setVisibility(View.VISIBLE);
                }
                if (bestFiveView != null)
                    bestFiveView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
