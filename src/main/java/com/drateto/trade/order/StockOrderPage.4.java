package com.drateto.trade.order;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.phone.login.LoginStepListener;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.SecurityUtils;
import com.drateto.trade.setup.OrderSettings;
import com.drateto.trade.widget.KeyboardListener;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.function.ViewIds;
import com.drateto.skin.theme.color.ThemeColors;
import java.util.Hashtable;

public class StockOrderPage extends BaseTrade implements TelegramCallback, KeyboardListener {
    protected StockEditText stockInput;
    protected DratetoCheckBox borrowCheckBox;
    protected boolean cashSellChecked;
    protected TextView errorLabel;
    protected OrderSettings orderSettings;
    protected TextView unitLabel;
    protected TextView limitLabel;
    protected boolean checkedFlag;
    protected boolean initialized = false;
    protected boolean buyPending = false;
    protected DratetoCheckBox autoCheckBox;
    protected String[] codeList;
    protected TextView loanLabel;
    protected RadioGroup payTypeGroup;

    protected boolean hasLoan = false;
    protected boolean alertShown = false;

    protected Hashtable<String, String> allocationHtmlAlt;

    protected boolean isConfirmed = false;

    public boolean enableLimitCheck = false;
    protected ImageView askIcon;

    protected CustomGetPriceSpinner priceFetchButton;

    /**
     * Checking first-sell clears the borrow checkbox and cashSellChecked, so the two can never
     * both be checked.
     */
    protected void initFirstSellCheckBox() {
        // 搶先賣
        autoCheckBox = (DratetoCheckBox) pageView.findViewById(ViewIds.CKB_FirstSell);
        autoCheckBox.setStyle(2);
        if (autoCheckBox != null) {
            autoCheckBox.setText(ACCInfo.translate("STOCK_ORDER_FIRST_SELL"));
            autoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    alertShown = isChecked;
                    buyPending = isChecked;
                    if (isChecked && borrowCheckBox != null) {
                        borrowCheckBox.setChecked(false);
                        cashSellChecked = false;
                    }
                    // In mode 1, sub-mode 3, the first check queries loan stock ("0", "3"). Later
                    // checks post message 8 and reuse the cached allocationHtmlAlt. Unchecking, or
                    // checking while the box is hidden, hides and clears the loan text.
                    if (tpParameters.getMode() == 1 && tpParameters.getSubMode() == 3) {
                        if (buttonView.isShown() && isChecked){
                            if(allocationHtmlAlt == null)
                                queryLoanStock("0", "3");
                            else
                                messageHandler3.sendEmptyMessage(8);
                        } else {
                            if (loanLabel != null && loanLabel.getVisibility() == View.VISIBLE) {
                                loanLabel.setVisibility(View.GONE);
                            }
                            setLoanText(null);
                        }
                    }
                    // This runs on every change, whatever the mode.
                    onQuoteRefresh();
                }
            });
        }
    }

    protected boolean marketTagShown = false;

    protected ImageView bidIcon;

    /**
     * When checkedFlag is set the icon is hidden outright and nothing else is configured.
     */
    protected void initQueryImage(View view) {
        bidIcon = (ImageView) view.findViewById(ViewIds.IV_QuerySM);

        if (bidIcon == null) return;

        if (checkedFlag) {
            bidIcon.setVisibility(View.GONE);
            return;
        }
        boolean is13 = false;
        if (needsConfirm()) {
            bidIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click sets isRetryPending before checkAccountUsable, so that flag is
                    // already true while the account check runs.
                    isRetryPending = true;
                    checkAccountUsable();
                }
            });
            bidIcon.setVisibility(View.VISIBLE);
            is13 = !accInfo.isQuerySmHidden();
        } else {
            bidIcon.setVisibility(View.INVISIBLE);
        }

        // When the query-SM icon is hidden, the info button's argument is the negation of
        // handleSpecialOrder().
        if (accInfo.isQuerySmHidden()) {
            if (!is13) bidIcon.setVisibility(View.GONE);

            if (handleSpecialOrder() || is13) {
                updateInfoButton(false);
            } else {
                updateInfoButton(true);
            }
        }
    }

    protected boolean isRetryPending = false;

    protected void updateMarketLabel() {
        TextView marketLabel = (TextView) pageView.findViewById(ViewIds.tv_curr);

        if (marketLabel == null) return;
        // statusFlags is parsed as a number and the label shows only when bit 0x400 is set: "1024"
        // shows it, "1023" does not. Empty and the literal "null" are screened first because
        // Long.parseLong throws on them.
        if (!TextUtils.isEmpty(currentItem.statusFlags) && !TextUtils.equals("null", currentItem.statusFlags) &&
                (Long.parseLong(currentItem.statusFlags) & 0x400L) > 0L) {

            String code = currentItem.code;
            String name = currentItem.name;

            // A flagged item with a missing or empty code or name leaves the label unchanged
            // rather than showing "()".
            if (code == null || name == null) return;
            if (code.equals("") || name.equals("")) return;

            marketLabel.setVisibility(View.VISIBLE);
            marketLabel.setText("(" + name + ")");
            // The code is kept as the tag so the label carries the code while displaying only the
            // name.
            marketLabel.setTag(code);
            marketTagShown = true;

        } else if (marketLabel.getVisibility() == View.VISIBLE) {
            marketLabel.setVisibility(View.GONE);
            marketTagShown = false;
        }
    }


    protected void setLoanText(String loan) {
        // Text containing "@@" is handed to applyLoanStyle, and the plain label below is left
        // untouched.
        if (!TextUtils.isEmpty(loan) && loan.contains("@@")) {
            applyLoanStyle();
            return;
        }

        TextView loanTextView = (TextView) pageView.findViewById(ViewIds.TV_Loan);

        // A null or blank value hides the label, empties it and drops any click listener.
        if (loan == null || loan.trim().equals("")) {
            loanTextView.setVisibility(View.GONE);
            loanTextView.setText("");
            loanTextView.setOnClickListener(null);
            loanTextView.setVisibility(View.GONE);
            return;
        }
        loanTextView.setVisibility(View.VISIBLE);
        loanTextView.setText(loan);
        loanTextView.setOnClickListener(null);
        loanTextView.setVisibility(View.VISIBLE);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orderSettings = OrderSettings.getInstance();
        orderSettings.setAccount(GlobalConfig.account);
        orderSettings.load();
        userInfo = initUserAccount(autoRefresh, 0);
        // "SODATA" takes precedence. Only when it is absent is "SYDATA" read, and only that source
        // turns on enableLimitCheck. Either one locks input.
        if (getArguments() != null) {
            accountLabels = getArguments().getStringArray("SODATA");
            if (accountLabels == null) {
                accountLabels = getArguments().getStringArray("SYDATA");
                if (accountLabels != null) {
                    enableLimitCheck = true;
                }
            }
            this.inputLocked = accountLabels != null && true;
        }
        // Any existing push subscription for subscribedKey is dropped when the page is created.
        if (PushManager.getInstance().isSubscribed(subscribedKey)) PushManager.getInstance().unsubscribe(subscribedKey);

        if (savedInstanceState == null) {
            hasFocus = false;
            previousText = "";
        } else {
            // On restore, the saved "IDCODE" seeds both the title and previousText. pendingRefresh
            // asks for a reload of that code.
            pageTitle = previousText = savedInstanceState.getString("IDCODE");
            hasFocus = true;
            pendingRefresh = true;
            pageSubtitle = savedInstanceState.getString("oldPrice");

            pageKey = savedInstanceState.getString("oldVol");

        }
        maxPriceRows = 5;
    }

    protected void initSeekBar(int type) {
        priceSeekBar = null;
        priceSeekBar = (PriceSeekBar) pageView.findViewById(ViewIds.SeekBar);
        priceSeekBar.setMode(type);
        if (currentItem == null || priceSeekBar == null) {
            priceSeekBar.reset();
            return;
        }

        // In type 0 the seek bar's up/down buttons jump to the limit-up/limit-down price. Other
        // types step the price by touch instead.
        if (type == 0) {
            priceSeekBar.setOrderUPListener(buyClickListener);
            priceSeekBar.setOrderDNListener(confirmClickListener);
        } else {
            priceSeekBar.setPriceOnTouchAddListener(new IncreaseTouchListener());
            priceSeekBar.setPriceOnTouchDecListener(new DecreaseTouchListener());
        }
        priceSeekBar.setOrderSeekListener(priceSeekListener);
        // The price range is applied only when the upper limit, lower limit and market type are
        // all known.
        if (currentItem.upperLimit != null && currentItem.lowerLimit != null && currentItem.marketType != null) {
            priceSeekBar.setPriceRange(currentItem.marketType, currentItem.priceGroup, currentItem.tickSize, currentItem.upperLimit, currentItem.lowerLimit, currentItem.decimals);
        }
    }

    private View.OnClickListener buyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The limit-up price is set before stepping, and the label is updated afterwards with
            // asc = true.
            setLimitUpPrice();
            priceSeekBar.stepUp();
            updateLimitLabel(true);
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setLimitDownPrice();
            priceSeekBar.stepDown();
            updateLimitLabel(false);
        }
    };

    protected void updateLimitLabel(boolean asc){
        if (currentItem == null) return;
        // This applies only to the "CAP" style sheet or when isFirst_ETF_limit is on. Stepping up
        // names the limit "漲停" and stepping down "跌停".
        if (accInfo.loadStyleSheet().toUpperCase().equals("CAP") || accInfo.isFirst_ETF_limit) {
            if (isEtfPriceLimit()) {
                isFirstEtfLimit = true;
                if (asc)
                    etfName = "漲停";
                else
                    etfName = "跌停";
            } else {
                isFirstEtfLimit = false;
            }
        }
    }

    // ETF 相關
    protected boolean isFirstEtfLimit = false;
    protected String etfName;
    protected void setFirstSellVisible(boolean visible) {
        View firstSellLayout = pageView.findViewById(ViewIds.so_layout_firstsell);
        if (firstSellLayout == null || autoCheckBox == null) return;
        if (visible) {
            // When first-sell is forced, the row is hidden but the box is still checked, so the
            // order carries the flag without the user seeing the choice.
            if (accInfo.getForceFirstSellFlag()) {
                firstSellLayout.setVisibility(View.GONE);
                autoCheckBox.setChecked(true);
                alertShown = true;
            } else {
                firstSellLayout.setVisibility(View.VISIBLE);
            }
        } else {
            firstSellLayout.setVisibility(View.GONE);
            autoCheckBox.setChecked(false);
            alertShown = false;
        }
    }


    protected boolean codeEdited = false, changeClicked = false;

    /**
     * "#1", "#3", "#5", "#9" and "M" are the special price tags. The same set is tested inline in
     * validateOrder, so both places must change together.
     */
    protected boolean isSpecialPriceTag(String tag) {
        if (TextUtils.isEmpty(tag)) return false;
        else if (tag.equals("#1") || tag.equals("#3")
                || tag.equals("#5") || tag.equals("#9") || tag.equals("M"))
            return true;

        return false;
    }

    /**
     * Checks run in a fixed order: stock, price, side, quantity, limits, then CA. The first
     * failure shows its alert and returns false.
     */
    protected boolean validateOrder(boolean doCA) {
        if (stockInput.getTag() != null && currentItem != null && isInputValid()) {
            //如果沒有勾選特殊價格的話
            if (priceInput.getTag() != null && !priceInput.getTag().equals("#1") && !priceInput.getTag().equals("#3")
                    && !priceInput.getTag().equals("#5") && !priceInput.getTag().equals("#9") && !priceInput.getTag().equals("M")
                    && !priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                showAlert(ACCInfo.translate("FO_P_EMPTY"));
                return false;
            }

            boolean isTagValid = false;
            if (priceInput.getTag() != null) isTagValid = isTagValid(priceInput);
            if (!isTagValid) {
                String priceStr = priceInput.getText().toString().trim();
                float fprice = 0;
                if (!priceStr.equals("")) {
                    fprice = Float.parseFloat(priceStr);
                }

                // A missing tag becomes "M1" here, even if the empty or zero checks below then
                // reject the order.
                if (priceInput.getTag() == null) {
                    priceInput.setTag("M1");
                }

                if(priceStr.equals("")){
                    showAlert(ACCInfo.translate("O_P_EMPTY"));
                    return false;
                }

                if(fprice == 0){
                    showAlert(ACCInfo.translate("O_P_EMPTY"));
                    return false;
                }

                // Off-tick prices stop here before the format check runs.
                if (!clearPendingFlag(isPriceOnTick(priceStr))) return false;
                String error = validatePriceFormat(priceStr);
                if (!TextUtils.isEmpty(error)) {
                    showAlert(error);
                    return false;
                }
            }

            RadioButton rb_Buy = (RadioButton) pageView.findViewById(ViewIds.s_rb_buy);
            RadioButton rb_Sell = (RadioButton) pageView.findViewById(ViewIds.s_rb_sell);
            if (!rb_Buy.isChecked() && !rb_Sell.isChecked()) {
                showAlert("請選擇買賣別!!");
                return false;
            }

            String qtyStr = ((EditText) pageView.findViewById(ViewIds.ET_VOL)).getText().toString().trim();
            // An empty quantity leaves qty at 0, but the empty check below fires first with its
            // own message.
            Integer qty = 0;
            if (!qtyStr.equals("")) {
                qty = Integer.parseInt(qtyStr);
            }
            RadioButton ck_Share = (RadioButton) pageView.findViewById(ViewIds.RB_Share);
            boolean isShareOrder = ck_Share.isChecked();

            if(qtyStr.equals("")){
                showAlert(ACCInfo.translate("O_Q_EMPTY"));
                return false;
            }

            if (qty <= 0) {
                showAlert(ACCInfo.translate("O_Q_IS_ZERO"));
                return false;
            }

            if (isShareOrder) {
                // The allowed maximum is one below maxVolume, so "1000" allows 999 and rejects
                // 1000. It is also capped by O_Q_S_LIMIT, and the smaller cap wins.
                int maxVol = Integer.parseInt(currentItem.maxVolume) - 1;
                //兩個欄位數值較小的，用來比較
                if (qty > maxVol || qty > Integer.parseInt(ACCInfo.translate("O_Q_S_LIMIT"))) {
                    showAlert(accInfo.formatMessage("O_Q_S_OUT_OF_RANGE", "\n", maxVol + ""));
                    return false;
                }
                if (qty > Integer.parseInt(ACCInfo.translate("O_Q_S_LIMIT"))) {
                    showAlert(accInfo.formatMessage("O_Q_S_OUT_OF_RANGE", "\n", ACCInfo.translate("O_Q_S_LIMIT")));
                    return false;
                }
            } else {
                // Board-lot orders are capped only by O_Q_LIMIT, with no per-item maximum.
                if (qty <= Integer.parseInt(ACCInfo.translate("O_Q_LIMIT"))) {
                    // ok
                } else {
                    showAlert(accInfo.formatMessage("O_Q_OUT_OF_RANGE", "\n", ACCInfo.translate("O_Q_LIMIT")));
                    return false;
                }
            }

            String finalPrice = priceInput.getText().toString();
            // For a tagged price, the mapped tag is sent to the limit check instead of the typed
            // text.
            if (isTagValid) {
                String tag = mapPriceTag(priceInput.getTag().toString());
                finalPrice = tag;
            }

            if (checkOrderLimits(finalPrice, qtyStr, isShareOrder) == false) return false;

            // userInfo is refreshed from userGroup only when doCA is true, because of the
            // short-circuit.
            if (doCA && (userInfo = userGroup.getUserInfo()).getSettings().isCaRequired() && !SecurityUtils.isCaValid(activity, brokerId, userInfo.getUserId())) {
                String allowRedirectToCA = null;
                if (true == libAdapter.session.containsKey("REDIRECT_CAAPPLY")) {
                    allowRedirectToCA = ((String[]) libAdapter.session.getValue("REDIRECT_CAAPPLY"))[0];
                }
                // Without a valid CA the order is refused either way. The session value "Y"
                // restarts login to apply for one, and anything else shows the exit dialog.
                if (allowRedirectToCA != null && allowRedirectToCA.equals("Y")) {
                    TPLoginInfo loginInfo = new TPLoginInfo();
                    loginInfo.SN = "G:" + accInfo.loadStyleSheet() + GlobalConfig.getMarketCode();
                    loginInfo.TimeMargin = PropertyLoader.getTimeMargin();
                    loginInfo.PhoneModel = DeviceInfo.model;
                    loginInfo.PhoneIMEI = DeviceInfo.imei;
                    new LoginStepListener(libAdapter.session, loginInfo, libAdapter.handler).start();
                } else {
                    showExitDialog();
                }
                return false;
            }

            return true;
        }
        showAlert(ACCInfo.translate("O_STKID_W"));
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only layout mode 2 wires up this page. Other modes get the base view alone.
        if (GlobalConfig.layoutMode != 2) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        super.onCreateView(inflater, container, savedInstanceState);
        showAccountButtons();
        initStockInput();
        setupBestFiveView();
        initSeekBar(0);
        ((TextView) titleView.findViewById(ViewIds.tv_function_title)).setText(ACCInfo.translate("SO_TRADE_TITLE"));
        stockNameText = (TextView) pageView.findViewById(ViewIds.StockNameTextView);

        askIcon = (ImageView) pageView.findViewById(ViewIds.But_Change);
        askIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeClicked = true;
                // A code of 1 to 6 characters is loaded when it was edited, or when no item is
                // loaded yet. Otherwise message 7 is posted with an empty object.
                if ((codeEdited || (!codeEdited && currentItem == null)) && stockInput != null
                        && stockInput.getText().toString().length() <= 6
                        && stockInput.getText().toString().length() >= 1) {

                    // A code failing the rule leaves the keyboard open so it can be corrected.
                    if (!((IFunction) activity).validateInput(stockInput.getText().toString().trim(), configProperties.getProperty("KEY_IN_RULE4"), configProperties.getProperty("INPUT_RULE4"))) {
                        stockInput.setTextColor(ColorUtil.getColor(ThemeColors.errorColor));
                        errorLabel.setVisibility(View.VISIBLE);
                        return;
                    }
                    onTpwdChanged(stockInput.getText().toString());
                    codeEdited = false;
                } else {
                    Message m = new Message();
                    m.what = 7;
                    m.obj = "";
                    messageHandler3.sendMessage(m);
                }

                if (stockInput != null) {
                    PropertyLoader.hideKeyboard(activity);
                }
            }
        });

        priceInput = (EditText) pageView.findViewById(ViewIds.ET_Price);

        priceInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Text that does not parse as a float, including empty text, is cleared on touch.
                // Returning false lets the normal focus and cursor handling continue.
                try {
                    Float.valueOf(priceInput.getText().toString());
                } catch (Exception e) {
                    priceInput.setText("");
                    priceInput.setTextColor(Color.WHITE);
                }
                return false;
            }
        });

        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Price is validated on focus loss, but not while leaving through back.
                if (isBackPressed()) return;
                if (!hasFocus) {
                    validatePrice(priceInput.getText());
                }
            }
        });
        payTypeGroup = (RadioGroup) pageView.findViewById(ViewIds.SO_SRG_TRADETYPE);
        if(accountSettings != null && accountSettings.hasEntry(0)) {
            // Margin type 1 sets the SM flag, 2 clears it, and 3 clears it and enables loan. Any
            // other value leaves both unchanged.
            int tradeType = getMarginType();
            if (tradeType == 1) {
                accInfo.setSmFlag(true);
                hasLoan = false;
            } else if (tradeType == 2) {
                accInfo.setSmFlag(false);
                hasLoan = false;
            } else if (tradeType == 3) {
                accInfo.setSmFlag(false);
                hasLoan = true;
            }
        }
        bidIcon = (ImageView) pageView.findViewById(ViewIds.IV_QuerySM);
        initQueryImage(pageView);

        priceFetchButton = (CustomGetPriceSpinner) pageView.findViewById(ViewIds.Btn_GetPrice);

        // For market type "06", checkedFlag disables price fetching and share mode. Otherwise
        // share mode is forced and the loan, ticket and after-hours options are disabled.
        if (currentItem != null && currentItem.marketType != null && currentItem.marketType.equals("06")) {
            if (checkedFlag) {
                priceFetchButton.setClickable(false);
                setShareMode(false);
            } else {
                setShareMode(true);
                pageView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
                pageView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
                pageView.findViewById(ViewIds.RB_After).setEnabled(false);
            }
        }

        // Field 8 of the passed labels preselects the order type: "0" normal, "1" share, "2"
        // after-hours. Any other non-empty value clears the selection.
        if (accountLabels != null && accountLabels.length > 8 && !TextUtils.isEmpty(accountLabels[8])) {
            if (accountLabels[8].equals("0"))
                ((RadioButton) pageView.findViewById(ViewIds.RB_Normal)).setChecked(true);
            else if (accountLabels[8].equals("1"))
                ((RadioButton) pageView.findViewById(ViewIds.RB_Share)).setChecked(true);
            else if (accountLabels[8].equals("2"))
                ((RadioButton) pageView.findViewById(ViewIds.RB_After)).setChecked(true);
            else
                ((RadioGroup) pageView.findViewById(ViewIds.SO_SRG_TYPE)).clearCheck();
        }

        refreshBestFive();

        ((RadioGroup) pageView.findViewById(ViewIds.SO_SRG_BS)).setOnCheckedChangeListener(sideListener);

        if (!this.handleSpecialOrder()) this.payTypeGroup.setOnCheckedChangeListener(this.payListener);

        loanLabel = (TextView) pageView.findViewById(ViewIds.TV_Loan);
        datTradeText = (TextView) pageView.findViewById(ViewIds.TV_DATTRADE);

        quantityInput = (EditText) pageView.findViewById(ViewIds.ET_VOL);
        unitLabel = (TextView) pageView.findViewById(ViewIds.TV_Unit);
        limitLabel = (TextView) pageView.findViewById(ViewIds.TV_Comment);
        if (currentItem != null && currentItem.maxVolume != null) {
            String maxVol = currentItem.maxVolume + "股";
            ((TextView) pageView.findViewById(ViewIds.TV_Comment)).setText(maxVol);
            if (((RadioButton) pageView.findViewById(ViewIds.RB_Share)).isChecked())
                unitLabel.setText("單位:股");
            else
                unitLabel.setText("1單位");
        }

        RadioGroup group_TypeSelect = (RadioGroup) pageView.findViewById(ViewIds.SO_SRG_TYPE);

        group_TypeSelect.setOnCheckedChangeListener(priceTypeListener);

        if (currentItem != null) {
            // The last price is set and processed before amountWatcher is attached, so this
            // initial fill does not trigger the watcher.
            priceInput.setText(currentItem.lastPrice);
            onPriceChanged();
            priceInput.addTextChangedListener(amountWatcher);
        }

        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isBackPressed()) return false;
                validatePrice(priceInput.getText());

                return false;
            }

        });

        // Shared touch listener for the +/- buttons
        StepButtonListener changeListener = new StepButtonListener();

        ImageButton addPriceButton = (ImageButton) pageView.findViewById(ViewIds.Price_In);
        addPriceButton.setOnTouchListener(changeListener);

        ImageButton removePriceButton = (ImageButton) pageView.findViewById(ViewIds.Price_Dec);
        removePriceButton.setOnTouchListener(changeListener);

        // In secure mode, a single-entry account with no passed labels derives its side from
        // count() - 1. With labels, the side is set here only while no item is loaded.
        if (secureMode) {
            if (accountLabels == null) {
                if (accountSettings.isSingle(0))
                    setBuySellSide(String.valueOf(accountSettings.count() - 1));
                else
                    setBuySellSide(accInfo.getBsMode());
            } else {
                if (currentItem == null) setBuySellSide(accInfo.getBsMode());
            }
        } else setBuySellSide(accInfo.getBsMode());


        initFirstSellCheckBox();

        if (currentItem == null || currentItem.marketType == null || currentItem.marketType.equals("06")) {
            priceFetchButton.setClickable(false);
        } else {
            priceFetchButton.setEnabled(true);
            priceFetchButton.setClickable(true);
        }

        if (initialized) {
            showStockStatusDialog();
        }

        ImageButton volAddButton = (ImageButton) pageView.findViewById(ViewIds.IV_VOL_ADD);
        volAddButton.setOnTouchListener(changeListener);
        ImageButton volDecButton = (ImageButton) pageView.findViewById(ViewIds.IV_VOL_DEC);
        volDecButton.setOnTouchListener(changeListener);
        updateVolumeField();

        // The passed code is loaded only after every view and listener is wired.
        if (accountLabels != null) onTpwdChanged(accountLabels[0]);

        bindViews();

        onOrderCleared();

        return pageView;
    }
}
