/*
 * Option order screen that builds single-leg and spread (two-leg) order forms on top of
 * OptionOrderPage. onCreateView wires views, listeners and defaults; setOrderData loads a
 * prefilled order and requests its quote; bindQuote and onStockLoaded fill the form once data
 * arrives. Price stepping sets stepDirection (1 up, 2 down) before adjustPriceToTick snaps the
 * price to the market's tick table, and isValidPrice checks the same tick alignment. priceMode (0
 * editable, 1 market, 2 range market) and isSpread are shared state deciding which views are
 * filled. saveInputState snapshots the form and sets flags that make later onCreateView and
 * resetFields restore instead of reload.
 */
package com.drateto.trade.order;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.trade.widget.SegmentedRadioGroup;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.ViewUtil;

import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.function.LayoutRes;
import com.drateto.function.StringRes;
import com.drateto.function.ViewIds;
import app.trade.setup.ActionDispatcher;

import java.math.BigDecimal;

public class OptionOrderPage3 extends OptionOrderPage implements TelegramCallback {

    /**
     * Steps the price one tick up. Text containing the limit-up marker becomes
     * currentItem.limitUpPrice and the limit-down marker becomes limitDownPrice, without stepping;
     * any other text is stepped after stepDirection is set to 1, which adjustPriceToTick reads.
     * Nothing happens on empty text or when canEditPrice refuses, for example with no item loaded
     * or outside mode 0.
     */
    @Override
    public void stepPriceUp() {
        String str;
        String str2 = this.tv_Price.getText().toString();
        if (TextUtils.isEmpty(str2)) {
            return;
        }
        if (canEditPrice()) {
            if (str2.contains("漲停")) {
                str = this.currentItem.limitUpPrice;
            } else if (str2.contains("跌停")) {
                str = this.currentItem.limitDownPrice;
            } else {
                this.stepDirection = 1;
                str = adjustPriceToTick(str2);
            }
            this.tv_Price.setText(str);
            // -1 as an ARGB int is 0xFFFFFFFF, so the stepped price is drawn opaque white.
            this.tv_Price.setTextColor(-1);
            onInputChanged();
        }
    }

    /**
     * Same flow as stepPriceUp but with stepDirection 2; the marker texts map to the same limit
     * prices as there, so only plain numbers are stepped down.
     */
    @Override
    public void stepPriceDown() {
        String str;
        String str2 = this.tv_Price.getText().toString();
        if (TextUtils.isEmpty(str2)) {
            return;
        }
        if (canEditPrice()) {
            if (str2.contains("漲停")) {
                str = this.currentItem.limitUpPrice;
            } else if (str2.contains("跌停")) {
                str = this.currentItem.limitDownPrice;
            } else {
                this.stepDirection = 2;
                str = adjustPriceToTick(str2);
            }
            this.tv_Price.setText(str);
            this.tv_Price.setTextColor(-1);
            onInputChanged();
        }
    }

    /**
     * Empty in this page, so the calls from stepping, onCreateView and onStockLoaded have no
     * effect here.
     */
    @Override
    public void onInputChanged() {
    }

    /**
     * Routes the base class's price-mode hook straight to setPriceMode.
     */
    @Override
    protected void applyPriceMode(int mode) {
        setPriceMode(mode);
    }

    /**
     * Routes the quote-mode hook to applyTimeInForce.
     */
    @Override
    protected void applyQuoteMode(int mode) {
        applyTimeInForce(mode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * After the base setup, switches the best-five view to stage mode 2 with non-virtual data,
     * then invalidates it so it redraws with those settings.
     */
    @Override
    public void setupBestFive() {
        super.setupBestFive();
        bestFiveView.setStageMode(2);
        bestFiveView.setVirtual(false);
        bestFiveView.invalidate();
    }

    /**
     * Builds the page in a fixed order: base view, account buttons, best-five and price views,
     * trade and mode groups, price and volume fields with their listeners, and finally the stock
     * load. Later steps use views looked up earlier in this method, such as radioGroup_BS and
     * tv_Price.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        bindAccountButtons();
        setupViews();
        setupBestFive();
        initPriceView();
        this.bt_group = (RadioGroup) this.myView.findViewById(ViewIds.o_rg_otrade);
        this.optionTrade[0] = (RadioButton) this.myView.findViewById(ViewIds.o_rb_otrade1);
        this.optionTrade[1] = (RadioButton) this.myView.findViewById(ViewIds.o_rb_otrade2);
        this.optionTrade[2] = (RadioButton) this.myView.findViewById(ViewIds.o_rb_otrade3);
        // Each trade button gets 1.5/7 of the screen width; on a 1080 px screen that is 1080 × 1.5
        // / 7 ≈ 231.4, truncated by the cast to 231.
        this.optionTrade[0].getLayoutParams().width = (int) (ViewUtil.getScreenWidth(getContext()) * 1.5 / 7.0);
        this.optionTrade[1].getLayoutParams().width = (int) (ViewUtil.getScreenWidth(getContext()) * 1.5 / 7.0);
        this.optionTrade[2].getLayoutParams().width = (int) (ViewUtil.getScreenWidth(getContext()) * 1.5 / 7.0);
        this.setupHelper.setButtons(this.optionTrade);
        this.setupHelper.setSelection(2);
        this.radioGroup_BS = (SegmentedRadioGroup) this.myView.findViewById(ViewIds.RadioGroup_BS);
        this.radioGroup_BS.setOnCheckedChangeListener(this.bsLis);
        ((TextView) this.actionbar.findViewById(ViewIds.tv_function_title)).setText(ACCInfo.translate("FO_TRADE_OPTION_TITLE"));
        RadioGroup modeGroup = (RadioGroup) this.myView.findViewById(ViewIds.o_rg_mode);
        modeGroup.setOnCheckedChangeListener(this.modeChangeLis);
        bindOptionViews();
        setInputEnabled(true);
        this.tv_Price = (EditText) this.myView.findViewById(ViewIds.ET_Price);
        // Caps typed price text at 15 characters.
        InputFilter[] pad = new InputFilter[]{new InputFilter.LengthFilter(15)};
        this.tv_Price.setFilters(pad);
        // A preloaded order whose orderData[3] is non-empty is treated as a spread, so isSpread is
        // set and the mode group is switched to o_rb_mult.
        if (this.preload && !this.orderData[3].equals("")) {
            this.isSpread = true;
            modeGroup.check(ViewIds.o_rb_mult);
        }
        this.accounts = this.tpParameters.getAccounts();
        // When getAccounts returns exactly 1, the o_rb_mult choice is disabled.
        if (this.accounts == 1) {
            this.myView.findViewById(ViewIds.o_rb_mult).setEnabled(false);
        }
        this.orcnGroup = (RadioGroup) this.myView.findViewById(ViewIds.o_rg_orcn);
        ((RadioButton) this.myView.findViewById(ViewIds.o_rb_rod)).getLayoutParams().width = (int) (ViewUtil.getScreenWidth(getContext()) * 1.5 / 7.0);
        ((RadioButton) this.myView.findViewById(ViewIds.o_rb_ioc)).getLayoutParams().width = (int) (ViewUtil.getScreenWidth(getContext()) * 1.5 / 7.0);
        ((RadioButton) this.myView.findViewById(ViewIds.o_rb_fok)).getLayoutParams().width = (int) (ViewUtil.getScreenWidth(getContext()) * 1.5 / 7.0);
        ((ImageButton) this.myView.findViewById(ViewIds.ib_info)).getLayoutParams().width = (int) (ViewUtil.getScreenWidth(getContext()) * 1.5 / 7.0);
        updateTimeInForce();
        // Looked up again by the same id, so tv_Price is still the field configured above.
        this.tv_Price = (EditText) this.myView.findViewById(ViewIds.ET_Price);
        // The first row's deal price is used only for a single leg, and the watcher is attached
        // here only when quote data exists; otherwise onStockLoaded adds it once an item is
        // loaded.
        if (this.datas != null) {
            if (!this.isSpread && this.datas.size() > 0) {
                this.tv_Price.setText(this.datas.get(0).dealPrice);
            }
            onInputChanged();
            this.tv_Price.addTextChangedListener(this.watcher);
        }
        // 6 is EditorInfo.IME_ACTION_DONE, giving the soft keyboard a Done action.
        this.tv_Price.setImeOptions(6);
        // One listener instance is shared by the two price step buttons and, further down, the two
        // volume step buttons.
        BaseTrade.StepButtonListener stepListener = new BaseTrade.StepButtonListener();
        ((ImageButton) this.myView.findViewById(ViewIds.Price_In)).setOnTouchListener(stepListener);
        ((ImageButton) this.myView.findViewById(ViewIds.Price_Dec)).setOnTouchListener(stepListener);
        // On an editor action, canEditPrice runs its price check unless the page is going back;
        // returning false leaves the keyboard's default handling of the action in place.
        this.tv_Price.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (OptionOrderPage3.this.isBackPressed()) {
                    return false;
                }
                OptionOrderPage3.this.canEditPrice();
                return false;
            }
        });
        // Runs the same check when the price field loses focus, skipped while going back.
        this.tv_Price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean hasFoucus) {
                if (OptionOrderPage3.this.isBackPressed()) {
                    return;
                }
                if (!hasFoucus) {
                    OptionOrderPage3.this.canEditPrice();
                }
            }
        });
        // bsMode "1" preselects buy and "2" sell; an empty or other value leaves both unchecked
        // and paints the neutral background. bsLis is already attached, so a check here also
        // reaches it.
        if (!TextUtils.isEmpty(this.accInfo.getBsMode()) && TextUtils.equals(this.accInfo.getBsMode(), "1")) {
            this.radioGroup_BS.check(ViewIds.rb_buy);
        } else if (!TextUtils.isEmpty(this.accInfo.getBsMode()) && TextUtils.equals(this.accInfo.getBsMode(), "2")) {
            this.radioGroup_BS.check(ViewIds.rb_sell);
        } else {
            this.myView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.BACKGROUND_NONE));
        }
        this.tv_VOL = (EditText) this.myView.findViewById(ViewIds.ET_VOL);
        // In secured mode the default volume comes from the password policy; otherwise it starts
        // at "1".
        String defaultVol = this.securedMode ? this.passwordPolicy.getDefaultVolume() : "1";
        this.tv_VOL.setText(defaultVol);
        ((ImageButton) this.myView.findViewById(ViewIds.IV_VOL_ADD)).setOnTouchListener(stepListener);
        ((ImageButton) this.myView.findViewById(ViewIds.IV_VOL_DEC)).setOnTouchListener(stepListener);
        onPageInit();
        bindInfoButton();
        loadProductNames();
        registerLayoutListener();
        // saveInputState sets initStock before leaving for an account screen, so on return the
        // stock is not loaded again here.
        if (!this.initStock) {
            loadStockData(0);
        }
        return this.myView;
    }

    /**
     * Fills the form from a quote. A null quote clears everything through resetFields; otherwise
     * the price goes back to mode 0 and is enabled, then either both spread legs or the single-leg
     * views are filled.
     */
    @Override
    protected void bindQuote(OptionQuote quote) {
        if (quote == null) {
            resetFields();
            return;
        }
        // priceMode is set directly and then applied through applyPriceMode, so the field becomes
        // editable again even if it was in market mode.
        this.priceMode = 0;
        applyPriceMode(0);
        this.tv_Price.setEnabled(true);
        // Each leg's call/put view gets a "C" or "P" tag besides its text and is coloured with the
        // buy or sell colour; the buy/sell view is coloured the same way.
        if (this.isSpread) {
            this.dateView1.setText(quote.month);
            this.strikeView1.setText(quote.strikePrice);
            if (quote.isCall) {
                this.cpView1.setText(getString(StringRes.option_text_call));
                this.cpView1.setTag("C");
                this.cpView1.setTextColor(this.activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
            } else {
                this.cpView1.setText(getString(StringRes.option_text_put));
                this.cpView1.setTag("P");
                this.cpView1.setTextColor(this.activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
            }
            if (quote.isBuy) {
                this.bsView1.setText(this.activity.getResources().getString(StringRes.option_text_buy));
                this.bsView1.setTextColor(this.activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
                this.myView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
            } else {
                this.bsView1.setText(this.activity.getResources().getString(StringRes.option_text_sell));
                this.bsView1.setTextColor(this.activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
                this.myView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
            }
            // Leg 2 sets the page background again, so for a spread the colour follows the second
            // leg: sell on leg 1 with buy on leg 2 ends with the buy background.
            this.dateView2.setText(quote.month2);
            this.strikeView2.setText(quote.strikePrice2);
            if (quote.isCall2) {
                this.cpView2.setText(getString(StringRes.option_text_call));
                this.cpView2.setTextColor(this.activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
                this.cpView2.setTag("C");
            } else {
                this.cpView2.setText(getString(StringRes.option_text_put));
                this.cpView2.setTag("P");
                this.cpView2.setTextColor(this.activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
            }
            if (quote.isBuy2) {
                this.bsView2.setText(this.activity.getResources().getString(StringRes.option_text_buy));
                this.bsView2.setTextColor(this.activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
                this.myView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
            } else {
                this.bsView2.setText(this.activity.getResources().getString(StringRes.option_text_sell));
                this.bsView2.setTextColor(this.activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
                this.myView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
            }
        } else {
            this.dateView.setText(quote.month);
            this.strikeView.setText(quote.strikePrice);
            if (quote.isCall) {
                this.cpView.setText(getString(StringRes.option_text_call));
                this.cpView.setTag("C");
                this.cpView.setTextColor(this.activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
            } else {
                this.cpView.setText(getString(StringRes.option_text_put));
                this.cpView.setTag("P");
                this.cpView.setTextColor(this.activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
            }
            // Checking a button inside radioGroup_BS notifies the group's listener, here bsLis;
            // resetFields, unlike this, detaches it first.
            if (quote.isBuy) {
                ((RadioButton) this.myView.findViewById(ViewIds.rb_buy)).setChecked(true);
                this.myView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
            } else {
                ((RadioButton) this.myView.findViewById(ViewIds.rb_sell)).setChecked(true);
                this.myView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
            }
        }
        this.myView.invalidate();
    }

    /**
     * Inflates the option form without attaching it; the false flag leaves adding it to container
     * to the caller.
     */
    @Override
    protected View createOptionView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(LayoutRes.fo_order_option_v4, container, false);
    }

    /**
     * Loads an order passed as a string array and starts its quote. The array is cloned, so later
     * changes to the caller's array do not reach orderData. Index 10 fills the volume, and a
     * non-empty index 3 selects the spread mode.
     */
    @Override
    protected void setOrderData(String[] data) {
        resetOrder();
        this.currentItem = null;
        this.orderData = (String[]) data.clone();
        this.preload = true;
        this.isFromAccount = true;
        this.tv_VOL.setText(this.orderData[10]);
        // Stops pushes to handleQuote before the new item loads; the check skips unregistering a
        // handler that is not registered.
        if (PushManager.getInstance().isRegistered(this.handleQuote)) {
            PushManager.getInstance().unregister(this.handleQuote);
        }
        if (!this.orderData[3].equals("")) {
            this.isSpread = true;
            ((RadioGroup) this.myView.findViewById(ViewIds.o_rg_mode)).check(ViewIds.o_rb_mult);
        } else {
            this.isSpread = false;
            ((RadioGroup) this.myView.findViewById(ViewIds.o_rg_mode)).check(ViewIds.o_rb_single);
        }
        this.accounts = this.tpParameters.getAccounts();
        if (this.accounts == 1) {
            this.myView.findViewById(ViewIds.o_rb_mult).setEnabled(false);
        }
        // The stock is loaded, request ids prepared and pending order data applied before
        // buildRequestIdString is called and the quote requested.
        loadStockData(0);
        prepareRequestIds();
        if (this.preload) {
            applyPendingOrderData();
        }
        requestQuote(buildRequestIdString());
    }

    /**
     * The three account shortcuts are shown only when account buttons are enabled; each saves the
     * form with saveInputState before dispatching its action with "FOLIST", so the page can
     * restore it on return.
     */
    @Override
    protected void bindAccountButtons() {
        if (this.accInfo.isAccountButtonsEnabled()) {
            this.myView.findViewById(ViewIds.funcBTNLayout).setVisibility(View.VISIBLE);
            this.myView.findViewById(ViewIds.Btn_Account_entrust).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    OptionOrderPage3.this.saveInputState();
                    ActionDispatcher.from((IFunction) OptionOrderPage3.this.activity).dispatch("Btn_Fo_Account_entrust", "FOLIST");
                }
            });
            this.myView.findViewById(ViewIds.Btn_Account_deal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    OptionOrderPage3.this.saveInputState();
                    ActionDispatcher.from((IFunction) OptionOrderPage3.this.activity).dispatch("Btn_Fo_Account_deal", "FOLIST");
                }
            });
            this.myView.findViewById(ViewIds.Btn_Account_modify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    OptionOrderPage3.this.saveInputState();
                    ActionDispatcher.from((IFunction) OptionOrderPage3.this.activity).dispatch("Btn_Fo_Account_modify", "FOLIST");
                }
            });
        }
    }

    @Override
    protected View createActionBarView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(LayoutRes.actionbar_trade_order_v2, container, false);
    }

    /**
     * Runs after stock data loads and does nothing without currentItem. The price is written
     * several times, and the last write wins: deal price, then the secured-mode display price,
     * then a one-time preset price, then the spread side price, then computeDefaultPrice outside
     * mode 0.
     */
    @Override
    protected void onStockLoaded() {
        if (this.currentItem != null) {
            this.tv_Price.setText(this.currentItem.dealPrice);
            if (this.securedMode) {
                if (this.currentItem != null) {
                    ((EditText) this.myView.findViewById(ViewIds.ET_Price)).setText(this.tradeUtility.getDisplayPrice(this.currentItem.dealPrice, this.currentItem.buyPrice, this.currentItem.sellPrice, this.currentItem.closePrice, this.passwordPolicy));
                } else {
                    ((EditText) this.myView.findViewById(ViewIds.ET_Price)).setText("");
                }
            } else {
                ((EditText) this.myView.findViewById(ViewIds.ET_Price)).setText(this.currentItem.dealPrice);
            }
            // A preset price in tpParameters overrides the quoted one and is then cleared, so it
            // applies to this load only.
            if (this.tpParameters.getPresetPrice() != null && !this.tpParameters.getPresetPrice().equals("")) {
                this.tv_Price.setText(this.tpParameters.getPresetPrice());
                this.tpParameters.setPresetPrice("");
            }
            // A spread is switched to the o_rb_ioc time-in-force choice, and its price is taken
            // from updatePriceFromSide when tmpItem is set.
            if (this.isSpread) {
                this.orcnGroup.check(ViewIds.o_rb_ioc);
                if (this.tmpItem != null) {
                    updatePriceFromSide();
                }
            }
            updateCurrencyLabel();
            refreshBestFive();
            onInputChanged();
            setCallPutLabel(this.currentItem);
            setInputEnabled(false);
            // In market or range-market mode (priceMode 1 or 2) the field shows
            // computeDefaultPrice instead of a number.
            boolean isPrice = this.priceMode == 0;
            boolean bok = isPrice;
            if (!bok) {
                this.tv_Price.setText(computeDefaultPrice());
            }
            // Removing before adding keeps each run of this method from attaching another copy of
            // the watcher, which would then fire once per copy on every edit.
            this.tv_Price.removeTextChangedListener(this.watcher);
            this.tv_Price.addTextChangedListener(this.watcher);
        }
    }

    /**
     * Returns the price one tick above or below target, by stepDirection (1 up, 2 down). target
     * comes back unchanged when datas is null or target is empty. Items flagged by isAbnormalItem
     * go to adjustPrice (spread) or formatPrice (single leg). Otherwise the tick comes from the
     * table matching the price, or from getTickInfo when none matches, and an off-tick price is
     * first snapped down to the tick below.
     */
    public String adjustPriceToTick(String target) {
        String tmp;
        if (this.datas == null) {
            return target;
        }
        if (target.equals("")) {
            return target;
        }
        // Spread: the table is looked up by the normalized price, but the arithmetic uses target
        // and no limit is checked. Off tick, a step in any direction other than 1 returns only the
        // snapped price; 12.3 with tick 0.5 gives "12" going down and "12.5" going up.
        if (this.isSpread) {
            String filterTarget = normalizePrice(target);
            TickInfo tickInfo = TickInfoUtil.getInstance().findTickInfo(this.currentItem.marketType, this.system, filterTarget);
            if (isAbnormalItem(this.currentItem)) {
                tmp = adjustPrice(target, this.stepDirection, this.system, true);
            } else {
                TickInfo tickInfo2 = tickInfo == null ? getTickInfo() : tickInfo;
                BigDecimal priceB = new BigDecimal(target);
                BigDecimal tickPrice = new BigDecimal(tickInfo2.tick);
                BigDecimal remainder = priceB.remainder(tickPrice);
                // The remainder counts as zero only when its stripped string is all zeros;
                // anything else, including a negative remainder, is off tick.
                if (!remainder.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$")) {
                    if (this.stepDirection != 1) {
                        return priceB.subtract(remainder).stripTrailingZeros().toPlainString();
                    }
                    tmp = priceB.subtract(remainder).stripTrailingZeros().toPlainString();
                    priceB = new BigDecimal(tmp);
                }
                // On tick, or after snapping for an upward step, one whole tick is added for
                // direction 1 and subtracted for any other direction.
                if (this.stepDirection == 1) {
                    tmp = priceB.add(tickPrice).stripTrailingZeros().toPlainString();
                } else {
                    tmp = priceB.subtract(tickPrice).stripTrailingZeros().toPlainString();
                }
            }
        } else {
            // Single leg, looked up by target itself. With tick 0.05 going up, "10.03" is off
            // tick, loses 0.03 and gains a tick to give "10.05"; "10.05" gives "10.10", as the
            // upward result keeps trailing zeros. Going down, both give "10".
            TickInfo tickInfo3 = TickInfoUtil.getInstance().findTickInfo(this.currentItem.marketType, this.system, target);
            if (isAbnormalItem(this.currentItem)) {
                tmp = formatPrice(target, this.stepDirection, this.system);
            } else {
                TickInfo tickInfo4 = tickInfo3 == null ? getTickInfo() : tickInfo3;
                BigDecimal priceB2 = new BigDecimal(target);
                BigDecimal tickPrice2 = new BigDecimal(tickInfo4.tick);
                BigDecimal remainder2 = priceB2.remainder(tickPrice2);
                boolean isTick = remainder2.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$");
                if (this.stepDirection == 1) {
                    // At the table's upper limit the price is returned unchanged instead of
                    // stepping past it; isLowerLimit guards the downward step the same way.
                    if (tickInfo4.isUpperLimit(target)) {
                        return target;
                    }
                    tmp = ((!isTick ? priceB2.subtract(remainder2) : priceB2).add(tickPrice2)).toPlainString();
                } else if (this.stepDirection != 2) {
                    tmp = target;
                } else if (tickInfo4.isLowerLimit(target)) {
                    tmp = target;
                } else {
                    tmp = !isTick ? priceB2.subtract(remainder2).stripTrailingZeros().toPlainString() : priceB2.subtract(tickPrice2).stripTrailingZeros().toPlainString();
                }
            }
        }
        return tmp;
    }

    // Default tick table for the current item, chosen by the step direction.
    private TickInfo getTickInfo() {
        // Any direction other than 1 or 2 falls back to the up table, as 1 does.
        TickInfo tickInfo;
        if (this.stepDirection == 1) {
            tickInfo = TickInfoUtil.getInstance().getUpTickInfo(this.currentItem.marketType, this.system);
        } else if (this.stepDirection == 2) {
            tickInfo = TickInfoUtil.getInstance().getDownTickInfo(this.currentItem.marketType, this.system);
        } else {
            tickInfo = TickInfoUtil.getInstance().getUpTickInfo(this.currentItem.marketType, this.system);
        }
        return tickInfo;
    }

    /**
     * Snapshots the form into the lastitem fields, idCode and, for a spread, the eight lastSpread
     * fields, then sets initStock and initStockByBack. Those flags make onCreateView skip
     * loadStockData and let resetFields call restoreSavedState for a spread. lastitem keeps its
     * old value when itemIdView has no tag, and lastitem1 does too when itemIdView is null.
     */
    protected void saveInputState() {
        TextView textView = this.itemIdView;
        if (textView != null) {
            this.lastitem1 = textView.getText().toString();
            if (this.itemIdView.getTag() != null) {
                this.lastitem = this.itemIdView.getTag().toString();
            }
        }
        this.lastitem2 = this.tv_Price.getText().toString();
        this.lastitem3 = this.strikeView.getText().toString();
        this.lastitem4 = this.dateView.getText().toString();
        this.lastitem5 = getTimeInForceIndex();
        this.idCode = this.previousText;
        if (this.isSpread) {
            this.lastSpreadStprice1 = this.strikeView1.getText().toString();
            this.lastSpreadStprice2 = this.strikeView2.getText().toString();
            this.lastSpreadMonth1 = this.dateView1.getText().toString();
            this.lastSpreadMonth2 = this.dateView2.getText().toString();
            this.lastSpreadCp1 = this.cpView1.getText().toString();
            this.lastSpreadCp2 = this.cpView2.getText().toString();
            this.lastSpreadBs1 = this.bsView1.getText().toString();
            this.lastSpreadBs2 = this.bsView2.getText().toString();
        }
        this.initStock = true;
        this.initStockByBack = true;
    }

    /**
     * Returns true without a tick check when there is no item, for a spread, for empty text, for
     * text that is not a plain signed decimal, and for the market or range-market labels. A
     * non-empty code from validatePriceFormat returns false. Otherwise the price must be a whole
     * multiple of the tick: with tick 0.05, "10.05" passes and "10.03" fails with remainder 0.03.
     */
    @Override
    protected boolean isValidPrice(String price) {
        if (this.currentItem == null) {
            return true;
        }
        if (this.isSpread) {
            return true;
        }
        if (price.equals("") || !price.matches("^[-]?\\d+(\\.\\d+)?$") || price.equals(this.accInfo.getMessage("MARKET_PRICE", "市價")) || price.equals(this.accInfo.getMessage("RANGE_MARKET", "範圍市價"))) {
            return true;
        }
        String errorCode = validatePriceFormat(price);
        if (!TextUtils.isEmpty(errorCode)) {
            return false;
        }
        String filterTarget = normalizePrice(price);
        TickInfo tickInfo = TickInfoUtil.getInstance().findTickInfo(this.currentItem.marketType, this.system, filterTarget);
        TickInfo tickInfo2 = tickInfo == null ? getTickInfo() : tickInfo;
        return new BigDecimal(price).remainder(new BigDecimal(tickInfo2.tick)).stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$");
    }

    /**
     * Price editing needs a loaded item and priceMode 0; past those checks the answer is
     * checkPriceInput's result on the current text.
     */
    @Override
    protected boolean canEditPrice() {
        if (this.currentItem == null) {
            return false;
        }
        if (this.priceMode != 0) {
            return false;
        }
        return checkPriceInput(this.tv_Price.getText().toString());
    }

    /**
     * Clears the price and the leg views for the current mode, returns the background to neutral,
     * and empties the price list and best-five view.
     */
    @Override
    protected void resetFields() {
        this.tv_Price.setText("");
        if (this.isSpread) {
            clearLabel(this.dateView1);
            clearLabel(this.strikeView1);
            clearLabel(this.cpView1);
            clearLabel(this.bsView1);
            clearLabel(this.dateView2);
            clearLabel(this.strikeView2);
            clearLabel(this.cpView2);
            clearLabel(this.bsView2);
            this.multiPriceView.clear();
        } else {
            clearLabel(this.dateView);
            clearLabel(this.strikeView);
            clearLabel(this.cpView);
            // bsLis is detached around clearCheck so clearing the buy/sell choice does not reach
            // that listener, then attached again.
            this.radioGroup_BS.setOnCheckedChangeListener(null);
            this.radioGroup_BS.clearCheck();
            this.radioGroup_BS.setOnCheckedChangeListener(this.bsLis);
        }
        this.myView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.BACKGROUND_NONE));
        refreshPriceList();
        this.priceListAdapter.reset();
        clearBestFiveView();
        // After a return set up by saveInputState, a spread gets its saved legs back through
        // restoreSavedState.
        if (this.initStockByBack && this.isSpread) {
            restoreSavedState();
        }
    }

    /**
     * Sets priceMode and the price field to match. Mode 0 makes the field editable with a signed
     * decimal keyboard (12290 is TYPE_CLASS_NUMBER with the signed and decimal flags) and enables
     * both step buttons. Modes 1 and 2 show a fixed label, disable the field and step buttons, and
     * set input type 0 (TYPE_NULL). Unknown modes fall back to mode 0 with empty text and leave
     * the step buttons as they were.
     */
    @Override
    protected void setPriceMode(int mode) {
        switch (mode) {
            case 0:
                this.priceMode = 0;
                // Mode 0 text: a spread takes the side price when an item is loaded, a single leg
                // takes the first data row's deal price, and it is empty otherwise.
                if (this.isSpread) {
                    if (this.currentItem != null) {
                        updatePriceFromSide();
                    } else {
                        this.tv_Price.setText("", TextView.BufferType.EDITABLE);
                    }
                } else {
                    StringBuffer changeText = new StringBuffer("");
                    if (this.datas != null && this.datas.size() > 0) {
                        changeText.append(this.datas.get(0).dealPrice);
                    }
                    this.tv_Price.setText(changeText, TextView.BufferType.EDITABLE);
                }
                this.tv_Price.setEnabled(true);
                this.tv_Price.setInputType(12290);
                this.tv_Price.postInvalidate();
                ((ImageButton) this.myView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
                ((ImageButton) this.myView.findViewById(ViewIds.Price_In)).setEnabled(true);
                return;
            case 1:
                this.priceMode = 1;
                StringBuffer changeText2 = new StringBuffer("市價");
                this.tv_Price.setText(changeText2, TextView.BufferType.EDITABLE);
                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; the span paints the whole label
                // white (-1).
                this.tv_Price.getEditableText().setSpan(new ForegroundColorSpan(-1), 0, changeText2.length(), 33);
                this.tv_Price.setEnabled(false);
                this.tv_Price.setInputType(0);
                this.tv_Price.postInvalidate();
                ((ImageButton) this.myView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
                ((ImageButton) this.myView.findViewById(ViewIds.Price_In)).setEnabled(false);
                return;
            case 2:
                this.priceMode = 2;
                StringBuffer changeText3 = new StringBuffer("範圍市價");
                this.tv_Price.setText(changeText3, TextView.BufferType.EDITABLE);
                this.tv_Price.getEditableText().setSpan(new ForegroundColorSpan(-1), 0, changeText3.length(), 33);
                this.tv_Price.setEnabled(false);
                this.tv_Price.setInputType(0);
                this.tv_Price.postInvalidate();
                ((ImageButton) this.myView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
                ((ImageButton) this.myView.findViewById(ViewIds.Price_In)).setEnabled(false);
                return;
            default:
                this.priceMode = 0;
                this.tv_Price.setText("", TextView.BufferType.EDITABLE);
                this.tv_Price.setEnabled(true);
                this.tv_Price.setInputType(12290);
                this.tv_Price.postInvalidate();
                return;
        }
    }
}
