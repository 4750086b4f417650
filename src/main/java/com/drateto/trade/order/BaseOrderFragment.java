package com.drateto.trade.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.variable.object.PushManager;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.dialog.DialogHelper;

import java.math.BigDecimal;
import java.util.List;

/**
 * Base of the overseas futures order page. It builds the page from the subclass's form
 * (inflateOrderLayout) and action bar (inflateActionBarLayout), chooses the overseas account,
 * looks the item up on the quote server and keeps its quote (quoteInfo: price and the
 * denominator of fractional quotes), then lets the subclass fill the price fields
 * (refreshFuturesPriceFields / refreshStocksPriceFields, applyQuoteData). The price kinds are
 * 限價, 市價, 停損限價 and 停損市價; stop kinds add a trigger price, fractional quotes a numerator.
 */
public abstract class BaseOrderFragment extends BaseTrade2 implements TelegramCallback {

    /** 1: the form with the position (OTrade) button; otherwise the one with the day-trade box. */
    public static int orderLayoutType = 0;

    /** The price kinds the price-type button offers. */
    protected static final String[] PRICE_TYPES = {"限價", "市價", "停損限價", "停損市價"};
    /** The code the order sends for each of those kinds (PRICETYPE; L / M as the futures orders send them). */
    protected static final String[] PRICE_TYPE_CODES = {"L", "M", "SL", "SM"};

    /** The item's quote as the price fields read it. */
    protected static class QuoteInfo {
        /** The last price (deal, else reference), "" when none. */
        public String price = "";
        /** The fraction's denominator, "1" for decimal prices. */
        public String denominator = "1";
    }

    protected QuoteInfo quoteInfo;
    /** The item the page waits to show (looked up, quote not yet applied). */
    protected STKItem pendingItem;
    /** The code whose quote pushes the page has subscribed, or null. */
    protected String quoteCode;
    /** The quote has been applied to the form. */
    protected boolean quoteReady;
    /** A field of the form has the focus (the first lookup waits for it to be left). */
    protected boolean hasFocus;
    /** The price field keeps its text when a quote arrives. */
    protected boolean priceFixed;
    /** The quote is fractional: the price is split into whole and numerator fields. */
    protected boolean priceLocked;

    protected TextView marketText;
    protected TextView itemText;
    protected TextView monthText;
    protected RadioGroup bsGroup;
    protected CheckBox dayTradeCheckBox;
    protected Button otradeButton;
    protected Button priceTypeButton;
    /** The view that picks the price kind (the price-type button once a quote is shown); null before. */
    protected View priceFetchButton;
    protected EditText priceMemberEdit;
    protected EditText touchPriceEdit;
    protected EditText touchPriceMemberEdit;
    /** The position kinds of the OTrade button. */
    protected String[] priceTypeLabels;
    /** The account numbers of the overseas accounts; [0] is the one the page trades with. */
    protected String[] accountLabels;

    /** The input kept while the page is left for an account page, restored on return. */
    protected String priceSaved = "";
    protected String typeSaved = "";
    protected String touchSaved = "";
    protected String volumeValue = "";
    protected String marketSaved = "";
    protected String dateSaved = "";
    protected String monthTagSaved = "";
    protected boolean dayTradeChecked;
    protected boolean dayTradeSaved;
    /** The volume typed last and whether the day-trade box is checked. */
    protected String volumeText = "1";
    protected boolean dayTradeFlag;
    /** The OTrade text to show once when the form is built again. */
    protected String otradeText = "";
    /** Values restored once into the price fields with the next quote. */
    protected String pendingPriceText = "";
    protected String pendingPriceMemberText = "";
    protected String pendingTouchPrice = "";
    protected String pendingTouchMemberText = "";
    protected String pendingPriceType = "";

    /** 0: the form is shown (look the item up), 1: a quote arrived (apply it). */
    protected final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (pageView == null) {
                return;
            }
            if (msg.what == 0) {
                if (pendingItem != null && pendingItem.code != null) {
                    requestQuote(pendingItem.code);
                }
                restoreInputState();
            } else if (msg.what == 1) {
                if (priceFetchButton == null) {
                    priceFetchButton = priceTypeButton;
                }
                applyQuoteData();
                refreshOrderButtons();
            }
        }
    };

    // ------------------------------------------------------------------ listeners

    /** The item field: lets the user type the item code and looks it up. */
    protected View.OnClickListener accountPopup = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final EditText input = new EditText(activity);
            input.setSingleLine(true);
            if (currentItem != null && currentItem.code != null) {
                input.setText(currentItem.code);
            }
            new android.app.AlertDialog.Builder(activity).setTitle("商品").setView(input)
                    .setPositiveButton("確認", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            String code = input.getText().toString().trim().toUpperCase();
                            if (code.length() > 0) {
                                queryStock(code);
                            }
                        }
                    }).setNegativeButton("取消", null).show();
        }
    };

    /** The market field: the exchanges of the config's overseas list (05_Market). */
    protected View.OnClickListener marketClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String[] markets = splitConfig("05_Market");
            if (markets.length == 0) {
                return;
            }
            chooseFrom(markets, "市場", new Chosen() {
                @Override
                public void onChosen(int index) {
                    marketText.setText(markets[index]);
                }
            });
        }
    };

    /** The month field: the delivery months of the item's product. */
    protected View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentItem == null) {
                showAlert("請選擇商品");
                return;
            }
            final String[] months = deliveryMonths(currentItem);
            chooseFrom(months, "月份", new Chosen() {
                @Override
                public void onChosen(int index) {
                    monthText.setText(months[index]);
                    monthText.setTag(months[index]);
                }
            });
        }
    };

    /** The OTrade button: the position kinds. */
    protected View.OnClickListener priceButton1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (priceTypeLabels == null || priceTypeLabels.length == 0) {
                return;
            }
            chooseFrom(priceTypeLabels, "倉別", new Chosen() {
                @Override
                public void onChosen(int index) {
                    otradeButton.setText(priceTypeLabels[index]);
                }
            });
        }
    };

    /** The price-type button: 限價, 市價, 停損限價, 停損市價; the price fields follow the kind. */
    protected View.OnClickListener priceType2Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            chooseFrom(PRICE_TYPES, "價格", new Chosen() {
                @Override
                public void onChosen(int index) {
                    priceTypeButton.setText(PRICE_TYPES[index]);
                    if (isStockItem()) {
                        refreshStocksPriceFields();
                    } else {
                        refreshFuturesPriceFields();
                    }
                    refreshOrderButtons();
                }
            });
        }
    };

    /** Buy / sell: the form takes the side's background. */
    protected RadioGroup.OnCheckedChangeListener typeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int background = BACKGROUND_NONE;
            View checked = checkedId == -1 ? null : group.findViewById(checkedId);
            if (checked != null && checked.getTag() != null) {
                background = "S".equals(checked.getTag().toString()) ? BACKGROUND_SELL : BACKGROUND_BUY;
            } else if (checked != null) {
                background = group.indexOfChild(checked) == 0 ? BACKGROUND_BUY : BACKGROUND_SELL;
            }
            pageView.setBackgroundColor(activity.getResources().getColor(background));
            refreshOrderButtons();
        }
    };

    private interface Chosen {
        void onChosen(int index);
    }

    private void chooseFrom(String[] items, String title, final Chosen chosen) {
        if (items.length == 0) {
            return;
        }
        final ActionDialog[] holder = new ActionDialog[1];
        holder[0] = DialogHelper.createListDialog(activity, items, title, true, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                holder[0].dismiss();
                chosen.onChosen(position);
            }
        });
        holder[0].show();
    }

    private String[] splitConfig(String key) {
        String value = sLabels == null ? null : sLabels.getProperty(key);
        if (TextUtils.isEmpty(value)) {
            return new String[0];
        }
        return value.split(",");
    }

    // ------------------------------------------------------------------ building the page

    /** The page's form. */
    protected abstract View inflateOrderLayout(LayoutInflater inflater, ViewGroup container);

    /** The page's action bar (its title is tv_function_title). */
    protected View inflateActionBarLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(com.dralavia.R.layout.trade_order_actionbar, container, false);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflateOrderLayout(inflater, container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = super.onCreateView(inflater, container, savedInstanceState);
        actionBarView = inflateActionBarLayout(inflater, container);
        topView = actionBarView;
        if (actionBar != null && !inOrderFrame) {
            actionBar.setCustomView(actionBarView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // the contract a jumping page hands over is EODATA[8], as the overseas speed order reads it
        if (hasPresetData && presetData != null && presetData.length > 8 && !TextUtils.isEmpty(presetData[8])) {
            pendingItem = new STKItem();
            pendingItem.code = presetData[8];
        } else if (!TextUtils.isEmpty(previousText)) {
            pendingItem = new STKItem();
            pendingItem.code = previousText;
        }
        return page;
    }

    @Override
    public PageOrderType getPageOrderType() {
        return PageOrderType.Overseas;
    }

    /** The best five: asks above bids, the quote's price rows. */
    public void applyStageMode() {
        View five = pageView.findViewById(com.dralavia.R.id.BestFive);
        if (five instanceof com.drateto.widget.BestFiveOrderView) {
            bestFiveView = (com.drateto.widget.BestFiveOrderView) five;
            bestFiveView.setIsOrderPage(true);
            bestFiveView.setVisibility(View.VISIBLE);
        }
    }

    /** The buttons to the account pages (entrust, deal, modify); the base page shows none. */
    protected void bindAccountButtons() {
        View buttons = pageView.findViewById(com.dralavia.R.id.funcBTNLayout);
        if (buttons != null) {
            buttons.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the overseas account the page trades with: account (an account number) when the user
     * has it, else the first overseas account; "" re-reads the list and takes the first.
     */
    protected void selectAccount(String account) {
        List<UserDetailInfo> accounts = userInfo == null ? null : userInfo.getListByType(accountType);
        if (accounts == null || accounts.isEmpty()) {
            accountLabels = new String[0];
            if (accountText != null) {
                accountText.setText("");
            }
            return;
        }
        accountLabels = new String[accounts.size()];
        int chosen = 0;
        for (int i = 0; i < accounts.size(); i++) {
            accountLabels[i] = accounts.get(i).getAccountNo();
            if (!TextUtils.isEmpty(account) && account.equals(accountLabels[i])) {
                chosen = i;
            }
        }
        if (chosen != 0) {
            String first = accountLabels[0];
            accountLabels[0] = accountLabels[chosen];
            accountLabels[chosen] = first;
        }
        accountIndex = chosen;
        if (accountText != null) {
            accountText.setText(accountLabels[0]);
        }
    }

    // ------------------------------------------------------------------ the item and its quote

    @Override
    public void queryStock(String stockNo) {
        super.queryStock(stockNo);
        pendingItem = new STKItem();
        pendingItem.code = stockNo;
        if (pageView != null) {
            requestQuote(stockNo);
        }
    }

    /** Looks the item up on the quote server; the answer comes to onTelegramResult. */
    protected void requestQuote(String code) {
        resetOrderInput(false);
        pendingItem = new STKItem();
        pendingItem.code = code;
        showProgress("");
        PublishTelegram telegram = PublishTelegram.getInstance();
        telegramId = telegram.send(telegram.getServerType(code, true), RequestBuilder.getInstance().getStockRequest(code),
                this);
    }

    /**
     * The order button: the item, side, the price its kind needs (限價 / 停損限價; 停損 kinds also the
     * trigger) and the volume are checked with the page's messages, then 委託確認 shows the order and
     * 確定 sends it to the user's overseas futures account (E2001, the fields as the futures order).
     */
    @Override
    public void onSubmitClick() {
        View side = bsGroup == null ? null : bsGroup.findViewById(bsGroup.getCheckedRadioButtonId());
        String kind = priceTypeButton == null ? PRICE_TYPES[0] : priceTypeButton.getText().toString();
        String price = priceInput == null ? "" : priceInput.getText().toString().trim();
        String touch = touchPriceEdit == null ? "" : touchPriceEdit.getText().toString().trim();
        String volume = quantityInput == null ? "" : quantityInput.getText().toString().trim();
        UserDetailInfo account = getOrderUser() == null ? null : getOrderUser().getAccount(3);
        String problem = currentItem == null ? "請選擇商品"
                : side == null || side.getTag() == null ? ACCInfo.translate("FO_BS_W")
                : kind.endsWith("限價") && price.isEmpty() ? ACCInfo.translate("FO_P_EMPTY")
                : kind.startsWith("停損") && touch.isEmpty() ? ACCInfo.translate("FO_P_EMPTY")
                : volume.isEmpty() || volume.matches("0+") ? ACCInfo.translate("FO_Q_EMPTY")
                : account == null ? ACCInfo.translate("CAN_NOT_GET_ACCOUNTS") : null;
        if (problem != null) {
            showAlert(problem);
            return;
        }
        String bs = side.getTag().toString();
        String month = monthText == null || monthText.getTag() == null ? "" : monthText.getTag().toString();
        final String request = "|>FUN=E2001|>ACCOUNT=" + account.getAccountNo() + "|>CODE=" + currentItem.code
                + "|>MONTH=" + month + "|>SIDE=" + bs + "|>PRICE=" + (kind.endsWith("市價") ? "" : price)
                + "|>PRICETYPE=" + PRICE_TYPE_CODES[java.util.Arrays.asList(PRICE_TYPES).indexOf(kind)] + "|>TRIGGER=" + (kind.startsWith("停損") ? touch : "") + "|>QTY=" + volume
                + "|>DAYTRADE=" + (dayTradeCheckBox != null && dayTradeCheckBox.isChecked() ? "Y" : "N") + "|>";
        String text = "商品：" + currentItem.code + " " + (currentItem.name == null ? "" : currentItem.name)
                + "\n買賣：" + ((android.widget.TextView) side).getText() + "\n價格：" + kind + (kind.endsWith("市價") ? "" : " " + price)
                + (kind.startsWith("停損") ? "\n觸發價：" + touch : "") + "\n數量：" + volume + "口";
        new android.app.AlertDialog.Builder(activity).setTitle("委託確認").setMessage(text)
                .setPositiveButton(ACCInfo.translate("OK"), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        orderId = sendOrder(request, BaseOrderFragment.this);
                    }
                })
                .setNegativeButton(ACCInfo.translate("CANCEL"), null).show();
    }

    /** The request id of the order sent last. */
    private int orderId = -1;

    @Override
    public void onTelegramResult(TelegramResponse response) {
        hideProgress();
        if (response.serialNo == orderId) {
            // the order's answer: the trade server's message and order number, or why it was refused
            showAlert(response.isSuccess() ? response.message + " " + (response.get("ORDERNO") == null ? "" : response.get("ORDERNO"))
                    : response.message);
            return;
        }
        if (response.serialNo != telegramId) {
            return;
        }
        if (!response.isSuccess()) {
            showToastMessage(response.message);
            return;
        }
        ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                PropertyLoader.decodeContent(response.content));
        if (result == null || result.items.isEmpty()) {
            showAlert("查無此商品");
            return;
        }
        STKItem item = result.items.get(0);
        if (pendingItem != null && item.code != null && !item.code.equals(pendingItem.code)) {
            return;
        }
        currentItem = item;
        pendingItem = null;
        quoteInfo = toQuoteInfo(item);
        quoteCode = item.code;
        PushManager.getInstance().register(quoteHandlerListener);
        messageHandler.sendEmptyMessage(1);
    }

    @Override
    public void onItemUpdated(STKItem item) {
        super.onItemUpdated(item);
        if (currentItem != null && item != null && !TextUtils.isEmpty(item.deal)) {
            currentItem.deal = item.deal;
            quoteInfo = toQuoteInfo(currentItem);
            refreshQuoteView();
        }
    }

    private static QuoteInfo toQuoteInfo(STKItem item) {
        QuoteInfo info = new QuoteInfo();
        info.price = !TextUtils.isEmpty(item.deal) ? item.deal : (item.yClose == null ? "" : item.yClose);
        info.denominator = TextUtils.isEmpty(item.denominator) ? "1" : item.denominator.trim();
        return info;
    }

    /** Overseas stocks (product type "S") take the stock price fields. */
    protected boolean isStockItem() {
        return currentItem != null && "S".equalsIgnoreCase(currentItem.productType);
    }

    /** The delivery months the item's product lists in the config (05_<product>_Month), else the item's own. */
    protected String[] deliveryMonths(STKItem item) {
        String[] months = splitConfig("05_" + (item.productType == null ? "" : item.productType) + "_Month");
        if (months.length == 0 && !TextUtils.isEmpty(item.month)) {
            months = new String[]{item.month};
        }
        return months;
    }

    /**
     * Fills the form from the quote: the item, then the price fields. Pages override it to add
     * their own rules (the day-trade box).
     */
    protected void applyQuoteData() {
        if (currentItem == null) {
            return;
        }
        showItemInfo();
        if (isStockItem()) {
            refreshStocksPriceFields();
        } else {
            refreshFuturesPriceFields();
        }
        refreshQuoteView();
        refreshOrderInfo();
        quoteReady = true;
    }

    /** The price fields of a futures quote: the limit price is the quote's price. */
    protected void refreshFuturesPriceFields() {
        if (quoteInfo != null && !priceFixed) {
            setPriceInput(false, new StringBuffer(quoteInfo.price));
        }
    }

    /** The price fields of a stock quote; the same as a futures quote unless a page splits fractions. */
    protected void refreshStocksPriceFields() {
        refreshFuturesPriceFields();
    }

    /** The item's code, name, market and contract month in their fields. */
    protected void showItemInfo() {
        if (currentItem == null) {
            return;
        }
        if (itemText != null) {
            itemText.setText(currentItem.name == null || currentItem.name.length() == 0 ? currentItem.code
                    : currentItem.code + " " + currentItem.name);
        }
        if (marketText != null && !TextUtils.isEmpty(currentItem.market)) {
            marketText.setText(currentItem.market);
        }
        // the contract's own month (the quote's month is its trading date's)
        String month = com.drateto.trade.setup.TradeUtility.getContractMonth(currentItem.code);
        month = month.isEmpty() ? currentItem.month : month;
        if (monthText != null && !TextUtils.isEmpty(month) && TextUtils.isEmpty(monthText.getText())) {
            monthText.setText(month);
            monthText.setTag(month);
        }
    }

    /** The best five and the price rows show the current quote. */
    protected void refreshQuoteView() {
        refreshBestFive();
    }

    /** The best five's price rows follow the current item (none without one). */
    protected void refreshPriceList() {
        updatePriceList(currentItem == null ? null : currentItem.priceList);
    }

    /** The confirm button can be used once an item is shown and a side is chosen. */
    protected void refreshOrderButtons() {
        if (confirmButton != null) {
            confirmButton.setEnabled(currentItem != null && bsGroup != null && bsGroup.getCheckedRadioButtonId() != -1);
        }
    }

    /** Forgets the item and the quote and empties the form; requery chooses the account again. */
    protected void resetOrderInput(boolean requery) {
        PushManager.getInstance().removeListener(quoteHandlerListener);
        quoteCode = null;
        currentItem = null;
        quoteInfo = null;
        quoteReady = false;
        if (priceInput != null) {
            priceInput.setText("");
        }
        resetPriceFields();
        if (requery) {
            selectAccount("");
        }
        refreshPriceList();
    }

    /** The numerator and trigger fields are emptied, the pending values dropped. */
    protected void resetPriceFields() {
        if (priceMemberEdit != null) {
            priceMemberEdit.setText("");
        }
        if (touchPriceEdit != null) {
            touchPriceEdit.setText("");
        }
        if (touchPriceMemberEdit != null) {
            touchPriceMemberEdit.setText("");
        }
        pendingPriceText = "";
        pendingPriceMemberText = "";
        pendingTouchPrice = "";
        pendingTouchMemberText = "";
        priceLocked = false;
    }

    /** Whether the price can be typed (not for market kinds); the step buttons follow. */
    protected void setPriceEditable(boolean editable) {
        if (priceInput != null) {
            priceInput.setEnabled(editable);
        }
        View add = pageView.findViewById(com.dralavia.R.id.eo_btn_price_add);
        View dec = pageView.findViewById(com.dralavia.R.id.eo_btn_price_dec);
        if (add != null) {
            add.setEnabled(editable);
        }
        if (dec != null) {
            dec.setEnabled(editable);
        }
    }

    /** Writes the price field: a market kind's label (market) or a price; a pending price wins once. */
    protected void setPriceInput(boolean market, StringBuffer text) {
        if (priceInput == null) {
            return;
        }
        if (!market && !TextUtils.isEmpty(pendingPriceText)) {
            priceInput.setText(pendingPriceText);
            pendingPriceText = "";
        } else {
            priceInput.setText(text.toString());
        }
    }

    /** "/denominator" after a numerator field. */
    protected void setDenominatorText(TextView view) {
        if (view != null) {
            view.setText("/" + (quoteInfo == null ? "1" : quoteInfo.denominator));
        }
    }

    /** The numerator of price in fractions of denominator ("" for decimal prices). */
    protected String getPriceNumerator(String price, String denominator) {
        String text = PriceFormatUtils.formatFraction(activity, price, denominator);
        int space = text.indexOf(' ');
        int slash = text.indexOf('/');
        return space > 0 && slash > space ? text.substring(space + 1, slash) : "";
    }

    /**
     * Part of an item's price in fractions: 0 the whole part, 1 the numerator. key names the
     * price ("DEAL" the last deal, "YCLOSE" the reference, "BUY" / "SELL" the best bid / ask).
     */
    protected String getQuotePricePart(int part, STKItem item, String key) {
        if (item == null) {
            return "";
        }
        String value;
        if ("YCLOSE".equals(key)) {
            value = item.yClose;
        } else if ("BUY".equals(key)) {
            value = item.buy;
        } else if ("SELL".equals(key)) {
            value = item.sell;
        } else {
            value = item.deal;
        }
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String text = PriceFormatUtils.formatFraction(activity, value, item.denominator);
        int space = text.indexOf(' ');
        if (part == 0) {
            try {
                return space > 0 ? text.substring(0, space) : new BigDecimal(value.trim()).stripTrailingZeros().toPlainString();
            } catch (NumberFormatException e) {
                return value;
            }
        }
        int slash = text.indexOf('/');
        return space > 0 && slash > space ? text.substring(space + 1, slash) : "";
    }

    /** The form's +/- buttons: price, trigger price (one step of the price's last digit) and volume. */
    @Override
    protected boolean stepOther(int id) {
        if (id == com.dralavia.R.id.eo_btn_price_add || id == com.dralavia.R.id.eo_btn_price_dec) {
            stepField(priceInput, id == com.dralavia.R.id.eo_btn_price_add ? 1 : -1);
        } else if (id == com.dralavia.R.id.eo_btn_touch_price_add || id == com.dralavia.R.id.eo_btn_touch_price_dec) {
            stepField(touchPriceEdit, id == com.dralavia.R.id.eo_btn_touch_price_add ? 1 : -1);
        } else if (id == com.dralavia.R.id.eo_btn_vol_add) {
            increaseQuantity();
        } else if (id == com.dralavia.R.id.eo_btn_vol_dec) {
            decreaseQuantity();
        } else {
            return false;
        }
        return true;
    }

    /** Adds direction steps of the field's last digit ("12.5" +1 is "12.6"); an empty field starts from the quote. */
    private void stepField(EditText field, int direction) {
        if (field == null || !field.isEnabled()) {
            return;
        }
        String text = field.getText().toString().trim();
        if (text.length() == 0 && quoteInfo != null) {
            text = quoteInfo.price;
        }
        try {
            BigDecimal value = new BigDecimal(text);
            BigDecimal step = BigDecimal.ONE.movePointLeft(Math.max(0, value.scale()));
            BigDecimal next = value.add(step.multiply(BigDecimal.valueOf(direction)));
            if (next.signum() >= 0) {
                field.setText(next.toPlainString());
            }
        } catch (NumberFormatException e) {
            // a market kind's label: nothing to step
        }
    }

    /** Puts back the input kept by the page before an account page was opened. */
    protected void restoreInputState() {
        if (!TextUtils.isEmpty(typeSaved) && priceTypeButton != null) {
            pendingPriceType = typeSaved;
            typeSaved = "";
        }
        if (!TextUtils.isEmpty(priceSaved)) {
            pendingPriceText = priceSaved;
            priceSaved = "";
        }
        if (!TextUtils.isEmpty(touchSaved)) {
            pendingTouchPrice = touchSaved;
            touchSaved = "";
        }
        if (!TextUtils.isEmpty(volumeValue) && quantityInput != null) {
            quantityInput.setText(volumeValue);
            volumeValue = "";
        }
        if (!TextUtils.isEmpty(marketSaved) && marketText != null) {
            marketText.setText(marketSaved);
            marketSaved = "";
        }
        if (!TextUtils.isEmpty(dateSaved) && monthText != null) {
            monthText.setText(dateSaved);
            monthText.setTag(TextUtils.isEmpty(monthTagSaved) ? dateSaved : monthTagSaved);
            dateSaved = "";
        }
        dayTradeSaved = dayTradeChecked;
        if (quantityInput != null) {
            volumeText = quantityInput.getText().toString();
        }
        if (dayTradeCheckBox != null) {
            dayTradeFlag = dayTradeCheckBox.isChecked();
        }
    }

    @Override
    public void onPause() {
        if (quantityInput != null) {
            volumeText = quantityInput.getText().toString();
        }
        if (dayTradeCheckBox != null) {
            dayTradeFlag = dayTradeCheckBox.isChecked();
        }
        super.onPause();
    }
}
