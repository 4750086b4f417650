/*
 * Runs a stock order entry page. A typed or handed-in code is looked up with a request whose
 * answer arrives in onTelegramResponse. The answer fills currentItem, which drives the price,
 * quantity, side, trade-type and payment controls and the best-five view, while quote pushes keep
 * it current. confirmOrder checks the input, turns the form into a TradeInfo and shows a
 * confirmation. Then onPasswordVerified, prepareOrderSignature and submitOrder send the order, and
 * its W1001 answer ends or resets the flow. Work that follows network answers goes through
 * numbered handler messages, and shared fields such as jumpParams, loanData, confirming and
 * ordering carry state between these steps.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import com.drateto.finance.sqlite.util.CryptoUtil;
import com.drateto.finance.sqlite.util.DebugLog;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderMessageBuilder;
import com.drateto.securities.object.OrderRecord;
import com.drateto.securities.object.PasswordPolicy;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TelegramBuilder2;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.LoginStepListener;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.AppUtils;
import com.drateto.securities.utility.CertificateStore;
import com.drateto.securities.utility.CertificateUtil;
import com.drateto.securities.utility.FormatAdapter;
import com.drateto.securities.utility.OrderSigner;
import com.drateto.securities.utility.SecureStorage;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.TelegramDataFactory;
import com.drateto.trade.setup.TradeSetup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.KeyboardListener;
import com.drateto.trade.widget.PriceDetailView;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.ItemActionListener;
import com.drateto.variable.object.ItemSelection;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DateUtil;
import com.drateto.variable.utility.NumberUtils;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoWebView;
import com.drateto.widget.dialog.DialogHelper;

import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import core.client.trade.R;
import app.trade.setup.ActionDispatcher;
import core.client.trade.util.HtmlDialog;
import core.client.trade.util.KeyUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Callbacks for every send(...) that passes this object arrive in onTelegramResponse or onTimeout.
 * onInputDone is called by itemIdInput2, whose keyboardListener is set to this object in
 * bindItemIdInput.
 */
public class StockOrderTrade
        extends BaseTrade
        implements TelegramCallback, KeyboardListener {
    /**
     * Holds the typed item code. buildTradeInfo reads its tag, not its text, as the item code, and
     * onSaveInstanceState stores that tag under "IDCODE".
     */
    private StockEditText itemIdInput2;
    /**
     * The payment radio group (full payment, loan, ticket). onCreateView binds it and attaches
     * payTypeListener only when the item is not an emerging stock.
     */
    private RadioGroup tradeTypeGroup;
    private TradeSetup tradeSetup;
    /**
     * Last loan answer for the normal view, keyed "HTML", "SIMPLE", "ALERT" and "STOCK_MSG". Null
     * means no answer for the current item yet: loadStock clears it, and requestLoanTypes and the
     * payment listener treat a non-null value as a cache.
     */
    protected Hashtable<String, String> loanData;
    /**
     * Loan answer kept apart for the first-sell view. It is filled only when pay mode is 3 and the
     * first-sell box is checked, and loadStock clears it.
     */
    private Hashtable<String, String> marginData;
    /**
     * Unit caption beside the quantity. It shows one unit, shares, or a unit of lotSize / 10 for
     * subtype GD.
     */
    private TextView unitLabel;
    /**
     * Hint beside the unit caption. It shows lotSize for whole-unit orders or "lotSize - 1" as the
     * upper bound in share mode.
     */
    private TextView unitHint;
    /**
     * Icon that opens the loan-amount query. bindQueryImage gives it its click listener and
     * visibility, and refreshStockInfo adjusts the visibility per item.
     */
    private ImageView queryImage;
    private ImageView changeButton;
    private Button priceButton;
    protected String[] confirmMsgs;
    protected String confirmId;
    protected DratetoCheckBox firstSellBox;
    /**
     * Only cleared, by handler message 6 after the reset.
     */
    private boolean reloadPending;
    /**
     * Set in the GETSTK answer to isEmergingStock(), so it holds only for market "06" items when
     * accInfo allows emerging stocks. It switches shareListener, buildTradeInfo and the trade-type
     * rows to their reduced variants.
     */
    private boolean isModify;
    /**
     * Shared by the WARN and W4001 answers. showWarnDialog reads TITLE and MESSAGE, and
     * showSimpleHtml reads SIMPLE.
     */
    private Hashtable<String, String> warnData;
    private TextView loanLabel;
    /**
     * Set by markEtfLimit to the same label text that setLimitUpPrice or setLimitDownPrice writes.
     * confirmOrder substitutes it for "[0]" in the third ETF confirm message.
     */
    private String limitType;
    /**
     * While true, payTypeListener and requestLoanTypes skip a fresh type "0" query. Under loan
     * mode 2 it is cleared by showLoanAmountDialog, showMarginDialog and requestLoanTypes.
     */
    protected boolean loanRequested = false;
    /**
     * Code of the last item accepted by a GETSTK answer, or "" when none was. The item field's
     * focus-loss handler compares it with the typed code to decide whether to look up again.
     */
    private String lastItemId = "";
    /**
     * Consumed by showStockAlert, which clears it before showing the dialog, so each warning
     * appears once.
     */
    private boolean needsWarning = false;
    /**
     * Filled only from jumpParams index 5 onward, and only when accInfo.isStockExtraFields() holds and index 5 is
     * longer than ten characters. buildTradeInfo copies it into the order through fillExtraFields.
     */
    private String[] extraFields = null;
    /**
     * Sent with the order as setSellFirstFlag "Y"/"N", and prepareOrderSignature maps "Y" to
     * credit value 36. The first-sell box sets it, and a side change, loadStock and resetOrderForm
     * clear it.
     */
    protected boolean firstSellFlag = false;
    /**
     * Sent as setDayTrade "Y"/"N". It is cleared on a side change, loadStock and resetOrderForm.
     */
    protected boolean dayTradeFlag = false;
    /**
     * Set by the GETSTK answer when TPParameters lists the item's market in getCostMarkets().
     * confirmOrder then sends requestStockWarning; otherwise it hides TV_Data4.
     */
    boolean hasCostEstimate = false;
    /**
     * True for margin type 3. It makes the loan line show SIMPLE text and makes each accepted item
     * queue a type "0" loan query through message 12.
     */
    private boolean ticketMode = false;
    /**
     * Mirrors the box like firstSellFlag, but setFirstSellVisible also updates it. buildTradeInfo
     * uses it to choose the translated sell label and showSellAlert uses it to add the first-sell
     * note.
     */
    protected boolean firstSellChecked = false;
    /**
     * Chooses the translated buy label for full-payment buys when accInfo.isStockNowBuyLabel()
     * holds.
     */
    protected boolean nowBuyAlert = false;
    /**
     * Set in onCreate when the arguments carry "SYDATA". It locks parts of the form in
     * applyJumpParams, marks the order check-only in onPasswordVerified and enforces
     * isValidSecPrice. A W1001 answer clears it.
     */
    public boolean readOnlyMode = false;
    /**
     * Set by the query icon click and consumed by the next normal loan answer, which then goes to
     * the amount dialog (message 4) instead of the loan line.
     */
    private boolean showLoanDetail = false;
    /**
     * True while tv_curr shows a currency. buildTradeInfo then copies the currency code from that
     * view's tag into the order.
     */
    private boolean hasCurrPrice = false;
    /**
     * Set by markEtfLimit when a limit button is used on an ETF-limit item. The confirm text uses
     * limitType only while it holds.
     */
    boolean etfLimitWarn = false;
    /**
     * Branch code chosen in the sec list. updateSecSelect gives it a default and secClick
     * overwrites it.
     */
    private String secCode = "";
    /**
     * Set when the item field is touched or the form is reset, and cleared after a lookup.
     * commitItemInput and the change button query again only while it holds or no item is loaded.
     */
    private boolean itemChanged = false;
    /**
     * Set when a lookup starts from the editor action or the change button, so the focus-loss
     * handler does not start a second one. The GETSTK answer, resetOrderForm and onActivityResult
     * clear it.
     */
    private boolean inputFocused = false;
    protected PriceDetailView priceView2 = null;

    /**
     * setupSeekBar(0) attaches it for non-emerging items. It puts the label tagged "#9" (resolved
     * to currentItem.orderUpPrice) in the field, moves the bar to its top end and records the
     * direction for the ETF confirm text.
     */
    private View.OnClickListener limitUpClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setLimitUpPrice();
            priceSeekBar.moveToMax();
            markEtfLimit(true);
        }
    };

    /**
     * Mirror of limitUpClick. It puts the label tagged "#1" (resolved to
     * currentItem.orderDownPrice) in the field and moves the bar to its bottom end.
     */
    private View.OnClickListener limitDownClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setLimitDownPrice();
            priceSeekBar.moveToMin();
            markEtfLimit(false);
        }
    };

    /**
     * Only drags by the user write into the price field. Progress changes made in code, such as
     * setPrice from syncSeekBar, do not loop back into the text.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
            if (fromUser) {
                priceSeekBar.writePrice((EditText) pageView.findViewById(R.id.ET_Price));
                // A dragged price is a plain number, so it is tagged "M1" like typed input, and
                // buildTradeInfo sends the text itself as the price value.
                pageView.findViewById(R.id.ET_Price).setTag("M1");
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekbar) {
            // When the drag ends, the bar is set again from the field's text, so it rests on the
            // exact price written during the drag.
            priceSeekBar.setPrice(priceInput.getText().toString());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekbar) {
        }
    };

    /**
     * Dispatches by msg.what: 0 quote redraw, 1 loan line, 2 item loaded, 3 server confirm dialog,
     * 4 loan amount dialog, 5 order result dialog, 6 form reset, 7 item search page, 8 first-sell
     * loan line, 10 simple warning HTML, 12 type "0" loan query, 13 stock alert, 14 warning
     * dialog. Network callbacks send these codes instead of touching the views directly.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // Sent by the GETSTK answer once an item passes the market checks. The controls are
            // redrawn for the new item before any handed-in jump parameters are applied over them.
            if (what == 2) {
                setFirstSellVisible(false);
                setFirstSellEnabled(false);
                refreshStockInfo();
                // inputLocked marks a jump flow that is still waiting for its item. It is cleared
                // first so jump parameters are applied only to the first item loaded.
                if (inputLocked) {
                    inputLocked = false;
                    applyJumpParams();
                }
                refreshOrderInfo();
                updateTypeOptions();
                subscribeQuote();
                priceView2.setItem(currentItem, null);
                // The stock alert is queued behind this redraw, so it appears over the finished
                // form.
                handler.sendEmptyMessage(13);
            } else if (what == 0) {
                // Sent by onQuoteUpdate after a push has been merged into currentItem.
                refreshBestFive();
                priceView2.setItem(currentItem, null);
            } else if (what == 1) {
                refreshLoanStatus();
            } else if (what == 4) {
                showLoanAmountDialog();
            } else if (what == 3) {
                showConfirmDialog((AccountsObject) msg.obj);
            } else if (what == 5) {
                showJumpOrderDialog((String) msg.obj);
            } else if (what == 6) {
                // Sent by onOrderDone and by a touch on the item field for one special account
                // type. The reset runs here, not in the callback itself.
                resetOrderForm();
                resetConfirmState();
                reloadPending = false;
            } else if (what == 7) {
                ((IFunction) activity).addPage(new ItemActionListener() {
                    @Override
                    public void onItemChosen(STKItem data, int index) {
                        // When the user picks an item from the search page, a locked jump flow
                        // keeps its form. Otherwise, under a policy with passwordPolicy.isResetSide(), the
                        // form is reset before the new item loads.
                        if (secureMode && passwordPolicy.isResetSide()) {
                            if (!inputLocked) {
                                resetPage();
                            }
                        }
                        // loadStock sends the lookup again. Its answer arrives in
                        // onTelegramResponse as GETSTK and continues through message 2.
                        loadStock(data.code);
                    }

                    @Override
                    public boolean onItemLongClick(STKItem data, ItemSelection selection, int index) {
                        return false;
                    }
                }, (String) msg.obj, 1);
            } else if (what == 10) {
                showSimpleHtml();
            } else if (what == 12) {
                requestLoanWithType("0");
            } else if (what == 13) {
                showStockAlert();
            } else if (what == 8) {
                refreshLoanView(true);
            } else if (what == 14) {
                showWarnDialog();
            }
        }
    };

    private boolean querying = false;

    /**
     * Fires on every side change, including the -1 from clearCheck. The background, bar colour and
     * first-sell row follow the chosen side.
     */
    private RadioGroup.OnCheckedChangeListener buySellListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Clearing focus first lets the item field's focus-loss handler finish a pending
            // lookup before the side-dependent controls change.
            if (itemIdInput2 != null) {
                itemIdInput2.clearFocus();
            }
            // The first-sell and day-trade flags belong to the previous side, so both start
            // cleared on any change.
            firstSellFlag = false;
            dayTradeFlag = false;
            ((RadioButton) pageView.findViewById(R.id.s_rb_sell)).setTextColor(-6050126);
            ((RadioButton) pageView.findViewById(R.id.s_rb_buy)).setTextColor(-6050126);
            if (checkedId == R.id.s_rb_buy) {
                pageView.setBackgroundColor(getResources().getColor(BaseTrade.BACKGROUND_BUY));
                priceSeekBar.setSide(1, BaseTrade.BACKGROUND_BUY);
                ((RadioButton) pageView.findViewById(R.id.s_rb_buy)).setChecked(true);
                ((RadioButton) pageView.findViewById(R.id.s_rb_buy)).setTextColor(-1);
                // For a buy, onAccountChanged always hides the first-sell row because
                // isNormalCashSell needs the sell button checked. The next call hides it again
                // either way.
                onAccountChanged();
                setFirstSellVisible(false);
            } else if (checkedId == R.id.s_rb_sell) {
                pageView.setBackgroundColor(getResources().getColor(BaseTrade.BACKGROUND_SELL));
                priceSeekBar.setSide(2, BaseTrade.BACKGROUND_SELL);
                ((RadioButton) pageView.findViewById(R.id.s_rb_sell)).setChecked(true);
                ((RadioButton) pageView.findViewById(R.id.s_rb_sell)).setTextColor(-1);
                // For a sale, onAccountChanged shows the first-sell row when the item flags,
                // account kind and full-payment normal type allow it.
                onAccountChanged();
                setFirstSellEnabled(false);
            } else if (checkedId == -1) {
                // no side selected (e.g. by password policy)
                priceSeekBar.setSide(0, BaseTrade.BACKGROUND_NONE);
                ((RadioButton) pageView.findViewById(R.id.s_rb_buy)).setChecked(false);
                ((RadioButton) pageView.findViewById(R.id.s_rb_sell)).setChecked(false);
                pageView.setBackgroundColor(getResources().getColor(BaseTrade.BACKGROUND_NONE));
                setFirstSellVisible(false);
                setFirstSellEnabled(false);
            }
            // Only one style sheet value uses the day-trade warning line, so the other style
            // sheets skip the check.
            if (accInfo.loadStyleSheet().equals("KGI")) {
                updateDayTradeWarning();
            }
        }
    };

    /**
     * Reacts to the payment choice. Full payment may still need a loan query, loan and ticket
     * always go through requestLoanTypes, and anything else hides the loan and day-trade lines.
     */
    private RadioGroup.OnCheckedChangeListener payTypeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (itemIdInput2 != null) {
                itemIdInput2.clearFocus();
            }
            // With full payment, the loan line is cleared unless accountSettings.getPayMode() is 2 or
            // ticketMode holds. In ticketMode with no cached loanData, a type "0" request is sent,
            // at most once while loanRequested stays false.
            if (checkedId == R.id.RB_PayAll) {
                if (accountSettings.getPayMode() != 2 && !ticketMode) {
                    setLoanText(null);
                }
                if (loanData == null && ticketMode) {
                    if (UserGroup.getInstance().getCurrentUser().getScUDI().isCreditEnabled()) {
                        if (accountSettings.getLoanMode() == 1) {
                            if (!loanRequested) {
                                requestLoanWithType("0");
                            }
                        }
                    } else {
                        setLoanText(null);
                    }
                }
                // With full payment the day-trade text is redrawn through updateDayTradeText(true,
                // "").
                if (dayTradeEnabled) {
                    updateDayTradeText(true, "");
                }
                // Accounts that show stock messages redraw the loan line from any cached loanData
                // through message 1.
                if (shouldShowStockMsg()) {
                    handler.sendEmptyMessage(1);
                }
            } else if (checkedId != R.id.RB_PayLoan && checkedId != R.id.RB_PayTicket) {
                setLoanText(null);
                if (dayTradeText != null) {
                    dayTradeText.setVisibility(View.GONE);
                }
            } else {
                // Loan or ticket: requestLoanTypes decides between a new query and redrawing the
                // cached loanData, and sends non-credit accounts back to full payment.
                requestLoanTypes();
            }
            // First-sell needs full payment, so its row is checked again after every payment
            // change.
            onAccountChanged();
            if (accInfo.loadStyleSheet().equals("KGI")) {
                updateDayTradeWarning();
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener shareListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (itemIdInput2 != null) {
                itemIdInput2.clearFocus();
            }
            // Every branch below reads currentItem.lotSize, so nothing happens before an item is
            // loaded.
            if (currentItem == null) {
                return;
            }
            // Emerging items (isModify) offer only share and normal here. The payment buttons are
            // left alone because emerging items stay on normal trade.
            if (isModify) {
                if (checkedId == R.id.RB_Share) {
                    if (secureMode) {
                        // The share quantity is capped one below currentItem.lotSize. For example, with
                        // lotSize "1000" a policy value of "1500" becomes "999". unitHint shows the
                        // same lotSize - 1 bound that checkInput enforces.
                        int qty = Integer.parseInt(passwordPolicy.getDefaultQuantity());
                        // Plain integer parsing: a non-numeric default quantity or lotSize would
                        // throw here, so both must hold whole numbers.
                        if (qty < Integer.parseInt(currentItem.lotSize)) {
                            quantityInput.setText(passwordPolicy.getDefaultQuantity());
                        } else if (qty >= Integer.parseInt(currentItem.lotSize)) {
                            quantityInput.setText(String.valueOf(Integer.parseInt(currentItem.lotSize) - 1));
                        }
                    } else {
                        quantityInput.setText("1");
                    }
                    unitLabel.setText("\u55ae\u4f4d:\u80a1");
                    String conStr = "\u4e0a\u9650" + (Integer.parseInt(currentItem.lotSize) - 1);
                    unitHint.setText(conStr);
                } else {
                    if (secureMode) {
                        quantityInput.setText(passwordPolicy.getDefaultQuantity());
                    } else {
                        quantityInput.setText("1");
                    }
                    if (currentItem != null) {
                        unitLabel.setText("1\u55ae\u4f4d");
                        String conStr = currentItem.lotSize + "\u80a1";
                        unitHint.setText(conStr);
                    }
                }
            } else {
                // Share orders of other items force full payment: loan and ticket are disabled and
                // full payment is checked before the quantity is set.
                if (checkedId == R.id.RB_Share) {
                    pageView.findViewById(R.id.RB_PayLoan).setEnabled(false);
                    pageView.findViewById(R.id.RB_PayTicket).setEnabled(false);
                    ((RadioButton) pageView.findViewById(R.id.RB_PayAll)).setChecked(true);
                    if (secureMode && currentItem != null) {
                        int qty = Integer.parseInt(passwordPolicy.getDefaultQuantity());
                        if (qty < Integer.parseInt(currentItem.lotSize)) {
                            quantityInput.setText(passwordPolicy.getDefaultQuantity());
                        } else if (qty >= Integer.parseInt(currentItem.lotSize)) {
                            quantityInput.setText(String.valueOf(Integer.parseInt(currentItem.lotSize) - 1));
                        }
                    } else {
                        quantityInput.setText("1");
                    }
                    unitLabel.setText("\u55ae\u4f4d:\u80a1");
                    String conStr = "\u4e0a\u9650" + (Integer.parseInt(currentItem.lotSize) - 1);
                    unitHint.setText(conStr);
                } else {
                    // Leaving share mode enables loan and ticket again. Later checks in this
                    // method may disable them once more.
                    pageView.findViewById(R.id.RB_PayLoan).setEnabled(true);
                    pageView.findViewById(R.id.RB_PayTicket).setEnabled(true);
                    if (secureMode) {
                        quantityInput.setText(passwordPolicy.getDefaultQuantity());
                    } else {
                        quantityInput.setText("1");
                    }
                    if (currentItem != null) {
                        unitLabel.setText("1\u55ae\u4f4d");
                        String conStr = currentItem.lotSize + "\u80a1";
                        unitHint.setText(conStr);
                    }
                }

                if (checkedId == R.id.RB_After) { // fixed price: lock the price field
                    priceSeekBar.clearValue();
                    priceInput.setText("\u5b9a\u50f9");
                    priceInput.setTextColor(-1);
                    priceInput.setTag("#3");
                    priceInput.setEnabled(false);
                    priceButton.setEnabled(false);
                    ((ImageButton) pageView.findViewById(R.id.Price_In)).setEnabled(false);
                    ((ImageButton) pageView.findViewById(R.id.Price_Dec)).setEnabled(false);
                    priceSeekBar.setEnable(false);
                } else {
                    ((ImageButton) pageView.findViewById(R.id.Price_In)).setEnabled(true);
                    ((ImageButton) pageView.findViewById(R.id.Price_Dec)).setEnabled(true);
                    // Under secureMode the restored price comes from tradeUtility.getPriceByPolicy with the
                    // policy. Otherwise it comes from currentItem.lastPrice.
                    if (secureMode) {
                        if (currentItem != null) {
                            String newPrice = tradeUtility.getPriceByPolicy(currentItem.lastPrice, currentItem.orderBuyPrice, currentItem.orderSellPrice,
                                    currentItem.orderRefPrice, passwordPolicy);
                            priceInput.setText(PriceFormatUtils.format(currentItem.marketType, newPrice));
                        } else {
                            priceInput.setText("");
                        }
                    } else {
                        priceInput.setText(PriceFormatUtils.format(currentItem.marketType, currentItem.lastPrice));
                    }
                    priceSeekBar.setEnable(true);
                    priceInput.setTextColor(-1);
                    priceInput.setTag("M1");
                    priceInput.setEnabled(true);
                    // Market "06" keeps the reset-price button disabled.
                    if (!currentItem.marketType.equals("06")) {
                        priceButton.setEnabled(true);
                    } else {
                        priceButton.setEnabled(false);
                    }
                }

                // readOnlyMode keeps all three payment buttons disabled, overriding any enabling
                // done above.
                if (readOnlyMode) {
                    pageView.findViewById(R.id.RB_PayAll).setEnabled(false);
                    pageView.findViewById(R.id.RB_PayTicket).setEnabled(false);
                    pageView.findViewById(R.id.RB_PayLoan).setEnabled(false);
                }
                // emerging stocks: normal trade only
                if (checkedId == R.id.RB_Normal && currentItem.marketType.equals("06")) {
                    pageView.findViewById(R.id.RB_PayLoan).setEnabled(false);
                    pageView.findViewById(R.id.RB_PayTicket).setEnabled(false);
                    pageView.findViewById(R.id.RB_After).setEnabled(false);
                }
                // The first-sell row and the day-trade warning depend on the trade type, so both
                // are checked again after every change.
                onAccountChanged();
                if (accInfo.loadStyleSheet().equals("KGI")) {
                    updateDayTradeWarning();
                }
            }
        }
    };

    /**
     * Puts currentItem.lastPrice back as a typed "M1" price, or empties the field when v is empty. Focus
     * then moves to the quantity field.
     */
    private View.OnClickListener priceResetClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentItem == null) {
                return;
            }
            // The null check here always passes after the early return above. Only the empty-price
            // case matters.
            if (currentItem != null && !TextUtils.isEmpty(currentItem.lastPrice)) {
                priceInput.setText(PriceFormatUtils.format(currentItem.marketType, currentItem.lastPrice));
            } else {
                priceInput.setText("");
            }
            priceInput.setTag("M1");
            priceInput.setTextColor(-1);
            quantityInput.requestFocus();
        }
    };

    /**
     * The picked row of currentItem.sections gives both the name shown (column 1) and secCode (column
     * 0). In modify mode buildTradeInfo sends secCode through setSubAccount when accInfo.isStockSubAccount() holds.
     */
    private View.OnClickListener secClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no sections the click does nothing, so secCode keeps the default chosen by
            // updateSecSelect.
            if (currentItem.sections != null) {
                String[] secNames = buildSecList(1);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(ACCInfo.translate("MSG_SEC"))
                        .setItems(secNames, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TextView sec = (TextView) pageView.findViewById(R.id.TV_Sec);
                                secCode = currentItem.sections[which][0];
                                if (sec != null) {
                                    sec.setText(currentItem.sections[which][1]);
                                }
                            }
                        }).show();
            }
        }
    };

    /**
     * Runs from handler message 14 after a WARN answer. The dialog needs both TITLE and MESSAGE,
     * and MESSAGE is rendered as HTML.
     */
    private void showWarnDialog() {
        if (warnData != null && !TextUtils.isEmpty(warnData.get("TITLE"))
                && !TextUtils.isEmpty(warnData.get("MESSAGE"))) {
            HtmlDialog.show(getActivity(), warnData.get("TITLE"), Html.fromHtml(warnData.get("MESSAGE")));
        }
    }

    /**
     * Returns true for no item, empty text and any price label, and false for a minus sign.
     * Otherwise the price must be a whole multiple of the tick size for its market and subtype.
     * With tick "0.05", "10.15" leaves remainder 0.00, which matches the pattern, while "10.12"
     * leaves 0.02 and is refused.
     */
    private boolean checkPriceTick(String text) {
        if (currentItem == null) {
            return true;
        }
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        if (text.indexOf("-") > -1) {
            return false;
        }
        if (text.contains("\u6f32\u505c") || text.contains("\u8dcc\u505c") || text.contains("\u5b9a\u50f9")
                || text.contains("\u5e73\u76e4")) {
            return true;
        }
        TickInfo tl = TickInfoUtil.getInstance().findTickInfo(currentItem.marketType, currentItem.marketType + currentItem.stockSubType, text);
        BigDecimal rm = new BigDecimal(text).remainder(new BigDecimal(tl.tick));
        // Java may render a zero remainder as "0" or "0.00" after stripping zeros, so the pattern
        // accepts both.
        return rm.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$");
    }

    /**
     * At most one loan query is in flight. querying is set after the send and cleared by the W3007
     * answer, any failed answer or a timeout, and calls made meanwhile are dropped. type and vip
     * go into the request unchanged: "0"/"" for the plain query, "1" for loan mode 2, "2" from the
     * query icon and "0"/"3" for first-sell.
     */
    private void requestLoanInfo(String type, String vip) {
        if (currentItem == null || querying) {
            return;
        }
        showProgress("\u53d6\u5f97\u878d\u8cc7\u5238\u8cc7\u6599\u4e2d...");
        UserInfo ui1 = userGroup.getCurrentUser();
        String telegramQuery = TelegramBuilder2.buildLoanQuery(
                ui1.getAccountId(),
                ui1.getLoginPassword(), ui1.getScUDI().getBranchId(),
                ui1.getScUDI().getAccount(),
                currentItem.code,
                ui1.getIpAddress(),
                type,
                vip,
                GlobalConfig.buildCacheKey(), ACCInfo.getInstance().getProdId(), DeviceInfo.phoneImei,
                PropertyLoader.getTimeMargin(), brokerId);
        // telegramHandle keeps the newest request. The answer arrives in onTelegramResponse as
        // W3007.
        telegramHandle = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.loadStyleSheet(), telegramQuery, this);
        querying = true;
    }

    /**
     * Applies password-policy rules 15 (unit count) and 16 (amount) and returns false after
     * showing an alert. Outside secureMode, or without a policy, every order passes.
     */
    private boolean checkOrderLimits(String priceText, String quantity, boolean isShare) {
        if (secureMode && passwordPolicy != null) {
            // Share quantities are turned into a fraction of a unit by dividing by currentItem.lotSize.
            // For example, "500" with lotSize "1000" becomes 0.5, while whole-unit quantities are used
            // as they are.
            float iQty = isShare ? Float.parseFloat(quantity) / Integer.parseInt(currentItem.lotSize)
                    : Float.parseFloat(quantity);
            // 15: unit quantity limit
            if (passwordPolicy.isLimitOddLots() && secureMode && passwordPolicy.hasRule(15)) {
                String qtyStr = passwordPolicy.getRuleLimit(15, "0");
                // A limit of "0" turns the unit rule off. For example, limit "5" refuses 6 units
                // and accepts 5.
                if (!qtyStr.equals("0") && iQty > Integer.parseInt(qtyStr)) {
                    showAlert(accInfo.formatMessage("ORDERSAFTY_UNIT_OVER_RESTRICT", qtyStr));
                    return false;
                }
            }

            // 16: amount limit
            if (passwordPolicy.hasRule(16)) {
                // Emerging or foreign items are recognised by their order price bounds. A label
                // price on such an item skips the amount rule because its resolved price would be
                // a placeholder bound.
                boolean isEmerging = currentItem.marketType.equals("06")
                        || (currentItem.orderUpPrice.startsWith("9999") && currentItem.orderDownPrice.equals("0.01"));
                boolean isForeign = currentItem.orderUpPrice.startsWith("9995") && currentItem.orderDownPrice.equals("0.01");
                boolean priceFixed = isPriceTagFixed(priceInput);
                if (priceFixed && (isEmerging || isForeign)) {
                    return true;
                }
                String priceStr = passwordPolicy.getRuleLimit(16, "0");
                if (!priceStr.equals("0")) {
                    // The unit count is multiplied by currentItem.lotSize. For example, 3 units with lotSize
                    // "1000" give 3000. A special price tag is resolved to its price before the
                    // comparison.
                    float amount = iQty * Integer.parseInt(currentItem.lotSize);
                    // The order amount is price times shares, and the limit is in units of 10,000.
                    // For example, price 50 with 3 units of lotSize "1000" gives 150000, which is
                    // above a limit of "10" (100000), so the alert shows.
                    if (Float.parseFloat(NumberUtils.multiplyDecimal(priceFixed ? resolveLimitPrice(priceText) : priceText,
                            String.valueOf(amount))) > Float.parseFloat(NumberUtils.multiplyDecimal(priceStr, "10000"))) {
                        showAlert(accInfo.formatMessage("ORDERSAFTY_AMOUNT_OVER_RESTRICT", priceStr));
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Builds its request from tradeInfo, so it must run after buildTradeInfo; confirmOrder keeps
     * that order. Like every request here, its answer reaches onTelegramResponse.
     */
    private void requestStockWarning() {
        if (currentItem == null) {
            return;
        }
        String telegramQuery = TelegramBuilder2.buildTradeQuery(userGroup.getCurrentUser(), tradeInfo, GlobalConfig.buildCacheKey(),
                DeviceInfo.phoneImei, PropertyLoader.getTimeMargin(), brokerId);
        telegramHandle = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.loadStyleSheet(), telegramQuery, this);
    }

    /**
     * Used by increasePrice and decreasePrice before stepping. An empty field or the fixed-price
     * label returns false, so nothing steps. A malformed entry is cleared with a toast. A plain
     * number, or another label, returns true.
     */
    private boolean validatePriceInput() {
        String priceStr = priceInput.getText().toString();
        if (!priceStr.equals("\u5b9a\u50f9") && !priceStr.equals("")) {
            // The pattern allows an optional minus and one decimal point: "12.5" passes, while
            // "12." and "1,2" are cleared.
            if (!priceStr.matches("^[-]?\\d+(\\.\\d+)?$") && !priceStr.contains("\u6f32\u505c")
                    && !priceStr.contains("\u8dcc\u505c") && !priceStr.contains("\u5e73\u76e4")) {
                Toast.makeText(getActivity(), "\u50f9\u683c\u6b04\u4f4d\u683c\u5f0f\u932f\u8aa4!", Toast.LENGTH_SHORT).show();
                priceInput.setText("");
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Redraws the form for a freshly loaded currentItem. It sets unit captions, bar mode, enabled
     * trade types and the starting price, then the currency line and the best-five view.
     */
    private void refreshStockInfo() {
        if (currentItem != null) {
            refreshPriceView();
            // The GD unit label uses integer division by 10, so lotSize "100" shows 10 and "105" also
            // shows 10. The label is squeezed into a seventh of ViewUtil.getScreenWidth(activity).
            if (currentItem.stockSubType.toUpperCase().equals("GD")) {
                String groupStr = "1\u55ae\u4f4d=" + Integer.parseInt(currentItem.lotSize) / 10 + "\u53f0\u5169";
                int w = (int) (ViewUtil.getScreenWidth(activity) * 1.0F / 7.0F);
                float txtSize = ViewUtil.dpToPx(activity, 16);
                ViewUtil.setAutoText(unitLabel, groupStr, w, txtSize);
                String conStr = "(" + currentItem.lotSize + "\u53f0\u9322)";
                unitHint.setText(conStr);
            } else {
                unitLabel.setText("1\u55ae\u4f4d");
                int w = (int) (ViewUtil.getScreenWidth(activity) * 1.0F / 7.0F);
                float txtSize = ViewUtil.dpToPx(activity, 16);
                ViewUtil.setAutoText(unitLabel, "1\u55ae\u4f4d", w, txtSize);
                String conStr = currentItem.lotSize + "\u80a1";
                unitHint.setText(conStr);
            }
            unitLabel.setSingleLine(true);

            // Market "06" uses bar mode 1, with step buttons, and never shows the loan query icon.
            if (currentItem.marketType != null && currentItem.marketType.equals("06")) {
                queryImage.setVisibility(View.INVISIBLE);
                setupSeekBar(1);
                // Emerging items with isModify hide the trade-type row and show the branch
                // selector. Share mode stays available except for subtype GD.
                if (isModify && currentItem.marketType.equals("06")) {
                    priceButton.setEnabled(false);
                    priceButton.setClickable(false);
                    setTypeRowVisible(false);
                    updateSecSelect();
                    if (currentItem.stockSubType.toUpperCase().equals("GD")) {
                        pageView.findViewById(R.id.RB_Share).setVisibility(View.GONE);
                    } else {
                        pageView.findViewById(R.id.RB_Share).setVisibility(View.VISIBLE);
                    }
                } else {
                    setTypeRowVisible(true);
                    pageView.findViewById(R.id.RB_PayLoan).setEnabled(false);
                    pageView.findViewById(R.id.RB_PayTicket).setEnabled(false);
                    pageView.findViewById(R.id.RB_After).setEnabled(false);
                    if (currentItem.stockSubType.toUpperCase().equals("GD")) {
                        pageView.findViewById(R.id.RB_Share).setEnabled(false);
                    }
                }
            } else {
                setupSeekBar(0);
                if (isModify) {
                    queryImage.setVisibility(View.INVISIBLE);
                } else if (!shouldShowStockMsg() && accInfo.isStockLoanHtml()) {
                    queryImage.setVisibility(View.VISIBLE);
                } else {
                    queryImage.setVisibility(View.INVISIBLE);
                }
                setTypeRowVisible(true);
                pageView.findViewById(R.id.RB_After).setEnabled(true);
                pageView.findViewById(R.id.RB_PayLoan).setEnabled(true);
                pageView.findViewById(R.id.RB_PayTicket).setEnabled(true);
                pageView.findViewById(R.id.RB_Share).setEnabled(true);
            }

            // Unless fixed price is chosen, the field is refilled. Under a policy with
            // passwordPolicy.hasRule(1) the price comes from tradeUtility.getPriceByPolicy. Otherwise it is
            // currentItem.lastPrice when that is set and not "0", then currentItem.orderRefPrice, else empty.
            if (((RadioGroup) pageView.findViewById(R.id.SO_SRG_TYPE)).getCheckedRadioButtonId() != R.id.RB_After) {
                priceInput.setText(PriceFormatUtils.format(currentItem.marketType, currentItem.lastPrice));
                String newPrice = "";
                // with a password policy the price comes from the policy's base price
                if (secureMode && passwordPolicy.hasRule(1)) {
                    if (currentItem != null) {
                        newPrice = tradeUtility.getPriceByPolicy(currentItem.lastPrice, currentItem.orderBuyPrice, currentItem.orderSellPrice, currentItem.orderRefPrice,
                                passwordPolicy);
                        priceInput.setText(PriceFormatUtils.format(currentItem.marketType, newPrice));
                    } else {
                        priceInput.setText("");
                    }
                } else {
                    if (currentItem.lastPrice != null && !currentItem.lastPrice.equals("") && !currentItem.lastPrice.equals("0")) {
                        newPrice = currentItem.lastPrice;
                    } else if (currentItem.orderRefPrice != null && !currentItem.orderRefPrice.equals("") && !currentItem.orderRefPrice.equals("0")) {
                        newPrice = currentItem.orderRefPrice;
                    }
                    priceInput.setText(PriceFormatUtils.format(currentItem.marketType, newPrice));
                }
                // The refilled price is a plain number, so the tag goes back to "M1" and the bar
                // is moved to match.
                priceInput.setTag("M1");
                syncSeekBar();
                // Removing before adding keeps exactly one amountWatcher on the field however
                // often the item is refreshed.
                priceInput.removeTextChangedListener(amountWatcher);
                priceInput.addTextChangedListener(amountWatcher);
                if (currentItem.marketType != null && !currentItem.marketType.equals("06")) {
                    priceButton.setEnabled(true);
                    priceButton.setClickable(true);
                    priceButton.setOnClickListener(priceResetClick);
                }
            } else {
                priceSeekBar.clearValue();
                priceInput.setText("\u5b9a\u50f9");
                priceInput.setTextColor(-1);
                priceInput.setTag("#3");
                priceInput.setEnabled(false);
                priceButton.setEnabled(false);
                priceSeekBar.setEnable(false);
            }

            updateCurrPrice();
            refreshBestFive();
            // Emerging items cannot use fixed price. The page is reset, and the code is typed back
            // because resetPage clears the item field.
            if (isModify && ((RadioGroup) pageView.findViewById(R.id.SO_SRG_TYPE))
                    .getCheckedRadioButtonId() == R.id.RB_After) {
                String tempID = currentItem.code;
                resetPage();
                itemIdInput2.setText(tempID);
                itemIdInput2.clearFocus();
            }
        }
    }

    // quantity must not exceed the offsettable quantity
    private boolean isValidSecPrice(String itemVol) {
        // jumpParams[1] divided by jumpParams[2] gives the cap, using integer division. For
        // example, "2500" and "1000" give 2, so an order of 3 is refused. With either value empty
        // no cap applies.
        if (!jumpParams[1].equals("") && !jumpParams[2].equals("")) {
            int realVol = Integer.parseInt(jumpParams[1]) / Integer.parseInt(jumpParams[2]);
            if (Integer.parseInt(itemVol) > realVol) {
                showAlert("\u4e0b\u55ae\u6578\u91cf\u4e0d\u53ef\u5927\u65bc\u53ef\u6c96\u92b7\u91cf!");
                return false;
            }
        }
        return true;
    }

    /**
     * The empty tag makes checkInput and isPriceTagFixed treat the next entry as an ordinary
     * price.
     */
    private void clearPriceField() {
        ((EditText) pageView.findViewById(R.id.ET_Price)).setTextColor(-1);
        ((EditText) pageView.findViewById(R.id.ET_Price)).setText("");
        pageView.findViewById(R.id.ET_Price).setEnabled(true);
        pageView.findViewById(R.id.ET_Price).setTag("");
    }

    // branch list: type 1 gives the names, otherwise the codes
    private String[] buildSecList(int type) {
        String[] obj = new String[currentItem.sections.length];
        for (int idx = 0; idx < currentItem.sections.length; idx++) {
            if (type == 1) {
                obj[idx] = currentItem.sections[idx][1];
            } else {
                obj[idx] = currentItem.sections[idx][0];
            }
        }
        return obj;
    }

    /**
     * An empty field counts as not fixed even when a label tag is left over, so only a visible
     * label is treated as a label price.
     */
    private boolean isPriceTagFixed(EditText input) {
        if (input != null && !input.getText().toString().isEmpty()) {
            return isSpecialKey(input.getTag().toString());
        }
        return false;
    }

    // emerging stock
    private boolean isEmergingStock() {
        // Requires accInfo.isStockEmerging() as well as market "06".
        return currentItem != null && currentItem.marketType != null && accInfo.isStockEmerging() && currentItem.marketType.equals("06");
    }

    /**
     * isShown is false when the row is hidden. So when accInfo.isStockNowSellAuto() hides the row
     * and checks the box, this still returns false.
     */
    private boolean isFirstSellChecked() {
        return firstSellBox != null && firstSellBox.isShown() && firstSellBox.isChecked();
    }

    /**
     * Margin type 3 sets ticketMode in the GETSTK answer.
     */
    private boolean isMarginTypeThree() {
        return queryMarginType() == 3;
    }

    /**
     * The dark green text (-16751104) and tag "#1" go together. onResume rebuilds both from the label
     * text.
     */
    private void setLimitDownPrice() {
        priceInput.setText("\u8dcc\u505c\u50f9");
        quantityInput.requestFocus();
        priceInput.setTextColor(-16751104);
        priceInput.setTag("#1");
        showEtfLimitWarn();
    }

    /**
     * The red text (-65536) and tag "#9" go together. onResume rebuilds both from the label text.
     */
    private void setLimitUpPrice() {
        priceInput.setText("\u6f32\u505c\u50f9");
        quantityInput.requestFocus();
        priceInput.setTextColor(-65536);
        priceInput.setTag("#9");
        showEtfLimitWarn();
    }

    /**
     * Moves the price one tick along the seek bar price list (ascending order):
     * priceMode 1 steps up, 2 steps down, 0 returns the tick size.
     */
    private String adjustPrice(String sSrcValue) {
        if (currentItem == null) {
            return sSrcValue;
        }
        String result = "";
        if (sSrcValue.equals("")) {
            return sSrcValue;
        }
        // A special label is first replaced by the price it stands for (currentItem.orderUpPrice,
        // currentItem.A, or the deal currentItem.v, else currentItem.y), so stepping starts from a
        // number. With priceMode 0 a label yields an empty string.
        if (sSrcValue.contains("\u6f32\u505c") || sSrcValue.contains("\u8dcc\u505c")
                || sSrcValue.contains("\u5b9a\u50f9") || sSrcValue.contains("\u5e73\u76e4")) {
            if (priceMode == 0) {
                return "";
            }
            if (priceMode == 1 || priceMode == 2) {
                if (sSrcValue.contains("\u6f32\u505c")) {
                    sSrcValue = currentItem.orderUpPrice;
                } else if (sSrcValue.contains("\u8dcc\u505c")) {
                    sSrcValue = currentItem.orderDownPrice;
                } else if (sSrcValue.contains("\u5b9a\u50f9") || sSrcValue.contains("\u5e73\u76e4")) {
                    String chBase = currentItem.lastPrice;
                    if (!currentItem.lastPrice.equals("0") && !currentItem.lastPrice.equals("")) {
                        sSrcValue = chBase;
                    } else {
                        sSrcValue = currentItem.orderRefPrice;
                    }
                }
            }
            // Once a label has been replaced, the field returns to ordinary typed input: white
            // text and enabled.
            priceInput.setTextColor(-1);
            priceInput.setEnabled(true);
        }
        // The candidate list is priceSeekBar.downPrices read backwards, then currentItem.orderRefPrice, then
        // priceSeekBar.upPrices. On this branch the middle value is added only when it differs from the
        // first entry of y, so it is not listed twice.
        if (priceSeekBar.getLimitUpDown()) {
            if (priceSeekBar.upPrices != null && priceSeekBar.downPrices != null) {
                List<String> buyList = new ArrayList<>();
                List<Float> mergeList = new ArrayList<>();
                for (int i = 0; i < priceSeekBar.downPrices.size(); i++) {
                    buyList.add((String) priceSeekBar.downPrices.get(priceSeekBar.downPrices.size() - 1 - i));
                }
                if (priceSeekBar.downPrices.size() > 1 && !priceSeekBar.downPrices.get(0).equals(currentItem.orderRefPrice)) {
                    buyList.add(currentItem.orderRefPrice);
                }
                buyList.addAll(priceSeekBar.upPrices);
                for (String str : buyList) {
                    mergeList.add(Float.valueOf(str));
                }
                float srcValue = Float.valueOf(sSrcValue);
                // On this branch the source price is clamped to the range from currentItem.orderDownPrice to
                // currentItem.orderUpPrice before the list is searched.
                if (srcValue < Float.valueOf(currentItem.orderDownPrice)) {
                    return currentItem.orderDownPrice;
                }
                if (srcValue > Float.valueOf(currentItem.orderUpPrice)) {
                    return currentItem.orderUpPrice;
                }
                // Nearest-entry search. The strict comparison keeps the first of two equally near
                // entries, so a price between two ticks snaps to the lower one.
                float abs = Math.abs(mergeList.get(0) - srcValue);
                int idx = 0;
                for (int i = 0; i < mergeList.size(); i++) {
                    float buffer = Math.abs(mergeList.get(i) - srcValue);
                    if (abs > buffer) {
                        idx = i;
                        abs = buffer;
                    }
                }
                if (priceMode == 0) {
                    try {
                        // With priceMode 0 the result describes the step sizes around the price. A
                        // price at either end of the list throws here and leaves the result empty.
                        float currentTick = mergeList.get(idx + 1) - mergeList.get(idx);
                        float nextTick = mergeList.get(idx) - mergeList.get(idx - 1);
                        if (currentTick == nextTick) {
                            sSrcValue = Float.toString(currentTick);
                        } else {
                            sSrcValue = "\u5411\u4e0a:" + Float.toString(currentTick) + "\u5411\u4e0b"
                                    + Float.toString(nextTick);
                        }
                        result = sSrcValue;
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (priceMode == 1) {
                            // An index outside the list falls into the catch, so stepping past
                            // either end returns the source price unchanged.
                            result = buyList.get(idx + 1);
                        } else if (priceMode == 2) {
                            result = buyList.get(idx - 1);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        result = sSrcValue;
                    }
                }
                priceMode = 0;
                return result;
            }
        } else {
            if (priceSeekBar.upPrices != null && priceSeekBar.downPrices != null) {
                List<String> buyList = new ArrayList<>();
                List<Float> mergeList = new ArrayList<>();
                for (int i = 0; i < priceSeekBar.downPrices.size(); i++) {
                    buyList.add((String) priceSeekBar.downPrices.get(priceSeekBar.downPrices.size() - 1 - i));
                }
                buyList.add(currentItem.orderRefPrice);
                buyList.addAll(priceSeekBar.upPrices);
                for (String str : buyList) {
                    mergeList.add(Float.valueOf(str));
                }
                float srcValue = Float.valueOf(sSrcValue);
                float abs = Math.abs(mergeList.get(0) - srcValue);
                int idx = 0;
                for (int i = 0; i < mergeList.size(); i++) {
                    float buffer = Math.abs(mergeList.get(i) - srcValue);
                    if (abs > buffer) {
                        idx = i;
                        abs = buffer;
                    }
                }
                // Defaults to "0.01" when the seek bar has no tick information for this price.
                String tick = "0.01";
                try {
                    tick = priceSeekBar.getTickInfo(currentItem.marketType, priceSeekBar.getKey(), sSrcValue, true).tick;
                } catch (NullPointerException e) {
                }
                if (priceMode == 0) {
                    float nextTick = 0.01F;
                    try {
                        float currentTick = mergeList.get(idx + 1) - mergeList.get(idx);
                        if (idx != 0) {
                            nextTick = mergeList.get(idx) - mergeList.get(idx - 1);
                        }
                        if (currentTick == nextTick) {
                            sSrcValue = Float.toString(currentTick);
                        } else {
                            sSrcValue = "\u5411\u4e0a:" + Float.toString(currentTick) + "\u5411\u4e0b"
                                    + Float.toString(nextTick);
                        }
                        result = sSrcValue;
                    } catch (IndexOutOfBoundsException e) {
                        // At an end of the list the step size reported is the tick size itself.
                        result = "" + tick;
                    }
                } else if (priceMode == 1) {
                    try {
                        // Past the top of the list, the next value comes from adding the tick
                        // through NumberUtils.addDecimal.
                        if (idx < buyList.size()) {
                            result = buyList.get(idx + 1);
                        } else {
                            result = sSrcValue;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        result = NumberUtils.addDecimal(sSrcValue, tick);
                    }
                } else if (priceMode == 2) {
                    try {
                        result = buyList.get(idx - 1);
                    } catch (IndexOutOfBoundsException e) {
                        // Stepping down below the list subtracts one tick but never goes below
                        // 0.01. For example, "0.02" with tick "0.01" gives "0.01", and "0.01"
                        // stays as it is.
                        if (Float.valueOf(sSrcValue) > 0.01) {
                            result = NumberUtils.subtract(sSrcValue, tick);
                        } else {
                            result = sSrcValue;
                        }
                    }
                }
                priceMode = 0;
                return result;
            }
        }
        return sSrcValue;
    }

    /**
     * Starts push updates for the loaded item. Handler message 2 calls it after each accepted
     * lookup.
     */
    private void subscribeQuote() {
        if (currentItem != null) {
            subscribePush(currentItem.code);
        }
    }

    /**
     * With accountSettings.getLoanMode() equal to 2, loanRequested is cleared so the next loan choice
     * queries again. The HTML is wrapped with the style sheet and shown in a dialog.
     */
    private void showLoanAmountDialog() {
        if (accountSettings.getLoanMode() == 2) {
            loanRequested = false;
        }
        // Expects loanData to be filled: message 4 is sent only right after a W3007 answer has
        // stored it.
        String html = loanData.get("HTML");
        DratetoWebView webView = new DratetoWebView(activity);
        webView.setupForLocalHtml();
        webView.loadDataWithBaseURL("about:blank", wrapHtml(loadStyleSheet(), html), "text/html", "utf-8", null);
        new AlertDialog.Builder(activity)
                .setTitle("\u8cc7\u5238\u6210\u6578\u914d\u984d")
                .setView(webView)
                .setPositiveButton("\u95dc\u3000\u9589", null)
                .show();
    }

    /**
     * Shows the HTML of marginData for the first-sell view, otherwise of loanData. The clickable
     * loan line opens it through bindLoanClick.
     */
    private void showMarginDialog(boolean isFirstSell) {
        if (accountSettings.getLoanMode() == 2) {
            loanRequested = false;
        }
        String html = !isFirstSell ? loanData.get("HTML") : marginData.get("HTML");
        WebView webView = new DratetoWebView(activity);
        webView.loadDataWithBaseURL("about:blank", wrapHtml(loadStyleSheet(), html), "text/html", "utf-8", null);
        new AlertDialog.Builder(activity)
                .setTitle(ACCInfo.translate("ALLOCATION_OF_MARGIN"))
                .setView(webView)
                .setPositiveButton("\u95dc\u3000\u9589", null)
                .show();
    }

    // order history - buy/sell side
    private void selectBuyMode() {
        // Under a policy with passwordPolicy.hasRule(0), the buy side is forced and the first-sell row
        // is hidden. Otherwise the side follows accInfo.getStockDefaultSide().
        if (secureMode && passwordPolicy.hasRule(0)) {
            pageView.findViewById(R.id.so_layout_firstsell).setVisibility(View.GONE);
            ((RadioGroup) pageView.findViewById(R.id.SO_SRG_BS)).clearCheck();
            ((RadioGroup) pageView.findViewById(R.id.SO_SRG_BS)).check(R.id.s_rb_buy);
            pageView.setBackgroundColor(getResources().getColor(BaseTrade.BACKGROUND_BUY));
        } else {
            selectBuySell(accInfo.getStockDefaultSide());
        }
    }

    // order history - trade type
    private void selectPayType() {
        if (secureMode && passwordPolicy.hasRule(6)) {
            if (passwordPolicy.getBestFiveSetting().equals("1")) {
                ((RadioButton) pageView.findViewById(R.id.RB_PayAll)).setChecked(true);
            } else if (passwordPolicy.getBestFiveSetting().equals("2")) {
                ((RadioButton) pageView.findViewById(R.id.RB_PayLoan)).setChecked(true);
            } else if (passwordPolicy.getBestFiveSetting().equals("3")) {
                ((RadioButton) pageView.findViewById(R.id.RB_PayTicket)).setChecked(true);
            }
        } else {
            ((RadioButton) pageView.findViewById(R.id.RB_PayAll)).setChecked(true);
        }
    }

    // order history - quantity
    private void setDefaultQty() {
        // Policy rule 8 supplies the default quantity text; otherwise it is "1".
        if (secureMode && passwordPolicy.hasRule(8)) {
            quantityInput.setText(passwordPolicy.getDefaultQuantity());
        } else {
            quantityInput.setText("1");
        }
    }

    /**
     * Routes the lookup through the change button's click, so typed codes and button presses share
     * one path and one set of checks.
     */
    private void triggerItemLookup() {
        String idCode = itemIdInput2.getText().toString();
        if (!TextUtils.isEmpty(idCode) && idCode.length() >= 1) {
            changeButton.performClick();
        }
    }

    /**
     * Looks the bar up again on every call and sets its mode. Mode 0 gets the limit-up and
     * limit-down buttons, and other modes get press-and-hold step listeners. The price range is
     * set up only when the item's order bounds are known. With no item the bar is only cleared.
     */
    private void setupSeekBar(int type) {
        priceSeekBar = null;
        (priceSeekBar = (PriceSeekBar) pageView.findViewById(R.id.SeekBar)).setMode(type);
        if (currentItem != null && priceSeekBar != null) {
            if (type == 0) {
                priceSeekBar.setOrderUPListener(limitUpClick);
                priceSeekBar.setOrderDNListener(limitDownClick);
            } else {
                priceSeekBar.setPriceOnTouchAddListener(new BaseTrade.IncreaseTouchListener());
                priceSeekBar.setPriceOnTouchDecListener(new BaseTrade.DecreaseTouchListener());
            }
            priceSeekBar.setOrderSeekListener(seekBarListener);
            if (currentItem.orderUpPrice != null && currentItem.orderDownPrice != null && currentItem.marketType != null) {
                priceSeekBar.setup(currentItem.marketType, currentItem.stockSubType, currentItem.orderRefPrice, currentItem.orderUpPrice, currentItem.orderDownPrice,
                        currentItem.code);
            }
            return;
        }
        priceSeekBar.clearValue();
    }

    /**
     * The first confirm message has the form "text:okLabel,okId;cancelLabel,cancelId". For
     * example, "Send?:Yes,A;No,B" shows "Send?" with a "Yes" button whose id "A" selects the
     * telegram in result.getLinkFuncs().
     */
    private void showConfirmDialog(final AccountsObject result) {
        if (confirmMsgs != null) {
            String[] temp = confirmMsgs[0].split(":");
            String msg = temp[0];
            String[] buttons = temp[1].split(";");
            String[] positive = buttons[0].split(",");
            String positiveText = positive[0];
            confirmId = positive[1];
            String[] negative = buttons[1].split(",");
            String negativeText = negative[0];
            // Each button part has the form "label,id", so both halves must contain a comma. A
            // text without ":" or ";" would throw on the index reads above.
            String negativeId = negative[1];
            new AlertDialog.Builder(activity).setTitle("\u78ba\u8a8d\u8a0a\u606f").setMessage(msg)
                    .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The stored telegram is sent only when result.hasLinkFunc accepts the confirm
                            // id.
                            if (result.hasLinkFunc(confirmId)) {
                                showProgress("\u59d4\u8a17\u55ae\u9001\u51fa\u8655\u7406\u4e2d...");
                                telegramHandle = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.loadStyleSheet(),
                                        (String) result.getLinkFuncs().get(confirmId), StockOrderTrade.this);
                                // After a confirmed resend, quotes no longer update the form.
                                PushManager.getInstance().removeListener(pushListener);
                            }
                        }
                    })
                    .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Declining drops the pending order so the confirm button works again.
                            resetConfirmState();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Binds the item code field. Touch marks the item as changed, the editor action and focus loss
     * start a lookup, and the field reports keyboard completion back through onInputDone.
     */
    private void bindItemIdInput() {
        (itemIdInput2 = (StockEditText) pageView.findViewById(R.id.ET_ITEMID_INPUT)).setActivity(activity);
        itemIdInput2.keyboardListener = this;
        LinearLayout layoutOrder = (LinearLayout) pageView.findViewById(R.id.layout_comfirm);
        itemIdInput2.setActivityRootView(layoutOrder);
        itemIdInput2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                itemChanged = true;
                if (instIcon != null) {
                    instIcon.setVisibility(View.GONE);
                }
                // For one special account type, touching the field resets the whole form through
                // message 6.
                if (isSpecialAccountB()) {
                    handler.sendEmptyMessage(6);
                }
                return false;
            }
        });
        itemIdInput2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Set before the lookup so the focus loss that follows the editor action does not
                // start a second one.
                inputFocused = true;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_UNSPECIFIED:
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_DONE:
                        triggerItemLookup();
                        break;
                    case EditorInfo.IME_ACTION_PREVIOUS:
                        break;
                    default:
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            triggerItemLookup();
                        }
                        break;
                }
                return false;
            }
        });
        itemIdInput2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isBackPressed()) {
                    return;
                }
                // Focus loss starts a lookup only when no editor action started one. The code must
                // differ from lastItemId, or the price field must be empty.
                if (!hasFocus && !inputFocused && v.getId() == R.id.ET_ITEMID_INPUT) {
                    String priceStr = priceInput.getText().toString().trim();
                    String itemCode = itemIdInput2.getText().toString().trim();
                    // look up again only when the code changed or no price is set
                    if (!TextUtils.isEmpty(itemCode) && (TextUtils.isEmpty(lastItemId)
                            || !TextUtils.equals(lastItemId, itemCode) || TextUtils.equals(priceStr, ""))) {
                        triggerItemLookup();
                    }
                }
            }
        });
    }

    /**
     * Recognises ETF items with placeholder order bounds. For example, orderUpPrice "9999.95" with
     * orderDownPrice "0.01" in market "01" counts when the setup flag holds.
     */
    private boolean isEtfLimitStock() {
        // Applies only when tradeSetup.isEtfLimitNoticeEnabled() holds, currentItem.orderDownPrice is "0.01", currentItem.orderUpPrice starts
        // with 9999 or 9995, and the market is "01" or "02".
        if (tradeSetup.isEtfLimitNoticeEnabled()) {
            if (currentItem != null
                    && (currentItem.orderUpPrice.startsWith("9999") || currentItem.orderUpPrice.startsWith("9995"))
                    && currentItem.orderDownPrice.equals("0.01")
                    && (currentItem.marketType.equals("01") || currentItem.marketType.equals("02"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the share, emerging and normal rules after an item loads. The quantity is defaulted
     * only without jumpParams, so handed-in quantities survive.
     */
    private void updateTypeOptions() {
        if (!isEmergingStock()
                && ((RadioButton) pageView.findViewById(R.id.RB_Share)).isChecked()
                && ((RadioButton) pageView.findViewById(R.id.RB_Share)).getVisibility() == View.VISIBLE) {
            pageView.findViewById(R.id.RB_PayLoan).setEnabled(false);
            pageView.findViewById(R.id.RB_PayTicket).setEnabled(false);
            ((RadioButton) pageView.findViewById(R.id.RB_PayAll)).setChecked(true);
            unitLabel.setText("\u55ae\u4f4d:\u80a1");
            String conStr = "\u4e0a\u9650" + (Integer.parseInt(currentItem.lotSize) - 1);
            unitHint.setText(conStr);
            if (secureMode && jumpParams == null) {
                quantityInput.setText(passwordPolicy.getDefaultQuantity());
                return;
            }
            if (jumpParams == null) {
                quantityInput.setText("1");
            }
            return;
        }
        // Emerging items in share mode keep loan and ticket untouched, because those buttons are
        // already disabled for market "06".
        if (isEmergingStock()
                && ((RadioButton) pageView.findViewById(R.id.RB_Share)).isChecked()
                && ((RadioButton) pageView.findViewById(R.id.RB_Share)).getVisibility() == View.VISIBLE) {
            unitLabel.setText("\u55ae\u4f4d:\u80a1");
            String conStr = "\u4e0a\u9650" + (Integer.parseInt(currentItem.lotSize) - 1);
            unitHint.setText(conStr);
            if (secureMode && jumpParams == null) {
                quantityInput.setText(passwordPolicy.getDefaultQuantity());
                return;
            }
            if (jumpParams == null) {
                quantityInput.setText("1");
            }
            return;
        }

        // emerging stock: force normal trade
        if (isEmergingStock()) {
            if (secureMode && jumpParams == null) {
                quantityInput.setText(passwordPolicy.getDefaultQuantity());
            } else if (jumpParams == null) {
                quantityInput.setText("1");
            }
            ((RadioGroup) pageView.findViewById(R.id.SO_SRG_TYPE)).check(R.id.RB_Normal);
            ((RadioButton) pageView.findViewById(R.id.RB_Normal)).setChecked(true);
            priceInput.setTextColor(-1);
            priceInput.setTag("M1");
            priceInput.setEnabled(true);
            ((ImageButton) pageView.findViewById(R.id.Price_In)).setEnabled(true);
            ((ImageButton) pageView.findViewById(R.id.Price_Dec)).setEnabled(true);
            priceSeekBar.setEnable(true);
        }
    }

    /**
     * Shows the branch selector when accInfo.isStockSubAccount() holds. The default is the first
     * branch whose name contains the translated ORDER_EM_SEC text, or the first branch when that
     * text is empty. If no name matches, the label stays empty and secCode keeps its previous
     * value.
     */
    private void updateSecSelect() {
        LinearLayout secLayout2 = (LinearLayout) pageView.findViewById(R.id.Layout_SEC);
        if (accInfo.isStockSubAccount()) {
            String accSec = "";
            if (currentItem.sections != null) {
                String[] secNameList = buildSecList(1);
                String[] codeList = buildSecList(0);
                String orderMarketName = ACCInfo.translate("ORDER_EM_SEC");
                if (orderMarketName.length() == 0) {
                    accSec = secNameList[0];
                    secCode = codeList[0];
                } else {
                    for (int idx = 0; idx < secNameList.length; idx++) {
                        if (orderMarketName.length() > 0 && secNameList[idx].contains(orderMarketName)) {
                            accSec = secNameList[idx];
                            secCode = codeList[idx];
                            break;
                        }
                    }
                }
            }
            if (secLayout2 != null) {
                secLayout2.setVisibility(View.VISIBLE);
                TextView sec = (TextView) pageView.findViewById(R.id.TV_Sec);
                if (sec != null) {
                    sec.setText(accSec);
                }
                Button secButton = (Button) pageView.findViewById(R.id.But_SelectSEC);
                if (secButton != null) {
                    secButton.setOnClickListener(secClick);
                }
            }
        } else if (secLayout2 != null) {
            secLayout2.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the loan line clickable only when the answer carries HTML. The click opens
     * showMarginDialog with the matching data.
     */
    private void bindLoanClick(Hashtable<String, String> bt, final boolean isFirstSell) {
        if (bt.get("HTML") != null && !bt.get("HTML").equals("")) {
            ((TextView) pageView.findViewById(R.id.TV_Loan)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMarginDialog(isFirstSell);
                }
            });
        }
    }

    /**
     * Returns the form to a blank order. Pushes stop, currentItem and jumpParams are dropped and
     * the inputs cleared, then the payment, side, quantity and first-sell defaults are applied
     * again.
     */
    private void resetOrderForm() {
        if (PushManager.getInstance().isRegistered(pushListener)) {
            PushManager.getInstance().removeListener(pushListener);
        }
        currentItem = null;
        jumpParams = null;
        if (instIcon != null) {
            instIcon.setVisibility(View.GONE);
        }
        itemIdInput2.setText("");
        itemNameText.setText("");
        unitLabel.setText("");
        unitHint.setText("");
        priceButton.setEnabled(false);
        priceSeekBar.setEnable(true);
        pageView.findViewById(R.id.so_layout_firstsell).setVisibility(View.GONE);
        ((RadioGroup) pageView.findViewById(R.id.SO_SRG_TYPE)).check(R.id.RB_Normal);
        clearPriceField();
        refreshOrderForm();
        selectPayType();
        // The side is chosen again only when the policy asks for it and no locked jump flow is
        // waiting for its item.
        if (secureMode && passwordPolicy.isResetSide() && !inputLocked) {
            selectBuyMode();
            ((RadioGroup) pageView.findViewById(R.id.SO_SRG_TYPE)).check(R.id.RB_Normal);
            ((RadioButton) pageView.findViewById(R.id.RB_PayLoan)).setEnabled(true);
            ((RadioButton) pageView.findViewById(R.id.RB_PayTicket)).setEnabled(true);
        }
        setDefaultQty();
        setLoanText(null);
        priceButton.setText(getActivity().getString(R.string.title_getnowprice));
        pageView.findViewById(R.id.tv_curr).setVisibility(View.GONE);
        pageView.findViewById(R.id.nobuynosell).setVisibility(View.GONE);
        bestFiveView.invalidate();
        priceView2.clear();
        firstSellFlag = false;
        inputFocused = false;
        itemChanged = true;
        dayTradeFlag = false;
        setFirstSellVisible(false);
        setFirstSellEnabled(false);
    }

    /**
     * Shows confirmView with OK and cancel. OK continues to the password step, while cancel or
     * Back only clears the confirm state.
     */
    private void showTradeConfirm() {
        ActionDialog.Builder adb = DialogHelper.createActionDialogBuilder(activity);
        adb.setContentView(confirmView);
        adb.setTitle("\u59d4\u8a17\u78ba\u8a8d");
        adb.setCancelable(false);
        adb.setPositiveButton(ACCInfo.translate("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // From here on, focus leaving the item field no longer starts a lookup.
                itemIdInput2.setOnFocusChangeListener(null);
                // While isTradeReady() holds, OK sends nothing and only releases the confirm
                // state.
                if (TradeUtility.getInstance().isTradeReady()) {
                    resetConfirmState();
                    return;
                }
                // confirming blocks a second submission from repeated OK taps. With TPParameters
                // getTpwdMode() equal to 1 and the hide flag stored, the stored password is used without
                // asking.
                if (!confirming) {
                    confirming = true;
                    if (TPParameters.getInstance().getTpwdMode() == 1) {
                        String key = AppUtils.buildUserKey("HideTradeDialog", userGroup.getCurrentUser().getAccountId());
                        // The stored password is decrypted into the order only when the
                        // hide-dialog key is present for this account.
                        if (SecureStorage.read(activity, key) != null) {
                            byte[] stored = SecureStorage.read(activity, AppUtils.buildUserKey("TWPD", userGroup.getCurrentUser().getAccountId()));
                            tradeInfo.setTradePassword(CryptoUtil.decrypt(stored));
                            onPasswordVerified();
                        } else {
                            showTpwdInputDialog();
                        }
                    } else if (TPParameters.getInstance().getTradePasswordRequired() != 0) {
                        showTpwdDialog();
                    } else {
                        onPasswordVerified();
                    }
                }
            }
        });
        adb.setNegativeButton(labelProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetConfirmState();
            }
        });
        adb.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    resetConfirmState();
                }
                return false;
            }
        });
        (confirmDialog = (ActionDialog) adb.create()).show();
    }

    /**
     * setLoanText removes the line's click listener, so the click must be bound after the text is
     * set. An empty loanMsg falls back to the answer's SIMPLE text.
     */
    private void applyLoanData(Hashtable<String, String> bt, boolean isFirstSell, String loanMsg) {
        setLoanText(TextUtils.isEmpty(loanMsg) ? bt.get("SIMPLE") : loanMsg);
        bindLoanClick(bt, isFirstSell);
    }

    private void showJumpOrderDialog(String message) {
        DebugLog.log("DOTradeV2::JumpOrder(" + message + ")");
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(ACCInfo.translate("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onOrderDone();
                    }
                })
                .setNegativeButton("\u67e5\u8a62\u59d4\u8a17", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        AccountsDetail.tabIndex = 0;
                        AccountsDetail.functionCode = "@W3005";
                        ActionDispatcher.forHost(functionHost).dispatch(100121, "@W3005");
                    }
                })
                .show();
    }

    /**
     * When accInfo.isOrderResultPageEnabled() holds, the result is handed to postAccountsResult. Otherwise it is an
     * alert showing the server message, or O_DONE when there is none.
     */
    private void handleOrderResult(AccountsObject result, boolean hasMessage) {
        if (accInfo.isOrderResultPageEnabled()) {
            postAccountsResult(result);
        } else {
            showAlert(hasMessage ? result.getMsg() : ACCInfo.translate("O_DONE"));
        }
    }

    /**
     * Asks for the trade password and compares it with userInfo.getLoginPassword(). A wrong or
     * missing password shows a toast and opens the dialog again. A match goes on to
     * onPasswordVerified, and for confirm mode "3" it first clears the static
     * PasswordPolicy.requirePassword, so later orders in that mode skip the dialog.
     */
    @SuppressLint("InflateParams")
    private void showTradePwdDialog() {
        final View rootView = LayoutInflater.from(activity).inflate(R.layout.order_tppwd, null, false);
        // The remember box is hidden here. The store-or-remove branch below therefore follows only
        // the box's layout state.
        rootView.findViewById(R.id.CB_TPWD).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.TV_TPWD)).setText(ACCInfo.translate("TRANSACTION_PWD_TEXT"));
        ((EditText) rootView.findViewById(R.id.ET_TPWD)).setHint(ACCInfo.translate("TRANSACTION_PWD_EDIT"));
        if (accInfo.isOrderPwShow) {
            CheckBox checkbox = new CheckBox(activity);
            checkbox.setTextColor(-1);
            checkbox.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getTextSize(activity, 16));
            checkbox.setText(ACCInfo.translate("LOGIN_CHECK_PW_SHOW"));
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                    int position = ((EditText) rootView.findViewById(R.id.ET_TPWD)).getSelectionStart();
                    if (checked) {
                        // visible password
                        ((EditText) rootView.findViewById(R.id.ET_TPWD)).setInputType(145);
                    } else {
                        // hidden password
                        ((EditText) rootView.findViewById(R.id.ET_TPWD)).setInputType(129);
                    }
                    ((EditText) rootView.findViewById(R.id.ET_TPWD)).setSelection(position);
                }
            });
            LinearLayout linear = new LinearLayout(activity);
            linear.addView(checkbox);
            ((LinearLayout) rootView.findViewById(R.id.order_tppwd)).addView(linear);
        }
        TextView explanation = new TextView(activity);
        explanation.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        explanation.setText(ACCInfo.translate("EXPLANATION_TRANSACTION_PWD"));
        // Yellow text (-256), centred.
        explanation.setTextColor(-256);
        explanation.setGravity(Gravity.CENTER);
        ((LinearLayout) rootView.findViewById(R.id.order_tppwd)).addView(explanation);
        final String pwdKey = KeyUtil.buildKey("TWPD", userInfo.getAccountId());
        TextView title = new TextView(activity);
        title.setText(ACCInfo.translate("TRANSACTION_PWD_TITLE"));
        title.setTextAppearance(activity, android.R.style.TextAppearance_Large);
        title.setGravity(Gravity.CENTER);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCustomTitle(title);
        builder.setView(rootView);
        builder.setPositiveButton(ACCInfo.translate("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText etw = (EditText) rootView.findViewById(R.id.ET_TPWD);
                CheckBox cbw = (CheckBox) rootView.findViewById(R.id.CB_TPWD);
                if (etw != null) {
                    // The entered text goes into tradeInfo before it is checked, so a wrong entry
                    // is overwritten only by the next attempt.
                    tradeInfo.setTradePassword(etw.getText().toString().trim());
                }
                // With a non-zero getTpwdMode() the entry is stored or removed under this
                // account's "TWPD" key, depending on the hidden remember box.
                if (TPParameters.getInstance().getTpwdMode() != 0 && etw != null) {
                    if (cbw != null && cbw.isChecked()) {
                        // remember the password
                        SecureStorage.writeBytes(activity, pwdKey, etw.getText().toString().getBytes());
                    } else {
                        // forget the stored password
                        SecureStorage.remove(activity, pwdKey);
                    }
                }
                if (userInfo.getLoginPassword().equals("")) {
                    showToastMessage(ACCInfo.translate("O_TPPWD_W"));
                    showTradePwdDialog();
                } else if (etw != null && !userInfo.getLoginPassword().equals(etw.getText().toString().trim())) {
                    showToastMessage("\u4ea4\u6613\u5bc6\u78bc\u932f\u8aa4");
                    showTradePwdDialog();
                } else if (etw != null && userInfo.getLoginPassword().equals(etw.getText().toString().trim())) {
                    if (PasswordPolicy.requirePassword && passwordPolicy.getConfirmMode().equals("3")) {
                        PasswordPolicy.requirePassword = false;
                    }
                    onPasswordVerified();
                }
            }
        });
        builder.setNegativeButton(ACCInfo.translate("CANCEL"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetConfirmState();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    resetConfirmState();
                }
                return false;
            }
        });
        builder.show();
    }

    /**
     * Shows the ETF limit notice when the current item qualifies. Both limit setters call it.
     */
    private void showEtfLimitWarn() {
        if (isEtfLimitStock()) {
            ACCInfo.getInstance();
            String limitedMsg = ACCInfo.translate("CAP_FIRST5_ETF_LIMIT_MSG");
            DialogHelper.createOkDialog(activity, limitedMsg).show();
        }
    }

    /**
     * Subscribes the code on channel "P". The registration check keeps repeated loads from adding
     * the push listener twice.
     */
    private void subscribePush(String stockID) {
        PublishTelegram.getInstance().subscribe("P", stockID);
        if (!PushManager.getInstance().isRegistered(pushListener)) {
            PushManager.getInstance().addListener(pushListener);
        }
    }

    /**
     * Starts the loan query behind the query icon, and refreshes userInfo from the current user on
     * the way.
     */
    private void showStockStatus() {
        UserInfo info = userGroup.getCurrentUser();
        userInfo = info;
        // Only accounts passing getScUDI().isCreditEnabled() may query. Other accounts fall back to full payment.
        if (info != null && info.getScUDI().isCreditEnabled()) {
            requestLoanInfo("2", "");
        } else {
            Toast.makeText(activity, "\u6b64\u5e33\u865f\u4e0d\u53ef\u4fe1\u7528\u4ea4\u6613!", Toast.LENGTH_LONG).show();
            ((RadioButton) pageView.findViewById(R.id.RB_PayAll)).setChecked(true);
        }
    }

    private void refreshLoanStatus() {
        refreshLoanView(false);
    }

    /**
     * Converts a price type tag back to a price.
     */
    private String resolvePriceAlias(String sPriceValue) {
        if (currentItem == null) {
            return sPriceValue;
        }
        if (sPriceValue.equals("")) {
            return sPriceValue;
        }
        if (sPriceValue.equals("#9") || sPriceValue.equals("#1") || sPriceValue.equals("#3")
                || sPriceValue.equals("#5")) {
            if (sPriceValue.equals("#9")) {
                sPriceValue = currentItem.orderUpPrice;
            }
            if (sPriceValue.equals("#1")) {
                sPriceValue = currentItem.orderDownPrice;
            }
            if (sPriceValue.equals("#3") || sPriceValue.equals("#5")) {
                sPriceValue = currentItem.orderRefPrice;
            }
        }
        return sPriceValue;
    }

    /**
     * For the normal view, the text shown depends on the mode. shouldShowStockMsg uses SIMPLE and
     * also pops up any ALERT HTML. Full payment uses STOCK_MSG when present. Loan, ticket and
     * ticketMode use SIMPLE. The first-sell view shows marginData only when accountSettings.getPayMode()
     * is 3 and the box is checked.
     */
    private void refreshLoanView(boolean isFirstSell) {
        // The normal view has loanData. The branches are tried in order, so the stock-message rule
        // wins over ticketMode, which wins over the checked payment button.
        if (!isFirstSell && loanData != null) {
            String loanMsg = loanData.get("SIMPLE");
            if (shouldShowStockMsg()) {
                applyLoanData(loanData, false, loanMsg);
                String alertText = loanData.get("ALERT");
                if (alertText != null && !alertText.equals("")) {
                    WebView webView = new DratetoWebView(activity);
                    webView.loadDataWithBaseURL("about:blank", wrapHtml(loadStyleSheet(), alertText), "text/html",
                            "utf-8", null);
                    new AlertDialog.Builder(activity)
                            .setTitle("\u500b\u80a1\u72c0\u614b\u63d0\u793a")
                            .setView(webView)
                            .setPositiveButton("\u78ba\u5b9a", null)
                            .show();
                }
            } else if (ticketMode) {
                applyLoanData(loanData, false, loanMsg);
            } else if (((RadioButton) pageView.findViewById(R.id.RB_PayAll)).isChecked()
                    && loanData.containsKey("STOCK_MSG")) {
                String stockMsg = loanData.get("STOCK_MSG");
                applyLoanData(loanData, false, stockMsg);
            } else if (((RadioButton) pageView.findViewById(R.id.RB_PayLoan)).isChecked()) {
                applyLoanData(loanData, false, loanMsg);
            } else if (((RadioButton) pageView.findViewById(R.id.RB_PayTicket)).isChecked()) {
                applyLoanData(loanData, false, loanMsg);
            } else {
                setLoanText(null);
            }
        } else if (isFirstSell && marginData != null) {
            if (accountSettings.getPayMode() == 3 && isFirstSellChecked()) {
                applyLoanData(marginData, true, null);
            } else {
                setLoanText(null);
            }
        } else {
            setLoanText(null);
        }
        // The loan line is redrawn in any case, since setLoanText may have changed its text or
        // visibility.
        pageView.findViewById(R.id.TV_Loan).postInvalidate();
        if (accInfo.loadStyleSheet().equals("KGI")) {
            updateDayTradeWarning();
        }
    }

    /**
     * Same mapping as resolvePriceAlias. checkInput and checkOrderLimits use it to turn a label
     * tag into the price checked against the policy amount limit.
     */
    private String resolveLimitPrice(String sPriceValue) {
        if (currentItem == null) {
            return sPriceValue;
        }
        if (sPriceValue.equals("")) {
            return sPriceValue;
        }
        if (sPriceValue.equals("#9") || sPriceValue.equals("#1") || sPriceValue.equals("#3")
                || sPriceValue.equals("#5")) {
            if (sPriceValue.equals("#9")) {
                sPriceValue = currentItem.orderUpPrice;
            } else if (sPriceValue.equals("#1")) {
                sPriceValue = currentItem.orderDownPrice;
            } else if (sPriceValue.equals("#3") || sPriceValue.equals("#5")) {
                sPriceValue = currentItem.orderRefPrice;
            }
        }
        return sPriceValue;
    }

    /**
     * Sends the built order. It runs only from onPasswordVerified, after signing. On refusal it
     * shows why and releases the confirm state and the progress dialog.
     */
    private void submitOrder() {
        String sAccount = userInfo.getScUDI().getAccount();
        // The order is sent only for an account listed in tradeInfo.getAccountText(), while confirming is set
        // and tradeInfo.getQuantity() is non-empty. The quantity field is cleared after the telegram has been
        // built.
        boolean isOwnAccount = tradeInfo.getAccountText().contains(sAccount);
        if (isOwnAccount && confirming && !tradeInfo.getQuantity().equals("")) {
            String telegramOrder = TelegramBuilder2.buildOrder(userInfo, tradeInfo, GlobalConfig.buildCacheKey(),
                    DeviceInfo.phoneImei, PropertyLoader.getTimeMargin(), "G:" + brokerId);
            // The quantity is cleared after the telegram is built. A second submit of the same
            // tradeInfo fails the empty-quantity check above.
            tradeInfo.setQuantity("");
            telegramHandle = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.loadStyleSheet(), telegramOrder, this);
        } else {
            if (!isOwnAccount) {
                showAlert("\u4e0b\u55ae\u7a0b\u5e8f\u5931\u6557,\u4e0b\u55ae\u5e33\u865f[" + sAccount + "]");
            } else {
                showAlert("\u4e0b\u55ae\u7a0b\u5e8f\u5931\u6557,\u8acb\u78ba\u8a8d\u60a8\u7684\u6191\u8b49\u662f\u5426\u6b63\u5e38!!");
            }
            resetConfirmState();
            hideProgress();
        }
    }

    /**
     * Shows the order currency in brackets beside the price and keeps the currency code in the
     * view's tag, which buildTradeInfo reads.
     */
    private void updateCurrPrice() {
        TextView tvCurrPrice = (TextView) pageView.findViewById(R.id.tv_curr);
        if (tvCurrPrice == null) {
            return;
        }
        // Bit 0x400 of currentItem.featureFlags is the one confirmOrder treats as foreign currency. The code
        // and price are shown only when both are non-empty. Null values leave the view as it is.
        if (!TextUtils.isEmpty(currentItem.featureFlags) && !TextUtils.equals("null", currentItem.featureFlags)
                && (Long.parseLong(currentItem.featureFlags) & 0x400L) > 0L) {
            String currXCode = currentItem.orderCurrency;
            String currXPrice = currentItem.orderCurrencyName;
            if (currXCode == null || currXPrice == null) {
                return;
            }
            if (!currXCode.equals("") && !currXPrice.equals("")) {
                tvCurrPrice.setVisibility(View.VISIBLE);
                tvCurrPrice.setText("(" + currXPrice + ")");
                tvCurrPrice.setTag(currXCode);
                hasCurrPrice = true;
            }
        } else if (tvCurrPrice.getVisibility() == View.VISIBLE) {
            tvCurrPrice.setVisibility(View.GONE);
            hasCurrPrice = false;
        }
    }

    /**
     * Runs when the price field loses focus or on its editor action. A price off the tick grid
     * gets an alert and is left in place.
     */
    private boolean validatePriceText(CharSequence c) {
        boolean isValid = checkPriceTick(c.toString());
        if (!isValid) {
            showAlert(accInfo.formatMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }
        return isValid;
    }

    /**
     * Copies up to ten extra fields in order: index 0 goes to setExtraField1, up to index 9 to
     * setExtraField10. Entries past the tenth are ignored. For example, nine jump parameters leave
     * four extra fields, which fill fields 1 to 4.
     */
    private void fillExtraFields(TradeInfo to) {
        if (extraFields == null) {
            return;
        }
        for (int i = 0; i < extraFields.length; i++) {
            switch (i) {
                case 0:
                    to.setExtraField1(extraFields[i]);
                    break;
                case 1:
                    to.setExtraField2(extraFields[i]);
                    break;
                case 2:
                    to.setExtraField3(extraFields[i]);
                    break;
                case 3:
                    to.setExtraField4(extraFields[i]);
                    break;
                case 4:
                    to.setExtraField5(extraFields[i]);
                    break;
                case 5:
                    to.setExtraField6(extraFields[i]);
                    break;
                case 6:
                    to.setExtraField7(extraFields[i]);
                    break;
                case 7:
                    to.setExtraField8(extraFields[i]);
                    break;
                case 8:
                    to.setExtraField9(extraFields[i]);
                    break;
                case 9:
                    to.setExtraField10(extraFields[i]);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Recomputed after every side, payment and type change for one style sheet value. Any case not
     * matched above ends with the warning hidden.
     */
    private void updateDayTradeWarning() {
        View tvDayWarn = pageView.findViewById(R.id.TV_DayTradeWarning);
        if (tvDayWarn == null) {
            return;
        }
        if (currentItem != null) {
            String flags = currentItem.featureFlags;
            // Shown only when bit 0x80 of currentItem.featureFlags is set, the type is normal and payment is
            // full, and then only for a buy or for a first-sell sale.
            if (flags != null && (Long.parseLong(flags) & 0x80L) > 0L
                    && ((RadioButton) pageView.findViewById(R.id.RB_Normal)).isChecked()
                    && ((RadioButton) pageView.findViewById(R.id.RB_PayAll)).isChecked()) {
                if (((RadioButton) pageView.findViewById(R.id.s_rb_buy)).isChecked()) {
                    tvDayWarn.setVisibility(View.VISIBLE);
                    return;
                }
                if (((RadioButton) pageView.findViewById(R.id.s_rb_sell)).isChecked() && firstSellBox.isChecked()) {
                    tvDayWarn.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        tvDayWarn.setVisibility(View.GONE);
    }

    /**
     * "1" checks buy and "2" checks sell. Any other value clears both, with buySellListener
     * detached during clearCheck so its -1 branch does not run; the background and bar are set
     * directly instead.
     */
    private void selectBuySell(String buyOrSell) {
        RadioButton buyButton = (RadioButton) pageView.findViewById(R.id.s_rb_buy);
        RadioButton sellButton = (RadioButton) pageView.findViewById(R.id.s_rb_sell);
        if (buyOrSell.equals("1")) {
            buyButton.setChecked(true);
            sellButton.setChecked(false);
            pageView.setBackgroundColor(getResources().getColor(BaseTrade.BACKGROUND_BUY));
            priceSeekBar.setSide(1, BaseTrade.BACKGROUND_BUY);
        } else if (buyOrSell.equals("2")) {
            buyButton.setChecked(false);
            sellButton.setChecked(true);
            pageView.setBackgroundColor(getResources().getColor(BaseTrade.BACKGROUND_SELL));
            priceSeekBar.setSide(2, BaseTrade.BACKGROUND_SELL);
        } else {
            ((RadioGroup) pageView.findViewById(R.id.SO_SRG_BS)).setOnCheckedChangeListener(null);
            ((RadioGroup) pageView.findViewById(R.id.SO_SRG_BS)).clearCheck();
            ((RadioGroup) pageView.findViewById(R.id.SO_SRG_BS)).setOnCheckedChangeListener(buySellListener);
            pageView.setBackgroundColor(getResources().getColor(BaseTrade.BACKGROUND_NONE));
            priceSeekBar.setSide(0, BaseTrade.BACKGROUND_NONE);
        }
    }

    /**
     * Applies only to one style sheet value or when accInfo.isFirst_ETF_limit holds. For an
     * ETF-limit item it records the direction and shows the notice; for any other item it clears
     * etfLimitWarn.
     */
    private void markEtfLimit(boolean up) {
        if (currentItem != null && (accInfo.loadStyleSheet().toUpperCase().equals("CAP") || accInfo.isFirst_ETF_limit)) {
            if (isEtfLimitStock()) {
                etfLimitWarn = true;
                if (up) {
                    limitType = "\u6f32\u505c";
                } else {
                    limitType = "\u8dcc\u505c";
                }
                DialogHelper.createOkDialog(activity, ACCInfo.translate("CAP_FIRST5_ETF_LIMIT_MSG")).show();
            } else {
                etfLimitWarn = false;
            }
        }
    }

    /**
     * Resets quantity and payment for a new form. Under secureMode a market "06" item keeps full
     * payment and skips the policy payment choice. Otherwise only the quantity becomes "1" and the
     * payment is left alone.
     */
    private void refreshQtyAndPay() {
        if (secureMode) {
            setDefaultQty();
            if (currentItem != null && currentItem.marketType != null && currentItem.marketType.equals("06")) {
                if (!isModify) {
                    ((RadioButton) pageView.findViewById(R.id.RB_PayAll)).setChecked(true);
                }
                return;
            }
            selectPayType();
        } else {
            ((EditText) pageView.findViewById(R.id.ET_VOL)).setText("1");
        }
    }

    /**
     * The four tags written for label prices. "M1" and "" both mean a typed number.
     */
    private boolean isSpecialKey(String keyTag) {
        if (TextUtils.isEmpty(keyTag)) {
            return false;
        }
        return keyTag.equals("#1") || keyTag.equals("#3") || keyTag.equals("#5") || keyTag.equals("#9");
    }

    /**
     * Hides or shows the trade-type row together with its fixed-price and share buttons. Emerging
     * items in modify mode hide all three.
     */
    private void setTypeRowVisible(boolean visible) {
        LinearLayout tradeLayout = (LinearLayout) pageView.findViewById(R.id.so_layout_trade);
        RadioButton afterButton = (RadioButton) pageView.findViewById(R.id.RB_After);
        RadioButton shareButton = (RadioButton) pageView.findViewById(R.id.RB_Share);
        if (visible) {
            tradeLayout.setVisibility(View.VISIBLE);
            afterButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        } else {
            tradeLayout.setVisibility(View.GONE);
            afterButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from message 13 after each item load, and from onCreateView when needsWarning is set.
     * It shows currentItem.warningMessage as HTML once.
     */
    private void showStockAlert() {
        if (needsWarning) {
            needsWarning = false;
            WebView webView = new DratetoWebView(activity);
            String htmlText = currentItem.warningMessage;
            webView.loadDataWithBaseURL("about:blank", wrapHtml(loadStyleSheet(), htmlText), "text/html", "utf-8",
                    null);
            new AlertDialog.Builder(activity)
                    .setTitle("\u500b\u80a1\u72c0\u614b\u63d0\u793a")
                    .setView(webView)
                    .setPositiveButton("\u78ba\u5b9a", null)
                    .show();
        }
    }

    // margin type stored per broker, falling back to the account defaults
    private int queryMarginType() {
        // Only the first stored value counts: "1" gives 1, "3" gives 3, and anything else gives 2.
        // accInfo.getStockMarginTypes() is used when nothing is stored.
        byte[] stored = SecureStorage.read(activity, accInfo.loadStyleSheet() + "_margin_type");
        // The stored value is read as a comma-separated list, and only the first entry is compared
        // below.
        String[] types = CryptoUtil.decrypt(stored).split(",");
        if (stored == null && accInfo.getStockMarginTypes() != null) {
            types = accInfo.getStockMarginTypes();
        }
        int type = 2;
        if (types != null) {
            if (types[0].equals("1")) {
                return 1;
            }
            if (types[0].equals("3")) {
                type = 3;
            }
        }
        return type;
    }

    /**
     * Quote pushes are merged into currentItem, and the redraw is left to handler message 0.
     */
    @Override
    public void onQuoteUpdate(STKItem stock) {
        StockItemUtil.mergeForOrder(currentItem, stock);
        handler.sendEmptyMessage(0);
    }

    /**
     * Keyboard completion in the item field starts the same lookup as the change button.
     */
    @Override
    public void onInputDone(boolean done) {
        if (done) {
            triggerItemLookup();
        }
    }

    @Override
    public void onTelegramResponse(TelegramResponse response) {
        // An answer is handled only when both response.resultCode and response.errorCode are 0. Any other answer
        // shows response.f when present and resets querying and the confirm state.
        if (response.resultCode == 0 && response.errorCode == 0) {
            // The answer is converted into TPTelegramData whose funcID selects the branch. Each
            // branch stores its data and posts a handler message for the view work.
            TPTelegramData data = TelegramDataFactory.createTelegram(activity, response);
            switch (data.funcID) {
                case "WARN": {
                    warnData = (Hashtable<String, String>) data.tp;
                    handler.sendEmptyMessage(14);
                    break;
                }
                // The order answer. A server message goes either to the result dialog (message 5)
                // or to handleOrderResult. A server dialog waits for confirmation through message
                // 3. Otherwise the order is done.
                case "W1001": {
                    AccountsObject result = (AccountsObject) data.tp;
                    if (result.getMsg() != null) {
                        if (Properties.getInstance().useResultHandler) {
                            handler.sendMessage(handler.obtainMessage(5, result.getMsg()));
                        } else {
                            handleOrderResult(result, true);
                            onOrderDone();
                        }
                    } else if (result.getDlg() != null) {
                        // The dialog text must be stored before message 3 runs, because
                        // showConfirmDialog reads it from the field.
                        confirmMsgs = result.getDlg();
                        handler.sendMessage(handler.obtainMessage(3, result));
                    } else {
                        handleOrderResult(result, false);
                        onOrderDone();
                    }
                    readOnlyMode = false;
                    break;
                }
                case "W3007": {
                    querying = false;
                    // With accountSettings.getPayMode() equal to 3 and first-sell checked, the answer
                    // belongs to the margin view. Otherwise it becomes loanData, and is either
                    // shown in the amount dialog when the query icon asked for it, or applied to
                    // the loan line.
                    if (accountSettings.getPayMode() == 3 && isFirstSellChecked()) {
                        marginData = (Hashtable<String, String>) data.tp;
                        handler.sendEmptyMessage(8);
                        break;
                    }
                    loanData = (Hashtable<String, String>) data.tp;
                    if (showLoanDetail) {
                        showLoanDetail = false;
                        handler.sendEmptyMessage(4);
                        break;
                    }
                    handler.sendEmptyMessage(1);
                    break;
                }
                // W4001 reuses warnData. Message 10 writes its SIMPLE text into the open confirm
                // view.
                case "W4001": {
                    warnData = (Hashtable<String, String>) data.tp;
                    handler.sendEmptyMessage(10);
                    break;
                }
                // The item lookup. Only the first parsed item counts, and it is accepted for
                // markets "01", "02" and "06" with a subtype other than "ZZ".
                case "GETSTK": {
                    ParseResult parseResult = ParserTelegram.parseWithOrderFields(ParserTelegram.ParserType.QUERY,
                            PropertyLoader.bytesToString(response.body));
                    STKItem item = parseResult.items.get(0);
                    String itemType;
                    if (item != null && item.marketType != null && (itemType = item.stockSubType) != null && !itemType.equals("ZZ")
                            && (item.marketType.equals("01") || item.marketType.equals("02") || item.marketType.equals("06"))) {
                        currentItem = new STKItem();
                        currentItem = parseResult.items.get(0);
                    } else {
                        String errorText = item.statusMessage;
                        if (errorText == null) {
                            showAlert(ACCInfo.translate("O_STOCK_UNAVAILBLE"));
                            hideProgress();
                            return;
                        }
                        // A not-found message opens the search page with the typed code (message
                        // 7) and drops the current item. Other messages only show a toast.
                        if (errorText.contains(labelProperties.getProperty("NO_PRODUCT", "\u7121\u6b64\u5546\u54c1"))) {
                            Message msg = new Message();
                            msg.what = 7;
                            msg.obj = itemIdInput2.getText().toString();
                            handler.sendMessage(msg);
                            currentItem = null;
                        } else {
                            showToastMessage(item.statusMessage);
                        }
                        hideProgress();
                    }
                    if (currentItem != null && currentItem.warningMessage != null && !currentItem.warningMessage.equals("")) {
                        showAlert(currentItem.warningMessage);
                    }
                    // A null status message marks an item the server accepted. Only then are the
                    // market checks and the form redraw run.
                    if (currentItem != null && currentItem.statusMessage == null) {
                        isModify = isEmergingStock();
                        boolean unavailable;
                        // Markets missing from accountSettings.getAllowedMarkets() are refused. A refused item
                        // stops here, before code 2 redraws the form.
                        if (!accountSettings.getAllowedMarkets().contains(currentItem.marketType)) {
                            showAlert(ACCInfo.translate("O_STOCK_UNAVAILBLE"));
                            unavailable = true;
                        } else {
                            unavailable = false;
                        }
                        if (accInfo.getRestrictedMarkets() != null) {
                            if (AccountHelper.isRestrictedMarket(currentItem.marketType + currentItem.stockSubType)) {
                                showAlert(ACCInfo.translate("O_STOCK_UNAVAILBLE"));
                                unavailable = true;
                            }
                        }
                        if (unavailable) {
                            break;
                        }
                        // Set before message 2, so the redraw and the loan queries below see the
                        // margin type of this account.
                        ticketMode = isMarginTypeThree();
                        handler.sendEmptyMessage(2);
                        // A loan or ticket payment already selected does not fire payTypeListener
                        // again, so its loan query is started here.
                        if (!isModify && (tradeTypeGroup.getCheckedRadioButtonId() == R.id.RB_PayLoan
                                || tradeTypeGroup.getCheckedRadioButtonId() == R.id.RB_PayTicket)) {
                            requestLoanTypes();
                        }
                        hideProgress();
                    }
                    // Ticket-mode and stock-message accounts get a type "0" loan query after each
                    // load, through message 12.
                    if (ticketMode && !isModify) {
                        handler.sendEmptyMessage(12);
                    } else if (!isModify && shouldShowStockMsg()) {
                        handler.sendEmptyMessage(12);
                    } else if (!ticketMode && accInfo.loadStyleSheet().equals("KGI")) {
                        updateDayTradeWarning();
                    }
                    // A later confirmOrder asks for the stock warning only when TPParameters getCostMarkets()
                    // lists this market.
                    hasCostEstimate = currentItem != null && TPParameters.getInstance().getCostMarkets() != null
                            && TPParameters.getInstance().getCostMarkets().containsKey(currentItem.marketType);
                    // With the GET_STOCK_WARNING parameter "Y", a separate warning query for this
                    // code is sent. Its answer reaches this method like the others.
                    if (currentItem != null && paramProperties.containsKey("GET_STOCK_WARNING")
                            && paramProperties.getProperty("GET_STOCK_WARNING").equals("Y")) {
                        String telegramQuery2 = TelegramBuilder2.buildStockWarningQuery(userGroup.getCurrentUser(), currentItem.code,
                                GlobalConfig.buildCacheKey(), DeviceInfo.phoneImei, PropertyLoader.getTimeMargin(), brokerId);
                        PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.loadStyleSheet(), telegramQuery2, this);
                    }
                    // The lookup has finished, so focus loss may start lookups again.
                    inputFocused = false;
                    // remember the current item code
                    if (currentItem != null && currentItem.code != null) {
                        lastItemId = currentItem.code;
                        break;
                    }
                    lastItemId = "";
                    break;
                }
                default:
                    System.out.print("so Trade TPData.funcID : " + data.funcID);
                    break;
            }
            // Accepted answers always hide the progress dialog here, except the GETSTK path that
            // returns early after its alert.
            hideProgress();
        } else {
            // Any non-zero result or error code ends the pending step. The server text is shown
            // when present, and the loan query, progress and confirm state are all released.
            if (response.message != null && response.message.length() > 0) {
                showAlert(response.message);
            }
            querying = false;
            hideProgress();
            resetConfirmState();
        }
    }

    /**
     * Looks the typed code up when it was changed or no item is loaded. Codes of 1 to 6 characters
     * are accepted, and longer or empty input is ignored. The soft keyboard is hidden in every
     * case.
     */
    @Override
    protected void commitItemInput() {
        boolean changed = itemChanged;
        if (changed || !changed && currentItem == null) {
            if (itemIdInput2 != null && itemIdInput2.getText().toString().length() <= 6
                    && itemIdInput2.getText().toString().length() >= 1) {
                inputFocused = true;
                queryStock(itemIdInput2.getText().toString());
                itemChanged = false;
            }
        }
        if (itemIdInput2 != null) {
            PropertyLoader.hideSoftInput(activity);
        }
    }

    /**
     * Steps the price up one tick through adjustPrice. The field is then tagged "M1" as typed
     * input and the bar is moved to match.
     */
    @Override
    public void increasePrice() {
        String priceStr = priceInput.getText().toString();
        if (priceStr.equals("")) {
            if (currentItem != null) {
                if (!TextUtils.isEmpty(currentItem.orderDownPrice) && !currentItem.equals("")) {
                    priceStr = currentItem.orderDownPrice;
                } else if (!TextUtils.isEmpty(currentItem.orderLowPrice)) {
                    priceStr = currentItem.orderLowPrice;
                } else {
                    TextUtils.isEmpty(currentItem.orderRefPrice);
                }
            }
        }
        if (validatePriceInput()) {
            priceMode = 1;
            priceInput.setText(adjustPrice(priceStr));
            priceInput.setTextColor(-1);
            priceInput.setTag("M1");
            syncSeekBar();
        }
    }

    /**
     * Only when accountSettings.getLoanMode() is above 0. With accInfo.isStockLoanHtml() the answer follows
     * shouldShowStockMsg. Otherwise getLoanMode() equal to 2 or getPayMode() equal to 1 allows the query.
     */
    protected boolean canQueryLoan() {
        if (accountSettings.getLoanMode() > 0) {
            if (accInfo.isStockLoanHtml()) {
                return !shouldShowStockMsg();
            }
            if (accountSettings.getLoanMode() == 2) {
                return true;
            }
            if (accountSettings.getPayMode() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats a timeout like a failed answer: the confirm state, the loan query and the progress
     * dialog are released before the alert.
     */
    @Override
    public void onTimeout() {
        resetConfirmState();
        querying = false;
        hideProgress();
        showAlert("\u4f3a\u670d\u5668\u56de\u61c9\u903e\u6642,\u8acb\u91cd\u65b0\u78ba\u8a8d\u60a8\u8a2d\u5b9a\u7684\u80a1\u7968\u3002");
    }

    /**
     * Steps the price down one tick, with the same tagging and bar sync as increasePrice.
     */
    @Override
    public void decreasePrice() {
        String priceStr = priceInput.getText().toString();
        if (validatePriceInput()) {
            priceMode = 2;
            priceInput.setText(adjustPrice(priceStr));
            priceInput.setTextColor(-1);
            priceInput.setTag("M1");
            syncSeekBar();
        }
    }

    /**
     * setTradeKind gets "C", "D" or "G" for full payment, loan or ticket. setTradeType gets "1" for share mode, "2"
     * for a "#3" price, and otherwise "0". In modify mode only share and normal are mapped, and
     * both use "C".
     */
    protected TradeInfo buildTradeInfo(View view) {
        TradeInfo info = new TradeInfo();
        info.setAccountText(accountText.getText().toString());
        info.setProductName(itemIdInput2.getText().toString() + itemNameText.getText().toString());
        // The code comes from the field's tag, which must be set by the time confirmOrder runs.
        // checkInput refuses orders whose tag is null.
        info.setItemCode(itemIdInput2.getTag().toString());
        info.setMarket(currentItem.marketType);
        info.setStockType(currentItem.stockSubType);
        // Also recorded in the static OrderRecord.lastStockType, where other code can read the
        // subtype of the last order.
        OrderRecord.lastStockType = currentItem.stockSubType;
        String side;
        if (((RadioButton) view.findViewById(R.id.s_rb_buy)).isChecked()) {
            info.setBsFlag("B");
            info.setBsText(((RadioButton) view.findViewById(R.id.s_rb_buy)).getText().toString());
            side = "0";
        } else {
            info.setBsFlag("S");
            info.setBsText(((RadioButton) view.findViewById(R.id.s_rb_sell)).getText().toString());
            side = "1";
        }
        // Emerging items (isModify) map only share and normal, and send the chosen branch as
        // sub-account when accInfo.isStockSubAccount() holds. Any other type leaves the kind, type
        // and label empty.
        if (isModify) {
            if (accInfo.isStockSubAccount()) {
                info.setSubAccount(secCode);
            }
            if (((RadioButton) view.findViewById(R.id.RB_Share)).isChecked()) {
                info.setTradeKind("C");
                info.setTradeType("1");
                if (side.equals("0")) {
                    info.setOrderKind("\u96f6\u8cb7");
                } else {
                    info.setOrderKind("\u96f6\u8ce3");
                }
            } else if (((RadioButton) view.findViewById(R.id.RB_Normal)).isChecked()) {
                info.setTradeKind("C");
                info.setTradeType("0");
                if (side.equals("0")) {
                    info.setOrderKind("\u73fe\u8cb7");
                } else {
                    info.setOrderKind("\u73fe\u8ce3");
                }
            } else {
                info.setTradeKind("");
                info.setTradeType("");
                info.setOrderKind("");
            }
        } else if (((RadioButton) view.findViewById(R.id.RB_Share)).isChecked()) {
            info.setTradeKind("C");
            info.setTradeType("1");
            if (side.equals("0")) {
                info.setOrderKind("\u96f6\u8cb7");
            } else {
                info.setOrderKind("\u96f6\u8ce3");
            }
        } else if (((RadioButton) view.findViewById(R.id.RB_PayLoan)).isChecked()) {
            // For loan and ticket, a fixed-price tag "#3" sends trade type "2", and any other tag
            // sends "0".
            if (view.findViewById(R.id.ET_Price).getTag().equals("#3")) {
                info.setTradeKind("D");
                info.setTradeType("2");
                if (side.equals("0")) {
                    info.setOrderKind("\u8cc7\u8cb7");
                } else {
                    info.setOrderKind("\u8cc7\u8ce3");
                }
            } else {
                info.setTradeKind("D");
                info.setTradeType("0");
                if (side.equals("0")) {
                    info.setOrderKind("\u8cc7\u8cb7");
                } else {
                    info.setOrderKind("\u8cc7\u8ce3");
                }
            }
        } else if (((RadioButton) view.findViewById(R.id.RB_PayTicket)).isChecked()) {
            if (view.findViewById(R.id.ET_Price).getTag().equals("#3")) {
                info.setTradeKind("G");
                info.setTradeType("2");
                if (side.equals("0")) {
                    info.setOrderKind("\u5238\u8cb7");
                } else {
                    info.setOrderKind("\u5238\u8ce3");
                }
            } else {
                info.setTradeKind("G");
                info.setTradeType("0");
                if (side.equals("0")) {
                    info.setOrderKind("\u5238\u8cb7");
                } else {
                    info.setOrderKind("\u5238\u8ce3");
                }
            }
        } else if (((RadioButton) view.findViewById(R.id.RB_PayAll)).isChecked()) {
            if (view.findViewById(R.id.ET_Price).getTag().equals("#3")) {
                info.setTradeKind("C");
                info.setTradeType("2");
                if (side.equals("0")) {
                    if (accInfo.isStockNowBuyLabel()) {
                        if (nowBuyAlert) {
                            info.setOrderKind(ACCInfo.translate("STOCK_ORDER_NOW_BUY"));
                        } else {
                            info.setOrderKind("\u73fe\u8cb7");
                        }
                    } else {
                        info.setOrderKind("\u73fe\u8cb7");
                    }
                } else if (accInfo.isStockNowSell()) {
                    if (firstSellChecked) {
                        info.setOrderKind(ACCInfo.translate("STOCK_ORDER_NOW_SELL"));
                    } else {
                        info.setOrderKind("\u73fe\u8ce3");
                    }
                } else {
                    info.setOrderKind("\u73fe\u8ce3");
                }
            } else {
                info.setTradeKind("C");
                info.setTradeType("0");
                if (side.equals("0")) {
                    if (accInfo.isStockNowBuyLabel()) {
                        if (nowBuyAlert) {
                            info.setOrderKind(ACCInfo.translate("STOCK_ORDER_NOW_BUY"));
                        } else {
                            info.setOrderKind("\u73fe\u8cb7");
                        }
                    } else {
                        info.setOrderKind("\u73fe\u8cb7");
                    }
                } else if (accInfo.isStockNowSell()) {
                    if (firstSellChecked) {
                        info.setOrderKind(ACCInfo.translate("STOCK_ORDER_NOW_SELL"));
                    } else {
                        info.setOrderKind("\u73fe\u8ce3");
                    }
                } else {
                    info.setOrderKind("\u73fe\u8ce3");
                }
            }
        } else {
            info.setTradeKind("");
            info.setTradeType("");
            info.setOrderKind("");
        }
        // A typed price (tag "M1"), or any text without a label, is sent as both value and text. A
        // label sends its tag as the value and the label as the text. For example, the limit-up
        // label sends value "#9", which estimateCost and the confirm checks later resolve to
        // currentItem.orderUpPrice.
        String priceText = priceInput.getText().toString().trim();
        if (priceInput.getTag().equals("M1")) {
            info.setPriceValue(priceInput.getText().toString().trim());
            info.setPriceText(priceInput.getText().toString().trim());
        } else if (!priceText.contains("\u6f32\u505c") && !priceText.contains("\u8dcc\u505c")
                && !priceText.contains("\u5e73\u76e4") && !priceText.contains("\u5b9a\u50f9")) {
            info.setPriceValue(priceInput.getText().toString().trim());
            info.setPriceText(priceInput.getText().toString().trim());
        } else {
            info.setPriceValue(priceInput.getTag().toString().trim());
            info.setPriceText(priceInput.getText().toString().trim());
        }
        if (!((RadioButton) view.findViewById(R.id.RB_Share)).isChecked()) {
            // When TPParameters getVolumeUnit() is 0 and share mode is off, the units go to u3 and the units
            // times currentItem.lotSize go to x3. For example, 3 units with lotSize "1000" give x3 "3000".
            if (TPParameters.getInstance().getVolumeUnit() == 0) {
                int qty = Integer.parseInt(((EditText) view.findViewById(R.id.ET_VOL)).getText().toString().trim());
                info.setVolume(String.valueOf(qty));
                info.setQuantity(String.valueOf(qty * Integer.parseInt(currentItem.lotSize)));
            } else {
                info.setQuantity(((EditText) view.findViewById(R.id.ET_VOL)).getText().toString().trim());
                info.setVolume(info.getQuantity());
            }
        } else {
            info.setQuantity(((EditText) view.findViewById(R.id.ET_VOL)).getText().toString().trim());
            info.setVolume(info.getQuantity());
        }
        // lotSize is sent alongside, and the confirm text shows it as the unit size.
        info.setUnitShares(String.valueOf(currentItem.lotSize));
        if (accInfo.isStockExtraFields()) {
            fillExtraFields(info);
        }
        userInfo = userGroup.getCurrentUser();
        if (accountSettings.needsDeviceId()) {
            info.setDeviceId(AccountHelper.getClientInfo(activity, userInfo));
        }
        // Every order carries the certificate serial of the current account, whether or not it is
        // signed later.
        info.setCertSerial(CertificateStore.getCertSerial(activity, brokerId, userGroup.getCurrentUser().getAccountId()));
        // The flag follows firstSellFlag, set by the box listener, not firstSellChecked.
        info.setSellFirstFlag(firstSellFlag ? "Y" : "N");
        info.setDayTrade(!dayTradeFlag ? "N" : "Y");
        if (hasCurrPrice) {
            TextView currView = (TextView) view.findViewById(R.id.tv_curr);
            if (currView != null && currView.getTag() != null) {
                info.currencyTag = (String) currView.getTag();
            }
        }
        return info;
    }

    /**
     * Request code 100 replaces jumpParams with the returned "sodata" array. It is only stored
     * here; applyJumpParams reads it later.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        inputFocused = false;
        if (requestCode == 100 && intent != null) {
            jumpParams = intent.getStringArrayExtra("sodata");
        }
    }

    /**
     * An empty or below-one quantity becomes "1", and any other value goes up by one. The text
     * must be an integer.
     */
    @Override
    public void increaseQuantity() {
        if ((quantityInput = (EditText) pageView.findViewById(R.id.ET_VOL)).getText() != null) {
            if (quantityInput.getText().toString().trim().equals("")) {
                quantityInput.setText("1");
            } else {
                int temp = Integer.parseInt(quantityInput.getText().toString());
                if (temp < 1) {
                    quantityInput.setText("1");
                } else {
                    quantityInput.setText(String.valueOf(temp + 1));
                }
            }
        }
    }

    /**
     * Applies the parameters passed in when jumping here from another page.
     */
    public void applyJumpParams() {
        if (jumpParams != null) {
            if (!jumpParams[1].equals("") && !jumpParams[2].equals("")) {
                // A quantity of at least one unit becomes whole units by integer division. For
                // example, "2500" with "1000" gives 2, while "500" with "1000" switches to share
                // mode with 500.
                if (Integer.parseInt(jumpParams[1]) >= Integer.parseInt(jumpParams[2])) {
                    quantityInput.setText(String.valueOf(Integer.parseInt(jumpParams[1])
                            / Integer.parseInt(jumpParams[2])));
                } else {
                    ((RadioButton) pageView.findViewById(R.id.RB_Share)).setChecked(true);
                    quantityInput.setText(jumpParams[1]);
                }
                // The quantity is consumed so a second call does not apply it again.
                jumpParams[1] = "";
            } else if (!jumpParams[1].equals("") && jumpParams[2].equals("")) {
                quantityInput.setText(jumpParams[1]);
            } else if (jumpParams[1].equals("")) {
                if (secureMode) {
                    quantityInput.setText(passwordPolicy.getDefaultQuantity());
                } else {
                    quantityInput.setText("1");
                }
            }

            if (readOnlyMode) {
                ((TextView) pageView.findViewById(R.id.tv_function_title)).setText("\u7576\u6c96\u4ea4\u6613");
                pageView.findViewById(R.id.RB_Share).setEnabled(false);
                pageView.findViewById(R.id.But_Change).setEnabled(false);
            }

            // trade type
            if (jumpParams.length > 3 && jumpParams[3] != null && !isModify) {
                // The handed-in payment is checked directly. An unknown value falls back to the
                // policy's best-five setting or, without secureMode, clears the payment choice.
                switch (jumpParams[3]) {
                    case "C":
                        ((RadioButton) pageView.findViewById(R.id.RB_PayAll)).setChecked(true);
                        break;
                    case "D":
                        ((RadioButton) pageView.findViewById(R.id.RB_PayLoan)).setChecked(true);
                        break;
                    case "G":
                        ((RadioButton) pageView.findViewById(R.id.RB_PayTicket)).setChecked(true);
                        break;
                    default:
                        if (secureMode) {
                            if (passwordPolicy.getBestFiveSetting().equals("1")) {
                                ((RadioButton) pageView.findViewById(R.id.RB_PayAll)).setChecked(true);
                                break;
                            }
                            if (passwordPolicy.getBestFiveSetting().equals("2")) {
                                ((RadioButton) pageView.findViewById(R.id.RB_PayLoan)).setChecked(true);
                                break;
                            }
                            if (passwordPolicy.getBestFiveSetting().equals("3")) {
                                ((RadioButton) pageView.findViewById(R.id.RB_PayTicket)).setChecked(true);
                            }
                            break;
                        }
                        tradeTypeGroup.clearCheck();
                        break;
                }
                // In readOnlyMode full payment is disabled, and so is the other credit payment
                // beside the one handed in.
                if (readOnlyMode) {
                    pageView.findViewById(R.id.RB_PayAll).setEnabled(false);
                    if (jumpParams[3].equals("D")) {
                        pageView.findViewById(R.id.RB_PayTicket).setEnabled(false);
                    } else if (jumpParams[3].equals("G")) {
                        pageView.findViewById(R.id.RB_PayLoan).setEnabled(false);
                    }
                }
            } else if (!isModify) {
                tradeTypeGroup.clearCheck();
            }

            // The group is checked again by id. Any non-empty value other than "C" or "D" selects
            // ticket.
            if (jumpParams != null && jumpParams.length > 3 && jumpParams[3] != null && !jumpParams[3].equals("")) {
                if (jumpParams[3].equals("C")) {
                    tradeTypeGroup.check(R.id.RB_PayAll);
                } else if (jumpParams[3].equals("D")) {
                    tradeTypeGroup.check(R.id.RB_PayLoan);
                } else {
                    tradeTypeGroup.check(R.id.RB_PayTicket);
                }
            }

            if (jumpParams.length > 4 && jumpParams[4] != null) {
                if (jumpParams[4].equals("B")) {
                    ((RadioButton) pageView.findViewById(R.id.s_rb_buy)).setChecked(true);
                } else if (jumpParams[4].equals("S")) {
                    ((RadioButton) pageView.findViewById(R.id.s_rb_sell)).setChecked(true);
                } else {
                    selectBuySell("0");
                }
                if (readOnlyMode) {
                    if (jumpParams[4].equals("B")) {
                        pageView.findViewById(R.id.s_rb_sell).setEnabled(false);
                    } else if (jumpParams[4].equals("S")) {
                        pageView.findViewById(R.id.s_rb_buy).setEnabled(false);
                    }
                }
                // The side is consumed so a later call leaves the current side alone.
                jumpParams[4] = null;
            } else {
                ((RadioGroup) pageView.findViewById(R.id.SO_SRG_BS)).clearCheck();
            }

            if (jumpParams.length > 5) {
                // A sixth entry longer than ten characters is taken as the start of the extra
                // fields. The method returns early, so no price is set from it.
                if (accInfo.isStockExtraFields() && jumpParams[5].length() > 10) {
                    extraFields = new String[jumpParams.length - 5];
                    for (int i = 5; i < jumpParams.length; i++) {
                        extraFields[i - 5] = jumpParams[i];
                    }
                    return;
                }
                // "" and "--" mean no price, so the item's own price stays.
                if (!jumpParams[5].equals("") && !jumpParams[5].equals("--")) {
                    priceInput.setText(jumpParams[5]);
                    priceInput.setTag("M1");
                    jumpParams[5] = "";
                }
            }
        }
    }

    /**
     * The quantity never goes below "1": empty text or values up to 1 give "1", and any other
     * value goes down by one.
     */
    @Override
    public void decreaseQuantity() {
        if ((quantityInput = (EditText) pageView.findViewById(R.id.ET_VOL)).getText() != null) {
            if (quantityInput.getText().toString().trim().equals("")) {
                quantityInput.setText("1");
            } else {
                int temp = Integer.parseInt(quantityInput.getText().toString());
                if (temp <= 1) {
                    quantityInput.setText("1");
                } else {
                    quantityInput.setText(String.valueOf(temp - 1));
                }
            }
        }
    }

    /**
     * Type "0" applies when accountSettings.getLoanMode() is 1, under the policy case or when o3() is not 2
     * and no request was made yet. Type "1" applies when l3() is 2. Cached loanData is redrawn
     * instead of queried again. Accounts failing getScUDI().isCreditEnabled() are forced back to full payment.
     */
    protected void requestLoanTypes() {
        if (UserGroup.getInstance().getCurrentUser().getScUDI().isCreditEnabled()) {
            if (accountSettings.getLoanMode() == 1) {
                if (passwordPolicy != null && passwordPolicy.isEnabled(0) && passwordPolicy.getRuleValue(0).equals("2")) {
                    if (loanData == null) {
                        requestLoanWithType("0");
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } else if (accountSettings.getPayMode() != 2 && !loanRequested) {
                    if (loanData == null) {
                        requestLoanWithType("0");
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }
            } else if (accountSettings.getLoanMode() == 2) {
                if (loanData == null) {
                    requestLoanWithType("1");
                } else {
                    loanRequested = false;
                    handler.sendEmptyMessage(1);
                }
            }
            if (dayTradeText != null) {
                dayTradeText.setVisibility(View.GONE);
            }
        } else {
            ToastUtil.show(activity, "\u6b64\u5e33\u865f\u4e0d\u53ef\u4fe1\u7528\u4ea4\u6613!");
            ((RadioButton) pageView.findViewById(R.id.RB_PayAll)).setChecked(true);
            setLoanText(null);
        }
    }

    /**
     * Uses the tag stored in tradeInfo.getPriceValue(). "#3" prefers currentItem.v unless it is "0" or empty.
     * The result is truncated to an int. For example, outside share mode a price of 50.5 with r1
     * "2" and r0 "1000" gives 101000. In share mode, 10.55 with r1 "3" gives 31.
     */
    public String estimateCost() {
        View view = pageView;
        String priceTag = tradeInfo.getPriceValue();
        double price;
        switch (priceTag) {
            case "#1":
                price = Double.parseDouble(currentItem.orderDownPrice);
                break;
            case "#3":
                if (!currentItem.lastPrice.equals("0") && !currentItem.lastPrice.equals("")) {
                    price = Double.parseDouble(currentItem.lastPrice);
                    break;
                }
                price = Double.parseDouble(currentItem.orderRefPrice);
                break;
            case "#5":
                price = Double.parseDouble(currentItem.orderRefPrice);
                break;
            case "#9":
                price = Double.parseDouble(currentItem.orderUpPrice);
                break;
            default:
                price = Double.parseDouble(priceTag);
                break;
        }
        int multiplier;
        // Share mode multiplies the price by the quantity alone. For example, tag "#9" with
        // orderUpPrice "11" and 300 shares gives 3300.
        if (((RadioButton) view.findViewById(R.id.RB_Share)).isChecked()) {
            multiplier = Integer.parseInt(tradeInfo.getQuantity());
        } else {
            price *= (double) Integer.parseInt(tradeInfo.getQuantity());
            multiplier = Integer.parseInt(currentItem.lotSize);
        }
        // The int cast drops any fraction, so 3300.9 is shown as 3300.
        return String.valueOf((int) (price * multiplier));
    }

    /**
     * Clears everything tied to the previous item (loan data, first-sell flags, push listener)
     * before sending the lookup. The answer comes back as GETSTK. previousText remembers the code
     * for onSubscribeEvent and restoration.
     */
    public void loadStock(String code) {
        setLoanText(null);
        loanData = null;
        marginData = null;
        firstSellFlag = false;
        dayTradeFlag = false;
        setFirstSellVisible(false);
        setFirstSellEnabled(false);
        showProgress(ACCInfo.translate("STOCK_INFO_LOAD"));
        if (PushManager.getInstance().isRegistered(pushListener)) {
            PushManager.getInstance().removeListener(pushListener);
        }
        telegramHandle = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().getStockTelegram(code), this);
        previousText = code;
    }

    /**
     * Arguments with "SODATA" start a locked jump flow, whose parameters handler message 2 applies
     * after the item loads. Arguments with "SYDATA" open the read-only variant. A saved "IDCODE"
     * sets restoringState so onSubscribeEvent can reload that item once its channel is ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        (tradeSetup = TradeSetup.getInstance()).setAppMode(GlobalConfig.appMode);
        tradeSetup.load();
        userInfo = getUserInfo(accountIndex, 0);
        if (getArguments() != null) {
            if ((jumpParams = getArguments().getStringArray("SODATA")) != null) {
                inputLocked = true;
            } else if ((jumpParams = getArguments().getStringArray("SYDATA")) != null) {
                readOnlyMode = true;
            }
        }
        if (PushManager.getInstance().isRegistered(pushListener)) {
            PushManager.getInstance().removeListener(pushListener);
        }
        if (savedInstanceState == null) {
            restoringState = false;
            previousText = "";
        } else {
            previousText = savedInstanceState.getString("IDCODE");
            restoringState = true;
        }
    }

    /**
     * Normal type, full payment and sell together are the only case where onAccountChanged offers
     * first-sell.
     */
    protected boolean isNormalCashSell() {
        return ((RadioButton) pageView.findViewById(R.id.RB_Normal)).isChecked()
                && ((RadioButton) pageView.findViewById(R.id.RB_PayAll)).isChecked()
                && ((RadioButton) pageView.findViewById(R.id.s_rb_sell)).isChecked();
    }

    /**
     * Binds the views in dependency order: seek bar, item name, change button, price field,
     * payment groups, quantity and unit views, step buttons, side, first-sell box. Only then is a
     * handed-in code queried and the item field bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The three list shortcuts appear only for the broker and retry values checked here, or
        // when accInfo.isStockListButtons() holds.
        if (accInfo.loadStyleSheet().equals("KGI") && GlobalConfig.retryCount != 100003 || accInfo.isStockListButtons()) {
            pageView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);
            pageView.findViewById(R.id.Btn_Account_entrust).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionDispatcher.forHost((IFunction) activity).dispatchAction("Btn_Account_entrust", "LIST");
                }
            });
            pageView.findViewById(R.id.Btn_Account_deal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionDispatcher.forHost((IFunction) activity).dispatchAction("Btn_Account_deal", "LIST");
                }
            });
            pageView.findViewById(R.id.Btn_Account_modify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionDispatcher.forHost((IFunction) activity).dispatchAction("Btn_Account_modify", "LIST");
                }
            });
        }
        initHeaderView();
        bindBestFive();
        initPriceView();
        setupSeekBar(0);
        ((TextView) actionBarView.findViewById(R.id.tv_function_title)).setText(ACCInfo.translate("SO_TRADE_TITLE"));
        itemNameText = (TextView) pageView.findViewById(R.id.StockNameTextView);
        (changeButton = (ImageView) pageView.findViewById(R.id.But_Change)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputFocused = true;
                        // With no new code to look up, or a code outside 1 to 6 characters, the
                        // search page opens empty through message 7. Otherwise the typed code is
                        // queried.
                        if ((!itemChanged && currentItem != null) || itemIdInput2 == null
                                || itemIdInput2.getText().toString().length() > 6
                                || itemIdInput2.getText().toString().length() < 1) {
                            // no lookup: open the item search instead
                            Message msg = new Message();
                            msg.what = 7;
                            msg.obj = "";
                            handler.sendMessage(msg);
                        } else {
                            queryStock(itemIdInput2.getText().toString());
                            itemChanged = false;
                        }
                        if (itemIdInput2 != null) {
                            PropertyLoader.hideSoftInput(activity);
                        }
                    }
                });
        (priceInput = (EditText) pageView.findViewById(R.id.ET_Price))
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (isBackPressed()) {
                            return;
                        }
                        if (!hasFocus) {
                            validatePriceText(priceInput.getText());
                        }
                    }
                });
        // Touching a field that holds a label, or any non-number, clears it for typing. The touch
        // itself is not consumed.
        priceInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    Float.valueOf(priceInput.getText().toString());
                } catch (Exception e) {
                    priceInput.setText("");
                    priceInput.setTextColor(-1);
                }
                return false;
            }
        });
        tradeTypeGroup = (RadioGroup) pageView.findViewById(R.id.SO_SRG_TRADETYPE);
        // Under a policy the margin type also sets accInfo.setMarginAvailable and ticketMode: 1 gives D7 true,
        // while 2 and 3 give D7 false, and only 3 turns on ticketMode.
        if (passwordPolicy != null && passwordPolicy.isEnabled(0)) {
            int marginType = queryMarginType();
            if (marginType == 1) {
                accInfo.setMarginAvailable(true);
                ticketMode = false;
            } else if (marginType == 2) {
                accInfo.setMarginAvailable(false);
                ticketMode = false;
            } else if (marginType == 3) {
                accInfo.setMarginAvailable(false);
                ticketMode = true;
            }
        }
        queryImage = (ImageView) pageView.findViewById(R.id.IV_QuerySM);
        bindQueryImage(pageView);
        priceButton = (Button) pageView.findViewById(R.id.Btn_GetPrice);
        if (currentItem != null && currentItem.marketType != null && currentItem.marketType.equals("06")) {
            if (isModify) {
                priceButton.setClickable(false);
                setTypeRowVisible(false);
            } else {
                setTypeRowVisible(true);
                pageView.findViewById(R.id.RB_PayLoan).setEnabled(false);
                pageView.findViewById(R.id.RB_PayTicket).setEnabled(false);
                pageView.findViewById(R.id.RB_After).setEnabled(false);
            }
        }
        // Handed-in trade type: "0" normal, "1" share, "2" fixed price, and any other non-empty
        // value clears the choice.
        if (jumpParams != null && jumpParams.length > 8 && !TextUtils.isEmpty(jumpParams[8])) {
            if (jumpParams[8].equals("0")) {
                ((RadioButton) pageView.findViewById(R.id.RB_Normal)).setChecked(true);
            } else if (jumpParams[8].equals("1")) {
                ((RadioButton) pageView.findViewById(R.id.RB_Share)).setChecked(true);
            } else if (jumpParams[8].equals("2")) {
                ((RadioButton) pageView.findViewById(R.id.RB_After)).setChecked(true);
            } else {
                ((RadioGroup) pageView.findViewById(R.id.SO_SRG_TYPE)).clearCheck();
            }
        }
        refreshBestFive();
        ((RadioGroup) pageView.findViewById(R.id.SO_SRG_BS)).setOnCheckedChangeListener(buySellListener);
        // emerging stocks keep the trade type fixed
        if (!isEmergingStock()) {
            tradeTypeGroup.setOnCheckedChangeListener(payTypeListener);
        }
        loanLabel = (TextView) pageView.findViewById(R.id.TV_Loan);
        dayTradeText = (TextView) pageView.findViewById(R.id.TV_DATTRADE);
        quantityInput = (EditText) pageView.findViewById(R.id.ET_VOL);
        unitLabel = (TextView) pageView.findViewById(R.id.TV_Unit);
        unitHint = (TextView) pageView.findViewById(R.id.TV_Comment);
        if (currentItem != null && currentItem.lotSize != null) {
            String conStr = currentItem.lotSize + "\u80a1";
            ((TextView) pageView.findViewById(R.id.TV_Comment)).setText(conStr);
        }
        ((RadioGroup) pageView.findViewById(R.id.SO_SRG_TYPE)).setOnCheckedChangeListener(shareListener);
        if (currentItem != null) {
            priceInput.setText(currentItem.lastPrice);
            syncSeekBar();
            priceInput.addTextChangedListener(amountWatcher);
        }
        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isBackPressed()) {
                    return false;
                }
                validatePriceText(priceInput.getText());
                return false;
            }
        });
        // One listener instance serves the price steppers, the quantity steppers and the scroll
        // container.
        BaseTrade.StepTouchListener stepListener = new BaseTrade.StepTouchListener();
        ((ImageButton) pageView.findViewById(R.id.Price_In)).setOnTouchListener(stepListener);
        ((ImageButton) pageView.findViewById(R.id.Price_Dec)).setOnTouchListener(stepListener);
        LinearLayout container2 = (LinearLayout) pageView.findViewById(R.id.scroll_view_layout);
        container2.setTag("background");
        container2.setOnTouchListener(stepListener);
        // Under a policy without jump data, the side comes from passwordPolicy.getDefaultSide() minus 1. For
        // example, 2 gives "1" (buy), 3 gives "2" (sell), and other values clear the side.
        if (secureMode) {
            if (jumpParams == null) {
                if (passwordPolicy.hasRule(0)) {
                    selectBuySell(String.valueOf(passwordPolicy.getDefaultSide() - 1));
                } else {
                    selectBuySell(accInfo.getStockDefaultSide());
                }
            } else if (currentItem == null) {
                selectBuySell(accInfo.getStockDefaultSide());
            }
        } else {
            selectBuySell(accInfo.getStockDefaultSide());
        }
        bindFirstSellBox();
        if (currentItem != null && currentItem.marketType != null && !currentItem.marketType.equals("06")) {
            priceButton.setEnabled(true);
            priceButton.setClickable(true);
            priceButton.setOnClickListener(priceResetClick);
        } else {
            priceButton.setClickable(false);
        }
        if (needsWarning) {
            showStockAlert();
        }
        ((ImageButton) pageView.findViewById(R.id.IV_VOL_ADD)).setOnTouchListener(stepListener);
        ((ImageButton) pageView.findViewById(R.id.IV_VOL_DEC)).setOnTouchListener(stepListener);
        refreshQtyAndPay();
        // jumped here with a stock code
        if (jumpParams != null && !TextUtils.isEmpty(jumpParams[0])) {
            queryStock(jumpParams[0]);
        }
        // The item field is bound after any jump lookup has been sent, so setting up its listeners
        // does not start a lookup of its own.
        bindItemIdInput();
        // a first open (no stock yet, none handed in) starts as a reset leaves the form: 整股, 現股, ...
        if (currentItem == null && jumpParams == null) {
            resetOrderForm();
        }
        return pageView;
    }

    /**
     * A full reset: form values through resetOrderForm, then the pending confirmation.
     */
    @Override
    protected void resetPage() {
        resetOrderForm();
        resetConfirmState();
    }

    /**
     * The confirm button is enabled again on the UI thread, whichever thread calls this, since
     * telegram callbacks call it too.
     */
    @Override
    protected void resetConfirmState() {
        super.resetConfirmState();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!confirmButton.isEnabled()) {
                    confirmButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected View inflateContent(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(R.layout.so_order_v3, group, false);
    }

    /**
     * The price field's focus listener is detached, so validation does not run against a view
     * being destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        priceInput.setOnFocusChangeListener(null);
    }

    @Override
    protected void initPriceView() {
        (priceView2 = (PriceDetailView) pageView.findViewById(R.id.PriceView)).clear();
    }

    /**
     * First-sell is offered only when bit 0x200 of currentItem.featureFlags is set, accInfo.isStockNowSell() holds and
     * the account is a margin account. Even then it needs a normal, fully paid sale.
     */
    @Override
    protected void onAccountChanged() {
        if (currentItem != null) {
            String flags = currentItem.featureFlags;
            if (flags != null) {
                if (firstSellBox != null && (Long.parseLong(flags) & 0x200L) > 0L && accInfo.isStockNowSell()
                        && isMarginAccount()) {
                    if (isNormalCashSell()) {
                        setFirstSellVisible(true);
                        return;
                    }
                    setFirstSellVisible(false);
                    return;
                }
                setFirstSellVisible(false);
                return;
            }
        }
        setFirstSellVisible(false);
    }

    /**
     * Runs after each finished order. shouldResetAfterOrder decides between a full form reset
     * through message 6 and only releasing the confirm state.
     */
    protected void onOrderDone() {
        if (shouldResetAfterOrder()) {
            handler.sendEmptyMessage(6);
        } else {
            resetConfirmState();
        }
    }

    /**
     * Besides the base cleanup, the "P" push channel is unsubscribed.
     */
    @Override
    public void stopQuoteUpdates() {
        super.stopQuoteUpdates();
        PublishTelegram.getInstance().unsubscribe("P");
    }

    /**
     * Reloads the page either from given jump data, which is copied, or from a snapshot of the
     * current form in the same layout. For example, code "1234", quantity "3", price "10.5", buy
     * and full payment give {"1234", "3", "", "C", "B", "10.5"}. The empty unit size makes
     * applyJumpParams put "3" back as it is. The lookup at the end finishes the flow through
     * message 2.
     */
    @Override
    protected void reloadOrder(String[] data) {
        if (data != null) {
            resetPage();
            currentItem = null;
            jumpParams = (String[]) data.clone();
        } else {
            String[] snapshot = new String[6];
            snapshot[0] = itemIdInput2.getText().toString();
            snapshot[2] = "";
            snapshot[1] = quantityInput.getText().toString();
            snapshot[5] = priceInput.getText().toString();
            if (((RadioButton) pageView.findViewById(R.id.s_rb_buy)).isChecked()) {
                snapshot[4] = "B";
            } else if (((RadioButton) pageView.findViewById(R.id.s_rb_sell)).isChecked()) {
                snapshot[4] = "S";
            } else {
                snapshot[4] = "";
            }
            if (((RadioButton) pageView.findViewById(R.id.RB_PayAll)).isChecked()) {
                snapshot[3] = "C";
            } else if (((RadioButton) pageView.findViewById(R.id.RB_PayLoan)).isChecked()) {
                snapshot[3] = "D";
            } else {
                snapshot[3] = "G";
            }
            resetPage();
            jumpParams = (String[]) snapshot.clone();
        }
        // Locking makes message 2 apply the stored parameters once the item has loaded.
        inputLocked = true;
        if (PushManager.getInstance().isRegistered(pushListener)) {
            PushManager.getInstance().removeListener(pushListener);
        }
        itemIdInput2.setText(jumpParams[0]);
        if (jumpParams[4].equals("B")) {
            ((RadioButton) pageView.findViewById(R.id.s_rb_buy)).setChecked(true);
            selectBuySell("1");
        } else if (jumpParams[4].equals("S")) {
            ((RadioButton) pageView.findViewById(R.id.s_rb_sell)).setChecked(true);
            selectBuySell("2");
        } else {
            selectBuySell("0");
        }
        triggerItemLookup();
    }

    /**
     * Guards against overlapping submissions with ordering. The input is checked and the order
     * built, then the confirm text and warnings are assembled, and the policy decides between the
     * confirm dialog, a password prompt or sending at once. Each early exit clears ordering.
     */
    @Override
    @SuppressLint("InflateParams")
    public void confirmOrder() {
        if (currentItem != null && !ordering) {
            ordering = true;
            if (!canPlaceOrder()) {
                ordering = false;
                return;
            }
            if (!checkInput(true)) {
                ordering = false;
                return;
            }
            tradeInfo = buildTradeInfo(pageView);
            confirmView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null, false);
            boolean isBuy = tradeInfo.getBsFlag().trim().equals("B");
            if (isBuy) {
                confirmView.setBackgroundColor(TradeUtility.getBuyColor());
            } else {
                confirmView.setBackgroundColor(TradeUtility.getSellColor());
            }
            ((TextView) confirmView.findViewById(R.id.TV_Data)).setTextColor(-16777216);
            if (hasCostEstimate) {
                requestStockWarning();
            } else {
                confirmView.findViewById(R.id.TV_Data4).setVisibility(View.GONE);
            }
            // In readOnlyMode the order quantity must stay within the offsettable amount handed in
            // through jumpParams.
            if (readOnlyMode && !isValidSecPrice(tradeInfo.getQuantity())) {
                ordering = false;
                return;
            }
            StringBuilder builder = new StringBuilder();
            long contractFlag;
            // Empty flags count as 0, so no day-trade suffix and no currency line.
            if (!TextUtils.isEmpty(currentItem.featureFlags)) {
                contractFlag = Long.parseLong(currentItem.featureFlags);
            } else {
                contractFlag = 0L;
            }
            String displayProductName = tradeInfo.getProductName();
            // The product name gets the accInfo.getStockDaytradeSuffixText() suffix only when accInfo.isStockDaytradeSuffix() holds and bit
            // 0x80 is set.
            if (currentItem != null && accInfo.isStockDaytradeSuffix() && (0x80L & contractFlag) > 0L) {
                displayProductName = tradeInfo.getProductName().concat(" ").concat(accInfo.getStockDaytradeSuffixText());
            }
            // foreign currency item
            boolean isForeignCurrency = currentItem != null && (contractFlag & 0x400L) > 0L
                    && !TextUtils.isEmpty(currentItem.orderCurrency) && !TextUtils.isEmpty(currentItem.orderCurrencyName);
            String displayCurrInform = isForeignCurrency ? "(" + currentItem.orderCurrencyName + ")" : "";
            showAccountInfo(confirmView);
            // Subtype GD shows its price per its own unit and its quantity in units of ten.
            if (currentItem.stockSubType.toUpperCase().equals("GD")) {
                builder.append("\u5546\u54c1\uff1a");
                builder.append(displayProductName);
                builder.append('\n');
                builder.append("\u59d4\u8a17\uff1a");
                builder.append(tradeInfo.getOrderKind());
                builder.append('\n');
                builder.append("\u50f9\u683c\uff1a");
                builder.append(tradeInfo.getPriceText());
                builder.append("(\u5143/1\u53f0\u9322)");
                builder.append('\n');
                builder.append("\u6578\u91cf\uff1a");
                builder.append(tradeInfo.getVolume());
                builder.append("\u55ae\u4f4d(1\u55ae\u4f4d=10\u53f0\u9322)");
                builder.append('\n');
            } else {
                builder.append("\u5546\u54c1\uff1a");
                builder.append(displayProductName);
                builder.append('\n');
                builder.append("\u59d4\u8a17\uff1a");
                builder.append(tradeInfo.getOrderKind());
                builder.append('\n');
                builder.append("\u50f9\u683c\uff1a");
                builder.append(tradeInfo.getPriceText());
                builder.append(displayCurrInform);
                builder.append('\n');
                builder.append("\u6578\u91cf\uff1a");
                builder.append(tradeInfo.getVolume());
                // The share-mode order kinds set by buildTradeInfo both contain this character, so
                // share orders show shares and no unit note.
                builder.append(tradeInfo.getOrderKind().contains("\u96f6") ? "\u80a1" : "\u55ae\u4f4d");
                builder.append(!tradeInfo.getOrderKind().contains("\u96f6") ? "(1\u55ae\u4f4d" + tradeInfo.getUnitShares() + "\u80a1)" : "");
                builder.append('\n');
            }
            if (accInfo.isStockSubAccount() && isModify) {
                builder.append('\n');
                builder.append("\u63a8\u85a6\u5238\u5546\uff1a");
                builder.append(tradeInfo.getPriceText());
            }
            ((TextView) confirmView.findViewById(R.id.TV_Data)).setText(builder.toString());
            // Placeholder bounds mark special items: an upper bound starting "9999" or "9995" with
            // a lower bound of "0.01".
            boolean limitUpFlag = currentItem.orderUpPrice.startsWith("9999") && currentItem.orderDownPrice.equals("0.01");
            boolean limitDnFlag = currentItem.orderUpPrice.startsWith("9995") && currentItem.orderDownPrice.equals("0.01");
            boolean etfLimitFlag = isEtfLimitStock();
            boolean isSpecialPrice = tradeInfo.getPriceValue().equals("#1") || tradeInfo.getPriceValue().equals("#3")
                    || tradeInfo.getPriceValue().equals("#5") || tradeInfo.getPriceValue().equals("#9");
            boolean isWarrant = AppUtils.isWarrantType(currentItem.stockSubType);
            String upDown = "-";
            // ETF-limit items get a red warning when the price is far from the reference price.
            if (etfLimitFlag) {
                confirmView.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);
                String lastPrice = currentItem.orderRefPrice;
                if (!TextUtils.isEmpty(lastPrice)) {
                    if (isBuy) {
                        // Buys above 130% of currentItem.orderRefPrice, and sales below 70% of it, get a red
                        // warning. For example, with y "10" the buy warning starts above 13, and
                        // the sell warning starts below 7.
                        if (Double.valueOf(lastPrice) * 1.3 < Double.valueOf(resolvePriceAlias(tradeInfo.getPriceValue()))) {
                            TextView wmTV = (TextView) confirmView.findViewById(R.id.TV_Data2);
                            wmTV.setTextColor(-65536);
                            String msg1 = ACCInfo.translate("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1");
                            String expectMsg = limitUpFlag ? ACCInfo.translate("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2") : msg1;
                            String wmPrice = tradeInfo.getPriceValue().startsWith("#") ? resolvePriceAlias(tradeInfo.getPriceValue())
                                    : tradeInfo.getPriceValue();
                            // The ratio is kept to four decimals and shown as a percent with two,
                            // so 0.4 shows as "40.00%".
                            String valueChange = NumberUtils.divideDecimal(tradeUtility.calculateDiff("-", wmPrice, lastPrice), lastPrice, 4);
                            NumberFormat percentFormat = NumberFormat.getPercentInstance();
                            percentFormat.setMinimumFractionDigits(2);
                            double change = Double.parseDouble(TextUtils.isEmpty(valueChange) ? "0" : valueChange);
                            wmTV.setText(expectMsg.replace("[0]", lastPrice).replace("[1]", percentFormat.format(change)));
                        }
                    } else if (Double.valueOf(lastPrice) * 0.7 > Double.valueOf(resolvePriceAlias(tradeInfo.getPriceValue()))) {
                        TextView wmTV = (TextView) confirmView.findViewById(R.id.TV_Data2);
                        wmTV.setTextColor(-65536);
                        String msg1 = ACCInfo.translate("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1");
                        String expectMsg = limitUpFlag ? ACCInfo.translate("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2") : msg1;
                        String wmPrice = tradeInfo.getPriceValue().startsWith("#") ? resolvePriceAlias(tradeInfo.getPriceValue())
                                : tradeInfo.getPriceValue();
                        String valueChange = NumberUtils.divideDecimal(tradeUtility.calculateDiff("-", lastPrice, wmPrice), lastPrice, 4);
                        NumberFormat percentFormat = NumberFormat.getPercentInstance();
                        percentFormat.setMinimumFractionDigits(2);
                        double change = Double.parseDouble(TextUtils.isEmpty(valueChange) ? "0" : valueChange);
                        wmTV.setText(expectMsg.replace("[0]", lastPrice).replace("[1]", percentFormat.format(change)));
                    }
                }
                if (accInfo.isFirst_ETF_limit && (limitUpFlag || limitDnFlag)) {
                    String flg = ACCInfo.translate("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG3");
                    TextView tv = (TextView) confirmView.findViewById(R.id.TV_Data2);
                    tv.setTextColor(-65536);
                    if (accInfo.loadStyleSheet().toUpperCase().equals("CTY") && etfLimitWarn) {
                        tv.setText(flg.replace("[0]", limitType));
                    }
                }
            } else if (!limitUpFlag && !isWarrant || isSpecialPrice) {
                confirmView.findViewById(R.id.TV_Data2).setVisibility(View.GONE);
            } else {
                confirmView.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);
                StringBuilder builder2 = new StringBuilder();
                Properties prop = Properties.getInstance();
                if (isWarrant && prop.warrantAlertEnabled) {
                    float refPrice;
                    if (TextUtils.isEmpty(currentItem.orderRefPrice)) {
                        refPrice = 0.0F;
                    } else {
                        refPrice = Float.parseFloat(currentItem.orderRefPrice);
                    }
                    float inPrice = Float.parseFloat(tradeInfo.getPriceValue());
                    // The change is |price − reference| / reference, then times 100, rounded up to
                    // two decimals. For example, reference 1.00 and price 1.25 give 25.0 with sign
                    // "+"; an equal price gives an empty sign.
                    float changeRatio = NumberUtils.divideScaled(Math.abs(inPrice - refPrice), refPrice, 6);
                    float finalVol = NumberUtils.multiply(new BigDecimal(changeRatio), new BigDecimal(100), 2,
                            RoundingMode.CEILING).floatValue();
                    if (inPrice > refPrice) {
                        upDown = "+";
                    } else if (!(inPrice < refPrice)) {
                        upDown = "";
                    }
                    builder2.append(accInfo.formatMessageWithTwoArgs("ORDER_NONLIMIT_WARRANT_ALERT", upDown, String.valueOf(finalVol)));
                    builder2.append("\r\n");
                }
                // The emerging-stock notice is added only when its translation exists; an
                // untranslated key comes back as its own name and is skipped.
                String limitMsg = ACCInfo.translate("EMERGING_STOCK_LIMIT");
                if (!TextUtils.isEmpty(limitMsg) && !limitMsg.equals("EMERGING_STOCK_LIMIT")
                        && currentItem.marketType.equals("06")) {
                    builder2.append(limitMsg);
                }
                if (builder2.length() > 0) {
                    TextView tv = (TextView) confirmView.findViewById(R.id.TV_Data2);
                    tv.setTextColor(-65536);
                    tv.setText(builder2.toString());
                }
            }
            // estimated cost, buy side only
            if (accInfo.isStockCostEstimate()) {
                if (((RadioButton) pageView.findViewById(R.id.s_rb_buy)).isChecked()
                        && !((RadioButton) pageView.findViewById(R.id.s_rb_sell)).isChecked()) {
                    String cost = "\u6210\u672c\u9810\u4f30(\u4e0d\u542b\u8cbb\u7528):" + estimateCost() + "\u5143";
                    ((TextView) confirmView.findViewById(R.id.COST_PRICE)).setText(cost);
                    confirmView.findViewById(R.id.COST_PRICE).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) confirmView.findViewById(R.id.COST_PRICE)).setText("");
                    confirmView.findViewById(R.id.COST_PRICE).setVisibility(View.GONE);
                }
            }
            // foreign currency warning
            if (isBuy && isForeignCurrency) {
                TextView tv = (TextView) confirmView.findViewById(R.id.TV_Data3);
                tv.setVisibility(View.VISIBLE);
                StringBuilder exCurrW = new StringBuilder();
                exCurrW.append("--------------------");
                exCurrW.append('\n');
                exCurrW.append(accInfo.formatMessage("ORDER_FOREIGNMONEY_NITICE", currentItem.orderCurrencyName));
                SpannableStringBuilder sbb = new SpannableStringBuilder(exCurrW.toString());
                // The first 20 characters are the dashed rule, drawn in black (-16777216), and the
                // rest is red. 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE.
                sbb.setSpan(new ForegroundColorSpan(-16777216), 0, 20, 34);
                sbb.setSpan(new ForegroundColorSpan(-65536), 20, exCurrW.length(), 34);
                tv.setText(sbb);
            }
            showSellAlert();
            LinearLayout group = (LinearLayout) confirmView.findViewById(R.id.LinearLayout02);
            ((ViewGroup) group.getParent()).removeView(group);
            // Without a policy, every order goes through the confirm dialog. With one,
            // passwordPolicy.isKeepDialog() keeps the dialog. Otherwise policy mode "1" sends at once, "2"
            // always asks for the password, and "3" asks until one correct entry.
            if (secureMode) {
                if (passwordPolicy.isKeepDialog()) {
                    showTradeConfirm();
                } else if (!confirming) {
                    // confirming is set before any password step, so a repeated confirm does not
                    // start a second one.
                    confirming = true;
                    if (passwordPolicy.hasRule(14)) {
                        if (passwordPolicy.getConfirmMode().equals("1")) {
                            onPasswordVerified();
                        } else if (passwordPolicy.getConfirmMode().equals("2")) {
                            showTradePwdDialog();
                        } else if (passwordPolicy.getConfirmMode().equals("3")) {
                            if (PasswordPolicy.requirePassword) {
                                showTradePwdDialog();
                            } else {
                                onPasswordVerified();
                            }
                        }
                    } else if (TPParameters.getInstance().getTpwdMode() == 1) {
                        String key = AppUtils.buildUserKey("HideTradeDialog", userGroup.getCurrentUser().getAccountId());
                        if (SecureStorage.read(activity, key) != null) {
                            byte[] stored = SecureStorage.read(activity, AppUtils.buildUserKey("TWPD", userGroup.getCurrentUser().getAccountId()));
                            tradeInfo.setTradePassword(CryptoUtil.decrypt(stored));
                            onPasswordVerified();
                        } else {
                            showTpwdInputDialog();
                        }
                    } else if (TPParameters.getInstance().getTradePasswordRequired() != 0) {
                        // When tradeUtility.isCaPasswordEnabled() holds and a login password is
                        // present, no trade password is asked.
                        if (tradeUtility.isCaPasswordEnabled() && !userInfo.getLoginPassword().equals("")) {
                            onPasswordVerified();
                        } else {
                            showTpwdDialog();
                        }
                    } else {
                        onPasswordVerified();
                    }
                }
            } else {
                showTradeConfirm();
            }
        } else if (currentItem == null) {
            // Without an item the user is asked for a code, and otherwise an order is already in
            // progress.
            showAlert("\u8acb\u8f38\u5165\u80a1\u7968\u4ee3\u78bc");
        } else {
            showAlert(ACCInfo.translate("ORDER_PROCESSING_MESSAGE"));
        }
    }

    /**
     * Clicking a bid or ask price puts it in the field as a typed "M1" price. Empty and "--"
     * prices are ignored, and outside modify mode a click does nothing while fixed price is
     * chosen.
     */
    public void bindBestFive() {
        (bestFiveView = (BestFiveOrderView) pageView.findViewById(R.id.BestFive)).setStageMode(3);
        bestFiveView.setVisibility(View.VISIBLE);
        bestFiveView.setTextSize(ViewUtil.dpToPx(activity, 16));
        bestFiveView.setTopTextSize(ViewUtil.dpToPx(activity, 16));
        bestFiveView.setTopHeight(ViewUtil.dpToPx(activity, 20));
        bestFiveView.invalidate();
        bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {
            @Override
            public void onBidPriceClick(STKItem item, int index, String price) {
                if (price != null && !price.equals("") && !price.equals("--")) {
                    if (!isModify) {
                        if (pageView.findViewById(R.id.RB_After) == null
                                || ((RadioButton) pageView.findViewById(R.id.RB_After)).isChecked()) {
                            return;
                        }
                    }
                    priceInput.setText(price);
                    priceInput.setTag("M1");
                    priceInput.setTextColor(-1);
                    if (!isEmergingStock() && ((RadioButton) pageView.findViewById(R.id.RB_After)).isChecked()) {
                        ((RadioButton) pageView.findViewById(R.id.RB_Normal)).setChecked(true);
                    }
                }
            }

            @Override
            public void onAskPriceClick(STKItem item, int index, String price) {
                if (price != null && !price.equals("") && !price.equals("--")) {
                    if (!isModify) {
                        if (pageView.findViewById(R.id.RB_After) == null
                                || ((RadioButton) pageView.findViewById(R.id.RB_After)).isChecked()) {
                            return;
                        }
                    }
                    priceInput.setText(price);
                    priceInput.setTag("M1");
                    priceInput.setTextColor(-1);
                    if (!isEmergingStock() && ((RadioButton) pageView.findViewById(R.id.RB_After)).isChecked()) {
                        ((RadioButton) pageView.findViewById(R.id.RB_Normal)).setChecked(true);
                    }
                }
            }
        });
    }

    /**
     * The box listener keeps firstSellChecked and firstSellFlag in step. Under loan mode 1 with
     * pay mode 3 it also loads or hides the first-sell loan data.
     */
    protected void bindFirstSellBox() {
        (firstSellBox = (DratetoCheckBox) pageView.findViewById(R.id.CKB_FirstSell)).setStyle(2);
        if (firstSellBox != null) {
            firstSellBox.setText(ACCInfo.translate("STOCK_ORDER_FIRST_SELL"));
            firstSellBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    firstSellChecked = checked;
                    firstSellFlag = checked;
                    // Only with accountSettings.getLoanMode() equal to 1 and o3() equal to 3. Checking a
                    // shown box loads or redraws margin data, and unchecking hides the loan line.
                    if (accountSettings.getLoanMode() == 1 && accountSettings.getPayMode() == 3) {
                        if (button.isShown() && checked) {
                            if (marginData == null) {
                                // The first margin query uses type "0" with "3", and later checks
                                // redraw the cached marginData through message 8.
                                requestLoanInfo("0", "3");
                            } else {
                                handler.sendEmptyMessage(8);
                            }
                        } else {
                            if (loanLabel != null && loanLabel.getVisibility() == View.VISIBLE) {
                                loanLabel.setVisibility(View.GONE);
                            }
                            setLoanText(null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the loan query icon when canQueryLoan() holds. A click sets showLoanDetail so the
     * answer opens the amount dialog. Emerging items in modify mode never show the icon.
     */
    protected void bindQueryImage(View view) {
        ImageView image = (ImageView) view.findViewById(R.id.IV_QuerySM);
        queryImage = image;
        if (image == null) {
            return;
        }
        if (isModify) {
            image.setVisibility(View.INVISIBLE);
            return;
        }
        if (canQueryLoan()) {
            queryImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoanDetail = true;
                    showStockStatus();
                }
            });
            queryImage.setVisibility(View.VISIBLE);
        } else {
            queryImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Empty or blank text hides the loan line. Either way its click listener is removed, so
     * callers that need a click must bind it afterwards, as applyLoanData does.
     */
    protected void setLoanText(String text) {
        TextView loanView = (TextView) pageView.findViewById(R.id.TV_Loan);
        if (text != null && !text.trim().equals("")) {
            loanView.setVisibility(View.VISIBLE);
            loanView.setText(text);
            loanView.setOnClickListener(null);
            loanView.setVisibility(View.VISIBLE);
        } else {
            loanView.setVisibility(View.GONE);
            loanView.setText("");
            loanView.setOnClickListener(null);
            loanView.setVisibility(View.GONE);
        }
    }

    /**
     * The price field's tag and colour are derived again from its visible text, so a label always
     * carries its matching tag. Any other text becomes an enabled "M1" price.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (priceInput != null && priceInput.getText().length() > 0) {
            String priceStr = priceInput.getText().toString();
            if (priceStr.contains("\u8dcc\u505c")) {
                priceInput.setTextColor(-16751104);
                priceInput.setTag("#1");
            } else if (priceStr.contains("\u5e73\u76e4")) {
                priceInput.setTextColor(-1);
                priceInput.setTag("#5");
            } else if (priceStr.contains("\u6f32\u505c")) {
                priceInput.setTextColor(-65536);
                priceInput.setTag("#9");
            } else if (priceStr.contains("\u5b9a\u50f9")) {
                priceInput.setText("\u5b9a\u50f9");
                priceInput.setTextColor(-1);
                priceInput.setTag("#3");
                priceInput.setEnabled(false);
            } else {
                priceInput.setEnabled(true);
                priceInput.setTextColor(-1);
                priceInput.setTag("M1");
            }
        }
    }

    @Override
    public BaseTrade.PageOrderType getPageOrderType() {
        return BaseTrade.PageOrderType.Stock;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The tag, not the text, is saved, because onCreate and onSubscribeEvent reload the item
        // from this value.
        if (itemIdInput2 != null && itemIdInput2.getTag() != null) {
            savedInstanceState.putString("IDCODE", itemIdInput2.getTag().toString());
        }
    }

    /**
     * Without a current user nothing is queried. An empty code gets an alert, and any other code
     * goes to loadStock.
     */
    @Override
    public void queryStock(String stockNo) {
        if (userInfo == null) {
            showAlert(ACCInfo.translate("CAN_NOT_GET_ACCOUNTS"));
            return;
        }
        if (stockNo.equals("")) {
            showAlert(ACCInfo.translate("O_STKID_W"));
        } else {
            loadStock(stockNo);
        }
    }

    /**
     * Account kinds "2" and "3" count as margin accounts. userInfo is refreshed from the current
     * user on the way.
     */
    protected boolean isMarginAccount() {
        String type = (userInfo = userGroup.getCurrentUser()).getScUDI().getAccountKind();
        return type.equals("2") || type.equals("3");
    }

    /**
     * Hiding the row always unchecks the box and clears firstSellChecked, so a hidden choice never
     * reaches the order label.
     */
    protected void setFirstSellVisible(boolean visible) {
        View firstSellLayout = pageView.findViewById(R.id.so_layout_firstsell);
        if (firstSellLayout != null && firstSellBox != null) {
            // When accInfo.isStockNowSellAuto() holds, the row is hidden and the box checked, so first-sell
            // applies without the user choosing it.
            if (visible) {
                if (accInfo.isStockNowSellAuto()) {
                    firstSellLayout.setVisibility(View.GONE);
                    firstSellBox.setChecked(true);
                    firstSellChecked = true;
                } else {
                    firstSellLayout.setVisibility(View.VISIBLE);
                }
            } else {
                firstSellLayout.setVisibility(View.GONE);
                firstSellBox.setChecked(false);
                firstSellChecked = false;
            }
        }
    }

    /**
     * Runs once the password step has passed. It shows progress, blocks the confirm button, marks
     * read-only orders check-only and signs the order. Without a login password the order is
     * dropped; otherwise submitOrder sends it.
     */
    @Override
    public void onPasswordVerified() {
        showProgress(ACCInfo.translate("ORDER_PROCESSING"));
        confirmButton.setEnabled(false);
        if (readOnlyMode) {
            tradeInfo.setCheckOnly("Y");
        }
        prepareOrderSignature();
        if (userInfo.getLoginPassword().equals("")) {
            ToastUtil.show(activity, ACCInfo.translate("O_USERPWD_W"));
            resetConfirmState();
            hideProgress();
            return;
        }
        submitOrder();
    }

    /**
     * Moves the seek bar to the price in the field. The bar stays as it is when the field is
     * empty.
     */
    @Override
    public void syncSeekBar() {
        // Labels are replaced by their price before the seek bar is moved. A plain entry is marked
        // "M1". The bar goes to 0 when the price equals both currentItem.orderRefPrice and currentItem.A.
        String input = priceInput.getText().toString();
        if (currentItem != null) {
            if (input.equals("\u5b9a\u50f9")) {
                input = currentItem.lastPrice;
                if (input.equals("0") || currentItem.lastPrice.equals("")) {
                    input = currentItem.orderRefPrice;
                }
            } else if (input.contains("\u5e73\u76e4")) {
                input = currentItem.orderRefPrice;
            } else if (input.contains("\u6f32\u505c")) {
                input = currentItem.orderUpPrice;
            } else if (input.contains("\u8dcc\u505c")) {
                input = currentItem.orderDownPrice;
            } else {
                priceInput.setTag("M1");
            }
        }
        if (!TextUtils.isEmpty(input)) {
            if (currentItem != null && input.equals(currentItem.orderRefPrice) && input.equals(currentItem.orderDownPrice)) {
                priceSeekBar.setSeerBarProgress(0);
            } else {
                priceSeekBar.setPrice(input);
            }
        }
    }

    /**
     * Adds the first-sell note to confirmView, so it must run after confirmView is inflated.
     * confirmOrder calls it just before the dialog step.
     */
    protected void showSellAlert() {
        // Shown only for first-sell orders when accInfo.onCreate() holds. The 20-character rule is
        // black, or the whole text is red when tradeSetup.isSimpleLayout() holds.
        if (accInfo.isStockNowSell() && firstSellChecked) {
            TextView tv = (TextView) confirmView.findViewById(R.id.TV_Data3);
            if (tv != null && accInfo.isStockNowSellAlert()) {
                tv.setVisibility(View.VISIBLE);
                StringBuilder builder = new StringBuilder();
                if (!tradeSetup.isSimpleLayout()) {
                    builder.append("--------------------");
                    builder.append('\n');
                }
                // Escaped "\n" sequences in the translation become real line breaks.
                builder.append(ACCInfo.translate("STOCK_ORDER_NOW_SELL_ALERT").replace("\\n", "\n"));
                SpannableStringBuilder sbb = new SpannableStringBuilder(builder.toString());
                if (tradeSetup.isSimpleLayout()) {
                    sbb.setSpan(new ForegroundColorSpan(-65536), 0, builder.length(), 34);
                } else {
                    sbb.setSpan(new ForegroundColorSpan(-16777216), 0, 20, 34);
                    sbb.setSpan(new ForegroundColorSpan(-65536), 20, builder.length(), 34);
                }
                tv.setText(sbb);
            }
        }
    }

    /**
     * The message view is hidden first, then shown only in the cases below. Empty flags count as
     * 0.
     */
    @Override
    protected void updateDayTradeMessage(Boolean showAll) {
        UserInfo info = userGroup.getCurrentUser();
        TextView msgView = (TextView) pageView.findViewById(R.id.StockDayTradeMsg);
        if (msgView != null) {
            msgView.setVisibility(View.GONE);
        }
        // Without showAll the message always shows. With showAll it needs bit 0x80 of
        // currentItem.featureFlags.
        if (!showAll) {
            if (msgView != null) {
                msgView.setVisibility(View.VISIBLE);
                msgView.setText(info.getScUDI().getDayTradeMessage());
            }
        } else if (currentItem != null
                && ((!TextUtils.isEmpty(currentItem.featureFlags) ? Long.parseLong(currentItem.featureFlags) : 0L) & 0x80L) > 0L
                && msgView != null) {
            msgView.setVisibility(View.VISIBLE);
            msgView.setText(info.getScUDI().getDayTradeMessage());
        }
    }

    /**
     * Writes into confirmView, so it is meaningful only while a confirm view exists. A missing or
     * empty SIMPLE text leaves the line as it is.
     */
    public void showSimpleHtml() {
        if (warnData.get("SIMPLE") != null && !warnData.get("SIMPLE").equals("")) {
            confirmView.findViewById(R.id.TV_Data4).setVisibility(View.VISIBLE);
            ((TextView) confirmView.findViewById(R.id.TV_Data4)).setText(Html.fromHtml(warnData.get("SIMPLE")));
        }
    }

    /**
     * Plain loan query without the extra vip value.
     */
    protected void requestLoanWithType(String type) {
        requestLoanInfo(type, "");
    }

    /**
     * True when SHOW_STOCK_MSG is "Y", or, when no policy is present, when accountSettings.getLoanMode() is
     * not 0 and o3() is 2.
     */
    protected boolean shouldShowStockMsg() {
        boolean showStockMsg = libAdapter.tpService.hasKey("SHOW_STOCK_MSG")
                && ((String[]) libAdapter.tpService.getObject("SHOW_STOCK_MSG"))[0].equals("Y");
        boolean loanAccount = accountSettings.getLoanMode() != 0 && accountSettings.getPayMode() == 2;
        boolean noPolicy = !(passwordPolicy != null && passwordPolicy.isEnabled(0));
        return noPolicy && loanAccount || showStockMsg;
    }

    /**
     * Tracks two ready states: the item topic of previousText and the "P" channel. A restored page
     * reloads its saved item as soon as the item topic is ready. When both are ready, any
     * remembered code is loaded and both flags start over.
     */
    @Override
    protected void onSubscribeEvent(TelegramEvent event) {
        PublishTelegram telegram = PublishTelegram.getInstance();
        if (event.state == 0) {
            if (event.channel.equals(telegram.getTopic(previousText, true))) {
                if (restoringState && !previousText.equals("")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActionBar bar = actionBar;
                            if (bar != null) {
                                bar.show();
                            }
                            ((RadioGroup) pageView.findViewById(R.id.SO_SRG_TYPE)).check(R.id.RB_Normal);
                            tradeTypeGroup.check(R.id.RB_PayAll);
                        }
                    });
                    itemIdInput2.setTag(previousText);
                    loadStock(previousText);
                    restoringState = false;
                    previousText = "";
                }
                stockReady = true;
            } else if (event.channel.equals("P")) {
                pushReady = true;
            }
            if (stockReady && pushReady) {
                if (!TextUtils.isEmpty(previousText)) {
                    itemIdInput2.setTag(previousText);
                    loadStock(previousText);
                }
                stockReady = false;
                pushReady = false;
            }
        }
    }

    /**
     * Fills the signature fields of tradeInfo and runs between building the order and sending it.
     * A signing error clears confirming, and the order is still sent afterwards.
     */
    public void prepareOrderSignature() {
        // Signing runs when the user requires it (getScUDI().isSignRequired()) or accInfo.alwaysSign() forces it. With
        // TPParameters getRawDataKey() present, the raw data is signed. Otherwise an order record is built
        // and signed per broker. Without signing, getRawDataKey() data is only passed through OrderSigner.buildSignedData.
        if (isOrderLocked()) {
            return;
        }
        boolean signRequired = userInfo.getScUDI().isSignRequired();
        boolean forceSign = accInfo.alwaysSign();
        if (forceSign || signRequired) {
            if (TPParameters.getInstance().getRawDataKey() != null) {
                String raw = queryRawData(0, TPParameters.getInstance().getRawDataKey());
                tradeInfo.setChargeAccount(CertificateUtil.getCertAccount(activity, brokerId, userInfo.getAccountId()));
                tradeInfo.setCompanyId(CertificateUtil.getCertSubject(activity, brokerId, userInfo.getAccountId()));
                tradeInfo.setCertSerial(CertificateStore.getCertSerial(activity, brokerId, userInfo.getAccountId()));
                // some servers expect a trailing '\0'
                String payload = TPParameters.getInstance().getSignPadding() != 0 ? raw + '\0' : raw;
                String message = OrderSigner.buildSignData(tradeInfo, payload);
                CertificateStore.markCertUsed(activity, brokerId, userInfo.getAccountId());
                try {
                    tradeInfo.setSignature(CertificateUtil.sign(activity, brokerId, userInfo.getAccountId(), message,
                            accountSettings.getSignType() == 1));
                } catch (Exception e) {
                    confirming = false;
                }
            } else {
                OrderRecord order = new OrderRecord();
                order.setBroker(userInfo.getScUDI().getBrokerCode());
                order.setBranch(userInfo.getScUDI().getBranchId());
                order.setPassword(userInfo.getLoginPassword());
                order.setSignRequired(userInfo.getScUDI().isSignRequired());
                order.setAccount(userInfo.getScUDI().getAccount());
                order.setUserId(userInfo.getAccountId());
                order.setCode(tradeInfo.getItemCode());
                order.setMarket(1);
                order.setPrice(tradeInfo.getPriceValue());
                order.setSide(tradeInfo.getBsFlag().equals("B") ? 65 : 66);
                // Credit values: first-sell 36, full payment "C" 33, loan "D" 34, and anything
                // else 35. Market kind follows the trade type: "0" normal, "1" share, and any
                // other value after-hours.
                order.setCredit(tradeInfo.getSellFirstFlag().equals("Y") ? 36 : tradeInfo.getTradeKind().equals("C") ? 33
                        : tradeInfo.getTradeKind().equals("D") ? 34 : 35);
                order.setMarketKind(tradeInfo.getTradeType().equals("0") ? "S_MARKET_NORMAL"
                        : tradeInfo.getTradeType().equals("1") ? "S_MARKET_SHARE" : "S_MARKET_AFTER");
                order.setTime(DateUtil.getCurrentTime("yyyyMMddHHmmss"));
                order.setIp(userInfo.getClientIp());
                order.setUnit(String.valueOf(currentItem.lotSize));
                String priceType = pageView.findViewById(R.id.ET_Price).getTag().toString();
                // Price types: typed "M1" 52 with the text as price; "#1" 51, "#3" 53, "#5" 50 and
                // "#9" 49, each with price text "0".
                if (priceType.equals("M1")) {
                    order.setPriceType(52);
                    order.setPriceText(((EditText) pageView.findViewById(R.id.ET_Price)).getText().toString().trim());
                } else {
                    if (priceType.equals("#1")) {
                        order.setPriceType(51);
                    }
                    if (priceType.equals("#3")) {
                        order.setPriceType(53);
                    }
                    if (priceType.equals("#5")) {
                        order.setPriceType(50);
                    } else if (priceType.equals("#9")) {
                        order.setPriceType(49);
                    }
                    order.setPriceText("0");
                }
                // Share mode sends r1 as it is. Other modes multiply it by currentItem.lotSize, and one
                // broker code always sends r1 as it is.
                if (order.getMarketKind().equals("S_MARKET_SHARE")) {
                    // For example, quantity "3" with lotSize "1000" sends 3000 shares outside
                    // share mode, while share mode sends "300" as 300.
                    order.setShares(Integer.parseInt(tradeInfo.getQuantity()));
                } else {
                    order.setShares(Integer.parseInt(tradeInfo.getQuantity()) * Integer.parseInt(currentItem.lotSize));
                }
                if (brokerId.equals("MLS")) {
                    order.setShares(Integer.parseInt(tradeInfo.getQuantity()));
                    // For that broker code, a nine-entry jump array also sets the static volume
                    // unit to "k".
                    if (jumpParams != null && jumpParams.length == 9) {
                        Properties.getInstance().volumeUnit = "k";
                    }
                }
                order.setAccountName(userInfo.getScUDI().getAccountName());
                OrderMessageBuilder.order = order;
                String[] message = OrderMessageBuilder.buildMessages(getContext(), brokerId, "1", PropertyLoader.getTimeMargin());
                FormatAdapter formatAdapter = new FormatAdapter();
                // One broker code signs the first message, sends the second as Base64 UTF-8 random
                // data and resets the stored sign state. Others sign data built from the whole
                // message set.
                if (brokerId.equals("DCN")) {
                    TPParameters.getInstance().storeSignState(0);
                    tradeInfo.setChargeAccount(CertificateUtil.getCertSubject(activity, brokerId, accInfo.getUserId()));
                    tradeInfo.setAgentId(CertificateUtil.getCertAccount(activity, brokerId, accInfo.getUserId()));
                    tradeInfo.setRandomSign(formatAdapter.toBase64(CryptoUtil.toUtf8Bytes(message[1])));
                    CertificateStore.markCertUsed(activity, brokerId, userInfo.getAccountId());
                    try {
                        tradeInfo.setSignature(CertificateUtil.sign(activity, brokerId, userInfo.getAccountId(), message[0]));
                    } catch (Exception e) {
                        confirming = false;
                    }
                } else {
                    tradeInfo.setChargeAccount(CertificateUtil.getCertAccount(activity, brokerId, userInfo.getAccountId()));
                    tradeInfo.setCompanyId(CertificateUtil.getCertSubject(activity, brokerId, userInfo.getAccountId()));
                    tradeInfo.setCertSerial(CertificateStore.getCertSerial(activity, brokerId, userInfo.getAccountId()));
                    message[0] = OrderSigner.buildSignData(tradeInfo, message);
                    CertificateStore.markCertUsed(activity, brokerId, userInfo.getAccountId());
                    try {
                        tradeInfo.setSignature(CertificateUtil.sign(activity, brokerId, userInfo.getAccountId(), message[0],
                                accountSettings.getSignType() == 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                        confirming = false;
                    }
                }
            }
        } else if (TPParameters.getInstance().getRawDataKey() != null) {
            String raw = queryRawData(0, TPParameters.getInstance().getRawDataKey());
            tradeInfo.setRandomSign(OrderSigner.buildSignedData(raw));
        }
    }

    /**
     * Checks in order: price format, non-zero price, side, quantity, share and unit limits, policy
     * limits, certificate. The first failure shows its alert and returns false. hasCheckCert turns
     * on the certificate check. The O_Q_LIMIT and O_Q_S_LIMIT translations are parsed as integers,
     * so they must hold whole numbers.
     */
    protected boolean checkInput(boolean hasCheckCert) {
        if (itemIdInput2.getTag() != null && currentItem != null) {
            // market or limit price
            if (priceInput.getTag() != null && !priceInput.getTag().equals("#1") && !priceInput.getTag().equals("#3")
                    && !priceInput.getTag().equals("#5") && !priceInput.getTag().equals("#9")
                    && !priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                showAlert(ACCInfo.translate("FO_P_EMPTY"));
                return false;
            }
            boolean isSpecialPrice;
            if (priceInput.getTag() != null) {
                isSpecialPrice = isPriceTagFixed(priceInput);
            } else {
                isSpecialPrice = false;
            }
            // Label prices skip the numeric checks. A typed price must be present and, when tagged
            // "M1", non-zero.
            if (!isSpecialPrice) {
                String priceStr = priceInput.getText().toString().trim();
                float price;
                if (priceStr.equals("")) {
                    price = 0.0F;
                } else {
                    price = Float.parseFloat(priceStr);
                }
                // A field with no tag is treated as typed input and tagged "M1" before the checks.
                if (priceInput.getTag() == null) {
                    priceInput.setTag("M1");
                    if (priceStr.equals("")) {
                        showAlert(ACCInfo.translate("O_P_EMPTY"));
                        return false;
                    }
                    if (price == 0.0F) {
                        showAlert(ACCInfo.translate("O_P_EMPTY"));
                        return false;
                    }
                } else {
                    if (priceStr.equals("")) {
                        showAlert(ACCInfo.translate("O_P_EMPTY"));
                        return false;
                    }
                    if (priceInput.getTag().toString().equals("M1") && price == 0.0F) {
                        showAlert(ACCInfo.translate("O_P_EMPTY"));
                        return false;
                    }
                }
            }
            if (!((RadioButton) pageView.findViewById(R.id.s_rb_buy)).isChecked()
                    && !((RadioButton) pageView.findViewById(R.id.s_rb_sell)).isChecked()) {
                showAlert("\u8acb\u9078\u64c7\u8cb7\u8ce3\u5225!!");
                return false;
            }
            String quantityStr = ((EditText) pageView.findViewById(R.id.ET_VOL)).getText().toString().trim();
            Integer quantity = quantityStr.equals("") ? 0 : Integer.parseInt(quantityStr);
            boolean isShare = ((RadioButton) pageView.findViewById(R.id.RB_Share)).isChecked();
            if (quantityStr.equals("")) {
                showAlert(ACCInfo.translate("O_Q_EMPTY"));
                return false;
            }
            if (quantity.intValue() <= 0) {
                showAlert(ACCInfo.translate("O_Q_IS_ZERO"));
                return false;
            }
            if (isShare) {
                // Share quantities stay below currentItem.lotSize and within O_Q_S_LIMIT. For example,
                // r0 "1000" allows at most 999.
                int qLimit = Integer.parseInt(currentItem.lotSize) - 1;
                if (quantity.intValue() > qLimit || quantity.intValue() > Integer.parseInt(ACCInfo.translate("O_Q_S_LIMIT"))) {
                    showAlert(accInfo.formatMessageWithTwoArgs("O_Q_S_OUT_OF_RANGE", "\n", String.valueOf(qLimit)));
                    return false;
                }
                if (quantity.intValue() > Integer.parseInt(ACCInfo.translate("O_Q_S_LIMIT"))) {
                    showAlert(accInfo.formatMessageWithTwoArgs("O_Q_S_OUT_OF_RANGE", "\n", ACCInfo.translate("O_Q_S_LIMIT")));
                    return false;
                }
            } else if (quantity.intValue() > Integer.parseInt(ACCInfo.translate("O_Q_LIMIT"))) {
                showAlert(accInfo.formatMessageWithTwoArgs("O_Q_OUT_OF_RANGE", "\n", ACCInfo.translate("O_Q_LIMIT")));
                return false;
            }
            // unit and amount limits
            if (!checkOrderLimits(isSpecialPrice ? resolveLimitPrice(priceInput.getTag().toString())
                    : priceInput.getText().toString(), quantityStr, isShare)) {
                return false;
            }
            // certificate must be installed before ordering
            if (hasCheckCert && (userInfo = userGroup.getCurrentUser()).getScUDI().isSignRequired()
                    && !CertificateUtil.isCertValid(activity, brokerId, userInfo.getAccountId())) {
                String redirectCA = null;
                if (true == libAdapter.tpService.hasKey("REDIRECT_CAAPPLY")) {
                    redirectCA = ((String[]) libAdapter.tpService.getObject("REDIRECT_CAAPPLY"))[0];
                }
                if (redirectCA != null && redirectCA.equals("Y")) {
                    TPLoginInfo tpl = new TPLoginInfo();
                    tpl.SN = "G:" + accInfo.loadStyleSheet() + GlobalConfig.getMarketCode();
                    tpl.TimeMargin = PropertyLoader.getTimeMargin();
                    tpl.PhoneModel = DeviceInfo.phoneModel;
                    tpl.PhoneIMEI = DeviceInfo.phoneImei;
                    new LoginStepListener(libAdapter.tpService, tpl, libAdapter.callback).start();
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
    public int getFunctionType() {
        return 0;
    }

    protected void setFirstSellEnabled(boolean enabled) {
    }
}
