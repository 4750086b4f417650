package com.drateto.trade.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountStyle;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TelegramBuilder2;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.AppUtils;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramDataFactory;
import com.drateto.trade.widget.KeyboardListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;

import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.function.ViewIds;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Hashtable;

public class StockOrderPage extends BaseTrade  implements TelegramCallback, KeyboardListener {

    protected StockEditText stockInput;
    protected ViewGroup container;
    protected RadioGroup payTypeGroup;
    protected LinearLayout errorLayout;
    protected String dayTradeFlag;
    protected boolean alertEnabled;
    protected String[] codeList;
    protected Hashtable<String, String> extraParams;
    protected boolean checkedFlag;
    protected String accountNo = "";
    protected boolean isWarnStock = false;
    protected boolean hasLoan = false;
    public boolean enableLimitCheck = false;
    protected boolean isRetryPending = false;
    protected boolean isBlocked = false;

    protected Hashtable<String, String> allocationHtml;
    protected Hashtable<String, String> allocationHtmlAlt;
    protected String lastMessage = "";
    protected boolean codeEdited = false;
    protected boolean changeClicked = false;
    private View.OnFocusChangeListener focusListener;

    protected View.OnClickListener secSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentItem.sections != null) {
                String[] sections = getSectionNames(1);

                // Set up the AlertDialog builder
                AlertDialog.Builder builder = new AlertDialog.Builder(StockOrderPage.this.activity);
                builder.setTitle(ACCInfo.translate("MSG_SEC"))
                        .setItems(sections, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TextView tv_sec = (TextView) StockOrderPage.this.pageView.findViewById(ViewIds.TV_Sec);
                                // Column 0 of the chosen section is kept as lastMessage, while
                                // column 1 is what the view displays.
                                lastMessage = currentItem.sections[which][0];
                                if (tv_sec != null) {
                                    tv_sec.setText(currentItem.sections[which][1]);
                                }
                            }
                        })
                        .show();


            }
        }
    };

    // Moves the price onto the tick grid in the current price direction (1 = up, 2 = down).
    private String adjustPrice(String price, boolean in) {
        TickInfoUtil tickUtil = TickInfoUtil.getInstance();
        TickInfo tickInfo = tickUtil.getTickInfo(currentItem.code, currentItem.marketType, currentItem.marketType + currentItem.stockType, price, in);
        if (tickInfo == null) {
            return price;
        }
        // Price must be a plain decimal string here, because BigDecimal throws
        // NumberFormatException on anything else. When no tick info exists, the price is returned
        // unparsed.
        BigDecimal priceValue = new BigDecimal(price);
        BigDecimal tickValue = new BigDecimal(tickInfo.tick);
        // The remainder decides the direction of the snap. With tick 0.05 and price 10.03 the
        // remainder is 0.03, so up gives 10.00 + 0.05 = 10.05 and down gives 10.00. With price
        // 10.05 the remainder is zero, so up gives 10.10 and down gives 10.00.
        BigDecimal remainderValue = priceValue.remainder(tickValue);
        // A zero remainder may print as "0" or with zero decimals such as "0.00", and the pattern
        // accepts both forms.
        boolean isMultiple = remainderValue.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$");

        // At the upper bound an up move returns the price untouched. Any priceMode other than 1 or
        // 2 also returns the input unchanged.
        if (priceMode == 1) {
            if (tickInfo.isUpperBound(price)) {
                return price;
            }
            if (!isMultiple) {
                priceValue = priceValue.subtract(remainderValue);
            }
            return priceValue.add(tickValue).toPlainString();
        }
        // At the lower bound a down move leaves the price as it is.
        if (priceMode == 2 && !tickInfo.isLowerBound(price)) {
            if (!isMultiple) {
                return priceValue.subtract(remainderValue).toPlainString();
            } else {
                return priceValue.subtract(tickValue).toPlainString();
            }
        }

        return price;
    }

    // Checks whether the server time lies strictly between the two HHmm times of today.
    private boolean isInTradingWindow(String checkCode, String serverTime) {
        String nowTime = AppUtils.formatDateTime(PushManager.getInstance().getServerTime());
        String year, month, day, hourStr, minuteStr, hourStrE, minuteStrE;
        year = month = day = hourStr = minuteStr = hourStrE = minuteStrE = null;
        boolean allow = true;
        Calendar beforeTime = Calendar.getInstance();
        Calendar afterTime = Calendar.getInstance();
        Calendar timeNow = Calendar.getInstance();
        // The date fields are filled only when the formatted server time has exactly 14
        // characters. Both bounds below parse them, so a four-character bound requires this branch
        // to have run.
        if (nowTime.length() == 14) {
            year = nowTime.substring(0, 4);
            month = nowTime.substring(4, 6);
            day = nowTime.substring(6, 8);
            hourStr = nowTime.substring(8, 10);
            minuteStr = nowTime.substring(10, 12);
            timeNow.set(Calendar.YEAR, Integer.parseInt(year));
            timeNow.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            timeNow.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            timeNow.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourStr));
            timeNow.set(Calendar.MINUTE, Integer.parseInt(minuteStr));
            timeNow.set(Calendar.MILLISECOND, 0);
            timeNow.set(Calendar.SECOND, 0);
        }

        // A bound that is not exactly four characters keeps the device clock from
        // Calendar.getInstance(), including its seconds and milliseconds.
        if (checkCode.length() == 4) {
            hourStr = checkCode.substring(0, 2);
            minuteStr = checkCode.substring(2, 4);
            beforeTime.set(Calendar.YEAR, Integer.parseInt(year));
            beforeTime.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            beforeTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            beforeTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourStr));
            beforeTime.set(Calendar.MINUTE, Integer.parseInt(minuteStr));
            beforeTime.set(Calendar.SECOND, 0);
            beforeTime.set(Calendar.MILLISECOND, 0);
        }

        if (serverTime.length() == 4) {
            hourStrE = serverTime.substring(0, 2);
            minuteStrE = serverTime.substring(2, 4);
            afterTime.set(Calendar.YEAR, Integer.parseInt(year));
            afterTime.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            afterTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            afterTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourStrE));
            afterTime.set(Calendar.MINUTE, Integer.parseInt(minuteStrE));
            afterTime.set(Calendar.SECOND, 0);
            afterTime.set(Calendar.MILLISECOND, 0);
        }

        // Both ends are exclusive. With bounds "0900" and "1330", a time of 09:00 gives false and
        // 09:01 gives true.
        if (!(timeNow.after(beforeTime) && timeNow.before(afterTime)))
            allow = false;

        return allow;
    }

    @Override
    public void onItemUpdated(STKItem item) {
        // The update is merged into the current item before the price list is read, so the list
        // reflects the merged data.
        StockItemUtil.mergeItem(currentItem, item);
        onPriceListUpdated(currentItem.priceList);
        messageHandler3.sendEmptyMessage(0);
    }

    protected void queryLoanStock(String quantity, String discountCode) {
        if (currentItem == null || isBlocked)
            return;
        showProgress("取得融資券資料中...");
        String secureType = "0";
        UserInfo userGroup1 = userGroup.getUserInfo();
        // The secure type is "1" only when secure mode is on and the password policy is enabled.
        // In every other case it stays "0".
        if (secureMode && passwordPolicy.isEnabled()) {
            secureType = "1";
        } else if (secureMode && !passwordPolicy.isEnabled()) {
            secureType = "0";
        }
        String telegram = TelegramBuilder2.buildMarginQuery(userGroup1.getUserId(), userGroup1.getUserName(), userGroup1.getCurrentAccount().getBranchId(), userGroup1.getCurrentAccount().getAccountId(),
                currentItem.code, userGroup1.getIdNumber(), quantity, discountCode, GlobalConfig.getAppCode(),
                ACCInfo.getInstance().getPhoneIp(), DeviceInfo.deviceId, PropertyLoader.getVersion(), StockOrderPage.this.brokerId, secureType);
        // The return value of send is stored in noSelection.
        this.noSelection = PublishTelegram.getInstance().send("p", "TP_SERVER", StockOrderPage.loadStyleSheet(), telegram, this);
        // Further loan queries return early until a response clears this flag. In this class it is
        // cleared only on an error response and in the W3007 branch.
        this.isBlocked = true;
    }

    protected void refreshPriceView() {
        this.priceInput.setText(this.pageSubtitle);
        // The first keyword that matches sets the tag and color. If none matches, both keep their
        // previous values.
        if (this.pageSubtitle.contains("漲停")) {
            this.priceInput.setTextColor(Color.RED);
            this.priceInput.setTag("#9");
        } else if (this.pageSubtitle.contains("跌停")) {
            this.priceInput.setTag("#1");
            this.priceInput.setTextColor(0xff006600);
        } else if (this.pageSubtitle.contains("定價")) {
            this.priceInput.setTag("#3");
            this.priceInput.setTextColor(Color.WHITE);
        } else if (this.pageSubtitle.contains("平盤")) {
            this.priceInput.setTag("#5");
            this.priceInput.setTextColor(Color.WHITE);
        } else if (this.pageSubtitle.contains("市價")) {
            this.priceInput.setTag("M");
            this.priceInput.setTextColor(Color.WHITE);
        }

        this.quantityInput.setText(this.pageKey);
        this.quantityInput.setSelection(this.quantityInput.getText().length());
        // The subtitle and key are consumed here, so a second call without new values writes empty
        // text.
        this.pageSubtitle = "";
        this.pageKey = "";
    }

    @Override
    public void onKeyboardDismiss(boolean handled) {
        // While the error layout is showing, a dismissed keyboard never starts validation.
        if (this.errorLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (handled) {
            validateAndConfirm();
        }
    }

    protected void queryStockInfo() {
        if (currentItem == null) {
            return;
        }
        UserInfo userGroup1 = userGroup.getUserInfo();
        String telegram = TelegramBuilder2.buildTradeQuery(userGroup1, tradeInfo, GlobalConfig.getAppCode(), DeviceInfo.deviceId, PropertyLoader.getVersion(), StockOrderPage.this.brokerId);
        this.noSelection = PublishTelegram.getInstance().send("p", "TP_SERVER", StockOrderPage.loadStyleSheet(), telegram, this);
    }

    protected void setupSellView() {
        if (this.secureMode && this.passwordPolicy.isFlagSet(0)) {
            this.pageView.findViewById(ViewIds.so_layout_firstsell).setVisibility(View.GONE);
            ((RadioGroup) this.pageView.findViewById(ViewIds.SO_SRG_BS)).clearCheck();
            ((RadioButton) this.pageView.findViewById(ViewIds.s_rb_buy)).setChecked(false);
            ((RadioButton) this.pageView.findViewById(ViewIds.s_rb_sell)).setChecked(false);
            this.pageView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.BACKGROUND_NONE));
        } else {
            setBuySellSide(StockOrderPage.getDefaultSide());
        }
    }

    @Override
    public void onTelegramResult(TelegramResponse response) {
        // A failed response releases the block and the confirm state, so the user can retry. The
        // alert is skipped when the message is empty.
        if (response.statusCode != 0 || response.errorCode != 0) {
            if (response.message != null && response.message.length() > 0) {
                showAlert(response.message);
            }
            this.isBlocked = false;
            hideProgress();
            resetConfirmState();
            return;
        }

        TPTelegramData TPData = TelegramDataFactory.createTelegram(this.activity, response);

        switch (TPData.funcID) {
            case "GETSTK": {
                ParseResult telegramParser = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.decode(response.content));
                STKItem stkItem = null;
                if (telegramParser.items != null && !telegramParser.items.isEmpty()) {
                    stkItem = telegramParser.items.get(0);
                }

                // Only market types 01, 02 and 06 are accepted, and stock type ZZ is excluded,
                // before the item replaces the current one.
                if (stkItem != null && stkItem.marketType != null && stkItem.stockType != null && !stkItem.stockType.equals("ZZ") &&
                        (stkItem.marketType.equals("01") || stkItem.marketType.equals("02") || stkItem.marketType.equals("06"))) {
                    currentItem = new STKItem();
                    currentItem = telegramParser.items.get(0);
                } else {
                    // A rejected item that carries no error message gets the generic unavailable
                    // alert. The handler then returns before any of the follow-up queries.
                    if (stkItem == null || stkItem.errorMessage == null) {
                        showAlert(ACCInfo.translate("O_STOCK_UNAVAILBLE"));
                        hideProgress();
                        return;
                    }
                    // The no-product text comes from labelProperties, and the built-in text is the
                    // fallback. A match passes the typed code to message 7 and clears the current
                    // item.
                    if (stkItem.errorMessage.contains(this.labelProperties.getProperty("NO_PRODUCT", "無此商品"))) {
                        Message msg = new Message();
                        msg.what = 7;
                        msg.obj = this.stockInput.getText().toString();
                        messageHandler3.sendMessage(msg);
                        currentItem = null;
                    } else {
                        showToastMessage(stkItem.errorMessage);
                    }

                    hideProgress();
                }

                if (currentItem != null && currentItem.warningMessage != null && !currentItem.warningMessage.equals("")) {
                    showAlert(currentItem.warningMessage);
                }

                if (currentItem != null && currentItem.errorMessage == null) {
                    checkedFlag = handleSpecialOrder();
                    boolean notAvailable = false;
                    if (!tpParameters.getAllowedMarkets().contains(currentItem.marketType)) {
                        showAlert(ACCInfo.translate("O_STOCK_UNAVAILBLE"));
                        notAvailable = true;
                    }

                    if (getRestriction() != null) {
                        if (AccountStyle.isRestricted(currentItem.marketType + currentItem.stockType)) {
                            showAlert(ACCInfo.translate("O_STOCK_UNAVAILBLE"));
                        }
                        notAvailable = true;
                    }

                    // Breaking here skips the loan flag, the warning-stock lookup and the
                    // accountNo update, and goes straight to the final hideProgress.
                    if (notAvailable) {
                        break;
                    }

                    this.hasLoan = isType3();
                    messageHandler3.sendEmptyMessage(2);

                    // The quote is requested only when the special-order check did not already
                    // take over, and only for the loan or ticket pay type.
                    if (!checkedFlag && (payTypeGroup.getCheckedRadioButtonId() == ViewIds.RB_PayLoan || payTypeGroup.getCheckedRadioButtonId() == ViewIds.RB_PayTicket)) {
                        requestQuote2();
                    }

                    hideProgress();
                }

                // Message 12 is sent for a loan stock or when a stock message is due. A quote
                // refresh happens only when the stock has no loan.
                if (this.hasLoan && !checkedFlag) {
                    this.messageHandler3.sendEmptyMessage(12);
                } else if (!checkedFlag && shouldShowStockMsg()) {
                    this.messageHandler3.sendEmptyMessage(12);
                } else if (!this.hasLoan) {
                    onQuoteRefresh();
                }

                if (TPParameters.getInstance().getWarningStocks() != null && TPParameters.getInstance().getWarningStocks().containsKey(currentItem.marketType)) {
                    isWarnStock = true;
                } else {
                    isWarnStock = false;
                }

                if (paramProperties.containsKey("GET_STOCK_WARNING") && paramProperties.getProperty("GET_STOCK_WARNING").equals("Y")) {
                    UserInfo userGroup1 = userGroup.getUserInfo();
                    String telegram = TelegramBuilder2.buildStockWarningQuery(userGroup1, currentItem.code, GlobalConfig.getAppCode(),
                            DeviceInfo.deviceId, PropertyLoader.getVersion(), StockOrderPage.this.brokerId);

                    PublishTelegram.getInstance().send("p", "TP_SERVER", StockOrderPage.loadStyleSheet(),
                            telegram, this);
                }

                this.changeClicked = false;
                if (currentItem != null && currentItem.code != null) {
                    // accountNo takes the stock code, or stays empty when no item is loaded.
                    accountNo = currentItem.code;
                } else {
                    accountNo = "";
                }
                break;
            }
            case "WARN": {
                // The check code is compared only when both the reply and the stored value are
                // non-empty. On a mismatch the stored code is cleared and message 15 is sent. The
                // early return skips the final hideProgress, so it is called here.
                if (!TextUtils.isEmpty(TPData.checkCode) && !TextUtils.isEmpty(ServerCHKCODE) && !TPData.checkCode.equals(ServerCHKCODE)) {
                    ServerCHKCODE = "";
                    hideProgress();
                    resetConfirmState();
                    messageHandler3.sendEmptyMessage(15);
                    return;
                }
                this.extraParams = (Hashtable<String, String>) TPData.tp;
                messageHandler3.sendEmptyMessage(14);
            }
                break;
            case "W3007": {
                if (!TextUtils.isEmpty(TPData.checkCode) && !TextUtils.isEmpty(ServerCHKCODE) && !TPData.checkCode.equals(ServerCHKCODE)) {
                    ServerCHKCODE = "";
                    this.isBlocked = false;
                    hideProgress();
                    resetConfirmState();
                    messageHandler3.sendEmptyMessage(15);
                    return;
                }
                this.isBlocked = false;
                alertEnabled = !TextUtils.isEmpty((CharSequence) ((Hashtable) TPData.tp).get("ALERT"));

                // In confirm mode 3 with the box checked, the reply goes to the alternate table
                // and message 8. Otherwise it goes to allocationHtml.
                if (tpParameters.getConfirmMode() == 3 && isCheckBoxChecked()) {
                    allocationHtmlAlt = (Hashtable<String, String>) TPData.tp;
                    messageHandler3.sendEmptyMessage(8);
                } else {
                    allocationHtml = (Hashtable<String, String>) TPData.tp;
                    if (isEstimateCost) {
                        if (!(allocationHtml.get("FINANCE") == null || allocationHtml.get("FINANCE").equals("")))
                            Double.parseDouble(allocationHtml.get("FINANCE"));

                        if (!(allocationHtml.get("BEARISH") == null || allocationHtml.get("BEARISH").equals("")))
                            Double.parseDouble(allocationHtml.get("BEARISH"));

                        if (allocationHtml.get("STOP_FINANCE") != null)
                            allocationHtml.get("STOP_FINANCE").contains("Y");

                        if (allocationHtml.get("STOP_BEARISH") != null)
                            allocationHtml.get("STOP_BEARISH").contains("Y");

                        if (allocationHtml.get("SIMPLE") != null)
                            allocationHtml.get("SIMPLE").contains("查無資券");
                    }

                    // The retry flag is one-shot. It turns this reply into message 4 and is reset,
                    // so later replies send message 1.
                    if (isRetryPending) {
                        isRetryPending = false;
                        messageHandler3.sendEmptyMessage(4);
                    } else {
                        messageHandler3.sendEmptyMessage(1);
                    }
                }
            }
                break;
            case "W1000": {
                if (TPData.tp != null) {
                    Message msg = new Message();
                    msg.obj = TPData.tp;
                    msg.what = 17;
                    messageHandler3.sendMessage(msg);
                }
            }
                break;
            case "W1001":
            case "W1101": {
                AccountsObject orderResult = (AccountsObject) TPData.tp;

                // Precedence is result data, then the code list, then a message, then an empty
                // result. Every branch except the code-list one also dispatches a follow-up query.
                if (orderResult.getResultData() != null) {
                    if (Properties.getInstance().useResultHandler) {
                        messageHandler3.sendMessage(messageHandler3.obtainMessage(5, orderResult.getResultData()));
                    } else {
                        showOrderResult(orderResult, true);
                        dispatchQuery();
                    }
                } else if (orderResult.getCodes() != null) {
                    codeList = orderResult.getCodes();
                    messageHandler3.sendMessage(messageHandler3.obtainMessage(3, orderResult));
                } else if (!TextUtils.isEmpty(orderResult.getMessage())) {
                    messageHandler3.sendMessage(messageHandler3.obtainMessage(16, orderResult.getMessage()));
                    dispatchQuery();
                } else {
                    showOrderResult(orderResult, false);
                    dispatchQuery();
                }

                // Every order reply reinstalls the focus listener and turns off the limit check,
                // whichever branch ran.
                this.stockInput.setOnFocusChangeListener(this.focusListener);
                this.enableLimitCheck = false;
            }
                break;
            case "W4001": {
                if (!TextUtils.isEmpty(TPData.checkCode) && !TextUtils.isEmpty(ServerCHKCODE) && !TPData.checkCode.equals(ServerCHKCODE)) {
                    ServerCHKCODE = "";
                    hideProgress();
                    resetConfirmState();
                    messageHandler3.sendEmptyMessage(15);
                    return;
                }
                this.extraParams = (Hashtable<String, String>) TPData.tp;
                messageHandler3.sendEmptyMessage(10);
            }
                break;
            default:
                System.out.print("so Trade TPData.funcID : " + TPData.funcID);
        }
        hideProgress();
    }
}
