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

import com.drateto.finance.sqlite.util.CryptoUtil;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderData;
import com.drateto.securities.object.OrderTelegram;
import com.drateto.securities.object.PriceFormat;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.SignData;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.TradeExtras;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.CertApplyHelper;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.AppLog;
import com.drateto.securities.utility.AppUtils;
import com.drateto.securities.utility.CertHelper;
import com.drateto.securities.utility.CertUtil;
import com.drateto.securities.utility.EncodeUtil;
import com.drateto.securities.utility.PreferenceStore;
import com.drateto.securities.utility.SignHelper;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.widget.textview.AutoResizeTextView;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramParser;
import com.drateto.trade.setup.OrderSetup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.NetworkUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.dialog.DialogHelper;

import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import app.core.trade.R;
import app.trade.setup.ActionDispatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Receives replies to the requests it sends with itself as callback through onResponse and
 * onTimeout; the range request and the session query use their own anonymous callbacks instead.
 */
public class FuturesOrderPage extends BaseTrade2 implements TelegramCallback {
    protected RadioGroup bsGroup;
    protected RadioGroup bsGroup2;
    RadioGroup modeGroup;
    protected RadioGroup otradeGroup;
    protected RadioGroup orcnGroup;
    protected Button priceTypeButton;
    /**
     * First-leg month slot (month code, month text, side, row index); buildProductKey and
     * refreshOrderUi dereference it, so quote loading waits until a month has been applied, and
     * resetForm sets it back to null except for account id "TCB".
     */
    protected OrderSlot monthOrder;
    /**
     * Second-leg slot, used only when multiMode is true; applyMonthSelection fills it from the
     * part after '/' in a spread code.
     */
    protected OrderSlot monthOrder2;
    /**
     * Time-in-force choice as saved across recreation: 0 is ROD, 1 is IOC and 2 is FOK, matching
     * getTimeInForceIndex and restoreOrcnIndex.
     */
    protected int orcnIndex;
    protected ViewPagerPopWindow stockPopup;
    protected String saveMonthText;
    protected String savedVolume;
    protected OrderSetup tradeSetup;
    /**
     * Product display names, parallel by index to codes; loadNamesAndCodes fills both from
     * configuration and selectProductAt reads the same index from each.
     */
    protected String[] names;
    protected String[] codes;
    /**
     * Single contract months of the current product, built by requestStkRange; null until the
     * first range reply, which modeChange and monthClick both test before doing anything.
     */
    protected ArrayList<DateItem> dateItems;
    /**
     * Spread month pairs of the current product, each with code "m1/m2", date for leg one and
     * date2 for leg two.
     */
    protected ArrayList<DateItem> dateItems2;
    /**
     * Raw quote items of the listed months in the order they were accepted; reused across range
     * replies and cleared rather than replaced.
     */
    protected ArrayList<STKItem> stkItems;
    protected TextView itemIdView;
    protected TextView monthView;
    protected TextView monthView2;
    /**
     * Spread mode reported by tpParameters; onCreateView disables the spread radio button when
     * this is 1.
     */
    protected int accountType = 0;
    /**
     * Re-entry latch for submitOrder: cleared on entry and set back on each early return and in
     * the dialog buttons, so a second tap while a check or dialog is pending is ignored.
     */
    protected boolean submitEnabled = true;
    /**
     * Lines of the "FUT" file in "key=value" form, used by mapProductCode to translate a product
     * code for account id "CSC"; null until the GETFILE reply stores them.
     */
    protected String[] fileLines = null;
    /**
     * Lines of the "POPU_F" file; once set, a GETSTK reply posts message 6 to apply the cached
     * rules instead of asking for the file again.
     */
    protected String[] fileLines2 = null;
    protected int selectedMonthIndex = 0;
    protected int selectedMonth2Index = 0;
    /**
     * Per-product rules from the popular-product file: key is a product code or "FITEM" as
     * fallback, value is "threshold,limitOnlyFlag", read by needsLiquidityWarning and
     * checkEtfAndLoadType.
     */
    protected LinkedHashMap<String, String> rangeMap = new LinkedHashMap<String, String>();
    /**
     * Set just before the popular-list file request so the shared GETFILE branch of onResponse
     * stores that reply into rangeMap and fileLines2 rather than into fileLines.
     */
    protected boolean fileRequested = false;
    protected String productCode = "";
    protected String productName = "";
    /**
     * Leg-choice flags shared with DateListAdapter: resetButtons sets both false and a leg's first
     * button tap sets its flag true; the spread dialog's confirm button does nothing until both
     * are true.
     */
    protected boolean row1Free = true;
    protected boolean row2Free = true;
    /**
     * Mirror guards for the two side groups: bsChange mirrors onto the second group only while
     * bsLock1 is true, and it sets bsLock2 false around its own setChecked so bsChange2 does not
     * mirror back.
     */
    protected boolean bsLock1 = true;
    protected boolean bsLock2 = true;
    /**
     * Position-type radio buttons, handed to tradeSetup, which decides their visibility and reads
     * the position code from them.
     */
    protected RadioButton[] radioButtons = new RadioButton[4];
    /**
     * True while the currency label is shown; buildConfirmText and collectTradeInfo then add the
     * currency name and code.
     */
    protected boolean showCurrency = false;
    /**
     * Price typed before the page was saved; a GETSTK reply posts message 12 to put it back when
     * it is not empty, and restoreSavedState clears it.
     */
    protected String savedOrderPrice = "";
    protected int savedPriceType = 0;
    /**
     * Set in onCreate when state is restored; onResume then reselects the product, and
     * onStatusChanged ignores connection events while it is set.
     */
    protected boolean restoringState = false;
    /**
     * Set when the "S" channel reconnects; message 3 then restores saved inputs instead of filling
     * defaults from the quote, and requestStkRange keeps the previous month.
     */
    protected boolean pendingRefresh = false;
    protected int selectedProductIndex = 0;
    protected int selectMonthIndex = 0;
    /**
     * Side of the second leg in spread mode, or of the only leg otherwise, as last set by the side
     * listeners: "B", "S" or empty; applyMonthSelection copies it into the new slots.
     */
    protected String bsMode = "";
    protected String saveMonth2Text = "";
    protected String saveMonthTag = "";
    protected String saveMonth2Tag = "";

    /**
     * Puts the limit-up marker text into the price field; validateInput and collectTradeInfo
     * replace that text with currentItem.upPrice when the order is built.
     */
    private View.OnClickListener limitUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setLimitUpPrice();
            priceSeekBar.setLimitUp();
        }
    };

    /**
     * Puts the limit-down marker text into the price field; at build time it becomes
     * currentItem.downPrice.
     */
    private View.OnClickListener limitDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setLimitDownPrice();
            priceSeekBar.setLimitDown();
        }
    };

    /**
     * Keeps the price field and the seek bar in step: only user drags write the bar's price into
     * the field, because setPrice moves the bar in code and would otherwise write back into the
     * field it was read from.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                priceSeekBar.writePrice(priceInput);
                syncSeekBarText();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // When the drag ends, the bar is snapped to the text now in the field, so the thumb
            // sits on the price that will be sent.
            priceSeekBar.setPrice(priceInput.getText().toString());
            syncSeekBarText();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Serialises the page's steps onto the handler's thread by message code; every message is
     * dropped while paused, so a reply that arrives in the background leaves no UI change.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (paused) {
                return;
            }
            int what = msg.what;
            // Codes 0 to 2: request the month list, load the quote for the key built from product
            // and month slots, or redraw the best-five view.
            if (what == 0) {
                requestStkRange();
            } else if (what == 1) {
                loadProduct(buildProductKey());
            } else if (what == 2) {
                refreshBestFive();
            } else if (what == 99) {
                // Code 99 carries the price rows posted by postRows; the list is taken from
                // msg.obj without copying.
                updatePriceList((ArrayList) msg.obj);
            } else if (what == 3) {
                // After a reconnect or recreation the saved inputs win over quote defaults, and
                // the mode group disabled in onCreateView is re-enabled here.
                if (pendingRefresh) {
                    refreshBestFive();
                    if (restoringState) {
                        restoreSavedState();
                        pageView.findViewById(R.id.SRG_MODE).setEnabled(true);
                    }
                    pendingRefresh = false;
                    restoringState = false;
                } else {
                    if (inputLocked) {
                        restorePendingOrder();
                    }
                    if (currentItem != null) {
                        postRows(currentItem.priceList);
                    }
                    fillPriceFields();
                    ((RadioGroup) pageView.findViewById(R.id.SRG_MODE)).setEnabled(true);
                }
                // A server message attached to the item is shown once the form is filled.
                if (currentItem != null && !TextUtils.isEmpty(currentItem.message)) {
                    showAlert(currentItem.message);
                }
                hideProgress();
            } else if (what == 4) {
                // Codes 4 and 5 request a file only if it has not been received yet; code 5 sets
                // fileRequested first so the reply is routed to rangeMap.
                if (fileLines == null) {
                    requestStockList();
                }
            } else if (what == 5) {
                if (fileLines2 == null) {
                    fileRequested = true;
                    requestPopularList();
                }
            } else if (what == 6) {
                // Code 6 applies rangeMap's price-type rule for the current product when the
                // popular list is already cached.
                checkEtfAndLoadType();
            } else if (what == 7) {
                // Code 7 clears the form after an order; for account id "TCB" the item text is
                // kept.
                if (!accountId.equals("TCB")) {
                    itemIdView.setText("");
                }
                resetForm();
                resetConfirmState();
            } else if (what == 8) {
                // Code 8 subscribes to pushed quotes, but only once the month slots needed by
                // buildProductKey exist; in spread mode both slots are needed.
                if (monthOrder == null) {
                    return;
                }
                if (multiMode && monthOrder2 == null) {
                    return;
                }
                publishSubscription(buildProductKey());
            } else if (what == 9) {
                submitOrder();
            } else if (what == 10) {
                refreshAll();
            } else if (what == 11) {
                onPostOrder();
            } else if (what == 12) {
                restoreSavedState();
            } else if (what == 13) {
                refreshExtra();
            }
        }
    };

    /**
     * Opens the product picker; its selection comes back through the listener set in onCreate,
     * which calls selectProductAt with the chosen code.
     */
    protected View.OnClickListener itemIdClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stockPopup.show(v);
        }
    };

    /**
     * Opens the month picker: spread mode shows a list of rows with buy and sell buttons for both
     * legs, single mode shows a plain list of month texts.
     */
    @SuppressLint("InflateParams")
    protected View.OnClickListener monthClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A product must be chosen and its month list loaded before the picker can open.
            if (currentItem == null) {
                showAlert("請選擇商品");
                return;
            }
            if (dateItems == null) {
                return;
            }
            // Reads the current month from the view into the slots so the dialog's adapter sees
            // what is already chosen.
            if (!monthView.getText().toString().equals("")) {
                readMonthSelection();
            }
            ListView listView = (ListView) LayoutInflater.from(activity)
                    .inflate(R.layout.fo_future_date_listview, null);
            final DateListAdapter adapter = new DateListAdapter(activity, dateItems);
            listView.setAdapter(adapter);
            if (multiMode) {
                String title = productName;
                String msg1 = getResources().getString(R.string.fo_itemlist_title_text1);
                String msg2 = getResources().getString(R.string.fo_itemlist_title_text2);
                orderDialog = DialogHelper.createListDialog(activity, msg1, title, msg2, listView, "確認",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The confirm button returns without closing while either leg is
                                // unchosen; setAutoClose(false) keeps the dialog open in that
                                // case.
                                if (multiMode && (!row1Free || !row2Free)) {
                                    return;
                                }
                                adapter.getSelected();
                                // The adapter has already written both slots; their row indices
                                // are copied so needsLiquidityWarning sees the dialog's choice.
                                selectedMonthIndex = monthOrder.index;
                                selectedMonth2Index = monthOrder2.index;
                                refreshOrderUi();
                                handler.sendEmptyMessage(1);
                                dialog.dismiss();
                            }
                        }, "重設", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Re-enables every recorded button and marks both legs as
                                // unchosen, so the user can pick the pair again.
                                adapter.resetButtons();
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                orderDialog.cancel();
                            }
                        });
                orderDialog.setAutoClose(false);
            } else {
                // The list shows date texts in dateItems order, so a clicked position indexes
                // dateItems directly.
                String[] items = new String[dateItems.size()];
                for (int i = 0; i < dateItems.size(); i++) {
                    items[i] = dateItems.get(i).date;
                }
                orderDialog = DialogHelper.createItemDialog(activity, items, "請選擇", false,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The chosen month replaces the slot's code and text but keeps its
                                // side, then the UI is refreshed and message 1 loads the new
                                // quote.
                                monthOrder.monthText = dateItems.get(position).date;
                                monthOrder.monthCode = dateItems.get(position).code;
                                selectMonthIndex = position;
                                selectedMonthIndex = position;
                                refreshOrderUi();
                                handler.sendEmptyMessage(1);
                                orderDialog.dismiss();
                            }
                        });
            }
            orderDialog.show();
        }
    };

    /**
     * Offers the price types allowed for the product: one entry when limitOnlyFlag is "Y", three
     * when range-market orders are allowed, otherwise two; the clicked position is the type number
     * used by selectPriceType and setTimeInForce.
     */
    protected View.OnClickListener priceSetClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String[] items = "Y".equals(limitOnlyFlag) ? priceTypesLimitOnly
                    : tpParameters.allowRangeMarket() ? priceTypesAll : priceTypesNormal;
            orderDialog = DialogHelper.createItemDialog(activity, items, ACCInfo.getMessage("MSG_FUNC"), false,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            selectPriceType(position);
                            setTimeInForce(position);
                            orderDialog.dismiss();
                        }
                    });
            orderDialog.show();
        }
    };

    /**
     * Switches between single and spread order modes, then clears the form and applies the first
     * month or first pair of the current product.
     */
    protected RadioGroup.OnCheckedChangeListener modeChange = new RadioGroup.OnCheckedChangeListener() {
        // Remembers the last accepted mode so a switch attempted before the month list exists can
        // be undone.
        private int lastCheckedId = R.id.RB_SINGLE;

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Without a month list there is nothing to show in either mode, so the previous button
            // is checked again and the change is dropped.
            if (dateItems == null) {
                group.check(lastCheckedId);
                return;
            }
            // The side is cleared because the form reset below clears both side groups.
            bsMode = "";
            if (checkedId == R.id.RB_SINGLE) {
                multiMode = false;
                // Single mode accepts unsigned decimals; spread mode adds the sign flag so a
                // leading minus can be typed, matching the price pattern used in submitWithChecks.
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                lastCheckedId = R.id.RB_SINGLE;
                if (pageView.findViewById(R.id.tmp_layout) != null) {
                    pageView.findViewById(R.id.tmp_layout).setVisibility(View.GONE);
                }
                // In single mode the background follows the first side group, or the neutral
                // colour when no side is checked.
                if (((RadioButton) pageView.findViewById(R.id.f_rb_buy)).isChecked()) {
                    pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
                } else if (((RadioButton) pageView.findViewById(R.id.f_rb_sell)).isChecked()) {
                    pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
                } else {
                    pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_NONE));
                }
                onModeChanged();
            } else if (checkedId == R.id.RB_MULT) {
                multiMode = true;
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                lastCheckedId = R.id.RB_MULT;
                onModeChanged();
            }
            // resetForm runs before the layout update and the month selection, because it clears
            // the slots and views that applyMonthSelection then fills.
            resetForm();
            updateMonthLayout();
            if (!itemIdView.getText().toString().equals("")) {
                applyMonthSelection(0);
            }
        }
    };

    // In spread mode, choosing a side on one leg sets the opposite side on the other leg.
    protected RadioGroup.OnCheckedChangeListener bsChange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            ((RadioButton) pageView.findViewById(R.id.f_rb_buy)).setTextColor(0xFFA3AEB2);
            ((RadioButton) pageView.findViewById(R.id.f_rb_sell)).setTextColor(0xFFA3AEB2);
            if (checkedId == R.id.f_rb_buy) {
                // Spread case driven by the user: buying leg one sells leg two, and the background
                // and bsMode follow leg two, so here they become sell and "S".
                if (multiMode && bsLock1) {
                    if (((RadioButton) pageView.findViewById(R.id.f_rb_buy)).isChecked()) {
                        ((RadioButton) pageView.findViewById(R.id.f_rb_buy)).setTextColor(Color.WHITE);
                        // bsLock2 is cleared around the programmatic check so bsChange2 does not
                        // mirror it back onto this group.
                        bsLock2 = false;
                        ((RadioButton) pageView.findViewById(R.id.f_rb_sell2)).setChecked(true);
                        ((RadioButton) pageView.findViewById(R.id.f_rb_sell2)).setTextColor(Color.WHITE);
                        bsLock2 = true;
                        pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
                        if (priceSeekBar != null) {
                            priceSeekBar.setBsColor(2, BaseTrade.BACKGROUND_SELL);
                        }
                    } else {
                        pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
                        if (priceSeekBar != null) {
                            priceSeekBar.setBsColor(2, BaseTrade.BACKGROUND_SELL);
                        }
                    }
                    bsMode = "S";
                } else {
                    if (((RadioButton) pageView.findViewById(R.id.f_rb_buy)).isChecked()) {
                        ((RadioButton) pageView.findViewById(R.id.f_rb_buy)).setTextColor(Color.WHITE);
                        pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
                        if (priceSeekBar != null) {
                            priceSeekBar.setBsColor(1, BaseTrade.BACKGROUND_BUY);
                        }
                    } else {
                        pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_NONE));
                        if (priceSeekBar != null) {
                            priceSeekBar.setBsColor(0, BaseTrade.BACKGROUND_NONE);
                        }
                    }
                    bsMode = "B";
                }
            } else if (checkedId == R.id.f_rb_sell) {
                // Selling leg one buys leg two, so the background and bsMode become buy and "B".
                if (multiMode && bsLock1) {
                    if (((RadioButton) pageView.findViewById(R.id.f_rb_sell)).isChecked()) {
                        ((RadioButton) pageView.findViewById(R.id.f_rb_sell)).setTextColor(Color.WHITE);
                        bsLock2 = false;
                        ((RadioButton) pageView.findViewById(R.id.f_rb_buy2)).setChecked(true);
                        ((RadioButton) pageView.findViewById(R.id.f_rb_buy2)).setTextColor(Color.WHITE);
                        bsLock2 = true;
                        pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
                        if (priceSeekBar != null) {
                            priceSeekBar.setBsColor(1, BaseTrade.BACKGROUND_BUY);
                        }
                    } else {
                        pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
                        if (priceSeekBar != null) {
                            priceSeekBar.setBsColor(1, BaseTrade.BACKGROUND_BUY);
                        }
                    }
                    bsMode = "B";
                } else {
                    if (((RadioButton) pageView.findViewById(R.id.f_rb_sell)).isChecked()) {
                        ((RadioButton) pageView.findViewById(R.id.f_rb_sell)).setTextColor(Color.WHITE);
                        pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
                        if (priceSeekBar != null) {
                            priceSeekBar.setBsColor(2, BaseTrade.BACKGROUND_SELL);
                        }
                    } else {
                        pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_NONE));
                        if (priceSeekBar != null) {
                            priceSeekBar.setBsColor(0, BaseTrade.BACKGROUND_NONE);
                        }
                    }
                    bsMode = "S";
                }
            } else if (checkedId == -1) {
                ((RadioButton) pageView.findViewById(R.id.f_rb_buy)).setChecked(false);
                ((RadioButton) pageView.findViewById(R.id.f_rb_sell)).setChecked(false);
                pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_NONE));
                if (priceSeekBar != null) {
                    priceSeekBar.setBsColor(0, BaseTrade.BACKGROUND_NONE);
                }
                bsMode = "";
            }
        }
    };

    /**
     * Mirror image of bsChange for the second leg: choosing a side here sets the opposite side on
     * leg one while bsLock2 is true, and the background follows this leg's side.
     */
    protected RadioGroup.OnCheckedChangeListener bsChange2 = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup rg, int checkedId) {
            ((RadioButton) pageView.findViewById(R.id.f_rb_buy2)).setTextColor(0xFFA3AEB2);
            ((RadioButton) pageView.findViewById(R.id.f_rb_sell2)).setTextColor(0xFFA3AEB2);

            if (checkedId == R.id.f_rb_buy2) {
                if (multiMode && bsLock2) {
                    if (((RadioButton) pageView.findViewById(R.id.f_rb_buy2)).isChecked()) {
                        ((RadioButton) pageView.findViewById(R.id.f_rb_buy2)).setTextColor(Color.WHITE);
                        // bsLock1 is cleared while leg one is checked in code so bsChange does not
                        // mirror back here.
                        bsLock1 = false;
                        ((RadioButton) pageView.findViewById(R.id.f_rb_sell)).setChecked(true);
                        ((RadioButton) pageView.findViewById(R.id.f_rb_sell)).setTextColor(Color.WHITE);
                        bsLock1 = true;
                        pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
                        if (priceSeekBar != null)
                            priceSeekBar.setBsColor(1, BaseTrade.BACKGROUND_BUY);
                    } else {
                        pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
                        if (priceSeekBar != null)
                            priceSeekBar.setBsColor(1, BaseTrade.BACKGROUND_BUY);
                    }
                    bsMode = "B";
                } else {
                    if (((RadioButton) pageView.findViewById(R.id.f_rb_buy2)).isChecked()) {
                        ((RadioButton) pageView.findViewById(R.id.f_rb_buy2)).setTextColor(Color.WHITE);
                        pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
                        if (priceSeekBar != null)
                            priceSeekBar.setBsColor(1, BaseTrade.BACKGROUND_BUY);
                    } else {
                        pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_NONE));
                        if (priceSeekBar != null)
                            priceSeekBar.setBsColor(0, BaseTrade.BACKGROUND_NONE);
                    }
                }
            } else if (checkedId == R.id.f_rb_sell2) {
                if (multiMode && bsLock2) {
                    if (((RadioButton) pageView.findViewById(R.id.f_rb_sell2)).isChecked()) {
                        ((RadioButton) pageView.findViewById(R.id.f_rb_sell2)).setTextColor(Color.WHITE);
                        bsLock1 = false;
                        ((RadioButton) pageView.findViewById(R.id.f_rb_buy)).setChecked(true);
                        ((RadioButton) pageView.findViewById(R.id.f_rb_buy)).setTextColor(Color.WHITE);
                        bsLock1 = true;
                        pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
                        if (priceSeekBar != null)
                            priceSeekBar.setBsColor(2, BaseTrade.BACKGROUND_SELL);
                    } else {
                        pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
                        if (priceSeekBar != null)
                            priceSeekBar.setBsColor(2, BaseTrade.BACKGROUND_SELL);
                    }
                    bsMode = "S";
                } else {
                    if (((RadioButton) pageView.findViewById(R.id.f_rb_sell2)).isChecked()) {
                        ((RadioButton) pageView.findViewById(R.id.f_rb_sell2)).setTextColor(Color.WHITE);
                        pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
                        if (priceSeekBar != null)
                            priceSeekBar.setBsColor(2, BaseTrade.BACKGROUND_SELL);
                    } else {
                        pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_NONE));
                        if (priceSeekBar != null)
                            priceSeekBar.setBsColor(0, BaseTrade.BACKGROUND_NONE);
                    }
                }
            } else if (checkedId == -1) {
                ((RadioButton) pageView.findViewById(R.id.f_rb_buy2)).setChecked(false);
                ((RadioButton) pageView.findViewById(R.id.f_rb_sell2)).setChecked(false);
                pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_NONE));
                if (priceSeekBar != null)
                    priceSeekBar.setBsColor(0, BaseTrade.BACKGROUND_NONE);
                bsMode = "";
            }
        }
    };

    /**
     * Tells whether a safety rule blocks the entered order; both rules apply only while safety is
     * on and enabled.
     */
    private boolean isRestricted(int filterId) {
        if (safetyEnabled && orderSafety.isEnabled()) {
            // Rule 17 caps the volume: a limit of "0" means no cap, otherwise the volume must not
            // exceed it; with limit "10", volume "12" is restricted and "10" is not.
            if (filterId == 17) {
                if (orderSafety.hasRule(filterId)) {
                    String volume = ((TextView) pageView.findViewById(R.id.ET_VOL)).getText().toString();
                    if (!volume.equals("")) {
                        String limit = orderSafety.getValue(filterId, "0");
                        if (!limit.equals("0")) {
                            return Integer.parseInt(volume) > Integer.parseInt(limit);
                        }
                    }
                }
            } else if (filterId == 18 && orderSafety.hasRule(filterId) && orderSafety.getFlag(filterId).equals("0")) {
                return ((TextView) pageView.findViewById(R.id.ET_Price)).getText().toString().equals("市價");
            }
        }
        return false;
    }

    /**
     * The marker text is resolved later to the limit-down price; focus moves to the volume with
     * the cursor at its end.
     */
    private void setLimitDownPrice() {
        priceInput.setText("跌停價");
        quantityInput.requestFocus();
        quantityInput.setSelection(quantityInput.getText().length());
        priceInput.setTextColor(0xFF006600);
    }

    private void setLimitUpPrice() {
        priceInput.setText("漲停價");
        quantityInput.requestFocus();
        quantityInput.setSelection(quantityInput.getText().length());
        priceInput.setTextColor(Color.RED);
    }

    /**
     * Binds the seek bar for the current item; mode 0 wires the limit-up and limit-down buttons,
     * other modes wire tick up and down buttons.
     */
    private void setupSeekBar(int mode) {
        priceSeekBar = (PriceSeekBar) pageView.findViewById(R.id.SeekBar);
        priceSeekBar.setMode(mode);
        if (priceSeekBar != null) {
            priceSeekBar.reset();
            // The bar's colour follows leg two in spread mode and leg one otherwise, and the
            // background follows the same leg.
            if (multiMode) {
                if (bsGroup2 != null) {
                    if (bsGroup2.getCheckedRadioButtonId() == R.id.f_rb_buy2) {
                        priceSeekBar.setBsColor(1, BaseTrade.BACKGROUND_BUY);
                        pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
                    } else if (bsGroup2.getCheckedRadioButtonId() == R.id.f_rb_sell2) {
                        priceSeekBar.setBsColor(2, BaseTrade.BACKGROUND_SELL);
                        pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
                    }
                }
            } else {
                if (bsGroup != null) {
                    if (bsGroup.getCheckedRadioButtonId() == R.id.f_rb_buy) {
                        priceSeekBar.setBsColor(1, BaseTrade.BACKGROUND_BUY);
                        pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
                    } else if (bsGroup.getCheckedRadioButtonId() == R.id.f_rb_sell) {
                        priceSeekBar.setBsColor(2, BaseTrade.BACKGROUND_SELL);
                        pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
                    }
                }
            }
        }
        // The price ladder is set up only when the item has market type and category and futures
        // tick info is not enabled; without an item the bar is reset.
        if (currentItem != null && priceSeekBar != null && currentItem.marketType != null
                && currentItem.category != null) {
            if (!TickInfoUtil.getInstance().isEnabled(TickType.FUTURES)) {
                if (mode == 0) {
                    priceSeekBar.setOrderUPListener(limitUpListener);
                    priceSeekBar.setOrderDNListener(limitDownListener);
                } else {
                    priceSeekBar.setPriceOnTouchAddListener(new BaseTrade.PriceAddTouchListener());
                    priceSeekBar.setPriceOnTouchDecListener(new BaseTrade.PriceDecTouchListener());
                }
                priceSeekBar.setOrderSeekListener(seekListener);
                boolean etf = isEtf();
                priceSeekBar.setup(currentItem.marketType, currentItem.category, currentItem.yClose,
                        currentItem.upPrice, currentItem.downPrice, productCode, etf);
            }
        } else {
            priceSeekBar.reset();
        }
    }

    /**
     * Applies the default side from account settings: "1" is buy, "2" is sell, anything else
     * clears both.
     */
    private void bsStateFromConfig(String value) {
        RadioButton buy = (RadioButton) pageView.findViewById(R.id.f_rb_buy);
        RadioButton sell = (RadioButton) pageView.findViewById(R.id.f_rb_sell);
        if (value.equals("1")) {
            buy.setChecked(true);
            sell.setChecked(false);
            pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
            priceSeekBar.setBsColor(1, BaseTrade.BACKGROUND_BUY);
        } else if (value.equals("2")) {
            buy.setChecked(false);
            sell.setChecked(true);
            pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
            priceSeekBar.setBsColor(2, BaseTrade.BACKGROUND_SELL);
        } else {
            // The listener is detached while the group is cleared so bsChange does not run and
            // reset bsMode or the colours.
            bsGroup.setOnCheckedChangeListener(null);
            bsGroup.clearCheck();
            bsGroup.setOnCheckedChangeListener(bsChange);
            pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_NONE));
            priceSeekBar.setBsColor(0, BaseTrade.BACKGROUND_NONE);
        }
    }

    /**
     * Appends a formatted message, separated from earlier messages by a newline.
     */
    private StringBuffer appendMessage(StringBuffer sb, String key, String arg) {
        if (sb.length() > 0) {
            sb.append("\n");
        }
        sb.append(accInfo.formatMessage(key, arg));
        return sb;
    }

    /**
     * Merges a pushed update into currentItem, then redraws the price rows and, through message 2,
     * the best-five view.
     */
    @Override
    public void onItemUpdated(STKItem newItem) {
        StockItemUtil.merge(currentItem, newItem);
        postRows(currentItem.priceList);
        handler.sendEmptyMessage(2);
    }

    /**
     * Loads product names and codes from configuration and drops the leading entry, or the first
     * two when a code contains "NN"; with codes "A,NNB,C,D" the result is {C, D}, and names are
     * cut the same way so indices stay parallel.
     */
    protected void loadNamesAndCodes() {
        String[] tmp_name = configProperties.getProperty("03_Name").split(",");
        String[] tmp_code = configProperties.getProperty("03_Code").split(",");
        boolean hasNumCode = false;
        for (String s : tmp_code) {
            if (s.indexOf("NN") >= 0) {
                hasNumCode = true;
                break;
            }
        }
        if (hasNumCode) {
            names = new String[tmp_name.length - 2];
            codes = new String[tmp_code.length - 2];
            System.arraycopy(tmp_name, 2, names, 0, names.length);
            System.arraycopy(tmp_code, 2, codes, 0, codes.length);
        } else {
            names = new String[tmp_name.length - 1];
            codes = new String[tmp_code.length - 1];
            System.arraycopy(tmp_name, 1, names, 0, names.length);
            System.arraycopy(tmp_code, 1, codes, 0, codes.length);
        }
    }

    /**
     * Shows the second month row and the smaller leg-one title in spread mode, and tells
     * tradeSetup which mode's position buttons to use.
     */
    protected void updateMonthLayout() {
        LinearLayout layout_month2 = (LinearLayout) pageView.findViewById(R.id.layout_month2);
        TextView tv_title_month = (TextView) pageView.findViewById(R.id.tv_title_month);
        LinearLayout layout_priceseekbar = (LinearLayout) pageView.findViewById(R.id.layout_priceseekbar);
        if (multiMode) {
            tradeSetup.setMode(1);
            layout_month2.setVisibility(View.VISIBLE);
            tv_title_month.setText(R.string.fo_title_text_month1);
            tv_title_month.setTextSize(PropertyLoader.toFontSize(activity,
                    activity.getResources().getDimensionPixelSize(R.dimen.title_font_size_small)));
            tv_title_month.invalidate();
            layout_priceseekbar.setVisibility(View.VISIBLE);
        } else {
            tradeSetup.setMode(0);
            layout_month2.setVisibility(View.GONE);
            tv_title_month.setText(R.string.fo_title_text_month);
            tv_title_month.setTextSize(PropertyLoader.toFontSize(activity,
                    activity.getResources().getDimensionPixelSize(R.dimen.title_font_size)));
            tv_title_month.invalidate();
            layout_priceseekbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only replies with status 0 and result 0 are parsed; others show their message and then clear
     * or reset the form as after an order. The progress indicator is hidden at the end on every
     * path.
     */
    @Override
    public void onResponse(TelegramResponse response) {
        if (response.statusCode == 0 && response.resultCode == 0) {
            TPTelegramData data = TelegramParser.parse(activity, response);
            String funcID = data.funcID;
            switch (funcID) {
                // W1011 is the order reply: the full result view when the account shows results,
                // else the server message, else a default done text.
                case "W1011": {
                    AccountsObject result = (AccountsObject) data.tp;
                    if (accInfo.showsOrderResult()) {
                        showOrderResult(result);
                    } else if (result != null && result.getMessage() != null) {
                        showAlert(result.getMessage());
                    } else {
                        showAlert(ACCInfo.getMessage("FO_DONE"));
                    }
                    // Clear-after-order posts message 7 to reset the form; otherwise only the
                    // confirm state is reset.
                    if (isClearAfterOrder()) {
                        handler.sendEmptyMessage(7);
                        break;
                    }
                    resetConfirmState();
                    break;
                }
                case "GETFILE": {
                    Bundle bundle = ParserTelegram.parseFile(response.content);
                    if (bundle != null) {
                        String text = PropertyLoader.bytesToString(bundle.getByteArray("DATA"));
                        // The popular-list reply is read as "key=value" lines into rangeMap; a
                        // line without '=' would throw when pair[1] is read.
                        if (fileRequested && accInfo.usesHotProductCheck()) {
                            String[] lines = text.split("\r\n");
                            fileLines2 = lines;
                            for (String line : lines) {
                                String[] pair = line.split("=");
                                rangeMap.put(pair[0], pair[1]);
                            }
                            fileRequested = false;
                            break;
                        }
                        // Any other file reply is the product-code map used by mapProductCode.
                        fileLines = text.split("\r\n");
                    }
                    break;
                }
                case "GETSTK": {
                    // currentItem is replaced by the first quote item, or null when the reply
                    // holds none.
                    currentItem = new STKItem();
                    ArrayList<STKItem> quoteItems = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                            PropertyLoader.decodeContent(response.content)).items;
                    STKItem item = quoteItems.size() > 0 ? quoteItems.get(0) : null;
                    currentItem = item;
                    if (item != null) {
                        // An item whose "I_2" flag is "Y" has an after-hours quote; the first
                        // time, the quote is loaded again as "*" plus the code and after-hours is
                        // turned on, so that second reply takes the other branch.
                        String flag = getItemFlag(item, "I_2");
                        boolean sessionItem = !TextUtils.isEmpty(flag) && flag.equalsIgnoreCase("Y");
                        if (!afterHoursEnabled && sessionItem) {
                            loadProduct("*" + currentItem.code);
                            afterHoursEnabled = true;
                            updateSessionView(0, productCode);
                        } else {
                            hideProgress();
                            // Message 3 fills the form now; message 8 subscribes to pushes one
                            // second later.
                            handler.sendEmptyMessage(3);
                            handler.sendEmptyMessageDelayed(8, 1000L);
                            // Market type "03" with product data loaded asks for the product-code
                            // file; otherwise, with the hot-product check, the popular list is
                            // requested once and later replies apply the cached rules.
                            if (tradeSetup.productDataLoaded && currentItem.marketType.equals("03")) {
                                handler.sendEmptyMessage(4);
                            } else if (accInfo.usesHotProductCheck()) {
                                if (fileLines2 == null) {
                                    handler.sendEmptyMessage(5);
                                } else {
                                    handler.sendEmptyMessage(6);
                                }
                            }
                        }
                    } else {
                        hideProgress();
                    }
                    // A price saved before recreation is restored only after the quote has filled
                    // the form.
                    if (!TextUtils.isEmpty(savedOrderPrice)) {
                        handler.sendEmptyMessage(12);
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            String message = response.message;
            if (message != null && message.length() > 0) {
                showAlert(response.message);
            }
            if (isClearAfterOrder()) {
                handler.sendEmptyMessage(7);
            } else {
                resetConfirmState();
            }
        }
        hideProgress();
    }

    /**
     * Colours the confirm row by side: for a spread, buy then sell shows the sell colour and sell
     * then buy the buy colour; the extra layout row is removed from the view.
     */
    protected void styleOrderRow(View confirmView, TradeInfo order) {
        TradeUtility.getInstance();
        if (TextUtils.isEmpty(order.getCallPut())
                && !TextUtils.isEmpty(order.getBs())
                && !TextUtils.isEmpty(order.getBs2())) {
            if (order.getBs().trim().equals("B") && order.getBs2().trim().equals("S")) {
                confirmView.setBackgroundColor(TradeUtility.getSellColor());
            } else if (order.getBs().trim().equals("S") && order.getBs2().trim().equals("B")) {
                confirmView.setBackgroundColor(TradeUtility.getBuyColor());
            }
        } else if (order.getBs().trim().equals("B")) {
            confirmView.setBackgroundColor(TradeUtility.getBuyColor());
        } else if (tradeInfo.getBs().trim().equals("S")) {
            confirmView.setBackgroundColor(TradeUtility.getSellColor());
        }
        ((TextView) confirmView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);
        LinearLayout LinearLayout02 = (LinearLayout) confirmView.findViewById(R.id.LinearLayout02);
        ((ViewGroup) LinearLayout02.getParent()).removeView(LinearLayout02);
    }

    /**
     * Sets time-in-force for a price type: limit (0) and unknown types show ROD and then apply the
     * safety default; market (1) and range market (2) hide ROD and select IOC.
     */
    protected void setTimeInForce(int type) {
        switch (type) {
            case 0:
                pageView.findViewById(R.id.f_rb_rod).setVisibility(View.VISIBLE);
                orcnGroup.check(R.id.f_rb_rod);
                restoreOrcn();
                break;
            case 1:
                pageView.findViewById(R.id.f_rb_rod).setVisibility(View.GONE);
                orcnGroup.check(R.id.f_rb_ioc);
                break;
            case 2:
                pageView.findViewById(R.id.f_rb_rod).setVisibility(View.GONE);
                orcnGroup.check(R.id.f_rb_ioc);
                break;
            default:
                pageView.findViewById(R.id.f_rb_rod).setVisibility(View.VISIBLE);
                orcnGroup.check(R.id.f_rb_rod);
                restoreOrcn();
                break;
        }
    }

    /**
     * True when the item code starts with a prefix in the picker's "ETF" list; any exception, such
     * as a missing item, leaves it false.
     */
    protected boolean isEtf() {
        boolean etf = false;
        try {
            Iterator<String> iterator = stockPopup.getPrefixes("ETF").iterator();
            while (iterator.hasNext()) {
                String prefix = iterator.next();
                int length = prefix.length();
                if (currentItem.code.length() >= length && currentItem.code.substring(0, length).equals(prefix)) {
                    etf = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return etf;
    }

    /**
     * A missing reply resets the confirm state and asks the user to check the selected product.
     */
    @Override
    public void onTimeout() {
        resetConfirmState();
        hideProgress();
        showAlert("伺服器回應逾時,請重新確認您設定的期貨商品。");
    }

    /**
     * On a first creation, with no previous quote key, the first product is selected.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (TextUtils.isEmpty(previousText)) {
            selectProduct(0);
        }
    }

    /**
     * Request 100 returns prefilled order data under "futureData"; locking input makes the next
     * quote pass apply it through restorePendingOrder.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && data != null) {
            accountLabels = data.getStringArrayExtra("futureData");
            inputLocked = true;
        }
    }

    /**
     * Steps the volume up by one, starting from "1" when empty or below one; the text must parse
     * as an int.
     */
    @Override
    public void increaseVolume() {
        if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals("")) {
                quantityInput.setText("1");
            } else {
                int volume = Integer.parseInt(quantityInput.getText().toString());
                if (volume < 1) {
                    quantityInput.setText("1");
                } else {
                    quantityInput.setText(String.valueOf(volume + 1));
                }
            }
        }
    }

    /**
     * Steps the volume down by one with a floor of 1; "5" becomes "4", and "1" or "0" become "1".
     */
    @Override
    public void decreaseVolume() {
        if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals("")) {
                quantityInput.setText("1");
            } else {
                int volume = Integer.parseInt(quantityInput.getText().toString());
                if (volume <= 1) {
                    quantityInput.setText("1");
                } else {
                    volume--;
                    quantityInput.setText(String.valueOf(volume));
                }
            }
        }
    }

    /**
     * Validates the form, builds tradeInfo and leads to sending; each early return sets
     * submitEnabled back so the user can retry.
     */
    protected void submitOrder() {
        if (!submitEnabled) {
            return;
        }
        boolean proceed = false;
        submitEnabled = false;
        userInfo = getUserInfo();
        // Without an account there is nothing to sign or send.
        if (userInfo.getAccount() == null) {
            showAlert(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
            submitEnabled = true;
            return;
        }
        boolean needsCert = userInfo.getAccount().needsCert();
        String redirect = null;
        // An account needing a certificate that is not installed either starts certificate
        // application when "REDIRECT_CAAPPLY" is "Y", or reports the missing certificate.
        if (needsCert && !CertUtil.hasCert(activity, accInfo.getBrokerId(), getUserInfo().getId())) {
            if (tpLibAdapter.tpManager.containsKey("REDIRECT_CAAPPLY")) {
                redirect = ((String[]) tpLibAdapter.tpManager.getObject("REDIRECT_CAAPPLY"))[0];
            }
            if (redirect != null && redirect.equals("Y")) {
                TPLoginInfo info = new TPLoginInfo();
                info.SN = "G:" + accInfo.getBrokerId() + GlobalConfig.getDeviceSerial();
                info.TimeMargin = PropertyLoader.getTimeMargin();
                info.PhoneModel = DeviceInfo.model;
                info.PhoneIMEI = DeviceInfo.imei;
                new CertApplyHelper(tpLibAdapter.tpManager, info, tpLibAdapter.loginHandler).start();
            } else {
                showCertMissing();
            }
            submitEnabled = true;
            return;
        }
        // Field errors are joined into one message; any error stops here.
        StringBuffer errors = validateInput(pageView);
        if (errors.length() > 0) {
            submitEnabled = true;
            showAlert(errors.toString());
            return;
        }
        // Device details and the certificate id are attached before the side is checked.
        tradeInfo = collectTradeInfo(pageView);
        if (tpParameters.needsDeviceInfo()) {
            tradeInfo.setDeviceInfo(TradeExtras.build(activity, userInfo));
        }
        tradeInfo.setCertId(CertHelper.getCertId(activity, accInfo.getBrokerId(), userInfo.getId()));
        if (tradeInfo.getBs().trim().equals("")) {
            submitEnabled = true;
            showAlert("請選擇買賣別!!");
            return;
        }
        // Account id "PLS" caps options (with a call/put code) at 200 and futures at 100; for
        // others only futures are capped.
        if (accInfo.getBrokerId().equals("PLS")) {
            if (tradeInfo.getCallPut() != null && !tradeInfo.getCallPut().equals("")) {
                if (Integer.parseInt(tradeInfo.getVolume()) > 200) {
                    showAlert("選擇權委託數量不可大於200口");
                    submitEnabled = true;
                    return;
                }
            } else if (Integer.parseInt(tradeInfo.getVolume()) > 100) {
                showAlert("期貨委託數量不可大於100口");
                submitEnabled = true;
                return;
            }
        } else if (tradeInfo.getCallPut() == null || tradeInfo.getCallPut().equals("")) {
            // The cap comes from message "FO_F_LIMIT", or "FO_F_LIMIT_OTHER" for products listed
            // in "FO_F_LIMIT_OTHERID"; with limits 10 and 50 and the product listed, volume 30
            // passes and 60 is refused.
            int volume = Integer.parseInt(tradeInfo.getVolume().trim());
            int limit = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT"));
            int otherLimit = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT_OTHER"));
            if (containsCode(ACCInfo.getMessage("FO_F_LIMIT_OTHERID"), tradeInfo.getProductCode())) {
                limit = otherLimit;
            }
            if (volume > limit) {
                submitEnabled = true;
                showAlert(accInfo.formatMessageWithArgs("FO_F_OUT_OF_RANGE_NEW", "\n", String.valueOf(limit)));
                return;
            }
        }
        // The confirmation view is built before any dialog, since both dialog paths show it.
        headerView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null);
        headerView = fillTradeView(headerView, tradeInfo);
        // For a product past its rangeMap threshold a warning dialog comes first; OK shows the
        // confirm dialog, cancel re-enables submit, and proceed stays false so nothing below
        // sends.
        if (accInfo.usesHotProductCheck() && needsLiquidityWarning()) {
            new AlertDialog.Builder(activity).setTitle("下單警示").setMessage(buildWarningText(tradeInfo))
                    .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showConfirmDialog(headerView);
                        }
                    }).setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitEnabled = true;
                        }
                    }).show();
        } else {
            proceed = true;
        }
        if (proceed) {
            // With safety on, skipping both confirm and dialog still shows the confirm view;
            // otherwise the send chain runs once, guarded by orderSent.
            if (safetyEnabled) {
                if (orderSafety.skipConfirm() && orderSafety.skipDialog()) {
                    showConfirmDialog(headerView);
                } else if (!orderSent) {
                    submitEnabled = true;
                    orderSent = true;
                    // Send chain: rule 14 starts a safety check; password mode 1 uses a stored
                    // trade password when the hide-dialog preference is set, else asks for it; a
                    // non-zero confirm mode uses a saved password or asks; otherwise the order is
                    // sent at once.
                    if (orderSafety != null && orderSafety.hasRule(14)) {
                        startSafetyCheck();
                    } else if (tpParameters.getPasswordMode() == 1) {
                        String key = AppUtils.buildKey("HideTradeDialog", accountManager.getCurrentUser().getId());
                        if (PreferenceStore.read(activity, key) != null) {
                            byte[] password = PreferenceStore.read(activity,
                                    AppUtils.buildKey("TWPD", accountManager.getCurrentUser().getId()));
                            tradeInfo.setTradePassword(CryptoUtil.bytesToString(password));
                            executeOrder();
                        } else {
                            showTradePasswordDialog();
                        }
                    } else if (tpParameters.getConfirmMode() != 0) {
                        if (tradeUtility.hasSavedPassword() && !getUserInfo().getSavedPassword().equals("")) {
                            executeOrder();
                        } else {
                            confirmWithPassword();
                        }
                    } else {
                        executeOrder();
                    }
                }
            } else {
                // Without safety the user confirms every order in the dialog.
                showConfirmDialog(headerView);
            }
        }
        // The price alert is shown once, until priceAlertShown is reset elsewhere.
        if (!priceAlertShown) {
            showAlert(accInfo.formatMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
            priceAlertShown = true;
        }
    }

    /**
     * Puts back inputs saved before recreation, then clears the saved price and volume so later
     * quote loads do not apply them again.
     */
    protected void restoreSavedState() {
        priceInput.setText(savedOrderPrice);
        quantityInput.setText(savedVolume);
        selectPriceType(savedPriceType);
        setTimeInForce(savedPriceType);
        restoreOrcnIndex(orcnIndex);
        if (priceSeekBar != null) {
            priceSeekBar.setPrice(savedOrderPrice);
        }
        savedOrderPrice = "";
        savedVolume = "";
    }

    /**
     * With a prefilled order, the product index is found by matching accountLabels[1] against
     * codes; if none matches, the prefill is dropped with an alert.
     */
    protected void selectProduct(int index) {
        if (inputLocked) {
            boolean found = false;
            for (int i = 0; i < names.length; i++) {
                if (accountLabels[1].equals(codes[i])) {
                    found = true;
                    index = i;
                    break;
                }
            }
            if (!found) {
                inputLocked = false;
                accountLabels = null;
                showAlert("下單資料異常，請重新選擇您要下單的商品資料!");
                return;
            }
        }
        selectProductAt(index, "");
    }

    /**
     * A non-empty code that matches overrides the index; otherwise the index is used as given. The
     * title is set on the UI thread and the month list is requested.
     */
    protected void selectProductAt(int index, String code) {
        if (!TextUtils.isEmpty(code)) {
            for (int i = 0; i < names.length; i++) {
                if (code.equals(codes[i])) {
                    index = i;
                    break;
                }
            }
        }
        selectedProductIndex = index;
        String selectedCode = codes[index];
        String selectedName = names[index];
        // After-hours mode is decided from the code before the title task runs, because
        // ShowTitleTask shows the session options from that flag.
        afterHoursEnabled = matchesSessionType(selectedCode, BestFive.SESSION_KEY);
        activity.runOnUiThread(new ShowTitleTask(selectedName, selectedCode));
        productName = selectedName;
        productCode = selectedCode;
        requestStkRange();
    }

    /**
     * Sets up price-type labels, strategy data and prefilled or saved state before any view
     * exists; onCreateView and the month-list reply read what is set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tradeSetup = OrderSetup.getInstance();
        tradeSetup.init(tpParameters);
        userInfo = loadUserInfo(initUserFlag, 1);
        String limit = ACCInfo.getMessage("LIMIT_PRICE");
        String market = ACCInfo.getMessage("MARKET_PRICE");
        // Three label lists back priceSetClick: all types, limit only, and limit plus market.
        priceTypesAll = new String[]{limit, market, ACCInfo.getMessage("RANGE_MARKET")};
        priceTypesLimitOnly = new String[]{limit};
        priceTypesNormal = new String[]{limit, market};

        StrategyInfo.clear();

        // Strategy files are optional; a missing file leaves StrategyInfo as cleared.
        byte[] payload = CryptoUtil.readFile(activity, "strategy.txt");
        if (payload != null) {
            AppUtils.loadStrategies(CryptoUtil.bytesToString(payload).split("\r\n"), StrategyInfo.getStrategies());
        }
        byte[] detail = CryptoUtil.readFile(activity, "strat_detail.txt");
        if (detail != null) {
            AppUtils.loadStrategyDetails(CryptoUtil.bytesToString(detail).split("\r\n"),
                    StrategyInfo.getStrategies());
        }

        // Prefilled order data locks input; a leading '*' on the product code at index 1 is
        // removed so it matches the configured codes.
        if (getArguments() != null && (accountLabels = getArguments().getStringArray("FODATA")) != null) {
            AppLog.log("===== DATA BEGIN =====");
            for (int i = 0; i < accountLabels.length; i++) {
                AppLog.log("[" + i + "]=" + accountLabels[i]);
                if (i == 1 && accountLabels[i].startsWith("*")) {
                    accountLabels[i] = accountLabels[i].substring(1);
                }
            }
            AppLog.log("===== DATA END=====");
            inputLocked = true;
            tradeLocked = getArguments().getBoolean("ACCOUNTS", false);
        }

        // A leftover push listener is removed so no quote arrives before a product is chosen.
        if (PushManager.getInstance().isRegistered(quoteHandlerListener)) {
            PushManager.getInstance().unregister(quoteHandlerListener);
        }

        if (savedInstanceState == null) {
            previousText = "";
        } else {
            previousText = savedInstanceState.getString("IDCODE", "");
            tradeLocked = savedInstanceState.getBoolean("ACCOUNTS", false);
            // savedPriceType defaults to -1 when absent, which selectPriceType treats as an empty
            // limit price; priceMode reads the same key with default 0.
            savedPriceType = savedInstanceState.getInt("savedPriceType", -1);
            priceMode = savedInstanceState.getInt("savedPriceType", 0);
            savedOrderPrice = savedInstanceState.getString("savedOrderPrice");
            selectedProductIndex = savedInstanceState.getInt("selectedProductIndex", 0);
            saveMonthText = savedInstanceState.getString("saveMonthText");
            selectMonthIndex = savedInstanceState.getInt("selectMonthIndex", 0);
            bsMode = savedInstanceState.getString("currentBSMode", "");
            multiMode = savedInstanceState.getBoolean("isMult", false);
            savedVolume = savedInstanceState.getString("orderVolume", "");
            orcnIndex = savedInstanceState.getInt("ORCN", 0);
            saveMonthText = savedInstanceState.getString("saveMonthText", "");
            saveMonthTag = savedInstanceState.getString("saveMonthTag", "");
            saveMonth2Text = savedInstanceState.getString("saveMonth2Text", "");
            saveMonth2Tag = savedInstanceState.getString("saveMonth2Tag", "");
            // Restored state wins over prefilled data, so accountLabels is cleared and input
            // unlocked.
            restoringState = true;
            accountLabels = null;
            inputLocked = false;
        }

        stockPopup = new ViewPagerPopWindow(activity, ViewPagerPopWindow.StockType.Future);
        stockPopup.setOnSelectListener(new ViewPagerPopWindow.OnSelectListener() {
            @Override
            public void onSelect(String code) {
                // A picked product is looked up by code; index 0 is used when the code is not
                // configured.
                selectProductAt(0, code);
            }
        });
    }

    /**
     * Configures the best-five view; tapping a price there copies it into the limit price and,
     * under safety rule 2, may also set the side.
     */
    public void setupBestFive() {
        bestFiveView = (BestFiveOrderView) pageView.findViewById(R.id.BestFive);
        bestFiveView.setStageMode(3);
        bestFiveView.setVisibility(View.VISIBLE);
        bestFiveView.setTextSize(ViewUtil.dpToPx(activity, 20));
        bestFiveView.setTopTextSize(ViewUtil.dpToPx(activity, 18));
        bestFiveView.setTopHeight(ViewUtil.dpToPx(activity, 20));
        bestFiveView.invalidate();
        bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {
            @Override
            public void onBuyClick(STKItem item, int level, String price) {
                // Only a real price in limit mode is copied; "" and "--" are ignored.
                if (priceMode == 0 && price != null && !price.equals("") && !price.equals("--")) {
                    if (GlobalConfig.columnCount != 4) {
                        selectPriceType(0);
                    }
                    priceInput.setText(price);
                    if (safetyEnabled && orderSafety.hasRule(2)) {
                        // Best-five mode 2 follows the tapped side and mode 3 takes the opposite;
                        // a spread code (containing '/') in market "03" sets both legs, leg one
                        // opposite to the tapped direction.
                        if (orderSafety.getBestFiveMode() == 2) {
                            if (currentItem.code.contains("/") && currentItem.marketType.equals("03")) {
                                bsGroup.check(R.id.f_rb_sell);
                                bsGroup2.check(R.id.f_rb_buy2);
                            } else {
                                bsGroup.check(R.id.f_rb_buy);
                            }
                            pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
                        } else if (orderSafety.getBestFiveMode() == 3) {
                            if (currentItem.code.contains("/") && currentItem.marketType.equals("03")) {
                                bsGroup.check(R.id.f_rb_buy);
                                bsGroup2.check(R.id.f_rb_sell2);
                            } else {
                                bsGroup.check(R.id.f_rb_sell);
                            }
                            pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
                        }
                    }
                    priceInput.setSelection(priceInput.getText().length());
                }
            }

            @Override
            public void onSellClick(STKItem item, int level, String price) {
                if (priceMode == 0 && price != null && !price.equals("") && !price.equals("--")) {
                    if (GlobalConfig.columnCount != 4) {
                        selectPriceType(0);
                    }
                    priceInput.setText(price);
                    if (safetyEnabled && orderSafety.hasRule(2)) {
                        // Mode 2 on a sell price sells, or for a spread buys leg one and sells leg
                        // two; mode 3 does the reverse.
                        if (orderSafety.getBestFiveMode() == 2) {
                            if (currentItem.code.contains("/") && currentItem.marketType.equals("03")) {
                                bsGroup.check(R.id.f_rb_buy);
                                bsGroup2.check(R.id.f_rb_sell2);
                            } else {
                                bsGroup.check(R.id.f_rb_sell);
                                bsGroup2.check(R.id.f_rb_buy2);
                            }
                            pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
                        } else if (orderSafety.getBestFiveMode() == 3) {
                            if (currentItem.code.contains("/") && currentItem.marketType.equals("03")) {
                                bsGroup.check(R.id.f_rb_sell);
                                bsGroup2.check(R.id.f_rb_buy2);
                            } else {
                                bsGroup.check(R.id.f_rb_buy);
                                bsGroup2.check(R.id.f_rb_sell2);
                            }
                            pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
                        }
                    }
                    priceInput.setSelection(priceInput.getText().length());
                }
            }
        });
    }

    /**
     * Copies the shown months and sides into the slots and finds each month's row by its date
     * text; the month view tags must be set, as applyMonthSelection does.
     */
    protected void readMonthSelection() {
        monthOrder.monthText = monthView.getText().toString();
        monthOrder.monthCode = monthView.getTag().toString();
        for (int i = 0; i < dateItems.size(); i++) {
            if (dateItems.get(i).date.equals(monthOrder.monthText)) {
                monthOrder.index = i;
                selectedMonthIndex = i;
                break;
            }
        }

        // A slot keeps its old side when neither side button is checked.
        if (((RadioButton) pageView.findViewById(R.id.f_rb_buy)).isChecked()) {
            monthOrder.bs = "B";
        } else if (((RadioButton) pageView.findViewById(R.id.f_rb_sell)).isChecked()) {
            monthOrder.bs = "S";
        }
        if (multiMode) {
            monthOrder2.monthText = monthView2.getText().toString();
            monthOrder2.monthCode = monthView2.getTag().toString();
            for (int i = 0; i < dateItems.size(); i++) {
                if (dateItems.get(i).date.equals(monthOrder2.monthText)) {
                    monthOrder2.index = i;
                    selectedMonth2Index = i;
                    break;
                }
            }
            if (((RadioButton) pageView.findViewById(R.id.f_rb_buy2)).isChecked()) {
                monthOrder2.bs = "B";
            } else if (((RadioButton) pageView.findViewById(R.id.f_rb_sell2)).isChecked()) {
                monthOrder2.bs = "S";
            }
        }
    }

    /**
     * Rebuilds the month slots for a row of dateItems (single) or dateItems2 (spread), then
     * refreshes the UI and posts message 1 to load its quote; -1 means a prefilled month was not
     * found.
     */
    protected void applyMonthSelection(int selection) {
        monthOrder = new OrderSlot();
        if (multiMode) {
            monthOrder2 = new OrderSlot();
        }
        if (selection == -1) {
            showAlert("商品帶下單資料查詢異常，請重新選擇您要下單的履約月份!");
            inputLocked = false;
            accountLabels = null;
            return;
        }
        selectMonthIndex = selection;
        if (!multiMode) {
            // Single mode takes the side from bsMode, or from accountLabels[6] for a prefilled
            // order.
            monthOrder.monthCode = dateItems.get(selection).code;
            monthView.setTag(monthOrder.monthCode);
            monthOrder.monthText = dateItems.get(selection).date;
            monthOrder.bs = bsMode;
            if (inputLocked) {
                monthOrder.bs = accountLabels[6];
            }
        } else if (dateItems2 != null && dateItems2.size() != 0) {
            monthOrder2 = new OrderSlot();
            // A spread code "m1/m2" is split into the two legs' month codes; leg one is row 0 and
            // leg two row 1 of the slots.
            String[] temp = dateItems2.get(selection).code.split("/");
            monthOrder.monthCode = temp[0];
            monthOrder2.monthCode = temp[1];
            monthView.setTag(monthOrder.monthCode);
            monthView2.setTag(monthOrder2.monthCode);
            monthOrder.monthText = dateItems2.get(selection).date;
            monthOrder2.monthText = dateItems2.get(selection).date2;
            AppLog.log("fo_f_list2.get(" + selection + ").date: " + dateItems2.get(selection).date + ", date2: "
                    + dateItems2.get(selection).date2);

            monthOrder.index = 0;
            monthOrder.bs = "";
            monthOrder2.index = 1;
            monthOrder2.bs = bsMode;
            // Leg two takes bsMode and leg one the opposite; with bsMode "B", leg two buys and leg
            // one sells. A prefill sets both from accountLabels[6] and [7].
            if (inputLocked) {
                monthOrder.bs = accountLabels[6];
                monthOrder2.bs = accountLabels[7];
            } else if (!TextUtils.isEmpty(bsMode)) {
                if (bsMode.equals("B")) {
                    monthOrder.bs = "S";
                } else {
                    monthOrder.bs = "B";
                }
            }
        }

        refreshOrderUi();
        handler.sendEmptyMessage(1);
    }

    /**
     * Exact match of code against a comma-separated list; "A,B" contains "B" but not "A,".
     */
    protected boolean containsCode(String list, String code) {
        String[] items = list.split(",");
        boolean found = false;
        for (String item : items) {
            if (code.equals(item)) {
                found = true;
            }
        }
        return found;
    }

    /**
     * Sets the price type: 0 is limit with a default price, 1 market, 2 range market, anything
     * else limit with an empty signed field; the seek bar is usable only in limit mode.
     */
    protected void selectPriceType(int type) {
        if (type == 0) {
            priceMode = 0;
            setTimeInForce(0);
            StringBuffer price = new StringBuffer("");
            if (currentItem != null) {
                // In spread mode the default is the last deal, or yesterday's close when there is
                // none; single mode asks tradeUtility using deal, bid, ask, close and safety
                // settings.
                if (multiMode) {
                    String deal = currentItem.deal;
                    if (deal != null && !deal.equals("")) {
                        price.append(deal);
                    } else {
                        price.append(currentItem.yClose);
                    }
                } else {
                    price.append(tradeUtility.getDefaultPrice(currentItem.deal, currentItem.buy, currentItem.sell,
                            currentItem.yClose, orderSafety));
                }
            }
            updatePriceText(false, price);
            priceTypeButton.setText("限價");
            priceInput.setTextColor(Color.WHITE);
        } else if (type == 1) {
            priceMode = 1;
            StringBuffer price = new StringBuffer("市價");
            updatePriceText(true, price);
            priceTypeButton.setText(price);
            // A market order takes no typed price.
            priceInput.setInputType(InputType.TYPE_NULL);
            priceInput.postInvalidate();
        } else if (type == 2) {
            priceMode = 2;
            StringBuffer price = new StringBuffer("範圍市價");
            updatePriceText(true, price);
            priceTypeButton.setText(price);
        } else {
            priceMode = 0;
            priceTypeButton.setText("限價");
            priceInput.setText("", TextView.BufferType.EDITABLE);
            priceInput.setTextColor(Color.WHITE);
            priceInput.setEnabled(true);
            priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
            priceInput.postInvalidate();
        }
        if (priceMode != 0) {
            priceSeekBar.setEnable(false);
        } else {
            priceSeekBar.setEnable(true);
        }
    }

    /**
     * Other column layouts use the base view unchanged; this layout wires the order form in a
     * fixed order, since later steps read views found earlier.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (GlobalConfig.columnCount != 2) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        super.onCreateView(inflater, container, savedInstanceState);
        setupAccountButtons();
        initOrderViews();
        setupBestFive();
        setupSeekBar(1);

        modeGroup = (RadioGroup) pageView.findViewById(R.id.SRG_MODE);
        // The mode group stays disabled until message 3 has filled the form from the first quote.
        modeGroup.setEnabled(false);
        ((TextView) actionBarView.findViewById(R.id.tv_function_title))
                .setText(ACCInfo.getMessage("FO_TRADE_FUTURE_TITLE"));

        accountType = tpParameters.getSpreadMode();
        // Spread mode 1 disables the spread button and lets the price field take a sign.
        if (accountType == 1) {
            pageView.findViewById(R.id.RB_MULT).setEnabled(false);
            priceInput.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        monthView = (TextView) pageView.findViewById(R.id.tv_month);
        monthView.setOnClickListener(monthClick);

        monthView2 = (TextView) pageView.findViewById(R.id.tv_month2);
        monthView2.setOnClickListener(monthClick);

        bsGroup = (RadioGroup) pageView.findViewById(R.id.FO_SRG_BS);
        bsGroup.setOnCheckedChangeListener(bsChange);

        bsGroup2 = (RadioGroup) pageView.findViewById(R.id.FO_SRG_BS2);
        bsGroup2.setOnCheckedChangeListener(bsChange2);

        otradeGroup = (RadioGroup) pageView.findViewById(R.id.SRG_OTRADE);
        radioButtons[0] = (RadioButton) pageView.findViewById(R.id.f_rb_otrade1);
        radioButtons[1] = (RadioButton) pageView.findViewById(R.id.f_rb_otrade2);
        radioButtons[2] = (RadioButton) pageView.findViewById(R.id.f_rb_otrade3);
        radioButtons[3] = (RadioButton) pageView.findViewById(R.id.f_rb_otrade4);
        tradeSetup.setButtons(radioButtons);
        tradeSetup.setMode(0);
        orcnGroup = (RadioGroup) pageView.findViewById(R.id.SRG_ORCN);
        if (safetyEnabled) {
            restoreOrcn();
        }

        priceTypeButton = (Button) pageView.findViewById(R.id.btn_f_setprice);
        priceTypeButton.setOnClickListener(priceSetClick);
        priceInput = (EditText) pageView.findViewById(R.id.ET_Price);

        // A month list from an earlier view supplies the first item's deal price when the view is
        // rebuilt.
        if (stkItems != null) {
            priceInput.setText(stkItems.get(0).deal);
            syncSeekBarText();
            priceInput.addTextChangedListener(amountWatcher);
        }

        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        BaseTrade.StepButtonListener step = new BaseTrade.StepButtonListener();
        ((ImageButton) pageView.findViewById(R.id.Price_In)).setOnTouchListener(step);
        ((ImageButton) pageView.findViewById(R.id.Price_Dec)).setOnTouchListener(step);
        // Done on the keyboard and losing focus both check the price against the tick size, unless
        // the price is locked or empty.
        priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isPriceLocked()) {
                    return false;
                }
                if (TextUtils.isEmpty(priceInput.getText().toString())) {
                    return false;
                }
                checkPriceEdit();
                return false;
            }
        });

        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (isPriceLocked()) {
                    return;
                }
                if (TextUtils.isEmpty(priceInput.getText().toString())) {
                    return;
                }
                if (!hasFocus) {
                    checkPriceEdit();
                }
            }
        });

        // The account's default side applies only when no prefilled order sets one.
        if (!inputLocked) {
            bsStateFromConfig(accInfo.getDefaultBs());
        }

        quantityInput = (EditText) pageView.findViewById(R.id.ET_VOL);
        quantityInput.setText("1");
        // With safety on, the default volume comes from the safety settings.
        if (safetyEnabled) {
            quantityInput.setText(orderSafety.getDefaultVolume());
        }

        quantityInput.addTextChangedListener(blankWatcher);
        ((ImageButton) pageView.findViewById(R.id.IV_VOL_ADD)).setOnTouchListener(step);
        ((ImageButton) pageView.findViewById(R.id.IV_VOL_DEC)).setOnTouchListener(step);

        onSetupExtras();
        setupInfoButton();
        loadNamesAndCodes();

        // A prefilled leg-two month at index 3 switches to spread mode; with tradeLocked the
        // visible position button whose tag equals accountLabels[0] is checked, else the first
        // with a toast.
        if (inputLocked) {
            if (!accountLabels[3].equals("")) {
                multiMode = true;
                modeGroup.check(R.id.RB_MULT);
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                updateMonthLayout();
            }
            if (tradeLocked) {
                boolean found = false;
                for (int i = 0; i < radioButtons.length; i++) {
                    RadioButton radioButton = radioButtons[i];
                    if (tradeSetup.isVisible(i) && radioButton.getTag().equals(accountLabels[0])) {
                        radioButton.setChecked(true);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    ToastUtil.show(getContext(), "無法判斷選擇權下單倉別");
                    radioButtons[0].setChecked(true);
                }
            }
        }

        // The mode listener is attached after the programmatic checks above so they do not reset
        // the form.
        modeGroup.setOnCheckedChangeListener(modeChange);
        finishCreateView();
        return pageView;
    }

    @Override
    protected void bindItemIdView() {
        itemIdView = (AutoResizeTextView) pageView.findViewById(R.id.ET_ITEMID_INPUT);
        itemIdView.setOnClickListener(itemIdClick);
    }

    /**
     * Applies rangeMap's rule for the product, or "FITEM" when it has none: second field "Y"
     * forces limit-only prices in single mode, "3,Y" gives a limit-only product; spread mode is
     * set to limit in both cases.
     */
    protected void checkEtfAndLoadType() {
        String setting = rangeMap.get(productCode);
        if (setting == null) {
            setting = rangeMap.get("FITEM");
        }
        if (!multiMode) {
            if (setting.split(",")[1].equals("Y")) {
                limitOnlyFlag = "Y";
                selectPriceType(0);
                setTimeInForce(0);
            } else {
                limitOnlyFlag = "N";
            }
        } else {
            selectPriceType(0);
            setTimeInForce(0);
        }
    }

    /**
     * True when the order should be warned as illiquid: the threshold is the first field of the
     * product's rangeMap entry, or of "FITEM".
     */
    protected boolean needsLiquidityWarning() {
        String setting = rangeMap.get(productCode);
        String first = (setting == null ? rangeMap.get("FITEM") : setting).split(",")[0];
        int threshold = Integer.parseInt(first);
        // For codes containing "MTX", each single month code of length 3 without '/' raises the
        // threshold by one.
        if (currentItem != null && currentItem.code.contains("MTX")) {
            for (int i = 0; i < dateItems.size(); i++) {
                if (dateItems.get(i).code.length() == 3 && !dateItems.get(i).code.contains("/")) {
                    threshold++;
                }
            }
        }
        // With threshold 2, a single order on month row 2 warns; a spread on rows 0 and 1 warns
        // since 0+1+1 is 2; threshold text "9" warns for any month.
        if (selectedMonthIndex >= threshold) {
            return true;
        }
        if (first.equals("9")) {
            return true;
        }
        return multiMode && selectedMonthIndex + selectedMonth2Index + 1 >= threshold;
    }

    /**
     * Writes one leg's row, code, text and side in one step.
     */
    protected void fillOrderSlot(OrderSlot slot, int index, String code, String text, String bs) {
        slot.index = index;
        slot.monthCode = code;
        slot.monthText = text;
        slot.bs = bs;
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fo_order_future_v2, container, false);
    }

    /**
     * Shows the confirm dialog; OK runs the same send chain as submitOrder except that a non-zero
     * confirm mode asks for the password every time.
     */
    protected void showConfirmDialog(View view) {
        ActionDialog.Builder builder = new ActionDialog.Builder(activity);
        builder.setView(view);
        builder.setTitle("委託確認");
        builder.setCancelable(false);
        builder.setPositiveButton(ACCInfo.getMessage("ORDER_OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitEnabled = true;
                // A blocked order state stops here after resetting the confirm state.
                if (TradeUtility.getInstance().isOrderBlocked()) {
                    resetConfirmState();
                    return;
                }
                if (!orderSent) {
                    orderSent = true;
                    if (orderSafety != null && orderSafety.hasRule(14)) {
                        startSafetyCheck();
                    } else if (tpParameters.getPasswordMode() == 1) {
                        String key = AppUtils.buildKey("HideTradeDialog", accountManager.getCurrentUser().getId());
                        if (PreferenceStore.read(activity, key) != null) {
                            byte[] password = PreferenceStore.read(activity,
                                    AppUtils.buildKey("TWPD", accountManager.getCurrentUser().getId()));
                            tradeInfo.setTradePassword(CryptoUtil.bytesToString(password));
                            executeOrder();
                        } else {
                            showTradePasswordDialog();
                        }
                    } else if (tpParameters.getConfirmMode() != 0) {
                        confirmWithPassword();
                    } else {
                        executeOrder();
                    }
                }
            }
        });
        // Cancel and Back both reset the confirm state and re-enable submit, since the dialog
        // cannot be cancelled by touching outside.
        builder.setNegativeButton(messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetConfirmState();
                submitEnabled = true;
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    resetConfirmState();
                    submitEnabled = true;
                }
                return false;
            }
        });
        // The dialog's colour follows leg two in spread mode and leg one otherwise.
        orderDialog = (ActionDialog) builder.create(true,
                (tradeInfo.getBs2().equals("") ? tradeInfo.getBs() : tradeInfo.getBs2()).trim().equals("B"));
        orderDialog.show();
    }

    /**
     * Shows the slots on the UI thread: limit label, months, month tags and sides; leg two runs
     * last, so in spread mode the background ends on leg two's side.
     */
    protected void refreshOrderUi() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (paused) {
                    return;
                }
                priceTypeButton.setText("限價");
                priceInput.setEnabled(true);
                priceSeekBar.setEnabled(true);
                monthView.setText(monthOrder.monthText);
                monthView.setTag(monthOrder.monthCode);
                // Checking a side button here fires the side listeners, which in spread mode may
                // mirror the other leg.
                if (monthOrder.bs.equals("B")) {
                    ((RadioButton) pageView.findViewById(R.id.f_rb_buy)).setChecked(true);
                    pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
                    priceSeekBar.setBsColor(1, BaseTrade.BACKGROUND_BUY);
                } else if (monthOrder.bs.equals("S")) {
                    ((RadioButton) pageView.findViewById(R.id.f_rb_sell)).setChecked(true);
                    pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
                    priceSeekBar.setBsColor(2, BaseTrade.BACKGROUND_SELL);
                }
                if (multiMode) {
                    monthView2.setText(monthOrder2.monthText);
                    monthView2.setTag(monthOrder2.monthCode);
                    if (monthOrder2.bs.equals("B")) {
                        ((RadioButton) pageView.findViewById(R.id.f_rb_buy2)).setChecked(true);
                        pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
                        priceSeekBar.setBsColor(1, BaseTrade.BACKGROUND_BUY);
                    } else if (monthOrder2.bs.equals("S")) {
                        ((RadioButton) pageView.findViewById(R.id.f_rb_sell2)).setChecked(true);
                        pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
                        priceSeekBar.setBsColor(2, BaseTrade.BACKGROUND_SELL);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The focus listener is removed so losing focus during teardown does not run
        // checkPriceEdit.
        priceInput.setOnFocusChangeListener(null);
    }

    /**
     * Subscribes the quote key on channel "P" and registers the listener once.
     */
    protected void publishSubscription(String key) {
        PublishTelegram.getInstance().subscribePush("P", key);
        if (!PushManager.getInstance().isRegistered(quoteHandlerListener)) {
            PushManager.getInstance().register(quoteHandlerListener);
        }
    }

    /**
     * Builds the confirm view: row colour, order text, account info, then the subclass hook.
     */
    protected View fillTradeView(View tempView, TradeInfo order) {
        styleOrderRow(tempView, order);
        String confirmMessage = buildConfirmText(order);
        fillAccountInfo(tempView, order);
        ((TextView) tempView.findViewById(R.id.TV_Data)).setText(confirmMessage);
        hookRow(tempView, order);
        return tempView;
    }

    /**
     * Hands the price rows to the handler as message 99 so updatePriceList runs on its thread.
     */
    @Override
    protected void postRows(ArrayList<String[]> vector_priceList) {
        Message msg = new Message();
        msg.what = 99;
        msg.obj = vector_priceList;
        handler.sendMessage(msg);
    }

    /**
     * Signs tradeInfo before sending; a signing failure clears orderSent and alerts, which makes
     * sendTradeTelegram take its failure branch.
     */
    public void sendOrder() {
        if (isReadOnly()) {
            return;
        }
        boolean needsCert = userInfo.getAccount().needsCert();
        if (accInfo.alwaysSign() || needsCert) {
            // With a sign format, the source text is built from it, given a trailing '\0' when the
            // io type is not 0, and signed with the stored certificate.
            if (tpParameters.getSignFormat() != null) {
                String source = buildSignSource(1, tpParameters.getSignFormat());
                tradeInfo.setCertSerial(CertUtil.getSerial(activity, accountId, getUserInfo().getId()));
                tradeInfo.setCertSubject(CertUtil.getSubject(activity, accountId, getUserInfo().getId()));
                tradeInfo.setCertId(CertHelper.getCertId(activity, accountId, userInfo.getId()));
                String text = tpParameters.getIoType() != 0 ? source + '\0' : source;
                String signText = SignHelper.buildSignText(tradeInfo, text);
                CertHelper.markUsed(activity, accountId, getUserInfo().getId());
                try {
                    tradeInfo.setSignature(CertUtil.sign(activity, accountId, getUserInfo().getId(), signText,
                            tpParameters.getSignMode() == 1));
                } catch (Exception e) {
                    orderSent = false;
                    showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
                }
            } else {
                // Without a sign format, an OrderData record is filled from the account and
                // tradeInfo and published as SignData.current, and SignData.build returns the
                // parts to sign.
                OrderData sendData = new OrderData();
                sendData.setBrokerId(userInfo.getAccount().getBrokerId());
                sendData.setBranchId(userInfo.getAccount().getBranchId());
                sendData.setAccountNo(userInfo.getAccount().getAccountNo());
                sendData.setUserId(userInfo.getId());
                sendData.setAccountType(userInfo.getAccount().getAccountType());
                sendData.setUserName(userInfo.getName());
                sendData.setProcType(1);

                // For account id "CSC" futures orders, the product code is translated through
                // fileLines when that file has arrived, and tradeInfo takes the translated code
                // too.
                if (accountId.equals("CSC") && (tradeInfo.getCallPut() == null || tradeInfo.getCallPut().equals(""))) {
                    if (fileLines != null) {
                        String mappedCode = mapProductCode(tradeInfo.getProductCode());
                        tradeInfo.setProductCode(mappedCode);
                        sendData.setProductCode(mappedCode);
                    } else {
                        sendData.setProductCode(tradeInfo.getProductCode());
                    }
                } else {
                    sendData.setProductCode(tradeInfo.getProductCode());
                }

                sendData.setIdCode(previousText);
                sendData.setModify(false);
                sendData.setBs(tradeInfo.getBs());
                sendData.setMonth(tradeInfo.getMonth());
                sendData.setCallPut(tradeInfo.getCallPut());
                sendData.setPriceCode(tradeInfo.getPriceCode());
                sendData.setBs2(tradeInfo.getBs2());
                sendData.setMonth2(tradeInfo.getMonth2());
                sendData.setPrice(tradeInfo.getPrice());
                sendData.setOrcnFlag(tradeInfo.getOrcnFlag());
                sendData.setPositionCode(tradeInfo.getPositionCode());
                sendData.setVolume(tradeInfo.getVolume());
                sendData.setOrderType(tradeInfo.getOrderType());
                sendData.setPositionText(getOtradeType());
                sendData.setOrderTime(NetworkUtil.formatNow("yyyyMMddHHmmss"));
                if (multiMode) {
                    sendData.setLegCount("2");
                }
                if (accountId.equals("TCS")) {
                    sendData.setSubAccount(userInfo.getAccount().getSubAccount());
                }
                if (accountId.equals("MLS")) {
                    if (multiMode) {
                        sendData.setSpread(true);
                    }
                    sendData.setPassword(userInfo.getPassword());
                }
                sendData.setSessionFlag(tradeInfo.sessionFlag);
                SignData.current = sendData;

                String[] signParts = SignData.build(getActivity(), accountId, "4", PropertyLoader.getTimeMargin());
                EncodeUtil encoder = new EncodeUtil();
                // Account id "DCN" sets io type 0, stores part 1 encoded as sign text and signs
                // part 0; other accounts rebuild part 0 with SignHelper before signing it.
                if (accountId.equals("DCN")) {
                    tpParameters.setIoType(0);
                    tradeInfo.setCertSerial(CertUtil.getSubject(activity, accountId, getUserInfo().getId()));
                    tradeInfo.setCertIssuer(CertUtil.getSerial(activity, accountId, getUserInfo().getId()));
                    tradeInfo.setCertSubject(CertUtil.getSubject(activity, accountId, getUserInfo().getId()));
                    tradeInfo.setCertId(CertHelper.getCertId(activity, accountId, userInfo.getId()));
                    tradeInfo.setSignText(encoder.encode(CryptoUtil.stringToBytes(signParts[1])));
                    CertHelper.markUsed(activity, accountId, getUserInfo().getId());
                    try {
                        tradeInfo.setSignature(CertUtil.sign(activity, accountId, getUserInfo().getId(), signParts[0],
                                tpParameters.getSignMode() == 1));
                    } catch (Exception e) {
                        orderSent = false;
                        showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
                    }
                } else {
                    tradeInfo.setCertSerial(CertUtil.getSerial(activity, accountId, getUserInfo().getId()));
                    tradeInfo.setCertSubject(CertUtil.getSubject(activity, accountId, getUserInfo().getId()));
                    tradeInfo.setCertId(CertHelper.getCertId(activity, accountId, userInfo.getId()));
                    signParts[0] = SignHelper.buildSignTextFromParts(tradeInfo, signParts);
                    CertHelper.markUsed(activity, accountId, getUserInfo().getId());
                    try {
                        tradeInfo.setSignature(CertUtil.sign(activity, accountId, getUserInfo().getId(), signParts[0],
                                tpParameters.getSignMode() == 1));
                    } catch (Exception e) {
                        orderSent = false;
                        showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
                    }
                }
            }
        } else if (tpParameters.getSignFormat() != null) {
            String source = buildSignSource(1, tpParameters.getSignFormat());
            tradeInfo.setSignText(SignHelper.encode(source));
        }
    }

    /**
     * The info button shows the time-in-force explanation.
     */
    protected void setupInfoButton() {
        ((ImageButton) pageView.findViewById(R.id.ib_info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = activity.getResources().getString(R.string.orcn_message_context);
                showAlert(msg);
            }
        });
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        // Stops quote pushes on channel "P" when the page is destroyed.
        PublishTelegram.getInstance().unsubscribe("P");
    }

    /**
     * Loads a prefilled order into the live page: clears the form, locks input and trade type,
     * sets the volume from index 10, and reselects the product and mode.
     */
    @Override
    protected void restoreFromArgs(String[] data) {
        resetForm();
        currentItem = null;
        accountLabels = data.clone();
        inputLocked = true;
        tradeLocked = true;
        quantityInput.setText(accountLabels[10]);

        if (PushManager.getInstance().isRegistered(quoteHandlerListener)) {
            PushManager.getInstance().unregister(quoteHandlerListener);
        }
        loadNamesAndCodes();
        selectProduct(0);

        if (inputLocked) {
            if (!accountLabels[3].equals("")) {
                multiMode = true;
                modeGroup.check(R.id.RB_MULT);
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                updateMonthLayout();
            } else {
                multiMode = false;
                modeGroup.check(R.id.RB_SINGLE);
                updateMonthLayout();
            }
            if (tradeLocked) {
                boolean found = false;
                for (RadioButton radioButton : radioButtons) {
                    // Only shown position buttons can match the prefilled tag at index 0;
                    // otherwise the first is checked.
                    if (radioButton.isShown() && radioButton.getTag().equals(accountLabels[0])) {
                        radioButton.setChecked(true);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    radioButtons[0].setChecked(true);
                }
            }
        }
    }

    /**
     * Sends the order telegram when orderSent is set and a volume is present; the volume is
     * cleared after the telegram is built, so a repeated call lands in the failure branch.
     */
    protected void sendTradeTelegram() {
        String accountNo = accountManager.getAccountByType(1).getAccountNo();
        boolean contains = tradeInfo.getAccountList().contains(accountNo);
        if (orderSent && !tradeInfo.getVolume().equals("")) {
            String telegram = OrderTelegram.buildFutureOrder(userInfo, tradeInfo, GlobalConfig.getDeviceId(),
                    DeviceInfo.imei, PropertyLoader.getTimeMargin(), "G:" + accountId);
            tradeInfo.setVolume("");
            noSelection = PublishTelegram.getInstance().sendTrade("p", "TP_SERVER", accInfo.getBrokerId(), telegram, this);
        } else {
            // The failure text names the account when the type-1 account is not in tradeInfo's
            // account list, else points at the certificate.
            if (!contains) {
                showAlert("下單程序失敗,下單帳號[" + accountNo + "]");
            } else {
                showAlert("下單程序失敗,請確認您的憑證是否正常!!");
            }
            resetConfirmState();
            hideProgress();
        }
    }

    /**
     * Shows buttons that open the order, deal and modify lists when the account enables them.
     */
    protected void setupAccountButtons() {
        if (accInfo.showFuncButtons()) {
            pageView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);
            pageView.findViewById(R.id.Btn_Account_entrust).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionDispatcher.from((IFunction) activity).dispatch("Btn_Fo_Account_entrust", "FOLIST");
                }
            });
            pageView.findViewById(R.id.Btn_Account_deal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionDispatcher.from((IFunction) activity).dispatch("Btn_Fo_Account_deal", "FOLIST");
                }
            });
            pageView.findViewById(R.id.Btn_Account_modify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionDispatcher.from((IFunction) activity).dispatch("Btn_Fo_Account_modify", "FOLIST");
                }
            });
        }
    }

    /**
     * Checks a limit price against the number pattern and the tick ladder, then posts message 9 to
     * submit; after-hours items first ask the server for the session, and both callbacks post
     * message 9.
     */
    @Override
    @SuppressLint("InflateParams")
    public void submitWithChecks() {
        // An old session result is cleared so the new query's result alone is used.
        queryResult = null;
        if (priceMode == 0) {
            if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                DialogHelper.createAlert(activity, ACCInfo.getMessage("FO_P_EMPTY")).show();
                return;
            }
            if (!checkPriceValid(isValidPrice(priceInput.getText().toString()))) {
                return;
            }
        }
        if (currentItem != null) {
            if (!Properties.getInstance().isSkipQuoteQuery && afterHoursEnabled) {
                showProgress("");
                querySession(currentItem, monthOrder.monthCode, "03", new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        hideProgress();
                        if (response.isSuccess()) {
                            String result = ParserTelegram.parseString(response.content);
                            if (!TextUtils.isEmpty(result)) {
                                queryResult = result.split(",");
                            }
                        } else {
                            showToastMessage(response.message);
                        }
                        handler.sendEmptyMessage(9);
                    }

                    @Override
                    public void onTimeout() {
                        hideProgress();
                        showToastMessage("查詢商品盤別逾時");
                        handler.sendEmptyMessage(9);
                    }
                });
            } else {
                handler.sendEmptyMessage(9);
            }
        } else if (currentItem == null) {
            showAlert("請選擇商品");
        }
    }

    /**
     * Applies the safety default time-in-force; without safety the current choice stays.
     */
    protected void restoreOrcn() {
        if (safetyEnabled) {
            restoreOrcnIndex(orderSafety.getDefaultOrcn());
        }
    }

    /**
     * Translates a product code through fileLines lines "key=value": with "A=B", code "A" becomes
     * "B"; an unmatched code is returned unchanged, and null alerts and returns null.
     */
    protected String mapProductCode(String customerId) {
        if (customerId == null) {
            showAlert(ACCInfo.getMessage("FO_NO_DATA"));
        } else {
            for (String data : fileLines) {
                if (data.substring(0, data.indexOf("=")).equals(customerId)) {
                    return data.substring(data.indexOf("=") + 1, data.length());
                }
            }
        }
        return customerId;
    }

    /**
     * Checks a price against the ladder and alerts when it is not on it.
     */
    protected boolean validatePrice(CharSequence price) {
        boolean ok = isValidPrice(price.toString());
        if (!ok) {
            showAlert(accInfo.formatMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }
        return ok;
    }

    /**
     * Fills the price with a default from the new quote, then updates currency, best five and the
     * seek bar; nothing happens without an item.
     */
    protected void fillPriceFields() {
        if (currentItem != null) {
            priceInput.setText(currentItem.deal);
            if (safetyEnabled) {
                if (currentItem != null) {
                    if (multiMode) {
                        String deal = currentItem.deal;
                        if (deal != null && !deal.equals("")) {
                            priceInput.setText(deal);
                        } else {
                            priceInput.setText(currentItem.yClose);
                        }
                    } else {
                        priceInput.setText(tradeUtility.getDefaultPrice(currentItem.deal, currentItem.buy,
                                currentItem.sell, currentItem.yClose, orderSafety));
                    }
                } else {
                    priceInput.setText("");
                }
            } else {
                fillDefaultPrice(priceInput, currentItem);
            }
            // A preset price from parameters wins once and is then cleared.
            if (tpParameters.getPresetPrice() != null && !tpParameters.getPresetPrice().equals("")) {
                priceInput.setText(tpParameters.getPresetPrice());
                tpParameters.setPresetPrice("");
            }
            updateCurrency();
            refreshBestFive();
            setupSeekBar(1);
            syncSeekBarText();
            // The watcher is removed before being added so repeated calls leave one copy attached.
            priceInput.removeTextChangedListener(amountWatcher);
            priceInput.addTextChangedListener(amountWatcher);
        }
    }

    /**
     * Appends a message by key, separated by a newline.
     */
    protected StringBuffer appendKey(StringBuffer sb, String key) {
        if (sb.length() > 0) {
            sb.append("\n");
        }
        sb.append(ACCInfo.getMessage(key));
        return sb;
    }

    /**
     * Checks ROD, IOC or FOK for 0, 1 or 2; other values leave the group as it is.
     */
    protected void restoreOrcnIndex(int index) {
        if (index == 0) {
            orcnGroup.check(R.id.f_rb_rod);
        } else if (index == 1) {
            orcnGroup.check(R.id.f_rb_ioc);
        } else if (index == 2) {
            orcnGroup.check(R.id.f_rb_fok);
        }
    }

    // Shows the settlement currency when the item's attribute flags mark it as foreign-currency.
    protected void updateCurrency() {
        // The currency label is skipped when the layout has none.
        TextView tv_curr = (TextView) pageView.findViewById(R.id.tv_curr);
        if (tv_curr != null) {
            if (currentItem != null && !TextUtils.isEmpty(currentItem.attribute)) {
                // The attribute is parsed as a decimal long and bit 0x400 selects currency
                // display; "1024" sets it and "1023" does not.
                if ((Long.parseLong(currentItem.attribute) & 0x400L) > 0L) {
                    String currencyCode = currentItem.currencyCode;
                    String currencyName = currentItem.currencyName;
                    // Missing currency fields leave the label as it was.
                    if (currencyCode == null || currencyName == null) {
                        return;
                    }
                    if (!currencyCode.equals("") && !currencyName.equals("")) {
                        tv_curr.setVisibility(View.VISIBLE);
                        tv_curr.setText("(" + currencyName + ")");
                        tv_curr.setTag(currencyCode);
                        showCurrency = true;
                    }
                } else if (tv_curr.getVisibility() == View.VISIBLE) {
                    tv_curr.setVisibility(View.GONE);
                    showCurrency = false;
                }
            }
        }
    }

    @Override
    public BaseTrade.PageOrderType getPageOrderType() {
        return BaseTrade.PageOrderType.Futures;
    }

    /**
     * Checks a limit price against the seek bar's ladder; empty, non-numeric or limit-marker text
     * passes here because other checks handle it.
     */
    protected boolean isValidPrice(String price) {
        if (currentItem == null) {
            return true;
        }
        if (price.equals("") || !price.matches("^[-]?\\d+(\\.\\d+)?$") || price.contains("漲停")
                || price.contains("跌停")) {
            return true;
        }
        if (priceSeekBar != null) {
            if (priceSeekBar.getLimitUpDown()) {
                if (priceSeekBar.upPrices != null && priceSeekBar.downPrices != null) {
                    // The ladder runs from the lowest down price through yesterday's close to the
                    // highest up price, down prices reversed into ascending order.
                    List priceList = new ArrayList<>();
                    for (int i = 0; i < priceSeekBar.downPrices.size(); i++) {
                        List downPrices = priceSeekBar.downPrices;
                        priceList.add(downPrices.get(downPrices.size() - 1 - i));
                    }
                    priceList.add(currentItem.yClose);
                    priceList.addAll(priceSeekBar.upPrices);
                    for (int i = 0; i < priceList.size(); i++) {
                        // With limit-up/down mode, prices compare as numbers, so "100.0" matches
                        // "100"; otherwise text must match exactly.
                        if (Double.parseDouble((String) priceList.get(i)) == Double.parseDouble(price)) {
                            return true;
                        }
                    }
                    return false;
                }
            } else {
                if (priceSeekBar.upPrices != null && priceSeekBar.downPrices != null) {
                    List priceList = new ArrayList<>();
                    for (int i = 0; i < priceSeekBar.downPrices.size(); i++) {
                        List downPrices = priceSeekBar.downPrices;
                        priceList.add(downPrices.get(downPrices.size() - 1 - i));
                    }
                    priceList.add(currentItem.yClose);
                    priceList.addAll(priceSeekBar.upPrices);
                    for (int i = 0; i < priceList.size(); i++) {
                        if (((String) priceList.get(i)).equals(price)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Saves price, volume, time-in-force, price type, months, side and mode; onCreate reads the
     * same keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedOrderPrice = priceInput.getText().toString();
        savedVolume = quantityInput.getText().toString();
        orcnIndex = getTimeInForceIndex();
        savedPriceType = priceMode;
        if (monthView != null) {
            saveMonthText = monthView.getText().toString();
            if (monthView.getTag() != null) {
                saveMonthTag = monthView.getTag().toString();
            }
        }
        if (monthView2 != null) {
            saveMonth2Text = monthView2.getText().toString();
            if (monthView2.getTag() != null) {
                saveMonth2Tag = monthView2.getTag().toString();
            }
        }

        outState.putString("IDCODE", previousText);
        outState.putInt("selectedProductIndex", selectedProductIndex);
        outState.putString("saveMonthText", monthView.getText().toString());
        outState.putInt("selectMonthIndex", selectMonthIndex);
        outState.putBoolean("ACCOUNTS", tradeLocked);
        outState.putString("savedOrderPrice", savedOrderPrice);
        outState.putInt("savedPriceType", priceMode);
        outState.putString("currentBSMode", bsMode);
        outState.putString("orderVolume", savedVolume);
        outState.putBoolean("isMult", multiMode);
        outState.putInt("ORCN", orcnIndex);
        outState.putString("saveMonthText", saveMonthText);
        outState.putString("saveMonthTag", saveMonthTag);
        outState.putString("saveMonth2Text", saveMonth2Text);
        outState.putString("saveMonth2Tag", saveMonth2Tag);
    }

    /**
     * Collects form errors as text; a missing side returns at once with only that message.
     */
    protected StringBuffer validateInput(View tempView) {
        StringBuffer sb = new StringBuffer();
        if (!multiMode) {
            if (!((RadioButton) tempView.findViewById(R.id.f_rb_buy)).isChecked()
                    && !((RadioButton) tempView.findViewById(R.id.f_rb_sell)).isChecked()) {
                return sb.append(ACCInfo.getMessage("FO_BS_W"));
            }
        } else {
            if (!((RadioButton) tempView.findViewById(R.id.f_rb_buy)).isChecked()
                    && !((RadioButton) tempView.findViewById(R.id.f_rb_sell)).isChecked()) {
                return sb.append(ACCInfo.getMessage("FO_BS_W"));
            }
            if (!((RadioButton) tempView.findViewById(R.id.f_rb_buy2)).isChecked()
                    && !((RadioButton) tempView.findViewById(R.id.f_rb_sell2)).isChecked()) {
                return sb.append(ACCInfo.getMessage("FO_BS_W"));
            }
        }
        if (productCode.equals("")) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(ACCInfo.getMessage("FUTURES_IDCODE_EMPTY"));
        }
        String price;
        // Limit markers resolve to the item's limit prices before checks, so they must not be used
        // without an item.
        if (priceInput.getText().toString().equals("漲停價")) {
            price = currentItem.upPrice;
        } else if (priceInput.getText().toString().equals("跌停價")) {
            price = currentItem.downPrice;
        } else {
            price = priceInput.getText().toString();
        }

        if (price.equals("")) {
            appendKey(sb, "FO_P_EMPTY");
        } else if (price.equals("市價")) {
            // Market text fails only when safety rule 18 blocks it.
            if (isRestricted(18)) {
                appendKey(sb, "ORDERSAFTY_FO_MARKET_PRICE_RESTRICT");
            }
        } else if (priceMode == 0) {
            if (!price.matches(PriceFormat.PATTERN)) {
                appendKey(sb, "FO_P_FORMAT_ERROR");
            } else if (!price.matches("^[-]?\\d+(\\.\\d+)?$")) {
                appendKey(sb, "FO_P_EMPTY");
            }
        }

        // The volume must parse as an int; below 1 is refused, and above 0 it is checked against
        // safety rule 17.
        String volume = ((TextView) tempView.findViewById(R.id.ET_VOL)).getText().toString();
        if (volume.equals("")) {
            appendKey(sb, "FO_Q_EMPTY");
        } else if (Integer.parseInt(volume) < 1) {
            appendKey(sb, "FO_Q_IS_ZERO");
        } else if (Integer.parseInt(volume) > 0) {
            if (isRestricted(17)) {
                appendMessage(sb, "ORDERSAFTY_UNIT_OVER_RESTRICT", orderSafety.getValue(17, "?"));
            }
        } else {
            appendKey(sb, "FO_Q_IS_ZERO");
        }
        return sb;
    }

    /**
     * After recreation, product selection waits until here so the views exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (restoringState) {
            loadNamesAndCodes();
            if (TextUtils.isEmpty(previousText)) {
                selectProduct(0);
            } else {
                selectProduct(selectedProductIndex);
            }
            restoringState = false;
        }
    }

    /**
     * In limit mode with an item, checks the typed price against the tick size; empty passes.
     */
    protected boolean checkPriceEdit() {
        if (priceMode == 0 && currentItem != null) {
            if (TextUtils.isEmpty(priceInput.getText().toString())) {
                return true;
            }
            return checkPriceTick(priceInput.getText().toString());
        }
        return false;
    }

    /**
     * Clears the quote view and the price rows.
     */
    protected void refreshAll() {
        clearQuoteView();
        clearPriceList();
    }

    /**
     * Signs and sends; an empty password aborts after signing, and the send button stays disabled
     * until resetConfirmState.
     */
    @Override
    public void executeOrder() {
        showProgress(ACCInfo.getMessage("ORDER_PROCESSING"));
        sendButton.setEnabled(false);
        sendOrder();
        if (userInfo.getPassword().equals("")) {
            ToastUtil.show(activity, ACCInfo.getMessage("O_USERPWD_W"));
            resetConfirmState();
            hideProgress();
            return;
        }
        sendTradeTelegram();
    }

    /**
     * Clears the form for a new product or after an order; the push listener is removed first so
     * no quote lands in the cleared views.
     */
    protected void resetForm() {
        if (PushManager.getInstance().isRegistered(quoteHandlerListener)) {
            PushManager.getInstance().unregister(quoteHandlerListener);
        }
        selectPriceType(0);
        setTimeInForce(0);
        currentItem = null;
        // Account id "TCB" keeps an empty slot so later code can read its fields.
        if (accountId.equals("TCB")) {
            monthOrder = new OrderSlot();
        } else {
            monthOrder = null;
        }
        monthView.setText("");
        monthView.setTag("");
        priceInput.setText("");
        if (multiMode) {
            monthView2.setText("");
            monthView2.setTag("");
        }
        // With safety on, time-in-force and volume take safety defaults; otherwise ROD and "1".
        if (safetyEnabled) {
            restoreOrcn();
            otradeGroup.check(R.id.f_rb_otrade1);
            quantityInput.setText(orderSafety.getDefaultVolume());
        } else {
            otradeGroup.check(R.id.f_rb_otrade1);
            ((RadioButton) pageView.findViewById(R.id.f_rb_rod)).setChecked(true);
            quantityInput.setText("1");
        }
        // Side listeners are detached while groups are cleared so they do not change bsMode or
        // colours.
        bsGroup.setOnCheckedChangeListener(null);
        bsGroup.clearCheck();
        bsGroup.setOnCheckedChangeListener(bsChange);

        ((RadioButton) pageView.findViewById(R.id.f_rb_buy)).setTextColor(0xFFA3AEB2);
        ((RadioButton) pageView.findViewById(R.id.f_rb_sell)).setTextColor(0xFFA3AEB2);
        if (bsGroup2 != null) {
            bsGroup2.setOnCheckedChangeListener(null);
            bsGroup2.clearCheck();
            bsGroup2.setOnCheckedChangeListener(bsChange2);

            ((RadioButton) pageView.findViewById(R.id.f_rb_buy2)).setTextColor(0xFFA3AEB2);
            ((RadioButton) pageView.findViewById(R.id.f_rb_sell2)).setTextColor(0xFFA3AEB2);
        }
        pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_NONE));
        if (priceSeekBar != null) {
            priceSeekBar.setBsColor(0, BaseTrade.BACKGROUND_NONE);
        }
        refreshAll();
        resetSessionOptions();
        setLimitStateEnabled(true);
    }

    /**
     * Market text resets the bar; other text moves the bar to that price.
     */
    @Override
    public void syncSeekBarText() {
        if (priceSeekBar != null) {
            String userInput = priceInput.getText().toString();
            if (userInput.contains("市價")) {
                priceSeekBar.reset();
            } else {
                priceSeekBar.setPrice(userInput);
            }
        }
    }

    /**
     * Builds the confirm text one line per field; single mode labels the price by side, and the
     * line with currency has no trailing newline.
     */
    protected String buildConfirmText(TradeInfo order) {
        StringBuilder sb = new StringBuilder();
        fillLabels(headerView);
        if (!multiMode) {
            sb.append("商品：").append(order.getProductName()).append('\n');
            sb.append("月份：").append(order.getMonthText()).append('\n');
            sb.append("買賣：").append(order.getBsText()).append('\n');
            sb.append("條件：").append(order.getOrcnText()).append('\n');
            sb.append("倉別：").append(order.getPositionText()).append('\n');
            sb.append("數量：").append(order.getVolume()).append("　口").append('\n');
            if (showCurrency) {
                if (tradeInfo.getBs().trim().equals("B")) {
                    sb.append("買價：").append(order.getPriceText())
                            .append("(").append(currentItem.currencyName).append(")");
                } else {
                    sb.append("賣價：").append(order.getPriceText())
                            .append("(").append(currentItem.currencyName).append(")");
                }
            } else if (tradeInfo.getBs().trim().equals("B")) {
                sb.append("買價：").append(order.getPriceText()).append('\n');
            } else {
                sb.append("賣價：").append(order.getPriceText()).append('\n');
            }
        } else {
            sb.append("商品：").append(order.getProductName()).append('\n');
            sb.append("月份：").append(order.getMonthText()).append(" 及 ")
                    .append(order.getMonth2Text()).append('\n');
            sb.append("買賣：").append(order.getBsText()).append(" / ")
                    .append(order.getBs2Text()).append('\n');
            sb.append("條件：").append(order.getOrcnText()).append('\n');
            sb.append("倉別：").append(order.getPositionText()).append('\n');
            sb.append("數量：").append(order.getVolume()).append("　口").append('\n');
            if (showCurrency) {
                sb.append("價格：").append(order.getPriceText())
                        .append("(").append(currentItem.currencyName).append(")");
            } else {
                sb.append("價格：").append(order.getPriceText());
            }
        }
        return sb.toString();
    }

    /**
     * Builds the order from the form: sides, months, product, time-in-force, position, price code
     * and price, volume, currency and session.
     */
    protected TradeInfo collectTradeInfo(View tempView) {
        TradeInfo order = new TradeInfo();
        // In single mode, sides and months are filled only when a side is checked; submitOrder
        // then catches the empty side.
        if (!multiMode) {
            if (((RadioButton) tempView.findViewById(R.id.f_rb_buy)).isChecked()
                    || ((RadioButton) tempView.findViewById(R.id.f_rb_sell)).isChecked()) {
                String buttonStr = "";
                String bs = "";
                if (((RadioButton) tempView.findViewById(R.id.f_rb_buy)).isChecked()) {
                    buttonStr = ((RadioButton) tempView.findViewById(R.id.f_rb_buy)).getText().toString();
                    bs = "B";
                } else if (((RadioButton) tempView.findViewById(R.id.f_rb_sell)).isChecked()) {
                    buttonStr = ((RadioButton) tempView.findViewById(R.id.f_rb_sell)).getText().toString();
                    bs = "S";
                }
                order.setBs(bs);
                order.setBsText(buttonStr);
                order.setMonth(monthView.getText().toString());
                order.setMonthText(order.getMonth());
                order.setProductCode(productCode);
            }
            order.setOrcnFlag(getTimeInForceFlag());
        } else {
            String buttonStr = "";
            String bs1 = "";
            String buttonStr2 = "";
            String bs2 = "";
            if (((RadioButton) tempView.findViewById(R.id.f_rb_buy)).isChecked()) {
                buttonStr = ((RadioButton) tempView.findViewById(R.id.f_rb_buy)).getText().toString();
                bs1 = "B";
            } else if (((RadioButton) tempView.findViewById(R.id.f_rb_sell)).isChecked()) {
                buttonStr = ((RadioButton) tempView.findViewById(R.id.f_rb_sell)).getText().toString();
                bs1 = "S";
            }
            if (((RadioButton) tempView.findViewById(R.id.f_rb_buy2)).isChecked()) {
                buttonStr2 = ((RadioButton) tempView.findViewById(R.id.f_rb_buy2)).getText().toString();
                bs2 = "B";
            } else if (((RadioButton) tempView.findViewById(R.id.f_rb_sell2)).isChecked()) {
                buttonStr2 = ((RadioButton) tempView.findViewById(R.id.f_rb_sell2)).getText().toString();
                bs2 = "S";
            }
            order.setBs(bs1);
            order.setBsText(buttonStr);
            order.setBs2(bs2);
            order.setBs2Text(buttonStr2);
            order.setMonth(monthView.getText().toString());
            order.setMonthText(order.getMonth());
            order.setMonth2(monthView2.getText().toString());
            order.setMonth2Text(order.getMonth2());
            order.setProductCode(productCode);
            order.setOrcnFlag(getTimeInForceFlag());
        }
        // A position code failure is logged and the order keeps no position code.
        try {
            order.setPositionCode(tradeSetup.getPositionCode(otradeGroup));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String price;
        if (priceInput.getText().toString().equals("漲停價")) {
            price = currentItem.upPrice;
        } else if (priceInput.getText().toString().equals("跌停價")) {
            price = currentItem.downPrice;
        } else {
            price = priceInput.getText().toString();
        }
        // Market is sent as price code "M" and range market as "N"; numbers are both price code
        // and price.
        if (!price.equals("")) {
            if (price.equals("市價")) {
                order.setPriceCode("M");
            } else if (price.equals("範圍市價")) {
                order.setPriceCode("N");
            } else {
                try {
                    // An all-zero price such as "00.00" is sent as "0".
                    if (price.matches("^[0]+(\\.[0]+)?$")) {
                        price = "0";
                    }
                    order.setPriceCode(price);
                    order.setPrice(price);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        String volume = ((TextView) tempView.findViewById(R.id.ET_VOL)).getText().toString();
        // The volume is re-parsed so "007" becomes "7"; an empty or non-positive volume leaves it
        // unset.
        if (!volume.equals("") && Integer.parseInt(volume) > 0) {
            order.setVolume(String.valueOf(Integer.parseInt(volume)));
        }

        if (showCurrency) {
            TextView tv_curr = (TextView) tempView.findViewById(R.id.tv_curr);
            if (tv_curr != null && tv_curr.getTag() != null) {
                order.currency = (String) tv_curr.getTag();
            }
        }
        order.setNote(extraInput.getText().toString());
        order.setProductName(productName);
        order.setOrcnText(getTimeInForceText());
        order.setPositionText(getOtradeType());
        order.setPriceText(price);
        // An after-hours item with the after-hours option checked is sent with session flag "1".
        if (afterHoursEnabled) {
            RadioGroup trading_time_radiogroup = (RadioGroup) tempView.findViewById(R.id.fo_trading_time_radiogroup);
            if (trading_time_radiogroup != null
                    && trading_time_radiogroup.getCheckedRadioButtonId() == R.id.fo_trading_time_afterhours) {
                order.sessionFlag = "1";
            }
        }
        applyExtraFields(tempView, order);
        return order;
    }

    /**
     * The trading-time options start hidden; ShowTitleTask shows them for after-hours products.
     */
    @Override
    public void initOrderViews() {
        super.initOrderViews();
        showTradingTimeOptions(pageView, false);
    }

    /**
     * Names the product and month in the illiquid-product warning; spread orders name leg two's
     * month.
     */
    protected String buildWarningText(TradeInfo order) {
        String single = order.getProductName() + order.getMonthText();
        String text = "親愛的客戶您好\n提醒您 "
                + (multiMode ? order.getProductName() + order.getMonth2Text() : single)
                + " 為冷門商品，若下市價單可能因流動性不足，而增加交易風險。\n";
        return text + "請問是否繼續完成本次下單?";
    }

    /**
     * Applies a prefilled order once and then drops it: volume from index 10, leg one side from 6,
     * leg two side from 7, which also switches to spread mode.
     */
    public void restorePendingOrder() {
        inputLocked = false;
        if (accountLabels == null) {
            return;
        }
        if (!TextUtils.isEmpty(accountLabels[10])) {
            quantityInput.setText(accountLabels[10]);
        }
        if (!TextUtils.isEmpty(accountLabels[6])) {
            if (accountLabels[6].equals("B")) {
                ((RadioButton) pageView.findViewById(R.id.f_rb_buy)).setChecked(true);
                pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
            } else if (accountLabels[6].equals("S")) {
                ((RadioButton) pageView.findViewById(R.id.f_rb_sell)).setChecked(true);
                pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
            }
        } else if (accountLabels[6].equals("")) {
            bsGroup.setOnCheckedChangeListener(null);
            bsGroup.clearCheck();
            bsGroup.setOnCheckedChangeListener(bsChange);
            pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_NONE));
            priceSeekBar.setBsColor(0, BaseTrade.BACKGROUND_NONE);
        }
        if (!TextUtils.isEmpty(accountLabels[7])) {
            multiMode = true;
            ((RadioGroup) pageView.findViewById(R.id.SRG_MODE)).check(R.id.RB_MULT);
            if (accountLabels[7].equals("B")) {
                ((RadioButton) pageView.findViewById(R.id.f_rb_buy2)).setChecked(true);
                pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
            } else if (accountLabels[7].equals("S")) {
                ((RadioButton) pageView.findViewById(R.id.f_rb_sell2)).setChecked(true);
                pageView.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
            }
        } else if (accountLabels[6].equals("") && accountLabels[7].equals("")) {
            bsGroup2.setOnCheckedChangeListener(null);
            bsGroup2.clearCheck();
            bsGroup2.setOnCheckedChangeListener(bsChange2);
        }
        accountLabels = null;
    }

    protected String getOtradeType() {
        return tradeSetup.getPositionText(otradeGroup);
    }

    /**
     * Requests the "FUT" file; its reply arrives through onResponse as GETFILE and fills
     * fileLines.
     */
    protected void requestStockList() {
        String publishData = RequestBuilder.getInstance().getFileRequest("FUT", "00000000000000", "", "");
        noSelection = PublishTelegram.getInstance().send("S", publishData, this);
    }

    /**
     * Requests the "POPU_F" file; fileRequested routes its reply into rangeMap.
     */
    protected void requestPopularList() {
        String publishData = RequestBuilder.getInstance().getFileRequest("POPU_F", "00000000000000", "", "");
        noSelection = PublishTelegram.getInstance().send("S", publishData, this);
    }

    /**
     * Reacts to channel state: state 0 marks "S" or "P" ready, and when both are ready the product
     * is selected again on the UI thread; state 1 on either clears both flags.
     */
    @Override
    protected void onStatusChanged(TelegramEvent event) {
        if (restoringState) {
            return;
        }
        int state = event.state;
        if (state == 0) {
            if (event.channel.equals("S")) {
                // A reconnect of "S" sets pendingRefresh so the next quote restores inputs instead
                // of defaults.
                pendingRefresh = true;
                syncReady = true;
            } else if (event.channel.equals("P")) {
                pushReady = true;
                boolean connected = PushManager.getInstance().isConnected("S");
                // A connected "P" re-subscribes at once when an item is loaded, has no message,
                // and "S" is connected.
                if (currentItem != null && TextUtils.isEmpty(currentItem.message) && connected) {
                    handler.sendEmptyMessage(8);
                }
            }
            if (syncReady && pushReady) {
                if (TextUtils.isEmpty(previousText)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            selectProduct(0);
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            selectProduct(selectedProductIndex);
                        }
                    });
                }
                syncReady = false;
                pushReady = false;
            }
        } else if (state == 1 && (event.channel.equals("S") || event.channel.equals("P"))) {
            syncReady = false;
            pushReady = false;
        }
    }

    /**
     * Builds the quote key from product and month codes: product "AB" with month "01" gives
     * "AB01"; a spread with "01" and "02" gives "AB01/02", while codes of length 3 repeat the
     * product, "AB012/AB013"; after-hours adds a leading '*'.
     */
    protected String buildProductKey() {
        StringBuffer key = new StringBuffer();
        key.append(productCode);
        key.append(monthOrder.monthCode);
        if (multiMode) {
            if (monthOrder2 != null && !TextUtils.isEmpty(monthOrder2.monthCode)) {
                key.append("/");
                if (monthOrder.monthCode.length() != 3 && monthOrder2.monthCode.length() != 3) {
                    key.append(monthOrder2.monthCode);
                } else {
                    key.append(productCode);
                    key.append(monthOrder2.monthCode);
                }
            }
        }
        if (afterHoursEnabled) {
            key.insert(0, "*");
        }
        return key.toString();
    }

    /**
     * Flag sent with the order: ROD is empty, FOK "1" and IOC "2", unlike the saved index where
     * IOC is 1 and FOK 2.
     */
    protected String getTimeInForceFlag() {
        String timeInForce = "";
        if (orcnGroup.getCheckedRadioButtonId() != R.id.f_rb_rod) {
            if (orcnGroup.getCheckedRadioButtonId() == R.id.f_rb_fok) {
                timeInForce = "1";
            } else if (orcnGroup.getCheckedRadioButtonId() == R.id.f_rb_ioc) {
                timeInForce = "2";
            }
        }
        return timeInForce;
    }

    /**
     * Index saved across recreation: ROD 0, IOC 1, FOK 2.
     */
    protected int getTimeInForceIndex() {
        int timeInForceValue = 0;
        if (orcnGroup.getCheckedRadioButtonId() != R.id.f_rb_rod) {
            if (orcnGroup.getCheckedRadioButtonId() == R.id.f_rb_ioc) {
                timeInForceValue = 1;
            } else if (orcnGroup.getCheckedRadioButtonId() == R.id.f_rb_fok) {
                timeInForceValue = 2;
            }
        }
        return timeInForceValue;
    }

    /**
     * Text shown on the confirm view, empty when no option is checked.
     */
    protected String getTimeInForceText() {
        return orcnGroup.getCheckedRadioButtonId() == R.id.f_rb_rod ? "ROD"
                : orcnGroup.getCheckedRadioButtonId() == R.id.f_rb_ioc ? "IOC"
                : orcnGroup.getCheckedRadioButtonId() == R.id.f_rb_fok ? "FOK" : "";
    }

    protected UserInfo getUserInfo() {
        return accountManager.getCurrentUser();
    }

    /**
     * Requests the quote for a key; message 10 clears the old quote first, and the key is kept in
     * previousText for restoration and saving.
     */
    public void loadProduct(String code) {
        if (PushManager.getInstance().isRegistered(quoteHandlerListener)) {
            PushManager.getInstance().unregister(quoteHandlerListener);
        }
        handler.sendEmptyMessage(10);
        PublishTelegram telegram = PublishTelegram.getInstance();
        // noSelection holds the serial of the latest request, so an earlier range reply is treated
        // as stale.
        noSelection = telegram.send(telegram.getServerType(code, true),
                RequestBuilder.getInstance().getStockRequest(code), this);
        previousText = code;
    }

    /**
     * Requests up to 100 items of the product's months; the reply builds the single and spread
     * month lists and applies one month.
     */
    protected void requestStkRange() {
        String publishData = RequestBuilder.getInstance().getStockRangeRequest(productCode, "01234abcgovBDIRSUZ", 0, 100);

        TelegramCallback tc = new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                AppLog.log("************ getStkRange() Callback******************");
                if (paused) {
                    return;
                }
                // A reply whose serial differs from the latest request is dropped.
                if (response.serialNo != noSelection) {
                    hideProgress();
                    return;
                }
                if (response.isSuccess()) {
                    ArrayList<STKItem> data = (ArrayList<STKItem>) ParserTelegram
                            .parse(ParserTelegram.ParserType.QUERY, PropertyLoader.decodeContent(response.content)).items;

                    hideProgress();
                    dateItems = new ArrayList<DateItem>();
                    dateItems2 = new ArrayList<DateItem>();
                    if (stkItems == null) {
                        stkItems = new ArrayList<STKItem>();
                    } else {
                        stkItems.clear();
                    }
                    int iCnt;
                    int singleCnt = 0;
                    int multiCnt = 0;
                    for (iCnt = 0; iCnt < data.size(); iCnt++) {
                        // Items of market type "05" and codes starting with '*' are not listed as months.
                        if (!TextUtils.isEmpty(data.get(iCnt).marketType) && "05".equals(data.get(iCnt).marketType)) {
                            continue;
                        }
                        if (data.get(iCnt).code.startsWith("*")) {
                            continue;
                        }
                        DateItem tempItem = new DateItem();
                        tempItem.deal = data.get(iCnt).deal;
                        tempItem.yClose = data.get(iCnt).yClose;
                        // Spread codes strip the product from each leg, "ABx/ABy" becomes "x/y";
                        // single codes strip it from the front; replaceFirst reads productCode as
                        // a regular expression.
                        if (data.get(iCnt).code.indexOf("/") > 0) {
                            String[] parts = data.get(iCnt).code.split("/");
                            tempItem.code = parts[0].replaceFirst(productCode, "") + "/"
                                    + parts[1].replaceFirst(productCode, "");
                            String[] legCodes = tempItem.code.split("/");
                            tempItem.date = tradeUtility.toMonthText(legCodes[0]);
                            tempItem.date2 = tradeUtility.toMonthText(legCodes[1]);
                            dateItems2.add(multiCnt, tempItem);
                            multiCnt++;
                        } else {
                            tempItem.code = data.get(iCnt).code.replaceFirst(productCode, "");
                            tempItem.date = tradeUtility.toMonthText(tempItem.code);
                            dateItems.add(singleCnt, tempItem);
                            singleCnt++;
                        }
                        stkItems.add(data.get(iCnt));
                    }
                    int index = 0;
                    // A prefilled order must find its month text (and leg-two text) in the new
                    // lists, otherwise index stays -1 and applyMonthSelection drops the prefill.
                    if (inputLocked) {
                        index = -1;
                        if (!accountLabels[3].equals("")) {
                            for (iCnt = 0; iCnt < dateItems2.size(); iCnt++) {
                                if (accountLabels[2].equals(dateItems2.get(iCnt).date)
                                        && accountLabels[3].equals(dateItems2.get(iCnt).date2)) {
                                    index = iCnt;
                                    multiMode = true;
                                    accountLabels[2] = "";
                                    accountLabels[3] = "";
                                    break;
                                }
                            }
                        } else if (!accountLabels[2].equals("")) {
                            for (iCnt = 0; iCnt < dateItems.size(); iCnt++) {
                                if (accountLabels[2].equals(dateItems.get(iCnt).date)) {
                                    index = iCnt;
                                    multiMode = false;
                                    accountLabels[2] = "";
                                    break;
                                }
                            }
                        }
                    } else if (restoringState || pendingRefresh) {
                        if (!multiMode) {
                            index = selectMonthIndex;
                        } else {
                            String dateStr;
                            if (previousText.startsWith("*")) {
                                dateStr = previousText.substring(1);
                            } else {
                                dateStr = previousText;
                            }
                            if (dateStr.contains("/")) {
                                String[] temp = dateStr.replace(productCode, "").split("/");
                                String date1 = tradeUtility.toMonthText(temp[0]);
                                String date2 = tradeUtility.toMonthText(temp[1]);
                                for (iCnt = 0; iCnt < dateItems2.size(); iCnt++) {
                                    if (date1.equals(dateItems2.get(iCnt).date)
                                            && date2.equals(dateItems2.get(iCnt).date2)) {
                                        index = iCnt;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    applyMonthSelection(index);
                } else {
                    hideProgress();
                }
            }

            @Override
            public void onTimeout() {
                hideProgress();
                ToastUtil.show(activity, "callbackTimeout !! ");
            }
        };
        // A negative serial shows a toast with the value.
        noSelection = PublishTelegram.getInstance().send("S", publishData, tc);
        if (noSelection < 0) {
            ToastUtil.show(activity, "stockPackageNo : " + noSelection);
        }
    }

    /**
     * Hook run after the mode switches.
     */
    protected void onModeChanged() {
    }

    @Override
    public int getPageId() {
        return 1;
    }

    /**
     * Hook run while the view is built, before the info button.
     */
    protected void onSetupExtras() {
    }

    /** Message 13: the extras of the form are redrawn for the current item (its currency label). */
    protected void refreshExtra() {
        // The currency label is redrawn from currentItem.
        updateCurrency();
    }

    @SuppressLint("InflateParams")
    protected void onPostOrder() {
    }

    /**
     * Extra confirm-view hook; the result is not read here.
     */
    @Override
    protected boolean hookRow(View view, TradeInfo order) {
        return false;
    }

    /**
     * Rows of contract months with buy and sell buttons, plus a second pair in spread mode; taps
     * write the chosen month and side into monthOrder and monthOrder2, and recorded buttons let a
     * tap enable or disable other rows.
     */
    protected class DateListAdapter extends BaseAdapter {
        private DateItem selectedBuy;
        private DateItem selectedSell;
        private boolean initialized = false;
        private ArrayList<Button> buyButtons = new ArrayList<Button>();
        private ArrayList<Button> sellButtons = new ArrayList<Button>();
        private ArrayList<Button> buy2Buttons = new ArrayList<Button>();
        private ArrayList<Button> sell2Buttons = new ArrayList<Button>();
        private ArrayList<DateItem> items;
        private LayoutInflater layoutInflater;

        public DateListAdapter(Activity activity, ArrayList<DateItem> items) {
            this.items = items;
            layoutInflater = LayoutInflater.from(activity);
        }

        /**
         * Single mode: clears the buttons' selection and colours so one row stays chosen.
         */
        private void clearSelections() {
            for (int i = 0; i < buyButtons.size(); i++) {
                buyButtons.get(i).setSelected(false);
                buyButtons.get(i).setTextColor(activity.getResources().getColor(R.color.Red_dark));
            }
            for (int i = 0; i < sellButtons.size(); i++) {
                sellButtons.get(i).setSelected(false);
                sellButtons.get(i).setTextColor(activity.getResources().getColor(R.color.Green_dark));
            }
            selectedBuy = null;
            selectedSell = null;
        }

        /**
         * Disables a list and clears its selection.
         */
        private void disableButtons(ArrayList<Button> buttons) {
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(i).setSelected(false);
                buttons.get(i).setEnabled(false);
            }
        }

        /**
         * Re-enables a list, buy buttons red and sell buttons green.
         */
        private void enableButtons(ArrayList<Button> buttons, boolean isBuy) {
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(i).setEnabled(true);
                buttons.get(i).setSelected(false);
                if (isBuy) {
                    buttons.get(i).setTextColor(activity.getResources().getColor(R.color.Red_dark));
                } else {
                    buttons.get(i).setTextColor(activity.getResources().getColor(R.color.Green_dark));
                }
            }
        }

        /**
         * Leg one's first tap: buying keeps only that row's buy button, disables leg-one sells,
         * and while leg two is unchosen leaves only leg-two sells of later rows, so buying row 1
         * leaves sells on rows 2 and up.
         */
        private void applyBuySelection(int position, String bs) {
            if (multiMode && !row1Free) {
                row1Free = true;
                if (bs.equals("B")) {
                    selectOnly(buyButtons, position);
                    disableButtons(sellButtons);
                    if (!row2Free) {
                        disableButtons(buy2Buttons);
                        for (int i = 0; i < sell2Buttons.size(); i++) {
                            if (i <= position) {
                                sell2Buttons.get(i).setSelected(false);
                                sell2Buttons.get(i).setEnabled(false);
                            }
                        }
                    }
                }
                // Selling leg one does the reverse, leaving leg-two buys of later rows.
                if (bs.equals("S")) {
                    selectOnly(sellButtons, position);
                    disableButtons(buyButtons);
                    if (!row2Free) {
                        disableButtons(sell2Buttons);
                        for (int i = 0; i < buy2Buttons.size(); i++) {
                            if (i <= position) {
                                buy2Buttons.get(i).setSelected(false);
                                buy2Buttons.get(i).setEnabled(false);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Leg two's first tap: buying disables leg-two sells and, while leg one is unchosen,
         * leaves only leg-one sells of earlier rows, so buying row 2 leaves sells on rows 0 and 1.
         */
        private void applySellSelection(int position, String bs) {
            if (multiMode && !row2Free) {
                row2Free = true;
                if (bs.equals("B")) {
                    selectOnly(buy2Buttons, position);
                    disableButtons(sell2Buttons);
                    if (!row1Free) {
                        disableButtons(buyButtons);
                        for (int i = 0; i < sellButtons.size(); i++) {
                            if (i >= position) {
                                sellButtons.get(i).setSelected(false);
                                sellButtons.get(i).setEnabled(false);
                            }
                        }
                    }
                }
                if (bs.equals("S")) {
                    selectOnly(sell2Buttons, position);
                    disableButtons(buy2Buttons);
                    if (!row1Free) {
                        disableButtons(sellButtons);
                        for (int i = 0; i < buyButtons.size(); i++) {
                            if (i >= position) {
                                buyButtons.get(i).setSelected(false);
                                buyButtons.get(i).setEnabled(false);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Enables and selects one position and disables the rest.
         */
        private void selectOnly(ArrayList<Button> buttons, int position) {
            for (int i = 0; i < buttons.size(); i++) {
                if (position == i) {
                    buttons.get(i).setEnabled(true);
                    buttons.get(i).setSelected(true);
                } else {
                    buttons.get(i).setSelected(false);
                    buttons.get(i).setEnabled(false);
                }
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        /**
         * Binds a row; new rows record their buttons by position, and in spread mode every bind
         * before a choice re-enables all rows.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ItemHolder holder;
            if (view == null) {
                // Spread mode uses the four-button row layout.
                if (multiMode) {
                    view = layoutInflater.inflate(R.layout.fo_future_date_item2, parent, false);
                } else {
                    view = layoutInflater.inflate(R.layout.fo_future_date_item, parent, false);
                }
                holder = new ItemHolder();
                holder.dateText = (TextView) view.findViewById(R.id.fo_item_date);
                holder.dealText = (TextView) view.findViewById(R.id.fo_item_deal);
                holder.buyButton = (Button) view.findViewById(R.id.f_item_rb_buy);
                holder.sellButton = (Button) view.findViewById(R.id.f_item_rb_sell);
                holder.buyButton.setTextColor(activity.getResources().getColor(R.color.Red_dark));
                holder.sellButton.setTextColor(activity.getResources().getColor(R.color.Green_dark));
                if (multiMode) {
                    holder.buy2Button = (Button) view.findViewById(R.id.f_item_rb_buy2);
                    holder.sell2Button = (Button) view.findViewById(R.id.f_item_rb_sell2);
                    holder.buyButton.setEnabled(false);
                    holder.sellButton.setEnabled(false);
                    holder.buy2Button.setEnabled(false);
                    holder.sell2Button.setEnabled(false);
                    if (initialized) {
                        holder.buyButton.setEnabled(true);
                        holder.sellButton.setEnabled(true);
                        holder.buy2Button.setEnabled(true);
                        holder.sell2Button.setEnabled(true);
                        row1Free = false;
                        row2Free = false;
                    }
                }
                view.setTag(holder);

                // Each button's id is set to its row position so the click handlers can find their
                // row with getId(). Buttons are recorded only when a row is first inflated.
                // add(position, ...) needs rows bound in order 0, 1, 2, ..., because a position
                // past the list's current size throws IndexOutOfBoundsException. Views passed back
                // in as convertView take their new row's position below.
                if (buyButtons.size() < items.size()) {
                    holder.buyButton.setId(position);
                    buyButtons.add(position, holder.buyButton);
                }
                if (sellButtons.size() < items.size()) {
                    holder.sellButton.setId(position);
                    sellButtons.add(position, holder.sellButton);
                }
                if (multiMode) {
                    if (buy2Buttons.size() < items.size()) {
                        holder.buy2Button.setId(position);
                        buy2Buttons.add(position, holder.buy2Button);
                    }
                    if (sell2Buttons.size() < items.size()) {
                        holder.sell2Button.setId(position);
                        sell2Buttons.add(position, holder.sell2Button);
                    }
                }
            } else {
                holder = (ItemHolder) view.getTag();
                holder.buyButton.setId(position);
                holder.sellButton.setId(position);
                if (multiMode) {
                    holder.buy2Button.setId(position);
                    holder.sell2Button.setId(position);
                }
            }
            // The deal is shown red above yesterday's close, green below, white when equal.
            holder.dateText.setText(items.get(position).date);
            holder.dealText.setText(formatEmptyAsDash(items.get(position).deal));
            if (items.get(position).deal != null && !items.get(position).deal.equals("")) {
                String upDown = tradeUtility.calc("-", items.get(position).deal, items.get(position).yClose);
                if (Double.parseDouble(upDown) > 0.0) {
                    holder.dealText.setTextColor(Color.RED);
                } else if (Double.parseDouble(upDown) < 0.0) {
                    holder.dealText.setTextColor(Color.GREEN);
                } else {
                    holder.dealText.setTextColor(Color.WHITE);
                }
            }
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (!multiMode) {
                        clearSelections();
                    }
                    v.setSelected(true);
                    ((Button) v).setTextColor(Color.WHITE);
                    if (monthOrder == null) {
                        monthOrder = new OrderSlot();
                    }
                    selectedBuy = items.get(id);
                    fillOrderSlot(monthOrder, id, selectedBuy.code, selectedBuy.date, "B");
                    applyBuySelection(id, "B");
                }
            });
            holder.sellButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (!multiMode) {
                        clearSelections();
                    }
                    v.setSelected(true);
                    ((Button) v).setTextColor(Color.WHITE);
                    if (monthOrder == null) {
                        monthOrder = new OrderSlot();
                    }
                    selectedBuy = items.get(id);
                    fillOrderSlot(monthOrder, id, selectedBuy.code, selectedBuy.date, "S");
                    applyBuySelection(id, "S");
                }
            });
            if (multiMode) {
                holder.buy2Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        v.setSelected(true);
                        ((Button) v).setTextColor(Color.WHITE);
                        if (monthOrder2 == null) {
                            monthOrder2 = new OrderSlot();
                        }
                        selectedSell = items.get(id);
                        fillOrderSlot(monthOrder2, v.getId(), selectedSell.code, selectedSell.date, "B");
                        applySellSelection(id, "B");
                    }
                });
                holder.sell2Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        v.setSelected(true);
                        ((Button) v).setTextColor(Color.WHITE);
                        if (monthOrder2 == null) {
                            monthOrder2 = new OrderSlot();
                        }
                        selectedSell = items.get(id);
                        fillOrderSlot(monthOrder2, v.getId(), selectedSell.code, selectedSell.date, "S");
                        applySellSelection(id, "S");
                    }
                });
                // In spread mode, until a leg is picked, every row bind re-enables the buttons of
                // all rows and marks both legs as unchosen.
                if (selectedBuy == null && selectedSell == null) {
                    resetButtons();
                }
            }
            return view;
        }

        /**
         * Returns leg one's chosen row.
         */
        public DateItem getSelected() {
            return selectedBuy;
        }

        /**
         * Marks both legs unchosen and clears selections.
         */
        public void resetButtons() {
            enableButtons(buyButtons, true);
            enableButtons(sellButtons, false);
            enableButtons(buy2Buttons, true);
            enableButtons(sell2Buttons, false);
            row1Free = false;
            row2Free = false;
            selectedBuy = null;
            selectedSell = null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ItemHolder {
            private TextView dateText;
            private TextView dealText;
            private Button buyButton;
            private Button sellButton;
            private Button buy2Button;
            private Button sell2Button;
        }
    }

    /**
     * One leg of an order: row index in the month list, month code, month text and side ("B", "S"
     * or empty).
     */
    protected class OrderSlot {
        int index;
        public String monthCode = "";
        public String monthText = "";
        public String bs = "";

        public OrderSlot() {
        }
    }

    /**
     * One month row: code without the product prefix, month text, second leg's text for spreads,
     * last deal and yesterday's close.
     */
    protected class DateItem {
        public String code = "";
        public String date = "";
        public String date2 = "";
        public String deal = "";
        public String yClose = "";
    }

    /**
     * Shows the selected product's name and code on the UI thread and enables month selection; the
     * session options follow afterHoursEnabled.
     */
    private class ShowTitleTask implements Runnable {
        private String title;
        private String code;

        public ShowTitleTask(String title, String code) {
            this.title = title;
            this.code = code;
        }

        @Override
        public void run() {
            showTradingTimeOptions(pageView, afterHoursEnabled);
            itemIdView.setText(title);
            itemIdView.setTag(code);
            monthView.setEnabled(true);
            monthView2.setEnabled(true);
        }
    }
}
