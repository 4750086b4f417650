package com.drateto.trade.speedorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.BaseFragment;
import com.drateto.network.PushListener;
import com.drateto.network.ServerSettings;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.speedorder.financelist.FastOrderChecker;
import com.drateto.trade.speedorder.helper.SpeedOrderHelper;
import com.drateto.trade.speedorder.model.OrderModel;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.model.SpeedOrderPreference;
import com.drateto.trade.speedorder.order.executor.OrderTask;
import com.drateto.trade.speedorder.widget.popup.PopupPanel;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PushManager;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;

import core.common.trade.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the speed order (閃電下單) pages: a hotkey row (three account queries), the item's state,
 * the page's own panel (createContentView), the order count, and the price ladder (createOrderModel)
 * whose cells place an order or cancel the orders resting at a price with one tap. The page picks
 * the item (selectAccount), subscribes it (subscribeStock: the answer comes back to this page as a
 * TelegramCallback) and follows its pushes; orders go to the trade server through the page's order
 * task (createOrderTask) after the confirm dialog (buildConfirmText / decorateConfirmView), and the
 * resting orders are listed back from the trade server after each order.
 */
public abstract class AbstractSpeedOrderFragment extends BaseFragment
        implements TelegramCallback, AdapterView.OnItemSelectedListener {

    protected Activity hostActivity;
    protected View rootView;
    protected ACCInfo accInfo;
    protected ACCInfo accountInfo;
    protected UserInfo userInfo;
    /** The accounts of the signed-in user the page can order for, and the chosen one. */
    protected List<UserDetailInfo> userDetails = new ArrayList<>();
    protected int accountIndex;
    /** The market the page was opened for: its accounts, and the items the stock page takes. */
    protected SpeedOrderMarket pageMarket;
    protected SpeedOrderHelper orderHelper = new SpeedOrderHelper();
    protected OrderModel orderModel;
    protected PopupPanel tooltip;
    /** The request id of the last query / subscription the page sent. */
    protected int currentPage = -1;
    /** The item code the page was opened with (or restored). */
    protected String stockCode;
    protected String[] restoredAccountNames;
    /** Set once the view is gone; answers arriving later are dropped. */
    protected boolean destroyed;
    /** Set while an account query of a hotkey is on its way. */
    protected boolean active2;
    /** Set while an order is being sent; taps are ignored meanwhile. */
    protected boolean ready;
    /** Set while the confirm dialog of an order is open. */
    protected boolean orderConfirming;
    /** The futures page's trading state of its product (set from the product query). */
    protected boolean futuresOrderEnabled;
    protected String[] telegramParts;
    protected String priceMode = "0";
    private boolean deleteProcessing;

    private STKItem stock;
    private EditText countInput;
    private TextView accountText;
    protected final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onUiMessage(msg);
        }
    };

    /** The item's pushes (the quote service pushes every change of a subscribed code). */
    private final PushListener pushListener = new PushListener() {
        @Override
        public void onPushReceived(String channel, String key, byte[] data) {
            STKItem current = stock;
            if (current == null || data == null) {
                return;
            }
            for (STKItem pushed : ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).items) {
                if (pushed.code != null && pushed.code.equals(current.code)) {
                    merge(current, pushed);
                    onPushDeal(current);
                }
            }
        }
    };

    // ------------------------------------------------------------------ what a page supplies

    /** The market the page orders in. */
    public abstract SpeedOrderMarket getMarket();

    /** The page's own panel under the item state (order type, conditions, ...). */
    protected abstract View createContentView();

    /** The price ladder. */
    protected abstract OrderModel createOrderModel();

    /** The order task of one order (or, with portion, the cancel of resting orders). */
    protected abstract OrderTask createOrderTask(UserInfo userInfo, STKItem item, Price price, int index,
            int actionHint, boolean portion);

    /** The text of the confirm dialog. */
    protected abstract String buildConfirmText(STKItem item, Price price, int actionHint, int quantity,
            boolean portion);

    /** The request the page subscribes its item with. */
    protected abstract SpeedOrderQuery.RequestInfo createRequestInfo(STKItem item);

    /** The account names / order data the page was opened with (arguments or saved state). */
    protected abstract String[] restoreAccountNames(Bundle args);

    /** Subscribes the item of code; the answer comes to onResponse. */
    protected abstract void subscribeStock(String code);

    /** Lets the user pick the item (code is the search's start text). */
    public abstract void selectAccount(String code);

    protected abstract void initHotkey1(View view);

    protected abstract void initHotkey2(View view);

    protected abstract void initHotkey3(View view);

    protected abstract void onHotkeysUpdated();

    /** The item's quote arrived (any thread). */
    protected abstract void onStockLoaded(STKItem stock);

    protected abstract String getOrderSourceCode();

    protected abstract String getPriceType();

    public abstract int getAccountIndex();

    /** Whether an order / account message of the trade server concerns this page. */
    protected abstract boolean isMatchingMessage(ActiveMessage message);

    // ------------------------------------------------------------------ lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        accInfo = ACCInfo.getInstance();
        accountInfo = accInfo;
        userInfo = UserGroup.getInstance().getCurrentUser();
        userDetails = new ArrayList<>();
        // the market the page was opened for (the accounts page's Config "marketType"), else its own
        SpeedOrderMarket opened = getArguments() == null ? null : (SpeedOrderMarket) getArguments().getParcelable("marketType");
        pageMarket = opened != null ? opened : getMarket();
        FastOrderChecker.market = pageMarket;
        if (userInfo != null) {
            SpeedOrderMarket market = pageMarket;
            List<UserDetailInfo> accounts = market == SpeedOrderMarket.TW_FUTURES || market == SpeedOrderMarket.TW_OPTIONS
                    ? userInfo.getFcList()
                    : market == SpeedOrderMarket.OVERSEAS_FUTURES ? userInfo.getEcList()
                    : market == SpeedOrderMarket.OSTOCK ? userInfo.getGcList() : userInfo.getScList();
            if (accounts != null) {
                userDetails.addAll(accounts);
            }
        }
        // the account picked for the page's market type (getAccountIndex) on the account page, else the first
        accountIndex = Math.max(0, userDetails.indexOf(UserGroup.getInstance().getDetail(getAccountIndex())));
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            restoreAccountNames(args);
            if (stockCode == null) {
                stockCode = args.getString("Code", args.getString("code"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        destroyed = false;
        rootView = inflater.inflate(R.layout.speedorder_main, container, false);
        initHotkey1(rootView.findViewById(R.id.speedorder_top_hotkey1));
        initHotkey2(rootView.findViewById(R.id.speedorder_top_hotkey2));
        initHotkey3(rootView.findViewById(R.id.speedorder_top_hotkey3));
        onHotkeysUpdated();
        View content = createContentView();
        if (content != null) {
            ((FrameLayout) rootView.findViewById(R.id.speedorder_function)).addView(content);
        }
        orderModel = createOrderModel();
        orderModel.setOrderListener(this);
        ((FrameLayout) rootView.findViewById(R.id.speedorder_order_model)).addView(orderModel);
        countInput = (EditText) rootView.findViewById(R.id.speedorder_count);
        countInput.setText("1");
        accountText = (TextView) rootView.findViewById(R.id.speedorder_account);
        accountText.setText(getAccountNo());
        rootView.findViewById(R.id.speedorder_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAccount(stock == null ? "" : stock.code);
            }
        });
        PushManager.getInstance().addListener(pushListener);
        if (!TextUtils.isEmpty(stockCode)) {
            subscribeStock(stockCode);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        FastOrderChecker.market = pageMarket;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (tooltip != null) {
            tooltip.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        destroyed = true;
        PushManager.getInstance().removeListener(pushListener);
        unpublishCurrent();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (stock != null) {
            outState.putString("Code", stock.code);
        }
    }

    // ------------------------------------------------------------------ the item

    public STKItem getStock() {
        return stock;
    }

    protected void setStock(STKItem item) {
        stock = item;
        stockCode = item == null ? null : item.code;
    }

    /** Whether the page can order item; pages refuse the items they don't serve. */
    protected boolean canProcessStock(STKItem item) {
        return item != null;
    }

    /** The item changed (a new one was loaded). */
    protected void onStockChanged(STKItem item) {
    }

    /** The item's ladder was rebuilt: the ladder is redrawn, then the page hears it (onDataUpdated). */
    private void dataUpdated(STKItem item, List<Price> prices) {
        showLadder(item, prices);
        onDataUpdated(item, prices);
    }

    /** The item's ladder was rebuilt and redrawn; pages update their own parts. */
    protected void onDataUpdated(STKItem item, List<Price> prices) {
    }

    private void showLadder(STKItem item, List<Price> prices) {
        if (orderModel != null) {
            final List<Price> ladder = prices;
            final STKItem current = item;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    orderModel.setData(current, ladder);
                }
            });
        }
    }

    /** A push changed the item's quote. */
    public void onPushDeal(STKItem item) {
        dataUpdated(item, orderHelper.getPrices());
    }

    /** Whether the item trades now (it has a quote today). */
    protected boolean isTradingStock() {
        return stock != null && !TextUtils.isEmpty(stock.deal) && !"--".equals(stock.deal);
    }

    public boolean isActive() {
        return !destroyed && isAdded();
    }

    /** Drops the item's subscription. */
    protected void unpublishCurrent() {
        if (stock != null) {
            PublishTelegram.getInstance().unsubscribe("S", stock.code);
        }
    }

    /** Shows the item again (after a search was cancelled). */
    protected void resumeStock() {
        if (stock != null) {
            dataUpdated(stock, orderHelper.getPrices());
        }
    }

    /** Subscribes the loaded item again (after a refused pick). */
    protected void pushCurrentStock() {
        if (stock != null) {
            subscribeStock(stock.code);
        }
    }

    /** The answer to the item's subscription: the item is checked, loaded and its ladder built. */
    @Override
    public void onResponse(TelegramResponse response) {
        if (destroyed || response == null) {
            return;
        }
        if (!response.isSuccess()) {
            showMessage(TextUtils.isEmpty(response.message) ? ACCInfo.translate("O_STOCK_UNAVAILBLE") : response.message);
            return;
        }
        List<STKItem> items = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.content).items;
        if (items.isEmpty()) {
            return;
        }
        STKItem item = items.get(0);
        if (!canProcessStock(item)) {
            return;
        }
        boolean changed = stock == null || !item.code.equals(stock.code);
        setStock(item);
        if (changed) {
            onStockChanged(item);
            if (getMarket() == SpeedOrderMarket.TW_FUTURES || getMarket() == SpeedOrderMarket.TW_OPTIONS) {
                querySession(item);
            }
        }
        initProductCode(item);
        onStockLoaded(item);
        dataUpdated(item, orderHelper.buildPrices(item));
        requestOrders();
    }

    @Override
    public void onTimeout() {
        showMessage(ACCInfo.translate("O_TIMEOUT"));
    }

    private static void merge(STKItem to, STKItem from) {
        if (from.deal != null) {
            to.deal = from.deal;
        }
        if (from.volume != null) {
            to.volume = from.volume;
        }
        if (from.bestBuyPrices != null) {
            to.bestBuyPrices = from.bestBuyPrices;
            to.bestBuyVolumes = from.bestBuyVolumes;
        }
        if (from.bestSellPrices != null) {
            to.bestSellPrices = from.bestSellPrices;
            to.bestSellVolumes = from.bestSellVolumes;
        }
    }

    // ------------------------------------------------------------------ account

    /** The account the page orders for (the chosen one of the user's accounts), or null. */
    protected UserDetailInfo getCurrentUser() {
        int index = accountIndex;
        if (userDetails.isEmpty()) {
            return null;
        }
        return userDetails.get(index >= 0 && index < userDetails.size() ? index : 0);
    }

    /** The chosen account as the page shows it ("" when there is none). */
    protected String getAccountNo() {
        UserDetailInfo detail = getCurrentUser();
        return detail == null ? "" : detail.getAccount();
    }

    /** The account spinner picked an account. */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        accountIndex = position;
        if (accountText != null) {
            accountText.setText(getAccountNo());
        }
        requestOrders();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Opens the account page of commands[index] (a function event of the host, e.g. the inventory
     * list), from the "more" button of a hotkey's panel.
     */
    protected void setAccount(String[] commands, int index) {
        if (commands == null || index < 0 || index >= commands.length || TextUtils.isEmpty(commands[index])) {
            return;
        }
        if (tooltip != null) {
            tooltip.dismiss();
        }
        if (hostActivity instanceof IFunction) {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", commands[index].trim());
            ((IFunction) hostActivity).doFunctionEvent(bundle);
        }
    }

    /** Whether the account's certificate allows an order (accounts that need none pass). */
    protected boolean checkCaCertificate() {
        UserDetailInfo detail = getCurrentUser();
        if (detail == null) {
            showMessage(ACCInfo.translate("CAN_NOT_GET_ACCOUNTS"));
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------ orders

    /** The most lots one tap may order in market (0: no limit), from the speed order settings. */
    protected int getOrderCount(SpeedOrderMarket market) {
        SpeedOrderPreference preference = new SpeedOrderPreference(hostActivity);
        preference.load();
        switch (market) {
            case TW_FUTURES:
                return preference.futuresVolume;
            case TW_OPTIONS:
                return preference.optionsVolume;
            case OVERSEAS_FUTURES:
                return preference.overseasVolume;
            default:
                return preference.stockVolume;
        }
    }

    /**
     * The typed order count. Empty or not a number, the pages' parse refuses the order: the trade's own
     * message for a missing count says so (請輸入數量 for stocks, 請輸入口數 for futures and options).
     */
    protected String getOrderCountText() {
        String text = countInput == null ? "" : countInput.getText().toString().trim();
        if (!text.matches("[0-9]+")) {
            boolean stocks = pageMarket == SpeedOrderMarket.STOCK || pageMarket == SpeedOrderMarket.OSTOCK;
            showMessage(ACCInfo.translate(stocks ? "O_Q_EMPTY" : "FO_Q_EMPTY"));
        }
        return text;
    }

    protected void setDeleteProcessing(boolean processing) {
        deleteProcessing = processing;
    }

    /** A tap on the ladder; pages check it and call confirmOrder. */
    public boolean submitOrder(STKItem item, Price price, int actionHint) {
        return placeOrder(item, price, actionHint);
    }

    /** The base order: the typed count at price, confirmed first. */
    public boolean placeOrder(STKItem item, Price price, int actionHint) {
        if (item == null || ready || !checkCaCertificate()) {
            return false;
        }
        boolean portion = actionHint == 2 || actionHint == 4;
        int count;
        try {
            count = Integer.parseInt(getOrderCountText());
        } catch (NumberFormatException e) {
            return false;
        }
        confirmOrder(item, price, actionHint, count, portion);
        return true;
    }

    /** Adds the page's warnings to the confirm view. */
    protected View decorateConfirmView(View view, Price price, int actionHint) {
        return view;
    }

    /**
     * Shows the confirm dialog of an order (when the setting asks for it) and sends it on OK: one
     * order task, or for a portion one cancel per resting order.
     */
    protected void confirmOrder(final STKItem item, final Price price, final int actionHint, final int quantity,
            final boolean portion) {
        SpeedOrderPreference preference = new SpeedOrderPreference(hostActivity);
        preference.load();
        boolean ask = portion ? preference.cancelOrderConfirm : preference.transactionConfirm;
        if (!ask) {
            sendOrders(item, price, actionHint, quantity, portion);
            return;
        }
        View view = LayoutInflater.from(hostActivity).inflate(R.layout.speedorder_confirm, null, false);
        ((TextView) view.findViewById(R.id.speedorder_confirm_text))
                .setText(buildConfirmText(item, price, actionHint, quantity, portion));
        view = decorateConfirmView(view, price, actionHint);
        orderConfirming = true;
        new AlertDialog.Builder(hostActivity).setView(view).setCancelable(false)
                .setPositiveButton(ACCInfo.translate("OK"), (d, w) -> {
                    orderConfirming = false;
                    sendOrders(item, price, actionHint, quantity, portion);
                })
                .setNegativeButton(ACCInfo.translate("CANCEL"), (d, w) -> orderConfirming = false)
                .show();
    }

    private void sendOrders(STKItem item, Price price, int actionHint, int quantity, boolean portion) {
        int tasks = 1;
        if (portion) {
            String side = actionHint == 1 || actionHint == 2 ? "B" : "S";
            String ids = orderHelper.getOrderIds(side, price);
            tasks = TextUtils.isEmpty(ids) ? 0 : ids.split(",").length;
            if (tasks == 0) {
                showMessage(ACCInfo.translate("SPEEDORDER_NO_ORDER"));
                return;
            }
        }
        ready = true;
        final int[] left = { tasks };
        for (int i = 0; i < tasks; i++) {
            OrderTask task = createOrderTask(userInfo, item, price, i, actionHint, portion);
            task.quantity = quantity;
            task.execute(new TelegramCallback() {
                @Override
                public void onResponse(TelegramResponse response) {
                    showMessage(response.isSuccess() ? orderDoneText(response) : response.message);
                    finish();
                }

                @Override
                public void onTimeout() {
                    showMessage(ACCInfo.translate("O_TIMEOUT"));
                    finish();
                }

                private void finish() {
                    if (--left[0] <= 0) {
                        ready = false;
                        setDeleteProcessing(false);
                        requestOrders();
                    }
                }
            });
        }
    }

    private static String orderDoneText(TelegramResponse response) {
        String no = response.get("ORDERNO");
        return TextUtils.isEmpty(no) ? response.message : response.message + " " + no;
    }

    /** Lists the account's orders from the trade server and sets the resting ones on the ladder. */
    protected void requestOrders() {
        final UserDetailInfo detail = getCurrentUser();
        final STKItem item = stock;
        if (detail == null || item == null) {
            return;
        }
        String request = "|>FUN=ORDERS|>ACCOUNT=" + detail.getAccount() + "|>";
        PublishTelegram.getInstance().send(ServerSettings.TRADE_CHANNEL, request, new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                if (destroyed || !response.isSuccess()) {
                    return;
                }
                // the orders carry the contract's code without the whole-day quote's "*"
                orderHelper.setOrders(item.code.startsWith("*") ? item.code.substring(1) : item.code, parseRows(response.text));
                dataUpdated(item, orderHelper.getPrices());
            }

            @Override
            public void onTimeout() {
                // the ladder keeps the orders it shows
            }
        });
    }

    /** Rows "|>KEY=value|>KEY=value|>" of a list answer, one map per line. */
    static List<Map<String, String>> parseRows(String content) {
        List<Map<String, String>> rows = new ArrayList<>();
        if (content == null) {
            return rows;
        }
        for (String line : content.split("\r?\n")) {
            Map<String, String> row = new LinkedHashMap<>();
            for (String pair : line.split("\\|>")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    row.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            if (row.containsKey("ORDERNO")) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Shows a pushed quote: the item state row and the ladder (posted to the main thread). */
    protected class PushDealUpdater implements Runnable {
        private final STKItem item;
        private final View root;

        public PushDealUpdater(STKItem item, View root) {
            this.item = item;
            this.root = root;
        }

        @Override
        public void run() {
            if (destroyed || root == null) {
                return;
            }
            com.drateto.trade.speedorder.helper.StockStateHelper.bind(root.findViewById(R.id.stock_state_layout), item);
            if (orderModel != null) {
                orderModel.setData(item, orderHelper.getPrices());
            }
        }
    }

    // ------------------------------------------------------------------ ui helpers

    protected Context getHostContext() {
        return hostActivity;
    }

    protected Context getToastContext() {
        return hostActivity;
    }

    protected Resources getHostResources() {
        return hostActivity.getResources();
    }

    /** Hands msg to the page on the main thread (onUiMessage). */
    protected void sendMessageToUi(Message msg) {
        uiHandler.sendMessage(Message.obtain(msg));
    }

    /** A message sent through sendMessageToUi; pages that send some override it. */
    protected void onUiMessage(Message msg) {
        if (msg.obj instanceof String) {
            showMessage((String) msg.obj);
        }
    }

    protected void showMessage(final String message) {
        if (hostActivity == null || TextUtils.isEmpty(message)) {
            return;
        }
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(hostActivity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Shows view in a popup under anchor (replacing the one open). */
    protected com.drateto.trade.speedorder.widget.popup.TooltipPopup showTooltip(Activity activity, View view, View anchor, int width, int height) {
        if (tooltip != null) {
            tooltip.dismiss();
        }
        com.drateto.trade.speedorder.widget.popup.TooltipPopup panel =
                new com.drateto.trade.speedorder.widget.popup.TooltipPopup(view, width, height);
        panel.showAsDropDown(anchor);
        return panel;
    }

    protected com.drateto.trade.speedorder.widget.popup.TooltipPopup showTooltip(Activity activity, int layoutId, View anchor, int width, int height) {
        return showTooltip(activity, LayoutInflater.from(activity).inflate(layoutId, null), anchor, width, height);
    }

    // ---- futures / options speed order (trade-futures)

    /** Shows a loaded item (PushDealUpdater under the name the futures page uses). */
    protected class SpeedOrderRunnable extends PushDealUpdater {
        public SpeedOrderRunnable(STKItem item, View root) {
            super(item, root);
        }
    }

    /** Shows a pushed quote (PushDealUpdater under the name the overseas page uses). */
    protected class QuoteViewUpdater extends PushDealUpdater {
        public QuoteViewUpdater(STKItem item, View root) {
            super(item, root);
        }
    }

    /** A product picked from the product list: its item is subscribed (the old one dropped). */
    public void onItemSelected(STKItem stock, com.drateto.trade.speedorder.financelist.adapter.FinanceListAdapter.FinanceItem info) {
        String code = stock != null && !TextUtils.isEmpty(stock.code) ? stock.code : info == null ? null : info.stockCode;
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (getStock() != null && code.equals(getStock().code)) {
            resumeStock();
            return;
        }
        unpublishCurrent();
        subscribeStock(code);
    }

    /** The product code of a loaded item (pages that order by product keep it). */
    protected void initProductCode(STKItem item) {
        if (item != null && !TextUtils.isEmpty(item.code)) {
            com.drateto.trade.speedorder.helper.SpeedOrderHelper.productCode = item.code;
        }
    }

    /** Whether product (without "*") is one of the comma-separated products (the whole-day ones). */
    protected boolean isFullMarketProduct(String product, String products) {
        if (TextUtils.isEmpty(product)) {
            return false;
        }
        return com.drateto.trade.widget.BestFive.contains(products, product.startsWith("*") ? product.substring(1) : product);
    }

    /**
     * The session state of a futures / options item ("code,session", session "P" after hours):
     * the day session until the quote server's answer (PRODINFO) arrives.
     */
    private void querySession(final STKItem item) {
        telegramParts = new String[] { item.code, "D" };
        String product = item.code.startsWith("*") ? item.code.substring(1) : item.code;
        sendQuery(item, product, getMarket() == SpeedOrderMarket.TW_OPTIONS ? "04" : "03", new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                String text = response.isSuccess() && response.content != null
                        ? new String(response.content, java.nio.charset.StandardCharsets.UTF_8).trim() : "";
                String[] parts = text.split(",");
                if (parts.length >= 2 && item == getStock()) {
                    telegramParts = parts;
                }
            }

            @Override
            public void onTimeout() {
                android.util.Log.w("SpeedOrder", "session query of " + item.code + " timed out; day session assumed");
            }
        });
    }

    /**
     * Asks the quote server for the session state of a product (kind "03" futures, "04" options):
     * the answer's text is "code,session" (session "P" after hours).
     */
    protected int sendQuery(STKItem item, String product, String kind, TelegramCallback callback) {
        String request = com.drateto.telegram.request.RequestBuilder.getInstance().telegram("PRODINFO",
                "CODE", item == null ? product : item.code, "PRODUCT", product, "KIND", kind);
        currentPage = PublishTelegram.getInstance().send("S", request, callback);
        return currentPage;
    }
}
