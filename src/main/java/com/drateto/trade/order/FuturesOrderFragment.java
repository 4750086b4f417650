/*
 * Futures order-entry screen that builds the order form, wires its listeners, and lays out the
 * price, fractional-numerator and touch-price rows from the current quote and the chosen price
 * type. The price type is read back from the text of priceTypeButton and matched against four
 * labels: limit (限價), market (市價), stop-limit (停損限價) and stop-market (停損市價). Navigation buttons
 * first snapshot the form into the *Saved fields. The pending* fields hold values that override
 * quote defaults once and are then cleared. When quote data arrives, applyQuoteData shows the
 * item, restores a pending price type, refreshes the price rows and the views, and then sets
 * quoteReady and the day-trade checkbox from the item's I_E1 extra.
 */
package com.drateto.trade.order;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.widget.FuturesNumberView;
import com.drateto.variable.utility.NumberUtils;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import app.trade.setup.ActionDispatcher;

/**
 * Most state used here, such as the views, quoteInfo, currentItem and the pending and saved
 * strings, is inherited from BaseOrderFragment; the methods below only read and write it.
 */
public class FuturesOrderFragment extends BaseOrderFragment implements TelegramCallback {

    @Override
    protected void resetOrderInput(boolean requery) {
        // The registration is checked first, so the push manager is only asked to unregister a
        // code it actually holds.
        if (PushManager.getInstance().isRegistered(quoteCode))
            PushManager.getInstance().unregister(quoteCode);

        pendingItem = null;
        currentItem = null;
        // With quoteInfo null, both price-refresh methods take their no-quote branch and hide the
        // fractional and touch-price rows.
        quoteInfo = null;

        priceInput.setText("");
        priceInput.setTextColor(Color.WHITE);

        monthText.setText("");
        // The label is reset to limit, so the next price refresh takes the limit case of its
        // switch.
        priceTypeButton.setText("限價");

        // dayTradeCheckBox is only looked up when orderLayoutType is not 1, so in the other layout
        // it stays null.
        if (dayTradeCheckBox != null)
            dayTradeCheckBox.setChecked(false);

        refreshOrderButtons();

        resetPriceFields();

        // The empty string is passed as the account, not the current account used in onCreateView.
        if (requery) {
            selectAccount("");
        }

        setPriceEditable(true);
        refreshPriceList();
        clearBestFiveView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        // The super call must run first, because every lookup below searches pageView or
        // actionBarView, and a null view here would throw.
        super.onCreateView(inflate, viewGroup, savedInstanceState);

        bindAccountButtons();
        initCommonViews();

        initPriceView();

        // This runs before any field lookups, so the best-five view is already in futures stage
        // mode when the first quote is drawn.
        applyStageMode();

        TextView textView = actionBarView.findViewById(ViewIds.tv_function_title);
        textView.setText(ACCInfo.translate("EO_TRADE_FUTURE_TITLE"));

        // Market
        marketText = pageView.findViewById(ViewIds.tv_market);
        marketText.setOnClickListener(marketClickListener);

        // Item
        itemText = pageView.findViewById(ViewIds.tv_item);
        itemText.setOnClickListener(accountPopup);

        // Delivery Month
        monthText = pageView.findViewById(ViewIds.tv_month);
        monthText.setOnClickListener(confirmListener);

        // BS_Group
        bsGroup = pageView.findViewById(ViewIds.eo_rg_bs);
        bsGroup.setOnCheckedChangeListener(typeChangeListener);

        // Layout type 1 shows the second type row, with an OTrade button whose labels come from
        // tpParameters. Any other value shows the first row with the day-trade checkbox. The two
        // branches bind priceTypeButton to different views, and later code uses whichever one was
        // bound.
        if (BaseOrderFragment.orderLayoutType == 1) {
            pageView.findViewById(ViewIds.eo_layout_type2).setVisibility(View.VISIBLE);
            pageView.findViewById(ViewIds.eo_layout_type).setVisibility(View.GONE);
            priceTypeLabels = tpParameters.getOTradeTypes();

            // OTrade
            otradeButton = pageView.findViewById(ViewIds.btn_otrade);
            otradeButton.setOnClickListener(priceButton1);
            // otradeText is used once: a non-empty value becomes the button text and is then
            // emptied. Otherwise the first configured label is shown.
            if (!TextUtils.isEmpty(otradeText)) {
                otradeButton.setText(otradeText);
                otradeText = "";
            } else {
                otradeButton.setText(priceTypeLabels[0]);
            }

            priceTypeButton = pageView.findViewById(ViewIds.btn_price_type);
            priceTypeButton.setOnClickListener(priceType2Click);
        } else {
            pageView.findViewById(ViewIds.eo_layout_type).setVisibility(View.VISIBLE);
            pageView.findViewById(ViewIds.eo_layout_type2).setVisibility(View.GONE);
            dayTradeCheckBox = pageView.findViewById(ViewIds.cb_daytrade);

            priceTypeButton = pageView.findViewById(ViewIds.btn_price_type0);
            priceTypeButton.setOnClickListener(priceType2Click);
        }

        priceInput = pageView.findViewById(ViewIds.eo_et_price);
        // amountWatcher watches only the integer price field. The numerator and touch-price edits
        // are looked up below without watchers.
        priceInput.addTextChangedListener(amountWatcher);

        priceMemberEdit = pageView.findViewById(ViewIds.eo_et_price_member);
        touchPriceEdit = pageView.findViewById(ViewIds.eo_et_touch_price);
        touchPriceMemberEdit = pageView.findViewById(ViewIds.eo_et_touch_price_member);

        // A tap on the price field wipes its text, so the user starts typing from an empty field.
        priceInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceInput.setText("");
            }
        });
        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // One StepButtonListener instance handles all six plus and minus buttons: price, touch
        // price and volume.
        BaseTrade.StepButtonListener listener = new BaseTrade.StepButtonListener();

        ImageButton add_pbtn = pageView.findViewById(ViewIds.eo_btn_price_add);
        add_pbtn.setOnTouchListener(listener);
        ImageButton dec_pbtn = pageView.findViewById(ViewIds.eo_btn_price_dec);
        dec_pbtn.setOnTouchListener(listener);

        ImageButton add_tpbtn = pageView.findViewById(ViewIds.eo_btn_touch_price_add);
        add_tpbtn.setOnTouchListener(listener);
        ImageButton dec_tpbtn = pageView.findViewById(ViewIds.eo_btn_touch_price_dec);
        dec_tpbtn.setOnTouchListener(listener);

        // Volume
        quantityInput = pageView.findViewById(ViewIds.eo_et_vol);
        // The volume starts at 1 before blankWatcher is attached, so setting this default does not
        // fire the watcher.
        quantityInput.setText("1");
        quantityInput.addTextChangedListener(blankWatcher);

        // +/-nVolume
        ImageButton add_vbtn = pageView.findViewById(ViewIds.eo_btn_vol_add);
        add_vbtn.setOnTouchListener(listener);
        ImageButton dec_vbtn = pageView.findViewById(ViewIds.eo_btn_vol_dec);
        dec_vbtn.setOnTouchListener(listener);

        // With secureMode on, no account is selected here only when accountLabels already exist
        // and pendingItem is set. In every other combination the current account is selected.
        if (secureMode) {
            if (accountLabels == null) {
                selectAccount(accInfo.getCurrentAccount());
            } else if (pendingItem == null) {
                selectAccount(accInfo.getCurrentAccount());
            }
        } else {
            selectAccount(accInfo.getCurrentAccount());
        }

        refreshOrderButtons();
        // When the fragment does not have focus, an empty message with what=0 is posted to
        // messageHandler, so it is handled later on the handler's thread.
        if (!hasFocus) {
            messageHandler.sendEmptyMessage(0);
        }

        return pageView;
    }

    @Override
    protected View inflateOrderLayout(LayoutInflater inflate, ViewGroup viewGroup) {
        // attachToRoot is false, so the caller gets the inflated futures layout back unattached
        // and must add it itself.
        return inflate.inflate(LayoutRes.eo_order_future_v4, viewGroup, false);
    }

    @Override
    public void applyStageMode() {
        super.applyStageMode();
        // Stage mode 2 is applied after the base setup, and invalidate forces the best-five view
        // to redraw in that mode.
        bestFiveView.setStageMode(2);
        bestFiveView.invalidate();
    }

    @Override
    protected View inflateActionBarLayout(LayoutInflater inflate, ViewGroup viewGroup) {
        return inflate.inflate(LayoutRes.actionbar_trade_order_v2, viewGroup, false);
    }

    @Override
    protected void bindAccountButtons() {
        // The three account buttons get listeners only when function buttons are enabled.
        // Otherwise funcBTNLayout keeps whatever visibility the layout gives it.
        if (accInfo.showFunctionButtons()) {
            pageView.findViewById(ViewIds.funcBTNLayout).setVisibility(View.VISIBLE);
            pageView.findViewById(ViewIds.Btn_Account_entrust).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The form is snapshotted before dispatching, so the *Saved fields hold the
                    // current inputs when another screen opens. The entrust and deal buttons
                    // target ELIST, while the modify button targets EOLIST.
                    saveInputState();
                    ActionDispatcher.getInstance((IFunction) activity).doAction("Btn_Eo_Account_entrust", "ELIST");
                }
            });

            pageView.findViewById(ViewIds.Btn_Account_deal).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    saveInputState();
                    ActionDispatcher.getInstance((IFunction) activity).doAction("Btn_Eo_Account_deal", "ELIST");
                }
            });

            pageView.findViewById(ViewIds.Btn_Account_modify).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    saveInputState();
                    ActionDispatcher.getInstance((IFunction) activity).doAction("Btn_Eo_Account_modify", "EOLIST");
                }
            });
        }
    }

    /**
     * Copies the visible form into the *Saved fields. Volume and day-trade state come from
     * volumeText and dayTradeFlag, not from the quantity view or the checkbox.
     */
    protected void saveInputState() {
        priceSaved = priceInput.getText().toString();
        typeSaved = priceTypeButton.getText().toString();
        touchSaved = touchPriceEdit.getText().toString();
        volumeValue = volumeText;
        marketSaved = marketText.getText().toString();
        dayTradeChecked = dayTradeFlag;
        dateSaved = monthText.getText().toString();
        // A null month tag leaves monthTagSaved as it was, so a tag from an earlier save can sit
        // next to a newer dateSaved.
        if (monthText.getTag() != null) {
            monthTagSaved = monthText.getTag().toString();
        }
    }

    @Override
    protected void refreshFuturesPriceFields(){
        String otrade = "";
        // The label is read only when priceFetchButton exists. Otherwise otrade stays empty, no
        // case below matches, and only priceLocked and the default strings are computed.
        if (priceFetchButton != null) {
            otrade = priceTypeButton.getText().toString();
        }

        // The layout rows are looked up fresh on every call rather than cached, so this must run
        // after pageView has been inflated.
        LinearLayout priceMemberLayout = pageView.findViewById(ViewIds.eo_layout_price_member);
        LinearLayout touchPriceLayout = pageView.findViewById(ViewIds.eo_layout_touch_price);
        LinearLayout priceSpaceLayout = pageView.findViewById(ViewIds.eo_layout_price_space);
        LinearLayout touchPriceMemberLayout = pageView.findViewById(ViewIds.eo_layout_touch_price_member);
        LinearLayout touchPriceSpaceLayout = pageView.findViewById(ViewIds.eo_layout_touch_price_space);
        // Without a quote, the parents of the numerator and both touch-price edits are hidden,
        // leaving only the integer price row.
        if (quoteInfo != null) {

            // In fractional mode the price is split into an integer part in priceInput and a
            // numerator in priceMemberEdit, shown over the denominator label. priceLocked records
            // which mode is active.
            if (PropertyLoader.isFraction(quoteInfo.denominator)) {
                priceLocked = true;

                String priceMember = "";
                // The numerator is parsed from the quote price. If that comes back empty, it falls
                // back to part 1 of the item's DEAL price, and the integer part below likewise
                // falls back to part 0.
                if (!TextUtils.isEmpty(getPriceNumerator(quoteInfo.price, quoteInfo.denominator))) {
                    priceMember = getPriceNumerator(quoteInfo.price, quoteInfo.denominator);
                } else {
                    priceMember = getQuotePricePart(1, currentItem, "DEAL");
                }
                String price = "";
                if (!TextUtils.isEmpty(quoteInfo.price)) {
                    price = NumberUtils.formatPrice(quoteInfo.price);
                } else {
                    price = getQuotePricePart(0, currentItem, "DEAL");
                }

                // Matching is by exact label text, so a label outside these four changes nothing.
                switch (otrade) {
                    case "限價":
                        priceInput.setEnabled(true);
                        // A pending value wins over the quote default and is then cleared, so it
                        // fills the field only on this one refresh.
                        if (!TextUtils.isEmpty(pendingPriceText)) {
                            priceInput.setText(pendingPriceText);
                        } else {
                            priceInput.setText(price);
                        }

                        priceMemberLayout.setVisibility(View.VISIBLE);
                        priceMemberEdit.setVisibility(View.VISIBLE);
                        priceSpaceLayout.setVisibility(View.GONE);

                        TextView priceMemberView = pageView.findViewById(ViewIds.eo_tv_price_member);
                        setDenominatorText(priceMemberView);

                        if (!TextUtils.isEmpty(pendingPriceMemberText)) {
                            priceMemberEdit.setText(pendingPriceMemberText);
                        } else {
                            priceMemberEdit.setText(priceMember);
                        }
                        pendingPriceText = "";
                        pendingPriceMemberText = "";
                        touchPriceLayout.setVisibility(View.GONE);
                        break;
                    // Market orders show the market label in a disabled price field and replace
                    // the numerator row with the spacer.
                    case "市價":
                        priceInput.setText("市價");
                        priceInput.setEnabled(false);

                        priceMemberLayout.setVisibility(View.GONE);
                        priceMemberEdit.setVisibility(View.GONE);
                        priceSpaceLayout.setVisibility(View.VISIBLE);

                        touchPriceLayout.setVisibility(View.GONE);
                        break;
                    // Stop-limit needs both a limit price and a touch price, each with its own
                    // numerator row. The touch numerator defaults to "0", while the price
                    // numerator defaults to the quote's numerator.
                    case "停損限價":
                        priceInput.setEnabled(true);
                        if (!TextUtils.isEmpty(pendingPriceText)) {
                            priceInput.setText(pendingPriceText);
                        } else {
                            priceInput.setText(price);
                        }

                        priceMemberLayout.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(pendingPriceMemberText)) {
                            priceMemberEdit.setText(pendingPriceMemberText);
                        } else {
                            priceMemberEdit.setText(priceMember);
                        }
                        priceSpaceLayout.setVisibility(View.GONE);
                        touchPriceLayout.setVisibility(View.VISIBLE);

                        if (!TextUtils.isEmpty(pendingTouchPrice)) {
                            touchPriceEdit.setText(pendingTouchPrice);
                        } else {
                            touchPriceEdit.setText(price);
                        }

                        if (!TextUtils.isEmpty(pendingTouchMemberText)) {
                            touchPriceMemberEdit.setText(pendingTouchMemberText);
                        } else {
                            touchPriceMemberEdit.setText("0");
                        }

                        pendingPriceText = "";
                        pendingPriceMemberText = "";
                        pendingTouchPrice = "";
                        pendingTouchMemberText = "";
                        touchPriceMemberLayout.setVisibility(View.VISIBLE);

                        TextView touchPriceMemberView = pageView.findViewById(ViewIds.eo_tv_touch_price_member);
                        setDenominatorText(touchPriceMemberView);
                        break;
                    // Stop-market disables the price field, like market, but shows the touch-price
                    // row. Its numerator default comes from the current price instead of "0".
                    case "停損市價":
                        priceInput.setText("市價");
                        priceInput.setEnabled(false);
                        priceMemberLayout.setVisibility(View.GONE);
                        priceMemberEdit.setVisibility(View.GONE);

                        touchPriceLayout.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(pendingTouchPrice)) {
                            touchPriceEdit.setText(pendingTouchPrice);
                        } else {
                            touchPriceEdit.setText(price);
                        }

                        // 以目前價格的分子作為觸發價分子預設值
                        FuturesNumberView priceView = new FuturesNumberView(activity.getBaseContext());
                        priceView.setText(PriceFormatUtils.formatFractionPrice(activity, quoteInfo.price, quoteInfo.denominator));

                        if (!TextUtils.isEmpty(pendingTouchMemberText)) {
                            touchPriceMemberEdit.setText(pendingTouchMemberText);
                        } else {
                            touchPriceMemberEdit.setText(priceView.getNumeratorString());
                        }

                        // Only the touch-price pending values are cleared in this case.
                        // pendingPriceText and pendingPriceMemberText remain set for a later
                        // refresh.
                        pendingTouchPrice = "";
                        pendingTouchMemberText = "";

                        TextView touchPriceMemberView1 = pageView.findViewById(ViewIds.eo_tv_touch_price_member);
                        setDenominatorText(touchPriceMemberView1);
                        break;
                }
            } else {
                // Decimal mode keeps the whole price in priceInput and hides both numerator edits.
                priceLocked = false;

                switch (otrade) {
                    case "限價":
                    case "市價":
                        if (otrade.equals("限價")) {
                            priceInput.setEnabled(true);

                            // When priceFixed is set, the limit case leaves the typed price alone.
                            // pendingPriceText is still cleared a few lines below.
                            if (!priceFixed) {
                                if (!TextUtils.isEmpty(pendingPriceText)) {
                                    priceInput.setText(pendingPriceText);
                                } else {
                                    priceInput.setText(quoteInfo.price);
                                }
                            }
                        } else {
                            priceInput.setEnabled(false);
                            priceInput.setText("市價");
                        }
                        pendingPriceText = "";

                        touchPriceLayout.setVisibility(View.GONE);
                        priceMemberLayout.setVisibility(View.GONE);
                        priceMemberEdit.setVisibility(View.GONE);
                        break;
                    case "停損市價":
                    case "停損限價":
                        // Both stop types show the touch-price row, defaulting to the full quote
                        // price, and swap the touch numerator row for its spacer.
                        if (otrade.equals("停損限價")) {
                            priceInput.setEnabled(true);

                            if (!TextUtils.isEmpty(pendingPriceText)) {
                                priceInput.setText(pendingPriceText);
                            } else {
                                priceInput.setText(quoteInfo.price);
                            }
                        } else {
                            priceInput.setEnabled(false);
                            priceInput.setText("市價");
                        }

                        touchPriceLayout.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(pendingTouchPrice)) {
                            touchPriceEdit.setText(pendingTouchPrice);
                        } else {
                            touchPriceEdit.setText(quoteInfo.price);
                        }
                        pendingPriceText = "";
                        pendingTouchPrice = "";

                        priceMemberEdit.setVisibility(View.GONE);
                        priceMemberLayout.setVisibility(View.GONE);
                        touchPriceLayout.setVisibility(View.VISIBLE);
                        touchPriceMemberLayout.setVisibility(View.GONE);
                        touchPriceMemberEdit.setVisibility(View.GONE);
                        touchPriceSpaceLayout.setVisibility(View.VISIBLE);
                        break;
                }

            }
        } else {
            ((LinearLayout) priceMemberEdit.getParent()).setVisibility(View.GONE);
            ((LinearLayout) touchPriceEdit.getParent()).setVisibility(View.GONE);
            ((LinearLayout) touchPriceMemberEdit.getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    protected void refreshStocksPriceFields() {
        String otrade = "";
        if (priceFetchButton != null) {
            otrade = priceTypeButton.getText().toString();
        }

        LinearLayout priceLayout1 = pageView.findViewById(ViewIds.eo_layout_price_member);
        LinearLayout priceLayout2 = pageView.findViewById(ViewIds.eo_layout_price_space);
        LinearLayout touchPriceLayout = pageView.findViewById(ViewIds.eo_layout_touch_price);
        LinearLayout touchPriceLayout1 = pageView.findViewById(ViewIds.eo_layout_touch_price_member);
        LinearLayout touchPriceLayout2 = pageView.findViewById(ViewIds.eo_layout_touch_price_space);
        if (quoteInfo != null) {

            // Any denominator other than "1" is treated as fractional here, unlike the futures
            // method, which asks PropertyLoader.isFraction.
            if (quoteInfo.denominator.equals("1")) {
                priceLocked = false;

                switch (otrade) {
                    case "限價":
                    case "市價":
                        if (otrade.equals("限價")) {
                            StringBuffer head = new StringBuffer("");
                            if (quoteInfo != null) {
                                head.append(quoteInfo.price);
                            }
                            // The limit case passes the quote price to setPriceInput with false.
                            // The market case passes the market label with true and makes the
                            // price read-only.
                            setPriceInput(false, head);
                            setPriceEditable(true);
                        } else {
                            StringBuffer s = new StringBuffer("市價");
                            setPriceInput(true, s);
                            setPriceEditable(false);
                        }
                        // In decimal mode the spacer row is always shown in place of the numerator
                        // row, for both limit and market.
                        touchPriceLayout.setVisibility(View.GONE);
                        priceLayout1.setVisibility(View.GONE);
                        priceLayout2.setVisibility(View.VISIBLE);
                        break;
                    case "停損市價":
                    case "停損限價":
                        if (otrade.equals("停損限價")) {
                            StringBuffer head = new StringBuffer("");
                            if (quoteInfo != null) {
                                head.append(quoteInfo.price);
                                touchPriceEdit.setText(quoteInfo.price);
                            }
                            setPriceInput(false, head);
                            setPriceEditable(true);
                        } else {
                            StringBuffer s = new StringBuffer("市價");
                            setPriceInput(true, s);
                            if (quoteInfo != null) {
                                touchPriceEdit.setText(quoteInfo.price);
                            }
                            setPriceEditable(false);
                        }
                        priceMemberEdit.setVisibility(View.GONE);
                        priceLayout1.setVisibility(View.GONE);
                        touchPriceLayout.setVisibility(View.VISIBLE);
                        touchPriceLayout1.setVisibility(View.GONE);
                        touchPriceMemberEdit.setVisibility(View.GONE);
                        touchPriceLayout2.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                priceLocked = true;

                // The numerator is computed once before the switch and reused for both the price
                // and the touch-price numerator.
                String priceMember = getPriceNumerator(quoteInfo.price, quoteInfo.denominator);

                switch (otrade) {
                    case "限價":
                        StringBuffer head = new StringBuffer("");
                        // The integer part is the text before the first dot, for example "1234.5"
                        // gives "1234". A price without a dot is used whole.
                        if (quoteInfo.price.contains(".")) {
                            head.append(quoteInfo.price.substring(0, quoteInfo.price.indexOf(".")));
                        } else {
                            head.append(quoteInfo.price);
                        }
                        setPriceInput(false, head);
                        setPriceEditable(true);

                        priceLayout2.setVisibility(View.GONE);
                        priceLayout1.setVisibility(View.VISIBLE);

                        TextView priceMemberView = pageView.findViewById(ViewIds.eo_tv_price_member);
                        setDenominatorText(priceMemberView);
                        priceMemberEdit.setText(priceMember);
                        priceMemberEdit.setVisibility(View.VISIBLE);
                        touchPriceLayout.setVisibility(View.GONE);
                        break;
                    case "市價":
                        StringBuffer s = new StringBuffer("市價");
                        setPriceInput(true, s);
                        setPriceEditable(false);

                        priceMemberEdit.setVisibility(View.GONE);
                        priceLayout1.setVisibility(View.GONE);
                        touchPriceLayout.setVisibility(View.GONE);
                        priceLayout2.setVisibility(View.VISIBLE);
                        break;
                    case "停損市價":
                        setPriceInput(true, new StringBuffer("市價"));
                        setPriceEditable(false);

                        priceLayout2.setVisibility(View.VISIBLE);
                        priceLayout1.setVisibility(View.GONE);
                        touchPriceLayout.setVisibility(View.VISIBLE);
                        // The touch price gets the same integer-part split as the limit price, and
                        // its numerator defaults to the price numerator.
                        if (quoteInfo.price.contains(".")) {
                            touchPriceEdit.setText(quoteInfo.price.substring(0, quoteInfo.price.indexOf(".")));
                        } else {
                            touchPriceEdit.setText(quoteInfo.price);
                        }
                        touchPriceLayout1.setVisibility(View.VISIBLE);
                        touchPriceMemberEdit.setVisibility(View.VISIBLE);
                        priceMemberEdit.setVisibility(View.GONE);
                        touchPriceLayout2.setVisibility(View.GONE);
                        touchPriceMemberEdit.setText(priceMember);
                        setDenominatorText((TextView) pageView.findViewById(ViewIds.eo_tv_touch_price_member));
                        break;
                    case "停損限價":
                        // head was declared in the limit case. All cases of a switch share one
                        // scope, so it is reassigned here rather than redeclared.
                        head = new StringBuffer("");
                        if (quoteInfo.price.contains(".")) {
                            head.append(quoteInfo.price.substring(0, quoteInfo.price.indexOf(".")));
                        } else {
                            head.append(quoteInfo.price);
                        }
                        setPriceInput(false, head);
                        setPriceEditable(true);

                        priceLayout2.setVisibility(View.GONE);
                        priceLayout1.setVisibility(View.VISIBLE);
                        priceMemberEdit.setText(priceMember);
                        touchPriceLayout.setVisibility(View.VISIBLE);
                        if (quoteInfo.price.contains(".")) {
                            touchPriceEdit.setText(quoteInfo.price.substring(0, quoteInfo.price.indexOf(".")));
                        } else {
                            touchPriceEdit.setText(quoteInfo.price);
                        }
                        touchPriceLayout1.setVisibility(View.VISIBLE);
                        touchPriceMemberEdit.setVisibility(View.VISIBLE);
                        touchPriceLayout2.setVisibility(View.GONE);
                        priceMemberEdit.setVisibility(View.VISIBLE);
                        touchPriceMemberEdit.setText(priceMember);
                        setDenominatorText((TextView) pageView.findViewById(ViewIds.eo_tv_touch_price_member));
                        break;
                }
            }
        } else {
            // With no quote, the touch and numerator rows are hidden and only the spacer is shown
            // beside the price.
            touchPriceLayout.setVisibility(View.GONE);
            priceLayout1.setVisibility(View.GONE);
            priceLayout2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyQuoteData(){
        if (currentItem != null) {
            showItemInfo();
            if (!TextUtils.isEmpty(pendingPriceType)) {
                priceTypeButton.setText(pendingPriceType);
                pendingPriceType = "";
            }
            // Only the futures refresh is called here, never refreshStocksPriceFields.
            refreshFuturesPriceFields();
            refreshQuoteView();
            refreshOrderInfo();

            // quoteReady starts true and is turned back off below when the item's I_E1 extra is
            // "N".
            quoteReady = true;

            if (currentItem != null) {
                // An I_E1 of "N" hides the day-trade checkbox as INVISIBLE, which keeps its space,
                // and clears quoteReady. Any other value shows the checkbox with the saved state.
                // A missing key leaves both untouched.
                if (currentItem != null && currentItem.extras.containsKey("I_E1") && currentItem.extras.containsKey("I_E1")) {
                    String i_e1 = (String)currentItem.extras.get("I_E1");
                    if (i_e1 != null && i_e1.equals("N")) {
                        if (dayTradeCheckBox != null)
                            dayTradeCheckBox.setVisibility(View.INVISIBLE);
                        quoteReady = false;
                    } else {
                        if (dayTradeCheckBox != null) {
                            dayTradeCheckBox.setChecked(dayTradeSaved);
                            dayTradeCheckBox.setVisibility(View.VISIBLE);

                            // dayTradeSaved is cleared only when the checkbox exists, so it
                            // restores the checkbox at most once.
                            dayTradeSaved = false;
                        }
                    }
                }
            }
        }
    }
}
