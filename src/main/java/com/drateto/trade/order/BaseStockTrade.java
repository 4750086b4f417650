package com.drateto.trade.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.loginflow.LoginHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.PasswordPolicy;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.SecurityUtils;
import com.drateto.variable.object.STKItem;

/**
 * What the stock order page (StockOrderPage) takes from its base on top of BaseTrade2: the form's
 * state (saved code / price / volume, the channels' readiness, the submit guard), the order policy
 * under the names the page reads it (safetyConfig, orderPreset), the refresh steps its message
 * handler runs, and the broker's switches (ACCInfo) the page asks through static names.
 */
public abstract class BaseStockTrade extends BaseTrade2 {

    /** The page's form and its action bar (rootView is pageView, titleView the action bar view). */
    protected View rootView;
    protected View titleView;
    /** The title text of the action bar (tv_function_title). */
    protected TextView titleText;
    protected TextView stockNameText;
    /** The day-trade line of the form (TV_DATTRADE). */
    protected TextView datTradeText;

    /** The code, price and volume saved with the page (IDCODE, oldPrice, oldVol). */
    protected String pageTitle = "";
    protected String pageSubtitle = "";
    protected String pageKey = "";
    protected String oldVolume = "";
    /** A code to load once the current lookup is done. */
    protected String pendingCode;
    /** Order data another page returned (request 100, "sodata"). */
    protected String[] soData;
    /** The check code the trade server answered with (compared with the TP data's). */
    protected String ServerCHKCODE = "";
    /** The push key the page subscribed, "" when none. */
    protected String subscribedKey = "";
    /** Which signed-in user the page starts with (initUserAccount's flag). */
    protected int autoRefresh = 0;
    protected int maxPriceRows = 5;
    protected boolean hasFocus;
    protected boolean submitting;
    protected boolean quoteServerReady;
    protected boolean pushServerReady;
    /** Whether the sell-first (現股當沖先賣) flag of the order is on. */
    protected boolean sellFirst;
    /** Whether the order condition (ROD / IOC / FOK) may be chosen. */
    protected boolean conditionEnabled = true;
    /** Broker switches: the cost estimate of a buy and the ETF price limit warning. */
    protected boolean isEstimateCost;
    protected boolean isFirst_ETF_limit;
    /** The order policy in force (secure mode) under the names the page reads it by. */
    protected boolean isSecureMode;
    protected PasswordPolicy safetyConfig;
    protected PasswordPolicy orderPreset;
    /** The item's detail answer, dropped on reset. */
    protected STKItem stockDetail;
    protected final AccountSession accountSession = new AccountSession();

    /** The signed-in session: its login id and whether it is a plain (not a proxy) account. */
    public class AccountSession {
        public boolean isNormalMode() {
            return !isSpecialAccountA() && !isSpecialAccountB();
        }

        public String getLoginId() {
            String id = LoginHelper.getLoginId();
            if (TextUtils.isEmpty(id) && userInfo != null) {
                id = userInfo.getId();
            }
            return id == null ? "" : id;
        }

        /** The server the session's orders go to (the broker's). */
        public String getTelegramTarget() {
            return accInfo.loadStyleSheet();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSecureMode = secureMode;
        safetyConfig = passwordPolicy;
        orderPreset = passwordPolicy;
        isEstimateCost = accInfo.isEstimateCost;
        isFirst_ETF_limit = accInfo.isFirst_ETF_limit;
    }

    @Override
    protected View inflateContent(LayoutInflater inflater, ViewGroup group) {
        View content = super.inflateContent(inflater, group);
        rootView = content;
        return content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = super.onCreateView(inflater, container, savedInstanceState);
        rootView = page;
        titleView = actionBarView;
        View title = actionBarView == null ? null : actionBarView.findViewById(com.dralavia.R.id.tv_function_title);
        titleText = title instanceof TextView ? (TextView) title : new TextView(inflater.getContext());
        return page;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    /** A page this one started answered (request code, result, its data). */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && data.hasExtra("sodata")) {
            soData = data.getStringArrayExtra("sodata");
        }
    }

    /** Loads the item of the code into the form (the page looks it up). */
    public void loadStock(String code) {
        queryStock(code);
    }

    /** Binds the form's views; the page binds its own on top. */
    protected void bindViews() {
        initOrderViews();
    }

    /** Binds the item field and the rest of the form. */
    protected void initStockInput() {
        bindViews();
    }

    protected void applyPendingCode() {
        String code = pendingCode;
        pendingCode = null;
        if (!TextUtils.isEmpty(code)) {
            loadStock(code);
        }
    }

    /** Shows the price field as the price type asks: editable only for a limit price. */
    public void applyPriceTypeStyle() {
        if (priceInput != null) {
            Object tag = priceInput.getTag();
            boolean limit = tag == null || "M1".equals(tag);
            priceInput.setTextColor(limit ? Color.WHITE : Color.YELLOW);
        }
    }

    /** Stops listening to the item (quote pushes). */
    public void detachListeners() {
        stopQuoteUpdates();
        unregisterQuote();
    }

    /** The order type the form is set to can't be ordered now. */
    protected boolean isBlockedOrderType() {
        return isOrderBlocked();
    }

    /** The typed amount changed: the price bar follows it. */
    protected void onAmountChanged() {
        refreshPriceView();
    }

    protected void refreshExtraInfo() {
        refreshNotice();
    }

    protected void refreshOrderInfoView() {
        refreshOrderInfo();
    }

    protected void refreshQuoteView() {
        refreshBestFive();
    }

    protected void refreshTradeView() {
        refreshOrderForm();
    }

    /** Sets (or clears) the sell-first flag of the order. */
    protected void refreshSellState(boolean sellFirst) {
        this.sellFirst = sellFirst;
        tradeInfo.setSellFirstFlag(sellFirst ? "Y" : "N");
    }

    /**
     * The view is built: the name view the page found (stockNameText) is the one its order reads
     * and clears as itemNameText.
     */
    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (itemNameText == null) {
            itemNameText = stockNameText;
        }
    }

    /** Writes the item's name into the form. */
    protected void updateStockInfo() {
        if (stockNameText != null && currentItem != null) {
            stockNameText.setText(currentItem.name == null ? currentItem.code : currentItem.name);
        }
        SectionTable.sections = currentItem == null ? null : currentItem.sections;
    }

    /** Writes the account line of the form again. */
    protected void updateOrderHint() {
        initHeaderView();
    }

    /** The form takes input again. */
    protected void unlockInput() {
        inputLocked = false;
        if (priceInput != null) {
            priceInput.setEnabled(true);
        }
        if (quantityInput != null) {
            quantityInput.setEnabled(true);
        }
    }

    /** A market price (true) leaves the price field read-only. */
    protected void updatePriceMode(boolean market) {
        if (priceInput != null) {
            priceInput.setFocusable(!market);
            priceInput.setFocusableInTouchMode(!market);
        }
    }

    protected void setConditionEnabled(boolean enabled) {
        conditionEnabled = enabled;
    }

    /** The item has a status message to show. */
    protected boolean shouldShowStatus() {
        return currentItem != null && !TextUtils.isEmpty(currentItem.statusMessage);
    }

    protected void showDayTradeHint(boolean visible, String text) {
        updateDayTradeText(visible, text);
        if (datTradeText != null) {
            datTradeText.setVisibility(visible && !TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
            datTradeText.setText(text);
        }
    }

    protected void showInfoMessage(String message) {
        showJumpOrderDialog(message);
    }

    /** The order answer's message, asked before the page goes on (StockOrderPage's own dialog). */
    protected abstract void showJumpOrderDialog(String message);

    protected void showPasswordInput() {
        showTpwdInputDialog();
    }

    protected void requestPassword() {
        showTpwdDialog();
    }

    protected void validateAndConfirm() {
        confirmOrder();
    }

    /** The price field holds a price tag (market, limit up / down) instead of a number. */
    protected boolean isSpecialPrice(EditText field) {
        if (field == null) {
            return false;
        }
        String text = field.getText().toString().trim();
        return !text.isEmpty() && !isNumber(text);
    }

    /**
     * A price tag is exempt from the amount limit when it has no price to be checked at: emerging
     * (market "06") items and items without limit prices.
     */
    protected boolean allowSpecialPriceAmount() {
        return currentItem == null || "06".equals(currentItem.marketType) || TextUtils.isEmpty(limitUp(currentItem));
    }

    /** The price a tag stands for: limit up (#9), limit down (#1), reference (#3, #5), else the last deal. */
    protected String toActualPrice(String tag) {
        if (currentItem == null) {
            return "0";
        }
        String price;
        if (tag != null && (tag.contains("漲停") || tag.equals("#9"))) {
            price = limitUp(currentItem);
        } else if (tag != null && (tag.contains("跌停") || tag.equals("#1"))) {
            price = !TextUtils.isEmpty(currentItem.orderDownPrice) ? currentItem.orderDownPrice : currentItem.downPrice;
        } else if (tag != null && (tag.contains("定價") || tag.contains("平盤") || tag.equals("#3") || tag.equals("#5"))) {
            price = !TextUtils.isEmpty(currentItem.orderRefPrice) ? currentItem.orderRefPrice : currentItem.refPrice;
        } else {
            price = currentItem.deal;
        }
        return isNumber(price) ? price : "0";
    }

    private static String limitUp(STKItem item) {
        return !TextUtils.isEmpty(item.orderUpPrice) ? item.orderUpPrice : item.upPrice;
    }

    /** The policy's limits (15 quantity per order, 16 amount per order in 10000s). */
    protected boolean checkOrderLimits(String price, String quantity, boolean isShare) {
        if (!isSecureMode || safetyConfig == null || !isNumber(quantity)) {
            return true;
        }
        float unit = currentItem != null && isNumber(currentItem.lotSize) ? Float.parseFloat(currentItem.lotSize) : 1000f;
        float lots = Float.parseFloat(quantity) / (isShare ? unit : 1f);
        if (safetyConfig.hasRule(15)) {
            String limit = safetyConfig.getRuleLimit(15, "0");
            if (!limit.equals("0") && isNumber(limit) && lots > Float.parseFloat(limit)) {
                showAlert(accInfo.formatMessage("ORDERSAFTY_UNIT_OVER_RESTRICT", limit));
                return false;
            }
        }
        if (safetyConfig.hasRule(16)) {
            String limit = safetyConfig.getRuleLimit(16, "0");
            String actual = isNumber(price) ? price : toActualPrice(price);
            if (!limit.equals("0") && isNumber(limit)
                    && Float.parseFloat(actual) * lots * unit > Float.parseFloat(limit) * 10000f) {
                showAlert(accInfo.formatMessage("ORDERSAFTY_AMOUNT_OVER_RESTRICT", limit));
                return false;
            }
        }
        return true;
    }

    /** A price that may go: a number above zero or a price tag. */
    protected boolean checkPriceInput(String price) {
        if (TextUtils.isEmpty(price)) {
            showAlert(ACCInfo.translate("O_PRICE_EMPTY"));
            return false;
        }
        if (isNumber(price)) {
            return Float.parseFloat(price) > 0;
        }
        return true;
    }

    /** null when the price is well formed, else the message saying why not. */
    protected String validatePriceFormat(String price) {
        if (TextUtils.isEmpty(price)) {
            return ACCInfo.translate("O_PRICE_EMPTY");
        }
        if (!isNumber(price)) {
            return null;
        }
        int dot = price.indexOf('.');
        if (dot >= 0 && price.length() - dot - 1 > 4) {
            return ACCInfo.translate("O_PRICE_FORMAT");
        }
        return Float.parseFloat(price) > 0 ? null : ACCInfo.translate("O_PRICE_FORMAT");
    }

    /** The certificate check before an order (when the broker asks for it). */
    protected boolean verifyCaCode() {
        if (!accInfo.isFeatureOn("ORDER_CA_CHECK", false) || activity == null || userInfo == null) {
            return true;
        }
        if (!SecurityUtils.isCaValid(activity, brokerId, userInfo.getUserId())) {
            showAlert(ACCInfo.translate("CA_NOT_FOUND"));
            return false;
        }
        return true;
    }

    /** An item the exchange marks (warning, or status message). */
    protected boolean isAbnormalItem(STKItem item) {
        return item != null && (!TextUtils.isEmpty(item.warningMessage) || !TextUtils.isEmpty(item.statusMessage));
    }

    /** The order summary with the side words coloured (buy red, sell green). */
    protected CharSequence highlightOrderSummary(String summary) {
        SpannableStringBuilder text = new SpannableStringBuilder(summary == null ? "" : summary);
        String plain = text.toString();
        for (int i = 0; i < plain.length(); i++) {
            char c = plain.charAt(i);
            if (c == '買' || c == '賣') {
                text.setSpan(new ForegroundColorSpan(c == '買' ? Color.RED : Color.GREEN), i, i + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    /** The mark the name of a marked item gets in the confirm. */
    protected String getMarkText() {
        return getLabel("SO_MARK_TEXT", "(處置)");
    }

    /** The markets the account may not order (null when none is restricted). */
    protected String getRestriction() {
        String restricted = paramProperties.getProperty("RESTRICTED_MARKETS");
        return TextUtils.isEmpty(restricted) ? null : restricted;
    }

    /** Clears what the last order left (the order being built). */
    protected void onPageReset() {
        tradeInfo = new TradeInfo();
        sellFirst = false;
        soData = null;
    }

    protected void refreshPriceList() {
        clearPriceList();
    }

    /** The confirm round ended (sent, refused or cancelled): the page is no longer submitting. */
    @Override
    protected void resetConfirmState() {
        super.resetConfirmState();
        submitting = false;
    }

    /** No request is waited for any more. */
    protected void resetRequestState() {
        telegramHandle = -1;
        telegramId = -1;
        submitting = false;
        resetSubmit();
    }

    protected boolean isDealPriceHintEnabled() {
        return accInfo.isFeatureOn("ORDER_DEAL_PRICE_HINT", false);
    }

    protected boolean isPriceDeviationCheckEnabled() {
        return accInfo.isFeatureOn("ORDER_PRICE_DEVIATION", true);
    }

    protected boolean isMarkFlagEnabled() {
        return accInfo.isFeatureOn("STOCK_MARK_FLAG", false);
    }

    protected boolean isShowRecommendBroker() {
        return accInfo.isFeatureOn("STOCK_RECOMMEND_BROKER", false);
    }

    protected boolean isShowCostEstimate() {
        return accInfo.isStockCostEstimate();
    }

    protected boolean isPostResultMode() {
        return accInfo.isOrderResultPageEnabled();
    }

    // ---- broker switches the page asks through static names

    public static String formatMessage(String key, String arg) {
        return ACCInfo.getInstance().formatMessage(key, arg);
    }

    public static String formatMessageWithArgs(String key, String arg0, String arg1) {
        return ACCInfo.getInstance().formatMessageWithArgs(key, arg0, arg1);
    }

    public static String getDefaultSide() {
        return ACCInfo.getInstance().getDefaultSide();
    }

    public static String getLabel(String key, String def) {
        return ACCInfo.getInstance().getMessage(key, def);
    }

    public static boolean hasSellStockForRepayment() {
        return ACCInfo.getInstance().hasSellStockForRepayment();
    }

    public static boolean useNowBuyLabel() {
        return ACCInfo.getInstance().isStockNowBuyLabel();
    }

    public static boolean useNowSellLabel() {
        return ACCInfo.getInstance().isStockNowSell();
    }

    /** The order page shows the report buttons (entrust / deal / modify). */
    public static boolean hideKeyboard() {
        return ACCInfo.getInstance().showFuncButtons();
    }

    public static boolean isBatchOrderMode() {
        return ACCInfo.getInstance().isFeatureOn("STOCK_BATCH_ORDER", false);
    }

    public static boolean isRemarkEnabled() {
        return ACCInfo.getInstance().isFeatureOn("STOCK_REMARK", false);
    }

    public static boolean isStatusIconEnabled() {
        return ACCInfo.getInstance().isFeatureOn("STOCK_STATUS_ICON", true);
    }

    protected static boolean isNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            Float.parseFloat(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Runs before a confirm starts from a chosen item (secure mode): the last confirm round ends. */
    protected void onPreConfirm() {
        resetConfirmState();
    }

    /** The trade password field changed; the order takes what was typed. */
    public void onTpwdChanged(String entered) {
        tradeInfo.setTradePassword(entered == null ? "" : entered);
    }

    /** Enables or disables the confirm button of the form. */
    protected void setTradeEnabled(Boolean enable) {
        if (confirmButton != null) {
            confirmButton.setEnabled(enable != null && enable);
        }
    }

    /** The item's price rows arrived with its quote: they are drawn. */
    protected void updatePriceRows(java.util.ArrayList<String[]> rows) {
        if (rows != null) {
            updatePriceList(rows);
        }
    }

    /** The form's share (odd-lot) mode is set from its radio buttons again. */
    protected void updateShareMode() {
        refreshOrderForm();
    }

    /** updateShareMode after a change that was not the user's (false) or was (true). */
    protected void updateShareMode(boolean byUser) {
        updateShareMode();
    }

    /** The position of the checked trade type button within its group (-1 when none). */
    public int getTradeTypeIndex(int checkedId) {
        View checked = pageView == null ? null : pageView.findViewById(checkedId);
        if (checked == null || !(checked.getParent() instanceof ViewGroup)) {
            return -1;
        }
        return ((ViewGroup) checked.getParent()).indexOfChild(checked);
    }
}
