package com.drateto.trade.order;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.network.PushListener;
import com.drateto.network.TelegramEvent;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.PasswordPolicy;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.widget.BestFive;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;

import java.util.Properties;

/**
 * Base of the futures and options order pages. On top of BaseTrade it builds the page from the
 * subclass's form (createContentView, kept as view), keeps the trade server's parameters, the
 * current item's quote pushes (onItemUpdated) and the channel states (onStatusChange), and hands
 * the page's lifecycle on under the names these pages override (onCreateState, onPrepare,
 * onInitViews, onDataChanged, onConfirmClick, placeOrder).
 */
public abstract class BaseTrade2 extends BaseTrade {

    /** The page's form (createContentView); pageView is the same view. */
    protected View view;
    /** The order action bar (its title is tv_function_title); actionBarView is the same view. */
    protected View topView;
    /** The confirm view built for the last order. */
    protected View headerView;

    protected TPParameters tpParameters;
    protected TPLibAdapter tpLibAdapter;
    protected Properties messageProperties;
    /** 0 securities, 1 futures/options, 2 sub-brokerage, 3 overseas futures. */
    protected int accountType = 1;
    /** The best five as the page's widget (hidden in some modes). */
    protected Object bestFiveWidget;
    protected EditText volumeEdit;
    protected Button sendButton;
    protected boolean isCancelable = true;
    /** Whether the quote server names the item by its "*" code (after-hours session). */
    protected boolean useStarCode = false;
    /** The request id of the telegram the page waits for. */
    protected int telegramId = -1;
    /**
     * Order data another page handed in (the order frame's preset data): type, account, code,
     * month, ..., side at 7, call/put at 9; dropped once applied.
     */
    protected String[] orderParams;
    /** The confirm view of the order being confirmed. */
    protected View checkStatus;
    /** The page was recreated from saved state and waits to replay its mode. */
    protected boolean isRestored = false;
    /** The time-in-force last chosen (secure mode): 0 ROD, 1 IOC, 2 FOK. */
    protected int lastIndex = 0;
    /** The order's memo (ET_MEMO of the form, when it has one). */
    protected EditText orderMemoEdit;
    /** The session codes of the product ("*" items), from the product query before an order. */
    protected String[] selectedCode;
    /** The label texts and the product settings (03_Code, 03_Name, 04_...). */
    protected Properties sLabels;
    /** The choice list open on the page (option side, ...). */
    protected com.drateto.widget.ActionDialog actionDialog;
    protected Properties sPreference;

    /** A volume never starts with 0. */
    protected TextWatcher blankWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 1 && s.charAt(0) == '0') {
                s.delete(0, 1);
            }
        }
    };

    /** Quote pushes of the current item: merged into currentItem, then onItemUpdated. */
    protected PushListener quoteHandlerListener = new PushListener() {
        @Override
        public void onPush(String channel, String key, byte[] data) {
            final STKItem item = currentItem;
            if (item == null || data == null) {
                return;
            }
            ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data);
            if (result == null || result.items.isEmpty()) {
                return;
            }
            final STKItem pushed = result.items.get(0);
            if (pushed.code == null || !samePushCode(pushed.code, item.code)) {
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (currentItem == item) {
                        onItemUpdated(pushed);
                    }
                }
            });
        }

        @Override
        public void onPushStatus(String channel, String message) {
            final TelegramEvent event = new TelegramEvent();
            event.type = channel;
            event.channel = channel;
            event.serverName = channel;
            event.state = "CONNECTED".equalsIgnoreCase(message) || "0".equals(message)
                    ? TelegramEvent.STATE_CONNECTED : TelegramEvent.STATE_DISCONNECTED;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    onStatusChange(event);
                }
            });
        }
    };

    private static boolean samePushCode(String a, String b) {
        if (b == null) {
            return false;
        }
        String x = a.startsWith("*") ? a.substring(1) : a;
        String y = b.startsWith("*") ? b.substring(1) : b;
        return x.equals(y);
    }

    // ------------------------------------------------------------------ lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tpParameters = TPParameters.getInstance();
        tpLibAdapter = libAdapter;
        accountId = brokerId;
        accountManager = userGroup;
        if (passwordPolicy == null && activity != null) {
            // the option / futures pages read the policy's rules: with none saved, a policy that is off
            passwordPolicy = PasswordPolicy.loadOrOff(activity);
        }
        targetAccount = brokerId;
        propertyLoader = PropertyLoader.getInstance(activity);
        orderSafety = passwordPolicy;
        safetyEnabled = secureMode;
        messageProperties = PropertyLoader.loadMessages(activity);
        sLabels = PropertyLoader.loadLabels(activity);
        sPreference = PropertyLoader.loadPreference(activity);
        if (hasPresetData && presetData != null) {
            orderParams = presetData.clone();
        }
        onCreateState(savedInstanceState);
    }

    /** These pages take the frame's preset order in onCreate (orderParams), not through setOrderData. */
    @Override
    protected boolean takesPresetData() {
        return false;
    }

    /** The page's own state at creation: savedInstanceState on recreation, else null. */
    public void onCreateState(Bundle savedInstanceState) {
        userInfo = UserGroup.getInstance().getCurrentUser();
        if (config != null && config.containsKey("SecureMode")) {
            secureMode = config.getBoolean("SecureMode");
        }
    }

    @Override
    protected View inflateContent(LayoutInflater inflater, ViewGroup group) {
        view = createContentView(inflater, group);
        View memo = view.findViewById(com.dralavia.R.id.ET_MEMO);
        orderMemoEdit = memo instanceof EditText ? (EditText) memo : new EditText(inflater.getContext());
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = super.onCreateView(inflater, container, savedInstanceState);
        topView = actionBarView;
        sendButton = confirmButton;
        onPrepare();
        return page;
    }

    /** The page's form; pages inflate their layout here or under the name inflateLayout. */
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return createOptionView(inflater, container);
    }

    /** createPageView under the name the style-4 option page overrides (its layout). */
    protected View createOptionView(LayoutInflater inflater, ViewGroup container) {
        return createPageView(inflater, container);
    }

    /** createContentView under the name the style-3 futures / option pages override. */
    protected View createPageView(LayoutInflater inflater, ViewGroup container) {
        return inflateLayout(inflater, container);
    }

    /** The page's form under the name the futures / options pages use; an empty frame unless a page inflates one. */
    protected View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        return new android.widget.FrameLayout(inflater.getContext());
    }

    /** Called once the views exist, before the page fills them. */
    public void onPrepare() {
        if (userInfo == null) {
            userInfo = UserGroup.getInstance().getCurrentUser();
        }
    }

    /** Called while the page binds its views (initViews): the page starts with an empty best five. */
    public void onInitViews() {
        clearBestFiveView();
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        UserInfo current = UserGroup.getInstance().getCurrentUser();
        if (current != null && userInfo != null && !current.isSameAccount(userInfo)) {
            onDataChanged(0);
        }
    }

    /** The signed-in user's account changed: the page orders for the new one. */
    protected void onDataChanged(int type) {
        userInfo = UserGroup.getInstance().getCurrentUser();
        initHeaderView();
    }

    /** A channel's connection changed (event.type "S" the quote server, state 0 connected). */
    protected void onStatusChange(TelegramEvent event) {
        onStatusChanged(event);
    }

    /** onStatusChange under the name the futures / options pages override. */
    protected void onStatusChanged(TelegramEvent event) {
        onTelegramReceived(event);
    }

    /** onStatusChanged under the name the style-3 futures / option pages override. */
    protected void onTelegramReceived(TelegramEvent event) {
        onPushResult(event);
    }

    /** onStatusChanged under the name the style-3 option page overrides. */
    protected void onPushResult(TelegramEvent event) {
        onSubscribeEvent(event);
    }

    @Override
    protected void onTelegramEvent(TelegramEvent event) {
        super.onTelegramEvent(event);
        if (event != null && event.type != null) {
            onStatusChange(event);
        }
    }

    /** A push for the current item: merged in, and the best five redrawn. */
    public void onItemUpdated(STKItem item) {
        onActionItemUpdated(item);
    }

    /** onItemUpdated under the name the style-3 futures / option pages override. */
    public void onActionItemUpdated(STKItem item) {
        onItemUpdate(item);
    }

    /** onItemUpdated under the name the style-3 option page overrides. */
    public void onItemUpdate(STKItem item) {
        if (currentItem != null && item != null && item != currentItem) {
            StockItemUtil.merge(currentItem, item);
        }
        refreshBestFive();
    }

    // ------------------------------------------------------------------ orders

    /** Orders are not sent without a signed-in user (the page only shows the form). */
    protected boolean isReadOnly() {
        return UserGroup.getInstance().getCurrentUser() == null;
    }

    /** The kind of page: futures and options unless a page says otherwise. */
    public BaseTrade.PageOrderType getDefaultOrderType() {
        return BaseTrade.PageOrderType.FuturesOptions;
    }

    @Override
    public BaseTrade.PageOrderType getPageOrderType() {
        return getDefaultOrderType();
    }

    /** The position of this page's account type in the account lists (1 futures/options). */
    public int getTradeTypeIndex() {
        return getLayoutType();
    }

    /** getTradeTypeIndex under the name the style-3 option page overrides. */
    public int getLayoutType() {
        return accountType;
    }

    /** Confirm pressed: a new confirmation starts. */
    public void onConfirmClick() {
        confirming = false;
        if (userInfo == null) {
            userInfo = UserGroup.getInstance().getCurrentUser();
        }
    }

    @Override
    public void confirmOrder() {
        submitWithChecks();
    }

    /** The confirm button: the page's checks, then the confirmation (pages override either name). */
    public void submitWithChecks() {
        onSubmitClick();
    }

    /** Sends the order once it is confirmed (the password step passed); pages that send override it. */
    public void placeOrder() {
        executeOrder();
    }

    /** Sends the confirmed order under the name the futures / options pages use; the base only ends the round. */
    public void executeOrder() {
        hideProgress();
        resetConfirmState();
    }

    /** Shows the price the field holds on the price bar. */
    public void updatePriceDisplay() {
        onPriceChanged();
    }

    /** updatePriceDisplay under the name the style-3 futures / option pages override. */
    public void onPriceChanged() {
        refreshPriceDisplay();
    }

    /** updatePriceDisplay under the name the style-3 option page overrides. */
    public void refreshPriceDisplay() {
        refreshPriceView();
    }

    /** Whether the quote of product comes under its "*" code (the after-hours products). */
    protected boolean checkQuoteEnabled(String product, String products) {
        return BestFive.contains(products, product);
    }

    /** Adds the account to a confirm view (TV_Account, when the view has one). */
    protected void applyExtraFields(View confirmView, TradeInfo info) {
        UserInfo user = UserGroup.getInstance().getCurrentUser();
        View account = confirmView.findViewById(com.dralavia.R.id.TV_Account);
        if (account instanceof TextView && user != null) {
            ((TextView) account).setText(user.getAccountId());
        }
    }

    // ------------------------------------------------------------------ messages

    protected Context getAppContext() {
        return activity.getApplicationContext();
    }

    /** The transaction password step (same as the trade password dialog). */
    protected void showTransactionPwdDialog() {
        showTpwdInputDialog();
    }

    /** The trade password step passed: the order goes out. */
    @Override
    public void onPasswordVerified() {
        placeOrder();
    }

    /** The best five shows nothing until an item is picked. */
    protected void clearBestFiveView() {
        if (bestFiveView != null) {
            bestFiveView.setItemData(new STKItem());
            bestFiveView.invalidate();
        }
    }

    // ------------------------------------------------------------------ form helpers

    /** Puts the memo into the order. */
    protected void applyExtraInfo(View form, TradeInfo info) {
        if (orderMemoEdit != null) {
            info.setOrderMemo(orderMemoEdit.getText().toString().trim());
        }
    }

    /** Shows the order's memo and account in its confirm view (TV_Memo, TV_Account). */
    protected void bindExtras(View confirmView, TradeInfo info) {
        View memo = confirmView.findViewById(com.dralavia.R.id.TV_Memo);
        if (memo instanceof TextView) {
            String text = info.getOrderMemo();
            ((TextView) memo).setText(text == null ? "" : text);
            memo.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
        applyExtraFields(confirmView, info);
    }

    /** Readies the confirm view of an order: its account and memo lines. */
    protected void prepareConfirmView(View confirmView) {
        if (confirmView != null) {
            bindExtras(confirmView, tradeInfo);
        }
    }

    /** Clears the memo after an order. */
    protected void clearExtraInputs() {
        if (orderMemoEdit != null) {
            orderMemoEdit.setText("");
        }
    }

    /** One price step of item: step 1 up, 2 down (other steps leave the price). */
    protected String calcAdjustedPrice(STKItem item, String product, String price, int step) {
        if (step != 1 && step != 2) {
            return price;
        }
        return com.drateto.trade.setup.TradeUtility.changePrice(price, item,
                step == 1 ? com.drateto.trade.setup.TradeUtility.PriceChangeType.increase
                        : com.drateto.trade.setup.TradeUtility.PriceChangeType.decrease);
    }

    /** A property ("I_..." field) the quote server sent with item, "" when it has none. */
    protected String getStockProperty(STKItem item, String key) {
        if (item == null || item.extras == null) {
            return "";
        }
        String value = item.extras.getString(key);
        return value == null ? "" : value;
    }

    /** Whether price lies within the current item's limits (limit down..limit up); true without limits. */
    protected boolean isPriceInLimit(String price, String product, String marketType) {
        if (currentItem == null) {
            return true;
        }
        try {
            java.math.BigDecimal p = new java.math.BigDecimal(price.trim());
            if (currentItem.upLimit != null && !currentItem.upLimit.trim().isEmpty()
                    && p.compareTo(new java.math.BigDecimal(currentItem.upLimit.trim())) > 0) {
                return false;
            }
            if (currentItem.downLimit != null && !currentItem.downLimit.trim().isEmpty()
                    && p.compareTo(new java.math.BigDecimal(currentItem.downLimit.trim())) < 0) {
                return false;
            }
        } catch (NumberFormatException e) {
            return true;
        }
        return true;
    }

    /**
     * The raw order data the sign format names (comma-separated field names: ACCOUNT, CODE, BS,
     * PRICE, QTY, TIF, TYPE, DATE; others are kept as written), joined with "|"; leg 2 takes the
     * second leg's side and volume.
     */
    protected String queryRawData(int leg, String format) {
        if (format == null) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        for (String token : format.split(",")) {
            String name = token.trim();
            String value;
            switch (name) {
                case "ACCOUNT":
                    value = userInfo == null ? "" : userInfo.getAccountId();
                    break;
                case "CODE":
                    value = tradeInfo.getItemCode();
                    break;
                case "BS":
                    value = leg == 2 ? tradeInfo.getBsFlag2() : tradeInfo.getBsFlag();
                    break;
                case "PRICE":
                    value = tradeInfo.getPriceText();
                    break;
                case "QTY":
                    value = leg == 2 ? tradeInfo.getVolume2() : tradeInfo.getVolume();
                    break;
                case "TIF":
                    value = tradeInfo.getTimeInForce();
                    break;
                case "TYPE":
                    value = tradeInfo.getTradeType();
                    break;
                case "DATE":
                    value = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
                    break;
                default:
                    value = name;
                    break;
            }
            b.append(b.length() == 0 ? "" : "|").append(value == null ? "" : value);
        }
        return b.toString();
    }

    /** Asks the quote server which session codes a product has (kind "04": its "*" and day codes). */
    protected int requestProductInfo(STKItem item, String code, String kind, com.drateto.network.TelegramCallback callback) {
        // the futures pages name the contract by its month code ("L6"): the item's contract ("*MXFL6")
        // or its product ("MXF") with that month
        String itemCode = item == null || item.code == null ? "" : item.code;
        String contract = code == null || itemCode.isEmpty() || code.startsWith(itemCode) || code.startsWith("*")
                ? code : itemCode.endsWith(code) ? itemCode : itemCode + code;
        String request = com.drateto.telegram.request.RequestBuilder.getInstance().telegram("PRODINFO",
                "CODE", contract, "KIND", kind, "MARKET", item == null ? "" : item.marketType);
        return com.drateto.telegram.publish.PublishTelegram.getInstance().send("S", request, callback);
    }

    /** Asks for the option chain of product (GETOPTEX, page index first); the page's answer handler reads it. */
    protected int requestQuoteDetail(int index, String product) {
        if (!(this instanceof com.drateto.network.TelegramCallback)) {
            return -1;
        }
        String request = com.drateto.telegram.request.RequestBuilder.getInstance().telegram("GETOPTEX",
                "CODE", product, "INDEX", String.valueOf(index));
        telegramId = com.drateto.telegram.publish.PublishTelegram.getInstance().send("S", request,
                (com.drateto.network.TelegramCallback) this);
        return telegramId;
    }

    /** The option chain of the "*" product arrived: the best five shows its item. */
    protected void setOptionData(com.drateto.variable.object.OptionData data) {
        if (data != null && bestFiveView != null) {
            bestFiveView.setItemData(data.getStockItem());
            bestFiveView.invalidate();
        }
    }

    /** Shows or hides the price bar's row (layout_priceseekbar) of the form. */
    protected void setPriceBarVisible(View form, boolean visible) {
        View row = form == null ? null : form.findViewById(com.dralavia.R.id.layout_priceseekbar);
        if (row != null) {
            row.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (priceSeekBar != null) {
            priceSeekBar.setEnable(visible);
        }
    }

    // ------------------------------------------------------------------ the futures / options order pages' names

    /** The broker the page orders at (ACCInfo's code). */
    protected String accountId = "";
    /** Order data handed in by the page that jumped here: [0] tag, [1] product, [2]/[3] months, [6]/[7] sides, [10] lots. */
    protected String[] accountLabels;
    /** The handed-in order data locks the form until it is applied. */
    protected boolean tradeLocked = false;
    /** Which user the page asks for (the index of getUserInfo). */
    protected int initUserFlag = 0;
    protected UserGroup accountManager;
    /** The order policy (passwordPolicy) under the names these pages use. */
    protected com.drateto.securities.object.PasswordPolicy orderSafety;
    protected boolean safetyEnabled = false;
    /** A spread (two legs) is being ordered. */
    protected boolean multiMode = false;
    /** The page is paused: queued quote work is dropped. */
    protected boolean paused = false;
    /** The order of this confirmation went out (one send per confirmation). */
    protected boolean orderSent = false;
    /** The price reminder was shown on this page. */
    protected boolean priceAlertShown = false;
    /** The quote and push channels are both ready. */
    protected boolean syncReady = false;
    /** "Y": only limit prices are offered for the product. */
    protected String limitOnlyFlag = "N";
    /** The price kinds offered: all, limit only, limit and market. */
    protected String[] priceTypesAll;
    protected String[] priceTypesLimitOnly;
    protected String[] priceTypesNormal;
    /** The product session answer ("code,session") split, null before it arrives. */
    protected String[] queryResult;
    /** The request id of the page's last query. */
    protected int noSelection = -1;
    /** The after-hours session is used for the product ("*" codes). */
    protected boolean afterHoursEnabled = false;
    /** The order's note field (ET_MEMO when the form has one). */
    protected EditText extraInput;
    /** The list dialog open on the page. */
    protected com.drateto.widget.ActionDialog orderDialog;
    /** The price rows of the item (price, volume) last drawn. */
    protected java.util.ArrayList<String[]> priceRows = new java.util.ArrayList<String[]>();

    /** The user the page orders for (index flag among the signed-in users, type 1 futures). */
    protected UserInfo loadUserInfo(int flag, int type) {
        return getUserInfo(flag, type);
    }

    /** loadUserInfo under the name the style-3 futures / option order pages use. */
    protected UserInfo initUserAccount(int flag, int type) {
        return loadUserInfo(flag, type);
    }

    @Override
    public void onResume() {
        super.onResume();
        onPageResume();
    }

    /** The page shows again: queued quote work runs again (the style-3 option page adds to it). */
    public void onPageResume() {
        paused = false;
    }

    @Override
    public void onPause() {
        onPagePause();
        com.drateto.variable.object.PushManager manager = com.drateto.variable.object.PushManager.getInstance();
        if (manager.isRegistered(quoteHandlerListener)) {
            manager.unregister(quoteHandlerListener);
        }
        super.onPause();
    }

    /** The page is left: queued quote work is dropped (the style-3 option page adds to it). */
    public void onPagePause() {
        paused = true;
    }

    @Override
    public void onDestroyView() {
        onPageDestroy();
        super.onDestroyView();
    }

    /** The page's view goes away: the item's quote pushes stop. */
    public void onPageDestroy() {
        com.drateto.variable.object.PushManager manager = com.drateto.variable.object.PushManager.getInstance();
        if (manager.isRegistered(quoteHandlerListener)) {
            manager.unregister(quoteHandlerListener);
        }
    }

    /** Binds the views every order form has (best five, price bar, price and volume fields, memo). */
    public void initOrderViews() {
        View form = view != null ? view : pageView;
        if (form == null) {
            return;
        }
        View five = form.findViewById(com.dralavia.R.id.BestFive);
        if (five instanceof com.drateto.widget.BestFiveOrderView) {
            bestFiveView = (com.drateto.widget.BestFiveOrderView) five;
        }
        View bar = form.findViewById(com.dralavia.R.id.SeekBar);
        if (bar instanceof com.drateto.trade.widget.PriceSeekBar) {
            priceSeekBar = (com.drateto.trade.widget.PriceSeekBar) bar;
        }
        View price = form.findViewById(com.dralavia.R.id.ET_Price);
        if (price instanceof EditText) {
            priceInput = (EditText) price;
        }
        View volume = form.findViewById(com.dralavia.R.id.ET_VOL);
        if (volume instanceof EditText) {
            quantityInput = (EditText) volume;
        }
        View memo = form.findViewById(com.dralavia.R.id.ET_MEMO);
        if (memo instanceof EditText) {
            extraInput = (EditText) memo;
        } else if (extraInput == null) {
            extraInput = orderMemoEdit != null ? orderMemoEdit : new EditText(form.getContext());
        }
        // the item field (setupViewsNoop, by default bindItemIdView)
        setupViewsNoop();
    }

    /** The end of building the form: the header shows the account and the form the item. */
    protected void finishCreateView() {
        initHeaderView();
        refreshOrderForm();
    }

    /** Shows the item's code and name in the form (tv_item). */
    protected void bindItemIdView() {
        View form = view != null ? view : pageView;
        View item = form == null ? null : form.findViewById(com.dralavia.R.id.tv_item);
        if (item instanceof TextView && currentItem != null) {
            ((TextView) item).setText(currentItem.name == null ? currentItem.code : currentItem.name);
        }
    }

    /** Re-opens the page with handed-in order data. */
    protected void restoreFromArgs(String[] data) {
        reloadOrder(data);
    }

    /** The item's price rows arrived: they are drawn (updatePriceList). */
    protected void postRows(java.util.ArrayList<String[]> rows) {
        updatePriceList(rows);
    }

    /** Keeps the item's price rows and redraws the best five with them. */
    protected void updatePriceList(java.util.ArrayList<String[]> rows) {
        priceRows = rows == null ? new java.util.ArrayList<String[]>() : rows;
        refreshBestFive();
    }

    /** Forgets the price rows. */
    protected void clearPriceList() {
        priceRows = new java.util.ArrayList<String[]>();
    }

    /** The best five shows no item. */
    protected void clearQuoteView() {
        clearBestFiveView();
    }

    /** The price bar follows the typed price. */
    public void syncSeekBarText() {
        refreshPriceView();
    }

    /** The id the page reports to the host (its account type). */
    public int getPageId() {
        return getTradeTypeIndex();
    }

    /** Decorates a confirm row of order: its account lines; false hides the row. */
    protected boolean hookRow(View row, TradeInfo order) {
        applyExtraFields(row, order);
        return true;
    }

    /** The volume steps (the +/- of the lots). */
    public void increaseVolume() {
        onVolumeUp();
    }

    public void decreaseVolume() {
        onVolumeDown();
    }

    /** The volume steps under the names the style-3 futures / option pages override. */
    public void onVolumeUp() {
        super.increaseQuantity();
    }

    public void onVolumeDown() {
        super.decreaseQuantity();
    }

    /** The price steps (the +/- of the price) under the names the style-3 pages override. */
    @Override
    public void increasePrice() {
        onPriceUp();
    }

    @Override
    public void decreasePrice() {
        onPriceDown();
    }

    public void onPriceUp() {
        super.increasePrice();
    }

    public void onPriceDown() {
        super.decreasePrice();
    }

    /** Stops the item's pushes; the style-3 pages add their own channels under this name. */
    @Override
    public void stopQuoteUpdates() {
        unregisterQuote();
    }

    public void unregisterQuote() {
        super.stopQuoteUpdates();
    }

    /** initOrderViews under the name the style-3 futures / option pages use. */
    public void setupViews() {
        initOrderViews();
    }

    /** bindItemIdView under the name the style-3 futures / option pages override. */
    protected void setupViewsNoop() {
        bindItemView();
    }

    /** bindItemIdView under the name the style-3 option page overrides (by way of refreshItemView). */
    protected void bindItemView() {
        refreshItemView();
    }

    /** hookRow under the name the style-3 futures / option pages override. */
    protected boolean fillRowExtras(View row, TradeInfo order) {
        return hookRow(row, order);
    }

    // ---- the page state and hooks under the names the option order page (OptionOrderPage) uses

    /** Two legs (a spread) are ordered. */
    protected boolean isMult = false;
    /** The second leg's item of a two-leg order. */
    protected STKItem pendingItem;
    /** The broker the order is signed for (brokerId, set in onCreate). */
    protected String targetAccount = "";
    /** The product's quotes come under its "*" (whole-day) code. */
    protected boolean delayedQuote = false;
    /** The price kind: -1 none yet, 0 limit, 1 market, 2 range market. */
    protected int priceType = -1;
    protected com.drateto.widget.ActionDialog accountPopup;
    /** "Y": the product takes limit prices only. */
    protected String accountFlag = "N";
    /** The app's configuration (raw/config), set in onCreate. */
    protected java.util.Properties propertyLoader = new java.util.Properties();
    protected boolean hasSavedState = false;
    protected boolean measurePriceAlertShown = false;
    /** Which account initUserAccount loads (as initUserFlag). */
    protected int accountMode = 0;
    protected String[] allPriceTypeNames = new String[0];
    protected String[] limitOnlyPriceTypeNames = new String[0];
    protected String[] limitAndMarketPriceTypeNames = new String[0];
    /** The price bar the order is measured against (the page's priceSeekBar once bound). */
    protected com.drateto.trade.widget.PriceSeekBar orderMeasure;
    protected int requestId = -1;
    /** The trading-status texts of the item (null when none). */
    protected String[] statusTexts;
    protected TextView accountTitle;
    protected Button submitButton;
    protected boolean stockConnected = false;
    protected boolean reconnectPending = false;

    public void onQuantityUp() {
        increaseVolume();
    }

    public void onQuantityDown() {
        decreaseVolume();
    }

    /** bindItemIdView under the name the option page overrides. */
    protected void refreshItemView() {
        bindItemIdView();
    }

    /** postRows under the name the option page overrides. */
    protected void onPriceListUpdated(java.util.ArrayList<String[]> rows) {
        postRows(rows);
    }

    /** The page is left: its quote pushes stop. */
    public void onPageExit() {
        stopQuoteUpdates();
    }

    /** The page is shown again: its form is refreshed. */
    public void onPageRefresh() {
        onPageResume();
    }

    /** The submit button under the name the option page overrides: its checks, then the confirmation. */
    protected void submitOrder() {
        onConfirmClick();
    }

    public void updateBestFive() {
        refreshBestFive();
    }

    /** setupViews under the name the option page overrides; keeps the price bar as orderMeasure. */
    public void setupPage() {
        setupViews();
        orderMeasure = priceSeekBar;
        accountTitle = accountText;
        submitButton = confirmButton;
    }

    protected void resetSubmit() {
        resetConfirmState();
    }

    protected void showMessage(String message) {
        showAlert(message);
    }

    protected void showError(String message) {
        showAlert(message);
    }

    /** With no item the best five shows nothing. */
    protected void updateEmptyState(boolean empty) {
        if (empty) {
            clearBestFiveView();
        }
    }

    protected void applyOptionData(com.drateto.variable.object.OptionData data) {
        setOptionData(data);
    }

    protected int requestLookup(int index, String product) {
        return requestQuoteDetail(index, product);
    }

    /** The item's quote arrived: the form shows it. */
    protected void onItemLoaded() {
        refreshOrderForm();
    }

    protected void showCaNotice() {
        showCertMissing();
    }

    protected void verifyPassword() {
        startSafetyCheck();
    }

    protected void requestTradePassword() {
        showTradePasswordDialog();
    }

    /** Asks for the dynamic (one-time) password; once given it is kept with the user and the order goes on. */
    protected void requestDynamicPassword() {
        if (activity == null) {
            return;
        }
        final EditText input = new EditText(activity);
        input.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new android.app.AlertDialog.Builder(activity).setTitle(ACCInfo.translate("O_DYNAMIC_PWD"))
                .setView(input)
                .setPositiveButton(ACCInfo.translate("OK"), (d, w) -> {
                    String password = input.getText().toString().trim();
                    if (password.isEmpty()) {
                        showToastMessage(ACCInfo.translate("O_DYNAMIC_PWD_W"));
                        resetConfirmState();
                    } else {
                        UserInfo user = getOrderUser();
                        if (user != null) {
                            user.setDynamicPassword(password);
                        }
                        onPasswordVerified();
                    }
                })
                .setNegativeButton(ACCInfo.translate("CANCEL"), (d, w) -> resetConfirmState()).show();
    }

    /** buildSignSource under the name the option page uses: the raw data a random sign covers. */
    protected String buildRandomSign(int leg, String format) {
        return buildSignSource(leg, format);
    }

    /** Whether typing into the form is blocked (read-only pages, or while an order is confirmed). */
    protected boolean isInputBlocked() {
        return isReadOnly() || confirming;
    }

    protected void initCommonViews() {
        initOrderViews();
        if (orderMeasure == null) {
            orderMeasure = priceSeekBar;
        }
    }

    protected boolean isOrderBlocked() {
        return isOrderLocked();
    }

    protected void bindConfirmAccount(View confirmView, TradeInfo info) {
        fillAccountInfo(confirmView, info);
    }

    protected void bindConfirmExtra(View confirmView, TradeInfo info) {
        bindExtras(confirmView, info);
    }

    protected void bindConfirmHeader(View header) {
        fillLabels(header);
    }

    protected boolean confirmPriceValid(boolean valid) {
        return checkPriceValid(valid);
    }

    protected int queryTradingStatus(STKItem item, String code, String kind, com.drateto.network.TelegramCallback callback) {
        return querySession(item, code, kind, callback);
    }

    /** The alert for a price outside the item's limits; "" when the price is within them. */
    protected String getPriceAlert(String price) {
        return isPriceInLimit(price, "", "") ? "" : ACCInfo.translate("ORDER_MASURE_PRICE_ALERT_MSG");
    }

    /** Whether price is a number on the item's tick ladder. */
    protected boolean isNumericPrice(String price) {
        return checkPriceTick(price);
    }

    protected void resetExtraFields() {
        clearExtraInputs();
    }

    protected boolean isDelayedProduct(String product, String products) {
        return isStarItem(product, products);
    }

    protected void setupTradingTime(View form, boolean visible) {
        showTradingTimeOptions(form, visible);
    }

    /** The order list changed: the form's order figures are refreshed. */
    protected void onOrderListRefresh() {
        refreshOrderInfo();
    }

    /** The notices (the account's day-trade message) are shown afresh. */
    protected void refreshNotice() {
        updateDayTradeMessage(Boolean.FALSE);
    }

    /** The quote views (best five) are drawn afresh. */
    protected void refreshQuoteState() {
        refreshBestFive();
    }

    // ---- the same hooks under the names the two-leg option page (OptionOrderPage2) uses

    /** initOrderViews under the name the two-leg option page uses (the order buttons and fields). */
    protected void bindOrderButtons() {
        setupViews();
    }

    /** initPriceView under the name the two-leg option page overrides. */
    protected void bindPriceView() {
        initPriceView();
    }

    /** The confirm button under the name the two-leg option page overrides (by default submitOrder). */
    public void onSubmitClick() {
        submitOrder();
    }

    /** Sends the confirmed order (the option pages override it). */
    protected void submitOrderFlow() {
        placeOrder();
    }

    /** applyRowTheme under the name the two-leg option page uses. */
    protected void addExtraConfirmInfo(View confirmView, TradeInfo info) {
        applyRowTheme(confirmView, info);
    }

    /** fillRowExtras under the name the two-leg option page uses. */
    protected void onAccountSelectCheck(View confirmView, TradeInfo info) {
        fillRowExtras(confirmView, info);
    }

    /** fillRowDetails under the name the two-leg option page uses. */
    protected void styleRowPlaceholder(View form, TradeInfo info) {
        fillRowDetails(form, info);
    }

    /** restoreFromArgs under the name the style-3 futures / option pages override. */
    protected void onItemNamesSet(String[] data) {
        fillFromArgs(data);
    }

    /** restoreFromArgs under the name the style-3 option page overrides. */
    protected void fillFromArgs(String[] data) {
        restoreFromArgs(data);
    }

    /** The confirm view's header (account and item) the order is signed with. */
    protected View getHeaderView() {
        return headerView;
    }

    /** showCertMissing under the name the style-3 futures / option pages use. */
    protected void showCaDialog() {
        showCertMissing();
    }

    /** getStockProperty under the name the style-3 futures / option pages use. */
    protected String readItemFlag(STKItem item, String key) {
        return getStockProperty(item, key);
    }

    /** checkQuoteEnabled under the name the style-3 futures / option pages use. */
    protected boolean checkBestFiveFlag(String product, String products) {
        return checkQuoteEnabled(product, products);
    }

    /** bindExtras under the name the style-3 futures / option pages use (the confirm row). */
    protected void applyRowTheme(View confirmView, TradeInfo info) {
        bindExtras(confirmView, info);
    }

    /** applyExtraInfo under the name the style-3 futures / option pages use (the form into the order). */
    protected void fillRowDetails(View form, TradeInfo info) {
        applyExtraInfo(form, info);
    }

    /** The same helpers under the names the style-3 option page uses. */
    protected int queryMarketType(STKItem item, String code, String kind, com.drateto.network.TelegramCallback callback) {
        return requestProductInfo(item, code, kind, callback);
    }

    protected void showCaApply() {
        showCertMissing();
    }

    /** showCaApply under the name the stop-order page (v4) uses. */
    protected void showCaApplyHint() {
        showCaApply();
    }

    protected boolean isStarItem(String product, String products) {
        return checkQuoteEnabled(product, products);
    }

    protected void updateOptionData(com.drateto.variable.object.OptionData data) {
        setOptionData(data);
    }

    /** requestProductInfo under the name the style-3 futures / option pages use. */
    protected int requestStockInfo(STKItem item, String code, String kind, com.drateto.network.TelegramCallback callback) {
        return requestProductInfo(item, code, kind, callback);
    }

    @Override
    public void increaseQuantity() {
        increaseVolume();
    }

    @Override
    public void decreaseQuantity() {
        decreaseVolume();
    }

    /** The order's result (the trade server's answer). */
    protected void showOrderResult(AccountsObject result) {
        postAccountsResult(result);
    }

    /** Whether the form clears after an order (the page's setting ORDER_RESET). */
    protected boolean isClearAfterOrder() {
        return shouldResetAfterOrder();
    }

    /** Asks for the trade password before the order goes out. */
    protected void showTradePasswordDialog() {
        showTpwdInputDialog();
    }

    /** Asks for the password of the confirm mode, then sends. */
    protected void confirmWithPassword() {
        showTpwdInputDialog();
    }

    /** The order policy's check (rule 14): the password is asked for each order. */
    protected void startSafetyCheck() {
        showTpwdInputDialog();
    }

    /** The account needs a certificate the device does not hold. */
    protected void showCertMissing() {
        showAlert(ACCInfo.translate("SNP_CASIGN_MSG"));
        resetConfirmState();
    }

    /** Adds the account lines to a confirm view. */
    protected void fillAccountInfo(View confirmView, TradeInfo order) {
        applyExtraFields(confirmView, order);
    }

    /** Fills the labels of the confirm view (account, memo). */
    protected void fillLabels(View confirmView) {
        if (confirmView != null) {
            bindExtras(confirmView, tradeInfo);
        }
    }

    /** Shows the session choice (day / after hours) of the form when the product has both. */
    protected void showTradingTimeOptions(View form, boolean visible) {
        View group = form == null ? null : form.findViewById(com.dralavia.R.id.fo_trading_time_radiogroup);
        if (group != null) {
            group.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The session choice goes back to the day session. */
    protected void resetSessionOptions() {
        View form = view != null ? view : pageView;
        View group = form == null ? null : form.findViewById(com.dralavia.R.id.fo_trading_time_radiogroup);
        if (group instanceof android.widget.RadioGroup) {
            ((android.widget.RadioGroup) group).check(com.dralavia.R.id.fo_trading_time_regular);
        }
    }

    /** Shows the session choice for product (the after-hours products have one). */
    protected void updateSessionView(int session, String product) {
        showTradingTimeOptions(view != null ? view : pageView, afterHoursEnabled);
    }

    // ---- form helpers under the names the style-3 futures / option pages use

    /** updateSessionView under another name. */
    protected void setPriceSeekBarMode(int session, String product) {
        updateSessionView(session, product);
    }

    /** showTradingTimeOptions under another name: the session choice shows for after-hours products. */
    protected void setRowHighlight(View form, boolean afterHours) {
        showTradingTimeOptions(form, afterHours);
    }

    /** setRowHighlight under the name the style-3 option page uses. */
    protected void setStarMode(View form, boolean afterHours) {
        setRowHighlight(form, afterHours);
    }

    /**
     * The style-3 option page reloads a "*" (whole-day) item: the product's option chain is asked
     * for again (requestQuoteDetail, from page index), its GETOPTEX answer merged by the page.
     */
    protected void reloadItem(int index, String product) {
        requestQuoteDetail(index, product);
    }

    /** resetViews under the name the style-3 option page uses. */
    protected void resetExtraViews() {
        resetViews();
    }

    /** finishCreateView under another name: the end of building the form. */
    protected void registerLayoutListener() {
        finishCreateView();
    }

    /** After the form is reset: the memo is cleared and the session goes back to the day session. */
    protected void resetViews() {
        clearExtraInputs();
        resetSessionOptions();
    }

    /**
     * Writes the price field: a limit price's number, or a market kind's label ("市價"), which
     * leaves the price bar at its start.
     */
    protected void setPriceText(boolean market, StringBuffer text) {
        if (priceInput != null) {
            priceInput.setText(text == null ? "" : text.toString());
        }
        if (market && priceSeekBar != null) {
            priceSeekBar.reset();
        }
    }

    /** Writes item's starting price into field: the deal, else the reference price; "" without an item. */
    protected void fillPriceText(EditText field, STKItem item) {
        if (field == null) {
            return;
        }
        if (item == null) {
            field.setText("");
        } else if (item.deal != null && item.deal.length() > 0 && !"0".equals(item.deal)) {
            field.setText(item.deal);
        } else {
            field.setText(item.refPrice == null ? "" : item.refPrice);
        }
    }

    /** "--" for an empty value (a month without a deal yet). */
    protected String formatEmptyAsDash(String value) {
        return value == null || value.trim().isEmpty() ? "--" : value;
    }

    /** Enables the limit-up / limit-down choices of the price bar. */
    protected void setLimitStateEnabled(boolean enabled) {
        if (priceSeekBar != null) {
            priceSeekBar.setEnable(enabled);
        }
    }

    /** Asks the quote server for the session state of a product (requestProductInfo). */
    protected int querySession(STKItem item, String code, String kind, com.drateto.network.TelegramCallback callback) {
        return requestProductInfo(item, code, kind, callback);
    }

    /** Whether product is one of the comma-separated products. */
    protected boolean matchesSessionType(String product, String products) {
        return checkQuoteEnabled(product, products);
    }

    /** A property ("I_...") the quote server sent with item. */
    protected String getItemFlag(STKItem item, String key) {
        return getStockProperty(item, key);
    }

    /** An invalid price is refused with the empty-price message. */
    protected boolean checkPriceValid(boolean valid) {
        if (!valid) {
            showAlert(ACCInfo.translate("FO_P_EMPTY"));
            resetConfirmState();
        }
        return valid;
    }

    /** Whether price lies on the item's tick ladder (whole ticks from zero). */
    protected boolean checkPriceTick(String price) {
        try {
            java.math.BigDecimal p = new java.math.BigDecimal(price.trim());
            java.math.BigDecimal tick = com.drateto.trade.setup.TradeUtility.tickOf(currentItem, p, true);
            return p.remainder(tick).signum() == 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Writes a price (or the market-price text) into the price field; a market price is not editable. */
    protected void updatePriceText(boolean market, StringBuffer text) {
        if (priceInput == null) {
            return;
        }
        priceInput.setText(text.toString());
        priceInput.setEnabled(!market);
    }

    /** The price field is locked (a market price or handed-in data). */
    protected boolean isPriceLocked() {
        return priceMode != 0 || inputLocked;
    }

    /** Fills field with the item's default price: its deal, else its reference price. */
    protected void fillDefaultPrice(EditText field, STKItem item) {
        if (field == null || item == null) {
            return;
        }
        String deal = item.deal;
        field.setText(deal != null && !deal.isEmpty() && !"--".equals(deal) ? deal : item.yClose);
    }

    /** The text an order is signed over (queryRawData). */
    protected String buildSignSource(int leg, String format) {
        return queryRawData(leg, format);
    }
}
