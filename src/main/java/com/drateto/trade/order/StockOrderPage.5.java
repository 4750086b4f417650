package com.drateto.trade.order;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.CryptoUtil;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.utility.StorageUtil;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.setup.OrderSetup;
import com.drateto.trade.widget.KeyboardListener;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.KeyboardUtil;
import com.drateto.variable.utility.NumberUtils;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoCheckBox;

import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.skin.theme.color.ThemeColors;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;

public class StockOrderPage extends BaseTrade implements TelegramCallback, KeyboardListener {
    protected OrderSetup sgoSetup;
    protected LinearLayout errorLayout;
    protected TextView errorLabel;
    protected StockEditText stockInput;
    protected DratetoCheckBox autoCheckBox;
    protected boolean checkedFlag;
    protected boolean alertEnabled;
    protected TextView unitLabel;
    protected TextView limitLabel;
    protected String accountNo = "";
    protected boolean isWarnStock = false;
    protected boolean alertShown = false;
    protected boolean codeEdited = false;
    private View.OnFocusChangeListener focusListener;
    protected Hashtable<String, String> allocationHtml;
    protected boolean changeClicked = false;

    protected int getMarginType() {
        byte[] data = StorageUtil.read(activity, accInfo.getBrokerId() + "_margin_type");
        String[] marginTypes = CryptoUtil.decode(data).split(",");
        // fall back to the account's margin types when nothing is stored
        if (data == null && accInfo.getMarginTypes() != null) {
            marginTypes = accInfo.getMarginTypes();
        }
        // 2 is the default whenever the list is empty or its first entry is neither "1" nor "3".
        // Only the first entry is looked at.
        int marginType = 2;
        if (marginTypes != null && marginTypes.length > 0) {
            if (marginTypes[0].equals("1")) {
                return 1;
            }
            if (marginTypes[0].equals("3")) {
                marginType = 3;
            }
        }
        return marginType;
    }

    @Override
    protected void onPreConfirm() {
        this.resetForm();
        this.resetConfirmState();
    }


    protected void bindViews() {
        errorLayout = rootView.findViewById(ViewIds.error_layout);
        errorLabel = rootView.findViewById(ViewIds.error_text);
        errorLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getPixelSize(activity, 10));
        this.stockInput = (StockEditText) rootView.findViewById(ViewIds.ET_ITEMID_INPUT);
        this.stockInput.setActivity(activity);
        this.stockInput.keyboardListener = this;
        LinearLayout confirmLayout = rootView.findViewById(ViewIds.layout_comfirm);
        this.stockInput.setActivityRootView(confirmLayout);
        this.stockInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                codeEdited = true;
                if (instIcon != null) {
                    instIcon.setVisibility(View.GONE);
                }

                // Special account B sends message 6 instead of focusing the field.
                if (StockOrderPage.this.isSpecialAccountB()) {
                    messageHandler3.sendEmptyMessage(6);
                } else {
                    // 選取滑鼠點到的控件/讓鍵盤顯示
                    stockInput.requestFocus();
                    EditText edit = stockInput;
                    edit.setSelection(edit.getText().length());
                }
                // Returning false lets the EditText still handle the touch itself.
                return false;

            }

        });
        this.stockInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This is set before validating so that the focus-loss listener, which checks
                // !changeClicked, does not validate a second time when focus leaves after an
                // editor action.
                changeClicked = true;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_UNSPECIFIED:
                        validateAndConfirm();
                        break;
                    case EditorInfo.IME_ACTION_SEARCH:
                        validateAndConfirm();
                        break;
                    case EditorInfo.IME_ACTION_NEXT:
                        validateAndConfirm();
                        break;
                    case EditorInfo.IME_ACTION_DONE:
                        validateAndConfirm();
                        break;
                    case EditorInfo.IME_ACTION_PREVIOUS:
                        break;
                    default:
                        // Any other action id validates only when it comes from the Enter key.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            validateAndConfirm();
                        }

                }
                // Returning false leaves the action unconsumed, so the IME still performs its
                // default handling.
                return false;
            }
        });
        this.focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation is skipped while going back or while an error is shown, so the shown
                // error is not replaced.
                if (isBackPressed()) {
                    return;
                }
                if (errorLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (!hasFocus && !changeClicked) {
                    if (v.getId() == ViewIds.ET_ITEMID_INPUT) {
                        String price = priceInput.getText().toString().trim();
                        String stock_id = stockInput.getText().toString().trim();

                        if (!TextUtils.isEmpty(stock_id)) {
                            // Validation runs on focus loss only when a stock id is present and
                            // the account number is empty, differs from the id, or the price is
                            // still empty.
                            if (TextUtils.isEmpty(StockOrderPage.this.accountNo)
                                    || !TextUtils.equals(StockOrderPage.this.accountNo,
                                    stock_id) || TextUtils.equals(price, ""))
                                validateAndConfirm();
                        }
                    }
                }
            }
        };


        this.stockInput.setOnFocusChangeListener(this.focusListener);
        this.stockInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // 編輯中取消hint
                if (errorLayout.getVisibility() == View.VISIBLE) {
                    errorLayout.setVisibility(View.GONE);
                    stockInput.setTextColor(ColorUtil.getColor(ThemeColors.INPUT_TEXT));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


    }


    @Override
    protected void resetConfirmState() {
        super.resetConfirmState();
        // This is posted to the UI thread so that callers on other threads can re-enable the
        // button.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!confirmButton.isEnabled()) {
                    confirmButton.setEnabled(true);
                }
            }
        });

    }

    protected boolean isPriceOnTick(String p) {
        if (currentItem == null)
            return true;
        if (TextUtils.isEmpty(p)) {
            return true;
        }
        // check price vaild
        if (p.indexOf("-") > -1)
            return false;
        if (p.contains("漲停") || p.contains("跌停") || p.contains("定價")
                || p.contains("市價") || p.contains("平盤"))
            return true;
        // Any remaining text must parse as a number, otherwise parseFloat throws.
        if (Float.parseFloat(p) > 99999)
            return false;
        TickInfo tickInfo = TickInfoUtil.getInstance()
                .getTickInfo(currentItem.code, currentItem.market,
                currentItem.market + currentItem.subType, p, true);

        if (tickInfo == null) {
            // If no tick matches this price, the table is picked by priceMode: 2 uses the
            // secondary table and every other mode uses the primary one.
            if (priceMode == 1)
                tickInfo = TickInfoUtil.getInstance().getPrimaryTickInfo(
                        currentItem.market, currentItem.market + currentItem.subType);
            else if (priceMode == 2)
                tickInfo = TickInfoUtil.getInstance().getSecondaryTickInfo(
                        currentItem.market, currentItem.market + currentItem.subType);
            else
                tickInfo = TickInfoUtil.getInstance().getPrimaryTickInfo(
                        currentItem.market, currentItem.market + currentItem.subType);
        }
        // The remainder against the tick must be zero. With tick 0.05, 10.15 leaves 0.00 and
        // passes, while 10.17 leaves 0.02 and fails. The pattern accepts both "0" and "0.00",
        // since stripTrailingZeros may keep the scale of a zero.
        BigDecimal bigDecimal = new BigDecimal(p).remainder(new BigDecimal(tickInfo.tick));
        return bigDecimal.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$");

    }

    protected void applyLoanStyle() {

        TextView loanTextView = rootView.findViewById(ViewIds.TV_Loan);
        String[] allocation_style = (allocationHtml.get("loanStyle")).split("@@");
        String text = allocationHtml.get("loanString");


        // Entry 0 of the "@@" split is skipped. The C, B and S entries set state that carries over
        // to every following D entry until it is changed again.
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(text);
        boolean isBold = false;
        boolean isItalic = false;
        String value = null, styleValue = null, backGroundColor = null;
        // style entries: C = text color, B = background color, S = font style, D = text to style
        for (int i = 1; i < allocation_style.length; i++) {
            value = "";
            if (allocation_style[i].length() > 0) {
                if (allocation_style[i].length() > 1) {
                    value = allocation_style[i].substring(1,
                            allocation_style[i].length());
                }
                if (allocation_style[i].charAt(0) == 'C') {
                    if (value.length() > 6)
                        styleValue = value.substring(0, 6);
                    else
                        styleValue = value;
                } else if (allocation_style[i].charAt(0) == 'B') {
                    if (value.length() > 6)
                        backGroundColor = value.substring(0, 6);
                    else
                        backGroundColor = value;
                } else if (allocation_style[i].charAt(0) == 'S') {
                    isBold = value.contains("B");
                    isItalic = value.contains("I");
                    if (value.contains("N")) {
                        isBold = false;
                        isItalic = false;
                    }
                } else if (allocation_style[i].charAt(0) == 'D') {

                    // Each span covers only the first occurrence of the D text in loanString.
                    // Colors keep at most six hex digits and get "#" prepended.
                    if (!TextUtils.isEmpty(styleValue))
                        spanTxt.setSpan(
                                new ForegroundColorSpan(Color
                                        .parseColor("#" + styleValue)), text.indexOf(value),
                                text.indexOf(value) + String.valueOf(value).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (!TextUtils.isEmpty(backGroundColor)) {
                        spanTxt.setSpan(
                                new BackgroundColorSpan(Color
                                        .parseColor("#" + backGroundColor)), text.indexOf(value),
                                text.indexOf(value) + String.valueOf(value).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    StyleSpan fontSpan = null;
                    if (isBold && isItalic)//粗體斜體
                        fontSpan = new StyleSpan(Typeface.BOLD_ITALIC);
                    else if (isBold)
                        fontSpan = new StyleSpan(Typeface.BOLD);
                    else if (isItalic)
                        fontSpan = new StyleSpan(Typeface.ITALIC);
                    if (fontSpan != null)
                        spanTxt.setSpan(fontSpan, text.indexOf(value),
                                text.indexOf(value) + String.valueOf(value).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        loanTextView.setText(spanTxt);
        // Any earlier click handler is dropped here. bindLoanClick attaches a new one only when
        // the HTML entry is non-empty.
        loanTextView.setOnClickListener(null);
        loanTextView.setVisibility(View.VISIBLE);
        loanTextView.requestLayout();


    }

    @Override
    protected View createPageView(LayoutInflater arg0, ViewGroup arg1) {
        return arg0.inflate(LayoutRes.so_order_v2, arg1, false);
    }

    protected boolean checkOrderSafety(String price, String quantity, boolean isShareUnit) {
        if (isSecureMode && safetyConfig != null) {
            // In share mode the quantity is converted to lots by dividing by the unit, so both
            // rules compare in lots.
            float orderQuantity = Float.parseFloat(isShareUnit
                    ? NumberUtils.divide(quantity, currentItem.unit) : quantity);
            // rule 15: maximum quantity per order
            if (safetyConfig.isActive() && isSecureMode && safetyConfig.hasRule(15)) {
                String limit = safetyConfig.getRule(15, "0");
                // A limit of "0" means the rule sets no maximum. Any other value must parse as an
                // int.
                if (!limit.equals("0") && orderQuantity > Integer.parseInt(limit)) {
                    showAlert(accInfo.formatMessage("ORDERSAFTY_UNIT_OVER_RESTRICT", limit));
                    return false;
                }
            }
            // rule 16: maximum amount per order, limit given in units of 10000
            if (safetyConfig.hasRule(16)) {
                boolean specialPrice = isSpecialPrice(priceInput);
                // When a special price is allowed, the amount rule is skipped entirely and the
                // order passes.
                if (specialPrice && allowSpecialPriceAmount()) {
                    return true;
                }
                String limit = safetyConfig.getRule(16, "0");
                if (!limit.equals("0")) {
                    // The amount is price × lots × shares per lot. For example, 50 × 2 lots × 1000
                    // = 100000, which passes a limit of "10" (10 × 10000) and fails a limit of
                    // "9".
                    float shares = orderQuantity * Integer.parseInt(currentItem.unit);
                    if (Float.parseFloat(NumberUtils.multiply(specialPrice ? toActualPrice(price) : price,
                            String.valueOf(shares)))
                            > Float.parseFloat(NumberUtils.multiply(limit, "10000"))) {
                        showAlert(accInfo.formatMessage("ORDERSAFTY_AMOUNT_OVER_RESTRICT", limit));
                        return false;
                    }
                }
            }
        }
        return true;
    }

    protected void updateShareMode() {

        if (!handleSpecialOrder()) {
            if (((RadioButton) rootView.findViewById(ViewIds.RB_Share)).isChecked()
                    && ((RadioButton) rootView.findViewById(ViewIds.RB_Share)).getVisibility() == View.VISIBLE) {
                // Odd-lot share orders allow only full payment, so the loan and ticket options are
                // disabled and pay-all is forced.
                rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
                rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
                ((RadioButton) rootView.findViewById(ViewIds.RB_PayAll))
                        .setChecked(true);
                unitLabel.setText("單位:股");
                // The share-mode upper limit is one less than a lot. For example, a unit of 1000
                // shows "上限999".
                String mi = "上限" + (Integer.parseInt(currentItem.unit) - 1);
                limitLabel.setText(mi);
                // A default quantity is filled in only when no preset labels exist, so a quantity
                // that has already been filled in is kept.
                if (isSecureMode && StockOrderPage.this.accountLabels == null)
                    quantityInput.setText(safetyConfig.getDefaultShareQuantity());
                else if (StockOrderPage.this.accountLabels == null)
                    quantityInput.setText("1");

                quantityInput.setSelection(quantityInput.getText().length());
                return;
            }
        }
        if (handleSpecialOrder()) {
            if (((RadioButton) rootView.findViewById(ViewIds.RB_Share)).isChecked()
                    && ((RadioButton) rootView.findViewById(ViewIds.RB_Share)).getVisibility() == View.VISIBLE) {
                unitLabel.setText("單位:股");
                String mi = "上限" + (Integer.parseInt(currentItem.unit) - 1);
                limitLabel.setText(mi);
                if (isSecureMode && StockOrderPage.this.accountLabels == null)
                    quantityInput.setText(safetyConfig.getDefaultShareQuantity());
                else if (StockOrderPage.this.accountLabels == null)
                    quantityInput.setText("1");
                quantityInput.setSelection(quantityInput.getText().length());
                return;
            }
        }
        // A special order that is not in share mode returns to lot quantity and normal type, and
        // re-enables the price controls.
        if (handleSpecialOrder()) {
            if (isSecureMode && StockOrderPage.this.accountLabels == null)
                quantityInput.setText(safetyConfig.getDefaultLotQuantity());
            else if (StockOrderPage.this.accountLabels == null)
                quantityInput.setText("1");
            ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE)).check(ViewIds.RB_Normal);
            ((RadioButton) rootView.findViewById(ViewIds.RB_Normal)).setChecked(true);
            priceInput.setTextColor(Color.WHITE);
            priceInput.setTag("M1");
            priceInput.setEnabled(true);
            ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
            ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
            if (priceSeekBar != null)
                priceSeekBar.setEnable(true);
            quantityInput.setSelection(quantityInput.getText().length());
        }
    }

    @Override
    public void detachListeners() {
        super.detachListeners();
        priceInput.setOnFocusChangeListener(null);
        if (stockInput != null) {
            KeyboardUtil.hideSoftInput(activity, this.stockInput);
        }
    }

    protected boolean isPriceValid() {

        String check = priceInput.getText().toString();

        // "定價" and empty text are always invalid, whatever checkPriceInput would return.
        if (!check.equals("定價") && !check.equals(""))
            return checkPriceInput(priceInput.getText().toString());
        else
            return false;
    }

    protected void bindLoanClick(Hashtable<String, String> tx, final boolean is_loan) {
        if (tx.get("HTML") != null && !tx.get("HTML").equals(""))
            ((TextView) rootView.findViewById(ViewIds.TV_Loan))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicks are ignored while the alert is enabled and the confirm type
                            // is 2.
                            if (alertEnabled && tpParameters.getOrderConfirmType() == 2)
                                return;
                            showAllocationDialog(is_loan);
                        }
                    });
    }

    @Override
    protected void onAccountChanged() {
        if (currentItem != null && currentItem.attributes != null)
            // bit 0x200 of the item attributes marks stocks that allow selling first
            if ((this.autoCheckBox != null)
                    && (((Long.parseLong(currentItem.attributes)) & 512) > 0)
                    && accInfo.isDayTradeEnabled()
                    && StockOrderPage.this.isSpecialAccountType()) {
                // First-sell is shown only when every condition above holds and the order is a
                // normal pay-all sell.
                if (isNormalPayAllSell())
                    setFirstSellVisible(true);
                else
                    setFirstSellVisible(false);
            } else {
                setFirstSellVisible(false);
            }
        else
            setFirstSellVisible(false);
    }

    @Override
    protected void onPriceListUpdated(ArrayList<String[]> receiver) {
        // The list is handed to messageHandler3 as what 99, so it is processed on that handler's
        // thread.
        Message msg = new Message();
        msg.what = 99;
        msg.obj = receiver;
        this.messageHandler3.sendMessage(msg);
    }

    protected boolean needsConfirm() {

        // A confirm type of 0 never asks for confirmation. In stock-message mode, the message
        // decides alone, overriding type 2 and the confirm setting.
        if (this.tpParameters.getOrderConfirmType() > 0) {
            if (accInfo.useStockMessage()) {
                return !shouldShowStockMsg();
            }
            if (this.tpParameters.getOrderConfirmType() == 2) {
                return true;
            }
            if (this.tpParameters.getConfirmSetting() == 1) {
                return true;
            }
        }
        return false;

    }

    protected void showAfterOrderAlert(View v, boolean alert) {
        if (alert) {
            v.findViewById(ViewIds.line2).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(ViewIds.after_order_time)).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(ViewIds.after_order_time)).setText(ACCInfo.getMessage("AFTER_ORDER_ALERT"));
        } else {
            v.findViewById(ViewIds.line2).setVisibility(View.GONE);
            ((TextView) v.findViewById(ViewIds.after_order_time)).setVisibility(View.GONE);
        }
    }

    @Override
    public void unregisterQuote() {
        super.unregisterQuote();
        PublishTelegram.getInstance().unsubscribe("P");
    }


    @Override
    protected void onItemNamesSet(String[] itemNames) {

        if (itemNames != null) {
            onPreConfirm();

            currentItem = null;
            accountLabels = itemNames.clone();
        } else {
            // The label layout is 0 stock id, 1 and 2 quantity, 3 pay type (C, D or G), 4 side (B,
            // S or empty) and 5 price. checkQuantityLimit reads 1 and 2 from this same array.
            String[] instLabel_tmp = new String[6];
            instLabel_tmp[0] = stockInput.getText().toString(); // Stock ID
            instLabel_tmp[2] = quantityInput.getText().toString(); // quantity
            instLabel_tmp[1] = quantityInput.getText().toString(); // quantity
            instLabel_tmp[5] = priceInput.getText().toString(); // price

            if (((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).isChecked())
                instLabel_tmp[4] = "B"; // buy or sell
            else if (((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).isChecked())
                instLabel_tmp[4] = "S"; // buy or sell
            else
                instLabel_tmp[4] = ""; // buy or sell

            if (((RadioButton) rootView.findViewById(ViewIds.RB_PayAll)).isChecked())
                instLabel_tmp[3] = "C"; // full pay/no loan
            else if (((RadioButton) rootView.findViewById(ViewIds.RB_PayLoan)).isChecked())
                instLabel_tmp[3] = "D"; // pay with loan
            else
                instLabel_tmp[3] = "G"; // no pay type

            // The form fields are copied into instLabel_tmp first, because onPreConfirm calls
            // resetForm and would clear them.
            onPreConfirm();

            accountLabels = instLabel_tmp.clone();
        }
        // Input stays locked while the preset order is applied.
        inputLocked = true;

        // Quote pushes to this listener stop so that they cannot change the preset order.
        if (PushManager.getInstance().isRegistered(this.quoteHandlerListener)) {
            PushManager.getInstance().unregister(this.quoteHandlerListener);
        }

        // 設定下單股票代碼
        this.stockInput.setText(accountLabels[0]);

        // The side codes passed on are "1" for buy, "2" for sell and "0" when neither is set.
        if (accountLabels[4].equals("B")) {
            ((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
            setBuySellSide("1");
        } else if (accountLabels[4].equals("S")) {
            ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
            setBuySellSide("2");
        } else {
            setBuySellSide("0");
        }
        // 驗證Action
        validateAndConfirm();
    }

    protected boolean checkQuantityLimit(String quantity) {
        // If either label is empty, the limit check is skipped and the order is allowed.
        if (accountLabels[1].equals("") || accountLabels[2].equals(""))
            return true;
        int qu1 = Integer.parseInt(accountLabels[1]); // 可供量
        int qu2 = Integer.parseInt(accountLabels[2]); // 一張是幾股
        // Integer division rounds down. For example, 2500 available at 1000 per lot gives 2 lots,
        // so a request for 3 is rejected.
        qu1 = (qu1 / qu2); // 可供張數
        int qu3 = Integer.parseInt(quantity); // 要下單幾張
        if (qu3 > qu1) {
            showAlert("下單數量不可大於可沖銷量!");
            return false;
        } else {
            return true;
        }
    }

    protected void showSellAlert() {

        if (accInfo.isDayTradeEnabled() && this.alertShown) {
            TextView tv_Data3 = headerView.findViewById(ViewIds.TV_Data3);
            if (tv_Data3 != null && accInfo.isDayTradeAlertEnabled()) {

                tv_Data3.setVisibility(TextView.VISIBLE);
                StringBuilder sb = new StringBuilder();
                // separator line above the alert
                if (!sgoSetup.isEquityOrder()) {
                    sb.append("--------------------");
                    sb.append('\n');
                }

                // add sell now alert
                sb.append(ACCInfo.getMessage(
                        "STOCK_ORDER_NOW_SELL_ALERT").replace("\\n", "\n"));

                SpannableStringBuilder str = new SpannableStringBuilder(
                        sb.toString());
                if (sgoSetup.isEquityOrder()) {
                    // 34 is the Spannable SPAN_EXCLUSIVE_INCLUSIVE flag value.
                    str.setSpan(new ForegroundColorSpan(Color.RED), 0,
                            sb.length(), 34);
                } else {

                    // The 20 here equals the number of dashes in the separator, so only the
                    // separator is black. If the separator length changes, this index must change
                    // with it.
                    str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, 34);
                    str.setSpan(new ForegroundColorSpan(Color.RED), 20,
                            sb.length(), 34);
                }
                tv_Data3.setText(str);
            }
        }
    }

    protected boolean isInputValid() {
        String input = this.stockInput.getText().toString();
        if (TextUtils.isEmpty(input) || input.length() < 1) {
            return false;
        } else {
            // The activity must implement IFunction. The id is checked against rule 4 from the
            // config properties.
            if (!((IFunction) activity).checkInput(stockInput
                    .getText().toString().trim(), configProperties.getProperty("KEY_IN_RULE4"), configProperties.getProperty("INPUT_RULE4")))
                return false;

            return true;
        }
    }

    protected void showLoanInfo(Hashtable<String, String> tx, boolean is_loan, String loan) {
        // When no loan text is given, the SIMPLE entry is shown instead.
        setLoanText(TextUtils.isEmpty(loan) ? tx.get("SIMPLE") : loan);
        bindLoanClick(tx, is_loan);
    }


}
