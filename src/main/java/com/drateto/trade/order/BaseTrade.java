package com.drateto.trade.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.drateto.function.BaseFragment;
import com.drateto.network.PushListener;
import com.drateto.network.ServerSettings;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.PasswordPolicy;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.BestFiveOrderView;

import core.client.trade.R;

import java.util.Properties;

/**
 * Base of the order pages: they place orders for the signed-in user's current account through the
 * trade server. It keeps what every order page shares: the page view and its header, the item being
 * ordered, the price and quantity fields with the price bar and best-five view, the order being
 * built (tradeInfo), the user and account, the order policy, and the progress / alert / confirm
 * plumbing. A page supplies its content (inflateContent) and the order steps (confirmOrder, ...).
 */
public abstract class BaseTrade extends BaseFragment {

    /** Background colours (colour resources) of the page for a buy, a sell, or no side. */
    public static final int BACKGROUND_BUY = R.color.tradestock_background_buy;
    public static final int BACKGROUND_SELL = R.color.tradestock_background_sell;
    public static final int BACKGROUND_NONE = R.color.tradestock_background_none;
    public static final int BUY_BACKGROUND = BACKGROUND_BUY;
    public static final int SELL_BACKGROUND = BACKGROUND_SELL;
    public static final int NONE_BACKGROUND = BACKGROUND_NONE;

    /** What kind of order a page takes. */
    public enum PageOrderType {
        Stock, OddLot, Futures, Option, Overseas, SubBrokerage,
        /** the futures/options pages: the combined page, and options under the plural name */
        FuturesOptions, Options
    }

    /** The host activity; set first on attach so the page and its helpers can reach it. */
    protected Activity activity;
    protected ActionBar actionBar;
    protected IFunction functionHost;

    /** The page (what inflateContent returned) and the custom action bar view. */
    protected View pageView;
    protected View actionBarView;
    /** The confirm view shown in the order confirm dialog. */
    protected View confirmView;
    protected Button confirmButton;
    protected TextView accountText;
    protected ImageView instIcon;
    protected TextView itemNameText;
    protected TextView dayTradeText;
    protected ActionDialog confirmDialog;
    /** The list / choice dialog open on the page. */
    protected Dialog dialog;
    private ProgressDialog progressDialog;

    protected ACCInfo accInfo;
    protected UserGroup userGroup;
    protected UserInfo userInfo;
    protected int accountIndex;
    protected String brokerId = "";
    protected TradeUtility tradeUtility;
    protected TPLibAdapter libAdapter;
    /** Order policy of the signed-in user; null when none applies. */
    protected PasswordPolicy passwordPolicy;
    /** True while an order policy is in force (passwordPolicy set and enabled). */
    protected boolean secureMode;
    /** The trade server's order parameters (TPParameters) the stock order page reads. */
    protected com.drateto.securities.utility.TPParameters accountSettings =
            com.drateto.securities.utility.TPParameters.getInstance();
    /** Whether the account may day-trade (現股當沖); the day-trade line shows then. */
    protected boolean dayTradeEnabled;
    protected Properties labelProperties = new Properties();
    protected Properties paramProperties = new Properties();

    /** The item being ordered, or null before a lookup answered. */
    protected STKItem currentItem;
    protected EditText priceInput;
    protected EditText quantityInput;
    protected PriceSeekBar priceSeekBar;
    protected BestFiveOrderView bestFiveView;
    /** 0 gives the tick size, 1 steps the price up, 2 steps it down. */
    protected int priceMode;
    /** The order being built. */
    protected TradeInfo tradeInfo = new TradeInfo();
    /** Order data handed in by the page that jumped here (code, quantity, side, ...). */
    protected String[] jumpParams;
    /** Order data the order frame presets. */
    public String[] presetData;
    public boolean hasPresetData;
    /** True when the page is shown as a tab of NewOrderFrame. */
    public boolean inOrderFrame;
    protected Object backHandler;

    protected boolean inputLocked;
    protected boolean ordering;
    protected boolean confirming;
    protected boolean restoringState;
    protected boolean stockReady;
    protected boolean pushReady;
    protected String previousText = "";
    /** Id of the last telegram this page sent (PublishTelegram's request id). */
    protected int telegramHandle = -1;

    protected final Handler uiHandler = new Handler(Looper.getMainLooper());

    /** Pushed quotes of the item being ordered; a page reads them through onQuoteUpdate. */
    protected PushListener pushListener = new PushListener() {
        @Override
        public void onPushReceived(String channel, String key, byte[] data) {
            final STKItem item = currentItem;
            if (item == null || data == null) {
                return;
            }
            for (final STKItem pushed : com.drateto.telegram.parser.ParserTelegram.parse(
                    com.drateto.telegram.parser.ParserTelegram.ParserType.PUSH, data).items) {
                if (pushed.code == null || !pushed.code.equals(item.code)) {
                    continue;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentItem == item) {
                            onQuoteUpdate(pushed);
                        }
                    }
                });
            }
        }
    };

    /** Keeps the price bar in step with the typed price. */
    protected TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            movePriceBar();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
        try {
            actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        } catch (Exception e) {
            actionBar = null;
        }
        if (activity instanceof IFunction) {
            functionHost = (IFunction) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the page hears its channels' events (onTelegramEvent: onSubscribeEvent, onStatusChange, ...)
        pendingListener = true;
        if (activity == null) {
            activity = getActivity();
        }
        accInfo = ACCInfo.getInstance();
        userGroup = UserGroup.getInstance();
        tradeUtility = TradeUtility.getInstance();
        libAdapter = TPLibAdapter.getInstance();
        brokerId = accInfo.getBrokerCode() == null ? "" : accInfo.getBrokerCode();
        passwordPolicy = activity == null ? null : PasswordPolicy.load(activity);
        secureMode = passwordPolicy != null && passwordPolicy.isEnabled();
        if (activity != null) {
            labelProperties = loadProperties("label");
            paramProperties = loadProperties("param");
        }
    }

    private Properties loadProperties(String name) {
        Properties properties = new Properties();
        int id = activity.getResources().getIdentifier("trade_" + name, "raw", activity.getPackageName());
        if (id != 0) {
            try (java.io.InputStream in = activity.getResources().openRawResource(id)) {
                properties.load(new java.io.InputStreamReader(in, "UTF-8"));
            } catch (Exception e) {
                android.util.Log.w("BaseTrade", "trade_" + name + " not read", e);
            }
        }
        return properties;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        actionBarView = createActionBarView(inflater, container);
        View back = actionBarView.findViewById(R.id.trade_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }
        if (actionBar != null && !inOrderFrame) {
            actionBar.setCustomView(actionBarView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        pageView = inflateContent(inflater, container);
        if (pageView != null) {
            View button = pageView.findViewById(R.id.trade_confirm);
            if (button instanceof Button) {
                confirmButton = (Button) button;
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmOrder();
                    }
                });
            }
            View account = pageView.findViewById(R.id.trade_account);
            if (account instanceof TextView) {
                accountText = (TextView) account;
            }
            View icon = pageView.findViewById(R.id.trade_inst_icon);
            if (icon instanceof ImageView) {
                instIcon = (ImageView) icon;
            }
        }
        return pageView;
    }

    /** The page's action bar (title and back); pages with their own bar override it. */
    protected View createActionBarView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.trade_order_actionbar, null, false);
    }

    /**
     * The order data the order frame preset (a quote's order: SODATA / ODDDATA) goes to the
     * page's intake, setOrderData, once the page is shown; pages that read presetData themselves
     * (takesPresetData false) keep it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (hasPresetData && presetData != null && takesPresetData()) {
            hasPresetData = false;
            setOrderData(presetData);
        }
    }

    /** Whether onResume hands the frame's preset order to setOrderData: the stock and odd-lot pages. */
    protected boolean takesPresetData() {
        return getPageOrderType() == PageOrderType.Stock || getPageOrderType() == PageOrderType.OddLot;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopQuoteUpdates();
        hideProgress();
    }

    /**
     * The page content; pageView is what it returns. The base gives an empty container that a page
     * building its own view fills.
     */
    protected View inflateContent(LayoutInflater inflater, ViewGroup group) {
        return new android.widget.FrameLayout(inflater.getContext());
    }

    /**
     * Starts an order from the page's form: the base checks that an order may go and asks for the
     * trade password; onPasswordVerified goes on. Pages with their own checks override it.
     */
    public void confirmOrder() {
        if (canPlaceOrder()) {
            confirming = true;
            showTpwdDialog();
        }
    }

    /** What kind of order the page takes; stock unless a page says otherwise. */
    public PageOrderType getPageOrderType() {
        return PageOrderType.Stock;
    }

    /**
     * Looks the item up by its code. The base keeps the code as jump data, so the page's next
     * lookup fills the form with it.
     */
    public void queryStock(String stockNo) {
        jumpParams = new String[] { stockNo };
        inputLocked = true;
        previousText = stockNo;
    }

    /** The function type the page reports to the host (1 stock, 2 futures, 3 sub-brokerage). */
    public int getFunctionType() {
        PageOrderType type = getPageOrderType();
        if (type == PageOrderType.Futures || type == PageOrderType.Option || type == PageOrderType.Overseas
                || type == PageOrderType.FuturesOptions || type == PageOrderType.Options) {
            return 2;
        }
        return type == PageOrderType.SubBrokerage ? 3 : 1;
    }

    public void setBackHandler(Object backHandler) {
        this.backHandler = backHandler;
    }

    /** The signed-in user the order is for, or null when nobody is signed in. */
    protected UserInfo getOrderUser() {
        return UserGroup.getInstance().getCurrentUser();
    }

    /** The account the order is for (a stock page's: the user's securities account, market key 0; else the user's current account), or null. */
    protected UserDetailInfo getOrderAccount() {
        UserInfo user = getOrderUser();
        return user == null ? null : getPageOrderType() == PageOrderType.Stock ? user.getAccount(0) : user.getAccount();
    }

    /**
     * The user at the given index of the signed-in users (the current user when index is out of
     * range); type 0 is the securities side.
     */
    protected UserInfo getUserInfo(int index, int type) {
        UserGroup group = UserGroup.getInstance();
        java.util.List<UserInfo> users = group.getUsers();
        if (index >= 0 && index < users.size()) {
            return users.get(index);
        }
        return group.getCurrentUser();
    }

    /** Sends an order telegram to the trade server; returns the request id, negative when not sent. */
    protected int sendOrder(String request, TelegramCallback callback) {
        return PublishTelegram.getInstance().send(ServerSettings.TRADE_CHANNEL, request, callback);
    }

    /** Writes the account of the order into the page header. */
    protected void initHeaderView() {
        if (accountText == null) {
            return;
        }
        UserDetailInfo account = getOrderAccount();
        accountText.setText(account == null ? ACCInfo.translate("CAN_NOT_GET_ACCOUNTS") : account.getAccount());
    }

    public void showProgress(final String message) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setCancelable(false);
                }
                progressDialog.setMessage(message);
                if (!progressDialog.isShowing() && !activity.isFinishing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void hideProgress() {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void showAlert(final String message) {
        if (activity == null || TextUtils.isEmpty(message)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    new AlertDialog.Builder(activity).setMessage(message)
                            .setPositiveButton(ACCInfo.translate("OK"), null).show();
                }
            }
        });
    }

    public void showToastMessage(final String message) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Shows the answer of an order (its message, or "done"). */
    protected void postAccountsResult(AccountsObject result) {
        hideProgress();
        String message = result == null ? null : result.getData();
        showAlert(TextUtils.isEmpty(message) ? ACCInfo.translate("O_DONE") : message);
        resetConfirmState();
    }

    /** Asks for leaving the page (the order can't go on); OK goes back. */
    protected void showExitDialog() {
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(ACCInfo.translate("O_EXIT"))
                .setPositiveButton(ACCInfo.translate("OK"), (d, w) -> activity.onBackPressed())
                .setNegativeButton(ACCInfo.translate("CANCEL"), null).show();
    }

    /**
     * Asks for the trade password and goes on with onPasswordVerified when the one typed is the
     * user's sign-in password (which the order pages check it against); the order carries it.
     */
    protected void showTpwdDialog() {
        showTpwdInputDialog();
    }

    protected void showTpwdInputDialog() {
        if (activity == null) {
            return;
        }
        final EditText input = new EditText(activity);
        input.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(activity).setTitle(ACCInfo.translate("O_TPPWD"))
                .setView(input)
                .setPositiveButton(ACCInfo.translate("OK"), (d, w) -> {
                    UserInfo user = userInfo != null ? userInfo : getOrderUser();
                    if (input.getText().length() == 0) {
                        showToastMessage(ACCInfo.translate("O_TPPWD_W"));
                        resetConfirmState();
                    } else if (user == null || !user.getLoginPassword().equals(input.getText().toString().trim())) {
                        showToastMessage("\u4ea4\u6613\u5bc6\u78bc\u932f\u8aa4");
                        resetConfirmState();
                    } else {
                        tradeInfo.setTradePassword(input.getText().toString().trim());
                        onPasswordVerified();
                    }
                })
                .setNegativeButton(ACCInfo.translate("CANCEL"), (d, w) -> resetConfirmState()).show();
    }

    /**
     * Goes on with the order once the password step passed. Pages that send the order override it;
     * the base ends the confirm round.
     */
    public void onPasswordVerified() {
        hideProgress();
        resetConfirmState();
    }

    /** Ends a confirm round: the next tap on confirm starts a new one. */
    protected void resetConfirmState() {
        confirming = false;
        ordering = false;
    }

    /** Clears the form after an order or an account change. */
    protected void resetPage() {
        currentItem = null;
        jumpParams = null;
        if (priceInput != null) {
            priceInput.setText("");
        }
        if (quantityInput != null) {
            quantityInput.setText("");
        }
        resetConfirmState();
        refreshOrderForm();
    }

    /** Redraws the order form from currentItem. */
    protected void refreshOrderForm() {
        if (itemNameText != null) {
            itemNameText.setText(currentItem == null || currentItem.name == null ? "" : currentItem.name);
        }
        refreshBestFive();
    }

    /**
     * Redraws the header (account), the item's name and the price bar after a lookup; the code
     * field's tag, which the order sends, becomes the looked-up item's code.
     */
    protected void refreshOrderInfo() {
        initHeaderView();
        if (itemNameText != null && currentItem != null) {
            itemNameText.setText(currentItem.name == null ? "" : currentItem.name);
        }
        View codeField = pageView == null || currentItem == null ? null : pageView.findViewById(R.id.ET_ITEMID_INPUT);
        if (codeField != null) {
            codeField.setTag(currentItem.code != null ? currentItem.code : currentItem.code);
        }
        refreshPriceView();
    }

    /** Redraws the best-five view with currentItem. */
    protected void refreshBestFive() {
        if (bestFiveView != null) {
            bestFiveView.setItemData(currentItem);
            bestFiveView.invalidate();
        }
    }

    /** Moves the price bar to the typed price. */
    protected void refreshPriceView() {
        movePriceBar();
    }

    /**
     * The price bar follows the typed price (the price watcher's work, apart from refreshPriceView,
     * which the style-2 stock page gives its own meaning: putting the kept price back).
     */
    private void movePriceBar() {
        if (priceSeekBar != null && priceInput != null && currentItem != null) {
            String text = priceInput.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                priceSeekBar.setPrice(text);
            }
        }
    }

    public void syncSeekBar() {
        refreshPriceView();
    }

    /** Subscribes the pushed quote of currentItem. */
    protected void subscribePush() {
        com.drateto.variable.object.PushManager manager = com.drateto.variable.object.PushManager.getInstance();
        if (!manager.isRegistered(pushListener)) {
            manager.addListener(pushListener);
        }
    }

    /** Stops the pushed quote of the page. */
    public void stopQuoteUpdates() {
        com.drateto.variable.object.PushManager manager = com.drateto.variable.object.PushManager.getInstance();
        if (manager.isRegistered(pushListener)) {
            manager.removeListener(pushListener);
        }
    }

    /** A pushed quote of currentItem; pages merge it and redraw. */
    public void onQuoteUpdate(STKItem stock) {
        if (currentItem != null && stock != null && stock.deal != null) {
            currentItem.deal = stock.deal;
            refreshBestFive();
        }
    }

    /** A channel event (connected, ready) of the telegram service. */
    protected void onSubscribeEvent(TelegramEvent event) {
    }

    @Override
    protected void onTelegramEvent(TelegramEvent event) {
        super.onTelegramEvent(event);
        onSubscribeEvent(event);
    }

    /** The item code typed into the page was committed (keyboard done / focus left). */
    protected void commitItemInput() {
    }

    /** Re-opens the page with the given order data (null: the form as it stands). */
    protected void reloadOrder(String[] data) {
        if (data != null) {
            resetPage();
            jumpParams = data.clone();
            inputLocked = true;
            if (data.length > 0 && !TextUtils.isEmpty(data[0])) {
                queryStock(data[0]);
            }
            jumpParams = data.clone();
        }
    }

    /**
     * Order data handed in by the order frame (a query row, a quote action): the page is re-opened
     * with it; null keeps the form as it stands.
     */
    protected void setOrderData(String[] data) {
        reloadOrder(data);
    }

    /** A query page forwarded a row as text (fields separated by ','): the page takes it as order data. */
    protected void applyForwardData(String text) {
        if (!TextUtils.isEmpty(text)) {
            setOrderData(text.split(",", -1));
        }
    }

    /** The account of the page changed. */
    protected void onAccountChanged() {
        initHeaderView();
    }

    protected void initPriceView() {
        refreshPriceView();
    }

    /** Shows the day-trade message of the account: always, or only for day-trade items. */
    protected void updateDayTradeMessage(Boolean showAll) {
        updateDayTradeText(showAll != null && showAll, "");
    }

    protected void updateDayTradeText(boolean visible, String text) {
        if (dayTradeText != null) {
            dayTradeText.setVisibility(visible && !TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
            dayTradeText.setText(text);
        }
    }

    /** The order form may be sent (a user is signed in and no order is on its way). */
    protected boolean canPlaceOrder() {
        if (userInfo == null) {
            userInfo = getOrderUser();
        }
        if (userInfo == null) {
            showAlert(ACCInfo.translate("CAN_NOT_GET_ACCOUNTS"));
            return false;
        }
        return !confirming;
    }

    /** True while an order of this page is being sent. */
    protected boolean isOrderLocked() {
        return confirming && telegramHandle >= 0;
    }

    /** Whether the form clears after an order (setting "ORDER_RESET" of the page's parameters). */
    protected boolean shouldResetAfterOrder() {
        return "Y".equals(paramProperties.getProperty("ORDER_RESET", "N"));
    }

    /** True right after the back key, when focus changes must not raise alerts. */
    protected boolean isBackPressed() {
        return getActivity() == null || getActivity().isFinishing();
    }

    /** Accounts of the special kinds "A" / "B" (proxy accounts) take other form rules. */
    protected boolean isSpecialAccountA() {
        UserDetailInfo account = getOrderAccount();
        return account != null && "A".equals(account.getMarketType());
    }

    protected boolean isSpecialAccountB() {
        UserDetailInfo account = getOrderAccount();
        return account != null && "B".equals(account.getMarketType());
    }

    /**
     * The raw data an order signs: the values of the named fields (comma separated: ACCOUNT, CODE,
     * SIDE, PRICE, QTY, TIME, BROKER) of the order in tradeInfo, joined by '|'; leg is the order's
     * leg (0 the first; the second leg's side and price for a spread).
     */
    protected String queryRawData(int leg, String fields) {
        StringBuilder raw = new StringBuilder();
        for (String field : fields.split(",")) {
            String name = field.trim();
            String value;
            switch (name) {
                case "ACCOUNT":
                    UserDetailInfo account = getOrderAccount();
                    value = account == null ? "" : account.getAccount();
                    break;
                case "CODE":
                    value = tradeInfo.getItemCode();
                    break;
                case "SIDE":
                    value = leg == 0 ? tradeInfo.getBsFlag() : tradeInfo.getBsFlag2();
                    break;
                case "PRICE":
                    value = leg == 0 ? tradeInfo.getPriceValue() : tradeInfo.getPriceText2();
                    break;
                case "QTY":
                    value = leg == 0 ? tradeInfo.getQuantity() : tradeInfo.getVolume2();
                    break;
                case "TIME":
                    value = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US).format(new java.util.Date());
                    break;
                case "BROKER":
                    value = brokerId;
                    break;
                default:
                    value = "";
                    break;
            }
            if (raw.length() > 0) {
                raw.append('|');
            }
            raw.append(value == null ? "" : value);
        }
        return raw.toString();
    }

    /** html as a page with the style sheet css. */
    protected String wrapHtml(String css, String html) {
        return "<html><head><meta charset=\"utf-8\"><style>" + (css == null ? "" : css) + "</style></head><body>"
                + (html == null ? "" : html) + "</body></html>";
    }

    /** Writes the order's account into the header view (its trade_account text). */
    protected void showAccountInfo(View header) {
        View view = header == null ? null : header.findViewById(R.id.trade_account);
        UserDetailInfo account = getOrderAccount();
        if (view instanceof TextView && account != null) {
            ((TextView) view).setText(account.getAccount());
        }
    }

    /** The style sheet the order pages' HTML texts are shown with. */
    protected String loadStyleSheet() {
        return "body{color:#FFFFFF;background-color:#000000;font-size:16px;}";
    }

    public void increasePrice() {
        priceMode = 1;
    }

    public void decreasePrice() {
        priceMode = 2;
    }

    public void increaseQuantity() {
        stepQuantity(1);
    }

    public void decreaseQuantity() {
        stepQuantity(-1);
    }

    private void stepQuantity(int step) {
        if (quantityInput == null) {
            return;
        }
        int value;
        try {
            value = Integer.parseInt(quantityInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            value = 0;
        }
        quantityInput.setText(String.valueOf(Math.max(1, value + step)));
    }

    /**
     * Repeats a step while the button is held: a "+" / "-" image button of price (Price_In /
     * Price_Dec) or quantity (IV_VOL_ADD / IV_VOL_DEC); a touch on the background only ends it.
     */
    public class StepTouchListener implements View.OnTouchListener {
        private Runnable repeat;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if ("background".equals(v.getTag())) {
                stop();
                return false;
            }
            if (action == MotionEvent.ACTION_DOWN) {
                final int id = v.getId();
                stop();
                repeat = new Runnable() {
                    @Override
                    public void run() {
                        step(id);
                        uiHandler.postDelayed(this, 150);
                    }
                };
                step(id);
                uiHandler.postDelayed(repeat, 500);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                stop();
            }
            return false;
        }

        private void stop() {
            if (repeat != null) {
                uiHandler.removeCallbacks(repeat);
                repeat = null;
            }
        }

        private void step(int id) {
            if (id == R.id.Price_In) {
                increasePrice();
            } else if (id == R.id.Price_Dec) {
                decreasePrice();
            } else if (id == R.id.IV_VOL_ADD) {
                increaseQuantity();
            } else if (id == R.id.IV_VOL_DEC) {
                decreaseQuantity();
            } else {
                stepOther(id);
            }
        }
    }

    /** A step button of a page's own form (other ids than Price_In / Price_Dec / IV_VOL_*); true when id is one. */
    protected boolean stepOther(int id) {
        return false;
    }

    /** Steps the price up on each touch of the price bar's "+". */
    public class IncreaseTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                increasePrice();
            }
            return false;
        }
    }

    /** IncreaseTouchListener under the name the futures pages use. */
    public class PriceAddTouchListener extends IncreaseTouchListener {
    }

    /** DecreaseTouchListener under the name the futures pages use. */
    public class PriceDecTouchListener extends DecreaseTouchListener {
    }

    /** Steps the price down on each touch of the price bar's "-". */
    public class DecreaseTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                decreasePrice();
            }
            return false;
        }
    }

    /** The step listener under the name the futures/options pages use (price and volume +/-). */
    public class StepButtonListener extends StepTouchListener {
    }
}
