/*
 * Runs a futures order-entry screen. The user picks a product, a list request loads its contract
 * months, and the user picks one month, or two for a spread, plus a side for each leg. The page
 * then requests a quote, subscribes to pushed updates, and shows the price detail, best-five
 * ladder and price seek bar. A confirm click can first query the product status, then runs
 * submitOrderFlow: validation, quantity limits, an optional warning for thinly traded products, a
 * confirmation dialog, the trade password, signing and sendOrder. Replies from the network
 * callbacks reach uiHandler as message codes 0 to 10, which run each step on the main thread. The
 * steps share currentItem, leg1/leg2, multiMode, presetData/hasPresetData and the
 * requestPending/confirming pair, and loadProductLists must fill productCodes before any product
 * is selected.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.function.ColorRes;
import com.drateto.function.DimenRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.StringRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.request.RequestBuilder;

import com.drateto.finance.sqlite.util.CryptoUtil;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderSignHolder;
import com.drateto.securities.object.OrderSignInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TelegramBuilder2;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.LoginStepListener;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.AppLog;
import com.drateto.securities.utility.AppUtils;
import com.drateto.securities.utility.CaStore;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.Decryptor;
import com.drateto.securities.utility.SecureFile;
import com.drateto.securities.utility.SignUtility;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.widget.textview.AutoResizeTextView;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramDataFactory;
import com.drateto.trade.setup.OrderSetup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.PriceDetailView;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ItemUpdater;
import com.drateto.variable.utility.NetworkUtil;
import com.drateto.variable.utility.PriceMath;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Acts as its own TelegramCallback for the file, quote and order requests it sends, so
 * onTelegramResult tells the replies apart by funcID (W1011, GETFILE, GETSTK); the month-list and
 * status queries use their own anonymous callbacks instead.
 */
public class FuturesOrderPage2 extends BaseTrade2 implements TelegramCallback {
    private TextView productIdText;
    private TextView monthText;
    private TextView monthText2;
    private RadioGroup sideGroup;
    private RadioGroup sideGroup2;
    /**
     * Single/spread selector. onCreateView disables it, and uiHandler message 3 enables it again
     * once the first quote has been handled in the non-restore path.
     */
    RadioGroup modeGroup;
    private RadioGroup otradeGroup;
    private RadioGroup timeInForceGroup;
    private Button priceTypeButton;
    /**
     * First leg of the order (month code, month name, side). It stays null until a month list
     * arrives, except for broker TCB where resetForm leaves an empty leg; uiHandler message 8 does
     * not subscribe while it is null.
     */
    private OrderLeg leg1;
    /**
     * Second leg, used only while multiMode is true; setOrderLegs creates it when the spread mode
     * is active.
     */
    private OrderLeg leg2;
    private ViewPagerPopWindow productPicker;
    /**
     * Month name saved across recreation; requestStockDetail matches it against leg1Dates and
     * blanks it once matched.
     */
    private String savedMonthText;
    /** The product last quoted (kept across recreation as "IDCODE"). */
    private String itemIdCode = "";
    /** The handed-in order data came from the accounts page (its position kind is matched). */
    private boolean fromAccounts;
    private OrderSetup tradeSetup;
    /**
     * Label lists for the price-type dialog. Each starts with the limit label, then market, then
     * range market, so a chosen position is also the code passed to setPriceType and
     * setTimeInForce.
     */
    private String[] priceTypeLabels;
    private String[] limitOnlyLabels;
    private String[] limitMarketLabels;
    /**
     * productNames and productCodes are parallel arrays filled by loadProductLists; the same index
     * selects the display name and the code.
     */
    private String[] productNames;
    private String[] productCodes;
    /**
     * Single-month rows of the current product, in list order. findMonthIndex and
     * clearMonthSelection also look up the second leg's month name in this list.
     */
    private ArrayList<FutureDateItem> leg1Dates;
    /**
     * Spread rows, whose codes contain "/"; date holds the first month name and date2 the second.
     */
    private ArrayList<FutureDateItem> leg2Dates;
    /**
     * Raw list rows kept in the same order as they were read, with "*"-prefixed codes skipped.
     */
    private ArrayList<STKItem> stockItems;
    /**
     * 0:限價
     * 1:市價
     * 2:範圍市價
     */
    int priceType = -1;
    /**
     * "Y" restricts the price-type dialog to the limit label; setupOrderFileData sets it from the
     * second comma field of the product's config entry.
     */
    private String limitFlag = "N";
    int accountMode = 0;
    /**
     * Gate for submitOrderFlow: cleared when a submission starts and set back to true on every
     * early exit and on each dialog button, so a second tap while a submission is in flight is
     * ignored.
     */
    private boolean requestPending = true;
    /**
     * Lines of the FUT file as "key=value"; null until the file has arrived, and lookupFileValue
     * reads it for broker CSC futures.
     */
    private String[] fileLines = null;
    /**
     * setOrderLegs only fills the legs and requests a quote while this is true; the mode listener
     * sets it on each switch.
     */
    private boolean modeChanged = true;
    /**
     * Lines of the POPU_F file; a null value makes uiHandler message 5 request it.
     */
    private String[] fileData = null;
    /**
     * Month positions of the two legs, refreshed by needsOrderWarning and clearMonthSelection and
     * used to decide whether the warning appears.
     */
    private int leg1Index = 0;
    private int leg2Index = 0;
    /**
     * Per-product settings parsed from the POPU_F file; each value is comma separated, field 0 an
     * integer month count and field 1 the "Y"/other limit flag, with "FITEM" as the fallback key.
     * For example the line "ABC=3,Y" stores key "ABC" with value "3,Y".
     */
    private LinkedHashMap<String, String> configMap = new LinkedHashMap<>();
    /**
     * Marks that the next GETFILE reply is the POPU_F file rather than the FUT file, since both
     * arrive under the same funcID.
     */
    private boolean fileRequested = false;

    private String productCode = "";

    private String productName = "";

    /**
     * 選擇月份
     */
    private boolean leg1Chosen = true;
    /**
     * 選擇月份
     */
    private boolean leg2Chosen = true;
    /**
     * Re-entry guards for the two side listeners: when one leg's listener flips the other leg's
     * radio to the opposite side, it clears the other's flag so that listener does not flip back.
     */
    private boolean leg1Sync = true;
    private boolean leg2Sync = true;

    /**
     * The four position-kind buttons; their tags are compared with presetData[0] to pick the kind
     * of a handed-in order.
     */
    private RadioButton[] otradeButtons = new RadioButton[4];

    /**
     * 是否顯示幣別
     */
    private boolean priceCurrShown = false;

    /**
     * Price text and price type restored from the saved state; uiHandler message 3 puts them back
     * only when both pendingRefresh and restoredState are set.
     */
    private String savedPrice = "";
    private int savedPriceType = -1;
    private boolean restoredState = false;

    /**
     * Set when onTelegramReceived re-quotes the saved product after both connections report ready;
     * message 3 then redraws and restores instead of applying preset data and the stock price.
     */
    private boolean pendingRefresh = false;

    /**
     * Index into productCodes of the shown product, saved across recreation and reused when the
     * stock connection reports ready.
     */
    private int selectedProductIndex = 0;

    protected PriceDetailView priceDetail = null;

    /**
     * Puts the limit-up label into the price box; collectErrors and readTradeInfo later swap that
     * label for currentItem.upPrice.
     */
    private View.OnClickListener upLimitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setLimitUpPrice();
            priceSeekBar.selectUpLimit();
        }
    };

    private View.OnClickListener downLimitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setLimitDownPrice();
            priceSeekBar.selectDownLimit();
        }
    };

    /**
     * Keeps the price box and the seek bar in step in both directions.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            priceSeekBar.setPrice(priceInput.getText().toString());
            onPriceChanged();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only drags by the user copy the seek bar position into the price box; progress set
            // from code is ignored, so setPrice does not feed back into the text.
            if (fromUser) {
                priceSeekBar.applyProgress(priceInput);
                onPriceChanged();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Sent by selectProduct after the product code has been stored in
                    // productIdText's tag, which requestStockDetail reads.
                    requestStockDetail();
                    break;
                case 1:
                    // The key joins the product code with the leg month codes, so leg1 must
                    // already be filled.
                    requestQuote(buildProductKey());
                    break;
                case 2:
                    // A pushed update has been merged into currentItem by onActionItemUpdated;
                    // only the ladder and the detail view are redrawn.
                    refreshBestFive();
                    priceDetail.update(currentItem, null);
                    break;
                case 3:
                    // Restore path after recreation: the quote of the saved product has arrived,
                    // so the saved price and price type replace the defaults.
                    if (pendingRefresh) {
                        refreshBestFive();

                        if (restoredState) {
                            priceInput.setText(savedPrice);
                            setTimeInForce(savedPriceType);
                            if (priceSeekBar != null) {
                                priceSeekBar.setPrice(savedPrice);
                            }
                        }

                        pendingRefresh = false;
                        restoredState = false;
                    } else {
                        // Normal path: a handed-in order is applied once, then the price box is
                        // filled from the quote and the mode selector is enabled.
                        if (hasPresetData) {
                            applyFutureData();
                        }

                        fillPriceFromStock();
                        ((RadioGroup) (pageView
                                .findViewById(ViewIds.SRG_MODE))).setEnabled(true);
                    }
                    // The quote may carry a notice text, which is shown as an alert on every quote
                    // reply that has one.
                    if (currentItem != null && !TextUtils.isEmpty(currentItem.notice)) {
                        showAlert(currentItem.notice);
                    }

                    priceDetail.update(currentItem, null);
                    hideProgress();
                    break;
                case 4:
                    // The FUT file is requested at most once per page, since fileLines stays set
                    // after its reply.
                    if (fileLines == null) {
                        requestFutureList();
                    }
                    break;
                case 5:
                    // fileRequested is set before the request so the GETFILE reply is parsed into
                    // configMap rather than fileLines.
                    if (fileData == null) {
                        fileRequested = true;
                        requestPopupList();
                    }
                    break;
                case 6:
                    setupOrderFileData();
                    break;
                case 7:
                    // After an order on the special account the form is cleared; broker TCB keeps
                    // the product text so the same product stays selected.
                    if (!brokerId.equals("TCB")) {
                        productIdText.setText("");
                    }
                    resetForm();
                    resetConfirmState();
                    break;
                case 8:
                    // Sent one second after a quote reply; it does nothing while the leg needed by
                    // the current mode is missing, so no push is subscribed for an incomplete key.
                    if (leg1 == null) {
                        return;
                    } else {
                        if (multiMode && leg2 == null) {
                            return;
                        }
                    }

                    subscribePush(buildProductKey());
                    priceDetail.update(currentItem, null);
                    break;
                case 9:
                    // Runs after onConfirmClick's optional status query, whether it succeeded,
                    // failed or timed out.
                    submitOrderFlow();
                    break;
                case 10:
                	// Sent by requestQuote so the old product's quote is cleared before the new
                	// one arrives.
                	clearQuote();
                	break;
            }
        }
    };

    private View.OnClickListener itemIdClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            productPicker.show(v);
        }
    };

    @SuppressLint("InflateParams")
    private View.OnClickListener monthPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a quote there is no product to choose months for, so the user is asked to
            // choose a product first.
            if (currentItem == null) {
                showAlert("請選擇商品");
                return;
            }

            if (leg1Dates == null) {
                return;
            }

            // A month is already shown, so the legs are first rebuilt from the shown month text,
            // its tag and the checked sides; this needs leg1 and the month tag set by
            // setOrderLegs.
            if (!monthText.getText().toString().equals("")) {
                clearMonthSelection();
            }

            ListView layout = (ListView) LayoutInflater.from(activity).inflate(LayoutRes.fo_future_date_listview, null);
            FutureDateAdapter adapter = new FutureDateAdapter(activity, leg1Dates);
            layout.setAdapter(adapter);
            // Spread picking happens through the adapter's row buttons; the dialog only confirms,
            // resets or cancels those picks.
            if (multiMode) {
                String title = productName;
                String text1 = getResources().getString(StringRes.fo_itemlist_title_text1);
                String text2 = getResources().getString(StringRes.fo_itemlist_title_text2);
                final FutureDateAdapter fAdapter = adapter;
                orderDialog = DialogHelper.createThreeButtonDialog(activity, text1, title, text2, layout, "確認",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The confirm button is ignored until a row has been picked for
                                // both legs, leaving the dialog open.
                                if (multiMode) {
                                    if (!leg1Chosen || !leg2Chosen) {
                                        return;
                                    }
                                }
                                // The adapter's buttons have already written the picks into leg1
                                // and leg2 through fillLeg, so updateOrderUi only copies them into
                                // the views and message 1 quotes the combined key.
                                fAdapter.getSelectedItem();
                                updateOrderUi();
                                uiHandler.sendEmptyMessage(1);
                                dialog.dismiss();
                            }
                        }, "重設", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Re-enables every row button and marks both legs as unchosen, so
                                // the user can pick again without leaving the dialog.
                                fAdapter.resetSelection();
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                boolean b = multiMode;
                                orderDialog.cancel();
                            }
                        });
                // A tap outside the dialog does not close it, so the picks can only be confirmed,
                // reset or cancelled through the buttons.
                orderDialog.setOutsideCancelable(false);
            } else {
                // Single mode shows plain month names in leg1Dates order, so the tapped position
                // indexes leg1Dates directly.
                String[] dateStrs = new String[leg1Dates.size()];
                for (int i = 0; i < leg1Dates.size(); i++) {
                    dateStrs[i] = leg1Dates.get(i).date;
                }

                orderDialog = DialogHelper.createListDialog(activity, dateStrs, "請選擇", false,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                // Only the code and name are replaced; the side already held by
                                // leg1 stays, and updateOrderUi re-checks it.
                                leg1.name = leg1Dates.get(pos).date;
                                leg1.code = leg1Dates.get(pos).code;
                                updateOrderUi();
                                uiHandler.sendEmptyMessage(1);
                                orderDialog.dismiss();
                            }
                        });
            }

            orderDialog.show();
        }
    };

    private View.OnClickListener priceTypeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String[] priceTypeStr;
            // Range market is offered only when the parameters support it and the product is not
            // limit-only. For example limitFlag "Y" gives just the limit label, and without range
            // support and limitFlag "N" the list holds limit and market.
            if (tpParameters.supportsRangeMarket() && !limitFlag.equals("Y")) {
                priceTypeStr = priceTypeLabels;
            } else {
                if (limitFlag.equals("Y")) {
                    priceTypeStr = limitOnlyLabels;
                } else {
                    priceTypeStr = limitMarketLabels;
                }
            }

            orderDialog = DialogHelper.createListDialog(activity,
                    priceTypeStr, ACCInfo
                            .translate("MSG_FUNC"),
                    false, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                            // The same position drives both calls: 0 selects limit with ROD, while
                            // 1 (market) and 2 (range market) hide ROD and select IOC.
                            setPriceType(pos);
                            setTimeInForce(pos);
                            orderDialog.dismiss();
                        }
                    });
            orderDialog.show();
        }
    };

    private RadioGroup.OnCheckedChangeListener modeCheckListener = new RadioGroup.OnCheckedChangeListener() {
        // Last accepted choice, used to undo a switch made before the month list exists.
        private int lastCheckedId = ViewIds.RB_SINGLE;

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // 尚未取得月份資料時，還原選擇
            if (leg1Dates == null) {
                // check() fires this listener again with the old id; because leg1Dates is still
                // null, that nested call returns at this same guard.
                group.check(lastCheckedId);
                return;
            }

            // 單式
            if (checkedId == ViewIds.RB_SINGLE) {
                // Set before the form is reset so the following setOrderLegs call rebuilds the
                // legs for the new mode.
                modeChanged = true;
                multiMode = false;
                // Single mode accepts unsigned decimals; the spread branch below adds the signed
                // flag, matching the price patterns elsewhere that allow a leading minus and
                // collectErrors, which accepts a zero price only for spreads.
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                lastCheckedId = ViewIds.RB_SINGLE;

                onModeChanged();
            } else if (checkedId == ViewIds.RB_MULT) {
                // 複式
                modeChanged = true;

                multiMode = true;
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);

                lastCheckedId = ViewIds.RB_MULT;

                onModeChanged();
            }

            // The form is cleared first, since the legs and months of one mode do not fit the
            // other; then the second month row is shown or hidden.
            resetForm();
            updateMonthLayout();

            // When a product is shown, the legs are rebuilt from row 0 of the new mode's list
            // (leg1Dates or leg2Dates) and quoted.
            if (!productIdText.getText().toString().equals("")) {
                setOrderLegs(0);
            }
        }
    };

    /**
     * Styles leg 1's side buttons and the page background. In single mode the background follows
     * leg 1's side. In spread mode picking a side for leg 1 forces leg 2 to the opposite side, and
     * the background follows leg 2, so buying leg 1 shows the sell colour.
     */
    private RadioGroup.OnCheckedChangeListener sideCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            ((RadioButton) (pageView.findViewById(ViewIds.f_rb_buy)))
                    .setTextColor(0xFFA3AEB2);
            ((RadioButton) (pageView.findViewById(ViewIds.f_rb_sell)))
                    .setTextColor(0xFFA3AEB2);
            if (checkedId == ViewIds.f_rb_buy) {
                ((RadioButton) (pageView
                        .findViewById(ViewIds.f_rb_buy))).setChecked(true);
                ((RadioButton) (pageView.findViewById(ViewIds.f_rb_buy)))
                        .setTextColor(0xffffffff);
                // leg1Sync is false only while sideCheckListener2 is moving leg 1 itself, which
                // stops this block from flipping leg 2 back.
                if (multiMode && leg1Sync) {
                    if (((RadioButton) (pageView
                            .findViewById(ViewIds.f_rb_buy2)))
                            .isChecked()) {
                        // leg2Sync is cleared while leg 2's buttons are changed, so
                        // sideCheckListener2 does not push the change back onto leg 1.
                        leg2Sync = false;
                        ((RadioButton) (pageView
                                .findViewById(ViewIds.f_rb_sell2)))
                                .setChecked(true);
                        ((RadioButton) (pageView
                                .findViewById(ViewIds.f_rb_buy2)))
                                .setChecked(false);
                        leg2Sync = true;
                        pageView.setBackgroundColor(getResources().getColor(
                                (BACKGROUND_SELL)));
                        priceSeekBar.setSideColor(2,
                                (BACKGROUND_SELL));
                    } else {
                        pageView.setBackgroundColor(getResources().getColor(
                                (BACKGROUND_SELL)));
                        priceSeekBar.setSideColor(2,
                                (BACKGROUND_SELL));
                    }
                } else {
                    pageView.setBackgroundColor(getResources().getColor(
                            (BACKGROUND_BUY)));
                    priceSeekBar.setSideColor(1,
                            (BACKGROUND_BUY));
                }

            } else if (checkedId == ViewIds.f_rb_sell) {
                ((RadioButton) (pageView
                        .findViewById(ViewIds.f_rb_sell))).setChecked(true);
                ((RadioButton) (pageView.findViewById(ViewIds.f_rb_sell)))
                        .setTextColor(0xFFFFFFFF);
                if (multiMode && leg1Sync) {
                    if (((RadioButton) (pageView
                            .findViewById(ViewIds.f_rb_sell2)))
                            .isChecked()) {
                        leg2Sync = false;
                        ((RadioButton) (pageView
                                .findViewById(ViewIds.f_rb_sell2)))
                                .setChecked(false);
                        ((RadioButton) (pageView
                                .findViewById(ViewIds.f_rb_buy2)))
                                .setChecked(true);
                        leg2Sync = true;
                        pageView.setBackgroundColor(getResources().getColor(
                                (BACKGROUND_BUY)));
                        priceSeekBar.setSideColor(1,
                                (BACKGROUND_BUY));
                    } else {
                        pageView.setBackgroundColor(getResources().getColor(
                                (BACKGROUND_BUY)));
                        priceSeekBar.setSideColor(1,
                                (BACKGROUND_BUY));
                    }
                } else {
                    pageView.setBackgroundColor(getResources().getColor(
                            (BACKGROUND_SELL)));
                    priceSeekBar.setSideColor(2,
                            (BACKGROUND_SELL));
                }

            } else if (checkedId == -1) {
                ((RadioButton) (pageView
                        .findViewById(ViewIds.f_rb_buy))).setChecked(false);
                ((RadioButton) (pageView
                        .findViewById(ViewIds.f_rb_sell))).setChecked(false);
                pageView.setBackgroundColor(getResources().getColor(
                        (BACKGROUND_NONE)));
                priceSeekBar.setSideColor(0,
                        (BACKGROUND_NONE));
            }
        }
    };

    /**
     * Mirror of sideCheckListener for leg 2: in spread mode picking a side for leg 2 forces leg 1
     * to the opposite side, and the background follows leg 2's own side. Outside spread mode only
     * the button colours change.
     */
    private RadioGroup.OnCheckedChangeListener sideCheckListener2 = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            ((RadioButton) (pageView.findViewById(ViewIds.f_rb_buy2)))
                    .setTextColor(0xFFA3AEB2);
            ((RadioButton) (pageView.findViewById(ViewIds.f_rb_sell2)))
                    .setTextColor(0xFFA3AEB2);
            if (checkedId == ViewIds.f_rb_buy2) {
                ((RadioButton) (pageView
                        .findViewById(ViewIds.f_rb_buy2))).setChecked(true);
                ((RadioButton) (pageView
                        .findViewById(ViewIds.f_rb_buy2)))
                        .setTextColor(0xffffffff);

                if (multiMode && leg2Sync) {
                    if (((RadioButton) (pageView
                            .findViewById(ViewIds.f_rb_buy)))
                            .isChecked()) {
                        // leg1Sync is cleared so sideCheckListener does not respond to this change
                        // by flipping leg 2 again.
                        leg1Sync = false;
                        ((RadioButton) (pageView
                                .findViewById(ViewIds.f_rb_sell)))
                                .setChecked(true);
                        leg1Sync = true;
                        pageView.setBackgroundColor(getResources().getColor(
                                (BACKGROUND_BUY)));
                        priceSeekBar.setSideColor(1,
                                (BACKGROUND_BUY));
                    } else {
                        pageView.setBackgroundColor(getResources().getColor(
                                (BACKGROUND_BUY)));
                        priceSeekBar.setSideColor(1,
                                (BACKGROUND_BUY));
                    }
                }

            } else if (checkedId == ViewIds.f_rb_sell2) {
                ((RadioButton) (pageView
                        .findViewById(ViewIds.f_rb_sell2)))
                        .setChecked(true);
                ((RadioButton) (pageView
                        .findViewById(ViewIds.f_rb_sell2)))
                        .setTextColor(0xFFFFFFFF);

                if (multiMode && leg2Sync) {
                    if (((RadioButton) (pageView
                            .findViewById(ViewIds.f_rb_sell)))
                            .isChecked()) {
                        leg1Sync = false;
                        ((RadioButton) (pageView
                                .findViewById(ViewIds.f_rb_sell)))
                                .setChecked(false);
                        ((RadioButton) (pageView
                                .findViewById(ViewIds.f_rb_buy)))
                                .setChecked(true);
                        leg1Sync = true;
                        pageView.setBackgroundColor(getResources().getColor(
                                (BACKGROUND_SELL)));
                        priceSeekBar.setSideColor(2,
                                (BACKGROUND_SELL));
                    } else {
                        pageView.setBackgroundColor(getResources().getColor(
                                (BACKGROUND_SELL)));
                        priceSeekBar.setSideColor(2,
                                (BACKGROUND_SELL));
                    }
                }
            } else if (checkedId == -1) {
                ((RadioButton) (pageView
                        .findViewById(ViewIds.f_rb_buy2)))
                        .setChecked(false);
                ((RadioButton) (pageView
                        .findViewById(ViewIds.f_rb_sell2)))
                        .setChecked(false);
                pageView.setBackgroundColor(getResources().getColor(
                        (BACKGROUND_NONE)));
                priceSeekBar.setSideColor(0,
                        (BACKGROUND_NONE));
            }
        }
    };

    private void initNoop() {

    }

    @Override
    public int getTradeTypeIndex() {
        // Index of this page among the trade types known to the base class.
        return 1;
    }

    /**
     * The reply arrives as a GETFILE result in onTelegramResult; since fileRequested is false at
     * that point, its lines are stored in fileLines.
     */
    private void requestFutureList() {
        String today = RequestBuilder.getInstance().buildFileRequest("FUT", "00000000000000", "", "");
        // noSelection holds the serial of the most recent request; requestStockDetail's callback
        // compares reply serials against it.
        noSelection = PublishTelegram.getInstance().send("S", today, this);
    }

    /**
     * Called from message 5 after fileRequested has been set, so the GETFILE reply fills
     * configMap.
     */
    private void requestPopupList() {
        String today = RequestBuilder.getInstance().buildFileRequest("POPU_F", "00000000000000", "", "");
        noSelection = PublishTelegram.getInstance().send("S", today, this);
    }

    /**
     * Builds the quote and push key from productCode and the leg month codes. With productCode
     * "ABC", leg1 "X1" and leg2 "Y2" it gives "ABCX1/Y2"; if either leg code has 3 characters,
     * such as "X10", the product code is repeated, giving "ABCX10/ABCY2". A "*" prefix is added
     * while useStarCode is set.
     */
    private String buildProductKey() {
        StringBuffer key = new StringBuffer();
        key.append(productCode);
        key.append(leg1.code);
        // leg2 is added only in spread mode and only once it has a code; otherwise the key names
        // the single month alone.
        if (multiMode && leg2 != null && !TextUtils.isEmpty(leg2.code)) {
            key.append("/");
            if (leg1.code.length() == 3 || leg2.code.length() == 3) {
                key.append(productCode);
                key.append(leg2.code);
            } else {
                key.append(leg2.code);
            }
        }

        if (useStarCode) {
            key.insert(0, "*");
        }

        return key.toString();
    }

    private UserInfo getUserInfo() {
        return userGroup.getUserInfo();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Restores the saved product and order state; presetData is dropped so a handed-in order
        // does not override the restored product.
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null){
            itemIdCode = savedInstanceState.getString("IDCODE", "");
            fromAccounts = savedInstanceState.getBoolean("ACCOUNTS", false);
            savedPriceType = savedInstanceState.getInt("savedPriceType", -1);
            savedPrice = savedInstanceState.getString("savedOrderPrice");
            selectedProductIndex = savedInstanceState.getInt("selectedProductIndex", 0);
            savedMonthText = savedInstanceState.getString("saveMonthText");
            restoredState = true;

            presetData = null;
            hasPresetData =false;
        }
        // Without a saved product code, the first product is selected; this relies on onCreateView
        // having already run loadProductLists, which happens before this callback in the fragment
        // lifecycle.
        if(TextUtils.isEmpty(itemIdCode)){
        	selectProductIndex(0);
        }
    }

    /**
     * Requests the quote for a full product key; the GETSTK reply is handled in onTelegramResult.
     */
    public void requestQuote(String productId) {
        // The push listener is removed first so updates for the previous key are not merged into
        // the incoming quote; message 8 adds it back for the new key.
        if (PushManager.getInstance().hasListener(pushListener)) {
            PushManager.getInstance().removeListener(pushListener);
        }
        uiHandler.sendEmptyMessage(10);
        PublishTelegram pt = PublishTelegram.getInstance();
        noSelection = pt.send(pt.getServer(productId, true), RequestBuilder.getInstance().buildQuoteRequest(productId), this);
        // Stored so onSaveInstanceState and the reconnect logic in onTelegramReceived can quote
        // the same key again.
        this.itemIdCode = productId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 hands in a future order array, which uiHandler message 3 applies
        // through applyFutureData once the next quote arrives.
        if (requestCode == 100 && data != null) {
            presetData = data.getStringArrayExtra("futureData");
            hasPresetData = true;
        }
    }

    /**
     * Subscribes the key on the push channel and adds the listener once, since hasListener is
     * checked first.
     */
    private void subscribePush(String productID) {
        PublishTelegram.getInstance().subscribe("P", productID);
        if (!PushManager.getInstance().hasListener(pushListener)) {
            PushManager.getInstance().addListener(pushListener);
        }
    }

    /**
     * Steps the quantity up by one, treating blank or values below 1 as 1. "5" becomes "6", "0"
     * becomes "1" and "" becomes "1"; text that is not an integer makes Integer.parseInt throw
     * NumberFormatException.
     */
    @Override
    public void onVolumeUp() {
        if (quantityInput.getText() != null) {
            String volumeStr = quantityInput.getText().toString();
            if (volumeStr.trim().equals("")) {
                quantityInput.setText("1");
            } else {
                int volume = Integer.parseInt(volumeStr);
                if (volume < 1) {
                    quantityInput.setText("1");
                } else {
                    volume++;
                    volumeStr = String.valueOf(volume);
                    quantityInput.setText(volumeStr);
                }
            }
        }
    }

    /**
     * Steps the quantity down by one with a floor of 1: "3" becomes "2", and "1", "0" or "" become
     * "1".
     */
    @Override
    public void onVolumeDown() {
        if (quantityInput.getText() != null) {
            String volumeStr = quantityInput.getText().toString();
            if (volumeStr.trim().equals("")) {
                quantityInput.setText("1");
            } else {
                int volume = Integer.parseInt(volumeStr);
                if (volume <= 1) {
                    quantityInput.setText("1");
                } else {
                    volume--;
                    volumeStr = String.valueOf(volume);
                    quantityInput.setText(volumeStr);
                }
            }
        }
    }

    // set item color
    protected void styleRow(View item, TradeInfo info) {
        TradeUtility.getInstance();
        if (TextUtils.isEmpty(info.getOptionCode())
                && !TextUtils.isEmpty(info.getSide())
                && !TextUtils.isEmpty(info.getSide2())) {
            if (info.getSide().trim().equals("B")
                    && info.getSide2().trim().equals("S")) {
                item.setBackgroundColor(TradeUtility.getSellColor());
            } else if (info.getSide().trim().equals("S")
                    && info.getSide2().trim().equals("B")) {
                item.setBackgroundColor(TradeUtility.getBuyColor());
            }
        } else if (info.getSide().trim().equals("B")) {
            item.setBackgroundColor(TradeUtility.getBuyColor());
        } else if (tradeInfo.getSide().trim().equals("S")) {
            item.setBackgroundColor(TradeUtility.getSellColor());
        }

        TextView data = (TextView) item.findViewById(ViewIds.TV_Data);
        data.setTextColor(0xFF000000);
        LinearLayout remove = (LinearLayout) item.findViewById(ViewIds.LinearLayout02);

        ViewGroup parent = ((ViewGroup) remove.getParent());
        parent.removeView(remove);
    }

    /**
     * Prepares the order setup, the price-type labels, the strategy tables and any handed-in order
     * array, and wires the product picker; the views do not exist yet and are built in
     * onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 委託函數
        tradeSetup = OrderSetup.getInstance();
        tradeSetup.init(tpParameters);

        userInfo = initUserAccount(initUserFlag, 1);

        String limitPrice = ACCInfo.translate("LIMIT_PRICE");
        String marketPrice = ACCInfo.translate("MARKET_PRICE");
        String rangeMarketPrice = ACCInfo.translate("RANGE_MARKET");
        priceTypeLabels = new String[]{limitPrice, marketPrice, rangeMarketPrice};
        limitOnlyLabels = new String[]{limitPrice};
        limitMarketLabels = new String[]{limitPrice, marketPrice};

        // The strategy tables are cleared and refilled from two bundled text files split on CRLF;
        // a missing file leaves the matching table unfilled.
        StrategyInfo.reset();
        byte[] content = CryptoUtil.readAsset(activity,
                "strategy.txt");
        if (content != null) {
            String resStr = CryptoUtil.toText(content);
            String[] res = resStr.split("\r\n");
            AppUtils.loadStrategies(res, StrategyInfo.getStrategies());
        }

        content = CryptoUtil.readAsset(activity,
                "strat_detail.txt");
        if (content != null) {
            String resStr = CryptoUtil.toText(content);
            String[] res = resStr.split("\r\n");
            AppUtils.loadStrategyDetails(res, StrategyInfo.getStrategies());
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            // FODATA is the handed-in order array; the indexes read here and elsewhere are 0
            // position kind, 1 product code, 2 month, 3 second month, 6 side, 7 second side and 10
            // quantity.
            presetData = bundle.getStringArray("FODATA");

            if (presetData != null) {
                AppLog.debug("===== DATA BEGIN =====");
                for (int i = 0; i < presetData.length; i++) {
                    AppLog.debug("[" + i + "]=" + presetData[i]);
                    // A leading "*" on the product code is removed so it can match an entry in
                    // productCodes.
                    if (i == 1 && presetData[i].startsWith("*")) {
                        presetData[i] = presetData[i].substring(1);
                    }
                }
                AppLog.debug("===== DATA END=====");
                hasPresetData = true;
                fromAccounts = bundle.getBoolean("ACCOUNTS", false);
            }
        }

        if (PushManager.getInstance().hasListener(pushListener)) {
            PushManager.getInstance().removeListener(pushListener);
        }
        // getString without a default returns null for a missing key; the code that reads
        // itemIdCode checks it with TextUtils.isEmpty, which accepts null.
        if (savedInstanceState == null) {
            itemIdCode = "";
        } else {
            itemIdCode = savedInstanceState.getString("IDCODE");
        }

        productPicker = new ViewPagerPopWindow(activity, ViewPagerPopWindow.StockType.Future);
        // A picked code is matched against productCodes in selectProduct; if no entry matches,
        // index 0 is used.
        productPicker.setOnProductSelectListener(new ViewPagerPopWindow.OnProductSelectListener() {
            @Override
            public void onSelected(String code) {
                selectProduct(0, code);
            }
        });
    }

    /**
     * Runs the submit steps in order: account and certificate checks, field validation, side and
     * quantity limits, confirmation view, optional warning, then the password or confirmation
     * dialog. Each early return sets requestPending back to true.
     */
    protected void submitOrderFlow() {
        if (!requestPending) {
            return;
        }
        requestPending = false;

        userInfo = getUserInfo();
        // Without an account no order can be built, so the flow stops here.
        if (userInfo.getAccount() == null) {
            showAlert(ACCInfo.translate("CAN_NOT_GET_ACCOUNTS"));
            requestPending = true;
            return;
        }

        // The account needs a certificate that is not on the device. If the first REDIRECT_CAAPPLY
        // setting is "Y", a login-step flow is started; otherwise the certificate dialog is shown.
        // Either way this order attempt ends.
        if (userInfo.getAccount().isCaRequired()
                && !CertificateUtility.hasCertificate(activity, accInfo.getBrokerCode(), getUserInfo()
                .getAccountId())) {
            String redirect = null;
            if (libAdapter.settings.hasKey("REDIRECT_CAAPPLY")) {
                redirect = ((String[]) libAdapter.settings
                        .getValue("REDIRECT_CAAPPLY"))[0];
            }

            if ((redirect != null) && (redirect.equals("Y"))) {
                TPLoginInfo data = new TPLoginInfo();
                data.SN = "G:" + accInfo.getBrokerCode()
                        + GlobalConfig.getVersionName();
                data.TimeMargin = PropertyLoader.getTimeMargin();
                data.PhoneModel = DeviceInfo.phoneModel;
                data.PhoneIMEI = DeviceInfo.phoneImei;
                LoginStepListener listener = new LoginStepListener(
                        libAdapter.settings, data,
                        libAdapter.listener);
                listener.start();

            } else {
                showCaDialog();
            }

            requestPending = true;
            return;
        }

        // 驗證資料
        StringBuffer error = collectErrors(pageView);
        if (error.length() > 0) {
            requestPending = true;
            showAlert(error.toString());
            return;
        }

        // The order is read from the views once here; later steps (signing, sending) work on this
        // tradeInfo.
        tradeInfo = readTradeInfo(pageView);
        if (tpParameters.needsDeviceId()) {
            tradeInfo.setDeviceId(TradeUtility.getDeviceId(activity, userInfo));
        }
        tradeInfo.setCaInfo(CaStore.getCaInfo(activity, accInfo.getBrokerCode(), userInfo.getAccountId()));

        // 期貨買賣方向確認
        if (tradeInfo.getSide().trim().equals("")) {
            requestPending = true;
            showAlert("請選擇買賣別!!");
            return;
        }

        // 期貨委託口數驗證
        if (accInfo.getBrokerCode().equals("PLS")) {
            if (tradeInfo.getOptionCode() != null
                    && !tradeInfo.getOptionCode().equals("")) {
                if (Integer.parseInt(tradeInfo.getQuantity()) > 200) {
                    showAlert("選擇權委託數量不可大於200口");
                    requestPending = true;
                    return;
                }
            } else if (Integer.parseInt(tradeInfo.getQuantity()) > 100) {
                showAlert("期貨委託數量不可大於100口");
                requestPending = true;
                return;
            }
        } else if (tradeInfo.getOptionCode() == null || tradeInfo.getOptionCode().equals("")) {
            int quantity = Integer.parseInt(tradeInfo.getQuantity().trim());
            int systemLimit = Integer
                    .parseInt(ACCInfo.translate("FO_F_LIMIT"));

            int systemLimitOther = Integer
                    .parseInt(ACCInfo
                            .translate("FO_F_LIMIT_OTHER"));

            if (containsCode(ACCInfo.translate(
                    "FO_F_LIMIT_OTHERID"), tradeInfo
                    .getProductCode())) {
                systemLimit = systemLimitOther;
            }

            if (quantity > systemLimit) {
                requestPending = true;
                showAlert(accInfo.translateFormat("FO_F_OUT_OF_RANGE_NEW",
                        "\n",
                        String.valueOf(systemLimit)));
                return;
            }
        }

        // 委託確認
        View view = LayoutInflater.from(activity)
                .inflate(
                        LayoutRes.accounts_check,
                        null);
        // headerView is set before buildConfirmView, because buildInfoText inside it calls
        // showAccountInfo(headerView) on the new view.
        headerView = view;
        buildConfirmView(view, tradeInfo);
        headerView = view;

        // Warning for thinly traded products: needsOrderWarning reads configMap, so the POPU_F
        // file must have been loaded for this branch. OK goes on to the confirmation dialog and
        // Cancel re-arms the submit gate.
        if (accInfo.needsColdWarning()) {
            if (needsOrderWarning()) {
                new AlertDialog.Builder(
                        activity)
                        .setTitle("下單警示")
                        .setMessage(buildWarningMessage(tradeInfo))
                        .setPositiveButton(
                                ACCInfo
                                        .translate("OK"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        showConfirmDialog(headerView);
                                    }
                                })
                        .setNegativeButton(
                                ACCInfo
                                        .translate("CANCEL"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        requestPending = true;
                                    }
                                }).show();
                return;
            }
        }

        if (secureMode) {
            // In secure mode the confirmation dialog is shown only when the password policy
            // enables it; otherwise the flow goes straight to the password step.
            if (passwordPolicy.isConfirmEnabled()) {
                showConfirmDialog(headerView);
            } else {
                // confirming guards against starting the password step twice.
                if (!confirming) {
                    requestPending = true;
                    confirming = true;

                    // 隱碼機制
                    if (tpParameters.getHideDialogMode() == 1) {
                        String key = AppUtils.buildKey(
                                "HideTradeDialog",
                                userGroup.getUserInfo()
                                        .getAccountId());
                        if (SecureFile.read(activity, key) != null) {
                            byte[] content = SecureFile.read(
                                    activity, AppUtils.buildKey("TWPD",
                                            userGroup.getUserInfo()
                                                    .getAccountId()));
                            tradeInfo.setTradePassword(CryptoUtil
                                    .toText(content));
                            onPasswordVerified();
                        } else {
                            showTpwdInputDialog();
                        }

                    } else {
                        // A non-zero password mode asks for the trade password unless a CA
                        // password is enabled and already present; mode 0 goes straight to signing
                        // and sending.
                        if (tpParameters.getTpwdMode() != 0) {
                            if (tradeUtility.isCaPasswordEnabled() && !getUserInfo().getCaPassword().equals("")) {
                                onPasswordVerified();
                            } else {
                                showTpwdDialog();
                            }
                        } else {
                            onPasswordVerified();
                        }
                    }
                }
            }
        } else {
            showConfirmDialog(headerView);
        }
    }

    /**
     * Shows the order text built by buildConfirmView. OK runs the same password choice as the
     * secure branch of submitOrderFlow, but without the CA-password shortcut; Cancel and the back
     * key reset the confirmation state.
     */
    private void showConfirmDialog(View view) {
        DratetoDialog.FinanceDialogBuilder builder = DialogHelper.createBuilder(activity);
        builder.setView(view);
        builder.setTitle("委託確認");
        builder.setCancelable(false);
        builder.setPositiveButton(ACCInfo.translate("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPending = true;
                // A submission already in progress makes OK only reset the confirmation state.
                if (TradeUtility.getInstance().isSubmitting()) {
                    resetConfirmState();
                    return;
                }
                if (!confirming) {
                    confirming = true;
                    if (tpParameters.getHideDialogMode() == 1) {
                        String key = AppUtils.buildKey("HideTradeDialog", userGroup.getUserInfo().getAccountId());
                        if (SecureFile.read(activity, key) != null) {
                            byte[] content = SecureFile.read(activity,
                                    AppUtils.buildKey("TWPD", userGroup.getUserInfo().getAccountId()));
                            tradeInfo.setTradePassword(CryptoUtil.toText(content));
                            onPasswordVerified();
                        } else {
                            showTpwdInputDialog();
                        }
                    } else if (tpParameters.getTpwdMode() != 0) {
                        showTpwdDialog();
                    } else {
                        onPasswordVerified();
                    }
                }
            }
        });
        builder.setNegativeButton(messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetConfirmState();
                requestPending = true;
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    resetConfirmState();
                    requestPending = true;
                }
                // Returning false leaves the back key to the dialog's own handling, so it still
                // closes.
                return false;
            }
        });
        (dialog = (DratetoDialog) builder.create()).show();
    }

    /**
     * Builds and wires the form. The seek bar is created before the side listeners and defaults
     * run, because those listeners recolour it; the mode listener is attached last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setupViews();
        setupBestFive();
        initPriceView();

        refreshPriceSeekBar(1);

        modeGroup = ((RadioGroup) pageView.findViewById(ViewIds.SRG_MODE));
        // Kept disabled until uiHandler message 3 handles the first quote.
        modeGroup.setEnabled(false);
        TextView title = (TextView) actionBarView
                .findViewById(ViewIds.tv_function_title);
        title.setText(ACCInfo.translate("FO_TRADE_FUTURE_TITLE"));

        accountMode = tpParameters.getAccountMode();
        // Account mode 1 blocks spread orders and lets the price box accept signed values.
        if (accountMode == 1) {
            pageView.findViewById(ViewIds.RB_MULT).setEnabled(false);
            priceInput.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        // Both month rows open the same chooser, which sets both legs in spread mode.
        monthText = (TextView) pageView.findViewById(ViewIds.tv_month);
        monthText.setOnClickListener(monthPickListener);
        monthText2 = (TextView) pageView.findViewById(ViewIds.tv_month2);
        monthText2.setOnClickListener(monthPickListener);

        sideGroup = (RadioGroup) pageView.findViewById(ViewIds.FO_SRG_BS);
        sideGroup.setOnCheckedChangeListener(sideCheckListener);
        sideGroup2 = (RadioGroup) pageView.findViewById(ViewIds.FO_SRG_BS2);
        sideGroup2.setOnCheckedChangeListener(sideCheckListener2);

        otradeGroup = (RadioGroup) pageView
                .findViewById(ViewIds.SRG_OTRADE);
        otradeButtons[0] = (RadioButton) pageView
                .findViewById(ViewIds.f_rb_otrade1);
        otradeButtons[1] = (RadioButton) pageView
                .findViewById(ViewIds.f_rb_otrade2);
        otradeButtons[2] = (RadioButton) pageView
                .findViewById(ViewIds.f_rb_otrade3);
        otradeButtons[3] = (RadioButton) pageView
                .findViewById(ViewIds.f_rb_otrade4);
        // tradeSetup reads the position-kind buttons for codes and names; mode 0 is the single
        // layout.
        tradeSetup.setOtradeButtons(otradeButtons);
        tradeSetup.setMode(0);

        timeInForceGroup = (RadioGroup) pageView.findViewById(ViewIds.SRG_ORCN);

        if (secureMode) {
            applyDefaultTimeInForce();
        }

        priceTypeButton = (Button) pageView.findViewById(ViewIds.btn_f_setprice);
        priceTypeButton.setOnClickListener(priceTypeListener);
        priceInput = (EditText) pageView.findViewById(ViewIds.ET_Price);

        // stockItems is null on a first creation and is non-null only when a month list arrived
        // earlier in this fragment instance; in that case the price starts at the first row's
        // deal.
        if (stockItems != null) {
            priceInput.setText(stockItems.get(0).deal);
            onPriceChanged();
            priceInput.addTextChangedListener(amountWatcher);
        }

        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        BaseTrade.StepButtonListener onLongClickListener = new BaseTrade.StepButtonListener();
        ((ImageButton) (pageView.findViewById(ViewIds.Price_In))).setOnTouchListener(onLongClickListener);
        ((ImageButton) (pageView.findViewById(ViewIds.Price_Dec))).setOnTouchListener(onLongClickListener);

        priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Skipped while going back, so leaving the page does not show a price alert.
                if (isBackPressed()) {
                    return false;
                }
                validatePrice(priceInput.getText());

                return false;
            }
        });

        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isBackPressed()) {
                    return;
                }

                if (!hasFocus) {
                    validatePrice(priceInput.getText());
                }
            }
        });

        // When an order array exists but is not marked to apply, the side comes from the password
        // policy (2 buy, 3 sell) if it has a side for index 0, or else from the account default
        // ("1" buy, "2" sell).
        if (!hasPresetData && presetData != null && presetData.length != 0) {
            if (passwordPolicy.hasSide(0)) {
                if (passwordPolicy.getSide() == 2) {
                    sideGroup.check(ViewIds.f_rb_buy);
                } else if (passwordPolicy.getSide() == 3) {
                    sideGroup.check(ViewIds.f_rb_sell);
                }
            } else {
                if (!TextUtils.isEmpty(accInfo.getDefaultSide()) && TextUtils.equals(accInfo.getDefaultSide(), "1")) {
                    sideGroup.check(ViewIds.f_rb_buy);
                } else if (!TextUtils.isEmpty(accInfo.getDefaultSide()) && TextUtils.equals(accInfo.getDefaultSide(), "2")) {
                    sideGroup.check(ViewIds.f_rb_sell);
                }
            }
        } else if (presetData == null || presetData.length == 0) {
            // "0" matches no case in setSideFromCode, so both side buttons are cleared without
            // firing the listener.
            setSideFromCode("0");
        }

        quantityInput = (EditText) pageView.findViewById(ViewIds.ET_VOL);
        quantityInput.setText("1");
        if (secureMode) {
            quantityInput.setText(passwordPolicy.getQuantity());
        }
        quantityInput.addTextChangedListener(blankWatcher);
        ((ImageButton) pageView.findViewById(ViewIds.IV_VOL_ADD))
                .setOnTouchListener(onLongClickListener);
        ((ImageButton) pageView.findViewById(ViewIds.IV_VOL_DEC))
                .setOnTouchListener(onLongClickListener);

        initNoop();
        bindInfoButton();

        // Must come before any product selection, since selectProduct indexes productCodes and
        // productNames.
        loadProductLists();

        if (hasPresetData) {
            // A non-empty second month means the handed-in order is a spread, so spread mode and
            // the second month row are turned on before the listener is attached.
            if (!presetData[3].equals("")) {
                multiMode = true;
                modeGroup.check(ViewIds.RB_MULT);
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                updateMonthLayout();
            }

            // The handed-in position kind is matched against the tags of enabled buttons; with no
            // match a toast is shown and the first kind is used.
            if (fromAccounts) {
                boolean matchMode = false;
                for (int i = 0; i < otradeButtons.length; i++) {
                    RadioButton otradeBtn = otradeButtons[i];
                    if (tradeSetup.isOtradeEnabled(i)) {
                        if (otradeBtn.getTag().equals(presetData[0])) {
                            otradeBtn.setChecked(true);
                            matchMode = true;
                            break;
                        }
                    }
                }
                if (!matchMode) {
                    ToastUtil.show(getContext(), "無法判斷選擇權下單倉別");
                    // 預設倉別
                    otradeButtons[0].setChecked(true);
                }
            }
        }

        // Attached after the preset check above, so checking RB_MULT there does not run resetForm
        // through this listener.
        modeGroup.setOnCheckedChangeListener(modeCheckListener);

        registerLayoutListener();

        return pageView;
    }

    @Override
    protected void setupViewsNoop() {
        // Tapping the product name opens the product picker.
        productIdText = (AutoResizeTextView) pageView.findViewById(ViewIds.ET_ITEMID_INPUT);
        productIdText.setOnClickListener(itemIdClickListener);
    }

    @Override
    protected View createPageView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(
                LayoutRes.fo_order_future_v3,
                container, false);
    }

    /**
     * Shows the best-five ladder for the current item, or an empty STKItem before a quote exists.
     */
    public void setupBestFive() {
        BestFiveOrderView view = (BestFiveOrderView) pageView.findViewById(ViewIds.BestFive);
        bestFiveView = view;
        if (currentItem == null) {
            view.setItemData(new STKItem());
        } else {
            view.setItemData(currentItem);
        }
        bestFiveView.setStageMode(3);
        bestFiveView.setIsOrderPage(true);
        bestFiveView.setVisibility(View.VISIBLE);
        bestFiveView.setTextSize(ViewUtil.dpToPx(activity, 16));
        bestFiveView.setTopTextSize(ViewUtil.dpToPx(activity, 16));
        bestFiveView.setTopHeight(ViewUtil.dpToPx(activity, 20));
        bestFiveView.invalidate();

        bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {

            @Override
            public void onBuyClick(STKItem item, int VolumeRank, String title) {
                // A tapped ladder price is copied only in limit mode and only when the price is
                // real, not empty or "--".
                if (priceTypeButton.getText().equals("限價") && title != null && !title.equals("") && !title.equals("--"))
                    priceInput.setText(title);
            }

            @Override
            public void onSellClick(STKItem item, int VolumeRank, String title) {
                if (priceTypeButton.getText().equals("限價") && title != null && !title.equals("") && !title.equals("--"))
                    priceInput.setText(title);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The focus listener is removed so focus changes during teardown no longer run price
        // validation.
        priceInput.setOnFocusChangeListener(null);
    }

    @Override
    protected void initPriceView() {
        priceDetail = (PriceDetailView) pageView.findViewById(ViewIds.PriceView);
        priceDetail.clear();
    }

    /**
     * Fills the signature fields of tradeInfo. Accounts that need a certificate, or any account in
     * simple mode, are signed either over raw data from the parameters or over an OrderSignInfo
     * record; other accounts only get a raw sign when a raw-data key exists. A signing failure
     * clears confirming, which makes sendOrder refuse the order.
     */
    public void prepareSignature() {
        if (isReadOnly()) {
            return;
        }

        boolean isSimple = userInfo.getAccount()
                .isCaRequired();
        if (accInfo.isSimpleMode()) {
            isSimple = true;
        }

        if (isSimple) {
            // Raw-data path: the queried raw data, with a trailing NUL when sign padding is
            // non-zero, is folded with the order by signWithRaw and then signed by the
            // certificate.
            if (tpParameters.getRawDataKey() != null) {
                String sign = queryRawData(1, tpParameters
                        .getRawDataKey());
                tradeInfo.setSignSerial(CertificateUtility.getSerial(activity,
                        brokerId, getUserInfo()
                                .getAccountId()));
                tradeInfo.setSignId(CertificateUtility.getId(activity, brokerId,
                        getUserInfo().getAccountId()));

                tradeInfo.setCaInfo(CaStore.getCaInfo(activity, brokerId, userInfo.getAccountId()));

                if (tpParameters.getSignPadding() != 0) {
                    sign += '\0';
                }

                String tSign1 = SignUtility.signWithRaw(tradeInfo, sign);
                CaStore.refresh(activity, brokerId,
                        getUserInfo().getAccountId());
                try {
                    tradeInfo.setSignature(CertificateUtility.sign(activity,
                            brokerId, getUserInfo()
                                    .getAccountId(), tSign1,
                            tpParameters.getSignMode() == 1));
                } catch (Exception e) {
                    confirming = false;
                    showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
                }
            } else {
                // Record path: the account and order fields are copied into an OrderSignInfo,
                // which OrderSignHolder.build turns into the strings to sign.
                OrderSignInfo data = new OrderSignInfo();
                data.setBranchId(userInfo.getAccount().getBranchId());
                data.setBrokerId(userInfo.getAccount().getBrokerId());
                data.setAccountNumber(userInfo.getAccount().getAccountNumber());
                data.setAccountId(userInfo.getAccountId());
                data.setAccountName(userInfo.getAccount().getAccountName());
                data.setUserName(userInfo.getUserName());
                data.setSignType(1);
                // For broker CSC futures (option code null or empty) the product code is swapped
                // for its FUT file value when that file has arrived, in both the signed record and
                // tradeInfo.
                if (brokerId.equals("CSC")
                        && (tradeInfo.getOptionCode() != null ? (tradeInfo
                        .getOptionCode().equals("") ? true
                        : false)
                        : true)) {
                    if (fileLines != null) {
                        String code = lookupFileValue(tradeInfo.getProductCode());
                        tradeInfo.setProductCode(code);
                        data.setProductCode(code);
                    } else {
                        data.setProductCode(tradeInfo.getProductCode());
                    }
                } else {
                    data.setProductCode(tradeInfo.getProductCode());
                }
                data.setSide(tradeInfo.getSide());
                data.setMonth(tradeInfo.getMonth());
                data.setOptionCode(tradeInfo.getOptionCode());
                data.setPrice(tradeInfo.getPrice());
                data.setSide2(tradeInfo.getSide2());
                data.setMonth2(tradeInfo.getMonth2());
                data.setLimitPrice(tradeInfo.getLimitPrice());
                data.setOrderType(tradeInfo
                        .getOrderType());
                data.setOrderCondition(tradeInfo.getOrderCondition());
                data.setQuantity(tradeInfo.getQuantity());
                data.setTradeKind(tradeInfo.getTradeKind());
                data.setPositionName(getSelectedOrderType());
                data
                        .setTimestamp(NetworkUtil
                                .formatNow("yyyyMMddHHmmss"));

                // A spread order is marked with a leg count of 2.
                if (multiMode) {
                    data.setLegCount("2");
                }

                if (brokerId.equals("TCS")) {
                    data.setSubAccount(userInfo.getAccount().getSubAccount());
                }
                if (brokerId.equals("MLS")) {
                    if (multiMode) {
                        data.setSpread(true);
                    }
                    data.setTradePassword(userInfo.getTradePassword());
                }

                // The record is set as OrderSignHolder.current before build is called with the
                // confirmation view and the time margin.
                OrderSignHolder.current = data;

                String[] sign = OrderSignHolder.build(
                        getHeaderView(),
                        brokerId, "4", PropertyLoader.getTimeMargin());

                Decryptor decrypt = new Decryptor();
                // Broker DCN sets certificate mode 0 on the shared parameters, decrypts sign[1] as
                // the raw sign and signs sign[0] as returned; here the sign serial takes the
                // certificate id and the extra field takes the serial.
                if (brokerId.equals("DCN")) {
                    tpParameters.setCertMode(0);
                    tradeInfo.setSignSerial(CertificateUtility.getId(activity,
                            brokerId, getUserInfo()
                                    .getAccountId()));
                    tradeInfo.setSignExtra(CertificateUtility.getSerial(activity,
                            brokerId, getUserInfo()
                                    .getAccountId()));
                    tradeInfo.setSignId(CertificateUtility.getId(activity, brokerId,
                            getUserInfo().getAccountId()));

                    tradeInfo.setCaInfo(CaStore.getCaInfo(activity, brokerId, userInfo.getAccountId()));

                    tradeInfo.setRawSign(decrypt
                            .decrypt(CryptoUtil
                                    .hexToBytes(sign[1])));
                    CaStore.refresh(activity, brokerId,
                            getUserInfo().getAccountId());
                    try {
                        tradeInfo.setSignature(CertificateUtility.sign(activity,
                                brokerId, getUserInfo()
                                        .getAccountId(), sign[0],
                                tpParameters.getSignMode() == 1));
                    } catch (Exception e) {
                        confirming = false;
                        showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
                    }

                } else {
                    // Other brokers fold the order fields into sign[0] with signFields and then
                    // sign that text.
                    tradeInfo.setSignSerial(CertificateUtility.getSerial(activity,
                            brokerId, getUserInfo()
                                    .getAccountId()));
                    tradeInfo.setSignId(CertificateUtility.getId(activity, brokerId,
                            getUserInfo().getAccountId()));

                    tradeInfo.setCaInfo(CaStore.getCaInfo(activity, brokerId, userInfo.getAccountId()));

                    sign[0] = SignUtility.signFields(tradeInfo, sign);
                    CaStore.refresh(activity, brokerId,
                            getUserInfo().getAccountId());
                    try {
                        tradeInfo.setSignature(CertificateUtility.sign(activity,
                                brokerId, getUserInfo()
                                        .getAccountId(), sign[0],
                                tpParameters.getSignMode() == 1));
                    } catch (Exception e) {
                        confirming = false;
                        showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
                    }
                }
            }
        } else {
            // Accounts without a certificate get only the raw sign, and only when a raw-data key
            // exists.
            if (tpParameters.getRawDataKey() != null) {
                String sign = queryRawData(1, tpParameters
                        .getRawDataKey());
                tradeInfo.setRawSign(SignUtility.rawSign(sign));
            }
        }
    }

    @Override
    public void unregisterQuote() {
        super.unregisterQuote();
        // Also unsubscribes the push channel used by subscribePush.
        PublishTelegram.getInstance().unsubscribe("P");
    }

    /**
     * Reads the comma lists "03_Name" and "03_Code" and drops their first element. "x,Alpha,Beta"
     * gives names ["Alpha","Beta"]; a list with one element gives empty arrays.
     */
    private void loadProductLists() {
        String namesStr = configProperties.getProperty("03_Name");
        String codesStr = configProperties.getProperty("03_Code");

        String[] names = namesStr.split(",");
        String[] codes = codesStr.split(",");

        // 第一個元素不是商品，略過
        productNames = new String[names.length - 1];
        productCodes = new String[codes.length - 1];

        System.arraycopy(names, 1, productNames, 0, productNames.length);
        System.arraycopy(codes, 1, productCodes, 0, productCodes.length);
    }

    @Override
    protected boolean fillRowExtras(View view, TradeInfo info) {
        return false;
    }

    /**
     * Replaces the form with an order handed in from an account page: the array is cloned, marked
     * for use and from-accounts, the quantity is taken from index 10, and the product is matched
     * by selectProductIndex. The month list reply then matches indexes 2 and 3, and message 3
     * applies the sides.
     */
    @Override
    protected void onItemNamesSet(String[] value) {
        resetForm();
        currentItem = null;
        presetData = value.clone();
        hasPresetData = true;
        fromAccounts = true;
        quantityInput.setText(presetData[10]);
        if (PushManager.getInstance().hasListener(pushListener)) {
            PushManager.getInstance().removeListener(pushListener);
        }
        loadProductLists();
        // Product lookup happens before the mode switch below; the month list reply that it
        // triggers reads multiMode and the preset months later.
        selectProductIndex(0);
        if (hasPresetData) {
            if (!presetData[3].equals("")) {
                multiMode = true;
                modeGroup.check(ViewIds.RB_MULT);
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                updateMonthLayout();
            } else {
                multiMode = false;
                modeGroup.check(ViewIds.RB_SINGLE);
                updateMonthLayout();
            }

            if (fromAccounts) {
                boolean matchMode = false;
                for (RadioButton otradeBtn : otradeButtons) {
                    // Unlike onCreateView, which checks isOtradeEnabled, this match looks only at
                    // buttons currently shown.
                    if (otradeBtn.isShown()) {
                        if (otradeBtn.getTag().equals(presetData[0])) {
                            otradeBtn.setChecked(true);
                            matchMode = true;
                            break;
                        }
                    }
                }

                if (!matchMode) {
                    otradeButtons[0].setChecked(true);
                }
            }
        }
    }

    /**
     * Entry point of the confirm button. A limit price must match an optional minus, digits and an
     * optional decimal part: "-12.5" and "100" pass, while "12." and "" fail.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onConfirmClick() {
        selectedCode = null;
        if (priceType == 0) {
            // 沒有填寫限價
            if (!priceInput.getText().toString()
                    .matches("^[-]?\\d+(\\.\\d+)?$")) {
                DialogHelper.createAlertDialog(activity, ACCInfo.translate("FO_P_EMPTY"))
                        .show();
                return;
            }
        }

        // 下單前查詢商品狀態
        if (currentItem != null) {
            // Unless skipped globally, star-code products first query their current status; the
            // reply's comma-separated status is kept in selectedCode.
            if (!Properties.getInstance().isSkipQuoteQuery && useStarCode) {
                showProgress("");
                requestStockInfo(currentItem, leg1.code, "03", new TelegramCallback() {
                    @Override
                    public void onTelegramResult(TelegramResponse data) {
                        hideProgress();
                        if (data.isSuccess()) {
                            String statusStr = ParserTelegram.parseStatus(data.payload);
                            if (!TextUtils.isEmpty(statusStr)) {
                                selectedCode = statusStr.split(",");
                            }
                        } else {
                            showToastMessage(data.message);
                        }

                        // The submit step runs through message 9 even when the status query fails,
                        // with the failure shown as a toast.
                        uiHandler.sendEmptyMessage(9);
                    }

                    @Override
                    public void onTimeout() {
                        hideProgress();
                        showToastMessage("查詢商品盤別逾時");
                        uiHandler.sendEmptyMessage(9);
                    }
                });
            } else {
                uiHandler.sendEmptyMessage(9);
            }
        } else {
            if (currentItem == null) {
                showAlert("請選擇商品");
            }
        }
    }

    /**
     * styleRow runs first, so the row is coloured and LinearLayout02 removed before the text and
     * theme are applied.
     */
    protected View buildConfirmView(View item, TradeInfo info) {
        styleRow(item, info);
        // Data
        String value = buildInfoText(info);
        applyRowTheme(item, info);
        TextView InfoView = (TextView) item.findViewById(ViewIds.TV_Data);
        InfoView.setText(value);
        fillRowExtras(item, info);
        return item;
    }

    @Override
    public BaseTrade.PageOrderType getDefaultOrderType() {
        return BaseTrade.PageOrderType.Futures;
    }

    /**
     * One month row: code is the month part with the product code removed, date the month name,
     * date2 the second month name for spreads, and deal and refPrice colour the price.
     */
    protected class FutureDateItem {
        public String code = "";
        public String date = "";
        public String date2 = "";
        public String deal = "";
        public String refPrice = "";

    }

    /**
     * Side is "B", "S" or "" for none; index is the row position of the month.
     */
    protected class OrderLeg {
        public String code = "";
        public String name = "";
        public String side = "";
        int index;
    }

    /**
     * Rows of the month dialog. Each row has buy/sell buttons for leg 1 and, in spread mode, for
     * leg 2; each button's view id is set to its row so click handlers can find the row, and the
     * button lists are indexed by row.
     */
    class FutureDateAdapter extends BaseAdapter {

        private ArrayList<FutureDateItem> items;
        private LayoutInflater inflater;
        private boolean rowsEnabled = false;

        private ArrayList<Button> buyButtons = new ArrayList<>();
        private ArrayList<Button> sellButtons = new ArrayList<>();

        private ArrayList<Button> buyButtons2 = new ArrayList<>();
        private ArrayList<Button> sellButtons2 = new ArrayList<>();

        /**
         * selectedBuy holds the row picked for leg 1 and selectedSell the row for leg 2, whichever
         * side was pressed; getView calls resetSelection while both are null.
         */
        private FutureDateItem selectedBuy, selectedSell;

        public FutureDateAdapter(Activity activity, ArrayList<FutureDateItem> items) {
            this.items = items;
            inflater = LayoutInflater.from(activity);
        }

        class DateItemHolder {
            private TextView dateText;
            private TextView dealText;
            private Button buyButton;
            private Button sellButton;
            private Button buyButton2;
            private Button sellButton2;
        }

        /**
         * Single mode: clears the leg-1 buttons and restores their red/green text before a new
         * pick.
         */
        private void clearSelection() {
            // unselect old
            for (int i = 0; i < buyButtons.size(); i++) {
                buyButtons.get(i).setSelected(false);
                buyButtons.get(i).setTextColor(getResources().getColor(ColorRes.Red_dark));
            }
            for (int i = 0; i < sellButtons.size(); i++) {
                sellButtons.get(i).setSelected(false);
                sellButtons.get(i).setTextColor(getResources().getColor(ColorRes.Green_dark));
            }

            selectedBuy = null;
            selectedSell = null;
        }

        /**
         * Keeps only the button at pos enabled and selected in that column; the rest are disabled.
         */
        private void selectButton(ArrayList<Button> btns, int pos) {
            for (int i = 0; i < btns.size(); i++) {
                if (pos == i) {
                    btns.get(i).setEnabled(true);
                    btns.get(i).setSelected(true);
                } else {
                    btns.get(i).setSelected(false);
                    btns.get(i).setEnabled(false);
                }
            }
        }

        private void disableButtons(ArrayList<Button> btns) {
            for (int i = 0; i < btns.size(); i++) {
                btns.get(i).setSelected(false);
                btns.get(i).setEnabled(false);
            }
        }

        private void enableButtons(ArrayList<Button> btns, boolean isRed) {
            for (int i = 0; i < btns.size(); i++) {
                btns.get(i).setEnabled(true);
                btns.get(i).setSelected(false);
                if (isRed) {
                    btns.get(i).setTextColor(getResources().getColor(ColorRes.Red_dark));
                } else {
                    btns.get(i).setTextColor(getResources().getColor(ColorRes.Green_dark));
                }
            }
        }

        /**
         * First pick of leg 1 in spread mode. The chosen button is locked and leg 1's other column
         * disabled. If leg 2 is still open, its same-side column is disabled, and its opposite
         * column at rows up to the picked one. A leg-1 buy at row 2 leaves leg 2 only sell at rows
         * 3 onward.
         */
        private void onBuyPicked(int position, String buySell) {
            if (multiMode && !leg1Chosen) {
                leg1Chosen = true;
                int curPos = position;
                if (buySell.equals("B")) {
                    selectButton(buyButtons, curPos);
                    disableButtons(sellButtons);

                    if (!leg2Chosen) {
                        disableButtons(buyButtons2);

                        for (int i = 0; i < sellButtons2.size(); i++) {
                            if (i <= curPos) {
                                sellButtons2.get(i).setSelected(false);
                                sellButtons2.get(i).setEnabled(false);
                            }
                        }
                    }
                }

                if (buySell.equals("S")) {
                    selectButton(sellButtons, curPos);
                    disableButtons(buyButtons);

                    if (!leg2Chosen) {
                        disableButtons(sellButtons2);
                        for (int i = 0; i < buyButtons2.size(); i++) {
                            if (i <= curPos) {
                                buyButtons2.get(i).setSelected(false);
                                buyButtons2.get(i).setEnabled(false);
                            }
                        }
                    }
                }
            }
        }

        /**
         * First pick of leg 2 in spread mode. The chosen button is locked and leg 2's other column
         * disabled. If leg 1 is still open, its same-side column is disabled, and its opposite
         * column past the picked row. A leg-2 buy at row 3 leaves leg 1 only sell at rows 0 to 3.
         */
        private void onSellPicked(int position, String buySell) {
            if (multiMode && !leg2Chosen) {
                leg2Chosen = true;
                int curPos = position;
                if (buySell.equals("B")) {
                    selectButton(buyButtons2, curPos);
                    disableButtons(sellButtons2);
                    if (!leg1Chosen) {
                        disableButtons(buyButtons);
                        for (int i = 0; i < sellButtons.size(); i++) {
                            if (i > position) {
                                sellButtons.get(i).setSelected(false);
                                sellButtons.get(i).setEnabled(false);
                            }
                        }
                    }
                }

                if (buySell.equals("S")) {
                    selectButton(sellButtons2, curPos);
                    disableButtons(buyButtons2);
                    if (!leg1Chosen) {
                        disableButtons(sellButtons);
                        for (int i = 0; i < buyButtons.size(); i++) {
                            if (i > position) {
                                buyButtons.get(i).setSelected(false);
                                buyButtons.get(i).setEnabled(false);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public int getCount() {
            // A null list reads as an empty dialog.
            if (items == null) {
                return 0;
            } else {
                return items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if (items == null) {
                return null;
            } else {
                return items.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DateItemHolder holder;
            // A new row view is inflated from the single or spread layout; in spread mode its four
            // buttons start disabled.
            if (convertView == null) {
                if (multiMode) {
                    convertView = inflater.inflate(LayoutRes.fo_future_date_item2, parent, false);
                } else {
                    convertView = inflater.inflate(LayoutRes.fo_future_date_item, parent, false);
                }

                holder = new DateItemHolder();

                holder.dateText = (TextView) convertView.findViewById(ViewIds.fo_item_date);
                holder.dealText = (TextView) convertView.findViewById(ViewIds.fo_item_deal);
                holder.buyButton = (Button) convertView.findViewById(ViewIds.f_item_rb_buy);
                holder.sellButton = (Button) convertView.findViewById(ViewIds.f_item_rb_sell);
                holder.buyButton.setTextColor(getResources().getColor(ColorRes.Red_dark));
                holder.sellButton.setTextColor(getResources().getColor(ColorRes.Green_dark));

                if (multiMode) {
                    holder.buyButton2 = (Button) convertView.findViewById(ViewIds.f_item_rb_buy2);
                    holder.sellButton2 = (Button) convertView.findViewById(ViewIds.f_item_rb_sell2);
                    holder.buyButton.setEnabled(false);
                    holder.sellButton.setEnabled(false);
                    holder.buyButton2.setEnabled(false);
                    holder.sellButton2.setEnabled(false);

                    if (rowsEnabled) {
                        holder.buyButton.setEnabled(true);
                        holder.sellButton.setEnabled(true);
                        holder.buyButton2.setEnabled(true);
                        holder.sellButton2.setEnabled(true);
                        leg1Chosen = false;
                        leg2Chosen = false;
                    }
                }
                convertView.setTag(holder);

                // 按鈕的 id 即為所在列
                if (buyButtons.size() <= items.size()) {
                    holder.buyButton.setId(position);
                    buyButtons.add(position, holder.buyButton);
                }
                if (sellButtons.size() <= items.size()) {
                    holder.sellButton.setId(position);
                    sellButtons.add(position, holder.sellButton);
                }

                if (multiMode) {
                    if (buyButtons2.size() <= items.size()) {
                        holder.buyButton2.setId(position);
                        buyButtons2.add(position, holder.buyButton2);
                    }
                    if (sellButtons2.size() <= items.size()) {
                        holder.sellButton2.setId(position);
                        sellButtons2.add(position, holder.sellButton2);
                    }
                }
            } else {
                // A recycled view gets the new row position as the id of each of its buttons.
                holder = (DateItemHolder) convertView.getTag();
                holder.buyButton.setId(position);
                holder.sellButton.setId(position);
                if (multiMode) {
                    holder.buyButton2.setId(position);
                    holder.sellButton2.setId(position);
                }
            }

            holder.dateText.setText(items.get(position).date);
            // 成交價
            holder.dealText.setText(formatEmptyAsDash(items.get(position).deal));

            // 設置成交價顏色
            if (items.get(position).deal != null && !items.get(position).deal.equals("")) {
                String difPrice = tradeUtility
                        .calculate("-", items.get(position).deal, items.get(position).refPrice);
                if (Double.parseDouble(difPrice) > 0) {
                    holder.dealText.setTextColor(Color.RED);
                } else if (Double.parseDouble(difPrice) < 0) {
                    holder.dealText.setTextColor(Color.GREEN);
                } else {
                    holder.dealText.setTextColor(Color.WHITE);
                }
            }

            // Leg-1 buy: single mode clears earlier picks first; the row is written into leg1 with
            // side "B", and onBuyPicked locks the other buttons in spread mode.
            holder.buyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int curPoisite = arg0.getId();
                    if (!multiMode) {
                        clearSelection();
                    }

                    arg0.setSelected(true);
                    ((Button) arg0).setTextColor(0xFFFFFFFF);
                    if (leg1 == null) {
                        leg1 = new OrderLeg();
                    }

                    selectedBuy = items.get(curPoisite);
                    fillLeg(leg1, curPoisite, selectedBuy.code,
                            selectedBuy.date, "B");
                    onBuyPicked(curPoisite, "B");
                }
            });

            holder.sellButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int curPoisite = arg0.getId();

                    if (!multiMode) {
                        clearSelection();
                    }

                    arg0.setSelected(true);
                    ((Button) arg0).setTextColor(0xFFFFFFFF);
                    if (leg1 == null) {
                        leg1 = new OrderLeg();
                    }

                    // The sell button also records the row in selectedBuy, because that field
                    // holds the leg-1 row whichever side was pressed.
                    selectedBuy = items.get(curPoisite);
                    fillLeg(leg1, curPoisite, selectedBuy.code,
                            selectedBuy.date, "S");
                    onBuyPicked(curPoisite, "S");
                }
            });
            if (multiMode) {
                // Leg-2 buttons exist only in the spread layout; they fill leg2 and run
                // onSellPicked with the pressed side.
                holder.buyButton2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        int curPosition = arg0.getId();

                        arg0.setSelected(true);
                        ((Button) arg0).setTextColor(0xFFFFFFFF);
                        if (leg2 == null) {
                            leg2 = new OrderLeg();
                        }

                        selectedSell = items.get(curPosition);
                        fillLeg(leg2, arg0.getId(), selectedSell.code,
                                selectedSell.date, "B");
                        onSellPicked(curPosition, "B");
                    }
                });

                holder.sellButton2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        int curPosition = arg0.getId();

                        arg0.setSelected(true);
                        ((Button) arg0).setTextColor(0xFFFFFFFF);
                        if (leg2 == null) {
                            leg2 = new OrderLeg();
                        }

                        selectedSell = items.get(curPosition);
                        fillLeg(leg2, arg0.getId(), selectedSell.code,
                                selectedSell.date, "S");
                        onSellPicked(curPosition, "S");
                    }
                });
                // In spread mode, until a leg is picked, every bind re-enables the buttons of all
                // rows and marks both legs as unchosen.
                if (selectedBuy == null && selectedSell == null) {
                    resetSelection();
                }
            }

            return convertView;
        }

        /**
         * Returns the leg-1 row picked in this dialog, or null.
         */
        public FutureDateItem getSelectedItem() {
            return selectedBuy;
        }

        /**
         * Puts every button back to enabled and unselected with its side colour and forgets both
         * picks.
         */
        public void resetSelection() {
            enableButtons(buyButtons, true);
            enableButtons(sellButtons, false);

            enableButtons(buyButtons2, true);
            enableButtons(sellButtons2, false);

            leg1Chosen = false;
            leg2Chosen = false;

            selectedBuy = null;
            selectedSell = null;
        }
    }

    /**
     * Called by the mode listener after a switch; empty here.
     */
    protected void onModeChanged() {

    }

    /**
     * Saves the keys that onActivityCreated reads back: product key, product index, shown month,
     * from-accounts flag, price text and price type.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("IDCODE", itemIdCode);
        outState.putInt("selectedProductIndex", selectedProductIndex);
        outState.putString("saveMonthText", monthText.getText().toString());
        outState.putBoolean("ACCOUNTS", fromAccounts);
        outState.putString("savedOrderPrice", priceInput.getText().toString());
        outState.putInt("savedPriceType", priceType);
    }

    /**
     * Sends the signed order only when the account number is contained in the order's account
     * text, confirming is still true and a quantity is set; otherwise it alerts, naming the
     * account when it is missing, and resets.
     */
    private void sendOrder() {
        String awayNo = userInfo.getAccount().getAccountNumber();

        String orderActs = tradeInfo.getOrderAccounts();
        boolean isValidOrderAct = orderActs.contains(awayNo);

        if (isValidOrderAct && confirming && !tradeInfo.getQuantity().equals("")) {
            String packet = TelegramBuilder2.buildOrderPacket(userInfo, tradeInfo, GlobalConfig.getVersionCode(), DeviceInfo.phoneImei, PropertyLoader.getTimeMargin(), "G:" + brokerId);

            // The quantity is cleared once the packet is built, so calling this again with the
            // same tradeInfo takes the failure branch.
            tradeInfo.setQuantity("");
            noSelection = PublishTelegram.getInstance().sendTo("p", "TP_SERVER", accInfo.getBrokerCode(), packet, this);
        } else {
            if (!isValidOrderAct) {
                showAlert("下單程序失敗,下單帳號[" + awayNo + "]");
            } else {
                showAlert("下單程序失敗,請確認您的憑證是否正常!!");
            }
            resetConfirmState();
            hideProgress();
        }
    }

    /**
     * Disables the confirm button, signs, checks that a trade password is present and then sends.
     */
    @Override
    public void onPasswordVerified() {
        showProgress(ACCInfo.translate("ORDER_PROCESSING"));

        confirmButton.setEnabled(false);

        prepareSignature();

        // An empty trade password after signing stops the order with a toast.
        if (userInfo.getTradePassword().equals("")) {
            ToastUtil.show(activity,
                    ACCInfo.translate("O_USERPWD_W"));
            resetConfirmState();
            hideProgress();
            return;
        }

        sendOrder();
    }

    /**
     * Collects every validation message. Single mode needs a side and returns at once without one;
     * the product code must be set. A price of only zeros, such as "0.00", is rejected only for
     * single orders, and the quantity must be at least 1.
     */
    protected StringBuffer collectErrors(View item) {
        // Validate
        StringBuffer strBuf = new StringBuffer();

        // 單式:要有一邊被勾選
        if (multiMode == false) {
            if (((RadioButton) (item.findViewById(ViewIds.f_rb_buy)))
                    .isChecked() == false
                    && ((RadioButton) (item.findViewById(ViewIds.f_rb_sell)))
                    .isChecked() == false) {
                strBuf.append(ACCInfo.translate("FO_PRODUCTS_W"));
                return strBuf;
            }
        }

        if (productCode.equals("")) {
            if (strBuf.length() > 0) {
                strBuf.append("\n");
            }
            strBuf.append(ACCInfo.translate("FUTURES_IDCODE_EMPTY"));
        }

        // 價格
        String priceStr = null;
        // The limit-up and limit-down labels stand for the quote's limit prices, so currentItem
        // must be set when they are shown.
        if (priceInput.getText().toString().equals("漲停價")) {
            priceStr = currentItem.upPrice;
        } else if (priceInput.getText().toString().equals("跌停價")) {
            priceStr = currentItem.downPrice;
        } else {
            priceStr = priceInput.getText().toString();
        }

        if (priceStr.equals("")) {
            appendMessage(strBuf, "FO_P_EMPTY");
        } else {
            if (priceStr.matches("^[0]+(\\.[0]+)?$")) {
                if (multiMode == false) {
                    appendMessage(strBuf, "FO_P_IS_ZERO");
                }
            }
        }
        String qtyStr = ((TextView) (item.findViewById(ViewIds.ET_VOL))).getText().toString();
        if (qtyStr.equals("")) {
            appendMessage(strBuf, "FO_Q_EMPTY");
        } else {
            // Integer.parseInt throws NumberFormatException if the quantity box holds non-integer
            // text.
            if (Integer.parseInt(qtyStr) < 1) {
                appendMessage(strBuf, "FO_Q_IS_ZERO");
            }
        }
        return strBuf;
    }

    /**
     * Joins translated messages with newlines: "A" plus code B gives "A\nB".
     */
    private StringBuffer appendMessage(StringBuffer messageBuff, String messageCode) {
        if (messageBuff.length() > 0) {
            messageBuff.append("\n");
        }
        String message = ACCInfo.translate(messageCode);
        messageBuff.append(message);
        return messageBuff;
    }

    @Override
    protected void onTelegramReceived(TelegramEvent event) {
        if (event.status == 0) {
            if (event.type.equals("S")) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(itemIdCode)) {
                            selectProductIndex(0);
                        } else {
                            selectProductIndex(selectedProductIndex);
                        }
                    }
                });

                stockReady = true;
            } else if (event.type.equals("P")) {
                pushReady = true;
            }

            // 兩者都就緒後才查詢上次的商品
            if (stockReady && pushReady) {
                if (!TextUtils.isEmpty(itemIdCode)) {
                    requestQuote(itemIdCode);
                    pendingRefresh = true;
                }

                // Both flags are cleared so the next pair of ready events repeats the re-quote.
                stockReady = false;
                pushReady = false;
            }
        }
    }

    @Override
    public void onTelegramResult(TelegramResponse data) {
        // Replies are parsed by TelegramDataFactory and then dispatched by funcID; any other
        // status shows the message and resets the confirmation state.
        if (data.resultCode == 0 && data.status == 0) {
            TPTelegramData telegramData = TelegramDataFactory.createTelegram(activity, data);
            switch (telegramData.funcID) {
                case "W1011": {
                    // 下單
                    AccountsObject accountsObj = (AccountsObject) telegramData.tp;
                    if (accInfo.showsAccountsResult()) {
                        postAccountsResult(accountsObj);
                    } else {
                        if (accountsObj != null && accountsObj.getMessage() != null) {
                            showAlert(accountsObj.getMessage());
                        } else {
                            showAlert(ACCInfo.translate("FO_DONE"));
                        }
                    }

                    // The special account also clears the form through message 7; other accounts
                    // only reset the confirmation state.
                    if (isSpecialAccountA()) {
                        uiHandler.sendEmptyMessage(7);
                    } else {
                        resetConfirmState();
                    }

                    break;
                }
                case "GETFILE": {
                    // File reply: the DATA bytes become text split on CRLF. When fileRequested is
                    // set and the warning is enabled, each "key=value" line goes into configMap;
                    // otherwise the lines are the FUT file.
                    Bundle pack = ParserTelegram.parseFile(data.payload);
                    if (pack != null) {
                        byte[] temp = pack.getByteArray("DATA");
                        String fileStr = PropertyLoader.toText(temp);
                        if (fileRequested && accInfo.needsColdWarning()) {
                            fileData = fileStr.split("\r\n");
                            for (String str : fileData) {
                                String[] s = str.split("=");
                                String key = s[0];
                                String value = s[1];
                                configMap.put(key, value);
                            }
                            fileRequested = false;
                        } else {
                            fileLines = fileStr.split("\r\n");
                        }
                    }

                    break;
                }
                case "GETSTK": {
                    // Quote reply: the first parsed item becomes currentItem, or null when the
                    // reply has none.
                    currentItem = new STKItem();
                    ArrayList<STKItem> quoteItems = ParserTelegram.parse(
                            ParserTelegram.ParserType.QUERY,
                            PropertyLoader.toBundle(data.payload)).items;
                    STKItem item = quoteItems.size() > 0 ? quoteItems.get(0) : null;
                    currentItem = item;
                    if (item != null) {
                        // An I_2 flag of "Y" on a product not yet in star mode makes the page
                        // re-request the quote with a "*" prefix and switch the seek bar to mode
                        // 0; handling stops until that second reply.
                        String flag = readItemFlag(item, "I_2");
                        boolean isFirstFlag = !TextUtils.isEmpty(flag)
                                && flag.equalsIgnoreCase("Y");
                        if (!useStarCode && isFirstFlag) {
                            requestQuote("*" + currentItem.code);
                            useStarCode = true;
                            setPriceSeekBarMode(0, productCode);
                            break;
                        }

                        hideProgress();

                        // Message 3 applies the quote at once; message 8 subscribes to pushes one
                        // second later.
                        uiHandler.sendEmptyMessage(3);
                        uiHandler.sendEmptyMessageDelayed(8, 1000);
                        // For market type "03" with product data loaded, only the FUT file is
                        // requested, and the settings file step below is skipped.
                        if (tradeSetup.productDataLoaded && currentItem.marketType.equals("03")) {
                            uiHandler.sendEmptyMessage(4);
                            break;
                        }
                        // With the warning enabled, the settings file is requested on first use
                        // (message 5), or its settings are applied to this product (message 6).
                        if (accInfo.needsColdWarning()) {
                            if (fileData == null) {
                                uiHandler.sendEmptyMessage(5);
                            } else {
                                uiHandler.sendEmptyMessage(6);
                            }
                        }
                        break;
                    }
                    hideProgress();
                    break;
                }
                default:
                    break;
            }
        } else {
            if (data.message != null && data.message.length() > 0) {
                showAlert(data.message);
            }
            resetConfirmState();
        }

        // Runs for every reply, including the early breaks above.
        hideProgress();
    }

    @Override
    public void onTimeout() {
        // Any timeout of a request using this callback resets the confirmation state and asks the
        // user to check the product.
        resetConfirmState();
        hideProgress();
        showAlert("伺服器回應逾時,請重新確認您設定的期貨商品。");
    }

    /**
     * Applies the settings for the current product, or the "FITEM" entry when none exists. With
     * "3,Y" a single order becomes limit-only with ROD; spread orders are always set to limit with
     * ROD.
     */
    private void setupOrderFileData() {
        String data = configMap.get(productCode);
        // 沒有這個商品就用 FITEM
        if (data == null) {
            data = configMap.get("FITEM");
        }

        if (!multiMode) {
            if (data.split(",")[1].equals("Y")) {
                limitFlag = "Y";

                setPriceType(0);
                setTimeInForce(0);
            } else {
                limitFlag = "N";
            }
        } else {
            setPriceType(0);
            setTimeInForce(0);
        }
    }

    /**
     * Applies a handed-in order once: quantity from index 10, leg-1 side from index 6 and leg-2
     * side from index 7 with spread mode. Empty sides clear the groups with their listeners
     * detached, so the leg-flipping logic does not run, and the array is dropped at the end.
     */
    public void applyFutureData() {
        hasPresetData = false;
        if (presetData == null) {
            return;
        }

        // 委託數量帶入
        if (!TextUtils.isEmpty(presetData[10])) {
            quantityInput.setText(presetData[10]);
        }

        if (!TextUtils.isEmpty(presetData[6])) {
            if (presetData[6].equals("B")) {
                ((RadioButton) (pageView.findViewById(ViewIds.f_rb_buy)))
                        .setChecked(true);

                pageView.setBackgroundColor(getResources().getColor(
                        (BACKGROUND_BUY)));
            } else if (presetData[6].equals("S")) {
                ((RadioButton) (pageView.findViewById(ViewIds.f_rb_sell)))
                        .setChecked(true);

                pageView.setBackgroundColor(getResources().getColor(
                        (BACKGROUND_SELL)));
            }
        } else if (presetData[6].equals("")) {
            sideGroup.setOnCheckedChangeListener(null);
            sideGroup.clearCheck();
            sideGroup.setOnCheckedChangeListener(sideCheckListener);

            pageView.setBackgroundColor(getResources().getColor(
                    (BACKGROUND_NONE)));
            priceSeekBar.setSideColor(0,
                    (BACKGROUND_NONE));
        }

        if (!TextUtils.isEmpty(presetData[7])) {
            multiMode = true;
            ((RadioGroup) (pageView.findViewById(ViewIds.SRG_MODE)))
                    .check(ViewIds.RB_MULT);

            if (presetData[7].equals("B")) {
                ((RadioButton) (pageView.findViewById(ViewIds.f_rb_buy2)))
                        .setChecked(true);

                pageView.setBackgroundColor(getResources().getColor(
                        (BACKGROUND_BUY)));
            } else if (presetData[7].equals("S")) {
                ((RadioButton) (pageView.findViewById(ViewIds.f_rb_sell2)))
                        .setChecked(true);

                pageView.setBackgroundColor(getResources().getColor(
                        (BACKGROUND_SELL)));
            }
        } else if (presetData[6].equals("") && presetData[7].equals("")) {
            sideGroup2.setOnCheckedChangeListener(null);
            sideGroup2.clearCheck();
            sideGroup2.setOnCheckedChangeListener(sideCheckListener2);
        }

        presetData = null;
    }

    @Override
    public void onPriceUp() {
        if (!checkPriceField()) {
            return;
        }

        // priceMode selects the step direction inside adjustPriceByTick, which resets it to 0.
        priceMode = 1;
        priceInput.setText(adjustPriceByTick(priceInput.getText()
                .toString()));
        priceInput.setTextColor(Color.WHITE);
        onPriceChanged();
    }

    @Override
    public void onPriceDown() {
        if (!checkPriceField()) {
            return;
        }

        // Same as onPriceUp with priceMode 2, one level down.
        priceMode = 2;
        priceInput.setText(adjustPriceByTick(priceInput.getText()
                .toString()));
        priceInput.setTextColor(Color.WHITE);
        onPriceChanged();
    }

    @Override
    public void onActionItemUpdated(STKItem item) {
        ItemUpdater.merge(currentItem, item);
        uiHandler.sendEmptyMessage(2);
    }

    @Override
    public void onPriceChanged() {
        // Market labels reset the seek bar; any other text is passed on as a price.
        String priceStr = priceInput.getText().toString();
        if (priceStr.contains("市價")) {
            priceSeekBar.reset();
        } else {
            priceSeekBar.setPrice(priceStr);
        }
    }


    /**
     * Exact match against a comma list: codes "A,AB" contain "A" but not "B".
     */
    private boolean containsCode(String codes, String code) {
        boolean result = false;
        String[] codeArray = codes.split(",");
        for (String otherId : codeArray) {
            if (code.equals(otherId)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Switches the order setup mode and shows the second month row for spreads, with a smaller
     * title; the seek bar row stays visible in both modes.
     */
    private void updateMonthLayout() {
        LinearLayout layout2 = (LinearLayout) pageView.findViewById(ViewIds.layout_month2);
        TextView titleView = (TextView) pageView.findViewById(ViewIds.tv_title_month);
        // SeekBar
        LinearLayout layoutse = (LinearLayout) pageView.findViewById(ViewIds.layout_priceseekbar);

        if (multiMode) {
            tradeSetup.setMode(1);
            // 期貨複式單時顯示月份2
            layout2.setVisibility(View.VISIBLE);

            titleView.setText(StringRes.fo_title_text_month1);
            Activity activity = this.activity;
            titleView.setTextSize(PropertyLoader.toTextSize(activity, activity.getResources().getDimensionPixelSize(
                    DimenRes.title_font_size_small)));
            titleView.invalidate();

            // SeekBar
            layoutse.setVisibility(View.VISIBLE);
        } else {
            tradeSetup.setMode(0);
            // 期貨單式單是隱藏月份2
            layout2.setVisibility(View.GONE);

            titleView.setText(StringRes.fo_title_text_month);
            Activity activity = this.activity;
            titleView.setTextSize(PropertyLoader.toTextSize(activity, activity.getResources().getDimensionPixelSize(
                    DimenRes.title_font_size)));
            titleView.invalidate();

            // SeekBar
            layoutse.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the seek bar for a selection mode. The side colour comes from leg 2's group in
     * spread mode or leg 1's group otherwise. When the quote has market and type codes and futures
     * tick info is disabled, the listeners are attached and the bar is set up from the reference
     * and limit prices.
     */
    private void refreshPriceSeekBar(int choiceMode) {
        priceSeekBar = (PriceSeekBar) pageView.findViewById(ViewIds.SeekBar);
        priceSeekBar.setMode(choiceMode);
        if (priceSeekBar != null) {
            priceSeekBar.reset();

            if (multiMode) {
                if (sideGroup2 != null) {
                    if (sideGroup2.getCheckedRadioButtonId() == ViewIds.f_rb_buy2) {
                        priceSeekBar
                                .setSideColor(1,
                                        BACKGROUND_BUY);
                        pageView.setBackgroundColor(getResources().getColor(
                                BACKGROUND_BUY));
                    } else if (sideGroup2.getCheckedRadioButtonId() == ViewIds.f_rb_sell2) {
                        priceSeekBar
                                .setSideColor(2,
                                        BACKGROUND_SELL);
                        pageView.setBackgroundColor(getResources().getColor(
                                BACKGROUND_SELL));
                    }
                }
            } else {
                if (sideGroup != null) {
                    if (sideGroup
                            .getCheckedRadioButtonId() == ViewIds.f_rb_buy) {
                        priceSeekBar
                                .setSideColor(1,
                                        BACKGROUND_BUY);
                        pageView.setBackgroundColor(getResources().getColor(
                                BACKGROUND_BUY));
                    } else if (sideGroup.getCheckedRadioButtonId() == ViewIds.f_rb_sell) {
                        priceSeekBar
                                .setSideColor(2,
                                        BACKGROUND_SELL);
                        pageView.setBackgroundColor(getResources().getColor(
                                BACKGROUND_SELL));
                    }
                }
            }
        }
        if (currentItem != null && priceSeekBar != null
                && currentItem.marketType != null && currentItem.typeCode != null) {

            if (!TickInfoUtil.getInstance().isEnabled(
                    TickType.FUTURES)) {

                // Mode 0 uses limit-up/limit-down buttons; other modes use step touch listeners
                // from the base class.
                if (choiceMode == 0) {
                    priceSeekBar.setOrderUPListener(upLimitListener);
                    priceSeekBar
                            .setOrderDNListener(downLimitListener);
                } else {
                    priceSeekBar
                            .setPriceOnTouchAddListener(new BaseTrade.IncreaseTouchListener());

                    priceSeekBar
                            .setPriceOnTouchDecListener(new BaseTrade.DecreaseTouchListener());
                }

                priceSeekBar.setOrderSeekListener(seekBarListener);

                // 商品代碼開頭符合 ETF 代碼時視為 ETF
                boolean isETF = false;
                // The product counts as ETF when its code starts with any code of the picker's
                // "ETF" list: list code "AB" matches item code "AB123". Any exception while
                // reading the list leaves it false.
                try {
                    for (String code : productPicker.getCodes("ETF")) {
                        int index = code.length();
                        if (currentItem.code.length() >= index
                                && currentItem.code.substring(0, code
                                .length()).equals(code)) {
                            isETF = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isETF = false;
                }

                priceSeekBar.setup(currentItem.marketType,
                        currentItem.typeCode,
                        currentItem.refPrice,
                        currentItem.upPrice,
                        currentItem.downPrice, productCode,
                        isETF);
            }
        } else {
            priceSeekBar.reset();
        }
    }

    /**
     * Clears the product, price, months and quote and restores the defaults. Broker TCB keeps an
     * empty leg1 object, while other brokers set it to null, which stops message 8 from
     * subscribing.
     */
    private void resetForm() {
        if (PushManager.getInstance().hasListener(pushListener)) {
            PushManager.getInstance().removeListener(pushListener);
        }

        // -1 falls to the default cases: a blank limit price with signed input, and ROD followed
        // by the policy default.
        setPriceType(-1);
        setTimeInForce(-1);
        currentItem = null;
        if (brokerId.equals("TCB")) {
            leg1 = new OrderLeg();
        } else {
            leg1 = null;
        }
        monthText.setText("");
        priceInput.setText("");

        if (multiMode) {
            monthText2.setText("");
        }

        // Secure mode takes the time-in-force and quantity from the password policy; otherwise ROD
        // and quantity 1 are used.
        if (secureMode) {
            applyDefaultTimeInForce();
            otradeGroup.check(ViewIds.f_rb_otrade1);
            quantityInput.setText(passwordPolicy.getQuantity());
        } else {
            otradeGroup.check(ViewIds.f_rb_otrade1);
            ((RadioButton) pageView.findViewById(ViewIds.f_rb_rod)).setChecked(true);
            quantityInput.setText("1");
        }

        clearQuote();

        priceDetail.clear();

        bestFiveView.setItemData(new STKItem());
        bestFiveView.invalidate();

        resetViews();
    }

    /**
     * 清除所有商品相關報價資訊(price detail, best five)
     * */
    private void clearQuote(){
    	if(bestFiveView!= null){
        	bestFiveView.setItemData(new STKItem());
            bestFiveView.invalidate();
        }
        if(priceDetail!=null){
        	priceDetail.clear();
        }
    }

    /**
     * Builds the confirmation text, one "label：value" line per field, with both months and both
     * sides for a spread, for example "月份：X 及 Y". It also fills the account part of headerView
     * through showAccountInfo.
     */
    protected String buildInfoText(TradeInfo info) {
        StringBuilder builder = new StringBuilder();
        showAccountInfo(headerView);

        if (multiMode == false) {
            builder.append("商品：");
            builder.append(info.getProductName());

            builder.append('\n');
            builder.append("月份：");
            builder.append(info.getMonthName());
            builder.append('\n');
            builder.append("買賣：");
            builder.append(info.getSideName());
            builder.append('\n');
            builder.append("條件：");
            builder.append(info.getTimeInForceName());
            builder.append('\n');
            builder.append("倉別：");
            builder.append(info.getPositionName());
            builder.append('\n');
            // The currency name is read from currentItem, which updateCurrencyView used to set
            // priceCurrShown.
            if (priceCurrShown) {
                builder.append("價格：");
                builder.append(info.getPriceText());
                builder.append("("+ currentItem.currencyName +")");
                builder.append('\n');
            } else {
                builder.append("價格：");
                builder.append(info.getPriceText());
                builder.append('\n');
            }
            builder.append("數量：");
            builder.append(info.getQuantity());
            builder.append("　口");
        } else {
            builder.append("商品：");
            builder.append(info.getProductName());
            builder.append('\n');
            builder.append("月份：");
            builder.append(info.getMonthName());
            builder.append(" 及 ");
            builder.append(info.getMonthName2());
            builder.append('\n');
            builder.append("買賣：");
            builder.append(info.getSideName());
            builder.append(" / ");
            builder.append(info.getSideName2());
            builder.append('\n');
            builder.append("條件：");
            builder.append(info.getTimeInForceName());
            builder.append('\n');
            builder.append("倉別：");
            builder.append(info.getPositionName());
            builder.append('\n');
            if (priceCurrShown) {
                builder.append("價格：");
                builder.append(info.getPriceText());
                builder.append("("+ currentItem.currencyName +")");
                builder.append('\n');
            } else {
                builder.append("價格：");
                builder.append(info.getPriceText());
                builder.append('\n');
            }
            builder.append("數量：");
            builder.append(info.getQuantity());
            builder.append("　口");
        }

        return builder.toString();
    }

    /**
     * Builds a TradeInfo from the views. Single orders take one side, month and product, but only
     * when a side is checked; spreads take both sides and months. Position kind, price, quantity,
     * currency, names and detail rows follow.
     */
    protected TradeInfo readTradeInfo(View item) {
        TradeInfo info = new TradeInfo();
        String strTemp = "";
        String strTemp1 = "";
        if (multiMode == false) {
            // 期貨單式
            if (((RadioButton) (item.findViewById(ViewIds.f_rb_buy))).isChecked()
                    || ((RadioButton) (item.findViewById(ViewIds.f_rb_sell)))
                    .isChecked()) {

                // "S" is only a starting value; the branches below set B, S or empty.
                String transaction = "S";
                if (((RadioButton) (item.findViewById(ViewIds.f_rb_buy))).isChecked()) {
                    transaction = "B";
                    strTemp = ((RadioButton) (item.findViewById(ViewIds.f_rb_buy)))
                            .getText().toString();
                } else if (((RadioButton) (item.findViewById(ViewIds.f_rb_sell)))
                        .isChecked()) {
                    strTemp = ((RadioButton) (item
                            .findViewById(ViewIds.f_rb_sell)))
                            .getText().toString();
                } else {
                    strTemp = "";
                    transaction = "";
                }
                info.setSide(transaction);
                info.setSideName(strTemp);

                info.setMonth(monthText.getText().toString());
                info.setMonthName(info.getMonth());
                info.setProductCode(productCode);
            }

            info.setOrderCondition(getTimeInForceCode());

        } else {
            // 期貨複式單
            if (((RadioButton) (item.findViewById(ViewIds.f_rb_buy))).isChecked()) {
                strTemp = ((RadioButton) (item.findViewById(ViewIds.f_rb_buy)))
                        .getText().toString();
                strTemp1 = "B";
            } else if (((RadioButton) (item.findViewById(ViewIds.f_rb_sell)))
                    .isChecked()) {
                strTemp = ((RadioButton) (item.findViewById(ViewIds.f_rb_sell)))
                        .getText().toString();
                strTemp1 = "S";
            } else {
                strTemp = "";
                strTemp1 = "";
            }

            String strTemp2 = "";
            String strTemp3 = "";
            if (((RadioButton) (item.findViewById(ViewIds.f_rb_buy2))).isChecked()) {
                strTemp2 = ((RadioButton) (item.findViewById(ViewIds.f_rb_buy2)))
                        .getText().toString();
                strTemp3 = "B";
            } else if (((RadioButton) (item.findViewById(ViewIds.f_rb_sell2)))
                    .isChecked()) {
                strTemp2 = ((RadioButton) (item.findViewById(ViewIds.f_rb_sell2)))
                        .getText().toString();
                strTemp3 = "S";
            } else {
                strTemp2 = "";
                strTemp3 = "";
            }

            info.setSide(strTemp1);
            info.setSideName(strTemp);

            info.setSide2(strTemp3);
            info.setSideName2(strTemp2);

            info.setMonth(monthText.getText().toString());
            info.setMonthName(info.getMonth());

            info.setMonth2(monthText2.getText().toString());
            info.setMonthName2(info.getMonth2());

            info.setProductCode(productCode);
            info.setOrderCondition(getTimeInForceCode());
        }

        try {
            // If tradeSetup throws for the checked position kind, the stack trace is printed and
            // the order type stays unset.
            info.setOrderType(tradeSetup
                    .getOtradeCode(otradeGroup));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String priceStr = null;
        if (priceInput.getText().toString().equals("漲停價")) {
            priceStr = currentItem.upPrice;
        } else if (priceInput.getText().toString().equals("跌停價")) {
            priceStr = currentItem.downPrice;
        } else {
            priceStr = priceInput.getText().toString();
        }

        if (!priceStr.equals("")) {
            // Market labels become price code "M" and range-market "N"; a price of only zeros
            // becomes "0", and any other text is both price and limit price. For example "00.0"
            // gives "0" and "101.5" stays "101.5".
            switch (priceStr) {
                case "市價":
                    info.setPrice("M");
                    break;
                case "範圍市價":
                    info.setPrice("N");
                    break;
                default:
                    try {
                        if (priceStr.matches("^[0]+(\\.[0]+)?$")) {
                            priceStr = "0";
                        }
                        info.setPrice(priceStr);
                        info.setLimitPrice(priceStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        // 委託數量
        String qtyStr = ((TextView) (item.findViewById(ViewIds.ET_VOL)))
                .getText().toString();
        // Parsing drops leading zeros, so "007" becomes "7"; "0" leaves the quantity unset, which
        // the later limit checks and sendOrder then see as empty.
        if (!qtyStr.equals("")) {
            if (Integer.parseInt(qtyStr) > 0) {
                info.setQuantity(String.valueOf(Integer.parseInt(qtyStr)));
            }
        }

        if (priceCurrShown) {
            TextView textView = (TextView) item.findViewById(ViewIds.tv_curr);
            if (textView != null) {
                if (textView.getTag() != null) {
                    info.currencyCode = (String) textView.getTag();
                }
            }
        }

        info.setAccountText(accountText.getText().toString());
        info.setProductName(productName);
        info.setTimeInForceName(getTimeInForceName());
        info.setPositionName(getSelectedOrderType());
        info.setPriceText(priceStr);

        fillRowDetails(item, info);

        return info;
    }

    private String getSelectedOrderType() {
        return tradeSetup.getOtradeName(otradeGroup);
    }

    /**
     * Maps the checked time-in-force button to a code: ROD gives "", FOK "1", IOC "2", and no
     * button "".
     */
    private String getTimeInForceCode() {
        int checkedId = timeInForceGroup.getCheckedRadioButtonId();
        String code = "";
        if (checkedId != ViewIds.f_rb_rod) {
            if (timeInForceGroup.getCheckedRadioButtonId() == ViewIds.f_rb_fok) {
                code = "1";
            } else if (timeInForceGroup.getCheckedRadioButtonId() == ViewIds.f_rb_ioc) {
                code = "2";
            }
        }
        return code;
    }

    private String getTimeInForceName() {
        return timeInForceGroup.getCheckedRadioButtonId() == ViewIds.f_rb_rod ? "ROD"
                : timeInForceGroup.getCheckedRadioButtonId() == ViewIds.f_rb_ioc ? "IOC"
                : timeInForceGroup.getCheckedRadioButtonId() == ViewIds.f_rb_fok ? "FOK" : "";
    }

    /**
     * Sets the price type and what the price box allows. 0 fills a default limit price (the deal
     * or reference price for spreads, the policy default for singles); 1 and 2 show market labels
     * with the step buttons off, 1 also blocking typing. Other values give a blank limit. The seek
     * bar is enabled only for a limit price.
     */
    private void setPriceType(int i) {
        switch (i) {
            case 0://限價
                priceType = 0;
                StringBuffer limitPrice = new StringBuffer("");
                if (currentItem != null) {
                    if (multiMode) {
                        if (currentItem.deal != null && !currentItem.deal.equals("")) {
                            limitPrice.append(currentItem.deal);
                        } else {
                            limitPrice.append(currentItem.refPrice);
                        }
                    } else {
                        limitPrice
                                .append(tradeUtility.getDefaultPrice(currentItem.deal,
                                        currentItem.buyPrice,
                                        currentItem.sellPrice,
                                        currentItem.refPrice,passwordPolicy));
                    }
                }
                setPriceText(false, limitPrice);
                priceTypeButton.setText("限價");
                priceInput.setTextColor(Color.WHITE);
                ((ImageButton) (pageView.findViewById(ViewIds.Price_Dec))).setEnabled(true);
                ((ImageButton) (pageView.findViewById(ViewIds.Price_In))).setEnabled(true);
                break;
            case 1://市價
                priceType = 1;
                StringBuffer marketPrice = new StringBuffer("市價");
                setPriceText(true, marketPrice);
                priceTypeButton.setText(marketPrice);
                priceInput.setInputType(InputType.TYPE_NULL);
                priceInput.postInvalidate();
                ((ImageButton) (pageView.findViewById(ViewIds.Price_Dec))).setEnabled(false);
                ((ImageButton) (pageView.findViewById(ViewIds.Price_In))).setEnabled(false);
                break;
            case 2: //範圍市價
                priceType = 2;
                StringBuffer rangeMarketPrice = new StringBuffer("範圍市價");
                setPriceText(true, rangeMarketPrice);
                priceTypeButton.setText(rangeMarketPrice);
                ((ImageButton) (pageView.findViewById(ViewIds.Price_Dec))).setEnabled(false);
                ((ImageButton) (pageView.findViewById(ViewIds.Price_In))).setEnabled(false);
                break;
            default://其他值回到空白限價
                // Any value outside 0 to 2, including -1, leaves priceType at 0 (limit).
                priceType = 0;
                priceTypeButton.setText("限價");
                priceInput.setText("", TextView.BufferType.EDITABLE);
                priceInput.setTextColor(Color.WHITE);
                priceInput.setEnabled(true);
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                ((ImageButton) (pageView.findViewById(ViewIds.Price_Dec))).setEnabled(true);
                ((ImageButton) (pageView.findViewById(ViewIds.Price_In))).setEnabled(true);
                priceInput.postInvalidate();
        }

        if (priceType != 0) {
            priceSeekBar.setEnable(false);
        } else {
            priceSeekBar.setEnable(true);
        }
    }

    /**
     * "1" checks buy and "2" sell, each with its colour; any other code clears both buttons with
     * the listener detached and uses the neutral colour.
     */
    private void setSideFromCode(String side) {
        RadioButton buyBtn = (RadioButton) (pageView
                .findViewById(ViewIds.f_rb_buy));
        RadioButton sellBtn = (RadioButton) (pageView
                .findViewById(ViewIds.f_rb_sell));
        switch (side) {
            case "1":
                buyBtn.setChecked(true);
                sellBtn.setChecked(false);
                pageView.setBackgroundColor(getResources().getColor((BACKGROUND_BUY)));
                priceSeekBar.setSideColor(1, (BACKGROUND_BUY));
                break;
            case "2":
                buyBtn.setChecked(false);
                sellBtn.setChecked(true);
                pageView.setBackgroundColor(getResources().getColor((BACKGROUND_SELL)));
                priceSeekBar.setSideColor(2, (BACKGROUND_SELL));
                break;
            default:
                sideGroup.setOnCheckedChangeListener(null);
                sideGroup.clearCheck();
                sideGroup.setOnCheckedChangeListener(sideCheckListener);
                pageView.setBackgroundColor(getResources().getColor((BACKGROUND_NONE)));
                priceSeekBar.setSideColor(0, (BACKGROUND_NONE));
                break;
        }
    }

    /**
     * 依價格類型設定成交條件：0 限價，1 市價，2 範圍市價
     */
    private void setTimeInForce(int type) {
        // -1 and other values also show ROD and check it, then let the secure-mode policy override
        // it.
        switch (type) {
            case 0:
                pageView.findViewById(ViewIds.f_rb_rod).setVisibility(View.VISIBLE);
                timeInForceGroup.check(ViewIds.f_rb_rod);
                break;
            case 1:
            case 2:
                pageView.findViewById(ViewIds.f_rb_rod).setVisibility(View.GONE);
                timeInForceGroup.check(ViewIds.f_rb_ioc);
                break;
            default:
                pageView.findViewById(ViewIds.f_rb_rod).setVisibility(View.VISIBLE);
                timeInForceGroup.check(ViewIds.f_rb_rod);
                applyDefaultTimeInForce();
                break;
        }
    }

    /**
     * Moving focus to the quantity box makes the price box lose focus, which runs validatePrice;
     * isValidPrice accepts this label because it fails the numeric pattern.
     */
    private void setLimitUpPrice() {
        priceInput.setText("漲停價");
        quantityInput.requestFocus();
        priceInput.setTextColor(Color.RED);
    }

    private void setLimitDownPrice() {
        priceInput.setText("跌停價");
        quantityInput.requestFocus();
        priceInput.setTextColor(0xFF006600);
    }

    /**
     * Moves a price along the seek bar's price levels, built from low to high as the reversed down
     * prices, the reference price, then the up prices. The level nearest the current value is
     * found; priceMode 1 returns the next higher level and 2 the next lower. With levels 98, 99,
     * 100, 101, 102, a price of 100.4 gives 101 going up and 99 going down.
     */
    private String adjustPriceByTick(String price) {
        String result = price;
        if (currentItem == null) {
            return price;
        }
        String adjusted = "";
        if (price.equals("")) {
            return price;
        }
        // Labels such as limit up, limit down or the reference price are first replaced by the
        // matching quote price; in mode 0 they give "".
        if (price.contains("漲停") || price.contains("跌停") || price.contains("定價")
                || price.contains("平盤")) {
            if (priceMode == 0) {
                return "";
            }
            if (priceMode == 1 || priceMode == 2) {
                if (price.contains("漲停")) {
                    result = currentItem.upPrice;
                } else if (price.contains("跌停")) {
                    result = currentItem.downPrice;
                } else if (price.contains("定價") || price.contains("平盤")) {
                    result = currentItem.refPrice;
                    if (currentItem.deal.equals("0") || currentItem.deal.equals("")) {
                        result = currentItem.refPrice;
                    }
                }
            }
            priceInput.setTextColor(Color.WHITE);
            priceInput.setEnabled(true);
        }
        if (priceSeekBar.getLimitUpDown()) {
            if (priceSeekBar.upPrices != null && priceSeekBar.downPrices != null) {
                // 由低到高排列的價格檔位
                List<String> prices = new ArrayList<>();
                List<Float> values = new ArrayList<>();
                for (int i = 0; i < priceSeekBar.downPrices.size(); i++) {
                    prices.add(priceSeekBar.downPrices.get(priceSeekBar.downPrices.size() - 1 - i));
                }
                prices.add(currentItem.refPrice);
                prices.addAll(priceSeekBar.upPrices);
                for (String value : prices) {
                    values.add(Float.valueOf(value));
                }
                float target = Float.valueOf(result);
                float minDiff = Math.abs(values.get(0) - target);
                int nearest = 0;
                for (int i = 0; i < values.size(); i++) {
                    float diff = Math.abs(values.get(i) - target);
                    if (minDiff > diff) {
                        nearest = i;
                        minDiff = diff;
                    }
                }
                // Mode 0 returns the step size instead: "1.0" when the steps above and below are
                // equal, or an up/down pair when they differ.
                if (priceMode == 0) {
                    try {
                        float up = values.get(nearest + 1) - values.get(nearest);
                        float down = values.get(nearest) - values.get(nearest - 1);
                        adjusted = up == down ? Float.toString(up)
                                : "向上:" + Float.toString(up) + "向下" + Float.toString(down);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                } else if (priceMode == 1) {
                    try {
                        adjusted = prices.get(nearest + 1);
                    } catch (IndexOutOfBoundsException e) {
                        // Past the top level, the step up returns the limit-up price; below the
                        // bottom level, the step down returns the limit-down price.
                        adjusted = currentItem.upPrice;
                    }
                } else if (priceMode == 2) {
                    try {
                        adjusted = prices.get(nearest - 1);
                    } catch (IndexOutOfBoundsException e) {
                        adjusted = currentItem.downPrice;
                    }
                }
                priceMode = 0;
                return adjusted;
            }
        } else {
            if (priceSeekBar.upPrices != null && priceSeekBar.downPrices != null) {
                List<String> prices = new ArrayList<>();
                List<Float> values = new ArrayList<>();
                for (int i = 0; i < priceSeekBar.downPrices.size(); i++) {
                    prices.add(priceSeekBar.downPrices.get(priceSeekBar.downPrices.size() - 1 - i));
                }
                prices.add(currentItem.refPrice);
                prices.addAll(priceSeekBar.upPrices);
                for (String value : prices) {
                    values.add(Float.valueOf(value));
                }
                float target = Float.valueOf(result);
                float minDiff = Math.abs(values.get(0) - target);
                int nearest = 0;
                for (int i = 0; i < values.size(); i++) {
                    float diff = Math.abs(values.get(i) - target);
                    if (minDiff > diff) {
                        nearest = i;
                        minDiff = diff;
                    }
                }
                String tick;
                // Without limit levels the tick comes from the seek bar's tick table; a
                // NullPointerException there falls back to "0.01".
                try {
                    tick = priceSeekBar.getTickInfo(currentItem.marketType, priceSeekBar.getKey(),
                            currentItem.typeCode, result, true).tick;
                } catch (NullPointerException e) {
                    tick = "0.01";
                }
                if (priceMode == 0) {
                    // At the lowest level there is no lower neighbour, so the downward step stays
                    // 0.01.
                    float down = 0.01F;
                    try {
                        float up = values.get(nearest + 1) - values.get(nearest);
                        if (nearest != 0) {
                            down = values.get(nearest) - values.get(nearest - 1);
                        }
                        if (up == down) {
                            result = Float.toString(up);
                        } else {
                            result = "向上:" + Float.toString(up) + "向下" + Float.toString(down);
                        }
                        adjusted = result;
                    } catch (IndexOutOfBoundsException e) {
                        adjusted = "" + tick;
                    }
                } else if (priceMode == 1) {
                    try {
                        if (nearest < prices.size()) {
                            adjusted = prices.get(nearest + 1);
                        } else {
                            adjusted = result;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        // Past the top level the price grows by one tick: 102 with tick "1" gives
                        // "103".
                        adjusted = PriceMath.add(result, tick);
                    }
                } else if (priceMode == 2) {
                    try {
                        adjusted = prices.get(nearest - 1);
                    } catch (IndexOutOfBoundsException e) {
                        // Below the bottom level the price shrinks by one tick, but a price at or
                        // below 0.01 is left as it is.
                        if (Float.valueOf(result) > 0.01) {
                            adjusted = PriceMath.subtract(result, tick);
                        } else {
                            adjusted = result;
                        }
                    }
                }
                priceMode = 0;
                return adjusted;
            }
        }
        return result;
    }

    /**
     * Names the product and month in the warning; a spread names the second month.
     */
    private String buildWarningMessage(TradeInfo info) {
        String productKey = info.getProductName() + info.getMonthName();
        StringBuilder builder = new StringBuilder();

        builder.append("親愛的客戶您好\n");
        builder.append("提醒您 ");
        builder.append(multiMode ? (info.getProductName() + info.getMonthName2()) : productKey);
        builder.append(" 為冷門商品，若下市價單可能因流動性不足，而增加交易風險。\n");
        builder.append("請問是否繼續完成本次下單?");

        return builder.toString();
    }

    /**
     * Decides whether to warn before sending. The month count is field 0 of the product's
     * settings, or of "FITEM". For MTX products each 3-character single month code adds one, so a
     * count of 3 with two such codes becomes 5.
     */
    private boolean needsOrderWarning() {
        String limit = configMap.get(productCode);
        if (limit == null) {
            limit = configMap.get("FITEM");
        }

        String limitStr = limit.split(",")[0];
        int limitCount = Integer.parseInt(limitStr);

        if (currentItem != null && currentItem.code.contains("MTX")) {
            for (int i = 0; i < leg1Dates.size(); i++) {
                if (leg1Dates.get(i).code.length() == 3 && !leg1Dates.get(i).code.contains("/")) {
                    limitCount += 1;
                }
            }
        }

        // leg1Index and leg2Index are taken from the shown months here. With count 3, a single
        // order whose first leg is at index 3 or later warns, and a count of "9" always warns.
        leg1Index = findMonthIndex(monthText.getText().toString(), leg1Index);
        if (multiMode) {
            leg2Index = findMonthIndex(monthText2.getText().toString(), leg2Index);
        }
        if (leg1Index >= limitCount) {
            return true;
        }

        if (limitStr.equals("9")) {
            return true;
        }

        // A spread with legs at positions 1 and 1 and a count of 3 warns, since 1 + 1 + 1 = 3.
        if (!multiMode) {
            return false;
        }

        return (leg1Index + leg2Index + 1 >= limitCount);
    }

    /**
     * Finds a month name in leg1Dates; a name not found keeps the fallback, which is the last
     * stored index.
     */
    private int findMonthIndex(String name, int fallback) {
        for (int i = 0; i < leg1Dates.size(); i++) {
            if (leg1Dates.get(i).date.equals(name)) {
                return i;
            }
        }
        return fallback;
    }

    private void bindInfoButton() {
        ((ImageButton) pageView.findViewById(ViewIds.ib_info))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The info button shows the explanation text for the order conditions.
                        String msg = activity.getResources().getString(StringRes.orcn_message_context);
                        showAlert(msg);
                    }
                });
    }

    /**
     * Looks up a key in the FUT file lines and returns the text after the first "=": "ABC=XYZ"
     * gives "XYZ". A key that is not found is returned unchanged, and a null key shows an alert
     * and returns null.
     */
    private String lookupFileValue(String key) {
        if (key == null) {
            showAlert(ACCInfo.translate("FO_NO_DATA"));
        } else {
            for (String line : fileLines) {
                String fileKey = line.substring(0, line
                        .indexOf("="));
                if (fileKey.equals(key)) {
                    return line.substring(line.indexOf("=") + 1,
                            line.length());
                } else {
                    continue;
                }
            }
        }
        return key;
    }

    /**
     * Shows the price-measure alert when isValidPrice rejects the text, and returns the result.
     */
    private boolean validatePrice(CharSequence priceStr) {
        boolean valid = isValidPrice(priceStr.toString());
        if (!valid) {
            showAlert(accInfo.translateJoin("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }

        return valid;
    }

    /**
     * Shows the order currency when bit 0x400 of the quote flags is set and both the currency code
     * and name are non-empty, keeping the code in the view's tag. When the bit is clear, a visible
     * currency view is hidden and priceCurrShown cleared.
     */
    private void updateCurrencyView() {
        TextView currView = ((TextView) pageView.findViewById(ViewIds.tv_curr));
        if (currView != null) {
            if (currentItem == null || TextUtils.isEmpty(currentItem.flags)) {
                return;
            }

            long f_i = Long.parseLong(currentItem.flags);
            if ((f_i & 0x400L) > 0) {
                //有偵測到幣別
                String currencyCode = currentItem.orderCurrency;
                String currencyName = currentItem.currencyName;
                if (currencyCode == null || currencyName == null) {
                    return;
                }

                if (!currencyCode.equals("") && !currencyName.equals("")) {
                    currView.setVisibility(View.VISIBLE);
                    currView.setText("(" + currencyName + ")");

                    //幣別編號儲存
                    currView.setTag(currencyCode);
                    priceCurrShown = true;
                }
            } else {
                //沒有偵測到幣別，則將TextView隱藏
                if (currView.getVisibility() == View.VISIBLE) {
                    currView.setVisibility(View.GONE);
                    priceCurrShown = false;
                }
            }
        }
    }

    /**
     * A numeric price must equal one of the seek bar levels. With limit levels the comparison is
     * numeric, so "100.0" matches "100"; otherwise it is textual, so "100.0" does not. Numeric
     * text with no levels loaded is rejected, and empty, label or non-numeric text passes.
     */
    private boolean isValidPrice(String priceStr) {
        //如果currentItem==null，表示尚未選過商品
        if (currentItem == null) {
            return true;
        }

        if (!priceStr.equals("") && priceStr.matches("^[-]?\\d+(\\.\\d+)?$")
                && !priceStr.contains("漲停") && !priceStr.contains("跌停")) {
            if (priceSeekBar.getLimitUpDown()) {
                if (priceSeekBar.upPrices != null && priceSeekBar.downPrices != null) {
                    List<String> list2 = new ArrayList<>();
                    for (int i = 0; i < priceSeekBar.downPrices.size(); i++) {
                        list2.add(priceSeekBar.downPrices.get(priceSeekBar.downPrices.size() - 1 - i));
                    }
                    list2.add(currentItem.refPrice);
                    list2.addAll(priceSeekBar.upPrices);

                    for (int i = 0; i < list2.size(); i++) {
                        if (Double.parseDouble(list2.get(i)) == Double.parseDouble(priceStr)) {
                            return true;
                        }
                    }
                    return false;
                }
            } else {
                if (priceSeekBar.upPrices != null && priceSeekBar.downPrices != null) {
                    List<String> list2 = new ArrayList<>();
                    for (int i = 0; i < priceSeekBar.downPrices.size(); i++) {
                        list2.add(priceSeekBar.downPrices.get(priceSeekBar.downPrices.size() - 1 - i));
                    }
                    list2.add(currentItem.refPrice);
                    list2.addAll(priceSeekBar.upPrices);

                    for (int i = 0; i < list2.size(); i++) {
                        if (list2.get(i).equals(priceStr)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        return true;
    }

    private boolean checkPriceField() {
        // Stepping works only while the price type button shows the limit label.
        if (!priceTypeButton.getText().equals("限價")) {
            return false;
        }
        String strPrc = priceInput.getText().toString();
        // Text that is neither numeric nor a limit label is cleared with a toast.
        if (!strPrc.matches("^[-]?\\d+(\\.\\d+)?$") && !priceInput.getText().toString().contains("漲停") && !priceInput.getText().toString().contains("跌停")) {
            Toast.makeText(getContext(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
            priceInput.setText("");
            return false;
        }
        return true;
    }

    /**
     * Copies the shown month names, their code tags and the checked sides back into the legs
     * before the chooser opens. It needs leg1 (and leg2 in spread mode) to exist and the month
     * tags to be set by setOrderLegs or updateOrderUi.
     */
    private void clearMonthSelection() {
        leg1.name = monthText.getText().toString();
        leg1.code = monthText.getTag().toString();
        for (int i = 0; i < leg1Dates.size(); i++) {
            if (leg1Dates.get(i).date.equals(leg1.name)) {
                leg1.index = i;
                leg1Index = i;
                break;
            }
        }
        if (((RadioButton) pageView.findViewById(ViewIds.f_rb_buy)).isChecked()) {
            leg1.side = "B";
        } else if (((RadioButton) pageView.findViewById(ViewIds.f_rb_sell)).isChecked()) {
            leg1.side = "S";
        }
        // The second leg's month is also looked up in leg1Dates, the list of single months.
        if (multiMode) {
            leg2.name = monthText2.getText().toString();
            leg2.code = monthText2.getTag().toString();
            for (int i = 0; i < leg1Dates.size(); i++) {
                if (leg1Dates.get(i).date.equals(leg2.name)) {
                    leg2.index = i;
                    leg2Index = i;
                    break;
                }
            }
            if (((RadioButton) pageView.findViewById(ViewIds.f_rb_buy2)).isChecked()) {
                leg2.side = "B";
                return;
            }
            if (((RadioButton) pageView.findViewById(ViewIds.f_rb_sell2)).isChecked()) {
                leg2.side = "S";
            }
        }
    }

    /**
     * For a handed-in order the product is found by the code in index 1; if no product matches,
     * the order array is dropped and the user is asked to pick again.
     */
    private void selectProductIndex(int index) {
        int newIndex = index;
        // 有來自訂閱或帳務查詢的下單
        if (hasPresetData) {
            boolean found = false;

            for (int i = 0; i < productNames.length; i++) {
                if (presetData[1].equals(productCodes[i])) {
                    found = true;
                    newIndex = i;
                    break;
                }
            }

            if (!found) {
                hasPresetData = false;
                presetData = null;
                showAlert("下單資料異常，請重新選擇您要下單的商品資料!");
                return;
            }
        }

        selectProduct(newIndex, "");
    }

    /**
     * Selects a product by code when one is given, or else by index, then requests its month list
     * through message 0. The code is stored as productIdText's tag for requestStockDetail.
     */
    private void selectProduct(int index, String productId) {
        if (!TextUtils.isEmpty(productId)) {
            for (int i = 0; i < productNames.length; i++) {
                if (productId.equals(productCodes[i])) {
                    index = i;
                    break;
                }
            }
        }

        selectedProductIndex = index;

        String code = productCodes[index];
        String name = productNames[index];

        // Star-code products use "*"-prefixed keys; the same flag switches the row highlight.
        boolean option = useStarCode = checkBestFiveFlag(code, BestFive.STAR_CODES);
        setRowHighlight(pageView, option);
        productIdText.setText(name);
        productIdText.setTag(code);

        monthText.setEnabled(true);
        monthText2.setEnabled(true);

        productName = name;
        productCode = code;
        uiHandler.sendEmptyMessage(0);
    }

    /**
     * Requests the product's contract list and splits it into single months and spreads, then
     * chooses the starting row and builds the legs.
     */
    private void requestStockDetail() {
        String code = productIdText.getTag().toString();

        noSelection = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildListRequest(code, 0, 100),
                new TelegramCallback() {
                    @Override
                    public void onTelegramResult(TelegramResponse data) {
                        // Any request sent after this one changes noSelection, so an older list
                        // reply is ignored.
                        if (data.serial != noSelection) {
                            hideProgress();
                            return;
                        }

                        if (data.isSuccess()) {
                            ArrayList<STKItem> list = new ArrayList<>();
                            list = ParserTelegram.parse(
                                    ParserTelegram.ParserType.QUERY,
                                    PropertyLoader.toBundle(data.payload)).items;

                            hideProgress();
                            leg1Dates = new ArrayList<>();
                            leg2Dates = new ArrayList<>();
                            if (stockItems == null) {
                                stockItems = new ArrayList<>();
                            } else {
                                stockItems.clear();
                            }
                            int orderSingle = 0;
                            int orderMultiV = 0;

                            for (int i = 0; i < list.size(); i++) {
                                // Star-coded rows are skipped and do not enter any of the lists.
                                if (list.get(i).code.startsWith("*")) {
                                    continue;
                                }

                                FutureDateItem item = new FutureDateItem();
                                // Every occurrence of the product code is removed from the row
                                // code: "ABCX1/ABCY2" with code "ABC" gives "X1/Y2".
                                item.code = list.get(i).code.replaceAll(productCode, "");
                                item.deal = list.get(i).deal;
                                item.refPrice = list.get(i).refPrice;

                                // 含 "/" 為複式月份
                                if (item.code.indexOf("/") > 0) {
                                    String[] codes = item.code.split("/");
                                    item.date = tradeUtility.toMonthName(codes[0]);
                                    item.date2 = tradeUtility.toMonthName(codes[1]);
                                    leg2Dates.add(orderMultiV, item);
                                    orderMultiV++;
                                } else {
                                    item.date = tradeUtility.toMonthName(item.code);
                                    leg1Dates.add(orderSingle, item);
                                    orderSingle++;
                                }

                                stockItems.add(list.get(i));
                            }

                            // -1 marks a handed-in order whose months have not matched yet;
                            // setOrderLegs turns an unmatched order into an alert.
                            int selectedIndex = hasPresetData ? -1 : 0;
                            if (hasPresetData) {
                                if (!presetData[3].equals("")) {
                                    // 多腳商品
                                    for (int i = 0; i < leg2Dates.size(); i++) {
                                        if (presetData[2].equals(leg2Dates.get(i).date)
                                                && presetData[3].equals(leg2Dates.get(i).date2)) {
                                            selectedIndex = i;
                                            multiMode = true;
                                            // Matched preset months are blanked so they are used
                                            // once.
                                            presetData[2] = "";
                                            presetData[3] = "";
                                            break;
                                        }
                                    }
                                } else if (!presetData[2].equals("")) {
                                    // 單腳商品
                                    for (int i = 0; i < leg1Dates.size(); i++) {
                                        if (presetData[2].equals(leg1Dates.get(i).date)) {
                                            selectedIndex = i;
                                            multiMode = false;
                                            presetData[2] = "";
                                            break;
                                        }
                                    }
                                }
                            } else if (restoredState && !TextUtils.isEmpty(savedMonthText)) {
                                // 重建畫面後還原月份
                                for (int i = 0; i < leg1Dates.size(); i++) {
                                    if (savedMonthText.equals(leg1Dates.get(i).date)) {
                                        selectedIndex = i;
                                        multiMode = false;
                                        savedMonthText = "";
                                        break;
                                    }
                                }
                            }

                            setOrderLegs(selectedIndex);
                        } else {
                            hideProgress();
                        }
                    }

                    @Override
                    public void onTimeout() {
                        hideProgress();
                        ToastUtil.show(activity, "callbackTimeout !! ");
                    }
                });
        if (noSelection < 0) {
            ToastUtil.show(activity, "stockPackageNo : "
                    + noSelection);
        }
    }

    /**
     * Creates fresh legs from a row of the list for the current mode and, when modeChanged is set,
     * shows them and requests their quote. Single rows give leg 1 only. Spread rows split their
     * "/" code into both legs with default sides S then B, unless a handed-in order gives the
     * sides.
     */
    private void setOrderLegs(int index) {
        leg1 = new OrderLeg();
        if (multiMode) {
            leg2 = new OrderLeg();
        }

        // The -1 from requestStockDetail means the handed-in order named months that were not in
        // the list.
        if (index == -1) {
            showAlert("商品帶下單資料查詢異常，請重新選擇您要下單的履約月份!");
            hasPresetData = false;
            presetData = null;
            return;
        }
        if (modeChanged) {
            if (!multiMode) {
                leg1.code = leg1Dates.get(index).code;
                monthText.setTag(leg1.code);
                leg1.name = leg1Dates.get(index).date;
                leg1.side = "";
                if (hasPresetData) {
                    leg1.side = presetData[6];
                }

            } else {
                leg2 = new OrderLeg();
                String[] legArray = leg2Dates.get(index).code.split("/");
                leg1.code = legArray[0];
                leg2.code = legArray[1];
                monthText.setTag(leg1.code);
                monthText2.setTag(leg2.code);

                leg1.name = leg2Dates.get(index).date;
                leg2.name = leg2Dates.get(index).date2;
                AppLog.debug("fo_f_list2.get(" + index
                        + ").date: "
                        + leg2Dates.get(index).date
                        + ", date2: "
                        + leg2Dates.get(index).date2);
                leg1.index = 0;
                leg1.side = "S";
                leg2.index = 1;
                leg2.side = "B";

                if (hasPresetData) {
                    leg1.side = presetData[6];
                    leg2.side = presetData[7];
                }
            }

            updateOrderUi();
            uiHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Runs on the main thread because it can be reached from network callbacks. It shows the limit
     * label, the month names and codes, and checks each leg's side; in spread mode the background
     * ends on leg 2's colour.
     */
    private void updateOrderUi() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                priceTypeButton.setText("限價");

                priceInput.setEnabled(true);

                priceSeekBar.setEnabled(true);

                monthText.setText(leg1.name);
                monthText.setTag(leg1.code);
                if (leg1.side.equals("B")) {
                    ((RadioButton) (pageView.findViewById(ViewIds.f_rb_buy)))
                            .setChecked(true);

                    pageView.setBackgroundColor(getResources().getColor(
                            (BACKGROUND_BUY)));

                    priceSeekBar
                            .setSideColor(1,
                                    BACKGROUND_BUY);
                } else if (leg1.side.equals("S")) {
                    ((RadioButton) (pageView.findViewById(ViewIds.f_rb_sell)))
                            .setChecked(true);

                    pageView.setBackgroundColor(getResources().getColor(
                            (BACKGROUND_SELL)));
                    priceSeekBar
                            .setSideColor(2,
                                    BACKGROUND_SELL);
                }

                if (multiMode) {
                    monthText2.setText(leg2.name);
                    monthText2.setTag(leg2.code);

                    if (leg2.side.equals("B")) {
                        ((RadioButton) (pageView
                                .findViewById(ViewIds.f_rb_buy2)))
                                .setChecked(true);

                        pageView.setBackgroundColor(getResources().getColor(
                                (BACKGROUND_BUY)));

                        priceSeekBar
                                .setSideColor(1,
                                        BACKGROUND_BUY);
                    } else if (leg2.side.equals("S")) {
                        ((RadioButton) (pageView
                                .findViewById(ViewIds.f_rb_sell2)))
                                .setChecked(true);

                        pageView.setBackgroundColor(getResources().getColor(
                                (BACKGROUND_SELL)));

                        priceSeekBar
                                .setSideColor(2,
                                        BACKGROUND_SELL);
                    }
                }
            }
        });
    }

    /**
     * Writes a picked row into a leg; the month dialog's buttons use it before the dialog is
     * confirmed.
     */
    private void fillLeg(OrderLeg leg, int index, String code, String name, String side) {
        leg.index = index;
        leg.code = code;
        leg.name = name;
        leg.side = side;
    }

    /**
     * Applies the password policy's time-in-force in secure mode only; a value other than 0, 1 or
     * 2 leaves the group as it is.
     */
    private void applyDefaultTimeInForce() {
        if (secureMode) {
            int price = passwordPolicy.getTimeInForce();
            if (price == 0) {
                // 0是ROD 1是IOC 2是FOK
                timeInForceGroup.check(ViewIds.f_rb_rod);
            } else if (price == 1) {
                timeInForceGroup.check(ViewIds.f_rb_ioc);
            } else if (price == 2) {
                timeInForceGroup.check(ViewIds.f_rb_fok);
            }
        }
    }

    /**
     * Fills the price box from a fresh quote. The deal comes first, then the secure default or
     * fillPriceText, then a pending price from the parameters, which is used once.
     */
    private void fillPriceFromStock() {
        if (currentItem != null) {
            priceInput.setText(currentItem.deal);
        } else {
            return;
        }

        if (secureMode) {
            if (currentItem != null) {
                if (multiMode) {
                    if (currentItem.deal != null && !currentItem.deal.equals("")) {
                        priceInput.setText(currentItem.deal);
                    } else {
                        priceInput.setText(currentItem.refPrice);
                    }
                } else {
                    priceInput.setText(tradeUtility.getDefaultPrice(
                            currentItem.deal,
                            currentItem.buyPrice,
                            currentItem.sellPrice,
                            currentItem.refPrice,passwordPolicy));
                }
            } else {
                priceInput.setText("");
            }

        } else {
            fillPriceText(priceInput, currentItem);
        }

        if (tpParameters.getPendingPrice() != null && !tpParameters.getPendingPrice().equals("")) {
            priceInput.setText(tpParameters.getPendingPrice());
            tpParameters.setPendingPrice("");
        }

        // The currency, ladder and seek bar are refreshed before onPriceChanged moves the seek bar
        // to the new price.
        updateCurrencyView();

        refreshBestFive();
        refreshPriceSeekBar(1);

        onPriceChanged();
        // With a market label on the button, the price box shows that label instead of a number.
        if (!TextUtils.equals(priceTypeButton.getText().toString(), "限價") && !TextUtils.equals(priceTypeButton.getText().toString(), "範圍限價")) {
            priceInput.setText(priceTypeButton.getText().toString());
        }

        // The watcher is removed before being added so repeated quotes do not attach it twice.
        priceInput.removeTextChangedListener(amountWatcher);
        priceInput.addTextChangedListener(amountWatcher);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // The row highlight starts off; selectProduct turns it on for star-code products.
        setRowHighlight(pageView, false);
    }
}
