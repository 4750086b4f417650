/*
 * Runs the stock version of the speed-order screen by plugging stock-specific parts into
 * AbstractSpeedOrderFragment: the type/condition panel, the order widget, StockOrderExecutor
 * tasks, the confirmation text and extra warnings on the confirm view. Three hotkeys send account
 * queries through sendStockQuery. telegramListener receives each reply and posts the parsed item
 * to messageHandler, which shows an inventory, unrealized-profit or realized-profit table in a
 * popup anchored to the matching hotkey. The active2 flag is set before a query and cleared by the
 * handler or on timeout, and sendStockQuery refuses new queries while it is set. The chosen
 * transaction type and condition are held in fields that panel clicks set and that order building
 * and confirm text read.
 */
package com.drateto.trade.speedorder.futures;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;

import com.drateto.telegram.request.RequestBuilder;

import com.drateto.function.ColorRes;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import core.common.trade.alert.AlertHelper;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.TelegramBuilder;
import com.drateto.securities.object.TelegramBuilder2;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.speedorder.RealizedProfitParser;
import com.drateto.securities.tpparser.speedorder.StockInventoryParser;
import com.drateto.securities.tpparser.speedorder.UnrealizedProfitParser;
import com.drateto.securities.tpparser.speedorder.WTMsgParserItem;
import com.drateto.securities.widget.textview.AutoResizeTextView;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramDataFactory;
import com.drateto.trade.setup.TradeSetup;
import com.drateto.trade.speedorder.AbstractSpeedOrderFragment;
import com.drateto.trade.speedorder.SpeedOrderData;
import com.drateto.trade.speedorder.financelist.FastOrderChecker;
import com.drateto.trade.speedorder.helper.DecimalHelper;
import com.drateto.trade.speedorder.helper.SpeedOrderHelper;
import com.drateto.trade.speedorder.helper.StockStateHelper;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.model.SpeedOrderModel;
import com.drateto.trade.speedorder.model.StockTransactionCondition;
import com.drateto.trade.speedorder.model.StockTransactionType;
import com.drateto.trade.speedorder.order.executor.StockOrderExecutor;
import com.drateto.trade.speedorder.widget.StockOrderWidget;
import com.drateto.trade.speedorder.widget.TypeConditionPanel;
import com.drateto.trade.speedorder.widget.popup.PopupPanel;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.ItemActionListener;
import com.drateto.variable.object.ItemSelection;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.NumberUtils;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.dialog.DialogHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class StockSpeedOrderFragment extends AbstractSpeedOrderFragment {
    /**
     * Built in createContentView. Its two click listeners write transactionType and
     * transactionCondition, and onDataUpdated resets both lists to their first entry.
     */
    protected TypeConditionPanel typeConditionPanel;
    /**
     * Message lookup singleton taken in onCreate; the hotkey titles come from it, each with a
     * built-in fallback.
     */
    private com.drateto.securities.object.Message messages;
    /**
     * Comma-split values of the SPEEDORDER_STOCK_COMMAND property. Each result popup's more button
     * passes the array to setAccount with its own index 0, 1 or 2.
     */
    protected String[] stockCommands;
    /**
     * Index 0 from onCreate until the type list is clicked. Read by createOrderTask,
     * buildOrderLabel and showDayTradeAlert.
     */
    private StockTransactionType transactionType;
    /**
     * Index 0 from onCreate until the condition list is clicked; read only through
     * getTransactionCondition.
     */
    private StockTransactionCondition transactionCondition;
    /**
     * Read here only by showUnrealizedPanel to decide whether to dismiss the current tooltip
     * first; nothing in this class writes it.
     */
    protected boolean hotKeyPanelShown;

    /**
     * Left empty; a hotkey update triggers no extra work on this screen.
     */
    @Override
    protected void onHotkeysUpdated() {

    }

    /**
     * Maps an index to a condition through StockTransactionCondition.fromIndex. The panel listener
     * passes the adapter's selected item id, not the clicked position.
     */
    private void setTransactionCondition(final int position) {
        transactionCondition = StockTransactionCondition.fromIndex(position);
    }

    /**
     * Maps the clicked position of the type list to a StockTransactionType.
     */
    private void setTransactionType(final int position) {
        transactionType = StockTransactionType.fromIndex(position);
    }

    /**
     * The price argument is not consulted; this returns whichever condition was last picked in the
     * panel, or index 0 as set in onCreate.
     */
    private StockTransactionCondition getTransactionCondition(final Price price) {
        return transactionCondition;
    }

    /**
     * One callback is shared by all three account queries, and getTelegramListener hands it to
     * PublishTelegram. It changes no views itself: results and errors are posted to
     * messageHandler.
     */
    private TelegramCallback telegramListener = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse telegramContext) {
            // A reply that arrives after teardown is dropped before any parsing.
            if(destroyed == true){
                return;
            }
            // Hook for subclasses; this class returns false, so every reply goes on to be
            // processed.
            if(shouldIgnoreResponse(telegramContext)){
                return;
            }
            if (telegramContext.isSuccess()) {
                // Parses the raw reply. funcID tells which query it answers, and wTmsgParserItem
                // carries the business result.
                TPTelegramData tpTelegramData = TelegramDataFactory.createTelegram(hostActivity, telegramContext);
                String type = tpTelegramData.funcID;

                WTMsgParserItem wTmsgParserItem = tpTelegramData.wTmsgParserItem;
                // A reply that succeeded in transport can still carry a business error. The code
                // and message are shown as "(code)message" through showToast, whose handler
                // message also clears active2.
                if (!wTmsgParserItem.isSuccess()) {
                    showToast("(" + wTmsgParserItem.errorCode + ")" + wTmsgParserItem.errorMessage);
                    return;
                }

                // Routes by function id to handler codes 1, 2 and 3, which handleMessage maps to
                // the inventory, unrealized and realized panels. Any other id posts nothing.
                if (type.equals("S3083")) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(1, wTmsgParserItem));
                } else if (type.equals("S3086")) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, wTmsgParserItem));
                } else if (type.equals("S3087")) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, wTmsgParserItem));
                }

            } else {
                // Transport failure is shown as "(code,status)message" through the same dialog
                // path as business errors.
                showToast("(" + telegramContext.code + "," + telegramContext.status + ")" + telegramContext.message);
            }
        }

        @Override
        public void onTimeout() {
            // Releases the query guard so the user can try again. The toast here is shown
            // directly, not through messageHandler.
            active2 = false;
            ToastUtil.show(hostActivity, "查詢帳務功能逾時");
        }
    };

    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * constructs the fragment. Every view change caused by a query reply runs here.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // The guard is cleared for every message, including code 23 dialogs, so the error
            // paths of telegramListener also unlock sendStockQuery. This happens before the
            // lifecycle check, so a detached fragment is still unlocked.
            active2 = false;
            if (!isAdded() || destroyed) {
                return;
            }
            // Codes 1, 2 and 3 carry a WTMsgParserItem from telegramListener. Code 23 carries a
            // String from showToast or sendStockQuery.
            switch (msg.what) {
                case 1:
                    WTMsgParserItem queryMsg = (WTMsgParserItem) msg.obj;
                    showQueryPanel(queryMsg);
                    break;
                case 2:
                    WTMsgParserItem msg2nd = (WTMsgParserItem) msg.obj;
                    showUnrealizedPanel(msg2nd);
                    break;
                case 3:
                    WTMsgParserItem msg3rd = (WTMsgParserItem) msg.obj;
                    showRealizedPanel(msg3rd);
                    break;
                case 23:
                    String toast = (String) msg.obj;
                    DialogHelper.createMessageDialog(hostActivity, toast).show();
                    break;
            }
        }
    };

    /**
     * Builds and sends one account query for the current stock and the account at accountIndex;
     * funcCode picks the body builder. Returns the id from PublishTelegram.send, or -1 when
     * nothing was sent because no stock is loaded or a query is already pending.
     */
    private int sendStockQuery(String funcCode) {
        if (getStock() == null) {
            // With no stock, the configured empty-code message is posted as a dialog; code 23 then
            // clears active2 in the handler.
            messageHandler.sendMessage(messageHandler.obtainMessage(23, ACCInfo.getInstance().getMessage("SPEEDORDER_EMPTY_CODE")));
            return -1;
        }
        // A second click while a reply is pending is refused with a toast. The flag is cleared
        // later by messageHandler or onTimeout.
        if (active2 == true) {
            ToastUtil.show(hostActivity, "帳務資料查詢中，請稍等片刻。");
            return -1;
        }
        // The flag is set before the request is built, so any click during the round trip hits the
        // check above.
        active2 = true;
        UserDetailInfo userDetailInfo = userDetails.get(accountIndex);

        // Each query gets a fresh serial from PushManager, which every body builder embeds.
        long key = PushManager.getInstance().nextSerial();
        String body = "";
        String stockCode = getStock() == null ? "" : getStock().code;
        if (funcCode.equals("S3083")) {
            body = TelegramBuilder.buildInventoryQuery(userDetailInfo.getBrokerId(), userDetailInfo.getAccount(), key, stockCode, userInfo);
        } else if (funcCode.equals("S3086")) {
            body = TelegramBuilder.buildUnrealizedProfitQuery(userDetailInfo.getBrokerId(), userDetailInfo.getAccount(), key, stockCode, userInfo);
        } else if (funcCode.equals("S3087")) {
            body = TelegramBuilder.buildRealizedProfitQuery(userDetailInfo.getBrokerId(), userDetailInfo.getAccount(), key, stockCode, userInfo);
        }

        // Wraps the body in the request envelope with the user id, broker and account. The result
        // is sent to TP_SERVER on the account's server id.
        String data = TelegramBuilder2.buildRequest(userInfo.getAccountId(), userDetailInfo.getBrokerId(), userDetailInfo.getAccount(), "Y", body);

        return PublishTelegram.getInstance().send("p", "TP_SERVER",
                accInfo.getServerId(), data, getTelegramListener());
    }

    /**
     * Adds a red warning to the confirm view's additional-message area when the order price is far
     * from the last deal, or when there is no usable last deal. The same view is returned in every
     * case, so callers may ignore the result.
     */
    private View addPriceRangeAlert(final View view, final Price price) {
        // A market order has no fixed price to compare, so nothing is added.
        if (price.isMarketOrder()) {
            return view;
        }

        final STKItem itemS = getStock();
        LinearLayout linearLayout = (LinearLayout) view.findViewById(ViewIds.speedorder_confirm_additional_message);
        // Without a usable last deal ("", "--" or any all-zero value) there is no reference price. The no-price
        // warning is shown instead, which also avoids dividing by zero below.
        if (TextUtils.isEmpty(itemS.deal) || itemS.deal.equals("--") || itemS.deal.matches("^[0]+(\\.[0]+)?$")) {
            linearLayout.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) linearLayout.getLayoutParams()).topMargin = 10;
            AutoResizeTextView autoResizeTextView = new AutoResizeTextView(getContext());
            autoResizeTextView.setBackgroundDrawable(getResources().getDrawable(DrawableRes.border_textview));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            params.topMargin = params.bottomMargin = 10;
            autoResizeTextView.setLayoutParams(params);
            autoResizeTextView.setPadding(5, 0, 5, 0);
            autoResizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            autoResizeTextView.setTextColor(Color.RED);
            autoResizeTextView.setText("目前該商品無現價，請再次確認委託價。");
            linearLayout.addView(autoResizeTextView);
        } else {
            // Order price and last deal are both handled as decimal strings by NumberUtils.
            String oPrice = price.value;
            String sPrice = itemS.deal;
            try {
                // Distance between deal and order price as a positive string; for example, deal
                // 100 and price 97 give 3.0.
                String spreadString = String.valueOf(Math.abs(Float.parseFloat(NumberUtils.subtract(sPrice, oPrice))));
                // Relative distance at two decimals, dividing by the deal: 3.0 / 100 gives 0.03.
                String result = NumberUtils.divide(spreadString, sPrice, 2);
                BigDecimal spread = new BigDecimal(result);
                // Converts to a percent truncated toward zero: 0.03 * 100 gives 3. The warning
                // appears only above 2, so price 98 against deal 100 (2%) shows nothing, while 97
                // (3%) shows the ORDER_PRICE_OUT_OF_RANGE text filled with 3.
                spread = NumberUtils.multiply(spread, new BigDecimal("100"), 0, RoundingMode.DOWN);
                if (spread.floatValue() > 2) {
                    linearLayout.setVisibility(View.VISIBLE);
                    ((LinearLayout.LayoutParams) linearLayout.getLayoutParams()).topMargin = 10;
                    AutoResizeTextView autoResizeTextView = new AutoResizeTextView(getContext());
                    autoResizeTextView.setBackgroundDrawable(getResources().getDrawable(DrawableRes.border_textview));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    params.setMargins(10, 10, 10, 10);
                    autoResizeTextView.setLayoutParams(params);
                    autoResizeTextView.setPadding(5, 0, 5, 0);
                    autoResizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    autoResizeTextView.setTextColor(Color.RED);
                    autoResizeTextView.setText(accInfo.formatMessage("ORDER_PRICE_OUT_OF_RANGE", spread.toPlainString()));

                    linearLayout.addView(autoResizeTextView);
                } else {
                    linearLayout.setVisibility(View.GONE);
                }
            } catch (Exception exp) {
                exp.printStackTrace();
                linearLayout.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    protected void onStockLoaded(final STKItem stock) {
        // The view updates are posted to the UI thread through hostActivity.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rebinds the state layout to the new stock, then invalidates and relays out the
                // function area so it measures the changed content.
                StockStateHelper.bind(rootView.findViewById(ViewIds.stock_state_layout), stock);
                rootView.findViewById(ViewIds.speedorder_function).invalidate();
                rootView.findViewById(ViewIds.speedorder_function).requestLayout();
            }
        });


    }

    @Override
    protected View createContentView() {
        // The content area is the type/condition panel; its two lists feed transactionType and
        // transactionCondition.
        typeConditionPanel = new TypeConditionPanel(getContext(), orderHelper);
        typeConditionPanel.setOnTypeItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                setTransactionType(i);
            }
        });
        typeConditionPanel.setOnConditionItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Passes the adapter's selected item id cast to int, not the clicked index i.
                setTransactionCondition((int) adapterView.getSelectedItemId());
            }
        });

        return typeConditionPanel;
    }

    @Override
    protected String[] restoreAccountNames(Bundle args) {
        // Reads account names from the SODATA argument and falls back to SYDATA. The first entry
        // of whichever array is found becomes stockCode. Returns null and leaves stockCode alone
        // when neither key is present.
        String[] stored = null;
        restoredAccountNames = null;

        // restore accounts
        stored = args.getStringArray("SODATA");
        restoredAccountNames = stored;
        if (stored == null) {
            stored = args.getStringArray("SYDATA");
            restoredAccountNames = stored;
        }
        if (restoredAccountNames != null) {

            stockCode = stored[0];
        }
        return restoredAccountNames;
    }

    @Override
    protected SpeedOrderData.Request createRequestInfo(final STKItem item) {
        // Only the code drives the quote request here. Market, type and name stay empty, and
        // volume is "0".
        SpeedOrderData.Request requestInfo = new SpeedOrderData.Request();
        requestInfo.code = item.code;
        requestInfo.market = "";
        requestInfo.type = "";
        requestInfo.name = "";
        requestInfo.volume = "0";
        return requestInfo;
    }

    @Override
    public void onCreate(final Bundle arg0) {
        super.onCreate(arg0);
        messages = com.drateto.securities.object.Message.getInstance();
        // An absent property gives "", which split turns into one empty entry, not an empty array.
        stockCommands = TelegramResponse.getProperty("SPEEDORDER_STOCK_COMMAND", "").split(",");
        // Seeds condition and type with index 0, so orders built before any panel click still have
        // both set.
        transactionCondition =  StockTransactionCondition.fromIndex(0);
        transactionType = StockTransactionType.fromIndex(0);
    }

    @Override
    protected SpeedOrderModel createOrderModel() {
        return new StockOrderWidget(getContext());
    }

    @Override
    protected StockOrderExecutor createOrderTask(final UserInfo userInfo,
                                                                         final STKItem item,
                                                                         final Price price,
                                                                         final int index,
                                                                         final int actionHint,
                                                                         final boolean pricePortionOrQuantityPortion) {
        // Market enum derived from the item's marketType string.
        final SpeedOrderMarket speedOrderMarket = SpeedOrderMarket.fromMarket(item.marketType);
        final StockOrderExecutor task = new StockOrderExecutor(userInfo, getCurrentUser(), item, price, speedOrderMarket);
        // actionHint 1 or 2 means buy (B); any other hint means sell (S).
        final String action = actionHint == 1 || actionHint == 2 ? "B" : "S";
        task.side = action;
        // On this path, index picks one entry from comma-separated lists. For example, serials
        // "s1,s2" with index 1 give "s2".
        if (pricePortionOrQuantityPortion) {
            // Order ids always come from orderHelper with the price passed along, while the serial
            // source depends on whether price is null.
            task.orderId = orderHelper.getOrderIds(action, price).split(",")[index];
            if (price == null) {
                task.orderSerial = orderHelper.getOrderSerials(task.side).split(",")[index];
            } else {
                task.orderSerial = price.getOrderSerials(task.side).split(",")[index];
            }
        }
        task.transactionType = transactionType;
        // getTransactionCondition ignores price and returns the last panel choice.
        task.transactionCondition = getTransactionCondition(price);
        // orderType simply mirrors the transaction type.
        task.orderType = task.transactionType;
        return task;
    }

    @Override
    protected boolean canProcessStock(final STKItem item) {
        // FastOrderChecker decides from the item's market and stock type whether fast ordering is
        // offered.
        boolean isTW50 = FastOrderChecker.isSupported(item, item.marketType, item.stockType);
        if (!isTW50) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.createMessageDialog(getContext(), "此商品不提供閃電下單").show();
                }
            });
            // Re-pushes the stock currently loaded, if any, through pushCurrentStock.
            if (getStock() != null) {
                pushCurrentStock();
            }
            return false;
        } else {
            // Records market plus stock type in the shared static SpeedOrderHelper.currentMarket
            // by plain concatenation; for example, "A" and "B" give "AB".
            SpeedOrderHelper.currentMarket = item.marketType + item.stockType;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean submitOrder(final STKItem item, final Price price, int actionHint) {
        // Validates the order and hands off to confirmOrder. Returns true only when confirmation
        // was started; it refuses when item is null, while ready is set, or when
        // checkCaCertificate fails.
        try {
            if (item == null) {
                AlertHelper.show(getActivity(), "請選擇商品");
                return false;
            }

            if (ready) {
                return false;
            }

            if (!checkCaCertificate()) {
                return false;
            }

            // Hints 2 and 4 take the path that works on orders already at a price. Other hints
            // take the new-order path, which is checked against the count cap.
            final boolean pricePortionOrQuantityPortion = (actionHint == 4 || actionHint == 2);

            int stockCount = getOrderCount(getMarket());
            // The typed count. Non-numeric text throws NumberFormatException, which the catch
            // below handles by resetting orderConfirming and returning false.
            int totalCount = Integer.parseInt(getOrderCountText());
            // 1 for buy hints 1 and 2, otherwise 0; only used to choose the side letter below.
            int index = (actionHint == 1 || actionHint == 2) ? 1 : 0;

            if (!pricePortionOrQuantityPortion) {
                // A cap of 0 means no limit. With a cap of 10, a count of 12 is refused with the
                // formatted over-max message, and 10 passes.
                if (stockCount != 0 && totalCount > stockCount) {
                    AlertHelper.show(getActivity(), ACCInfo.getInstance().formatMessage("SPEEDORDER_ERROR_OVER_MAX_TOTAL_COUNTS", String.valueOf(stockCount)));
                    return false;
                }
            } else {
                String action = index != 0 ? "B" : "S";

                // The quantity for the side comes from the chosen price row or, with no price,
                // from the order summary. It replaces the typed count.
                if (price != null) {
                    totalCount = price.getQuantity(action);
                } else {
                    totalCount = orderHelper.getOrderSummary().getQuantity(action);
                }
            }

            // Passes the typed count for new orders, or the existing quantity on the other path.
            confirmOrder(item, price, actionHint, totalCount, pricePortionOrQuantityPortion);
            return true;
        } catch (Exception exp) {
            exp.printStackTrace();
            orderConfirming = false;
        }
        return false;
    }

    @Override
    public void selectAccount(final String code) {
        ((IFunction) hostActivity).addPage(new ItemActionListener() {
            @Override
            public boolean onItemSelected(final STKItem item, final ItemSelection itemSelection, final int index) {
                // Support is checked only when the selection carries both market and stock type;
                // otherwise the pick goes straight to subscribing.
                if (TextUtils.isEmpty(itemSelection.marketType) == false && TextUtils.isEmpty(itemSelection.stockType) == false) {
                    boolean isTW50 = FastOrderChecker.isSupported(item, itemSelection.marketType, itemSelection.stockType);
                    if (!isTW50) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogHelper.createMessageDialog(getContext(), "此商品不提供閃電下單").show();
                            }
                        });
                        return false;
                    } else {
                        SpeedOrderHelper.currentMarket = item.marketType + item.stockType;
                    }
                }

                // Unsubscribes the old quote before subscribing the new one. The subscription id
                // is kept in currentPage.
                if (getStock() != null) {
                    unpublishCurrent();
                }

                PublishTelegram publisher = PublishTelegram.getInstance();
                currentPage = publisher.subscribe("S", RequestBuilder.getInstance().buildStockRequest(item.code), StockSpeedOrderFragment.this);
                return true;
            }

            @Override
            public void onItemChanged(final STKItem item, final int position) {
            }
        }, code, 6);
    }

    @Override
    public void onPushDeal(STKItem item) {
        // Deal pushes are applied on the UI thread by a PushDealUpdater bound to rootView.
        hostActivity.runOnUiThread(new PushDealUpdater(item, rootView));
    }

    @Override
    protected void subscribeStock(final String code) {
        // Subscribes with the same stock request builder that selectAccount uses, but does not
        // keep the returned id.
        PublishTelegram.getInstance().subscribe("S", RequestBuilder.getInstance().buildStockRequest(code), StockSpeedOrderFragment.this);
    }

    @Override
    protected String getOrderSourceCode() {
        // Returns stockCode, which restoreAccountNames sets from the first restored entry.
        return stockCode;
    }

    @Override
    public int getAccountIndex() {
        // Constant 0. sendStockQuery reads the accountIndex field, not this method.
        return 0;
    }

    @Override
    protected String getPriceType() {
        return "";
    }

    @Override
    protected String buildConfirmText(final STKItem item, final Price price,
                                      int actionHint,
                                      int totalCount,
                                      final boolean pricePortionOrQuantityPortion) {
        // Builds one of two formats. With no price, or on the existing-order path, it is a summary
        // of name, side, price text, active order count and quantity. Otherwise it is a multi-line
        // sheet with account, product, order label, price, condition, quantity with lot size, and
        // the last deal.
        final StringBuffer buffer = new StringBuffer();

        if (price == null || pricePortionOrQuantityPortion) {
            // Only actionHint 2 reads as buy here; every other hint, including 1, is labelled
            // sell.
            final String action = actionHint == 2 ? "B" : "S";
            buffer.append(item.name);
            buffer.append("　");
            buffer.append(action.equals("B") ? "買進" : "賣出");
            buffer.append("　");

            int count = 0;
            if (price != null) {
                count = price.getOrderCount(action);
                buffer.append(price.text);
                buffer.append("\n");
            } else {
                // Counts the comma-separated serials: "a,b,c" gives 3. An empty string gives 0
                // instead of the 1 that split would return.
                final String serials = orderHelper.getOrderSerials(action);
                count = TextUtils.isEmpty(serials) ? 0 : serials.split(",").length;
            }

            buffer.append("有效筆數");
            buffer.append(count);
            buffer.append("　");
            buffer.append("可刪張數");
            buffer.append(totalCount);
        } else {
            buffer.append("確認下列下單資料：");
            buffer.append("\r\n");
            buffer.append("帳號：");
            buffer.append(getAccountNo());
            buffer.append("\r\n");
            buffer.append("商品：");
            buffer.append(item.name);
            buffer.append("\r\n");
            buffer.append("委託：");
            buffer.append(buildOrderLabel(actionHint, pricePortionOrQuantityPortion));
            buffer.append("\r\n");
            buffer.append("價格：");
            buffer.append(price.text);
            buffer.append("\r\n");
            buffer.append("條件：");
            buffer.append(getTransactionCondition(price).getName());
            buffer.append("\r\n");
            buffer.append("數量：");
            buffer.append(totalCount);
            // the stock's own lot size (its quote's unit): 1000 for a Taiwan stock, 1 / 400 for the sub-brokerage's AAPL.US / 00005.HK
            buffer.append("單位(1單位" + item.lotSize + "股)");
            buffer.append("\r\n");
            buffer.append("現價：");
            final String sPrice = item.deal;

            // An all-zero deal such as "0" or "0.00" is shown as "--"; other values are printed as
            // received.
            if (sPrice.matches("^[0]+(\\.[0]+)?$")) {
                buffer.append("--");
            } else {
                buffer.append(sPrice);
            }
        }

        return buffer.toString();
    }

    @Override
    public SpeedOrderMarket getMarket() {
        return SpeedOrderMarket.STOCK;
    }

    protected TelegramCallback getTelegramListener() {
        return telegramListener;
    }

    protected boolean shouldIgnoreResponse(TelegramResponse telegramContext) {
        return false;
    }

    protected String buildOrderLabel(final int actionHint,
                                     final boolean pricePortionOrQuantityPortion) {
        // Starts from 買 for hints 1 and 2 and 賣 otherwise, then adjusts it by transactionType. For
        // example, Cash with hint 3 gives 現賣 and dayTradeSell with hint 3 gives 現先賣. Types not
        // listed keep the bare side.
        String label = (actionHint == 1 || actionHint == 2) ? "買" : "賣";

        switch (transactionType) {
            case MarginLoad:
                label = "資" + label;
                break;
            case StockLoan:
                label = "券" + label;
                break;
            case Cash:
                label = "現" + label;
                break;
            case MarginTrading: // 資卷交易
                // MarginTrading replaces the label by side instead of prefixing it: buy becomes 資買
                // and sell becomes 券賣.
                if (label.equals("買")) {
                    label = "資買";
                } else {
                    label = "券賣";
                }

                break;
            case dayTradeSell:
                if (label.equals("買")) {
                    label = "現買";
                } else {
                    label = "現先賣";
                }
                break;
        }

        return label;
    }

    protected void showDayTradeAlert(View view, int actionHint) {
        // Shows the configured day-trade sell alert in the confirm view. It does nothing unless
        // day trading is enabled, dayTradeSell is the chosen type and the alert is enabled,
        // checked in that order. actionHint is not read.
        if(!accInfo.isDayTradeEnabled() || !(transactionType == StockTransactionType.dayTradeSell)){
            return;
        }
        LinearLayout linearLayout = (LinearLayout) view.findViewById(ViewIds.speedorder_confirm_additional_message);
        if (!accInfo.isDayTradeAlertEnabled()) {
            return;
        }
        // The area may already be visible from the price-range warning; it is only switched on if
        // hidden.
        if (linearLayout.getVisibility() != View.VISIBLE) {
            linearLayout.setVisibility(View.VISIBLE);
        }
        TextView tv = (TextView) linearLayout.findViewById(ViewIds.alert_message);
        StringBuilder sb = new StringBuilder();
        if (!TradeSetup.getInstance().isSimpleLayout()) {
            linearLayout.findViewById(ViewIds.divider01).setVisibility(View.VISIBLE);
        }
        // The configured text stores line breaks as backslash followed by n; these are turned into
        // real newlines.
        sb.append(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL_ALERT").replace("\\n", "\n"));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(sb.toString());
        // The simple layout colors the whole text red. Otherwise characters 0 to 20 are black and
        // the rest red, and the divider above the text is shown.
        if (TradeSetup.getInstance().isSimpleLayout()) {
            stringBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            stringBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            stringBuilder.setSpan(new ForegroundColorSpan(Color.RED), 20, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        tv.setText(stringBuilder);
        tv.setVisibility(View.VISIBLE);
    }

    @Override
    protected View decorateConfirmView(final View view, final Price price,
                                       int actionHint) {
        // Adds warnings for new orders only; hints 2 and 4 return the view untouched.
        final boolean pricePortionOrQuantityPortion = (actionHint == 4 || actionHint == 2);

        if (pricePortionOrQuantityPortion) {
            return view;
        }

        // A non-market price gets the price-range check. Hint 3 also gets the day-trade alert,
        // which applies its own further conditions.
        if (!Price.isMarketPrice(price.value)) {
            addPriceRangeAlert(view, price);
        }
        if(actionHint == 3){
            showDayTradeAlert(view, actionHint);
        }


        return view;
    }

    public void showToast(String msg) {
        // Despite the name, this shows a message dialog by posting code 23 to messageHandler,
        // which also clears active2.
        messageHandler.sendMessage(messageHandler.obtainMessage(23, msg));
    }


    protected void showQueryPanel(WTMsgParserItem queryMsg) {
        // Renders the inventory reply as a popup table under hotkey 1. Each item gets one
        // four-column row (name, volume, cost, market value) followed by a divider. The popup is
        // assigned to tooltip without dismissing the previous one.
        if (!isAdded() || destroyed) {
            return;
        }
        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics includes system decoration areas, so width is the full physical screen
        // width.
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View tableLayout1 = inflater.inflate(LayoutRes.speedorder_accounts_stock_function1, null);
        tableLayout1.findViewById(ViewIds.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 pairs this panel with the first stockCommands entry.
                setAccount(stockCommands, 0);
            }
        });

        TextView textView = (TextView) rootView.findViewById(ViewIds.speedorder_main_content_top_hot_key_section).findViewById(ViewIds.speedorder_top_hotkey1);
        TableLayout tableLayout2 = (TableLayout) tableLayout1.findViewById(ViewIds.mtable_layout1);
        for (StockInventoryParser.Item item : (List<StockInventoryParser.Item>) queryMsg.getItems()) {
            TableRow tableRow = new TableRow(hostActivity);
            TextView textView1 = new TextView(hostActivity);
            TextView textView2 = new TextView(hostActivity);
            TextView textView3 = new TextView(hostActivity);
            TextView textView4 = new TextView(hostActivity);
            View divider = new View(hostActivity);
            textView1.setText(orderHelper.formatName(item.getName()));
            textView2.setText(orderHelper.formatValue(item.volume));
            textView3.setText(orderHelper.formatValue(item.cost));
            textView4.setText(orderHelper.formatValue(item.marketValue));
            textView1.setTextColor(Color.WHITE);
            textView1.setGravity(Gravity.CENTER);
            textView2.setTextColor(Color.WHITE);
            textView2.setGravity(Gravity.CENTER);
            textView3.setTextColor(Color.WHITE);
            textView3.setGravity(Gravity.CENTER);
            textView4.setTextColor(Color.WHITE);
            textView4.setGravity(Gravity.CENTER);

            divider.setBackgroundColor(Color.parseColor("#586062"));
            // The divider is 2dp tall with 10dp above and below, converted by density. At density
            // 2.0 that is 4px tall with 20px margins.
            DisplayMetrics dm = hostActivity.getResources().getDisplayMetrics();
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, (int) (2 * dm.density));
            params.setMargins(0, (int) (10 * dm.density), 0,
                    (int) (10 * dm.density));
            divider.setLayoutParams(params);
            divider.getLayoutParams();

            tableRow.addView(textView1);
            tableRow.addView(textView2);
            tableRow.addView(textView3);
            tableRow.addView(textView4);
            tableLayout2.addView(tableRow);
            tableLayout2.addView(divider);
        }

        // Anchors to hotkey 1 with wrap-content height; the returned panel is kept in tooltip.
        tooltip = createPopup(tableLayout1, textView, width, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initHotkey1(View view) {
        TextView textView = (TextView) view;
        // Title from SPEEDORDER_STOCK_HOTKEY1_TITLE, with a built-in default. A click sends the
        // inventory query, and currentPage receives the send id, or -1 when the query is refused.
        textView.setText(messages.getMessage("SPEEDORDER_STOCK_HOTKEY1_TITLE","庫存查詢"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPage = sendStockQuery("S3083");
            }
        });
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(DrawableRes.ic_speedorder_stock_query), null, null, null);
    }

    protected void showUnrealizedPanel(WTMsgParserItem unrealizedMsg) {
        // Uses the same table pattern as showQueryPanel for unrealized profit. Cost is rounded to
        // two decimals and the profit cell is colored. Unlike the other two panels, it first
        // dismisses the current tooltip when hotKeyPanelShown is set.
        if (!isAdded() || destroyed) {
            return;
        }
        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        if (tooltip != null && hotKeyPanelShown) {
            tooltip.dismiss();
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View tableLayout1 = inflater.inflate(LayoutRes.speedorder_accounts_stock_function2, null);
        tableLayout1.findViewById(ViewIds.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 1 pairs this panel with the second stockCommands entry.
                setAccount(stockCommands, 1);
            }
        });

        TextView textView = (TextView) rootView.findViewById(ViewIds.speedorder_main_content_top_hot_key_section).findViewById(ViewIds.speedorder_top_hotkey2);
        TableLayout tableLayout2 = (TableLayout) tableLayout1.findViewById(ViewIds.mtable_layout2);

        for (UnrealizedProfitParser.Item item : (List<UnrealizedProfitParser.Item>) unrealizedMsg.getItems()) {
            TableRow tableRow = new TableRow(hostActivity);
            TextView textView1 = new TextView(hostActivity);
            TextView textView2 = new TextView(hostActivity);
            TextView textView3 = new TextView(hostActivity);
            TextView textView4 = new TextView(hostActivity);
            View divider = new View(hostActivity);
            textView1.setText(orderHelper.formatName(item.getName()));
            textView2.setText(orderHelper.formatValue(item.volume));
            textView3.setText(orderHelper.formatValue(DecimalHelper.round(item.cost, 2)));
            textView4.setText(orderHelper.formatValue(item.profit));
            textView1.setTextColor(Color.WHITE);
            textView1.setGravity(Gravity.CENTER);
            textView2.setTextColor(Color.WHITE);
            textView2.setGravity(Gravity.CENTER);
            textView3.setTextColor(Color.WHITE);
            textView3.setGravity(Gravity.CENTER);
            textView4.setTextColor(Color.WHITE);
            textView4.setGravity(Gravity.CENTER);

            divider.setBackgroundColor(Color.parseColor("#586062"));
            DisplayMetrics dm = hostActivity.getResources().getDisplayMetrics();
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, (int) (2 * dm.density));
            params.setMargins(0, (int) (10 * dm.density), 0,
                    (int) (10 * dm.density));
            divider.setLayoutParams(params);
            divider.getLayoutParams();

            tableRow.addView(textView1);
            tableRow.addView(textView2);
            tableRow.addView(textView3);
            tableRow.addView(textView4);
            tableLayout2.addView(tableRow);
            tableLayout2.addView(divider);

            // The sign colors the profit cell: above zero red, below zero green, and exactly zero
            // stays white. For example, "-120" turns green.
            BigDecimal priceG = new BigDecimal(item.profit);
            if (priceG.floatValue() > 0) {
                textView4.setTextColor(hostActivity.getResources().getColor(ColorRes.red));
            } else if (priceG.floatValue() < 0) {
                textView4.setTextColor(hostActivity.getResources().getColor(ColorRes.green));
            }

        }
        tooltip = createPopup(tableLayout1, textView, width, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initHotkey2(View view) {
        TextView textView = (TextView) view;
        // Title from SPEEDORDER_STOCK_HOTKEY2_TITLE with a default; a click sends the
        // unrealized-profit query.
        textView.setText(messages.getMessage("SPEEDORDER_STOCK_HOTKEY2_TITLE","未實現損益"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPage = sendStockQuery("S3086");
            }
        });
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(DrawableRes.ic_speedorder_unrealized_profit), null, null, null);
    }

    protected void showRealizedPanel(WTMsgParserItem realizeMessage) {
        // Five columns per row: name, volume, cost, profit, and profit rate rounded to two
        // decimals with a percent sign. The profit and rate cells are each colored by their own
        // sign.
        if (!isAdded() || destroyed) {
            return;
        }
        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View tableLayout1 = inflater.inflate(LayoutRes.speedorder_accounts_stock_function3, null);
        tableLayout1.findViewById(ViewIds.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2 pairs this panel with the third stockCommands entry.
                setAccount(stockCommands, 2);
            }
        });
        TextView textView = (TextView) rootView.findViewById(ViewIds.speedorder_main_content_top_hot_key_section).findViewById(ViewIds.speedorder_top_hotkey3);
        TableLayout tableLayout2 = (TableLayout) tableLayout1.findViewById(ViewIds.mtable_layout3);

        for (RealizedProfitParser.Item item :(List<RealizedProfitParser.Item>)realizeMessage.getItems()) {
            TableRow tableRow = new TableRow(hostActivity);
            TextView textView1 = new TextView(hostActivity);
            TextView textView2 = new TextView(hostActivity);
            TextView textView3 = new TextView(hostActivity);
            TextView textView4 = new TextView(hostActivity);
            TextView textView5 = new TextView(hostActivity);
            View divider = new View(hostActivity);
            textView1.setText(orderHelper.formatName(item.getName()));
            textView2.setText(orderHelper.formatValue(item.volume));
            textView3.setText(orderHelper.formatValue(item.cost));
            textView4.setText(orderHelper.formatValue(item.profit));
            textView5.setText(orderHelper.formatValue(DecimalHelper.round(item.profitRate, 2)) + "%");
            textView1.setTextColor(Color.WHITE);
            textView1.setGravity(Gravity.CENTER);
            textView2.setTextColor(Color.WHITE);
            textView2.setGravity(Gravity.CENTER);
            textView3.setTextColor(Color.WHITE);
            textView3.setGravity(Gravity.CENTER);
            textView4.setTextColor(Color.WHITE);
            textView4.setGravity(Gravity.CENTER);
            textView5.setTextColor(Color.WHITE);
            textView5.setGravity(Gravity.CENTER);

            divider.setBackgroundColor(Color.parseColor("#586062"));
            DisplayMetrics dm = hostActivity.getResources().getDisplayMetrics();
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, (int) (2 * dm.density));
            params.setMargins(0, (int) (10 * dm.density), 0,
                    (int) (10 * dm.density));
            divider.setLayoutParams(params);
            divider.getLayoutParams();

            tableRow.addView(textView1);
            tableRow.addView(textView2);
            tableRow.addView(textView3);
            tableRow.addView(textView4);
            tableRow.addView(textView5);

            tableLayout2.addView(tableRow);
            tableLayout2.addView(divider);

            BigDecimal priceD = new BigDecimal(item.profit);
            BigDecimal priceP = new BigDecimal(item.profitRate);
            if (priceD.floatValue() > 0) {
                textView4.setTextColor(hostActivity.getResources().getColor(ColorRes.red));
            } else if (priceD.floatValue() < 0) {
                textView4.setTextColor(hostActivity.getResources().getColor(ColorRes.green));
            }

            // Applies the same sign rule to the rate cell, using its own value.
            if (priceP.floatValue() > 0) {
                textView5.setTextColor(hostActivity.getResources().getColor(ColorRes.red));
            } else if (priceP.floatValue() < 0) {
                textView5.setTextColor(hostActivity.getResources().getColor(ColorRes.green));
            }
        }

        tooltip = createPopup(tableLayout1, textView, width, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initHotkey3(View view) {
        TextView textView = (TextView) view;
        // Title from SPEEDORDER_STOCK_HOTKEY3_TITLE with a default; a click sends the
        // realized-profit query.
        textView.setText(messages.getMessage("SPEEDORDER_STOCK_HOTKEY3_TITLE","已實現損益"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPage = sendStockQuery("S3087");
            }
        });
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(DrawableRes.ic_speedorder_realized_profit), null, null, null);
    }

    protected PopupPanel createPopup(View view, View anchor, int width, int height) {
        // All three result panels go through this wrapper over showTooltip, which passes
        // hostActivity as the context.
        return showTooltip(hostActivity, view, anchor, width, height);
    }

    @Override
    protected boolean isMatchingMessage(final ActiveMessage activeMessage) {
        // Accepts every active message.
        return true;
    }

    @Override
    protected void onStockChanged(STKItem stkItem) {
        // Keeps the shared SpeedOrderHelper.currentMarket in step with the loaded stock, using the
        // same concatenation as canProcessStock.
        SpeedOrderHelper.currentMarket = stkItem.marketType + stkItem.stockType;
    }

    @Override
    protected void onDataUpdated(STKItem stock, List<Price> priceCollection) {
        // After the base update, and only while resumed, both panel lists are reset to their first
        // entry on the UI thread.
        super.onDataUpdated(stock, priceCollection);
        if (resumed) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    typeConditionPanel.setTypeSelection(0);
                    typeConditionPanel.setConditionSelection(0);
                }
            });
        }
    }
}
