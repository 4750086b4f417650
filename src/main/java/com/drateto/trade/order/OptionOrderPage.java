package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.CryptoUtil;
import com.drateto.securities.model.OptionListModel;
import com.drateto.securities.model.OptionModel;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountExtra;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderSignData;
import com.drateto.securities.object.OrderSigner;
import com.drateto.securities.object.OrderTelegram;
import com.drateto.securities.object.PasswordPolicy;
import com.drateto.securities.object.PricePattern;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.CaApplyHelper;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.AppLog;
import com.drateto.securities.utility.AppUtils;
import com.drateto.securities.utility.CertInfo;
import com.drateto.securities.utility.CertUtility;
import com.drateto.securities.utility.Encoder;
import com.drateto.securities.utility.SecureStore;
import com.drateto.securities.utility.SignUtility;
import com.drateto.securities.widget.textview.AutoResizeTextView;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramDataFactory;
import com.drateto.trade.setup.OrderSetup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.OptionPriceView;
import com.drateto.trade.widget.PopOption;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.trade.widget.SegmentedRadioGroup;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DataUtility;
import com.drateto.variable.utility.DateUtility;
import com.drateto.variable.utility.NumberUtils;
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
import app.core.trade.menu.MenuHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Option order fragment on top of BaseTrade2; it passes itself as the callback for its file, list,
 * quote and order requests, so those replies meet in onTelegramResult and their timeouts in
 * onTimeout.
 */
public class OptionOrderPage extends BaseTrade2 implements TelegramCallback {

    /**
     * Call/put label of the single contract; its tag holds "C" or "P", which buildTradeInfo sends
     * as the order's call/put code and validateOrder requires to be set.
     */
    protected TextView cpView;

    /**
     * Product selector showing the segment name; its tag holds the segment code that
     * requestOptionList sends, both set by selectProductAt.
     */
    protected TextView itemIdView;

    /**
     * Month text of the first spread leg, such as "202406"; updateBestFive drops its first four
     * characters and buildTradeInfo sends it as month 1.
     */
    protected TextView dateView1;

    /**
     * Month text of the second spread leg, handled the same way as dateView1.
     */
    protected TextView dateView2;

    /**
     * Strike text of the first spread leg, sent unchanged as strike 1 and as strike text 1.
     */
    protected TextView strikeView1;

    /**
     * Strike text of the second spread leg, sent as strike 2.
     */
    protected TextView strikeView2;

    /**
     * Side of the first spread leg as display text; buildTradeInfo and validateOrder compare it
     * with the buy and sell strings, and "--" means no leg has been picked yet.
     */
    protected TextView bsView1;

    /**
     * Side of the second spread leg as display text; buildTradeInfo maps it to "B" or "S".
     */
    protected TextView bsView2;

    /**
     * Call/put label of the first leg; like cpView its tag carries "C" or "P", and the tag is what
     * the order sends.
     */
    protected TextView cpView1;

    /**
     * Call/put label of the second leg, tagged the same way as cpView1.
     */
    protected TextView cpView2;

    /**
     * Shows the current price kind; canEditPrice only lets the step buttons act while it reads the
     * limit label "限價".
     */
    protected Button priceTypeButton;

    protected RadioGroup otradeGroup;

    /**
     * Time-in-force group of ROD, IOC and FOK radios; getOrcnCode, getOrcnState and getOrcnText
     * each translate the checked radio in their own way.
     */
    protected RadioGroup orcnGroup;

    /**
     * Last option data parsed from a GETOPTEX reply; preparePopupParams does nothing until it is
     * non-null, and its item supplies the popup's reference price.
     */
    protected OptionData optionData;

    /**
     * Contract popup, built anew on each row tap so it sees the current list and mode.
     */
    PopOption popOption;

    /**
     * Quote code of an item handed in through the STKITEM argument, with any leading "*" removed;
     * when set, buildIdCodes uses it as the quote code instead of building one from order data.
     */
    protected String targetIdCode;

    /**
     * Product picker, created on the first tap and kept for later taps.
     */
    protected ViewPagerPopWindow viewPagerPopWindow;

    /**
     * Values written by onSaveInstanceState, read back in onCreate and put into the views by
     * restoreOrderFields (message 12) or restoreMultLegs; restoreOrderFields empties them
     * afterwards.
     */
    protected String savedOrderPrice;

    protected String savedOrderStprice;

    /**
     * Saved time in force numbered as getOrcnState numbers it: 0 ROD, 1 IOC, 2 FOK.
     */
    protected int savedOrcnState;

    protected String savedStprice1;

    protected String savedStprice2;

    protected String savedOrderMonth;

    protected String savedMonth1;

    protected String savedMonth2;

    protected String savedCp1;

    protected String savedCp2;

    /**
     * Shared OrderSetup instance holding the current mode (2 single, 3 spread), the three
     * open/close radios and the popup parameters.
     */
    protected OrderSetup setupHelper;

    protected String savedBs1;

    protected String savedBs2;

    /**
     * Segment names from property 04_Name; index i matches productSegmentCodes[i] from 04_Code, so
     * both lists must have the same length and order.
     */
    protected String[] productSegmentNames;

    /**
     * Segment name saved with the instance; selectProductAt shows it once in place of the listed
     * name and then empties it.
     */
    protected String savedIdText;

    protected String[] productSegmentCodes;

    /**
     * Segment code saved with the instance; selectProductAt uses it once in place of the listed
     * code and then empties it.
     */
    protected String savedIdTag;

    /**
     * Contract list from the GETFILE option file; while it is null, taps on the contract rows do
     * nothing.
     */
    protected String[] optionList;

    /**
     * True after recreation from saved state until message 12 runs; onTelegramReceived ignores
     * connection events meanwhile, and onStart re-selects the segment and re-queries the last
     * code.
     */
    protected boolean restoringState;

    /**
     * Items of the last GETSTK reply: the first becomes currentItem and, for a two-leg code, the
     * second becomes pendingItem.
     */
    protected ArrayList<STKItem> stkItems;

    /**
     * Single-contract month and strike labels, bound by bindOptionRows; submitOrderImpl refuses to
     * go on while either is empty.
     */
    protected TextView dateView;

    protected TextView strikeView;

    /**
     * Buy/sell group for a single contract; code that clears it detaches sideChangeListener first
     * so clearing does not repaint the page.
     */
    protected SegmentedRadioGroup bsGroupView;

    /**
     * Tells findStepPrice what to return: 0 the tick spacing around the price, 1 the next ladder
     * price up, 2 the next ladder price down; findStepPrice sets it back to 0 after every call.
     */
    protected int priceStepMode = 0;

    /**
     * Price table from the parsed option model, handed to the popup as its price map.
     */
    protected LinkedHashMap<String, BigDecimal[]> bigDecimalPriceMap = new LinkedHashMap<>();

    /**
     * Detail table from the parsed option model, handed to the popup as its detail map.
     */
    protected LinkedHashMap<String, String[]> stringArrayMap = new LinkedHashMap<>();

    /**
     * Leg limit from the trade parameters; a value of 1 disables the spread mode radio.
     */
    int marketCount = 0;

    /**
     * False while a submission is in progress; submitOrderImpl returns at once while it is false,
     * and its exit paths and the dialog buttons set it back to true.
     */
    protected boolean submitIdle = true;

    /**
     * Lines of the form "code=name"; mapCodeToName matches the part left of "=" and returns the
     * part on the right.
     */
    protected String[] codeNameTable = null;

    /**
     * Lines of the POPU_O file; null means not loaded yet, so message 6 requests it, while GETSTK
     * replies queue message 7 once it exists.
     */
    protected String[] popupTable = null;

    /**
     * POPU_O entries by code; each value is comma separated and applyProductFlags reads its second
     * field, using the "FITEM" entry as the fallback.
     */
    protected LinkedHashMap<String, String> codeNameMap = new LinkedHashMap<>();

    /**
     * Filter string passed unchanged with the option list request.
     */
    protected String listFilter = "";

    /**
     * Code of the chosen segment; it prefixes quote codes, names the option file and becomes the
     * order's product code.
     */
    protected String productCode = "";

    protected String productName = "";

    /**
     * Quote code of the single contract or first leg, built by quoteHandler from a popup pick or
     * by buildIdCodes from order data.
     */
    protected String requestIdCode = "";

    /**
     * Quote code of the second leg; buildQuoteCode only uses it in spread mode.
     */
    protected String requestIdCode2 = "";

    /**
     * Group number of a spread, from the popup pick or order data index 11, sent as the order's
     * and sign data's group number.
     */
    protected String orderNo = "";

    /**
     * The three open/close radios, indexed 0 to 2; applyOrderData matches their tags against order
     * data index 0.
     */
    protected RadioButton[] otradeRadios = new RadioButton[3];

    /**
     * Spread price table, looked up when spread mode is chosen and null until then.
     */
    protected OptionPriceView multiPriceView = null;

    /**
     * True while the currency label is shown; the confirm summary then adds the currency name
     * after the price and buildTradeInfo copies the currency code from the label's tag.
     */
    protected boolean hasCurrencyTag = false;

    /**
     * Quote code restored from saved state; modeChangeListener drops it on a switch to spread.
     */
    protected String pendingIdCodeText = "";

    /**
     * Limit-up shortcut: the price field shows the limit-up label, which validateOrder and
     * buildTradeInfo later turn into the item's up price, and the bar jumps to its top.
     */
    protected View.OnClickListener orderUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLimitUpPrice();
            priceSeekBar.moveToMax();
        }
    };

    /**
     * Limit-down shortcut: the field shows the limit-down label, later turned into the item's down
     * price, and the bar jumps to its bottom.
     */
    protected View.OnClickListener orderDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLimitDownPrice();
            priceSeekBar.moveToMin();
        }
    };

    /**
     * Keeps the price field and the price bar in step: user drags write the bar's price into the
     * field, and releasing the bar snaps it back to the field's value.
     */
    protected SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only user drags copy the price; progress set from code, as syncSeekBar does, would
            // otherwise write back into the field it came from.
            if (fromUser) {
                priceSeekBar.syncPrice((EditText) pageView.findViewById(R.id.ET_Price));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // The bar is set from the field so the thumb lands on the tick the field shows.
            priceSeekBar.setPrice(priceInput.getText().toString());
            syncSeekBar();
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }
    };

    // Receives the contract picked in the option popup
    @SuppressLint("HandlerLeak")
    protected Handler quoteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled; its object is the OptionQuote the popup built from the
            // user's pick.
            if (msg.what == 1) {
                OptionQuote optionQuote = (OptionQuote) msg.obj;

                // The labels are filled first; the quote codes below come from the same pick.
                bindQuote(optionQuote);

                // A weekly month is eight characters with a "W" after the start, and its eighth
                // character replaces the "O" in the product code: product "XYO" with month
                // "202406W2" gives the prefix "XY2", while a six-character month keeps "XYO".
                String tempToken = optionQuote.month1.indexOf("W") > 0 && optionQuote.month1.length() == 8
                        ? productCode.replace("O", optionQuote.month1.substring(7, 8)) : productCode;
                // Quote code = prefix + strike code + a month code from characters 5-6 of the
                // month and the call flag + a year code from the first four characters.
                requestIdCode = tempToken + optionQuote.strikeCode1
                        + TradeUtility.getMonthCode(optionQuote.month1.substring(4, 6), optionQuote.isCall1)
                        + tradeUtility.getYearCode(optionQuote.month1.substring(0, 4));

                // Queued rather than run at once, so in spread mode requestIdCode2 below is
                // already set when message 1 builds the combined quote code.
                actionHandler.sendEmptyMessage(1);

                if (isMult) {
                    // The spread's group number is kept for the order telegram and the sign data.
                    orderNo = optionQuote.orderNo;
                    tempToken = optionQuote.month2.indexOf("W") > 0 && optionQuote.month2.length() == 8
                            ? productCode.replace("O", optionQuote.month2.substring(7, 8)) : productCode;
                    requestIdCode2 = tempToken + optionQuote.strikeCode2
                            + TradeUtility.getMonthCode(optionQuote.month2.substring(4, 6), optionQuote.isCall2)
                            + tradeUtility.getYearCode(optionQuote.month2.substring(0, 4));
                }
            }
        }
    };

    /**
     * Runs the page's steps by message code: 0 request the option list, 1 apply order data and
     * query the quote, 2 redraw best five, 3 fill from the loaded item, 4 request the option file,
     * 6 load the popup table, 7 apply product flags, 8 subscribe pushes, 9 reset after an order,
     * 10 submit, 11 extra action, 12 restore fields, 13 refresh the order list, 14 clear notice
     * and quote state, 99 redraw the price list.
     */
    @SuppressLint("HandlerLeak")
    protected Handler actionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == 0) {
                showProgress(ACCInfo.getMessage("DATA_LOAD"));
                requestOptionList();
            } else if (what == 1) {
                // Order data handed in from another page is written into the views before the
                // quote is requested; applyOrderData also clears inputLocked, so the data is
                // applied only once.
                if (inputLocked) {
                    applyOrderData();
                }
                String itemCodeText = buildQuoteCode();
                queryItem(itemCodeText);
            } else if (what == 2) {
                updateBestFive();
            } else if (what == 99) {
                // The price list arrives as the message object posted by onPriceListUpdated.
                updatePriceList((ArrayList) msg.obj);
            } else if (what == 3) {
                // onPriceListUpdated only queues message 99, so the list redraw runs after
                // applyItemQuote has filled the fields.
                onPriceListUpdated(currentItem.priceList);
                applyItemQuote();
            } else if (what == 4) {
                showProgress(ACCInfo.getMessage("DATA_LOAD"));
                requestOptionFile();
            } else if (what == 6) {
                // The popup table is fetched only while popupTable is still null.
                if (popupTable == null) {
                    requestPopupTable();
                }
            } else if (what == 7) {
                applyProductFlags();
            } else if (what == 8) {
                String itemCodeText = buildQuoteCode();
                subscribePush(itemCodeText);
            } else if (what == 9) {
                // Forgetting the last queried code keeps reconnect handling and onStart from
                // querying it again after the order.
                previousText = "";
                resetOrder();
                resetSubmit();
            } else if (what == 10) {
                submitOrderImpl();
            } else if (what == 11) {
                handleExtraAction();
            } else if (what == 12) {
                restoreOrderFields();
                // Restoration ends here, so onTelegramReceived reacts to connection events again.
                restoringState = false;
            } else if (what == 13) {
                onOrderListRefresh();
            } else if (what == 14) {
                refreshNotice();
                refreshQuoteState();
                orderMeasure.reset();
            }
        }
    };

    /**
     * Opens the product picker; a chosen code clears the current order and then selects its
     * segment, keeping index 0 when the code is not among productSegmentCodes.
     */
    protected View.OnClickListener itemIdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (viewPagerPopWindow == null) {
                viewPagerPopWindow = new ViewPagerPopWindow(activity, ViewPagerPopWindow.StockType.Option);
                viewPagerPopWindow.setOnCodeSelectListener(new ViewPagerPopWindow.OnCodeSelectListener() {
                    @Override
                    public void onCodeSelected(String code) {
                        resetOrder();
                        selectProductAt(0, code);
                    }
                });
            }
            viewPagerPopWindow.show(v);
        }
    };

    /**
     * Opens the contract popup over the tapped row; the popup posts the picked contract to
     * quoteHandler as message 1.
     */
    protected View.OnClickListener optionRowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (optionList == null) {
                return;
            }
            // The current legs are copied into the popup parameters so the popup opens at the
            // contract already shown.
            preparePopupParams();
            popOption = new PopOption(activity, optionList, setupHelper.getPopParams(), quoteHandler, false, isMult);
            popOption.show(v);
        }
    };

    /**
     * Tapping a price in the spread price table copies it into the price field, but only while the
     * price kind is 0 or -1 and the cell holds a value other than the "-", "--" or empty
     * placeholders.
     */
    protected View.OnClickListener multiPriceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String price = ((TextView) v).getText().toString();
            if (!price.equals("-") && !price.equals("") && !price.equals("--")) {
                if (priceType == 0 || priceType == -1) {
                    setPriceType(0);
                    priceInput.setText(price);
                }
            }
        }
    };

    /**
     * Price kind chooser. The three name arrays built in onCreate share their order (limit,
     * market, range market), so the tapped position doubles as the setPriceType code; spreads get
     * limit and market, range market appears only when enabled, and accountFlag "Y" leaves limit
     * alone.
     */
    protected View.OnClickListener priceTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String[] names;
            if (isMult) {
                names = limitAndMarketPriceTypeNames;
            } else if (tpParameters.isRangeMarketEnabled()) {
                names = allPriceTypeNames;
            } else if (accountFlag.equals("Y")) {
                names = limitOnlyPriceTypeNames;
            } else {
                names = limitAndMarketPriceTypeNames;
            }
            final String[] items = names;
            accountPopup = DialogHelper.createListDialog(activity, names, ACCInfo.getMessage("MSG_FUNC"), false,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setPriceType(position);
                            // Time in force follows the price kind: the market kinds hide ROD and
                            // check IOC.
                            applyTimeInForce(position);
                            Button button = priceTypeButton;
                            if (button != null) {
                                button.setText(items[position]);
                            }
                            accountPopup.dismiss();
                        }
                    });
            accountPopup.show();
        }
    };

    /**
     * Switches between a single contract and a spread: shows the matching rows and price widgets,
     * sets the mode in setupHelper, resets time in force and input type, then clears the order or
     * keeps room for pending order data.
     */
    protected RadioGroup.OnCheckedChangeListener modeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            LinearLayout best5Layout = (LinearLayout) pageView.findViewById(R.id.layout_option_best5);
            LinearLayout priceLayout = (LinearLayout) pageView.findViewById(R.id.layout_option_price);
            RadioGroup otradeModeGroup = (SegmentedRadioGroup) pageView.findViewById(R.id.o_rg_otrade);
            RadioGroup orcnModeGroup = (SegmentedRadioGroup) pageView.findViewById(R.id.o_rg_orcn);
            RadioButton otradeButton = (RadioButton) pageView.findViewById(R.id.o_rb_otrade1);
            RadioButton rodButton = (RadioButton) pageView.findViewById(R.id.o_rb_rod);
            LinearLayout seekBarLayout = (LinearLayout) pageView.findViewById(R.id.layout_priceseekbar);
            LinearLayout bsLayout = (LinearLayout) pageView.findViewById(R.id.layout_option_bs);
            LinearLayout stprice1Layout = (LinearLayout) pageView.findViewById(R.id.layout_stprice1);
            LinearLayout stprice2Layout = (LinearLayout) pageView.findViewById(R.id.layout_stprice2);
            // Open/close choices are cleared before the mode changes so the new mode starts from
            // its own defaults.
            setupHelper.clearOtrade();
            if (checkedId == R.id.o_rb_single) {
                // Mode 2 is single and mode 3 spread, as setupHelper numbers them.
                setupHelper.setMode(2);
                best5Layout.setVisibility(View.VISIBLE);
                priceLayout.setVisibility(View.GONE);
                rodButton.setVisibility(View.VISIBLE);
                otradeButton.setEnabled(true);
                rodButton.setEnabled(true);
                otradeModeGroup.check(R.id.o_rb_otrade1);
                orcnModeGroup.check(R.id.o_rb_rod);
                // The price bar belongs to layout mode 2 only.
                if (GlobalConfig.layoutMode == 2) {
                    seekBarLayout.setVisibility(View.VISIBLE);
                }
                isMult = false;
                if (priceInput != null) {
                    // Single prices take no sign, so the keyboard offers digits and a decimal
                    // point only.
                    priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
                pageView.findViewById(R.id.layout_option_best5).setVisibility(View.VISIBLE);
                int layoutMode = GlobalConfig.layoutMode;
                if (layoutMode != 1 && layoutMode != 2) {
                    pageView.findViewById(R.id.so_layout_PriceView).setVisibility(View.VISIBLE);
                }
                bsLayout.setVisibility(View.VISIBLE);
                stprice1Layout.setVisibility(View.VISIBLE);
                stprice2Layout.setVisibility(View.GONE);
                // The listener is off while clearing, so the cleared state does not run
                // sideChangeListener and repaint the background.
                bsGroupView.setOnCheckedChangeListener(null);
                bsGroupView.clearCheck();
                bsGroupView.setOnCheckedChangeListener(sideChangeListener);
                if (multiPriceView != null) {
                    // Spread price taps are disconnected in single mode.
                    multiPriceView.setOrderPriceListener(null);
                }
                onModeChanged();
            } else if (checkedId == R.id.o_rb_mult) {
                // Spreads allow IOC but not ROD here, hence the ROD radio is hidden and IOC
                // checked.
                setupHelper.setMode(3);
                best5Layout.setVisibility(View.GONE);
                priceLayout.setVisibility(View.VISIBLE);
                seekBarLayout.setVisibility(View.GONE);
                bsLayout.setVisibility(View.GONE);
                stprice1Layout.setVisibility(View.GONE);
                stprice2Layout.setVisibility(View.VISIBLE);
                multiPriceView = (OptionPriceView) pageView.findViewById(R.id.OptionPriceView);
                otradeModeGroup.check(R.id.o_rb_otrade1);
                rodButton.setVisibility(View.GONE);
                orcnModeGroup.check(R.id.o_rb_ioc);
                isMult = true;
                if (priceInput != null) {
                    // A spread's net price can be below zero, so the sign flag is added.
                    priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                            | InputType.TYPE_NUMBER_FLAG_SIGNED);
                }
                pageView.findViewById(R.id.layout_option_best5).setVisibility(View.GONE);
                pageView.findViewById(R.id.so_layout_PriceView).setVisibility(View.GONE);
                multiPriceView.setOrderPriceListener(multiPriceClickListener);
                onModeChanged();
            }
            // Rebinds the single or leg views to the fields the rest of the page reads; isMult
            // must already hold the new mode.
            bindOptionRows();
            pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_NONE));
            if (priceSeekBar != null) {
                priceSeekBar.setSide(0, BACKGROUND_NONE);
                priceSeekBar.reset();
            }
            // The empty-state view shows while no item is loaded.
            updateEmptyState(currentItem == null);
            bindOptionRows();
            setupHelper.refresh();
            // Without pending order data the order is reset: a code restored from saved state
            // survives a switch to single but is dropped for spread, and with none pending
            // previousText is cleared. With pending order data only the loaded quotes are dropped,
            // so applyOrderData can still fill the rows.
            if (!inputLocked) {
                if (!TextUtils.isEmpty(pendingIdCodeText)) {
                    if (checkedId == R.id.o_rb_mult) {
                        pendingIdCodeText = "";
                    }
                } else {
                    previousText = "";
                }
                resetOrder();
            } else {
                if (stkItems != null) {
                    stkItems.clear();
                }
                currentItem = null;
                pendingItem = null;
            }
        }
    };

    /**
     * Paints the page by side: both side buttons take the neutral color, then the checked one
     * turns white and the background and price bar take the buy or sell color; -1 means the group
     * was cleared.
     */
    protected RadioGroup.OnCheckedChangeListener sideChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            ((RadioButton) pageView.findViewById(R.id.rb_sell)).setTextColor(-6050126);
            ((RadioButton) pageView.findViewById(R.id.rb_buy)).setTextColor(-6050126);
            if (checkedId == R.id.rb_buy) {
                pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_BUY));
                if (priceSeekBar != null) {
                    priceSeekBar.setSide(1, BACKGROUND_BUY);
                }
                ((RadioButton) pageView.findViewById(R.id.rb_buy)).setChecked(true);
                ((RadioButton) pageView.findViewById(R.id.rb_buy)).setTextColor(Color.WHITE);
            } else if (checkedId == R.id.rb_sell) {
                pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_SELL));
                if (priceSeekBar != null) {
                    priceSeekBar.setSide(2, BACKGROUND_SELL);
                }
                ((RadioButton) pageView.findViewById(R.id.rb_sell)).setChecked(true);
                ((RadioButton) pageView.findViewById(R.id.rb_sell)).setTextColor(Color.WHITE);
            } else if (checkedId == -1) {
                if (priceSeekBar != null) {
                    priceSeekBar.setSide(0, BACKGROUND_NONE);
                }
                ((RadioButton) pageView.findViewById(R.id.rb_buy)).setChecked(false);
                ((RadioButton) pageView.findViewById(R.id.rb_sell)).setChecked(false);
                pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_NONE));
            }
        }
    };

    /**
     * Checks the order-safety password policy, only in secure mode with the policy enabled. Rule
     * 17 caps the quantity: with limit "50" a quantity of "60" is restricted, and a missing or "0"
     * limit means no cap. Rule 18 with value "0" bans market price, so it is restricted while the
     * price field shows the market label.
     */
    private boolean isRestricted(int code) {
        if (secureMode && passwordPolicy.isEnabled()) {
            if (code == 17) {
                if (passwordPolicy.hasRule(code)) {
                    String inputQuantity = ((TextView) pageView.findViewById(R.id.ET_VOL)).getText().toString();
                    // An empty quantity is left to validateOrder's own empty check.
                    if (!inputQuantity.equals("")) {
                        String defaultLimit = passwordPolicy.getRuleLimit(code, "0");
                        if (!defaultLimit.equals("0")) {
                            return Integer.parseInt(inputQuantity) > Integer.parseInt(defaultLimit);
                        }
                    }
                }
            } else if (code == 18 && passwordPolicy.hasRule(code) && passwordPolicy.getRuleValue(code).equals("0")) {
                return ((TextView) pageView.findViewById(R.id.ET_Price)).getText().toString().equals("市價");
            }
        }
        return false;
    }

    /**
     * Appends one formatted message, with a newline between entries so the dialog lists one
     * problem per line.
     */
    private StringBuffer appendLine(StringBuffer message, String key, String value) {
        if (message.length() > 0) {
            message.append("\n");
        }
        message.append(accInfo.formatMessage(key, value));
        return message;
    }

    /**
     * Merges a pushed update into whichever leg it matches by code; the second leg only counts in
     * spread mode. The price list and best five are redrawn after any update.
     */
    @Override
    public void onItemUpdated(STKItem item) {
        if (currentItem != null && currentItem.code.equals(item.code)) {
            StockItemUtil.merge(currentItem, item);
        }
        if (isMult && pendingItem != null && pendingItem.code.equals(item.code)) {
            StockItemUtil.merge(pendingItem, item);
        }
        if (currentItem != null) {
            onPriceListUpdated(currentItem.priceList);
        }
        // Best five is redrawn through message 2 on the handler.
        actionHandler.sendEmptyMessage(2);
    }

    /**
     * Both lists come from comma-separated properties and must line up index by index.
     */
    protected void loadProductNames() {
        productSegmentNames = propertyLoader.getProperty("04_Name").split(",");
        productSegmentCodes = propertyLoader.getProperty("04_Code").split(",");
    }

    /**
     * Colors the confirm dialog's header row by side. A spread bought on leg 1 and sold on leg 2
     * takes the sell color and the reverse the buy color; other leg pairs keep the layout's color.
     * A single order takes the buy or sell color.
     */
    protected void styleRow(View rootView, TradeInfo tradeInfo) {
        TradeUtility.getInstance();
        if (isMult) {
            if (tradeInfo.getSide1().trim().equals("B") && tradeInfo.getSide2().trim().equals("S")) {
                rootView.setBackgroundColor(TradeUtility.getSellColor());
            } else if (tradeInfo.getSide1().trim().equals("S") && tradeInfo.getSide2().trim().equals("B")) {
                rootView.setBackgroundColor(TradeUtility.getBuyColor());
            }
        } else if (tradeInfo.getSide1().trim().equals("B")) {
            rootView.setBackgroundColor(TradeUtility.getBuyColor());
        } else if (tradeInfo.getSide1().trim().equals("S")) {
            rootView.setBackgroundColor(TradeUtility.getSellColor());
        }

        ((TextView) rootView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);

        // The data block is removed from its parent, so this works once per freshly inflated
        // header.
        LinearLayout dataLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout02);
        ((ViewGroup) dataLayout.getParent()).removeView(dataLayout);
    }

    /**
     * Handles replies to this page's requests. Success needs both status and error code 0, and the
     * function id then picks the step; on failure the server message is shown and the submit state
     * is reset whichever request failed.
     */
    @Override
    public void onTelegramResult(TelegramResponse telegramResponse) {
        if (telegramResponse.statusCode == 0 && telegramResponse.errorCode == 0) {
            TPTelegramData tpTelegramData = TelegramDataFactory.createTelegram(activity, telegramResponse);

            switch (tpTelegramData.funcID) {
                case "GETOPTEX": {
                    // GETOPTEX: option data for the product. In delayed mode it is applied to the
                    // page; with order data pending, buildIdCodes then builds the quote codes and
                    // queues message 1.
                    OptionData parsed = ParserTelegram.parseOptionData(DataUtility.decode(telegramResponse.content));
                    optionData = parsed;
                    if (parsed != null) {
                        if (delayedQuote) {
                            applyOptionData(parsed);
                            optionData = parsed;
                        }
                        if (inputLocked) {
                            buildIdCodes();
                        }
                        break;
                    }
                    // Nothing parsed: the reply's own message is shown instead.
                    ToastUtil.show(activity, telegramResponse.message);
                    break;
                }
                // Order replies: the result is shown in full, as the server's message, or as a
                // generic done text, depending on settings and what the reply holds.
                case "W1011":
                case "W1012": {
                    AccountsObject accountsObject = (AccountsObject) tpTelegramData.tp;

                    if (accInfo.isShowOrderResult()) {
                        showOrderResult(accountsObject);
                    } else if (accountsObject != null && accountsObject.getResultMessage() != null) {
                        showMessage(accountsObject.getResultMessage());
                    } else {
                        showMessage(ACCInfo.getMessage("FO_DONE"));
                    }

                    // Either the whole form is cleared through message 9 or only the submit state
                    // is reset.
                    if (isClearAfterOrder()) {
                        actionHandler.sendEmptyMessage(9);
                        break;
                    }
                    resetSubmit();
                    break;
                }
                // GETFILE: the option file for the product, whose DATA bytes hold the contract
                // list. Message 0 is sent even when parsing failed, so the list request still goes
                // out.
                case "GETFILE": {
                    Bundle bundle = ParserTelegram.parseFileData(telegramResponse.content);
                    if (bundle != null) {
                        parseOptionList(DataUtility.toText(bundle.getByteArray("DATA")));
                    }
                    actionHandler.sendEmptyMessage(0);
                    break;
                }
                case "GETSTK": {
                    // GETSTK: quote items for the requested code; a second item exists only for a
                    // two-leg code.
                    stkItems = ParserTelegram.parseStock(ParserTelegram.ParserType.QUERY,
                            DataUtility.decode(telegramResponse.content)).items;
                    currentItem = stkItems.get(0);

                    if (stkItems.size() > 1) {
                        pendingItem = stkItems.get(1);
                    }

                    // An item error stops here: no fill and no push subscription, though progress
                    // is still hidden below.
                    if (currentItem.errorMessage != null && !currentItem.errorMessage.equals("")) {
                        showMessage(currentItem.errorMessage);
                        break;
                    }
                    if (pendingItem != null && pendingItem.errorMessage != null && !pendingItem.errorMessage.equals("")) {
                        showMessage(pendingItem.errorMessage);
                        break;
                    }

                    if (stkItems != null) {
                        // Flag I_2 equal to "Y" marks a delayed item.
                        String delayFlag = getItemFlag(currentItem, "I_2");
                        boolean isDelay = !TextUtils.isEmpty(delayFlag) && delayFlag.equalsIgnoreCase("Y");

                        // Switch to the delayed quote code once when the item is delayed
                        if (!delayedQuote && isDelay) {
                            // The re-query uses the "*" prefix that buildQuoteCode also adds in
                            // delayed mode; setting delayedQuote keeps this from repeating on the
                            // next reply.
                            queryItem("*" + currentItem.code);
                            delayedQuote = true;
                            requestLookup(0, productCode);
                        } else {
                            // Fill now, subscribe to pushes a second later, then load the popup
                            // table or, once it exists, apply the product flags.
                            actionHandler.sendEmptyMessage(3);
                            actionHandler.sendEmptyMessageDelayed(8, 1000L);

                            if (accInfo.isPopupQueryEnabled()) {
                                if (popupTable == null) {
                                    actionHandler.sendEmptyMessage(6);
                                } else {
                                    actionHandler.sendEmptyMessage(7);
                                }
                            }
                        }

                        // Runs on both paths, after the delayed re-query was sent or after the
                        // fill was queued.
                        onItemLoaded();
                    }
                    break;
                }
                default:
                    break;
            }

            // Progress is hidden after every successful reply, whichever function it was.
            hideProgress();
        } else {
            String errorMessage = telegramResponse.message;

            if (errorMessage != null && errorMessage.length() > 0) {
                showMessage(telegramResponse.message);
            }

            hideProgress();

            // After a failed reply isClearAfterOrder decides between clearing the form and only
            // resetting the submit state.
            if (isClearAfterOrder()) {
                actionHandler.sendEmptyMessage(9);
            } else {
                resetSubmit();
            }
        }
    }

    /**
     * Sets time in force for a price kind: 0 limit allows ROD for a single contract but checks IOC
     * for spreads; 1 market and 2 range market hide ROD and check IOC; any other code, such as the
     * -1 from resetOrder, acts like limit and then applies the policy default.
     */
    protected void applyTimeInForce(int state) {
        switch (state) {
            case 0:
                if (!isMult) {
                    pageView.findViewById(R.id.o_rb_rod).setVisibility(View.VISIBLE);
                    orcnGroup.check(R.id.o_rb_rod);
                } else {
                    pageView.findViewById(R.id.o_rb_rod).setVisibility(View.GONE);
                    orcnGroup.check(R.id.o_rb_ioc);
                }
                break;
            case 1:
                pageView.findViewById(R.id.o_rb_rod).setVisibility(View.GONE);
                orcnGroup.check(R.id.o_rb_ioc);
                break;
            case 2:
                pageView.findViewById(R.id.o_rb_rod).setVisibility(View.GONE);
                orcnGroup.check(R.id.o_rb_ioc);
                break;
            default:
                if (!isMult) {
                    pageView.findViewById(R.id.o_rb_rod).setVisibility(View.VISIBLE);
                    orcnGroup.check(R.id.o_rb_rod);
                } else {
                    pageView.findViewById(R.id.o_rb_rod).setVisibility(View.GONE);
                    orcnGroup.check(R.id.o_rb_ioc);
                }
                applyDefaultOrcn();
                break;
        }
    }

    /**
     * Steps the price up. It needs canEditPrice. The limit labels turn into the item's up or down
     * price without stepping; spreads add the bar's tick; a negative single price steps its size
     * with mode 2, because up from -5 means the ladder price below 5, giving for instance "-4.9";
     * a positive price uses mode 1, the next price up.
     */
    @Override
    public void onPriceUp() {
        String priceTextValue = priceInput.getText().toString();

        if (TextUtils.isEmpty(priceTextValue)) {
            return;
        }

        if (canEditPrice()) {
            String orderPrice;
            if (priceTextValue.contains("漲停")) {
                orderPrice = currentItem.upPrice;
            } else if (priceTextValue.contains("跌停")) {
                orderPrice = currentItem.downPrice;
            } else if (isMult) {
                TickInfo tickInfo = priceSeekBar.getTickInfo(currentItem.marketType, priceSeekBar.getKey(),
                        priceTextValue, true);
                // No tick known for this price: the field stays as it is.
                if (tickInfo == null) {
                    return;
                }
                orderPrice = NumberUtils.add(priceTextValue, tickInfo.tick);
            } else if (NumberUtils.sign(priceTextValue) == -1) {
                priceStepMode = 2;
                orderPrice = "-" + findStepPrice(NumberUtils.abs(priceTextValue));
            } else {
                priceStepMode = 1;
                orderPrice = findStepPrice(priceTextValue);
            }
            priceInput.setText(orderPrice);
            priceInput.setTextColor(Color.WHITE);
            // The bar follows the new price.
            syncSeekBar();
        }
    }

    /**
     * Shows the limit-down label in place of a number; focus moves to the quantity with the cursor
     * at its end.
     */
    protected void showLimitDownPrice() {
        priceInput.setText("跌停價");
        quantityInput.requestFocus();
        quantityInput.setSelection(quantityInput.getText().length());
        priceInput.setTextColor(-16751104);
    }

    /**
     * No reply in time: submission is unlocked and the user is asked to check the option contract.
     */
    @Override
    public void onTimeout() {
        resetSubmit();
        hideProgress();
        showMessage("伺服器回應逾時,請重新確認您設定的選擇權商品。");
    }

    /**
     * Mirror of onPriceUp: labels become the item's prices, spreads subtract the bar's tick, a
     * negative single price steps its size with mode 1 (down from -5 is the ladder price above 5),
     * and a positive one uses mode 2.
     */
    @Override
    public void onPriceDown() {
        String priceTextValue = priceInput.getText().toString();

        if (TextUtils.isEmpty(priceTextValue)) {
            return;
        }

        if (canEditPrice()) {
            if (priceTextValue.contains("漲停")) {
                priceTextValue = currentItem.upPrice;
            } else if (priceTextValue.contains("跌停")) {
                priceTextValue = currentItem.downPrice;
            } else if (isMult) {
                TickInfo tickInfo = priceSeekBar.getTickInfo(currentItem.marketType, priceSeekBar.getKey(),
                        priceTextValue, false);
                if (tickInfo == null) {
                    return;
                }
                String tickValue = tickInfo.tick;
                // The subtraction is kept only while the result stays above -99999.
                if (Float.valueOf(NumberUtils.subtract(priceTextValue, tickValue)) > -99999.0F) {
                    priceTextValue = NumberUtils.subtract(priceTextValue, tickValue);
                }
            } else if (NumberUtils.sign(priceTextValue) == -1) {
                priceStepMode = 1;
                priceTextValue = "-" + findStepPrice(NumberUtils.abs(priceTextValue));
            } else {
                priceStepMode = 2;
                priceTextValue = findStepPrice(priceTextValue);
            }
            priceInput.setText(priceTextValue);
            priceInput.setTextColor(Color.WHITE);
            syncSeekBar();
        }
    }

    protected void showLimitUpPrice() {
        priceInput.setText("漲停價");
        quantityInput.requestFocus();
        quantityInput.setSelection(quantityInput.getText().length());
        priceInput.setTextColor(Color.RED);
    }

    /**
     * Returns the neighbouring tick price for the current step mode,
     * or the tick spacing when no step is pending.
     */
    protected String findStepPrice(String priceTextValue) {
        // No quote loaded: there is no ladder to step along.
        if (stkItems == null) {
            return priceTextValue;
        }
        String priceModeStr = "";
        if (priceTextValue.equals("")) {
            return priceTextValue;
        }
        // Builds one ladder: downPrices in reverse order, then the reference price when more than
        // one down price exists and the first is not already the reference, then upPrices. The
        // prices are compared as floats.
        if (priceSeekBar.upPrices != null && priceSeekBar.downPrices != null) {
            List<String> tranPriceAll = new ArrayList<>();
            List<Float> priceAll = new ArrayList<>();

            for (int i = 0; i < priceSeekBar.downPrices.size(); i++) {
                tranPriceAll.add(priceSeekBar.downPrices.get(priceSeekBar.downPrices.size() - 1 - i));
            }

            if (priceSeekBar.downPrices.size() > 1
                    && !priceSeekBar.downPrices.get(0).equals(stkItems.get(0).refPrice)) {
                tranPriceAll.add(stkItems.get(0).refPrice);
            }

            tranPriceAll.addAll(priceSeekBar.upPrices);

            for (String tranPrice : tranPriceAll) {
                priceAll.add(Float.valueOf(tranPrice));
            }

            // Finds the ladder entry nearest the input; on equal distance the earlier entry wins,
            // as only a strictly smaller distance replaces it. With ladder 9.8, 9.9, 10, 10.1 and
            // input 10.04 the nearest is 10.
            float setPrice = Float.valueOf(priceTextValue);
            float minDistance = Math.abs(priceAll.get(0) - setPrice);
            int backupi = 0;
            for (int i = 0; i < priceAll.size(); i++) {
                float distance = Math.abs(priceAll.get(i) - setPrice);
                if (minDistance > distance) {
                    backupi = i;
                    minDistance = distance;
                }
            }

            // Mode 0 reports the spacing; when the steps above and below differ it returns both as
            // text, and at either end of the ladder the lookup throws and the result stays empty.
            if (priceStepMode == 0) {
                try {
                    float plusvalue = priceAll.get(backupi + 1) - priceAll.get(backupi);
                    float minusvalue = priceAll.get(backupi) - priceAll.get(backupi - 1);
                    priceModeStr = plusvalue == minusvalue ? Float.toString(plusvalue)
                            : "向上:" + Float.toString(plusvalue) + "向下" + Float.toString(minusvalue);
                } catch (IndexOutOfBoundsException ie) {
                    ie.printStackTrace();
                }
            } else if (priceStepMode == 1) {
                int idx = backupi + 1;
                try {
                    priceModeStr = tranPriceAll.get(idx);
                } catch (IndexOutOfBoundsException ie) {
                    priceModeStr = currentItem.upPrice;
                }
            } else if (priceStepMode == 2) {
                int idx = backupi - 1;
                try {
                    priceModeStr = tranPriceAll.get(idx);
                } catch (IndexOutOfBoundsException ie) {
                    priceModeStr = currentItem.downPrice;
                }
            }

            // Back to mode 0, so each caller sets the mode again before stepping.
            priceStepMode = 0;
            return priceModeStr;
        }
        return priceTextValue;
    }

    /**
     * The result of request 100 carries new order data under "optionData"; inputLocked makes the
     * next quote step apply it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 100 && intent != null) {
            accountLabels = intent.getStringArrayExtra("optionData");
            inputLocked = true;
        }
    }

    /**
     * Adds one lot: empty or below 1 becomes "1", otherwise "3" becomes "4".
     */
    @Override
    public void onQuantityUp() {
        if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals("")) {
                quantityInput.setText("1");
            } else {
                int quantity = Integer.parseInt(quantityInput.getText().toString());
                if (quantity < 1) {
                    quantityInput.setText("1");
                } else {
                    quantityInput.setText(String.valueOf(quantity + 1));
                }
            }
        }
    }

    /**
     * Checks an order before confirmation, in this order: the submitIdle guard, an account, a
     * certificate for certificate-signing accounts, field validation, strike and month present, a
     * side, quantity caps and a required signature; then the confirm dialog or, in secure mode,
     * possibly the password step directly.
     */
    protected void submitOrderImpl() {
        if (!submitIdle) {
            return;
        }
        // Set before any check; each early return below sets it back so the button works again.
        submitIdle = false;
        if ((userInfo = getUserInfo()).getAccount() == null) {
            showMessage(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
            submitIdle = true;
            return;
        }
        boolean isCaSign = userInfo.getAccount().isCaSign();
        String redirect = null;
        // A certificate-signing account without a stored certificate cannot sign: with
        // REDIRECT_CAAPPLY "Y" the certificate application starts, otherwise a notice is shown,
        // and the order stops either way.
        if (isCaSign && !CertUtility.hasCertificate(activity, accInfo.getBrokerId(), getUserInfo().getId())) {
            if (tpLibAdapter.config.hasKey("REDIRECT_CAAPPLY")) {
                redirect = ((String[]) tpLibAdapter.config.get("REDIRECT_CAAPPLY"))[0];
            }
            if (redirect != null && redirect.equals("Y")) {
                TPLoginInfo info = new TPLoginInfo();
                info.SN = "G:" + accInfo.getBrokerId() + GlobalConfig.getDeviceSuffix();
                info.TimeMargin = DataUtility.getTimeMargin();
                info.PhoneModel = DeviceInfo.model;
                info.PhoneIMEI = DeviceInfo.imei;
                new CaApplyHelper(tpLibAdapter.config, info, tpLibAdapter.listener).start();
            } else {
                showCaNotice();
            }
            submitIdle = true;
            return;
        }
        StringBuffer errorText = validateOrder(pageView);
        if (errorText.length() > 0) {
            submitIdle = true;
            showMessage(errorText.toString());
            return;
        }
        if (TextUtils.isEmpty(strikeView.getText().toString())) {
            submitIdle = true;
            showMessage(ACCInfo.getMessage("FO_PRODUCTS_W"));
            resetSubmit();
            return;
        }
        if (TextUtils.isEmpty(dateView.getText().toString())) {
            submitIdle = true;
            showMessage(ACCInfo.getMessage("GO_DATESET_ERROR"));
            resetSubmit();
            return;
        }
        // TradeInfo is built only after validation, from the current views.
        tradeInfo = buildTradeInfo(pageView);
        if (tpParameters.needsAccountExtra()) {
            tradeInfo.setAccountExtra(AccountExtra.build(activity, userInfo));
        }
        tradeInfo.setCertSerial(CertInfo.getSerial(activity, accInfo.getBrokerId(), userInfo.getId()));
        if (tradeInfo.getSide1().trim().equals("")) {
            submitIdle = true;
            showMessage("請選擇買賣別!!");
            return;
        }
        // Broker PLS has fixed caps: with a sub code more than 200 lots is refused, without one
        // more than 100.
        if (accInfo.getBrokerId().equals("PLS")) {
            if (tradeInfo.getSubCode() != null && !tradeInfo.getSubCode().equals("")) {
                if (Integer.parseInt(tradeInfo.getQuantity()) > 200) {
                    showMessage("選擇權委託數量不可大於200口");
                    submitIdle = true;
                    return;
                }
            } else if (Integer.parseInt(tradeInfo.getQuantity()) > 100) {
                showMessage("期貨委託數量不可大於100口");
                submitIdle = true;
                return;
            }
        } else {
            // Other brokers take caps from messages: products listed in FO_O_LIMIT_OTHERID use
            // FO_O_LIMIT_OTHER, the rest FO_O_LIMIT. With FO_O_LIMIT "100", an unlisted product
            // and 150 lots, the FO_O_OUT_OF_RANGE_NEW2 message is shown and the order stops.
            int quantity = Integer.parseInt(tradeInfo.getQuantity().trim());
            int limit = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT"));
            int otherLimit = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT_OTHER"));
            String messageKey;
            if (containsCode(ACCInfo.getMessage("FO_O_LIMIT_OTHERID"), tradeInfo.getProductCode())) {
                messageKey = "FO_O_OUT_OF_RANGE_NEW";
            } else {
                otherLimit = limit;
                messageKey = "FO_O_OUT_OF_RANGE_NEW2";
            }
            String limitMessage = accInfo.formatMessageWith(messageKey, "\n", String.valueOf(otherLimit));
            if (quantity > otherLimit) {
                submitIdle = true;
                showMessage(limitMessage);
                return;
            }
        }
        // When the broker requires a signature from certificate-signing accounts, an order without
        // one is refused.
        if (getUserInfo().getAccount().isCaSign() && accInfo.isCaSignRequired()
                && (tradeInfo.getCaSign() == null || tradeInfo.getCaSign().equals(""))) {
            showMessage(ACCInfo.getMessage("SNP_CASIGN_MSG"));
            submitIdle = true;
            return;
        }
        // The confirmation view is inflated fresh for each order, which styleRow needs since it
        // removes a block from it.
        headerView = activity.getLayoutInflater().inflate(R.layout.accounts_check, null, false);
        fillOrderDialog(headerView, tradeInfo);
        // In secure mode the policy decides whether to confirm; without confirmation the password
        // step runs at once, guarded by confirming so it cannot start twice.
        if (secureMode) {
            if (passwordPolicy.needsConfirm() && passwordPolicy.isConfirmEnabled()) {
                showConfirmDialog(headerView);
            } else if (!confirming) {
                submitIdle = true;
                confirming = true;
                PasswordPolicy policy = passwordPolicy;
                // Password rule 14 asks for verification; temporary certificate mode 1 uses the
                // stored trade password when a HideTradeDialog entry exists for this user and asks
                // otherwise; a dynamic password mode uses the stored dynamic password when auto
                // mode is on; else the order proceeds directly.
                if (policy != null && policy.hasRule(14)) {
                    verifyPassword();
                } else if (tpParameters.getTempCertMode() == 1) {
                    String tweID = AppUtils.buildKey("HideTradeDialog", userGroup.getCurrentUser().getId());
                    if (SecureStore.read(activity, tweID) != null) {
                        byte[] twPassword = SecureStore.read(activity,
                                AppUtils.buildKey("TWPD", userGroup.getCurrentUser().getId()));
                        tradeInfo.setTradePassword(CryptoUtil.toText(twPassword));
                        onPasswordVerified();
                    } else {
                        requestTradePassword();
                        submitIdle = true;
                    }
                } else if (tpParameters.getDynamicPasswordMode() != 0) {
                    if (tradeUtility.isAutoDynamicPassword() && !getUserInfo().getDynamicPassword().equals("")) {
                        onPasswordVerified();
                    } else {
                        requestDynamicPassword();
                        submitIdle = true;
                    }
                } else {
                    onPasswordVerified();
                }
            }
        } else {
            showConfirmDialog(headerView);
        }
        // The price alert is shown only while measurePriceAlertShown is false, which it then sets.
        if (!measurePriceAlertShown) {
            showMessage(accInfo.formatMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
            measurePriceAlertShown = true;
        }
    }

    /**
     * Takes one lot off without going below 1: "1" stays "1", "4" becomes "3", and empty becomes
     * "1".
     */
    @Override
    public void onQuantityDown() {
        if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals("")) {
                quantityInput.setText("1");
            } else {
                int quantity = Integer.parseInt(quantityInput.getText().toString());
                if (quantity <= 1) {
                    quantityInput.setText("1");
                } else {
                    quantity--;
                    quantityInput.setText(String.valueOf(quantity));
                }
            }
        }
    }

    /**
     * Splits the option file text into the contract list and the two tables; the model must be an
     * OptionListModel or the cast throws.
     */
    @SuppressWarnings("unchecked")
    protected void parseOptionList(String optionDataStr) {
        OptionModel optionDataModel = AppUtils.parseOptionModel(activity, optionDataStr);
        optionList = ((OptionListModel) optionDataModel).getOptionList();
        bigDecimalPriceMap = (LinkedHashMap<String, BigDecimal[]>) optionDataModel.getPriceMap();
        stringArrayMap = (LinkedHashMap<String, String[]>) optionDataModel.getDetailMap();
    }

    /**
     * Puts the saved spread legs back into the views. Call texts get the buy color and tag "C",
     * put texts the sell color and tag "P"; each leg's side paints the page background, so the
     * second leg's side decides the final color.
     */
    protected void restoreMultLegs() {
        strikeView1.setText(savedStprice1);
        strikeView2.setText(savedStprice2);

        dateView1.setText(savedMonth1);
        dateView2.setText(savedMonth2);

        cpView1.setText(savedCp1);
        if (!TextUtils.isEmpty(savedCp1)) {
            if (savedCp1.equals(getString(R.string.option_text_call))) {
                cpView1.setTag("C");
                cpView1.setTextColor(activity.getResources().getColor(BACKGROUND_BUY));
            } else if (savedCp1.equals(getString(R.string.option_text_put))) {
                cpView1.setTag("P");
                cpView1.setTextColor(activity.getResources().getColor(BACKGROUND_SELL));
            }
        }

        cpView2.setText(savedCp2);
        if (!TextUtils.isEmpty(savedCp2)) {
            if (savedCp2.equals(getString(R.string.option_text_call))) {
                cpView2.setTag("C");
                cpView2.setTextColor(activity.getResources().getColor(BACKGROUND_BUY));
            } else if (savedCp2.equals(getString(R.string.option_text_put))) {
                cpView2.setTag("P");
                cpView2.setTextColor(activity.getResources().getColor(BACKGROUND_SELL));
            }
        }

        bsView1.setText(savedBs1);
        if (!TextUtils.isEmpty(savedBs1)) {
            if (savedBs1.equals(activity.getResources().getString(R.string.option_text_buy))) {
                bsView1.setTextColor(activity.getResources().getColor(BACKGROUND_BUY));
                pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_BUY));
            } else if (savedBs1.equals(activity.getResources().getString(R.string.option_text_sell))) {
                bsView1.setTextColor(activity.getResources().getColor(BACKGROUND_SELL));
                pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_SELL));
            }
        }

        bsView2.setText(savedBs2);
        if (!TextUtils.isEmpty(savedBs2)) {
            if (savedBs2.equals(activity.getResources().getString(R.string.option_text_buy))) {
                bsView2.setTextColor(activity.getResources().getColor(BACKGROUND_BUY));
                pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_BUY));
            } else if (savedBs2.equals(activity.getResources().getString(R.string.option_text_sell))) {
                bsView2.setTextColor(activity.getResources().getColor(BACKGROUND_SELL));
                pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_SELL));
            }
        }
    }

    /**
     * Writes the saved fields back and empties them so a later restore finds nothing to reapply;
     * the leg fields are restored only in spread mode.
     */
    protected void restoreOrderFields() {
        priceInput.setText(savedOrderPrice);
        strikeView.setText(savedOrderStprice);
        dateView.setText(savedOrderMonth);

        checkOrcn(savedOrcnState);

        if (isMult) {
            strikeView1.setText(savedStprice1);
            strikeView2.setText(savedStprice2);

            dateView1.setText(savedMonth1);
            dateView2.setText(savedMonth2);

            savedStprice1 = "";
            savedStprice2 = "";

            savedMonth1 = "";
            savedMonth2 = "";
        }

        savedOrderPrice = "";
        savedOrderStprice = "";
        savedOrderMonth = "";
    }

    /**
     * Resets a label to the "--" placeholder that other methods test for an unpicked leg, with an
     * empty tag.
     */
    protected void clearField(TextView view) {
        view.setText("--");
        view.setTextColor(Color.BLACK);
        view.setTag("");
    }

    /**
     * Prepares state before the views exist: setup helper, account, price kind names, strategy
     * tables, order data or item passed in the arguments, and values saved with the instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        (setupHelper = OrderSetup.getInstance()).refresh();
        setupHelper.init(tpParameters);

        userInfo = initUserAccount(accountMode, 1);

        String limitPrice = ACCInfo.getMessage("LIMIT_PRICE");
        String marketPrice = ACCInfo.getMessage("MARKET_PRICE");
        // The three arrays share order, so a list position is also the setPriceType code: 0 limit,
        // 1 market, 2 range market.
        allPriceTypeNames = new String[]{limitPrice, marketPrice, ACCInfo.getMessage("RANGE_MARKET")};
        limitOnlyPriceTypeNames = new String[]{limitPrice};
        limitAndMarketPriceTypeNames = new String[]{limitPrice, marketPrice};

        StrategyInfo.reset();

        // Strategy files are optional; each one is split into lines at CRLF.
        byte[] data = CryptoUtil.readFile(activity, "strategy.txt");
        if (data != null) {
            AppUtils.loadStrategies(CryptoUtil.toText(data).split("\r\n"), StrategyInfo.getStrategies());
        }
        byte[] data2 = CryptoUtil.readFile(activity, "strat_detail.txt");
        if (data2 != null) {
            AppUtils.loadStrategyDetails(CryptoUtil.toText(data2).split("\r\n"), StrategyInfo.getStrategies());
        }

        if (getArguments() != null) {
            // Order data layout as this page reads it: 0 open/close tag, 1 segment code, 2 and 3
            // the months of legs 1 and 2 (3 empty for a single contract), 4 and 5 strikes, 6 and 7
            // sides "B"/"S", 8 and 9 "C"/"P", 10 quantity, 11 spread group number.
            if ((accountLabels = getArguments().getStringArray("FODATA")) != null) {
                AppLog.log("===== DATA BEGIN =====");
                for (int i = 0; i < accountLabels.length; i++) {
                    AppLog.log("[" + i + "]=" + accountLabels[i]);
                    // A leading "*" on the segment code is dropped so it matches
                    // productSegmentCodes.
                    if (i == 1 && accountLabels[i].startsWith("*")) {
                        accountLabels[i] = accountLabels[i].substring(1);
                    }
                }
                AppLog.log("===== DATA END=====");
                inputLocked = true;
                // tradeLocked comes from the ACCOUNTS flag, false when absent.
                tradeLocked = getArguments().getBoolean("ACCOUNTS", false);
            }

            STKItem item = (STKItem) getArguments().getParcelable("STKITEM");
            if (item != null) {
                if ((targetIdCode = item.code).startsWith("*")) {
                    targetIdCode = targetIdCode.substring(1);
                }
                AppLog.log("targetIdCode = " + targetIdCode);
            }
        }

        // Any push listener left registered is removed before new quotes are subscribed.
        if (PushManager.getInstance().isRegistered(quoteHandlerListener)) {
            PushManager.getInstance().unregister(quoteHandlerListener);
        }

        if (savedInstanceState == null) {
            hasSavedState = false;
            previousText = "";
        } else {
            isMult = savedInstanceState.getBoolean("isMult");
            // The last queried code serves both as the code to re-query and as the one kept
            // through a mode switch.
            pendingIdCodeText = previousText = savedInstanceState.getString("IDCODE");
            savedOrderPrice = savedInstanceState.getString("savedOrderPrice");
            savedOrderMonth = savedInstanceState.getString("savedOrderMonth");
            savedOrderStprice = savedInstanceState.getString("savedOrderStprice");
            savedOrcnState = savedInstanceState.getInt("savedORCNState");
            savedIdText = savedInstanceState.getString("saveIDText");
            savedIdTag = savedInstanceState.getString("saveIDTag");

            // Leg values are read back only when the page was in spread mode.
            if (isMult) {
                savedStprice1 = savedInstanceState.getString("savedOrderStprice1");
                savedStprice2 = savedInstanceState.getString("savedOrderStprice2");
                savedMonth1 = savedInstanceState.getString("savedOrderMonth1");
                savedMonth2 = savedInstanceState.getString("savedOrderMonth2");
                savedCp1 = savedInstanceState.getString("savedOrderCP1");
                savedCp2 = savedInstanceState.getString("savedOrderCP2");
                savedBs1 = savedInstanceState.getString("savedOrderBS1");
                savedBs2 = savedInstanceState.getString("savedOrderBS2");
            }

            hasSavedState = true;
            // restoringState holds off connection handling until the fields are restored.
            restoringState = true;
        }
    }

    /**
     * Sets up the best five view for this order page. Tapping a bid or ask copies the price in
     * limit mode; in secure mode, when the flag at index 2 of getBestFiveFlags is set, best-five
     * mode 2 checks the same side as the tapped column and mode 3 the opposite side.
     */
    public void initBestFive() {
        (bestFiveView = (BestFiveOrderView) pageView.findViewById(R.id.BestFive)).setStageMode(3);
        bestFiveView.setIsOrderPage(true);
        bestFiveView.setVisibility(View.VISIBLE);

        bestFiveView.setTextSize(ViewUtil.scale(activity, 20));
        bestFiveView.setTopTextSize(ViewUtil.scale(activity, 18));
        bestFiveView.setTopHeight(ViewUtil.scale(activity, 20));

        bestFiveView.invalidate();

        bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {
            @Override
            public void onBuyClick(STKItem stock, int type, String price) {
                // Empty and "--" prices are skipped.
                if (priceType == 0 && price != null && !price.equals("") && !price.equals("--")) {
                    setPriceType(0);
                    priceInput.setText(price);

                    if (secureMode && passwordPolicy.getBestFiveFlags()[2]) {
                        if (passwordPolicy.getBestFiveMode() == 2) {
                            bsGroupView.check(R.id.rb_buy);
                            pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_BUY));
                        } else if (passwordPolicy.getBestFiveMode() == 3) {
                            bsGroupView.check(R.id.rb_sell);
                            pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_SELL));
                        }
                    }

                    // The cursor goes to the end so typing continues after the copied price.
                    priceInput.setSelection(priceInput.getText().length());
                }
            }

            @Override
            public void onSellClick(STKItem stock, int type, String price) {
                if (priceType == 0 && price != null && !price.equals("") && !price.equals("--")) {
                    setPriceType(0);
                    priceInput.setText(price);

                    if (secureMode && passwordPolicy.getBestFiveFlags()[2]) {
                        if (passwordPolicy.getBestFiveMode() == 2) {
                            bsGroupView.check(R.id.rb_sell);
                            pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_SELL));
                        } else if (passwordPolicy.getBestFiveMode() == 3) {
                            bsGroupView.check(R.id.rb_buy);
                            pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_BUY));
                        }
                    }

                    priceInput.setSelection(priceInput.getText().length());
                }
            }
        });
    }

    /**
     * Binds the view fields for the current mode and hooks up row taps; fields of the other mode
     * keep whatever they held before.
     */
    protected void bindOptionRows() {
        if (isMult) {
            ((TableRow) pageView.findViewById(R.id.option_tr_item1)).setOnClickListener(optionRowClickListener);
            ((TableRow) pageView.findViewById(R.id.option_tr_item2)).setOnClickListener(optionRowClickListener);

            dateView1 = (TextView) pageView.findViewById(R.id.tv_date1);
            dateView2 = (TextView) pageView.findViewById(R.id.tv_date2);
            strikeView1 = (TextView) pageView.findViewById(R.id.tv_stprice1);
            strikeView2 = (TextView) pageView.findViewById(R.id.tv_stprice2);
            cpView1 = (TextView) pageView.findViewById(R.id.tv_cp1);
            cpView2 = (TextView) pageView.findViewById(R.id.tv_cp2);
            bsView1 = (TextView) pageView.findViewById(R.id.tv_bs1);
            bsView2 = (TextView) pageView.findViewById(R.id.tv_bs2);
        } else {
            ((TableRow) pageView.findViewById(R.id.option_tr_item)).setOnClickListener(optionRowClickListener);

            dateView = (TextView) pageView.findViewById(R.id.tv_date);
            strikeView = (TextView) pageView.findViewById(R.id.tv_stprice);
            cpView = (TextView) pageView.findViewById(R.id.tv_cp);
        }
    }

    /**
     * Sets the spread's net price from the two legs: a bought leg uses its ask and a sold leg its
     * bid. Legs on the same side add, opposite sides give leg 2 minus leg 1: buying leg 1 at ask
     * 10 and selling leg 2 at bid 4 gives subtract(4, 10), -6. A missing item or price leaves the
     * field unchanged.
     */
    protected void setSpreadPrice(boolean isObuy, boolean isPbuy) {
        String cPrice;
        if (!isObuy) {
            if (currentItem == null) {
                return;
            }
            cPrice = currentItem.bidPrice;
            if (cPrice == null) {
                return;
            }
        } else {
            if (currentItem == null) {
                return;
            }
            cPrice = currentItem.askPrice;
            if (cPrice == null) {
                return;
            }
        }

        String pPrice;
        if (!isPbuy) {
            if (pendingItem == null) {
                return;
            }
            pPrice = pendingItem.bidPrice;
            if (pPrice == null) {
                return;
            }
        } else {
            if (pendingItem == null) {
                return;
            }
            pPrice = pendingItem.askPrice;
            if (pPrice == null) {
                return;
            }
        }

        String spreadPrice = isObuy == isPbuy ? NumberUtils.add(pPrice, cPrice) : NumberUtils.subtract(pPrice, cPrice);

        priceInput.setText(spreadPrice);
    }

    /**
     * Exact match against a comma-separated list: "AB,CD" contains "CD" but not "C".
     */
    protected boolean containsCode(String str, String matchCode) {
        String[] chkCode = str.split(",");
        boolean codecontent = false;
        for (String code : chkCode) {
            if (matchCode.equals(code)) {
                codecontent = true;
            }
        }
        return codecontent;
    }

    /**
     * Only runs once both legs show a side rather than the "--" placeholder.
     */
    protected void updateSpreadPrice() {
        if (!bsView1.getText().toString().equals("--") && !bsView2.getText().toString().equals("--")) {
            boolean isObuy = bsView1.getText().toString().equals("買進")
                    || !bsView1.getText().toString().equals("賣出");
            boolean isPbuy = bsView2.getText().toString().equals("買進");
            setSpreadPrice(isObuy, isPbuy);
        }
    }

    /**
     * Builds the page for layout mode 2; other layout modes use the base page as is. Order
     * matters: the price bar, open/close radios and side group exist before listeners and order
     * data use them, and product names load before selectProduct indexes them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (GlobalConfig.layoutMode != 2) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        super.onCreateView(inflater, container, savedInstanceState);

        initFunctionButtons();

        setupPage();

        initBestFive();

        initSeekBar(1);

        otradeGroup = (RadioGroup) pageView.findViewById(R.id.o_rg_otrade);
        otradeRadios[0] = (RadioButton) pageView.findViewById(R.id.o_rb_otrade1);
        otradeRadios[1] = (RadioButton) pageView.findViewById(R.id.o_rb_otrade2);
        otradeRadios[2] = (RadioButton) pageView.findViewById(R.id.o_rb_otrade3);
        setupHelper.setOtradeButtons(otradeRadios);
        // Starts in single mode; order data with a second-leg month switches to spread below.
        setupHelper.setMode(2);

        (bsGroupView = (SegmentedRadioGroup) pageView.findViewById(R.id.RadioGroup_BS))
                .setOnCheckedChangeListener(sideChangeListener);

        ((TextView) actionBarView.findViewById(R.id.tv_function_title))
                .setText(ACCInfo.getMessage("FO_TRADE_OPTION_TITLE"));

        ((RadioGroup) pageView.findViewById(R.id.o_rg_mode)).setOnCheckedChangeListener(modeChangeListener);

        bindOptionRows();

        // Order data with a second-leg month means a spread.
        if (inputLocked && !accountLabels[3].equals("")) {
            isMult = true;
            ((RadioGroup) pageView.findViewById(R.id.o_rg_mode)).check(R.id.o_rb_mult);
        }
        // A leg limit of 1 leaves only single orders.
        if ((marketCount = tpParameters.getMultLimit()) == 1) {
            pageView.findViewById(R.id.o_rb_mult).setEnabled(false);
        }

        orcnGroup = (RadioGroup) pageView.findViewById(R.id.o_rg_orcn);
        applyDefaultOrcn();

        priceInput = (EditText) pageView.findViewById(R.id.ET_Price);

        // Quotes that are already loaded refill the price and hook up the amount watcher.
        if (stkItems != null) {
            if (!isMult && stkItems.size() > 0) {
                priceInput.setText(stkItems.get(0).dealPrice);
            }
            syncSeekBar();
            priceInput.addTextChangedListener(amountWatcher);
        }

        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        BaseTrade.StepButtonListener listener = new BaseTrade.StepButtonListener();
        ((ImageButton) pageView.findViewById(R.id.Price_In)).setOnTouchListener(listener);
        ((ImageButton) pageView.findViewById(R.id.Price_Dec)).setOnTouchListener(listener);

        priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Validation is skipped while isInputBlocked is true.
                if (isInputBlocked()) {
                    return false;
                }
                // Returning false leaves the done action to the keyboard's normal handling.
                validatePriceInput(priceInput.getText());
                return false;
            }
        });

        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isInputBlocked()) {
                    return;
                }
                if (!hasFocus) {
                    // Leaving the field validates the price, showing the alert for a price off the
                    // ladder.
                    validatePriceInput(priceInput.getText());
                }
            }
        });

        quantityInput = (EditText) pageView.findViewById(R.id.ET_VOL);
        // Secure mode takes the default quantity from the password policy.
        String defaultQuantity = secureMode ? passwordPolicy.getDefaultQuantity() : "1";
        quantityInput.setText(defaultQuantity);

        (priceTypeButton = (Button) pageView.findViewById(R.id.btn_o_setprice)).setOnClickListener(priceTypeClickListener);

        ((ImageButton) pageView.findViewById(R.id.IV_VOL_ADD)).setOnTouchListener(listener);
        ((ImageButton) pageView.findViewById(R.id.IV_VOL_DEC)).setOnTouchListener(listener);

        initExtraViews();

        initInfoButton();

        loadProductNames();

        initCommonViews();

        // A fresh page starts the download chain with the first segment; a restored page does this
        // in onStart.
        if (!hasSavedState) {
            selectProduct(0);
        }

        return pageView;
    }

    /**
     * The item id field opens the product picker instead of taking typed input.
     */
    @Override
    protected void refreshItemView() {
        (itemIdView = (AutoResizeTextView) pageView.findViewById(R.id.ET_ITEMID_INPUT))
                .setOnClickListener(itemIdClickListener);
    }

    /**
     * Applies the POPU_O flags for the product. For a single contract a second field of "Y", as in
     * "X,Y", forces limit price and sets accountFlag so the price kind list offers limit only,
     * while any other value leaves market open. Spreads reset to limit.
     */
    protected void applyProductFlags() {
        String itemNames = codeNameMap.get(productCode);
        if (itemNames == null) {
            // Products without their own entry use the FITEM entry.
            itemNames = codeNameMap.get("FITEM");
        }
        if (!isMult) {
            if (itemNames.split(",")[1].equals("Y")) {
                accountFlag = "Y";
                setPriceType(0);
                applyTimeInForce(0);
            } else {
                accountFlag = "N";
            }
        } else {
            setPriceType(0);
            applyTimeInForce(0);
        }
    }

    /**
     * Sets the single contract's call/put label from the item code: a leading "*" is dropped, the
     * character at index 8 goes with the code to parseOptionCode, and a first result of "B" shows
     * CALL, "S" PUT.
     */
    protected void updateCallPut(STKItem item) {
        if (item != null) {
            String idCodename = item.code;
            if (idCodename.startsWith("*")) {
                idCodename = idCodename.substring(1);
            }

            String month = idCodename.substring(8, 9);

            String[] info = tradeUtility.parseOptionCode(month, idCodename);

            if (info != null) {
                if (info[0].equals("B")) {
                    cpView.setText("CALL");
                    cpView.setTag("C");
                    cpView.setTextColor(activity.getResources().getColor(BACKGROUND_BUY));
                } else if (info[0].equals("S")) {
                    cpView.setText("PUT");
                    cpView.setTag("P");
                    cpView.setTextColor(activity.getResources().getColor(BACKGROUND_SELL));
                }
            }
        }
    }

    /**
     * Confirmation dialog for the built order. It is not cancelable, and cancel or back resets the
     * submit state. OK runs the same password choice as submitOrderImpl's secure path, except that
     * a dynamic password is always requested here.
     */
    protected void showConfirmDialog(View contentView) {
        ActionDialog.Builder builder = DialogHelper.newBuilder(activity);

        builder.setView(contentView);
        builder.setTitle("委託確認");
        builder.setCancelable(false);
        builder.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitIdle = true;

                // An order lock stops the order even after confirmation.
                if (TradeUtility.getInstance().isOrderLocked()) {
                    resetSubmit();
                    return;
                }

                // confirming keeps a second tap from starting the password step again.
                if (!confirming) {
                    confirming = true;

                    PasswordPolicy policy = passwordPolicy;
                    if (policy != null && policy.hasRule(14)) {
                        verifyPassword();
                    } else if (tpParameters.getTempCertMode() == 1) {
                        String tweID = AppUtils.buildKey("HideTradeDialog", userGroup.getCurrentUser().getId());
                        if (SecureStore.read(activity, tweID) != null) {
                            byte[] twPassword = SecureStore.read(activity,
                                    AppUtils.buildKey("TWPD", userGroup.getCurrentUser().getId()));
                            tradeInfo.setTradePassword(CryptoUtil.toText(twPassword));
                            onPasswordVerified();
                        } else {
                            requestTradePassword();
                        }
                    } else if (tpParameters.getDynamicPasswordMode() != 0) {
                        requestDynamicPassword();
                    } else {
                        onPasswordVerified();
                    }
                }
            }
        });
        builder.setNegativeButton(messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetSubmit();
                submitIdle = true;
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    resetSubmit();
                    submitIdle = true;
                }
                return false;
            }
        });

        // The dialog's color follows leg 2's side when leg 2 has one, else leg 1's.
        String buyOrSell = tradeInfo.getSide2().trim().equals("") ? tradeInfo.getSide1() : tradeInfo.getSide2();

        (accountPopup = (ActionDialog) builder.create(true, buyOrSell.trim().equals("B"))).show();
    }

    /**
     * Shows the contract picked in the popup. Null clears the contract; otherwise the price kind
     * label goes back to limit and each leg's month, strike, call/put and side are filled. In
     * spread mode leg 1 sets the page and bar colors and leg 2 then overwrites them.
     */
    protected void bindQuote(OptionQuote optionQuote) {
        if (optionQuote == null) {
            clearContract();
        } else {
            priceTypeButton.setText("限價");
            priceInput.setEnabled(true);

            if (isMult) {
                dateView1.setText(optionQuote.month1);
                strikeView1.setText(optionQuote.strike1);
                if (optionQuote.isCall1) {
                    cpView1.setText(getString(R.string.option_text_call));
                    cpView1.setTag("C");
                    cpView1.setTextColor(Color.RED);
                } else {
                    cpView1.setText(getString(R.string.option_text_put));
                    cpView1.setTag("P");
                    cpView1.setTextColor(Color.GREEN);
                }
                if (optionQuote.isBuy1) {
                    bsView1.setText(activity.getResources().getString(R.string.option_text_buy));
                    bsView1.setTextColor(Color.RED);
                    pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_BUY));
                    priceSeekBar.setSide(1, BACKGROUND_BUY);
                } else {
                    bsView1.setText(activity.getResources().getString(R.string.option_text_sell));
                    bsView1.setTextColor(Color.GREEN);
                    pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_SELL));
                    priceSeekBar.setSide(2, BACKGROUND_SELL);
                }

                dateView2.setText(optionQuote.month2);
                strikeView2.setText(optionQuote.strike2);

                if (optionQuote.isCall2) {
                    cpView2.setText(getString(R.string.option_text_call));
                    cpView2.setTextColor(Color.RED);
                    cpView2.setTag("C");
                } else {
                    cpView2.setText(getString(R.string.option_text_put));
                    cpView2.setTag("P");
                    cpView2.setTextColor(Color.GREEN);
                }

                if (optionQuote.isBuy2) {
                    bsView2.setText(activity.getResources().getString(R.string.option_text_buy));
                    bsView2.setTextColor(Color.RED);
                    pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_BUY));
                    priceSeekBar.setSide(1, BACKGROUND_BUY);
                } else {
                    bsView2.setText(activity.getResources().getString(R.string.option_text_sell));
                    bsView2.setTextColor(Color.GREEN);
                    pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_SELL));
                    priceSeekBar.setSide(2, BACKGROUND_SELL);
                }
            } else {
                // The bar is enabled for single contracts, whose prices step along its ladder.
                priceSeekBar.setEnable(true);

                dateView.setText(optionQuote.month1);
                strikeView.setText(optionQuote.strike1);

                if (optionQuote.isCall1) {
                    cpView.setText(getString(R.string.option_text_call));
                    cpView.setTag("C");
                    cpView.setTextColor(Color.RED);
                } else {
                    cpView.setText(getString(R.string.option_text_put));
                    cpView.setTag("P");
                    cpView.setTextColor(Color.GREEN);
                }

                if (optionQuote.isBuy1) {
                    ((RadioButton) pageView.findViewById(R.id.rb_buy)).setChecked(true);
                    pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_BUY));
                    priceSeekBar.setSide(1, BACKGROUND_BUY);
                } else {
                    ((RadioButton) pageView.findViewById(R.id.rb_sell)).setChecked(true);
                    pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_SELL));
                    priceSeekBar.setSide(2, BACKGROUND_SELL);
                }
            }
            pageView.invalidate();
        }
    }

    /**
     * Layout used as the page view by the base class.
     */
    @Override
    protected View createPageView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fo_order_option_v2, container, false);
    }

    /**
     * Subscribes the quote code on the push server mapped to it; the listener is registered only
     * when missing, so repeat subscriptions do not double the updates.
     */
    protected void subscribePush(String idcode) {
        PublishTelegram ptel = PublishTelegram.getInstance();
        ptel.subscribe(ptel.getServer(idcode, false), idcode);

        if (!PushManager.getInstance().isRegistered(quoteHandlerListener)) {
            PushManager.getInstance().register(quoteHandlerListener);
        }
    }

    /**
     * Prepares the price bar for the current item. Mode 0 wires the limit-up and limit-down
     * buttons, other modes the step touch listeners. With an item the bar gets its market type,
     * reference and limit prices; without one it shows the neutral side.
     */
    protected void initSeekBar(int mode) {
        (priceSeekBar = (PriceSeekBar) pageView.findViewById(R.id.SeekBar)).setMode(mode);
        priceSeekBar.reset();
        if (priceSeekBar != null) {
            priceSeekBar.reset();
            if (bsGroupView != null) {
                if (bsGroupView.getCheckedRadioButtonId() == R.id.rb_buy) {
                    priceSeekBar.setSide(1, BACKGROUND_BUY);
                } else if (bsGroupView.getCheckedRadioButtonId() == R.id.rb_sell) {
                    priceSeekBar.setSide(2, BACKGROUND_SELL);
                }
            }
        }

        if (currentItem != null && priceSeekBar != null) {
            if (mode == 0) {
                priceSeekBar.setOrderUPListener(orderUpListener);
                priceSeekBar.setOrderDNListener(orderDownListener);
            } else {
                priceSeekBar.setPriceOnTouchAddListener(new BaseTrade.IncreaseTouchListener());
                priceSeekBar.setPriceOnTouchDecListener(new BaseTrade.DecreaseTouchListener());
            }

            priceSeekBar.setOrderSeekListener(seekBarListener);

            priceSeekBar.setData(currentItem.marketType, currentItem.marketType, currentItem.refPrice,
                    currentItem.upPrice, currentItem.downPrice, productCode);
            return;
        }
        if (currentItem == null) {
            priceSeekBar.setSide(0, BACKGROUND_NONE);
        }
    }

    /**
     * The focus listener is removed so tearing down the view does not validate the price.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        priceInput.setOnFocusChangeListener(null);
    }

    /**
     * Adds signing data to tradeInfo before sending. Certificate-signing accounts, or any account
     * in no-sign mode, sign either random-key text or broker-built sign data; others only attach
     * an encoded random sign when a random key exists. A signing failure clears confirming, which
     * makes sendOrderTelegram refuse the order afterwards.
     */
    public void signOrder() {
        if (isOrderBlocked()) {
            return;
        }

        boolean isCaSign = userInfo.getAccount().isCaSign();
        boolean isNoSign = accInfo.isNoSignMode();
        if (isNoSign || isCaSign) {
            if (tpParameters.getRandomKey() != null) {
                String randomSign = buildRandomSign(1, tpParameters.getRandomKey());
                tradeInfo.setChargeAccount(CertUtility.getChargeAccount(activity, targetAccount, getUserInfo().getId()));
                tradeInfo.setCompanyId(CertUtility.getCompanyId(activity, targetAccount, getUserInfo().getId()));
                tradeInfo.setCertSerial(CertInfo.getSerial(activity, targetAccount, userInfo.getId()));
                // When the terminator setting is non-zero the random sign ends with a NUL
                // character.
                String signSource = tpParameters.getSignTerminator() != 0 ? randomSign + '\0' : randomSign;
                String signText = SignUtility.buildSignText(tradeInfo, signSource);
                CertInfo.updateCertDate(activity, targetAccount, getUserInfo().getId());
                try {
                    tradeInfo.setSignature(CertUtility.sign(activity, targetAccount, getUserInfo().getId(), signText,
                            tpParameters.getSignMode() == 1));
                } catch (Exception e) {
                    confirming = false;
                    showMessage("憑證簽章失敗,請確認您的憑證是否正常!!");
                }
            } else {
                OrderSignData signData = new OrderSignData();
                signData.setBroker(userInfo.getAccount().getBrokerCode());
                signData.setBranch(userInfo.getAccount().getBranchCode());
                signData.setAccountNo(userInfo.getAccount().getAccountNo());
                signData.setUserId(userInfo.getId());
                signData.setAccountType(userInfo.getAccount().getAccountType());
                signData.setUserName(userInfo.getName());
                signData.setMarket(1);

                // For broker CSC and orders without a sub code, the product code is replaced by
                // its mapped name when the name table is loaded.
                if (targetAccount.equals("CSC")
                        && (tradeInfo.getSubCode() == null || tradeInfo.getSubCode().equals(""))) {
                    if (codeNameTable != null) {
                        String shortCodeName = mapCodeToName(tradeInfo.getProductCode());
                        tradeInfo.setProductCode(shortCodeName);
                        signData.setProductCode(shortCodeName);
                    } else {
                        signData.setProductCode(tradeInfo.getProductCode());
                    }
                } else {
                    signData.setProductCode(tradeInfo.getProductCode());
                }
                // The sign data carries the last queried quote code as its id.
                signData.setIdCode(previousText);
                signData.setOption(true);
                signData.setSide1(tradeInfo.getSide1());
                signData.setMonth1(tradeInfo.getMonth1());
                signData.setSubCode(tradeInfo.getSubCode());
                signData.setStrike1(tradeInfo.getStrike1());
                signData.setSide2(tradeInfo.getSide2());
                signData.setMonth2(tradeInfo.getMonth2());
                signData.setStrike2(tradeInfo.getStrike2());
                signData.setCallPut1(tradeInfo.getCallPut1());
                signData.setCallPut2(tradeInfo.getCallPut2());
                signData.setQuantity(tradeInfo.getQuantity());
                signData.setPrice(tradeInfo.getPriceValue());
                signData.setOtrade(getOtradeCode());
                signData.setOrderTime(DateUtility.formatNow("yyyyMMddHHmmss"));

                if (isMult) {
                    signData.setGroupNo(orderNo);
                }

                if (targetAccount.equals("TCS")) {
                    signData.setSubAccount(userInfo.getAccount().getSubAccount());
                }

                if (targetAccount.equals("MLS")) {
                    if (isMult) {
                        signData.setSpread(true);
                    }
                    signData.setPassword(userInfo.getPassword());
                }

                signData.setTradingSession(tradeInfo.tradingSession);

                OrderSigner.currentData = signData;

                // Element 0 of the result is the content to sign; broker DCN also sends element 1,
                // encoded, as the random sign.
                String[] signInfo = OrderSigner.buildSignInfo(getContext(), targetAccount, "4", DataUtility.getTimeMargin());
                Encoder encoder = new Encoder();

                // Broker DCN puts the company id into the charge account and the charge account
                // into the agent id.
                if (targetAccount.equals("DCN")) {
                    tpParameters.setSignState(0);
                    tradeInfo.setChargeAccount(CertUtility.getCompanyId(activity, targetAccount, getUserInfo().getId()));
                    tradeInfo.setAgentId(CertUtility.getChargeAccount(activity, targetAccount, getUserInfo().getId()));
                    tradeInfo.setCompanyId(CertUtility.getCompanyId(activity, targetAccount, getUserInfo().getId()));
                    tradeInfo.setCertSerial(CertInfo.getSerial(activity, targetAccount, userInfo.getId()));
                    tradeInfo.setRandomSign(encoder.encode(CryptoUtil.toBytes(signInfo[1])));
                    CertInfo.updateCertDate(activity, targetAccount, getUserInfo().getId());
                    try {
                        tradeInfo.setSignature(CertUtility.sign(activity, targetAccount, getUserInfo().getId(),
                                signInfo[0], tpParameters.getSignMode() == 1));
                    } catch (Exception e) {
                        confirming = false;
                        showMessage("憑證簽章失敗,請確認您的憑證是否正常!!");
                    }
                } else {
                    tradeInfo.setChargeAccount(CertUtility.getChargeAccount(activity, targetAccount, getUserInfo().getId()));
                    tradeInfo.setCompanyId(CertUtility.getCompanyId(activity, targetAccount, getUserInfo().getId()));
                    tradeInfo.setCertSerial(CertInfo.getSerial(activity, targetAccount, userInfo.getId()));
                    // Other brokers build the content to sign from tradeInfo and the sign info.
                    signInfo[0] = SignUtility.buildSignContent(tradeInfo, signInfo);
                    CertInfo.updateCertDate(activity, targetAccount, getUserInfo().getId());
                    try {
                        String signature = CertUtility.sign(activity, targetAccount, getUserInfo().getId(),
                                signInfo[0], tpParameters.getSignMode() == 1);
                        tradeInfo.setSignature(signature);
                    } catch (Exception e) {
                        confirming = false;
                        showMessage("憑證簽章失敗,請確認您的憑證是否正常!!");
                    }
                }
            }
        } else if (tpParameters.getRandomKey() != null) {
            String randomSign = buildRandomSign(1, tpParameters.getRandomKey());
            tradeInfo.setRandomSign(SignUtility.encodeRandom(randomSign));
        }
    }

    /**
     * Copies the page state into the shared popup parameters so the popup opens on the product and
     * contract already shown. It needs both the contract list and option data; a leg without a
     * side or month returns early before the parameters are stored.
     */
    protected void preparePopupParams() {
        if (optionList != null && optionData != null) {
            PopOptionParams params = setupHelper.getPopParams();
            params.optionList = optionList;
            params.priceMap = bigDecimalPriceMap;
            params.detailMap = stringArrayMap;
            params.productCode = productCode;
            params.productName = productName;

            if (isMult) {
                params.styleType = PopOption.StyleType.Multi;
            } else {
                params.styleType = PopOption.StyleType.Single;
            }

            String priceRef = optionData.getItem().refPrice;
            // The popup's reference price is the last deal price, or the item's reference price
            // when there has been no deal.
            params.refPrice = optionData.getItem().dealPrice != null ? optionData.getItem().dealPrice : priceRef;

            if (isMult) {
                if (bsView1.getText().toString().equals("--") || bsView1.getText().toString().equals("")) {
                    return;
                }

                String date1 = dateView1.getText().toString();
                if (date1.equals("") || date1.equals("--")) {
                    return;
                }
                params.month1 = date1;
                params.strike1 = strikeView1.getText().toString();
                params.isCall1 = cpView1.getText().toString().equals(getString(R.string.option_text_call));
                params.isBuy1 = bsView1.getText().toString().equals("買進");

                String date2 = dateView2.getText().toString();
                if (date2.equals("") || date2.equals("--")) {
                    return;
                }
                params.month2 = date2;
                params.strike2 = strikeView2.getText().toString();
                params.isCall2 = cpView2.getText().toString().equals(getString(R.string.option_text_call));
                params.isBuy2 = bsView2.getText().toString().equals("買進");
            } else {
                String date = dateView.getText().toString();
                if (date.equals("") || date.equals("--")) {
                    return;
                }
                params.month1 = date;
                params.strike1 = strikeView.getText().toString();
                params.isCall1 = cpView.getText().toString().equals(getString(R.string.option_text_call));
                params.isBuy1 = bsGroupView.getCheckedRadioButtonId() == R.id.rb_buy;
            }
            setupHelper.setPopParams(params);
        }
    }

    /**
     * Queues the list as message 99 so updatePriceList runs on the handler.
     */
    @Override
    protected void onPriceListUpdated(ArrayList<String[]> priceList) {
        Message msg = new Message();
        msg.what = 99;
        msg.obj = priceList;
        actionHandler.sendMessage(msg);
    }

    /**
     * Sends the confirmed order. It goes out only while confirming is set and a quantity is
     * present; the quantity is cleared once the command is built, so a second call takes the
     * failure branch. The failure text names the account when tradeInfo's account text does not
     * contain the number of account 1.
     */
    protected void sendOrderTelegram() {
        String accountNo = userGroup.getAccountAt(1).getAccountNo();

        boolean isCorrect = tradeInfo.getAccountInfo().contains(accountNo);

        if (confirming && !tradeInfo.getQuantity().equals("")) {
            String cmd = OrderTelegram.build(userInfo, tradeInfo,
                    "G:" + accInfo.getBrokerId() + GlobalConfig.getDeviceSuffix(), DeviceInfo.imei,
                    DataUtility.getTimeMargin(), "G:" + targetAccount);

            tradeInfo.setQuantity("");

            requestId = PublishTelegram.getInstance().sendTo("p", "TP_SERVER", accInfo.getBrokerId(), cmd, this);
        } else {
            if (!isCorrect) {
                showMessage("下單程序失敗,下單帳號[" + accountNo + "]");
            } else {
                showMessage("下單程序失敗,請確認您的憑證是否正常!!");
            }

            resetSubmit();
            hideProgress();
        }
    }

    /**
     * Fills the confirmation view: row color, summary text, account and extra fields.
     */
    protected View fillOrderDialog(View contentView, TradeInfo orderInfo) {
        styleRow(contentView, orderInfo);

        String summary = buildOrderSummary(orderInfo);

        bindConfirmAccount(contentView, orderInfo);

        ((TextView) headerView.findViewById(R.id.TV_Data)).setText(summary);

        bindConfirmExtra(contentView, orderInfo);

        return contentView;
    }

    /**
     * Push subscriptions of type "P" are dropped when the page is left.
     */
    @Override
    public void onPageExit() {
        super.onPageExit();
        PublishTelegram.getInstance().unsubscribe("P");
    }

    /**
     * Takes order data from another page: clears the order, stores a copy, picks single or spread
     * from leg 2's month, selects the segment, then builds and queries the quote codes.
     * selectProduct drops the data for an unknown segment, hence the null check. buildIdCodes
     * queues message 1, but applyOrderData runs first here and clears inputLocked, so message 1
     * does not apply the data a second time.
     */
    @Override
    protected void onItemNamesSet(String[] itemNames) {
        resetOrder();

        currentItem = null;

        String[] labels = accountLabels = itemNames.clone();
        inputLocked = true;
        tradeLocked = true;

        // Index 10 of the order data is the quantity.
        quantityInput.setText(labels[10]);

        if (PushManager.getInstance().isRegistered(quoteHandlerListener)) {
            PushManager.getInstance().unregister(quoteHandlerListener);
        }

        if (!accountLabels[3].equals("")) {
            isMult = true;
            ((RadioGroup) pageView.findViewById(R.id.o_rg_mode)).check(R.id.o_rb_mult);
        } else {
            isMult = false;
            ((RadioGroup) pageView.findViewById(R.id.o_rg_mode)).check(R.id.o_rb_single);
        }
        if ((marketCount = tpParameters.getMultLimit()) == 1) {
            pageView.findViewById(R.id.o_rb_mult).setEnabled(false);
        }

        selectProduct(0);
        if (accountLabels == null) {
            return;
        }

        buildIdCodes();

        if (inputLocked) {
            applyOrderData();
        }

        queryItem(buildQuoteCode());
    }

    /**
     * Sets the single side from a case code: "1" buy, "2" sell, anything else clears both without
     * running sideChangeListener.
     */
    protected void setCaseSide(String caseSide) {
        RadioButton buyButton = (RadioButton) pageView.findViewById(R.id.rb_buy);

        RadioButton sellButton = (RadioButton) pageView.findViewById(R.id.rb_sell);

        if (caseSide.equals("1")) {
            buyButton.setChecked(true);
            sellButton.setChecked(false);
            pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_BUY));
            priceSeekBar.setSide(1, BACKGROUND_BUY);
        } else if (caseSide.equals("2")) {
            buyButton.setChecked(false);
            sellButton.setChecked(true);
            pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_SELL));
            priceSeekBar.setSide(2, BACKGROUND_SELL);
        } else {
            ((RadioGroup) pageView.findViewById(R.id.RadioGroup_BS)).setOnCheckedChangeListener(null);
            ((RadioGroup) pageView.findViewById(R.id.RadioGroup_BS)).clearCheck();
            ((RadioGroup) pageView.findViewById(R.id.RadioGroup_BS)).setOnCheckedChangeListener(sideChangeListener);
            pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_NONE));
        }
    }

    /**
     * The info button explains the time-in-force choices.
     */
    protected void initInfoButton() {
        ((ImageButton) pageView.findViewById(R.id.ib_info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = activity.getResources().getString(R.string.orcn_message_context);
                showMessage(message);
            }
        });
    }

    @Override
    public void onPageRefresh() {
        super.onPageRefresh();
    }

    /**
     * Checks the default time in force. In secure mode the policy value decides: 0 ROD for single
     * and IOC for spreads, 1 IOC, 2 FOK, and other values leave the check as it was. Without
     * secure mode the mode default applies.
     */
    protected void applyDefaultOrcn() {
        if (secureMode) {
            int defaultTif = passwordPolicy.getDefaultOrcn();
            if (defaultTif == 0) {
                if (isMult) {
                    orcnGroup.check(R.id.o_rb_ioc);
                } else {
                    orcnGroup.check(R.id.o_rb_rod);
                }
            } else if (defaultTif == 1) {
                orcnGroup.check(R.id.o_rb_ioc);
            } else if (defaultTif == 2) {
                orcnGroup.check(R.id.o_rb_fok);
            }
        } else if (isMult) {
            orcnGroup.check(R.id.o_rb_ioc);
        } else {
            orcnGroup.check(R.id.o_rb_rod);
        }
    }

    /**
     * Shortcut buttons to the order list, deal list and modify pages, shown only when the broker
     * enables them.
     */
    protected void initFunctionButtons() {
        if (accInfo.hasFunctionButtons()) {
            pageView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);

            pageView.findViewById(R.id.Btn_Account_entrust).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuHelper.with((IFunction) activity).open("Btn_Fo_Account_entrust", "FOLIST");
                }
            });

            pageView.findViewById(R.id.Btn_Account_deal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuHelper.with((IFunction) activity).open("Btn_Fo_Account_deal", "FOLIST");
                }
            });

            pageView.findViewById(R.id.Btn_Account_modify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuHelper.with((IFunction) activity).open("Btn_Fo_Account_modify", "FOLIST");
                }
            });
        }
    }

    /**
     * Entry point of the submit button. A limit price must be a plain decimal: "-1.5" and "12"
     * pass, "1." and "1,5" do not; then confirmPriceValid decides on prices off the ladder. With
     * the status query the submission continues as message 10 from every reply path, so a failed
     * query still lets the order go on.
     */
    @Override
    @SuppressLint("InflateParams")
    public void submitOrder() {
        if (currentItem == null) {
            DialogHelper.createAlert(activity, ACCInfo.getMessage("OPTIONS_IDCODE_EMPTY")).show();
            return;
        }
        if (priceType == 0) {
            if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                DialogHelper.createAlert(activity, ACCInfo.getMessage("FO_P_EMPTY")).show();
                return;
            }
            if (!confirmPriceValid(isValidPrice(priceInput.getText().toString()))) {
                return;
            }
        }

        // Old session tags are dropped before each submission.
        statusTexts = null;
        // Query the trading session first unless disabled or the quote is already delayed
        if (!Properties.getInstance().noStatusQuery && delayedQuote) {
            showProgress("");
            queryTradingStatus(currentItem, currentItem.code, "04", new TelegramCallback() {
                @Override
                public void onTelegramResult(TelegramResponse response) {
                    hideProgress();
                    if (response.isSuccess()) {
                        String tags = ParserTelegram.parseStatus(response.content);
                        if (!TextUtils.isEmpty(tags)) {
                            statusTexts = tags.split(",");
                        }
                    } else {
                        showError(response.message);
                    }
                    actionHandler.sendEmptyMessage(10);
                }

                @Override
                public void onTimeout() {
                    hideProgress();
                    showError("查詢商品盤別逾時");
                    actionHandler.sendEmptyMessage(10);
                }
            });
        } else {
            actionHandler.sendEmptyMessage(10);
        }
    }

    /**
     * Looks up a short code in codeNameTable lines "code=name": with "AB=XYZ", "AB" gives "XYZ".
     * An unmatched code comes back unchanged; null shows a no-data message and comes back as null.
     */
    protected String mapCodeToName(String shortCodeName) {
        if (shortCodeName == null) {
            showMessage(ACCInfo.getMessage("FO_NO_DATA"));
        } else {
            for (String tempDataLine : codeNameTable) {
                if (tempDataLine.substring(0, tempDataLine.indexOf("=")).equals(shortCodeName)) {
                    return tempDataLine.substring(tempDataLine.indexOf("=") + 1, tempDataLine.length());
                }
            }
        }
        return shortCodeName;
    }

    /**
     * Single mode hands the item to the best five view, marked virtual when its market type is
     * "03"; spread mode fills the spread price table from both legs with their month, strike,
     * call/put and side. Exceptions are caught and printed.
     */
    @Override
    public void updateBestFive() {
        try {
            if (!isMult) {
                if (currentItem == null) {
                    return;
                }
                if (bestFiveView != null) {
                    bestFiveView.setVisibility(View.VISIBLE);
                    bestFiveView.setItemData(currentItem);
                    bestFiveView.setVirtual(currentItem != null && currentItem.marketType != null
                            && currentItem.marketType.equals("03"));
                    bestFiveView.invalidate();
                }
            } else {
                if (currentItem == null || pendingItem == null) {
                    return;
                }

                multiPriceView.clear();
                boolean isObuy = bsView1.getText().toString().equals("買進")
                        || !bsView1.getText().toString().equals("賣出");
                boolean isPbuy = bsView2.getText().toString().equals("買進");

                Bundle b = new Bundle();

                String mon1 = dateView1.getText().toString();
                String mon2 = dateView2.getText().toString();
                String s1 = strikeView1.getText().toString();
                String s2 = strikeView2.getText().toString();
                String cp1 = cpView1.getTag().toString();
                String cp2 = cpView2.getTag().toString();

                // The first four characters are cut off: "202406" becomes "06".
                b.putString("MONTH", mon1.substring(4, mon1.length()));
                b.putString("MONTH2", mon2.substring(4, mon2.length()));
                b.putString("STPRICE", s1);
                b.putString("STPRICE2", s2);
                b.putString("CP", cp1);
                b.putString("CP2", cp2);
                b.putBoolean("BS", isObuy);
                b.putBoolean("BS2", isPbuy);

                multiPriceView.setItems(currentItem, pendingItem, b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the page from the loaded item. The price starts at the last deal; in secure mode the
     * policy picks from deal, bid, ask and reference instead; a preset price wins once and is then
     * cleared. Spreads get IOC and the net price. Currency, best five, price bar, call/put and
     * cursor follow.
     */
    protected void applyItemQuote() {
        if (currentItem != null) {
            // ET_Price is the same view as priceInput, so the branches below overwrite this value.
            priceInput.setText(currentItem.dealPrice);

            if (secureMode) {
                if (currentItem != null) {
                    ((EditText) pageView.findViewById(R.id.ET_Price)).setText(tradeUtility.getOrderPrice(
                            currentItem.dealPrice, currentItem.bidPrice, currentItem.askPrice,
                            currentItem.refPrice, passwordPolicy));
                } else {
                    ((EditText) pageView.findViewById(R.id.ET_Price)).setText("");
                }
            } else {
                ((EditText) pageView.findViewById(R.id.ET_Price)).setText(currentItem.dealPrice);
            }

            // The preset price is consumed: emptied after use so the next item falls back to its
            // quote.
            if (tpParameters.getPresetPrice() != null && !tpParameters.getPresetPrice().equals("")) {
                priceInput.setText(tpParameters.getPresetPrice());
                tpParameters.setPresetPrice("");
            }

            if (isMult) {
                orcnGroup.check(R.id.o_rb_ioc);
                if (pendingItem != null) {
                    updateSpreadPrice();
                }
            }

            updateCurrency();

            updateBestFive();

            initSeekBar(1);

            syncSeekBar();

            updateCallPut(currentItem);

            priceInput.setSelection(priceInput.getText().length());
            // Removed before adding so the watcher is attached once however often this runs.
            priceInput.removeTextChangedListener(amountWatcher);
            priceInput.addTextChangedListener(amountWatcher);
        }
    }

    /**
     * Returns false and shows the price alert when getPriceAlert reports a problem or isValidPrice
     * rejects the price.
     */
    protected boolean validatePriceInput(CharSequence priceInputTextValue) {
        if (!TextUtils.isEmpty(getPriceAlert(priceInputTextValue.toString()))) {
            showMessage(accInfo.formatMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
            return false;
        }
        boolean isLegal = isValidPrice(priceInputTextValue.toString());
        if (!isLegal) {
            showMessage(accInfo.formatMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }
        return isLegal;
    }

    protected StringBuffer appendResource(StringBuffer message, String key) {
        if (message.length() > 0) {
            message.append("\n");
        }
        message.append(ACCInfo.getMessage(key));
        return message;
    }

    /**
     * Inverse of getOrcnState: 0 ROD, 1 IOC, 2 FOK; other values change nothing.
     */
    protected void checkOrcn(int orcnstate) {
        if (orcnstate == 0) {
            orcnGroup.check(R.id.o_rb_rod);
        } else if (orcnstate == 1) {
            orcnGroup.check(R.id.o_rb_ioc);
        } else if (orcnstate == 2) {
            orcnGroup.check(R.id.o_rb_fok);
        }
    }

    /**
     * Shows the item's currency when bit 0x400 of its numeric profile is set and both currency
     * code and name are non-empty, storing the code in the label's tag; with the bit clear a shown
     * label is hidden. An empty profile leaves the label as it was.
     */
    protected void updateCurrency() {
        TextView currText = (TextView) pageView.findViewById(R.id.tv_curr);
        if (currText != null) {
            if (currentItem != null && !TextUtils.isEmpty(currentItem.profile)) {
                if ((Long.parseLong(currentItem.profile) & 0x400L) > 0L) {
                    String currencyText = currentItem.currencyCode;
                    String currName = currentItem.currencyName;

                    if (currencyText == null || currName == null) {
                        return;
                    }

                    if (!currencyText.equals("") && !currName.equals("")) {
                        currText.setVisibility(View.VISIBLE);
                        currText.setText("(" + currName + ")");
                        currText.setTag(currencyText);
                        hasCurrencyTag = true;
                    }
                } else if (currText.getVisibility() == View.VISIBLE) {
                    currText.setVisibility(View.GONE);
                    hasCurrencyTag = false;
                }
            }
        }
    }

    /**
     * Checks a numeric limit price against the price bar's ladder (reversed down prices, reference
     * price, up prices). No item, empty text and the market labels pass. When getLimitUpDown is
     * true prices compare as numbers, so "10.0" matches "10"; otherwise the text must be
     * identical. Without the bar or its ladder a numeric price fails.
     */
    protected boolean isValidPrice(String price) {
        if (currentItem == null) {
            return true;
        }
        if (!price.equals("") && price.matches("^[-]?\\d+(\\.\\d+)?$") && !price.equals("市價")
                && !price.equals("範圍市價")) {
            if (!TextUtils.isEmpty(getPriceAlert(price))) {
                return false;
            }

            if (priceSeekBar != null) {
                if (priceSeekBar.getLimitUpDown()) {
                    if (priceSeekBar.upPrices != null && priceSeekBar.downPrices != null) {
                        List<String> allPrice = new ArrayList<>();
                        for (int i = 0; i < priceSeekBar.downPrices.size(); i++) {
                            allPrice.add(priceSeekBar.downPrices.get(priceSeekBar.downPrices.size() - 1 - i));
                        }
                        allPrice.add(currentItem.refPrice);
                        allPrice.addAll(priceSeekBar.upPrices);

                        for (int i = 0; i < allPrice.size(); i++) {
                            if (Double.parseDouble(allPrice.get(i)) == Double.parseDouble(price)) {
                                return true;
                            }
                        }
                        return false;
                    }
                } else {
                    if (priceSeekBar.upPrices != null && priceSeekBar.downPrices != null) {
                        List<String> allPrice = new ArrayList<>();
                        for (int i = 0; i < priceSeekBar.downPrices.size(); i++) {
                            allPrice.add(priceSeekBar.downPrices.get(priceSeekBar.downPrices.size() - 1 - i));
                        }
                        allPrice.add(currentItem.refPrice);
                        allPrice.addAll(priceSeekBar.upPrices);

                        for (int i = 0; i < allPrice.size(); i++) {
                            if (allPrice.get(i).equals(price)) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Collects order errors as message lines. A missing side or contract returns one error at
     * once; then product, contract fields, price and quantity are checked. For a limit price,
     * format errors return before the quantity is checked.
     */
    protected StringBuffer validateOrder(View headerView) {
        StringBuffer errorText = new StringBuffer();

        if (!isMult) {
            if (bsGroupView.getCheckedRadioButtonId() != R.id.rb_buy
                    && bsGroupView.getCheckedRadioButtonId() != R.id.rb_sell
                    || cpView.getTag() == null) {
                return errorText.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
            }
        } else if (!bsView1.getText().toString().equals("買進") && !bsView1.getText().toString().equals("賣出")) {
            return errorText.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
        }

        if (productCode.equals("")) {
            appendResource(errorText, "OPTIONS_IDCODE_EMPTY");
        }

        String date = dateView.getText().toString();
        String strikePrice = strikeView.getText().toString();
        String productTag = cpView.getTag() == null ? "" : cpView.getTag().toString();

        if (TextUtils.isEmpty(date) || TextUtils.isEmpty(strikePrice) || TextUtils.isEmpty(productTag)) {
            appendResource(errorText, "OPTIONS_CONTRACT_DATA_EMPTY");
        }

        String priceText;
        // The limit labels stand for the item's limit prices.
        if (priceInput.getText().toString().equals("漲停價")) {
            priceText = currentItem.upPrice;
        } else if (priceInput.getText().toString().equals("跌停價")) {
            priceText = currentItem.downPrice;
        } else {
            priceText = priceInput.getText().toString();
        }

        if (priceText.equals("")) {
            appendResource(errorText, "FO_P_EMPTY");
        } else {
            // Market price is refused when policy rule 18 bans it.
            if (priceText.equals("市價") && isRestricted(18)) {
                appendResource(errorText, "ORDERSAFTY_FO_MARKET_PRICE_RESTRICT");
            }

            if (priceType == 0) {
                if (!priceText.matches(PricePattern.FORMAT)) {
                    appendResource(errorText, "FO_P_FORMAT_ERROR");
                } else if (!priceText.matches("^[-]?\\d+(\\.\\d+)?$")) {
                    appendResource(errorText, "FO_P_EMPTY");
                }

                if (!TextUtils.isEmpty(errorText)) {
                    return errorText;
                }
            }
        }

        // A quantity of "0" reports zero; a positive quantity may still break the rule 17 cap.
        String amount = ((TextView) headerView.findViewById(R.id.ET_VOL)).getText().toString();

        if (!amount.equals("")) {
            if (Integer.parseInt(amount) > 0) {
                if (isRestricted(17)) {
                    appendLine(errorText, "ORDERSAFTY_UNIT_OVER_RESTRICT", passwordPolicy.getRuleLimit(17, "?"));
                }
            } else {
                appendResource(errorText, "FO_Q_IS_ZERO");
            }
        } else {
            appendResource(errorText, "FO_Q_EMPTY");
        }

        return errorText;
    }

    /**
     * Steps only apply with an item loaded, the limit label shown and a price isNumericPrice
     * accepts.
     */
    protected boolean canEditPrice() {
        if (currentItem != null && priceTypeButton.getText().toString().equals("限價")) {
            return isNumericPrice(priceInput.getText().toString());
        }
        return false;
    }

    @Override
    public BaseTrade.PageOrderType getDefaultOrderType() {
        return BaseTrade.PageOrderType.Options;
    }

    /**
     * Clears the picked contract from whichever mode is shown, then resets the background, notice,
     * quote state and price measure.
     */
    protected void clearContract() {
        priceInput.setText("");

        if (isMult) {
            clearField(dateView1);
            clearField(strikeView1);
            clearField(cpView1);
            clearField(bsView1);
            clearField(dateView2);
            clearField(strikeView2);
            clearField(cpView2);
            clearField(bsView2);

            multiPriceView.clear();
        } else {
            clearField(dateView);
            clearField(strikeView);
            clearField(cpView);
            bsGroupView.setOnCheckedChangeListener(null);
            bsGroupView.clearCheck();
            bsGroupView.setOnCheckedChangeListener(sideChangeListener);
            if (priceSeekBar != null) {
                priceSeekBar.setSide(0, BACKGROUND_NONE);
            }
        }

        pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_NONE));

        refreshNotice();
        refreshQuoteState();
        orderMeasure.reset();
    }

    /**
     * Saves the order form under the keys onCreate reads back. Leg values are copied from the
     * views only in spread mode, but every key is written.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (itemIdView != null) {
            savedIdText = itemIdView.getText().toString();
            if (itemIdView.getTag() != null) {
                savedIdTag = itemIdView.getTag().toString();
            }
        }

        savedOrderPrice = priceInput.getText().toString();
        savedOrderStprice = strikeView.getText().toString();
        savedOrderMonth = dateView.getText().toString();
        savedOrcnState = getOrcnState();

        if (isMult) {
            savedStprice1 = strikeView1.getText().toString();
            savedStprice2 = strikeView2.getText().toString();

            savedMonth1 = dateView1.getText().toString();
            savedMonth2 = dateView2.getText().toString();

            savedCp1 = cpView1.getText().toString();
            savedCp2 = cpView2.getText().toString();

            savedBs1 = bsView1.getText().toString();
            savedBs2 = bsView2.getText().toString();
        }

        bundle.putBoolean("isMult", isMult);
        bundle.putString("IDCODE", previousText);
        bundle.putString("savedOrderPrice", savedOrderPrice);
        bundle.putInt("savedORCNState", savedOrcnState);
        bundle.putString("savedOrderMonth", savedOrderMonth);
        bundle.putString("savedOrderStprice", savedOrderStprice);
        bundle.putString("savedOrderStprice1", savedStprice1);
        bundle.putString("savedOrderStprice2", savedStprice2);
        bundle.putString("savedOrderMonth1", savedMonth1);
        bundle.putString("savedOrderMonth2", savedMonth2);
        bundle.putString("savedOrderCP1", savedCp1);
        bundle.putString("savedOrderCP2", savedCp2);
        bundle.putString("savedOrderBS1", savedBs1);
        bundle.putString("savedOrderBS2", savedBs2);
        bundle.putString("saveIDText", savedIdText);
        bundle.putString("saveIDTag", savedIdTag);
    }

    /**
     * Drops the loaded quote and resets the order inputs: quantity 1 or the policy default in
     * secure mode, the first open/close radio, IOC for spreads and ROD for singles, then a cleared
     * price of limit kind.
     */
    protected void resetOrder() {
        // Unregistered first so pushes for the old item stop updating the page.
        if (PushManager.getInstance().isRegistered(quoteHandlerListener)) {
            PushManager.getInstance().unregister(quoteHandlerListener);
        }

        if (stkItems != null) {
            stkItems.clear();
        }

        currentItem = null;
        pendingItem = null;

        priceInput.setText("");
        quantityInput.setText("1");

        if (secureMode) {
            applyDefaultOrcn();

            if (secureMode) {
                quantityInput.setText(passwordPolicy.getDefaultQuantity());
            }
        }

        otradeGroup.check(R.id.o_rb_otrade1);

        if (isMult) {
            orcnGroup.check(R.id.o_rb_ioc);
        } else {
            orcnGroup.check(R.id.o_rb_rod);
        }

        // Code -1 clears the price and sets limit kind; applyTimeInForce(-1) ends in
        // applyDefaultOrcn, so in secure mode the policy default is what stays checked.
        setPriceType(-1);
        applyTimeInForce(-1);
        clearContract();
        resetExtraFields();
    }

    /**
     * After recreation the segment is selected again, saved spread legs are shown and the last
     * quote code is re-queried.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (restoringState) {
            selectProduct(0);

            if (isMult) {
                restoreMultLegs();
            }

            if (!TextUtils.isEmpty(previousText)) {
                queryItem(previousText);
            }
        }
    }

    /**
     * Builds the confirmation text: product, side, month with strike, call/put, time in force,
     * open/close, quantity and price for a single order, both legs and a combined price line for a
     * spread; the currency name follows the price while the label is shown.
     */
    protected String buildOrderSummary(TradeInfo orderInfo) {
        bindConfirmHeader(headerView);

        StringBuilder summaryBuilder = new StringBuilder();

        if (!isMult) {
            summaryBuilder.append("商品：" + orderInfo.getProductName() + "\n---------------------------------\n");
            summaryBuilder.append("買賣：" + orderInfo.getSideText1() + "\n月份：" + orderInfo.getMonthText1()
                    + "(履約價格:" + orderInfo.getStrikeText1() + ")\n");
            summaryBuilder.append("C／P：" + orderInfo.getCpText1() + "\n---------------------------------\n條件："
                    + orderInfo.getOrcnText() + "\n");
            summaryBuilder.append("倉別：" + orderInfo.getOtradeText() + "\n");
            summaryBuilder.append("數量：" + orderInfo.getQuantity() + "　口\n");
            if (hasCurrencyTag) {
                if (tradeInfo.getSide1().trim().equals("B")) {
                    summaryBuilder.append("買價：");
                    summaryBuilder.append(orderInfo.getPriceText());
                    summaryBuilder.append("(");
                    summaryBuilder.append(currentItem.currencyName);
                    summaryBuilder.append(")");
                    summaryBuilder.append('\n');
                } else {
                    summaryBuilder.append("賣價：");
                    summaryBuilder.append(orderInfo.getPriceText());
                    summaryBuilder.append("(");
                    summaryBuilder.append(currentItem.currencyName);
                    summaryBuilder.append(")");
                    summaryBuilder.append('\n');
                }
            } else if (tradeInfo.getSide1().trim().equals("B")) {
                summaryBuilder.append("買價：");
                summaryBuilder.append(orderInfo.getPriceText());
                summaryBuilder.append('\n');
            } else {
                summaryBuilder.append("賣價：");
                summaryBuilder.append(orderInfo.getPriceText());
                summaryBuilder.append('\n');
            }
        } else {
            summaryBuilder.append("商品：" + orderInfo.getProductName() + "\n---------------------------------\n");
            summaryBuilder.append("買賣1：" + orderInfo.getSideText1() + "\n");
            summaryBuilder.append("月份1：" + orderInfo.getMonthText1() + " (履約價格:" + orderInfo.getStrikeText1() + ")\n");
            summaryBuilder.append("C／P1：" + orderInfo.getCpText1() + "\n");
            summaryBuilder.append("買賣2：" + orderInfo.getSideText2() + "\n");
            summaryBuilder.append("月份2：" + orderInfo.getMonthText2() + " (履約價格:" + orderInfo.getStrikeText2() + ")\n");
            summaryBuilder.append("C／P2：" + orderInfo.getCpText2() + "\n---------------------------------\n");
            summaryBuilder.append("條件：" + orderInfo.getOrcnText() + "   倉別：" + orderInfo.getOtradeText() + "\n");
            if (hasCurrencyTag) {
                summaryBuilder.append("價格：");
                summaryBuilder.append(orderInfo.getPriceText());
                summaryBuilder.append("(");
                summaryBuilder.append(currentItem.currencyName);
                summaryBuilder.append(")");
                summaryBuilder.append("   數量：" + orderInfo.getQuantity() + "口");
            } else {
                summaryBuilder.append("價格：" + orderInfo.getPriceText() + "   數量：" + orderInfo.getQuantity() + "口");
            }
        }

        return summaryBuilder.toString();
    }

    /**
     * Reads the form into a new TradeInfo for the confirm dialog and the order.
     */
    protected TradeInfo buildTradeInfo(View headerView) {
        TradeInfo tradeInfo = new TradeInfo();

        if (!isMult) {
            String buySide = "S";
            String buyDisplay = "賣出";
            if (bsGroupView.getCheckedRadioButtonId() == R.id.rb_buy) {
                buyDisplay = "買進";
                buySide = "B";
            } else if (bsGroupView.getCheckedRadioButtonId() != R.id.rb_sell) {
                buyDisplay = "";
                buySide = "B";
            }

            tradeInfo.setSide1(buySide);
            tradeInfo.setSideText1(buyDisplay);
            tradeInfo.setMonth1(dateView.getText().toString());
            tradeInfo.setStrike1(strikeView.getText().toString());
            tradeInfo.setStrikeText1(strikeView.getText().toString());
            tradeInfo.setCp1(cpView.getTag().toString());
            tradeInfo.setCpText1(cpView.getText().toString());
            tradeInfo.setMonthText1(tradeInfo.getMonth1());
            tradeInfo.setProductCode(productCode);
            tradeInfo.setOrcnCode(getOrcnCode());
        } else {
            String buy1;
            String buyDisplay1;
            if (bsView1.getText().toString().equals("買進")) {
                buyDisplay1 = "買進";
                buy1 = "B";
            } else if (bsView1.getText().toString().equals("賣出")) {
                buy1 = "S";
                buyDisplay1 = "賣出";
            } else {
                buyDisplay1 = "";
                buy1 = "B";
            }

            String buy2 = "S";
            String buyDisplay2 = "賣出";
            if (bsView2.getText().toString().equals("買進")) {
                buyDisplay2 = "買進";
                buy2 = "B";
            } else if (!bsView2.getText().toString().equals("賣出")) {
                buyDisplay2 = "";
                buy2 = "B";
            }

            tradeInfo.setSide1(buy1);
            tradeInfo.setSideText1(buyDisplay1);
            tradeInfo.setSide2(buy2);
            tradeInfo.setSideText2(buyDisplay2);
            tradeInfo.setGroupNo(orderNo);
            tradeInfo.setMonth1(dateView1.getText().toString());
            tradeInfo.setMonthText1(tradeInfo.getMonth1());
            tradeInfo.setMonth2(dateView2.getText().toString());
            tradeInfo.setMonthText2(tradeInfo.getMonth2());
            tradeInfo.setStrike1(strikeView1.getText().toString());
            tradeInfo.setStrikeText1(strikeView1.getText().toString());
            tradeInfo.setCp1(cpView1.getTag().toString());
            tradeInfo.setCpText1(cpView1.getText().toString());
            tradeInfo.setStrike2(strikeView2.getText().toString());
            tradeInfo.setStrikeText2(strikeView2.getText().toString());
            tradeInfo.setCp2(cpView2.getTag().toString());
            tradeInfo.setCpText2(cpView2.getText().toString());
            tradeInfo.setProductCode(productCode);
            tradeInfo.setOrcnCode(getOrcnCode());
        }

        try {
            if (isMult) {
                // Open/close codes go through the parameter maps, a separate one for spreads; a
                // failed lookup leaves the code unset.
                tradeInfo.setOtradeCode((String) tpParameters.getMultOtradeMap().get(getOtradeCode()));
            } else {
                tradeInfo.setOtradeCode((String) tpParameters.getOtradeMap().get(getOtradeCode()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        tradeInfo.getProductCode();

        String price;
        if (priceInput.getText().toString().equals("漲停價")) {
            price = currentItem.upPrice;
        } else if (priceInput.getText().toString().equals("跌停價")) {
            price = currentItem.downPrice;
        } else {
            price = priceInput.getText().toString();
        }

        // Market kinds send "M" and "N"; a numeric price goes as both price and limit price, with
        // all-zero text such as "0.00" sent as "0".
        if (!price.equals("")) {
            if (price.equals("市價")) {
                tradeInfo.setPrice("M");
            } else if (price.equals("範圍市價")) {
                tradeInfo.setPrice("N");
            } else {
                if (price.matches("^[0]+(\\.[0]+)?$")) {
                    price = "0";
                }
                tradeInfo.setPrice(price);
                tradeInfo.setLimitPrice(price);
            }
        }

        String amount = ((TextView) headerView.findViewById(R.id.ET_VOL)).getText().toString();
        // The quantity is set only when positive.
        if (!amount.equals("") && Integer.parseInt(amount) > 0) {
            tradeInfo.setQuantity(amount);
        }

        if (hasCurrencyTag) {
            TextView currText = (TextView) headerView.findViewById(R.id.tv_curr);
            if (currText != null && currText.getTag() != null) {
                tradeInfo.currencyCode = (String) currText.getTag();
            }
        }

        tradeInfo.setAccountText(accountTitle.getText().toString());
        tradeInfo.setProductName(productName);
        tradeInfo.setOrcnText(getOrcnText());
        tradeInfo.setOtradeText(getOtradeCode());
        tradeInfo.setPriceText(price);

        // Mark after-hours orders for delayed-quote products
        if (delayedQuote) {
            // Session "1" is set only when the after-hours radio is checked.
            RadioGroup tempGroup = (RadioGroup) headerView.findViewById(R.id.fo_trading_time_radiogroup);
            if (tempGroup != null && tempGroup.getCheckedRadioButtonId() == R.id.fo_trading_time_afterhours) {
                tradeInfo.tradingSession = "1";
            }
        }

        applyExtraFields(headerView, tradeInfo);
        return tradeInfo;
    }

    /**
     * After the password is accepted: signs, then sends unless the user password is empty.
     */
    @Override
    public void onPasswordVerified() {
        showProgress(ACCInfo.getMessage("ORDER_PROCESSING"));

        submitButton.setEnabled(false);

        // Signing comes first because a failure there clears confirming, which sendOrderTelegram
        // checks.
        signOrder();

        if (userInfo.getPassword().equals("")) {
            ToastUtil.show(activity, ACCInfo.getMessage("O_USERPWD_W"));
            resetSubmit();
            hideProgress();
            return;
        }
        sendOrderTelegram();
    }

    /**
     * Writes pending order data into the views, using the layout read in onCreate. inputLocked is
     * cleared first and the data dropped at the end, so it is applied once. Empty fields keep the
     * view's current value, except that an empty single month or strike shows "--".
     */
    public void applyOrderData() {
        inputLocked = false;

        if (isMult) {
            dateView1.setText(accountLabels[2]);
            strikeView1.setText(accountLabels[4]);
            if (!accountLabels[8].equals("")) {
                if (accountLabels[8].equals("C")) {
                    cpView1.setText(getString(R.string.option_text_call));
                    cpView1.setTag("C");
                    cpView1.setTextColor(activity.getResources().getColor(BACKGROUND_BUY));
                } else {
                    cpView1.setText(getString(R.string.option_text_put));
                    cpView1.setTag("P");
                    cpView1.setTextColor(activity.getResources().getColor(BACKGROUND_SELL));
                }
            }
            if (!accountLabels[6].equals("")) {
                if (accountLabels[6].equals("B")) {
                    bsView1.setText(activity.getResources().getString(R.string.option_text_buy));
                    bsView1.setTextColor(activity.getResources().getColor(BACKGROUND_BUY));
                    pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_BUY));
                } else if (accountLabels[6].equals("S")) {
                    bsView1.setText(activity.getResources().getString(R.string.option_text_sell));
                    bsView1.setTextColor(activity.getResources().getColor(BACKGROUND_SELL));
                    pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_SELL));
                }
            }

            if (!accountLabels[10].equals("")) {
                quantityInput.setText(accountLabels[10]);
            }

            dateView2.setText(accountLabels[3]);
            strikeView2.setText(accountLabels[5]);
            if (!accountLabels[9].equals("")) {
                if (accountLabels[9].equals("C")) {
                    cpView2.setText(getString(R.string.option_text_call));
                    cpView2.setTag("C");
                    cpView2.setTextColor(activity.getResources().getColor(BACKGROUND_BUY));
                } else {
                    cpView2.setText(getString(R.string.option_text_put));
                    cpView2.setTag("P");
                    cpView2.setTextColor(activity.getResources().getColor(BACKGROUND_SELL));
                }
            }

            if (!accountLabels[7].equals("")) {
                if (accountLabels[7].equals("B")) {
                    bsView2.setText(activity.getResources().getString(R.string.option_text_buy));
                    bsView2.setTextColor(activity.getResources().getColor(BACKGROUND_BUY));
                    pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_BUY));
                } else if (accountLabels[7].equals("S")) {
                    bsView2.setText(activity.getResources().getString(R.string.option_text_sell));
                    bsView2.setTextColor(activity.getResources().getColor(BACKGROUND_SELL));
                    pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_SELL));
                }
            }

            // Index 11, the spread group number, exists only in longer data.
            if (accountLabels.length >= 12 && !TextUtils.isEmpty(accountLabels[11])) {
                orderNo = accountLabels[11];
            }
        } else {
            dateView.setText(accountLabels[2]);
            strikeView.setText(accountLabels[4]);
            if (accountLabels[2].equals("")) {
                dateView.setText("--");
            }
            if (accountLabels[4].equals("")) {
                strikeView.setText("--");
            }
            if (!accountLabels[8].equals("")) {
                if (accountLabels[8].equals("C")) {
                    cpView.setText(getString(R.string.option_text_call));
                    cpView.setTag("C");
                    cpView.setTextColor(activity.getResources().getColor(BACKGROUND_BUY));
                } else {
                    cpView.setText(getString(R.string.option_text_put));
                    cpView.setTag("P");
                    cpView.setTextColor(activity.getResources().getColor(BACKGROUND_SELL));
                }
            }
            if (!accountLabels[6].equals("")) {
                if (accountLabels[6].equals("B")) {
                    ((RadioButton) pageView.findViewById(R.id.rb_buy)).setChecked(true);
                    if (priceSeekBar != null) {
                        priceSeekBar.setSide(1, BACKGROUND_BUY);
                    }
                } else if (accountLabels[6].equals("S")) {
                    ((RadioButton) pageView.findViewById(R.id.rb_sell)).setChecked(true);
                    if (priceSeekBar != null) {
                        priceSeekBar.setSide(2, BACKGROUND_SELL);
                    }
                } else {
                    // A side other than "B" or "S" clears the selection.
                    setCaseSide("0");
                }
            } else {
                if (priceSeekBar != null) {
                    priceSeekBar.setSide(0, BACKGROUND_NONE);
                }
                setCaseSide("0");
            }
            if (!accountLabels[10].equals("")) {
                quantityInput.setText(accountLabels[10]);
            }
        }

        // The text "null" counts as no value.
        if (!TextUtils.isEmpty(accountLabels[0]) && !accountLabels[0].equals("null")) {
            String currentSelectTrade = accountLabels[0];
            boolean matchIt = false;

            // The open/close radio whose tag equals index 0 is checked, skipping radios
            // setupHelper reports as disabled; with no match a toast warns and the first radio is
            // checked.
            for (int i = 0; i < otradeRadios.length; i++) {
                RadioButton oTradeRadioButton = otradeRadios[i];
                if (oTradeRadioButton != null && setupHelper.isOtradeEnabled(i)
                        && oTradeRadioButton.getTag() != null
                        && oTradeRadioButton.getTag().equals(currentSelectTrade)) {
                    oTradeRadioButton.setChecked(true);
                    matchIt = true;
                }
            }

            if (!matchIt) {
                ToastUtil.show(getActivity(), "無法判斷選擇權下單倉別");
                otradeRadios[0].setChecked(true);
            }
        }

        accountLabels = null;
        quantityInput.setSelection(quantityInput.getText().length());
    }

    /**
     * Moves the price bar to the field's price: the market labels reset it, and a price equal to
     * both the reference and limit-down price puts it at progress 0.
     */
    @Override
    public void syncSeekBar() {
        String priceText = priceInput.getText().toString();

        if (priceText.contains("市價")) {
            priceSeekBar.reset();
        } else if (!TextUtils.isEmpty(priceText)) {
            if (stkItems != null && stkItems.size() > 0) {
                if (priceText.equals(stkItems.get(0).refPrice) && priceText.equals(stkItems.get(0).downPrice)) {
                    priceSeekBar.setSeerBarProgress(0);
                } else {
                    priceSeekBar.setPrice(priceText);
                }
            }
        }
    }

    /**
     * Builds quote codes from order data, or uses targetIdCode when an item was passed in. Each
     * leg's code is prefix + strike + month code + year digit. The strike loses its first decimal
     * point and is left-padded to five digits: "1050.5" gives "10505", "950" gives "00950". For
     * month "202406" the month code comes from "06" and the call flag, and the year digit is "4".
     */
    protected void buildIdCodes() {
        if (!TextUtils.isEmpty(targetIdCode)) {
            requestIdCode = targetIdCode;
        } else {
            if (!accountLabels[4].equals("")) {
                StringBuilder idString = new StringBuilder();
                idString.append(tradeUtility.getProductPrefix(accountLabels[1], accountLabels[2]));

                StringBuilder tempStrikePriceStringbuilder = new StringBuilder(accountLabels[4]);
                if (tempStrikePriceStringbuilder.indexOf(".") != -1) {
                    int position = tempStrikePriceStringbuilder.indexOf(".");
                    tempStrikePriceStringbuilder.delete(position, position + 1);
                }
                // Strike price is zero-padded to five digits
                while (tempStrikePriceStringbuilder.length() < 5) {
                    tempStrikePriceStringbuilder.insert(0, "0");
                }

                idString.append(tempStrikePriceStringbuilder.toString());
                idString.append(TradeUtility.getMonthCode(accountLabels[2].substring(4, 6),
                        accountLabels[8].equals("C")));
                idString.append(accountLabels[2].substring(3, 4));
                if (idString.length() > 0) {
                    requestIdCode = idString.toString();
                }
            }

            if (!accountLabels[5].equals("")) {
                StringBuilder idString = new StringBuilder();
                idString.append(tradeUtility.getProductPrefix(accountLabels[1], accountLabels[3]));

                StringBuilder tempStrikePriceStringbuilder = new StringBuilder(accountLabels[5]);
                if (tempStrikePriceStringbuilder.indexOf(".") != -1) {
                    int position = tempStrikePriceStringbuilder.indexOf(".");
                    tempStrikePriceStringbuilder.delete(position, position + 1);
                }
                while (tempStrikePriceStringbuilder.length() < 5) {
                    tempStrikePriceStringbuilder.insert(0, "0");
                }

                idString.append(tempStrikePriceStringbuilder.toString());
                idString.append(TradeUtility.getMonthCode(accountLabels[3].substring(4, 6),
                        accountLabels[9].equals("C")));
                idString.append(accountLabels[3].substring(3, 4));
                if (idString.length() > 0) {
                    requestIdCode2 = idString.toString();
                }
            }
        }

        // Queued in every case, so message 1 applies the data and queries whichever codes are set.
        actionHandler.sendEmptyMessage(1);
    }

    protected String getOtradeCode() {
        return setupHelper.getOtradeCode(otradeGroup);
    }

    @Override
    public void setupPage() {
        super.setupPage();
        setupTradingTime(pageView, false);
    }

    /**
     * Requests the option file named by the product code plus "OPT"; the reply is handled as
     * GETFILE.
     */
    protected void requestOptionFile() {
        String type = AppUtils.getFileType();
        String cmd = RequestBuilder.getInstance().buildFileRequest(productCode + "OPT", "00000000000000", type, "");
        requestId = PublishTelegram.getInstance().send("S", cmd, this);
    }

    /**
     * Loads the POPU_O table: each CRLF line "key=value" goes into codeNameMap. A negative return
     * from send shows a toast.
     */
    protected void requestPopupTable() {
        String cmd = RequestBuilder.getInstance().buildFileRequest("POPU_O", "00000000000000", "", "");

        if (PublishTelegram.getInstance().send("S", cmd, new TelegramCallback() {
            @Override
            public void onTelegramResult(TelegramResponse info) {
                Bundle bundle = ParserTelegram.parseFileData(info.content);
                if (bundle != null) {
                    String content = DataUtility.toText(bundle.getByteArray("DATA"));
                    popupTable = content.split("\r\n");
                    for (String entry : popupTable) {
                        String[] split = entry.split("=");
                        String key = split[0];
                        String value = split[1];
                        codeNameMap.put(key, value);
                    }
                }
                hideProgress();
            }

            @Override
            public void onTimeout() {
                hideProgress();
            }
        }) < 0) {
            ToastUtil.show(activity, "stockPackageNo : " + requestId);
        }
    }

    /**
     * Joins the quote codes: single "A" stays "A", a spread gives "A,B", and in delayed mode each
     * code gets "*", as in "*A" or "*A,*B".
     */
    protected String buildQuoteCode() {
        String itemCodeText = requestIdCode;
        if (isMult) {
            String secondCode = delayedQuote ? "*" + requestIdCode2 : requestIdCode2;
            itemCodeText = requestIdCode + "," + secondCode;
        }
        return delayedQuote ? "*" + itemCodeText : itemCodeText;
    }

    /**
     * Selects a segment. With pending order data the index becomes that of the segment whose code
     * matches order data index 1; an unknown segment drops the data and asks the user to choose
     * again.
     */
    protected void selectProduct(int index) {
        if (inputLocked) {
            boolean isExist = false;
            for (int j = 0; j < productSegmentNames.length; j++) {
                if (accountLabels[1].equals(productSegmentCodes[j])) {
                    index = j;
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                inputLocked = false;
                accountLabels = null;
                showMessage("下單資料異常，請重新選擇您要下單的商品資料!");
                return;
            }
        }
        selectProductAt(index, "");
    }

    /**
     * Shows a segment and starts its downloads. A given code is looked up among the segment codes,
     * keeping the given index when absent, and the saved name and code override once. The delayed
     * flag for the product is set here, before any quote code is built.
     */
    protected void selectProductAt(int index, String idCode) {
        if (!TextUtils.isEmpty(idCode)) {
            for (int i = 0; i < productSegmentNames.length; i++) {
                if (idCode.equals(productSegmentCodes[i])) {
                    index = i;
                    break;
                }
            }
        }
        String code = productSegmentCodes[index];
        String name = productSegmentNames[index];

        if (!TextUtils.isEmpty(savedIdText)) {
            name = savedIdText;
            savedIdText = "";
        }
        if (!TextUtils.isEmpty(savedIdTag)) {
            code = savedIdTag;
            savedIdTag = "";
        }

        itemIdView.setText(name);
        itemIdView.setTag(code);

        boolean delayed = delayedQuote = isDelayedProduct(code, BestFive.OPTION);
        setupTradingTime(pageView, delayed);
        productName = name;
        productCode = code;

        // Message 4 requests the option file, which starts the GETFILE, list and quote chain.
        actionHandler.sendEmptyMessage(4);
    }

    /**
     * Reacts to connection events once restoration is done. State 0 means connected: the quote
     * connection "S" reselects the segment when nothing was queried yet, the push connection "P"
     * resubscribes an item without error, and a pending reconnect re-queries the last code once.
     * State 1 on either connection clears the reconnect flags.
     */
    @Override
    protected void onTelegramReceived(TelegramEvent event) {
        if (restoringState) {
            return;
        }

        int state = event.state;
        if (state == 0) {
            if (event.type.equals("S")) {
                if (TextUtils.isEmpty(previousText)) {
                    // View work is posted to the UI thread, since the event is handled through
                    // runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (priceInput != null) {
                                priceInput.setText("");
                            }
                            selectProduct(0);
                        }
                    });
                }
                stockConnected = true;
            } else if (event.type.equals("P")) {
                boolean stockReady = PushManager.getInstance().isConnected("S");
                if (currentItem != null && TextUtils.isEmpty(currentItem.errorMessage) && stockReady) {
                    actionHandler.sendEmptyMessage(8);
                }
            }

            if (stockConnected && reconnectPending) {
                if (!TextUtils.isEmpty(previousText)) {
                    queryItem(previousText);
                }
                stockConnected = false;
                reconnectPending = false;
            }
        } else if (state == 1 && (event.type.equals("S") || event.type.equals("P"))) {
            stockConnected = false;
            reconnectPending = false;
        }
    }

    /**
     * Order code of the time in force: ROD "", IOC "2", FOK "1". The numbering differs from
     * getOrcnState, where IOC is 1 and FOK 2.
     */
    protected String getOrcnCode() {
        String orcnstate = "";
        if (orcnGroup.getCheckedRadioButtonId() != R.id.o_rb_rod) {
            if (orcnGroup.getCheckedRadioButtonId() == R.id.o_rb_ioc) {
                orcnstate = "2";
            } else if (orcnGroup.getCheckedRadioButtonId() == R.id.o_rb_fok) {
                orcnstate = "1";
            }
        }
        return orcnstate;
    }

    /**
     * State number saved across recreation and read by checkOrcn: 0 ROD, 1 IOC, 2 FOK.
     */
    protected int getOrcnState() {
        int orcnstate = 0;
        if (orcnGroup.getCheckedRadioButtonId() != R.id.o_rb_rod) {
            if (orcnGroup.getCheckedRadioButtonId() == R.id.o_rb_ioc) {
                orcnstate = 1;
            } else if (orcnGroup.getCheckedRadioButtonId() == R.id.o_rb_fok) {
                orcnstate = 2;
            }
        }
        return orcnstate;
    }

    /**
     * Label for the confirm summary; an unchecked group gives "".
     */
    protected String getOrcnText() {
        if (orcnGroup.getCheckedRadioButtonId() == R.id.o_rb_rod) {
            return "ROD";
        } else if (orcnGroup.getCheckedRadioButtonId() == R.id.o_rb_ioc) {
            return "IOC";
        } else if (orcnGroup.getCheckedRadioButtonId() == R.id.o_rb_fok) {
            return "FOK";
        } else {
            return "";
        }
    }

    /**
     * 0: limit, 1: market, 2: range market, any other value clears the price.
     */
    protected void setPriceType(int type) {
        switch (type) {
            case 0: {
                priceType = 0;
                priceTypeButton.setText("限價");

                // Limit on a spread recomputes the net price when an item exists; on a single
                // contract the first item's last deal is shown, or nothing.
                if (isMult) {
                    if (currentItem != null) {
                        updateSpreadPrice();
                    } else {
                        priceInput.setText("", TextView.BufferType.EDITABLE);
                    }
                } else {
                    StringBuffer text = new StringBuffer("");
                    if (stkItems != null && stkItems.size() > 0) {
                        text.append(stkItems.get(0).dealPrice);
                    }
                    priceInput.setText(text, TextView.BufferType.EDITABLE);
                }

                priceInput.setEnabled(true);
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                priceInput.postInvalidate();
                break;
            }
            case 1: {
                priceType = 1;
                // The market kinds show a white label and disable the field; input type 0 keeps
                // the keyboard away.
                StringBuffer text = new StringBuffer("市價");
                priceInput.setText(text, TextView.BufferType.EDITABLE);
                priceInput.getEditableText().setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceInput.setEnabled(false);
                priceInput.setInputType(0);
                priceInput.postInvalidate();
                break;
            }
            case 2: {
                priceType = 2;
                StringBuffer text = new StringBuffer("範圍市價");
                priceInput.setText(text, TextView.BufferType.EDITABLE);
                priceInput.getEditableText().setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceInput.setEnabled(false);
                priceInput.setInputType(0);
                priceInput.postInvalidate();
                break;
            }
            default:
                // Any other code, such as -1 from resetOrder, clears the price and treats the kind
                // as limit.
                priceType = 0;
                priceInput.setText("", TextView.BufferType.EDITABLE);
                priceInput.setEnabled(true);
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                priceInput.postInvalidate();
                break;
        }

        // The price bar is usable only for limit prices.
        if (priceSeekBar != null) {
            if (priceType != 0) {
                priceSeekBar.setEnable(false);
            } else {
                priceSeekBar.setEnable(true);
            }
        }
    }

    protected UserInfo getUserInfo() {
        return userGroup.getCurrentUser();
    }

    /**
     * Requests quotes for a code, one leg or "a,b". The old push listener is removed, message 14
     * clears notice and quote state, and previousText remembers the code for restoration,
     * reconnects and signing.
     */
    public void queryItem(String idCode) {
        if (PushManager.getInstance().isRegistered(quoteHandlerListener)) {
            PushManager.getInstance().unregister(quoteHandlerListener);
        }

        actionHandler.sendEmptyMessage(14);

        PublishTelegram ptel = PublishTelegram.getInstance();
        requestId = ptel.send(ptel.getServer(idCode, true), RequestBuilder.getInstance().buildQuoteRequest(idCode), this);

        previousText = idCode;
    }

    /**
     * Requests the product's option list for the segment code in the selector's tag, with
     * arguments 0 and 100 and the current filter.
     */
    protected void requestOptionList() {
        String symbol = itemIdView.getTag().toString();
        requestId = PublishTelegram.getInstance().send("S",
                RequestBuilder.getInstance().buildListRequest(symbol, 0, 100, listFilter), this);
    }

    /**
     * Hook for subclasses to add views; empty here.
     */
    protected void initExtraViews() {
    }

    /**
     * Hook run after each mode switch; empty here.
     */
    protected void onModeChanged() {
    }

    @Override
    public int getLayoutType() {
        return 1;
    }

    /**
     * Hook run by message 11; empty here.
     */
    @SuppressLint("InflateParams")
    protected void handleExtraAction() {
    }

    // ---- the same page under the names the style-4 option page (OptionOrderPage3) uses

    /** The page's views and state: the form, action bar, price and volume fields, side and mode groups. */
    protected View myView;
    protected View actionbar;
    /**
     * Set in onPrepare only when ET_Price is an EditText; null otherwise.
     */
    protected EditText tv_Price;
    /**
     * Set in onPrepare only when ET_VOL is an EditText; null otherwise.
     */
    protected EditText tv_VOL;
    protected RadioGroup bt_group;
    protected RadioButton[] optionTrade = new RadioButton[3];
    protected SegmentedRadioGroup radioGroup_BS;
    /** The side listener (sideChangeListener). */
    protected RadioGroup.OnCheckedChangeListener bsLis = sideChangeListener;
    /** The mode listener (modeChangeListener), keeping isSpread with isMult. */
    protected RadioGroup.OnCheckedChangeListener modeChangeLis = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            modeChangeListener.onCheckedChanged(group, checkedId);
            // Copied after the delegate so isSpread reports the mode just chosen.
            isSpread = isMult;
        }
    };
    /** The quote push listener (quoteHandlerListener). */
    protected com.drateto.network.PushListener handleQuote = quoteHandlerListener;
    /** The price field's watcher: the price bar follows the typed price. */
    protected android.text.TextWatcher watcher = new android.text.TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
            onInputChanged();
        }
    };
    /** 1 a step up, 2 a step down. */
    protected int stepDirection = 1;
    protected boolean isSpread = false;
    /** Order data handed in (orderData, as accountLabels) is pending (preload, as inputLocked). */
    protected boolean preload = false;
    protected String[] orderData;
    protected boolean isFromAccount = false;
    /** How many legs an order may have (TPParameters.getAccounts). */
    protected int accounts = 2;
    /**
     * Copy of secureMode taken in onPrepare.
     */
    protected boolean securedMode = false;
    /** The quotes of the legs (stkItems) and the second leg (pendingItem). */
    protected ArrayList<STKItem> datas;
    protected STKItem tmpItem;
    /** The tick key of the item: its market type and kind. */
    protected String system = "";
    /** The price bar the price list steps through. */
    protected PriceSeekBar priceListAdapter;
    /** The input saved before leaving for an account page, and whether it is to be restored. */
    protected boolean initStock = false;
    protected boolean initStockByBack = false;
    protected String lastitem;
    protected String lastitem1;
    protected String lastitem2;
    protected String lastitem3;
    protected String lastitem4;
    protected int lastitem5;
    protected String idCode;
    protected String lastSpreadStprice1;
    protected String lastSpreadStprice2;
    protected String lastSpreadMonth1;
    protected String lastSpreadMonth2;
    protected String lastSpreadCp1;
    protected String lastSpreadCp2;
    protected String lastSpreadBs1;
    protected String lastSpreadBs2;

    /** The views exist: the style-4 names take them. */
    @Override
    public void onPrepare() {
        // The values below are copied at this call; later changes to inputLocked, accountLabels or
        // secureMode do not reach these fields.
        super.onPrepare();
        myView = pageView;
        actionbar = actionBarView;
        securedMode = secureMode;
        preload = inputLocked;
        orderData = accountLabels;
        View price = pageView == null ? null : pageView.findViewById(R.id.ET_Price);
        if (price instanceof EditText) {
            tv_Price = (EditText) price;
        }
        View volume = pageView == null ? null : pageView.findViewById(R.id.ET_VOL);
        if (volume instanceof EditText) {
            tv_VOL = (EditText) volume;
        }
    }

    /** The item's quote arrived: the style-4 names take the legs and the tick key. */
    @Override
    protected void onItemLoaded() {
        // datas refers to the same list as stkItems.
        datas = stkItems;
        tmpItem = pendingItem;
        if (currentItem != null) {
            // Market type and kind joined, with missing parts as empty: market type "03" and no
            // kind give "03".
            system = (currentItem.marketType == null ? "" : currentItem.marketType)
                    + (currentItem.type == null ? "" : currentItem.type);
        }
        super.onItemLoaded();
    }

    /**
     * Forwards to onPriceUp, which only acts when canEditPrice allows it.
     */
    public void stepPriceUp() {
        onPriceUp();
    }

    /**
     * Forwards to onPriceDown, with the same precondition.
     */
    public void stepPriceDown() {
        onPriceDown();
    }

    /** The price changed: the price bar follows it. */
    public void onInputChanged() {
        syncSeekBar();
    }

    protected void applyPriceMode(int mode) {
        setPriceType(mode);
    }

    protected void applyQuoteMode(int mode) {
        applyTimeInForce(mode);
    }

    protected void setPriceMode(int mode) {
        setPriceType(mode);
    }

    public void setupBestFive() {
        initBestFive();
        // After best five is set up the price bar also serves as the price list holder.
        priceListAdapter = priceSeekBar;
    }

    protected void bindAccountButtons() {
        initFunctionButtons();
    }

    protected void onStockLoaded() {
        applyItemQuote();
    }

    protected void resetFields() {
        clearContract();
    }

    protected void bindOptionViews() {
        bindOptionRows();
    }

    /** With selectAll the price field selects its text when focused; otherwise its cursor goes to the end. */
    protected void setInputEnabled(boolean selectAll) {
        if (priceInput != null) {
            priceInput.setSelectAllOnFocus(selectAll);
            if (!selectAll) {
                priceInput.setSelection(priceInput.getText().length());
            }
        }
    }

    protected void updateTimeInForce() {
        applyDefaultOrcn();
    }

    protected void onPageInit() {
        initExtraViews();
    }

    protected void bindInfoButton() {
        initInfoButton();
    }

    protected void loadStockData(int index) {
        selectProduct(index);
    }

    protected void prepareRequestIds() {
        buildIdCodes();
    }

    protected void applyPendingOrderData() {
        applyOrderData();
    }

    protected String buildRequestIdString() {
        return buildQuoteCode();
    }

    protected void requestQuote(String idCode) {
        queryItem(idCode);
    }

    protected void updatePriceFromSide() {
        updateSpreadPrice();
    }

    protected void updateCurrencyLabel() {
        updateCurrency();
    }

    protected void setCallPutLabel(STKItem item) {
        updateCallPut(item);
    }

    protected void clearLabel(TextView view) {
        clearField(view);
    }

    protected int getTimeInForceIndex() {
        return getOrcnState();
    }

    protected boolean checkPriceInput(String price) {
        return validatePriceInput(price);
    }

    /** The price list is drawn afresh from the item's price rows. */
    protected void refreshPriceList() {
        priceListAdapter = priceSeekBar;
        // With no item a null list is queued as message 99.
        onPriceListUpdated(currentItem == null ? null : currentItem.priceList);
    }

    /** The spread legs saved by the style-4 page before it left for an account page. */
    protected void restoreSavedState() {
        strikeView1.setText(lastSpreadStprice1);
        strikeView2.setText(lastSpreadStprice2);
        dateView1.setText(lastSpreadMonth1);
        dateView2.setText(lastSpreadMonth2);
        cpView1.setText(lastSpreadCp1);
        // Any text other than the put label is tagged "C".
        cpView1.setTag(getString(R.string.option_text_put).equals(lastSpreadCp1) ? "P" : "C");
        cpView2.setText(lastSpreadCp2);
        cpView2.setTag(getString(R.string.option_text_put).equals(lastSpreadCp2) ? "P" : "C");
        bsView1.setText(lastSpreadBs1);
        bsView2.setText(lastSpreadBs2);
        // The legs are back, so the restore flag is cleared.
        initStockByBack = false;
    }

    /** The price for a price kind: the market-price labels, else the order price of the item. */
    protected String computeDefaultPrice() {
        // Price kinds 1 and 2 give the message texts, with the plain labels as fallback.
        if (priceMode == 1) {
            return accInfo.getMessage("MARKET_PRICE", "市價");
        }
        if (priceMode == 2) {
            return accInfo.getMessage("RANGE_MARKET", "範圍市價");
        }
        // No item: empty price.
        if (currentItem == null) {
            return "";
        }
        return tradeUtility.getOrderPrice(currentItem.dealPrice, currentItem.bidPrice, currentItem.askPrice,
                currentItem.refPrice, passwordPolicy);
    }

    /** "" for a price in the order price form, else the message key of the error. */
    protected String validatePriceFormat(String price) {
        // Null counts as a format error.
        return price != null && price.matches(PricePattern.FORMAT) ? "" : "FO_P_FORMAT_ERROR";
    }

    /** The price's size without its sign (a spread's price may be negative). */
    protected String normalizePrice(String price) {
        // " -1.5 " gives "1.5"; null gives "".
        String p = price == null ? "" : price.trim();
        return p.startsWith("-") ? p.substring(1) : p;
    }

    /** Whether item steps by a tick rule of its market's own (the trade server's "low,high,tick"). */
    protected boolean isAbnormalItem(STKItem item) {
        return item != null && !TextUtils.isEmpty(com.drateto.securities.utility.TickInfoUtil.getInstance().getTickRule(item.marketType));
    }

    /**
     * One step of the item's own tick rule from target: direction 1 up, 2 down; a spread's price
     * may go below zero, any other stops at zero.
     */
    protected String adjustPrice(String target, int direction, String key, boolean spread) {
        BigDecimal price;
        try {
            // Text that is not a number, such as a market label, comes back unchanged.
            price = new BigDecimal(target.trim());
        } catch (RuntimeException e) {
            return target;
        }
        BigDecimal tick = ruleTick(key, target);
        // A direction other than 1 or 2 keeps the price but still normalises it: "1.20" comes back
        // as "1.2".
        BigDecimal next = direction == 1 ? price.add(tick) : direction == 2 ? price.subtract(tick) : price;
        // "0.05" down one tick of 0.1 gives "0" outside a spread and "-0.05" for a spread; "1.20"
        // up 0.05 gives "1.25".
        if (!spread && next.signum() < 0) {
            next = BigDecimal.ZERO;
        }
        return next.stripTrailingZeros().toPlainString();
    }

    protected String formatPrice(String target, int direction, String key) {
        return adjustPrice(target, direction, key, false);
    }

    /** The tick of the item's own rule ("low,high,tick"), else of its market's bands. */
    private BigDecimal ruleTick(String key, String price) {
        String market = currentItem == null ? "" : currentItem.marketType;
        String rule = com.drateto.securities.utility.TickInfoUtil.getInstance().getTickRule(market);
        // Rule "0,10,0.05" yields tick 0.05; fewer than three parts or a bad tick falls through to
        // the market's bands.
        if (rule != null) {
            String[] parts = rule.split(",");
            if (parts.length >= 3) {
                try {
                    return new BigDecimal(parts[2].trim());
                } catch (NumberFormatException e) {
                    // falls back to the market's bands
                }
            }
        }
        // The bands are looked up with the price's size, since a spread price may be negative.
        return new BigDecimal(com.drateto.securities.utility.TickInfoUtil.getInstance().findTickInfo(market, key, normalizePrice(price)).tick);
    }
}
