package com.drateto.trade.order;

import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.network.TelegramCallback;
import com.drateto.function.ViewIds;
import app.trade.setup.ActionDispatcher;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountStyle;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeState;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.OrderHelper;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.widget.KeyboardListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.dialog.DialogHelper;
import java.util.Hashtable;

// This file holds one section of the order-entry page class: building the trade
// request from the form, wiring the account shortcut buttons, filling the form from
// preset values, and price-tag and amount helpers.
// Members used here but declared in other sections:
//   Handler messageHandler3
//   void setLoanText(String text)
//   void updateLimitLabel(boolean flag)
//   boolean isEtfPriceLimit()
//   void sendOrderType(String type)
//   void setLimitDownPrice()
//   void applyTradeInfoFields(TradeInfo info)
//   void setBuySellSide(String side)
public class StockOrderPage extends BaseTrade implements TelegramCallback, KeyboardListener {

    protected StockEditText stockInput;
    protected RadioGroup payTypeGroup;
    protected DratetoCheckBox borrowCheckBox;
    protected boolean cashSellChecked;
    protected boolean ignoreChanges;
    protected String dayTradeFlag;
    protected Hashtable<String, String> allocationHtml;
    protected ImageView bidIcon;
    protected ImageView askIcon;
    protected String confirmSecId;
    protected boolean checkedFlag;
    protected Hashtable<String, String> extraParams;
    protected boolean allocationPending = false;
    protected String[] cachedCodes = null;
    protected boolean buyPending = false;
    protected boolean isSplitDeal = false;

    protected boolean alertShown = false;
    protected boolean isConfirmed = false;
    public boolean enableLimitCheck = false;
    protected boolean marketTagShown = false;
    protected String lastMessage = "";
    protected boolean codeEdited = false;
    protected boolean isCancelable = false;


    protected TradeInfo buildTradeInfo(final View pageView) {
        final TradeInfo tradeInfo = new TradeInfo();
        // Title
        tradeInfo.setTitle(titleText.getText().toString());
        // 商品
        tradeInfo.setStockName(stockInput.getText().toString() + itemNameText.getText().toString());
        tradeInfo.setStockId(stockInput.getTag().toString());
        tradeInfo.setMarket(currentItem.marketType);
        tradeInfo.setStockType(currentItem.stockType);

        // This writes shared static state as a side effect of building the request, not just the
        // returned TradeInfo.
        TradeState.stockType = currentItem.stockType;

        // 買賣別
        String sType = "";

        // If buy is not checked the order is a sell, even when neither side button is checked.
        if (((RadioButton) pageView.findViewById(ViewIds.s_rb_buy)).isChecked()) {
            tradeInfo.setBuySell("B");
            tradeInfo.setBuySellText(
                    ((RadioButton) pageView.findViewById(ViewIds.s_rb_buy)).getText()
                            .toString());
            sType = "0";
        } else {
            tradeInfo.setBuySell("S");
            tradeInfo.setBuySellText(
                    ((RadioButton) pageView.findViewById(ViewIds.s_rb_sell)).getText()
                            .toString());
            sType = "1";
        }

        // With checkedFlag only odd lot and whole lot are offered, and both are trade type "C".
        // The remark is attached only on this path.
        if (checkedFlag) {
            if (StockOrderPage.isRemarkEnabled()) {
                tradeInfo.setRemark(lastMessage);
            }
            // 零股
            if (((RadioButton) pageView.findViewById(ViewIds.RB_Share)).isChecked()) {
                tradeInfo.setTradeType("C");
                tradeInfo.setOrderKind("1");

                if (sType.equals("0")) {
                    tradeInfo.setTradeTypeText(ACCInfo.translate("SO_ODD_BUY"));
                } else {
                    tradeInfo.setTradeTypeText(ACCInfo.translate("SO_ODD_SELL"));
                }
            }
            // 整股
            else if (((RadioButton) pageView.findViewById(ViewIds.RB_Normal)).isChecked()) {
                tradeInfo.setTradeType("C");
                tradeInfo.setOrderKind("0");

                if (sType.equals("0")) {
                    tradeInfo.setTradeTypeText("現買");
                } else {
                    tradeInfo.setTradeTypeText("現賣");
                }
            } else {
                tradeInfo.setTradeType("");
                tradeInfo.setOrderKind("");
                tradeInfo.setTradeTypeText("");
            }

        } else {
            // 零股
            if (((RadioButton) pageView.findViewById(ViewIds.RB_Share)).isChecked()) {
                tradeInfo.setTradeType("C");
                tradeInfo.setOrderKind("1");

                if (sType.equals("0")) {
                    tradeInfo.setTradeTypeText(ACCInfo.translate("AFTER_BUY"));
                } else {
                    tradeInfo.setTradeTypeText(ACCInfo.translate("AFTER_SELL"));
                }
            }
            // 融資
            else if (((RadioButton) pageView.findViewById(ViewIds.RB_PayLoan)).isChecked()) {
                // Only the "#3" price tag changes the order kind, to "2". The displayed text is
                // the same either way. getTag() must be non-null here.
                if (pageView.findViewById(ViewIds.ET_Price).getTag().equals("#3")) {
                    tradeInfo.setTradeType("D");
                    tradeInfo.setOrderKind("2");

                    if (sType.equals("0")) {
                        tradeInfo.setTradeTypeText("資買");
                    } else {
                        tradeInfo.setTradeTypeText("資賣");
                    }
                } else {
                    tradeInfo.setTradeType("D");
                    tradeInfo.setOrderKind("0");

                    if (sType.equals("0")) {
                        tradeInfo.setTradeTypeText("資買");
                    } else {
                        tradeInfo.setTradeTypeText("資賣");
                    }
                }
            }
            // 融券
            else if (((RadioButton) pageView.findViewById(ViewIds.RB_PayTicket)).isChecked()) {
                if (pageView.findViewById(ViewIds.ET_Price).getTag().equals("#3")) {
                    tradeInfo.setTradeType("G");
                    tradeInfo.setOrderKind("2");

                    if (sType.equals("0")) {
                        tradeInfo.setTradeTypeText("券買");
                    } else {
                        tradeInfo.setTradeTypeText("券賣");
                    }
                } else {
                    tradeInfo.setTradeType("G");
                    tradeInfo.setOrderKind("0");

                    if (sType.equals("0")) {
                        tradeInfo.setTradeTypeText("券買");
                    } else {
                        tradeInfo.setTradeTypeText("券賣");
                    }
                }
            }
            // 現股
            else if (((RadioButton) pageView.findViewById(ViewIds.RB_PayAll)).isChecked()) {
                if (pageView.findViewById(ViewIds.ET_Price).getTag().equals("#3")) {
                    tradeInfo.setTradeType("C");
                    tradeInfo.setOrderKind("2");

                    if (sType.equals("0")) {
                        if (StockOrderPage.useNowBuyLabel()) {
                            // STOCK_ORDER_NOW_BUY is used only after confirmation. Before that the
                            // buy label stays 現買.
                            if(isConfirmed){
                                tradeInfo.setTradeTypeText(ACCInfo.translate("STOCK_ORDER_NOW_BUY"));
                            }else{
                                tradeInfo.setTradeTypeText("現買");
                            }
                        } else {
                            tradeInfo.setTradeTypeText("現買");
                        }
                    } else {
                        // The label is chosen by precedence: the alert-shown state wins, then the
                        // borrow checkbox, then the plain 現賣.
                        if (StockOrderPage.useNowSellLabel() || StockOrderPage.hasSellStockForRepayment()) {
                            if (alertShown) {
                                tradeInfo.setTradeTypeText(ACCInfo.translate("STOCK_ORDER_NOW_SELL"));
                            }else if(borrowCheckBox != null &&borrowCheckBox.isChecked()){
                                tradeInfo.setTradeTypeText( "借貸");
                            }
                            else{
                                  tradeInfo.setTradeTypeText("現賣");
                            }
                        } else {
                            tradeInfo.setTradeTypeText("現賣");
                        }
                    }
                } else {
                    tradeInfo.setTradeType("C");
                    tradeInfo.setOrderKind("0");

                    if (sType.equals("0")) {
                        if (StockOrderPage.useNowBuyLabel()) {
                            if(isConfirmed){
                                tradeInfo.setTradeTypeText(ACCInfo.translate("STOCK_ORDER_NOW_BUY"));
                            }else {
                                tradeInfo.setTradeTypeText("現買");
                            }
                        } else {
                            tradeInfo.setTradeTypeText("現買");
                        }
                    } else {

                        if (StockOrderPage.useNowSellLabel() || StockOrderPage.hasSellStockForRepayment()) {
                            if (alertShown) {
                                tradeInfo.setTradeTypeText(ACCInfo.translate("STOCK_ORDER_NOW_SELL"));
                            }else if(borrowCheckBox != null && borrowCheckBox.isChecked()){
                                tradeInfo.setTradeTypeText( "借貸");
                            }
                            else{
                                tradeInfo.setTradeTypeText("現賣");
                            }
                        } else {
                            tradeInfo.setTradeTypeText("現賣");
                        }

                    }
                }
            } else {
                tradeInfo.setTradeType("");
                tradeInfo.setOrderKind("");
                tradeInfo.setTradeTypeText("");
            }
        }

        String price = priceInput.getText().toString().trim();
        // "M1" marks a price that was typed or preset, so the text is sent even if it contains a
        // keyword. Keyword text such as 漲停 or 市價 sends the tag instead, for example "#9". Any
        // other text is sent verbatim.
        if (priceInput.getTag().equals("M1")) {
            tradeInfo.setPrice(priceInput.getText().toString().trim());
            tradeInfo.setPriceText(priceInput.getText().toString().trim());
        } else if (price.contains("漲停") || price.contains("跌停") || price.contains("平盤") || price.contains("定價") || price.contains("市價")) {
            tradeInfo.setPrice(priceInput.getTag().toString().trim());
            tradeInfo.setPriceText(priceInput.getText().toString().trim());
        } else {
            tradeInfo.setPrice(priceInput.getText().toString().trim());
            tradeInfo.setPriceText(priceInput.getText().toString().trim());
        }

        // 委託張數,委託股數
        if (!((RadioButton) pageView.findViewById(ViewIds.RB_Share)).isChecked()) {
            // 顯示張數
            if (TPParameters.getInstance().getVolumeUnit() == 0) {
                // In lot mode the volume is stored in shares. For example, 3 lots with lotSize
                // "1000" gives lots "3" and volume "3000". An empty or non-numeric field throws
                // NumberFormatException.
                int iLot = Integer.parseInt(((EditText) pageView.findViewById(ViewIds.ET_VOL)).getText().toString().trim());
                tradeInfo.setLots(String.valueOf(iLot));
                tradeInfo.setVolume(String.valueOf((iLot * Integer.parseInt(currentItem.lotSize))));
                // 顯示股數
            } else {
                // In share mode, and for odd lots, lots mirrors the volume string unchanged.
                tradeInfo.setVolume(((EditText) pageView.findViewById(ViewIds.ET_VOL)).getText().toString().trim());
                tradeInfo.setLots(tradeInfo.getVolume());
            }
        } else {
            tradeInfo.setVolume(((EditText) pageView.findViewById(ViewIds.ET_VOL)).getText().toString().trim());
            tradeInfo.setLots(tradeInfo.getVolume());
        }

        tradeInfo.setUnit(String.valueOf(currentItem.lotSize));


        // Batch mode passes in the TradeInfo after all the form fields above are filled.
        if(StockOrderPage.isBatchOrderMode())
            applyTradeInfoFields(tradeInfo );

        userInfo = userGroup.getCurrentUser();
        if (tpParameters.isAccountListEnabled()) {
            String accounts = AccountStyle.getAccountList(activity, userInfo);
            tradeInfo.setAccounts(accounts);
        }

        tradeInfo.setClientInfo(OrderHelper.getClientInfo(activity, brokerId, userGroup.getCurrentUser().getId()));
        // The pending, split and cancelable flags are sent as "Y" or "N" strings.
        tradeInfo.setPendingFlag(buyPending ? "Y" : "N");
        tradeInfo.setSplitFlag(isSplitDeal ? "Y" : "N");
        tradeInfo.setCancelableFlag(!isCancelable ? "N" : "Y");

        // The currency is set only when the market tag is shown and tv_curr carries a tag.
        // Otherwise TradeInfo keeps its own value.
        if (marketTagShown) {
            TextView tvCurrency = (TextView) pageView.findViewById(ViewIds.tv_curr);
            if (tvCurrency != null && tvCurrency.getTag() != null) {
                tradeInfo.currency = (String) tvCurrency.getTag();
            }
        }
        return tradeInfo;
    }

    protected void showAccountButtons() {
        // The buttons show for the KGI style sheet except on product 100003, or whenever
        // hideKeyboard() is true. Calling this again replaces the listeners.
        if ((StockOrderPage.loadStyleSheet().equals("KGI") && GlobalConfig.productId != 100003) || StockOrderPage.hideKeyboard()) {
            pageView.findViewById(ViewIds.funcBTNLayout).setVisibility(View.VISIBLE);

            TextView btnEntrust = (TextView) pageView.findViewById(ViewIds.Btn_Account_entrust);
            TextView btnDeal = (TextView) pageView.findViewById(ViewIds.Btn_Account_deal);
            TextView btnModify = (TextView) pageView.findViewById(ViewIds.Btn_Account_modify);

            btnEntrust.setText(StockOrderPage.getLabel("SO_QUICK_LAUNCH_BTN1", "委託回報"));
            btnDeal.setText(StockOrderPage.getLabel("SO_QUICK_LAUNCH_BTN2", "成交回報"));
            btnModify.setText(StockOrderPage.getLabel("SO_QUICK_LAUNCH_BTN3", "刪改"));
            btnEntrust.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each shortcut launches through the dispatcher with its own button name and
                    // "LIST".
                    ActionDispatcher.getInstance((IFunction) activity).launch("Btn_Account_entrust", "LIST");
                }
            });

            btnDeal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionDispatcher.getInstance((IFunction) activity).launch("Btn_Account_deal", "LIST");
                }
            });

            btnModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionDispatcher.getInstance((IFunction) activity).launch("Btn_Account_modify", "LIST");
                }
            });

        }
    }

    protected void showEtfLimitMessage() {
        if (isEtfPriceLimit()) {
            // The instance is fetched before the static translate call, and its return value is
            // unused.
            ACCInfo.getInstance();
            String message = ACCInfo.translate("CAP_FIRST5_ETF_LIMIT_MSG");
            DialogHelper.createAlert(activity, message).show();
        }
    }

    public void fillOrderFields() {
        if (accountLabels != null) {
            // Entries 1 and 2 are always read, so accountLabels needs at least three entries. When
            // the quantity is empty, secureMode takes the preset default volume, and otherwise the
            // quantity defaults to "1".
            if (accountLabels[1].equals("") || accountLabels[2].equals("")) {
                if (!accountLabels[1].equals("") && accountLabels[2].equals("")) {
                    quantityInput.setText(accountLabels[1]);
                }
                else if (accountLabels[1].equals(""))
                {
                    if(secureMode){
                        quantityInput.setText(orderPreset.getDefaultVolume());
                    }
                    else {
                        quantityInput.setText("1");
                    }
                }
            } else {
                // Both entries must parse as integers here. When the quantity covers at least one
                // lot, it is shown in lots with integer division, so 2500 with 1000 gives "2". A
                // smaller quantity switches to odd lot and shows the raw count, so 300 with 1000
                // gives odd lot 300.
                if (Integer.parseInt(accountLabels[1]) >= Integer.parseInt(accountLabels[2])) {
                    quantityInput.setText(String.valueOf((Integer.parseInt(accountLabels[1]) / Integer.parseInt(accountLabels[2]))));
                } else {
                    ((RadioButton) pageView.findViewById(ViewIds.RB_Share)).setChecked(true);
                    quantityInput.setText(accountLabels[1]);
                }
                // Clearing the quantity keeps a later call from reapplying it. The branch above,
                // for a quantity with no lot size, does not clear it.
                accountLabels[1] = "";
            }

            // Limit mode retitles the page and locks out odd lot and But_Change.
            if(enableLimitCheck){
                ((TextView)actionBarView.findViewById(ViewIds.tv_function_title)).setText("當沖交易");
                pageView.findViewById(ViewIds.RB_Share).setEnabled(false);
                pageView.findViewById(ViewIds.But_Change).setEnabled(false);
            }

            // The pay type comes from entry 3 only when checkedFlag is false. An unrecognised code
            // falls back to the secureMode preset, where "1" is cash, "2" is loan and "3" is
            // lending. Without secureMode the selection is cleared.
            if (accountLabels.length > 3 && accountLabels[3] != null &&  !checkedFlag) {
                switch (accountLabels[3]) {
                    case "C":
                        ((RadioButton) pageView.findViewById(ViewIds.RB_PayAll)).setChecked(true);
                        break;
                    case "D":
                        ((RadioButton) pageView.findViewById(ViewIds.RB_PayLoan)).setChecked(true);
                        break;
                    case "G":
                        ((RadioButton) pageView.findViewById(ViewIds.RB_PayTicket)).setChecked(true);
                        break;
                    default:
                        if(secureMode) {
                            if(orderPreset.getPayType().equals("1")){
                                ((RadioButton) pageView.findViewById(ViewIds.RB_PayAll)).setChecked(true);
                            }
                            else if(orderPreset.getPayType().equals("2")){
                                ((RadioButton) pageView.findViewById(ViewIds.RB_PayLoan)).setChecked(true);
                            } else if(orderPreset.getPayType().equals("3")){
                                ((RadioButton) pageView.findViewById(ViewIds.RB_PayTicket)).setChecked(true);
                            }

                        }
                        else {
                            payTypeGroup.clearCheck();
                        }
                        break;
                }

              // In limit mode, only the pay type that was passed in stays enabled.
              if(enableLimitCheck){
                  if (this.accountLabels[3].equals("C")) {
                      pageView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
                      pageView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
                  } else if ( this.accountLabels[3].equals("D")) {
                      pageView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
                      pageView.findViewById(ViewIds.RB_PayAll).setEnabled(false);
                  } else if (this.accountLabels[3].equals("G")) {
                      pageView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
                      pageView.findViewById(ViewIds.RB_PayAll).setEnabled(false);
                  }
              }

            } else {
                if(!checkedFlag)
                payTypeGroup.clearCheck();
            }

            // This runs whether or not checkedFlag is set, so it can re-check a pay type that the
            // block above left alone. Any non-empty value other than "C" or "D" selects
            // RB_PayTicket, so an unknown code such as "X" ends up as securities lending.
            if (accountLabels != null && accountLabels.length > 3 && accountLabels[3] != null && !accountLabels[3].equals("")) {
                if (this.accountLabels[3].equals("C")) {
                    payTypeGroup.check(ViewIds.RB_PayAll);
                } else if (this.accountLabels[3].equals("D")) {
                    payTypeGroup.check(ViewIds.RB_PayLoan);
                } else {
                    payTypeGroup.check(ViewIds.RB_PayTicket);
                }
            }


            // A side other than "B" or "S" is handed to setBuySellSide("0"). If the entry is
            // missing, both sides are cleared. Limit mode then disables the opposite side.
            if (accountLabels.length > 4 && accountLabels[4] != null) {
            if (accountLabels[4].equals("B")) {
                ((RadioButton) pageView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
            } else if (accountLabels[4].equals("S")) {
                ((RadioButton) pageView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
            }
            else
            {
                setBuySellSide("0");
            }

            if (enableLimitCheck) {

                if (this.accountLabels[4].equals("B")) {
                    pageView.findViewById(ViewIds.s_rb_sell).setEnabled(false);
                } else if (this.accountLabels[4].equals("S")) {
                    pageView.findViewById(ViewIds.s_rb_buy).setEnabled(false);
                }
            }

            } else {
                ((RadioGroup)pageView.findViewById(ViewIds.SO_SRG_BS)).clearCheck();
            }

            // A long sixth entry in batch mode makes every entry from index 5 onward a batch code.
            // For example, an array of length 8 gives three cachedCodes. In this case the price
            // field is not touched.
            if (accountLabels.length > 5) {
                // A long sixth entry starts a list of batch codes rather than a price
                if(StockOrderPage.isBatchOrderMode() && accountLabels[5].length() > 10)
                {
                    cachedCodes = new String[accountLabels.length - 5];
                    for(int i = 5; i < accountLabels.length; i++)
                    {
                        cachedCodes[i- 5] = accountLabels[i];
                    }
                }
                else if (!accountLabels[5].equals("") && !accountLabels[5].equals("--")) {
                    // These tags line up with buildTradeInfo. "#9" and "#1" get limit-up and
                    // limit-down text, so the tag is what gets sent. A literal price gets "M1", so
                    // its text is sent as is. The entry is then blanked so that a second call does
                    // not apply it again.
                    if ("#9".equals(accountLabels[5])) {
                        priceInput.setText("漲停價");
                        priceInput.setTag("#9");
                    } else if ("#1".equals(accountLabels[5])) {
                        priceInput.setText("跌停價");
                        priceInput.setTag("#1");
                    } else if ("市價".equals(accountLabels[5])) {
                        priceInput.setText("市價");
                        priceInput.setTag("M");
                    } else {
                        priceInput.setText(accountLabels[5]);
                        priceInput.setTag("M1");
                    }
                    accountLabels[5] = "";
                }
            }

            // This puts the caret after whatever quantity was filled in.
            quantityInput.setSelection(quantityInput.getText().length());
        }
    }

    public void showSimpleData() {

        // extraParams must be non-null. The SIMPLE value is rendered as HTML.
        if (extraParams.get("SIMPLE") != null && !extraParams.get("SIMPLE").equals("")) {
            headerView.findViewById(ViewIds.TV_Data4).setVisibility(View.VISIBLE);
            ((TextView) headerView.findViewById(ViewIds.TV_Data4)).setText(Html.fromHtml(extraParams.get("SIMPLE")));
        }
    }

    /**
     * This applies only to credit-enabled accounts. Otherwise it shows a toast, reverts the pay
     * type to cash and clears the loan text.
     */
    protected void requestQuote2() {
        if (UserGroup.getInstance().getCurrentUser().getAccount().isCreditEnabled()) {
            if (tpParameters.getTrialMode() == 1) {
                if ((orderPreset != null) && orderPreset.hasValue(0) && orderPreset.getValue(0).equals(
                        "2")) {
                    // A cached allocationHtml is reused through messageHandler3 instead of sending
                    // another request.
                    if (allocationHtml == null ){
                        sendOrderType("0");
                    }
                    else {
                        messageHandler3.sendEmptyMessage(1);
                    }
                } else {
                    // Without the preset value "2", a request goes out only when the trial type is
                    // not 2 and no allocation is pending.
                    if ((tpParameters.getTrialType() != 2) && (!allocationPending)) {
                        if (allocationHtml == null ){
                            sendOrderType("0");
                        }
                        else {
                            messageHandler3.sendEmptyMessage(1);
                        }
                    }
                }
            } else if (tpParameters.getTrialMode() == 2) {
                if (allocationHtml == null  ) {
                    sendOrderType("1");
                } else {
                    // Trial mode 2 clears allocationPending when it reuses the cached result.
                    // Other trial modes send nothing but still hide datTradeText.
                    allocationPending = false;
                    messageHandler3.sendEmptyMessage(1);
                }
            }

            if (datTradeText != null) {
                datTradeText.setVisibility(View.GONE);
            }
        } else {
            ToastUtil.show(activity, "此帳號不可信用交易!");
            ((RadioButton) pageView.findViewById(ViewIds.RB_PayAll)).setChecked(true);
            setLoanText(null);
        }
    }

    /**
     * The result is true when SHOW_STOCK_MSG's first value is "Y". It is also true when the trial
     * mode is non-zero, the trial type is 2 and the preset has no value 0.
     */
    protected boolean shouldShowStockMsg() {
        boolean hasExtraMessage = libAdapter.settings.containsKey("SHOW_STOCK_MSG") && ((String[]) libAdapter.settings.getValue("SHOW_STOCK_MSG"))[0].equals("Y");
        boolean cashSymbol = (tpParameters.getTrialMode() != 0) && (tpParameters.getTrialType() == 2);
        boolean hasExtra = (orderPreset == null || !orderPreset.hasValue(0));
        return (hasExtra && cashSymbol) || hasExtraMessage;
    }

    /**
     * "#9" maps to the limit-up price, "#1" to the limit-down price, and "#3" or "#5" to the
     * reference price. Other tags are returned unchanged, and so is everything when there is no
     * current item or the tag is empty.
     */
    protected String translatePriceTag(String priceTag) {
        if (currentItem == null) {
            return priceTag;
        } else {
            if (priceTag.equals("")) {
                return priceTag;
            } else {
                if (priceTag.equals("#9") || priceTag.equals("#1") || priceTag.equals("#3") || priceTag.equals("#5")) {
                    if (priceTag.equals("#9")) {
                        priceTag = currentItem.upPrice;
                    }
                    if (priceTag.equals("#1")) {
                        priceTag = currentItem.downPrice;
                    }
                    if (priceTag.equals("#3") || priceTag.equals("#5")) {
                        priceTag = currentItem.refPrice;
                    }
                }
                return priceTag;
            }
        }
    }

    public String calculateTotalAmount() {
        double price = 0.0D;
        View pageView = this.pageView;
        // This reads the tradeInfo field, not a local, so it prices whatever order was built last.
        // Any tag other than the four listed must parse as a double.
        switch (tradeInfo.getPrice()) {
            case "#9":
                price = Double.parseDouble(currentItem.upPrice);
                break;
            case "#1":
                price = Double.parseDouble(currentItem.downPrice);
                break;
            // "#3" prefers the last deal price and falls back to the reference price when the deal
            // price is "0" or empty. translatePriceTag and mapPriceTag always use refPrice for
            // "#3".
            case "#3":
                if (!currentItem.dealPrice.equals("0") && !currentItem.dealPrice.equals("")) {
                    price = Double.parseDouble(currentItem.dealPrice);
                } else {
                    price = Double.parseDouble(currentItem.refPrice);
                }
                break;
            case "#5":
                price = Double.parseDouble(currentItem.refPrice);
                break;
            default:
                price = Double.parseDouble(tradeInfo.getPrice());
                break;
        }
        int quantity;
        if (((RadioButton) pageView.findViewById(ViewIds.RB_Share)).isChecked()) {
            quantity = Integer.parseInt(tradeInfo.getVolume());
        } else {
            // For whole lots the total is price × volume × lotSize. For example, 25.5 × 2 × 1000
            // gives "51000". For odd lots it is price × volume, so 25.5 × 300 gives "7650".
            price = price * (double) (Integer.parseInt(tradeInfo.getVolume()));
            quantity = Integer.parseInt(currentItem.lotSize);
        }
        // The int cast drops the fraction. For example, 10.15 × 3 = 30.45 gives "30".
        return String.valueOf((int) (price * (double) quantity));
    }

    /**
     * This gives the same mapping as translatePriceTag, using an else-if chain.
     */
    protected String mapPriceTag(String priceTag) {
        if (currentItem == null) {
            return priceTag;
        } else {
            if (priceTag.equals("")) {
                return priceTag;
            } else {
                if (priceTag.equals("#9") || priceTag.equals("#1") || priceTag.equals("#3") || priceTag.equals("#5")) {
                    if (priceTag.equals("#9")) {
                        priceTag = currentItem.upPrice;
                    } else if (priceTag.equals("#1")) {
                        priceTag = currentItem.downPrice;
                    } else if (priceTag.equals("#3") || priceTag.equals("#5")) {
                        priceTag = currentItem.refPrice;
                    }
                }
                return priceTag;
            }
        }
    }


    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This applies the limit-down price before closing the seek bar and resetting the
            // limit label.
            setLimitDownPrice();
            priceSeekBar.close();
            updateLimitLabel(false);
        }
    };

}
