package com.drateto.trade.order;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.telegram.request.RequestBuilder;
import app.core.trade.R;
import app.trade.setup.ActionDispatcher;
import com.drateto.finance.sqlite.util.CryptoUtil;
import com.drateto.finance.sqlite.util.DebugLog;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.AppUtils;
import com.drateto.securities.utility.FileUtil;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.setup.OrderSettings;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.StockEditText;
import com.drateto.trade.widget.StockInputListener;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.dialog.DialogHelper;
import java.util.Hashtable;

public class StockOrderPage extends BaseTrade implements TelegramCallback, StockInputListener {

    protected StockEditText stockInput;
    protected OrderSettings orderSettings;

    protected Hashtable<String, String> allocationHtml;
    protected Hashtable<String, String> allocationHtmlAlt;

    protected TextView unitLabel;
    protected TextView limitLabel;
    protected CustomGetPriceSpinner priceFetchButton;

    protected String accountNo = "";

    protected String[] codeList;

    protected boolean buyPending = false;
    protected boolean isSplitDeal = false;

    protected boolean alertShown = false;
    public boolean enableLimitCheck = false;
    protected String lastMessage = "";
    protected boolean autoRefresh2 = true;

    protected String confirmSecId;
    protected DratetoCheckBox autoCheckBox;

    protected boolean checkedFlag;
    protected String etfName;

    /**
     * Reads one column of the section table.
     *
     * @param labelColumn 1 for the second column, anything else for the first
     * @return the values of that column, one per section
     */
    protected String[] getSectionNames(int labelColumn) {
        // SectionTable.sections must be non-null. When labelColumn is 1, every row needs at least
        // two entries.
        String[] labels = new String[SectionTable.sections.length];
        for (int index = 0; index < SectionTable.sections.length; ++index) {
            labels[index] = (labelColumn == 1) ? SectionTable.sections[index][1] : SectionTable.sections[index][0];
        }
        return labels;
    }

    protected boolean validatePrice(CharSequence input) {
        boolean passed = isPriceOnTick(input.toString());
        if (!passed) {
            showAlert(accInfo.translateMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }
        return passed;
    }

    @Override
    public void applyPriceTypeStyle() {
        super.applyPriceTypeStyle();

        if (priceInput != null && priceInput.getText().length() > 0) {
            String priceText = priceInput.getText().toString();
            // Branch order matters: the first marker found wins, so text holding several markers
            // is styled by the earliest branch. Empty text keeps whatever styling super applied.
            if (priceText.contains("\u8dcc\u505c")) {
                // Colours are ARGB ints: -16751104 is 0xFF006600, -1 is opaque white and -65536 is
                // opaque red.
                priceInput.setTextColor(-16751104);
                priceInput.setTag("#1");
            } else if (priceText.contains("\u5e73\u76e4")) {
                priceInput.setTextColor(-1);
                priceInput.setTag("#5");
            } else if (priceText.contains("\u6f32\u505c")) {
                priceInput.setTextColor(-65536);
                priceInput.setTag("#9");
            } else if (priceText.contains("\u5b9a\u50f9")) {
                // The text is reset to exactly the marker, and onPriceChanged depends on that
                // because it compares this marker with equals rather than contains.
                priceInput.setText("\u5b9a\u50f9");
                priceInput.setTextColor(-1);
                priceInput.setTag("#3");
                priceInput.setEnabled(false);
            } else if (priceText.contains("\u5e02\u50f9")) {
                priceInput.setText("\u5e02\u50f9");
                priceInput.setTextColor(-1);
                priceInput.setTag("M");
                priceInput.setEnabled(false);
                if (pageView != null && pageView.findViewById(R.id.s_rb_price_type2) != null) {
                    ((RadioButton) pageView.findViewById(R.id.s_rb_price_type2)).setChecked(true);
                }
            } else {
                priceInput.setEnabled(true);
                priceInput.setTextColor(-1);
                priceInput.setTag("M1");
            }
        }
    }

    /**
     * @return define the default order type enum for stock page
     */
    @Override
    public BaseTrade.PageOrderType getDefaultOrderType() {
        return BaseTrade.PageOrderType.Stock;
    }

    /* Populate the page for a specific instrument. */
    public void loadStock(String securityNo) {
        loadStockInfo(securityNo, true);
    }


    /* Capture current form inputs before process death for later restoration. */

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);

        // State keys are "IDCODE", "oldPrice" and "oldVol". Saving also copies the price and
        // volume into pageSubtitle and oldVolume.
        if (stockInput != null && (stockInput.getTag() != null)) {
            outState.putString("IDCODE", stockInput.getTag().toString());
        }

        if (priceInput != null) {
            pageSubtitle = priceInput.getText().toString();
            outState.putString("oldPrice", pageSubtitle);
        }

        if (quantityInput != null) {
            oldVolume = quantityInput.getText().toString();
            outState.putString("oldVol", oldVolume);
        }
    }


    @Override
    public void onTpwdChanged(String entered) {
        if (userInfo == null) {
            showAlert(ACCInfo.translate("CAN_NOT_GET_ACCOUNTS"));
            return;
        }

        // An empty id shows an alert and loads nothing.
        if (entered.equals("")) {
            showAlert(ACCInfo.translate("O_STKID_W"));
            return;
        }

        loadStock(entered);
    }

    protected boolean isSpecialAccountType() {
        // This overwrites the userInfo field with the current user. Only stop types "2" and "3"
        // count.
        userInfo = userGroup.getCurrentUser();
        String stopType = userInfo.getScUDI().isFoStop();
        return stopType.equals("2") || stopType.equals("3");
    }

    public void loadStockInfo(String stockNo, boolean forceReload) {

        setLoanText(null);
        allocationHtml = null;
        allocationHtmlAlt = null;

        // Only a forced reload clears the pending-buy and split-deal flags. Otherwise the current
        // values are kept, and the UI is reapplied to match them.
        this.buyPending = forceReload ? false : buyPending;
        this.isSplitDeal = forceReload ? false : isSplitDeal;
        setFirstSellVisible(forceReload ? false : buyPending);
        onSharingChanged(forceReload ? false : isSplitDeal);

        showProgress(ACCInfo.translate("STOCK_INFO_LOAD"));
        // The quote listener is dropped before the new query, so pushes for the previous
        // instrument stop being handled. subscribeQuote adds it back.
        if (PushManager.getInstance().hasListener(quoteHandlerListener)) {
            PushManager.getInstance().removeListener(quoteHandlerListener);
        }

        // The reply arrives through this object's TelegramCallback, and the request handle is kept
        // in noSelection.
        noSelection = PublishTelegram.getInstance().send(
                "S",
                RequestBuilder.getInstance().buildStockQuery(stockNo)
                , this);

        previousText = stockNo;

        if (stockInput != null) {
            PropertyLoader.hideSoftInput(activity, stockInput);
        }

    }

    @Override
    public void onPageResume() {
        super.onPageResume();

        // The deferred refresh queries pageTitle once, and then the flag is cleared.
        if (pendingRefresh) {
            noSelection = PublishTelegram.getInstance().send(
                    "S",
                    RequestBuilder.getInstance().buildStockQuery(pageTitle)
                    , this);
            pendingRefresh = false;
        }
    }

    /**
     * Prompts the user with additional account confirmations before sending an order.
     */
    protected void showConfirmDialog(final AccountsObject accounts) {
        if (codeList != null) {
            // codeList[0] must look like "message:accept,secId;cancel,key". For example "Go
            // on?:Yes,A1;No,N0" gives message "Go on?", button labels "Yes" and "No", and
            // confirmSecId "A1". An extra colon in the message shifts the parts, and a missing
            // ':', ';' or ',' throws ArrayIndexOutOfBoundsException.
            String[] parts = codeList[0].split(":");
            String message = parts[0];
            String[] buttonInfo = parts[1].split(";");

            String[] acceptInfo = buttonInfo[0].split(",");
            String mpos = acceptInfo[0];
            confirmSecId = acceptInfo[1];

            String[] cancelInfo = buttonInfo[1].split(",");
            String cancelText = cancelInfo[0];
            String cancelKey = cancelInfo[1];

            new AlertDialog.Builder(activity)
                    .setTitle("\u78ba\u8a8d\u8a0a\u606f")
                    .setMessage(message)
                    .setPositiveButton(mpos, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // confirmSecId is a field, so this reads the value from the most
                            // recent dialog. If the accounts hold no link function for it, the
                            // dialog closes and nothing is sent.
                            if (accounts.hasLinkFunc(confirmSecId)) {
                                showProgress("\u59d4\u8a17\u55ae\u9001\u51fa\u8655\u7406\u4e2d...");
                                noSelection = PublishTelegram.getInstance().sendTo(
                                        "p", "TP_SERVER", accInfo.getServerId(), (String) accounts.getLinkFunc().get(confirmSecId), StockOrderPage.this);
                                PushManager.getInstance().removeListener(quoteHandlerListener);
                            }
                        }
                    })
                    .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            resetConfirmState();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    protected boolean clearPendingFlag(boolean enableFlag) {
        // This can only clear autoRefresh2, never set it, and it always returns true.
        if (!enableFlag) {
            autoRefresh2 = false;
        }
        return true;
    }

    protected boolean isEtfPriceLimit() {
        if (orderSettings.isEtfLimit() || accInfo.isFirst_ETF_limit) {
            if (currentItem != null) {
                // Four conditions must all hold: the setting is on, the limit-up starts with
                // "9999" or "9995", the limit-down is exactly "0.01", and the market type is "01"
                // or "02". For example, up "9999.95", down "0.01", market "01" gives true.
                if ((currentItem.upPrice.startsWith("9999") || currentItem.upPrice.startsWith("9995")) && currentItem.downPrice.equals("0.01") && (currentItem.marketType.equals("01") || currentItem.marketType.equals("02"))) {
                    return true;
                }
            }
        }

        return false;
    }

    protected void setPriceTypeEnabled(boolean enable) {
        // The sense is inverted: true disables the second price-type button, and false enables it.
        if (enable) {
            ((RadioButton) pageView.findViewById(R.id.s_rb_price_type2)).setEnabled(false);
        } else {
            ((RadioButton) pageView.findViewById(R.id.s_rb_price_type2)).setEnabled(true);
        }
    }

    @Override
    public void onPasswordVerified() {

        showProgress(ACCInfo.translate("ORDER_PROCESSING"));

        // The confirm button is disabled first so it cannot be tapped again while the order is
        // built. Every early return below must re-enable it through resetConfirmState.
        confirmButton.setEnabled(false);

        if (enableLimitCheck) {
            tradeInfo.setLimitCheck("Y");
        }
        // The order body is built before the key fallback and the MP check, so those checks only
        // decide whether the request is sent.
        submitOrder2();

        if (TextUtils.isEmpty(userInfo.getKey())) {
            // An empty key falls back to the first user's key.
            userInfo.setKey(userGroup.getUser(0).getKey());
        }

        // An empty MP aborts with a toast. The confirm state is restored, and nothing is sent.
        if (userInfo.getMP().equals("")) {
            ToastUtil.show(activity, ACCInfo.translate("O_USERPWD_W"));
            resetConfirmState();
            hideProgress();
            return;
        }

        sendOrderRequest();
    }

    protected void setupSectionSpinner() {
        LinearLayout sectionLayout = (LinearLayout) pageView.findViewById(R.id.Layout_SEC);

        if (accInfo.isSectionEnabled()) {
            String sectionName = "";
            String[] codes;

            if (SectionTable.sections != null) {
                String[] names = getSectionNames(1);
                codes = getSectionNames(0);

                String sectionKey = ACCInfo.translate("ORDER_EM_SEC");
                // If the translation is empty, the first section is used, and sections must then
                // be non-empty. Otherwise the first name containing the key is used. With no
                // match, the label stays empty and lastMessage keeps its old value.
                if (sectionKey.length() == 0) {
                    sectionName = names[0];
                    lastMessage = codes[0];
                } else {
                    for (int index = 0; index < names.length; index++) {
                        if (sectionKey.length() > 0) {
                            if (names[index].contains(sectionKey)) {
                                sectionName = names[index];
                                lastMessage = codes[index];
                                break;
                            }
                        }
                    }
                }
            }

            if (sectionLayout != null) {
                sectionLayout.setVisibility(View.VISIBLE);
                TextView secLabel = (TextView) pageView.findViewById(R.id.TV_Sec);
                if (secLabel != null)
                    secLabel.setText(sectionName);

                Button selectButton = (Button) pageView.findViewById(R.id.But_SelectSEC);
                if (selectButton != null)
                    selectButton.setOnClickListener(secSelectListener);
            }
        }
        else {
            if (sectionLayout != null) {
                sectionLayout.setVisibility(View.GONE);
            }
        }
    }

    protected boolean isTagValid(EditText field) {
        // The tag must be set whenever the field has text.
        return field != null && !field.getText().toString().isEmpty() && isSpecialPriceTag(field.getTag().toString());
    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The price is set first so the seek bar and limit label read the new value.
            setLimitDownPrice();

            priceSeekBar.refresh();
            updateLimitLabel(false);
        }
    };

    /* Moves the price seek bar to the typed or chosen price. */

    @Override
    public void onPriceChanged() {
        String displayPrice = priceInput.getText().toString();
        String securityPrice = displayPrice;

        if (currentItem != null) {
            // Marker text is replaced by the matching quote price. Any other text is taken as a
            // typed price and retagged "M1", as applyPriceTypeStyle does.
            if (displayPrice.equals("\u5b9a\u50f9")) {
                securityPrice = currentItem.dealPrice;

                // A deal price of "0" or "" means no deal yet, so the previous close is used.
                if (securityPrice.equals("0") || currentItem.dealPrice.equals("")) {
                    securityPrice = currentItem.yClose;
                }
            }
            else if (displayPrice.contains("\u5e73\u76e4")) {
                securityPrice = currentItem.yClose;
            }
            else if (displayPrice.contains("\u6f32\u505c")) {
                securityPrice = currentItem.upPrice;
            }
            else if (displayPrice.contains("\u8dcc\u505c")) {
                securityPrice = currentItem.downPrice;
            }
            else {
                priceInput.setTag("M1");
            }
        }


        if (!TextUtils.isEmpty(securityPrice) && priceSeekBar != null) {
            // When the previous close equals the limit-down price, the bar is pinned to progress 0
            // instead of positioning by price.
            if (currentItem != null && securityPrice.equals(currentItem.yClose) && securityPrice.equals(currentItem.downPrice)) {
                priceSeekBar.setSeerBarProgress(0);
            } else {
                priceSeekBar.setPrice(securityPrice);
            }
        }
    }

    protected void resetForm() {

        // The listener is removed before currentItem is cleared, along with the other instrument
        // state below.
        if (PushManager.getInstance().hasListener(quoteHandlerListener)) {
            PushManager.getInstance().removeListener(quoteHandlerListener);
        }

        currentItem = null;
        stockDetail = null;

        if (instIcon != null) {
            instIcon.setVisibility(View.GONE);
        }
        stockInput.setText("");
        stockInput.setTag("");

        itemNameText.setText("");
        unitLabel.setText("");
        limitLabel.setText("");

        priceFetchButton.setEnabled(false);

        priceSeekBar.setEnable(true);

        //\u4ea4\u6613\u985e\u5225
        ((RadioGroup) pageView.findViewById(R.id.SO_SRG_TYPE)).check(R.id.RB_Normal);
        clearPriceInput();
        onPageReset();

        selectPayType();

        if (secureMode) {
            if (passwordPolicy.isCreditTradeEnabled() && !inputLocked) {
                setupSellView();
                ((RadioGroup) pageView.findViewById(R.id.SO_SRG_TYPE)).check(R.id.RB_Normal);

                ((RadioButton) pageView.findViewById(R.id.RB_PayLoan)).setEnabled(true);
                ((RadioButton) pageView.findViewById(R.id.RB_PayTicket)).setEnabled(true);
            }
        }

        resetVolumeInput();

        setLoanText(null);


        priceFetchButton.setSelection(0);

        pageView.findViewById(R.id.tv_curr).setVisibility(View.GONE);
        pageView.findViewById(R.id.nobuynosell).setVisibility(View.GONE);

        clearBestFiveView();
        refreshPriceList();

        this.buyPending = false;
        this.isSplitDeal = false;
        setFirstSellVisible(false);
        onSharingChanged(false);

        pageTitle = "";
    }

    protected boolean isNoTradingStock() {
        boolean notTraded = false;

        if (currentItem != null) {
            String highLimit = currentItem.upPrice;
            String lowLimit = currentItem.downPrice;

            // Four cases count as not traded: both limits empty, the "9999"/"9995" with "0.01"
            // pair, both limits "0", or market type "06". If only one limit is empty, it simply
            // fails the later string checks.
            if (TextUtils.isEmpty(highLimit) && TextUtils.isEmpty(lowLimit)) {
                notTraded = true;
            } else if ((highLimit.startsWith("9999") || highLimit.startsWith("9995")) && lowLimit.equals("0.01")) {
                notTraded = true;
            }
            else if (highLimit.equals("0") && lowLimit.equals("0")) {
                notTraded = true;
            } else if (currentItem.marketType.equals("06")) {
                notTraded = true;
            }
        }

        return notTraded;
    }

    @Override
    protected void setTradeEnabled(Boolean enable) {
        UserInfo userInfo = userGroup.getCurrentUser();

        TextView dayTradeMsg = (TextView) pageView.findViewById(R.id.StockDayTradeMsg);

        if (dayTradeMsg != null) {
            dayTradeMsg.setVisibility(View.GONE);
        }

        if (!enable) {
            if (dayTradeMsg != null) {
                dayTradeMsg.setVisibility(View.VISIBLE);
                dayTradeMsg.setText(userInfo.getScUDI().getDayTradeMessage());
            }
        } else {

            if (currentItem != null) {
                long canDayTrade = 0;
                if (!TextUtils.isEmpty(currentItem.flags)) {
                    // Flags are parsed as a decimal long. For example, "128" sets bit 0x80 and
                    // "127" does not. Non-numeric flags throw NumberFormatException.
                    canDayTrade = Long.parseLong(currentItem.flags);
                }

                // bit 0x80 of the item's flags shows the day-trade message
                if ((canDayTrade & 0x80) > 0) {
                    if (dayTradeMsg != null && !TextUtils.isEmpty(userInfo.getScUDI().getDayTradeMessage())) {
                        dayTradeMsg.setVisibility(View.VISIBLE);
                        dayTradeMsg.setText(userInfo.getScUDI().getDayTradeMessage());
                    }
                }
            }
        }
    }

    protected void showOrderConfirmDialog() {
        ActionDialog.FinanceDialogBuilder builder = DialogHelper.create(activity);
        builder.setHeaderView(headerView);
        String title = "\u59d4\u8a17\u78ba\u8a8d";
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setPositiveButton(ACCInfo.translate("ORDER_OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stockInput.setOnFocusChangeListener(null);
                if (TradeUtility.getInstance().isOrderBlocked()) {
                    resetConfirmState();
                } else {
                    // The confirming flag stops a second tap from starting another password flow.
                    if (!confirming) {
                        confirming = true;

                        // The password route is chosen by priority: function 14 asks for a
                        // password; then, with hidden trade dialogs, a stored password is used if
                        // the hide key file exists; then the tpwd dialog; otherwise the order
                        // proceeds directly.
                        if (passwordPolicy != null && passwordPolicy.hasFunction(14)) {
                            requestPassword();
                        } else if (TPParameters.getInstance().getHideTradeDialog() == 1) {
                            String hideKey = AppUtils.makeKey("HideTradeDialog", userGroup.getCurrentUser().getId());
                            if (FileUtil.read(activity, hideKey) != null) {
                                tradeInfo.setPassword(CryptoUtil.decrypt(FileUtil.read(activity, AppUtils.makeKey("TWPD", userGroup.getCurrentUser().getId()))));
                                onPasswordVerified();
                            } else {
                                showPasswordInput();
                            }
                        } else if (TPParameters.getInstance().getTpwdMode() != 0) {
                            showTpwdDialog();
                        } else {
                            onPasswordVerified();
                        }
                    }
                }
            }
        });
        builder.setNegativeButton(labelProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetConfirmState();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves the back key to default handling after resetting. The
                // dialog is not cancelable, so back alone does not dismiss it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    resetConfirmState();
                }

                return false;
            }
        });

        // The second argument is true only when the trimmed buy/sell code is "B".
        actionDialog = (ActionDialog) builder.create(true, this.tradeInfo.getBuySell().trim().equals("B"));
        actionDialog.show();
    }

    /**
     * Checks for market type "06" while special trading is enabled.
     */
    protected boolean handleSpecialOrder() {
        if (currentItem != null && currentItem.marketType != null) {
            boolean isSpecialTrade = accInfo.isSpecialTradeEnabled();
            String marketType = currentItem.marketType;

            if (isSpecialTrade && marketType.equals("06")) {
                if (accInfo.shouldSwitchTradeType())
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            onPriceReceived("1");
                        }
                    });
                // This returns true for market "06" with special trading on, even when no type
                // switch is posted.
                return true;
            }
        }
        return false;
    }

    protected void showJumpOrderDialog(String message) {
        DebugLog.log("DOTradeV2::JumpOrder(" + message + ")");

        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(ACCInfo.translate("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dispatchQuery();
                    }
                })
                .setNegativeButton("\u67e5\u8a62\u59d4\u8a17", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The static fields are set before dispatch so the opened details page
                        // starts on tab 0 with this function code.
                        AccountsDetail.tabIndex = 0;
                        AccountsDetail.functionCode = "@W3005";
                        ActionDispatcher.with(functionHost).dispatch(100121, "@W3005");
                    }
                }).show();
    }

    protected boolean isCheckBoxChecked() {
        // A hidden box counts as unchecked even when it is checked.
        return this.autoCheckBox != null && this.autoCheckBox.isShown() && this.autoCheckBox.isChecked();
    }

    /**
     * subscribe stock push service
     */
    protected void subscribeQuote(String stockId) {
        PublishTelegram.getInstance().subscribe("P", stockId);
        // The listener is added at most once, however often this is called.
        if (!PushManager.getInstance().hasListener(quoteHandlerListener))
            PushManager.getInstance().addListener(quoteHandlerListener);
    }

    protected boolean isNormalPayAllSell() {
        return ((RadioButton) pageView.findViewById(R.id.RB_Normal)).isChecked() &&
                ((RadioButton) pageView.findViewById(R.id.RB_PayAll)).isChecked() &&
                ((RadioButton) pageView.findViewById(R.id.s_rb_sell)).isChecked();
    }

    protected void sendOrderType(String orderType) {
        queryLoanStock(orderType, "");
    }

    protected boolean isType3() {
        return getMarginType() == 3;
    }

    protected void checkAccountUsable() {
        userInfo = userGroup.getCurrentUser();
        // If the account lacks the login key, a toast is shown and the payment choice falls back
        // to the pay-all button.
        if (userInfo != null && userInfo.getScUDI().getLoginAccountKey()) {
            queryLoanStock("2", "");
        } else {
            Toast.makeText(activity, "\u6b64\u5e33\u865f\u4e0d\u53ef\u4fe1\u7528\u4ea4\u6613!", Toast.LENGTH_LONG).show();
            ((RadioButton) pageView.findViewById(R.id.RB_PayAll)).setChecked(true);
        }
    }

    /**
     * Puts the limit-down price into the price field.
     */
    protected void setLimitDownPrice() {
        // This text contains the first marker tested in applyPriceTypeStyle, so a later restyle
        // keeps this colour and tag "#1".
        priceInput.setText("\u8dcc\u505c\u50f9");
        quantityInput.requestFocus();
        priceInput.setTextColor(-16751104);
        priceInput.setTag("#1");

        showEtfLimitMessage();
    }
}
